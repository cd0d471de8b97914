/*
 * Applies the saved wallpaper image through WallpaperManager on a background thread, between the
 * app's before and after background-task hooks.
 */
package unnamed;

import android.app.WallpaperManager;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * Sets the drawn affirmWallpaper.jpg as the system wallpaper in the background.
 */
public class SetWallpaperTask extends AsyncTask<Void, Void, Void> {

    public static final String TAG = SetWallpaperTask.class.getSimpleName();

    public final Context context;

    public SetWallpaperTask(Context context) {
        this.context = context;
    }

    @Override
    public Void doInBackground(Void... params) {
        File file = AppUtils.getFile(context, "affirmWallpaper.jpg");
        // No image yet means nothing to apply; the task ends quietly and onPostExecute still runs
        // the after hook.
        if (!file.exists()) {
            AppUtils.log(TAG, "No wallpaper image yet", Log.DEBUG);
            return null;
        }
        // The stream is closed by try-with-resources whether setStream succeeds or throws; any
        // failure is reported rather than rethrown.
        try (InputStream in = new FileInputStream(file)) {
            WallpaperManager.getInstance(context).setStream(in);
            AppUtils.log(TAG, "Wallpaper set", Log.DEBUG);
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
