/*
 * Draws one centered line of session time: the time elapsed, or the time left when built with a
 * time limit. Every call reads GameSession.getElapsedTime, so the class keeps no clock of its own.
 * isTimeUp compares that same elapsed time with durationSeconds.
 */
package hud;

import format.TimeFormatter;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.BitmapFont;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.GameBootstrap;
import com.taltavik.newgameproject.GameSession;

import java.io.IOException;

public class TimerHud {
    public Vector22 position;
    public BitmapFont font;
    public boolean finished = false;
    public boolean isCountdown;
    public int durationSeconds;


    public TimerHud(float x, float y) {
        try {
            font = new BitmapFont("fonts/hudFont/font");
        } catch (IOException e) {
            if (GameBootstrap.debugLogging)
                e.printStackTrace();
        }
        position = new Vector22(x, y);
    }

    public void dispose() {
        if (font != null) font.dispose();
        font = null;
    }
    public void draw(PolygonSpriteBatch polygonSpriteBatch) {
        if (isCountdown) {
            // The label is built twice, once to draw and once to measure, and half its width is
            // subtracted to center it on position.x.
            font.drawString("Time Remaining - " + TimeFormatter.format(durationSeconds - GameSession.getElapsedTime()), polygonSpriteBatch, position.x - font.getStringWidth("Time Remaining - " + TimeFormatter.format(durationSeconds - GameSession.getElapsedTime())) / 2, position.y);
        } else {
            font.drawString("Time Elapsed - " + TimeFormatter.format(GameSession.getElapsedTime()), polygonSpriteBatch, position.x - font.getStringWidth("Time Elapsed - " + TimeFormatter.format(GameSession.getElapsedTime())) / 2, position.y);
        }
    }

    public boolean isTimeUp() {
        // Returns true once the elapsed time reaches the limit; for example, a 60-second limit
        // gives 0 at 60 seconds elapsed.
        return durationSeconds - GameSession.getElapsedTime() <= 0;
    }

    public TimerHud(float x, float y, int timeLimitInSeconds) {
        // Only this constructor turns on countdown mode; the two-argument one leaves isCountdown
        // false and durationSeconds at 0.
        isCountdown = true;
        durationSeconds = timeLimitInSeconds;
        try {
            font = new BitmapFont("fonts/hudFont/font");
        } catch (IOException e) {
            if (GameBootstrap.debugLogging)
                e.printStackTrace();
        }
        position = new Vector22(x, y);
    }
}
