/*
 * Draws a horizontally centred timer line, either counting up from ScoreManager's timer or
 * counting down from timeLimit, and reports when that limit has run out. font and position must be
 * assigned by the caller, since nothing here sets them.
 */
package com.taltavik.newgameproject.hud;

import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.Point;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.shop.Time;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class HUDTimeElapsed {

    public GameFont font;
    public Point position;

    public boolean countdown;
    public int timeLimit;

    public void draw(PolygonSpriteBatch g) {
        if(countdown) {
            // Remaining time is timeLimit minus the score timer; the text is centred by moving
            // left by half its measured width.
            font.drawAt("Time Remaining - " + Time.format(timeLimit - ScoreManager.getTimerValue()), g, position.x - font.measureWidth("Time Remaining - " + Time.format(timeLimit - ScoreManager.getTimerValue())) / 2, position.y);
        } else{
            font.drawAt("Time Elapsed - " + Time.format(ScoreManager.getTimerValue()), g, position.x - font.measureWidth("Time Elapsed - " + Time.format(ScoreManager.getTimerValue())) / 2, position.y);
        }
    }

    public boolean isTimeUp() {
        // True once the timer reaches the limit, so with timeLimit 60 a timer value of 60 or more
        // returns true.
        if(timeLimit - ScoreManager.getTimerValue() <= 0) {
            return true;
        }
        return false;
    }

    public void deallocate() {
        if (font != null) {
            font.dispose();
        }
        font = null;
    }
}
