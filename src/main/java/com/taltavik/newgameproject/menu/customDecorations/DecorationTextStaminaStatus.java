package com.taltavik.newgameproject.menu.customDecorations;

import com.taltavik.gamemanager.decorations.DecorationText;
import com.taltavik.newgameproject.EntityMapInfo;

/**
 * Menu map text made for data staminaStatusText.
 */
public class DecorationTextStaminaStatus extends DecorationText {
    public DecorationTextStaminaStatus(EntityMapInfo info) {
        super(info);
    }
}
