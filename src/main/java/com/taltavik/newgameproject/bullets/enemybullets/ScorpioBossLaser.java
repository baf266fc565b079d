/*
 * Pooled boss laser whose length is animated through its horizontal scale. It grows by leftBound
 * per update up to rightBound, holds there until timer2 fires, then shrinks and destroys itself
 * once the scale falls under leftBound. While alive it can follow a skeleton bone, and it probes
 * level geometry at its bottom edge to add or remove an impact effect. It also damages the player
 * on contact without being used up. It is never culled off-screen, so the shrink is its only exit,
 * and release2 frees the attached effect before the base release.
 */
package com.taltavik.newgameproject.bullets.enemybullets;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;

import com.esotericsoftware.spine.Bone;

public class ScorpioBossLaser extends Bullet {
    public static ObjectPool laserPool;
    /**
     * Hold time at full length. It is advanced by skeletonSpeed on each frame the beam sits at
     * rightBound.
     */
    public final Timer timer2;
    public Bone trailPoint;
    /**
     * Sign of the scale step: 1 grows, -1 shrinks, 0 freezes the beam.
     */
    public int direction;
    public float rightBound;
    /**
     * Serves both as the per-update scale step and as the scale below which the beam is destroyed.
     */
    public float leftBound;
    public AdditiveVFX vfx;
    public boolean hasVfx;
    public boolean updating = false;

    public ScorpioBossLaser() {
        super(614, 2);
        animation = new SkeletonAnimation(this, BitmapCacher.additiveVfxSkeleton);
        if (animation.spineSkeleton != null) {
            sprite = animation.spineSkeleton.skeleton.findBone("bloodBone");
        }
        collision = new CollisionSpine(animation.spineSkeleton.skeleton);
        isPaused = true;
        timer2 = new Timer(1.0f);
    }

    public static void init() {
        if (laserPool != null) {
            Object[] keys = laserPool.objects.getValues();
            for (int i = 0; i < laserPool.objects.size(); i++) {
                ArrayList poolBullets = (ArrayList) keys[i];
                for (int j = 0; j < poolBullets.size(); j++) {
                    if (poolBullets.get(j) == null) continue;
                    ((ScorpioBossLaser) poolBullets.get(j)).release2();
                }
                poolBullets.clear();
            }
            laserPool.dispose();
        }
        laserPool = null;
    }

    @Override
    public void renderBullet(com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch gameView, Point cameraPoint) {
        // Draws only the collision shape through its debug drawer, not the skeleton.
        collision.debugDraw(gameView, cameraPoint);
    }

    @Override
    public void handleAnimationEvent(int trackEntry, float time, String event) {
    }

    @Override
    public void handleEvent(int eventID) {
    }

    @Override
    public void postUpdate() {
        laserPool.returnObject(this);
    }

    @Override
    public void updateBullet() {
        if (trailPoint != null) {
            // Pins the beam origin to the bone's world position before the scale changes.
            position.set(trailPoint.getWorldX(), trailPoint.getWorldY());
        }
        // These checks run before the step below. While direction is still 1, the clamp is
        // followed by one more step, so the stored scale ends each frame at rightBound +
        // leftBound. For example, with leftBound 0.1 and rightBound 1.0, the scale grows 0.1, 0.2
        // … 1.0 and then sits at 1.1. After timer2 fires, it falls 0.1 per frame until it drops
        // under 0.1.
        if (getScaleX() >= rightBound) {
            setScale(rightBound, getScaleY());
            if (timer2.advance(skeletonSpeed)) direction = -1;
        } else if (getScaleX() < leftBound) {
            // Zeroing direction makes the step below add nothing on the destroy frame.
            direction = 0;
            destroy2();
        }

        setScale(getScaleX() + leftBound * direction, getScaleY());
        // Copies the object scale onto the root bone, so the skeleton behind the CollisionSpine
        // shape stretches with the beam.
        animation.spineSkeleton.skeleton.getRootBone().setScale(getScaleX(), getScaleY());
    }

    @Override
    public void checkPolygonCollision() {
        // The probe point is the beam's x at its bottom edge.
        float x = position.x;
        float y = getBottom();

        CollisionPoly collider = PolygonMap.getInstance().findColliderAt(x, y);
        // Attaches an impact effect at the collider's min y only once per contact. While hasVfx is
        // true, later hits do nothing.
        if (collider != null && !collider.ignoresBullets) {
            if (!hasVfx) attachVfx(x, collider.getMinY());
        } else if (hasVfx && vfx != null && collider == null) {
            vfx.setRemoved(true);
            vfx = null;
            hasVfx = false;
        }

    }

    public final void attachVfx(float x, float y) {
        hasVfx = true;
        vfx = AdditiveVFX.create(impactEffectId, x, y, -1, this);
    }


    @Override
    public void onAdditiveVFXComplete(AdditiveVFX animation, int eventID) {
        // Clears only the flag, so the next probe that hits geometry can spawn a new effect. The
        // vfx reference itself is kept.
        hasVfx = false;
    }

    @Override
    public void destroyIfOffScreen() {//never destroy if off screen. only destroy when done

    }

    @Override
    public void release2() {
        // Re-entry guard. The attached effect is released and cleared before the base release.
        if (updating) return;
        updating = true;
        if (vfx != null) vfx.release2();
        vfx = null;
        hasVfx = false;
        super.release2();
        updating = false;
    }

    @Override
    public void drawBehind(com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch graphics, Point cameraPoint) {
        drawAtOffset(graphics, "" + health, 0, cameraPoint);
    }

    @Override
    public void onReady() {
        // Copies the collision shape's min and max extents into the bounds fields when the beam
        // becomes ready.
        left = collision.getMinX();
        right = collision.getMaxX();
        top = collision.getMinY();
        bottom = collision.getMaxY();
    }

    @Override
    public void onHitTarget(GameObject collider) {
    }

    @Override
    public void onPostHit(GameObject collider) {
    }

    @Override
    public boolean canInteractWith(GameObject collider) {
        // 100 is the player's type id
        if (collider.typeId == 100 && !ViewGameplay.playerQuery.isProtected(collider) && ViewGameplay.playerQuery.isHittable(collider)) {
            // Damage is applied inside the check, and false is returned on every path, so the beam
            // keeps hitting on later frames.
            applyDamageTo(collider);
        }

        return false;

    }

    @Override
    public void onDestroy() {
        isDrawDisabled = true;
        if (vfx != null) {
            // The effect is only marked removed here. The reference is cleared later by release2.
            vfx.setRemoved(true);
        }
    }

}
