/*
 * A pooled enemy bomb that falls: each update applies gravity and then advances it one step
 * through BulletUtils. Its stats come from a CSV config that every instance shares; the config is
 * loaded the first time a bomb is built and applied in the constructor. The static init
 * deallocates that config and releases and clears every pooled bomb. resetPoolSizes only drops
 * both references, so the next constructor reads the config again. Collision is a plain AABB, and
 * the class ignores events and hits in its own code.
 */
package com.taltavik.newgameproject.bullets.enemybullets;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.collisions.CollisionAABB;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletUtils;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.SpineSkeleton;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class HelicopterBombBullet extends Bullet {

    public static ObjectPool pool;
    public static ConfigrationAttributes config;
    public boolean updating = false;

    /**
     * The function loads the config file for the helicopter bomb bullet
     *
     */
    public static void loadConfig() {
        // The guard keeps a single shared config. After init or resetPoolSizes sets it to null,
        // the next call reads the CSV again.
        if (config != null) return;
        config = new ConfigrationAttributes("Configs/GameObjects/Bullets/EnemyBullets/BulletHelicopterBomb.csv");

    }

    /**
     * The function releases every pooled helicopter bomb bullet and clears the config and pool
     *
     */
    public static void init() {
        // The shared config is deallocated before the pooled bombs are released, and the pool is
        // then walked queue by queue and deallocated.
        if (config != null)
            config.deallocate();
        config = null;
        if (pool != null) {
            Object[] data = pool.typeQueues.toValueArray();
            for (int i = 0; i < pool.typeQueues.size(); i++) {
                ArrayList sameSizeQueue = (ArrayList) data[i];
                for (int j = 0; j < sameSizeQueue.size(); j++) {
                    if (sameSizeQueue.get(j) != null)
                        ((HelicopterBombBullet) sameSizeQueue.get(j)).release2();
                }
                sameSizeQueue.clear();
            }
            pool.deallocate();
        }
        pool = null;
    }

    /**
     * The function sets the config and pool of the helicopter bomb bullet to null
     *
     */
    public static void resetPoolSizes() {
        // Neither the config nor the pooled bombs are released here. Only the references are
        // cleared.
        config = null;
        pool = null;
    }

    public HelicopterBombBullet() {
        super(603, 2);
        // loadConfig must run first, because applyAttributes reads the static config, which is
        // null until it is loaded.
        loadConfig();
        applyAttributes(config);
        animation = new SkeletonAnimation(this, BitmapCacher.enemyBulletsSkeleton);
        collision = new CollisionAABB(this, 0, 0);
    }

    @Override
    public void release2() {
        // Reentrancy guard: a nested release2 call during super.release2 returns immediately.
        if (updating) return;
        updating = true;
        super.release2();
        updating = false;
    }

    @Override
    public void handleAnimationEvent(int eventIndex, float trackTime, String eventName) {

    }

    @Override
    public void onDestroy() {
        isDrawDisabled = true;
    }

    @Override
    public void handleEvent(int eventIndex) {

    }

    @Override
    public void renderBullet(PolygonSpriteBatch graphics, Point cPoint) {
        SpineSkeleton.drawAtPoint(graphics, animation.spineSkeleton.skeleton, cPoint);
    }

    @Override
    public void onHitTarget(GameObject entity) {

    }

    @Override
    public void onPostHit(GameObject entity) {

    }

    @Override
    public void postUpdate() {
        // The pool must be set while bombs are live, since each one is handed back after its
        // update.
        pool.returnObject(this);
    }

    @Override
    public void updateBullet() {
        // Once per update, gravity is applied first and then a single advance step is taken with
        // factor 1.
        applyGravity();
        BulletUtils.advance(this, 1f);
    }

}
