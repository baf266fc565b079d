/*
 * Defines a pooled player machine-gun bullet whose tuning comes from one CSV shared through a
 * static config. spawn takes an instance from the static pool, resets it through initFromData and
 * appends it to the map's game object list. Each frame, updateBullet scales the skeleton and moves
 * the bullet with BulletUtils.moveBullet. init and resetPoolSizes clear the shared config and
 * pool, which must be rebuilt before spawn is called again.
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
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.newgameproject.bullets.BulletUtils;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.SpineSkeleton;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class PlayerMachineGunBullet extends Bullet {
    /**
     * Guards release2 against nested calls on the same instance.
     */
    public boolean updating = false;
    public static ConfigrationAttributes config;
    public static ObjectPool pool;


    /**
     * initConfig runs before applyAttributes because applyAttributes reads the static config. The
     * collider is an axis-aligned box around the skeleton.
     */
    public PlayerMachineGunBullet() {
        super(600, 1);
        initConfig();
        applyAttributes(config);
        this.animation = new SkeletonAnimation(this, BitmapCacher.enemyBulletsDefaultSkeleton);
        if (this.animation.spineSkeleton != null) {
            this.sprite = this.animation.spineSkeleton.skeleton.findBone("bloodBone");
        }
        this.collision = new CollisionSpineAABB(this.animation.spineSkeleton.skeleton, this);
        this.scoreValue = 2;
    }

    /**
     * Releases every non-null pooled bullet, empties each list and disposes the pool, then nulls
     * config and pool so both are rebuilt before the next use.
     */
    public static void init() {
        if (config != null) config.dispose();
        config = null;
        if (PlayerMachineGunBullet.pool != null) {
            Object[] array = PlayerMachineGunBullet.pool.poolMap.valuesToArray();
            for (int i = 0; i < PlayerMachineGunBullet.pool.poolMap.size(); i++) {
                ArrayList list = (ArrayList) array[i];
                for (int j = 0; j < list.size(); j++) {
                    if (list.get(j) != null) ((PlayerMachineGunBullet) list.get(j)).release2();
                }
                list.clear();
            }
            pool.dispose();
        }
        PlayerMachineGunBullet.pool = null;
    }


    /**
     * Leaves both config and pool null after Bullet.initPool runs with a null first argument, so
     * pool must be assigned again before spawn is called.
     */
    public static void resetPoolSizes() {
        config = null;
        PlayerMachineGunBullet.pool = null;
        config = null;
        PlayerMachineGunBullet.pool = null;
        config = null;
        PlayerMachineGunBullet.pool = null;
        config = null;
        Bullet.initPool(null, PlayerMachineGunBullet.class);
        PlayerMachineGunBullet.pool = null;
    }


    @Override
    public void release2() {
        if (updating) return;

        updating = true;
        super.release2();
        updating = false;
    }

    public static PlayerMachineGunBullet spawn(BulletData bulletData) {
        PlayerMachineGunBullet bullet = (PlayerMachineGunBullet) pool.getObject(PlayerMachineGunBullet.class);
        // An exhausted pool gives null after logging, so callers must check the result.
        if (bullet == null) {
            logEmptyPool("PlayerMachineGunBullet");
            return null;
        }

        bullet.initFromData(bulletData);
        // The bullet is removed from the map first and then appended to gameObjectList.
        PolygonMap.getInstance().removeEntity(bullet);
        PolygonMap.getInstance().gameObjectList.add(bullet);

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
        // Root bone scale is set before moving, so the drawn size follows getScaleX and getScaleY
        // every frame.
        this.animation.spineSkeleton.skeleton.getRootBone().setScale(getScaleX(), getScaleY());
        BulletUtils.moveBullet(this);
    }

    /**
     * reset and copyFromData fill the fields that later steps read. The animation is set and
     * updated before the collider bounds are refreshed, and initialize runs last with the same
     * data.
     */
    public void initFromData(BulletData bulletData) {
        reset();
        copyFromData(bulletData);
        this.animation.spineSkeleton.skeleton.setToSetupPose();
        // useAltImpactVfx picks the critical pair. When true, bulletData.layer becomes the looping
        // animation and frameCount becomes impactEffectId; when false, trailType and priority are
        // used.
        int defaultAnimId = useAltImpactVfx ? bulletData.layer : bulletData.trailType;
        int highSpeedAnimId = useAltImpactVfx ? bulletData.frameCount : bulletData.priority;
        this.animation.setAnimation(defaultAnimId, true, -1);
        this.impactEffectId = highSpeedAnimId;
        this.animation.update();
        // health and maxHealth both start at the current angle value.
        this.health = this.angle;
        this.maxHealth = this.health;
        // isFixed selects config.fixedSpeed over config.defaultSpeed.
        this.speedScale = bulletData.isFixed ? config.fixedSpeed : config.defaultSpeed;
        setRemoved(false);
        this.hitEntities.removeAll();
        onReady();
        this.collision.updateBounds();
        this.collision.setLayer("playerBullet");
        initialize(bulletData);

    }

    public final void initConfig() {
        if (config == null) {
            config = new ConfigrationAttributes("Configs/GameObjects/Bullets/PlayerBullets/MachineGun.csv");
        }
    }

}
