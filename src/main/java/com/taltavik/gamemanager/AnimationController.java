/*
 * Abstract base for an animation attached to a game object, holding its parent, skeleton, resource
 * handle, frame range and a grid of AnimationFrame arrays. Subclasses supply size, playback, frame
 * and bone updates, and the bone, bounds, grid and bitmap hooks do nothing unless overridden.
 * dispose releases everything the base holds.
 */
package com.taltavik.gamemanager;

import app.util.AnimationFrame;
import app.util.ResourceHandle;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpineAnimator;

public abstract class AnimationController {
    public ResourceHandle resource;
    public GameObject parent;
    public SpineAnimator skeleton;
    public Rect owner;
    public int startFrame;
    public int endFrame;
    public int frame;
    public boolean disposing = false;
    public ParticleEffectWrapper listener;
    public AnimationFrame[][] grid;

    public abstract void releaseResources();

    public abstract int getHeight();

    public abstract int getWidth();

    public abstract void playAnimation(int startFrame, boolean loop, int layer);

    public abstract void setFrame(int f);

    public abstract void updateBone();

    public void updateBoneFrame(int frame) {

    }

    public void updateBoneFlipped(boolean flipped) {

    }

    public void updateBounds(float relFlip, float y1) {

    }

    public void onGridChanged(AnimationFrame[] gridValues, int newFrame) {

    }

    public void dispose() {

        // disposing is true only while this method runs, so a call that re-enters dispose from one
        // of the releases below returns at once instead of releasing twice. A later call runs
        // again and finds every field already null.
        if (disposing) {
            return;
        }

        disposing = true;

        if (parent != null) {
            parent._deallocateClass();
        }

        parent = null;

        if (grid != null) {
            AnimationFrame.disposeAll(grid);
        }

        grid = null;

        if (skeleton != null) {
            skeleton.dispose();
        }
        skeleton = null;

        if (resource != null) {
            resource.dispose();
        }

        resource = null;

        disposing = false;
    }

    public void onBitmapsLoaded(Bitmap[] bitmaps, int layer) {

    }
}
