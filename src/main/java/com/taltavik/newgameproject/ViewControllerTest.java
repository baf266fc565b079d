/*
 * Hosts a single ScreenControllerConfig screen inside a game view and forwards loading, drawing,
 * overlay drawing and key events to it, while the other view callbacks do nothing. The screen is
 * built and updated once in the constructor and restarted each time content is loaded.
 */
package com.taltavik.newgameproject;

import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Screen;
import com.taltavik.newgameproject.screens.ScreenControllerConfig;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;

public class ViewControllerTest extends GameView {

    public Screen screen;

    public ViewControllerTest() {
        screen = new ScreenControllerConfig(1, this);
        screen.onUpdate();
    }

    @Override
    public void loadContent() {
        screen.restart();
    }

    @Override
    public void unload() {

    }

    @Override
    public void render(PolygonSpriteBatch graphicsObj, float extrapolation) {
        screen.draw(graphicsObj);
    }

    @Override
    public void handleInput(ShapeRenderer input) {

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
    public void onEvent(int eventID, String param) {

    }

    @Override
    public void onCommand(int commandID, int entityID, String[] param) {

    }

    @Override
    public void renderOverlay(PolygonSpriteBatch g) {
        screen.drawOverlay(g);
    }

    @Override
    public void onKeyDown(int keyCode, int character) {

    }

    @Override
    public void onKeyUp(int keyCode, int character) {
        // Key-up events go to the screen's onKeyPressed.
        screen.onKeyPressed(keyCode);
    }

    @Override
    public void onKeyPress(int keyCode, int character) {
        // Key-press events go to the screen's onKeyReleased.
        screen.onKeyReleased(keyCode);
    }

    @Override
    public void deallocate() {

    }
}
