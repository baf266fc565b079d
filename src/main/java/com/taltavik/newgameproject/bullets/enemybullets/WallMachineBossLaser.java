/*
 * Pooled boss laser that changes length through its horizontal scale, using leftBound both as the
 * step per update and as the scale below which it destroys itself. When the probe near its bottom
 * edge hits bullet-blocking geometry, it freezes (direction 0), restarts timer3 and spawns an
 * impact effect. When timer3 next fires, the beam starts shrinking and the timer is stopped. The
 * timer is not created in the constructor, so it must be assigned before updates or probes run,
 * and release2 disposes and clears it along with the effect. The laser is never culled off-screen
 * and damages the player on contact without being used up.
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
import com.taltavik.newgameproject.player.Player;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.SpineSkeleton;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class WallMachineBossLaser extends Bullet {
    public static ObjectPool laserPool;
    /**
     * Sign of the scale step, stored as a byte: 1 grows, -1 shrinks, 0 holds.
     */
    public byte direction;
    public float leftBound;
    public AdditiveVFX vfx;
    public boolean hasVfx;
    /**
     * Not created by this class. It must be set before updateBullet or attachVfx run, and release2
     * sets it back to null.
     */
    public Timer timer3;
    public boolean updating = false;

    public WallMachineBossLaser() {
        super(614, 2);
        animation = new SkeletonAnimation(this, BitmapCacher.additiveVfxSkeleton);
        if (animation.spineSkeleton != null) {
            sprite = animation.spineSkeleton.skeleton.findBone("bloodBone");
        }
        collision = new CollisionSpine(animation.spineSkeleton.skeleton);
        isPaused = true;
    }

    public static void init() {
        if (laserPool != null) {
            Object[] keys = laserPool.objects.getValues();
            for (int i = 0; i < laserPool.objects.size(); i++) {
                ArrayList poolBullets = (ArrayList) keys[i];
                for (int j = 0; j < poolBullets.size(); j++) {
                    if (poolBullets.get(j) == null) continue;
                    ((WallMachineBossLaser) poolBullets.get(j)).release2();
                }
                poolBullets.clear();
            }
            laserPool.dispose();
        }
        laserPool = null;
    }

    public static void resetPoolSizes() {
        laserPool = null;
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
        laserPool.returnObject(this);
    }

    @Override
    public void updateBullet() {

        // attachVfx restarts this timer. When it fires, the beam starts shrinking, and stop keeps
        // it from firing again. The destroy check runs only on frames where the timer did not
        // fire.
        if (timer3.advance(skeletonSpeed)) {
            direction = -1;
            timer3.stop();
        } else if (getScaleX() < leftBound) {
            direction = 0;
            destroy2();
        }

        // For example, with leftBound 0.05 and direction -1, the scale goes 0.5, 0.45, 0.40 and so
        // on. On the first frame it is found under 0.05, direction becomes 0 and destroy2 runs.
        setScale(getScaleX() + leftBound * direction, getScaleY());
        animation.spineSkeleton.skeleton.getRootBone().setScale(getScaleX(), getScaleY());
    }

    @Override
    public void checkPolygonCollision() {
        float x = position.x;
        // The probe point is offset 60 units from getBottom() at the beam's x.
        float y = getBottom() + 60;

        CollisionPoly collider = PolygonMap.getInstance().findColliderAt(x, y);
        if (collider != null && !collider.ignoresBullets) {
            // On first contact, attachVfx also zeroes direction and restarts timer3. The beam
            // therefore stops changing length until the timer fires.
            if (!hasVfx) attachVfx(x, collider.getMinY());
        } else if (hasVfx && vfx != null) {
            // Without a blocking collider, the effect is not removed; its animation is set to a
            // loop count of 1 instead. hasVfx is only cleared later by onAdditiveVFXComplete.
            vfx.animation.setLoopCount(1);
        }

    }

    public final void attachVfx(float x, float y) {
        direction = 0;
        timer3.restart();
        hasVfx = true;
        vfx = AdditiveVFX.create(impactEffectId, x, y, -1, this);
    }


    @Override
    public void onAdditiveVFXComplete(AdditiveVFX animation, int eventID) {
        hasVfx = false;
    }

    @Override
    public void destroyIfOffScreen() {//never destroy if off screen. only destroy when done

    }

    @Override
    public void release2() {
        if (updating) return;
        updating = true;
        // The timer is disposed and cleared here, so a reused laser needs a new timer3 before it
        // updates again.
        if (timer3 != null) timer3.dispose();
        timer3 = null;
        if (vfx != null) vfx.release2();
        vfx = null;
        super.release2();
        updating = false;
    }

    @Override
    public void drawBehind(PolygonSpriteBatch graphics, Point cameraPoint) {
        drawAtOffset(graphics, "" + health, 0, cameraPoint);
    }

    @Override
    public void onReady() {
        left = collision.getMinX();
        right = collision.getMaxX();
        top = collision.getMinY();
        bottom = collision.getMaxY();
    }

    @Override
    public boolean canInteractWith(GameObject collider) {
        // 100 is the player's type id
        if (collider.typeId == 100) {
            Player player = (Player) collider;
            // Only invincibility and canTakeDamage gate the damage here. The player's isImmune
            // flag is not checked.
            if (!player.isInvincible && player.canTakeDamage()) {
                applyDamageTo(collider);
            }
        }

        return false;

    }

    @Override
    public void onDestroy() {
        // Destruction only hides the laser. The effect is released later in release2.
        isDrawDisabled = true;

    }


}
