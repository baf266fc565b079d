package com.taltavik.newgameproject.shop;

import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.menu.buttons.GUIButtonAbstract;

/**
 * The main menu's loot crate buttons: a release on one (a button whose name leads to view 525)
 * opens the crate view. The button last used is held until the menu is deallocated.
 */
public class MenuLootCrateButtonManager {
    public static GUIButtonAbstract crateButton;

    public static void dispatchPointer(int pointerID, int x, int y) {
        GUIButtonAbstract button = PolygonMap.getInstance().findButtonAt(x, y);
        if (button != null && button.name != null && Constants.getViewId(button.name) == 525) {
            crateButton = button;
            Game.enterView(525);
        }
    }

    public static void deallocate() {
        crateButton = null;
    }
}
