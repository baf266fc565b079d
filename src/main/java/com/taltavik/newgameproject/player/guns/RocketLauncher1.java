/*
 * Makes a type-4 gun from RocketLauncher1.csv; getGun returns the type-4 gun PlayerSupplies holds,
 * or else builds one and stores it through Gun.store.
 */
package com.taltavik.newgameproject.player.guns;

import com.taltavik.newgameproject.PlayerSupplies;
import com.taltavik.newgameproject.player.Player;

public class RocketLauncher1 extends Gun {
    public static final int TYPE = 4;

    public RocketLauncher1(Player owner) {
        super(owner, TYPE, "RocketLauncher1");
    }

    public static Gun getGun(Player player) {
        Gun gun = PlayerSupplies.getGun(player, TYPE);
        return gun != null ? gun : store(player, new RocketLauncher1(player));
    }
}
