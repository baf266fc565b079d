package com.taltavik.riextensions.pushmessage.dynamicConfig.remoteConfig;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * The remote config values the game reads. RemoteConfig.applyConfigs fills them; a key never
 * received reads as "", as with Firebase Remote Config. fetched is set only by a fetch that reached
 * the config server.
 */
public class FirebaseRemoteConfigImpl {

    public static boolean fetched = false;
    public static final HashMap<String, String> values = new HashMap<String, String>();

    public static synchronized void setValues(HashMap<String, String> newValues) {
        values.clear();
        values.putAll(newValues);
    }

    public static synchronized String getString(String key) {
        String value = values.get(key);
        return value == null ? "" : value;
    }

    public static synchronized Set<String> getKeys() {
        return new HashSet<String>(values.keySet());
    }

    public static synchronized Set<String> getKeysWithPrefix(String prefix) {
        Set<String> keys = new HashSet<String>();
        for (String key : values.keySet()) {
            if (key.startsWith(prefix)) {
                keys.add(key);
            }
        }
        return keys;
    }
}
