/*
 * Runs the homeowner registration screen: it fills the form from the launching intent's extras and
 * hides fields according to three flags (has a portal account, uses the Caliber portal, is a
 * renter). It checks the username and email against the server as each field loses focus. The
 * register button validates locally and then takes one of two paths. A Caliber owner without an
 * account runs GetGuidFromCode, which calls cal.signupWithGuid; the delegate callback
 * caPatchBoolean then starts MarkGuidAsUsed, which starts SignupOperation. Everyone else goes
 * straight to SignupOperation, which posts the form and returns to login once its reply is
 * acknowledged. The guid field carries the code's guid across those steps, and mProgressDialog is
 * shared by Validation and showProgress/hideProgress.
 */
package com.ixnolia.myHOApro;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ixnolia.library.R;
import com.ixnolia.myHOApro.caliber.caNetworkManager;
import com.ixnolia.myHOApro.caliber.caNetworkManagerDelegate;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/*
 * Register
 * Validates the registration form and sends it to the registration webservice
 */

public class HoaRegisterActivity extends Activity implements View.OnClickListener, caNetworkManagerDelegate {
    /**
     * Name of the preferences file opened in onCreate; only its "app_register" key is read, and
     * that value is only printed.
     */
    public static final String MyPREFERENCES1 = "Register";
    ArrayAdapter<String> adapter;
    String checkField, regcode;
    Button btn_comreg;
    ImageView back;
    private EditText nname, npassword, ed_conpass, fname, lname, email,
            verifymail_edt, code;
    /**
     * Parallel lists: the spinner shows communitynamearray, and the selection listener reads
     * communityidarray at the same position to set c_id; onCreate puts exactly one intent-supplied
     * entry into each.
     */
    List<String> communitynamearray = new ArrayList<String>();
    List<String> communityidarray = new ArrayList<String>();
    /**
     * c_id is the community id sent with the registration and stays null when the intent has no
     * CommunityID, which makes onClick refuse to submit; accountNum is replaced in onCreate by the
     * portalAccountNumber extra.
     */
    String checkValue, c_name, c_id, accountNum = "";
    /** The guid that GetGuidFromCode got for the typed code; MarkGuidAsUsed sends it back. */
    String guid = "";
    Button btn_backimg;
    ProgressDialog mProgressDialog;
    /**
     * checkType is 1 for a username check and 2 for an email check; the focus listeners set it and
     * Validation.onPostExecute reads it to pick the reply format.
     */
    int id_2, checkType;
    Spinner spin_community;
    SharedPreferences sharedpreferences1;
    /**
     * Shared network manager; this activity makes itself its delegate, so replies to
     * signupWithGuid arrive through the caNetwork and caPatch callbacks below.
     */
    caNetworkManager cal;
    /**
     * These flags are set once in onCreate and decide both which form rows are shown and which
     * submit path onClick takes.
     */
    Boolean hasCaliber = false;
    Boolean isRenter = false, hasAccount = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.hoa_registration);

        cal = caNetworkManager.sharedInstance(this);
        // Setting the delegate here routes cal's replies to this activity, so it has to happen
        // before GetGuidFromCode calls signupWithGuid.
        cal.delegate = this;

        btn_comreg = (Button) findViewById(R.id.btn_com);
        back = (ImageView) findViewById(R.id.back_img);
        code = (EditText)findViewById(R.id.ed_code);
        email = (EditText) findViewById(R.id.ed_email);
        verifymail_edt = (EditText) findViewById(R.id.ed_verifyemail);
        nname = (EditText) findViewById(R.id.ed_newuser);
        npassword = (EditText) findViewById(R.id.ed_npass);
        ed_conpass = (EditText) findViewById(R.id.ed_verifypass);

        npassword.setTransformationMethod(new PasswordTransformationMethod());
        fname = (EditText) findViewById(R.id.ed_fname);
        lname = (EditText) findViewById(R.id.ed_lname);

        spin_community = (Spinner) findViewById(R.id.ed_communityname);

        sharedpreferences1 = getSharedPreferences(MyPREFERENCES1, Context.MODE_PRIVATE);
        // The stored registration code is only printed below and does not feed the request flow.
        regcode = sharedpreferences1.getString("app_register", null);
        System.out.println("Registration Code " + regcode);

        Intent getCommunityIntent = getIntent();
        // Any of these extras may be absent, leaving the value null; a null c_id later blocks
        // submit.
        c_name = getCommunityIntent
                .getStringExtra("CommunityName");
        c_id = getCommunityIntent
                .getStringExtra("CommunityID");

        accountNum = getCommunityIntent
                .getStringExtra("portalAccountNumber");

        communitynamearray.add(c_name);
        communityidarray.add(c_id);

        caNetworkManager.sharedInstance(this);

        String username = getCommunityIntent.getStringExtra("PortalUsername");
        String password = getCommunityIntent.getStringExtra("PortalPassword");
        String editEmail = getCommunityIntent.getStringExtra("PortalEmail");
        String firstName = getCommunityIntent.getStringExtra("FirstName");
        String lastName = getCommunityIntent.getStringExtra("LastName");

        // Missing boolean extras default to false, so a bare intent means no account and not a
        // renter.
        hasAccount = getCommunityIntent.getBooleanExtra("HasPortalAccount", false);
        // Caliber mode depends on the app's current portal type, not on the intent.
        hasCaliber = Portal.currentPortalType(this) == Portal.PortalType.Caliber;
        isRenter = getCommunityIntent.getBooleanExtra("IsRenter", false);

        // Prefilling matters even for rows removed below: onClick and SignupOperation still read
        // every EditText, so a removed field's value comes only from these extras.
        fname.setText(firstName);
        lname.setText(lastName);
        nname.setText(username);
        npassword.setText(password);
        ed_conpass.setText(password);
        email.setText(editEmail);
        verifymail_edt.setText(editEmail);

        // Each EditText is assumed to sit in its own container whose parent is the form, so
        // removing the container removes the whole row.
        ViewGroup registrationForm = (ViewGroup) fname.getParent().getParent();

        // The code row stays only when !hasAccount && hasCaliber && !isRenter, the same condition
        // onClick uses to require a code and to choose GetGuidFromCode. For example, a non-Caliber
        // user makes !hasCaliber true, so the row is removed.
        if( hasAccount ||
                !hasCaliber ||
                (hasCaliber && isRenter) )
        {
            //remove the registration code field
            registrationForm.removeView((ViewGroup) code.getParent());
        }

        // Without these rows, the username and password that SignupOperation sends come from the
        // PortalUsername and PortalPassword extras.
        if(hasAccount && hasCaliber) {
            //already have an account -- don't need these fields
            registrationForm.removeView((ViewGroup) nname.getParent());
            registrationForm.removeView((ViewGroup) npassword.getParent());
            registrationForm.removeView((ViewGroup) ed_conpass.getParent());
        }

        // A Caliber owner loses the email rows while a Caliber renter keeps them; the email
        // required by onClick then comes from the PortalEmail extra. A Caliber owner with an
        // account ends up with none of the code, credential or email rows.
        if(hasCaliber && !isRenter) {
            //remove the email fields
            registrationForm.removeView((ViewGroup) email.getParent());
            registrationForm.removeView((ViewGroup) verifymail_edt.getParent());
        }

        adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, communitynamearray);
        adapter.setDropDownViewResource(
                android.R.layout.simple_spinner_dropdown_item);
        btn_comreg.setOnClickListener(this);
        // With a single entry, the spinner selects it at once, and the listener sets c_id from
        // communityidarray.get(0).
        spin_community.setAdapter(adapter);

        spin_community
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view,
                                               int position, long id) {
                        // position indexes both lists the same way because they were filled in
                        // step.
                        c_id = communityidarray.get(position);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });

        // check username EditText showValidation
        nname.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The check runs on every blur, so leaving the field unchanged sends the same
                // request again.
                if (!hasFocus) {
                    checkType = 1;
                    // Set checkField, checkValue and checkType before execute, because Validation reads them from
                    // these shared fields.
                    checkField = "checkusername";
                    checkValue = nname.getText().toString();
                    new Validation().execute();

                }

            }
        });


        ed_conpass.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    String confirmpassword = ed_conpass.getText().toString();
                    String password = npassword.getText().toString();
                    // A mismatch clears both password fields, not just the confirmation, and
                    // explains with a dialog.
                    if (!confirmpassword.equals(password)) {

                        npassword.setText("");
                        ed_conpass.setText("");
                        AlertDialog.Builder builder = new AlertDialog.Builder(HoaRegisterActivity.this);
                        builder.setTitle("Password validation.");
                        builder.setMessage("The passwords don't match. Please try again?");
                        builder.setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        dialog.dismiss();
                                    }
                                });
                        AlertDialog alert11 = builder.create();
                        alert11.show();
                    }

                }

            }
        });

        // check email EditText showValidation
        email.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View Email, boolean hasFocus) {
                if (!hasFocus) {
                    // Same pattern as the username check: set the shared fields first, then start
                    // a fresh Validation task.
                    checkType = 2;
                    checkField = "checkemail";
                    checkValue = email.getText().toString();
                    new Validation().execute();

                }
            }
        });

        verifymail_edt.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View emailverify, boolean hasFocus) {
                if (!hasFocus) {
                    String val_email = email.getText().toString();
                    String verify_email = verifymail_edt.getText().toString();
                    // Only the verify field is cleared here, so the user retypes just the
                    // confirmation.
                    if (!val_email.equals(verify_email)) {
                        verifymail_edt.setText("");
                        AlertDialog.Builder builder = new AlertDialog.Builder(HoaRegisterActivity.this);
                        builder.setTitle("Email Validation.");
                        builder.setMessage("Email and Verify Email Fields are not same, Please check.");
                        builder.setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        dialog.dismiss();

                                    }
                                });
                        AlertDialog alert11 = builder.create();
                        alert11.show();
                    }

                }

            }
        });

        // The back image shares onClick with the register button; onClick tells them apart by view
        // id.
        back.setOnClickListener(this);
    }

    @Override
    public void onClick(View arg0) {

        // Checks run in order: code requirement, required fields, password match; the first
        // failure shows a message and nothing is sent.
        if (arg0.getId() == R.id.btn_com) {

            //if we have an account in Caliber, we can skip the registration code
            if(!hasAccount && hasCaliber && !isRenter && code.getText().toString().equals("")) {
                Toast.makeText(getApplicationContext(),
                        "Code from email link is required", Toast.LENGTH_LONG).show();
                return;
            }

            //make sure we have our name and the user has selected a community
            if (email.getText().toString().equals("")
                    || nname.getText().toString().equals("")
                    || npassword.getText().toString().equals("")
                    || fname.getText().toString().equals("")
                    || lname.getText().toString().equals("")
                    || c_id == null) {
                Toast.makeText(getApplicationContext(),
                        "Please complete all required information", Toast.LENGTH_LONG).show();
            }
            else {
                // Re-checks the match at submit time, since the focus listener only runs when the
                // confirm field loses focus; here only the confirmation is cleared.
                if (!npassword.getText().toString().equals(ed_conpass.getText().toString())) {
                    ed_conpass.setText("");

                    AlertDialog.Builder builder = new AlertDialog.Builder(HoaRegisterActivity.this);
                    builder.setTitle("Password validation.");
                    builder.setMessage("The passwords don't match. Please try again.");
                    builder.setPositiveButton("OK",
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();

                                }
                            });
                    AlertDialog alert11 = builder.create();
                    alert11.show();
                }
                else {

                    //either registering a straight up caliber user (with a code)
                    //or registering a portal user
                    if(hasCaliber &&
                            !hasAccount &&
                            !isRenter) {

                        new GetGuidFromCode().execute("");
                    }
                    else {

                        //registering portal user or have logged into Caliber
                        new SignupOperation().execute("");
                    }
                }
            }
        } else if (arg0.getId() == R.id.back_img) {
            // finish() before startActivity still launches the login screen, because finish only
            // schedules this activity's close.
            Intent loginIntent = new Intent(HoaRegisterActivity.this,
                    HoLoginActivity.class);
            finish();
            startActivity(loginIntent);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent touchEvent) {
        //hide the soft keyboard
        // First we should check if the focus is on EditText or not.

        View view = getCurrentFocus();
        // The touch is passed on first and its result is returned unchanged; hiding the keyboard
        // is a side effect that never consumes the event.
        boolean ret = super.dispatchTouchEvent(touchEvent);

        if (view instanceof EditText) {
            // Focus is read again after dispatch, so w is the view focused once the touch has been
            // handled.
            View w = getCurrentFocus();
            int scrcoords[] = new int[2];
            w.getLocationOnScreen(scrcoords);
            // Converts the raw screen point into w's parent coordinates, where getLeft and
            // getRight apply. For example, a view drawn at screen x 100 with left 20 and a touch
            // at raw x 50 gives x = 50 + 20 − 100 = −30, which is less than 20, so the touch is
            // outside.
            float x = touchEvent.getRawX() + w.getLeft() - scrcoords[0];
            float y = touchEvent.getRawY() + w.getTop() - scrcoords[1];

            // Now check if a user touch occurs outside the EditText View.
            if (touchEvent.getAction() == MotionEvent.ACTION_UP && (x
                    < w.getLeft() || x >= w.getRight() || y < w.getTop() || y
                    > w.getBottom()))

            {
                // If touch occurs outside EditText view, we need to hide
                // keypad
                InputMethodManager imm =
                        (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                // The token of the currently focused window view is used to dismiss the soft
                // keyboard.
                imm.hideSoftInputFromWindow(getWindow().getCurrentFocus()
                        .getWindowToken(), 0);

            }
        }

        return ret;
    }

    /**
     * Each call creates a new non-cancelable dialog and overwrites mProgressDialog, so calls
     * should pair one-to-one with hideProgress.
     */
    private void showProgress(String message) {
        mProgressDialog = new ProgressDialog(this);

        mProgressDialog.setMessage(message);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(false);

        mProgressDialog.show();
    }

    /**
     * Expects a dialog from showProgress; mProgressDialog is null after a previous hideProgress,
     * so calling it twice in a row throws.
     */
    private void hideProgress() {
        mProgressDialog.dismiss();
        mProgressDialog = null;
    }

    /**
     * When endActivity is true, pressing OK also closes the activity; both calls in this class
     * pass false and leave the form open.
     */
    private void showErrorDialog(String message, boolean endActivity) {
        new AlertDialog.Builder(this)
        .setTitle("Error")
        .setMessage(message)
        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(endActivity == true) {
                    finish();
                }
            }
        }).create().show();
    }

    /**
     * Checks one field against the server: a username or an email, chosen by checkType. It blocks input
     * with a dialog until the reply arrives.
     */
    private class Validation extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // This task reuses the activity's mProgressDialog field, the same one showProgress and
            // hideProgress use.
            mProgressDialog = new ProgressDialog(HoaRegisterActivity.this);
            mProgressDialog.setMessage("Loading...");
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
        }

        @Override
        protected String doInBackground(Void... unused) {

            // A new HttpClient is built for each check; the POST runs on the background thread.
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(
                    getResources().getString(R.string.base_url)
                            + "webservice/registration/hoaverification.php");
            // checkField is the form field name ("checkusername" or "checkemail") and checkValue is its value.
            // Both are set by the focus listener just before execute.
            BasicNameValuePair checkPair = new BasicNameValuePair(checkField,
                    checkValue);

            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(checkPair);
            try {
                httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                StringBuilder builder = new StringBuilder();
                try {
                    org.apache.http.HttpResponse response = httpClient
                            .execute(httpPost);
                    HttpEntity entity = response.getEntity();
                    InputStream content = entity.getContent();
                    InputStreamReader input = new InputStreamReader(content);
                    BufferedReader reader = new BufferedReader(input);

                    String line = null;
                    // readLine drops line breaks, so a multi-line reply is joined into one string
                    // with no separators.
                    while ((line = reader.readLine()) != null) {
                        builder.append(line);
                    }
                    reader.close();
                    return builder.toString();

                } catch (ClientProtocolException e) {
                    // request failed, fall through to null
                } catch (IOException e) {
                    // request failed, fall through to null
                }

            } catch (UnsupportedEncodingException e) {
                // could not encode the request, fall through to null
            }

            // Reached when encoding or the request fails; onPostExecute then ends up in its catch
            // and shows "Invalid Request".
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The dialog is dismissed before parsing, so input is unblocked even when the reply
            // cannot be read.
            mProgressDialog.dismiss();
            try {

                // checkType chooses which response shape to parse: 1 for the username check, 2 for the
                // email check. It is read when the response arrives.
                if (checkType == 1) {
                    JSONObject json = new JSONObject(result);
                    System.out.println("RESULT :" + result);
                    JSONObject usernameExists = json.getJSONObject("UsernameExisit");
                    String checkusername = usernameExists.getString("UsernameCheck");

                    // A UsernameCheck of "0" is treated as taken: the username is cleared and a
                    // dialog asks for another.
                    if (checkusername.equals("0")) {

                        nname.setText("");

                        AlertDialog.Builder builder = new AlertDialog.Builder(HoaRegisterActivity.this);
                        builder.setTitle("Registration Error");
                        builder.setMessage("That username already exist. Please choose a different username.");
                        builder.setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        dialog.dismiss();

                                    }
                                });
                        AlertDialog alert11 = builder.create();
                        alert11.show();
                    }
                }

                if (checkType == 2) {
                    JSONObject json = new JSONObject(result);
                    System.out.println("RESULT :" + result);
                    JSONObject emailExists = json.getJSONObject("EmailExisit");
                    String checkemail = emailExists.getString("EmailCheck");
                    // An EmailCheck of "0" is treated as already registered: the email field is
                    // cleared and a dialog explains.
                    if (checkemail.equals("0")) {

                        email.setText("");

                        AlertDialog.Builder builder = new AlertDialog.Builder(HoaRegisterActivity.this);
                        builder.setTitle("Registration Error");
                        builder.setMessage("That email already exist. Please choose a different email.");
                        builder.setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        dialog.dismiss();

                                    }
                                });
                        AlertDialog alert11 = builder.create();
                        alert11.show();
                    }

                }

            } catch (Exception e) {

                System.out.println(e);
                Toast.makeText(getApplicationContext(), "Invalid Request",
                        Toast.LENGTH_SHORT).show();
            }

        }

    }

    /**
     * These delegate callbacks are empty; this screen reacts only to caNetworkBoolean and
     * caPatchBoolean.
     */
    @Override
    public void caNetworkArray(boolean success, JSONArray array) {

    }

    @Override
    public void caNetworkBoolean(boolean success, String message) {

        // Closes the progress dialog opened before signupWithGuid; on success nothing further
        // happens here.
        hideProgress();

        if(success == false) {
            showErrorDialog(message, false);
        }
    }

    @Override
    public void caNetworkData(boolean success, JSONObject data) {

    }

    @Override
    public void caNetworkString(boolean success, String string) {

    }

    @Override
    public void caDownloadFile(boolean success, String responseString) {

    }

    @Override
    public void caPatchBoolean(boolean success, String message) {

        // Like caNetworkBoolean, this closes the dialog from showProgress first, so a reply must
        // follow exactly one showProgress call.
        hideProgress();

        // Success marks the code used; MarkGuidAsUsed then continues to the portal registration.
        // Failure shows the message and leaves the form open for another try.
        if(success == false) {
            showErrorDialog(message, false);
        }
        else {
            // The current guid is passed into the constructor, so MarkGuidAsUsed works with its
            // own copy of the value.
            new MarkGuidAsUsed(guid).execute("");
        }
    }

    @Override
    public void caArrayResult(boolean success,
                              JSONArray resultArray,
                              int statusCode,
                              String details) {
    }


    /*** Sends the registration form to the webservice ***/

    private class SignupOperation extends AsyncTask<String, Void, String> {

        /**
         * The dialog is created with the task, so the task must be constructed on the main thread;
         * it is shown in onPreExecute and dismissed in both HTTP callbacks.
         */
        private ProgressDialog Dialog = new ProgressDialog(
                HoaRegisterActivity.this);

        /**
         * The background step only waits one second once and returns null; the real request starts
         * in onPostExecute on the main thread, and AsyncHttpClient sends it asynchronously.
         */
        protected String doInBackground(String... urls) {
            for (int i = 0; i < 1; i++) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }
            return null;

        }

        protected void onPostExecute(String result) {

            AsyncHttpClient client = new AsyncHttpClient();
            RequestParams params = new RequestParams();
            params.put("email", email.getText().toString());
            params.put("username", nname.getText().toString());
            params.put("password", npassword.getText().toString());
            params.put("firstname", fname.getText().toString());
            params.put("lastname", lname.getText().toString());
            // c_id is the spinner's selection, or the intent's CommunityID if the listener has not
            // fired yet.
            params.put("communityid", c_id);
            params.put("portalAccountNumber", accountNum);
            // The renter flag is sent as the text "1" or "0".
            params.put("is_renter", isRenter ? "1" : "0");

            client.post(
                    getResources().getString(R.string.base_url)
                            + "webservice/registration/registration.php", params,
                    new AsyncHttpResponseHandler() {

                        @Override
                        public final void onSuccess(final String response) {
                            // The progress dialog is closed before the reply is parsed and shown.
                            Dialog.dismiss();

                            Log.v("Response", response);
                            // The body has the form "title-message". For example, "Success-Account
                            // created" gives the title "Success" and the message "Account created".
                            // Any further '-' splits off more pieces, which are not shown; a body
                            // with no '-' is all title.
                            String[] result = response.split("-");

                            AlertDialog.Builder builder = new AlertDialog.Builder(
                                    HoaRegisterActivity.this);
                            builder.setTitle(result[0]);
                            // result[0] always exists because split returns at least one element,
                            // so only the message needs the length check.
                            builder.setMessage(result.length > 1 ? result[1] : "");
                            builder.setPositiveButton("OK",
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            dialog.dismiss();

                                            // OK always returns to login, whatever title the
                                            // server sent, including an error reply delivered as a
                                            // success.
                                            Intent loginIntent = new Intent(
                                                    getApplicationContext(),
                                                    HoLoginActivity.class);
                                            startActivity(loginIntent);
                                            finish();
                                        }
                                    });
                            AlertDialog alert11 = builder.create();
                            alert11.show();
                        }

                        @Override
                        public void onFailure(Throwable arg0, String arg1) {

                            // On failure the form and its values stay in place, so the user can
                            // press register again.
                            Dialog.dismiss();
                            Toast.makeText(getApplicationContext(),
                                    "Registration Failed, Please try again",
                                    Toast.LENGTH_SHORT).show();
                        }
                    });

        }

        protected void onPreExecute() {
            Dialog.setMessage("Please wait..");
            Dialog.show();

        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }

    private class GetGuidFromCode extends AsyncTask<String, Void, String> {

        /**
         * Same lifecycle as in SignupOperation: created with the task, shown in onPreExecute,
         * dismissed by the HTTP callback.
         */
        private ProgressDialog Dialog = new ProgressDialog(HoaRegisterActivity.this);

        protected String doInBackground(String... urls) {
            for (int i = 0; i < 1; i++) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }
            return null;

        }

        protected void onPostExecute(String result) {

            Portal portal = new Portal();
            // The typed code builds the lookup URL; onClick has already made sure it is not empty.
            String getGuidFromCodeURL = portal.constructPortalGetGuidURLWithCode(code.getText().toString());

            AsyncHttpClient client = new AsyncHttpClient();
            client.get(getGuidFromCodeURL, new AsyncHttpResponseHandler() {

                @Override
                public final void onSuccess(final String response) {
                    Dialog.dismiss();

                    // guid is reset before parsing, so a failed parse leaves it empty rather than
                    // keeping a value from an earlier attempt.
                    guid = "";

                    try {
                        JSONObject json = new JSONObject(response);
                        guid = json.getString("guid");

                        // An empty or missing guid is turned into an exception so it takes the
                        // same toast path as a parse error.
                        if(guid == null || guid.equals("")) {
                            throw new Exception("Invalid guid returned");
                        }
                    }
                    catch(Exception e) {
                        System.out.println(e);
                        Toast.makeText(getApplicationContext(), "Invalid response",Toast.LENGTH_SHORT).show();
                    }

                    // This progress dialog stays open until caNetworkBoolean or caPatchBoolean
                    // calls hideProgress.
                    showProgress("Please wait..");
                    // The guid stays in the activity field, where caPatchBoolean reads it to start
                    // MarkGuidAsUsed.
                    cal.signupWithGuid(guid, nname.getText().toString(), npassword.getText().toString());
                }

                @Override
                public void onFailure(Throwable arg0, String arg1) {
                    // Fails before cal is contacted, so no progress from showProgress is open
                    // here.
                    Dialog.dismiss();

                    Toast.makeText(getApplicationContext(),
                            "Registration Failed, Please try again",
                            Toast.LENGTH_SHORT).show();
                }
            });

        }

        protected void onPreExecute() {
            Dialog.setMessage("Please wait..");
            Dialog.show();

        }

        @Override
        protected void onProgressUpdate(Void... values) {

        }
    }

    private class MarkGuidAsUsed extends AsyncTask<String, Void, String> {

        private ProgressDialog Dialog = new ProgressDialog(HoaRegisterActivity.this);
        /**
         * Shadows the activity's guid field; the constructor fills it, so later changes to the
         * outer field do not affect this task.
         */
        private String guid = "";

        public MarkGuidAsUsed(String newGuid) {
            super();

            guid = newGuid;
        }

        protected String doInBackground(String... urls) {
            for (int i = 0; i < 1; i++) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }
            return null;

        }

        protected void onPostExecute(String result) {

            Portal portal = new Portal();
            // The URL combines the typed code with this task's guid copy.
            String curl = portal.constructPortalUseGuidURLWithCode(code.getText().toString(), guid);

            AsyncHttpClient client = new AsyncHttpClient();
            client.get(curl, new AsyncHttpResponseHandler() {

                @Override
                public final void onSuccess(final String response) {
                    Dialog.dismiss();

                    // Any success reply continues to the portal registration; the response body is
                    // not inspected.
                    new SignupOperation().execute("");
                }

                @Override
                public void onFailure(Throwable arg0, String arg1) {

                    // A failure stops the flow here, before SignupOperation runs, and leaves the
                    // form as it is.
                    Dialog.dismiss();
                    Toast.makeText(getApplicationContext(),
                            "Registration Failed, Please try again",
                            Toast.LENGTH_SHORT).show();
                }
            });

        }

        protected void onPreExecute() {
            Dialog.setMessage("Please wait..");
            Dialog.show();

        }

        @Override
        protected void onProgressUpdate(Void... values) {

        }
    }

}
