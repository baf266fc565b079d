/*
 * Draws goalText centred horizontally on position with font; all three fields must be set by the
 * caller before draw.
 */
package com.taltavik.newgameproject.hud;

import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.Point;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class HudGoalInfo {

    public GameFont font;
    public Point position;

    public String goalText;

    public void draw(PolygonSpriteBatch g) {
        // With a text 120 wide and position.x 400, drawing starts at x 340.
        font.drawAt(goalText, g, position.x - font.measureWidth(goalText) / 2, position.y);
    }

    public void deallocate() {
        if (font != null) {
            font.dispose();
        }
        font = null;
    }
}
