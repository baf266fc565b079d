/*
 * Holds one centered, uppercase line of credit text in the credits list. layout gives it a height
 * of the font's line height plus fontSize, and draw centers it horizontally at its laid-out start.
 * Font and spacing are static and shared by every entry.
 */
package com.taltavik.newgameproject.views;

import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

import java.util.Locale;

public class CreditContent extends CreditComponent {

    public String text;
    public static GameFont font;
    public static int fontSize;

    public boolean disposing = false;

    public CreditContent(String text) {
        // Locale.ENGLISH keeps the uppercase text the same on every device locale.
        this.text = text.toUpperCase(Locale.ENGLISH);
    }

    public static void reset() {

    }

    public static void deallocate() {
        font = null;
    }

    public static void resetFont() {
        font = null;
        fontSize = 0;
    }

    public static void setFont(GameFont font, int fontSize) {
        CreditContent.font = font;
        CreditContent.fontSize = fontSize;
    }

    @Override
    public void dispose() {
        // The flag stops a nested dispose call from running twice.
        if (disposing) return;
        disposing = true;
        super.dispose();
        disposing = false;
    }

    @Override
    public void draw(PolygonSpriteBatch g) {

        // draw text
        int nameX = (GameManager.frameRate / 2) - font.measureWidth(text) / 2;
        font.drawDefault(text, g, nameX, (int) getStartY(), 255, 255, 255, 255);
    }

    @Override
    public void layout(float startY) {

        this.startY = startY;

        // Example: line height 30 and fontSize 8 from startY 200 give endY 238, where the next
        // component starts.
        float height = getFont().getLineHeight() + fontSize;

        this.endY = this.startY + height;
    }

    public GameFont getFont() {
        return font;
    }
}
