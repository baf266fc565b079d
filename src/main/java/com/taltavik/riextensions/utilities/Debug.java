package com.taltavik.riextensions.utilities;

import android.util.Log;

import com.taltavik.riextensions.ExtensionManager;

/**
 * Log output of the extension modules. log() writes only in debuggable builds, print() always.
 */
public class Debug {

    public static void log(String message) {
        if (ExtensionManager.isDebuggable) {
            Log.d("RIExtensions", message);
        }
    }

    public static void print(String message) {
        Log.d("RIExtensions", message);
    }
}
