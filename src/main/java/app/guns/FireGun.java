/*
 * Red-tinted weapon with gunType 2, so loadStats sets a 0.1 fire interval; it can also hold a
 * Sight through setSight. The static current field holds one shared instance: clearConfigs
 * releases that instance's effects and forgets it, while resetTypes only forgets it. Reloading
 * refills ammo to maxAmmo whenever isReady is false, and releaseEffects uses firing to block
 * nested calls.
 */
package app.guns;

import app.laser.Sight;
import app.level.GameLevel;
import com.taltavik.gamemanager.Color2;
import com.taltavik.newgameproject.ObjectFactory;

public class FireGun extends Weapon {

    public Sight sight;
    public boolean firing = false;
    public static Weapon current;

    public FireGun(int id, String name, int maxAmmo, String sfxName, String specSfxName) {
        super(id, name, maxAmmo, sfxName, specSfxName, TYPE_DEFAULT);

        // Set before loadStats, which reads gunType to pick fireInterval; here that gives 0.1.
        gunType = 2;

        loadStats("fireGun");
        color = new Color2(255, 0, 0, 255);
        criticalColor = new Color2(97, 0, 0, 255);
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
        if (firing) {
            return;
        }
        firing = true;

        super.releaseEffects();
        firing = false;
    }

    @Override
    public void onEquip(Weapon prevGun) {
    }

    @Override
    public void onUnequip(Weapon nextGun) {
    }

    public static void clearConfigs() {
        if (current != null) {
            current.releaseEffects();
        }
        current = null;
    }

    public static void resetTypes() {
        current = null;
    }

    public static Weapon create(GameLevel gameLevel) {
        return ObjectFactory.create(gameLevel, 13);
    }

    public void setSight(Sight sight) {
        this.sight = sight;
    }
}
