/*
 * Subscription version of DynamicIAPProduct: it marks itself as a subscription, reads a
 * "subs_data" block into one SubData per billing period, and looks up rewards by SKU. The
 * constructor sets the shared subsActive flag from the config's enabled value or a stored
 * "dynamicSubPurchased" pref. It stores the weekly, monthly, quarterly and yearly entries with 7,
 * 30, 90 and 365 days. downloadAssets places each asset under the manager's storage path, sorted
 * by groupName and by "/button/" or "/bg/" in the source path. It refuses any path whose canonical
 * form falls outside that directory, then points the inherited skeleton, button and icon File
 * fields at fixed names in the group folder.
 */
package com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP;

import com.taltavik.riextensions.analytics.analyticsri.collections.DictionaryKeyValueTyped;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.Utility;

import java.io.File;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DynamicSubProduct extends DynamicIAPProduct {

    /**
     * Keys are "weekly", "monthly", "quarterly" and "annual"; the config's "yearly" entry is
     * stored under "annual".
     */
    public DictionaryKeyValueTyped<String, SubData> subDataByPeriod;
    /**
     * Static, so it is shared by all instances, and the last DynamicSubProduct built with
     * subs_data sets it.
     */
    public static boolean subsActive;

    public DynamicSubProduct(JSONObject data, String tag) {
        super(data, tag);

        this.subDataByPeriod = new DictionaryKeyValueTyped<>();
        this.productType = "Subscription";
        isSubscription = true;

        if (data.has("subs_data")) {
            try {
                // getBoolean throws if "enabled" is missing, and because the catch is outside, no
                // period is read in that case.
                boolean enabled = data.getJSONObject("subs_data").getBoolean("enabled");
                // stays active for users who already bought a subscription
                subsActive = enabled || !Utility.getAppPrefs(true).getString("dynamicSubPurchased", "").equals("");

                if (data.getJSONObject("subs_data").has("weekly"))
                    subDataByPeriod.put("weekly", new SubData(data.getJSONObject("subs_data").getJSONObject("weekly"), 7));
                if (data.getJSONObject("subs_data").has("monthly"))
                    subDataByPeriod.put("monthly", new SubData(data.getJSONObject("subs_data").getJSONObject("monthly"), 30));
                if (data.getJSONObject("subs_data").has("quarterly"))
                    subDataByPeriod.put("quarterly", new SubData(data.getJSONObject("subs_data").getJSONObject("quarterly"), 90));
                if (data.getJSONObject("subs_data").has("yearly"))
                    subDataByPeriod.put("annual", new SubData(data.getJSONObject("subs_data").getJSONObject("yearly"), 365));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public DictionaryKeyValue getRewardsBySku(String skuId) {
        // Scans the periods and returns the subscriptionUnlocks of a SubData whose skuId matches,
        // or null if none does.
        Object[] keys = subDataByPeriod.keys();
        for (int i = 0; i < keys.length; i++) {
            SubData sd = subDataByPeriod.get((String) keys[i]);
            if (sd.skuId.equals(skuId))
                return sd.subscriptionUnlocks;
        }
        return null;
    }

    @Override
    public void downloadAssets(JSONArray assets) {
        // Takes the last asset whose file name contains "icon"; it stays empty when no name does.
        String iconName = "";
        try {
            for (int i = 0; i < assets.length(); i++) {

                String file = assets.getString(i);
                // lastIndexOf returns -1 when there is no '/', so +1 gives 0 and the whole string
                // is used as the name.
                String fileName = file.substring(file.lastIndexOf('/') + 1);
                if (fileName.contains("icon"))
                    iconName = fileName;
                String targetPath;
                // A groupName that is null, empty or the literal "null" puts files flat in the
                // storage root. Otherwise "x/button/skeleton.atlas" with group "g" goes to
                // storage/g/button/skeleton.atlas.
                if (groupName == null || groupName.equals("") || groupName.equals("null")) {
                    targetPath = DynamicIAPManager.getInstance().getStoragePath() + "/" + fileName;
                } else {
                    if (file.contains("/button/")) {
                        targetPath = DynamicIAPManager.getInstance().getStoragePath() + "/" + groupName + "/button/" + fileName;
                    } else if (file.contains("/bg/")) {
                        targetPath = DynamicIAPManager.getInstance().getStoragePath() + "/" + groupName + "/bg/" + fileName;
                    } else {
                        targetPath = DynamicIAPManager.getInstance().getStoragePath() + "/" + groupName + "/" + fileName;
                    }
                }
                // Rejects targets that resolve outside the storage directory, for example through
                // ".." in groupName. The return also skips the File assignments below, so those
                // fields keep their earlier values.
                if (!isWithinDirectory(DynamicIAPManager.getInstance().getStoragePath() + "/", targetPath)) {
                    DynamicIAPManager.log("Invalid target path for file " + file);
                    return;
                }
                File f = new File(targetPath);
                // Files that already exist are not fetched again. Paths starting with "assets/"
                // are copied from the app package and others are downloaded; the first failure
                // stops the rest of the list and the assignments below.
                if (!f.exists()) {
                    if (file.startsWith("assets/")) {
                        if (!Utility.copyFileFromAssets2(file, targetPath)) {
                            DynamicIAPManager.log("Failed to copy file " + file);
                            return;
                        }
                    } else if (!Utility.downloadFile(file, targetPath)) {
                        DynamicIAPManager.log("Failed to download file " + file);
                        return;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Only File objects are created here; whether the files exist is not checked.
        atlasFile = new File(DynamicIAPManager.getInstance().getStoragePath() + "/" + groupName + "/skeleton.atlas");
        File f2 = new File(DynamicIAPManager.getInstance().getStoragePath() + "/" + groupName + "/skeleton.png");
        skeletonJsonFile = new File(DynamicIAPManager.getInstance().getStoragePath() + "/" + groupName + "/skeleton.json");
        skeletonBinaryFile = new File(DynamicIAPManager.getInstance().getStoragePath() + "/" + groupName + "/skeleton.skel");

        buttonAtlasFile = new File(DynamicIAPManager.getInstance().getStoragePath() + "/" + groupName + "/button/skeleton.atlas");
        File f4 = new File(DynamicIAPManager.getInstance().getStoragePath() + "/" + groupName + "/button/skeleton.png");
        buttonSkeletonJsonFile = new File(DynamicIAPManager.getInstance().getStoragePath() + "/" + groupName + "/button/skeleton.json");
        buttonSkeletonBinaryFile = new File(DynamicIAPManager.getInstance().getStoragePath() + "/" + groupName + "/button/skeleton.skel");

        File f5 = new File(DynamicIAPManager.getInstance().getStoragePath() + "/" + groupName + "/bg/skeleton.atlas");
        File f6 = new File(DynamicIAPManager.getInstance().getStoragePath() + "/" + groupName + "/bg/skeleton.png");
        File f7 = new File(DynamicIAPManager.getInstance().getStoragePath() + "/" + groupName + "/bg/skeleton.json");
        File f8 = new File(DynamicIAPManager.getInstance().getStoragePath() + "/" + groupName + "/bg/skeleton.skel");

        // Falls back to icon.png in the group folder when no asset name contained "icon".
        if (iconName.equalsIgnoreCase(""))
            iconFile = new File(DynamicIAPManager.getInstance().getStoragePath() + "/" + groupName + "/icon.png");
        else
            iconFile = new File(DynamicIAPManager.getInstance().getStoragePath() + "/" + groupName + "/" + iconName);
    }

    /**
     * Canonical paths resolve ".." and symbolic links. The trailing separator stops base
     * "/s/store" from matching "/s/store2/x". An IOException counts as outside.
     */
    private static boolean isWithinDirectory(String basePath, String targetPath) {
        try {
            String base = new File(basePath).getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            String target = new File(targetPath).getCanonicalPath();
            return target.startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

}
