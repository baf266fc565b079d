/*
 * Runs a pooled grenade that flies on a simple ballistic path. Each update moves it by its
 * velocity scaled by skeletonSpeed, then eases horizontal velocity toward zero and adds offsetX to
 * vertical velocity as an acceleration. Rotation is then set to follow the direction of travel. On
 * destroy it may emit a blood effect at its "bloodBone", and postUpdate returns it to the static
 * pool. The config and pool are static and shared, and init disposes both.
 */
package com.taltavik.newgameproject.bullets.playerbullets;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionAABB;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.SpineSkeleton;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class PlayerGrenadeBullet extends Bullet {
    //Object Pool
    public static ObjectPool pool;
    //Config
    public static ConfigrationAttributes config;
    //Variables
    public boolean isReleasing;

    public PlayerGrenadeBullet() {
        super(107, 1);
        isReleasing = false;
        // The config is static and may still be null, so it is loaded before its attributes are
        // applied.
        loadConfig();
        applyAttributes(config);
        animation = new SkeletonAnimation(this, BitmapCacher.grenadeBulletSkeleton);
        if (animation.spineSkeleton != null) {
            // onDestroy places the blood effect at this bone's world position.
            sprite = animation.spineSkeleton.skeleton.findBone("bloodBone");
        }
        // Created once per instance and kept across pool reuse.
        collision = new CollisionAABB(this, 0, 0);
        collision.setLayer("playerBullet");
        scoreValue = 11;
    }

    /**
     * Disposes the shared config, releases every pooled grenade, clears the pool's lists and
     * disposes the pool, then nulls both statics.
     */
    public static void init() {
        if (config != null) config.dispose();
        config = null;
        if (pool != null) {
            Object[] bullet = pool.objectsByClass.valuesToArray();
            for (int i = 0; i < pool.objectsByClass.size(); i++) {
                ArrayList bullet1 = (ArrayList) bullet[i];
                for (int j = 0; j < bullet1.size(); j++) {
                    if (bullet1.get(j) != null) {
                        ((PlayerGrenadeBullet) bullet1.get(j)).release2();
                    }
                }
                bullet1.clear();
            }
            pool.dispose();
        }
        pool = null;
    }

    /**
     * Forgets config and pool without disposing either.
     */
    public static void resetPoolSizes() {
        config = null;
        pool = null;
    }
    @Override
    public void release2() {
        if (isReleasing) return;
        isReleasing = true;
        super.release2();
        isReleasing = false;
    }

    @Override
    public void onDestroy() {
        // Blood is emitted only if there is no impact VFX, the grenade wasn't marked impacted, and
        // it lies inside objectRemoveRect.
        if (impactVfx == null && !isImpacted && Utility.isEntityInRect(this, PolygonMap.objectRemoveRect)) {
            VFX.createVFX(VFX.BLOOD, sprite.getWorldX(), sprite.getWorldY(), 1, this);
        }
    }

    @Override
    public void renderBullet(PolygonSpriteBatch graphicsContext, Point collisionArtifactOffset) {
        SpineSkeleton.drawAtPoint(graphicsContext, animation.spineSkeleton.skeleton, collisionArtifactOffset);
    }

    @Override
    public void onHitTarget(GameObject object) {

    }

    @Override
    public void onPostHit(GameObject object) {

    }

    @Override
    public void postUpdate() {
        pool.recycle(this);
    }

    @Override
    public void destroyIfOffScreen() {
        // Leaving bulletRemoveRect destroys the grenade with no further effect.
        if (!Utility.isEntityInRect(this, PolygonMap.bulletRemoveRect)) {
            destroy2();
        }
    }

    @Override
    public void updateBullet() {
        // Physics runs first so the rotation reflects this frame's new velocity.
        applyPhysics();
        updateRotation();
    }

    public final void applyPhysics() {
        // Position is advanced with the old velocity before that velocity is changed.
        position.x += velocity.x * skeletonSpeed;
        // Horizontal velocity approaches 0 by a step of skeletonSpeed × 0.10 each update.
        velocity.x = clampValue(velocity.x, skeletonSpeed * 0.10f);
        position.y += velocity.y * skeletonSpeed;
        // offsetX serves as the vertical acceleration here.
        velocity.y += offsetX * skeletonSpeed;
    }

    @Override
    public void handleAnimationEvent(int trackIndex, float state, String name) {

    }

    @Override
    public void handleEvent(int eventIndex) {

    }

    public final void loadConfig() {
        if (config == null) {
            config = new ConfigrationAttributes("Configs/GameObjects/Bullets/PlayerBullets/PlayerGrenadeBullet.csv");
        }
    }

    public final void updateRotation() {
        // When velocity.x is 0, the float division yields an infinity rather than an exception.
        float f = Utility.atanDegrees(velocity.y * skeletonSpeed / Math.abs(velocity.x)) + 0;
        // Angles for leftward motion are mirrored, e.g. f = 30 with negative velocity.x gives 150.
        rotation = velocity.x < 0 ? 180 - f : f;
    }

    /**
     * Passes value to Utility.approachValue with a target of 0 and a step of amount.
     */
    public final float clampValue(float value, float amount) {
        return Utility.approachValue(value, 0, amount);
    }
}
