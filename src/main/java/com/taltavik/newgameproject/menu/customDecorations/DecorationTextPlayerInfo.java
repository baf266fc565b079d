package com.taltavik.newgameproject.menu.customDecorations;

import com.taltavik.gamemanager.decorations.DecorationText;
import com.taltavik.newgameproject.EntityMapInfo;

/**
 * Menu map text made for data playerInfo.
 */
public class DecorationTextPlayerInfo extends DecorationText {
    public DecorationTextPlayerInfo(EntityMapInfo info) {
        super(info);
    }
}
