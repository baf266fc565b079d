/*
 * Parses the config for one subscription period: the SKU id, the reward lists and a per-bone
 * reward map. Rewards arrive under "rewards" as comma-separated "key|value" lists named
 * "subscriptionUnlocks" and "dailyRewards". Each entry of "boneNameVersusRewardAmount" becomes a
 * BoneInfo keyed by bone name. These are built after both reward maps are filled, so they can look
 * item names up in them.
 */
package com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP;

import com.taltavik.riextensions.analytics.analyticsri.collections.DictionaryKeyValueTyped;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class SubData {
    public String skuId;
    /**
     * Filled from rewards.subscriptionUnlocks; DynamicSubProduct.getRewardsBySku returns this map.
     */
    public DictionaryKeyValue subscriptionUnlocks = new DictionaryKeyValue();
    /**
     * Filled from rewards.dailyRewards.
     */
    public DictionaryKeyValue dailyRewards = new DictionaryKeyValue();
    /**
     * Keyed by the bone names in boneNameVersusRewardAmount.
     */
    public DictionaryKeyValueTyped<String, BoneInfo> boneInfos = new DictionaryKeyValueTyped<>();

    public class BoneInfo {

        /**
         * Each optional key is read in its own try, so a bad value for one key is logged and the
         * rest are still read.
         */
        public BoneInfo(JSONObject data, DictionaryKeyValue dailyRewards, DictionaryKeyValue subscriptionUnlocks) {
            if (data.has("X_Offset_percent")) {
                try {
                    int val = data.getInt("X_Offset_percent");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (data.has("Y_Offset_percent")) {
                try {
                    int val = data.getInt("Y_Offset_percent");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (data.has("itemName")) {
                try {
                    String itemName = data.getString("itemName");
                    // dailyRewards is checked first, so it wins when both maps contain the item.
                    if (dailyRewards.get(itemName) != null) {
                        String d = "" + dailyRewards.get(itemName);
                    } else if (subscriptionUnlocks.get(itemName) != null) {
                        String d = "" + subscriptionUnlocks.get(itemName);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (data.has("scale")) {
                try {
                    double scale = data.getDouble("scale");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public SubData(JSONObject subData, int days) {
        try {
            // sku_id, enterState, idleState, exitState and rewards are required; if one is missing
            // the method throws into the outer catch, and every step after it is skipped.
            skuId = subData.getString("sku_id");
            String placementBoneName = null;
            String priceBoneName = null;
            if (subData.has("placementBoneName")) {
                placementBoneName = subData.getString("placementBoneName");
            }
            if (subData.has("priceBoneName")) {
                priceBoneName = subData.getString("priceBoneName");
            }
            String boundingBox = null;
            if (subData.has("boundingBox"))
                boundingBox = subData.getString("boundingBox");
            String enterState = subData.getString("enterState");
            String idleState = subData.getString("idleState");
            String exitState = subData.getString("exitState");

            // getJSONObject throws when "rewards" is absent, so reaching the has check below means
            // it exists.
            String rewards = (subData.getJSONObject("rewards").toString());
            if (subData.has("rewards")) {
                if (subData.getJSONObject("rewards").has("subscriptionUnlocks")) {
                    // "gold|100,vip|1" gives gold to 100 and vip to 1; a piece without "|" such as
                    // "gold" fails the length check and is skipped.
                    String[] subscriptionUnlocksArray = subData.getJSONObject("rewards").getString("subscriptionUnlocks").split(",");
                    for (int i = 0; i < subscriptionUnlocksArray.length; i++) {
                        String[] tokens = subscriptionUnlocksArray[i].split("\\|");
                        if (tokens.length < 2) continue;
                        subscriptionUnlocks.put(tokens[0], tokens[1]);
                    }
                }
                if (subData.getJSONObject("rewards").has("dailyRewards")) {
                    String[] dailyRewardsArray = subData.getJSONObject("rewards").getString("dailyRewards").split(",");
                    for (int i = 0; i < dailyRewardsArray.length; i++) {
                        String[] tokens = dailyRewardsArray[i].split("\\|");
                        if (tokens.length < 2) continue;
                        dailyRewards.put(tokens[0], tokens[1]);
                    }
                }
            }
            if (subData.has("boneNameVersusRewardAmount")) {
                // The inner try means a bad bone entry stops only the bone loop; the reward maps
                // and the bones already added are kept.
                try {
                    Iterator<String> iter = subData.getJSONObject("boneNameVersusRewardAmount").keys();
                    while (iter.hasNext()) {
                        String key = iter.next();
                        JSONObject obj = subData.getJSONObject("boneNameVersusRewardAmount").getJSONObject(key);
                        boneInfos.put(key, new BoneInfo(obj, dailyRewards, subscriptionUnlocks));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
