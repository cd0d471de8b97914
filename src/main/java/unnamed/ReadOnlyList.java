/*
 * Wraps a list in a read-only List that also declares RandomAccess and forwards every method to an
 * unmodifiable view of that list. Reads such as get, indexOf and size answer from the underlying
 * list, and every mutating method reaches the view and throws UnsupportedOperationException. wrap
 * and of are factories; of views its varargs array through Arrays.asList.
 */
package unnamed;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.RandomAccess;

public final class ReadOnlyList<E> implements List<E>, RandomAccess {
    /**
     * This is an unmodifiable view, not a copy, so changes made to the original list through other
     * references remain visible here.
     */
    public final List<E> delegate;

    public ReadOnlyList(List<E> delegate) {
        this.delegate = Collections.unmodifiableList(delegate);
    }

    public static <E> ReadOnlyList<E> wrap(List<E> delegate) {
        return new ReadOnlyList<E>(delegate);
    }

    public static <E> ReadOnlyList<E> of(E... values) {
        return new ReadOnlyList<E>(Arrays.asList(values));
    }

    /**
     * Like every mutator here, this throws UnsupportedOperationException from the unmodifiable
     * view instead of changing anything.
     */
    public boolean add(E e) {
        return this.delegate.add(e);
    }

    public boolean addAll(Collection<? extends E> c) {
        return this.delegate.addAll(c);
    }

    public void clear() {
        this.delegate.clear();
    }

    public boolean contains(Object o) {
        return this.delegate.contains(o);
    }

    public boolean containsAll(Collection<?> c) {
        return this.delegate.containsAll(c);
    }

    /**
     * equals and hashCode follow the view's List contract, so this equals any list with the same
     * elements in the same order.
     */
    public boolean equals(Object o) {
        return this.delegate.equals(o);
    }

    public E get(int index) {
        return this.delegate.get(index);
    }

    public int hashCode() {
        return this.delegate.hashCode();
    }

    public int indexOf(Object o) {
        return this.delegate.indexOf(o);
    }

    public boolean isEmpty() {
        return this.delegate.isEmpty();
    }

    /**
     * Iterators and subList also come from the unmodifiable view, so they cannot modify the list
     * either.
     */
    public Iterator<E> iterator() {
        return this.delegate.iterator();
    }

    public int lastIndexOf(Object o) {
        return this.delegate.lastIndexOf(o);
    }

    public ListIterator<E> listIterator() {
        return this.delegate.listIterator();
    }

    public boolean remove(Object o) {
        return this.delegate.remove(o);
    }

    public boolean removeAll(Collection<?> c) {
        return this.delegate.removeAll(c);
    }

    public boolean retainAll(Collection<?> c) {
        return this.delegate.retainAll(c);
    }

    public E set(int index, E element) {
        return this.delegate.set(index, element);
    }

    public int size() {
        return this.delegate.size();
    }

    public List<E> subList(int fromIndex, int toIndex) {
        return this.delegate.subList(fromIndex, toIndex);
    }

    public Object[] toArray() {
        return this.delegate.toArray();
    }

    public void add(int location, E object) {
        this.delegate.add(location, object);
    }

    public boolean addAll(int location, Collection<? extends E> collection) {
        return this.delegate.addAll(location, collection);
    }

    public ListIterator<E> listIterator(int location) {
        return this.delegate.listIterator(location);
    }

    public E remove(int location) {
        return this.delegate.remove(location);
    }

    public <T> T[] toArray(T[] array) {
        return this.delegate.toArray(array);
    }
}
