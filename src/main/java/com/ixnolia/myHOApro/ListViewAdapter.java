/*
 * Shows each map in the list as a directory row with a name, an address and a profile image.
 * getView builds a new row on every call from the name, address and thumb keys. It hands the image
 * view and the thumb value to ImageLoader. The text size is read once from the shared preferences
 * in the constructor.
 */
package com.ixnolia.myHOApro;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnolia.library.R;

import java.util.ArrayList;
import java.util.HashMap;

public class ListViewAdapter extends BaseAdapter {
	// Declare Variables

	Context context;
	LayoutInflater inflater;
	ArrayList<HashMap<String, String>> data;
	/**
	 * Reassigned to the current row's map on each getView call, so it only ever holds the last row
	 * that was bound.
	 */
	HashMap<String, String> resultp = new HashMap<String, String>();
	ImageLoader imageLoader;
	
	SharedPreferences sharedpreferences;
	public static final String MyPREFERENCES = "MyPrefs";
	int textSize;

	public ListViewAdapter(Context context,
			ArrayList<HashMap<String, String>> arraylist) {
		sharedpreferences = context.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        textSize = sharedpreferences.getInt("TextSize", 14);
		this.context = context;
		data = arraylist;
		imageLoader = new ImageLoader(context);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// Declare Variables
		TextView txtuname;
		TextView txtaddress;
		ImageView imgprofile;

		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row is inflated on every call and convertView is ignored, so no recycled state
		// carries over, but every scroll builds fresh views.
		View itemView = inflater.inflate(R.layout.directorylist, parent, false);
		
		resultp = data.get(position);
		
		txtuname = (TextView) itemView.findViewById(R.id.txt_name1);
		txtaddress = (TextView) itemView.findViewById(R.id.txt_address1);
		
		txtuname.setTextSize(textSize);
        txtaddress.setTextSize(textSize);
        
		imgprofile = (ImageView) itemView.findViewById(R.id.profile_img1);

		// Capture position and set results to the TextViews
		txtuname.setText(resultp.get("name"));
		txtaddress.setText(resultp.get("address"));

		// Capture position and set results to the ImageView
		// Passes the thumbnail URL into ImageLoader
		
		imageLoader.DisplayImage(resultp.get("thumb"), imgprofile);
		return itemView;
	}
	
}
