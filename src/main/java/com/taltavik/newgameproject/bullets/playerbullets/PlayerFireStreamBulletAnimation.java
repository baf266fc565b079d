/*
 * Runs the visible part of a flamethrower stream that stays attached to the shooter's muzzle. Each
 * update copies the muzzle position and aim angle, drives the particles, and every spawnTimer
 * interval emits a PlayerFireStreamBulletCollider through a reused BulletData, which does the
 * actual hitting. fireTimer ends the stream by detaching the gun. Colliders are only emitted while
 * it runs. The looping sound's volume eases toward targetVolume. Config, animation names and pool
 * are static and shared by all instances.
 */
package com.taltavik.newgameproject.bullets.playerbullets;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.ParticleFX;
import com.taltavik.newgameproject.VFXData;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.newgameproject.player.guns.FireGun;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Sound;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class PlayerFireStreamBulletAnimation extends Bullet {
    //Assets
    public static ConfigrationAttributes config;
    /**
     * Read from the config's "anim" and "criticalAnim" keys and parsed once by loadConfig.
     */
    public static String animName;
    public static String criticalAnimName;

    //Object Pool
    public static ObjectPool pool;

    //Default visual effect
    public ParticleFX particles;

    //Variables
    public FireGun gun;
    public Sound sound;
    public long soundId;
    /**
     * Eased toward targetVolume every update; detachGun sets the target to 0, so the sound fades
     * rather than stopping.
     */
    public float currentVolume;
    public int targetVolume;
    /**
     * Re-entrance guard: release2 returns at once while it is set.
     */
    public boolean isReleasing;
    /**
     * Lasts 0.4 s of skeletonSpeed-scaled time; while it runs, colliders are emitted, and when it
     * fires or postUpdate finds it still running, the gun is detached.
     */
    public Timer fireTimer;
    /**
     * Every 0.10 s the hit list is cleared so the same target can be hit repeatedly.
     */
    public Timer resetTimer;
    /**
     * Sets the collider emission interval to 0.3 s.
     */
    public Timer spawnTimer;
    /**
     * One BulletData reused for every collider spawn; its fields are overwritten before each
     * spawn.
     */
    public BulletData colliderData;

    public PlayerFireStreamBulletAnimation() {
        super(116, 1);
        isReleasing = false;
        isPaused = false;
        // Config is static and may still be null, so it is loaded before its attributes are
        // applied.
        loadConfig();
        applyAttributes(config);
        scoreValue = 13;
        fireTimer = new Timer(0.4f);
        resetTimer = new Timer(0.10f);
        spawnTimer = new Timer(0.3f);
        colliderData = new BulletData();
    }

    /**
     * Disposes the shared config, releases every pooled instance, clears the pool's lists and
     * disposes the pool, then nulls both statics.
     */
    public static void init() {
        if (config != null) config.dispose();
        config = null;
        if (pool != null) {
            Object[] bullet = pool.objectsByClass.valuesToArray();
            for (int i = 0; i < pool.objectsByClass.size(); i++) {
                ArrayList bullet1 = (ArrayList) bullet[i];
                for (int j = 0; j < bullet1.size(); j++) {
                    if (bullet1.get(j) != null) {
                        ((PlayerFireStreamBulletAnimation) bullet1.get(j)).release2();
                    }
                }
                bullet1.clear();
            }
            pool.dispose();
        }
        pool = null;
    }

    public static void resetPoolSizes() {
        // Forgets config and pool without disposing them; the next constructor reloads the config.
        config = null;
        pool = null;
    }
    @Override
    public void release2() {
        if (isReleasing) return;
        isReleasing = true;
        super.release2();
        isReleasing = false;
    }

    @Override
    public void renderBullet(PolygonSpriteBatch graphicsContext, Point collisionArtifactOffset) {
        particles.drawBody(graphicsContext, collisionArtifactOffset);
    }

    @Override
    public void onHitTarget(GameObject entity) {

    }

    @Override
    public void onPostHit(GameObject object) {

    }

    @Override
    public void playImpactEffects() {
        int name = impactEffectId;
        // An impactEffectId of 0 means no impact effect; otherwise it is drawn at 0.40 times the
        // horizontal scale.
        if (name != 0)
            AdditiveVFX.createAdditiveVFX(name, getRenderPosition(), false, 1,  rotation, 0.40f * getScaleX(), false, this);
    }

    @Override
    public void postUpdate() {
        pool.recycle(this);
        if (fireTimer.isRunning()) {
            detachGun();
            // A recycled stream still firing would keep its gun attached, so the gun is detached
            // here too.
            fireTimer.stop();
        }
    }

    @Override
    public void destroyIfOffScreen() {
        // Leaving bulletRemoveRect stops the sound and marks the stream as impacted before it is
        // destroyed.
        if (!Utility.isEntityInRect(this, PolygonMap.bulletRemoveRect)) {
            if (sound != null) sound.stopSound(soundId);
            isImpacted = true;
            destroy2();
        }
    }
    /**
     * Left empty because the emitted colliders handle collision; this object only follows the
     * muzzle and draws.
     */
    @Override
    public void checkPolygonCollision() {

    }
    @Override
    public void updateCollider() {

    }

    @Override
    public void updateAnimation() {

    }

    @Override
    public void updateBullet() {
        // The secondary muzzle bone is used when the shooter reports it, so the stream follows
        // whichever barrel is active.
        com.esotericsoftware.spine.Bone gunMuzzlePoint = shooter.isUsingSecondaryMuzzle() ? shooter.getSecondaryMuzzleBone() : shooter.getMuzzleBone();
        position.x = gunMuzzlePoint.getWorldX();
        position.y = gunMuzzlePoint.getWorldY();
        rotation = shooter.getAimAngle();
        particles.setFollowTarget(gunMuzzlePoint);
        // The timeline angle is -rotation + 90, e.g. rotation 0 gives 90 and rotation 90 gives 0.
        particles.updateTimeline(-rotation + 90);
        particles.updateBody();

        if (fireTimer.advance(skeletonSpeed)) {
            detachGun();
            fireTimer.stop();
        }

        if (spawnTimer.advance(skeletonSpeed)) {
            float vx =  Utility.cosDegrees(rotation);
            // The sine term is negated, giving the direction the collider moves along.
            float vy = -Utility.sinDegrees(rotation);
            // angle and startX carry position.x and position.y, controlX/controlY the direction,
            // and curveY the health the collider takes as maxHealth.
            colliderData.angle      = position.x;
            colliderData.startX     = position.y;
            colliderData.controlX   = vx;
            colliderData.controlY   = vy;
            colliderData.curveY     = health;
            colliderData.rotationSpeed = zOrder + 1;
            colliderData.velocityX  = angle;
            colliderData.isFixed    = useAltImpactVfx;

            // Once fireTimer has stopped, the interval still elapses but no collider is spawned.
            if (fireTimer.isRunning()) {
                PlayerFireStreamBulletCollider.spawn(colliderData);
            }
        }

        if (resetTimer.advance(skeletonSpeed)) {
            hitEntities.removeAll();
        }
        if (sound != null) {
            // Each update moves currentVolume a tenth of the way toward targetVolume, e.g. from 0
            // toward 1 it goes 0.1, then 0.19.
            currentVolume = Utility.lerp(currentVolume, targetVolume, 0.1f);
            sound.updateVolume(soundId, currentVolume);
        }
    }

    @Override
    public void handleAnimationEvent(int trackIndex, float state, String name) {}

    @Override
    public void handleEvent(int eventIndex) {

    }

    /**
     * Loads the CSV only once for all instances and registers both animation names with VFXData.
     */
    public final void loadConfig() {
        if (config == null) {
            config = new ConfigrationAttributes("Configs/GameObjects/Bullets/PlayerBullets/FireGun.csv");
            animName = config.attributes.get("anim");
            criticalAnimName = config.attributes.get("criticalAnim");
            VFXData.parseWithType(animName,         3);
            VFXData.parseWithType(criticalAnimName, 3);
        }
    }

    public void attachGun(FireGun gun) {
        this.gun = gun;
    }

    /**
     * Does nothing unless a gun is attached; otherwise it clears the gun's stream reference, stops
     * and resets the particles, and sets targetVolume to 0 to fade the sound.
     */
    public void detachGun() {
        if (gun != null) {
            gun.setFireStream(null);
            this.attachGun(null);
            particles.stopTimeline();
            particles.reset();
            targetVolume = 0;
        }
    }

    @Override
    public void onReady() {
        // Bounds form a 20×20 square centred on the muzzle position.
        left   = position.x - 10;
        right  = position.x + 10;
        top    = position.y - 10;
        bottom = position.y + 10;
    }

    @Override
    public void onDestroy() {

    }
}
