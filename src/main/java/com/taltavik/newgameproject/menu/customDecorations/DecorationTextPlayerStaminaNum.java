/*
 * Menu map text that adds nothing to DecorationText; its constructor passes the map info on
 * unchanged.
 */
package com.taltavik.newgameproject.menu.customDecorations;

import com.taltavik.gamemanager.decorations.DecorationText;
import com.taltavik.newgameproject.EntityMapInfo;

/**
 * Menu map text made for data noOfStaminaText.
 */
public class DecorationTextPlayerStaminaNum extends DecorationText {
    public DecorationTextPlayerStaminaNum(EntityMapInfo info) {
        super(info);
    }
}
