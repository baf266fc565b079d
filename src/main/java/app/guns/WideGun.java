/*
 * Weapon with gunType 2, so loadStats sets a 0.1 fire interval, with stats under the wideGun key
 * and a fixed eight-entry IntPattern. Reloading restores maxAmmo whenever isReady is false, and
 * equipping or unequipping does nothing. releaseEffects uses wide as a guard, so a nested call
 * during the base release returns at once.
 */
package app.guns;

import app.level.GameLevel;
import com.taltavik.gamemanager.Color2;
import com.taltavik.gamemanager.IntPattern;
import com.taltavik.newgameproject.ObjectFactory;

public class WideGun extends Weapon {

    public boolean wide = false;
    public IntPattern pattern;

    public WideGun(int id, String name, int maxAmmo, String sfxName, String specialSfxName) {
        super(id, name, maxAmmo, sfxName, specialSfxName, TYPE_DEFAULT);

        // The pattern values are fixed here and not read from the config table.
        pattern = new IntPattern(new Integer[]{3, 2, 3, 4, 3, 4, 4, 4});

        gunType = 2;

        loadStats("wideGun");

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
        if (wide) {
            return;
        }
        wide = true;

        super.releaseEffects();
        wide = false;
    }

    @Override
    public void onEquip(Weapon prevGun) {
    }

    @Override
    public void onUnequip(Weapon nextGun) {
    }

    public static Weapon create(GameLevel gameLevel) {
        return ObjectFactory.create(gameLevel, 10);
    }
}
