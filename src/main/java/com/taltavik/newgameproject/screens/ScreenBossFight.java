/*
 * Holds a boss-fight cinematic in a static field and renders the polygon map while it waits. Any
 * pointer release or key press then activates the cinematic and clears the gameplay screen.
 * onEnter keeps the gameplay updating, and release clears the gameplay's sub-views behind a
 * re-entry guard.
 */
package com.taltavik.newgameproject.screens;

import com.taltavik.gamemanager.Deallocator;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.cinematic.Cinematic;
import com.taltavik.newgameproject.views.ViewGameplay;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class ScreenBossFight extends Screen {
    /**
     * Assigned outside this class; while it is null, input on this screen does nothing.
     */
    public static Cinematic cinematic;
    public boolean isReleasing = false;
    public ViewGameplay gameplay;

    public ScreenBossFight(int id, GameView gameView) {
        super(id, gameView);
        this.gameplay = (ViewGameplay) gameView;
    }

    /**
     * Calls release2 on the cinematic before dropping it, whereas resetStatics only drops the
     * reference.
     */
    public static void clearStatics() {
        if (cinematic != null) cinematic.release2();
        cinematic = null;
    }

    public static void resetStatics() {
        cinematic = null;
    }

    @Override
    public void onPointerDown(int pointerId, int x, int y) {
    }

    @Override
    public void onPointerUp(int pointerId, int x, int y) {
        // The cinematic is activated before setScreen(null) removes this screen; onKeyPressed does
        // the same for any key.
        if (cinematic != null) {
            cinematic.activate();
            ViewGameplay.setScreen(null);
        }
    }

    @Override
    public void onPointerDrag(int pointerId, int x, int y) {

    }

    @Override
    public void onMessage(String message) {

    }

    @Override
    public void onCommand(int id, int type, String[] message) {

    }

    @Override
    public void onShow() {

    }

    @Override
    public void onEnter() {
        updateGameplay();
    }

    public final void updateGameplay() {
        gameplay.updateGameplay();
    }

    @Override
    public void deallocate() {
        Deallocator.deallocate(this, null, false);
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onUpdate() {

    }

    @Override
    public void release() {
        if (isReleasing) return;
        isReleasing = true;

        // The sub-views are cleared before the reference is dropped, and isReleasing makes a
        // nested release return at once.
        if (gameplay != null) gameplay.clearSubViews();
        gameplay = null;

        super.release();
        isReleasing = false;
    }

    @Override
    public void onKeyPressed(int keyEvent) {
        if (cinematic != null) {
            cinematic.activate();
            ViewGameplay.setScreen(null);
        }
    }

    @Override
    public void onKeyReleased(int keyEvent) {

    }

    /**
     * Draws only the polygon map; drawOverlay is empty.
     */
    @Override
    public void draw(PolygonSpriteBatch g) {
        PolygonMap.getInstance().render(g);
    }

    @Override
    public void drawOverlay(PolygonSpriteBatch g) {

    }

    @Override
    public void onAnimationEnd(int animationID) {

    }
}
