package com.taltavik.newgameproject;

import com.taltavik.gamemanager.Deallocator;

/**
 * The stamina pop-up of the game over screen; the screen releases it with its own resources.
 */
public class GameOverStaminaPopUp {

    public void deallocate() {
        Deallocator.deallocate(this, null, false);
    }

    public void dispose() {
        Deallocator.deallocate(this, null, false);
    }
}
