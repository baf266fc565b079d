package com.taltavik.newgameproject.menu.customDecorations;

import com.taltavik.gamemanager.decorations.DecorationImage;
import com.taltavik.newgameproject.EntityMapInfo;

/**
 * Menu map image made for data playerInfo or itemInfo.
 */
public class DecorationImagePlayerInfo extends DecorationImage {
    public DecorationImagePlayerInfo(EntityMapInfo info) {
        super(info);
    }
}
