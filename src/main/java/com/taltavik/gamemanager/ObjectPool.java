/*
 * Keeps one free list per class in poolMap, keyed by the exact runtime class. populate appends new
 * instances built through the no-argument constructor, even a private one. obtain pops from the
 * end of a list and release pushes onto it, and several alias methods forward to these calls.
 * Because release creates a list for any class it meets, the pool can hold objects that were never
 * populated.
 */
package com.taltavik.gamemanager;

import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;

/**
 * A fixed-size pool of objects per class. populate builds the objects once; obtain hands out a free
 * one, or null when all are out; release puts one back. The map of free lists is public under the
 * names the callers' clean-up code reads, all the same map.
 */
public class ObjectPool {

    public DictionaryKeyValue<Class, ArrayList> poolMap;
    public DictionaryKeyValue<Class, ArrayList> items;
    public DictionaryKeyValue<Class, ArrayList> pools;
    public DictionaryKeyValue<Class, ArrayList> lists;
    public DictionaryKeyValue<Class, ArrayList> typeQueues;
    public DictionaryKeyValue<Class, ArrayList> objects;
    public DictionaryKeyValue<Class, ArrayList> poolLists;
    public DictionaryKeyValue<Class, ArrayList> objectsByClass;
    public DictionaryKeyValue<Class, ArrayList> objectLists;
    public DictionaryKeyValue<Class, ArrayList> entries;
    public DictionaryKeyValue<Class, ArrayList> buckets;
    public DictionaryKeyValue<Class, ArrayList> typeLists;

    public ObjectPool() {
        poolMap = new DictionaryKeyValue<>();
        // All twelve fields share one map, so a clear or put through any of them is seen through
        // all; assigning a new map to one field would split them.
        items = pools = lists = typeQueues = objects = poolLists = objectsByClass = objectLists = entries = buckets = typeLists = poolMap;
    }

    public void populate(Class type, int count) {
        // Populating the same class twice adds to its existing list, e.g. populate(Bullet, 10)
        // twice leaves 20 free.
        ArrayList free = poolMap.get(type);
        if (free == null) {
            free = new ArrayList(count);
            poolMap.put(type, free);
        }
        try {
            // A class without a no-argument constructor fails here; if construction fails partway,
            // the objects already built stay in the list.
            java.lang.reflect.Constructor constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            for (int i = 0; i < count; i++) {
                free.add(constructor.newInstance());
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("ObjectPool cannot build " + type.getName(), e);
        }
    }

    public void preallocate(Class type, int count) {
        populate(type, count);
    }

    public void init(Class type, int count) {
        populate(type, count);
    }

    public void register(Class type, int count) {
        populate(type, count);
    }

    public void create(Class type, int count) {
        populate(type, count);
    }

    public void createObjects(Class type, int count) {
        populate(type, count);
    }

    public void createPool(Class type, int count) {
        populate(type, count);
    }

    public Object obtain(Class type) {
        ArrayList free = poolMap.get(type);
        if (free == null || free.size() == 0) {
            return null;
        }
        // Taking from the end makes the pool last-in, first-out: the most recently released object
        // is handed out next.
        return free.remove(free.size() - 1);
    }

    public Object getObject(Class type) {
        return obtain(type);
    }

    public Object get(Class type) {
        return obtain(type);
    }

    public void release(Object object) {
        // The list is chosen by getClass(), so a subclass instance goes to its own list, not its
        // parent's; no duplicate check is made, so an object released twice is listed twice.
        ArrayList free = poolMap.get(object.getClass());
        if (free == null) {
            free = new ArrayList();
            poolMap.put(object.getClass(), free);
        }
        free.add(object);
    }

    public void free(Object object) {
        release(object);
    }

    public void returnObject(Object object) {
        release(object);
    }

    public void recycle(Object object) {
        release(object);
    }

    public int getAvailableCount(Class type) {
        ArrayList free = poolMap.get(type);
        // A class with no list reports 0.
        return free == null ? 0 : free.size();
    }

    public void clear() {
        // All free lists are dropped; an object still on loan can be released later and starts a
        // new list for its class.
        poolMap.clear();
    }

    public void dispose() {
        clear();
    }

    public void deallocate() {
        clear();
    }
}
