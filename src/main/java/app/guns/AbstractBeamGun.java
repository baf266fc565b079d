/*
 * Abstract weapon base that passes zero or null for every Weapon constructor argument;
 * AbstractSpreadGun builds on it.
 */
package app.guns;

public abstract class AbstractBeamGun extends Weapon {
    protected AbstractBeamGun() {
        super(0, null, 0, null, null, 0);
    }
}
