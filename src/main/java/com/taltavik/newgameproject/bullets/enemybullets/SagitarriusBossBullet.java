/*
 * Defines a pooled boss bullet, configured from SagittariusBossBullet.csv, that moves each update
 * through BulletUtils.advance and draws an additive VFX skeleton. Its collider is a CollisionSpine
 * built from that same skeleton. The static config and pool follow the shared lifecycle: the first
 * construction loads the CSV, init disposes the config and releases each pooled instance, and
 * postUpdate returns the bullet to the pool.
 */
package com.taltavik.newgameproject.bullets.enemybullets;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletUtils;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.SpineSkeleton;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class SagitarriusBossBullet extends Bullet {
    public static ConfigrationAttributes config;
    public static ObjectPool pool;

    public SagitarriusBossBullet() {
        super(102, 2);
        loadConfig();
        applyAttributes(config);
        animation = new SkeletonAnimation(this,BitmapCacher.additiveVfxSkeleton);

        if (animation.spineSkeleton != null) {
            // Keeps the bloodBone bone as sprite when the skeleton is present.
            sprite = animation.spineSkeleton.skeleton.findBone("bloodBone");
        }
        // The collision shape comes from the same skeleton that renderBullet draws.
        collision = new CollisionSpine(animation.spineSkeleton.skeleton);
        isPaused=true;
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
                        ((SagitarriusBossBullet) list.get(j)).release2();
                    }
                }
                list.clear();
            }
            pool.dispose();
        }

        pool = null;
    }
    /**
     * Forgets config and pool without disposing them, so the next constructor reloads the CSV.
     */
    public static void resetPoolSizes() {
        config = null;
        pool = null;
    }


    public static void loadConfig() {
        if (config != null) {
            return;
        }
        // The path joins the enemy bullet config folder with the boss file name and is read only
        // on the first call.
        config = new ConfigrationAttributes("Configs/GameObjects/Bullets/EnemyBullets/"+"SagittariusBossBullet.csv");
    }

    @Override
    public void handleEvent(int event) {

    }
    public boolean updating=false;
    @Override
    public void onDestroy() {
        // A destroyed boss bullet stops drawing but stays allocated.
        isDrawDisabled = true;
    }

    @Override
    public void onHitTarget(GameObject gameObject) {

    }

    @Override
    public void onPostHit(GameObject gameObject) {
    }

    @Override
    public void release2() {
        // Returns at once on a nested release2; the flag is cleared after the superclass release
        // so a reused instance can be released again.
        if (updating) {
            return;
        }
        updating = true;
        super.release2();
        updating = false;
    }

    @Override
    public void renderBullet(PolygonSpriteBatch g, Point cameraPos) {
        SpineSkeleton.drawAtPoint(g,animation.spineSkeleton.skeleton, cameraPos);
    }

    @Override
    public void postUpdate() {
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
}
