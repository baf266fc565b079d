package com.taltavik.newgameproject.menu;

import com.taltavik.gamemanager.Entity;
import com.taltavik.newgameproject.EntityMapInfo;

/**
 * A map entity that belongs to a GUI view's map.
 */
public abstract class GUIEntity extends Entity {
    public GUIEntity(EntityMapInfo mapInfo) {
        super(mapInfo);
    }
}
