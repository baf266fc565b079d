/*
 * Shows a test object over a captured backdrop and drives it from input: a pointer release sets
 * the object's target, loadContent advances it, and render draws the backdrop and then the
 * object's debug info. Releasing a key switches a slowdown on or off. Teardown releases the object
 * and then shared static resources.
 */
package com.taltavik.tests;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.DeallocateStatic;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Point;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;

public class ViewSpineTest extends GameView implements AnimationEventListener {
    /**
     * Guards clearSubViews against re-entry while testObj is being released, and is reset to false
     * once that is done.
     */
    public boolean disposing = false;
    public TestObj testObj;
    public Bitmap captureImage;
    /**
     * Flipped only by onKeyUp, and read by loadContent before each update.
     */
    public boolean paused;

    public ViewSpineTest() {

        // onCreatedAllObjects is called only after both the object and the backdrop bitmap exist.
        testObj = new TestObj(600f, 480f);

        captureImage = new Bitmap("Images/Capture.png");

        testObj.onCreatedAllObjects();

    }

    @Override
    public void onPointerUp(int id, int _x, int _y) {
        // Screen coordinates of the release are logged and then become the object's new target.
        // Presses and moves are ignored.
        Debug.v("pointerPress: " + _x + "  " + _y);
        testObj.setTarget(_x, _y);

    }

    @Override
    public void onPointerDown(int id, int _x, int _y) {

    }

    @Override
    public void onStart() {
    }

    @Override
    public void onHide() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onEvent(int eventIndex, String eventName) {

    }

    @Override
    public void onCommand(int position, int trackIndex, String[] commandStrings) {

    }

    @Override
    public void onKeyDown(int keycode, int mod) {

    }

    @Override
    public void loadContent() {

        // Key 110 toggles a 400 ms delay per frame to slow the animation down
        if (paused) {
            PlatformService.sleepThread(400);
        }

        testObj.updateFrame();
    }

    @Override
    public void unload() {

    }

    @Override
    public void clearSubViews() {
        // A nested call made during release2 returns at once, so each outer call releases the
        // object at most once.
        if (disposing) {
            return;
        }
        disposing = true;
        if (testObj != null) testObj.release2();
        testObj = null;
        disposing = false;
    }

    @Override
    public void deallocate() {
        // Per-view objects are released first, then the shared static ones.
        clearSubViews();
        DeallocateStatic.deallocateAll();
    }

    @Override
    public void render(PolygonSpriteBatch g, float deltaTime) {

        // The backdrop is drawn first at the origin, so the debug info drawn next lands on top of
        // it.
        Bitmap.drawBitmap(g, captureImage, 0, 0);

        testObj.drawDebugInfo(g, Point.ZERO);
    }

    @Override
    public void handleInput(ShapeRenderer pointerInput) {

    }

    @Override
    public void renderOverlay(PolygonSpriteBatch g) {

    }

    @Override
    public void onKeyUp(int keyCode, int mod) {
        // Only key 110 does anything here, and each release of it flips the delay.
        if (keyCode == 110) {
            paused = !paused;
        }
    }

    @Override
    public void onKeyPress(int keyCode, int mod) {

    }

    @Override
    public void animationComplete(int channel) {

    }

    @Override
    public void animationEvent(int channel, float time, String name) {

    }

    @Override
    public void animationStateChanged(int id, int state) {

    }

    @Override
    public void onPointerMove(int id, int x, int y) {

    }
}
