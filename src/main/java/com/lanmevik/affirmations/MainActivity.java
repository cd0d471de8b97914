/*
 * Shows one affirmation on the main screen and keeps the local database, wallpaper file, widget
 * and notification in step with it. A fresh start in onCreate checks Play services, migrates
 * preferences on first run or upgrade, and plays an intro animation; when the intro ends, the
 * protected-apps prompt appears, and its buttons and skip paths lead to protectedAppDone, which
 * calls getUpdate. getUpdate asks the server for affirmations newer than the last local id. The
 * reply passes through onUpdateLoaded, CreateJsonObjectTask, onCreateJSONObjectFinished and a
 * background insert, and onInsertFinished then either requests the next batch or runs
 * FindAffirmationTask, whose callback calls setAffirmation. The dialogs map, nextUpdateAfterUpdate
 * and affirmationId carry state between these callbacks, and horizontal flings move the display
 * between yesterday, today and tomorrow by rewriting the stored affirmation data.
 */
package com.lanmevik.affirmations;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GestureDetectorCompat;
import androidx.exifinterface.media.ExifInterface;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.core.content.FileProvider;

import com.lanmevik.affirmations.exception.NotWriteException;
import com.lanmevik.affirmations.helpers.NoUIActivity;

import java.io.File;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Random;
import java.util.Set;

import org.json.JSONObject;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import unnamed.NotificationHelper;
import unnamed.AppUtils;
import unnamed.AffirmationHelper;
import unnamed.AffirmationApi;
import unnamed.WidgetUpdater;
import unnamed.CreateJsonObjectTask;
import unnamed.FindAffirmationTask;
import unnamed.WallpaperBitmapTask;
import unnamed.SetWallpaperTask;
import unnamed.AffirmationStore;
import unnamed.DayShift;
import unnamed.AffirmationDatabase;
import unnamed.AnalyticsTracker;

/**
 * Each background task or API call started here is built with this activity as its listener and
 * reports back through one of the implemented callbacks. This is how the update, parse, insert,
 * find and wallpaper steps chain into one another.
 */
public class MainActivity extends AppCompatActivity implements AffirmationApi.UpdateListener, CreateJsonObjectTask.Listener, AffirmationDatabase.InsertListener, FindAffirmationTask.Listener, WallpaperBitmapTask.CompletionListener {

    /**
     * Used both as the log tag and as the screen name given to the analytics tracker in onCreate.
     */
    public static final String    TAG = MainActivity.class.getSimpleName ();
    public TextView affirmationView, authorView;
    public RelativeLayout mainRelativeLayout, introLayout;
    /**
     * Set to true by onCreateJSONObjectFinished when the server header says more data follows.
     * onInsertFinished reads it and clears it, so one inserted batch starts the request for the
     * next batch.
     */
    public boolean       nextUpdateAfterUpdate = false;
    /**
     * onTouchEvent feeds it every touch event, and it reports flings to SwipeListener.
     */
    public       GestureDetectorCompat  gestureDetector;

    public AnalyticsTracker tracker;
    public Resources        resources;

    /**
     * The int value is the key under which a dialog of this kind is stored in dialogs. These keys
     * are separate from the action codes 2 to 5 taken by showProgressDialog, which always stores
     * its dialog under PROGRESS_BAR whatever the action.
     */
    public enum DialogType {
        DEADLINE_DEMO(0),
        PROTECTED_APPS(1),
        PLAY_SERVICES(2),
        PROGRESS_BAR(3),
        NO_INTERNET(5);

        public final int value;

        DialogType(int newValue) {
            value = newValue;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Putting a dialog under a key that is already present replaces the entry, so only the latest
     * dialog of each kind can still be reached by dismissDialogs.
     */
    @SuppressLint ("UseSparseArrays")
    public HashMap <Integer, Dialog> dialogs = new HashMap<>();

    /**
     * Set by setAffirmation to the id of the affirmation on screen, and read by the like and
     * dislike menu actions. It keeps its default of 0 until an affirmation has been displayed.
     */
    public long affirmationId;

    /**
     * Past a fixed millisecond timestamp, shows a dialog that cannot be cancelled and whose only
     * button goes to openMarketPage, which finishes the activity. In that case the intro animation
     * and the update chain that follows it do not start from here.
     */
    public final void checkDeadline() {
        // Demo version expiry
        if (System.currentTimeMillis() > 1643673540000L) {
            String   msg    = resources.getString(R.string.appExpired);
            String   btnTxt = resources.getString(R.string.ok);
            Dialog dialog = new AlertDialog.Builder(this).
                    setMessage(msg).
                    setCancelable(false).
                    setPositiveButton(btnTxt, (dialogInterface, which) -> openMarketPage(dialogInterface, which)).create();
            dialog.show();
            // Stored so that dismissDialogs in onDestroy can close it.
            dialogs.put(DialogType.DEADLINE_DEMO.getValue(), dialog);
        } else {
            logoAnimation();
        }
    }

    /**
     * Returns true when AppUtils says to skip the check or when the library reports SUCCESS.
     * Otherwise it may show the library's resolution dialog, passing 9000 as the request code, and
     * returns false.
     */
    public final boolean checkPlayServices() {
        if (AppUtils.isPlayServicesCheckSkipped()) return true;
        GoogleApiAvailability
                playServices = GoogleApiAvailability.getInstance();
        int             resultCode   = playServices.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (playServices.isUserResolvableError(resultCode)) {
                Dialog errorDiag = playServices.getErrorDialog(this, resultCode, 9000);
                dialogs.put(DialogType.PLAY_SERVICES.getValue(), errorDiag);
                // When this method returns false, onCreate cancels this dialog right away if it is
                // showing, then shows a toast and finishes.
                errorDiag.show();
            }
            return false;
        }
        return true;
    }

    /*
     *** Interface (from AffirmationDatabase, update) ***
     */
    @Override
    public void onInsertFinished(boolean success) {
        AppUtils.log(TAG, "databaseAsyncOnTaskFinished: " + success, Log.DEBUG);
        // While more batches are pending, each insert finishing starts the next getUpdate
        // request. Only the last batch falls through to the display branch. The success flag only
        // reaches the log; both outcomes take the same path.
        if (nextUpdateAfterUpdate) {
            nextUpdateAfterUpdate = false;
            getUpdate();
        } else {
            // This is the last batch, or no batch continuation was requested. The stored day shift
            // is reset to today with an empty expiry and saved back as JSON, so the display goes
            // back to today's affirmation after new data arrives.
            AffirmationStore affirmationStore = new AffirmationStore ();
            AffirmationStore.AffirmationsData affirmationData = AffirmationHelper.
                    Companion.loadAffirmationData(this);
            affirmationData.setDayShiftExpires("");
            affirmationData.setDayShift(DayShift.Today);
            AppUtils.savePrefString (this, "prefAffirmationData", affirmationStore.toJsonString(affirmationData));

            // Without the cached wallpaper, createWallpaperIfNeeded reads no EXIF data and falls
            // back to its fixed timestamp, so the wallpaper is drawn again for the new
            // affirmation.
            File imageFile = AppUtils.getFile(this, "affirmWallpaper.jpg");
            if (imageFile.exists()) {
                //noinspection ResultOfMethodCallIgnored
                imageFile.delete();
            }

            // Without this image, the share action finds no file and sends plain text until the
            // file is written again.
            imageFile = AppUtils.getFile (this, "affirmShare.jpg");
            if (imageFile.exists()) {
                //noinspection ResultOfMethodCallIgnored
                imageFile.delete();
            }

            // Picks and displays an affirmation from the updated database. The result arrives in
            // onFindAffirmationFinished.
            findAffirmation();
        }
    }

    /*
     *** Protected Apps or Android Settings ***
     */
    public final void checkProtectedApp() {
        // Passes openBySetting as false, so the saved "do not show again" choice is honoured and
        // pressing Check starts the matched settings screen.
        AppUtils.log(TAG, "checkProtectedApp()", Log.DEBUG);
        showProtectedAppDialog(this, false);
    }

    /**
     * Goes through AppUtils.protectedAppIntents and builds a dialog for the first intent that
     * resolves on the device. When openBySetting is true, the first intent in the list is used
     * whether or not it resolves. The checkbox saves prefSkipCheckProtectedApp. When no intent
     * matches, the skip preference is set to true so later launches go straight on. Each button
     * and each skip or error path leads to protectedAppDone, directly or through onActivityResult.
     */
    public final void showProtectedAppDialog(Context context, boolean openBySetting) {
        boolean shouldOpen = false;
        boolean skip       = AppUtils.getPrefBoolean(context, "prefSkipCheckProtectedApp", false);

        try {
            if (!skip || openBySetting) {
                // The break after the first match means at most one dialog is shown per call.
                for (final Intent intent : AppUtils.protectedAppIntents) {
                    if (AppUtils.isIntentAvailable(context, intent) || openBySetting) {
                        shouldOpen = true;

                        CheckBox checkBox = new AppCompatCheckBox(context);
                        LinearLayout layout   = new LinearLayout(this);

                        LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams
                                (LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        // The dimension resource gives the left and top margins only; the right
                        // and bottom margins stay zero.
                        int margin = (int)getResources ().getDimension (R.dimen.alertiDialogViewMargin);
                        ll.setMargins(margin, margin, 0, 0);
                        layout.addView(checkBox, ll);
                        checkBox.setText(R.string.doNotShowAgain);
                        // The preference is written on each check change, not when the dialog
                        // closes, so unchecking the box again before pressing a button clears the
                        // skip.
                        checkBox.setOnCheckedChangeListener((compoundButton, checked) ->
                                AppUtils.savePrefBoolean(context, "prefSkipCheckProtectedApp", checked));

                        final boolean isCalledBySetting = openBySetting;

                        Dialog alertDialog = new AlertDialog.Builder(context).
                                setTitle(R.string.alertAndroidSettings).
                                setMessage(getString (R.string.alertAndroidSettingsPwrMan)).
                                setView(layout).
                                setCancelable(false).
                                setPositiveButton(R.string.check, (dialog, which) -> {
                                    if (isCalledBySetting) {
                                        protectedAppDone();
                                    } else {
                                        try {
                                            // Request code 1 is matched in onActivityResult, which
                                            // continues with protectedAppDone whatever the result
                                            // code. If the screen fails to start, the flow
                                            // continues here.
                                            startActivityForResult(intent, 1);
                                        } catch (Exception ignore) {
                                            ignore.printStackTrace();
                                            protectedAppDone();
                                        }
                                    }
                                }).
                                setNegativeButton(R.string.cancel, (dialog, which) -> protectedAppDone()).create();

                        alertDialog.show();
                        dialogs.put(DialogType.PROTECTED_APPS.getValue(), alertDialog);

                        break;
                    }
                }
                // Reached only when openBySetting is false and none of the intents resolves on the
                // device.
                if (!shouldOpen) {
                    AppUtils.savePrefBoolean(context, "prefSkipCheckProtectedApp", true);
                    protectedAppDone();
                }
            } else {
                protectedAppDone();
            }
        } catch (Exception e) {
            // Whatever went wrong, the error is reported and startup still reaches getUpdate
            // through protectedAppDone.
            e.printStackTrace();
            AppUtils.reportError(this, "1", e);
            protectedAppDone();
        }
    }

    /*
     *** Dialog stuff
     */
    public final void dismissDialogs() {
        // Removing through the iterator lets entries be deleted while the map is walked without a
        // ConcurrentModificationException. Null entries are skipped but still removed, so the map
        // is empty afterwards unless an exception stops the loop.
        try {
            Iterator<Integer> iterator = dialogs.keySet().iterator();
            while (iterator.hasNext()) {
                Integer key = iterator.next();
                Dialog dialog = dialogs.get(key);
                if (dialog != null) dialog.dismiss();
                iterator.remove();
            }
        }catch (Exception ignore){
            ignore.printStackTrace();
        }
    }

    /**
     * Draws the wallpaper again when the calendar day in the cached file's EXIF DateTime differs
     * from the given date, when on a tablet the bitmap's orientation does not match the screen's,
     * or when forceRefresh is set. Otherwise it returns without work.
     */
    public final void createWallpaperIfNeeded(Date date, boolean forceRefresh) {
        /*
        Create or update (save) the wallpaper bitmap asynchronously when needed
         */

        File   imageFile   = AppUtils.getFile(this, "affirmWallpaper.jpg");
        String description = null;
        int    bitmapWidth = 0, bitmapHeight = 0;

        try {
            if (imageFile.exists()) {
                try {
                    ExifInterface exif = new ExifInterface (imageFile.toString());
                    description = exif.getAttribute("DateTime");
                    bitmapWidth = exif.getAttributeInt("ImageWidth", 0);
                    bitmapHeight = exif.getAttributeInt("ImageLength", 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // A missing or unreadable file leaves description null. The fixed fallback keeps the
            // parse below from getting null, and its day will not match the requested date, so a
            // new bitmap is drawn.
            if (description == null) description = "1970:01:01 00:00:00";

            boolean needToCreate = false;
            // Only tablets compare orientation. On phones, only the date and forceRefresh decide.
            if (AppUtils.isTablet(this)) {
                boolean isLandscapeTablet = false;
                // Equal sides count as portrait. That includes 0 by 0 when EXIF gave nothing.
                // Example: a 1200 by 1920 bitmap is portrait, so a landscape screen sets
                // needToCreate; a 1920 by 1200 bitmap on a portrait screen does the same.
                if (bitmapWidth > bitmapHeight) {
                    isLandscapeTablet = true;
                    AppUtils.log(TAG, "Bitmap is landscape", 1);
                } else {
                    AppUtils.log(TAG, "Bitmap is portrait", 1);
                }
                if (AppUtils.getOrientation(this) == Configuration.ORIENTATION_PORTRAIT) {
                    AppUtils.log(TAG, "Orientation portrait", 1);
                    if (isLandscapeTablet) {
                        needToCreate = true;
                    }
                } else {
                    AppUtils.log(TAG, "Orientation landscape", 1);
                    if (!isLandscapeTablet) {
                        needToCreate = true;
                    }
                }
            }

            // EXIF date: YYYY:MM:DD HH:MM:SS
            Date dateFromExif = AppUtils.exifDateFormat.parse(description);
            // Both sides have their time stripped, so a file written earlier on the same calendar
            // day still counts as current.
            dateFromExif = AppUtils.removeTime (dateFromExif);
            Date dateWithoutTime = AppUtils.removeTime (date);
            if (!dateWithoutTime.equals(dateFromExif)) {
                AppUtils.log (TAG, "relatedBitmapWithDateWithoutTime: " + dateFromExif + " != dateWithoutTime: " + dateWithoutTime, 1);
                needToCreate = true;
            } else {
                AppUtils.log (TAG, "relatedBitmapWithDateWithoutTime: " + dateFromExif + " == dateWithoutTime: " + dateWithoutTime, 1);
            }

            if (!needToCreate && !forceRefresh) {
                AppUtils.log(TAG, "Draw and store => skip", 1);
                return;
            }

            AppUtils.log(TAG, "Draw and store => creating", 1);

            // The text is read back from the views, so this method must run after setAffirmation
            // has filled them. The author goes to the task only when the preference is on;
            // otherwise null is passed. The bitmap finishing is reported to onTaskFinished.
            boolean showAuthor = AppUtils.getPrefBoolean(this, "prefShowAuthor", false);
            if (showAuthor) new WallpaperBitmapTask(this, null, affirmationView.getText().toString(),
                    authorView.getText().toString(), date).execute();
            else new WallpaperBitmapTask(this, null, affirmationView.getText().toString(), null, date).execute();
        } catch (ParseException pe){
            // Only a date parse failure is caught here; other exceptions go up to the caller, and
            // setAffirmation catches and reports them.
            pe.printStackTrace();
        }
    }

    public final void setLayoutNoLimits() {
        Window window = getWindow();
        if (window != null) {
            // FLAG_LAYOUT_NO_LIMITS lets the window extend past the screen decor, so the
            // background can reach under the system bars.
            window.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }

    public final void findAffirmation() {
        // The progress dialog is built and stored by showProgressDialog but not shown here; the
        // task receives it from the map. Completion arrives in onFindAffirmationFinished.
        AppUtils.log(TAG, "findAffirmation()", Log.DEBUG);
        AppUtils.prepareForLoading(this);
        this.showProgressDialog(3);
        new FindAffirmationTask (this, this,
                dialogs.get(DialogType.PROGRESS_BAR.value)).execute();
    }

    public final void getUpdate() {
        // Získat ze serveru afirmace, které na klientovi nejsou

        AppUtils.log(TAG, "getUpdate()", Log.DEBUG);

        AffirmationDatabase affirmationDatabase = AffirmationDatabase.getInstance(this);
        long lastID = affirmationDatabase.getLastId(this, "AFFIRMATION");

        // A last id of 0 means the table is empty, so there is nothing to compare with the server
        // and the local find runs at once.
        if (lastID == 0) {
            findAffirmation();
            return;
        }

        // When online, the reply comes back through onUpdateLoaded. The dialog passed in is the
        // one showProgressDialog has just stored under PROGRESS_BAR.
        if (AppUtils.isNetworkAvailable(this)) {
            this.showProgressDialog(2);
            AffirmationApi affirmationApi = new AffirmationApi (this);
            affirmationApi.getUpdate(lastID, dialogs.get(DialogType.PROGRESS_BAR.value));
        } else {
            // Offline with nothing beyond the initial data, the user is asked to connect. For
            // example, if initLastId were 500, a lastID of 500 shows the dialog, but 501 means a
            // server update already landed, so the existing data is displayed.
            if (lastID <= AffirmationDatabase.initLastId) {
                AppUtils.log(TAG, "Init DB lastID: " + AffirmationDatabase.initLastId
                        + " vs real lastID: " + lastID, Log.DEBUG);

                // The dialog cannot be cancelled. Update calls retryUpdate, and the back key is
                // handled by onNoInternetKey, which closes the activity.
                Dialog dialog = new AlertDialog.Builder(this).setMessage(getString(R.string.noInternetToUpdate))
                                .setCancelable(false).setPositiveButton(getString(R.string.update).toUpperCase(), (dialogInterface, which) -> retryUpdate(dialogInterface, which)).setOnKeyListener((dialogInterface, keyCode, event) -> onNoInternetKey(dialogInterface, keyCode, event)).create();

                dialog.show();
                dialogs.put(DialogType.NO_INTERNET.value, dialog);
            } else {
                findAffirmation();
            }
        }
    }

    private boolean onNoInternetKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // The listener gets every key event carrying the back code, both press and release. It
        // returns false and does not consume them.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Dialog dia = dialogs.get(DialogType.NO_INTERNET.value);
            if (dia != null) dia.dismiss();
            finish();
        }
        return false;
    }

    /*
     *** Interface (from WallpaperBitmapTask) ***
     */
    @Override
    public void onTaskFinished() {
        // Called after WallpaperBitmapTask has written the bitmap. The file stays cached either
        // way for the next date check, and it becomes the system wallpaper only when
        // prefSetWallpaper is on.
        AppUtils.log(TAG, "onCreateBitmapFinished()", Log.DEBUG);
        boolean preference = AppUtils.getPrefBoolean(this, "prefSetWallpaper", false);

        if (preference) {
            new SetWallpaperTask (this).execute();
        }
    }

    /*
     *** Interface (from Find Affirmation) ***
     */
    @Override
    public void onFindAffirmationFinished() {
        AppUtils.log(TAG, "findAffirmationAsyncOnTaskFinished()", Log.DEBUG);
        // FindAffirmationTask leaves its result in the stored affirmation data, so reloading it
        // here gives setAffirmation the freshly chosen ids.
        setAffirmation (AffirmationHelper.Companion.loadAffirmationData(this));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        AppUtils.log(TAG, "onActivityResult() requestCode: " + requestCode
                + " resultCode: " + resultCode, 1);
        // Request code 1 comes from the protected-apps dialog. The result code is ignored, so
        // returning from that settings screen in any way continues the update chain.
        if (requestCode == 1) {
            protectedAppDone();
        }
    }

    /**
     * onCreate may finish early for an exit request or missing Play services. Otherwise it sets up
     * views and the broadcast receiver, migrates preferences, and then either plays the intro on a
     * fresh start or goes straight to the protected-app check when the activity is recreated.
     */
    @SuppressLint ("InflateParams")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.log(TAG, "onCreate()", Log.DEBUG);
        this.tracker = new AnalyticsTracker(this);
        this.resources = getResources();

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Launching this activity with this extra set to true closes it before any view or
            // receiver is set up.
            if (extras.getBoolean("main_activity_intent_exit")) {
                finish();
                return;
            }
        }

        // Runs before setContentView, so when the check fails the activity finishes without
        // building its layout.
        boolean playServicesAvailable = checkPlayServices();
        if (!playServicesAvailable) {
            Dialog errDialog = dialogs.get(DialogType.PLAY_SERVICES.getValue());
            if (errDialog != null && errDialog.isShowing()) {
                errDialog.cancel();
            }
            AppUtils.showToast(this, getString (R.string.errGooglePlayServicesMissing), Toast.LENGTH_SHORT);
            finish();
            return;
        }

        // Window features must be requested before setContentView, otherwise the framework throws.
        supportRequestWindowFeature(AppCompatDelegate.FEATURE_SUPPORT_ACTION_BAR_OVERLAY);
        setContentView (R.layout.activity_main);
        // With readAgain set to false, preference defaults are written only the first time and
        // existing user choices are kept.
        PreferenceManager.setDefaultValues (this, R.xml.preferences, false);
        Toolbar toolbar = findViewById(R.id.toolBar);
        setSupportActionBar(toolbar);
        setLayoutNoLimits();

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {actionBar.setDisplayShowTitleEnabled(false);}

        mainRelativeLayout = findViewById(R.id.mainRelativeLayout);
        affirmationView = findViewById(R.id.affirmation);
        authorView = findViewById(R.id.author);
        introLayout = findViewById(R.id.introLayout);
        // SwipeListener is an inner class, so it can reach MainActivity.this to redisplay after a
        // fling.
        gestureDetector = new GestureDetectorCompat(this, new SwipeListener (this));

        AppUtils.init(getApplicationContext());

        // Connect local broadcast receiver to show affirmation
        IntentFilter filter = new IntentFilter();
        // The receiver finishes this activity when the affirmChanged broadcast arrives. onDestroy
        // unregisters it.
        filter.addAction("com.lanmevik.affirmations.broadcastAction.affirmChanged");
        LocalBroadcastManager.getInstance(this).registerReceiver(
                affirmChangedReceiver, filter);

        AppUtils.log(TAG, "Rooted: " + AppUtils.isRooted(), Log.VERBOSE);
        AppUtils.log (TAG, "VersionName: 0.9.5 (0131) VersionCode: 50", Log.VERBOSE);

        // The default of true marks a fresh install. setupFirstRun runs once, and the version
        // stamp of 50 stops the upgrade branch from running on the next start.
        boolean isFirstRun = AppUtils.getPrefBoolean(this, "firstRun", true);

        if (isFirstRun) {
            // =============================================
            //  Run the app for the first time
            // =============================================
            AppUtils.setupFirstRun(this);
            AppUtils.savePrefBoolean(this, "firstRun",false);
            AppUtils.savePrefLong (this, "prefVersionCode", 50);

        } else if (AppUtils.getPrefLong(this, "prefVersionCode", 0) != 50L
                && !AppUtils.getPrefBoolean(this, "firstRun", true)) {
            // =============================================
            //  App Update
            // =============================================
            long lastVersionCode = AppUtils.getPrefLong (this, "prefVersionCode", 0);
            // Only upgrades from a version code below 33 migrate data. For example, a stored 32
            // resets categories, migrates and fills the sources; a stored 40 only gets the new
            // stamp written below.
            if (lastVersionCode < 33) {
                // Update Categories string => Set categories
                Set<String> categories = new HashSet<>();
                // Selects every category code from the resources in place of the older single
                // category string.
                categories.addAll(Arrays.asList(resources.getStringArray(R.array.categoriesCodes)));
                AppUtils.savePrefStringSet(this, "prefCategory", categories);

                try {
                    AppUtils.migrateData(this);
                } catch (Exception ignore) {
                    ignore.printStackTrace();
                    AppUtils.reportError(this, "1", ignore);
                }

                // AffirmationSource Set is not empty
                ArrayList<Byte> sourceList = AppUtils.getPrefByteList(this, "prefAffirmationSource");
                // When the source list is empty, it is filled with all source codes from the
                // resources.
                if (sourceList.isEmpty()) {
                    Set<String> allSourceSet = new HashSet<>();
                    allSourceSet.addAll(Arrays.asList(resources.getStringArray(R.array.sourcesCodes)));
                    AppUtils.savePrefStringSet(this, "prefAffirmationSource", allSourceSet);
                }
            }
            // Writing the current code means this branch is skipped until the stored value differs
            // from 50 again.
            AppUtils.savePrefLong (this, "prefVersionCode", 50);
        }

        // A null bundle means a fresh start: deadline check, then intro, then protected apps. A
        // recreated activity, such as after rotation, hides the intro and goes straight to the
        // protected-app check.
        if (savedInstanceState == null) {
            this.checkDeadline();
        } else {
            if (this.introLayout != null) {
                this.introLayout.setVisibility(View.GONE);
                this.checkProtectedApp();
            }
        }

        this.tracker.selectActivity(TAG);
        // Reports the device class to the analytics tracker on each onCreate that reaches this
        // point.
        if (AppUtils.isTablet(this)) {
            AppUtils.log(TAG, "isTablet: true", 1);
            this.tracker.selectDeviceType("tablet");
        } else {
            AppUtils.log(TAG, "isTablet: false", 1);
            this.tracker.selectDeviceType("phone");
        }
    }

    /*
     *** Dialog interface stuff ***
     */
    private void retryUpdate(DialogInterface dialog, int which) {
        // getUpdate runs before the dismiss. If it is still offline, it stores a new NO_INTERNET
        // dialog, and dismissing here closes only the old one.
        getUpdate();
        dialog.dismiss();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        AppUtils.log(TAG, "onCreateOptionsMenu()", 1);
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu, menu);

        int screenWidth = AppUtils.getScreenWidthDp(this);
        // Widths are in dp. For example, 720 pins both Statistics and Info to the action bar, 480
        // pins only Info, and below 400 the menu keeps the placement set in its XML.
        if (screenWidth >= 600) {
            menu.findItem(R.id.actionStatistics).setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
            menu.findItem(R.id.actionInfo).setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
        } else if (screenWidth >= 400){
            menu.findItem(R.id.actionInfo).setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /*
     *** Dialog stuff
     */
    private void openMarketPage(DialogInterface dialog, int which) {
        // The market scheme opens the store entry for this package. If no app can handle it, the
        // error is printed, and finish still runs, so the expired app always closes after the
        // button.
        Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + this.getPackageName()));
        try {
            startActivity(marketIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        finish();
    }

    @Override
    public void onDestroy() {
        // Open dialogs are dismissed so none is left attached to the destroyed window. The
        // receiver is then unregistered, and the activity is handed to the watcher from
        // Affirmations.
        super.onDestroy();
        AppUtils.log(TAG, "onDestroy()", Log.DEBUG);
        dismissDialogs();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(affirmChangedReceiver);
        Affirmations.getRefWatcher(this).watch(this);
    }

    /**
     * Handle pressing a notification or the update button for update
     * @param intent Intent contains key
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent (intent);
        // setIntent makes later getIntent calls see this intent instead of the one that started
        // the activity.
        setIntent (intent);

        // Handle notification "Update"
        String action = intent.getStringExtra("com.lanmevik.affirmations.ACTIVITY_UPDATE");
        // The extra must contain the marker string, which the update PendingIntent built in
        // setAffirmation puts there. Other intents only replace the stored intent.
        if (action != null && action.contains("com.lanmevik.affirmations.ACTIVITY_UPDATE")) {
            getUpdate();
        }
    }

    // BroadcastReceiver
    public final BroadcastReceiver affirmChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A null action returns early; any action other than affirmChanged is ignored.
            String action = intent.getAction();
            if (action == null) return;
            switch (action) {
                case "com.lanmevik.affirmations.broadcastAction.affirmChanged":
                    finish();
                    break;
            }
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        AppUtils.log(TAG, "onOptionsItemSelected()", 1);

        int i = item.getItemId();
        // One intent object is filled in by whichever branch runs; the default branch does not use
        // it.
        Intent intent = new Intent();

        switch (i) {
            case R.id.actionInfo:
                intent.setClass (this, InfoActivity.class);
                startActivity(intent);
                return true;
            case R.id.actionAdd:
                intent.setClass (this, AddAffirmation.class);
                startActivity(intent);
                return true;
            case R.id.actionSetting:
                intent.setClass (this, PreferencesActivity.class);
                // NO_HISTORY keeps the settings screen off the back stack once the user leaves it.
                intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_NO_HISTORY);
                startActivity(intent);
                return true;
            case R.id.actionStatistics:
                // Statistics need the network; offline, only a toast is shown and the item still
                // counts as handled.
                if (AppUtils.isNetworkAvailable(this)) {
                    intent.setClass (this, StatisticsActivity.class);
                    startActivity(intent);
                } else {
                    String errINI = getString(R.string.noInternetConnection);
                    AppUtils.showToast(this, errINI, Toast.LENGTH_LONG);
                }
                return true;
            case R.id.actionBuy:
                intent.setClass(this, BuyActivity.class);
                startActivity(intent);
                return true;

            case R.id.actionLike:
            case R.id.actionDislike:
                // The source type comes from the day shift on screen. Type 2 updates only the
                // private table on the device. Other types update the public table and, when
                // online, also send +1 or -1 to the server with no callback.
                byte sourceType = AppUtils.getSourceType(this,
                        AffirmationHelper.Companion.loadAffirmationData(this).getDayShift());

                AffirmationDatabase affirmationDatabase = AffirmationDatabase.getInstance(this);
                // Like adds 1 and dislike adds -1 to the popularity of affirmationId.
                int add = (i == R.id.actionLike) ? 1 : -1;
                if (sourceType == 2) {affirmationDatabase.addPopularity(
                        "AFFIRMATION_PRIVATE", affirmationId, (byte) add);} else {
                    affirmationDatabase.addPopularity("AFFIRMATION", affirmationId,
                            (byte) add);
                    if (AppUtils.isNetworkAvailable(this)) {
                        AffirmationApi affirmationApi = new AffirmationApi(this);
                        affirmationApi.setPopularity(affirmationId, (byte) add, null);
                    }
                }
                AppUtils.showToast(this, getString(R.string.thankYou), Toast.LENGTH_SHORT);
                return true;

            case R.id.actionShare:
                // Sharing prefers the cached image, exposed through FileProvider with the
                // authority package name plus ".provider" and a read grant for the receiver. A
                // missing file raises NotWriteException, which shows its message as a toast; any
                // other failure is reported. In both cases the text fallback below runs.
                boolean foundShareFile = false;
                try {
                    File imageFile = AppUtils.getFile(this, "affirmShare.jpg");
                    if (imageFile.exists()) {
                        Context context = getApplicationContext();
                        String authority = context.getPackageName() + ".provider";
                        Uri fileUri = FileProvider.getUriForFile(this, authority, imageFile);
                        intent.setAction(Intent.ACTION_SEND);
                        intent.putExtra(Intent.EXTRA_STREAM, fileUri);
                        intent.setType("image/*");
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        // NEW_DOCUMENT opens the share target as its own entry in recent tasks.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                        startActivity(intent);
                        foundShareFile = true;
                    } else {
                        throw new NotWriteException (getString (R.string.errCreateAffirmImage));
                    }
                } catch (NotWriteException nwe) {
                    nwe.printStackTrace();
                    String errMessage = nwe.getMessage();
                    AppUtils.showToast(this, errMessage, Toast.LENGTH_SHORT);
                } catch (Exception e) {
                    e.printStackTrace();
                    AppUtils.reportError(this, "1", e);
                }

                // The text fallback sends the affirmation, then the author when prefShowAuthor is
                // on, then a fixed link, each separated by a blank line.
                if (!foundShareFile) {
                    CharSequence text = affirmationView.getText();
                    boolean showAuthor = AppUtils.getPrefBoolean(this, "prefShowAuthor", false);
                    if (showAuthor) text = text + "\n\n" + authorView.getText();
                    text = text + "\n\nhttp://www.publisher.example";
                    AppUtils.log(TAG, "affirmation: " + text.toString(), 1);
                    intent.setAction (Intent.ACTION_SEND);
                    intent.putExtra (Intent.EXTRA_TEXT, text);
                    intent.setType ("text/plain");
                    try {
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The share is counted whether the image path, the text path or neither managed to
                // start an activity.
                tracker.selectShare();
                return true;

                default: return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        AppUtils.log(TAG, "onPause()", Log.DEBUG);
    }

    @Override
    public void onRestart() {
        super.onRestart();
        AppUtils.log(TAG, "onRestart()", Log.DEBUG);
    }

    @Override
    public void onResume() {
        super.onResume();
        AppUtils.log(TAG, "onResume()", Log.DEBUG);

        // Visibility is applied again on each resume, so a change made in the settings screen
        // shows when the user comes back.
        boolean showAuthor = AppUtils.getPrefBoolean(this, "prefShowAuthor", false);
        if (showAuthor) {
            this.authorView.setVisibility(View.VISIBLE);
        } else {
            this.authorView.setVisibility(View.GONE);
        }
        this.tracker.selectAuthor(showAuthor);

        boolean setWallpaper = AppUtils.getPrefBoolean(this, "prefSetWallpaper", false);
        this.tracker.selectWallpaper(setWallpaper);
        this.tracker.trackScreen(this);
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

    /**
     * Support touch gestures (swipe)
     * @param event Gesture

     * @return super.onTouchEvent(event)
     */
    @Override
    public boolean onTouchEvent (MotionEvent event) {
        // Every touch goes to the detector first; the returned value is still the superclass's.
        gestureDetector.onTouchEvent(event);
        return super.onTouchEvent(event);
    }

    /**
     * A non-static inner class, so a fling can call back into the enclosing activity through
     * MainActivity.this.
     */
    public class SwipeListener extends GestureDetector.SimpleOnGestureListener {
        public Context context;

        public SwipeListener (Context context) {
            super ();
            this.context = context;
        }

        /**
         * A callback used by the gesture detector to get notified about
         * the user's gestures. This method checks whether the
         * user made a horizontal (left or right) fling on the screen and
         * if so, moves to the previous or to the next affirmation.
         */
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            //record the first and the last touch
            if (e1 == null || e2 == null) return false;
            // A positive dx is a swipe to the right, which goes to the previous day; a negative dx
            // goes to the next day.
            float dx = e2.getX() - e1.getX();
            float dy = e2.getY() - e1.getY();

            //Horizontal swipe gesture check. Side horizontal swipe should have more than 100
            //pixel length and 100 pixel/second velocity
            if (Math.abs(dx) > Math.abs(dy)
                    && Math.abs(dx) > 100.0F
                    && Math.abs(velocityX) > 100.0F) { //Left to right swipe action
                // A fling is accepted only when it is mostly horizontal, over 100 px long and
                // faster than 100 px/s. For example, dx 150, dy 40 and velocityX 300 goes to the
                // previous day, while dx -80 is too short and returns false.
                if (dx > 0) { //Update with the content of the previous affirmation
                    AppUtils.log(MainActivity.TAG,
                            "onSwipeToPrevious", 1);

                    // Store previous affirmation
                    AffirmationStore affirmationStore = new AffirmationStore();
                    AffirmationStore.AffirmationsData affirmationData = AffirmationHelper.Companion.loadAffirmationData(context);
                    // The days form the chain Yesterday, Today, Tomorrow. A right swipe moves one
                    // step back, and at Yesterday nothing changes. Leaving Today stamps the expiry
                    // with the current formatted date; returning to Today clears it.
                    if ((affirmationData.getDayShift().equals(DayShift.Today))) {
                        // Do affirmationData.setAffirmation-> Yesterday
                        AppUtils.log(MainActivity.TAG,
                                "Go to Yesterday. AffirmId: " + affirmationData.getYesterday().getId(), 1);
                        affirmationData.setDayShift(DayShift.Yesterday);
                        affirmationData.setDayShiftExpires(AppUtils.dateFormat.format(new Date ()));
                        showAffirmation(MainActivity.this, affirmationData);
                    } else if (affirmationData.getDayShift().equals(DayShift.Tomorrow)) {
                        // Do affirmationData.setAffirmation-> Today
                        AppUtils.log(MainActivity.TAG,
                                "Go to Today. AffirmId: " + affirmationData.getToday().getId(), 1);
                        affirmationData.setDayShift(DayShift.Today);
                        affirmationData.setDayShiftExpires("");
                        showAffirmation(MainActivity.this, affirmationData);
                    }
                    // The data is saved after every accepted fling, even at the end of the chain
                    // where nothing changed.
                    AppUtils.savePrefString(context, "prefAffirmationData", affirmationStore.toJsonString(affirmationData));
                } else { //Update with the content of the next affirmation
                    AppUtils.log(MainActivity.TAG, "onSwipeToNext", 1);

                    // Store next affirmation
                    AffirmationStore affirmationStore = new AffirmationStore();
                    AffirmationStore.AffirmationsData affirmationData = AffirmationHelper.Companion.loadAffirmationData(context);
                    // A left swipe moves one step forward. At Tomorrow nothing changes, but the
                    // unchanged data is still saved below.
                    if ((affirmationData.getDayShift().equals(DayShift.Yesterday))) {
                        // Do affirmationData.setAffirmation-> Today
                        AppUtils.log(MainActivity.TAG,
                                "Go to Today. AffirmId: " + affirmationData.getToday().getId(), 1);
                        affirmationData.setDayShift(DayShift.Today);
                        affirmationData.setDayShiftExpires("");
                        showAffirmation(MainActivity.this, affirmationData);
                    } else if (affirmationData.getDayShift().equals(DayShift.Today)) {
                        // Do affirmationData.setAffirmation-> Tomorrow
                        AppUtils.log(MainActivity.TAG,
                                "Go to Tomorrow. AffirmId: " + affirmationData.getTomorrow().getId(), 1);
                        affirmationData.setDayShift(DayShift.Tomorrow);
                        affirmationData.setDayShiftExpires(AppUtils.dateFormat.format(new Date ()));
                        showAffirmation(MainActivity.this, affirmationData);
                    }
                    AppUtils.savePrefString(context, "prefAffirmationData", affirmationStore.toJsonString(affirmationData));
                }
                // Returns true for every accepted fling, including those at either end of the
                // chain.
                return true;
            }
            return false;
        }
    }

    /**
     * All exits of the protected-app step meet here and go on to the server update.
     */
    public final void protectedAppDone() {
        AppUtils.log(TAG, "protectedAppDone()", 1);
        this.getUpdate();
    }

    /*
    *** Update GUI stuff ***
    */
    // Set loaded affirmation to view
    public final void setAffirmation(AffirmationStore.AffirmationsData affirmationsData) {
        // Get affirmation id
        long id = affirmationsData.getToday().getId();
        // The id and the wallpaper date follow the stored day shift. Yesterday and Tomorrow offset
        // today's date by their shift's day count and take that day's id; any other shift keeps
        // today's values.
        Date dateForWallpaper = new Date ();

        if (affirmationsData.getDayShift().equals(DayShift.Yesterday)) {
            id = affirmationsData.getYesterday().getId();
            dateForWallpaper = AffirmationHelper.Companion.addDays(new Date (), DayShift.Yesterday.getShift());
        } else if (affirmationsData.getDayShift().equals(DayShift.Tomorrow)) {
            id = affirmationsData.getTomorrow().getId();
            dateForWallpaper = AffirmationHelper.Companion.addDays(new Date (), DayShift.Tomorrow.getShift());
        }

        AppUtils.log(TAG, "setAffirmation() to the display: " + "id=" + id, Log.DEBUG);

        // Set before the database read, so the like and dislike actions refer to this id even if
        // the display steps below fail.
        affirmationId = id;
        // The table is chosen from the day shift, so the same id is looked up in the table that
        // FindAffirmationTask used for that day.
        String tableName = FindAffirmationTask.getTableName (this, affirmationsData.getDayShift());

        AffirmationDatabase affirmationDatabase = AffirmationDatabase.getInstance(this);
        HashMap <String, String> affirmation = affirmationDatabase.getAffirmation(tableName, id);

        try {
            int bgResId;
            // Set background image
            if (AppUtils.getOrientation(this) == Configuration.ORIENTATION_PORTRAIT) {
                bgResId = AppUtils.getBackgroundResource (this, dateForWallpaper, Configuration.ORIENTATION_PORTRAIT, false);
            } else {
                bgResId = AppUtils.getBackgroundResource (this, dateForWallpaper, Configuration.ORIENTATION_LANDSCAPE, false);
            }
            mainRelativeLayout.setBackgroundResource(bgResId);

            String   contentAffirm = affirmation.get("CONTENT");
            // Null or empty content leaves the previous text in the view.
            if ((contentAffirm != null) && (contentAffirm.length() != 0)) {
                Spanned spanned = AppUtils.fromHtml(this, contentAffirm);
                affirmationView.setText(spanned);
            }
            String   author    = affirmation.get("AUTHOR");
            // A missing author, an empty one or the literal string "null" all show the default
            // author from resources.
            if ((author == null) || (author.length() == 0) || author.equals("null"))
                author = resources.getString(R.string.defaultAuthor);
            authorView.setText(author);

            // Create notification
            boolean preference = AppUtils.getPrefBoolean(this, "prefShowNoti", false);
            if (preference) {
                // Like and dislike actions
                Intent intentLike = new Intent(this, NoUIActivity.class);
                Bundle bundleLike = new Bundle();
                bundleLike.putInt("com.lanmevik.affirmations.intent.noti_action", 3);
                bundleLike.putInt("id", 2);
                bundleLike.putLong("affirmationID", id);
                intentLike.putExtras(bundleLike);
                // The cast keeps only the low 32 bits of the current time, so the request code can
                // be negative. Only its difference from the dislike code matters.
                PendingIntent pendingIntentLike = PendingIntent.getActivity(this,
                        (int) System.currentTimeMillis(), intentLike, 0);
                Intent intentDislike = new Intent(this, NoUIActivity.class);
                Bundle bundleDislike = new Bundle();
                bundleDislike.putInt("com.lanmevik.affirmations.intent.noti_action", 3);
                bundleDislike.putInt("id", 3);
                bundleDislike.putLong("affirmationID", id);
                intentDislike.putExtras(bundleDislike);
                // Distinct request code, otherwise the same PendingIntent may be returned
                PendingIntent pendingIntentDislike = PendingIntent.getActivity(this,
                        (int) System.currentTimeMillis() + 1, intentDislike, 0);
                // Update action: onNewIntent fetches again when the extra is present
                PendingIntent pendingIntentUpdate = PendingIntent.getActivity(this,
                        1, new Intent(this, MainActivity.class).putExtra("com.lanmevik.affirmations.ACTIVITY_UPDATE",
                                "com.lanmevik.affirmations.ACTIVITY_UPDATE"), 0);

                // The notification is built only while prefShowNoti is on. It carries the content
                // text and the three actions.
                NotificationHelper notificationHelper = new NotificationHelper (this);
                notificationHelper.showNotification(contentAffirm, pendingIntentUpdate,
                        pendingIntentLike, pendingIntentDislike);
            }

            // Update Widget
            new WidgetUpdater(this, contentAffirm, author);

            // Create time-bounded wallpaper
            createWallpaperIfNeeded(dateForWallpaper, false);

            // Analytics
            ArrayList<Byte> categoriesList = AppUtils.getPrefByteList(this, "prefCategory");
            if (categoriesList.contains((byte)1) || categoriesList.isEmpty()) tracker.selectCategory("Affirmations");
            if (categoriesList.contains((byte)2) || categoriesList.isEmpty()) tracker.selectCategory("Citations");
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.reportError(this, "1", e);
        }
    }

    /**
     * Codes 2 to 5 each set a status label; any other code leaves the layout's own text. The
     * dialog is built but not shown, and it replaces the map entry under PROGRESS_BAR so the
     * caller can pass it to the next task.
     */
    public final void showProgressDialog(int action) {
        LayoutInflater inflater = getLayoutInflater ();
        final View      layout       = inflater.inflate(R.layout.progressbar, null);
        TextView progressBarText = layout.findViewById(R.id.progressBarText);

        switch (action) {
            case 2:
                // Getting update from Server
                progressBarText.setText(R.string.downloading);
                break;
            case 3:
                // Reading Affirmation from Database
                progressBarText.setText(R.string.finding);
                break;
            case 4:
                // Parsing JSON to affirmations
                progressBarText.setText(R.string.parsing);
                break;
            case 5:
                // Writing affirmations to Database
                progressBarText.setText(R.string.saving);
                break;
                default:
        }

        Dialog dialog = new AlertDialog.Builder(this).setView(layout).create();
        dialogs.put(DialogType.PROGRESS_BAR.getValue(), dialog);
    }

    /*
     *** Interface (from AffirmationApi, update) ***
     */
    @Override
    public void onUpdateLoaded(String result) {
        AppUtils.log(TAG, "getUpdateAsyncFinished()", Log.DEBUG);

        try {
            // Checks for invalid result
            if (result == null || result.length() < 4){
                throw new NotWriteException("getUpdateAsyncFinished return null");
            } else {
                // Encrypted result starts with "@e@"
                if (result.charAt(0) == '@' && result.charAt(1) == 'e' && result.charAt(2) == '@') {
                    result = AppUtils.decrypt(result.substring(3), AppUtils.createKey(".IDAR COM IJAM ES KIMOt A AKCINAj"));
                }
                result = result.trim();
                //JSON should always start with '{'
                if (result.charAt(0) != '{') {
                    throw new NotWriteException("Result is not in JSON");
                }
            }

            // Parse result
            this.showProgressDialog(4);
            // Cast String to JSONObject and call create one or more affirmation
            new CreateJsonObjectTask (this,
                    dialogs.get(DialogType.PROGRESS_BAR.getValue()),
                    result).execute();
        } catch (NotWriteException nwe) {
            nwe.printStackTrace();
            // Failures caught by the checks above are not reported as errors; the local
            // affirmation is shown instead.
            findAffirmation();
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.reportError(this, "1", e);
            findAffirmation();
        }
    }

    /*
     *** Interface (from Create JSONObject) ***
     */
    @Override
    public void onCreateJSONObjectFinished(JSONObject root) {
        AppUtils.log(TAG, "onCreateJSONObjectFinished()", Log.DEBUG);

        try {
            // Expects a header with result and continue strings and a data object. A missing key
            // makes getString or getJSONObject throw, which the general catch reports before
            // falling back to the local find.
            if (root != null) {
                JSONObject header = root.getJSONObject("header");

                // Fault handling
                if (header.getString("result").equals("FAULT")) {
                    // A FAULT with a message becomes an exception, so it is reported and the local
                    // find runs.
                    String errMessage = header.getString("message");
                    // A FAULT with an empty message returns without calling findAffirmation, so
                    // this path ends with nothing loaded.
                    if (!errMessage.isEmpty()) throw new Exception(errMessage);
                    else return;
                }

                // Empty dataset handling
                if (root.getJSONObject("data").length() == 0) {
                    // No new rows means no insert; the display is refreshed from the existing
                    // database.
                    findAffirmation();
                    return;
                }

                // Load more data
                if (header.getString("continue").equals("1")) {
                    // The flag is read only after this batch's insert finishes, so batches are
                    // fetched one after another and never overlap.
                    nextUpdateAfterUpdate = true;
                    AppUtils.log(TAG, "nextUpdateAfterUpdate = true", Log.DEBUG);
                } else {
                    AppUtils.log(TAG, "nextUpdateAfterUpdate = false", Log.DEBUG);
                }

                // Fill data with
                this.showProgressDialog(5);
                AffirmationDatabase affirmationDatabase = AffirmationDatabase.getInstance(this);
                affirmationDatabase.insertInBackground(this, this.dialogs.get(DialogType.PROGRESS_BAR.getValue()),
                        root.getJSONObject("data"), "AFFIRMATION");

            } else {
                throw new Exception ("JSON parsing fail.");
            }
        } catch (NotWriteException notWrite) {
            notWrite.printStackTrace();
            findAffirmation();
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.reportError(this, "1", e);
            findAffirmation();
        }
    }

    /*
     *** Animation
     */
    public static RelativeLayout getIntroLayout(MainActivity mAct) {
        return mAct.introLayout;
    }

    /**
     * Static wrappers let the animation listener and SwipeListener call into a given activity
     * instance.
     */
    public static void runCheckProtectedApp(MainActivity mAct) {
        mAct.checkProtectedApp();
    }

    public static void showAffirmation(MainActivity mAct, AffirmationStore.AffirmationsData affirmationData) {
        mAct.setAffirmation(affirmationData);
    }

    /**
     * Shows one of eight logo texts at random and plays the intro. The text, logo and intro-out
     * view animations start together with two 1000 ms value animators. When intro-out ends, the
     * intro is hidden and the protected-app check continues startup. If either logo view is
     * missing, the intro layout is only hidden.
     */
    public final void logoAnimation() {
        AppUtils.log(TAG, "logoAnimation()", 1);

        ImageView imageLogo = findViewById(R.id.imageLogo);
        String[] arrayText = new String[8];
        arrayText[0] = getString (R.string.logoText0);
        arrayText[1] = getString (R.string.logoText1);
        arrayText[2] = getString (R.string.logoText2);
        arrayText[3] = getString (R.string.logoText3);
        arrayText[4] = getString (R.string.logoText4);
        arrayText[5] = getString (R.string.logoText5);
        arrayText[6] = getString (R.string.logoText6);
        arrayText[7] = getString (R.string.logoText7);

        String        randomText = getString (R.string.logoText0);
        Random        random     = new Random();
        // nextInt(8) gives 0 to 7, which matches the array length.
        int           index      = random.nextInt(8);

        try {
            randomText = arrayText[index];
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.reportError(this, "1", e);
        }

        TextView        textLogo        = findViewById(R.id.textLogo);
        ColorMatrix     colorMatrix     = new ColorMatrix();
        final Animation animationIntroOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.intro_out);
        final Animation animationTextIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.intro_in);

        if ((textLogo != null) && (imageLogo != null)) {
            textLogo.setText(randomText);

            // Assign text animations to AnimationSet
            AnimationSet semiBounceAnim = new AnimationSet(true);
            semiBounceAnim.addAnimation(animationTextIn);
            // A tension this close to zero makes the anticipation and overshoot of the logo
            // animation very slight.
            semiBounceAnim.setInterpolator(
                    new AnticipateOvershootInterpolator(0.01f));

            // Load Animations
            textLogo.startAnimation(animationTextIn);
            imageLogo.startAnimation(semiBounceAnim);
            introLayout.startAnimation(animationIntroOut);

            // Grayscale to color animation
            ValueAnimator colorMatrixAnimator = ValueAnimator.ofFloat(0, 1);
            colorMatrixAnimator.setDuration(1000);
            // Factor 3 makes progress follow t to the sixth power. At half the duration the
            // fraction is about 0.016, so the logo stays nearly gray until the end.
            colorMatrixAnimator.setInterpolator(new AccelerateInterpolator(3));
            colorMatrixAnimator.addUpdateListener(animation -> {
                // Saturation 0 is grayscale and 1 is the original colours. A new filter is set on
                // every frame so the image redraws with it.
                colorMatrix.setSaturation(animation.getAnimatedFraction());
                imageLogo.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
            });
            colorMatrixAnimator.start();

            // Gray color to white animation
            ValueAnimator colorAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), Color.GRAY, Color.WHITE);
            colorAnimator.setDuration(1000);
            colorAnimator.setInterpolator(new AccelerateInterpolator(3));
            colorAnimator.addUpdateListener(animation -> {
                // ArgbEvaluator blends each colour channel, so the text fades from gray to white
                // on the same curve as the logo.
                int color = (int)animation.getAnimatedValue();
                textLogo.setTextColor(color);
            });
            colorAnimator.start();

            // Hide intro layout when the animation is done
            animationIntroOut.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationStart(Animation animation) {}
                public void onAnimationRepeat(Animation animation) {}
                // This is where startup moves on after a fresh start; without this callback the
                // protected-app check and update chain would not run.
                public void onAnimationEnd(Animation animation) {
                    getIntroLayout(MainActivity.this).setVisibility (View.GONE);
                    runCheckProtectedApp(MainActivity.this);
                }
            });
        } else {
            if (this.introLayout != null) {
                this.introLayout.setVisibility(View.GONE);
            }
        }
    }
}
