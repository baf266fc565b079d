/*
 * Base class for pooled projectiles, with a static side and a per-bullet side. The static side
 * reads pool capacities from a key-to-string map and lazily builds one ObjectPool per bullet kind.
 * It also builds lookup tables, keyed by animation id, from spine events and a camera-shake CSV.
 * Per bullet, loadFromConfig copies BulletSpawnData into fields, then spawnJetAndEffects resets
 * age, scales damage, attaches a jet particle trail and looks the animation up in those tables.
 * Each update runs subclass movement, carrier velocity, an edge-point collision probe, bone and
 * shape refresh, and off-screen removal. onCollision, applyHit and takeDamage exchange HP with
 * targets, and destroy ends the bullet through playImpactVFX, releaseEffects and the subclass hook
 * onRemoved.
 */
package app.bullet;

import app.collision.Collision;
import app.collision.Hit;
import app.debug.Debug;
import app.effects.EffectManager;
import app.level.GameLevel;
import app.view.GameplayView;

import app.util.BoosterList;
import app.util.BoosterMap;
import app.util.FileUtil;
import app.util.MapIterator;
import app.util.StringIds;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.EventData;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.GameEngine;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.MathUtil;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Vector2;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.BulletConfig;
import com.taltavik.newgameproject.EnemyTypes;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.newgameproject.GameBootstrap;
import com.taltavik.newgameproject.GameScreens;
import com.taltavik.newgameproject.GameSession;
import com.taltavik.newgameproject.LayerGroup;
import com.taltavik.newgameproject.MovingPlatform;
import com.taltavik.newgameproject.ObjectSpawnData;
import com.taltavik.newgameproject.ParticleVFX;
import com.taltavik.newgameproject.ShadowEffect;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.TimelineEffect;
import com.taltavik.platform.Bitmap;

import app.bullets.CustomBullet;
import app.bullets.LaserBullet;
import app.bullets.RoundingBullet;
import app.bullets.SniperMarkerMissile;

import app.laser.AircraftMissile;
import app.laser.AirStrikeBomb;
import app.laser.FireBall;
import app.laser.FireBallSpark;
import app.laser.HammerBullet;
import app.laser.HomingBullet;
import app.laser.LaserBeam;
import app.laser.NuclearBlasterBullet;
import app.laser.PistolBullet;
import app.laser.PlasmaGunBullet;
import app.laser.PlayerCustomBullet;
import app.laser.PlayerGrenadeBullet;
import app.laser.PlayerMachineGun;
import app.laser.RocketBullet;
import app.laser.ShotGunBullet;
import app.laser.WeaponXBullet;
import app.laser.WideGunBullet;

import app.transition.EffectHandle;

import java.util.Iterator;

/**
 * Subclasses supply movement, drawing and the hit and removal hooks; this class branches on type
 * values 1 and 2 for layers, bounds, delta time, damage and kill recording.
 */
public abstract class BaseBullet extends AnimatedGameObject {
    /**
     * Pool capacities per bullet kind, filled by loadPoolSizes and zeroed by _initStatic; a
     * create*Pool method reads its size when it first builds the pool, so a size loaded later has
     * no effect on an existing pool.
     */
    public static int bouncyBulletPoolSize;
    public static int magneticBulletPoolSize;
    public static int customBulletPoolSize;
    public static int playerCustomBulletPoolSize;
    public static int rainingBulletPoolSize;
    public static int airStrikeBombPoolSize;
    public static int sniperMarkerMissilePoolSize;
    public static int airMissilePoolSize;
    public static int alienGunBulletPoolSize;
    public static int plasmaGunBulletPoolSize;
    public static int sagittariusBossBulletPoolSize;
    public static int scorpioLaserPoolSize;
    public static int scorpioBulletPoolSize;
    /**
     * Raw map read by loadPoolSizes; each value is cast to String and parsed with
     * Integer.parseInt.
     */
    public static BoosterMap poolConfig;
    public static int komodoAirBulletPoolSize;
    public static int komodoMissilePoolSize;
    public static int energyWavePoolSize;
    public static int energyWaveJumBossPoolSize;
    public static int wallMachineLaserPoolSize;
    /**
     * Maps an animation id (StringIds.stringToInt of a key in BulletImpactCamShake.csv) to an
     * Integer[] of candidate effect ids; built once by the two-argument constructor and read by
     * assignImpactEffect.
     */
    public static BoosterMap impactCamShakeMap;
    /**
     * Shared by all bullets; loadFromConfig folds it back into 0..48 before each increment, so it
     * stays between 0 and 49.
     */
    public static int drawOrderCounter;
    /**
     * Chaser impact timelines chosen by getChaserImpactFx; every two-argument construction reloads
     * them, and _deallocateStatic nulls them.
     */
    public static TimelineEffect enemyChaserImpactFx;
    public static TimelineEffect enemyChaserImpactFx1;
    public static TimelineEffect waterChaserImpactFx;
    /**
     * Set of animation ids listed by the player bullet animation's energyBall event; the stored
     * value 1 only marks membership.
     */
    public static BoosterMap energyBallAnims;
    public static int pistolBulletPoolSize;
    /**
     * Set of animation ids listed by the enemy bullet animation's missleImpact event;
     * updateChaserState tests startFrame against it to set isChaserFx.
     */
    public static BoosterMap missileImpactAnims;
    public static int hammerBulletPoolSize;
    /**
     * Animation ids from the vibrationList event; membership sets hasVibration, which makes
     * playImpactVFX call GameBootstrap.showEffect(400, 0.9).
     */
    public static BoosterMap vibrationAnims;
    public static int playerTankMachineGunBulletPoolSize;
    public static int rocketPoolSize;
    public static int gatlingBulletPoolSize;
    public static int wideGunBulletPoolSize;
    public static int magnumPistolBulletPoolSize;
    public static int grenadePoolSize;
    public static int handGrenadePoolSize;
    public static int homingBulletPoolSize;
    public static int shotgunBulletPoolSize;
    public static int cannonBallBulletPoolSize;
    public static int sideCollidingBulletPoolSize;
    public static int bouncyBallBulletPoolSize;
    public static int chainLightningPoolSize;
    public static int bugBossRoofBombPoolSize;
    public static int rifleBulletPoolSize;
    public static int machineGunBulletPoolSize;
    public static int grenadeBulletPoolSize;
    public static int helicopterBulletPoolSize;
    public static int chaserBulletPoolSize;
    public static int roundingBulletPoolSize;
    public static int weaponXBulletPoolSize;
    public static int fireGunBulletPoolSize;
    public static int laserBulletPoolSize;
    public static int bazookaBulletPoolSize;
    public static int aircraftMissilePoolSize;
    public GameLevel bulletEffectData;
    /**
     * Set by destroy after a type 1 bullet with a hit records a kill, so a second destroy does not
     * record again; initialize clears it.
     */
    public boolean isExploding;
    /**
     * Spawn-time object whose ID drives isSpecialTarget and whose killBulletsOnDie drives
     * killsBulletsOnDie; _deallocateClass deallocates it.
     */
    public GameObject bulletData;
    /**
     * Handle stopped with emitterId in destroy and then dropped, so the stop is issued at most
     * once per handle.
     */
    public EffectHandle emitter;
    public int emitterId;
    public boolean isFrozen;
    public boolean isHoming;
    public boolean isSpawned;
    /**
     * When true, bullets with requiresSpecialHit accept hits from this one, and playImpactVFX
     * swaps currentFx for deathFx.
     */
    public boolean usesSecondaryFx;
    /**
     * When true, applyHit skips targets and takeDamage rejects sources unless their bullet has
     * usesSecondaryFx.
     */
    public boolean requiresSpecialHit;
    public boolean isReady;
    public boolean isChaserFx;
    /**
     * Set by applyHit when the target is an enemy that is not invulnerable; destroy clears it for
     * type 1 bullets that hit.
     */
    public boolean hitEnemy;
    /**
     * Hides only the bullet sprite in paint; the collision shape and debug text still draw.
     */
    public boolean skipPaint;
    /**
     * When true, onEffectFinished destroys the bullet whichever effect reported completion.
     */
    public boolean killsOnDie;
    /**
     * Once true, destroy skips playImpactVFX. playImpactVFX sets it itself. markDead and
     * checkForRemove set it before destroy so that the bullet is removed without impact visuals or
     * sound.
     */
    public boolean isRemovePending;
    public float gravityScale;
    public final float gravity = 0.2f;
    /**
     * Effect id and two parameters passed to EffectManager.playAt by releaseEffects during
     * destroy; an id of 0 plays nothing.
     */
    public int effectId;
    public int effectParam1;
    public int effectParam2;
    public TimelineEffect impactAudio;
    /**
     * Candidate sound ids; playImpactVFX plays the entry chosen by StringIds.index over the list
     * size.
     */
    public BoosterList impactSounds;
    public int impactSoundId;
    /**
     * UID-to-object map of objects already hit during this life; onCollision consults it and
     * initialize resets it.
     */
    public BoosterMap extraData = new BoosterMap();
    public ShadowEffect shadowEffect;
    /**
     * Bone whose world scale X multiplies the impact effect scale in playImpactVFX; cleared by
     * _deallocateClass.
     */
    public Bone trackedBone;
    /**
     * Impact timeline spawned by playImpactVFX. It starts as the spawn data's impactFx and can be
     * replaced by the chaser effect, deathFx or impactVFX.
     */
    public TimelineEffect currentFx;
    public TimelineEffect deathFx;
    /**
     * Replacements for currentFx and deathFx that playImpactVFX applies only when the world's
     * levelType is 2.
     */
    public TimelineEffect impactVFX;
    public TimelineEffect impactVFXAlt;
    /**
     * Used only when currentFx is null at impact time; 0 means no additive effect.
     */
    public int additiveVfxId;
    /**
     * Effect passed to EffectManager.spawnImpact on impact; it comes from spawn data or, while
     * still 0, from impactCamShakeMap.
     */
    public int impactEffectId;
    /**
     * Bone the jet trail follows: the skeleton's bone named jet, or its root bone when none
     * exists.
     */
    public Bone jetAnimation;
    /**
     * Jet trail created in spawnJetAndEffects; destroy stops its emission and marks it to remove
     * itself once it completes.
     */
    public ParticleVFX particleEmitter;
    /**
     * Timer cancelled and dropped by _deallocateClass.
     */
    public Timer impactEffect;
    public boolean isHitFlagged;
    /**
     * True once applyHit dealt non-zero damage; destroy needs it before a type 1 bullet records a
     * kill. initialize clears it.
     */
    public boolean hasHit;
    /**
     * Re-entry guard for _deallocateClass, which deallocates nested objects that could call back
     * into it.
     */
    public boolean isCleaningUp = false;
    /**
     * Flags from the energyBall and vibrationList lookups, refreshed on each spawn by
     * updateAdditive and updateVibration.
     */
    public boolean hasAdditiveEvent;
    public boolean hasVibration;
    /**
     * -999 means no edge contact has been recorded. resolveCollision stores the real angle, and
     * playImpactVFX uses the velocity direction while the sentinel remains.
     */
    public float impactAngle = -999.0f;
    /**
     * Updates since the last spawn, incremented first in update; resolveCollision snaps only once
     * it reaches 3.
     */
    public int ageFrames;
    /**
     * Output buffers for Collision.intersectSegment: the contact point and the two endpoints of
     * the edge that was hit.
     */
    public Vector2 hitPoint;
    public Vector2 edgeStart;
    public Vector2 edgeEnd;
    /**
     * Reused probe segment from the previous position to the edge point, so collision tests
     * allocate nothing per frame.
     */
    public Vector2 segmentStart;
    public Vector2 segmentEnd;
    /**
     * Scratch endpoints that computeAngle orders before measuring the edge angle.
     */
    public Vector2 sortedStart;
    public Vector2 sortedEnd;
    public Vector2 cachedPosition;

    /**
     * Runs the two-argument constructor, then replaces position with a new vector at (x, y).
     */
    public BaseBullet(int id, int bulletType, float x, float y) {
        this(id, bulletType);
        this.position = new Vector2(x, y);
    }

    /**
     * Reads a key-to-string map from folderPath and parses each known key into its pool-size
     * field. A missing key leaves its field as it was, which is zero after _initStatic. A
     * non-numeric value makes Integer.parseInt throw NumberFormatException out of this method,
     * leaving later fields unset.
     */
    public static void loadPoolSizes(String folderPath) {
        poolConfig = FileUtil.readMap(folderPath);
        if (poolConfig.containsKey("pistolBulletsPool")) {
            pistolBulletPoolSize = Integer.parseInt((String)poolConfig.get("pistolBulletsPool"));
        }

        if (poolConfig.containsKey("hammerBulletPool")) {
            hammerBulletPoolSize = Integer.parseInt((String)poolConfig.get("hammerBulletPool"));
        }

        if (poolConfig.containsKey("playerTankMachineGunBulletPool")) {
            playerTankMachineGunBulletPoolSize = Integer.parseInt((String)poolConfig.get("playerTankMachineGunBulletPool"));
        }

        if (poolConfig.containsKey("rocketPool")) {
            rocketPoolSize = Integer.parseInt((String)poolConfig.get("rocketPool"));
        }

        if (poolConfig.containsKey("gatlingBulletPool")) {
            gatlingBulletPoolSize = Integer.parseInt((String)poolConfig.get("gatlingBulletPool"));
        }

        if (poolConfig.containsKey("wideGunBulletPool")) {
            wideGunBulletPoolSize = Integer.parseInt((String)poolConfig.get("wideGunBulletPool"));
        }

        if (poolConfig.containsKey("magnumPistolBulletPool")) {
            magnumPistolBulletPoolSize = Integer.parseInt((String)poolConfig.get("magnumPistolBulletPool"));
        }

        if (poolConfig.containsKey("grenadePool")) {
            grenadePoolSize = Integer.parseInt((String)poolConfig.get("grenadePool"));
        }

        if (poolConfig.containsKey("handGrenadePool")) {
            handGrenadePoolSize = Integer.parseInt((String)poolConfig.get("handGrenadePool"));
        }

        if (poolConfig.containsKey("homingBulletPool")) {
            homingBulletPoolSize = Integer.parseInt((String)poolConfig.get("homingBulletPool"));
        }

        if (poolConfig.containsKey("shotgunBulletPool")) {
            shotgunBulletPoolSize = Integer.parseInt((String)poolConfig.get("shotgunBulletPool"));
        }

        if (poolConfig.containsKey("cannonBallBulletPool")) {
            cannonBallBulletPoolSize = Integer.parseInt((String)poolConfig.get("cannonBallBulletPool"));
        }

        if (poolConfig.containsKey("sideCollidingBulletPool")) {
            sideCollidingBulletPoolSize = Integer.parseInt((String)poolConfig.get("sideCollidingBulletPool"));
        }

        if (poolConfig.containsKey("bouncyBallBulletPool")) {
            bouncyBallBulletPoolSize = Integer.parseInt((String)poolConfig.get("bouncyBallBulletPool"));
        }

        if (poolConfig.containsKey("chainLightningPool")) {
            chainLightningPoolSize = Integer.parseInt((String)poolConfig.get("chainLightningPool"));
        }

        if (poolConfig.containsKey("bugBossRoofBombPool")) {
            bugBossRoofBombPoolSize = Integer.parseInt((String)poolConfig.get("bugBossRoofBombPool"));
        }

        if (poolConfig.containsKey("rifleBulletPool")) {
            rifleBulletPoolSize = Integer.parseInt((String)poolConfig.get("rifleBulletPool"));
        }

        if (poolConfig.containsKey("grenadeBulletPool")) {
            grenadeBulletPoolSize = Integer.parseInt((String)poolConfig.get("grenadeBulletPool"));
        }

        if (poolConfig.containsKey("helicopterBulletPool")) {
            helicopterBulletPoolSize = Integer.parseInt((String)poolConfig.get("helicopterBulletPool"));
        }

        if (poolConfig.containsKey("chaserBulletPool")) {
            chaserBulletPoolSize = Integer.parseInt((String)poolConfig.get("chaserBulletPool"));
        }

        if (poolConfig.containsKey("roundingBulletPool")) {
            roundingBulletPoolSize = Integer.parseInt((String)poolConfig.get("roundingBulletPool"));
        }

        if (poolConfig.containsKey("weaponXBulletPool")) {
            weaponXBulletPoolSize = Integer.parseInt((String)poolConfig.get("weaponXBulletPool"));
        }

        if (poolConfig.containsKey("fireGunBulletPool")) {
            fireGunBulletPoolSize = Integer.parseInt((String)poolConfig.get("fireGunBulletPool"));
        }

        if (poolConfig.containsKey("aircraftMissilePool")) {
            aircraftMissilePoolSize = Integer.parseInt((String)poolConfig.get("aircraftMissilePool"));
        }

        if (poolConfig.containsKey("bouncyBulletPool")) {
            bouncyBulletPoolSize = Integer.parseInt((String)poolConfig.get("bouncyBulletPool"));
        }

        if (poolConfig.containsKey("airStrikeBombPool")) {
            airStrikeBombPoolSize = Integer.parseInt((String)poolConfig.get("airStrikeBombPool"));
        }

        if (poolConfig.containsKey("sniperMarkerMissilePool")) {
            sniperMarkerMissilePoolSize = Integer.parseInt((String)poolConfig.get("sniperMarkerMissilePool"));
        }

        if (poolConfig.containsKey("machineGunBulletPool")) {
            machineGunBulletPoolSize = Integer.parseInt((String)poolConfig.get("machineGunBulletPool"));
        }

        if (poolConfig.containsKey("laserBulletPool")) {
            laserBulletPoolSize = Integer.parseInt((String)poolConfig.get("laserBulletPool"));
        }

        if (poolConfig.containsKey("bazookaBulletPool")) {
            bazookaBulletPoolSize = Integer.parseInt((String)poolConfig.get("bazookaBulletPool"));
        }

        if (poolConfig.containsKey("magneticBulletPool")) {
            magneticBulletPoolSize = Integer.parseInt((String)poolConfig.get("magneticBulletPool"));
        }

        if (poolConfig.containsKey("customBulletPool")) {
            customBulletPoolSize = Integer.parseInt((String)poolConfig.get("customBulletPool"));
        }

        if (poolConfig.containsKey("playerCustomBulletPool")) {
            playerCustomBulletPoolSize = Integer.parseInt((String)poolConfig.get("playerCustomBulletPool"));
        }

        if (poolConfig.containsKey("rainingBulletPool")) {
            rainingBulletPoolSize = Integer.parseInt((String)poolConfig.get("rainingBulletPool"));
        }

        if (poolConfig.containsKey("airMissilePool")) {
            airMissilePoolSize = Integer.parseInt((String)poolConfig.get("airMissilePool"));
        }

        // These three keys, alienGunBullet, plasmaGunBullet and sagittariusBossBullet, have no
        // Pool suffix, so the map must use these exact names.
        if (poolConfig.containsKey("alienGunBullet")) {
            alienGunBulletPoolSize = Integer.parseInt((String)poolConfig.get("alienGunBullet"));
        }

        if (poolConfig.containsKey("plasmaGunBullet")) {
            plasmaGunBulletPoolSize = Integer.parseInt((String)poolConfig.get("plasmaGunBullet"));
        }

        if (poolConfig.containsKey("sagittariusBossBullet")) {
            sagittariusBossBulletPoolSize = Integer.parseInt((String)poolConfig.get("sagittariusBossBullet"));
        }

        if (poolConfig.containsKey("scorpioLaserPool")) {
            scorpioLaserPoolSize = Integer.parseInt((String)poolConfig.get("scorpioLaserPool"));
        }

        if (poolConfig.containsKey("scorpioBulletPool")) {
            scorpioBulletPoolSize = Integer.parseInt((String)poolConfig.get("scorpioBulletPool"));
        }

        if (poolConfig.containsKey("komodoAirBulletPool")) {
            komodoAirBulletPoolSize = Integer.parseInt((String)poolConfig.get("komodoAirBulletPool"));
        }

        if (poolConfig.containsKey("komodoMissilePool")) {
            komodoMissilePoolSize = Integer.parseInt((String)poolConfig.get("komodoMissilePool"));
        }

        if (poolConfig.containsKey("energyWavePool")) {
            energyWavePoolSize = Integer.parseInt((String)poolConfig.get("energyWavePool"));
        }

        if (poolConfig.containsKey("energyWaveJumBossPool")) {
            energyWaveJumBossPoolSize = Integer.parseInt((String)poolConfig.get("energyWaveJumBossPool"));
        }

        if (poolConfig.containsKey("wallMachineLaserPool")) {
            wallMachineLaserPoolSize = Integer.parseInt((String)poolConfig.get("wallMachineLaserPool"));
        }

    }

    /**
     * Writes bulletPoolEmpty: followed by poolName through Debug.log at level 2.
     */
    public static void logEmptyPool(String poolName) {
        Debug.log("bulletPoolEmpty: " + poolName, (short) 2);
    }

    /**
     * Drops the chaser timelines, poolConfig and the missile and energy-ball lookup sets. The
     * two-argument constructor rebuilds the two sets only when they are null, so the next
     * construction rebuilds them.
     */
    public static void _deallocateStatic() {
        enemyChaserImpactFx1 = null;
        enemyChaserImpactFx = null;
        waterChaserImpactFx = null;
        poolConfig = null;
        missileImpactAnims = null;
        energyBallAnims = null;
    }

    /**
     * Sets the listed pool sizes to zero and poolConfig to a fresh empty BoosterMap, so a
     * following loadPoolSizes starts from zero for every key the file omits.
     */
    public static void _initStatic() {
        poolConfig = null;
        komodoAirBulletPoolSize = 0;
        komodoMissilePoolSize = 0;
        energyWavePoolSize = 0;
        energyWaveJumBossPoolSize = 0;
        wallMachineLaserPoolSize = 0;
        pistolBulletPoolSize = 0;
        hammerBulletPoolSize = 0;
        playerTankMachineGunBulletPoolSize = 0;
        rocketPoolSize = 0;
        gatlingBulletPoolSize = 0;
        wideGunBulletPoolSize = 0;
        magnumPistolBulletPoolSize = 0;
        grenadePoolSize = 0;
        homingBulletPoolSize = 0;
        shotgunBulletPoolSize = 0;
        cannonBallBulletPoolSize = 0;
        sideCollidingBulletPoolSize = 0;
        bouncyBallBulletPoolSize = 0;
        chainLightningPoolSize = 0;
        bugBossRoofBombPoolSize = 0;
        rifleBulletPoolSize = 0;
        machineGunBulletPoolSize = 0;
        grenadeBulletPoolSize = 0;
        helicopterBulletPoolSize = 0;
        chaserBulletPoolSize = 0;
        roundingBulletPoolSize = 0;
        weaponXBulletPoolSize = 0;
        fireGunBulletPoolSize = 0;
        laserBulletPoolSize = 0;
        bazookaBulletPoolSize = 0;
        aircraftMissilePoolSize = 0;
        bouncyBulletPoolSize = 0;
        magneticBulletPoolSize = 0;
        customBulletPoolSize = 0;
        playerCustomBulletPoolSize = 0;
        rainingBulletPoolSize = 0;
        airStrikeBombPoolSize = 0;
        sniperMarkerMissilePoolSize = 0;
        airMissilePoolSize = 0;
        alienGunBulletPoolSize = 0;
        plasmaGunBulletPoolSize = 0;
        sagittariusBossBulletPoolSize = 0;
        scorpioLaserPoolSize = 0;
        scorpioBulletPoolSize = 0;
        poolConfig = new BoosterMap();
        komodoAirBulletPoolSize = 0;
        komodoMissilePoolSize = 0;
        energyWavePoolSize = 0;
        energyWaveJumBossPoolSize = 0;
        wallMachineLaserPoolSize = 0;
        pistolBulletPoolSize = 0;
        hammerBulletPoolSize = 0;
        playerTankMachineGunBulletPoolSize = 0;
        rocketPoolSize = 0;
        gatlingBulletPoolSize = 0;
        wideGunBulletPoolSize = 0;
        magnumPistolBulletPoolSize = 0;
        grenadePoolSize = 0;
        homingBulletPoolSize = 0;
        shotgunBulletPoolSize = 0;
        cannonBallBulletPoolSize = 0;
        sideCollidingBulletPoolSize = 0;
        bouncyBallBulletPoolSize = 0;
        chainLightningPoolSize = 0;
        bugBossRoofBombPoolSize = 0;
        rifleBulletPoolSize = 0;
        machineGunBulletPoolSize = 0;
        grenadeBulletPoolSize = 0;
        helicopterBulletPoolSize = 0;
        chaserBulletPoolSize = 0;
        roundingBulletPoolSize = 0;
        weaponXBulletPoolSize = 0;
        fireGunBulletPoolSize = 0;
        laserBulletPoolSize = 0;
        bazookaBulletPoolSize = 0;
        aircraftMissilePoolSize = 0;
        bouncyBulletPoolSize = 0;
        magneticBulletPoolSize = 0;
        customBulletPoolSize = 0;
        playerCustomBulletPoolSize = 0;
        rainingBulletPoolSize = 0;
        airStrikeBombPoolSize = 0;
        sniperMarkerMissilePoolSize = 0;
        airMissilePoolSize = 0;
        alienGunBulletPoolSize = 0;
        plasmaGunBulletPoolSize = 0;
        sagittariusBossBulletPoolSize = 0;
        scorpioLaserPoolSize = 0;
        scorpioBulletPoolSize = 0;
        poolConfig = new BoosterMap();
        komodoAirBulletPoolSize = 0;
        komodoMissilePoolSize = 0;
        energyWavePoolSize = 0;
        energyWaveJumBossPoolSize = 0;
        wallMachineLaserPoolSize = 0;
        pistolBulletPoolSize = 0;
        hammerBulletPoolSize = 0;
        playerTankMachineGunBulletPoolSize = 0;
        rocketPoolSize = 0;
        gatlingBulletPoolSize = 0;
        wideGunBulletPoolSize = 0;
        magnumPistolBulletPoolSize = 0;
        grenadePoolSize = 0;
        homingBulletPoolSize = 0;
        shotgunBulletPoolSize = 0;
        cannonBallBulletPoolSize = 0;
        sideCollidingBulletPoolSize = 0;
        bouncyBallBulletPoolSize = 0;
        chainLightningPoolSize = 0;
        bugBossRoofBombPoolSize = 0;
        rifleBulletPoolSize = 0;
        machineGunBulletPoolSize = 0;
        grenadeBulletPoolSize = 0;
        helicopterBulletPoolSize = 0;
        chaserBulletPoolSize = 0;
        roundingBulletPoolSize = 0;
        weaponXBulletPoolSize = 0;
        fireGunBulletPoolSize = 0;
        laserBulletPoolSize = 0;
        bazookaBulletPoolSize = 0;
        aircraftMissilePoolSize = 0;
        bouncyBulletPoolSize = 0;
        magneticBulletPoolSize = 0;
        customBulletPoolSize = 0;
        playerCustomBulletPoolSize = 0;
        rainingBulletPoolSize = 0;
        airStrikeBombPoolSize = 0;
        sniperMarkerMissilePoolSize = 0;
        airMissilePoolSize = 0;
        alienGunBulletPoolSize = 0;
        plasmaGunBulletPoolSize = 0;
        sagittariusBossBulletPoolSize = 0;
        scorpioLaserPoolSize = 0;
        scorpioBulletPoolSize = 0;
        poolConfig = new BoosterMap();
        komodoAirBulletPoolSize = 0;
        komodoMissilePoolSize = 0;
        energyWavePoolSize = 0;
        energyWaveJumBossPoolSize = 0;
        wallMachineLaserPoolSize = 0;
    }

    public static void registerPool(ObjectPool pool, Class bulletClass) {
    }

    /**
     * Priority: a world with levelType 2 gets the water chaser impact, else an alternate theme
     * gets enemyChaserImpactFx1, else enemyChaserImpactFx.
     */
    public static TimelineEffect getChaserImpactFx() {
        return GameplayView.gameWorld.getWorld().levelType == 2 ? waterChaserImpactFx : StringIds.isAlternateTheme() ? enemyChaserImpactFx1 : enemyChaserImpactFx;
    }

    /**
     * Builds the pool only while the static field is null, so repeated calls do nothing. The field
     * is assigned before init runs, so if init throws, the warning is logged and later calls still
     * see a non-null field and skip creation.
     */
    public static void createAircraftMissilePool() {
        if (AircraftMissile.pool == null) {
            try {
                AircraftMissile.pool = new ObjectPool();
                AircraftMissile.pool.init(AircraftMissile.class, aircraftMissilePoolSize);
            } catch (Exception exception) {
                Debug.warn("Error creating bulletPool for Aircraft Missile");
                if (GameBootstrap.debugLogging) {
                    exception.printStackTrace();
                }

            }

        }
    }

    /**
     * Same lazy pattern as the aircraft missile pool, sized by airStrikeBombPoolSize.
     */
    public static void createAirStrikeBombPool() {
        if (AirStrikeBomb.pool == null) {
            try {
                AirStrikeBomb.pool = new ObjectPool();
                AirStrikeBomb.pool.init(AirStrikeBomb.class, airStrikeBombPoolSize);
            } catch (Exception exception) {
                Debug.warn("Error creating bulletPool for AirStrike bombs");
                if (GameBootstrap.debugLogging) {
                    exception.printStackTrace();
                }

            }

        }
    }

    /**
     * Skipped when the current screen's first name contains playerGuns. A null screen still allows
     * creation. After a successful init, CustomBullet.initPool runs its own setup on the new pool.
     */
    public static void createCustomBulletPool() {
        GameEngine screen = GameScreens.current;
        if (screen == null || !screen.names[0].contains("playerGuns")) {
            if (CustomBullet.pool == null) {
                try {
                    CustomBullet.pool = new ObjectPool();
                    CustomBullet.pool.init(CustomBullet.class, customBulletPoolSize);
                    CustomBullet.initPool();
                } catch (Exception exception) {
                    Debug.warn("Error creating bulletPool for Custom Bullets");
                    if (GameBootstrap.debugLogging) {
                        exception.printStackTrace();
                    }

                }

            }
        }
    }

    /**
     * Runs the two independent lazy creators in turn; each skips itself if its pool already
     * exists.
     */
    public static void createPistolAndFireBallPools() {
        createPistolPool();
        createFireBallPool();
    }

    /**
     * Lazy pool sized by hammerBulletPoolSize.
     */
    public static void createHammerBulletPool() {
        if (HammerBullet.pool == null) {
            try {
                HammerBullet.pool = new ObjectPool();
                HammerBullet.pool.init(HammerBullet.class, hammerBulletPoolSize);
            } catch (Exception exception) {
                Debug.warn("Error creating bulletPool for Hammer bullets");
                if (GameBootstrap.debugLogging) {
                    exception.printStackTrace();
                }

            }

        }
    }

    /**
     * Lazy pool sized by homingBulletPoolSize.
     */
    public static void createHomingBulletPool() {
        if (HomingBullet.pool == null) {
            try {
                HomingBullet.pool = new ObjectPool();
                HomingBullet.pool.init(HomingBullet.class, homingBulletPoolSize);
            } catch (Exception exception) {
                Debug.warn("Error creating bulletPool for HomingBullet");
                if (GameBootstrap.debugLogging) {
                    exception.printStackTrace();
                }

            }

        }
    }

    /**
     * Lazy pool sized by laserBulletPoolSize.
     */
    public static void createLaserBulletPool() {
        if (LaserBullet.pool == null) {
            try {
                LaserBullet.pool = new ObjectPool();
                LaserBullet.pool.init(LaserBullet.class, laserBulletPoolSize);
            } catch (Exception exception) {
                Debug.warn("Error creating bulletPool for LaserBullet");
                if (GameBootstrap.debugLogging) {
                    exception.printStackTrace();
                }

            }

        }
    }

    /**
     * Fixed capacity of 2; no config key affects this pool.
     */
    public static void createLaserPool() {
        if (LaserBeam.pool == null) {
            try {
                LaserBeam.pool = new ObjectPool();
                LaserBeam.pool.init(LaserBeam.class, 2);
            } catch (Exception exception) {
                Debug.warn("Error creating bulletPool for Laser");
                if (GameBootstrap.debugLogging) {
                    exception.printStackTrace();
                }

            }

        }
    }

    /**
     * Sized by plasmaGunBulletPoolSize, so the plasmaGunBullet key sizes both this pool and the
     * plasma gun pool.
     */
    public static void createNuclearBlasterPool() {
        if (NuclearBlasterBullet.pool == null) {
            try {
                NuclearBlasterBullet.pool = new ObjectPool();
                NuclearBlasterBullet.pool.init(NuclearBlasterBullet.class, plasmaGunBulletPoolSize);
            } catch (Exception exception) {
                Debug.warn("Error creating bulletPool for NuclearBlasterBullet");
                if (GameBootstrap.debugLogging) {
                    exception.printStackTrace();
                }

            }

        }
    }

    /**
     * Lazy pool sized by plasmaGunBulletPoolSize.
     */
    public static void createPlasmaGunPool() {
        if (PlasmaGunBullet.pool == null) {
            try {
                PlasmaGunBullet.pool = new ObjectPool();
                PlasmaGunBullet.pool.init(PlasmaGunBullet.class, plasmaGunBulletPoolSize);
            } catch (Exception exception) {
                Debug.warn("Error creating bulletPool for Plasma Gun");
                if (GameBootstrap.debugLogging) {
                    exception.printStackTrace();
                }

            }

        }
    }

    /**
     * Lazy pool sized by playerCustomBulletPoolSize.
     */
    public static void createPlayerCustomBulletPool() {
        if (PlayerCustomBullet.pool == null) {
            try {
                PlayerCustomBullet.pool = new ObjectPool();
                PlayerCustomBullet.pool.init(PlayerCustomBullet.class, playerCustomBulletPoolSize);
            } catch (Exception exception) {
                Debug.warn("Error creating bulletPool for Player Custom Bullets");
                if (GameBootstrap.debugLogging) {
                    exception.printStackTrace();
                }

            }

        }
    }

    /**
     * The spark pool, fixed at 10, is created only on the path that creates the FireBall pool, and
     * only if the FireBall init did not throw first.
     */
    public static void createFireBallPool() {
        if (FireBall.pool == null) {
            try {
                FireBall.pool = new ObjectPool();
                FireBall.pool.init(FireBall.class, fireGunBulletPoolSize);
                FireBallSpark.pool = new ObjectPool();
                FireBallSpark.pool.init(FireBallSpark.class, 10);
            } catch (Exception exception) {
                Debug.warn("Error creating bulletPool for FireBall");
                if (GameBootstrap.debugLogging) {
                    exception.printStackTrace();
                }

            }

        }
    }

    /**
     * Sized by grenadePoolSize; handGrenadePoolSize is not read here.
     */
    public static void createPlayerGrenadePool() {
        if (PlayerGrenadeBullet.pool == null) {
            try {
                PlayerGrenadeBullet.pool = new ObjectPool();
                PlayerGrenadeBullet.pool.init(PlayerGrenadeBullet.class, grenadePoolSize);
            } catch (Exception exception) {
                Debug.warn("Error creating bulletPool for PlayerGrenadeBullet");
                if (GameBootstrap.debugLogging) {
                    exception.printStackTrace();
                }

            }

        }
    }

    /**
     * Lazy pool sized by playerTankMachineGunBulletPoolSize.
     */
    public static void createPlayerMachineGunPool() {
        if (PlayerMachineGun.pool == null) {
            try {
                PlayerMachineGun.pool = new ObjectPool();
                PlayerMachineGun.pool.init(PlayerMachineGun.class, playerTankMachineGunBulletPoolSize);
            } catch (Exception exception) {
                Debug.warn("Error creating bulletPool for PlayerMachineGun");
                if (GameBootstrap.debugLogging) {
                    exception.printStackTrace();
                }

            }

        }
    }

    /**
     * Sized by playerTankMachineGunBulletPoolSize, so the pistolBulletsPool key does not affect
     * this pool.
     */
    public static void createPistolPool() {
        if (PistolBullet.pool == null) {
            try {
                PistolBullet.pool = new ObjectPool();
                PistolBullet.pool.init(PistolBullet.class, playerTankMachineGunBulletPoolSize);
            } catch (Exception exception) {
                Debug.warn("Error creating machine gun for Pistol");
                if (GameBootstrap.debugLogging) {
                    exception.printStackTrace();
                }

            }

        }
    }

    /**
     * Lazy pool sized by rocketPoolSize.
     */
    public static void createRocketPool() {
        if (RocketBullet.pool == null) {
            try {
                RocketBullet.pool = new ObjectPool();
                RocketBullet.pool.init(RocketBullet.class, rocketPoolSize);
            } catch (Exception exception) {
                Debug.warn("Error creating bulletPool for Rocket");
                if (GameBootstrap.debugLogging) {
                    exception.printStackTrace();
                }

            }

        }
    }

    /**
     * Lazy pool sized by roundingBulletPoolSize.
     */
    public static void createRoundingBulletPool() {
        if (RoundingBullet.pool == null) {
            try {
                RoundingBullet.pool = new ObjectPool();
                RoundingBullet.pool.init(RoundingBullet.class, roundingBulletPoolSize);
            } catch (Exception exception) {
                Debug.warn("Error creating bulletPool for RoundingBullet");
                if (GameBootstrap.debugLogging) {
                    exception.printStackTrace();
                }

            }

        }
    }

    /**
     * Lazy pool sized by shotgunBulletPoolSize.
     */
    public static void createShotgunPool() {
        if (ShotGunBullet.pool == null) {
            try {
                ShotGunBullet.pool = new ObjectPool();
                ShotGunBullet.pool.init(ShotGunBullet.class, shotgunBulletPoolSize);
            } catch (Exception exception) {
                Debug.warn("Error creating bulletPool for ShotGun");
                if (GameBootstrap.debugLogging) {
                    exception.printStackTrace();
                }

            }

        }
    }

    /**
     * Lazy pool sized by sniperMarkerMissilePoolSize.
     */
    public static void createSniperMarkerMissilePool() {
        if (SniperMarkerMissile.pool == null) {
            try {
                SniperMarkerMissile.pool = new ObjectPool();
                SniperMarkerMissile.pool.init(SniperMarkerMissile.class, sniperMarkerMissilePoolSize);
            } catch (Exception exception) {
                Debug.warn("Error creating bulletPool for Sniper Marker Missile");
                if (GameBootstrap.debugLogging) {
                    exception.printStackTrace();
                }

            }

        }
    }

    /**
     * Lazy pool sized by weaponXBulletPoolSize.
     */
    public static void createWeaponXBulletPool() {
        if (WeaponXBullet.pool == null) {
            try {
                WeaponXBullet.pool = new ObjectPool();
                WeaponXBullet.pool.init(WeaponXBullet.class, weaponXBulletPoolSize);
            } catch (Exception exception) {
                Debug.warn("Error creating bulletPool for WeaponXBullet");
                if (GameBootstrap.debugLogging) {
                    exception.printStackTrace();
                }

            }

        }
    }

    /**
     * Lazy pool sized by wideGunBulletPoolSize.
     */
    public static void createWideGunPool() {
        if (WideGunBullet.pool == null) {
            try {
                WideGunBullet.pool = new ObjectPool();
                WideGunBullet.pool.init(WideGunBullet.class, wideGunBulletPoolSize);
            } catch (Exception exception) {
                Debug.warn("Error creating bulletPool for WideGun");
                if (GameBootstrap.debugLogging) {
                    exception.printStackTrace();
                }

            }

        }
    }

    /**
     * True only when other is a bullet (its bullet field is set) with usesSecondaryFx; null
     * objects and non-bullets give false.
     */
    public final boolean isSecondaryFxBullet(GameObject other) {
        if (other != null) {
            BaseBullet otherBullet = other.bullet;
            if (otherBullet != null && otherBullet.usesSecondaryFx) {
                return true;
            }
        }

        return false;
    }

    /**
     * Tests the carried object's ID against boss, tank and armored types; bulletData must be
     * non-null, which onExternalEvent checks before calling.
     */
    public boolean isSpecialTarget() {
        return EnemyTypes.isBossType(this.bulletData.ID) || EnemyTypes.isTankType(this.bulletData.ID) || EnemyTypes.isArmoredType(this.bulletData.ID);
    }

    /**
     * True if the bullet moved to a smaller y since the last frame or its y velocity is negative;
     * checkCollisions ignores solid blocks while this holds.
     */
    public boolean isMovingDown() {
        return this.position.y < this.oldY || this.velocity.y < 0.0F;
    }

    /**
     * Ends the bullet's life unless isImmune is set. Zeroing HP first makes applyHit ignore any
     * collisions delivered afterwards.
     */
    public void destroy() {
        if (!this.isImmune) {
            if (this.emitter != null) {
                this.emitter.stop(this.emitterId);
                this.emitter = null;
            }

            this.currentHP = 0.0F;
            // For type 1 bullets that dealt damage, a kill is recorded with impactSoundId once,
            // guarded by isExploding; bullets with ID 115 never record.
            if (this.type == 1 && this.hasHit) {
                if (!this.isExploding && this.ID != 115) {
                    GameSession.killTracker.record(this.impactSoundId);
                    this.setExploding(true);
                }

                if (this.hitEnemy) {
                    this.hitEnemy = false;
                }
            }

            // Impact visuals and sound play only on the first destroy of a life, because
            // playImpactVFX ends by setting isRemovePending.
            if (!this.isRemovePending) {
                this.playImpactVFX();
            }

            // The trail is not cut off: emission stops and it removes itself on completion, and
            // dropping the reference keeps a later destroy from touching it.
            if (this.particleEmitter != null) {
                this.particleEmitter.stopEmission();
                this.particleEmitter.setRemoveOnComplete();
                this.particleEmitter = null;
            }

            // Runs after the impact visuals: the spawn-data effect plays, then the subclass
            // cleanup hook, then the bullet is flagged for removal.
            this.releaseEffects();
            this.onRemoved();
            this.setRemove(true);
        }
    }

    /**
     * The bullet dies at 0.2 HP or less, not at zero. For example, 1.0 HP minus 0.85 leaves 0.15,
     * which destroys it.
     */
    public void applyDamage(float amount, AnimatedGameObject other) {
        this.currentHP -= amount;
        if (this.currentHP <= 0.2F) {
            // The bullet snaps to the target's edge before destroy, so the impact effect spawns at
            // the contact point.
            if (other.collision != null) {
                this.computeCollisionPoint(other);
            }

            this.destroy();
        }

    }

    /**
     * Makes the next destroy skip impact visuals and sound.
     */
    public void markDead() {
        this.isRemovePending = true;
    }

    /**
     * Called on effect completion; bullets with killsOnDie end here.
     */
    public void onEffectFinished(TimelineEffect effect) {
        if (this.killsOnDie) {
            this.destroy();
        }

    }

    /**
     * Per-spawn setup that reads fields loadFromConfig has already set (usesSecondaryFx, damage,
     * impactEffectId). Damage scaling only persists if loadFromConfig ran first, since it
     * overwrites damage.
     */
    public void spawnJetAndEffects(BulletSpawnData spawnData) {
        this.ageFrames = 0;
        this.impactAngle = -999.0F;
        int screenId = GameManager.currentCanvas.screenId;
        // Entities are flagged as GUI on every screen except ids 500 and 524.
        this.isGUIEntity = screenId != 500 && screenId != 524;
        this.applyDamageScaling();
        // A jet trail is made only while GameBootstrap.isLoading is true. Secondary-fx bullets use
        // jetFx, others jetFxFallback, and each uses its Alt variant when levelType is 2.
        if (this.usesSecondaryFx && spawnData != null && spawnData.jetFx != null && GameBootstrap.isLoading) {
            this.jetAnimation = this.animation.skeleton.skeleton.findBone("jet");
            if (this.jetAnimation == null) {
                this.jetAnimation = this.animation.skeleton.skeleton.getRootBone();
            }

            this.particleEmitter = ParticleVFX.create(GameplayView.gameWorld.getWorld().levelType == 2 ? spawnData.jetFxAlt : spawnData.jetFx, this.jetAnimation.getWorldX(), this.jetAnimation.getWorldY(), true, -1, 0.0F, this.jetAnimation.getWorldScaleX() * this.getScaleX(), false, 255.0F, 255.0F, 255.0F, 255.0F, this.jetAnimation, this, false, false, true);
            // The trail draws just above the bullet (+0.001) so it stays on the same layer.
            this.particleEmitter.drawOrder = this.drawOrder + 0.001F;
        } else if (spawnData != null && spawnData.jetFxFallback != null && GameBootstrap.isLoading) {
            this.jetAnimation = this.animation.skeleton.skeleton.findBone("jet");
            if (this.jetAnimation == null) {
                this.jetAnimation = this.animation.skeleton.skeleton.getRootBone();
            }

            this.particleEmitter = ParticleVFX.create(GameplayView.gameWorld.getWorld().levelType == 2 ? spawnData.jetFxFallbackAlt : spawnData.jetFxFallback, this.jetAnimation.getWorldX(), this.jetAnimation.getWorldY(), true, -1, 0.0F, this.jetAnimation.getWorldScaleX() * this.getScaleX(), false, 255.0F, 255.0F, 255.0F, 255.0F, this.jetAnimation, this, false, false, true);
            this.particleEmitter.drawOrder = this.drawOrder + 0.001F;
        }

        // Lookups keyed by animation.startFrame; assignImpactEffect only fills impactEffectId if
        // spawn data left it 0.
        this.updateChaserState();
        this.updateAdditive();
        this.updateVibration();
        this.assignImpactEffect();
    }

    /**
     * Copies spawn data into the bullet. Type 1 bullets get a unique fractional draw order; others
     * use the spawn value as is.
     */
    public void loadFromConfig(BulletSpawnData spawnData) {
        this.setOnGround = spawnData.onGround;
        this.bulletEffectData = spawnData.effectData;
        this.killsOnDie = spawnData.killsOnDie;
        this.currentFx = spawnData.impactFx;
        this.deathFx = spawnData.deathFx;
        this.requiresSpecialHit = spawnData.requiresSpecialHit;
        this.impactVFX = spawnData.impactVfx;
        this.impactVFXAlt = spawnData.impactVfxAlt;
        this.bulletData = spawnData.bulletData;
        String suffix;
        if (this.type == 1) {
            // Player bullets cycle through 49 fractional draw-order slots on the same layer.
            int slot = drawOrderCounter % 49;
            drawOrderCounter = slot;
            if (slot <= 9) {
                suffix = "0" + slot;
            } else {
                suffix = slot + "";
            }

            // Example: spawnData.drawOrder 7.6 and counter 50 give slot 1, suffix 01, draw order
            // 7.01, and the counter becomes 2. The zero pad keeps slot 5 at 7.05 rather than 7.5.
            this.drawOrder = Float.parseFloat((int)spawnData.drawOrder + "." + suffix);
            ++drawOrderCounter;
        } else {
            this.drawOrder = spawnData.drawOrder;
        }

        // One id is picked from the list by StringIds.index over its length; a null list leaves
        // impactEffectId unchanged.
        int[] impactEffectIds = spawnData.impactEffectIds;
        if (impactEffectIds != null) {
            this.impactEffectId = impactEffectIds[StringIds.index(impactEffectIds.length)];
        }

        // The spawn draw order is passed as position's third component.
        this.position.set(spawnData.spawnX, spawnData.spawnY, spawnData.drawOrder);
        this.rotation = spawnData.rotation;
        this.setScale(spawnData.scaleX, spawnData.scaleY);
        this.damage = spawnData.damage;
        this.velocity.set(spawnData.velocityX, spawnData.velocityY);
        this.usesSecondaryFx = spawnData.usesSecondaryFx;
        this.effectId = spawnData.effectId;
        this.effectParam1 = spawnData.effectParam1;
        this.effectParam2 = spawnData.effectParam2;
        this.impactAudio = spawnData.impactAudio;
        this.impactSounds = spawnData.impactSounds;
    }

    /**
     * Predicts the position one velocity step ahead and pushes it to the bullet's front edge along
     * the direction of travel. It then tests the segment from the old position to that point
     * against the target's collision shape.
     */
    public final void computeCollisionPoint(AnimatedGameObject other) {
        float startX = this.oldX;
        float startY = this.oldY;
        Vector2 pos = this.position;
        float endX = pos.x + this.velocity.x;
        pos = this.position;
        // The angle runs from the old position to the predicted one, with y negated before
        // MathUtil.angleDegrees.
        float angle = MathUtil.angleDegrees(endX - startX, -(pos.y + this.velocity.y - startY));
        float halfWidth = 0.0F;
        float halfHeight = 0.0F;
        if (this.collision != null) {
            halfWidth = this.collision.getWidth() / 2.0F;
            halfHeight = this.collision.getHeight() / 2.0F;
        }

        // halfHeight scales the cosine and halfWidth the sine. For example, at angle 0 with a
        // 10-by-4 shape, the edge point is 2 units past the predicted x and level with it.
        float edgeX = this.position.x + this.velocity.x + halfHeight * MathUtil.cos(angle);
        pos = this.position;
        float edgeY = pos.y + this.velocity.y - halfWidth * MathUtil.sin(angle);
        this.resolveCollision(other.collision, edgeX, edgeY);
    }

    /**
     * Moves the bullet onto the contact point and records the edge angle when the segment crosses
     * collider. Misses change nothing.
     */
    public final void resolveCollision(Collision collider, float edgeX, float edgeY) {
        // During the first two updates after spawn (ageFrames 1 and 2) no snapping occurs.
        if (this.ageFrames >= 3) {
            this.segmentStart.set(this.oldX, this.oldY);
            this.segmentEnd.set(edgeX, edgeY);
            if (collider.intersectSegment(this.segmentStart, this.segmentEnd, this.edgeStart, this.edgeEnd, this.hitPoint)) {
                this.position.x = this.hitPoint.x;
                this.position.y = this.hitPoint.y;
                // The previous position is the reference, so the angle is taken from the side the
                // bullet came from.
                this.impactAngle = this.computeAngle(this.segmentStart, this.edgeStart, this.edgeEnd);
            }

        }
    }

    /**
     * A config value of 0 keeps the current additiveVfxId rather than clearing it.
     */
    public void setAdditiveVfxFromConfig(BulletConfig config) {
        int vfxId = config.additiveVfxId;
        if (vfxId != 0) {
            this.additiveVfxId = vfxId;
        }
    }

    /**
     * Records other by UID so onCollision skips it on later contacts during this life.
     */
    public void registerHit(AnimatedGameObject other) {
        this.extraData.put(other.getUID(), other);
    }

    /**
     * Type 2 damage is forced to 1 before the cheat multiplier. For example, with cheatDamage on,
     * a type 2 bullet deals 40, and a type 1 bullet with 3 deals 120.
     */
    public final void applyDamageScaling() {
        if (this.type == 2) {
            this.damage = 1.0F;
        }

        if (Debug.cheatDamage) {
            this.damage *= 40.0F;
        }

    }

    /**
     * Adds 0.2 per unit of deltaTime to y velocity, capped at maxVelocityY. For example, vy 3.9,
     * delta 1 and cap 4 give 4.1, clamped to 4.
     */
    public void applyGravity() {
        Vector2 currentVelocity = this.velocity;
        currentVelocity.y += this.deltaTime * 0.2F;
        if (this.velocity.y > this.maxVelocityY) {
            this.velocity.y = this.maxVelocityY;
        }

    }

    /**
     * Plain setter; destroy and initialize are its callers here.
     */
    public void setExploding(boolean exploding) {
        this.isExploding = exploding;
    }

    // Angle of the hit edge, flipped by 180 degrees when the reference point lies on its left side.
    public final float computeAngle(Vector2 reference, Vector2 first, Vector2 second) {
        // Endpoints are ordered by x, then by y when x is equal, so both directions of the same
        // edge give the same base angle before the side test.
        if (first.x < second.x) {
            this.sortedStart.set(first);
            this.sortedEnd.set(second);
        } else if (first.x > second.x) {
            this.sortedStart.set(second);
            this.sortedEnd.set(first);
        } else if (first.y < second.y) {
            this.sortedStart.set(first);
            this.sortedEnd.set(second);
        } else {
            this.sortedStart.set(second);
            this.sortedEnd.set(first);
        }

        float angle = MathUtil.normalizeAngle((float)MathUtil.angleBetween(this.sortedStart, this.sortedEnd));
        // A 2D cross product of the edge and the reference point. For example, an edge (0,0) to
        // (10,0) with reference (5,5) gives 10*5 - 5*0 = 50 > 0, so the angle turns 180 degrees.
        float side = (this.sortedEnd.x - this.sortedStart.x) * (reference.y - this.sortedStart.y) - (reference.x - this.sortedStart.x) * (this.sortedEnd.y - this.sortedStart.y);
        if (side > 0.0F) {
            angle = MathUtil.normalizeAngle(angle + 180.0F);
        }

        return angle;
    }

    /**
     * Fires the spawn-data effect with its two parameters; an id of 0 skips it.
     */
    public final void releaseEffects() {
        if (this.effectId != 0) {
            EffectManager.playAt(this.effectId, this.effectParam1, this.effectParam2, false);
        }

    }

    /**
     * Refreshes the skeleton bones after movement so bone-attached effects follow the current
     * pose.
     */
    public void releaseAnimationFrame() {
        this.animation.updateBone();
    }

    /**
     * Fills impactEffectId from impactCamShakeMap by startFrame only when spawn data gave none. An
     * animation missing from the map leaves it 0, so no impact effect spawns.
     */
    public final void assignImpactEffect() {
        if (this.impactEffectId == 0) {
            if (this.animation != null && this.animation.skeleton != null && impactCamShakeMap != null) {
                Integer[] effectIds = (Integer[])impactCamShakeMap.get(this.animation.startFrame);
                if (effectIds != null) {
                    this.impactEffectId = effectIds[StringIds.index(effectIds.length)];
                }
            }

        }
    }

    /**
     * Runs only for additive animations. It uses the energyBall table, while updateChaserState
     * handles the non-additive case.
     */
    public final void updateAdditive() {
        if (this.animation != null && this.animation.skeleton != null && this.isAdditiveAnim) {
            this.hasAdditiveEvent = (Integer)energyBallAnims.get(this.animation.startFrame) != null;
        }
    }

    /**
     * Keeps the collision shape at the bullet's new position for the next frame's tests.
     */
    public void updateCollision() {
        if (this.collision != null) {
            this.collision.updatePosition();
        }

    }

    /**
     * A chaser flag comes from missileImpactAnims. For type 2 chasers, the chaser timeline
     * replaces the spawn data's impactFx.
     */
    public final void updateChaserState() {
        if (this.animation != null && this.animation.skeleton != null && !this.isAdditiveAnim) {
            this.isChaserFx = (Integer)missileImpactAnims.get(this.animation.startFrame) != null;
            if (this.isChaserFx && this.type == 2) {
                this.currentFx = getChaserImpactFx();
            }
        }

    }

    /**
     * Carries the bullet with the current moving platform by adding its full velocity each update.
     */
    public void applyCarrierVelocity() {
        if (MovingPlatform.current() != null) {
            this.position.x += MovingPlatform.current().velocity.x;
            this.position.y += MovingPlatform.current().velocity.y;
        }

    }

    /**
     * Probes the same predicted edge point as computeCollisionPoint, but against the scene's hit
     * layers rather than a specific object.
     */
    public void checkCollisions() {
        float startX = this.oldX;
        float startY = this.oldY;
        Vector2 pos = this.position;
        float endX = pos.x + this.velocity.x;
        pos = this.position;
        float angle = MathUtil.angleDegrees(endX - startX, -(pos.y + this.velocity.y - startY));
        float halfWidth = 0.0F;
        float halfHeight = 0.0F;
        if (this.collision != null) {
            halfWidth = this.collision.getWidth() / 2.0F;
            halfHeight = this.collision.getHeight() / 2.0F;
        }

        float edgeX = this.position.x + this.velocity.x + halfHeight * MathUtil.cos(angle);
        pos = this.position;
        float edgeY = pos.y + this.velocity.y - halfWidth * MathUtil.sin(angle);
        int baseLayer;
        int targetLayer;
        // Type 2 bullets test the base and enemy layers; every other type tests the base and
        // player layers.
        if (this.type == 2) {
            baseLayer = Hit.layerBase;
            targetLayer = Hit.layerEnemy;
        } else {
            baseLayer = Hit.layerBase;
            targetLayer = Hit.layerPlayer;
        }

        int layerMask = baseLayer | targetLayer;
        // The two layer bits are combined, so a single query finds either kind of hit; disabled
        // hits are ignored.
        Hit hit = GameEngine.getScene().findHit(edgeX, edgeY, layerMask);
        if (hit != null && !hit.isDisabled) {
            // Solid blocks stop the bullet only while isMovingDown is false, so the bullet passes
            // through such blocks in the other case. Any other hit always snaps and destroys.
            if (hit.isSolidBlock) {
                if (!this.isMovingDown()) {
                    this.resolveCollision(hit, edgeX, edgeY);
                    this.destroy();
                }
            } else {
                this.resolveCollision(hit, edgeX, edgeY);
                this.destroy();
            }
        }

    }

    /**
     * Used here only to scale the impact timeline. For example, a type 2 chaser in a levelType 2
     * world gets 1.5, ID 108 there gets 1.4, and everything else gets 1.0.
     */
    public final float getDamageMultiplier() {
        if (this.isChaserFx && this.type == 2 && GameplayView.gameWorld.getWorld().levelType == 2) {
            return 1.5F;
        } else {
            return this.ID == 108 && GameplayView.gameWorld.getWorld().levelType == 2 ? 1.4F : 1.0F;
        }
    }

    /**
     * Refreshes hasVibration from vibrationList membership for the current startFrame.
     */
    public final void updateVibration() {
        if (this.animation != null && this.animation.skeleton != null) {
            this.hasVibration = (Integer)vibrationAnims.get(this.animation.startFrame) != null;
        }
    }

    @Override
    public void _deallocateClass() {
        // Cancels the timer and deallocates bulletData and shadowEffect. The guard flag stops a
        // nested callback from repeating this while it runs.
        if (!this.isCleaningUp) {
            this.isCleaningUp = true;
            if (this.impactEffect != null) {
                this.impactEffect.cancel();
            }

            this.impactEffect = null;
            if (this.bulletData != null) {
                this.bulletData._deallocateClass();
            }

            this.bulletData = null;
            if (this.shadowEffect != null) {
                this.shadowEffect._deallocateClass();
            }

            this.shadowEffect = null;
            this.trackedBone = null;
            this.isCleaningUp = false;
        }
    }

    /**
     * Applies the bullet's damage to other through event 10. The bullet then loses HP equal to the
     * HP actually removed, so tougher targets consume more of it.
     */
    public void applyHit(AnimatedGameObject other) {
        if (!(this.currentHP <= 0.0F)) {
            if (!(other.currentHP <= 0.0F)) {
                // With requiresSpecialHit set, the hit applies only when other is a bullet with
                // usesSecondaryFx.
                if (!this.requiresSpecialHit || this.isSecondaryFxBullet(other)) {
                    float hpBefore = other.currentHP;
                    other.onExternalEvent(10, this);
                    float hpAfter = other.currentHP;
                    // Overkill is not counted. For example, a target at 3 HP dropping to -0.5
                    // counts as 3 dealt, and one left at 3 counts as 0, so the bullet loses no HP.
                    float dealt = hpBefore - (hpAfter < 0.0F ? 0.0F : hpAfter);
                    if (other.isEnemy && !other.enemy.isInvulnerable) {
                        this.hitEnemy = true;
                    }

                    if (dealt > 0.0F) {
                        this.hasHit = true;
                        this.applyDamage(dealt, other);
                    }
                }
            }
        }
    }

    /**
     * False when no bulletData is attached.
     */
    public boolean killsBulletsOnDie() {
        return this.bulletData != null && this.bulletData.killBulletsOnDie;
    }

    /**
     * Type 1 bullets use activeBounds and others defaultBounds. Leaving the bounds sets
     * isRemovePending first, so destroy removes the bullet without impact visuals or sound.
     */
    public void checkForRemove() {
        if (this.type == 1) {
            if (!MathUtil.isWithin(this, GameEngine.activeBounds)) {
                this.isRemovePending = true;
                this.destroy();
            }
        } else if (!MathUtil.isWithin(this, GameEngine.defaultBounds)) {
            this.isRemovePending = true;
            this.destroy();
        }

    }

    public Vector2 getFxPosition() {
        if (this.cachedPosition != null && this.trackedBone != null) {
            this.cachedPosition.x = this.trackedBone.getWorldX();
            this.cachedPosition.y = this.trackedBone.getWorldY();
        }

        return this.position;
    }

    @Override
    public void delayedUpdate() {
    }

    /**
     * Prepares a pooled bullet for reuse by clearing removal, explosion and hit state and
     * resetting the animation to frame 0.
     */
    public void initialize() {
        if (this.animation != null) {
            this.animation.startFrame = 0;
        }

        this.setRemove(false);
        this.isRemovePending = false;
        this.setExploding(false);
        this.hasHit = false;
        this.extraData.reset();
    }

    @Override
    public boolean onCollision(AnimatedGameObject other) {
        // extraData holds every object already hit, keyed by UID, so each object is damaged at
        // most once per bullet. initialize() clears it before reuse.
        if (this.extraData.get(other.getUID()) == null) {
            // Objects with ID 100 are treated as GameLevel; phased levels, or levels that cannot
            // be hit, are ignored and not recorded in extraData.
            if (other.ID == 100) {
                GameLevel level = (GameLevel)other;
                if (level.isPhased || !level.canBeHit()) {
                    return false;
                }
            }

            // Damage is applied, the object is recorded so it is not hit again, and then the
            // subclass reacts to the new hit.
            this.applyHit(other);
            this.registerHit(other);
            this.onHitObject(other);
        }

        // Runs on every contact, including repeat contacts with an object already hit. Returning
        // false is the only result here.
        this.afterCollision(other);
        return false;
    }

    /**
     * Event 12 snaps the bullet to the sender's edge, when the sender has a collision shape, and
     * destroys it.
     */
    @Override
    public void onExternalEvent(int eventId, GameObject source) {
        super.onExternalEvent(eventId, source);
        if (eventId == 12) {
            if (source != null) {
                AnimatedGameObject sourceObject = source.gameObject;
                if (sourceObject.collision != null) {
                    this.computeCollisionPoint(sourceObject);
                }
            }

            this.destroy();
        } else if (eventId == 611 && this.bulletData != null && (this.isSpecialTarget() || this.killsBulletsOnDie())) {
            this.destroy();
        }

    }

    /**
     * Draws the bullet, then its collision shape, then debug text when showDebugBounds is on.
     */
    @Override
    public void paint(PolygonSpriteBatch batch, Vector2 offset) {
        if (!this.skipPaint) {
            // Additive animations are handed to LayerGroup's additive group 1 instead of being
            // drawn through paintBullet now.
            if (this.bullet.isAdditiveAnim) {
                LayerGroup.addAdditive(1, this);
            } else {
                this.paintBullet(batch, offset);
            }
        }

        if (this.collision != null) {
            this.collision.paintShape(batch, offset);
        }

        if (Debug.showDebugBounds) {
            Bitmap.drawText(batch, this.toString(), this.position, offset, 0.5F);
        }

    }

    /**
     * Chooses and spawns the impact visuals, plays a sound and sets isRemovePending. Any effect
     * swaps happen before the choice between additive and timeline output.
     */
    public void playImpactVFX() {
        if (this.usesSecondaryFx) {
            this.currentFx = this.deathFx;
        }

        if (this.impactEffectId != 0) {
            String impactName = null;
            if (Debug.debugImpactNames) {
                impactName = this + " impact";
            }

            EffectManager.spawnImpact(this.impactEffectId, impactName);
        }

        // In a levelType 2 world, impactVFX and impactVFXAlt replace currentFx and deathFx
        // whenever they are set.
        if (GameplayView.gameWorld.getWorld().levelType == 2) {
            if (this.impactVFX != null) {
                this.currentFx = this.impactVFX;
            }

            if (this.impactVFXAlt != null) {
                this.deathFx = this.impactVFXAlt;
            }
        }

        // The additive effect is used only when no timeline remains after the swaps.
        if (this.additiveVfxId != 0 && this.currentFx == null) {
            float angle;
            if (this.impactAngle != -999.0F) {
                angle = this.impactAngle;
            } else {
                angle = MathUtil.angleDegrees(this.velocity.x, -this.velocity.y);
            }

            // A 90-degree offset turns the travel or edge angle into the effect's facing. The
            // scale is 0.4 of the bullet's scale X.
            angle += 90.0F;
            AdditiveVFX.createAdditiveVFX(this.additiveVfxId, this.getFxPosition(), false, 1, angle, this.getScaleX() * 0.4F, false, this);
            if (this.hasVibration && MathUtil.isWithin(this, GameEngine.activeBounds)) {
                GameBootstrap.showEffect(400, 0.9F);
            }
        } else if (this.currentFx != null) {
            // Off-screen impacts return here, so the sound and the isRemovePending flag at the end
            // are skipped too.
            if (!MathUtil.isWithin(this, GameEngine.activeBounds)) {
                return;
            }

            if (this.hasVibration) {
                GameBootstrap.showEffect(400, 0.9F);
            }

            // Example: no tracked bone (1.0), scale X 0.5 and multiplier 1.5 give a final effect
            // scale of 0.75.
            float scale;
            if (this.trackedBone != null) {
                scale = this.trackedBone.getWorldScaleX();
            } else {
                scale = 1.0F;
            }

            float angle;
            if (this.impactAngle != -999.0F) {
                angle = this.impactAngle;
            } else {
                angle = MathUtil.angleDegrees(this.velocity.x, -this.velocity.y) + 90.0F;
            }

            scale *= this.getScaleX();

            try {
                GameObject spawned = TimelineEffect.spawn(this.currentFx, this.getFxPosition(), false, 1, angle, scale * this.getDamageMultiplier(), false, this, false, null);
                if (spawned instanceof ParticleVFX) {
                    ((ParticleVFX)spawned).setTimeScale(-angle);
                }
            } catch (Exception exception) {
                if (GameBootstrap.debugLogging) {
                    exception.printStackTrace();
                }
            }
        }

        // The sound plays on both the additive and the no-effect paths, but not after the
        // off-screen return.
        if (this.impactSounds != null) {
            SoundManager.play((Integer)this.impactSounds.get(StringIds.index(this.impactSounds.size())), false);
        }

        // Marks this life's impact as done so later destroy calls skip this method.
        this.isRemovePending = true;
    }

    @Override
    public void resetGameObject() {
    }

    /**
     * Type 2 bullets follow the frame's delta; all other types use the fixed GameLevel.fixedDelta.
     */
    @Override
    public void setDeltaTime(float delta) {
        if (this.type == 2) {
            super.setDeltaTime(delta);
        } else {
            super.setDeltaTime(GameLevel.fixedDelta);
        }

    }

    /**
     * Bullets update even outside bounds; checkForRemove handles leaving the play area.
     */
    @Override
    public boolean shouldUpdateObject(Rect bounds) {
        return true;
    }

    /**
     * With requiresSpecialHit, a source whose bullet lacks usesSecondaryFx gets event 12 back and
     * this bullet keeps its HP; otherwise HP drops and reaching 0 destroys it.
     */
    @Override
    public void takeDamage(GameObject source, float amount) {
        if (this.requiresSpecialHit && !this.isSecondaryFxBullet(source)) {
            source.onExternalEvent(12, this);
        } else {
            this.currentHP -= amount;
            if (this.currentHP <= 0.0F) {
                this.destroy();
            }

        }
    }

    /**
     * Fixed order: age, subclass motion, platform carry, collision probe, bone and shape refresh,
     * then bounds removal. The probe can destroy the bullet, and the remaining steps still run in
     * that frame.
     */
    @Override
    public void update() {
        ++this.ageFrames;
        this.updateBullet();
        this.applyCarrierVelocity();
        this.checkCollisions();
        this.releaseAnimationFrame();
        this.updateCollision();
        this.checkForRemove();
    }

    /**
     * Subclass movement for one frame; it runs before collision so the probe uses the updated
     * position and velocity.
     */
    public abstract void updateBullet();

    public abstract void paintBullet(PolygonSpriteBatch batch, Vector2 offset);

    public abstract void onHitObject(AnimatedGameObject other);

    public abstract void afterCollision(AnimatedGameObject other);

    public abstract void onRemoved();

    /**
     * This constructor leaves the scratch vectors, shadowEffect, chaser timelines and lookup
     * tables as they are, unlike the two-argument constructor.
     */
    public BaseBullet(int id, int bulletType, ObjectSpawnData spawnData) {
        super(id, spawnData);
        this.isCleaningUp = false;
        this.impactAngle = -999.0F;
        this.type = bulletType;
        this.ID = id;
        this.isBullet = true;
        this.bullet = this;
        this.skipPaint = false;
    }

    /**
     * Allocates per-bullet scratch vectors and a shadow effect, then builds the static lookup
     * tables if they are still null.
     */
    public BaseBullet(int id, int bulletType) {
        super(id);
        this.extraData = new BoosterMap();
        this.isCleaningUp = false;
        this.impactAngle = -999.0F;
        this.type = bulletType;
        this.ID = id;
        this.isBullet = true;
        this.shadowEffect = new ShadowEffect();
        this.bullet = this;
        this.skipPaint = false;
        // These loads run on every construction and overwrite the shared statics.
        enemyChaserImpactFx = TimelineEffect.load("timelineFX/air/enemyChaserImpact");
        enemyChaserImpactFx1 = TimelineEffect.load("timelineFX/air/enemyChaserImpact1");
        waterChaserImpactFx = TimelineEffect.load("timelineFX/waterExplosion/water_chaserImpact");
        this.hitPoint = new Vector2();
        this.edgeStart = new Vector2();
        this.edgeEnd = new Vector2();
        this.segmentStart = new Vector2();
        this.segmentEnd = new Vector2();
        this.sortedStart = new Vector2();
        this.sortedEnd = new Vector2();
        this.cachedPosition = new Vector2();
        // Each table scans the animation's events for one name and splits its comma list into
        // animation names; only the first matching event is read.
        if (missileImpactAnims == null) {
            missileImpactAnims = new BoosterMap();
            Iterator events = GameAssets.enemyBulletAnim.data.getEvents().iterator();

            while(events.hasNext()) {
                EventData event = (EventData)events.next();
                if (event.getName().equals("missleImpact")) {
                    String[] animNames = MathUtil.split(event.getString(), ",");

                    for(int index = 0; index < animNames.length; ++index) {
                        Debug.warn("missile: " + animNames[index]);
                        missileImpactAnims.put(StringIds.stringToInt(animNames[index]), 1);
                    }
                    // Scanning stops at the first matching event, so later events with the same
                    // name are ignored.
                    break;
                }
            }
        }

        if (vibrationAnims == null) {
            vibrationAnims = new BoosterMap();
            Iterator events = GameAssets.enemyBulletAnim.data.getEvents().iterator();

            while(events.hasNext()) {
                EventData event = (EventData)events.next();
                if (event.getName().equals("vibrationList")) {
                    String[] animNames = MathUtil.split(event.getString(), ",");

                    for(int index = 0; index < animNames.length; ++index) {
                        Debug.warn("vibrationList: " + animNames[index]);
                        vibrationAnims.put(StringIds.stringToInt(animNames[index]), 1);
                    }
                    break;
                }
            }
        }

        if (energyBallAnims == null) {
            energyBallAnims = new BoosterMap();
            Iterator events = GameAssets.playerBulletAnim.data.getEvents().iterator();

            while(events.hasNext()) {
                EventData event = (EventData)events.next();
                if (event.getName().equals("energyBall")) {
                    String[] animNames = MathUtil.split(event.getString(), ",");

                    for(int index = 0; index < animNames.length; ++index) {
                        energyBallAnims.put(StringIds.stringToInt(animNames[index]), 1);
                    }
                    break;
                }
            }
        }

        if (impactCamShakeMap == null) {
            // Each CSV key is an animation name and each value a comma list of effect names,
            // converted to ids for assignImpactEffect.
            BulletConfig camShakeConfig = new BulletConfig("Configs/GameObjects/BulletImpactCamShake.csv");
            impactCamShakeMap = new BoosterMap();
            MapIterator keys = camShakeConfig.values.keys();

            while(keys.hasNext()) {
                String key = (String)keys.next();
                String value = (String)camShakeConfig.values.get(key);
                // Both keys and effect names go through StringIds.stringToInt, matching how
                // animation.startFrame is looked up elsewhere.
                int animId = StringIds.stringToInt(key);
                String[] parts = MathUtil.split(value, ",");
                Integer[] effectIds = new Integer[parts.length];

                for(int index = 0; index < parts.length; ++index) {
                    effectIds[index] = StringIds.stringToInt(parts[index]);
                }

                impactCamShakeMap.put(animId, effectIds);
            }
        }

    }
}
