/*
 * Holds one text string with its font, tint, anchor and scale, and draws it either as a wrapped
 * TextBlock once layout has run or as a single centred line.
 */
package app.textbox;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

import R.Anchor;
import ui.text.TextFont;
import ui.text.Tint;

public class TextItem {
    public String text;
    public float x, y;
    public Tint tint;
    public Anchor anchor;
    public TextFont font;
    public float scale = 1;
    public TextBlock block;

    public TextItem(String text) {
        this.text = text;
    }

    /**
     * font and anchor must be set first, since anchor.getScale() is read; the block's scale is the
     * anchor scale times this item's scale.
     */
    public void layout(float width_, int lineSpacing) {
        block = new TextBlock(font, (int) width_, text, 1, 4, anchor.getScale() * scale, lineSpacing, null, null);
    }

    public void draw(PolygonSpriteBatch batch, float alpha) {
        if (block != null) {
            block.drawAnchored(batch, anchor, alpha, tint);
        } else {
            // Without a block, the anchor's position and scale take precedence over x and y, and
            // alpha is multiplied into the draw scale rather than the tint.
            if (anchor != null)
                font.drawCenteredTinted(batch, text, anchor.getX(), anchor.getY(), scale * alpha * anchor.getScale(), tint);
            else
                font.drawCenteredTinted(batch, text, x, y, scale * alpha, tint);
        }
    }
}
