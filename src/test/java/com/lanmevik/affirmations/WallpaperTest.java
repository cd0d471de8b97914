/*
 * Robolectric tests that show today's affirmation and then inspect affirmWallpaper.jpg and
 * affirmShare.jpg through their EXIF DateTime, width and length. drawn() counts how many drawings
 * have finished by reading the log. Screen orientation changes through
 * RuntimeEnvironment.setQualifiers, and the system wallpaper is read from ShadowWallpaperManager.
 * A server is started before each test and stopped after it.
 */
package com.lanmevik.affirmations;

import android.app.WallpaperManager;
import android.graphics.Bitmap;

import androidx.exifinterface.media.ExifInterface;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWallpaperManager;

import java.util.Date;

import standin.AffirmationServer;
import unnamed.AffirmationHelper;
import unnamed.AppUtils;

import static com.lanmevik.affirmations.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The wallpaper that showing an affirmation draws, when it is redrawn, and setting it. */
@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {
    private AffirmationServer server;
    /**
     * Set by each test through showToday before exif() is called, because file paths are resolved
     * against it.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static long drawn() {
        // One "onCreateBitmapFinished()" line under the MainActivity tag is logged per finished
        // drawing.
        return logCount(MainActivity.TAG, "onCreateBitmapFinished()");
    }

    private ExifInterface exif(String name) throws Exception {
        return new ExifInterface(AppUtils.getFile(main, name).getPath());
    }

    private static String day(Date date) {
        // Only the leading ten characters are kept, which matches the slice taken from the file's
        // DateTime tag.
        return AppUtils.exifDateFormat.format(date).substring(0, 10);
    }

    private boolean landscape() throws Exception {
        ExifInterface image = exif("affirmWallpaper.jpg");
        // Width greater than length counts as landscape, so a square image counts as portrait.
        return image.getAttributeInt("ImageWidth", 0) > image.getAttributeInt("ImageLength", 0);
    }

    @Test
    public void drawnOnceForTheDayOnAPhone() throws Exception {
        main = showToday("1");
        assertEquals(day(new Date()), exif("affirmWallpaper.jpg").getAttribute("DateTime").substring(0, 10));
        assertEquals(day(new Date()), exif("affirmShare.jpg").getAttribute("DateTime").substring(0, 10));
        assertFalse(landscape());
        // prefSetWallpaper was never turned on, so no system wallpaper is set.
        assertNull(shadowOf(WallpaperManager.getInstance(app())).getBitmap(WallpaperManager.FLAG_SYSTEM));

        main.createWallpaperIfNeeded(new Date(), false);
        RuntimeEnvironment.setQualifiers("+land");
        // On a phone, a repeat for the same day stays at one drawing, even after the qualifier
        // switches to landscape.
        main.createWallpaperIfNeeded(new Date(), false);
        settle();
        assertEquals(1, drawn());

        Date tomorrow = AffirmationHelper.Companion.addDays(new Date(), 1);
        // A new day forces a redraw; the image stays portrait although the qualifier is still
        // landscape.
        main.createWallpaperIfNeeded(tomorrow, false);
        waitUntil(() -> drawn() == 2);
        assertEquals(day(tomorrow), exif("affirmWallpaper.jpg").getAttribute("DateTime").substring(0, 10));
        assertFalse(landscape());
    }

    @Test
    @Config(qualifiers = "sw600dp-land")
    public void redrawnWhenATabletTurns() throws Exception {
        main = showToday("1");
        assertTrue(landscape());
        main.createWallpaperIfNeeded(new Date(), false);
        settle();
        assertEquals(1, drawn());

        RuntimeEnvironment.setQualifiers("+port");
        // Same date, but the tablet has turned to portrait, so the image is drawn a second time in
        // portrait.
        main.createWallpaperIfNeeded(new Date(), false);
        waitUntil(() -> drawn() == 2);
        assertFalse(landscape());
    }

    @Test
    public void setAsWallpaperWhileChosen() throws Exception {
        // Committed before showToday, so the preference is in place when the drawing happens.
        prefs().edit().putBoolean("prefSetWallpaper", true).commit();
        main = showToday("1");
        ShadowWallpaperManager wallpapers = shadowOf(WallpaperManager.getInstance(app()));
        waitUntil(() -> wallpapers.getBitmap(WallpaperManager.FLAG_SYSTEM) != null);
        Bitmap set = wallpapers.getBitmap(WallpaperManager.FLAG_SYSTEM);
        // The wallpaper bitmap has the same size as the saved file.
        assertEquals(exif("affirmWallpaper.jpg").getAttributeInt("ImageWidth", 0), set.getWidth());
        assertEquals(exif("affirmWallpaper.jpg").getAttributeInt("ImageLength", 0), set.getHeight());
    }
}
