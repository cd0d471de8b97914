// Stand-in for Firebase Analytics (com.google.firebase:firebase-analytics, served by no registry
// this build can reach). It keeps the events it is given and the current screen in memory, where
// a test can read them, and writes each one to Logcat. Nothing is sent anywhere.
package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FirebaseAnalytics {

    private static final String TAG = "FirebaseAnalytics";
    private static FirebaseAnalytics instance;

    private final Context context;
    private final List<LoggedEvent> events = new ArrayList<>();
    private String currentScreen;

    private FirebaseAnalytics(Context context) {
        this.context = context;
    }

    /** One instance per application; a new application (a new test) gets a fresh one. */
    public static synchronized FirebaseAnalytics getInstance(Context context) {
        Context application = context.getApplicationContext();
        if (instance == null || instance.context != application) {
            instance = new FirebaseAnalytics(application);
        }
        return instance;
    }

    /** A null screen name records the activity's class name, a null class override its class. */
    public synchronized void setCurrentScreen(Activity activity, String screenName, String screenClassOverride) {
        String screenClass = screenClassOverride != null ? screenClassOverride : activity.getClass().getSimpleName();
        currentScreen = screenName != null ? screenName : screenClass;
        Log.i(TAG, "screen: " + currentScreen + " (" + screenClass + ")");
    }

    public synchronized void logEvent(String name, Bundle params) {
        Bundle copy = params == null ? new Bundle() : new Bundle(params);
        events.add(new LoggedEvent(name, copy));
        Log.i(TAG, "event: " + name + " " + copy);
    }

    public synchronized String getCurrentScreen() {
        return currentScreen;
    }

    public synchronized List<LoggedEvent> getEvents() {
        return Collections.unmodifiableList(new ArrayList<>(events));
    }

    /** One logged event: its name and a copy of its parameters. */
    public static final class LoggedEvent {
        private final String name;
        private final Bundle params;

        LoggedEvent(String name, Bundle params) {
            this.name = name;
            this.params = params;
        }

        public String getName() {
            return name;
        }

        public Bundle getParams() {
            return params;
        }
    }

    public static class Param {
        public static final String ITEM_ID = "item_id";
        public static final String ITEM_NAME = "item_name";
        public static final String CONTENT_TYPE = "content_type";
    }

    public static class Event {
        public static final String ADD_TO_CART = "add_to_cart";
        public static final String SELECT_CONTENT = "select_content";
    }
}
