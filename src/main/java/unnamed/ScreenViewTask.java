/*
 * Task that reports an activity's current screen name and class to the measurement service when it
 * runs.
 */
package unnamed;

import android.app.Activity;

import com.google.android.gms.dynamic.ObjectWrapper;

public final class ScreenViewTask extends MeasurementTask {
    public final Activity activity;
    public final String screenName;
    public final String screenClass;
    public final MeasurementClient analytics;

    public ScreenViewTask(MeasurementClient analytics, Activity activity, String screenName, String screenClass) {
        super(analytics, true);

        this.analytics = analytics;
        this.activity = activity;
        this.screenName = screenName;
        this.screenClass = screenClass;
    }

    public final void execute() {
        // The activity is wrapped with ObjectWrapper for the service call, and timestamp is the
        // field inherited from MeasurementTask.
        MeasurementClient.getService(this.analytics).setCurrentScreen(ObjectWrapper.wrap(this.activity), this.screenName, this.screenClass, this.timestamp);
    }
}
