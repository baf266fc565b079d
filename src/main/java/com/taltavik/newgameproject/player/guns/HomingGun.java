/*
 * Makes a type-7 gun from HomingGun.csv; getInstance returns the type-7 gun PlayerSupplies holds,
 * or else builds one and stores it through Gun.store.
 */
package com.taltavik.newgameproject.player.guns;

import com.taltavik.newgameproject.PlayerSupplies;
import com.taltavik.newgameproject.player.Player;

public class HomingGun extends Gun {
    public static final int TYPE = 7;

    public HomingGun(Player owner) {
        super(owner, TYPE, "HomingGun");
    }

    public static Gun getInstance(Player player) {
        Gun gun = PlayerSupplies.getGun(player, TYPE);
        return gun != null ? gun : store(player, new HomingGun(player));
    }
}
