/*
 * Restores dynamic IAP outputs the user already bought, using data from the cloud. init resets the
 * static state, keeps the JSON array and creates a fresh instance. That instance parses each
 * entry's product id and "key|value" outputs into productOutputs, then on a background thread asks
 * the store which of those SKUs are purchased. Unpurchased SKUs are dropped and any that remain go
 * to DynamicConfigManager.saveCloudSyncData. Every path, including null data and caught
 * exceptions, ends by calling DynamicIAPManager.instance.onCloudSyncComplete.
 */
package com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP;

import com.taltavik.riextensions.iap.IAP;
import com.taltavik.riextensions.iap.IAPProduct;
import com.taltavik.riextensions.pushmessage.dynamicConfig.DynamicConfigManager;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.Utility;

import org.json.JSONArray;
import org.json.JSONObject;

public class DynamicIAPCloudSync {
    public static JSONArray cloudData;
    public static DynamicIAPCloudSync instance;

    /**
     * Replaces any earlier instance, so a second init starts with an empty productOutputs map
     * instead of adding to the old one.
     */
    public static void init(JSONArray cloudData) {
        DynamicIAPCloudSync.cloudData = null;
        DynamicIAPCloudSync.instance = null;
        DynamicIAPCloudSync.cloudData = cloudData;
        DynamicIAPCloudSync.instance = new DynamicIAPCloudSync();
        instance.log("init called");
        instance.processCloudData();
    }

    private void log(String message) {
        Debug.log("<<IAPCloudSync>> " + message);
    }

    /**
     * Keyed by iap_product_id; each value is a DictionaryKeyValue of output key to value.
     */
    private DictionaryKeyValue productOutputs = new DictionaryKeyValue();

    /**
     * An entry missing iap_product_id or output_ids is skipped. An exception here is caught per
     * entry, so the remaining entries in processCloudData still get parsed.
     */
    public void parseProduct(JSONObject data) {
        try {
            if (data != null && data.has("iap_product_id") && data.has("output_ids")) {
                String id = data.getString("iap_product_id");
                JSONArray output_ids = data.getJSONArray("output_ids");
                DictionaryKeyValue outputs = new DictionaryKeyValue();
                for (int i = 0; i < output_ids.length(); i++) {
                    String token = (output_ids.getString(i));
                    // The entry "coins|500" adds key "coins" with value "500".
                    outputs.put(token.split("\\|")[0], token.split("\\|")[1]);
                }
                productOutputs.put(id, outputs);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void syncInBackground() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Converts the map keys to a String[] because that is what IAP.getProductInfo
                    // takes.
                    Object[] keys = productOutputs.keys();
                    String[] skus = new String[keys.length];
                    for (int i = 0; i < keys.length; i++) {
                        skus[i] = (String) keys[i];
                    }
                    IAPProduct[] products = IAP.getProductInfo(skus);
                    // keep only the products that have been purchased
                    for (int i = 0; products != null && i < products.length; i++) {
                        // Only products the store reports with a null purchase are removed; SKUs
                        // the store does not return stay in the map.
                        if (products[i].purchase == null) {
                            productOutputs.remove(products[i].productId);
                        }
                    }
                    // Saves only when at least one purchased product remains; the pref flag and
                    // the completion callback run either way.
                    if (!productOutputs.map.isEmpty()) {
                        DynamicConfigManager.instance.saveCloudSyncData(productOutputs);
                    }
                    log("SaveData onCloudSyncComplete");
                    Utility.putExtensionPref("DynamicIAPCloudSync", "true");
                    DynamicIAPManager.instance.onCloudSyncComplete();
                } catch (Exception e) {
                    log("Exception onCloudSyncComplete");
                    // Also called on failure, so the callback fires on this path too.
                    DynamicIAPManager.instance.onCloudSyncComplete();
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private void processCloudData() {
        if (cloudData != null) {
            try {
                for (int i = 0; i < cloudData.length(); i++) {
                    parseProduct(cloudData.getJSONObject(i));
                }
                // The sync runs on its own thread, so init returns before the store query
                // finishes.
                syncInBackground();
            } catch (Exception e) {
                e.printStackTrace();
                log("Exception onCloudSyncComplete");
                DynamicIAPManager.instance.onCloudSyncComplete();
            }
        } else {
            log("Json null onCloudSyncComplete");
            DynamicIAPManager.instance.onCloudSyncComplete();
        }
    }
}
