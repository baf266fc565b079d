/*
 * Pooled falling bomb whose sprite tilts to follow its velocity and whose fall speed grows by a
 * fixed step each update up to a cap, both values coming from the WalkingBomb attribute table. The
 * table and the pool are static and shared; the constructor loads the table on first use and
 * applies it. postUpdate returns the bomb to the pool, and init disposes the table and releases
 * every pooled bomb. When destroyed, it hides and plays the chaser impact effect unless another
 * impact effect is set or it is outside the remove rectangle.
 */
package com.taltavik.newgameproject.bullets.enemybullets;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionAABB;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.VFXData;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletUtils;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.SpineSkeleton;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class BugBossRoofBomb extends Bullet {

    public static ConfigrationAttributes config;
    public static ObjectPool pool;
    public boolean isDestroying = false;
    /**
     * Parsed in each constructor call and used by onDestroy.
     */
    public VFXData impactEffect;

    public BugBossRoofBomb() {
        super(607, 2);
        loadConfig();
        applyAttributes(config);

        //Initialize animation
        animation = new SkeletonAnimation(this, BitmapCacher.enemyBulletsSkeleton);

        if (animation.spineSkeleton != null)
            sprite = animation.spineSkeleton.skeleton.findBone("bloodBone");

        this.collision = new CollisionAABB(this, 0, 0);
        impactEffect = VFXData.parseDefault("timelineFX/air/enemyChaserImpact");

    }

    public static void init() {
        if (config != null)
            config.dispose();
        config = null;
        // Each non-null pooled bomb is released before its list is cleared; then the pool is
        // cleared and dropped.
        if (pool != null) {
            Object[] items = pool.lists.valuesToArray();
            for (int i = 0; i < pool.lists.size(); i++) {
                ArrayList list = (ArrayList) items[i];
                for (int l = 0; l < list.size(); l++) {
                    if (list.get(l) != null)
                        ((BugBossRoofBomb) list.get(l)).release2();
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
        config = new ConfigrationAttributes("Configs/GameObjects/Bullets/EnemyBullets/WalkingBomb.csv");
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
        // No effect plays when impactEffectId or impactVfx already supplies one, or when the bomb
        // lies outside objectRemoveRect.
        if (impactEffectId == 0 && impactVfx == null && Utility.isEntityInRect(this, PolygonMap.objectRemoveRect)) {
            VFXData.createVFXAtPoint(impactEffect, position, false, 1, 0.0F, 1.0F, false, this, false, null);
        }
    }

    @Override
    public void onHitTarget(GameObject target) {

    }

    @Override
    public void onPostHit(GameObject target) {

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

        // Rotation follows the velocity: atan2 of (x, y) plus 180, negated.
        rotation = -(Utility.atan2Degrees(velocity.x, velocity.y) + 180);

        // A sizeIndex of -1 tilts three times as hard; with a velocity.x of 10, rotation drops by
        // 3 instead of 1.
        if (sizeIndex == -1) {
            rotation -= (velocity.x * 0.3f);
        } else {
            rotation -= (velocity.x * 0.1f);
        }

        // Falling speed grows each update up to its limit
        if ((velocity.y += offsetX) > offsetY) {
            velocity.y = offsetY;
        }

        // Advancing after the velocity change means the new speed applies in this same update.
        BulletUtils.advance(bullet, 1);
    }

    @Override
    public void handleEvent(int eventFlag) {

    }


    @Override
    public void handleAnimationEvent(int trackIndex, float normalizedTime, String eventName) {

    }
}
