/*
 * Represents a rectangular screen element centered on (x, y) that can be hit-tested and drawn. The
 * factory methods build an invisible hit area, a sprite widget showing one region, or a text box.
 * left, right, bottom and top are derived from the center, size, scale and padding by
 * updateBounds. setPosition and setScale call updateBounds, so the bounds stay current only when
 * position and scale change through those setters. draw chooses its output from kind.
 */
package ui.text;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class Widget {
   public float x;
   public float y;
   /**
    * Hit-test bounds set by updateBounds and pad; they are not updated when x, y, width or scale
    * are assigned directly.
    */
   public float left;
   public float right;
   public float top;
   public float bottom;
   public float width;
   public float height;
   /**
    * Padding last given to pad; updateBounds adds it back after recomputing the bounds.
    */
   public float padX;
   public float padY;
   public float scale = 1.0F;
   public float scaleY = 1.0F;
   public float rotation;
   public float alphaScale = 1.0F;
   public boolean visible;
   // 0 = invisible hit area, 3 = outlined text box, anything else = sprite
   public short kind;
   /**
    * Frames for sprite widgets; draw uses regions[frame].
    */
   public TextBoxRenderer[] regions;
   public int frame;
   public int id;
   public String text;

   public Widget(int id) {
      this.id = id;
   }

   /**
    * Truncates the position to int before building a sprite widget sized to the sprite.
    */
   public static Widget createAt(int id, float x, float y, TextBoxRenderer sprite) {
      return createAtInt(id, (int)x, (int)y, sprite);
   }

   public static Widget createAtInt(int id, int x, int y, TextBoxRenderer sprite) {
      return createSized(id, x, y, sprite, sprite.getWidth(), sprite.getHeight());
   }

   public static Widget createSized(int id, int x, int y, TextBoxRenderer sprite, float width, float height) {
      Widget widget = createBlank(id, x, y, width, height);
      TextBoxRenderer[] arr = new TextBoxRenderer[]{sprite};
      widget.regions = arr;
      widget.frame = 0;
      widget.kind = 1;
      widget.visible = true;
      return widget;
   }

   /**
    * Width and height are set before setPosition because updateBounds reads them; no regions are
    * set, since the text box draws without them.
    */
   public static Widget createText(int id, String text, float x, float y, int w, int h) {
      Widget widget = new Widget(id);
      widget.width = w;
      widget.height = h;
      widget.setPosition(x, y);
      widget.kind = 3;
      widget.visible = true;
      widget.text = text;
      return widget;
   }

   /**
    * Width and height are truncated to whole units; as kind 0, the widget draws nothing even if it
    * is made visible.
    */
   public static Widget createBlank(int id, int x, int y, float width, float height) {
      Widget widget = new Widget(id);
      widget.width = (int)width;
      widget.height = (int)height;
      widget.setPosition(x, y);
      widget.kind = 0;
      widget.visible = false;
      return widget;
   }

   /**
    * Bounds span width * scale and height * scale around the center, then pad widens them: x 100,
    * width 40, scale 1.5 and padX 5 give left 65 and right 135.
    */
   public final void updateBounds(float scale) {
      this.left = this.x - this.width * scale / 2.0F;
      this.right = this.x + this.width * scale / 2.0F;
      this.bottom = this.y - this.height * scale / 2.0F;
      this.top = this.y + this.height * scale / 2.0F;
      this.pad(this.padX, this.padY);
   }

   /**
    * Uses strict comparisons, so points exactly on an edge are outside.
    */
   public boolean contains(float tx, float ty) {
      return tx > this.left && tx < this.right && ty > this.bottom && ty < this.top;
   }

   /**
    * Exceptions are swallowed, so widgets without regions, such as text boxes and blank ones, can
    * be disposed too.
    */
   public void dispose() {
      try {
         for (int i = 0; i < this.regions.length; i++) {
            this.regions[i].dispose();
         }
      } catch (Exception ignored) {
      }

      this.regions = null;
   }

   /**
    * Widens the current bounds, so calling it twice without updateBounds in between adds the
    * padding twice.
    */
   public void pad(float padX, float padY) {
      this.padX = padX;
      this.padY = padY;
      this.left -= padX;
      this.right += padX;
      this.bottom -= padY;
      this.top += padY;
   }

   public float getX() {
      return this.x;
   }

   public float getY() {
      return this.y;
   }

   public void draw(PolygonSpriteBatch batch) {
      if (this.visible) {
         // Java matches case 3 even though default comes first, so only kinds 0 and 3 skip the
         // sprite branch. Sprites are drawn centered using the region's own size, rotated about
         // its center and scaled evenly by scale.
         switch (this.kind) {
            case 0:
               break;
            default:
               TextBoxRenderer.drawTransformed(
                  batch,
                  this.regions[this.frame],
                  this.x - this.regions[this.frame].getWidth() / 2.0F,
                  this.y - this.regions[this.frame].getHeight() / 2.0F,
                  this.regions[this.frame].getWidth() / 2.0F,
                  this.regions[this.frame].getHeight() / 2.0F,
                  this.rotation,
                  this.scale,
                  this.scale
               );
               break;
            case 3:
               // The text box is a white fill with a one-unit red border, plus red text centered
               // on (x, y) using the shared TextBoxRenderer.font without scaling.
               int textWidth = TextBoxRenderer.font.measureWidth(this.text);
               int textHeight = TextBoxRenderer.font.getLineHeight();
               TextBoxRenderer.fillRect(batch, this.left, this.bottom, this.right - this.left, this.top - this.bottom, 255, 255, 255, 255);
               TextBoxRenderer.drawLine(batch, this.left, this.bottom, this.right, this.bottom, 1, 255, 0, 0, 255);
               TextBoxRenderer.drawLine(batch, this.right, this.bottom, this.right, this.top, 1, 255, 0, 0, 255);
               TextBoxRenderer.drawLine(batch, this.left, this.bottom, this.left, this.top, 1, 255, 0, 0, 255);
               TextBoxRenderer.drawLine(batch, this.left, this.top, this.right, this.top, 1, 255, 0, 0, 255);
               TextBoxRenderer.drawString(
                  batch, this.text, (int)(this.x - textWidth / 2.0F), (int)(this.y - textHeight / 2.0F), 255, 0, 0, 255
               );
         }
      }
   }

   public void setPosition(float x, float y) {
      this.x = x;
      this.y = y;
      this.updateBounds(this.scale);
   }

   public void setRotation(float rot) {
      this.rotation = rot;
   }

   public void setScale(float scale) {
      this.scale = scale;
      this.updateBounds(scale);
   }

   /**
    * Only width, left and right are set from textWidth times scale; top, bottom and padding stay
    * as they were.
    */
   public void setText(String text, float textWidth) {
      this.text = text;
      this.width = (int)(textWidth * this.scale);
      this.left = (int)(this.x - textWidth * this.scale / 2.0F);
      this.right = (int)(this.x + textWidth * this.scale / 2.0F);
   }

   public void clearState() {
   }

   @Override
   public String toString() {
      return super.toString() + " ID : " + this.id;
   }
}
