/*
 * Heavy drone that follows the closest object within 5000 units, turns its body bone toward it and
 * launches rockets from a muzzle bone until its ammo runs out. onTick picks the target and
 * updateBody aims and eases the body rotation. handleEvent alternates the fly and shoot clips, a
 * track-10 animation event calls fireRocket, and finishing the destroyed clip removes the drone
 * and tells its owner. The static config must be loaded with loadConfig before construction,
 * because loadAnimations and initExplosions read it. Each shot reuses the inherited bulletData,
 * refilled from the owner's RocketLauncher1.
 */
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
import com.taltavik.newgameproject.bullets.playerbullets.Rocket;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.player.guns.RocketLauncher1;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.platform.SpineSkeleton;

import com.esotericsoftware.spine.Bone;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

/**
 * Heavy attacker drone that rotates to track a target and fires rockets from its muzzle.
 */
public class HeavyDrone extends Drone {
    /**
     * Shared by every HeavyDrone; null until loadConfig runs, released and cleared by init or just
     * dropped by clearConfig.
     */
    public static ConfigrationAttributes config;
    public Entity target;
    /**
     * Angle from the muzzle to the target, written by both fireRocket and updateBody; updateBody
     * reads the previous value before recomputing it.
     */
    public float aimAngle;
    /**
     * True only while release2 runs, so a nested call to release2 returns at once instead of
     * releasing twice.
     */
    public boolean disposing = false;
    public Bone muzzleBone;
    public Bone bodyBone;
    public Point targetPoint;
    public RocketLauncher1 rocketLauncher;

    public HeavyDrone(Player owner, float x, float y) {
        super(owner, 87, x, y);

        // Ammo and maxAmmo both start from the shop value, so the drone starts full; angle is
        // later passed to every rocket's setParams.
        ammo = Integer.parseInt(InformationCenter.getItemValue(1, "heavyDrone"));
        angle = Float.parseFloat(InformationCenter.getItemValue(0, "heavyDrone"));
        maxAmmo = ammo;

        setUpdateInterval(30);

        // The skeleton must contain bones with these names, since updateBody and fireRocket use
        // both bones without null checks.
        muzzleBone = animation.spineSkeleton.skeleton.findBone("bone13");
        bodyBone = animation.spineSkeleton.skeleton.findBone("heavyBone");

        // A 0.1 mix is set in both directions so switching between the fly and shoot clips blends
        // instead of snapping.
        animation.spineSkeleton.setMixSilently(Constants.PlayerDrone.heavyDroneFly, Constants.PlayerDrone.heavyDroneShoot, 0.1f);
        animation.spineSkeleton.setMixSilently(Constants.PlayerDrone.heavyDroneShoot, Constants.PlayerDrone.heavyDroneFly, 0.1f);
        // loadAnimations must run before the first setAnimation, which passes frameCounter as read
        // from config.
        loadAnimations();
        initExplosions(config);
        animation.setAnimation(Constants.PlayerDrone.heavyDroneFly, false, frameCounter);

        // Scratch point reused by updateBody for the muzzle position.
        targetPoint = new Point();
    }

    /**
     * Releases any loaded config and clears the reference; loadConfig must run again before the
     * next drone is built.
     */
    public static void init() {
        if (config != null) {
            config.release();
        }
        config = null;
    }

    /**
     * Toggle on drone id 87: if the player already has one it is removed and false returned,
     * otherwise a new drone is created at the player's position, registered under "HeavyDrone"
     * plus its instance id, and true returned.
     */
    public static boolean trySpawn(Player player) {
        if (player.hasDrone(87)) {
            player.removeDrone(87);
            return false;
        }

        HeavyDrone drone = new HeavyDrone(player, player.position.x, player.position.y);
        Drone.register(player, drone, "HeavyDrone" + drone.instanceId);
        return true;
    }

    /**
     * Drops the reference without calling release, unlike init.
     */
    public static void clearConfig() {
        config = null;
    }

    public static void loadConfig() {
        config = new ConfigrationAttributes("Configs/GameObjects/Player/Drone/HeavyDrone.csv");
    }

    @Override
    public void createSkeleton() {
        BitmapCacher.loadHeavyDroneAssets();
        this.animation = new SkeletonAnimation(this, BitmapCacher.heavyDroneSkeleton, true);
    }

    @Override
    public void onTick() {
        // A null result from findClosestObject sends updateBody to its fly branch and makes
        // fireRocket return without firing.
        target = PolygonMap.getInstance().findClosestObject(position, 5000, null);
    }

    @Override
    public boolean canInteractWith(GameObject obj) {
        return false;
    }

    @Override
    public void onReady() {
        // Bounds form a 200 by 200 box around the position: a drone at (500, 300) spans 400 to 600
        // horizontally and 200 to 400 vertically.
        left = position.x - 100;
        right = position.x + 100;
        top = position.y - 100;
        bottom = position.y + 100;
    }

    @Override
    public void drawBehind(PolygonSpriteBatch g, Point drawPoint) {
    }

    @Override
    public void drawBody(PolygonSpriteBatch g, Point drawPoint) {
        drawSprite(g, drawPoint);
        SpineSkeleton.drawAtPoint(g, animation.spineSkeleton.skeleton, drawPoint);
    }

    @Override
    public boolean isVisibleIn(Rect rect) {
        return true;
    }

    @Override
    public void updateLogic() {
    }

    /**
     * frameCounter and lastFrame2 are the standLoop and attackLoop config values, passed as the
     * third argument when the fly and shoot clips start.
     */
    public final void loadAnimations() {
        frameCounter = readIntAttribute(config, "standLoop");
        lastFrame2 = readIntAttribute(config, "attackLoop");
    }

    /**
     * Called from handleAnimationEvent on track 10, so rockets leave on the shoot clip's event
     * rather than on a timer.
     */
    public final void fireRocket() {
        if (target == null) return;

        Point muzzle = new Point(muzzleBone.getWorldX(), muzzleBone.getWorldY());
        // Aim is measured from the muzzle bone's world position rather than the drone's position.
        aimAngle = (float) Utility.negativeAngleBetweenPoints(muzzle, target.position);

        float bulletVx = Utility.cosDegrees(aimAngle);
        float bulletVy = -Utility.sinDegrees(aimAngle);

        // The launcher is fetched from the owner once and cached; its bullet settings supply the
        // hit effect, name, trail and animation copied below.
        if (rocketLauncher == null) {
            rocketLauncher = (RocketLauncher1) RocketLauncher1.getGun(owner);
        }

        bulletData.hitEffect = rocketLauncher.bulletData.hitEffect;
        bulletData.name = rocketLauncher.bulletData.name;
        bulletData.trailType = rocketLauncher.bulletData.trailType;
        bulletData.animationName = rocketLauncher.bulletData.animationName;

        // Rockets get 0.7 of the drone's scale, rotation aimAngle minus 180 (an aim of 30 gives
        // -150) and a layer one above the drone.
        bulletData.setParams(muzzle.x, muzzle.y, bulletVx, bulletVy, getScaleX() * 0.7f, getScaleY() * 0.7f, aimAngle - 180, angle, false, zOrder + 1);

        bulletData.targetEntity = this;
        Bullet bullet = Rocket.spawn(bulletData);
        if (bullet != null) {
            bullet.scoreAwarded = true;
        }

        // Ammo is spent only when Rocket.spawn returned a bullet and debug mode is off; at zero,
        // updateBody and handleEvent switch to the destroyed clip.
        if (bullet != null && !Debug.debugMode) {
            ammo--;
        }
    }

    @Override
    public void updateBody() {
        // Starts from the previous aimAngle; in the out-of-ammo branch that earlier value is what
        // the body keeps turning toward.
        float targetAngle = aimAngle;

        if (ammo <= 0) {
            animation.setAnimation(Constants.PlayerDrone.heavyDroneDestroyed, false, 1);
        } else if (target != null) {
            targetPoint.set(muzzleBone.getWorldX(), muzzleBone.getWorldY());
            aimAngle = (float) Utility.negativeAngleBetweenPoints(targetPoint, target.position);

            faceTarget(target);
            // When sizeIndex is -1 the skeleton is flipped on X below, so the angle is mirrored:
            // 30 becomes 150.
            if (sizeIndex == -1) {
                targetAngle = 180 - targetAngle;
            }
        } else {
            animation.setAnimation(Constants.PlayerDrone.heavyDroneFly, false, frameCounter);
            syncDirectionWithOwner();
            // With no target the body eases back to rotation 0.
            targetAngle = 0;
        }

        if (explosions != null) {
            explosions.update();
        }


        // The body bone is blended toward targetAngle with factor 0.05 each update instead of
        // being set directly.
        float bodyRotation = bodyBone.getRotation();
        bodyRotation = Utility.lerpAngle(bodyRotation, targetAngle, 0.05f);
        bodyBone.setRotation(bodyRotation);

        animation.spineSkeleton.skeleton.setFlipX(sizeIndex == -1);
        animation.update();
    }

    @Override
    public void handleAnimationEvent(int trackIndex, float eventTime, String name) {
        // Track 60 stops and track 70 starts and spawns the explosion effects set up by
        // initExplosions; track 10 fires.
        if (trackIndex == 60) {
            explosions.onStop();
        } else if (trackIndex == 70) {
            explosions.onStart();
            explosions.spawnExplosions();
        } else if (trackIndex == 10) {
            fireRocket();
        }
    }

    @Override
    public void handleEvent(int event) {
        // Completing the destroyed clip is the only path here that removes the drone and reports
        // it to the owner.
        if (event == Constants.PlayerDrone.heavyDroneDestroyed) {
            setRemoved(true);
            this.owner.onDroneDestroyed(this);
            return;
        }

        if (ammo <= 0) {
            animation.setAnimation(Constants.PlayerDrone.heavyDroneDestroyed, false, 1);
            return;
        }

        // After a fly clip the drone shoots if it has a target and is on screen, otherwise it
        // loops flying; after a shoot clip it returns to flying, so the clips alternate while a
        // target stays.
        if (event == Constants.PlayerDrone.heavyDroneFly) {
            if (target != null && !isOffScreen()) {
                animation.setAnimation(Constants.PlayerDrone.heavyDroneShoot, false, lastFrame2);
            } else {
                animation.setAnimation(Constants.PlayerDrone.heavyDroneFly, true, frameCounter);
            }
        } else if (event == Constants.PlayerDrone.heavyDroneShoot) {
            animation.setAnimation(Constants.PlayerDrone.heavyDroneFly, false, frameCounter);
        }
    }

    @Override
    public void enterHoldState() {
        // Passes -1 instead of frameCounter as the third argument.
        animation.setAnimation(Constants.PlayerDrone.heavyDroneFly, true, -1);
    }

    @Override
    public void enterStandState() {
        animation.setAnimation(Constants.PlayerDrone.heavyDroneFly, true, frameCounter);
    }

    @Override
    public void release2() {
        // Local references are cleared and targetPoint released before super.release2; disposing
        // is reset afterwards so a later call is not blocked.
        if (disposing) return;
        disposing = true;

        target = null;
        muzzleBone = null;
        bodyBone = null;
        if (targetPoint != null) {
            targetPoint.release();
        }
        targetPoint = null;

        super.release2();
        disposing = false;
    }

    @Override
    public void deallocate() {
    }
}
