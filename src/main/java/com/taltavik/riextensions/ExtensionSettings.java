package com.taltavik.riextensions;

/**
 * Switches for the extension modules' debug output.
 */
public class ExtensionSettings {
    /**
     * Draws the ad counters over the game (GameManager).
     */
    public static boolean showDebugInfo = false;
}
