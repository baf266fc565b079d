/*
 * A pooled enemy missile that flies on its set velocity until it is more than 40% of the camera
 * width left of the camera's right edge. It then turns to line up vertically with a target player
 * and finally runs left horizontally. aimAtTarget fixes the aim line once, using target and
 * targetOnLeft, so target must be non-null by that point. updateBullet switches from the vertical
 * leg to the horizontal one when the missile is within offsetX of that line. The config is shared
 * and loaded lazily; init and resetPoolSizes tear down or drop the pool and config.
 */
package com.taltavik.newgameproject.bullets.enemybullets;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.collisions.CollisionAABB;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.VFXData;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletUtils;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.SpineSkeleton;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class KomodoMissile extends Bullet {

    public static ObjectPool pool;
    public static ConfigrationAttributes config;
    public boolean updating = false;
    /**
     * Holds the aim line as a y value, despite its name. A value of 0 means it has not been
     * computed yet.
     */
    public float targetX;
    public Player target;
    /**
     * Chooses which side of the target's y the aim line sits on, 30% of the target's collision
     * height away from it.
     */
    public boolean targetOnLeft;
    public VFXData impactEffect;

    public KomodoMissile() {
        super(617, 2);
        loadConfig();
        applyAttributes(config);
        animation = new SkeletonAnimation(this, BitmapCacher.enemyBulletsSkeleton);
        if (animation.spineSkeleton != null) {
            sprite = animation.spineSkeleton.skeleton.findBone("bloodBone");
        }
        collision = new CollisionAABB(this, 0, 0);
        impactEffect = VFXData.parseDefault("timelineFX/air/enemyChaserImpact");
    }

    /**
     * Releases every pooled komodo missile and clears the config and pool.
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
                        ((KomodoMissile) sameSizeQueue.get(j)).release2();
                }
                sameSizeQueue.clear();
            }
            pool.deallocate();
        }
        pool = null;
    }


    public static void resetPoolSizes() {
        config = null;
        pool = null;
    }

    /**
     * Only ensures the shared config exists before the constructor's applyAttributes reads it.
     */
    public static void loadConfig() {
        if (config == null) {
            config = new ConfigrationAttributes("Configs/GameObjects/Bullets/EnemyBullets/KomodoMissile.csv");
        }
    }

    @Override
    public void release2() {
        // Reentrancy guard: a nested release2 call during super.release2 returns without releasing
        // again.
        if (updating) return;
        updating = true;
        super.release2();
        updating = false;
    }

    @Override
    public void onDestroy() {
        // The missile's own impact effect plays only when neither impactEffectId nor impactVfx is
        // set and the missile is inside objectRemoveRect.
        if(impactEffectId==0&&impactVfx==null) {
            if (Utility.isEntityInRect(this, PolygonMap.objectRemoveRect)) {
                VFXData.createVFXAtPoint(impactEffect, position, false, 1, 0.0f, 1.0f, false, this, false, null);
            }
        }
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
        // The static pool must be set while missiles are live, since each one is returned here
        // after its update.
        pool.returnObject(this);
    }

    @Override
    public void updateBullet() {
        // Example: camera right 1000 and width 800 give a threshold x of 680. Aiming starts only
        // once the missile is left of that.
        if (position.x < CameraController.getCamRightX() - CameraController.getCamWidth() * 0.4f) {

            aimAtTarget();
            // Once the missile is within offsetX of the aim line, the vertical leg ends and it
            // moves left at speedScale. This check repeats every frame while the missile is past
            // the threshold.
            if (Math.abs(position.y - targetX) <= offsetX) {
                velocity.y = 0;
                velocity.x = -speedScale;
            }
        }
        BulletUtils.advance(bullet, 1.0f);
    }

    public final void aimAtTarget() {
        // Computed only while targetX is 0. Example: target y 500, height 100 and targetOnLeft
        // false give 530, and a missile at y 400 gets velocity.y equal to offsetX. If the result
        // were exactly 0, it would be recomputed every frame.
        if (targetX == 0) {
            targetX = this.targetOnLeft ? (target.position.y - (target.collision.getHeight() * 0.3f)) : (target.position.y + (target.collision.getHeight() * 0.3f));
            velocity.y = (targetX > position.y ? offsetX : -offsetX);
            velocity.x = 0;
        }
    }
}
