/*
 * Base class for an entity's animation, which can hold sprite frame groups, a Spine skeleton or a
 * 3D model. Subclasses supply playback through play, update, setFrame and the frame queries. The
 * public convenience methods forward to these: the setAnimation and playAnimation variants call
 * play, updateFrame and updateBone call update, and setFrames and addAnimation call
 * setSpriteFrames. The remaining setters do nothing unless a subclass overrides them.
 */
package com.taltavik.gamemanager;

import com.taltavik.platform.Bitmap;
import com.taltavik.platform.Model3D;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.SpriteFrame;

public abstract class Animation {
    public Entity owner;
    public TimelineFXAnimation timelineEffect;
    public SpriteFrame[][] frames;
    public Model3D model3D;
    public SpineSkeleton spineSkeleton;

    public int animationId;
    public Rect bounds;
    public int priority;

    public int frameIndex;
    public boolean disposing = false; // Guards against re-entrant release

    public abstract void setFrame(int frame);

    public void setOffset(float x, float y) {

    }

    public abstract void update();

    public abstract void play(int id, boolean flag, int i2);


    public abstract void deallocate();

    public abstract int getCurrentFrame();

    public abstract int getFrameCount();

    public void setAnimation(int id, boolean loop, int track) {
        play(id, loop, track);
    }

    /**
     * By name: animation ids are the hashes of the names.
     */
    public void setAnimation(String name, boolean loop, int track) {
        play(PlatformService.hashString(name), loop, track);
    }

    public void playAnimation(int id, boolean loop, int track) {
        play(id, loop, track);
    }

    /**
     * How many times the current animation plays before it stops (-1: forever).
     */
    public void setLoopCount(int count) {
    }

    public void setFrames(SpriteFrame[] frames, int animationID) {
        setSpriteFrames(frames, animationID);
    }

    public void addAnimation(SpriteFrame[] frames, int animationID) {
        setSpriteFrames(frames, animationID);
    }

    public void updateFrame() {
        update();
    }

    public void updateBone() {
        update();
    }

    public int getWidth() {
        // Width and height are the scaled bounds truncated to int, and 0 while bounds is null. For
        // example, a scaled width of 63.9 yields 63.
        return bounds == null ? 0 : (int) bounds.getScaledWidth();
    }

    public int getHeight() {
        return bounds == null ? 0 : (int) bounds.getScaledHeight();
    }

    public void setLooping(boolean isLooping) {
    }

    public void setFrameRate(int fps) {
    }

    public void setSpriteFrames(SpriteFrame[] frames, int animationID) {
    }

    public void setBitmaps(Bitmap[] bitmaps, int animationID) {
    }

    /**
     * Releases the owner first, then the frame groups, the Spine skeleton and the model, nulling
     * each reference whether or not it was set. A call that comes back in through owner.release2()
     * returns at once because disposing is still true. The flag is cleared at the end, so a later
     * call runs again, but with every reference already null it has nothing left to release.
     */
    public void releaseResources() {
        if (disposing) return; // Prevent multiple releases on re-entrant calls
        disposing = true;

        if (this.owner != null) {
            this.owner.release2();
        }
        this.owner = null;

        if (this.frames != null) {
            SpriteFrame.disposeFrameGroups(frames);
        }
        this.frames = null;

        if (this.spineSkeleton != null) {
            this.spineSkeleton.dispose();
        }
        this.spineSkeleton = null;

        if (this.model3D != null) {
            this.model3D.dispose();
        }
        this.model3D = null;


        disposing = false; // Release complete
    }
}
