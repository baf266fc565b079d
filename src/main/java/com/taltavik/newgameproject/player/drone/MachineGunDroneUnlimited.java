/*
 * Machine-gun drone built like MachineGunDrone, except that its fireFrom never lowers ammo and its
 * HUD draws a fixed glyph instead of a count. onTick picks the closest object within 5000 units,
 * updateBody eases the two gun bones toward it, and handleEvent alternates the fly and shoot
 * clips. Animation events on tracks 9 and 10 fire from the shoot1 and shoot2 bones. loadConfig
 * must run before construction, because loadAnimations and initExplosions read the static config.
 */
package com.taltavik.newgameproject.player.drone;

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
import com.taltavik.newgameproject.hud.HUDManager;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.player.guns.MachineGun5;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.platform.SpineSkeleton;

import com.esotericsoftware.spine.Bone;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

/**
 * Machine-gun drone variant that does not use up ammo when firing and draws a glyph in place of its ammo count.
 */
public class MachineGunDroneUnlimited extends Drone {
    /**
     * Shared by all instances and set by loadConfig from its own CSV; this class has no init or
     * clearConfig to release it.
     */
    public static ConfigrationAttributes config;
    public Entity target;
    public float aimAngle;
    public float currentAngle;
    public float smoothedAngle;
    public boolean disposing = false;
    public Bone shoot1Bone;
    public Bone shoot2Bone;
    public Bone leftBone;
    public Bone rightBone;
    public Point targetPoint;
    public MachineGun5 machineGun;
    public VFXData impactEffect;

    public MachineGunDroneUnlimited(Player owner, float x, float y) {
        super(owner, 861, x, y);

        // Ammo comes from the same machineGunDrone shop values the limited drone reads; since
        // nothing in this class lowers it, the destroyed branch in updateBody runs only if this
        // value is 0 or less.
        maxAmmo = ammo = Integer.parseInt(InformationCenter.getItemValue(1, "machineGunDrone"));
        setUpdateInterval(30);
        angle = Float.parseFloat(InformationCenter.getItemValue(0, "machineGunDrone"));

        // loadAnimations must precede setAnimation, which uses frameCounter.
        loadAnimations();
        initExplosions(config);

        // All four bones must exist in the unlimited skeleton, as updateBody and fireFrom use them
        // directly.
        shoot1Bone = animation.spineSkeleton.skeleton.findBone("shoot1");
        shoot2Bone = animation.spineSkeleton.skeleton.findBone("shoot2");
        leftBone = animation.spineSkeleton.skeleton.findBone("leftBone");
        rightBone = animation.spineSkeleton.skeleton.findBone("rightBone");

        // A 0.1 mix in both directions blends the fly and shoot clips.
        animation.spineSkeleton.setMixSilently(Constants.PlayerDrone.machineGunDroneFly, Constants.PlayerDrone.machineGunDroneShoot, 0.1f);
        animation.spineSkeleton.setMixSilently(Constants.PlayerDrone.machineGunDroneShoot, Constants.PlayerDrone.machineGunDroneFly, 0.1f);
        animation.setAnimation(Constants.PlayerDrone.machineGunDroneFly, false, frameCounter);

        targetPoint = new Point();
        // One impact effect is parsed here and applied to every bullet this drone fires.
        impactEffect = VFXData.parseWithType("playerMachineGun_impact1", 2);
    }

    public static void loadConfig() {
        config = new ConfigrationAttributes("Configs/GameObjects/Player/Drone/UnlimitedMGDrone.csv");
    }

    /**
     * Toggle on drone id 861, separate from the limited drone's 86: an existing one is removed and
     * false returned, otherwise a new drone is registered under "MachineGunDroneUnlimited" plus
     * its instance id and true returned.
     */
    public static boolean trySpawn(Player player) {
        if (player.hasDrone(861)) {
            player.removeDrone(861);
            return false;
        }


        MachineGunDroneUnlimited drone = new MachineGunDroneUnlimited(player, player.position.x, player.position.y);
        Drone.register(player, drone, "MachineGunDroneUnlimited" + drone.instanceId);
        return true;
    }

    @Override
    public void createSkeleton() {
        // Loads the shared machine-gun drone assets but builds from
        // unlimitedMachineGunDroneSkeleton.
        BitmapCacher.loadMachineGunDroneAssets();
        this.animation = new SkeletonAnimation(this, BitmapCacher.unlimitedMachineGunDroneSkeleton, true);
    }

    @Override
    public void onTick() {
        // A null target stops firing and sends updateBody to its fly branch.
        target = PolygonMap.getInstance().findClosestObject(position, 5000, null);
    }

    @Override
    public void drawAmmoCount(PolygonSpriteBatch g, Point drawPoint, float y, float x) {
        // Draws a fixed glyph instead of the ammo count
        float symbolY = y - drawPoint.y - HUDManager.font.lineHeight / 2 - 5;
        // symbolY is relative to drawPoint and lifted by half the font's line height plus 5; the
        // glyph is drawn with all four colour channels at 255 and scale 1.5.
        HUDManager.font.drawTinted("`", g, x - drawPoint.x, symbolY, 255, 255, 255, 255, 1.5f);
    }

    public final void loadAnimations() {
        frameCounter = readIntAttribute(config, "standLoop");
        lastFrame2 = readIntAttribute(config, "attackLoop");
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
     * Fires from the given muzzle bone's world position; unlike MachineGunDrone.fireFrom it leaves
     * ammo unchanged.
     */
    public final void fireFrom(Bone muzzle) {
        if (target == null) return;

        float fromX = muzzle.getWorldX();
        float fromY = muzzle.getWorldY();
        aimAngle = (float) Utility.negativeAngleBetween(fromX, fromY, target.position.x, target.position.y);

        float bulletVx = Utility.cosDegrees(aimAngle);
        float bulletVy = -Utility.sinDegrees(aimAngle);

        if (machineGun == null) {
            machineGun = (MachineGun5) MachineGun5.getGun(owner);
        }

        bulletData.hitEffect = impactEffect;
        bulletData.name = machineGun.bulletData.name;
        // A trail type of its own separates these bullets from the limited drone's.
        bulletData.trailType = Constants.BulletState.unlimitedDroneMachineGun;
        bulletData.animationName = machineGun.bulletData.animationName;

        // Bullets keep the drone's scale, get rotation aimAngle minus 180 (an aim of 45 gives
        // -135) and a layer one above the drone.
        bulletData.setParams(fromX, fromY, bulletVx, bulletVy, getScaleX() * 1.0f, getScaleY() * 1.0f, aimAngle - 180, angle, false, zOrder + 1);

        bulletData.targetEntity = this;
        Bullet bullet = PlayerMachineGunBullet.spawn(bulletData);
        // scoreAwarded is set on each bullet that spawns.
        if (bullet != null) {
            bullet.scoreAwarded = true;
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
        // Uses currentAngle from the previous update, since it is recomputed only in the target
        // branch below.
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

        // Blended with factor 0.05 each update, so the guns turn gradually and head back toward 0
        // with no target.
        smoothedAngle = Utility.lerpAngle(smoothedAngle, targetAngle, 0.05f);

        // Both gun bones share the smoothed angle plus 6: 20 sets each to 26.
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
        // Track 60 stops and track 70 starts and spawns explosions; track 10 fires from shoot2 and
        // track 9 from shoot1.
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
        // Completion of the destroyed clip removes the drone and notifies the owner.
        if (event == Constants.PlayerDrone.machineGunDroneDestroyed) {
            setRemoved(true);
            this.owner.onDroneDestroyed(this);
            return;
        }

        // After a fly clip it shoots only with a target on screen; after a shoot clip it returns
        // to flying.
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
        // -1 is passed as the third argument instead of the stand loop value.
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
        // then the flag is reset so a later release can run.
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
