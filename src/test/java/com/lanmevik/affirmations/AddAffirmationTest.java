/*
 * Robolectric tests for the AddAffirmation form. Before each test a fresh AffirmationServer is
 * started and the form is built through setup; after each test the server is stopped. fill sets
 * the two spinner positions and both text fields, and send clicks the button, so each test only
 * chooses inputs and checks the outcome. The tests cover the lists and the order in which they
 * open, the button label, validation, a private save into AFFIRMATION_PRIVATE, a public send, and
 * each kind of failed reply.
 */
package com.lanmevik.affirmations;

import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

import standin.AffirmationServer;
import unnamed.AffirmationDatabase;

import static com.lanmevik.affirmations.AppTestSupport.app;
import static com.lanmevik.affirmations.AppTestSupport.settle;
import static com.lanmevik.affirmations.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AddAffirmationTest {

    private AffirmationServer server;
    private AddAffirmation form;

    @Before
    public void setUp() throws Exception {
        // Runs before the activity is built so the form starts with the reset database singleton
        // and the server address already in the preferences.
        server = AppTestSupport.startServer();
        form = Robolectric.buildActivity(AddAffirmation.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Positions are spinner indexes, and index 0 of each list is the notSelectedYet placeholder.
     */
    private void fill(int languagePosition, int categoryPosition, String content, String author) {
        form.languageSpinner.setSelection(languagePosition);
        form.categorySpinner.setSelection(categoryPosition);
        form.contentText.setText(content);
        form.authorText.setText(author);
    }

    private void send() {
        form.sendButton.performClick();
    }

    @Test
    public void listsStartWithThePlaceholderAndOpenOneAfterTheOther() {
        // Each count includes the placeholder, so there are eight real languages and two real
        // categories.
        assertEquals(9, form.languageSpinner.getCount());
        assertEquals(3, form.categorySpinner.getCount());
        assertEquals(app().getString(R.string.notSelectedYet), form.languageSpinner.getItemAtPosition(0));
        assertEquals(app().getString(R.string.categoryCitations), form.categorySpinner.getItemAtPosition(2));
        View decor = form.getWindow().getDecorView();

        // On setup the language list opens by itself, while the category list waits for it to
        // close.
        assertTrue(form.languageSpinner.hasBeenOpened());
        assertFalse(form.categorySpinner.hasBeenOpened());
        // The window regaining focus stands for the open list being dismissed; settle then lets
        // the posted opening of the next list run.
        decor.dispatchWindowFocusChanged(true); // the language list closed
        settle();
        assertTrue(form.categorySpinner.hasBeenOpened());
        decor.dispatchWindowFocusChanged(true); // the category list closed
        // Once both lists have closed, focus moves to the content field and the first-time
        // sequence is over.
        assertTrue(form.contentText.hasFocus());
        assertFalse(form.initialSetup);
    }

    @Test
    public void buttonTextFollowsThePublicBox() {
        // The box starts unchecked, so the first click checks it and the second unchecks it.
        form.publicCheckBox.performClick();
        assertEquals(app().getString(R.string.send), form.sendButton.getText().toString());
        form.publicCheckBox.performClick();
        assertEquals(app().getString(R.string.save), form.sendButton.getText().toString());
    }

    @Test
    public void validationMarksEveryMissingOrShortField() {
        // Both spinners stay on their placeholder, the content " a " is too short, and the
        // two-letter author is rejected.
        fill(0, 0, " a ", "Jo");
        send();
        assertNotNull(((TextView) form.languageSpinner.getSelectedView()).getError());
        assertNotNull(((TextView) form.categorySpinner.getSelectedView()).getError());
        // The content is trimmed and given a final dot ("a." from " a ") even though it still
        // fails validation.
        assertEquals("a.", form.contentText.getText().toString());
        assertNotNull(form.contentText.getError());
        assertNotNull(form.authorText.getError());
        assertFalse(form.isFinishing());
        // Eight rows remain, so nothing was stored; the next test's new row gets id 9.
        assertEquals(8, AffirmationDatabase.getInstance(app()).getRowCount("AFFIRMATION_PRIVATE"));
    }

    @Test
    public void privateEntryIsSavedLocallyWithAFinalDotAndTheFormCloses() {
        // An empty author is accepted here, and the spinner positions are stored unchanged as the
        // category and language ids.
        fill(2, 2, "I can do it", "");
        send();
        assertTrue(form.isFinishing());
        assertEquals(app().getString(R.string.thankYou), ShadowToast.getTextOfLatestToast());
        HashMap<String, String> row = AffirmationDatabase.getInstance(app()).getAffirmation("AFFIRMATION_PRIVATE", 9);
        assertEquals("I can do it.", row.get("CONTENT"));
        assertEquals("2", row.get("ID_CATEGORY"));
        assertEquals("2", row.get("ID_LANGUAGE"));
        // A private entry never contacts the server.
        assertTrue(server.requests().isEmpty());
    }

    @Test
    public void publicEntryGoesToTheServerAndTheFormClosesOnOk() {
        form.publicCheckBox.setChecked(true);
        fill(5, 1, "Ich schaffe das!", "Anna");
        send();
        // The send runs in the background, so the main looper is run until the form finishes.
        waitUntil(form::isFinishing);
        AffirmationServer.Row row = server.pending().get(0);
        // Content that already ends in "!" gets no added dot.
        assertEquals("Ich schaffe das!", row.content);
        assertEquals("Anna", row.author);
        assertEquals(5, row.language);
        assertEquals(1, row.category);
        // A public entry is only sent and is not stored locally.
        assertEquals(8, AffirmationDatabase.getInstance(app()).getRowCount("AFFIRMATION_PRIVATE"));
    }

    /**
     * The toast count is read before sending so that only a toast newer than this send can end the
     * wait.
     */
    private void sendAndExpectToast(String expected) {
        int shown = ShadowToast.shownToastCount();
        send();
        waitUntil(() -> ShadowToast.shownToastCount() > shown);
        assertEquals(expected, ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
    }

    @Test
    public void failedPublicSendKeepsTheForm() {
        form.publicCheckBox.setChecked(true);
        fill(1, 1, "I am enough.", "");
        // A FAULT reply with a message shows that message as the toast.
        server.replyWith(200, "{\"header\":{\"result\":\"FAULT\",\"message\":\"Duplicate\"},\"data\":{}}");
        sendAndExpectToast("Duplicate");
        // An empty body gives errHttp, and a body that is not JSON gives errJSON.
        server.replyWith(200, "");
        sendAndExpectToast(app().getString(R.string.errHttp));
        server.replyWith(200, "<html>");
        sendAndExpectToast(app().getString(R.string.errJSON));

        // A FAULT with an empty message shows no toast, so the test waits for the fourth request
        // and then settles to rule out a late toast.
        server.replyWith(200, "{\"header\":{\"result\":\"FAULT\",\"message\":\"\"},\"data\":{}}");
        int shown = ShadowToast.shownToastCount();
        send();
        waitUntil(() -> server.requests().size() == 4);
        settle();
        assertEquals(shown, ShadowToast.shownToastCount());
        assertFalse(form.isFinishing());

        // With no active network the form warns and sends nothing, so the request count stays at 4
        // and the server has accepted no row.
        AppTestSupport.offline();
        sendAndExpectToast(app().getString(R.string.noInternetConnection));
        assertEquals(4, server.requests().size());
        assertTrue(server.pending().isEmpty());
    }
}
