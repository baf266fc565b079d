package com.taltavik.newgameproject.shop;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Storage;

/**
 * The store's item table, read from jsonFiles/storeItems.json: one entry per item key with
 * name, type (weapon, gun, sideGun, gadget, pack, bundle), id, price [cash, gold], values
 * (per-item settings such as a drone's angle and ammo), max, currency/amount (packs), contents
 * (bundles) and the flags consumable, shop, reward, unlocked. What the player owns is kept in
 * Storage: "item_&lt;key&gt;_count" and "item_&lt;key&gt;_unlocked".
 */
public class InformationCenter {

    public static DictionaryKeyValue<String, JsonValue> products;

    public static void init() {
        DictionaryKeyValue<String, JsonValue> table = new DictionaryKeyValue<>();
        JsonValue root = new JsonReader().parse(Gdx.files.internal("jsonFiles/storeItems.json"));
        for (JsonValue item = root.child; item != null; item = item.next) {
            table.put(item.name, item);
        }
        products = table;
    }

    /**
     * Drops what was bought for the level just left ("...InGame" items).
     */
    public static void clear() {
        Object[] keys = products.keys();
        for (int i = 0; i < keys.length; i++) {
            if (((String) keys[i]).endsWith("InGame")) {
                setItemQuantity((String) keys[i], 0);
            }
        }
    }

    public static JsonValue get(String key) {
        return products == null || key == null ? null : products.get(key);
    }

    public static boolean flag(String key, String name) {
        JsonValue item = get(key);
        return item != null && item.getBoolean(name, false);
    }

    public static int getItemQuantity(String key) {
        return Integer.parseInt(Storage.getString("item_" + key + "_count", "0"));
    }

    public static void setItemQuantity(String key, int quantity) {
        Storage.putString("item_" + key + "_count", "" + quantity);
    }

    public static String getItemValue(int index, String key) {
        return get(key).get("values").getString(index);
    }

    public static String getAttribute(int index, String key) {
        return getItemValue(index, key);
    }

    public static String getRewardValue(int index, String key) {
        return getItemValue(index, key);
    }

    public static String getDisplayName(String key) {
        JsonValue item = get(key);
        return item != null ? item.getString("name", key) : key;
    }

    public static int getMaxCount(String key) {
        JsonValue item = get(key);
        return item != null ? item.getInt("max", Integer.MAX_VALUE) : Integer.MAX_VALUE;
    }

    public static boolean isAtMaxCount(String key) {
        return getItemQuantity(key) >= getMaxCount(key);
    }

    /**
     * Price in the given currency (0 cash, 1 gold), scaled by percent: 100 is the full price.
     */
    public static float getPrice(String key, int percent, int currencyType) {
        return get(key).get("price").getFloat(currencyType) * percent / 100f;
    }

    public static boolean isUnlocked(String key) {
        return flag(key, "unlocked") || Boolean.parseBoolean(Storage.getString("item_" + key + "_unlocked", "false"));
    }

    public static boolean isItemUnlocked(String key) {
        return isUnlocked(key);
    }

    public static boolean isPurchased(String key) {
        return !isConsumable(key) && isUnlocked(key);
    }

    public static boolean isItemPurchased(String key) {
        return isPurchased(key);
    }

    public static boolean isConsumable(String key) {
        return flag(key, "consumable");
    }

    public static boolean isShopItem(String key) {
        return flag(key, "shop");
    }

    public static boolean isRewardItem(String key) {
        return flag(key, "reward");
    }

    public static boolean isBundle(String key) {
        return get(key) != null && "bundle".equals(get(key).getString("type", ""));
    }

    /**
     * Gives the player the item: a pack adds its currency, a bundle gives each of its contents,
     * anything else is unlocked and one more of it is held.
     */
    public static void grantItem(String key) {
        JsonValue item = get(key);
        if (item == null) {
            return;
        }
        if (item.has("currency")) {
            PlayerWallet.addCurrency(item.getFloat("amount", 0), item.getInt("currency"));
        } else if (isBundle(key)) {
            String[] contents = item.get("contents").asStringArray();
            for (int i = 0; i < contents.length; i++) {
                grantItem(contents[i]);
            }
        } else {
            Storage.putString("item_" + key + "_unlocked", "true");
            setItemQuantity(key, getItemQuantity(key) + 1);
        }
    }

    /**
     * A product the store reports bought: granted, and remove-ads also turns the ads off as its
     * other grants do.
     */
    public static void awardProduct(String key) {
        grantItem(key);
        if ("removeAds".equals(key)) {
            Game.removeAds();
        }
    }

    /**
     * The key when the player may use that item, else null (the caller then uses its default).
     */
    public static String getOwned(String key, String type) {
        JsonValue item = get(key);
        return item != null && type.equals(item.getString("type", "")) && isUnlocked(key) ? key : null;
    }

    public static String getOwned(int id, String type) {
        Object[] keys = products.keys();
        for (int i = 0; i < keys.length; i++) {
            JsonValue item = products.get((String) keys[i]);
            if (item.getInt("id", -1) == id && type.equals(item.getString("type", ""))) {
                return getOwned((String) keys[i], type);
            }
        }
        return null;
    }

    public static String getWeapon(String key) {
        return getOwned(key, "weapon");
    }

    public static String getWeapon(int id) {
        return getOwned(id, "weapon");
    }

    public static String getPrimaryGun(String key) {
        return getOwned(key, "gun");
    }

    public static String getPrimaryGun(int id) {
        return getOwned(id, "gun");
    }

    public static String getSecondaryGun(String key) {
        return getOwned(key, "sideGun");
    }

    public static String getSecondaryGun(int id) {
        return getOwned(id, "sideGun");
    }

    public static String getGadget(String key) {
        return getOwned(key, "gadget");
    }

    public static String getGadget(int id) {
        return getOwned(id, "gadget");
    }
}
