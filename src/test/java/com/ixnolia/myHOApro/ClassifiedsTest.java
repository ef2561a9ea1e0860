/*
 * Drives the classifieds screens under Robolectric against StandInServer, signed in as user 11,
 * and checks both the rendered UI and the server's store. The helpers build activities, wait for
 * background loads, read rows through the list adapter and follow the Intent each screen starts,
 * so extras pass between screens as they do in the app. The tests cover paging and search, owner
 * and non-owner views, editing, deleting, adding with a picture, contacting the poster, failed
 * loads and the time-ago labels.
 */
package com.ixnolia.myHOApro;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import static com.ixnolia.myHOApro.TestSupport.store;
import static com.ixnolia.standin.Store.s;
import static com.ixnolia.myHOApro.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 11: classifieds list, search, view, delete, add, edit, contact the poster (alice, user 11). */
@RunWith(RobolectricTestRunner.class)
public class ClassifiedsTest {

    /**
     * Runs before every test: starts the server and signs in user 11, the poster of classified
     * 301, which the ownership checks below rely on.
     */
    @Before
    public void setUp() {
        TestSupport.startServer();
        TestSupport.signIn("11");
    }

    /**
     * Builds and starts the list screen, then waits until its adapter field is set by the
     * background load, so its rows can be read.
     */
    private static ClassifiedActivity list() {
        ClassifiedActivity a = Robolectric.buildActivity(ClassifiedActivity.class).setup().get();
        waitFor(() -> a.adapter != null);
        return a;
    }

    /**
     * Renders row i through the adapter's getView with no recycled view and returns the text of
     * the child view id, which reads what the row would show without any scrolling.
     */
    private static String row(ClassifiedActivity a, int i, int id) {
        ListView lv = a.findViewById(R.id.list);
        return ((TextView) a.adapter.getView(i, null, lv).findViewById(id)).getText().toString();
    }

    /**
     * Linear search by title; -1 means the title is absent, which the delete test uses to prove
     * the classified is gone.
     */
    private static int rowOf(ClassifiedActivity a, String title) {
        for (int i = 0; i < a.adapter.getCount(); i++) {
            if (row(a, i, R.id.txt_name1).equals(title)) return i;
        }
        return -1;
    }

    /**
     * Takes the Intent the screen started, checks that it targets cls, and builds that activity
     * from the same Intent so its extras reach the next screen.
     */
    private static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(cls, i).setup().get();
    }

    /**
     * Opens the view screen directly with the extras the list would pass, as user 11, and waits
     * until the poster's name has been filled in.
     */
    private static ClassifiedsViewActivity view(String id, String title) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ClassifiedsViewActivity.class)
                .putExtra("title", title).putExtra("id", id).putExtra("UserID", "11");
        ClassifiedsViewActivity v = Robolectric.buildActivity(ClassifiedsViewActivity.class, i).setup().get();
        waitFor(() -> ((TextView) v.findViewById(R.id.txt_name1)).getText().length() > 0);
        return v;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void listPagesByTenSearchesAndOpensAClassified() {
        // Seeds one more classified for community 1, with createddate formatted as now in the
        // yyyy-MM-dd HH:mm:ss form the server uses.
        store().add("classifieds", "id", "399", "communityid", "1", "adviserid", "12", "title", "Expired sofa", "images", "",
                "createddate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()), "expirydate", "2026-01-01");
        ClassifiedActivity a = list();
        // The first load shows one page of 10 rows; the more button fetches the rest.
        assertEquals(10, a.adapter.getCount());
        assertEquals("Mountain bike", row(a, 0, R.id.txt_name1));
        assertEquals("1 week ago", row(a, rowOf(a, "Garden hose"), R.id.txt_expires1));
        // Opening the menu panel disables the search field, and a second click closes the panel
        // and enables search again.
        a.findViewById(R.id.img_menu).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.menuPanel).getVisibility());
        assertFalse(a.findViewById(R.id.ed_search).isEnabled());
        a.findViewById(R.id.img_menu).performClick();
        assertTrue(a.findViewById(R.id.ed_search).isEnabled());

        a.btn_more.performClick();
        // After more, the list holds 12 rows and btn_more is GONE, so no further page is offered.
        waitFor(() -> a.adapter.getCount() == 12);
        assertEquals(View.GONE, a.btn_more.getVisibility());
        assertEquals("1 month ago", row(a, rowOf(a, "Ladder"), R.id.txt_expires1));
        assertEquals("2 months ago", row(a, rowOf(a, "Tutoring"), R.id.txt_expires1));

        ((EditText) a.findViewById(R.id.ed_search)).setText("la");
        // Search filters the loaded rows while keeping list order and ignores case, since "la"
        // finds Lawn mower and Ladder.
        assertEquals(2, a.adapter.getCount());
        assertEquals("Lawn mower", row(a, 0, R.id.txt_name1));
        assertEquals("Ladder", row(a, 1, R.id.txt_name1));

        ListView lv = a.findViewById(R.id.list);
        // The click goes through the filter: position 0 is now Lawn mower, id 302, not the
        // unfiltered first row Mountain bike, id 301.
        lv.performItemClick(null, 0, 0);
        ClassifiedsViewActivity v = next(a, ClassifiedsViewActivity.class);
        assertEquals("302", v.clas_id);
    }

    /** A failed "more" asks for the same page again; typing with no list loaded does not crash. */
    @Test
    public void failedLoadsKeepThePageAndTheSearch() {
        ClassifiedActivity a = list();
        List<String> from = new ArrayList<>();
        // Makes every classifiedsdetails.php call fail with status 500 and records the from offset
        // each call asked for.
        StandInServer.override("classifiedsdetails.php", q -> {
            from.add(q.s("from"));
            q.status = 500;
            return "Server error";
        });
        // Both clicks must send from=10; had the failure advanced the offset, the second click
        // would ask for a later page.
        for (int i = 0; i < 2; i++) {
            a.btn_more.performClick();
            // Waits for the dialog to close so each click starts only after the previous request
            // has ended.
            waitFor(() -> !a.mProgressDialog.isShowing());
        }
        assertEquals(Arrays.asList("10", "10"), from);

        // A fresh list whose first load also fails under the same override, so the search below
        // runs with nothing loaded.
        ClassifiedActivity b = Robolectric.buildActivity(ClassifiedActivity.class).setup().get();
        waitFor(() -> !b.mProgressDialog.isShowing());
        ((EditText) b.findViewById(R.id.ed_search)).setText("la");
        // Searching with no rows reports no match by toast instead of throwing.
        assertEquals("No Items Matched", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void ownerSeesEditAndDeleteAndEditsTheClassified() {
        // Opened as user 11 for classified 301, which user 11 posted, so the edit and delete
        // controls show and Contact is hidden.
        ClassifiedsViewActivity v = view("301", "Mountain bike");
        assertEquals("Mountain bike", text(v, R.id.title_classifieds));
        assertEquals("21 gears, good tyres.", text(v, R.id.desc_classifieds));
        JsonObject alice = store().user("11");
        // The expected name is built from the store's first and last name, so it follows the seed
        // data.
        assertEquals(s(alice, "firstname") + " " + s(alice, "lastname"), text(v, R.id.txt_name1));
        // The picture loads asynchronously, so the test waits for a drawable rather than checking
        // at once.
        waitFor(() -> ((ImageView) v.findViewById(R.id.image_classifieds)).getDrawable() != null);
        assertEquals(View.VISIBLE, v.findViewById(R.id.img_edit).getVisibility());
        assertEquals(View.VISIBLE, v.findViewById(R.id.img_delete).getVisibility());
        assertEquals(View.GONE, v.findViewById(R.id.btn_contact).getVisibility());

        v.findViewById(R.id.img_edit).performClick();
        EditClassifiedActivity e = next(v, EditClassifiedActivity.class);
        assertEquals("Mountain bike", text(e, R.id.ed_title));
        assertEquals("21 gears, good tyres.", text(e, R.id.ed_describtion));
        ((EditText) e.findViewById(R.id.ed_title)).setText("Mountain bike, 26 inch");
        // The save runs in the background, so the store is read only after the screen finishes.
        e.findViewById(R.id.btn_save).performClick();
        waitFor(e::isFinishing);
        assertEquals("Mountain bike, 26 inch", s(store().find("classifieds", "id", "301"), "title"));

        // After saving, the app opens the list, where the renamed classified is still first.
        ClassifiedActivity a = next(e, ClassifiedActivity.class);
        waitFor(() -> a.adapter != null);
        assertEquals("Mountain bike, 26 inch", row(a, 0, R.id.txt_name1));
    }

    @Test
    public void ownerDeletesTheClassified() {
        ClassifiedsViewActivity v = view("301", "Mountain bike");
        v.findViewById(R.id.img_delete).performClick();
        // The delete button raises a confirmation dialog, and its positive button starts the
        // delete.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits until the latest dialog is neither the confirmation nor a progress dialog, which
        // leaves the alert shown once the delete has finished.
        waitFor(() -> ShadowDialog.getLatestDialog() != confirm
                && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        assertNull(store().find("classifieds", "id", "301"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ClassifiedActivity a = next(v, ClassifiedActivity.class);
        waitFor(() -> a.adapter != null);
        assertEquals(-1, rowOf(a, "Mountain bike"));
    }

    @Test
    public void othersSeeContactAndWriteToThePoster() {
        // Classified 302 belongs to user 12, so user 11 sees Contact but neither edit nor delete.
        ClassifiedsViewActivity v = view("302", "Lawn mower");
        assertEquals(View.GONE, v.findViewById(R.id.img_edit).getVisibility());
        assertEquals(View.GONE, v.findViewById(R.id.img_delete).getVisibility());
        v.findViewById(R.id.btn_contact).performClick();
        ClassifiedsContact c = next(v, ClassifiedsContact.class);
        // The contact screen shows the poster's email, which the test reads from the store for
        // user 12.
        String bob = s(store().user("12"), "email");
        assertEquals(bob, text(c, R.id.txtEmail));

        // Each click reports only the first missing field, the subject before the message.
        c.findViewById(R.id.btn_send).performClick();
        assertEquals(c.getString(R.string.subject_required_message), ShadowToast.getTextOfLatestToast());
        ((EditText) c.findViewById(R.id.ed_subject)).setText("Mower");
        c.findViewById(R.id.btn_send).performClick();
        assertEquals(c.getString(R.string.message_required_message), ShadowToast.getTextOfLatestToast());
        ((EditText) c.findViewById(R.id.ed_body_mess)).setText("Is it still for sale?");
        c.findViewById(R.id.btn_send).performClick();
        waitFor(c::isFinishing);
        // The mail is looked up by the poster's address and must record the sender's id, 11.
        JsonObject mail = store().find("mails", "to", bob);
        assertEquals("11", s(mail, "userid"));
        assertEquals("Is it still for sale?", s(mail, "message"));
        // Once the mail is sent, the app goes back to the classifieds list.
        next(c, ClassifiedActivity.class);
    }

    @Test
    public void addedClassifiedWithPictureShowsFirstInTheList() {
        ClassifiedActivity a = list();
        a.findViewById(R.id.img_add).performClick();
        AddClassifiedActivity add = next(a, AddClassifiedActivity.class);
        ((EditText) add.findViewById(R.id.ed_title)).setText("Canoe");
        // A post without a description is refused by toast, and the store gains no Canoe.
        add.findViewById(R.id.btn_post).performClick();
        assertEquals("Please enter a description", ShadowToast.getTextOfLatestToast());
        assertNull(store().find("classifieds", "title", "Canoe"));

        // Picking from the gallery starts an activity for a result; the test serves a few bytes at
        // a content Uri and hands that Uri back as the picked image.
        add.findViewById(R.id.im_gallery).performClick();
        Uri pic = Uri.parse("content://media/external/images/media/7");
        shadowOf(add.getContentResolver()).registerInputStreamSupplier(pic,
                () -> new ByteArrayInputStream(new byte[] {(byte) 0x89, 'P', 'N', 'G'}));
        // Answers the gallery Intent the screen just started with RESULT_OK and the Uri as its
        // data.
        shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(pic));
        ((EditText) add.findViewById(R.id.ed_describtion)).setText("Two seats, paddles included.");
        add.findViewById(R.id.btn_post).performClick();
        waitFor(add::isFinishing);
        JsonObject c = store().find("classifieds", "title", "Canoe");
        assertEquals("11", s(c, "adviserid"));
        // The uploaded picture is stored as a URL on the server's base address, not as the content
        // Uri.
        assertTrue(s(c, "images").startsWith("http://localhost:8089/"));

        ClassifiedActivity back = next(add, ClassifiedActivity.class);
        waitFor(() -> back.adapter != null);
        // A newly added classified is listed first.
        assertEquals("Canoe", row(back, 0, R.id.txt_name1));
        assertNotNull(row(back, 0, R.id.txt_expires1));
    }

    /** The "time ago" labels on their boundaries, 7 days and multiples of 30 among them. */
    @Test
    public void timeAgoLabelsOnTheirBoundaries() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Each case pairs a number of days ago with its label: 6 days already counts as one week,
        // 59 days is still one month, and 330 days gives 11 months.
        Object[][] cases = {{6, "1 week ago"}, {7, "1 week ago"}, {14, "2 weeks ago"}, {30, "1 month ago"},
                {59, "1 month ago"}, {60, "2 months ago"}, {90, "3 months ago"}, {329, "10 months ago"},
                {330, "11 months ago"}};
        TimeValidationClassifieds t = new TimeValidationClassifieds();
        for (Object[] c : cases) {
            // Subtracts one more minute so that no case lands exactly on a day boundary while the
            // test runs.
            long ms = System.currentTimeMillis() - (Integer) c[0] * 86_400_000L - 60_000L;
            assertEquals("days " + c[0], c[1], t.getPostTime(f.format(new Date(ms))));
        }
        // At 400 days the label switches to an absolute MMM dd, yyyy date instead of a time ago.
        Date old = new Date(System.currentTimeMillis() - 400 * 86_400_000L);
        assertEquals(new SimpleDateFormat("MMM dd, yyyy").format(old), t.getPostTime(f.format(old)));
    }
}
