/*
 * A Spine-skeleton enemy whose movement, damage rules, death and drawing are set by string
 * properties from its entity map, with missing keys read from one shared CSV config. The
 * constructor loads the skeleton, reads every property, sizes the bounds and prepares animation
 * mixes, warning indicator and trails. Each frame, updateState picks one way to move: follow an
 * entry-path animator, ease back to a parent bone, stick to a bone, bounce inside screen limits,
 * or run timed velocity keys. applyTransforms then pushes rotation, scale and facing into the
 * skeleton and refreshes collision, warning and trails. Death runs from onDeath through the die
 * animation to removal in onAnimationComplete.
 */
package game.enemy;

import common.DebugSettings;
import common.FileUtil;

import app.view.GameplayView;

import util.BoosterIterator;
import util.BoosterList;
import util.BoosterMap;
import util.StringIds;

import resources.SkinSettings;

import camera.Camera;

import physics.SkeletonCollision;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.BlendMode;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Slot;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameEngine;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.MathUtil;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.BoneHost;
import com.taltavik.newgameproject.BossManager;
import com.taltavik.newgameproject.BulletConfig;
import com.taltavik.newgameproject.BulletSpawner;
import com.taltavik.newgameproject.DieVfxType;
import com.taltavik.newgameproject.DifficultyScaler;
import com.taltavik.newgameproject.EnemyExplosion;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.newgameproject.GameBootstrap;
import com.taltavik.newgameproject.GameSession;
import com.taltavik.newgameproject.LevelController;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.ObjectSpawner;
import com.taltavik.newgameproject.ParticleVFX;
import com.taltavik.newgameproject.PickupSpawner;
import com.taltavik.newgameproject.Tuning;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpineAnimator;

import app.bullet.AnimationEffect;
import app.bullet.BaseBullet;
import app.bullet.GameRuntime;
import app.bullet.TrailEffect;

import app.levelcache.LevelBundleCache;
import app.levelcache.LevelManifest;

import java.util.Iterator;

/**
 * Almost every field here is filled once by initFromProperties during construction. Switch events
 * and external events can change some of them later, and updateState and paint read them every
 * frame.
 */
public class SpineEnemy extends EnemyBase {
    // entry phases: 0 idle, 2 following the entry path, 3 returning to the parent bone
    public final int stateIdle = 0;
    /**
     * While entryPhase equals stateEntry, the enemy's position is taken each frame from enemyBone
     * of the separate entry-path animator.
     */
    public final int stateEntry = 2;
    /**
     * While entryPhase equals stateParent, the enemy eases toward parentBone. parentMode also
     * takes this value after event 604, which drives the separate inactive return branch in
     * updateState.
     */
    public final int stateParent = 3;
    /**
     * These ids are resolved once in the static block at the end of the class. Only jeep and tank
     * enemies use them, for their directional animations.
     */
    public static final int idleAnim, jumpAnim, leftAnim, rightAnim;
    /**
     * One bitmap is shared by every instance. The first constructor that finds it null loads it,
     * and _deallocateClass disposes and nulls it, so a later construction loads it again.
     */
    public static Bitmap rayBitmap;
    /**
     * The config is loaded once by loadConfig. getProperty falls back to its properties for any
     * key missing from the entity map, and the constructor ends by passing it to applyConfig.
     */
    public static BulletConfig enemyConfig;
    public int parentMode, entryPhase, entryAnimIndex, defaultAnimIndex;
    public int facing, velocityKeyIndex, trailSpeed, trailLength;
    public boolean isActive, isMoving, ignoreBullets, rotateWithParentBone, ignoreEnemyBullet, targetPlayer, removeSpawnerOnDie, dashPlayer, dashStarted, shakeOnHurt, ignoreParentBoneScale, lockedRotation, rotateWithMovement, isSniper;
    public boolean rotateTargetBone, isDying, disposed = false, killAllOnDie, critDmgOnly, resetRotationOnDie, boneReset = false, useDirectionalAnim = false, hasRotated = false, isPlane = false;
    public boolean shakeOnHurtBig, ignoreDamageFromParent, spawnedByBoss, hurtEnemyAndPlayer, flipRotation, autoFlip, onScreen, moveInScreenFlag, lockX, lockY;
    public boolean showWarningIndicator, forceInsideRect, hasDieAnim, trailActive, dontDestroyOnPathEnd, isWarningFlipped, isMissile, warningShown, ignoreFormationRotation;
    public boolean moveInScreen;
    public int[] dieAnimIds;
    /**
     * While isDying, returnProgress eases toward returnLerp and is subtracted from position.y each
     * frame. parallax is minus z over 1000, used in paint to shift the drawn skeleton toward the
     * camera centre.
     */
    public float animWidth, animHeight, coinVelocityY, boundsLeft, boundsRight, rotationOffset, boundsTop, boundsBottom, parentBoneLerp, velocityLerp, vfxBoundsMultiplier, limitLeft, fixedTargetBoneRotation, destroyRadius, returnLerp = 12f, returnProgress = 0f, limitRight, limitTop, limitBottom, explosiveDamage, parallax;
    /**
     * All four arrays have the same length and indexing as targetBones, and setupTargetBones
     * allocates them together.
     */
    public float[] desiredAngles, targetAngles, targetLerp, pathOffset;
    /**
     * moveTarget is the velocity that moveByVelocity eases toward. screenPos is reused by paint to
     * place the skeleton each frame.
     */
    public Vector22 screenPos, moveTarget;
    public String warningLoopCount, tintEnemyName, trailEffectName, tag;
    public String[] animEvents, hideConditions;
    public Bone rotateBone, shadowPivot, enemyBone;
    public SpineAnimator warningIndicator, spineAnimator;
    public Timer velocityKeyTimer, removeTimer, cooldown, ignoreParentBoneTimer, flashTimer, immunityTimer, lifeTimer;
    public Switch_v2 dieSwitch;
    public Bone[] targetBones;
    public BulletSpawner dieSpawner;
    public int[] animIds;
    public DieVfxType dieVfxType;
    public EnemyBase[] linkedEnemies;
    public SkinSettings resource;
    public BoosterMap targetBoneFlags;
    /**
     * A list of VelocityKey stages. It is built only when the velocityX property holds a
     * comma-separated list.
     */
    public BoosterList velocityKeys;
    public TrailEffect trailLeft, trailRight;
    public AnimationEffect trailLeftConfig, trailRightConfig;

    /**
     * The order of the steps matters. loadConfig comes first because getProperty in loadSpine
     * reads enemyConfig. The bone lookups need the skeleton from loadSpine. The collision layer,
     * bounds and warning setup read flags that initFromProperties sets.
     */
    public SpineEnemy(SkinSettings resource, EntityMapInfo entityInfo) {
        super(432, entityInfo);
        framesToSkip = 4;
        // The static config must exist before loadSpine, because getProperty dereferences
        // enemyConfig.properties.
        loadConfig();
        GameAssets.loadPowerUpAnim();
        screenPos = new Vector22(position);
        cooldown = new Timer(0.5f);
        loadSpine(resource);
        targetBoneChaserBullet = animation.animator.skeleton.b("boundingbox");
        shootAnimBone = animation.animator.skeleton.b("shootAnimBone");
        // applyTransforms turns both rotateBone and shadowPivot when rotateBone is not null, so a
        // skeleton with a "rotate" bone is expected to have a "shadowPivot" bone as well.
        rotateBone = animation.animator.skeleton.b("rotate");
        shadowPivot = animation.animator.skeleton.b("shadowPivot");
        // The collision is built from the same skeleton. It is refreshed after every animation
        // update, so hit areas follow the current pose.
        collision = new SkeletonCollision(animation.animator.skeleton);
        initFromProperties(entityInfo.properties);
        // onAnimationComplete reads hasDieAnim to choose between switching to destroyedAnim and
        // removing the enemy when a die animation ends.
        hasDieAnim = animation.animator.skeleton.h().a(Tuning.EnemyAnims.destroyedAnim) != null;
        // An enemy that hurts both sides gets the environmental damage layer; every other enemy
        // gets the ordinary enemy layer.
        if (hurtEnemyAndPlayer) collision.setLayer("environmentalDamage");
        else collision.setLayer("enemyLayer");
        // setupBounds runs after initFromProperties, and it also calls setDefaultAnim, so the
        // skeleton has a pose before its width and height are measured.
        setupBounds(resource, entityInfo);
        if (showWarningIndicator) {
            warningIndicator = new SpineAnimator(null, GameAssets.warningScreenAnim);
            // With no WarningLoopCount the indicator loops forever. Otherwise the property is
            // parsed as an integer repeat count, and a non-numeric value throws here.
            if (warningLoopCount == null) warningIndicator.setLoopingAnimation("missileIndicator", true);
            else warningIndicator.setRepeatingAnimation("missileIndicator", Integer.parseInt(warningLoopCount));
        }
        // The skeleton and collision are updated once, so the bounds and hit areas are valid
        // before the first frame.
        animation.update();
        collision.update();
        String tmp = (String) entityInfo.properties.get("hideCondition");
        if (tmp != null) hideConditions = MathUtil.split(tmp, "\\|");
        // The mixing string is parsed by applyMixes. Its format is described there.
        if (entityInfo.properties.containsKey("mixing")) applyMixes((String) entityInfo.properties.get("mixing"));
        applyConfig(enemyConfig);
        hasCustomAnim = true;
        // setupBounds applies only the absolute scale, so this sign is the only place where a
        // negative x scale survives. applyTransforms reads facing to flip the skeleton.
        facing = MathUtil.sign(entityInfo.scale[0]);
        moveTarget = new Vector22();
        // A moveInScreen boss starts with a downward velocity of 5. Copying velocity into
        // moveTarget next means moveByVelocity keeps this start speed until clampToLimits or a
        // velocity key changes the target.
        if (moveInScreen && isBoss) velocity.y = 5;
        moveTarget.copyFrom(velocity);
        if (rotateTargetBone) setupTargetBones();
        // checkForRemove cannot mark the enemy onScreen until this 0.5 timer has ticked out and
        // stopped.
        flashTimer = new Timer(0.5f);
        flashTimer.start();
        if (rayBitmap == null) {
            rayBitmap = new Bitmap("Images/lasers/anticipations/ray.png");
            rayBitmap.setTextureFilter(1, 0);
        }
        // A warning-indicator enemy that starts with negative vertical velocity gets a flipped
        // warning, whose top clamp limit moves down to just below the camera centre.
        if (velocity.y < 0 && showWarningIndicator) isWarningFlipped = true;
        // Directional animations apply only to names containing "jeep" or "tank", and only when
        // the current level has no manifest or has a cached bundle name. Bosses are excluded by
        // the next line.
        if ((!LevelManifest.hasManifest(LevelManager.getCurrentLevel().getLevelNumber()) ||
                LevelBundleCache.getCachedBundleName(LevelManager.getCurrentLevel().getLevelNumber()) != null) && (name.toLowerCase().contains("jeep") ||
                name.toLowerCase().contains("tank"))) {
            useDirectionalAnim = !isBoss;
            // For a resource path containing "tank1" the constructor returns here. The rest of its
            // setup does not run: isMissile, the immunity and lifetime timers, isPlane and
            // spawnedByBoss.
            if (resource != null && resource.path != null && resource.path.contains("tank1")) {
                useDirectionalAnim = false;
                return;
            }
            // Short mixes smooth the switches between idle, left and right. If any setMix call
            // throws, directional animation is turned off for this enemy.
            try {
                animation.animator.setMix(rightAnim, idleAnim, 0.020f);
                animation.animator.setMix(leftAnim, idleAnim, 0.020f);
                animation.animator.setMix(idleAnim, rightAnim, 0.050f);
                animation.animator.setMix(idleAnim, leftAnim, 0.050f);
                animation.animator.setMix(leftAnim, rightAnim, 0.020f);
                animation.animator.setMix(rightAnim, leftAnim, 0.020f);
            } catch (Exception e) {
                useDirectionalAnim = false;
                if (GameBootstrap.debugLogging) e.printStackTrace();
            }
        }
        boolean tmpFixedAngle = Boolean.parseBoolean(getProperty("useFixedRotation"));
        ignoreFormationRotation = Boolean.parseBoolean(getProperty("ignoreFormationRotation"));
        // isMissile keeps updateState from turning the enemy toward its velocity.
        if (name.toLowerCase().contains("enemymissle") || tmpFixedAngle) isMissile = true;
        // When immunityTimer is present the enemy starts immune. onAwake starts the timer, and
        // updateState clears isImmune when it ticks.
        if (entityInfo.properties.get("immunityTimer") != null) {
            isImmune = true;
            immunityTimer = new Timer(Float.parseFloat((String) entityInfo.properties.get("immunityTimer")));
        }
        // lifeTimer is started lazily by the first updateState. When it ticks, isDying sends the
        // enemy up off screen.
        if (entityInfo.properties.get("lifeTime") != null)
            lifeTimer = new Timer(Float.parseFloat((String) entityInfo.properties.get("lifeTime")));
        if (name.toLowerCase().contains("plane") || (resource != null && resource.path.toLowerCase().contains("plane"))) isPlane = true;
        spawnedByBoss = false;
    }

    /**
     * The format is "boneA-boneB,effect,speed,length[,flipTip[,brightness]]". For example,
     * "tipL-tipR,smoke,3,20" gives bones tipL and tipR, speed 3 and length 20, with flipTip false
     * and brightness 20. A null string leaves the trail off. Fewer than four tokens, or
     * non-numeric speed or length, throw.
     */
    private void setupTrail(String s) {
        if (s != null) {
            GameAssets.loadSwitchAnim();
            trailActive = true;
            String[] tokens = s.split(",");
            String[] M = tokens[0].split("-");
            trailEffectName = tokens[1];
            trailSpeed = Integer.parseInt(tokens[2]);
            trailLength = Integer.parseInt(tokens[3]);
            boolean flipTip = false;
            if (tokens.length > 4) flipTip = Boolean.parseBoolean(tokens[4]);
            int trailBrightness = 20;
            if (tokens.length > 5) trailBrightness = Integer.parseInt(tokens[5]);
            // Trail objects are built only for an effect other than fireTrail with exactly two
            // bone names. trailActive is already true in any case, but paint and paintTrail skip
            // null trails.
            if (!trailEffectName.equals("fireTrail")&&M.length==2) {
                trailLeft = new TrailEffect();
                trailRight = new TrailEffect();
                if (flipTip) {
                    // With flipTip the brightness value and 255 are passed. Without it the shorter
                    // constructor gets 150 and the brightness token is not used.
                    trailLeftConfig = new AnimationEffect(trailEffectName, trailSpeed, animation.animator.skeleton.b(M[0]), trailLength, trailBrightness, 255);
                    trailRightConfig = new AnimationEffect(trailEffectName, trailSpeed, animation.animator.skeleton.b(M[1]), trailLength, trailBrightness, 255);
                } else {
                    trailLeftConfig = new AnimationEffect(trailEffectName, trailSpeed, animation.animator.skeleton.b(M[0]), trailLength, 150);
                    trailRightConfig = new AnimationEffect(trailEffectName, trailSpeed, animation.animator.skeleton.b(M[1]), trailLength, 150);
                }
                // These are initialised here and again on the first applyTransforms call, through
                // boneReset, after the skeleton has been posed.
                trailLeft.init(trailLeftConfig, this);
                trailRight.init(trailRightConfig, this);
            }
        }
    }

    /**
     * Removal has two stages. onScreen latches once the enemy's own bounds are inside the camera
     * rect and the flash timer has finished. After that, the enemy is removed as soon as it leaves
     * removeRect. An enemy with a parent whose ID isn't -1 waits until the parent has left
     * removeRect too.
     */
    private void checkForRemove() {
        if (flashTimer.tick()) flashTimer.stop();
        // super is called on purpose. It bypasses this class's override, so forceInsideRect, the
        // warning indicator and spawnedByBoss cannot make the enemy count as on screen here.
        if (!onScreen && super.areObjectBoundsInsideRect(GameEngine.cameraRect) && !flashTimer.isActive()) onScreen = true;
        if (onScreen && !MathUtil.isInRect(this, GameEngine.removeRect)) {
            if (parent != null && parent.ID != -1) {
                if (!MathUtil.isInRect(parent, GameEngine.removeRect)) {
                    trailActive = false;
                    setRemove(true);
                }
            } else {
                trailActive = false;
                setRemove(true);
            }
        }
    }

    /**
     * Only bullets that use the secondary effect count. onHurt uses this with critDmgOnly, which
     * matches the test applyDamage makes on the bullet directly.
     */
    private boolean isPlayerBullet(GameObject source) {
        return source != null && source.bullet != null && source.bullet.usesSecondaryFx;
    }

    public static void loadConfig() {
        if (enemyConfig == null) enemyConfig = new BulletConfig("Configs/GameObjects/enemies/EnemyCustomAnim.csv");
    }

    /**
     * If anything here throws, the exception is printed only under debugLogging and construction
     * carries on with whatever was assigned.
     */
    public void loadSpine(SkinSettings resource) {
        this.resource = resource;
        try {
            animation = new SkeletonAnimation(this, new SpineAnimator(this, resource));
            animation.animator.resourceName = resource.path;

            String tempEntryAnim = getProperty("entryPathAnim");
            // "---" means no entry path. Any other value is an animation name in the shared
            // entry-path skeleton.
            if (tempEntryAnim.equals("---")) {
                entryAnimIndex = 0;
                entryPhase = 0;
            } else startEntryPath(tempEntryAnim);

            // -999 is the missing-value marker, so a removeTimer is created only when the property
            // is present.
            float d = Float.parseFloat((String) entityMapInfo.properties.getOrDefault("removeTimer", "-999"));
            if (d != -999) removeTimer = new Timer(d);

        } catch (Exception e) {
            if (GameBootstrap.debugLogging) e.printStackTrace();
        }
    }

    /**
     * Each bound is the map position plus or minus half the animation size times the absolute
     * scale. For example, x 500, width 200 and scale -1.5 give left 350 and right 650. Layers with
     * depth up to 1000 then widen the box so parallax drawing does not cull them early.
     */
    public final void setupBounds(SkinSettings resource, EntityMapInfo entityInfo) {
        framesToSkip = 4;
        setScale(Math.abs(entityInfo.scale[0]), Math.abs(entityInfo.scale[1]));
        // Only the exact string "true" locks an axis. paint then leaves that axis out of the
        // parallax shift.
        lockX = ((String) entityInfo.properties.getOrDefault("lockX", "false")).equals("true");
        lockY = ((String) entityInfo.properties.getOrDefault("lockY", "false")).equals("true");
        setDefaultAnim(resource, entityInfo);
        Array<Slot> slots = animation.animator.skeleton.n();
        // isAdditiveAnim is set as soon as one slot's blend mode equals BlendMode.additive. The
        // scan stops there.
        for (int i = 0; i < slots.size; i++) {
            if (slots.get(i).g().a() == BlendMode.additive) {
                isAdditiveAnim = true;
                break;
            }
        }
        animWidth = animation.getWidth();
        animHeight = animation.getHeight();
        left = (boundsLeft = entityInfo.position[0] - animWidth / 2 * Math.abs(entityInfo.scale[0]));
        right = (boundsRight = entityInfo.position[0] + animWidth / 2 * Math.abs(entityInfo.scale[0]));
        top = (boundsTop = entityInfo.position[1] - animHeight / 2 * Math.abs(entityInfo.scale[1]));
        bottom = (boundsBottom = entityInfo.position[1] + animHeight / 2 * Math.abs(entityInfo.scale[1]));
        // moveWithPlayer replaces the map's depth value before the widening below uses it.
        if (entityInfo.properties.containsKey("moveWithPlayer")) {
            entityInfo.position[2] = Float.parseFloat((String) entityInfo.properties.get("moveWithPlayer"));
            position.z = entityInfo.position[2];
        }
        // The widening factor is |z| / (1000 - |z|), applied to half of (animation size times
        // scale plus 2.2 screen sizes). For example, at z 500 the factor is 1, so with width 200,
        // scale 1 and a screen width of 1000, each side moves out by (200 + 2200) / 2 = 1200.
        if (Math.abs(entityInfo.position[2]) <= 1000) {
            left -= Math.abs(entityInfo.position[2]) / (1000.0f - Math.abs(entityInfo.position[2])) * ((animation.getWidth() * getScaleX()) +
                    GameManager.screenWidth * 2.2f) / 2;
            right += Math.abs(entityInfo.position[2]) / (1000.0f - Math.abs(entityInfo.position[2])) * ((animation.getWidth() * getScaleX()) +
                    GameManager.screenWidth * 2.2f) / 2;
            top -= Math.abs(entityInfo.position[2]) / (1000.0f - Math.abs(entityInfo.position[2])) * ((animation.getHeight() * getScaleY()) +
                    GameManager.screenHeight * 2.2f) / 2;
            bottom += Math.abs(entityInfo.position[2]) / (1000.0f - Math.abs(entityInfo.position[2])) * ((animation.getHeight() * getScaleY()) +
                    GameManager.screenHeight * 2.2f) / 2;
        }
        // Depths within 20 of zero get no parallax. For example, z -300 gives parallax 0.3 and z
        // 15 gives 0.
        if (Math.abs(entityInfo.position[2]) > 20) parallax = -entityInfo.position[2] / 1000f;
        else parallax = 0;
    }

    //sets the default anim to play
    public void setDefaultAnim(SkinSettings resource, EntityMapInfo entityInfo) {
        // The loop count is -1 unless the animation name contains "plane", in which case it is 1.
        // If the requested id throws IllegalArgumentException, "default" is tried, and a second
        // failure is ignored, leaving the earlier animation.
        String defaultAnimProperty = (String) entityInfo.properties.getOrDefault("animToSet", "default");
        int loop = -1;
        if (defaultAnimProperty.contains("plane")) loop = 1;
        try {
            defaultAnimIndex = StringIds.getId(defaultAnimProperty);
            animation.setAnimation(StringIds.getId(defaultAnimProperty), false, loop);
        } catch (IllegalArgumentException e1) {
            try {
                animation.setAnimation(StringIds.getId("default"), false, loop);
            } catch (IllegalArgumentException e2) {
            }
        }
    }

    //Give values of enemyConfig's fields to current enemy, using the passed properties
    private void initFromProperties(BoosterMap mapInfoProperties) {
        // Each flag below comes from getProperty, so a value in the entity map overrides the
        // shared config's value.
        rotationOffset = entityMapInfo.rotation[2];
        flipRotation = Boolean.parseBoolean(getProperty("flipRotation"));
        autoFlip = Boolean.parseBoolean(getProperty("autoFlip"));
        // HP is read from the entity map or the config, then scaled by difficulty, and currentHP
        // starts equal to the scaled value. For example, HP "40" with a multiplier of 1.5 gives 60
        // for both.
        maxHP = mapInfoProperties.containsKey("HP") ? Float.parseFloat((String) mapInfoProperties.get("HP")) : enemyConfig.hp;
        currentHP = maxHP *= DifficultyScaler.getHpMultiplier();
        rotateWithMovement = Boolean.parseBoolean(getProperty("rotateWithMovement"));
        damage = getFloatProperty("acidicBodyDamage");
        // Any nonzero acidic body damage marks the body as acid. Animation events on tracks 22 and
        // 23 can toggle this later.
        if (damage != 0) isAcidBody = true;
        float timerDelay = getFloatProperty("ignoreParentBoneTime");
        // The timer is always created but started only for a positive delay. While it runs,
        // isDelayActive blocks the bone-following branches. When it ticks, updateState switches to
        // stateParent.
        ignoreParentBoneTimer = new Timer(timerDelay);
        if (timerDelay > 0) ignoreParentBoneTimer.start();
        showWarningLine = Boolean.parseBoolean(getProperty("showWarningLine"));
        moveInScreen = Boolean.parseBoolean(getProperty("moveInScreen"));
        isSolidBody = Boolean.parseBoolean(getProperty("isSolidBody"));
        movementSpeed = mapInfoProperties.containsKey("speed") ? Float.parseFloat((String) mapInfoProperties.get("speed")) : enemyConfig.speed;
        float tmpVelOffsetX = Float.parseFloat(getProperty("velocityXOffset"));
        float tmpVelOffsetY = Float.parseFloat(getProperty("velocityYOffset"));
        // An empty string gives (0,0), "30" gives (30,0) and "30,-10" gives (30,-10). The active
        // entry and parent phases add this offset to the bone position.
        String tmpPathOffset = (String) mapInfoProperties.getOrDefault("pathOffset", "");
        pathOffset = new float[2];
        if (!tmpPathOffset.isEmpty()) {
            String[] tmp = tmpPathOffset.split(",");
            if (tmp.length == 1) {
                pathOffset[0] = Float.parseFloat(tmp[0]);
                pathOffset[1] = 0;
            } else {
                pathOffset[0] = Float.parseFloat(tmp[0]);
                pathOffset[1] = Float.parseFloat(tmp[1]);
            }
        } else {
            pathOffset[0] = 0;
            pathOffset[1] = 0;
        }
        // The velocity lists are parallel. velocityY, velocityTimer and velocityLerp need at least
        // as many comma entries as velocityX, or indexing throws. For example, X "0,50", Y
        // "100,0", timer "1,2" and lerp "0.1,0.05" give the keys (0,100) for 1 and then (50,0) for
        // 2.
        String tempVelX = getProperty("velocityX");
        if (tempVelX.contains(",")) {
            String[] tmpVelX = tempVelX.split(",");
            String[] tmpVelY = getProperty("velocityY").split(",");
            String[] tmpVelTimer = getProperty("velocityTimer").split(",");
            String[] tmpVelLerp = getProperty("velocityLerp").split(",");
            velocityKeys = new BoosterList(tmpVelX.length);
            for (int i = 0; i < tmpVelX.length; i++) {
                VelocityKey tmpKey = new VelocityKey();
                tmpKey.velocityY = Float.parseFloat(tmpVelY[i]) + tmpVelOffsetY;
                tmpKey.timer = Float.parseFloat(tmpVelTimer[i]) * 1;
                // The lerp is doubled, since value plus value times 1 is twice the value, so "0.1"
                // becomes 0.2. The offsets are added to each key's velocity.
                tmpKey.lerp = Float.parseFloat(tmpVelLerp[i]) + Float.parseFloat(tmpVelLerp[i]) * 1;
                // moveInScreen forces every nonzero vertical key to be positive, after the offset
                // has been added.
                if (moveInScreen && Float.parseFloat(tmpVelY[i]) != 0) tmpKey.velocityY = Math.abs(tmpKey.velocityY);
                tmpKey.velocityX = tmpKey.velocityY == 0 ? Float.parseFloat(tmpVelX[i]) : Float.parseFloat(tmpVelX[i]) + Float.parseFloat(tmpVelX[i]) * 0;
                tmpKey.velocityX += tmpVelOffsetX;
                velocityKeys.add(tmpKey);
            }
            velocityKeyIndex = 0;
            // The first key is applied directly, not eased. moveByVelocity moves to the next key
            // only when velocityKeyTimer ticks.
            velocity.x = ((VelocityKey) velocityKeys.get(0)).velocityX;
            velocity.y = ((VelocityKey) velocityKeys.get(velocityKeyIndex)).velocityY;
            velocityLerp = ((VelocityKey) velocityKeys.get(velocityKeyIndex)).lerp;
            float tmpVelKeyTimer = ((VelocityKey) velocityKeys.get(velocityKeyIndex)).timer;
            velocityKeyTimer = new Timer(tmpVelKeyTimer);
            velocityKeyTimer.start();
        } else {
            // The single-value form follows the same rules: the lerp is doubled, the offsets are
            // added, and moveInScreen makes a nonzero vertical speed positive.
            velocity.y = Float.parseFloat(getProperty("velocityY"));
            velocity.x = velocity.y != 0 ? Float.parseFloat(getProperty("velocityX")) + Float.parseFloat(getProperty("velocityX")) * 0 : Float.parseFloat(getProperty("velocityX"));
            velocityLerp = Float.parseFloat(getProperty("velocityLerp")) + Float.parseFloat(getProperty("velocityLerp")) * 1;
            velocity.y += tmpVelOffsetY;
            velocity.x += tmpVelOffsetX;
            if (moveInScreen && Float.parseFloat(getProperty("velocityY")) != 0) velocity.y = Math.abs(velocity.y);
        }
        isImmune = Boolean.parseBoolean(getProperty("isImmune"));
        isSniper = Boolean.parseBoolean(getProperty("isSniper"));
        rotateWithParentBone = !Boolean.parseBoolean(getProperty("dontRotateWithParentBone"));
        ignoreBullets = Boolean.parseBoolean(getProperty("ignoreBullet")) || Boolean.parseBoolean(getProperty("ignoreBullets"));
        ignoreEnemyBullet = Boolean.parseBoolean(getProperty("ignoreEnemyBullet"));
        hurtEnemyAndPlayer = Boolean.parseBoolean(getProperty("hurtEnemyAndPlayer"));
        explosiveDamage = Float.parseFloat(getProperty("explosiveDamage"));
        targetPlayer = Boolean.parseBoolean(getProperty("targetPlayer"));
        dashPlayer = Boolean.parseBoolean(getProperty("dashPlayer"));
        ignoreParentBoneScale = Boolean.parseBoolean(getProperty("ignoreParentBoneScale"));
        // This is the reverse of the constructor's directional-animation level test. Levels that
        // have a manifest but no cached bundle never scale the enemy from its parent bone.
        if (LevelManifest.hasManifest(LevelManager.getCurrentLevel().getLevelNumber()) && LevelBundleCache.getCachedBundleName(LevelManager.getCurrentLevel().getLevelNumber()) == null)
            ignoreParentBoneScale = true;
        removeSpawnerOnDie = Boolean.parseBoolean(getProperty("removeBulletSpawnerOnDie"));
        shakeOnHurt = Boolean.parseBoolean(getProperty("shakeOnHurt"));
        shakeOnHurtBig = Boolean.parseBoolean(getProperty("shakeOnHurtBig"));
        ignoreDamageFromParent = Boolean.parseBoolean(getProperty("ignoreDamageFromParent"));
        resetRotationOnDie = Boolean.parseBoolean(getProperty("resetRotationOnDie"));
        showWarningIndicator = Boolean.parseBoolean(getProperty("showWarningIndicator"));
        isBoss = Boolean.parseBoolean(getProperty("isBoss"));
        warningLoopCount = getProperty("WarningLoopCount");
        parentBoneLerp = getFloatProperty("parentBoneLerp");
        vfxBoundsMultiplier = Float.parseFloat(getProperty("vfxBoundsMultiplier"));
        coinVelocityY = Float.parseFloat(getProperty("coinVelocityY"));
        rotateTargetBone = Boolean.parseBoolean(getProperty("rotateTargetBone"));
        // isMoving is fixed here from the configured velocity. Dash enemies are excluded, because
        // updateState moves them through dashStarted.
        isMoving = (velocity.x != 0 || velocity.y != 0) && !dashPlayer;
        killAllOnDie = Boolean.parseBoolean(getProperty("killAllEnemiesOnDie"));
        destroyRadius = Float.parseFloat(getProperty("enemyDestroyRadius"));
        dontDestroyOnPathEnd = Boolean.parseBoolean(getProperty("dontDestroyOnPathEnd"));
        if (isBoss) damage = 12;
        // A missing or bad value is printed only in debug mode. The field then stays 0, which
        // updateState treats as no fixed rotation.
        try {
            fixedTargetBoneRotation = getFloatProperty("fixedTargetBoneRotation");
        } catch (Exception e) {
            if (DebugSettings.debugMode && GameBootstrap.debugLogging)
                e.printStackTrace();
        }
        // The limits are fractions of the camera size used by clampToLimits. A boss mirrors the
        // bottom limit: limitBottom 0.6 gives limitTop 0.4.
        if (moveInScreen) {
            moveInScreenFlag = true;
            limitLeft = getFloatProperty("moveInScreenLeftLimit");
            limitRight = getFloatProperty("moveInScreenRightLimit");
            limitTop = getFloatProperty("moveInScreenTopLimit");
            limitBottom = getFloatProperty("moveInScreenBottomLimit");
            if (isBoss) limitTop = 1 - limitBottom;
        }
        dieAnimIds = null;
        critDmgOnly = Boolean.parseBoolean(getProperty("critDmgOnly"));
        String tmpDieAnim = getProperty("dieAnimation");
        // "-1" means no die animation. Otherwise onDeath picks one of the listed names at random,
        // and onAnimationComplete recognises it through isDieAnim.
        if (!tmpDieAnim.equals("-1")) {
            String[] animsToPlay = tmpDieAnim.split(",");
            dieAnimIds = new int[animsToPlay.length];
            for (int i = 0; i < dieAnimIds.length; i++) {
                dieAnimIds[i] = StringIds.getId(animsToPlay[i]);
            }
        }
        // hide is true unless the visible property parses as true.
        hide = !Boolean.parseBoolean(getProperty("visible"));
        dieVfxType = DieVfxType.fromString(getProperty("dieVFXType"));
        setAnimEvents((String) entityMapInfo.properties.get("nextAnim"));
        if (entityMapInfo.properties.containsKey("enemyToTint")) tintEnemyName = getProperty("enemyToTint");
        setupTrail(getProperty("trailEffect"));
        if (GameEngine.debrisScaleMap.get(resource.path) != null) debrisScale = (Float) GameEngine.debrisScaleMap.get(resource.path);
        if (isBoss) isSolidBody = true;
    }

    /**
     * The entity map is checked first and the shared config second, so the result is null when
     * neither has the key. Boolean.parseBoolean of null gives false, but Float.parseFloat of null
     * throws, so numeric keys must exist in one of the two sources.
     */
    private String getProperty(String key) {
        return (String) entityMapInfo.properties.getOrDefault(key, (String) enemyConfig.properties.get(key));
    }

    private float getFloatProperty(String key) {
        return Float.parseFloat((String) entityMapInfo.properties.getOrDefault(key, (String) enemyConfig.properties.get(key)));
    }

    /**
     * The entry path runs on a second animator over the shared entryPathAnim skeleton, created
     * once per enemy. updateState copies its enemyBone position into this enemy. The single update
     * here poses the bone before the first frame, and entryDeltaTime sets the path's own time
     * step.
     */
    public final void startEntryPath(String name) {
        entryAnimIndex = StringIds.getId(name);
        GameAssets.loadEntryPathAnim();
        if (spineAnimator == null) spineAnimator = new SpineAnimator(this, GameAssets.entryPathAnim);
        enemyBone = spineAnimator.skeleton.b("enemyBone");
        spineAnimator.setAnimation(entryAnimIndex, false);
        float t = getFloatProperty("entryPathDeltaTime");
        spineAnimator.setDeltaTime(t);
        spineAnimator.update();
        entryPhase = stateEntry;
    }

    @Override
    public void onEntityContact(Entity entity) {
        // Only entities flagged as enemies receive event 10 from this contact.
        if (entity.isEnemy) entity.onExternalEvent(10, this);
    }

    @Override
    public void paintOverlay(PolygonSpriteBatch polygonSpriteBatch, Vector22 cameraOffset) {

    }

    /**
     * The checks run in order: immunity, then damage from its own parent when
     * ignoreDamageFromParent is set, then bullet filters. A critDmgOnly enemy hit by a bullet
     * without the secondary effect sends event 12 back to that bullet and takes nothing. Bullet
     * type 2 is skipped with ignoreEnemyBullet and type 1 with ignoreBullets. Non-bullet sources
     * skip all the bullet filters.
     */
    @Override
    public void applyDamage(GameObject source, float damage) {
        if (isImmune) return;
        if (ignoreDamageFromParent && source != null && parent != null && source.UID == parent.UID) return;
        if (source != null && source.isBullet) {
            BaseBullet bullet = source.bullet;
            if (bullet != null) {
                if (critDmgOnly && !bullet.usesSecondaryFx) {
                    source.onExternalEvent(12, this);
                    return;
                }
                if (ignoreEnemyBullet && bullet.type == 2) return;
                if (ignoreBullets && bullet.type == 1) return;
            }
        }
        super.applyDamage(source, damage);
    }

    //ANIMATION
    @Override
    public void animationEvent(int trackIndex, float time, String event) {
        // Events on tracks 22 and 23 switch acid contact on and off, and tracks 56 and 57 do the
        // same for immunity.
        if (trackIndex == 22) isAcidBody = true;
        else if (trackIndex == 23) isAcidBody = false;
        if (trackIndex == 56) isImmune = true;
        else if (trackIndex == 57) isImmune = false;
        // Events whose name contains "trailEffect" are kept from the base class. On track 6969 the
        // event text is also played as an animation string.
        if (!event.contains("trailEffect")) {
            super.animationEvent(trackIndex, time, event);
            if (trackIndex == 6969) playEventAnimation(event);
        }
    }

    public void playEventAnimation(String string) {
        playAnimString(string);
    }

    /**
     * The string format is "name*loops". For example, "attack*2" plays attack with a loop count of
     * 2. A string without "*" throws. Entry animations get two extra updates so their first pose
     * shows at once.
     */
    public final void playAnimString(String string) {
        String[] data = string.split("\\*");
        animation.setAnimation(StringIds.getId(data[0]), true, Integer.parseInt(data[1]));
        if (string.contains("entry")) {
            animation.update();
            animation.update();
        }
    }

    public void setForceInsideRect() {
        forceInsideRect = true;
    }

    /**
     * The format is "anim,next|anim,next", where next is a playAnimString value. For example,
     * "entry,idle*-1" plays idle looping when entry completes. The next part cannot contain a
     * comma, because each pair is split on commas.
     */
    public final void setAnimEvents(String s) {
        if (s == null) return;
        String[] events = s.split("\\|");
        animIds = new int[events.length];
        animEvents = new String[events.length];
        for (int i = 0; i < events.length; i++) {
            String[] parts = events[i].split(",");
            animIds[i] = StringIds.getId(parts[0]);
            animEvents[i] = parts[1];
        }
    }

    // end of the entry path animation or of a die animation
    @Override
    public void onAnimationComplete(int trackIndex) {
        // A chained animation from nextAnim starts first. The entry-path and die handling below
        // still runs for the same track.
        int animEventIndex = findAnimEventIndex(trackIndex);
        if (animEventIndex != -1)
            playAnimString(animEvents[animEventIndex]);
        // When the entry path ends, an enemy with a parentBone goes to stateParent unless it is
        // inactive and its parent is missing or has ID -1. Active enemies without a parentBone are
        // removed unless dontDestroyOnPathEnd is set.
        if (trackIndex == entryAnimIndex) {
            if (!isActive && (parent == null || parent.ID == -1) || parentBone == null) {
                if (parentBone == null && isActive && !dontDestroyOnPathEnd) this.setRemove(true);
                entryPhase = 0;
            } else entryPhase = stateParent;
        } else if (isDieAnim(trackIndex)) {
            if (hasDieAnim && !moveInScreen) {
                if (destroyObjectListener != null) destroyObjectListener.onEvent(this);
                this.collision = null;
                animation.setAnimation(Tuning.EnemyAnims.destroyedAnim, false, -1);
            } else {
                breakFromParent();
                trailActive = false;
                this.setRemove(true);
            }
            targetBones = null;
        }
    }

    /**
     * This is a linear scan of the configured die animation ids. It returns false when no die
     * animation was configured.
     */
    public final boolean isDieAnim(int trackIndex) {
        if (dieAnimIds == null)
            return false;
        else {
            for (int i = 0; i < dieAnimIds.length; i++) {
                if (trackIndex == dieAnimIds[i])
                    return true;
            }
            return false;
        }
    }

    @Override
    public void delayedUpdate() {
    }

    //UPDATE

    @Override
    public void updateState() {
        if (isActive) framesToSkip = 0;
        else framesToSkip = 4;
        // lifeTimer is started on the first update, not at construction, so the lifetime counts
        // from when updating begins.
        if (lifeTimer != null) {
            if (!lifeTimer.isActive()) lifeTimer.start();
            if (lifeTimer.tick()) isDying = true;
        }
        if (cooldown.tick()) cooldown.stop();
        // A dying enemy returns before immunity, movement, rotation and the directional animation
        // run, and leaves only through checkForRemove.
        if (isDying) { // lifetime is over: move up off the screen until removed
            returnProgress = MathUtil.lerp(returnProgress, returnLerp, 0.08f);
            position.y -= returnProgress;
            applyTransforms();
            checkForRemove();
            return;
        }
        if (immunityTimer != null) {
            if (immunityTimer.tick()) isImmune = false;
        }

        if (pathWay != null) followPath(); //path follow
        if (targetBones != null) rotateTargetBones(); //rotate target bone
        checkForRemove();
        if (isActive) {
            // On the first active update the default animation is set to loop. One HP is taken so
            // this branch does not repeat; for example, 60 becomes 59.
            if (currentHP == maxHP) {
                animation.setAnimation(defaultAnimIndex, true, -1);
                currentHP -= 1;
            }
            // The path animator advances only while HP is above zero, so a killed enemy stops on
            // its path. The active branch adds pathOffset to the bone position; the inactive
            // branch below does not.
            if (entryPhase == stateEntry) {
                spineAnimator.skeleton.w(Camera.getCenterX(), Camera.getCenterY());
                if (currentHP > 0) spineAnimator.update();
                position.set(enemyBone.p() + pathOffset[0], enemyBone.q() + pathOffset[1]);
                if (rotateWithParentBone) rotation = enemyBone.i();
                else updateRotationFromMovement();
                if (!ignoreParentBoneScale) setScale(enemyBone.j(), enemyBone.k());
                // lockedRotation is set to true here and in the other phase branches, and this
                // class never clears it. Once an entry or parent phase has run, velocity movement
                // is never used again.
                lockedRotation = true;
            } else if (entryPhase == stateParent) {
                if (currentHP > 0) {
                    position.x = MathUtil.lerp(position.x, parentBone.p() + pathOffset[0], parentBoneLerp);
                    position.y = MathUtil.lerp(position.y, parentBone.q() + pathOffset[1], parentBoneLerp);
                    // The parent phase ends when the enemy is within 1 unit of the bone plus
                    // pathOffset on both axes and the cooldown started by event 620 has run out.
                    // Arrival also starts removeTimer.
                    if (Math.abs(position.x - (parentBone.p() + pathOffset[0])) < 1 && Math.abs(position.y - (parentBone.q() + pathOffset[1])) < 1 && !cooldown.isActive()) {
                        if (removeTimer != null) removeTimer.start();
                        entryPhase = 0;
                    }
                }
                // After any copy of the parent bone's rotation, the rotation eases 10% of the way
                // toward rotationOffset each frame.
                float targetAngle = rotationOffset;
                if (rotateWithParentBone) rotation = parentBone.i();
                lockedRotation = true;
                rotation = MathUtil.normalizeAngle(MathUtil.lerpAngle(rotation, targetAngle, 0.1f));
            } else if (parentBone != null && !isDelayActive()) {
                position.x = parentBone.p();
                position.y = parentBone.q();
                if (rotateWithParentBone) rotation = parentBone.i() + 180;
                if (!ignoreParentBoneScale) setScale(parentBone.j(), parentBone.k());
            } else if (moveInScreen) moveAndBounce();
            else if (isMoving && !lockedRotation) {
                // Both branches make the same call. An enemy with a die animation keeps moving
                // after death; any other enemy moves only while HP is above zero.
                if (hasDieAnim && isActive) moveByVelocity();
                else if (currentHP > 0) moveByVelocity();
            }
        } else {
            if (entryPhase == stateEntry) {
                spineAnimator.skeleton.w(Camera.getCenterX(), Camera.getCenterY());
                if (currentHP > 0) spineAnimator.update();
                position.set(enemyBone.p(), enemyBone.q());
                if (rotateWithParentBone) rotation = enemyBone.i();
                else updateRotationFromMovement();
                if (!ignoreParentBoneScale) setScale(enemyBone.j(), enemyBone.k());
                lockedRotation = true;
            } else {
                // In the inactive return mode the enemy faces 90 unless it is still 200 or more
                // away from the bone, in which case it faces the bone. Within 200 it also loses
                // immunity.
                float targetAngle = 90;
                if (parentMode == stateParent) {
                    if (currentHP > 0) {
                        // The horizontal axis eases at twice parentBoneLerp, so the enemy lines up
                        // sideways before it finishes dropping in.
                        position.x = MathUtil.lerp(position.x, parentBone.p(), parentBoneLerp * 2);
                        position.y = MathUtil.lerp(position.y, parentBone.q(), parentBoneLerp);
                        // Arriving within 1 unit on both axes ends this mode through parentMode.
                        // It also ends the entry phase and starts removeTimer once the event 620
                        // cooldown is over.
                        if (Math.abs(position.x - parentBone.p()) < 1 && Math.abs(position.y - parentBone.q()) < 1 && !cooldown.isActive()) {
                            if (removeTimer != null) removeTimer.start();
                            entryPhase = 0;
                        }
                        if (Math.abs(position.x - parentBone.p()) < 1 && Math.abs(position.y - parentBone.q()) < 1) {
                            parentMode = 0;
                        }
                        else if (MathUtil.distance(position.x, position.y, parentBone.p(), parentBone.q()) < 200) isImmune = false;
                        else targetAngle = MathUtil.normalizeAngle((float) MathUtil.angleBetween(position.x, position.y, parentBone.p(), parentBone.q()));
                        // The first frame snaps straight to the target angle. Later frames ease 4%
                        // of the way, so a newly launched enemy does not swing in from angle 0.
                        if (hasRotated) rotation = MathUtil.normalizeAngle(MathUtil.lerpAngle(rotation, targetAngle, 0.04f));
                        else {
                            hasRotated = true;
                            rotation = targetAngle;
                        }
                    }
                    if (!ignoreParentBoneScale) setScale(parentBone.j(), parentBone.k());
                } else if (parentBone != null && !isDelayActive()) {
                    position.x = parentBone.p();
                    position.y = parentBone.q();
                    if (rotateWithParentBone) rotation = parentBone.i();
                    if (!ignoreParentBoneScale) setScale(parentBone.j(), parentBone.k());
                    // In formation, rotation moves toward 90 in steps of 2 each frame unless
                    // ignoreFormationRotation is set.
                    if (!ignoreFormationRotation) rotation = MathUtil.normalizeAngle(MathUtil.stepAngle(rotation, 90, 2));
                } else if (moveInScreen) moveAndBounce();
                else if (isMoving && !lockedRotation) {
                    if (hasDieAnim && isActive) moveByVelocity();
                    else if (currentHP > 0) moveByVelocity();
                }
            }
        }
        // targetPlayer overrides every rotation set above, and a flipped enemy adds 180.
        if (targetPlayer) {
            rotation = Flag.getAngle(this, target);
            if (facing == -1) rotation += 180;
        } else {
            if ((velocity.x != 0 || velocity.y != 0) && !moveInScreen) {
                // Once paint has started the dash, the enemy moves each frame by velocity times
                // movementSpeed, or times 10 when the speed is 0. No deltaTime is applied.
                if (dashPlayer) {
                    if (dashStarted) {
                        position.x = position.x + velocity.x * (movementSpeed == 0 ? 10 : movementSpeed);
                        position.y = position.y + velocity.y * (movementSpeed == 0 ? 10 : movementSpeed);
                    }
                } else if (!isMissile && pathWay == null && entryPhase != stateEntry) {
                    if (setOnGround) velocity.y = 0;
                    // 57.295776 converts radians to degrees. The scroll speed is taken off the
                    // vertical speed unless the exit has been requested, the vertical speed is 0,
                    // or a level map manager exists. For example, with no scroll term, velocity
                    // (0,5) gives -90, or 90 with flipRotation.
                    float targetAngle = -MathUtils.atan2(velocity.y - (GameplayView.exitRequested || velocity.y == 0 || GameplayView.levelMapManager != null ?
                            0 : Tuning.Scroll.speed), velocity.x) * 57.295776f + (flipRotation ? 180 : 0);
                    rotation = MathUtil.normalizeAngle(MathUtil.lerpAngle(rotation, targetAngle, 0.15f));
                }
            }
        }
        // When the parent-bone delay runs out, the enemy switches once to easing toward its parent
        // bone.
        if (ignoreParentBoneTimer.tick()) {
            entryPhase = stateParent;
            ignoreParentBoneTimer.stop();
        }
        if (FollowPlayerX) this.setPosition(new float[]{MathUtils.lerp(position.x, GameplayView.playerManager.getPlayer().position.x, FollowPlayerXLerp), position.y});
        applyTransforms();
        // The enemy can be targeted only when it is neither immune nor ignoring bullets.
        targetable = !isImmune && !ignoreBullets;
        try {
            // When a fixed angle is set and target-bone rotation is off, the angle is passed every
            // frame to the bone named "targetBone". A skeleton without that bone throws, and the
            // exception is only printed.
            if (fixedTargetBoneRotation != 0 && !rotateTargetBone) animation.animator.skeleton.b("targetBone").v(fixedTargetBoneRotation);
        } catch (Exception e) {
            if (GameBootstrap.debugLogging) e.printStackTrace();
        }
        // Positive horizontal speed picks leftAnim and negative picks rightAnim, which is the
        // reverse of what the names suggest. Zero picks the default animation. Nothing changes
        // during jumpAnim or after HP reaches zero.
        if (useDirectionalAnim && currentHP > 0 && animation.currentAnimation != jumpAnim) {
            if (velocity.x > 0) {
                animation.setAnimation(leftAnim, false, -1);
            } else if (velocity.x < 0) {
                animation.setAnimation(rightAnim, false, -1);
            } else animation.setAnimation(defaultAnimIndex, false, -1);
        }
    }

    @Override
    public void onDeath() {
        // The scan covers every entity in the engine. Each non-boss SpineEnemy within
        // destroyRadius of this one takes 999 damage.
        if (killAllOnDie) {
            BoosterList entities = GameEngine.getInstance().getEntities();
            for (int i = 0; i < entities.size(); i++) {
                Entity entity = (Entity) entities.get(i);
                if (entity instanceof SpineEnemy) {
                    SpineEnemy other = (SpineEnemy) entity;
                    if (!other.isBoss && MathUtil.distanceBetween(position, other.position) <= destroyRadius) {
                        other.applyDamage(this, 999);
                    }
                }
            }
        }
        // The spawner is moved to the death position, marked as activated on death and fired with
        // this enemy's name.
        if (dieSpawner != null) {
            dieSpawner.position.setTo(position);
            dieSpawner.saveOldParameters();
            dieSpawner.activatedOnDeath = true;
            dieSpawner.activate(name);
        }
        if (dieSwitch != null) dieSwitch.activate();
        // Boss death is reported to the level and boss controllers and moves the collision to the
        // ignoreCollisions layer, except in special mode.
        if (isBoss && !LevelManager.isSpecialMode()) {
            LevelController.onBossKilled();
            BossManager.onBossKilled();
            collision.setLayer("ignoreCollisions");
        }
        trailActive = false;
        // An enemy that dies outside the camera rect is removed at once, with no die animation,
        // pickups or power-up.
        if (!MathUtil.isInRect(this, GameEngine.cameraRect)) {
            trailActive = false;
            setRemove(true);
            return;
        }
        if (dieAnimIds != null) {
            if (resetRotationOnDie) rotation = 0;
            // One of the configured die animations is chosen at random and played once.
            // onAnimationComplete handles its end.
            int dieAnim = dieAnimIds[StringIds.randomInt(dieAnimIds.length)];
            animation.setAnimation(dieAnim, false, 1);
            spawnDeathPickups();
            healthBar = null;
            if (canGivePowerUp) givePowerUp();
            // With removeSpawnerOnDie, children with ID 353 are deactivated and removed as
            // BulletSpawners. Children with ID 9991 are searched one level deeper for the same ID.
            if (childrenList != null && removeSpawnerOnDie) {
                BoosterIterator children = childrenList.iterator();
                while (children.hasNext()) {
                    GameObject child = (GameObject) children.next();
                    int childId = child.ID;
                    if (childId == 353) {
                        BulletSpawner spawner = (BulletSpawner) child;
                        spawner.setActive(false);
                        trailActive = false;
                        spawner.setRemove(true);
                        continue;
                    }
                    if (childId == 9991) {
                        BoosterIterator grandChildren = child.childrenList.iterator();
                        while (grandChildren.hasNext()) {
                            GameObject grandChild = (GameObject) grandChildren.next();
                            if (grandChild.ID == 353) {
                                BulletSpawner spawner = (BulletSpawner) grandChild;
                                spawner.setActive(false);
                                trailActive = false;
                                spawner.setRemove(true);
                            }
                        }
                    }
                }
            }
            removeChildrenOnSelfRemove();
            // fastDeathAnimation plays the die animation at four times speed.
            if (fastDeathAnimation) animation.animator.setTimeScale(4);
        } else {
            // An enemy without die animations is removed at once, so it drops no pickups.
            trailActive = false;
            setRemove(true);
        }
    }

    public final boolean isDelayActive() {
        return ignoreParentBoneTimer.isActive();
    }

    @Override
    public void updateTint() {
        // When tintResetTimer runs out, the tint goes back to the map's tint or to white, and the
        // blink timer restarts.
        if (blinkTimer.advance(deltaTime)) blinkTimer.stop();
        updateHurtFlash();
        if (tintResetTimer.advance(deltaTime)) {
            tintResetTimer.stop();
            if (entityMapInfo != null && entityMapInfo.tint != null) tintColor.set(entityMapInfo.tint[0], entityMapInfo.tint[1], entityMapInfo.tint[2], entityMapInfo.tint[3]);
            else tintColor.set(1f, 1f, 1f, 1f);
            blinkTimer.start();
        }
    }

    /**
     * Position moves by the current velocity times deltaTime before the velocity eases toward
     * moveTarget, so a new target takes effect from the next frame. Each tick of the key timer
     * loads the next key's target, lerp and duration. After the last key the timer stops and the
     * final target stays. Key 0 is applied at construction, so the first tick moves to key 1.
     */
    public final void moveByVelocity() {
        position.x += velocity.x * deltaTime;
        position.y += velocity.y * deltaTime;
        velocity.x = MathUtil.lerp(velocity.x, moveTarget.x, velocityLerp);
        velocity.y = MathUtil.lerp(velocity.y, moveTarget.y, velocityLerp);
        if (velocityKeys != null) {
            if (velocityKeyTimer.tick()) {
                velocityKeyIndex += 1;
                if (velocityKeys.size() == velocityKeyIndex) velocityKeyTimer.stop();
                else {
                    moveTarget.x = ((VelocityKey) velocityKeys.get(velocityKeyIndex)).velocityX;
                    moveTarget.y = ((VelocityKey) velocityKeys.get(velocityKeyIndex)).velocityY;
                    velocityLerp = ((VelocityKey) velocityKeys.get(velocityKeyIndex)).lerp;
                    float tmpVelTimer = ((VelocityKey) velocityKeys.get(velocityKeyIndex)).timer;
                    velocityKeyTimer.setDuration(tmpVelTimer);
                    velocityKeyTimer.start();
                }
            }
        }
    }

    @Override
    public void updateAfterCinematicTimeLineUpdate() {
        super.updateAfterCinematicTimeLineUpdate();
        // The same scale and facing that applyTransforms pushes are applied here, without rotation
        // or an animation update, followed by the collision and tint.
        animation.animator.skeleton.l().y(getScaleX());
        animation.animator.skeleton.l().z(getScaleY());
        animation.animator.skeleton.u(facing == -1);
        if (collision != null)
            collision.update();
        updateTint();
    }

    @Override
    public void updateFromParent(float dx, float dy, float dRotation, float scaleX, float scaleY) {
        saveOldParameters();
        float newX = position.x += dx;
        float newY = position.y += dy;
        float scaledX = MathUtil.scaleAroundX(parent.position.x, parent.position.y, newX, newY, scaleX, scaleY);
        float scaledY = MathUtil.scaleAroundY(parent.position.x, parent.position.y, position.x, position.y, scaleX, scaleY);
        position.x = position.x + (scaledX - position.x);
        position.y = position.y + (scaledY - position.y);
        rotation += dRotation;
        // The object grid is updated only when an engine instance and a gameObject exist. The
        // children then follow this enemy's new transform.
        if (GameEngine.getInstance() != null && gameObject != null) {
            GameEngine.getInstance().objectGrid.update(this);
        }
        updateChildren();
    }

    @Override
    public void paintTrail(PolygonSpriteBatch pgb, Vector22 cameraOffset) {
        if (trailActive) {
            if (trailLeft != null) trailLeft.paint(pgb, cameraOffset);
            if (trailRight != null) trailRight.paint(pgb, cameraOffset);
        }
    }

    /**
     * Order matters. Scale, facing and bone rotation must be set before the animation update, and
     * the collision is refreshed after it so the hit areas match the new pose.
     */
    public void applyTransforms() {
        animation.animator.skeleton.l().y(getScaleX());
        animation.animator.skeleton.l().z(getScaleY());

        animation.animator.skeleton.u(facing == -1);
        // When a "rotate" bone exists, rotation is passed to it and to shadowPivot, and
        // dontRotateViaRoot is set.
        if (rotateBone != null) {
            dontRotateViaRoot = true;
            rotateBone.v(rotation);
            shadowPivot.v(rotation);
        }
        animation.update();
        if (collision != null)
            collision.update();
        // Off screen, the warning sits at the enemy's position clamped into a 10% inset of the
        // camera. For example, with a camera from 0 to 1000 wide, x -300 is drawn at 100. A
        // flipped warning cannot rise above just below the camera centre.
        if (showWarningIndicator && !super.areObjectBoundsInsideRect(GameEngine.cameraRect)) {
            float posX = position.x;
            float posY = position.y;
            float leftLimit = (Camera.getLeft() + Camera.getWidth() * 0.1f);
            float rightLimit = (Camera.getRight() - Camera.getWidth() * 0.1f);
            float topLimit = (Camera.getTop() + Camera.getHeight() * 0.1f);
            if (isWarningFlipped) topLimit = Camera.getCenterY() + Camera.getHeight() * 0.2f;
            float bottomLimit = (Camera.getBottom() - Camera.getHeight() * 0.1f);
            posX = MathUtil.clamp(leftLimit, rightLimit, posX);
            posY = MathUtil.clamp(topLimit, bottomLimit, posY);
            warningIndicator.skeleton.w(posX, posY);
            warningIndicator.update();
        }
        // The trails are initialised once more on the first call, after the skeleton has a pose,
        // with a fade time of 0.30 and a segment time of 0.03.
        if (!boneReset) {
            boneReset = true;
            if (trailLeft != null) {
                trailLeft.init(trailLeftConfig, this);
                trailLeft.fadeTime = 0.30f;
                trailLeft.segmentTime = 0.03f;
            }
            if (trailRight != null) {
                trailRight.init(trailRightConfig, this);
                trailRight.fadeTime = 0.30f;
                trailRight.segmentTime = 0.03f;
            }
        }
        if (trailLeft != null)
            trailLeft.update();
        if (trailRight != null) trailRight.update();
    }

    @Override
    public void flashTint(GameObject source) {
        super.flashTint(source);
        // linkedEnemies is resolved from enemyToTint in onCreatedAllObjects. Each linked enemy
        // flashes with this one.
        if (linkedEnemies != null) {
            for (int i = 0; i < linkedEnemies.length; i++) {
                linkedEnemies[i].flashTint(source);
            }
        }
    }

    @Override
    public void onAwake() {
        super.onAwake();
        // The immunity countdown starts here, not at construction. Non-boss enemies are registered
        // with the session by name.
        if (immunityTimer != null) immunityTimer.start();
        if (!isBoss) GameSession.registerEnemy(name);
    }

    @Override
    public void onCreatedAllObjects() {
        super.onCreatedAllObjects();
        if (tintEnemyName != null) {
            String[] hostBoss = tintEnemyName.split(",");
            linkedEnemies = new EnemyBase[hostBoss.length];
            for (int i = 0; i < hostBoss.length; i++) {
                String s = hostBoss[i];
                linkedEnemies[i] = (EnemyBase) GameEngine.entityMap.get(s);
            }
        }
        // The string "null" means no spawner. An unowned spawner is taken over. A spawner that
        // already has an owner is copied and added to the level, so each enemy fires its own.
        String tmp = getProperty("dieBulletSpawnerToActivate");
        if (!tmp.equals("null")) {
            BulletSpawner tempSpawner = (BulletSpawner) GameEngine.entityMap.get(tmp);
            if (tempSpawner != null) {
                if (tempSpawner.owner == null) {
                    dieSpawner = tempSpawner;
                    dieSpawner.owner = this;
                } else {
                    BulletSpawner tmpBulletSpawner = new BulletSpawner(tempSpawner);
                    dieSpawner = tmpBulletSpawner;
                    dieSpawner.owner = this;
                    ObjectSpawner.addToLevel(GameEngine.getInstance(), dieSpawner, dieSpawner.name, null);
                }
            }
        }
        tmp = getProperty("dieSwitchToActivate");
        if (!tmp.equals("null")) dieSwitch = (Switch_v2) GameEngine.entityMap.get(tmp);
        // A health bar is added for 80 HP or more, or 30 or more for active enemies. The shared
        // entity map gets showHPBar set to "small".
        if (maxHP >= 80 || (isActive && maxHP >= 30)) {
            entityMapInfo.properties.put("showHPBar", "small");
            healthBar = getHealthBar(entityMapInfo);
        }
    }

    @Override
    public void onSwitchEvent(Switch_v2 s, String event, float value) {
        // For the numeric events, a value of 1 means true: visible shows the enemy and isImmune
        // makes it immune. changeToDestState sends event 620 to each child. explode creates an
        // explosion only for enemies that hurt both sides, then deals 999 damage to itself.
        if (event.equalsIgnoreCase("visible")) hide = value != 1;
        else if (event.equalsIgnoreCase("speed")) movementSpeed = value;
        else if (event.equalsIgnoreCase("isImmune")) isImmune = value == 1;
        else if (event.equalsIgnoreCase("takeDamage")) takeDamage(this, value);
        else if (event.equalsIgnoreCase("changeToDestState")) {
            if (value == 1) {
                for (int i = 0; i < childrenList.size(); i++) ((GameObject) childrenList.get(i)).onExternalEvent(620, this);
            }
        } else if (event.equalsIgnoreCase("explode")) {
            if (hurtEnemyAndPlayer) {
                new EnemyExplosion().explode(position, animation.getWidth(), animation.getHeight(), "playerExplosion", explosiveDamage, dieVfxType, 1);
            }
            takeDamage(this, 999);
        }
    }

    @Override
    public void onExternalEvent(int eventType, GameObject sender) {
        super.onExternalEvent(eventType, sender);
        // Event 604 expects a non-null parent. A parent with ID 9999 is treated as a BoneHost. If
        // it has a parent bone, the enemy enters the inactive return mode as a missile with its
        // scale and rotation no longer taken from the bone.
        if (eventType == 604) {
            if (isBoss) spawnedByBoss = true;
            if (parent.ID == 9999) {
                BoneHost p = (BoneHost) parent;
                if (p.hasParentBone()) {
                    parentMode = stateParent;
                    parentBone = p.getParentBone();
                    isMissile = true;
                    ignoreParentBoneScale = true;
                    rotateWithParentBone = false;
                }
            }
        }
        // Event 620 sends the enemy back toward its parent bone. The 0.5 cooldown keeps it from
        // leaving that phase until the cooldown expires.
        if (eventType == 620) {
            entryPhase = stateParent;
            cooldown.start();
        }
    }

    public void setParentBone(Bone parentBone) {
        this.parentBone = parentBone;
    }

    @Override
    public void resetEntity() {
    }

    public void startFollowing() {
        // This only starts parent-bone following from the idle phase, and only when a bone has
        // been assigned.
        if (entryPhase == 0 && parentBone != null) entryPhase = stateParent;
    }

    public final void updateRotationFromMovement() {
        if (!rotateWithMovement) return;
        // The angle comes from the displacement since the last saved position, in degrees.
        // Inactive enemies subtract 90. The easing factor scales with deltaTime.
        float targetAngle = -MathUtils.atan2(position.y - oldY, position.x - oldX) * 57.295776f - (isActive ? 0 : 90);
        rotation = MathUtil.normalizeAngle(MathUtil.lerpAngle(rotation, targetAngle, deltaTime * 0.15f));
    }

    private void moveAndBounce() {
        moveByVelocity();
        clampToLimits();
    }

    // keeps the enemy inside the configured screen limits by reversing its target velocity
    public final void clampToLimits() {
        // The limits are inset from the camera edges by fractions of its size. For example, with a
        // camera 0 to 1000 wide and left and right limits of 0.1, the enemy bounces between 100
        // and 900.
        float rightLimit = Camera.getRight() - Camera.getWidth() * limitRight;
        float leftLimit = Camera.getBoundLeft() + Camera.getWidth() * limitLeft;
        float topLimit = Camera.getBoundTop() + Camera.getHeight() * limitTop;
        float bottomLimit = Camera.getBottom() - Camera.getHeight() * limitBottom;
        if (top < topLimit) {
            float targetY = moveTarget.y;
            int direction = targetY < 0 ? -1 : targetY == 0 ? 0 : 1;
        }
        if (bottom > bottomLimit) {
            float targetY = moveTarget.y;
            int direction = targetY > 0 ? 1 : targetY == 0 ? 0 : -1;
        }
        // Snapping applies when the vertical target is below |scroll speed + 3|. For example, with
        // a scroll speed of 2 the threshold is 5, so a target of 4 snaps and 8 does not. Any
        // upward target always snaps.
        boolean snapToLimit = moveTarget.y < Math.abs(Tuning.Scroll.speed + 3);
        // While moveInScreenFlag is still set, a limit reverses only a target that points further
        // out. An enemy entering from outside is neither flipped nor snapped until its first real
        // bounce, which clears the flag.
        if (position.x > rightLimit && (!moveInScreenFlag || moveTarget.x > 0)) {
            moveTarget.x = -Math.abs(moveTarget.x);
            moveInScreenFlag = false;
        } else if (position.x < leftLimit && (!moveInScreenFlag || moveTarget.x < 0)) {
            moveTarget.x = Math.abs(moveTarget.x);
            moveInScreenFlag = false;
        }
        if (position.y > bottomLimit && (!moveInScreenFlag || moveTarget.y > 0)) {
            moveTarget.y = -Math.abs(moveTarget.y);
            if (snapToLimit) position.y = bottomLimit;
            moveInScreenFlag = false;
        } else if (position.y < topLimit && (!moveInScreenFlag || moveTarget.y < 0)) {
            moveTarget.y = Math.abs(moveTarget.y);
            if (snapToLimit) position.y = topLimit;
            moveInScreenFlag = false;
        }
    }

    @Override
    public void onHurt(GameObject source) {
        // A critDmgOnly enemy shakes only for secondary-effect bullets. No enemy shakes while
        // immune or without shakeOnHurt.
        if (critDmgOnly) if (!isPlayerBullet(source)) return;
        if (!shakeOnHurt) return;
        if (isImmune) return;
        if (shakeOnHurtBig) shakeStrong(source, Tuning.bigShakeIntensity);
        else shake(source);
    }

    /**
     * Once the enemy's own bounds reach the camera rect, showWarningIndicator is cleared for good.
     * This also ends the warning clamping in applyTransforms and the camera override in
     * areObjectBoundsInsideRect. The enemy is then handed to Flag.paintObject.
     */
    public final void drawWarning(PolygonSpriteBatch pgb, Vector22 cameraOffset) {
        if (!showWarningIndicator || super.areObjectBoundsInsideRect(GameEngine.cameraRect)) {
            showWarningIndicator = false;
            Flag.paintObject(this, pgb, cameraOffset);
            return;
        }
        float posX = position.x;
        float posY = position.y;
        float leftLimit = (Camera.getLeft() + Camera.getWidth() * 0.1f);
        float rightLimit = (Camera.getRight() - Camera.getWidth() * 0.1f);
        // The top inset here is 20% of the camera height, while applyTransforms uses 10%.
        float topLimit = (Camera.getTop() + Camera.getHeight() * 0.2f);
        if (isWarningFlipped) topLimit = Camera.getCenterY() + Camera.getHeight() * 0.2f;
        float bottomLimit = (Camera.getBottom() - Camera.getHeight() * 0.1f);
        posX = MathUtil.clamp(leftLimit, rightLimit, posX);
        posY = MathUtil.clamp(topLimit, bottomLimit, posY);
        warningIndicator.skeleton.w(posX, posY);
        // The first display runs two updates, so the indicator's animation has a pose before it is
        // rendered.
        if (!warningShown) {
            warningShown = true;
            warningIndicator.update();
            warningIndicator.update();
        }
        SpineAnimator.render(pgb, warningIndicator.skeleton, cameraOffset);
    }

    @Override
    public void onSwitchEvent(Switch_v2 s, String event, String value) {
        if (event.equalsIgnoreCase("visible")) {
            hide = !value.equalsIgnoreCase("true");
        } else if (event.equalsIgnoreCase("defaultAnim")) {
            // Only the stored property changes. setDefaultAnim reads it the next time setupBounds
            // runs.
            entityMapInfo.properties.put("animToSet", value);
        } else if (event.equals("animToSet")) {
            // Switch-driven animations cannot interrupt a die animation.
            if (isDieAnim(animation.currentAnimation)) return;
            playAnimString(value);
        } else if (event.equalsIgnoreCase("isImmune")) {
            isImmune = Boolean.parseBoolean(value);
        } else if (event.contains("targetBone")) {
            // The event name is used as a bone name. targetBoneFlags exists only after
            // setupTargetBones has found target bones. A false flag makes rotateTargetBones aim
            // that bone at 270.
            Bone targetBone = animation.animator.skeleton.b(event);
            targetBoneFlags.put(targetBone, Boolean.parseBoolean(value));
        } else if (event.equalsIgnoreCase("ignoreBullets")) {
            ignoreBullets = Boolean.parseBoolean(value);
        } else if (event.equalsIgnoreCase("explode")) {
            // Unlike the numeric explode event, this one deals 999 damage to the enemy without
            // creating an explosion.
            takeDamage(this, 999);
        }
    }

    @Override
    public void paint(PolygonSpriteBatch pgb, Vector22 cameraOffset) {
        // Nothing is drawn while the current screen id is 424.
        if (GameplayView.currentScreen != null && GameplayView.currentScreen.screenId == 424) {
            return;
        }
        // The dash is aimed on the first visible paint. Velocity becomes a unit vector toward the
        // target, and updateState then moves along it once dashStarted is true.
        if (!hide && dashPlayer && !dashStarted) {
            rotation = Flag.getAngle(this, target);
            if (facing == -1) rotation += 180;
            velocity.x = MathUtil.cos(rotation);
            velocity.y = -MathUtil.sin(rotation);
            dashStarted = true;
        }
        // The sniper ray starts at the first target bone and is as long as the distance from the
        // enemy to the player, angled toward the player.
        if (isSniper && rayBitmap != null && !hide && targetBones != null && targetBones[0] != null) {
            Bitmap.drawRotated(pgb, rayBitmap, targetBones[0].p(), targetBones[0].q() - rayBitmap.getHeight() / 2, -1, -1,
                    (int) MathUtil.distanceBetween(position, GameplayView.playerManager.getPlayer().position), 25, 0, rayBitmap.getHeight() / 2,
                    (float) MathUtil.angleBetweenPoints(position, GameplayView.playerManager.getPlayer().position), 1f, 1f, cameraOffset);
        }
        if (!hide) {
            screenPos.x = position.x;
            screenPos.y = position.y;
            // The drawn position shifts by parallax times the distance to the camera centre. For
            // example, parallax 0.3, a camera centre at 600 and an enemy at 400 give a shift of
            // 60, so the enemy is drawn at 460.
            float offsetX = (lockX ? 0 : parallax) * (Camera.getCenterX() - screenPos.x);
            float offsetY = (lockY ? 0 : parallax) * (Camera.getCenterY() - screenPos.y);
            animation.animator.skeleton.A(screenPos.x + offsetX);
            animation.animator.skeleton.B(screenPos.y + offsetY);
            if (trailLeft != null || trailRight != null) {
                // Plane trails are handed to GameRuntime to be drawn elsewhere. Other enemies draw
                // their trails here and clear them each frame once a dontDestroyOnPathEnd enemy
                // has left its path.
                if (isPlane) GameRuntime.getInstance().addTrailOwner(this);
                else if (trailActive) {
                    if (trailLeft != null) {
                        trailLeft.paint(pgb, cameraOffset);
                        if (entryPhase == 0 && dontDestroyOnPathEnd) trailLeft.clear();
                    }
                    if (trailRight != null) {
                        trailRight.paint(pgb, cameraOffset);
                        if (entryPhase == 0 && dontDestroyOnPathEnd) trailRight.clear();
                    }
                }
            }
            drawWarning(pgb, cameraOffset);
            drawBounds(pgb, cameraOffset);
            if (pathWay != null) pathWay.paint(pgb, cameraOffset);
        }
        if (DebugSettings.debugMode && killAllOnDie) {
            Bitmap.drawCircle(pgb, new Vector2(position.x, position.y), destroyRadius, 5, 200, 255, 255, 255, 255);
        }
    }

    @Override
    public void _deallocateClass() {
        if (disposed) return;
        // rayBitmap is static, so this frees the ray shared by every instance. The next
        // constructor that sees it null loads it again.
        if (rayBitmap != null) rayBitmap.dispose();
        rayBitmap = null;
        if (trailLeft != null) trailLeft.dispose();
        trailLeft = null;
        if (trailLeftConfig != null) trailLeftConfig.dispose();
        trailLeftConfig = null;
        if (trailRightConfig != null) trailRightConfig.dispose();
        trailRightConfig = null;
        if (trailRight != null) trailRight.dispose();
        trailRight = null;
        disposed = true;
        if (animation != null)
            animation.dispose();
        animation = null;
        if (resource != null)
            resource.dispose();
        resource = null;
        if (screenPos != null)
            screenPos.dispose();
        screenPos = null;
        if (collision != null)
            collision.dispose();
        collision = null;
        super._deallocateClass();
        disposed = false;
        dieSpawner = null;
    }

    /**
     * One stage of a timed velocity change: the target velocity, the easing factor toward it, and
     * how long the stage lasts before the next one.
     */
    public class VelocityKey {
        public float velocityX, velocityY, lerp, timer;
    }

    /**
     * Returns the first nextAnim entry whose animation id matches the finished track, or -1 when
     * there is none or no events were set.
     */
    public final int findAnimEventIndex(int trackIndex) {
        int i = 0;
        if (animIds != null) {
            while (i < animIds.length) {
                if (animIds[i] == trackIndex) return i;
                i++;
            }
        }
        return -1;
    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect rect) {
        // These cases report the enemy as inside. checkForRemove, applyTransforms and drawWarning
        // call the base version directly, so only other callers see this override.
        if (forceInsideRect) return true;
        if (showWarningIndicator && rect.id == GameEngine.cameraRect.id) return true;
        if (spawnedByBoss) return true;
        return super.areObjectBoundsInsideRect(rect);
    }

    @Override
    public void updateObjectBounds() {
        // The bounds add a 20-unit margin around the collision box. Without a collision they use
        // the animation size around the position.
        if (collision != null) {
            left = collision.getLeft() - 20;
            right = collision.getRight() + 20;
            top = collision.getTop() - 20;
            bottom = collision.getBottom() + 20;
        } else if (animation != null) {
            left = position.x - animation.getWidth() / 2 - 20;
            right = position.x + animation.getWidth() / 2 + 20;
            top = position.y - animation.getHeight() / 2 - 20;
            bottom = position.y + animation.getHeight() / 2 + 20;
        }
    }

    /**
     * The same mix time is set for every ordered pair of animations, including each animation with
     * itself. For example, 5 animations give 25 calls.
     */
    public final void setAllMixes(String animMix) {
        float time = Float.parseFloat(animMix);
        Array<Animation> anims = animation.animator.skeleton.h().j();
        for (int i = 0; i < anims.size; ++i) {
            Animation a = anims.get(i);
            for (int j = 0; j < anims.size; ++j) {
                Animation b = anims.get(j);
                animation.animator.setMixBetween(a, b, time);
            }
        }
    }

    /**
     * The format is "from,to,time|from,to,time", or "all,time". For example,
     * "idle,run,0.2|all,0.1". An "all" entry sets every pair and stops parsing, so later entries
     * are ignored. Any other shape is logged with the enemy's name and skipped.
     */
    public final void applyMixes(String prop) {
        String[] mixing = prop.split("\\|");
        for (int i = 0; i < mixing.length; i++) {
            String[] values = mixing[i].split(",");
            if (values.length == 3) animation.animator.setMixByName(values[0], values[1], Float.parseFloat(values[2]));
            else if (values.length == 2 && values[0].equals("all")) {
                setAllMixes(values[1]);
                return;
            } else FileUtil.log("Error in Mixing: " + name);
        }
    }

    @Override
    public void vfxCreated(ParticleVFX vfx) {
        // Every created effect gets the configured vfxBoundsMultiplier as its scale.
        if (vfx != null) vfx.scale = vfxBoundsMultiplier;
    }

    @Override
    public void setFacing(int facing) {
        this.facing = facing;
    }

    public final void setupTargetBones() {
        // Every bone whose name string contains "targetBone" is collected. With none, targetBones
        // stays null and updateState never rotates bones.
        BoosterList validBone = new BoosterList();
        Iterator iterator = animation.animator.skeleton.f().iterator();
        while (iterator.hasNext()) {
            Bone bone = (Bone) iterator.next();
            if (bone.g().c().contains("targetBone")) {
                validBone.add(bone);
            }
        }
        if (validBone.size() >= 1) {
            float constValue = -999.0f;
            String prop = getProperty("rotateTargetBoneLerp");
            BoosterMap targetBoneMap = new BoosterMap();
            // A single number such as "0.1" gives every bone that lerp, and it ends parsing
            // wherever it appears. Otherwise each "name-value" pair maps a bone, for example
            // "targetBone1-0.2,targetBone2-0.05". In that case every matched bone needs an entry,
            // because a missing one unboxes null and throws.
            String[] tmp = prop.split(",");
            for (int i = 0; i < tmp.length; i++) {
                String[] tmp1 = tmp[i].split("-");
                if (tmp1.length == 1) {
                    constValue = Float.parseFloat(tmp1[0]);
                    break;
                } else {
                    targetBoneMap.put(tmp1[0], Float.parseFloat(tmp1[1]));
                }
            }
            targetBoneFlags = new BoosterMap();
            targetBones = new Bone[validBone.size()];
            targetAngles = new float[targetBones.length];
            desiredAngles = new float[targetBones.length];
            targetLerp = new float[targetBones.length];
            for (int index = 0; index < targetBones.length; ++index) {
                targetBones[index] = (Bone) validBone.get(index);
                if (constValue == -999.0f) {
                    String key = targetBones[index].g().c();
                    targetLerp[index] = (Float) targetBoneMap.get(key);
                } else {
                    targetLerp[index] = constValue;
                }
                // Every bone starts free to turn. The targetBone switch events can later pin it to
                // 270.
                targetBoneFlags.put(targetBones[index], Boolean.TRUE);
            }

        }
    }

    @Override
    public void rotateTargetBones() {
        for (int i = 0; i < targetBones.length; ++i) {
            float rotationTarget;
            float lerpMod;
            Bone bone = targetBones[i];
            // When the spawner targets the player, each bone aims with Flag.getAngle and the full
            // lerp. Otherwise it aims at spawnerTargetAngle with the lerp halved, so 0.2 becomes
            // 0.1.
            if (spawnerTargettingPlayer) {
                rotationTarget = Flag.getAngle(enemy, bone);
                lerpMod = 1;
            } else {
                rotationTarget = spawnerTargetAngle;
                lerpMod = 2;
            }

            boolean canTurn = (Boolean) targetBoneFlags.get(bone);
            if (!canTurn) {
                rotationTarget = 270;
            }

            desiredAngles[i] = rotationTarget;
            targetAngles[i] = MathUtil.normalizeAngle(-bone.m());
            // Only the eased change from the bone's current normalised angle is added to its
            // rotation. The change is reversed in sign when skeleton.i() is true.
            float actualAngle = MathUtil.normalizeAngle(MathUtil.lerpAngle(targetAngles[i], desiredAngles[i], targetLerp[i] / lerpMod) - targetAngles[i]);
            actualAngle *= animation.animator.skeleton.i() ? -1 : 1;
            bone.v(bone.i() + actualAngle);
        }

        // A plane with a single target bone also turns its shadow pivot, using that bone's angle
        // from before this frame's change.
        if (targetBones.length == 1 && isPlane && shadowPivot != null) {
            shadowPivot.v(targetAngles[0]);
        }
    }

    public final void spawnDeathPickups() {
        // A normal enemy drops randomRange(5, 6) coins. Under 8 max HP it drops randomRange(1, 2),
        // and at 90 or more randomRange(20, 25). Each coin lands within 100 of the enemy on both
        // axes and is drawn five orders above it.
        int count = StringIds.randomRange(5, 6);
        if (maxHP < 8) count = StringIds.randomRange(1, 2);
        if (maxHP >= 90) count = StringIds.randomRange(20, 25);
        for (int i = 0; i < count; i++) {
            float offsetX = StringIds.randomRange(-100, 100);
            float offsetY = StringIds.randomRange(-100, 100);
            GameObject coin = PickupSpawner.spawnCoin(position.x + offsetX, position.y + offsetY);
            if (coin != null)
                coin.drawOrder = drawOrder + 5;
        }
        // A health pickup is added only when the player is at or below 30% HP (for example 25 of
        // 100), the level number is below 10, no health pickup exists yet, and the ad threshold
        // has not been reached.
        if (GameplayView.playerManager.getPlayer().getHP() / GameplayView.playerManager.getPlayer().getMaxHP() * 100 <= 30 && LevelManager.getCurrentLevel().getLevelNumber() < 10 && PickupSpawner.getHealthPickup() == null && !GameBootstrap.hasReachedAdThreshold()) {
            PickupSpawner.spawnHealth(position.x, position.y);
        }
    }

    static {
        // These ids are resolved once, when the class loads, and every instance shares them.
        idleAnim = StringIds.getId("idle");
        jumpAnim = StringIds.getId("jump");
        leftAnim = StringIds.getId("left");
        rightAnim = StringIds.getId("right");
    }
}
