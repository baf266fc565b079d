/*
 * The constructor turns one offer's JSON into display settings, per-spot and per-screen maps,
 * rewards, combo items and skeleton attachments, and copies or downloads its assets. It then
 * settles whether the offer is already bought from the "Dynamic_<productId>" pref. canShowAt
 * matches a spot name against the spots lists. purchase and purchaseComboItem run the store call
 * on a new thread and report through DynamicIAPManager.dynamicConfigListener, which must be set
 * before they run. Analytics events go out as "dynamicIAP_<event>".
 */
package com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP;

import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.iap.IAP;
import com.taltavik.riextensions.iap.IAPPurchase;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.Utility;

import java.io.File;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One dynamic offer from the backend's dynamic IAP config: when and where it may show, how it
 * looks (Spine files downloaded into the dynamic IAP folder) and what it rewards. config is the
 * product's JSON; DynamicIAPManager writes its counters back into it.
 */
public class DynamicIAPProduct {

    /**
     * This class sets only PURCHASED; until then state stays null, so isPurchased is false.
     */
    public enum State {
        SHOWING,
        MINIMIZED,
        PURCHASED,
    }

    /**
     * The constructor picks COMBO or SCROLLING from "display_type" in any letter case; any other
     * value keeps STANDARD, and SUBSCRIPTION is never chosen here.
     */
    public enum DisplayType {
        STANDARD,
        SCROLLING,
        COMBO,
        SUBSCRIPTION,
    }

    public enum ActionType {
        NONE,
        SHOP,
    }

    /**
     * The lower-cased name ends the analytics event name, e.g. STICKER_IMPRESSION gives
     * "dynamicIAP_sticker_impression".
     */
    public enum EVENTS {
        IMPRESSION,
        STICKER_IMPRESSION,
        DISMISS,
    }

    public enum Type {
        IAP,
        OFFER,
    }

    /**
     * Set to use only files that are already there (no copies or downloads).
     */
    public static boolean skipAssetDownload = false;

    public JSONObject config;
    /**
     * The offer's key in the config. It is also the store SKU in purchase and the suffix of the
     * "Dynamic_" pref.
     */
    public String productId;
    public String id;
    public Type type = Type.IAP;
    public DisplayType displayType = DisplayType.STANDARD;
    public State state;
    public String productType = "IAP";
    public boolean isSubscription = false;
    /**
     * The store reports the product as owned.
     */
    public boolean purchased = false;
    public boolean consumable;
    public int maximumLaunchCount;
    public boolean lastChance;
    /**
     * Milliseconds left until "expire_on_time", measured once at construction. With expire_on_time
     * 10000 ms after now it is 10000; it is negative once that time has passed, and Long.MAX_VALUE
     * when the key is absent.
     */
    public long timeLeft = Long.MAX_VALUE;
    public int chancesLeft;
    public String initialState;
    public String rewardMessage;
    /**
     * These stay "" and " " until setIapInfo supplies the store's values.
     */
    public String price = "";
    public String currency = " ";
    /**
     * Null unless "spots" is present. Each value is a comma-split String[], e.g. "shop,menu" gives
     * {"shop","menu"}; canShowAt returns false while this is null.
     */
    public DictionaryKeyValue spots;
    public DictionaryKeyValue extras = new DictionaryKeyValue();
    /**
     * Keys are screen ids parsed as ints, mapped to Boolean; minimizedX and minimizedY use the
     * same screen-id keys.
     */
    public DictionaryKeyValue autoShowScreens = new DictionaryKeyValue();
    public DictionaryKeyValue minimizedX = new DictionaryKeyValue();
    public DictionaryKeyValue minimizedY = new DictionaryKeyValue();
    public DictionaryKeyValue rewards = new DictionaryKeyValue();
    /**
     * Keyed by each DynamicComboProduct's id; a repeated id replaces the earlier item.
     */
    public DictionaryKeyValue comboProducts = new DictionaryKeyValue();
    public DictionaryKeyValue skeletonsToAttach = new DictionaryKeyValue();
    public float positionX, positionY;
    public float scale = 1, textScale = 1, priceScale, minimizedTextScale = 1;
    public float skeletonScale = 1, iconScale = 1, iconScaleFactor = 1;
    public String animation, priceBoneName, timerBoneName, minimizedTimerBoneName;
    public String groupName;
    public File atlasFile, jsonFile, binaryFile;
    public File skeletonJsonFile, skeletonBinaryFile;
    public File buttonAtlasFile, buttonSkeletonJsonFile, buttonSkeletonBinaryFile;
    public File iconFile, iconAtlasFile, iconJsonFile, iconBinaryFile, iconImageFile;

    /**
     * Every setting falls back to its field default when its key is missing.
     */
    public DynamicIAPProduct(JSONObject data, String key) {
        config = data;
        productId = key;
        // Both id and groupName default to the key, and groupName names the folder the assets go
        // into.
        id = data.optString("id", key);
        groupName = data.optString("group_name", key);
        String display = data.optString("display_type", "");
        if (display.equalsIgnoreCase("combo")) {
            displayType = DisplayType.COMBO;
        } else if (display.equalsIgnoreCase("scrolling")) {
            displayType = DisplayType.SCROLLING;
        }
        consumable = data.optBoolean("consumable", false);
        maximumLaunchCount = data.optInt("maximum_launch_count", 0);
        // Read as a string, so a JSON true or "TRUE" both count; any other text is false.
        lastChance = Boolean.parseBoolean(data.optString("last_chance", "false"));
        if (data.has("expire_on_time")) {
            timeLeft = data.optLong("expire_on_time") - System.currentTimeMillis();
        }
        chancesLeft = data.optInt("chances_left", 5);
        initialState = data.optString("initial_state", "minimized");
        rewardMessage = data.optString("reward_message", null);
        animation = data.optString("animation", null);
        priceBoneName = data.optString("price_bone", null);
        timerBoneName = data.optString("timer_bone", null);
        minimizedTimerBoneName = data.optString("minimized_timer_bone", null);
        // Each scale passes its current value as the fallback, so a missing key keeps the
        // initialiser; priceScale has none and stays 0.
        scale = (float) data.optDouble("scale", scale);
        textScale = (float) data.optDouble("text_scale", textScale);
        priceScale = (float) data.optDouble("price_scale", priceScale);
        minimizedTextScale = (float) data.optDouble("minimized_text_scale", minimizedTextScale);
        skeletonScale = (float) data.optDouble("skeleton_scale", skeletonScale);
        iconScale = (float) data.optDouble("icon_scale", iconScale);
        iconScaleFactor = (float) data.optDouble("icon_scale_factor", iconScaleFactor);
        // Every section reads its JSON strictly. One malformed entry (no comma, non-numeric text,
        // wrong JSON type) throws and skips all later sections, assets included, but
        // updatePurchaseState still runs after the catch.
        try {
            if (data.has("position")) {
                // "0.5,0.25" gives positionX 0.5 and positionY 0.25; a value without a comma
                // throws ArrayIndexOutOfBoundsException, which the catch absorbs.
                String[] position = data.getString("position").split(",");
                positionX = Float.parseFloat(position[0]);
                positionY = Float.parseFloat(position[1]);
            }
            if (data.has("spots")) {
                spots = new DictionaryKeyValue();
                JSONObject spotJson = data.getJSONObject("spots");
                for (Iterator<String> it = spotJson.keys(); it.hasNext(); ) {
                    String name = it.next();
                    spots.put(name, spotJson.getString(name).split(","));
                }
            }
            if (data.has("extras")) {
                JSONObject extraJson = data.getJSONObject("extras");
                for (Iterator<String> it = extraJson.keys(); it.hasNext(); ) {
                    String name = it.next();
                    // Only the "spot" extra becomes a String[]; all other extras stay plain
                    // strings.
                    extras.put(name, name.equals("spot") ? extraJson.getString(name).split(",") : extraJson.getString(name));
                }
            }
            if (data.has("auto_show_screens")) {
                JSONObject screens = data.getJSONObject("auto_show_screens");
                for (Iterator<String> it = screens.keys(); it.hasNext(); ) {
                    String screen = it.next();
                    autoShowScreens.put(Integer.parseInt(screen), screens.getBoolean(screen));
                }
            }
            if (data.has("minimized_position")) {
                JSONObject positions = data.getJSONObject("minimized_position");
                for (Iterator<String> it = positions.keys(); it.hasNext(); ) {
                    String screen = it.next();
                    // Each screen's value is "x,y", split into the two maps under the same int
                    // key.
                    String[] xy = positions.getString(screen).split(",");
                    minimizedX.put(Integer.parseInt(screen), Float.parseFloat(xy[0]));
                    minimizedY.put(Integer.parseInt(screen), Float.parseFloat(xy[1]));
                }
            }
            if (data.has("rewards")) {
                JSONObject rewardJson = data.getJSONObject("rewards");
                for (Iterator<String> it = rewardJson.keys(); it.hasNext(); ) {
                    String name = it.next();
                    rewards.put(name, rewardJson.getString(name));
                }
            }
            if (data.has("combo_products")) {
                JSONArray combos = data.getJSONArray("combo_products");
                for (int i = 0; i < combos.length(); i++) {
                    DynamicComboProduct combo = new DynamicComboProduct(combos.getJSONObject(i), DynamicIAPManager.directoryPath);
                    comboProducts.put(combo.id, combo);
                }
            }
            if (data.has("skeletons_to_attach")) {
                JSONObject attach = data.getJSONObject("skeletons_to_attach");
                for (Iterator<String> it = attach.keys(); it.hasNext(); ) {
                    String folder = it.next();
                    // Each folder gets a SkeletonToAttachInfo built with this offer's groupName.
                    skeletonsToAttach.put(folder, new SkeletonToAttachInfo(groupName, folder, attach.getJSONObject(folder)));
                }
            }
            if (data.has("assets")) {
                // Runs last, after groupName is set, because downloadAssets builds its folder path
                // from groupName.
                downloadAssets(data.getJSONArray("assets"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Placed outside the try, so an offer already bought is still marked PURCHASED when its
        // JSON failed to parse.
        updatePurchaseState();
    }

    /**
     * Copies or downloads the product's files into its group folder; "icon" files go to the icon
     * subfolder. The Spine files are then expected as skeleton.atlas/.json/.skel there.
     */
    public void downloadAssets(JSONArray assets) {
        String dir = DynamicIAPManager.directoryPath + "/" + groupName;
        try {
            for (int i = 0; i < assets.length(); i++) {
                String file = assets.getString(i);
                String fileName = file.substring(file.lastIndexOf('/') + 1);
                // An asset path "assets/offer/icon_big.png" becomes fileName "icon_big.png" and
                // goes to <dir>/icon/icon_big.png, while "bg.png" goes to <dir>/bg.png. Any name
                // containing "icon" is routed to the icon folder.
                String targetPath = dir + (fileName.contains("icon") ? "/icon/" : "/") + fileName;
                // A file already on disk is never fetched again; with skipAssetDownload set,
                // nothing is fetched at all.
                if (skipAssetDownload || new File(targetPath).exists()) {
                    continue;
                }
                // Paths starting with "assets/" are copied from the app's assets; anything else is
                // passed to Utility.downloadFile.
                boolean copied = file.startsWith("assets/") ? Utility.copyFileFromAssets2(file, targetPath) : Utility.downloadFile(file, targetPath);
                if (!copied) {
                    DynamicIAPManager.log("Failed to get file " + file);
                    // A failed file stops the loop and returns before the File fields below are
                    // set, so they keep their previous values (null on a new product).
                    return;
                }
            }
        } catch (JSONException e) {
            // After a JSON error the method falls through and still sets the file paths.
            e.printStackTrace();
        }
        // The paths use fixed names whatever the asset list contained; a File object does not
        // check that the file exists.
        atlasFile = new File(dir + "/skeleton.atlas");
        jsonFile = new File(dir + "/skeleton.json");
        binaryFile = new File(dir + "/skeleton.skel");
        iconAtlasFile = new File(dir + "/icon/skeleton.atlas");
        iconJsonFile = new File(dir + "/icon/skeleton.json");
        iconBinaryFile = new File(dir + "/icon/skeleton.skel");
        iconImageFile = new File(dir + "/icon/icon.png");
    }

    /**
     * Store name, price and currency ("iap_item_name", "iap_item_price", "iap_item_currency").
     */
    public void setIapInfo(DictionaryKeyValue info) {
        // Concatenation turns a missing key into the text "null" rather than throwing.
        price = "" + info.get("iap_item_price");
        currency = "" + info.get("iap_item_currency");
    }

    public void updatePurchaseState() {
        // It can only set PURCHASED, never clear it. The pref defaults to "false", so the offer
        // counts as bought only after a purchase wrote "true".
        if (purchased || Boolean.parseBoolean(Utility.getExtensionPref("Dynamic_" + productId, "false"))) {
            state = State.PURCHASED;
        }
    }

    public boolean isPurchased() {
        return state == State.PURCHASED;
    }

    public boolean canShowAt(String spot) {
        if (spots == null) {
            return false;
        }
        // Searches the name lists under every key, so the spots map's keys do not affect the
        // match.
        for (Object names : spots.values()) {
            for (String name : (String[]) names) {
                if (name.equals(spot)) {
                    return true;
                }
            }
        }
        return false;
    }

    public DictionaryKeyValue getRewardsBySku(String skuId) {
        return rewards;
    }

    public DictionaryKeyValue getRewards(String sku) {
        return getRewardsBySku(sku);
    }

    /**
     * The combo item whose price bone is boneName, or null.
     */
    public String getSkuForBone(String boneName) {
        // Returns the first match in the map's iteration order when several combo items share a
        // price bone.
        for (Object combo : comboProducts.values()) {
            if (boneName.equals(((DynamicComboProduct) combo).priceBone)) {
                return ((DynamicComboProduct) combo).id;
            }
        }
        return null;
    }

    /**
     * Buys the product through the store on a worker thread. Once the store answers, paid or not,
     * the game hears that its purchase closed; a bought product is marked PURCHASED and remembered
     * as "Dynamic_<id>", and the game gets its reward message.
     */
    public void purchase(final boolean consumeAfter) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The store call is waited for on this new thread; a null result means nothing was
                // bought.
                IAPPurchase bought = IAP.purchaseProduct(productId, productId, consumable);
                DynamicIAPManager.dynamicConfigListener.onProductClosed(DynamicIAPProduct.this);
                if (bought != null) {
                    state = State.PURCHASED;
                    // The pref lets updatePurchaseState mark the offer PURCHASED again after a
                    // restart.
                    Utility.putExtensionPref("Dynamic_" + productId, "true");
                    // The purchase is consumed only when the caller asks for it and the offer is
                    // consumable.
                    if (consumeAfter && consumable) {
                        IAP.consumePurchase(bought);
                    }
                    DynamicIAPManager.dynamicConfigListener.onPurchaseMessage(DynamicIAPProduct.this, rewardMessage);
                }
            }
        }).start();
    }

    public void purchaseComboItem(final String sku) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                DynamicComboProduct combo = (DynamicComboProduct) comboProducts.get(sku);
                // The purchase is stored on the combo item and the "Dynamic_<sku>" pref, not on
                // this offer, so this offer's state stays unchanged.
                combo.purchase = IAP.purchaseProduct(sku, sku, combo.consumable);
                if (combo.purchase != null) {
                    Utility.putExtensionPref("Dynamic_" + sku, "true");
                    DynamicIAPManager.dynamicConfigListener.onPurchaseMessage(DynamicIAPProduct.this, rewardMessage);
                }
            }
        }).start();
    }

    public void logEvent(EVENTS event, String eventProductId) {
        logEventWithParams(event, eventProductId, new DictionaryKeyValue());
    }

    public void logEvent(EVENTS event, String eventProductId, DictionaryKeyValue otherInfo) {
        logEventWithParams(event, eventProductId, otherInfo);
    }

    public void logEventWithParams(EVENTS event, String eventProductId, DictionaryKeyValue params) {
        // Writes into the caller's map, overwriting any "productId" or "displayType" the caller
        // put there.
        params.put("productId", eventProductId);
        params.put("displayType", displayType.name());
        AnalyticsManager.logEvent("dynamicIAP_" + event.name().toLowerCase(), params, false);
    }
}
