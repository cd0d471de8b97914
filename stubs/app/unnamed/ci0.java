// Stand-in for the crash/analytics SDK's start-up call (a shrunken name; the SDK is served by no
// registry this build can reach). It keeps the application context for the SDK's shared
// instance (zj0) and logs the start.
package unnamed;

import android.content.Context;
import android.util.Log;

public final class ci0 {

    private static Context applicationContext;

    private ci0() {
    }

    public static synchronized void m(Context context) {
        applicationContext = context.getApplicationContext();
        Log.i("ci0", "started for " + applicationContext.getPackageName());
    }

    static synchronized Context context() {
        return applicationContext;
    }
}
