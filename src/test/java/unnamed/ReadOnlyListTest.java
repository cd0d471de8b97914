/*
 * Tests that ReadOnlyList is a read-through view of the list it wraps, with List equality and
 * hashCode. Every mutating path, including the iterator and sublists, throws
 * UnsupportedOperationException and leaves the contents intact. The last test checks that
 * EmptyIterators' iterator and iterable hold no elements.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import org.junit.Test;

public class ReadOnlyListTest {

    @Test
    public void readsFollowTheWrappedListAndEqualAnyListLikeIt() {
        // wrap keeps the backing list rather than a snapshot. The add made after wrapping shows up
        // in the view, in its hash and in its sublists.
        List<String> backing = new ArrayList<>(Arrays.asList("a", "b"));
        ReadOnlyList<String> list = ReadOnlyList.wrap(backing);
        backing.add("c");
        assertEquals(Arrays.asList("a", "b", "c"), list);
        assertEquals(Arrays.asList("a", "b", "c").hashCode(), list.hashCode());
        assertEquals(Arrays.asList("b"), list.subList(1, 2));
    }

    @Test
    public void everyMutatorThrows() {
        // Mutators are tried on the list itself, on its iterator after one next so that remove
        // would have a target, and on a sublist view.
        ReadOnlyList<String> list = ReadOnlyList.of("a", "b");
        assertThrows(UnsupportedOperationException.class, () -> list.add("c"));
        assertThrows(UnsupportedOperationException.class, () -> list.add(0, "c"));
        assertThrows(UnsupportedOperationException.class, () -> list.remove("a"));
        assertThrows(UnsupportedOperationException.class, () -> list.remove(0));
        assertThrows(UnsupportedOperationException.class, () -> list.set(0, "c"));
        assertThrows(UnsupportedOperationException.class, list::clear);
        assertThrows(UnsupportedOperationException.class, () -> list.addAll(Arrays.asList("c")));
        assertThrows(UnsupportedOperationException.class, () -> list.retainAll(Arrays.asList("a")));
        Iterator<String> iterator = list.iterator();
        iterator.next();
        assertThrows(UnsupportedOperationException.class, iterator::remove);
        assertThrows(UnsupportedOperationException.class, () -> list.subList(0, 1).clear());
        // After all the refused calls, the contents are unchanged.
        assertEquals(Arrays.asList("a", "b"), list);
    }

    @Test
    public void emptyIteratorsHoldNothing() {
        // next on the empty iterator throws NoSuchElementException rather than returning null.
        Iterator<?> iterator = EmptyIterators.emptyIterator();
        assertFalse(iterator.hasNext());
        assertThrows(NoSuchElementException.class, iterator::next);
        assertFalse(EmptyIterators.<String>emptyIterable().iterator().hasNext());
    }
}
