/*
 * Mutable 2D float vector with helpers for length, the difference between two points, and
 * normalizing in place.
 */
package com.taltavik.gamemanager;

public class Vector2 {
    public float x, y;


    public Vector2() {
    }

    public static float length(Vector2 v) {
        return (float) Math.sqrt(v.x * v.x + v.y * v.y);
    }

    /**
     * Points from the first coordinate to the second: between(1, 2, 4, 6) gives (3, 4), whose
     * length is 5.
     */
    public static Vector2 between(float x1, float y1, float x2, float y2) {
        Vector2 vec = new Vector2();
        vec.x = x2 - x1;
        vec.y = y2 - y1;
        return vec;
    }

    public float lengthSquared() {
        return x * x + y * y;
    }

    public void normalize() {
        // A zero vector makes this factor infinite, so both components become NaN.
        float i = 1 / (float) Math.sqrt(x * x + y * y);
        this.x *= i;
        this.y *= i;
    }

    public String toString() {
        return (x + ", " + y);
    }


}
