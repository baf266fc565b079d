/*
 * Runs the pooled air-strike bomb, a player bullet that flies straight along its velocity and
 * damages each target once. The target's id is recorded in the shared
 * AirStrikePlane.impactEntities map, so a target already in that map takes no further damage from
 * any bomb. spawn takes a bomb from the static pool, initFromData rebuilds it from BulletData and
 * the CSV config, and spawn then adds it to the map's entity lists; postUpdate hands it back to
 * the pool. checkPolygonCollision ignores level geometry until lifeTimer finishes, then probes one
 * velocity step ahead and destroys the bomb on a solid hit.
 */
package com.taltavik.newgameproject.bullets.playerbullets;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.gamemanager.collisions.CollisionSpineAABB;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.newgameproject.player.AirStrikePlane;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.SpineSkeleton;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class AirStrikeBomb extends Bullet {
    /**
     * Guards against re-entrant release
     */
    public boolean disposing = false;
    public static ConfigrationAttributes configAttributes;
    public static ObjectPool airStrikeBombPool;
    /**
     * Grace period, counted in skeletonSpeed steps, during which checkPolygonCollision skips
     * geometry; initFromData sets it to 0.22 again and restarts it on every reuse.
     */
    public Timer lifeTimer;

    public AirStrikeBomb() {
        super(112 + 3, 1);
        loadConfig();
        applyAttributes(configAttributes);
        animation = new SkeletonAnimation(this, BitmapCacher.enemyBulletsDefaultSkeleton);
        if (animation.spineSkeleton != null) {
            this.sprite = animation.spineSkeleton.skeleton.findBone("bloodBone");
        }
        collision = new CollisionSpineAABB(animation.spineSkeleton.skeleton, this);
        collision.setLayer("playerBullet");
        lifeTimer = new Timer(0.22f);
        scoreValue = 312;
    }

    @Override
    public boolean isVisibleIn(Rect rect) {
        // Returns true for any rect, so the bomb counts as visible wherever it is.
        return true;
    }

    @Override
    public boolean isInsideRect(Rect rect) {
        return true;
    }

    /**
     * Tears down shared state: disposes the config, releases every pooled bomb, then clears each
     * list and the pool. Both statics end up null, so the next constructor reloads the config
     * through loadConfig, and a new pool must be assigned before spawn is called, because spawn
     * dereferences airStrikeBombPool.
     */
    public static void init() {
        if (configAttributes != null) configAttributes.dispose();
        configAttributes = null;
        if (airStrikeBombPool != null) {
            Object[] pooledLists = airStrikeBombPool.poolLists.valuesToArray();
            for (int i = 0; i < airStrikeBombPool.poolLists.size(); ++i) {
                ArrayList list = (ArrayList) pooledLists[i];
                for (int j = 0; j < list.size(); ++j) {
                    if (list.get(j) != null) {
                        ((AirStrikeBomb) list.get(j)).release2();
                    }
                }
                list.clear();
            }
            airStrikeBombPool.clear();
        }
        airStrikeBombPool = null;
    }

    /**
     * Drops the static references without disposing the config or releasing pooled bombs, unlike
     * init.
     */
    public static void resetPoolSizes() {
        configAttributes = null;
        airStrikeBombPool = null;
    }

    /**
     * Returns null after logging when the pool has no free bomb, so callers must check the result.
     */
    public static AirStrikeBomb spawn(BulletData data) {
        AirStrikeBomb bullet = (AirStrikeBomb) airStrikeBombPool.getObject(AirStrikeBomb.class);
        if (bullet == null) {
            Bullet.logEmptyPool("AirStrikeBomb");
            return null;
        }
        bullet.initFromData(data);
        PolygonMap.getInstance().activeEntities.add(bullet);
        PolygonMap.getInstance().gameObjectList.insert(bullet);
        return bullet;
    }


    @Override
    public void release2() {
        if (disposing) return;

        disposing = true;

        // The timer's busy state is cleared before the reference is dropped; the base release2
        // runs afterwards.
        if (lifeTimer != null)
            lifeTimer.clearBusy();
        lifeTimer = null;
        super.release2();
        disposing = false;
    }

    @Override
    public void onDestroy() {
        setRemoved(true);
    }

    @Override
    public void onHitTarget(GameObject target) {

    }

    @Override
    public void onPostHit(GameObject target) {

    }

    @Override
    public boolean canInteractWith(GameObject target) {
        // Damages the target only on its first contact: the id is stored before applyDamageTo, so
        // later bombs find it in the map and skip it. Returns false in every case.
        if (AirStrikePlane.impactEntities.get(target.getId()) == null) {
            AirStrikePlane.impactEntities.put(target.getId(), target);
            applyDamageTo(target);
        }
        return false;
    }

    @Override
    public void renderBullet(PolygonSpriteBatch g, Point drawPoint) {
        SpineSkeleton.drawAtPoint(g, animation.spineSkeleton.skeleton, drawPoint);
    }

    @Override
    public void postUpdate() {
        // Hands this bomb to airStrikeBombPool.returnObject on every post-update step.
        airStrikeBombPool.returnObject(this);
    }

    @Override
    public void handleAnimationEvent(int boneIndex, float trackTime, String explosionSfx) {

    }

    @Override
    public void handleEvent(int id) {

    }

    @Override
    public void destroyIfOffScreen() {
        // The off-screen destroy check only starts once position.y passes the camera bottom by
        // more than 300. For example, with a bottom of 800 the bomb survives until y exceeds 1100.
        if (position.y > (CameraController.getBottom() + 300))
            super.destroyIfOffScreen();
    }

    @Override
    public void updateBullet() {
        // move the bomb along its velocity
        position.y += velocity.y * speedScale * skeletonSpeed;
        // Straight-line motion with no gravity: each axis moves by velocity times speedScale times
        // skeletonSpeed.
        position.x += velocity.x * speedScale * skeletonSpeed;
    }

    @Override
    public void checkPolygonCollision() {
        // While the grace timer runs, it advances by skeletonSpeed and no collision is tested;
        // once it reports completion it is stopped, so later calls take the collision branch.
        if (lifeTimer.isRunning()) {
            if (lifeTimer.advance(skeletonSpeed)) {
                lifeTimer.stop();
            }
        } else {
            CollisionPoly col;
            // The probe point is one raw velocity step ahead, not scaled by speedScale or
            // skeletonSpeed.
            float xx = position.x + velocity.x;
            float yy = position.y + velocity.y;
            int mask = CollisionPoly.FLAG_DEATH;
            // On layer 2 the mask also accepts colliders flagged FLAG_IGNORE_ENEMY_BULLETS.
            if (layerIndex == 2) {
                mask = mask | CollisionPoly.FLAG_IGNORE_ENEMY_BULLETS;
            }
            col = PolygonMap.getInstance().findColliderAtWithMask(xx, yy, mask);
            // Colliders flagged to ignore player bullets are skipped unless they set
            // forcesHammerCollision.
            if (col != null && hasBlockingFlag(col) && !col.forcesHammerCollision) {
                col = null;
            }
            if (col != null) {
                // A collider with ignoresTop never destroys the bomb. A gap obstacle
                // (obstructsAirStrikeBomb) destroys it only while it is not out of bounds; any
                // other collider destroys it at once.
                if (!col.ignoresTop) {
                    if (!col.obstructsAirStrikeBomb) {
                        // col is not gap obstacle
                        isCollidable = true;
                        destroy2();
                    } else {
                        // col is a gap obstacle
                        if (!isOutOfBounds()) {
                            isCollidable = true;
                            destroy2();
                        }
                    }
                }
            }
        }
    }

    /**
     * True when the collider's flags have the FLAG_IGNORE_PLAYER_BULLETS bit set.
     */
    public final boolean hasBlockingFlag(CollisionPoly col) {
        return (col.flags & CollisionPoly.FLAG_IGNORE_PLAYER_BULLETS) != 0;
    }

    public void initFromData(BulletData data) {
        reset();
        copyFromData(data);
        animation.spineSkeleton.skeleton.setToSetupPose();
        // Picks the looping landing animation, or the alternate one when useAltImpactVfx is set by
        // copyFromData.
        int toAnimate = useAltImpactVfx ? Constants.BulletState.airStrike2CrId : Constants.BulletState.airStrikeLandId;
        animation.setAnimation(toAnimate, true, -1);
        animation.update();

        // The root bone is scaled by data.endX and data.endY, so those fields carry the visual
        // scale here.
        animation.spineSkeleton.skeleton.getRootBone().setScale(data.endX, data.endY);

        maxHealth = health = configAttributes.HP;
        speedScale = configAttributes.speed;
        // Follows the field convention that BouncyBullet.applyGravity reads: offsetX holds gravity
        // and offsetY the cap on downward speed.
        offsetX = configAttributes.gravity;
        offsetY = configAttributes.maxDownwardVelocity;

        // Writes back into the caller's BulletData before initialize(data) sees it; for example,
        // rotation 30 makes data.startY 150.
        data.startY = (180 - rotation);

        setRemoved(false);
        hitEntities.removeAll();

        onReady();
        collision.updateBounds();
        collision.setLayer("playerBullet");

        lifeTimer.setDuration(0.22f);
        lifeTimer.restart();
        initialize(data);
    }

    public final void loadConfig() {
        // The config is loaded lazily once and shared by every instance until init disposes it.
        if (configAttributes == null)
            configAttributes = new ConfigrationAttributes("Configs/GameObjects/Bullets/PlayerBullets/AirStrikeBomb.csv");
    }
}
