/*
 * Wraps text to a width with GameFont.wrap and turns each wrapped row into a TextLine whose x and
 * y are offsets from the block's centre, optionally carrying one highlighted word range.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.Color;

import com.taltavik.gamemanager.GameFont;

public class TextLine {
    public final boolean initialized;
    public String text;
    public int x, y;
    public int[] highlightRanges;

    public TextLine() {
        initialized = true;
    }

    public static TextLine[] layoutLines(String txt, final GameFont f, int width, int height, int alignX, int alignY, int lineSpacing, float s, String highlightWords[], Color highlightColors[]) {
        String[] lineTexts = GameFont.wrap(txt, width, f, ' ', s);
        TextLine[] result = new TextLine[lineTexts.length];

        for (int i = 0; i < lineTexts.length; i++) {
            TextLine line = new TextLine();
            line.text = lineTexts[i];
            // The range is rebuilt for each word found, so with several matches only the last
            // matching word in highlightWords is kept, at its first occurrence in the row;
            // highlightColors needs an entry at every matching word's index.
            if (highlightWords != null) {
                for (int j = 0; j < highlightWords.length; j++) {
                    if (line.text.contains(highlightWords[j])) {
                        // start, end, then the highlight colour as 0-255 components
                        line.highlightRanges = new int[6];
                        line.highlightRanges[0] = line.text.indexOf(highlightWords[j]);
                        line.highlightRanges[1] = line.highlightRanges[0] + highlightWords[j].length();
                        line.highlightRanges[2] = (int) (highlightColors[j].r * 255);
                        line.highlightRanges[3] = (int) (highlightColors[j].g * 255);
                        line.highlightRanges[4] = (int) (highlightColors[j].b * 255);
                        line.highlightRanges[5] = (int) (highlightColors[j].a * 255);
                    }
                }
            }

            // alignX 0 puts the row's right edge at width/2, 1 centres it on 0, 2 puts its left
            // edge at -width/2, and any other value leaves x at 0; e.g. width 200, measured width
            // 50 and s 1 give 50, -25 and -100.
            switch (alignX) {
                case 0:
                    line.x = width / 2 - (int) (f.measureWidth(line.text) * s);
                    break;
                case 1:
                    line.x = (int) (-f.measureWidth(line.text) / 2 * s);
                    break;
                case 2:
                    line.x = -width / 2;
                    break;
            }
            // alignY 3 stacks rows down from -height/2, 4 centres the whole block on 0, and 5
            // makes the last row end at height/2; other values leave y at 0. With three rows and a
            // step of 24, case 4 gives -36, -12 and 12.
            switch (alignY) {
                case 3:
                    line.y = -height / 2 + i * ((int) (f.getLineHeight() * s) + lineSpacing);
                    break;
                case 4:
                    line.y = -result.length * ((int) (f.getLineHeight() * s) + lineSpacing) / 2 + i * ((int) (f.getLineHeight() * s) + lineSpacing);
                    break;
                case 5:
                    line.y = height / 2 - (result.length - i) * ((int) (f.getLineHeight() * s) + lineSpacing);
                    break;
            }
            result[i] = line;
        }
        return result;
    }
}
