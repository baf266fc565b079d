/*
 * onKeyPressed and onKeyReleased write their codes into two fields, and drawOverlay prints both.
 * Every other Screen callback is empty, so pointer input, updates, messages and commands do
 * nothing on this screen.
 */
package com.taltavik.newgameproject.screens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Screen;
import com.taltavik.platform.Bitmap;

/**
 * Controller test screen: shows the key codes of the last key pressed and released, so a pad or
 * keyboard mapping can be checked.
 */
public class ScreenControllerConfig extends Screen {
    /**
     * Both fields stay -1 until the first key event, so the overlay reads "Pressed: -1" at first.
     * Each new event overwrites its field, so only the latest code is shown.
     */
    public int lastPressed = -1;
    public int lastReleased = -1;

    public ScreenControllerConfig(int id, GameView view) {
        super(id, view);
    }

    @Override
    public void onKeyPressed(int keyCode) {
        lastPressed = keyCode;
    }

    @Override
    public void onKeyReleased(int keyCode) {
        lastReleased = keyCode;
    }

    @Override
    public void drawOverlay(PolygonSpriteBatch gc) {
        // Both lines start at a tenth of GameManager.frameRate, and the released line sits a tenth
        // of the screen height below the pressed one (0.4 versus 0.5).
        Bitmap.drawString(gc, "Pressed: " + lastPressed, GameManager.frameRate * 0.1f, GameManager.screenHeight * 0.4f);
        Bitmap.drawString(gc, "Released: " + lastReleased, GameManager.frameRate * 0.1f, GameManager.screenHeight * 0.5f);
    }

    @Override
    public void draw(PolygonSpriteBatch gc) {
    }

    @Override
    public void deallocate() {
    }

    @Override
    public void onEnter() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onPointerDown(int pointer, int x, int y) {
    }

    @Override
    public void onPointerDrag(int pointer, int x, int y) {
    }

    @Override
    public void onPointerUp(int pointer, int x, int y) {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onShow() {
    }

    @Override
    public void onUpdate() {
    }

    @Override
    public void onMessage(String str) {
    }

    @Override
    public void onCommand(int id, int value, String[] args) {
    }
}
