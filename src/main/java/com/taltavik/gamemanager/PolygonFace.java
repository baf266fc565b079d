package com.taltavik.gamemanager;

import com.taltavik.platform.Bitmap;

/**
 * One textured face of a map polygon: vertices as x, y, packed colour, u, v (five floats each,
 * the layout PolygonSpriteBatch draws) with its triangle indices and texture. data is the same
 * array as vertices.
 */
public class PolygonFace {

    public float[] vertices;
    public float[] data;
    public short[] triangles;
    public Bitmap texture;

    public PolygonFace(float[] vertices, short[] triangles, Bitmap texture) {
        this.vertices = vertices;
        this.data = vertices;
        this.triangles = triangles;
        this.texture = texture;
    }

    /**
     * A face known only by its vertices, as a cinematic uv key holds it.
     */
    public PolygonFace(float[] vertices) {
        this(vertices, null, null);
    }

    public void setUV(int vertexOffset, float u, float v) {
        vertices[vertexOffset + 3] = u;
        vertices[vertexOffset + 4] = v;
    }
}
