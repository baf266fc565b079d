/*
 * A pooled, straight-flying enemy laser whose per-shot setup comes from a BulletData record. spawn
 * takes a free instance from the static pool, configures it with initFromData and adds it to the
 * map's entity and collision lists. Each update advances it one step, and postUpdate hands it back
 * to the pool. Several BulletData fields act as overrides: curveY and curveX replace config health
 * and speed when non-zero, trailType picks the animation, priority sets the impact effect, and
 * trailIndex and isVisible choose the collision layer. The CSV config is shared and loaded lazily
 * by the constructor.
 */
package com.taltavik.newgameproject.bullets.enemybullets;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.collisions.CollisionAABB;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.newgameproject.bullets.BulletUtils;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.SpineSkeleton;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class LaserBullet extends Bullet {

    public static ObjectPool pool;

    public boolean updating = false;

    public static ConfigrationAttributes config;


    public LaserBullet() {
        super(605, 2);
        loadConfig();
        applyAttributes(config);

        animation = new SkeletonAnimation(this, BitmapCacher.enemyBulletsSkeleton, true);

        if (animation.spineSkeleton != null) {
            sprite = animation.spineSkeleton.skeleton.findBone("bloodBone");
        }

        collision = new CollisionAABB(this, 0, 0);
    }

    /**
     * This function releases every pooled laser bullet and clears the config and pool
     */
    public static void init() {
        if (config != null)
            config.deallocate();
        config = null;
        if (pool != null) {
            Object[] data = pool.typeQueues.toValueArray();
            for (int i = 0; i < pool.typeQueues.size(); i++) {
                ArrayList sameSizeQueue = (ArrayList) data[i];
                for (int j = 0; j < sameSizeQueue.size(); j++) {
                    if (sameSizeQueue.get(j) != null)
                        ((LaserBullet) sameSizeQueue.get(j)).release2();
                }
                sameSizeQueue.clear();
            }
            pool.deallocate();
        }
        pool = null;
    }

    /**
     * This function resets the laser bullet config and pool
     */
    public static void resetPoolSizes() {
        // Only the references are dropped. Pooled lasers are not released, unlike in init.
        config = null;
        pool = null;
    }

    /**
     * Returns null after logging when the pool has no free LaserBullet, so callers must check the
     * result. The pool must already be set.
     */
    public static LaserBullet spawn(BulletData data) {
        LaserBullet laser = (LaserBullet) pool.getObject(LaserBullet.class);
        if (laser == null) {
            logEmptyPool("LaserBullet");
            return null;
        }
        laser.initFromData(data);
        EntityCreatorAlphaGuns2.addtoEntityAndCollisionList(PolygonMap.getInstance(), laser, null);
        return laser;
    }

    public static void loadConfig() {
        // The guard keeps one shared config until init or resetPoolSizes clears it.
        if (config != null) return;
        config = new ConfigrationAttributes("Configs/GameObjects/Bullets/EnemyBullets/BulletLaser.csv");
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
    public void onDestroy() {
        isDrawDisabled = true;
    }

    @Override
    public void handleAnimationEvent(int eventIndex, float trackTime, String eventName) {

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
        pool.returnObject(this);
    }

    @Override
    public void updateBullet() {
        // Each update moves the bullet one advance step with factor 1.
        BulletUtils.advance(this.bullet, 1.0f);
    }

    public void initFromData(BulletData data) {
        // reset comes before copyFromData. The velocity scaled below is whatever is in place after
        // these two calls.
        reset();
        copyFromData(data);

        // Returns the skeleton to its setup pose, so no pose from an earlier use of this pooled
        // instance carries over.
        animation.spineSkeleton.skeleton.setToSetupPose();

        // A trailType of 0 selects the default enemyBullet02Id loop. Any other value is used
        // directly as the looping animation id.
        if (data.trailType == 0) {
            animation.setAnimation(Constants.BulletState.enemyBullet02Id, true, -1);
        } else {
            animation.setAnimation(data.trailType, true, -1);
        }


        // A priority of zero leaves impactEffectId as it stood after reset and copyFromData.
        if (data.priority != 0) {
            impactEffectId = data.priority;
        }
        // update runs before getHeight, so the height is read with the new animation applied. y
        // then grows by half that height; for example, a height of 40 adds 20.
        animation.update();
        position.y += animation.getHeight() / 2;

        animation.spineSkeleton.skeleton.getRootBone().setScaleX(getScaleX());
        animation.spineSkeleton.skeleton.getRootBone().setScaleY(getScaleY());

        // Zero means use the config value. For example, curveX 0 with config.speed 6 gives
        // speedScale 6, which turns a velocity of (0.5, 1) into (3, 6).
        health = data.curveY == 0 ? config.health : data.curveY;
        maxHealth = health;
        speedScale = data.curveX == 0 ? config.speed : data.curveX;

        velocity.y *= speedScale;
        velocity.x *= speedScale;
        // Marks this reused instance live and drawable again and empties hitEntities left over
        // from earlier use.
        setRemoved(false);
        isDrawDisabled = false;
        hitEntities.removeAll();
        // onReady runs after the position, scale, health and speed have been set.
        onReady();
        // isHiddenBullet is config.isDestroyable for trailIndex 0, true for 1 and false for any other
        // value. It picks the enemy layer below.
        isHiddenBullet = (data.trailIndex == 0) ? config.isDestroyable : data.trailIndex == 1;
        layerIndex = 2;
        // isVisible takes precedence over isHiddenBullet: the laser joins the playerBullet layer with
        // layerIndex 1. Otherwise layerIndex stays 2.
        if (data.isVisible) {
            collision.setLayer("playerBullet");
            layerIndex = 1;
        } else if (isHiddenBullet) {
            collision.setLayer("enemyBulletDestroyable");
        } else {
            collision.setLayer("enemyBulletNonDestroyable");
        }
        // initialize(data) runs last, after the stats and the collision layer are in place.
        initialize(data);
    }
}
