/*
 * Abstract weapon base that passes zero or null for every argument of the Weapon constructor.
 */
package app.guns;

public abstract class AbstractBaseGun extends Weapon {
    protected AbstractBaseGun() {
        super(0, null, 0, null, null, 0);
    }
}
