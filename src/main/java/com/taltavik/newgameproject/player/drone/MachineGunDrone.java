/*
 * Machine-gun drone that follows the closest object within 5000 units, turns its two gun bones
 * toward it and fires from two muzzle bones until its ammo runs out. onTick picks the target,
 * updateBody eases the shared gun rotation, and handleEvent alternates the fly and shoot clips.
 * Animation events on tracks 9 and 10 fire from shoot1 and shoot2, and finishing the destroyed
 * clip removes the drone. The static config must be loaded before construction, since
 * loadAnimations and initExplosions read it. Each shot refills the inherited bulletData from the
 * owner's MachineGun5, with this drone's own impact effect and trail type.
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
import com.taltavik.newgameproject.VFXData;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.playerbullets.PlayerMachineGunBullet;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.player.guns.MachineGun5;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.platform.SpineSkeleton;

import com.esotericsoftware.spine.Bone;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

/**
 * Attack drone that tracks a nearby target and fires machine-gun shots from two muzzle bones.
 */
public class MachineGunDrone extends Drone {
    public static ConfigrationAttributes config;
    public Entity target;
    public float aimAngle;
    /**
     * Angle from the drone's position to the target, recomputed each update; smoothedAngle is the
     * eased value actually applied to the gun bones and carries over between updates.
     */
    public float currentAngle;
    public float smoothedAngle;
    public boolean disposing = false;
    public Bone shoot1Bone;
    public Bone shoot2Bone;
    public Bone leftBone;
    public Bone rightBone;
    public Point targetPoint;
    public MachineGun5 machineGun;
    /**
     * Hit effect given to every bullet this drone fires, in place of the gun's own.
     */
    public VFXData impactEffect;

    public MachineGunDrone(Player owner, float x, float y) {
        super(owner, 86, x, y);

        // setAmmo fills both ammo and maxAmmo, so the drone starts full.
        setAmmo(Integer.parseInt(InformationCenter.getItemValue(1, "machineGunDrone")));

        setUpdateInterval(30);
        angle = Float.parseFloat(InformationCenter.getItemValue(0, "machineGunDrone"));

        // Loop values must be read from config before setAnimation below uses frameCounter.
        loadAnimations();
        initExplosions(config);

        // shoot1 and shoot2 are where bullets start, leftBone and rightBone are rotated toward the
        // target; the skeleton must have all four, as updateBody and fireFrom use them without
        // null checks.
        shoot1Bone = animation.spineSkeleton.skeleton.findBone("shoot1");
        shoot2Bone = animation.spineSkeleton.skeleton.findBone("shoot2");
        leftBone = animation.spineSkeleton.skeleton.findBone("leftBone");
        rightBone = animation.spineSkeleton.skeleton.findBone("rightBone");

        // Mixes of 0.1 in both directions blend the fly and shoot clips together.
        animation.spineSkeleton.setMixSilently(Constants.PlayerDrone.machineGunDroneFly, Constants.PlayerDrone.machineGunDroneShoot, 0.1f);
        animation.spineSkeleton.setMixSilently(Constants.PlayerDrone.machineGunDroneShoot, Constants.PlayerDrone.machineGunDroneFly, 0.1f);
        animation.setAnimation(Constants.PlayerDrone.machineGunDroneFly, false, frameCounter);

        targetPoint = new Point();
        // Two effects are parsed; only the energyBall_impact75 result is kept as impactEffect.
        VFXData.parseWithType("playerMachineGun_impact1", 2);
        impactEffect = VFXData.parseWithType("energyBall_impact75", 2);
    }

    public static void init() {
        if (config != null) {
            config.release();
        }
        config = null;
    }

    /**
     * Toggle on drone id 86: an existing one is removed and null returned; otherwise a new drone
     * at the player's position is registered under "MachineGunDrone" plus its instance id and
     * returned.
     */
    public static Drone trySpawn(Player player) {
        if (player.hasDrone(86)) {
            player.removeDrone(86);
            return null;
        }


        MachineGunDrone drone = new MachineGunDrone(player, player.position.x, player.position.y);
        Drone.register(player, drone, "MachineGunDrone" + drone.instanceId);
        return drone;
    }

    /**
     * Drops the reference without releasing it, unlike init.
     */
    public static void clearConfig() {
        config = null;
    }

    public static void loadConfig() {
        config = new ConfigrationAttributes("Configs/GameObjects/Player/Drone/MachineGunDrone.csv");
    }

    @Override
    public void createSkeleton() {
        BitmapCacher.loadMachineGunDroneAssets();
        this.animation = new SkeletonAnimation(this, BitmapCacher.machineGunDroneSkeleton, true);
    }

    @Override
    public void onTick() {
        // A null result stops firing and sends updateBody to its fly branch.
        target = PolygonMap.getInstance().findClosestObject(position, 5000, null);
    }

    public final void loadAnimations() {
        frameCounter = readIntAttribute(config, "standLoop");
        lastFrame2 = readIntAttribute(config, "attackLoop");
    }

    /**
     * Also resets maxAmmo, so any later call changes the limit as well as the count.
     */
    public void setAmmo(int ammo) {
        this.ammo = ammo;
        this.maxAmmo = ammo;
    }

    @Override
    public void drawBehind(PolygonSpriteBatch g, Point point) {
    }

    @Override
    public void drawBody(PolygonSpriteBatch g, Point point) {
        drawSprite(g, point);
        SpineSkeleton.drawAtPoint(g, animation.spineSkeleton.skeleton, point);
    }

    @Override
    public boolean isVisibleIn(Rect rect) {
        return true;
    }

    /**
     * Used for both muzzles; aim is taken from the given bone's world position, so each barrel
     * computes its own angle to the same target.
     */
    public final void fireFrom(Bone muzzle) {
        if (target == null) return;

        float fromX = muzzle.getWorldX();
        float fromY = muzzle.getWorldY();
        aimAngle = (float) Utility.negativeAngleBetween(fromX, fromY, target.position.x, target.position.y);

        float bulletVx = Utility.cosDegrees(aimAngle);
        float bulletVy = -Utility.sinDegrees(aimAngle);

        // The owner's MachineGun5 is fetched once and cached; it supplies the bullet name and
        // animation.
        if (machineGun == null) {
            machineGun = (MachineGun5) MachineGun5.getGun(owner);
        }

        bulletData.hitEffect = impactEffect;
        bulletData.name = machineGun.bulletData.name;
        bulletData.trailType = Constants.BulletState.droneMachineGun;
        bulletData.animationName = machineGun.bulletData.animationName;

        // Bullets keep the drone's scale, get rotation aimAngle minus 180 (an aim of 45 gives
        // -135) and a layer one above the drone.
        bulletData.setParams(fromX, fromY, bulletVx, bulletVy, getScaleX() * 1.0f, getScaleY() * 1.0f, aimAngle - 180, angle, false, zOrder + 1);

        bulletData.targetEntity = this;
        Bullet bullet = PlayerMachineGunBullet.spawn(bulletData);
        if (bullet != null) {
            bullet.scoreAwarded = true;
        }

        // A shot costs one ammo only if a bullet was spawned and debug mode is off.
        if (bullet != null && !Debug.debugMode) {
            ammo--;
        }
    }

    @Override
    public void updateLogic() {
    }

    @Override
    public boolean canInteractWith(GameObject obj) {
        return false;
    }

    @Override
    public void updateBody() {
        // Begins from the currentAngle left by the previous update, because currentAngle is
        // recomputed only afterwards.
        float targetAngle = currentAngle;

        if (ammo <= 0) {
            animation.setAnimation(Constants.PlayerDrone.machineGunDroneDestroyed, false, 1);
        } else if (target != null) {
            targetPoint.copyFrom(position);
            currentAngle = (float) Utility.negativeAngleBetweenPoints(targetPoint, target.position);

            faceTarget(target);
            // Mirrored for the flipped skeleton: 30 becomes 150 when sizeIndex is -1.
            if (sizeIndex == -1) {
                targetAngle = 180 - targetAngle;
            }
        } else {
            animation.setAnimation(Constants.PlayerDrone.machineGunDroneFly, false, frameCounter);
            syncDirectionWithOwner();
            targetAngle = 0;
        }

        if (explosions != null) {
            explosions.update();
        }

        // smoothedAngle is blended toward targetAngle with factor 0.05, so the guns turn gradually
        // and head back toward 0 once no target remains.
        smoothedAngle = Utility.lerpAngle(smoothedAngle, targetAngle, 0.05f);

        // Both gun bones get the same rotation plus a fixed 6: a smoothed angle of 20 sets each to
        // 26.
        rightBone.setRotation(smoothedAngle + 6f);
        leftBone.setRotation(smoothedAngle + 6f);

        animation.spineSkeleton.skeleton.setFlipX(sizeIndex == -1);
        animation.update();
    }

    @Override
    public void onReady() {
        // A 200 by 200 box around the position, 100 units to each side.
        left = position.x - 100;
        right = position.x + 100;
        top = position.y - 100;
        bottom = position.y + 100;
    }

    @Override
    public void handleAnimationEvent(int trackIndex, float eventTime, String name) {
        // Track 9 fires from shoot1 and track 10 from shoot2, so a shoot clip carrying both events
        // fires a pair of shots.
        if (trackIndex == 60) {
            explosions.onStop();
        } else if (trackIndex == 70) {
            explosions.onStart();
            explosions.spawnExplosions();
        } else if (trackIndex == 10) {
            fireFrom(shoot2Bone);
        } else if (trackIndex == 9) {
            fireFrom(shoot1Bone);
        }
    }

    @Override
    public void handleEvent(int event) {
        // The destroyed clip is started by updateBody once ammo reaches 0; its completion removes
        // the drone and informs the owner.
        if (event == Constants.PlayerDrone.machineGunDroneDestroyed) {
            setRemoved(true);
            this.owner.onDroneDestroyed(this);
            return;
        }

        // The fly clip hands over to the shoot clip only with a target on screen; shoot always
        // returns to fly.
        if (event == Constants.PlayerDrone.machineGunDroneFly) {
            if (target != null && !isOffScreen()) {
                animation.setAnimation(Constants.PlayerDrone.machineGunDroneShoot, false, lastFrame2);
            } else {
                animation.setAnimation(Constants.PlayerDrone.machineGunDroneFly, true, frameCounter);
            }
        } else if (event == Constants.PlayerDrone.machineGunDroneShoot) {
            animation.setAnimation(Constants.PlayerDrone.machineGunDroneFly, false, frameCounter);
        }
    }

    @Override
    public void enterHoldState() {
        // Uses -1 as the third argument instead of the configured stand loop.
        animation.setAnimation(Constants.PlayerDrone.machineGunDroneFly, true, -1);
    }

    @Override
    public void enterStandState() {
        animation.setAnimation(Constants.PlayerDrone.machineGunDroneFly, true, frameCounter);
    }

    @Override
    public boolean isInsideRect(Rect rect) {
        return true;
    }

    @Override
    public void release2() {
        // Re-entry guard; references are cleared and targetPoint released before super.release2,
        // then the flag is reset so a later release is not blocked.
        if (disposing) return;
        disposing = true;

        target = null;
        shoot1Bone = null;
        shoot2Bone = null;
        leftBone = null;
        rightBone = null;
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
