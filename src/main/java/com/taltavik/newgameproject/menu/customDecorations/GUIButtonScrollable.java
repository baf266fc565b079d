package com.taltavik.newgameproject.menu.customDecorations;

import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.menu.buttons.GUIButtonAnimated;

/**
 * An animated GUI button of a scrolling list (the polygon map keeps them in scrollableButtons).
 */
public class GUIButtonScrollable extends GUIButtonAnimated {
    public GUIButtonScrollable(SkeletonResources resources, EntityMapInfo mapInfo, int buttonType, int entityID) {
        super(resources, mapInfo, buttonType, entityID);
    }
}
