/*
 * Offers a static handler that ignores its parent, event groups and on-screen flag and does
 * nothing.
 */
package com.taltavik.gamemanager;

public class EmptyHandler {
    public static void handle(Object parent, com.taltavik.platform.ArrayList eventGroups, boolean isOnScreen) {
        // Do nothing
    }
}
