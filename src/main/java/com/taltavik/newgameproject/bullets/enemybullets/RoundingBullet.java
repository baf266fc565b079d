/*
 * Defines a pooled enemy bullet that circles a moving center. updateBullet places it on a circle
 * of radius 50 around center at angle scale2 and moves the center by velocity.x. spawn is the
 * entry point: it takes an instance from the shared pool, fills it from a BulletData through
 * initFromData, and adds it to the PolygonMap entity and collision lists. initFromData takes
 * health, destroyability and collision layer from the data, falls back to BulletRounding.csv, and
 * always scales velocity by the config speed. release2 returns the center point before the
 * superclass release.
 */
package com.taltavik.newgameproject.bullets.enemybullets;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionSpineAABB;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.SpineSkeleton;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class RoundingBullet extends Bullet {
    public static ConfigrationAttributes config;
    public static ObjectPool pool;
    /**
     * Pooled point created by each initFromData, then released and nulled in release2.
     */
    public Point center;
    /**
     * Orbit radius in world units; initFromData also multiplies it by the owner's sizeIndex to
     * offset the starting center.
     */
    public int radius = 50;
    public boolean updating = false;

    public RoundingBullet() {
        super(604, 2);
        loadConfig();
        applyAttributes(config);
        animation = new SkeletonAnimation(this, BitmapCacher.additiveVfxSkeleton);

        if (animation.spineSkeleton != null) {
            sprite = animation.spineSkeleton.skeleton.findBone("bloodBone");
        }
        isPaused = true;
        // The collider is built from the Spine skeleton, so animation.spineSkeleton must be
        // non-null at this point.
        collision = new CollisionSpineAABB(((SkeletonAnimation)animation).spineSkeleton.skeleton,this);
    }

    public static void init() {
        if(config!=null) config.dispose();
        config = null;
        if(pool!=null) {
            Object[] items = pool.items.toArray();
            for (int i = 0; i < pool.items.size(); i++) {
                ArrayList list = (ArrayList) items[i];
                for (int j = 0; j < list.size(); j++) {
                    if (list.get(j) != null) {
                        ((RoundingBullet) list.get(j)).release2();
                    }
                }
                list.clear();
            }
            pool.dispose();
        }

        pool = null;
    }

    public static void resetPoolSizes() {
        config = null;
        pool = null;
    }


    /**
     * Logs and returns null when the pool has no free RoundingBullet, so callers must check the
     * result. Otherwise the bullet is fully initialized before it is added to the map, so center
     * is already set when it first updates.
     */
    public static RoundingBullet spawn(BulletData bulletData) {
        RoundingBullet bullet = (RoundingBullet) pool.obtain(RoundingBullet.class);
        if (bullet == null) {
            logEmptyPool("RoundingBullet");
            return null;
        }
        bullet.initFromData(bulletData);
        EntityCreatorAlphaGuns2.addtoEntityAndCollisionList(PolygonMap.getInstance(), bullet, null);
        return bullet;
    }

    public static void loadConfig() {
        if (config != null) {
            return;
        }
        config = new ConfigrationAttributes("Configs/GameObjects/Bullets/EnemyBullets/BulletRounding.csv");
    }

    @Override
    public void handleEvent(int event) {

    }

    @Override
    public void onDestroy() {
        isDrawDisabled = true;
    }

    @Override
    public void release2() {
        if (updating) return;
        // Blocks nested release2 calls on this instance; cleared afterwards so a reused bullet can
        // be released again.
        updating = true;

        // center is created anew by each initFromData, so it is released here before the
        // superclass release.
        if (center != null) center.release();
        center = null;

        super.release2();

        updating = false;
    }

    @Override
    public void onHitTarget(GameObject gameObject) {

    }

    @Override
    public void onPostHit(GameObject gameObject) {
    }

    @Override
    public void postUpdate() {
        pool.release(this);
    }

    @Override
    public void handleAnimationEvent(int trackId, float trackTime, String event) {

    }

    @Override
    public void renderBullet(PolygonSpriteBatch g, Point cameraPos) {
        SpineSkeleton.drawAtPoint(g,animation.spineSkeleton.skeleton, cameraPos);
    }

    @Override
    public void updateBullet() {
        // Circles around the center while the center drifts horizontally.
        position.x = (float) (center.x + Math.cos(Utility.toRadians(scale2)) * radius);
        position.y = (float) (center.y + Math.sin(Utility.toRadians(scale2)) * radius);
        // Position is taken from the center before the center moves, so it trails the drift by one
        // step. Example: scale2 0, center (200, 300) and radius 50 give position (250, 300).
        center.x += velocity.x * skeletonSpeed;
        // The angle grows 5 degrees per unit of skeletonSpeed, so at skeletonSpeed 1 a full circle
        // takes 72 updates.
        scale2 += skeletonSpeed * 5;

    }

    /**
     * Resets a pooled bullet and refills it from bulletData. bulletData.targetEntity and its
     * gameObject must be non-null, because the center reads owner.gameObject.sizeIndex.
     */
    public void initFromData(BulletData bulletData) {
        reset();
        copyFromData(bulletData);
        owner = bulletData.targetEntity;
        // Sets the setup pose, plays AdditiveVFX.H1 without looping and updates once, so the
        // skeleton is posed before the first draw and collision check.
        animation.spineSkeleton.skeleton.setToSetupPose();
        animation.play(AdditiveVFX.H1, false, -1);
        animation.update();
        // Center x is bulletData.angle plus radius times the owner's sizeIndex, and center y is
        // bulletData.startX. Example: angle 100 and sizeIndex 2 give x = 100 + 50 * 2 = 200.
        center = new Point(bulletData.angle + (this.radius * owner.gameObject.sizeIndex), bulletData.startX);
        // Each orbit restarts at angle 0, the point to the right of the center.
        scale2 = 0;
        // A curveY of 0 falls back to config.health; any other value, such as 30, becomes both
        // health and maxHealth.
        float tempHealth = bulletData.curveY == 0 ? config.health : bulletData.curveY;
        health = tempHealth;
        maxHealth = tempHealth;

        // The current velocity is scaled by config.speed; for example velocity.x 3 with speed 2
        // becomes 6, which is the center's drift per unit of skeletonSpeed.
        speedScale = config.speed;
        velocity.x = velocity.x * speedScale;
        velocity.y = velocity.y * speedScale;

        setRemoved(false);
        isDrawDisabled = false;
        hitEntities.clear();
        onReady();

        // trailIndex 0 takes config.isDestroyable, 1 forces true, and any other value gives false.
        isHiddenBullet = (bulletData.trailIndex == 0 ? config.isDestroyable : (bulletData.trailIndex == 1));

        // Visible bullets go on the playerBullet layer with layerIndex 1. Others keep 2 and choose
        // their enemy layer by isHiddenBullet.
        layerIndex = 2;
        if (bulletData.isVisible) {
            collision.setLayer("playerBullet");
            layerIndex = 1;
        } else {
            if (isHiddenBullet) {
                collision.setLayer("enemyBulletDestroyable");
            } else {
                collision.setLayer("enemyBulletNonDestroyable");
            }
        }

        initialize(bulletData);
    }
}
