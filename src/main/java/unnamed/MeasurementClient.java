package unnamed;

import java.util.concurrent.Executor;

/**
 * Runs measurement tasks on its executor against the service it was given.
 */
public final class MeasurementClient {
    public final Executor executor;
    public final MeasurementService service;

    public MeasurementClient(Executor executor, MeasurementService service) {
        this.executor = executor;
        this.service = service;
    }

    public static void runTask(MeasurementClient client, MeasurementTask task) {
        client.executor.execute(task);
    }

    public static MeasurementService getService(MeasurementClient client) {
        return client.service;
    }
}
