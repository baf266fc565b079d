/*
 * Pooled player projectile that either flies straight through BulletUtils.moveBullet or, while
 * isDisposing is set and it is not charged, orbits position2 at a radius that grows each update.
 * The config and pool are static and shared by every instance. init disposes both and releases
 * each pooled bullet, while resetPoolSizes only drops the references. Each frame updateBullet
 * moves the bullet, then refreshes its animation and collision bounds, and checkPolygonCollision
 * destroys it on a matching death collider. postUpdate hands it back to the pool.
 */
package com.taltavik.newgameproject.bullets.playerbullets;

import com.taltavik.gamemanager.Animation;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletUtils;
import com.taltavik.newgameproject.player.guns.HammerGun;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.SpineSkeleton;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class HammerBullet extends Bullet {

    /**
     * Loaded once by loadConfig from the Hammer CSV and shared by every instance until init
     * disposes it.
     */
    public static ConfigrationAttributes config;

    /**
     * init sets this to null and resetPoolSizes creates a fresh empty list, so it is null between
     * those two calls.
     */
    public static ArrayList<Integer> freedIds = new ArrayList<>();

    public boolean isCharged;
    public float launchAngle;
    public Point position2;
    /**
     * Current orbit radius around position2; it grows by 12 per orbit update and is capped at
     * maxChargeDistance.
     */
    public float chargeDistance;
    public boolean isAttachedToGun;
    /**
     * Reentrancy guard: a nested release2 call made during teardown returns at once.
     */
    public boolean isReleasing = false;
    /**
     * After construction this is the same object as animation, so releasing it also releases what
     * renderBullet draws.
     */
    public Animation animation5;
    public boolean isDisposing;
    public float maxChargeDistance;
    public GameObject target;

    public static ObjectPool pool;

    public HammerBullet() {
        super(101, 1);

        // The config must exist before applyAttributes reads it, so the first instance built
        // triggers the file load.
        loadConfig();
        applyAttributes(config);

        chargeDistance = 0;
        scoreValue = 4;

        secondaryAnimation = new SkeletonAnimation(this, BitmapCacher.additiveVfxSkeleton);
        animation5 = animation = new SkeletonAnimation(this, BitmapCacher.enemyBulletsSkeleton);
    }

    /**
     * Releases every non-null bullet in each pool list and clears that list before disposing the
     * pool, then nulls config, pool and freedIds; the next construction reloads the config through
     * loadConfig.
     */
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
                    if (pt.get(j) != null) {
                        ((HammerBullet) pt.get(j)).release2();
                    }
                }
                pt.clear();
            }
            pool.dispose();
        }
        pool = null;


        if (freedIds != null) {
            freedIds.clear();
        }
        freedIds = null;
    }

    /**
     * Drops the references without disposing anything, unlike init.
     */
    public static void resetPoolSizes() {
        config = null;
        pool = null;
        freedIds = new ArrayList<>();
    }

    @Override
    public void release2() {
        if (isReleasing) {
            return;
        }
        isReleasing = true;
        if (position2 != null) {
            position2.dispose();
        }
        position2 = null;
        if (target != null) {
            target.release2();
        }
        target = null;
        if (animation5 != null) {
            animation5.releaseResources();
        }
        animation5 = null;
        // The base release runs only after this class's own fields are cleared; the guard is reset
        // afterwards so a pooled object can be released again later.
        super.release2();
        isReleasing = false;
    }

    @Override
    public void onDestroy() {
        // Marks the bullet removed only when health is zero or less; with health 3 a destroy call
        // leaves it in place.
        if (health <= 0) {
            setRemoved(true);
        }
    }

    @Override
    public void onHitTarget(GameObject obj) {
    }

    @Override
    public void renderBullet(PolygonSpriteBatch graphics, Point point) {
        SpineSkeleton.drawAtPoint(graphics, animation.spineSkeleton.skeleton, point);
    }

    @Override
    public void handleAnimationEvent(int trackId, float elapsedTime, String eventName) {

    }

    @Override
    public void handleEvent(int eventIndex) {

    }

    @Override
    public void onPostHit(GameObject obj) {

    }

    @Override
    public void onAttachedTo(Entity attachTo, float scaleF) {
        // Damage comes from a null attacher or any entity outside Constants.isSpecialRange; health
        // 5 with scaleF 2 leaves 3, and a further 3 reaches 0 and calls destroy2.
        if (attachTo == null || !Constants.isSpecialRange(attachTo.typeId)) {
            if ((health -= scaleF) <= 0) {
                destroy2();
            }
        }
    }

    @Override
    public void postUpdate() {
        // Every path frees the bullet to the pool; a gun-attached bullet first removes itself from
        // its gun's activeBullets so the gun stops tracking it.
        if (isAttachedToGun) {
            ((HammerGun) HammerGun.getGun(shooter)).activeBullets.remove(this);
            pool.free(this);
            return;
        }
        if (isCharged) {
            pool.free(this);
            return;
        }
        pool.free(this);
    }

    @Override
    public void destroyIfOffScreen() {
        // Only gun-attached or charged bullets are destroyed off screen; free-flying uncharged
        // ones skip the check.
        if (isAttachedToGun || isCharged) {
            super.destroyIfOffScreen();
        }
    }

    @Override
    public void updateBullet() {
        if (isGUIEntity) {
            // GUI bullets cap the orbit at half the configured range, so a range of 300 gives 150.
            maxChargeDistance = config.range / 2f;
        }

        // Frozen while the shooting entity is paused; animation and bounds are not updated either.
        if (isAttachedToGun && shooter.isPaused()) {
            return;
        }
        if (isDisposing) {
            if (!isCharged) {
                // With a cap of 150 the radius goes 12, 24 … 144, then 156, which is clamped to
                // 150 on the 13th update.
                chargeDistance += 12;

                if (isAttachedToGun) {
                    // Recentres the orbit on the gun anchor so it follows the shooter.
                    position2.x = shooter.gunAnchor.getWorldX();
                    position2.y = shooter.gunAnchor.getWorldY();
                }

                if (chargeDistance > maxChargeDistance) {
                    chargeDistance = maxChargeDistance;
                }
                BulletUtils.orbitPoint(this, position2, chargeDistance, launchAngle);

                // scale2 wraps by 360 and the hit list is cleared, so targets can be hit again on
                // each full turn; 370 becomes 10.
                if (scale2 > 360) {
                    hitEntities.reset();
                    scale2 -= 360;
                }
            } else {
                if (target == null && isAttachedToGun) {
                    // A charged, gun-attached bullet with no target flies along the scale2 angle
                    // at speed 5, so scale2 90 gives about (0, 5).
                    velocity.y =  Utility.sinDegrees(scale2) * 5;
                    velocity.x =  Utility.cosDegrees(scale2) * 5;
                }
                BulletUtils.moveBullet(this);
            }
        } else {
            BulletUtils.moveBullet(this);
        }

        animation.update();

        collision.updateBounds();
    }

    @Override
    public void checkPolygonCollision() {
        if (!isDisposing) {
            super.checkPolygonCollision();
            return;
        }
        float nextY, nextX;

        // Tests the position the bullet will reach this step, not its current one.
        nextX = position.x + velocity.x;
        nextY = position.y + velocity.y;

        int flag = CollisionPoly.FLAG_DEATH;

        // Layer 2 adds the ignore-enemy-bullets flag to the collider query mask.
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

        destroy2();
    }

    public final void loadConfig() {
        if (config == null) {
            config = new ConfigrationAttributes("Configs/GameObjects/Bullets/PlayerBullets/Hammer.csv");
            // Parsing makes loading throw if the chargedAngularVelocity entry is not a valid
            // number.
            Float.parseFloat(config.dictionary.get("chargedAngularVelocity"));
        }
    }
}
