/*
 * Captures an activity and its saved state when created. On execute it forwards them with the
 * inherited timestamp to the service that MeasurementClient.getService returns for the inherited
 * client, wrapping the activity with ObjectWrapper so it can cross the service interface.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;

import com.google.android.gms.dynamic.ObjectWrapper;

/**
 * Reports onActivityCreated to the measurement service.
 */
public final class ActivityCreatedTask extends MeasurementTask {
    public final Activity activity;
    public final Bundle savedInstanceState;

    public ActivityCreatedTask(ActivityLifecycleTracker tracker, Bundle savedInstanceState, Activity activity) {
        super(tracker.monitor, true);
        this.activity = activity;
        this.savedInstanceState = savedInstanceState;
    }

    @Override
    public void execute() {
        MeasurementClient.getService(client).onActivityCreated(ObjectWrapper.wrap(activity), savedInstanceState, timestamp);
    }
}
