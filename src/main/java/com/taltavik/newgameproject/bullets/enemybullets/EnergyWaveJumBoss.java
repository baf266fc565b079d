/*
 * A boss variant of the energy wave: a pooled, Spine-driven bullet whose collision box follows its
 * skeleton. It never moves by itself, is destroyed by any event, and is returned to its own static
 * pool after each update. Unlike the plain wave, it loads its own skeleton data in the constructor
 * and has no static teardown method.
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
import com.taltavik.platform.SpineSkeleton;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class EnergyWaveJumBoss extends Bullet {

    public static ObjectPool pool;

    public boolean updating = false;

    public EnergyWaveJumBoss() {
        super(621, 2);
        // Loading must come before the SkeletonAnimation is built, because that build reads
        // jumBossEnergyWaveSpineData.
        BitmapCacher.loadJumBossEnergyWave();
        animation = new SkeletonAnimation(this, BitmapCacher.jumBossEnergyWaveSpineData);

        if (animation.spineSkeleton != null) {
            sprite = animation.spineSkeleton.skeleton.findBone("bloodBone");
        }
        isPaused = true;
        collision = new CollisionSpineAABB(animation.spineSkeleton.skeleton, this);

    }

    @Override
    public void release2() {
        // A nested release2 call made during super.release2 returns here without releasing a
        // second time.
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
        // Any event index ends the wave, and onDestroy then only disables drawing.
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

    /**
     * The static pool must be set whenever a wave is updated, since every wave is returned to it
     * here.
     */
    @Override
    public void postUpdate() {
        pool.returnObject(this);
    }

    @Override
    public void onReady() {
        // Each edge is pushed out by twice the collision width or height. For example, minY 40 and
        // height 20 give top 0.
        left = collision.getMinX() - (collision.getWidth()) * 2;
        right = collision.getMaxX() + (collision.getWidth()) * 2;
        bottom = collision.getMaxY() + (collision.getHeight()) * 2;
        top = collision.getMinY() - (collision.getHeight()) * 2;
    }
}
