/*
 * Validates a subject and a message, then posts them on a background task to appsupport.php with
 * the saved UserID. When the reply contains the success text, it returns to SettingsActivity. The
 * click handler stores the trimmed subject and message in fields before starting the task, and
 * doInBackground reads them from there, so they must be set before execute. The progress dialog
 * sits in a field so that onPostExecute dismisses the one onPreExecute showed.
 */
package com.ixnolia.myHOApro;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.ixnolia.library.R;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Sends a subject and a message to app support (appsupport.php, with the user's id); once sent,
 * and by the back button, it returns to the settings.
 */
public class AppSupportActivity extends Activity {

	EditText ed_sub, ed_body_mess;
	ProgressDialog dialog;
	String userid, subject, message;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_appsupport);
		userid = getSharedPreferences("Login", Context.MODE_PRIVATE).getString("UserID", null);
		ed_sub = (EditText) findViewById(R.id.ed_sub);
		ed_body_mess = (EditText) findViewById(R.id.ed_body_mess);

		findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				toSettings();
			}
		});
		findViewById(R.id.btn_send).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				subject = ed_sub.getText().toString().trim();
				message = ed_body_mess.getText().toString().trim();
				// Subject is checked first, so with both blank only its message shows; whitespace
				// alone counts as blank.
				if (subject.isEmpty()) {
					Toast.makeText(getApplicationContext(), R.string.subject_required_message,
							Toast.LENGTH_LONG).show();
				} else if (message.isEmpty()) {
					Toast.makeText(getApplicationContext(), R.string.message_required_message,
							Toast.LENGTH_LONG).show();
				} else {
					new SendSupportTask().execute();
				}
			}
		});
	}

	/**
	 * Settings is started anew after this screen finishes; the back arrow and a successful send
	 * share this path.
	 */
	private void toSettings() {
		Intent i = new Intent(getApplicationContext(), SettingsActivity.class);
		finish();
		startActivity(i);
	}

	class SendSupportTask extends AsyncTask<Void, Void, String> {

		protected void onPreExecute() {
			dialog = new ProgressDialog(AppSupportActivity.this);
			dialog.setMessage("Please Wait ...");
			dialog.setCancelable(false);
			dialog.show();
		}

		protected String doInBackground(Void... params) {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("userid", userid));
			nameValuePairs.add(new BasicNameValuePair("subject", subject));
			nameValuePairs.add(new BasicNameValuePair("message", message));
			try {
				HttpPost httppost = new HttpPost(getResources().getString(R.string.base_url)
						+ "webservice/registration/appsupport.php");
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				return EntityUtils.toString(new DefaultHttpClient().execute(httppost).getEntity());
			} catch (Exception e) {
				// Null sends a failed connection to the same not-sent message as a server refusal.
				Log.e("log_tag", "Error in http connection " + e.toString());
				return null;
			}
		}

		protected void onPostExecute(String result) {
			dialog.dismiss();
			// A null result and a reply without the marker both keep the user on the form, with
			// the typed text, for another try.
			if (result != null && result.contains("Message Sent Successfully")) {
				Toast.makeText(getApplicationContext(), "Message Sent Successfully",
						Toast.LENGTH_LONG).show();
				toSettings();
			} else {
				Toast.makeText(getApplicationContext(), "Message not sent. Please try again.",
						Toast.LENGTH_LONG).show();
			}
		}
	}
}
