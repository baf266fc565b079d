package com.taltavik.newgameproject.views;

import com.taltavik.newgameproject.menu.GUIGameView;
import com.taltavik.newgameproject.menu.viewMenuAndScreens.GuiScreens;

/**
 * The crate (warehouse) screen of the crate select views 526 to 529.
 */
public class CrateSelectScreen extends GuiScreens {
    public CrateSelectScreen(int screenID, String[] mapFiles, GUIGameView parentView) {
        super(screenID, mapFiles, parentView);
    }
}
