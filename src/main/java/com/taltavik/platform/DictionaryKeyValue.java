/*
 * Wraps a public HashMap behind a small dictionary API. put, get, remove and size go straight to
 * the map. keys() and values() copy its contents into Object arrays, and the iterator methods wrap
 * the key set in the package's Iterator type. Many methods are aliases of one another. After
 * dispose() the map field is null, so any later call that touches it throws a
 * NullPointerException.
 */
package com.taltavik.platform;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Utility;

import java.util.HashMap;

public class DictionaryKeyValue<K, V> {

    public HashMap<K, V> map;
    public boolean disposing = false;

    /**
     * Constructs an empty DictionaryKeyValue with the given initial capacity
     */
    public DictionaryKeyValue(int capacity) {
        map = new HashMap<>(capacity);
    }

    public DictionaryKeyValue() {
        map = new HashMap<>();
    }

    public void dispose() {
        // The disposing flag makes a re-entrant call return at once. It is false again when
        // dispose finishes, so a later second dispose just sets map to null again.
        if (disposing) return;
        disposing = true;
        map = null;
        disposing = false;
    }

    public void clear() {
        map.clear();
    }

    /** Rebuilds the map at the size it holds now. */
    public void compact() {
        map = new HashMap<>(map);
    }

    public void removeAll() {
        map.clear();
    }

    public void reset() {
        map.clear();
    }

    public void clearAll() {
        map.clear();
    }

    public int count() {
        return map.size();
    }

    public Object[] getAllKeys() {
        return keys();
    }

    public Iterator<K> keyIterator() {
        return iterator2();
    }

    public boolean containsKey(K key) {
        return map.containsKey(key);
    }

    /**
     * Shallow copy: keys and value references are shared, and the new map starts at default
     * capacity.
     */
    public DictionaryKeyValue<K, V> copy() {
        DictionaryKeyValue<K, V> dkv = new DictionaryKeyValue<>();
        Iterator<K> iterator = iterator2();
        while (iterator.hasNext()) {
            K key = iterator.next();
            dkv.put(key, get(key));
        }
        return dkv;
    }

    public V get(K key) {
        return map.get(key);
    }

    public V getOrDefault(K key, V defaultValue) {
        V obj = map.get(key);
        // A key mapped to null also yields defaultValue, because a stored null looks the same as a
        // missing key here.
        if (obj == null) {
            obj = defaultValue;
        }
        return obj;
    }

    public Object[] keys() {
        java.util.Iterator<K> keys = map.keySet().iterator();

        // Key order follows HashMap iteration, not insertion order.
        Object[] out = new Object[map.size()];

        int y = 0;
        while (keys.hasNext()) {
            out[y] = keys.next();
            y++;
        }

        return out;
    }

    public Object[] values() {
        java.util.Iterator<V> values = map.values().iterator();

        Object[] out = new Object[map.size()];

        int y = 0;
        while (values.hasNext()) {
            // The array is sized from size() up front, so the growth step only runs if the
            // iterator yields more values than that.
            if (y >= out.length) {
                out = Utility.growObjectArray(out, 1);
            }
            out[y++] = values.next();

        }
        return out;
    }

    public Object[] toArray() {
        return values();
    }

    public Object[] toValueArray() {
        return values();
    }

    public Object[] valuesToArray() {
        return values();
    }

    public Object[] getValues() {
        return values();
    }

    public Object[] getAllValues() {
        return values();
    }

    public Iterator<K> iterator2() {
        return new Iterator<K>(map.keySet().iterator());
    }

    public Iterator<K> iterator() {
        return iterator2();
    }

    public void printAll() {
        Object[] keys = keys();
        for (int i = 0; i < keys.length; i++) {
            Debug.printWithLevel(keys[i] + " ==> " + get((K) keys[i]), (short) 1);
        }
    }

    public void put(K key, V value) {
        map.put(key, value);
    }

    public V remove(K key) {
        return map.remove(key);
    }

    public int size() {
        return map.size();
    }

    @Override
    public String toString() {
        return map.toString();
    }

}
