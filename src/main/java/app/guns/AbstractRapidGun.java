/*
 * Rapid-fire base that fixes gunType to 7 in its constructor, so a subclass that calls loadStats
 * afterwards gets a 0.04 fire interval from getReloadTime. Reloading is a plain reset of ammo to
 * maxAmmo when isReady is false, and releaseEffects runs the base release behind a re-entrancy
 * guard.
 */
package app.guns;

/**
 * Base for rapid-fire guns.
 */
public abstract class AbstractRapidGun extends Weapon {
    public boolean active = false;
    public int burstCount = 1;

    public AbstractRapidGun(int id, String name, int maxAmmo, String sfxName, String sfxCriticalName, int slot) {
        super(id, name, maxAmmo, sfxName, sfxCriticalName, slot);
        // Must come before any loadStats call in a subclass constructor, because loadStats derives
        // fireInterval from gunType.
        this.gunType = 7;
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
        // active stays true only while the base release runs, so a nested call made during that
        // release returns at once.
        if (active) {
            return;
        }
        active = true;
        super.releaseEffects();
        active = false;
    }

    @Override
    public void onEquip(Weapon prevGun) {
    }

    @Override
    public void onUnequip(Weapon nextGun) {
    }
}
