/*
 * Pooled player projectile that flies straight during a start delay, then steers toward a target
 * entity, picking a new one when the current target's health runs out. spawn takes an instance
 * from the shared pool, resets it from BulletData through initialize2 and registers it with the
 * PolygonMap lists, and postUpdate hands it back. updateBullet drives lifeTimer and the optional
 * rangeTimer, onTick retargets, and checkPolygonCollision destroys the bullet on a matching death
 * collider. The static config and pool are shared by all instances; init disposes and releases
 * them, while resetPoolSizes only nulls them.
 */
package com.taltavik.newgameproject.bullets.playerbullets;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.InvalidEntity;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionAABB;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.newgameproject.bullets.BulletUtils;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpineSkeleton;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class HomingBullet extends Bullet {

    public static ConfigrationAttributes config;

    /**
     * Turn rate handed to homeTowardEntity, taken from fixedTurnRate or turnRate depending on
     * data.isFixed.
     */
    public float homingSpeed;
    public boolean isDisposing;
    /**
     * Holds the InvalidEntity placeholder when there is no target, so updateBullet and onTick can
     * read its fields without a null check; release2 sets it to null until initialize2 runs again.
     */
    public Entity target;
    public Timer lifeTimer;
    /**
     * Created only when config.maxLifeTime is non-zero; when it runs out the bullet is destroyed.
     */
    public Timer rangeTimer;
    /**
     * Ids excluded from target searches; onTick refills it with only the last dead target's id.
     */
    public ArrayList<Integer> excludedIds;

    public static ObjectPool pool;
    
    public HomingBullet() {
        super(108, 1);
        isDisposing = false;

        loadConfig();
        applyAttributes(config);

        this.collision = new CollisionAABB(this);

        excludedIds = new ArrayList<Integer>();

        target = InvalidEntity.getInstance();

        scoreValue = 12;
        animation = new SkeletonAnimation(this, BitmapCacher.enemyBulletsDefaultSkeleton);
        if (animation.spineSkeleton != null) {
            this.sprite = animation.spineSkeleton.skeleton.findBone("bloodBone");
        }


        // Built from homingDelay; initialize2 restarts it for non-fixed bullets and sets a 0.25
        // duration for fixed ones.
        lifeTimer = new Timer(config.homingDelay);
    }

    public static void init() {
        if (config != null) {
            config.dispose();
        }
        config = null;

        if (pool != null) {
            Object[] allocate = pool.pools.values();
            for (int i = 0; i < pool.pools.size(); i++) {
                ArrayList pt = (ArrayList) allocate[i];
                for (int j = 0; j < pt.size(); j++) {
                    if(pt.get(j) != null) {
                        ((HomingBullet) pt.get(j)).release2();
                    }
                }
                pt.clear();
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
     * Returns null after logging when the pool is empty; otherwise the bullet is fully initialized
     * before it is inserted into activeEntities and gameObjectList.
     */
    public static HomingBullet spawn(BulletData data) {
        HomingBullet poolBullet = (HomingBullet) pool.obtain(HomingBullet.class);

        if (poolBullet == null) {
            logEmptyPool(HomingBullet.class.getSimpleName());
            return null;
        }

        poolBullet.initialize2(data);
        PolygonMap.getInstance().activeEntities.insert(poolBullet);
        PolygonMap.getInstance().gameObjectList.add(poolBullet);
        return poolBullet;
    }

    @Override
    public void release2() {
        if(isDisposing) {
            return;
        }

        isDisposing = true;
        target = null;
        if (lifeTimer != null) {
            lifeTimer.clearBusy();
        }
        lifeTimer = null;
        if (rangeTimer != null) {
            rangeTimer.clearBusy();
        }
        rangeTimer = null;
        if (excludedIds != null) {
            excludedIds.clear();
        }
        excludedIds = null;
        super.release2();
        isDisposing = false;
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onHitTarget(GameObject obj) {
    }

    @Override
    public void handleAnimationEvent(int trackId, float elapsedTime, String eventName) {

    }

    @Override
    public void handleEvent(int eventIndex) {

    }

    @Override
    public void onPostHit(GameObject binder) {
    }

    @Override
    public void applyDamage(float health, GameObject toGameObject) {
        super.applyDamage(health, toGameObject);
        // Copies health into angle after damage, since initialize2 seeds health from angle and the
        // two carry the same value.
        this.angle = this.health;
    }

    @Override
    public void renderBullet(PolygonSpriteBatch g, Point point) {
        SpineSkeleton.drawAtPoint(g, this.animation.spineSkeleton.skeleton, point);
    }

    @Override
    public void postUpdate() {
        pool.free(this);
    }

    @Override
    public void updateBullet() {
        // When the delay finishes the timer is stopped, so isRunning turns false and steering
        // begins.
        if(lifeTimer.advance(skeletonSpeed)) {
            lifeTimer.stop();
        }

        // While the delay runs, the bullet keeps the velocity it was spawned with.
        if(lifeTimer.isRunning()) {
            BulletUtils.moveBullet(this);
            return;
        }

        // With a dead target, or one whose isDestroyed is false, velocity becomes a unit vector
        // from rotation with x negated, so rotation 0 gives (-1, 0), and no homing happens.
        if (target.health <= 0 || !target.isDestroyed) {
            velocity.x =  -Utility.cosDegrees(this.rotation);
            velocity.y =  Utility.sinDegrees(this.rotation);

            BulletUtils.moveBullet(this);
            return;
        }

        // Expiry destroys the bullet, but the homing step below still runs this frame.
        if (rangeTimer != null && rangeTimer.advance(skeletonSpeed)) {
            destroy2();
        }

        BulletUtils.homeTowardEntity(this, target, homingSpeed);
        // Keeps the skeleton's root bone scale in step with the bullet's scale.
        animation.spineSkeleton.skeleton.getRootBone().setScale(getScaleX(), getScaleY());
    }

    @Override
    public void onTick() {
        // Retargets only once health is zero or below; the dead target's id is excluded so the
        // search cannot return it again.
        if (target.health <= 0) {
            excludedIds.clear();
            excludedIds.add(target.instanceId);

            if (useAltImpactVfx) {
                // useAltImpactVfx picks a random nearby object; otherwise the closest within 2000
                // units is chosen.
                target = PolygonMap.getInstance().pickRandomNearby(excludedIds);
            } else {
                target = PolygonMap.getInstance().findClosestObject(this.position, 2000, excludedIds);
            }

            if (target == null) {
                target = InvalidEntity.getInstance();
            }
        }
    }

    public void initialize2(BulletData data) {
        // reset and copyFromData load the base fields before the config-derived speed, timers and
        // collider are set; initialize(data) runs last and owner is set after it.
        reset();
        data.hasTrail = true;
        copyFromData(data);

        int animationIndex = data.trailType;
        if (useAltImpactVfx) {
            // The alternate impact mode takes the animation index from data.layer instead of
            // data.trailType.
            animationIndex = data.layer;
        }
        animation.play(animationIndex, true, -1);
        animation.update();
        // Health and maxHealth are seeded from the angle value copied from data.
        this.maxHealth = health = this.angle;

        speedScale = data.isFixed ? config.fixedSpeed : config.speed;

        if (data.isFixed) {
            homingSpeed = config.fixedTurnRate;
        } else {
            homingSpeed = config.turnRate;
            // Only non-fixed bullets restart the delay timer here; fixed bullets instead get a
            // 0.25 duration at the end.
            lifeTimer.restart();
        }

        // With maxLifeTime 0 no range timer is made, so the bullet has no time limit.
        if (config.maxLifeTime != 0) {
            rangeTimer = new Timer(config.maxLifeTime);
            rangeTimer.restart();
        }

        setScale(data.endX, data.endY);
        target = InvalidEntity.getInstance();

        setRemoved(false);
        this.hitEntities.reset();
        this.onReady();
        isDrawDisabled = false;

        // A new AABB collider is built on each initialization and put on the playerBullet layer.
        collision = new CollisionAABB(this, 0, 0);
        collision.setLayer("playerBullet");

        initialize(data);
        this.owner = data.targetEntity;


        if (data.isFixed) {
            lifeTimer.setDuration(0.25f);
        }
    }

    @Override
    public void drawBehind(PolygonSpriteBatch g, Point drawPoint) {
        // Draws a line from the target to the bullet, and the rotation as text, both offset by
        // drawPoint.
        if (target != null) {
            Bitmap.drawLine(g, target.position.x - drawPoint.x, target.position.y - drawPoint.y, this.position.x - drawPoint.x, this.position.y - drawPoint.y, 1, 255, 255, 255, 255);
        }

        Bitmap.drawString(g, "" + this.rotation, this.position, drawPoint);
    }

    @Override
    public void checkPolygonCollision() {
        float nextY, nextX;
        int flag = CollisionPoly.FLAG_DEATH;
        nextX = this.position.x + velocity.x;
        nextY = this.position.y + velocity.y;

        if (this.layerIndex == 2) {
            flag = CollisionPoly.FLAG_DEATH |
                    CollisionPoly.FLAG_IGNORE_ENEMY_BULLETS;
        }

        CollisionPoly colPoly = PolygonMap.getInstance().findColliderAtWithMask(nextX, nextY, flag);
        // Only a collider that does not ignore bullets and has forcesHammerCollision set destroys
        // the bullet.
        if (colPoly == null || colPoly.ignoresBullets || !colPoly.forcesHammerCollision) {
            return;
        }

        this.destroy2();
    }

    public final void loadConfig() {
        if (config == null) {
            config = new ConfigrationAttributes("Configs/GameObjects/Bullets/PlayerBullets/Homing.csv");
        }
    }

    @Override
    public void markImpacted() {
    }
}
