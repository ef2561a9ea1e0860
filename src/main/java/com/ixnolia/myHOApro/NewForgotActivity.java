/*
 * Collects a new password twice and submits it with the user id and email taken from the starting
 * intent's "UserID" and "Email" extras. Tapping submit checks that both fields are filled and
 * equal, then runs NewForgotEmail, which shows a progress dialog, sleeps briefly off the main
 * thread and, back on the main thread, checks length and posts both passwords, the id and the
 * email to forgetpassword.php. A reply containing "Password UPDATED" closes this screen and opens
 * HoLoginActivity; any other reply or a failure shows a toast. A logout broadcast finishes the
 * screen at any point.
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
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ixnolia.library.R;

public class NewForgotActivity extends Activity {

	/**
	 * Filled from the intent extras in onCreate and sent unchanged as the id and email form
	 * fields.
	 */
	private String u_id;
	private String u_email;

	public static final String TAG_ID = "userid";
	public static final String TAG_EMAIL = "email";
	public static final String TAG_USERNAME = "username";
	public static final String MyPREFERENCES = "MyPrefs";

	private EditText password1, password2;
	private Button submit;
	SharedPreferences sharedpreferences;

	private String text1_count, text2_count;

	/**
	 * Snapshots taken on each submit tap; the length check and the request later read the
	 * EditTexts again instead.
	 */
	private String pass1, pass2;
	private BroadcastReceiver logoutReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_forgotmail);

		IntentFilter intentfilter = new IntentFilter();
		intentfilter.addAction("com.package.ACTION_LOGOUT");
		// Kept in logoutReceiver so onDestroy can unregister this same instance; any
		// "com.package.ACTION_LOGOUT" broadcast finishes the screen.
		registerReceiver(logoutReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				Log.d("onReceive", "Logout in progress");
				finish();
			}
		}, intentfilter);

		password1 = (EditText) findViewById(R.id.ed_pass1);
		password2 = (EditText) findViewById(R.id.ed_pass2);

		Intent intent = getIntent();
		u_id = intent.getStringExtra("UserID");
		u_email = intent.getStringExtra("Email");

		Log.v("Userid", u_id);
		Log.v("Email", u_email);
		submit = (Button) findViewById(R.id.btn_com);
		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				pass1 = password1.getText().toString();
				pass2 = password2.getText().toString();

				// The empty check runs first, so two blank fields give the missing-value toast
				// rather than counting as a match.
				if (pass1.equals("") || pass2.equals("")) {
					Toast.makeText(getApplicationContext(),
							"Please give all values before submit",
							Toast.LENGTH_SHORT).show();
				} else {

					if (pass1.equals(pass2)) {
						new NewForgotEmail().execute("");
					} else {
						Toast.makeText(getApplicationContext(),
								"Please Enter same password", Toast.LENGTH_SHORT)
								.show();
					}
				}
			}
		});
	}

	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		// Pairs with registerReceiver in onCreate; each registration must be undone before the
		// activity goes away.
		unregisterReceiver(logoutReceiver);
		super.onDestroy();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		View view = getCurrentFocus();
		// The event is dispatched first, so children still receive every touch and ret is returned
		// unchanged.
		boolean ret = super.dispatchTouchEvent(event);

		// Hides the keyboard when a touch lifts outside the focused EditText. With the view on
		// screen at x 100, getLeft 20 and width 200, a raw x of 100 gives 20 (inside) and a raw x
		// of 300 gives 220, equal to getRight and so outside.
		if (view instanceof EditText) {
			View w = getCurrentFocus();
			int scrcoords[] = new int[2];
			w.getLocationOnScreen(scrcoords);
			float x = event.getRawX() + w.getLeft() - scrcoords[0];
			float y = event.getRawY() + w.getTop() - scrcoords[1];

			if (event.getAction() == MotionEvent.ACTION_UP
					&& (x < w.getLeft() || x >= w.getRight() || y < w.getTop() || y > w
							.getBottom())) {

				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getWindow().getCurrentFocus()
						.getWindowToken(), 0);
			}
		}
		return ret;
	}

	private class NewForgotEmail extends AsyncTask<String, Void, String> {
		private ProgressDialog Dialog = new ProgressDialog(
				NewForgotActivity.this);

		@Override
		protected String doInBackground(String... as) {

			// The loop runs once, so the background work is a single one-second sleep;
			// onPostExecute does not read the returned null.
			for (int i = 0; i < 1; i++) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		protected void onPostExecute(String result) {

			int length1 = password1.length();
			int length2 = password2.length();
			// Both fields were equal at submit, so lengths normally match: two 3-character entries
			// land here and no request is sent.
			if (length1 < 6 && length2 < 6) {
				Dialog.dismiss();
				Toast.makeText(getApplicationContext(),
						"Your Password should be minimum 6 characters",
						Toast.LENGTH_SHORT).show();
			} else {

				AsyncHttpClient client = new AsyncHttpClient();
				RequestParams params = new RequestParams();
				params.put("password1", password1.getText().toString());
				params.put("password2", password2.getText().toString());
				params.put("id", u_id);
				params.put("email", u_email);
				// post returns at once and the handler runs later, so the dismiss after this call
				// happens before any reply arrives.
				client.post(
						getResources().getString(R.string.base_url)
								+ "webservice/registration/forgetpassword.php",
						params, new AsyncHttpResponseHandler() {
							@Override
							public final void onSuccess(String response) {
								Log.v("Response", response);
								// Success is judged only by this substring; finish before
								// startActivity removes this screen from the task.
								if (response.contains("Password UPDATED")) {
									Intent toLogin = new Intent(
											getApplicationContext(),
											HoLoginActivity.class);
									finish();
									startActivity(toLogin);
								} else {
									Toast.makeText(getApplicationContext(),
											"Not Inserted", Toast.LENGTH_SHORT)
											.show();
								}
							}

							@Override
							public void onFailure(Throwable e,
									String errorResponse) {
								Toast.makeText(getApplicationContext(),
										"Not Inserted", Toast.LENGTH_SHORT)
										.show();
							}
						});

				Dialog.dismiss();
			}
		}

		@Override
		protected void onPreExecute() {
			Dialog.setMessage("Please wait..");
			Dialog.show();
		}

	}
}
