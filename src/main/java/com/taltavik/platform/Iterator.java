package com.taltavik.platform;

/**
 * Iterator over a java.util.Iterator. hasNext() moves onto the next element once the one it is on
 * has been read; next() and current() read the element it is on without moving, and advance()
 * only marks it read. So a loop may read each element with next(), current() or next() followed
 * by advance(), and may read it more than once.
 */
public class Iterator<T> implements java.util.Iterator<T> {

    private final java.util.Iterator<T> source;
    private T element;
    private boolean positioned;
    private boolean read;
    private boolean valid;

    public Iterator(java.util.Iterator<T> source) {
        this.source = source;
    }

    private void step() {
        valid = source.hasNext();
        element = valid ? source.next() : null;
        positioned = true;
        read = false;
    }

    @Override
    public boolean hasNext() {
        if (!positioned || read) {
            step();
        }
        return valid;
    }

    @Override
    public T next() {
        if (!positioned) {
            step();
        }
        if (!valid) {
            throw new java.util.NoSuchElementException();
        }
        read = true;
        return element;
    }

    public T current() {
        return next();
    }

    public void advance() {
        read = true;
    }

    @Override
    public void remove() {
        source.remove();
    }
}
