/*
 * load() rebuilds levels from the saved string, clearing it first so a reload never keeps skills
 * from an earlier one; an empty save leaves it empty.
 */
package com.taltavik.newgameproject.shop;

import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Storage;

/**
 * Levels of the skills the player bought, saved in Storage as "skills" = "name:level,...".
 */
public class SkillsTracker {

    public static DictionaryKeyValue<String, Integer> levels = new DictionaryKeyValue<>();

    public static void load() {
        levels.clear();
        String saved = Storage.getString("skills", "");
        if (saved.isEmpty()) {
            return;
        }
        String[] entries = saved.split(",");
        for (int i = 0; i < entries.length; i++) {
            // Example: "speed:2,armor:1" stores speed 2 and armor 1; each entry needs a colon and
            // a whole-number level.
            String[] pair = entries[i].split(":");
            levels.put(pair[0], Integer.parseInt(pair[1]));
        }
    }
}
