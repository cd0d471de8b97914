package unnamed;

import java.util.concurrent.Executor;

/**
 * The observer in place until another is set: it lets every executor pass untouched.
 */
public final class DefaultExecutorObserver implements ExecutorObserver {
    public static final DefaultExecutorObserver INSTANCE = new DefaultExecutorObserver();

    @Override
    public void observe(Executor executor) {
    }
}
