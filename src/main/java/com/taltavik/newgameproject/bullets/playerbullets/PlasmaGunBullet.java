/*
 * Pooled player projectile that moves straight each update through BulletUtils.moveBullet and
 * collides through an AABB built from its Spine skeleton. It points sprite at the skeleton's
 * bloodBone. The static config and pool are shared by all instances: loadConfig reads the CSV
 * once, init disposes and releases both, and resetPoolSizes only nulls them. postUpdate returns
 * the bullet to the pool, and release2 guards against reentry.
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

public class PlasmaGunBullet extends Bullet {

    public static ConfigrationAttributes config;

    public static ObjectPool pool;

    public boolean isDisposing = false;

    public PlasmaGunBullet() {
        super(119, 1);

        // Only loads the shared config; this constructor applies no attributes from it.
        loadConfig();

        animation = new SkeletonAnimation(this, BitmapCacher.enemyBulletsDefaultSkeleton);
        // The bone lookup is skipped when no skeleton was created.
        if (animation.spineSkeleton != null) {
            this.sprite = animation.spineSkeleton.skeleton.findBone("bloodBone");
        }
        // The collider reads the skeleton, so the animation is created first.
        collision = new CollisionSpineAABB(animation.spineSkeleton.skeleton, this);
        scoreValue = 17;
    }

    /**
     * Releases each non-null pooled bullet and clears its list before disposing the pool, then
     * nulls both statics so the next construction reloads the CSV.
     */
    public static void init() {
        if (config != null) {
            config.dispose();
        }
        config = null;

        if (pool != null) {
            Object[] allocate = pool.pools.values();
            for (int i = 0; i < pool.pools.size(); i++) {
                ArrayList pt = (ArrayList) allocate[i];
                for (int j = 0; j < pt.size(); j++) {
                    if(pt.get(j) != null) {
                        ((PlasmaGunBullet) pt.get(j)).release2();
                    }
                }
                pt.clear();
            }
            pool.dispose();
        }
        pool = null;
    }

    public static void resetPoolSizes() {
        config = null;
        pool = null;
    }

    @Override
    public void release2() {
        // Reentrancy guard: a nested release2 returns at once, and the flag is reset after the
        // base release.
        if(isDisposing) {
            return;
        }

        isDisposing = true;
        super.release2();
        isDisposing = false;
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onHitTarget(GameObject obj) {
    }

    @Override
    public void handleAnimationEvent(int trackId, float elapsedTime, String eventName) {

    }

    @Override
    public void handleEvent(int eventIndex) {

    }

    @Override
    public void onPostHit(GameObject binder) {
    }

    @Override
    public void renderBullet(PolygonSpriteBatch g, Point point) {
        SpineSkeleton.drawAtPoint(g, this.animation.spineSkeleton.skeleton, point);
    }

    @Override
    public void postUpdate() {
        // Every update ends by returning the bullet to the shared pool.
        pool.free(this);
    }

    @Override
    public void updateBullet() {
        BulletUtils.moveBullet(this);
    }

    public void loadConfig() {
        if (config == null) {
            config = new ConfigrationAttributes("Configs/GameObjects/Bullets/PlayerBullets/PlasmaGunBullet.csv");
        }
    }
}
