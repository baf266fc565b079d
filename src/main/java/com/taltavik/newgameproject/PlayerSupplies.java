/*
 * Holds static gun lookup tables keyed by player id, plus a shared default table. `init` creates
 * both maps and must run before the other calls. The first player assigned gets the default table
 * itself, while later players each get a new empty table. `getGun` reads the defaults when the
 * player is null.
 */
package com.taltavik.newgameproject;

import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.player.guns.Gun;
import com.taltavik.platform.DictionaryKeyValue;

// gun supplies
public class PlayerSupplies {

    /**
     * The outer key is `playerId`; each inner map goes from gun id to `Gun`.
     */
    public static DictionaryKeyValue<Integer, DictionaryKeyValue<Integer, Gun>> playerGuns;
    public static DictionaryKeyValue<Integer, Gun> defaultGuns;


    public static void ensurePlayerGuns(Player player) {
        assignGuns(player);
    }

    public static void assignGuns(Player player) {
        // The first registered player shares `defaultGuns` by reference, so guns put in either map
        // show in both.
        if (playerGuns.size() == 0) {
            playerGuns.put(player.playerId, defaultGuns);
        } else {
            // Registering a player again once the map is non-empty replaces its table with a new
            // empty one.
            DictionaryKeyValue<Integer, Gun> gunSupplies = createGunMap();
            playerGuns.put(player.playerId, gunSupplies);
        }
    }

    public static DictionaryKeyValue<Integer, Gun> createGunMap() {
        DictionaryKeyValue<Integer, Gun> gunSupplies = new DictionaryKeyValue<>();
        return gunSupplies;
    }

    public static Gun getGun(Player player, int name) {
        if (player == null) {
            // A null player reads straight from the default table.
            return defaultGuns.get(name);
        }
        DictionaryKeyValue<Integer, Gun> gunSupplies = playerGuns.get(player.playerId);
        return gunSupplies.get(name);
    }


    public static void deallocate() {

        if (playerGuns != null) {
            playerGuns.clear();
        }

        if (playerGuns != null) {
            defaultGuns.clear();
        }
    }

    public static void init() {
        playerGuns = new DictionaryKeyValue<>();
        defaultGuns = createGunMap();
    }

    public static void initPlayer( Player player) {
        ensurePlayerGuns(player);
    }
}
