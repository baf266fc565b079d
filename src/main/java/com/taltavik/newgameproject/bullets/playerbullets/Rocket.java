/*
 * Defines a pooled player rocket set up like the machine-gun bullet: one CSV in a static config,
 * instances taken from a static pool, a reset from BulletData in initFromData, and BulletUtils
 * movement each frame. It adds a sound when it damages targets flagged isOffScreen, and its
 * markImpacted does nothing. init and resetPoolSizes clear the shared config and pool, which must
 * be set up again before the next spawn.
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
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.newgameproject.bullets.BulletUtils;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.SpineSkeleton;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class Rocket extends Bullet {
    public static ConfigrationAttributes config;
    public static ObjectPool pool;
    public boolean updating = false;

    /**
     * initConfig runs before applyAttributes because applyAttributes reads the static config. The
     * collider is an axis-aligned box around the skeleton on the playerBullet layer.
     */
    public Rocket() {
        super(104, 1);
        initConfig();
        applyAttributes(config);
        this.animation = new SkeletonAnimation(this, BitmapCacher.enemyBulletsDefaultSkeleton);
        if (this.animation.spineSkeleton != null) {
            this.sprite = this.animation.spineSkeleton.skeleton.findBone("bloodBone");
        }
        this.collision = new CollisionSpineAABB(this.animation.spineSkeleton.skeleton, this);
        this.collision.setLayer("playerBullet");
        this.scoreValue = 8;
    }

    /**
     * Releases every non-null pooled rocket, empties each list and disposes the pool, then nulls
     * config and pool.
     */
    public static void init() {
        if (config != null) { config.dispose(); }
        config = null;
        if (Rocket.pool != null) {
            Object[] array = Rocket.pool.poolMap.valuesToArray();
            for (int i = 0; i < Rocket.pool.poolMap.size(); i++) {
                ArrayList list = (ArrayList) array[i];
                for (int j = 0; j < list.size(); j++) {
                    if (list.get(j) != null) ((Rocket) list.get(j)).release2();
                }
                list.clear();
            }
            pool.dispose();
        }
        Rocket.pool = null;
    }

    /**
     * Only nulls config and pool; it does not dispose the config or release pooled rockets.
     */
    public static void resetPoolSizes() {
        config = null;
        Rocket.pool = null;
    }

    @Override
    public void release2() {
        if (updating) return;

        updating = true;
        super.release2();
        updating = false;
    }

    /**
     * The base class applies the damage first. Sound 229 then plays at volumeScale only when the
     * target is isOffScreen and its enemy has not disabled hit sounds; enemy is read only when
     * isOffScreen is true, so it must be non-null for such targets.
     */
    @Override
    public void applyDamage(float f, GameObject gameObject) {
        super.applyDamage(f, gameObject);
        if (gameObject.isOffScreen && !gameObject.enemy.hitSoundDisabled) {
            SoundManager.playSound(229, this.volumeScale, false);
        }
    }

    public static Rocket spawn(BulletData bulletData) {
        Rocket bullet = (Rocket) pool.getObject(Rocket.class);
        // An empty pool gives null after logging, so callers must check the result.
        if (bullet == null) {
            logEmptyPool("Rocket");
            return null;
        }

        bullet.initFromData(bulletData);
        // The rocket is removed from the map first and then appended to gameObjectList.
        PolygonMap.getInstance().removeEntity(bullet);
        PolygonMap.getInstance().gameObjectList.add(bullet);

        return bullet;

    }

    @Override
    public void markImpacted() {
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
        // Root bone scale is applied before moving, so the drawn size tracks getScaleX and
        // getScaleY.
        this.animation.spineSkeleton.skeleton.getRootBone().setScale(getScaleX(), getScaleY());
        BulletUtils.moveBullet(this);
    }

    /**
     * Follows the same order as the machine-gun setup, with the state filled before the animation,
     * and the bounds refreshed before initialize runs last.
     */
    public void initFromData(BulletData bulletData) {
        reset();
        copyFromData(bulletData);
        this.animation.spineSkeleton.skeleton.setToSetupPose();
        // useAltImpactVfx picks bulletData.layer over trailType as the looping animation; no
        // impactEffectId is set here.
        int defaultAnimId = useAltImpactVfx ? bulletData.layer : bulletData.trailType;
        this.animation.setAnimation(defaultAnimId, true, -1);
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
            config = new ConfigrationAttributes("Configs/GameObjects/Bullets/PlayerBullets/Rocket.csv");
        }
    }

}
