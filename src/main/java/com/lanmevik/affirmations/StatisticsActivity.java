/*
 * Shows server-side statistics: counts of affirmations and citations, the count under review,
 * usage per app language, and a numbered list of favourites. onCreate fires seven AffirmationApi
 * requests that share one progress dialog, and each reply comes back through one of three listener
 * callbacks chosen by request kind and an int type. Every callback parses the same JSON shape, a
 * header whose result may be "FAULT" plus a data part, and writes the values into TextViews. The
 * five favourite replies share favouriteBuilder and favouriteCount, so the list text is assembled
 * across callbacks. Without a network connection no request is made and the views keep their
 * layout values.
 */
package com.lanmevik.affirmations;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppUtils;
import unnamed.AffirmationApi;
import unnamed.AnalyticsTracker;

/**
 * Passes itself to each AffirmationApi request, so the results arrive in the three listener
 * methods below.
 */
public class StatisticsActivity
    extends AppCompatActivity
    implements AffirmationApi.CountListener, AffirmationApi.DetailListener, AffirmationApi.FavouriteListener
{
    public static final String TAG = StatisticsActivity.class.getSimpleName();
    public TextView affirmationCountView;
    public TextView citationCountView;
    public TextView waitForCheckView;
    public TextView favouriteAffirmView;
    /**
     * Collects one numbered line per favourite reply; it is written to favouriteAffirmView once
     * five lines are in, or earlier when a reply fails to parse.
     */
    public StringBuilder      favouriteBuilder;
    public TextView englishCountView, spanishCountView, russianCountView, czechCountView, frenchCountView, polishCountView, germanCountView, indonesianCountView;
    /**
     * Holds the last error toast so a new one can cancel it first and error toasts do not queue
     * up.
     */
    public Toast              toast=null;
    public AnalyticsTracker          tracker;
    public AlertDialog.Builder progressDialogBuilder=null;
    /**
     * One progress dialog shared by all seven requests; onDestroy dismisses it if it is still
     * showing.
     */
    public Dialog                dialog=null;
    /**
     * Counts favourite replies that parsed, and also supplies the running number printed before
     * each favourite line.
     */
    public int favouriteCount=0;

    // **********************************************************************************************

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, or they would return null.
        setContentView(R.layout.activity_statistics);

        affirmationCountView = findViewById(R.id.countOfAffirmations);
        citationCountView = findViewById(R.id.countOfCitations);
        waitForCheckView = findViewById(R.id.waitForCheck);

        englishCountView = findViewById(R.id.countOfEN);
        czechCountView = findViewById(R.id.countOfCS);
        frenchCountView = findViewById(R.id.countOfFR);
        russianCountView = findViewById(R.id.countOfRU);
        germanCountView = findViewById(R.id.countOfDE);
        polishCountView = findViewById(R.id.countOfPL);
        spanishCountView = findViewById(R.id.countOfES);
        indonesianCountView = findViewById(R.id.countOfIN);
        favouriteAffirmView = findViewById(R.id.favouriteAffirm);

        // Created before the network check, so onResume can call trackScreen even when onCreate
        // returns early.
        tracker = new AnalyticsTracker(this);

        favouriteBuilder = new StringBuilder();

        // The early return skips every request and also the selectActivity call at the end of this
        // method.
        if(!AppUtils.isNetworkAvailable(this))
        {
            AppUtils.showToast(this, getString(R.string.noInternetConnection), Toast.LENGTH_LONG);
            return;
        }
        else
        {
            progressDialogBuilder = new AlertDialog.Builder(this);
            progressDialogBuilder.setView(R.layout.progressbar);
            dialog = progressDialogBuilder.create();

            // A new AffirmationApi is made for each request; the int passed as type comes back in
            // the callback and picks how the data is parsed.
            new AffirmationApi(this).getDetail(1, dialog); // count of affirmation/citation = 1
            new AffirmationApi(this).getCount(2, dialog); // count under review!
            new AffirmationApi(this).getDetail(2, dialog); // users language used = 2

            // The stored language must be a plain number in byte range, -128 to 127; "1" is used
            // when nothing is stored, and any other text makes parseByte throw.
            byte languageId = Byte.parseByte(AppUtils.getPreference(this, "prefLanguage", "1"));
            AppUtils.log(TAG,"lang:" + languageId, 1);

            // Reset before the five favourite requests, since onFavouriteLoaded shows the list
            // when this reaches five.
            favouriteCount=0;

            // The five calls differ only in the third argument, 1 to 5; each reply adds one line
            // to favouriteBuilder.
            new AffirmationApi(this).getFavourite(languageId, 1, 1, dialog); // favourite
            new AffirmationApi(this).getFavourite(languageId, 1, 2, dialog); // favourite
            new AffirmationApi(this).getFavourite(languageId, 1, 3, dialog); // favourite
            new AffirmationApi(this).getFavourite(languageId, 1, 4, dialog); // favourite
            new AffirmationApi(this).getFavourite(languageId, 1, 5, dialog); // favourite

        }

        // Reached only on the network path.
        tracker.selectActivity(TAG);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        AppUtils.log(TAG, "onDestroy()", Log.DEBUG);

        // A dialog still showing while the activity is destroyed would leak its window, so it is
        // dismissed and the field cleared.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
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

        // tracker is always set by onCreate, even on the offline path, so this call can run.
        tracker.trackScreen(this);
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

    @Override
    public void onCountLoaded(String responseJson, int type)
    {
        AppUtils.log(TAG, "getCountOfAsyncFinished():" + responseJson + " type:" + type, 1);

        try
        {
            // A null or empty reply counts as an HTTP failure and only shows a toast.
            if (responseJson != null && !responseJson.isEmpty())
            {
                JSONObject object = new JSONObject(responseJson);
                JSONObject header = object.getJSONObject("header");
                String result = header.getString("result");

                // A FAULT header with a non-empty message is turned into an exception so the
                // general catch reports it; a FAULT with an empty message is silently ignored.
                if (result.equals("FAULT"))
                {
                    String errorMessage = header.getString("message");

                    if (!errorMessage.isEmpty())
                    {
                        throw new Exception(errorMessage);
                    }
                }
                else
                {
                    // Only type 2, the under-review count, is shown; a successful reply of any
                    // other type changes nothing.
                    if (type == 2)
                    { // count under review
                        String countUnderReviews = object.getString("data");
                        waitForCheckView.setText(countUnderReviews);
                    }
                }
            }
            else
            {
                // The previous error toast is cancelled before the new one is stored.
                if (toast != null) toast.cancel();
                toast = AppUtils.showToast(this, getString(R.string.errHttp), Toast.LENGTH_SHORT);
            }
        }
        catch (JSONException e)
        {
            // Malformed JSON is only printed and not reported, unlike other exceptions.
            e.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // Reports the exception built from the FAULT message, or any other failure, with code
            // "1".
            AppUtils.reportError(this, "1", e);
        }
    }

    @Override
    public void onDetailLoaded(String responseJson, int type)
    {
        AppUtils.log(TAG, "getDetailOfAsyncFinished():" + responseJson + " type:" + type, 1);

        try
        {
            if (responseJson != null && !responseJson.isEmpty())
            {
                JSONObject object = new JSONObject(responseJson);
                JSONObject header = object.getJSONObject("header");
                String result = header.getString("result");

                if (result.equals("FAULT"))
                {
                    String errorMessage = header.getString("message");

                    if (!errorMessage.isEmpty())
                    {
                        throw new Exception(errorMessage);
                    }
                }
                else
                {
                    // Both detail types expect data to be an object whose values are themselves
                    // objects; the outer keys are ignored.
                    JSONObject dataObject = object.getJSONObject("data");
                    JSONObject detailObject;
                    String     detailNo;

                    if (type == 1)
                    { // count of affirmation / citation
                        // For type 1, field "0" tells the kind and field "2" holds the count: an
                        // entry {"0":"1","2":"120"} sets the affirmation count to 120, and "0"
                        // equal to "2" sets the citation count; other kinds are skipped.
                        Iterator<String> iterator = dataObject.keys();
                        while (iterator.hasNext())
                        {
                            detailObject = dataObject.getJSONObject(iterator.next());
                            detailNo = detailObject.getString("0");

                            if (detailNo.equalsIgnoreCase("1"))
                            { // affirmation
                                affirmationCountView.setText(detailObject.getString("2"));
                            }
                            else if (detailNo.equalsIgnoreCase("2"))
                            { // citation
                                citationCountView.setText(detailObject.getString("2"));
                            }
                        }

                    }
                    else if (type == 2)
                    { // user's language used
                        // For type 2, field "0" is a language code and field "1" its count:
                        // {"0":"de","1":"7"} writes 7 into the German view; the match ignores
                        // case, and codes not listed leave every view unchanged.
                        Iterator<String> iterator = dataObject.keys();
                        while (iterator.hasNext())
                        {
                            detailObject = dataObject.getJSONObject(iterator.next());
                            detailNo = detailObject.getString("0");

                            if (detailNo.equalsIgnoreCase("en"))
                            {
                                englishCountView.setText(detailObject.getString("1"));
                            }
                            else if (detailNo.equalsIgnoreCase("cs"))
                            {
                                czechCountView.setText(detailObject.getString("1"));
                            }
                            else if (detailNo.equalsIgnoreCase("fr"))
                            {
                                frenchCountView.setText(detailObject.getString("1"));
                            }
                            else if (detailNo.equalsIgnoreCase("ru"))
                            {
                                russianCountView.setText(detailObject.getString("1"));
                            }
                            else if (detailNo.equalsIgnoreCase("de"))
                            {
                                germanCountView.setText(detailObject.getString("1"));
                            }
                            else if (detailNo.equalsIgnoreCase("pl"))
                            {
                                polishCountView.setText(detailObject.getString("1"));
                            }
                            else if (detailNo.equalsIgnoreCase("es"))
                            {
                                spanishCountView.setText(detailObject.getString("1"));
                            }
                            else if (detailNo.equalsIgnoreCase("in"))
                            {
                                indonesianCountView.setText(detailObject.getString("1"));
                            }
                        }
                    }
                }
            }
            else
            {
                // Same empty-reply handling as onCountLoaded.
                if (toast != null) toast.cancel();
                toast = AppUtils.showToast(this, getString(R.string.errHttp), Toast.LENGTH_SHORT);
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            AppUtils.reportError(this, "1", e);
        }
    }
    @Override
    public void onFavouriteLoaded(String responseJson, int type)
    {
        AppUtils.log(TAG, "getFavouriteAsyncFinished():" + responseJson + " type:" + type, 1);

        try
        {
            if (responseJson != null && !responseJson.isEmpty())
            {
                JSONObject object = new JSONObject(responseJson);
                JSONObject header = object.getJSONObject("header");
                String result = header.getString("result");

                if (result.equals("FAULT"))
                {
                    String errorMessage = header.getString("message");

                    if (!errorMessage.isEmpty())
                    {
                        throw new Exception(errorMessage);
                    }
                }
                else
                {
                    // data object
                    JSONObject dataObject   = object.getJSONObject("data");
                    // Field "0" is a category number passed to AppUtils.getCategoryName, and field
                    // "1" is the text shown after it.
                    String     categoryNo   = dataObject.getString("0");
                    String affirmationLabel = dataObject.getString("1");

                    // The number printed comes from this counter, so lines are numbered in the
                    // order replies arrive, not by the request's third argument.
                    favouriteCount++;
                    // Each favourite becomes a line like "3. " plus the category name, a space and
                    // the text, followed by a blank line; trim later removes the final newlines.
                    favouriteBuilder.append(favouriteCount+ ". " + AppUtils.getCategoryName(getApplicationContext(), categoryNo) + " " + affirmationLabel).append("\n\n");

                    // The text is written when all five replies parse. Otherwise the JSON error
                    // catch shows the partial list.
                    if(favouriteCount==5) {
                        favouriteAffirmView.setText(favouriteBuilder.toString().trim());
                    }
                }
            }
            else
            {
                // An empty reply does not increase favouriteCount, so the list is then only shown
                // if another reply reaches the catch blocks.
                if (toast != null) toast.cancel();
                toast = AppUtils.showToast(this, getString(R.string.errHttp), Toast.LENGTH_SHORT);
            }
        }
        catch (JSONException e)
        {
            // A malformed reply, or a reply with no favourite at its offset ("No value for 0"), is
            // only printed, and the list gathered so far is shown.
            e.printStackTrace();
            favouriteAffirmView.setText(favouriteBuilder.toString().trim());
        }
        catch (Exception e)
        {
            // This catch receives the exception thrown for a FAULT header with a non-empty
            // message; its message is trimmed and compared ignoring case, and a null message would
            // fail this check.
            if(!e.getMessage().trim().equalsIgnoreCase("No value for 0")) { // a missing entry is not reported as an error
                e.printStackTrace();
                AppUtils.reportError(this, "1", e);
            }

            // Whether reported or not, the lines gathered so far are shown.
            favouriteAffirmView.setText(favouriteBuilder.toString().trim());
        }
    }
}
