/*
 * Robolectric tests that open StatisticsActivity against an AffirmationServer started fresh for
 * each test and stopped afterwards. Each test saves the language preference, builds the screen,
 * and waits for the server's request log or for a view's text. It then reads the screen's views
 * directly. The tests cover the counts and favourites, a short favourites list, replies to
 * requests running at the same time, offline start-up, and replies that are HTTP failures or carry
 * a FAULT header.
 */
package com.lanmevik.affirmations;

import android.widget.Toast;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import standin.AffirmationServer;
import unnamed.AffirmationApi;
import unnamed.AppUtils;

import static com.lanmevik.affirmations.AppTestSupport.app;
import static com.lanmevik.affirmations.AppTestSupport.settle;
import static com.lanmevik.affirmations.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StatisticsActivityTest {

    /**
     * A new server per test, so its request log starts empty; the waits below expect opening the
     * screen to produce eight requests.
     */
    private AffirmationServer server;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The language is saved before the activity is built so that the screen created by setup(),
     * which runs create, start and resume, already sees it.
     */
    private StatisticsActivity open(String language) {
        AppUtils.savePrefString(app(), "prefLanguage", language);
        return Robolectric.buildActivity(StatisticsActivity.class).setup().get();
    }

    /**
     * Posts to the add endpoint, as a user submission would, so the entry waits for review; the
     * first test expects waitForCheckView to read "2" after two such posts.
     */
    private void submitForReview(String content) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.baseUrl() + "/actions/addAffirmation.php").openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            // The content is appended without URL encoding, so callers pass plain words.
            out.write(("IDCategory=1&langID=1&content=" + content).getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, connection.getResponseCode());
    }

    @Test
    public void showsTheServerCountsAndTheFiveFavouritesOfTheChosenLanguage() throws Exception {
        submitForReview("One");
        submitForReview("Two");
        // Both entries go in under language 2, the one opened below. The expected favourites show
        // the first under Affirmations and the second under Citations.
        server.addApproved(1, 2, "Je respire.", "null");
        server.addApproved(2, 2, "Rien ne sert de courir.", "null");
        StatisticsActivity screen = open("2");
        // Waits for the favourites text before reading any view.
        waitUntil(() -> screen.favouriteAffirmView.length() > 0);

        assertEquals("16", screen.affirmationCountView.getText().toString());
        assertEquals("6", screen.citationCountView.getText().toString());
        assertEquals("2", screen.waitForCheckView.getText().toString());
        assertEquals("6", screen.englishCountView.getText().toString());
        assertEquals("5", screen.frenchCountView.getText().toString());
        assertEquals("3", screen.czechCountView.getText().toString());
        assertEquals("1", screen.russianCountView.getText().toString());
        assertEquals("3", screen.germanCountView.getText().toString());
        assertEquals("1", screen.polishCountView.getText().toString());
        assertEquals("2", screen.spanishCountView.getText().toString());
        assertEquals("1", screen.indonesianCountView.getText().toString());
        // Each entry reads "N. Category Text", and entries are joined by a blank line with none
        // after the last. The two French entries added above fill places 4 and 5.
        assertEquals("1. Citations Le cœur a ses raisons que la raison ne connaît point.\n\n"
                + "2. Affirmations Je suis fier de chaque petit progrès.\n\n"
                + "3. Affirmations Aujourd'hui, c'est le meilleur jour de ma vie.\n\n"
                + "4. Affirmations Je respire.\n\n"
                + "5. Citations Rien ne sert de courir.", screen.favouriteAffirmView.getText().toString());
    }

    @Test
    public void aLanguageWithFewerThanFiveFavouritesShowsThoseItHas() {
        StatisticsActivity screen = open("7");
        // Language 7 has fewer than five favourites, so there is no fixed text to wait for; the
        // test waits for all eight requests and then settles the posted UI work.
        waitUntil(() -> server.requests().size() == 8);
        settle();
        // Splitting on the blank line gives one piece per entry, so 2 means two favourites are
        // listed.
        assertEquals(2, screen.favouriteAffirmView.getText().toString().split("\n\n").length);
        assertTrue(screen.favouriteAffirmView.getText().toString().startsWith("1. "));
    }

    @Test
    public void repliesKeepTheTypeOfTheirOwnRequest() {
        StatisticsActivity screen = open("1");
        waitUntil(() -> server.requests().size() == 8);
        settle();
        // "15" shows the English screen has loaded; both views are then cleared so only the two
        // new replies can fill them again.
        assertEquals("15", screen.affirmationCountView.getText().toString());
        screen.affirmationCountView.setText("");
        screen.englishCountView.setText("");
        // Two details of different types on one instance, both under way at once.
        AffirmationApi api = new AffirmationApi(screen);
        api.getDetail(1, null);
        api.getDetail(2, null);
        // 8 requests from opening plus the 2 detail calls. If one reply were read as the other
        // type, a view would stay empty or show the wrong number.
        waitUntil(() -> server.requests().size() == 10);
        settle();
        assertEquals("15", screen.affirmationCountView.getText().toString());
        assertEquals("6", screen.englishCountView.getText().toString());
    }

    @Test
    public void offlineShowsTheToastAndAsksNothing() {
        // Offline is set before the screen opens, so no request reaches the server and the count
        // view stays empty.
        AppTestSupport.offline();
        StatisticsActivity screen = open("1");
        settle();
        assertEquals(app().getString(R.string.noInternetConnection), ShadowToast.getTextOfLatestToast());
        assertTrue(server.requests().isEmpty());
        assertEquals(0, screen.affirmationCountView.length());
    }

    @Test
    public void failedRepliesShowOneHttpToastAndFaultsAreLogged() throws Exception {
        server.replyWith(500, "down");
        StatisticsActivity screen = open("1");
        // Each of the eight failed replies shows a toast, and the first seven are then cancelled,
        // so only the last errHttp toast remains visible.
        waitUntil(() -> server.requests().size() == 8 && shadowOf(app()).getShownToasts().size() == 8);
        List<Toast> toasts = shadowOf(app()).getShownToasts();
        for (Toast toast : toasts.subList(0, 7)) {
            assertTrue(shadowOf(toast).isCancelled());
        }
        assertEquals(app().getString(R.string.errHttp), ShadowToast.getTextOfLatestToast());
        assertEquals(0, screen.affirmationCountView.length());

        // A 200 reply whose header says FAULT. The second screen brings the request total to 16.
        server.replyWith(200, "{\"header\":{\"result\":\"FAULT\",\"message\":\"Busy now\"},\"data\":{}}");
        StatisticsActivity second = open("1");
        waitUntil(() -> server.requests().size() == 16);
        settle();
        String log = AppTestSupport.logFileText();
        // The limit of -1 keeps a trailing empty piece, so pieces minus one equals the
        // occurrences: "aXbX" split on "X" gives 3 pieces, which is 2 matches. That makes one
        // logged fault per request.
        assertEquals(8, log.split("Exception: Busy now", -1).length - 1);
        assertEquals(0, second.waitForCheckView.length());
        // The toast count is unchanged from 8, so FAULT replies add no toast.
        assertEquals(8, shadowOf(app()).getShownToasts().size());
    }
}
