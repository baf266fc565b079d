/*
 * Defines a pooled enemy rifle bullet, configured from BulletRifle.csv, that moves each update
 * through BulletUtils.advance and draws the enemy bullet skeleton. It builds two skeleton
 * animations: secondaryAnimation on the additive VFX skeleton, and one on the enemy bullet
 * skeleton stored both as animation and as secondaryAnimation2. release2 frees the latter's
 * resources before the superclass release. onDestroy drops the collider as well as hiding the
 * bullet.
 */
package com.taltavik.newgameproject.bullets.enemybullets;

import com.taltavik.gamemanager.Animation;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletUtils;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.SpineSkeleton;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class RifleBullet extends Bullet {
    /**
     * Refers to the same object as animation after construction; release2 frees its resources and
     * nulls this field.
     */
    public Animation secondaryAnimation2;

    public static ConfigrationAttributes config;
    public static ObjectPool pool;

    public RifleBullet() {
        super(604, 2);
        loadConfig();
        applyAttributes(config);

        secondaryAnimation = new SkeletonAnimation(this,BitmapCacher.additiveVfxSkeleton);

        // The chained assignment points animation and secondaryAnimation2 at one
        // SkeletonAnimation, so renderBullet draws this enemy bullet skeleton.
        animation = secondaryAnimation2 = new SkeletonAnimation(this,BitmapCacher.enemyBulletsSkeleton);

        if (secondaryAnimation.spineSkeleton != null) {
            secondaryAnimation.spineSkeleton.skeleton.findBone("bloodBone");
        }
        if (secondaryAnimation2.spineSkeleton != null) {
            secondaryAnimation2.spineSkeleton.skeleton.findBone("bloodBone");
        }
    }

    /**
     * Disposes and nulls the config, calls release2 on every non-null pooled bullet, clears each
     * list, then disposes and nulls the pool.
     */
    public static void init() {
        if(config!=null) config.dispose();
        config = null;
        if(pool!=null) {
            Object[] items = pool.items.toArray();
            for (int i = 0; i < pool.items.size(); i++) {
                ArrayList list = (ArrayList) items[i];
                for (int j = 0; j < list.size(); j++) {
                    if (list.get(j) != null) {
                        ((RifleBullet) list.get(j)).release2();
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
     * Reads BulletRifle.csv once; later calls return early.
     */
    public static void loadConfig() {
        if (config != null) {
            return;
        }
        config = new ConfigrationAttributes("Configs/GameObjects/Bullets/EnemyBullets/BulletRifle.csv");
    }

    @Override
    public void handleEvent(int event) {

    }
    @Override
    public void release2() {
        if (updating) return;
        updating = true;

        // Frees the enemy bullet animation's resources before super.release2. Nulling clears only
        // the secondaryAnimation2 field, because animation still holds the same object.
        if (secondaryAnimation2 != null) secondaryAnimation2.releaseResources();
        secondaryAnimation2 = null;

        super.release2();

        updating = false;
    }
    public boolean updating = false;

    @Override
    public void onDestroy() {
        // Unlike the other enemy bullets here, destruction also drops the collider reference.
        collision = null;
        isDrawDisabled = true;
    }

    @Override
    public void onHitTarget(GameObject gameObject) {
    }

    @Override
    public void onPostHit(GameObject gameObject) {
    }

    @Override
    public void postUpdate() {
        // Returns this instance to the static pool whenever postUpdate runs.
        pool.release(this);
    }

    @Override
    public void handleAnimationEvent(int trackId, float trackTime, String event) {

    }
    @Override
    public void updateBullet() {
            // Steps the bullet with BulletUtils.advance at a factor of 1.
            BulletUtils.advance(bullet, 1f);
    }

    @Override
    public void renderBullet(PolygonSpriteBatch g, Point cameraPos) {
        SpineSkeleton.drawAtPoint(g,animation.spineSkeleton.skeleton, cameraPos);
    }
}
