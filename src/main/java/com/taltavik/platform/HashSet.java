/*
 * Holds unique elements in a java.util.HashSet and hands them out through this package's Iterator,
 * whose hasNext() moves on only after the current element has been read.
 */
package com.taltavik.platform;

/**
 * Set over java.util.HashSet.
 */
public class HashSet<T> implements Iterable<T> {

    private final java.util.HashSet<T> set = new java.util.HashSet<>();

    public void add(T element) {
        set.add(element);
    }

    public boolean remove(T element) {
        return set.remove(element);
    }

    public boolean contains(T element) {
        return set.contains(element);
    }

    public int size() {
        return set.size();
    }

    public void clear() {
        set.clear();
    }

    @Override
    public Iterator<T> iterator() {
        // Each call wraps a new iterator over the live set, so the wrapper's remove() deletes from
        // this set.
        return new Iterator<>(set.iterator());
    }
}
