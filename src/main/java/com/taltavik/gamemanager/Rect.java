/*
 * Holds an axis-aligned box whose stored position acts as the unscaled left and top corner, and
 * whose scale grows the box evenly about the center of the unscaled box. Getters derive the edges
 * from position, size and scale. Each plain setter then refreshes the cached left, right, top and
 * bottom fields through updateBounds. The NoUpdate setters and clear leave those fields as they
 * were until a later setter or copyFrom runs.
 */
package com.taltavik.gamemanager;

import com.taltavik.platform.Bitmap;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class Rect {

    public boolean cleaning = false;
    public float centerX;
    public float centerY;
    public float width;
    public float height;
    public float scaleX = 1.0f;
    public float scaleY = 1.0f;
    public float left;
    public float right;
    public float top;
    public float bottom;
    /**
     * Stored only; copyFrom and clone do not carry it over.
     */
    public int layer;

    static {
        new Rect(0.0f, 0.0f, 0.0f, 0.0f);
    }

    public void setHeight(float height) {
        this.height = height;
        updateBounds();
    }

    public void setLayer(int layer) {
        this.layer = layer;
    }

    /**
     * Grows the width rightward by the distance from the right edge to x, on whichever side x
     * lies. At scale 1, a box from 0 to 10 with x 15 or x -5 becomes 15 or 25 wide, and its left
     * edge stays at 0.
     */
    public void expandToX(float x) {
        setWidth(getScaledWidth() + Math.abs(getRight() - x));
    }

    public void setScale(float scale) {
        setScaleXY(scale, scale);
    }

    public void setScaleXY(float scaleX, float scaleY) {
        setScaleX(scaleX);
        setScaleY(scaleY);
    }

    public void setScaleX(float scaleX) {
        this.scaleX = scaleX;
        updateBounds();
    }

    public void setScaleY(float scaleY) {
        this.scaleY = scaleY;
        updateBounds();
    }

    public void setWidth(float width) {
        this.width = width;
        updateBounds();
    }

    public void setCenterX(float centerX) {
        this.centerX = centerX;
        updateBounds();
    }

    public void setCenterY(float centerY) {
        this.centerY = centerY;
        updateBounds();
    }

    /**
     * Refreshes the cached edge fields from the getters; left and top equal getX and getY.
     */
    public void updateBounds() {
        left = getLeft();
        right = getRight();
        top = getTop();
        bottom = getBottom();
    }

    public void markClean() {
        if (cleaning) {
            return;
        }
        cleaning = true;
        cleaning = false;
    }

    /**
     * These setters write a field without refreshing the cached edges, so several can be set
     * before a single updateBounds call, as copyFrom does.
     */
    public void setHeightNoUpdate(float height) {
        this.height = height;
    }

    public void setScaleNoUpdate(float scaleX, float scaleY) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
    }

    public void setWidthNoUpdate(float width) {
        this.width = width;
    }

    public void setCenterXNoUpdate(float centerX) {
        this.centerX = centerX;
    }

    public void setCenterYNoUpdate(float centerY) {
        this.centerY = centerY;
    }

    public void copyFrom(Rect other) {
        setCenterXNoUpdate(other.centerX);
        setCenterYNoUpdate(other.centerY);
        setWidthNoUpdate(other.width);
        setHeightNoUpdate(other.height);
        setScaleNoUpdate(other.getScaleX(), other.getScaleY());
        updateBounds();
    }

    @Override
    public Rect clone() {
        // The copy takes the scaled size at scale 1 and the current left and top as its position,
        // so its edges match this box. Layer is not copied.
        Rect newRect = new Rect();
        newRect.setCenterX(getX());
        newRect.setCenterY(getY());
        newRect.setWidth(getScaledWidth());
        newRect.setHeight(getScaledHeight());
        return newRect;
    }

    public float getBottom() {
        return getTop() + getScaledHeight();
    }

    public float getCenterX() {
        return (getLeft() + getRight()) / 2.0f;
    }

    public float getCenterY() {
        return (getTop() + getBottom()) / 2.0f;
    }

    public float getScaledHeight() {
        // Equals height * scaleY, e.g. height 20 at scale 1.5 gives 30.
        return height + ((getScaleY() - 1.0f) * height);
    }

    public float getLeft() {
        return getX();
    }

    public float getRight() {
        return getX() + getScaledWidth();
    }

    public float getScaleX() {
        return scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    public float getTop() {
        return getY();
    }

    public float getScaledWidth() {
        return width + (width * (getScaleX() - 1.0f));
    }

    public float getX() {
        // Shifts the box left by half the extra width so scaling keeps the unscaled center fixed.
        // For example, centerX 10, width 20 and scaleX 2 give x 0 and right 40, centered on 20
        // like the unscaled span from 10 to 30.
        return centerX - ((width / 2.0f) * (getScaleX() - 1.0f));
    }

    public float getY() {
        return centerY - ((height / 2.0f) * (getScaleY() - 1.0f));
    }

    @Override
    public String toString() {
        return "(x=" + getX() + ", y=" + getY() + ", w=" + getScaledWidth() + ", h=" + getScaledHeight();
    }

    public boolean contains(Point point) {
        // The comparisons are strict, so a point lying on an edge is outside.
        return point.x > getLeft() && point.x < getRight() && point.y > getTop() && point.y < getBottom();
    }

    public void set(float centerX, float centerY, float width, float height) {
        setCenterX(centerX);
        setCenterY(centerY);
        setWidth(width);
        setHeight(height);
    }

    public void draw(PolygonSpriteBatch g, String str, Point p, int colorA, int colorB, int colorC, int align, float alpha) {
        // Edges are cut to int and shifted by p. The label sits 3% of the size in from the
        // top-left corner.
        Bitmap.drawRectOutline(g, ((int) getX()) - p.x, ((int) getY()) - p.y, (int) getScaledWidth(), (int) getScaledHeight(), colorA, colorB, colorC, align, (int) alpha);
        Bitmap.drawString(g, "" + str, (((int) getX()) + (getScaledWidth() * 0.03f)) - p.x, (getY() + (getScaledHeight() * 0.03f)) - p.y, colorA, colorB, colorC, align);
    }

    public Rect() {
        setCenterX(0.0f);
        setCenterY(0.0f);
        setWidth(0.0f);
        setHeight(0.0f);
    }

    public Rect(float centerX, float centerY, float width, float height) {
        setCenterX(centerX);
        setCenterY(centerY);
        setWidth(width);
        setHeight(height);
    }

    public void setBounds(float centerX, float centerY, float width, float height) {
        setCenterX(centerX);
        setCenterY(centerY);
        setWidth(width);
        setHeight(height);
    }



    public void expandToY(float y) {
        // Like expandToX, grows the height downward by the distance from the bottom edge to y, on
        // whichever side y lies.
        setHeight(getScaledHeight() + Math.abs(getBottom() - y));
    }

    public void clear() {
        // Zeroes position and size but leaves scale, layer and the cached edge fields as they
        // were.
        setCenterXNoUpdate(0.0f);
        setCenterYNoUpdate(0.0f);
        setWidthNoUpdate(0.0f);
        setHeightNoUpdate(0.0f);
    }

    // Other names callers use for the members above.

    public void paintDebug(PolygonSpriteBatch g, String label, Point p, int colorA, int colorB, int colorC, int align, float alpha) {
        draw(g, label, p, colorA, colorB, colorC, align, alpha);
    }

    public float getWidth() {
        return getScaledWidth();
    }

    public float getHeight() {
        return getScaledHeight();
    }

    public void scaleXY(float scaleX, float scaleY) {
        setScaleXY(scaleX, scaleY);
    }

    public void scaleBy(float scale) {
        setScale(scale);
    }

    public void setType(int layer) {
        setLayer(layer);
    }

    public void setPosition(float centerX, float centerY) {
        setCenterX(centerX);
        setCenterY(centerY);
    }

    public void reset() {
        clear();
    }

    public void deallocate() {
        clear();
    }

    public void dispose() {
        clear();
    }
}
