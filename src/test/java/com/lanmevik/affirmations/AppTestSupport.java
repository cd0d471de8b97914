package com.lanmevik.affirmations;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.function.BooleanSupplier;

import standin.AffirmationServer;
import standin.PlayServicesShadow;
import unnamed.AffirmationDatabase;
import unnamed.AppUtils;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Shared set-up for the app's Robolectric tests: server stand-in, network, waiting for tasks. */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Clears static state a previous test left and starts the server stand-in for this app. */
    public static AffirmationServer startServer() throws Exception {
        AffirmationDatabase.instance = null;
        PlayServicesShadow.servicesMissing = false;
        AffirmationServer server = AffirmationServer.start(0);
        PreferenceManager.getDefaultSharedPreferences(app()).edit()
                .putString("prefApiServer", server.baseUrl()).commit();
        return server;
    }

    public static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app());
    }

    /** MainActivity past onCreate with its dialogs (the expiry one) dismissed and only these sources chosen. */
    public static MainActivity openMain(String... sources) {
        MainActivity activity = launchMain().get();
        activity.dismissDialogs();
        prefs().edit().putStringSet("prefAffirmationSource", new HashSet<>(Arrays.asList(sources))).commit();
        return activity;
    }

    /** MainActivity past the expiry dialog, showing today's affirmation of that source, its wallpaper drawn. */
    public static MainActivity showToday(String source) {
        MainActivity activity = openMain(source);
        activity.protectedAppDone();
        awaitShown(1);
        return activity;
    }

    public static void offline() {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    /** MainActivity started from its launcher intent, past onCreate/onResume (the expiry dialog shows). */
    public static ActivityController<MainActivity> launchMain() {
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** Runs the main looper while background tasks work, until done or 30 s pass. */
    public static void waitUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 30_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out waiting");
    }

    /** How many of the app's Logcat lines under tag start with prefix (AppUtils.log writes them). */
    public static long logCount(String tag, String prefix) {
        return ShadowLog.getLogsForTag(tag).stream().filter(l -> l.msg.startsWith(prefix)).count();
    }

    /** The text of the app's log file (AppUtils.log after init, and the report calls, write it). */
    public static String logFileText() throws IOException {
        return new String(Files.readAllBytes(AppUtils.getFile(app(), AppUtils.LOG_FILE).toPath()), StandardCharsets.UTF_8);
    }

    /** Waits until MainActivity has shown an affirmation `times` times and drawn each wallpaper it started. */
    public static void awaitShown(int times) {
        waitUntil(() -> logCount(MainActivity.TAG, "setAffirmation()") >= times
                && logCount(MainActivity.TAG, "Draw and store => creating")
                == logCount(MainActivity.TAG, "onCreateBitmapFinished()"));
    }

    /** Lets pending background work and its callbacks finish (for checks that nothing happened). */
    public static void settle() {
        long end = System.currentTimeMillis() + 500;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
