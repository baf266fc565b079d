package com.taltavik.newgameproject.menu;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Point;
import com.taltavik.newgameproject.EntityMapInfo;

/**
 * A map entity that belongs to a GUI view's map: it carries the map's "data" attribute, is drawn
 * by drawButton and refreshes its state (hidden, locked) on every update.
 */
public abstract class GUIEntity extends Entity {
    public String data;

    public GUIEntity(EntityMapInfo mapInfo) {
        super(mapInfo);
    }

    public abstract void drawButton(PolygonSpriteBatch g, Point point);

    public abstract void refreshState();

    @Override
    public void drawBody(PolygonSpriteBatch graphicsContext, Point p) {
        drawButton(graphicsContext, p);
    }

    @Override
    public void updateBody() {
        refreshState();
    }

    @Override
    public void onTick() {
    }

    @Override
    public void handleAnimationComplete(int animationId) {
    }
}
