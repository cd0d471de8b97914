/*
 * Robolectric tests of the feed button on InfoActivity, which opens a browsable view intent for
 * the feed in the chosen language. openWithLanguage saves prefLanguage before building the screen
 * so the screen reads that code. tapRss clicks the second child of the view holding i_getInvolved.
 */
package com.lanmevik.affirmations;

import android.content.Intent;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.AppUtils;

import static com.lanmevik.affirmations.AppTestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InfoActivityTest {

    private InfoActivity openWithLanguage(String code) {
        AppUtils.savePrefString(app(), "prefLanguage", code);
        return Robolectric.buildActivity(InfoActivity.class).setup().get();
    }

    private static void tapRss(InfoActivity activity) {
        ((ViewGroup) activity.findViewById(R.id.i_getInvolved).getParent()).getChildAt(1).performClick();
    }

    @Test
    public void rssButtonOpensTheFeedOfTheChosenLanguage() {
        // Language code 3 leads to the feed path for "cs", as the expected address shows.
        InfoActivity activity = openWithLanguage("3");
        tapRss(activity);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertTrue(started.hasCategory(Intent.CATEGORY_BROWSABLE));
        assertEquals("http://www.rssfeed.example/rss/cs/rss.xml", started.getDataString());
    }

    @Test
    public void unknownLanguageCodeGivesTheEnglishFeed() {
        // Code 42 is not a known language code, so the English feed is used.
        InfoActivity activity = openWithLanguage("42");
        tapRss(activity);
        assertEquals("http://www.rssfeed.example/rss/en/rss.xml", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void withNoAppForTheFeedTheFailureIsLoggedAndTheScreenStays() throws Exception {
        InfoActivity activity = openWithLanguage("2");
        // checkActivities(true) makes startActivity throw ActivityNotFoundException when nothing
        // resolves the intent; the screen logs the error to the log file and stays open.
        shadowOf(app()).checkActivities(true);
        tapRss(activity);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
        String log = AppTestSupport.logFileText();
        assertTrue(log, log.contains("ActivityNotFoundException"));
    }
}
