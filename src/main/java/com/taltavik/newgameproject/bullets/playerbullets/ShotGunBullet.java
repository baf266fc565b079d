/*
 * Defines a pooled player shotgun bullet that does not move itself, deals no damage through
 * applyDamage and is not culled off screen. Its life ends when any animation event reaches
 * handleEvent, which calls destroy2. updateBody runs a fixed sequence each frame in which only
 * collision checking, the animation step and the collider refresh do work. Config is read once
 * from a CSV into a static field and cleared by init.
 */
package com.taltavik.newgameproject.bullets.playerbullets;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.VFXData;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.SpineSkeleton;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class ShotGunBullet extends Bullet {
    public boolean updating = false;

    public static ConfigrationAttributes config;

    public static ObjectPool pool;


    public ShotGunBullet() {
        super(109, 1);
        // Shotgun bitmaps are loaded before the skeleton is created from
        // BitmapCacher.shotGunBulletsSkeleton.
        BitmapCacher.loadShotgunBullets();
        // initConfig must precede applyAttributes and the later config.attributeMap lookups, which
        // all read the static config.
        initConfig();
        applyAttributes(config);
        this.animation = new SkeletonAnimation(this, BitmapCacher.shotGunBulletsSkeleton);
        if (this.animation.spineSkeleton != null) {
            this.sprite = this.animation.spineSkeleton.skeleton.findBone("bloodBone");
        }
        this.scoreValue = 3;
        VFXData.parseDefault(config.attributeMap.get("anim"));
        VFXData.parseDefault(config.attributeMap.get("criticalAnim"));
    }

    /**
     * Releases every non-null pooled bullet, empties each list and disposes the pool, then nulls
     * config and pool so the next construction reloads the CSV.
     */
    public static void init() {
        if (config != null) {
            config.dispose();
        }
        config = null;
        if (pool != null) {
            Object[] array = pool.poolMap.valuesToArray();
            for (int i = 0; i < pool.poolMap.size(); i++) {
                ArrayList list = (ArrayList) array[i];
                for (int j = 0; j < list.size(); j++) {
                    if (list.get(j) != null) ((ShotGunBullet) list.get(j)).release2();
                }
                list.clear();
            }
            pool.dispose();
        }
        pool = null;
    }

    /**
     * Only nulls config and pool; it does not dispose the config or release pooled bullets.
     */
    public static void resetPoolSizes() {
        config = null;
        pool = null;
    }

    @Override
    public void release2() {
        if (updating) return;

        updating = true;
        super.release2();
        updating = false;
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void handleAnimationEvent(int i, float f, String str) {

    }

    @Override
    public void handleEvent(int i) {
        // Every event id ends the bullet, whatever its value.
        destroy2();
    }

    @Override
    public void renderBullet(PolygonSpriteBatch graphics, Point cameraOffset) {
        SpineSkeleton.drawAtPoint(graphics, this.animation.spineSkeleton.skeleton, cameraOffset);
    }

    @Override
    public void onHitTarget(GameObject gameObject) {
    }

    @Override
    public void postUpdate() {
        pool.returnObject(this);
    }

    @Override
    public void onPostHit(GameObject gameObject) {
    }

    @Override
    public void applyDamage(float f, GameObject gameObject) {

    }

    @Override
    public void destroyIfOffScreen() {

    }

    @Override
    public void updateCollider() {
        // Reads this.collision, which this constructor never assigns, so a collider must be in
        // place before updateBody runs.
        this.collision.updateBounds();
    }

    @Override
    public void updateBullet() {

    }

    public final void initConfig() {
        if (config == null) {
            config = new ConfigrationAttributes("Configs/GameObjects/Bullets/PlayerBullets/ShotGun.csv");
        }
    }

    @Override
    public void onChildAdded(int i, Entity entity) {

    }

    @Override
    public void applyParentOffset() {

    }

    /**
     * updateBullet, applyParentOffset and destroyIfOffScreen do nothing here, so the steps that
     * act are the polygon check, the animation step and the bounds refresh, in that order.
     */
    @Override
    public void updateBody() {
        updateBullet();
        applyParentOffset();
        checkPolygonCollision();
        this.animation.update();
        updateCollider();
        destroyIfOffScreen();
    }

    /**
     * Copies the collider's min and max bounds into left, right, top and bottom, so collision must
     * be assigned before this runs.
     */
    @Override
    public void onReady() {
        this.left = this.collision.getMinX();
        this.right = this.collision.getMaxX();
        this.top = this.collision.getMinY();
        this.bottom = this.collision.getMaxY();
    }


    @Override
    public void onAttachedTo(Entity entity, float f) {

    }
}
