/*
 * Info screen that makes the links in its get-involved text clickable and opens a feed in the
 * user's language in a browser. onCreate reads the prefLanguage preference, maps it to a
 * two-letter feed code and stores the formatted rssUrl, which onRSSClick later passes to an
 * ACTION_VIEW intent. Both steps send analytics through the tracker created in onCreate, and the
 * lifecycle methods only log.
 */
package com.lanmevik.affirmations;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import unnamed.AnalyticsTracker;
import unnamed.AppUtils;
import androidx.appcompat.app.AppCompatActivity;

public class InfoActivity extends AppCompatActivity {

    public static final String TAG = InfoActivity.class.getSimpleName();
    public String rssUrl;
    public AnalyticsTracker tracker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.log(TAG, "onCreate", Log.DEBUG);
        setContentView(R.layout.activity_info);

        // "1" is used when the preference has never been set.
        String languageCode = AppUtils.getPreference(this, "prefLanguage", "1");

        String rssLocalized;
        // The default label shares the "1" branch, so any code outside "1" to "8", such as "9",
        // also yields "en", while "8" yields "in".
        switch (languageCode) {
            case "1":
                //--<<English-based>>-------------------------------------------------------
            default:
                rssLocalized = "en";
                break;
            case "2":
                //--<<French-based>>--------------------------------------------------------
                rssLocalized = "fr";
                break;
            case "3":
                //--<<Czech-based>>---------------------------------------------------------
                rssLocalized = "cs";
                break;
            case "4":
                //--<<Russian-based>>-------------------------------------------------------
                rssLocalized = "ru";
                break;
            case "5":
                //--<<German-based>>--------------------------------------------------------
                rssLocalized = "de";
                break;
            case "6":
                //--<<Polish-based>>--------------------------------------------------------
                rssLocalized = "pl";
                break;
            case "7":
                //--<<Spanish-based>>-------------------------------------------------------
                rssLocalized = "es";
                break;
            case "8":
                //--<<Indonesian-based>>----------------------------------------------------
                rssLocalized = "in";
                break;
        }

        // The code fills the %s slot, so preference "3" gives a URL whose language path segment is
        // cs.
        rssUrl = String.format("http://www.rssfeed.example/rss/%s/rss.xml", rssLocalized);

        try {
            TextView content = findViewById(R.id.i_getInvolved);
            // LinkMovementMethod makes the link spans in this text respond to taps; the null check
            // skips this when the layout has no such view.
            if (content != null) {
                content.setMovementMethod(LinkMovementMethod.getInstance());
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            AppUtils.reportError(this, "1", exception);
        }

        //--<<Analytics>>-------------------------------------------------------------------------
        tracker = new AnalyticsTracker(this);
        tracker.selectActivity(TAG);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppUtils.log(TAG, "onDestroy()", Log.DEBUG);
    }

    @Override
    public void onPause() {
        super.onPause();
        AppUtils.log(TAG, "onPause()", Log.DEBUG);
    }

    @Override
    public void onResume() {
        super.onResume();
        AppUtils.log(TAG, "onResume()", Log.DEBUG);

        //--<<Analytics>>---------------------------------------------------------------------
        tracker.trackScreen(this);
    }

    @Override
    public void onRestart() {
        super.onRestart();
        AppUtils.log(TAG, "onRestart()", Log.DEBUG);
    }

    @Override
    public void onStart() {
        super.onStart();
        AppUtils.log(TAG, "onStart()", Log.DEBUG);
    }

    @Override
    public void onStop() {
        super.onStop();
        AppUtils.log(TAG, "onStop()", Log.DEBUG);
    }

    //==============================================================================================

    public void onRSSClick(View v) {
        AppUtils.log(TAG, "onRSSCLick()", Log.DEBUG);

        try {
            Intent i = new Intent();
            i.setAction(Intent.ACTION_VIEW);
            // CATEGORY_BROWSABLE limits the target to activities that can be opened from a web
            // link.
            i.addCategory(Intent.CATEGORY_BROWSABLE);
            i.setData(Uri.parse(rssUrl));
            startActivity(i);
        } catch (Exception exception) {
            // Any failure, for example no installed app that can open the link, is reported with
            // code "1"; the RSS click is still tracked below.
            exception.printStackTrace();
            AppUtils.reportError(getApplicationContext(), "1", exception);
        }

        //--<<Analytics>>------------------------------------------------------------------------
        tracker.selectRss();
    }
}
