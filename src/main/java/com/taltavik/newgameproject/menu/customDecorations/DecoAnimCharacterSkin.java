/*
 * Menu map animation with no behaviour of its own: the constructor hands the skeleton resources
 * and map info straight to DecorationAnimation.
 */
package com.taltavik.newgameproject.menu.customDecorations;

import com.taltavik.gamemanager.decorations.DecorationAnimation;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.EntityMapInfo;

/**
 * Menu map animation whose data is "playerSkin".
 */
public class DecoAnimCharacterSkin extends DecorationAnimation {
    public DecoAnimCharacterSkin(SkeletonResources resources, EntityMapInfo info) {
        super(resources, info);
    }
}
