package com.taltavik.newgameproject;

import com.taltavik.platform.Storage;

/**
 * The guns the player has put in the weapon slots (per game mode) and which slot is in hand,
 * saved in Storage as "gunSlot_&lt;mode&gt;_&lt;slot&gt;" and "equippedSlot_&lt;mode&gt;".
 */
public class GunSlotAndEquip {

    public static final int SLOT_COUNT = 3;

    public static String[] slots = new String[SLOT_COUNT];
    public static int equippedSlot;
    public static int gameModeId = 1001;

    public static void loadSlots() {
        for (int i = 0; i < SLOT_COUNT; i++) {
            slots[i] = Storage.getString("gunSlot_" + gameModeId + "_" + i, null);
        }
    }

    public static void loadEquipped() {
        equippedSlot = Integer.parseInt(Storage.getString("equippedSlot_" + gameModeId, "0"));
    }

    /**
     * Empties the slots for the level just left; the saved choice is read again by loadSlots.
     */
    public static void resetSlots() {
        for (int i = 0; i < SLOT_COUNT; i++) {
            slots[i] = null;
        }
    }

    public static void resetEquipped() {
        equippedSlot = 0;
    }

    public static void setGameMode(int modeId) {
        gameModeId = modeId;
        loadSlots();
        loadEquipped();
    }

    public static String getSlot(int slot) {
        return slots[slot];
    }
}
