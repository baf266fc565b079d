package com.taltavik.riextensions;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * Breadcrumbs of the extension lifecycle for crash reports: each event goes to the crash log with
 * the milliseconds since init().
 */
public class EventLogger {
    public static long initTime;

    public static void init() {
        initTime = System.currentTimeMillis();
    }

    public static void logEvent(String event) {
        try {
            FirebaseCrashlytics.getInstance().log(event + " +" + (System.currentTimeMillis() - initTime) + "ms");
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
}
