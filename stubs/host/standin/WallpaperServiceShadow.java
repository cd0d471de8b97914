// Stand-in for the device's wallpaper service, under Robolectric: Robolectric's own
// ShadowWallpaperManager keeps the image that setStream/setBitmap set, but clear() reaches no
// service and changes nothing. Here clearing drops the kept image, as a device goes back to its
// default wallpaper. List it in @Config(shadows = WallpaperServiceShadow.class).
package standin;

import android.app.WallpaperManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWallpaperManager;

@Implements(WallpaperManager.class)
public class WallpaperServiceShadow extends ShadowWallpaperManager {

    @Implementation
    protected void clearWallpaper(int which, int userId) {
        setBitmap(null, null, false, which);
    }
}
