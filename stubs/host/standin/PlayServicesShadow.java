// Stand-in for Google Play services on the device, under Robolectric: a shadow of
// GoogleApiAvailability whose availability check says the services are there (0, SUCCESS), or
// missing (1, SERVICE_MISSING) while a test sets servicesMissing. The app's own check runs as
// written. List it in @Config(shadows = PlayServicesShadow.class).
package standin;

import android.content.Context;

import com.google.android.gms.common.GoogleApiAvailability;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GoogleApiAvailability.class)
public class PlayServicesShadow {

    private static final int SUCCESS = 0;
    private static final int SERVICE_MISSING = 1;

    /** While true, the check reports the services missing; a test that sets it clears it. */
    public static boolean servicesMissing;

    @Implementation
    protected int isGooglePlayServicesAvailable(Context context) {
        return servicesMissing ? SERVICE_MISSING : SUCCESS;
    }
}
