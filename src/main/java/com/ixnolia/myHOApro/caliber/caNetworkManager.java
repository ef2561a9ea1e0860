/*
 * Wraps a set of REST calls behind a single shared manager. Each public request method checks the
 * shared state it needs (credentials, client or login JSON), builds a URL from kCaliberEndpoint,
 * kAPIBase and a path, adds an Authorization header, records callType and starts an AsyncTask.
 * Each task does the HTTP work on a background thread. In onPostExecute it either reports straight
 * to the delegate or hands parsed JSON to parseData, which picks a branch from whatever callType
 * was set last. Login chains into a contact fetch and accountSummary chains a unit lookup into a
 * contact lookup, so requests that go through parseData should run one at a time.
 */
package com.ixnolia.myHOApro.caliber;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import android.util.Base64;
import com.ixnolia.myHOApro.Portal;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.UnsupportedCharsetException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPatch;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Single manager object that holds the session state (credentials and the current login, client,
 * unit and contact JSON) and reports every result through the delegate callbacks.
 */
public class caNetworkManager  {

    /**
     * Log tag; only booleanTask writes with it, logging each response status code.
     */
    private static final String TAG = caNetworkManager.class.getSimpleName();
    /**
     * Name of the private SharedPreferences file that holds the saved username and password;
     * checkIfLoggedIn, logout and the login branch of parseData all use it.
     */
    private static final String PREFS_FILE = "CA_NETWORK_MANAGER";

    /**
     * Receiver for every result and error. Each callback site checks for null first, so while this
     * is null, results are silently dropped.
     */
    public caNetworkManagerDelegate delegate = null;

    /**
     * Created lazily by sharedInstance and never replaced afterwards.
     */
    private static caNetworkManager _mInstance = null;
    /**
     * Replaced on every sharedInstance call. It is used only for SharedPreferences, so
     * sharedInstance must run before checkIfLoggedIn, logout or a login response.
     */
    private static Context _mContext = null;

    /**
     * Read by every request that needs an Authorization header. Set by loginWithUsername or
     * checkIfLoggedIn; checkIfLoggedIn sets both to null when no stored pair exists.
     */
    public String username;
    public String userpass;

    /**
     * True only after checkIfLoggedIn finds a non-empty stored username and password; logout
     * resets it.
     */
    public boolean haveUserCredentials;
    /**
     * Set true when a login response reaches parseData and false by logout; checkIfLoggedIn does
     * not touch it.
     */
    public boolean loggedIn;

    /**
     * Filled by the second stage of accountSummary from the first element of the contacts array.
     */
    public JSONObject currentContactDictionary;
    /**
     * Filled by the first stage of accountSummary; its null or non-null state decides which link
     * the next accountSummary call follows.
     */
    public JSONObject currentUnitDictionary;
    /**
     * Set from the contact-info response. Most data requests refuse to run while it is null and
     * read UnitAccountID, UnitID, ClientID or Links from it.
     */
    public JSONObject currentClientDictionary;
    /**
     * Set from the login response body; paymentProvidersForAccount reads ContactID and NameOptions
     * from it.
     */
    public JSONObject currentLoginDictionary;

    /**
     * Written just before each task starts and read by parseData when a response arrives, so it
     * always reflects the most recently started request.
     */
    public CaliberCallType callType = CaliberCallType.CaliberCallType_None;

    public static final int kCallTimeout = 30;

    /**
     * Read once when the class loads: the caliber.endpoint system property if set, otherwise the
     * built-in default. Every request URL and documentWebAddress begin with it.
     */
    public static final String kCaliberEndpoint = System.getProperty("caliber.endpoint", "https://portal.hoa-service.example:88/CAPI2_LM");
    /**
     * These three values are always the first three colon-separated parts of every credentials
     * string built by createCredentialsStringWithUser.
     */
    public static final String kCaliberAPICode = "API_CODE_PLACEHOLDER";
    public static final String kCaliberUsername = "API_USERNAME_PLACEHOLDER";
    public static final String kCaliberPassword = "API_PASSWORD_PLACEHOLDER";

    /**
     * Every request URL is kCaliberEndpoint + kAPIBase + one of the paths below (or a link href),
     * with no separator added between the parts.
     */
    public static final String kAPIBase = "/api/v2";
    public static final String kPathSignup = "/requestnewuseraccount";
    public static final String kPathSignupConfirm = "/requestnewuseraccount/confirm";
    public static final String kPathContact = "/contact";
    public static final String kPathLogin = "/login";
    public static final String kPathEmail = "/email";
    public static final String kPathPhone = "/phone";
    public static final String kPathClientList = "/clientlist";
    /**
     * The %s templates here are filled with ids that callers have already formatted as decimal
     * strings. For example, UnitAccountID 1501 in kPathUnitAccount gives "/unitaccount/1501".
     */
    public static final String kPathClientContact = "/client/%s";
    public static final String kPathUnitAccount = "/unitaccount/%s"; //unitaccountid
    public static final String kPathTransactionsAccts = "/client/%s/transactionaccounts";
    /**
     * Filled with the unit account id, the transaction account id and the start string from
     * billingHistoryWithTransAcctID.
     */
    public static final String kPathTransactionsAll = "/unitaccount/%s/transactions/%s/%s"; //unitaccountid, transactionaccountid, date
    public static final String kPathPmtProviders = "/paymentproviders";
    /**
     * Unlike its neighbours, this template takes an int directly through %d; documents passes the
     * int ClientID.
     */
    public static final String kPathDocumentsAll = "/client/%d/hierarchy/docs"; //clientid
    public static final String kPathViolationsAll = "/unitaccount/%s/violations/all"; //unitaccountid
    public static final String kPathMaintenanceAll = "/unit/%s/maintenance/all"; //unitid
    public static final String kPathDelinquenciesAll = "/unitaccount/%s/delinquencies"; //unitaccountid

    //Keys
    public static final String kKeyAccountAddress = "Address1";
    public static final String kKeyAccountAreaCode = "AreaCode";
    public static final String kKeyAccountCity = "City";
    public static final String kKeyAccountEmail = "Email";
    public static final String kKeyAccountEmails = "EmailAddresses";
    public static final String kKeyAccountLot = "LotNumber";
    public static final String kKeyAccountMAddress = "MailingAddress";
    public static final String kKeyAccountName = "DisplayName";
    public static final String kKeyAccountPhone = "Number";
    public static final String kKeyAccountPhones = "Phones";
    public static final String kKeyAccountState = "State";
    public static final String kKeyAccountUnit = "UnitNumber";
    public static final String kKeyAccountZip = "ZipCode";

    /**
     * Value of a link's "rel" field in the client's Links array. accountSummary follows this link
     * once a unit is known.
     */
    public static final String kKeyContacts = "Contacts for Current Unit Accounts";
    public static final String kKeyCurrentOwners = "Current Owners";

    /**
     * "rel" value of the link accountSummary follows first, while no unit has been fetched yet.
     */
    public static final String kKeyUnits = "Units";
    /**
     * Integer field read from currentClientDictionary to build the unit-account paths.
     */
    public static final String kKeyUnitAccountID = "UnitAccountID";
    public static final String kKeyUnitAcountCurrent =  "Current Unit Account";
    /**
     * Integer field read from currentClientDictionary for the maintenance path.
     */
    public static final String kKeyUnitID = "UnitID";

    public static final String kKeyDocuments = "Documents";
    public static final String kKeyDocFileName = "UniqueName";
    public static final String kKeyDocID = "DocumentID";
    public static final String kKeyDocTitle = "DocTitle";

    /**
     * "rel" value that CCRs looks for in the client's Links array.
     */
    public static final String kKeyCCRs = "CCRs";
    public static final String kKeyCCRCode = "Code";
    public static final String kKeyCCRComment = "Comment";
    public static final String kKeyCCRID = "CCRID";
    public static final String kKeyCCRPage = "PageNumber";
    public static final String kKeyCCRText = "Text";

    public static final String kKeyMaintenance = "All Maintenance";
    public static final String kKeyMaintCategory = "CategoryName";
    public static final String kKeyMaintDate = "ProblemDate";
    public static final String kKeyMaintDeadline= "DeadlineDate";
    public static final String kKeyMaintInspector = "Inspector";
    public static final String kKeyMaintItem = "ItemName";
    public static final String kKeyMaintStatus = "Status";

    public static final String kKeyViolations = "All Violations";
    public static final String kKeyViolationCategory = "CategoryName";
    public static final String kKeyViolationClosed = "ClosedDate";
    public static final String kKeyViolationDate = "ViolationDate";
    public static final String kKeyViolationInspector = "Inspector";
    public static final String kKeyViolationItem = "ItemName";
    public static final String kKeyViolationNextAction = "NextAction";
    public static final String kKeyViolationStatus = "Status";

    public static final String kKeyBillingID = "BillingRecordID";
    public static final String kKeyBillingStart = "StartDate";
    public static final String kKeyBillingEnd = "EndDate";
    public static final String kKeyBillingAmount = "Amount";
    public static final String kKeyBillingDesc = "Description";
    public static final String kKeyBillingName = "Name";
    public static final String kKeyBillingRecordsAll = "All Billing Records";

    //User info keys
    public static final String kKeyUserUsername = "keyMyHoaUsername";
    /**
     * SharedPreferences keys for the saved username and password; logout writes empty strings
     * under both, which checkIfLoggedIn treats the same as absent.
     */
    public static final String kKeyUserPassword = "keyMyHoaPassword";

    //Links keys
    public static final String kKeyPathLinks = "Links";

    /**
     * Tells parseData how to interpret the response body of the request that was started last.
     */
    private enum CaliberCallType {
        CaliberCallType_None,
        CaliberCallType_Signup,
        CaliberCallType_SignupGuid,
        CaliberCallType_Login,
        CaliberCallType_ContactInfo,
        CaliberCallType_Account,
        CaliberCallType_TransactionAccounts,
        CaliberCallType_BillingHistory,
        CaliberCallType_PaymentProviders,
        CaliberCallType_Documents,
        CaliberCallType_CCR,
        CaliberCallType_Violations,
        CaliberCallType_Maintenance,
        CaliberCallType_Delinquencies,
        CaliberCallType_Contact
    }

    /**
     * Private so that instances come only from sharedInstance.
     */
    private caNetworkManager() {}

    /**
     * Returns the one shared instance and creates it on the first call. Even when the instance
     * already exists, the given context replaces the stored one, so the context from the latest
     * caller is the one used for preferences.
     */
    public static caNetworkManager sharedInstance(Context context) {

        if(_mInstance == null){
            _mInstance = new caNetworkManager();
        }
        _mContext = context;
        return _mInstance;
    }

    /**
     * Builds the Authorization header value. If user and pass are both non-null and non-empty, the
     * parts are kCaliberAPICode:kCaliberUsername:kCaliberPassword:user:pass; otherwise only the
     * first three parts are used. The result is Base64-encoded and prefixed with "basic ". For
     * example, user "amy" with pass "" takes the three-part form, while "amy" with "pw" appends
     * ":amy:pw".
     */
    public String createCredentialsStringWithUser(String user, String pass) {
        String toReturn = "";

        if(user != null && pass != null && !user.isEmpty() && !pass.isEmpty()) {
            toReturn = String.format("%s:%s:%s:%s:%s", kCaliberAPICode, kCaliberUsername, kCaliberPassword, user, pass);
        } else {
            toReturn = String.format("%s:%s:%s", kCaliberAPICode, kCaliberUsername, kCaliberPassword);
        }
        try {
            String encoding = "UTF-8";
            // getBytes() here uses the platform default charset, and the bytes are read back as
            // UTF-8. If UTF-8 were unsupported, the string becomes empty and the header is just
            // "basic ".
            toReturn = new String(toReturn.getBytes(), encoding);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            toReturn = "";
        }

        // NO_WRAP keeps the encoded text free of line breaks so that it fits on one header line.
        toReturn = Base64.encodeToString(toReturn.getBytes(), Base64.NO_WRAP);
        return String.format("basic %s", toReturn);
    }

    /**
     * When login is false, null goes in as the user, which always selects the three-part form no
     * matter what userpass holds.
     */
    public String credentialsString(boolean login) {
       return createCredentialsStringWithUser(login ? username : null, userpass);
    }

    /**
     * Loads saved credentials into the fields and returns whether both were non-empty. getString
     * falls back to "", so a missing key and a logged-out (emptied) key both lead to false and
     * null fields. It only reads preferences; it does not contact the server or set loggedIn.
     */
    public boolean checkIfLoggedIn() {
        SharedPreferences settings = _mContext.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        String tempUser = settings.getString(kKeyUserUsername, "");
        String tempPass = settings.getString(kKeyUserPassword, "");

        boolean validWithCredentials = (tempUser != null && !tempUser.isEmpty()) && (tempPass != null && !tempPass.isEmpty());

        if(validWithCredentials) {
            haveUserCredentials = true;
            username = tempUser;
            userpass = tempPass;
        } else {
            haveUserCredentials = false;
            username = null;
            userpass = null;
            return false;
        }
        return true;
    }

    /**
     * Fetches a file with the current credentials and saves it locally through downloadTask, which
     * reports through caDownloadFile. A malformed URL is reported through caNetworkBoolean
     * instead, so the delegate must handle both callbacks.
     */
    public void downloadFile(String strUrl, String ext) {
        URI uri = null;
        try {
            uri = new URI(strUrl);
        } catch (URISyntaxException e) {
            if(delegate != null) delegate.caNetworkBoolean(false, "Invalid URL");
            return;
        }

        HttpGet httpGet = new HttpGet(uri);
        httpGet.addHeader("Authorization", createCredentialsStringWithUser(username,userpass));
        (new downloadTask(httpGet, ext)).execute();
    }

    /**
     * Sends a form-encoded sign-up request. Account number, email and community id must be
     * non-empty. The other three arguments must be non-null, because isEmpty is called on them,
     * and are sent only when non-empty. communityId is checked but never sent. arrayPost hands its
     * outcome straight to caArrayResult with the status code and reason, so parseData is not
     * involved on this path.
     */
    public void signupWithAccountNumber(String strAcctNo, String strEmail, String communityId, String nameOption, String refId, String refType) {
        if (strAcctNo == null || strAcctNo.isEmpty() || strEmail == null || strEmail.isEmpty() || communityId == null || communityId.isEmpty()) {
            if(delegate != null) delegate.caNetworkBoolean(false, "invalid account number, email or community id");
            return;
        }

        String url = String.format("%s%s%s", caNetworkManager.kCaliberEndpoint, caNetworkManager.kAPIBase, caNetworkManager.kPathSignup);
        URI uri = null;
        try {
            uri = new URI(url);
        } catch (URISyntaxException e) {
            if(delegate != null) delegate.caNetworkBoolean(false, "Invalid URL");
            return;
        }
        HttpPost httpPost = new HttpPost(uri);
        httpPost.setHeader("Authorization", createCredentialsStringWithUser(username,userpass));

        // Link the server puts into the confirmation email; it is built by Portal.
        String emailLinkUrl = new Portal().constructPortalSetGuidURL();
        httpPost.setHeader("Content-type", "application/x-www-form-urlencoded");
        try {
            // The pairs are stored in a HashMap, so their order in the body follows the map's
            // iteration order, not the order of the put calls.
            Map<String, String> listMember = new HashMap<>();
            if(!nameOption.isEmpty())
                listMember.put("NameOption",nameOption);
            if(!refId.isEmpty())
                listMember.put("RefID",refId);
            if(!refType.isEmpty())
                listMember.put("RefType",refType);
            listMember.put("AccountNumber",strAcctNo);
            listMember.put("Email",strEmail);
            listMember.put("URLForEmailLink",emailLinkUrl);

            Iterator it = listMember.entrySet().iterator();
            String data = "";
            while (it.hasNext()) {
                // data is compared by reference. It is the original empty literal only before the
                // first pair is appended, so "&" goes before every pair except the first.
                if(data!= ""){
                    data += "&";
                }
                Map.Entry member = (Map.Entry)it.next();
                data += member.getKey() + "=" + Uri.encode(String.valueOf(member.getValue()));
            }
            StringEntity entity = new StringEntity(data, "UTF8");
            httpPost.setEntity(entity);

        } catch (UnsupportedCharsetException e) {
            if(delegate != null) delegate.caNetworkBoolean(false, "JSON Error");
        }

        callType = CaliberCallType.CaliberCallType_Signup;
        (new arrayPost(httpPost)).execute();
    }

    /**
     * Confirms a sign-up with the GUID from the email, sending GUID, Username and Password as a
     * form body. The header is built from strUser and the stored userpass field. Before any login
     * userpass is null, which gives the three-part header. booleanPost reports success through
     * caPatchBoolean and failure through caNetworkBoolean.
     */
    public void signupWithGuid(String strGUID, String strUser, String strPass) {
        if (strGUID == null || strGUID.isEmpty() || strUser == null || strUser.isEmpty() || strPass == null || strPass.isEmpty()) {
            if(delegate != null) delegate.caNetworkBoolean(false, "invalid guid, username or password");
            return;
        }

        String url = String.format("%s%s%s", caNetworkManager.kCaliberEndpoint, caNetworkManager.kAPIBase, caNetworkManager.kPathSignupConfirm);
        URI uri = null;
        try {
            uri = new URI(url);
        } catch (URISyntaxException e) {
            if(delegate != null) delegate.caNetworkBoolean(false, "Invalid URL");
            return;
        }
        HttpPost httpPost = new HttpPost(uri);
        httpPost.setHeader("Authorization", createCredentialsStringWithUser(strUser,userpass));

        httpPost.setHeader("Content-type", "application/x-www-form-urlencoded");
        try {
            Map<String, String> listMember = new HashMap<>();
            listMember.put("GUID",strGUID);
            listMember.put("Username",strUser);
            listMember.put("Password",strPass);

            // The same join as in signupWithAccountNumber: HashMap order, "&" between pairs, and
            // only the values are encoded.
            Iterator it = listMember.entrySet().iterator();
            String data = "";
            while (it.hasNext()) {
                if(data!= ""){
                    data += "&";
                }
                Map.Entry member = (Map.Entry)it.next();
                data += member.getKey() + "=" + Uri.encode(String.valueOf(member.getValue()));
            }
            StringEntity entity = new StringEntity(data, "UTF8");
            httpPost.setEntity(entity);

        } catch (UnsupportedCharsetException e) {
            if(delegate != null) delegate.caPatchBoolean(false, "JSON Error");
        }

        callType = CaliberCallType.CaliberCallType_SignupGuid;
        (new booleanPost(httpPost)).execute();
    }

    /**
     * Stores the given credentials in the fields before the request, because both the header and
     * the later save in parseData read them from there. On HTTP 200 with a JSON object body,
     * parseData saves them to preferences, keeps the body as currentLoginDictionary and starts
     * getContactInfoWithBlock. The delegate hears success only when that second request finishes.
     * Any other status reports the reason phrase through caNetworkBoolean.
     */
    public void loginWithUsername(String strUser, String strPassword) {
        if (strUser == null || strUser.isEmpty() || strPassword == null || strPassword.isEmpty()) {
            if(delegate != null) delegate.caNetworkBoolean(false, "invalid username or password");
            return;
        }

        username = strUser;
        userpass = strPassword;

        String url = String.format("%s%s%s", caNetworkManager.kCaliberEndpoint, caNetworkManager.kAPIBase, caNetworkManager.kPathLogin);
        URI uri = null;
        try {
            uri = new URI(url);
        } catch (URISyntaxException e) {
            if(delegate != null) delegate.caNetworkBoolean(false, "Invalid URL");
            return;
        }
        HttpGet httpGet = new HttpGet(uri);
        httpGet.addHeader("Authorization", createCredentialsStringWithUser(username,userpass));

        callType = CaliberCallType.CaliberCallType_Login;
        (new booleanTask (httpGet)).execute();
    }

    /**
     * Overwrites the saved pair with empty strings, which makes checkIfLoggedIn return false
     * afterwards. commit writes synchronously before the flags are cleared.
     */
    public void logout() {
        SharedPreferences user = _mContext.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = user.edit();
        edit.putString(kKeyUserUsername, "");
        edit.putString(kKeyUserPassword, "");
        edit.commit();

        haveUserCredentials = false;
        loggedIn = false;
    }

    /**
     * GETs the contact record for the current credentials. The ContactInfo branch of parseData
     * stores the body as currentClientDictionary, which most later requests need, and then reports
     * success. A non-200 status reports its reason phrase through caNetworkBoolean.
     */
    public void getContactInfoWithBlock() {
        if (username == null || userpass == null) {
            if(delegate != null) delegate.caNetworkBoolean(false, "Invalid Username or Password");
            return;
        }

        String url = String.format("%s%s%s", caNetworkManager.kCaliberEndpoint, caNetworkManager.kAPIBase, caNetworkManager.kPathContact);
        URI uri = null;
        try {
            uri = new URI(url);
        } catch (URISyntaxException e) {
            if(delegate != null) delegate.caNetworkBoolean(false, "Invalid URL");
            return;
        }
        HttpGet httpGet = new HttpGet(uri);
        httpGet.setHeader("Authorization", createCredentialsStringWithUser(username,userpass));

        callType = CaliberCallType.CaliberCallType_ContactInfo;
        (new booleanTask(httpGet)).execute();
    }

    /**
     * PATCHes the whole dict as JSON to the contact named by its integer "ContactID". booleanPatch
     * reports the reason phrase through caPatchBoolean. Argument errors before the request,
     * however, go through caNetworkBoolean.
     */
    public void patchContactInfoWithBlock(JSONObject dict) {
        if (username == null || userpass == null) {
            if(delegate != null) delegate.caNetworkBoolean(false, "Invalid Username or Password");
            return;
        }

        int cID = 0;
        try {
            cID = dict.getInt("ContactID");
        } catch (JSONException e) {
            if(delegate != null) delegate.caNetworkBoolean(false, "Invalid ContactID");
            return;
        }

        // For example, ContactID 42 gives endpoint + "/api/v2/contact/42".
        String url = String.format("%s%s%s/%d", caNetworkManager.kCaliberEndpoint, caNetworkManager.kAPIBase, caNetworkManager.kPathContact, cID);
        URI uri = null;
        try {
            uri = new URI(url);
        } catch (URISyntaxException e) {
            if(delegate != null) delegate.caNetworkBoolean(false, "Invalid URL");
            return;
        }
        HttpPatch httpPatch = new HttpPatch(uri);
        httpPatch.setHeader("Authorization", createCredentialsStringWithUser(username,userpass));
        httpPatch.setHeader("Content-type", "application/json");
        try {
            StringEntity entity = new StringEntity(dict.toString(), "UTF8");
            httpPatch.setEntity(entity);
        } catch (UnsupportedCharsetException e) {
            if(delegate != null) delegate.caNetworkBoolean(false, "JSON Error");
        }

        callType = CaliberCallType.CaliberCallType_ContactInfo;
        (new booleanPatch (httpPatch)).execute();
    }

    /**
     * PATCHes emailDict as JSON to the contact's email collection; for example, contactId 7 gives
     * ".../contact/7/email". All outcomes, including argument errors, come back through
     * caPatchBoolean.
     */
    public void patchEmailWithBlock(int contactId, JSONObject emailDict) {
        if (username == null || userpass == null) {
            if(delegate != null) delegate.caPatchBoolean(false, "Invalid Username or Password");
            return;
        }

        String url = String.format("%s%s%s/%d%s", caNetworkManager.kCaliberEndpoint, caNetworkManager.kAPIBase, caNetworkManager.kPathContact, contactId, caNetworkManager.kPathEmail );
        URI uri = null;
        try {
            uri = new URI(url);
        } catch (URISyntaxException e) {
            if(delegate != null) delegate.caPatchBoolean(false, "Invalid URL");
            return;
        }
        HttpPatch httpPatch = new HttpPatch(uri);
        httpPatch.setHeader("Authorization", createCredentialsStringWithUser(username,userpass));

        httpPatch.setHeader("Content-type", "application/json");
        try {
            StringEntity entity = new StringEntity(emailDict.toString(), "UTF8");
            httpPatch.setEntity(entity);
        } catch (UnsupportedCharsetException e) {
            if(delegate != null) delegate.caPatchBoolean(false, "JSON Error");
        }

        callType = CaliberCallType.CaliberCallType_ContactInfo;
        (new booleanPatch (httpPatch)).execute();
    }

    /**
     * Same URL as patchEmailWithBlock, sent as a POST. booleanPost reports success through
     * caPatchBoolean but failure through caNetworkBoolean.
     */
    public void addEmailWithBlock(int contactId, JSONObject emailDict) {
        if (username == null || userpass == null) {
            if(delegate != null) delegate.caPatchBoolean(false, "Invalid Username or Password");
            return;
        }

        String url = String.format("%s%s%s/%d%s", caNetworkManager.kCaliberEndpoint, caNetworkManager.kAPIBase, caNetworkManager.kPathContact, contactId, caNetworkManager.kPathEmail );
        URI uri = null;
        try {
            uri = new URI(url);
        } catch (URISyntaxException e) {
            if(delegate != null) delegate.caPatchBoolean(false, "Invalid URL");
            return;
        }

        HttpPost httpPost = new HttpPost(uri);
        httpPost.setHeader("Authorization", createCredentialsStringWithUser(username,userpass));

        httpPost.setHeader("Content-type", "application/json");
        try {
            StringEntity entity = new StringEntity(emailDict.toString(), "UTF8");
            httpPost.setEntity(entity);
        } catch (UnsupportedCharsetException e) {
            if(delegate != null) delegate.caPatchBoolean(false, "JSON Error");
        }

        callType = CaliberCallType.CaliberCallType_ContactInfo;
        (new booleanPost(httpPost)).execute();
    }

    /**
     * Deletes one email entry, for example contactId 7 and emailId 3 give ".../contact/7/email/3".
     * This uses HttpURLConnection with the DELETE method and no body. The connection is only
     * configured here; httpBooleanTask connects on the background thread and reports through
     * caNetworkBoolean with the response message. Setup failures come back through caPatchBoolean.
     */
    public void deleteEmailWithBlock(int contactId, int emailId) {
        if (username == null || userpass == null) {
            if(delegate != null) delegate.caPatchBoolean(false, "Invalid Username or Password");
            return;
        }

        String url = String.format("%s%s%s/%d%s/%d", caNetworkManager.kCaliberEndpoint, caNetworkManager.kAPIBase, caNetworkManager.kPathContact, contactId, caNetworkManager.kPathEmail, emailId );
        URL fullUrl;
        try {
            fullUrl = new URL(url);
        }
        catch (Exception e) {
            if(delegate != null) delegate.caPatchBoolean(false, "Invalid URL");
            return;
        }

        HttpURLConnection con;
        try {
            // openConnection creates the connection object without contacting the server, so this
            // is safe to call on the calling thread.
            con = (HttpURLConnection) fullUrl.openConnection();

            con.setRequestMethod("DELETE");
            con.setUseCaches(false);
            con.setDoInput(true);
            con.setDoOutput(true);
            con.setRequestProperty("Connection", "Keep-Alive");
            con.setRequestProperty("Authorization", createCredentialsStringWithUser(username,userpass));
            callType = CaliberCallType.CaliberCallType_ContactInfo;
            (new httpBooleanTask(con, null)).execute();
        }
        catch (Exception e) {
            if(delegate != null) delegate.caPatchBoolean(false, "Invalid URL");
            return;
        }

    }

    /**
     * PATCHes phoneDict as JSON to ".../contact/{contactId}/phone"; results come back through
     * caPatchBoolean.
     */
    public void patchPhoneWithBlock(int contactId, JSONObject phoneDict) {
        if (username == null || userpass == null) {
            if(delegate != null) delegate.caPatchBoolean(false, "Invalid Username or Password");
            return;
        }

        String url = String.format("%s%s%s/%d%s", caNetworkManager.kCaliberEndpoint, caNetworkManager.kAPIBase, caNetworkManager.kPathContact, contactId, caNetworkManager.kPathPhone );
        URI uri = null;
        try {
            uri = new URI(url);
        } catch (URISyntaxException e) {
            if(delegate != null) delegate.caPatchBoolean(false, "Invalid URL");
            return;
        }

        HttpPatch httpPatch = new HttpPatch(uri);
        httpPatch.setHeader("Authorization", createCredentialsStringWithUser(username,userpass));

        httpPatch.setHeader("Content-type", "application/json");
        try {
            StringEntity entity = new StringEntity(phoneDict.toString(), "UTF8");
            httpPatch.setEntity(entity);
        } catch (UnsupportedCharsetException e) {
            if(delegate != null) delegate.caPatchBoolean(false, "JSON Error");
        }

        callType = CaliberCallType.CaliberCallType_ContactInfo;
        (new booleanPatch (httpPatch)).execute();
    }

    /**
     * POSTs phoneDict to the same phone URL as patchPhoneWithBlock; booleanPost reports success
     * through caPatchBoolean and failure through caNetworkBoolean.
     */
    public void addPhoneWithBlock(int contactId, JSONObject phoneDict) {
        if (username == null || userpass == null) {
            if(delegate != null) delegate.caPatchBoolean(false, "Invalid Username or Password");
            return;
        }

        String url = String.format("%s%s%s/%d%s", caNetworkManager.kCaliberEndpoint, caNetworkManager.kAPIBase, caNetworkManager.kPathContact, contactId, caNetworkManager.kPathPhone );
        URI uri = null;
        try {
            uri = new URI(url);
        } catch (URISyntaxException e) {
            if(delegate != null) delegate.caPatchBoolean(false, "Invalid URL");
            return;
        }

        HttpPost httpPost = new HttpPost(uri);
        httpPost.setHeader("Authorization", createCredentialsStringWithUser(username,userpass));

        httpPost.setHeader("Content-type", "application/json");
        try {
            StringEntity entity = new StringEntity(phoneDict.toString(), "UTF8");
            httpPost.setEntity(entity);
        } catch (UnsupportedCharsetException e) {
            if(delegate != null) delegate.caPatchBoolean(false, "JSON Error");
        }

        callType = CaliberCallType.CaliberCallType_ContactInfo;
        (new booleanPost(httpPost)).execute();
    }

    /**
     * Deletes one phone entry at ".../contact/{contactId}/phone/{phoneId}", following the same
     * HttpURLConnection steps as deleteEmailWithBlock.
     */
    public void deletePhoneWithBlock(int contactId, int phoneId) {
        if (username == null || userpass == null) {
            if(delegate != null) delegate.caPatchBoolean(false, "Invalid Username or Password");
            return;
        }

        String url = String.format("%s%s%s/%d%s/%d", caNetworkManager.kCaliberEndpoint, caNetworkManager.kAPIBase, caNetworkManager.kPathContact, contactId, caNetworkManager.kPathPhone, phoneId);
        URL fullUrl;
        try {
            fullUrl = new URL(url);
        }
        catch (Exception e) {
            if(delegate != null) delegate.caPatchBoolean(false, "Invalid URL");
            return;
        }

        HttpURLConnection con;
        try {
            con = (HttpURLConnection) fullUrl.openConnection();

            con.setRequestMethod("DELETE");
            con.setUseCaches(false);
            con.setDoInput(true);
            con.setDoOutput(true);
            con.setRequestProperty("Connection", "Keep-Alive");
            con.setRequestProperty("Authorization", createCredentialsStringWithUser(username,userpass));
            callType = CaliberCallType.CaliberCallType_ContactInfo;
            (new httpBooleanTask(con, null)).execute();
        }
        catch (Exception e) {
            if(delegate != null) delegate.caPatchBoolean(false, "Invalid URL");
            return;
        }

    }

    /**
     * Runs in two stages, following links from currentClientDictionary. A call with false clears
     * the unit and contact and follows the "Units" link. parseData stores the first array element
     * as currentUnitDictionary and calls this method again with true. That call follows the
     * contacts link, and parseData stores the first element as currentContactDictionary and
     * reports success. The href is appended after kAPIBase, so it must be relative to the API
     * base.
     */
    public void accountSummary(boolean unitAccount) {
        String requestPath = null;
        if(currentClientDictionary == null) {
            if(delegate != null) delegate.caNetworkBoolean(false, "Client not initialized");
            return;
        }

        if(username == null || userpass == null) {
            if(delegate != null) delegate.caNetworkBoolean(false, "Invalid Username or Password");
            return;
        }

        // A fresh summary starts over from the unit lookup
        if(!unitAccount) {
            currentUnitDictionary = null;
            currentContactDictionary = null;
        }

        // A JSON error while scanning stops the scan silently. If no href was found by then, the
        // method reports "No owners link from client".
        JSONArray links;
        try {
            links = currentClientDictionary.getJSONArray(kKeyPathLinks);

            for(int i = 0; i < links.length(); ++i)
            {
                JSONObject rec = links.getJSONObject(i);
                String relString = rec.getString("rel");
                // The link chosen depends only on whether a unit has been fetched. If Links has no
                // matching rel, requestPath stays null.
                if(currentUnitDictionary != null) {
                    if(relString.contentEquals(kKeyContacts)) {
                        requestPath = rec.getString("href");
                        break;
                    }
                } else {
                    if(relString.contentEquals(kKeyUnits)) {
                        requestPath = rec.getString("href");
                        break;
                    }
                }
            }
        } catch (JSONException e) {
        }

        if(requestPath == null) {
            if(delegate != null) delegate.caNetworkBoolean(false, "No owners link from client");
            return;
        }

        String url = String.format("%s%s%s", caNetworkManager.kCaliberEndpoint, caNetworkManager.kAPIBase, requestPath);
        URI uri = null;
        try {
            uri = new URI(url);
        } catch (URISyntaxException e) {
            if(delegate != null) delegate.caNetworkBoolean(false, "Invalid URL");
            return;
        }
        HttpGet httpGet = new HttpGet(uri);
        httpGet.setHeader("Authorization", createCredentialsStringWithUser(username,userpass));

        callType = CaliberCallType.CaliberCallType_Account;
        (new booleanTask(httpGet)).execute();
    }

    /**
     * GETs the unit account named by UnitAccountID, for example 1501 gives "/unitaccount/1501".
     * dataTask parses the body as one JSON object, and parseData's TransactionAccounts branch
     * passes it to caNetworkData.
     */
    public void transactionAccountsWithBlock() {
        if(currentClientDictionary == null) {
            if(delegate != null) delegate.caNetworkBoolean(false, "Client not initialized");
            return;
        }

        if(username == null || userpass == null) {
            if(delegate != null) delegate.caNetworkBoolean(false, "Invalid Username or Password");
            return;
        }

        int unit;
        try {
            unit = currentClientDictionary.getInt(kKeyUnitAccountID);
        } catch (JSONException e) {
            if(delegate != null) delegate.caNetworkBoolean(false, "UnitAccountID not found");
            return;
        }

        String callParam = String.format("%d", unit);
        String callPath = String.format(kPathUnitAccount, callParam);
        String url = String.format("%s%s%s", caNetworkManager.kCaliberEndpoint, caNetworkManager.kAPIBase, callPath);
        URI uri = null;
        try {
            uri = new URI(url);
        } catch (URISyntaxException e) {
            if(delegate != null) delegate.caNetworkBoolean(false, "Invalid URL");
            return;
        }
        HttpGet httpGet = new HttpGet(uri);
        httpGet.setHeader("Authorization", createCredentialsStringWithUser(username,userpass));

        callType = CaliberCallType.CaliberCallType_TransactionAccounts;
        (new dataTask(httpGet)).execute();
    }

    /**
     * GETs the transactions of one transaction account since the fixed startDate string. acctId
     * must be positive. For example, unit 1501 and acctId 3 give
     * "/unitaccount/1501/transactions/3/" followed by startDate. The array response reaches
     * caNetworkArray unchanged.
     */
    public void billingHistoryWithTransAcctID(int acctId) {
        if(currentClientDictionary == null) {
            if(delegate != null) delegate.caNetworkBoolean(false, "Client not initialized");
            return;
        }

        if(username == null || userpass == null) {
            if(delegate != null) delegate.caNetworkBoolean(false, "Invalid Username or Password");
            return;
        }

        if(acctId <= 0) {
            if(delegate != null) delegate.caNetworkBoolean(false, "Invalid transaction account ID");
            return;
        }

        long unit;
        try {
            // Read as a long here, while the other requests read this id as an int; both are
            // formatted with %d.
            unit = currentClientDictionary.getLong(kKeyUnitAccountID);
        } catch (JSONException e) {
            if(delegate != null) delegate.caNetworkBoolean(false, "UnitAccountID not found");
            return;
        }

        String startDate = "2014-01-01";

        String callParam = String.format("%d", unit);
        String callParamB = String.format("%d", acctId);
        String callPath = String.format(kPathTransactionsAll,callParam,callParamB,startDate);
        String url = String.format("%s%s%s", caNetworkManager.kCaliberEndpoint, caNetworkManager.kAPIBase, callPath);
        URI uri = null;
        try {
            uri = new URI(url);
        } catch (URISyntaxException e) {
            if(delegate != null) delegate.caNetworkBoolean(false, "Invalid URL");
            return;
        }
        HttpGet httpGet = new HttpGet(uri);
        httpGet.setHeader("Authorization", createCredentialsStringWithUser(username,userpass));

        callType = CaliberCallType.CaliberCallType_BillingHistory;
        (new arrayTask(httpGet)).execute();
    }

    /**
     * Builds a query from the login record (ContactID, NameOptions) and the arguments, then GETs
     * the provider list as an array for caNetworkArray. It checks the login and client records but
     * not the credential fields. For example, contact 42, options 1, transId 9, accountNum "A100"
     * and balance 125.5 give
     * "/paymentproviders?ContactID=42&NameOptions=1&TAcctID=9&AccountNumber=A100&Balance=125.50".
     */
    public void paymentProvidersForAccount(int transId, String accountNum, float balance) {
        if(currentLoginDictionary == null) {
            if(delegate != null) delegate.caNetworkBoolean(false, "User not logged in");
            return;
        }

        if(currentClientDictionary == null) {
            if(delegate != null) delegate.caNetworkBoolean(false, "Invalid client info");
            return;
        }

        int contact;
        int options;
        try {
            contact = currentLoginDictionary.getInt("ContactID");
            options = currentLoginDictionary.getInt("NameOptions");
        } catch (JSONException e) {
            if(delegate != null) delegate.caNetworkBoolean(false, "ContactID not found");
            return;
        }
        String queryStr = String.format("?ContactID=%d", contact);

        queryStr += String.format("&NameOptions=%d", options);

        String taStr = String.format("&TAcctID=%d", transId);

        // accountNum is inserted without encoding. A character that URI does not allow, such as a
        // space, makes new URI fail and the delegate receives "Invalid URL".
        String acctStr = String.format("&AccountNumber=%s", accountNum);

        // Locale.US keeps the decimal point a "." on every device locale, and %.2f rounds to
        // cents; for example, 125.5 becomes "125.50".
        queryStr += taStr + acctStr + String.format(Locale.US, "&Balance=%.2f", balance);

        String callPath = String.format("%s%s", kPathPmtProviders, queryStr);
        String url = String.format("%s%s%s", caNetworkManager.kCaliberEndpoint, caNetworkManager.kAPIBase, callPath);

        URI uri = null;
        try {
            uri = new URI(url);
        } catch (URISyntaxException e) {
            if(delegate != null) delegate.caNetworkBoolean(false, "Invalid URL");
            return;
        }
        HttpGet httpGet = new HttpGet(uri);
        httpGet.setHeader("Authorization", createCredentialsStringWithUser(username,userpass));

        callType = CaliberCallType.CaliberCallType_PaymentProviders;
        (new arrayTask(httpGet)).execute();
    }

    /**
     * GETs the document hierarchy for the client's ClientID as an array for caNetworkArray.
     * UnitAccountID, ContactID and UnitID must also be present as integers; if any of the four is
     * missing or not an int, the delegate receives "ClientID not found".
     */
    public void documents() {
        if(currentClientDictionary == null) {
            if(delegate != null) delegate.caNetworkBoolean(false, "Client not initialized");
            return;
        }

        if(username == null || userpass == null) {
            if(delegate != null) delegate.caNetworkBoolean(false, "Invalid Username or Password");
            return;
        }

        int cID;

        // The other IDs are only checked to be present
        try {
            currentClientDictionary.getInt(kKeyUnitAccountID);
            cID = currentClientDictionary.getInt("ClientID");
            currentClientDictionary.getInt("ContactID");
            currentClientDictionary.getInt(kKeyUnitID);
        } catch (JSONException e) {
            if(delegate != null) delegate.caNetworkBoolean(false, "ClientID not found");
            return;
        }

        // For example, ClientID 12 gives "/client/12/hierarchy/docs".
        String callPath = String.format(kPathDocumentsAll,cID);
        String url = String.format("%s%s%s", caNetworkManager.kCaliberEndpoint, caNetworkManager.kAPIBase, callPath);
        URI uri = null;
        try {
            uri = new URI(url);
        } catch (URISyntaxException e) {
            if(delegate != null) delegate.caNetworkBoolean(false, "Invalid URL");
            return;
        }
        HttpGet httpGet = new HttpGet(uri);
        httpGet.setHeader("Authorization", createCredentialsStringWithUser(username,userpass));

        callType = CaliberCallType.CaliberCallType_Documents;
        (new arrayTask(httpGet)).execute();
    }

    /**
     * Only builds the string endpoint + kAPIBase + doc, with no request and no encoding; doc is
     * expected to be a path starting with "/". A null doc gives "".
     */
    public String documentWebAddress(String doc) {
        if(doc == null) return "";

        String url = String.format("%s%s%s", caNetworkManager.kCaliberEndpoint, caNetworkManager.kAPIBase, doc);
        return url;
    }

    /**
     * Follows the client's "CCRs" link the same way accountSummary follows its links. The array
     * response goes through arrayTask, and parseData hands it to caNetworkArray.
     */
    public void CCRs() {
        String requestPath = null;
        if(currentClientDictionary == null) {
            if(delegate != null) delegate.caNetworkBoolean(false, "Client not initialized");
            return;
        }

        if(username == null || userpass == null) {
            if(delegate != null) delegate.caNetworkBoolean(false, "Invalid Username or Password");
            return;
        }

        JSONArray links;
        try {
            // Here, unlike in accountSummary, a JSON error in the Links scan is reported to the
            // delegate and stops the request.
            links = currentClientDictionary.getJSONArray(kKeyPathLinks);
            for(int i = 0; i < links.length(); ++i)
            {
                JSONObject rec = links.getJSONObject(i);
                String relString = rec.getString("rel");
                if(relString.contentEquals(kKeyCCRs)) {
                    requestPath = rec.getString("href");
                    break;
                }
            }
        } catch (JSONException e) {
            if(delegate != null) delegate.caNetworkBoolean(false, "No owners link from client");
            return;
        }

        String url = String.format("%s%s%s", caNetworkManager.kCaliberEndpoint, caNetworkManager.kAPIBase, requestPath);
        URI uri = null;
        try {
            uri = new URI(url);
        } catch (URISyntaxException e) {
            if(delegate != null) delegate.caNetworkBoolean(false, "Invalid URL");
            return;
        }
        HttpGet httpGet = new HttpGet(uri);
        httpGet.setHeader("Authorization", createCredentialsStringWithUser(username,userpass));

        callType = CaliberCallType.CaliberCallType_BillingHistory;
        (new arrayTask(httpGet)).execute();
    }

    /**
     * GETs "/unitaccount/{UnitAccountID}/violations/all" and passes the array to caNetworkArray; a
     * missing or non-int UnitAccountID stops the request with an error.
     */
    public void violationsWithBlock() {
        if(currentClientDictionary == null) {
            if(delegate != null) delegate.caNetworkBoolean(false, "Client not initialized");
            return;
        }

        if(username == null || userpass == null) {
            if(delegate != null) delegate.caNetworkBoolean(false, "Invalid Username or Password");
            return;
        }

        int unit;
        try {
            unit = currentClientDictionary.getInt(kKeyUnitAccountID);
        } catch (JSONException e) {
            if(delegate != null) delegate.caNetworkBoolean(false, "Error parsing kKeyUnitAccountID");
            return;
        }

        String callParam = String.format("%d", unit);
        String callPath = String.format(kPathViolationsAll, callParam);
        String url = String.format("%s%s%s", caNetworkManager.kCaliberEndpoint, caNetworkManager.kAPIBase, callPath);

        URI uri = null;
        try {
            uri = new URI(url);
        } catch (URISyntaxException e) {
            if(delegate != null) delegate.caNetworkBoolean(false, "Invalid URL");
            return;
        }
        HttpGet httpGet = new HttpGet(uri);
        httpGet.setHeader("Authorization", createCredentialsStringWithUser(username,userpass));

        callType = CaliberCallType.CaliberCallType_Violations;
        (new arrayTask(httpGet)).execute();
    }

    /**
     * Keyed by UnitID rather than UnitAccountID, giving "/unit/{UnitID}/maintenance/all"; the
     * array response goes to caNetworkArray.
     */
    public void maintenanceWithBlock() {
        if(currentClientDictionary == null) {
            if(delegate != null) delegate.caNetworkBoolean(false, "Client not initialized");
            return;
        }

        if(username == null || userpass == null) {
            if(delegate != null) delegate.caNetworkBoolean(false, "Invalid Username or Password");
            return;
        }

        int unit;
        try {
            unit = currentClientDictionary.getInt(kKeyUnitID);
        } catch (JSONException e) {
            if(delegate != null) delegate.caNetworkBoolean(false, "Error parsing kKeyUnitID");
            return;
        }

        String callParam = String.format("%d", unit);
        String callPath = String.format(kPathMaintenanceAll,callParam);

        String url = String.format("%s%s%s", caNetworkManager.kCaliberEndpoint, caNetworkManager.kAPIBase, callPath);
        URI uri = null;
        try {
            uri = new URI(url);
        } catch (URISyntaxException e) {
            if(delegate != null) delegate.caNetworkBoolean(false, "Invalid URL");
            return;
        }
        HttpGet httpGet = new HttpGet(uri);
        httpGet.setHeader("Authorization", createCredentialsStringWithUser(username,userpass));

        callType = CaliberCallType.CaliberCallType_Maintenance;
        (new arrayTask(httpGet)).execute();
    }

    /**
     * GETs "/unitaccount/{UnitAccountID}/delinquencies" and passes the array to caNetworkArray.
     */
    public void delinquenciesWithBlock() {
        if(currentClientDictionary == null) {
            if(delegate != null) delegate.caNetworkBoolean(false, "Client not initialized");
            return;
        }

        if(username == null || userpass == null) {
            if(delegate != null) delegate.caNetworkBoolean(false, "Invalid Username or Password");
            return;
        }

        int unitAcct;
        try {
            unitAcct = currentClientDictionary.getInt(kKeyUnitAccountID);
        } catch (JSONException e) {
            if(delegate != null) delegate.caNetworkBoolean(false, "Error parsing kKeyUnitAccountID");

            return;
        }

        String callParam = String.format("%d", unitAcct);
        String callPath = String.format(kPathDelinquenciesAll,callParam);

        String url = String.format("%s%s%s", caNetworkManager.kCaliberEndpoint, caNetworkManager.kAPIBase, callPath);
        URI uri = null;
        try {
            uri = new URI(url);
        } catch (URISyntaxException e) {
            if(delegate != null) delegate.caNetworkBoolean(false, "Invalid URL");
            return;
        }
        HttpGet httpGet = new HttpGet(uri);
        httpGet.setHeader("Authorization", createCredentialsStringWithUser(username,userpass));

        callType = CaliberCallType.CaliberCallType_Delinquencies;
        (new arrayTask(httpGet)).execute();
    }

    /**
     * GETs "/client/{ClientID}" as an array. The Contact branch of parseData sends only the first
     * element to caNetworkData. An empty array makes getJSONObject(0) throw, which reports "JSON
     * parsing error" instead.
     */
    public void contactInfoWithBlock() {
        if(currentClientDictionary == null) {
            if(delegate != null) delegate.caNetworkBoolean(false, "Client not initialized");
            return;
        }

        if(username == null || userpass == null) {
            if(delegate != null) delegate.caNetworkBoolean(false, "Invalid Username or Password");
            return;
        }

        int clientId;
        try {
            clientId = currentClientDictionary.getInt("ClientID");
        } catch (JSONException e) {
            if(delegate != null) delegate.caNetworkBoolean(false, "Error parsing ClientID");
            return;
        }

        String callParam = String.format("%d", clientId);
        String callPath = String.format(kPathClientContact,callParam);

        String url = String.format("%s%s%s", caNetworkManager.kCaliberEndpoint, caNetworkManager.kAPIBase, callPath);
        URI uri = null;
        try {
            uri = new URI(url);
        } catch (URISyntaxException e) {
            if(delegate != null) delegate.caNetworkBoolean(false, "Invalid URL");
            return;
        }
        HttpGet httpGet = new HttpGet(uri);
        httpGet.setHeader("Authorization", createCredentialsStringWithUser(username,userpass));

        callType = CaliberCallType.CaliberCallType_Contact;
        (new arrayTask(httpGet)).execute();
    }

    /**
     * Called on the main thread from onPostExecute of dataTask, arrayTask and booleanTask. Those
     * pass either data or array, and the other is null. The branch is chosen by callType, which is
     * the type of the request started last. Branches that touch only data assume the request came
     * through dataTask or booleanTask, and branches that touch only array assume arrayTask.
     */
    public void parseData(JSONObject data, JSONArray array) {
        switch (callType) {
            case CaliberCallType_Signup:
                try {
                    JSONObject respDict = new JSONObject((data.toString()));
                    // Boolean.valueOf is true only for the text "true", ignoring case, so any
                    // other value, including a missing-but-present empty string, counts as a new
                    // account.
                    boolean isExisting = Boolean.valueOf(respDict.getString("AccountExists"));
                    if(isExisting) {
                        if(delegate != null) delegate.caNetworkBoolean(false, "This account already exists");
                        return;
                    }
                    if(delegate != null) delegate.caNetworkBoolean(true, "");
                } catch (JSONException e) {
                    if(delegate != null) delegate.caNetworkBoolean(false, "JSON parsing error");
                }
                break;
            case CaliberCallType_SignupGuid:
                if(delegate != null) delegate.caNetworkBoolean(true, "");
                break;
            case CaliberCallType_Login:
                // Saves the credentials that were used, so a later checkIfLoggedIn restores them.
                // The stored login record feeds paymentProvidersForAccount.
                loggedIn = true;

                SharedPreferences user = _mContext.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
                SharedPreferences.Editor edit = user.edit();
                edit.putString(kKeyUserUsername, username);
                edit.putString(kKeyUserPassword, userpass);
                edit.commit();

                try {
                    currentLoginDictionary = new JSONObject(data.toString());
                } catch (JSONException e) {
                    if(delegate != null) delegate.caNetworkBoolean(false, "JSON parsing error");
                }

                // Starts the follow-up request, which overwrites callType with ContactInfo. The
                // delegate's success callback for login therefore comes from that branch.
                getContactInfoWithBlock();
                break;
            // Of the requests that set this type, only getContactInfoWithBlock's booleanTask
            // reaches parseData; the patch, add and delete tasks report to the delegate directly.
            case CaliberCallType_ContactInfo:
                try {
                    currentClientDictionary = new JSONObject(data.toString());
                    if(delegate != null) delegate.caNetworkBoolean(true, "");

                } catch (JSONException e) {
                    if(delegate != null) delegate.caNetworkBoolean(false, "JSON parsing error");
                }
                break;
            case CaliberCallType_Account:
                try {
                    // Stage two (unit already known) finishes the summary. Stage one stores the
                    // unit and calls accountSummary(true), which issues the contacts request. Only
                    // the first array element is kept at each stage.
                    if(currentUnitDictionary != null) {
                        JSONObject jObj = array.getJSONObject(0);
                        currentContactDictionary = new JSONObject(jObj.toString());
                        if(delegate != null) delegate.caNetworkBoolean(true, "");
                    } else {
                        JSONObject jObj = array.getJSONObject(0);
                        currentUnitDictionary = new JSONObject(jObj.toString());
                        //fetch contact info now
                        accountSummary(true);
                    }
                } catch (JSONException e) {
                    if(delegate != null) delegate.caNetworkBoolean(false, "JSON parsing error");
                }
                break;
            // These list results go to the delegate unchanged as the whole array.
            case CaliberCallType_BillingHistory:
            case CaliberCallType_PaymentProviders:
            case CaliberCallType_Documents:
            case CaliberCallType_CCR:
            case CaliberCallType_Violations:
            case CaliberCallType_Maintenance:
            case CaliberCallType_Delinquencies:
                if(delegate != null) delegate.caNetworkArray(true, array);
                break;
            case CaliberCallType_TransactionAccounts:
            case CaliberCallType_Contact:
                try {
                    // TransactionAccounts arrives through dataTask with array null, so the object
                    // itself is sent. Contact arrives through arrayTask, so its first element is
                    // sent. Either way the delegate gets a fresh copy built from the JSON text.
                    JSONObject sendData = array != null ? new JSONObject(array.getJSONObject(0).toString()) : new JSONObject(data.toString());
                    if(delegate != null) delegate.caNetworkData(true, sendData);
                } catch (JSONException e) {
                    if(delegate != null) delegate.caNetworkBoolean(false, "JSON parsing error");
                }
                break;
            // Any callType without a case here, such as None, produces no callback at all.
            default:
                break;

        }

    }

    /**
     * GET whose body must be a single JSON object. The status code is not examined: success
     * depends only on the request completing and the body parsing. Any exception makes the result
     * false.
     */
    private class dataTask extends AsyncTask<Void, Void, Boolean> {

        HttpGet mRequest;
        JSONObject dataJSON;

        public dataTask(HttpGet req) {
            mRequest = req;
        }

        @Override
        protected Boolean doInBackground(Void... args) {
            // A new client for each request, so tasks share no connection state with each other.
            HttpClient mClient = new DefaultHttpClient();
            HttpResponse resp;
            HttpEntity entity = null;
            try {
                resp = mClient.execute(mRequest);

                entity = resp.getEntity();
                String str = EntityUtils.toString(entity);
                dataJSON = new JSONObject(str);

                return true;
            } catch (Exception ex) {
                return false;
            } finally {
                // consumeContent releases the connection's stream whether parsing succeeded or
                // not; close errors are ignored.
                if (entity != null) {
                    try {
                        entity.consumeContent();
                    } catch (IOException e) {}
                }
            }
        }

        @Override
        protected void onPostExecute(Boolean success) {

            if (success) {
                parseData(dataJSON, null);
            }
            else {
                // On failure the delegate gets caNetworkData(false, null) rather than passing
                // through parseData.
                if(delegate != null) delegate.caNetworkData(false, null);
            }
        }

    }

    /**
     * Same as dataTask except the body must parse as a JSON array. Failure is reported as
     * caNetworkArray(false, null).
     */
    private class arrayTask extends AsyncTask<Void, Void, Boolean> {

        HttpGet mRequest;
        JSONArray arrayJSON;

        public arrayTask(HttpGet req) {
            mRequest = req;
        }

        @Override
        protected Boolean doInBackground(Void... args) {
            HttpClient mClient = new DefaultHttpClient();
            HttpResponse resp;
            HttpEntity entity = null;
            try {
                resp = mClient.execute(mRequest);

                entity = resp.getEntity();
                String str = EntityUtils.toString(entity);
                arrayJSON = new JSONArray(str);

                return true;
            } catch (Exception ex) {
                return false;
            } finally {
                if (entity != null) {
                    try {
                        entity.consumeContent();
                    } catch (IOException e) {}
                }
            }
        }

        @Override
        protected void onPostExecute(Boolean success) {
            if (success) {
                parseData(null, arrayJSON);
            }
            else {
                if(delegate != null) delegate.caNetworkArray(false, null);
            }
        }

    }

    /**
     * POST that treats status 200 or 300 as success and then requires a JSON array body. For other
     * statuses the reason phrase is kept in errMsg. If an exception happens before a status
     * arrives, code stays 0 and errMsg stays "".
     */
    private class arrayPost extends AsyncTask<Void, Void, Boolean> {

        HttpPost mRequest;
        JSONArray arrayJSON;
        int code;
        String errMsg = "";

        public arrayPost(HttpPost req) {
            mRequest = req;
        }

        @Override
        protected Boolean doInBackground(Void... args) {
            HttpClient mClient = new DefaultHttpClient();
            HttpEntity entity = null;
            try {
                HttpResponse resp = mClient.execute(mRequest);
                code = resp.getStatusLine().getStatusCode();
                if(code == HttpStatus.SC_OK || code == HttpStatus.SC_MULTIPLE_CHOICES) {
                    entity = resp.getEntity();
                    String str = EntityUtils.toString(entity);
                    arrayJSON = new JSONArray(str);
                    return true;
                }
                else if(code == HttpStatus.SC_INTERNAL_SERVER_ERROR) {
                    errMsg = resp.getStatusLine().getReasonPhrase();
                } else {
                    errMsg = resp.getStatusLine().getReasonPhrase();
                }
                return false;
            } catch (Exception ex) {
                return false;
            } finally {
                if (entity != null) {
                    try {
                        entity.consumeContent();
                    } catch (IOException e) {}
                }
            }
        }

        /**
         * Reports through caArrayResult on both success and failure, passing the array (null on
         * failure), the status code and the reason text.
         */
        @Override
        protected void onPostExecute(Boolean success) {
            if (delegate == null) return;
            delegate.caArrayResult(success, arrayJSON, code, errMsg);
        }

    }

    /**
     * GET that succeeds only on status 200 with a JSON object body, which then goes to parseData.
     * A non-200 status sends its reason phrase to caNetworkBoolean. An exception or a body that is
     * not an object sends an empty errMsg instead.
     */
    private class booleanTask extends AsyncTask<Void, Void, Boolean> {

        HttpGet mRequest;
        JSONObject dataJSON;
        String errMsg = "";

        public booleanTask(HttpGet req) {
            mRequest = req;
        }

        @Override
        protected Boolean doInBackground(Void... args) {
            HttpClient mClient = new DefaultHttpClient();
            HttpResponse resp;
            HttpEntity entity = null;
            try {
                resp = mClient.execute(mRequest);
                Log.d(TAG, "Response code: " + resp.getStatusLine().getStatusCode());
                if(resp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    entity = resp.getEntity();
                    String str = EntityUtils.toString(entity);
                    dataJSON = new JSONObject(str);

                    return true;
                } else {
                    errMsg = resp.getStatusLine().getReasonPhrase();
                    return false;
                }

            } catch (Exception ex) {
                return false;
            } finally {
                if (entity != null) {
                    try {
                        entity.consumeContent();
                    } catch (IOException e) {}
                }
            }
        }

        @Override
        protected void onPostExecute(Boolean success) {
            if (success) {
                parseData(dataJSON, null);
            }
            else {
                if(delegate != null) delegate.caNetworkBoolean(false, errMsg);
            }
        }

    }

    /**
     * PATCH that succeeds only on status 200; the response body is not read. The reason phrase is
     * captured for both outcomes, but stays null if the request throws.
     */
    private class booleanPatch extends AsyncTask<Void, Void, Boolean> {

        HttpPatch mRequest;
        String status;

        public booleanPatch(HttpPatch req) {
            mRequest = req;
        }

        @Override
        protected Boolean doInBackground(Void... args) {
            HttpClient mClient = new DefaultHttpClient();
            HttpResponse resp;
            try {
                resp = mClient.execute(mRequest);
                status = resp.getStatusLine().getReasonPhrase();
                if(resp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    return true;
                }
                return false;

            } catch (Exception ex) {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean success) {
            if(delegate != null) delegate.caPatchBoolean(success, status);
        }

    }

    /**
     * POST that succeeds only on status 200 without reading the body. Success goes to
     * caPatchBoolean with the reason phrase, and failure goes to caNetworkBoolean with errMsg.
     */
    private class booleanPost extends AsyncTask<Void, Void, Boolean> {

        HttpPost mRequest;
        String status;
        String errMsg = "";

        public booleanPost(HttpPost req) {
            mRequest = req;
        }

        @Override
        protected Boolean doInBackground(Void... args) {
            HttpClient mClient = new DefaultHttpClient();
            HttpResponse resp;
            try {
                resp = mClient.execute(mRequest);
                status = resp.getStatusLine().getReasonPhrase();
                if(resp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    return true;
                }
                errMsg = resp.getStatusLine().getReasonPhrase();
                // The reason text "user selection required" (any case) is replaced with a message
                // about the email before it reaches the delegate.
                if(errMsg.equalsIgnoreCase("user selection required")) {
                    errMsg = "Unable to locate user with specified email";
                }
                return false;

            } catch (Exception ex) {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean success) {
            if(delegate != null) {
                if(success) {
                    delegate.caPatchBoolean(success, status);
                } else {
                    delegate.caNetworkBoolean(false, errMsg);
                }
            }
        }

    }

    /**
     * Runs a prepared HttpURLConnection (used for DELETE) on the background thread and reports
     * success plus the server's response message through caNetworkBoolean.
     */
    private class httpBooleanTask extends AsyncTask<Void, Void, Boolean> {

        HttpURLConnection mHttpCon;
        JSONObject respJSON;
        String body;

        public httpBooleanTask(HttpURLConnection con, String reqBody) {
            mHttpCon = con;
        }

        @Override
        protected Boolean doInBackground(Void... args) {
            BufferedReader reader = null;
            try {
                if(body != null) {
                    OutputStream outStream = mHttpCon.getOutputStream();
                    outStream.write(body.getBytes());
                    outStream.close();
                }
                mHttpCon.connect();
                // Any status other than 200 ends as false, without reading the body.
                if (mHttpCon.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return false;
                }

                StringBuilder builder = new StringBuilder();

                try {
                    InputStream in = mHttpCon.getInputStream();
                    reader = new BufferedReader(new InputStreamReader(in));
                    String line = null;
                    // readLine drops line breaks, so a multi-line body is joined into one line
                    // before JSON parsing.
                    while((line = reader.readLine()) != null) {
                        builder.append(line);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if(reader != null) {
                        try {
                            reader.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                try {
                    // A body that is empty or not a JSON object leaves respJSON null, and the call
                    // still counts as success.
                    respJSON = new JSONObject(builder.toString());
                } catch(JSONException e) {
                    //no return json data
                }


                return true;

            } catch (Exception ex) {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean success) {
            String status = "Unknown Error";
            try {
                // After connect, getResponseMessage returns the stored status text. If it throws,
                // for example because the connection never succeeded, "Unknown Error" is reported
                // instead.
                status = mHttpCon.getResponseMessage();
            } catch (Exception e) {
            }
            if(delegate != null) delegate.caNetworkBoolean(success, status);
        }

    }

    /**
     * Downloads a JSON object whose "Value" field holds Base64 file data. It decodes the data and
     * writes it to "temp/temp.<ext>" under external storage, then passes the absolute path to
     * caDownloadFile. For example, ext "pdf" gives ".../temp/temp.pdf". Each download to the same
     * extension overwrites the previous file.
     */
    private class downloadTask extends AsyncTask<Void, Void, Boolean> {

        HttpGet mRequest;
        JSONObject json;
        String mFileName;
        String ext;

        public downloadTask(HttpGet req, String extension) {
            mRequest = req;
            ext = extension;
        }

        @Override
        protected Boolean doInBackground(Void... args) {
            HttpClient mClient = new DefaultHttpClient();
            HttpResponse resp;
            HttpEntity entity = null;
            try {
                resp = mClient.execute(mRequest);

                // Any status other than 200 fails before the body is read, and the delegate then
                // gets a null file name.
                if(resp.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                    return false;
                }
                entity = resp.getEntity();
                String str = EntityUtils.toString(entity);
                json = new JSONObject(str);
                byte[] data = Base64.decode(json.getString("Value").getBytes(), Base64.DEFAULT);

                File sdCard = Environment.getExternalStorageDirectory();
                File dir = new File (sdCard.getAbsolutePath() + "/" + "temp" + "/");
                // mkdirs creates the folder chain if it is missing; its result is ignored because
                // an existing folder also returns false.
                dir.mkdirs();

                File file = new File (dir, "temp." + ext);
                FileOutputStream fos = new FileOutputStream(file);
                try {
                    fos.write(data);
                } finally {
                    // Closing in finally releases the file handle even when the write throws; that
                    // exception then falls through to the outer catch and the result becomes
                    // false.
                    fos.close();
                }

                mFileName = file.getAbsolutePath();
                return true;
            } catch (Exception ex) {
                return false;
            } finally {
                if (entity != null) {
                    try {
                        entity.consumeContent();
                    } catch (IOException e) {}
                }
            }
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // mFileName is set only after the write completes, so it is null whenever success is
            // false.
            if(delegate != null) delegate.caDownloadFile(success, mFileName);
        }

    }

}
