package com.taltavik.riextensions.remoteConfig;

import com.taltavik.riextensions.pushmessage.dynamicConfig.remoteConfig.FirebaseRemoteConfigImpl;
import com.taltavik.riextensions.pushmessage.dynamicConfig.remoteConfig.RemoteConfig;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The state-based view of RemoteConfig's values: a listener learns whether they came from the
 * server (online), from the values stored last time (cached) or whether there are none (offline).
 */
public class RemoteConfigManager {

    public enum RemoteConfigState {
        cached,
        offline,
        online,
        refetched,
    }

    public static RemoteConfigListener listener;
    public static RemoteConfigState state;
    /**
     * Interstitials shown between two popup offers ("popupAdInterval", 3 when not configured).
     */
    public static int popupAdInterval = 3;

    public static void setListener(RemoteConfigListener remoteConfigListener) {
        listener = remoteConfigListener;
        if (state != null && listener != null) {
            listener.onRemoteConfigStateChanged(state);
        }
    }

    public static DictionaryKeyValue getConfigValues() {
        return RemoteConfig.configValues;
    }

    public static String getString(String key) {
        return FirebaseRemoteConfigImpl.getString(key);
    }

    /**
     * The "userProperties" object of a config reply, or null when it has none.
     */
    public static DictionaryKeyValue getUserProperties(JSONObject json) throws JSONException {
        JSONObject properties = json == null ? null : json.optJSONObject("userProperties");
        if (properties == null) {
            return null;
        }
        DictionaryKeyValue userProperties = new DictionaryKeyValue();
        Iterator<String> keys = properties.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            userProperties.put(key, properties.getString(key));
        }
        return userProperties;
    }

    /**
     * Takes the values of a config reply (none when offline) and reports the given state.
     */
    public static void init(JSONObject json, RemoteConfigState configState) throws JSONException {
        if (json != null) {
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                RemoteConfig.configValues.put(key, "" + json.get(key));
            }
            RemoteConfig.applyConfigs();
        }
        state = configState;
        if (listener != null) {
            listener.onRemoteConfigStateChanged(state);
        }
    }

    /**
     * Called by RemoteConfig each time its values are loaded; a second load is a refetch.
     */
    public static void onConfigsLoaded() {
        try {
            popupAdInterval = Integer.parseInt(getString("popupAdInterval"));
        } catch (NumberFormatException e) {
            popupAdInterval = 3;
        }
        if (state != null) {
            state = RemoteConfigState.refetched;
        } else if (FirebaseRemoteConfigImpl.fetched) {
            state = RemoteConfigState.online;
        } else {
            state = RemoteConfig.configValues.size() > 0 ? RemoteConfigState.cached : RemoteConfigState.offline;
        }
        if (listener != null) {
            listener.onRemoteConfigStateChanged(state);
        }
    }
}
