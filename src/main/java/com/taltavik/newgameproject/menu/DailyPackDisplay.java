package com.taltavik.newgameproject.menu;

import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.decorations.DecorationImage;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.Game;

/**
 * The daily pack picture of the menu; a press on it opens the shop (515).
 */
public class DailyPackDisplay extends DecorationImage {
    public DailyPackDisplay(EntityMapInfo info) {
        super(info);
    }

    public void handlePressed(int x, int y) {
        if (!isHidden && Utility.containsPoint(this, x, y)) {
            Game.enterView(515);
        }
    }
}
