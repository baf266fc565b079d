/*
 * Runs a pooled player bullet that bounces off floors, ceilings and walls. Each update handles
 * vertical movement first and horizontal movement second. A floor landing plays the bounceState
 * animation: bone-1 events freeze the bullet by stashing its velocity in savedVelocity, bone-2
 * events restore it pointing upward with a minimum horizontal speed, and the bounceState event
 * then switches to flyingState. Wall hits reflect the horizontal velocity, and the bullet is
 * destroyed after more than five of them. The pool lifecycle matches the other player bullets.
 */
package com.taltavik.newgameproject.bullets.playerbullets;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionAABB;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.SpineSkeleton;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class BouncyBullet extends Bullet {
    /**
     * Guards against re-entrant release
     */
    public boolean disposing = false;
    public static ConfigrationAttributes configAttributes;
    public static ObjectPool bouncyBulletPool;
    /**
     * Animation ids: bounceOffGround plays bounceState on landing, and handleEvent switches to
     * flyingState when bounceState's event arrives.
     */
    public int flyingState;
    public int bounceState;
    /**
     * Counts wall reflections; the sixth one triggers destroy2.
     */
    public int bounceCount = 0;
    /**
     * Holds the velocity while a bounce animation has zeroed it; release2 disposes it and sets it
     * to null.
     */
    public Point savedVelocity;

    public BouncyBullet() {
        super(112 + 2, 1);
        loadConfig();
        applyAttributes(configAttributes);
        animation = new SkeletonAnimation(this, BitmapCacher.enemyBulletsDefaultSkeleton);
        if (animation.spineSkeleton != null) {
            this.sprite = animation.spineSkeleton.skeleton.findBone("bloodBone");
        }
        // Uses a plain AABB, whose width and height set the edge offsets in the wall and ground
        // probes.
        collision = new CollisionAABB(this, 0, 0);
        collision.setLayer("playerBullet");

        scoreValue = 15;

        savedVelocity = new Point();
    }

    public static void init() {
        if (configAttributes != null) configAttributes.dispose();
        configAttributes = null;
        if (bouncyBulletPool != null) {
            Object[] pooledLists = bouncyBulletPool.poolLists.valuesToArray();
            for (int i = 0; i < bouncyBulletPool.poolLists.size(); ++i) {
                ArrayList list = (ArrayList) pooledLists[i];
                for (int j = 0; j < list.size(); ++j) {
                    if (list.get(j) != null) {
                        ((BouncyBullet) list.get(j)).release2();
                    }
                }
                list.clear();
            }
            bouncyBulletPool.clear();
        }
        bouncyBulletPool = null;
    }

    public static void resetPoolSizes() {
        configAttributes = null;
        bouncyBulletPool = null;
    }


    @Override
    public void release2() {
        if (disposing) return;

        disposing = true;
        // savedVelocity is disposed before the base release.
        if (savedVelocity != null)
            savedVelocity.dispose();
        savedVelocity = null;
        super.release2();
        disposing = false;
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onHitTarget(GameObject target) {

    }

    @Override
    public void onPostHit(GameObject target) {

    }


    @Override
    public void renderBullet(PolygonSpriteBatch g, Point drawPoint) {
        SpineSkeleton.drawAtPoint(g, animation.spineSkeleton.skeleton, drawPoint);
    }

    @Override
    public void postUpdate() {
        bouncyBulletPool.returnObject(this);
    }

    @Override
    public void handleAnimationEvent(int boneIndex, float trackTime, String explosionSfx) {
        if (boneIndex == 1) {
            // save the current velocity for later use
            savedVelocity.copyFrom(velocity);
            this.velocity.reset();
        }
        if (boneIndex == 2) {
            // restore the saved velocity
            // velocity x should be at least equal to bullet speed (this.speedScale)
            // velocity y is turned upward
            this.velocity.copyFrom(savedVelocity);
            // Raises a slow horizontal speed to speedScale and keeps its direction; for example,
            // speedScale 5 turns vx -2 into -5, while vx 8 stays 8.
            this.velocity.x = Math.abs(this.velocity.x) < this.speedScale ? Utility.sign(this.velocity.x) * this.speedScale : this.velocity.x;
            // Negative y is upward, so the bounce speed is at least offsetY; with offsetY 12, vy 4
            // becomes -12 and vy 15 becomes -15.
            velocity.y = velocity.y < this.offsetY ? -this.offsetY : -velocity.y;
        }
    }

    @Override
    public void applyDamage(float damage, GameObject target) {
        // The body only plays sound 229, and only for an off-screen target that is not
        // invulnerable.
        if (target.isOffScreen && !target.enemy.isInvulnerable) {
            SoundManager.playSound(229, volumeScale, false);
        }
    }

    @Override
    public void handleEvent(int id) {
        if (id == bounceState) {
            animation.setAnimation(flyingState, false, -1);
        }
    }

    @Override
    public void applyGravity() {
        // Adds offsetX as gravity per skeletonSpeed and caps downward speed at offsetY; for
        // example, vy 11.8 plus 0.5 would be 12.3 but is capped to 12.
        velocity.y = velocity.y + offsetX * skeletonSpeed;
        velocity.y = velocity.y > offsetY ? offsetY : velocity.y;
    }

    @Override
    public void updateBullet() {
        // The ground check runs first, so the wall probe sees the y position already updated for
        // this step.
        bounceOffGround();
        bounceOffWalls();
    }

    public final void bounceOffWalls() {
        PolygonMap map = PolygonMap.getInstance();
        // Probes the leading edge: half the box width ahead in the travel direction plus one step;
        // zero velocity probes the left edge.
        int whichSide = velocity.x * skeletonSpeed > 0 ? 1 : -1;
        // get collider at a relative point
        CollisionPoly collider = map.findColliderAt(position.x + (collision.getWidth() / 2.0f * whichSide) + (velocity.x * skeletonSpeed), position.y);
        // On a solid wall the bullet does not move this step; only its horizontal velocity flips.
        if (collider != null && !collider.ignoresTop) {
            velocity.x = -velocity.x;
            bounceCount++;
            if (bounceCount > 5) {
                destroy2();
            }
        } else {
            position.x += velocity.x * skeletonSpeed;
        }
    }

    public final void bounceOffGround() {
        PolygonMap map = PolygonMap.getInstance();
        // Moving upward probes the top edge for a ceiling; otherwise it probes the bottom edge for
        // the floor.
        boolean isJumping = velocity.y < 0;
        int whichSide = isJumping ? 1 : 0;
        float checkPointY = isJumping ? top : bottom;
        // get collider at a relative point
        CollisionPoly collider = map.findColliderAt(this.position.x, checkPointY + (velocity.y * skeletonSpeed));
        if (collider != null && !collider.ignoresTop) {
            // snap onto the collider surface
            float nearestY = Utility.nearestValue(collider.getYRange(this.position.x), checkPointY + (velocity.y * skeletonSpeed));

            // A ceiling hit places the center half a box height below the surface; a floor hit
            // places it half a height above.
            this.position.y = nearestY - (collision.getHeight() / 2.0f * (whichSide == 1 ? -1 : 1));
            if (isJumping) {
                // After a ceiling hit, velocity.y becomes a small downward speed of twice
                // skeletonSpeed.
                this.velocity.y = skeletonSpeed * 2;
            } else {
                // play the rebound animation
                animation.setAnimation(bounceState, false, 1);
            }

        } else {
            // In free fall, gravity is applied before moving.
            applyGravity();
            position.y += velocity.y * skeletonSpeed;
        }
    }

    @Override
    public void checkPolygonCollision() {
    }

    public final void loadConfig() {
        if (configAttributes == null)
            configAttributes = new ConfigrationAttributes("Configs/GameObjects/Bullets/PlayerBullets/Bouncy.csv");
    }
}
