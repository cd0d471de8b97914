package com.lanmevik.affirmations;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.util.Log;

import unnamed.AnalyticsTracker;
import unnamed.AppUtils;
import unnamed.WidgetUpdater;

/**
 * Defines app widget behavior.
 *
 */
public class WidgetProvider extends AppWidgetProvider {
    public static final String TAG = WidgetProvider.class.getSimpleName();

    /**
     * Runs when the last instance of this widget is removed, so the removal is counted once.
     */
    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        AppUtils.log(TAG, "onDisabled()", Log.DEBUG);

        new AnalyticsTracker(context).selectWidget("Removed");
    }

    /**
     * Called when one or more app widgets of this provider have been added.
     * @param context application context
     */
    @Override
    public void onEnabled(Context context) {
        // Runs only when the first instance is placed, not for each later one.
        AppUtils.log(TAG, "onEnabled()", Log.DEBUG);

        new AnalyticsTracker(context).selectWidget("Created");
    }

    /**
     * Called to update the app widget.
     * @param context application context
     * @param appWidgetManager the <code>AppWidgetManager</code> instance
     * @param appWidgetIds An array of the AppWidgetIds for the app widget to be updated
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        AppUtils.log(TAG, "onUpdate()", Log.DEBUG);

        // Every update request, for any set of ids, goes through WidgetUpdater. The ids passed in
        // are not used here.
        new WidgetUpdater(context);
    }
}
