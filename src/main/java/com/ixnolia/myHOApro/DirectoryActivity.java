/*
 * Shows the community member directory fetched from a web service, along with a slide-out menu, an
 * A–Z index, a search box and badge counters. onCreate reads the user and community IDs and the
 * text size from two preference files, wires the listeners, and starts DownloadJSON. DownloadJSON
 * posts the community, an offset, a limit and the sort order. It parses the DirectoryList array
 * into membersList and gives a copy, membersListResult, to ListViewAdapter. The search box and the
 * letter index rebuild that copy in place from membersList. After each load, getNotifications
 * fires requests whose results come back as EventBus events; these set the count fields, and
 * updateCounts redraws every badge from them. The menu opens and closes from both the menu button
 * and swipes, which share isExpanded and switch the search and profile rows off and on.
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
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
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

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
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
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements SimpleGestureListener so that the filter built in onCreate reports swipes to onSwipe
 * and double taps to onDoubleTap.
 */
@SuppressLint("NewApi")
public class DirectoryActivity extends Activity implements
		SimpleGestureFilter.SimpleGestureListener {
	Button lastToFirst, firstToLast;
	EditText inputSearch;
	RelativeLayout search_lay, horizontal_prfile_lay;
	String event;
	private SimpleGestureFilter detector;
	View footerView;
	Button btn_more;
	/**
	 * Zero-based page index. The request offset is page * 10. onCreate sets it to 0 and the More
	 * button increments it; the sort buttons leave it as it is.
	 */
	int page;
	static TextView txt_event;
	TextView aText;
	private static final String TAG = "DirectoryActivity";
	/**
	 * Created and registered in onCreate and unregistered in onDestroy. It finishes the activity
	 * when the logout broadcast arrives.
	 */
	private BroadcastReceiver logoutReceiver;

	/**
	 * Every touch reaches the gesture filter before normal dispatch, so swipes are seen even when
	 * they start over the list or another child view. The super call still delivers the event to
	 * the views.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		this.detector.onTouchEvent(event);
		return super.dispatchTouchEvent(event);
	}

	/**
	 * Values 1 and 2 do nothing. Value 3 closes the menu and value 4 opens it, with the same steps
	 * as the menu button's two branches, and both keep isExpanded in step.
	 */
	@Override
	public void onSwipe(int direction) {
		switch (direction) {
		case 1:
			break;
		case 2:
			break;

		case 3:

			this.isExpanded = false;
			this.menuPanel.setVisibility(View.INVISIBLE);
			// On close, the header badge comes back unless its text reads "0".
			if (txt_titlecount.getText().toString().equals("0")) {
				txt_titlecount.setVisibility(View.GONE);
			} else {
				txt_titlecount.setVisibility(View.VISIBLE);
			}
			// The arguments mirror the opening animation: x goes from 0.75 of the panel's own
			// width back to 0, and y stays at 0.
			CollapseAnimation collapseAni = new CollapseAnimation(this.slidingPanel,
					this.panelWidth, Animation.RELATIVE_TO_SELF, 0.75f,
					Animation.RELATIVE_TO_SELF, 0.0f, Animation.ABSOLUTE, 0.0f,
					Animation.ABSOLUTE, 0.0f);

			// Re-enables the search and profile rows that were disabled while the menu was open.
			for (int i = 0; i < search_lay.getChildCount(); i++) {
				View child = search_lay.getChildAt(i);
				child.setEnabled(true);
			}

			for (int i = 0; i < horizontal_prfile_lay.getChildCount(); i++) {
				View child = horizontal_prfile_lay.getChildAt(i);
				child.setEnabled(true);
			}

			break;
		case 4:

			this.isExpanded = true;
			this.menuPanel.setVisibility(View.VISIBLE);
			txt_titlecount.setVisibility(View.GONE);
			ExpandAnimation expandAni = new ExpandAnimation(this.slidingPanel, this.panelWidth,
					Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 0.75f, Animation.ABSOLUTE,
					0.0f, Animation.ABSOLUTE, 0.0f);
			// hideSoftInputFromWindow needs a window token, so the keyboard is hidden only when
			// some view has focus.
			InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			if (this.getCurrentFocus() != null) {
				inputManager.hideSoftInputFromWindow(this.getCurrentFocus()
						.getWindowToken(), 0);
			}

			// While the menu is open, the controls still visible beside it are disabled so taps
			// there do nothing.
			for (int i = 0; i < search_lay.getChildCount(); i++) {
				View child = search_lay.getChildAt(i);
				child.setEnabled(false);
			}

			for (int i = 0; i < horizontal_prfile_lay.getChildCount(); i++) {
				View child = horizontal_prfile_lay.getChildAt(i);
				child.setEnabled(false);
			}

			break;
		}
	}

	/**
	 * Undoes both registrations made in onCreate. unregisterReceiver throws
	 * IllegalArgumentException for a receiver that was never registered, so the two must stay
	 * paired.
	 */
	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		unregisterReceiver(logoutReceiver);
		super.onDestroy();
	}

	/**
	 * Starts as "0". The sort buttons change it to "lastfirst" or "firstlast". It is sent as the
	 * order parameter and is also read by the letter index.
	 */
	String order = "0";
	JSONArray directory = null;
	URL thumb_url2 = null;
	/**
	 * Map key for the member name, which both filters read. TAG_UNAME has the same value.
	 */
	public static final String TAG_NAME = "name";
	public static final String TAG_ID = "userid";
	public static final String TAG_VALUE = "value";
	public static final String TAG_UNAME = "name";
	private static final String TAG_DIRECTORY = "Registration";
	public static final String TAG_GROUP = "groups";
	public static final String TAG_ADDRESS = "address";
	public static final String TAG_PIMAGE = "thumb";
	int eventnotification;
	SharedPreferences sharedpreferences;
	public static final String MyPREFERENCES = "MyPrefs";
	public static final String MyPREFERENCES1 = "Login";
	SharedPreferences sharedpreference;
	SharedPreferences.Editor editor1;
	String lastlogin;
	int notification;
	ImageView img_profile;
	private int panelWidth;
	private boolean isExpanded;
	/**
	 * Read from the Login preferences and used by getNotifications for all three requests.
	 */
	static String userid;
	/**
	 * Read from the preference key "CommunityID". community_id below comes from a different key,
	 * "communityid", and DownloadJSON later overwrites it from the session.
	 */
	static String communityid;
	ProgressDialog mProgressDialog;
	String search;
	String item;
	/**
	 * True for ordinary loads. The More button sets it to false for one load so that onPostExecute
	 * scrolls to the new page.
	 */
	Boolean freshLoad = true;

	/**
	 * Holds the rows from the last parsed response. The filters read it but never change it.
	 */
	ArrayList<HashMap<String, String>> membersList;
	/**
	 * Holds the rows the adapter shows. It is rebuilt in place by the search box and the letter
	 * index.
	 */
	ArrayList<HashMap<String, String>> membersListResult;
	ListView list_view;
	static TextView txt_notific, txt_invoicenotif, txt_messages, txt_replymsg,
			txt_eventsnotif, txt_classinotif, txt_contactnotif,
			txt_notificcount, txt_titlecount, txt_communitname;
	int textSize;
	ListViewAdapter adapter;
	private DisplayMetrics metrics;
	private Button m1, m2, m3, m4, m5, m6, m7, m8, m9, m10, m11;
	private Button menu_home;
	private ImageView menuViewButton;
	private ImageView myprofile;
	SessionManager session;
	private ImageView menu;
	static String community_id, event_id;
	/**
	 * Filled by the EventBus handlers and drawn by updateCounts. contactHoaCounts is stored, but
	 * updateCounts always hides the contact badge.
	 */
	int invoiceCount = 0, contactHoaCounts = 0, classifiedsCounts = 0,
			eventsCounts = 0, notificationCount = 0, messageCount = 0;
	FrameLayout.LayoutParams menuPanelParameters;
	FrameLayout.LayoutParams slidingPanelParameters;
	LinearLayout.LayoutParams headerPanelParameters;
	LinearLayout.LayoutParams listViewParameters;

	private ListView listView;
	private LinearLayout slidingPanel;

	private RelativeLayout headerPanel;
	private RelativeLayout menuPanel;
	boolean protocolexe, paramsexe, unknownexe;
	String img_values1;
	ImageView profile_image;

	/**
	 * The order of steps matters. EventBus and the receiver are registered first, the window
	 * feature is requested before setContentView, and the footer is added before the first load
	 * sets an adapter.
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate");
		// Registered before any request starts, so events produced by getNotifications reach the
		// subscribers below.
		EventBus.getDefault().register(this);

		final IntentFilter filter = new IntentFilter();
		filter.addAction("com.package.ACTION_LOGOUT");
		registerReceiver(logoutReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context prmContext, Intent prmIntent) {
				Log.d("onReceive", "Logout in progress");
				finish();
			}
		}, filter);

		// The first load asks for offset 0.
		page = 0;

		// On API levels above Froyo, the main thread policy is set to permit everything, including
		// disk and network access.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		// The keyboard stays hidden when the screen opens, even though the search box can take
		// focus.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		// MyPrefs holds only the text size (default 14). Login holds the user ID, both community
		// ID keys, and the NOTIF and EVENT values.
		sharedpreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
		textSize = sharedpreferences.getInt("TextSize", 14);
		sharedpreference = getSharedPreferences(MyPREFERENCES1, Context.MODE_PRIVATE);
		editor1 = sharedpreference.edit();
		userid = sharedpreference.getString("UserID", null);
		community_id = sharedpreference.getString("communityid", null);
		communityid = sharedpreference.getString("CommunityID", null);
		lastlogin = sharedpreference.getString("NOTIF", null);
		event = sharedpreference.getString("EVENT", null);
		// requestWindowFeature must run before setContentView; called afterwards, it throws
		// AndroidRuntimeException.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_directory2);
		lastToFirst = (Button) findViewById(R.id.btn_last_first);
		firstToLast = (Button) findViewById(R.id.btn_first_last);
		// Both sort buttons start grey. A tap turns the chosen one green and the other grey.
		firstToLast.setBackgroundColor(Color.parseColor("#B9B9B9"));
		lastToFirst.setBackgroundColor(Color.parseColor("#B9B9B9"));
		lastToFirst.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A sort change reloads from the server without resetting page. freshLoad is still
				// true, so the list is not scrolled afterwards.
				order = "lastfirst";
				lastToFirst.setBackgroundColor(Color.parseColor("#008000"));
				firstToLast.setBackgroundColor(Color.parseColor("#B9B9B9"));
				new DownloadJSON().execute();

			}
		});

		firstToLast.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				order = "firstlast";
				firstToLast.setBackgroundColor(Color.parseColor("#008000"));
				lastToFirst.setBackgroundColor(Color.parseColor("#B9B9B9"));
				new DownloadJSON().execute();

			}
		});

		search_lay = (RelativeLayout) findViewById(R.id.search_lay);
		horizontal_prfile_lay = (RelativeLayout) findViewById(R.id.horizontal_prfile_lay);
		detector = new SimpleGestureFilter(this, this);

		// The footer holding the More button is inflated with no parent and attached to the list
		// below.
		this.footerView = ((LayoutInflater) this.getApplicationContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.footer, null, false);

		txt_titlecount = (TextView) findViewById(R.id.title_count_);
		txt_event = (TextView) findViewById(R.id.txt_eventnotif);
		txt_communitname = (TextView) findViewById(R.id.txt_title1);
		txt_eventsnotif = (TextView) findViewById(R.id.txt_eventsnotif);
		txt_classinotif = (TextView) findViewById(R.id.txt_classinotif);
		txt_contactnotif = (TextView) findViewById(R.id.txt_contactnotif);
		txt_notificcount = (TextView) findViewById(R.id.txt_notif);
		txt_invoicenotif = (TextView) findViewById(R.id.txt_invoicenotif);
		txt_messages = (TextView) findViewById(R.id.txt_message);
		// txt_replymsg and txt_contactnotif both look up the same view ID, so they refer to the
		// same TextView.
		txt_replymsg = (TextView) findViewById(R.id.txt_contactnotif);
		img_profile = (ImageView) findViewById(R.id.img_profile);

		// Index entries: "All" followed by the 26 letters. The letter index listener reads the
		// tapped entry back from the adapter.
		final String[] sideIndex = { "All", "A", "B", "C", "D", "E", "F", "G",
				"H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S",
				"T", "U", "V", "W", "X", "Y", "Z" };
		final ListView sideList = (ListView) findViewById(R.id.sideIndex);
		ArrayAdapter<String> sideAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, sideIndex);
		sideList.setAdapter(sideAdapter);
		session = new SessionManager(getApplicationContext());

		session.checkLogin();
		membersList = new ArrayList<HashMap<String, String>>();
		membersListResult = new ArrayList<HashMap<String, String>>();
		list_view = (ListView) findViewById(R.id.list);
		btn_more = (Button) footerView.findViewById(R.id.btn_more);
		// The footer is added before any adapter is set. Older API levels reject addFooterView
		// after setAdapter. It is not selectable, so a tap on it beside the More button is no row
		// click.
		list_view.addFooterView(footerView, null, false);
		// execute shows the progress dialog at once through onPreExecute. The request itself runs
		// in the background while the rest of onCreate continues.
		new DownloadJSON().execute();

		metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// The menu takes 75% of the screen width; for example, 1080 px wide gives a 810 px panel.
		this.panelWidth = (int) ((metrics.widthPixels) * 0.75);
		this.headerPanel = (RelativeLayout) findViewById(R.id.top_lay);
		this.headerPanelParameters = (LinearLayout.LayoutParams) this.headerPanel
				.getLayoutParams();
		// The header, the sliding panel and the side list are all set to full screen width, so the
		// content slides as one block while the menu beneath takes panelWidth.
		this.headerPanelParameters.width = metrics.widthPixels;
		this.headerPanel.setLayoutParams(this.headerPanelParameters);

		this.menuPanel = (RelativeLayout) findViewById(R.id.menuPanel);
		this.menuPanelParameters = (FrameLayout.LayoutParams) this.menuPanel
				.getLayoutParams();
		this.menuPanelParameters.width = this.panelWidth;
		this.menuPanel.setLayoutParams(this.menuPanelParameters);

		this.slidingPanel = (LinearLayout) findViewById(R.id.slidingPanel);
		this.slidingPanelParameters = (FrameLayout.LayoutParams) this.slidingPanel
				.getLayoutParams();
		this.slidingPanelParameters.width = metrics.widthPixels;
		this.slidingPanel.setLayoutParams(this.slidingPanelParameters);

		// ==========ListSlidingPanel=======================
		this.listView = (ListView) findViewById(R.id.list_side);
		this.listViewParameters = (LinearLayout.LayoutParams) this.listView
				.getLayoutParams();
		this.listViewParameters.width = metrics.widthPixels;
		this.listView.setLayoutParams(this.listViewParameters);

		btn_more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// freshLoad = false marks the next load as a More request, so onPostExecute scrolls to
				// the new page.
				freshLoad = false;
				// The next request's offset is page * 10, so the first tap asks for "10" and the
				// second for "20".
				page++;
				new DownloadJSON().execute();
			}
		});

		inputSearch = (EditText) findViewById(R.id.ed_search);
		// Only the Done action hides the keyboard and returns true. Other actions return false and
		// fall through to default handling.
		inputSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {

				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(inputSearch.getWindowToken(), 0);
					handled = true;
				}
				return handled;
			}
		});

		// This activity is finished before the profile screen starts, so it is not left behind on
		// the back stack.
		img_profile.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				Intent i = new Intent(getApplicationContext(),
						MyProfileActivity.class);
				finish();
				startActivity(i);

			}
		});

		// Each keystroke rebuilds membersListResult from the full membersList. The letter index
		// does the same, so the two filters replace each other rather than combine.
		inputSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence cs, int arg1, int arg2,
					int arg3) {
				String searchstr = inputSearch.getText().toString();
				int textlength = searchstr.length();
				membersListResult.clear();

				for (int i = 0; i < membersList.size(); i++) {

					// matches the typed text against the second word of the name
					String member_name = membersList.get(i).get(TAG_NAME)
							.toString();
					String[] separated = member_name.split("\\s+");
					// A name with no space is tested as a whole. For example, "Jane Smith" is
					// tested as "Smith", so typing "sm" matches it; "Cher" is tested as "Cher".
					// Typed text longer than the tested word never matches.
					search = separated.length > 1 ? separated[1] : separated[0];

					// With an empty box, textlength is 0 and every name's empty prefix matches, so
					// clearing the box restores every row.
					if (textlength <= search.length()) {
						if (searchstr
								.equalsIgnoreCase(search.substring(0,
										textlength))) {
							membersListResult.add(membersList.get(i));

							System.out.println("the array list is "
									+ membersList.get(i));
						}
					}
				}

				// The toast is shown on each keystroke that leaves no rows.
				if (membersListResult.isEmpty()) {
					Toast toast = Toast.makeText(getApplicationContext(),
							"No Items Matched", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}

				// The adapter is null until the first successful parse. Before that, the filtered
				// list fills but nothing is drawn.
				if (adapter != null)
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

		new MenuPanel(this);
		this.menuViewButton = (ImageView) findViewById(R.id.img_menu);

		// Toggles the menu with the same steps as swipes 4 (open) and 3 (close), using isExpanded
		// to choose the branch.
		this.menuViewButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!DirectoryActivity.this.isExpanded) {

					DirectoryActivity.this.isExpanded = true;

					txt_titlecount.setVisibility(View.GONE);
					DirectoryActivity.this.menuPanel.setVisibility(View.VISIBLE);

					ExpandAnimation expandAni = new ExpandAnimation(
							DirectoryActivity.this.slidingPanel,
							DirectoryActivity.this.panelWidth,
							Animation.RELATIVE_TO_SELF, 0.0f,
							Animation.RELATIVE_TO_SELF, 0.75f,
							Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f);

					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					if (getCurrentFocus() != null)
						imm.hideSoftInputFromWindow(getCurrentFocus()
								.getWindowToken(), 0);

					for (int i = 0; i < search_lay.getChildCount(); i++) {
						View child = search_lay.getChildAt(i);
						child.setEnabled(false);
					}

					for (int i = 0; i < horizontal_prfile_lay.getChildCount(); i++) {
						View child = horizontal_prfile_lay.getChildAt(i);
						child.setEnabled(false);
					}

				} else {
					DirectoryActivity.this.isExpanded = false;
					DirectoryActivity.this.menuPanel.setVisibility(View.INVISIBLE);
					if (txt_titlecount.getText().toString().equals("0")) {
						txt_titlecount.setVisibility(View.GONE);
					} else {
						txt_titlecount.setVisibility(View.VISIBLE);
					}
					CollapseAnimation collapseAni = new CollapseAnimation(
							DirectoryActivity.this.slidingPanel,
							DirectoryActivity.this.panelWidth,
							Animation.RELATIVE_TO_SELF, 0.75f,
							Animation.RELATIVE_TO_SELF, 0.0f,
							Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f);
					for (int i = 0; i < search_lay.getChildCount(); i++) {
						View child = search_lay.getChildAt(i);
						child.setEnabled(true);
					}

					for (int i = 0; i < horizontal_prfile_lay.getChildCount(); i++) {
						View child = horizontal_prfile_lay.getChildAt(i);
						child.setEnabled(true);
					}

				}
			}
		});

		sideList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> av, View v, int item_pos,
					long arg3) {
				// In "lastfirst" order the letter is tested against the second space-separated
				// word, otherwise against the start of the whole name. "All" compares no letters,
				// so every entry passes the length check and is added.
				item = (String) sideList.getAdapter().getItem(item_pos);
				System.out.println("ITEM " + item);
				// For example, in "lastfirst" order, "John Smith" is tested as "Smith", so "S"
				// matches it. In any other order it is tested as "John Smith", so "J" matches it.
				int textlength = item.equals("All") ? 0 : item.length();
				membersListResult.clear();
				System.out.println(item);

				for (int i = 0; i < membersList.size(); i++) {
					String member_name = membersList.get(i).get(TAG_NAME);
					if (order.equalsIgnoreCase("lastfirst")) {
						String[] splits = member_name.split(" ");
						if (splits.length > 1) {
							member_name = splits[1];
						}
					}
					System.out.println("player name " + member_name);
					if (textlength <= member_name.length()) {
						System.out.println("Inside first if");
						if (item.equalsIgnoreCase(member_name.substring(0,
								textlength))) {
							membersListResult.add(membersList.get(i));

							System.out.println("the array list is "
									+ membersList.get(i));
						} else if (item.equals("All")) {
							membersListResult.add(membersList.get(i));
						}

					}
				}
				if (membersListResult.isEmpty()) {
					Toast toast = Toast.makeText(getApplicationContext(),
							"No Items Matched", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}

				// The same adapter object is set again before the refresh, so the list is laid out
				// again from its first row.
				list_view.setAdapter(adapter);
				if (adapter != null)
					adapter.notifyDataSetChanged();

			}
		});

	}

	@Override
	public void onBackPressed() {
		// The activity ends on Back. super.onBackPressed follows.
		finish();
		super.onBackPressed();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// On Enter the keyboard is hidden and the key is still passed on.
		if (keyCode == KeyEvent.KEYCODE_ENTER) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			if (getWindow().getCurrentFocus() != null)
				imm.hideSoftInputFromWindow(getWindow().getCurrentFocus()
						.getWindowToken(), 0);
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * With the default thread mode, the handler runs on the posting thread. updateCounts changes
	 * views, so these events must be posted from the main thread.
	 */
	@Subscribe
	public void onCountsAvailable(Counts event) {
		Log.d(TAG, "onCountsAvailable: " + new Gson().toJson(event));
		invoiceCount = event.getInvoiceCounts();
		contactHoaCounts = event.getContactHOACounts();
		// When classifieds are hidden, classifiedsCounts keeps its earlier value, which is 0
		// unless it was set before hiding.
		if (!AppSettings.hideClassifieds(this)) {
			classifiedsCounts = event.getClassifiedsCounts();
		}
		eventsCounts = event.getEventsCounts();
		updateCounts();
	}

	@Subscribe
	public void onMessageListsAvailable(MessageLists event) {
		Log.d(TAG,
				"onMessageListsAvailable - count:"
						+ event.getReplyMessageList());
		// The count is reset before counting, so repeated events do not add up. For example,
		// replies with isRead "0", "1", "0" give 2. A null list gives 0.
		messageCount = 0;
		if (event.getReplyMessageList() != null) {
			for (int i = 0; i < event.getReplyMessageList().size(); i++) {
				if (event.getReplyMessageList().get(i).getIsRead()
						.equalsIgnoreCase("0")) {
					messageCount++;
				}
			}
		}
		updateCounts();
	}

	@Subscribe
	public void onNotificationResponseAvailable(NotificationResponse event) {
		Log.d(TAG,
				"onNotificationResponseAvailable - count:"
						+ event.getNotificationList().size());
		// The badge shows the size of the notification list, not a field of the response.
		notificationCount = event.getNotificationList().size();
		updateCounts();
	}

	/**
	 * The three requests answer later through the EventBus handlers above. The immediate
	 * updateCounts redraws the badges from the values already held.
	 */
	protected void getNotifications() {
		NotificationFunction.getNotifications(this, userid, communityid);
		NotificationFunction.getMessages(this, userid);
		NotificationFunction.getAllNotificationCounts(this, userid);
		updateCounts();
	}

	/**
	 * The header badge totals notifications, messages and invoices; for example, 2 + 1 + 0 shows
	 * "3". Events and classifieds appear only in the menu. Each badge is hidden at 0, and the
	 * contact badge is always hidden.
	 */
	private void updateCounts() {
		int counts = notificationCount + messageCount + invoiceCount;

		if (counts == 0) {
			txt_titlecount.setVisibility(View.GONE);
		} else {
			txt_titlecount.setVisibility(View.VISIBLE);
			txt_titlecount.setText(String.valueOf(counts));
		}

		if (notificationCount == 0) {
			txt_notificcount.setVisibility(View.GONE);
		} else {
			txt_notificcount.setVisibility(View.VISIBLE);
			txt_notificcount.setText(String.valueOf(notificationCount));
		}

		if (invoiceCount == 0) {
			txt_invoicenotif.setVisibility(View.GONE);
		} else {
			txt_invoicenotif.setVisibility(View.VISIBLE);
			txt_invoicenotif.setText(String.valueOf(invoiceCount));
		}

		if (eventsCounts == 0) {
			txt_eventsnotif.setVisibility(View.GONE);
		} else {
			txt_eventsnotif.setVisibility(View.VISIBLE);
			txt_eventsnotif.setText(String.valueOf(eventsCounts));
		}

		if (classifiedsCounts == 0) {
			txt_classinotif.setVisibility(View.GONE);
		} else {
			txt_classinotif.setVisibility(View.VISIBLE);
			txt_classinotif.setText(String.valueOf(classifiedsCounts));
		}

		txt_contactnotif.setVisibility(View.GONE);

		if (messageCount == 0) {
			txt_messages.setVisibility(View.GONE);
		} else {
			txt_messages.setVisibility(View.VISIBLE);
			txt_messages.setText(String.valueOf(messageCount));
		}
	}

	@Override
	public void onDoubleTap() {

	}

	/**
	 * Each load creates a new instance, because an AsyncTask can run only once. The user map is
	 * read from the session when the instance is created, on the UI thread.
	 */
	private class DownloadJSON extends AsyncTask<Void, Void, String> {
		HashMap<String, String> user = session.getUserDetails();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// A new dialog replaces the reference on each run. onPostExecute dismisses whichever
			// dialog the field holds then.
			DirectoryActivity.this.mProgressDialog = new ProgressDialog(
					DirectoryActivity.this);
			DirectoryActivity.this.mProgressDialog.setMessage("Loading......");
			DirectoryActivity.this.mProgressDialog.setIndeterminate(false);
			DirectoryActivity.this.mProgressDialog.show();

		}

		@Override
		protected String doInBackground(Void... params) {
			// Overwrites the value read from preferences in onCreate with the session's "com_id"
			// before the request is built.
			community_id = user.get("com_id");
			event_id = user.get("events_id");
			HttpClient httpclient = new DefaultHttpClient();

			HttpPost httppost = new HttpPost(
					getResources().getString(R.string.base_url)
							+ "webservice/registration/directory.php");
			// Offset in rows; for example, page 3 sends "30". The limit is always "5000".
			String pagee = String.valueOf(page * 10);

			BasicNameValuePair basicnamecommuty = new BasicNameValuePair(
					"community", community_id);
			BasicNameValuePair basicnamefrom = new BasicNameValuePair("from",
					pagee);
			BasicNameValuePair limit = new BasicNameValuePair("limit", "5000");
			BasicNameValuePair basicnameorder = new BasicNameValuePair("order",
					order);

			List<NameValuePair> parameters = new ArrayList<NameValuePair>();
			parameters.add(basicnamecommuty);
			parameters.add(basicnamefrom);
			parameters.add(limit);
			parameters.add(basicnameorder);
			String response = null;

			try {
				// The four pairs are sent as a URL-encoded form body.
				httppost.setEntity(new UrlEncodedFormEntity(parameters));

				HttpResponse httpResponse = httpclient.execute(httppost);
				int responseCode = httpResponse.getStatusLine().getStatusCode();
				final String message = httpResponse.getStatusLine().getReasonPhrase();
				// A status other than 200 shows the reason phrase in a toast, but the body is
				// still read and returned below.
				if (responseCode == HttpStatus.SC_OK) {
					System.out.println("Response Message" + message);

				} else {
					// toasts have to be shown on the UI thread
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(getApplicationContext(), message,
									Toast.LENGTH_LONG).show();
						}
					});
				}
				HttpEntity entity = httpResponse.getEntity();
				InputStream content = entity.getContent();
				BufferedReader buffer = new BufferedReader(
						new InputStreamReader(content));
				// Lines are joined without separators, which is enough for the JSON parse in
				// onPostExecute.
				response = "";
				String s = "";
				while ((s = buffer.readLine()) != null) {
					response += s;
				}

			} catch (Exception e) {
				// display error
				e.printStackTrace();
				// An exception whose message is null yields null, which onPostExecute reports as a
				// connection failure. Any other message is shown by the last branch, unless it
				// contains one of the marker strings.
				response = e.getMessage();
			}

			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			if (result == null) {
				DirectoryActivity.this.mProgressDialog.dismiss();
				Toast.makeText(getApplicationContext(),
						"Internet Connection Failure", Toast.LENGTH_LONG)
						.show();

			} else if (result.contains("Community ID Invalid")) {
				DirectoryActivity.this.mProgressDialog.dismiss();
				// Removing the footer means More is no longer offered for an invalid community.
				list_view.removeFooterView(footerView);
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
						DirectoryActivity.this);

				alertDialogBuilder.setTitle("Directory");

				alertDialogBuilder.setMessage("You Have No Directories");
				alertDialogBuilder.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								arg0.dismiss();
								// Pressing OK finishes this screen and opens the home screen.
								Intent i = new Intent(getApplicationContext(),
										HomeActivity.class);
								finish();
								startActivity(i);
							}
						});
				AlertDialog alertDialog = alertDialogBuilder.create();

				alertDialog.show();

			}

			else if (result.contains("DirectoryList")) {

				try {
					JSONObject jsonObj = new JSONObject(result);

					JSONArray members = jsonObj.getJSONArray("DirectoryList");
					// The lists are replaced only once a list has arrived (membersList here,
					// membersListResult below), so after a sort change or More the screen holds only
					// the rows from this response, and a failed load keeps the rows shown and the
					// lists behind them.
					membersList = new ArrayList<HashMap<String, String>>();

					DirectoryActivity.this.btn_more.setVisibility(View.GONE);

					for (int i = 0; i < members.length(); i++) {
						HashMap<String, String> map = new HashMap<String, String>();
						JSONObject entry = members.getJSONObject(i);
						// Each of these keys must be present in every entry. getString throws
						// JSONException otherwise, and the catch below ends the parse at that
						// entry.
						String userid = entry.getString("userid");
						String groups = entry.getString("groups");

						String avatar = entry.getString("avatar");
						String img_url = entry.getString("thumb");
						String name = entry.getString("name");
						String address = entry.getString("address");
						// The relative thumb path is prefixed with base_url; for example,
						// "pics/1.jpg" becomes base_url + "pics/1.jpg".
						String img_url1 = getResources().getString(
								R.string.base_url)
								+ img_url;
						map.put("userid", userid);
						map.put("groups", groups);
						map.put("thumb", img_url1);
						map.put("name", name);
						map.put("address", address);

						membersList.add(map);

					}
					if (members.length() < 10) {
						btn_more.setVisibility(View.GONE);
					}

					// The adapter is given this copy, and both filters clear and refill it in
					// place. membersListResult must stay this same object, or notifyDataSetChanged
					// in the filters would refresh a list the adapter no longer shows.
					membersListResult = new ArrayList<HashMap<String, String>>(
							membersList);
					adapter = new ListViewAdapter(DirectoryActivity.this,
							membersListResult);
					list_view.setAdapter(adapter);

					list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								final View view, int position, long id) {

							// Position indexes the filtered list, so a tap after filtering opens
							// the row as displayed, not the row at that index in membersList.
							HashMap<String, String> directory_entry = membersListResult
									.get(position);

							Intent intent = new Intent(
									DirectoryActivity.this,
									com.ixnolia.myHOApro.DirectoryViewActivity.class);

							intent.putExtra("userid",
									directory_entry.get("userid"));

							intent.putExtra("City",
									directory_entry.get("address"));

							System.out.println(directory_entry.get("userid"));

							startActivity(intent);

						}
					});

				} catch (Exception e) {
					e.printStackTrace();
				}

			} else {
				// Shows the raw text, such as an exception message or server output without a
				// known marker.
				DirectoryActivity.this.mProgressDialog.dismiss();
				Toast.makeText(getApplicationContext(), result,
						Toast.LENGTH_LONG).show();

			}

			// freshLoad is false only after More was tapped. The list then scrolls to the first row of
			// the requested page (page 2 puts row 20 at the top), and freshLoad is reset so later
			// reloads keep the list at the top.
			if (!freshLoad) {
				list_view.setSelectionFromTop(page * 10, 0);
				Log.v("Page", String.valueOf(page));
			}
			freshLoad = true;
			// Dismissing a dialog that is already dismissed does nothing, so the earlier dismiss
			// calls in the branches do not conflict with this one.
			DirectoryActivity.this.mProgressDialog.dismiss();
			// The counts are refreshed after every load, whatever the outcome.
			getNotifications();
		}

	}
}
