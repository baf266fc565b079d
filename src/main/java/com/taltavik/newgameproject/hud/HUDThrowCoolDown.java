package com.taltavik.newgameproject.hud;

import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;

public class HUDThrowCoolDown {
    public Player player;

    public HUDThrowCoolDown() {
        // the images are loaded but not kept
        new Bitmap("Images/GUI/GamePlayView/HUD/circle.png");
        new Bitmap("Images/GUI/GamePlayView/HUD/throwIcon.png");
        new Bitmap("Images/GUI/GamePlayView/HUD/throwFrame.png");
    }

    /**
     * Looks up the current player each time. resetElapsed comes before start so the cooldown runs again
     * from zero.
     */
    public void resetThrowCooldown() {
        player = ViewGameplay.playerQuery.getPlayer();
        player.throwCoolDown.resetElapsed();
        player.throwCoolDown.start(false);
    }


}
