/*
 * Defines a player drone that locks onto the nearest map object, switches between a fly loop and
 * an attack animation, and fires homing bullets styled after the owner's HomingGun from bone13
 * when the attack animation raises event 10. onTick refreshes the target, updateBody turns the
 * drone toward it or back to the owner's facing, and handleEvent picks the next animation each
 * time one ends. No shot reduces ammo, and the ammo slot shows a fixed string instead of a count.
 * The static config must be loaded through clearConfig before construction, since the constructor
 * reads loop counts and explosion settings from it.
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
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.playerbullets.HomingBullet;
import com.taltavik.newgameproject.hud.HUDManager;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.player.guns.HomingGun;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.platform.SpineSkeleton;

import com.esotericsoftware.spine.Bone;

/**
 *  SYSTEM INFO:
 *  - ChaserDroneUnlimited is a ChaserDrone whose shots do not use up ammo
 *  - Draws a fixed symbol instead of the ammo count
 *  - Uses PolygonMap.findClosestObject for target detection
 *  - Uses SpineSkeleton animation and bone-based shooting
 *
 *  CONFIG USED:
 *  - standLoop, attackLoop from ChaserDrone.csv
 *
 */

public class ChaserDroneUnlimited extends Drone {

    // === Static Config ===
    public static ConfigrationAttributes config;

    // === Homing Logic ===
    public Entity target;
    /**
     * Bone the bullets start from, looked up by name in the constructor and set to null on
     * release.
     */
    public Bone muzzleBone;
    public HomingGun homingGun;

    // === State Control ===
    public int alternateAnimation = Constants.PlayerDrone.healerDroneShoot2;
    /**
     * Re-entry guard for this class's release2; the base class keeps its own separate flag.
     */
    public boolean isDestroying3 = false;

    // === Static Methods ===
    public static void clearConfig()
    {
        // Builds the shared config from the same CSV as ChaserDrone; it must run before any
        // instance is constructed, because loadAnimations reads it without a null check.
        config =  new ConfigrationAttributes("Configs/GameObjects/Player/Drone/ChaserDrone.csv");
    }

    public static boolean spawn(Player player)
    {
        // Acts as a toggle: if the player already has a drone with this ID it is removed and false
        // is returned, otherwise a new drone is created at the player's position, registered, and
        // true is returned.
        int ID = 881;
        if (player.hasDrone(ID))
        {
            player.removeDrone(ID);
            return false;
        }

        ChaserDroneUnlimited drone =  new ChaserDroneUnlimited(player, player.position.x, player.position.y);
        register(player, drone,"ChaserDroneUnlimited" + drone.instanceId);
        return true;
    }

    // === Constructor ===
    public ChaserDroneUnlimited(Player player, float x, float y) {
        // The base constructor calls createSkeleton, so animation is already set when the bone
        // lookup and the animation mixes below use it.
        super(player, 881, x, y);
        // Ammo and firing angle come from the chaserDrone entries at indexes 1 and 0 in
        // InformationCenter; a non-numeric value makes parseInt or parseFloat throw and
        // construction fails.
        this.ammo = Integer.parseInt(InformationCenter.getAttribute(1, "chaserDrone"));
        this.maxAmmo = this.ammo;

        this.angle = Float.parseFloat(InformationCenter.getAttribute(0, "chaserDrone"));
        muzzleBone = animation.spineSkeleton.skeleton.findBone("bone13");

        loadAnimations();
        initExplosions(config);

        // Sets a 0.1 blend in both directions between the fly and attack animations, so the
        // switches made in handleEvent do not snap.
        animation.spineSkeleton.setMixSilently(Constants.PlayerDrone.healerDroneFly, alternateAnimation, 0.1f);
        animation.spineSkeleton.setMixSilently(alternateAnimation, Constants.PlayerDrone.healerDroneFly, 0.1f);
        // Starts a non-looping fly run with the standLoop count read by loadAnimations; when it
        // ends, handleEvent decides whether to attack.
        animation.setAnimation(Constants.PlayerDrone.healerDroneFly, false, frameCounter);
    }

    // === Release Methods ===
    @Override
    public void release2() {
        if (isDestroying3) return;
        isDestroying3 = true;

        muzzleBone = null;
        target = null;

        // This class's references are dropped before the base release, which disposes the
        // explosions and bullet data and clears the owner.
        super.release2();
        isDestroying3 = false;
    }

    // === Initialization ===
    public final void loadAnimations() {
        // frameCounter takes the fly loop count and lastFrame2 the attack loop count; a missing or
        // non-numeric key makes parseInt throw.
        frameCounter = readIntAttribute(config, "standLoop");
        lastFrame2 = readIntAttribute(config, "attackLoop");
    }

    // === Main Update Logic ===
    @Override
    public void updateLogic() {

    }

    @Override
    public void onTick() {
        // Re-acquires the closest object within 5000 units each tick; a null result makes
        // updateBody fall back to the owner's facing and makes fireHoming return without shooting.
        target = PolygonMap.getInstance().findClosestObject(position, 5000, null);
    }

    @Override
    public void onReady() {
        // Sets a 200 by 200 box centred on the position; for example, position (500, 300) gives
        // left 400, right 600, top 200 and bottom 400.
        left = position.x - 100;
        right = position.x + 100;
        top = position.y - 100;
        bottom = position.y + 100;
    }

    @Override
    public void deallocate() {
    }

    @Override
    public boolean isVisibleIn(Rect rect) {
        return true;
    }

    @Override
    public void createSkeleton() {
        BitmapCacher.loadChaserDrone();
        animation = new SkeletonAnimation(this, BitmapCacher.chaserDroneSkeleton, true);
    }

    // === Animation Events ===
    @Override
    public void handleAnimationEvent(int eventIndex, float animationTime, String animationName) {
        // Maps Spine event indexes to actions: 10 fires a shot, 60 stops the die explosions, and
        // 70 starts them and spawns a burst. Cases 60 and 70 rely on initExplosions having created
        // explosions, which only happens with a non-null config.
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
    public void handleEvent(int eventIndex) {
        // Runs when an animation ends. When the destroyed animation finishes, the drone is removed
        // and the owner notified. Otherwise, with no ammo the destroyed animation starts; after a
        // fly run the drone attacks if it has a target and isOffScreen is false, and loops flying
        // if not; after an attack it returns to flying.
        if (eventIndex == Constants.PlayerDrone.healerDroneDestroyed) {
            setRemoved(true);
            owner.onDroneDestroyed(this);
        } else if (ammo <= 0) {
            animation.setAnimation(Constants.PlayerDrone.healerDroneDestroyed, false, 1);
        } else if (eventIndex == Constants.PlayerDrone.healerDroneFly) {
            if (target != null && !isOffScreen()) {
                animation.setAnimation(alternateAnimation, false, lastFrame2);
            } else {
                animation.setAnimation(Constants.PlayerDrone.healerDroneFly, true, frameCounter);
            }
        } else if (eventIndex == alternateAnimation) {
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

    // === Rendering ===
    @Override
    public void drawBehind(com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch g, Point cameraPosition) {}

    @Override
    public void drawBody(com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch g, Point cameraPosition) {
        drawSprite(g, cameraPosition);
        SpineSkeleton.drawAtPoint(g, animation.spineSkeleton.skeleton, cameraPosition);
    }

    @Override
    public void drawAmmoCount(com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch g, Point cameraPosition, float y, float languageCorrectedX) {
        // Draws a fixed string in place of the ammo number, at the same position, tint and scale
        // the base class uses for the count.
        HUDManager.font.drawTinted("`",
                g,
                languageCorrectedX - cameraPosition.x,
                y - cameraPosition.y - HUDManager.font.lineHeight / 2 - 5, 255, 255, 255, 255, 1.5f);
    }

    // === Update Body ===
    @Override
    public void updateBody() {
        // Ammo is never lowered in this class, so this branch only runs if the starting attribute
        // is zero or less, or if ammo is changed from outside.
        if (ammo <= 0) {
            animation.setAnimation(Constants.PlayerDrone.healerDroneDestroyed, false, 1);
        } else if (target != null) {
            // With a target, facing follows the side the target is on; without one, the fly
            // animation is set again and facing copies the owner's.
            faceTarget(target);
        } else {
            animation.setAnimation(Constants.PlayerDrone.healerDroneFly, false, frameCounter);
            syncDirectionWithOwner();
        }

        if (explosions != null) explosions.update();
        // A sizeIndex of -1 means facing left, so the skeleton is mirrored in that case.
        animation.spineSkeleton.skeleton.setFlipX(sizeIndex == -1);
        animation.update();
    }

    // === Homing Logic ===
    public final void fireHoming() {
        if (target == null) return;

        float x = muzzleBone.getWorldX();
        float y = muzzleBone.getWorldY();
        float startBullerO = 10.0f;
        // The shot angle depends only on facing: sizeIndex 1 shoots at 0 degrees and any other
        // value at 180. For 0 or 180, the start point moves from the bone by yOffset -10.
        float bulletAngle = (sizeIndex == 1 ? 0 : 180);

        float xOffset = 0, yOffset = 0;
        if (bulletAngle == 90) xOffset = startBullerO * -sizeIndex;
        else if (bulletAngle == 270) xOffset = startBullerO * sizeIndex;
        else if (bulletAngle == 0 || bulletAngle == 180) yOffset = -startBullerO;

        x += xOffset;
        y += yOffset;

        // Unit heading from the angle with y negated: 0 degrees gives (1, 0) and 180 gives (-1,
        // 0).
        float horizontalDirection = Utility.cosDegrees(bulletAngle);
        float verticalDirection = -Utility.sinDegrees(bulletAngle);
        // The collision box is 70 percent of the drone's scale on each axis.
        float collisionWidth = getScaleX() * 0.7f;
        float collisionHeight = getScaleY() * 0.7f;

        // Sprite rotation is the shot angle turned half a turn: 0+180 when facing right, and
        // 180+180 passed through normalizeAngle when facing left.
        float bulletRotation = Utility.normalizeAngle((sizeIndex == 1 ? 0 : 180) + 180);

        bulletData.targetEntity = this;

        // The owner's HomingGun is looked up once and cached; its hit effect, name, animation and
        // trail are copied so these shots look like that gun's bullets.
        if (homingGun == null) {
            homingGun =  (HomingGun) HomingGun.getInstance(owner);
        }
        bulletData.hitEffect = homingGun.bulletData.hitEffect;
        bulletData.name = homingGun.bulletData.name;
        bulletData.animationName = homingGun.bulletData.animationName;
        bulletData.trailType = homingGun.bulletData.trailType;

        // angle is the firing angle read from InformationCenter, and the bullet is drawn one z
        // step below the drone.
        bulletData.setParams(
                x,
                y,
                horizontalDirection,
                verticalDirection,
                collisionWidth, collisionHeight,
                bulletRotation,
                angle,
                false,
                zOrder - 1
        );

        Bullet bullet = HomingBullet.spawn(bulletData);

        // A spawned shot leaves ammo unchanged; only its score flag is set.
        if (bullet != null) {
            bullet.scoreAwarded = true;
        }

    }

    @Override
    public boolean canInteractWith(GameObject other) {
        return false;
    }
}
