package com.taltavik.gamemanager;

import com.taltavik.platform.Bitmap;
import engine.FrameRegion;

/**
 * Plays frame-by-frame animations. startFrame is the animation id that indexes grid and
 * frameDurations, endFrame is the frame within that animation, and frame is the number of passes
 * left.
 */
public class FrameAnimation extends AnimationController{
    public int[][] frameDurations; // [animation id][frame index]: duration of each frame

    /**
     * Time gathered toward the current frame, 16 per update; reset whenever the frame changes or
     * an animation restarts.
     */
    public int elapsedTime;

    public boolean isUpdating = false;

    public FrameAnimation(GameObject parent) {
        grid = new FrameRegion[1][];
        frameDurations = new int[1][];
        // Updates stop when the pass count reaches 0. A negative count such as this -1 never
        // reaches 0 by decrementing, so it loops forever.
        this.frame = -1;
        this.parent = parent;
    }

    @Override
    public void dispose() {
        // Re-entry guard: a nested call while super.dispose() runs returns at once.
        if (isUpdating){
            return;
        }
        isUpdating = true;
        frameDurations = null;
        super.dispose();
        isUpdating = false;
    }


    @Override
    public void onGridChanged(FrameRegion[] gridFrames, int duration) {
        if (grid[grid.length - 1] != null) {
            grid = MathUtil.growFrames(grid, 1);
            frameDurations = MathUtil.growInts(frameDurations, 1);
        }

        grid[grid.length - 1] = gridFrames;

        int[] durations = new int[gridFrames.length];
        for (int i = 0; i < gridFrames.length; i++) {
            durations[i] = duration / gridFrames.length;
        }


        frameDurations[frameDurations.length - 1] = durations;
    }

    /**
     * Follows the same slot and duration rules as onGridChanged, with frames built from whole
     * bitmaps.
     */
    @Override
    public void onBitmapsLoaded(Bitmap[] bitmaps, int duration) {
        if (grid[grid.length - 1] != null) {
            grid = MathUtil.growFrames(grid, 1);
            frameDurations = MathUtil.growInts(frameDurations, 1);
        }

        grid[grid.length - 1] = buildFrames(bitmaps);

        int[] durations = new int[bitmaps.length];

        for (int i = 0; i < bitmaps.length; i++) {
            durations[i] = duration / bitmaps.length;
        }

        frameDurations[frameDurations.length - 1] = durations;
    }

    @Override
    public void releaseResources() {
        if (grid != null) {
            FrameRegion.disposeAll(grid);
        }
        grid = null;
        parent = null;
        frameDurations = null;
    }

    @Override
    public int getHeight() {
        return grid[startFrame][endFrame].height;
    }

    @Override
    public int getWidth() {
        return grid[startFrame][endFrame].width;
    }

    /**
     * Restarts at frame 0 with numberOfLoops passes when switching id, or when the same id is
     * replayed with isLoopAnimation set. Replaying the running id without that flag keeps its
     * frame and pass count.
     */
    @Override
    public void playAnimation(int id, boolean isLoopAnimation, int numberOfLoops) {
        if ((startFrame == id && isLoopAnimation) || startFrame != id) {
            endFrame = 0;
            frame = numberOfLoops;
            elapsedTime = 0;
        }
        startFrame = id;
    }

    /**
     * Sets the pass counter directly; 0 freezes the animation.
     */
    @Override
    public void setFrame(int frameId) {
        frame = frameId;
    }

    @Override
    public void updateBoneFrame(int delta) {
        updateBone();
    }

    @Override
    public void updateBoneFlipped(boolean b) {
        updateBone();
    }

    /**
     * Each call adds a fixed 16, whatever the real delta. The threshold is the frame's duration
     * divided by parent.deltaTime, or by 1 without a parent. For example, duration 100 at
     * deltaTime 0.5 needs more than 200, so the 13th call advances (208).
     */
    @Override
    public void updateBone() {
        if (frame == 0){
            return;
        }
        elapsedTime += 16;
        float deltaTime = parent != null ? parent.deltaTime : 1.0f;
        float dt = 1.0f * (1.0f / deltaTime);
        // A duration of -1 holds the frame until another animation is played.
        if (frameDurations[startFrame][endFrame] != -1 && elapsedTime > dt * frameDurations[startFrame][endFrame]) {
            endFrame += 1;
            elapsedTime = 0;
            // Past the last frame, playback wraps to 0 and uses up one pass.
            // animationStateComplete fires only when the pass count reaches exactly 0 and a parent
            // is set.
            if (endFrame >= grid[startFrame].length) {
                endFrame = 0;
                frame -= 1;
                if (parent != null && frame == 0) {
                    parent.animationStateComplete(startFrame);
                }
            }
        }
    }

    /**
     * Builds one frame per bitmap, each covering the whole bitmap.
     */
    public final FrameRegion[] buildFrames(Bitmap[] bitmaps) {
        FrameRegion[] frameRectangles = new FrameRegion[bitmaps.length];
        for (int i = 0; i < bitmaps.length; i++) {
            frameRectangles[i] = new FrameRegion();
            frameRectangles[i].bitmap = bitmaps[i];
            frameRectangles[i].x = 0;
            frameRectangles[i].y = 0;
            frameRectangles[i].width = bitmaps[i].getWidth();
            frameRectangles[i].height = bitmaps[i].getHeight();

        }
        return frameRectangles;
    }
}
