/*
 * Runs a minimal pooled player bullet whose motion comes entirely from BulletUtils.moveBullet,
 * with empty hit, destroy and event hooks. The constructor loads the shared CSV config, binds the
 * sprite bone and builds the collision box. Pool teardown in init follows the same
 * release-then-clear order as the other player bullets.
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

public class AlienGunBullet extends Bullet {
    /**
     * Set only while release2 runs, so a nested release of the same bullet returns early.
     */
    public boolean disposing = false;
    public static ConfigrationAttributes configAttributes;
    public static ObjectPool alienGunBulletPool;

    public AlienGunBullet() {
        super(112 + 6, 1);
        loadConfig();
        animation = new SkeletonAnimation(this, BitmapCacher.enemyBulletsDefaultSkeleton);
        if (animation.spineSkeleton != null) {
            this.sprite = animation.spineSkeleton.skeleton.findBone("bloodBone");
        }
        collision = new CollisionSpineAABB(animation.spineSkeleton.skeleton, this);
        scoreValue = 16;
    }

    /**
     * Disposes the config, releases every pooled bullet, clears the lists and pool, and nulls both
     * statics.
     */
    public static void init() {
        if (configAttributes != null) configAttributes.dispose();
        configAttributes = null;
        if (alienGunBulletPool != null) {
            Object[] pooledLists = alienGunBulletPool.poolLists.valuesToArray();
            for (int i = 0; i < alienGunBulletPool.poolLists.size(); ++i) {
                ArrayList list = (ArrayList) pooledLists[i];
                for (int j = 0; j < list.size(); ++j) {
                    if (list.get(j) != null) {
                        ((AlienGunBullet) list.get(j)).release2();
                    }
                }
                list.clear();
            }
            alienGunBulletPool.clear();
        }
        alienGunBulletPool = null;
    }

    /**
     * Drops the static references without releasing or disposing anything.
     */
    public static void resetPoolSizes() {
        configAttributes = null;
        alienGunBulletPool = null;
    }


    @Override
    public void release2() {
        if (disposing) return;

        disposing = true;
        super.release2();
        disposing = false;
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onHitTarget(GameObject target) {

    }

    @Override
    public void onPostHit(GameObject target) {

    }


    @Override
    public void renderBullet(PolygonSpriteBatch g, Point drawPoint) {
        SpineSkeleton.drawAtPoint(g, animation.spineSkeleton.skeleton, drawPoint);
    }

    @Override
    public void postUpdate() {
        // Passes this bullet to alienGunBulletPool.returnObject on every post-update step.
        alienGunBulletPool.returnObject(this);
    }

    @Override
    public void handleAnimationEvent(int boneIndex, float trackTime, String explosionSfx) {
    }

    @Override
    public void handleEvent(int id) {
    }

    @Override
    public void updateBullet() {
        // All per-frame motion is delegated to BulletUtils.moveBullet.
        BulletUtils.moveBullet(this);
    }

    public void loadConfig() {
        // Lazy one-time load shared by all instances until init disposes it.
        if (configAttributes == null)
            configAttributes = new ConfigrationAttributes("Configs/GameObjects/Bullets/PlayerBullets/AlienGunBullet.csv");
    }
}
