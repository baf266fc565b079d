/*
 * clearConfigs releases the shared gun's bullet effects before dropping the reference, while
 * resetTypes drops it without releasing anything.
 */
package app.guns;

/**
 * Weapon base type with a shared active instance.
 */
public abstract class AbstractGun extends Weapon {
    protected AbstractGun() {
        super(0, null, 0, null, null, 0);
    }

    public static void clearConfigs() {
        if (active != null) {
            active.releaseEffects();
        }
        active = null;
    }

    public static void resetTypes() {
        active = null;
    }

    public static Weapon active;
}
