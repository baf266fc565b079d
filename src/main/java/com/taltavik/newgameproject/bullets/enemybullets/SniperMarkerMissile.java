/*
 * Pooled enemy missile that flies in a straight line toward a SniperMarker and explodes there.
 * spawnMissile takes a free missile from the shared pool, resets and aims it through initialize,
 * then registers it for updates and collisions. Each update moves the bullet. Once it is within
 * speedScale of the marker, it snaps onto the marker and destroys itself, and onDestroy spawns the
 * explosion and removes the marker. The missile holds its marker: release2 releases it as well,
 * and reachedMarker, onDestroy and triggerExplosion all need it to be non-null.
 */
package com.taltavik.newgameproject.bullets.enemybullets;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.Vector2;
import com.taltavik.gamemanager.collisions.CollisionAABB;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.VFXData;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.newgameproject.bullets.BulletUtils;
import com.taltavik.newgameproject.enemies.SniperMarker;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.SpineSkeleton;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class SniperMarkerMissile extends Bullet {
    public static ObjectPool missilePool;
    /**
     * Explosion area passed to the explosion frame. It is fixed at 82 by 100 in the constructor.
     */
    public final int width;
    public final int height;
    public SniperMarker marker;
    /**
     * Impact effect data, parsed once per instance and reused for every explosion.
     */
    public VFXData impactVfx3;
    public boolean updating = false;

    public SniperMarkerMissile() {
        super(612, 2);
        animation = new SkeletonAnimation(this, BitmapCacher.enemyBulletsSkeleton);
        if (animation.spineSkeleton != null) {
            sprite = animation.spineSkeleton.skeleton.findBone("bloodBone");
        }
        // Box collider created with zero size. initialize moves it onto the ignoreCollisions
        // layer.
        collision = new CollisionAABB(this, 0, 0);
        impactVfx3 = VFXData.parseDefault("timelineFX/air/enemyChaserImpact");
        width = 82;
        height = 100;
    }

    public static void init() {
        if (missilePool != null) {
            Object[] keys = missilePool.objects.getValues();
            for (int i = 0; i < missilePool.objects.size(); i++) {
                ArrayList poolBullets = (ArrayList) keys[i];
                for (int j = 0; j < poolBullets.size(); j++) {
                    if (poolBullets.get(j) == null) continue;
                    ((SniperMarkerMissile) poolBullets.get(j)).release2();
                }
                poolBullets.clear();
            }
            missilePool.dispose();
        }
        missilePool = null;
    }

    /**
     * Only drops the pool reference. Unlike init, no missile is released and the pool is not
     * disposed.
     */
    public static void resetPoolSizes() {
        missilePool = null;
    }

    public static SniperMarkerMissile spawnMissile(BulletData data, SniperMarker marker, float speed, float health) {
        // Returns null and logs when the pool has no free missile, so callers must handle a null
        // result.
        SniperMarkerMissile enemy = (SniperMarkerMissile) missilePool.getObject(SniperMarkerMissile.class);
        if (enemy == null) {
            Bullet.logEmptyPool("SniperMarkerMissile");
            return null;
        }

        enemy.initialize(data, marker, speed, health);

        // Registration happens after initialize, so the missile enters the entity and collision
        // lists already aimed and configured.
        EntityCreatorAlphaGuns2.addtoEntityAndCollisionList(PolygonMap.getInstance(), enemy, null);

        return enemy;
    }

    @Override
    public void renderBullet(PolygonSpriteBatch gameView, Point cameraPoint) {
        SpineSkeleton.drawAtPoint(gameView, animation.spineSkeleton.skeleton, cameraPoint);
    }

    @Override
    public void handleAnimationEvent(int trackEntry, float time, String event) {
    }

    @Override
    public void handleEvent(int eventID) {
    }

    @Override
    public void onHitTarget(GameObject collider) {
    }

    @Override
    public void onPostHit(GameObject collider) {

    }

    @Override
    public void postUpdate() {
        missilePool.returnObject(this);
    }

    @Override
    public void checkPolygonCollision() {
    }

    @Override
    public void updateBullet() {
        BulletUtils.moveBullet(bullet);
        // Snapping onto the marker before destroy2 places the explosion exactly at the marker,
        // because triggerExplosion reads the current position.
        if (reachedMarker()) {
            position.x = marker.position.x;
            position.y = marker.position.y;
            destroy2();
        }
    }

    @Override
    public void onDestroy() {
        isDrawDisabled = true;
        // The explosion is spawned before the marker is removed, because it reads
        // marker.explosionScale.
        triggerExplosion();
        marker.setRemoved(true);
    }

    public final void triggerExplosion() {
        // Spawns at the missile position with the 82 by 100 area. It passes the current health,
        // the parsed impact effect and the marker's explosion scale.
        explosionFrame.spawnWithOffset(this.position, width, height, "enemyExplosion", health, impactVfx3, marker.explosionScale);
    }

    /**
     * The order matters. The object is reset and filled from data, the skeleton is reset, and
     * bounds are cached through onReady, all before health, speed and aim are set. aimAtMarker
     * reads position, so it aims from wherever the earlier steps placed the missile, and the base
     * initialize(data) runs last.
     */
    public void initialize(BulletData data, SniperMarker m, float sp, float h) {
        reset();
        copyFromData(data);
        resetSkeleton();
        onReady();
        // health and maxHealth start equal, so the missile begins at full health.
        health = h;
        maxHealth = h;
        speedScale = sp;
        aimAtMarker(m);
        collision.setLayer("ignoreCollisions");
        marker = m;
        isDrawDisabled = false;
        setRemoved(false);
        initialize(data);
    }

    public boolean reachedMarker() {
        // Arrival test: the missile is within speedScale world units of the marker. For example, a
        // marker at (100, 0), a missile at (97, 0) and speedScale 4 give distance 3, so it has
        // arrived.
        return Utility.distanceBetween(marker.position, position) <= speedScale;
    }

    public final void resetSkeleton() {
        // Restores the setup pose and starts the missile animation without looping. It then
        // applies the current scale to the root bone and updates once, so the skeleton is posed
        // before the first draw.
        animation.spineSkeleton.skeleton.setToSetupPose();
        animation.setAnimation(Constants.BulletState.airStrike23Id, false, -1);
        animation.spineSkeleton.skeleton.getRootBone().setScale(getScaleX(), getScaleY());
        animation.update();

    }

    public final void aimAtMarker(SniperMarker targetMarker) {
        // Builds a unit vector toward the target. For example, a target at (3, 4) seen from the
        // origin gives velocity (0.6, 0.8).
        Vector2 direction = new Vector2();
        direction.x = targetMarker.position.x - position.x;
        direction.y = targetMarker.position.y - position.y;
        velocity.x = direction.x / Vector2.length(direction);
        velocity.y = direction.y / Vector2.length(direction);
        // atan2 takes x first here, so the angle is measured from the y axis. Velocity (1, 0)
        // gives 90 degrees and an angle of 180; velocity (0, 1) gives 0 and an angle of 90.
        float rotationAngle = (float) (Math.toDegrees(Math.atan2(velocity.x, velocity.y)));
        angle = 90.0f + rotationAngle;
    }

    @Override
    public void release2() {
        // Re-entry guard. The marker is released and cleared before the base release.
        if (updating) return;
        updating = true;
        if (marker != null) marker.release2();
        marker = null;
        super.release2();
        updating = false;
    }
}
