/*
 * Defines a pooled player grenade that moves under its own simple physics, detonates on map
 * colliders and then waits for its death animation before leaving play. All tuning comes from one
 * CSV that is loaded into static fields on first construction, so every instance shares the same
 * VFX and scale values until init clears them. Each frame updateBullet moves the grenade and
 * checkPolygonCollision probes its next position. A hit calls destroy2, which spawns the effect
 * chosen by selectVfx and selectScale, freezes motion and starts a die animation. When that
 * animation's event reaches handleEvent, the base destroy2 finishes removal.
 */
package com.taltavik.newgameproject.bullets.playerbullets;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.VFXData;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class PlayerHandGrenade extends Bullet {

    /**
     * Shared by all instances; initConfig loads it once and init disposes it.
     */
    public static ConfigrationAttributes config;
    public static ObjectPool pool;
    /**
     * Chooses between the water and land effect sets in selectVfx and selectScale; nothing in this
     * class sets it.
     */
    public boolean inWater;
    public static VFXData groundHitLandVfx;
    public static float groundHitLandScale;
    public static VFXData groundHitCriticalLandVfx;
    public static float groundHitCriticalLandScale;
    public static VFXData airBlastLandVfx;
    public static float airBlastLandScale;
    public static VFXData airBlastCriticalLandVfx;
    public static float airBlastCriticalLandScale;
    public static VFXData groundHitWaterVfx;
    public static float groundHitWaterScale;
    public static VFXData groundHitCriticalWaterVfx;
    public static float groundHitCriticalWaterScale;
    public static VFXData airBlastWaterVfx;
    public static float airBlastWaterScale;
    public static VFXData airBlastCriticalWaterVfx;
    public static float airBlastCriticalWaterScale;
    /**
     * Hashed at class load; destroy2 and handleEvent compare against these ids to tell that the
     * death sequence has started or finished.
     */
    public static int dieAnimId = PlatformService.hashString("playerGrenadeDie");
    public static int dieCriticalAnimId = PlatformService.hashString("playerGrenadeDie_CR");

    /**
     * Per-instance re-entrancy guard for release2.
     */
    public boolean updating = false;

    /**
     * initConfig runs first because applyAttributes reads the static config, which is null before
     * the first construction and after init.
     */
    public PlayerHandGrenade() {
        super(619, 1);
        initConfig();
        applyAttributes(config);
        this.animation = new SkeletonAnimation(this, BitmapCacher.enemyBulletsDefaultSkeleton);
        if (this.animation.spineSkeleton != null) {
            this.sprite = this.animation.spineSkeleton.skeleton.findBone("bloodBone");
        }
        // The collider follows the spine skeleton itself and sits on the playerBullet layer.
        this.collision = new CollisionSpine(this.animation.spineSkeleton.skeleton);
        this.collision.setLayer("playerBullet");
        this.scoreValue = 11;
    }

    /**
     * Tears down shared state: disposes the config, releases every non-null pooled grenade,
     * empties each pool list and disposes the pool. Nulling config makes the next constructor
     * reload the CSV, and pool must be assigned again before postUpdate runs.
     */
    public static void init() {
        if (config != null) config.dispose();
        config = null;
        if (pool != null) {
            Object[] array = pool.poolMap.valuesToArray();
            for (int i = 0; i < pool.poolMap.size(); i++) {
                ArrayList list = (ArrayList) array[i];
                for (int j = 0; j < list.size(); j++) {
                    if (list.get(j) != null) ((PlayerHandGrenade) list.get(j)).release2();
                }
                list.clear();
            }
            pool.dispose();
        }
        pool = null;
    }

    public static String getConfigString(String s) {
        return config.attributeMap.get(s);
    }

    public static String getConfigStringOr(String s, String s2) {
        return config.attributeMap.getOrDefault(s, s2);
    }

    public static float getConfigFloat(String s) {
        return Float.parseFloat(config.attributeMap.get(s));
    }

    @Override
    public void release2() {
        // A nested call made while super.release2 is still running returns at once, so each outer
        // call runs the base release only once.
        if (updating) return;
        updating = true;
        super.release2();
        updating = false;
    }

    @Override
    public void destroy2() {
        // If either die animation is playing, the grenade has already detonated, so a second
        // collision or destroy request is ignored.
        if (animation.animationId == dieAnimId || animation.animationId == dieCriticalAnimId) {
            return;
        }
        // Effect and scale are read from the current inWater, isCollidable and useAltImpactVfx
        // state, before the animation changes.
        VFXData vfx = selectVfx();
        VFXData.createVFX(vfx, position.x, position.y, false, -1, 0f, selectScale(), false, this, false, null);
        // The critical die animation follows the same useAltImpactVfx flag as the critical effect;
        // handleEvent later completes removal.
        animation.setAnimation(useAltImpactVfx ? dieCriticalAnimId : dieAnimId, true, 1);
        // Zeroing both velocities and offsetX stops updatePosition from moving or accelerating the
        // grenade while the death animation plays.
        velocity.x = 0f;
        velocity.y = 0f;
        offsetX = 0f;
    }

    @Override
    public void onDestroy() {
        Utility.isEntityInRect(this, PolygonMap.objectRemoveRect);
    }

    @Override
    public void handleAnimationEvent(int i, float f, String s) {
    }

    @Override
    public void handleEvent(int i) {
        // Only the two die animation events trigger the base destroy2; any other event id is
        // ignored.
        if (i == dieAnimId || i == dieCriticalAnimId) {
            super.destroy2();
        }
    }

    @Override
    public void renderBullet(PolygonSpriteBatch graphics, Point cameraOffset) {
        SpineSkeleton.drawAtPoint(graphics, this.animation.spineSkeleton.skeleton, cameraOffset);
    }

    @Override
    public void onHitTarget(GameObject gameObject) {
    }

    @Override
    public void postUpdate() {
        pool.returnObject(this);
    }

    @Override
    public void onPostHit(GameObject gameObject) {
    }

    @Override
    public void destroyIfOffScreen() {
        // Leaving PolygonMap.paintRect marks the grenade removed without any detonation effect.
        if (!Utility.isEntityInRect(this, PolygonMap.paintRect)) {
            this.setRemoved(true);
        }
    }

    @Override
    public void updateBullet() {
        // Rotation is cleared after every move, so the grenade is always drawn unrotated.
        updatePosition();
        resetSpeed();
    }

    @Override
    public void checkPolygonCollision() {
        // Tests the position the grenade will reach after this frame's velocity, so it detonates
        // before it enters a collider.
        float nx = position.x + velocity.x;
        float ny = position.y + velocity.y;
        // Layer index 2 adds FLAG_IGNORE_ENEMY_BULLETS to the search mask; any other layer
        // searches with FLAG_DEATH alone.
        int mask = (layerIndex == 2)
                ? CollisionPoly.FLAG_DEATH | CollisionPoly.FLAG_IGNORE_ENEMY_BULLETS
                : CollisionPoly.FLAG_DEATH;
        PolygonMap map = PolygonMap.getInstance();
        CollisionPoly hit = map.findColliderAtWithMask(nx, ny, mask);
        // Water colliders let the grenade pass through unless they set obstructsHandGrenade.
        if (hit != null && isWaterPoly(hit) && !hit.obstructsHandGrenade) {
            hit = null;
        }
        if (hit == null) return;
        // Colliders with ignoresBullets never detonate it; those with ignoresRisingBullets
        // detonate it only while isOutOfBounds is false.
        if (hit.ignoresBullets) return;
        if (hit.ignoresRisingBullets) {
            if (!isOutOfBounds()) {
                // isCollidable is set before destroy2 so that the ground-hit effect set is picked.
                // A destroy2 reached while isCollidable is false gets the air-blast set.
                isCollidable = true;
                destroy2();
            }
        } else {
            isCollidable = true;
            destroy2();
        }
    }

    /**
     * Picks one of eight effects from three flags. For example, inWater false, isCollidable true
     * and useAltImpactVfx true give groundHitCriticalLandVfx.
     */
    public VFXData selectVfx() {
        if (inWater) {
            if (isCollidable)
                return useAltImpactVfx ? groundHitCriticalWaterVfx : groundHitWaterVfx;
            return useAltImpactVfx ? airBlastCriticalWaterVfx : airBlastWaterVfx;
        }
        if (isCollidable)
            return useAltImpactVfx ? groundHitCriticalLandVfx : groundHitLandVfx;
        return useAltImpactVfx ? airBlastCriticalLandVfx : airBlastLandVfx;
    }

    /**
     * Mirrors selectVfx branch for branch, so each effect gets its matching scale.
     */
    public float selectScale() {
        if (inWater) {
            if (isCollidable)
                return useAltImpactVfx ? groundHitCriticalWaterScale : groundHitWaterScale;
            return useAltImpactVfx ? airBlastCriticalWaterScale : airBlastWaterScale;
        }
        if (isCollidable)
            return useAltImpactVfx ? groundHitCriticalLandScale : groundHitLandScale;
        return useAltImpactVfx ? airBlastCriticalLandScale : airBlastLandScale;
    }

    /**
     * A collider counts as water here when its FLAG_IGNORE_PLAYER_BULLETS bit is set.
     */
    public final boolean isWaterPoly(CollisionPoly c) {
        return (c.flags & CollisionPoly.FLAG_IGNORE_PLAYER_BULLETS) != 0;
    }

    /**
     * Every step scales by skeletonSpeed, and offsetX acts as a per-call addition to velocity.y.
     * For example, offsetX 0.5 at skeletonSpeed 2 adds 1 to velocity.y, and velocity.x goes
     * through clampValue with a step of 0.2.
     */
    public final void updatePosition() {
        position.x += velocity.x * this.skeletonSpeed;
        velocity.x = clampValue(velocity.x, 0.1f * this.skeletonSpeed);
        position.y += velocity.y * this.skeletonSpeed;
        velocity.y += offsetX * this.skeletonSpeed;
    }

    /**
     * The body runs only while config is null, so the CSV is read once for all instances. Each
     * scale goes through Float.parseFloat, which throws NumberFormatException on a malformed value
     * and so fails the constructor.
     */
    public final void initConfig() {
        if (config == null) {
            config = new ConfigrationAttributes("Configs/GameObjects/Bullets/PlayerBullets/PlayerHandGrenade.csv");
            groundHitLandVfx = VFXData.parseDefault(getConfigString("groundHitBlastLand"));
            groundHitCriticalLandVfx = VFXData.parseDefault(getConfigString("groundHitBlastCriticalLand"));
            airBlastLandVfx = VFXData.parseDefault(getConfigString("airBlastLand"));
            airBlastCriticalLandVfx = VFXData.parseDefault(getConfigString("airBlastCriticalLand"));

            groundHitWaterVfx = VFXData.parseDefault(getConfigString("groundHitBlastWater"));
            groundHitCriticalWaterVfx = VFXData.parseDefault(getConfigString("groundHitBlastCriticalWater"));
            airBlastWaterVfx = VFXData.parseDefault(getConfigString("airBlastWater"));
            airBlastCriticalWaterVfx = VFXData.parseDefault(getConfigString("airBlastCriticalWater"));

            groundHitLandScale = getConfigFloat("groundHitBlastLandScale");
            groundHitCriticalLandScale = getConfigFloat("groundHitBlastCriticalLandScale");
            airBlastLandScale = getConfigFloat("airBlastLandScale");
            airBlastCriticalLandScale = getConfigFloat("airBlastCriticalLandScale");

            groundHitWaterScale = getConfigFloat("groundHitBlastWaterScale");
            groundHitCriticalWaterScale = getConfigFloat("groundHitBlastCriticalWaterScale");
            airBlastWaterScale = getConfigFloat("airBlastWaterScale");
            airBlastCriticalWaterScale = getConfigFloat("airBlastCriticalWaterScale");

            PlatformService.hashString(getConfigStringOr("grenadeAnimationName", "playerGrenade"));
            PlatformService.hashString(getConfigStringOr("grenadeCriticalAnimationName", "playerGrenade"));
        }

    }

    @Override
    public void markImpacted() {
    }

    public final void resetSpeed() {
        this.rotation = 0;
    }

    /**
     * Passes Utility.approachValue a target of 0 and the given step.
     */
    public final float clampValue(float f, float f2) {
        return Utility.approachValue(f, 0.0f, f2);
    }
}
