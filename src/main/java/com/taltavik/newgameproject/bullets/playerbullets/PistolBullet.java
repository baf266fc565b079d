/*
 * Pooled player projectile that moves straight each update and collides on the playerBullet layer
 * through an AABB built from its Spine skeleton. The config is loaded once from the Pistol CSV and
 * applied in the constructor. init releases and disposes the shared pool and config. On destroy
 * the bullet is always marked removed, and postUpdate returns it to the pool.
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

public class PistolBullet extends Bullet  {

    public static ConfigrationAttributes config;

    public static ObjectPool pool;

    public boolean isDisposing = false;
    
    public PistolBullet() {
        super(102, 1);

        loadConfig();
        // The config must be loaded before applyAttributes reads it.
        applyAttributes(config);

        animation = new SkeletonAnimation(this, BitmapCacher.enemyBulletsDefaultSkeleton);
        // The collider reads the skeleton, so the animation is created first.
        collision = new CollisionSpineAABB(animation.spineSkeleton.skeleton, this);
        collision.setLayer("playerBullet");
        scoreValue = 1;
    }

    /**
     * Releases each non-null pooled bullet and clears its list before disposing the pool, then
     * nulls both statics.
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
                        ((PistolBullet) pt.get(j)).release2();
                    }
                }
                pt.clear();
            }
            pool.dispose();
        }
        pool = null;
    }

    public static void resetPoolSizes() {
        // Passes the current pool to initPool before the static references are cleared.
        initPool(pool, PistolBullet.class);

        config = null;
        pool = null;
        config = null;
        pool = null;
        config = null;
        pool = null;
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
        // Marks the bullet removed on every destroy, whatever its health.
        setRemoved(true);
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

    public final void loadConfig() {
        if (config == null) {
            config = new ConfigrationAttributes("Configs/GameObjects/Bullets/PlayerBullets/Pistol.csv");}
    }
}
