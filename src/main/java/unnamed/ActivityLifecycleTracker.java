/*
 * Forwards each activity lifecycle callback to a MeasurementClient by wrapping the activity, and
 * any saved state, in a task object and passing it to MeasurementClient.runTask. Only the
 * save-instance-state callback waits for a result, because it must copy data into the framework's
 * bundle before it returns.
 */
package unnamed;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

public final class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {
    /**
     * Shared by every callback as the client that runTask schedules work on.
     */
    public final MeasurementClient monitor;

    public ActivityLifecycleTracker(MeasurementClient m) { this.monitor = m; }

    public final void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        MeasurementClient.runTask(this.monitor, new ActivityCreatedTask(this, savedInstanceState, activity));
    }

    public final void onActivityDestroyed(Activity activity) {
        MeasurementClient.runTask(this.monitor, new ActivityDestroyedTask(this, activity));
    }

    public final void onActivityPaused(Activity activity) {
        MeasurementClient.runTask(this.monitor, new ActivityPausedTask(this, activity));
    }

    public final void onActivityResumed(Activity activity) {
        MeasurementClient.runTask(this.monitor, new ActivityResumedTask(this, activity));
    }

    public final void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        BundleReceiver receiver = new BundleReceiver();
        MeasurementClient.runTask(this.monitor, new SaveInstanceStateTask(this, activity, receiver));
        // Blocks through awaitBundle(50L) so the result can be merged before the callback returns;
        // a null result leaves the outgoing bundle untouched.
        Bundle savedBundle = receiver.awaitBundle(50L);
        if (savedBundle != null) {
            bundle.putAll(savedBundle);
        }

    }

    public final void onActivityStarted(Activity activity) {
        MeasurementClient.runTask(this.monitor, new ActivityStartedTask(this, activity));
    }

    public final void onActivityStopped(Activity activity) {
        MeasurementClient.runTask(this.monitor, new ActivityStoppedTask(this, activity));
    }
}
