package com.taltavik.newgameproject.menu.customDecorations;

import com.taltavik.gamemanager.decorations.DecorationImage;
import com.taltavik.newgameproject.EntityMapInfo;

/**
 * Menu map image made for a panel with a levelName.
 */
public class LevelSelectAreaImage extends DecorationImage {
    public LevelSelectAreaImage(EntityMapInfo info) {
        super(info);
    }
}
