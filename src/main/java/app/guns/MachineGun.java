/*
 * Rapid-fire weapon that inherits gunType 7, and with it a 0.04 fire interval, from
 * AbstractRapidGun. It loads stats under machineGun5 and takes its audio handle from SoundManager.
 * Its releaseEffects adds a third guard flag, spinning, on top of the parent's active flag and the
 * base isReleasing flag.
 */
package app.guns;

import app.level.GameLevel;
import com.taltavik.gamemanager.Color2;
import com.taltavik.newgameproject.ObjectFactory;
import com.taltavik.newgameproject.SoundManager;

public class MachineGun extends AbstractRapidGun {

    public boolean spinning = false;

    public MachineGun(int id, String name, int maxAmmo, String sfxName, String sfxCriticalName) {
        super(id, name, maxAmmo, sfxName, sfxCriticalName, TYPE_DEFAULT);
        loadStats("machineGun5");

        audio = SoundManager.getSound(210);

        color = new Color2(255, 0, 0, 255);
        criticalColor = new Color2(97, 0, 0, 255);
    }

    public static void clearConfigs() {

    }

    public static void resetTypes() {

    }

    @Override
    public void releaseEffects() {

        if (spinning) {
            return;
        }
        spinning = true;
        super.releaseEffects();
        spinning = false;

    }

    public static Weapon create(GameLevel gameLevel) {
        return ObjectFactory.create(gameLevel, 22);
    }
}
