package com.taltavik.newgameproject.menu.customDecorations;

import com.taltavik.gamemanager.decorations.DecorationAnimation;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.EntityMapInfo;

/**
 * Menu map animation whose data is "victoryClipPose" (not made on low-memory devices).
 */
public class DecoAnimPlayerClip extends DecorationAnimation {
    public DecoAnimPlayerClip(SkeletonResources resources, EntityMapInfo info) {
        super(resources, info);
    }
}
