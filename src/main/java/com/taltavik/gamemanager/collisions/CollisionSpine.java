/*
 * Wraps a Spine SkeletonBounds as a Collision so skeletons can take part in point, line and shape
 * tests. update() refreshes the bounds from the skeleton's current pose; the constructor calls it
 * once, and updateBounds calls it again, so every answer reflects the last such call. Point tests
 * check the combined box first and only then the polygons, and the many name lookups all forward
 * to getBoxNameAt. overlaps chooses a test from the shape field of the other collision that is
 * set. cornerA, cornerB and points are scratch state reused by the line queries.
 */
package com.taltavik.gamemanager.collisions;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.FloatArray;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonBounds;
import com.esotericsoftware.spine.attachments.BoundingBoxAttachment;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Utility;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;

/**
 * Collision shape made of the bounding-box attachments of a Spine skeleton, in world coordinates
 * as of the last update(). Touch tests answer with the name of the box hit, or "" for none.
 */
public class CollisionSpine extends Collision {

    public Skeleton skeleton;
    public SkeletonBounds bounds;
    /**
     * Edge end points reused by the line tests, so they allocate no points per edge; they are
     * overwritten on each call.
     */
    public Point cornerA, cornerB;
    public ArrayList<Point> points;
    /**
     * Stops dispose from running again while it is already in progress.
     */
    public boolean disposing2 = false;

    public CollisionSpine(Skeleton skeleton) {
        id = nextId++;
        this.skeleton = skeleton;
        // Marks this object's shape kind for the shape dispatch in overlaps; CollisionSpineAABB
        // clears it and sets spineAABB instead.
        spine = this;
        bounds = new SkeletonBounds();
        cornerA = new Point();
        cornerB = new Point();
        points = new ArrayList<Point>();
        // bounds must already exist here, because update() writes into it.
        update();
    }

    public void update() {
        // The true argument also recomputes the combined axis-aligned box that aabbContainsPoint
        // and the min/max getters read.
        bounds.update(skeleton, true);
    }

    public Skeleton getSpine() {
        return skeleton;
    }

    public String getBoxNameAt(float x, float y) {
        // Cheap rejection against the box around all attachments before the per-polygon test.
        if (!bounds.aabbContainsPoint(x, y)) {
            return "";
        }
        // Where boxes overlap, only the first one that holds the point is named; collidingBoxesAt
        // lists them all.
        BoundingBoxAttachment box = bounds.containsPoint(x, y);
        return box == null ? "" : box.getName();
    }

    public String hitTest(int x, int y) {
        // The int coordinates widen to float, so every name lookup gives the same answer for the
        // same point.
        return getBoxNameAt(x, y);
    }

    public String getCollidedBoundingBox(float x, float y) {
        return getBoxNameAt(x, y);
    }

    public String getTouchedBoxName(int x, int y) {
        return getBoxNameAt(x, y);
    }

    public String getHitBoxName(int x, int y) {
        return getBoxNameAt(x, y);
    }

    public String getCollidedName(int x, int y) {
        return getBoxNameAt(x, y);
    }

    public String getCollidedBoxName(int x, int y) {
        return getBoxNameAt(x, y);
    }

    public String getCollidedBox(int x, int y) {
        return getBoxNameAt(x, y);
    }

    public String getNameAt(int x, int y) {
        return getBoxNameAt(x, y);
    }

    public String getCollidingBoxName(int x, int y) {
        return getBoxNameAt(x, y);
    }

    public String getHitSlotName(float x, float y) {
        return getBoxNameAt(x, y);
    }

    /**
     * Names of every box holding the point, where boxes overlap.
     */
    public ArrayList<String> collidingBoxesAt(float x, float y) {
        // Stays empty when the point is outside every box.
        ArrayList<String> names = new ArrayList<String>();
        if (bounds.aabbContainsPoint(x, y)) {
            Array<FloatArray> polygons = bounds.getPolygons();
            for (int i = 0; i < polygons.size; i++) {
                // Polygon i and bounding box i come from the same SkeletonBounds lists, so the
                // index names the right attachment.
                if (bounds.containsPoint(polygons.get(i), x, y)) {
                    names.add(bounds.getBoundingBoxes().get(i).getName());
                }
            }
        }
        return names;
    }

    public boolean isInside(int x, int y) {
        return containsPoint(x, y);
    }

    public boolean contains(int x, int y) {
        return containsPoint(x, y);
    }

    public float getLeft() {
        return bounds.getMinX();
    }

    public float getRight() {
        return bounds.getMaxX();
    }

    public float getTop() {
        // Top is the smaller Y value and bottom the larger one.
        return bounds.getMinY();
    }

    public float getBottom() {
        return bounds.getMaxY();
    }

    @Override
    public boolean overlaps(Collision other) {
        if (other.poly != null || other.spineAABB != null) {
            // Those shapes know how to test against a spine shape.
            return other.overlaps(this);
        }
        if (other.spine != null) {
            // The combined boxes must meet before any polygon is tested.
            if (!bounds.aabbIntersectsSkeleton(other.spine.bounds)) {
                return false;
            }
            Array<FloatArray> polygons = other.spine.bounds.getPolygons();
            for (int i = 0; i < polygons.size; i++) {
                // The other skeleton's polygons are tested one at a time; only the first size
                // entries of items are vertices.
                if (overlapsPolygon(polygons.get(i).items, polygons.get(i).size)) {
                    return true;
                }
            }
            return false;
        }
        if (other.aabb != null) {
            // Eight floats, that is the rectangle's four corners.
            return overlapsPolygon(rectangle(other), 8);
        }
        return false;
    }

    /**
     * True when an edge of the polygon crosses a box, a vertex of it lies in a box, or a box vertex
     * lies in it.
     */
    private boolean overlapsPolygon(float[] vertices, int count) {
        // Vertices are x,y pairs. The % count closes the ring: with count 8, k = 6 pairs the last
        // vertex with the first (indices 0 and 1).
        for (int k = 0; k < count; k += 2) {
            if (containsPoint(vertices[k], vertices[k + 1])) {
                return true;
            }
            if (bounds.intersectsSegment(vertices[k], vertices[k + 1], vertices[(k + 2) % count], vertices[(k + 3) % count]) != null) {
                return true;
            }
        }
        // The third case covers a box lying wholly inside the polygon, with no crossing edge and
        // no polygon vertex inside it. Testing one vertex of each box is then enough.
        FloatArray polygon = new FloatArray(vertices);
        // Only the first count entries form the polygon, even if the array is longer.
        polygon.size = count;
        Array<FloatArray> polygons = bounds.getPolygons();
        for (int i = 0; i < polygons.size; i++) {
            if (polygons.get(i).size > 1 && bounds.containsPoint(polygon, polygons.get(i).get(0), polygons.get(i).get(1))) {
                return true;
            }
        }
        return false;
    }

    private static float[] rectangle(Collision c) {
        // Corners in order: (minX,minY), (maxX,minY), (maxX,maxY), (minX,maxY), so consecutive
        // pairs are the rectangle's edges.
        return new float[]{c.getMinX(), c.getMinY(), c.getMaxX(), c.getMinY(), c.getMaxX(), c.getMaxY(), c.getMinX(), c.getMaxY()};
    }

    @Override
    public boolean containsPoint(float x, float y) {
        // The && skips the polygon search when the point is outside the combined box.
        return bounds.aabbContainsPoint(x, y) && bounds.containsPoint(x, y) != null;
    }

    @Override
    public void debugDraw(PolygonSpriteBatch g, Point offset) {
        if (Debug.enabled) {
            Array<FloatArray> polygons = bounds.getPolygons();
            for (int i = 0; i < polygons.size; i++) {
                // Vertex count is size / 2. Colour channels run from 0 to 1 and are scaled to
                // 0..255, so 0.5 becomes 127, and the offset is negated to shift world positions
                // by it.
                Bitmap.drawPolygon(g, polygons.get(i).items, 2, polygons.get(i).size / 2, (int) (layerColor.r * 255), (int) (layerColor.g * 255), (int) (layerColor.b * 255), (int) (layerColor.a * 255), -offset.x, -offset.y);
            }
        }
    }

    public void paint(PolygonSpriteBatch g, Point offset) {
        debugDraw(g, offset);
    }

    public void draw(PolygonSpriteBatch g, Point offset) {
        debugDraw(g, offset);
    }

    public void render(PolygonSpriteBatch g, Point offset) {
        debugDraw(g, offset);
    }

    @Override
    public void updateBounds() {
        update();
    }

    @Override
    public float getMinX() {
        return bounds.getMinX();
    }

    @Override
    public float getMaxX() {
        return bounds.getMaxX();
    }

    @Override
    public float getMinY() {
        return bounds.getMinY();
    }

    @Override
    public float getMaxY() {
        return bounds.getMaxY();
    }

    @Override
    public float getWidth() {
        return bounds.getWidth();
    }

    @Override
    public float getHeight() {
        return bounds.getHeight();
    }

    @Override
    public boolean intersectLine(Point l1, Point l2, Point startEdge, Point endEdge, Point intersection) {
        Array<FloatArray> polygons = bounds.getPolygons();
        for (int i = 0; i < polygons.size; i++) {
            float[] p = polygons.get(i).items;
            int count = polygons.get(i).size;
            for (int j = 0; j < count; j += 2) {
                cornerA.set(p[j], p[j + 1]);
                cornerB.set(p[(j + 2) % count], p[(j + 3) % count]);
                Point hit = Utility.lineIntersectionPoints(cornerA, cornerB, l1, l2);
                if (hit != null) {
                    intersection.set(hit);
                    startEdge.set(cornerA);
                    endEdge.set(cornerB);
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public ArrayList<Point> findIntersections(Point l1, Point l2) {
        // Like CollisionAABB, the same list is refilled on each call.
        points.clear();
        Array<FloatArray> polygons = bounds.getPolygons();
        for (int i = 0; i < polygons.size; i++) {
            float[] p = polygons.get(i).items;
            int count = polygons.get(i).size;
            for (int j = 0; j < count; j += 2) {
                cornerA.set(p[j], p[j + 1]);
                cornerB.set(p[(j + 2) % count], p[(j + 3) % count]);
                Point hit = Utility.lineIntersectionPoints(cornerA, cornerB, l1, l2);
                if (hit != null) {
                    points.add(hit);
                }
            }
        }
        return points;
    }

    @Override
    public float[] getYRange(float x) {
        // The whole skeleton's box is returned whatever x or y is passed; getXRange does the same.
        return new float[]{bounds.getMinY(), bounds.getMaxY()};
    }

    @Override
    public float[] getXRange(float y) {
        return new float[]{bounds.getMinX(), bounds.getMaxX()};
    }

    @Override
    public void dispose() {
        // The flag is cleared at the end, so a later dispose runs in full again.
        if (disposing2) return;
        disposing2 = true;
        // After this, bounds is null, so no test or getter may be called on the object.
        skeleton = null;
        bounds = null;
        cornerA = null;
        cornerB = null;
        points = null;
        super.dispose();
        disposing2 = false;
    }

    public void release() {
        dispose();
    }

    public void destroy() {
        dispose();
    }
}
