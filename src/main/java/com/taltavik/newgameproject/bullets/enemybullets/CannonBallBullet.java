/*
 * Pooled cannon ball that moves under gravity, with its rotation following its motion. It travels
 * sideways only while flippedY is set, and the first update where flippedY is false destroys it.
 * The constructor loads the shared attribute table on first use, applies it and builds a collision
 * box from the skeleton. postUpdate returns the ball to the shared pool, and init disposes the
 * table and releases every pooled ball.
 */
package com.taltavik.newgameproject.bullets.enemybullets;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionSpineAABB;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.GameObjectUtils;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.SpineSkeleton;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class CannonBallBullet extends Bullet {

    //Object Pooling
    public static ObjectPool pool;
    public static ConfigrationAttributes config;
    public boolean isDestroying = false;

    public CannonBallBullet() {
        // Uses the same type id, 606, as BouncyBallBullet.
        super(606, 2);
        loadConfig();
        applyAttributes(config);

        //Initialize animation
        animation = new SkeletonAnimation(this, BitmapCacher.enemyBulletsSkeleton);

        if (animation.spineSkeleton != null)
            sprite = animation.spineSkeleton.skeleton.findBone("bloodBone");
        // The collision box reads the skeleton, so the animation must already be built.
        this.collision = new CollisionSpineAABB(animation.spineSkeleton.skeleton, this);
    }

    public static void init() {
        if (config != null)
            config.dispose();
        config = null;
        // Each non-null pooled ball is released before its list is cleared; then the pool is
        // cleared and dropped.
        if (pool != null) {
            Object[] items = pool.lists.valuesToArray();
            for (int i = 0; i < pool.lists.size(); i++) {
                ArrayList list = (ArrayList) items[i];
                for (int l = 0; l < list.size(); l++) {
                    if (list.get(l) != null)
                        ((CannonBallBullet) list.get(l)).release2();
                }
                list.clear();
            }
            pool.clear();
        }
        pool = null;
    }

    public static void resetPoolSizes() {
        config = null;
        pool = null;
    }

    public static void loadConfig() {
        if (config != null) return;
        config = new ConfigrationAttributes("Configs/GameObjects/Bullets/EnemyBullets/BulletCannonBall.csv");
    }

    @Override
    public void release2() {
        if (isDestroying)
            return;
        isDestroying = true;
        super.release2();
        isDestroying = false;
    }

    @Override
    public void onDestroy() {
        isDrawDisabled = true;
        // The default effect spawns only when neither impactEffectId nor impactVfx is set and the
        // ball lies inside objectRemoveRect.
        if (impactEffectId == 0 && impactVfx == null && Utility.isEntityInRect(this, PolygonMap.objectRemoveRect))
            VFX.spawnEffect(VFX.defaultEffectId, position.x, position.y, 1, this);

    }

    @Override
    public void renderBullet(PolygonSpriteBatch graphic, Point pos){
        SpineSkeleton.drawAtPoint(graphic,animation.spineSkeleton.skeleton,pos);
    }

    @Override
    public void postUpdate() {
        pool.release(this);
    }

    @Override
    public void updateBullet() {

        // Gravity runs before rotation and movement, so both use this update's velocity.
        GameObjectUtils.applyGravity(this);
        GameObjectUtils.updateRotation(this);
        GameObjectUtils.updateMovement(this);

        if (flippedY) {
            // Horizontal travel scales by both speedScale and skeletonSpeed; with 2, 3 and 1, x
            // grows by 6.
            position.x += speedScale * velocity.x * skeletonSpeed;
            animation.spineSkeleton.skeleton.setFlipX(velocity.x > 0);
        } else {
            destroy2();
        }
    }

    @Override
    public void handleEvent(int eventFlag) {

    }


    @Override
    public void handleAnimationEvent(int trackIndex, float normalizedTime, String eventName) {

    }

    @Override
    public void onHitTarget(GameObject target) {

    }

    @Override
    public void onPostHit(GameObject target) {

    }
}
