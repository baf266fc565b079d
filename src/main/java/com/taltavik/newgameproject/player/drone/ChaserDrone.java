package com.taltavik.newgameproject.player.drone;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.playerbullets.HomingBullet;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.player.guns.HomingGun;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.platform.SpineSkeleton;

import com.esotericsoftware.spine.Bone;

/**
 *  SYSTEM INFO:
 *  - Uses SpineSkeleton for animation (bone-based)
 *  - Fires homing bullets from bone13
 *  - Changes animation based on ammo
 *  - Finds closest target automatically
 *  - Uses PolygonMap.findClosestObject(...) to acquire targets
 *
 *  CONFIG USED:
 *  - standLoop, attackLoop from ChaserDrone.csv
 *  - Ammo and angle read from InformationCenter
 *
 */

public class ChaserDrone extends Drone {

    // Bone for homing bullet origin
    public Bone muzzleBone;

    // Duplicate destruction guard
    public boolean isDestroying2 = false;

    // Current locked-on target
    public Entity target;

    // Cached homing gun whose bullet data is copied when firing
    public HomingGun homingGun;

    // Alternate animation ID used when attacking
    public int alternateAnimation = Constants.PlayerDrone.healerDroneShoot;

    // Shared config
    public static ConfigrationAttributes config;

    // === Static Methods ===
    /**
     * Loads shared configuration.
     */
    public static void loadConfig() {
        // Must run before any ChaserDrone is constructed, because loadAnimations and
        // initExplosions read this shared config.
        config = new ConfigrationAttributes("Configs/GameObjects/Player/Drone/ChaserDrone.csv");
    }

    public static void clearConfig()
    {
        config = null;
    }
    /**
     * Spawns the drone for the given player.
     * @param player The owner player
     * @return false if a drone of this type already exists (it is removed), true if successfully spawned
     */
    public static boolean spawn(Player player)
    {
        // 88 is the same id the constructor passes to Drone. Spawning while one already exists
        // toggles it off: the existing drone is removed and no new one is made.
        int ID = 88;
        if (player.hasDrone(ID))
        {
            player.removeDrone(ID);
            return false;
        }

        ChaserDrone drone =  new ChaserDrone(player, player.position.x, player.position.y);
        register(player, drone, "ChaserDrone" + drone.instanceId);
        return true;
    }

    /**
     * Disposes and clears the shared configuration.
     */
    public static void init()
    {
        // Unlike clearConfig, this disposes the config before dropping the reference.
        if(config != null) {
            config.dispose();
        }
        config = null;
    }
    // === Constructors ===
    /**
     * Constructs a new ChaserDrone for the given player at the given position.
     * @param player The owning player.
     * @param x The initial x-position.
     * @param y The initial y-position.
     */
    public ChaserDrone(Player player, float x, float y) {
        super(player, 88, x, y);

        // Load ammo and firing angle from global store
        this.ammo = Integer.parseInt(InformationCenter.getAttribute(1, "chaserDrone"));
        // Snapshot of the starting ammo so resetAmmo can restore it later.
        this.maxAmmo = this.ammo;
        this.angle = Float.parseFloat(InformationCenter.getAttribute(0, "chaserDrone"));

        // Get muzzle bone for homing bullet spawn
        muzzleBone = animation.spineSkeleton.skeleton.findBone("bone13");

        // Must come before the setAnimation call below, which starts the fly animation with
        // frameCounter.
        loadAnimations();
        initExplosions(ChaserDrone.config);

        // Pre-mix animations for smooth transitions
        animation.spineSkeleton.setMixSilently(Constants.PlayerDrone.healerDroneFly, alternateAnimation, 0.1f);
        animation.spineSkeleton.setMixSilently(alternateAnimation, Constants.PlayerDrone.healerDroneFly, 0.1f);

        // Start flying animation
        animation.setAnimation(Constants.PlayerDrone.healerDroneFly, false, frameCounter);
    }

    // === Release ===
    @Override
    public void release2() {
        // Re-entry guard for the release chain. It is reset at the end so a later call runs again.
        if (isDestroying2) return;
        isDestroying2 = true;

        muzzleBone = null;

        target = null;

        super.release2();
        isDestroying2 = false;
    }

    // === Initialization ===
    /**
     * Loads animation settings from config.
     */
    public final void loadAnimations() {
        // frameCounter holds standLoop and is passed with the fly animation. lastFrame2 holds
        // attackLoop and is passed with the attack animation. Non-numeric values throw
        // NumberFormatException.
        frameCounter = readIntAttribute(ChaserDrone.config, "standLoop");
        lastFrame2 = readIntAttribute(ChaserDrone.config, "attackLoop");
    }

    // === Core Logic ===
    @Override
    public void updateLogic() {

    }

    @Override
    public void onTick() {
        // Retargets on every tick to the closest object within 5000. A null result makes
        // updateBody follow the owner's direction and makes fireHoming do nothing.
        target = PolygonMap.getInstance().findClosestObject(position, 5000, null);
    }

    @Override
    public void onReady() {
        // Sets a 200x200 box centred on the drone. For example, position (500, 300) gives left
        // 400, right 600, top 200 and bottom 400.
        left = position.x - 100;
        right = position.x + 100;
        top = position.y - 100;
        bottom = position.y + 100;
    }

    @Override
    public void deallocate() {
    }

    @Override
    public void createSkeleton() {
        BitmapCacher.loadChaserDrone();
        animation = new SkeletonAnimation(this, BitmapCacher.chaserDroneSkeleton, true);
    }

    // === Animation Events ===
    @Override
    public void handleAnimationEvent(int eventIndex, float animationTime, String animationName) {
        // Event 10 fires a shot. Events 60 and 70 use explosions, which initExplosions sets only
        // when config was non-null.
        switch (eventIndex) {
            case 10:
                fireHoming();
                return;
            case 60:
                explosions.onStop();
                return;
            case 70:
                explosions.onStart();
                explosions.spawnExplosions();
                return;
            default:
                return;
        }
    }

    @Override
    public boolean canInteractWith(GameObject other) {
        return false;
    }

    /**
     * Handles end animation events (destroyed, flying loop, attack loop).
     * @param eventIndex The animation ID.
     */
    @Override
    public void handleEvent(int eventIndex) {
        // The destroyed check comes first so that removal still happens at zero ammo. The ammo
        // check comes next, so an empty drone switches to the destroyed animation when any
        // animation ends, and that end then reaches the first branch.
        if (eventIndex == Constants.PlayerDrone.healerDroneDestroyed) {
            setRemoved(true);
            owner.onDroneDestroyed(this);
        } else if (ammo <= 0) {
            animation.setAnimation(Constants.PlayerDrone.healerDroneDestroyed, false, 1);
        } else if (eventIndex == Constants.PlayerDrone.healerDroneFly) {
            // Attacks only with a target and when isOffScreen (the camera lock state) is false.
            // Otherwise the fly animation loops.
            if (target != null && !isOffScreen()) {
                animation.setAnimation(alternateAnimation, false, lastFrame2);
            } else {
                animation.setAnimation(Constants.PlayerDrone.healerDroneFly, true, frameCounter);
            }
        } else if (eventIndex == alternateAnimation) {
            // Fly restarts without looping, so its end calls handleEvent again and the target is
            // re-checked.
            animation.setAnimation(Constants.PlayerDrone.healerDroneFly, false, frameCounter);
        }
    }

    // === State Handling ===
    @Override
    public void enterHoldState() {
        animation.setAnimation(Constants.PlayerDrone.healerDroneFly, true, -1);
    }

    @Override
    public void enterStandState() {
        animation.setAnimation(Constants.PlayerDrone.healerDroneFly, true, frameCounter);
    }

    // === Rendering & Update ===
    @Override
    public void drawBehind(com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch g, Point cameraPosition) {

    }

    @Override
    public void drawBody(com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch g, Point cameraPosition) {
        drawSprite(g, cameraPosition);
        SpineSkeleton.drawAtPoint(g, animation.spineSkeleton.skeleton, cameraPosition);
    }

    @Override
    public boolean isVisibleIn(Rect rect) {
        // Always reports visible, so a Rect check never hides the drone.
        return true;
    }

    @Override
    public void updateBody() {
        // Handle ammo depletion or target absence
        if (ammo <= 0) {
            animation.setAnimation(Constants.PlayerDrone.healerDroneDestroyed, false, 1);
        } else if (target != null) {
            // Equal x faces right (1).
            faceTarget(target);
        } else {
            animation.setAnimation(Constants.PlayerDrone.healerDroneFly, false, frameCounter);
            syncDirectionWithOwner();
        }

        if (explosions != null) explosions.update();
        // Flip the skeleton when facing left
        animation.spineSkeleton.skeleton.setFlipX(sizeIndex == -1);
        // Runs after sizeIndex has been decided above, so the skeleton is updated with this
        // frame's facing.
        animation.update();
    }

    /**
     * Fires a homing bullet from the chaser's muzzle bone in the facing direction.
     * Bullet type comes from HomingGun.
     */
    public final void fireHoming()
    {
        // The target may have gone null since the attack animation started.
        if (target == null) {
            return;
        }

        float x = muzzleBone.getWorldX();
        float y = muzzleBone.getWorldY();

        float startBullerO = 10.0f;
        float bulletAngle = 0;
        float stAngle = 0;
        // Any sizeIndex other than 1 aims at 180.
        if (sizeIndex == 1) {
            stAngle = 0;
        }
        else {
            stAngle = 180;
        }
        bulletAngle = stAngle;
        // Gives (1, -0) at 0 degrees and (-1, -0) at 180 degrees.
        float horizontalDirection = Utility.cosDegrees(stAngle);
        float verticalDirection = -Utility.sinDegrees(stAngle);

        float xOffset = 0;
        float yOffset = 0;
        // bulletAngle is only 0 or 180 here, so the muzzle point is always moved by a yOffset of
        // -10.
        if (bulletAngle == 90) {
            xOffset = startBullerO * -sizeIndex;
        }
        else if (bulletAngle == 270) {
            xOffset = startBullerO * sizeIndex;
        }
        else if (bulletAngle == 0 || bulletAngle == 180) {
            yOffset = -startBullerO;
        }

        x += xOffset;
        y += yOffset;

        // The bullet box is 70% of the drone's scale, for example 0.7 by 0.7 at scale 1.
        float collisionBoxWidth = getScaleX() * 0.7f;
        float collisionBoxHeight = getScaleY() * 0.7f;

        // The rotation is the facing plus 180: 180 when facing right, and 360 passed to
        // normalizeAngle when facing left.
        bulletAngle = Utility.normalizeAngle(stAngle + 180);

        // targetEntity is set to the drone itself, not to target.
        bulletData.targetEntity = this;

        // The owner's HomingGun is fetched once and cached. Only these four visual fields are
        // copied from it; setParams fills the rest.
        if (homingGun == null) {
            homingGun = (HomingGun) HomingGun.getInstance(owner);
        }

        bulletData.hitEffect = homingGun.bulletData.hitEffect;
        bulletData.name = homingGun.bulletData.name;
        bulletData.animationName = homingGun.bulletData.animationName;
        bulletData.trailType = homingGun.bulletData.trailType;

        bulletData.setParams(x, y, horizontalDirection, verticalDirection, collisionBoxWidth, collisionBoxHeight, bulletAngle, angle, false, zOrder - 1);

        Bullet bullet = HomingBullet.spawn(bulletData);

        // Ammo drops only when a bullet was actually spawned and infinite ammo is off, so a failed
        // spawn costs nothing.
        if (bullet != null && !Debug.infiniteAmmo) {
            ammo--;
        }
        if (bullet != null) {
            bullet.scoreAwarded = true;
        }
    }

}
