/*
 * Tests of how activity lifecycle events reach a measurement service. A recording
 * MeasurementService turns each call into an entry in calls, with the unwrapped activity stored at
 * the same index in activities. MeasurementClient runs tasks inline through Runnable::run, and
 * ActivityLifecycleTracker is registered on the application before each test and removed after it.
 * The tests cover the order of the callbacks, saved state merged from the service, state that
 * arrives too late, a screen-view task, and default flags.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MeasurementTest {
    private final List<String> calls = new ArrayList<>();
    private final List<Object> activities = new ArrayList<>();
    /**
     * Left null, the service never replies to a save request.
     */
    private Bundle stateToKeep;
    /**
     * How long the reply thread waits before sending the saved state.
     */
    private long sendDelayMs;
    private final MeasurementService service = new MeasurementService() {
        void record(String call, IObjectWrapper activity, long timestamp) {
            // Every call must carry a positive timestamp.
            assertTrue(timestamp > 0);
            calls.add(call);
            activities.add(ObjectWrapper.unwrap(activity));
        }

        // Records "created true" or "created false" depending on whether a saved bundle came with
        // the call.
        public void onActivityCreated(IObjectWrapper a, Bundle saved, long t) { record("created " + (saved != null), a, t); }
        public void onActivityStarted(IObjectWrapper a, long t) { record("started", a, t); }
        public void onActivityResumed(IObjectWrapper a, long t) { record("resumed", a, t); }
        public void onActivityPaused(IObjectWrapper a, long t) { record("paused", a, t); }
        public void onActivityStopped(IObjectWrapper a, long t) { record("stopped", a, t); }
        public void onActivityDestroyed(IObjectWrapper a, long t) { record("destroyed", a, t); }

        public void onActivitySaveInstanceState(IObjectWrapper a, BundleReceiver receiver, long t) {
            record("save", a, t);
            if (stateToKeep != null) {
                // Replies on its own thread after sendDelayMs, so the saved state reaches the
                // receiver only after that delay.
                new Thread(() -> {
                    try {
                        Thread.sleep(sendDelayMs);
                    } catch (InterruptedException e) {
                        return;
                    }
                    receiver.send(stateToKeep);
                }).start();
            }
        }

        public void setCurrentScreen(IObjectWrapper a, String name, String screenClass, long t) {
            record("screen " + name + " " + screenClass, a, t);
        }
    };
    /**
     * Runnable::run executes each task on the calling thread, so records exist as soon as the
     * lifecycle call returns.
     */
    private final MeasurementClient client = new MeasurementClient(Runnable::run, service);
    private final ActivityLifecycleTracker tracker = new ActivityLifecycleTracker(client);
    private Application application;

    @Before
    public void register() {
        application = RuntimeEnvironment.getApplication();
        // Registered before any activity is built so that creation is seen, and removed
        // afterwards.
        application.registerActivityLifecycleCallbacks(tracker);
    }

    @After
    public void unregister() {
        application.unregisterActivityLifecycleCallbacks(tracker);
    }

    @Test
    public void everyLifecycleCallbackReachesTheService() {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        controller.pause().stop().destroy();
        // setup() gives create without saved state, then start and resume; the rest follow in the
        // order requested, each for the same activity.
        assertEquals(Arrays.asList("created false", "started", "resumed", "paused", "stopped", "destroyed"), calls);
        for (Object activity : activities) {
            assertSame(controller.get(), activity);
        }
    }

    @Test
    public void savedStateFromTheServiceIsMergedIntoTheOutgoingBundle() {
        stateToKeep = new Bundle();
        stateToKeep.putString("screen", "home");
        Bundle outState = new Bundle();
        outState.putString("own", "kept");
        // The service's "screen" entry is added to the same bundle the activity saves, and the
        // activity's own key stays.
        Robolectric.buildActivity(Activity.class).setup().saveInstanceState(outState);
        assertEquals("home", outState.getString("screen"));
        assertEquals("kept", outState.getString("own"));
        assertTrue(calls.contains("save"));
    }

    @Test
    public void stateArrivingTooLateIsLeftOut() {
        stateToKeep = new Bundle();
        stateToKeep.putString("screen", "home");
        // The reply arrives only after saveInstanceState has returned, so the bundle never gets
        // "screen".
        sendDelayMs = 500;
        Bundle outState = new Bundle();
        outState.putString("own", "kept");
        Robolectric.buildActivity(Activity.class).setup().saveInstanceState(outState);
        assertFalse(outState.containsKey("screen"));
        assertEquals("kept", outState.getString("own"));
    }

    @Test
    public void screenViewReportsTheScreenItWasMadeWith() {
        // Built but never created, so no lifecycle entries appear and the screen entry is the only
        // record.
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        MeasurementClient.runTask(client, new ScreenViewTask(client, activity, "Home", "MainActivity"));
        assertEquals(Arrays.asList("screen Home MainActivity"), calls);
        assertSame(activity, activities.get(0));
    }

    @Test
    public void errorEventsAreNotLoggedDirectlyByDefault() {
        // A new flags object has error logging off and measurement on.
        MeasurementFlags flags = new MeasurementFlags();
        assertFalse(flags.isDirectlyLogErrors());
        assertTrue(flags.isEnabled());
    }
}
