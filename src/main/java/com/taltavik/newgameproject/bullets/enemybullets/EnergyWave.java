/*
 * Defines a pooled enemy energy wave that is drawn from a Spine skeleton and takes its collision
 * box from that same skeleton. It has no movement of its own, because updateBullet is empty. Any
 * event passed to handleEvent destroys it, after which onDestroy only hides it and postUpdate
 * hands it back to the shared static pool. The static init releases every pooled wave and
 * deallocates the pool, while resetPoolSizes only drops the reference.
 */
package com.taltavik.newgameproject.bullets.enemybullets;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.collisions.CollisionSpineAABB;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.VFXData;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.SpineSkeleton;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class EnergyWave extends Bullet {

    public static ObjectPool pool;

    public boolean updating = false;

    public EnergyWave() {
        super(618, 2);
         animation = new SkeletonAnimation(this, BitmapCacher.energyWaveSpineData);

        if (animation.spineSkeleton != null) {
            sprite = animation.spineSkeleton.skeleton.findBone("bloodBone");
        }
        // The wave starts paused. Its collision box reads the skeleton that renderBullet draws, so
        // the hit area follows the animation's bounds.
        isPaused = true;
        collision = new CollisionSpineAABB(animation.spineSkeleton.skeleton, this);

    }

    /**
     * Releases every pooled energy wave and clears the pool.
     */
    public static void init() {
        // Each queue in typeQueues is walked: every non-null entry is released with release2, the
        // queue is cleared, and then the pool itself is deallocated. With no pool, only the null
        // assignment below runs.
        if (pool != null) {

            Object[] data = pool.typeQueues.toValueArray();

            for (int i = 0; i < pool.typeQueues.size(); i++) {
                ArrayList sameSizeQueue = (ArrayList) data[i];
                for (int j = 0; j < sameSizeQueue.size(); j++) {
                    if (sameSizeQueue.get(j) != null)
                        ((EnergyWave) sameSizeQueue.get(j)).release2();
                }
                sameSizeQueue.clear();
            }
            pool.deallocate();
        }
        pool = null;
    }

    /**
     * This only forgets the pool. Unlike init, pooled waves are not released.
     */
    public static void resetPoolSizes() {
        pool = null;
    }


    @Override
    public void release2() {
        // Reentrancy guard: if super.release2 leads back into this method, the nested call returns
        // at once, so the base release runs once per outer call.
        if (updating) return;
        updating = true;
        super.release2();
        updating = false;
    }

    @Override
    public void onDestroy() {
        isDrawDisabled = true;
    }

    @Override
    public void updateBullet() {

    }

    @Override
    public void handleAnimationEvent(int eventIndex, float trackTime, String eventName) {

    }

    @Override
    public void handleEvent(int eventIndex) {
        destroy2();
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
    public void onVfxFinished(VFXData data) {
    }

    @Override
    public void checkPolygonCollision() {

    }

    @Override
    public void playImpactEffects() {
        isImpacted = true;
    }

    @Override
    public void postUpdate() {
        // Every processed wave goes back to the static pool, so pool must be set while waves are
        // live. After init or resetPoolSizes it is null.
        pool.returnObject(this);
    }

    @Override
    public void onReady() {
        // Each bound lies two collision sizes past the matching edge. For example, minX 100 and
        // width 50 give left 0, and maxX 150 gives right 250.
        top = collision.getMinY() - (collision.getHeight()) * 2;
        right = collision.getMaxX() + (collision.getWidth()) * 2;
        bottom = collision.getMaxY() + (collision.getHeight()) * 2;
        left = collision.getMinX() - (collision.getWidth()) * 2;
    }
}
