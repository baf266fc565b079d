/*
 * A view that does nothing except on pointer release, where a release below y 100 calls
 * Game.enterView(500).
 */
package com.taltavik.newgameproject;

import com.taltavik.gamemanager.GameView;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;

public class ViewTest extends GameView{
    @Override
    public void handleInput(ShapeRenderer mInput) {

    }

    @Override
    public void render(PolygonSpriteBatch g, float gameTimeStatemachineElapsed) {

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
        // Strictly greater: a release at y 101 switches the view, while y 100 or less is ignored.
        if(y>100) {
            Game.enterView(500);
        }
    }

    @Override
    public void onPointerMove(int x, int y, int pointer) {

    }

    @Override
    public void onResume() {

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

    }
}
