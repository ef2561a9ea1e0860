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
 * Each row shows the map's "name" in shopping_list.
 */
public class ListViewLocalDeals extends BaseAdapter {

	Context context;
	LayoutInflater inflater;
	ArrayList<HashMap<String, String>> data;

	HashMap<String, String> resultp = new HashMap<String, String>();

	TimeValidationLocaldeals time;

	SharedPreferences sharedpreferences;

	public static final String MyPREFERENCES = "MyPrefs";

	int textSize;

	// ------------------------------- Adapter Constructor
	// ------------------------------------------------------

	public ListViewLocalDeals(Context context,
			ArrayList<HashMap<String, String>> arraylist) {

		sharedpreferences = context.getSharedPreferences(MyPREFERENCES,
				Context.MODE_PRIVATE);
		// The default here is 20, unlike 14 in the other adapters, but it uses the same "TextSize"
		// key, so a stored value overrides both.
		textSize = sharedpreferences.getInt("TextSize", 20);
		this.context = context;
		data = arraylist;
		time = new TimeValidationLocaldeals();

	}

	// ------------------------------ Getcount()
	// -----------------------------------------------------

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the index rather than the row map, so callers read data by position.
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
				.inflate(R.layout.shopping_list, parent, false);

		resultp = data.get(position);
		TextView txtTitle = (TextView) itemView.findViewById(R.id.txt_name1);

		txtTitle.setTextSize(textSize);

		txtTitle.setText(resultp.get("name"));

		return itemView;

	}

}
