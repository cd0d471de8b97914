/*
 * Clears the wallpaper on a background thread. The screen orientation is locked before the work
 * and released after it, and by AsyncTask's contract both steps run on the UI thread.
 */
package unnamed;

import android.app.WallpaperManager;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

/**
 * Puts the system's default wallpaper back in the background.
 */
public class ClearWallpaperTask extends AsyncTask<Void, Void, Void> {

    public static final String TAG = ClearWallpaperTask.class.getSimpleName();

    public final Context context;

    public ClearWallpaperTask(Context context) {
        this.context = context;
    }

    @Override
    public Void doInBackground(Void... params) {
        try {
            WallpaperManager.getInstance(context).clear();
            AppUtils.log(TAG, "Wallpaper cleared", Log.DEBUG);
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.reportError(context, "1", e);
        }
        return null;
    }

    @Override
    public void onPreExecute() {
        AppUtils.beforeBackgroundTask(context);
    }

    @Override
    public void onPostExecute(Void result) {
        AppUtils.afterBackgroundTask(context);
    }
}
