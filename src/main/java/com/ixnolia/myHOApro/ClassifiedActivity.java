/*
 * Shows a paged, searchable list of classified ads for the signed-in user, behind a slide-out menu
 * that carries unread-count badges. onCreate reads the user and community ids from the "Login"
 * preferences, wires up the views and starts DownloadClassifiedsJSON. That task posts to the
 * classifieds web service in batches of ten and appends each batch to classifiedsList. The search
 * box filters that master list into classifiedsListResult, which backs the adapter. The menu opens
 * and closes from the menu button or from a swipe reported by SimpleGestureFilter. Badge numbers
 * arrive through three EventBus subscribers, which store them in fields and call updateCounts, and
 * every finished download ends by calling getNotifications.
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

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
 * Implements SimpleGestureListener so the detector built in onCreate can report swipes and double
 * taps back to this activity.
 */
public class ClassifiedActivity extends Activity implements SimpleGestureFilter.SimpleGestureListener {
    private static final String TAG = ClassifiedActivity.class.getSimpleName();

    JSONArray classifieds = null;
    ListViewClassifieds adapter;
    /**
     * Holds the filtered rows the list shows, and is the same list object the adapter holds, so
     * the search watcher edits it in place and then notifies the adapter. Each successful load
     * replaces it with a fresh copy of classifiedsList.
     */
    ArrayList<HashMap<String, String>> classifiedsListResult = new ArrayList<>();
    /**
     * Holds every row loaded so far, across all pages, in arrival order. Search always filters
     * from this list, never from the shown list.
     */
    ArrayList<HashMap<String, String>> classifiedsList = new ArrayList<>();
    private ListView listView;

    ListView cl_listview;
    private static final String TAG_CLASSIFIEDS = "Classifieds";
    /**
     * These keys are shared by the JSON rows from the server and the row maps handed to
     * ListViewClassifieds. TAG_TITLE is also the field the search box matches against, and TAG_ID
     * doubles as an intent extra key.
     */
    public static final String TAG_TITLE = "title";
    public static final String TAG_EXPIRYDATE = "expirydate";
    public static final String TAG_AID = "adviserid";
    public static final String MyPREFERENCES = "MyPrefs";
    public static final String MyPREFERENCES1 = "Login";
    public static final String TAG_CLIMAGE = "images";
    public static final String TAG_USERIMAGE = "thumb";
    /**
     * This is false only while a "more" load is in flight. onPostExecute reads it to decide
     * whether to undo the page step and scroll, then sets it back to true.
     */
    Boolean freshLoad = true;
    LinearLayout.LayoutParams headerPanelParameters;
    FrameLayout.LayoutParams menuPanelParameters, slidingPanelParameters;
    LinearLayout.LayoutParams listViewParameters;
    private ImageView menu_img, add_img;
    private ImageView menuViewButton;
    private Button menu_home;
    private Button m1, m2, m3, m4, m5, m6, m7, m8, m9, m10, m11;
    private boolean isExpanded;
    private RelativeLayout headerPanel;
    private LinearLayout slidingPanel;
    private RelativeLayout menuPanel, horizontal_prfile_lay;
    RelativeLayout search_lay;
    SharedPreferences sharedpreferences;
    private DisplayMetrics metrics;
    /**
     * Width in pixels of the open menu, 75% of the screen width, e.g. 810 on a 1080-pixel-wide
     * display.
     */
    private int panelWidth;
    View footerView;
    Button btn_more;
    /**
     * Zero-based index of the last ten-row batch requested; the request's "from" value is page
     * times ten.
     */
    int page;
    ProgressDialog mProgressDialog;
    private TextView txt_replymsg, txt_notificcount, txt_contactnotif, txt_messages, txt_classinotif,
            txt_eventsnotif, txt_invoicenotif, txt_communitname;
    private TextView txt_titlecount;
    SharedPreferences sharedpreference;
    public static final String TAG_ID = "id";

    /**
     * These are static, so every instance of the activity shares them. Each onCreate overwrites
     * them from preferences, and they are sent with the download and notification requests.
     */
    static String userid, currentdt;
    static String communityid;
    String lastlogin, event;
    SharedPreferences.Editor editor1;
    int notification, evennotification;
    public static final String TAG_NAME = "name";
    public static final String TAG_CREATEDDATE = "createddate";
    public static final String TAG_DESCRIBTION = "description";
    /**
     * Latest badge numbers, written only by the EventBus subscribers and read by updateCounts.
     * They start at zero, so the badges stay hidden until data arrives.
     */
    int invoiceCount = 0, contactHoaCounts = 0, classifiedsCounts = 0, eventsCounts = 0, notificationCount = 0,
            messageCount = 0;
    private EditText in_search;
    boolean protocolexe, unknownhostexe, paramsexe, jsonexe;
    TimeValidationClassifieds time;

    // this is a total override of the function because this way it overrides
    // the touch event even if an embedded child already consumed the event
    @Override
    public boolean dispatchTouchEvent(MotionEvent me) {
        // Call onTouchEvent of SimpleGestureFilter class
        detector.onTouchEvent(me);
        // Passing the event on to super afterwards keeps normal touch handling for the list and
        // buttons.
        return super.dispatchTouchEvent(me);
    }

    /**
     * Swipe codes 1 and 2 are ignored. Opening hides the title badge while the menu covers it and
     * closes the keyboard. It also disables the children of the search bar and profile strip so
     * they can't take input behind the open menu. Closing reverses each step.
     */
    @Override
    public void onSwipe(int direction) {
        // direction 3 collapses the side menu, direction 4 expands it
        switch (direction) {

            case 1:
            case 2:
                break;
            case 4: {
                isExpanded = true;
                menuPanel.setVisibility(View.VISIBLE);

                txt_titlecount.setVisibility(View.GONE);

                // The offset is 0.75 of the panel's own width. Because slidingPanel is set to the
                // full screen width, that equals panelWidth, so the content moves aside exactly as
                // far as the menu is wide.
                new ExpandAnimation(slidingPanel, panelWidth, Animation.RELATIVE_TO_SELF, 0f,
                        Animation.RELATIVE_TO_SELF, 0.75f, Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f);
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // getCurrentFocus returns null when no view has focus, so the keyboard is hidden
                // only when a focused view exists.
                if (getCurrentFocus() != null) imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);

                // Disabling every child of these two bars keeps the search box and profile
                // controls from reacting while the menu covers the content; case 3 re-enables
                // them.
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
            case 3: {
                isExpanded = false;
                menuPanel.setVisibility(View.INVISIBLE);
                // The title badge comes back only when its text is not "0". updateCounts writes
                // "0" for a zero total.
                if (txt_titlecount.getText().toString().equals("0")) {
                    txt_titlecount.setVisibility(View.GONE);
                } else {
                    txt_titlecount.setVisibility(View.VISIBLE);
                }

                new CollapseAnimation(slidingPanel, panelWidth, Animation.RELATIVE_TO_SELF, 0.75f,
                        Animation.RELATIVE_TO_SELF, 0.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0f);

                for (int i = 0; i < search_lay.getChildCount(); i++) {

                    View child = search_lay.getChildAt(i);
                    child.setEnabled(true);

                }
                for (int i = 0; i < horizontal_prfile_lay.getChildCount(); i++) {

                    View child = horizontal_prfile_lay.getChildAt(i);
                    child.setEnabled(true);

                }

                break;
            }
        }
    }

    /**
     * The detector reports double taps, but they have no effect here.
     */
    @Override
    public void onDoubleTap() {

    }

    /**
     * Created in onCreate; dispatchTouchEvent feeds it every touch.
     */
    private SimpleGestureFilter detector;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");

        // Registered here and unregistered in onDestroy, so the three subscribers can update the
        // badges for the whole life of the activity.
        EventBus.getDefault().register(this);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // Every new activity starts from the first batch.
        page = 0;
        setContentView(R.layout.activity_classifieds3);
        search_lay = (RelativeLayout) findViewById(R.id.search_lay);
        horizontal_prfile_lay = (RelativeLayout) findViewById(R.id.horizontal_prfile_lay);
        detector = new SimpleGestureFilter(this, this);

        LayoutInflater inflater = (LayoutInflater) getApplicationContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The footer holds the "more" button. It is inflated on its own because it is attached to
        // the list as a footer rather than taken from the main layout.
        footerView = inflater.inflate(R.layout.footer, null, false);

        cl_listview = (ListView) findViewById(R.id.list);

        txt_titlecount = (TextView) findViewById(R.id.title_count_);
        txt_communitname = (TextView) findViewById(R.id.txt_title1);

        txt_eventsnotif = (TextView) findViewById(R.id.txt_eventsnotif);
        txt_classinotif = (TextView) findViewById(R.id.txt_classinotif);
        txt_contactnotif = (TextView) findViewById(R.id.txt_contactnotif);
        txt_invoicenotif = (TextView) findViewById(R.id.txt_invoicenotif);
        txt_messages = (TextView) findViewById(R.id.txt_message);

        in_search = (EditText) findViewById(R.id.ed_search);

        txt_replymsg = (TextView) findViewById(R.id.txt_contactnotif);
        txt_notificcount = (TextView) findViewById(R.id.txt_notif);

        sharedpreference = getSharedPreferences(MyPREFERENCES1, Context.MODE_PRIVATE);
        editor1 = sharedpreference.edit();

        // Each preference falls back to null when its key is absent.
        userid = sharedpreference.getString("UserID", null);
        communityid = sharedpreference.getString("CommunityID", null);
        lastlogin = sharedpreference.getString("NOTIF", null);
        event = sharedpreference.getString("EVENT", null);

        classifiedsList = new ArrayList<>();
        (new DownloadClassifiedsJSON()).execute();
        btn_more = (Button) footerView.findViewById(R.id.btn_more);
        // On older Android versions addFooterView has to come before setAdapter; here the adapter
        // is set only later, in onPostExecute.
        cl_listview.addFooterView(footerView);
        time = new TimeValidationClassifieds();
        metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        panelWidth = (int) (metrics.widthPixels * 0.75);

        headerPanel = (RelativeLayout) findViewById(R.id.top_lay);
        // The header, the sliding panel and the list are pinned to the full screen width, so they
        // keep that width while the sliding panel is moved aside.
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

        // Asks for the next batch. page goes up first so doInBackground sends from = page * 10,
        // and freshLoad is cleared so onPostExecute can undo the step on failure and scroll to the
        // new rows. For example, the first tap after the first batch sends from=10.
        btn_more.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                freshLoad = false;
                page = page + 1;
                new DownloadClassifiedsJSON().execute();
            }
        });

        in_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                boolean handled = false;
                // Only the Done action closes the keyboard. Returning false for other actions lets
                // the EditText handle them as usual.
                if (actionId == EditorInfo.IME_ACTION_DONE) {

                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(in_search.getWindowToken(), 0);
                    handled = true;
                }
                return handled;
            }
        });
        in_search.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Does a case-insensitive prefix match against the title of every loaded row.
                // Typing "bi" keeps "Bike for sale" (its first two letters "Bi" match) and drops
                // "Old bicycle". Titles shorter than the typed text are skipped so substring
                // cannot run past their end. When the box is emptied the length is 0, every title
                // matches, and the whole list comes back.
                String strEnteredVal = in_search.getText().toString();
                int constraintLen = strEnteredVal.length();
                // Cleared and refilled in place because the adapter holds this same list object.
                classifiedsListResult.clear();
                for (int i = 0; i < classifiedsList.size(); i++) {
                    String title = classifiedsList.get(i).get("title").toString();
                    if (constraintLen <= title.length()) {
                        if (strEnteredVal.equalsIgnoreCase(title.substring(0, constraintLen))) {
                            classifiedsListResult.add(classifiedsList.get(i));
                            System.out.println("the array list is " + classifiedsList.get(i));
                        }
                    }
                }
                // The toast shows on every keystroke that leaves no match, including each further
                // letter typed after a miss.
                if(classifiedsListResult.isEmpty())
                {
                    Toast toast=Toast.makeText(getApplicationContext(),"No Items Matched", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }

                // Before the first batch arrives there is no adapter yet, so only the lists
                // change.
                if (adapter != null) adapter.notifyDataSetChanged();

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        @SuppressWarnings("unused")
        MenuPanel menu = new MenuPanel(this);

        menuViewButton = (ImageView) findViewById(R.id.img_menu);
        menuViewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs the same open and close steps as the swipe handler, switched on isExpanded,
                // so one button both opens and closes the menu.
                if (!isExpanded) {
                    isExpanded = true;
                    txt_titlecount.setVisibility(View.GONE);
                    menuPanel.setVisibility(View.VISIBLE);

                    new ExpandAnimation(slidingPanel, panelWidth, Animation.RELATIVE_TO_SELF, 0f,
                            Animation.RELATIVE_TO_SELF, 0.75f, Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f);
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (getCurrentFocus() != null) imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                    for (int i = 0; i < search_lay.getChildCount(); i++) {

                        View child = search_lay.getChildAt(i);
                        child.setEnabled(false);

                    }
                    for (int i = 0; i < horizontal_prfile_lay.getChildCount(); i++) {

                        View child = horizontal_prfile_lay.getChildAt(i);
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
                    new CollapseAnimation(slidingPanel, panelWidth, Animation.RELATIVE_TO_SELF, 0.75f,
                            Animation.RELATIVE_TO_SELF, 0.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0f);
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
        add_img = (ImageView) findViewById(R.id.img_add);
        // Opens the screen for creating a classified and leaves this activity in the back stack
        // with its list as loaded.
        add_img.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(), AddClassifiedActivity.class);
                startActivity(i);

            }
        });

    }

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy stops the subscribers from updating views of a
        // destroyed activity.
        EventBus.getDefault().unregister(this);

        super.onDestroy();
    }

    @Subscribe
    public void onCountsAvailable(Counts counts) {
        Log.d(TAG, "onCountsAvailable: " + new Gson().toJson(counts));
        invoiceCount = counts.getInvoiceCounts();
        contactHoaCounts = counts.getContactHOACounts();
        classifiedsCounts = counts.getClassifiedsCounts();
        eventsCounts = counts.getEventsCounts();

        updateCounts();
    }

    @Subscribe
    public void onMessageListsAvailable(MessageLists messageLists) {
        Log.d(TAG, "onMessageListsAvailable - count:" + messageLists.getReplyMessageList());
        // Restarts at zero so a repeated event replaces the count instead of adding to it. Only
        // replies whose isRead is "0", in any letter case, are counted, e.g. flags "0", "1", "0"
        // give 2. A null list leaves the count at 0.
        messageCount = 0;
        if (messageLists.getReplyMessageList() != null) {
            for (int i = 0; i < messageLists.getReplyMessageList().size(); i++) {
                if (messageLists.getReplyMessageList().get(i).getIsRead().equalsIgnoreCase("0")) {
                    messageCount++;
                }
            }
        }

        updateCounts();
    }

    @Subscribe
    public void onNotificationResponseAvailable(NotificationResponse notificationResponse) {
        Log.d(TAG, "onNotificationResponseAvailable - count:" + notificationResponse.getNotificationList().size());
        // The badge shows the size of the whole notification list, with no read filter.
        notificationCount = notificationResponse.getNotificationList().size();

        updateCounts();
    }

    @Override
    public void onBackPressed() {
        // finish runs before the default back handling, which also finishes the activity.
        finish();
        super.onBackPressed();
    }

    /**
     * Starts the three notification requests for the stored user and community, then refreshes the
     * badges at once from the counts already stored. New numbers appear only when a subscriber
     * later receives them and stores them.
     */
    protected void getNotifications() {
        NotificationFunction.getNotifications(this, userid, communityid);
        NotificationFunction.getMessages(this, userid);
        NotificationFunction.getAllNotificationCounts(this, userid);

        updateCounts();
    }

    private void updateCounts() {
        // The header badge sums only notifications, messages and invoices; events and classifieds
        // appear on their own menu badges but are left out. For example, 2 notifications, 1 unread
        // message and 0 invoices show "3".
        int totalOfAllcount = notificationCount + messageCount + invoiceCount;

        // A zero total hides the badge and writes "0", so collapsing the menu keeps it hidden.
        if (totalOfAllcount == 0) {
            txt_titlecount.setVisibility(View.GONE);
            txt_titlecount.setText("0");
        } else {
            txt_titlecount.setVisibility(View.VISIBLE);
            txt_titlecount.setText(String.valueOf(totalOfAllcount));
        }


        // Each menu badge follows the same rule: hidden at zero, otherwise shown with its number.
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

        // The contact badge is hidden whatever contactHoaCounts holds.
        txt_contactnotif.setVisibility(View.GONE);

        if (messageCount == 0) {
            txt_messages.setVisibility(View.GONE);
        } else {
            txt_messages.setVisibility(View.VISIBLE);
            txt_messages.setText(String.valueOf(messageCount));
        }
    }

    /**
     * Handles one download of a ten-row batch. onPreExecute shows a modal spinner, and
     * doInBackground runs the HTTP POST off the main thread and returns the raw body.
     * onPostExecute then reads that body on the main thread and updates the list. A new instance
     * is made for each load because an AsyncTask can be executed only once.
     */
    private class DownloadClassifiedsJSON extends AsyncTask<Void, Void, String> {
        String result;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // A new dialog is made for each load and stored in the shared field so onPostExecute
            // can dismiss it. It cannot be cancelled, so the user waits for the load to end.
            mProgressDialog = new ProgressDialog(ClassifiedActivity.this);

            mProgressDialog.setMessage("Loading......");
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
        }

        @SuppressLint("SimpleDateFormat")
        @Override
        protected String doInBackground(Void... params) {
            protocolexe = false;
            unknownhostexe = false;
            paramsexe = false;

            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(
                    getResources().getString(R.string.base_url) + "webservice/registration/classifiedsdetails.php");
            // Page 0 sends from=0 and page 2 sends from=20. With limit fixed at 10, each request
            // covers one batch.
            String pageno = String.valueOf(page * 10);

            BasicNameValuePair nameValuePair = new BasicNameValuePair("classifieds", "Classifiedslist");
            BasicNameValuePair param2 = new BasicNameValuePair("userId", userid);
            BasicNameValuePair nameValuePairpage = new BasicNameValuePair("from", pageno);
            BasicNameValuePair nameValuePair2 = new BasicNameValuePair("limit", "10");
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(nameValuePair);
            nameValuePairs.add(nameValuePairpage);
            nameValuePairs.add(nameValuePair2);
            nameValuePairs.add(param2);

            try {
                UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(nameValuePairs);
                httppost.setEntity(formEntity);
                HttpResponse response = httpclient.execute(httppost);
                int respCode = response.getStatusLine().getStatusCode();
                final String message = response.getStatusLine().getReasonPhrase();
                // A non-200 status only shows the reason phrase. The body is still read and
                // returned, so onPostExecute decides what to do from its text.
                if (respCode == HttpStatus.SC_OK) {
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

                InputStream is = response.getEntity().getContent();

                InputStreamReader isr = new InputStreamReader(is);

                BufferedReader reader = new BufferedReader(isr);

                StringBuilder builder = new StringBuilder();

                String line;

                while ((line = reader.readLine()) != null) {
                    builder.append(line);

                }
                // The whole body becomes the result, with the line breaks dropped by readLine.
                result = builder.toString();

            } catch (Exception e) {
                // On any failure the result is the exception's message, which may be null. A null
                // result is what onPostExecute reports as a connection failure.
                result = e.getMessage();
                e.printStackTrace();

            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The branch is chosen by plain substring checks on the raw text, and the empty-list
            // marker is tested before the "classifiedslist" key.
            if (result == null) {
                // A failed "more" load takes its page back, so the next tap asks for it again.
                if (!freshLoad) page = page - 1;
                mProgressDialog.dismiss();
                Toast.makeText(getApplicationContext(), "Internet Connection Failure", Toast.LENGTH_LONG).show();
            } else if (result.contains("No ClaassifiedsList Found")) {
                // With nothing to show, the footer and its more button are removed and the user is
                // offered the create screen. Choosing Yes finishes this activity first, so going
                // back from the new screen does not return here.
                cl_listview.removeFooterView(footerView);
                mProgressDialog.dismiss();
                AlertDialog.Builder builder = new AlertDialog.Builder(ClassifiedActivity.this);
                // Set the Alert Dialog title and message
                builder.setTitle("Classifieds");
                builder.setMessage("There are no classifieds.  Did you want to create one now?")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                Intent i = new Intent(getApplicationContext(), AddClassifiedActivity.class);
                                finish();
                                startActivity(i);

                            }
                        }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                    }
                });
                AlertDialog alert = builder.create();
                // Show the Alert Dialog box
                alert.show();
            } else if (result.contains("classifiedslist")) {
                try {
                    JSONObject jsono = new JSONObject(result);
                    JSONArray classifiedsArray = jsono.getJSONArray("classifiedslist");

                    // Fewer than ten rows means no further batch exists, so the more button is
                    // hidden. A full batch of ten keeps the button, even if the next request then
                    // comes back empty.
                    if (classifiedsArray.length() < 10) {
                        btn_more.setVisibility(View.GONE);
                    }
                    // Each row map carries id, title, adviserid, the formatted created date and
                    // images. getString throws when a key is missing, which ends the loop in the
                    // catch below. Rows appended before that stay in classifiedsList, but the
                    // adapter is not rebuilt.
                    for (int i = 0; i < classifiedsArray.length(); i++) {
                        HashMap<String, String> map = new HashMap<>();
                        JSONObject c = classifiedsArray.getJSONObject(i);

                        String id = c.getString(TAG_ID);
                        String title = c.getString(TAG_TITLE);
                        String adviserid = c.getString(TAG_AID);
                        String createddate = c.getString(TAG_CREATEDDATE);
                        String expirydate = c.getString(TAG_EXPIRYDATE);

                        String cl_image = c.getString(TAG_CLIMAGE);

                        map.put(TAG_ID, id);
                        map.put(TAG_TITLE, title);
                        map.put(TAG_AID, adviserid);

                        // Stored under TAG_CREATEDDATE ("createddate") as the value returned by
                        // getPostTime, not the raw server string.
                        map.put(TAG_CREATEDDATE, time.getPostTime(createddate));
                        map.put(TAG_CLIMAGE, cl_image);

                        classifiedsList.add(map);

                    }

                    // Every successful load sets a fresh copy of all rows so far and a new adapter
                    // over it. Text already in the search box is not applied again, so the full
                    // list shows after a more load.
                    classifiedsListResult = new ArrayList<>(classifiedsList);

                    adapter = new ListViewClassifieds(ClassifiedActivity.this, classifiedsListResult);

                    cl_listview.setAdapter(adapter);
                    cl_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
                            // pos indexes classifiedsListResult, so a tap on a filtered list opens
                            // the row actually shown at that spot.
                            HashMap<String, String> map = classifiedsListResult.get(pos);

                            Intent i = new Intent(getApplicationContext(), ClassifiedsViewActivity.class);
                            i.putExtra("title", map.get(TAG_TITLE));
                            i.putExtra(TAG_ID, map.get(TAG_ID));
                            i.putExtra("UserID", userid);
                            startActivity(i);
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();

                }
            } else {
                // Any other body, such as a server error text or an exception message, is shown as
                // a toast. A failed more load takes its page back here, as in the null case.
                if (!freshLoad) page = page - 1;
                mProgressDialog.dismiss();
                Toast.makeText(getApplicationContext(), result, Toast.LENGTH_LONG).show();
            }

            // After a more load the list scrolls so row page * 10 is at the top; page 1 puts row
            // 10, the first new row, first. On a failed more load page has already been stepped
            // back, so the view goes to the start of the last good batch.
            if (!freshLoad) {
                cl_listview.setSelectionFromTop(page * 10, 0);
                Log.v("Page", String.valueOf(page));
            }
            freshLoad = true;

            // Every branch ends by dismissing the spinner and asking for fresh notification
            // counts.
            mProgressDialog.dismiss();
            getNotifications();
        }
    }
}
