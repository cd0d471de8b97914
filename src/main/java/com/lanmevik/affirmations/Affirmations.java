/*
 * Application object that first calls ci0 and zj0 in every process, then, outside LeakCanary's
 * analyzer process, installs LeakCanary, replaces the default uncaught-exception handler and
 * passes AppUtils.getUserId to the zj0 object. On any uncaught exception the handler reports it,
 * restarts MainActivity in a new task and ends the process.
 */
package com.lanmevik.affirmations;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteFullException;
import android.util.Log;

import com.squareup.leakcanary.LeakCanary;
import com.squareup.leakcanary.RefWatcher;

import unnamed.AppUtils;
import unnamed.ci0;
import unnamed.zj0;

/**
 * When LeakCanary.isInAnalyzerProcess(this) is true, onCreate() stops early. refWatcher then stays null, no crash handler is
 * installed, and getRefWatcher() returns null.
 */
public class Affirmations extends Application {
    public static final String TAG = Affirmations.class.getSimpleName();
    public RefWatcher refWatcher = null;

    public static RefWatcher getRefWatcher(Context context) {
        return ((Affirmations)context.getApplicationContext()).refWatcher;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppUtils.log(TAG, "onCreate()", Log.DEBUG);

        // These two calls come before the analyzer-process check, so they also run in LeakCanary's
        // analyzer process.
        ci0.m(this);

        zj0 analytics = zj0.a();

        if (LeakCanary.isInAnalyzerProcess(this)) {
            return;
        }
        refWatcher = LeakCanary.install(this);

        //--<<Handle uncaught exception>>----------------------------------------------------------
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> handleUncaughtException(t, e));

        try {
            // A failure here is reported with code "1", but startup continues.
            analytics.e(AppUtils.getUserId(this));
        } catch (Exception exception) {
            exception.printStackTrace();
            AppUtils.reportError(this, "1", exception);
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        AppUtils.log(TAG, "onTerminate()", Log.DEBUG);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        AppUtils.log(TAG, "onLowMemory()", Log.DEBUG);
    }

    //==============================================================================================

    /**
     * It will be called by OS only.
     */
    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    private void handleUncaughtException(Thread t, Throwable e) {
        AppUtils.log(TAG, "Uncaught exception", Log.DEBUG);
        e.printStackTrace();

        AppUtils.reportError(this.getApplicationContext(), "0", e);

        // Start new process after exception
        Intent mStartActivity = new Intent(this.getApplicationContext(), MainActivity.class);
        // FLAG_ACTIVITY_NEW_TASK is required because the start is made from a non-activity
        // context; CLEAR_TOP clears activities above an existing MainActivity.
        mStartActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // SQLITE_FULL
        if (e instanceof SQLiteFullException || e.getCause() instanceof SQLiteFullException) {
            mStartActivity.putExtra("main_activity_intent_exit", true);
        }
        startActivity(mStartActivity);

        // The process is ended right after the restart is requested, so the new MainActivity does
        // not run on the crashed process.
        System.exit(0);
    }
}
