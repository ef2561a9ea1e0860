/*
 * Shows the signed-in user's invoices. onCreate reads the user and community ids from the "Login"
 * preferences and starts DownloadDealsSampleJSON, which posts the user id to the invoices web
 * service. It turns the JSON reply into a list whose rows open InvoicepayActivity. A sliding side
 * menu shares the isExpanded flag between the menu image and swipes routed through
 * SimpleGestureFilter. Badge counts come in through EventBus subscriber methods, each storing its
 * own fields and redrawing every badge through updateCounts. A logout broadcast finishes the
 * activity, and onDestroy undoes the EventBus and receiver registrations made in onCreate.
 */
package com.ixnolia.myHOApro;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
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
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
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

@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class InvoiceActivity extends Activity implements SimpleGestureFilter.SimpleGestureListener {
    private static final String TAG = InvoiceActivity.class.getSimpleName();
    /**
     * Used as the JSON field name, the row-map key and the intent extra name for the invoice id.
     */
    public static final String TAG_IVOICEID = "invoice_id";
    /**
     * Filled from the default display in onCreate; its width drives every panel width set there.
     */
    private DisplayMetrics metrics;
    /**
     * Three quarters of the screen width, truncated to an int: a 1080-pixel-wide screen gives 810.
     */
    private int panelWidth;
    // slidingPanel parameters
    FrameLayout.LayoutParams slidingPanelParameters;
    // listView parameters
    LinearLayout.LayoutParams listViewParameters;
    // PanelView parameters
    LinearLayout.LayoutParams headerPanelParameters;
    // menuPanel parameters
    FrameLayout.LayoutParams menuPanelParameters;
    /**
     * True while the side menu is open. The menu button reads it to choose expand or collapse, and
     * swipes 3 and 4 overwrite it, so both paths must keep it in step with menuPanel's visibility.
     */
    private boolean isExpanded;
    private Button menu_home;
    // PanelView
    private RelativeLayout headerPanel;
    // menuPanel
    private RelativeLayout menuPanel;
    // slidingPanel
    private LinearLayout slidingPanel;
    // listView
    private ListView listView;
    private ImageView menuViewButton;
    private Button directoryButton, invoiceButton, messageButton,
            contactButton, classifiedButton, eventsButton,
            notificationButton, logoutButton, settingsButton;
    private Button myProfileButton;
    private Button localDealButton;
    ListView cl_listview;
    /**
     * Row maps built from the reply. This same list is handed to InvoiceAdapter, so a clicked list
     * position indexes straight into it.
     */
    ArrayList<HashMap<String, String>> invoicesResult;
    /**
     * A second list holding the same row map objects, built once parsing finishes.
     */
    ArrayList<HashMap<String, String>> invoicessearchListResult;
    /**
     * Static, so every instance of this activity shares them; onCreate overwrites both from
     * preferences, and the background task posts userid.
     */
    static String userid, communityid;
    /**
     * Created in onPreExecute; onPostExecute dismisses it at its end on every branch.
     */
    ProgressDialog mProgressDialog;
    InvoiceAdapter adapter;
    /**
     * Name of the preferences file that onCreate reads the ids and stored strings from.
     */
    public static final String MyPREFERENCES1 = "Login";
    SharedPreferences sharedpreference;
    SharedPreferences.Editor editor;
    /**
     * Each key that onPostExecute reads is used three ways: as the field name in the reply's JSON,
     * as the key in the row map, and as the intent extra name. TAG_IVOICENO differs in that the
     * map and the extra hold the number with an "Invoice #" prefix.
     */
    public static final String TAG_USERID = "user_id";
    public static final String TAG_CONTID = "contact_id";
    public static final String TAG_DUE_DATE = "duedate";
    public static final String TAG_STATUS = "status";
    public static final String TAG_TOTAL = "total";
    public static final String TAG_IVOICENO = "custom_invoice_number";
    public static final String TAG_SEND_DATE = "invoice_sent_date";
    public static final String TAG_PNAME = "pname";
    public static final String TAG_QUANTITY = "quantity";
    public static final String TAG_PAYMENT_URL = "payment_url";
    public static final String TAG_PAYPALID = "inv_paypalid";
    public static final String TAG_DESCRIPTION = "item_description";
    public static final String TAG_ADDRESS = "company_address";
    public static final String TAG_CURRENCY = "currency_symbol";

    /**
     * Badge views: txt_titlecount sits in the header, the rest beside menu entries; updateCounts
     * sets their text and visibility.
     */
    TextView txt_eventsnotif, txt_classinotif, txt_contactnotif,
            txt_invoicenotif, txt_messages, txt_notificcount, txt_replymsg,
            txt_titlecount, txt_communitname;
    String lastlogin, event;
    /**
     * Its children are disabled while the menu is open and re-enabled when it closes.
     */
    RelativeLayout horizontal_prfile_lay;
    /**
     * Receives every touch through dispatchTouchEvent and reports swipes back to onSwipe.
     */
    private SimpleGestureFilter detector;
    /**
     * Held in a field so onDestroy can unregister the same instance.
     */
    private BroadcastReceiver logoutReceiver;
    int eventnotification;
    int notification;
    boolean unknownexe, paramsexe, protocolexe;

    /**
     * All counts start at zero, so every badge stays hidden until a subscriber method stores a
     * value.
     */
    int invoiceCount = 0;
    int contactHoaCounts = 0;
    int classifiedsCounts = 0;
    int eventsCounts = 0;
    int notificationCount = 0;
    int messageCount = 0;

    /**
     * Every touch is shown to the gesture filter first; the return value comes only from super, so
     * gesture detection never consumes an event.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent me) {
        // Call onTouchEvent of SimpleGestureFilter class
        this.detector.onTouchEvent(me);
        return super.dispatchTouchEvent(me);
    }

    /**
     * Only directions 3 (collapse) and 4 (expand) act; 1, 2 and any other value leave the menu as
     * it is.
     */
    @Override
    public void onSwipe(int direction) {
        // Read once before the switch and used by both loops below.
        int child_count = horizontal_prfile_lay.getChildCount();
        switch (direction) {
            case 1:
                break;
            case 2:
                break;
            // Same steps as the menu button's collapse branch, but reached without checking
            // isExpanded, so it runs even when the menu is already closed.
            case 3:
                // collapse the menu panel
                isExpanded = false;
                menuPanel.setVisibility(View.INVISIBLE);
                // updateCounts writes "0" when the header total is zero, so this check keeps an
                // empty badge from reappearing when the menu closes.
                if (txt_titlecount.getText().toString().equals("0")) {
                    txt_titlecount.setVisibility(View.GONE);
                } else {
                    txt_titlecount.setVisibility(View.VISIBLE);
                }
                // The instance is not kept, so whatever it does to slidingPanel has to start from
                // its constructor; its 0.75 and 0.0 arguments are the expand call's in reverse
                // order.
                new CollapseAnimation(slidingPanel, panelWidth,
                        Animation.RELATIVE_TO_SELF, 0.75f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE,
                        0.0f);

                // Re-enables the profile row so it responds again once the menu is hidden.
                for (int i = 0; i < child_count; i++) {
                    View child = horizontal_prfile_lay.getChildAt(i);
                    child.setEnabled(true);
                }
                break;
            case 4:
                // expand the menu panel
                isExpanded = true;
                menuPanel.setVisibility(View.VISIBLE);
                // The header badge is hidden while the menu is open, whatever its count.
                txt_titlecount.setVisibility(View.GONE);
                new ExpandAnimation(slidingPanel, panelWidth,
                        Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.75f, Animation.ABSOLUTE, 0.0f,
                        Animation.ABSOLUTE, 0.0f);
                // hide the soft keyboard while the menu is open
                View focused = getCurrentFocus();
                // getCurrentFocus returns null when no view holds focus, and then there is no
                // window token to hide the keyboard with.
                if (focused != null) {
                    ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                            .hideSoftInputFromWindow(focused.getWindowToken(), 0);
                }

                // Disables the profile row so taps on it do nothing while the menu covers the
                // screen.
                for (int i = 0; i < child_count; i++) {
                    View child = horizontal_prfile_lay.getChildAt(i);
                    child.setEnabled(false);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        // Registered before any request starts so the subscriber methods below can receive counts;
        // onDestroy unregisters it.
        EventBus.getDefault().register(this);
        // Relaxes the thread policy so disk or network access on this thread is not flagged by
        // StrictMode.
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                    .permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        // Remove title bar
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // requestWindowFeature just above has to come before this call; Android throws if window
        // features are requested after content is set.
        setContentView(R.layout.invoice_activity);
        horizontal_prfile_lay = (RelativeLayout) findViewById(R.id.horizontal_prfile_lay);
        detector = new SimpleGestureFilter(this, this);
        IntentFilter iff = new IntentFilter();
        // The receiver reacts only to broadcasts sent with exactly this action string.
        iff.addAction("com.package.ACTION_LOGOUT");
        registerReceiver(logoutReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.d("onReceive", "Logout in progress");
                finish();

            }
        }, iff);
        txt_titlecount = (TextView) findViewById(R.id.title_count_);
        txt_communitname = (TextView) findViewById(R.id.txt_title1);
        txt_eventsnotif = (TextView) findViewById(R.id.txt_eventsnotif);
        txt_classinotif = (TextView) findViewById(R.id.txt_classinotif);
        txt_contactnotif = (TextView) findViewById(R.id.txt_contactnotif);
        txt_invoicenotif = (TextView) findViewById(R.id.txt_invoicenotif);
        txt_notificcount = (TextView) findViewById(R.id.txt_notif);
        txt_messages = (TextView) findViewById(R.id.txt_message);
        txt_replymsg = (TextView) findViewById(R.id.txt_contactnotif);
        // MODE_PRIVATE preferences; getString returns null for any of the four keys that was never
        // stored.
        sharedpreference = getSharedPreferences(MyPREFERENCES1,
                Context.MODE_PRIVATE);
        editor = sharedpreference.edit();
        userid = sharedpreference.getString("UserID", null);
        communityid = sharedpreference.getString("CommunityID", null);
        lastlogin = sharedpreference.getString("NOTIF", null);
        event = sharedpreference.getString("EVENT", null);
        System.out.println("USERID " + userid);
        // Started before the layout sizing below; onPostExecute is delivered on the UI thread and
        // cannot run until onCreate returns, so the views it touches are ready by then.
        new DownloadDealsSampleJSON().execute();

        // get screen metrics
        metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // set width of the menu panel
        panelWidth = (int) ((metrics.widthPixels) * 0.75);

        // set width of header panel
        headerPanel = (RelativeLayout) findViewById(R.id.top_lay);
        // The casts depend on each view's parent type in invoice_activity; a different parent
        // layout would throw ClassCastException here.
        headerPanelParameters = (LinearLayout.LayoutParams) headerPanel
                .getLayoutParams();
        headerPanelParameters.width = metrics.widthPixels;
        headerPanel.setLayoutParams(headerPanelParameters);

        // set width of menu panel
        menuPanel = (RelativeLayout) findViewById(R.id.menuPanel);

        menuPanelParameters = (FrameLayout.LayoutParams) menuPanel
                .getLayoutParams();
        // The menu panel takes panelWidth while the sliding panel below keeps the full screen
        // width.
        menuPanelParameters.width = panelWidth;
        menuPanel.setLayoutParams(menuPanelParameters);

        // set width of sliding panel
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

        // The MenuPanel instance is not kept; any setup it does must happen in its constructor.
        new MenuPanel(this);

        menuViewButton = (ImageView) findViewById(R.id.img_menu);
        // Toggles on isExpanded, running the same steps as swipe 4 or swipe 3, apart from the
        // keyboard hiding that only swipe 4 does.
        menuViewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int child_count = horizontal_prfile_lay.getChildCount();
                if (!isExpanded) {
                    isExpanded = true;
                    txt_titlecount.setVisibility(View.GONE);
                    menuPanel.setVisibility(View.VISIBLE);
                    new ExpandAnimation(slidingPanel, panelWidth,
                            Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.75f, Animation.ABSOLUTE, 0.0f,
                            Animation.ABSOLUTE, 0.0f);

                    for (int i = 0; i < child_count; i++) {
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
                    new CollapseAnimation(slidingPanel, panelWidth,
                            Animation.RELATIVE_TO_SELF, 0.75f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE,
                            0.0f);

                    for (int i = 0; i < child_count; i++) {
                        View child = horizontal_prfile_lay.getChildAt(i);
                        child.setEnabled(true);
                    }
                }
            }
        });
    }

    // JSONparse Download
    private class DownloadDealsSampleJSON extends
            AsyncTask<String, Void, String> {

        /**
         * Shows the dialog on the UI thread before doInBackground starts.
         */
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog = new ProgressDialog(InvoiceActivity.this);
            mProgressDialog.setMessage("Loading......");
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // A new client for each request; its connection manager is shut down after the body is
            // read.
            HttpClient httpclient = new DefaultHttpClient();
            // The endpoint is the base_url string resource followed by this path.
            HttpPost httppost = new HttpPost(getResources().getString(
                    R.string.base_url)
                    + "webservice/registration/invoices.php");
            // The only form field sent; its value is the static userid read in onCreate.
            BasicNameValuePair BasicNameValuePair_data = new BasicNameValuePair(
                    "inv_userid", userid);
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(BasicNameValuePair_data);
            try {
                UrlEncodedFormEntity entity = new UrlEncodedFormEntity(
                        nameValuePairs);
                httppost.setEntity(entity);
                HttpResponse response = httpclient.execute(httppost);
                int resCode = response.getStatusLine().getStatusCode();
                System.out.println("Response Code" + resCode);
                final String resMessage = response.getStatusLine().getReasonPhrase();
                // A non-200 status still falls through to read the body. doInBackground runs on a
                // worker thread, so the Toast with the reason phrase has to be posted to the UI
                // thread.
                if (resCode == HttpStatus.SC_OK) {
                    System.out.println("Response Message" + resMessage);
                } else {
                    // a Toast has to be shown on the UI thread
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), resMessage,
                                    Toast.LENGTH_LONG).show();
                        }
                    });
                }
                // readLine strips line breaks and nothing re-adds them, so the result is the body
                // joined into one line, which JSONObject still parses.
                InputStream is = response.getEntity().getContent();
                InputStreamReader reader = new InputStreamReader(is);
                BufferedReader read = new BufferedReader(reader);
                StringBuilder buffer = new StringBuilder();
                String line = "";
                while ((line = read.readLine()) != null) {
                    buffer.append(line);
                }
                read.close();
                httpclient.getConnectionManager().shutdown();
                return buffer.toString();
            } catch (Exception e) {
                return e.getMessage();
            }
        }

        @SuppressLint("DefaultLocale")
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result == null) {
                mProgressDialog.dismiss();

                Toast.makeText(getApplicationContext(),
                        "Internet Connection Failure", Toast.LENGTH_LONG)
                        .show();

            } else if (result.contains("Invoice User Id Wrong")) {
                // The marker text is replaced by a fixed dialog; the reply itself is not shown.
                mProgressDialog.dismiss();
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        InvoiceActivity.this);
                builder.setTitle("Invoice");
                builder.setMessage("You Have No Invoices.");
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                    }
                });

                AlertDialog alert = builder.create();
                alert.show();

            } else if (result.contains("Invoices")) {
                // Locate the array name in JSON

                invoicesResult = new ArrayList<HashMap<String, String>>();
                try {
                    JSONObject jsonobject = new JSONObject(result);
                    // getJSONArray throws when the key is missing, for example when "Invoices"
                    // appears only inside a string value, and the catch below then shows the raw
                    // reply.
                    JSONArray jsonarray = jsonobject.getJSONArray("Invoices");
                    // An empty array shows the same dialog as the wrong-id reply and sets no
                    // adapter.
                    if (jsonarray.length() == 0) {

                        AlertDialog.Builder builder = new AlertDialog.Builder(
                                InvoiceActivity.this);
                        builder.setTitle("Invoice");
                        builder.setMessage("You Have No Invoices.");
                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                            }
                        });

                        AlertDialog alert = builder.create();
                        alert.show();

                    } else {

                        for (int i = 0; i < jsonarray.length(); i++) {

                            jsonobject = jsonarray.getJSONObject(i);

                            // getString throws when a key is absent. That ends the loop and leaves
                            // the whole list unshown; the catch below shows the reply as a Toast.
                            String invoice_id = jsonobject.getString(TAG_IVOICEID);
                            String payment_url = jsonobject
                                    .getString(TAG_PAYMENT_URL);
                            String invoice_number = jsonobject
                                    .getString(TAG_IVOICENO);
                            String invoice_date = jsonobject.getString(TAG_SEND_DATE);
                            String due_date = jsonobject.getString(TAG_DUE_DATE);
                            String paypalid = jsonobject.getString(TAG_PAYPALID);

                            String total = jsonobject.getString(TAG_TOTAL);
                            String quantity = jsonobject
                                    .getString(TAG_QUANTITY);
                            String productname = jsonobject
                                    .getString(TAG_PNAME);
                            String description = jsonobject
                                    .getString(TAG_DESCRIPTION);
                            String address = jsonobject.getString(TAG_ADDRESS);
                            String user_id = jsonobject.getString(TAG_USERID);
                            String status = jsonobject.getString(TAG_STATUS);
                            HashMap<String, String> map = new HashMap<String, String>();

                            // The map keeps a display label rather than the bare number: "1042"
                            // becomes "Invoice #1042", and that label is what reaches
                            // InvoicepayActivity.
                            String in_number = "Invoice #" + invoice_number;
                            map.put(TAG_PAYMENT_URL, payment_url);
                            map.put(TAG_IVOICENO, in_number);
                            map.put(TAG_SEND_DATE, invoice_date);
                            map.put(TAG_DUE_DATE, due_date);
                            map.put(TAG_PAYPALID, paypalid);
                            map.put(TAG_TOTAL, total);
                            map.put(TAG_QUANTITY, quantity);
                            map.put(TAG_PNAME, productname);
                            map.put(TAG_DESCRIPTION, description);
                            map.put(TAG_ADDRESS, address);
                            map.put(TAG_USERID, user_id);
                            map.put(TAG_STATUS, status);
                            map.put(TAG_IVOICEID, invoice_id);

                            invoicesResult.add(map);

                        }

                        // Built only after every row parsed; if any row throws, neither this list
                        // nor the adapter is set.
                        invoicessearchListResult = new ArrayList<HashMap<String, String>>(
                                invoicesResult);
                        // Looked up here, not in onCreate, because it is only needed once rows
                        // exist.
                        cl_listview = (ListView) findViewById(R.id.list);
                        // Pass the results into InvoiceAdapter
                        adapter = new InvoiceAdapter(InvoiceActivity.this,
                                invoicesResult);
                        // Set the adapter to the ListView
                        cl_listview.setAdapter(adapter);
                        cl_listview
                                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(
                                            AdapterView<?> parent,
                                            View view,
                                            int position, long id) {

                                        // invoicesResult is the same list handed to the adapter, so a
                                        // clicked position maps to the row the user sees.
                                        HashMap<String, String> map = invoicesResult
                                                .get(position);

                                        // Every map entry except quantity is forwarded as an extra
                                        // under its own key.
                                        Intent intent = new Intent(
                                                InvoiceActivity.this,
                                                InvoicepayActivity.class);
                                        intent.putExtra(TAG_PAYMENT_URL,
                                                map.get(TAG_PAYMENT_URL));
                                        intent.putExtra(TAG_SEND_DATE,
                                                map.get(TAG_SEND_DATE));
                                        intent.putExtra(TAG_DUE_DATE,
                                                map.get(TAG_DUE_DATE));
                                        intent.putExtra(TAG_PAYPALID,
                                                map.get(TAG_PAYPALID));
                                        intent.putExtra(TAG_TOTAL,
                                                map.get(TAG_TOTAL));
                                        intent.putExtra(TAG_PNAME,
                                                map.get(TAG_PNAME));
                                        intent.putExtra(TAG_DESCRIPTION,
                                                map.get(TAG_DESCRIPTION));
                                        intent.putExtra(TAG_ADDRESS,
                                                map.get(TAG_ADDRESS));
                                        intent.putExtra(TAG_USERID,
                                                map.get(TAG_USERID));
                                        intent.putExtra(TAG_IVOICENO,
                                                map.get(TAG_IVOICENO));
                                        intent.putExtra(TAG_STATUS,
                                                map.get(TAG_STATUS));
                                        intent.putExtra(TAG_IVOICEID,
                                                map.get(TAG_IVOICEID));
                                        // Finishing before starting the pay screen removes this
                                        // activity from the back stack, so Back from
                                        // InvoicepayActivity does not return to this list.
                                        InvoiceActivity.this.finish();
                                        // engage activity
                                        startActivity(intent);

                                    }

                                });
                    }
                } catch (Exception e) {
                    // Shows the raw reply so the text that failed to parse is visible; the list
                    // keeps whatever adapter it had before.
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), result,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                mProgressDialog.dismiss();

                Toast.makeText(getApplicationContext(), result,
                        Toast.LENGTH_LONG).show();

            }
            // Runs on every branch, after the reply is handled, so badge requests always follow
            // the invoice load.
            getNotifications();
            // Close the progressdialog

            mProgressDialog.dismiss();
        }
    }

    /**
     * Finishes explicitly, then lets the default handling run.
     */
    public void onBackPressed() {

        finish();
        super.onBackPressed();
    }

    /**
     * Undoes both registrations from onCreate; unregisterReceiver throws for a receiver that was
     * never registered, and onCreate always registers this one.
     */
    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        unregisterReceiver(logoutReceiver);
        super.onDestroy();
    }

    /**
     * When classifieds are hidden, classifiedsCounts keeps its previous value, zero unless set
     * earlier, so its badge stays hidden. contactHoaCounts is stored, but updateCounts always
     * hides the contact badge.
     */
    @SuppressWarnings("unused")
    @Subscribe
    public void onCountsAvailable(Counts counts) {
        Log.d(TAG, "onCountsAvailable: " + new Gson().toJson(counts));
        invoiceCount = counts.getInvoiceCounts();
        contactHoaCounts = counts.getContactHOACounts();
        if (!AppSettings.hideClassifieds(this)) {
            classifiedsCounts = counts.getClassifiedsCounts();
        }
        eventsCounts = counts.getEventsCounts();
        updateCounts();
    }

    /**
     * The log prints the reply list itself; the count stored is that list's size.
     */
    @SuppressWarnings("unused")
    @Subscribe
    public void onMessageListsAvailable(MessageLists messageLists) {
        Log.d(TAG, "onMessageListsAvailable - count:" + messageLists.getReplyMessageList());
        messageCount = messageLists.getReplyMessageList().size();
        updateCounts();
    }

    /**
     * Stores the size of the notification list, which updateCounts adds into the header total.
     */
    @SuppressWarnings("unused")
    @Subscribe
    public void onNotificationResponseAvailable(NotificationResponse notificationResponse) {
        Log.d(TAG, "onNotificationResponseAvailable - count:" + notificationResponse.getNotificationList().size());
        notificationCount = notificationResponse.getNotificationList().size();
        updateCounts();
    }

    /**
     * The three NotificationFunction calls get this activity with userid, and the first also gets
     * communityid. The updateCounts call here redraws with the counts held at that moment, and
     * each subscriber method redraws again when its event comes in.
     */
    protected void getNotifications() {
        NotificationFunction.getNotifications(this, userid, communityid);
        NotificationFunction.getMessages(this, userid);
        NotificationFunction.getAllNotificationCounts(this, userid);
        updateCounts();
    }

    /**
     * The header badge sums only notifications, messages and invoices. Events and classifieds get
     * their own menu badges but never add to it. For example, 2 notifications, 1 message and 3
     * invoices put "6" in the header. A zero count hides its badge; a zero header total also
     * writes "0", so closing the menu keeps the header badge hidden.
     */
    private void updateCounts() {
        int totalCount = (notificationCount + messageCount + invoiceCount);
        if (totalCount == 0) {
            txt_titlecount.setVisibility(View.GONE);
            txt_titlecount.setText("0");
        } else {
            txt_titlecount.setVisibility(View.VISIBLE);
            txt_titlecount.setText(String.valueOf(totalCount));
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
        // Hidden on every call, whatever contactHoaCounts holds.
        txt_contactnotif.setVisibility(View.GONE);
        if (messageCount == 0) {
            txt_messages.setVisibility(View.GONE);
        } else {
            txt_messages.setVisibility(View.VISIBLE);
            txt_messages.setText(String.valueOf(messageCount));
        }

    }

    /**
     * Required by SimpleGestureListener; a double tap has no effect on this screen.
     */
    @Override
    public void onDoubleTap() {

    }
}
