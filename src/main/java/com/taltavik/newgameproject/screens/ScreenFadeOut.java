package com.taltavik.newgameproject.screens;

import com.taltavik.gamemanager.GameView;

/**
 * Draws the level under black that grows by FADE_STEP per frame until the screen is dark.
 */
public class ScreenFadeOut extends ScreenFadeIn {

    public ScreenFadeOut(int id, GameView gameView) {
        super(id, gameView);
        alpha = 0;
    }

    @Override
    public void onPause() {
        alpha = 0;
    }

    @Override
    public void onEnter() {
        alpha = Math.min(255, alpha + FADE_STEP);
    }
}
