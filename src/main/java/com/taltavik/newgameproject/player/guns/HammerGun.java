/*
 * Makes a type-8 gun from HammerGun.csv that keeps a list of HammerBullet objects; getGun returns
 * the stored type-8 gun, or else builds one and stores it through Gun.store.
 */
package com.taltavik.newgameproject.player.guns;

import com.taltavik.newgameproject.bullets.playerbullets.HammerBullet;
import com.taltavik.platform.ArrayList;
import com.taltavik.newgameproject.PlayerSupplies;
import com.taltavik.newgameproject.player.Player;

public class HammerGun extends Gun {
    public static final int TYPE = 8;
    public ArrayList<HammerBullet> activeBullets = new ArrayList<>();

    public HammerGun(Player owner) {
        super(owner, TYPE, "HammerGun");
    }

    public static Gun getGun(Player player) {
        Gun gun = PlayerSupplies.getGun(player, TYPE);
        return gun != null ? gun : store(player, new HammerGun(player));
    }

    @Override
    public void destroy() {
        // The list is emptied before the base class releases bulletData.
        activeBullets.clear();
        super.destroy();
    }
}
