/*
 * Loads a bitmap font from a sprite sheet description and its texture, and draws strings glyph by
 * glyph with a PolygonSpriteBatch. The constructors scan each <spr> entry for its name and its x,
 * y, w, h, fx and fy values. Each entry's region is cut from the shared atlas and stored as a
 * Glyph keyed by its one-character name. Space width, line height and baseline are then taken from
 * reference glyphs. Drawing methods turn text into a Glyph array with toGlyphs and walk it with a
 * running horizontal offset: missing glyphs add spaceWidth, tabs jump to fixed stops, and real
 * glyphs are drawn and then add their scaled advance. measureWidth sums the same advances
 * unscaled, wrap and the centering helpers build on it, and dispose releases every glyph region
 * and the atlas, after which the font cannot be used.
 */
package ui.text;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.Sprite;

import R.Anchor;
import util.FloatMap;
import util.StringList;

import java.io.IOException;

public class BitmapFont {
   /**
    * Holds the whole font texture; every glyph region is cut from it, and dispose releases it
    * after the glyph regions.
    */
   public TextBoxRenderer atlas;
   /**
    * The offsetY of the "B" glyph; drawing subtracts it, so glyph offsets are placed relative to
    * this line.
    */
   public float baseline;
   /**
    * Gap used for any character with no glyph, including whitespace, whose names are skipped when
    * loading.
    */
   public int spaceWidth;
   /**
    * Height of the "B" glyph region, used for vertical centering.
    */
   public int lineHeight;
   /**
    * Maps one-character strings to Glyph; dispose sets it to null.
    */
   public FloatMap glyphs = new FloatMap();
   public final int defaultSize = 50;

   // Breaks each line at the last split character before it grows wider than width
   public static String[] wrap(String src, int width, BitmapFont font, char splitChar, float scale) {
      if (src == null) {
         return null;
      } else {
         StringList wrappedLines = new StringList();

         // Each newline-separated line is wrapped on its own; an empty line has no characters, so
         // the loop below adds nothing for it.
         for (String line : MathUtil.split(src, "\n")) {
            int end = line.length();
            int start = 0;

            while (start < end) {
               int space = -1;
               int i;

               // Scans forward from start and remembers the last split character seen; the i >
               // start test lets the first character always fit, so each pass advances even when
               // one character alone is wider than width.
               for (i = start; i < end; i++) {
                  if (line.charAt(i) == splitChar) {
                     space = i;
                  }

                  if (i > start && (int)(font.measureWidth(line.substring(start, i + 1)) * scale) > width) {
                     break;
                  }
               }

               // On overflow with a split character inside the piece, the line breaks there and
               // drops that character; otherwise the piece is cut just before the overflowing
               // character, or the rest of the line is taken when nothing overflowed. Example:
               // with splitChar ' ' and "ab cd" overflowing at 'd', "ab" is emitted and scanning
               // resumes at 'c'.
               if (i < end && space >= start) {
                  wrappedLines.add(line.substring(start, space));
                  start = space + 1;
               } else {
                  wrappedLines.add(line.substring(start, i));
                  start = i;
               }
            }
         }

         return (String[])wrappedLines.toArray();
      }
   }

   /**
    * Reads name + ".sprites" and loads the atlas from name + ".png". Parsing needs each entry's
    * attributes in the order name, x, y, w, h, fx, fy, and a font without a "B" glyph makes the
    * last lines throw.
    */
   public BitmapFont(String name) throws IOException {
      String data = FileUtil.readFile(name + ".sprites");
      int sprCount = 0;
      int id = 0;

      // Counts the <spr tags so the loop below knows how many entries to read.
      while ((id = data.indexOf("<spr", id + 1)) != -1) {
         sprCount++;
      }

      this.atlas = new TextBoxRenderer(name + ".png");
      id = 0;

      for (int i = 0; i < sprCount; i++) {
         // 11 is the length of <spr name=" so nameStart points at the first character of the name,
         // which ends at the last quote before the x= attribute.
         int nameStart = data.indexOf("<spr name=\"", id) + 11;
         id = data.lastIndexOf('"', data.indexOf("x=", nameStart));
         String sprName = data.substring(nameStart, id);
         // An empty name is stored under the double-quote key; a whitespace-only name is skipped,
         // so those characters fall back to spaceWidth.
         if (sprName.equals("")) {
            sprName = "\"";
         } else if (sprName.trim().equals("")) {
            continue;
         }

         // Each attribute is searched from the previous one's start and skipped past its opening
         // quote (3 for x=", 4 for fx="); id is left on the closing quote of fy so the next
         // entry's search starts after it.
         int xStart = data.indexOf("x=\"", nameStart) + 3;
         int sprX = Integer.parseInt(data.substring(xStart, data.indexOf("\"", xStart)));
         int yStart = data.indexOf("y=\"", xStart) + 3;
         int sprY = Integer.parseInt(data.substring(yStart, data.indexOf("\"", yStart)));
         int wStart = data.indexOf("w=\"", yStart) + 3;
         int sprWidth = Integer.parseInt(data.substring(wStart, data.indexOf("\"", wStart)));
         int hStart = data.indexOf("h=\"", wStart) + 3;
         int sprHeight = Integer.parseInt(data.substring(hStart, data.indexOf("\"", hStart)));
         int fxStart = data.indexOf("fx=\"", hStart) + 4;
         int sprFx = Integer.parseInt(data.substring(fxStart, data.indexOf("\"", fxStart)));
         int fyStart = data.indexOf("fy=\"", fxStart) + 4;
         id = data.indexOf("\"", fyStart);
         int sprFy = Integer.parseInt(data.substring(fyStart, id));
         // Entries with zero width or height get no glyph and so draw as a spaceWidth gap.
         if (sprWidth != 0 && sprHeight != 0) {
            Glyph g = new Glyph();
            g.region = TextBoxRenderer.createRegion(this.atlas, sprX, sprY, sprWidth, sprHeight);
            TextBoxRenderer region = g.region;
            region.name = region.name + " > " + sprName;
            // Downscaled regions take two thirds of the listed advance and offset, so fx 30
            // becomes an advance of 20.0.
            if (g.region.downscaled) {
               g.advance = sprFx * 2 / 3.0F;
               g.offsetY = sprFy * 2 / 3.0F;
            } else {
               g.advance = sprFx;
               g.offsetY = sprFy;
            }

            this.glyphs.put(sprName, g);
         }
      }

      // spaceWidth is the width of the "1" region; if that read throws, such as when the font has
      // no "1", the "B" region width is used instead.
      try {
         this.spaceWidth = ((Glyph)this.glyphs.get("1")).region.getWidth();
      } catch (Exception e) {
         this.spaceWidth = ((Glyph)this.glyphs.get("B")).region.getWidth();
      }

      this.lineHeight = ((Glyph)this.glyphs.get("B")).region.getHeight();
      this.baseline = ((Glyph)this.glyphs.get("B")).offsetY;
   }

   /**
    * Runs the full load, then replaces spaceWidth with the width of oneGlyph's region, again
    * falling back to "B".
    */
   public BitmapFont(String name, String oneGlyph) throws IOException {
      this(name);

      try {
         this.spaceWidth = ((Glyph)this.glyphs.get(oneGlyph)).region.getWidth();
      } catch (Exception e) {
         this.spaceWidth = ((Glyph)this.glyphs.get("B")).region.getWidth();
      }

      this.lineHeight = ((Glyph)this.glyphs.get("B")).region.getHeight();
      this.baseline = ((Glyph)this.glyphs.get("B")).offsetY;
   }

   /**
    * Parses the same way as the name-based constructor, but the description comes from sprites and
    * the texture from fontFile.
    */
   public BitmapFont(FileHandle fontFile, FileHandle sprites) throws IOException {
      String data = FileUtil.readHandle(sprites);
      int sprCount = 0;
      int id = 0;

      while ((id = data.indexOf("<spr", id + 1)) != -1) {
         sprCount++;
      }

      this.atlas = new TextBoxRenderer();
      this.atlas.texture = new Texture(fontFile);
      // The atlas sprite spans the whole texture and is flipped vertically before any glyph region
      // is cut from the atlas.
      this.atlas.sprite = new Sprite(this.atlas.texture, 0, 0, this.atlas.texture.getWidth(), this.atlas.texture.getHeight());
      this.atlas.sprite.flip(false, true);
      id = 0;

      for (int i = 0; i < sprCount; i++) {
         int nameStart = data.indexOf("<spr name=\"", id) + 11;
         id = data.lastIndexOf('"', data.indexOf("x=", nameStart));
         String sprName = data.substring(nameStart, id);
         if (sprName.equals("")) {
            sprName = "\"";
         } else if (sprName.trim().equals("")) {
            continue;
         }

         int xStart = data.indexOf("x=\"", nameStart) + 3;
         int sprX = Integer.parseInt(data.substring(xStart, data.indexOf("\"", xStart)));
         int yStart = data.indexOf("y=\"", xStart) + 3;
         int sprY = Integer.parseInt(data.substring(yStart, data.indexOf("\"", yStart)));
         int wStart = data.indexOf("w=\"", yStart) + 3;
         int sprWidth = Integer.parseInt(data.substring(wStart, data.indexOf("\"", wStart)));
         int hStart = data.indexOf("h=\"", wStart) + 3;
         int sprHeight = Integer.parseInt(data.substring(hStart, data.indexOf("\"", hStart)));
         int fxStart = data.indexOf("fx=\"", hStart) + 4;
         int sprFx = Integer.parseInt(data.substring(fxStart, data.indexOf("\"", fxStart)));
         int fyStart = data.indexOf("fy=\"", fxStart) + 4;
         id = data.indexOf("\"", fyStart);
         int sprFy = Integer.parseInt(data.substring(fyStart, id));
         if (sprWidth != 0 && sprHeight != 0) {
            Glyph g = new Glyph();
            g.region = TextBoxRenderer.createRegion(this.atlas, sprX, sprY, sprWidth, sprHeight);
            TextBoxRenderer region = g.region;
            region.name = region.name + " > " + sprName;
            if (g.region.downscaled) {
               g.advance = sprFx * 2 / 3.0F;
               g.offsetY = sprFy * 2 / 3.0F;
            } else {
               g.advance = sprFx;
               g.offsetY = sprFy;
            }

            this.glyphs.put(sprName, g);
         }
      }

      try {
         this.spaceWidth = ((Glyph)this.glyphs.get("1")).region.getWidth();
      } catch (Exception e) {
         this.spaceWidth = ((Glyph)this.glyphs.get("B")).region.getWidth();
      }

      this.lineHeight = ((Glyph)this.glyphs.get("B")).region.getHeight();
      this.baseline = ((Glyph)this.glyphs.get("B")).offsetY;
   }

   /**
    * Releases each glyph region, then the atlas. The null check makes a second call do nothing,
    * and because glyphs is null afterwards, the drawing and measuring methods cannot be used
    * again.
    */
   public void dispose() {
      if (this.glyphs != null) {
         KeyIterator i = this.glyphs.keys();

         while (i.hasNext()) {
            String key = (String)i.next();
            ((Glyph)this.glyphs.get(key)).region.dispose();
            ((Glyph)this.glyphs.get(key)).region = null;
         }

         this.atlas.dispose();
         this.glyphs.clear();
         this.glyphs = null;
      }
   }

   /**
    * Draws white, fully opaque text with the same scale on both axes.
    */
   public void drawSimple(PolygonSpriteBatch batchRef, String text, float x, float y, float scale) {
      this.drawTintedScaled(text, batchRef, x, y, 255, 255, 255, 255, scale);
   }

   public void drawScaled(PolygonSpriteBatch batchRef, String text, float x, float y, float scaleX, float scaleY) {
      this.drawText(text, batchRef, x, y, 255, 255, 255, 255, scaleX, scaleY);
   }

   public void drawTinted(PolygonSpriteBatch batchRef, String text, float x, float y, float scale, int r, int g, int b, int a) {
      this.drawTintedScaled(text, batchRef, x, y, r, g, b, a, scale);
   }

   public void drawTintedScaled(String text, PolygonSpriteBatch batchRef, float x, float y, int r, int g, int b, int a, float scale) {
      this.drawText(text, batchRef, x, y, r, g, b, a, scale, scale);
   }

   /**
    * Each call first hands the text, position, horizontal scale and spaceWidth to
    * RenderHelper.Typesetter.record, then lays glyphs out left to right from x.
    */
   public void drawText(String text, PolygonSpriteBatch batchRef, float x, float y, int r, int g, int b, int a, float scalex, float scaley) {
      RenderHelper.Typesetter.record(text, x, y, scalex, this.spaceWidth);
      Glyph[] glyphs = this.toGlyphs(text);
      float offset = 0.0F;
      int tabs = 0;

      for (int i = 0; i < glyphs.length; i++) {
         if (glyphs[i] == null) {
            offset += this.spaceWidth * scalex;
         } else if (glyphs[i] == Glyph.TAB) {
            // Tab stops come from the tab count, not from the text before the tab: with x = 10,
            // the second tab sets offset to 110, so the next glyph is drawn at 120.
            offset = 50 * ++tabs + x;
         } else {
            // The glyph is placed at y plus (offsetY - baseline) times scaley, so offsetY 12,
            // baseline 10 and scaley 2 put it at y + 4.
            TextBoxRenderer.drawRegion(
               batchRef,
               glyphs[i].region,
               x + offset,
               y + glyphs[i].offsetY * scaley - this.baseline * scaley,
               -1.0F,
               -1.0F,
               -1.0F,
               -1.0F,
               r,
               g,
               b,
               a,
               0.0F,
               0.0F,
               0.0F,
               scalex,
               scaley
            );
            offset += glyphs[i].advance * scalex;
         }
      }
   }

   /**
    * Lays glyphs out as drawText does, with one scale for both axes. Each glyph's position is then
    * rotated by -angle about the pivot (x + pivotX, y + pivotY), truncated to whole units and
    * drawn with the glyph rotated by angle.
    */
   public void drawRotated(String text, PolygonSpriteBatch batchRef, float x, float y, int r, int g, int b, int a, float spriteScale, float pivotX, float pivotY, float angle) {
      RenderHelper.Typesetter.record(text, x, y, spriteScale, this.spaceWidth);
      float ang = -angle;
      float px = x + pivotX;
      float py = y + pivotY;
      Glyph[] glyphs = this.toGlyphs(text);
      float offset = 0.0F;
      int tabs = 0;

      for (int i = 0; i < glyphs.length; i++) {
         if (glyphs[i] == null) {
            offset += this.spaceWidth * spriteScale;
         } else if (glyphs[i] == Glyph.TAB) {
            offset = 50 * ++tabs + x;
         } else {
            float sx = x + offset - px;
            float sy = y + glyphs[i].offsetY * spriteScale - this.baseline * spriteScale - py;
            // Standard 2D rotation of (sx, sy): when cos is 0 and sin is 1, (10, 0) maps to (0,
            // 10).
            float finalX = MathUtil.cos(ang) * sx - MathUtil.sin(ang) * sy;
            float finalY = sx * MathUtil.sin(ang) + sy * MathUtil.cos(ang);
            TextBoxRenderer.drawRegion(
               batchRef,
               glyphs[i].region,
               (int)(finalX + px),
               (int)(finalY + py),
               -1.0F,
               -1.0F,
               -1.0F,
               -1.0F,
               r,
               g,
               b,
               a,
               pivotX,
               pivotY,
               -ang,
               spriteScale,
               spriteScale
            );
            offset += glyphs[i].advance * spriteScale;
         }
      }
   }

   // buf holds consecutive color ranges of six ints: first index, last index, r, g, b, a
   public void drawRanged(String text, PolygonSpriteBatch batchRef, float x, float y, int[] buf, float scalex, float scaley) {
      // Ranges must be ascending. bufferPos moves to the next range only when a drawn glyph or a
      // tab reaches the current range's last index and another range follows, so a range that ends
      // on a gap character never hands over. buf must hold at least one range, since it is read
      // for every non-gap glyph.
      RenderHelper.Typesetter.record(text, x, y, scalex, this.spaceWidth);
      Glyph[] glyphs = this.toGlyphs(text);
      float offset = 0.0F;
      int tabs = 0;
      int bufferPos = 0;

      for (int i = 0; i < glyphs.length; i++) {
         if (glyphs[i] == null) {
            offset += this.spaceWidth * scalex;
         } else {
            int r;
            int g;
            int b;
            int a;
            // Characters outside the current range are white; buf {0, 2, 255, 0, 0, 255} colors
            // indices 0 to 2 red and leaves the rest white.
            if (i >= buf[bufferPos] && i <= buf[bufferPos + 1]) {
               r = buf[bufferPos + 2];
               g = buf[bufferPos + 3];
               b = buf[bufferPos + 4];
               a = buf[bufferPos + 5];
               if (i == buf[bufferPos + 1] && buf.length > bufferPos + 6) {
                  bufferPos += 6;
               }
            } else {
               r = 255;
               g = 255;
               b = 255;
               a = 255;
            }

            if (glyphs[i] == Glyph.TAB) {
               offset = 50 * ++tabs + x;
            } else {
               TextBoxRenderer.drawRegion(
                  batchRef,
                  glyphs[i].region,
                  x + offset,
                  y + glyphs[i].offsetY * scaley - this.baseline * scaley,
                  -1.0F,
                  -1.0F,
                  -1.0F,
                  -1.0F,
                  r,
                  g,
                  b,
                  a,
                  0.0F,
                  0.0F,
                  0.0F,
                  scalex,
                  scaley
               );
               offset += glyphs[i].advance * scalex;
            }
         }
      }
   }

   public void drawInt(String text, PolygonSpriteBatch batchRef, int x, int y, int r, int g, int b, int a) {
      this.drawText(text, batchRef, x, y, r, g, b, a, 1.0F, 1.0F);
   }

   /**
    * Shifts the start by half the scaled width and line height: text 100 wide with line height 20,
    * at scale 2 and x 400, starts at x 300 and y - 20.
    */
   public void drawCentered(PolygonSpriteBatch batchRef, String text, float x, float y, float scale) {
      this.drawSimple(batchRef, text, x - this.measureWidth(text) * scale / 2.0F, y - this.getLineHeight() * scale / 2.0F, scale);
   }

   public void drawCenteredTinted(PolygonSpriteBatch batchRef, String text, float x, float y, float scale, AnimationNames colorName) {
      this.drawTintedScaled(
         text,
         batchRef,
         x - this.measureWidth(text) * scale / 2.0F,
         y - this.getLineHeight() * scale / 2.0F,
         colorName.red,
         colorName.green,
         colorName.blue,
         colorName.alpha,
         scale
      );
   }

   /**
    * Centers on the anchor, using its X scale for width, for height and for drawing.
    */
   public void drawAnchored(PolygonSpriteBatch batchRef, String text, Anchor anchor) {
      float regionW = this.measureWidth(text) * anchor.getScaleX();
      float regionH = this.getLineHeight() * anchor.getScaleX();
      this.drawSimple(batchRef, text, anchor.getCenterX() - regionW / 2.0F, anchor.getCenterY() - regionH / 2.0F, anchor.getScaleX());
   }

   /**
    * Width uses the anchor's X scale and height its Y scale, each times scale; drawing uses the X
    * scale times scale on both axes.
    */
   public void drawAnchoredScaled(PolygonSpriteBatch batchRef, String text, Anchor anchor, float scale) {
      float regionW = this.measureWidth(text) * anchor.getScaleX() * scale;
      float regionH = this.getLineHeight() * anchor.getScaleY() * scale;
      this.drawSimple(batchRef, text, anchor.getCenterX() - regionW / 2.0F, anchor.getCenterY() - regionH / 2.0F, anchor.getScaleX() * scale);
   }

   /**
    * Returns one entry per char of text: the glyph for that character, the Glyph.TAB marker for
    * every tab whatever the map holds, or null when no glyph exists. The draw methods treat null
    * as a spaceWidth gap.
    */
   public Glyph[] toGlyphs(String text) {
      Glyph[] buffer = new Glyph[text.length()];

      for (int i = 0; i < text.length(); i++) {
         buffer[i] = (Glyph)this.glyphs.get(String.valueOf(text.charAt(i)));
         if (text.charAt(i) == '\t') {
            buffer[i] = Glyph.TAB;
         }
      }

      return buffer;
   }

   public int getLineHeight() {
      return this.lineHeight;
   }

   /**
    * Sums unscaled advances and adds spaceWidth for characters without a glyph, tabs included,
    * since no whitespace name is loaded. The total is truncated after each glyph, so advances of
    * 20.67 and 20.67 give 40, not 41.
    */
   public int measureWidth(String text) {
      int w = 0;

      for (int i = 0; i < text.length(); i++) {
         Glyph g = (Glyph)this.glyphs.get(String.valueOf(text.charAt(i)));
         if (g == null) {
            w += this.spaceWidth;
         } else {
            w = (int)(w + g.advance);
         }
      }

      return w;
   }
}
