/*
 * Runs a pooled player missile with two flight modes chosen at spawn. A fromPlane missile starts
 * in the airStrike13 animation at rotation 90 and falls under gravity at half its speed scale. Any
 * other missile plays the airStrike11, airStrike12, airStrike13 chain driven by handleEvent,
 * falling under gravity until airStrike13 begins and then moving only horizontally. The pool
 * lifecycle matches the other player bullets: spawn and initFromData, then postUpdate returns the
 * missile and init tears the pool down. onDestroy hides the missile and may spawn a blast effect
 * at its bone.
 */
package com.taltavik.newgameproject.bullets.playerbullets;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionSpineAABB;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.SpineSkeleton;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class AircraftMissile extends Bullet {
    /**
     * Guards against re-entrant release
     */
    public boolean disposing = false;
    /**
     * Selects the flight mode in updateBullet; set on every initFromData.
     */
    public boolean fromPlane;
    /**
     * When non-null, suppresses the blast effect in onDestroy.
     */
    public GameObject linkedObject;
    public boolean suppressVfx;
    public static ConfigrationAttributes configAttributes;
    public static ObjectPool aircraftMissilePool;

    public AircraftMissile() {
        super(112 + 1, 1);
        loadConfig();
        animation = new SkeletonAnimation(this, BitmapCacher.enemyBulletsSkeleton);
        if (animation.spineSkeleton != null) {
            this.sprite = animation.spineSkeleton.skeleton.findBone("bloodBone");
        }
        collision = new CollisionSpineAABB(animation.spineSkeleton.skeleton, this);
        collision.setLayer("playerBullet");
    }

    /**
     * Disposes the config, releases each pooled missile through release2, clears the lists and the
     * pool, then nulls both statics; a pool must be assigned again before spawn.
     */
    public static void init() {
        if (configAttributes != null) configAttributes.dispose();
        configAttributes = null;
        if (aircraftMissilePool != null) {
            Object[] pooledLists = aircraftMissilePool.poolLists.valuesToArray();
            for (int i = 0; i < aircraftMissilePool.poolLists.size(); ++i) {
                ArrayList list = (ArrayList) pooledLists[i];
                for (int j = 0; j < list.size(); ++j) {
                    if (list.get(j) != null) {
                        ((AircraftMissile) list.get(j)).release2();
                    }
                }
                list.clear();
            }
            aircraftMissilePool.clear();
        }
        aircraftMissilePool = null;
    }

    /**
     * Only drops the static references; nothing is disposed or released.
     */
    public static void resetPoolSizes() {
        configAttributes = null;
        aircraftMissilePool = null;
    }

    /**
     * Returns null after logging when the pool is exhausted.
     */
    public static AircraftMissile spawn(BulletData data, boolean fromPlane) {
        AircraftMissile bullet = (AircraftMissile) aircraftMissilePool.getObject(AircraftMissile.class);
        if (bullet == null) {
            Bullet.logEmptyPool("AircraftMissile");
            return null;
        }
        bullet.initFromData(data, fromPlane);
        PolygonMap.getInstance().activeEntities.add(bullet);
        PolygonMap.getInstance().gameObjectList.insert(bullet);
        return bullet;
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
        isDrawDisabled = true;
        // The blast effect needs all three conditions: no linked object, suppressVfx unset, and
        // the missile inside the camera rect. isDrawDisabled is set either way and is cleared
        // again by initFromData.
        if (linkedObject == null && !suppressVfx && Utility.isEntityInRect(this, PolygonMap.cameraRect)) {
            VFX.createVFX(VFX.MISSILE_BLAST, sprite.getWorldX(), sprite.getWorldY(), false, 1, this);
        }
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
        aircraftMissilePool.returnObject(this);
    }

    @Override
    public void handleAnimationEvent(int boneIndex, float trackTime, String explosionSfx) {
    }

    @Override
    public void handleEvent(int id) {
        // Advances the animation chain: the end of airStrike11 starts airStrike12, and the end of
        // airStrike12 starts airStrike13, which also switches updateBullet to horizontal motion.
        if (id == Constants.BulletState.airStrike11Id) {
            animation.setAnimation(Constants.BulletState.airStrike12Id, false, 1);
        } else if (id == Constants.BulletState.airStrike12Id) {
            animation.setAnimation(Constants.BulletState.airStrike13Id, false, -1);
        }
    }

    @Override
    public void updateBullet() {
        if (fromPlane) {
            applyGravity();
            // Only y moves, and speedScale is halved; for example, velocity.y 10, skeletonSpeed 1
            // and speedScale 4 give 20 per update.
            position.y += velocity.y * skeletonSpeed * speedScale / 2;
        } else if (animation.animationId == Constants.BulletState.airStrike13Id) {
            // Horizontal-only motion: y stays fixed and no gravity is applied.
            position.x += velocity.x * speedScale * skeletonSpeed;
        } else {
            applyGravity();
            // Before airStrike13 the fall ignores speedScale.
            position.y += velocity.y * skeletonSpeed;
        }
    }


    public void initFromData(BulletData data, boolean fromPlane) {
        reset();
        copyFromData(data);
        // The owner is taken from data.targetEntity.
        this.owner = data.targetEntity;
        this.fromPlane = fromPlane;
        animation.spineSkeleton.skeleton.setToSetupPose();
        if (fromPlane) {
            animation.setAnimation(Constants.BulletState.airStrike13Id, false, -1);
            rotation = 90;
        } else {
            animation.setAnimation(Constants.BulletState.airStrike11Id, false, 1);
        }
        animation.spineSkeleton.skeleton.getRootBone().setScale(data.endX, data.endY);

        // A curveY of zero falls back to the config HP; otherwise curveY becomes the health, so a
        // curveY of 3 gives health 3.
        float startPowerScale = data.curveY == 0 ? configAttributes.HP : data.curveY;
        maxHealth = health = startPowerScale;
        angle = configAttributes.angle;
        speedScale = configAttributes.speed;
        offsetX = configAttributes.gravity;
        offsetY = configAttributes.maxDownwardVelocity;

        setRemoved(false);
        isDrawDisabled = false;

        hitEntities.removeAll();

        onReady();
        collision.updateBounds();
        collision.setLayer("playerBullet");
        initialize(data);
    }

    public final void loadConfig() {
        if (configAttributes == null)
            configAttributes = new ConfigrationAttributes("Configs/GameObjects/Bullets/PlayerBullets/AircraftMissile.csv");
    }
}
