package unnamed;

import java.util.Iterator;

/**
 * An iterable with nothing in it: it hands out the shared empty iterator.
 */
public final class NoElementIterable implements Iterable<Object> {
    @Override
    public Iterator<Object> iterator() {
        return EmptyIterators.EMPTY_ITERATOR;
    }
}
