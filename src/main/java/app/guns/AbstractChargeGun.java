/*
 * Abstract weapon base with empty static config hooks; create hands building an instance for a
 * level to ObjectFactory under a fixed type code.
 */
package app.guns;

import app.level.GameLevel;
import com.taltavik.newgameproject.ObjectFactory;

public abstract class AbstractChargeGun extends Weapon {
    protected AbstractChargeGun() {
        super(0, null, 0, null, null, 0);
    }

    public static void clearConfigs() {}

    public static void resetTypes() {}

    /**
     * Nothing here is cached; each call returns whatever ObjectFactory builds for the level.
     */
    public static Weapon create(GameLevel gameLevel) {
        return ObjectFactory.create(gameLevel, 6);
    }

}
