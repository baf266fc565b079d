/*
 * A test view whose only behaviour is in onKeyPress. Key 109 calls vibrateGamePad with a pair of
 * 0.2 values and a duration argument of 5000, and key 108 calls it with a pair of 0.9 values and
 * 200. Every other callback is empty.
 */
package com.taltavik.newgameproject;

import com.taltavik.gamemanager.GameView;
import com.taltavik.platform.PlatformService;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;

public class ViewVibrateTest extends GameView {
    @Override
    public void handleInput(ShapeRenderer mInput) {

    }

    @Override
    public void render(PolygonSpriteBatch g, float dt) {

    }

    @Override
    public void renderOverlay(PolygonSpriteBatch g) {

    }

    @Override
    public void unload() {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onPointerDown(int x, int y, int pointer) {

    }

    @Override
    public void onPointerUp(int x, int y, int pointer) {

    }

    @Override
    public void onPointerMove(int x, int y, int pointer) {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void deallocate() {

    }

    @Override
    public void onKeyDown(int eventKeyCode, int character) {
    }


    @Override
    public void onKeyUp(int eventKeyCode, int character) {
    }

    @Override
    public void onKeyPress(int eventKeyCode, int character) {
        // Compared as raw key codes on key press, not on key down; any other code does nothing.
        if (eventKeyCode == 109) {
            PlatformService.vibrateGamePad(0.2f, 0.2f, 5000);
        } else if (eventKeyCode == 108) {
            PlatformService.vibrateGamePad(0.9f,0.9f,200);
        }
    }

    @Override
    public void loadContent() {

    }


    @Override
    public void onEvent(int eventId, String message) {

    }

    @Override
    public void onCommand(int commandID, int entityID, String[] messages) {

    }


}
