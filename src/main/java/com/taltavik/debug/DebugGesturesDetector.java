/*
 * Turns quick key sequences into debug toggles. Each onKeyDown adds its code to a running sum, and
 * the sum restarts from zero after a gap of more than one second. When the sum equals one of four
 * totals, it shows the on-screen keyboard or flips a flag on DebugSpeedController or DebugLogger,
 * then resets. The first getInstance call also starts platform gesture handling if
 * GameGDX.game.gesture is still null.
 */
package com.taltavik.debug;

import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformService;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;

public class DebugGesturesDetector extends DebugView{


    /**
     * Sum of the codes received in the current window.
     */
    public int gestureCode;
    /**
     * Time of the most recent key, from PlatformService.getCurrentTimeMillis.
     */
    public long lastGestureTime;

    public static DebugGesturesDetector instance;

   public static DebugGesturesDetector getInstance() {
        if (instance == null) {
            instance = new DebugGesturesDetector();
            if ( GameGDX.game.gesture == null) {
                PlatformService.initGesture();
            }
        }
        return instance;
    }

    @Override
    public void renderOverlay(PolygonSpriteBatch g) {

    }

    @Override
    public void onPointerDown(int id, int x, int y) {

    }

    @Override
    public void onPointerUp(int id, int x, int y) {

    }

    @Override
    public void onPointerMove(int id, int x, int y) {

    }

    @Override
    public void deallocate() {

    }

    @Override
    public void onKeyDown(int code, int count) {
        long currentTime = PlatformService.getCurrentTimeMillis();
        // The gap is measured from the previous key, not the first one. Example: keys at 0 and 500
        // ms add up, and a key at 1600 ms starts a new sum.
        if ( currentTime - lastGestureTime > 1000) { gestureCode = 0;}
        lastGestureTime = currentTime;
        // codes entered within one second are summed; the sum selects the action
        gestureCode += code;
        // A sum that matches no case keeps growing. It can then only reach a larger case, until a
        // gap of more than a second resets it.
        switch (gestureCode) {
            case 242:
                Gdx.input.setOnscreenKeyboardVisible(true);
                Debug.print("showing keyboard");
                gestureCode = 0;
                break;

            case 354:
                // Each toggle flips a flag on the shared singleton, so reaching the same sum again
                // restores the flag.
                DebugSpeedController.getInstance().fastForward = !DebugSpeedController.getInstance().fastForward;
                gestureCode = 0;
                break;

            case 360:
                DebugLogger.getInstance().showLog = !DebugLogger.getInstance().showLog;
                gestureCode = 0;
                break;

            case 357:
                DebugSpeedController.getInstance().fastUpdate = !DebugSpeedController.getInstance().fastUpdate;
                gestureCode = 0;
                break;
        }

    }

    @Override
    public void onKeyUp(int keyCode, int count) {

    }

    @Override
    public void onKeyPress(int keyCode, int count) {

    }

    @Override
    public void handleInput(ShapeRenderer inputState) {

    }

    @Override
    public void render(PolygonSpriteBatch g, float deltaTime) {

    }

    @Override
    public void unload() {

    }

    @Override
    public void loadContent() {

    }

    @Override
    public void onCommand(int eventId, int param, String[] messages) {

    }

    @Override
    public void onEvent(int param1, String version) {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStart(String name) {

    }

    @Override
    public void onStop(String name) {

    }

    @Override
    public void onResume() {

    }

    public boolean updating = false;
    @Override
    public void clearSubViews() {
        // The guard lets super.clearSubViews run only when this view is not already clearing.
        if (!updating) {
            updating = true;
            super.clearSubViews();
            updating = false;
        }
    }

}
