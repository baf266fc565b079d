/*
 * Replaces the skeleton's polygon tests with one axis-aligned box per bounding-box attachment.
 * updateBounds refreshes the Spine bounds, then sets each box from the min and max of its
 * polygon's vertices. The boxes list grows as needed and never shrinks. overlaps and containsPoint
 * loop only over the current polygon count, so surplus boxes from an earlier pose are ignored.
 * Each box takes this shape's owner, layer and colour.
 */
package com.taltavik.gamemanager.collisions;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.FloatArray;
import com.esotericsoftware.spine.Skeleton;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.platform.ArrayList;

/**
 * A Spine collision tested box by box: each bounding-box attachment is held as the axis-aligned
 * box around it. After overlaps, collisions holds the boxes that touched the other shape.
 */
public class CollisionSpineAABB extends CollisionSpine {

    public GameObject owner;
    public ArrayList<CollisionAABB> boxes;
    public ArrayList<Collision> collisions;
    public boolean disposing4 = false;

    public CollisionSpineAABB(Skeleton skeleton, GameObject owner) {
        super(skeleton);
        // With spine null and spineAABB set, CollisionSpine.overlaps hands the test to this
        // class's overlaps instead of treating it as a polygon skeleton.
        spine = null;
        spineAABB = this;
        this.owner = owner;
        boxes = new ArrayList<CollisionAABB>();
        collisions = new ArrayList<Collision>();
        // The super constructor ran update() only; the boxes can be built now that both lists
        // exist.
        updateBounds();
    }

    /**
     * Linear search by attachment name, giving -1 when none matches. After updateBounds the index
     * also selects the matching box in getCollision.
     */
    public int getIndex(String name) {
        for (int i = 0; i < bounds.getBoundingBoxes().size; i++) {
            if (bounds.getBoundingBoxes().get(i).getName().equals(name)) {
                return i;
            }
        }
        return -1;
    }

    public Collision getCollision(int index) {
        return boxes.get(index);
    }

    @Override
    public void updateBounds() {
        update();
        Array<FloatArray> polygons = bounds.getPolygons();
        while (boxes.size() < polygons.size) {
            boxes.add(new CollisionAABB(owner));
        }
        for (int i = 0; i < polygons.size; i++) {
            float[] p = polygons.get(i).items;
            // Starts from the first vertex. The (int) casts below truncate toward zero: vertices
            // (2.7,1.2) and (10.9,5.8) give a box 2..10 by 1..5, and -2.5 becomes -2.
            float minX = p[0], maxX = p[0], minY = p[1], maxY = p[1];
            for (int k = 2; k < polygons.get(i).size; k += 2) {
                minX = Math.min(minX, p[k]);
                maxX = Math.max(maxX, p[k]);
                minY = Math.min(minY, p[k + 1]);
                maxY = Math.max(maxY, p[k + 1]);
            }
            CollisionAABB box = boxes.get(i);
            box.minX = (int) minX;
            box.maxX = (int) maxX;
            box.minY = (int) minY;
            box.maxY = (int) maxY;
            // Copied on each refresh so the boxes follow later layer or colour changes of the
            // parent.
            box.layerId = layerId;
            box.layerColor = layerColor;
        }
    }

    @Override
    public boolean overlaps(Collision other) {
        // Cleared first, so the list reflects only the latest call.
        collisions.clear();
        for (int i = 0; i < bounds.getPolygons().size; i++) {
            // There is no early exit, so every box that touches the other shape is recorded.
            if (boxes.get(i).overlaps(other)) {
                collisions.add(boxes.get(i));
            }
        }
        return collisions.size() > 0;
    }

    @Override
    public boolean containsPoint(float x, float y) {
        for (int i = 0; i < bounds.getPolygons().size; i++) {
            if (boxes.get(i).containsPoint(x, y)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void dispose() {
        if (disposing4) return;
        disposing4 = true;
        owner = null;
        if (boxes != null) {
            for (int i = 0; i < boxes.size(); i++) {
                boxes.get(i).dispose();
            }
            boxes.clear();
        }
        boxes = null;
        if (collisions != null) {
            collisions.clear();
        }
        collisions = null;
        super.dispose();
        disposing4 = false;
    }

    /**
     * Binds this shape to another skeleton and owner, as a pooled object reuses it.
     */
    public void reinitialize(Skeleton skeleton, GameObject owner) {
        this.skeleton = skeleton;
        this.owner = owner;
        // The boxes keep their objects but point to the new owner; updateBounds then resizes and
        // refills them from the new skeleton.
        for (int i = 0; i < boxes.size(); i++) {
            boxes.get(i).owner = owner;
        }
        updateBounds();
    }
}
