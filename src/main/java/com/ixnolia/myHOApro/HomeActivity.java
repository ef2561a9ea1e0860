/*
 * Shows a community's home feed, with its badges, a slide-out menu and a one-time tutorial.
 * onCreate reads the user and community from the "Login" preferences, wires icons that finish this
 * screen and open another, sizes the menu panel from the screen width and may start the popup
 * chain run by showNextPopup. loadFeed starts DownloadHomeJSON, whose background step calls
 * advertisment for a rotating banner and then fetches a 20-row page of activities and the group
 * notices. Its onPostExecute merges them into homeList, sorts them with TypeCompareDown and binds
 * a new ListViewHome. Badge counts arrive through EventBus subscribers and are redrawn by
 * updateCounts, while the adapter's like and flag buttons edit homeList rows in place and post the
 * change to the server.
 */
package com.ixnolia.myHOApro;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.config.AppConfig;
import com.google.gson.Gson;
import com.ixnolia.library.R;
import com.ixnolia.myHOApro.api.model.Counts;
import com.ixnolia.myHOApro.api.model.MessageLists;
import com.ixnolia.myHOApro.api.model.NotificationResponse;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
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
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends Activity {

    /**
     * Tag for every log line this activity writes, taken from the class name.
     */
    private static final String TAG = HomeActivity.class.getSimpleName();

    private static final String TAG_USERHOME = "UserActivities";
    public static final String MyPREFERENCES1 = "Login";
    /**
     * JSON keys used twice: to read each activity object from the server and as keys of the row
     * maps the adapter reads. The adapter also reads some rows by the literal strings
     * ("thumbnail", "image", "created", "app", "flaged_user"), so changing a value here must be
     * matched there.
     */
    public static final String TAG_ID = "id", TAG_CMID = "comment_id", TAG_TITLE = "title", TAG_LOCATION = "location", TAG_CONTENT = "content",
            TAG_POSTDATE = "created", TAG_FLAG_CNT = "flag_count", TAG_FLAG_USER = "flaged_user",
            TAG_UNAME = "image", TAG_UIMAGE = "thumbnail", TAG_APP = "app", TAG_LIKEMEM = "likedmembers", TAG_NAME = "name";
    /**
     * Static and filled in onCreate from the "Login" preferences; the background tasks send them
     * as request parameters, and a missing preference leaves them null.
     */
    static String userid, communityid;
    public static final String MyPREFERENCES = "MyPrefs";
    public static final String POPUPPREFERENCES1 = "PopupPref";
    /**
     * Result of the most recent connectivity check made by loadFeed.
     */
    static Boolean isInternetPresent = false;
    ConnectionDetector cd;
    /**
     * Rebuilt by advertisment on the background thread, one map per banner with "Image URL" and
     * "Target_URL" keys. It is null until the first load runs, which the banner click handler
     * checks.
     */
    ArrayList<HashMap<String, String>> bannerListResult;
    /**
     * homeList holds the rows the adapter shows; a fresh load clears it and a "more" load appends
     * to it.
     */
    ArrayList<HashMap<String, String>> homeList, homeListResult;
    /**
     * image_url is scratch space reused for each row parsed in onPostExecute.
     */
    String result, image_url;
    String communityname;

    ImageView img_ad, img_doc, addimage;
    private ImageView directorys, eventss, contacts, classifiedss;
    static TextView txt_communitname, txt_notificcount, txt_contactnotif, txt_classinotif, txt_eventsnotif, txt_invoicenotif, txt_messages, txt_replymsg, txt_titlecount;

    String flagc, flagg_cnt;
    Handler handler = new Handler();
    /**
     * page is zero-based and scaled by 20 into the request start. adIndex is the next banner to
     * show and is persisted; adShown is the banner now on screen, which the banner click opens.
     */
    int page, adIndex, adShown;
    String likeid, event;
    String lastlogin;
    int inv_count;
    ImageView homeimg;
    FrameLayout mylayout;
    RelativeLayout popup_contact, popup_classifieds, popup_directory, popup_events;
    RelativeLayout events2_la, events2_lay, events2_lay1, events2_lay2;
    Button btn_like, btn_more;
    LinearLayout lin_list_hide;

    JSONArray userHome = null;
    HomeActivity.ListViewHome adapter;
    ListView home_listview;
    protected SwipeRefreshLayout swipeContainer;
    LayoutInflater inflater;
    View itemView;
    int notification, events;
    View footerView, layout_back;
    /**
     * True means the next download replaces the list. Only the "more" button sets it false, and
     * onPostExecute sets it back to true after every download.
     */
    Boolean freshLoad = true;
    PopupWindow windows_back;
    /**
     * Reset at the start of every download; paramexe is set when either request throws.
     */
    boolean protocolexe, unknownhost, paramexe, jsonexe;
    private RelativeLayout menuPanel, headerPanel;
    /**
     * Menu panel width, three quarters of the screen width in pixels.
     */
    private int panelWidth;
    private Button directoryMenuButton;
    private Button invoiceMenuButton;
    private Button messageMenuButton;
    private Button contactMenuButton;
    private Button classifiedMenuButton;
    private Button eventsMenuButton;
    private Button localDealMenuButton;
    private Button notificationMenuButton;
    private Button myProfileMenuButton;
    private Button settingsMenuButton;
    private Button logoutMenuButton;
    private Button menu;
    private ImageView menuViewButton;
    private Button test;

    // slidable panel
    private LinearLayout slidingPanel;
    FrameLayout.LayoutParams menuPanelParameters, slidingPanelParameters;

    // metrics
    private DisplayMetrics metrics;

    /**
     * Whether the menu is open; toggled by menuViewButton and set back to false in onResume.
     */
    private boolean isExpanded;

    private ListView listView;
    LinearLayout.LayoutParams headerPanelParameters, listViewParameters;
    /**
     * Step of the tutorial sequence. It starts at -1 because showNextPopup increments before it
     * dispatches, so the first call shows step 0.
     */
    int currentPopup = -1;
    /**
     * The badge counts drawn by updateCounts; each is written by one of the subscriber methods and
     * stays 0 until that subscriber runs.
     */
    int invoiceCount = 0;
    int contactHoaCounts = 0;
    int classifiedsCounts = 0;
    int eventsCounts = 0;
    int notificationCount = 0;
    int messageCount = 0;

    View txt_title;

    String uid;

    SharedPreferences sharedpreference;
    SharedPreferences sharedpreferences_popup;
    SharedPreferences sharedpreferences;

    Editor editor;
    Editor editor_popup;
    Runnable refresh;
    /**
     * The "Popup" value from PopupPref. "1" starts the tutorial in onCreate, and showPopupHelp
     * overwrites it with "2" so the tutorial does not start on later launches.
     */
    String shared_popup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        // Registers for EventBus delivery to the three @Subscribe methods below; onDestroy
        // unregisters.
        EventBus.getDefault().register(this);
        page = 0;

        // The window feature has to be requested before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_message2);

        // Lookup the swipe container view
        swipeContainer = (SwipeRefreshLayout) findViewById(R.id.swipeContainer);
        // Setup refresh listener which triggers new data loading
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Log.d(TAG, "Refreshing content");
                // A pull-to-refresh goes back to the first page and shows the "more" button again,
                // since a short last page may have hidden it. freshLoad is left as it is, so after
                // a normal load the list is replaced.
                page = 0;
                btn_more.setVisibility(View.VISIBLE);
                loadFeed();
            }
        });

        lin_list_hide = (LinearLayout) findViewById(R.id.lin_list_hide);

        events2_lay1 = (RelativeLayout) findViewById(R.id.events2_lay1);
        events2_lay = (RelativeLayout) findViewById(R.id.events2_lay);
        events2_lay2 = (RelativeLayout) findViewById(R.id.events2_lay2);
        events2_la = (RelativeLayout) findViewById(R.id.classi_lay);

        popup_directory = (RelativeLayout) findViewById(R.id.directory_lay);
        popup_contact = (RelativeLayout) findViewById(R.id.contact_lay);
        popup_classifieds = (RelativeLayout) findViewById(R.id.classi_lay);
        popup_events = (RelativeLayout) findViewById(R.id.events_lay);

        txt_title = this.findViewById(R.id.dividerHeaderBottom);
        LayoutInflater inflater = (LayoutInflater) getApplicationContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The footer holding the "more" button is inflated separately and attached to the list
        // further down.
        footerView = inflater.inflate(R.layout.footer, null, false);
        btn_more = (Button) footerView.findViewById(R.id.btn_more);

        sharedpreference = getSharedPreferences(MyPREFERENCES1, Context.MODE_PRIVATE);
        editor = sharedpreference.edit();

        // Any of these may be null when the preference is missing; the values are sent as they are
        // in the request parameters.
        userid = sharedpreference.getString("UserID", null);
        lastlogin = sharedpreference.getString("NOTIF", null);
        event = sharedpreference.getString("EVENT", null);
        home_listview = (ListView) findViewById(R.id.list_messagee);
        homeList = new ArrayList<HashMap<String, String>>();
        // The stored banner position, so the rotation continues from where the last launch left
        // off.
        adIndex = sharedpreference.getInt("AdvertisementID", 0);
        communityid = sharedpreference.getString("CommunityID", null);

        Log.d(TAG, "Community ID: " + communityid);

        communityname = sharedpreference.getString("CommunityName", null);

        cd = new ConnectionDetector(getApplicationContext());
        addimage = (ImageView) findViewById(R.id.img_add);
        directorys = (ImageView) findViewById(R.id.image_directory);
        eventss = (ImageView) findViewById(R.id.image_events);
        contacts = (ImageView) findViewById(R.id.image_contact);
        classifiedss = (ImageView) findViewById(R.id.image_classi);
        txt_notificcount = (TextView) findViewById(R.id.txt_notif);

        txt_titlecount = (TextView) findViewById(R.id.title_count_);
        txt_communitname = (TextView) findViewById(R.id.txt_title1);
        txt_eventsnotif = (TextView) findViewById(R.id.txt_eventsnotif);
        txt_classinotif = (TextView) findViewById(R.id.txt_classinotif);
        txt_contactnotif = (TextView) findViewById(R.id.txt_contactnotif);
        txt_invoicenotif = (TextView) findViewById(R.id.txt_invoicenotif);
        txt_messages = (TextView) findViewById(R.id.txt_message);
        txt_replymsg = (TextView) findViewById(R.id.txt_contactnotif);
        txt_communitname.setText(communityname);
        img_ad = (ImageView) findViewById(R.id.img_ad);

        // The footer is added before any adapter is set, which older platform versions require for
        // addFooterView.
        home_listview.addFooterView(footerView);
        img_doc = (ImageView) findViewById(R.id.img_comdoc);

        // When this flag hides the docs icon, showNextPopup also skips tutorial step 2, which
        // points at the icon.
        if (AppConfig.showCommunityDocsIcon) {
            Log.d(TAG, "Showing community docs");
            img_doc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(HomeActivity.this, CommunityDocucments.class);
                    // Each navigation click finishes this screen before starting the next one, so
                    // the home screen is not left on the back stack.
                    finish();
                    startActivity(i);
                }
            });
        } else {
            Log.d(TAG, "Hiding community docs");
            img_doc.setVisibility(View.INVISIBLE);
        }

        if (AppSettings.feedPostingDisallowed(this)) {
            addimage.setVisibility(View.INVISIBLE);
        }

        // A local LinearLayout that hides the Button field of the same name. Rows are removed from
        // the icon bar according to AppSettings.
        LinearLayout menu = (LinearLayout) findViewById(R.id.linear_menu_lay);
        if (AppSettings.hideDirectory(this)) {
            menu.removeView(findViewById(R.id.directory_lay));
        }

        if (AppSettings.hideClassifieds(this)) {
            menu.removeView(findViewById(R.id.classi_lay));
        }


        btn_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v == btn_more) {
                    // load the next page and keep the list position
                    freshLoad = false;
                    page += 1;
                    loadFeed();
                }
            }
        });
        img_ad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // nothing to open while no banner has loaded (offline, or before the first load)
                if (bannerListResult == null || adShown >= bannerListResult.size()) {
                    return;
                }
                // adShown, not adIndex, is used here: by the time the banner is visible,
                // advertisment has already moved adIndex on to the next banner.
                String target = bannerListResult.get(adShown).get("Target_URL");
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(target));
                finish();
                startActivity(i);
            }
        });

        addimage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(), AddPostActivity.class);
                finish();
                startActivity(i);

            }
        });

        directorys.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RelativeLayout view = (RelativeLayout) findViewById(R.id.directory_lay);
                // The tapped row gets a grey highlight just before the screen changes; the other
                // icons do the same with their own rows.
                view.setBackgroundColor(Color.parseColor("#DDDDDD"));
                Intent i = new Intent(getApplicationContext(), DirectoryActivity.class);
                finish();
                startActivity(i);

            }
        });
        eventss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RelativeLayout view = (RelativeLayout) findViewById(R.id.events_lay);
                view.setBackgroundColor(Color.parseColor("#DAD8D8"));

                Intent i = new Intent(getApplicationContext(), EventsActivity.class);
                finish();
                startActivity(i);
            }
        });
        contacts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RelativeLayout view = (RelativeLayout) findViewById(R.id.contact_lay);
                view.setBackgroundColor(Color.parseColor("#DAD8D8"));

                Intent i = new Intent(getApplicationContext(), ContactActivity.class);
                finish();
                startActivity(i);
            }
        });

        classifiedss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RelativeLayout view = (RelativeLayout) findViewById(R.id.classi_lay);
                view.setBackgroundColor(Color.parseColor("#DAD8D8"));
                Intent i = new Intent(getApplicationContext(), ClassifiedActivity.class);
                finish();
                startActivity(i);
            }
        });

        metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // For example, a screen 1080 pixels wide gives (int)(1080 * 0.75) = 810 pixels for the
        // menu panel.
        panelWidth = (int) ((metrics.widthPixels) * 0.75);

        // Animation Initialisation
        // header panel
        headerPanel = (RelativeLayout) findViewById(R.id.header);
        headerPanelParameters = (LinearLayout.LayoutParams) headerPanel.getLayoutParams();
        // The header, sliding panel and list are set to the full screen width in pixels instead of
        // being left to the layout, while the menu panel gets only panelWidth.
        headerPanelParameters.width = metrics.widthPixels;
        headerPanel.setLayoutParams(headerPanelParameters);

        menuPanel = (RelativeLayout) findViewById(R.id.menuPanel);
        menuPanelParameters = (FrameLayout.LayoutParams) menuPanel.getLayoutParams();
        menuPanelParameters.width = panelWidth;
        menuPanel.setLayoutParams(menuPanelParameters);

        // sliding panel
        slidingPanel = (LinearLayout) findViewById(R.id.slidingPanel);
        slidingPanelParameters = (FrameLayout.LayoutParams) slidingPanel.getLayoutParams();
        slidingPanelParameters.width = metrics.widthPixels;
        slidingPanel.setLayoutParams(slidingPanelParameters);

        listView = (ListView) findViewById(R.id.list);
        listViewParameters = (LinearLayout.LayoutParams) listView.getLayoutParams();
        listViewParameters.width = metrics.widthPixels;
        listView.setLayoutParams(listViewParameters);

        // menu panel
        new MenuPanel(this);

        menuViewButton = (ImageView) findViewById(R.id.menuViewButton);
        menuViewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opening: shows the menu panel, hides the title badge, hides the soft keyboard
                // and disables every child of events2_lay and lin_list_hide so they ignore taps
                // while the menu is open.
                if (!isExpanded) {
                    isExpanded = true;

                    menuPanel.setVisibility(View.VISIBLE);
                    txt_titlecount.setVisibility(View.GONE);
                    ExpandAnimation expandAnimation = new ExpandAnimation(slidingPanel, panelWidth, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.75f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f);

                    InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(findViewById(android.R.id.content).getWindowToken(), 0);

                    for (int i = 0; i < events2_lay.getChildCount(); i++) {
                        View view_loop = events2_lay.getChildAt(i);
                        view_loop.setEnabled(false);
                    }
                    for (int i = 0; i < lin_list_hide.getChildCount(); i++) {
                        View view_loop = lin_list_hide.getChildAt(i);
                        view_loop.setEnabled(false);
                    }

                } else {
                    // Closing reverses those steps and re-enables the same children.
                    isExpanded = false;
                    menuPanel.setVisibility(View.INVISIBLE);
                    // The title badge returns only when its text is not "0"; updateCounts hides it
                    // when the total is zero.
                    if (txt_titlecount.getText().toString().equals("0")) {
                        txt_titlecount.setVisibility(View.GONE);
                    } else {
                        txt_titlecount.setVisibility(View.VISIBLE);
                    }

                    CollapseAnimation collapseAnimation = new CollapseAnimation(slidingPanel, panelWidth, Animation.RELATIVE_TO_SELF, 0.75f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f);
                    for (int i = 0; i < events2_lay.getChildCount(); i++) {
                        View view_loop = events2_lay.getChildAt(i);
                        view_loop.setEnabled(true);
                    }
                    for (int i = 0; i < lin_list_hide.getChildCount(); i++) {
                        View view_loop = lin_list_hide.getChildAt(i);
                        view_loop.setEnabled(true);
                    }

                }
            }
        });

        // Separate preference file that only tracks whether the tutorial still has to run.
        sharedpreferences_popup = getSharedPreferences(POPUPPREFERENCES1, Context.MODE_PRIVATE);
        shared_popup = sharedpreferences_popup.getString("Popup", null);

        layout_back = getLayoutInflater().inflate(R.layout.hme_popup_back, null);
        layout_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "onClick layout_back");
                // Tapping the dimmed backdrop moves the tutorial on, just as dismissing a callout
                // does.
                showNextPopup();
            }
        });
        // Full-screen focusable backdrop shown in step 0 by showPopupHelp and dismissed once
        // showNextPopup runs past the last step.
        windows_back = new PopupWindow(layout_back, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);

        Log.v("shared_popup", shared_popup);
        // Only the stored value "1" starts the tutorial.
        if (shared_popup.equals("1")) {
            showNextPopup();
        }

        // First load of page 0; the same method serves refresh, "more" and the reload after
        // flagging.
        loadFeed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Coming back to this screen starts with the menu closed, so the next tap on
        // menuViewButton opens it.
        isExpanded = false;
        menuPanel.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Checks connectivity and then starts a DownloadHomeJSON, which reads page and freshLoad when
     * it runs. When offline it only shows a toast, and page and freshLoad keep the values the
     * caller set.
     */
    private void loadFeed() {
        // get Internet status
        isInternetPresent = cd.isConnectingToInternet();

        if (isInternetPresent) {
            // Internet Connection is Present
            // Download JSON Data into ListView
            new DownloadHomeJSON().execute();
        } else {
            // Internet connection is not present
            Toast.makeText(getApplicationContext(), "Please Check the Internet Connection", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering stops the bus from delivering events to a destroyed activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe
    public void onCountsAvailable(Counts counts) {
        Log.d(TAG, "onCountsAvailable: " + new Gson().toJson(counts));
        invoiceCount = counts.getInvoiceCounts();
        contactHoaCounts = counts.getContactHOACounts();
        if (!AppSettings.hideClassifieds(HomeActivity.this)) {
            classifiedsCounts = counts.getClassifiedsCounts();
        }
        eventsCounts = counts.getEventsCounts();
        updateCounts();
    }

    @Subscribe
    public void onMessageListsAvailable(MessageLists messageListsResultBean) {
        Log.d(TAG, "onMessageListsAvailable - count:" + messageListsResultBean.getReplyMessageList());
        messageCount = 0;
        if (messageListsResultBean.getReplyMessageList() != null) {
            for (int i = 0; i < messageListsResultBean.getReplyMessageList().size(); i++) {
                if (messageListsResultBean.getReplyMessageList().get(i).getIsRead().equalsIgnoreCase("0"))
                    messageCount++;
            }
        }
        updateCounts();
    }

    @Subscribe
    public void onNotificationResponseAvailable(NotificationResponse notificationResponse) {
        Log.d(TAG, "onNotificationResponseAvailable - count:" + notificationResponse.getNotificationList().size());
        notificationCount = notificationResponse.getNotificationList().size();
        updateCounts();
    }

    @SuppressLint("NewApi")
    private void showPopupHelp() {
        Log.d(TAG, "showPopupHelp");
        editor_popup = sharedpreferences_popup.edit();

        // Storing Data using SharedPreferences
        editor_popup.putString("Popup", "2");
        editor_popup.commit();

        handler.post(new Runnable() {
            @SuppressLint("StaticFieldLeak")
            @Override
            public void run() {
                new AsyncTask<Void, Void, Void>() {

                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();

                    }

                    @Override
                    protected void onPostExecute(Void result) {
                        super.onPostExecute(result);
                        windows_back.showAtLocation(slidingPanel, Gravity.CENTER, 0, 0);
                    }

                    @Override
                    protected Void doInBackground(Void... params) {
                        return null;
                    }
                }.execute();
            }
        });
    }

    /**
     * Advances the tutorial one step. Step 0 is the backdrop; steps 1 to 7 anchor callouts to the
     * menu button, docs icon, add button, directory, contact, classifieds and events rows. Each
     * callout's dismiss listener calls back here. When the docs icon is hidden, step 2 recurses
     * straight into step 3, and any step past 7 dismisses the backdrop.
     */
    private void showNextPopup() {
        currentPopup++;
        Log.d(TAG, "showNextPopup: " + currentPopup);
        switch (currentPopup) {
            case 0:
                showPopupHelp();
                break;
            case 1:
                showPopup1();
                break;
            case 2:
                if (AppConfig.showCommunityDocsIcon) {
                    loadPopup2();
                } else {
                    showNextPopup();
                }

                break;
            case 3:
                loadPopup3();
                break;
            case 4:
                loadPopup4();
                break;
            case 5:
                loadPopup5();
                break;
            case 6:
                loadPopup6();
                break;
            case 7:
                loadPopup7();
                break;
            default:
                windows_back.dismiss();
        }
    }

    /**
     * Step 1 is shown through the handler, unlike the later steps. Tapping the image inside the
     * callout dismisses it, and any dismissal runs the listener that moves on to the next step.
     */
    private void showPopup1() {
        Log.d(TAG, "showPopup1");
        final View popupView = getLayoutInflater().inflate(R.layout.hme_popup1, null);
        final PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Log.d(TAG, "popupWindow dismissed");
                showNextPopup();
            }
        });
        handler.post(new Runnable() {
            @Override
            public void run() {
                popupWindow.showAsDropDown(menuViewButton);
            }
        });
        ImageView imageView = (ImageView) popupView.findViewById(R.id.image);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "image onClick");
                popupWindow.dismiss();
            }
        });
    }

    /**
     * Step 2, anchored below the community docs icon. The dismiss listener is attached after
     * showAsDropDown, but still before any dismissal can run on the UI thread.
     */
    private void loadPopup2() {
        Log.d(TAG, "loadPopup2");
        final View popupView = getLayoutInflater().inflate(R.layout.hme_popup2, null);
        final PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.showAsDropDown(img_doc);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Log.d(TAG, "popupWindow dismissed");
                showNextPopup();
            }
        });
        ImageView imageView = (ImageView) popupView.findViewById(R.id.image);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "image onClick");
                popupWindow.dismiss();
            }
        });
    }

    /**
     * Step 3, anchored below the add-post button.
     */
    private void loadPopup3() {
        Log.d(TAG, "loadPopup3");
        final View popupView = getLayoutInflater().inflate(R.layout.hme_popup3, null);
        final PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.showAsDropDown(addimage);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Log.d(TAG, "popupWindow dismissed");
                showNextPopup();
            }
        });
        ImageView imageView = (ImageView) popupView.findViewById(R.id.image);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "image onClick");
                popupWindow.dismiss();
            }
        });
    }

    /**
     * Step 4, anchored below the directory row.
     */
    private void loadPopup4() {
        Log.d(TAG, "loadPopup4");
        final View popupView = getLayoutInflater().inflate(R.layout.hme_popup4, null);
        final PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.showAsDropDown(popup_directory);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Log.d(TAG, "popupWindow dismissed");
                showNextPopup();
            }
        });
        ImageView imageView = (ImageView) popupView.findViewById(R.id.image);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "image onClick");
                popupWindow.dismiss();
            }
        });
    }

    /**
     * Step 5, anchored below the contact row.
     */
    private void loadPopup5() {
        Log.d(TAG, "loadPopup5");
        final View popupView = getLayoutInflater().inflate(R.layout.hme_popup5, null);
        final PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.showAsDropDown(popup_contact);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Log.d(TAG, "popupWindow dismissed");
                showNextPopup();
            }
        });
        ImageView imageView = (ImageView) popupView.findViewById(R.id.image);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "image onClick");
                popupWindow.dismiss();
            }
        });

    }

    /**
     * Step 6, anchored below the classifieds row.
     */
    private void loadPopup6() {
        Log.d(TAG, "loadPopup6");
        final View popupView = getLayoutInflater().inflate(R.layout.hme_popup6, null);
        final PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.showAsDropDown(popup_classifieds);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Log.d(TAG, "popupWindow dismissed");
                showNextPopup();
            }
        });
        ImageView imageView = (ImageView) popupView.findViewById(R.id.image);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "image onClick");
                popupWindow.dismiss();
            }
        });

    }

    /**
     * Last step, anchored below the events row. Its dismissal takes currentPopup to 8, which
     * reaches the default case and dismisses the backdrop.
     */
    private void loadPopup7() {
        Log.d(TAG, "loadPopup7");
        final View popupView = getLayoutInflater().inflate(R.layout.hme_popup7, null);
        final PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.showAsDropDown(popup_events);
        ImageView imageView = (ImageView) popupView.findViewById(R.id.image);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "image onClick");
                popupWindow.dismiss();
            }
        });
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Log.d(TAG, "popupWindow dismissed");
                showNextPopup();
            }
        });

    }

    /**
     * Runs on the download thread, called from doInBackground. It posts banner=mobile, rebuilds
     * bannerListResult, downloads and shows the banner at adIndex, then moves adIndex on and saves
     * it. For example, with 3 banners and a stored 2, banner 2 is shown and 0 is saved.
     */
    public void advertisment() {
        InputStream is;
        String banner_url;
        URL url = null;
        HttpClient httpclient = new DefaultHttpClient();
        banner_url = getResources().getString(R.string.base_url) + "webservice/registration/banners.php";
        HttpPost httppost = new HttpPost(banner_url);

        BasicNameValuePair basicNameValuePair = new BasicNameValuePair("banner", "mobile");
        List<NameValuePair> nameValuePairList = new ArrayList<>();

        nameValuePairList.add(basicNameValuePair);

        try {
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairList));
            // The list is replaced before the request, so after a failed request the click handler
            // finds an empty list and does nothing.
            bannerListResult = new ArrayList<HashMap<String, String>>();

            HttpResponse response = httpclient.execute(httppost);
            HttpEntity httpEntity = response.getEntity();
            is = httpEntity.getContent();
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            final String result = sb.toString();
            // An empty body ends the call before any rotation, so the stored index is not
            // advanced.
            if (result.equals("")) {
                Toast.makeText(getApplicationContext(), "Empty Result", Toast.LENGTH_SHORT).show();
                return;
            }
            // A body without the "BannerList" key is ignored in the same way.
            if (!result.contains("BannerList")) {
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(result);
                JSONArray bannerJson = jsonObject.getJSONArray("BannerList");

                for (int i = 0; i < bannerJson.length(); i++) {
                    HashMap<String, String> map1 = new HashMap<String, String>();
                    JSONObject bannerObject = bannerJson.getJSONObject(i);
                    String img = bannerObject.getString("image_url");
                    String advertiserid = bannerObject.getString("advertiser_id");
                    String targetUrl = bannerObject.getString("target_url");
                    // The full image address is built from base_url, the advertiser id and the
                    // file name.
                    map1.put("Image URL", getResources().getString(R.string.base_url) + "images/stories/ad_agency/" + advertiserid + "/" + img);
                    map1.put("Target_URL", targetUrl);
                    bannerListResult.add(map1);
                }

                // a stored index past the end of a shorter list starts the rotation over
                if (adIndex >= bannerListResult.size()) {
                    adIndex = 0;
                }
                try {
                    HashMap<String, String> resultp = bannerListResult.get(adIndex);
                    adShown = adIndex;
                    Log.v("Position", String.valueOf(adIndex));
                    url = new URL(resultp.get("Image URL"));

                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }

                // url stays null when the address is malformed; then no image is loaded, but the
                // rotation below still advances.
                if (url != null) {
                    try {
                        // The bitmap is downloaded on this background thread; only setting it on
                        // the view is moved to the UI thread.
                        final Bitmap bitmap = BitmapFactory.decodeStream(url.openConnection().getInputStream());

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                img_ad.setImageBitmap(bitmap);
                            }
                        });

                    } catch (IOException e) {
                        Log.e(TAG, "decode bitmap error", e);
                    }
                }
                // rotate to the next banner for the next load
                if (adIndex == bannerListResult.size() - 1) {
                    adIndex = 0;
                    editor.putInt("AdvertisementID", adIndex);
                } else {
                    adIndex++;
                    editor.putInt("AdvertisementID", adIndex);
                }
                // commit writes synchronously, so the next load reads the new position.
                editor.commit();
            } catch (Exception e) {
                Log.e(TAG, "JSON error", e);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Asks NotificationFunction for notifications, messages and counts. updateCounts then redraws
     * the badges from the counts already held, and each subscriber method redraws again when its
     * event arrives.
     */
    protected void getNotifications(){

        NotificationFunction.getNotifications(HomeActivity.this, userid, communityid);
        NotificationFunction.getMessages(HomeActivity.this, userid);
        NotificationFunction.getAllNotificationCounts(HomeActivity.this, userid);

        updateCounts();
    }

    /**
     * The title badge adds notifications, messages and invoices but not events or classifieds; for
     * example 2 + 1 + 0 shows "3". Each badge is hidden at zero.
     */
    private void updateCounts() {
        int totalcount = notificationCount + messageCount + invoiceCount;
        if (totalcount == 0) {
            txt_titlecount.setVisibility(View.GONE);
        } else {
            txt_titlecount.setVisibility(View.VISIBLE);
            txt_titlecount.setText(String.valueOf(totalcount));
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
        // When classifieds are hidden, their badge is left untouched.
        if (!AppSettings.hideClassifieds(HomeActivity.this)) {
            if (classifiedsCounts == 0) {
                txt_classinotif.setVisibility(View.GONE);
            } else {
                txt_classinotif.setVisibility(View.VISIBLE);
                txt_classinotif.setText(String.valueOf(classifiedsCounts));
            }
        }
        // the contact badge is always hidden
        txt_contactnotif.setVisibility(View.GONE);

        if (messageCount == 0) {
            txt_messages.setVisibility(View.GONE);
        } else {
            txt_messages.setVisibility(View.VISIBLE);
            txt_messages.setText(String.valueOf(messageCount));
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    /**
     * result1 holds the activity body and result2 the notices body; each stays null when its
     * request throws.
     */
    private class DownloadHomeJSON extends AsyncTask<Void, Void, Void> {
        String result1, result2;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The spinner stays on until onPostExecute, which covers the banner, the feed and the
            // notices requests.
            swipeContainer.setRefreshing(true);
        }

        @Override
        protected Void doInBackground(Void... params) {

            protocolexe = false;
            unknownhost = false;
            paramexe = false;
            jsonexe = false;
            // The banner is fetched first on the same thread, so the feed request waits for the
            // banner image download.
            advertisment();
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost post = new HttpPost(getResources().getString(R.string.base_url) + "webservice/registration/communityactivities.php");
            // Page size is 20: page 2 asks for start "40" with end "20".
            String start = String.valueOf(page * 20);

            BasicNameValuePair get_CommunityId = new BasicNameValuePair("communityid", communityid);
            BasicNameValuePair get_Start = new BasicNameValuePair("start", start);
            BasicNameValuePair get_End = new BasicNameValuePair("end", "20");

            List<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>();
            nameValuePairList.add(get_CommunityId);

            nameValuePairList.add(get_Start);

            nameValuePairList.add(get_End);

            try {
                post.setEntity(new UrlEncodedFormEntity(nameValuePairList));
                HttpResponse httpResponse = httpClient.execute(post);
                int statuscode = httpResponse.getStatusLine().getStatusCode();
                String statusMsg = httpResponse.getStatusLine().getReasonPhrase();
                // A status other than 200 only raises a toast; the body is still read and parsed.
                if (statuscode != HttpStatus.SC_OK) {
                    Toast.makeText(getApplicationContext(), statusMsg, Toast.LENGTH_LONG).show();
                }
                HttpEntity httpEntity = httpResponse.getEntity();
                InputStream inputStream = httpEntity.getContent();
                InputStreamReader reader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(reader);
                StringBuilder stringBuilder = new StringBuilder();
                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    stringBuilder.append(line);
                }
                result1 = stringBuilder.toString();

            } catch (Exception e) {
                Log.e(TAG, "UrlEncodedFormEntity argument", e);
                paramexe = true;
                e.printStackTrace();
            }

            // getting the group notifications
            HttpClient httpClientEG = new DefaultHttpClient();
            // Group notices for the community, keyed by groupid and userid.
            HttpPost httppostEG = new HttpPost(getResources().getString(R.string.base_url) + "/webservice/registration/getAllMessageNotification.php?action=getNotification");

            BasicNameValuePair get_CommunityIdEG = new BasicNameValuePair("groupid", communityid);
            BasicNameValuePair Usermess = new BasicNameValuePair("userid", userid);
            List<NameValuePair> nameValuePairListLEG = new ArrayList<NameValuePair>();
            nameValuePairListLEG.add(get_CommunityIdEG);
            nameValuePairListLEG.add(Usermess);

            try {
                httppostEG.setEntity(new UrlEncodedFormEntity(nameValuePairListLEG));
                // Making HTTP Request
                HttpResponse responseEG = httpClientEG.execute(httppostEG);
                int statuscode = responseEG.getStatusLine().getStatusCode();
                String statusMsg = responseEG.getStatusLine().getReasonPhrase();
                if (statuscode != HttpStatus.SC_OK) {
                    Toast.makeText(getApplicationContext(), statusMsg, Toast.LENGTH_LONG).show();
                }
                HttpEntity httpEntity = responseEG.getEntity();
                InputStream inputStream = httpEntity.getContent();
                InputStreamReader reader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(reader);
                StringBuilder stringBuilder = new StringBuilder();
                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    stringBuilder.append(line);
                }
                result2 = stringBuilder.toString();

            } catch (Exception e) {
                Log.e(TAG, "UrlEncodedFormEntity argument exception", e);
                paramexe = true;
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            swipeContainer.setRefreshing(false);
            // The first visible position and its pixel offset are saved before the adapter is
            // replaced, so a "more" load can return to the same place.
            int keep = home_listview.getFirstVisiblePosition();
            View seen = home_listview.getChildAt(0);

            if (result1 == null) {
                Toast.makeText(getApplicationContext(), "Internet connection failure", Toast.LENGTH_LONG).show();
            } else {
                // The server's "Community Id Wrong" reply hides the "more" button and leaves the
                // list as it was.
                if (result1.contains("Community Id Wrong")) {
                    btn_more.setVisibility(View.GONE);
                } else if (result1.contains("CommunityActivitiesList")) {
                    if (freshLoad) {
                        homeList.clear();
                    }
                    try {
                        JSONObject jsonObject = new JSONObject(result1);

                        JSONArray jsonArray = jsonObject.getJSONArray("CommunityActivitiesList");
                        // A page with fewer than 20 items is the last: 13 items hide the button. A
                        // last page of exactly 20 keeps it, and the next press then returns fewer.
                        if (jsonArray.length() < 20) {
                            btn_more.setVisibility(View.GONE);
                        }
                        Log.v("Length", String.valueOf(jsonArray.length()));
                        for (int i = 0; i < jsonArray.length(); i++) {
                            HashMap<String, String> map = new HashMap<String, String>();
                            JSONObject jsonObj1 = jsonArray.getJSONObject(i);

                            String title = jsonObj1.getString(TAG_TITLE);
                            String id = jsonObj1.getString(TAG_ID);
                            String cmID = jsonObj1.getString(TAG_CMID);
                            String location = jsonObj1.getString(TAG_LOCATION);
                            String content = jsonObj1.getString(TAG_CONTENT);
                            String postdate = jsonObj1.getString(TAG_POSTDATE);
                            String uimage = jsonObj1.getString("thumb");
                            String uname = jsonObj1.getString(TAG_UNAME);
                            String app = jsonObj1.getString(TAG_APP);
                            String likmem = jsonObj1.getString(TAG_LIKEMEM);
                            String flag_count = jsonObj1.getString(TAG_FLAG_CNT);
                            String flag_user = jsonObj1.getString(TAG_FLAG_USER);

                            String userimage = getResources().getString(R.string.base_url) + uimage;

                            // org.json returns the text "null" for a JSON null, and the "null"
                            // marker is kept so the adapter hides the post image.
                            if (uname.equals("null")) {
                                image_url = "null";
                            } else {
                                image_url = getResources().getString(R.string.base_url) + uname;
                            }

                            String name = jsonObj1.getString(TAG_NAME);
                            // Likes are never listed. The check below also drops event, cover,
                            // avatar and group-update entries, and entries with an empty title.
                            if (!app.equals("groups.like")) {
                                map.put(TAG_ID, id);
                                map.put(TAG_CMID, cmID);
                                map.put(TAG_TITLE, title);
                                map.put(TAG_CONTENT, content);
                                map.put(TAG_LOCATION, location);
                                map.put(TAG_POSTDATE, postdate);
                                map.put(TAG_UIMAGE, userimage);
                                map.put(TAG_UNAME, image_url);
                                map.put(TAG_NAME, name);
                                map.put(TAG_APP, app);
                                map.put(TAG_LIKEMEM, likmem);
                                map.put(TAG_FLAG_CNT, flag_count);
                                map.put(TAG_FLAG_USER, flag_user);

                                if (!app.equals("events") && !app.equals("cover.upload") && !app.equals("profile.avatar.upload") && !app.equals("groups.update") && !app.equals("groups") && !app.equals("events.featured") && !app.equals("events.wall") && !app.equals("events.attend")) {
                                    if (!(title == null || title.isEmpty())) {
                                        homeList.add(map);
                                    }
                                }
                            }
                        }

                        // Notifications shown in the home listing page
                        try {
                            // no notices when their request failed
                            JSONObject jsonObjectEG = new JSONObject(result2 == null ? "{}" : result2);
                            // getJSONArray throws when the key is missing, as for the "{}" used on
                            // failure; the catch then leaves the notices out.
                            JSONArray jsonArrayEG = jsonObjectEG.getJSONArray("getNotification");

                            // Notices are added only on a fresh load, so paging does not add them
                            // again. Their rows hold only name, title, date and the "note"
                            // thumbnail, so the adapter hides both the like and the flag buttons.
                            if (jsonArrayEG != null && freshLoad) {

                                for (int i = 0; i < jsonArrayEG.length(); i++) {
                                    JSONObject jsonObject1 = jsonArrayEG.getJSONObject(i);

                                    String id = jsonObject1.getString("id");
                                    String groupid = jsonObject1.getString("groupid");
                                    String createdBy = jsonObject1.getString("created_by");
                                    String published = jsonObject1.getString("published");
                                    String title = jsonObject1.getString("title");
                                    String messagee = jsonObject1.getString("message");
                                    String createdDate = jsonObject1.getString("date");

                                    HashMap<String, String> map = new HashMap<String, String>();
                                    map.put(TAG_NAME, title);
                                    map.put(TAG_TITLE, messagee);
                                    map.put(TAG_POSTDATE, createdDate);
                                    map.put(TAG_UIMAGE, "note");
                                    homeList.add(map);
                                }
                            }

                        } catch (JSONException e) {
                            Log.e(TAG, "JSON Exception", e);
                        }

                        // The whole list is re-sorted newest first, appended pages included, so
                        // later rows can move above earlier ones.
                        Collections.sort(homeList, new TypeCompareDown());
                        // A new adapter is bound after every load, which sends the list to the
                        // top; the restore below undoes this for "more" loads.
                        adapter = new ListViewHome(HomeActivity.this, homeList);
                        home_listview.setAdapter(adapter);
                        // Badge counts are refreshed only after a successful parse.
                        getNotifications();
                    } catch (Exception e) {
                        Log.e(TAG, "downloadHomeJSON", e);
                    }
                }
            }
            // Only a "more" load restores the saved position; a null first child restores offset
            // 0.
            if (!freshLoad) {
                home_listview.setSelectionFromTop(keep, seen == null ? 0 : seen.getTop());
            }
            // Every download, failed or not, leaves the next one as a fresh load unless "more" is
            // pressed again.
            freshLoad = true;
        }

    }

    /**
     * Orders rows newest first by their "created" value in yyyy-MM-dd HH:mm:ss: the later time
     * compares as smaller. If either value fails to parse, the two rows count as equal.
     */
    public class TypeCompareDown implements Comparator<HashMap<String, String>> {

        @Override
        public int compare(HashMap<String, String> a, HashMap<String, String> b) {

            String ad = a.get(TAG_POSTDATE);
            String bd = b.get(TAG_POSTDATE);

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date a1 = new Date();
            Date a2 = new java.util.Date();
            try {
                a1 = sdf.parse(ad);
            } catch (ParseException e) {
                return 0;
            }
            try {
                a2 = sdf.parse(bd);
            } catch (ParseException e) {
                return 0;
            }

            if (a1.before(a2)) {
                return +1;
            } else if (a1.after(a2)) {
                return -1;
            } else {
                return 0;
            }
        }
    }

    /**
     * Binds homeList rows to list items and handles the like and flag buttons. uid, fid, likdis
     * and flagcnt are shared between a click and the AsyncTask it starts, which reads them when it
     * runs, so they hold the latest click's values.
     */
    public class ListViewHome extends BaseAdapter {
        ImageLoader imageLoader;
        Context context;
        ArrayList<HashMap<String, String>> data;
        HashMap<String, String> resultp = new HashMap<String, String>();
        LayoutInflater inflater;
        String uid, fid, likeordislike, likdis, flagcnt;
        HomeActivityTime time;
        InputStream is;
        int textSize;
        public static final String MyPREFERENCES = "MyPrefs";
        public static final String MyPREFERENCES2 = "UID";
        public static final String MyPREFERENCES1 = "Login";
        SharedPreferences sharedpreferences, sharedpreferences2;
        SharedPreferences sharedpreference;
        String userid;

        public ListViewHome(Context context,
                            ArrayList<HashMap<String, String>> arraylist) {
            sharedpreferences = context.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
            // Text size comes from MyPrefs, 14 when unset; it is read once, when the adapter is
            // built.
            textSize = sharedpreferences.getInt("TextSize", 14);

            sharedpreference = context.getSharedPreferences(MyPREFERENCES1,
                    Context.MODE_PRIVATE);
            userid = sharedpreference.getString("UserID", null);

            this.context = context;
            data = arraylist;
            imageLoader = new ImageLoader(context);
            time = new HomeActivityTime();
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @SuppressLint({"DefaultLocale", "SimpleDateFormat"})
        @Override
        public View getView(final int i, View view, ViewGroup parent) {
            final ViewHolder holder;

            // Rows are recycled: a new item is inflated and its views are cached in a ViewHolder
            // only when no old view is passed in.
            if (view == null) {
                inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.activity_message_list, parent, false);
                holder = new ViewHolder();

                holder.cla_title = (TextView) view.findViewById(R.id.txt_title1);
                holder.user_name = (TextView) view.findViewById(R.id.txt_name1);
                holder.txt_message = (TextView) view.findViewById(R.id.txt_message1);
                holder.user_image = (ImageView) view.findViewById(R.id.profile_img1);
                holder.img_view = (ImageView) view.findViewById(R.id.img_message);
                holder.btn_like = (TextView) view.findViewById(R.id.btn_like);
                holder.post_date = (TextView) view.findViewById(R.id.txt_time);
                holder.btn_flag = (TextView) view.findViewById(R.id.btn_flag);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            resultp = data.get(i);

            holder.cla_title.setTextSize(textSize);
            holder.user_name.setTextSize(textSize);
            holder.txt_message.setTextSize(textSize);
            // Each view is tagged with its position, because click handlers of recycled views must
            // find the row they now show.
            holder.user_name.setTag(i);
            holder.cla_title.setTag(i);
            holder.btn_like.setTag(i);
            holder.btn_flag.setTag(i);
            holder.btn_like.setTag(i);
            holder.txt_message.setTag(i);
            holder.post_date.setTag(i);
            holder.user_image.setTag(i);
            holder.img_view.setTag(i);

            String imageUri = resultp.get("thumbnail");
            // Every row built by DownloadHomeJSON has this key: feed rows carry a full address and
            // notice rows carry "note", which shows a local drawable.
            if (imageUri.contentEquals("note")) {
                imageLoader.DisplayImage(getResources(), R.drawable.emergency, imageUri, holder.user_image);
            } else {
                imageLoader.DisplayImage(resultp.get("thumbnail"), holder.user_image);
            }

            holder.txt_message.setText(resultp.get("id"));
            // Empty names and the "null" marker both show as a blank title.
            if (resultp.get(TAG_NAME.trim()).equals("")) {
                holder.cla_title.setText("");
            } else if (resultp.get(TAG_NAME.trim()).equals("null")) {
                holder.cla_title.setText("");
            } else {
                holder.cla_title.setText(resultp.get(TAG_NAME.trim()));
            }

            String dt = resultp.get("created");
            holder.post_date.setText(time.GetTime(dt));

            String app = resultp.get("app");
            // Discussion posts get a lead-in before the title.
            if (app != null && app.equals("groups.discussion")) {
                holder.user_name.setText("has just started a discussion  " + resultp.get("title"));
            } else {
                holder.user_name.setText(resultp.get("title"));
            }
            // No likes key (notice rows) hides the button, and "" or "null" shows "Like  0".
            // Otherwise the comma-separated ids are counted, and the label is "Unlike" when the
            // user is among them: "5,9,12" with user 9 shows "Unlike  3".
            String likedm = resultp.get(TAG_LIKEMEM);
            if (likedm == null) {
                holder.btn_like.setVisibility(View.INVISIBLE);
            } else if (likedm.equals("") || likedm.equals("null")) {
                holder.btn_like.setVisibility(View.VISIBLE);
                String label = "Like  " + String.valueOf(0);
                holder.btn_like.setText(label);
            } else {
                holder.btn_like.setVisibility(View.VISIBLE);
                StringTokenizer st = new StringTokenizer(likedm, ",");

                int t = 0;
                String label = "Like  ";
                while (st.hasMoreTokens()) {
                    String member = st.nextToken();
                    t++;
                    if (member.equals(userid)) {
                        label = "Unlike  ";
                    }
                }
                holder.btn_like.setText(label + String.valueOf(t));
            }

            // The like state is decided by the button's current label, not by the data. The member
            // count is recomputed from the row, the list is rebuilt and saved in place, and
            // UpdateStatus sends the change.
            holder.btn_like.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = Integer.parseInt(v.getTag().toString());
                    String likedmember = new String();

                    resultp = data.get(position);
                    uid = resultp.get(TAG_CMID);

                    likedmember = resultp.get(TAG_LIKEMEM);

                    StringTokenizer st = new StringTokenizer(likedmember, ",");
                    int t = 0;
                    while (st.hasMoreTokens()) {
                        st.nextToken();
                        t++;
                    }

                    likeordislike = holder.btn_like.getText().toString();
                    // Liking "4,7" turns "Like  2" into "Unlike  3" and appends the user:
                    // "4,7,<user>". An empty or "null" list becomes just the user id.
                    if (likeordislike.startsWith("Like")) {
                        likdis = "like";
                        t++;
                        holder.btn_like.setText("Unlike  " + String.valueOf(t));
                        String likmemi = resultp.get(TAG_LIKEMEM);
                        if (likmemi.equals("") || likmemi.equals("null")) {
                            likedmember = userid;
                        } else {
                            likedmember = likmemi + "," + userid;
                        }
                    } else if (likeordislike.startsWith("Unlike")) {
                        // Unliking drops every id equal to the user and joins the rest with
                        // commas, so "4,<user>,7" becomes "4,7" and the count falls by one.
                        likedmember = new String();
                        t--;
                        likdis = "dislike";
                        String likmemi = resultp.get(TAG_LIKEMEM);
                        StringTokenizer stt = new StringTokenizer(likmemi, ",");
                        while (stt.hasMoreTokens()) {
                            String member = stt.nextToken();
                            if (!member.equals(userid)) {
                                likedmember = likedmember.isEmpty() ? member : likedmember + "," + member;
                            }
                        }
                        holder.btn_like.setText("Like  " + String.valueOf(t));

                    }

                    HashMap<String, String> mapping = data.get(position);

                    // A copy with the new member list replaces the row, so the label stays right
                    // when the view is rebuilt on scroll.
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put(TAG_ID, mapping.get(TAG_ID));
                    map.put(TAG_CMID, mapping.get(TAG_CMID));
                    map.put(TAG_TITLE, mapping.get(TAG_TITLE));
                    map.put(TAG_CONTENT, mapping.get(TAG_CONTENT));
                    map.put(TAG_LOCATION, mapping.get(TAG_LOCATION));
                    map.put(TAG_POSTDATE, mapping.get(TAG_POSTDATE));
                    map.put(TAG_UIMAGE, mapping.get(TAG_UIMAGE));
                    map.put(TAG_UNAME, mapping.get(TAG_UNAME));
                    map.put(TAG_NAME, mapping.get(TAG_NAME));
                    map.put(TAG_APP, mapping.get(TAG_APP));
                    map.put(TAG_LIKEMEM, likedmember);
                    map.put(TAG_FLAG_CNT, mapping.get(TAG_FLAG_CNT));
                    map.put(TAG_FLAG_USER, mapping.get(TAG_FLAG_USER));

                    data.set(position, map);

                    // The task sends uid, set above to the row's comment id, together with likdis.
                    new UpdateStatus().execute();

                }

            });
            String uimage = resultp.get("image");

            if ((uimage != null) && !uimage.equals("null")) {

                holder.img_view.setVisibility(View.VISIBLE);
                imageLoader.DisplayImage(resultp.get("image"), holder.img_view);
            } else {
                holder.img_view.setVisibility(View.GONE);
            }
            // The flag button shows only when flaged_user is non-empty. It reads "Flagged" when
            // that user is the current one.
            String flag_user = resultp.get("flaged_user");
            if ((flag_user != null) && !flag_user.isEmpty()) {
                holder.btn_flag.setVisibility(View.VISIBLE);
                uid = resultp.get(TAG_CMID);
                fid = resultp.get(TAG_ID);
                if (flag_user.equals(userid)) {
                    holder.btn_flag.setText("Flagged");
                } else {
                    holder.btn_flag.setText("Flag");
                }
                holder.btn_flag.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Flagging counts up only when the count is 0 or when the last flagger is
                        // someone else; when the current user is already the flagger, a tap does
                        // nothing. For example, count "1" by another user becomes "2".
                        int position = Integer.parseInt(v.getTag().toString());

                        resultp = data.get(position);
                        fid = resultp.get(TAG_ID);
                        flagcnt = resultp.get("flag_count");
                        int f = Integer.parseInt(flagcnt);
                        if (f == 0) {

                            f++;
                            holder.btn_flag.setText("Flagged");

                            HashMap<String, String> mapping = data.get(position);

                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put(TAG_ID, mapping.get(TAG_ID));
                            map.put(TAG_CMID, mapping.get(TAG_CMID));
                            map.put(TAG_TITLE, mapping.get(TAG_TITLE));
                            map.put(TAG_CONTENT, mapping.get(TAG_CONTENT));
                            map.put(TAG_LOCATION, mapping.get(TAG_LOCATION));
                            map.put(TAG_POSTDATE, mapping.get(TAG_POSTDATE));
                            map.put(TAG_UIMAGE, mapping.get(TAG_UIMAGE));
                            map.put(TAG_UNAME, mapping.get(TAG_UNAME));
                            map.put(TAG_NAME, mapping.get(TAG_NAME));
                            map.put(TAG_APP, mapping.get(TAG_APP));
                            map.put(TAG_LIKEMEM, mapping.get(TAG_LIKEMEM));
                            map.put(TAG_FLAG_CNT, String.valueOf(f));
                            map.put(TAG_FLAG_USER, userid);

                            data.set(position, map);

                            flagcnt = Integer.toString(f);
                            // fid, userid and the new flagcnt are read from the adapter fields
                            // when UpdateFlag runs.
                            new UpdateFlag().execute();
                        } else {
                            String flagdu = resultp.get(TAG_FLAG_USER);
                            if (!flagdu.equals(userid)) {
                                f++;
                                holder.btn_flag.setText("Flagged");

                                HashMap<String, String> mapping = data.get(position);

                                HashMap<String, String> map = new HashMap<String, String>();
                                map.put(TAG_ID, mapping.get(TAG_ID));
                                map.put(TAG_CMID, mapping.get(TAG_CMID));
                                map.put(TAG_TITLE, mapping.get(TAG_TITLE));
                                map.put(TAG_CONTENT, mapping.get(TAG_CONTENT));
                                map.put(TAG_LOCATION, mapping.get(TAG_LOCATION));
                                map.put(TAG_POSTDATE, mapping.get(TAG_POSTDATE));
                                map.put(TAG_UIMAGE, mapping.get(TAG_UIMAGE));
                                map.put(TAG_UNAME, mapping.get(TAG_UNAME));
                                map.put(TAG_NAME, mapping.get(TAG_NAME));
                                map.put(TAG_APP, mapping.get(TAG_APP));
                                map.put(TAG_LIKEMEM, mapping.get(TAG_LIKEMEM));
                                map.put(TAG_FLAG_CNT, String.valueOf(f));
                                map.put(TAG_FLAG_USER, userid);

                                data.set(position, map);

                                flagcnt = Integer.toString(f);
                                new UpdateFlag().execute();
                            }

                        }

                    }
                });

            } else {
                holder.btn_flag.setVisibility(View.INVISIBLE);
            }

            return view;
        }

        /**
         * Posts the activity id, the flagging user and the new count. The response is kept in the
         * activity's result field.
         */
        private class UpdateFlag extends AsyncTask<String, Void, String> {
            private ProgressDialog dialog;

            @Override
            protected void onPreExecute() {
            }

            @Override
            protected String doInBackground(String... params) {
                ArrayList<NameValuePair> namepairs = new ArrayList<NameValuePair>();

                namepairs.add(new BasicNameValuePair("actid", fid));
                namepairs.add(new BasicNameValuePair("flageduser", userid));
                namepairs.add(new BasicNameValuePair("flagcount", flagcnt));

                try {

                    HttpClient httpclient = new DefaultHttpClient();
                    HttpPost httppost = new HttpPost(
                            getResources().getString(R.string.base_url) + "webservice/registration/flagactions.php");
                    httppost.setEntity(new UrlEncodedFormEntity(namepairs));
                    HttpResponse response = httpclient.execute(httppost);
                    HttpEntity httpEntity = response.getEntity();
                    result = EntityUtils.toString(httpEntity);
                } catch (Exception e) {
                    Log.e("log_tag", "Error in http connection " + e.toString());
                }

                return result;

            }

            @Override
            protected void onProgressUpdate(Void... values) {
            }

            @Override
            protected void onPostExecute(final String result) {
                // When the new count is "2", the feed reloads from its first page, as a refresh
                // does.
                if (flagcnt.equals("2")) {
                    // reload from the first page, as a refresh does
                    homeList = new ArrayList<HashMap<String, String>>();
                    page = 0;
                    btn_more.setVisibility(View.VISIBLE);
                    loadFeed();
                }
            }
        }

        /**
         * Posts the comment id, the user and "like" or "dislike". The response is read and
         * dropped, and the button text set at click time stays as it is.
         */
        private class UpdateStatus extends AsyncTask<String, Void, String> {
            private ProgressDialog dialog;
            String result;

            @Override
            protected void onPreExecute() {
            }

            @Override
            protected String doInBackground(String... params) {
                ArrayList<NameValuePair> namepairs = new ArrayList<NameValuePair>();

                namepairs.add(new BasicNameValuePair("uid", uid));
                namepairs.add(new BasicNameValuePair("userid", userid));
                namepairs.add(new BasicNameValuePair("action", likdis));
                try {
                    HttpClient httpclient = new DefaultHttpClient();
                    HttpPost httppost = new HttpPost(
                            getResources().getString(R.string.base_url) + "webservice/registration/communitylike.php");

                    httppost.setEntity(new UrlEncodedFormEntity(namepairs));
                    HttpResponse response = httpclient.execute(httppost);
                    HttpEntity httpEntity = response.getEntity();

                    EntityUtils.toString(httpEntity);

                } catch (Exception e) {
                    Log.e("log_tag", "Error in http connection " + e.toString());
                }

                return null;

            }

            @Override
            protected void onProgressUpdate(Void... values) {
            }

            @Override
            protected void onPostExecute(final String str) {
            }

        }

        /**
         * Views of one list item, stored in the item's tag so recycling skips the findViewById
         * calls.
         */
        final class ViewHolder {
            TextView cla_title, user_name, txt_name, txt_message, btn_like, post_date, btn_flag;
            ImageView img_view, user_image;
        }
    }
}
