/*
 * Forwards every call to the backing java.util.ArrayList, so order, nulls, equals-based contains,
 * indexOf and remove(T), and the bad-index exceptions are the JDK list's. addElement, addEntity
 * and insert(element) all append; read, length and count repeat get and size. Iteration wraps the
 * backing list's iterator in the platform Iterator.
 */
package com.taltavik.platform;

/**
 * Growable list over java.util.ArrayList. The backing list is public, so callers may hand it to
 * java.util.Collections directly.
 */
public class ArrayList<T> implements Iterable<T> {

    public java.util.ArrayList<T> list;

    public ArrayList() {
        list = new java.util.ArrayList<>();
    }

    public ArrayList(int capacity) {
        list = new java.util.ArrayList<>(capacity);
    }

    public void add(T element) {
        list.add(element);
    }

    public void addElement(T element) {
        list.add(element);
    }

    public void addEntity(T element) {
        list.add(element);
    }

    public void insert(T element) {
        list.add(element);
    }

    /**
     * Shifts the element at index and everything after it one place right; an index equal to size
     * appends.
     */
    public void insert(int index, T element) {
        list.add(index, element);
    }

    public void set(int index, T element) {
        list.set(index, element);
    }

    public T get(int index) {
        return list.get(index);
    }

    public T read(int index) {
        return list.get(index);
    }

    public int size() {
        return list.size();
    }

    public int length() {
        return list.size();
    }

    public int count() {
        return list.size();
    }

    public void clear() {
        list.clear();
    }

    public boolean contains(T element) {
        return list.contains(element);
    }

    public int indexOf(T element) {
        return list.indexOf(element);
    }

    /**
     * For a list of Integer, remove(3) picks this index form, since an int argument matches
     * exactly; pass an Integer object to remove by value.
     */
    public T remove(int index) {
        return list.remove(index);
    }

    public T removeAt(int index) {
        return list.remove(index);
    }

    public boolean remove(T element) {
        return list.remove(element);
    }

    public Object[] toArray() {
        return list.toArray();
    }

    @Override
    public Iterator<T> iterator() {
        return new Iterator<>(list.iterator());
    }

    public Iterator<T> getIterator() {
        return iterator();
    }
}
