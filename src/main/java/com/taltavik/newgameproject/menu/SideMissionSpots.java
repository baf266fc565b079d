package com.taltavik.newgameproject.menu;

import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.menu.LevelSelect.LevelSelectArea;

/**
 * A side mission spot of the level select map: a level select area whose mission plays the map
 * named by its "mapPath" attribute.
 */
public class SideMissionSpots extends LevelSelectArea {
    public String mapPath;

    public SideMissionSpots(int id, EntityMapInfo mapInfo) {
        super(id, mapInfo);
        mapPath = mapInfo.attributes.get("mapPath");
    }

    public boolean isInside(float x, float y) {
        return containsPoint(x, y);
    }

    public void onTap(int id, int x, int y) {
        handleTap(id, x, y);
    }
}
