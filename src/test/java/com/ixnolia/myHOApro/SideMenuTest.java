/*
 * Exercises the side menu of SettingsActivity, signed in as seeded user 11: opening it by button
 * and by swipe, the screen each item starts, badge counts loaded from the server, and logout.
 * Before each test, setUp reseeds the server and writes the login preferences and session, which
 * the screens read when they are built. The badge test fetches the counts endpoint itself, so the
 * invoice, event and classified counts aren't hard-coded.
 */
package com.ixnolia.myHOApro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixnolia.library.R;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** The side menu on a side-menu screen (Settings): opening it, its items, its badges, logout. */
@RunWith(RobolectricTestRunner.class)
public class SideMenuTest {
	/**
	 * Read by the tests for started intents and the "Login" preferences.
	 */
	private Application app;

	@Before
	public void setUp() {
		TestSupport.startServer();
		TestSupport.signIn("11");
		app = RuntimeEnvironment.getApplication();
	}

	private static TextView text(Activity a, int id) {
		return (TextView) a.findViewById(id);
	}

	/**
	 * Only a down event and an up event are sent, 100 ms apart and nearly level, with no move
	 * events in between. The menu therefore has to judge the gesture from the two end points:
	 * right to left closes, left to right opens.
	 */
	private static void swipe(Activity a, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 200, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, 205, 0));
	}

	@Test
	public void menuOpensByButtonAndSwipeAndEachItemStartsItsScreen() {
		Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		View menuPanel = settings.findViewById(R.id.menuPanel);
		View sliding = settings.findViewById(R.id.slidingPanel);
		// The open menu pushes the sliding panel right by three quarters of the screen width,
		// truncated by the cast; for example, 480 px gives a left margin of 360.
		int panelWidth = (int) (settings.getResources().getDisplayMetrics().widthPixels * 0.75);
		settings.findViewById(R.id.img_menu).performClick();
		// Idling for a second lets the opening animation finish before the margin is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.VISIBLE, menuPanel.getVisibility());
		assertEquals(panelWidth, ((FrameLayout.LayoutParams) sliding.getLayoutParams()).leftMargin);

		swipe(settings, 300, 20);
		assertEquals(View.INVISIBLE, menuPanel.getVisibility());
		assertEquals(0, ((FrameLayout.LayoutParams) sliding.getLayoutParams()).leftMargin);
		swipe(settings, 20, 300);
		assertEquals(View.VISIBLE, menuPanel.getVisibility());

		// items and screens are parallel arrays. The message item opens HomeActivity, just as the
		// home item does.
		int[] items = { R.id.menu_item_home, R.id.menu_message, R.id.menu_item_1, R.id.menu_item_2,
				R.id.menu_item_3, R.id.menu_item_4, R.id.menu_item_5, R.id.menu_item_6,
				R.id.menu_item_7, R.id.menu_item_8, R.id.menu_settings };
		Class<?>[] screens = { HomeActivity.class, HomeActivity.class, DirectoryActivity.class,
				EventsActivity.class, ClassifiedActivity.class, ContactActivity.class,
				InvoiceActivity.class, LocalDealActivity.class, NotificationActivity.class,
				MyProfileActivity.class, SettingsActivity.class };
		for (int i = 0; i < items.length; i++) {
			settings.findViewById(items[i]).performClick();
			// The application shadow's getNextStartedActivity removes the intent it returns, so
			// each loop pass sees only the intent from its own click.
			Intent next = shadowOf(app).getNextStartedActivity();
			assertEquals(screens[i].getName(), next.getComponent().getClassName());
		}
		// Settings is finishing once the loop ends, so at least one item click closes the current
		// screen.
		assertTrue(settings.isFinishing());
	}

	@Test
	public void badgesShowTheServersCountsAndHideAtZero() throws Exception {
		// The same counts endpoint the app uses for user 11 gives the expected values for the
		// badges not checked against fixed numbers.
		JSONObject counts = new JSONObject(EntityUtils.toString(new DefaultHttpClient().execute(
				new HttpPost("http://localhost:8089/webservice/registration/getAllMessageNotification.php"
						+ "?action=getCounts&userid=11")).getEntity()));
		final Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		// The badges are filled by background requests, so the test waits until all three are
		// visible before reading any.
		TestSupport.waitFor(() -> text(settings, R.id.txt_notif).getVisibility() == View.VISIBLE
				&& text(settings, R.id.txt_message).getVisibility() == View.VISIBLE
				&& text(settings, R.id.txt_invoicenotif).getVisibility() == View.VISIBLE);
		// the seed holds two notifications and two reply messages for user 11
		assertEquals("2", text(settings, R.id.txt_notif).getText().toString());
		assertEquals("2", text(settings, R.id.txt_message).getText().toString());
		assertEquals(String.valueOf(counts.getInt("invoiceCounts")),
				text(settings, R.id.txt_invoicenotif).getText().toString());
		assertEquals(String.valueOf(counts.getInt("eventsCounts")),
				text(settings, R.id.txt_eventsnotif).getText().toString());
		assertEquals(String.valueOf(counts.getInt("classifiedsCounts")),
				text(settings, R.id.txt_classinotif).getText().toString());
		// notifications + messages + invoices
		assertEquals(String.valueOf(4 + counts.getInt("invoiceCounts")),
				text(settings, R.id.title_count_).getText().toString());

		// with nothing left on the server, the next screen's badges stay hidden
		TestSupport.store().t("notifications").clear();
		// Emptying these tables affects only screens built afterwards; the first Settings keeps
		// its badges.
		TestSupport.store().t("messages").clear();
		final Activity again = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		// the counts come last (AsyncTasks run one after another)
		TestSupport.waitFor(() -> text(again, R.id.txt_invoicenotif).getVisibility() == View.VISIBLE);
		// A zero count hides the badge with GONE, so it takes no layout space.
		assertEquals(View.GONE, text(again, R.id.txt_notif).getVisibility());
		assertEquals(View.GONE, text(again, R.id.txt_message).getVisibility());
	}

	@Test
	public void logoutClosesTheOpenScreensAndReturnsToLogin() {
		// A second screen is opened first to show that logout closes the other open screens too,
		// not just the one that was tapped.
		Activity terms = Robolectric.buildActivity(TermsActivity.class).setup().get();
		Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		settings.findViewById(R.id.logout).performClick();
		// Idling runs the work that logout posts to the main looper before the screens are
		// checked.
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(settings.isFinishing());
		assertTrue(terms.isFinishing());
		assertEquals(HoLoginActivity.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		// Logout empties the whole "Login" preferences file and ends the SessionManager session.
		assertTrue(app.getSharedPreferences("Login", Context.MODE_PRIVATE).getAll().isEmpty());
		assertFalse(new SessionManager(app).isLoggedIn());
	}
}
