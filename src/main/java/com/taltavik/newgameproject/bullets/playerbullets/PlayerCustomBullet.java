/*
 * Runs a pooled, skeleton-animated player bullet configured entirely from a BulletData. spawn
 * takes an instance from the static pool, initFromData resets it, picks its animation and
 * overrides some copied fields, and then registers it with the map. Each frame, updateBullet moves
 * it, adding gravity first when destroyOnEnd is set. On destroy it may emit a blood effect at its
 * "bloodBone", and postUpdate returns it to the pool. init releases every pooled instance and
 * disposes the pool.
 */
package com.taltavik.newgameproject.bullets.playerbullets;

import com.taltavik.gamemanager.Animation;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionAABB;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.newgameproject.bullets.BulletUtils;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.SpineSkeleton;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class PlayerCustomBullet extends Bullet{
    /**
     * Shared by every instance and nulled by init and resetPoolSizes, so it must be assigned
     * before spawn or postUpdate runs.
     */
    public static ObjectPool pool;
    /**
     * Set from data.isDestroyed; updateBullet reads it only to decide whether gravity is applied.
     */
    public boolean destroyOnEnd = false;
    /**
     * Held apart from animation so initFromData can switch back to it after an additive spawn;
     * release2 frees it and sets it to null.
     */
    public Animation normalAnimation;

    /**
     * Re-entrance guard: while set, release2 returns at once, so a nested call made during
     * super.release2 does nothing.
     */
    public boolean isReleasing;
    public PlayerCustomBullet() {
        super(117, 1);
        isReleasing = false;
        secondaryAnimation = new SkeletonAnimation(this, BitmapCacher.customBulletSecondarySkeleton);
        normalAnimation = new SkeletonAnimation(this, BitmapCacher.customBulletSkeleton);
        animation = normalAnimation;
        if (normalAnimation.spineSkeleton != null) {
            // sprite is found only when the skeleton loaded; onDestroy places the blood effect at
            // this bone's world position.
            sprite = normalAnimation.spineSkeleton.skeleton.findBone("bloodBone");
        }
    }

    /**
     * Releases every object in each of the pool's per-class lists, empties the lists and disposes
     * the pool, then nulls pool whether or not one existed.
     */
    public static void init() {
        if (pool != null) {
            Object[] bullet = pool.objectsByClass.valuesToArray();
            for (int i = 0; i < pool.objectsByClass.size(); i++) {
                ArrayList bullet1 = (ArrayList) bullet[i];
                for (int j = 0; j < bullet1.size(); j++) {
                    if (bullet1.get(j) != null) {
                        ((PlayerCustomBullet) bullet1.get(j)).release2();
                    }
                }
                bullet1.clear();
            }
            pool.dispose();
        }
        pool = null;
    }

    /**
     * Drops the pool reference without releasing or disposing anything.
     */
    public static void resetPoolSizes() {
        pool = null;
    }



    public static PlayerCustomBullet spawn(BulletData data) {
        // obtain yields null when the pool is empty; that case is logged and null goes back to the
        // caller.
        PlayerCustomBullet bullet = (PlayerCustomBullet) pool.obtain(PlayerCustomBullet.class);
        if (bullet == null) {
            logEmptyPool("PlayerCustomBullet");
            return null;
        } else {
            bullet.initFromData(data);
            EntityCreatorAlphaGuns2.addtoEntityAndCollisionList(PolygonMap.getInstance(), bullet, null);
        }
        return bullet;
    }

    @Override
    public void release2() {
        if (isReleasing) return;
        isReleasing = true;
        if (normalAnimation != null) normalAnimation.releaseResources();
        normalAnimation = null;
        super.release2();
        isReleasing = false;
    }
    @Override
    public void onDestroy() {
        collision = null;
        isDrawDisabled = true;
        // Blood is emitted only if the bone exists, no impact VFX or impact effect id is set, the
        // bullet wasn't marked impacted, and it lies inside objectRemoveRect; a data.priority of 0
        // leaves impactEffectId at 0 and allows it.
        if (sprite != null && impactVfx == null && !isImpacted && impactEffectId == 0 && Utility.isEntityInRect(this, PolygonMap.objectRemoveRect)) {
            VFX.createVFX(VFX.BLOOD, sprite.getWorldX(), sprite.getWorldY(), 1, this);
        }
    }

    @Override
    public void renderBullet(PolygonSpriteBatch graphicsContext, Point collisionArtifactOffset) {
        SpineSkeleton.drawAtPoint(graphicsContext, animation.spineSkeleton.skeleton, collisionArtifactOffset);
    }

    @Override
    public void postUpdate() {
        pool.recycle(this);
    }

    @Override
    public void updateBullet() {
        // Gravity is applied before moving, so this frame's move already includes it.
        if (destroyOnEnd) applyGravity();
        BulletUtils.moveBullet(this);
    }

    @Override
    public void onHitTarget(GameObject object) {}

    @Override
    public void onPostHit(GameObject object) {}

    @Override
    public void handleAnimationEvent(int trackIndex, float state, String name) {

    }

    @Override
    public void handleEvent(int trackIndex) {

    }

    public void initFromData(BulletData data) {
        reset();
        // Additive data selects the secondary skeleton and starts it paused; otherwise the normal
        // skeleton runs unpaused.
        if(data.isAdditive) {
            animation = secondaryAnimation;
            isPaused = true;
        }else {
            animation = normalAnimation;
            isPaused = false;
        }
        // A pooled skeleton keeps its last pose, so it is returned to the setup pose before reuse.
        animation.spineSkeleton.skeleton.setToSetupPose();
        // Looked up again because the chosen animation may differ from the previous spawn.
        sprite = animation.spineSkeleton.skeleton.findBone("bloodBone");
        //copy shared attributes from bulletData
        copyFromData(data);
        // These override what copyFromData wrote: velocity from controlX/controlY, speed (the
        // speedScale moveBullet reads) from curveX, health and maxHealth from curveY.
        velocity.set(data.controlX,data.controlY);
        speed = speedScale = data.curveX;
        health = maxHealth = data.curveY;
        destroyOnEnd = data.isDestroyed;
        // A nonzero priority here suppresses the blood effect in onDestroy.
        impactEffectId = data.priority;
        animation.play(data.trailType, false, -1);
        // The root bone takes the entity scale before update, so the first drawn pose is already
        // scaled.
        animation.spineSkeleton.skeleton.getRootBone().setScaleX(getScaleX());
        animation.spineSkeleton.skeleton.getRootBone().setScaleY(getScaleY());
        animation.update();
        offsetY = 10;

        // Clears hits from the previous use so targets can be struck again.
        hitEntities.removeAll();
        onReady();
        //create collision box
        collision = new CollisionAABB(this, 0, 0);
        collision.setLayer("playerBullet");
        // Undoes the hiding and removal left over from the previous destroy.
        isDrawDisabled = false;
        setRemoved(false);
        initialize(data);
    }
}
