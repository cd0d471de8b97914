// Stand-in for android.app.wallpaper.WallpaperDescription (API 36), which the SDK 35 framework
// lacks: Robolectric 4.18.1's ShadowWallpaperManager names it in its methods and fails to load
// without it, so WallpaperManager would not work in the tests. Only what the shadow calls.
package android.app.wallpaper;

import android.graphics.Rect;
import android.util.SparseArray;

public final class WallpaperDescription {

    private final SparseArray<Rect> cropHints = new SparseArray<>();

    public SparseArray<Rect> getCropHints() {
        return cropHints;
    }
}
