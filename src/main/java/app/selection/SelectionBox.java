/*
 * Axis-aligned rectangle that the selection scan grows point by point to cover one on-screen
 * object, then trims to the viewport. It can also draw its own one-pixel outline in a debug tint.
 * posY is the low edge and getBottom is posY plus height, so "bottom" is the larger y value.
 */
package app.selection;

import ui.text.Bounds;
import ui.text.NetworkUtils;
import ui.text.TextBoxRenderer;
import ui.text.Tint;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

import containers.FloatMap;

public class SelectionBox {

    /**
     * Shared by all boxes. It maps an int key (callers pass an object's hash code) to a Tint, so
     * each key keeps one colour once it has been created.
     */
    public static  FloatMap colorCache = new FloatMap();

    public float              posX    = 0.0f;
    public float              posY    = 0.0f;
    public float              width   = 0.0f;
    public float              height  = 0.0f;
    /**
     * Stays null unless assigned, and drawOutline draws nothing while it is null.
     */
    public Tint               tint;

    // random debug colour, cached per key
    public static Tint colorFor(int key) {
        // A cached tint is returned as is. Otherwise a new opaque tint with three random channels
        // is stored, so later calls with the same key get the same colour.
        if (colorCache.get(key) != null) {
            return (Tint) SelectionBox.colorCache.get(key);
        }
        final int red = NetworkUtils.randomInt(255);
        final int green = NetworkUtils.randomInt(255);
        final int blue = NetworkUtils.randomInt(255);
        final Tint color = new Tint(red, green, blue, 255);
        SelectionBox.colorCache.put(key, color);
        return color;
    }

    // grows the box so that it covers the given point
    public void setPosition(final float px, final float py) {
        // Each axis moves at most one edge per call. Example: a box at x=10 with width 0 and a
        // point at x=5 gives posX 5 and width 5. A later point at x=20 lies past the right edge
        // 10, so width becomes 15. A point already inside leaves the box unchanged.
        if (px < this.getX()) {
            final float delta = this.getX() - px;
            this.posX = px;
            this.width += delta;
        }
        else if (px > this.getRight()) {
            final float delta = px - this.getRight();
            this.width += delta;
        }
        if (py < this.getY()) {
            final float delta = this.getY() - py;
            this.posY = py;
            this.height += delta;
        }
        else if (py > this.getBottom()) {
            final float delta = py - this.getBottom();
            this.height += delta;
        }
    }

    public float getBottom() {
        return this.posY + this.height;
    }

    public float getCenterX() {
        return this.getX() + this.getWidth() / 2.0f;
    }

    public float getCenterY() {
        return this.getY() + this.getHeight() / 2.0f;
    }

    public float getHeight() {
        return this.height;
    }

    public float getX() {
        return this.posX;
    }

    public float getRight() {
        return this.posX + this.width;
    }

    public float getY() {
        return this.posY;
    }

    public float getWidth() {
        return this.width;
    }

    public void drawOutline(final PolygonSpriteBatch batch) {
        if (this.tint == null) {
            return;
        }
        // Draws four one-pixel strips: the left edge, the right edge, then the horizontal edges at
        // posY and at getBottom. Coordinates are cast to int, so fractions are truncated.
        TextBoxRenderer.drawRect(batch, (int) this.getX(), (int) this.getY(), 1, (int) (this.getBottom() - this.getY()), this.tint.red, this.tint.green, this.tint.blue, this.tint.alpha);
        TextBoxRenderer.drawRect(batch, (int) this.getRight(), (int) this.getY(), 1, (int) (this.getBottom() - this.getY()), this.tint.red, this.tint.green, this.tint.blue, this.tint.alpha);
        TextBoxRenderer.drawRect(batch, (int) this.getX(), (int) this.getY(), (int) (this.getRight() - this.getX()), 1, this.tint.red, this.tint.green, this.tint.blue, this.tint.alpha);
        TextBoxRenderer.drawRect(batch, (int) this.getX(), (int) this.getBottom(), (int) (this.getRight() - this.getX()), 1, this.tint.red, this.tint.green, this.tint.blue, this.tint.alpha);
    }

    public void onSelect(final Object target) {

    }

    // only boxes whose center lies inside the bounds are clamped
    public void clampInside(final Bounds bounds) {
        final float centerX = this.getCenterX();
        final float centerY = this.getCenterY();
        // Here the bounds' top is the larger y and is compared with the box's getBottom. A box
        // whose center lies outside is left untouched, even if it overlaps the bounds.
        if (centerX > bounds.getRight() || centerX < bounds.getLeft() || centerY > bounds.getTop() || centerY < bounds.getBottom()) {
            return;
        }
        // Per axis only one side is trimmed, and the left or lower side is checked first. Example:
        // bounds 0..100 and a box at x=-10 with width 30 (center 5) become x=0 with width 20.
        if (this.getX() < bounds.getLeft()) {
            this.width -= bounds.getLeft() - this.getX();
            this.posX = bounds.getLeft();
        }
        else if (this.getRight() > bounds.getRight()) {
            final float overflow = this.getRight() - bounds.getRight();
            this.width -= overflow;
        }
        if (this.getY() < bounds.getBottom()) {
            this.height -= bounds.getBottom() - this.getY();
            this.posY = bounds.getBottom();
        }
        else if (this.getBottom() > bounds.getTop()) {
            final float overflow = this.getBottom() - bounds.getTop();
            this.height -= overflow;
        }
    }

    @Override
    public String toString() {
        return "(x=" + this.posX + ", y=" + this.posY + ", w=" + this.width + ", h=" + this.height + ")";
    }
}
