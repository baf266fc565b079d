package com.taltavik.newgameproject.menu.customDecorations;

import com.taltavik.gamemanager.decorations.DecorationImage;
import com.taltavik.newgameproject.EntityMapInfo;

/**
 * Menu map image made for data low.
 */
public class LowGadgetIndicator extends DecorationImage {
    public LowGadgetIndicator(EntityMapInfo info) {
        super(info);
    }
}
