/*
 * Pooled straight-flying enemy bullet: each update advances it one step, and it removes itself as
 * soon as any VFX event reaches it. Its attribute table and pool are static and shared, and the
 * constructor's loadConfig call makes the first instance read the CSV. postUpdate returns the
 * instance to the pool, and init disposes the table and releases every pooled bullet. On
 * destruction it hides and plays the chaser impact effect when no other impact is set and it is
 * inside the remove rectangle.
 */
package com.taltavik.newgameproject.bullets.enemybullets;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionAABB;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.VFXData;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletUtils;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.SpineSkeleton;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class BazookaBullet extends Bullet {

    //Object Pooling
    public static ObjectPool pool;
    /**
     * Loaded once from BulletBazooka.csv and shared by every instance until init disposes it.
     */
    public static ConfigrationAttributes config;
    public boolean isDestroying = false;
    public final VFXData impactEffect;

    public BazookaBullet() {
        super(608, 2);
        loadConfig();
        applyAttributes(config);

        animation = new SkeletonAnimation(this, BitmapCacher.enemyBulletsSkeleton, true);


        if (animation.spineSkeleton != null) sprite = animation.spineSkeleton.skeleton.findBone("bloodBone");
        this.collision = new CollisionAABB(this, 0, 0);
        impactEffect = VFXData.parseDefault("timelineFX/air/enemyChaserImpact");
    }

    public static void init() {
        if (config != null) config.dispose();
        config = null;

        if (pool != null) {
            // Each non-null pooled bullet is released before its list is cleared; then the pool
            // itself is cleared and dropped.
            Object[] items = pool.lists.valuesToArray();
            for (int i = 0; i < pool.lists.size(); i++) {
                ArrayList list =(ArrayList) items[i];
                for (int l = 0; l < list.size(); l++) {
                    if (list.get(l) != null) ((BazookaBullet) list.get(l)).release2();
                }
                list.clear();
            }
            pool.clear();
        }
        pool = null;
    }

    public static void resetPoolSizes() {
        // Drops both references without disposing the table or releasing any bullet.
        config = null;
        pool = null;
    }

    public static void loadConfig() {
        if (config != null) return;
        config = new ConfigrationAttributes("Configs/GameObjects/Bullets/EnemyBullets/BulletBazooka.csv");
    }

    @Override
    public void release2() {
        // Makes a nested release during super.release2 return immediately.
        if (isDestroying) return;
        isDestroying = true;
        super.release2();
        isDestroying = false;
    }

    @Override
    public void onDestroy() {
        isDrawDisabled = true;
        if (impactEffectId == 0 && impactVfx == null && Utility.isEntityInRect(this, PolygonMap.objectRemoveRect)) {
            VFXData.createVFXAtPoint(impactEffect, position, false, 1, 0.0F, 1.0F, false, this, false, null);
        }
    }

    @Override
    public void onHitTarget(GameObject target) {

    }

    @Override
    public void onPostHit(GameObject target) {

    }

    @Override
    public void renderBullet(PolygonSpriteBatch graphic, Point pos) {
        SpineSkeleton.drawAtPoint(graphic, animation.spineSkeleton.skeleton, pos);
    }

    @Override
    public void postUpdate() {
        // The pool must exist here; init and resetPoolSizes both leave it null.
        pool.release(this);
    }

    @Override
    public void updateBullet() {
        BulletUtils.advance(bullet, 1);
    }

    @Override
    public void onVFXEvent(VFX vfx, int eventId) {
        // Any event id removes the bullet.
        setRemoved(true);
    }

    @Override
    public void handleEvent(int eventFlag) {

    }


    @Override
    public void handleAnimationEvent(int trackIndex, float normalizedTime, String eventName) {

    }


}
