/*
 * Tests the events screens under Robolectric: the list, an event's page with its RSVP buttons,
 * deleting, adding and editing, plus paging with More and receiver cleanup. setUp starts the
 * server and signs in as user "11". Helpers build a screen from an intent and wait for its first
 * load (list, page), read rows and titles with the footer left out, and open an event by title
 * through a real item click followed by the started intent. click and pick press dialog buttons
 * and then idle the main looper, so the resulting callbacks have run before the next assertion.
 */
package com.ixnolia.myHOApro;

import static com.ixnolia.myHOApro.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/** Job 10: the events list, an event's page with RSVP, delete, add and edit. */
@RunWith(RobolectricTestRunner.class)
public class EventsTest {

    @Before
    public void setUp() {
        TestSupport.startServer();
        TestSupport.signIn("11");
    }

    private static Intent next(Activity a) {
        Intent[] got = new Intent[1];
        // Polls until the screen has started something and returns that intent, using the same
        // one-slot capture.
        waitFor(() -> (got[0] = shadowOf(a).getNextStartedActivity()) != null);
        return got[0];
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The events list, as started by that intent (null: from the menu), once it has loaded. */
    private static EventsActivity list(Intent i) {
        EventsActivity a = Robolectric.buildActivity(EventsActivity.class, i).setup().get();
        ListView lv = a.findViewById(R.id.list1);
        // Waits for list1 to get its adapter, so the returned screen is ready for titles().
        waitFor(() -> lv.getAdapter() != null);
        return a;
    }

    private static View row(EventsActivity a, int i) {
        ListView lv = a.findViewById(R.id.list1);
        return lv.getAdapter().getView(i, null, lv);
    }

    private static List<String> titles(EventsActivity a) {
        ListView lv = a.findViewById(R.id.list1);
        List<String> out = new ArrayList<>();
        // Footer rows sit at the end of the adapter, so stopping getFooterViewsCount() short of
        // the count keeps only event rows.
        for (int i = 0; i < lv.getAdapter().getCount() - lv.getFooterViewsCount(); i++) out.add(text(row(a, i), R.id.txt_name1));
        return out;
    }

    /** Taps the row of that title and opens the event's page it starts. */
    private static EventsViewActivity open(EventsActivity a, String title) {
        int i = titles(a).indexOf(title);
        ListView lv = a.findViewById(R.id.list1);
        // Passes the built row and its position to performItemClick, then builds the page from the
        // intent the tap started.
        lv.performItemClick(row(a, i), i, 0);
        return page(next(a));
    }

    private static EventsViewActivity page(Intent i) {
        EventsViewActivity v = Robolectric.buildActivity(EventsViewActivity.class, i).setup().get();
        // The page counts as loaded once its title text is non-empty.
        waitFor(() -> text(v, R.id.txt_name1).length() > 0);
        return v;
    }

    private static int colour(Activity a, int id) {
        // The RSVP state is read as the solid colour of a button's background, which must be a
        // ColorDrawable for the cast to hold.
        return ((ColorDrawable) a.findViewById(id).getBackground()).getColor();
    }

    private static void click(Dialog d, int which) {
        ((AlertDialog) d).getButton(which).performClick();
        // Idling the main looper runs whatever the button press posted to the main thread before
        // the caller goes on.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void listPageAndRsvp() {
        EventsActivity a = list(null);
        assertEquals(Arrays.asList("Pool party", "Spring picnic", "Board meeting"), titles(a));
        View picnic = row(a, 1);
        String start = Store.s(TestSupport.store().find("events", "eventid", "201"), "startdate");
        // Day and year are cut from the stored start value (characters 8 to 10 and 0 to 4 of its
        // yyyy-MM-dd prefix), so the check holds for any seeded date.
        assertEquals(start.substring(8, 10), text(picnic, R.id.txt_dte));
        assertEquals(start.substring(0, 4), text(picnic, R.id.txt_year));
        // The three counts are joined with spaces: one yes, one maybe and no noes before this user
        // answers.
        assertEquals("1 1 0", text(picnic, R.id.txt_coming_count) + " " + text(picnic, R.id.txt_maybecount) + " " + text(picnic, R.id.txt_nocount));

        EventsViewActivity v = open(a, "Spring picnic");
        // The pattern fixes the format but not the date: a weekday, an upper-case month
        // abbreviation, the stored day and year, then start and end times with am or pm.
        assertTrue(text(v, R.id.txt_expires1), text(v, R.id.txt_expires1).matches(
                "(Sun|Mon|Tue|Wed|Thu|Fri|Sat), [A-Z]{3} " + start.substring(8, 10) + " " + start.substring(0, 4)
                        + ", \\d{1,2}:\\d\\d [ap]m-\\d{1,2}:\\d\\d [ap]m"));
        assertEquals("Bring a dish to share.", text(v, R.id.txt_desc_view));
        // The signed-in user created this event, so edit and delete are shown.
        assertEquals(View.VISIBLE, v.findViewById(R.id.img_edit).getVisibility());
        assertEquals(View.VISIBLE, v.findViewById(R.id.img_delete).getVisibility());

        v.findViewById(R.id.btn_yes).performClick();
        // Pressing yes raises the coming count from 1 to 2 once the server answers, and colours
        // the yes button.
        waitFor(() -> text(v, R.id.txt_coming_count).equals("2"));
        assertEquals(0xFF85BA3B, colour(v, R.id.btn_yes));
        v.findViewById(R.id.btn_mbe).performClick();
        // Switching to maybe moves this user's answer: maybe becomes 2, coming drops back to 1,
        // and yes returns to its unselected colour.
        waitFor(() -> text(v, R.id.txt_maybe_count).equals("2"));
        assertEquals("1 0", text(v, R.id.txt_coming_count) + " " + text(v, R.id.txt_no_count));
        assertEquals(0xFF3A7CFF, colour(v, R.id.btn_mbe));
        assertEquals(0xFFDAD8D8, colour(v, R.id.btn_yes));
    }

    /** Taps the list's footer beside the More button, as a finger does. */
    private static void tapFooter(EventsActivity a) {
        ListView lv = a.findViewById(R.id.list1);
        // Selecting the second-to-last position scrolls the footer into view, so its getTop is a
        // real on-screen coordinate.
        lv.setSelection(lv.getCount() - 2);
        shadowOf(Looper.getMainLooper()).idle();
        long t = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // Down and up share one timestamp and land at x 2, two pixels below the footer's top,
            // so the touch hits the footer and not the More button.
            lv.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 2, a.footerView.getTop() + 2, 0));
        }
        // Running the looper for a second lets any delayed click handling fire before the test
        // checks that nothing was started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void moreAddsTheNextPageOnceAndTheScreensLetGoOfTheirReceivers() {
        // Adds 20 events (ids "310" to "329") to the 3 seeded ones, so 23 events split into a
        // first page of 20 and a second page of 3.
        for (int d = 10; d < 30; d++) {
            TestSupport.store().add("events", "eventid", "3" + d, "communityid", "1", "creator", "12", "title", "Walk " + d,
                    "startdate", "2031-03-" + d + " 09:00:00", "enddate", "2031-03-" + d + " 10:00:00");
        }
        ActivityController<EventsActivity> c = Robolectric.buildActivity(EventsActivity.class).setup();
        EventsActivity a = c.get();
        // adapter is read straight from the screen; the first page holds 20 rows.
        waitFor(() -> a.adapter != null);
        assertEquals(20, titles(a).size());
        a.btn_more.performClick();
        waitFor(() -> titles(a).size() > 20);
        // The set size equals the list size only if More added no event twice, and 23 means the
        // second page brought exactly the remaining 3.
        assertEquals(23, new HashSet<>(titles(a)).size());
        assertEquals(23, titles(a).size());
        // A tap on the footer itself must not open an event.
        tapFooter(a);
        assertNull(shadowOf(a).getNextStartedActivity());
        // The list is destroyed, then an event page is built, loaded and destroyed too; after that
        // neither screen may still hold a registered receiver.
        c.pause().stop().destroy();
        ActivityController<EventsViewActivity> v = Robolectric.buildActivity(EventsViewActivity.class,
                new Intent().putExtra("eventid", "201").putExtra("UserID", "11")).setup();
        waitFor(() -> text(v.get(), R.id.txt_name1).length() > 0);
        v.pause().stop().destroy();
        assertEquals(0, TestSupport.receiversOf(a) + TestSupport.receiversOf(v.get()));
    }

    @Test
    public void theListStillReadsTheAnswerOfAnErrorStatus() {
        // The endpoint answers with an error status and a no-more-data body, and the list must
        // still read it and show its no-events alert.
        StandInServer.override("homeownerevents.php", q -> {
            q.status = 503;
            return "No More Data";
        });
        Robolectric.buildActivity(EventsActivity.class).setup();
        waitFor(() -> "There are currently no events.".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
    }

    @Test
    public void othersSeeNoEditAndCreatorDeletes() {
        EventsActivity a = list(null);
        // The signed-in user did not create this event, so both icons are GONE.
        EventsViewActivity other = open(a, "Board meeting");
        assertEquals(View.GONE, other.findViewById(R.id.img_edit).getVisibility());
        assertEquals(View.GONE, other.findViewById(R.id.img_delete).getVisibility());

        EventsViewActivity v = open(list(null), "Spring picnic");
        v.findViewById(R.id.img_delete).performClick();
        // Delete asks for confirmation first; the second positive press dismisses the success
        // message, after which the page starts the list again.
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> "Event deleted successfully.".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        // The event is gone from the store, and the list the page starts shows only the other two.
        assertNull(TestSupport.store().find("events", "eventid", "201"));
        EventsActivity after = list(next(v));
        assertEquals(Arrays.asList("Pool party", "Board meeting"), titles(after));
    }

    private static void pick(Activity a, int dateId, int y, int m, int d, int timeId, int h, int min) {
        // Sets a date and then a time through the real pickers: each field opens a dialog, the
        // value is set on it and its positive button is pressed. m is zero-based as
        // DatePickerDialog expects, so 0 is January.
        a.findViewById(dateId).performClick();
        DatePickerDialog dp = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dp.updateDate(y, m, d);
        click(dp, DialogInterface.BUTTON_POSITIVE);
        a.findViewById(timeId).performClick();
        TimePickerDialog tp = (TimePickerDialog) ShadowDialog.getLatestDialog();
        tp.updateTime(h, min);
        click(tp, DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void addAndEditShowInListAndOnPage() {
        EventsActivity a = list(null);
        a.findViewById(R.id.img_add).performClick();
        AddEventsActivity add = Robolectric.buildActivity(AddEventsActivity.class, next(a)).setup().get();
        add.findViewById(R.id.btn_post).performClick();
        // Posting without a title is refused with a toast.
        assertEquals("Please enter a title", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.ed_title)).setText("Yard sale");
        ((EditText) add.findViewById(R.id.ed_address)).setText("Elm street");
        ((EditText) add.findViewById(R.id.ed_describtion)).setText("Everything must go.");
        pick(add, R.id.start_ed, 2031, 0, 15, R.id.start_time, 18, 30);
        // The end comes before the start on the same day, so the post is refused and the screen
        // stays open.
        pick(add, R.id.end_ed, 2031, 0, 15, R.id.end_time, 17, 0);
        add.findViewById(R.id.btn_post).performClick();
        assertEquals("The event must start before it ends", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
        // Only the end is moved later before posting again.
        pick(add, R.id.end_ed, 2031, 0, 15, R.id.end_time, 21, 0);
        add.findViewById(R.id.btn_post).performClick();

        EventsActivity after = list(next(add));
        // The new event is listed last.
        assertEquals("[Pool party, Spring picnic, Board meeting, Yard sale]", titles(after).toString());
        JsonObject e = TestSupport.store().find("events", "title", "Yard sale");
        // The store holds the creator, the community and the picked times in HH:mm:ss form, so 18
        // and 30 become 18:30:00.
        assertEquals("11 1 2031-01-15 18:30:00 2031-01-15 21:00:00 Elm street", Store.s(e, "creator") + " "
                + Store.s(e, "communityid") + " " + Store.s(e, "startdate") + " " + Store.s(e, "enddate") + " " + Store.s(e, "location"));

        EventsViewActivity v = open(after, "Yard sale");
        // The page shows the 24-hour picks in 12-hour form: 18:30 as 6:30 pm and 21:00 as 9:00 pm.
        assertEquals("Wed, JAN 15 2031, 6:30 pm-9:00 pm", text(v, R.id.txt_expires1));
        v.findViewById(R.id.img_edit).performClick();
        EventsViewActivityEdit edit = Robolectric.buildActivity(EventsViewActivityEdit.class, next(v)).setup().get();
        // The editor fills every field from the event, with times in 24-hour form.
        assertEquals("Yard sale Elm street Everything must go. 2031-01-15 18:30 2031-01-15 21:00",
                String.join(" ", text(edit, R.id.ed_title), text(edit, R.id.ed_address), text(edit, R.id.ed_describtion),
                        text(edit, R.id.start_ed), text(edit, R.id.start_time), text(edit, R.id.end_ed), text(edit, R.id.end_time)));
        ((EditText) edit.findViewById(R.id.ed_title)).setText("Yard sale, moved");
        pick(edit, R.id.start_ed, 2031, 0, 16, R.id.start_time, 9, 0);
        pick(edit, R.id.end_ed, 2031, 0, 16, R.id.end_time, 12, 0);
        edit.findViewById(R.id.btn_save).performClick();

        EventsActivity list2 = list(next(edit));
        // The edited event keeps its place at index 3.
        assertEquals("Yard sale, moved", titles(list2).get(3));
        EventsViewActivity v2 = open(list2, "Yard sale, moved");
        // The new picks of 9 and 12 show as 9:00 am and 12:00 pm.
        assertEquals("Thu, JAN 16 2031, 9:00 am-12:00 pm", text(v2, R.id.txt_expires1));
        // The description was not edited, so it is unchanged.
        assertEquals("Everything must go.", text(v2, R.id.txt_desc_view));
    }
}
