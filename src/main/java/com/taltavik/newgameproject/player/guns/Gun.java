package com.taltavik.newgameproject.player.guns;

import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.PlayerSupplies;
import com.taltavik.newgameproject.VFXData;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.newgameproject.player.Player;

/**
 * A player gun: its type and the look of its bullets (bullet name, animation, hit effect and trail
 * type), read from Configs/GameObjects/Player/Guns/[name].csv. A player holds one gun per type in
 * PlayerSupplies; the getGun of each gun class makes it on first use.
 */
public class Gun {
    public final int type;
    public BulletData bulletData;

    public Gun(Player owner, int type, String name) {
        this.type = type;
        ConfigrationAttributes config = new ConfigrationAttributes("Configs/GameObjects/Player/Guns/" + name + ".csv");
        bulletData = new BulletData();
        bulletData.owner = owner;
        bulletData.name = config.attributes.get("bulletName");
        bulletData.animationName = config.attributes.get("bulletAnimation");
        bulletData.hitEffect = VFXData.parseDefault(config.attributes.get("hitEffect"));
        bulletData.trailType = Integer.parseInt(config.attributes.getOrDefault("trailType", "0"));
        config.dispose();
    }

    /** Stores the new gun as the player's gun of its type; a null player stores a default gun. */
    public static Gun store(Player player, Gun gun) {
        if (player == null) {
            PlayerSupplies.defaultGuns.put(gun.type, gun);
        } else {
            PlayerSupplies.playerGuns.get(player.playerId).put(gun.type, gun);
        }
        return gun;
    }

    public void destroy() {
        if (bulletData != null) bulletData.release();
        bulletData = null;
    }
}
