package com.taltavik.newgameproject.menu;

import com.taltavik.newgameproject.menu.viewMenuAndScreens.GuiScreens;
import com.taltavik.platform.Storage;

/**
 * The starter pack offer of the menu. content.value is the pack's id while it is still on offer,
 * and null once the pack is stored as "done" (ViewMenu.onLeave stores claimed packs so).
 */
public class GuiScreenStarterPack extends GuiScreens {
    public static final String PACK_ID = "starterPack";

    public Content content = new Content();

    public static class Content {
        public String value;
    }

    public GuiScreenStarterPack(int screenID, String[] mapFiles, GUIGameView parentView) {
        super(screenID, mapFiles, parentView);
        content.value = "done".equals(Storage.getString(PACK_ID, null)) ? null : PACK_ID;
    }
}
