/*
 * Makes a type-5 gun from LaserGun.csv that may hold a Laser beam; getGun returns the stored
 * type-5 gun, or else builds one and stores it.
 */
package com.taltavik.newgameproject.player.guns;

import com.taltavik.newgameproject.bullets.playerbullets.Laser;
import com.taltavik.newgameproject.PlayerSupplies;
import com.taltavik.newgameproject.player.Player;

public class LaserGun extends Gun {
    public static final int TYPE = 5;
    public Laser beam;

    public LaserGun(Player owner) {
        super(owner, TYPE, "LaserGun");
    }

    public static Gun getGun(Player player) {
        Gun gun = PlayerSupplies.getGun(player, TYPE);
        return gun != null ? gun : store(player, new LaserGun(player));
    }

    @Override
    public void destroy() {
        // A live beam is deactivated first; only then does the base class release bulletData.
        if (beam != null) beam.deactivateBeam();
        beam = null;
        super.destroy();
    }
}
