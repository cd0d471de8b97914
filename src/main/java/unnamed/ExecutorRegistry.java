/*
 * registerExecutor reports an executor to the replaceable static observer and returns it
 * unchanged; passThrough skips the report.
 */
package unnamed;

import java.util.concurrent.Executor;

public final class ExecutorRegistry {
    public static ExecutorObserver observer = DefaultExecutorObserver.INSTANCE;

    public static Executor registerExecutor(Executor executor) {
        observer.observe(executor);

        return executor;
    }

    public static final Executor passThrough(Executor executor) {
        return executor;
    }

}
