package com.taltavik.gamemanager;

import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.LoadResources;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

import java.io.IOException;

/**
 * Bitmap font renderer.
 *
 * Loads a sprite-sheet (PNG) and an accompanying metadata file ({@code .sprites})
 * that defines each character's pixel rectangle within the image.
 * Supports text wrapping, per-range color tinting, rotation around a pivot,
 * and scaled rendering.
 *
 * Text coloring:
 *  - {@link #drawColorRanges(String, PolygonSpriteBatch, float, float, int[], float, float)}
 *    accepts a ranges array {@code [start1,end1,R,G,B,A, start2,end2,R,G,B,A, ...]};
 *    characters outside the current range render at (255,255,255,255).
 *
 * Special characters:
 *  - {@code \t} (tab): sets the cursor to the string's start x plus 50 * tabCount pixels.
 */
public class GameFont {
    public static String separator = "|";
    public DictionaryKeyValue<String, FontSprite> sprites = new DictionaryKeyValue();
    public int digitWidth;
    public float baseline;
    public int lineHeight;
    public Bitmap bitmap;

    /**
     * Loads a bitmap font from a sprite-sheet PNG and its {@code .sprites} metadata.
     *
     * @param resourceName base filename without extension
     * @throws IOException if the sprites file cannot be read
     *
     * Metadata format inside the {@code .sprites} file:
     * <pre>
     *   &lt;spr name="a" x="10" y="5" w="12" h="16" fx="0" fy="0"/&gt;
     * </pre>
     */
    public GameFont(String resourceName) throws IOException {
        // Everything below depends on this text; an unreadable file stops construction here with
        // the IOException.
        String spritesFileContent = LoadResources.readFile(resourceName + ".sprites");
        int sprNumber = 0;

        // First pass: count the <spr> elements
        for (int from = 0; (from = spritesFileContent.indexOf("<spr", from + 1)) != -1; ++sprNumber) {
        }

        // Second pass: parse each <spr> element
        bitmap = new Bitmap(resourceName + ".png");
        int from = 0;

        for (int i = 0; i < sprNumber; ++i) {
            // Extract sprite name (characters between quotes after "name=\"")
            int nameStart = spritesFileContent.indexOf("<spr name=\"", from) + 11;
            // The name ends at the last double quote before "x=", so the name may itself hold
            // quote characters.
            from = spritesFileContent.lastIndexOf(34, spritesFileContent.indexOf("x=", nameStart));
            String name = spritesFileContent.substring(nameStart, from);

            // An empty name is stored under the double-quote key, and a whitespace-only name is
            // skipped. Skipping leaves `from` at the name's end, so the next search starts past
            // this entry.
            if (name.equals("")) {
                name = "\"";
            } else {
                if (name.trim().equals("")) {
                    continue;
                }
            }

            // Parse x, y, w, h, fx, fy attributes
            int xStart  = spritesFileContent.indexOf("x=\"",  nameStart) + 3;
            // Each search starts after the previous attribute, so the file must list them in the
            // order x, y, w, h, fx, fy.
            int x       = Integer.parseInt(spritesFileContent.substring(xStart,  spritesFileContent.indexOf("\"", xStart)));
            int yStart  = spritesFileContent.indexOf("y=\"",  xStart)    + 3;
            int y       = Integer.parseInt(spritesFileContent.substring(yStart,  spritesFileContent.indexOf("\"", yStart)));
            int wStart  = spritesFileContent.indexOf("w=\"",  yStart)    + 3;
            int w       = Integer.parseInt(spritesFileContent.substring(wStart,  spritesFileContent.indexOf("\"", wStart)));
            int hStart  = spritesFileContent.indexOf("h=\"",  wStart)    + 3;
            int h       = Integer.parseInt(spritesFileContent.substring(hStart,  spritesFileContent.indexOf("\"", hStart)));
            int fxStart = spritesFileContent.indexOf("fx=\"", hStart)    + 4;
            int fx      = Integer.parseInt(spritesFileContent.substring(fxStart, spritesFileContent.indexOf("\"", fxStart)));
            int fyStart = spritesFileContent.indexOf("fy=\"", fxStart)   + 4;
            // `from` now points past this entry's last attribute, and the next "<spr name=" search
            // starts here.
            from        = spritesFileContent.indexOf("\"", fyStart);
            int fy      = Integer.parseInt(spritesFileContent.substring(fyStart, from));

            // Skip sprites with zero dimensions
            if (w == 0 || h == 0) {
                // A zero-sized entry is never stored, so its character counts as unknown and
                // advances by digitWidth when drawn.
                continue;
            }

            FontSprite sprite = new FontSprite();
            sprite.bitmap = Bitmap.createSubBitmap(bitmap, x, y, w, h);
            Entity.releaseBitmap(sprite.bitmap);
            sprite.bitmap.name = sprite.bitmap.name + " > " + name;

            // High-res bitmaps: scale the offsets down by 2/3
            if (sprite.bitmap.highRes) {
                // High-res sheets shrink both offsets to two thirds: fx = 30 gives an advance of
                // 20.0, and fx = 31 gives about 20.67.
                sprite.advance = (float) (fx * 2) / 3.0F;
                sprite.offsetY = (float) (fy * 2) / 3.0F;
            } else {
                sprite.advance = (float) fx;
                sprite.offsetY = (float) fy;
            }

            // The key is the glyph name, which toSprites and measureWidth match against one
            // character at a time.
            this.sprites.put(name, sprite);
        }

        // Fallback width — try '1' first; fall back to 'B' if '1' is missing
        try {
            // If "1" is absent, the lookup fails and the catch uses 'B' instead. A font with
            // neither glyph fails to construct.
            this.digitWidth = this.sprites.get("1").bitmap.getWidth();
        } catch (Exception ex) {
            this.digitWidth = this.sprites.get("B").bitmap.getWidth();
        }

        // Line height and baseline taken from the 'B' glyph
        this.lineHeight = this.sprites.get("B").bitmap.getHeight();
        // Glyphs are drawn at y + (offsetY - baseline) * scale, so 'B' lands exactly on y. A glyph
        // with offsetY 5 at scale 2 lands 4 px lower.
        this.baseline   = this.sprites.get("B").offsetY;
    }

    /**
     * Splits text into lines that each fit within {@code wrapWidth} pixels.
     * First splits on newlines, then word-wraps each line on {@code breakChar}.
     *
     * @param text      the full string to wrap
     * @param wrapWidth maximum line width in pixels
     * @param font      font used for measurement
     * @param breakChar character to split words on (e.g. ' ')
     * @param scale     multiplier on measured widths
     * @return array of wrapped line strings
     */
    public static String[] wrapText(String text, int wrapWidth, GameFont font, char breakChar, float scale) {
        // A null text gives a null result, not an empty array.
        if (text == null) {
            return null;
        }

        ArrayList<String> lines = new ArrayList<>();
        // Each paragraph wraps on its own. An empty paragraph still yields one empty line.
        String[] paragraphs = Utility.splitString(text, "\n");

        for (String paragraph : paragraphs) {
            int chunkStart = 0;
            boolean moreChunks = true;
            int wordBoundary = -1;

            while (moreChunks) {
                int nextBoundary;
                // Walk forward word-by-word until the next break exceeds wrapWidth
                while (true) {
                    // Once the last accepted break is the paragraph's final index, the remainder
                    // becomes the last line.
                    if (wordBoundary == paragraph.length() - 1) {
                        nextBoundary = wordBoundary;
                        moreChunks = false;
                        break;
                    }
                    nextBoundary = paragraph.indexOf(breakChar, wordBoundary + 1);
                    if (nextBoundary == -1) {
                        // When there are no more break characters, the rest of the paragraph is
                        // the candidate chunk.
                        nextBoundary = paragraph.length() - 1;
                    }

                    int measuredWidth = (int) (font.measureWidth(paragraph.substring(chunkStart, nextBoundary)) * scale);
                    // A word wider than wrapWidth is never split, and it ends up on a line of its
                    // own.
                    if (measuredWidth > wrapWidth && wordBoundary >= chunkStart) {
                        break;
                    }
                    wordBoundary = nextBoundary;
                }

                // The line keeps its trailing break character. For "ab cd" where only "ab" fits,
                // the lines are "ab " and "cd".
                wordBoundary++;
                lines.add(paragraph.substring(chunkStart, wordBoundary));
                chunkStart = wordBoundary;
                wordBoundary = nextBoundary;
            }
        }

        return lines.list.toArray(new String[0]);
    }

    // region Instance Drawing Methods

    /**
     * Draws a scaled string centered on ({@code x}, {@code y}).
     *
     * @param g     graphics context
     * @param text  string to render
     * @param x     horizontal center
     * @param y     vertical center
     * @param scale uniform scale factor
     * @param angle rotation in degrees (0 = no rotation)
     */
    public void drawCentered(PolygonSpriteBatch g, String text, float x, float y, float scale, float angle) {
        // measureWidth and getLineHeight return ints, so the halves truncate before scaling. A
        // width of 25 at scale 2 gives an offset of 24, not 25.
        float halfWidth  = (float)(this.measureWidth(text) / 2) * scale;
        float halfHeight = (float)(this.getLineHeight() / 2) * scale;
        // The pivot passed on is relative to the shifted top-left corner, not to (x, y).
        this.drawRotatedOrigin(text, g, x - halfWidth, y - halfHeight, scale, halfWidth, halfHeight, angle);
    }

    public void drawScaled(PolygonSpriteBatch g, String text, float x, float y, float scale) {
        drawTinted(text, g, x, y, 255, 255, 255, 255, scale);
    }

    public void drawScaledSize(PolygonSpriteBatch g, String text, float x, float y, float scaleX, float scaleY) {
        drawScaledText(text, g, x, y, 255, 255, 255, 255, scaleX, scaleY);
    }

    public void drawAt(String text, PolygonSpriteBatch g, float x, float y) {
        drawDefault(text, g, (int) x, (int) y, 255, 255, 255, 255);
    }

    // endregion

    /** Releases all bitmap resources held by this font. */
    public void dispose() {
        // Because sprites is nulled at the end, a second dispose does nothing. After dispose,
        // drawing or measuring this font cannot work.
        if (sprites != null) {
            Iterator<String> it = this.sprites.iterator2();
            while (it.hasNext()) {
                this.sprites.get(it.next()).bitmap.dispose();
                ((FontSprite) sprites.get(it.next())).bitmap = null;
            }
            // The glyph sub-bitmaps are released first, then the sheet they were cut from.
            bitmap.dispose();
            this.sprites.clear();
            this.sprites = null;
        }
    }

    /**
     * Renders text rotated around a pivot relative to the text origin.
     *
     * @param text  string to render
     * @param g     graphics context
     * @param x     world-space left edge
     * @param y     world-space top edge
     * @param scale uniform scale factor
     * @param originX pivot x (relative to x)
     * @param originY pivot y (relative to y)
     * @param angle rotation in degrees
     */
    public void drawRotatedOrigin(String text, PolygonSpriteBatch g, float x, float y, float scale, float originX, float originY, float angle) {
        this.drawRotatedAround(text, g, x, y, 255, 255, 255, 255, scale, scale, originX, originY, angle);
    }

    // region Instance Helpers

    public void drawTinted(String text, PolygonSpriteBatch g, float x, float y, int r, int green, int b, int alpha, float scale) {
        drawScaledText(text, g, x, y, r, green, b, alpha, scale, scale);
    }

    /**
     * Core text renderer. Iterates characters, maps each to its {@link FontSprite},
     * handles the fallback width and tab stops, then blits via
     * {@link Bitmap#drawBitmap}.
     *
     * <p>Each sprite is drawn at:
     * <pre>
     *   x + cursor,  y + sprite.offsetY * scaleY - baseline * scaleY
     * </pre>
     */
    public void drawScaledText(String text, PolygonSpriteBatch g, float x, float y, int r, int green, int b, int alpha, float scaleX, float scaleY) {
        FontSprite[] chars = this.toSprites(text);
        int tabsSeen = 0;
        float cursor = 0.0F;

        for (int i = 0; i < chars.length; ++i) {
            // Characters with no glyph still take up space, so measured and drawn widths stay
            // consistent.
            if (chars[i] == null) {
                // Unknown characters advance by the fallback width
                cursor += (float) this.digitWidth * scaleX;
            } else if (chars[i] == FontSprite.TAB) {
                // Tab: move cursor to the next 50-pixel tab stop
                tabsSeen++;
                // Tab stops are not scaled: each tab is 50 px regardless of scaleX.
                cursor = x + tabsSeen * 50;
            } else {
                Bitmap.drawBitmap(
                        g, chars[i].bitmap,
                        x + cursor,
                        y + chars[i].offsetY * scaleY - this.baseline * scaleY,
                        -1.0F, -1.0F, -1.0F, -1.0F,
                        r, green, b, alpha,
                        0.0F, 0.0F, 0.0F,
                        scaleX, scaleY
                );
                // Spacing uses the glyph's fx advance, not its bitmap width.
                cursor += chars[i].advance * scaleX;
            }
        }
    }

    /**
     * Renders text with per-character rotation applied around a pivot.
     * Each glyph is rotated individually relative to the pivot point.
     *
     * @param text    string to render
     * @param g       graphics context
     * @param x       world-space left edge
     * @param y       world-space top edge
     * @param r       red tint (0-255)
     * @param green   green tint
     * @param b       blue tint
     * @param alpha   alpha (0-255)
     * @param scale   uniform scale for both axes
     * @param originX pivot x (relative to x)
     * @param originY pivot y (relative to y)
     * @param angle   rotation in degrees
     */
    public void drawRotatedText(String text, PolygonSpriteBatch g, float x, float y, int r, int green, int b, int alpha, float scale, float originX, float originY, float angle) {
        // Glyph positions are rotated by the negated angle, while each bitmap is drawn rotated by
        // the original angle.
        float negAngle = -angle;
        float pivotX   = originX + x;
        float pivotY   = originY + y;
        FontSprite[] chars = this.toSprites(text);
        int tabsSeen = 0;
        float cursor = 0.0F;

        for (int i = 0; i < chars.length; ++i) {
            if (chars[i] == null) {
                cursor += (float) this.digitWidth * scale;
                continue;
            } else if (chars[i] == FontSprite.TAB) {
                tabsSeen++;
                cursor = x + tabsSeen * 50;
                continue;
            }

            float worldX = x + cursor;
            float worldY = y + chars[i].offsetY * scale - this.baseline * scale;
            float rotX   = worldX - pivotX;
            float rotY   = worldY - pivotY;

            // This is the 2D rotation of the glyph's offset from the pivot, (rotX, rotY), by
            // negAngle.
            float targetX = pivotX
                    + (Utility.cosDegrees(negAngle) * rotX
                    - Utility.sinDegrees(negAngle) * rotY);
            float targetY = pivotY
                    + (rotX * Utility.sinDegrees(negAngle)
                    + rotY * Utility.cosDegrees(negAngle));

            // Positions are truncated to ints here, unlike drawRotatedAround, which keeps them as
            // floats.
            Bitmap.drawBitmap(
                    g, chars[i].bitmap,
                    (int) targetX, (int) targetY,
                    -1.0F, -1.0F, -1.0F, -1.0F,
                    r, green, b, alpha,
                    originX, originY,
                    -negAngle,
                    scale, scale
            );
            cursor += chars[i].advance * scale;
        }
    }

    /**
     * Renders text where each character inherits the color of the current range.
     * {@code ranges} format: {@code [start1, end1, R1, G1, B1, A1, start2, end2, R2, G2, B2, A2, ...]}
     */
    public void drawColorRanges(String text, PolygonSpriteBatch g, float x, float y, int[] ranges, float scaleX, float scaleY) {
        FontSprite[] chars = this.toSprites(text);
        // rangeIdx steps through ranges six ints at a time and only moves forward, so ranges must
        // be in ascending order.
        int rangeIdx  = 0;
        int tabsSeen = 0;
        float cursor = 0.0F;

        for (int i = 0; i < chars.length; ++i) {
            // Unknown characters are skipped before any range check, so they never take a color or
            // move the range index.
            if (chars[i] == null) {
                cursor += (float) this.digitWidth * scaleX;
                continue;
            }

            int cr, cGreen, cb, ca;
            // Both range ends are inclusive. ranges must hold at least six ints, or this indexing
            // fails at the first known glyph.
            if (i >= ranges[rangeIdx] && i <= ranges[rangeIdx + 1]) {
                // Inside range — extract color channels
                cr    = ranges[rangeIdx + 2];
                cGreen = ranges[rangeIdx + 3];
                cb    = ranges[rangeIdx + 4];
                ca    = ranges[rangeIdx + 5];

                // Advance to the next color range
                if (i == ranges[rangeIdx + 1] && ranges.length > rangeIdx + 6) {
                    rangeIdx += 6;
                }
            } else {
                // Outside the range — full-brightness white
                cr     = 255;
                cGreen = 255;
                cb     = 255;
                ca     = 255;
            }

            // A tab still goes through the range bookkeeping above, but the color it picks is
            // never used.
            if (chars[i] == FontSprite.TAB) {
                tabsSeen++;
                cursor = x + tabsSeen * 50;
            } else {
                Bitmap.drawBitmap(
                        g, chars[i].bitmap,
                        x + cursor,
                        y + chars[i].offsetY * scaleY - this.baseline * scaleY,
                        -1.0F, -1.0F, -1.0F, -1.0F,
                        cr, cGreen, cb, ca,
                        0.0F, 0.0F, 0.0F,
                        scaleX, scaleY
                );
                cursor += chars[i].advance * scaleX;
            }
        }
    }

    /** Convenience wrapper for {@link #drawScaledText} with unit scale. */
    public void drawDefault(String text, PolygonSpriteBatch g, int x, int y, int r, int green, int b, int alpha) {
        drawScaledText(text, g, x, y, r, green, b, alpha, 1.0F, 1.0F);
    }

    /**
     * Unlike drawRotatedText, this takes separate x and y scales, keeps float positions, and spins
     * each glyph about its own center.
     */
    public void drawRotatedAround(String text, PolygonSpriteBatch g, float x, float y, int r, int green, int b, int alpha, float scaleX, float scaleY, float originX, float originY, float angle) {
        float negAngle = -angle;
        float pivotX   = originX + x;
        float pivotY   = originY + y;
        FontSprite[] chars = this.toSprites(text);
        int tabsSeen = 0;
        float cursor = 0.0F;

        for (FontSprite sprite : chars) {
            if (sprite == null) {
                cursor += (float) this.digitWidth * scaleX;
            } else if (sprite == FontSprite.TAB) {
                tabsSeen++;
                cursor = x + tabsSeen * 50;
            } else {
                float worldX = x + cursor;
                float worldY = y + sprite.offsetY * scaleY - this.baseline * scaleY;
                float rotX   = worldX - pivotX;
                float rotY   = worldY - pivotY;
                float targetX = pivotX
                        + (Utility.cosDegrees(negAngle) * rotX
                        - Utility.sinDegrees(negAngle) * rotY);
                float targetY = pivotY
                        + (rotX * Utility.sinDegrees(negAngle)
                        + rotY * Utility.cosDegrees(negAngle));
                Bitmap.drawBitmap(
                        g, sprite.bitmap,
                        targetX, targetY,
                        -1.0F, -1.0F, -1.0F, -1.0F,
                        r, green, b, alpha,
                        sprite.bitmap.getWidth() / 2, sprite.bitmap.getHeight() / 2,
                        -negAngle,
                        scaleX, scaleY
                );
                cursor += sprite.advance * scaleX;
            }
        }
    }

    /**
     * Here the halving happens after scaling, so a width of 25 at scale 2 shifts by exactly 25.
     */
    public void drawCenteredScaled(PolygonSpriteBatch g, String text, float x, float y, float scale) {
        drawScaled(g, text,
                x - (float) this.measureWidth(text) * scale / 2.0F,
                y - (float) this.getLineHeight() * scale / 2.0F,
                scale);
    }

    // endregion

    /** Maps each character of {@code text} to its {@link FontSprite}, or null if missing. */
    public FontSprite[] toSprites(String text) {
        // An empty string yields an empty array. Entries are null wherever the font has no glyph.
        FontSprite[] chars = new FontSprite[text.length()];
        for (int i = 0; i < text.length(); ++i) {
            chars[i] = this.sprites.get(String.valueOf(text.charAt(i)));
            // A tab always maps to the TAB marker, even if the sprites file defines a glyph named
            // with a tab.
            if (text.charAt(i) == '\t') {
                chars[i] = FontSprite.TAB;
            }
        }
        return chars;
    }

    /** @return height of the 'B' glyph, used as the line height */
    public int getLineHeight() {
        return this.lineHeight;
    }

    /**
     * Measures the pixel width of {@code text} as it would be rendered.
     * Missing characters count as {@code digitWidth}; others use their advance.
     */
    public int measureWidth(String text) {
        // The result is unscaled, so callers multiply by their own scale. Tabs are measured as
        // ordinary characters, not tab stops.
        int width = 0;
        for (int i = 0; i < text.length(); ++i) {
            FontSprite sprite = this.sprites.get(String.valueOf(text.charAt(i)));
            if (sprite == null) {
                width += this.digitWidth;
            } else {
                // Truncation happens after every glyph: three advances of 20.67 sum to 60 here,
                // not 62.
                width = (int) (width + sprite.advance);
            }
        }
        return width;
    }

    // Other names callers use for the members above.

    public static String[] wrap(String text, int wrapWidth, GameFont font, char breakChar, float scale) {
        return wrapText(text, wrapWidth, font, breakChar, scale);
    }

    public void drawTintedScaled(String text, PolygonSpriteBatch g, float x, float y, int r, int green, int b, int alpha, float scale) {
        drawTinted(text, g, x, y, r, green, b, alpha, scale);
    }

    public void drawString(String text, PolygonSpriteBatch g, float x, float y, int r, int green, int b, int alpha, float scale) {
        drawTinted(text, g, x, y, r, green, b, alpha, scale);
    }

    public void drawRanged(String text, PolygonSpriteBatch g, float x, float y, int[] ranges, float scaleX, float scaleY) {
        drawColorRanges(text, g, x, y, ranges, scaleX, scaleY);
    }

    public void drawStringScaled(PolygonSpriteBatch g, String text, float x, float y, float scale) {
        drawScaled(g, text, x, y, scale);
    }

    public int stringWidth(String text) {
        return measureWidth(text);
    }

    public int getStringWidth(String text) {
        return measureWidth(text);
    }

    public int getTextWidth(String text) {
        return measureWidth(text);
    }

    public int lineHeight() {
        return getLineHeight();
    }

    public int measureHeight() {
        return getLineHeight();
    }

    public int getTextHeight() {
        return getLineHeight();
    }
}
