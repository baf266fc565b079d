/*
 * Abstract base for playable weapons. The constructor loads the shared GunConfig.csv table into
 * the static configs map if needed, reads ammo, visual effects and trails keyed by the weapon
 * name, and preloads their particles. Subclass constructors then set gunType and call loadStats,
 * which fills damage, ammo, critical damage and reload values from base or mode stats and picks
 * fireInterval from gunType. releaseEffects frees the bullet effect data behind a re-entrancy
 * flag, and the audio helpers stop the current clip or time it out.
 */
package app.guns;

import app.bullet.BulletSpawnData;
import app.debug.Debug;
import app.effects.ParticleManager;
import app.level.GameLevel;
import app.level.WeaponSetup;
import app.math.MathUtil;
import app.util.AudioHandle;
import app.util.BoosterMap;
import app.util.FileUtil;
import app.util.StringIds;
import app.util.Updatable;
import com.taltavik.gamemanager.Color2;
import com.taltavik.newgameproject.GameBootstrap;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.Vfx;

/**
 * Base definition for all playable weapons.
 */
public abstract class Weapon implements Updatable {
    /**
     * Static and non-final, so resetTypes can put these back to 1 and 2.
     */
    public static int TYPE_DEFAULT = 1;
    public static int TYPE_ALT     = 2;

    public int weaponId;
    public String weaponName;
    public float fireInterval;
    public boolean isReady;
    public float damage;
    public float criticalDamage;
    public float reloadTime;
    public float damageMultiplier = 1;
    public int maxAmmo;
    public int ammo;
    /**
     * True only while releaseEffects runs, so a call made from inside the release returns at once.
     */
    public boolean isReleasing = false;

    public boolean isLocked;
    public String sfxName;
    public String sfxCriticalName;
    public String statsKey;

    public BulletSpawnData effects;

    public Color2 color;
    public Color2 criticalColor;

    /**
     * Shared by all weapons; filled on the first loadConfig call and set to null by clearConfigs
     * and resetTypes, so the next construction reads the CSV again.
     */
    public static BoosterMap configs;

    /**
     * Clip start time from System.currentTimeMillis; while it is 0, updateAudioTimer does nothing.
     */
    public long audioStartTime;
    public long audioId;
    public AudioHandle audio;
    public Vfx vfx;
    public Vfx criticalVfx;
    public Vfx chargingVfx;
    public int gunType;
    public int slot;

    public Weapon(int id, String name, int maxAmmo, String sfxName, String specSfxName, int slot) {
        loadConfig();
        weaponId = id;
        weaponName = name;
        // The ammo key is the lowercased name, with the argument as fallback: if the table has no
        // entry and maxAmmo is 30, the string "30" is parsed back to 30. A later loadStats call in
        // a subclass overwrites this value.
        this.maxAmmo = Integer.parseInt(((String) configs.getOrDefault(name.toLowerCase(), maxAmmo + "")));
        this.sfxName = sfxName;
        this.sfxCriticalName = specSfxName;

        effects = new BulletSpawnData();

        // Every other lookup uses the name unchanged plus a suffix such as "VFX", unlike the
        // lowercased ammo key.
        vfx = Vfx.load(((String) configs.get(name + "VFX")));
        criticalVfx = Vfx.load(((String) configs.get(name + "CriticalVFX")));
        effects.bulletAnim = StringIds.toId((String) configs.get(name + "BulletAnim"));
        effects.criticalBulletAnim = StringIds.toId((String) configs.get(name + "BulletCriticalAnim"));
        String chargingVfxName = (String) configs.get(name + "ChargingVFX");
        // The charging effect is optional; chargingVfx stays null when the table has no entry for
        // it.
        if (chargingVfxName != null) {
            chargingVfx = Vfx.load(chargingVfxName);
        }
        effects.trail = (String) configs.get(name + "Trail");
        // preloadParticle ignores null, so missing trail entries are skipped.
        preloadParticle(effects.trail);

        effects.criticalTrail = (String) configs.get(name + "CriticalTrail");
        preloadParticle(effects.criticalTrail);

        effects.waterTrail = (String) configs.get(name + "WaterTrail");
        preloadParticle(effects.waterTrail);

        effects.criticalWaterTrail = (String) configs.get(name + "CriticalWaterTrail");
        preloadParticle(effects.criticalWaterTrail);

        String impactVfxName = (String) configs.get(name + "ImpactVFX");
        effects.impactVfx = Vfx.load(impactVfxName);

        String critImpactVfxName = (String) configs.get(name + "CriticalImpactVFX");
        effects.criticalImpactVfx = Vfx.load(critImpactVfxName);

        String waterImpactVfxName = (String) configs.get(name + "WaterImpactVFX");
        effects.waterImpactVfx = Vfx.load(waterImpactVfxName);

        String waterCritImpactVfxName = (String) configs.get(name + "WaterCriticalImpactVFX");
        effects.waterCriticalImpactVfx = Vfx.load(waterCritImpactVfxName);

        this.slot = slot;
    }

    public static void clearConfigs() {
        configs = null;
    }

    public static void resetTypes() {
        TYPE_DEFAULT = 1;
        TYPE_ALT = 2;
        configs = null;
    }

    /**
     * Puts -1 into both ammo fields before WeaponSetup.setup runs on the gun for the given level.
     */
    public static void applyDefaults(Weapon gun, GameLevel gameLevel) {
        gun.maxAmmo = -1;
        gun.ammo = -1;
        WeaponSetup.setup(gun, gameLevel);
    }

    public abstract void reloadIfNeeded();

    public abstract void onEquip(Weapon prevGun);

    public abstract void onUnequip(Weapon nextGun);

    public abstract void refillAmmo();

    @Override
    public void onUpdate() {

    }

    public void releaseEffects() {
        if (isReleasing) {
            return;
        }
        isReleasing = true;
        if (effects != null) {
            effects.release();
        }
        // Once effects is null, later calls find nothing to release; subclasses wrap this method
        // in their own guard flags.
        effects = null;

        isReleasing = false;
    }

    /**
     * Loads the CSV only when configs is null, so all weapons share one table until it is cleared.
     */
    public void loadConfig() {
        if (configs == null) {
            configs = FileUtil.loadCsv("Configs/GameObjects/Player/GunConfig.csv");
        }
    }

    public final void preloadParticle(String particleName) {
        if (particleName != null) {
            // Each particle is loaded from its own folder, named after the particle, under the
            // particleEffects path.
            String particlePath = "Images/GameObjects/particleEffects/" + particleName + "/";
            try {
                ParticleManager.getInstance().loadParticle(particlePath);
            } catch (RuntimeException e) {
                try {
                    Debug.log("Effect Missing: " + particleName + " From  " + this, (short) 4);
                } catch (Exception ignored) {

                }
            }
        }
    }

    public void onReset() {

    }

    public void loadStats(String statsKey) {
        // Base stats are used when there is no current mode, in mode 1001, or when the mode asks
        // for base stats; otherwise per-mode stats are read with a trailing 0 argument.
        if (LevelManager.currentMode == null || LevelManager.currentMode.modeId == 1001 || LevelManager.currentMode.useBaseStats == true) {
            this.statsKey = statsKey;
            damage = Float.parseFloat(MathUtil.getStat(0, statsKey));
            // Stat 1 is parsed as a float and rounded, so 12.6 becomes 13.
            maxAmmo = Math.round(Float.parseFloat(MathUtil.getStat(1, statsKey)));
            // Stat 4 is a percentage of damage: damage 20 with a stat of 150 gives criticalDamage
            // 20 * 150 / 100 = 30.
            criticalDamage = damage * Float.parseFloat(MathUtil.getStat(4, statsKey)) / 100;
            damageMultiplier = Float.parseFloat(MathUtil.getStat(3, statsKey));
            ammo = maxAmmo;
            // fireInterval comes from gunType, not from the stats table, so gunType must already
            // be set when loadStats is called.
            fireInterval = getReloadTime();
            reloadTime = Float.parseFloat(MathUtil.getStat(2, statsKey));
        } else {
            this.statsKey = statsKey;
            damage = Float.parseFloat(MathUtil.getModeStat(0, statsKey, 0));
            maxAmmo = Math.round(Float.parseFloat(MathUtil.getModeStat(1, statsKey, 0)));
            criticalDamage = damage * Float.parseFloat(MathUtil.getModeStat(4, statsKey, 0)) / 100;
            damageMultiplier = Float.parseFloat(MathUtil.getModeStat(3, statsKey, 0));
            ammo = maxAmmo;
            fireInterval = getReloadTime();
            reloadTime = Float.parseFloat(MathUtil.getModeStat(2, statsKey, 0));
        }
    }

    // Fire interval for the current gun type.
    public final float getReloadTime() {
        // Type 3 and any unlisted value, including the default 0, both return 0.2.
        if (gunType == 3) {
            return 0.2F;
        } else if (gunType == 2) {
            return 0.1F;
        } else if (gunType == 7) {
            return 0.04F;
        } else if (gunType == 6) {
            return 0.05F;
        } else if (gunType == 5) {
            return 0.5F;
        } else {
            return 0.2F;
        }
    }

    public void stopAudio() {
        if (audio == null) {
            return;
        }
        // Exceptions from stop are swallowed; the stack trace is printed only when debug logging
        // is on.
        try {
            audio.stop(audioId);
        } catch (Exception e) {
            if (GameBootstrap.debugLogging) {
                e.printStackTrace();
            }
        }
    }

    public void updateAudioTimer() {
        if (audio == null || audioStartTime == 0) {
            return;
        }

        // Stops the clip when the elapsed time plus 16 reaches its length, or at once if the
        // length is 500 or more, but only if it is still playing. With length 1000 and 990
        // elapsed, 1006 >= 1000, so it stops; with length 300 and 100 elapsed, 116 < 300 and 300 <
        // 500, so it keeps playing.
        long timeElapsed = System.currentTimeMillis() - audioStartTime;
        int audioTotal = audio.getLength();

        if ((timeElapsed + 16 >= audioTotal || audioTotal >= 500)
                && audio.isPlaying(audioId)) {
            audio.stop(audioId);
        }
    }

    @Override
    public String toString() {
        // Produces "[ClassName :: weaponName]", the form that appears in the missing-effect log
        // message.
        return "[" + this.getClass().getSimpleName() + " :: " + weaponName + "]";
    }
}
