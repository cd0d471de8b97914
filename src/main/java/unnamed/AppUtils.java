/*
 * Static helpers used across the app. init should run first, because log and reportError append
 * timestamped lines to the log file only once a context is known. Every preference getter and
 * setter goes through the default SharedPreferences, and higher-level methods build on them:
 * getSourceType reads prefAffirmationSource through getPrefByteList, setupFirstRun seeds the
 * language, categories and sources, and prepareForLoading rewrites the stored affirmation JSON.
 * The shared SimpleDateFormat fields keep state between calls, so the methods here use them under
 * a lock. beforeBackgroundTask and afterBackgroundTask are meant to be called as a pair around a
 * task.
 */
package unnamed;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.Spanned;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import androidx.core.text.HtmlCompat;
import androidx.exifinterface.media.ExifInterface;
import androidx.preference.PreferenceManager;

import com.lanmevik.affirmations.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * Shared helpers: logging to Logcat and the app's log file, preferences, files, screen facts,
 * day backgrounds, first-run setup and the "@e@" reply encoding.
 */
public final class AppUtils {

    public static final String TAG = AppUtils.class.getSimpleName();
    /** The app's log file in the files dir; SendLogsTask uploads it. */
    public static final String LOG_FILE = "affirmations.log";

    /**
     * Shared, so prepareForLoading formats with it under a lock on it; the day text it yields is
     * compared with the stored shift expiry.
     */
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    /**
     * The EXIF DateTime layout; registerImage locks on it while formatting.
     */
    public static final SimpleDateFormat exifDateFormat = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US);
    /**
     * Used only inside the synchronized appendLog, which keeps its calls one at a time.
     */
    private static final SimpleDateFormat logTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);

    /** OEM power-manager and protected-apps screens. */
    public static final Intent[] protectedAppIntents = {
            component("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity"),
            component("com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"),
            component("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"),
            component("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"),
            component("com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.AddWhiteListActivity"),
            component("com.letv.android.letvsafe", "com.letv.android.letvsafe.AutobootManageActivity"),
            component("com.asus.mobilemanager", "com.asus.mobilemanager.MainActivity"),
            component("com.samsung.android.lool", "com.samsung.android.sm.ui.battery.BatteryActivity"),
    };

    /** Device languages in the order of R.array.languagesCodes. */
    private static final List<String> LANGUAGES = Arrays.asList("en", "fr", "cs", "ru", "de", "pl", "es", "in");

    /**
     * getBackgroundResource indexes these by day of year modulo the array length, so adding an
     * image changes which one each day gets.
     */
    private static final int[] PORTRAIT_BACKGROUNDS = {R.drawable.bg_portrait_0, R.drawable.bg_portrait_1, R.drawable.bg_portrait_2};
    private static final int[] LANDSCAPE_BACKGROUNDS = {R.drawable.bg_landscape_0, R.drawable.bg_landscape_1, R.drawable.bg_landscape_2};

    /** Set by init; until then log writes to Logcat only. */
    private static Context appContext;

    private AppUtils() {
    }

    /**
     * Each OEM screen is an Intent aimed at one explicit package and class.
     */
    private static Intent component(String packageName, String className) {
        return new Intent().setComponent(new ComponentName(packageName, className));
    }

    public static void init(Context context) {
        // Keeps the application context when there is one, so the static field does not hold on to
        // an activity.
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    // ---- Logging ----------------------------------------------------------------------------

    public static void log(String tag, String msg, int level) {
        // Levels below VERBOSE are raised to it for Logcat, while the file line keeps the number
        // given; for example, DEBUG writes "3 TAG: msg".
        Log.println(Math.max(level, Log.VERBOSE), tag, msg);
        if (appContext != null) {
            appendLog(appContext, level + " " + tag + ": " + msg);
        }
    }

    public static void reportError(Context context, String code, Throwable e) {
        Log.e(TAG, "Error " + code, e);
        // A null context falls back to the one from init; with neither, the error reaches Logcat
        // only.
        Context target = context != null ? context : appContext;
        if (target != null) {
            appendLog(target, "E " + code + ": " + Log.getStackTraceString(e));
        }
    }

    private static synchronized void appendLog(Context context, String line) {
        // The file is opened in append mode for each line; on IOException the line is dropped with
        // a Logcat warning rather than passed to the caller.
        try (FileOutputStream out = new FileOutputStream(getFile(context, LOG_FILE), true)) {
            out.write((logTimeFormat.format(new Date()) + " " + line + "\n").getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            Log.w(TAG, "log file: " + e);
        }
    }

    // ---- Preferences (the preference screen's default SharedPreferences) --------------------

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static boolean getPrefBoolean(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    public static void savePrefBoolean(Context context, String key, boolean value) {
        // apply updates the in-memory preferences at once and writes them to disk in the
        // background.
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static long getPrefLong(Context context, String key, long defValue) {
        return prefs(context).getLong(key, defValue);
    }

    public static void savePrefLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }

    public static String getPreference(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static void savePrefString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static Set<String> getStringSet(Context context, String key, Set<String> defValues) {
        return prefs(context).getStringSet(key, defValues);
    }

    public static void savePrefStringSet(Context context, String key, Set<String> values) {
        prefs(context).edit().putStringSet(key, values).apply();
    }

    /** The string set under key as numbers, in ascending order. */
    public static ArrayList<Byte> getPrefByteList(Context context, String key) {
        ArrayList<Byte> list = new ArrayList<>();
        // Each stored string must parse as a byte (-128 to 127), or NumberFormatException ends the
        // call; the empty default gives an empty list.
        for (String value : getStringSet(context, key, new HashSet<>())) {
            list.add(Byte.parseByte(value));
        }
        // Sorting fixes the order, since a HashSet gives none; for example, {"2","1"} becomes [1,
        // 2].
        Collections.sort(list);
        return list;
    }

    // ---- UI, network, files -----------------------------------------------------------------

    public static Toast showToast(Context context, String text, int duration) {
        // The toast is shown before it is returned, so a caller can cancel it early.
        Toast toast = Toast.makeText(context, text, duration);
        toast.show();
        return toast;
    }

    @SuppressWarnings("deprecation")
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No ConnectivityManager or no active network counts as offline.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** A file in the app's files dir, or null without a context. */
    public static File getFile(Context context, String name) {
        return context == null ? null : new File(context.getFilesDir(), name);
    }

    public static Date removeTime(Date date) {
        // Gives midnight of the same day in the default time zone; for example, 18:30:05.250
        // becomes 00:00:00.000.
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }

    /** Stamps the JPEG's EXIF DateTime with the day it was drawn for. */
    public static void registerImage(Context context, File file, Date date) throws IOException {
        ExifInterface exif = new ExifInterface(file.getAbsolutePath());
        // The shared EXIF format is locked while formatting, since SimpleDateFormat keeps state
        // between calls.
        synchronized (exifDateFormat) {
            exif.setAttribute(ExifInterface.TAG_DATETIME, exifDateFormat.format(date));
        }
        // Writes the changed attributes back into the file itself.
        exif.saveAttributes();
    }

    public static int getOrientation(Context context) {
        return context.getResources().getConfiguration().orientation;
    }

    public static boolean isTablet(Context context) {
        // 600dp is the usual tablet threshold, and the smallest width does not change with
        // rotation.
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static boolean isLandscapeAllowed(Context context) {
        // Landscape follows the tablet check only.
        return isTablet(context);
    }

    public static int getScreenWidthDp(Context context) {
        return context.getResources().getConfiguration().screenWidthDp;
    }

    public static int getDisplayWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getDisplayHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** Pixels to scaled pixels (sp). */
    @SuppressWarnings("deprecation")
    public static float getScaledSize(Context context, float px) {
        // For example, 42 px at a scaled density of 3.0 gives 14 sp; the density includes the
        // user's font scale.
        return px / context.getResources().getDisplayMetrics().scaledDensity;
    }

    public static Bitmap createMutableCopy(Context context, Bitmap bitmap) {
        // A mutable ARGB_8888 copy that can be drawn on; the source bitmap is not changed.
        return bitmap.copy(Bitmap.Config.ARGB_8888, true);
    }

    public static Spanned fromHtml(Context context, String html) {
        // Legacy mode separates block elements such as paragraphs with blank lines.
        return HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY);
    }

    /**
     * The day's background: the day of the year picks one of the orientation's images
     * (1 portrait, 2 landscape). No caller passes true for the flag, which changes nothing.
     */
    public static int getBackgroundResource(Context context, Date date, int orientation, boolean flag) {
        // Any orientation other than landscape, including undefined, uses the portrait images.
        int[] backgrounds = orientation == Configuration.ORIENTATION_LANDSCAPE ? LANDSCAPE_BACKGROUNDS : PORTRAIT_BACKGROUNDS;
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // For example, day 45 of the year gives 45 % 3 = 0, the first image; the pick cycles every
        // three days and restarts with the year.
        return backgrounds[cal.get(Calendar.DAY_OF_YEAR) % backgrounds.length];
    }

    /** The categories entry for a categoriesCodes code; empty for an unknown code. */
    public static String getCategoryName(Context context, String code) {
        // categoriesCodes and categories must be parallel arrays, since the code's index picks the
        // name.
        int index = Arrays.asList(context.getResources().getStringArray(R.array.categoriesCodes)).indexOf(code);
        return index < 0 ? "" : context.getResources().getStringArray(R.array.categories)[index];
    }

    /**
     * 1 (public) or 2 (own) from prefAffirmationSource. With both chosen (or none) the calendar
     * day that the shift names decides: even days public, odd days own.
     */
    public static byte getSourceType(Context context, DayShift dayShift) {
        ArrayList<Byte> sources = getPrefByteList(context, "prefAffirmationSource");
        // A single chosen source decides alone: 2 gives own, and any other single value gives
        // public.
        if (sources.size() == 1) {
            return sources.get(0) == 2 ? (byte) 2 : (byte) 1;
        }
        Calendar cal = Calendar.getInstance();
        // The day looked at is today moved by the shift's day count.
        cal.setTime(AffirmationHelper.Companion.addDays(new Date(), dayShift.getShift()));
        // Adding the zone and DST offsets makes the day count turn at local midnight rather than
        // UTC; for example, local day number 19000 is even and gives 1, and 19001 gives 2.
        long localMillis = cal.getTimeInMillis() + cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET);
        return (localMillis / 86400000L) % 2 == 0 ? (byte) 1 : (byte) 2;
    }

    /** An id made once per install and kept. */
    public static String getUserId(Context context) {
        String id = getPreference(context, "prefUserId", "");
        // An empty stored value, the default, triggers a new random UUID, which is saved so later
        // calls return it.
        if (id.isEmpty()) {
            id = UUID.randomUUID().toString();
            savePrefString(context, "prefUserId", id);
        }
        return id;
    }

    public static boolean isRooted() {
        String[] paths = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/su", "/su/bin/su",
                "/system/sd/xbin/su", "/data/local/su", "/data/local/bin/su", "/data/local/xbin/su"};
        for (String path : paths) {
            // The existence of any one of the listed su binaries is enough to answer true.
            if (new File(path).exists()) return true;
        }
        return false;
    }

    public static boolean isIntentAvailable(Context context, Intent intent) {
        // True when at least one activity resolves the intent with the default category.
        return !context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
    }

    public static boolean isPlayServicesCheckSkipped() {
        return false;
    }

    public static boolean isBillingDisabled() {
        return false;
    }

    // ---- Data set-up ------------------------------------------------------------------------

    /** Language from the device locale, every category and every source. */
    public static void setupFirstRun(Context context) {
        String language = Locale.getDefault().getLanguage();
        // Java names Indonesian "in" or "id" depending on its version.
        int index = LANGUAGES.indexOf("id".equals(language) ? "in" : language);
        String[] languageCodes = context.getResources().getStringArray(R.array.languagesCodes);
        // An unlisted language, or an index past the end of languagesCodes, stores the code "1";
        // for example, "de" is index 4 and stores languageCodes[4].
        savePrefString(context, "prefLanguage", index >= 0 && index < languageCodes.length ? languageCodes[index] : "1");
        // Every code in categoriesCodes and sourcesCodes is chosen at first, so getSourceType lets
        // the day decide unless sourcesCodes has a single entry.
        savePrefStringSet(context, "prefCategory",
                new HashSet<>(Arrays.asList(context.getResources().getStringArray(R.array.categoriesCodes))));
        savePrefStringSet(context, "prefAffirmationSource",
                new HashSet<>(Arrays.asList(context.getResources().getStringArray(R.array.sourcesCodes))));
    }

    /** Upgrade from below version 33: drops the old selection and the cached images. */
    public static void migrateData(Context context) {
        AffirmationHelper.Companion.clearAffirmationData(context);
        AffirmationHelper.Companion.deleteTempImages(context);
    }

    /** Empties both tables, seeds them again, and drops the selection and the images. */
    public static void clearDatabase(Context context) {
        AffirmationDatabase database = AffirmationDatabase.getInstance(context);
        database.truncateTable("AFFIRMATION");
        database.truncateTable("AFFIRMATION_PRIVATE");
        database.seedAffirmations();
        migrateData(context);
    }

    /** A day shift set on an earlier date goes back to Today. */
    public static void prepareForLoading(Context context) {
        AffirmationStore.AffirmationsData data = AffirmationHelper.Companion.loadAffirmationData(context);
        String today;
        // Today's date as yyyy-MM-dd text, formatted under the shared format's lock.
        synchronized (dateFormat) {
            today = dateFormat.format(new Date());
        }
        // The shift holds only on the day stored as its expiry and reverts on any other day; for
        // example, an expiry of yesterday differs from today's text and triggers the reset.
        if (data.getDayShift() != DayShift.Today && !today.equals(data.getDayShiftExpires())) {
            data.setDayShift(DayShift.Today);
            data.setDayShiftExpires("");
            // Saved back as JSON under prefAffirmationData so the reset lasts beyond this call.
            savePrefString(context, "prefAffirmationData", new AffirmationStore().toJsonString(data));
        }
    }

    // ---- Background work: the screen keeps its orientation while a task runs ----------------

    public static void beforeBackgroundTask(Context context) {
        // Locking keeps the current orientation so a rotation does not recreate the activity
        // mid-task; contexts that are not activities are left alone.
        if (context instanceof Activity) {
            ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        }
    }

    /**
     * Hands orientation back to the system; without the paired call after beforeBackgroundTask,
     * the screen stays locked.
     */
    public static void afterBackgroundTask(Context context) {
        if (context instanceof Activity) {
            ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }

    // ---- Strings ------------------------------------------------------------------------------

    /** AES key: the first 16 bytes of the passphrase's SHA-256. */
    public static SecretKey createKey(String passphrase) throws GeneralSecurityException {
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(passphrase.getBytes(StandardCharsets.UTF_8));
        // Only the first 16 of the 32 hash bytes are kept, which gives a 128-bit key.
        return new SecretKeySpec(Arrays.copyOf(hash, 16), "AES");
    }

    /** Base64 text of AES/ECB/PKCS5Padding bytes back to UTF-8 text. */
    public static String decrypt(String text, SecretKey key) throws GeneralSecurityException {
        // ECB with PKCS5 padding must match how the text was encrypted.
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, key);
        // Surrounding whitespace is trimmed before Base64 decoding; a wrong key or damaged text
        // fails in doFinal with a GeneralSecurityException.
        return new String(cipher.doFinal(Base64.decode(text.trim(), Base64.DEFAULT)), StandardCharsets.UTF_8);
    }

    /** The code hides a string here; it is handed back as given (nothing is decoded). */
    public static String decodeString(Context context, String text) {
        return text;
    }
}
