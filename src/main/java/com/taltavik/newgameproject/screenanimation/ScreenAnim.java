package com.taltavik.newgameproject.screenanimation;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

/**
 * A full-screen transition. State 0 closes it (cover goes from 0 to 1) and turns into 1 once the
 * screen is covered; state 2 opens it again and turns into 3 once the screen is clear.
 */
public abstract class ScreenAnim {
    public static final float STEP = 0.05f;
    public int state = -1;
    public float cover;

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void update() {
        if (state == 0) {
            cover = Math.min(1, cover + STEP);
            if (cover == 1) state = 1;
        } else if (state == 2) {
            cover = Math.max(0, cover - STEP);
            if (cover == 0) state = 3;
        }
    }

    public abstract void draw(PolygonSpriteBatch g);

    public void destroy() {
        state = -1;
        cover = 0;
    }

    public void dispose() {
        destroy();
    }

    public void deallocate() {
        destroy();
    }
}
