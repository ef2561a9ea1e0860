/*
 * Robolectric tests of the notifications list and view, and of the screens reached from Settings:
 * font size, emergency push, terms, privacy and app support. Each test is signed in as user 11
 * against the local server, drives one screen, and checks the result in started intents, toasts,
 * dialogs, SharedPreferences or records in the server's store. Some tests replace one endpoint
 * with a failing or malformed answer and check how the screen handles it.
 */
package com.ixnolia.myHOApro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ixnolia.library.R;
import com.ixnolia.standin.StandInServer;
import com.ixnolia.standin.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Notifications (list, open one, clear all) and the Settings rows with their screens. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsSettingsTest {
	private Application app;

	@Before
	public void setUp() {
		TestSupport.startServer();
		TestSupport.signIn("11");
		app = RuntimeEnvironment.getApplication();
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/**
	 * Takes the next started activity from the application queue and returns its class name; it
	 * fails with a null error if nothing was started.
	 */
	private String nextScreen() {
		return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
	}

	/**
	 * The adapter is only set once the server's answer arrives, so waiting on it means the rows
	 * are ready to bind.
	 */
	private static ListView loadedList(Activity a) {
		final ListView list = (ListView) a.findViewById(R.id.list);
		TestSupport.waitFor(() -> list.getAdapter() != null);
		return list;
	}

	/**
	 * Searches every dialog shown so far, not just the latest. String.valueOf turns a missing
	 * message into "null", so such a dialog simply fails to match.
	 */
	private static boolean dialogShown(String message) {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof AlertDialog && message.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void notificationsListOpenOneAndClearAll() {
		Activity notifications = Robolectric.buildActivity(NotificationActivity.class).setup().get();
		ListView list = loadedList(notifications);
		// User 11 has two notifications; the first is bound and then clicked to open it.
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		// "{actor} posted in {group}" filled in from the notification's params
		assertEquals("Bob Martin posted in Maple Grove HOA", text(row, R.id.txt_title));
		assertEquals("3 hours ago", text(row, R.id.txt_date));

		list.performItemClick(row, 0, 0);
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(NotificationViewActivity.class.getName(), open.getComponent().getClassName());
		Activity view = Robolectric.buildActivity(NotificationViewActivity.class, open).setup().get();
		assertEquals("Bob Martin posted in Maple Grove HOA", text(view.getWindow().getDecorView(), R.id.txt_title));
		assertEquals("3 hours ago", text(view.getWindow().getDecorView(), R.id.txt_date));
		final ImageView picture = (ImageView) view.findViewById(R.id.profile_img);
		// The profile picture loads after the view screen opens, so the test waits for a drawable
		// before tapping back.
		TestSupport.waitFor(() -> picture.getDrawable() != null);
		view.findViewById(R.id.img_back).performClick();
		assertEquals(NotificationActivity.class.getName(), nextScreen());

		// Clear all is confirmed by a dialog, and the server is left with no notifications
		// targeted at user 11.
		notifications.findViewById(R.id.txt_clearall).performClick();
		TestSupport.waitFor(() -> dialogShown("Notifications Cleared Successfully."));
		assertTrue(TestSupport.store().where("notifications", "target", "11").isEmpty());
	}

	@Test
	public void notificationsAnswerWithoutAListClosesTheLoadingDialog() {
		// The reply is a plain string instead of a list, so the screen shows the connection toast
		// and must also dismiss its loading dialog.
		StandInServer.override("notification.php", req -> "Database busy");
		Robolectric.buildActivity(NotificationActivity.class).setup();
		TestSupport.waitFor(() -> "Please check your internet connection.".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void newFontSizeIsStoredAndUsedByAListScreen() {
		Activity fonts = Robolectric.buildActivity(FontsActivity.class).setup().get();
		((SeekBar) fonts.findViewById(R.id.seekbar)).setProgress(10);
		assertEquals(22, app.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).getInt("TextSize", 0));
		fonts.findViewById(R.id.img_back).performClick();
		assertEquals(SettingsActivity.class.getName(), nextScreen());

		ListView list = loadedList(Robolectric.buildActivity(NotificationActivity.class).setup().get());
		View row = list.getAdapter().getView(0, null, list);
		// A list screen applies the stored size in sp, so the row's pixel size is 22 times
		// scaledDensity, compared with a small tolerance for float rounding.
		float px = 22 * app.getResources().getDisplayMetrics().scaledDensity;
		assertEquals(px, ((TextView) row.findViewById(R.id.txt_title)).getTextSize(), 0.01f);
	}

	@Test
	public void emergencyNotificationOnRegistersForPushOffSendsOff() {
		final JsonObject alice = TestSupport.store().user("11");
		// Turning emergency on while unregistered first opens MainActivity with alice's email.
		// Once registration stores a regid on the server, Settings is started again, and the RegID
		// in preferences matches the server's.
		TestSupport.chooseEmergency(Robolectric.buildActivity(SettingsActivity.class).setup().get(), 0);
		Intent register = shadowOf(app).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), register.getComponent().getClassName());
		assertEquals("alice@maple.example", register.getStringExtra("email"));
		Robolectric.buildActivity(MainActivity.class, register).setup();
		TestSupport.waitFor(() -> !Store.s(alice, "regid").isEmpty()
				&& shadowOf(app).peekNextStartedActivity() != null);
		assertEquals(SettingsActivity.class.getName(), nextScreen());
		assertEquals(Store.s(alice, "regid"),
				app.getSharedPreferences("Login", Context.MODE_PRIVATE).getString("RegID", null));

		// registered now: ON and OFF reach the server at once
		TestSupport.chooseEmergency(Robolectric.buildActivity(SettingsActivity.class).setup().get(), 0);
		TestSupport.waitFor(() -> Store.s(alice, "emergency").equals("on"));
		TestSupport.chooseEmergency(Robolectric.buildActivity(SettingsActivity.class).setup().get(), 1);
		TestSupport.waitFor(() -> Store.s(alice, "emergency").equals("off"));

		// a send the server fails keeps the stored choice at what the server has
		StandInServer.override("emergencyenable.php", req -> { req.status = 500; return "Server Error"; });
		TestSupport.chooseEmergency(Robolectric.buildActivity(SettingsActivity.class).setup().get(), 0);
		TestSupport.waitFor(() -> "Internet Connection Failure".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("off", app.getSharedPreferences("Login", Context.MODE_PRIVATE).getString("NOTIFICS", null));
	}

	@Test
	public void termsAndPrivacyShowTheirTexts() {
		Activity terms = Robolectric.buildActivity(TermsActivity.class).setup().get();
		Activity privacy = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
		TestSupport.waitFor(() -> !text(terms.getWindow().getDecorView(), R.id.txt_con).isEmpty()
				&& !text(privacy.getWindow().getDecorView(), R.id.txt_con).isEmpty());
		// The expected text runs the stored introtext through the same Html.fromHtml conversion,
		// so markup in the stored text does not affect the comparison.
		assertEquals(Html.fromHtml(Store.s(TestSupport.store().t("terms").get(0), "introtext")).toString(),
				text(terms.getWindow().getDecorView(), R.id.txt_con));
		assertEquals(Html.fromHtml(Store.s(TestSupport.store().t("privacy").get(0), "introtext")).toString(),
				text(privacy.getWindow().getDecorView(), R.id.txt_con));
		privacy.findViewById(R.id.img_back).performClick();
		assertEquals(SettingsActivity.class.getName(), nextScreen());
	}

	@Test
	public void appSupportRefusesEmptyFieldsAndStoresTheMessage() {
		Activity support = Robolectric.buildActivity(AppSupportActivity.class).setup().get();
		View send = support.findViewById(R.id.btn_send);
		// The subject is checked before the message, and nothing reaches the store while either is
		// empty.
		send.performClick();
		assertEquals("Please enter a subject", ShadowToast.getTextOfLatestToast());
		((EditText) support.findViewById(R.id.ed_sub)).setText("Gate app");
		send.performClick();
		assertEquals("Please enter a message", ShadowToast.getTextOfLatestToast());
		assertTrue(TestSupport.store().t("support").isEmpty());

		((EditText) support.findViewById(R.id.ed_body_mess)).setText("The gate page does not load.");
		send.performClick();
		// A complete form stores one support record with user 11's id, subject and message, then
		// returns to Settings.
		TestSupport.waitFor(() -> !TestSupport.store().t("support").isEmpty());
		JsonObject sent = TestSupport.store().t("support").get(0);
		assertEquals("11", Store.s(sent, "userid"));
		assertEquals("Gate app", Store.s(sent, "subject"));
		assertEquals("The gate page does not load.", Store.s(sent, "message"));
		TestSupport.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		assertEquals(SettingsActivity.class.getName(), nextScreen());
	}
}
