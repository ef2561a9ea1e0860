/*
 * Shows the signed-in user's notifications in a list, using the user and community ids stored in
 * the "Login" preferences. onCreate saves the current time as NOTIF and starts
 * SendPostReqAsyncTask, which posts both ids to notification.php and, on the main thread, turns
 * each NotificationList entry into a map of display fields, filling placeholders in its content
 * from the entry's params. Clear all runs ClearAllTask, which posts the user id, starts a fresh
 * fetch and reports the reply. Tapping a row opens NotificationViewActivity with that row's
 * fields; back opens HomeActivity.
 */
package com.ixnolia.myHOApro;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnolia.library.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class NotificationActivity extends Activity {

	/**
	 * Replaced by a new list on each fetch; ListView positions index into it, so the click handler
	 * reads the same maps the adapter was given.
	 */
	ArrayList<HashMap<String, String>> notificationlist;
	ListviewNotificationAdapter adapter;
	/**
	 * mProgressDialog belongs to the fetch task and dialog to ClearAllTask; each task run creates
	 * a new instance in its onPreExecute.
	 */
	ProgressDialog mProgressDialog;
	private ProgressDialog dialog;
	private ImageView back;
	private ListView list_view;
	TextView txt_clearall;

	public static final String TAG_ID = "id";
	public static final String TAG_ACTOR = "actor";
	public static final String TAG_TARGET = "target";
	public static final String TAG_CONTENT = "content";
	public static final String TAG_TYPE = "type";
	public static final String TAG_CMDTYPE = "cmd_type";
	public static final String TAG_STATUS = "status";
	public static final String TAG_CREATED = "created";
	/**
	 * Used only as a map key; the JSON field read for the image is "actorimage".
	 */
	public static final String TAG_THUMB = "thumb";
	public static final String MyPREFERENCES = "MyPrefs";

	public static final String TAG_PARAMS = "params";
	/** Results to JSON Array */
	public static final String TAG_NOTIFICATIONS = "NotificationList";
	/**
	 * Name of the preferences file opened in onCreate for UserID, CommunityID and NOTIF.
	 */
	public static final String MyPREFERENCES1 = "Login";
	int j;
	String contentres, notifyid;
	/**
	 * Set in doInBackground to record whether an I/O, encoding or protocol error occurred; in each
	 * case the task still returns null.
	 */
	boolean unknownexe;
	boolean paramsexe;
	boolean protocolexe;
	SharedPreferences sharedpreference;
	SharedPreferences.Editor editor;
	String userid;
	String commmunityid;

	/**
	 * Holds the NOTIF value from before onCreate overwrites it, or null on the first visit.
	 */
	String notif;

	SharedPreferences sharedpreferences;

	HomeActivityTime time;

	/**
	 * Incremented for every parsed entry, and for each entry whose cmd_type contains "event";
	 * neither is reset, so a second load (after clear all, for example) adds to the first load's
	 * totals.
	 */
	int notification, eventnotification;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_notification1);

		time = new HomeActivityTime();

		sharedpreference = getSharedPreferences(MyPREFERENCES1,
				Context.MODE_PRIVATE);
		editor = sharedpreference.edit();
		userid = sharedpreference.getString("UserID", null);
		commmunityid = sharedpreference.getString("CommunityID", null);
		// Read before the put below, so this keeps the previous visit's timestamp.
		notif = sharedpreference.getString("NOTIF", null);

		// The open time is stored as local-time text in the pattern yyyy-MM-dd HH:mm:ss; commit
		// writes it synchronously before the fetch starts.
		SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date now = new Date();

		String strDate = s.format(now);

		editor.putString("NOTIF", strDate);
		editor.commit();
		// The fetch starts before the views below are looked up; its onPostExecute is posted to
		// the main thread and so runs only after onCreate returns.
		new SendPostReqAsyncTask().execute();

		back = (ImageView) findViewById(R.id.img_back);

		back.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				Intent tohome = new Intent(getApplicationContext(),
						HomeActivity.class);
				// finish before startActivity removes this list from the task while HomeActivity
				// opens.
				finish();
				startActivity(tohome);

			}
		});

		txt_clearall = (TextView) findViewById(R.id.txt_clearall);
		txt_clearall.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				new ClearAllTask().execute();
			}
		});

	}

	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}

	// Input method code
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		View view = getCurrentFocus();
		boolean ret = super.dispatchTouchEvent(event);

		// Hides the keyboard when a touch lifts outside the focused EditText; x and y convert the
		// raw point to parent coordinates, so a touch at the view's on-screen left edge yields
		// getLeft (inside) and one at left plus width yields getRight (outside).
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

	/**
	 * Posts a clear request and reports the outcome; the reply body is kept in the field result
	 * because onPostExecute's parameter of the same name is always null.
	 */
	class ClearAllTask extends AsyncTask<Void, Void, Void> {
		protected void onPreExecute() {
			dialog = new ProgressDialog(NotificationActivity.this);
			dialog.setMessage("Please Wait ...");
			dialog.setIndeterminate(true);
			dialog.setCancelable(false);
			dialog.show();

		}

		protected Void doInBackground(Void... params) {
			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

			nameValuePairs.add(new BasicNameValuePair("userid", userid));
			// Only the user id and the fixed text "0" for clearall are sent; the community id is
			// not.
			nameValuePairs.add(new BasicNameValuePair("clearall", "0"));

			// Http Post Request
			try {
				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost(
						getResources().getString(R.string.base_url)
								+ "webservice/registration/notification.php");
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				HttpResponse response = httpclient.execute(httppost);

				String the_string_response = EntityUtils.toString(response
						.getEntity());

				result = the_string_response;

				System.out.println("Response" + the_string_response);

			} catch (Exception e) {

				// Any exception leaves result null, which onPostExecute reports as a connection
				// failure.
				Log.e("log_tag", "Error in http connection " + e.toString());

			}
			return null;
		}

		String result;

		protected void onPostExecute(Void result) {
			dialog.dismiss();
			// A new fetch starts whatever the reply was, with its own progress dialog, so the list
			// reloads while the dialogs below are shown.
			new SendPostReqAsyncTask().execute();

			// Branches on substrings of the reply: both recognized texts lead to SettingsActivity
			// after OK, and a non-null reply matching neither shows nothing.
			if (this.result != null
					&& this.result.contains("Notifications Cleared Successfully")) {

				AlertDialog.Builder alertDialog = new AlertDialog.Builder(
						NotificationActivity.this);

				alertDialog.setTitle("Error");

				alertDialog.setMessage("Notifications Cleared Successfully.");

				alertDialog.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {

								dialog.dismiss();
								Intent tocomm = new Intent(
										getApplicationContext(),
										SettingsActivity.class);
								finish();
								startActivity(tocomm);

							}
						});

				AlertDialog alertD = alertDialog.create();
				alertD.show();

			} else if (this.result != null
					&& this.result.contains("No Notifications to Clear")) {

				AlertDialog.Builder alertDialog = new AlertDialog.Builder(
						NotificationActivity.this);

				alertDialog.setTitle("Error");

				alertDialog.setMessage("No Notifications to Clear.");

				alertDialog.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {

								dialog.dismiss();
								Intent tocomm = new Intent(
										getApplicationContext(),
										SettingsActivity.class);
								finish();
								startActivity(tocomm);

							}
						});

				AlertDialog alertD = alertDialog.create();
				alertD.show();

			} else if (this.result == null) {
				Toast toast = Toast.makeText(getApplicationContext(),
						"Internet Connection Failure", Toast.LENGTH_LONG);
				toast.show();
			}
		}

		protected void onProgressUpdate(Void... values) {
		}
	}

	/**
	 * Loads the notification list: doInBackground returns the raw body, or null on any request
	 * error, and onPostExecute chooses what to show from its text.
	 */
	class SendPostReqAsyncTask extends AsyncTask<Void, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// showing dialog
			mProgressDialog = new ProgressDialog(NotificationActivity.this);
			mProgressDialog.setMessage("Loading......");
			mProgressDialog.setIndeterminate(false);
			mProgressDialog.show();

		}

		@SuppressWarnings({ "unused", "null" })
		@Override
		protected String doInBackground(Void... params) {
			// Assigned on the background thread; the click handler later reads whichever list the
			// latest fetch assigned.
			notificationlist = new ArrayList<HashMap<String, String>>();
			HttpClient httpClient = new DefaultHttpClient();
			HttpPost postRequest = new HttpPost(getResources().getString(
					R.string.base_url)
					+ "webservice/registration/notification.php");
			BasicNameValuePair commid = new BasicNameValuePair("communityid",
					commmunityid);
			BasicNameValuePair useid = new BasicNameValuePair("targetid",
					userid);

			System.out.println(commmunityid + "," + userid);
			List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
			nameValuePairs.add(commid);
			nameValuePairs.add(useid);
			try {
				UrlEncodedFormEntity param = new UrlEncodedFormEntity(nameValuePairs);
				postRequest.setEntity(param);
				try {
					HttpResponse response = httpClient.execute(postRequest);
					int statusCode = response.getStatusLine().getStatusCode();
					String reasonPhrase = response.getStatusLine()
							.getReasonPhrase();
					// The status code is only logged; a non-200 body is still returned and judged
					// by its text.
					if (statusCode == HttpStatus.SC_OK) {
						System.out.println("Response Message" + reasonPhrase);
					}
					InputStream inputStream = response.getEntity().getContent();
					InputStreamReader inputStreamReader = new InputStreamReader(
							inputStream);
					BufferedReader bufferedReader = new BufferedReader(
							inputStreamReader);
					StringBuilder stringBuilder = new StringBuilder();

					String bufferedStrChunk = null;

					// readLine strips line ends, so a body spread over several lines is joined
					// into one string without them.
					while ((bufferedStrChunk = bufferedReader.readLine()) != null) {
						stringBuilder.append(bufferedStrChunk);
					}
					String json = stringBuilder.toString();
					System.out.println(stringBuilder.toString());
					return json;
				} catch (ClientProtocolException cpe) {
					System.out
							.println("First Exception caz of HttpResponese :"
									+ cpe);
					protocolexe = true;
					cpe.printStackTrace();
				} catch (IOException ioe) {
					System.out
							.println("Second Exception caz of HttpResponse :"
									+ ioe);
					unknownexe = true;
					ioe.printStackTrace();
				}
			} catch (UnsupportedEncodingException uee) {
				System.out
						.println("An Exception given because of UrlEncodedFormEntity argument :"
								+ uee);
				paramsexe = true;
				uee.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// Checks run in this order: null, the no-more text, then absence of NotificationList,
			// so a reply holding both texts is treated as having no notifications.
			if (result == null) {
				mProgressDialog.dismiss();
				Toast toast = Toast.makeText(getApplicationContext(),
						"Internet Connection Failure", Toast.LENGTH_LONG);
				toast.show();
			} else if (result.contains("No More Notification")) {
				mProgressDialog.dismiss();
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(
						NotificationActivity.this);

				alertDialog.setTitle("Notification");
				alertDialog.setMessage("You have no more notifications.");
				alertDialog.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								dialog.dismiss();
								Intent tocomm = new Intent(
										getApplicationContext(),
										HomeActivity.class);
								finish();
								startActivity(tocomm);

							}
						});

				AlertDialog alertD = alertDialog.create();
				alertD.show();

			} else if (!result.contains("NotificationList")) {
				mProgressDialog.dismiss();
				Toast toast = Toast.makeText(getApplicationContext(),
						"Please check your internet connection.",
						Toast.LENGTH_LONG);
				toast.show();
			} else {

				try {

					// Any JSON error, such as an entry missing a field read with getString, jumps
					// to the catch, so no list is shown even for entries parsed before it.
					JSONObject json = new JSONObject(result);

					JSONArray feed = json.getJSONArray(TAG_NOTIFICATIONS);

					for (int i = 0; i < feed.length(); i++) {
						HashMap<String, String> map = new HashMap<String, String>();

						JSONObject item = feed.getJSONObject(i);

						String id = item.getString(TAG_ID);

						String actor = item.getString(TAG_ACTOR);
						String target = item.getString(TAG_TARGET);
						String content = item.getString(TAG_CONTENT);
						String type = item.getString(TAG_TYPE);
						String cmd_type = item.getString(TAG_CMDTYPE);
						String status = item.getString(TAG_STATUS);
						String created = item.getString(TAG_CREATED);

						// params arrives as a string holding JSON and is parsed again below; keys
						// missing from it fill placeholders with empty text through optString.
						String params = item.getString(TAG_PARAMS);
						String thumb = item.getString("actorimage");

						JSONObject paramslist = new JSONObject(params);
						// The image link is base_url followed by the actorimage path exactly as
						// sent.
						final String img = getResources().getString(
								R.string.base_url)
								+ thumb;

						// This code is using for getting string with matching
						// like:{actor} string

						if (content.contains("{actor}")) {
							// Each replace swaps every occurrence; {actor} and {msg} go in as
							// plain text, the others in a blue font tag, {Community} takes the
							// group value and {photo} becomes the word photo. For content "{actor}
							// joined {group}" with params {"actor":"a1","group":"g1"}, the result
							// is "a1 joined <font color=blue>g1</font>".
							content = content.replace("{actor}",
									paramslist.optString("actor", ""));
						}

						if (content.contains("{msg}")) {
							content = content.replace("{msg}",
									paramslist.optString("msg", ""));
						}

						if (content.contains("{Community}")) {
							content = content.replace("{Community}",
									"<font color=blue>"
											+ paramslist.optString("group", "")
											+ "</font>");
						}
						if (content.contains("{user}")) {
							content = content.replace("{user}",
									"<font color=blue>"
											+ paramslist.optString("user", "")
											+ "</font>");
						}

						if (content.contains("{group}")) {
							content = content.replace("{group}",
									"<font color=blue>"
											+ paramslist.optString("group", "")
											+ "</font>");
						}

						if (content.contains("{announcement}")) {
							content = content.replace("{announcement}",
									"<font color=blue>"
											+ paramslist.optString(
													"announcement", "")
											+ "</font>");
						}

						if (content.contains("{stream}")) {
							content = content.replace("{stream}",
									"<font color=blue>"
											+ paramslist.optString("stream", "")
											+ "</font>");
						}

						if (content.contains("{event}")) {
							content = content.replace("{event}",
									"<font color=blue>"
											+ paramslist.optString("event", "")
											+ "</font>");
						}

						if (content.contains("{photo}")) {
							content = content.replace("{photo}", "photo");
						}

						if (content.contains("{friend}")) {
							content = content.replace("{friend}",
									"<font color=blue>"
											+ paramslist.optString("friend", "")
											+ "</font>");
						}

						if (content.contains("{discussion}")) {
							content = content
									.replace(
											"{discussion}",
											"<font color=blue>"
													+ paramslist
															.optString(
																	"discussion",
																	"")
													+ "</font>");
						}

						// The click handler reads content, id, created and thumb back by these key
						// names; content now holds the filled, possibly tagged text.
						map.put(TAG_CONTENT, content);

						map.put(TAG_ID, id);
						map.put(TAG_ACTOR, actor);
						map.put(TAG_TARGET, target);
						map.put(TAG_TYPE, type);
						map.put(TAG_CMDTYPE, cmd_type);
						map.put(TAG_STATUS, status);

						map.put(TAG_CREATED, created);

						// This second put replaces the raw created value with whatever
						// time.GetTime returns for it.
						map.put(TAG_CREATED, time.GetTime(created));

						map.put(TAG_PARAMS, params);

						map.put(TAG_THUMB, img);

						notificationlist.add(map);

						notification++;

						// contains means any cmd_type with "event" inside it is counted, not only
						// an exact match.
						if (cmd_type.contains("event")) {
							eventnotification++;
						}

						Log.v("Event", String.valueOf(eventnotification));
					}


					// The list view and adapter are set only after every entry has parsed.
					list_view = (ListView) findViewById(R.id.list);

					adapter = new ListviewNotificationAdapter(
							NotificationActivity.this, notificationlist);

					list_view.setAdapter(adapter);

					list_view
							.setOnItemClickListener(new AdapterView.OnItemClickListener() {

								@Override
								public void onItemClick(
										AdapterView<?> parent, View arg1,
										int position, long arg3) {

									// position indexes notificationlist directly, so rows must
									// stay in the order they were added.
									HashMap<String, String> map = notificationlist
											.get(position);
									contentres = map.get("content");
									notifyid = map.get("id");

									Intent comdet = new Intent(
											NotificationActivity.this,
											NotificationViewActivity.class);

									comdet.putExtra("content", contentres);
									comdet.putExtra("id", notifyid);
									comdet.putExtra("created",
											map.get("created"));
									comdet.putExtra("thumb", map.get("thumb"));

									// finish removes this list screen, so the detail screen takes
									// its place in the task.
									finish();
									startActivity(comdet);

								}
							});
					mProgressDialog.dismiss();

				} catch (Exception e) {
					// Dismisses the fetch dialog left open when parsing failed before the normal
					// dismiss.
					if (mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
					}
					System.out.println(e);
					Toast toast = Toast.makeText(getApplicationContext(),
							"Invalid Responses", Toast.LENGTH_LONG);
					toast.show();
				}

			}
		}

	}

}
