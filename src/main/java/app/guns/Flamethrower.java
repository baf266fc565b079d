/*
 * Weapon that keeps its live LaserEffect objects in the beam list and tears them down on refill,
 * unequip, reset and release. clearBeam marks each effect for removal and destroys it but leaves
 * the list filled, so callers follow it with beam.clear(). releaseEffects sets beam to null, and
 * onEquip builds a new list when it finds none. The constructor registers four sounds and loads
 * stats under the hammerGun key with gunType 3, which gives a 0.2 fire interval.
 */
package app.guns;

import app.laser.LaserEffect;
import app.level.GameLevel;
import app.util.BoosterList;
import com.taltavik.gamemanager.Color2;
import com.taltavik.newgameproject.ObjectFactory;
import com.taltavik.newgameproject.SoundManager;

public class Flamethrower extends Weapon {

    public BoosterList beam;
    public boolean charging = false;

    public Flamethrower(int id, String name, int maxAmmo, String sfxName, String specialSfxName) {
        super(id, name, maxAmmo, sfxName, specialSfxName, TYPE_DEFAULT);

        // Assigned before loadStats so getReloadTime sees type 3 and fireInterval becomes 0.2.
        gunType = 3;

        this.beam = new BoosterList();

        loadStats("hammerGun");
        SoundManager.loadSound(221, "audio/player/guns/alienGuns/hammerGun.ogg");
        SoundManager.loadSound(202, "audio/player/guns/alienGuns/plasmaGun.ogg");
        SoundManager.loadSound(2211, "audio/player/guns/alienGuns/hammerGun_CR.ogg");
        SoundManager.loadSound(2021, "audio/player/guns/alienGuns/plasmaGun_CR.ogg");

        color = new Color2(255, 0, 0, 255);
        criticalColor = new Color2(255, 155, 0, 255);
    }

    @Override
    public void refillAmmo() {
        this.ammo = maxAmmo;
        // beam stays null from releaseEffects until the next onEquip, and this check skips the
        // cleanup in that window.
        if (beam != null) {
            clearBeam();
            beam.clear();
        }
    }

    @Override
    public void reloadIfNeeded() {
        if (!isReady) {
            refillAmmo();
        }
    }

    @Override
    public void releaseEffects() {
        if (charging) {
            return;
        }
        charging = true;

        super.releaseEffects();
        // Dropping the list here is what makes onEquip allocate a fresh one later.
        beam = null;

        charging = false;
    }

    @Override
    public void onEquip(Weapon prevGun) {
        if (beam == null) {
            beam = new BoosterList();
        }
    }

    @Override
    public void onUnequip(Weapon nextGun) {
        clearBeam();
        if (beam != null) {
            beam.clear();
        }
    }

    @Override
    public void onReset() {
        if (beam == null) {
            return;
        }
        // n is read once before the loop, and size() is checked again on each pass before get(i);
        // null entries are skipped.
        for (int i = 0, n = beam.size(); i < n; i++) {
            if (beam.size() > 0 && beam.get(i) != null) {
                ((LaserEffect) beam.get(i)).setRemove(true);
                ((LaserEffect) beam.get(i)).destroy();
            }
        }
        beam.clear();
    }

    public static void clearConfigs() {

    }

    public static void resetTypes() {

    }

    public final void clearBeam() {
        if (beam == null) {
            return;
        }

        // Unlike onReset, this loop rereads size() on each pass and does not empty the list
        // afterwards.
        for (int i = 0; i < beam.size(); i++) {
            if (beam.size() > 0 && beam.get(i) != null) {
                ((LaserEffect) beam.get(i)).setRemove(true);
                ((LaserEffect) beam.get(i)).destroy();
            }
        }
    }

    public static Weapon create(GameLevel gameLevel) {
        return ObjectFactory.create(gameLevel, 4);
    }
}
