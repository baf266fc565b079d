/*
 * An enemy bullet that first flies straight along its launch angle and then homes on a target
 * entity. A retarget timer, when present and running, can switch its aim to the camera origin and
 * start an attack timer; the bullet destroys itself when that attack timer fires or an optional
 * life timer runs out. All instances share one static config and one static pool: init() releases
 * every pooled bullet and drops both, loadConfig() lazily reads the CSV the constructor applies,
 * and postUpdate() hands the bullet back to the pool. Each tick, onTick() replaces a dead target
 * with the nearest object, or uses the shooter when the data is not visible.
 */
package com.taltavik.newgameproject.bullets.enemybullets;

import com.taltavik.gamemanager.Animation;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.InvalidEntity;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.VFXData;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.newgameproject.bullets.BulletUtils;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.SpineSkeleton;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class ChaserBullet extends Bullet {
    /**
     * Shared by every instance and cleared by init(), so the next constructor reloads the CSV.
     */
    public static ConfigrationAttributes config;
    public static ObjectPool pool;
    /**
     * Used as speedScale once the straight-flight phase is over.
     */
    public float speed = 2;

    public BulletData data;
    public float homingFactor;
    public Point targetPoint;
    public Entity target;
    /**
     * Grows by 16 per updateChase call and is compared against data.alpha to end the
     * straight-flight phase.
     */
    public int elapsedTime;
    public Timer retargetTimer;
    public Timer attackTimer;
    public Timer lifeTimer;
    /**
     * Only a value of zero lets onDestroy spawn the impact effect.
     */
    public int delayDestroyFrame;
    public GameObject hitObject;
    /**
     * Holds just the dead target's instance id when it is passed to findClosestObject in onTick.
     */
    public ArrayList<Integer> targetIds = new ArrayList<>();
    public Animation animation3;
    public VFXData impactVfx2;
    public Timer effectTimer;
    public boolean disposing = false;


    public ChaserBullet() {
        super(601, 2);
        loadConfig();
        applyAttributes(ChaserBullet.config);
        secondaryAnimation = new SkeletonAnimation(this, BitmapCacher.additiveVfxSkeleton);
        animation3 = animation = new SkeletonAnimation(this, BitmapCacher.enemyBulletsSkeleton);
        // New instances start marked destroyed.
        this.isDestroyed = true;

        targetIds = new ArrayList<>();
        impactVfx2 = VFXData.parseDefault("timelineFX/air/enemyChaserImpact");
    }

    public static void init() {
        if (ChaserBullet.config != null) {
            ChaserBullet.config.deallocate();
        }

        ChaserBullet.config = null;
        if (ChaserBullet.pool != null) {
            // The loop bound comes from typeLists.size(), so the value array is assumed to have at
            // least that many entries.
            Object[] p = ChaserBullet.pool.typeLists.getAllValues();
            for (int i = 0; i < ChaserBullet.pool.typeLists.size(); i++) {
                ArrayList pl = (ArrayList) p[i];

                for (int j = 0; j < pl.size(); j++) {
                    if (pl.get(j) != null)
                        ((ChaserBullet) pl.get(j)).release2();
                }
                pl.clear();
            }
            ChaserBullet.pool.deallocate();
        }
        ChaserBullet.pool = null;
    }

    /**
     * Unlike init(), this only drops the references and releases nothing.
     */
    public static void resetPoolSizes() {
        ChaserBullet.config = null;
        ChaserBullet.pool = null;
    }

    public static void loadConfig() {
        if (ChaserBullet.config == null) {
            ChaserBullet.config = new ConfigrationAttributes("Configs/GameObjects/Bullets/EnemyBullets/BulletChaser.csv");
        }
    }

    @Override
    public void release2() {
        // Guards against re-entry while the release chain runs; it is reset to false at the end so
        // a later release can proceed.
        if (disposing)
            return;

        disposing = true;

        if (animation3 != null) {
            animation3.releaseResources();
        }
        animation3 = null;

        if (effectTimer != null)
            effectTimer.clearBusy();
        effectTimer = null;

        if (data != null)
            data.release();
        data = null;

        // The target is released as well as dereferenced.
        if (target != null) {
            target.release2();
        }
        target = null;

        if (retargetTimer != null)
            retargetTimer.clearBusy();
        retargetTimer = null;

        if (targetIds != null)
            targetIds.clear();
        targetIds = null;

        if (targetPoint != null) {
            targetPoint.deallocate();
        }
        targetPoint = null;

        if (attackTimer != null)
            attackTimer.clearBusy();
        attackTimer = null;

        if (lifeTimer != null)
            lifeTimer.clearBusy();
        lifeTimer = null;

        super.release2();

        disposing = false;
    }

    @Override
    public void onDestroy() {
        collision = null;
        isDrawDisabled = true;
        // The impact effect plays only for a zero delay, no recorded hit object and a bullet still
        // inside the remove rectangle.
        if (delayDestroyFrame == 0) {
            if (hitObject == null && Utility.isEntityInRect(this, PolygonMap.objectRemoveRect))
                VFXData.createVFXAtPoint(impactVfx2, position, false, 1, 0.0F, 1.0F, false, this, false, null);
        }
    }

    @Override
    public void onHitTarget(GameObject target) {
        // Ends the bullet on a player that is immune yet hittable, so it does not linger on an
        // invulnerable player.
        if (target.typeId == 100 && ViewGameplay.playerQuery.isImmune(target) && ViewGameplay.playerQuery.isHittable(target)) {
            destroy2();
        }
    }

    @Override
    public boolean canInteractWith(GameObject go) {
        // Damage is applied only while isActiveBullet is false, and never to a player who is
        // immune or not hittable.
        if (!isActiveBullet) {
            if (go.typeId == 100 && (ViewGameplay.playerQuery.isImmune(go) || !ViewGameplay.playerQuery.isHittable(go))) {
                return false;
            }
            applyDamageTo(go);
            onPostHit(go);
        }
        onHitTarget(go);
        // Always false, whether or not damage was applied.
        return false;
    }

    @Override
    public void onVFXEvent(VFX v, int eventId) {
    }


    @Override
    public void renderBullet(PolygonSpriteBatch graphics, Point p) {
        SpineSkeleton.drawAtPoint(graphics, animation.spineSkeleton.skeleton, p);
    }


    @Override
    public void postUpdate() {
        ChaserBullet.pool.recycle(this);
    }

    @Override
    public void drawBehind(PolygonSpriteBatch graphics, Point point) {}

    @Override
    public void onPostHit(GameObject g) {}

    @Override
    public void handleAnimationEvent(int trackId, float time, String eventName) {}

    @Override
    public void handleEvent(int eventId) {}

    @Override
    public void destroyIfOffScreen() {
        // A target of type 346 keeps the bullet alive off screen; checkPolygonCollision skips
        // polygon collision for the same type.
        if (data.targetEntity.typeId != 346)
            super.destroyIfOffScreen();
    }

    @Override
    public void updateBullet() {
        updateChase();
    }

    @Override
    public void checkPolygonCollision() {
        if (data.targetEntity.typeId != 346)
            super.checkPolygonCollision();
    }

    public final void updateChase() {
        // For example, with data.alpha at 480, the first 29 calls (elapsedTime 16 to 464) fly
        // straight.
        elapsedTime += 16;
        // Fly straight along the launch direction until the initial phase is over
        if (elapsedTime < data.alpha) {
            // During launch, data.offsetX acts as the speed; x uses a negated cosine, matching the
            // velocity set below.
            speedScale = data.offsetX;
            position.x += -speedScale * Utility.cosDegrees(rotation) * skeletonSpeed;
            position.y += speedScale * Utility.sinDegrees(rotation) * skeletonSpeed;
            return;
        } else {
            speedScale = speed;
            // When the target is dead, the bullet keeps its current heading instead of homing.
            if (target.health <= 0) {
                velocity.x = -Utility.cosDegrees(rotation);
                velocity.y = Utility.sinDegrees(rotation);
                BulletUtils.moveBullet(this);
                return;
            }
            if (retargetTimer != null && retargetTimer.isRunning()) {
                // When the retarget timer fires, the aim point freezes at the camera origin and
                // the attack phase starts.
                if (retargetTimer.advance(skeletonSpeed)) {
                    targetPoint = Utility.getCameraOrigin();
                    retargetTimer.stop();
                    attackTimer.restart();
                }
                BulletUtils.homeTowardEntity(this, target, homingFactor);
            } else if (attackTimer.isRunning()) {
                // The bullet is destroyed when the attack timer fires, but it still turns this
                // frame.
                if (attackTimer.advance(skeletonSpeed)) {
                    attackTimer.stop();
                    destroy2();
                }
                BulletUtils.turnTowardPoint(this, targetPoint, homingFactor);
            } else {
                BulletUtils.homeTowardEntity(this, target, homingFactor);
            }

            // An optional cap on lifetime that applies in every homing phase.
            if (lifeTimer != null) {
                if (lifeTimer.advance(skeletonSpeed)) {
                    destroy2();
                }
            }

        }
    }

    @Override
    public void onTick() {

        if (data.isVisible) {
            // Searches within 2000 units for a replacement; InvalidEntity keeps target non-null so
            // updateChase can still read its health.
            if (target.health <= 0) {
                targetIds.clear();
                targetIds.add(target.instanceId);
                target = PolygonMap.getInstance().findClosestObject(position, 2000, targetIds);
                if (target == null) {
                    target = InvalidEntity.getInstance();
                }
            }
        } else {
            // When the data is not visible, the bullet chases its own shooter.
            target = shooter;
        }
    }
}
