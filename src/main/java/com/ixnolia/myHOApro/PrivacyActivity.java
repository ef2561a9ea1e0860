/*
 * Fetches the privacy policy JSON in the background and shows the HTML introtext of the entry
 * whose id is "1". onCreate starts DownloadPrivacyJSON only when ConnectionDetector reports a
 * connection; otherwise it toasts and the text stays empty. doInBackground sets ur_con off the
 * main thread and onPostExecute reads it back on the main thread, so that field is the hand-off
 * between the two steps.
 */
package com.ixnolia.myHOApro;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnolia.library.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the privacy policy fetched from privacypolicy.php as TermsActivity shows the terms: the
 * HTML of the entry with id 1, at the stored text size (at least 12); back returns to the
 * settings.
 */
public class PrivacyActivity extends Activity {

	ProgressDialog mProgressDialog;
	private String ur_con;
	int textSize;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_privacy);
		// Clamps the stored size to at least 12: a stored 10 becomes 12, a stored 18 stays 18, and
		// a missing value gives 14.
		textSize = Math.max(getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).getInt("TextSize", 14), 12);

		findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(getApplicationContext(), SettingsActivity.class);
				finish();
				startActivity(i);
			}
		});

		if (new ConnectionDetector(getApplicationContext()).isConnectingToInternet()) {
			new DownloadPrivacyJSON().execute();
		} else {
			Toast.makeText(getApplicationContext(), "Please Check the Internet Connection",
					Toast.LENGTH_LONG).show();
		}
	}

	private class DownloadPrivacyJSON extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			mProgressDialog = new ProgressDialog(PrivacyActivity.this);
			mProgressDialog.setMessage("Loading......");
			mProgressDialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			JSONObject json = new JSONParser().getJSONFromUrl(getResources().getString(
					R.string.base_url) + "webservice/privacypolicy.php");
			try {
				if (json != null) {
					JSONArray contents = json.getJSONArray("Contents");
					// The scan does not stop at the first match, so if several entries have id "1"
					// the last one's introtext wins.
					for (int i = 0; i < contents.length(); i++) {
						JSONObject e = contents.getJSONObject(i);
						if (e.getString("id").equals("1")) {
							ur_con = e.getString("introtext");
						}
					}
				}
			} catch (JSONException e) {
				// A missing Contents, id or introtext key throws here and ends the scan, while any
				// earlier match stays in ur_con.
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			mProgressDialog.dismiss();
			TextView txt_content = (TextView) findViewById(R.id.txt_con);
			// Null covers a failed fetch, a null JSON object, no entry with id "1" and a parse
			// error before any match alike.
			if (ur_con == null) {
				Toast.makeText(getApplicationContext(), "There is no value for privacy policy.",
						Toast.LENGTH_LONG).show();
			} else {
				txt_content.setTextSize(textSize);
				txt_content.setText(Html.fromHtml(ur_con));
			}
		}
	}
}
