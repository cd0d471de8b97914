/*
 * Robolectric tests of application start-up and the paths through MainActivity's onCreate. Each
 * test starts an AffirmationServer and works on the default preferences. tearDown clears the
 * static services-missing flag and stops the server, so no state reaches the next test. The tests
 * cover first-run defaults taken from the locale, migration chosen by the stored prefVersionCode
 * (below 33 resets, 33 or above keeps), the expiry dialog, and the two early exits.
 */
package com.lanmevik.affirmations;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;

import standin.AffirmationServer;
import standin.PlayServicesShadow;
import unnamed.AppUtils;
import unnamed.zj0;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppStartupTest {

    private AffirmationServer server;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
        prefs = PreferenceManager.getDefaultSharedPreferences(AppTestSupport.app());
    }

    @After
    public void tearDown() {
        PlayServicesShadow.servicesMissing = false;
        server.stop();
    }

    @Test
    public void applicationStartsStandInsLeakWatcherAndCrashHandler() {
        Affirmations app = (Affirmations) AppTestSupport.app();
        assertNotNull(Affirmations.getRefWatcher(app));
        assertEquals(AppUtils.getUserId(app), zj0.a().getUserId());
        assertNotNull(Thread.getDefaultUncaughtExceptionHandler());
    }

    @Test
    public void firstRunSetsLanguageFromLocaleAndAllChoicesThenShowsExpiry() {
        // The default locale is swapped only around the launch and restored in finally, so other
        // tests keep it even if the launch throws.
        Locale before = Locale.getDefault();
        Locale.setDefault(Locale.GERMAN);
        MainActivity activity;
        try {
            activity = AppTestSupport.launchMain().get();
        } finally {
            Locale.setDefault(before);
        }
        // With the German locale the first run stores language code 5, selects both categories and
        // both sources, clears firstRun and records version code 50.
        assertEquals("5", prefs.getString("prefLanguage", null));
        assertEquals(new HashSet<>(Arrays.asList("1", "2")), prefs.getStringSet("prefCategory", null));
        assertEquals(new HashSet<>(Arrays.asList("1", "2")), prefs.getStringSet("prefAffirmationSource", null));
        assertFalse(prefs.getBoolean("firstRun", true));
        assertEquals(50L, prefs.getLong("prefVersionCode", 0));

        // The demo has expired: its dialog shows, and OK opens the store page and closes the screen.
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The expiry dialog is up right after launch; button1 is its positive button, and idling
        // the main looper lets the click's posted work run before the started intent is read.
        assertTrue(dialog.isShowing());
        TextView message = dialog.findViewById(android.R.id.message);
        assertEquals(activity.getString(R.string.appExpired), message.getText().toString());
        dialog.findViewById(android.R.id.button1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.lanmevik.affirmations", market.getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void upgradeFromBelow33ResetsChoicesAndDropsOldSelection() throws Exception {
        // A stored version code of 20 is below 33, and commit writes the values synchronously
        // before the launch reads them.
        prefs.edit().putBoolean("firstRun", false).putLong("prefVersionCode", 20)
                .putStringSet("prefCategory", new HashSet<>(Arrays.asList("2")))
                .putStringSet("prefAffirmationSource", new HashSet<>())
                .putString("prefAffirmationData", "{\"today\":{\"id\":5}}").commit();
        File wallpaper = AppUtils.getFile(AppTestSupport.app(), "affirmWallpaper.jpg");
        // createNewFile returning true shows the file did not exist before, so its absence after
        // launch shows the upgrade deleted it.
        assertTrue(wallpaper.createNewFile());

        AppTestSupport.launchMain();

        // The upgrade restores both categories and both sources, empties the stored picks and
        // bumps the version code.
        assertEquals(new HashSet<>(Arrays.asList("1", "2")), prefs.getStringSet("prefCategory", null));
        assertEquals(new HashSet<>(Arrays.asList("1", "2")), prefs.getStringSet("prefAffirmationSource", null));
        assertEquals("", prefs.getString("prefAffirmationData", null));
        assertFalse(wallpaper.exists());
        assertEquals(50L, prefs.getLong("prefVersionCode", 0));
    }

    @Test
    public void upgradeFrom33OrLaterKeepsChoices() {
        // A stored version code of 40 is at least 33, so the single chosen category survives while
        // the version code is still raised to 50.
        prefs.edit().putBoolean("firstRun", false).putLong("prefVersionCode", 40)
                .putStringSet("prefCategory", new HashSet<>(Arrays.asList("2"))).commit();

        AppTestSupport.launchMain();

        assertEquals(new HashSet<>(Arrays.asList("2")), prefs.getStringSet("prefCategory", null));
        assertEquals(50L, prefs.getLong("prefVersionCode", 0));
    }

    @Test
    public void missingPlayServicesShowToastAndClose() {
        PlayServicesShadow.servicesMissing = true;

        // A finish() in onCreate skips the rest of the start, as on a device.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();

        assertTrue(activity.isFinishing());
        assertEquals(activity.getString(R.string.errGooglePlayServicesMissing), ShadowToast.getTextOfLatestToast());
        assertTrue(prefs.getBoolean("firstRun", true));
    }

    @Test
    public void exitExtraClosesAtOnce() {
        // The exit extra finishes the screen before any dialog or first-run work.
        Intent exit = new Intent(AppTestSupport.app(), MainActivity.class).putExtra("main_activity_intent_exit", true);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class, exit).create().get();

        assertTrue(activity.isFinishing());
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(prefs.getBoolean("firstRun", true));
    }
}
