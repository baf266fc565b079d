package com.taltavik.newgameproject.menu.customDecorations;

import com.taltavik.gamemanager.decorations.DecorationImage;
import com.taltavik.newgameproject.EntityMapInfo;

/**
 * Menu map image made for data recommeded.
 */
public class DecorationImageRecommendedGun extends DecorationImage {
    public DecorationImageRecommendedGun(EntityMapInfo info) {
        super(info);
    }
}
