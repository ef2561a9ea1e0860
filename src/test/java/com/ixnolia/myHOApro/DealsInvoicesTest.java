/*
 * Drives the deals and invoice screens end to end under Robolectric, starting the server in setUp
 * before every test and signing in as a seeded user in most tests. Small helpers move between
 * screens. start checks that an Intent targets the expected activity before building it. clickRow
 * and loaded read list rows. order plays a checkout round trip by building the PayPalActivity from
 * the started intent and feeding its result back to the deal screen. Assertions read view text,
 * store rows and the latest toast or dialog, so each check depends on the server's seeded data and
 * on waiting for background loads.
 */
package com.ixnolia.myHOApro;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnolia.library.R;
import com.ixnolia.standin.StandInServer;
import com.ixnolia.standin.Store;
import com.paypal.android.MEP.PayPal;
import com.paypal.android.MEP.PayPalActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Locale;

import static com.ixnolia.myHOApro.TestSupport.signIn;
import static com.ixnolia.myHOApro.TestSupport.store;
import static com.ixnolia.myHOApro.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 14 (local deals, PayPal checkout) and 15 (invoices, Pay Invoice), against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class DealsInvoicesTest {

    /**
     * Runs before each test, so each test talks to a server started by TestSupport.startServer;
     * the row counts and names asserted below come from the data that server holds.
     */
    @Before
    public void setUp() {
        TestSupport.startServer();
    }

    /**
     * Fails fast if a click started the wrong screen, because the intent's class is compared
     * before anything is built; setup() then takes the activity through create, start and resume.
     */
    private static <T extends Activity> T start(Class<T> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Loads the list, clicks a row and returns the Intent the screen started. */
    private static Intent clickRow(Activity a, int listId, int position) {
        ListView list = (ListView) a.findViewById(listId);
        // performItemClick needs a row view, so one is built from the adapter at the same
        // position, and the position doubles as the row id; getNextStartedActivity yields null if
        // the click started nothing.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        return shadowOf(a).getNextStartedActivity();
    }

    private static ListAdapter loaded(Activity a, int listId) {
        final ListView list = (ListView) a.findViewById(listId);
        // Waits until the list has an adapter before returning it, since callers count and render
        // rows from it straight away.
        waitFor(() -> list.getAdapter() != null);
        return list.getAdapter();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Goes through the stand-in checkout from a loaded deal and hands its answer back. */
    private static void order(DealFinalActivity deal) {
        // Waits for a PayPal instance to exist before pressing order.
        waitFor(() -> PayPal.getInstance() != null);
        deal.findViewById(R.id.btn_order).performClick();
        // The order click starts the checkout for a result; its intent is taken from the shadow so
        // it can be replayed into a real PayPalActivity.
        Intent checkout = shadowOf(deal).getNextStartedActivityForResult().intent;
        PayPalActivity pp = start(PayPalActivity.class, checkout);
        // The checkout screen finishes during its own setup, so by here it already holds the
        // result code and intent to hand back.
        assertTrue(pp.isFinishing());
        // receiveResult delivers that code and data to the deal screen's onActivityResult, matched
        // against the original request intent.
        shadowOf(deal).receiveResult(checkout, shadowOf(pp).getResultCode(), shadowOf(pp).getResultIntent());
    }

    /**
     * Goes from the invoices screen's side menu through the categories, one category's deals and
     * one deal to a checkout that does not complete.
     */
    @Test
    public void categoriesSearchDealsAndOrderIsCancelled() {
        signIn("11");
        InvoiceActivity invoices = Robolectric.buildActivity(InvoiceActivity.class).setup().get();
        invoices.findViewById(R.id.img_menu).performClick();
        invoices.findViewById(R.id.menu_item_6).performClick(); // side menu: Local Deals
        // The menu click starts the categories screen; start checks that it is LocalDealActivity.
        LocalDealActivity cats = start(LocalDealActivity.class, shadowOf(invoices).getNextStartedActivity());
        ListAdapter rows = loaded(cats, R.id.listcat);
        assertEquals(2, rows.getCount());
        assertEquals("Restaurants", text(rows.getView(0, null, null), R.id.txt_categories));
        EditText search = (EditText) cats.findViewById(R.id.ed_search);
        // The filter ignores case, and the count drops from 2 to 1 right after setText with no
        // wait, so filtering runs at once.
        search.setText("hOME");
        assertEquals(1, rows.getCount());
        assertEquals("Home Services", text(rows.getView(0, null, null), R.id.txt_categories));
        // A text that matches nothing leaves zero rows and raises a toast.
        search.setText("zz");
        assertEquals(0, rows.getCount());
        assertEquals("No Items Matched", ShadowToast.getTextOfLatestToast());
        // Filters back to a text matching the first category so that row 0 is that category when
        // it is clicked.
        search.setText("rest");

        // The single-category screen shows the category name in upper case as its title.
        LocalDealsSingle single = start(LocalDealsSingle.class, clickRow(cats, R.id.listcat, 0));
        assertEquals("RESTAURANTS", ((TextView) single.findViewById(R.id.txt_title)).getText().toString());
        ListAdapter deals = loaded(single, R.id.list);
        assertEquals(2, deals.getCount());
        assertEquals("Pizza for two", text(deals.getView(0, null, null), R.id.txt_name1));
        assertEquals("Sushi lunch", text(deals.getView(1, null, null), R.id.txt_name1));

        // The deal's price fills in after setup, so the test waits for it before reading any
        // field.
        DealFinalActivity deal = start(DealFinalActivity.class, clickRow(single, R.id.list, 0));
        final TextView price = (TextView) deal.findViewById(R.id.txt_price);
        waitFor(() -> price.getText().length() > 0);
        assertEquals("PIZZA FOR TWO", ((TextView) deal.findViewById(R.id.txt_title)).getText().toString());
        assertEquals("$20.00", price.getText().toString());
        // The full price is drawn struck through, with the reduced amount in txt_totalamt; the
        // address joins city, state and country.
        assertTrue((price.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertEquals("$15.00", ((TextView) deal.findViewById(R.id.txt_totalamt)).getText().toString());
        assertEquals("Springfield IL, USA", ((TextView) deal.findViewById(R.id.txt_add)).getText().toString());

        // The server's checkout finishes without paying, so the deal screen takes the cancelled
        // path: a toast plus the static resultTitle, which the test reads directly.
        order(deal);
        assertEquals("Transaction Cancelled", ShadowToast.getTextOfLatestToast());
        assertEquals("CANCELED", DealFinalActivity.resultTitle);
    }

    /** Test code alone plays a paid checkout (the stand-in never pays): the RESULT_OK path shows no toast. */
    @Test
    public void paidCheckoutTakesTheResultOkPath() throws Exception {
        // Builds the deal screen straight from an intent that carries the extras the deals list
        // would put there, so the amounts need no server data.
        Intent in = new Intent(RuntimeEnvironment.getApplication(), DealFinalActivity.class)
                .putExtra("name", "Sushi lunch").putExtra("descr", "Lunch set for one.")
                .putExtra("price", "30").putExtra("discount", "10").putExtra("store_city", "Springfield")
                .putExtra("store_state", "IL").putExtra("store_country", "USA");
        DealFinalActivity deal = start(DealFinalActivity.class, in);
        final TextView total = (TextView) deal.findViewById(R.id.txt_totalamt);
        waitFor(() -> total.getText().length() > 0);
        // The discount acts as a percentage: 30 less 10 percent of 30 is 27, shown as $27.00.
        assertEquals("$27.00", total.getText().toString());
        // a price with cents and no discount: the full price, not $0.00
        Intent noDiscount = new Intent(in).putExtra("price", "19.99");
        // Intent(in) copies every extra, so the discount has to be removed explicitly for this
        // case.
        noDiscount.removeExtra("discount");
        DealFinalActivity plain = start(DealFinalActivity.class, noDiscount);
        waitFor(() -> ((TextView) plain.findViewById(R.id.txt_totalamt)).getText().length() > 0);
        assertEquals("$19.99", ((TextView) plain.findViewById(R.id.txt_totalamt)).getText().toString());
        waitFor(() -> PayPal.getInstance() != null);
        deal.findViewById(R.id.btn_order).performClick();
        Intent checkout = shadowOf(deal).getNextStartedActivityForResult().intent;
        // The success callback is called directly before RESULT_OK is delivered, so it has run
        // when the deal screen handles the result.
        new ResultDelegate().onPaymentSucceeded("AP-TEST", "COMPLETED");
        shadowOf(deal).receiveResult(checkout, Activity.RESULT_OK, null);
        assertEquals("SUCCESS", DealFinalActivity.resultTitle);
        // The latest toast is null here because no toast has been shown during this test.
        assertEquals(null, ShadowToast.getTextOfLatestToast());
    }

    /**
     * Covers four invoice rows, the first invoice's pay screen, the Pay Invoice dialog and its
     * effect on the stored status, the list after going back, and a processing invoice with its
     * pay button hidden.
     */
    @Test
    public void invoicesListDetailAndPayInvoiceSetsProcessing() {
        signIn("11");
        InvoiceActivity list = Robolectric.buildActivity(InvoiceActivity.class).setup().get();
        ListAdapter rows = loaded(list, R.id.list);
        assertEquals(4, rows.getCount());
        String[] badges = {"DUE", "LATE", "PAID", "PROCESSING"};
        // Expected prefixes for each row: the due row is matched only on "Due In " because its day
        // count depends on today, and the paid row's date is rebuilt from the store through day().
        String[] due = {"Due In ", "Past Due 5 days", "Paid " + day("403", "invoice_sent_date", "MM-dd-yyyy"), "Processing"};
        for (int i = 0; i < 4; i++) {
            View row = rows.getView(i, null, null);
            // Titles run from #1041 to #1044 as i goes from 0 to 3.
            assertEquals("Invoice #104" + (i + 1), text(row, R.id.in_text));
            assertEquals(badges[i], text(row, R.id.btn_due));
            assertTrue(text(row, R.id.duein_date).startsWith(due[i]));
        }

        InvoicepayActivity pay = start(InvoicepayActivity.class, clickRow(list, R.id.list, 0));
        assertEquals("Invoice #1041", text(pay.getWindow().getDecorView(), R.id.txt_title));
        assertEquals("$125.00", text(pay.getWindow().getDecorView(), R.id.txt_price));
        // Dates are compared by reformatting the stored value, so the assertions hold whatever
        // date the seed holds.
        assertEquals(day("401", "duedate", "MMM dd, yyyy"), text(pay.getWindow().getDecorView(), R.id.txt_due_date));
        // Spaces and commas are stripped from the issue date first, so only the order of month,
        // day and year has to match.
        assertEquals(day("401", "invoice_sent_date", "MMMddyyyy"), text(pay.getWindow().getDecorView(), R.id.txt_issue_date).replaceAll("[ ,]", ""));
        assertEquals("Maple Grove HOA, 100 Maple Ave", text(pay.getWindow().getDecorView(), R.id.txt_addr1));
        assertEquals("Dues for this quarter", text(pay.getWindow().getDecorView(), R.id.txt_description));
        assertEquals("DUE", text(pay.getWindow().getDecorView(), R.id.btn_due));

        // The pay button opens a dialog; its open-browser button both updates the invoice on the
        // server and starts a browser view.
        pay.findViewById(R.id.btn_invoice).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_open_browser).performClick();
        // The stored status changes asynchronously, so the test waits for invoice 401's row to
        // read "5" before it takes the started intent.
        waitFor(() -> "5".equals(Store.s(store().find("invoices", "invoice_id", "401"), "status")));
        Intent browser = shadowOf(pay).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The browser intent opens the pay page with the invoice id as its query.
        assertEquals("http://localhost:8089/webservice/registration/payinvoice.php?invoiceid=401", browser.getDataString());

        // Back starts a new invoices screen rather than only finishing, so its intent is started
        // and checked as InvoiceActivity.
        pay.findViewById(R.id.img_back).performClick();
        InvoiceActivity again = start(InvoiceActivity.class, shadowOf(pay).getNextStartedActivity());
        rows = loaded(again, R.id.list);
        assertEquals("PROCESSING", text(rows.getView(0, null, null), R.id.btn_due));
        assertEquals("Processing", text(rows.getView(0, null, null), R.id.duein_date));

        // a processing invoice cannot be paid again
        ActivityController<InvoicepayActivity> c = Robolectric.buildActivity(InvoicepayActivity.class, clickRow(again, R.id.list, 0)).setup();
        // The controller is kept so that this screen can be destroyed later and its receivers
        // counted.
        InvoicepayActivity processing = c.get();
        assertEquals("PROCESSING", text(processing.getWindow().getDecorView(), R.id.btn_due));
        // A processing invoice keeps its badge, and its pay button is GONE.
        assertEquals(View.GONE, processing.findViewById(R.id.btn_invoice).getVisibility());
        int open = TestSupport.receiversOf(processing); // this screen's and the first pay screen's
        c.pause().stop().destroy();
        // Destroying this screen must release exactly one receiver; the first pay screen is never
        // destroyed, so its receiver stays counted.
        assertEquals(open - 1, TestSupport.receiversOf(processing));
    }

    /** Typing in the category search after a failed or an empty download does not crash. */
    @Test
    public void categorySearchAfterAFailedOrEmptyDownload() {
        // Builds the categories screen twice, once for a reply that is not JSON and once for an
        // empty category array, typing a search after each.
        signIn("11");
        for (String reply : new String[] {"Server busy", "{\"DealCategories\":[]}"}) {
            StandInServer.override("dealscategory.php", q -> reply);
            LocalDealActivity cats = Robolectric.buildActivity(LocalDealActivity.class).setup().get();
            // mProgressDialog is read directly; once it closes, the download attempt has ended and
            // typing cannot race it.
            waitFor(() -> !cats.mProgressDialog.isShowing());
            ((EditText) cats.findViewById(R.id.ed_search)).setText("re");
        }
        // Only the last toast is checked, so this is the second pass, with its empty list,
        // reporting no match.
        assertEquals("No Items Matched", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void userWithoutInvoicesIsTold() {
        // User "13" is signed in, and the list screen ends on an alert rather than a list.
        signIn("13");
        InvoiceActivity list = Robolectric.buildActivity(InvoiceActivity.class).setup().get();
        // ProgressDialog is itself an AlertDialog, so the wait excludes it to catch the message
        // dialog shown after loading.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog
                && !(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog));
        assertEquals("You Have No Invoices.", shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
        // No adapter is attached when the user has no invoices.
        assertEquals(null, ((ListView) list.findViewById(R.id.list)).getAdapter());
    }

    /** An invoice's date as the stand-in stores it (yyyy-MM-dd), in the given pattern. */
    private static String day(String invoiceId, String key, String pattern) {
        try {
            // Parses the stored yyyy-MM-dd value and formats it with Locale.US so month names are
            // English, as on screen; for example "MMM dd, yyyy" gives an abbreviated month, a
            // two-digit day and the year. An unparsable stored date fails the test through the
            // AssertionError.
            String d = Store.s(store().find("invoices", "invoice_id", invoiceId), key);
            return new SimpleDateFormat(pattern, Locale.US).format(new SimpleDateFormat("yyyy-MM-dd").parse(d));
        } catch (java.text.ParseException e) {
            throw new AssertionError(e);
        }
    }
}
