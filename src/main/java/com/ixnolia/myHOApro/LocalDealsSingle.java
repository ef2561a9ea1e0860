/*
 * Shows the local deals for one category, which it reads from the "LocalDeal" preferences, and
 * lets the user filter them by name. onCreate reads the category, the community id and the text
 * size, wires up the back button and the search box, and then starts DownloadDealsSampleJSON. That
 * task posts the category and community to the server and returns the raw body. Its onPostExecute
 * parses the "LocalDealsDetails" array into dealsResult and copies it into dealssearchListResult,
 * which backs the list adapter. The search watcher rebuilds that filtered list from dealsResult,
 * and tapping a row hands the row's map to DealFinalActivity as intent extras.
 */
package com.ixnolia.myHOApro;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.ixnolia.library.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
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
import org.json.JSONArray;
import org.json.JSONObject;

public class LocalDealsSingle extends Activity{
	/**
	 * Every deal parsed from the last response, one string map per deal, keyed by the same names
	 * as the JSON fields; it stays null until a response containing "LocalDealsDetails" arrives.
	 */
	ArrayList<HashMap<String, String>> dealsResult;
	/**
	 * The filtered rows the adapter was built with; row positions in the list view index into this
	 * list, so the click handler must read from it rather than from dealsResult.
	 */
	ArrayList<HashMap<String, String>> dealssearchListResult;
	String categoryName;
	ListViewLocalDeals adapter;
	String c_id;
	String community_id;
	ListView cl_listview;
	SharedPreferences sharedpreferences;
	public static final String MyPREFERENCES = "MyPrefs";	
	/**
	 * These three flags are reset at the start of each download and set to record which kind of
	 * exception ended it.
	 */
	boolean protocolexe ;
	boolean paramsexe;
	boolean unknownexe;
	/**
	 * Key under which each deal's name is stored; the search filter and the click handler both
	 * read it.
	 */
	public static final String TAG_CATEGORIES = "name";
	public static final String TAG_PUBLISH = "publish_end";
	public static final String TAG_DIMAGE = "img";
	public static final String TAG_CRIMAGE = "avatar";
	public static final String TAG_DESCRIBTION = "descr";
	public static final String TAG_CREATORNAME= "dealscreatedby";
	public static final String TAG_VALID= "valid_city";
	public static final String TAG_PRICE= "price";
	public static final String TAG_DISCOUNT= "discount";
	public static final String TAG_PAYID= "payid";
	public static final String TAG_STORENAME= "store_name";
	public static final String TAG_ADDRS= "store_address";
	public static final String TAG_ZIP= "store_zip";
	public static final String TAG_CITY= "store_city";
	public static final String TAG_STATE= "store_state";
	public static final String TAG_COUNTRY= "store_country";
	
	public static final String TAG_ID = "id";
	/**
	 * Title text size in sp, read from "MyPrefs" with 14 as the default.
	 */
	int textSize ;
	ProgressDialog mProgressDialog;
	EditText in_search;
	SharedPreferences sharedpreferences1;
	public static final String MyPREFERENCES1 = "LocalDeal";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_shoping);
		ImageView backbutton=(ImageView)findViewById(R.id.img_back);
		backbutton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Goes back explicitly to the category list and closes this screen instead of
				// relying on the back stack.
				Intent a = new Intent(LocalDealsSingle.this, LocalDealActivity.class);
				finish();
				startActivity(a);
			}
		});
		sharedpreferences1=getSharedPreferences(MyPREFERENCES1, Context.MODE_PRIVATE);
		// The category name must already be stored here, because toUpperCase below is called on it
		// without a null check.
		categoryName = sharedpreferences1.getString("CATEGORIES", null);
		c_id = sharedpreferences1.getString("id", null);
		community_id=sharedpreferences1.getString("CommunityID", null);
		Log.v("CATEGORIES", categoryName);
		sharedpreferences = getSharedPreferences(MyPREFERENCES,
				Context.MODE_PRIVATE);
		textSize = sharedpreferences.getInt("TextSize", 14);
		TextView txt_title=(TextView)findViewById(R.id.txt_title);
		txt_title.setText(categoryName.toUpperCase());
		txt_title.setTextSize(textSize);
		in_search=(EditText)findViewById(R.id.ed_search);
		in_search.setOnEditorActionListener(new OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handle=false;
				// Only the Done action is consumed, after hiding the keyboard; any other action
				// returns false so the default handling still runs.
				if(actionId==EditorInfo.IME_ACTION_DONE)
				{
					InputMethodManager in=(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					in.hideSoftInputFromWindow(in_search.getWindowToken(), 0);
					handle=true;
				}
				return handle;
			}
		});
		in_search.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Nothing to filter until the deals have been loaded
				if (dealsResult == null || adapter == null) {
					// The guard also covers a parse that failed partway: dealsResult is then set
					// but adapter is still null.
					return;
				}
				 String textval=in_search.getText().toString();
				 int textlength=textval.length();
				 // The adapter's list is cleared and refilled in place rather than replaced, and
				 // then notifyDataSetChanged tells the list view to redraw.
				 dealssearchListResult.clear();
				 
				 for (int i = 0; i < dealsResult.size(); i++) {
						String dealName =dealsResult.get(i).get(TAG_CATEGORIES).toString();
				
					    System.out.println("player name "+dealName);
						// A deal matches when its name starts with the typed text, ignoring case.
						// For example, "piz" matches "Pizza Hut" because "Piz" equals "piz"
						// ignoring case, while "Pi" is skipped since it is shorter than the text.
						// Empty text matches every deal and restores the full list.
						if (textlength <= dealName.length()) {
							if(textval.equalsIgnoreCase(dealName.substring(0, textlength)))
							{
								dealssearchListResult.add(dealsResult.get(i));
								System.out.println("the array list is "+String.valueOf(dealsResult.get(i)));
							}
						}
						
				 }
				 // The toast appears on every keystroke that leaves no matches.
				 if (dealssearchListResult.isEmpty())
				 {
					 Toast toast = Toast.makeText(getApplicationContext(), "No Items Matched",Toast.LENGTH_SHORT);
					 toast.setGravity(Gravity.CENTER, 0, 0);
					 toast.show();
				 }
				 adapter.notifyDataSetChanged();
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		new DownloadDealsSampleJSON().execute();
	}
	private class DownloadDealsSampleJSON extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is stored in the activity field so that onPostExecute can dismiss it.
			mProgressDialog = new ProgressDialog(LocalDealsSingle.this);
			mProgressDialog.setMessage("Loading......");
			mProgressDialog.setIndeterminate(false);
			mProgressDialog.show();
		}
		
		@Override
		protected String doInBackground(String... params) {
			    // Cleared on each run so they describe only this attempt.
			    protocolexe = false;
			    paramsexe = false;
			    unknownexe = false;
				HttpClient httpClient = new DefaultHttpClient();
				// The endpoint is the base_url string resource plus a fixed path; the category and
				// community id travel as form fields named "categoryname" and "commId".
				HttpPost httpPost = new HttpPost(getResources().getString(R.string.base_url)+"webservice/registration/dealscategory.php");
				BasicNameValuePair nameValuePair = new BasicNameValuePair("categoryname",categoryName);
				BasicNameValuePair idPair = new BasicNameValuePair("commId",community_id);
				List<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>();
				nameValuePairList.add(nameValuePair);
				nameValuePairList.add(idPair);
				try {
					UrlEncodedFormEntity urlEncodedFormEntity = new UrlEncodedFormEntity(nameValuePairList);
					httpPost.setEntity(urlEncodedFormEntity);
					try {
						HttpResponse httpResponse = httpClient.execute(httpPost);
						InputStream inputStream = httpResponse.getEntity().getContent();
						int code = httpResponse.getStatusLine().getStatusCode();
						System.out.println("Response Code" + code);
						final String message = httpResponse.getStatusLine().getReasonPhrase();
						// A status other than 200 only shows the reason phrase; the body is still
						// read and returned, so onPostExecute decides from its content.
						if (code == HttpStatus.SC_OK) {
							System.out.println("Response Message" + message);
						} else {
							// Toasts must be shown from the UI thread
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
								}
							});
						}
						InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
						BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
						StringBuilder stringBuilder = new StringBuilder();
						String bufferedStrChunk = null;
						// Lines are joined without separators, which is enough for JSON but drops
						// any line breaks inside the body.
						while ((bufferedStrChunk = bufferedReader.readLine()) != null) {
							stringBuilder.append(bufferedStrChunk);
						}
						bufferedReader.close();
						httpClient.getConnectionManager().shutdown();
						return stringBuilder.toString();
					}
					catch (ClientProtocolException cpe) {
					    System.out.println("First Exception caz of HttpResponese :" + cpe);
					    protocolexe = true;
					    cpe.printStackTrace();
					}
					catch (IOException ioe) {
						System.out.println("Second Exception caz of HttpResponse :" + ioe);
					    unknownexe = true;
					    ioe.printStackTrace();
					}
				}
				catch (UnsupportedEncodingException uee) {
					System.out.println("An Exception given because of UrlEncodedFormEntity argument :" + uee);
					paramsexe = true;
					uee.printStackTrace();
				}
			// Null is reached only through one of the exception paths; onPostExecute reports it as
			// "Empty Result".
			return null;
		}
		@SuppressLint("DefaultLocale")
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			mProgressDialog.dismiss();
			if (result == null) {
				Toast.makeText(getApplicationContext(), "Empty Result", Toast.LENGTH_SHORT).show();
			} else if (result.contains("LocalDealsDetails")) {
				// The list is created before parsing, so a failure partway leaves it holding only
				// the deals read so far while no adapter is attached.
				dealsResult = new ArrayList<HashMap<String, String>>();
				try {
					JSONObject jsonResponse = new JSONObject(result);
					// When the JSON data i.e. LocalDealsDetails is found, get the Array.
					JSONArray jsonArray = jsonResponse.getJSONArray("LocalDealsDetails");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						// getString throws if any of these keys is missing, and the outer catch
						// then abandons the whole list and shows the raw response.
						String name = jsonObject.getString("name");
						String dealsdesrbtion = jsonObject.getString("descr");
						String publish_end = jsonObject.getString("publish_end");
						String DealImageUrl = jsonObject.getString("img");
						String CrImageUrl = jsonObject.getString("avatar");
						String CreatedBy = jsonObject.getString("dealscreatedby");
						String validcity = jsonObject.getString("valid_city");
						String pricevalue = jsonObject.getString("price");
						String discountvalue = jsonObject.getString("discount");
						String payid = jsonObject.getString("payid");
						String storename = jsonObject.getString("store_name");
						String store_adds = jsonObject.getString("store_address");
						String city = jsonObject.getString("store_city");
						String state = jsonObject.getString("store_state");
						String country = jsonObject.getString("store_country");
					    String zip = jsonObject.getString("store_zip");
						System.out.println("DESRBTION:" + dealsdesrbtion);
						System.out.println("NAME" + name);
						System.out.println("DEALIMAGE:" + DealImageUrl);
						URL Dealimageurl = null;
						try {
							String base_url = getResources().getString(R.string.base_url);
							// The deal image is stored as a relative name and is resolved under
							// images/coupons/ on the server. If new URL throws, Dealimageurl stays
							// null and the toString call below throws into the outer catch.
							String dimage_url = base_url + "images/coupons/"
									+ DealImageUrl;
							Dealimageurl = new URL(dimage_url);
						} catch (Exception ex) {

						}
						String dealImage = Dealimageurl.toString();
						System.out.println(dealImage);
						URL Creatorimageurl = null;
						try {
							String base_url = getResources().getString(R.string.base_url);
							// The avatar path is appended straight to the base URL, without the
							// coupons folder.
							String wrimage_url = base_url + CrImageUrl;
							Creatorimageurl = new URL(wrimage_url);
						} catch (Exception ex) {
							// Do nothing if the Creator image is not given.
						}
						String creatorImage = Creatorimageurl.toString();
						System.out.println(creatorImage);
						SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
						// The parsed date is not kept; a publish_end that is not in yyyy-MM-dd
						// form throws ParseException and drops the whole result into the catch.
						Date endpublish = df.parse(publish_end);

						// The map keeps the JSON key names, except that img and avatar now hold
						// full URLs instead of the server's relative values.
						HashMap<String, String> resultsMap = new HashMap<String, String>();
						resultsMap.put("name", name);
						resultsMap.put(TAG_PUBLISH, publish_end);
						resultsMap.put("img", dealImage);
						resultsMap.put("descr", dealsdesrbtion);
						resultsMap.put("dealscreatedby", CreatedBy);
						resultsMap.put("avatar", creatorImage);
						resultsMap.put("valid_city", validcity);
						resultsMap.put("price", pricevalue);
						resultsMap.put("discount", discountvalue);
						resultsMap.put("payid", payid);
						resultsMap.put("store_name", storename);
						resultsMap.put("store_address", store_adds);
						resultsMap.put("store_zip", zip);
						resultsMap.put("store_city", city);
						resultsMap.put("store_state", state);
						resultsMap.put("store_country", country);
						System.out.println(resultsMap);

						dealsResult.add(resultsMap);
					}
					 // Starts out as a full copy so that the list shows every deal until the user
					 // types a filter.
					 dealssearchListResult = new ArrayList<HashMap<String, String>>(dealsResult);
					// Locate the listview
					cl_listview = (ListView) findViewById(R.id.list);
					// Pass the results into ListViewLocalDeals
					adapter = new ListViewLocalDeals(LocalDealsSingle.this, dealssearchListResult);
					// Binds the Adapter to the ListView
					cl_listview.setAdapter(adapter);
					cl_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,View view, int position, long id) {
							// The position refers to the filtered list, so the row that was tapped
							// is the one opened even while a filter is active.
							HashMap<String, String> ldsigleresult = dealssearchListResult.get(position);
							Intent in = new Intent(LocalDealsSingle.this,DealFinalActivity.class);
							in.putExtra("name", ldsigleresult.get(TAG_CATEGORIES));
							in.putExtra("dealscreatedby",ldsigleresult.get(TAG_CREATORNAME));
							in.putExtra("avatar", ldsigleresult.get(TAG_CRIMAGE));
							in.putExtra("descr", ldsigleresult.get(TAG_DESCRIBTION));
							in.putExtra("img", ldsigleresult.get(TAG_DIMAGE));
							in.putExtra("publish_end", ldsigleresult.get(TAG_PUBLISH));
							in.putExtra("valid_city", ldsigleresult.get(TAG_VALID));
							in.putExtra("price", ldsigleresult.get(TAG_PRICE));
							in.putExtra("payid", ldsigleresult.get(TAG_PAYID));
							in.putExtra("discount", ldsigleresult.get(TAG_DISCOUNT));
							in.putExtra("store_zip", ldsigleresult.get(TAG_ZIP));
							in.putExtra("store_name",ldsigleresult.get(TAG_STORENAME));
							in.putExtra("store_city", ldsigleresult.get(TAG_CITY));
							in.putExtra("store_state", ldsigleresult.get(TAG_STATE));
							in.putExtra("store_country",ldsigleresult.get(TAG_COUNTRY));
							// This screen is finished before the detail screen starts, so back
							// from the detail screen does not return here.
							finish();
							startActivity(in);
						}
					});
				}
				catch (Exception e) {
					e.printStackTrace();
					// The raw server text is shown as the error message.
					Toast.makeText(getApplicationContext(), result, Toast.LENGTH_LONG).show();
				}
			}
			else 
			{
				AlertDialog.Builder dialog = new AlertDialog.Builder(LocalDealsSingle.this);
				dialog.setMessage("There are currently no Local Deals.  Please check again soon.");
				dialog.setPositiveButton("OK",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						// User clicked OK button
						dialog.dismiss();
					}
				});
				dialog.create().show();
			}
			mProgressDialog.dismiss();
		}
	}
	@Override
	public void onBackPressed()
	{
		finish();
		// The activity is finished and then the default back handling runs.
		super.onBackPressed();
	}
}
