/*
 * Shows the signed-in member's profile on a screen with a slide-out side menu and badge counters.
 * onCreate reads the user id, community id and text size from two preference files, binds the
 * views, starts SendPostReqAsyncTask, and sizes the header, menu and sliding panels from the
 * screen width. The task posts the user id to the directory service, fills name and email from the
 * "Profile" array, downloads the avatar on a separate thread, and maps the "Profilefieldvalues"
 * entries onto the phone, address and about fields. After a non-null response, getNotifications
 * asks NotificationFunction for updates, and the EventBus subscriber methods store each count and
 * redraw the badges through updateCounts. Swipes and the menu icon open or close the side menu,
 * and a logout broadcast closes the screen.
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
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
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
 * Implements the gesture listener so that dispatchTouchEvent can pass touches to a
 * SimpleGestureFilter, which calls back onSwipe and onDoubleTap.
 */
public class MyProfileActivity extends Activity implements SimpleGestureFilter.SimpleGestureListener  {
    private DisplayMetrics metrics;
    private SimpleGestureFilter detector;
    private RelativeLayout menuPanel;
    private RelativeLayout headerPanel;
    private LinearLayout slidingPanel;
    private Button settingsButton, logoutButton;
    private ListView listView;
    private ImageView menuViewButton;
    /**
     * True while the side menu is open. Both onSwipe and the menu icon listener set it, so the
     * icon still toggles correctly after a swipe has opened or closed the menu.
     */
    private boolean isExpanded;
    /**
     * Width of the side menu in pixels, set in onCreate to three quarters of the screen width; a
     * 1080 px wide screen gives (int)(1080 * 0.75) = 810.
     */
    private int panelWidth;
    private Button myProfileButton ;
    /**
     * Badge and title views held in static fields. They are assigned in onCreate and written by
     * updateCounts and onPostExecute.
     */
    private static TextView txt_communitname, txt_eventsnotif, txt_classinotif, txt_contactnotif, txt_invoicenotif, txt_messages;

    private ImageView profile_image;
    private static TextView profile_text;
    private static TextView address_text;
    private static TextView home_number;
    private static TextView personal_number;
    private static TextView gmail;
    private static TextView aboutus;
    private Button directoryButton;
    private Button invoiceButton;
    private Button messageButton;
    private Button contactButton;
    private Button classifiedButton;
    private Button eventsButton;
    private Button localDealButton;
    private Button notificationButton;
    // Add a ProgressBar to give some feedback for the user
    ProgressDialog mProgressDialog;
    // JSON Node names
    public static final String MyPREFERENCES = "MyPrefs" ;
    /**
     * Name of the preference file that onCreate reads the login values from: user name, password,
     * user id, community id and the NOTIF and EVENT strings.
     */
    public static final String MyPREFERENCES1 = "Login" ;
    public static final String TAG_ARRAY = "Registration";
    /**
     * Extra keys under which the edit button hands the loaded profile values to
     * EditProfileActivity.
     */
    public static final String TAG_ABOUT = "aboutme";
    public static final String TAG_NAME = "name";
    public static final String TAG_EMAIL = "email";
    public static final String TAG_IMAGE = "thumb";
    public static final String TAG_ID = "userid";
    public static final String TAG_NUMBER = "homephone";
    public static final String TAG_PNUMBER = "mobilephone";
    public static final String TAG_ADDRESS = "address";
    JSONArray directory_profile = null;
    SessionManager session;
    int textSize;
    /**
     * One map per entry of the response's "Profile" array, keyed userid, name, thumb and email;
     * entries are appended and the list is never cleared.
     */
    ArrayList<HashMap<String, String>> profile = new ArrayList<HashMap<String, String>>();
    ArrayList<HashMap<String, String>> profilefielddetail = new ArrayList<HashMap<String, String>>();
    /**
     * Parallel lists filled from "Profilefieldvalues": index i of the names list belongs to index
     * i of the values list.
     */
    List<String> profileFieldNames = new ArrayList<String>();
    List<String> profileFieldValues = new ArrayList<String>();
    private String user_image;
    private String user_name;
    private String user_id;
    private String user_gmail;
    private String user_hnumber;
    private String user_pnumber;
    private String user_address;
    private String user_about;
    String user_flname;
    private Button menu_home;
    boolean paramsexe,protocolexe,unknownexe;
    /**
     * Replaced in onPostExecute by an array sized to the number of profile field entries, holding
     * only the values in response order.
     */
    String[] values=new String[10];
    SharedPreferences.Editor editor;
    SharedPreferences sharedpreferences,sharedpreference;
    String name,email,thumb,number,userAbout,pnumber,userAddress;
    int eventnotification, notification;
    /**
     * Latest badge counts. Each starts at 0, so updateCounts keeps its badge hidden until a value
     * arrives that is not zero.
     */
    int invoiceCount = 0,contactHoaCounts = 0, classifiedsCounts = 0,eventsCounts = 0,notificationCount = 0,messageCount = 0;

    public static final String KEY_ID = "userid";
    /**
     * Static copy of the stored user id, read by the background request and by the
     * NotificationFunction calls.
     */
    private static String userid;
    private static String communityid;

    String lastlogin;
    String event;
    String id_2;

    private ImageView menu, edit;
    private BroadcastReceiver logoutReceiver;

    LinearLayout.LayoutParams headerPanelParameters;
    FrameLayout.LayoutParams menuPanelParameters;
    FrameLayout.LayoutParams slidingPanelParameters;
    LinearLayout.LayoutParams listViewParameters;

    private static TextView txt_notificationcount;
    private String session_id;
    private static TextView txt_notificcount;
    private static TextView txt_replymsg;
    private static TextView txt_titlecount;
    private static final String TAG = MyProfileActivity.class.getSimpleName();
    /**
     * Being dispatched a touch event.
     */
    @Override
    public boolean dispatchTouchEvent( MotionEvent event ) {
        // The filter receives each touch before normal dispatch, so swipes are seen even over
        // child views that handle the event themselves. Returning super's result leaves clicks on
        // those views working.
        this.detector.onTouchEvent( event );
        return super.dispatchTouchEvent( event );
    }

    @Override
    public void onSwipe(int direction) {
        // Vertical swipes do nothing. A right swipe opens the menu and a left swipe closes it,
        // with the same steps as the menu icon listener in onCreate.
        switch (direction) {
            case SimpleGestureFilter.SWIPE_UP:
            case SimpleGestureFilter.SWIPE_DOWN:
                break;
            case SimpleGestureFilter.SWIPE_RIGHT:
                // The total badge is hidden whenever the menu opens.
                isExpanded = true;
                menuPanel.setVisibility(View.VISIBLE);
                txt_titlecount.setVisibility(View.GONE);
                // Shifts the sliding panel from 0 to 0.75 of its own width horizontally, with both
                // vertical values at an absolute 0. The object is not kept.
                new ExpandAnimation(slidingPanel, panelWidth, Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 0.75f, Animation.ABSOLUTE, 0.0f,
                        Animation.ABSOLUTE, 0.0f);
                break;
            case SimpleGestureFilter.SWIPE_LEFT:
                isExpanded = false;
                menuPanel.setVisibility(View.INVISIBLE);

                // The total badge comes back only if its text is not "0". The menu icon listener
                // applies the same rule when it closes the menu.
                if(txt_titlecount.getText().toString().equals("0")){
                    txt_titlecount.setVisibility(View.GONE);
                }
                else {
                    txt_titlecount.setVisibility(View.VISIBLE);
                }
                // Reverse of the expand call: moves the panel from 0.75 of its width back to 0.
                new CollapseAnimation(slidingPanel, panelWidth, Animation.RELATIVE_TO_SELF, 0.75f,
                        Animation.RELATIVE_TO_SELF, 0.0f, Animation.ABSOLUTE, 0.0f,
                        Animation.ABSOLUTE, 0.0f);
                break;
            default:
        }
    }

    @Override
    public void onDoubleTap() {
    }

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        // Registered before the profile request starts, so count events triggered through
        // getNotifications reach the @Subscribe methods. onDestroy unregisters it.
        EventBus.getDefault().register(this);
        // requestWindowFeature must run before setContentView; Android throws if a window feature
        // is requested after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_myprofile);

        // Detect touched area
        detector = new SimpleGestureFilter(this,this);

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.package.ACTION_LOGOUT");
        // Any broadcast with this logout action finishes the screen. The receiver is kept in a
        // field so that onDestroy can unregister the same instance.
        registerReceiver(logoutReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.d("onReceive", "Logout in progress");
                finish();
            }
        }, filter);

        // On API levels above Froyo the main thread policy is set to permit all operations, so
        // StrictMode does not flag network or disk calls made on that thread.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO)
        {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                    .permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        sharedpreferences = getSharedPreferences(MyPREFERENCES,
                Context.MODE_PRIVATE);
        // Text size applied to the six profile fields; 14 when no value has been saved.
        textSize=sharedpreferences.getInt("TextSize", 14);
        sharedpreference = getSharedPreferences(MyPREFERENCES1,
                Context.MODE_PRIVATE);
        editor = sharedpreference.edit();
        String username = sharedpreference.getString("UserName", null);
        String password = sharedpreference.getString("PassWord", null);
        // id_2 starts as the stored id. onPostExecute later overwrites it with the id from the
        // response, and that value is what the edit button passes on.
        id_2 = sharedpreference.getString("UserID", null);
        communityid = sharedpreference.getString("CommunityID", null);
        lastlogin = sharedpreference.getString("NOTIF", null);
        event = sharedpreference.getString("EVENT",null);

        // Copied into the static field used by the background request and by getNotifications. If
        // no id was saved, it is null.
        userid = id_2;

        profile_text=(TextView)findViewById(R.id.txt_name1);
        address_text=(TextView)findViewById(R.id.txt_address1);
        home_number=(TextView) findViewById(R.id.txt_homenumber);
        personal_number=(TextView) findViewById(R.id.txt_mobilenumber);
        gmail=(TextView) findViewById(R.id.txt_gmail);
        aboutus=(TextView) findViewById(R.id.txt_personal);

        txt_notificcount=(TextView) findViewById(R.id.txt_notif);
        txt_titlecount=(TextView) findViewById(R.id.title_count_);
        txt_communitname=(TextView)findViewById(R.id.txt_title1);
        txt_eventsnotif =(TextView) findViewById(R.id.txt_eventsnotif);
        txt_classinotif =(TextView) findViewById(R.id.txt_classinotif);
        txt_contactnotif =(TextView) findViewById(R.id.txt_contactnotif);
        txt_invoicenotif =(TextView) findViewById(R.id.txt_invoicenotif);
        txt_replymsg =(TextView) findViewById(R.id.txt_contactnotif);
        txt_messages = (TextView)findViewById(R.id.txt_message);


        profile_text.setTextSize(textSize);
        address_text.setTextSize(textSize);
        home_number.setTextSize(textSize);
        personal_number.setTextSize(textSize);
        gmail.setTextSize(textSize);
        aboutus.setTextSize(textSize);


        profile_image=(ImageView)findViewById(R.id.profile_img1);
        // Started after the text views are bound, because onPostExecute writes into them and the
        // avatar thread writes into profile_image.
        new SendPostReqAsyncTask().execute(username,password);


        edit=(ImageView) findViewById(R.id.img_edit);
        // Missing about, home phone, mobile phone and address values are replaced by the string
        // "empty" before they are passed on. Name, thumb and email are passed as loaded, so they
        // are null if the button is pressed before the profile response arrives.
        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(getApplicationContext(), EditProfileActivity.class);

                if(user_about==null){
                    user_about = "empty";
                }
                if(user_hnumber==null){
                    user_hnumber = "empty";
                }
                if(user_pnumber==null){
                    user_pnumber = "empty";
                }

                if(user_address==null){
                    user_address = "empty";
                }
                in.putExtra(TAG_NAME, name);
                in.putExtra(TAG_IMAGE, thumb);
                in.putExtra(TAG_ABOUT, user_about);
                in.putExtra(TAG_NUMBER, user_hnumber);
                in.putExtra(TAG_PNUMBER, user_pnumber);
                in.putExtra(TAG_ADDRESS, user_address);
                in.putExtra(TAG_EMAIL, user_gmail);
                in.putExtra(TAG_ID, id_2);
                // finish runs before startActivity, which removes this screen; pressing back in
                // the editor does not return to this instance.
                finish();
                startActivity(in);


            }

        });



        metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Header, sliding panel and list are later set to the full screen width, while the menu
        // panel gets this three-quarter width.
        panelWidth = (int) (metrics.widthPixels * 0.75);
        headerPanel = (RelativeLayout) findViewById(R.id.top_lay);
        // The casts require these parent layouts: the header and the list sit in LinearLayouts,
        // and the menu and sliding panels sit in FrameLayouts. A different parent in the layout
        // file makes the cast throw ClassCastException.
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

        listView = (ListView) findViewById(R.id.list);
        listViewParameters = (LinearLayout.LayoutParams) listView.getLayoutParams();
        listViewParameters.width = metrics.widthPixels;
        listView.setLayoutParams(listViewParameters);

        new MenuPanel(this);

        menuViewButton = (ImageView) findViewById(R.id.img_menu);

        menuViewButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Toggles on isExpanded, which onSwipe also updates. The result stays in step
                // whichever control last moved the menu.
                if (!isExpanded) {
                    isExpanded = true;
                    txt_titlecount.setVisibility(View.GONE);
                    menuPanel.setVisibility(View.VISIBLE);

                    new ExpandAnimation(slidingPanel, panelWidth, Animation.RELATIVE_TO_SELF, 0.0f,
                            Animation.RELATIVE_TO_SELF, 0.75f, Animation.ABSOLUTE, 0.0f,
                            Animation.ABSOLUTE, 0.0f);
                } else {
                    isExpanded = false;
                    if(txt_titlecount.getText().toString().equals("0")){
                        txt_titlecount.setVisibility(View.GONE);
                    }
                    else {
                        txt_titlecount.setVisibility(View.VISIBLE);
                    }
                    menuPanel.setVisibility(View.INVISIBLE);
                    new CollapseAnimation(slidingPanel, panelWidth, Animation.RELATIVE_TO_SELF, 0.75f,
                            Animation.RELATIVE_TO_SELF, 0.0f, Animation.ABSOLUTE, 0.0f,
                            Animation.ABSOLUTE, 0.0f);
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
        // Undoes both registrations made in onCreate. Without this, EventBus and the system would
        // keep references to the finished activity.
        EventBus.getDefault().unregister(this);
        unregisterReceiver(logoutReceiver);
        super.onDestroy();
    }

    /**
     * Loads the profile off the main thread and fills the screen in onPostExecute. doInBackground
     * returns the raw response body, or null on any failure, and onPostExecute treats null as a
     * connection failure.
     */
    class SendPostReqAsyncTask extends AsyncTask<String, Void, String> {
        /**
         * Shows the loading dialog before the request starts.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is kept in the activity field so that every path of onPostExecute can
            // dismiss it.
            mProgressDialog = new ProgressDialog(MyProfileActivity.this);
            mProgressDialog.setMessage("Loading......");
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
                HttpClient httpClient = new DefaultHttpClient();
                // The endpoint is the base_url string resource followed by a fixed service path.
                // Only the user id is sent, as the form field diruserid.
                HttpPost httppost = new HttpPost(getResources().getString(R.string.base_url) + "webservice/registration/hoadirectory.php");

                // Add your data
                BasicNameValuePair userIdBasicNameValuePair = new BasicNameValuePair("diruserid", userid);
                Log.v("User ID", userid);

                List<NameValuePair> nameValuePairList = new ArrayList<>();
                nameValuePairList.add(userIdBasicNameValuePair);

                // Two nested try blocks: the inner one turns any request or read error into null,
                // and the outer one catches an encoding error, sets paramsexe and falls through to
                // the final return of null.
                try {
                    // Url Encoding the POST parameters
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairList));
                    // Making HTTP Request
                    try {
                        HttpResponse response = httpClient.execute(httppost);

                        InputStream is = response.getEntity().getContent();
                        InputStreamReader isr = new InputStreamReader(is);
                        BufferedReader rd = new BufferedReader(isr);
                        StringBuilder stringBuilder = new StringBuilder();

                        String line;
                        // Lines are joined without separators, which the JSON parser does not
                        // need.
                        while ((line = rd.readLine()) != null) {
                            stringBuilder.append(line);
                        }
                        Log.v("profile response", stringBuilder.toString());
                        return stringBuilder.toString();
                    } catch (Exception e) {
                        e.printStackTrace();
                        return null;
                    }
                } catch (UnsupportedEncodingException e) {
                    // writing exception to log
                    System.out.println("An Exception given because of UrlEncodedFormEntity argument :" + e);
                    paramsexe = true;

                    e.printStackTrace();
                }

            return null;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            // dismiss the progressbar after receiving response from server
            if (response == null) {
                mProgressDialog.dismiss();
                Toast.makeText(getApplicationContext(), "Internet Connection Failure", Toast.LENGTH_LONG).show();
            } else {

                try {
                    // Count requests are only sent after a successful profile response. A failed
                    // fetch leaves the badges at their current values.
                    getNotifications();
                    Log.v("Profile Response", response);
                    JSONObject jsonObject = new JSONObject(response);
                    // Getting JSON Array node
                    JSONArray profileArray = jsonObject.getJSONArray("Profile");
                    // If the array has several entries, each one is added to profile, but the last
                    // one decides id_2, name, email, thumb and the two text views.
                    for (int i = 0; i < profileArray.length(); i++) {
                        HashMap<String, String> map = new HashMap<String, String>();

                        JSONObject item = profileArray.getJSONObject(i);

                        // Storing each json item in variable
                        id_2 = item.getString("id");
                        name = item.getString("name");
                        user_gmail = item.getString("email");
                        thumb = item.getString("avatar");

                        map.put("userid", id_2);
                        map.put("name", name);
                        map.put("thumb", thumb);
                        map.put("email", user_gmail);
                        profile.add(map);

                        profile_text.setText(name);
                        gmail.setText(user_gmail);
                    }
                    Log.v("Image Url", thumb);
                    // The avatar is downloaded on a plain thread, and each result is posted back
                    // with runOnUiThread, because views may only be changed on the main thread.
                    new Thread(new Runnable() {
                        public void run() {
                            talkToTheInternet();
                        }

                        private void talkToTheInternet() {
                            URL newurl = null;
                            try {

                                newurl = new URL(
                                        getResources().getString(R.string.base_url) + thumb);
                            } catch (MalformedURLException e) {
                                e.printStackTrace();
                            }
                            Bitmap bitmap = null;
                            // A malformed URL shows the default profile icon instead. A failed or
                            // undecodable download still posts a null bitmap, which leaves the
                            // image view empty.
                            if (newurl != null) {
                                try {
                                    bitmap = BitmapFactory.decodeStream(newurl
                                            .openConnection().getInputStream());
                                } catch (IOException e) {
                                    e.printStackTrace();

                                }
                                final Bitmap shown = bitmap;
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        profile_image.setImageBitmap(shown);
                                    }
                                });
                            }else{
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        profile_image.setImageResource(R.drawable.icon_profile_img);
                                    }
                                });
                            }


                        }
                    }).start();

                    // Entries are read in response order, with their names and values appended to
                    // the parallel lists.
                    JSONArray profileresponse = jsonObject.getJSONArray("Profilefieldvalues");
                    // Sized exactly to the entry count, so an empty array gives an empty values
                    // array.
                    values = new String[profileresponse.length()];

                    for (int i = 0; i < profileresponse.length(); i++) {
                        HashMap<String, String> map = new HashMap<String, String>();

                        JSONObject item = profileresponse.getJSONObject(i);

                        // Storing each json item in variable
                        String name = item.getString("name");

                        String value = item.getString("value");
                        profileFieldNames.add(name);
                        profileFieldValues.add(value);
                        values[i]=value;
                    }
                    // Field names are matched by substring, and a later match overwrites an
                    // earlier one. For example, "HOME PHONE" then "MOBILE PHONE" fill one field
                    // each, but two entries whose names both contain "ADDRESS" leave the second
                    // value. Fields with no match stay null, and the edit button later turns them
                    // into "empty".
                    for (int j = 0; j < profileFieldNames.size(); j++) {
                        if (profileFieldNames.get(j).contains("MOBILE PHONE")) {
                            user_pnumber = profileFieldValues.get(j);
                        }
                        if (profileFieldNames.get(j).contains("HOME PHONE")) {
                            user_hnumber = profileFieldValues.get(j);
                        }
                        if (profileFieldNames.get(j).contains("INTRODUCE YOURSELF")) {
                            user_about = profileFieldValues.get(j);
                        }
                        if (profileFieldNames.get(j).contains("ADDRESS")) {
                            user_address = profileFieldValues.get(j);
                        }
                    }
                    home_number.setText(user_hnumber);
                    personal_number.setText(user_pnumber);
                    address_text.setText(user_address);
                    aboutus.setText(user_about);
                    // The dialog is dismissed only after all parsing has succeeded. The catch
                    // dismisses it only if it is still showing.
                    mProgressDialog.dismiss();
                }catch(Exception e){
                    if (mProgressDialog.isShowing()){
                        mProgressDialog.dismiss();
                    }
                    // Any parse error, including a missing key or a wrong type, is shown to the
                    // user as the exception text.
                    Toast.makeText(getApplicationContext(),e.toString(),Toast.LENGTH_LONG).show();
                }

            }

        }
    }
    /**
     * Without a thread mode, EventBus delivers on the posting thread. updateCounts changes views,
     * so these events must be posted on the main thread.
     */
    @Subscribe
    public void onCountsAvailable(Counts counts) {
        Log.d(TAG, "onCountsAvailable: " + new Gson().toJson(counts));


        invoiceCount = counts.getInvoiceCounts();
        contactHoaCounts = counts.getContactHOACounts();
        // The classifieds count is taken only when classifieds are not hidden. This is the only
        // place it is set, so while they are hidden it stays 0 and its badge stays hidden.
        if(!AppSettings.hideClassifieds(this)){
            classifiedsCounts = counts.getClassifiedsCounts();
        }
        eventsCounts = counts.getEventsCounts();
        updateCounts();
    }

    @Subscribe
    public void onMessageListsAvailable(MessageLists messageLists) {
        Log.d(TAG, "onMessageListsAvailable - count:" + messageLists.getReplyMessageList());
        // The message badge shows the size of the reply message list in the event.
        messageCount = messageLists.getReplyMessageList().size();
        updateCounts();
    }

    @Subscribe
    public void onNotificationResponseAvailable(NotificationResponse notificationResponse) {
        Log.d(TAG, "onNotificationResponseAvailable - count:" + notificationResponse.getNotificationList().size());
        // The notification badge shows the number of items in the event's notification list.
        notificationCount = notificationResponse.getNotificationList().size();
        updateCounts();
    }

    protected void getNotifications() {
        // fetch all updates
        NotificationFunction.getNotifications(this, userid, communityid);
        // Three requests are sent in turn, and their results come back as the events handled
        // above.
        NotificationFunction.getMessages(this, userid);
        NotificationFunction.getAllNotificationCounts(this, userid);
        // Draws the badges from the counts held at this moment, before any new event updates them.
        updateCounts();
    }

    private void updateCounts() {
        // Total Counts
        int totalCount = notificationCount + messageCount + invoiceCount;
        // Every badge follows the same rule: hidden at 0, otherwise shown with its number. The
        // total adds only notifications, messages and invoices; for example 2 + 1 + 3 shows "6",
        // and events and classifieds are not counted.
        if(totalCount == 0){
            txt_titlecount.setVisibility(View.GONE);
        }else{
            txt_titlecount.setVisibility(View.VISIBLE);
            txt_titlecount.setText(String.valueOf(totalCount));
        }

        // notifications count
        if(notificationCount == 0){
            txt_notificcount.setVisibility(View.GONE);
        }else{
            txt_notificcount.setVisibility(View.VISIBLE);
            txt_notificcount.setText(String.valueOf(notificationCount));
        }

        // invoiceCount
        if(invoiceCount == 0){
            txt_invoicenotif.setVisibility(View.GONE);
        }else{
            txt_invoicenotif.setVisibility(View.VISIBLE);
            txt_invoicenotif.setText(String.valueOf(invoiceCount));
        }

        // eventsCounts
        if(eventsCounts == 0){
            txt_eventsnotif.setVisibility(View.GONE);
        }else{
            txt_eventsnotif.setVisibility(View.VISIBLE);
            txt_eventsnotif.setText(String.valueOf(eventsCounts));
        }

        // classifiedsCounts
        if(classifiedsCounts == 0){
            txt_classinotif.setVisibility(View.GONE);
        }else{
            txt_classinotif.setVisibility(View.VISIBLE);
            txt_classinotif.setText(String.valueOf(classifiedsCounts));
        }

        // contactHoaCounts badge is always hidden
        txt_contactnotif.setVisibility(View.GONE);

        // messageCount
        if(messageCount == 0){
            // Message badge; like the others, it is hidden at 0 and otherwise shows the number.
            txt_messages.setVisibility(View.GONE);
        }else{
            txt_messages.setVisibility(View.VISIBLE);
            txt_messages.setText(String.valueOf(messageCount));
        }
    }
}
