package com.taltavik.platform;

import java.util.ListIterator;

/**
 * Linked list over java.util.LinkedList. Between beginIteration() and endIteration() the elements
 * added are held back and appended at endIteration(), so an iteration over getElements() may add
 * to the list from inside the loop.
 */
public class LinkedList<T> implements Iterable<T> {

    private final java.util.LinkedList<T> list = new java.util.LinkedList<>();
    private final java.util.ArrayList<T> heldBack = new java.util.ArrayList<>();
    private boolean iterating;

    public void add(T element) {
        if (iterating) {
            heldBack.add(element);
        } else {
            list.add(element);
        }
    }

    public void addEntity(T element) {
        add(element);
    }

    public void insert(T element) {
        add(element);
    }

    public T get(int index) {
        return list.get(index);
    }

    public T getFirst() {
        return list.getFirst();
    }

    public boolean remove(T element) {
        return list.remove(element);
    }

    public int size() {
        return list.size();
    }

    public java.util.Iterator<T> getElements() {
        return list.iterator();
    }

    public ListIterator<T> getListIterator() {
        return list.listIterator();
    }

    @Override
    public Iterator<T> iterator() {
        return new Iterator<>(list.iterator());
    }

    public void beginIteration() {
        iterating = true;
    }

    public void endIteration() {
        iterating = false;
        list.addAll(heldBack);
        heldBack.clear();
    }
}
