/*
 * Shows a searchable list of deal categories downloaded from a web service, with a side menu that
 * slides in and carries unread-count badges. onCreate reads the user and community from the login
 * preferences, starts DownloadDealsJSON, sizes the panels to the screen and wires the search box
 * and menu button. When the download finishes, onPostExecute fills the two category lists, binds
 * the adapter and then calls getNotifications. The count fields are shared by three EventBus
 * handlers and updateCounts, which redraws every badge from them. Picking a category saves it to
 * the LocalDeal preferences and hands off to LocalDealsSingle.
 */
package com.ixnolia.myHOApro;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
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
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONObject;

public class LocalDealActivity extends Activity implements SimpleGestureFilter.SimpleGestureListener {


    private LinearLayout slidingPanel;
    private RelativeLayout menuPanel;
    private RelativeLayout headerPanel;
    private ListView listView;
    private ImageView menuViewButton, menu, img_next;
    /**
     * Menu buttons are declared here but none of them is looked up or given a listener in this
     * activity.
     */
    private Button menuButton1, menuButton2, menuButton3, menu_home, menuButton4, menuButton5, menuButton6, menuButton7, menuButton8,
            menuButton9, menuButton10, menuButton11;
    /**
     * True while the side menu is shown; the menu button and the swipe handler read and set it so
     * both routes agree on which way the next toggle goes.
     */
    private boolean isExpanded;
    FrameLayout.LayoutParams slidingPanelParameters;
    FrameLayout.LayoutParams menuPanelParameters;
    LinearLayout.LayoutParams listViewParameters;
    LinearLayout.LayoutParams headerPanelParameters;
    /**
     * Menu width in pixels, three quarters of the screen width (for a 1080-pixel screen, 1080 *
     * 0.75 = 810). It is set in onCreate before any animation uses it.
     */
    private int panelWidth;
    private DisplayMetrics metrics;
    /**
     * Every category from the last successful download, as maps with "id" and "name" keys; the
     * search filter reads from it and never changes it.
     */
    ArrayList<HashMap<String, String>> dealsListResult;
    /**
     * Categories that match the current search text; it is handed to the adapter, and the item
     * click handler indexes into it, so clicked positions refer to the filtered rows.
     */
    ArrayList<HashMap<String, String>> dealfinalListResult;
    EditText in_search;
    /**
     * Each flag records one failure kind in doInBackground: a form-encoding error, a protocol
     * error, or any other I/O error. All three are cleared at the start of each download.
     */
    boolean paramsexe, protocolexe, unknownexe;
    ListView cl_listview;
    ProgressDialog mProgressDialog;
    ListViewDealsList adapter;
    SharedPreferences sharedpreference, sharedpreferences1;
    SharedPreferences.Editor editor, editor1;
    TextView txt_notificationcount, txt_replymsg, txt_messages, txt_invoicenotif, txt_notificcount, txt_contactnotif,
            txt_eventsnotif, txt_classinotif, txt_communitname, txt_titlecount;
    RelativeLayout rel_list_hide, search_lay;

    public static final String TAG_ID = "id";
    public static final String TAG_CATEGORIES = "name";
    /**
     * Preferences file that receives the chosen category for the next screen.
     */
    public static final String MyPREFERENCES1 = "LocalDeal";
    /**
     * Preferences file holding the logged-in user's data, read in onCreate.
     */
    public static final String MyPREFERENCES2 = "Login";

    String event;

    int eventnotification;

    int notification;

    /**
     * Static, so they keep the last values read by any instance of this activity.
     */
    static String communityid, userid;
    String lastlogin;

    private SimpleGestureFilter detector;
    private BroadcastReceiver logoutReceiver;

    /**
     * Every touch goes to the gesture filter first, so swipes are seen even when they start on a
     * list row or the search box; the super call then delivers the event to the views as usual.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent me) {
        // Call onTouchEvent of SimpleGestureFilter class
        this.detector.onTouchEvent(me);
        return super.dispatchTouchEvent(me);
    }

    /**
     * Direction 3 closes the menu and direction 4 opens it; any other value is ignored. Each case
     * repeats what the menu button does for the same state.
     */
    @Override
    public void onSwipe(int direction) {
        //Detect the swipe gestures to show or hide the menu
        switch (direction) {
            case 3: {
                //hide menu
                isExpanded = false;
                menuPanel.setVisibility(View.INVISIBLE);
                //button counts
                if (txt_titlecount.getText().toString().equals("0")) {
                    txt_titlecount.setVisibility(View.GONE);
                } else {
                    txt_titlecount.setVisibility(View.VISIBLE);
                }
                //slide sliding panel
                CollapseAnimation animation = new CollapseAnimation(slidingPanel, panelWidth, Animation.RELATIVE_TO_SELF, 0.75f,
                        Animation.RELATIVE_TO_SELF, 0.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f);
                //enable search and list
                int count = search_lay.getChildCount();
                for (int i = 0; i < count; i++) {
                    View child = search_lay.getChildAt(i);
                    child.setEnabled(true);
                }
                int len = rel_list_hide.getChildCount();
                for (int j = 0; j < len; j++) {
                    View child = rel_list_hide.getChildAt(j);
                    child.setEnabled(true);
                }
                break;
            }
            //show menu
            case 4: {
                isExpanded = true;
                menuPanel.setVisibility(View.VISIBLE);
                txt_titlecount.setVisibility(View.GONE);
                ExpandAnimation animation = new ExpandAnimation(slidingPanel, panelWidth, Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 0.75f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f);
                //hide keyboard and disable search and list
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                // getCurrentFocus can be null when no view has focus, so the keyboard is hidden
                // only when there is a focused window token to use.
                if (getCurrentFocus() != null) imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                int count = search_lay.getChildCount();
                for (int i = 0; i < count; i++) {
                    View child = search_lay.getChildAt(i);
                    child.setEnabled(false);
                }
                int len = rel_list_hide.getChildCount();
                for (int j = 0; j < len; j++) {
                    View child = rel_list_hide.getChildAt(j);
                    child.setEnabled(false);
                }
                break;
            }
        }
    }

    @Override
    public void onDoubleTap() {
    }

    private static final String TAG = "LocalDealActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        // Registered here and unregistered in onDestroy, so the @Subscribe handlers below receive
        // count events only while this activity exists.
        EventBus.getDefault().register(this);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_localdeals2);
        rel_list_hide = (RelativeLayout) findViewById(R.id.rel_list_hide);
        search_lay = (RelativeLayout) findViewById(R.id.search_lay);
        this.detector = new SimpleGestureFilter(this, this);

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.package.ACTION_LOGOUT");
        // Any broadcast with this action closes the activity; the receiver is kept in a field so
        // onDestroy can unregister it.
        registerReceiver(logoutReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.d("onReceive", "Logout in progress");
                finish();
            }
        }, filter);

        txt_titlecount = (TextView) findViewById(R.id.title_count_);
        txt_communitname = (TextView) findViewById(R.id.txt_title1);
        txt_eventsnotif = (TextView) findViewById(R.id.txt_eventsnotif);
        txt_classinotif = (TextView) findViewById(R.id.txt_classinotif);
        txt_contactnotif = (TextView) findViewById(R.id.txt_contactnotif);
        txt_notificcount = (TextView) findViewById(R.id.txt_notif);
        txt_invoicenotif = (TextView) findViewById(R.id.txt_invoicenotif);
        txt_messages = (TextView) findViewById(R.id.txt_message);
        // txt_replymsg and txt_contactnotif are bound to the same view id, as are
        // txt_notificationcount and txt_notificcount.
        txt_replymsg = (TextView) findViewById(R.id.txt_contactnotif);
        txt_notificationcount = (TextView) findViewById(R.id.txt_notif);
        sharedpreferences1 = getSharedPreferences(MyPREFERENCES1, MODE_PRIVATE);
        editor = sharedpreferences1.edit();
        sharedpreference = getSharedPreferences(MyPREFERENCES2, MODE_PRIVATE);
        editor1 = sharedpreference.edit();
        // Any of these reads can yield null if the login preferences lack the key; userid and
        // communityid are passed on to the notification calls and the saved category.
        userid = sharedpreference.getString("UserID", null);
        communityid = sharedpreference.getString("CommunityID", null);
        lastlogin = sharedpreference.getString("NOTIF", null);
        event = sharedpreference.getString("EVENT", null);
        // execute runs onPreExecute right away on this thread, so the progress dialog appears at
        // once; onPostExecute runs on the UI thread only after onCreate has returned, so the views
        // found below exist by then.
        new DownloadDealsJSON().execute();

        metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Three quarters of the screen width, truncated to whole pixels.
        panelWidth = (int) ((metrics.widthPixels) * 0.75);

        headerPanel = (RelativeLayout) findViewById(R.id.top_lay);
        headerPanelParameters = (LinearLayout.LayoutParams) headerPanel
                .getLayoutParams();
        // Header, sliding panel and list are forced to the full screen width so the sliding panel
        // can move by panelWidth and leave part of the content visible beside the menu.
        headerPanelParameters.width = metrics.widthPixels;
        headerPanel.setLayoutParams(headerPanelParameters);

        menuPanel = (RelativeLayout) findViewById(R.id.menuPanel);
        menuPanelParameters = (FrameLayout.LayoutParams) menuPanel
                .getLayoutParams();
        menuPanelParameters.width = panelWidth;
        menuPanel.setLayoutParams(menuPanelParameters);

        slidingPanel = (LinearLayout) findViewById(R.id.slidingPanel);
        slidingPanelParameters = (FrameLayout.LayoutParams) slidingPanel
                .getLayoutParams();
        slidingPanelParameters.width = metrics.widthPixels;
        slidingPanel.setLayoutParams(slidingPanelParameters);

        listView = (ListView) findViewById(R.id.list_side);
        listViewParameters = (LinearLayout.LayoutParams) listView
                .getLayoutParams();
        listViewParameters.width = metrics.widthPixels;
        listView.setLayoutParams(listViewParameters);
        //Search
        in_search = (EditText) findViewById(R.id.ed_search);
        in_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                System.out.println("here");
                boolean handled = false;
                // Only the Done key is handled: it hides the keyboard and returns true to consume
                // the action, while any other action returns false and keeps its default
                // behaviour.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(in_search.getWindowToken(), 0);
                    handled = true;
                }
                return handled;
            }
        });
        in_search.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // Nothing to filter until a download has bound the list.
                if (adapter == null) return;
                String text = in_search.getText()
                        .toString();
                int textLength = text.length();
                // The filtered list is emptied and rebuilt from the full list on every keystroke,
                // so deleting characters brings back rows removed earlier.
                dealfinalListResult.clear();
                for (int i = 0; i < dealsListResult.size(); i++) {
                    String name = dealsListResult.get(i).get("name").toString();
                    // A name matches when it starts with the typed text, ignoring case. For "ga",
                    // "Garden" gives "Ga" and matches, while "G" is shorter than the text and is
                    // skipped. Empty text matches every name, since both prefixes are "".
                    if (textLength <= name.length()) {
                        if (text.equalsIgnoreCase((String) name
                                .subSequence(0, textLength))) {
                            dealfinalListResult.add(dealsListResult.get(i));
                        }
                    }
                }
                // The toast fires on each keystroke that leaves no match, while the list is still
                // redrawn empty.
                if (dealfinalListResult.isEmpty()) {
                    Toast toast = Toast.makeText(getApplicationContext(), "No Items Matched", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
                adapter.notifyDataSetChanged();
            }

            public void afterTextChanged(Editable s) {
            }
        });



        MenuPanel topMenu = new MenuPanel(this);
        menuViewButton = (ImageView) findViewById(R.id.img_menu);
        // Tapping the menu icon toggles between the same open and closed states as the swipe
        // gestures, using isExpanded to choose.
        menuViewButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!isExpanded) {
                    isExpanded = true;
                    txt_titlecount.setVisibility(View.GONE);
                    menuPanel.setVisibility(View.VISIBLE);
                    final ExpandAnimation animation = new ExpandAnimation(slidingPanel, panelWidth, Animation.RELATIVE_TO_SELF, 0.0f,
                            Animation.RELATIVE_TO_SELF, 0.75f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f);

                    final int count = search_lay.getChildCount();
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    if (getCurrentFocus() != null) imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                    for (int i = 0; i < count; i++) {
                        View child = search_lay.getChildAt(i);
                        child.setEnabled(false);
                    }
                    final int len = rel_list_hide.getChildCount();

                    for (int j = 0; j < len; j++) {
                        View child = rel_list_hide.getChildAt(j);
                        child.setEnabled(false);
                    }
                } else {
                    isExpanded = false;
                    menuPanel.setVisibility(View.INVISIBLE);
                    if (txt_titlecount.getText().toString().equals("0")) {
                        txt_titlecount.setVisibility(View.GONE);
                    } else {
                        txt_titlecount.setVisibility(View.VISIBLE);
                    }
                    final CollapseAnimation animation = new CollapseAnimation(slidingPanel, panelWidth, Animation.RELATIVE_TO_SELF, 0.75f,
                            Animation.RELATIVE_TO_SELF, 0.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f);

                    final int count = search_lay.getChildCount();

                    for (int i = 0; i < count; i++) {
                        View child = search_lay.getChildAt(i);
                        child.setEnabled(true);
                    }
                    final int len = rel_list_hide.getChildCount();

                    for (int j = 0; j < len; j++) {
                        View child = rel_list_hide.getChildAt(j);
                        child.setEnabled(true);
                    }

                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // finish is called before the default back handling, which itself also ends the activity.
        finish();
        super.onBackPressed();
    }


    @Override
    protected void onDestroy() {
        // Unregistering here matches the registrations made in onCreate; each register needs
        // exactly one unregister.
        EventBus.getDefault().unregister(this);
        unregisterReceiver(logoutReceiver);
        super.onDestroy();
    }

    int invoiceCount = 0, contactHoaCounts = 0, classifiedsCounts = 0, eventsCounts = 0, notificationCount = 0, messageCount = 0;

    @Subscribe
    public void onCountsAvailable(Counts counts) {
        Log.d(TAG, "onCountsAvailable: " + new Gson().toJson(counts));
        invoiceCount = counts.getInvoiceCounts();
        contactHoaCounts = counts.getContactHOACounts();
        // When classifieds are hidden, the count is not taken and keeps its earlier value, which
        // is zero unless it was set earlier while classifieds were shown, so its badge stays
        // hidden.
        if (!AppSettings.hideClassifieds(this))
            classifiedsCounts = counts.getClassifiedsCounts();
        eventsCounts = counts.getEventsCounts();
        updateCounts();
    }

    @Subscribe
    public void onMessageListsAvailable(MessageLists messageLists) {
        Log.d(TAG, "onMessageListsAvailable - count:" + messageLists.getReplyMessageList());
        // Unread replies are counted afresh on each event: replies marked "0", "1" and "0" give a
        // count of 2. A null list leaves the count at zero.
        messageCount = 0;
        if (messageLists.getReplyMessageList() != null)
            for (int i = 0; i < messageLists.getReplyMessageList().size(); i++) {
                if (messageLists.getReplyMessageList().get(i).getIsRead().equalsIgnoreCase(
                        "0")) {
                    messageCount++;
                }
            }
        updateCounts();
    }

    @Subscribe
    public void onNotificationResponseAvailable(NotificationResponse response) {
        Log.d(TAG, "onNotificationResponseAvailable - count:" + response.getNotificationList().size());
        // The notification badge shows the size of the list as received, without checking any read
        // flag.
        notificationCount = response.getNotificationList().size();
        updateCounts();
    }

    protected void getNotifications() {
        NotificationFunction.getNotifications(this, userid, communityid);
        NotificationFunction.getMessages(this, userid);
        NotificationFunction.getAllNotificationCounts(this, userid);
        updateCounts();
    }

    /**
     * Rebuilds every badge from the count fields; a badge is hidden when its count is zero and
     * shows the number otherwise.
     */
    private void updateCounts() {
        // The title badge adds notifications, messages and invoices only. For example, 2 + 1 + 0
        // shows "3", while events and classifieds never count toward it.
        int totalCount = notificationCount + messageCount + invoiceCount;
        if (totalCount == 0) {
            txt_titlecount.setVisibility(View.GONE);
            // Writing "0" while hidden lets the menu-closing code see that there is nothing to
            // show and keep the badge hidden.
            txt_titlecount.setText("0");
        } else {
            txt_titlecount.setVisibility(View.VISIBLE);
            txt_titlecount
                    .setText(String.valueOf(totalCount));
        }


        if (notificationCount == 0) {
            txt_notificcount.setVisibility(View.GONE);
        } else {
            txt_notificcount.setVisibility(View.VISIBLE);
            txt_notificcount
                    .setText(String.valueOf(notificationCount));
        }

        if (invoiceCount == 0) {
            txt_invoicenotif.setVisibility(View.GONE);
        } else {
            txt_invoicenotif.setVisibility(View.VISIBLE);
            txt_invoicenotif
                    .setText(String.valueOf(invoiceCount));
        }


        if (eventsCounts == 0) {
            txt_eventsnotif.setVisibility(View.GONE);
        } else {
            txt_eventsnotif.setVisibility(View.VISIBLE);
            txt_eventsnotif
                    .setText(String.valueOf(eventsCounts));
        }


        if (classifiedsCounts == 0) {
            txt_classinotif.setVisibility(View.GONE);
        } else {
            txt_classinotif.setVisibility(View.VISIBLE);
            txt_classinotif
                    .setText(String.valueOf(classifiedsCounts));
        }

        // The contact badge is always hidden, whatever contactHoaCounts holds.
        txt_contactnotif.setVisibility(View.GONE);

        if (messageCount == 0) {
            txt_messages.setVisibility(View.GONE);
        } else {
            txt_messages.setVisibility(View.VISIBLE);
            txt_messages
                    .setText(String.valueOf(messageCount));
        }
    }

    /**
     * Downloads the deal categories off the UI thread and builds the list from the JSON reply. It
     * returns the raw body, or null when the request itself failed.
     */
    private class DownloadDealsJSON extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Create a progressdialog
            mProgressDialog = new ProgressDialog(LocalDealActivity.this);
            // Set progressdialog message
            mProgressDialog.setMessage("Loading......");
            mProgressDialog.setIndeterminate(false);
            // Show progressdialog
            mProgressDialog.show();
        }

        @Override
        protected String doInBackground(String... msg) {

            paramsexe = false;
            unknownexe = false;
            protocolexe = false;

            HttpClient httpClient = new DefaultHttpClient();
            // The endpoint is resolved against the base_url string resource, and the request is a
            // form POST with the single pair dealscategory=dealscategory.
            String url = getResources().getString(R.string.base_url) + "webservice/registration/dealscategory.php";
            HttpPost httpPost = new HttpPost(url);
            BasicNameValuePair key = new BasicNameValuePair(
                    "dealscategory", "dealscategory");
            List<BasicNameValuePair> parameters = new ArrayList<BasicNameValuePair>();
            parameters.add(key);

            try {

                httpPost.setEntity(new UrlEncodedFormEntity(parameters));
                try {
                    HttpResponse httpResponse = httpClient.execute(httpPost);
                    int status_code = httpResponse.getStatusLine().getStatusCode();
                    final String message = httpResponse.getStatusLine()
                            .getReasonPhrase();
                    // A non-200 status only raises a toast with the reason phrase; the body is
                    // still read and returned, so onPostExecute decides what to do with it.
                    if (status_code == HttpStatus.SC_OK) {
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
                    InputStream inputStream = httpResponse.getEntity()
                            .getContent();
                    InputStreamReader inputStreamReader = new InputStreamReader(
                            inputStream);
                    BufferedReader bufferedReader = new BufferedReader(
                            inputStreamReader);
                    StringBuilder stringBuilder = new StringBuilder();
                    String bufferedStrChunk = null;
                    // Lines are joined without their line breaks, which JSON parsing does not
                    // need.
                    while ((bufferedStrChunk = bufferedReader.readLine()) != null) {
                        stringBuilder.append(bufferedStrChunk);
                    }

                    return stringBuilder.toString();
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
                    ioe.printStackTrace();
                    unknownexe = true;
                }
            } catch (UnsupportedEncodingException uee) {
                System.out.println("An Exception given because of UrlEncodedFormEntity argument :" + uee);
                uee.printStackTrace();
                paramsexe = true;
            }
            // Reached only after one of the exceptions above; the null result makes onPostExecute
            // show the connection-failure toast.
            return null;
        }


        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Three outcomes: null means the request failed; a body containing "DealCategories" is
            // parsed; any other body is shown to the user as it is.
            if (result == null) {
                mProgressDialog.dismiss();
                Toast.makeText(getApplicationContext(), "Internet Connection Failure", Toast.LENGTH_LONG).show();

            } else if (result.contains("DealCategories")) {
                // Both lists are created fresh, so a repeated download replaces earlier results
                // instead of adding to them.
                dealsListResult = new ArrayList<HashMap<String, String>>();
                dealfinalListResult = new ArrayList<HashMap<String, String>>();

                try {
                    JSONObject obj = new JSONObject(result);
                    JSONArray jsonarray = obj.getJSONArray("DealCategories");
                    for (int i = 0; i < jsonarray.length(); i++) {
                        JSONObject jsonobject = jsonarray.getJSONObject(i);
                        // getString throws when a key is missing; the catch below then shows the
                        // raw reply instead of a partial list.
                        String id = jsonobject.getString("id");
                        String name = jsonobject.getString("name");

                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("id", id);
                        map.put("name", name);

                        dealsListResult.add(map);

                        // The filtered list is replaced by a copy of the full list after each row,
                        // so once the loop ends it holds every category, matching what an empty
                        // search shows.
                        dealfinalListResult = new ArrayList<HashMap<String, String>>(dealsListResult);
                    }
                    cl_listview = (ListView) findViewById(R.id.listcat);
                    adapter = new ListViewDealsList(LocalDealActivity.this, dealfinalListResult);
                    cl_listview.setAdapter(adapter);
                    cl_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                            HashMap<String, String> resultp = dealfinalListResult.get(position);
                            String name = resultp.get("name");
                            String reId = resultp.get("id");


                            // These keys in the LocalDeal preferences carry the choice to the next
                            // screen; commit writes them synchronously, so they are stored before
                            // that screen starts.
                            editor.putString("CATEGORIES", name); // Storing string
                            editor.putString("id", reId); // Storing string
                            editor.putString("CommunityID", communityid); // Storing string
                            Log.v("CATEGORIES", name);
                            editor.commit(); // commit changes

                            Intent in = new Intent(LocalDealActivity.this, LocalDealsSingle.class);
                            // This activity is finished as the category screen opens, so pressing
                            // back there does not return to this list.
                            LocalDealActivity.this.finish();
                            startActivity(in);
                        }
                    });
                    mProgressDialog.dismiss();


                } catch (Exception e) {
                    // Any parse failure dismisses the dialog and shows the raw reply, leaving the
                    // adapter unset, so the search filter stays inactive.
                    mProgressDialog.dismiss();
                    Toast.makeText(getApplicationContext(), result, Toast.LENGTH_LONG).show();
                }

            } else {
                mProgressDialog.dismiss();
                Toast.makeText(getApplicationContext(), result, Toast.LENGTH_LONG).show();
            }
            // The badge requests start in every outcome, after the dialog is gone.
            getNotifications();
        }
    }
}
