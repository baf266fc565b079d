/*
 * Axis-aligned rectangle collision kept as integer bounds around its owner's position.
 * updateBounds, or setSize, centres a box of the owner's animation size times scaleX/scaleY on the
 * owner, or uses spineAABB's size when that is set. It then trims the box by the offsetX/offsetY
 * percentages through shrinkByPercent. Overlap and point tests compare the bounds with strict
 * inequalities, and edge intersection walks the four sides in order, reusing cornerA, cornerB and
 * the points list as scratch storage.
 */
package com.taltavik.gamemanager.collisions;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class CollisionAABB extends Collision {

    public GameObject owner;
    /**
     * Scratch objects reused by every intersection query; findIntersections returns points itself,
     * so its contents change on the next call.
     */
    public Point cornerA, cornerB;
    public ArrayList<Point> points;
    public int minX, maxX, minY, maxY;
    /**
     * Percentages applied by shrinkByPercent, not pixel offsets.
     */
    public int offsetX, offsetY;
    public float scaleX, scaleY;
    /**
     * This class has its own re-entry flag, separate from the base class flag, because
     * super.dispose() calls aabb.dispose(), which is this object.
     */
    public boolean disposing3 = false;

    public CollisionAABB(GameObject owner) {
        this(owner, 0, 0);
    }

    public CollisionAABB(GameObject owner, int offsetX, int offsetY) {
        id = nextId++;
        this.owner = owner;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        // Marks this shape as an AABB for the base-class type checks used by overlaps.
        aabb = this;
        scaleX = 1;
        scaleY = 1;
        cornerA = new Point();
        cornerB = new Point();
        points = new ArrayList<Point>();
    }

    @Override
    public void dispose() {
        if (disposing3) return;
        disposing3 = true;

        if (owner != null) {
            owner.release2();
        }
        owner = null;
        if (cornerA != null) {
            cornerA.release();
        }
        cornerA = null;

        if (cornerB != null) {
            cornerB.release();
        }
        cornerB = null;

        if (points != null) {
            for (int i = 0; i < points.size(); i++) {
                if (points.get(i) != null) {
                    points.get(i).release();
                }
            }
            points.clear();
        }
        points = null;
        super.dispose();
        disposing3 = false;
    }

    @Override
    public boolean overlaps(Collision collisionBox) {
        // Two boxes overlap only with positive area, so touching edges (maxX 10 against other.minX
        // 10) return false. Other shape types handle the test themselves, and an unrecognised type
        // gives false.
        CollisionAABB other = collisionBox.aabb;
        if (other != null) {
            return (minX < other.maxX) && (maxX > other.minX) && (minY < other.maxY) && (maxY > other.minY);
        }
        if (collisionBox.spine != null) {
            return collisionBox.overlaps(this);
        }
        if (collisionBox.poly != null) {
            return collisionBox.overlaps(this);
        }
        if (collisionBox.spineAABB != null) {
            return collisionBox.overlaps(this);
        }
        return false;
    }

    @Override
    public boolean containsPoint(float x, float y) {
        // Points on the border count as outside.
        return (x > minX) && (x < maxX) && (y > minY) && (y < maxY);
    }

    @Override
    public void debugDraw(PolygonSpriteBatch g, Point s) {
        if (Debug.enabled) {
            float p[] = new float[4 * 2];
            p[0] = minX;
            p[1] = minY;
            p[2] = maxX;
            p[3] = minY;
            p[4] = maxX;
            p[5] = maxY;
            p[6] = minX;
            p[7] = maxY;
            // Layer color channels are scaled from 0..1 to 0..255, and the offset is negated.
            Bitmap.drawPolygon(g, p,(int) CameraController.zoom, 4, (int) (layerColor.r *255), (int) (layerColor.g * 255), (int) (layerColor.b *255), (int) (layerColor.a *255), -s.x, -s.y);
        }
    }

    @Override
    public void updateBounds() {
        int w = (int) (owner.animation.getWidth() * scaleX);
        int h = (int) (owner.animation.getHeight() * scaleY);
        // A set spineAABB overrides the animation size.
        if ( spineAABB != null ){
            w = (int) spineAABB.getWidth();
            h = (int) spineAABB.getHeight();
        }
        // Centred on the owner using integer halves: x 100 and width 41 give 80 to 120.
        minX = (int) (owner.position.x - w / 2);
        maxX = (int) owner.position.x + w / 2;
        minY = (int) owner.position.y - h / 2;
        maxY = (int) (owner.position.y + h / 2);
        shrinkByPercent(offsetX, offsetY);
    }

    /**
     * Empty means all four bounds are 0, or the 99999 / -99999 pattern.
     */
    public boolean isEmpty() {
        return (getMinX() == 0 && getMaxX() == 0 && getMinY() == 0 && getMaxY() == 0) ||
                (getMinX() == 99999 && getMaxX() == -99999 && getMinY() == 99999 && getMaxY() == -99999);
    }

    /**
     * Reinitialises in place for a new owner, keeping the existing corner and list objects and
     * taking a fresh id.
     */
    public void reset(GameObject owner, int offsetX, int offsetY) {
        id = nextId++;
        this.owner = owner;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        aabb = this;
        scaleX = 1;
        scaleY = 1;
        cornerA.reset();
        cornerB.reset();
        points.clear();
    }

    public void setUniformScale(float scale) {
        this.scaleX = scale;
        this.scaleY = scale;
    }

    public void setScale(float x, float y) {
        this.scaleX = x;
        this.scaleY = y;
    }


    @Override
    public float getMinX() {
        return minX;
    }


    @Override
    public float getMaxX() {
        return maxX;
    }

    @Override
    public float getMinY() {
        return minY;
    }

    @Override
    public float getMaxY() {
        return maxY;
    }

    @Override
    public float getWidth() {
        return maxX - minX;
    }

    @Override
    public float getHeight() {
        return maxY - minY;
    }

    /**
     * @param width  width of collb
     * @param height height of collb
     */
    public void setSize(float width, float height) {
        // Same centring as updateBounds, but with a given size instead of the animation's; the
        // result is still scaled and trimmed.
        int w = (int) (width * scaleX);
        int h = (int) (height * scaleY);
        minX = (int) (owner.position.x - w / 2);
        maxX = (int) owner.position.x + w / 2;
        minY = (int) owner.position.y - h / 2;
        maxY = (int) (owner.position.y + h / 2);
        shrinkByPercent(offsetX, offsetY);
    }

    public void shrinkByPercent(int x, int y) {
        int w = maxX;
        int h = maxY;
        int x1 = minX;
        int y1 = minY;
        // Each side moves in by half the percentage of the span, in integer math: minX 80, maxX
        // 120 and x 10 give 80 + 40*10/2/100 = 82 and 118, so the width drops by 10%. Negative
        // percentages widen the box.
        x1 += (w - x1) * x / 2 / 100;
        w -= (w - minX) * x / 2 / 100;
        y1 += (h - y1) * y / 2 / 100;
        h -= (h - minY) * y / 2 / 100;
        minX = x1;
        maxX = w;
        minY = y1;
        maxY = h;
    }

    @Override
    public ArrayList<Point> findIntersections(Point l1, Point l2) {
        float p[] = new float[4 * 2];
        p[0] = minX;
        p[1] = minY;
        p[2] = maxX;
        p[3] = minY;
        p[4] = maxX;
        p[5] = maxY;
        p[6] = minX;
        p[7] = maxY;

        points.clear();
        // Walks the four sides in order; (j+2)%8 wraps the last side back to the first corner.
        for ( int  j = 0; j < 8; j+=2){
            cornerA.x = p[j];
            cornerA.y = p[j+1];
            cornerB.x = p[(j+2)%8];
            cornerB.y = p[(j+3)%8];
            // Each side where Utility.lineIntersectionPoints reports a hit adds that point, so
            // there are at most four results.
            Point intersection = Utility.lineIntersectionPoints(cornerA, cornerB, l1, l2);
            if (intersection != null) {
                points.add(intersection);
            }
        }

        return points;
    }

    @Override
    public boolean intersectLine(Point l1, Point l2, Point startEdge, Point endEdge, Point intersection) {
        float p[] = new float[4 * 2];
        p[0] = minX;
        p[1] = minY;
        p[2] = maxX;
        p[3] = minY;
        p[4] = maxX;
        p[5] = maxY;
        p[6] = minX;
        p[7] = maxY;

        for ( int  j = 0; j < 8; j+=2){
            cornerA.x = p[j];
            cornerA.y = p[j+1];
            cornerB.x = p[(j+2)%8];
            cornerB.y = p[(j+3)%8];
            // Stops at the first side with a hit and copies the point and that side's ends into
            // the out-parameters.
            Point intersection1 = Utility.lineIntersectionPoints(cornerA, cornerB, l1, l2);
            if (intersection1 != null){
                intersection.set( intersection1 );
                startEdge.set( cornerA );
                endEdge.set( cornerB );
                return true;
            }
        }

        return false;
    }

    @Override
    public float[] getYRange(float x) {
        // The range is the same for any x, since the box is axis-aligned.
        return new float[]{minY, maxY};
    }

    @Override
    public float[] getXRange(float y) {
        return new float[]{minX, maxX};
    }
}
