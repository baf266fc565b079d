/*
 * Makes a type-3 gun from MachineGun5.csv; getGun returns the type-3 gun PlayerSupplies holds, or
 * else builds one and stores it through Gun.store.
 */
package com.taltavik.newgameproject.player.guns;

import com.taltavik.newgameproject.PlayerSupplies;
import com.taltavik.newgameproject.player.Player;

public class MachineGun5 extends Gun {
    public static final int TYPE = 3;

    public MachineGun5(Player owner) {
        super(owner, TYPE, "MachineGun5");
    }

    public static Gun getGun(Player player) {
        Gun gun = PlayerSupplies.getGun(player, TYPE);
        return gun != null ? gun : store(player, new MachineGun5(player));
    }
}
