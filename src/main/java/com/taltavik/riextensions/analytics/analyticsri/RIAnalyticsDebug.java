/*
 * Gates the analytics agent's debug output behind one static flag that enable and disable toggle.
 * Messages go to the Android log under "RIAnalytics_" plus the tag, which defaults to
 * "RIAnalyticsAgent".
 */
package com.taltavik.riextensions.analytics.analyticsri;

import android.util.Log;

/**
 * Debug output of the RI analytics agent: messages are written while enabled, errors always.
 */
public class RIAnalyticsDebug {
    public static boolean enabled = false;

    public static void enable() {
        enabled = true;
    }

    public static void disable() {
        enabled = false;
    }

    public static boolean isDebugEnabled() {
        return enabled;
    }

    public static void log(String message) {
        log(message, "RIAnalyticsAgent");
    }

    public static void log(String message, String tag) {
        if (enabled) {
            Log.d("RIAnalytics_" + tag, message);
        }
    }

    public static void log(String message, String tag, String level) {
        // Only the exact level "Error" bypasses the flag; any other level, such as "error" or
        // "Info", is a debug message dropped while disabled, and a null level throws.
        if (level.equals("Error")) {
            Log.e("RIAnalytics_" + tag, message);
        } else {
            log(message, tag);
        }
    }
}
