package com.taltavik.gamemanager;

import com.taltavik.platform.Bitmap;

/**
 * One glyph of a GameFont: its image, how far the cursor moves after it and its vertical offset
 * from the baseline. TAB marks a tab character.
 */
public class FontSprite {

    public static final FontSprite TAB = new FontSprite();

    public Bitmap bitmap;
    public float advance;
    public float offsetY;
}
