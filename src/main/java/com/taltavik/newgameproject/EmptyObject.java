/*
 * Moves an invisible map entity along an optional path and spins it by a fixed angular velocity
 * each update. On axes that are not locked, it also pulls the entity toward the camera by
 * followFactor. Its box comes from map bounds offset by position, and both the box and any path
 * are drawn as debug outlines behind the body. Switch floats can change speed and angular velocity
 * at run time. The object flags itself removed in any update where it has no children, so it only
 * lasts while something hangs under it.
 */
package com.taltavik.newgameproject;

import com.taltavik.gamemanager.Animation;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.platform.Bitmap;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

/**
 * EmptyObject represents a simple movable entity with optional path-following
 * and camera-relative motion.
 */
public class EmptyObject extends GameObject {
    /**
     * Three-second timer created with the object; release2 clears it and drops the reference.
     */
    public Timer lifeTimer = new Timer(3.0f);
    public boolean isDisposing = false;

    public boolean updateChildrenOnly = false;

    public boolean lockX;
    public boolean lockY;
    public float followFactor;

    public EmptyObject(float x, float y) {
        super(8999);
        position = new Point(x, y);
    }

    @Override
    public void release2() {
        // Returns at once if a release is already under way, so nested calls during super.release2
        // do nothing. The flag is reset at the end so the object can be released again later.
        if (isDisposing) return;
        isDisposing = true;

        if (lifeTimer != null) lifeTimer.clearBusy();
        lifeTimer = null;
        super.release2();
        isDisposing = false;
    }

    @Override
    public void clearTimeLines() {
        // Timelines are kept while the object is detached.
        if (!isDetached) super.clearTimeLines();
    }

    @Override
    public void handleAnimationEvent(int trackIndex, float normalizedTrackTime, String eventId) {

    }

    @Override
    public void handleEvent(int event) {
    }

    @Override
    public boolean canInteractWith(GameObject other) {
        return false;
    }

    @Override
    public void updateLogic() {
    }

    @Override
    public void onTick() {
    }

    @Override
    public void deallocate() {
    }

    //-----------------------------MAP ATTRIBUTES--------------------------------------------------------

    public float angularVelocity;

    public EmptyObject(EntityMapInfo mapInfo) {
        super(8999, mapInfo);
        // The "speed" attribute defaults to 2 and "angularVelocity" to 0. Text that is not a
        // number makes Float.parseFloat throw NumberFormatException.
        String speedStr = mapInfo.attributes.getOrDefault("speed", "2");
        speedScale = Float.parseFloat(speedStr);
        angularVelocity = mapInfo.attributes.containsKey("angularVelocity") ? Float.parseFloat(mapInfo.attributes.get("angularVelocity")) : 0;

        // Uses the position already set by the base constructor, so the box sits around the placed
        // point.
        applyMapBounds(mapInfo);

        // Placeholder animation whose size follows the bounds
        animation = new Animation() {
            @Override
            public void play(int index, boolean loop, int priority) {
            }

            @Override
            public void setFrame(int frame) {
            }

            @Override
            public void update() {
            }

            @Override
            public int getCurrentFrame() {
                // Reports the box height as the current frame and the width as the frame count, so
                // code that reads a size from these two calls gets the bounds size; top 30 and
                // bottom 70 give 40.
                return (int) (bottom - top);
            }

            @Override
            public int getFrameCount() {
                return (int) (right - left);
            }

            @Override
            public void deallocate() {

            }
        };
    }

    // Helper method to apply common map bounds
    public final void applyMapBounds(EntityMapInfo mapInfo) {
        // Bounds entries are offsets from position in the order left, top, right, bottom. Position
        // (100, 50) with bounds {-10, -20, 10, 20} gives left 90, right 110, top 30, bottom 70.
        left = (position.x + mapInfo.bounds[0]);
        right = (position.x + mapInfo.bounds[2]);
        top = (position.y + mapInfo.bounds[1]);
        bottom = (position.y + mapInfo.bounds[3]);
    }

    public void updatePosition() {
        // The path returns the new velocity from the current position, velocity, speedScale and
        // pathMode. The step then scales that velocity again by speedScale and skeletonSpeed:
        // velocity (1, 0) with speedScale 2 and skeletonSpeed 1 moves x by 2.
        velocity = path.nextPosition(position, velocity, speedScale, pathMode);
        position.x += velocity.x * speedScale * skeletonSpeed;
        position.y += velocity.y * speedScale * skeletonSpeed;
    }

    @Override
    public void postUpdate() {
        super.postUpdate();
    }

    @Override
    public boolean isInsideRect(Rect v) {
        return super.isInsideRect(v);
    }

    @Override
    public void onSwitchFloat(Switch_v2 sw, String property, float value) {
        // Names match case-insensitively; any other property is ignored.
        if (property.equalsIgnoreCase("speed"))
            speedScale = value;
        if (property.equalsIgnoreCase("angularVelocity"))
            angularVelocity = value;
    }

    @Override
    public void drawBehind(PolygonSpriteBatch g, Point cPos) {
        if (path != null) path.draw(g, cPos);
        // Each edge of the box is shifted by the camera position into screen space and drawn 3
        // wide.
        Bitmap.drawLine(g, left - cPos.x, top - cPos.y, left - cPos.x, bottom - cPos.y, 3, 255, 0, 255, 255);
        Bitmap.drawLine(g, left - cPos.x, top - cPos.y, right - cPos.x, top - cPos.y, 3, 255, 0, 255, 255);
        Bitmap.drawLine(g, left - cPos.x, bottom - cPos.y, right - cPos.x, bottom - cPos.y, 3, 255, 0, 255, 255);
        Bitmap.drawLine(g, right - cPos.x, bottom - cPos.y, right - cPos.x, top - cPos.y, 3, 255, 0, 255, 255);
    }

    @Override
    public void drawBody(PolygonSpriteBatch g, Point cPos) {
    }

    @Override
    public void updateBody() {
        // Path following
        if (path != null) updatePosition();
        // Rotation advances every update, even without a path, scaled by skeletonSpeed.
        rotation += angularVelocity * skeletonSpeed;

        // Removal is only flagged here; the rest of this update still runs.
        if (children == null || children != null && children.size() == 0) setRemoved(true);
        // Drift toward the camera on the axes that are not locked
        if (isEnabled) {
            float deltaX, deltaY;

            // Each update closes followFactor of the remaining gap on unlocked axes. Camera x 200,
            // position x 100 and factor 0.1 move x by 10; factor 1 snaps to the camera; factor 0,
            // the Java default, leaves position as is.
            deltaX = (CameraController.getCameraX() - position.x) * (lockX ? 0 : followFactor);
            deltaY = (CameraController.getCameraY() - position.y) * (lockY ? 0 : followFactor);

            position.x += deltaX;
            position.y += deltaY;

        }
    }

    @Override
    public void updateChildrenTransform() {
        // With updateChildrenOnly set, the base transform is skipped and each child instead gets
        // onPostSpawn, on every call rather than once.
        if (!updateChildrenOnly) super.updateChildrenTransform();
        else {
            for (int i = 0; i < children.size(); i++) {
                Entity entity = children.get(i);
                entity.onPostSpawn();
            }
        }
    }

    @Override
    public void onReady() {
     // Recomputes the box from the current position, so the box follows any move made between
     // construction and this call.
     applyMapBounds(mapInfo);
    }

}
