/*
 * Robolectric tests of the Home feed screen, the older home screen and the add-post screen, each
 * run against the local server seeded by TestSupport and signed in as user 11. Each test opens a
 * screen, drives it through clicks, the list adapter or a server override, then checks the rows in
 * homeList, the bound row views, the started intents and the records in the server's store. The
 * helpers turn a post id into its list position, its bound row view or a stored field, so
 * assertions can use post ids rather than positions. setUp runs before every test and marks the
 * help tour as done, so only the tour test sees its popups.
 */
package com.ixnolia.myHOApro;

import static com.ixnolia.myHOApro.TestSupport.store;
import static com.ixnolia.myHOApro.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixnolia.library.R;
import com.ixnolia.standin.StandInServer;
import com.ixnolia.standin.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** Jobs 5 and 6: the Home feed (posts, notices, More, refresh, like, flag, banner, help tour) and adding a post. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private Application app;

    /**
     * The help-tour test shows that "1" makes the tour open and that finishing it writes "2", so
     * storing "2" here keeps tour popups from covering the feed in every other test.
     */
    @Before
    public void setUp() {
        TestSupport.startServer();
        TestSupport.signIn("11");
        app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("PopupPref", 0).edit().putString("Popup", "2").commit();
    }

    /**
     * Returns only once the adapter exists and the swipe spinner has stopped, so the first page of
     * posts and the notice are already in homeList when a test starts reading it.
     */
    private static HomeActivity home() {
        HomeActivity h = Robolectric.buildActivity(HomeActivity.class).setup().get();
        waitFor(() -> h.adapter != null && !h.swipeContainer.isRefreshing());
        return h;
    }

    /**
     * Linear search by the "id" key, returning -1 when the post is absent; the flag test relies on
     * -1 to see that a post was dropped from the feed.
     */
    private static int row(HomeActivity h, String id) {
        for (int i = 0; i < h.homeList.size(); i++) if (id.equals(h.homeList.get(i).get("id"))) return i;
        return -1;
    }

    /**
     * Builds a fresh row view through the adapter for the post with this id, so label text can be
     * read without scrolling; the id must be in the list, since an absent id passes -1 as the
     * position.
     */
    private static View bind(HomeActivity h, String id) {
        return h.adapter.getView(row(h, id), null, (ListView) h.findViewById(R.id.list_messagee));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static String post(String id, String key) {
        return Store.s(store().find("posts", "id", id), key);
    }

    /**
     * Notice rows carry no "id", so they are labelled "notice:" plus their name, which lets a
     * whole feed, notices included, be compared as one list of strings.
     */
    private static List<String> ids(HomeActivity h) {
        List<String> ids = new ArrayList<>();
        for (HashMap<String, String> m : h.homeList) ids.add(m.containsKey("id") ? m.get("id") : "notice:" + m.get("name"));
        return ids;
    }

    @Test
    public void feedListsPostsAndNoticesNewestFirstMoreAppendsRefreshReloads() throws Exception {
        HomeActivity h = home();
        List<String> first = ids(h);
        // 20 posts of the first page (the twice-flagged 105 and community 2's 106 left out) and the published notice
        assertEquals(21, first.size());
        // The notice sits second because it is six hours old and 101 is two hours old, while posts
        // 102 onward are older, so the merged list is sorted by time.
        assertEquals(List.of("101", "notice:Water shut-off", "102", "103", "104", "107", "108"), first.subList(0, 7));
        View top = bind(h, "101");
        assertEquals("Bob Martin", text(top, R.id.txt_title1));
        assertEquals("Pool opens Saturday", text(top, R.id.txt_name1));
        assertEquals("2 hours ago", text(top, R.id.txt_time));
        assertEquals("Unlike  2", text(top, R.id.btn_like));
        // Position 1 is the notice found above; it is bound with a null parent because bind only
        // finds rows by post id.
        View notice = h.adapter.getView(1, null, null);
        assertEquals("Water shut-off", text(notice, R.id.txt_title1));
        assertEquals("Water will be off Tuesday 9am-noon.", text(notice, R.id.txt_name1));
        assertEquals("6 hours ago", text(notice, R.id.txt_time));
        // Post 103 is a discussion, so its second line is the "has just started a discussion"
        // prefix followed by the title.
        assertEquals("has just started a discussion  Street lights on Oak Lane", text(bind(h, "103"), R.id.txt_name1));

        ListView list = h.findViewById(R.id.list_messagee);
        // Scrolling to row 12 first lets the test check that loading More does not jump the list
        // back to the top.
        list.setSelection(12);
        waitFor(() -> list.getFirstVisiblePosition() > 0);
        int at = list.getFirstVisiblePosition();
        h.btn_more.performClick();
        // After More the first 21 rows must be unchanged and exactly three posts are appended;
        // More is then hidden because no further page exists.
        waitFor(() -> h.homeList.size() > 21 && !h.swipeContainer.isRefreshing());
        waitFor(() -> !list.isLayoutRequested());
        assertEquals("the list stays where the user was", at, list.getFirstVisiblePosition());
        List<String> both = ids(h);
        assertEquals(first, both.subList(0, 21));
        assertEquals(List.of("123", "124", "125"), both.subList(21, both.size()));
        assertEquals(View.GONE, h.btn_more.getVisibility());

        store().find("posts", "id", "101").addProperty("title", "Pool opens Sunday");
        // The refresh listener is read from SwipeRefreshLayout's private mListener field by
        // reflection and called directly, which runs the activity's own refresh code without a
        // swipe gesture.
        java.lang.reflect.Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(h.swipeContainer)).onRefresh();
        // The edited title in the store proves the feed was reloaded from the server, and the size
        // back at 21 with More visible shows the refresh replaces the appended page instead of
        // adding to it.
        waitFor(() -> "Pool opens Sunday".equals(h.homeList.get(0).get("title")) && !h.swipeContainer.isRefreshing());
        assertEquals(21, h.homeList.size());
        assertEquals(View.VISIBLE, h.btn_more.getVisibility());
    }

    @Test
    public void likeThenUnlikeChangesLabelAndServer() {
        HomeActivity h = home();
        TextView like = (TextView) bind(h, "103").findViewById(R.id.btn_like);
        // The label changes at once, before the server answers, while the store's likedmembers
        // list only gains ",11" and later loses it again, which is why those checks wait.
        assertEquals("Like  1", like.getText().toString());
        like.performClick();
        assertEquals("Unlike  2", like.getText().toString());
        waitFor(() -> post("103", "likedmembers").equals("12,11"));
        like.performClick();
        assertEquals("Like  1", like.getText().toString());
        waitFor(() -> post("103", "likedmembers").equals("12"));
    }

    @Test
    public void flaggingChangesThePostOnTheServerAndASecondFlagHidesIt() {
        HomeActivity h = home();
        TextView flag = (TextView) bind(h, "101").findViewById(R.id.btn_flag);
        assertEquals("Flag", flag.getText().toString());
        flag.performClick();
        assertEquals("Flagged", flag.getText().toString());
        waitFor(() -> post("101", "flag_count").equals("1") && post("101", "flaged_user").equals("11"));

        // Post 102 already carries one flag, so this click brings its count to 2. The test then
        // waits until the row is gone from homeList and no refresh is running, while 101, flagged
        // once, stays at the top.
        h.btn_more.performClick();
        waitFor(() -> h.homeList.size() > 21 && !h.swipeContainer.isRefreshing());
        bind(h, "102").findViewById(R.id.btn_flag).performClick();
        waitFor(() -> post("102", "flag_count").equals("2"));
        waitFor(() -> row(h, "102") < 0 && !h.swipeContainer.isRefreshing());
        assertEquals("101", h.homeList.get(0).get("id"));
    }

    @Test
    public void sideMenuOpensAndClosesAndBannerTapOpensTheShownBannersTarget() {
        HomeActivity h = home();
        View menu = h.findViewById(R.id.menuPanel);
        h.findViewById(R.id.menuViewButton).performClick();
        assertEquals(View.VISIBLE, menu.getVisibility());
        h.findViewById(R.id.menuViewButton).performClick();
        assertEquals(View.INVISIBLE, menu.getVisibility());
        // Once the screen is open, the banner shown is the one with id 1; tapping it opens its
        // target URL with ACTION_VIEW.
        assertEquals(1, app.getSharedPreferences("Login", 0).getInt("AdvertisementID", -1));
        assertNotNull(((android.widget.ImageView) h.findViewById(R.id.img_ad)).getDrawable());
        h.findViewById(R.id.img_ad).performClick();
        Intent i = shadowOf(h).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("http://localhost:8089/images/stories/ad_agency/7/spring.png", i.getDataString());

        // A stored banner id of 9 is replaced by 1 when the screen opens again, and an image is
        // still shown.
        app.getSharedPreferences("Login", 0).edit().putInt("AdvertisementID", 9).commit();
        HomeActivity again = home();
        assertEquals(1, app.getSharedPreferences("Login", 0).getInt("AdvertisementID", -1));
        assertNotNull(((android.widget.ImageView) again.findViewById(R.id.img_ad)).getDrawable());
    }

    @Test
    public void feedStillShowsWhenTheNoticesRequestFails() {
        // With the notices endpoint answering 500, the 20 posts still load; only the notice row is
        // missing from the usual 21.
        StandInServer.override("getAllMessageNotification.php", q -> {
            q.status = 500;
            return "Server error";
        });
        assertEquals(20, home().homeList.size());
    }

    @Test
    public void bannerTapWhileOfflineOpensNothing() {
        // A null active network makes the device look offline, and neither the new nor the old
        // home screen starts anything from a banner tap.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        for (Class<? extends Activity> c : List.of(HomeActivity.class, FuncActivityold.class)) {
            Activity a = Robolectric.buildActivity(c).setup().get();
            a.findViewById(R.id.img_ad).performClick();
            assertNull(shadowOf(a).getNextStartedActivity());
        }
    }

    @Test
    public void oldHomeScreenBindsRowsRotatesBannersAndSurvivesFailedLoads() {
        app.getSharedPreferences("Login", 0).edit().putInt("AdvertisementID", 9).commit();
        FuncActivityold f = Robolectric.buildActivity(FuncActivityold.class).setup().get();
        waitFor(() -> f.adapter != null && !f.mProgressDialog.isShowing());
        assertEquals(1, app.getSharedPreferences("Login", 0).getInt("AdvertisementID", -1));
        f.findViewById(R.id.img_ad).performClick();
        assertEquals("http://localhost:8089/images/stories/ad_agency/7/spring.png", shadowOf(f).getNextStartedActivity().getDataString());

        ListView list = f.findViewById(R.id.list_messagee);
        View row = f.adapter.getView(0, null, list);
        assertEquals("Lifeguards on duty 10-6.", text(row, R.id.txt_message1));
        assertEquals("Unlike", text(row, R.id.btn_like1));
        assertEquals("2", text(row, R.id.txt_likes1));
        // Passing the row from position 0 as convertView checks that a reused view is fully
        // rebound: the like label must change from Unlike to Like.
        f.adapter.getView(2, row, list); // post 103, liked by user 12 only
        assertEquals("Like", text(row, R.id.btn_like1));

        int rows = f.homeList.size();
        // Two failed More loads follow, a 500 and then an HTML body, and the row count must stay
        // as it was after both.
        StandInServer.override("communityactivities.php", q -> {
            q.status = 500;
            return "Server error";
        });
        f.btn_more.performClick();
        waitFor(() -> !f.mProgressDialog.isShowing());
        StandInServer.override("communityactivities.php", q -> "<html>Service unavailable</html>");
        f.btn_more.performClick();
        waitFor(() -> !f.mProgressDialog.isShowing());
        assertEquals(rows, f.homeList.size());
    }

    @Test
    public void helpTourShowsItsPopupsInOrderOnFirstLoginOnly() {
        app.getSharedPreferences("PopupPref", 0).edit().putString("Popup", "1").commit();
        HomeActivity h = home();
        // windows_back is the dark backdrop of the tour; tapping layout_back starts the seven
        // tips, which open one at a time.
        waitFor(() -> h.windows_back.isShowing());
        h.layout_back.performClick();
        for (int tip = 1; tip <= 7; tip++) {
            // Each tip is a new PopupWindow distinct from the backdrop. Its image's content
            // description names the tip number, and tapping the image must close that popup before
            // the next one opens.
            waitFor(() -> shadowOf(app).getLatestPopupWindow() != h.windows_back
                    && shadowOf(app).getLatestPopupWindow().isShowing());
            PopupWindow p = shadowOf(app).getLatestPopupWindow();
            View image = p.getContentView().findViewById(R.id.image);
            assertTrue(image.getContentDescription().toString().startsWith("Tip " + tip + ":"));
            image.performClick();
            assertFalse(p.isShowing());
        }
        waitFor(() -> !h.windows_back.isShowing());
        assertEquals("2", app.getSharedPreferences("PopupPref", 0).getString("Popup", null));

        // Opening Home again after the tour must create no popup, so the latest popup is still the
        // last tip.
        PopupWindow last = shadowOf(app).getLatestPopupWindow();
        HomeActivity again = home();
        assertFalse(again.windows_back.isShowing());
        assertEquals(last, shadowOf(app).getLatestPopupWindow());
    }

    @Test
    public void newPostAppearsAtTheTopOfTheFeed() {
        HomeActivity h = home();
        h.findViewById(R.id.img_add).performClick();
        Intent i = shadowOf(h).getNextStartedActivity();
        assertEquals(AddPostActivity.class.getName(), i.getComponent().getClassName());
        AddPostActivity a = Robolectric.buildActivity(AddPostActivity.class, i).setup().get();

        // Posting with an empty text shows a toast and starts no activity, so no empty post is
        // sent.
        a.findViewById(R.id.btn_post).performClick();
        assertEquals("Please write your post before posting", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());

        ((EditText) a.findViewById(R.id.ed_post)).setText("Porch light left on at number 7");
        a.findViewById(R.id.btn_post).performClick();
        Intent[] back = new Intent[1];
        // The array slot stores the started intent from inside the lambda, because a lambda cannot
        // assign a local variable.
        waitFor(() -> (back[0] = shadowOf(a).getNextStartedActivity()) != null);
        assertEquals(HomeActivity.class.getName(), back[0].getComponent().getClassName());
        assertNotNull(store().find("posts", "title", "Porch light left on at number 7"));

        HomeActivity after = home();
        // A fresh Home screen shows the new post first, under the signed-in user's name.
        assertEquals("Porch light left on at number 7", after.homeList.get(0).get("title"));
        assertEquals("Alice Walker", after.homeList.get(0).get("name"));
    }
}
