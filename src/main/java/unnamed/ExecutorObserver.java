package unnamed;

import java.util.concurrent.Executor;

/**
 * Sees each executor that ExecutorRegistry registers.
 */
public interface ExecutorObserver {
    void observe(Executor executor);
}
