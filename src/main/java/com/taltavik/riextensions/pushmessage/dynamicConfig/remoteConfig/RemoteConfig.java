package com.taltavik.riextensions.pushmessage.dynamicConfig.remoteConfig;

import com.taltavik.riextensions.remoteConfig.RemoteConfigManager;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.Utility;

import java.util.HashMap;
import java.util.Map;

/**
 * Collects the remote config values (the last ones received are kept in the "_remote_config_"
 * prefs), hands them to FirebaseRemoteConfigImpl and tells the game once they are loaded, or that
 * the fetch failed when there are none. Without
 * the PlayFab config module the stored values are all there is, so they count as loaded at once;
 * with it, PlayFabRemoteConfigUtility reports after its fetch.
 */
public class RemoteConfig {

    public interface RemoteConfigListener {
        void onRemoteConfigInitialized();

        void onRemoteConfigFetchFailed();
    }

    public static DictionaryKeyValue configValues = new DictionaryKeyValue();
    public static RemoteConfigListener listener;
    public static boolean configsLoaded = false;

    public static void prepare() {
        configValues = new DictionaryKeyValue();
        configsLoaded = false;
    }

    public static void initialize() {
        Map<String, ?> stored = Utility.getSharedPrefs("_remote_config_").getAll();
        for (String key : stored.keySet()) {
            configValues.put(key, stored.get(key));
        }
        if (!AppInitializeConfig.getInstance().isEnabled(2)) {
            applyConfigs();
            notifyConfigsLoaded();
        }
    }

    /**
     * Makes configValues the values the game reads, and stores them for the next offline start.
     */
    public static void applyConfigs() {
        HashMap<String, String> values = new HashMap<String, String>();
        Object[] keys = configValues.keys();
        for (Object key : keys) {
            values.put((String) key, "" + configValues.get(key));
            Utility.putPrefString("_remote_config_", (String) key, "" + configValues.get(key));
        }
        FirebaseRemoteConfigImpl.setValues(values);
        Debug.log("RemoteConfig applied " + keys.length + " values");
    }

    public static void notifyConfigsLoaded() {
        configsLoaded = true;
        if (listener != null) {
            tell(listener);
        }
        RemoteConfigManager.onConfigsLoaded();
    }

    /**
     * With no values at all (never fetched, nothing stored) the fetch counts as failed.
     */
    public static void tell(RemoteConfigListener remoteConfigListener) {
        if (configValues.size() > 0) {
            remoteConfigListener.onRemoteConfigInitialized();
        } else {
            remoteConfigListener.onRemoteConfigFetchFailed();
        }
    }

    /**
     * A listener set after the values were loaded is told at once.
     */
    public static void setListener(RemoteConfigListener remoteConfigListener) {
        listener = remoteConfigListener;
        if (configsLoaded && listener != null) {
            tell(listener);
        }
    }
}
