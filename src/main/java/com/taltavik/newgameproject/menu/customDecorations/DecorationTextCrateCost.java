package com.taltavik.newgameproject.menu.customDecorations;

import com.taltavik.gamemanager.decorations.DecorationText;
import com.taltavik.newgameproject.EntityMapInfo;

/**
 * Menu map text made for data crateCost.
 */
public class DecorationTextCrateCost extends DecorationText {
    public DecorationTextCrateCost(EntityMapInfo info) {
        super(info);
    }
}
