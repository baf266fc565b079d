package com.taltavik.newgameproject.views;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

/**
 * One entry of the credits list: a category with children or a single line. layout places it
 * from startY down and sets endY; setY lays the whole entry out and records its top and bottom.
 */
public abstract class CreditComponent {
    public float startY;
    public float endY;
    public float top;
    public float bottom;

    public abstract void draw(PolygonSpriteBatch g);

    public abstract void layout(float startY);

    public void addChild(CreditComponent child) {
        throw new UnsupportedOperationException("a credit line has no children");
    }

    public void setY(float y) {
        layout(y);
        top = startY;
        bottom = endY;
    }

    public float getStartY() {
        return startY;
    }

    public float getEndY() {
        return endY;
    }

    public void dispose() {
    }
}
