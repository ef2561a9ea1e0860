/*
 * Prefills the profile form from extras, checks name and e-mail on Save, then posts every field in
 * the background through UpdateProfileTask and Apache HttpClient. The Save click copies name and
 * email into fields before the task starts, and the task uses those fields both in the request and
 * after a success. A reply containing the success text updates the stored login e-mail and returns
 * to the profile; any other reply is shown as a toast, and a null result, from any exception,
 * reads as a connection failure.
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
import android.widget.ImageView;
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
 * Edits my profile. MyProfileActivity hands over the current values as extras ("empty" stands
 * for a blank field); Save posts name, e-mail, about me, phones and address to
 * updateprofile.php and, once stored, returns to MyProfileActivity, as Cancel and back do.
 */
public class EditProfileActivity extends Activity {

	EditText ed_name, ed_email, ed_hphone, ed_perphone, ed_address, ed_intro;
	/**
	 * Created in onPreExecute and dismissed in onPostExecute of the same task.
	 */
	ProgressDialog dialog;
	/**
	 * name and email are set by the Save click before execute, so the task posts and stores
	 * exactly the values that passed the checks.
	 */
	String userid, name, email;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_editprofile);
		Intent in = getIntent();
		userid = in.getStringExtra("userid");
		ed_name = field(R.id.ed_fname, in.getStringExtra("name"));
		ed_email = field(R.id.ed_email, in.getStringExtra("email"));
		ed_hphone = field(R.id.ed_hphone, in.getStringExtra("homephone"));
		ed_perphone = field(R.id.ed_perphone, in.getStringExtra("mobilephone"));
		ed_address = field(R.id.ed_address, in.getStringExtra("address"));
		ed_intro = field(R.id.ed_intro, in.getStringExtra("aboutme"));
		// thumb is the avatar's path relative to base_url.
		if (in.getStringExtra("thumb") != null) {
			new ImageLoader(getApplicationContext()).DisplayImage(
					getResources().getString(R.string.base_url) + in.getStringExtra("thumb"),
					(ImageView) findViewById(R.id.profile_img1));
		}

		View.OnClickListener back = new View.OnClickListener() {
			public void onClick(View v) {
				toProfile();
			}
		};
		findViewById(R.id.img_back).setOnClickListener(back);
		findViewById(R.id.btn_cancel).setOnClickListener(back);
		findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				name = ed_name.getText().toString().trim();
				email = ed_email.getText().toString().trim();
				// Only name and e-mail are required, and the check runs on trimmed text, so a name
				// of spaces alone counts as empty; phones, address and about me may stay blank.
				if (name.isEmpty()) {
					Toast.makeText(getApplicationContext(), "Please enter your name",
							Toast.LENGTH_LONG).show();
				} else if (email.isEmpty()) {
					Toast.makeText(getApplicationContext(), "Please enter your email",
							Toast.LENGTH_LONG).show();
				} else {
					new UpdateProfileTask().execute();
				}
			}
		});
	}

	/**
	 * Finds the EditText and prefills it; a null extra or the placeholder "empty" becomes blank,
	 * e.g. homephone "empty" shows an empty phone field.
	 */
	private EditText field(int id, String value) {
		EditText e = (EditText) findViewById(id);
		e.setText(value == null || value.equals("empty") ? "" : value);
		return e;
	}

	/**
	 * finish runs before startActivity, so this form leaves the back stack and MyProfileActivity
	 * is started without extras.
	 */
	private void toProfile() {
		Intent i = new Intent(getApplicationContext(), MyProfileActivity.class);
		finish();
		startActivity(i);
	}

	/**
	 * Back leaves the same way as Cancel, opening the profile rather than only closing this form.
	 */
	@Override
	public void onBackPressed() {
		toProfile();
	}

	class UpdateProfileTask extends AsyncTask<Void, Void, String> {

		protected void onPreExecute() {
			dialog = new ProgressDialog(EditProfileActivity.this);
			dialog.setMessage("Please Wait ...");
			// Not cancelable, so the user cannot dismiss the dialog while the post is running.
			dialog.setCancelable(false);
			dialog.show();
		}

		protected String doInBackground(Void... params) {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("userid", userid));
			nameValuePairs.add(new BasicNameValuePair("name", name));
			nameValuePairs.add(new BasicNameValuePair("email", email));
			nameValuePairs.add(new BasicNameValuePair("aboutme", ed_intro.getText().toString().trim()));
			nameValuePairs.add(new BasicNameValuePair("homephone", ed_hphone.getText().toString().trim()));
			nameValuePairs.add(new BasicNameValuePair("mobilephone", ed_perphone.getText().toString().trim()));
			nameValuePairs.add(new BasicNameValuePair("address", ed_address.getText().toString().trim()));
			// Fields go url-encoded as UTF-8; any exception, from the network or the encoding, is
			// logged and turned into null.
			try {
				HttpPost httppost = new HttpPost(getResources().getString(R.string.base_url)
						+ "webservice/registration/updateprofile.php");
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
				return EntityUtils.toString(new DefaultHttpClient().execute(httppost).getEntity());
			} catch (Exception e) {
				Log.e("log_tag", "Error in http connection " + e.toString());
				return null;
			}
		}

		protected void onPostExecute(String result) {
			dialog.dismiss();
			if (result == null) {
				Toast.makeText(getApplicationContext(), "Internet Connection Failure",
						Toast.LENGTH_LONG).show();
			} else if (result.contains("Profile Updated Successfully")) {
				// The login's copy of the e-mail is what push registration sends later.
				getSharedPreferences("Login", Context.MODE_PRIVATE).edit()
						.putString("UserEmail", email).commit();
				Toast.makeText(getApplicationContext(), "Profile Updated Successfully",
						Toast.LENGTH_LONG).show();
				toProfile();
			} else {
				// Any other reply, such as the server's own error text, is shown as it came and
				// the user stays on the form.
				Toast.makeText(getApplicationContext(), result, Toast.LENGTH_LONG).show();
			}
		}
	}
}
