/*
 * Locks the orientation and, for a live activity, shows a dialog the user cannot cancel. It then
 * parses the JSON text off the UI thread. Finally it dismisses the dialog, unlocks the orientation
 * and hands the result to the listener on the UI thread.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the server's reply text into a JSONObject in the background. The root handed to the
 * listener is null when the text is no JSON object.
 */
public class CreateJsonObjectTask extends AsyncTask<Void, Void, JSONObject> {

    public static final String TAG = CreateJsonObjectTask.class.getSimpleName();

    public final Context context;
    public final Listener listener;
    public final Dialog dialog;
    public final String json;

    /**
     * The given context must implement {@link Listener}.
     */
    public CreateJsonObjectTask(Context listener, Dialog dialog, String json) {
        this.context = listener;
        // A context that is not a Listener fails here with ClassCastException, at construction
        // rather than when the task finishes.
        this.listener = (Listener) listener;
        this.dialog = dialog;
        this.json = json;
    }

    @Override
    public JSONObject doInBackground(Void... params) {
        AppUtils.log(TAG, "doInBackground()", Log.DEBUG);
        try {
            // Empty or malformed text and a top-level array all throw JSONException here.
            return new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void onPostExecute(JSONObject root) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        AppUtils.afterBackgroundTask(context);
        if (listener != null) {
            listener.onCreateJSONObjectFinished(root);
        }
    }

    @Override
    public void onPreExecute() {
        AppUtils.beforeBackgroundTask(context);
        // The dialog is shown only for an activity that is not finishing, so no window is attached
        // to one that is going away.
        if (context instanceof Activity && !((Activity) context).isFinishing()) {
            if (dialog != null && !dialog.isShowing()) {
                // The user cannot dismiss it, so it stays up until onPostExecute dismisses it.
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
                dialog.show();
            }
        }
    }

    public interface Listener {
        void onCreateJSONObjectFinished(JSONObject root);
    }
}
