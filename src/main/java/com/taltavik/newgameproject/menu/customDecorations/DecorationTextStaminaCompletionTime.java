/*
 * Menu map text with no logic of its own: the constructor hands the map info to DecorationText.
 */
package com.taltavik.newgameproject.menu.customDecorations;

import com.taltavik.gamemanager.decorations.DecorationText;
import com.taltavik.newgameproject.EntityMapInfo;

/**
 * Menu map text made for data staminaBarCompletionTime.
 */
public class DecorationTextStaminaCompletionTime extends DecorationText {
    public DecorationTextStaminaCompletionTime(EntityMapInfo info) {
        super(info);
    }
}
