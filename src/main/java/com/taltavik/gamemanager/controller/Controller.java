/*
 * Base for input controllers. Subclasses handle touch and key events and update, render, reset and
 * free themselves, while static fields hold an input mode and device shared by every controller.
 * tick updates a tap-to-hold converter for the shoot action before the subclass update.
 */
package com.taltavik.gamemanager.controller;

import com.taltavik.gamemanager.Point;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.inputmapping.AG2Action;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public abstract class Controller {
    public static int inputMode;
    public static int inputDevice;
    public ControllerListener listener;
    public TapToHoldConverter tapToHold = new TapToHoldConverter(this, AG2Action.SHOOT);


    public void setListener(ControllerListener listener) {
        this.listener = listener;
    }

    public final void tick() {
        tapToHold.update();
        update();
    }

    public abstract void update();

    public abstract void render(PolygonSpriteBatch g);

    public abstract void reset();

    public abstract void onTouchDown(int x, int y, int pointerId);

    public abstract void onTouchDrag(int x, int y, int pointerId);

    public abstract void onTouchUp(int x, int y, int pointerId);

    public abstract void onKeyDown(int keyCode);

    public abstract void onKeyUp(int keyCode);

    public static void init() {

    }

    public abstract void deallocate();

    /**
     * The box is centered on p and its edges count as inside. With p at (100,50), w 20 and h 10, x
     * spans 90 to 110 and y spans 45 to 55, so (110,55) hits.
     */
    public static boolean isPointInside(float h, float w, Point p, int x, int y) {
        return (y >= p.y - h / 2f && y <= p.y + h / 2f && x >= p.x - w / 2f && x <= p.x + w / 2f);
    }

    /**
     * Returns false when the bitmap or position is missing; otherwise the bitmap's width and
     * height form the box around p.
     */
    public static boolean isBitmapHit(Bitmap bitmap, Point p, int x, int y) {
        if (bitmap == null || p == null) {
            return false;
        }
        return isPointInside(bitmap.getHeight(), bitmap.getWidth(), p, x, y);
    }

    public static void setInputMode(int inputMode) {
        Controller.inputMode = inputMode;
    }
}
