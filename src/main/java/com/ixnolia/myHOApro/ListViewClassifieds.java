package com.ixnolia.myHOApro;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnolia.library.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * ListViewClassifieds.java rows show a title, a created date and an image taken from each map's
 * "title", "createddate" and "images" keys.
 */
@SuppressLint("SimpleDateFormat")
public class ListViewClassifieds extends BaseAdapter {

	Context context;
	LayoutInflater inflater;
	ArrayList<HashMap<String, String>> data;

	HashMap<String, String> resultp = new HashMap<String, String>();
	ImageLoaderpic imageLoader;

	TimeValidationClassifieds time;
	SharedPreferences sharedpreferences;

	public static final String MyPREFERENCES = "MyPrefs";

	int textSize;

	// ------------------------------- Adapter Constructor
	// ------------------------------------------------------

	public ListViewClassifieds(Context context,
			ArrayList<HashMap<String, String>> arraylist) {

		sharedpreferences = context.getSharedPreferences(MyPREFERENCES,
				Context.MODE_PRIVATE);
		// Text size is read once from the shared "MyPrefs" "TextSize" entry and defaults to 14, so
		// a later change shows only in a newly built adapter.
		textSize = sharedpreferences.getInt("TextSize", 14);
		this.context = context;
		data = arraylist;
		imageLoader = new ImageLoaderpic(context);
		time = new TimeValidationClassifieds();

	}

	// ------------------------------ Getcount()
	// -----------------------------------------------------

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the row index rather than the row map, so callers must index data themselves.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	// ----------------------- MAIN getView()
	// ---------------------------------------------

	public View getView(int position, View convertView, ViewGroup parent) {

		int loader = R.drawable.loading;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View itemView = inflater
				.inflate(R.layout.classifieds_list, parent, false);

		resultp = data.get(position);

		TextView txtTitle = (TextView) itemView.findViewById(R.id.txt_name1);

		TextView txtExpretime = (TextView) itemView
				.findViewById(R.id.txt_expires1);
		txtTitle.setTextSize(textSize);
		txtExpretime.setTextSize(textSize);

		ImageView imgClassified = (ImageView) itemView
				.findViewById(R.id.profile_img1);

		txtTitle.setText(resultp.get("title"));
		txtExpretime.setText(resultp.get("createddate"));
		String images = resultp.get("images");
		// Every row map needs an "images" entry, because a missing one throws here and in the log
		// call below; an empty string shows the bundled placeholder instead of a download.
		if (images.equals("")) {
			imgClassified.setImageResource(R.drawable.index);

		} else {
			imageLoader.DisplayImage(images, loader, imgClassified);
		}

		Log.v("classifieds", images);

		return itemView;

	}

}
