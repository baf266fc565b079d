/*
 * Makes a type-9 gun from FireGun.csv that can also hold a fire-stream bullet animation; getGun
 * returns the type-9 gun PlayerSupplies already holds, or else builds one and stores it through
 * Gun.store (as a default gun when the player is null).
 */
package com.taltavik.newgameproject.player.guns;

import com.taltavik.newgameproject.bullets.playerbullets.PlayerFireStreamBulletAnimation;
import com.taltavik.newgameproject.PlayerSupplies;
import com.taltavik.newgameproject.player.Player;

public class FireGun extends Gun {
    public static final int TYPE = 9;
    public PlayerFireStreamBulletAnimation fireStream;

    public FireGun(Player owner) {
        super(owner, TYPE, "FireGun");
    }

    public static Gun getGun(Player player) {
        Gun gun = PlayerSupplies.getGun(player, TYPE);
        return gun != null ? gun : store(player, new FireGun(player));
    }

    public void setFireStream(PlayerFireStreamBulletAnimation fireStream) {
        this.fireStream = fireStream;
    }

    @Override
    public void destroy() {
        // The stream is told to detach before the reference is dropped and before the base class
        // releases bulletData.
        if (fireStream != null) fireStream.detachGun();
        fireStream = null;
        super.destroy();
    }
}
