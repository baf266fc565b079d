/*
 * Pooled enemy bullet that falls under gravity, handles ground contact and slides sideways. Each
 * time a probe at either side of its collision box finds bullet-blocking geometry, its horizontal
 * velocity reverses and a bounce is counted. After maxBounces wall hits it destroys itself, and
 * postUpdate resets the counter before returning it to the shared pool. A jet slot on its skeleton
 * shows the shadow attachment only while the bullet is collidable. Its settings come from a CSV
 * shared by all instances, loaded once and applied in each constructor; init releases pooled
 * bullets and disposes both the pool and the config.
 */
package com.taltavik.newgameproject.bullets.enemybullets;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.gamemanager.collisions.CollisionSpineAABB;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.GameObjectUtils;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.SpineSkeleton;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class SideCollidingBullet extends Bullet {

    public static ConfigrationAttributes configs;
    /**
     * Name of the slot whose attachment is swapped every update. It is set once in the
     * constructor.
     */
    public final String jetSlot;
    public final String shadowSlot;
    public static ObjectPool bulletPool;
    /**
     * Number of wall hits allowed. With the default of 4, the fourth hit destroys the bullet.
     */
    public int maxBounces = 4;
    public boolean grounded;
    public int bounceCount;
    public boolean updating = false;

    public SideCollidingBullet() {
        super(606, 2);
        loadConfig();
        // loadConfig has to run first, or configs would still be null here on the first
        // construction.
        applyAttributes(configs);
        animation = new SkeletonAnimation(this, BitmapCacher.enemyBulletsSkeleton);
        if (animation.spineSkeleton != null) {
            sprite = animation.spineSkeleton.skeleton.findBone("bloodBone");
        }
        collision = new CollisionSpineAABB(animation.spineSkeleton.skeleton, this);
        jetSlot = "jet2";
        shadowSlot = "shadow";
    }

    public static void init() {
        if (configs != null) configs.dispose();
        configs = null;
        if (bulletPool != null) {
            Object[] keys = bulletPool.objects.getValues();
            for (int i = 0; i < bulletPool.objects.size(); i++) {
                ArrayList poolBullets = (ArrayList) keys[i];
                for (int j = 0; j < poolBullets.size(); j++) {
                    if (poolBullets.get(j) == null) continue;
                    ((SideCollidingBullet) poolBullets.get(j)).release2();
                }
                poolBullets.clear();
            }
            bulletPool.dispose();
        }
        bulletPool = null;
    }

    /**
     * Only drops both references. Unlike init, nothing is released or disposed.
     */
    public static void resetPoolSizes() {
        configs = null;
        bulletPool = null;
    }

    public static void loadConfig() {
        if (configs == null)
            configs = new ConfigrationAttributes("Configs/GameObjects/Bullets/EnemyBullets/SideCollidingBullet.csv");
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
        // Clears the bounce count, so a reused bullet starts again with the full allowance.
        bounceCount = 0;
        bulletPool.returnObject(this);
    }

    @Override
    public void updateBullet() {
        // Vertical motion and ground handling run before the horizontal step and the wall probes.
        GameObjectUtils.applyGravity(this);
        GameObjectUtils.handleGroundCollision(this);
        // The jet slot holds the shadow attachment while the bullet is collidable and is emptied
        // otherwise.
        if (isCollidable) {
            animation.spineSkeleton.skeleton.setAttachment(jetSlot, shadowSlot);
        } else {
            animation.spineSkeleton.skeleton.setAttachment(jetSlot, null);
        }


        // Horizontal motion stops only when the bullet is grounded and not collidable. For
        // example, speedScale 2, velocity.x 3 and skeletonSpeed 1 move x by 6 per update.
        if (!grounded || isCollidable) {
            position.x += speedScale * velocity.x * skeletonSpeed;
        }

        // There is at most one reversal and one count per frame, even if both probes hit. A bullet
        // still inside a wall next frame reverses and counts again.
        if (collidesLeftWall() || collidesRightWall()) {
            velocity.x *= -1;
            bounceCount++;
        }
        // The >= comparison destroys the bullet on the frame bounceCount reaches maxBounces, for
        // example on the fourth hit with 4.
        if (bounceCount >= maxBounces) {
            destroy2();
        }
    }



    @Override
    public void checkPolygonCollision() {
    }

    public boolean collidesLeftWall() {
        // Probes the left edge of the collision box at the bullet's own y. A collider flagged
        // ignoresBullets does not count as a wall.
        float x = position.x - collision.getWidth() / 2;
        float y = position.y;
        CollisionPoly collider = PolygonMap.getInstance().findColliderAt(x, y);
        return collider != null && !collider.ignoresBullets;
    }

    public boolean collidesRightWall() {
        // Same probe as collidesLeftWall, but at the right edge.
        float x = position.x + collision.getWidth() / 2;
        float y = position.y;
        CollisionPoly collider = PolygonMap.getInstance().findColliderAt(x, y);
        return collider != null && !collider.ignoresBullets;
    }

    @Override
    public void release2() {
        // Re-entry guard, so a nested release2 during the base release returns at once.
        if (updating) return;
        updating = true;
        super.release2();
        updating = false;
    }
    @Override
    public void onDestroy() {
        // Destruction only hides the bullet.
        isDrawDisabled = true;
    }
}
