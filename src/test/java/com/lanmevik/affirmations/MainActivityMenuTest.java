/*
 * Drives MainActivity's toolbar menu under Robolectric against a local AffirmationServer that is
 * started for each test and stopped after it. Most tests first reach a shown affirmation through
 * shown(), which opens the activity, ends the protected-apps step and waits until seed row 2 is
 * displayed. tap() then fires a menu item the way a user tap does. Ratings are checked in both
 * local tables and in the server's recorded setPopularity requests, whose order matters because
 * the cookie saved from the first reply must come back on the second request. The other tests
 * check the share intents, the screens the remaining items start, and that a local affirmChanged
 * broadcast finishes the activity.
 */
package com.lanmevik.affirmations;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.OpenableColumns;

import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import standin.AffirmationServer;
import unnamed.AffirmationDatabase;
import unnamed.AppUtils;

import static com.lanmevik.affirmations.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** MainActivity's menu (rating, sharing, the other screens) and the broadcast that closes it. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityMenuTest {
    /**
     * A fresh server per test, so its recorded requests start empty.
     */
    private AffirmationServer server;

    @Before
    public void setUp() throws Exception {
        server = startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Reads POPULARITY as text from the given table, so assertions compare strings such as "1" or
     * "-1".
     */
    private static String popularity(String table, long id) {
        return AffirmationDatabase.getInstance(app()).getAffirmation(table, id).get("POPULARITY");
    }

    /** Picks the item from the toolbar's menu, as a tap does. */
    private static void tap(MainActivity a, int item) {
        // Idling the main looper first runs pending posts such as menu inflation; otherwise the
        // item may be missing and performIdentifierAction returns false.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((Toolbar) a.findViewById(R.id.toolBar)).getMenu().performIdentifierAction(item, 0));
    }

    /** Today's affirmation shown: the seed row 2 (English, no author). */
    private static MainActivity shown(String... sources) {
        MainActivity a = openMain(sources);
        // protectedAppDone skips past the protected-apps step and starts the update; awaitShown(1)
        // blocks until the first affirmation is set.
        a.protectedAppDone();
        awaitShown(1);
        assertEquals(2, a.affirmationId);
        return a;
    }

    private List<AffirmationServer.Request> ratings() {
        // Keeps only setPopularity requests, in the order the server received them, so index 1 is
        // the second rating.
        return server.requests().stream().filter(r -> r.script.equals("setPopularity")).collect(Collectors.toList());
    }

    @Test
    public void likeAndDislikeRatePublicRowHereAndOnServer() {
        MainActivity a = shown("1");
        tap(a, R.id.actionLike);
        assertEquals("1", popularity("AFFIRMATION", 2));
        assertEquals(a.getString(R.string.thankYou), ShadowToast.getTextOfLatestToast());
        // The first rating's reply sets a session cookie that is stored under "Cookie"; waiting
        // for it ensures the server has counted the like before its popularity is read.
        waitUntil(() -> !prefs().getString("Cookie", "").isEmpty());
        assertEquals(1, server.popularity(2));

        tap(a, R.id.actionDislike);
        // Dislike after like takes row 2 from 1 back to 0, both locally and on the server, and the
        // second request must carry the stored cookie prefixed with "PHPSESSID=".
        waitUntil(() -> ratings().size() == 2);
        assertEquals("0", popularity("AFFIRMATION", 2));
        assertEquals(0, server.popularity(2));
        assertEquals("PHPSESSID=" + prefs().getString("Cookie", ""), ratings().get(1).cookie);
        settle();
    }

    @Test
    public void likeRatesOwnRowOnlyHereAndOfflineNothingIsSent() {
        MainActivity a = shown("2");
        tap(a, R.id.actionLike);
        assertEquals("1", popularity("AFFIRMATION_PRIVATE", 2));
        assertEquals("0", popularity("AFFIRMATION", 2));

        // With the source switched to "1" only, the dislike lands on the public row and takes it
        // from 0 to -1, while offline keeps any request from being sent.
        prefs().edit().putStringSet("prefAffirmationSource", Collections.singleton("1")).commit();
        offline();
        tap(a, R.id.actionDislike);
        assertEquals("-1", popularity("AFFIRMATION", 2));
        // settle lets background work finish, so the empty list shows that nothing was sent rather
        // than that nothing was sent yet.
        settle();
        assertTrue(ratings().isEmpty());
    }

    @Test
    public void shareSendsTheDrawnImageThroughTheFileProvider() {
        MainActivity a = shown("1");
        // The share image is drawn when the affirmation is shown, so it must already exist before
        // the share item is tapped.
        File image = AppUtils.getFile(a, "affirmShare.jpg");
        assertTrue(image.exists());
        tap(a, R.id.actionShare);

        Intent sent = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("image/*", sent.getType());
        assertTrue((sent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri uri = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("com.lanmevik.affirmations.provider", uri.getAuthority());
        // Querying the content URI through the resolver checks that the provider maps it back to
        // the same file, with the same display name and byte length.
        try (Cursor file = a.getContentResolver().query(uri, null, null, null, null)) {
            assertTrue(file.moveToFirst());
            assertEquals("affirmShare.jpg", file.getString(file.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(image.length(), file.getLong(file.getColumnIndex(OpenableColumns.SIZE)));
        }
    }

    @Test
    public void shareWithoutImageSendsTheText() {
        MainActivity a = shown("1");
        prefs().edit().putBoolean("prefShowAuthor", true).commit();
        // With the image deleted, sharing falls back to an error toast and a text/plain share of
        // text, default author (seed row 2 has none and prefShowAuthor is on) and link, separated
        // by blank lines.
        assertTrue(AppUtils.getFile(a, "affirmShare.jpg").delete());
        tap(a, R.id.actionShare);

        assertEquals(a.getString(R.string.errCreateAffirmImage), ShadowToast.getTextOfLatestToast());
        Intent sent = shadowOf(a).getNextStartedActivity();
        assertEquals("text/plain", sent.getType());
        assertEquals("Today is my the best day of my life.\n\n" + a.getString(R.string.defaultAuthor)
                + "\n\nhttp://www.publisher.example", sent.getCharSequenceExtra(Intent.EXTRA_TEXT).toString());
    }

    @Test
    public void otherItemsOpenTheirScreens() {
        MainActivity a = openMain("1");
        // LinkedHashMap keeps insertion order, so each tap is matched with the next started
        // activity in turn.
        Map<Integer, Class<?>> screens = new LinkedHashMap<>();
        screens.put(R.id.actionInfo, InfoActivity.class);
        screens.put(R.id.actionAdd, AddAffirmation.class);
        screens.put(R.id.actionSetting, PreferencesActivity.class);
        screens.put(R.id.actionStatistics, StatisticsActivity.class);
        screens.put(R.id.actionBuy, BuyActivity.class);
        for (Map.Entry<Integer, Class<?>> screen : screens.entrySet()) {
            tap(a, screen.getKey());
            assertEquals(screen.getValue().getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        }

        // Statistics needs a connection: offline, no activity starts and the no-internet toast
        // appears instead.
        offline();
        tap(a, R.id.actionStatistics);
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals(a.getString(R.string.noInternetConnection), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void affirmChangedBroadcastClosesTheScreen() {
        MainActivity a = openMain("1");
        LocalBroadcastManager.getInstance(a)
                .sendBroadcast(new Intent("com.lanmevik.affirmations.broadcastAction.affirmChanged"));
        // The broadcast is delivered on the main looper; idling it runs the receiver, which
        // finishes the activity.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());
    }
}
