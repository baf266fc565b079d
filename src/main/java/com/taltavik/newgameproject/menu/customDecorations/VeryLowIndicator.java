package com.taltavik.newgameproject.menu.customDecorations;

import com.taltavik.gamemanager.decorations.DecorationImage;
import com.taltavik.newgameproject.EntityMapInfo;

/**
 * Menu map image made for data veryLow.
 */
public class VeryLowIndicator extends DecorationImage {
    public VeryLowIndicator(EntityMapInfo info) {
        super(info);
    }
}
