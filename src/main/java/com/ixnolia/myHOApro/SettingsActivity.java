package com.ixnolia.myHOApro;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gcm.GCMRegistrar;
import com.google.gson.Gson;
import com.ixnolia.library.R;
import com.ixnolia.myHOApro.api.model.Counts;
import com.ixnolia.myHOApro.api.model.MessageLists;
import com.ixnolia.myHOApro.api.model.NotificationResponse;

import java.util.ArrayList;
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
import org.apache.http.util.EntityUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class SettingsActivity extends Activity implements
		SimpleGestureFilter.SimpleGestureListener {
	private static final String TAG = "SettingsActivity";
	private SimpleGestureFilter detector;
	private NotificationManager mgr;
	private static final int NOTIFY_ME_ID = 1337;

	ConnectionDetector cd;
	AlertDialogManager alert = new AlertDialogManager();

	String appregid, type;
	ListView list;
	int notification, eventnotification;
	String[] web = { "Font Size", "Emergency Notification",
			"Terms of Service", "Privacy Policy", "App Support" };
	Integer[] imageId = { R.drawable.image_right1, R.drawable.image_right1,
			R.drawable.image_right1, R.drawable.image_right1,
			R.drawable.image_right1, R.drawable.image_right1,
			R.drawable.image_right1 };

	// define your menu buttons here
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
	private ListView listView;
	private RelativeLayout menuPanel;
	private LinearLayout slidingPanel;

	private Button menu_home;
	private RelativeLayout headerPanel;

	private boolean isExpanded;
	private int panelWidth;
	private ImageView menuViewButton;
	private DisplayMetrics metrics;
	FrameLayout.LayoutParams menuPanelParameters;
	FrameLayout.LayoutParams slidingPanelParameters;
	LinearLayout.LayoutParams listViewParameters;
	LinearLayout.LayoutParams headerPanelParameters;
	static String event;
	int invoiceCount = 0, contactHoaCounts = 0, classifiedsCounts = 0,
			eventsCounts = 0, notificationCount = 0, messageCount = 0;

	RelativeLayout rel_list_hide;
	private BroadcastReceiver logoutReceiver;

	/**
	 * Every touch goes to the gesture filter first so swipes are seen even over child views, then
	 * normal dispatch still runs.
	 */
	public boolean dispatchTouchEvent(MotionEvent me) {
		this.detector.onTouchEvent(me);
		return super.dispatchTouchEvent(me);
	}

	@Override
	public void onSwipe(int direction) {
		// Only codes 3 and 4 do anything: 3 closes the side menu and 4 opens it, the same two
		// branches as the menu button below. 1 and 2 are ignored.
		switch (direction) {

		case 1:
			break;
		case 2:
			break;
		case 3:
			isExpanded = false;
			menuPanel.setVisibility(View.INVISIBLE);
			// The title badge is hidden whenever its text is exactly "0" and shown for any other
			// text.
			if (txt_titlecount.getText().toString().equals("0")) {
				txt_titlecount.setVisibility(View.GONE);
			} else {
				txt_titlecount.setVisibility(View.VISIBLE);
			}
			// The collapse slides the panel from 0.75 of its own width back to 0, the reverse of
			// the expand offsets.
			CollapseAnimation collapse = new CollapseAnimation(slidingPanel,
					panelWidth, TranslateAnimation.RELATIVE_TO_SELF, 0.75f,
					TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
					TranslateAnimation.ABSOLUTE, 0.0f,
					TranslateAnimation.ABSOLUTE, 0.0f);
			// Re-enable the content behind the menu. The expand path disables it so taps do not
			// reach it while the menu is open.
			for (int i = 0; i < rel_list_hide.getChildCount(); i++) {
				View child = rel_list_hide.getChildAt(i);
				child.setEnabled(true);
			}

			break;
		case 4:
			isExpanded = true;
			menuPanel.setVisibility(View.VISIBLE);
			// The title badge stays hidden while the menu is open.
			txt_titlecount.setVisibility(View.GONE);
			ExpandAnimation expand = new ExpandAnimation(slidingPanel,
					panelWidth, TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
					TranslateAnimation.RELATIVE_TO_SELF, 0.75f,
					TranslateAnimation.ABSOLUTE, 0.0f,
					TranslateAnimation.ABSOLUTE, 0.0f);
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			if (getCurrentFocus() != null) imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
			for (int i = 0; i < rel_list_hide.getChildCount(); i++) {
				View child = rel_list_hide.getChildAt(i);
				child.setEnabled(false);
			}

			break;

		}

	}

	static TextView txt_notificcount, txt_communitname, txt_eventsnotif,
			txt_classinotif, txt_contactnotif, txt_invoicenotif,
			txt_notificationcount, txt_messages, txt_replymsg,
			txt_titlecount, txt_invoicenotific;

	public static final String MyPREFERENCES1 = "Login";

	SharedPreferences sharedpreference;
	SharedPreferences.Editor editor1;

	static String userid, communityid, lastlogin;
	int notificationChoice;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate");
		// Must be registered before getNotifications runs so the @Subscribe handlers receive the
		// results. It is unregistered in onDestroy.
		EventBus.getDefault().register(this);

		// Android requires this before setContentView, otherwise requestFeature throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		IntentFilter filter = new IntentFilter();
		// A logout broadcast closes this screen.
		filter.addAction("com.package.ACTION_LOGOUT");
		registerReceiver(logoutReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				Log.d("onReceive", "Logout in progress");
				finish();
			}
		}, filter);

		mgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		setContentView(R.layout.activity_settings2);

		rel_list_hide = (RelativeLayout) findViewById(R.id.rel_list_hide);

		detector = new SimpleGestureFilter(this, this);

		sharedpreference = getSharedPreferences(MyPREFERENCES1, MODE_PRIVATE);
		editor1 = sharedpreference.edit();

		userid = sharedpreference.getString("UserID", null);
		communityid = sharedpreference.getString("CommunityID", null);
		lastlogin = sharedpreference.getString("NOTIF", null);
		event = sharedpreference.getString("EVENT", null);

		txt_notificcount = (TextView) findViewById(R.id.txt_notif);
		txt_titlecount = (TextView) findViewById(R.id.title_count_);
		txt_communitname = (TextView) findViewById(R.id.txt_title1);
		txt_eventsnotif = (TextView) findViewById(R.id.txt_eventsnotif);
		txt_classinotif = (TextView) findViewById(R.id.txt_classinotif);
		txt_contactnotif = (TextView) findViewById(R.id.txt_contactnotif);
		txt_invoicenotif = (TextView) findViewById(R.id.txt_invoicenotif);
		txt_replymsg = (TextView) findViewById(R.id.txt_contactnotif);
		txt_messages = (TextView) findViewById(R.id.txt_message);

		// This has to come after the badge TextViews are looked up, because updateCounts uses
		// them. On this first call every count is still 0, so all badges start hidden.
		getNotifications();

		CustomList adapter = new CustomList(SettingsActivity.this, web, imageId);
		list = (ListView) findViewById(R.id.list);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {

				// The initial dialog choice comes from the GCM registration state: 0 if
				// registered, 1 if not. For row 1 it is overridden by the stored "NOTIFICS" value.
				if (GCMRegistrar
						.isRegistered(getApplicationContext()) == true) {
					notificationChoice = 0;
				} else {
					notificationChoice = 1;
				}
				if (position == 0) {
					Intent i = new Intent(getApplicationContext(),
							FontsActivity.class);

					finish();
					startActivity(i);
				}
				if (position == 1) {
					// "NOTIFICS" defaults to "off". Empty or "off" selects index 1 (OFF) and "on"
					// selects index 0. Any other value keeps the GCM-based choice.
					String notifics = sharedpreference.getString("NOTIFICS", "off");
					System.out.println("ss" + notifics);
					if (notifics.isEmpty() || notifics.equals("off")) {
						notificationChoice = 1;
					}
					if (notifics.equals("on")) {
						notificationChoice = 0;
					}
					final CharSequence[] items = { "ON", "OFF" };

					AlertDialog.Builder adb = new AlertDialog.Builder(
							SettingsActivity.this);

					adb.setTitle("Notification");
					// notificationChoice indexes items, so 0 is ON and 1 is OFF.
					adb.setSingleChoiceItems(items, notificationChoice,
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int item) {

									System.out.println(item);
									// ON when already registered saves the flag and sends at once.
									// When not registered, it needs a connection, opens
									// MainActivity with name and email extras, records
									// Page=Setting, and then sends.
									if (item == 0) {
										if (GCMRegistrar
												.isRegistered(getApplicationContext()) == true) {
											type = "on";
											appregid = sharedpreference
													.getString("RegID", null);

											editor1.putString("NOTIFICS", "on");
											editor1.commit();
											// SendResponse reads the fields type and appregid when
											// it runs, so both are set before execute.
											new SendResponse().execute();

										} else {
											cd = new ConnectionDetector(
													getApplicationContext());

											// Check for Internet Connection
											if (!cd.isConnectingToInternet()) {

												// Internet Connection is not
												// present
												alert.showAlertDialog(
														SettingsActivity.this,
														"Internet Connection Error",
														"Please connect to working Internet connection",
														false);
												// stop executing code by return
												return;
											}

											else {

												Intent i = new Intent(
														getApplicationContext(),
														MainActivity.class);

												String name = sharedpreference
														.getString("UserName",
																"Sample");
												String email = sharedpreference
														.getString("UserEmail",
																"sample.user@mail.example");
												i.putExtra("name", name);
												i.putExtra("email", email);

												finish();

												startActivity(i);
												type = "on";
												appregid = sharedpreference
														.getString("RegID",
																null);

												editor1.putString("NOTIFICS",
														"on");
												editor1.putString("Page",
														"Setting");
												editor1.commit();

												new SendResponse().execute();
											}
										}

									} else if (item == 1) {
										type = "off";
										appregid = sharedpreference.getString(
												"RegID", null);
										// OFF saves and sends only when a RegID is stored. Without
										// one, nothing is written or sent.
										if (appregid != null) {

											editor1.putString("NOTIFICS", "off");
											editor1.commit();
											new SendResponse().execute();
										}
									}
									// The no-connection branch returns before this line, so the
									// choice dialog stays open behind the error alert.
									dialog.dismiss();
								}

							});
					AlertDialog alert = adb.create();
					alert.show();
				} else if (position == 2) {
					Intent i = new Intent(getApplicationContext(), TermsActivity.class);

					finish();
					startActivity(i);

				} else if (position == 3) {
					Intent i = new Intent(getApplicationContext(),
							PrivacyActivity.class);

					finish();
					startActivity(i);

				} else if (position == 4) {
					Intent i = new Intent(getApplicationContext(),
							AppSupportActivity.class);

					finish();
					startActivity(i);

				}

			}

		});

		metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		// The side menu takes 75% of the screen width, e.g. 1080 px gives 810 px. This matches the
		// 0.75f offsets used by the animations.
		panelWidth = (int) (metrics.widthPixels * 0.75);

		headerPanel = (RelativeLayout) findViewById(R.id.top_lay);
		headerPanelParameters = (LinearLayout.LayoutParams) headerPanel
				.getLayoutParams();
		// Header and sliding panel are set to the full screen width so the panel keeps its size
		// while shifted by panelWidth.
		headerPanelParameters.width = metrics.widthPixels;
		headerPanel.setLayoutParams(headerPanelParameters);

		menuPanel = (RelativeLayout) findViewById(R.id.menuPanel);
		menuPanelParameters = (FrameLayout.LayoutParams) menuPanel
				.getLayoutParams();
		// set side panel width with 0.75 weight
		menuPanelParameters.width = panelWidth;
		menuPanel.setLayoutParams(menuPanelParameters);

		slidingPanel = (LinearLayout) findViewById(R.id.slidingPanel);
		slidingPanelParameters = (FrameLayout.LayoutParams) slidingPanel
				.getLayoutParams();
		// set sliding panel width to device width
		slidingPanelParameters.width = metrics.widthPixels;
		slidingPanel.setLayoutParams(slidingPanelParameters);

		listView = (ListView) findViewById(R.id.list_side);
		listViewParameters = (LinearLayout.LayoutParams) listView
				.getLayoutParams();
		// set listView width to device width
		listViewParameters.width = metrics.widthPixels;
		listView.setLayoutParams(listViewParameters);

		new MenuPanel(SettingsActivity.this);

		menuViewButton = (ImageView) findViewById(R.id.img_menu);
		menuViewButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				// The menu button toggles between the same two states that swipes 3 and 4 set.
				if (!isExpanded) {

					isExpanded = true;
					txt_titlecount.setVisibility(View.GONE);
					menuPanel.setVisibility(View.VISIBLE);
					ExpandAnimation expand = new ExpandAnimation(slidingPanel,
							panelWidth, TranslateAnimation.RELATIVE_TO_SELF,
							0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.75f,
							TranslateAnimation.ABSOLUTE, 0.0f,
							TranslateAnimation.ABSOLUTE, 0.0f);
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					if (getCurrentFocus() != null) imm.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(), 0);
					for (int i = 0; i < rel_list_hide.getChildCount(); i++) {
						View child = rel_list_hide.getChildAt(i);
						child.setEnabled(false);
					}

				} else {
					isExpanded = false;
					if (txt_titlecount.getText().toString().equals("0")) {
						txt_titlecount.setVisibility(View.GONE);
					} else {
						txt_titlecount.setVisibility(View.VISIBLE);
					}
					menuPanel.setVisibility(View.INVISIBLE);
					CollapseAnimation collapse = new CollapseAnimation(
							slidingPanel, panelWidth,
							TranslateAnimation.RELATIVE_TO_SELF, 0.75f,
							TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
							TranslateAnimation.ABSOLUTE, 0.0f,
							TranslateAnimation.ABSOLUTE, 0.0f);
					for (int i = 0; i < rel_list_hide.getChildCount(); i++) {
						View child = rel_list_hide.getChildAt(i);
						child.setEnabled(true);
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
		EventBus.getDefault().unregister(this);
		unregisterReceiver(logoutReceiver);
		super.onDestroy();
	}

	@Subscribe
	public void onCountsAvailable(Counts counts) {
		Log.d(TAG, "onCountsAvailable: " + new Gson().toJson(counts));
		invoiceCount = counts.getInvoiceCounts();
		contactHoaCounts = counts.getContactHOACounts();

		// When classifieds are hidden, their count is never taken and keeps its earlier value, 0
		// unless set before, so the badge stays hidden.
		boolean hideClassifieds = AppSettings.hideClassifieds(this);
		if (!hideClassifieds) {
			classifiedsCounts = counts.getClassifiedsCounts();
		}

		eventsCounts = counts.getEventsCounts();
		updateCounts();
	}

	@Subscribe
	public void onMessageListsAvailable(MessageLists messageLists) {
		Log.d(TAG, "onMessageListsAvailable - count:"
				+ messageLists.getReplyMessageList());
		// The message badge counts the entries of the reply message list.
		messageCount = messageLists.getReplyMessageList().size();
		updateCounts();
	}

	@Subscribe
	public void onNotificationResponseAvailable(
			NotificationResponse notificationResponse) {
		Log.d(TAG, "onNotificationResponseAvailable - count:"
				+ notificationResponse.getNotificationList().size());
		// The notification badge counts the entries of the notification list.
		notificationCount = notificationResponse.getNotificationList().size();
		updateCounts();
	}

	protected void getNotifications() {
		NotificationFunction.getNotifications(this, userid, communityid);
		NotificationFunction.getMessages(this, userid);
		NotificationFunction.getAllNotificationCounts(this, userid);
		updateCounts();
	}

	/**
	 * The title total covers only notifications, messages and invoices, e.g. 2 + 1 + 3 = 6. Events
	 * and classifieds have their own badges but are not added. Any badge whose count is 0 is
	 * hidden.
	 */
	private void updateCounts() {
		int allCount = notificationCount + messageCount + invoiceCount;
		if (allCount == 0) {
			txt_titlecount.setVisibility(View.GONE);
		} else {
			txt_titlecount.setVisibility(View.VISIBLE);
			txt_titlecount.setText(String.valueOf(allCount));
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

		// The contact badge is always hidden, whatever contactHoaCounts holds.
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
	 * Posts "type" ("on" or "off") and "gcm_regid" to base_url plus the emergencyenable path. The
	 * reply is only printed. Any exception is logged and its text kept in exe, as is the status
	 * line of a reply other than 200; then onPostExecute restores the stored choice and says so.
	 */
	class SendResponse extends AsyncTask<Void, Void, Void> {
		private ProgressDialog dialog;

		protected void onPreExecute() {
		}

		String exe = null;

		@Override
		protected Void doInBackground(Void... params) {

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

			nameValuePairs
					.add(new BasicNameValuePair("type", type));

			nameValuePairs.add(new BasicNameValuePair("gcm_regid", appregid));

			try {

				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost(
						getResources().getString(R.string.base_url)+"/webservice/registration/emergencyenable.php");
				// The pairs are sent form-url-encoded in the POST body.
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				HttpResponse response = httpclient.execute(httppost);
				HttpEntity entity = response.getEntity();
				String responseText = EntityUtils.toString(entity);
				System.out.println("Response" + responseText);
				if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) exe = response.getStatusLine().toString();

			} catch (Exception e) {

				Log.e("log_tag", "Error in http connection " + e.toString());

				exe = e.toString();
			}
			return null;
		}

		protected void onProgressUpdate(Void... values) {
		}

		protected void onPostExecute(Void v) {
			if (exe != null) {
				editor1.putString("NOTIFICS", notificationChoice == 0 ? "on" : "off").commit();
				Toast.makeText(getApplicationContext(), "Internet Connection Failure", Toast.LENGTH_LONG).show();
			}
		}

	}

}
