package com.taltavik.newgameproject.menu;

import com.taltavik.gamemanager.decorations.DecorationImage;
import com.taltavik.newgameproject.EntityMapInfo;

/**
 * An image of a GUI map (one whose definition carries isGUIEntity).
 */
public class GUIDecoImages extends DecorationImage {
    public GUIDecoImages(EntityMapInfo info) {
        super(info);
    }
}
