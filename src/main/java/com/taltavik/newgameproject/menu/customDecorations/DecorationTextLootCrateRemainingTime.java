/*
 * Menu map text with no behaviour of its own: the constructor only passes the map info to
 * DecorationText.
 */
package com.taltavik.newgameproject.menu.customDecorations;

import com.taltavik.gamemanager.decorations.DecorationText;
import com.taltavik.newgameproject.EntityMapInfo;

/**
 * Menu map text made for data lootCrateRemainingTime.
 */
public class DecorationTextLootCrateRemainingTime extends DecorationText {
    public DecorationTextLootCrateRemainingTime(EntityMapInfo info) {
        super(info);
    }
}
