/*
 * Base class for pooled projectiles: subclasses move in updateBullet and draw in renderBullet,
 * while updateBody wraps that move with polygon-collision, animation, collider and off-screen
 * steps. The removal paths here all end in destroy2, which plays impact effects once, records
 * accuracy, fires camera shake and calls onDestroy. Static helpers read per-type pool sizes from a
 * key-value file and build each subclass's ObjectPool once. The constructor fills shared lookup
 * tables, keyed by hashed animation names, which initialize consults to pick boosted impact VFX,
 * haptic flashes and camera-shake ids. copyFromData loads spawn values that initialize then reads,
 * and hits flow through canInteractWith, applyDamageTo and applyDamage.
 */
package com.taltavik.newgameproject.bullets;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.collisions.Collision;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.newgameproject.AdditiveObjectManager;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.BulletSpawnerPowerUpVariants;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.ExplosionFrame;
import com.taltavik.newgameproject.FormationBulletSpawner.ScaleRotateFormation;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.ParticleFX;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.SimpleObject;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.VFXData;
import com.taltavik.newgameproject.bullets.enemybullets.CustomBullet;
import com.taltavik.newgameproject.bullets.enemybullets.LaserBullet;
import com.taltavik.newgameproject.bullets.enemybullets.RoundingBullet;
import com.taltavik.newgameproject.bullets.enemybullets.SniperMarkerMissile;
import com.taltavik.newgameproject.bullets.playerbullets.AirStrikeBomb;
import com.taltavik.newgameproject.bullets.playerbullets.AircraftMissile;
import com.taltavik.newgameproject.bullets.playerbullets.HammerBullet;
import com.taltavik.newgameproject.bullets.playerbullets.HomingBullet;
import com.taltavik.newgameproject.bullets.playerbullets.Laser;
import com.taltavik.newgameproject.bullets.playerbullets.NuclearBlasterBullet;
import com.taltavik.newgameproject.bullets.playerbullets.PlasmaGunBullet;
import com.taltavik.newgameproject.bullets.playerbullets.PlayerCustomBullet;
import com.taltavik.newgameproject.bullets.playerbullets.PlayerFireStreamBulletAnimation;
import com.taltavik.newgameproject.bullets.playerbullets.PlayerFireStreamBulletCollider;
import com.taltavik.newgameproject.bullets.playerbullets.PlayerGrenadeBullet;
import com.taltavik.newgameproject.bullets.playerbullets.PlayerMachineGunBullet;
import com.taltavik.newgameproject.bullets.playerbullets.PlayerTankMachineGunBullet;
import com.taltavik.newgameproject.bullets.playerbullets.Rocket;
import com.taltavik.newgameproject.bullets.playerbullets.ShotGunBullet;
import com.taltavik.newgameproject.bullets.playerbullets.WeaponXBullet;
import com.taltavik.newgameproject.bullets.playerbullets.WideGunBullet;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.LoadResources;
import com.taltavik.platform.PlatformService;

import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.EventData;

public abstract class Bullet extends GameObject {
    public static DictionaryKeyValue<Integer, Integer> energyBallIds; //Contains energyball impact ids, for caching
    /**
     * Pool sizes stay 0 until loadPoolSizes finds their key, and drop back to 0 in resetPoolSizes;
     * the create*Pool methods pass them to ObjectPool.populate.
     */
    public static int grenadePoolSize = 0;
    public static int homingPoolSize = 0;
    public static int shotgunPoolSize = 0;
    public static int roundingPoolSize = 0;
    public static int weaponXPoolSize = 0;
    public static int fireGunPoolSize = 0;
    public static int laserPoolSize = 0;
    public static int aircraftMissilePoolSize = 0;
    public static int customPoolSize = 0;
    public static int playerCustomPoolSize = 0;
    public static int airStrikeBombPoolSize = 0;
    public static int sniperMarkerPoolSize = 0;
    public static int plasmaGunPoolSize = 0;
    /**
     * Raw key-value pairs from the last loadPoolSizes call; resetPoolSizes leaves it as an empty
     * dictionary rather than null.
     */
    public static DictionaryKeyValue<String, String> poolConfig = null;
    public static DictionaryKeyValue<Integer, Integer[]> impactCamShakeMap; //Camera shake ids keyed by animation id
    /**
     * Rolling counter, wrapped into 0..48 by copyFromData, that gives each layer-1 bullet a
     * distinct two-digit fraction in its zOrder.
     */
    public static int shotCounter = 0;
    /**
     * Chaser impact VFX chosen by getImpactVfx; the constructor re-parses all three each time a
     * bullet is built, and clearStatics nulls them.
     */
    public static VFXData enemyChaserImpactVfx;
    public static VFXData enemyChaserImpactVfx1;
    public static VFXData waterChaserImpactVfx;


    public static DictionaryKeyValue<Integer, Integer> missileImpactIds; //Contains id of missile impacts, for caching
    public static DictionaryKeyValue<Integer, Integer> vibrationIds; //Animation ids whose impact triggers a vibration
    public static int hammerPoolSize = 0;
    public static int tankMachineGunPoolSize = 0;
    public static int rocketPoolSize = 0;
    public static int wideGunPoolSize = 0;
    public Timer timer;
    public float scale2;
    public boolean useAltImpactVfx;
    public boolean isDrawDisabled;
    public boolean isActiveBullet;
    /**
     * Passed to ScoreManager.accuracy.recordHit when a layer-1 bullet that hit something is
     * destroyed.
     */
    public int scoreValue;
    /**
     * Set from data.owner in copyFromData; release2 releases it, and event 611 and isFlyingTarget
     * read its type and flags.
     */
    public Entity owner;
    /**
     * Animation id spawned through AdditiveVFX on impact when no impactVfx is set; applyAttributes
     * changes it only for a non-zero id.
     */
    public int impactEffectId;
    /**
     * Once true, destroy2 no longer plays impact effects; destroyIfOffScreen sets it so bullets
     * leaving the screen vanish without them.
     */
    public boolean isImpacted = false;
    /**
     * Guards destroy2 so accuracy is recorded at most once per shot; reset clears it.
     */
    public boolean scoreAwarded = false;
    public ExplosionFrame explosionFrame;
    public Bone sprite;
    public float speed;
    public boolean isHiddenBullet;

    public VFXData impactVfx;
    public VFXData altImpactVfx;
    /**
     * Set by checkVfxOverride when the current animation is listed in missileImpactIds;
     * getVfxScale enlarges impacts for such bullets on stage 2.
     */
    public boolean isBoostedVfx;
    public Player shooter;
    public boolean isSpawned;
    public boolean isStuck;
    public boolean isSetup;
    /**
     * Set by applyDamageTo when a hit removed some health; on layer 1 it makes destroy2 record an
     * accuracy hit.
     */
    public boolean hasHit;
    /**
     * When true, onVfxFinished destroys the bullet as soon as its effect ends.
     */
    public boolean destroyOnVfxEnd;

    /**
     * Created in initialize only while Game.isPendingExit is true; destroy2 stops its timeline,
     * resets it and drops the reference.
     */
    public ParticleFX trailFx;
    public Bone jetAnimation;

    /**
     * On a level whose stageIndex is 2, these replace impactVfx and altImpactVfx in
     * playImpactEffects when non-null.
     */
    public VFXData stage2ImpactVfx;
    public VFXData stage2AltImpactVfx;

    public boolean hasCriticalHit;

    /**
     * Shake parameters copied from BulletData and fired by applyCameraShake during destroy2; an id
     * of 0 means no shake.
     */
    public int cameraShakeId = 0;
    public int cameraShakeDuration = 0;
    public int cameraShakeStrength = 0;

    /**
     * Set by checkExplosionShake; when true an impact inside bulletRemoveRect triggers
     * Game.triggerHaptic(400, 0.9f).
     */
    public boolean hasScreenFlash;
    /**
     * Shake id played by CameraController.shakeFromId on impact; copyFromData picks it from
     * BulletData, otherwise assignImpactShake may pick one from impactCamShakeMap while it is
     * still 0.
     */
    public int impactShakeId;

    public boolean isPiercing;
    /**
     * Count of updateBody calls since initialize; snapToCollision does nothing until it reaches 3,
     * so the first two updates never snap.
     */
    public int frameCount;

    /**
     * One entry is chosen at random on each impact; null means the impact is silent.
     */
    public ArrayList<Integer> impactSounds;

    /**
     * Formation owning this bullet's slot; destroy2 frees formationSlot through onBulletRemoved
     * and clears the link so the slot is freed once.
     */
    public ScaleRotateFormation formation;
    public int formationSlot;

    /**
     * Colliders already damaged, keyed by getId(), so canInteractWith applies damage at most once
     * per collider while an entry remains; a repeated id overwrites its entry.
     */
    public DictionaryKeyValue<Integer, Entity> hitEntities = new DictionaryKeyValue<Integer, Entity>();
    /**
     * Set for the duration of release2 so a nested call back into release2 returns at once.
     */
    public boolean isCleaningUp = false;
    /**
     * The value -999 marks "no surface angle"; snapToCollision stores the hit edge's angle here,
     * and playImpactEffects falls back to the velocity direction while it is -999.
     */
    public float impactAngle = -999;

    /**
     * Scratch points reused by snapToCollision, computeSurfaceAngle and getRenderPosition, so
     * collision checks allocate nothing per frame.
     */
    public Point hitPoint, edgeEnd, edgeStart, segmentStart, segmentEnd, lowPoint, highPoint, drawOffset;

    /**
     * bulletType becomes both the GameObject type and typeId; layer selects the rules that differ
     * by layer, such as accuracy scoring and removal rect for layer 1 and animation timing and
     * chaser VFX for layer 2.
     */
    public Bullet(int bulletType, int layer) {
        super(bulletType);
        layerIndex = layer;
        typeId = bulletType;
        isStatic = true;
        isProjectile = true;
        explosionFrame = new ExplosionFrame();
        // Self-reference in the inherited bullet field, which isPiercingHit and drawBody read
        // through it.
        bullet = this;
        isDrawDisabled = false;

        enemyChaserImpactVfx = VFXData.parseDefault("timelineFX/air/enemyChaserImpact");
        enemyChaserImpactVfx1 = VFXData.parseDefault("timelineFX/air/enemyChaserImpact1");
        waterChaserImpactVfx = VFXData.parseDefault("timelineFX/waterExplosion/water_chaserImpact");

        hitPoint = new Point();
        edgeEnd = new Point();
        edgeStart = new Point();
        segmentStart = new Point();
        segmentEnd = new Point();
        lowPoint = new Point();
        highPoint = new Point();
        drawOffset = new Point();

        //Cache missile impact ids
        if (missileImpactIds == null) {
            // Built only by the first constructor after startup or after clearStatics; each name
            // in the event's comma list is hashed and stored with value 1, so the table works as a
            // set. If no event named missleImpact exists, the table stays empty but non-null and
            // is not rebuilt.
            missileImpactIds = new DictionaryKeyValue<Integer, Integer>();
            for (EventData entry : BitmapCacher.vfxSkeleton.skeletonData.getEvents()) {
                if (entry.getName().equals("missleImpact")) {
                    String[] anims = Utility.splitString(entry.getString(), ",");

                    for (int i = 0; i < anims.length; i++) {
                        Debug.print("missile: " + anims[i]);
                        missileImpactIds.put(PlatformService.hashString(anims[i]), 1);
                    }

                    // Only the first matching event counts; any later event with the same name is
                    // ignored.
                    break;

                }
            }
        }

        //Cache vibration ids
        if (vibrationIds == null) {
            // Same scheme for the vibrationList event; clearStatics does not null this table, so
            // it keeps its first contents afterwards.
            vibrationIds = new DictionaryKeyValue<Integer, Integer>();
            for (EventData entry : BitmapCacher.vfxSkeleton.skeletonData.getEvents()) {
                if (entry.getName().equals("vibrationList")) {
                    String[] anims = Utility.splitString(entry.getString(), ",");


                    for (int i = 0; i < anims.length; i++) {
                        Debug.print("vibrationList: " + anims[i]);
                        vibrationIds.put(PlatformService.hashString(anims[i]), 1);
                    }

                    break;

                }
            }
        }

        //Cache energyBall ids
        if (energyBallIds == null) {
            energyBallIds = new DictionaryKeyValue<Integer, Integer>();
            // Read from enemyBulletsDefaultSkeleton rather than vfxSkeleton, unlike the two tables
            // above.
            for (EventData entry : BitmapCacher.enemyBulletsDefaultSkeleton.skeletonData.getEvents()) {
                if (entry.getName().equals("energyBall")) {
                    String[] anims = Utility.splitString(entry.getString(), ",");


                    for (int i = 0; i < anims.length; i++)
                        energyBallIds.put(PlatformService.hashString(anims[i]), 1);

                    break;

                }
            }
        }

        //Populate camera shake ids
        if (impactCamShakeMap == null) {
            // Each CSV key is an animation name and its value a comma list of shake names, and
            // both sides are hashed; a value of "a,b" yields a two-element array from which
            // assignImpactShake picks one at random.
            ConfigrationAttributes attr = new ConfigrationAttributes("Configs/GameObjects/BulletImpactCamShake.csv");
            impactCamShakeMap = new DictionaryKeyValue<Integer, Integer[]>();

            Iterator<String> keys = attr.dictionary.iterator2();
            while (keys.hasNext()) {
                String key = keys.next();
                String value = attr.dictionary.get(key);

                int k = PlatformService.hashString(key);

                //Split value
                String[] temp = Utility.splitString(value, ",");
                Integer[] ids = new Integer[temp.length];

                for (int i = 0; i < temp.length; i++)
                    ids[i] = PlatformService.hashString(temp[i]);

                impactCamShakeMap.put(k, ids);
            }
        }
    }

    /**
     * Does nothing; the create*Pool methods below build the pools instead.
     */
    static public void initPool(ObjectPool bulletPool, Class<?> aClass) {
    }

    /**
     * Nulls the chaser VFX, poolConfig and two of the id tables, so the next constructor rebuilds
     * missileImpactIds and energyBallIds; vibrationIds and impactCamShakeMap keep their contents.
     */
    public static void clearStatics() {
        enemyChaserImpactVfx = null;
        enemyChaserImpactVfx1 = null;
        waterChaserImpactVfx = null;
        poolConfig = null;
        missileImpactIds = null;
        energyBallIds = null;
    }

    /**
     * Reads a key-value file and copies each recognised key into its static size; a missing key
     * leaves the previous size, which is 0 after resetPoolSizes. Integer.parseInt throws
     * NumberFormatException for a value that is not a plain integer, and nothing here catches it,
     * so such a value stops the remaining keys from being read.
     */
    public static void loadPoolSizes(String path) {
        poolConfig = LoadResources.loadKeyValueFile(path);
        if (poolConfig.containsKey("pistolBulletsPool")) {
            int pistolBulletPoolSize = Integer.parseInt(poolConfig.get("pistolBulletsPool"));
        }

        if (poolConfig.containsKey("hammerBulletPool")) {
            hammerPoolSize = Integer.parseInt(poolConfig.get("hammerBulletPool"));
        }
        if (poolConfig.containsKey("playerTankMachineGunBulletPool")) {
            tankMachineGunPoolSize = Integer.parseInt(poolConfig.get("playerTankMachineGunBulletPool"));
        }
        if (poolConfig.containsKey("rocketPool")) {
            rocketPoolSize = Integer.parseInt(poolConfig.get("rocketPool"));
        }
        if (poolConfig.containsKey("gatlingBulletPool")) {
            int gatlingBulletPoolSize = Integer.parseInt(poolConfig.get("gatlingBulletPool"));
        }
        if (poolConfig.containsKey("wideGunBulletPool")) {
            wideGunPoolSize = Integer.parseInt(poolConfig.get("wideGunBulletPool"));
        }
        if (poolConfig.containsKey("magnumPistolBulletPool")) {
            int magnumPistolBulletPool = Integer.parseInt(poolConfig.get("magnumPistolBulletPool"));
        }
        if (poolConfig.containsKey("grenadePool")) {
            grenadePoolSize = Integer.parseInt(poolConfig.get("grenadePool"));
        }
        if (poolConfig.containsKey("handGrenadePool")) {
            int handGrenadePoolSize = Integer.parseInt(poolConfig.get("handGrenadePool"));
        }
        if (poolConfig.containsKey("homingBulletPool")) {
            homingPoolSize = Integer.parseInt(poolConfig.get("homingBulletPool"));
        }
        if (poolConfig.containsKey("shotgunBulletPool")) {
            shotgunPoolSize = Integer.parseInt(poolConfig.get("shotgunBulletPool"));
        }
        if (poolConfig.containsKey("cannonBallBulletPool")) {
            int cannonBallBulletPoolSize = Integer.parseInt(poolConfig.get("cannonBallBulletPool"));
        }
        if (poolConfig.containsKey("sideCollidingBulletPool")) {
            int sideCollidingBulletPoolSize = Integer.parseInt(poolConfig.get("sideCollidingBulletPool"));
        }
        if (poolConfig.containsKey("bouncyBallBulletPool")) {
            int bouncyBallBulletPoolSize = Integer.parseInt(poolConfig.get("bouncyBallBulletPool"));
        }
        if (poolConfig.containsKey("chainLightningPool")) {
            int chainLightningPoolSize = Integer.parseInt(poolConfig.get("chainLightningPool"));
        }
        if (poolConfig.containsKey("bugBossRoofBombPool")) {
            int bugBossRoofBombPoolSize = Integer.parseInt(poolConfig.get("bugBossRoofBombPool"));
        }
        if (poolConfig.containsKey("rifleBulletPool")) {
            int rifleBulletPool = Integer.parseInt(poolConfig.get("rifleBulletPool"));
        }
        if (poolConfig.containsKey("grenadeBulletPool")) {
            int grenadeBulletPool = Integer.parseInt(poolConfig.get("grenadeBulletPool"));
        }
        if (poolConfig.containsKey("helicopterBulletPool")) {
            int helicopterBulletPool = Integer.parseInt(poolConfig.get("helicopterBulletPool"));
        }
        if (poolConfig.containsKey("chaserBulletPool")) {
            int chaserBulletPool = Integer.parseInt(poolConfig.get("chaserBulletPool"));
        }

        if (poolConfig.containsKey("roundingBulletPool")) {
            roundingPoolSize = Integer.parseInt(poolConfig.get("roundingBulletPool"));
        }

        if (poolConfig.containsKey("weaponXBulletPool")) {
            weaponXPoolSize = Integer.parseInt(poolConfig.get("weaponXBulletPool"));
        }

        if (poolConfig.containsKey("fireGunBulletPool")) {
            fireGunPoolSize = Integer.parseInt(poolConfig.get("fireGunBulletPool"));
        }

        if (poolConfig.containsKey("aircraftMissilePool")) {
            aircraftMissilePoolSize = Integer.parseInt(poolConfig.get("aircraftMissilePool"));
        }

        if (poolConfig.containsKey("bouncyBulletPool")) {
            int bouncyBulletPool = Integer.parseInt(poolConfig.get("bouncyBulletPool"));
        }

        if (poolConfig.containsKey("airStrikeBombPool")) {
            airStrikeBombPoolSize = Integer.parseInt(poolConfig.get("airStrikeBombPool"));
        }

        if (poolConfig.containsKey("sniperMarkerMissilePool")) {
            sniperMarkerPoolSize = Integer.parseInt(poolConfig.get("sniperMarkerMissilePool"));
        }

        if (poolConfig.containsKey("machineGunBulletPool")) {
            int machineGunBulletPool = Integer.parseInt(poolConfig.get("machineGunBulletPool"));
        }
        if (poolConfig.containsKey("laserBulletPool")) {
            laserPoolSize = Integer.parseInt(poolConfig.get("laserBulletPool"));
        }
        if (poolConfig.containsKey("bazookaBulletPool")) {
            int bazookaBulletPoolSize = Integer.parseInt(poolConfig.get("bazookaBulletPool"));
        }
        if (poolConfig.containsKey("magneticBulletPool")) {
            int magneticBulletPool = Integer.parseInt(poolConfig.get("magneticBulletPool"));
        }
        if (poolConfig.containsKey("customBulletPool")) {
            customPoolSize = Integer.parseInt(poolConfig.get("customBulletPool"));
        }
        if (poolConfig.containsKey("playerCustomBulletPool")) {
            playerCustomPoolSize = Integer.parseInt(poolConfig.get("playerCustomBulletPool"));
        }

        if (poolConfig.containsKey("rainingBulletPool")) {
            int rainingBulletPool = Integer.parseInt(poolConfig.get("rainingBulletPool"));
        }
        if (poolConfig.containsKey("airMissilePool")) {
            int airMissilePool = Integer.parseInt(poolConfig.get("airMissilePool"));
        }
        if (poolConfig.containsKey("alienGunBullet")) {
            int alienGunBullet = Integer.parseInt(poolConfig.get("alienGunBullet"));
        }
        if (poolConfig.containsKey("plasmaGunBullet")) {
            // The key here has no Pool suffix; its size is used by both createPlasmaGunPool and
            // createNuclearBlasterPool.
            plasmaGunPoolSize = Integer.parseInt(poolConfig.get("plasmaGunBullet"));
        }
        if (poolConfig.containsKey("sagittariusBossBullet")) {
            int sagittariusBossBullet = Integer.parseInt(poolConfig.get("sagittariusBossBullet"));
        }
        if (poolConfig.containsKey("scorpioLaserPool")) {
            int scorpioLaserPoolSize = Integer.parseInt(poolConfig.get("scorpioLaserPool"));
        }
        if (poolConfig.containsKey("scorpioBulletPool")) {
            int scorpioBulletPoolSize = Integer.parseInt(poolConfig.get("scorpioBulletPool"));
        }
        if (poolConfig.containsKey("komodoAirBulletPool")) {
            int komodoAirBulletPool = Integer.parseInt(poolConfig.get("komodoAirBulletPool"));
        }
        if (poolConfig.containsKey("komodoMissilePool")) {
            int komodoMissilePool = Integer.parseInt(poolConfig.get("komodoMissilePool"));
        }
        if (poolConfig.containsKey("energyWavePool")) {
            int energyWavePool = Integer.parseInt(poolConfig.get("energyWavePool"));
        }
        if (poolConfig.containsKey("energyWaveJumBossPool")) {
            int energyWaveJumBossPool = Integer.parseInt(poolConfig.get("energyWaveJumBossPool"));
        }
        if (poolConfig.containsKey("wallMachineLaserPool")) {
            int wallMachineLaserPool = Integer.parseInt(poolConfig.get("wallMachineLaserPool"));
        }
    }

    /**
     * Ends with every size at 0 and poolConfig as a new empty dictionary, so lookups after a reset
     * find no keys instead of meeting null.
     */
    public static void resetPoolSizes() {
        grenadePoolSize = 0;
        homingPoolSize = 0;
        shotgunPoolSize = 0;
        roundingPoolSize = 0;
        weaponXPoolSize = 0;
        fireGunPoolSize = 0;
        laserPoolSize = 0;
        aircraftMissilePoolSize = 0;
        hammerPoolSize = 0;
        tankMachineGunPoolSize = 0;
        rocketPoolSize = 0;
        wideGunPoolSize = 0;
        customPoolSize = 0;
        playerCustomPoolSize = 0;
        airStrikeBombPoolSize = 0;
        sniperMarkerPoolSize = 0;
        plasmaGunPoolSize = 0;
        poolConfig = null;
        grenadePoolSize = 0;
        homingPoolSize = 0;
        shotgunPoolSize = 0;
        roundingPoolSize = 0;
        weaponXPoolSize = 0;
        fireGunPoolSize = 0;
        laserPoolSize = 0;
        aircraftMissilePoolSize = 0;
        hammerPoolSize = 0;
        tankMachineGunPoolSize = 0;
        rocketPoolSize = 0;
        wideGunPoolSize = 0;
        customPoolSize = 0;
        playerCustomPoolSize = 0;
        airStrikeBombPoolSize = 0;
        sniperMarkerPoolSize = 0;
        plasmaGunPoolSize = 0;
        poolConfig = new DictionaryKeyValue<String, String>();

        grenadePoolSize = 0;
        homingPoolSize = 0;
        shotgunPoolSize = 0;
        roundingPoolSize = 0;
        weaponXPoolSize = 0;
        fireGunPoolSize = 0;
        laserPoolSize = 0;
        aircraftMissilePoolSize = 0;
        hammerPoolSize = 0;
        tankMachineGunPoolSize = 0;
        rocketPoolSize = 0;
        wideGunPoolSize = 0;
        customPoolSize = 0;
        playerCustomPoolSize = 0;
        airStrikeBombPoolSize = 0;
        sniperMarkerPoolSize = 0;
        plasmaGunPoolSize = 0;
        poolConfig = new DictionaryKeyValue<String, String>();
    }

    /**
     * Logs at level 2 that a named pool had no free bullet.
     */
    public static void logEmptyPool(String name) {
        Debug.printWithLevel("bulletPoolEmpty: " + name, (short) 2);
    }

    /**
     * On stage index 2 the water variant is always returned; elsewhere a coin flip picks one of
     * the two air variants, so consecutive impacts can differ.
     */
    public static VFXData getImpactVfx() {
        return ViewGameplay.playerQuery.getLevel().stageIndex == 2 ? waterChaserImpactVfx : (PlatformService.randomBoolean() ? enemyChaserImpactVfx1 : enemyChaserImpactVfx);
    }

    /**
     * The pool builders share one pattern: return if the subclass's static pool exists, so
     * repeated calls cost nothing; otherwise construct and populate with the size from
     * loadPoolSizes. The pool field is assigned before populate, so after a populate that throws,
     * the exception is logged and later calls see a non-null pool and return.
     */
    public static void createAircraftMissilePool() {
        if (AircraftMissile.aircraftMissilePool != null)
            return;
        try {
            AircraftMissile.aircraftMissilePool = new ObjectPool();
            AircraftMissile.aircraftMissilePool.populate(AircraftMissile.class, aircraftMissilePoolSize);
        } catch (Exception e) {
            Debug.print("Error creating bulletPool for Aircraft Missile");
            if (Game.isDebugLogging) e.printStackTrace();
        }
    }

    public static void createAirStrikePool() {
        if (AirStrikeBomb.airStrikeBombPool != null)
            return;
        try {
            AirStrikeBomb.airStrikeBombPool = new ObjectPool();
            AirStrikeBomb.airStrikeBombPool.populate(AirStrikeBomb.class, airStrikeBombPoolSize);
        } catch (Exception e) {
            Debug.print("Error creating bulletPool for AirStrike bombs");
            if (Game.isDebugLogging) e.printStackTrace();
        }
    }

    /**
     * Returns without building when the active BulletSpawnerPowerUpVariants map's first path
     * contains "playerGuns"; it indexes mapPaths[0], so such a map needs at least one path. After
     * filling the pool it also runs CustomBullet.initSpecialBulletIds.
     */
    public static void createCustomBulletPool() {
        if (BulletSpawnerPowerUpVariants.map != null && BulletSpawnerPowerUpVariants.map.mapPaths[0].contains("playerGuns"))
            return;
        if (CustomBullet.objectPool != null)
            return;
        try {
            CustomBullet.objectPool = new ObjectPool();
            CustomBullet.objectPool.populate(CustomBullet.class, customPoolSize);
            CustomBullet.initSpecialBulletIds();
        } catch (Exception e) {
            Debug.print("Error creating bulletPool for Custom Bullets");
            if (Game.isDebugLogging) e.printStackTrace();
        }
    }

    /**
     * Builds the tank machine gun and fire-stream pools, each skipped if it already exists.
     */
    public static void createBasicPools() {
        createTankMachineGunPool();
        createFireStreamPool();
    }

    public static void createHammerPool() {
        if (HammerBullet.pool != null)
            return;
        try {
            HammerBullet.pool = new ObjectPool();
            HammerBullet.pool.populate(HammerBullet.class, hammerPoolSize);
        } catch (Exception e) {
            Debug.print("Error creating bulletPool for Hammer bullets");
            if (Game.isDebugLogging) e.printStackTrace();
        }
    }

    public static void createHomingPool() {
        if (HomingBullet.pool != null)
            return;
        try {
            HomingBullet.pool = new ObjectPool();
            HomingBullet.pool.populate(HomingBullet.class, homingPoolSize);
        } catch (Exception e) {
            Debug.print("Error creating bulletPool for HomingBullet");
            if (Game.isDebugLogging) e.printStackTrace();
        }
    }

    public static void createEnemyLaserPool() {
        if (LaserBullet.pool != null)
            return;
        try {
            LaserBullet.pool = new ObjectPool();
            LaserBullet.pool.populate(LaserBullet.class, laserPoolSize);
        } catch (Exception e) {
            Debug.print("Error creating bulletPool for LaserBullet");
            if (Game.isDebugLogging) e.printStackTrace();
        }
    }

    /**
     * The player laser pool size is fixed at 2 and not read from poolConfig.
     */
    public static void createLaserPool() {
        if (Laser.pool != null)
            return;
        try {
            Laser.pool = new ObjectPool();
            Laser.pool.populate(Laser.class, 2);
        } catch (Exception e) {
            Debug.print("Error creating bulletPool for Laser");
            if (Game.isDebugLogging) e.printStackTrace();
        }
    }

    /**
     * Sized by plasmaGunPoolSize, the same size as the plasma gun pool.
     */
    public static void createNuclearBlasterPool() {
        if (NuclearBlasterBullet.pool != null)
            return;
        try {
            NuclearBlasterBullet.pool = new ObjectPool();
            NuclearBlasterBullet.pool.populate(NuclearBlasterBullet.class, plasmaGunPoolSize);
        } catch (Exception e) {
            Debug.print("Error creating bulletPool for NuclearBlasterBullet");
            if (Game.isDebugLogging) e.printStackTrace();
        }
    }

    public static void createPlasmaGunPool() {
        if (PlasmaGunBullet.pool != null)
            return;
        try {
            PlasmaGunBullet.pool = new ObjectPool();
            PlasmaGunBullet.pool.populate(PlasmaGunBullet.class, plasmaGunPoolSize);
        } catch (Exception e) {
            Debug.print("Error creating bulletPool for Plasma Gun");
            if (Game.isDebugLogging) e.printStackTrace();
        }
    }

    public static void createPlayerCustomPool() {
        if (PlayerCustomBullet.pool != null)
            return;
        try {
            PlayerCustomBullet.pool = new ObjectPool();
            PlayerCustomBullet.pool.populate(PlayerCustomBullet.class, playerCustomPoolSize);
        } catch (Exception e) {
            Debug.print("Error creating bulletPool for Player Custom Bullets");
            if (Game.isDebugLogging) e.printStackTrace();
        }
    }

    /**
     * Builds two pools: the animation pool sized by fireGunPoolSize and the collider pool fixed at
     * 10. Only the animation pool is checked by the guard, so the collider pool is created
     * whenever the animation pool is null.
     */
    public static void createFireStreamPool() {
        if (PlayerFireStreamBulletAnimation.pool != null)
            return;

        try {
            PlayerFireStreamBulletAnimation.pool = new ObjectPool();
            PlayerFireStreamBulletAnimation.pool.populate(PlayerFireStreamBulletAnimation.class, fireGunPoolSize);

            PlayerFireStreamBulletCollider.pool = new ObjectPool();
            PlayerFireStreamBulletCollider.pool.populate(PlayerFireStreamBulletCollider.class, 10);
        } catch (Exception e) {
            Debug.print("Error creating bulletPool for FireBall");
            if (Game.isDebugLogging) e.printStackTrace();
        }

    }

    public static void createGrenadePool() {
        if (PlayerGrenadeBullet.pool != null)
            return;
        try {
            PlayerGrenadeBullet.pool = new ObjectPool();
            PlayerGrenadeBullet.pool.populate(PlayerGrenadeBullet.class, grenadePoolSize);
        } catch (Exception e) {
            Debug.print("Error creating bulletPool for PlayerGrenadeBullet");
            if (Game.isDebugLogging) e.printStackTrace();
        }
    }

    /**
     * Sized by tankMachineGunPoolSize, shared with createTankMachineGunPool.
     */
    public static void createMachineGunPool() {
        if (PlayerMachineGunBullet.pool != null)
            return;
        try {
            PlayerMachineGunBullet.pool = new ObjectPool();
            PlayerMachineGunBullet.pool.populate(PlayerMachineGunBullet.class, tankMachineGunPoolSize);
        } catch (Exception e) {
            Debug.print("Error creating bulletPool for PlayerMachineGun");
            if (Game.isDebugLogging) e.printStackTrace();
        }
    }

    public static void createTankMachineGunPool() {
        if (PlayerTankMachineGunBullet.pool != null)
            return;
        try {
            PlayerTankMachineGunBullet.pool = new ObjectPool();
            PlayerTankMachineGunBullet.pool.populate(PlayerTankMachineGunBullet.class, tankMachineGunPoolSize);
        } catch (Exception e) {
            Debug.print("Error creating machine gun for Pistol");
            if (Game.isDebugLogging) e.printStackTrace();
        }
    }

    public static void createRocketPool() {
        if (Rocket.pool != null)
            return;
        try {
            Rocket.pool = new ObjectPool();
            Rocket.pool.populate(Rocket.class, rocketPoolSize);
        } catch (Exception e) {
            Debug.print("Error creating bulletPool for Rocket");
            if (Game.isDebugLogging) e.printStackTrace();
        }
    }

    public static void createRoundingPool() {
        if (RoundingBullet.pool != null)
            return;
        try {
            RoundingBullet.pool = new ObjectPool();
            RoundingBullet.pool.populate(RoundingBullet.class, roundingPoolSize);
        } catch (Exception e) {
            Debug.print("Error creating bulletPool for RoundingBullet");
            if (Game.isDebugLogging) e.printStackTrace();
        }
    }

    public static void createShotGunPool() {
        if (ShotGunBullet.pool != null)
            return;
        try {
            ShotGunBullet.pool = new ObjectPool();
            ShotGunBullet.pool.populate(ShotGunBullet.class, shotgunPoolSize);
        } catch (Exception e) {
            Debug.print("Error creating bulletPool for ShotGun");
            if (Game.isDebugLogging) e.printStackTrace();
        }
    }

    public static void createSniperMissilePool() {
        if (SniperMarkerMissile.missilePool != null)
            return;

        try {
            SniperMarkerMissile.missilePool = new ObjectPool();
            SniperMarkerMissile.missilePool.populate(SniperMarkerMissile.class, sniperMarkerPoolSize);
        } catch (Exception e) {
            Debug.print("Error creating bulletPool for Sniper Marker Missile");
            if (Game.isDebugLogging) e.printStackTrace();
        }
    }

    public static void createWeaponXPool() {
        if (WeaponXBullet.weaponXPool != null)
            return;

        try {
            WeaponXBullet.weaponXPool = new ObjectPool();
            WeaponXBullet.weaponXPool.populate(WeaponXBullet.class, weaponXPoolSize);
        } catch (Exception e) {
            Debug.print("Error creating bulletPool for WeaponXBullet");
            if (Game.isDebugLogging) e.printStackTrace();
        }

    }

    public static void createWideGunPool() {
        if (WideGunBullet.wideGunPool != null)
            return;
        try {
            WideGunBullet.wideGunPool = new ObjectPool();
            WideGunBullet.wideGunPool.populate(WideGunBullet.class, wideGunPoolSize);
        } catch (Exception e) {
            Debug.print("Error creating bulletPool for WideGun");
            if (Game.isDebugLogging) e.printStackTrace();
        }
    }

    /**
     * Releases and drops the timer, owner and explosion frame and drops the sprite; the owner's
     * own release2 runs as part of this. Afterwards explosionFrame is null until something assigns
     * a new one, since only the constructor creates it here.
     */
    @Override
    public void release2() {
        if (isCleaningUp) return;
        isCleaningUp = true;

        if (timer != null) timer.clearBusy();
        timer = null;
        if (owner != null) owner.release2();
        owner = null;
        if (explosionFrame != null) explosionFrame.release2();
        explosionFrame = null;
        sprite = null;
        isCleaningUp = false;
    }

    /**
     * True when y decreased since the last frame or y velocity is negative; checkPolygonCollision
     * uses it to let bullets pass colliders flagged ignoresRisingBullets.
     */
    public boolean isOutOfBounds() {
        return position.y < lastY || velocity.y < 0;
    }

    /**
     * Returns at once for bullets with flippedX set. Otherwise the steps run in order: free the
     * formation slot, zero health, record accuracy, play impact effects unless already impacted,
     * stop the trail, shake the camera, call the subclass's onDestroy and only then flag the
     * bullet as removed.
     */
    public void destroy2() {
        if (flippedX) return;
        if (formation != null) {
            formation.onBulletRemoved(formationSlot);
            formation = null;
        }
        health = 0;
        if (layerIndex == 1) {
            if (hasHit) {
                if (!scoreAwarded) {
                    // typeId 115 is excluded from accuracy scoring, so it never sets scoreAwarded
                    // here.
                    if (typeId != 115) {
                        ScoreManager.accuracy.recordHit(scoreValue);
                        setScoreAwarded(true);
                    }
                }
                if (hasCriticalHit) {
                    hasCriticalHit = false;
                }
            }
        }
        // Bullets destroyed off-screen or via markImpacted already have isImpacted set and skip
        // this.
        if (!isImpacted) {
            playImpactEffects();
        }
        if (trailFx != null) {
            trailFx.stopTimeline();
            trailFx.reset();
            trailFx = null;
        }
        applyCameraShake();
        onDestroy();
        setRemoved(true);
    }

    /**
     * Health here is the target health the bullet can still remove; at 0.2 or below it first snaps
     * onto the collider's edge when that has a collision shape, so effects appear at the surface,
     * then is destroyed. With health 1 and a hit of 0.85, 0.15 remains and the bullet is
     * destroyed.
     */
    public void applyDamage(float hit, GameObject collider) {
        health -= hit;
        if (health <= 0.2f) {
            if (collider.collision != null) resolveCollision(collider);
            destroy2();
        }
    }

    public abstract void onDestroy();

    /**
     * The first contact with each collider applies damage, records it and runs onPostHit; later
     * contacts with the same id skip all three. onHitTarget runs on each contact except for an
     * immune or undamageable player, which returns first. The result is always false, so the
     * bullet's effects happen here and the return value never reports an interaction.
     */
    @Override
    public boolean canInteractWith(GameObject collider) {
        if (hitEntities.get(collider.getId()) == null) {
            // Colliders with typeId 100 are cast to Player for the immunity check.
            if (collider.typeId == 100 && (((Player) collider).isImmune || !((Player) collider).canTakeDamage()))
                return false;

            applyDamageTo(collider);
            registerHit(collider);
            onPostHit(collider);
        }
        onHitTarget(collider);
        return false;
    }

    /**
     * Called once per newly damaged collider, right after registerHit.
     */
    public abstract void onPostHit(GameObject gameObject);

    /**
     * Called on every contact that gets past the player-immunity check, including repeated
     * contacts with an already damaged collider.
     */
    public abstract void onHitTarget(GameObject gameObject);

    /**
     * Makes destroy2 skip impact effects for this shot.
     */
    public void markImpacted() {
        isImpacted = true;
    }

    /**
     * Destroys the bullet only when its data asked for destroyOnVfxEnd.
     */
    public void onVfxFinished(VFXData vfxData) {
        if (destroyOnVfxEnd) destroy2();
    }

    /**
     * Picks one of two paths: an additive animation by impactEffectId when no impactVfx is set, or
     * a VFXData effect. Stage 2 overrides are applied after the alt swap, so on stage 2 a non-null
     * stage2ImpactVfx replaces even the alt VFX.
     */
    public void playImpactEffects() {
        if (useAltImpactVfx) impactVfx = altImpactVfx;

        if (impactShakeId != 0) {
            String logTag = Debug.debugMode ? (this + " impact") : null;
            CameraController.shakeFromId(impactShakeId, logTag);
        }

        if (ViewGameplay.playerQuery.getLevel().stageIndex == 2) {
            if (stage2ImpactVfx != null) impactVfx = stage2ImpactVfx;
            if (stage2AltImpactVfx != null) altImpactVfx = stage2AltImpactVfx;
        }

        if (impactEffectId != 0 && impactVfx == null) {
            //spawn animation impact
            float angle = impactAngle == -999 ? Utility.atan2Degrees(velocity.x, -velocity.y) : impactAngle;
            angle += 90;
            // The animation is drawn at 0.4 of the bullet's x scale.
            AdditiveVFX.spawn(impactEffectId, getRenderPosition(), false, 1, angle, getScaleX() * 0.4f, false, this);
            if (hasScreenFlash && Utility.isEntityInRect(this, PolygonMap.bulletRemoveRect))
                Game.triggerHaptic(400, 0.9f);

        } else if (impactVfx != null) {
            // Impacts outside bulletRemoveRect return here, so they also skip the impact sound and
            // leave isImpacted false.
            if (!Utility.isEntityInRect(this, PolygonMap.bulletRemoveRect)) return;
            if (hasScreenFlash) Game.triggerHaptic(400, 0.9f);

            // Size is sprite x scale times bullet x scale times getVfxScale: sprite 0.8 and bullet
            // 1.25 give 1.0, and a boosted layer-2 bullet on stage 2 multiplies that by 1.5.
            float scale = sprite != null ? sprite.getScaleX() : 1;
            float a = impactAngle == -999 ? Utility.atan2Degrees(velocity.x, -velocity.y) + 90 : impactAngle;
            scale *= getScaleX();
            try {
                Entity vfx = VFXData.createVFXAtPoint(impactVfx, getRenderPosition(), false, 1, a, scale * getVfxScale(), false, this, false, null);
                // ParticleFX effects also get their timeline updated with the negated angle.
                if (vfx instanceof ParticleFX) ((ParticleFX) vfx).updateTimeline(-a);
            } catch (Exception e) {
                if (Game.isDebugLogging) e.printStackTrace();
            }
        }

        if (impactSounds != null) {
            // One sound is chosen at random per impact from the list copied from BulletData.
            int soundId = impactSounds.get(PlatformService.randomIntBelow(impactSounds.size()));
            SoundManager.playSound(soundId, false);
        }

        isImpacted = true;
    }

    /**
     * A piercing bullet meeting an entity that fails isPiercingHit takes no damage and sends that
     * entity event 12; when the entity is a Bullet, its onChildAdded snaps to this bullet's
     * collider and destroys itself. Otherwise the hit drains health, with destruction at 0 or
     * below rather than applyDamage's 0.2.
     */
    @Override
    public void onAttachedTo(Entity gameobject, float hit) {
        //ignore piercing hit
        if (isPiercing && !isPiercingHit(gameobject)) {
            gameobject.onChildAdded(12, this);

        } else {
            health -= hit;
            if (health <= 0) {
                destroy2();
            }
        }
    }

    /**
     * Resets per-shot counters, decides trail particles, then runs the lookups that set
     * isBoostedVfx, hasScreenFlash and impactShakeId. It reads useAltImpactVfx, which copyFromData
     * sets, and the current animation, whose frameIndex keys every lookup.
     */
    public void initialize(BulletData data) {
        frameCount = 0;
        impactAngle = -999;
        // isGUIEntity is false only while the current canvas viewId is 500 or 524.
        isGUIEntity = !(GameManager.currentCanvas.viewId == 500 || GameManager.currentCanvas.viewId == 524);

        adjustScale();
        //Attach trail particles to the jet bone
        if (useAltImpactVfx && data != null && data.altTrailFx != null) {
            if (Game.isPendingExit) {
                // The trail follows the "jet" bone when the skeleton has one, else the root bone,
                // scaled by both bone and bullet; on stage 2 the stage-2 trail data is used.
                jetAnimation = animation.spineSkeleton.skeleton.findBone("jet");
                if (jetAnimation == null) jetAnimation = animation.spineSkeleton.skeleton.getRootBone();
                trailFx = ParticleFX.create((ViewGameplay.playerQuery.getLevel().stageIndex == 2 ? data.stage2AltTrailFx : data.altTrailFx), jetAnimation.getWorldX(), jetAnimation.getWorldY(), true, -1, 0, jetAnimation.getScaleX() * getScaleX(), false, 255, 255, 255, 255, jetAnimation, this, false, false, true);

                // Gives the trail a zOrder just above the bullet's own.
                trailFx.zOrder = zOrder + 0.001f;

            }
        } else if (data != null && data.trailFx != null && Game.isPendingExit) {
            jetAnimation = animation.spineSkeleton.skeleton.findBone("jet");
            if (jetAnimation == null) jetAnimation = animation.spineSkeleton.skeleton.getRootBone();
            trailFx = ParticleFX.create((ViewGameplay.playerQuery.getLevel().stageIndex == 2 ? data.stage2TrailFx : data.trailFx), jetAnimation.getWorldX(), jetAnimation.getWorldY(), true, -1, 0, jetAnimation.getScaleX() * getScaleX(), false, 255, 255, 255, 255, jetAnimation, this, false, false, true);
            trailFx.zOrder = zOrder + 0.001f;
        }

        checkVfxOverride();
        checkEnergyBall();

        //Check whether the current animation's impact triggers a vibration
        checkExplosionShake();

        assignImpactShake();
    }

    /**
     * Layer 2 bullets animate with the frame's delta; all other layers use Player.animationTime
     * instead.
     */
    @Override
    public void setSkeletonTime(float deltaTime) {
        if (layerIndex == 2)
            super.setSkeletonTime(deltaTime);
        else super.setSkeletonTime(Player.animationTime);
    }

    /**
     * Several fields receive BulletData values under other names: position takes (angle, startX,
     * rotationSpeed), rotation takes startY, scale takes (endX, endY), the angle field takes
     * velocityX and velocity takes (controlX, controlY). A pooled bullet keeps its earlier
     * impactShakeId when data.impactShakeIds is null.
     */
    public void copyFromData(BulletData data) {
        setOnGround = data.onGround;
        shooter = data.owner;
        destroyOnVfxEnd = data.destroyOnVfxEnd;
        impactVfx = data.hitEffect;
        altImpactVfx = data.altImpactVfx;
        isPiercing = data.isPiercing;

        stage2ImpactVfx = data.stage2ImpactVfx;
        stage2AltImpactVfx = data.stage2AltImpactVfx;
        owner = data.owner;
        if (layerIndex == 1) {
            // With rotationSpeed 3.7 and shotCounter 5, the string is "3.05", so zOrder is 3.05
            // and the counter becomes 6; at 49 the modulo returns it to 0.
            shotCounter %= 49;
            String zIndex = (shotCounter <= 9 ? ("0" + shotCounter) : (shotCounter + ""));
            zOrder = Float.parseFloat(((int) data.rotationSpeed + "." + zIndex));
            shotCounter++;
        } else {
            zOrder = data.rotationSpeed;
        }
        if (data.impactShakeIds != null)
            impactShakeId = data.impactShakeIds[PlatformService.randomIntBelow(data.impactShakeIds.length)];
        position.set(data.angle, data.startX, data.rotationSpeed);
        rotation = data.startY;
        setScale(data.endX, data.endY);
        angle = data.velocityX;
        velocity.set(data.controlX, data.controlY);
        useAltImpactVfx = data.useAltImpactVfx;

        cameraShakeId = data.cameraShakeId;
        cameraShakeDuration = data.cameraShakeDuration;
        cameraShakeStrength = data.cameraShakeStrength;

        VFXData trailVfx = data.trailEffect;
        impactSounds = data.impactSounds;
    }

    /**
     * True only for an entity carrying a bullet whose useAltImpactVfx is set; null entities and
     * non-bullets give false.
     */
    public final boolean isPiercingHit(Entity obj) {
        return obj != null && obj.bullet != null && obj.bullet.useAltImpactVfx;
    }

    /**
     * Stores the collider under its id so canInteractWith treats later contacts as repeats.
     */
    public void registerHit(GameObject collisionEntity) {
        hitEntities.put(collisionEntity.getId(), collisionEntity);
    }

    /**
     * Paused bullets are handed to AdditiveObjectManager layer 1 instead of drawn here; the
     * collision debug draw runs even when drawing is disabled.
     */
    @Override
    public void drawBody(com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch g, Point offset) {
        if (!isDrawDisabled) {
            if (bullet.isPaused) {
                AdditiveObjectManager.addEntityTo(1, this);
            } else {
                renderBullet(g, offset);
            }
        }

        if (collision != null) {
            collision.debugDraw(g, offset);
        }

        if (Debug.showObjectNames) {
            Bitmap.drawDebugString(g, toString(), position, offset, 0.5f);
        }

        boolean showDebugInfo = Debug.showDebugInfo;
    }

    /**
     * Builds the leading-edge point for the coming step: the direction from the last position to
     * position plus velocity, offset by half the collider's width along its cosine and half its
     * height against its sine. At angle 0 with half width 10, currentX is x + vx + 10 and currentY
     * is y + vy.
     */
    public final void resolveCollision(GameObject collisionEntity) {
        float angle = (float) Utility.negativeAngleBetween(lastX, lastY, position.x + velocity.x, position.y + velocity.y);
        float h = 0, w = 0;
        if (collision != null) {
            h = collision.getHeight() / 2;
            w = collision.getWidth() / 2;
        }

        float currentX = position.x + velocity.x + (w * Utility.cosDegrees(angle));
        float currentY = position.y + velocity.y - (h * Utility.sinDegrees(angle));

        snapToCollision(collisionEntity.collision, currentX, currentY);
    }

    /**
     * Subclasses draw themselves here; drawBody skips it while the bullet is paused or draw is
     * disabled.
     */
    public abstract void renderBullet(com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch g, Point offset);

    /**
     * updateBullet moves the bullet first so the collision check compares the new position with
     * lastX and lastY. A collision can destroy the bullet, yet animation, collider bounds and the
     * off-screen check still run this frame.
     */
    @Override
    public void updateBody() {
        frameCount++;
        updateBullet();
        applyParentOffset();
        checkPolygonCollision();
        updateAnimation();
        updateCollider();
        destroyIfOffScreen();
    }

    /**
     * Adds 0.2 times skeletonSpeed to y velocity per call, capped at offsetY; skeletonSpeed 2 adds
     * 0.4 each frame until the cap. updateBody does not call it.
     */
    public void applyGravity() {
        velocity.y += skeletonSpeed * 0.2f;
        if (velocity.y > offsetY) velocity.y = offsetY;
    }

    /**
     * Per-frame movement, run first in updateBody.
     */
    public abstract void updateBullet();

    // A bullet's per-frame logic is updateBullet, run from updateBody.
    @Override
    public void updateLogic() {
    }

    @Override
    public void onTick() {

    }

    @Override
    public void onRemove() {

    }

    /** Where the bullet hit: its position, which snapToCollision puts on the collider's edge. */
    public Point getImpactPosition() {
        return position;
    }

    /**
     * Adds the camera follower's velocity each frame so bullets move along with it.
     */
    public void applyParentOffset() {
        if (SimpleObject.getCameraFollower() != null) {
            position.x += SimpleObject.getCameraFollower().velocity.x;
            position.y += SimpleObject.getCameraFollower().velocity.y;
        }
    }

    /**
     * Orders the edge's endpoints by x, then by y for vertical edges, so the edge angle doesn't
     * depend on which endpoint is first, and normalizes it. The 2D cross product of the edge with
     * p minus lowPoint tells which side p lies on; a positive value turns the angle by 180. For
     * edge (0,0)-(10,0), p at (5,3) gives 30 and flips, p at (5,-3) gives -30 and keeps it; p on
     * the line gives 0 and keeps it.
     */
    public final float computeSurfaceAngle(Point p, Point s, Point e) {
        if (s.x < e.x) {
            lowPoint.copyFrom(s);
            highPoint.copyFrom(e);
        } else if (s.x > e.x) {
            lowPoint.copyFrom(e);
            highPoint.copyFrom(s);
        } else {
            if (s.y < e.y) {
                lowPoint.copyFrom(s);
                highPoint.copyFrom(e);
            } else {
                lowPoint.copyFrom(e);
                highPoint.copyFrom(s);
            }
        }

        float angle = (float) Utility.negativeAngleBetweenPoints(lowPoint, highPoint);
        angle = Utility.normalizeAngle(angle);
        //Side of the edge the point lies on
        float dot = (highPoint.x - lowPoint.x) * (p.y - lowPoint.y) - (p.x - lowPoint.x) * (highPoint.y - lowPoint.y);
        if (dot > 0) angle = Utility.normalizeAngle(angle + 180.0f);

        return angle;
    }

    /**
     * Tests the segment from the last position to the leading-edge point against the collider; on
     * a hit the bullet moves to the intersection and records the edge's angle, with the side
     * chosen by where it came from. A miss leaves position and impactAngle unchanged.
     */
    public final void snapToCollision(Collision collider, float currentX, float currentY) {
        if (frameCount < 3) return;

        segmentStart.set(lastX, lastY);
        segmentEnd.set(currentX, currentY);
        if (collider.intersectLine(segmentStart, segmentEnd, edgeStart, edgeEnd, hitPoint)) {
            position.x = hitPoint.x;
            position.y = hitPoint.y;
            impactAngle = computeSurfaceAngle(segmentStart, edgeStart, edgeEnd);
        }
    }

    /**
     * Only a non-zero id replaces impactEffectId, so a zero in the attributes keeps the current
     * one.
     */
    public void applyAttributes(ConfigrationAttributes attributes) {
        int id = attributes.impactEffectId;
        if (id != 0) {
            impactEffectId = id;
        }
    }

    // Checks if the bullet hit a polygon collider and resolves it
    public void checkPolygonCollision() {
        // The probe point is the same leading-edge point that resolveCollision builds, and the
        // mask passed to the lookup depends on layerIndex.
        float angle = (float) Utility.negativeAngleBetween(lastX, lastY, position.x + velocity.x, position.y + velocity.y);
        float h = 0, w = 0;
        if (collision != null) {
            h = collision.getHeight() / 2;
            w = collision.getWidth() / 2;
        }

        float currentX = position.x + velocity.x + (w * Utility.cosDegrees(angle));
        float currentY = position.y + velocity.y - (h * Utility.sinDegrees(angle));

        int mask = layerIndex == 2 ? CollisionPoly.FLAG_DEATH | CollisionPoly.FLAG_IGNORE_ENEMY_BULLETS : CollisionPoly.FLAG_DEATH | CollisionPoly.FLAG_IGNORE_PLAYER_BULLETS;
        CollisionPoly deathCollider = PolygonMap.getInstance().findColliderAtWithMask(currentX, currentY, mask);
        // Colliders flagged ignoresBullets are passed through; those flagged ignoresRisingBullets
        // stop the bullet only while isOutOfBounds is false.
        if (deathCollider != null && !deathCollider.ignoresBullets) {
            if (deathCollider.ignoresRisingBullets) {
                if (isOutOfBounds()) return;
                snapToCollision(deathCollider, currentX, currentY);
                destroy2();
            } else {
                snapToCollision(deathCollider, currentX, currentY);
                destroy2();
            }
        }
    }

    public void updateCollider() {
        if (collision != null) {
            collision.updateBounds();
        }
    }

    public void updateAnimation() {
        animation.update();
    }

    /**
     * Layer 1 bullets are checked against bulletRemoveRect and all others against
     * objectRemoveRect; isImpacted is set first so these removals play no impact effects.
     */
    public void destroyIfOffScreen() {
        if (layerIndex == 1) {
            if (!Utility.isEntityInRect(this, PolygonMap.bulletRemoveRect)) {
                isImpacted = true;
                destroy2();
            }
            return;
        }

        if (!Utility.isEntityInRect(this, PolygonMap.objectRemoveRect)) {
            isImpacted = true;
            destroy2();
        }
    }

    /**
     * Clears the per-shot flags and rewinds the animation so a pooled bullet can be reused.
     */
    public void reset() {
        if (animation != null)
            animation.frameIndex = 0;
        setRemoved(false);
        isImpacted = false;
        setScoreAwarded(false);
        hasHit = false;
    }

    //Looks up the energy ball id of the current animation
    public final void checkEnergyBall() {
        // Returns early unless the bullet is paused; the lookup is keyed by the animation's
        // frameIndex.
        if (animation == null || animation.spineSkeleton == null || !isPaused) return;

        Integer data = energyBallIds.get(animation.frameIndex);
    }

    //Calculates which out of defaultVfx and boostedVfx should be used
    public final void checkVfxOverride() {
        // Paused bullets keep their previous choice. For a boosted layer-2 bullet, impactVfx is
        // replaced by a chaser variant, overwriting the hit effect copied from BulletData.
        if (animation == null || animation.spineSkeleton == null || isPaused) return;

        Integer data = missileImpactIds.get(animation.frameIndex);
        isBoostedVfx = (data != null);
        if (isBoostedVfx && layerIndex == 2) {
            impactVfx = getImpactVfx();
        }
    }

    /**
     * hasScreenFlash is recomputed on each call, so a value left from an earlier shot is cleared
     * when the current animation is not listed.
     */
    public final void checkExplosionShake() {
        if (animation == null || animation.spineSkeleton == null) return;

        Integer data = vibrationIds.get(animation.frameIndex);
        if (data != null) hasScreenFlash = true;
        else hasScreenFlash = false;
    }

    /**
     * Called from destroy2; a zero id disables the shake.
     */
    public final void applyCameraShake() {
        if (cameraShakeId != 0) CameraController.shake(cameraShakeId, cameraShakeDuration, cameraShakeStrength, false);
    }

    /**
     * Layer 2 bullets get the angle field forced to 1; with Debug.speedHack it is then multiplied
     * by 40, so such a bullet ends at 40.
     */
    public final void adjustScale() {
        if (layerIndex == 2) {
            angle = 1;
        }

        if (Debug.speedHack) angle *= 40f;
    }

    /**
     * Returns 1.5 for boosted layer-2 bullets on stage 2, 1.4 for typeId 108 on stage 2 and 1
     * otherwise; the boosted case is checked first.
     */
    public final float getVfxScale() {
        return (isBoostedVfx && layerIndex == 2 && ViewGameplay.playerQuery.getLevel().stageIndex == 2) ? 1.5f : (typeId == 108 && ViewGameplay.playerQuery.getLevel().stageIndex == 2 ? 1.4f : 1);
    }

    /**
     * True when an owner is set and its isTargetable flag is true.
     */
    public boolean isOwnerInactive() {
        return (owner != null && owner.isTargetable);
    }

    /**
     * Copies the sprite bone's world position into drawOffset when a sprite is set, but returns
     * the position object itself, so changes made through the result move the bullet.
     */
    public Point getRenderPosition() {
        if (drawOffset != null && sprite != null) {
            drawOffset.x = sprite.getWorldX();
            drawOffset.y = sprite.getWorldY();
        }
        return position;
    }

    /**
     * Keeps a shake already chosen from BulletData; otherwise picks one random id from the
     * impactCamShakeMap row for the current frameIndex, and no row leaves impactShakeId at 0.
     */
    public final void assignImpactShake() {
        if (impactShakeId != 0 || animation == null || animation.spineSkeleton == null || impactCamShakeMap == null)
            return;

        //Check if ids exist for the current bullet
        Integer[] ids = impactCamShakeMap.get(animation.frameIndex);
        if (ids == null) return;

        //Assign a random id
        impactShakeId = ids[PlatformService.randomIntBelow(ids.length)];
    }

    public void setScoreAwarded(boolean scoreAwarded) {
        this.scoreAwarded = scoreAwarded;
    }

    /**
     * Reads owner.typeId, so owner must be set; onChildAdded checks that before calling it. True
     * when any of the three Constants checks matches that type.
     */
    public boolean isFlyingTarget() {
        return Constants.isSpecialIdSet(owner.typeId) || Constants.isBonusEvent(owner.typeId) || Constants.isPremiumEventId(owner.typeId);
    }

    /**
     * Returns true for any rect, so rect-based culling in the base class never excludes a bullet.
     */
    @Override
    public boolean isInsideRect(Rect rect) {
        return true;
    }

    /**
     * Base handling runs first. Event 611 destroys the bullet when its owner is a flying target or
     * isOwnerInactive holds; event 12, sent by a piercing bullet's onAttachedTo, snaps to the
     * sender's collider when it has one and destroys. Other ids get only the base handling.
     */
    @Override
    public void onChildAdded(int eventID, Entity gameobject) {
        super.onChildAdded(eventID, gameobject);
        switch (eventID) {
            case 611:
                if (owner != null && (isFlyingTarget() || isOwnerInactive())) {
                    destroy2();
                }
                break;

            case 12:
                if (gameobject != null && gameobject.gameObject.collision != null)
                    resolveCollision(gameobject.gameObject);
                destroy2();
                break;
        }
    }

    /**
     * Damage is measured rather than computed: the collider's health is read before and after
     * sending it event 10, with a negative result counted as 0. A collider going from 30 to 18
     * gives 12, and from 30 to -5 gives 30; that amount is then drained from the bullet through
     * applyDamage.
     */
    public void applyDamageTo(GameObject collider) {
        if (health <= 0 || collider.health <= 0) return;
        // A piercing bullet damages only entities that pass isPiercingHit.
        if (isPiercing && !isPiercingHit(collider)) return;

        float damage = collider.health;
        collider.onChildAdded(10, this);
        damage -= (collider.health < 0 ? 0 : collider.health);

        // A hit on a collider flagged isOffScreen whose enemy is not criticalImmune marks the shot
        // as critical; destroy2 clears the flag again for layer-1 bullets that hit.
        if (collider.isOffScreen && !collider.enemy.criticalImmune) {
            hasCriticalHit = true;
        }

        if (damage > 0) {
            hasHit = true;
            applyDamage(damage, collider);
        }
    }
}
