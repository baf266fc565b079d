/*
 * Holds a credits section: an uppercase title and child components laid out below it in order.
 * layout sets each child's start from the previous child's end and sets this category's end, and
 * draw centers the title and draws each child. Font and spacing are static and shared by every
 * category, so setFont must be called before layout or draw.
 */
package com.taltavik.newgameproject.views;

import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.platform.ArrayList;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

import java.util.Locale;

public class CreditCategory extends CreditComponent {

    public ArrayList<CreditComponent> children = new ArrayList<>();
    public String title;
    /**
     * Shared by every category; resetFont and deallocate clear it.
     */
    public static GameFont font;
    public static int fontSize;
    public boolean disposing = false;

    public CreditCategory(String title) {
        // Locale.ENGLISH keeps the uppercase result the same on every device locale.
        this.title = title.toUpperCase(Locale.ENGLISH);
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
        CreditCategory.font = font;
        CreditCategory.fontSize = fontSize;
    }

    @Override
    public void dispose() {
        // The flag stops a nested dispose call on this category from running the cleanup twice.
        if (disposing) return;
        disposing = true;

        if (children != null) {

            for (int i = 0; i < children.size(); i++) {
                if (children.get(i) == null)continue;
                children.get(i).dispose();
            }

            children.clear();
        }

        children=null;
        super.dispose();
        disposing = false;
    }

    @Override
    public void addChild(CreditComponent child) {
        children.add(child);
    }

    @Override
    public void draw(PolygonSpriteBatch g) {

        final float SCALE = 1.1f;

        float scaledWidth = getFont().measureWidth(title) * SCALE;
        // The title, measured at 1.1 scale, is centered on frameRate/2, which serves as the
        // horizontal center.
        int x = (int) ((GameManager.frameRate / 2) - scaledWidth / 2);

        getFont().drawTinted(title, g, x, (int) getStartY(), 255, 255, 255, 255, SCALE);

        for (int i = 0; i < children.size(); i++) {
            CreditComponent component = getChild(i);
            component.draw(g);
        }
    }

    @Override
    public void layout(float startY) {

        this.startY = startY;

        // Children start one line height plus fontSize below the title, and the last child gets
        // fontSize of padding after it. Example: startY 100, line height 40, fontSize 10 puts the
        // first child at 150, and a last child ending at 300 gives endY 310.
        float end = startY + getFont().getLineHeight() + fontSize;

        for (int i = 0; i < children.size(); i++) {
            CreditComponent component = getChild(i);

            component.layout(end);
            end = component.getEndY();

            if (i == children.size() - 1)
                end += fontSize;
        }

        // With no children, endY is just the title block: startY + line height + fontSize.
        this.endY = end;
    }

    public CreditComponent getChild(int index) {
        return children.get(index);
    }

    public GameFont getFont() {
        return font;
    }
}
