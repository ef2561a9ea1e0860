/*
 * Shows one directory member's profile. onCreate reads the saved text size and the member id from
 * the launching intent, then starts loadSingleDirecView. That task posts the id to the directory
 * web service off the UI thread and, in onPostExecute, parses the JSON reply into the u_* fields
 * and fills the profile TextViews and the photo. A logout broadcast closes the screen, and the
 * receiver registered in onCreate is removed again in onDestroy. A tap outside a focused EditText
 * hides the soft keyboard.
 */
package com.ixnolia.myHOApro;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnolia.library.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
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
import org.json.JSONArray;
import org.json.JSONObject;

public class DirectoryViewActivity extends Activity {
    public static final String MyPREFERENCES = "MyPrefs";
    SharedPreferences sharedpreferences;
    int textSize;
    /**
     * Filled from the server reply in onPostExecute, except u_id and city, which come from the
     * intent extras.
     */
    String u_id, u_address, u_name, u_pnumber, u_hnumber, u_aboutme, u_email, city;
    String thumb;
    boolean paramsexe, protocolexe, unknownexe;
    Bitmap mIcon = null;
    ProgressDialog mProgressDialog;
    ImageView userImage;
    private ImageView back;
    private BroadcastReceiver broadcastReceiver;


    /**
     * Created anew on each successful load, just before the profile photo is requested.
     */
    ImageLoader imageLoader;
    //Array Lists for Reading Data from Server
    List<String> fieldNames = new ArrayList<String>();
    /**
     * Kept parallel to fieldNames: index j in both lists describes the same profile field, in
     * reply order.
     */
    List<String> fieldValues = new ArrayList<String>();
    /**
     * Stores field values by their position in the reply and has room for 40; a 41st field throws
     * inside the parse, which ends in the catch that toasts the raw reply.
     */
    String[] values = new String[40];

    //JSON Node Names
    public static final String TAG_ID = "userid";
    public static final String TAG_UNAME = "name";
    public static final String TAG_EMAIL = "email";
    public static final String TAG_PIMAGE = "thumb";
    public static final String TAG_PNUMBER = "mobilephone";
    public static final String TAG_HNUMBER = "homephone";
    public static final String TAG_ADDRESS = "address";
    public static final String TAG_ABOUT = "aboutme";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Any broadcast with the logout action closes this screen, even when it is not in front.
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.d("onReceive", "Logout in progress");
                finish();
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.package.ACTION_LOGOUT");
        registerReceiver(broadcastReceiver, intentFilter);

        // Font size for the TextViews filled after loading; 14 is used when no TextSize has been
        // saved.
        sharedpreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        //Get Text Size from Shared Preference
        textSize = sharedpreferences.getInt("TextSize", 14);

        Intent i = getIntent();
        //Get UserID and City Name passed in the Intent
        u_id = i.getStringExtra("userid");
        city = i.getStringExtra("City");


        //Layout Connected with DirectoryViewActivity
        setContentView(R.layout.activity_profiledir);

        //Getting users profile details from server using AsyncTasks
        new loadSingleDirecView().execute();

        //Back button
        back = (ImageView) findViewById(R.id.img_back);
        // Finishing before starting DirectoryActivity replaces this screen instead of leaving it
        // under the new list.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent redirect = new Intent(getApplicationContext(), DirectoryActivity.class);
                finish();
                startActivity(redirect);
            }
        });
    }

    /**
     * Fetches and shows the profile: onPreExecute opens the progress dialog, doInBackground
     * returns the raw reply body or null, and every branch of onPostExecute dismisses the dialog.
     */
    public class loadSingleDirecView extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            //Show ProgressBar
            mProgressDialog = new ProgressDialog(DirectoryViewActivity.this);
            mProgressDialog.setMessage("Loading...");
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.show();
        }

        @SuppressWarnings("deprecation")
        @Override
        protected String doInBackground(Void... arg0) {
            int respCode = 0;
            HttpClient httpclient = new DefaultHttpClient();
            // The POST goes to base_url plus the service path, and the form body carries only
            // diruserid.
            HttpPost httppost = new HttpPost(getResources().getString(R.string.base_url) + "webservice/registration/hoadirectory.php");
            String result = null;
            HttpResponse response;
            try {
                //Passing UserId to Server
                NameValuePair userIdPair = new BasicNameValuePair("diruserid", u_id);
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(userIdPair);
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                response = httpclient.execute(httppost);
                respCode = response.getStatusLine().getStatusCode();
                System.out.println("Response Code" + respCode);
                final String respMessage = response.getStatusLine().getReasonPhrase();
                // A non-200 status does not stop the read: its reason phrase is toasted on the UI
                // thread and the body is still returned for onPostExecute to classify.
                if (respCode == HttpStatus.SC_OK) {

                    System.out.println("Response Message" + respMessage);
                }
                else {
                    // Toasts must be shown from the UI thread
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), respMessage, Toast.LENGTH_LONG).show();
                        }
                    });
                }

                HttpEntity entity = response.getEntity();
                InputStream is = entity.getContent();
                InputStreamReader streamReader = new InputStreamReader(is);
                BufferedReader input = new BufferedReader(streamReader);
                StringBuilder sb = new StringBuilder();
                String line;
                // readLine drops line breaks, so a multi-line reply is joined into one string;
                // JSON parsing does not need them.
                while ((line = input.readLine()) != null) {
                    sb.append(line);
                }
                input.close();
                httpclient.getConnectionManager().shutdown();
                result = sb.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {

            // Branches are tested in order, so a reply containing both "Error" and "Profile" is
            // treated as an error, and one containing neither is toasted verbatim.
            if (result == null) {
                mProgressDialog.dismiss();
                Toast.makeText(getApplicationContext(), "Internet Connection Failure", Toast.LENGTH_LONG).show();

            } else if (result.contains("Error")) {
                mProgressDialog.dismiss();
                Toast.makeText(getApplicationContext(), "Error", Toast.LENGTH_LONG).show();
            } else if (result.contains("Profile")) {
                Log.v("Directory Response", result);
                Log.v("ID", u_id);

                try {

                    // Expects a top-level object with a "Profile" array and a "Profilefieldvalues"
                    // array; a missing key throws into the catch below.
                    JSONObject jsonobj = new JSONObject(result);
                    //Get Objects from JSON
                    //Retrieving all Profile Details of the User
                    JSONArray profile = jsonobj.getJSONArray("Profile");
                    // If Profile holds several entries, only the last one's name, email and thumb
                    // remain.
                    for (int i = 0; i < profile.length(); i++) {
                        JSONObject c = profile.getJSONObject(i);
                        u_name = c.getString("name");
                        u_email = c.getString("email");
                        thumb = c.getString("thumb");
                    }

                    //Retrieving Field Names and Field Values from Server
                    JSONArray fields = jsonobj.getJSONArray("Profilefieldvalues");
                    for (int i = 0; i < fields.length(); i++) {
                        JSONObject fn = fields.getJSONObject(i);
                        String fieldName = fn.getString("name");
                        String fieldValue = fn.getString("value");

                        fieldNames.add(fieldName);
                        fieldValues.add(fieldValue);
                        values[i] = fieldValue;

                        //Testing
                        System.out.println(i);
                        System.out.println(values[i]);

                    }
                    //Storing Values in Local Strings
                    for (int j = 0; j < fieldNames.size(); j++) {

                        // Matching is by substring, so a name such as "EMAIL ADDRESS" also sets
                        // u_address, and when several fields match the later one wins; a field
                        // that no name matches stays null and its TextView shows nothing.
                        if (fieldNames.get(j).contains("MOBILE PHONE")) {

                            u_pnumber = fieldValues.get(j);

                        }
                        if (fieldNames.get(j).contains("HOME PHONE")) {
                            u_hnumber = fieldValues.get(j);

                        }
                        if (fieldNames.get(j).contains("INTRODUCE YOURSELF")) {
                            u_aboutme = fieldValues.get(j);

                        }
                        if (fieldNames.get(j).contains("ADDRESS")) {
                            u_address = fieldValues.get(j);

                        }
                    }

                    //Displaying Details in Screen
                    String URL_BASE = getResources().getString(R.string.base_url);


                    // thumb is appended to base_url as is, so it must be a path relative to that
                    // base.
                    String pImage = URL_BASE + thumb;
                    //TextView Font size modification
                    TextView txt_about = (TextView) findViewById(R.id.txt_about);
                    txt_about.setTextSize(textSize);

                    TextView phon = (TextView) findViewById(R.id.txt_homephone);
                    phon.setTextSize(textSize);
                    TextView mob = (TextView) findViewById(R.id.txt_mobilephone);
                    mob.setTextSize(textSize);
                    TextView gm = (TextView) findViewById(R.id.txt_email);
                    gm.setTextSize(textSize);

                    TextView name = (TextView) findViewById(R.id.txt_name1);
                    name.setText(u_name);
                    name.setTextSize(textSize);
                    TextView address = (TextView) findViewById(R.id.txt_address1);
                    address.setText(u_address);
                    address.setTextSize(textSize);
                    TextView persaboutme = (TextView) findViewById(R.id.txt_personal);
                    persaboutme.setText(u_aboutme);
                    persaboutme.setTextSize(textSize);
                    TextView homenumber = (TextView) findViewById(R.id.txt_homenumber);
                    homenumber.setText(u_hnumber);
                    homenumber.setTextSize(textSize);
                    TextView mobnum = (TextView) findViewById(R.id.txt_mobilenumber);
                    mobnum.setText(u_pnumber);
                    mobnum.setTextSize(textSize);
                    TextView gmail = (TextView) findViewById(R.id.txt_gmail);
                    gmail.setText(u_email);
                    gmail.setTextSize(textSize);

                    //Linking ImageView
                    ImageView image = (ImageView) findViewById(R.id.profile_img1);
                    // DisplayImage receives the full photo URL and the target view.
                    imageLoader = new ImageLoader(getApplicationContext());
                    imageLoader.DisplayImage(pImage, image);

                } catch (Exception e) {
                    // Malformed JSON or a missing key lands here and shows the raw reply; the
                    // dialog is still dismissed just below.
                    Toast.makeText(getApplicationContext(), result, Toast.LENGTH_LONG).show();
                }
                mProgressDialog.dismiss();
            } else {
                mProgressDialog.dismiss();
                Toast.makeText(getApplicationContext(), result, Toast.LENGTH_LONG).show();
            }
        }

    }


    @Override
    protected void onDestroy() {
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        finish();

        super.onBackPressed();
    }

    //Hide the keyboard when touching outside the focused EditText
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Focus is read before dispatching so the check only runs when an EditText had focus as
        // the touch arrived.
        View v = getCurrentFocus();
        boolean ret = super.dispatchTouchEvent(event);

        if (v instanceof EditText) {
            View w = getCurrentFocus();
            int scrcoords[] = new int[2];
            w.getLocationOnScreen(scrcoords);
            // Maps the raw screen point into w's parent coordinates, e.g. raw x 500, getLeft 40
            // and screen x 60 give 480, which is then compared with w's left and right edges.
            float x = event.getRawX() + w.getLeft() - scrcoords[0];
            float y = event.getRawY() + w.getTop() - scrcoords[1];

            // The keyboard is hidden only when the finger lifts outside the field's bounds, so
            // taps inside it keep the keyboard open.
            if (event.getAction() == MotionEvent.ACTION_UP
                    && (x < w.getLeft() || x >= w.getRight()
                    || y < w.getTop() || y > w.getBottom())) {

                InputMethodManager imm = (InputMethodManager) getSystemService(
                        DirectoryViewActivity.this.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getWindow().getCurrentFocus()
                        .getWindowToken(), 0);

            }
        }
        return ret;
    }
}
