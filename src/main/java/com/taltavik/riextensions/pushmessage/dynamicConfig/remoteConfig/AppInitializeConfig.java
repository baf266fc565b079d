/*
 * getInstance returns the current settings, creating defaults on first use; load replaces them
 * with a fresh instance built from the stored JSON. apply merges new values into json and re-reads
 * the typed fields, so applyConsent can layer the "consented" values over the base ones. The
 * getters without a field read json on every call with a fixed default.
 */
package com.taltavik.riextensions.pushmessage.dynamicConfig.remoteConfig;

import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.Utility;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Start-up settings of the extension modules. They come from the JSON the backend last sent (stored
 * in the extension pref "appInitializeJson"); every value missing there keeps its default, so a
 * device that never reached the backend runs on the defaults.
 */
public class AppInitializeConfig {

    /**
     * init and load replace this whole object, so a caller holding an earlier reference keeps the
     * earlier values.
     */
    public static AppInitializeConfig instance;

    public JSONObject json = new JSONObject();
    public int anrThreshold = -1;
    public int anrTimeoutThreshold = -1;
    public boolean useDefaultWatchdog = false;
    public boolean initAdsEarly = false;
    public boolean trackGameTime = true;
    public boolean sendExtensionPrefs = false;
    public boolean sendAppPrefs = false;
    public boolean sendRemoteConfigPrefs = false;
    /**
     * Analytics event filters: blocked and allowed event names, and the events counted per day
     * (name -> short name) up to dayEventLimit a day (negative: no limit).
     */
    public JSONArray blockedEvents = new JSONArray();
    public JSONArray allowedEvents = new JSONArray();
    public int dayEventLimit = -1;
    public DictionaryKeyValue dayTrackedEvents = new DictionaryKeyValue();

    /**
     * Creates the default instance on the first call if neither init nor load has run.
     */
    public static AppInitializeConfig getInstance() {
        if (instance == null) {
            init();
        }
        return instance;
    }

    /**
     * Back to the defaults until load() runs.
     */
    public static void init() {
        instance = new AppInitializeConfig();
    }

    /**
     * Reads the stored config; with useDefaults the defaults stay.
     */
    public static void load(boolean useDefaults) {
        // A fresh object means values from an earlier load never carry over. Anything apply set
        // before an exception stays on it.
        AppInitializeConfig config = new AppInitializeConfig();
        String stored = Utility.getExtensionPref("appInitializeJson", null);
        // With useDefaults, or when nothing is stored yet, the new instance keeps every default.
        if (!useDefaults && stored != null) {
            try {
                config.apply(new JSONObject(stored));
            } catch (Exception e) {
                Debug.log("AppInitializeConfig: stored config unreadable, using defaults");
            }
        }
        // Assigned only after parsing, so getInstance keeps returning the previous instance during
        // a load.
        instance = config;
    }

    /**
     * Keeps the init config of a backend reply (its "appInitializeJson") for the next start's load.
     */
    public static void store(JSONObject serverReply) {
        // A reply without "appInitializeJson" leaves the previously stored config in place. The
        // stored value takes effect only at the next load.
        JSONObject config = serverReply.optJSONObject("appInitializeJson");
        if (config != null) {
            Utility.putExtensionPref("appInitializeJson", config.toString());
        }
    }

    /**
     * Values' keys overwrite json's, and json keeps its other keys. Each field is then re-read
     * with its current value as the fallback: {"anrThreshold":5000} sets anrThreshold to 5000 and
     * leaves trackGameTime true.
     */
    public void apply(JSONObject values) throws Exception {
        java.util.Iterator<String> keys = values.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            json.put(key, values.get(key));
        }
        anrThreshold = json.optInt("anrThreshold", anrThreshold);
        anrTimeoutThreshold = json.optInt("anrTimeoutThreshold", anrTimeoutThreshold);
        useDefaultWatchdog = json.optBoolean("useDefaultWatchdog", useDefaultWatchdog);
        initAdsEarly = json.optBoolean("initAdsEarly", initAdsEarly);
        trackGameTime = json.optBoolean("trackGameTime", trackGameTime);
        sendExtensionPrefs = json.optBoolean("sendExtensionPrefs", sendExtensionPrefs);
        sendAppPrefs = json.optBoolean("sendAppPrefs", sendAppPrefs);
        sendRemoteConfigPrefs = json.optBoolean("sendRemoteConfigPrefs", sendRemoteConfigPrefs);
        // An event list is replaced whole, and only when the key holds an array; any other value
        // keeps the current list.
        if (json.optJSONArray("blockedEvents") != null) {
            blockedEvents = json.getJSONArray("blockedEvents");
        }
        if (json.optJSONArray("allowedEvents") != null) {
            allowedEvents = json.getJSONArray("allowedEvents");
        }
        dayEventLimit = json.optInt("dayEventLimit", dayEventLimit);
        JSONObject tracked = json.optJSONObject("dayTrackedEvents");
        if (tracked != null) {
            java.util.Iterator<String> names = tracked.keys();
            while (names.hasNext()) {
                String name = names.next();
                // Entries are added without clearing, so names from an earlier apply stay in
                // dayTrackedEvents.
                dayTrackedEvents.put(name, tracked.getString(name));
            }
        }
    }

    /**
     * Settings under "consented" hold only once the user has consented.
     */
    public void applyConsent() throws Exception {
        // Because apply merges into json, the consented keys also change what the json-backed
        // getters return afterwards.
        JSONObject consented = json.optJSONObject("consented");
        if (consented != null) {
            apply(consented);
        }
    }

    /**
     * Module ids listed in "enabledModules" are switched on (2 = PlayFab remote config).
     */
    public boolean isEnabled(int moduleId) {
        JSONArray modules = json.optJSONArray("enabledModules");
        if (modules != null) {
            for (int i = 0; i < modules.length(); i++) {
                // Entries that are not numbers read as -1, so only numeric ids can match a module
                // id other than -1.
                if (modules.optInt(i, -1) == moduleId) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean cacheServerResponse() {
        // Like the getters below, this reads json on each call, so a later apply or applyConsent
        // changes its answer.
        return json.optBoolean("cacheServerResponse", true);
    }

    public String getAnalyticsServerUrl() {
        return json.optString("analyticsServerUrl", "https://api.example/RIAnalytics/upload.php");
    }

    public JSONObject getAppsFlyerConfig() {
        return json.optJSONObject("appsFlyer");
    }

    public long getAttributionWaitTimeout() {
        return json.optLong("attributionWaitTimeout", 5000);
    }

    public String getCountryCode() {
        return json.optString("countryCode", "");
    }

    public int getConnectTimeout() {
        return json.optInt("connectTimeout", 6000);
    }

    public int getReadTimeout() {
        return json.optInt("readTimeout", 6000);
    }

    public int getConnectionTimeout() {
        return json.optInt("connectionTimeout", 10000);
    }

    public int getResponseReadTimeout() {
        return json.optInt("responseReadTimeout", 10000);
    }

    public boolean isEventToastEnabled() {
        return json.optBoolean("eventToast", false);
    }

    public boolean isRIAnalyticsEnabled() {
        return json.optBoolean("riAnalyticsEnabled", true);
    }

    public boolean isRIAnalyticsDebugEnabled() {
        return json.optBoolean("riAnalyticsDebug", false);
    }

    public int getMaxAnalyticsWorkers() {
        return json.optInt("maxAnalyticsWorkers", 5);
    }

    public int getMaxUploadWorkers() {
        return json.optInt("maxUploadWorkers", 3);
    }

    public int getMaxUploadSize() {
        return json.optInt("maxUploadSize", 9216);
    }

    public int getMaxUploadDelay() {
        return json.optInt("maxUploadDelay", 60);
    }

    public int getDelayBetweenUploads() {
        return json.optInt("delayBetweenUploads", 10);
    }

    public long getUploadInterval() {
        return json.optLong("uploadInterval", 300);
    }

    public long getAutoUploadExtraDelay() {
        return json.optLong("autoUploadExtraDelay", 30);
    }
}
