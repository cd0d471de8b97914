/*
 * Builds the app's settings screen: the activity only places PreferencesFragment as its whole
 * content, and the fragment does the work. The fragment inflates the preference XML, wires itself
 * as click and change listener on chosen entries, and fills summaries for categories, stored row
 * counts and version. Changes are handled on two paths: onPreferenceChange can veto a multi-select
 * edit before it is stored, while onSharedPreferenceChanged reacts after a value is written, for
 * notifications, language, widget look and wallpaper. The shared-preferences listener is only
 * registered between onResume and onPause, and onCreatePreferences must run first because it sets
 * context, resources and tracker, which the other methods use.
 */
package com.lanmevik.affirmations;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.MultiSelectListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import java.text.SimpleDateFormat;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import unnamed.AppUtils;
import unnamed.AffirmationDatabase;
import unnamed.AnalyticsTracker;
import unnamed.ClearWallpaperTask;
import unnamed.NotificationHelper;
import unnamed.SendLogsTask;
import unnamed.SetWallpaperTask;
import unnamed.WidgetUpdater;

/**
 * Hosts the settings fragment; apart from onCreate, each lifecycle override here only calls super
 * and writes a debug log line.
 */
public class PreferencesActivity
    extends AppCompatActivity
{
    /**
     * Tag passed to AppUtils.log so the activity's lifecycle lines can be told apart in the log.
     */
    public static final String TAG                     = PreferencesActivity.class.getSimpleName();
    @SuppressLint("ConstantLocale")
    public static final SimpleDateFormat DATE_FORMAT        = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    // **********************************************************************************************

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        AppUtils.log(TAG, "onCreate()", Log.DEBUG);

        // On recreation the fragment manager restores the fragment it already holds, so adding a
        // new one only when there is no saved state keeps a second copy from being stacked on top.
        if (savedInstanceState == null)
        {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            // replace rather than add, so whatever sits in the root content container is swapped
            // for the fragment.
            fragmentTransaction.replace(android.R.id.content, new PreferencesFragment());
            fragmentTransaction.commit();
        }
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs)
    {
        return super.onCreateView(name, context, attrs);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        AppUtils.log(TAG, "onDestroy()", Log.DEBUG);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        AppUtils.log(TAG, "onPause()", Log.DEBUG);
    }

    @Override
    public void onRestart()
    {
        super.onRestart();
        AppUtils.log(TAG, "onRestart()", Log.DEBUG);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        AppUtils.log(TAG, "onResume()", Log.DEBUG);
    }

    @Override
    public void onStart()
    {
        super.onStart();
        AppUtils.log(TAG, "onStart()", Log.DEBUG);
    }

    @Override
    public void onStop()
    {
        super.onStop();
        AppUtils.log(TAG, "onStop()", Log.DEBUG);
    }

    // **********************************************************************************************

    public static class PreferencesFragment
        extends PreferenceFragmentCompat
        implements Preference.OnPreferenceChangeListener, SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceClickListener
    {
        /**
         * Instance field, separate from the activity's static TAG, so log lines written by the
         * fragment carry the fragment's own class name.
         */
        public final String TAG = PreferencesFragment.class.getSimpleName();

        /**
         * Set to the hosting activity in onCreatePreferences and null before it runs. Every
         * helper below reads it.
         */
        public Context context;
        /**
         * Taken from getResources in onCreatePreferences before refreshCategorySummary runs,
         * because setCategorySummary and the clean dialog read strings through it.
         */
        public Resources resources;
        /**
         * Kept so setCategorySummary can write the summary of this multi-select entry from both
         * the stored set and a newly chosen one.
         */
        public MultiSelectListPreference categoryPreference;
        public MultiSelectListPreference affirmationSourcePreference;
        public Preference				ratingPreference;
        public Preference				sharePreference;
        public Preference				privacyPolicyPreference;
        public Preference				infoPreference;
        public Preference				versionPreference;
        public AnalyticsTracker        tracker;
        /**
         * Built once and reused: every send-logs click sets the progress layout on it again and
         * creates a fresh dialog from it.
         */
        public androidx.appcompat.app.AlertDialog.Builder progressDialogBuilder;
        /**
         * Holds the progress dialog of the last send-logs run so onDestroy can dismiss it.
         */
        public Dialog  				dialog = null;
        // **********************************************************************************************

        @Override
        public void onResume()
        {
            super.onResume();
            AppUtils.log(TAG, "onResume()", Log.DEBUG);

            // Registered here and unregistered in onPause, so writes made while the fragment is
            // paused are never seen by onSharedPreferenceChanged.
            getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
            // tracker is created in onCreatePreferences, which must have run before this.
            tracker.trackScreen(getActivity());
        }

        @Override
        public void onStart()
        {
            super.onStart();
            AppUtils.log(TAG, "onStart()", Log.DEBUG);
        }

        @Override
        public void onStop()
        {
            super.onStop();
            AppUtils.log(TAG, "onStop()", Log.DEBUG);
        }

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey)
        {
            // Assigned first, since every refresh helper and the tracker below use context.
            context = getActivity();
            AppUtils.log(TAG, "onCreatePreferences()", Log.DEBUG);

            // Must run before any findPreference call; those lookups only find keys that this XML
            // defines.
            addPreferencesFromResource(R.xml.preferences);

            resources   = getResources();
            // Each key looked up here must exist in the XML, since the returned preference is used
            // at once with no null check.
            findPreference("prefClean").setOnPreferenceClickListener(this);
            findPreference("prefSendLogs").setOnPreferenceClickListener(this);
            // Made here so onPreferenceClick can create the send-logs progress dialog without
            // rebuilding the builder each time.
            progressDialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(context);

            categoryPreference = findPreference("prefCategory");
            categoryPreference.setOnPreferenceChangeListener(this);
            // Reads the stored category set, so it needs both resources and categoryPreference set
            // by the lines above.
            refreshCategorySummary();

            affirmationSourcePreference = findPreference("prefAffirmationSource");
            affirmationSourcePreference.setOnPreferenceChangeListener(this);
            ratingPreference=findPreference("prefRating");
            ratingPreference.setOnPreferenceClickListener(this);
            sharePreference=findPreference("prefShareApp");
            sharePreference.setOnPreferenceClickListener(this);
            privacyPolicyPreference=findPreference("prefPrivacyPolicy");
            privacyPolicyPreference.setOnPreferenceClickListener(this);
            infoPreference=findPreference("prefCheck");
            versionPreference=findPreference("prefVersion");
            // infoPreference and versionPreference are assigned just above; the two refresh calls
            // write into them and would fail if they ran earlier.
            refreshInfoSummary();
            refreshVersionSummary();

            // Created last. onPreferenceClick and onResume both rely on it being set.
            tracker = new AnalyticsTracker(context);
            tracker.selectActivity(TAG);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState)
        {
            super.onViewCreated(view, savedInstanceState);
            AppUtils.log(TAG, "onViewCreated", Log.DEBUG);
        }
        // **********************************************************************************************

        public final void refreshCategorySummary()
        {
            // The empty default means a missing key yields an empty set, which leaves an empty
            // summary.
            setCategorySummary(AppUtils.getStringSet(context, "prefCategory", new HashSet<>()));
        }

        public final void setCategorySummary(Set<String> categorySet)
        {
            try
            {
                String categories = "";
                // Copying into a TreeSet sorts the values as strings, so the output order is
                // stable: for a stored set {"2","1"} the loop appends the affirmations label plus
                // " + ", then the citations label plus " + ", and the trailing " + " is cut to
                // leave "label1 + label2".
                SortedSet<String> sortedSet = new TreeSet<>(categorySet);
                for (String category : sortedSet)
                {
                    // Only "1" and "2" add text; any other value is skipped, so a set holding only
                    // unknown values gives an empty summary, and the length check below keeps
                    // substring from running on a string shorter than three characters.
                    switch (category)
                    {
                    case "1":
                        categories += resources.getString(R.string.categoryAffirmations) + " + ";
                        break;
                    case "2":
                        categories += resources.getString(R.string.categoryCitations) + " + ";
                        break;
                    }
                }

                // delete last plus
                if (categories.length()>=3 && categories.substring(categories.length() - 3).equals(" + "))
                    categories = categories.substring(0, categories.length() - 3);

                categoryPreference.setSummary(categories);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                // Any failure while building the summary is printed and reported with code "1";
                // the previous summary stays on screen.
                AppUtils.reportError(context, "1", e);
            }
        }
        public final void refreshInfoSummary()
        {
            long countNo;
            try
            {
                AffirmationDatabase affirmationDatabase = AffirmationDatabase.getInstance(context);
                // The shown count is the sum of rows in both the AFFIRMATION and
                // AFFIRMATION_PRIVATE tables.
                countNo = affirmationDatabase.getRowCount("AFFIRMATION")
                        + affirmationDatabase.getRowCount("AFFIRMATION_PRIVATE");
            }
            catch (Exception e)
            {
                e.printStackTrace();
                AppUtils.reportError(context, "1", e);
                // On any database failure the count becomes -1, so the summary still renders and
                // shows "-1" instead of a count.
                countNo = -1;
            }
            // An empty string is shown when no last run time has been saved.
            String lastRunDate=AppUtils.getPreference(context,"lastServiceRunDatetime","");
            // The resource string is expected to hold two string placeholders, filled with the
            // count and then the last run time.
            String summary=String.format(getString(R.string.prefInfoSum), String.valueOf(countNo),lastRunDate);
            infoPreference.setSummary(summary);
        }
        public final void refreshVersionSummary()
        {
            // The version summary is a fixed literal here; it is not read from the installed
            // package.
            String version="0.9.5 (0131)";
            versionPreference.setSummary(version);
        }
        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue)
        {
            AppUtils.log(TAG, "onPreferenceChange()", 1);

            // Only the two multi-select keys are checked; any other preference falls through to
            // return true and is stored unchanged.
            switch (preference.getKey())
            {
            case "prefCategory":
                // A new value that is not a HashSet skips the check and is accepted by the final
                // return true.
                if (newValue instanceof HashSet)
                {
                    @SuppressWarnings("unchecked")
                    HashSet<String> chosenValues = (HashSet<String>) newValue;
                    // Returning false makes the preference framework drop the change, so the old
                    // selection stays stored and on screen; only the toast explains why.
                    if (chosenValues.isEmpty())
                    {
                        // make sure at least one item is selected
                        AppUtils.showToast(context, getString(R.string.pleaseSelectLeastOneItem), Toast.LENGTH_SHORT);
                        return false;
                    }
                    else
                    {
                        // The summary is built from the new set because the stored value is not
                        // written until this method returns true; refreshCategorySummary would
                        // still read the old set.
                        setCategorySummary(chosenValues);
                        // Resets the stored prefAffirmationData string to empty; the source and
                        // language handlers do the same, and each asks the user to restart.
                        AppUtils.savePrefString(context, "prefAffirmationData", "");
                        AppUtils.showToast(context, getString(R.string.pleaseRestartApp), Toast.LENGTH_SHORT);
                    }
                }
                break;
            case "prefAffirmationSource":
                {
                    @SuppressWarnings("unchecked")
                    HashSet<String> chosenValues = (HashSet<String>) newValue;
                    // Same rule as categories: an empty selection is refused by returning false,
                    // so at least one source always stays chosen.
                    if (chosenValues.isEmpty())
                    {
                        // make sure at least one item is selected
                        AppUtils.showToast(context, getString(R.string.pleaseSelectLeastOneItem), Toast.LENGTH_SHORT);
                        return false;
                    }
                    else
                    {
                        AppUtils.savePrefString(context, "prefAffirmationData", "");
                        AppUtils.showToast(context, getString(R.string.pleaseRestartApp), Toast.LENGTH_SHORT);
                    }
                }
                break;
            }

            // True tells the framework to store the new value and update the preference.
            return true;
        }
        /**
         * Positive-button handler of the clean dialog; clears local data and then opens
         * MainActivity with an update marker extra.
         */
        private void onCleanConfirmed(DialogInterface dialog, int which)
        {
            try
            {
                // The intent is built before the database is cleared, but it is only started after
                // clearDatabase returns.
                Intent refresh = new Intent(context,  MainActivity.class);
                refresh.putExtra("com.lanmevik.affirmations.ACTIVITY_UPDATE",
                        "com.lanmevik.affirmations.ACTIVITY_UPDATE");
                // If clearDatabase throws, startActivity is skipped and the catch below reports
                // the failure, so MainActivity is only opened after a completed clear.
                AppUtils.clearDatabase(context);
                startActivity(refresh);
            } catch (Exception e) {
                e.printStackTrace();
                // Reported through getActivity instead of the stored context, with code "1".
                AppUtils.reportError(PreferencesFragment.this.getActivity(), "1", e);
            }
        }

        @Override
        public boolean onPreferenceClick(Preference preference)
        {
			AppUtils.log(TAG, "onPreferenceClick", 1);
            // Keys returning true are fully handled here; keys that break fall to return false,
            // which lets the preference framework go on with its own click handling for that
            // entry.
            switch (preference.getKey())
            {
            case "prefSendLogs":
                // Logs are only sent with a network connection; without one just a toast is shown
                // and nothing is started.
                if(AppUtils.isNetworkAvailable(context)) {
                    progressDialogBuilder.setView(R.layout.progressbar);
                    // Stored in the dialog field so onDestroy can dismiss it if the screen closes
                    // while the task still holds it.
                    dialog = progressDialogBuilder.create();
                    new SendLogsTask(context,dialog).execute();
                    // The thank-you toast appears as soon as execute returns, not when sending
                    // finishes.
                    AppUtils.showToast(context, context.getString(R.string.thankYou), Toast.LENGTH_LONG);
                }
                else {
                    AppUtils.showToast(context, context.getString(R.string.noInternetConnection), Toast.LENGTH_LONG);
                }
                return true;
            case "prefRating":
                // Only the analytics event is sent here; after the break the method returns false,
                // so any default handling of this entry still runs.
                tracker.selectRating("Preference");
                break;
            case "prefShareApp":
                tracker.selectSendToFriend("Sent");
                try
                {
                    // The shared text is the resource string with the store link appended
                    // directly, with no separator added between them.
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    String addText = getResources().getString(R.string.checkThisApp);
                    sendIntent.putExtra(Intent.EXTRA_TEXT, addText+ "https://play.google.com/store/apps/details?id=com.lanmevik.affirmations");
                    sendIntent.setType("text/plain");
                    // Started without a chooser; if no app can take the intent, the exception is
                    // printed and reported with code "2".
                    startActivity(sendIntent);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    AppUtils.reportError(context, "2", e);
                }
                break;
            case "prefClean":
                // Cleaning also requires a network connection; offline, only a toast is shown and
                // no dialog opens.
                if(AppUtils.isNetworkAvailable(context))
                {
                    String title = resources.getString(R.string.prefCleanTitle);
                    String message = resources.getString(R.string.prefCleanSummary);
                    String cancel = resources.getString(R.string.cancel);
                    String ok = resources.getString(R.string.ok);
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle(title);
                    builder.setMessage(message);
                    // Cancelable, so back or a tap outside closes it without cleaning, just like
                    // the cancel button.
                    builder.setCancelable(true);
                    builder.setNegativeButton(cancel, (DialogInterface dialogInterface, int i) -> { dialogInterface.cancel();});
                    builder.setPositiveButton(ok, (DialogInterface dialogInterface, int i) -> { onCleanConfirmed(dialogInterface, i);});
                    // This local variable shadows the dialog field, so this confirmation dialog is
                    // not the one onDestroy dismisses.
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
                else
                {
                    AppUtils.showToast(context, getString(R.string.noInternetConnection), Toast.LENGTH_LONG);
                }
                return true;
            case "prefPrivacyPolicy":
                // The analytics event is sent before the browser is opened, so it is counted even
                // if starting the view fails.
                tracker.selectPrivacyPolicy();
                try
                {
                    Intent webIntent = new Intent(Intent.ACTION_VIEW);
                    webIntent.setData(Uri.parse("http://www.policy-site.example/android/privacyPolicy.html"));
                    startActivity(webIntent);
                }
                catch (Exception e)
                {
                    // A failure to open the page, for example when no app handles the view intent,
                    // is only printed and not reported.
                    e.printStackTrace();
                }
                return true;
            }

            // Keys with no case here are left to the framework.
            return false;
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            AppUtils.log(TAG, "onDestroy()", Log.DEBUG);
            // Dismissing a dialog that is still showing while its window goes away prevents
            // Android's leaked-window error; the field is cleared so the dialog is not held after
            // destroy.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
                dialog = null;
            }
        }

        @Override
        public void onDestroyView()
        {
            super.onDestroyView();
            AppUtils.log(TAG, "onDestroyView()", Log.DEBUG);
        }

        @Override
        public void onDetach()
        {
            super.onDetach();
            AppUtils.log(TAG, "onDetach(Activity)", Log.DEBUG);
        }

        @Override
        public void onPause()
        {
            super.onPause();
            // Logged before the listener is removed.
            AppUtils.log(TAG, "onPause()", Log.DEBUG);

            // Pairs with the registration in onResume.
            getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
        {
            AppUtils.log(TAG, "onSharedPreferenceChanged()", 1);

            // Only the keys listed below cause side effects; writes to any other key are ignored
            // here.
            switch (key)
            {
            case "prefShowNoti":
            case "prefShowNotiKeep":
                // The notification is cancelled unless both flags are true: prefShowNoti true with
                // prefShowNotiKeep false cancels it, and only true plus true leaves it in place.
                if (!sharedPreferences.getBoolean("prefShowNoti", false) ||
                    !sharedPreferences.getBoolean("prefShowNotiKeep", false))
                {
                    NotificationHelper notificationHelper = new NotificationHelper(context);
                    notificationHelper.cancelNotification();
                }
                break;

            case "prefLanguage":
                // delete database and reload affirmation
                AppUtils.savePrefString(context, "prefAffirmationData", "");
                // Same reset as for categories and sources: the stored affirmation data string is
                // emptied and the user is asked to restart.
                AppUtils.showToast(context, getString(R.string.pleaseRestartApp), Toast.LENGTH_SHORT);
                break;

            case "prefShowAuthor":
                // hide/show author
                RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.widget_layout);

                // A missing value counts as false, which picks GONE for the author view.
                if (!sharedPreferences.getBoolean("prefShowAuthor", false))
                    rv.setViewVisibility(R.id.widgetAuthor, View.GONE);
                else
                    rv.setViewVisibility(R.id.widgetAuthor, View.VISIBLE);

                new WidgetUpdater(context);
                break;

            case "prefSetWallpaper":
                // Switching on starts SetWallpaperTask, switching off starts ClearWallpaperTask;
                // each change starts exactly one of them.
                if (sharedPreferences.getBoolean("prefSetWallpaper", false))
                    new SetWallpaperTask(context).execute();
                else
                    new ClearWallpaperTask(context).execute();
                break;

            case "prefWidgetFontSize":
                // widget font size
                RemoteViews rv2 = new RemoteViews(context.getPackageName(), R.layout.widget_layout);

                try
                {
                    // The choice is stored as a string, so it is parsed below; "0" is the default
                    // when nothing is stored.
                    String fontSize = sharedPreferences.getString("prefWidgetFontSize", "0"); // normal
                    int sizeA; // affirmation
                    int sizeC; // citation

                    // Only "1" picks the larger pair (large for the affirmation, medium for the
                    // author); "0" or any other number picks medium and small, and a non-numeric
                    // value throws NumberFormatException into the catch.
                    if (Integer.parseInt(fontSize) == 1)
                    {
                        sizeA = (int) resources.getDimension(R.dimen.textSizeLarge);
                        sizeC = (int) resources.getDimension(R.dimen.textSizeMedium);
                    }
                    else
                    {
                        sizeA = (int) resources.getDimension(R.dimen.textSizeMedium);
                        sizeC = (int) resources.getDimension(R.dimen.textSizeSmall);
                    }

                    // getDimension returns pixels, which are cast to int and then passed through
                    // AppUtils.getScaledSize before being set as float text sizes.
                    float densityA = AppUtils.getScaledSize(context, sizeA);
                    float densityC = AppUtils.getScaledSize(context, sizeC);
                    rv2.setFloat(R.id.widgetAffirmation, "setTextSize", densityA);
                    rv2.setFloat(R.id.widgetAuthor, "setTextSize", densityC);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    // Parse or resource failures are reported with code "2"; WidgetUpdater below
                    // still runs.
                    AppUtils.reportError(PreferencesFragment.this.getActivity(), "2", e);
                }

                // Reached whether or not the size lookup above failed.
                new WidgetUpdater(context);
                break;

            case "prefWidgetFontColor":
                // widget font color
                RemoteViews rv3 = new RemoteViews(context.getPackageName(), R.layout.widget_layout);

                try
                {
                    // White is used when no color is stored.
                    String color = sharedPreferences.getString("prefWidgetFontColor", "#FFFFFF");
                    AppUtils.log(TAG, "Color:" + color, 1);
                    // Color.parseColor accepts forms such as #RRGGBB and #AARRGGBB; an unknown
                    // format throws IllegalArgumentException, which the catch reports with code
                    // "3".
                    rv3.setTextColor(R.id.widgetAffirmation, Color.parseColor(color)); //"#AARRGGBB"
                    rv3.setTextColor(R.id.widgetAuthor, Color.parseColor(color));
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    // As with font size, the failure is reported and the widget update below still
                    // happens.
                    AppUtils.reportError(PreferencesFragment.this.getActivity(), "3", e);
                }

                new WidgetUpdater(context);
                break;
            }
        }

    }
}
