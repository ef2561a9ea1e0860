/*
 * Collects portal account details for a community and drives one of three sign-up paths, chosen by
 * the portal flags and the HasAccount extra. With forCaliber set and an existing account, the
 * entered credentials go to the network manager's login. Its caNetworkBoolean callback reads the
 * returned client record, checks e-mail and then username against the registration service, and
 * finally posts the registration through MyHoaSignup. With forCaliber set and no account, the
 * account number and e-mail go to signupWithAccountNumber; caArrayResult then either offers a
 * person choice that feeds back into doNewUser or opens HoaRegisterActivity. Otherwise only an
 * account number is taken and passed straight to HoaRegisterActivity.
 */
package com.ixnolia.myHOApro;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ixnolia.library.R;
import com.ixnolia.myHOApro.caliber.caNetworkManager;
import com.ixnolia.myHOApro.caliber.caNetworkManagerDelegate;

import java.util.ArrayList;

import org.apache.http.HttpStatus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HoaCaRegActivity extends Activity implements caNetworkManagerDelegate{

    /**
     * Registers the account once the client record has passed both checks. onPreExecute shows its
     * own wait dialog and doInBackground only sleeps about one second. onPostExecute, back on the
     * UI thread, posts the captured fields plus the outer communityId with is_renter false. Both
     * reply handlers close the wait dialog; success leads to the login screen, failure to a toast.
     */
    private class MyHoaSignup extends AsyncTask<String, Void, String> {

        /**
         * Built with the activity when the task is created; onPreExecute shows it, and only the
         * two post handlers below dismiss it.
         */
        private ProgressDialog Dialog = new ProgressDialog(HoaCaRegActivity.this);
        String email, username, password, firstname, lastname;

        /**
         * The values are captured when the task is built, so later edits to the form do not change
         * what is posted.
         */
        public MyHoaSignup(String firstname, String lastname, String username, String password, String email) {
            super();
            this.firstname = firstname;
            this.lastname = lastname;
            this.username =username;
            this.password = password;
            this.email = email;
        }

        protected void onPreExecute() {
            super.onPreExecute();
            Dialog.setMessage("Please wait..");
            Dialog.show();
        }

        @Override
        protected String doInBackground(String... arg0) {
            // Short pause while the progress dialog is shown
            for(int i=0; i<1 ;i++){

                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // onPostExecute ignores this result and builds its request from the captured fields.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The post runs asynchronously, so onPostExecute returns at once and the wait dialog
            // stays up until one of the handlers below runs.
            AsyncHttpClient client = new AsyncHttpClient();
            RequestParams params = new RequestParams();
            params.put("email",email);
            params.put("username",username);
            params.put("password",password);
            params.put("firstname",firstname);
            params.put("lastname",lastname);
            // communityId is the outer activity's field, read from the launch intent in onCreate.
            params.put("communityid",communityId);
            params.put("is_renter",false);

            String endpoint = getResources().getString(R.string.base_url)+"webservice/registration/registration.php";
            client.post(endpoint, params, new AsyncHttpResponseHandler(){
                @Override
                public final void onSuccess(String response) {
                    // The "Please wait.." dialog is dismissed on either reply.
                    Dialog.dismiss();
                    AlertDialog.Builder alertBuild = new AlertDialog.Builder(HoaCaRegActivity.this);
                    alertBuild.setTitle("Account Successfully Created");
                    alertBuild.setMessage("Please login with your new username and password.");
                    alertBuild.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            Intent intent = new Intent(getApplicationContext(), HoLoginActivity.class);
                            // The activity is finished before the login screen starts, so Back
                            // from login does not return to this form.
                            finish();
                            startActivity(intent);
                        }
                    });

                    AlertDialog dialogBox = alertBuild.create();
                    dialogBox.show();
                }

                @Override
                public void onFailure(Throwable e, String response){
                    Dialog.dismiss();
                    Toast.makeText(getApplicationContext(), "Registration Failed, Please try again", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
    Button bnLogin;
    EditText edUsernameAccount;
    EditText edPasswordEmail;
    TextView tvLabel;
    ImageView bnDo;

    ProgressDialog mProgressDialog;

    /**
     * Network manager whose delegate is this activity; its results come back through the ca*
     * callbacks below.
     */
    caNetworkManager cal;
    String communityId, communityName;
    /**
     * Set from the HasAccount extra; in the forCaliber case it chooses between the login path and
     * the account-number sign-up path.
     */
    Boolean hasAccount;
    /**
     * nameOption, refId and refType hold the person picked in showSignupChoices and are sent with
     * every signupWithAccountNumber call. They start empty and are reset after a failed array
     * result.
     */
    String nameOption;
    String refId;
    String refType;
    /**
     * The array behind the current choice dialog; the click handler indexes it with the tapped
     * position.
     */
    JSONArray nameOptions;
    Boolean forCaliber;
    Boolean needsAccountNum;

    /**
     * These defaults matter because onCreate overwrites only hasAccount, forCaliber and
     * needsAccountNum, so the three selection strings are still empty, not null, for the first
     * sign-up request.
     */
    public HoaCaRegActivity() {
        super();
        hasAccount = false;
        nameOption = "";
        refId = "";
        refType = "";
        forCaliber = false;
        needsAccountNum = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hoa_ca_reg);

        // Setting the delegate here routes all later manager callbacks to this instance.
        cal = caNetworkManager.sharedInstance(this);
        cal.delegate = this;
        Intent caIntent = getIntent();
        communityId = caIntent.getStringExtra("CommunityID");
        communityName = caIntent.getStringExtra("CommunityName");
        hasAccount = caIntent.getBooleanExtra("HasAccount", false);
        forCaliber = Portal.forCaliber(this);
        needsAccountNum = Portal.requiresAccountNumber(this);
        final String portalStr = Portal.currentPortalTypeString(this);

        tvLabel = (TextView) findViewById(R.id.tv_label);
        edUsernameAccount = (EditText) findViewById(R.id.ed_username);
        edPasswordEmail = (EditText) findViewById(R.id.ed_password);
        bnDo = (ImageView) findViewById(R.id.bn_do);
        bnLogin = (Button) findViewById(R.id.btn_user);

        // With forCaliber set and an existing account, the layout's own label and hints are kept
        // and the two fields are read as username and password. Without an account they become
        // account number and e-mail. Any other portal shows only the account number field.
        if (forCaliber) {
            if (!hasAccount) {
                tvLabel.setText("Please enter your Caliber account number and email:");
                edUsernameAccount.setHint("Caliber Account Number");
                edUsernameAccount.setInputType(InputType.TYPE_CLASS_TEXT);
                edPasswordEmail.setHint("Caliber Account Email");
                edPasswordEmail.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            }
        } else {
            tvLabel.setText(String.format("Please enter your %s account number:", portalStr));
            edUsernameAccount.setHint(String.format("%s Account Number", portalStr));
            edUsernameAccount.setInputType(InputType.TYPE_CLASS_TEXT);
            edPasswordEmail.setVisibility(View.GONE);
        }

        bnDo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A non-forCaliber portal that does not need an account number falls through both
                // branches, so the tap does nothing.
                if (forCaliber) {
                    if (HoaCaRegActivity.this.hasAccount) {
                        doExistingUser();
                    } else {
                        doNewUser();
                    }
                } else if (needsAccountNum) {
                    String accountNumber = edUsernameAccount.getText().toString();
                    if (accountNumber.equals("")) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(HoaCaRegActivity.this);
                        builder.setTitle("Error");
                        builder.setMessage(String.format("%s account number is required.", portalStr));
                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        AlertDialog dialog = builder.create();
                        dialog.show();
                    } else {
                        // Only the account number carries data to the next screen.
                        Intent intent = registrationIntent("");
                        intent.putExtra("portalAccountNumber", accountNumber);
                        startActivity(intent);
                    }
                }
            }
        });

        bnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), HoLoginActivity.class);
                // Finishing first keeps this form off the back stack behind the login screen.
                HoaCaRegActivity.this.finish();
                startActivity(intent);
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        View v = getCurrentFocus();
        boolean returnValue = super.dispatchTouchEvent(event);
        if ( v instanceof EditText) {
            // v is the focus before dispatch and w the focus after it, so a tap that moves focus
            // to another field is tested against the new field.
            View w = getCurrentFocus();
            int scrcoords[] = new int[2];
            w.getLocationOnScreen(scrcoords);
            float x = event.getRawX() + w.getLeft() - scrcoords[0];
            float y = event.getRawY() + w.getTop() - scrcoords[1];
            if (event.getAction() == MotionEvent.ACTION_UP && (x < w.getLeft() || x >= w.getRight() || y < w.getTop() || y > w.getBottom()) ) {
                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
            }
        }
        return returnValue;
    }

    /**
     * The registration form for this community: blank credentials and names, a false
     * HasPortalAccount and the given PortalEmail.
     */
    private Intent registrationIntent(String portalEmail) {
        Intent intent = new Intent(getApplicationContext(), HoaRegisterActivity.class);
        intent.putExtra("CommunityID", communityId);
        intent.putExtra("CommunityName", communityName);
        intent.putExtra("PortalUsername", "");
        intent.putExtra("PortalPassword", "");
        intent.putExtra("PortalEmail", portalEmail);
        intent.putExtra("FirstName", "");
        intent.putExtra("LastName", "");
        intent.putExtra("HasPortalAccount", false);
        return intent;
    }

    /**
     * Sends the account-number sign-up only when both fields are filled, together with the person
     * currently picked; the reply arrives in caArrayResult. It is also re-entered from the choice
     * dialog after a pick, which repeats the request with nameOption, refId and refType set.
     */
    private void doNewUser() {
        String accountStr = edUsernameAccount.getText().toString();
        String emailStr = edPasswordEmail.getText().toString();
        if (!accountStr.equals("") && !emailStr.equals("")) {
            // Paired with the hideProgress call at the start of caArrayResult.
            showProgress("Processing...");
            cal.signupWithAccountNumber(accountStr, emailStr, communityId, nameOption, refId, refType);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Caliber Signup");
            builder.setMessage("You must enter your caliber account number and email to proceed.");
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    /**
     * Lists each entry's Name in array order, so the tapped position indexes the same element. If
     * any entry lacks Name, a toast shows, no dialog opens and nameOptions keeps its old value.
     * Example: with two entries named A and B, tapping B gives which 1; that entry's NameOption,
     * RefID and RefType are stored before doNewUser resends.
     */
    private void showSignupChoices(JSONArray json) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Please choose appropriate person");
        ArrayList<CharSequence> items = new ArrayList<>();
        try {
            for (int idx = 0; idx < json.length(); ++idx) {
                items.add(json.getJSONObject(idx).getString("Name"));
            }
        } catch (JSONException ex) {
            Toast.makeText(this, ex.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
            return;
        }
        nameOptions = json;
        final Context context = this;
        builder.setItems(items.toArray(new CharSequence[items.size()]), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    JSONObject jsonObject = nameOptions.getJSONObject(which);
                    nameOption = jsonObject.getString("NameOption");
                    refId = jsonObject.getString("RefID");
                    refType = jsonObject.getString("RefType");
                    doNewUser();
                } catch (JSONException ex) {
                    Toast.makeText(context, ex.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void processSignupResponse(int statusCode, final JSONArray theData) {
        // A 300 reply means several people match. view.post defers the dialog to the UI thread's
        // queue, so it runs after the current callback returns.
        if (statusCode == HttpStatus.SC_MULTIPLE_CHOICES) {
            View view = findViewById(R.id.hoa_ca_reg_layout);
            view.post(new Runnable() {
                public void run() {
                    showSignupChoices(theData);
                }
            });
        } else {
            // For any other status, only the first element is read. A false "AccountExistss" opens
            // the registration form, where the code from the e-mailed link is typed; a missing key
            // or an empty array ends up in the toast below.
            try {
                JSONObject obj = theData.getJSONObject(0);
                Boolean accountExists = obj.getBoolean("AccountExistss");
                if (accountExists) {
                    Toast.makeText(getApplicationContext(), "This account already exists", Toast.LENGTH_SHORT).show();
                } else {
                    // The e-mail typed in the second field is passed on as PortalEmail; IsRenter
                    // is added only on this path.
                    Intent intent = registrationIntent(edPasswordEmail.getText().toString());
                    intent.putExtra("IsRenter", false);
                    startActivity(intent);
                }
            } catch (JSONException ex) {
                Toast.makeText(getApplicationContext(), ex.getLocalizedMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Login path: both fields must be non-empty before the manager login runs, and its outcome
     * arrives in caNetworkBoolean.
     */
    private void doExistingUser() {
        String username = edUsernameAccount.getText().toString();
        String password = edPasswordEmail.getText().toString();
        if (!username.equals("") && !password.equals("")) {
            showProgress("Processing...");
            cal.loginWithUsername(username, password);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Caliber Signup");
            builder.setMessage("You must enter your caliber username and password to proceed.");
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    /**
     * Opens a fresh, non-cancelable dialog each time, so the user cannot leave it before a
     * callback calls hideProgress.
     */
    private void showProgress(String msg) {
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(msg);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }

    /**
     * Expects showProgress to have run first; clearing the field means each request opens its own
     * dialog.
     */
    private void hideProgress() {
        mProgressDialog.dismiss();
        mProgressDialog = null;
    }

    /**
     * OK dismisses the dialog through the default button behaviour, and when finish is true it
     * also closes this activity.
     */
    private void showErrorDialog(String msg, boolean finish) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Error")
                .setMessage(msg)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (finish) {
                            HoaCaRegActivity.this.finish();
                        }
                    }
                })
                .create().show();
    }

    @Override
    public void caNetworkBoolean(boolean success, String message) {
        // Closes the dialog from doExistingUser at once, so the verification posts below run with
        // no progress shown.
        hideProgress();
        if (!success) {
            showErrorDialog(message, false);
        } else if (hasAccount) {
            try {
                final String name = cal.currentClientDictionary.getString("FirstName1");
                final String lastName = cal.currentClientDictionary.getString("LastName1");
                JSONArray emailAddresses = cal.currentClientDictionary.getJSONArray("EmailAddresses");
                final String email;
                // An empty list leaves email empty, which takes the else branch and ends in the
                // catch as a toast. A key missing from the record lands in the same catch.
                if (emailAddresses.length() > 0) {
                    email = emailAddresses.getJSONObject(0).getString("Email");
                } else {
                    email = "";
                }
                if (!email.equalsIgnoreCase("")){
                    AsyncHttpClient client = new AsyncHttpClient();
                    final RequestParams rp = new RequestParams();
                    final String endpoint = getResources().getString(R.string.base_url)+"webservice/registration/hoaverification.php";
                    rp.put("checkemail", email);
                    client.post(endpoint, rp, new AsyncHttpResponseHandler() {
                        @Override
                        public final void onSuccess(String response) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                JSONObject jsonDictionary = jsonObject.getJSONObject("EmailExisit");
                                int checkEmail = jsonDictionary.getInt("EmailCheck");

                                // Any value other than 1, such as 0 or 2, stops the chain with an
                                // error dialog.
                                if(checkEmail != 1){
                                    showErrorDialog("The email for your account already exists. Please try logging in instead of signing up. Otherwise, contact your management company.", false);
                                    return;
                                }
                            } catch(JSONException ex) {
                                System.out.println(ex);
                                Toast.makeText(getApplicationContext(), ex.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                            }
                            // An unreadable reply does not stop the username check
                            rp.remove("checkemail");
                            // The same params object is reused, so the second post carries only
                            // checkusername. The username is read from the field when the first
                            // reply arrives.
                            rp.put("checkusername", edUsernameAccount.getText().toString());
                            client.post(endpoint, rp, new AsyncHttpResponseHandler() {
                                @Override
                                public final void onSuccess(String response) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(response);
                                        JSONObject jsonDictionary = jsonObject.getJSONObject("UsernameExisit");
                                        int checkUsername = jsonDictionary.getInt("UsernameCheck");

                                        if(checkUsername != 1){
                                            showErrorDialog("The username you have entered already exists. Please try logging in instead of signing up. Otherwise, contact your management company.", false);
                                            return;
                                        }
                                    } catch(JSONException ex) {
                                        System.out.println(ex);
                                        Toast.makeText(getApplicationContext(), ex.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                                    }
                                    // The field text is read here, after both replies, while the
                                    // names and e-mail come from the client record, not the form.
                                    new MyHoaSignup(name, lastName, edUsernameAccount.getText().toString(), edPasswordEmail.getText().toString(), email).execute();
                                }

                                @Override
                                public void onFailure(Throwable e, String response){
                                    // A network failure at either step stops the chain with only a
                                    // toast.
                                    Toast.makeText(getApplicationContext(), e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                                }
                            });
                        }

                        @Override
                        public void onFailure(Throwable e, String response){
                            Toast.makeText(getApplicationContext(), e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                        }
                    });

                }else{
                    throw new Exception("No email could be found for this account.");
                }
            } catch (Exception ex) {
                System.out.println(ex);
                Toast.makeText(getApplicationContext(), ex.getLocalizedMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * These empty bodies satisfy caNetworkManagerDelegate; this screen acts only on
     * caNetworkBoolean, caPatchBoolean and caArrayResult.
     */
    @Override
    public void caNetworkString(boolean success, String string) {}

    @Override
    public void caPatchBoolean(boolean success, String message) {
        hideProgress();
        if (!success) {
            showErrorDialog(message, false);
        }
    }

    @Override
    public void caNetworkArray(boolean success, JSONArray array) {}

    @Override
    public void caNetworkData(boolean success, JSONObject data) {}

    @Override
    public void caArrayResult(boolean success, JSONArray resultArray, int statusCode, String details) {
        hideProgress();
        if (!success) {
            nameOptions = null;
            nameOption = "";
            refId = "";
            refType = "";
            showErrorDialog(details, false);
        } else {
            processSignupResponse(statusCode, resultArray);
        }
    }

    @Override
    public void caDownloadFile(boolean success, String responseString) {}
}
