// Stand-in for the performance-monitoring SDK's entry point (Firebase Performance, served by no
// registry this build can reach): hands out named traces that time work and log it.
package unnamed;

import com.google.firebase.perf.metrics.Trace;

public class PerformanceTracker {

    private static final PerformanceTracker INSTANCE = new PerformanceTracker();

    private PerformanceTracker() {
    }

    public static PerformanceTracker getInstance() {
        return INSTANCE;
    }

    public Trace newTrace(String name) {
        return new Trace(name);
    }
}
