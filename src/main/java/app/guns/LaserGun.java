/*
 * Blue-tinted weapon with gunType 6, which gives loadStats a 0.05 fire interval; the constructor
 * also registers the critical laser sound under id 2011. It may hold a LaserBeam, and unequipping
 * plays that beam's end animation if one is set. Reloading restores maxAmmo when isReady is false,
 * and releaseEffects runs the base release behind a firing guard so nested calls return at once.
 */
package app.guns;

import app.laser.LaserBeam;
import app.level.GameLevel;
import com.taltavik.gamemanager.Color2;
import com.taltavik.newgameproject.ObjectFactory;
import com.taltavik.newgameproject.SoundManager;

public class LaserGun extends Weapon {

    public LaserBeam laser;
    public boolean firing = false;

    public LaserGun(int id, String name, int maxAmmo, String sfxName, String specSfxName) {
        super(id, name, maxAmmo, sfxName, specSfxName, Weapon.TYPE_DEFAULT);

        // Assigned before loadStats, which reads gunType to set fireInterval.
        gunType = 6;

        loadStats("laserGun");

		SoundManager.loadSound(2011, "audio/player/guns/alienGuns/laserGun_CR.ogg");

        color = new Color2(0, 176, 255, 255);
        criticalColor = new Color2(0, 10, 255, 255);
    }

    public static void clearConfigs() {

    }

    public static void resetTypes() {

    }

    @Override
    public void onEquip(Weapon prevGun) {
    }

    @Override
    public void onUnequip(Weapon nextGun) {
        if (laser != null) {
            laser.playEndAnimation();
        }
    }

    @Override
    public void refillAmmo() {
        this.ammo = maxAmmo;
    }

    @Override
    public void releaseEffects() {
        if (firing) {
            return;
        }
        firing = true;
        super.releaseEffects();
        firing = false;

    }

    @Override
    public void reloadIfNeeded() {
        if (!isReady) {
            refillAmmo();
        }
    }

    public static Weapon create(GameLevel gameLevel) {
        return ObjectFactory.create(gameLevel, 5);
    }
}
