/*
 * Abstract screen with an id, a display label, a GameCanvas and an optional WidgetGroup loader.
 * Subclasses implement the lifecycle, input, paint and message methods. The skeleton listener
 * callbacks are forwarded to overridable hooks, and interruptions are ignored. dispose releases
 * the canvas and the loader, and refresh re-runs reset.
 */
package com.taltavik.gamemanager;

import app.mapentity.WidgetGroup;
import app.util.SkeletonListener;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public abstract class BaseScreen implements SkeletonListener {

    public WidgetGroup loader;

    public int screenId;
    public String label;
    public boolean disposing = false;
    public GameCanvas animation;

    public abstract void onEnter();

    public abstract void onExit();

    public abstract void onPause();

    public abstract void onKeyPressed(int keyCode);

    public abstract void onKeyReleased(int keyCode);

    public abstract void render();

    public abstract void paint2(PolygonSpriteBatch g);

    public abstract void paintOverlay(PolygonSpriteBatch g);

    public abstract void onDrag(int x, int y, int pointer);

    public abstract void onTouchDown(int x, int y, int pointer);

    public abstract void onTouchUp(int x, int y, int pointer);

    public abstract void reset();

    public abstract void onMessage(String message);

    public abstract void onCommand(int key, int state, String[] message);

    public BaseScreen(int id, GameCanvas guiAnim) {
        screenId = id;
        // The label is the id in decimal, so id 12 gives "12"; the other constructor takes the
        // label as given.
        label = "" + id;
        animation = guiAnim;
    }

    public BaseScreen(int id, GameCanvas guiAnim, String name) {
        screenId = id;
        animation = guiAnim;
        label = name;
    }

    public void dispose() {
        // disposing is set only for the length of this call, so a nested dispose during the
        // releases returns early, while a later call runs again and finds both fields null.
        if (disposing) {
            return;
        }

        disposing = true;

        if (animation != null) {
            animation.dispose();
        }
        animation = null;

        if (loader != null) {
            loader.dispose();
        }
        loader = null;

        disposing = false;

    }

    @Override
    public void animationEventOfSkeleton(int trackIndex, float loopCount, String binding) {
        // Event and completion callbacks go to onAnimationEvent and onAnimationComplete, which do
        // nothing unless a subclass overrides them.
        this.onAnimationEvent(trackIndex, loopCount, binding);
    }

    @Override
    public void animationInterruptedOfSkeleton(int trackIndex, int loopCount) {

    }

    @Override
    public void animationStateCompleteOfSkeleton(int trackIndex) {
        this.onAnimationComplete(trackIndex);
    }

    public void onAnimationEvent(int trackIndex, float loopCount, String binding) {

    }

    public void onAnimationComplete(int trackIndex) {

    }

    public void onFrameChanged(int trackIndex, int frameIndex) {

    }

    @Override
    public String toString() {
        return "Screen: " + screenId;
    }

    public void refresh() {
        reset();
    }
}
