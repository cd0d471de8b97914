/*
 * Renders two JPEG images off the UI thread. The affirmation text, with an optional author, is
 * drawn over a background chosen by date and orientation and saved. That file is then decoded
 * again, stamped with two watermark lines along the bottom, and saved as the share image.
 * onPreExecute shows the caller's dialog as non-cancelable for a live, non-finishing Activity.
 * onPostExecute dismisses it and notifies the listener, which is the same object as the context.
 * The context sits behind a SoftReference and is re-read when used. Failures are logged and
 * reported through AppUtils.reportError, not rethrown; the two rendering methods use code "1" for
 * out-of-memory and "2" otherwise.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;

import com.google.firebase.perf.metrics.Trace;
import com.lanmevik.affirmations.R;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.SoftReference;
import java.util.Date;

/**
 * Renders the affirmation wallpaper and the watermarked share image in the background.
 */
public final class WallpaperBitmapTask extends AsyncTask<Void, Void, Void> {

    /**
     * Log tag taken from the class name.
     */
    public static final String TAG = WallpaperBitmapTask.class.getSimpleName();

    /**
     * A soft reference can be cleared under memory pressure, so get() may return null between
     * uses.
     */
    public final SoftReference<Context> contextRef;
    /**
     * Cast from the constructor's context argument; it holds the context strongly, unlike
     * contextRef.
     */
    public final WallpaperBitmapTask.CompletionListener listener;
    public final Dialog dialog;

    public final String affirmation;
    public final String author;
    /**
     * Used both to pick the background resource and when registering the saved images.
     */
    public final Date date;

    /**
     * The given context must implement {@link CompletionListener}.
     */
    public WallpaperBitmapTask(Context context, Dialog dialog, String affirmation, String author, Date date) {
        this.contextRef = new SoftReference<>(context);
        // Throws ClassCastException at once if the context does not implement CompletionListener.
        this.listener = (CompletionListener) context;

        this.dialog = dialog;

        this.affirmation = affirmation;
        this.author = author;
        this.date = date;

        AppUtils.log(TAG, "CreateBitmapAT(constructor)", Log.DEBUG);
    }

    @Override
    public Void doInBackground(Void... params) {
        AppUtils.log(TAG, "doInBackground()", Log.DEBUG);

        // Both files are resolved before the null checks below, so getFile may receive a cleared
        // context.
        File fileWallpaper = AppUtils.getFile(contextRef.get(), "affirmWallpaper.jpg");
        File fileShare = AppUtils.getFile(contextRef.get(), "affirmShare.jpg");

        try {
            // Without a live context, a listener and a non-empty affirmation, the thrown exception
            // goes to the catch below and is reported with code "2".
            if(contextRef.get() != null && listener != null && affirmation != null && !affirmation.isEmpty()) {
                if(fileWallpaper == null || fileShare == null) {
                    throw new Exception("fileWallpaper || fileShare is null");
                }

                long timeNow = System.currentTimeMillis();

                // Wraps both rendering steps in a performance trace; the elapsed milliseconds are
                // also logged.
                Trace myTrace = PerformanceTracker.getInstance().newTrace("CreateBitmaps");
                myTrace.start();

                // Order matters: drawWatermark decodes the file that createWallpaper has just
                // written.
                createWallpaper(contextRef.get(), fileWallpaper, affirmation, author);
                drawWatermark(contextRef.get(), fileWallpaper, fileShare);

                myTrace.stop();
                Log.i(TAG, "!CreateBitmaps: " + (System.currentTimeMillis() - timeNow) + " ms");
            }else{
                throw new Exception("Ctx || callback || affirm is null");
            }
        }
        catch (Exception | OutOfMemoryError e) {
            // Exceptions and out-of-memory errors end here; the task result is always null.
            e.printStackTrace();
            if (contextRef.get() != null) {
                AppUtils.reportError(contextRef.get(), "2", e);
            }
        }

        return null;
    }

    public final void createWallpaper(final Context context, final File fileGallery, final String affirmation, final String author) {
        final Resources resources = context.getResources();
        final int textSizeAffirmation = (int) resources.getDimension(R.dimen.textSizeAffirmation);
        final int textSizeAuthor = (int) resources.getDimension(R.dimen.textSizeAuthor);

        Bitmap bitmapResample = null, bitmapResized = null;
        Bitmap bitmap = null;

        FileOutputStream out = null;

        try {
            boolean isPortrait;

            // The portrait background is fetched first as the default.
            int id = AppUtils.getBackgroundResource(context, this.date, Configuration.ORIENTATION_PORTRAIT, false);
            // The landscape background is used only when landscape is allowed and the orientation
            // is landscape. Every other case is treated as portrait.
            if (AppUtils.isLandscapeAllowed(context) && AppUtils.getOrientation(context) == Configuration.ORIENTATION_LANDSCAPE) {
                id = AppUtils.getBackgroundResource(context, this.date, Configuration.ORIENTATION_LANDSCAPE, false);
                isPortrait = false;
            }
            else {
                isPortrait = true;
            }

            // The display size becomes the output size.
            int widthEtalon = AppUtils.getDisplayWidth(context);
            int heightEtalon = AppUtils.getDisplayHeight(context);
            // in portrait mode the width must not exceed the height
            if (isPortrait && widthEtalon > heightEtalon) {
                // For example, a 1920 x 1080 display in portrait becomes 1080 wide and 1920 high.
                // Landscape keeps the display values as they are.
                int swap = heightEtalon;
                heightEtalon = widthEtalon;
                widthEtalon = swap;
            }

            AppUtils.log(TAG, "!Display width:" + widthEtalon + " x height:" + heightEtalon, 1);

            // A null decode is turned into an exception so that the catch removes any old file and
            // reports code "2".
            bitmapResample = BitmapFactory.decodeResource(resources, id);
            if (bitmapResample == null) {
                throw new Exception("Second bitmapTmp is null");
            }

            bitmapResized = Bitmap.createScaledBitmap(bitmapResample, widthEtalon, heightEtalon, false);

            AppUtils.log(TAG, "!bitmap: " + bitmapResample.getWidth() + " x " + bitmapResample.getHeight()+ "px; bitmap after scale: " +
                                        bitmapResized.getWidth() + " x " + bitmapResized.getHeight() + "px", 1);

            // createScaledBitmap hands back the source itself when the size already matches. The
            // source is therefore recycled only when the sizes differ, which keeps bitmapResized
            // valid.
            if(bitmapResample.getWidth() != widthEtalon || bitmapResample.getHeight() != heightEtalon) {
                if (!bitmapResample.isRecycled()) {
                    bitmapResample.recycle();
                    bitmapResample = null;
                }
            }

            // Canvas needs a mutable bitmap, so the drawing goes onto a copy and the scaled one is
            // released.
            bitmap = AppUtils.createMutableCopy(context, bitmapResized);

            if (!bitmapResized.isRecycled()) {
                bitmapResized.recycle();
            }

            Canvas canvas = new Canvas(bitmap);
            TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            textPaint.setColor(Color.WHITE);
            textPaint.setTextSize(textSizeAffirmation);
            textPaint.setShadowLayer(5, 0, 0, Color.BLACK);
            // The text wraps to the full canvas width and each line is centred.
            StaticLayout staticLayout = new StaticLayout(affirmation, textPaint, (canvas.getWidth()), Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, false);
            // Canvas and bitmap share a width, so x is 0.
            float x = ((bitmap.getWidth() - canvas.getWidth()) / 2);
            // The text block's top edge sits at this fraction of the height, about 733 px on a
            // 1920 px high image.
            float y = bitmap.getHeight() * 0.381966f;
            // There is no matching restore, so the author translation below adds to this one.
            canvas.save();
            canvas.translate(x, y);
            staticLayout.draw(canvas);

            if(author != null) {
                textPaint.setTextSize(textSizeAuthor);
                textPaint.setShadowLayer(3, 0, 0, Color.BLACK);
                textPaint.setTextAlign(Paint.Align.LEFT);
                StaticLayout authorLayout = new StaticLayout(author, textPaint, (canvas.getWidth()), Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, false);
                // Moves down by the affirmation block's height so the author text starts right
                // below it.
                canvas.translate(0, staticLayout.getHeight());
                authorLayout.draw(canvas);
            }

            out = new FileOutputStream(fileGallery);

            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);

            out.flush();
            out.close();

            if (!bitmap.isRecycled()) {
                bitmap.recycle();
                bitmap = null;
            }

            // Uses contextRef.get() rather than the context parameter, so it may get null if the
            // reference has been cleared.
            AppUtils.registerImage(contextRef.get(), fileGallery, this.date);
        }
        catch(final OutOfMemoryError e) {
            // Error code "1" marks out-of-memory and "2" any other failure. A possibly partial
            // or stale JPEG is removed on either.
            if(fileGallery.exists()) {
                fileGallery.delete();
            }

            e.printStackTrace();
            AppUtils.reportError(context, "1", e);
        }
        catch(final Exception e) {
            if(fileGallery.exists()) {
                fileGallery.delete();
            }
            e.printStackTrace();
            AppUtils.reportError(context, "2", e);
        }
        finally {
            // Releases whatever the try left unrecycled and closes the stream. After a normal run
            // the stream is already closed, and closing a FileOutputStream again has no effect.
            if (bitmapResized != null && !bitmapResized.isRecycled()) {
                bitmapResized.recycle();
            }
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            if (bitmapResample != null && !bitmapResample.isRecycled()) {
                bitmapResample.recycle();
            }
            if(out != null) {
                try {
                    out.close();
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Decoding, copying and recycling happen before the try, so a failure there reaches
     * doInBackground's handler instead of the catches below.
     */
    @SuppressWarnings("deprecation")
    public final void drawWatermark(final Context context, final File fileGallery, final File fileShare) {
        Resources resources = context.getResources();
        // The dimensions are cut to whole pixels, then kept as floats.
        float paddingLeft = (int) resources.getDimension(R.dimen.padding);
        float textSizeWatermark = (int) resources.getDimension(R.dimen.textSizeWatermark);

        Bitmap bitmap = BitmapFactory.decodeFile(fileGallery.getPath());

        Bitmap bitmapMutable = AppUtils.createMutableCopy(context, bitmap);

        if (!bitmap.isRecycled()) {
            bitmap.recycle();
        }

        FileOutputStream out = null;

        try {
            Canvas canvas = new Canvas(bitmapMutable);

            TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            textPaint.setColor(Color.WHITE);
            textPaint.setShadowLayer(5, 0, 0, Color.BLACK);
            // The later setShadowLayer call replaces the first, so the watermark gets radius 3.
            textPaint.setTextSize(textSizeWatermark);
            textPaint.setShadowLayer(3, 0, 0, Color.BLACK);
            textPaint.setTextAlign(Paint.Align.LEFT);
            StaticLayout staticLayout = new StaticLayout(resources.getString(R.string.byAndroidAffirmApp), textPaint, (canvas.getWidth()), Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
            // Puts the first line at the bottom-left: inset by the padding, with the layout's
            // height measured up from the bottom edge.
            canvas.translate(paddingLeft, (bitmapMutable.getHeight() - staticLayout.getHeight()));
            staticLayout.draw(canvas);

            textPaint.setTextAlign(Paint.Align.RIGHT);
            staticLayout = new StaticLayout(resources.getString(R.string.www), textPaint, (canvas.getWidth()), Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
            // Adds to the previous translation, shifting right by the layout width minus twice the
            // padding, for example 1080 - 2*16 = 1048 px.
            canvas.translate((staticLayout.getWidth() - paddingLeft*2), 0);
            staticLayout.draw(canvas);

            // Written to the share file; the wallpaper file is left as createWallpaper saved it.
            out = new FileOutputStream(fileShare);
            bitmapMutable.compress(Bitmap.CompressFormat.JPEG, 90, out);

            out.flush();
            out.close();

            if (!bitmapMutable.isRecycled()) {
                bitmapMutable.recycle();
                bitmapMutable = null;
            }

            AppUtils.registerImage(contextRef.get(), fileShare, this.date);
        }
        catch(final OutOfMemoryError e) {
            // Out-of-memory here deletes both images, while other exceptions leave them in place.
            if(fileGallery.exists()) {
                fileGallery.delete();
            }
            if(fileShare.exists()) {
                fileShare.delete();
            }

            e.printStackTrace();
            AppUtils.reportError(context, "1", e);
        }
        catch(final Exception e) {
            e.printStackTrace();
            AppUtils.reportError(context, "2", e);
        }
        finally {
            if (bitmapMutable != null && !bitmapMutable.isRecycled()) {
                bitmapMutable.recycle();
            }
            if(out != null) {
                try {
                    out.close();
                }
                catch (Exception e0) {
                    e0.printStackTrace();
                }
            }
        }
    }

    // can use UI thread here
    @SuppressWarnings("deprecation")
    @Override
    public void onPostExecute(Void result) {
        AppUtils.log(TAG, "onPostExecute()", 1);

        // Only an Activity context gets the dialog dismissed and afterBackgroundTask. The listener
        // is notified for any context.
        if(contextRef.get() != null && contextRef.get() instanceof Activity) {
            if(dialog != null) {
                if(dialog.isShowing()) {
                    dialog.dismiss();
                }
            }

            AppUtils.afterBackgroundTask(contextRef.get());
        }

        try {
            listener.onTaskFinished(); // tell whoever was listening we have finished
        }
        catch (Exception e) {
            // Any exception from the listener is reported with code "1", unlike the rendering
            // methods where "1" marks out-of-memory.
            e.printStackTrace();
            if(contextRef.get() != null) {
                AppUtils.reportError(contextRef.get(), "1", e);
            }
        }
    }

    // can use UI thread here
    @Override
    public void onPreExecute() {
        Context context = contextRef.get();
        // beforeBackgroundTask and the dialog apply only to a live Activity that is not finishing.
        if(context != null && (context instanceof Activity)) {
            // skip the dialog when the activity is finishing
            if(!((Activity)context).isFinishing()) {
                AppUtils.beforeBackgroundTask(context);

                if(dialog != null) {
                    if (!dialog.isShowing()) {
                        // Made non-cancelable so it stays up until onPostExecute dismisses it.
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.setCancelable(false);
                        dialog.show();
                    }
                }
            }
        }
    }


    /**
     * Implemented by the context given to the constructor. onPostExecute calls it whether or not
     * the images were produced.
     */
    public interface CompletionListener {
        void onTaskFinished();
    }
}
