/*
 * Models a player beam weapon as a pooled bullet whose collider is a quad stretched from the
 * shooter's muzzle to a computed end point, rebuilt on every update. Each update, updateBullet
 * follows the aim and takes the crossing of the bullet removal rectangle as the default end. It
 * shortens that to the nearest blocking polygon, then to the nearest overlapping living enemy if
 * that is nearer the shooter, and places endPoint 12 units past the chosen point. updateCollider
 * then rebuilds the quad and its bounds, while renderBullet tiles the beam sprite from position to
 * endPoint and toggles the tip effect, which shares the endPoint object. Only the four axis angles
 * and the four diagonal angles from Player are handled. When the shooter can no longer shoot, the
 * beam plays its closing animation and switches to the ignoreCollisions layer, and postUpdate
 * hands it back to the static pool.
 */
package com.taltavik.newgameproject.bullets.playerbullets;

import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.FrameAnimation;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.collisions.CollisionSpineAABB;
import com.taltavik.newgameproject.AdditiveObjectManager;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.player.PlayerInventory;
import com.taltavik.newgameproject.player.guns.Gun;
import com.taltavik.newgameproject.player.guns.LaserGun;
import com.taltavik.newgameproject.player.guns.ThunderGun;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.SpriteFrame;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

/**
 * Its Point fields are reused every frame for the beam geometry; release2 releases them and sets
 * them to null, so an instance must not be updated or have its collider rebuilt after release2.
 */
public class Laser extends Bullet {
    /**
     * Shared configuration; init releases it and sets it to null.
     */
    public static ConfigrationAttributes config;
    /**
     * Shared pool of beams; init releases every pooled beam and disposes the pool, and postUpdate
     * returns this beam to it.
     */
    public static ObjectPool pool;
    /**
     * True when endPoint equals edgePoint after extendLength, which happens when nothing cut the
     * beam short; it is recomputed only in renderBullet while the shooter fires or dashes, and
     * otherwise keeps its last value.
     */
    public boolean extended;
    /**
     * Aim direction the beam belongs to; renderBullet deactivates the shooter's inventory as soon
     * as the shooter's aim no longer equals it.
     */
    public int lockedAim;
    /**
     * Owning gun; clearGunReference clears that gun's beam field when its type is 5 or 6.
     */
    public Gun gun;
    /**
     * Effect at the beam tip; after each active update its position is the same object as
     * endPoint.
     */
    public AdditiveVFX endEffect;
    /**
     * Visible tip of the beam, 12 units past the chosen blocker or edge point; the far side of the
     * collider quad is built from it.
     */
    public Point endPoint;
    /**
     * Sideways jitter of the start point, sign-flipped every third update; only read when the
     * shooter does not use the alt muzzle.
     */
    public float swayOffset;
    /**
     * Update counter that drives the sway flip; it wraps back to 0 after passing 1000.
     */
    public int frameCounter2;
    /**
     * Re-entry guard for release2.
     */
    public boolean releasing = false;
    /**
     * Where the beam line crosses PolygonMap.bulletRemoveRect, written by computeEndPoint and
     * pushed 12 units further by extendLength.
     */
    public Point edgePoint;
    /**
     * originPoint, farPoint and the three corners are scratch points used only by the diagonal
     * branch of computeEndPoint.
     */
    public Point originPoint;
    public Point farPoint;
    public Point cornerA;
    public Point cornerB;
    public Point cornerC;
    /**
     * Restarted whenever the aim changes; while it runs, renderBullet draws nothing.
     */
    public Timer rotationTimer;
    /**
     * Scratch copies of position and endPoint passed to getSegmentIntersections in attachToEntity,
     * so the beam's own points are not handed out.
     */
    public Point tempStart = new Point();
    public Point tempEnd = new Point();
    /**
     * Four animations, each given two sprite frame sets with the values 100 and 25.
     */
    public FrameAnimation beamAnimFirst, beamAnimSecond, beamAnimThird, beamAnimFourth;

    public Laser() {
        super(120, 1);

        beamAnimFirst = new FrameAnimation(this);
        beamAnimFirst.setSpriteFrames(BitmapCacher.spareFrames2, 100);
        beamAnimFirst.setSpriteFrames(BitmapCacher.spareFrames3, 25);

        beamAnimSecond = new FrameAnimation(this);
        beamAnimSecond.setSpriteFrames(BitmapCacher.laserBeamFrames, 100);
        beamAnimSecond.setSpriteFrames(BitmapCacher.spareFrames1, 25);

        beamAnimThird = new FrameAnimation(this);
        beamAnimThird.setSpriteFrames(BitmapCacher.spareFrames6, 100);
        beamAnimThird.setSpriteFrames(BitmapCacher.spareFrames7, 25);

        beamAnimFourth = new FrameAnimation(this);
        beamAnimFourth.setSpriteFrames(BitmapCacher.spareFrames4, 100);
        beamAnimFourth.setSpriteFrames(BitmapCacher.spareFrames5, 25);


        edgePoint = new Point();
        originPoint = new Point();
        farPoint = new Point();
        cornerA = new Point();
        cornerB = new Point();
        cornerC = new Point();
        rotationTimer = new Timer(0.0f);
        isLocked = true;
    }

    /**
     * Tears down the static state: releases config and calls release2 on every non-null beam in
     * every list of pool.pools. It then empties each list, disposes the pool and sets both fields
     * to null; either field may already be null on entry.
     */
    public static void init() {
        if (config != null) config.release();
        config = null;
        if (pool != null) {

            // The lists are copied to an array once and indexed up to the count of pool.pools.
            Object[] lists = pool.pools.toArray();
            for (int w = 0; w < pool.pools.count(); w++) {
                ArrayList list = (ArrayList) lists[w];
                for (int b = 0; b < list.size(); b++) {
                    if (list.get(b) != null) {
                        ((Laser) list.get(b)).release2();
                    }
                }
                list.clear();
            }
            pool.dispose();
        }
        pool = null;
    }

    /**
     * Calls initPool with the current pool, which may be null, and then drops both static
     * references.
     */
    public static void resetPoolSizes() {
        initPool(pool, Laser.class);
        config = null;
        pool = null;
    }

    public static void resetStatics() {
    }

    /**
     * Releases endPoint, the end effect, edgePoint and the diagonal scratch points, setting each
     * to null so a second call finds nothing left to release, then lets Bullet release the rest.
     * The releasing flag blocks re-entry while this runs. Afterwards getImpactPosition falls back
     * to position.
     */
    @Override
    public void release2() {
        if (releasing) return;

        releasing = true;

        if (endPoint != null) endPoint.release();
        endPoint = null;

        if (endEffect != null) endEffect.release2();
        endEffect = null;

        if (edgePoint != null) edgePoint.release();
        edgePoint = null;

        if (originPoint != null) originPoint.release();
        originPoint = null;

        if (farPoint != null) farPoint.release();
        farPoint = null;

        if (cornerA != null) cornerA.release();
        cornerA = null;

        if (cornerB != null) cornerB.release();
        cornerB = null;

        if (cornerC != null) cornerC.release();
        cornerC = null;


        super.release2();
        // Cleared only at the end, so a reused instance can be released again.
        releasing = false;
    }


    @Override
    public void handleAnimationEvent(int eventId, float frameNumber, String name) {

    }

    @Override
    public void onDestroy() {
        // Removal happens only once health has reached zero or below; other destroy calls leave
        // the beam alive.
        if (health <= 0) {
            setRemoved(true);
        }
    }


    @Override
    public void onHitTarget(GameObject enemy) {
        // Counts the hit toward accuracy at most once per beam: only after hasHit is set, with
        // scoreAwarded blocking every later call.
        if (scoreAwarded == false && hasHit) {
            ScoreManager.accuracy.recordHit(scoreValue);
            scoreAwarded = true;
        }
    }

    @Override
    public void registerHit(GameObject enemy) {

    }

    @Override
    public void checkPolygonCollision() {

    }


    @Override
    public void handleEvent(int eventId) {
        // Event 1 ends the beam at once: it marks it removed and collapses the end point, position
        // and all four collider corners to Float.MIN_VALUE, the smallest positive float. The
        // bounds are then recomputed from those corners, so they no longer cover the old beam. It
        // also detaches the gun, stops drawing and removes the tip effect. endPoint and endEffect
        // must still be non-null here. Other ids do nothing.
        if (eventId == 1) {
            setRemoved(true);
            endPoint.x = Float.MIN_VALUE;
            endPoint.y = Float.MIN_VALUE;

            position.x = Float.MIN_VALUE;
            position.y = Float.MIN_VALUE;

            collision.poly.position[0] = Float.MIN_VALUE;
            collision.poly.position[1] = Float.MIN_VALUE;

            collision.poly.localPoints[0].x = Float.MIN_VALUE;
            collision.poly.localPoints[0].y = Float.MIN_VALUE;
            collision.poly.localPoints[1].x = Float.MIN_VALUE;
            collision.poly.localPoints[1].y = Float.MIN_VALUE;
            collision.poly.localPoints[2].x = Float.MIN_VALUE;
            collision.poly.localPoints[2].y = Float.MIN_VALUE;
            collision.poly.localPoints[3].x = Float.MIN_VALUE;
            collision.poly.localPoints[3].y = Float.MIN_VALUE;

            updateBounds(collision.poly.localPoints);

            clearGunReference();

            isDrawDisabled = true;
            endEffect.setRemoved(true);
        }

    }


    @Override
    public boolean isVisibleIn(Rect rect) {
        // Always reports visible whatever rect is passed, so any culling based on this check keeps
        // the long beam.
        return true;
    }

    @Override
    public void applyParentOffset() {

    }

    /**
     * Returns a new Point holding a copy of the point in possiblePoints nearest to origin. On a
     * tie the earlier point wins because the test is strict. On an empty list, the freshly
     * constructed Point comes back unchanged.
     */
    public final Point nearestPointIn(ArrayList<Point> possiblePoints, Point origin) {
        Iterator<Point> iterator = possiblePoints.iterator();
        Point temp = new Point();
        float shortestLength = Float.MAX_VALUE;

        while (iterator.hasNext()) {
            Point next = iterator.next();
            float length = Utility.distanceBetween(origin, next);
            if (length < shortestLength) {
                shortestLength = length;
                temp.setFrom(next);
            }
        }
        return temp;
    }


    @Override
    public void onReady() {
        // Recomputes the bounds from the collider's current corner points.
        updateBounds(collision.poly.localPoints);
    }

    @Override
    public boolean isInsideRect(Rect rectangle) {
        // Always true, like isVisibleIn, whatever rectangle is passed.
        return true;
    }

    @Override
    public Point getImpactPosition() {
        // Falls back to position once release2 has set endPoint to null.
        return endPoint == null ? position : endPoint;
    }

    public final boolean isAtFullLength() {
        // Exact float equality; renderBullet shows when the two match.
        return endPoint.x == edgePoint.x && endPoint.y == edgePoint.y;
    }

    /**
     * Picks a value from scoreValue and useAltImpactVfx: scoreValue 6 gives 1 or 0.4, scoreValue 5
     * gives 1.5 or 0.6, taking the first of each pair when useAltImpactVfx is set. Any other
     * scoreValue gives -1. In this class its only use is as an argument to Bitmap.drawFrame for
     * each beam tile.
     */
    public final float getDamageMultiplier() {
        if (scoreValue == 6) {
            if (useAltImpactVfx) {
                return 1f;
            } else {
                return 0.4f;
            }

        } else if (scoreValue == 5) {
            if (useAltImpactVfx) {
                return 1.5f;
            } else {
                return 0.6f;
            }
        }
        return -1.0f;
    }

    @Override
    public void renderBullet(PolygonSpriteBatch graphicsContext, Point cameraPosition) {

        // Draws nothing while rotationTimer runs after an aim change. Otherwise this method also
        // changes state: it may lengthen edgePoint and update extended, and it may deactivate the
        // shooter's inventory.
        if (rotationTimer.isRunning()) {
            return;
        }

        if (shooter.isFiring && !shooter.isStopped()
                || shooter.isDashing()) {
            // Example at rotation 0 with bulletRemoveRect.right 1000 and nothing in the way:
            // updateBullet leaves edgePoint.x at 1000 and endPoint.x at 1012, then extendLength
            // moves edgePoint.x to 1012, so extended becomes true. If a wall stopped the beam at x
            // 600, endPoint.x would be 612 and extended false.
            extendLength();
            extended = isAtFullLength();
        }

        // A dying shooter, or an aim that no longer equals lockedAim, deactivates the shooter's
        // inventory instead of drawing.
        if (shooter.isDying() || lockedAim != shooter.getAimDirection()) {
            PlayerInventory.getInventory(shooter).deactivate();
        } else {
            float length;
            // Axis beams measure along one coordinate only, since setEndPoint changes only that
            // coordinate; diagonal beams use the straight distance.
            if (rotation == 0 || rotation == 180) {
                length = Math.abs(position.x - endPoint.x);
            } else if (rotation == 90 || rotation == 270) {
                length = Math.abs(position.y - endPoint.y);
            } else {
                length = Utility.distanceBetween(position, endPoint);
            }

            // An unblocked beam is drawn 200 units longer, past the edge of the removal rectangle.
            if (extended) length += 200;

            SpriteFrame bit = animation.frames[animation.frameIndex][animation.animationId];
            // Tiles are laid out in steps of animation.getFrameCount(). With a length of 250 and a
            // step of 100, two full steps leave 50, so three tiles are drawn and the last is cut
            // to a source width of 50; the others use the full image width.
            int req_tiles_count = (int) (length / animation.getFrameCount());
            float lastTileWidth = length % animation.getFrameCount();
            if (lastTileWidth != 0) req_tiles_count++;

            // The angle from position to endPoint is fed to the degree-based cos and sin below.
            float radRotation = (float) Utility.negativeAngleBetween(position.x, position.y, endPoint.x, endPoint.y);

            // The beam is drawn as a row of tiles, the last one cut to the remaining length
            for (int i = 0; i < req_tiles_count; i++) {
                float px = position.x + (animation.getFrameCount() * i * Utility.cosDegrees(radRotation));
                // Each tile is placed i steps along the angle and shifted up by half of
                // animation.getCurrentFrame(), the same half that is passed to drawFrame.
                float py = position.y - (animation.getCurrentFrame() / 2) - (animation.getFrameCount() * i * Utility.sinDegrees(radRotation));

                float srcW = (lastTileWidth != 0 && i == req_tiles_count - 1) ? lastTileWidth : bit.image.getWidth();

                float damageMultiplier = getDamageMultiplier();

                Bitmap.drawFrame(graphicsContext, bit, px, py, 0, 0, (int) srcW, bit.image.getHeight(), 0, animation.getCurrentFrame() / 2, radRotation, 1.0f, damageMultiplier, cameraPosition);

            }


            // The tip effect shows only while the beam is cut short, and is handed to
            // AdditiveObjectManager with 1 on each frame it shows; once the beam reaches the edge
            // it is disabled.
            if (endEffect != null && !extended) {
                endEffect.enableVFX();
                AdditiveObjectManager.addSkeletonTo(1, endEffect.animation.spineSkeleton);
            } else if (endEffect != null) {
                endEffect.disableVFX();
            }
        }
    }

    // Point where the beam leaves the bullet removal area
    public final Point computeEndPoint(float rotation) {

        // The axis cases write the matching side of bulletRemoveRect into edgePoint, keep the
        // other coordinate at position, and return edgePoint itself, so a caller holding the
        // result sees later changes to edgePoint. 90 maps to top and 270 to bottom, since y grows
        // downward.
        if ((int) rotation == 0) {
            edgePoint.set(PolygonMap.bulletRemoveRect.right, position.y);
            return edgePoint;
        } else if ((int) rotation == 180) {
            edgePoint.set(PolygonMap.bulletRemoveRect.left, position.y);
            return edgePoint;
        } else if ((int) rotation == 90) {
            edgePoint.set(position.x, PolygonMap.bulletRemoveRect.top);
            return edgePoint;
        } else if ((int) rotation == 270) {
            edgePoint.set(position.x, PolygonMap.bulletRemoveRect.bottom);
            return edgePoint;
        } else if ((int) rotation == Player.getAngleUpRight() || (int) rotation == Player.getAngleUpLeft() || (int) rotation == Player.getAngleDownLeft() || (int) rotation == Player.getAngleDownRight()) {
            // Diagonals cast a 2048-unit ray from position, with the sine negated because y grows
            // downward. Corners A-B and B-C are the two sides of bulletRemoveRect the ray can
            // leave through; for example, up-right tries the top side, then the right side.
            originPoint.x = position.x;
            originPoint.y = position.y;

            farPoint.x = originPoint.x + 2048 * Utility.cosDegrees(rotation);
            farPoint.y = originPoint.y + 2048 * -Utility.sinDegrees(rotation);


            if (rotation == Player.getAngleUpRight()) {
                cornerA.set(PolygonMap.bulletRemoveRect.getLeft(), PolygonMap.bulletRemoveRect.getTop());
                cornerB.set(PolygonMap.bulletRemoveRect.getRight(), PolygonMap.bulletRemoveRect.getTop());
                cornerC.set(PolygonMap.bulletRemoveRect.getRight(), PolygonMap.bulletRemoveRect.getBottom());
            } else if (rotation == Player.getAngleUpLeft()) {
                cornerA.set(PolygonMap.bulletRemoveRect.getRight(), PolygonMap.bulletRemoveRect.getTop());
                cornerB.set(PolygonMap.bulletRemoveRect.getLeft(), PolygonMap.bulletRemoveRect.getTop());
                cornerC.set(PolygonMap.bulletRemoveRect.getLeft(), PolygonMap.bulletRemoveRect.getBottom());

            } else if (rotation == Player.getAngleDownRight()) {
                cornerA.set(PolygonMap.bulletRemoveRect.getRight(), PolygonMap.bulletRemoveRect.getTop());
                cornerB.set(PolygonMap.bulletRemoveRect.getRight(), PolygonMap.bulletRemoveRect.getBottom());
                cornerC.set(PolygonMap.bulletRemoveRect.getLeft(), PolygonMap.bulletRemoveRect.getBottom());
            } else if (rotation == Player.getAngleDownLeft()) {
                cornerA.set(PolygonMap.bulletRemoveRect.getLeft(), PolygonMap.bulletRemoveRect.getTop());
                cornerB.set(PolygonMap.bulletRemoveRect.getLeft(), PolygonMap.bulletRemoveRect.getBottom());
                cornerC.set(PolygonMap.bulletRemoveRect.getRight(), PolygonMap.bulletRemoveRect.getBottom());
            }

            Point firstPass = Utility.lineIntersectionPoints(originPoint, farPoint, cornerA, cornerB);
            Point secondPass = null;
            // The second side is tried only when the first gives no crossing.
            if (firstPass == null) {
                secondPass = Utility.lineIntersectionPoints(originPoint, farPoint, cornerB, cornerC);
            }

            // With no crossing on either side, the far end of the ray is used and the miss is
            // logged, so the diagonal branch never returns null.
            if (firstPass == null && secondPass == null) {
                Debug.log("Laser: Could not find screen edge, failsafe used for rot: " + rotation, (short) 2);
                secondPass = new Point(farPoint);
            }

            if (secondPass != null) firstPass = secondPass;

            // Unlike the axis cases, the returned point is not edgePoint; edgePoint only receives
            // a copy.
            edgePoint.copyFrom(firstPass);
            return firstPass;

        } else {
            // Any other rotation is logged, and callers get null.
            Debug.log("LASER ROTATION UNEXPECTED: " + rotation, (short) 2);
        }
        return null;
    }

    /**
     * Pushes edgePoint 12 units further along the aim, the same distance and direction that
     * setEndPoint adds to the end point, which lets isAtFullLength match an unblocked beam. Other
     * rotations leave it unchanged.
     */
    public final void extendLength() {
        if (rotation == 0 || rotation == 180) {
            int sign;
            if (rotation == 0) {
                sign = 1;
            } else {
                sign = -1;
            }
            edgePoint.x += sign * 12;
        } else if (rotation == 90 || rotation == 270) {
            int sign;
            // 270 points down the screen, so y grows; 90 points up, so y shrinks.
            if (rotation == 270) {
                sign = 1;
            } else {
                sign = -1;
            }
            edgePoint.y += sign * 12;
        } else if (rotation == Player.getAngleUpRight() || rotation == Player.getAngleUpLeft() || rotation == Player.getAngleDownRight() || rotation == Player.getAngleDownLeft()) {
            float x = edgePoint.x + 12 * Utility.cosDegrees(rotation);
            float y = edgePoint.y + 12 * -Utility.sinDegrees(rotation);
            edgePoint.set(x, y);
        }
    }

    @Override
    public void playImpactEffects() {

    }

    @Override
    public void onChildAdded(int childId, Entity child) {
        // Child id 12 is the only one handled; it cuts the beam at that child's game object.
        if (childId == 12) {
            attachToEntity(child);
        }
    }

    /**
     * Cuts the beam at the nearest edge of the child's game object. For spine-based colliders it
     * uses the box around the points where the segment from position to endPoint crosses the
     * collider, otherwise the collider's own bounds. It works on a copy of endPoint, writes it
     * back through setEndPoint so the tip lands 12 units past the edge, and moves the tip effect
     * and collider to match. It does nothing when the child or its game object is null.
     */
    public final void attachToEntity(Entity child) {
        if (child != null && child.gameObject != null) {
            GameObject entity = child.gameObject;
            Point altEndPoint = new Point(endPoint);
            float xMin;
            float xMax;
            float yMin;
            float yMax;
            if (entity.collision instanceof CollisionSpine || entity.collision instanceof CollisionSpineAABB) {
                tempStart.copyFrom(position);
                tempEnd.copyFrom(endPoint);
                ArrayList<Point> intersectionPoints = entity.collision.getSegmentIntersections(tempStart, tempEnd);
                // With no crossings, the four extremes stay at their Integer limits.
                xMin = Integer.MAX_VALUE;
                xMax = Integer.MIN_VALUE;
                yMin = Integer.MAX_VALUE;
                yMax = Integer.MIN_VALUE;
                for (int i = 0; i < intersectionPoints.size(); i++) {
                    Point inP = intersectionPoints.get(i);
                    if (inP.x < xMin) {
                        xMin = inP.x;
                    }
                    if (inP.x > xMax) {
                        xMax = inP.x;
                    }

                    if (inP.y < yMin) {
                        yMin = inP.y;
                    }
                    if (inP.y > yMax) {
                        yMax = inP.y;
                    }
                }
            } else {
                xMin = entity.collision.getMinX();
                xMax = entity.collision.getMaxX();
                yMin = entity.collision.getMinY();
                yMax = entity.collision.getMaxY();
            }

            // For an axis beam, only the coordinate along the aim is replaced; the other stays as
            // copied from endPoint. An edge behind the muzzle is replaced: at rotation 0 with
            // position.x 500 and nearest edge 450, altEndPoint.x becomes 600.
            if (rotation == 0 || rotation == 180) {
                altEndPoint.x = Utility.nearestValue(new float[]{xMin, xMax}, position.x);

                int signX = (float) rotation == 0 ? 1 : -1;

                if ((altEndPoint.x - position.x) * signX < 0) {
                    altEndPoint.x = position.x + 100;
                }
            } else if (rotation == 90 || rotation == 270) {
                altEndPoint.y = Utility.nearestValue(new float[]{yMin, yMax}, position.y);

                int signY = (float) rotation == 270 ? 1 : -1;
                if ((altEndPoint.y - position.y) * signY < 0) {
                    altEndPoint.y = position.y + 100;
                }
            } else {
                float newX = Utility.nearestValue(new float[]{xMin, xMax}, position.x);
                float newY = Utility.nearestValue(new float[]{yMin, yMax}, position.y);

                altEndPoint.x = newX;
                int signX;

                // Diagonal beams correct x and y separately: x counts as pointing right for
                // rotations up to 90 or from 270 on, and y counts as pointing down for rotations
                // of 180 and above.
                if ((float) rotation <= 90 || (float) rotation >= 270) {
                    signX = 1;
                } else {
                    signX = -1;
                }


                if ((altEndPoint.x - position.x) * signX < 0) {
                    altEndPoint.x = position.x + 100;
                }

                altEndPoint.y = newY;
                int signY;

                if ((float) rotation >= 180) {
                    signY = 1;
                } else {
                    signY = -1;
                }

                if ((altEndPoint.y - position.y) * signY < 0) {
                    altEndPoint.y = position.y + 100;
                }
            }

            setEndPoint(altEndPoint);

            // endEffect is given the endPoint object itself, so it follows every later change to
            // endPoint.
            endEffect.position = endPoint;
            endEffect.updateBody();
            updateCollider();
        }
    }

    @Override
    public void onPostHit(GameObject enemy) {

    }

    /**
     * Returns the point where the beam meets target when that point is nearer the shooter than
     * defaultEndPoint, and defaultEndPoint otherwise; a null target always gives defaultEndPoint.
     * For axis beams, only the coordinate along the aim is filled in and compared, matching
     * setEndPoint reading only that coordinate.
     */
    public Point resolveTargetPoint(GameObject target, Point defaultEndPoint) {
        if (target != null) {
            Point targetedPoint = new Point();
            if (rotation == 0 || rotation == 180) {
                // First tries the target's x span on the beam's centre line. Failing that, it
                // tries its spans on the collider's top and bottom edges, and failing both, the
                // target's whole x bounds, each time using nearestValue against position.x.
                float[] ranges = target.collision.getXRange(position.y);
                int sign;
                if (ranges != null) {
                    targetedPoint.x = Utility.nearestValue(ranges, position.x);
                } else {
                    float range1appLeft;
                    ranges = target.collision.getXRange(collision.getMinY());
                    if (ranges != null) {
                        range1appLeft = Utility.nearestValue(ranges, position.x);
                    } else {
                        range1appLeft = Float.MAX_VALUE;
                    }
                    float range1appRight;
                    ranges = target.collision.getXRange(collision.getMaxY());
                    if (ranges != null) {
                        range1appRight = Utility.nearestValue(ranges, position.x);
                    } else {
                        range1appRight = Float.MAX_VALUE;
                    }
                    if (range1appLeft == Float.MAX_VALUE && range1appRight == Float.MAX_VALUE) {
                        ranges = new float[]{target.collision.getMinX(), target.collision.getMaxX()};
                        targetedPoint.x = Utility.nearestValue(ranges, position.x);
                    } else if (range1appLeft != Float.MAX_VALUE && range1appRight != Float.MAX_VALUE) {
                        // When both edge lines hit, rotation 0 keeps the larger x and 180 the
                        // smaller, the farther of the two along the aim; at rotation 0, hits at
                        // 700 and 720 give 720.
                        if (rotation == 0) {
                            if ((range1appLeft > range1appRight)) {
                                targetedPoint.x = range1appLeft;
                            } else {
                                targetedPoint.x = range1appRight;
                            }
                        } else {
                            if ((range1appLeft < range1appRight)) {
                                targetedPoint.x = range1appLeft;
                            } else {
                                targetedPoint.x = range1appRight;
                            }
                        }
                    } else if (range1appLeft != Float.MAX_VALUE) {//range1appRight is Float.MAX_VALUE hence using range1appLeft
                        targetedPoint.x = range1appLeft;
                    } else {//range1appLeft is Float.MAX_VALUE hence using range1appRight
                        targetedPoint.x = range1appRight;
                    }
                }
                if (rotation == 0) {
                    sign = 1;
                } else {
                    sign = -1;
                }

                // A hit point behind the muzzle along the aim is replaced by a point 100 units
                // ahead of position.x along the aim.
                if ((targetedPoint.x - position.x) * sign < 0) {
                    targetedPoint.x = position.x + sign * 100;
                }

                // The comparison uses x distance from the shooter's position, not from the beam
                // start.
                if (Math.abs(targetedPoint.x - shooter.position.x) < Math.abs(defaultEndPoint.x - shooter.position.x)) {
                    return targetedPoint;
                }

            } else if (rotation == 90 || rotation == 270) {
                // Same search along y, using the collider's right and left edges when the centre
                // line misses.
                float[] ranges = target.collision.getYRange(position.x);
                if (ranges != null) {
                    targetedPoint.y = Utility.nearestValue(ranges, position.y);
                } else {
                    float range1appUp;
                    ranges = target.collision.getYRange(collision.getMaxX());
                    if (ranges != null) {
                        range1appUp = Utility.nearestValue(ranges, position.y);
                    } else {
                        range1appUp = Float.MAX_VALUE;
                    }
                    float range1appDown;
                    ranges = target.collision.getYRange(collision.getMinX());
                    if (ranges != null) {
                        range1appDown = Utility.nearestValue(ranges, position.y);
                    } else {
                        range1appDown = Float.MAX_VALUE;
                    }
                    if (range1appUp == Float.MAX_VALUE && range1appDown == Float.MAX_VALUE) {
                        ranges = new float[]{target.collision.getMinY(), target.collision.getMaxY()};
                        targetedPoint.y = Utility.nearestValue(ranges, position.y);
                    } else if (range1appUp != Float.MAX_VALUE && range1appDown != Float.MAX_VALUE) {
                        // Here rotation 90 keeps the smaller y and 270 the larger, again the
                        // farther of the two along the aim.
                        if (rotation == 90) {
                            if ((range1appDown < range1appUp)) {
                                targetedPoint.y = range1appDown;
                            } else {
                                targetedPoint.y = range1appUp;
                            }
                        } else {
                            if ((range1appDown > range1appUp)) {
                                targetedPoint.y = range1appDown;
                            } else {
                                targetedPoint.y = range1appUp;
                            }
                        }
                    } else if (range1appUp != Float.MAX_VALUE) {//range1appDown is Float.MAX_VALUE hence using range1appUp
                        targetedPoint.y = range1appUp;
                    } else {//range1appUp is Float.MAX_VALUE hence using range1appDown
                        targetedPoint.y = range1appDown;
                    }
                }
                int sign;
                if (rotation == 270) {
                    sign = 1;
                } else {
                    sign = -1;
                }

                // Same rule as the horizontal case in y: at rotation 90, a point below position is
                // replaced by one 100 units above it.
                if ((targetedPoint.y - position.y) * sign < 0) {
                    targetedPoint.y = position.y + sign * 100;
                }

                if (Math.abs(targetedPoint.y - shooter.position.y) < Math.abs(defaultEndPoint.y - shooter.position.y)) {
                    return targetedPoint;
                }
            } else if (rotation == Player.getAngleUpRight() || rotation == Player.getAngleDownLeft() || rotation == Player.getAngleUpLeft() || rotation == Player.getAngleDownRight()) {
                // Diagonal beams take the crossing of the target's collider with the segment from
                // position to endPoint that is nearest the start. With no crossing, targetedPoint
                // keeps its freshly constructed coordinates and is still compared against the
                // default.
                ArrayList<Point> possibleTargets = target.collision.findIntersections(position, endPoint);
                if (possibleTargets.size() > 0) {
                    targetedPoint = nearestPointIn(possibleTargets, position);
                }

                if (Utility.distanceBetween(shooter.position, targetedPoint) < Utility.distanceBetween(shooter.position, defaultEndPoint)) {
                    return targetedPoint;
                }
            }
        }
        return defaultEndPoint;
    }

    @Override
    public void updateBullet() {
        // Runs once per update: advances the animation, applies sway and moves the start to the
        // muzzle. While the shooter can shoot and is not stopped, it aims, stretches the collider
        // to full length for the overlap tests, then picks the end point. Otherwise it marks the
        // beam impacted and deactivates it. Either way, the tip effect body and the collider are
        // refreshed at the end.
        animation.update();
        onPreUpdate();

        frameCounter2++;
        // The flip runs whenever the count is a multiple of 3, including right after the wrap to
        // 0.
        if (frameCounter2 > 1000) frameCounter2 = 0;
        if (frameCounter2 % 3 == 0) swayOffset *= -1;

        // Runs before the new aim is read, so the start point uses the rotation from the previous
        // update.
        updateStartPoint();
        GameObject candidate = null;

        if (shooter.canShoot() && !shooter.isStopped()) {
            rotation = shooter.getAimDirection();
            // The timer restarts on any update where lastAngle differs from the new aim.
            if (lastAngle != rotation) {
                rotationTimer.restart();
            }

            // Advanced by 1 per update and stopped once advance reports true.
            if (rotationTimer.advance(1.0f)) {
                rotationTimer.stop();
            }
            // The tip effect is turned 90 degrees from the aim.
            if (endEffect != null) endEffect.rotation = rotation + 90;

            // The end is first set to the removal-rect edge and the collider rebuilt, so the enemy
            // and polygon overlap tests below see a beam of full length.
            updateEndPoint(rotation);
            updateCollider();
            isDrawDisabled = false;

            // Nearest living enemy touched by the beam
            float leastEnemyDistance = Float.MAX_VALUE;
            for (int i = 0; i < gridIndices.length; i++) {
                if (!PolygonMap.getInstance().grid.isValidCell(gridIndices[i])) continue;
                DictionaryKeyValue enemyList = PolygonMap.getInstance().grid.getCell(gridIndices[i]).gameObjectMap;
                Iterator iterator2 = enemyList.iterator2();
                while (iterator2.hasNext()) {
                    GameObject enemy = (GameObject) enemyList.get(iterator2.next());
                    enemy.onPreUpdate();

                    if (enemy.collision == null && Debug.enabled) {
                        DebugScreenDisplay.addMessage("enemy.collision was null for " + enemy, 1000);
                    }
                    // Enemies are ranked by the distance from the shooter's position to the
                    // enemy's position, not by where the beam meets them; dead enemies and those
                    // without a collider are skipped.
                    if (enemy.collision != null && enemy.collision.overlaps(collision) && enemy.health > 0) {
                        float newLeastDistance = Utility.distanceBetween(shooter.position, enemy.position);
                        if (leastEnemyDistance > newLeastDistance) {
                            leastEnemyDistance = newLeastDistance;
                            candidate = enemy;
                        }
                    }
                }
            }

            // Nearest blocking polygon hit by the beam
            Point defaultEndPoint = computeEndPoint(rotation);
            // defaultEndPoint starts as the removal-rect edge (edgePoint itself for axis beams)
            // and is replaced by the hit point of the nearest overlapping polygon that does not
            // ignore bullets.
            float leastPolyDistance = Float.MAX_VALUE;
            for (int i = 0; i < gridIndices.length; i++) {
                if (!PolygonMap.getInstance().grid.isValidCell(gridIndices[i])) continue;
                DictionaryKeyValue polyList = PolygonMap.getInstance().grid.getCell(gridIndices[i]).polygons;
                Iterator iterator2 = polyList.iterator2();
                while (iterator2.hasNext()) {
                    CollisionPoly poly = (CollisionPoly) polyList.get(iterator2.next());
                    if (poly.overlaps(collision) && !poly.ignoresBullets) {
                        Point possiblePolyPoint = new Point();
                        float distancePoly;
                        // For axis beams, only the coordinate along the aim is set on the
                        // candidate point, taken from the polygon's span on the beam's centre
                        // line.
                        if (rotation == 0 || rotation == 180) {
                            possiblePolyPoint.x = Utility.nearestValue(poly.getXRange(position.y), position.x);
                            distancePoly = Math.abs(position.x - possiblePolyPoint.x);
                        } else if (rotation == 90 || rotation == 270) {
                            possiblePolyPoint.y = Utility.nearestValue(poly.getYRange(position.x), position.y);
                            distancePoly = Math.abs(position.y - possiblePolyPoint.y);
                        } else {
                            ArrayList<Point> possibleTargets;
                            // Diagonal beams use the crossings of the polygon with the beam's
                            // collider quad and keep the one nearest the start. With no crossing,
                            // distancePoly stays Float.MAX_VALUE; squaring it overflows to
                            // infinity, which never beats leastPolyDistance.
                            possibleTargets = poly.intersectionPointsWith(collision.poly);


                            Iterator<Point> iterator = possibleTargets.iterator();

                            Point nearestTarget = new Point();
                            distancePoly = Float.MAX_VALUE;
                            while (iterator.hasNext()) {
                                Point next = iterator.next();
                                float length = Utility.distanceBetween(position, next);
                                if (length < distancePoly) {
                                    distancePoly = length;
                                    nearestTarget.setFrom(next);
                                }
                            }

                            possiblePolyPoint.setFrom(nearestTarget);
                        }
                        // Squaring keeps the order of non-negative distances, so the nearest
                        // polygon still wins.
                        distancePoly = distancePoly * distancePoly;

                        if (leastPolyDistance > distancePoly) {
                            defaultEndPoint = possiblePolyPoint;
                            leastPolyDistance = distancePoly;
                        }
                    }
                }
            }

            // The enemy's hit point replaces the polygon or edge point only when it is nearer the
            // shooter; setEndPoint then puts the tip 12 units beyond it.
            Point targetedPoint = resolveTargetPoint(candidate, defaultEndPoint);

            setEndPoint(targetedPoint);


            endEffect.position = endPoint;
        } else {
            // A shooter that cannot shoot, or is stopped, ends the beam; endPoint keeps its last
            // value, and the collider is rebuilt from it below.
            isImpacted = true;
            deactivateBeam();
        }

        endEffect.updateBody();
        updateCollider();
    }


    /**
     * Rebuilds the collider as a quad 60 units wide from position to endPoint, with corners 30
     * units either side of the start and of the end. The offset runs along (sin, cos) of the
     * rotation, perpendicular to the aim direction (cos, -sin). At rotation 0 with endPoint 400 to
     * the right, the local corners are (0,-30), (0,30), (400,30) and (400,-30).
     */
    @Override
    public void updateCollider() {

        CollisionPoly collisionP = collision.poly;

        collisionP.position[0] = position.x;
        collisionP.position[1] = position.y;

        collisionP.localPoints[0].x = -30 * Utility.sinDegrees(rotation);
        collisionP.localPoints[0].y = -30 * Utility.cosDegrees(rotation);

        collisionP.localPoints[1].x = 30 * Utility.sinDegrees(rotation);
        collisionP.localPoints[1].y = 30 * Utility.cosDegrees(rotation);

        collisionP.localPoints[2].x = endPoint.x - position.x + 30 * Utility.sinDegrees(rotation);
        collisionP.localPoints[2].y = endPoint.y - position.y + 30 * Utility.cosDegrees(rotation);

        collisionP.localPoints[3].x = endPoint.x - position.x - 30 * Utility.sinDegrees(rotation);
        collisionP.localPoints[3].y = endPoint.y - position.y - 30 * Utility.cosDegrees(rotation);
        updateBounds(collisionP.localPoints);

    }

    /**
     * Places endPoint 12 units past the given point along the aim. Axis beams change only the
     * coordinate along the aim and leave the other as it was; a null argument or an unhandled
     * rotation leaves endPoint unchanged.
     */
    public final void setEndPoint(Point defaultEndPoint) {
        if (defaultEndPoint != null) {
            if (rotation == 0 || rotation == 180) {
                endPoint.x = defaultEndPoint.x + (((float) rotation == 0) ? 1 : -1) * 12;
            } else if (rotation == 90 || rotation == 270) {
                endPoint.y = defaultEndPoint.y + (((float) rotation == 270) ? 1 : -1) * 12;
            } else if (rotation == Player.getAngleUpRight() || rotation == Player.getAngleUpLeft() || rotation == Player.getAngleDownRight() || rotation == Player.getAngleDownLeft()) {
                float x = defaultEndPoint.x + 12 * Utility.cosDegrees(rotation);
                float y = defaultEndPoint.y + 12 * -Utility.sinDegrees(rotation);
                endPoint.set(x, y);
            }
        }
    }

    /**
     * Copies the edge result into endPoint instead of keeping the reference, so later moves of
     * edgePoint by extendLength do not move the beam's end.
     */
    public final void updateEndPoint(float rotation) {
        Point temp = computeEndPoint(rotation);
        endPoint.copyFrom(temp);
    }

    /**
     * With the alt muzzle, moves position to a muzzle bone chosen by the rotation truncated to
     * int; otherwise to the shooter's centre point, offset sideways by swayOffset. Vertical beams
     * also add the shooter's vertical velocity to y. Unhandled rotations leave position where it
     * was.
     */
    public final void updateStartPoint() {

        int angle = (int) rotation;
        if (shooter.usesAltMuzzle()) {
            if (angle == 0 || angle == 180) {
                position.x = shooter.frontMuzzle.getWorldX();
                position.y = shooter.frontMuzzle.getWorldY();
            } else if (angle == 90) {
                position.x = shooter.rightMuzzle.getWorldX();
                position.y = shooter.rightMuzzle.getWorldY();
            } else if (angle == 270) {
                position.x = shooter.leftMuzzle.getWorldX();
                position.y = shooter.leftMuzzle.getWorldY();
            } else if (angle == Player.getAngleUpRight() || angle == Player.getAngleUpLeft() || angle == Player.getAngleDownRight() || angle == Player.getAngleDownLeft()) {
                com.esotericsoftware.spine.Bone temp = shooter.getMuzzlePosition();
                position.x = temp.getWorldX();
                position.y = temp.getWorldY();
            }
        } else {
            if (angle == 0 || angle == 180) {
                position.y = shooter.getCenterPoint().getWorldY() - swayOffset;
                position.x = shooter.getCenterPoint().getWorldX();
            } else if (angle == 90 || angle == 270) {
                position.x = shooter.getCenterPoint().getWorldX() - swayOffset;
                position.y = shooter.getCenterPoint().getWorldY() + shooter.velocity.y;
            } else if (angle == Player.getAngleUpRight() || angle == Player.getAngleUpLeft() || angle == Player.getAngleDownRight() || angle == Player.getAngleDownLeft()) {
                position.x = shooter.getCenterPoint().getWorldX();
                position.y = shooter.getCenterPoint().getWorldY();
            }
        }
        Debug.print("posX: " + position);
    }

    /**
     * Runs its body only while animation.frameIndex is not 1: removes the shooter's shield entity
     * if there is one, plays animation 1 and moves the collider to the ignoreCollisions layer.
     */
    public void deactivateBeam() {
        if (animation.frameIndex != 1) {

            if (shooter.shieldEntity != null) shooter.shieldEntity.setRemoved(true);

            animation.play(1, false, 1);
            collision.setLayer("ignoreCollisions");
        }
    }

    /**
     * Sets the axis-aligned bounds from the collider's position plus the extremes of the first
     * four given points, writing them both to the collider and to the bullet's left, right, top
     * and bottom. top takes the smallest y, matching y growing downward.
     */
    public final void updateBounds(Point[] points) {
        collision.poly.maxX = right = collision.poly.position[0] + Utility.maxValue(points[0].x, points[1].x, points[2].x, points[3].x);
        collision.poly.minX = left = collision.poly.position[0] + Utility.minValue(points[0].x, points[1].x, points[2].x, points[3].x);

        collision.poly.minY = top = collision.poly.position[1] + Utility.minValue(points[0].y, points[1].y, points[2].y, points[3].y);
        collision.poly.maxY = bottom = collision.poly.position[1] + Utility.maxValue(points[0].y, points[1].y, points[2].y, points[3].y);
    }

    @Override
    public void postUpdate() {
        // Detaches the gun before the beam goes back into the pool, so the gun no longer refers to
        // a beam that may be reused.
        clearGunReference();
        pool.release(this);
    }

    /**
     * Clears the gun's beam field for type 5 (LaserGun) and type 6 (ThunderGun), then forgets the
     * gun. A second call finds gun null and only sets it to null again, so handleEvent and
     * postUpdate may both call it.
     */
    public final void clearGunReference() {
        if (gun != null) {
            if (gun.type == 5) {
                ((LaserGun) gun).beam = null;
            } else if (gun.type == 6) {
                ((ThunderGun) gun).beam = null;
            }
        }
        gun = null;
    }


}
