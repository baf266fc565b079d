/*
 * A debug game object that moves by a fixed step on each updateBody call while one of four static
 * scroll flags is set. It draws a crosshair, corner brackets and a small blue marker around its
 * position. enableScrollKey and disableScrollKey set and clear those flags from keycodes, and
 * because the flags are static every instance reads the same ones. It reports itself as inside and
 * visible for any rect and never interacts with other objects.
 */
package com.taltavik.debug;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Rect;
import com.taltavik.platform.Bitmap;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class FreeScrollObject extends GameObject {
    /**
     * Static and shared by all instances: set by enableScrollKey, cleared by disableScrollKey,
     * read by updateBody.
     */
    public static boolean scrollUp, scrollDown, scrollRight, scrollLeft;
    public FreeScrollObject() {
        super(-1);
        position = new Point(0, 0);
        // Zero velocity means an object built this way never moves, even while a scroll flag is
        // set.
        velocity = new Point(0, 0);
    }

    public FreeScrollObject(float x, float y){
        super(-1);
        position = new Point(x,y);
        // Velocity is used as a per-call step, so each updateBody moves 80 units along one axis.
        velocity = new Point(80,80); //For Free Scroll speed
    }

    @Override
    public void updateLogic() {

    }

    @Override
    public boolean isInsideRect(Rect rect) {
        return true;
    }

    @Override
    public void updateBody() {
        // Only one direction applies per call, checked in order up, down, left, right. With up and
        // right both held, only y changes, and up decreases y.
        if (scrollUp)
            position.y -= velocity.y;
        else if (scrollDown)
            position.y += velocity.y;
        else if (scrollLeft)
            position.x -= velocity.x;
        else if (scrollRight)
            position.x += velocity.x;
    }

    @Override
    public void drawBody(PolygonSpriteBatch graphicsContext, Point offset) {
        // All rects are placed relative to the offset point. The first two form a cross near the
        // position, the next eight form L-shaped brackets about 150 units out toward the corners,
        // some with negative heights, and the last 5x5 blue square marks the position itself.
        Bitmap.fillRect(graphicsContext, position.x - offset.x - 20, position.y - offset.y, 45, 5, 255, 255, 255, 255);
        Bitmap.fillRect(graphicsContext, position.x - offset.x, position.y - offset.y - 20, 5, 45, 255, 255, 255, 255);
        Bitmap.fillRect(graphicsContext, position.x - offset.x - 150, position.y - offset.y - 150, 5, 45, 255, 255, 255, 255);
        Bitmap.fillRect(graphicsContext, position.x - offset.x - 150, position.y - offset.y - 150, 45, 5, 255, 255, 255, 255);
        Bitmap.fillRect(graphicsContext, position.x - offset.x + 150, position.y - offset.y + 150, 5, -45, 255, 255, 255, 255);
        Bitmap.fillRect(graphicsContext, position.x - offset.x + 150 - 40, position.y - offset.y + 150, 45, 5, 255, 255, 255, 255);
        Bitmap.fillRect(graphicsContext, position.x - offset.x - 150, position.y - offset.y + 150, 5, -45, 255, 255, 255, 255);
        Bitmap.fillRect(graphicsContext, position.x - offset.x - 150, position.y - offset.y + 150, 45, 5, 255, 255, 255, 255);
        Bitmap.fillRect(graphicsContext, position.x - offset.x + 150, position.y - offset.y - 150 + 50, 5, -45, 255, 255, 255, 255);
        Bitmap.fillRect(graphicsContext, position.x - offset.x + 150 - 40, position.y - offset.y - 150 + 5, 45, 5, 255, 255, 255, 255);
        Bitmap.fillRect(graphicsContext, position.x - offset.x, position.y - offset.y, 5, 5, 0, 0, 255, 255);

    }

    @Override
    public boolean isVisibleIn(Rect rect) {
        return true;
    }

    @Override
    public void handleEvent(int eventID) {

    }

    @Override
    public void handleAnimationEvent(int eventID, float pos, String eventParam) {

    }

    @Override
    public boolean canInteractWith(GameObject other) {
        return false;
    }

    @Override
    public void deallocate() {

    }

    public boolean busy = false;
    @Override
    public void release2()
    {
        // busy stops a nested release2 call from running super.release2 again while one call is in
        // progress.
        if (busy) return;
        busy = true;
        super.release2();

        busy = false;
    }
    /**
     * 114 sets up, 115 down, 117 right and 116 left; any other keycode is ignored. Each flag stays
     * set until disableScrollKey gets the same code.
     */
    public static void enableScrollKey(int keycode) {
        if (keycode == 114) {
            scrollUp = true;
        } else if (keycode == 115) {
            scrollDown = true;
        } else if (keycode == 117) {
            scrollRight = true;
        } else if (keycode == 116) {
            scrollLeft = true;
        }
    }

    public static void disableScrollKey(int keycode) {
        if (keycode == 114) {
            scrollUp = false;
        } else if (keycode == 115) {
            scrollDown = false;
        } else if (keycode == 117) {
            scrollRight = false;
        } else if (keycode == 116) {
            scrollLeft = false;
        }
    }

    @Override
    public void onChildAdded(int index, Entity childEntity) {

    }

    @Override
    public void onTick() {

    }
}
