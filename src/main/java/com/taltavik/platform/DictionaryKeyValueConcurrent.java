/*
 * Thin wrapper over a public ConcurrentHashMap exposing get, put and toString; that map rejects
 * null keys and values, so such a put throws.
 */
package com.taltavik.platform;

import java.util.concurrent.ConcurrentHashMap;

public class DictionaryKeyValueConcurrent<K,V> {
    public ConcurrentHashMap<K,V> map;

    public DictionaryKeyValueConcurrent(){
        map=new ConcurrentHashMap<>();
    }

    public V get(K key){
        return map.get(key);
    }

    public void put(K key,V value){
        map.put(key,value);
    }

    @Override
    public String toString() {
        return map.toString();
    }
}
