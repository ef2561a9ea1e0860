/*
 * Covers the contact-the-HOA form and the community documents list under Robolectric, signed in as
 * user 11 against StandInServer. The contact helper fills every field and presses send, so each
 * test varies one input and then checks either the toast or the contacts table in the store. The
 * documents tests read the rendered rows, follow a document into DocumentView, check that
 * receivers are released on destroy, and check that a 500 answer with a valid body still lists its
 * categories.
 */
package com.ixnolia.myHOApro;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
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
import org.robolectric.shadows.ShadowToast;

import static com.ixnolia.myHOApro.TestSupport.store;
import static com.ixnolia.myHOApro.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 12 (contact the HOA) and 13 (community documents), against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ContactDocumentsTest {

    @Before
    public void setUp() {
        TestSupport.startServer();
        TestSupport.signIn("11");
    }

    /**
     * reason is a spinner position: position 0 is not a reason, as the first validation case
     * shows, and 2 maps to Maintenance request.
     */
    private static ContactActivity contact(int reason, String address, String subject, String message) {
        ContactActivity screen = Robolectric.buildActivity(ContactActivity.class).setup().get();
        ((Spinner) screen.findViewById(R.id.sp_con)).setSelection(reason);
        ((EditText) screen.findViewById(R.id.ed_propaddress)).setText(address);
        ((EditText) screen.findViewById(R.id.ed_subject)).setText(subject);
        ((EditText) screen.findViewById(R.id.ed_body_mess)).setText(message);
        screen.findViewById(R.id.btn_send).performClick();
        return screen;
    }

    @Test
    public void aCompleteMessageReachesTheHoaAndReturnsHome() {
        // The address contains a non-ASCII letter, so the test checks it reaches the store
        // unchanged.
        final ContactActivity screen = contact(2, "Café on Elm St.", "Broken gate", "The back gate does not close.");
        waitFor(() -> screen.isFinishing());
        assertEquals(HomeActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        JsonObject sent = store().find("contacts", "subject", "Broken gate");
        assertEquals("11", Store.s(sent, "userid"));
        // The community is not entered on the form, so id 1 must come from the signed-in state.
        assertEquals("1", Store.s(sent, "communityid"));
        assertEquals("Maintenance request", Store.s(sent, "reason"));
        assertEquals("Café on Elm St.", Store.s(sent, "address"));
    }

    @Test
    public void eachMissingFieldGetsItsMessageAndNothingIsSent() {
        // Each call builds a new screen with one field wrong, and the toast names that field.
        contact(0, "1 Maple Ave", "Gate", "Text");
        assertEquals("Please select a reason", ShadowToast.getTextOfLatestToast());
        contact(1, "", "Gate", "Text");
        assertEquals("Please enter the property address", ShadowToast.getTextOfLatestToast());
        ContactActivity screen = contact(1, "1 Maple Ave", "", "Text");
        assertEquals("Please enter a subject", ShadowToast.getTextOfLatestToast());
        // A message of only a space counts as empty, so it is trimmed before the check.
        contact(1, "1 Maple Ave", "Gate", " ");
        assertEquals("Please enter a message", ShadowToast.getTextOfLatestToast());
        // The screen missing its subject must still be open, and none of the four calls stored a
        // contact row.
        assertTrue(!screen.isFinishing());
        assertTrue(store().t("contacts").isEmpty());
    }

    @Test
    public void documentsAreListedUnderTheirCategoriesAndOpenInDocumentView() {
        ActivityController<CommunityDocucments> c = Robolectric.buildActivity(CommunityDocucments.class).setup();
        CommunityDocucments screen = c.get();
        final ListView list = (ListView) screen.findViewById(R.id.list_document);
        // The adapter appears only after the documents load, so rows are read once it exists.
        waitFor(() -> list.getAdapter() != null);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.append(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.txt_documents))
                    .getText()).append('|');
        }
        JsonObject doc = store().find("documents", "id", "1");
        String category = Store.s(store().find("doccategories", "id", Store.s(doc, "catid")), "name");
        // Rows mix category headers with documents: document 1's category name comes first, then
        // the document's name.
        assertTrue(rows.toString(), rows.toString().startsWith(category + "|" + Store.s(doc, "name") + "|"));

        // Clicking a category header starts nothing, while clicking the document row passes its
        // url as the URL extra.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertNull(shadowOf(screen).getNextStartedActivity());
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals(Store.s(doc, "url"), open.getStringExtra("URL"));

        DocumentView view = Robolectric.buildActivity(DocumentView.class, open).setup().get();
        assertEquals(Store.s(doc, "url"),
                shadowOf((android.webkit.WebView) view.findViewById(R.id.webview)).getLastLoadedUrl());
        // Taking the screen through pause, stop and destroy must leave none of its receivers
        // registered.
        c.pause().stop().destroy();
        assertEquals(0, TestSupport.receiversOf(screen));
    }

    @Test
    public void documentsStillListWhenTheServerAnswersWithAnErrorStatus() {
        // Answers with status 500 but with a body that still parses to one category with no
        // documents.
        StandInServer.override("communitydocs.php", q -> {
            q.status = 500;
            return "{\"results\":[{\"category\":{\"id\":\"1\",\"name\":\"Rules\"},\"documents\":[]}]}";
        });
        ListView list = Robolectric.buildActivity(CommunityDocucments.class).setup().get().findViewById(R.id.list_document);
        waitFor(() -> list.getAdapter() != null);
        // The single category header is still listed, and the error status is reported by toast.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Internal Server Error", ShadowToast.getTextOfLatestToast());
    }
}
