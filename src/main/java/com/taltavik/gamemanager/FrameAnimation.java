package com.taltavik.gamemanager;

import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpriteFrame;

/**
 * Plays frame-by-frame animations. animationId indexes frames and frameDurations, frameIndex is
 * the frame within that animation, and frame is the number of passes left.
 */
public class FrameAnimation extends Animation{
    public int[][] frameDurations; // [animation id][frame index]: duration of each frame

    /**
     * Time gathered toward the current frame, 16 per update; reset whenever the frame changes or
     * an animation restarts.
     */
    public int elapsedTime;

    public boolean isUpdating = false;
    public int frame;

    public FrameAnimation(Entity parent) {
        frames = new SpriteFrame[1][];
        frameDurations = new int[1][];
        // Updates stop when the pass count reaches 0. A negative count such as this -1 never
        // reaches 0 by decrementing, so it loops forever.
        this.frame = -1;
        this.owner = parent;
    }

    @Override
    public void deallocate() {
        // Re-entry guard: a nested call while releaseResources() runs returns at once.
        if (isUpdating){
            return;
        }
        isUpdating = true;
        frameDurations = null;
        releaseResources();
        isUpdating = false;
    }


    @Override
    public void setSpriteFrames(SpriteFrame[] gridFrames, int duration) {
        if (frames[frames.length - 1] != null) {
            frames = Utility.growFrameArray(frames, 1);
            frameDurations = Utility.growIntMatrix(frameDurations, 1);
        }

        frames[frames.length - 1] = gridFrames;

        int[] durations = new int[gridFrames.length];
        for (int i = 0; i < gridFrames.length; i++) {
            durations[i] = duration / gridFrames.length;
        }


        frameDurations[frameDurations.length - 1] = durations;
    }

    /**
     * Follows the same slot and duration rules as setSpriteFrames, with frames built from whole
     * bitmaps.
     */
    @Override
    public void setBitmaps(Bitmap[] bitmaps, int duration) {
        if (frames[frames.length - 1] != null) {
            frames = Utility.growFrameArray(frames, 1);
            frameDurations = Utility.growIntMatrix(frameDurations, 1);
        }

        frames[frames.length - 1] = buildFrames(bitmaps);

        int[] durations = new int[bitmaps.length];

        for (int i = 0; i < bitmaps.length; i++) {
            durations[i] = duration / bitmaps.length;
        }

        frameDurations[frameDurations.length - 1] = durations;
    }

    @Override
    public void releaseResources() {
        if (frames != null) {
            SpriteFrame.disposeFrameGroups(frames);
        }
        frames = null;
        owner = null;
        frameDurations = null;
    }

    @Override
    public int getHeight() {
        return frames[animationId][frameIndex].trimHeight;
    }

    @Override
    public int getWidth() {
        return frames[animationId][frameIndex].trimWidth;
    }

    /**
     * Restarts at frame 0 with numberOfLoops passes when switching id, or when the same id is
     * replayed with isLoopAnimation set. Replaying the running id without that flag keeps its
     * frame and pass count.
     */
    @Override
    public void play(int id, boolean isLoopAnimation, int numberOfLoops) {
        if ((animationId == id && isLoopAnimation) || animationId != id) {
            frameIndex = 0;
            frame = numberOfLoops;
            elapsedTime = 0;
        }
        animationId = id;
    }

    @Override
    public void setLoopCount(int count) {
        frame = count;
    }

    @Override
    public int getCurrentFrame() {
        return frameIndex;
    }

    @Override
    public int getFrameCount() {
        return frames[animationId].length;
    }

    /**
     * Sets the pass counter directly; 0 freezes the animation.
     */
    @Override
    public void setFrame(int frameId) {
        frame = frameId;
    }

    public void updateBoneFrame(int delta) {
        update();
    }

    public void updateBoneFlipped(boolean b) {
        update();
    }

    /**
     * Each call adds a fixed 16, whatever the real delta. The threshold is the frame's duration
     * divided by owner.skeletonSpeed, or by 1 without an owner. For example, duration 100 at
     * deltaTime 0.5 needs more than 200, so the 13th call advances (208).
     */
    @Override
    public void update() {
        if (frame == 0){
            return;
        }
        elapsedTime += 16;
        float deltaTime = owner != null ? owner.skeletonSpeed : 1.0f;
        float dt = 1.0f * (1.0f / deltaTime);
        // A duration of -1 holds the frame until another animation is played.
        if (frameDurations[animationId][frameIndex] != -1 && elapsedTime > dt * frameDurations[animationId][frameIndex]) {
            frameIndex += 1;
            elapsedTime = 0;
            // Past the last frame, playback wraps to 0 and uses up one pass.
            // animationComplete fires only when the pass count reaches exactly 0 and an owner
            // is set.
            if (frameIndex >= frames[animationId].length) {
                frameIndex = 0;
                frame -= 1;
                if (owner != null && frame == 0) {
                    owner.animationComplete(animationId);
                }
            }
        }
    }

    /**
     * Builds one frame per bitmap, each covering the whole bitmap.
     */
    public final SpriteFrame[] buildFrames(Bitmap[] bitmaps) {
        SpriteFrame[] frameRectangles = new SpriteFrame[bitmaps.length];
        for (int i = 0; i < bitmaps.length; i++) {
            frameRectangles[i] = new SpriteFrame();
            frameRectangles[i].image = bitmaps[i];
            frameRectangles[i].trimX = 0;
            frameRectangles[i].trimY = 0;
            frameRectangles[i].trimWidth = bitmaps[i].getWidth();
            frameRectangles[i].trimHeight = bitmaps[i].getHeight();

        }
        return frameRectangles;
    }
}
