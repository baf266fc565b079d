/*
 * Holds the player's boosters, planes and upgrade levels as public static fields and copies them
 * to and from Storage by reflection. storedFields picks every public non-final int and boolean
 * field, so load and save cover a new field as soon as it is declared and skip the final cost
 * tables. load keeps a field's current value when Storage holds nothing for it, which is how
 * planeOwned1 and planeEquipped1 start true. recordEvent sends a named analytics event.
 */
package com.taltavik.newgameproject;

import com.taltavik.platform.Storage;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Boosters and planes the player owns, equips and holds, kept in Storage under "GameData_" plus
 * the field name. boosterNUnlocked marks a booster granted for the coming level only; it is
 * cleared once the level has read it (resetLevelData).
 */
public class GameData {

    /**
     * Int fields are stored as decimal text and read back with parseInt; the booleans are stored
     * as true or false.
     */
    public static int booster1Count, booster2Count, booster3Count, booster4Count, booster5Count;
    public static boolean booster1Equipped, booster2Equipped, booster3Equipped, booster4Equipped, booster5Equipped;
    public static boolean booster1Unlocked, booster2Unlocked, booster3Unlocked, booster4Unlocked, booster5Unlocked;

    public static boolean planeOwned1 = true, planeOwned2, planeOwned3, planeOwned4, planeOwned5, planeOwned6, planeOwned7,
            planeOwned8, planeOwned9, planeOwned10, planeOwned11, planeOwned12, planeOwned13;
    public static boolean planeEquipped1 = true, planeEquipped2, planeEquipped3, planeEquipped4, planeEquipped5, planeEquipped6,
            planeEquipped7, planeEquipped8, planeEquipped9, planeEquipped10, planeEquipped11, planeEquipped12, planeEquipped13;
    public static boolean boosterOwned1, boosterOwned2, boosterOwned3, boosterOwned4, boosterOwned5, boosterOwned6,
            boosterOwned7, boosterOwned8, boosterOwned9, boosterOwned10;
    public static boolean boosterEquipped1, boosterEquipped2, boosterEquipped3, boosterEquipped4, boosterEquipped5,
            boosterEquipped6, boosterEquipped7, boosterEquipped8, boosterEquipped9, boosterEquipped10;
    public static int airstrikeLevel, magnetLevel, shieldLevel, laserLevel, droneLevel;

    /**
     * Coin prices shown under the locked planes and boosters of the skin select view.
     */
    public static final int[] planeCosts = {0, 500, 1000, 1500, 2000, 2500, 3000, 3500, 4000, 4500, 5000, 5500, 6000};
    /**
     * As many prices as boosterOwned fields: the first five cost 200 coins and the last five 400.
     */
    public static final int[] boosterCosts = {200, 200, 200, 200, 200, 400, 400, 400, 400, 400};

    public static void load() {
        try {
            for (Field field : storedFields()) {
                String value = Storage.getString("GameData_" + field.getName(), null);
                if (value == null) continue;
                // storedFields yields only int and boolean fields, so whatever is not int is a
                // boolean. A stored text that is not a number makes parseInt throw
                // NumberFormatException, which the catch below does not handle. parseBoolean gives
                // false for any text other than "true", ignoring case.
                if (field.getType() == int.class) field.setInt(null, Integer.parseInt(value));
                else field.setBoolean(null, Boolean.parseBoolean(value));
            }
        } catch (IllegalAccessException e) {
            // An access failure ends the loop, so the fields after it keep their current values.
            if (Game.isDebugLogging) e.printStackTrace();
        }
    }

    public static void save() {
        try {
            for (Field field : storedFields()) {
                Storage.putString("GameData_" + field.getName(), String.valueOf(field.get(null)));
            }
        } catch (IllegalAccessException e) {
            if (Game.isDebugLogging) e.printStackTrace();
        }
    }

    /**
     * Only the five Unlocked flags are cleared; counts, ownership and equipment stay as they are,
     * and nothing is saved here.
     */
    public static void resetLevelData() {
        booster1Unlocked = booster2Unlocked = booster3Unlocked = booster4Unlocked = booster5Unlocked = false;
    }

    public static void recordEvent(String eventName) {
        // The event is sent with an empty parameter map.
        AnalyticsManager.logEvent(eventName, new DictionaryKeyValue(), false);
    }

    private static java.util.ArrayList<Field> storedFields() {
        java.util.ArrayList<Field> fields = new java.util.ArrayList<>();
        // getFields returns public fields only, so a private static field would never be stored.
        for (Field field : GameData.class.getFields()) {
            if (!Modifier.isFinal(field.getModifiers()) && (field.getType() == int.class || field.getType() == boolean.class)) {
                fields.add(field);
            }
        }
        return fields;
    }
}
