/*
 * Provides the abstract base for Spine-animated enemies: it reads per-entity map attributes, binds
 * skeleton bones and slots, runs per-frame movement, aiming and spawning, and turns incoming
 * damage into hit feedback or a death state. The constructor and readConfig read attributes;
 * readEntitiesToDraw and initFromAttributes then attach bones, slots, the detection Range,
 * explosions and animation mixes. Each frame updateBody first applies any state queued by
 * setDeathState, then picks a single movement branch (spawn delay, parachute, airborne entry or
 * the subclass updateAI) before running shared timers. Damage enters through onAttachedTo, which
 * calls applyDamage, and that either shows feedback or calls onFatalHit to queue a death state.
 * The inner Range tests whether the player lies inside a cone in front of, or mirrored behind, the
 * enemy and clamps aim angles to its limits.
 */
package com.taltavik.newgameproject.enemies;

import com.taltavik.GameMode;
import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.debug.GameError;
import com.taltavik.gamemanager.Animation;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.NumberPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.gamemanager.controller.ControllerManager;
import com.taltavik.gamemanager.permanence.BloodSplatter;
import com.taltavik.newgameproject.AchievementsStorageClass;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Coin;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.DieExplosions;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.ExplosionFrame;
import com.taltavik.newgameproject.FireBurn;
import com.taltavik.newgameproject.FormationBlasts;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.Parachute;
import com.taltavik.newgameproject.ParticleFX;
import com.taltavik.newgameproject.PowerUps;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.SimpleObject;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.TutorialPanel;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.VFXData;
import com.taltavik.newgameproject.Wave;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.newgameproject.bullets.enemybullets.CustomBullet;
import com.taltavik.newgameproject.destructibles.DebrisPool;
import com.taltavik.newgameproject.hud.HUDManager;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Slot;

public abstract class Enemy extends GameObject {
    /**
     * Twice GameManager.frameRate; for example, a frame rate of 60 gives 120.
     */
    public static final float rangeLimit = GameManager.frameRate * 2;
    /**
     * Dark red tint written into boundingBox by showHitFeedback; updateHitFlash later resets the
     * colour to white (1,1,1,1).
     */
    public static final Color hitTint = new Color(0.7f, 0.0f, 0.0f, 1.0f);
    /**
     * Shared by every enemy. removeOrWait reads it: when true, a dead enemy waits for its
     * hideTimer to run out before it is removed; when false, it is removed at once.
     */
    public static boolean useDeathTimer = true;
    /**
     * Read from the "keepRunning" attribute in initFromAttributes, default false, and exposed
     * through isKeepRunning.
     */
    public boolean keepRunning;
    /**
     * 1 means a jump entry and 2 a roll entry (readEntryState), and isAirborneState is true only
     * for these. updateActive, and the end of the land animation in handleEvent, set it to 3,
     * which takes updateBody out of the airborne branch.
     */
    public int entryStateId;
    public FormationBlasts formationBlasts;
    /**
     * Pooled point, released in deallocate; knockBack turns its x component to point away from the
     * player.
     */
    public Point knockback;
    /**
     * While non-null, drawBody blinks the body; removeOrWait starts it, and updateDieTimer removes
     * the enemy once it finishes.
     */
    public Timer hideTimer;
    public Bone rootBone;
    public boolean shakeEnabled;
    public boolean isBoss;
    public boolean removeFromWaveOnDie;
    public Bone aimBone;
    /**
     * Parsed as an integer from "playerRide" or, overriding that, "directPlayerRide".
     */
    public int playerRideId;
    /**
     * Aim angle in degrees that updateAim eases the aim bone toward; resetTargetAngle sets 0 when
     * facing right and 180 otherwise.
     */
    public float targetAngle;
    /**
     * When set, the player is sent event 612 exactly once (from animation event 55, postUpdate or
     * onReady), and the flag is then cleared; readKillFlags also forces killBulletsOnDie on.
     */
    public boolean playerDanceOnDie;
    public float currentAngle;
    public VFX deathVfx;
    public FireBurn fireBurn;
    public Slot jetpackSlot;
    public DieExplosions dieExplosions;
    public Slot jetpack2Slot;
    public int dieAnimIdA;
    public ExplosionFrame explosionFrame;
    public Slot jetMuzzleSlot;
    public int dieAnimIdB;
    public Slot jetMuzzle2Slot;
    public int dieAnimIdC;
    public Point previousPosition;
    public Slot helmetSlot;
    public int dieAnimIdD;
    public int jumpMixAnimId;
    /**
     * Local x of previousBone saved before its shake animation, so the bone can be put back when
     * the shake ends or another bone is chosen.
     */
    public float scaleFactor;
    public int dieAnimIdE;
    public Slot shadowSlot;
    /**
     * Local y of previousBone saved alongside scaleFactor for the same restore.
     */
    public float smallScale;
    public int dieAnimIdF;
    public com.esotericsoftware.spine.attachments.Attachment shadowAttachment;
    /**
     * Maps an HP threshold to the switch fired when health falls to it; built by loadHpSwitches
     * and consumed by onAttachedTo.
     */
    public DictionaryKeyValue<Float, Switch_v2> hpSwitches;
    public int dieAnimIdG;
    public boolean removeImmediatelyOnDie;
    /**
     * Thresholds in attribute order; onAttachedTo removes each one as it fires, so a switch fires
     * only once.
     */
    public ArrayList<Float> hpSwitchThresholds;
    public int dieAnimIdH;
    public Player player;
    public boolean applyRotation;
    public int dieAnimIdI;
    public int dieAnimIdJ;
    public boolean turnedAround;
    /**
     * First of three animation ids played in sequence while the enemy is on a parachute;
     * handleParachuteAnim moves from start to middle (looped loopCount times) to end.
     */
    public int parachuteSequenceStart;
    public int jumpAnimId;
    public int parachuteSequenceMiddle;
    public int jumpAirAnimId;
    public int parachuteSequenceEnd;
    public int landAnimId;
    public int parachuteAnimId;
    /**
     * Created by a carrier's initSpawn for airborne riders with a random 1 to 5 second delay;
     * updateSpawnTimer detaches the rider when it fires.
     */
    public Timer spawnDelayTimer;
    public int dieAnimIdK;
    public int dieAnimIdL;
    public int runAnimId;
    public Bone previousBone;
    public int idleAnimId;
    /**
     * Bones named "shakeBone", "shakeBone2", "shakeBone3", and so on, found by loadShakeBones;
     * changeAnimation shakes the one nearest the hit.
     */
    public ArrayList<Bone> shakeBones;
    public int hitAnimId;
    /**
     * Bones whose names contain "slotImpact"; null when the skeleton has none, which makes
     * showHitFeedback fall back to a colour tint.
     */
    public ArrayList<Bone> slotImpactBones;
    public int landAnimIdA;
    /**
     * Bone index to the slot of the same name, used to show and clear impact attachments.
     */
    public DictionaryKeyValue<Integer, Slot> impactBoneMap;
    public int landAnimIdB;
    /**
     * Slot index to that slot's first default-skin attachment, which playSlotImpact puts back on
     * the slot.
     */
    public DictionaryKeyValue<Integer, com.esotericsoftware.spine.attachments.Attachment> impactSlotColors;
    public int landAnimIdC;
    /**
     * Spawn placement chosen by readSpawnSide: -1 random edge, 1 left edge, 2 right edge, 0 stay
     * at the map position.
     */
    public byte spawnSide;
    public boolean isHuman;
    public int bazookaAnimId;
    public boolean isSecondaryHuman;
    public int heavyAnimId;
    /**
     * Enemy this one belongs to; postUpdate lowers its childCount, and event 618 from it kills
     * this enemy.
     */
    public Enemy parentEnemy;
    public int chaserAnimId;
    public Range range;
    public int pistolAnimId;
    public int shieldAnimId;
    public int knifeAnimId;
    public int knifeShieldAnimId;
    public boolean jumpAttackCapable;
    public NumberPool<String> powerUpPool;
    public boolean explodeOnDeath;
    public Timer powerUpTimer;
    /**
     * State currently running; setState calls onExit on it before calling onEnter on the next one.
     */
    public EnemyState currentState;
    public float[] powerUpRangeX;
    public EnemyState previousState;
    public float[] powerUpRangeY;
    /**
     * Every state this enemy can enter, keyed by id; setDeathState refuses ids missing from it.
     */
    public DictionaryKeyValue<Integer, EnemyState> statesById;
    public float powerUpFlySpeed;
    /**
     * State that setDeathState queues once the hit animation ends or the parachute is dismounted.
     */
    public int resumeStateId;
    public boolean powerUpMoveInScreen;
    public int baseStateId;
    /**
     * Multiplier from "timeConversionMultiplier" (default 0) that turns maxHealth into a time
     * bonus in computeScoreValue.
     */
    public float timeConversion;
    /**
     * Death state used for non-humans and, when registered, for parachuting humans; updateActive
     * also treats it as a non-airborne state.
     */
    public int deathAnimState;
    public float scoreBonus;
    /**
     * isFleeing is true once health has dropped by at least this amount below maxHealth.
     */
    public float fleeThreshold;
    public String scoreText;
    public float scoreTextScale;
    public int childCount;
    /**
     * Full width of the detection cone in degrees; initFromAttributes reads the attribute as a
     * half-angle and doubles it.
     */
    public float rangeAngle = 90.0f;
    public boolean slidingActive = false;
    /**
     * Amount passed to Utility.applyDeadZone on x velocity each frame while slidingActive is set.
     */
    public float slideFriction = 0.0f;
    /**
     * 1 fat, 2 big, 3 small, from readEnemyTypeFromName; -1 when the name matches none, which
     * plays no spawn sound and uses small blood.
     */
    public int bodyType = -1;
    /**
     * Lerp factor updateAim uses each frame to turn the aim bone toward targetAngle.
     */
    public float turnSpeed = 0.8f;
    /**
     * Set while deallocate runs, so a second call through parentEnemy during that run returns at
     * once.
     */
    public boolean disposing = false;
    /**
     * -999 means nothing queued; setDeathState stores an id here and applyPendingState enters it
     * at the start of the next updateBody.
     */
    public int pendingState = -999;
    public BulletData bulletData;
    /**
     * Length of the red tint (0.032 s); hitCooldownTimer starts when it ends, and showHitFeedback
     * does nothing while either timer runs.
     */
    public Timer hitFlashTimer;
    public Timer slotImpactTimer;
    public Timer hitCooldownTimer;
    public Timer auxTimer;
    public Timer offScreenTimer;
    public float shadowScale;
    /**
     * Cleared by applySpawnPosition after it places the enemy, so placement happens once.
     */
    public boolean pendingSpawnPlacement;
    /**
     * Cleared by initSpawn after the first spawn setup, so riders and parachutes are prepared
     * once.
     */
    public boolean pendingSpawnInit;
    /**
     * Bullets this enemy acts on after death (event 50); deallocate frees each one.
     */
    public ArrayList<CustomBullet> bulletList;
    public Point scoreTextPos;
    public Timer scoreTextTimer;
    public SpineSkeleton shakeSkeleton;
    public final VFXData smallBlastVfx;
    public VFXData fatBloodVfx;
    public VFXData bigBloodVfx;
    public VFXData smallBloodVfx;
    /**
     * Flags set from attributes or by subclasses: isRideable lets the player ride a dead enemy,
     * killBulletsOnDie is read from map data, hitReactionDisabled stops the non-human flinch, and
     * isPositionFixed keeps random spawns in place.
     */
    public boolean isRideable, killBulletsOnDie, hitReactionDisabled, isPositionFixed, criticalImmune, isInvulnerable, hitSoundDisabled, hasScreenFlash;
    public int loopCount;
    public float rangeRadius;
    public CollisionPoly cachedWallPoly, cachedFloorPoly;

    /**
     * Builds the enemy from map data; readConfig must run before loadAnimIds because loadAnimIds
     * reads the entryStateId that readEntryState sets.
     */
    public Enemy(int i2, EntityMapInfo entityMapInfo) {
        super(i2, entityMapInfo);
        // New enemies begin marked off-screen.
        this.isOffScreen = true;
        // Self-reference, so code written against this.enemy also works on the base instance.
        this.enemy = this;
        this.isRideable = false;
        // Reads kill flags, ride, entry state, power-ups and rotation settings straight from the
        // map attributes.
        readConfig(entityMapInfo);
        this.bulletData = new BulletData();
        GameMode gameMode = LevelInfo.currentGameMode;
        if (gameMode != null && gameMode.modeId == 1002) {
        }
        new Range(rangeLimit, 90.0f, -90.0f, this);
        // 0.032 s is the red flash length used by showHitFeedback.
        this.hitFlashTimer = new Timer(0.032f);
        // Slot impact attachments stay visible for one frame before updateSlotImpacts clears them.
        this.slotImpactTimer = new Timer(Timer.framesToSeconds(1.0f));
        // Two-frame pause after a flash before another flash may start.
        this.hitCooldownTimer = new Timer(Timer.framesToSeconds(2.0f));
        loadAnimIds();
        new Color(0.0f, 0.0f, 1.0f, 1.0f);
        this.auxTimer = new Timer(0.5f);
        // A 3 second allowance off camera before despawnIfOffScreen removes the enemy.
        this.offScreenTimer = new Timer(3.0f);
        this.shadowScale = 1.0f;
        this.pendingSpawnPlacement = true;
        this.pendingSpawnInit = true;
        this.isDestroyed = true;
        this.bulletList = new ArrayList<>();
        // Sets bodyType, which selects blood effects and spawn sounds.
        readEnemyTypeFromName();
        this.scoreTextPos = new Point();
        this.scoreTextTimer = new Timer(1.0f);
        // Loads the shared shake skeleton, then wraps it in a SpineSkeleton owned by this enemy
        // that plays testId once; changeAnimation later swaps the animation.
        BitmapCacher.loadShakeSkeleton();
        this.shakeSkeleton = new SpineSkeleton(this, BitmapCacher.shakeSkeleton);
        this.shakeSkeleton.setAnimation(Constants.testId, 1);
        this.shakeSkeleton.skeleton.findBone("shake");
        // Blast and three blood effects parsed for each enemy; getBloodVfx picks one of the blood
        // effects by bodyType.
        this.smallBlastVfx = VFXData.parseDefault("timelineFX/blast_ground/small_bot");
        this.fatBloodVfx = VFXData.parseDefault("timelineFX/blood/sideBlood_fatGuy");
        this.bigBloodVfx = VFXData.parseDefault("timelineFX/blood/sideBlood_bigGuy");
        this.smallBloodVfx = VFXData.parseDefault("timelineFX/blood/sideBlood_smallGuy");
    }

    /**
     * Static setter, so it changes death-timer behaviour for all enemies at once.
     */
    public static void setUseDeathTimer(boolean z2) {
        useDeathTimer = z2;
    }

    @Override
    public void deallocate() {
        // Guards against re-entry while this call is still running, for example through
        // parentEnemy.deallocate.
        if (this.disposing) {
            return;
        }
        this.disposing = true;
        Point point = this.knockback;
        if (point != null) {
            point.release();
        }
        this.knockback = null;
        Timer timer = this.hideTimer;
        if (timer != null) {
            timer.clearBusy();
        }
        this.hideTimer = null;
        this.aimBone = null;
        VFX vfx = this.deathVfx;
        if (vfx != null) {
            vfx.deallocate();
        }
        this.deathVfx = null;
        BulletData bulletData = this.bulletData;
        if (bulletData != null) {
            bulletData.release();
        }
        this.bulletData = null;
        // The parent enemy is deallocated together with this one.
        Enemy enemy = this.parentEnemy;
        if (enemy != null) {
            enemy.deallocate();
        }
        this.parentEnemy = null;
        this.range = null;
        Timer timer2 = this.hitFlashTimer;
        if (timer2 != null) {
            timer2.clearBusy();
        }
        this.hitFlashTimer = null;
        EnemyState enemyState = this.currentState;
        if (enemyState != null) {
            enemyState.dispose();
        }
        this.currentState = null;
        EnemyState enemyState2 = this.previousState;
        if (enemyState2 != null) {
            enemyState2.dispose();
        }
        this.previousState = null;
        // Disposes every registered state, not only the current and previous ones, and then
        // empties the map.
        DictionaryKeyValue<Integer, EnemyState> dictionaryKeyValue = this.statesById;
        if (dictionaryKeyValue != null) {
            Iterator<Integer> iterator = dictionaryKeyValue.iterator2();
            while (iterator.hasNext()) {
                Integer key = iterator.next();
                if (this.statesById.get(key) != null) {
                    this.statesById.get(key).dispose();
                }
            }
            this.statesById.clear();
        }
        this.statesById = null;
        Timer timer3 = this.auxTimer;
        if (timer3 != null) {
            timer3.clearBusy();
        }
        this.auxTimer = null;
        Timer timer4 = this.offScreenTimer;
        if (timer4 != null) {
            timer4.clearBusy();
        }
        this.offScreenTimer = null;
        this.rootBone = null;
        FireBurn fireBurn2 = this.fireBurn;
        if (fireBurn2 != null) {
            fireBurn2.deallocate();
        }
        this.fireBurn = null;
        DieExplosions dieExplosions2 = this.dieExplosions;
        if (dieExplosions2 != null) {
            dieExplosions2.dispose();
        }
        this.dieExplosions = null;
        ExplosionFrame explosionFrame = this.explosionFrame;
        if (explosionFrame != null) {
            explosionFrame.deallocate();
        }
        this.explosionFrame = null;
        Point point2 = this.previousPosition;
        if (point2 != null) {
            point2.release();
        }
        this.previousPosition = null;
        Timer timer5 = this.spawnDelayTimer;
        if (timer5 != null) {
            timer5.clearBusy();
        }
        this.spawnDelayTimer = null;
        // Each collected bullet is deallocated before the list is cleared.
        if (this.bulletList != null) {
            for (int i2 = 0; i2 < this.bulletList.size(); i2++) {
                if (this.bulletList.get(i2) != null) {
                    this.bulletList.get(i2).deallocate();
                }
            }
            this.bulletList.clear();
        }
        this.bulletList = null;
        // Cleared at the end, so a later call runs the null-checked cleanup again.
        this.disposing = false;
    }

    // Blinks every few frames while dead and waiting for the death timer.
    public final void renderBlinking(com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch batch, Point point) {
        // While dead, draws only on frames whose elapsed death-timer count divides by 4; for
        // example frames 0, 4 and 8 are drawn and frames 1 to 3 are hidden, which gives the blink.
        if (this.health <= 0.0f && this.hideTimer.getElapsedFrames() % 4 == 0) {
            drawSkeleton3(batch, point);
        } else if (this.health > 0.0f) {
            drawSkeleton3(batch, point);
        }
    }

    /**
     * Shakes the shake bone nearest the hit source. If a shake is still running, the bone shaken
     * last is first put back to its saved x and y; the new bone's x and y are then saved, and the
     * shake animation i2 plays once on shakeSkeleton.
     */
    public void changeAnimation(Entity entity, int i2) {
        if (entity != null && entity.isStatic) {
            float rotation = entity.rotation;
        }
        // With a null entity or a null bone list, findNearestBone returns the skeleton's root bone
        // instead.
        Bone findNearestBone = findNearestBone(entity, this.shakeBones);
        if (this.shakeEnabled) {
            Bone bone = this.previousBone;
            if (bone != null) {
                bone.setX(this.scaleFactor);
                this.previousBone.setY(this.smallScale);
            }
        }
        this.previousBone = findNearestBone;
        this.scaleFactor = findNearestBone.getX();
        this.smallScale = findNearestBone.getY();
        this.shakeSkeleton.setAnimation(i2, 1);
        this.shakeEnabled = true;
    }

    /**
     * Subtracts damage scaled by baseScale and routes the result. For example, health 10,
     * baseScale 2 and f2 3 leave 4, a non-fatal hit, while f2 5 gives 0 and goes to the fatal
     * branch.
     */
    public void applyDamage(Entity entity, float f2) {
        State state = this.currentState;
        // Damage is ignored entirely while in state 20.
        if (state != null && state.id == 20) {
            return;
        }
        if (this.isHuman && entity != null) {
            int i2 = entity.typeId;
            // For humans, sources of typeId 123, 109, 120 or 112, and rocket bullets, deal 999
            // before scaling.
            if (i2 == 123 || i2 == 109 || i2 == 120 || i2 == 112 || isRocketHit(entity)) {
                f2 = 999.0f;
            }
        }
        // A boss hit by typeId 309 takes a flat 15 before scaling, whatever amount came in.
        if (entity != null && entity.typeId == 309 && this.isBoss) {
            f2 = 15.0f;
        }
        float f3 = this.health - (this.baseScale * f2);
        this.health = f3;
        if (f3 > 0.0f) {
            if (this.isHuman) {
                if (entity != null) {
                    // Humans able to react show blood when the player's special is active, or else
                    // play the hit animation for static sources; humans that cannot react (see
                    // canReactToHit) only bleed.
                    if (canReactToHit()) {
                        if (this.enemy.player.isSpecialActive()) {
                            spawnHitEffect(entity);
                        } else if (entity.isStatic) {
                            playHitAnimation();
                        }
                    } else {
                        spawnHitEffect(entity);
                    }
                }
            } else {
                showHitFeedback(entity);
            }
        } else if (f3 <= 0.0f) {
            // explodeOnDeath takes priority over the normal death handling and removes the enemy
            // with a blast.
            if (this.explodeOnDeath) {
                dieWithBlood();
            } else {
                if (this.isHuman && entity != null) {
                    spawnHitEffect(entity);
                }
                // Passes the scaled damage on, so onFatalHit receives the same amount that was
                // taken from health.
                onFatalHit(entity, f2 * this.baseScale);
            }
        }
    }

    /**
     * Parses "hpSwitchToActivate" as comma-separated "threshold-entityName" pairs; for example
     * "50-sw1,20-sw2" maps 50 to the switch named sw1 and 20 to sw2, and keeps the order 50 then
     * 20.
     */
    public final void loadHpSwitches() {
        String hpSwitchList = this.mapInfo.attributes.get("hpSwitchToActivate");
        if (hpSwitchList != null) {
            this.hpSwitchThresholds = new ArrayList<>();
            this.hpSwitches = new DictionaryKeyValue<>();
            for (String str : hpSwitchList.split(",")) {
                String[] split = str.split("-");
                float parseFloat = Float.parseFloat(split[0]);
                Switch_v2 switch_v2 = (Switch_v2) PolygonMap.entities.get(split[1]);
                this.hpSwitches.put(parseFloat, switch_v2);
                this.hpSwitchThresholds.add(parseFloat);
            }
        }
    }

    /**
     * Applies damage from a damaging collision polygon to a human; for non-humans it reports the
     * error but still goes on.
     */
    public final void takeDamageFromCollider(CollisionPoly collisionPoly, float f2) {
        if (!this.isHuman) {
            GameError.report("takeDamageFromCollider should only be called for human Enemies !!!");
        }
        int i2 = this.currentState.id;
        // States 13, 11 and 37 ignore collider damage, so a body already in those states is not
        // hit again.
        if (i2 != 13 && i2 != 11 && i2 != 37) {
            // Damage has no source entity, so onFatalHit chooses a death state from its
            // null-source rules.
            onAttachedTo(null, collisionPoly.damage);
            // A deadly collider then queues state 13 regardless of remaining health.
            if (collisionPoly.isDeath) {
                setDeathState(13);
            }
        }
    }

    /**
     * Finds bones named with "slotImpact" and prepares the attachment each shows on impact. The
     * three containers are created only on the first match, so slotImpactBones stays null for
     * skeletons without such bones.
     */
    public final void loadSlotImpactBones() {
        Array bones = this.animation.spineSkeleton.skeleton.getBones();
        for (int i2 = 0; i2 < bones.size; i2++) {
            Bone bone = (Bone) bones.get(i2);
            if (bone.getData().getName().contains("slotImpact")) {
                if (this.slotImpactBones == null) {
                    this.slotImpactBones = new ArrayList<>();
                    this.impactBoneMap = new DictionaryKeyValue<>();
                    this.impactSlotColors = new DictionaryKeyValue<>();
                }
                this.slotImpactBones.add(bone);
            }
        }
        ArrayList<Bone> impactBones = this.slotImpactBones;
        if (impactBones != null) {
            Iterator<Bone> iterator = impactBones.iterator();
            while (iterator.hasNext()) {
                Bone bone = iterator.next();
                // Only bones that have a slot with the same name are mapped; the slot's first
                // default-skin attachment is stored to be shown on hit.
                Slot slot = this.animation.spineSkeleton.skeleton.findSlot(bone.getData().getName());
                if (slot != null) {
                    this.impactBoneMap.put(bone.getData().getIndex(), slot);
                    int slotIndex = slot.getData().getIndex();
                    Array<com.esotericsoftware.spine.attachments.Attachment> attachments = new Array<>();
                    this.animation.spineSkeleton.skeleton.getData().getDefaultSkin().findAttachmentsForSlot(slotIndex, attachments);
                    com.esotericsoftware.spine.attachments.Attachment attachment = attachments.get(0);
                    this.impactSlotColors.put(slotIndex, attachment);
                }
            }
        }
    }

    /**
     * Collects "shakeBone", then "shakeBone2", "shakeBone3" and so on, until a name is missing.
     * The counter starts at 1 and is raised before each name is built, so no "shakeBone1" is
     * looked up.
     */
    public final void loadShakeBones() {
        Bone bone = this.animation.spineSkeleton.skeleton.findBone("shakeBone");
        int i2 = 1;
        String boneName;
        for (; bone != null; bone = this.animation.spineSkeleton.skeleton.findBone(boneName)) {
            if (this.shakeBones == null) {
                this.shakeBones = new ArrayList<>();
            }
            this.shakeBones.add(bone);
            i2++;
            boneName = "shakeBone" + i2;
        }
    }

    /**
     * Runs the jump or roll entry each frame. In states 12, 13 or deathAnimState it instead sets
     * entryStateId to 3, which ends the airborne branch in updateBody.
     */
    public final void updateActive() {
        int i2 = this.currentState.id;
        if (i2 != 12 && i2 != 13 && i2 != this.deathAnimState) {
            float health = this.health;
            if (health > 0.0f) {
                // Once grounded, plays the land animation; its end in handleEvent switches to idle
                // and finishes the entry.
                if (this.isOnGround) {
                    playLandAnim();
                } else {
                    EnemyUtils.applyGravity(this);
                }
                // While y velocity is positive, draws at the wave's depth.
                if (this.velocity.y > 0.0f) {
                    Entity wave = this.wave;
                    if (wave != null) {
                        this.zOrder = wave.zOrder;
                    }
                }
            } else if (health <= 0.0f && (this.isOnGround || !Utility.isEntityInRect(this.enemy, PolygonMap.cameraRect))) {
                removeOrWait();
                FireBurn fireBurn2 = this.fireBurn;
                if (fireBurn2 != null && fireBurn2.restarting) {
                    fireBurn2.restartParticles();
                }
            }
            EnemyUtils.updateMovement(this, false);
            this.animation.spineSkeleton.skeleton.setFlipX(this.facingDirection == -1);
            resetTargetAngle();
            this.animation.update();
            this.collision.update();
            return;
        }
        this.entryStateId = 3;
    }

    /**
     * Spawns a blood effect where the source struck, scaled to 0.8 of the enemy's X scale. Sources
     * of typeId 351 and locked sources spawn nothing.
     */
    public final void spawnHitEffect(Entity entity) {
        if (entity.typeId != 351 && !entity.isLocked) {
            float rotation = entity.rotation;
            if (rotation != 270.0f) {
                int direction = rotation > 90.0f ? 1 : rotation == 90.0f ? 0 : -1;
            }
            float f2 = 0.0f;
            // Only a source rotation of exactly 0 turns the effect by 180 degrees; any other
            // rotation leaves it at 0.
            int flip = rotation == 0.0f ? 1 : 0;
            Point hitPosition = entity.position;
            // Static sources carry a bullet, whose impact point is used instead of the source
            // position, and the bullet is then marked as having hit.
            if (entity.isStatic) {
                hitPosition = entity.bullet.getImpactPosition();
            }
            Entity createVFX = VFXData.createVFX(getBloodVfx(this.bodyType), hitPosition.x, hitPosition.y, false, 1, 0.0f, getScaleX() * 0.8f, false, this, false, null);
            if (createVFX != null) {
                ((ParticleFX) createVFX).animation.timelineEffect.effect.setRotation(flip != 0 ? 180.0f : f2);
            }
            if (entity.isStatic) {
                entity.bullet.markImpacted();
            }
        }
    }

    /**
     * Per-frame update while hanging from a parachute parent. Alive enemies face the player,
     * follow any path and, if human, aim. The enemy dismounts once it or the parent's linked
     * entity is on the ground, and otherwise keeps following the parent.
     */
    public final void updateParachuteEnemy() {
        if (this.health > 0.0f) {
            faceTowardsPlayer();
            if (this.path != null) {
                moveWithTrajectory();
            }
            if (this.isHuman) {
                updateAiming();
            }
        }
        if (!this.isOnGround) {
            Entity linked = this.parent.linkedEntity;
            if (linked != null && linked.isOnGround) {
                dismountParachute();
            }
        } else {
            dismountParachute();
        }
        EnemyUtils.followParent(this.enemy);
        this.animation.spineSkeleton.skeleton.setFlipX(this.facingDirection == -1);
        this.animation.update();
        this.collision.update();
    }

    @Override
    public void handleAnimationEvent(int i2, float f2, String str) {
        if (i2 == 404) {
            Coin.spawnCluster(this.position);
            return;
        }
        if (this.health <= 0.0f) {
            // After death: 40 kills every visible enemy through event 12, 50 takes over the map's
            // custom bullets and kills visible children, 60 spawns explosions, 70 restarts them
            // while on camera, 191 sprays blood, and 222 plays a named effect.
            if (i2 != 40) {
                if (i2 != 50) {
                    if (i2 != 60) {
                        if (i2 != 70) {
                            if (i2 != 191) {
                                if (i2 == 222) {
                                    handleNamedEvent(str);
                                }
                            } else {
                                // Blood appears at the enemy's x, at the camera's y plus a random
                                // offset, scaled by 4, and is drawn at zOrder 200.
                                Entity createVFX = VFXData.createVFX(VFXData.fromEffectId(PlatformService.hashString("fatGuyBlood"), 1), this.position.x,
                                        CameraController.getPosY() + PlatformService.randomIntBelow(100), false, 1, 0.0f, 4.0f, false,
                                        this, false, null);
                                if (createVFX != null) {
                                    createVFX.zOrder = 200.0f;
                                }
                            }
                        } else if (Utility.isEntityInRect(this, PolygonMap.cameraRect)) {
                            this.dieExplosions.spawnedCount = 0;
                            this.dieExplosions.timer.restart();
                        }
                    } else {
                        this.dieExplosions.spawnExplosions();
                    }
                } else {
                    // Replaces this enemy's bullet list with the map's custom bullets and sends
                    // each one event 611 with this enemy.
                    this.bulletList.clear();
                    this.bulletList = PolygonMap.getInstance().getCustomBullets();
                    for (int i3 = 0; i3 < this.bulletList.size(); i3++) {
                        this.bulletList.get(i3).onChildAdded(611, this);
                    }
                    ArrayList<GameObject> visibleEnemies = PolygonMap.getInstance().findVisibleEnemies();
                    for (int i3 = 0; i3 < visibleEnemies.size(); i3++) {
                        // Event 618 makes each visible enemy whose parentEnemy is this one take
                        // 9999 damage (see onChildAdded).
                        visibleEnemies.get(i3).onChildAdded(618, this);
                    }
                }
            } else {
                ArrayList<GameObject> visibleEnemies = PolygonMap.getInstance().findVisibleEnemies();
                for (int i3 = 0; i3 < visibleEnemies.size(); i3++) {
                    // Event 12 makes each visible enemy take 9999 damage through onChildAdded.
                    visibleEnemies.get(i3).onChildAdded(12, this);
                }
            }
        }
        if (i2 != 44) {
            if (i2 != 55) {
                if (i2 == 81) {
                    FormationBlasts blasts = this.formationBlasts;
                    if (blasts != null) {
                        blasts.triggerBlast(str);
                    }
                }
            } else if (this.playerDanceOnDie) {
                this.enemy.player.onChildAdded(612, this);
                this.playerDanceOnDie = false;
            }
        } else if (this.isHuman) {
            playSpawnSound();
        }
        // Parachute-borne enemies (parent typeId 111) also pass the event to handleParachuteEvent.
        if (this.parent.typeId == 111) {
            handleParachuteEvent(i2);
        }
        spawnDebris(i2, f2, str);
    }

    /**
     * Plays a random voice line for the body type: one of three for bodyType 1, one of two for 2,
     * and one of three for 3. Any other bodyType plays nothing.
     */
    public final void playSpawnSound() {
        int i2 = this.bodyType;
        if (i2 != 1) {
            if (i2 != 2) {
                if (i2 == 3) {
                    int i3 = PlatformService.randomIntBelow(3);
                    if (i3 != 0) {
                        if (i3 != 1) {
                            if (i3 == 2) {
                                SoundManager.playSound(378, 1.0f, false);
                            }
                        } else {
                            SoundManager.playSound(377, 1.0f, false);
                        }
                    } else {
                        SoundManager.playSound(376, 1.0f, false);
                    }
                }
            } else {
                int i3 = PlatformService.randomIntBelow(2);
                if (i3 != 0) {
                    if (i3 == 1) {
                        SoundManager.playSound(372, 1.0f, false);
                    }
                } else {
                    SoundManager.playSound(371, 1.0f, false);
                }
            }
        } else {
            int i3 = PlatformService.randomIntBelow(3);
            if (i3 != 0) {
                if (i3 != 1) {
                    if (i3 == 2) {
                        SoundManager.playSound(375, 1.0f, false);
                    }
                } else {
                    SoundManager.playSound(374, 1.0f, false);
                }
            } else {
                SoundManager.playSound(373, 1.0f, false);
            }
        }
    }

    /**
     * Keeps an airborne rider on its carrier until spawnDelayTimer fires and gameplay has started;
     * it then detaches and reloads its entry animations. The rider faces the player while it
     * waits.
     */
    public final void updateSpawnTimer() {
        if (this.spawnDelayTimer.advance(this.deltaTime) && Game.gameplayStarted) {
            detachFromParent();
            resetAnimations();
        }
        faceTowardsPlayer();
        this.animation.spineSkeleton.skeleton.setFlipX(this.facingDirection == -1);
        this.animation.update();
    }

    @Override
    public void handleEvent(int i2) {
        if (this.parent.typeId == 111) {
            handleParachuteAnim(i2);
        } else if (i2 != Constants.testId && i2 != Constants.testIdTwo) {
            if (i2 == this.jumpAnimId) {
                playJumpAnim();
            } else if (i2 == this.landAnimId) {
                // Landing finishes the entry: idle loops, horizontal motion stops, and
                // entryStateId 3 ends the airborne update.
                this.animation.playAnimation(this.idleAnimId, false, -1);
                this.velocity.x = 0.0f;
                this.entryStateId = 3;
                this.enemy.resetTargetAngle();
            } else if (!isAirborneState()) {
                onAnimEvent(i2);
            }
        } else {
            this.shakeEnabled = false;
            Bone bone = this.previousBone;
            if (bone != null) {
                bone.setX(this.scaleFactor);
                this.previousBone.setY(this.smallScale);
            }
        }
        // When the second die animation ends, explodeOnDeath is cleared.
        if (i2 == this.dieAnimIdB && this.explodeOnDeath) {
            this.explodeOnDeath = false;
        }
        // When the hit animation ends, the state that was running before it is queued again.
        if (i2 == this.hitAnimId) {
            setDeathState(this.resumeStateId);
        }
    }

    @Override
    public boolean canInteractWith(GameObject gameObject) {
        int typeId = gameObject.typeId;
        if (typeId != 100) {
            if (typeId == 123) {
                FireBurn burn = this.fireBurn;
                if (burn != null && !burn.restarting && this.health > 0.0f && !this.isHuman) {
                    burn.startBurn(1);
                }
            }
        } else {
            Player player2 = (Player) gameObject;
            // A sliding player knocks down a living human: jump-attack humans queue state 6 or
            // 132. Others pop any parachute, queue state 14 through knockBack, are thrown 6 per
            // move direction and up by -8, and have health set to 0.
            if (this.isHuman && player2.isSliding() && !isDyingState()) {
                if (this.jumpAttackCapable) {
                    if (this.deathAnimState == 6) {
                        setDeathState(6);
                    } else {
                        setDeathState(132);
                    }
                } else {
                    Entity parent = this.parent;
                    if (parent.typeId == 111) {
                        ((Parachute) parent).playOpenAnimation();
                        detachFromParent();
                    }
                    knockBack(14);
                    Point point = this.velocity;
                    point.x = gameObject.moveDirection * 6;
                    point.y = -8.0f;
                    this.health = 0.0f;
                }
                return false;
            }
            // Flying types (Constants.checkFlyingActor) die and are removed when the player slides
            // into them, and the player is sent event 10.
            if (Constants.checkFlyingActor(this.typeId) && player2.isSliding()) {
                this.health = 0.0f;
                setRemoved(true);
                gameObject.onChildAdded(10, this);
                return false;
            }
            // A dead rideable enemy becomes the ride target of a live player who is not sliding,
            // and the controllers are rebuilt for riding.
            if (this.health <= 0.0f && this.isRideable && player2.isAlive() && !player2.isSliding()) {
                player2.rideTarget = this;
                ControllerManager.recreateControllers();
            }
            if (player2.isAlive() && this.isKilled) {
                gameObject.onChildAdded(10, this);
            }
        }
        onCollide(gameObject);
        onPlayerTouch(gameObject);
        return false;
    }

    /**
     * Stops horizontal motion and plays the hit animation once; when it ends, handleEvent queues
     * resumeStateId again.
     */
    public final void playHitAnimation() {
        this.velocity.x = 0.0f;
        this.animation.playAnimation(this.hitAnimId, true, 1);
    }

    // Follows the player with the aim bone while the player is in range.
    public final void updateAiming() {
        if (isInRange()) {
            // While the player is in range, the parachute sequence starts and the aim target is
            // clamped to the shoot limits.
            playParachuteSequence();
            Enemy self = this.enemy;
            if (self.aimBone != null) {
                float aimAngle = self.getAimAngle();
                Enemy owner = this.enemy;
                owner.targetAngle = owner.range.clampAngle(aimAngle);
            }
        } else {
            // Out of range, the aim returns to straight ahead and turnedAround is set, so the next
            // toggleTurn plays the looping turn.
            this.enemy.resetTargetAngle();
            this.turnedAround = true;
        }
    }

    @Override
    public boolean isVisibleIn(Rect rect) {
        Entity entity = this.parent;
        if (entity.typeId == 111) {
            return entity.isVisibleIn(rect);
        }
        return super.isVisibleIn(rect);
    }

    /**
     * Removes the enemy at once and shows a small blast only if it is inside the camera rect.
     */
    public void dieWithBlood() {
        setRemoved(true);
        if (Utility.isEntityInRect(this, PolygonMap.cameraRect)) {
            VFXData vfxData = this.smallBlastVfx;
            Point point = this.position;
            VFXData.createVFX(vfxData, point.x, point.y, false, 1, 0.0f, 1.0f, false, this, false, null);
        }
    }

    /**
     * powerUpTimer exists only when "powerUpList" was given; each time it fires, the pool's next
     * name is spawned. onAttachedTo stops it on death.
     */
    public final void updatePowerUpSpawn() {
        Timer timer = this.powerUpTimer;
        if (timer != null && timer.advance(this.deltaTime)) {
            spawnPowerUp(this.powerUpPool.getNext());
        }
    }

    @Override
    public void onActivated() {
        applySpawnPosition();
    }

    /**
     * Attribute readers run in a fixed order; "applyRotation" defaults to false and
     * "removeFromWaveOnDie" to true.
     */
    public final void readConfig(EntityMapInfo entityMapInfo) {
        readKillFlags(entityMapInfo);
        readRide(entityMapInfo);
        readEntryState(entityMapInfo);
        readPowerUps(entityMapInfo);
        readShakeCamera(entityMapInfo);
        this.applyRotation = Boolean.parseBoolean(entityMapInfo.attributes.getOrDefault("applyRotation", "false"));
        this.removeFromWaveOnDie = Boolean.parseBoolean(entityMapInfo.attributes.getOrDefault("removeFromWaveOnDie", "true"));
    }

    public final void readKillFlags(EntityMapInfo entityMapInfo) {
        this.killBulletsOnDie = Boolean.parseBoolean(entityMapInfo.attributes.getOrDefault("killBulletsOnDie", "false"));
        boolean parseBoolean = Boolean.parseBoolean(entityMapInfo.attributes.getOrDefault("playerDanceOnDie", "false"));
        this.playerDanceOnDie = parseBoolean;
        // Dancing on death implies killing bullets on death as well.
        if (parseBoolean) {
            this.killBulletsOnDie = true;
        }
    }

    /**
     * Clears impact attachments once slotImpactTimer (one frame) has run, then stops the timer
     * until the next hit restarts it.
     */
    public void updateSlotImpacts() {
        if (this.slotImpactTimer.advance(this.deltaTime)) {
            resetImpactSlots();
            this.slotImpactTimer.stop();
        }
    }

    @Override
    public final void onAttachedTo(Entity entity, float f2) {
        if (this.health <= 0.0f) {
            return;
        }
        applyDamage(entity, f2);
        if (this.health <= 0.0f) {
            removeAllChildren();
            if (this.removeFromWaveOnDie) {
                detachFromWave();
            }
            // Dead non-rideable, non-human bodies move to the "ignoreCollisions" layer.
            if (!this.isRideable && !this.isHuman) {
                this.collision.setLayer("ignoreCollisions");
            }
            // Only kills by static sources or the player (typeId 100) are scored; player kills
            // also count toward achievements.
            if (entity != null && (entity.isStatic || entity.typeId == 100)) {
                if (entity.typeId == 100) {
                    AchievementsStorageClass.onEnemyKilledByPlayer();
                }
                ScoreManager.onKill(this, entity);
            }
            GameMode gameMode = LevelInfo.currentGameMode;
            // In game mode 1009 a kill adds time; for example a value of 2.0 is shown as "+2.0s"
            // rising from the enemy's bottom.
            if (gameMode != null && gameMode.modeId == 1009) {
                float scoreValue = computeScoreValue(entity);
                ScoreManager.updateTimer(scoreValue);
                if (scoreValue != 0.0f) {
                    this.scoreBonus = scoreValue;
                    this.scoreText = String.format("%.1f", Float.valueOf(scoreValue));
                    Point textPos = this.scoreTextPos;
                    textPos.x = this.position.x;
                    textPos.y = this.bottom - 0.0f;
                    this.scoreTextScale = 0.0f;
                    this.scoreTextTimer.restart();
                }
            }
            Timer timer = this.powerUpTimer;
            if (timer != null) {
                timer.stop();
            }
        } else if (!this.isHuman) {
            attackNonHuman(entity);
        }
        // Thresholds are walked in stored order and the loop stops at the first one health is
        // still above. With [50, 20] and health going from 60 to 15, both fire. With [20, 50] and
        // health 40, neither fires, because 20 is checked first.
        ArrayList<Float> thresholds = this.hpSwitchThresholds;
        if (thresholds != null) {
            Iterator<Float> iterator = thresholds.iterator();
            while (iterator.hasNext()) {
                Float threshold = iterator.next();
                if (!(this.health <= threshold)) {
                    return;
                }
                this.hpSwitches.get(threshold).triggerSwitch();
                iterator.remove();
            }
        }
    }

    public final void readShakeCamera(EntityMapInfo entityMapInfo) {
        entityMapInfo.attributes.get("shakeCamera");
    }

    /**
     * Ends the red tint after 0.032 s, restores white and starts the two-frame cooldown; slot
     * impacts are timed here too.
     */
    public void updateHitFlash() {
        if (this.hitFlashTimer.advance(this.deltaTime)) {
            this.hitFlashTimer.stop();
            this.boundingBox.set(1.0f, 1.0f, 1.0f, 1.0f);
            this.hitCooldownTimer.restart();
        }
        updateSlotImpacts();
        if (this.hitCooldownTimer.advance(this.deltaTime)) {
            this.hitCooldownTimer.stop();
        }
    }

    /**
     * Switches states at once; currentState must be non-null and i2 registered. Callers normally
     * go through setDeathState, which checks the id, and applyPendingState.
     */
    public final void setState(int i2) {
        EnemyState enemyState = this.currentState;
        this.previousState = enemyState;
        enemyState.onExit();
        EnemyState enemyState2 = this.statesById.get(i2);
        this.currentState = enemyState2;
        enemyState2.onEnter();
    }

    /**
     * Builds death explosions from the configuration. With "particleEffectBlasts" true, blasts are
     * given by name together with a VFX name. Otherwise the names are hashed to ids and the VFX
     * defaults to VFX.defaultExplosionId. Names default to "smallBlast,inAirExplosionBIG" and an
     * interval of 0 becomes 0.2 s.
     */
    public final void initExplosions(ConfigrationAttributes configrationAttributes) {
        Array<Bone> bones = this.animation.spineSkeleton.skeleton.getBones();
        if (configrationAttributes != null) {
            String particleBlasts = configrationAttributes.properties.getOrDefault("particleEffectBlasts", "false");
            int i2 = 0;
            if (particleBlasts != null && particleBlasts.equals("true")) {
                String names = configrationAttributes.dieExplosionNames;
                String[] blastNames = names != null ? names.split(",") : new String[]{"smallBlast", "inAirExplosionBIG"};
                String vfx = configrationAttributes.dieExplosionVfx;
                String vfxName = vfx == null ? "" : vfx;
                float interval = configrationAttributes.dieExplosionInterval;
                float blastInterval = interval != 0.0f ? interval : 0.2f;
                int[] blastIds = new int[0];
                this.dieExplosions = new DieExplosions(this, blastIds, 0, blastInterval, bones, blastNames, vfxName);
            } else {
                String names = configrationAttributes.dieExplosionNames;
                String[] blastNames;
                if (names != null) {
                    blastNames = names.split(",");
                } else {
                    blastNames = new String[]{"smallBlast", "inAirExplosionBIG"};
                }
                int length = blastNames.length;
                int[] blastIds = new int[length];
                for (; i2 < length; i2++) {
                    blastIds[i2] = PlatformService.hashString(blastNames[i2]);
                }
                String vfx = configrationAttributes.dieExplosionVfx;
                int vfxId = vfx != null ? PlatformService.hashString(vfx) : VFX.defaultExplosionId;
                float interval = configrationAttributes.dieExplosionInterval;
                float blastInterval = interval != 0.0f ? interval : 0.2f;
                this.dieExplosions = new DieExplosions(this, blastIds, vfxId, blastInterval, bones);
            }
        }
        // Only non-humans get a FireBurn, so only they can be set alight (see canInteractWith).
        if (!this.isHuman) {
            this.fireBurn = new FireBurn(this, bones);
        }
        // Null unless the skeleton has a "formation" bone.
        this.formationBlasts = createFormationBlasts();
    }

    /**
     * Moves the enemy against the camera follower's velocity, so it stays put in the world while
     * the view scrolls. This applies to dead enemies that are neither bonus nor premium events,
     * and to grounded enemies that are not dialog types.
     */
    public void applyScrollOffset() {
        if (SimpleObject.getCameraFollower() != null && this.position != null
                && (!Constants.isBonusEvent(this.typeId) && !Constants.isPremiumEventId(this.typeId) && this.health <= 0.0f
                || !Constants.isDialogId(this.typeId) && this.isOnGround)) {
            this.position.x -= SimpleObject.getCameraFollower().velocity.x * this.deltaTime;
            this.position.y -= SimpleObject.getCameraFollower().velocity.y * this.deltaTime;
            // A human moving at exactly 8 horizontally stops once it is being scrolled.
            if (this.isHuman && Math.abs(this.velocity.x) == 8.0f) {
                this.velocity.x = 0.0f;
            }
        }
    }

    /**
     * False only while the active screen has id 421, which makes Range.contains report nothing in
     * range.
     */
    public boolean isScreenActive() {
        Screen screen = ViewGameplay.activeScreen;
        return screen == null || screen.id != 421;
    }

    public void readEntryState(EntityMapInfo entityMapInfo) {
        // "---" (also the default) leaves entryStateId at its current value, "jump" gives 1,
        // "roll" gives 2, and any other text gives 3.
        String entryState = entityMapInfo.attributes.getOrDefault("entryState", "---");
        switch (entryState) {
            case "---":
                break;
            case "jump":
                this.entryStateId = 1;
                break;
            case "roll":
                this.entryStateId = 2;
                break;
            default:
                this.entryStateId = 3;
                break;
        }
    }

    /**
     * Aims rotation along the velocity, offset by -90 degrees, and moves toward it with lerpAngle
     * at 0.15 per call, then normalizes.
     */
    public void rotateToGround() {
        Point point = this.velocity;
        float angle = -Utility.atan2Degrees(point.x, point.y) - 90.0f;
        this.rotation = Utility.normalizeAngle(Utility.lerpAngle(this.rotation, angle, 0.15f));
    }

    /**
     * "playerRide" makes the enemy rideable and sets the ride id; "directPlayerRide" sets only the
     * id and overrides any earlier one.
     */
    public void readRide(EntityMapInfo entityMapInfo) {
        if (entityMapInfo.attributes.get("playerRide") != null) {
            this.isRideable = true;
            this.playerRideId = Integer.parseInt(entityMapInfo.attributes.get("playerRide").toLowerCase());
        }
        if (entityMapInfo.attributes.get("directPlayerRide") != null) {
            this.playerRideId = Integer.parseInt(entityMapInfo.attributes.get("directPlayerRide").toLowerCase());
        }
    }

    /**
     * While sliding, x velocity is reduced by applyDeadZone with slideFriction; the slide ends
     * once x velocity is exactly 0.
     */
    public final void updateSlide() {
        if (this.slidingActive) {
            Point point = this.velocity;
            point.x = Utility.applyDeadZone(point.x, this.slideFriction);
        }
        if (this.velocity.x == 0.0f) {
            this.slidingActive = false;
        }
    }

    public final void readSpawnSide(ConfigrationAttributes configrationAttributes) {
        DictionaryKeyValue<String, String> properties = this.mapInfo.attributes;
        // The per-entity "isRandomSpawn" overrides the configuration default; spawning with a
        // parachute turns random placement off.
        boolean parseBoolean = Boolean.parseBoolean(properties.getOrDefault("isRandomSpawn", "" + configrationAttributes.isRandomSpawn));
        if (Boolean.parseBoolean(properties.getOrDefault("spawnWithParachute", "false")) ? false : parseBoolean) {
            this.spawnSide = -1;
        } else if (Boolean.parseBoolean(properties.getOrDefault("spawnLeft", "false"))) {
            this.spawnSide = 1;
        } else if (Boolean.parseBoolean(properties.getOrDefault("spawnRight", "false"))) {
            this.spawnSide = 2;
        } else {
            this.spawnSide = 0;
        }
    }

    /**
     * Non-human flinch: sources of typeId 109 and rocket bullets play the testIdTwo shake, and
     * anything else plays the testId shake.
     */
    public void attackNonHuman(Entity entity) {
        if (this.hitReactionDisabled) {
            return;
        }
        if (entity != null && (entity.typeId == 109 || isRocketHit(entity))) {
            changeAnimation(entity, Constants.testIdTwo);
        } else {
            changeAnimationDefault(entity);
        }
    }

    /**
     * "powerUpList" is a comma-separated pool, and the timer (default 15 s) starts right away.
     * With "powerUpRangeX" such as "0.2-0.8", power-ups drop from the top between 20% and 80% of
     * the camera width. Otherwise they fly in across 20% to 30% of the height at "powerUpFlySpeed"
     * (default 5).
     */
    public void readPowerUps(EntityMapInfo entityMapInfo) {
        if (entityMapInfo.attributes.containsKey("powerUpList")) {
            this.powerUpPool = new NumberPool<>(Utility.splitString(entityMapInfo.attributes.get("powerUpList"), ","));
            float parseFloat = Float.parseFloat(entityMapInfo.attributes.getOrDefault("powerUpInterval", "15"));
            this.powerUpTimer = new Timer(parseFloat);
            this.powerUpTimer.restart();
            if (entityMapInfo.attributes.containsKey("powerUpRangeX")) {
                String[] split = entityMapInfo.attributes.get("powerUpRangeX").split("-");
                this.powerUpRangeX = new float[]{Float.parseFloat(split[0]), Float.parseFloat(split[1])};
            } else {
                this.powerUpRangeY = new float[]{0.2f, 0.3f};
                this.powerUpFlySpeed = Float.parseFloat(entityMapInfo.attributes.getOrDefault("powerUpFlySpeed", "5"));
            }
            this.powerUpMoveInScreen = Boolean.parseBoolean(entityMapInfo.attributes.getOrDefault("moveInScreen", "false"));
        }
    }

    /**
     * Enters the state queued by setDeathState, then clears the queue back to -999.
     */
    public void applyPendingState() {
        int i2 = this.pendingState;
        if (i2 != -999) {
            setState(i2);
            this.pendingState = -999;
        }
    }

    /**
     * Leaves the parachute: the parent's linked entity is marked grounded, the parachute plays its
     * open animation, both sides detach, and the pre-parachute state is queued.
     */
    public void dismountParachute() {
        Entity entity = this.parent;
        if (entity != null) {
            Entity linked = entity.linkedEntity;
            if (linked != null) {
                linked.isOnGround = true;
            }
        }
        ((Parachute) entity).playOpenAnimation();
        detachFromParent();
        this.parent.detachChildren();
        setDeathState(this.resumeStateId);
    }

    /**
     * The name is matched in order small, big, fat, so a name containing both "small" and "big"
     * gives bodyType 3.
     */
    public final void readEnemyTypeFromName() {
        String str = this.name;
        if (str != null) {
            if (str.toLowerCase().contains("small")) {
                this.bodyType = 3;
            } else if (this.name.toLowerCase().contains("big")) {
                this.bodyType = 2;
            } else if (this.name.toLowerCase().contains("fat")) {
                this.bodyType = 1;
            }
        }
    }

    public void updateDieTimer() {
        Timer timer = this.hideTimer;
        if (timer != null && timer.advance(this.deltaTime)) {
            setRemoved(true);
        }
    }

    @Override
    public void readEntitiesToDraw() {
        updatePlayerRef();
        loadHpSwitches();
        // Rideable enemies pick up their tutorial panel from "showTutorial"; a panel that is found
        // also exempts the enemy from off-screen despawn in updateBody.
        if (this.mapInfo.attributes.containsKey("playerRide")) {
            this.tutorialPanel = (TutorialPanel) PolygonMap.entities.get(this.mapInfo.attributes.getOrDefault("showTutorial", "").trim());
        }
        Animation animation2 = this.animation;
        if (animation2 != null) {
            int frameIndex = animation2.frameIndex;
            int priority = animation2.priority;
            this.previousPosition = this.velocity;
            if (animation2.spineSkeleton != null) {
                loadShakeBones();
                loadSlotImpactBones();
            }
        }
        // Humans bind their shadow slot and attachment, and the jetpack and helmet slots; the
        // small water explosion is parsed when the main player's environmentType is 2.
        if (this.isHuman) {
            Animation animation3 = this.animation;
            if (animation3 != null) {
                SpineSkeleton spineSkeleton = animation3.spineSkeleton;
                if (spineSkeleton != null) {
                    this.shadowSlot = spineSkeleton.skeleton.findSlot("shadow");
                    this.shadowAttachment = this.animation.spineSkeleton.skeleton.getAttachment("shadow", "shadow");
                    loadJetpackBones();
                    if (this.isHuman && ViewGameplay.playerManager.getMainPlayer().environmentType == 2) {
                        VFXData.parseWithType("waterExplosion/waterExplosion_small", 3);
                    }
                }
            }
        }
    }

    /**
     * Mirrors the cone test whenever facingDirection is not 1.
     */
    public boolean isInRange() {
        Range range2 = this.range;
        Point playerPosition = this.enemy.player.position;
        return range2.contains(playerPosition.x, playerPosition.y, this.facingDirection != 1);
    }

    /**
     * offScreenTimer only advances while the enemy is outside the camera rect and is not reset on
     * return, so 3 s spent off camera in total trigger removal. Parents of typeId 8999 and enemies
     * with a deathVfx are exempt.
     */
    public void despawnIfOffScreen() {
        if (!Utility.isEntityInRect(this.enemy, PolygonMap.cameraRect) && this.offScreenTimer.advance(this.deltaTime)) {
            Entity entity = this.parent;
            int parentType = entity.typeId;
            if (parentType != 8999 && this.deathVfx == null) {
                this.health = 0.0f;
                // A parachute parent is removed with its rider.
                if (parentType == 111) {
                    entity.setRemoved(true);
                }
                Debug.log("Removing Enemy (Out Of Screen): " + this.name);
                setRemoved(true);
                FireBurn fireBurn2 = this.fireBurn;
                if (fireBurn2 != null && fireBurn2.restarting) {
                    fireBurn2.restartParticles();
                }
            }
        }
    }

    @Override
    public void postUpdate() {
        if (this.wave != null) {
            onChildAdded(607, this);
            this.wave = null;
        }
        PolygonMap.getInstance().activeEntities.remove(this);
        onDeathCleanup();
        Entity entity = this.deathVfx;
        if (entity != null) {
            entity.setRemoved(true);
        }
        Enemy enemy = this.parentEnemy;
        if (enemy != null) {
            enemy.childCount--;
        }
        if (this.playerDanceOnDie) {
            this.enemy.player.onChildAdded(612, this);
            this.playerDanceOnDie = false;
        }
    }

    /**
     * True while the enemy is not fleeing.
     */
    public final boolean isHealthyEnough() {
        return !isFleeing();
    }

    public void updateAim() {
        // Reads the aim bone's current world angle, moves it toward targetAngle by turnSpeed, and
        // adds the difference to the bone's local rotation. The step is negated when the skeleton
        // is flipped. For example, current 0, target 40 and turnSpeed 0.8 give a step of 32
        // degrees.
        float angleStep = Utility.normalizeAngle(Utility.lerpAngle(this.currentAngle = Utility.normalizeAngle(-this.aimBone.getWorldRotationX()), this.targetAngle, this.turnSpeed) - this.currentAngle)
                * (this.animation.spineSkeleton.skeleton.getFlipX() ? -1 : 1);
        Bone bone = this.aimBone;
        bone.setRotation(bone.getRotation() + angleStep);
    }

    /**
     * Notifies the wave once with event 607, then forgets it, so a second call does nothing.
     */
    public final void detachFromWave() {
        Wave wave2 = this.wave;
        if (wave2 != null) {
            wave2.onChildAdded(607, wave2);
            this.wave = null;
        }
    }

    public void resetTargetAngle() {
        this.targetAngle = this.facingDirection == 1 ? 0.0f : 180.0f;
    }

    // Floating "+Ns" text shown after a kill that adds time.
    public final void renderScoreText(com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch batch, Point point) {
        // Drawn only while scoreTextTimer (1 s) runs, which updateBody stops when it expires.
        if (!this.scoreTextTimer.isRunning()) {
            return;
        }
        float targetScale = 1.5f;
        int red;
        int blue;
        // Bonuses above 2 grow toward 1.8 in green (red and blue 0); smaller ones grow toward 1.5
        // in white.
        if (this.scoreBonus > 2.0f) {
            targetScale = 1.8f;
            red = 0;
            blue = 0;
        } else {
            red = 255;
            blue = 255;
        }
        // Scale moves 40% toward the target each frame: from 0 to 0.6, then to 0.96, for a target
        // of 1.5.
        this.scoreTextScale = Utility.lerp(this.scoreTextScale, targetScale, 0.4f);
        String text = "+" + this.scoreText + "s";
        float textWidth = HUDManager.font.getTextWidth(text);
        float textHeight = HUDManager.font.getTextHeight();
        Point textPos = this.scoreTextPos;
        // Text rises 0.2 per frame and is centred on its position at the current scale.
        float textY = textPos.y -= 0.2f;
        GameFont gameFont = HUDManager.font;
        float textX = textPos.x - point.x;
        float scale = this.scoreTextScale;
        gameFont.drawString(text, batch, textX - textWidth * scale / 2.0f, textY - point.y - textHeight * scale / 2.0f, red, 255, blue, 255, scale);
    }

    /**
     * Chooses the jump clip from the name in priority order: bazooka, chaser, heavy, knife (with
     * shield before plain knife), shield, pistol; any other name uses jumpAnimId.
     */
    public final void updateAnimationByName() {
        if (this.name.toLowerCase().contains("bazooka")) {
            this.animation.playAnimation(this.bazookaAnimId, false, 1);
        } else if (this.name.toLowerCase().contains("chaser")) {
            this.animation.playAnimation(this.chaserAnimId, false, 1);
        } else if (this.name.toLowerCase().contains("heavy")) {
            this.animation.playAnimation(this.heavyAnimId, false, 1);
        } else if (this.name.toLowerCase().contains("knife")) {
            if (this.name.toLowerCase().contains("shield")) {
                this.animation.playAnimation(this.knifeShieldAnimId, false, 1);
            } else {
                this.animation.playAnimation(this.knifeAnimId, false, 1);
            }
        } else if (this.name.toLowerCase().contains("shield")) {
            this.animation.playAnimation(this.shieldAnimId, false, 1);
        } else if (this.name.toLowerCase().contains("pistol")) {
            this.animation.playAnimation(this.pistolAnimId, false, 1);
        } else {
            this.animation.playAnimation(this.jumpAnimId, false, 1);
        }
    }

    @Override
    public void spawnParachute() {
        super.spawnParachute();
        updateAnimationState();
    }

    @Override
    public void onChildAdded(int i2, Entity entity) {
        super.onChildAdded(i2, entity);
        if (i2 != 12) {
            if (i2 != 613) {
                if (i2 != 618) {
                    if (i2 != 606) {
                        if (i2 == 607) {
                            Wave wave2 = this.wave;
                            wave2.onChildAdded(607, wave2);
                        }
                    } else {
                        Wave wave2 = this.wave;
                        wave2.onChildAdded(606, wave2);
                    }
                } else {
                    Entity parentEnemy = this.parentEnemy;
                    if (parentEnemy != null && entity.instanceId == parentEnemy.instanceId) {
                        onAttachedTo(null, 9999.0f);
                    }
                }
            } else {
                showHitFeedback(entity);
            }
        } else {
            onAttachedTo(null, 9999.0f);
        }
    }

    /**
     * Dead riders start removal. Otherwise the sequence moves from start to middle (looped
     * loopCount times) to end, and the end toggles the turn. The end of the parachute idle
     * restarts the sequence, and a landing clip also toggles the turn.
     */
    public final void handleParachuteAnim(int i2) {
        if (this.health <= 0.0f) {
            removeOrWait();
        } else if (i2 == this.parachuteSequenceStart) {
            this.animation.playAnimation(this.parachuteSequenceMiddle, false, this.loopCount);
        } else if (i2 == this.parachuteSequenceMiddle) {
            this.animation.playAnimation(this.parachuteSequenceEnd, false, 1);
        } else if (i2 == this.parachuteSequenceEnd) {
            toggleTurn();
        }
        if (i2 == this.parachuteAnimId) {
            playParachuteSequence();
        } else if (isLandingState()) {
            toggleTurn();
        }
    }

    /**
     * Copies the per-weapon human jump ids from Constants.HUMAN_JUMP.
     */
    public final void loadAttackAnimIds() {
        this.bazookaAnimId = Constants.HUMAN_JUMP.bazookaJump;
        this.chaserAnimId = Constants.HUMAN_JUMP.chaserJump;
        this.heavyAnimId = Constants.HUMAN_JUMP.heavyJump;
        this.pistolAnimId = Constants.HUMAN_JUMP.pistolJump;
        this.shieldAnimId = Constants.HUMAN_JUMP.shieldJump;
        this.knifeAnimId = Constants.HUMAN_JUMP.knifeJump;
        this.knifeShieldAnimId = Constants.HUMAN_JUMP.knifeShieldJump;
    }

    public void spawnDebris(int i2, float f2, String str) {
        // Level number is the level index plus 1; for example index 19 gives level 20, which gets
        // no debris.
        int levelNumber = LevelInfo.getCurrentLevel().getIndex() + 1;
        int isSpecialLevel = levelNumber != 20 && levelNumber != 40 && levelNumber != 75 ? 0 : 1;
        // Skeleton event 6000 throws five generic debris pieces, but not for bosses, in boss rush,
        // or on levels 20, 40 or 75.
        if (i2 == 6000 && !this.isBoss && !LevelInfo.isBossRush() && isSpecialLevel == 0) {
            DebrisPool.spawn(this, "generic", null);
            DebrisPool.spawn(this, "generic", null);
            DebrisPool.spawn(this, "generic", null);
            DebrisPool.spawn(this, "generic", null);
            DebrisPool.spawn(this, "generic", null);
        }
    }

    public final void handleParachuteEvent(int i2) {
        if (i2 == 10) {
            onParachuteTimelineEvent();
        }
    }

    /**
     * Removes at once when removeImmediatelyOnDie or the death timer is off. Otherwise it starts
     * hideTimer only if that timer is not already running, so repeated calls do not push removal
     * back. With no hideTimer it does nothing.
     */
    public void removeOrWait() {
        if (this.removeImmediatelyOnDie) {
            setRemoved(true);
            return;
        }
        if (useDeathTimer) {
            Timer timer = this.hideTimer;
            if (timer != null && !timer.isRunning()) {
                this.hideTimer.restart();
            }
        } else {
            setRemoved(true);
        }
    }

    /**
     * Points knockback.x away from the player: positive, then negated when the player is to the
     * right. The given state is then queued.
     */
    public void knockBack(int i2) {
        Point point = this.knockback;
        point.x = Math.abs(point.x);
        if (this.enemy.player.position.x > this.position.x) {
            Point point2 = this.knockback;
            point2.x = -point2.x;
        }
        setDeathState(i2);
    }

    /**
     * Turns both move and facing direction toward the player's x; with equal x the enemy faces
     * left. A null or dead player leaves the direction unchanged.
     */
    public void faceTowardsPlayer() {
        Player player2 = this.enemy.player;
        if (player2 != null && !player2.isDead()) {
            if (this.enemy.player.position.x > this.position.x) {
                this.moveDirection = 1;
                this.facingDirection = 1;
            } else {
                this.moveDirection = -1;
                this.facingDirection = -1;
            }
        }
    }

    /**
     * Picks a death state from the source. With no source: 11 and an edge knockback. Locked
     * sources: 13. Types 123, 425, 120 and 112: 12. Type 109: 37 with blood under grounded humans.
     * Any other type: 11 and a knockback in the source's direction.
     */
    public final void handleDeathByEntity(Entity entity, float f2) {
        if (entity == null) {
            setDeathState(11);
            knockBackOnEdge();
            return;
        }
        if (entity.isLocked) {
            setDeathState(13);
        } else {
            int typeId = entity.typeId;
            if (typeId != 123 && typeId != 425 && typeId != 120 && typeId != 112) {
                if (typeId == 109) {
                    if (this.isHuman && this.isOnGround) {
                        Point point = this.position;
                        // Splatter is drawn 2 below the enemy's zOrder.
                        BloodSplatter.spawnSplatter(point.x, point.y, this.zOrder - 2.0f);
                    }
                    setDeathState(37);
                } else {
                    setDeathState(11);
                    knockBackFromEntity(entity);
                }
            } else {
                setDeathState(12);
            }
        }
    }

    public void faceTowardsPlayerIfVisible() {
        Player player2 = this.enemy.player;
        if (player2 != null && !player2.isDead()) {
            if (this.enemy.player.position.x > this.position.x) {
                this.moveDirection = 1;
                this.facingDirection = 1;
            } else {
                this.moveDirection = -1;
                this.facingDirection = -1;
            }
        }
    }

    /**
     * Queues a death state unless a die animation is already playing. Human parachute riders drop
     * off and are thrown back, for example facing 1 gives velocity (-8, -10). Jump-attack humans
     * (except typeId 94) use 6 or 132, locked sources give 13, other humans go through
     * handleDeathByEntity, and non-humans use deathAnimState.
     */
    public void onFatalHit(Entity entity, float f2) {
        if (!isDyingState()) {
            if (this.isHuman) {
                Entity parent = this.parent;
                if (parent.typeId == 111) {
                    ((Parachute) parent).playOpenAnimation();
                    detachFromParent();
                    deathState:
                    {
                        if (entity != null && entity.isLocked) {
                            setDeathState(13);
                        } else {
                            if (entity != null) {
                                int typeId = entity.typeId;
                                if (typeId == 123 || typeId == 425) {
                                    setDeathState(12);
                                    break deathState;
                                }
                            }
                            // Falls back to state 11 when deathAnimState is not registered,
                            // because setDeathState would throw for it.
                            if (this.statesById.get(this.deathAnimState) == null) {
                                setDeathState(11);
                            } else {
                                setDeathState(this.deathAnimState);
                            }
                        }
                    }
                    Point point = this.velocity;
                    point.x = this.facingDirection * 8 * -1;
                    point.y = -10.0f;
                    this.health = 0.0f;
                } else if (this.jumpAttackCapable && this.typeId != 94) {
                    if (this.deathAnimState == 6) {
                        if (entity != null && entity.isLocked) {
                            setDeathState(13);
                        } else {
                            setDeathState(6);
                        }
                    } else if (entity != null && entity.isLocked) {
                        setDeathState(13);
                    } else {
                        setDeathState(132);
                    }
                } else {
                    handleDeathByEntity(entity, f2);
                }
            } else {
                setDeathState(this.deathAnimState);
            }
        }
    }

    /**
     * Linear search for the bone whose world position is closest to the entity. It starts from a
     * very large distance, so an empty list returns null, and a null entity or list returns the
     * root bone.
     */
    public final Bone findNearestBone(Entity entity, ArrayList<Bone> arrayList) {
        if (entity != null && arrayList != null) {
            Point entityPosition = entity.position;
            float x = entityPosition.x;
            float y = entityPosition.y;
            float nearestDistance = 2.1474836E09f;
            Bone nearestBone = null;
            Iterator<Bone> iterator = arrayList.iterator();
            while (iterator.hasNext()) {
                Bone bone = iterator.next();
                float distance = Utility.distance(x, y, bone.getWorldX(), bone.getWorldY());
                if (distance < nearestDistance) {
                    nearestBone = bone;
                    nearestDistance = distance;
                }
            }
            return nearestBone;
        }
        return this.animation.spineSkeleton.skeleton.getRootBone();
    }

    /**
     * Reloads the entry animation ids and then starts the matching parachute or jump animation.
     */
    public final void resetAnimations() {
        loadAnimIds();
        updateAnimationState();
    }

    // Places the enemy at its configured spawn side once, on activation.
    public final void applySpawnPosition() {
        // Side 1 and side 2 place the enemy just past the left or right camera edge by one
        // animation width. Random spawns (-1) that are not fixed and not on a parachute face the
        // player, and when randomIntInRange(0, 2) returns 1 they jump to the edge opposite their
        // side of the camera centre.
        if (this.pendingSpawnPlacement) {
            byte side = this.spawnSide;
            if (side != -1) {
                if (side != 1) {
                    if (side == 2) {
                        this.position.x = CameraController.getRight() + this.animation.getWidth();
                    }
                } else {
                    this.position.x = CameraController.getLeft() - this.animation.getWidth();
                }
            } else if (!this.isPositionFixed && this.parent.typeId != 111) {
                faceTowardsPlayer();
                if (PlatformService.randomIntInRange(0, 2) == 1) {
                    if (this.position.x > CameraController.getCenterX()) {
                        this.position.x = CameraController.getLeft() - this.animation.getWidth();
                    } else {
                        this.position.x = CameraController.getRight() + this.animation.getWidth();
                    }
                }
            }
            resetAnimations();
            this.pendingSpawnPlacement = false;
        }
    }

    public void updateAnimationState() {
        // On a parachute, parachuteAnimId falls back to idle when 0 and loops. An airborne entry
        // leaves the ground with velocity (speedX, -speedY). Humans whose skeleton lacks
        // "rollJumpStart" use the jump ids, and the clip is then chosen by name and by jumpAnimId.
        if (this.parent.typeId == 111) {
            if (this.parachuteAnimId == 0) {
                this.parachuteAnimId = this.idleAnimId;
            }
            this.animation.playAnimation(this.parachuteAnimId, false, -1);
        } else if (isAirborneState()) {
            this.isOnGround = false;
            Point point = this.velocity;
            point.x = this.speedX;
            point.y = -this.speedY;
            if (this.isHuman && this.animation.spineSkeleton.skeleton.getData().findAnimation("rollJumpStart") == null) {
                loadJumpAnimIds();
            }
            updateAnimationByName();
            this.animation.update();
            this.animation.playAnimation(this.jumpAnimId, false, 1);
        }
    }

    /**
     * One-time spawn setup: wave members start their off-screen timer, and map parachute spawns
     * attach a parachute. An existing parachute parent is moved onto the enemy, one z step behind
     * it.
     */
    public void initSpawn() {
        if (this.pendingSpawnInit) {
            if (this.mapInfo.attributes.containsKey("parentWave")) {
                this.offScreenTimer.restart();
            } else if (Boolean.parseBoolean(this.mapInfo.attributes.getOrDefault("spawnWithParachute", "false"))) {
                spawnParachute();
            } else {
                Entity entity = this.parent;
                if (entity.typeId == 111) {
                    Point parentPosition = entity.position;
                    Point point = this.position;
                    parentPosition.set(point.x, point.y, point.z - 1.0f);
                    this.parent.zOrder = this.zOrder - 1.0f;
                }
            }
            // Carriers (mid-range types and type 34) put each rider on their bottom edge, offset
            // in 10% width steps; for example width 200 and a random 3 give +60. Airborne riders
            // idle and wait 1 to 5 s before dropping.
            if ((Constants.isMidRangeId(this.typeId) || this.typeId == 34) && this.children != null) {
                for (int i2 = 0; i2 < this.children.size(); i2++) {
                    Enemy rider = (Enemy) this.children.get(i2);
                    rider.position.y = this.bottom - rider.collision.getHeight() / 2.0f;
                    rider.position.x = this.position.x + this.animation.getWidth() * 0.1f * PlatformService.randomIntInRange(-4, 4);
                    if (isEnemyAirborne(rider)) {
                        rider.animation.playAnimation(rider.idleAnimId, false, -1);
                        rider.spawnDelayTimer = new Timer(PlatformService.randomFloat(1.0f, 5.0f));
                    }
                }
            }
            faceTowardsPlayer();
            this.pendingSpawnInit = false;
        }
    }

    /**
     * Copies the standard human jump, air and land ids.
     */
    public final void loadJumpAnimIds() {
        this.jumpAnimId = Constants.HUMAN_JUMP.jumpStart;
        this.jumpAirAnimId = Constants.HUMAN_JUMP.jumpAir;
        this.landAnimId = Constants.HUMAN_JUMP.jumpLand;
    }

    @Override
    public void onReady() {
        super.onReady();
        // A body that is already dead when ready sends the dance event here, once.
        if (this.playerDanceOnDie && this.health <= 0.0f) {
            this.enemy.player.onChildAdded(612, this);
            this.playerDanceOnDie = false;
        }
    }

    /**
     * The path supplies a new velocity that replaces the current one; position then moves by
     * velocity × speedScale × deltaTime. For example (2,0), 1.5 and 1 move x by 3.
     */
    public void moveWithTrajectory() {
        Point point = this.path.getNextVelocity(this.position, this.velocity, this.speedScale, this.pathMode);
        this.velocity = point;
        Point point2 = this.position;
        float x = point2.x;
        float stepX = point.x;
        float speedScale = this.speedScale;
        float deltaTime = this.deltaTime;
        point2.x = x + stepX * speedScale * deltaTime;
        point2.y += point.y * speedScale * deltaTime;
        if (this.applyRotation) {
            rotateToGround();
        }
    }

    public final void playJumpAnim() {
        this.animation.playAnimation(this.jumpAirAnimId, false, -1);
    }

    /**
     * FormationBlasts is built only when the skeleton has a "formation" bone.
     */
    public final FormationBlasts createFormationBlasts() {
        Bone bone = this.animation.spineSkeleton.skeleton.findBone("formation");
        if (bone == null) {
            return null;
        }
        return new FormationBlasts(bone, BitmapCacher.formationSkeleton, this);
    }

    /**
     * frameIndex holds the current animation id, so the land clip starts only once and is not
     * restarted each frame.
     */
    public final void playLandAnim() {
        Animation animation2 = this.animation;
        int frameIndex = animation2.frameIndex;
        int landId = this.landAnimId;
        if (frameIndex != landId) {
            animation2.playAnimation(landId, false, 1);
        }
    }

    /**
     * Aim value comes from EnemyUtils.getDistanceToBone for the aim bone.
     */
    public float getAimAngle() {
        Enemy self = this.enemy;
        return EnemyUtils.getDistanceToBone(self, self.aimBone);
    }

    /**
     * Sets 0.2 s crossfades among land, idle, run and jump; humans without "rollJumpStart" switch
     * to the jump ids first, so the mixes use the ids that will actually play.
     */
    public final void setupAnimationMixes() {
        if (this.isHuman && this.animation.spineSkeleton.skeleton.getData().findAnimation("rollJumpStart") == null) {
            loadJumpAnimIds();
        }
        setMix(this.landAnimId, this.idleAnimId, 0.2f);
        setMix(this.landAnimId, this.runAnimId, 0.2f);
        setMix(this.idleAnimId, this.runAnimId, 0.2f);
        setMix(this.runAnimId, this.idleAnimId, 0.2f);
        setMix(this.jumpMixAnimId, this.runAnimId, 0.2f);
        setMix(this.runAnimId, this.jumpMixAnimId, 0.2f);
    }

    /**
     * bodyType 1 gives fat blood and 2 gives big blood; 3 and every other value give small blood.
     */
    public final VFXData getBloodVfx(int i2) {
        if (i2 != 1) {
            if (i2 != 2) {
                if (i2 != 3) {
                    return this.smallBloodVfx;
                }
                return this.smallBloodVfx;
            }
            return this.bigBloodVfx;
        }
        return this.fatBloodVfx;
    }

    /**
     * Mixing applies only to humans; a zero id in either slot shows a debug message for 2000
     * instead of mixing.
     */
    public void setMix(int i2, int i3, float f2) {
        if (!this.isHuman) {
            return;
        }
        if (i2 != 0 && i3 != 0) {
            this.animation.spineSkeleton.setMix(i2, i3, f2);
            return;
        }
        DebugScreenDisplay.showMessage("Animation state not found for enemy mixing " + this.name, 2000);
    }

    /**
     * Base value is maxHealth × timeConversion. Kills by types 337, 115 or 312 raise it to at
     * least 5 for bonus or large enemies, 0.5 for humans and 1 for others. For example maxHealth
     * 10 and 0.02 give 0.2, raised to 0.5 for a human.
     */
    public final float computeScoreValue(Entity entity) {
        float value = this.maxHealth * this.timeConversion;
        if (entity != null) {
            int typeId = entity.typeId;
            if (typeId == 337 || typeId == 115 || typeId == 312) {
                if (!Constants.isBonusEvent(this.typeId) && !Constants.isLargeEnemyType(this.typeId)) {
                    if (this.isHuman) {
                        if (value < 0.5f) {
                            value = 0.5f;
                        }
                    } else if (value < 1.0f) {
                        value = 1.0f;
                    }
                } else if (value < 5.0f) {
                    value = 5.0f;
                }
            }
        }
        return value;
    }

    /**
     * Builds a power-up entity 20 above the player's zOrder that removes itself on a timer. With
     * powerUpRangeX it appears at a random x along the camera top. Otherwise it flies in from the
     * left edge for positive speed, or the right edge for other speeds, at a random height in
     * powerUpRangeY.
     */
    public final void spawnPowerUp(String powerUpName) {
        EntityMapInfo info = new EntityMapInfo();
        info.reset();
        info.name = powerUpName;
        info.attributes.put("removeOnTimer", "true");
        info.attributes.put("moveInScreen", "" + this.powerUpMoveInScreen);
        if (this.powerUpRangeX != null) {
            info.position = new float[]{PlatformService.randomFloat(CameraController.getLeft() + this.powerUpRangeX[0] * CameraController.getWidth(),
                    CameraController.getLeft() + this.powerUpRangeX[1] * CameraController.getWidth()), PolygonMap.cameraRect.getTop(), this.enemy.player.zOrder + 20.0f};
        } else {
            info.attributes.put("isFlying", "true");
            info.attributes.put("flySpeed", "" + this.powerUpFlySpeed);
            info.position = new float[]{this.powerUpFlySpeed > 0.0f ? PolygonMap.cameraRect.getLeft() : PolygonMap.cameraRect.getRight(),
                    PlatformService.randomFloat(CameraController.getTop() + this.powerUpRangeY[0] * CameraController.getHeight(),
                            CameraController.getTop() + this.powerUpRangeY[1] * CameraController.getHeight()), this.enemy.player.zOrder + 20.0f};
        }
        PowerUps ups = new PowerUps(info);
        EntityCreatorAlphaGuns2.addToList(PolygonMap.getInstance(), ups, info.name, info.attributes);
    }

    /**
     * Copies the human roll start, air and land ids, which act as the jump ids for roll entries.
     */
    public final void loadRollAnimIds() {
        this.jumpAnimId = Constants.HUMAN_JUMP.rollStart;
        this.jumpAirAnimId = Constants.HUMAN_JUMP.rollAir;
        this.landAnimId = Constants.HUMAN_JUMP.rollLand;
    }

    @Override
    public void drawBody(com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch batch, Point point) {
        if (this.hideTimer != null) {
            renderBlinking(batch, point);
        } else {
            drawSkeleton3(batch, point);
        }
        if (this.scoreBonus != 0.0f) {
            renderScoreText(batch, point);
        }
        if (this.range != null) {
            boolean debug = Debug.debugEnabled;
        }
        drawSubEntities(batch, point);
    }

    /** An event (222) after death names an effect to play on the body. */
    public final void handleNamedEvent(String effectName) {
        // Plays the named effect at the enemy's position at its current X scale.
        VFXData.createVFX(VFXData.fromEffectName(effectName, 1), this.position.x, this.position.y, false, 1, 0.0f, getScaleX(), false, this, false, null);
    }

    /** Called at the end of initFromAttributes, once every attribute is read. */
    public void initAfterAttributes() {
    }

    /**
     * Only humans load entry ids: the attack jump ids always, then roll ids for entryStateId 2 or
     * jump ids for 1.
     */
    public final void loadAnimIds() {
        if (this.isHuman) {
            loadAttackAnimIds();
            int i2 = this.entryStateId;
            if (i2 == 2) {
                loadRollAnimIds();
            } else if (i2 == 1) {
                loadJumpAnimIds();
            }
        }
    }

    /**
     * The root bone is rescaled to getScaleX and getScaleY in updateBody and onTimelineStart.
     */
    public void loadRootBone() {
        Animation animation2 = this.animation;
        if (animation2 != null) {
            SpineSkeleton spineSkeleton = animation2.spineSkeleton;
            if (spineSkeleton != null) {
                this.rootBone = spineSkeleton.skeleton.getRootBone();
            }
        }
    }

    /**
     * Binds the jetpack, muzzle and helmet slots by name on the human skeleton.
     */
    public final void loadJetpackBones() {
        this.jetpackSlot = this.animation.spineSkeleton.skeleton.findSlot("jetpack");
        this.jetpack2Slot = this.animation.spineSkeleton.skeleton.findSlot("jetpack2");
        this.jetMuzzleSlot = this.animation.spineSkeleton.skeleton.findSlot("jetMuzzle");
        this.jetMuzzle2Slot = this.animation.spineSkeleton.skeleton.findSlot("jetMuzzle2");
        this.animation.spineSkeleton.skeleton.getAttachment(this.jetpackSlot.getData().getIndex(), "jetpack");
        this.animation.spineSkeleton.skeleton.getAttachment(this.jetpack2Slot.getData().getIndex(), "jetpack");
        this.animation.spineSkeleton.skeleton.getAttachment(this.jetMuzzleSlot.getData().getIndex(), "jetMuzzle");
        this.animation.spineSkeleton.skeleton.getAttachment(this.jetMuzzle2Slot.getData().getIndex(), "jetMuzzle");
        Slot helmet = this.helmetSlot = this.animation.spineSkeleton.skeleton.findSlot("Helmet");
        this.animation.spineSkeleton.skeleton.getAttachment(helmet.getData().getIndex(), "Helmet");
    }

    /**
     * Starts the parachute sequence only when none of its clips is playing and a start id is set.
     */
    public final void playParachuteSequence() {
        if (!isParachuteSequenceAnim()) {
            int i2 = this.parachuteSequenceStart;
            if (i2 != 0) {
                this.animation.playAnimation(i2, false, 1);
            }
        }
    }

    /**
     * Finishes setup from the configuration. "rangeAngle" is a half-angle whose default is half
     * the current width (45 gives 90), so 30 gives a cone from +30 to -30. Shoot limits are a full
     * angle defaulting to rangeAngle and are halved in the same way.
     */
    public void initFromAttributes(ConfigrationAttributes configrationAttributes) {
        readSpawnSide(configrationAttributes);
        String halfAngle = "" + this.rangeAngle / 2.0f;
        this.rangeAngle = Float.parseFloat(this.mapInfo.attributes.getOrDefault("rangeAngle", halfAngle)) * 2.0f;
        float centerOffset = Float.parseFloat(this.mapInfo.attributes.getOrDefault("rangeCenterOffset", "" + configrationAttributes.rangeCenterOffset));
        String defaultShootAngle = configrationAttributes.properties.getOrDefault("rangeShootAngle", String.valueOf(this.rangeAngle));
        float shootAngle = Float.parseFloat(this.mapInfo.attributes.getOrDefault("rangeShootAngle", defaultShootAngle));
        float angle = this.rangeAngle;
        this.range = new Range(this.rangeRadius, angle / 2.0f, -angle / 2.0f, this, centerOffset, shootAngle / 2.0f, -shootAngle / 2.0f);
        loadRootBone();
        initExplosions(configrationAttributes);
        if (this.isHuman) {
            this.jumpMixAnimId = Constants.HUMAN_JUMP.jumpMix;
        }
        // Swimming enemies (name contains "swimming") get no animation mixes.
        if (!this.enemy.name.toLowerCase().contains("swimming")) {
            setupAnimationMixes();
        }
        if (this.isRideable) {
            this.animation.spineSkeleton.skeleton.findBone("launcherExplosion");
        }
        // Defaults to 0, which makes computeScoreValue start from 0.
        this.timeConversion = Float.parseFloat(this.mapInfo.attributes.getOrDefault("timeConversionMultiplier", "0"));
        this.keepRunning = Boolean.parseBoolean(this.mapInfo.attributes.getOrDefault("keepRunning", "false"));
        initAfterAttributes();
    }

    /**
     * Shows the stored attachment on the impact slot nearest the hit and restarts the one-frame
     * timer that clears it. The root bone has no parent and is skipped.
     */
    public final void playSlotImpact(Entity entity) {
        if (this.slotImpactBones == null) {
            return;
        }
        this.slotImpactTimer.restart();
        Bone nearestBone = findNearestBone(entity, this.slotImpactBones);
        if (nearestBone.getParent() != null) {
            Slot slot = this.impactBoneMap.get(nearestBone.getData().getIndex());
            if (slot != null) {
                slot.setAttachment(this.impactSlotColors.get(slot.getData().getIndex()));
            }
        }
    }

    @Override
    public final void updateBody() {
        updatePlayerRef();
        applyPendingState();
        FormationBlasts blasts = this.formationBlasts;
        if (blasts != null) {
            blasts.update();
        }
        initSpawn();
        // Aim is skipped for humans while they are airborne.
        if (this.aimBone != null && (!this.isHuman || !isAirborneState())) {
            updateAim();
        }
        // Enemies with a tutorial panel are never despawned off screen.
        if (this.tutorialPanel == null) {
            despawnIfOffScreen();
        }
        if (this.isHuman && isAirborneState() && Constants.isMidRangeId(this.parent.typeId)) {
            this.zOrder = this.parent.zOrder - 1.0f;
            updateSpawnTimer();
        } else if (this.parent.typeId == 111) {
            updateParachuteEnemy();
        } else if (isAirborneState()) {
            updateActive();
        } else {
            updateAI();
        }
        Slot shadow = this.shadowSlot;
        if (shadow != null) {
            // The shadow is hidden while airborne and restored on the ground.
            if (!this.isOnGround) {
                shadow.setAttachment(null);
            } else {
                shadow.setAttachment(this.shadowAttachment);
            }
        }
        applyScrollOffset();
        updateSlide();
        Bone bone = this.rootBone;
        if (bone != null) {
            bone.setScaleX(getScaleX());
            this.rootBone.setScaleY(getScaleY());
        }
        DieExplosions explosions = this.dieExplosions;
        if (explosions != null) {
            explosions.update();
        }
        updateDieTimer();
        updatePowerUpSpawn();
        updateHitFlash();
        // Stops the score text after its 1 s run, which ends renderScoreText drawing.
        if (this.scoreTextTimer.advance(this.deltaTime)) {
            this.scoreTextTimer.stop();
        }
        if (!this.isPaused) {
            updateAfterMove();
        }
    }

    /**
     * True while the current animation is any of the twelve die animation ids.
     */
    public boolean isDyingState() {
        int i2 = this.animation.frameIndex;
        return i2 == this.dieAnimIdG || i2 == this.dieAnimIdI || i2 == this.dieAnimIdC || i2 == this.dieAnimIdF || i2 == this.dieAnimIdD
                || i2 == this.dieAnimIdE || i2 == this.dieAnimIdL || i2 == this.dieAnimIdH || i2 == this.dieAnimIdB
                || i2 == this.dieAnimIdK || i2 == this.dieAnimIdA || i2 == this.dieAnimIdJ;
    }

    /**
     * Takes every impact attachment off its slot.
     */
    public final void resetImpactSlots() {
        DictionaryKeyValue<Integer, Slot> boneMap = this.impactBoneMap;
        if (boneMap != null) {
            Iterator<Integer> iterator = boneMap.iterator2();
            while (iterator.hasNext()) {
                Integer key = iterator.next();
                Slot slot = this.impactBoneMap.get(key);
                if (slot != null) {
                    slot.setAttachment(null);
                }
            }
        }
    }

    @Override
    public void onTimelineEnd() {
        updateAfterMove();
    }

    /**
     * True while any of the three landing clips is playing.
     */
    public boolean isLandingState() {
        int i2 = this.animation.frameIndex;
        return i2 == this.landAnimIdA || i2 == this.landAnimIdB || i2 == this.landAnimIdC;
    }

    /**
     * After an out-of-range reset, the looping turn plays once and the flag clears; otherwise the
     * turn plays with its second argument true and frameCounter loops.
     */
    public final void toggleTurn() {
        if (this.turnedAround) {
            this.turnedAround = false;
            playTurnAnim(true);
        } else {
            playTurnAnim(false);
        }
    }

    @Override
    public void onTimelineStart() {
        super.onTimelineStart();
        Bone bone = this.rootBone;
        if (bone != null) {
            bone.setScaleX(getScaleX());
            this.rootBone.setScaleY(getScaleY());
        }
    }

    /**
     * A source counts as a rocket when its bullet has typeId 5.
     */
    public final boolean isRocketHit(Entity entity) {
        boolean isRocket = false;
        if (entity != null) {
            Bullet bullet2 = entity.bullet;
            if (bullet2 != null && bullet2.typeId == 5) {
                isRocket = true;
            }
        }
        return isRocket;
    }

    public final void playTurnAnim(boolean z2) {
        if (z2) {
            this.animation.playAnimation(this.parachuteAnimId, false, -1);
        } else {
            this.animation.playAnimation(this.parachuteAnimId, true, this.frameCounter);
        }
    }

    /**
     * True for jump (1) or roll (2) entries.
     */
    public final boolean isAirborneState() {
        int i2 = this.entryStateId;
        return i2 == 1 || i2 == 2;
    }

    /**
     * Fails fast with a RuntimeException for an unregistered id. Otherwise the state is only
     * queued and entered at the next updateBody; if several calls come in one frame, the last one
     * wins.
     */
    public void setDeathState(int i2) {
        if (this.statesById.get(i2) == null) {
            throw new RuntimeException("STATE NOT FOUND FOR: " + this + ", " + i2);
        }
        this.pendingState = i2;
    }

    public final boolean isEnemyAirborne(Enemy enemy2) {
        int i2 = enemy2.entryStateId;
        return i2 == 1 || i2 == 2;
    }

    /**
     * Targets the player closest to this enemy, refreshed every frame and before entities are
     * read.
     */
    public final void updatePlayerRef() {
        this.player = ViewGameplay.playerManager.getNearestPlayer(this.position);
    }

    // Tints the enemy (or flashes its impact slots) when it takes a non-fatal hit.
    public void showHitFeedback(Entity entity) {
        // Does nothing while a flash or its cooldown is running. Skeletons with impact slots swap
        // attachments instead of being tinted.
        if (!this.hitFlashTimer.isRunning() && !this.hitCooldownTimer.isRunning()) {
            if (this.slotImpactBones != null) {
                resetImpactSlots();
                playSlotImpact(entity);
            } else {
                Color color = this.boundingBox;
                if (color != null) {
                    color.set(hitTint);
                }
                this.hitFlashTimer.restart();
            }
        }
    }

    /**
     * True when the base state is 18, or the resume state is 19 or 21, or the enemy is not
     * fleeing.
     */
    public final boolean canReactToHit() {
        if (this.baseStateId != 18) {
            int resumeState = this.resumeStateId;
            if (resumeState != 19 && resumeState != 21 && !isHealthyEnough()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Humans are thrown 5 per move direction and -8 vertically, and leave the ground.
     */
    public final void knockBackOnEdge() {
        if (this.isHuman) {
            Point point = this.velocity;
            point.x = this.moveDirection * 5;
            point.y = -8.0f;
            this.enemy.isOnGround = false;
        }
    }

    public final boolean isParachuteSequenceAnim() {
        int i2 = this.animation.frameIndex;
        return i2 == this.parachuteSequenceStart || i2 == this.parachuteSequenceMiddle || i2 == this.parachuteSequenceEnd;
    }

    /**
     * Humans are thrown in the direction of the source's x velocity (-1 when it is 0) at 5, and -8
     * vertically.
     */
    public final void knockBackFromEntity(Entity entity) {
        if (this.isHuman) {
            float direction = entity.velocity.x > 0.0f ? 1.0f : -1.0f;
            Point point = this.velocity;
            point.x = direction * 5.0f;
            point.y = -8.0f;
            this.enemy.isOnGround = false;
        }
    }

    @Override
    public void updateBounds() {
        super.updateBounds();
        Entity entity = this.parent;
        if (entity.typeId == 111) {
            this.bottom = entity.bottom;
        }
    }

    /**
     * For example, maxHealth 100 and fleeThreshold 30 make the enemy flee at 70 health or less.
     */
    public boolean isFleeing() {
        Enemy self = this.enemy;
        return self.health <= self.maxHealth - self.fleeThreshold;
    }

    public boolean isKeepRunning() {
        return this.keepRunning;
    }

    public void changeAnimationDefault(Entity entity) {
        changeAnimation(entity, Constants.testId);
    }

    /**
     * Static membership test on five type ids.
     */
    public static boolean isFlyingEnemyType(int i2) {
        return i2 == 15 || i2 == 71 || i2 == 323 || i2 == 17 || i2 == 18;
    }

    /**
     * Subclasses draw the skeleton; renderBlinking and drawBody call this.
     */
    public abstract void drawSkeleton3(com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch batch, Point point);

    /**
     * Subclass behaviour run by updateBody when no other movement branch applies.
     */
    public abstract void updateAI();

    @Override
    public void updateLogic() {
    }

    public final void updateAfterMove() {
    }

    public void onAnimEvent(int i2) {
    }

    @Override
    public void onTick() {
    }

    public void onCollide(GameObject gameObject) {
    }

    @Override
    public void drawBehind(com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch batch, Point point) {
    }

    public void onParachuteTimelineEvent() {
    }

    /**
     * Subclass hook run at the end of every player or object contact in canInteractWith that does
     * not return early.
     */
    public abstract void onPlayerTouch(GameObject gameObject);

    public void onDeathCleanup() {
    }

    // Cone-shaped detection area in front of (or mirrored behind) the owner.
    public class Range {
        /**
         * Cone length; points are tested against it by squared distance.
         */
        public float radius;
        /**
         * Start and end points sit on the cone's boundary rays at full radius, and the mirror
         * points use 180 minus each angle for leftward facing.
         */
        public Point startPoint;
        public Point endPoint;
        public Point mirrorStartPoint;
        public Point mirrorEndPoint;
        public Enemy owner;
        public float centerOffset;
        public float minAngle;
        public float maxAngle;

        /**
         * For example radius 100 with f2 45 puts startPoint at about (70.7, 70.7) and
         * mirrorStartPoint (angle 135) at about (-70.7, 70.7).
         */
        public Range(float f, float f2, float f3, Enemy enemy) {
            this.radius = f;
            this.startPoint = new Point(Utility.cosDegrees(f2) * f, Utility.sinDegrees(f2) * f);
            this.endPoint = new Point(Utility.cosDegrees(f3) * f, Utility.sinDegrees(f3) * f);
            float mirrorStart;
            this.mirrorStartPoint = new Point(Utility.cosDegrees(mirrorStart = 180.0f - f2) * f, Utility.sinDegrees(mirrorStart) * f);
            float mirrorEnd;
            this.mirrorEndPoint = new Point(Utility.cosDegrees(mirrorEnd = 180.0f - f3) * f, f * Utility.sinDegrees(mirrorEnd));
            this.owner = enemy;
        }

        // Clamps an aim angle to the shoot angle limits, mirrored when facing left.
        public float clampAngle(float f) {
            // Example with limits 30 and -30, so lower is 330: an input of 50 returns 30 and 300
            // returns 330. For the left half, 130 mirrors to 50, which is over 30, so it returns
            // 150; 150 mirrors to 30 and passes through unchanged.
            float angle = Utility.normalizeAngle(f);
            float upper = this.minAngle;
            float lower = Utility.normalizeAngle(this.maxAngle);
            if (!(angle <= 90.0f) && !(angle >= 270.0f)) {
                float mirrored = Utility.normalizeAngle(180.0f - angle);
                if (mirrored < 90.0f && mirrored > upper) {
                    return Utility.normalizeAngle(180.0f - upper);
                }
                if (mirrored > 270.0f && mirrored < lower) {
                    return Utility.normalizeAngle(180.0f - lower);
                }
            } else {
                if (angle <= 90.0f && angle > upper) {
                    return upper;
                }
                if (angle >= 270.0f && angle < lower) {
                    return lower;
                }
            }
            return Utility.normalizeAngle(f);
        }

        /**
         * Compares squared lengths, so no square root is taken.
         */
        public final boolean isInsideRadius(float f, float f2) {
            float radius = this.radius;
            return f * f + f2 * f2 <= radius * radius;
        }

        /**
         * Facing right (z false), the cone's centre is shifted left by centerOffset, and the point
         * must lie within the radius, on the start ray's side and off the end ray's side. Facing
         * left, the centre shifts right and the mirror rays are tested with the sides swapped.
         */
        public boolean contains(float f, float f2, boolean z) {
            boolean screenActive = Enemy.this.isScreenActive();
            boolean inside = false;
            if (!screenActive) {
                return false;
            }
            Point ownerPosition = this.owner.position;
            float ownerY = ownerPosition.y;
            if (!z) {
                float dx = f - (ownerPosition.x - this.centerOffset);
                float dy = f2 - ownerY;
                if (isInsideRadius(dx, dy)) {
                    Point start = this.startPoint;
                    if (isOnSameSide(start.x, start.y, dx, dy)) {
                        Point end = this.endPoint;
                        if (!isOnSameSide(end.x, end.y, dx, dy)) {
                            inside = true;
                        }
                    }
                }
                return inside;
            }
            float dx = f - (ownerPosition.x + this.centerOffset);
            float dy = f2 - ownerY;
            if (isInsideRadius(dx, dy)) {
                Point mirrorStart = this.mirrorStartPoint;
                if (!isOnSameSide(mirrorStart.x, mirrorStart.y, dx, dy)) {
                    Point mirrorEnd = this.mirrorEndPoint;
                    if (isOnSameSide(mirrorEnd.x, mirrorEnd.y, dx, dy)) {
                        inside = true;
                    }
                }
            }
            return inside;
        }

        /**
         * Adds the centre offset and shoot angle limits that clampAngle and contains use.
         */
        public Range(float f, float f2, float f3, Enemy enemy, float centerOffset, float minAngle, float maxAngle) {
            this(f, f2, f3, enemy);
            this.centerOffset = centerOffset;
            this.minAngle = minAngle;
            this.maxAngle = maxAngle;
            Utility.cosDegrees(minAngle);
            Utility.sinDegrees(minAngle);
            Utility.cosDegrees(maxAngle);
            Utility.sinDegrees(maxAngle);
            float mirrorMin = 180.0f - minAngle;
            Utility.cosDegrees(mirrorMin);
            Utility.sinDegrees(mirrorMin);
            float mirrorMax = 180.0f - maxAngle;
            Utility.cosDegrees(mirrorMax);
            Utility.sinDegrees(mirrorMax);
        }

        /**
         * Sign of the 2D cross product: true when (f3, f4) is on or clockwise of the ray (f, f2)
         * in standard axes. For example, the ray (1,0) gives true for (0,-1) and false for (0,1).
         */
        public final boolean isOnSameSide(float f, float f2, float f3, float f4) {
            return -f * f4 + f2 * f3 >= 0.0f;
        }
    }
}
