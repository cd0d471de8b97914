/*
 * Holds the started activity; execute wraps it with ObjectWrapper and passes it, with the
 * inherited timestamp, to onActivityStarted of the service that MeasurementClient.getService
 * returns for the inherited client.
 */
package unnamed;

import android.app.Activity;

import com.google.android.gms.dynamic.ObjectWrapper;

/**
 * Reports onActivityStarted to the measurement service.
 */
public final class ActivityStartedTask extends MeasurementTask {
    public final Activity activity;

    public ActivityStartedTask(ActivityLifecycleTracker tracker, Activity activity) {
        super(tracker.monitor, true);
        this.activity = activity;
    }

    @Override
    public void execute() {
        MeasurementClient.getService(client).onActivityStarted(ObjectWrapper.wrap(activity), timestamp);
    }
}
