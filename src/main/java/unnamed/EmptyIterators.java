package unnamed;

import java.util.Iterator;

/**
 * Holder of shared empty iterator and iterable instances.
 */
public final class EmptyIterators {

    /**
     * Returns the shared empty iterator.
     */
    public static Iterator emptyIterator() {
        return EMPTY_ITERATOR;
    }

    /**
     * Shared empty iterator.
     */
    public static final Iterator<Object> EMPTY_ITERATOR = new NoElementIterator();

    /**
     * Returns the shared empty iterable.
     *
     * @param <T> The element type.
     */
    @SuppressWarnings("unchecked")
    public static <T> Iterable<T> emptyIterable() {
        // The unchecked cast cannot fail at use, because the iterable yields no elements.
        return (Iterable<T>) EMPTY_ITERABLE;
    }

    /**
     * Shared empty iterable.
     */
    public static final Iterable<Object> EMPTY_ITERABLE = new NoElementIterable();

}
