/*
 * Pooled shell casing that, once it leaves the map's paint rectangle, is marked removed and taken
 * out of the static shells list.
 */
package com.taltavik.gamemanager.permanence;

import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Utility;
import com.taltavik.platform.LinkedList;

public class PlayerBulletShell extends PermanenceParticle{

    public static LinkedList<PlayerBulletShell> shells = new LinkedList<>();

    @Override
    public void recycleIfOutside() {
        if (!Utility.isEntityInRect(this, PolygonMap.paintRect)) {
            this.setRemoved(true);
            shells.remove(this);
        }
    }
}
