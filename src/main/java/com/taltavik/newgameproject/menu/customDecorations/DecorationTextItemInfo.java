package com.taltavik.newgameproject.menu.customDecorations;

import com.taltavik.gamemanager.decorations.DecorationText;
import com.taltavik.newgameproject.EntityMapInfo;

/**
 * Menu map text made for data itemInfo.
 */
public class DecorationTextItemInfo extends DecorationText {
    public DecorationTextItemInfo(EntityMapInfo info) {
        super(info);
    }
}
