package unnamed;

/**
 * Providers over a fixed instance, and providers that ask their source only once.
 */
public final class Providers {
    private Providers() {
    }

    public static <T> Provider<T> of(final T instance) {
        return new Provider<T>() {
            @Override
            public T get() {
                return instance;
            }
        };
    }

    /** The first get() asks the source; every later one returns what it gave. */
    public static <T> Provider<T> wrap(final Provider<T> source) {
        return new Provider<T>() {
            private boolean made;
            private T value;

            @Override
            public synchronized T get() {
                if (!made) {
                    value = source.get();
                    made = true;
                }
                return value;
            }
        };
    }
}
