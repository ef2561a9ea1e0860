/*
 * Shows the logged-in community's documents as a tappable list, with each category as a header row
 * above its documents. onCreate reads the community id from the "Login" preferences, wires logout
 * and back handling, and starts GetDocument. GetDocument posts that id to the documents web
 * service off the UI thread, then turns the JSON reply into one flat row list in the shared static
 * data. Tapping a document row opens DocumentView with its URL, and category rows ignore taps. The
 * logout receiver is registered in onCreate and must be unregistered in onDestroy.
 */
package com.ixnolia.myHOApro;

import android.annotation.SuppressLint;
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
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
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
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class CommunityDocucments extends Activity{

	SharedPreferences sharedpreference;
	public static final String MyPREFERENCES1 = "Login";
	/**
	 * Sent as the "community_id" form field; it is null when the "Login" preferences hold no
	 * "CommunityID", and the request still goes out.
	 */
	String communityid;
	Doumentadapter adapter;
	ImageView img_back;
	ListView list_documents;
	private BroadcastReceiver logoutReceiver;

	/**
	 * Static, so every instance of this screen shares one list; onPostExecute clears it before
	 * refilling so reloads do not stack duplicate rows.
	 */
	public static ArrayList<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.documentlist);

		IntentFilter filter = new IntentFilter();
		filter.addAction("com.package.ACTION_LOGOUT");
		// Any broadcast with the logout action closes this screen, so it does not stay on the back
		// stack after the user logs out.
		registerReceiver(logoutReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				Log.d("onReceive", "Logout in progress");
				CommunityDocucments.this.finish();
			}
		}, filter);

		sharedpreference = getSharedPreferences(MyPREFERENCES1,
				Context.MODE_PRIVATE);
		communityid = sharedpreference.getString("CommunityID", null);
		list_documents = (ListView) findViewById(R.id.list_document);
		img_back = (ImageView) findViewById(R.id.img_back);
		// Opens HomeActivity without finishing this screen, so this screen stays beneath it on the
		// back stack.
		img_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CommunityDocucments.this, HomeActivity.class);
				startActivity(intent);
			}
		});
		//Calling AsyncTask
		new GetDocument().execute();
	}

	@Override
	protected void onDestroy() {
		// Balances the registerReceiver in onCreate; without it the receiver outlives the activity
		// and leaks.
		unregisterReceiver(logoutReceiver);
		super.onDestroy();
	}

	/**
	 * Returns the raw response body, or an exception message if the request fails, and
	 * onPostExecute parses it on the UI thread.
	 */
	private class GetDocument extends AsyncTask<Void, Void, String> {
		ProgressDialog mProgressDialog;
		String result;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog = new ProgressDialog(CommunityDocucments.this);
			mProgressDialog.setMessage("Loading......");
			mProgressDialog.setIndeterminate(false);
			mProgressDialog.show();
		}

		@SuppressLint("SimpleDateFormat")
		@Override
		protected String doInBackground(Void... arg0) {
			final HttpClient httpClient = new DefaultHttpClient();

			final String message;
			List<NameValuePair> nameValuePairs2 = new ArrayList<NameValuePair>();
			final HttpPost httppost = new HttpPost(getResources().getString(R.string.base_url)
					+"webservice/registration/communitydocs.php");
			NameValuePair communityPair = new BasicNameValuePair("community_id",
					communityid);
			nameValuePairs2.add(communityPair);
			try {
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs2));
				// Blocking network call; it is only allowed here because doInBackground runs off
				// the main thread.
				HttpResponse response = httpClient.execute(httppost);

				int responseCode = response.getStatusLine().getStatusCode();
				message = response.getStatusLine().getReasonPhrase();
				if (responseCode == HttpStatus.SC_OK) {
					System.out.println("Response Message" + message);
				} else {
					// Toasts must be shown from the UI thread
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(getApplicationContext(), message,Toast.LENGTH_LONG).show();
						}
					});
				}
				// The body is read for every status, so an error page is returned too and then
				// fails JSON parsing in onPostExecute.
				HttpEntity entity = response.getEntity();
				InputStream in = entity.getContent();

				InputStreamReader is = new InputStreamReader(in);
				BufferedReader br = new BufferedReader(is);
				StringBuilder sb = new StringBuilder();

				// Lines are joined with no separators, which does not change how the JSON parses.
				String read = br.readLine();

				while (read != null) {
					sb.append(read);
					read = br.readLine();

				}
				br.close();

				result = sb.toString();

				Log.v("Result", result);

			} catch (Exception e) {
				// On failure the result is the exception text, which is not JSON, so
				// onPostExecute's parse throws and no adapter is set.
				result = e.getMessage();
				e.printStackTrace();

			}
			return result;
		}

		@Override
		protected void onPostExecute(final String result) {
			super.onPostExecute(result);
			
			//Dismiss Dialog
			mProgressDialog.dismiss();
			data.clear();
			try {

				// Expects
				// {"results":[{"category":{"id","name"},"documents":[{"id","name","url"}]}]}; a
				// missing key throws and ends the whole parse.
				JSONObject json = new JSONObject(result);
				JSONArray jsonResults = json.getJSONArray("results");

				for(int x=0;x<jsonResults.length();x++) {
					JSONObject jsonObject = jsonResults.getJSONObject(x);
					JSONObject catObj = jsonObject.getJSONObject("category");
					String categoryId = catObj.getString("id");
					String categoryName = catObj.getString("name");

					// First Data for category
					HashMap<String,String> categoryType = new HashMap<String,String>();
					// A category with two documents gives three rows: this header with isCat "Y",
					// then two rows with isCat "N" that repeat the category id and name.
					categoryType.put("isCat","Y");
					categoryType.put("catId",categoryId);
					categoryType.put("catName",categoryName);
					data.add(categoryType);

					JSONArray jsonObjectArray = jsonObject.getJSONArray("documents");

					// Remaining Data Document
					for (int i = 0; i < jsonObjectArray.length(); i++) {

						JSONObject jObject = jsonObjectArray.getJSONObject(i);

						final String id = jObject.getString("id");
						final String name = jObject.getString("name");
						final String url = jObject.getString("url");



						HashMap<String, String> document = new HashMap<String, String>();
						document.put("isCat", "N");
						document.put("catId",categoryId);
						document.put("catName",categoryName);
						document.put("docId",id);
						document.put("docName",name);
						document.put("docUrl",url);

						data.add(document);
					}
				}

				// Uses the shared data list itself, so the rows and the click positions stay in
				// step.
				adapter = new Doumentadapter(getApplicationContext(),data);
				list_documents.setAdapter(adapter);
				list_documents.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

						// Position indexes the flat list, so position 0 is the first header and a
						// tap on it does nothing; document rows open DocumentView with their
						// docUrl.
						HashMap<String, String> entry = data.get( position );
						Boolean isCategory = ( entry.get("isCat").equals("Y") );
						if( !isCategory ) {
							String url = entry.get("docUrl");
							Intent i = new Intent(CommunityDocucments.this,DocumentView.class);
							i.putExtra("URL",url);
							startActivity(i);
						}
					}
				});

			} catch (Exception e) {
				e.printStackTrace();

			}


		}
	}
}
