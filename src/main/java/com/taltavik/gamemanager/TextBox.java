/*
 * Lays text out into TextLine rows through TextLine.layoutLines and draws those rows around a
 * centre point. The constructor lays out twice: the block's height comes from the first pass's
 * line count, and vertical placement needs that height. setText reuses the stored width, height,
 * alignment and spacing. draw and drawWithCursor skip rows from visibleLineCount on and pass alpha
 * as a factor of the draw scale, while drawAnchored centres each row on a Rect instead. In debug
 * mode a grey width-by-height box is drawn over the text, centred on the same point.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Rect;
import com.taltavik.platform.Bitmap;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.ColorRGBA;

public class TextBox {
    public TextLine[] lines;
    public GameFont font;
    public final boolean enabled = true;
    /**
     * Rows at index visibleLineCount or later are not drawn; the constructor's 9999 shows every
     * row of any shorter text.
     */
    public int width, height, visibleLineCount;
    public String highlightWords[];
    public Color[] highlightColors;
    public final int alignX, alignY, lineSpacing;
    public float scale;
    public boolean hasCursor = false;

    public TextBox(GameFont f, int width, String text, int alignX, int alignY, float s, int lineSpacing, String highlightWords[], Color highlightColors[]) {
        visibleLineCount = 9999;
        this.font = f;
        this.width = width;
        this.scale = s;
        this.highlightWords = highlightWords;
        this.highlightColors = highlightColors;
        // A first layout gives the line count; height is still 0 here.
        lines = TextLine.layoutLines(text, f, width, height, alignX, alignY, lineSpacing, s, highlightWords, highlightColors);
        // Example: three rows, line height 20, spacing 4 and scale 1 give 3 * 24 * 1 = 72.
        this.height = (int) (lines.length * (f.getLineHeight() + lineSpacing) * s);
        // Lay out again against the computed height.
        lines = TextLine.layoutLines(text, f, width, height, alignX, alignY, lineSpacing, s, highlightWords, highlightColors);
        // These final fields are set only after both layouts, which read the parameters directly;
        // setText reads the fields later.
        this.alignX = alignX;
        this.alignY = alignY;
        this.lineSpacing = lineSpacing;
    }

    public void draw(PolygonSpriteBatch batch, float x, float y, float alpha, int r, int g, int b, int a) {
        for (int i = 0, n = lines.length; i < n; i++) {
            if (i >= visibleLineCount) continue;
            TextLine line = lines[i];
            // Rows with a highlight go through drawRanged, which takes the row's range and colour
            // instead of r, g, b and a.
            if (line.highlightRanges == null)
                font.drawTintedScaled(line.text, batch, x + line.x, y + line.y, r, g, b, a, alpha * scale);
            else
                font.drawRanged(line.text, batch, x + line.x, y + line.y, line.highlightRanges, alpha * scale, alpha * scale);
        }
        // Reassigning r, g, b and a affects only the overlay, since the text is already drawn.
        if (Debug.debugMode) {
            r = 195;
            g = 195;
            b = 195;
            a = 150;
            Bitmap.fillRect(batch, x - width / 2, y - height / 2, width, height, r, g, b, a);
            Bitmap.drawMarker(batch, x, y);
            Bitmap.drawString(batch, "TextBox", x - width / 2, y - height / 2);
        }
    }

    public void drawWithCursor(PolygonSpriteBatch batch, float x, float y, float alpha, int r, int g, int b, int a, boolean showCursor) {
        for (int i = 0, n = lines.length; i < n; i++) {
            if (i >= visibleLineCount) continue;
            TextLine line = lines[i];
            String text = line.text;
            // the cursor goes after the last visible line
            if (showCursor && (i == visibleLineCount - 1 || i == n - 1)) text = text + "|";
            if (line.highlightRanges == null)
                font.drawTintedScaled(text, batch, x + line.x, y + line.y, r, g, b, a, alpha * scale);
            else
                font.drawRanged(text, batch, x + line.x, y + line.y, line.highlightRanges, alpha * scale, alpha * scale);
        }
        if (Debug.debugMode) {
            r = 195;
            g = 195;
            b = 195;
            a = 150;
            Bitmap.fillRect(batch, x - width / 2, y - height / 2, width, height, r, g, b, a);
            Bitmap.drawMarker(batch, x, y);
            Bitmap.drawString(batch, "TextBox", x - width / 2, y - height / 2);
        }
    }

    /**
     * Ignores each row's x and highlight range. A row is centred on the anchor's x by its measured
     * width times the combined scale, and placed at the anchor's y plus its own y offset.
     */
    public void drawAnchored(PolygonSpriteBatch batch, Rect anchor, float alpha, ColorRGBA tint) {
        for (int i = 0, n = lines.length; i < n; i++) {
            float scale = anchor.getScaleX() * alpha * this.scale;
            float h2 = font.measureWidth(lines[i].text) * scale / 2;
            font.drawTintedScaled(lines[i].text, batch, anchor.getX() - h2, anchor.getY() + lines[i].y, tint.r, tint.g, tint.b, tint.a, scale);
        }
    }

    public void setText(String text) {
        // Height is not recomputed here, so the new rows are placed against the height set in the
        // constructor.
        lines = TextLine.layoutLines(text, font, width, height, alignX, alignY, lineSpacing, scale, highlightWords, highlightColors);
    }

    public void render(PolygonSpriteBatch batch, float x, float y, float alpha, int r, int g, int b, int a) {
        draw(batch, x, y, alpha, r, g, b, a);
    }

    public void dispose() {
        // An empty array leaves every draw loop with no text to draw.
        lines = new TextLine[0];
        font = null;
    }
}
