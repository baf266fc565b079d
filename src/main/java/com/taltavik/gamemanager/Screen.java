/*
 * Base class for the screens of a GameView. Subclasses implement drawing, input, lifecycle and
 * message handling, and the animation listener callbacks are forwarded to overridable hooks that
 * do nothing by default. Both constructors store the id in screenId, id and viewId alike. release
 * detaches the screen from its view and drops its button selector.
 */
package com.taltavik.gamemanager;

import com.taltavik.newgameproject.menu.ButtonSelector;
import com.taltavik.platform.AnimationEventListener;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public abstract class Screen implements AnimationEventListener {
    public int screenId;
    /**
     * screenId under the names other callers read; set with it in the constructors.
     */
    public int id, viewId;
    public GameView gameView;
    public String label;
    public boolean disposing = false;
    public ButtonSelector buttonSelector;

    public abstract void deallocate();

    public abstract void draw(PolygonSpriteBatch gc);

    public abstract void drawOverlay(PolygonSpriteBatch gc);

    public abstract void onKeyPressed(int keyCode);

    public abstract void onKeyReleased(int keyCode);

    public abstract void onEnter();

    public abstract void onPause();

    public abstract void onPointerDown(int pointer, int x, int y);

    public abstract void onPointerDrag(int pointer, int x, int y);

    public abstract void onPointerUp(int pointer, int x, int y);

    public abstract void onResume();

    public abstract void onShow();

    public abstract void onUpdate();

    public Screen(int screenId1, GameView view) {
        this.screenId = screenId1;
        this.id = this.viewId = screenId1;
        // Without a label argument, the label is the id as text, e.g. "7".
        this.label = "" + screenId1;
        this.gameView = view;
    }

    public Screen(int screenID, GameView view, String str) {
        this.screenId = screenID;
        this.id = this.viewId = screenID;
        this.gameView = view;
        this.label = str;
    }

    public void restart() {
        // Only repeats onEnter; no exit or reset step runs first.
        onEnter();
    }

    public void release() {
        // The disposing flag makes a nested call, made while a release is in progress, return at
        // once. It is reset at the end, so a later call runs the steps again.
        if (!this.disposing) {
            this.disposing = true;
            if (this.gameView != null) {
                this.gameView.onScreenReleased();
            }
            this.gameView = null;
            if (this.buttonSelector != null) {
                this.buttonSelector.dispose();
            }
            this.buttonSelector = null;
            this.disposing = false;
        }
    }

    public void onPointerMoved(int x, int y) {
    }

    public void onExit() {
    }

    @Override
    public void animationEvent(int trackIndex, float time, String name) {
        // Forwarded to onAnimationEvent, which subclasses override; animationStateChanged has no
        // such hook.
        onAnimationEvent(trackIndex, time, name);
    }

    public void onAnimationEvent(int trackIndex, float time, String name) {
    }

    @Override
    public void animationStateChanged(int trackIndex, int state) {

    }

    @Override
    public String toString() {
        return "Screen: " + this.screenId;
    }

    @Override
    public void animationComplete(int trackIndex) {
        onAnimationEnd(trackIndex);
    }

    public void onAnimationEnd(int trackIndex) {
    }

    public abstract void onMessage(String str);

    public abstract void onCommand(int id, int value, String[] args);
}
