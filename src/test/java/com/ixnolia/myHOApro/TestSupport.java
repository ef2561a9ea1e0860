package com.ixnolia.myHOApro;

import com.ixnolia.standin.StandInServer;
import com.ixnolia.standin.Store;

import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** Test helper: the stand-in server (stubs/server) in-process on 8089, and waiting on the main looper. */
final class TestSupport {
    private TestSupport() {
    }

    /** Starts the stand-in once per JVM (waiting while another run holds 8089) and reseeds its store on every call. */
    static void startServer() {
        long end = System.currentTimeMillis() + 600_000;
        while (true) {
            try {
                StandInServer.start(8089);
                System.setProperty("standin.started", "yes");
                return;
            } catch (java.net.BindException e) {
                if (System.getProperty("standin.started") != null) {
                    throw new IllegalStateException("another Robolectric sandbox of this run holds 8089: keep tests on the default config", e);
                }
                if (System.currentTimeMillis() > end) throw new IllegalStateException("port 8089 stays taken", e);
                try {
                    Thread.sleep(500);
                } catch (InterruptedException ie) {
                    throw new AssertionError(ie);
                }
            } catch (java.io.IOException e) {
                throw new IllegalStateException("stand-in server did not start", e);
            }
        }
    }

    /** The stand-in's store, to check what the app wrote (e.g. store().find("users", "username", "alice")). */
    static Store store() {
        return StandInServer.store();
    }

    /** Acts as the seeded user, as HoLoginActivity's login leaves things: prefs "Login" and the session. */
    static void signIn(String userid) {
        com.google.gson.JsonObject u = store().user(userid);
        String community = Store.s(u, "communityid");
        android.content.Context c = org.robolectric.RuntimeEnvironment.getApplication();
        c.getSharedPreferences("Login", android.content.Context.MODE_PRIVATE).edit().putString("UserID", userid)
                .putString("CommunityID", community).putString("CommunityName", Store.s(store().community(community), "name"))
                .putString("UserName", Store.s(u, "username")).putString("UserEmail", Store.s(u, "email"))
                .putString("PassWord", Store.s(u, "password")).putString("Page", "Home").commit();
        new SessionManager(c).createLoginSession(userid, community);
    }

    /** Settings: taps Emergency Notification and picks ON (0) or OFF (1). */
    static void chooseEmergency(android.app.Activity settings, int item) {
        android.widget.ListView rows = settings.findViewById(com.ixnolia.library.R.id.list);
        rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 1);
        shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    /** How many broadcast receivers of a's own class (its anonymous receivers) are still registered. */
    static int receiversOf(android.app.Activity a) {
        int n = 0;
        for (org.robolectric.shadows.ShadowApplication.Wrapper w : shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (w.getBroadcastReceiver().getClass().getName().startsWith(a.getClass().getName() + "$")) n++;
        }
        return n;
    }

    /** Idles the main looper until done (background AsyncTasks, loopj and EventBus posts land there); ~10 s at most. */
    static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
    }
}
