/*
 * Builds an in-app combo product from one JSON config entry and later fills in its store title,
 * description and purchase state from the IAP layer. The constructor reads the id, optional layout
 * hints (bounding box, price bone, price font scale), an action type and "key|value" output pairs.
 * refreshProductInfo asks the store about that single id and splits the returned info string on
 * "@". isPurchased reports what the last refresh found, so it only means something after
 * refreshProductInfo has run.
 */
package com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP;

import com.taltavik.riextensions.iap.IAP;
import com.taltavik.riextensions.iap.IAPProduct;
import com.taltavik.riextensions.iap.IAPPurchase;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.Utility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DynamicComboProduct {

    /**
     * The store SKU, and the only id that refreshProductInfo passes to IAP.getProductInfo.
     */
    public String id;
    public boolean consumable;
    public DynamicIAPProduct.ActionType actionType;
    /**
     * Output key to value, for example the entry "gems|100" becomes key "gems" with value "100".
     */
    public DictionaryKeyValue output_ids;

    // UI TAGS
    public String title;
    public String description;
    /**
     * Set by refreshProductInfo; null means not purchased, which is what isPurchased tests.
     */
    public IAPPurchase purchase;

    // animated UI
    public String boundingBox = "";
    public String priceBone;
    /**
     * Stays 1.0 when the config has no price_font_scale.
     */
    public float priceFontScale = 1.0f;

    public DynamicComboProduct(JSONObject comboData, String manifestPath) {
        // Set before the try so that actionType is NONE even if parsing throws early; a
        // JSONException later leaves the fields read so far in place.
        actionType = DynamicIAPProduct.ActionType.NONE;
        try {
            output_ids = new DictionaryKeyValue();
            id = (comboData.getString("id"));
            if (comboData.has("boundingBox")) {
                boundingBox = comboData.getString("boundingBox");
            }
            if (comboData.has("priceBone")) {
                priceBone = comboData.getString("priceBone");
            }
            if (comboData.has("price_font_scale")) {
                priceFontScale = Float.parseFloat(comboData.getString("price_font_scale"));
            }
            if (comboData.has("actionType")) {
                String at = comboData.getString("actionType");
                // Only "shop" maps to SHOP; every other string falls back to NONE.
                switch (at) {
                    case "shop":
                        actionType = DynamicIAPProduct.ActionType.SHOP;
                        break;
                    default:
                        actionType = DynamicIAPProduct.ActionType.NONE;
                        break;
                }
            }
            // Only the presence of the key counts, so "isConsumable": false still makes the
            // product consumable.
            consumable = comboData.has("isConsumable");
            if (comboData.has("output_ids")) {
                JSONArray output_ids = comboData.getJSONArray("output_ids");
                for (int i = 0; i < output_ids.length(); i++) {
                    String token = null;
                    try {
                        token = output_ids.getString(i);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The first "|" piece becomes the key and the second the value.
                    this.output_ids.put(token.split("\\|")[0], token.split("\\|")[1]);

                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void refreshProductInfo() {
        try {
            log("Evaluate IAP Products getProductInfo");
            IAPProduct[] products = IAP.getProductInfo(
                    new String[]{
                            id
                    });
            log("IAP Products Info " + (products != null));
            // If the store returns several products, the last one's fields win.
            for (int i = 0; products != null && i < products.length; i++) {
                // Index 3 of the "@"-split info is the title and index 4 the description, so the
                // info needs at least five parts; a shorter one throws and is caught below.
                String[] productInfo = products[i].getInfo().split("@");

                String shortName = (productInfo[0].contains("(")) ? productInfo[0].substring(productInfo[0].indexOf("(")) : productInfo[0];
                title = productInfo[3];
                description = productInfo[4];
                IAPPurchase purchase = products[i].purchase;
                if (purchase != null) {
                    // Stores "true" in the extension prefs under "Dynamic_" plus the purchased
                    // product id.
                    Utility.putExtensionPref("Dynamic_" + purchase.productId, "true");
                }
                // This is assigned even when null, so a refresh clears an earlier purchase if the
                // store now reports none.
                this.purchase = purchase;
            }
        } catch (Exception e) {
            log("evaluate IAP Products exception");

            e.printStackTrace();
        }
    }

    public boolean isPurchased() {
        return purchase != null;
    }

    /**
     * The body is empty, so log messages in this class produce no output.
     */
    public final void log(String message) {
    }
}
