/*
 * Drives PreferencesActivity's fragment under Robolectric with a local server. Each test starts
 * with both categories and both sources selected and prefAffirmationData holding "{}", so clearing
 * it shows up as "". Preferences change either through tap(), which clicks the row in the
 * fragment's RecyclerView, or through choose(), which stores a value only if the change listener
 * accepts it, as a list dialog's OK does. Tests then check the stored preferences, toasts,
 * notification, widget views, wallpaper, database row counts and started intents.
 */
package com.lanmevik.affirmations;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.WallpaperManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.preference.ListPreference;
import androidx.preference.MultiSelectListPreference;
import androidx.preference.PreferenceGroup;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import standin.AffirmationServer;
import standin.WallpaperServiceShadow;
import unnamed.AffirmationDatabase;
import unnamed.AppUtils;
import unnamed.NotificationHelper;

import static com.lanmevik.affirmations.AppTestSupport.app;
import static com.lanmevik.affirmations.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PreferencesActivityTest {

    /**
     * Both categories or both sources; used as the starting selection and as what a refused change
     * must leave in place.
     */
    private static final Set<String> BOTH = new HashSet<>(Arrays.asList("1", "2"));

    private AffirmationServer server;
    private PreferencesActivity activity;
    private PreferencesActivity.PreferencesFragment fragment;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
        AppUtils.init(app());
        // Saved before open() so the fragment reads them when it is created.
        AppUtils.savePrefStringSet(app(), "prefCategory", BOTH);
        AppUtils.savePrefStringSet(app(), "prefAffirmationSource", BOTH);
        AppUtils.savePrefString(app(), "prefAffirmationData", "{}");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void open() {
        activity = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
        // open() must run before tap or choose, since both go through this fragment.
        fragment = (PreferencesActivity.PreferencesFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    /** Taps the preference's row on the screen. */
    private void tap(String key) {
        RecyclerView list = fragment.getListView();
        // RecyclerView makes view holders only after measure and layout; a 480x1600 pass gives
        // rows for each key tapped here, without which findViewHolderForAdapterPosition could
        // return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        // Maps the preference key to its row's adapter position.
        int position = ((PreferenceGroup.PreferencePositionCallback) list.getAdapter()).getPreferenceAdapterPosition(key);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** What a list dialog does when closed with OK. */
    private static void choose(MultiSelectListPreference preference, Set<String> values) {
        // Mirrors the dialog: if the listener returns false, the stored values are left untouched.
        if (preference.callChangeListener(values)) preference.setValues(values);
    }

    private void choose(String key, String value) {
        ListPreference preference = fragment.findPreference(key);
        if (preference.callChangeListener(value)) preference.setValue(value);
    }

    private static String pref(String key) {
        return AppTestSupport.prefs().getString(key, null);
    }

    @Test
    public void emptyCategoryOrSourceChoiceIsRefused() {
        open();
        // An empty set is refused with a toast for each preference (two in all); both sets stay
        // BOTH and prefAffirmationData keeps "{}".
        choose(fragment.categoryPreference, new HashSet<>());
        assertEquals(app().getString(R.string.pleaseSelectLeastOneItem), ShadowToast.getTextOfLatestToast());
        choose(fragment.affirmationSourcePreference, new HashSet<>());
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(BOTH, AppUtils.getStringSet(app(), "prefCategory", null));
        assertEquals(BOTH, AppUtils.getStringSet(app(), "prefAffirmationSource", null));
        assertEquals("{}", pref("prefAffirmationData"));
    }

    @Test
    public void anotherChoiceIsKeptClearsTheSelectionAndAsksForARestart() {
        open();
        // An accepted change is saved, the summary shows the chosen category's name,
        // prefAffirmationData is cleared to "" and a restart toast appears.
        choose(fragment.categoryPreference, new HashSet<>(Collections.singleton("2")));
        assertEquals(Collections.singleton("2"), AppUtils.getStringSet(app(), "prefCategory", null));
        assertEquals("Citations", fragment.categoryPreference.getSummary().toString());
        assertEquals("", pref("prefAffirmationData"));
        assertEquals(app().getString(R.string.pleaseRestartApp), ShadowToast.getTextOfLatestToast());

        // Refilled so that the source change can be seen clearing it again.
        AppUtils.savePrefString(app(), "prefAffirmationData", "{}");
        choose(fragment.affirmationSourcePreference, new HashSet<>(Collections.singleton("2")));
        assertEquals(Collections.singleton("2"), AppUtils.getStringSet(app(), "prefAffirmationSource", null));
        assertEquals("", pref("prefAffirmationData"));
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void languageChangeClearsTheSelection() {
        open();
        choose("prefLanguage", "3");
        assertEquals("", pref("prefAffirmationData"));
        assertEquals(app().getString(R.string.pleaseRestartApp), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void notificationIsCancelledWhenEitherSwitchIsOff() {
        AppUtils.savePrefBoolean(app(), "prefShowNoti", true);
        open();
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationHelper helper = new NotificationHelper(app());
        helper.showNotification("Hi", null, null, null);
        // A notification is posted first. The keep switch starts off, so the first tap turns it on
        // and the notification stays; the second tap turns it off and cancels it. After keep is
        // turned back on and the notification is posted again, turning prefShowNoti off cancels it
        // too.
        tap("prefShowNotiKeep"); // both on
        assertEquals(1, shadowOf(manager).size());
        tap("prefShowNotiKeep"); // keep off
        assertEquals(0, shadowOf(manager).size());
        tap("prefShowNotiKeep");
        helper.showNotification("Hi", null, null, null);
        tap("prefShowNoti"); // show off
        assertEquals(0, shadowOf(manager).size());
    }

    @Test
    public void authorFontSizeAndColourRefreshTheWidget() {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app()));
        // The widget is created before open(), so each author, font-size or colour change must
        // redraw it, as read back through getViewFor.
        int widgetId = widgets.createWidget(WidgetProvider.class, R.layout.widget_layout);
        open();
        tap("prefShowAuthor");
        TextView author = widgets.getViewFor(widgetId).findViewById(R.id.widgetAuthor);
        assertEquals(View.VISIBLE, author.getVisibility());
        choose("prefWidgetFontSize", "1");
        TextView text = widgets.getViewFor(widgetId).findViewById(R.id.widgetAffirmation);
        // Font size "1" must give the textSizeLarge dimension, compared within half a pixel.
        assertEquals(app().getResources().getDimension(R.dimen.textSizeLarge), text.getTextSize(), 0.5f);
        choose("prefWidgetFontColor", "#000000");
        assertEquals(Color.BLACK, ((TextView) widgets.getViewFor(widgetId).findViewById(R.id.widgetAffirmation)).getCurrentTextColor());
    }

    @Test
    @Config(shadows = WallpaperServiceShadow.class)
    public void wallpaperSwitchSetsOrClearsTheWallpaper() throws Exception {
        // An 8x8 JPEG is written as the wallpaper image; the first tap sets it as the system
        // wallpaper and the second clears it, and each is awaited because it completes
        // asynchronously.
        try (FileOutputStream out = new FileOutputStream(AppUtils.getFile(app(), "affirmWallpaper.jpg"))) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        open();
        WallpaperManager wallpapers = WallpaperManager.getInstance(app());
        tap("prefSetWallpaper");
        waitUntil(() -> shadowOf(wallpapers).getBitmap(WallpaperManager.FLAG_SYSTEM) != null);
        tap("prefSetWallpaper");
        waitUntil(() -> shadowOf(wallpapers).getBitmap(WallpaperManager.FLAG_SYSTEM) == null);
    }

    @Test
    public void cleanDatabaseAsksThenReseedsAndRestartsTheMainScreen() {
        AffirmationDatabase database = AffirmationDatabase.getInstance(app());
        // One own row plus the seed rows makes 9. NEGATIVE leaves the count at 9; POSITIVE reseeds
        // both tables to 8 rows, clears prefAffirmationData and starts MainActivity with the
        // update extra.
        database.insertAffirmation("AFFIRMATION_PRIVATE", (byte) 1, (byte) 1, "Mine.", "null");
        open();
        tap("prefClean");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals(9, database.getRowCount("AFFIRMATION_PRIVATE"));
        tap("prefClean");
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(8, database.getRowCount("AFFIRMATION_PRIVATE"));
        assertEquals(8, database.getRowCount("AFFIRMATION"));
        assertEquals("", pref("prefAffirmationData"));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.hasExtra("com.lanmevik.affirmations.ACTIVITY_UPDATE"));

        // Offline, the clean item opens no new dialog (the latest is still the earlier one) and
        // shows the no-internet toast instead.
        AppTestSupport.offline();
        tap("prefClean");
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(app().getString(R.string.noInternetConnection), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sendLogsUploadsTheLogFileWhenOnline() throws Exception {
        open();
        tap("prefSendLogs");
        assertEquals(app().getString(R.string.thankYou), ShadowToast.getTextOfLatestToast());
        // The upload finishes asynchronously under a dialog; once the dialog closes, the server
        // holds the log containing onCreatePreferences() and the local log file no longer does.
        waitUntil(() -> !fragment.dialog.isShowing());
        assertTrue(server.logs().get(0).contains("onCreatePreferences()"));
        assertFalse(AppTestSupport.logFileText().contains("onCreatePreferences()"));

        AppTestSupport.offline();
        tap("prefSendLogs");
        AppTestSupport.settle();
        assertEquals(app().getString(R.string.noInternetConnection), ShadowToast.getTextOfLatestToast());
        // Offline, nothing is uploaded, so the server still holds exactly one log.
        assertEquals(1, server.logs().size());
    }

    @Test
    public void rateShareAndPrivacyOpenTheirPages() {
        open();
        tap("prefRating");
        // The three items open the market page for this package, a text share with the store link,
        // and the privacy page; the final null check shows that no other activity was started.
        assertEquals("market://details?id=com.lanmevik.affirmations", shadowOf(activity).getNextStartedActivity().getDataString());
        tap("prefShareApp");
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Check out this app: https://play.google.com/store/apps/details?id=com.lanmevik.affirmations",
                share.getStringExtra(Intent.EXTRA_TEXT));
        tap("prefPrivacyPolicy");
        assertEquals("http://www.policy-site.example/android/privacyPolicy.html", shadowOf(activity).getNextStartedActivity().getDataString());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void summariesShowCategoriesRowCountAndVersion() {
        // The count in the info summary adds both tables: 8 public rows plus 9 own rows (8 seed
        // plus the one inserted) gives 17.
        AffirmationDatabase.getInstance(app()).insertAffirmation("AFFIRMATION_PRIVATE", (byte) 1, (byte) 1, "Mine.", "null");
        open();
        assertEquals("Affirmations + Citations", fragment.categoryPreference.getSummary().toString());
        assertEquals("Affirmations: 17\nLast update: ", fragment.infoPreference.getSummary().toString());
        assertEquals("0.9.5 (0131)", fragment.versionPreference.getSummary().toString());
    }
}
