/*
 * Offers a reason from a fixed list, then checks the reason, property address, subject and message
 * in that order, stopping at the first gap. When all are filled, the four values go as task
 * arguments to SendMessage. It posts them to contacthoa.php with the saved UserID and CommunityID
 * and returns to HomeActivity if the reply contains the success text. The back arrow and a
 * successful send both leave through goHome.
 */
package com.ixnolia.myHOApro;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import com.ixnolia.library.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/** Contact the HOA: a reason, the property address, a subject and a message (contacthoa.php). */
public class ContactActivity extends Activity {

	public static final String MyPREFERENCES1 = "Login";
	/**
	 * The first entry is a prompt, not a reason: position 0 means nothing was chosen, and sending
	 * refuses it.
	 */
	String[] reasons = { "Select a reason", "General question", "Maintenance request",
			"Billing question", "Architectural request", "Complaint" };
	Spinner sp_con;
	EditText ed_propaddress, ed_subject, ed_body_mess;
	Button btn_send;
	ImageView img_back;
	String userid, communityid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.contact);

		SharedPreferences sharedpreferences = getSharedPreferences(MyPREFERENCES1, Context.MODE_PRIVATE);
		userid = sharedpreferences.getString("UserID", null);
		communityid = sharedpreferences.getString("CommunityID", null);

		sp_con = (Spinner) findViewById(R.id.sp_con);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, reasons);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp_con.setAdapter(adapter);
		ed_propaddress = (EditText) findViewById(R.id.ed_propaddress);
		ed_subject = (EditText) findViewById(R.id.ed_subject);
		ed_body_mess = (EditText) findViewById(R.id.ed_body_mess);
		btn_send = (Button) findViewById(R.id.btn_send);
		img_back = (ImageView) findViewById(R.id.img_back);

		img_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goHome();
			}
		});
		btn_send.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Holds the string resource of the first missing field; 0 means none is missing,
				// since Android never assigns 0 as a resource id.
				int required = 0;
				if (sp_con.getSelectedItemPosition() == 0) {
					required = R.string.reason_required_message;
				} else if (ed_propaddress.getText().toString().trim().length() == 0) {
					required = R.string.property_address_required_message;
				} else if (ed_subject.getText().toString().trim().length() == 0) {
					required = R.string.subject_required_message;
				} else if (ed_body_mess.getText().toString().trim().length() == 0) {
					required = R.string.message_required_message;
				}
				if (required != 0) {
					Toast.makeText(getApplicationContext(), getString(required), Toast.LENGTH_SHORT).show();
				} else {
					// This order, reason, address, subject, message, must match fields[0] to
					// fields[3] in doInBackground; the values are sent untrimmed.
					new SendMessage().execute(sp_con.getSelectedItem().toString(),
							ed_propaddress.getText().toString(), ed_subject.getText().toString(),
							ed_body_mess.getText().toString());
				}
			}
		});
	}

	void goHome() {
		Intent i = new Intent(getApplicationContext(), HomeActivity.class);
		finish();
		startActivity(i);
	}

	private class SendMessage extends AsyncTask<String, Void, String> {
		ProgressDialog mProgressDialog;

		@Override
		protected void onPreExecute() {
			mProgressDialog = new ProgressDialog(ContactActivity.this);
			mProgressDialog.setMessage("Sending......");
			// This dialog keeps the default cancelable setting, so the user can dismiss it while
			// the request runs.
			mProgressDialog.show();
		}

		@Override
		protected String doInBackground(String... fields) {
			HttpClient httpClient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(getResources().getString(R.string.base_url)
					+ "webservice/registration/contacthoa.php");
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("userid", userid));
			nameValuePairs.add(new BasicNameValuePair("communityid", communityid));
			nameValuePairs.add(new BasicNameValuePair("reason", fields[0]));
			nameValuePairs.add(new BasicNameValuePair("address", fields[1]));
			nameValuePairs.add(new BasicNameValuePair("subject", fields[2]));
			nameValuePairs.add(new BasicNameValuePair("message", fields[3]));
			try {
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				HttpResponse response = httpClient.execute(httppost);
				return EntityUtils.toString(response.getEntity());
			} catch (Exception e) {
				e.printStackTrace();
				// Null marks any failure while building, sending or reading the request.
				return null;
			}
		}

		@Override
		protected void onPostExecute(String result) {
			mProgressDialog.dismiss();
			if (result != null && result.contains("Message Sent Successfully")) {
				Toast.makeText(getApplicationContext(), "Message Sent Successfully", Toast.LENGTH_LONG).show();
				goHome();
			} else {
				// Shown both for a null result and for a reply without the marker, so a
				// server-side refusal also reads as a connection failure.
				Toast.makeText(getApplicationContext(), "Internet Connection Failure", Toast.LENGTH_LONG).show();
			}
		}
	}
}
