/*
 * Runs one spine-animated enemy whose behaviour comes from per-instance map attributes, with the
 * shared CSV config as the fallback. The constructor loads the config, then builds the skeleton,
 * collision, trails, the warning indicator and an optional schedule of velocities. Each frame,
 * updateAI chooses one movement mode: formation slot, parent bone, bouncing inside the camera, or
 * linear velocity. It then sets rotation and pushes the state into the skeleton through
 * updateSkeletonState, and drawBody draws with parallax, trails and an off-screen warning. Damage
 * is filtered in applyDamage, and dieWithBlood and onAnimEvent run a death animation, then
 * removal; switches change settings at runtime.
 */
package com.taltavik.newgameproject.enemies;

import com.taltavik.debug.Debug;
import com.taltavik.debug.GameError;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.BulletSpawner;
import com.taltavik.newgameproject.Coin;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.DynamicChanges;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.ExplosionFrame;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.ParticleFX;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.SimpleObject;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.VFXData;
import com.taltavik.newgameproject.bullets.BitmapTrail;
import com.taltavik.newgameproject.bullets.BulletTrailMetaData;
import com.taltavik.newgameproject.bullets.CustomBulletManager;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.BlendMode;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Slot;

/**
 * The constant 432 passed to the superclass is the type id for every instance of this class.
 */
public class EnemyCustomAnim extends Enemy {
    /**
     * Loaded at most once by loadConfig and shared by all instances; getProperty and
     * getFloatProperty fall back to its attributes when an instance's map attributes lack a key.
     */
    public static ConfigrationAttributes config;
    /**
     * Shared by all instances and loaded lazily by the first constructor that finds it null;
     * release2 disposes it and sets it to null, and drawBody skips the sniper laser until a later
     * constructor loads it again.
     */
    public static Bitmap laserTexture;
    /**
     * Names are turned into ids once, so per-frame comparisons and animation.play calls use ints.
     */
    public final static int idle = PlatformService.stringToId("idle");
    public final static int jump = PlatformService.stringToId("jump");
    /**
     * Played by updateAI when flipSpriteWithDirection is set: leftEvent while velocity.x is
     * positive and rightEvent while it is negative.
     */
    public final static int leftEvent = PlatformService.stringToId("left");
    public final static int rightEvent = PlatformService.stringToId("right");
    public boolean forceVisible;
    /**
     * Within this class moveMode is only compared with 3: onChildAdded sets 3 for a formation slot
     * and updateAI sets it back to 0 once the enemy is within one unit of its bone on both axes.
     */
    public int moveMode = 0;
    /**
     * Id of the animation requested by animToSet, replayed by updateAI when a direction-flipping
     * enemy has zero horizontal velocity; it is stored even if that animation failed to play.
     */
    public int animToSetId;
    /**
     * After the lifetime expires, deathFallDistance is eased toward deathfallSpeed each frame and
     * subtracted from position.y.
     */
    public float deathFallDistance = 0, deathfallSpeed = 12;
    /**
     * rotationInitialized lets the first formation frame snap straight to the target angle instead
     * of easing toward it.
     */
    public boolean rotationInitialized = false, ignoreParentBoneScale, isPlane = false;
    /**
     * Set while release2 runs, so a nested call to release2 during super.release2 returns at once.
     */
    public boolean isDisposing = false;

    //Parallax
    public float parallaxFactor;
    /**
     * Scratch point copied from position in drawBody; created in the constructor and disposed in
     * release2.
     */
    public Point parallaxPosition;
    /**
     * A locked axis gets zero parallax shift in drawBody.
     */
    public boolean lockX, lockY;

    /**
     * When set, damage from an entity whose id equals the parent's id is dropped.
     */
    public boolean ignoreDamageFromParent;
    /**
     * Copied onto each attached particle effect as its bounds scale.
     */
    public float vfxBoundsMultiplier;
    /**
     * When set, applyDamage and attackNonHuman accept only bullets with useAltImpactVfx (see
     * isReflectedBullet).
     */
    public boolean critDamageOnly;
    public boolean showWarningIndicator;
    /**
     * Parsed as an int loop count for the indicator animation; null makes the indicator loop
     * forever.
     */
    public String warningLoopCount;
    public SpineSkeleton missileIndicatorSkeleton;
    public boolean moveInScreen;
    /**
     * Starts true for moveInScreen enemies, so an edge only flips the velocity while it still
     * points outward, which lets an enemy spawned outside travel in; each flip clears it, and
     * after that every crossing flips.
     */
    public boolean justBounced;
    /**
     * Each limit is a fraction of the camera width or height by which bounceInsideCamera moves
     * that edge inward.
     */
    public float moveInScreenLeftLimit;
    public float moveInScreenRightLimit;
    public float moveInScreenTopLimit;
    public float moveInScreenBottomLimit;
    /**
     * Filled by loadProperties only when velocityX holds a comma-separated list; each entry is one
     * timed step of the movement schedule.
     */
    public ArrayList<VelocitySet> velocitySets; //VelocityX,velocityY,speedLerp,duration
    /**
     * Index into velocitySets; when it reaches the list size the timer stops and the last step
     * stays in effect.
     */
    public int velocitySetIndex;
    /**
     * Created only together with velocitySets; advanceVelocitySet returns before touching it when
     * there is no list.
     */
    public Timer velocityTimer;
    /**
     * Blend factor used each frame to ease velocity toward bounceVelocity.
     */
    public float velocityLerp;
    public boolean rotateTargetBone;
    /**
     * Bones whose names contain "targetBone"; the four arrays below and targetBoneActive are
     * indexed or keyed in step with them.
     */
    public Bone[] targetBones;
    public float[] targetBoneLerpSpeeds;
    public float[] targetBoneAngles;
    public float[] currentBoneAngles;
    /**
     * A bone mapped to false is parked at 270 degrees by updateAim; onSwitchString toggles the
     * entries.
     */
    public DictionaryKeyValue<Bone, Boolean> targetBoneActive;
    public SkeletonResources skeletonResources;
    /**
     * Applied each frame to the bone named "targetBone" when non-zero and rotateTargetBone is off.
     */
    public float fixedTargetBoneRotation;
    /**
     * The first updateSkeletonState call sets up both trails again and sets their fade values,
     * then sets this flag so that happens once.
     */
    public boolean trailInitialized = false;
    public boolean trailEnabled;
    public BitmapTrail primaryTrail;
    public BitmapTrail secondaryTrail;
    public int trailDuration;
    public int trailWidth;
    public BulletTrailMetaData primaryTrailMeta;
    public BulletTrailMetaData secondaryTrailMeta;
    public String trailName;
    /**
     * True when the starting velocity is non-zero and dashPlayer is off; it selects the
     * advanceVelocitySet branch of updateAI.
     */
    public boolean hasLinearMotion;
    public float skeletonWidth, skeletonHeight;
    public boolean killAllEnemiesOnDie;
    public float explosiveDamage;
    public boolean rotateWithParentBone;
    public boolean flipSpriteWithDirection = false, flipRotation;
    /**
     * Parallel to nextAnimNames: when the animation with nextAnimIds[i] reports through
     * onAnimEvent, nextAnimNames[i] is played.
     */
    public int[] nextAnimIds;
    public String[] nextAnimNames;
    public boolean shakeOnHurt;
    public boolean hasExplosiveAnimation;

    /**
     * Ids of the possible death animations; null when the dieAnimation property is "-1", in which
     * case a kill removes the enemy at once.
     */
    public int[] dieAnimationIndices;
    public boolean removeBulletSpawnerOnDie, hasEnteredScreen;
    /**
     * Radius around this enemy inside which killAllEnemiesOnDie damages other non-boss enemies of
     * this class; Debug mode draws it as a circle.
     */
    public float enemyDestroyRadius;

    /**
     * Null when the skeleton has no bone of that name; updateSkeletonState checks for that before
     * copying rotation onto it.
     */
    public Bone rotateBone;
    public Bone shadowPivotBone;
    public boolean warningFromBelow;

    /**
     * Target velocity that advanceVelocitySet eases velocity toward; bounceInsideCamera reflects
     * it at the camera edges, and schedule steps overwrite it.
     */
    public Point bounceVelocity;

    public String tintEnemyNames;
    /**
     * Resolved from tintEnemyNames in readEntitiesToDraw; each entry receives the same hit
     * feedback as this enemy.
     */
    public Enemy[] enemiesToTint;
    public Switch_v2 dieSwitch;

    /**
     * Created only when the immunityTimer attribute exists; when it ticks, updateAI clears
     * isImmune.
     */
    public Timer immunityTimer;
    /**
     * Created only when the lifeTime attribute exists; once it ticks, lifeTimeExpired stays true
     * and the enemy only falls.
     */
    public Timer lifeTimer;
    public boolean lifeTimeExpired;
    /**
     * For half a second after spawning, checkScreenBounds does not count the enemy as having
     * entered the screen.
     */
    public Timer spawnGraceTimer;
    public VFXData dieVfx;
    public boolean shakeOnHurtBig;
    public boolean ignoreBullets, ignoreEnemyBullets;
    public float parentBoneLerp;
    public BulletSpawner dieBulletSpawner;
    /**
     * -1 flips the skeleton on X and adds 180 degrees to aimed rotations; it starts as the sign of
     * the map scale X.
     */
    public int facingDirection;
    public boolean targetPlayer, dashPlayer, dashDirectionSet, isSniper;
    public boolean hurtEnemyAndPlayer;
    public boolean resetRotationOnDie;
    public boolean ignoreFormationRotation, useFixedRotation;
    public boolean isWarningAnimating;
    public boolean isImmune, canBeDamaged, dealsContactDamage, lockVerticalVelocity, dropsPowerUp, isAiming, hasAdditiveBlend, showWarningLine, isSolidBody, hasChanged;
    public float bodyDamage, defaultAimAngle, parallaxFactorTemp;
    public Bone boundingBoxBone;
    /**
     * Entity whose bone angle to each target bone becomes the aim angle while isAiming is set.
     */
    public Enemy aimOrigin;

    /**
     * Call order matters: the config must be loaded before loadProperties reads fallbacks, the
     * skeleton must exist before bones, collision and trails use it, and properties must be read
     * before the collision layer and bounceVelocity are chosen.
     */
    public EnemyCustomAnim(SkeletonResources skeletonResources, EntityMapInfo mapInfo) {
        super(432, mapInfo);
        loadConfig();
        BitmapCacher.initEnemyResources();

        parallaxPosition = new Point(position);

        setupSkeleton(skeletonResources);
        boundingBoxBone = animation.spineSkeleton.skeleton.findBone("boundingbox");
        animation.spineSkeleton.skeleton.findBone("shootAnimBone");
        rotateBone = animation.spineSkeleton.skeleton.findBone("rotate");
        shadowPivotBone = animation.spineSkeleton.skeleton.findBone("shadowPivot");

        collision = new CollisionSpine(animation.spineSkeleton.skeleton);

        loadProperties(mapInfo.attributes);

        // Enemies with the explosive after-die animation play it when their death animation ends,
        // instead of being removed.
        hasExplosiveAnimation = animation.spineSkeleton.findAnimation(Constants.EXPLOSIVE_OBJECT.afterDie) != null;

        // hurtEnemyAndPlayer moves the collision onto the environmental damage layer in place of
        // the enemy layer.
        if (hurtEnemyAndPlayer) {
            collision.setLayer("environmentalDamage");
        } else {
            collision.setLayer("enemyLayer");
        }

        setupPositionAndBounds(skeletonResources, mapInfo);

        // The indicator is drawn in place of the enemy while the enemy is off-camera; see
        // renderWarning.
        if (showWarningIndicator) {
            missileIndicatorSkeleton = new SpineSkeleton(null, BitmapCacher.missileIndicatorResources);
            if (warningLoopCount == null) {
                missileIndicatorSkeleton.setAnimationByNameLooping("missileIndicator", true);
            } else {
                missileIndicatorSkeleton.setAnimationByName("missileIndicator", Integer.parseInt(warningLoopCount));
            }
        }
        // One update poses the skeleton, so the collision bounds below reflect the initial
        // animation rather than the bind pose.
        animation.update();
        collision.updateBounds();

        String tempHideEvents = mapInfo.attributes.get("hideCondition");
        if (tempHideEvents != null) {
            Utility.splitString(tempHideEvents, "\\|");
        }
        // Format is "from,to,seconds" sets separated by "|", or "all,seconds"; see applyMixing.
        if (mapInfo.attributes.containsKey("mixing")) {
            applyMixing(mapInfo.attributes.get("mixing"));
        }

        initFromAttributes(config);

        explodeOnDeath = true;
        // signWithZero turns, for example, a scale X of -1.5 into -1, so a mirrored placement
        // faces left while setupPositionAndBounds keeps the absolute scale.
        facingDirection = Utility.signWithZero(mapInfo.scale[0]);
        bounceVelocity = new Point();
        // A boss that moves in the screen starts moving at 5 on Y, replacing the velocity read by
        // loadProperties.
        if (moveInScreen && isBoss) {
            velocity.y = 5;
        }
        // Until a schedule step or a bounce changes bounceVelocity, velocity eases toward this
        // copy of itself and so stays constant.
        bounceVelocity.copyFrom(velocity);
        if (rotateTargetBone) {
            setupTargetBones();
        }

        // Restarted here so checkScreenBounds ignores visibility for the first 0.5 seconds.
        spawnGraceTimer = new Timer(0.5f);
        spawnGraceTimer.restart();

        if (laserTexture == null) {
            laserTexture = new Bitmap("Images/lasers/anticipations/ray.png");
            // Wraps the ray texture along one axis so drawRepeat can stretch it along the laser
            // length.
            laserTexture.setTextureWrap(1, 0);
        }

        // A negative Y velocity moves the enemy upward here, because top is computed as position
        // minus half-height; such enemies get their warning placed lower on screen.
        if (velocity.y < 0 && showWarningIndicator) {
            warningFromBelow = true;
        }

        // Jeep and tank enemies, except bosses, switch between the left and right animations with
        // their horizontal direction.
        if (name.toLowerCase().contains("jeep") || name.toLowerCase().contains("tank")) {
            flipSpriteWithDirection = !isBoss;
            // Skeletons whose path contains "tank1" return from the constructor here, so the
            // fixed-rotation, immunity, lifetime and plane settings below are never applied to
            // them.
            if (skeletonResources != null && skeletonResources.path != null && skeletonResources.path.contains("tank1")) {
                flipSpriteWithDirection = false;
                return;
            }
            // setMixSilently throws when the skeleton lacks one of the animations; flipping is
            // then turned off so updateAI never plays them.
            try {
                animation.spineSkeleton.setMixSilently(rightEvent, idle, 0.02f);
                animation.spineSkeleton.setMixSilently(leftEvent, idle, 0.02f);
                animation.spineSkeleton.setMixSilently(idle, rightEvent, 0.05f);
                animation.spineSkeleton.setMixSilently(idle, leftEvent, 0.05f);
                animation.spineSkeleton.setMixSilently(leftEvent, rightEvent, 0.02f);
                animation.spineSkeleton.setMixSilently(rightEvent, leftEvent, 0.02f);
            } catch (Exception e) {
                flipSpriteWithDirection = false;
                if (Game.isDebugLogging) e.printStackTrace();
            }
        }

        boolean rotateAroundCenter = Boolean.parseBoolean(getProperty("useFixedRotation"));
        ignoreFormationRotation = Boolean.parseBoolean(getProperty("ignoreFormationRotation"));

        // Missile enemies and those with useFixedRotation keep their rotation instead of turning
        // to face their velocity.
        if (name.toLowerCase().contains("enemymissle") || rotateAroundCenter) {
            useFixedRotation = true;
        }

        // An immunity duration starts the enemy immune; onActivated restarts the timer, and
        // updateAI clears the flag when it ticks.
        if (mapInfo.attributes.get("immunityTimer") != null) {
            isImmune = true;
            immunityTimer = new Timer(Float.parseFloat(mapInfo.attributes.get("immunityTimer")));
        }

        if (mapInfo.attributes.get("lifeTime") != null) {
            lifeTimer = new Timer(Float.parseFloat(mapInfo.attributes.get("lifeTime")));
        }

        // Plane skeletons get a shadow pivot that follows their single aim bone, and their trails
        // are handed away in drawBody.
        if (name.toLowerCase().contains("plane") || (skeletonResources != null && skeletonResources.path.toLowerCase().contains("plane"))) {
            isPlane = true;
        }

        forceVisible = false;
    }

    public static void loadConfig() {
        // Later calls return early, so every instance shares one parsed config.
        if (config != null) return;

        config = new ConfigrationAttributes("Configs/GameObjects/enemies/EnemyCustomAnim.csv");
    }

    @Override
    public void release2() {
        // The flag keeps a re-entrant call made during super.release2 from freeing the same
        // resources twice.
        if (isDisposing) {
            return;
        }

        // laserTexture is static, so every instance loses it here until a later constructor loads
        // a new one.
        if (laserTexture != null) {
            laserTexture.dispose();
        }
        laserTexture = null;

        if (primaryTrail != null) {
            primaryTrail.deallocate();
        }
        primaryTrail = null;
        if (primaryTrailMeta != null) {
            primaryTrailMeta.deallocate();
        }
        primaryTrailMeta = null;
        if (secondaryTrailMeta != null) {
            secondaryTrailMeta.deallocate();
        }
        secondaryTrailMeta = null;
        if (secondaryTrail != null) {
            secondaryTrail.deallocate();
        }
        secondaryTrail = null;

        // The flag is raised before the skeleton and collision are freed and lowered only after
        // super.release2 returns.
        isDisposing = true;
        if (animation != null) {
            animation.deallocate();
        }
        animation = null;

        if (skeletonResources != null) {
            skeletonResources.dispose();
        }
        skeletonResources = null;

        if (parallaxPosition != null) {
            parallaxPosition.dispose();
        }
        parallaxPosition = null;

        if (collision != null) {
            collision.dispose();
        }
        collision = null;

        super.release2();
        isDisposing = false;
        dieBulletSpawner = null;
    }

    @Override
    public void applyDamage(Entity entity, float damage) {
        // Checks run in this order: immunity, damage from the parent, crit-only bullets, then
        // bullet layers; only input that passes them all reaches the base damage handling.
        if (isImmune) {
            return;
        }
        if (ignoreDamageFromParent && entity != null && parent != null) {
            if (entity.id == parent.id) {
                return;
            }
        }

        if (entity != null && entity.bullet != null) {
            if (entity.bullet != null) {
                // A non-crit bullet on a crit-only enemy deals nothing; instead code 12 is sent to
                // the bullet's entity through onChildAdded.
                if (critDamageOnly && !entity.bullet.useAltImpactVfx) {
                    entity.onChildAdded(12, this);
                    return;
                }
                // layerIndex 2 is blocked by ignoreEnemyBullets and layerIndex 1 by ignoreBullets.
                // Damage from any other source passes.
                if (ignoreEnemyBullets && entity.bullet.layerIndex == 2) {
                    return;
                }
                if (ignoreBullets && entity.bullet.layerIndex == 1) {
                    return;
                }
            }
        }

        super.applyDamage(entity, damage);
    }

    @Override
    public void updateAI() {
        // The timer starts on the first AI frame rather than at construction, so the lifetime
        // counts from when the enemy begins updating.
        if (lifeTimer != null) {
            if (!lifeTimer.isRunning())
                lifeTimer.restart();

            if (lifeTimer.tick()) {
                lifeTimeExpired = true;
            }
        }
        // An expired enemy stops all other AI and keeps falling while only the skeleton is
        // refreshed; nothing here removes it, so checkScreenBounds is not reached on this path.
        if (lifeTimeExpired) {
            deathFallDistance = Utility.lerp(deathFallDistance, deathfallSpeed, 0.08f);
            position.y -= deathFallDistance;
            updateSkeletonState();
            return;
        }
        if (immunityTimer != null && immunityTimer.tick()) {
            isImmune = false;
        }
        if (path != null) {
            moveWithTrajectory();
        }
        if (targetBones != null) {
            updateAim();
        }
        checkScreenBounds();

        // Mode 3 eases the enemy into its formation bone; the X lerp runs at twice the Y rate, so
        // the enemy lines up horizontally first.
        if (moveMode == 3) {
            if (health > 0) {
                position.x = Utility.lerp(position.x, parentBone.getWorldX(), parentBoneLerp * 2);
                position.y = Utility.lerp(position.y, parentBone.getWorldY(), parentBoneLerp);
                // 90 is the resting angle used once the enemy is within 200 units of the bone;
                // only farther away does it turn toward the bone.
                float negativeAngle = 90;
                if (Math.abs(position.x - parentBone.getWorldX()) < 1 && Math.abs(position.y - parentBone.getWorldY()) < 1) {
                    moveMode = 0;
                } else if (Utility.distance(position.x, position.y, parentBone.getWorldX(), parentBone.getWorldY()) < 200) {
                    isImmune = false;
                } else {
                    negativeAngle = Utility.normalizeAngle((float) Utility.negativeAngleBetween(position.x, position.y, parentBone.getWorldX(), parentBone.getWorldY()));
                }
                if (rotationInitialized) {
                    rotation = Utility.lerpAngle(rotation, negativeAngle, 0.04f);
                    rotation = Utility.normalizeAngle(rotation);
                } else {
                    rotationInitialized = true;
                    rotation = negativeAngle;
                }
            }
            // Formation movement still follows the bone's scale unless ignoreParentBoneScale is
            // set; onChildAdded sets that flag for formations.
            if (!ignoreParentBoneScale) {
                setScale(parentBone.getScaleX(), parentBone.getScaleY());
            }
        } else if (parentBone != null && !isHoldingPosition()) {
            position.x = parentBone.getWorldX();
            position.y = parentBone.getWorldY();

            if (rotateWithParentBone) {
                rotation = parentBone.getRotation();
            }
            if (!ignoreParentBoneScale) {
                setScale(parentBone.getScaleX(), parentBone.getScaleY());
            }

            // The rotation then steps toward 90 by at most 2 degrees per frame, which replaces the
            // parent bone rotation copied above unless ignoreFormationRotation is set.
            if (!ignoreFormationRotation) {
                rotation = Utility.approachAngle(rotation, 90, 2);
                rotation = Utility.normalizeAngle(rotation);
            }
        } else if (moveInScreen) {
            moveAndBounce();
        } else if (hasLinearMotion) {
            advanceVelocitySet();
        }

        // Player-targeting enemies aim at aimBone every frame; a left-facing enemy adds 180
        // degrees because its skeleton is flipped.
        if (targetPlayer) {
            rotation = EnemyUtils.getDistanceToBone(this, aimBone);
            if (facingDirection == -1) {
                rotation = rotation + 180;
            }
        } else if ((velocity.x != 0 || velocity.y != 0) && !moveInScreen) {
            // A dasher stands still until drawBody fixes its direction, then moves by a unit
            // vector times speedScale each frame, or times 10 when speedScale is 0.
            if (dashPlayer) {
                if (dashDirectionSet) {
                    float multiplier = speedScale == 0 ? 10 : speedScale;
                    position.x += velocity.x * multiplier;
                    position.y += velocity.y * multiplier;
                }
            } else if (!useFixedRotation && path == null) {
                if (lockVerticalVelocity) {
                    velocity.y = 0;
                }
                // -57.295776 converts atan2 radians to degrees and negates them for this
                // downward-Y space; a non-zero Y speed is first reduced by fastSpeedMultiplier
                // unless the time scale is tweening. For example, velocity (3, 0) gives 0 degrees,
                // or 180 with flipRotation.
                float speedAim = -57.295776F * MathUtils.atan2(velocity.y - ((!ViewGameplay.timeScaleTweening && velocity.y != 0) ? Constants.SPEED_MUTLIPLIERS.fastSpeedMultiplier : 0), velocity.x) + (flipRotation ? 180 : 0);
                rotation = Utility.lerpAngle(rotation, speedAim, 0.15f);
                rotation = Utility.normalizeAngle(rotation);
            }
        }
        // Only X follows the player, eased by followPlayerXLerp; Y is kept.
        if (followPlayerX) {
            setPositionArray(new float[]{MathUtils.lerp(position.x, ViewGameplay.playerQuery.getPlayer().position.x, followPlayerXLerp), position.y});
        }
        // Runs after every position and rotation change above, so the skeleton and collision match
        // this frame's values.
        updateSkeletonState();

        // Recomputed each frame from the two flags that block all damage or player bullets.
        canBeDamaged = !isImmune && !ignoreBullets;

        try {
            // findBone returns null when the skeleton has no "targetBone", and the resulting
            // exception is caught here.
            if (fixedTargetBoneRotation != 0 && !rotateTargetBone) {
                animation.spineSkeleton.skeleton.findBone("targetBone").setRotation(fixedTargetBoneRotation);
            }
        } catch (Exception e) {
            if (Game.isDebugLogging) e.printStackTrace();
        }
        // The jump animation is never interrupted by the direction animations.
        if (flipSpriteWithDirection && health > 0) {
            if (animation.animationId != jump) {
                if (velocity.x > 0) {
                    animation.play(leftEvent, false, -1);
                } else if (velocity.x < 0) {
                    animation.play(rightEvent, false, -1);
                } else {
                    animation.play(animToSetId, false, -1);
                }
            }
        }
    }

    @Override
    public void handleAnimationEvent(int trackIndex, float time, String eventName) {
        // Event codes: 22 and 23 switch contact damage on and off, 56 and 57 switch immunity on
        // and off, and 6969 plays the event name as a "name*loops" animation.
        if (trackIndex == 22) {
            dealsContactDamage = true;
        } else if (trackIndex == 23) {
            dealsContactDamage = false;
        }

        if (trackIndex == 56) {
            isImmune = true;
        } else if (trackIndex == 57) {
            isImmune = false;
        }

        // Events whose names contain "trailEffect" are kept from the base handler and from the
        // 6969 case.
        if (!eventName.contains("trailEffect")) {
            super.handleAnimationEvent(trackIndex, time, eventName);
            if (trackIndex == 6969) {
                playAnimationByName(eventName);
            }
        }
    }

    @Override
    public boolean isVisibleIn(Rect rect) {
        // An enemy with a pending warning counts as visible to the camera rect, so it is still
        // drawn while off-screen and its indicator can show.
        if ((showWarningIndicator && rect == PolygonMap.cameraRect) || forceVisible) {
            return true;
        }
        return super.isVisibleIn(rect);
    }

    @Override
    public void dieWithBlood() {
        // The blast reaches only visible, non-boss enemies of this class whose distance to this
        // one is at most enemyDestroyRadius, each taking 999 damage.
        if (killAllEnemiesOnDie) {
            ArrayList<GameObject> visibleEnemies = PolygonMap.getInstance().findVisibleEnemies();
            for (int i = 0; i < visibleEnemies.size(); i++) {
                GameObject ex = visibleEnemies.get(i);
                if (ex instanceof EnemyCustomAnim) {
                    EnemyCustomAnim e = (EnemyCustomAnim) ex;
                    if (e.isBoss) {
                        continue;
                    }
                    float distance = Utility.distanceBetween(position, e.position);
                    if (distance <= enemyDestroyRadius) {
                        e.applyDamage(this, 999);
                    }
                }
            }
        }

        // The die spawner is moved to the death point and refreshed before it is activated.
        if (dieBulletSpawner != null) {
            dieBulletSpawner.position.set(position);
            dieBulletSpawner.refresh();
            dieBulletSpawner.isDieSpawner = true;
            dieBulletSpawner.activate(name);
        }

        if (dieSwitch != null) {
            dieSwitch.activate();
        }

        // Outside boss rush, a boss death stops the music and all sounds and takes the boss off
        // every collision layer.
        if (isBoss && !LevelInfo.isBossRush()) {
            MusicManager.release();
            SoundManager.stopAllSounds();
            collision.setLayer("ignoreCollisions");
        }

        trailEnabled = false;
        // An enemy that dies off-camera is removed at once: no death animation, coins, power-up or
        // death state.
        if (!Utility.isEntityInRect(this, PolygonMap.cameraRect)) {
            trailEnabled = false;
            setRemoved(true);
            return;
        }

        if (dieAnimationIndices != null) {
            if (resetRotationOnDie) {
                rotation = 0;
            }
            // One of the configured death animations is picked at random; onAnimEvent later sees
            // it finish through isDieAnimation.
            int n = PlatformService.randomInt(dieAnimationIndices.length);
            animation.play(dieAnimationIndices[n], false, 1);

            spawnCoins();
            healthBar = null;
            if (dropsPowerUp) {
                createPowerUp();
            }
            // Bullet spawners (type 353) are removed when they are direct children, or children of
            // a direct child of type 9991; deeper levels are not searched.
            if (children != null && removeBulletSpawnerOnDie) {
                Iterator<Entity> it = children.iterator();
                Entity entity = null;
                while (it.hasNext()) {
                    entity = it.next();
                    if (entity.typeId == 353) {
                        BulletSpawner bSpawner = (BulletSpawner) entity;
                        bSpawner.setActive(false);
                        trailEnabled = false;
                        bSpawner.setRemoved(true);
                    } else if (entity.typeId == 9991) {
                        Iterator<Entity> it2 = entity.children.iterator();
                        Entity entity2 = null;
                        while (it2.hasNext()) {
                            entity2 = it2.next();
                            if (entity2.typeId == 353) {
                                BulletSpawner bSpawner = (BulletSpawner) entity2;
                                bSpawner.setActive(false);
                                trailEnabled = false;
                                bSpawner.setRemoved(true);
                            }
                        }
                    }
                }
            }
            // Reached only when a death animation was started.
            startDying();
        } else {
            trailEnabled = false;
            setRemoved(true);
        }
    }

    /** The death animation plays from here on; the enemy counts as killed. */
    public final void startDying() {
        isKilled = true;
    }

    @Override
    public void onActivated() {
        super.onActivated();
        if (immunityTimer != null) {
            immunityTimer.restart();
        }
        if (!isBoss) {
            ScoreManager.registerKill(name);
        }
    }

    @Override
    public void updateHitFlash() {
        // Both timers advance by skeletonSpeed, so hit flashes follow the skeleton's playback
        // speed.
        if (hitCooldownTimer.advance(skeletonSpeed)) {
            hitCooldownTimer.stop();
        }
        updateSlotImpacts();

        // When the flash ends, boundingBox is set back to the placement's tint colour (or 1,1,1,1
        // without one), and the cooldown starts.
        if (hitFlashTimer.advance(skeletonSpeed)) {
            hitFlashTimer.stop();
            if (mapInfo != null && mapInfo.tintColor != null) {
                boundingBox.set(mapInfo.tintColor[0], mapInfo.tintColor[1], mapInfo.tintColor[2], mapInfo.tintColor[3]);
            } else {
                boundingBox.set(1, 1, 1, 1);
            }
            hitCooldownTimer.restart();
        }
    }

    @Override
    public void onChangeState(int facing) {
        // Only the stored direction changes here; updateSkeletonState applies the flip on the next
        // frame.
        facingDirection = facing;
    }

    /**
     * Format is "boneA-boneB,name,duration,width[,dual[,alpha]]", for example
     * "wingL-wingR,smoke,20,8,true,40". Trails are built only for exactly two bones and a name
     * other than fireTrail; in all other cases trailEnabled is still set, but no trail exists.
     */
    public final void setupTrail(String trailDetails) {
        if (trailDetails != null) {
            BitmapCacher.initTrailResources();
            trailEnabled = true;
            String[] trailDetailBreakup = trailDetails.split(",");
            String[] trailBoneNames = trailDetailBreakup[0].split("-");
            trailName = trailDetailBreakup[1];
            trailDuration = Integer.parseInt(trailDetailBreakup[2]);
            trailWidth = Integer.parseInt(trailDetailBreakup[3]);
            boolean dualTrail = trailDetailBreakup.length > 4 ? Boolean.parseBoolean(trailDetailBreakup[4]) : false;
            // Alpha defaults to 20 and is used only by the dual form; the single form passes 150
            // instead.
            int alpha = trailDetailBreakup.length > 5 ? Integer.parseInt(trailDetailBreakup[5]) : 20;

            if (!trailName.equals("fireTrail") && trailBoneNames.length == 2) {
                primaryTrail = new BitmapTrail();
                secondaryTrail = new BitmapTrail();
                if (dualTrail) {
                    primaryTrailMeta = new BulletTrailMetaData(trailName, trailDuration, animation.spineSkeleton.skeleton.findBone(trailBoneNames[0]), trailWidth, alpha, 255);
                    secondaryTrailMeta = new BulletTrailMetaData(trailName, trailDuration, animation.spineSkeleton.skeleton.findBone(trailBoneNames[1]), trailWidth, alpha, 255);
                } else {
                    primaryTrailMeta = new BulletTrailMetaData(trailName, trailDuration, animation.spineSkeleton.skeleton.findBone(trailBoneNames[0]), trailWidth, 150);
                    secondaryTrailMeta = new BulletTrailMetaData(trailName, trailDuration, animation.spineSkeleton.skeleton.findBone(trailBoneNames[1]), trailWidth, 150);
                }
                // Trails are set up here and again on the first updateSkeletonState call, which
                // also sets their fade values.
                primaryTrail.setup(primaryTrailMeta, this);
                secondaryTrail.setup(secondaryTrailMeta, this);
            }
        }
    }

    /**
     * Sets the same mix time for every ordered pair of animations, including each animation with
     * itself; a skeleton with 3 animations gets 9 setMix calls.
     */
    public final void setAllMixTimes(String mixingTime) {
        float mixing = Float.parseFloat(mixingTime);
        Array array = this.animation.spineSkeleton.skeleton.getData().getAnimations();
        int i = 0;
        while (true) {
            int count = array.size;
            if (i >= count) {
                return;
            }
            int j = 0;
            while (j < count) {
                com.esotericsoftware.spine.Animation from = (com.esotericsoftware.spine.Animation) array.get(i);
                com.esotericsoftware.spine.Animation to = (com.esotericsoftware.spine.Animation) array.get(j);
                j++;
                this.animation.spineSkeleton.stateData.setMix(from, to, mixing);
            }
            i++;
        }
    }

    public void playAnimationByName(String animName) {
        playAnimation(animName);
    }

    @Override
    public void attackNonHuman(Entity other) {
        // Crit-only enemies react only to reflected bullets; otherwise the hit shake plays if it
        // is enabled and the enemy is not immune.
        if (critDamageOnly && !isReflectedBullet(other)) {
            return;
        }
        if (shakeOnHurt && !isImmune) {
            if (shakeOnHurtBig) {
                changeAnimation(other, Constants.SHAKE_INTENSITY_BIG);
            } else {
                changeAnimationDefault(other);
            }
        }
    }

    /**
     * Format is "trigger,next" pairs separated by "|". Each next value goes to playAnimation
     * later, so it must contain "*loops", as in "attack,idle*-1".
     */
    public final void parseNextAnims(String data) {
        if (data == null) {
            return;
        }
        String[] values = data.split("\\|");

        nextAnimIds = new int[values.length];
        nextAnimNames = new String[values.length];

        for (int i = 0; i < values.length; i++) {
            String[] temp = values[i].split(",");
            nextAnimIds[i] = PlatformService.stringToId(temp[0]);
            nextAnimNames[i] = temp[1];
        }
    }

    public final void checkScreenBounds() {
        // The grace timer is stopped when it ticks, so isRunning is false from then on and entry
        // can be detected.
        if (spawnGraceTimer.tick()) {
            spawnGraceTimer.stop();
        }
        if (!hasEnteredScreen && super.isVisibleIn(PolygonMap.cameraRect) && !spawnGraceTimer.isRunning()) {
            hasEnteredScreen = true;
        }
        // An enemy that has entered and then left the remove rect is removed, unless its parent is
        // still inside that rect.
        if (hasEnteredScreen && !Utility.isEntityInRect(this, PolygonMap.objectRemoveRect)) {
            if (parent != null) {
                if (!Utility.isEntityInRect(parent, PolygonMap.objectRemoveRect)) {
                    trailEnabled = false;
                    setRemoved(true);
                }
            } else {
                trailEnabled = false;
                setRemoved(true);
            }
        }
    }

    public final void bounceInsideCamera() {
        // Each edge moves inward by its fraction of the camera size; with a width of 1000 and a
        // right limit of 0.1, the right edge sits 100 units inside the camera's right edge.
        float cameraRightEdge = CameraController.getRight() - CameraController.getWidth() * moveInScreenRightLimit;
        float cameraLeftEdge = CameraController.getViewLeft() + CameraController.getWidth() * moveInScreenLeftLimit;
        float cameraTopEdge = CameraController.getViewTop() + CameraController.getHeight() * moveInScreenTopLimit;
        float cameraBottomEdge = CameraController.getBottom() - CameraController.getHeight() * moveInScreenBottomLimit;

        int direction = 0;
        if (top < cameraTopEdge) {
            direction = bounceVelocity.y < 0 ? -1 : bounceVelocity.y == 0 ? 0 : 1;
        }
        if (bottom > cameraBottomEdge) {
            direction = bounceVelocity.y > 0 ? 1 : bounceVelocity.y == 0 ? 0 : -1;
        }
        boolean isBounceSlow = false;

        // Below this Y speed a vertical bounce also snaps the enemy onto the edge, so a slow enemy
        // cannot linger past it.
        if (bounceVelocity.y < Math.abs(Constants.SPEED_MUTLIPLIERS.fastSpeedMultiplier + 3)) {
            isBounceSlow = true;
        }

        // Only one horizontal edge is handled per frame, and the same holds for the vertical edges
        // below; abs fixes the sign, so a repeated crossing cannot flip the velocity back outward.
        if (position.x > cameraRightEdge && (!justBounced || bounceVelocity.x > 0)) {
            bounceVelocity.x = -Math.abs(bounceVelocity.x);
            justBounced = false;
        } else {
            if (position.x < cameraLeftEdge && (!justBounced || bounceVelocity.x < 0)) {
                bounceVelocity.x = Math.abs(bounceVelocity.x);
                justBounced = false;
            }
        }
        if (position.y > cameraBottomEdge && (!justBounced || bounceVelocity.y > 0)) {
            bounceVelocity.y = -Math.abs(bounceVelocity.y);
            if (isBounceSlow) {
                position.y = cameraBottomEdge;
            }
            justBounced = false;
        } else {
            if (position.y < cameraTopEdge && (!justBounced || bounceVelocity.y < 0)) {
                bounceVelocity.y = Math.abs(bounceVelocity.y);
                if (isBounceSlow) {
                    position.y = cameraTopEdge;
                }
                justBounced = false;
            }
        }
    }

    @Override
    public void readEntitiesToDraw() {
        // Runs after all entities exist, so names of other entities can be resolved here.
        super.readEntitiesToDraw();
        // enemyToTint is a comma-separated list of entity names. Each must resolve to an Enemy in
        // entities, because showHitFeedback calls every entry.
        if (tintEnemyNames != null) {
            String[] enemyNameSet = tintEnemyNames.split(",");
            enemiesToTint = new Enemy[enemyNameSet.length];
            for (int i = 0; i < enemyNameSet.length; i++) {
                String entityName = enemyNameSet[i];
                Entity entity = PolygonMap.entities.get(entityName);
                enemiesToTint[i] = (Enemy) entity;
            }
        }

        // The property value "null" means no die spawner; a spawner that already has an owner is
        // copied and the copy is registered, so each owner activates its own spawner.
        String bulletSpawnerName = getProperty("dieBulletSpawnerToActivate");
        if (!bulletSpawnerName.equals("null")) {
            BulletSpawner tempSpawner = (BulletSpawner) PolygonMap.entities.get(bulletSpawnerName);
            if (tempSpawner != null) {
                if (tempSpawner.owner == null) {
                    dieBulletSpawner = tempSpawner;
                    dieBulletSpawner.owner = this;
                } else {
                    dieBulletSpawner = new BulletSpawner(tempSpawner);
                    dieBulletSpawner.owner = this;
                    EntityCreatorAlphaGuns2.addToDieSpawnerList(PolygonMap.getInstance(), dieBulletSpawner, dieBulletSpawner.name, null);
                }
            }

        }

        String switchName = getProperty("dieSwitchToActivate");
        if (!switchName.equals("null")) {
            dieSwitch = (Switch_v2) PolygonMap.entities.get(switchName);
        }

        // Enemies with 80 HP or more get a small HP bar.
        if (maxHealth >= 80) {
            mapInfo.attributes.put("showHPBar", "small");
            healthBar = createHealthBar(mapInfo);
        }
    }

    /**
     * The lerp property is either one number used for all bones, such as "0.1", or
     * "boneName-speed" pairs such as "targetBone1-0.1,targetBone2-0.2". An entry without a dash
     * stops parsing and applies its value to every bone.
     */
    public final void setupTargetBones() {
        ArrayList<Bone> foundTargetBones = new ArrayList<>();
        for (Bone bone : animation.spineSkeleton.skeleton.getBones()) {
            if (bone.getData().getName().contains("targetBone")) {
                foundTargetBones.add(bone);
            }
        }
        if (foundTargetBones.size() >= 1) {
            String equalLerp = getProperty("rotateTargetBoneLerp");
            DictionaryKeyValue rotateLerpArray = new DictionaryKeyValue<>();
            // -999 marks that no single shared speed was given, so each bone's speed is looked up
            // by bone name.
            float lerpValue = -999;
            String[] rotateLerpSet = equalLerp.split(",");
            for (int i = 0; i < rotateLerpSet.length; i++) {
                String[] rotateLerpData = rotateLerpSet[i].split("-");
                if (rotateLerpData.length == 1) {
                    lerpValue = Float.parseFloat(rotateLerpData[0]);
                    break;
                }
                rotateLerpArray.put(rotateLerpData[0], Float.parseFloat(rotateLerpData[1]));
            }

            targetBoneActive = new DictionaryKeyValue<>();

            targetBones = new Bone[foundTargetBones.size()];
            currentBoneAngles = new float[targetBones.length];
            targetBoneAngles = new float[targetBones.length];
            targetBoneLerpSpeeds = new float[targetBones.length];
            for (int i = 0; i < targetBones.length; i++) {
                targetBones[i] = foundTargetBones.get(i);
                if (lerpValue == -999) {
                    targetBoneLerpSpeeds[i] = (Float) rotateLerpArray.get(targetBones[i].getData().getName());
                } else {
                    targetBoneLerpSpeeds[i] = lerpValue;
                }
                // Every target bone starts active.
                targetBoneActive.put(targetBones[i], Boolean.TRUE);
            }
        }
    }

    @Override
    public void updateAim() {
        // Each bone turns by a step toward its target: the current angle is the negated world X
        // rotation, eased toward the target, and the normalized difference is added to the bone's
        // local rotation.
        for (int i = 0; i < targetBones.length; i++) {
            Bone bone = targetBones[i];

            float speedDivisor = 1f;
            float currentTargetAngle;
            if (isAiming) {
                currentTargetAngle = EnemyUtils.getDistanceToBone(aimOrigin, bone);
            } else {
                // Without a target, bones turn toward defaultAimAngle at half their lerp speed.
                speedDivisor = 2f;
                currentTargetAngle = defaultAimAngle;
            }
            // A bone turned off through onSwitchString is parked at 270.
            if (!targetBoneActive.get(bone)) {
                currentTargetAngle = 270;
            }

            targetBoneAngles[i] = currentTargetAngle;
            currentBoneAngles[i] = -bone.getWorldRotationX();
            currentBoneAngles[i] = Utility.normalizeAngle(currentBoneAngles[i]);
            float boneAngleDifference = Utility.normalizeAngle(Utility.lerpAngle(currentBoneAngles[i], targetBoneAngles[i], targetBoneLerpSpeeds[i] / speedDivisor) - currentBoneAngles[i]);
            // a flipped skeleton rotates its bones the other way
            int divisionVar = animation.spineSkeleton.skeleton.getFlipX() ? -1 : 1;

            // For example, a step of +2 degrees is applied as -2 on a flipped skeleton.
            boneAngleDifference *= divisionVar;
            bone.setRotation(bone.getRotation() + boneAngleDifference);
        }
        // A single-bone plane turns its shadow pivot to the aim angle measured before this frame's
        // step.
        if (targetBones.length == 1 && isPlane && shadowPivotBone != null) {
            shadowPivotBone.setRotation(currentBoneAngles[0]);
        }
    }

    public final void spawnCoins() {
        // Coin count depends on maxHealth: under 8 gives randomRange(1, 2), 90 or more gives
        // randomRange(20, 25), and anything else gives randomRange(5, 6); each coin lands within
        // 100 units on each axis and draws 5 z-orders above the enemy.
        int numberOfCoins = PlatformService.randomRange(5, 6);
        if (maxHealth < 8) {
            numberOfCoins = PlatformService.randomRange(1, 2);
        }
        if (maxHealth >= 90) {
            numberOfCoins = PlatformService.randomRange(20, 25);
        }
        for (int i = 0; i < numberOfCoins; i++) {
            float randomDeviationX = PlatformService.randomRange(-100, 100);
            float randomDeviationY = PlatformService.randomRange(-100, 100);

            Entity coin = Coin.spawnCoin(position.x + randomDeviationX, position.y + randomDeviationY);
            if (coin != null) {
                coin.zOrder = zOrder + 5;
            }
        }
        //HEALTH
        float playerHealPercent = (((ViewGameplay.playerQuery.getPlayer().getHP()) / ViewGameplay.playerQuery.getPlayer().getMaxHP()) * 100.0f);
        // A health pickup also drops when the player is at or below 30% HP (25 of 100 gives 25),
        // the level id is under 10, no health pickup exists yet, and the game is not in restricted
        // mode.
        if (playerHealPercent <= 30 && LevelInfo.getCurrentLevel().getId() < 10 && Coin.getLastHealth() == null && !Game.isRestrictedMode()) {
            Coin.spawnHealth(position.x, position.y);
        }
    }

    /**
     * Returns the first matching index, or -1 when there is no match or no list.
     */
    public final int indexOfNextAnim(int tempIndex) {
        if (nextAnimIds == null) {
            return -1;
        }
        for (int i = 0; i < nextAnimIds.length; i++) {
            if (nextAnimIds[i] == tempIndex) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onChildAdded(int entityId, Entity entity) {
        super.onChildAdded(entityId, entity);
        // Code 604 forces a boss to stay visible. Under a parent with id 9999 that has a
        // formation, the enemy takes the next formation bone and switches to mode 3; parent must
        // be non-null here.
        if (entityId == 604) {
            if (isBoss) {
                forceVisible = true;
            }
            if (parent.id == 9999) {
                SimpleObject tempEntity = (SimpleObject) parent;
                if (tempEntity.hasFormation()) {
                    moveMode = 3;
                    parentBone = tempEntity.nextFormationBone();
                    useFixedRotation = true;
                    ignoreParentBoneScale = true;
                    rotateWithParentBone = false;
                }
            }
        }
    }

    public final void setupPositionAndBounds(SkeletonResources ex, EntityMapInfo mapInfo) {
        // Scale is stored as absolute values; the mirror direction is kept separately in
        // facingDirection.
        setScale(Math.abs(mapInfo.scale[0]), Math.abs(mapInfo.scale[1]));
        lockX = mapInfo.attributes.getOrDefault("lockX", "false").equals("true");
        lockY = mapInfo.attributes.getOrDefault("lockY", "false").equals("true");
        playInitialAnimation(ex, mapInfo);
        Array slots = animation.spineSkeleton.skeleton.getSlots();
        for (int i = 0; i < slots.size; i++) {
            // One additive slot is enough to mark the whole enemy as using additive blending.
            if (((Slot) slots.get(i)).getData().getBlendMode() == BlendMode.additive) {
                hasAdditiveBlend = true;
                break;
            }
        }

        skeletonWidth = animation.getWidth();
        skeletonHeight = animation.getHeight();
        // Initial bounds are the skeleton size times the absolute map scale, centred on the map
        // position.
        left = mapInfo.position[0] - (skeletonWidth / 2) * Math.abs(mapInfo.scale[0]);
        right = mapInfo.position[0] + skeletonWidth / 2 * Math.abs(mapInfo.scale[0]);
        top = mapInfo.position[1] - skeletonHeight / 2 * Math.abs(mapInfo.scale[1]);
        bottom = mapInfo.position[1] + skeletonHeight / 2 * Math.abs(mapInfo.scale[1]);

        // moveWithPlayer replaces the placement depth, which drives both the bound extension and
        // the parallax factor below.
        if (mapInfo.attributes.containsKey("moveWithPlayer")) {
            mapInfo.position[2] = Float.parseFloat(mapInfo.attributes.get("moveWithPlayer"));
            position.z = mapInfo.position[2];
        }

        // Depth widens the bounds by |z|/(1000-|z|) times half of (2.2 screen sizes plus the
        // scaled skeleton size). With z=500, screen width 1000 and skeleton width 100, each side
        // grows by 1150. At |z|=1000 the float division by zero makes the bounds infinite.
        if (Math.abs(mapInfo.position[2]) <= 1000) {
            float horizontalExtensionAmount = (Math.abs(mapInfo.position[2]) / (1000 - Math.abs(mapInfo.position[2])) * ((GameManager.screenWidth * 2.2f) + animation.getWidth() * getScaleX())) / 2;
            left -= horizontalExtensionAmount;
            right += horizontalExtensionAmount;

            float verticalExtensionAmount = (Math.abs(mapInfo.position[2]) / (1000 - Math.abs(mapInfo.position[2])) * ((GameManager.screenHeight * 2.2f) + animation.getHeight() * getScaleY())) / 2;
            top -= verticalExtensionAmount;
            bottom += verticalExtensionAmount;
        }
        // Depths of 20 or less get no parallax; z=300 gives a factor of -0.3.
        if (Math.abs(mapInfo.position[2]) > 20) {
            parallaxFactor = -mapInfo.position[2] / 1000f;
        } else {
            parallaxFactor = 0;
        }
    }

    public final boolean isReflectedBullet(Entity other) {
        if (other != null && other.bullet != null) {
            // A bullet with useAltImpactVfx is the only kind this check accepts.
            if (other.bullet.useAltImpactVfx) {
                return true;
            }
        }
        return false;
    }

    public final boolean isDieAnimation(int tempIndex) {
        if (dieAnimationIndices == null) {
            return false;
        }
        for (int i = 0; i < dieAnimationIndices.length; i++) {
            if (tempIndex == dieAnimationIndices[i]) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onAnimEvent(int trackIndex) {

        // trackIndex is compared with animation ids, so one completion can both start the chained
        // animation and finish a death.
        int nextAnimIndex = indexOfNextAnim(trackIndex);
        if (nextAnimIndex != -1) {
            playAnimation(nextAnimNames[nextAnimIndex]);
        }
        if (isDieAnimation(trackIndex)) {
            // With collision cleared, the after-die animation plays without the enemy being hit
            // again; otherwise the enemy leaves its parent and is removed. Clearing targetBones
            // stops updateAim in either case.
            if (hasExplosiveAnimation && !moveInScreen) {
                collision = null;
                animation.play(Constants.EXPLOSIVE_OBJECT.afterDie, false, -1);
            } else {
                detachFromParent();
                trailEnabled = false;
                setRemoved(true);
            }
            targetBones = null;
        }
    }

    //Setup
    public void setupSkeleton(SkeletonResources skeletonResources) {
        this.skeletonResources = skeletonResources;
        // Any loading failure is rethrown unchecked, so construction fails instead of leaving an
        // enemy without a skeleton.
        try {
            animation = new SkeletonAnimation(this, new SpineSkeleton(this, skeletonResources));
            animation.spineSkeleton.skeletonPath = skeletonResources.path;
        } catch (Exception e) {
            if (Game.isDebugLogging) e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    public final boolean isHoldingPosition() {
        return false;
    }

    public final void moveAndBounce() {
        // The enemy moves first, then any bounce changes the target velocity for the next frame.
        advanceVelocitySet();
        bounceInsideCamera();
    }

    public final void advanceVelocitySet() {
        // Movement scales with skeletonSpeed, so slowed skeletons also move slower.
        position.x += velocity.x * skeletonSpeed;
        position.y += velocity.y * skeletonSpeed;

        velocity.x = Utility.lerp(velocity.x, bounceVelocity.x, velocityLerp);
        velocity.y = Utility.lerp(velocity.y, bounceVelocity.y, velocityLerp);

        if (velocitySets == null) return;

        // With steps [(2,0 for 1) and (0,3 for 2)], the first tick makes (0,3) the target that
        // velocity eases toward, and the next tick stops the timer on the last step.
        if (velocityTimer.tick()) {
            velocitySetIndex++;
            if (velocitySets.size() == velocitySetIndex) {
                velocityTimer.stop();
                return;
            }
            bounceVelocity.x = velocitySets.get(velocitySetIndex).velocityX;
            bounceVelocity.y = velocitySets.get(velocitySetIndex).velocityY;
            velocityLerp = velocitySets.get(velocitySetIndex).lerp;
            float duration = velocitySets.get(velocitySetIndex).duration;
            velocityTimer.setDuration(duration);
            velocityTimer.restart();
        }
    }

    public final void renderWarning(com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch polygonSpriteBatch, Point cameraOffset) {
        // While the enemy is off-camera, the indicator is clamped inside the camera: 10% in from
        // the left and right, 10% up from the bottom, and 20% down from the top, or 20% below
        // centre for warnings from below.
        if (showWarningIndicator && !super.isVisibleIn(PolygonMap.cameraRect)) {
            float posX = position.x;
            float posY = position.y;
            float minX = CameraController.getLeft() + CameraController.getWidth() * 0.1f;
            float maxX = CameraController.getRight() - CameraController.getWidth() * 0.1f;
            float topEdge = CameraController.getTop() + CameraController.getHeight() * 0.2f;
            float minY = warningFromBelow ? CameraController.getCenterY() + CameraController.getHeight() * 0.2f : topEdge;
            float maxY = CameraController.getBottom() - CameraController.getHeight() * 0.1f;
            posX = Utility.clamp(minX, maxX, posX);
            posY = Utility.clamp(minY, maxY, posY);
            missileIndicatorSkeleton.skeleton.setPosition(posX, posY);
            // The first display advances the indicator twice, so it does not appear in its unposed
            // state.
            if (!isWarningAnimating) {
                isWarningAnimating = true;
                missileIndicatorSkeleton.update();
                missileIndicatorSkeleton.update();
            }
            SpineSkeleton.drawAtPoint(polygonSpriteBatch, missileIndicatorSkeleton.skeleton, cameraOffset);
        } else {
            // Once the enemy is on-camera the warning is switched off for good, and from then on
            // the enemy's own skeleton is drawn here.
            showWarningIndicator = false;
            EnemyUtils.renderSkeleton(this, polygonSpriteBatch, cameraOffset);
        }
    }

    public final void playAnimation(String animationName) {
        // The name must have the form "name*number", such as "attack*2"; without an asterisk the
        // index lookup throws. The number becomes play's third argument.
        String[] animData = animationName.split("\\*");
        animation.play(PlatformService.stringToId(animData[0]), true, Integer.parseInt(animData[1]));
        // Entry animations are advanced twice at once, so the first drawn frame is already posed.
        if (animationName.contains("entry")) {
            animation.update();
            animation.update();
        }
    }

    public final void loadProperties(DictionaryKeyValue<String, String> mapProperties) {
        flipRotation = Boolean.parseBoolean(getProperty("flipRotation"));
        Boolean.parseBoolean(getProperty("autoFlip"));
        // The map's HP wins over the config HP, and both are scaled by the dynamic multiplier: HP
        // 100 with a multiplier of 1.5 gives 150.
        maxHealth = mapProperties.containsKey("HP") ? Float.parseFloat(mapProperties.get("HP")) : config.hp;

        maxHealth = maxHealth * DynamicChanges.getEnemyHpMultiplier();

        health = maxHealth;
        bodyDamage = getFloatProperty("acidicBodyDamage");
        if (bodyDamage != 0) {
            this.dealsContactDamage = true;
        }

        showWarningLine = Boolean.parseBoolean(getProperty("showWarningLine"));
        moveInScreen = Boolean.parseBoolean(getProperty("moveInScreen"));
        isSolidBody = Boolean.parseBoolean(getProperty("isSolidBody"));
        speedScale = mapProperties.containsKey("speed") ? Float.parseFloat(mapProperties.get("speed")) : config.speed;

        float velocityYOffset = Float.parseFloat(getProperty("velocityYOffset"));

        float velocityXOffset = Float.parseFloat(getProperty("velocityXOffset"));
        // A comma in velocityX switches to a schedule; velocityY, velocityTimer and velocityLerp
        // must then hold at least as many comma-separated entries.
        if (getProperty("velocityX").contains(",")) {

            String[] velocityXString = getProperty("velocityX").split(",");
            String[] velocityYString = getProperty("velocityY").split(",");
            String[] velocityTimerString = getProperty("velocityTimer").split(",");
            String[] velocityLerpString = getProperty("velocityLerp").split(",");

            velocitySets = new ArrayList<>(velocityXString.length);
            for (int i = 0; i < velocityXString.length; i++) {
                VelocitySet set = new VelocitySet();
                set.velocityY = Float.parseFloat(velocityYString[i]);
                set.velocityY += velocityYOffset;
                set.duration = Float.parseFloat(velocityTimerString[i]) * 1f;
                set.lerp = Float.parseFloat(velocityLerpString[i]);
                // The lerp is doubled: an entry of 0.05 becomes 0.1. The single-value branch below
                // does the same.
                set.lerp += Float.parseFloat(velocityLerpString[i]) * (1f);
                // For moveInScreen, a non-zero Y speed is made positive after the offset is added,
                // so these enemies start moving down.
                if (moveInScreen && Float.parseFloat(velocityYString[i]) != 0) {
                    set.velocityY = Math.abs(set.velocityY);
                }
                // Adding the X value times 0 leaves it unchanged, so both cases store velocityX
                // plus the offset.
                set.velocityX = set.velocityY == 0 ? Float.parseFloat(velocityXString[i]) : Float.parseFloat(velocityXString[i]) + Float.parseFloat(velocityXString[i]) * (0.0f);
                set.velocityX += velocityXOffset;
                velocitySets.add(set);
            }
            velocitySetIndex = 0;
            velocity.x = velocitySets.get(0).velocityX;
            velocity.y = velocitySets.get(velocitySetIndex).velocityY;
            velocityLerp = velocitySets.get(velocitySetIndex).lerp;
            float duration = velocitySets.get(velocitySetIndex).duration;
            velocityTimer = new Timer(duration);
            velocityTimer.restart();

        } else {
            velocity.y = Float.parseFloat(getProperty("velocityY"));
            velocity.x = velocity.y == 0 ? Float.parseFloat(getProperty("velocityX")) : Float.parseFloat(getProperty("velocityX")) + Float.parseFloat(getProperty("velocityX")) * (0.0f);
            velocityLerp = Float.parseFloat(getProperty("velocityLerp"));
            velocityLerp += Float.parseFloat(getProperty("velocityLerp")) * (1f);

            velocity.y += velocityYOffset;
            velocity.x += velocityXOffset;
            if (moveInScreen && Float.parseFloat(getProperty("velocityY")) != 0) {
                velocity.y = Math.abs(velocity.y);
            }
        }

        isImmune = Boolean.parseBoolean(getProperty("isImmune"));
        isSniper = Boolean.parseBoolean(getProperty("isSniper"));
        rotateWithParentBone = !Boolean.parseBoolean(getProperty("dontRotateWithParentBone"));
        ignoreBullets = Boolean.parseBoolean(getProperty("ignoreBullet")) || Boolean.parseBoolean(getProperty("ignoreBullets"));
        ignoreEnemyBullets = Boolean.parseBoolean(getProperty("ignoreEnemyBullet"));
        hurtEnemyAndPlayer = Boolean.parseBoolean(getProperty("hurtEnemyAndPlayer"));
        explosiveDamage = Float.parseFloat(getProperty("explosiveDamage"));
        targetPlayer = Boolean.parseBoolean(getProperty("targetPlayer"));
        dashPlayer = Boolean.parseBoolean(getProperty("dashPlayer"));
        ignoreParentBoneScale = Boolean.parseBoolean(getProperty("ignoreParentBoneScale"));
        removeBulletSpawnerOnDie = Boolean.parseBoolean(getProperty("removeBulletSpawnerOnDie"));

        shakeOnHurt = Boolean.parseBoolean(getProperty("shakeOnHurt"));
        shakeOnHurtBig = Boolean.parseBoolean(getProperty("shakeOnHurtBig"));
        ignoreDamageFromParent = Boolean.parseBoolean(getProperty("ignoreDamageFromParent"));
        resetRotationOnDie = Boolean.parseBoolean(getProperty("resetRotationOnDie"));
        showWarningIndicator = Boolean.parseBoolean(getProperty("showWarningIndicator"));
        isBoss = Boolean.parseBoolean(getProperty("isBoss"));
        warningLoopCount = getProperty("WarningLoopCount");
        parentBoneLerp = getFloatProperty("parentBoneLerp");

        vfxBoundsMultiplier = Float.parseFloat(getProperty("vfxBoundsMultiplier"));
        rotateTargetBone = Boolean.parseBoolean(getProperty("rotateTargetBone"));
        // Judged from the velocity set above; a later change to velocity does not update this
        // flag.
        hasLinearMotion = (velocity.x != 0 || velocity.y != 0) && !dashPlayer;

        killAllEnemiesOnDie = Boolean.parseBoolean(getProperty("killAllEnemiesOnDie"));

        enemyDestroyRadius = Float.parseFloat(getProperty("enemyDestroyRadius"));

        if (isBoss) {
            bodyDamage = 12;
        }

        try {
            // A missing or unparsable value is logged and leaves the rotation at 0.
            fixedTargetBoneRotation = getFloatProperty("fixedTargetBoneRotation");
        } catch (Exception e) {
            if (Debug.enabled && Game.isDebugLogging) e.printStackTrace();
        }

        if (moveInScreen) {
            justBounced = true;
            moveInScreenLeftLimit = getFloatProperty("moveInScreenLeftLimit");
            moveInScreenRightLimit = getFloatProperty("moveInScreenRightLimit");
            moveInScreenTopLimit = getFloatProperty("moveInScreenTopLimit");
            moveInScreenBottomLimit = getFloatProperty("moveInScreenBottomLimit");

            // A boss's top limit mirrors its bottom limit: a bottom limit of 0.6 gives a top limit
            // of 0.4.
            if (isBoss) {
                moveInScreenTopLimit = 1 - moveInScreenBottomLimit;
            }
        }

        dieAnimationIndices = null;
        critDamageOnly = Boolean.parseBoolean(getProperty("critDmgOnly"));
        String dieAnimIndex = getProperty("dieAnimation");
        // "-1" means no death animations; any other value is a comma-separated list of animation
        // names.
        if (!dieAnimIndex.equals("-1")) {

            String[] dieAnimationNames = dieAnimIndex.split(",");
            dieAnimationIndices = new int[dieAnimationNames.length];
            for (int i = 0; i < dieAnimationIndices.length; i++) {
                dieAnimationIndices[i] = PlatformService.stringToId(dieAnimationNames[i]);
            }
        }
        isHidden = !Boolean.parseBoolean(getProperty("visible"));

        dieVfx = VFXData.parseDefault(getProperty("dieVFXType"));

        parseNextAnims(mapInfo.attributes.get("nextAnim"));

        if (mapInfo.attributes.containsKey("enemyToTint")) {
            tintEnemyNames = getProperty("enemyToTint");
        }

        String trailData = getProperty("trailEffect");
        setupTrail(trailData);

        // spriteScales is keyed by skeleton path, so skeletonResources must already be set, which
        // setupSkeleton does.
        if (PolygonMap.spriteScales.get(skeletonResources.path) != null) {
            parallaxFactorTemp = PolygonMap.spriteScales.get(skeletonResources.path).floatValue();
        }

        if (isBoss) {
            isSolidBody = true;
        }
    }

    public final String getProperty(String s) {
        // A map attribute wins over the config attribute; when neither has the key the result is
        // null, so callers that split or compare it need the key in one of the two.
        return mapInfo.attributes.getOrDefault(s, config.attributes.get(s));
    }

    @Override
    public void onSwitchFloat(Switch_v2 aSwitch, String id, float data) {
        // visible 1 shows the enemy and any other value hides it; takeDamage and explode damage
        // the enemy through its own filtered applyDamage.
        if (id.equalsIgnoreCase("visible")) {
            isHidden = data != 1;
        } else if (id.equalsIgnoreCase("speed")) {
            speedScale = data;
        } else if (id.equalsIgnoreCase("isImmune")) {
            isImmune = data == 1;
        } else if (id.equalsIgnoreCase("takeDamage")) {
            applyDamage(this, data);
        } else if (id.equalsIgnoreCase("explode")) {
            // Only environmental-damage enemies spawn an explosion frame, which deals
            // explosiveDamage, before taking 999 damage themselves.
            if (hurtEnemyAndPlayer) {
                ExplosionFrame explosionFrame = new ExplosionFrame();
                explosionFrame.spawnWithOffset(position, animation.getWidth(), animation.getHeight(), "playerExplosion", explosiveDamage, dieVfx, 1);
            }
            applyDamage(this, 999);
        }

    }

    public final float getFloatProperty(String s) {
        // Float.parseFloat throws NullPointerException when neither source has the key.
        return Float.parseFloat(mapInfo.attributes.getOrDefault(s, config.attributes.get(s)));
    }

    @Override
    public void onSwitchString(Switch_v2 aSwitch, String id, String data) {
        if (id.equalsIgnoreCase("visible")) {
            isHidden = !data.equalsIgnoreCase("true");
        } else if (id.equalsIgnoreCase("defaultAnim")) {
            mapInfo.attributes.put("animToSet", data);
        } else if (id.equals("animToSet")) {
            int currentAnim = animation.animationId;
            if (isDieAnimation(currentAnim)) {
                return;
            }
            playAnimation(data);
        } else if (id.equalsIgnoreCase("isImmune")) {
            isImmune = Boolean.parseBoolean(data);
        } else if (id.contains("targetBone")) {
            Bone bone = animation.spineSkeleton.skeleton.findBone(id);
            targetBoneActive.put(bone, Boolean.parseBoolean(data));
        } else if (id.equalsIgnoreCase("ignoreBullets")) {
            ignoreBullets = Boolean.parseBoolean(data);
        } else if (id.equalsIgnoreCase("explode")) {
            applyDamage(this, 999);
        }

    }

    public final void applyMixing(String mixingData) {
        String[] tempSets = mixingData.split("\\|");
        for (int i = 0; i < tempSets.length; i++) {
            String[] tempSet = tempSets[i].split(",");
            if (tempSet.length == 3) {
                animation.spineSkeleton.setMixByName(tempSet[0], tempSet[1], Float.parseFloat(tempSet[2]));
            } else {
                // "all,seconds" applies one mix time to every pair and stops reading the remaining
                // sets; any other malformed set is reported and skipped.
                if (tempSet.length == 2 && tempSet[0].equals("all")) {
                    setAllMixTimes(tempSet[1]);
                    return;
                }
                GameError.report("Error in Mixing: " + name);
            }
        }
    }

    public void playInitialAnimation(SkeletonResources ex, EntityMapInfo mapInfo) {
        String defaultAnim = mapInfo.attributes.getOrDefault("animToSet", "default");
        int animDirection;
        // Animation names that contain "plane" pass 1 as play's third argument, while all others
        // pass -1.
        if (defaultAnim.contains("plane")) {
            animDirection = 1;
        } else {
            animDirection = -1;
        }
        try {
            animToSetId = PlatformService.stringToId(defaultAnim);
            animation.play(PlatformService.stringToId(defaultAnim), false, animDirection);
        } catch (IllegalArgumentException e) {
            try {
                animation.play(PlatformService.stringToId("default"), false, animDirection);
            } catch (IllegalArgumentException e2) {
            }
        }
    }

    public void updateSkeletonState() {
        // Scale and flip are written to the skeleton each frame, before the update, so the pose
        // and the collision bounds use them.
        animation.spineSkeleton.skeleton.getRootBone().setScaleX(getScaleX());
        animation.spineSkeleton.skeleton.getRootBone().setScaleY(getScaleY());
        animation.spineSkeleton.skeleton.setFlipX(facingDirection == -1);

        // The entity rotation is applied through the "rotate" bone, and copied onto the shadow
        // pivot when that bone exists.
        if (rotateBone != null) {
            hasChanged = true;
            rotateBone.setRotation(rotation);
            if (shadowPivotBone != null) {
                shadowPivotBone.setRotation(rotation);
            }
        }
        animation.update();
        if (collision != null) {
            collision.updateBounds();
        }
        // The indicator animates only while the enemy is outside the camera rect.
        if (showWarningIndicator && !super.isVisibleIn(PolygonMap.cameraRect)) {
            missileIndicatorSkeleton.update();
        }
        if (!trailInitialized) {
            trailInitialized = true;
            if (primaryTrail != null) {
                primaryTrail.setup(primaryTrailMeta, this);
                primaryTrail.fadeAmount = 0.3f;
                primaryTrail.fadeStep = 0.03f;
            }
            if (secondaryTrail != null) {
                secondaryTrail.setup(secondaryTrailMeta, this);
                secondaryTrail.fadeAmount = 0.3f;
                secondaryTrail.fadeStep = 0.03f;
            }
        }
        if (primaryTrail != null) {
            primaryTrail.update();
        }

        if (secondaryTrail != null) {
            secondaryTrail.update();
        }
    }

    @Override
    public void drawBody(com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch polygonSpriteBatch, Point cameraOffset) {
        Screen screen = ViewGameplay.activeScreen;
        // Nothing is drawn while the active screen has id 424.
        if (screen != null && screen.id == 424) {
            return;
        }
        // A dasher fixes its direction once, on its first visible draw, as a unit vector toward
        // aimBone; updateAI then moves it along that vector.
        if (!isHidden && dashPlayer && !dashDirectionSet) {
            rotation = EnemyUtils.getDistanceToBone(this, aimBone);
            if (facingDirection == -1) {
                rotation = rotation + 180;
            }
            velocity.x = Utility.cosDegrees(rotation);
            velocity.y = -Utility.sinDegrees(rotation);
            dashDirectionSet = true;
        }

        if (isSniper) {
            if (laserTexture != null) {
                if (!isHidden) {
                    if (targetBones != null && targetBones[0] != null) {
                        // The laser starts at the first target bone and is stretched to the
                        // distance between the enemy and the player, at the angle between them.
                        Bitmap.drawRepeat(polygonSpriteBatch, laserTexture, targetBones[0].getWorldX(), targetBones[0].getWorldY() - laserTexture.getHeight() / 2, -1, -1, (int) Utility.distanceBetween(position, ViewGameplay.playerQuery.getPlayer().position), 25, 0, laserTexture.getHeight() / 2, (float) Utility.negativeAngleBetweenPoints(position, ViewGameplay.playerQuery.getPlayer().position), 1, 1, cameraOffset);
                    }
                }
            }

        }
        if (!isHidden) {

            parallaxPosition.x = position.x;
            parallaxPosition.y = position.y;
            float centreX = CameraController.getCenterX();
            // The draw position shifts by (camera centre minus position) times the factor: centre
            // 500, x 800 and factor -0.3 shift it by +90, to 890.
            float distanceX = (centreX - parallaxPosition.x) * (lockX ? 0 : parallaxFactor); //apply parallax
            float centreY = CameraController.getCenterY();
            float distanceY = (centreY - parallaxPosition.y) * (lockY ? 0 : parallaxFactor); //apply parallax
            animation.spineSkeleton.skeleton.setX(parallaxPosition.x + distanceX);
            animation.spineSkeleton.skeleton.setY(parallaxPosition.y + distanceY);

            if (primaryTrail != null || secondaryTrail != null) {
                // A plane removes itself from the custom bullet manager on every draw, and its
                // trails are not drawn here.
                if (isPlane) {
                    CustomBulletManager.getInstance().removeEntity(this);
                } else {
                    if (trailEnabled) {
                        if (primaryTrail != null) {
                            primaryTrail.render(polygonSpriteBatch, cameraOffset);
                        }
                        if (secondaryTrail != null) {
                            secondaryTrail.render(polygonSpriteBatch, cameraOffset);
                        }
                    }
                }
            }
            // Draws either the off-screen indicator or the skeleton itself.
            renderWarning(polygonSpriteBatch, cameraOffset);
            drawSubEntities(polygonSpriteBatch, cameraOffset);

            if (path != null) {
                path.render(polygonSpriteBatch, cameraOffset);
            }
        }

        if (Debug.enabled) {
            if (killAllEnemiesOnDie) {
                Bitmap.drawCircle(polygonSpriteBatch, new Vector2(position.x, position.y), enemyDestroyRadius, 5, 200, 255, 255, 255, 255);
            }
        }
        boolean verbose = Debug.verbose;
    }

    @Override
    public void onPostCreate() {
        super.onPostCreate();
        // Same skeleton sync as updateSkeletonState, but without advancing the animation.
        animation.spineSkeleton.skeleton.getRootBone().setScaleX(getScaleX());
        animation.spineSkeleton.skeleton.getRootBone().setScaleY(getScaleY());
        animation.spineSkeleton.skeleton.setFlipX(facingDirection == -1);
        if (collision != null) {
            collision.updateBounds();
        }
        updateHitFlash();
    }

    @Override
    public void moveWithParent(float viewOffsetX, float viewOffsetY, float angle, float cos, float sin) {
        // The result is the old position plus the view offset, rotated about the parent's position
        // by the given cos and sin; the angle is also added to rotation.
        refresh();

        position.x += viewOffsetX;
        position.y += viewOffsetY;

        float newX = Utility.affineX(parent.position.x, parent.position.y, position.x, position.y, cos, sin);
        float newY = Utility.affineY(parent.position.x, parent.position.y, position.x, position.y, cos, sin);

        float x2 = position.x;
        float y2 = position.y;

        position.x += newX - x2;
        position.y += newY - y2;

        rotation += angle;

        if (PolygonMap.getInstance() != null) {
            // The grid is updated only for entities that have a game object.
            if (gameObject != null) {
                PolygonMap.getInstance().grid.update(this);
            }
        }

        updateChildrenTransform();
    }

    @Override
    public void showHitFeedback(Entity entity) {
        super.showHitFeedback(entity);
        // Forwarding needs each name in tintEnemyNames to have resolved to an enemy.
        for (int i = 0; enemiesToTint != null && i < enemiesToTint.length; i++) {
            enemiesToTint[i].showHitFeedback(entity);
        }
    }

    @Override
    public void drawForeground(com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch g, Point cameraOffset) {
        // Trails are drawn in the foreground pass whenever they are enabled, in addition to any
        // drawing in drawBody.
        if (trailEnabled) {
            if (primaryTrail != null) primaryTrail.render(g, cameraOffset);
            if (secondaryTrail != null) secondaryTrail.render(g, cameraOffset);
        }
    }

    @Override
    public void drawSkeleton3(com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch g, Point cameraOffset) {

    }

    @Override
    public void onReset() {

    }

    @Override
    public void onReady() {
        // Bounds are taken from the collision box with 20 units of padding, or from the skeleton
        // size around the position when there is no collision.
        if (collision != null) {
            left = collision.getMinX() - 20;
            right = collision.getMaxX() + 20;
            top = collision.getMinY() - 20;
            bottom = collision.getMaxY() + 20;
        } else if (animation != null) {
            left = position.x - animation.getWidth() / 2 - 20;
            right = position.x + animation.getWidth() / 2 + 20;
            top = position.y - animation.getHeight() / 2 - 20;
            bottom = position.y + animation.getHeight() / 2 + 20;
        }

    }

    @Override
    public void onTick() {

    }

    @Override
    public void onPlayerTouch(GameObject player) {
        // Only an off-screen player is notified, with code 10.
        if (player.isOffScreen) {
            player.onChildAdded(10, this);
        }
    }

    @Override
    public void onParticleAttached(ParticleFX particleFX) {
        if (particleFX != null) {
            particleFX.boundsScale = vfxBoundsMultiplier;
        }
    }

    /**
     * One step of the movement schedule: target velocity, the already-doubled lerp, and the
     * duration for velocityTimer.
     */
    public class VelocitySet {
        public float velocityX, velocityY, lerp;
        public float duration;
    }
}
