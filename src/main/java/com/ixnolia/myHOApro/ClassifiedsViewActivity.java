/*
 * Shows one classified ad. onCreate reads the title, id and user id from the launching intent,
 * registers a logout receiver and starts loadSingleClassView, which posts those values to a
 * details endpoint and fills fields and views from the JSON reply. The fields that parse sets
 * (description, image, email, creator id) are shared with the edit and contact handlers, so those
 * handlers see null until the load finishes. Delete asks for confirmation, then DeleteTask posts
 * the id and user id and returns to the list screen after a recognised reply or a network failure.
 */
package com.ixnolia.myHOApro;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnolia.library.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class ClassifiedsViewActivity extends Activity {

	// Progress Dialog
	ProgressDialog mProgressDialog;
	/**
	 * Id and title come from the launching intent and are sent to both endpoints; userid is the
	 * viewer's id, compared with cretor_id to decide whether the owner controls appear.
	 */
	String clas_id;
	String clas_title;
	String userid;
	/**
	 * Filled from the classifiedslist entry of the details reply; clas_udes is rendered as HTML,
	 * and both it and clas_image are forwarded to the edit screen.
	 */
	String clas_date;
	String clas_udes;
	String clas_image;
	String clas_uname;
	/**
	 * Filled from classifiedsCreatorlist; email goes to the contact screen and thumb is a path
	 * appended to base_url.
	 */
	String cretor_id;
	String email;
	ImageView img_delete, img_edit;
	private ImageView back;
	private Button contact;
	ArrayList<HashMap<String, String>> classifiedsListResult;
	boolean unknownhost, protocolexe, paramsexe, jsonexe;
	String thumb;
	/**
	 * Preferences file holding the saved TextSize, which is applied to every text view this screen
	 * fills.
	 */
	public static final String MyPREFERENCES = "MyPrefs";
	SharedPreferences sharedpreferences;
	/**
	 * Size in sp for the title, date, name and description views, never below 12.
	 */
	int textSize;

	/**
	 * JSON keys read from each classifiedslist entry; the creator entry is read with literal keys
	 * instead.
	 */
	public static final String TAG_TITLE = "title";
	public static final String TAG_ID = "id";
	public static final String TAG_CREATEDDATE = "createddate";
	public static final String TAG_DESCRIBTION = "description";
	public static final String TAG_CLIMAGE = "images";
	public static final String TAG_USERIMAGE = "thumb";
	public static final String TAG_NAME = "name";
	ImageLoader imageLoader;
	String img_urlstr;
	TimeValidationClassifieds time;
	/**
	 * Kept so onDestroy can unregister the same receiver instance.
	 */
	private BroadcastReceiver logoutReceiver;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, which is called further down.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Receiver logout from every screen
		IntentFilter intentFilter = new IntentFilter();
		// Any component broadcasting this action closes this screen, wherever it sits in the
		// stack.
		intentFilter.addAction("com.package.ACTION_LOGOUT");
		registerReceiver(logoutReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				Log.d("onReceive", "Logout in progress");
				finish();
			}
		}, intentFilter);

		// getting values from previous intent
		Intent i = getIntent();
		// Read before the load task starts, because doInBackground posts these three values.
		clas_title = i.getStringExtra("title");
		clas_id = i.getStringExtra("id");
		userid = i.getStringExtra("UserID");

		setContentView(R.layout.activity_classifieds_view);
		time = new TimeValidationClassifieds();
		// Accessing shared preference
		sharedpreferences = getSharedPreferences(MyPREFERENCES,
				Context.MODE_PRIVATE);
		// Defaults to 14 when nothing is saved; a saved 10 is raised to 12 by the check below.
		textSize = sharedpreferences.getInt("TextSize", 14);

		if (textSize < 12) {
			textSize = 12;

		}

		// Calling async task to get display content
		new loadSingleClassView().execute();
		img_delete = (ImageView) findViewById(R.id.img_delete);
		img_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(ClassifiedsViewActivity.this);
				builder.setTitle("Classifieds.");		
				builder.setMessage("Are you sure want to delete your classified?");
				
						// Only confirming starts the delete request; NO just closes the dialog.
						builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								new DeleteTask().execute();
							}
						});
		
						builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
		
						AlertDialog alertDialog = builder.create();
						alertDialog.show();
			}
		});

		img_edit = (ImageView) findViewById(R.id.img_edit);
		img_edit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent edit = new Intent(getApplicationContext(),
						EditClassifiedActivity.class);
				// clas_udes and clas_image are still null here if the load has not finished or
				// failed to parse.
				edit.putExtra("Title", clas_title);
				edit.putExtra("Description", clas_udes);
				edit.putExtra("Image", clas_image);
				edit.putExtra("classified_id", clas_id);
				edit.putExtra("UserID", userid);
				// finish before startActivity keeps this screen off the back stack; the new
				// activity still starts, since finish only schedules the close.
				finish();
				startActivity(edit);
			}
		});

		back = (ImageView) findViewById(R.id.img_back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Returns by starting a fresh list activity rather than popping the back stack.
				Intent back = new Intent(getApplicationContext(),
						ClassifiedActivity.class);
				finish();
				startActivity(back);
			}
		});

		contact = (Button) findViewById(R.id.btn_contact);
		contact.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent contactUser = new Intent(getApplicationContext(),
						ClassifiedsContact.class);
				// email is only set once the load has parsed the creator list; a tap before then
				// sends a null extra.
				contactUser.putExtra("Email", email);
				finish();
				startActivity(contactUser);
			}
		});

	}

	@Override
	protected void onDestroy() {
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(logoutReceiver);
		super.onDestroy();
	}

	/**
	 * Loading a single classified in background
	 */

	public class loadSingleClassView extends AsyncTask<Void, Void, String> {

		/**
		 * Before starting background thread Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Stored in the activity field; every branch of onPostExecute dismisses it.
			mProgressDialog = new ProgressDialog(ClassifiedsViewActivity.this);
			mProgressDialog.setMessage("Loading...");
			mProgressDialog.setIndeterminate(false);
			mProgressDialog.show();
		}

		/**
		 * getting the details of a single classified from url
		 * */
		@Override
		protected String doInBackground(Void... params) {
			// A new client is created for each load and its connections are shut down after the
			// body is read.
			HttpClient httpClient = new DefaultHttpClient();

			// In a POST request, we don't pass the values in the URL.
			// Therefore we use only the web page URL as the parameter of the
			// HttpPost argument
			final String url = getResources().getString(R.string.base_url)+
					"webservice/registration/classifiedsdetails.php";
			// The form body carries three fields: classifiedstitle, classifiedsid and userId.
			HttpPost httpPost = new HttpPost(url);

			// Things we need to pass with the POST request
			BasicNameValuePair title = new BasicNameValuePair(
					"classifiedstitle", clas_title);
			BasicNameValuePair id = new BasicNameValuePair("classifiedsid",
					clas_id);
			BasicNameValuePair userId = new BasicNameValuePair("userId", userid);

			// We put those sending details to a list of NameValuePair
			List<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>();
			nameValuePairList.add(title);
			nameValuePairList.add(id);
			nameValuePairList.add(userId);

			try {
				// We urlEncode the list using UrlEncodedFormEntity class
				UrlEncodedFormEntity urlEncodedFormEntity = new UrlEncodedFormEntity(
						nameValuePairList);

				// We set this entity to the httpPost object
				httpPost.setEntity(urlEncodedFormEntity);

				// Now we create a HttpResponse object and store the response
				// from server
				HttpResponse httpResponse = httpClient.execute(httpPost);

				// We get the content of response to a InputStream object then
				// we parse it as a string and return it as the result
				InputStream inputStream = httpResponse.getEntity().getContent();
				InputStreamReader inputStreamReader = new InputStreamReader(
						inputStream);

				BufferedReader bufferedReader = new BufferedReader(
						inputStreamReader);

				StringBuilder stringBuilder = new StringBuilder();

				String bufferedStrChunk = null;

				// readLine drops line breaks, so a multi-line reply is joined into one string;
				// JSON parsing is unaffected.
				while ((bufferedStrChunk = bufferedReader.readLine()) != null) {
					stringBuilder.append(bufferedStrChunk);
				}
				bufferedReader.close();
				// Not reached when an exception is thrown above.
				httpClient.getConnectionManager().shutdown();

				return stringBuilder.toString();
			} catch (Exception e) {
				e.printStackTrace();
				// The exception message stands in for the reply; onPostExecute toasts it, or shows
				// the connection failure text when the message is null.
				return e.getMessage();
			}
		}

		/**
		 * After completing background task Dismiss the progress dialog and
		 * shows the data in UI
		 * **/
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Log.v("Classifieds Result", String.valueOf(result));

			if (result != null) {
				// A quick check that the reply carries the list key before parsing; any other
				// text, such as a server error or exception message, goes to the else branch and
				// is toasted verbatim.
				if (result.contains("classifiedslist")) {

					// declaring variable to hold undefined objects
					JSONObject jsonObject = null;// JSON object
					JSONArray jsonArray = null;// JSON Array
					classifiedsListResult = new ArrayList<HashMap<String, String>>();

					try {
						HashMap<String, String> classifiedMap = new HashMap<String, String>();
						jsonObject = new JSONObject(result);
						jsonArray = jsonObject.getJSONArray("classifiedslist");
						// Parsing all classified value stored in JSON Array
						int count = 0;
						// Each pass overwrites the same fields, so with several entries the last
						// one's values are shown; an empty array leaves them unchanged (null on
						// first load), and a missing key throws into the catch.
						while (count < jsonArray.length()) {
							JSONObject jo = jsonArray.getJSONObject(count);
							String title = jo.getString(TAG_TITLE);
							clas_date = jo.getString(TAG_CREATEDDATE);
							String expire = jo.getString("expirydate");
							clas_udes = jo.getString(TAG_DESCRIBTION);
							clas_image = jo.getString(TAG_CLIMAGE);
							count++;
						}

						/** User object and Image Loader **/

						jsonArray = jsonObject
								.getJSONArray("classifiedsCreatorlist");

						count = 0;
						// Same overwrite rule as above: the last creator entry decides cretor_id,
						// name, email and thumb.
						while (count < jsonArray.length()) {

							JSONObject jo = jsonArray.getJSONObject(count);
							cretor_id = jo.getString("id");
							clas_uname = jo.getString("name");
							email = jo.getString("email");
							thumb = jo.getString("thumb");

							count++;
						}

						// The owner gets edit and delete and loses contact; others keep the
						// layout's defaults. A null userid throws here and lands in the catch,
						// which toasts the raw reply.
						if (userid.equals(cretor_id)) {
							img_edit.setVisibility(View.VISIBLE);
							img_delete.setVisibility(View.VISIBLE);
							contact.setVisibility(View.GONE);
						}

						// putting list of classifieds into inner map
						classifiedsListResult.add(classifiedMap);

						TextView title = (TextView) findViewById(R.id.title_classifieds);
						// The heading uses the title from the intent, not the one parsed from the
						// reply.
						title.setText(clas_title);
						title.setTextSize(textSize);
						// thumb is relative to base_url, while clas_image is passed to the loader
						// as given.
						String user_thumb = getResources().getString(R.string.base_url)+ thumb;
						ImageView clasImage = (ImageView) findViewById(R.id.image_classifieds);
						// img loader
						imageLoader = new ImageLoader(getApplicationContext());
						ImageView userImage = (ImageView) findViewById(R.id.profile_img1);

						// Load image loader
						imageLoader.DisplayImage(clas_image, clasImage);
						imageLoader.DisplayImage(user_thumb, userImage);

						TextView exp = (TextView) findViewById(R.id.txt_expires1);
						exp.setTextSize(textSize);
						// FIND DAYS IN TIME FORMAT

						exp.setText(time.getPostTime(clas_date));

						TextView uname1 = (TextView) findViewById(R.id.txt_name1);
						uname1.setText(clas_uname);
						uname1.setTextSize(textSize);

						TextView desc = (TextView) findViewById(R.id.desc_classifieds);
						// html content load
						desc.setText(Html.fromHtml(clas_udes, new ImageGetter(),
								null));
						desc.setTextSize(textSize);
						mProgressDialog.dismiss();

					} catch (Exception e) {
						// Any parse or view failure ends here and shows the raw reply, so the user
						// sees what came back.
						if (mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}
						System.out.println(e);
						Toast error = Toast.makeText(getApplicationContext(),
								result, Toast.LENGTH_LONG);
						error.show();
					}
				} else {
					mProgressDialog.dismiss();
					Toast error = Toast.makeText(getApplicationContext(),
							result, Toast.LENGTH_LONG);
					error.show();
				}
			} else {
				mProgressDialog.dismiss();
				Toast error = Toast.makeText(getApplicationContext(),
						"Internet Connection Failure", Toast.LENGTH_LONG);
				error.show();
			}

		}

		private class ImageGetter implements Html.ImageGetter {

			@Override
			public Drawable getDrawable(String source) {
				Drawable drawable = null;
				if (source.equals("hughjackman.jpg")) {
					drawable = getResources().getDrawable(R.drawable.ic_launcher);
					// Bounds must be set, or the drawable draws at zero size inside the text.
					drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
							drawable.getIntrinsicHeight());
				}
				return drawable;
			}
		}

	}

	/**
	 * Posts classifieds_id and userid to the delete endpoint and maps the reply text to one of
	 * three dialogs; result is written on the worker thread and read in onPostExecute.
	 */
	class DeleteTask extends AsyncTask<Void, Void, Void> {

		String result;
		private ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(ClassifiedsViewActivity.this);
			dialog.setMessage("Please Wait ...");
			dialog.setIndeterminate(true);
			// The user cannot dismiss it, so it stays until onPostExecute runs.
			dialog.setCancelable(false);
			dialog.show();
		}

		@Override
		protected void onProgressUpdate(Void... values) {

		}

		@Override
		protected Void doInBackground(Void... arg0) {

			// Create a new HttpClient and Post Header
			List<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>();
			nameValuePairList.add(new BasicNameValuePair("classifieds_id",clas_id));
			nameValuePairList.add(new BasicNameValuePair("userid", userid));

			try {
				HttpClient httpClient = new DefaultHttpClient();
				HttpPost httpPost = new HttpPost(getResources().getString(R.string.base_url)+ "webservice/registration/classifiedsdelete.php");
				httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairList));
				HttpResponse resp = httpClient.execute(httpPost);
				HttpEntity entity = resp.getEntity();
				// Reads the whole reply body into result.
				result = EntityUtils.toString(entity);
				System.out.println("Response" + result);

			} catch (Exception e) {
				// On failure result stays null, which onPostExecute reports as a network problem.
				Log.e("log_tag", "Error in http connection " + e.toString());
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result1) {

			dialog.dismiss();
			if (result != null) {

				// Matched by substring; a reply containing neither phrase closes the progress
				// dialog and shows nothing else.
				if (result.contains("Classified Deleted Successfully")) {
					AlertDialog.Builder builder = new AlertDialog.Builder(ClassifiedsViewActivity.this);
					builder.setTitle("Classified");
					builder.setMessage("Classified deleted successfully.");
					
					builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							Intent back = new Intent(getApplicationContext(),ClassifiedActivity.class);
							// Every OK here finishes this screen and opens the list, as in the
							// other two dialogs.
							finish();
							startActivity(back);
						}
					});

					AlertDialog alertDialog = builder.create();
					alertDialog.show();
				}

				else if (result.contains("Error in Deleting the Classified")) {
					AlertDialog.Builder builder = new AlertDialog.Builder(ClassifiedsViewActivity.this);
					builder.setTitle("Error");
					builder.setMessage("Error in Deleting the Classified.");
			
					builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							Intent back = new Intent(getApplicationContext(),ClassifiedActivity.class);
							finish();
							startActivity(back);
						}
					});

					AlertDialog alertDialog = builder.create();
					alertDialog.show();
				}

			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(ClassifiedsViewActivity.this);
				builder.setTitle("Error");
				builder.setMessage("Network Problem.");
				
				builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Intent back = new Intent(getApplicationContext(),ClassifiedActivity.class);
						finish();
						startActivity(back);
					}
				});

				AlertDialog alertDialog = builder.create();
				alertDialog.show();
			}
		}
	}
}
