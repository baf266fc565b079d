package com.taltavik.newgameproject.hud;

import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.Point;

import e.b.a.u.s.e_2;

public class HudGoalInfo {

    public GameFont font;
    public Point position;

    public String goalText;

    /**
     * The goal text is centred on position.x. font, position and goalText must all be set.
     */
    public void draw(e_2 g) {
        font.drawAt(goalText, g, position.x - font.measureWidth(goalText) / 2, position.y);
    }

    /**
     * Null-safe, so calling it twice is harmless.
     */
    public void deallocate() {
        if (font != null) {
            font.dispose();
        }
        font = null;
    }
}
