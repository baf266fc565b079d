package com.taltavik.gamemanager;

import com.taltavik.platform.ArrayList;
import com.taltavik.platform.PlatformService;

/**
 * A bag of values handed out in random order: each value comes once before any comes again.
 * Built from the values, or from a count (the numbers 0 to count - 1).
 */
public class NumberPool<T> {

    public T[] values;
    public ArrayList<T> remaining = new ArrayList<>();

    public NumberPool(T[] values) {
        this.values = values;
    }

    @SuppressWarnings("unchecked")
    public NumberPool(int count) {
        values = (T[]) new Object[count];
        for (int i = 0; i < count; i++) {
            values[i] = (T) Integer.valueOf(i);
        }
    }

    public T getNext() {
        if (values.length == 0) {
            return null;
        }
        if (remaining.size() == 0) {
            for (T value : values) {
                remaining.add(value);
            }
        }
        return remaining.remove(PlatformService.randomIntBelow(remaining.size()));
    }

    public T next() {
        return getNext();
    }

    public T nextValue() {
        return getNext();
    }
}
