/*
 * Base for collision shapes. A shape such as CollisionAABB points its own type field (aabb) at
 * itself, so code holding a Collision can tell which shape it is and route overlap tests. New
 * shapes start in CollisionManager's "defaultLayer", whose color is used for debug drawing.
 * Several concrete methods simply forward to the abstract ones.
 */
package com.taltavik.gamemanager.collisions;

import com.taltavik.gamemanager.Point;
import com.taltavik.platform.ArrayList;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public abstract class Collision {
    /**
     * Shared counter; subclass constructors take an id with nextId++.
     */
    public static int nextId = 1;
    public int id;
    public CollisionAABB aabb;
    public CollisionSpine spine;
    public CollisionSpineAABB spineAABB;
    public CollisionPoly poly;

    public int layerId;
    public Color layerColor;
    public String layerName;
    public Collision() {
        layerId = CollisionManager.getLayerIndex("defaultLayer");
        layerColor = CollisionManager.getLayer(layerId);
    }

    public boolean disposing = false;

    /**
     * disposing blocks re-entry. A CollisionAABB has aabb pointing at itself, so aabb.dispose()
     * here comes back into the subclass override, and that override's own flag returns at once.
     */
    public void dispose() {
        if ( disposing ) return;
        disposing = true;
        layerColor = null;
        if (aabb != null) {
            aabb.dispose();
        }
        aabb = null;
        if (spine != null) {
            spine.dispose();
        }
        spine = null;
        if (spineAABB != null) {
            spineAABB.dispose();
        }
        spineAABB = null;
        if (poly != null) {
            poly.dispose();
        }
        poly = null;
        disposing = false;
    }

    /**
     * Drops the shape references without disposing them, and leaves layerId and layerColor
     * untouched.
     */
    public void deallocate( ) {
        aabb = null;
        spine = null;
        spineAABB = null;
        poly = null;
        layerName = null;
    }

    public abstract boolean overlaps(Collision other);

    public abstract boolean containsPoint(float x, float y);

    public abstract void debugDraw(PolygonSpriteBatch g, Point offset);

    public abstract void updateBounds();

    public abstract float getMinX();

    public abstract float getMaxX();

    public abstract float getMinY();

    public abstract float getMaxY();

    public abstract float getWidth();

    public abstract float getHeight();

    public abstract boolean intersectLine(Point l1, Point l2, Point startEdge, Point endEdge, Point intersection);

    public abstract ArrayList<Point> findIntersections(Point l1, Point l2);

    public abstract float[] getYRange(float startX);

    public abstract float[] getXRange(float startY);

    /**
     * For CollisionAABB this is its reused points list.
     */
    public ArrayList<Point> getSegmentIntersections( Point startPoint , Point endPoint ){
        return findIntersections( startPoint, endPoint );
    }

    /**
     * Refreshes the shape's bounds after its owner moved.
     */
    public void update() {
        updateBounds();
    }

    public void draw(PolygonSpriteBatch g, Point offset) {
        debugDraw(g, offset);
    }

    public float getBottom() {
        return getMaxY();
    }

    public boolean findIntersection(Point l1, Point l2, Point startEdge, Point endEdge, Point intersection) {
        return intersectLine(l1, l2, startEdge, endEdge, intersection);
    }

    /**
     * Looks the name up in CollisionManager to get both the layer index and its color.
     */
    public void setLayer(String layerName) {
        this.layerId = CollisionManager.getLayerIndex(layerName);
        layerColor = CollisionManager.getLayer(layerId);
    }

    public static void staticInit() {
    }
}
