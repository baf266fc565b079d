package com.taltavik.gamemanager;

/**
 * No-op handler. Every argument is ignored, so nulls are accepted.
 */
public class EmptyHandler {
    public static void handle(Object parent, utils.BoosterList eventGroups, boolean isOnScreen) {
        // Do nothing
    }
}
