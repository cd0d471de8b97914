/*
 * Holds the paused activity; execute wraps it with ObjectWrapper and passes it, with the inherited
 * timestamp, to onActivityPaused of the service that MeasurementClient.getService returns for the
 * inherited client.
 */
package unnamed;

import android.app.Activity;

import com.google.android.gms.dynamic.ObjectWrapper;

/**
 * Reports onActivityPaused to the measurement service.
 */
public final class ActivityPausedTask extends MeasurementTask {
    public final Activity activity;

    public ActivityPausedTask(ActivityLifecycleTracker tracker, Activity activity) {
        super(tracker.monitor, true);
        this.activity = activity;
    }

    @Override
    public void execute() {
        MeasurementClient.getService(client).onActivityPaused(ObjectWrapper.wrap(activity), timestamp);
    }
}
