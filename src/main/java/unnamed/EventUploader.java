/*
 * Bundles what an upload needs into final fields fixed at construction: the context, backend
 * storage, event store, alarm service, executor, client and config. The class itself runs nothing,
 * so each part is read from the fields by whoever holds the uploader.
 */
package unnamed;

import android.content.Context;

import java.util.concurrent.Executor;

/**
 * Uploads stored events: holds the parts that EventUploaderFactory hands it.
 */
public final class EventUploader {
    public final Context context;
    public final BackendStorage storage;
    public final EventStore eventStore;
    public final AlarmService alarmService;
    public final Executor executor;
    public final UploaderClient client;
    public final UploaderConfig config;

    public EventUploader(Context context, BackendStorage storage, EventStore eventStore, AlarmService alarmService, Executor executor, UploaderClient client, UploaderConfig config) {
        this.context = context;
        this.storage = storage;
        this.eventStore = eventStore;
        this.alarmService = alarmService;
        this.executor = executor;
        this.client = client;
        this.config = config;
    }
}
