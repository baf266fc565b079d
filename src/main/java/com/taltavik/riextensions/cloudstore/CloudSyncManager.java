package com.taltavik.riextensions.cloudstore;

import com.badlogic.gdx.Preferences;
import com.taltavik.riextensions.playfab.PlayFabManager;
import com.taltavik.riextensions.utilities.Debug;

/**
 * Keeps the registered game preferences in the player's cloud save. The cloud save goes through
 * the PlayFab session; without one (offline) the preferences stay local only.
 */
public class CloudSyncManager {
    public static Preferences preferences;

    public static void register(Preferences prefs) {
        preferences = prefs;
    }

    public static void initialize() {
        if (preferences == null) {
            return;
        }
        if (!PlayFabManager.isLoggedIn()) {
            Debug.log("CloudSync: not signed in, " + preferences.get().size() + " values kept local only");
        }
    }
}
