/*
 * Checks the notification posted when MainActivity shows today's affirmation with prefShowNoti on,
 * and what its actions do. After showToday, the test reads the notification through the shadow
 * NotificationManager and simulates an action tap by starting NoUIActivity with the intent saved
 * in that action's PendingIntent. Popularity values are read from the local tables and from the
 * server before the tap, and compared with the values after it.
 */
package com.lanmevik.affirmations;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.lanmevik.affirmations.helpers.NoUIActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import standin.AffirmationServer;
import unnamed.AffirmationDatabase;

import static com.lanmevik.affirmations.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The notification that showing an affirmation posts, and its like / dislike actions. */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
    private AffirmationServer server;
    /**
     * Shadow of the system NotificationManager, used to read and count posted notifications.
     */
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        server = startServer();
        notifications = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE));
        prefs().edit().putBoolean("prefShowNoti", true).commit();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Parses POPULARITY to an int so tests can compare before and after values as plus or minus
     * one.
     */
    private static int popularity(String table, long id) {
        return Integer.parseInt(AffirmationDatabase.getInstance(app()).getAffirmation(table, id).get("POPULARITY"));
    }

    /** Taps an action as the system does: its PendingIntent's intent starts NoUIActivity. */
    private static NoUIActivity tap(Notification.Action action) {
        // The saved intent is what the PendingIntent would deliver; building NoUIActivity through
        // setup with it runs the action's handling.
        Intent intent = shadowOf(action.actionIntent).getSavedIntent();
        assertEquals(NoUIActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(NoUIActivity.class, intent).setup().get();
    }

    @Test
    public void likeRatesOnDeviceAndServerThanksAndCancels() {
        MainActivity main = showToday("1");
        long id = main.affirmationId;
        Notification notification = notifications.getAllNotifications().get(0);
        assertEquals(((TextView) main.findViewById(R.id.affirmation)).getText().toString(),
                notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Without prefShowNotiKeep the notification is not ongoing, and a like cancels it.
        assertEquals(0, notification.flags & Notification.FLAG_ONGOING_EVENT);
        String[] titles = {main.getString(R.string.like), main.getString(R.string.dislike), main.getString(R.string.update)};
        // Actions come in a fixed order, 0 like, 1 dislike and 2 update; the update intent reopens
        // MainActivity with the ACTIVITY_UPDATE extra.
        for (int i = 0; i < 3; i++) assertEquals(titles[i], notification.actions[i].title.toString());
        PendingIntent update = notification.actions[2].actionIntent;
        assertEquals(MainActivity.class.getName(), shadowOf(update).getSavedIntent().getComponent().getClassName());
        assertNotNull(shadowOf(update).getSavedIntent().getStringExtra("com.lanmevik.affirmations.ACTIVITY_UPDATE"));

        int onDevice = popularity("AFFIRMATION", id);
        int onServer = server.popularity(id);
        NoUIActivity rating = tap(notification.actions[0]);

        assertTrue(rating.isFinishing());
        assertEquals(onDevice + 1, popularity("AFFIRMATION", id));
        // The local value is already raised when setup returns, but the server count is awaited
        // because it is sent in the background.
        waitUntil(() -> server.popularity(id) == onServer + 1);
        assertEquals(main.getString(R.string.thankYou), ShadowToast.getTextOfLatestToast());
        assertEquals(0, notifications.size());
    }

    @Test
    public void dislikeOfOwnAffirmationRatesOnlyOnDeviceAndKeepsNotification() {
        // prefShowNotiKeep makes the notification ongoing, and it stays posted after a rating.
        prefs().edit().putBoolean("prefShowNotiKeep", true).commit();
        long id = showToday("2").affirmationId;
        int publicRow = popularity("AFFIRMATION", id), own = popularity("AFFIRMATION_PRIVATE", id);
        Notification notification = notifications.getAllNotifications().get(0);
        assertNotEquals(0, notification.flags & Notification.FLAG_ONGOING_EVENT);

        tap(notification.actions[1]);

        // Source "2" shows the user's own row, so the dislike lowers only AFFIRMATION_PRIVATE and,
        // once settled, no setPopularity request has been sent.
        assertEquals(own - 1, popularity("AFFIRMATION_PRIVATE", id));
        assertEquals(publicRow, popularity("AFFIRMATION", id));
        settle();
        assertTrue(server.requests().stream().noneMatch(r -> r.script.startsWith("setPopularity")));
        assertEquals(1, notifications.size());
    }
}
