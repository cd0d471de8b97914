// Stand-in for Firebase Performance's Trace (com.google.firebase:firebase-perf, served by no
// registry this build can reach): times a named stretch of work and writes it to Logcat.
package com.google.firebase.perf.metrics;

import android.util.Log;

public class Trace {

    private static final String TAG = "Trace";

    private final String name;
    private long startNanos = -1;

    public Trace(String name) {
        this.name = name;
    }

    public void start() {
        startNanos = System.nanoTime();
    }

    /** A stop without a start is ignored, as the trace has nothing to time. */
    public void stop() {
        if (startNanos < 0) {
            Log.w(TAG, name + ": stop() without start()");
            return;
        }
        long millis = (System.nanoTime() - startNanos) / 1_000_000L;
        startNanos = -1;
        Log.i(TAG, name + ": " + millis + " ms");
    }
}
