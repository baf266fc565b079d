/*
 * A map entity whose only per-frame work is drawing its text; its update, tick, reset and
 * animation hooks are empty, so it never moves or changes by itself. setText and setHidden change
 * what the next draw shows.
 */
package com.taltavik.gamemanager.decorations;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.Point;
import com.taltavik.newgameproject.EntityMapInfo;

/**
 * A map text: the map info's "text" attribute drawn centred on the position in the map's font,
 * at the entity's scale.
 */
public class DecorationText extends Entity {

    public GameFont font;
    public String text;

    public DecorationText(EntityMapInfo info) {
        super(info);
        font = info.font;
        // A map entry without a "text" attribute gives an empty string.
        text = info.attributes.getOrDefault("text", "");
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setHidden(boolean hidden) {
        isHidden = hidden;
    }

    @Override
    public void drawBody(PolygonSpriteBatch graphicsContext, Point p) {
        if (!isHidden && font != null) {
            // Position minus the offset p gives the drawing point. Only the X scale is used for
            // the text, and the entity's rotation is passed on.
            font.drawCentered(graphicsContext, text, position.x - p.x, position.y - p.y, getScaleX(), rotation);
        }
    }

    @Override
    public void handleAnimationEvent(int event, float time, String value) {
    }

    @Override
    public void handleAnimationComplete(int animationId) {
    }

    @Override
    public void onReset() {
    }

    @Override
    public void onTick() {
    }

    @Override
    public void updateBody() {
    }
}
