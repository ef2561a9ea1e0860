package com.ixnolia.myHOApro;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixnolia.library.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Each row shows one text, taken from the row map's "name" key, in localdeals_list.
 */
public class ListViewDealsList extends BaseAdapter {

	Context context;
	LayoutInflater inflater;
	ArrayList<HashMap<String, String>> data;

	HashMap<String, String> resultp = new HashMap<String, String>();

	SharedPreferences sharedpreferences;

	public static final String MyPREFERENCES = "MyPrefs";

	int textSize;

	// ------------------------------- Adapter Constructor
	// ------------------------------------------------------

	public ListViewDealsList(Context context,
			ArrayList<HashMap<String, String>> arraylist) {

		sharedpreferences = context.getSharedPreferences(MyPREFERENCES,
				Context.MODE_PRIVATE);
		// Uses the same "MyPrefs" "TextSize" key as the other list adapters and defaults to 14
		// when unset; it is read only at construction.
		textSize = sharedpreferences.getInt("TextSize", 14);
		this.context = context;
		data = arraylist;

	}

	// ------------------------------ Getcount()
	// -----------------------------------------------------

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the HashMap, so click handlers must look up data by index.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	// ----------------------- MAIN getView()
	// ---------------------------------------------

	public View getView(int position, View convertView, ViewGroup parent) {

		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View itemView = inflater
				.inflate(R.layout.localdeals_list, parent, false);

		resultp = data.get(position);
		TextView txtTitle = (TextView) itemView.findViewById(R.id.txt_categories);

		txtTitle.setTextSize(textSize);

		txtTitle.setText(resultp.get("name"));

		return itemView;

	}

}
