package unnamed;

import android.os.Bundle;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Takes one bundle from another thread; awaitBundle waits a bounded time for it.
 */
public final class BundleReceiver {
    private final CountDownLatch received = new CountDownLatch(1);
    private volatile Bundle bundle;

    public void send(Bundle bundle) {
        this.bundle = bundle;
        received.countDown();
    }

    /** The bundle sent, or null when none came within timeoutMs. */
    public Bundle awaitBundle(long timeoutMs) {
        try {
            received.await(timeoutMs, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return bundle;
    }
}
