/*
 * Drives the registration screens end to end under Robolectric against the StandInServer on port
 * 8089. Each test enters a community code on HoRegActivity, follows each started intent into the
 * next screen, fills its fields and waits for dialogs by title. It then checks the rows the server
 * store holds and ends with a login that must save the new user's id in the "Login" preferences.
 * The helpers keep no state of their own: they read Robolectric's latest dialog and next started
 * activity, so every wait must come after the click that causes it.
 */
package com.ixnolia.myHOApro;

import static com.ixnolia.standin.Store.s;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ixnolia.library.R;
import com.ixnolia.standin.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 2 and 3: registration code -> portal registration (renter) or Caliber owner signup -> login. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

    @Before
    public void setUp() {
        // startServer reseeds the store on every call, so rows a test adds don't reach the next
        // test. Tests call it again after StandInServer.override, and the clicks that follow then
        // expect the normal reply.
        TestSupport.startServer();
    }

    /**
     * setup() runs create, start and resume, so the views exist before the code is typed. The
     * method returns right after the click; callers must wait for the resulting dialog or intent
     * themselves.
     */
    private static HoRegActivity code(String code, int button) {
        HoRegActivity a = Robolectric.buildActivity(HoRegActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.ed_code)).setText(code);
        a.findViewById(button).performClick();
        return a;
    }

    /**
     * getNextStartedActivity removes the intent it returns, so a second next() on the same
     * activity needs a second start. The one-slot array carries the intent out of the lambda,
     * which can only capture effectively final locals.
     */
    private static Intent next(Activity a) {
        Intent[] got = new Intent[1];
        TestSupport.waitFor(() -> (got[0] = shadowOf(a).getNextStartedActivity()) != null);
        return got[0];
    }

    /** Waits for an alert with this title (ProgressDialogs are alerts too) and returns it. */
    private static AlertDialog dialog(String title) {
        // Only the newest alert is checked, so an older dialog with the wanted title no longer
        // matches once another alert opens. String.valueOf turns a missing title into "null",
        // which never equals a real title.
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && title.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Logs in on the screen the registration ended on; the login stores the new user's id. */
    private static void logsIn(Intent toLogin, String user, String pass, String userId) {
        // The caller passes the intent the registration screen started, so this also checks that
        // registration ends on the login screen.
        assertEquals(HoLoginActivity.class.getName(), toLogin.getComponent().getClassName());
        HoLoginActivity login = Robolectric.buildActivity(HoLoginActivity.class, toLogin).setup().get();
        type(login, R.id.username, user);
        type(login, R.id.password, pass);
        login.findViewById(R.id.login).performClick();
        // Waiting for the login's next screen ensures the server reply has been handled before the
        // UserID preference is read.
        next(login);
        assertEquals(userId, RuntimeEnvironment.getApplication().getSharedPreferences("Login", Context.MODE_PRIVATE)
                .getString("UserID", null));
    }

    @Test
    public void renterRegistersWithCodeThenLogsIn() {
        HoRegActivity reg = code("maple1", R.id.btn_renter);
        Intent in = next(reg);
        assertEquals(HoaRegisterActivity.class.getName(), in.getComponent().getClassName());
        assertEquals("Maple Grove HOA", in.getStringExtra("CommunityName"));
        HoaRegisterActivity form = Robolectric.buildActivity(HoaRegisterActivity.class, in).setup().get();
        // The renter form is built without the e-mailed-code field, so findViewById finds nothing.
        assertNull("a renter has no e-mailed code to enter", form.findViewById(R.id.ed_code));

        EditText user = form.findViewById(R.id.ed_newuser);
        // Moving focus from the username field starts the availability check. The error dialog and
        // the emptied field show that the name "bob" is refused.
        user.requestFocus();
        user.setText("bob");
        form.findViewById(R.id.ed_npass).requestFocus();
        dialog("Registration Error");
        assertEquals("", user.getText().toString());

        type(form, R.id.ed_fname, "Rita");
        type(form, R.id.ed_lname, "Renter");
        type(form, R.id.ed_newuser, "rita");
        type(form, R.id.ed_npass, "rita1234");
        type(form, R.id.ed_verifypass, "rita1234");
        type(form, R.id.ed_email, "rita@maple.example");
        type(form, R.id.ed_verifyemail, "rita@maple.example");
        // This reply has no dash separating a title from a message, and the app shows the whole
        // text as the dialog title.
        StandInServer.override("registration.php", q -> "Registration is closed");
        form.findViewById(R.id.btn_com).performClick();
        dialog("Registration is closed");
        TestSupport.startServer();
        form.findViewById(R.id.btn_com).performClick();
        // The positive button on Success starts the login screen that next(form) picks up below.
        dialog("Success").getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        JsonObject u = TestSupport.store().find("users", "username", "rita");
        // communityid "1" comes from the community that "maple1" resolved to, and renter "1" from
        // the renter path.
        assertEquals("1", s(u, "communityid"));
        assertEquals("1", s(u, "renter"));
        logsIn(next(form), "rita", "rita1234", s(u, "id"));
    }

    @Test
    public void wrongOrEmptyCodeIsRefused() {
        HoRegActivity a = code("NOPE", R.id.btn_renter);
        dialog("Invalid Code.");
        assertNull(shadowOf(a).getNextStartedActivity());
        code("", R.id.btn_homeowner);
        assertEquals("You must enter a registration code to proceed.",
                shadowOf(dialog("Reg code.")).getMessage().toString());
    }

    @Test
    public void caliberOwnerNewUserChoosesThePersonOfASharedAccount() throws Exception {
        HoRegActivity reg = code("CEDAR2", R.id.btn_homeowner);
        // The negative button on the Caliber Account question takes the path for an owner who has
        // no portal account yet.
        dialog("Caliber Account").getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Intent in = next(reg);
        assertEquals(HoaCaRegActivity.class.getName(), in.getComponent().getClassName());
        HoaCaRegActivity ca = Robolectric.buildActivity(HoaCaRegActivity.class, in).setup().get();
        // On this path the two fields ask for an account number and an e-mail, not a username and
        // a password.
        assertEquals("Please enter your Caliber account number and email:",
                ((TextView) ca.findViewById(R.id.tv_label)).getText().toString());

        type(ca, R.id.ed_username, "100200");
        type(ca, R.id.ed_password, "jane.owner@cedar.example");
        ca.findViewById(R.id.bn_do).performClick();
        // Choosing the second person of the shared account must create the signup row with RefID
        // 9002. The wait follows because the signup is written in the background.
        shadowOf(dialog("Please choose appropriate person")).clickOnItem(1);
        TestSupport.waitFor(() -> TestSupport.store().find("signups", "RefID", "9002") != null);
        JsonObject signup = TestSupport.store().find("signups", "RefID", "9002");
        assertEquals("jane.owner@cedar.example", s(signup, "Email"));
        // The e-mail link has to point to the portal's set-guid page, so the owner can read the
        // code from it.
        assertEquals(new Portal().constructPortalSetGuidURL(), s(signup, "URLForEmailLink"));

        // the registration form opens with the e-mail; a wrong code gets the app's message
        Intent toForm = next(ca);
        assertEquals(HoaRegisterActivity.class.getName(), toForm.getComponent().getClassName());
        assertEquals("jane.owner@cedar.example", toForm.getStringExtra("PortalEmail"));
        HoaRegisterActivity form = Robolectric.buildActivity(HoaRegisterActivity.class, toForm).setup().get();
        // An unknown code is refused with the server's message in a dialog titled Error, while the
        // form stays open for a retry.
        type(form, R.id.ed_code, "WRONG");
        type(form, R.id.ed_fname, "Jane");
        type(form, R.id.ed_lname, "Owner");
        type(form, R.id.ed_newuser, "jane");
        type(form, R.id.ed_npass, "jane+1234");
        type(form, R.id.ed_verifypass, "jane+1234");
        form.findViewById(R.id.btn_com).performClick();
        assertEquals("invalid guid, username or password", shadowOf(dialog("Error")).getMessage().toString());

        // the code as the owner reads it: open the link that the e-mail carries
        String mail = s(TestSupport.store().find("mails", "to", "jane.owner@cedar.example"), "message");
        // The URL is everything from the first "http" in the mail body. The fetched page ends with
        // the code, so the last space-separated word is taken.
        String page = new String(new java.net.URL(mail.substring(mail.indexOf("http"))).openStream().readAllBytes(), "UTF-8");
        String mailed = page.substring(page.lastIndexOf(' ') + 1);
        type(form, R.id.ed_code, mailed);
        form.findViewById(R.id.btn_com).performClick();
        dialog("Success").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // the code is used: getguid gives no guid for it any more
        assertEquals("{\"guid\":\"\"}", new String(new java.net.URL(new Portal().constructPortalGetGuidURLWithCode(mailed))
                .openStream().readAllBytes(), "UTF-8"));
        JsonObject u = TestSupport.store().find("users", "username", "jane");
        assertEquals("jane.owner@cedar.example", s(u, "email"));
        assertEquals("2", s(u, "communityid"));
        // Registration also writes the chosen password onto the Caliber record for that RefID.
        assertEquals("jane+1234", s(TestSupport.store().find("caliber", "RefID", "9002"), "Password"));
        logsIn(next(form), "jane", "jane+1234", s(u, "id"));
    }

    @Test
    public void caliberOwnerWithPortalAccountRegistersThenLogsIn() {
        HoRegActivity reg = code("CEDAR2", R.id.btn_homeowner);
        // The positive button takes the path for an owner who already has a portal account,
        // logging in with a username and a password.
        dialog("Caliber Account").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        HoaCaRegActivity ca = Robolectric.buildActivity(HoaCaRegActivity.class, next(reg)).setup().get();

        type(ca, R.id.ed_username, "jowner");
        type(ca, R.id.ed_password, "wrongpass");
        ca.findViewById(R.id.bn_do).performClick();
        // Closing the error dialog leaves the same screen, so only the password needs retyping
        // below.
        dialog("Error").getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        type(ca, R.id.ed_password, "calpass1");
        // A 500 status makes the request fail at the HTTP level, not in its reply text.
        StandInServer.override("registration.php", q -> {
            q.status = 500;
            return "down";
        });
        ca.findViewById(R.id.bn_do).performClick();
        TestSupport.waitFor(() -> "Registration Failed, Please try again".equals(ShadowToast.getTextOfLatestToast()));
        // The latest dialog must be the Please wait ProgressDialog and it must be dismissed, so a
        // failed request doesn't leave the screen blocked.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertFalse("Please wait.. closes on a failed registration", ShadowDialog.getLatestDialog().isShowing());
        TestSupport.startServer();
        ca.findViewById(R.id.bn_do).performClick();
        dialog("Account Successfully Created").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        JsonObject u = TestSupport.store().find("users", "username", "jowner");
        // The e-mail and first name were never typed; they come from the Caliber record matched by
        // the portal login.
        assertEquals("john.owner@cedar.example", s(u, "email"));
        assertEquals("John", s(u, "firstname"));
        assertEquals("2", s(u, "communityid"));
        logsIn(next(ca), "jowner", "calpass1", s(u, "id"));
    }
}
