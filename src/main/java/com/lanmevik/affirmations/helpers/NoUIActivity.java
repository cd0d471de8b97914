/*
 * Reads the intent extras, and only for a rating action with id 2 or 3 turns the id into a +1 or
 * -1 vote for the affirmation id in the extras. The vote goes to the private table when the day's
 * source is 2. Otherwise it goes to the public table and, with a network, to the server as well.
 * Analytics, a thank-you toast and cancelling the notification (unless the user keeps it) follow,
 * and the activity finishes in every case.
 */
package com.lanmevik.affirmations.helpers;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.lanmevik.affirmations.R;

import unnamed.AffirmationApi;
import unnamed.AffirmationDatabase;
import unnamed.AffirmationHelper;
import unnamed.AnalyticsTracker;
import unnamed.AppUtils;
import unnamed.NotificationHelper;

/**
 * Started by the notification's like and dislike actions: rates the affirmation the way the
 * menu does, then finishes without showing anything.
 */
public class NoUIActivity extends Activity {

    public static final String TAG = NoUIActivity.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.log(TAG, "onCreate()", Log.DEBUG);

        Bundle extras = getIntent().getExtras();
        // Action 3 is a rating; id 2 is like and 3 is dislike.
        if (extras != null && extras.getInt("com.lanmevik.affirmations.intent.noti_action") == 3) {
            int action = extras.getInt("id");
            if (action == 2 || action == 3) {
                rate(extras.getLong("affirmationID"), action == 2 ? (byte) 1 : (byte) -1);
            }
        }
        // Runs whether or not a vote was made, so an intent without a rating also closes at once.
        finish();
    }

    private void rate(long affirmationId, byte add) {
        byte sourceType = AppUtils.getSourceType(this,
                AffirmationHelper.Companion.loadAffirmationData(this).getDayShift());

        AffirmationDatabase affirmationDatabase = AffirmationDatabase.getInstance(this);
        if (sourceType == 2) {
            affirmationDatabase.addPopularity("AFFIRMATION_PRIVATE", affirmationId, add);
        } else {
            affirmationDatabase.addPopularity("AFFIRMATION", affirmationId, add);
            // Offline the vote stays local only; this code does not queue the server call for
            // later.
            if (AppUtils.isNetworkAvailable(this)) {
                new AffirmationApi(this).setPopularity(affirmationId, add, null);
            }
        }
        new AnalyticsTracker(this).selectNotiRating(add > 0 ? "Like" : "Dislike");
        AppUtils.showToast(this, getString(R.string.thankYou), Toast.LENGTH_SHORT);

        if (!AppUtils.getPrefBoolean(this, "prefShowNotiKeep", false)) {
            new NotificationHelper(this).cancelNotification();
        }
    }
}
