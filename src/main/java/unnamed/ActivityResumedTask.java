/*
 * Holds the resumed activity; execute wraps it with ObjectWrapper and passes it, with the
 * inherited timestamp, to onActivityResumed of the service that MeasurementClient.getService
 * returns for the inherited client.
 */
package unnamed;

import android.app.Activity;

import com.google.android.gms.dynamic.ObjectWrapper;

/**
 * Reports onActivityResumed to the measurement service.
 */
public final class ActivityResumedTask extends MeasurementTask {
    public final Activity activity;

    public ActivityResumedTask(ActivityLifecycleTracker tracker, Activity activity) {
        super(tracker.monitor, true);
        this.activity = activity;
    }

    @Override
    public void execute() {
        MeasurementClient.getService(client).onActivityResumed(ObjectWrapper.wrap(activity), timestamp);
    }
}
