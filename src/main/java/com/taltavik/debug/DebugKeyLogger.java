/*
 * Prints one line per key event through Debug.print, using keyName to label the code; every other
 * callback does nothing.
 */
package com.taltavik.debug;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;

public class DebugKeyLogger extends DebugView {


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
    public void onKeyDown(int keyCode, int x) {

    }

    /**
     * Codes 116 and 117 map to direction names, and 114 and 150 map to empty text. Any other code
     * becomes its decimal digits, so 42 gives "42".
     */
    public final String keyName(int code) {
        switch (code) {
            case 116:
                return "LEFT";
            case 117:
                return "RIGHT";
            case 114:
                return "";
            case 150:
                return "";

        }
        return code + "";

    }

    @Override
    public void onKeyUp(int keyCode, int x) {
        // For codes that map to empty text, the printed line is just " Pressed".
        Debug.print(keyName(keyCode) + " Pressed");

    }

    @Override
    public void onKeyPress(int keyCode, int x) {
        Debug.print(keyName(keyCode) + " Released");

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
        // updating is true only while super.clearSubViews runs, so a nested call returns at once.
        if (updating) {
            return;
        }
        updating = true;

        super.clearSubViews();
        updating = false;
    }
}
