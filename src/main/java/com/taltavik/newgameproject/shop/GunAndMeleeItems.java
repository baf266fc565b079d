package com.taltavik.newgameproject.shop;

import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;

/**
 * Icons of the guns and melee items, kept while a level runs and freed when it ends.
 */
public class GunAndMeleeItems {

    public static DictionaryKeyValue<String, Bitmap> icons = new DictionaryKeyValue<>();

    public static void unloadAll() {
        Object[] keys = icons.keys();
        for (int i = 0; i < keys.length; i++) {
            icons.get((String) keys[i]).dispose();
        }
        icons.clear();
    }
}
