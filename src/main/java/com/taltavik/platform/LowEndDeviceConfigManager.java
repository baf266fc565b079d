/*
 * Decides whether textures are packed at reduced scale based on the device RAM figure from
 * GameGDX.game.platform.getVolume, with all state held in static fields. init must run first: it
 * creates the name lists, seeds defaults from a RAM threshold of 2 and then applies the built-in
 * range table through loadDefaultConfig. loadRemoteConfig can later apply a remote table the same
 * way. Callers then ask getScaleFor per asset name, which combines lowEndEnabled, packerScale and
 * the exclusion list.
 */
package com.taltavik.platform;

import com.taltavik.riextensions.pushmessage.dynamicConfig.remoteConfig.FirebaseRemoteConfigImpl;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LowEndDeviceConfigManager {

    /**
     * Created empty by init; isIncluded consults it only while low-end mode is on.
     */
    public static ArrayList<String> includeList;


    /**
     * Both bounds are inclusive and use the same unit that GameGDX.game.platform.getVolume returns (GB of RAM).
     */
    public static class DeviceRamKey {
        public float minRam;
        public float maxRam;

        public DeviceRamKey(float minRam, float maxRam) {
            this.minRam = minRam;
            this.maxRam = maxRam;
        }

        // A lower bound of -999 means the range has no lower limit
        public boolean matches(float ram) {
            if (minRam == -999) {
                return ram <= maxRam;
            }
            return ram >= minRam && ram <= maxRam;
        }
    }
    /**
     * Names that keep full scale. It is created by init, so addExcludedNames and isExcluded fail
     * with a null list if init has not run.
     */
    public static ArrayList<String> excludeList;

    /**
     * Returned to callers only while lowEndEnabled is true; otherwise getPackerScale reports 1
     * whatever this holds.
     */
    public static float packerScale = 0.75f;

    public static boolean lowEndEnabled;

    /**
     * Holds the parsed built-in table from the most recent loadDefaultConfig call.
     */
    public static JSONObject config;

    /**
     * With 3 GB the default table enables low-end mode at 0.8, so "ship" (excluded) gets 1 and any
     * other name gets 0.8. When low-end mode is off, isExcluded is true for every name, so the
     * result is 1.
     */
    public static float getScaleFor(String name) {
        if (isExcluded(name)) {
            return 1;
        }
        return getPackerScale();
    }

    public static float getPackerScale() {

        if (!lowEndEnabled) {
            return 1;
        }
        return packerScale;
    }

    public static void init() {
        includeList = new ArrayList<>();
        excludeList = new ArrayList<>();

        // Seeds the mode before any table is read. A device with more than 2 GB that matches no
        // range therefore stays off.
        lowEndEnabled = GameGDX.game.platform.getVolume() <= 2;
        packerScale = 0.5f;

        loadDefaultConfig();
    }
    /**
     * Appends each string once, skipping names already present. An entry that is not a string
     * prints its stack trace and the loop goes on with the next one.
     */
    public static void addExcludedNames(JSONArray excludeList){
        for(int i =0; i < excludeList.length(); i++){
            try {
                if(!LowEndDeviceConfigManager.excludeList.contains(excludeList.getString(i))){
                    LowEndDeviceConfigManager.excludeList.add(excludeList.getString(i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Expects a JSON object whose "lowEndConfigs" array holds entries with "ramRange" as "min-max"
     * and "packerScale" as a numeric string. If no range matches, the values already set by init
     * or the defaults stay in place.
     */
    public static void loadRemoteConfig() {
        try {
            JSONObject jsO = new JSONObject(FirebaseRemoteConfigImpl.getString("lowEndConfigs"));
            JSONArray configs = jsO.getJSONArray("lowEndConfigs");
            for (int i = 0; i < configs.length(); i++) {
                JSONObject obj = configs.getJSONObject(i);
                String key = obj.getString("ramRange");
                String[] keys = key.split("-");
                DeviceRamKey ramKey = new DeviceRamKey(Float.parseFloat(keys[0]), Float.parseFloat(keys[1]));
                if (ramKey.matches(GameGDX.game.platform.getVolume())) {
                    lowEndEnabled = true;
                    packerScale = Float.parseFloat(obj.getString("packerScale"));

                    if(obj.has("excludeList")){
                        JSONArray nouseList = obj.getJSONArray("excludeList");
                        addExcludedNames(nouseList);
                    }
                    // Ranges are tried in array order and only the first inclusive match applies.
                    // With the default table, 2 GB matches "0-2" and gets 0.5, never 0.8.
                    break;
                }
            }
        } catch (Exception e) {
            // Any failure, including a missing key or an unparsable number, reruns the built-in
            // table and then forces the mode off with scale 1. Exclusions added by either pass
            // remain in the list.
            LowEndDeviceConfigManager.loadDefaultConfig();
            lowEndEnabled = false;
            packerScale = 1f;
        }
    }

    /**
     * The built-in table maps 0–2 GB to 0.5 and 2–5 GB to 0.8, and both entries exclude "ship". A
     * device above 5 GB matches nothing and keeps the state set by init.
     */
    public static void loadDefaultConfig() {
        try{
            String def = "{\n" +
                    "  \"lowEndConfigs\": [\n" +
                    "    {\n" +
                    "      \"ramRange\": \"0-2\",\n" +
                    "      \"packerScale\": \"0.5\",\n" +
                    "      \"excludeList\": [\n" +
                    "        \"ship\"\n" +
                    "      ]\n" +
                    "    },\n" +
                    "    {\n" +
                    "      \"ramRange\": \"2-5\",\n" +
                    "      \"packerScale\": \"0.8\",\n" +
                    "      \"excludeList\": [\n" +
                    "        \"ship\"\n" +
                    "      ]\n" +
                    "    }\n" +
                    "  ]\n" +
                    "}";
            config = new JSONObject(def);
            JSONArray configs = config.getJSONArray("lowEndConfigs");

            for (int i = 0; i < configs.length(); i++) {
                JSONObject obj = configs.getJSONObject(i);
                String key = obj.getString("ramRange");
                String[] keys = key.split("-");
                DeviceRamKey ramKey = new DeviceRamKey(Float.parseFloat(keys[0]), Float.parseFloat(keys[1]));
                if (ramKey.matches(GameGDX.game.platform.getVolume())) {
                    lowEndEnabled = true;
                    packerScale = Float.parseFloat(obj.getString("packerScale"));

                    if(obj.has("excludeList")){
                        JSONArray nouseList = obj.getJSONArray("excludeList");
                        addExcludedNames(nouseList);
                    }
                    break;
                }
            }
        }catch (JSONException exception){
            // A parse failure switches low-end mode off and resets the scale to 1.
            lowEndEnabled = false;
            packerScale = 1f;
            exception.printStackTrace();
        }
    }

    public static boolean isExcluded(String name) {
        if (!lowEndEnabled) {
            return true;
        }
        return excludeList.contains(name);
    }

    public static boolean isIncluded(String name) {
        if (!lowEndEnabled) {
            return false;
        }
        return includeList.contains(name);
    }
}
