/*
 * Counts down a time limit in milliseconds, by one 60 fps frame per updateBody call while running,
 * and draws a seconds readout in the GUI. animation2, timerBone and pivotBone must be assigned
 * before start is called. Each running update advances that animation and copies the pivot bone's
 * scale, rotation and position onto the timer bone. Most of the other GameObject hooks are empty.
 */
package com.taltavik.gamemanager.camera;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.platform.Bitmap;

import com.esotericsoftware.spine.Bone;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class SecretLevelTimer extends GameObject {
    public SkeletonAnimation animation2;

    public Bone timerBone, pivotBone;
    public boolean releasing = false;

    public boolean timeUp;
    public float remainingTime;
    public boolean running;

    public float displayedTime;

    /**
     * The argument is taken as milliseconds; the timer starts stopped at a fixed screen position.
     */
    public SecretLevelTimer(int timeMillis) {
        super(356);
        position = new Point(750, 100);
        remainingTime = timeMillis;
        running = false;
        timeUp = false;

    }

    @Override
    public void release2() {
        // Guards re-entry while super.release2 runs.
        if (releasing) return;
        releasing = true;
        timerBone = null;
        pivotBone = null;
        if (animation2 != null) {
            animation2.deallocate();
        }
        animation2 = null;
        super.release2();
        releasing = false;
    }

    public float getRemainingTime() {
        return remainingTime;
    }
    public void start() {
        running = true;
    }

    public void stop() {
        running = false;
    }

    @Override
    public void drawBody(PolygonSpriteBatch graphics, Point offSet) {

    }

    public final void onTimeUp() {
        animation.update();
    }

    @Override
    public void updateBody() {
        if (!running) return;
        // one frame at 60 fps, in milliseconds
        remainingTime = (float) (remainingTime - 16.666);
        // Nothing in the class clears timeUp, so once the time falls below 9000 ms, onTimeUp runs
        // on every later frame.
        if (remainingTime < 9000) {
            timeUp = true;
        }
        animation2.update();
        if (timeUp) {
            onTimeUp();
        }

        // The pivot's world Y is negated, so a pivot at world y 40 puts the timer bone at -40.
        timerBone.setScale(pivotBone.getScaleX(), pivotBone.getScaleY());
        timerBone.setRotation(pivotBone.getRotation());
        timerBone.setPosition(pivotBone.getWorldX(), -pivotBone.getWorldY());

    }

    @Override
    public void drawGUI(PolygonSpriteBatch graphics) {
        // Prints whole seconds of displayedTime, which updateBody leaves unchanged; a value of
        // 12999 prints 12.
        Bitmap.drawText(graphics, "Time : " + (int) (displayedTime / 1000), 650, 200);
    }

    @Override
    public void updateLogic() {

    }

    public void setVisible(boolean visible) {

    }

    @Override
    public boolean isInsideRect(Rect boundingBox) {
        // Reports overlap with every rect it is given.
        return true;
    }

    @Override
    public void handleAnimationEvent(int frameID, float posX, String eventName) {

    }

    @Override
    public void handleEvent(int id) {

    }

    @Override
    public boolean canInteractWith(GameObject go) {
        return false;
    }


    @Override
    public void onChildAdded(int id, Entity child) {

    }

    @Override
    public void onTick() {

    }

    @Override
    public void deallocate() {

    }
}
