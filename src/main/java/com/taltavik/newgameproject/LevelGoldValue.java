/*
 * Fills the static level-to-gold table from a key-value config file, and each call replaces the
 * whole table.
 */
package com.taltavik.newgameproject;

import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.LoadResources;

/**
 * Gold a level is worth, per level id, from Configs/levelGoldValues.csv ("id;gold").
 */
public class LevelGoldValue {

    public static DictionaryKeyValue<Integer, Integer> goldByLevel = new DictionaryKeyValue<>();

    public static void load() {
        goldByLevel.clear();
        DictionaryKeyValue<String, String> values = LoadResources.loadKeyValueFile("Configs/levelGoldValues.csv");
        Object[] keys = values.keys();
        for (int i = 0; i < keys.length; i++) {
            // Both key and value must be decimal integers; an entry that is not a number throws
            // NumberFormatException and stops the load partway, leaving only the entries read so
            // far.
            goldByLevel.put(Integer.parseInt((String) keys[i]), Integer.parseInt(values.get((String) keys[i])));
        }
    }
}
