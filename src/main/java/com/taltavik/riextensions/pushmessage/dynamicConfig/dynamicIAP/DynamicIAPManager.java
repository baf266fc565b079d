/*
 * Builds the dynamic in-app purchase, offer and subscription products from JSON configs and
 * decides which of them may be shown, and where. initialize resets the shared static state, stores
 * the configs and starts cloud sync. The first onCloudSyncComplete after that runs onInitialized,
 * which loads offers and then the subscription and IAP configs, preferring cached copies whose
 * signature matches. IAP products are priced through a store query on a background thread, then
 * spine assets are copied or downloaded. Every evaluated product goes through isEvaluable and the
 * listener, and products with spots are indexed in spotProducts so that evaluateSpot can evaluate
 * them later.
 */
package com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.admanager.promoanims.PromoAnimationManager;
import com.taltavik.riextensions.iap.IAP;
import com.taltavik.riextensions.iap.IAPProduct;
import com.taltavik.riextensions.iap.IAPPurchase;
import com.taltavik.riextensions.pushmessage.dynamicConfig.DynamicConfigManager;
import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.DynamicShop.DynamicShopPalleteAssets;
import com.taltavik.riextensions.pushmessage.dynamicConfig.remoteConfig.FirebaseRemoteConfigImpl;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.Utility;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DynamicIAPManager extends DynamicConfigManager {
    /**
     * Cleared by initialize and set by the first onCloudSyncComplete, so onInitialized runs once
     * per initialize.
     */
    public static boolean initialized = false;
    public static String pendingKey = "";
    public static JSONObject iapConfig;
    public static boolean testMode;
    public static JSONObject offerConfig;
    public static String directoryPath;
    public static ArrayList<DynamicIAPProduct> pendingProducts;
    /**
     * Shared by all products, so only one launch-count decrement happens per session, whichever
     * product is evaluated first.
     */
    public static boolean countDecremented = false;
    /**
     * Product id to DynamicIAPProduct; offers use keys from "100" and the subscription uses
     * "subscription".
     */
    public static DictionaryKeyValue productMap;
    /**
     * Holds the "default" IAP list and each variant's merged list, keyed by variant name.
     */
    public static DictionaryKeyValue variantProducts;
    public static boolean assetsLoaded = false;
    public static ArrayList<BackgroundSpineAssets> backgroundSpines;
    public static DictionaryKeyValue namedBackgroundSpines;
    public static DynamicIAPManager instance;
    public static JSONObject subscriptionConfig;
    /**
     * Set when iapConfig lacks either the "backgroundSpine" or the "shopPalleteSpine" object.
     */
    public static boolean spineConfigInvalid;

    public DynamicShopPalleteAssets shopPalleteAssets;

    /**
     * Lazily creates the shared instance; initialize nulls it first, so each initialize gets a
     * fresh instance and fresh spotProducts.
     */
    public static DynamicIAPManager getInstance() {
        if (instance == null) {
            instance = new DynamicIAPManager();
        }
        return instance;
    }

    /**
     * Must run before onCloudSyncComplete, because onInitialized relies on the maps, configs and
     * instance set here. Resetting initialized lets the next cloud sync completion run
     * onInitialized again. A failure in cloud sync init is printed and swallowed, leaving the
     * configs stored.
     */
    public static void initialize(JSONObject iapConfig, JSONArray configData, JSONObject offerConfig, JSONObject subscriptionConfigJSON) {
        log("init called");
        instance = null;
        countDecremented = false;
        productMap = new DictionaryKeyValue();
        variantProducts = new DictionaryKeyValue();
        pendingProducts = new ArrayList<DynamicIAPProduct>();
        pendingKey = null;
        DynamicIAPManager.iapConfig = null;
        DynamicIAPManager.offerConfig = null;
        directoryPath = null;
        initialized = false;
        instance = getInstance();
        DynamicIAPManager.iapConfig = iapConfig;
        subscriptionConfig = subscriptionConfigJSON;
        DynamicIAPManager.offerConfig = offerConfig;
        // Root folder under which the background and shop pallete spine files are stored.
        directoryPath = DynamicIAPManager.getDirectoryPath("dynamiciap");
        log("Received directory path");
        instance.spotProducts = new DictionaryKeyValue();
        try {
            DynamicIAPCloudSync.init(configData);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Writes the whole current iapConfig as a string; isEvaluable calls this after editing an IAP
     * product's config.
     */
    public static void saveIapConfig() {
        Utility.putExtensionPref("iap_dynamic_config", DynamicIAPManager.iapConfig.toString());
    }

    public static void saveSubConfig() {
        DynamicIAPManager instance = getInstance();
        Utility.putExtensionPref("sub_dynamic_config", subscriptionConfig.toString());
    }

    /**
     * Errors from the listener are caught here, so the loops that evaluate many products keep
     * going after one failure.
     */
    public static void notifyListener(DynamicIAPProduct product) {
        try {
            dynamicConfigListener.onProductEvaluated(product, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void log(String logit) {
        Debug.print("<<Dynamic_IAP>> " + logit);
    }

    /**
     * Rules in order: purchased products are never evaluable, and offers and scrolling products
     * always are. Others are evaluable while launches remain and time has not run out. Once time
     * runs out, an expired flag is stored and a product with lastChance is shown one final time.
     * Any exception counts as evaluable.
     */
    public static boolean isEvaluable(DynamicIAPProduct product) {
        try {
            if (product.state == DynamicIAPProduct.State.PURCHASED)
                return false; // no need to evaluate further, if product is already purchased
            if (product.type == DynamicIAPProduct.Type.OFFER)
                return true;
            if (product.displayType == DynamicIAPProduct.DisplayType.SCROLLING)
                return true;
            JSONObject updConfig = product.config;
            int max = product.maximumLaunchCount;
            // Example: maximumLaunchCount 3 with time left gives true, and on the session's first
            // decrement 2 is written back as "maximum_launch_count". A count of 0 with time left
            // falls through and returns false.
            if (max > 0 && product.timeLeft >= 0) {
                if (!countDecremented) {
                    countDecremented = true; // only decrement once per session.
                    product.maximumLaunchCount = max - 1;
                    updConfig.put("maximum_launch_count", product.maximumLaunchCount);
                    if (product.type == DynamicIAPProduct.Type.IAP)
                        saveIapConfig();
                }
                return true;
            } else if (product.timeLeft < 0 && product.lastChance) {
                Utility.putExtensionPref("Dynamic_" + product.productId + "_timeExpired", "true");
                updConfig.put("last_chance", "false");
                if (product.type == DynamicIAPProduct.Type.IAP)
                    saveIapConfig();
                return true; // allow showing last chance
            } else if (product.timeLeft < 0) {
                Utility.putExtensionPref("Dynamic_" + product.productId + "_timeExpired", "true");
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Failures lean towards showing the product rather than hiding it.
            return true;
        }
        return false;
    }

    public final void checkServerCondition() {
        log("Check condition from Server");
    }

    /**
     * Removes the downloaded asset folder and the cached config together, so new assets are
     * fetched for the replacing config.
     */
    public final void clearIapCache(JSONObject local) {
        Utility.deleteRecursive(new File(PromoAnimationManager.getDirPath("dynamiciap")));
        Utility.removeExtensionPref("iap_dynamic_config");
    }

    public final void clearSubCache(JSONObject local) {
        Utility.deleteRecursive(new File(getDirectoryPath("subdynamiciap")));
        Utility.removeExtensionPref("sub_dynamic_config");
    }

    /**
     * Only spot evaluations of products with spots register spots; the listener is then called
     * directly with true, outside the try in notifyListener, so its exceptions reach the caller.
     * Other cases go through notifyListener with false.
     */
    public void evaluateConditions(final DynamicIAPProduct product, final boolean isSpot) {
        log("evaluateConditions");
        if (isEvaluable(product)) {
            if (isSpot && product.spots != null) {
                log("evaluateConditions 11");
                registerSpotProducts(product.spots, product.productId);
                log("evaluateConditions spots");
                dynamicConfigListener.onProductEvaluated(product, product.spots != null);
                log("dynamicConfigListener ");
            } else {
                notifyListener(product);
            }
        } else {
            log("expired");
        }
    }

    /**
     * In test mode, fixed test data replaces the store query. Otherwise the blocking store calls
     * and asset downloads run on a new thread, so the caller returns at once.
     */
    public final void fetchIapProductsAsync(final String[] productsList, final ArrayList<DynamicIAPProduct> comboProductList, final ArrayList<DynamicIAPProduct> scrollingProductList) {
        if (testMode) {
            evaluateTestProducts(productsList, comboProductList, scrollingProductList);
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        log("Evaluate IAP Products getProductInfo");
                        // Results are read by index, so iapProductList[i] is matched with
                        // productsList[i].
                        IAPProduct[] iapProductList = IAP.getProductInfo(productsList);
                        log("IAP Products Info " + (iapProductList != null));
                        if (iapProductList != null)
                            for (int i = 0; i < iapProductList.length; i++) {

                                try {
                                    String info = iapProductList[i].getInfo();
                                    String[] tokenizeInfo = info.split("@");
                                    String itemName = tokenizeInfo[0];
                                    if (itemName.contains("(")) {
                                        itemName = itemName.substring(itemName.indexOf("("));
                                    }

                                    String itemPrice = tokenizeInfo[3];
                                    String itemCurrency = tokenizeInfo[4];

                                    IAPPurchase p = iapProductList[i].purchase;
                                    DynamicIAPProduct product = (DynamicIAPProduct) productMap.get(productsList[i]);
                                    // Outside debugMode, a purchase that a non-consumable still
                                    // holds removes the product from productMap and stores a
                                    // "Dynamic_<id>" flag. The per-item try lets a bad entry skip
                                    // only itself.
                                    if (!debugMode && p != null && !product.consumable) { //if user has purchased(and not consumed) the product -then don't process in dynamic manager
                                        log("removing product because already purchased");
                                        Utility.putExtensionPref("Dynamic_" + iapProductList[i].productId, "true");
                                        productMap.remove(iapProductList[i].productId);
                                        continue;
                                    }
                                    DictionaryKeyValue iapProductInfo = new DictionaryKeyValue();
                                    iapProductInfo.put("iap_item_name", itemName);
                                    iapProductInfo.put("iap_item_price", itemPrice);
                                    iapProductInfo.put("iap_item_currency", itemCurrency);
                                    product.setIapInfo(iapProductInfo);

                                    evaluateConditions(product, true);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                        // Scrolling and combo lists are evaluated after the plain products, then
                        // the config, with any launch-count change, is saved.
                        evaluateIapList(scrollingProductList);
                        evaluateProductList(comboProductList);
                        Utility.putExtensionPref("iap_dynamic_config", iapConfig.toString());
                    } catch (Exception e) {
                        log("evaluate IAP Products exception");
                        e.printStackTrace();
                    }
                    // Each asset group has its own try, so a missing spine section marks
                    // spineConfigInvalid without stopping the other group. assetsLoaded is set
                    // afterwards even if a group failed.
                    try {
                        loadBackgroundSpines(iapConfig.getJSONObject("backgroundSpine"));
                    } catch (JSONException e) {
                        spineConfigInvalid = true;
                        e.printStackTrace();
                    }
                    try {
                        loadShopPalleteAssets(iapConfig.getJSONObject("shopPalleteSpine"));
                    } catch (JSONException e) {
                        spineConfigInvalid = true;
                        e.printStackTrace();
                    }
                    assetsLoaded = true;
                }
            }).start();
        }
    }

    /**
     * A product found purchased is dropped from productMap and flagged in prefs, but is still
     * passed to evaluateConditions afterwards.
     */
    public final void evaluateProductList(ArrayList<DynamicIAPProduct> comboProductList) {
        for (int i = 0; i < comboProductList.size(); i++) {
            DynamicIAPProduct product = comboProductList.get(i);
            product.updatePurchaseState();
            if (product.isPurchased()) {
                log("removing product because already purchased");
                Utility.putExtensionPref("Dynamic_" + product.productId, "true");
                productMap.remove(product.productId);
            }
            evaluateConditions(product, true);
        }
    }

    /**
     * When subscriptions are inactive, the product is only dropped from productMap. Otherwise it
     * is evaluated and the subscription config is saved.
     */
    public final void evaluateSubProduct(String subProduct) {
        log("evaluate Sub Products");
        try {
            DynamicIAPProduct product = (DynamicIAPProduct) productMap.get(subProduct);
            if (!DynamicSubProduct.subsActive) {
                productMap.remove(subProduct);
                return;
            }
            evaluateConditions(product, true);
            {
                Utility.putExtensionPref("sub_dynamic_config", subscriptionConfig.toString());
            }
        } catch (Exception e) {
            log("evaluate IAP Products exception");
            e.printStackTrace();
        }
    }

    /**
     * Queries the store synchronously for every id in one call. Unlike the plain-product loop, a
     * purchase only sets purchased, and there is no per-item catch, so one failure ends the loop
     * and reaches the caller's try.
     */
    public final void evaluateIapList(ArrayList<DynamicIAPProduct> iapList) {
        if (testMode) {
            evaluateTestProductList(iapList);
        } else {
            int size = iapList.size();
            String[] keys = new String[size];
            for (int i = 0; i < size; i++)
                keys[i] = iapList.get(i).productId;
            IAPProduct[] iapProductList = IAP.getProductInfo(keys);
            for (int i = 0; i < iapList.size(); i++) {
                String info = iapProductList[i].getInfo();
                String[] tokenizeInfo = info.split("@");

                String itemName = tokenizeInfo[0];
                if (itemName.contains("("))
                    itemName = itemName.substring(itemName.indexOf("("));

                String itemPrice = tokenizeInfo[3];
                String itemCurrency = tokenizeInfo[4];
                IAPPurchase p = iapProductList[i].purchase;
                if (!debugMode && p != null) {
                    iapList.get(i).purchased = true;
                }
                DictionaryKeyValue iapProductInfo = new DictionaryKeyValue();
                iapProductInfo.put("iap_item_name", itemName);
                iapProductInfo.put("iap_item_price", itemPrice);
                iapProductInfo.put("iap_item_currency", itemCurrency);
                iapList.get(i).setIapInfo(iapProductInfo);

                evaluateConditions(iapList.get(i), true);
            }
        }
    }

    /**
     * Reads "iap_product", optionally swaps in a campaign variant list, then sorts each entry by
     * type and display type. It ends by starting the async store fetch, so evaluation of most IAP
     * products completes later on another thread.
     */
    public final void loadOfferProducts() {
        if (iapConfig == null)
            return;

        if (!iapConfig.has("iap_product"))
            return;

        try {
            JSONArray iapProducts = iapConfig.getJSONArray("iap_product");
            try {
                // With no "variants" object, getJSONObject throws; the catch below leaves
                // iapProducts as the default list.
                if (iapConfig.getJSONObject("variants") != null) {
                    JSONObject getVariants = iapConfig.getJSONObject("variants");
                    variantProducts.put("default", iapProducts);

                    Iterator<?> keys = getVariants.keys();
                    while (keys.hasNext()) {
                        String key = (String) keys.next();
                        JSONArray getCampainProds = getVariants.getJSONObject(key).getJSONArray("iap_product");
                        // variant products take any missing keys from the default product at the same index
                        for (int i = 0; i < getCampainProds.length(); i++) {
                            JSONObject productName = iapProducts.getJSONObject(i);
                            if (productName == null)
                                break;
                            JSONObject getProductRemaining = getCampainProds.getJSONObject(i);
                            if (getProductRemaining == null)
                                break;

                            Iterator keys2 = productName.keys();
                            while (keys2.hasNext()) {
                                String key2 = (String) keys2.next();
                                if (!getProductRemaining.has(key2))
                                    getProductRemaining.put(key2, productName.get(key2));
                            }
                            Debug.print("" + getProductRemaining);
                        }
                        variantProducts.put(key, getCampainProds);
                    }
                    Debug.print("DONE");
                    if (!FirebaseRemoteConfigImpl.fetched) {
                        // Blocks the calling thread for fetchTimeout milliseconds so that the
                        // campaign id read next can come from fetched remote config.
                        Utility.sleepMillis((int) ExtensionManager.fetchTimeout); /// wait for fetch and activate to complete
                    }
                    DictionaryKeyValue pbData = Utility.buildPostParams(false);
                    // A campaign id that matches a variant name replaces the default list; an
                    // unknown id keeps the default.
                    if (pbData.containsKey("iap_campaign_id")) {
                        JSONArray getCampaignConfig = (JSONArray) variantProducts.get((String) pbData.get("iap_campaign_id"));
                        if (getCampaignConfig != null) {
                            String iap_campaign_id = (String) pbData.get("iap_campaign_id");
                            iapProducts = getCampaignConfig;
                        }
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            ArrayList<String> iapType = new ArrayList<String>();
            ArrayList<DynamicIAPProduct> comboProductList = new ArrayList<DynamicIAPProduct>();
            ArrayList<DynamicIAPProduct> scrollingProductList = new ArrayList<DynamicIAPProduct>();
            // Every entry is put in productMap first, and a repeated id overwrites the earlier
            // one. Entries with no type or type "iap" go to the scrolling or combo lists or the
            // store id list; other types are evaluated at once.
            for (int i = 0; i < iapProducts.length(); i++) {
                JSONObject product = iapProducts.getJSONObject(i);
                String key = product.getString("iap_product_id");
                DynamicIAPProduct iapProduct = new DynamicIAPProduct(product, key);
                productMap.put(key, iapProduct);
                if (!product.has("type") || (product.has("type") && product.getString("type").equalsIgnoreCase("iap"))) {
                    if (iapProduct.displayType == DynamicIAPProduct.DisplayType.SCROLLING)
                        scrollingProductList.add(iapProduct);
                    else if (iapProduct.displayType == DynamicIAPProduct.DisplayType.COMBO) {
                        comboProductList.add(iapProduct);
                    } else
                        iapType.add(key);
                } else {
                    evaluateConditions((DynamicIAPProduct) productMap.get(key), true);
                }
            }

            int size = iapType.size();
            String[] keys = new String[size];
            for (int i = 0; i < size; i++)
                keys[i] = iapType.get(i);
            fetchIapProductsAsync(keys, comboProductList, scrollingProductList);
        } catch (
                JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Offers have no store id, so they are keyed by position from 100, e.g. the third offer is
     * "102". Forcing type OFFER makes isEvaluable accept them unless purchased.
     */
    public final void loadOffers() {
        if (offerConfig == null)
            return;

        if (!offerConfig.has("offer_product"))
            return;

        try {
            JSONArray offerProducts = offerConfig.getJSONArray("offer_product");
            for (int i = 0; i < offerProducts.length(); i++) {
                JSONObject offer = offerProducts.getJSONObject(i);
                String key = "" + (i + 100); // offers are keyed from 100 onwards
                DynamicIAPProduct offerProduct = new DynamicIAPProduct(offer, key);
                offerProduct.type = DynamicIAPProduct.Type.OFFER;
                productMap.put(key, offerProduct);
                evaluateConditions(offerProduct, true);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * An empty or null subscription config adds no subscription product. loadSubConfigCache runs
     * first in onInitialized, so the config used here may be the cached one.
     */
    public final void loadSubscription() {
        if (subscriptionConfig == null)
            return;

        if (subscriptionConfig.length() == 0)
            return;
        productMap.put("subscription", new DynamicSubProduct(subscriptionConfig, "subscription"));
        ((DynamicIAPProduct) productMap.get("subscription")).displayType = DynamicIAPProduct.DisplayType.SUBSCRIPTION;
        evaluateSubProduct("subscription");
    }

    public final void loadBackgroundSpines(JSONObject config) {
        backgroundSpines = new ArrayList<BackgroundSpineAssets>();
        namedBackgroundSpines = new DictionaryKeyValue();
        try {
            for (Iterator iter = config.keys(); iter.hasNext(); ) {
                String index = (String) iter.next();
                JSONObject spineEntry = (JSONObject) config.get(index);
                BackgroundSpineAssets bgsEntry = new BackgroundSpineAssets();
                try {
                    int c = Integer.parseInt(index);
                    bgsEntry.index = c;
                } catch (Exception e) {
                    bgsEntry.index = -1;
                    e.printStackTrace();
                }

                try {
                    float scale = 0;
                    if (spineEntry.has("import_scale"))
                        scale = Float.parseFloat(spineEntry.getString("import_scale"));
                    JSONArray filePaths = spineEntry.getJSONArray("files");
                    String shopAssetId = "";
                    for (int i = 0; i < filePaths.length(); i++) {
                        String path = filePaths.getString(i);
                        String[] fileElements = path.split("/");
                        String filename = fileElements[fileElements.length - 1];

                        if (spineEntry.has("shopAssetId"))
                            shopAssetId = spineEntry.getString("shopAssetId");

                        // Without a usable shopAssetId, the file's parent folder is used:
                        // "spines/shop7/skeleton.png" is stored in folder "shop7".
                        if (shopAssetId == null || (shopAssetId.equals("") || shopAssetId.equals("null")))
                            shopAssetId = fileElements[fileElements.length - 2];
                        String fullPath = directoryPath + "/" + "backgroundSpine" + "/" + shopAssetId + "/" + filename;
                        File file = new File(fullPath);
                        // Existing files are not fetched again, and skipAssetDownload skips
                        // fetching entirely.
                        if (DynamicIAPProduct.skipAssetDownload || file.exists())
                            continue;
                        // Paths starting with "assets/" are copied from the app's bundled assets;
                        // all others are downloaded.
                        if (path.startsWith("assets/")) {
                            if (!Utility.copyFileFromAssets2(path, fullPath)) {
                                log("Failed to copy file " + path);
                                return;
                            }
                            continue;
                        }
                        if (!Utility.downloadFile(path, fullPath)) {
                            log("Failed to download file " + path);
                            return;
                        }
                    }
                    if (spineEntry.has("animations")) {
                        JSONArray animations = spineEntry.getJSONArray("animations");
                        bgsEntry.animations = new String[animations.length()];
                        for (int i = 0; i < animations.length(); i++)
                            bgsEntry.animations[i] = animations.getString(i);
                    }
                    File atlas = new File(directoryPath + "/" + "backgroundSpine" + "/" + shopAssetId + "/" + "skeleton.atlas");
                    File png = new File(directoryPath + "/" + "backgroundSpine" + "/" + shopAssetId + "/" + "skeleton.png");
                    File json = new File(directoryPath + "/" + "backgroundSpine" + "/" + shopAssetId + "/" + "skeleton.json");
                    File skel = new File(directoryPath + "/" + "backgroundSpine" + "/" + shopAssetId + "/" + "skeleton.skel");

                    // An entry is added only after all of its files are present or skipped.
                    if (bgsEntry.index == -1)
                        namedBackgroundSpines.put(index, bgsEntry);
                    else
                        backgroundSpines.add(bgsEntry);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (
                JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same copy-or-download scheme as the background spines, under dynamicShopPalleteSpine.
     * shopAssetId is taken from the first file's parent folder and kept for every later file.
     */
    public final void loadShopPalleteAssets(JSONObject config) {
        shopPalleteAssets = new DynamicShopPalleteAssets();
        try {
            JSONArray filePaths = config.getJSONArray("files");
            String shopAssetId = "";
            for (int i = 0; i < filePaths.length(); i++) {
                String path = filePaths.getString(i);
                String[] fileElements = path.split("/");
                String filename = fileElements[fileElements.length - 1];

                if (shopAssetId == null || (shopAssetId.equals("") || shopAssetId.equals("null")))
                    shopAssetId = fileElements[fileElements.length - 2];
                String fullPath = directoryPath + "/" + "dynamicShopPalleteSpine" + "/" + shopAssetId + "/" + filename;
                File file = new File(fullPath);
                if (DynamicIAPProduct.skipAssetDownload || file.exists())
                    continue;
                if (path.startsWith("assets/")) {
                    if (!Utility.copyFileFromAssets2(path, fullPath)) {
                        log("Failed to copy file " + path);
                        return;
                    }
                    continue;
                }
                if (!Utility.downloadFile(path, fullPath)) {
                    log("Failed to download file " + path);
                    return;
                }
            }
            // The four skeleton file references are set only when every file succeeded; an early
            // return leaves them unset on the new shopPalleteAssets.
            shopPalleteAssets.atlasFile = new File(directoryPath + "/" + "dynamicShopPalleteSpine" + "/" + shopAssetId + "/" + "skeleton.atlas");
            shopPalleteAssets.pngFile = new File(directoryPath + "/" + "dynamicShopPalleteSpine" + "/" + shopAssetId + "/" + "skeleton.png");
            shopPalleteAssets.jsonFile = new File(directoryPath + "/" + "dynamicShopPalleteSpine" + "/" + shopAssetId + "/" + "skeleton.json");
            shopPalleteAssets.skelFile = new File(directoryPath + "/" + "dynamicShopPalleteSpine" + "/" + shopAssetId + "/" + "skeleton.skel");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Later calls in the same initialization only log, so products are not loaded twice.
     */
    public void onCloudSyncComplete() {
        log("OnCloudSyncComplete called");
        if (!initialized) {
            initialized = true;
            instance.onInitialized();
        } else {
            log("initialized is False");
        }
    }

    /**
     * Each cache is loaded before the loader that reads its config, so a matching cached copy,
     * with its stored launch counts, is used. One try covers the whole sequence, so an exception
     * stops every later loader.
     */
    public final void onInitialized() {
        try {
            log("instance added as listner");
            addListener(instance);
            loadOffers();
            loadSubConfigCache();
            loadSubscription();
            loadIapConfigCache();
            loadOfferProducts();
        } catch (Exception e) {
            log("Exception: instance added as listner");
            e.printStackTrace();
        }
    }

    /**
     * Signatures are compared case-insensitively. A match without forceRefresh keeps the cached
     * copy; otherwise the old assets and cache are deleted and the new config is saved. A cache
     * without "signature" makes getString throw, so the new config is kept unsaved. An unsigned
     * non-null config is used as is, and the cache is only used when no config arrived.
     */
    public final void loadIapConfigCache() {
        String localConfig = Utility.getExtensionPref("iap_dynamic_config", null);
        JSONObject local = null;
        if (localConfig != null) {
            try {
                local = new JSONObject(localConfig);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (iapConfig != null && iapConfig.has("signature")) { // save to cache always, so that next time cache is valid.
            try {
                if (local != null) { //already there's a cached dynamic iap config
                    if (!forceRefresh && local.getString("signature").equalsIgnoreCase(iapConfig.getString("signature")))
                        iapConfig = local;
                    else {        // delete old cache and save the new config
                        clearIapCache(local);
                        saveIapConfig();
                    }
                } else { // there's no cache, just advance
                    saveIapConfig();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (iapConfig == null && local != null) { //use cached version, no harm
            iapConfig = local;
        }
    }

    /**
     * Same cache rules as the IAP config, except that a cache without a signature is replaced
     * explicitly and forceRefresh is not consulted.
     */
    public final void loadSubConfigCache() {
        String localConfig = Utility.getExtensionPref("sub_dynamic_config", null);
        JSONObject local = null;
        if (localConfig != null) {
            try {
                local = new JSONObject(localConfig);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (subscriptionConfig != null && subscriptionConfig.has("signature")) { // save to cache always, so that next time cache is valid.
            try {
                if (local != null) { //already there's a cached dynamic subscription config
                    if (!local.has("signature") && subscriptionConfig.has("signature")) {
                        clearSubCache(local);
                        saveSubConfig();
                    } else if (!local.getString("signature").equalsIgnoreCase(subscriptionConfig.getString("signature"))) {
                        clearSubCache(local);
                        saveSubConfig();
                    } else {
                        subscriptionConfig = local;
                    }
                } else { // there's no cache, just advance
                    saveSubConfig();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (subscriptionConfig == null && local != null) { //use cached version, no harm
            subscriptionConfig = local;
        }
    }

    /**
     * Each value of spotInfo is a String array of spot names. Example: product "p1" with a value
     * of ["shop","menu"] gives shop→[p1] and menu→[p1]. Registering "P1" again adds nothing,
     * because ids are compared case-insensitively.
     */
    public void registerSpotProducts(DictionaryKeyValue spotInfo, String key) {
        Object[] spotValues = spotInfo.values();
        for (Object value : spotValues) {
            if (value == null)
                continue;
            String[] spots = (String[]) value;
            for (String spot : spots) {
                if (spot != null && spotProducts.containsKey(spot)) {
                    ArrayList<String> spotProdId = (ArrayList<String>) spotProducts.get(spot);
                    boolean maintainUniqueness = true;
                    for (String productId : spotProdId) {
                        if (productId.equalsIgnoreCase(key))
                            maintainUniqueness = false;
                    }
                    if (maintainUniqueness)
                        spotProdId.add(key);
                } else if (spot != null) {
                    ArrayList<String> spotProdId = new ArrayList<String>();
                    spotProdId.add(key);
                    spotProducts.put(spot, spotProdId);
                }
            }
        }

    }

    /**
     * Mirrors the store path with fixed name "TEST", price "0.99" and currency "$". With no
     * purchase object, no product is removed as purchased.
     */
    public final void evaluateTestProducts(final String[] productsList, final ArrayList<DynamicIAPProduct> comboProductList, final ArrayList<DynamicIAPProduct> scrollingProductList) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    log("Evaluate IAP Products getProductInfo");
                    for (int i = 0; productsList != null && i < productsList.length; i++) {
                        String info = "TEST";

                        String[] tokenizeInfo = info.split("@");
                        String itemName = "TEST";
                        if (itemName.contains("(")) {
                            itemName = itemName.substring(itemName.indexOf("("));
                        }

                        String itemPrice = "0.99";
                        String itemCurrency = "$";

                        IAPPurchase p = null;
                        DynamicIAPProduct product = (DynamicIAPProduct) productMap.get(productsList[i]);
                        if (!debugMode && p != null && !product.consumable) { //if user has purchased(and not consumed) the product -then don't process in dynamic manager
                            log("removing product because already purchased");
                            Utility.putExtensionPref("Dynamic_" + productsList[i], "true");
                            productMap.remove(productsList[i]);
                            continue;
                        }
                        DictionaryKeyValue iapProductInfo = new DictionaryKeyValue();
                        iapProductInfo.put("iap_item_name", itemName);
                        iapProductInfo.put("iap_item_price", itemPrice);
                        iapProductInfo.put("iap_item_currency", itemCurrency);
                        product.setIapInfo(iapProductInfo);

                        evaluateConditions(product, true);
                    }

                    evaluateIapList(scrollingProductList);
                    evaluateProductList(comboProductList);
                    Utility.putExtensionPref("iap_dynamic_config", iapConfig.toString());
                    try {
                        loadBackgroundSpines(iapConfig.getJSONObject("backgroundSpine"));
                    } catch (JSONException e) {
                        spineConfigInvalid = true;
                        e.printStackTrace();
                    }
                    try {
                        loadShopPalleteAssets(iapConfig.getJSONObject("shopPalleteSpine"));
                    } catch (JSONException e) {
                        spineConfigInvalid = true;
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    log("evaluate IAP Products exception");
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Gives each product the same fixed test price info and evaluates it, without reading purchase
     * state.
     */
    public final void evaluateTestProductList(ArrayList<DynamicIAPProduct> iapList) {
        int size = iapList.size();
        String[] keys = new String[size];
        for (int i = 0; i < size; i++)
            keys[i] = iapList.get(i).productId;
        IAPProduct[] iapProductList = IAP.getProductInfo(keys);
        for (int i = 0; i < iapList.size(); i++) {
            String info = "TEST";
            String[] tokenizeInfo = info.split("@");

            String itemName = "TEST";
            if (itemName.contains("("))
                itemName = itemName.substring(itemName.indexOf("("));

            String itemPrice = "0.99";
            String itemCurrency = "$";
            DictionaryKeyValue iapProductInfo = new DictionaryKeyValue();
            iapProductInfo.put("iap_item_name", itemName);
            iapProductInfo.put("iap_item_price", itemPrice);
            iapProductInfo.put("iap_item_currency", itemCurrency);
            iapList.get(i).setIapInfo(iapProductInfo);

            evaluateConditions(iapList.get(i), true);
        }
    }

    /**
     * Evaluates each product registered at this spot only where canShowAt allows it. isSpot is
     * false, so the listener gets false and spots are not re-registered.
     */
    @Override
    public void evaluateSpot(String spot) {
        log("evaluateSpot");
        if (spotProducts.containsKey(spot)) {
            log(" inside evaluateSpot");
            ArrayList<String> spotProductList = (ArrayList<String>) spotProducts.get(spot);
            for (String spotId : spotProductList) {
                log(" inside productID");
                DynamicIAPProduct product = (DynamicIAPProduct) productMap.get(spotId);
                if (product.canShowAt(spot)) { // checks whether the product can show up at this spot
                    evaluateConditions(product, false);
                }
            }
        }
    }
}
