package com.taltavik.riextensions.appsflyer;

import android.content.Context;

import com.appsflyer.AppsFlyerLib;
import com.taltavik.riextensions.ExtensionManager;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * Forwards analytics events to AppsFlyer while it is enabled. The backend's filters apply: an
 * excluded event is never sent and, when an include list exists, only the events on it are.
 */
public class AppsFlyerAnalytics {
    public static HashSet<String> includedEvents = new HashSet<String>();
    public static HashSet<String> excludedEvents = new HashSet<String>();
    public static boolean enabled = false;

    public static void reset() {
        includedEvents.clear();
        excludedEvents.clear();
        enabled = false;
    }

    public static void addIncludedEvent(String eventName) {
        includedEvents.add(eventName);
    }

    public static void addExcludedEvent(String eventName) {
        excludedEvents.add(eventName);
    }

    public static void init() {
        enabled = AppsFlyerManager.getInstance().isEnabled();
    }

    public static void logEvent(String eventName, Map<String, String> params) {
        if (!enabled || excludedEvents.contains(eventName)) {
            return;
        }
        if (!includedEvents.isEmpty() && !includedEvents.contains(eventName)) {
            return;
        }
        AppsFlyerLib.getInstance().logEvent((Context) ExtensionManager.activity, eventName, new HashMap<String, Object>(params));
    }
}
