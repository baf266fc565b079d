/*
 * Axis-aligned box whose bounds are fixed offsets from the owner's position, given as min x, min
 * y, max x, max y, instead of the animation size. The bounds are then trimmed by the inherited
 * percentages.
 */
package com.taltavik.gamemanager.collisions;

import com.taltavik.gamemanager.GameObject;

public class CollisionBlender extends CollisionAABB {
    public float[] vertices;
    public boolean disposing4 = false;
    public CollisionBlender(GameObject owner, float[] vertices) {
        super(owner);
        // setVertices must run before updateBounds, which reads the array.
        setVertices(vertices); //min x, min y, max x, max y
        updateBounds();
    }

    @Override
    public void dispose() {
        if (disposing4) return;
        disposing4 = true;
        vertices = null;
        super.dispose();
        disposing4 = false;
    }

    @Override
    public void updateBounds() {
        maxX = (int) (owner.position.x + vertices[2]);
        minX = (int) (owner.position.x + vertices[0]);
        maxY = (int) (owner.position.y + vertices[3]);
        minY = (int) (owner.position.y + vertices[1]);
        shrinkByPercent(offsetX, offsetY);
    }

    /**
     * Copies the array, then swaps any reversed pair so min never exceeds max: {10, 5, -10, -5}
     * becomes {-10, -5, 10, 5}.
     */
    public final void setVertices(float[] vertices) {
        this.vertices = new float[vertices.length];
        for (int i = 0; i < this.vertices.length; i++) {
            this.vertices[i] = vertices[i];
        }
        if (this.vertices[2] < this.vertices[0]) {
            float temp = this.vertices[0];
            this.vertices[0] = this.vertices[2];
            this.vertices[2] = temp;
        }
        if (this.vertices[1] > this.vertices[3]) {
            float temp = this.vertices[1];
            this.vertices[1] = this.vertices[3];
            this.vertices[3] = temp;
        }
    }
}
