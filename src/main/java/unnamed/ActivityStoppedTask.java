/*
 * Holds the stopped activity; execute wraps it with ObjectWrapper and passes it, with the
 * inherited timestamp, to onActivityStopped of the service that MeasurementClient.getService
 * returns for the inherited client.
 */
package unnamed;

import android.app.Activity;

import com.google.android.gms.dynamic.ObjectWrapper;

/**
 * Reports onActivityStopped to the measurement service.
 */
public final class ActivityStoppedTask extends MeasurementTask {
    public final Activity activity;

    public ActivityStoppedTask(ActivityLifecycleTracker tracker, Activity activity) {
        super(tracker.monitor, true);
        this.activity = activity;
    }

    @Override
    public void execute() {
        MeasurementClient.getService(client).onActivityStopped(ObjectWrapper.wrap(activity), timestamp);
    }
}
