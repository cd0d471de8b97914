// Stand-in for the crash/analytics SDK's shared instance (a shrunken name; the SDK is served by no
// registry this build can reach). It keeps the user id that the app gives it and logs it.
package unnamed;

import android.util.Log;

public final class zj0 {

    private static final zj0 INSTANCE = new zj0();

    private String userId;

    private zj0() {
    }

    /** The shared instance; ci0.m(Context) starts the SDK first. */
    public static zj0 a() {
        if (ci0.context() == null) {
            throw new IllegalStateException("ci0.m(Context) has not been called");
        }
        return INSTANCE;
    }

    /** Sets the user id that later reports carry. */
    public synchronized void e(String id) {
        userId = id;
        Log.i("zj0", "user id: " + id);
    }

    public synchronized String getUserId() {
        return userId;
    }
}
