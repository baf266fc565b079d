/*
 * Thin static wrapper that routes string reads, writes and removals to Utility's extension
 * preferences; init only calls getExtensionPrefs and logs completion.
 */
package com.taltavik.riextensions.utilities;

public class Storage {

    public static void init() {
        Utility.getExtensionPrefs();
        Debug.log("Storage initialised");
    }


    public static String getString(String key, String defaultValue){
        return Utility.getExtensionPref(key, defaultValue);
    }

    public static void remove(String key) {
        Utility.removeExtensionPref(key);
    }

    public static void putString(String key, String value){
        Utility.putExtensionPref(key, value);
    }

}
