/*
 * onEnter drives the fade and onPause rewinds it. Each onEnter call lowers alpha, draw renders the
 * level map, and drawOverlay lays black at that alpha over the map. ScreenFadeOut reuses both draw
 * methods but runs alpha the other way.
 */
package com.taltavik.newgameproject.screens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Screen;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;

/**
 * Draws the level under black that fades out by FADE_STEP per frame; at clear, play starts.
 */
public class ScreenFadeIn extends Screen {
    public static final int FADE_STEP = 15;
    public int alpha = 255;

    public ScreenFadeIn(int id, GameView gameView) {
        super(id, gameView);
    }

    @Override
    public void onPause() {
        // Goes back to fully black, so the next entry fades from the start.
        alpha = 255;
    }

    @Override
    public void onEnter() {
        // 255 is seventeen steps of 15, so alpha reaches exactly 0 on the seventeenth call;
        // Math.max stops it from going negative if FADE_STEP changes.
        alpha = Math.max(0, alpha - FADE_STEP);
        if (alpha == 0) {
            // Clearing the screen hands control back to play. ScreenFadeOut overrides onEnter, so
            // it never makes this call.
            ViewGameplay.setScreen(null);
        }
    }

    @Override
    public void draw(PolygonSpriteBatch g) {
        // With no map instance, only the black overlay is drawn.
        if (PolygonMap.getInstance() != null) PolygonMap.getInstance().render(g);
    }

    @Override
    public void drawOverlay(PolygonSpriteBatch g) {
        Bitmap.fillRect(g, 0, 0, GameManager.frameRate, GameManager.screenHeight, 0, 0, 0, alpha);
    }

    @Override
    public void deallocate() {
    }

    @Override
    public void onKeyPressed(int keyCode) {
    }

    @Override
    public void onKeyReleased(int keyCode) {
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
