package com.taltavik.riextensions.pushmessage.dynamicConfig;

import android.content.Context;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.DynamicIAPManager;
import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.DynamicIAPProduct;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * The backend's dynamic config (the "dynamic_config" of its reply): offers and products per
 * screen spot. Modules such as DynamicIAPManager register with addListener and evaluate the spot of
 * the screen the game shows; the game's client (dynamicConfigListener) is told about products and
 * rewards.
 */
public class DynamicConfigManager {

    public interface DynamicConfigListener {
        /**
         * A product passed its conditions; reserved when it waits for one of its spots.
         */
        default void onProductEvaluated(DynamicIAPProduct product, boolean reserved) {
            onProductAvailable(product, reserved);
        }

        void onProductAvailable(DynamicIAPProduct product, boolean reserved);

        void onProductClosed(DynamicIAPProduct product);

        void onPurchaseMessage(DynamicIAPProduct product, String message);

        void onConfigReceived(JSONObject config);

        void onRewardsReceived(DictionaryKeyValue rewards);
    }

    public static DynamicConfigManager instance;
    public static DynamicConfigListener dynamicConfigListener;
    public static ArrayList<DynamicConfigManager> modules = new ArrayList<DynamicConfigManager>();
    public static boolean debugMode = false;
    public static boolean forceRefresh = false;
    public static int currentScreenId = -1;
    public static String currentSpot;
    public static JSONObject config;
    public static DictionaryKeyValue screenSpots = new DictionaryKeyValue();

    public DictionaryKeyValue spotProducts = new DictionaryKeyValue();

    public static void onCreate() {
        modules = new ArrayList<DynamicConfigManager>();
        currentScreenId = -1;
        currentSpot = null;
    }

    public static void initialize() {
        instance = new DynamicConfigManager();
        screenSpots = new DictionaryKeyValue();
    }

    /**
     * The game's client; it also stands for the manager whose cloud data is saved.
     */
    public static void initialize(DynamicConfigManager client) {
        dynamicConfigListener = (DynamicConfigListener) client;
        instance = client;
    }

    /**
     * Reads the dynamic config of the backend reply (none offline) and starts the IAP offers from
     * it; without one they run on their cached configs.
     */
    public static void fetchConfig() {
        config = ExtensionManager.serverResponseJson == null ? null : ExtensionManager.serverResponseJson.optJSONObject("dynamic_config");
        JSONObject spots = config == null ? null : config.optJSONObject("screen_spots");
        if (spots != null) {
            for (Iterator<String> it = spots.keys(); it.hasNext(); ) {
                String screen = it.next();
                screenSpots.put(Integer.parseInt(screen), spots.optString(screen));
            }
        }
        if (config != null && dynamicConfigListener != null) {
            dynamicConfigListener.onConfigReceived(config);
        }
        DynamicIAPManager.initialize(config == null ? null : config.optJSONObject("iap"),
                config == null ? null : config.optJSONArray("cloud_sync"),
                config == null ? null : config.optJSONObject("offers"),
                config == null ? null : config.optJSONObject("subscription"));
    }

    /**
     * The spot of the given screen, or null. Entering a new screen with a spot has every module
     * evaluate it.
     */
    public static String getSpot(int screenId) {
        if (screenId != currentScreenId) {
            currentScreenId = screenId;
            currentSpot = (String) screenSpots.get(screenId);
            if (currentSpot != null) {
                for (DynamicConfigManager module : modules) {
                    module.evaluateSpot(currentSpot);
                }
            }
        }
        return currentSpot;
    }

    public static void addListener(DynamicConfigManager module) {
        if (!modules.contains(module)) {
            modules.add(module);
        }
    }

    /**
     * Evaluates the products registered for the spot; this base has none.
     */
    public void evaluateSpot(String spot) {
    }

    public static String getDirectoryPath(String name) {
        File dir = new File(((Context) ExtensionManager.activity).getFilesDir(), name);
        dir.mkdirs();
        return dir.getPath();
    }

    /**
     * Where subscription offer files are kept.
     */
    public String getStoragePath() {
        return getDirectoryPath("subdynamiciap");
    }

    /**
     * Outputs (rewards) of purchases restored from the cloud, per product id: remembered and handed
     * to the game.
     */
    public void saveCloudSyncData(DictionaryKeyValue productOutputs) {
        Debug.log("DynamicConfig: restoring " + productOutputs.size() + " purchased products");
        if (dynamicConfigListener != null) {
            dynamicConfigListener.onRewardsReceived(productOutputs);
        }
    }
}
