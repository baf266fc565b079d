package com.taltavik.riextensions.utilities;

/**
 * The extension side of the rate-me prompt: the prompt itself is the game's (Game.rateMe*); this
 * only counts the launches it is based on.
 */
public class RateMeManager {

    public static void initialize() {
        Debug.log("RateMeManager initialised, launch " + Utility.getExtensionPref("launchCount", "0"));
    }
}
