/*
 * Implements a laser beam as an enemy-type entity. It draws the current animation frame stretched
 * from startPoint to endPoint and keeps a four-corner polygon collider whose bounds updateCollider
 * recomputes. Player beams are added to CustomBulletManager's laser list on construction and taken
 * out again when removed. onPlayerTouch moves endPoint.y to the touched object's collider range,
 * flags the hit and places the start effect at endPoint, while updateAI keeps the end effect at
 * startPoint. startPoint and endPoint must be set before drawing or touching, because both paths
 * read them without a null check.
 */
package com.taltavik.newgameproject.laserNode;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.FrameAnimation;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.VFXData;
import com.taltavik.newgameproject.bullets.CustomBulletManager;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpriteFrame;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

import java.io.IOException;

public class LaserBeam extends Enemy {
    public Entity startEffect = null;
    public Entity endEffect = null;
    public Point startPoint, endPoint;
    public VFXData effectData;
    public boolean hasEndEffect;
    public boolean collided;

    public Bitmap beamBitmap;
    /**
     * Shared by every beam. updateAI raises it to the largest volumeScale among collided beams
     * visible in PolygonMap.soundRect, and clearStatic and resetMinLaserLength set it back to 0.
     */
    public static float minLaserLength = 0;
    public boolean disposed = false;
    public boolean isDisposing = false;

    public LaserBeam(int typeId, EntityMapInfo entityMapInfo, float rotationRadian, boolean isPlayerBullet, String animationToUse, String platformType, VFXData effectToUse) {
        super(typeId, entityMapInfo);
        isDestroyed = false;
        Bitmap.setPacking(Bitmap.Packing.NONE);
        BitmapCacher.loadLaserAssets();
        // A rotation of exactly 0 is replaced with 1, so angle is never 0 after construction.
        // angle is later passed to onAttachedTo when the beam touches an object.
        if (rotationRadian != 0) {
            angle = rotationRadian;
        } else {
            angle = 1;
        }
        maxVolume = volumeScale;

        // The collider starts with four zeroed corner points at the entity's position, so its
        // bounds mean nothing until updateCollider runs (onReady does this).
        collision = new CollisionPoly("laserCollider", new float[]{position.x, position.y, position.z}, new float[4][2], left, right, top, bottom, entityMapInfo.attributes);
        if (isPlayerBullet)
            collision.setLayer("playerBullet");
        else
            collision.setLayer("enemyBulletNonDestroyable");
        // When video is ready, each beam builds its own FrameAnimation from the frames under
        // Images/lasers/animated/<name>/<name>. Otherwise it reuses the animation cached in
        // BitmapCacher.laserAnimations under that name. A failed frame load is only printed when
        // debug logging is on, and the animation still plays.
        if (Game.isVideoReady) {
            animation = new FrameAnimation(this);
            if (Game.isVideoReady) {
                try {
                    animation.setSpriteFrames(SpriteFrame.loadFrames("Images/lasers/animated/" + animationToUse + "/" + animationToUse), 100);
                } catch (IOException e) {
                    if (Game.isDebugLogging)
                        e.printStackTrace();
                }
            }
            animation.play(0, false, -1);
        } else {
            animation = BitmapCacher.laserAnimations.get(animationToUse);
        }

        effectData = effectToUse;

        // Only player beams are registered here; setRemoved(true) takes them back out.
        if (isPlayerBullet)
            CustomBulletManager.getInstance().lasers.add(this);
        disposed = false;
    }

    public static void clearStatic() {
        minLaserLength = 0;
    }

    public static void resetMinLaserLength() {
        minLaserLength = 0;
    }

    public static void init() {
    }

    public static void loadStatic() {
    }

    @Override
    public void drawSkeleton3(PolygonSpriteBatch gr, Point offset) {
        if (disposed)
            return;

        // The current frame is picked by frameIndex and animationId, so the beam's look follows
        // the animation that updateAI advances.
        Bitmap beam = animation.frames[animation.frameIndex][animation.animationId].image;

        hitState = -1;

        // The source width is the distance divided by scaleX, so after scaling the drawn length
        // equals the distance. For example, a distance of 200 at scaleX 2 gives a width of 100,
        // which draws as 200. The pivot (0, height/2) and the y shifted by half the height keep
        // the beam centred on the line and rotating about startPoint.
        Bitmap.drawRegion(gr,
                beam,
                startPoint.x,
                startPoint.y - beam.getHeight() / 2,

                hitState,
                -1,
                (int) ((1 / getScaleX()) * Utility.distanceBetween(startPoint, endPoint)),
                beam.getHeight(),

                0,
                beam.getHeight() / 2,

                (float) Utility.negativeAngleBetweenPoints(startPoint, endPoint),
                getScaleX(), getScaleY(),
                offset);

        collision.debugDraw(gr, offset);

    }

    @Override
    public void drawBehind(PolygonSpriteBatch gr, Point offset) {
        if (disposed)
            return;
        drawDebugBounds(gr, offset);
    }

    @Override
    public void updateAI() {
        if (disposed)
            return;
        // collided is cleared at the start of each tick, so the sound check below only counts
        // collisions flagged during this tick.
        collided = false;
        animation.update();
        if (collided) {
            if (isVisibleIn(PolygonMap.soundRect)) {
                minLaserLength = volumeScale > minLaserLength ? volumeScale : minLaserLength;
            }
        }

        // The end effect is created once and then kept at startPoint. The VFX callbacks null it
        // when it finishes, so the next tick creates a fresh one while hasEndEffect is true.
        if (hasEndEffect) {
            if (endEffect == null)
                endEffect = VFXData.createVFX(effectData, startPoint.x, startPoint.y, false, 1, 0, getScaleY(), false, this, false, null);
            else {
                endEffect.position.x = startPoint.x;
                endEffect.position.y = startPoint.y;
            }
        }
    }

    public int hitState = 0;

    @Override
    public void readEntitiesToDraw() {
    }

    @Override
    public void release2() {
        // isDisposing blocks a second entry while super.release2 runs. It is reset afterwards, so
        // a later release runs in full again.
        if (isDisposing)
            return;
        isDisposing = true;


        if (startPoint != null)
            startPoint.deallocate();
        startPoint = null;
        if (endPoint != null)
            endPoint.deallocate();
        endPoint = null;
        if (beamBitmap != null)
            beamBitmap.dispose();
        beamBitmap = null;
        super.release2();
        isDisposing = false;
    }

    /**
     * Updates the collider bounds from the given points.
     *
     * @param cPoints
     */
    public final void updateCollider(Point[] cPoints) {
        if (disposed)
            return;

        // Each bound is the poly position plus the min or max of the four corners. For example,
        // position x 50 with corner xs -8, 8, 108 and 92 gives minX 42 and maxX 158. The same
        // values are copied into left, right, top and bottom, with top taking the minimum y.
        this.collision.poly.maxX = right = this.collision.poly.position[0] + Utility.maxValue(cPoints[0].x, cPoints[1].x, cPoints[2].x, cPoints[3].x);
        this.collision.poly.minX = left = this.collision.poly.position[0] + Utility.minValue(cPoints[0].x, cPoints[1].x, cPoints[2].x, cPoints[3].x);

        this.collision.poly.minY = top = this.collision.poly.position[1] + Utility.minValue(cPoints[0].y, cPoints[1].y, cPoints[2].y, cPoints[3].y);
        this.collision.poly.maxY = bottom = this.collision.poly.position[1] + Utility.maxValue(cPoints[0].y, cPoints[1].y, cPoints[2].y, cPoints[3].y);
    }

    @Override
    public void setRemoved(boolean removed) {
        super.setRemoved(removed);
        if (CustomBulletManager.getInstance().lasers != null && removed)
            CustomBulletManager.getInstance().lasers.remove(this);
    }

    @Override
    public void onAdditiveVFXComplete(AdditiveVFX vfx, int animId) {
        super.onAdditiveVFXComplete(vfx, animId);
        // Clearing the reference lets updateAI or updateStartEffect create a new effect on the
        // next call.
        if (vfx.equals(startEffect))
            startEffect = null;
        else if (vfx.equals(endEffect))
            endEffect = null;
    }

    @Override
    public boolean isVisibleIn(Rect rect) {
        return super.isVisibleIn(rect);
    }

    @Override
    public void onVFXEvent(VFX vfx, int animId) {
        super.onVFXEvent(vfx, animId);
        if (vfx.equals(this.startEffect))
            this.startEffect = null;
        else if (vfx.equals(this.endEffect))
            this.endEffect = null;
    }

    public void setDisabled(boolean b) {
    }

    public void setCollided(boolean b) {
        collided = b;
    }

    @Override
    public void onCollide(GameObject obj) {

    }

    /**
     * The start effect goes at endPoint. It is created on the first call and moved there on later
     * calls.
     */
    public void updateStartEffect() {
        if (startEffect == null)
            startEffect = VFXData.createVFX(effectData, endPoint.x, endPoint.y, false, 1, 0, getScaleY(), false, this, false, null);
        else {
            startEffect.position.x = endPoint.x;
            startEffect.position.y = endPoint.y;
        }
    }


    @Override
    public void onReady() {
        updateCollider(collision.poly.localPoints);
    }

    @Override
    public void onPlayerTouch(GameObject obj) {
        if (disposed)
            return;
        // Objects that are flipped on x, hidden or out of health are ignored.
        if (obj.flippedX || obj.isHidden || obj.health <= 0)
            return;


        // Asks the touched object's collider for its y range at the beam's start x. Null means no
        // overlap at that column, so the touch is dropped.
        float[] yRange = obj.collision.getYRange(startPoint.x);
        if (yRange == null)
            return;

        float end = Utility.nearestValue(yRange, startPoint.y);

        // endPoint.y only moves to an equal or greater y. For example, a chosen end of 150 against
        // endPoint.y 100 sets it to 150, flags the hit and attaches the object, while 90 leaves it
        // unchanged.
        if (end >= endPoint.y) {
            endPoint.y = end; // No need to set x for horizontal ray-cast
            collided = true;
            obj.onAttachedTo(this, angle);
        } else {
            Debug.v("No Collision");
        }
        // Runs on every touch that gets past the checks above, hit or not, so the start effect
        // tracks endPoint.
        updateStartEffect();

    }
}
