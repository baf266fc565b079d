package com.taltavik.newgameproject.menu.guiDatabar;

import com.taltavik.gamemanager.decorations.DecorationImage;
import com.taltavik.newgameproject.EntityMapInfo;

/**
 * A data bar of a GUI map (the polygon map keeps them in dataBars).
 */
public class GUIDataBarUpgradable extends DecorationImage {
    public GUIDataBarUpgradable(EntityMapInfo info) {
        super(info);
    }
}
