/*
 * Defines a pooled player machine-gun bullet that draws from enemyBulletsSkeleton, always plays
 * one fixed animation and builds its collider anew on every spawn. spawn pulls an instance from
 * the static pool, initFromData resets it from BulletData, and EntityCreatorAlphaGuns2 registers
 * it with the map. Each frame, updateBullet moves the bullet, flips the skeleton horizontally and
 * refreshes the collider bounds.
 */
package com.taltavik.newgameproject.bullets.playerbullets;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.collisions.CollisionSpineAABB;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.newgameproject.bullets.BulletUtils;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.SpineSkeleton;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class PlayerTankMachineGunBullet extends Bullet {
    public boolean updating = false;
    public static ConfigrationAttributes config;
    public static ObjectPool pool;

    /**
     * This constructor creates no collider; initFromData assigns one, so collision comes from this
     * class only after the first spawn.
     */
    public PlayerTankMachineGunBullet() {
        super(110, 1);
        initConfig();
        applyAttributes(config);
        this.animation = new SkeletonAnimation(this, BitmapCacher.enemyBulletsSkeleton);
        if (this.animation.spineSkeleton != null) {
            this.sprite = this.animation.spineSkeleton.skeleton.findBone("bloodBone");
        }
        this.scoreValue = 2;
    }

    /**
     * Releases every non-null pooled bullet, clears each list and disposes the pool, then nulls
     * config and pool so the next construction reloads the CSV.
     */
    public static void init() {
        if (config != null) config.dispose();
        config = null;
        if (PlayerTankMachineGunBullet.pool != null) {
            Object[] array = pool.poolMap.valuesToArray();
            for (int i = 0; i < pool.poolMap.size(); i++) {
                ArrayList list = (ArrayList) array[i];
                for (int j = 0; j < list.size(); j++) {
                    if (list.get(j) != null) ((PlayerTankMachineGunBullet) list.get(j)).release2();
                }
                list.clear();
            }
            pool.dispose();
        }
        PlayerTankMachineGunBullet.pool = null;
    }

    /**
     * Only nulls config and pool; it does not dispose the config or release pooled bullets.
     */
    public static void resetPoolSizes() {
        config = null;
        PlayerTankMachineGunBullet.pool = null;
    }

    @Override
    public void release2() {
        if (updating) return;
        updating = true;
        super.release2();
        updating = false;
    }

    public static PlayerTankMachineGunBullet spawn(BulletData bulletData) {
        PlayerTankMachineGunBullet bullet = (PlayerTankMachineGunBullet) pool.getObject(PlayerTankMachineGunBullet.class);
        // An empty pool gives null after logging, so callers must check the result.
        if (bullet == null) {
            logEmptyPool("PlayerTankMachineGunBullet");
            return null;
        }

        bullet.initFromData(bulletData);
        EntityCreatorAlphaGuns2.addtoEntityAndCollisionList(PolygonMap.getInstance(), bullet, null);

        return bullet;

    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void handleAnimationEvent(int i, float f, String str) {

    }

    @Override
    public void handleEvent(int i) {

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
    public void updateBullet() {
        BulletUtils.moveBullet(this);
        // The flip is applied again every frame after moving, which keeps the skeleton mirrored on
        // the x axis.
        this.animation.spineSkeleton.skeleton.setFlip(true, false);
        // Bounds are refreshed after the move, so collision tests use this frame's position.
        this.collision.updateBounds();
    }

    public void initFromData(BulletData bulletData) {
        reset();
        copyFromData(bulletData);
        // owner is taken from bulletData.targetEntity.
        owner = bulletData.targetEntity;
        this.animation.setAnimation(Constants.BulletState.machineGunBulletId, true, -1);
        this.animation.update();
        // health, angle and maxHealth all come from bulletData.velocityX. For example, velocityX
        // 12 gives health 12, angle 12 and maxHealth 12.
        health = bulletData.velocityX;
        this.angle = health;
        this.maxHealth = health;
        // Speed is always config.defaultSpeed; bulletData.isFixed is not consulted here.
        this.speedScale = config.defaultSpeed;
        setRemoved(false);
        this.hitEntities.removeAll();
        onReady();
        // Each spawn builds a new CollisionSpineAABB that replaces the previous one, then places
        // it on the playerBullet layer.
        collision = new CollisionSpineAABB(this.animation.spineSkeleton.skeleton, this);
        this.collision.setLayer("playerBullet");
        initialize(bulletData);

    }

    public final void initConfig() {
        if (config == null) {
            config = new ConfigrationAttributes("Configs/GameObjects/Bullets/PlayerBullets/PlayerTankMachineGunBullet.csv");
        }
    }

}
