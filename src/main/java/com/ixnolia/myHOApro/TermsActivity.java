/*
 * Shows the terms-of-service text. On creation it reads the saved text size and wires up the back
 * button and a logout broadcast, both of which close the screen. If ConnectionDetector reports a
 * connection, it starts DownloadContendsJSON, which shows a progress dialog and fetches JSON off
 * the UI thread. The task keeps the title and HTML body of the entry whose id is 1 in fields, then
 * renders the body on the UI thread at the stored size, raised to at least 12. Touches that end
 * outside a focused EditText hide the soft keyboard.
 */
package com.ixnolia.myHOApro;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnolia.library.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TermsActivity extends Activity {

	ConnectionDetector cd;
	JSONArray contentss = null;
	private static final String TAG_ID = "id";
	private static final String TAG_TITLE = "title";
	private static final String TAG_CONTENT = "introtext";
	private static final String TAG_ARRAY = "Contents";
	/**
	 * Written by doInBackground and read by onPostExecute; ur_con still being null afterwards is
	 * what makes the task report that there is no content.
	 */
	private String ur_id,con_title,ur_con;
	private TextView txt_content;
	ProgressDialog mProgressDialog;
	private ImageView back;
	static Boolean isInternetPresent = false;
	SharedPreferences sharedpreferences;
    public static final String MyPREFERENCES = "MyPrefs" ;
	/**
	 * Font size from the TextSize preference, 14 when it was never saved; onPostExecute raises
	 * anything below 12 to 12 before applying it.
	 */
	int textSize;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_terms);
		IntentFilter filter1 = new IntentFilter();
		filter1.addAction("com.package.ACTION_LOGOUT");
		// Any broadcast of this logout action finishes this screen, so a logout triggered
		// elsewhere also closes the terms page.
		registerReceiver(new BroadcastReceiver() {

		    @Override
		    public void onReceive(Context context, Intent intent) {
		        Log.d("onReceive","Logout in progress");

		        finish();
		    }
		}, filter1);               // Register the Broadcast receiver
		sharedpreferences = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
	    textSize =sharedpreferences.getInt("TextSize", 14);
		back = (ImageView) findViewById(R.id.img_back);

		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Back opens SettingsActivity as a new screen rather than returning to the
				// previous one, and finish() removes this screen so it does not stay behind it.
				Intent i = new Intent(getApplicationContext(),SettingsActivity.class);
				finish();
				startActivity(i);

			}
		});
		cd = new ConnectionDetector(getApplicationContext());

		isInternetPresent = cd.isConnectingToInternet();

		if (isInternetPresent) {

			new DownloadContendsJSON().execute();

		} else {

			// Without a connection no request is made and only this toast is shown.
			Toast.makeText(getApplicationContext(),
					"Please Check the Internet Connection",
					Toast.LENGTH_LONG).show();

		}

	}
	public boolean dispatchTouchEvent(MotionEvent event) {

	    View view = getCurrentFocus();
	    // The event is dispatched first, so normal touch handling and the returned result are
	    // unchanged; the EditText check uses the view that had focus before dispatch.
	    boolean ret = super.dispatchTouchEvent(event);

	    if (view instanceof EditText) {
	        View w = getCurrentFocus();
	        int scrcoords[] = new int[2];
	        w.getLocationOnScreen(scrcoords);
	        // Converts the touch from screen coordinates into the parent coordinates that getLeft
	        // and getRight use. With the field at screen x 100, left 20 and right 220, a raw x of
	        // 50 gives 50 + 20 - 100 = -30, which is left of 20, so the touch counts as outside.
	        float x = event.getRawX() + w.getLeft() - scrcoords[0];
	        float y = event.getRawY() + w.getTop() - scrcoords[1];


	        if (event.getAction() == MotionEvent.ACTION_UP
	                && (x < w.getLeft() || x >= w.getRight()
	                        || y < w.getTop() || y > w.getBottom()) ) {

	            InputMethodManager imm = (InputMethodManager) getSystemService(
	                                    
	            Context.INPUT_METHOD_SERVICE);
	       
	            imm.hideSoftInputFromWindow(getWindow().getCurrentFocus()
	                    .getWindowToken(), 0);
	        }

	    }
	    return ret;
	}
	private class DownloadContendsJSON extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Create a progressdialog
			mProgressDialog = new ProgressDialog(TermsActivity.this);

			// Set progressdialog message
			mProgressDialog.setMessage("Loading......");

			mProgressDialog.setIndeterminate(false);

			// Show progressdialog
			mProgressDialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {

			// Retrieve JSON Objects from the given URL address
			JSONParser jParser = new JSONParser();

			JSONObject json = jParser.getJSONFromUrl(getResources()
					.getString(R.string.base_url)
					+ "webservice/termsofservice.php");

			try {

				if (json != null) {
					// Locate the array name in JSON
					contentss = json.getJSONArray(TAG_ARRAY);

					// Every entry is scanned, so if several have id 1, the last one's title and
					// body are kept.
					for (int i = 0; i < contentss.length(); i++) {
						JSONObject entry = contentss.getJSONObject(i);

						ur_id = entry.getString(TAG_ID);

						if (Integer.parseInt(ur_id) == 1) {
							con_title = entry.getString(TAG_TITLE);
							ur_con = entry.getString(TAG_CONTENT);

						}

					}

				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Close the progressdialog
			mProgressDialog.dismiss();

			txt_content = (TextView) findViewById(R.id.txt_con);
			if(textSize < 12){
				textSize = 12;
			}
			if (ur_con == null) {

				Toast.makeText(getApplicationContext(),
						"There is no value for terms and conditions.",
						Toast.LENGTH_LONG).show();
			} 
			else {
				txt_content.setTextSize(textSize);
				txt_content.setText(Html.fromHtml(ur_con));
			}

		}
	}

}
