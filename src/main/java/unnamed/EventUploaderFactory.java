/*
 * Assembles an EventUploader from seven dependencies, each supplied lazily through an
 * InstanceProvider. create builds the factory from the providers. get resolves every provider at
 * call time and passes the results to newInstance, which calls the EventUploader constructor
 * directly. Because get asks each provider again on every call, each call yields a new
 * EventUploader, while whether its dependencies are shared depends on the providers.
 */
package unnamed;

import android.content.Context;

import java.util.concurrent.Executor;

public final class EventUploaderFactory implements InstanceFactory<EventUploader> {
    public final InstanceProvider<Context> contextProvider;
    public final InstanceProvider<BackendStorage> storageProvider;
    public final InstanceProvider<EventStore> eventStoreProvider;
    public final InstanceProvider<AlarmService> alarmProvider;

    public final InstanceProvider<Executor> executorProvider;

    public final InstanceProvider<UploaderClient> clientProvider;
    public final InstanceProvider<UploaderConfig> configProvider;

    public EventUploaderFactory(InstanceProvider<Context> contextProvider, InstanceProvider<BackendStorage> storageProvider, InstanceProvider<EventStore> eventStoreProvider, InstanceProvider<AlarmService> alarmProvider, InstanceProvider<Executor> executorProvider, InstanceProvider<UploaderClient> clientProvider, InstanceProvider<UploaderConfig> configProvider) {
        this.contextProvider = contextProvider;
        this.storageProvider = storageProvider;
        this.eventStoreProvider = eventStoreProvider;
        this.alarmProvider = alarmProvider;
        this.executorProvider = executorProvider;
        this.clientProvider = clientProvider;
        this.configProvider = configProvider;
    }

    /**
     * Static entry point equivalent to the constructor; the providers are only stored, not
     * resolved, so nothing is created here.
     */
    public static EventUploaderFactory create(InstanceProvider<Context> contextProvider, InstanceProvider<BackendStorage> storageProvider, InstanceProvider<EventStore> eventStoreProvider, InstanceProvider<AlarmService> alarmProvider, InstanceProvider<Executor> executorProvider, InstanceProvider<UploaderClient> clientProvider, InstanceProvider<UploaderConfig> configProvider) {
        return new EventUploaderFactory(contextProvider, storageProvider, eventStoreProvider, alarmProvider, executorProvider, clientProvider, configProvider);
    }

    /**
     * Can be used without providers when the caller already holds the dependencies; the argument
     * order matches the EventUploader constructor.
     */
    public static EventUploader newInstance(Context context, BackendStorage storage, EventStore eventStore, AlarmService alarmService, Executor executor, UploaderClient client, UploaderConfig config) {
        return new EventUploader(context, storage, eventStore, alarmService, executor, client, config);
    }

    public EventUploader get() {
        // Providers are called in constructor-argument order, context first and config last.
        return newInstance(contextProvider.get(), storageProvider.get(), eventStoreProvider.get(), alarmProvider.get(), executorProvider.get(), clientProvider.get(), configProvider.get());
    }
}
