package com.taltavik.newgameproject.player;

import com.taltavik.newgameproject.SecondaryPowerUps;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Storage;

/**
 * The gadgets a player carries: a count per item type, kept in Storage under "inventory_" + key,
 * the equipped gadget (PlayerProfile's equipped booster) and the booster running. Every player
 * shares the stored counts; a null player means the default inventory.
 */
public class PlayerInventory {
    // Item types; type 1 is the machine gun drone (the tutorial's addItem(1)), 7 the adrenaline
    // speed boost.
    public static final int[] ITEM_TYPES = {1, 2, 3, 4, 7};
    public static final String[] ITEM_KEYS = {"machineGunDrone", "heavyDrone", "chaserDrone", "airstrike", "adrenaline"};
    public static final Item NONE = new Item(null, 0);

    public static PlayerInventory defaultInventory;
    public static DictionaryKeyValue<Integer, PlayerInventory> inventories = new DictionaryKeyValue<>();

    public DictionaryKeyValue<Integer, Item> items = new DictionaryKeyValue<>();

    public static class Item {
        public final String key;
        public final int itemType;
        public int count;

        public Item(String key, int itemType) {
            this.key = key;
            this.itemType = itemType;
        }
    }

    public PlayerInventory() {
        for (int i = 0; i < ITEM_TYPES.length; i++) {
            Item item = new Item(ITEM_KEYS[i], ITEM_TYPES[i]);
            item.count = Integer.parseInt(Storage.getString("inventory_" + ITEM_KEYS[i], "0"));
            items.put(ITEM_TYPES[i], item);
        }
    }

    /** Reads the stored counts into a new default inventory. */
    public static void load() {
        defaultInventory = new PlayerInventory();
    }

    public static void loadInventory() {
        if (defaultInventory == null) load();
    }

    public static void applyInventory(Player player) {
        inventories.put(player.playerId, getInventory(null));
    }

    /** Drops counts not saved: the player's inventory is read again from Storage. */
    public static void restoreDefaults(Player player) {
        load();
        applyInventory(player);
    }

    public static void reset() {
        defaultInventory = null;
        inventories.clear();
    }

    /** Empties every count of the player's inventory and saves that. */
    public static void reset(Player player) {
        PlayerInventory inventory = getInventory(player);
        for (int i = 0; i < ITEM_TYPES.length; i++) {
            inventory.setCount(ITEM_TYPES[i], 0, true);
        }
    }

    public static PlayerInventory getInventory(Player player) {
        PlayerInventory inventory = player != null ? inventories.get(player.playerId) : null;
        if (inventory == null) {
            loadInventory();
            inventory = defaultInventory;
        }
        return inventory;
    }

    public static Item getEquippedItem(Player player) {
        String key = PlayerProfile.getEquippedBooster();
        PlayerInventory inventory = getInventory(player);
        for (int i = 0; i < ITEM_TYPES.length; i++) {
            if (ITEM_KEYS[i].equals(key)) return inventory.items.get(ITEM_TYPES[i]);
        }
        return NONE;
    }

    public static int getCount(String key, Player player) {
        PlayerInventory inventory = getInventory(player);
        for (int i = 0; i < ITEM_TYPES.length; i++) {
            if (ITEM_KEYS[i].equals(key)) return inventory.items.get(ITEM_TYPES[i]).count;
        }
        return 0;
    }

    public static int getItemCount(String key, Player player) {
        return getCount(key, player);
    }

    public static void addItem(int itemType, boolean save, Player player) {
        add(itemType, 1, save, player);
    }

    public static void addMachineGunDrone(int count, boolean save, Player player) {
        add(1, count, save, player);
    }

    public static void addHeavyDrone(int count, boolean save, Player player) {
        add(2, count, save, player);
    }

    public static void addChaserDrone(int count, boolean save, Player player) {
        add(3, count, save, player);
    }

    public static void addAirStrike(int count, boolean save, Player player) {
        add(4, count, save, player);
    }

    public static void addAdrenaline(int count, boolean save, Player player) {
        add(7, count, save, player);
    }

    public static void add(int itemType, int count, boolean save, Player player) {
        PlayerInventory inventory = getInventory(player);
        inventory.setCount(itemType, inventory.items.get(itemType).count + count, save);
    }

    public void setCount(int itemType, int count, boolean save) {
        Item item = items.get(itemType);
        item.count = count;
        if (save) {
            Storage.putString("inventory_" + item.key, count + "");
        }
    }

    /** True while the booster the HUD started runs. */
    public boolean isActive() {
        return SecondaryPowerUps.current != null && !SecondaryPowerUps.current.isRemoved;
    }

    /** Ends the running booster. */
    public void deactivate() {
        if (SecondaryPowerUps.current != null) SecondaryPowerUps.current.deactivate();
    }
}
