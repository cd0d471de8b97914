package unnamed;

import android.app.Activity;

import com.google.android.gms.dynamic.ObjectWrapper;

/**
 * Reports onActivitySaveInstanceState; the service hands the state to keep to the receiver to the measurement service.
 */
public final class SaveInstanceStateTask extends MeasurementTask {
    public final Activity activity;
    public final BundleReceiver receiver;

    public SaveInstanceStateTask(ActivityLifecycleTracker tracker, Activity activity, BundleReceiver receiver) {
        super(tracker.monitor, true);
        this.activity = activity;
        this.receiver = receiver;
    }

    @Override
    public void execute() {
        MeasurementClient.getService(client).onActivitySaveInstanceState(ObjectWrapper.wrap(activity), receiver, timestamp);
    }
}
