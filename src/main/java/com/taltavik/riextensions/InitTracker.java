/*
 * Keeps, per module name, the last state reported for it in a shared map and writes each report to
 * the debug log with the milliseconds since startTime. start() resets that clock and empties the
 * map, so it must run before the modules report or their entries are wiped. Every
 * start/finish/mark/on method funnels into the synchronized record, with "started" for
 * start(module) and a status name otherwise.
 */
package com.taltavik.riextensions;

import com.taltavik.riextensions.utilities.Debug;

import java.util.HashMap;

/**
 * Records how each extension module's start-up ended, with the milliseconds since start().
 */
public class InitTracker {

    public enum status {
        success,
        disabled,
        failed,
    }

    public static final HashMap<String, String> states = new HashMap<String, String>();
    /**
     * Set when the class loads as well, so a report made before start() is timed from then.
     */
    public static long startTime = System.currentTimeMillis();

    public static void start() {
        startTime = System.currentTimeMillis();
        states.clear();
    }

    public static void start(String module) {
        record(module, "started");
    }

    public static void finish(String module, status result) {
        record(module, result.name());
    }

    public static void markInitialized(String module) {
        record(module, status.success.name());
    }

    public static void markComplete(String module) {
        markInitialized(module);
    }

    public static void onInitCompleted(String module) {
        markInitialized(module);
    }

    public static void markFailed(String module) {
        record(module, status.failed.name());
    }

    public static void onInitFailed(String module) {
        markFailed(module);
    }

    public static synchronized void record(String module, String state) {
        // A later report for the same module replaces the earlier one, so after "started" then
        // "success" only "success" remains.
        states.put(module, state);
        Debug.log("InitTracker " + module + " " + state + " after " + (System.currentTimeMillis() - startTime) + " ms");
    }
}
