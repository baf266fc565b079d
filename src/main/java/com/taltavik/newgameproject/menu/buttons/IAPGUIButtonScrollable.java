package com.taltavik.newgameproject.menu.buttons;

import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.menu.customDecorations.GUIButtonScrollable;

/**
 * A scrolling shop (IAP) button. cachedResources is the skeleton its buttons share; BitmapCacher
 * drops it with the other cached assets.
 */
public class IAPGUIButtonScrollable extends GUIButtonScrollable {
    public static SkeletonResources cachedResources;

    public IAPGUIButtonScrollable(SkeletonResources resources, EntityMapInfo mapInfo, int buttonType, int entityID) {
        super(resources, mapInfo, buttonType, entityID);
    }
}
