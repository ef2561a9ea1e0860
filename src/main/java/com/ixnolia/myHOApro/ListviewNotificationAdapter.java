package com.ixnolia.myHOApro;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.Html;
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
 * Rows show a title from "content" rendered as HTML, a date from "created" and an image from
 * "thumb".
 */
@SuppressLint("CutPasteId")
public class ListviewNotificationAdapter extends BaseAdapter {

	Context context;
	LayoutInflater inflater;
	ArrayList<HashMap<String, String>> data;
	HashMap<String, String> resulte = new HashMap<String, String>();

	ImageLoader imageLoader;
	SharedPreferences sharedpreferences;

	public static final String MyPREFERENCES = "MyPrefs";

	int textSize;

	// ------------------------------- Adapter Constructor
	// ------------------------------------------------------

	public ListviewNotificationAdapter(Context context,
			ArrayList<HashMap<String, String>> arraylist) {

		sharedpreferences = context.getSharedPreferences(MyPREFERENCES,
				Context.MODE_PRIVATE);
		// The text size comes once from "MyPrefs" "TextSize", defaulting to 14.
		textSize = sharedpreferences.getInt("TextSize", 14);
		this.context = context;
		data = arraylist;
		imageLoader = new ImageLoader(context);

	}

	// ------------------------------ Getcount()
	// -----------------------------------------------------

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int arg0) {
		// getItem is null and getItemId is 0 for every row, so listeners must use data with the
		// position.
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	// ----------------------- MAIN getView()
	// ---------------------------------------------

	public View getView(final int position, View convertView, ViewGroup parent) {

		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View itemView = inflater.inflate(R.layout.activity_notificationlist,
				parent, false);

		resulte = data.get(position);
		TextView txtTitle = (TextView) itemView.findViewById(R.id.txt_title);
		TextView txtDate = (TextView) itemView.findViewById(R.id.txt_date);
		ImageView img = (ImageView) itemView.findViewById(R.id.profile_img);
		txtDate.setTextSize(textSize);
		txtTitle.setTextSize(textSize);
		String content = resulte.get("content");
		// A row without "content" keeps the layout's title text; otherwise the markup is rendered,
		// not shown raw.
		if (content != null) {
			txtTitle.setText(Html.fromHtml(content));
		}

		imageLoader.DisplayImage(resulte.get("thumb"), img);
		txtDate.setText(resulte.get("created"));
		return itemView;

	}

}
