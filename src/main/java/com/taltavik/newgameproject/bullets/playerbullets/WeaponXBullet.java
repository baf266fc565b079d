/*
 * A player bullet whose config and object pool sit in static fields shared by every instance. The
 * constructor loads the WeaponX CSV once and applies it, then builds a skeleton animation and an
 * AABB collision over that skeleton. Each frame, updateBullet moves the bullet through BulletUtils
 * and postUpdate hands it to the shared pool. init tears the statics down: it releases every
 * pooled bullet, then clears and nulls the pool, so the next constructor rebuilds the config.
 */
package com.taltavik.newgameproject.bullets.playerbullets;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.collisions.CollisionSpineAABB;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletUtils;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.SpineSkeleton;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class WeaponXBullet extends Bullet {
    public static ConfigrationAttributes weaponXConfig;
    public static ObjectPool weaponXPool;

    public boolean releasing;

    public static void init() {
        if (weaponXConfig != null)
            weaponXConfig.deallocate();
        weaponXConfig = null;

        if(weaponXPool != null){
            // Each pool map value is a list of pooled bullets; every non-null entry is released
            // before its list is cleared.
            Object[] objs = weaponXPool.poolMap.getAllValues();
            for(int i = 0; i < weaponXPool.poolMap.size(); i++){
                ArrayList arrayList = ((ArrayList)objs[i]);
                for(int j = 0; j < arrayList.size();j++) {
                    if (arrayList.get(j) != null)
                        ((WeaponXBullet) arrayList.get(j)).release2();
                }
                arrayList.clear();
            }
            weaponXPool.clear();
        }
        weaponXPool = null;
    }

    /**
     * This only drops the references and calls neither deallocate nor release2; the next
     * constructor reloads the config through loadConfig.
     */
    public static void resetPoolSizes() {
        weaponXConfig = null;
        weaponXPool = null;
    }

    public WeaponXBullet() {
        super(103, 1);
        this.releasing = false;
        // This must run before applyAttributes, which reads the static config that the first
        // constructor creates.
        this.loadConfig();
        this.applyAttributes(weaponXConfig);
        this.animation = new SkeletonAnimation(this, BitmapCacher.enemyBulletsDefaultSkeleton);
        if (this.animation.spineSkeleton != null) {
            this.sprite = this.animation.spineSkeleton.skeleton.findBone("bloodBone");
        }
        this.collision = new CollisionSpineAABB(this.animation.spineSkeleton.skeleton, this);
        this.scoreValue = 7;
    }

    @Override
    public void handleAnimationEvent(int trackID, float alpha, String event) {
    }

    @Override
    public void handleEvent(int aniId) {
    }

    @Override
    public void onHitTarget(GameObject other) {
    }

    @Override
    public void onPostHit(GameObject other) {
    }

    @Override
    public void markImpacted() {
    }

    @Override
    public void release2() {
        // The flag stops re-entry if super.release2 reaches this bullet again, and it is reset
        // afterwards so a reused bullet can be released later.
        if (this.releasing) {
            return;
        }
        this.releasing = true;
        super.release2();
        this.releasing = false;
    }

    @Override
    public void renderBullet(PolygonSpriteBatch graphicsContext, Point point) {
        SpineSkeleton.drawAtPoint(graphicsContext, this.animation.spineSkeleton.skeleton, point);
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void postUpdate() {
        // weaponXPool must be set when this runs, since init and resetPoolSizes leave it null.
        weaponXPool.returnObject(this);
    }

    @Override
    public void updateBullet() {
        BulletUtils.moveBullet(this);
    }

    public final void loadConfig() {
        if (weaponXConfig == null) {
            weaponXConfig = new ConfigrationAttributes("Configs/GameObjects/Bullets/PlayerBullets/WeaponX.csv");
        }
    }
}
