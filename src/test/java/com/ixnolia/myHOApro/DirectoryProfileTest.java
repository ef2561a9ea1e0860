/*
 * Exercises the member directory, one member's page, the signed-in user's profile and the profile
 * editor against the server, signing in as user "11" before each test. Lists are read through
 * names(), which unwraps the HeaderViewListAdapter so the footer row is never counted. next()
 * waits for a screen's next started intent. Several checks read the server's store to confirm what
 * an edit wrote or was refused, and StandInServer.override swaps single endpoints to make loads
 * fail.
 */
package com.ixnolia.myHOApro;

import static com.ixnolia.myHOApro.TestSupport.store;
import static com.ixnolia.myHOApro.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnolia.library.R;
import com.ixnolia.standin.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Jobs 8 and 9: the directory (list, sort, search, A-Z, one member), my profile and its editor. */
@RunWith(RobolectricTestRunner.class)
public class DirectoryProfileTest {

    /**
     * Runs before each test: it starts the server and then signs in as user "11", whose data the
     * profile tests read.
     */
    @Before
    public void signIn() {
        TestSupport.startServer();
        TestSupport.signIn("11");
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The names the directory list shows, top to bottom (the More footer left out). */
    private static List<String> names(ListView list) {
        List<String> out = new ArrayList<>();
        // A list with no adapter yet gives an empty result, so callers can poll this before the
        // download lands.
        if (list.getAdapter() == null) return out;
        // The adapter is a HeaderViewListAdapter because the list carries a footer; reading the
        // wrapped adapter counts member rows only.
        Adapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            out.add(((TextView) rows.getView(i, null, list).findViewById(R.id.txt_name1)).getText().toString());
        }
        return out;
    }

    private static Intent next(Activity a) {
        Intent[] got = new Intent[1];
        // A one-slot array lets the lambda keep the intent it found, since a lambda cannot assign
        // a local; fetching and testing in the same poll means no started intent is consumed and
        // then dropped.
        waitFor(() -> (got[0] = shadowOf(a).getNextStartedActivity()) != null);
        return got[0];
    }

    @Test
    public void directoryListsSortsFiltersAndOpensAMember() {
        DirectoryActivity d = Robolectric.buildActivity(DirectoryActivity.class).setup().get();
        ListView list = d.findViewById(R.id.list);
        List<String> byFirst = Arrays.asList("Alice Walker", "Bob Martin", "Carol Young", "Dave Adams");
        waitFor(() -> names(list).equals(byFirst));

        // The sort buttons fetch again, as the failing override further down shows, so the new
        // order is waited for rather than asserted at once.
        d.findViewById(R.id.btn_last_first).performClick();
        waitFor(() -> names(list).equals(Arrays.asList("Dave Adams", "Bob Martin", "Alice Walker", "Carol Young")));

        TextView search = d.findViewById(R.id.ed_search);
        // Search filters at once and ignores case: "ma" matches a capitalised last name and leaves
        // one row.
        search.setText("ma");
        assertEquals(Arrays.asList("Bob Martin"), names(list));
        search.setText("zz");
        assertEquals(0, names(list).size());
        assertEquals("No Items Matched", ShadowToast.getTextOfLatestToast());
        // Clearing the search brings all rows back before the index is tried.
        search.setText("");

        // The side index is clicked by position: 0 is "All" and 1 to 26 are A to Z (17 is Q, 25 is
        // Y). In last-first order it matches on last names.
        ListView index = d.findViewById(R.id.sideIndex);
        index.performItemClick(null, 25, 0); // "Y": last names in lastfirst order
        assertEquals(Arrays.asList("Carol Young"), names(list));
        index.performItemClick(null, 17, 0); // "Q"
        assertEquals(0, names(list).size());
        assertEquals("No Items Matched", ShadowToast.getTextOfLatestToast());
        index.performItemClick(null, 13, 0); // "M"
        assertEquals(Arrays.asList("Bob Martin"), names(list));
        StandInServer.override("directory.php", q -> "Service Unavailable"); // a failed reload keeps the rows
        // Switching back to first-last order now fails, and the rows from the "M" choice stay, so
        // row 0 below is the member with user id "12".
        d.findViewById(R.id.btn_first_last).performClick();
        waitFor(() -> "Service Unavailable".equals(ShadowToast.getTextOfLatestToast()));

        // Clicking row 0 starts the member page with that row's user id; no row view is needed for
        // this list.
        list.performItemClick(null, 0, 0);
        Intent open = next(d);
        assertEquals("12", open.getStringExtra("userid"));
        // The member page loads its details after setup, so the test waits for the name before
        // checking phones, address, intro and email.
        DirectoryViewActivity v = Robolectric.buildActivity(DirectoryViewActivity.class, open).setup().get();
        waitFor(() -> text(v, R.id.txt_name1).equals("Bob Martin"));
        assertEquals("555-0102", text(v, R.id.txt_homenumber));
        assertEquals("555-0112", text(v, R.id.txt_mobilenumber));
        assertEquals("2 Maple Ave", text(v, R.id.txt_address1));
        assertEquals("Runs the pool committee.", text(v, R.id.txt_personal));
        assertEquals("bob@maple.example", text(v, R.id.txt_gmail));
    }

    @Test
    public void directoryCopesWithFailedLoadsAndAllShowsShortNames() {
        // With the directory endpoint failing from the start, search and the "A" index still
        // answer with the no-match toast on the empty list.
        StandInServer.override("directory.php", q -> "Service Unavailable");
        DirectoryActivity failed = Robolectric.buildActivity(DirectoryActivity.class).setup().get();
        waitFor(() -> "Service Unavailable".equals(ShadowToast.getTextOfLatestToast()));
        ((TextView) failed.findViewById(R.id.ed_search)).setText("a");
        ((ListView) failed.findViewById(R.id.sideIndex)).performItemClick(null, 1, 0); // "A"
        assertEquals("No Items Matched", ShadowToast.getTextOfLatestToast());

        // The test relies on this second startServer dropping the override, since the list below
        // must load; a fifth member in the same community is then added.
        TestSupport.startServer();
        store().add("users", "id", "15", "communityid", "1", "firstname", "Ed", "lastname", "Li");
        DirectoryActivity d = Robolectric.buildActivity(DirectoryActivity.class).setup().get();
        ListView list = d.findViewById(R.id.list);
        d.findViewById(R.id.btn_last_first).performClick();
        // In last-name order the added member sorts second.
        List<String> byLast = Arrays.asList("Dave Adams", "Ed Li", "Bob Martin", "Alice Walker", "Carol Young");
        waitFor(() -> names(list).equals(byLast));
        ((ListView) d.findViewById(R.id.sideIndex)).performItemClick(null, 0, 0); // "All"
        // "All" restores the full sorted list, including the added member.
        assertEquals(byLast, names(list));

        // The member page's endpoint answers 500 with an error body, and the test expects only the
        // plain toast "Error".
        StandInServer.override("hoadirectory.php", q -> {
            q.status = 500;
            return "Error: busy";
        });
        // The member page needs nothing but a userid extra.
        Robolectric.buildActivity(DirectoryViewActivity.class, new Intent().putExtra("userid", "12")).setup();
        waitFor(() -> "Error".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void editedProfileShowsInMyProfileAndTheDirectory() {
        // Reads the signed-in user's profile, edits it, and checks the change in the profile, the
        // store and the directory.
        MyProfileActivity p = Robolectric.buildActivity(MyProfileActivity.class).setup().get();
        waitFor(() -> text(p, R.id.txt_homenumber).equals("555-0101"));
        assertEquals("Alice Walker", text(p, R.id.txt_name1));
        assertEquals("alice@maple.example", text(p, R.id.txt_gmail));
        assertEquals("Gardener and board member.", text(p, R.id.txt_personal));

        p.findViewById(R.id.img_edit).performClick();
        // The edit icon starts the editor with the current values; its name field shows first and
        // last name together.
        EditProfileActivity e = Robolectric.buildActivity(EditProfileActivity.class, next(p)).setup().get();
        assertEquals("Alice Walker", text(e, R.id.ed_fname));
        assertEquals("1 Maple Ave", text(e, R.id.ed_address));
        ((TextView) e.findViewById(R.id.ed_fname)).setText("Alice Brook");
        ((TextView) e.findViewById(R.id.ed_perphone)).setText("555-9999");
        ((TextView) e.findViewById(R.id.ed_intro)).setText("Keeps bees.");
        // Saving splits the single name field, and the word after the space becomes the stored
        // last name.
        e.findViewById(R.id.btn_save).performClick();
        Intent back = next(e);
        // Save ends by starting the profile screen again rather than only finishing.
        assertEquals(MyProfileActivity.class.getName(), back.getComponent().getClassName());
        assertEquals("Brook", store().user("11").get("lastname").getAsString());

        MyProfileActivity p2 = Robolectric.buildActivity(MyProfileActivity.class, back).setup().get();
        waitFor(() -> text(p2, R.id.txt_name1).equals("Alice Brook"));
        assertEquals("555-9999", text(p2, R.id.txt_mobilenumber));
        assertEquals("Keeps bees.", text(p2, R.id.txt_personal));
        // The home phone was not edited and keeps its value.
        assertEquals("555-0101", text(p2, R.id.txt_homenumber));

        DirectoryActivity d = Robolectric.buildActivity(DirectoryActivity.class).setup().get();
        ListView list = d.findViewById(R.id.list);
        // The directory reads the same store, so the new name appears there as well.
        waitFor(() -> names(list).contains("Alice Brook"));
    }

    @Test
    public void myProfileFetchesTheAvatarOffTheMainThread() {
        Thread main = Looper.getMainLooper().getThread();
        // The slot stays null until the avatar request arrives, so the wait below tells "no
        // request yet" apart from a false result.
        Boolean[] onMain = new Boolean[1];
        StandInServer.override("a1.png", req -> {
            // While the avatar request is being served, the handler checks whether the main
            // thread's stack contains talkToTheInternet, which would mean the main thread is
            // inside that call.
            onMain[0] = Arrays.toString(main.getStackTrace()).contains("talkToTheInternet");
            // An empty body is enough, since only the thread check matters.
            return "";
        });
        Robolectric.buildActivity(MyProfileActivity.class).setup();
        waitFor(() -> onMain[0] != null);
        assertEquals(false, onMain[0]);
    }

    @Test
    public void editorShowsEmptyAsBlankAndRefusesMissingOrTakenValues() {
        // The editor is given extras directly, with "empty" for missing fields, which it must show
        // as blank.
        Intent in = new Intent(RuntimeEnvironment.getApplication(), EditProfileActivity.class)
                .putExtra("userid", "11").putExtra("name", "Alice Walker").putExtra("email", "alice@maple.example")
                .putExtra("homephone", "empty").putExtra("mobilephone", "555-0111")
                .putExtra("address", "empty").putExtra("aboutme", "empty");
        EditProfileActivity e = Robolectric.buildActivity(EditProfileActivity.class, in).setup().get();
        assertEquals("", text(e, R.id.ed_hphone));
        assertEquals("", text(e, R.id.ed_intro));

        TextView name = e.findViewById(R.id.ed_fname), email = e.findViewById(R.id.ed_email);
        // A name of only spaces counts as missing.
        name.setText(" ");
        e.findViewById(R.id.btn_save).performClick();
        assertEquals("Please enter your name", ShadowToast.getTextOfLatestToast());
        name.setText("Alice Walker");
        email.setText("");
        e.findViewById(R.id.btn_save).performClick();
        assertEquals("Please enter your email", ShadowToast.getTextOfLatestToast());

        // An email that belongs to another member is refused: the editor toasts and starts
        // nothing.
        email.setText("bob@maple.example");
        e.findViewById(R.id.btn_save).performClick();
        waitFor(() -> "Email Already Exists".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(e).getNextStartedActivity());
        // The store still holds the old email and address, so nothing from the refused save was
        // written.
        assertEquals("alice@maple.example", store().user("11").get("email").getAsString());
        assertEquals("1 Maple Ave", store().user("11").get("address").getAsString());
    }
}
