/*
 * Shows a community's activity feed, loaded twenty rows at a time from a web service, along with a
 * rotating banner, badge counts and a sliding side menu. onCreate reads the login preferences,
 * wires the navigation buttons and the menu, and starts DownloadHomeJSON. That task's background
 * step first fetches a banner through advertisment and then posts the feed request; its UI-thread
 * step parses the rows into homeList, rebuilds the ListViewHome adapter and refreshes the badges
 * through notification. The footer button raises page and loads again, appending to homeList. Like
 * and flag presses in each row post to their own endpoints, and a flag press that brings the count
 * to 2 clears homeList and reloads from the first page.
 */
package com.ixnolia.myHOApro;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnolia.library.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class FuncActivityold extends Activity {

	// JSON Node names
	public static final String TAG_ID = "id";
	/**
	 * These names key both the JSON entries and the row maps built in DownloadHomeJSON and read in
	 * ListViewHome. TAG_POSTDATE and TAG_UIMAGE are used only as map keys: the JSON values stored
	 * under them come from created_date and thumb.
	 */
	public static final String TAG_FLAG_CNT="flag_count";
	public static final String TAG_FLAG_USER="flaged_user";
	public static final String TAG_CMID="comment_id";
	public static final String TAG_TITLE = "title";
	public static final String TAG_APP = "app";
	public static final String TAG_LOCATION = "location";
	public static final String TAG_CONTENT = "content";
	public static final String TAG_POSTDATE = "created";
	/**
	 * Map key for the post's attached image URL. It holds the text "null" when the entry has none,
	 * and getView hides the image view in that case.
	 */
	public static final String TAG_UNAME = "image";
	public static final String TAG_UIMAGE = "thumbnail";
	public static final String TAG_NAME = "name";
	public static final String TAG_LIKEMEM = "likedmembers";
	private static final String TAG_USERHOME = "UserActivities";
	ImageView homeimg;
	FrameLayout.LayoutParams slidingPanelParameters;
	FrameLayout.LayoutParams menuPanelParameters;
	LinearLayout.LayoutParams headerPanelParameters;
	LinearLayout.LayoutParams listViewParameters;
	private RelativeLayout headerPanel;
	private RelativeLayout menuPanel;
	/**
	 * The expand and collapse animations in the menu button's listener move this panel, and
	 * menuPanel is made visible while isExpanded is true.
	 */
	private LinearLayout slidingPanel;
	private ListView listView;
	private ImageView menuViewButton;
	private Button menuButton1;
	private Button menuButton2;
	private Button menuButton3;
	private Button menuButton4;
	private Button menuButton5;
	private Button menuButton6;
	private Button menuButton7;
	private Button menuButton8;
	private Button menuButton9;
	private Button menuButton10;
	private Button menuButton11;
	private Button menuButton;
	private Button test;
	public static final String MyPREFERENCES1 = "Login";
	/**
	 * Handle to the "Login" preferences file, which supplies the user, community and stored banner
	 * index. editor1 writes the next banner index back to it from the background thread.
	 */
	SharedPreferences sharedpreference;
	SharedPreferences.Editor editor1;
	private DisplayMetrics metrics;
	/**
	 * Width of the side menu in pixels, set in onCreate to 75% of the screen width.
	 */
	private int panelWidth;
	/**
	 * Tells the menu button which way the next press goes: false means expand, true means
	 * collapse.
	 */
	private boolean isExpanded;

	// Message List
	ListView home_listview;
	View itemView;
	ImageView img_doc;
	LayoutInflater inflater;
	ListViewHome adapter;
	/**
	 * Both are read from the Login preferences in onCreate. communityid is sent with every feed
	 * request, and both are passed to the badge counts. Because they are static, every instance of
	 * the activity shares them.
	 */
	static String userid;static String communityid;
	/**
	 * Banners from the last advertisment call; each map holds "Image URL" and "Target_URL". It is
	 * replaced by a new empty list just before each banner request is sent.
	 */
	ArrayList<HashMap<String, String>> bannerListResult;
	ArrayList<HashMap<String, String>> homeListResult;
	/**
	 * Body of the latest feed response, read by onPostExecute. UpdateFlag also writes its own
	 * response into this field.
	 */
	String result;
	JSONArray userHome = null;
	/**
	 * Rows shown by the list, gathered across pages. Each load appends to it, and the adapter is
	 * rebuilt over this same list.
	 */
	ArrayList<HashMap<String, String>> homeList;
	boolean jsonexe;
	boolean protocolexe;
	boolean unknownhost;
/**
 * Set when any exception stops the feed request in doInBackground. It is reset at the start of
 * each load and checked first in onPostExecute.
 */
boolean paramexe;
	// Connection detector
	ConnectionDetector cd;
	static Boolean isInternetPresent = false;
	ProgressDialog mProgressDialog;
	Handler handler = new Handler();
	Runnable refresh;
FrameLayout mylayout;
	
	ImageView img_ad;
 
	Button btn_more;String communityname;
	View footerView;
	/**
	 * page counts feed batches from 0, and each request asks for 20 rows starting at page * 20.
	 * adIndex is the banner to show on the next load and is kept in the Login preferences between
	 * runs. adShown is the banner now on screen, which img_ad's click opens.
	 */
	int page,adIndex,adShown;Boolean freshLoad = true;String image_url;static TextView txt_titlecount,txt_communitname;
	public static final String MyPREFERENCES = "MyPrefs";
	String lastlogin,event;
	SharedPreferences sharedpreferences;int notification,events,inv_count;
	 private ImageView addimage,directorys,eventss,contacts,classifiedss;static TextView txt_messages,txt_replymsg,txt_notificcount,txt_eventnotification,txt_invoicenotif;
	 Button btn_like;
	 /**
	  * flagg_cnt holds the flag count displayed after the latest flag press. UpdateFlag's
	  * onPostExecute reloads the feed when it reads "2".
	  */
	 String uid,likeid,flagg_cnt;

	@SuppressLint("InflateParams")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		page = 0;
		// The title feature has to be requested before setContentView; requesting it afterwards
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_message2);

		LayoutInflater mInflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent because the list view attaches the footer itself when
		// addFooterView is called.
		footerView = mInflater.inflate(R.layout.footer, null, false);
		btn_more = (Button) footerView.findViewById(R.id.btn_more);

		sharedpreference = getSharedPreferences(MyPREFERENCES1, Context.MODE_PRIVATE);
		editor1 = sharedpreference.edit();
		userid = sharedpreference.getString("UserID", null);
lastlogin=sharedpreference.getString("NOTIF", null);
event = sharedpreference.getString("EVENT", null);

		//// Calling JSON
		home_listview = (ListView) findViewById(R.id.list_messagee);
		homeList = new ArrayList<HashMap<String, String>>();
		// Defaults to 0, so the first run starts at the first banner.
		adIndex = sharedpreference.getInt("AdvertisementID", 0);
		
			communityid = sharedpreference.getString("CommunityID", null);
			System.out.println("Community ID\t"+ communityid);
		
		communityname=sharedpreference.getString("CommunityName", null);
		cd = new ConnectionDetector(getApplicationContext());
		isInternetPresent = cd.isConnectingToInternet();

		// The load starts here, before the views below are looked up. This works because
		// onPreExecute only builds the dialog, and the task's later UI work is queued on the main
		// thread. That thread is busy in onCreate until it returns. When offline, no load starts,
		// so the list stays empty and bannerListResult stays null.
		if (isInternetPresent) {
			new DownloadHomeJSON().execute();
		} else {
			Toast.makeText(getApplicationContext(),
					"Please Check the Internet Connection", Toast.LENGTH_LONG)
					.show();
		}
		addimage = (ImageView) findViewById(R.id.img_add);
		directorys = (ImageView) findViewById(R.id.image_directory);
		eventss = (ImageView) findViewById(R.id.image_events);
		contacts=(ImageView)findViewById(R.id.image_contact);
		classifiedss = (ImageView) findViewById(R.id.image_classi);

		txt_notificcount = (TextView) findViewById(R.id.txt_notif);
		txt_titlecount = (TextView) findViewById(R.id.title_count_);
		txt_communitname = (TextView) findViewById(R.id.txt_title1);
		txt_invoicenotif = (TextView) findViewById(R.id.txt_invoicenotif);
		txt_messages = (TextView) findViewById(R.id.txt_message);
		txt_replymsg=(TextView)findViewById(R.id.txt_contactnotif);

		txt_communitname.setText(communityname);
		
img_ad=(ImageView)findViewById(R.id.img_ad);

		// The footer is added here, before any adapter is set in onPostExecute. Older platform
		// versions only accept footers added before setAdapter.
		home_listview.addFooterView(footerView);

		img_doc = (ImageView) findViewById(R.id.img_comdoc);

		
		img_doc.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(FuncActivityold.this,
						CommunityDocucments.class);
				startActivity(i);
			}
		});

		// Each press loads the next batch, which onPostExecute appends to homeList. btn_more is
		// hidden once a batch comes back with fewer than 20 entries, so presses stop at the last
		// page.
		btn_more.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (v == btn_more) {
					freshLoad = false;
					page++;
					new DownloadHomeJSON().execute();
				}
			}
		});
		
img_ad.setOnClickListener(new OnClickListener() {
	
	@Override
	public void onClick(View v) {
		// Nothing to open while no banner has loaded (offline, or before the first load).
		if (bannerListResult == null || adShown >= bannerListResult.size()) {
			return;
		}
		HashMap<String, String> resultp = new HashMap<String, String>();
		// Uses adShown, the banner actually displayed, rather than adIndex, which advertisment has
		// already advanced to the next banner.
		resultp = bannerListResult.get(adShown);
		String targeturl=resultp.get("Target_URL");
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(targeturl));
		startActivity(browserIntent);
	}
});
		
addimage.setOnClickListener(new OnClickListener() {
	
	@Override
	public void onClick(View v) {
		Intent intent=new Intent(FuncActivityold.this.getApplicationContext(),AddPostActivity.class);
		startActivity(intent);		
	}
});

		
		
directorys.setOnClickListener(new OnClickListener() {
	
	@Override
	public void onClick(View v) {
// Each of the four section buttons tints its own cell, then closes this activity and opens the
// section. finish only marks the activity to end, so the startActivity call after it still runs.
RelativeLayout dir_lay=(RelativeLayout)findViewById(R.id.directory_lay);
dir_lay.setBackgroundColor(Color.parseColor("#DDDDDD"));
Intent in=new Intent(FuncActivityold.this.getApplicationContext(),DirectoryActivity.class);
finish();
startActivity(in);
	}
});

eventss.setOnClickListener(new OnClickListener() {
	
	@Override
	public void onClick(View v) {
RelativeLayout eve_lay=(RelativeLayout)findViewById(R.id.events_lay);
eve_lay.setBackgroundColor(Color.parseColor("#DAD8D8"));
Intent in=new Intent(FuncActivityold.this.getApplicationContext(),EventsActivity.class);
finish();
startActivity(in);
	}
});

contacts.setOnClickListener(new OnClickListener() {
	
	@Override
	public void onClick(View v) {
RelativeLayout contact_lay=(RelativeLayout)findViewById(R.id.contact_lay);
contact_lay.setBackgroundColor(Color.parseColor("#DAD8D8"));
Intent in=new Intent(FuncActivityold.this.getApplicationContext(),ContactActivity.class);
finish();
startActivity(in);
	}
});


classifiedss.setOnClickListener(new OnClickListener() {
	
	@Override
	public void onClick(View v) {
RelativeLayout cla_lay=(RelativeLayout)findViewById(R.id.classi_lay);
cla_lay.setBackgroundColor(Color.parseColor("#DAD8D8"));
Intent i=new Intent(FuncActivityold.this.getApplicationContext(),ClassifiedActivity.class);
finish();
startActivity(i);
		
	}
});



		// initialize the width size of sliding panel
		metrics = new DisplayMetrics();// get screen size
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// The cast truncates. For a 1080-pixel-wide screen panelWidth is 810, and for 1079 pixels
		// it is 809.
		panelWidth = (int) ((metrics.widthPixels*0.75));

		// Initialize view

		// Header Panel
		headerPanel = (RelativeLayout) findViewById(R.id.header);

		// set width of header panel
		headerPanelParameters = (LinearLayout.LayoutParams) headerPanel
				.getLayoutParams();
		// The header, sliding panel and list are set to the full screen width in pixels. Each cast
		// must match the view's parent type in the layout, or it throws ClassCastException.
		headerPanelParameters.width = metrics.widthPixels;
		headerPanel.setLayoutParams(headerPanelParameters);

		menuPanel = (RelativeLayout) findViewById(R.id.menuPanel);
		menuPanelParameters = (FrameLayout.LayoutParams) menuPanel
				.getLayoutParams();
		menuPanelParameters.width = panelWidth;
		menuPanel.setLayoutParams(menuPanelParameters);

		// Sliding Panel
		slidingPanel = (LinearLayout) findViewById(R.id.slidingPanel);

		// set width of sliding panel
		slidingPanelParameters = (FrameLayout.LayoutParams) slidingPanel
				.getLayoutParams();
		slidingPanelParameters.width = metrics.widthPixels;
		slidingPanel.setLayoutParams(slidingPanelParameters);

		// ListView
		listView = (ListView) findViewById(R.id.list);

		// set width of listView
		listViewParameters = (LinearLayout.LayoutParams) listView
				.getLayoutParams();
		listViewParameters.width = metrics.widthPixels;
		listView.setLayoutParams(listViewParameters);

		new MenuPanel(this);


		// Set menu button in header panel
		menuViewButton = (ImageView) findViewById ( R.id.menuViewButton );
		menuViewButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Expanding hides the title badge. Collapsing shows it again unless its
						// text is "0", which is what notification writes when every count is zero.
						// The animation arguments give an x range from 0 to 0.75 relative to the
						// panel itself, the same factor used for panelWidth, and collapse passes
						// that range reversed.
						if (!isExpanded) {
							isExpanded = true;
							menuPanel.setVisibility ( View.VISIBLE );

							txt_titlecount.setVisibility(View.GONE);

							// Expand
							new ExpandAnimation(slidingPanel, panelWidth,
									Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
									0.75f, Animation.ABSOLUTE, 0f,
									Animation.ABSOLUTE, 0f);

						} else {
							isExpanded = false;
							 menuPanel.setVisibility ( View.INVISIBLE );
							 if(txt_titlecount.getText().toString().equals("0" )){
					                txt_titlecount.setVisibility ( View.GONE );
					                } else {
					                	txt_titlecount.setVisibility ( View.VISIBLE );
					                }
							// Collapse
							new CollapseAnimation(slidingPanel, panelWidth,
									Animation.RELATIVE_TO_SELF, 0.75f,
									Animation.RELATIVE_TO_SELF, 0f, Animation.ABSOLUTE, 0f,
									Animation.ABSOLUTE, 0f);
						}
					}
				});

		
	}

	
	
	/**
	 * Loads one batch of the feed. doInBackground fetches the banner and the feed body into
	 * result, and onPostExecute turns that body into rows, rebuilds the adapter, updates the
	 * badges and sets the scroll position.
	 */
	private class DownloadHomeJSON extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Create a progressdialog
			mProgressDialog = new ProgressDialog(FuncActivityold.this);
			// Set progressdialog message
			mProgressDialog.setMessage("Loading......");

			mProgressDialog.setIndeterminate(false);
			// Show progressdialog
			mProgressDialog.show();
		}

		@Override
		protected Void doInBackground(Void... unused) {
			// The flags are cleared first so that a failure from an earlier load does not carry
			// over to this one.
			protocolexe = false;
			unknownhost = false;
			paramexe = false;
			jsonexe = false;
			// The banner is fetched synchronously on this background thread before the feed
			// request, so the feed waits for it. advertisment catches exceptions from its own
			// request and parsing, so a banner failure does not stop the feed.
			advertisment();

			HttpClient httpclient = new DefaultHttpClient();
			// Making HTTP request
			// Post url
			HttpPost httppost = new HttpPost(
					getResources()
							.getString(R.string.base_url)+ "webservice/registration/communityactivities.php");

			// pageno is computed before the local variable named page is declared below, so it
			// reads the activity's page field. For example, page 2 sends start "40".
			String pageno=String.valueOf(page*20);
			
			// Add your data
			BasicNameValuePair communityId = new BasicNameValuePair(
					"communityid", communityid);
			BasicNameValuePair page = new BasicNameValuePair(
					"start", pageno);
			// 20 is the batch size. onPostExecute's last-page test and the scroll offset both
			// assume this value.
			BasicNameValuePair end = new BasicNameValuePair(
					"end", "20");
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(communityId);
			nameValuePairs.add(page);
			nameValuePairs.add(end);
			try {
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

				// This is a blocking network call, so it must stay off the main thread.
				HttpResponse response = httpclient.execute(httppost);

				int statusCode = response.getStatusLine().getStatusCode();
				String status = response.getStatusLine().getReasonPhrase();
				if (statusCode != HttpStatus.SC_OK) {
					Toast.makeText(getApplicationContext(), status,
							Toast.LENGTH_LONG).show();

				}
				InputStream in = response.getEntity().getContent();
				InputStreamReader inReader = new InputStreamReader(in);
				BufferedReader bufReader = new BufferedReader(inReader);
				StringBuilder response1 = new StringBuilder();
				String line1 = null;

				// Lines are joined without their line breaks. The JSON parser does not need them.
				while ((line1 = bufReader.readLine()) != null) {
					response1.append(line1);
				}

				result = response1.toString();
System.out.println(result);
			} catch (final Exception e) {
				System.out
						.println("An Exception given because of UrlEncodedFormEntity argument :"
								+ e);
				// Any failure, from encoding the form to reading the body, ends up here. paramexe
				// makes onPostExecute show a connection failure instead of parsing an older body.
				paramexe = true;
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void unused) {
			// result is an activity field, so it stays null only until some load has read a body;
			// after that, paramexe marks a load that failed and left the earlier body in result.
			if (result == null || paramexe) {
				mProgressDialog.dismiss();
				Toast.makeText(getApplicationContext(),
						"Internet connection failure", Toast.LENGTH_LONG).show();
			}

			else if (result.contains("Community Id Wrong")) {

				// The server's wrong-community reply hides the footer, so no further pages are
				// requested.
				mProgressDialog.dismiss();

				btn_more.setVisibility(btn_more.GONE);
			}

			else {
				// A body that has neither this key nor the error text leaves the list as it is,
				// and the dialog is still closed below.
				if (result.contains("CommunityActivitiesList")) {
					try {
						JSONObject json = new JSONObject(result);
						JSONArray userHome = json.getJSONArray("CommunityActivitiesList");
						// Fewer than 20 entries marks the last batch. The count covers every entry
						// in the response, before the filtering below, so a full batch can still
						// add fewer than 20 rows.
						if (userHome.length() <20) {
							btn_more.setVisibility(btn_more.GONE);
						}
Log.v("Length", String.valueOf(userHome.length()));
						// looping through all activities
						for (int i = 0; i < userHome.length(); i++) {
							HashMap<String, String> map = new HashMap<String, String>();

							// getString throws JSONException when a key is missing, which jumps to
							// the catch below. An entry without a field therefore ends the parse:
							// earlier entries of this batch stay in homeList, but the adapter is
							// not rebuilt and notification is not called for this load.
							JSONObject userinfo = userHome.getJSONObject(i);
							String title = userinfo.getString(TAG_TITLE);
							String id = userinfo.getString(TAG_ID);
							String cmid=userinfo.getString(TAG_CMID);
							String location = userinfo.getString(TAG_LOCATION);
							String content = userinfo.getString(TAG_CONTENT);
							String postdate = userinfo
									.getString("created_date");
							String user_image = userinfo.getString("thumb");
							String img = userinfo.getString(TAG_UNAME);
							String app = userinfo.getString(TAG_APP);
							String likedmem=userinfo.getString(TAG_LIKEMEM);
							String flag_cnt=userinfo.getString(TAG_FLAG_CNT);
							String flag_user=userinfo.getString(TAG_FLAG_USER);

							// The thumbnail path is relative, so the base URL from resources is
							// put in front of it.
							String user_images = getResources().getString(
									R.string.base_url)
									+ user_image;
							
							// The server sends the text "null" when a post has no image. The same
							// text is kept so that getView can test for it.
							if(img.equals("null")){
								image_url="null";
							}
							else{
								image_url = getResources().getString(
										R.string.base_url)
										+ img;}

							String name = userinfo.getString(TAG_NAME);
							// groups.like entries are dropped outright. Entries of the eight app
							// types listed below are parsed into a map but only logged, so only
							// the remaining types reach homeList.
							if (!app.equals("groups.like")){
							map.put("id", id);
							map.put("comment_id", cmid);
							map.put("title", title);
							map.put("content", content);
							map.put("location", location);
							map.put("created", postdate);
							map.put("thumbnail", user_images);
							map.put("image", image_url);
							map.put("name", name);
							map.put("app", app);
							map.put("likedmembers", likedmem);
							map.put("flag_count", flag_cnt);
							map.put("flaged_user", flag_user);
							
							if(app.equals("events") || app.equals("cover.upload") || app.equals("profile.avatar.upload") || app.equals("groups.update") || app.equals("groups") || app.equals("events.featured") || app.equals("events.wall") || app.equals("events.attend")){
								Log.v("App", app);
								
							}else{
							homeList.add(map);
							Log.v("App added",app);
							Log.v("Content", content);}
							}
						}
						 
						// A new adapter over the whole homeList is set after each load, and
						// setAdapter puts the list back at its first row. The block after the
						// branches then moves it when needed.
						adapter = new ListViewHome(FuncActivityold.this,
						homeList);
						home_listview.setAdapter(adapter);
						notification();
					} catch (Exception e1) {
						System.out.println(e1);

					}
				}
				// Each of the three branches closes the progress dialog.
				mProgressDialog.dismiss();
			}
			// freshLoad is false only after the footer button asked for another page. In that case the
			// list jumps to row (page - 1) * 20, counted in server rows. For example, after the
			// third batch (page 2) it jumps to row 20, the start of the batch before it. freshLoad is
			// then reset so that other reloads keep the list at the top.
			if (!freshLoad) {
				home_listview.setSelectionFromTop((page - 1) * 20, 0);
				Log.v("Page", String.valueOf(page));
			}
			freshLoad = true;
		}
	}

	/**
	 * Binds each homeList map to a row of activity_message_list and sends like and flag presses
	 * through its two tasks. Press handlers copy the row's values into the adapter fields uid,
	 * likdis, fid and flagcnt just before starting a task, and the task reads those fields in
	 * doInBackground. The fields must therefore be set before execute is called.
	 */
	public class ListViewHome extends BaseAdapter {

		Context context;
		HashMap<String, String> resultp = new HashMap<String, String>();
		ArrayList<HashMap<String, String>> data;
		ImageLoader imageLoader;
		HomeActivityTime time;
		LayoutInflater inflater;
		public static final String MyPREFERENCES = "MyPrefs";
		public static final String MyPREFERENCES1 = "Login";
		public static final String MyPREFERENCES2 = "UID";
		SharedPreferences sharedpreferences,sharedpreference,sharedpreferences2;
		int textSize;
		String userid;
		InputStream is;

		
		

		public ListViewHome(Context context,
				ArrayList<HashMap<String, String>> friendlist) {
			sharedpreferences = context.getSharedPreferences(MyPREFERENCES,
					Context.MODE_PRIVATE);
			// Row text size comes from the MyPrefs file and defaults to 14.
			textSize = sharedpreferences.getInt("TextSize", 14);

			sharedpreference = context.getSharedPreferences(MyPREFERENCES1,
					Context.MODE_PRIVATE);
			// The logged-in user's id. Like and flag lists are compared against it to choose the
			// button labels.
			userid = sharedpreference.getString("UserID", null);

			this.context = context;
			// data refers to the list passed in, not a copy.
			data = friendlist;
			imageLoader = new ImageLoader(context);
			time = new HomeActivityTime();

		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the row's map.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Shared by every row and by the two tasks. The press handlers overwrite them before each
		 * request.
		 */
		String uid,fid,likdis,likeordislike,flagcnt;
		@SuppressLint({ "DefaultLocale", "SimpleDateFormat" })
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final ViewHolder viewholder;
			// Rows are recycled: a new row is inflated and its views are looked up only when there
			// is no old row to reuse. Otherwise the holder saved in the tag is used again.
			if (convertView == null) {
				inflater = (LayoutInflater) context
						.getSystemService(context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.activity_message_list,
						parent, false);
				viewholder = new ViewHolder();

				viewholder.cla_title = (TextView) convertView
						.findViewById(R.id.txt_title1);

				viewholder.user_name = (TextView) convertView
						.findViewById(R.id.txt_name1);

				viewholder.post_date = (TextView) convertView
						.findViewById(R.id.txt_time1);
				viewholder.txt_message = (TextView) convertView
						.findViewById(R.id.txt_message1);
				viewholder.user_images = (ImageView) convertView
						.findViewById(R.id.profile_img1);
				viewholder.img_view = (ImageView) convertView
						.findViewById(R.id.img_message);
				viewholder.btn_like=(TextView)convertView.findViewById(R.id.btn_like1);
				viewholder.btn_flag=(TextView)convertView.findViewById(R.id.btn_flag1);
				viewholder.txt_likes=(TextView)convertView.findViewById(R.id.txt_likes1);
				viewholder.txt_flag_cnt=(TextView)convertView.findViewById(R.id.txt_flag_cnt1);
				viewholder.txt_flaged_user=(TextView)convertView.findViewById(R.id.txt_flaged_user1);
				
				convertView.setTag(viewholder);
			} else {
				viewholder = (ViewHolder) convertView.getTag();

			}

			// resultp is an adapter field, so each bind and each press overwrites it.
			resultp = data.get(position);
			Log.v("Position", String.valueOf(position));

			viewholder.cla_title.setTextSize(textSize);
			viewholder.user_name.setTextSize(textSize);
			viewholder.txt_message.setTextSize(textSize);

			// Every view carries its row position in its tag. The press handlers below read the
			// row from the clicked view rather than from resultp, which later binds overwrite.
			viewholder.user_name.setTag(position);
			viewholder.cla_title.setTag(position);
			viewholder.btn_flag.setTag(position);
			viewholder.btn_like.setTag(position);
			viewholder.btn_flag.setTag(position);
			viewholder.btn_like.setTag(position);
			viewholder.txt_message.setTag(position);
			viewholder.post_date.setTag(position);
			viewholder.txt_likes.setTag(position);
			viewholder.user_images.setTag(position);
			viewholder.img_view.setTag(position);
			viewholder.txt_flag_cnt.setTag(position);
			viewholder.txt_flaged_user.setTag(position);

			viewholder.txt_message.setText(resultp.get(FuncActivityold.TAG_CONTENT));
			// cla_title shows the entry's name value, and user_name below shows its title value.
			viewholder.cla_title.setText(resultp.get(FuncActivityold.TAG_NAME.trim()));
			viewholder.txt_flag_cnt.setText(resultp.get(FuncActivityold.TAG_FLAG_CNT));
			viewholder.txt_flaged_user.setText(resultp.get(FuncActivityold.TAG_FLAG_USER));

			String.format("%.0f", 12345.45445);
			String postdate = resultp.get(FuncActivityold.TAG_POSTDATE);

			String st = time.GetTime(postdate);

			viewholder.post_date.setText(st);

			// groups.discussion entries get a leading phrase before their title.
			if(resultp.get(FuncActivityold.TAG_APP).equals("groups.discussion")){
				viewholder.user_name.setText("has just started a discussion  "+resultp.get( FuncActivityold.TAG_TITLE ));
			}
			else{
			viewholder.user_name.setText(resultp.get( FuncActivityold.TAG_TITLE ));
			}
			String likedmem=resultp.get("likedmembers");
			// likedmembers is a comma-separated list of user ids, and an empty string means nobody
			// has liked the entry. For example, "3,7,12" with userid "7" counts 3 likes and labels
			// the button "Unlike". StringTokenizer skips empty pieces, so "3,,7" counts 2.
			if(likedmem.equals("")){
				viewholder.txt_likes.setText(String.valueOf(0));
				viewholder.btn_like.setText("Like");
			}
			else{
			StringTokenizer members = new StringTokenizer(likedmem, ",");
			viewholder.btn_like.setText("Like");
			
			int c=0;
			while (members.hasMoreTokens()) 
			  {
				String member=members.nextToken();
				
				c++;
				if(member.equals(userid)){
					viewholder.btn_like.setText("Unlike");
				}}
			String tocnt=String.valueOf(c);
			viewholder.txt_likes.setText(tocnt);
			}
			
			imageLoader.DisplayImage(resultp.get(FuncActivityold.TAG_UIMAGE),
					viewholder.user_images);

			String image = resultp.get(FuncActivityold.TAG_UNAME);
			// The text "null" set during parsing hides the attached image. Any other value is
			// loaded as a URL.
			if (image.equals("null")) {
				viewholder.img_view.setVisibility(View.GONE);
			} else {
				viewholder.img_view.setVisibility(View.VISIBLE);
				imageLoader.DisplayImage(resultp.get(FuncActivityold.TAG_UNAME),viewholder.img_view);
			}
			
			// Reads back the flagged user just written to the view. The button says "Flagged" only
			// when that user is the logged-in one.
			String flag_user=viewholder.txt_flaged_user.getText().toString();
			uid=resultp.get(FuncActivityold.TAG_CMID);
			fid=resultp.get(FuncActivityold.TAG_ID);
			if(flag_user.equals(userid)){
				viewholder.btn_flag.setText("Flagged");
			}
			else{
				viewholder.btn_flag.setText("Flag");
			}
		viewholder.btn_like.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only the row's views change in this handler. The row's map keeps its
				// likedmembers string, and getView reads that string when it binds the row again.
				int pos=(Integer)v.getTag();
				resultp = data.get(pos);
				uid=resultp.get(FuncActivityold.TAG_CMID);
				System.out.println("User"+userid+"Likes"+uid);
				// The button text decides whether this press likes or unlikes. For example, with
				// "Like" showing and a count of "3", the row shows 4 and "Unlike" and sends
				// "like". With "Unlike" showing, the count drops by one and "dislike" is sent.
				likeordislike=viewholder.btn_like.getText().toString();
				int count=Integer.parseInt(viewholder.txt_likes.getText().toString());
				if(likeordislike.equals("Like")){
					 likdis="like";
					 count=count+1;
					String likecount=String.valueOf(count);
					viewholder.txt_likes.setText(likecount);
					viewholder.btn_like.setText("Unlike");
					new UpdateStatus().execute();
				}
				else if(likeordislike.equals("Unlike")){
					count=count-1;
					likdis="dislike";
					String likecount=String.valueOf(count);
					viewholder.txt_likes.setText(likecount);
					viewholder.btn_like.setText("Like");
					new UpdateStatus().execute();
				}
			}
		});
		
// flagcnt keeps the count before the press, which is what the server receives, while flagg_cnt
// takes the raised count. For example, a row showing "1" sends flagcount "1", shows "2", and the
// reload follows once the response arrives.
viewholder.btn_flag.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int pos=(Integer)v.getTag();
				resultp = data.get(pos);
				fid=resultp.get(FuncActivityold.TAG_ID);
				flagcnt=viewholder.txt_flag_cnt.getText().toString();
				int cnt=Integer.parseInt(flagcnt);
				cnt=cnt+1;
				String cnt_flag=String.valueOf(cnt);
				viewholder.txt_flag_cnt.setText(cnt_flag);
				flagg_cnt=viewholder.txt_flag_cnt.getText().toString();
				
				// A request is sent only when nobody has flagged the entry yet, or when the
				// recorded flagger is someone other than the logged-in user.
				if(flagcnt.equals("0")){
					viewholder.txt_flaged_user.setText(userid);
					viewholder.btn_flag.setText("Flagged");
					new UpdateFlag().execute();
				}
				else if(!viewholder.txt_flaged_user.getText().toString().equals(userid)){
					viewholder.btn_flag.setText("Flagged");
					new UpdateFlag().execute();
				}
			}
		});

			viewholder.img_view.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
				}
			});

			viewholder.post_date.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
				}
			});

			viewholder.user_name.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
				}
			});

			viewholder.cla_title.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
				}
			});

			viewholder.user_images
					.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
						}
					});
		

			return convertView;
		}

		/**
		 * Holds a row's views, looked up once when the row is inflated and reached again through
		 * the row's tag.
		 */
		final class ViewHolder {
			TextView txt_name;
			TextView cla_title;
			TextView user_name,btn_flag;
			TextView post_date,btn_like;
			TextView txt_message;TextView txt_likes,txt_flag_cnt, txt_flaged_user;
			ImageView user_images, img_view;
		}
		// Userliking..
		private class UpdateStatus extends AsyncTask<String, Void, String>{
			String result;
			private ProgressDialog dialog;
			@Override
			protected void onPreExecute() {

			}

			@Override
			protected String doInBackground(String... params) {
				// uid here is the row's comment_id, and likdis is "like" or "dislike". The like
				// press sets both just before execute.
				ArrayList<NameValuePair> postParameters =
						new ArrayList<NameValuePair>();
				postParameters.add(new BasicNameValuePair("uid",uid));
				postParameters.add(new BasicNameValuePair("userid",userid));
				postParameters.add(new BasicNameValuePair("action",likdis));
				
				
				try{
			       
			           HttpClient httpclient1 = new DefaultHttpClient();
			           HttpPost httppost1 = new HttpPost(getResources()
								.getString(R.string.base_url)+"webservice/registration/communitylike.php");
			           httppost1.setEntity(new UrlEncodedFormEntity(postParameters));
			           HttpResponse response = httpclient1.execute(httppost1);
			           HttpEntity entity = response.getEntity();
			            // EntityUtils.toString reads the whole response body as text.
			            result= EntityUtils.toString(entity);
			             System.out.println("Response" +result);
			         

			}catch(Exception e){
		Log.e("log_tag", "Error in http connection "+e.toString());
			}
				// The response is only logged, because the row already shows the new state.
				return null;
				
			}

			@Override
			protected void onPostExecute(String unused) { 
				
			}

			@Override
			protected void onProgressUpdate(Void... unused) {

			}

		}
		//Updating FLAG
		private class UpdateFlag extends AsyncTask<String, Void, String> {
			private ProgressDialog dialog;

			@Override
			protected void onPreExecute() {

			}

			@SuppressLint("LongLogTag")
			@Override
			protected String doInBackground(String... params) {
				// actid is the row's activity id, and flagcount is the count as it was before this
				// press.
				ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
				postParameters.add(new BasicNameValuePair("actid",fid ));
				postParameters.add(new BasicNameValuePair("flageduser",userid));
				postParameters.add(new BasicNameValuePair("flagcount",flagcnt ));
				

				try {
					Log.v("ACTID", fid);
					Log.v("flageduser",userid);
					Log.v("flageduser",flagcnt);
					HttpClient httpclient1 = new DefaultHttpClient();
					HttpPost httppost1 = new HttpPost(getResources()
							.getString(R.string.base_url)+"webservice/registration/flagactions.php");
					httppost1.setEntity(new UrlEncodedFormEntity(postParameters));
					HttpResponse response = httpclient1.execute(httppost1);
					HttpEntity entity = response.getEntity();
					// This result is the activity's field, the same one DownloadHomeJSON fills and
					// reads. The next feed load overwrites it.
					result = EntityUtils.toString(entity);
					System.out.println("Response" + result);

				} catch (Exception e) {
					Log.e("log_tag", "Error in http connection " + e.toString());
				}
				return result;

			}

			@Override
			protected void onPostExecute(String result) {
				Log.v("FlagCount", result);
				// flagg_cnt is set by the press before execute. A row that showed "1" before the
				// press reads "2" here.
				if(flagg_cnt.equals("2")){
					// Once the count after this press reads 2, the list is reloaded. homeList is
					// replaced with an empty list first so the reload does not append to the old
					// rows, and page is reset so the reload starts again from the first page.
					homeList = new ArrayList<HashMap<String, String>>();
					page = 0;
					// The footer is shown again because the reload starts a fresh run of pages.
					btn_more.setVisibility(View.VISIBLE);
					new DownloadHomeJSON().execute();
				}
			}

			@Override
			protected void onProgressUpdate(Void... unused) {

			}

		}

	}
	
	/**
	 * Fetches the banner list, shows one banner and moves the stored rotation index on to the next
	 * banner. It makes blocking network calls and posts only the image update to the main thread,
	 * so it must be called from a background thread, as DownloadHomeJSON does.
	 */
	public void advertisment() {
		HttpClient httpclient = new DefaultHttpClient();
		// Making HTTP request
		// Post url
		HttpPost httppost = new HttpPost(getResources().getString(R.string.base_url)+ "webservice/registration/banners.php");

		/*
		 * Add your data
		 */
		 BasicNameValuePair name = new BasicNameValuePair ( "banner", "mobile" );

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(name);
		
		try {
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

			// The old list is dropped before the request goes out, so if the request fails, the
			// banner click finds an empty list and does nothing.
			bannerListResult = new ArrayList<HashMap<String, String>>();

			HttpResponse response = httpclient.execute(httppost);
			 InputStream in = response.getEntity().getContent();
			InputStreamReader inReader = new InputStreamReader(in);
			BufferedReader bufReader = new BufferedReader(inReader);
			StringBuilder response1 = new StringBuilder();
			String line1 = null;

			while ((line1 = bufReader.readLine()) != null) {
				response1.append(line1);
			}
			final String result = response1.toString();

			// An empty body leaves bannerListResult empty.
			if (result.equals("")) {
				Toast.makeText(getApplicationContext(), "Empty Result", Toast.LENGTH_SHORT).show();
			} else {
				if (result.contains("BannerList")) {
						try {
							JSONObject json = new JSONObject(result);
							JSONArray userHome = json.getJSONArray("BannerList");
		                    
							for (int i = 0; i < userHome.length(); i++) {
								HashMap<String, String> map = new HashMap<String, String>();
								JSONObject userinfo = userHome.getJSONObject(i);
			    
								String advertiser_image = userinfo.getString("image_url");
								String Advertiser_ID = userinfo.getString("advertiser_id");
								String Target_URL = userinfo.getString("target_url");
								// The image URL is built from the advertiser id and the file name.
								// For example, advertiser "5" with image "a.png" gives base_url +
								// "images/stories/ad_agency/5/a.png".
								String advertiser_images = getResources().getString(R.string.base_url) + "images/stories/ad_agency/"+ Advertiser_ID+"/"+advertiser_image;

								map.put("Image URL", advertiser_images);
								map.put("Target_URL", Target_URL);
								System.out.println("IMAGE URL"+ advertiser_images);
								bannerListResult.add(map);
			
							}
						    
							
							// advertisment runs on the task's background thread, so the image is fetched here
							// and only the banner view update is posted to the UI thread, the only thread
							// allowed to touch views. A stored index past the end of a shorter list starts the
							// rotation over.
							if (adIndex >= bannerListResult.size()) {
								adIndex = 0;
							}
							URL url = null;
							try {
								HashMap<String, String> resultp = new HashMap<String, String>();
								// With an empty BannerList, adIndex is reset to 0 and this get
								// throws. The outer catch below handles it, so no banner is shown
								// and the stored index stays as it was.
								resultp = bannerListResult.get(adIndex);
								adShown = adIndex;
								Log.v("Position",String.valueOf(adIndex));
								url = new URL(resultp.get("Image URL"));
							} catch (MalformedURLException e) {
								e.printStackTrace();
							}
							if(url!=null){
								try {
									// BitmapFactory returns null when the stream does not decode
									// as an image, which leaves the banner view empty.
									final Bitmap bmp = BitmapFactory
											.decodeStream(url.openConnection()
													.getInputStream());
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											img_ad.setImageBitmap(bmp);
										}
									});
								}
								catch (IOException e) {
									System.out.println(e.getMessage());
								}
							}
							
							

				         try{
				// The index wraps at the end of the list. With 3 banners, showing index 2 stores
				// 0, and showing index 0 stores 1, so the next load or launch shows the next
				// banner.
				if(adIndex==bannerListResult.size()-1){
							adIndex=0;
							editor1.putInt("AdvertisementID", adIndex);
						}
						else{
							adIndex = adIndex + 1;
							editor1.putInt("AdvertisementID", adIndex);
						}
				// commit writes synchronously, so the stored index is saved before this background
				// step returns.
				editor1.commit();
				         }
				         catch(Exception e){
				        	 System.out.println(e);
				         }
				       
		    			
							
						} catch (Exception e1) {
							System.out.println(e1);

						}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Updates the badges from three counts. The header badge shows their sum: for example, 2
	 * notifications, 1 invoice and 0 messages give "3". Each count's own badge is hidden when that
	 * count is zero. The menu toggle later reads the header badge's text.
	 */
	public void notification() {
		int noti = NotificationFunction.getNotifications(FuncActivityold.this,userid, communityid);
		int msg = NotificationFunction.getMessages(FuncActivityold.this,userid);
		
		if (msg == 0) {
			txt_messages.setVisibility(View.GONE);
		} else {
			// The message badge text is set only when it is shown, while the other badges always
			// get their text.
			txt_messages.setText(String.valueOf(msg));
			txt_messages.setVisibility(View.VISIBLE);
		}

		// invoice count
		int invcnt = NotificationFunction.invoicecount(FuncActivityold.this,userid);
		
		

		// titlecount
		int ctcount = noti+invcnt+msg;
		
		if (ctcount == 0) {
			txt_titlecount.setVisibility(View.GONE);
		} else {
			txt_titlecount.setVisibility(View.VISIBLE);
		}
		if (noti == 0) {
			txt_notificcount.setVisibility(View.GONE);
		} else {
			txt_notificcount.setVisibility(View.VISIBLE);
		}
		if (invcnt == 0) {
			txt_invoicenotif.setVisibility(View.GONE);
		} else {
			txt_invoicenotif.setVisibility(View.VISIBLE);
		}

		txt_titlecount.setText(String.valueOf(ctcount));
		txt_notificcount.setText(String.valueOf(noti));		
		txt_invoicenotif.setText(String.valueOf(invcnt));

	}
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
	    // The view focused before the touch is recorded first, so that only touches that began
	    // with a text field focused can close the keyboard.
	    View v = getCurrentFocus();
	    boolean ret = super.dispatchTouchEvent(ev);

	    if (v instanceof EditText) {
	        View w = getCurrentFocus();
	        int scrcoords[] = new int[2];
	        w.getLocationOnScreen(scrcoords);
	        // The touch is converted into the coordinates of the field's parent so it can be
	        // compared with getLeft and getRight. For example, with the field's left edge at 40 in
	        // its parent and 100 on screen, a raw touch at 90 gives x = 90 + 40 − 100 = 30, which
	        // is left of the field.
	        float x = ev.getRawX() + w.getLeft() - scrcoords[0];
	        float y = ev.getRawY() + w.getTop() - scrcoords[1];

	        // The keyboard is hidden only when the finger lifts outside the focused field. Touches
	        // inside the field, and any other action, leave the keyboard alone.
	        if (ev.getAction() == MotionEvent.ACTION_UP
	                && (x < w.getLeft() || x >= w.getRight()
	                || y < w.getTop() || y > w.getBottom())) {

	            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	            imm.hideSoftInputFromWindow(getWindow().getCurrentFocus()
	                    .getWindowToken(), 0);
	        }
	    }
	    return ret;
	}
	@Override
	 public void onBackPressed() {
	    finish();
	    super.onBackPressed();
	 }
}
