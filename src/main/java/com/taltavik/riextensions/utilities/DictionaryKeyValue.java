package com.taltavik.riextensions.utilities;

/**
 * The extension modules' dictionary: the game's DictionaryKeyValue, plus the key and value arrays
 * the extension code reads.
 */
public class DictionaryKeyValue<K, V> extends com.taltavik.platform.DictionaryKeyValue<K, V> {

    public Object[] getKeys() {
        return keys();
    }

    public Object[] getAllKeys() {
        return keys();
    }

    public Object[] getAllValues() {
        return values();
    }

    public void putAll(com.taltavik.platform.DictionaryKeyValue<? extends K, ? extends V> other) {
        map.putAll(other.map);
    }
}
