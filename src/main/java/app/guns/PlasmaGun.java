/*
 * Weapon with gunType 5, so loadStats sets a 0.5 fire interval, with stats under the plasmaGun
 * key; the constructor registers the plasma sounds under ids 202 and 2021. It matches
 * NuclearBlaster except for the stats key and the factory code. Reloading resets ammo when isReady
 * is false, and releaseEffects uses charged to block nested calls.
 */
package app.guns;

import app.level.GameLevel;
import com.taltavik.gamemanager.Color2;
import com.taltavik.newgameproject.ObjectFactory;
import com.taltavik.newgameproject.SoundManager;

public class PlasmaGun extends Weapon {

    public boolean charged = false;

    public PlasmaGun(int id, String name, int maxAmmo, String sfxName, String sfxCriticalName) {
        super(id, name, maxAmmo, sfxName, sfxCriticalName, TYPE_DEFAULT);

        // Must be set before loadStats, which derives fireInterval from it.
        gunType = 5;

        loadStats("plasmaGun");

        SoundManager.loadSound(202, "audio/player/guns/alienGuns/plasmaGun.ogg");
        SoundManager.loadSound(2021, "audio/player/guns/alienGuns/plasmaGun_CR.ogg");

        color = new Color2(255, 0, 0, 255);
        criticalColor = new Color2(255, 155, 0, 255);
    }

    public static void clearConfigs() {

    }

    public static void resetTypes() {

    }

    @Override
    public void refillAmmo() {
        this.ammo = maxAmmo;
    }

    @Override
    public void reloadIfNeeded() {
        if (!isReady) {
            refillAmmo();
        }
    }

    @Override
    public void releaseEffects() {
        if (charged) {
            return;
        }
        charged = true;

        super.releaseEffects();
        charged = false;
    }

    @Override
    public void onEquip(Weapon prevGun) {
    }

    @Override
    public void onUnequip(Weapon nextGun) {
    }

    public static Weapon create(GameLevel gameLevel) {
        return ObjectFactory.create(gameLevel, 17);
    }
}
