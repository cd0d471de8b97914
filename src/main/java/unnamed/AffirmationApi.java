/*
 * Sends form-encoded POST requests to a PHP API on a background thread and hands the response text
 * back to the Context it was built with. Each public method checks the network, fills a parameter
 * map and starts a WebAsyncTask with a request code from 0 to 5. The task constructor picks the
 * script for that code and casts the Context to the matching listener interface. The background
 * step posts the parameters and reads the body, and onPostExecute dismisses the dialog and calls
 * the listener. Count, detail and favourite requests pass their type through instance fields that
 * must be set before the task is built.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.lanmevik.affirmations.exception.NotWriteException;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class AffirmationApi {

    private final Context context;
    private static final String TAG = AffirmationApi.class.getSimpleName();
    private int detailType;
    private int favouriteType;
    private int countType;

    public AffirmationApi(Context context) {
        this.context = context;
    }

    public void getUpdate(long id, Dialog dialog) {
        // Without a network the call returns silently, so no dialog is shown and no listener is
        // called.
        if (!AppUtils.isNetworkAvailable(context)) return;
        HashMap<String, String> params = new HashMap<>();
        params.put("id", String.valueOf(id));
        WebAsyncTask task = new WebAsyncTask(context, (byte) 0, params, dialog);
        task.execute();
    }

    public void addAffirmation(byte category, byte language, String content, String author, Dialog dialog) {
        if (!AppUtils.isNetworkAvailable(context)) return;
        HashMap<String, String> params = new HashMap<>();
        params.put("IDCategory", String.valueOf(category));
        params.put("langID", String.valueOf(language));
        params.put("content", content);
        // author must be non-null, and it is only sent when non-empty.
        if (!author.isEmpty()) params.put("author", author);
        WebAsyncTask task = new WebAsyncTask(context, (byte) 1, params, dialog);
        task.execute();
    }

    /**
     * Popularity (code 2) has no listener, so the response is discarded, though the dialog is
     * still shown and dismissed.
     */
    public void setPopularity(long id, byte popularity, Dialog dialog) {
        if (!AppUtils.isNetworkAvailable(context)) return;
        HashMap<String, String> params = new HashMap<>();
        params.put("id", String.valueOf(id));
        params.put("popularity", String.valueOf(popularity));
        WebAsyncTask task = new WebAsyncTask(context, (byte) 2, params, dialog);
        task.execute();
    }

    public void getCount(int type, Dialog dialog) {
        if (!AppUtils.isNetworkAvailable(context)) return;
        // The task takes this value when it is built, so a later getCount on the same instance
        // does not change the type passed back.
        countType = type;
        HashMap<String, String> params = new HashMap<>();
        params.put("type", String.valueOf(type));
        WebAsyncTask task = new WebAsyncTask(context, (byte) 3, params, dialog);
        task.execute();
    }

    public void getDetail(int type, Dialog dialog) {
        if (!AppUtils.isNetworkAvailable(context)) return;
        // Read by the task constructor under code 4 and passed back to onDetailLoaded.
        detailType = type;
        HashMap<String, String> params = new HashMap<>();
        params.put("type", String.valueOf(type));
        WebAsyncTask task = new WebAsyncTask(context, (byte) 4, params, dialog);
        task.execute();
    }

    public void getFavourite(byte lang, int max, int offset, Dialog dialog) {
        if (!AppUtils.isNetworkAvailable(context)) return;
        // max is sent as "type" and also returned as the type to onFavouriteLoaded; for example
        // getFavourite(lang, 20, 40, d) posts type=20 and offset=40, and the listener gets type
        // 20.
        favouriteType = max;
        HashMap<String, String> params = new HashMap<>();
        params.put("type", String.valueOf(max));
        params.put("langID", String.valueOf(lang));
        params.put("offset", String.valueOf(offset));
        WebAsyncTask task = new WebAsyncTask(context, (byte) 5, params, dialog);
        task.execute();
    }

    public interface UpdateListener {
        void onUpdateLoaded(String result);
    }

    public interface AddListener {
        void onAddSucceeded(String result);
    }

    public interface CountListener {
        void onCountLoaded(String result, int type);
    }

    public interface DetailListener {
        void onDetailLoaded(String result, int type);
    }

    public interface FavouriteListener {
        void onFavouriteLoaded(String result, int type);
    }

    private class WebAsyncTask extends AsyncTask<Void, Integer, String> {

        private Context context;
        private final byte requestType;
        private final HashMap<String, String> params;
        private final Dialog dialog;
        private UpdateListener updateListener = null;
        private AddListener addListener = null;
        private CountListener countListener = null;
        private DetailListener detailListener = null;
        private FavouriteListener favouriteListener = null;
        /**
         * Only set for codes 3 to 5, and stays 0 for the others.
         */
        private int type;
        /**
         * Stays null if the URL cannot be built, and doInBackground then ends in its catch-all
         * branch, so the listener receives null.
         */
        private URL url = null;

        WebAsyncTask(Context context, byte requestType, HashMap<String, String> params, Dialog dialog) {
            AppUtils.log(TAG, "WebAsyncTask(constructor)", Log.DEBUG);
            // The server base comes from the prefApiServer setting, the public server by default.
            Uri.Builder uriBuilder = Uri.parse(AppUtils.getPreference(context, "prefApiServer",
                    "https://www.api-server.example")).buildUpon();
            // The URL becomes base/actions/<script>, for example base/actions/getUpdate.php for
            // code 0.
            uriBuilder.appendPath("actions");
            // Each request type has its own script and, except popularity, its own listener
            switch (requestType) {
                case 0:
                    // The Context must implement the listener for its code, otherwise this cast
                    // throws ClassCastException before the task runs.
                    updateListener = (UpdateListener) context;
                    uriBuilder.appendPath("getUpdate.php");
                    break;
                case 1:
                    addListener = (AddListener) context;
                    uriBuilder.appendPath("addAffirmation.php");
                    break;
                case 2:
                    uriBuilder.appendPath("setPopularity.php");
                    break;
                case 3:
                    countListener = (CountListener) context;
                    type = countType;
                    uriBuilder.appendPath("getCountOf.php");
                    break;
                case 4:
                    detailListener = (DetailListener) context;
                    type = detailType;
                    uriBuilder.appendPath("getDetailOf.php");
                    break;
                case 5:
                    favouriteListener = (FavouriteListener) context;
                    type = favouriteType;
                    uriBuilder.appendPath("getFavourite.php");
                    break;

            }
            try {
                url = new URL(uriBuilder.build().toString());
            } catch (MalformedURLException e) {
                e.printStackTrace();
                AppUtils.reportError(this.context, "1", e);
            }
            this.context = context;
            this.requestType = requestType;
            this.params = params;
            this.dialog = dialog;
        }

        @Override
        protected void onPreExecute() {
            // This is paired with afterBackgroundTask in onPostExecute.
            AppUtils.beforeBackgroundTask(context);
            // The dialog is shown only over a live Activity, and it is made non-cancelable so the
            // user cannot close it before onPostExecute does.
            if (context instanceof Activity && !((Activity) context).isFinishing()) {
                if (dialog != null && !dialog.isShowing()) {
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(false);
                    dialog.show();
                }
            }
        }

        @Override
        protected String doInBackground(Void... voids) {
            AppUtils.log(TAG, "WebAsyncTask(doInBackground)", Log.DEBUG);
            HttpURLConnection connection;
            InputStream inputStream = null;
            BufferedReader bufferedReader = null;
            // -1 marks a response without a usable X-Size header.
            int length = -1;
            try {
                AppUtils.log(TAG, "URL: " + url.toString(), 1);
                AppUtils.log(TAG, "Params: " + params.toString(), 1);
                connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                // Both timeouts are 2 seconds, and a timeout surfaces as an IOException, giving a
                // null result.
                connection.setConnectTimeout(2000);
                connection.setReadTimeout(2000);
                connection.setRequestMethod("POST");
                connection.setUseCaches(false);
                connection.setRequestProperty("X-Version-Code", String.valueOf(50));
                connection.setDoInput(true);
                connection.setDoOutput(true);
                // The session cookie is attached only to popularity requests, and only once a
                // non-empty value has been stored.
                if (requestType == 2 && !AppUtils.getPreference(context, "Cookie", "").equals(""))
                    connection.setRequestProperty("Cookie", "PHPSESSID=" + AppUtils.getPreference(context, "Cookie", ""));
                // Getting the output stream sends the request, so the body is written before the
                // response code is read.
                OutputStream outputStream = connection.getOutputStream();
                BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream, StandardCharsets.UTF_8));
                bufferedWriter.write(encodeParams(params));
                bufferedWriter.flush();
                bufferedWriter.close();
                outputStream.close();
                connection.connect();
                // A non-200 status becomes a NotWriteException, which is caught below without an
                // error report and yields null.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                    throw new NotWriteException("HTTP Response: " + connection.getResponseCode());
                if (requestType == 2) {
                    try {
                        // The response's Cookie header is stored for the next popularity request.
                        String cookie = connection.getHeaderField("Cookie");
                        AppUtils.savePrefString(context, "Cookie", cookie);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        AppUtils.reportError(context, "1", e);
                    }
                }
                try {
                    // When the header is absent, parseInt(null) throws NumberFormatException and
                    // length stays -1.
                    length = Integer.parseInt(connection.getHeaderField("X-Size"));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                inputStream = connection.getInputStream();
                // The reader decodes with the platform default charset.
                bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                StringBuilder total = new StringBuilder();
                // With X-Size the body is read raw, otherwise line by line
                if (length > -1) {
                    int count;
                    // Only whether X-Size parsed matters here, because the loop reads until read
                    // stops returning bytes.
                    byte[] buffer = new byte[4086];
                    ByteArrayOutputStream received = new ByteArrayOutputStream();
                    while ((count = inputStream.read(buffer)) > 0)
                        received.write(buffer, 0, count);
                    // Decoded at once so characters split between reads stay whole
                    total.append(new String(received.toByteArray(), StandardCharsets.UTF_8));
                } else {
                    String line;
                    // readLine drops line terminators and each line is re-appended with '\n', so
                    // "a\r\nb" comes back as "a\nb\n". Progress 100 is published once per line.
                    while ((line = bufferedReader.readLine()) != null) {
                        total.append(line).append('\n');
                        publishProgress(100);
                    }
                }
                return total.toString();
            } catch (IOException | NotWriteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
                AppUtils.reportError(context, "3", e);
            } finally {
                try {
                    if (inputStream != null) inputStream.close();
                    if (bufferedReader != null) bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    AppUtils.reportError(context, "4", e);
                }
            }
            // Any failure reaches the listener as null, so listeners must handle a null result.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // This runs even when the result is null, which keeps it paired with
            // beforeBackgroundTask.
            AppUtils.afterBackgroundTask(context);
            AppUtils.log(TAG, "onPostExecute: " + result, Log.DEBUG);
            if (dialog != null && dialog.isShowing()) dialog.dismiss();
            // Code 2 has no branch, so popularity results go nowhere.
            switch (requestType) {
                case 0:
                    if (updateListener != null) updateListener.onUpdateLoaded(result);
                    break;
                case 1:
                    if (addListener != null) addListener.onAddSucceeded(result);
                    break;
                case 3:
                    if (countListener != null) countListener.onCountLoaded(result, type);
                    break;
                case 4:
                    if (detailListener != null) detailListener.onDetailLoaded(result, type);
                    break;
                case 5:
                    if (favouriteListener != null)
                        favouriteListener.onFavouriteLoaded(result, type);
                    break;

            }
        }
    }

    /**
     * Builds an application/x-www-form-urlencoded body, for example {content="a b&c"} gives
     * "content=a+b%26c". Pairs follow HashMap iteration order, which is unspecified.
     */
    private String encodeParams(HashMap<String, String> params) throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        boolean first = true;
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (first) first = false;
            else result.append("&");
            result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        return result.toString();
    }
}
