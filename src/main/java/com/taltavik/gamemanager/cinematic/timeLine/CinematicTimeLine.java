package com.taltavik.gamemanager.cinematic.timeLine;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.cinematic.KeyFrame;

/**
 * One property track of an actor in a cinematic: a list of key frames run frame by frame. Each
 * update applies the current key to the entity, then moves to the next key once its frame is
 * reached. mode is how a subclass reaches a key: 0 eased, 1 at the key's frame, 2 on a curve.
 */
public abstract class CinematicTimeLine {

    public enum TimeLineType {
        LOCATION, ROTATION, SCALE, UV, VERTEX, COLOR, AUDIO, ACTION, ANIMATION
    }

    public TimeLineType timelineType;
    public int mode;
    public KeyFrame[] keyFrames;
    public KeyFrame currentKeyFrame;
    public KeyFrame previousKeyFrame;
    public int keyIndex;
    public int counter;
    public Entity entity;

    public abstract void applyKeyFrame(Entity entity, int counter);

    public abstract void selectFirstKeyFrame();

    /**
     * The counter starts at -1, so a key at frame 0 is reached on the first tick. A key is worked
     * toward while the counter is below its frame (the timelines step by the ticks left and fire
     * at frameNumber - 1); once the counter reaches it the next key becomes current.
     */
    public void update() {
        if (currentKeyFrame == null) {
            return;
        }
        while (counter >= currentKeyFrame.frameNumber && keyIndex + 1 < keyFrames.length) {
            previousKeyFrame = currentKeyFrame;
            currentKeyFrame = keyFrames[++keyIndex];
        }
        if (counter < currentKeyFrame.frameNumber) {
            applyKeyFrame(entity, counter);
        }
        counter++;
    }

    public int getLastFrame() {
        return keyFrames.length == 0 ? 0 : keyFrames[keyFrames.length - 1].frameNumber;
    }

    public void rewind() {
        counter = -1;
        keyIndex = 0;
        previousKeyFrame = null;
        if (keyFrames.length > 0) {
            selectFirstKeyFrame();
        }
    }

    public void onEntityStopped(Entity entity) {
        onSleep(entity);
    }

    /**
     * The actor stopped before the end: no further key is applied until the next rewind.
     */
    public void onSleep(Entity entity) {
        currentKeyFrame = null;
    }

    /**
     * Cubic Bezier from (x0,y0) to (x1,y1) with handles (cx0,cy0) and (cx1,cy1), at t in 0..1;
     * returns the value (y).
     */
    public float interpolate(float t, float x0, float y0, float cx0, float cy0, float cx1, float cy1, float x1, float y1) {
        float u = 1 - t;
        return u * u * u * y0 + 3 * u * u * t * cy0 + 3 * u * t * t * cy1 + t * t * t * y1;
    }
}
