/*
 * Runs the invisible hitbox that the fire stream emits along its aim direction. spawn takes one
 * from the pool, initFromData copies the data and derives the facing angle scale2 from the
 * velocity, and the object is then appended to the map's object list. Each update moves it at
 * speed 17, clears its hit list every 0.5 s, and marks it removed after 0.9 s. updateCollider
 * sizes its box to the bounds of a 200×100 rectangle rotated by scale2. postUpdate stops the life
 * timer and recycles it.
 */
package com.taltavik.newgameproject.bullets.playerbullets;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionAABB;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.newgameproject.bullets.BulletUtils;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class PlayerFireStreamBulletCollider extends Bullet {

    //Object Pool
    public static ObjectPool pool;

    //Variables
    public Timer lifeTimer;
    /**
     * Every 0.50 s the hit list is cleared, so one collider can damage the same target more than
     * once.
     */
    public Timer resetTimer;

    public PlayerFireStreamBulletCollider() {
        super(123, 1);
        // Created once per instance and reused across every spawn from the pool.
        collision = new CollisionAABB(this);
        collision.setLayer("playerBullet");
        scoreValue = 13;
        // A 0.9 s lifetime, counted in skeletonSpeed-scaled time.
        lifeTimer = new Timer(0.9f);
        resetTimer = new Timer(0.50f);
        speed = 17;
    }

    public static PlayerFireStreamBulletCollider spawn(BulletData data) {
        // An empty pool yields null, which is logged and returned.
        PlayerFireStreamBulletCollider bullet = (PlayerFireStreamBulletCollider) pool.obtain(PlayerFireStreamBulletCollider.class);
        if (bullet == null) {
            logEmptyPool("PlayerFireStreamBulletCollider");
            return null;
        } else {
            bullet.initFromData(data);
            // Removing before appending keeps a reused collider from being listed twice.
            PolygonMap.getInstance().removeEntity(bullet);
            PolygonMap.getInstance().gameObjectList.add(bullet);
        }
        return bullet;
    }

    @Override
    public void renderBullet(PolygonSpriteBatch graphicsContext, Point collisionArtifactOffset) {
        // Only debug outlines are drawn; the collider has no visible art.
        collision.debugDraw(graphicsContext, collisionArtifactOffset);
        drawDebugBounds(graphicsContext, collisionArtifactOffset);
    }

    @Override
    public void onHitTarget(GameObject entity) {

    }

    @Override
    public void onPostHit(GameObject object) {

    }

    @Override
    public void postUpdate() {
        // The life timer is stopped so the next spawn's restart begins cleanly.
        if (lifeTimer.isRunning()) lifeTimer.stop();
        pool.recycle(this);
    }

    @Override
    public void updateAnimation() {

    }
    @Override
    public void updateCollider() {
        // bounding size of the 200x100 box rotated by scale2 degrees
        float sx = 200 * Math.abs(Utility.cosDegrees(scale2)) + 100 * Math.abs(Utility.sinDegrees(scale2));
        float sy = 100 * Math.abs(Utility.cosDegrees(scale2)) + 200 * Math.abs(Utility.sinDegrees(scale2));
        // E.g. scale2 0 gives 200×100, 90 gives 100×200, and 45 gives about 212×212.
        collision.aabb.setSize(Math.abs(sx),Math.abs(sy));
    }

    @Override
    public void updateBullet() {
        if (lifeTimer.advance(skeletonSpeed)) {
            lifeTimer.stop();
            // Expiry only marks the collider removed; postUpdate then returns it to the pool.
            setRemoved(true);
        }
        if (resetTimer.advance(skeletonSpeed)) {
            hitEntities.removeAll();
        }
        // Moves it by speed, set to 17 in the constructor.
        BulletUtils.advance(this, speed);
    }

    public void initFromData(BulletData data) {
        reset();
        copyFromData(data);
        maxHealth = data.curveY;
        health    = maxHealth;
        setRemoved(false);
        //align collision using data
        left    = position.x - 100;
        right   = position.x + 100;
        top     = position.y - 100;
        bottom  = position.y + 100;
        // With no vertical velocity, scale2 is 0 when moving right and 180 otherwise, including
        // zero velocity; e.g. velocity (1, 0) gives 0.
        scale2   = (velocity.y == 0)
                   ? (velocity.x > 0)? 0: 180
                   : Utility.atan2Degrees( velocity.x, velocity.y * -1);
        hitEntities.removeAll();
        // Start size before onReady; updateCollider later resizes the box from scale2.
        collision.aabb.setSize(100, 100);
        onReady();
        // Restarted every spawn, since pooled timers keep their old progress.
        lifeTimer.restart();
        resetTimer.restart();
        initialize(data);
    }

    @Override
    public void onReady() {
        // Replaces the ±100 bounds set in initFromData with the collision box's extents.
        left   = collision.getMinX();
        right  = collision.getMaxX();
        top    = collision.getMinY();
        bottom = collision.getMaxY();
    }

    @Override
    public void onDestroy() {

    }
    @Override
    public void handleAnimationEvent(int trackIndex, float state, String name) {}

    @Override
    public void handleEvent(int eventIndex) {

    }
}
