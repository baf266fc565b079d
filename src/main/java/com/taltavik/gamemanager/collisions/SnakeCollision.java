/*
 * Drives a chain of two-point body segments along paths built from a linked entity's path, and
 * rebuilds a collision polygon from them on each update. updateBody calls initSegments when
 * segmentPaths is null, then updateSegment for each segment, then moves the polygon to the entity
 * position. Each segment's two end points fill mirrored slots of the polygon's localPoints, so one
 * side of the outline runs forward and the other runs back. resetEntity restores points, position
 * and polygon from saved copies and clears segmentPaths, so the next update rebuilds the paths.
 */
package com.taltavik.gamemanager.collisions;

import com.taltavik.debug.Debug;
import com.taltavik.debug.GameError;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.PathWay;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Utility;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class SnakeCollision extends Entity {
    /**
     * One travel direction per segment, indexed like bodyPoints; it must be allocated before
     * initSegments, which only fills it.
     */
    public Point[] segmentDirections;
    /**
     * Each entry holds a segment's two end points relative to position; updateSegment moves them
     * on every update.
     */
    public Point[][] bodyPoints;
    public Point[][] originalPoints;
    public PathWay[] segmentPaths;
    public CollisionPoly collisionPoly;
    /**
     * Template whose position and localPoints resetEntity copies into collisionPoly.
     */
    public CollisionPoly baseCollisionPoly;
    public float speed;
    public Point targetPoint; // Temporary point to move towards
    public Point anchorPoint;

    public Entity linkedEntity;
    public boolean disposing;
    public Point basePosition;

    @Override
    public void onTick() {

    }

    @Override
    public void onReset() {

    }

    @Override
    public void release2() {
        // Guard so a re-entrant call, such as one reaching back here through
        // linkedEntity.release2, returns early; it is cleared at the end so a later release runs
        // again.
        if (disposing) return;
        disposing = true;

        bodyPoints = null;
        segmentDirections = null;
        segmentPaths = null;
        if (collisionPoly != null)
            collisionPoly.dispose();
        collisionPoly = null;

        if (linkedEntity != null)
            linkedEntity.release2();
        linkedEntity = null;

        if (basePosition != null)
            basePosition.dispose();
        basePosition = null;

        originalPoints = null;

        if (baseCollisionPoly != null)
            baseCollisionPoly.dispose();
        baseCollisionPoly = null;

        if (targetPoint != null) targetPoint.dispose();
        targetPoint = null;

        if (anchorPoint != null) anchorPoint.dispose();
        anchorPoint = null;

        super.release2();
        disposing = false;
    }

    public void initSegments() {
        // Removed here and added back by resetEntity.
        PolygonMap.getInstance().colliders.remove(collisionPoly);

        // Precondition: linkedEntity is set, because its path is the source for every segment's
        // PathWay.
        path = linkedEntity.path;
        if (path == null) {
            GameError.report("Path is not found for SnakeCollision");
        }
        segmentPaths = new PathWay[bodyPoints.length];
        for (int i = 0; i < segmentPaths.length; i++) {
            segmentPaths[i] = new PathWay(path);
            Point point = Utility.midpoint(bodyPoints[i]);
            point.x += position.x;
            point.y += position.y;
            // The starting heading points from the segment's world midpoint toward the path's
            // current node.
            segmentDirections[i] = Utility.unitDirection(point, new Point(path.points[path.currentIndex][0], path.points[path.currentIndex][1]));
        }
        // Segments after the first get every node value set to 1f; segment 0 keeps the values its
        // PathWay was built with.
        for (int i = 1; i < segmentPaths.length; i++) {
            for (int j = 0; j < path.nodeValues.length; j++) {
                segmentPaths[i].nodeValues[j] = 1f;
            }
        }

    }

    public float computeAngle(Point direction) {
        return -Utility.atan2Degrees(-direction.x, direction.y);
    }

    /**
     * Rotates point about center by angle degrees in place and returns the same object, so callers
     * pass a copy when the original must stay unchanged. For example, (1,0) about (0,0) by 90
     * gives (0,1), since cos is 0 and sin is 1.
     */
    public Point rotatePoint(Point point, Point center, float angle) {
        float sinAngle = Utility.sinDegrees(angle); // Standard sine for rotation
        float cosAngle = Utility.cosDegrees(angle); // Standard cosine for rotation

        point.x -= center.x;
        point.y -= center.y;

        float dx = point.x;
        float dy = point.y;
        point.x = dx * cosAngle - dy * sinAngle;
        point.y = dx * sinAngle + dy * cosAngle;

        point.x += center.x;
        point.y += center.y;

        return point;
    }


    @Override
    public void resetEntity() {
        super.resetEntity();
        position.x = basePosition.x;
        position.y = basePosition.y;

        for (int i = 0; i < bodyPoints.length; i++) {
            bodyPoints[i][0].copyFrom(originalPoints[i][0]);
            bodyPoints[i][1].copyFrom(originalPoints[i][1]);
        }

        System.arraycopy(baseCollisionPoly.position, 0, collisionPoly.position, 0, baseCollisionPoly.position.length);

        // arraycopy copies Point references, so collisionPoly shares the base's Point objects
        // until updateSegment puts a new Point into each slot.
        System.arraycopy(baseCollisionPoly.localPoints, 0, collisionPoly.localPoints, 0, baseCollisionPoly.localPoints.length);

        collisionPoly.recalculateBounds();
        PolygonMap.getInstance().colliders.add(collisionPoly);

        // Null makes the next updateBody rebuild the segment paths from the linked path.
        segmentPaths = null;
    }

    public final void updateSegment(int i, float dt) {
        // Midpoint in local coordinates, taken before the segment moves; it is also the pivot for
        // the rotated polygon points.
        Point point = Utility.midpoint(bodyPoints[i]);
        targetPoint.set(point.x + position.x, point.y + position.y);
        segmentDirections[i] = segmentPaths[i].updateDirection(targetPoint, segmentDirections[i], dt * 2.0f, 0);
        // Both ends move by the direction times 2*dt. With direction (1,0) and dt 0.5, each end
        // moves 1 unit along x.
        bodyPoints[i][0].x += segmentDirections[i].x * 2.0f * dt;
        bodyPoints[i][0].y += segmentDirections[i].y * 2.0f * dt;
        bodyPoints[i][1].x += segmentDirections[i].x * 2.0f * dt;
        bodyPoints[i][1].y += segmentDirections[i].y * 2.0f * dt;
        float angle = computeAngle(segmentDirections[i]);
        // Point 0 goes to slot i and point 1 to the mirrored slot counted from the end. With six
        // slots, segment 0 fills slots 0 and 5. Copies are rotated so that bodyPoints keep their
        // unrotated layout.
        collisionPoly.localPoints[i] = rotatePoint(new Point(bodyPoints[i][0]), point, angle);
        collisionPoly.localPoints[collisionPoly.localPoints.length - i - 1] = rotatePoint(new Point(bodyPoints[i][1]), point, angle);

        // Shift the segment by however far the path moved the target point
        float dx = targetPoint.x - (point.x + position.x);
        // The polygon slots were written before this shift, so the shift appears in the outline
        // only on the next update.
        float dy = targetPoint.y - (point.y + position.y);

        if (dx != 0 || dy != 0) {
            bodyPoints[i][0].x += dx;
            bodyPoints[i][0].y += dy;
            bodyPoints[i][1].x += dx;
            bodyPoints[i][1].y += dy;
        }
    }


    @Override
    public void handleEvent(int event) {
    }

    @Override
    public void handleAnimationEvent(int event, float frameIndex, String animationName) {
    }

    @Override
    public void drawBody(PolygonSpriteBatch g, Point cameraOffset) {
        if (!Debug.enabled) return;
        if (collisionPoly != null)
            collisionPoly.debugDraw(g, cameraOffset);
        if (path != null)
            path.debugDraw(g, cameraOffset);
    }

    @Override
    public void updateBody() {
        // segmentPaths is null at creation and after resetEntity, so the first update after either
        // one builds the paths.
        if (segmentPaths == null) {
            initSegments();
        }
        for (int i = 0; i < segmentPaths.length; i++) {
            updateSegment(i, speed);
        }
        float[] collisionPolyPosition = collisionPoly.position;
        collisionPolyPosition[0] = position.x;
        collisionPolyPosition[1] = position.y;
        collisionPoly.recalculateBounds();
    }
}
