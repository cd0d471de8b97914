/*
 * Robolectric tests of how MainActivity picks yesterday's, today's and tomorrow's affirmations
 * from the database and moves between them. Each test starts a server, which also clears the
 * database singleton. The helpers insert rows whose content names their table, category, language
 * and popularity, so the shown text identifies the row, and they read the stored picks back
 * through loadAffirmationData. The tests go offline before protectedAppDone so the server adds no
 * rows. They then wait with awaitShown and compare the picks, the SHOWED columns and the displayed
 * text.
 */
package com.lanmevik.affirmations;

import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;

import standin.AffirmationServer;
import unnamed.AffirmationDatabase;
import unnamed.AffirmationHelper;
import unnamed.AffirmationStore;
import unnamed.AppUtils;
import unnamed.DayShift;
import unnamed.FindAffirmationTask;

import static com.lanmevik.affirmations.AppTestSupport.*;
import static org.junit.Assert.*;

/** Yesterday's, today's and tomorrow's picks from the database, and the swipes between them. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityFindTest {
    private AffirmationServer server;

    @Before
    public void setUp() throws Exception {
        server = startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static AffirmationDatabase db() {
        return AffirmationDatabase.getInstance(app());
    }

    /** A row of this table, category and language with this popularity; its content names them. */
    private static long add(String table, int category, int language, int popularity) {
        // For example, add("AFFIRMATION", 2, 2, 5) stores the content "AFFIRMATION 2/2 5".
        String content = table + " " + category + "/" + language + " " + popularity;
        long id = db().insertAffirmation(table, (byte) category, (byte) language, content, "Ann");
        // Popularity is added after the insert, which is how each row reaches its given value.
        db().addPopularity(table, id, (byte) popularity);
        return id;
    }

    private static AffirmationStore.AffirmationsData data() {
        return AffirmationHelper.Companion.loadAffirmationData(app());
    }

    /**
     * Formats the date shift days from now with the app's date format, so day(0) is today and
     * day(-1) is yesterday.
     */
    private static String day(int shift) {
        return AppUtils.dateFormat.format(AffirmationHelper.Companion.addDays(new Date(), shift));
    }

    /**
     * The table depends on the shift, because each day's pick can come from a different table.
     */
    private static String content(DayShift shift, long id) {
        return db().getAffirmation(FindAffirmationTask.getTableName(app(), shift), id).get("CONTENT");
    }

    /** English rows of category 2 in both tables: ids 9, 10, 11 with popularity 3, 2, 1 in each. */
    private static MainActivity openOwnAndPublic() {
        // Both sources are chosen, so picks can come from both tables.
        MainActivity a = openMain("1", "2");
        prefs().edit().putString("prefLanguage", "1").putStringSet("prefCategory", Collections.singleton("2")).commit();
        for (String table : new String[]{"AFFIRMATION", "AFFIRMATION_PRIVATE"}) {
            // Each table receives ids 9, 10 and 11 with popularity 3, 2 and 1.
            for (int popularity = 3; popularity > 0; popularity--) add(table, 2, 1, popularity);
        }
        offline();
        return a;
    }

    @Test
    public void picksByLanguageAndCategoryLeastShownThenMostPopular() {
        MainActivity a = openMain("1");
        prefs().edit().putString("prefLanguage", "2").putStringSet("prefCategory", Collections.singleton("2")).commit();
        long low = add("AFFIRMATION", 2, 2, 0);
        long top = add("AFFIRMATION", 2, 2, 5);
        long middle = add("AFFIRMATION", 2, 2, 3);
        long shown = add("AFFIRMATION", 2, 2, 9);
        // This row is the most popular but has already been shown once, so it is skipped.
        db().updateShowed("AFFIRMATION", shown, (short) 1, "2000-01-01");
        // These three rows have a different category, a different language, or come from the
        // private table, which the chosen source "1" leaves out.
        add("AFFIRMATION", 1, 2, 9);
        add("AFFIRMATION", 2, 1, 9);
        add("AFFIRMATION_PRIVATE", 2, 2, 9);
        offline();
        a.protectedAppDone();
        awaitShown(1);

        // Among the unshown matches with popularity 0, 5 and 3, today gets 5, tomorrow gets 3 and
        // yesterday gets 0.
        assertEquals(low, data().getYesterday().getId());
        assertEquals(top, data().getToday().getId());
        assertEquals(middle, data().getTomorrow().getId());
        assertEquals("AFFIRMATION 2/2 5", a.affirmationView.getText().toString());
        // Showing today's pick marks it shown once with today's date.
        assertEquals("1", db().getAffirmation("AFFIRMATION", top).get("SHOWED"));
        assertEquals(day(0), db().getAffirmation("AFFIRMATION", top).get("SHOWED_DATE"));
    }

    @Test
    public void noCategoriesFilterByTheConfiguredOnes() {
        // An empty category list gives the same rows as categories 1 and 2, the ones configured.
        ArrayList<HashMap<String, String>> rows = db().getAffirmationsFiltered(app(), "AFFIRMATION", "1", new ArrayList<>());
        assertFalse(rows.isEmpty());
        assertEquals(db().getAffirmationsFiltered(app(), "AFFIRMATION", "1", new ArrayList<>(Arrays.asList(1, 2))), rows);
    }

    @Test
    public void picksStayWithinTheDay() {
        MainActivity a = openOwnAndPublic();
        a.protectedAppDone();
        awaitShown(1);
        String before = AppUtils.getPreference(a, "prefAffirmationData", "");
        // A second find on the same day reuses the stored picks and does not raise today's SHOWED
        // count.
        a.findAffirmation();
        awaitShown(2);
        assertEquals(before, AppUtils.getPreference(a, "prefAffirmationData", ""));
        String table = FindAffirmationTask.getTableName(a, DayShift.Today);
        assertEquals("1", db().getAffirmation(table, data().getToday().getId()).get("SHOWED"));
    }

    @Test
    public void nextDayMovesThePicksOneDayOn() {
        MainActivity a = openOwnAndPublic();
        // Yesterday's picks: its today (9) came from yesterday's table, its tomorrow (11) from today's.
        AffirmationStore.AffirmationsData picks = data();
        // The stored picks are set to yesterday 10, today 9 and tomorrow 11, and 9 is marked as
        // shown yesterday.
        picks.getYesterday().setId(10);
        picks.getToday().setId(9);
        picks.getTomorrow().setId(11);
        AppUtils.savePrefString(a, "prefAffirmationData", new AffirmationStore().toJsonString(picks));
        db().updateShowed(FindAffirmationTask.getTableName(a, DayShift.Yesterday), 9, (short) 1, day(-1));
        a.protectedAppDone();
        awaitShown(1);

        // On the next day today's 9 becomes yesterday, tomorrow's 11 becomes today, and 10 is
        // picked as the new tomorrow.
        assertEquals(9, data().getYesterday().getId());
        assertEquals(11, data().getToday().getId());
        assertEquals(10, data().getTomorrow().getId());
        assertEquals(content(DayShift.Today, 11), a.affirmationView.getText().toString());
        assertEquals(day(0), db().getAffirmation(FindAffirmationTask.getTableName(a, DayShift.Today), 11).get("SHOWED_DATE"));
    }

    /**
     * A 20 ms drag from x=500 by dx with a small vertical drift; a negative dx is a leftward
     * swipe.
     */
    private static void swipe(MainActivity a, float dx) {
        long t = SystemClock.uptimeMillis();
        a.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 500, 800, 0));
        a.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 500 + dx / 2, 805, 0));
        a.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 500 + dx, 810, 0));
    }

    @Test
    public void swipesMoveBetweenTheDaysAndKeepTheShift() {
        MainActivity a = openOwnAndPublic();
        a.protectedAppDone();
        awaitShown(1);
        AffirmationStore.AffirmationsData picks = data();

        // A left swipe shows tomorrow's pick, and that shift expires at the end of today.
        swipe(a, -300);
        awaitShown(2);
        assertEquals(DayShift.Tomorrow, data().getDayShift());
        assertEquals(day(0), data().getDayShiftExpires());
        assertEquals(content(DayShift.Tomorrow, picks.getTomorrow().getId()), a.affirmationView.getText().toString());
        // A second left swipe changes nothing, because there is no day beyond tomorrow.
        swipe(a, -300);
        assertEquals(DayShift.Tomorrow, data().getDayShift());

        // A right swipe returns to today and clears the expiry; another right swipe shows
        // yesterday.
        swipe(a, 300);
        awaitShown(3);
        assertEquals(DayShift.Today, data().getDayShift());
        assertEquals("", data().getDayShiftExpires());
        assertEquals(content(DayShift.Today, picks.getToday().getId()), a.affirmationView.getText().toString());
        swipe(a, 300);
        awaitShown(4);
        assertEquals(DayShift.Yesterday, data().getDayShift());
        assertEquals(content(DayShift.Yesterday, picks.getYesterday().getId()), a.affirmationView.getText().toString());
        // A third right swipe shows nothing new, so the count of setAffirmation lines stays at 4
        // and today's pick is left untouched.
        swipe(a, 300);
        assertEquals(4, logCount(MainActivity.TAG, "setAffirmation()"));
        assertEquals(picks.getToday(), data().getToday());
    }
}
