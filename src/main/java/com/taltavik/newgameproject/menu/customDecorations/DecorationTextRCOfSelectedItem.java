package com.taltavik.newgameproject.menu.customDecorations;

import com.taltavik.gamemanager.decorations.DecorationText;
import com.taltavik.newgameproject.EntityMapInfo;

/**
 * Menu map text made for data itemRC.
 */
public class DecorationTextRCOfSelectedItem extends DecorationText {
    public DecorationTextRCOfSelectedItem(EntityMapInfo info) {
        super(info);
    }
}
