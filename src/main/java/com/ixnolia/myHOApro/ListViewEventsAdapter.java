package com.ixnolia.myHOApro;

import android.annotation.SuppressLint;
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
 * txtDescription and start both resolve R.id.txt_expires1 and are the same TextView, so the start
 * time set later is what the row shows.
 */
@SuppressLint("CutPasteId")
public class ListViewEventsAdapter extends BaseAdapter {

	Context context;
	LayoutInflater inflater;
	ArrayList<HashMap<String, String>> data;
	HashMap<String, String> resulte = new HashMap<String, String>();

	SharedPreferences sharedpreferences;

	public static final String MyPREFERENCES = "MyPrefs";

	int textSize;

	// ------------------------------- Adapter Constructor
	// ------------------------------------------------------

	public ListViewEventsAdapter(Context context,
			ArrayList<HashMap<String, String>> arraylist) {

		sharedpreferences = context.getSharedPreferences(MyPREFERENCES,
				Context.MODE_PRIVATE);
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
	public Object getItem(int arg0) {
		// Every row reports a null item and an id of 0, so callers must read data directly.
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	// ----------------------- MAIN getView()
	// ---------------------------------------------

	public View getView(int position, View convertView, ViewGroup parent) {

		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View itemView = inflater
				.inflate(R.layout.activity_eventss, parent, false);

		resulte = data.get(position);
		TextView txtTitle = (TextView) itemView.findViewById(R.id.txt_name1);
		TextView txtDescription = (TextView) itemView
				.findViewById(R.id.txt_expires1);
		TextView txtComing = (TextView) itemView
				.findViewById(R.id.txt_coming_count);
		TextView txtMaybe = (TextView) itemView.findViewById(R.id.txt_maybecount);
		TextView txtNoCount = (TextView) itemView.findViewById(R.id.txt_nocount);
		TextView start = (TextView) itemView.findViewById(R.id.txt_expires1);
		TextView coming = (TextView) itemView.findViewById(R.id.txt_coming1);
		TextView maybe = (TextView) itemView.findViewById(R.id.txt_coming11);
		TextView nocoming = (TextView) itemView.findViewById(R.id.txt_coming111);

		coming.setTextSize(textSize);
		txtMaybe.setTextSize(textSize);
		nocoming.setTextSize(textSize);
		start.setTextSize(textSize);
		txtComing.setTextSize(textSize);
		txtDescription.setTextSize(textSize);
		txtTitle.setTextSize(textSize);
		maybe.setTextSize(textSize);
		txtNoCount.setTextSize(textSize);

		TextView end = (TextView) itemView.findViewById(R.id.txt_expires2);
		TextView eventId = (TextView) itemView.findViewById(R.id.txt_id);

		end.setTextSize(textSize);
		eventId.setTextSize(textSize);

		TextView month = (TextView) itemView.findViewById(R.id.txt_mnt);
		TextView date1 = (TextView) itemView.findViewById(R.id.txt_dte);
		TextView year = (TextView) itemView.findViewById(R.id.txt_year);

		eventId.setText(resulte.get("eventid"));
		txtTitle.setText(resulte.get("title"));
		txtComing.setText(resulte.get("coming"));
		txtNoCount.setText(resulte.get("notcoming"));
		txtMaybe.setText(resulte.get("maybecount"));
		// startdate must be the literal "null" or text shaped like "YYYY-MM-DD HH:MM", with the
		// hour at 11-13 and the minute at 14-16. For example, "YYYY-MM-DD 14:05" shows "2:05 pm".
		String st = resulte.get("startdate");

		String datemonth;

		// For a "null" start, the time, day, month and year views keep their layout text.
		if (!st.equals("null")) {
			String starttime = st.substring(11, 13);
			String startmin = st.substring(14, 16);
			int stime = Integer.parseInt(starttime);

			// Hours 13-23 become 1-11 pm and 12 stays 12 pm, while 0 prints as "0:mm am".
			if (stime > 12) {
				start.setText(String.valueOf(stime - 12) + ":" + startmin
						+ " pm");
			}
			if (stime == 12) {
				start.setText("12" + ":" + startmin + " pm");
			}
			if (stime < 12) {
				start.setText(String.valueOf(stime) + ":" + startmin + " am");
			}

			// enddate is read only when startdate is set and must use the same layout; a "null" or
			// short enddate throws.
			String et = resulte.get("enddate");
			String endtime = et.substring(11, 13);
			String endmin = et.substring(14, 16);
			int etime = Integer.parseInt(endtime);

			if (etime > 12) {
				end.setText(String.valueOf(etime - 12) + ":" + endmin + " pm");
			}
			if (etime == 12) {
				end.setText("12" + ":" + endmin + " pm");
			}
			if (etime < 12) {
				end.setText(String.valueOf(etime) + ":" + endmin + " am");
			}
			String d = resulte.get("startdate");
			String yearText = null;

			if (d.length() >= 13) {
				datemonth = d.substring(8, 10);
				int mnt = Integer.parseInt(d.substring(5, 7));

				// A month outside 1-12 leaves the month view unchanged.
				if (mnt == 1) {
					month.setText("JAN");
				} else if (mnt == 2) {
					month.setText("FEB");
				} else if (mnt == 3) {
					month.setText("MAR");
				} else if (mnt == 4) {
					month.setText("APR");
				} else if (mnt == 5) {
					month.setText("MAY");
				} else if (mnt == 6) {
					month.setText("JUN");
				} else if (mnt == 7) {
					month.setText("JUL");
				} else if (mnt == 8) {
					month.setText("AUG");
				} else if (mnt == 9) {
					month.setText("SEP");
				} else if (mnt == 10) {
					month.setText("OCT");
				} else if (mnt == 11) {
					month.setText("NOV");

				} else if (mnt == 12) {
					month.setText("DEC");

				}

				yearText = d.substring(0, 4);
				// d is swapped for the day-of-month, so date1 shows only "DD", not the whole
				// timestamp.
				d = datemonth;
			}

			date1.setText(d);
			year.setText(yearText);
		}
		return itemView;

	}

}
