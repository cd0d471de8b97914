/*
 * Posts the whole log file to the configured API server in the background and truncates the file
 * once the server accepts it. onPreExecute shows a blocking dialog when the context is a live
 * activity, doInBackground reads, sends and clears the file, and onPostExecute dismisses the
 * dialog; the before and after background hooks bracket the run. The Boolean result tells whether
 * the log was sent.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Uploads the app's log file as the form field "log" to the server's actions/sendLogs.php and
 * empties the file when the server answers 200.
 */
public class SendLogsTask extends AsyncTask<Void, Void, Boolean> {

    public static final String TAG = SendLogsTask.class.getSimpleName();

    public final Context context;
    public final Dialog dialog;

    public SendLogsTask(Context context, Dialog dialog) {
        this.context = context;
        this.dialog = dialog;
    }

    @Override
    public Boolean doInBackground(Void... params) {
        AppUtils.log(TAG, "doInBackground()", Log.DEBUG);
        File file = AppUtils.getFile(context, AppUtils.LOG_FILE);
        try {
            // A missing log file is not an error: the post goes out with an empty log value.
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            if (file.exists()) {
                try (InputStream in = new FileInputStream(file)) {
                    byte[] buffer = new byte[8192];
                    int count;
                    while ((count = in.read(buffer)) > 0) text.write(buffer, 0, count);
                }
            }
            // The server comes from prefApiServer, falling back to the built-in base; the path is
            // appended to it.
            String base = AppUtils.getPreference(context, "prefApiServer", "https://www.api-server.example");
            HttpURLConnection connection = (HttpURLConnection) new URL(base + "/actions/sendLogs.php").openConnection();
            // Two seconds each for connecting and reading; a timeout lands in the catch below and
            // leaves the file as it was.
            connection.setConnectTimeout(2000);
            connection.setReadTimeout(2000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                // The whole file is decoded as UTF-8 and form-encoded into one field, so the
                // file's size sets the size of the request.
                out.write(("log=" + URLEncoder.encode(text.toString("UTF-8"), "UTF-8")).getBytes(StandardCharsets.UTF_8));
            }
            int code = connection.getResponseCode();
            connection.disconnect();
            if (code != HttpURLConnection.HTTP_OK) {
                AppUtils.log(TAG, "HTTP Response: " + code, Log.DEBUG);
                return false;
            }
            // Opening a FileOutputStream without append truncates the file to zero bytes; this
            // runs only after a 200 answer.
            new FileOutputStream(file).close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.reportError(context, "1", e);
            return false;
        }
    }

    @Override
    public void onPostExecute(Boolean sent) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        AppUtils.afterBackgroundTask(context);
    }

    @Override
    public void onPreExecute() {
        AppUtils.beforeBackgroundTask(context);
        if (context instanceof Activity && !((Activity) context).isFinishing()) {
            if (dialog != null && !dialog.isShowing()) {
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
                dialog.show();
            }
        }
    }
}
