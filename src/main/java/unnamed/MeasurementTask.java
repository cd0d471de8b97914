package unnamed;

import android.util.Log;

/**
 * One call to the measurement service, stamped with the time it was made. A task that fails is
 * logged when reportErrors is set, else dropped, so the client's executor keeps running.
 */
public abstract class MeasurementTask implements Runnable {
    public final MeasurementClient client;
    public final long timestamp;
    public final boolean reportErrors;

    public MeasurementTask(MeasurementClient client, boolean reportErrors) {
        this.client = client;
        this.timestamp = System.currentTimeMillis();
        this.reportErrors = reportErrors;
    }

    public abstract void execute();

    @Override
    public final void run() {
        try {
            execute();
        } catch (RuntimeException e) {
            if (reportErrors) {
                Log.e("MeasurementTask", "Measurement task failed", e);
            }
        }
    }
}
