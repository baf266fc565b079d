package com.taltavik.newgameproject.player;

import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.controller.ControllerListener;
import com.taltavik.gamemanager.spawnpoints.Respawner;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.BulletSpawner;
import com.taltavik.newgameproject.DynamicChanges;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.PlayerSupplies;
import com.taltavik.newgameproject.player.drone.Drone;
import com.taltavik.newgameproject.player.guns.Gun;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.inputmapping.AG2Action;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

import java.util.concurrent.atomic.AtomicReference;

/**
 * The player's plane (map type 100). The PlayerStateManager moves it: plane fly eases the plane
 * toward anchorPosition, which the gameplay view drags through dragOffset. Shooting is done by the
 * BulletSpawner children the map attaches to it. A hit (event 10) takes the hitter's health from
 * the plane's; at zero the manager enters the die state, which respawns the plane.
 */
public class Player extends GameObject implements ControllerListener {
    public static float moveSpeed = 8;
    public static float deathPushSpeed = 6;
    /** Skeleton time scale of the player, read by bullets that follow it. */
    public static float animationTime = 1;
    /** Time scale of every player; the gameplay view eases it for slow motion. */
    public static float speedScale = 1;

    public PlayerStateManager stateManager;
    public AnimIds animIds = new AnimIds();
    public VictoryAnimations victoryAnimations = new VictoryAnimations();
    public SkeletonHolder skeletonHolder = new SkeletonHolder();
    public ReviveEffect reviveEffect = new ReviveEffect();

    public int playerId;
    public int playerState;
    public int characterType;
    public int environmentType;
    public int stageIndex;
    public int gunType;
    public float moveAngle;
    public float movementInput;
    public float displayScale = 1;
    public float powerupSpeedMultiplier = 1.5f;
    public float speedLerpFactor = 0.1f;
    public float maxPlatformDeltaY = 30;
    public float heightOffset;
    public float chargeValue;
    public float maxChargeValue = 100;

    public boolean leftPressed, rightPressed;
    public boolean movementBlocked;
    public boolean isMoving;
    public boolean isFiring;
    public boolean isDead;
    public boolean isImmune;
    public boolean isInvincible;
    public boolean isShrunk;
    public boolean isOnHoverBoard;
    public boolean isInDropPod;
    public boolean respawning;
    public boolean revived;
    public boolean shakeTriggered;
    public boolean attachmentReleased;

    public Point anchorPosition = new Point();
    public Point dragOffset = new Point();
    public Point targetPoint = new Point();
    public Point targetPosition;
    public AtomicReference<Entity> attachment = new AtomicReference<>();
    public Point fallbackRespawnPoint;
    public ArrayList<Point> respawnPoints = new ArrayList<>();

    public GameObject attachedObject;
    public Entity shieldEntity;
    public Entity rideTarget;
    public SpineSkeleton gunSkeleton;
    public Timer throwCoolDown = new Timer(1);
    public DictionaryKeyValue<Integer, Drone> drones = new DictionaryKeyValue<>();
    public AG2Action[] allowedActions;

    public Bone bodyBone, footBone, gunAnchor, frontMuzzle, leftMuzzle, rightMuzzle, muzzleBone, secondaryMuzzleBone;

    public Player(EntityMapInfo mapInfo) {
        super(100, mapInfo);
        // The entity's own id keys the player's guns (PlayerSupplies) and inventory.
        playerId = id;
        BitmapCacher.loadPlayerSkin(PlayerProfile.getEquippedSkin());
        animation = new SkeletonAnimation(this, BitmapCacher.playerSkeleton);
        gunSkeleton = animation.spineSkeleton;
        collision = new CollisionSpine(animation.spineSkeleton.skeleton);
        collision.setLayer("playerLayer");
        bodyBone = findSpineBone("body");
        footBone = findSpineBone("foot");
        gunAnchor = findSpineBone("gun");
        muzzleBone = findSpineBone("shootBone");
        secondaryMuzzleBone = findSpineBone("shootBone2");
        frontMuzzle = findSpineBone("muzzleFront");
        leftMuzzle = findSpineBone("muzzleLeft");
        rightMuzzle = findSpineBone("muzzleRight");
        heightOffset = collision.getHeight() / 2;
        // Episode 11 is the underwater stage (2); its bullets and enemies use the water effects.
        stageIndex = environmentType = LevelInfo.isEpisode11() ? 2 : 1;
        targetPosition = targetPoint;
        setHealthAndMax(Float.parseFloat(mapInfo.attributes.getOrDefault("HP", "100")) * DynamicChanges.getPlayerHpMultiplier());
        anchorPosition.set(position);
        stateManager = new PlayerStateManager(this);
    }

    // The eight aim directions; 0 is right and angles grow counter-clockwise, as the bullets use.
    public static int getAngleUpRight() {
        return 45;
    }

    public static int getAngleUpLeft() {
        return 135;
    }

    public static int getAngleDownLeft() {
        return 225;
    }

    public static int getAngleDownRight() {
        return 315;
    }

    public Bone getCenterPoint() {
        return bodyBone != null ? bodyBone : animation.spineSkeleton.skeleton.getRootBone();
    }

    public Bone getMuzzleBone() {
        return muzzleBone != null ? muzzleBone : getCenterPoint();
    }

    public Bone getSecondaryMuzzleBone() {
        return secondaryMuzzleBone != null ? secondaryMuzzleBone : getMuzzleBone();
    }

    public Bone getMuzzlePosition() {
        return isUsingSecondaryMuzzle() ? getSecondaryMuzzleBone() : getMuzzleBone();
    }

    /** The gun points the way the muzzle bone does. */
    public float getAimAngle() {
        return getMuzzleBone().getWorldRotationX();
    }

    /** getAimAngle snapped to the nearest of the eight aim directions. */
    public int getAimDirection() {
        int direction = Math.round(getAimAngle() / 45) * 45 % 360;
        return direction < 0 ? direction + 360 : direction;
    }

    public boolean isUsingSecondaryMuzzle() {
        return sizeIndex == -1 && secondaryMuzzleBone != null;
    }

    public boolean usesAltMuzzle() {
        return frontMuzzle != null && leftMuzzle != null && rightMuzzle != null;
    }

    public float getCharge() {
        return chargeValue / maxChargeValue * 100;
    }

    public float getHP() {
        return health;
    }

    public float getMaxHP() {
        return maxHealth;
    }

    public void addHealth(float amount) {
        health = Math.min(maxHealth, health + amount);
    }

    /** A health pickup fills the plane up. */
    public void onHealthCollected() {
        addHealth(maxHealth);
    }

    /** The HUD's next button ends the level through the victory state. */
    public void goToNextLevel() {
        stateManager.startVictory();
    }

    public boolean isDying() {
        return stateManager.isDying();
    }

    public boolean isDead() {
        return isDead || health <= 0;
    }

    public boolean isAlive() {
        return !isDead();
    }

    public boolean isInAir() {
        return stateManager.currentState.priority == 122;
    }

    public boolean isDashing() {
        return isInAir();
    }

    /** Riding the hover board is the plane's only slide. */
    public boolean isSliding() {
        return isOnHoverBoard;
    }

    public boolean isAttacking() {
        return isFiring;
    }

    public boolean isStopped() {
        return isFrozen || movementBlocked;
    }

    public boolean isPaused() {
        return isPaused;
    }

    /** The special is the adrenaline booster (item type 7) while it runs. */
    public boolean isSpecialActive() {
        return PlayerInventory.getEquippedItem(this).itemType == 7 && PlayerInventory.getInventory(this).isActive();
    }

    public boolean canShoot() {
        return !isDead() && !isFrozen && stateManager.currentState.priority == 121;
    }

    public boolean canTakeDamage() {
        return !isDying() && !reviveEffect.isActive() && stateManager.currentState.priority != 24;
    }

    /** The plane flies, so any safe point will do. */
    public boolean canRespawnInAir() {
        return true;
    }

    public boolean qualifiesForAchievement() {
        return health == maxHealth;
    }

    public boolean hasGun() {
        return gunType != 0;
    }

    public void dropGuns() {
        Gun gun = PlayerSupplies.getGun(this, gunType);
        if (gun != null) gun.destroy();
        gunType = 0;
    }

    /** The tutorial limits the actions the plane answers to; null allows every action. */
    public void setActions(AG2Action[] actions) {
        allowedActions = actions;
    }

    public boolean isAllowed(AG2Action action) {
        if (allowedActions == null) return true;
        for (int i = 0; i < allowedActions.length; i++) {
            if (allowedActions[i] == action) return true;
        }
        return false;
    }

    /** Left and right steer the move states, stop holds the plane where it is. */
    @Override
    public void actionPressed(AG2Action action) {
        if (!isAllowed(action)) return;
        if (action == AG2Action.LEFT) leftPressed = true;
        else if (action == AG2Action.RIGHT) rightPressed = true;
        else if (action == AG2Action.STOP_PLAYER) movementBlocked = true;
    }

    @Override
    public void actionReleased(AG2Action action) {
        if (action == AG2Action.LEFT) leftPressed = false;
        else if (action == AG2Action.RIGHT) rightPressed = false;
        else if (action == AG2Action.STOP_PLAYER) movementBlocked = false;
    }

    /** The plane aims in eight directions. */
    @Override
    public boolean isEightWay() {
        return true;
    }

    @Override
    public void resetActions() {
        leftPressed = rightPressed = false;
        movementBlocked = false;
        isFiring = false;
        movementInput = 0;
        dragOffset.set(0, 0);
    }

    public void addDrone(Drone drone) {
        drones.put(drone.typeId, drone);
    }

    public boolean hasDrone(int id) {
        return drones.containsKey(id);
    }

    public void removeDrone(int id) {
        Drone drone = drones.remove(id);
        if (drone != null) drone.setRemoved(true);
    }

    public void onDroneDestroyed(Drone drone) {
        drones.remove(drone.typeId);
    }

    public void detachObject() {
        attachedObject.resetParent();
        attachedObject = null;
    }

    public void updateAttachedObject() {
        attachedObject.position.x = position.x;
        attachedObject.position.y = position.y;
    }

    public void setPositionOnPlatform(float x, float y) {
        position.x = x;
        position.y = y;
        anchorPosition.set(x, y);
    }

    /** A drop pod puts the plane down here; it then eases from this point. */
    public void teleportTo(float x, float y) {
        position.x = x;
        position.y = y;
        anchorPosition.set(x, y);
        velocity.set(0, 0);
    }

    /** A scrolling object hands its horizontal speed to the players it carries. */
    public void setSpeedX(float speedX, boolean relative) {
        this.speedX = relative ? this.speedX + speedX : speedX;
    }

    /** Kills the plane at once, whatever its health. */
    public void die() {
        health = 0;
        stateManager.onPlayerDie(null, 0, true);
    }

    public void respawnAt(Respawner.SpawnPointInfo spawnPoint) {
        position.x = spawnPoint.position.x;
        position.y = spawnPoint.position.y;
        anchorPosition.set(position.x, position.y);
        velocity.set(0, 0);
        revive();
    }

    /** Back to full health in plane fly, immune for the revive time. */
    public void revive() {
        health = maxHealth;
        isDead = false;
        respawning = false;
        reviveEffect.activate();
        stateManager.changeState(stateManager.getPlaneFlyState());
        // The die state stopped the guns.
        onLaserEnd();
    }

    /** The laser booster is over (or the plane is back): the gun spawners it paused fire again. */
    public void onLaserEnd() {
        for (int i = 0; i < children.size(); i++) {
            if (children.get(i).typeId == 353) ((BulletSpawner) children.get(i)).setEnabled(true);
        }
    }

    /** The victory animation's event stops the plane's guns. */
    public void onVictoryEvent() {
        for (int i = 0; i < children.size(); i++) {
            if (children.get(i) instanceof BulletSpawner) ((BulletSpawner) children.get(i)).setSpawning(false);
        }
    }

    public void printDebugInfo() {
        com.taltavik.debug.Debug.print("Player " + playerId + " at " + position + " hp " + health + "/" + maxHealth + " state " + stateManager.currentState.priority);
    }

    /** A hit takes damage from health; at zero the die state starts, else the hurt state. */
    public void takeHit(Entity source, float damage) {
        if (damage <= 0 || isImmune || isInvincible || !canTakeDamage()) return;
        health -= damage;
        if (health <= 0) {
            health = 0;
            isDead = true;
            stateManager.onPlayerDie(source, source != null && source.isProjectile ? 3 : 2, true);
        } else if (stateManager.currentState.priority == 121) {
            stateManager.changeState(stateManager.getState(15));
        }
    }

    @Override
    public void onAttachedTo(Entity source, float damage) {
        takeHit(source, damage);
    }

    @Override
    public void onChildAdded(int index, Entity child) {
        if (index == 10) {
            // The hitter's health is the damage it carries.
            takeHit(child, child.health);
        } else if (index == 612) {
            stateManager.startVictory();
        } else {
            super.onChildAdded(index, child);
        }
    }

    /** One frame of the plane: drag, state, firing, immunity (revive or shield) and the aim point. */
    @Override
    public void updateLogic() {
        deltaTime = ViewGameplay.getTimeScale();
        animationTime = deltaTime;
        // The drag moves the anchor; plane fly eases the plane toward it.
        anchorPosition.x = Math.max(PolygonMap.cameraRect.getLeft(), Math.min(PolygonMap.cameraRect.getRight(), anchorPosition.x + dragOffset.x));
        anchorPosition.y = Math.max(PolygonMap.cameraRect.getTop(), Math.min(PolygonMap.cameraRect.getBottom(), anchorPosition.y + dragOffset.y));
        dragOffset.set(0, 0);
        float lastPositionX = position.x, lastPositionY = position.y;
        stateManager.update();
        stateManager.revertState();
        isMoving = lastPositionX != position.x || lastPositionY != position.y;
        isFiring = canShoot();
        reviveEffect.update();
        // The shield booster keeps the plane immune until its timer or the laser removes it.
        isImmune = reviveEffect.isActive() || shieldEntity != null && !shieldEntity.isRemoved();
        Bone center = getCenterPoint();
        targetPoint.set(center.getWorldX(), center.getWorldY());
    }

    @Override
    public void updateBody() {
        updateLogic();
        animation.spineSkeleton.skeleton.setFlipX(sizeIndex == -1);
        animation.spineSkeleton.skeleton.getRootBone().setScale(getScaleX() * displayScale, getScaleY() * displayScale);
        animation.update();
        collision.updateBounds();
    }

    @Override
    public void drawBody(PolygonSpriteBatch graphicsContext, Point cameraPoint) {
        // Blinks while the revive immunity runs.
        if (reviveEffect.isActive() && reviveEffect.timer.getElapsedFrames() / 4 % 2 == 1) return;
        SpineSkeleton.drawAtPoint(graphicsContext, animation.spineSkeleton.skeleton, cameraPoint);
    }

    @Override
    public void handleAnimationEvent(int event, float time, String value) {
        stateManager.onAnimationEvent(event, time, value);
    }

    @Override
    public void handleAnimationComplete(int animationId) {
        // The states take an ended animation through onDamage.
        stateManager.onDamage(animationId);
    }

    @Override
    public void onTick() {
    }

    @Override
    public boolean canInteractWith(GameObject other) {
        return false;
    }

    @Override
    public void release2() {
        if (stateManager != null) stateManager.clearState();
        stateManager = null;
        Respawner.release(this);
        drones.clear();
        super.release2();
    }

    public static class AnimIds {
        public final int diePierce = PlatformService.hashString("diePierce");
        public final int dieFallForward = PlatformService.hashString("dieFallForward");
        public final int dieFallBackward = PlatformService.hashString("dieFallBackward");
        public final int dieDefault = PlatformService.hashString("die");
        public final int emptyIdle = PlatformService.hashString("idle");
        public final int hurtPierce = PlatformService.hashString("hurtPierce");
        public final int hurtGatling = PlatformService.hashString("hurtGatling");
        public final int hurtPistol = PlatformService.hashString("hurtPistol");
        public final int hurtShrinkRay = PlatformService.hashString("hurtShrinkRay");
        public final int hurtDefault = PlatformService.hashString("hurt");
    }

    public static class VictoryAnimations {
        public final int victoryStart = PlatformService.hashString("victoryStart");
        public final int victoryLoop = PlatformService.hashString("victoryLoop");
        public final int altVictoryStart = PlatformService.hashString("victoryStart2");
        public final int altVictoryLoop = PlatformService.hashString("victoryLoop2");
    }

    /** Brings the skeleton's pose and the collision up to date after a forced animation change. */
    public class SkeletonHolder {
        public void refresh() {
            animation.spineSkeleton.skeleton.updateWorldTransform();
            collision.updateBounds();
        }
    }

    /** Immunity after a revive or respawn; the plane blinks while it lasts. */
    public class ReviveEffect {
        public Timer timer = new Timer(2);

        public void activate() {
            timer.restart();
            isImmune = true;
        }

        public boolean isActive() {
            return timer.isRunning();
        }

        public void update() {
            if (timer.isRunning() && timer.tick()) {
                timer.stop();
                isImmune = false;
            }
        }
    }
}
