package com.taltavik.newgameproject.menu.customDecorations;

import com.taltavik.gamemanager.decorations.DecorationText;
import com.taltavik.newgameproject.EntityMapInfo;

/**
 * Menu map text made for data crateNumber.
 */
public class DecorationTextCrateNumber extends DecorationText {
    public DecorationTextCrateNumber(EntityMapInfo info) {
        super(info);
    }
}
