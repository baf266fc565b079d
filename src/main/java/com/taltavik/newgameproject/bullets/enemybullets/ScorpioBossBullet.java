/*
 * Pooled enemy projectile that moves one advance step per update and damages the player on contact
 * without being used up by the hit. Its skeleton is drawn at the camera point, and its health is
 * drawn as text behind it. Static state is shared by every instance: the pool and the CSV config,
 * which is loaded lazily. init releases the pooled bullets and disposes the pool and the config
 * before a fresh setup, while resetPoolSizes only drops both references.
 */
package com.taltavik.newgameproject.bullets.enemybullets;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.collisions.CollisionSpineAABB;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletUtils;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.SpineSkeleton;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class ScorpioBossBullet extends Bullet {
    /**
     * Shared by all instances. postUpdate hands bullets back to it, so it must be set before any
     * bullet updates, or that call throws a NullPointerException.
     */
    public static ObjectPool bulletPool;
    public static ConfigrationAttributes configs;
    public boolean updating = false;
    public ScorpioBossBullet() {
        super(615, 2);
        // Loads the shared config only on the first construction. Later instances reuse the same
        // object.
        loadConfig();
        animation = new SkeletonAnimation(this, BitmapCacher.additiveVfxSkeleton);
        if (animation.spineSkeleton != null) {
            sprite = animation.spineSkeleton.skeleton.findBone("bloodBone");
        }
        collision = new CollisionSpineAABB(animation.spineSkeleton.skeleton, this);
        isPaused = true;
    }

    /**
     * Disposes the config first. It then releases each non-null pooled bullet, clears each pool
     * list and disposes the pool, so the next loadConfig and pool setup start from nothing.
     */
    public static void init() {
        if (configs != null) configs.dispose();
        configs = null;
        if (bulletPool != null) {
            Object[] keys = bulletPool.objects.getValues();
            for (int i = 0; i < bulletPool.objects.size(); i++) {
                ArrayList poolBullets = (ArrayList) keys[i];
                for (int j = 0; j < poolBullets.size(); j++) {
                    if (poolBullets.get(j) == null) continue;
                    ((ScorpioBossBullet) poolBullets.get(j)).release2();
                }
                poolBullets.clear();
            }
            bulletPool.dispose();
        }
        bulletPool = null;
    }

    /**
     * Only drops both references. Unlike init, nothing is released or disposed.
     */
    public static void resetPoolSizes() {
        configs = null;
        bulletPool = null;
    }

    public static void loadConfig() {
        if (configs == null)
            configs = new ConfigrationAttributes("Configs/GameObjects/Bullets/EnemyBullets/ScorpioBossBullet.csv");
    }

    @Override
    public void renderBullet(PolygonSpriteBatch gameView, Point cameraPoint) {
        SpineSkeleton.drawAtPoint(gameView, animation.spineSkeleton.skeleton, cameraPoint);
    }

    @Override
    public void handleAnimationEvent(int trackEntry, float time, String event) {
    }

    @Override
    public void handleEvent(int eventID) {
    }

    @Override
    public void onHitTarget(GameObject collider) {
    }

    @Override
    public void onPostHit(GameObject collider) {
    }

    @Override
    public void postUpdate() {
        bulletPool.returnObject(this);
    }

    @Override
    public void updateBullet() {
        BulletUtils.advance(bullet, 1);
    }

    @Override
    public void release2() {
        // Re-entry guard. If release2 is reached again while the base release is still running,
        // the nested call returns at once instead of releasing twice.
        if (updating) return;
        updating = true;
        super.release2();
        updating = false;
    }

    @Override
    public void checkPolygonCollision() {
    }

    @Override
    public void drawBehind(PolygonSpriteBatch graphics, Point cameraPoint) {
        // Draws the current health, turned into a string, at zero offset behind the bullet.
        drawAtOffset(graphics, "" + health, 0, cameraPoint);
    }

    /**
     * Damage is applied directly inside this check, and false is returned on every path. The whole
     * player hit is therefore handled here, and the bullet stays alive to hit again on later
     * frames.
     */
    @Override
    public boolean canInteractWith(GameObject collider) {
        // 100 is the player's type id
        if (collider.typeId == 100) {
            // The cast assumes any collider with type id 100 is a Player. Any other class would
            // throw ClassCastException here.
            Player player = (Player) collider;
            // Damage needs all three conditions: not immune, not invincible, and able to take
            // damage.
            if (!player.isImmune && !player.isInvincible && player.canTakeDamage()) {
                applyDamageTo(player);
            }
        }

        return false;

    }

    @Override
    public void onDestroy() {
        // Destruction only hides the bullet and spawns no effect.
        isDrawDisabled = true;
    }
}
