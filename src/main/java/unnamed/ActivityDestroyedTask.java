/*
 * Holds the destroyed activity; execute wraps it with ObjectWrapper and passes it, with the
 * inherited timestamp, to onActivityDestroyed of the service that MeasurementClient.getService
 * returns for the inherited client.
 */
package unnamed;

import android.app.Activity;

import com.google.android.gms.dynamic.ObjectWrapper;

/**
 * Reports onActivityDestroyed to the measurement service.
 */
public final class ActivityDestroyedTask extends MeasurementTask {
    public final Activity activity;

    public ActivityDestroyedTask(ActivityLifecycleTracker tracker, Activity activity) {
        super(tracker.monitor, true);
        this.activity = activity;
    }

    @Override
    public void execute() {
        MeasurementClient.getService(client).onActivityDestroyed(ObjectWrapper.wrap(activity), timestamp);
    }
}
