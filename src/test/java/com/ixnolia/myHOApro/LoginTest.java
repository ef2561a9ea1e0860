/*
 * Robolectric tests of login, device push registration, forgotten password and push message
 * handling, run against the local server started before each test. A test types into the login
 * form and taps login, then follows the chain of started activities by building each next screen
 * from the intent the previous one fired. Along the way it checks the Login and PopupPref
 * preferences, the session, and the regid and emergency fields stored for each user on the server.
 */
package com.ixnolia.myHOApro;

import static com.ixnolia.myHOApro.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.TextView;

import com.ixnolia.library.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 1, 4 and 18: log in from the launcher, push registration, forgot password, push messages. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Builds a fresh login screen for each call, so one test can log in several times with
     * different accounts.
     */
    private HoLoginActivity login(String user, String pass) {
        HoLoginActivity a = Robolectric.buildActivity(HoLoginActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.username)).setText(user);
        ((EditText) a.findViewById(R.id.password)).setText(pass);
        a.findViewById(R.id.login).performClick();
        return a;
    }

    /**
     * Polls until the activity starts another one and returns that intent; it also takes it off
     * the queue, so the next call sees only later starts.
     */
    private static Intent next(Activity a) {
        Intent[] got = new Intent[1];
        waitFor(() -> (got[0] = shadowOf(a).getNextStartedActivity()) != null);
        return got[0];
    }

    private static String cls(Intent i) {
        return i.getComponent().getClassName();
    }

    @Test
    public void loginRegistersPushAndGoesHome() throws Exception {
        HoLoginActivity a = login("alice", "alice123");
        Intent toMain = next(a);
        assertEquals(MainActivity.class.getName(), cls(toMain));
        assertEquals("alice@maple.example", toMain.getStringExtra("email"));
        SharedPreferences p = app.getSharedPreferences("Login", Context.MODE_PRIVATE);
        assertEquals("11", p.getString("UserID", null));
        assertEquals("1", p.getString("CommunityID", null));
        assertEquals("Maple Grove HOA", p.getString("CommunityName", null));
        assertEquals("Home", p.getString("Page", null));
        // "Popup" set to "1" right after login means the help tour will open on the first Home
        // visit.
        assertEquals("1", new SessionManager(app).getUserDetails().get("com_id"));
        assertEquals("1", app.getSharedPreferences("PopupPref", Context.MODE_PRIVATE).getString("Popup", null));

        // MainActivity is built from the intent login fired, so it gets the email extra. It
        // registers the device, starts Home and finishes itself, and the server's regid for user
        // 11 then matches the RegID kept in preferences.
        MainActivity m = Robolectric.buildActivity(MainActivity.class, toMain).setup().get();
        Intent toHome = next(m);
        assertEquals(HomeActivity.class.getName(), cls(toHome));
        assertTrue(m.isFinishing());
        assertTrue(((TextView) m.findViewById(R.id.lblMessage)).getText().toString().contains("successfully added device"));
        String regId = p.getString("RegID", null);
        assertNotNull(regId);
        assertEquals(regId, TestSupport.store().user("11").get("regid").getAsString());
        HomeActivity h = Robolectric.buildActivity(HomeActivity.class, toHome).setup().get();
        waitFor(() -> h.adapter != null);
        assertEquals("Maple Grove HOA", HomeActivity.txt_communitname.getText().toString());

        // after logout, bob's login registers the device for bob, and his emergency setting reaches the server
        h.findViewById(R.id.logout).performClick();
        assertEquals(HoLoginActivity.class.getName(), cls(next(h)));
        // After logout and a login as bob, the same RegID is kept on the device and moves to user
        // 12 on the server, while user 11's regid becomes empty. Bob's emergency choice then
        // reaches the server as "on".
        Intent bobToMain = next(login("bob", "bob12345"));
        assertEquals(MainActivity.class.getName(), cls(bobToMain));
        next(Robolectric.buildActivity(MainActivity.class, bobToMain).setup().get());
        assertEquals(regId, p.getString("RegID", null));
        assertEquals(regId, TestSupport.store().user("12").get("regid").getAsString());
        assertEquals("", TestSupport.store().user("11").get("regid").getAsString());
        TestSupport.chooseEmergency(Robolectric.buildActivity(SettingsActivity.class).setup().get(), 0);
        waitFor(() -> "on".equals(TestSupport.store().user("12").get("emergency").getAsString()));
    }

    @Test
    public void registeredDeviceGoesStraightHome() throws Exception {
        // With the device marked as registered on the server, login skips MainActivity and goes
        // straight to Home.
        com.google.android.gcm.GCMRegistrar.setRegisteredOnServer(app, true);
        assertEquals(HomeActivity.class.getName(), cls(next(login("bob", "bob12345"))));
    }

    @Test
    public void emptyOrWrongPasswordStaysWithMessage() throws Exception {
        // The empty-password toast is checked without waiting, since this check happens before any
        // request. The wrong password needs a server reply, so that test waits, and afterwards no
        // screen is started and no UserID is stored.
        login("alice", "");
        assertEquals("Please enter username and password", ShadowToast.getTextOfLatestToast());
        HoLoginActivity a = login("alice", "nope");
        waitFor(() -> "Invalid Username or Password".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(a).getNextStartedActivity());
        assertNull(app.getSharedPreferences("Login", Context.MODE_PRIVATE).getString("UserID", null));
    }

    @Test
    public void forgotPasswordThenLoginWithTheNewOne() throws Exception {
        HoLoginActivity a = Robolectric.buildActivity(HoLoginActivity.class).setup().get();
        a.findViewById(R.id.btn_for).performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(d).getView()).setText("nobody@maple.example");
        // An unknown email only shows a toast. A known one opens NewForgotActivity carrying that
        // user's id, here 13 for carol.
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> "Email Not Found".equals(ShadowToast.getTextOfLatestToast()));

        a.findViewById(R.id.btn_for).performClick();
        d = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(d).getView()).setText("carol@maple.example");
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent toForgot = next(a);
        assertEquals(NewForgotActivity.class.getName(), cls(toForgot));
        assertEquals("13", toForgot.getStringExtra("UserID"));

        ActivityController<NewForgotActivity> forgot = Robolectric.buildActivity(NewForgotActivity.class, toForgot).setup();
        NewForgotActivity f = forgot.get();
        ((EditText) f.findViewById(R.id.ed_pass1)).setText("fresh789");
        ((EditText) f.findViewById(R.id.ed_pass2)).setText("fresh789");
        f.findViewById(R.id.btn_com).performClick();
        assertEquals(HoLoginActivity.class.getName(), cls(next(f)));
        // Taking the screen through pause, stop and destroy must leave no receivers registered by
        // it; the new password then logs carol in.
        forgot.pause().stop().destroy();
        assertEquals(0, TestSupport.receiversOf(f));
        assertEquals(MainActivity.class.getName(), cls(next(login("carol", "fresh789"))));
    }

    @Test
    public void pushMessageShownAndItsNotificationOpensNext() throws Exception {
        // Writes regId and onServer into the "com.google.android.gcm" preferences before
        // MainActivity starts, so the screen starts with a stored registration.
        app.getSharedPreferences("com.google.android.gcm", Context.MODE_PRIVATE).edit()
                .putString("regId", "APA91b-test").putBoolean("onServer", true).commit();
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        // setPackage limits the RECEIVE broadcast to this app. The message must appear in the
        // on-screen log and post exactly one notification, and that notification's content intent
        // opens NextActivity.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
                .putExtra("message", "Pool closes at 6pm today"));
        TextView log = m.findViewById(R.id.lblMessage);
        waitFor(() -> log.getText().toString().contains("Pool closes at 6pm today"));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(() -> shadowOf(nm).size() == 1);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        n.contentIntent.send();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(NextActivity.class.getName(), cls(opened));
        Robolectric.buildActivity(NextActivity.class, opened).setup();
    }
}
