/*
 * Adapter for a name-and-address list that reads rows keyed TAG_UNAME and TAG_ADDRESS and reuses
 * row views. getCount reports zero and getItem returns null, so a ListView bound to it asks
 * getView for no rows.
 */
package com.ixnolia.myHOApro;

import android.app.Activity;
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

public class LazyAdapter extends BaseAdapter {

	private Activity activity;
	private ArrayList<HashMap<String, String>> data;
	/**
	 * Static, so every instance shares one inflater, and each new adapter replaces it with one
	 * taken from its own activity.
	 */
	private static LayoutInflater inflater=null;
	
	SharedPreferences sharedpreferences;
	public static final String MyPREFERENCES = "MyPrefs";
	int textSize;
	
	public LazyAdapter(Activity a, ArrayList<HashMap<String, String>> arraylist) {
		
		sharedpreferences = a.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        textSize = sharedpreferences.getInt("TextSize", 14);
        
        activity = a;
		data=arraylist;
        inflater = (LayoutInflater)activity.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		return 0;
	}

	public Object getItem(int arg0) {
		return null;
	}

	public long getItemId(int arg0) {
		return 0;
	}
	
	public View getView(int position, View convertView, ViewGroup arg2) {
        // Only a null convertView is inflated; a reused row gets its size and both texts reset
        // below, so nothing from the old row is shown.
        if (convertView == null) {
        	
        	convertView = inflater.inflate(R.layout.directorylist, null);
        }
            
            TextView username=(TextView)convertView.findViewById(R.id.txt_name1);
            username.setTextSize(textSize);
            
            TextView address=(TextView)convertView.findViewById(R.id.txt_address1);
            address.setTextSize(textSize);
            
			HashMap<String, String> resultp = data.get(position);
			
			// Capture values in listview
			String strname = resultp.get("TAG_UNAME");
			String add = resultp.get("TAG_ADDRESS");
			
			// Set values in listview
			username.setText(strname);	
			address.setText(add);
			
        return convertView;
        
	}
}
