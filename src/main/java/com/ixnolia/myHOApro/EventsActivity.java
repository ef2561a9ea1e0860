/*
 * Shows a community's events in a list, loaded 20 rows at a time from a POST web service, beside a
 * side menu that a button or a swipe slides open and shut. onCreate reads the user and community
 * ids from the Login preferences, wires the views and starts the first DownloadJSONEvents task;
 * each tap on the footer's More button starts another task for the next page. Each finished load
 * appends rows to eventsListdisplay, sorts the whole list by start date, sets a fresh adapter and
 * then calls getNotifications. The @Subscribe handlers take Counts, MessageLists and
 * NotificationResponse objects from EventBus, store them in the count fields and redraw every
 * badge through updateCounts. The EventBus registration and the logout receiver are set up in
 * onCreate and released in onDestroy.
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
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.ixnolia.library.R;
import com.ixnolia.myHOApro.api.model.Counts;
import com.ixnolia.myHOApro.api.model.MessageLists;
import com.ixnolia.myHOApro.api.model.NotificationResponse;
import com.ixnolia.myHOApro.api.model.ReplyMessageList;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONObject;

public class EventsActivity extends Activity implements SimpleGestureFilter.SimpleGestureListener{

	/**
	 * Read in onCreate from the MyPrefs key "TextSize", with 14 when the key is absent.
	 */
	int textSize;
	public static final String MyPREFERENCES = "MyPrefs";
	public static final String MyPREFERENCES1 = "Login";
	SharedPreferences.Editor editor;
	String created;
	ListViewEventsAdapter adapter;
	private static final String TAG = "EventsActivity";
	private BroadcastReceiver logoutReceiver;
	public static final String TAG_EVENTS = "EventsList";
	// events JSONArray
	JSONArray events = null;
	/**
	 * Rows from every loaded page build up here and are never cleared, so the list keeps all
	 * pages. Row clicks look up their row here by list position.
	 */
	ArrayList<HashMap<String, String>> eventsListdisplay;
	public static final String TAG_ID = "eventid";
	public static final String TAG_TITLE = "title";
	public static final String TAG_DATE = "startdate";
	public static final String TAG_DESCRIBTION= "description";
	public static final String TAG_ENDDATE = "enddate";
	public static final String TAG_LOCATION = "location";
	public static final String TAG_MEMID = "memberid";
	public static final String TAG_COMING = "coming";
	public static final String TAG_NOTCOMING = "notcoming";
	public static final String TAG_MAYBE = "maybecount";

	private ListView list_view;

	// Progress Dialog
	ProgressDialog mProgressDialog;
	/**
	 * Scratch holders that are overwritten for each JSON row in onPostExecute before being copied
	 * into that row's map.
	 */
	String ids, title, enddate, coming, not, may, location;
	String creator_id;
	/**
	 * True for the first load and false right after a More tap, so that onPostExecute scrolls only
	 * after a paged load.
	 */
	Boolean freshLoad = true;
	/**
	 * Page index sent to the server as offset 20 * page. It only grows, once per More tap.
	 */
	int page = 0;

	/**
	 * Static badge views that are bound in onCreate and written by updateCounts and the menu
	 * toggles.
	 */
	static TextView txt_titlecount;
	static TextView txt_communitname;

	static TextView txt_eventsnotif;

	static String communityid;

	String lastlogin;
	String event;
	private Button menu_home;

	static String userid;
	static String event_id;
	private Button m1;
	private Button m2;
	private Button m3;
	private Button m4;
	private Button m5;
	private Button m6;
	private Button m7;
	private Button m8;
	private Button m9;
	private Button m10;
	private Button m11;

	SessionManager session;

	View footerView;
	String  discribtion;

	/**
	 * Counters written by the EventBus handlers and read only by updateCounts. Each starts at 0,
	 * which keeps its badge hidden until a handler sets it.
	 */
	int invoiceCount = 0;
	int contactHoaCounts = 0;     
	int classifiedsCounts = 0;
	int eventsCounts = 0;
	int notificationCount = 0;
	int messageCount = 0;

	static TextView txt_classinotif;
	static TextView txt_contactnotif;
	static TextView txt_invoicenotif;
	static TextView txt_messages;
	static TextView txt_replymsg;
	static TextView txt_notificcount;
	private SimpleGestureFilter detector;
	int eventnotification;
	int notification;
	boolean paramsexe;
	boolean protocolexe;
	boolean unknownexe;
	LinearLayout.LayoutParams headerPanelParameters;
	LinearLayout.LayoutParams listViewParameters;
	private RelativeLayout headerPanel;
	private RelativeLayout menuPanel;
	private int panelWidth;
	private DisplayMetrics metrics;
	SharedPreferences sharedpreferences;
	SharedPreferences sharedpreference;
	private ImageView menuViewButton;
	private ImageView menu;
	/**
	 * Shared by the menu button and onSwipe, so that a swipe and a tap stay in step about whether
	 * the menu is open.
	 */
	private boolean isExpanded;
	private LinearLayout slidingPanel;
	FrameLayout.LayoutParams slidingPanelParameters;
	FrameLayout.LayoutParams menuPanelParameters;
	private ImageView image_add;
	private ListView listView;

	/**
	 * Every touch goes to the gesture detector first and then to normal dispatch. The list still
	 * scrolls and takes clicks while swipes reach onSwipe.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent me){
		// Call onTouchEvent of SimpleGestureFilter class

		this.detector.onTouchEvent(me);
		return super.dispatchTouchEvent(me);
	}

	@Override
	public void onDoubleTap() {

	};

	@Override
	public void onSwipe(int direction) {
		// Direction 3 collapses the side menu, direction 4 expands it; others are ignored
		switch (direction) {
		// Closes the menu. The title badge comes back only when its text is not "0", the value
		// updateCounts writes when nothing is pending.
		case 3: {
			isExpanded = false;
			menuPanel.setVisibility(View.INVISIBLE);
			if (txt_titlecount.getText().toString().equals("0")) {
				txt_titlecount.setVisibility(View.GONE);
			} else {
				txt_titlecount.setVisibility(View.VISIBLE);
			}
			// The 0.75 relative offset matches panelWidth, which is 75% of the screen width.
			CollapseAnimation anim = new CollapseAnimation(slidingPanel, panelWidth, Animation.RELATIVE_TO_SELF, 0.75f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f);
			break;
		}
		case 4: {
			// Opens the menu and hides the title badge while the menu is showing.
			isExpanded = true;
			menuPanel.setVisibility(View.VISIBLE);
			txt_titlecount.setVisibility(View.GONE);
			ExpandAnimation anim = new ExpandAnimation(slidingPanel, panelWidth, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.75f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f);
			break;
		}
		}
	}

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters here: setContentView and the findViewById calls must run before any view
		// is used. The footer must be added before the first adapter is set in onPostExecute.
		super.onCreate(savedInstanceState);
	      Log.d(TAG, "onCreate");  
			EventBus.getDefault().register(this);
			
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		IntentFilter intentFilter = new IntentFilter();
		// Any broadcast of this action finishes the activity. The receiver is unregistered in
		// onDestroy.
		intentFilter.addAction("com.package.ACTION_LOGOUT");
		registerReceiver(logoutReceiver = new BroadcastReceiver() {         
		    @Override
		    public void onReceive(Context context, Intent intent) {
		        Log.d("onReceive","Logout in progress");
		        finish();
		    }
		}, intentFilter);

		// On API levels above FROYO, this lifts all StrictMode thread-policy checks for the main
		// thread.
		if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}

		setContentView(R.layout.events_list);
		this.detector = new SimpleGestureFilter(this,this);

		LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		footerView = inflater.inflate(R.layout.footer, null,false);
		list_view = (ListView) findViewById(R.id.list1);
		txt_titlecount = (TextView) findViewById(R.id.title_count_);
		txt_titlecount = (TextView) findViewById(R.id.title_count_);
		txt_communitname = (TextView) findViewById(R.id.txt_title1);
		txt_eventsnotif = (TextView) findViewById(R.id.txt_eventsnotif);
		txt_classinotif = (TextView) findViewById(R.id.txt_classinotif);
		txt_contactnotif = (TextView) findViewById(R.id.txt_contactnotif);
		txt_invoicenotif = (TextView) findViewById(R.id.txt_invoicenotif);
		txt_messages = (TextView) findViewById(R.id.txt_message);
		txt_replymsg = (TextView) findViewById(R.id.txt_contactnotif);
		txt_notificcount = (TextView) findViewById(R.id.txt_notif);
		sharedpreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
		textSize = sharedpreferences.getInt("TextSize", 14);

		sharedpreference = getSharedPreferences(MyPREFERENCES1, Context.MODE_PRIVATE);
		editor = sharedpreference.edit();

		// Saves this visit's time as "yyyy-MM-dd HH:mm:ss" under "EVENT" in the Login preferences.
		// commit writes it before the read at the "EVENT" key below, so event holds this visit's
		// time.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date nowDate = new Date();
		String visitTime = df.format(nowDate);
		editor.putString("EVENT", visitTime);
		editor.commit();

		// Both are null when the preferences hold no login. They are passed to
		// NotificationFunction, and userid is also passed to EventsViewActivity.
		userid = sharedpreference.getString("UserID", null);
		communityid = sharedpreference.getString("CommunityID", null);
		lastlogin = sharedpreference.getString("NOTIF", null);
		event = sharedpreference.getString("EVENT", null);
		
		session = new SessionManager(getApplicationContext());
		eventsListdisplay = new ArrayList<HashMap<String, String>>();

		session.checkLogin();

		btn_more = (Button) footerView.findViewById(R.id.btn_more);
		// The footer is added here, before onPostExecute calls setAdapter, because a ListView
		// needs its footer first on older Android versions. It is not selectable, so a tap on it
		// beside the More button is no row click.
		list_view.addFooterView(footerView, null, false);
		// First load: page is 0, so the request asks for offset 0 and limit 20.
		new DownloadJSONEvents().execute();

		metrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(metrics);        
		// For example, a 1080 px wide screen gives an 810 px menu.
		panelWidth = (int)((metrics.widthPixels)*0.75);
		headerPanel = (RelativeLayout) findViewById(R.id.top_lay);

		// The header, sliding panel and side list get the full screen width. The menu panel gets
		// panelWidth, so the slid panel leaves the menu uncovered.
		headerPanelParameters = (LinearLayout.LayoutParams) headerPanel.getLayoutParams();
		headerPanelParameters.width = metrics.widthPixels;
		headerPanel.setLayoutParams(headerPanelParameters);

		menuPanel = (RelativeLayout) findViewById(R.id.menuPanel);

		menuPanelParameters = (FrameLayout.LayoutParams) menuPanel.getLayoutParams();
		menuPanelParameters.width = panelWidth;
		menuPanel.setLayoutParams(menuPanelParameters);

		slidingPanel = (LinearLayout) findViewById(R.id.slidingPanel);

		slidingPanelParameters = (FrameLayout.LayoutParams) slidingPanel.getLayoutParams();
		slidingPanelParameters.width = metrics.widthPixels;
		slidingPanel.setLayoutParams(slidingPanelParameters);

		listView = (ListView) findViewById(R.id.list_side);
		listViewParameters = (LinearLayout.LayoutParams) listView.getLayoutParams();
		listViewParameters.width = metrics.widthPixels;
		listView.setLayoutParams(listViewParameters);

		btn_more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				// Each tap asks for the next block: the request offset is 20 * page, so page 2
				// starts at 40. freshLoad = false makes onPostExecute scroll after loading.
				page++;
				freshLoad = false;
				new DownloadJSONEvents().execute();

			}
		});

		new MenuPanel(this);

		menuViewButton = (ImageView) findViewById(R.id.img_menu);
		menuViewButton.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {

				// Same open and close steps as swipe directions 4 and 3 in onSwipe.
				if (!isExpanded) {
					isExpanded = true;
					txt_titlecount.setVisibility(View.GONE);
					menuPanel.setVisibility(View.VISIBLE);
					ExpandAnimation anim = new ExpandAnimation(slidingPanel, panelWidth, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.75f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f);

				} else {
					isExpanded = false;
					menuPanel.setVisibility(View.INVISIBLE);
					if (txt_titlecount.getText().toString().equals("0")) {
						txt_titlecount.setVisibility(View.GONE);
					} else {
						txt_titlecount.setVisibility(View.VISIBLE);
					}
					CollapseAnimation anim = new CollapseAnimation(slidingPanel, panelWidth, Animation.RELATIVE_TO_SELF, 0.75f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f);
				}
			}
		});

		image_add = (ImageView) findViewById(R.id.img_add);

		// When posting is allowed, the add button opens AddEventsActivity and finishes this
		// activity, so Back does not return to this list.
		if (AppSettings.eventPostingDisallowed(this)) {
			image_add.setVisibility(View.INVISIBLE);
		}
		else {
		image_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				Intent i = new Intent(getApplicationContext(),AddEventsActivity.class);
				finish();
				startActivity(i);
			}
		});
		}

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	protected void getNotifications() {
		NotificationFunction.getNotifications(this, userid, communityid );
		NotificationFunction.getMessages(this, userid);
		NotificationFunction.getAllNotificationCounts(this, userid);
		updateCounts();		
	}

	// Update count badges
	private void updateCounts(){
		int totalCount = notificationCount + messageCount + invoiceCount;

		if(totalCount == 0) {
			txt_titlecount.setVisibility(View.GONE);
		} else {
			txt_titlecount.setVisibility(View.VISIBLE);
			txt_titlecount.setText(String.valueOf(totalCount)); 
		}  

		if(notificationCount == 0) {
			txt_notificcount.setVisibility(View.GONE);
		} else {
			txt_notificcount.setVisibility(View.VISIBLE);
			txt_notificcount.setText(String.valueOf(notificationCount));
		}

		if(invoiceCount == 0) {
			txt_invoicenotif.setVisibility(View.GONE);
		} else {
			txt_invoicenotif.setVisibility(View.VISIBLE);
			txt_invoicenotif.setText(String.valueOf(invoiceCount));
		}

		if(eventsCounts == 0) {
			txt_eventsnotif.setVisibility(View.GONE);
		} else {
			txt_eventsnotif.setVisibility(View.VISIBLE);
			txt_eventsnotif.setText(String.valueOf(eventsCounts));
		}

		if(classifiedsCounts == 0) {
			txt_classinotif.setVisibility(View.GONE);
		} else {
			txt_classinotif.setVisibility(View.VISIBLE);
			txt_classinotif.setText(String.valueOf(classifiedsCounts));
		}


		txt_contactnotif.setVisibility(View.GONE);

		if(messageCount == 0) {
			txt_messages.setVisibility(View.GONE);
		} else {
			txt_messages.setVisibility(View.VISIBLE);
			txt_messages.setText(String.valueOf(messageCount));
		}  
	}
	
	@Override
	protected void onDestroy() {
		// Releases the two registrations made in onCreate.
		EventBus.getDefault().unregister(this);
		unregisterReceiver(logoutReceiver);
		super.onDestroy();
	}
// ************************* Event handlers for EventBus Messages	
	@Subscribe
	 	public void onCountsAvailable(Counts counts) {
			Log.d(TAG, "onCountsAvailable: " + new Gson().toJson(counts));  
		  	
		  	// classifiedsCounts is only updated when classifieds are not hidden. While they are
		  	// hidden it keeps its last value, 0 from the start, so its badge stays hidden.
		  	invoiceCount  = counts.getInvoiceCounts(); 
			contactHoaCounts = counts.getContactHOACounts();
			
	      // Suppress display?
	      	if (!AppSettings.hideClassifieds(this)) {
	      		classifiedsCounts = counts.getClassifiedsCounts();
	      	}
	      	
			eventsCounts  = counts.getEventsCounts();  
		  	 	
	        updateCounts();  
	}
	
	@Subscribe
	public void onMessageListsAvailable(MessageLists msgs) {
		Log.d(TAG, "onMessageListsAvailable - count:" + msgs.getReplyMessageList()); 
	  	
		// Counts only replies whose read flag equals "0", ignoring case. For example, flags "0",
		// "1", "0" give 2. A null list leaves 0.
		messageCount = 0;
		List<ReplyMessageList> replyList = msgs.getReplyMessageList();
		
		if (replyList != null) {
			for (int i=0; i<replyList.size(); i++) {
				if (replyList.get(i).getIsRead().equalsIgnoreCase("0")) {
					messageCount++;			}
			}
		}
		updateCounts();
	}
	
	@Subscribe
	public void onNotificationResponseAvailable(NotificationResponse nr) {
		Log.d(TAG, "onNotificationResponseAvailable - count:" + nr.getNotificationList().size()); 
	  	
	  	// The badge shows the size of the notification list.
	  	notificationCount = nr.getNotificationList().size();
	  	updateCounts();
	}
	static String community_id;
	Button btn_more;

	/**
	 * Orders rows by "startdate", earliest first: the method returns 1 when the first date is
	 * later. If either string fails to parse, the exception is caught and the pair compares as
	 * equal.
	 */
	public class MapCompareDown implements Comparator<HashMap<String, String>> {
		@Override
		public int compare(HashMap<String, String> result1, HashMap<String, String> result2) {

			Date d1 = null;
			Date d2 = null;

			SimpleDateFormat dtf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			try {

				d1 = dtf.parse(result1.get("startdate"));
				d2 = dtf.parse(result2.get("startdate"));
			} catch (ParseException e) {
				e.printStackTrace();
			}

			if (d1 != null)
				if (d2 != null)
					if (d1.after(d2)) {
						return 1;
					} else if (d1.before(d2)) {
						return -1;
					} else {
						return 0;
					}
			return 0;
		}
	}

	/**
	 * The user map is read once, when the task is constructed on the UI thread. Each task object
	 * runs one load.
	 */
	private class DownloadJSONEvents extends AsyncTask<Void, Void, String> {
		// Download the community's events
		HashMap<String, String> user = session.getUserDetails();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Create a new progress dialog
			mProgressDialog = new ProgressDialog(EventsActivity.this);
			// Set progress dialog message
			mProgressDialog.setMessage("Loading......");
			mProgressDialog.setIndeterminate(false);
			// Show progress dialog
			mProgressDialog.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			// Both values come from the session map under "com_id" and "events_id". Only
			// community_id is sent in the request.
			community_id = user.get("com_id");
			event_id = user.get("events_id");

			String responseString = null;

			HttpClient httpClient = new DefaultHttpClient();

			HttpPost httpost = new HttpPost(getResources().getString(R.string.base_url)+"webservice/registration/homeownerevents.php");

			// Offset is 20 rows per page (page 1 gives from=20), and limit asks for one page of 20
			// rows.
			String ind = String.valueOf(20 * page);
			BasicNameValuePair communityID = new BasicNameValuePair("communityid", community_id);
			BasicNameValuePair from = new BasicNameValuePair("from", ind);
			BasicNameValuePair limit = new BasicNameValuePair("limit", "20");

			List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
			nameValuePairs.add(communityID);
			nameValuePairs.add(from);
			nameValuePairs.add(limit);

			// A non-200 status only shows its reason phrase, and the body is still read. Any
			// exception makes the result the exception message. When that message is null,
			// onPostExecute reports a connection failure.
			try {
				httpost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

				// Execute HTTP Post Request
				HttpResponse response = httpClient.execute(httpost);

				final String message = response.getStatusLine().getReasonPhrase(); //pulling the status message from the status line
				String status = response.getStatusLine().getStatusCode() + ""; //pulling the status code from the status line
				if(status.equalsIgnoreCase("200")){
					System.out.println("Response Message" + message);
				}else{
					// Toasts must be shown from the UI thread
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
						}
					});
				}


				InputStream responseStream = response.getEntity().getContent();

				BufferedReader responseReader = new BufferedReader(new InputStreamReader(responseStream));
				String line = "";
				StringBuilder stringBuilder = new StringBuilder();

				// readLine drops the line breaks. The JSON parse below does not need them.
				while ((line = responseReader.readLine()) != null) {
					stringBuilder.append(line);
				}

				responseString = stringBuilder.toString();

			} catch (Exception e) {

				responseString = e.getMessage();
				e.printStackTrace();
			}

			return responseString;
		}

		@Override
		protected void onPostExecute(String strFromDoInBg) {
			super.onPostExecute(strFromDoInBg);
			// The result is matched by substring in this order: null, "Community Id Wrong", "No
			// More Data", "CommunityEventList", then anything else, which is shown raw. A body
			// containing two of these markers takes the first matching branch.
			if (strFromDoInBg == null) {
				mProgressDialog.dismiss();
				Toast.makeText(getApplicationContext(), "Internet Connection Failure", Toast.LENGTH_LONG).show();
			}else if (strFromDoInBg.contains("Community Id Wrong")) {
				mProgressDialog.dismiss();

				AlertDialog.Builder alertDialog=new AlertDialog.Builder(EventsActivity.this);
				alertDialog.setTitle("Nothing Here");
				alertDialog.setMessage("There are currently no events.");
				alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				alertDialog.create().show();
			} else if (strFromDoInBg.contains("No More Data")) {
				AlertDialog.Builder alertDialog=new AlertDialog.Builder(EventsActivity.this);
				alertDialog.setTitle("Nothing Here");
				alertDialog.setMessage("There are currently no events.");
				alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				alertDialog.create().show();
			} else if (strFromDoInBg.contains("CommunityEventList")) {

				// Parse the event list
				try {
					JSONObject jsonobject = new JSONObject(strFromDoInBg);
					JSONArray eventList = jsonobject.getJSONArray("CommunityEventList");
					// A page with fewer than 20 rows is taken as the last one, so the More button
					// is hidden. For example, 7 rows hide it, while a full 20 keeps it.
					if (eventList.length() < 20)
						btn_more.setVisibility(View.GONE);
					for (int i = 0; i < eventList.length(); i++) {
						HashMap<String, String> map = new HashMap<String, String>();
						JSONObject eventJson = eventList.getJSONObject(i);

						// getString throws when a key is missing. The catch below then skips the
						// rest of the parse, but rows added before the failing one stay in the
						// list.
						ids = eventJson.getString("eventid");
						title = eventJson.getString("title");
						created = eventJson.getString("startdate");
						enddate = eventJson.getString("enddate");
						coming = eventJson.getString("coming");
						not = eventJson.getString("notcoming");
						may = eventJson.getString("maybecount");

						map.put(TAG_ID, ids);
						map.put(TAG_TITLE, title);
						map.put(TAG_DATE, created);
						map.put(TAG_ENDDATE, enddate);
						map.put(TAG_COMING, coming);
						map.put(TAG_NOTCOMING, not);
						map.put(TAG_MAYBE, may);

						eventsListdisplay.add(map);

					}

					// The whole list is re-sorted, so rows from a later page can land among
					// earlier ones.
					Collections.sort(eventsListdisplay, new MapCompareDown());

					// A new adapter is set on each load, which resets the scroll position. The
					// !freshLoad block below then restores a position.
					adapter = new ListViewEventsAdapter(EventsActivity.this, eventsListdisplay);

					// Set the adapter
					list_view.setAdapter(adapter);
				
					// The listener is set again on each load. The position indexes
					// eventsListdisplay directly, which works because the footer comes after all
					// rows and cannot be selected.
					list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> arg0, View view, int position,
								long id) {

							// Get listitem position
							HashMap<String, String> map = eventsListdisplay.get(position);

							// Start EventsViewActivity class
							Intent i = new Intent(getApplicationContext(),EventsViewActivity.class);

							// The chosen event's id is passed under "eventid", together with the
							// user id. This activity finishes before the detail screen starts.
							i.putExtra(TAG_ID, map.get(TAG_ID));
							i.putExtra("UserID", userid);
							finish();
							startActivity(i);

						}
					});

				} catch (Exception f) {
					
					f.printStackTrace();
				}

			} else {
				mProgressDialog.dismiss();
				Toast.makeText(getApplicationContext(), strFromDoInBg, Toast.LENGTH_LONG).show();

			}

			// After a "more" load, scroll to row page * 10, e.g. page 2 puts row 20 at the top.
			// freshLoad then goes back to true for the next load.
			if (!freshLoad) {
				list_view.setSelectionFromTop(page * 10, 0);
				Log.v("Page", String.valueOf(page));

			}
			freshLoad = true;
			// This covers the branches that did not dismiss the dialog earlier.
			mProgressDialog.dismiss();
			
			// Runs after every load, including failed ones, so the badges refresh each time.
			getNotifications();
		}
	}
}
