// Stand-in for Firebase Performance's network instrumentation (com.google.firebase:firebase-perf,
// served by no registry this build can reach). Nothing is measured: the connection comes back
// as it was given.
package com.google.firebase.perf.network;

import java.net.URLConnection;

public final class FirebasePerfUrlConnection {

    private FirebasePerfUrlConnection() {
    }

    public static URLConnection instrument(URLConnection connection) {
        return connection;
    }
}
