package com.taltavik.gamemanager;

/**
 * A position or velocity in map space. z is the depth (draw order) where the point places an entity.
 * Points hold no pooled resources: the dispose family only clears them.
 */
public class Point {

    public static final Point ZERO = new Point();

    public float x;
    public float y;
    public float z;

    public Point() {
    }

    public Point(Point point) {
        set(point);
    }

    /**
     * From a map position array: x, y, z.
     */
    public Point(float[] position) {
        set(position[0], position[1], position[2]);
    }

    public Point(float x, float y) {
        set(x, y);
    }

    public Point(float x, float y, float z) {
        set(x, y, z);
    }

    public void set(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public void set(float x, float y, float z) {
        set(x, y);
        this.z = z;
    }

    public void set(Point point) {
        set(point.x, point.y, point.z);
    }

    public void copyFrom(Point point) {
        set(point);
    }

    public void setFrom(Point point) {
        set(point);
    }

    public boolean isZero() {
        return x == 0 && y == 0;
    }

    public void reset() {
        set(0, 0, 0);
    }

    public void dispose() {
        reset();
    }

    public void release() {
        dispose();
    }

    public void deallocate() {
        dispose();
    }
}
