/*
 * Checks that both fields are filled, posts them to login.php with AsyncHttpClient, and when the
 * reply's "Login" array holds a user, stores the account and moves on. A reply that is not that
 * JSON, such as the server's error text, is shown as a toast. Forgot password asks for the e-mail
 * in a dialog, posts it to findaccount.php and opens NewForgotActivity with the UserID and Email
 * returned. Register opens HoRegActivity and closes this screen.
 */
package com.ixnolia.myHOApro;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gcm.GCMRegistrar;
import com.ixnolia.library.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The login screen (launcher): logs the portal user in, then on to push registration (MainActivity)
 * or Home; offers Register and Forgot password.
 */
public class HoLoginActivity extends Activity {

	/**
	 * The "Login" prefs are also written by EditProfileActivity and cleared by MenuPanel on
	 * logout.
	 */
	public static final String MyPREFERENCES1 = "Login";
	private EditText username, password;
	SharedPreferences sharedpreference;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_hologin);
		sharedpreference = getSharedPreferences(MyPREFERENCES1, Context.MODE_PRIVATE);

		username = (EditText) findViewById(R.id.username);
		password = (EditText) findViewById(R.id.password);
		Button login = (Button) findViewById(R.id.login);
		login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The username is trimmed but the password is not, so spaces inside or around the
				// password are sent as typed.
				String user = username.getText().toString().trim();
				String pass = password.getText().toString();
				if (user.equals("") || pass.equals("")) {
					Toast.makeText(getApplicationContext(), "Please enter username and password",
							Toast.LENGTH_SHORT).show();
				} else {
					login(user, pass);
				}
			}
		});
		((Button) findViewById(R.id.btn_usernew)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getApplicationContext(), HoRegActivity.class));
				finish();
			}
		});
		((Button) findViewById(R.id.btn_for)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				forgotPassword();
			}
		});
	}

	private void login(final String user, final String pass) {
		RequestParams params = new RequestParams();
		params.put("username", user);
		params.put("password", pass);
		new AsyncHttpClient().post(getResources().getString(R.string.base_url)
				+ "webservice/registration/login.php", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				Log.v("Login", response);
				try {
					// Only the first entry of the array is used; a missing array or key throws
					// JSONException and the raw reply is shown instead.
					JSONObject u = new JSONObject(response).getJSONArray("Login").getJSONObject(0);
					loggedIn(user, pass, u.getString("userid"), u.getString("name"), u.getString("email"),
							u.getString("communityid"), u.getString("communityname"));
				} catch (JSONException e) {
					Toast.makeText(getApplicationContext(), response, Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void onFailure(Throwable e, String errorResponse) {
				Toast.makeText(getApplicationContext(), "Could not reach the server, please try again",
						Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Stores the user (Login prefs, session, first-login help tour flag) and moves on: to push
	 * registration when this device is not yet registered on the server, else to Home.
	 */
	private void loggedIn(String user, String pass, String userid, String name, String email,
			String communityid, String communityname) {
		// UserEmail here is later overwritten by EditProfileActivity after a profile update, and
		// Page starts out as Home.
		sharedpreference.edit().putString("UserID", userid).putString("CommunityID", communityid)
				.putString("CommunityName", communityname).putString("UserName", user)
				.putString("UserEmail", email).putString("PassWord", pass).putString("Page", "Home")
				.commit();
		// The session keeps the same user and community ids as the prefs.
		new SessionManager(getApplicationContext()).createLoginSession(userid, communityid);
		SharedPreferences popup = getSharedPreferences("PopupPref", Context.MODE_PRIVATE);
		// The flag is set to "1" only when absent, so a value written after the first login on
		// this device is never overwritten.
		if (popup.getString("Popup", null) == null) {
			popup.edit().putString("Popup", "1").commit();
		}
		Intent next;
		// MenuPanel clears the registered flag on logout, so the first login after a logout goes
		// through MainActivity and registers with this user's name and e-mail.
		if (GCMRegistrar.isRegisteredOnServer(this)) {
			next = new Intent(getApplicationContext(), HomeActivity.class);
		} else {
			next = new Intent(getApplicationContext(), MainActivity.class);
			next.putExtra("name", name);
			next.putExtra("email", email);
		}
		// Finishing first keeps the login screen off the back stack.
		finish();
		startActivity(next);
	}

	/** Asks the account's e-mail; the server finds the account and NewForgotActivity sets a new password. */
	private void forgotPassword() {
		final EditText mail = new EditText(this);
		mail.setHint("E-mail");
		mail.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		new AlertDialog.Builder(this).setTitle("Forgot Password").setMessage("Enter your account e-mail")
				.setView(mail).setNegativeButton("Cancel", null)
				.setPositiveButton("Submit", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String email = mail.getText().toString().trim();
						// An empty e-mail stops before any request is made, but the dialog still
						// closes, so the user must open it again.
						if (email.equals("")) {
							Toast.makeText(getApplicationContext(), "Please enter your e-mail",
									Toast.LENGTH_SHORT).show();
							return;
						}
						RequestParams params = new RequestParams();
						params.put("email", email);
						new AsyncHttpClient().post(getResources().getString(R.string.base_url)
								+ "webservice/registration/findaccount.php", params, new AsyncHttpResponseHandler() {
							@Override
							public void onSuccess(String response) {
								try {
									// The reply must be an object with UserID and Email; anything
									// else, such as a not-found message, is shown as it came.
									JSONObject o = new JSONObject(response);
									Intent i = new Intent(getApplicationContext(), NewForgotActivity.class);
									i.putExtra("UserID", o.getString("UserID"));
									i.putExtra("Email", o.getString("Email"));
									startActivity(i);
									// Login is finished, so going back from NewForgotActivity does
									// not return here.
									finish();
								} catch (JSONException e) {
									Toast.makeText(getApplicationContext(), response, Toast.LENGTH_LONG).show();
								}
							}

							@Override
							public void onFailure(Throwable e, String errorResponse) {
								Toast.makeText(getApplicationContext(),
										"Could not reach the server, please try again", Toast.LENGTH_LONG).show();
							}
						});
					}
				}).show();
	}
}
