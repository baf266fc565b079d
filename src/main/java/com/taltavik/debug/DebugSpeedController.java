/*
 * A singleton debug view that changes how fast the game runs, acting through its own loadContent.
 * With fastForward on, each call sleeps the thread 450 ms. With fastUpdate on, each call runs
 * loadContent on the game manager's current canvas eight more times. Two keycodes handled in
 * onKeyUp toggle the flags, and stopping the view clears both. Most other callbacks are empty.
 */
package com.taltavik.debug;

import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformService;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;

public class DebugSpeedController extends DebugView {
    public static DebugSpeedController instance;

    public boolean isUpdating = false;
    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static DebugSpeedController getInstance() {
        if (instance == null) {
            instance = new DebugSpeedController();
        }
        return instance;
    }

    @Override
    public void onStart(String args) {

    }

    @Override
    public void onStop(String args) {
        // Clearing both flags here means the game goes back to its normal pace as soon as the view
        // is stopped, whatever was toggled before.
        fastForward = false;
        fastUpdate = false;
    }

    @Override
    public void clearSubViews() {
        // isUpdating blocks re-entry: a nested call made while super.clearSubViews is still
        // running returns at once instead of recursing.
        if (isUpdating) return;
        isUpdating = true;
        super.clearSubViews();
        isUpdating = false;
    }

    @Override
    public void deallocate() {

    }

    @Override
    public void unload() {

    }

    @Override
    public void loadContent() {
        // Both flags can be on together; the sleep runs first, so each call is delayed by 450 ms
        // and then does the eight extra canvas calls.
        if (fastForward) {
            PlatformService.sleepThread(450);
        }
        if (fastUpdate) {
            // updates the current view eight extra times per call
            GameGDX.instance.gameManager.currentCanvas.loadContent();
            GameGDX.instance.gameManager.currentCanvas.loadContent();
            GameGDX.instance.gameManager.currentCanvas.loadContent();
            GameGDX.instance.gameManager.currentCanvas.loadContent();
            GameGDX.instance.gameManager.currentCanvas.loadContent();
            GameGDX.instance.gameManager.currentCanvas.loadContent();
            GameGDX.instance.gameManager.currentCanvas.loadContent();
            GameGDX.instance.gameManager.currentCanvas.loadContent();
        }
    }

    @Override
    public void handleInput(ShapeRenderer inputManager) {

    }

    @Override
    public void render(PolygonSpriteBatch graphicsContext, float deltaTime) {

    }

    @Override
    public void renderOverlay(PolygonSpriteBatch graphicsContext) {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onPointerDown(int x, int y, int pointerId) {

    }

    @Override
    public void onPointerUp(int x, int y, int pointerId) {

    }

    @Override
    public void onPointerMove(int x, int y, int pointerId) {

    }

    @Override
    public void onKeyDown(int keycode, int keyId) {

    }

    @Override
    public void onKeyPress(int keycode, int keyId) {

    }

    @Override
    public void onKeyUp(int keycode, int keyId) {
        // Only key release reacts, so each press-and-release flips a flag once and holding a key
        // does not repeat the toggle.
        if (keycode == 110) {
            fastForward = !fastForward;
        } else if (keycode == 111) {
            fastUpdate = !fastUpdate;
        }
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onEvent(int signalID, String data) {

    }

    @Override
    public void onCommand(int command, int taskID, String sArgs[]) {

    }

    /**
     * Public, so code outside this view can read or set the flags directly, not only through the
     * keys.
     */
    public boolean fastForward;
    public boolean fastUpdate;
}
