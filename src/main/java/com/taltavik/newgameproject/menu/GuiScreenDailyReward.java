package com.taltavik.newgameproject.menu;

import com.taltavik.newgameproject.menu.viewMenuAndScreens.GuiScreens;

/**
 * The daily reward popup of the menu. closeScreen removes it once the reward is claimed.
 */
public class GuiScreenDailyReward extends GuiScreens {
    public GuiScreenDailyReward(int screenID, String[] mapFiles, GUIGameView parentView) {
        super(screenID, mapFiles, parentView);
    }

    public static void closeScreen() {
        if (GUIGameView.activePopup instanceof GuiScreenDailyReward) {
            GUIGameView.activePopup.destroy();
            GUIGameView.activePopup = null;
        }
    }
}
