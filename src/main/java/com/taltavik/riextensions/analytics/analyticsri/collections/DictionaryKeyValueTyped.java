package com.taltavik.riextensions.analytics.analyticsri.collections;

/**
 * The extension modules' typed dictionary: the game's DictionaryKeyValue.
 */
public class DictionaryKeyValueTyped<K, V> extends com.taltavik.platform.DictionaryKeyValue<K, V> {
}
