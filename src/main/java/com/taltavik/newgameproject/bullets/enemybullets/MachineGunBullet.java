/*
 * Defines a pooled enemy bullet that moves each update through BulletUtils.advance and draws a
 * Spine skeleton. Every instance shares the static config and pool. The first constructor loads
 * the config and each instance applies it. init tears down both statics by releasing each pooled
 * bullet, and the next loadConfig rebuilds the config. Off-screen removal is held back for one
 * owner type while the bullet is not moving.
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

public class MachineGunBullet extends Bullet {
    /**
     * Second skeleton animation, built on the enemy bullet skeleton, alongside secondaryAnimation
     * on the additive VFX skeleton.
     */
    public final SkeletonAnimation animation4;

    public static ConfigrationAttributes config;
    public static ObjectPool pool;

    public MachineGunBullet() {
        super(600, 2);
        // The name is the simple class name followed by the instance id, so each pooled bullet
        // gets its own name.
        name = this.getClass().getSimpleName() + getId();
        // Must run before applyAttributes, which reads the static config that loadConfig fills on
        // the first construction.
        loadConfig();
        applyAttributes(config);

        animation4 = new SkeletonAnimation(this,BitmapCacher.enemyBulletsSkeleton);

        secondaryAnimation = new SkeletonAnimation(this,BitmapCacher.additiveVfxSkeleton);

        if (animation4.spineSkeleton != null) {
            animation4.spineSkeleton.skeleton.findBone("bloodBone");
        }

        if (secondaryAnimation.spineSkeleton != null) {
            secondaryAnimation.spineSkeleton.skeleton.findBone("bloodBone");
        }

        collision = new CollisionAABB(this, 0, 0);
    }

    /**
     * Disposes the config and nulls it so the next loadConfig reads the CSV again. Then it calls
     * release2 on every non-null pooled bullet, empties each pool list and disposes the pool. When
     * both statics are already null it only leaves them null.
     */
    public static void init() {
        if(config!=null) config.dispose();
        config = null;
        if(pool!=null) {
            // Loops over a snapshot array of the pool's lists and casts each entry to ArrayList
            // before walking its bullets.
            Object[] items = pool.items.toArray();
            for (int i = 0; i < pool.items.size(); i++) {
                ArrayList list = (ArrayList) items[i];
                for (int j = 0; j < list.size(); j++) {
                    if (list.get(j) != null) {
                        ((MachineGunBullet) list.get(j)).release2();
                    }
                }
                list.clear();
            }
            pool.dispose();
        }

        pool = null;
    }

    /**
     * Drops both references without disposing them, so the next loadConfig reads the CSV again.
     */
    public static void resetPoolSizes() {
        config = null;
        pool = null;
    }


    /**
     * Idempotent: once config is set, later calls return without rereading the file.
     */
    public static void loadConfig() {
        if (config != null) {
            return;
        }
        config = new ConfigrationAttributes("Configs/GameObjects/Bullets/EnemyBullets/BulletMachineGun.csv");
    }

    @Override
    public void destroyIfOffScreen() {
        // Normal off-screen removal applies in every case except one: the owner has typeId 48 and
        // the velocity is zero, and then the bullet is kept.
        if (owner == null) {
            super.destroyIfOffScreen();
        } else
            if (owner.typeId != 48) {
                super.destroyIfOffScreen();
            } else if (!velocity.isZero()) {
                super.destroyIfOffScreen();
            }
    }

    @Override
    public void updateBullet() {
            BulletUtils.advance(bullet, 1f);
    }

    @Override
    public void onDestroy() {
        // Destruction only hides the bullet; nothing is released here.
        isDrawDisabled = true;
    }

    @Override
    public void onHitTarget(GameObject gameObject) {

    }

    @Override
    public void onPostHit(GameObject gameObject) {
    }

    @Override
    public void drawBehind(PolygonSpriteBatch g, Point cameraPos) {
    }

    @Override
    public void handleAnimationEvent(int trackId, float trackTime, String event) {

    }

    @Override
    public void handleEvent(int event) {

    }

    @Override
    public void release2() {
        // Guards against re-entrant release.
        if (updating) return;
        // Set before super.release2 so a nested release2 on this instance returns at once. Cleared
        // afterwards so a reused instance can be released again.
        updating = true;

        super.release2();

        updating = false;
    }
    public boolean updating = false;

    @Override
    public void postUpdate() {
    }

    @Override
    public void renderBullet(PolygonSpriteBatch g, Point cameraPos) {
        // Draws the inherited animation's skeleton offset by the camera position.
        SpineSkeleton.drawAtPoint(g,animation.spineSkeleton.skeleton, cameraPos);
    }
}
