/*
 * Provides the shared base for player drones. The constructor stores the owner and position,
 * builds the skeleton through the subclass's createSkeleton, and allocates the bullet data that
 * subclasses fill before spawning shots. register adds a new drone to the owner's list, the map's
 * active and object lists and the entity creator, and places it one z step above the player.
 * drawSprite draws a bullet icon above the drone with drawAmmoCount beside it, while
 * initExplosions builds die explosions from config and the skeleton's bones. release2 disposes the
 * explosions and bullet data and clears the owner under a re-entry guard.
 */
package com.taltavik.newgameproject.player.drone;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.DieExplosions;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.newgameproject.hud.HUDManager;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.Array;

/**
 *  SYSTEM INFO:
 *  - Drone is the base class for player drones
 *  - Holds owner, ammo, bullet data and die explosions
 *  - Draws the drone bullet icon and the remaining ammo count
 *
 *  CONFIG USED:
 *  - Die explosion settings in initExplosions; subclasses handle the rest
 *
 */

public abstract class Drone extends GameObject {

    // === Core State ===
    public boolean isDestroying = false;
    /**
     * Owner whose facing syncDirectionWithOwner copies; it is set to null in release2.
     */
    public Player owner;
    public BulletData bulletData;
    public int ammo, maxAmmo;

    // === Explosion FX ===
    public DieExplosions explosions;

    public Drone(Player player, int id, float x, float y) {
        super(id);
        this.owner = player;
        position = new Point(x, y);
        // createSkeleton runs here, before subclass field initializers, so overrides should only
        // set animation and load assets; subclass constructors then rely on animation being set.
        createSkeleton();
        velocity = new Point();
        bulletData = new BulletData();
    }

    // === Cleanup ===
    @Override
    public void release2() {
        if (isDestroying) return;
        isDestroying = true;
        // Explosions and bullet data are released before super.release2, and the flag is reset
        // afterwards, so it only blocks re-entry during the call itself.
        if(explosions != null) explosions.dispose();
        explosions = null;
        owner = null;
        if(bulletData != null) bulletData.release();
        bulletData = null;
        super.release2();
        isDestroying = false;
    }

    // === Movement ===
    public void moveHorizontally(float xSpeed) {
        position.x += xSpeed * skeletonSpeed;
    }

    // === Drawing ===
    public void drawSprite(PolygonSpriteBatch g, Point cameraPosition) {
        // The icon sits 30 units left of and 100 above the position and is centred vertically on
        // that point; for example, position (400, 300) puts its left edge at x 370 centred on y
        // 200, and the count starts at the icon width plus 5 further right.
        float x = position.x - 30;
        float y = position.y - 100;
        Bitmap.drawBitmap(g, BitmapCacher.droneBulletBitmap, x - cameraPosition.x, y - cameraPosition.y - BitmapCacher.droneBulletBitmap.getHeight() / 2);

        // Draw ammo count
        float languageCorrectedX = x + BitmapCacher.droneBulletBitmap.getWidth() + 5.0f;
        drawAmmoCount(g, cameraPosition, y, languageCorrectedX);
    }

    /**
     * Draws the remaining ammo count on screen.
     * Can be overridden in subclasses if needed.
     */
    public void drawAmmoCount(PolygonSpriteBatch g, Point cameraPosition, float y, float languageCorrectedX) {
        // Shows the number while ammo is positive and EMPTY at zero or below, half a line height
        // plus 5 above y, in white at scale 1.5.
        HUDManager.font.drawTinted(
                ammo > 0 ? "" + ammo : "EMPTY",
                g,
                languageCorrectedX - cameraPosition.x,
                y - cameraPosition.y - HUDManager.font.lineHeight / 2 - 5, 255, 255, 255, 255, 1.5f);
    }

    // === Utility Functions ===
    public void syncDirectionWithOwner() {
        sizeIndex = owner.sizeIndex;
    }

    public void faceTarget(Entity target) {
        // Facing is -1 when the target is strictly to the left and 1 otherwise, so an equal x
        // counts as right.
        sizeIndex = (target.position.x < position.x) ? -1 : 1;
    }

    public boolean isOffScreen() {
        // Returns the camera lock state; subclasses attack only when this is false.
        return CameraController.isLocked();
    }

    public int readIntAttribute(ConfigrationAttributes config, String key) {
        return Integer.parseInt(config.keyValues.get(key));
    }

    public void initExplosions(ConfigrationAttributes config) {
        // Bones are read before the null check, so animation must exist even when config is null;
        // with a null config, explosions stays null.
        Array<com.esotericsoftware.spine.Bone> bones = animation.spineSkeleton.skeleton.getBones();
        if (config == null)
            return;

        String[] effectNames;
        String effectNamesString = config.dieExplosionTypes;

        // Comma-separated names, defaulting to smallBlast and inAirExplosionBIG, are hashed to
        // effect IDs; the centre effect defaults to VFX.defaultExplosion, and an interval of 0
        // becomes 0.2.
        if (effectNamesString != null) {
            effectNames = Utility.splitString(effectNamesString, ",");
        } else {
            effectNames = new String[] {"smallBlast", "inAirExplosionBIG"};
        }

        int[] effects = new int[effectNames.length];

        for (int i2 = 0; i2 < effects.length; i2++) {
            effects[i2] = PlatformService.hashString(effectNames[i2]);
        }

        int centerEffect = config.dieEffect != null ? PlatformService.hashString(config.dieEffect) : VFX.defaultExplosion;

        explosions = new DieExplosions(this, effects, centerEffect, config.dieExplosionInterval != 0 ? config.dieExplosionInterval : 0.2f, bones);
    }

    // === Abstract Methods ===
    public abstract void createSkeleton();
    public abstract void enterHoldState();
    public abstract void enterStandState();

    // === Utility Methods ===

    /**
     * Resets the drone's ammo to its maximum capacity.
     */
    public void resetAmmo() {
        ammo = maxAmmo;
    }

    /**
     * Assigns a new owner to the drone.
     */
    public void setOwner(Player player) {
        this.owner = player;
    }

    /**
     * Directly sets the drone's world position.
     */
    public void setPosition(float x, float y) {
        this.position.x = x;
        this.position.y = y;
    }

    public static void register(Player player, Drone drone, String entityName)
    {
        // Each spawn calls this once: it adds the drone to the owner, draws it one z step above
        // the player, and adds it to the map's active and object lists and to the entity creator
        // under entityName.
        player.addDrone(drone);
        drone.zOrder = player.zOrder+1;
        PolygonMap.getInstance().activeEntities.add(drone);
        PolygonMap.getInstance().gameObjectList.addEntity(drone);
        EntityCreatorAlphaGuns2.addToList(PolygonMap.getInstance(), drone, entityName, null);
    }
}
