package unnamed;

import android.os.Bundle;

import com.google.android.gms.dynamic.IObjectWrapper;

/**
 * The measurement service that MeasurementClient's tasks report to. Activities come wrapped; the
 * timestamp is when the event happened, in milliseconds of the wall clock.
 */
public interface MeasurementService {
    void onActivityCreated(IObjectWrapper activity, Bundle savedInstanceState, long timestamp);

    void onActivityStarted(IObjectWrapper activity, long timestamp);

    void onActivityResumed(IObjectWrapper activity, long timestamp);

    void onActivityPaused(IObjectWrapper activity, long timestamp);

    void onActivityStopped(IObjectWrapper activity, long timestamp);

    void onActivityDestroyed(IObjectWrapper activity, long timestamp);

    /** The service hands the state to keep to the receiver. */
    void onActivitySaveInstanceState(IObjectWrapper activity, BundleReceiver receiver, long timestamp);

    void setCurrentScreen(IObjectWrapper activity, String screenName, String screenClass, long timestamp);
}
