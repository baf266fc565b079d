package com.taltavik.newgameproject.views;

import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.menu.GUIGameView;

/**
 * Gun try view (524): the gun try map, entered when a "guntry" reward is claimed.
 */
public class ViewGunTry extends GUIGameView {
    public ViewGunTry() {
        super(524);
    }

    public static void startGunTry() {
        Game.enterView(524);
    }
}
