/*
 * Mutable colour whose channels are plain ints; the constructor does no range check, so keeping
 * each channel within 0..255 is up to callers. The shared constants are final references, but
 * their fields are public, so changing one changes it for every user.
 */
package com.taltavik.gamemanager;

/**
 * A colour as 0..255 red, green, blue and alpha, with the shared colours the debug and GUI
 * drawing use.
 */
public class ColorRGBA {

    public static final ColorRGBA DEFAULT = new ColorRGBA(0, 0, 0, 255);
    /**
     * Same object as DEFAULT, not a copy.
     */
    public static final ColorRGBA defaultColor = DEFAULT;
    public static final ColorRGBA defaultText = new ColorRGBA(255, 255, 255, 255);
    public static final ColorRGBA helpText = new ColorRGBA(255, 255, 0, 255);
    public static final ColorRGBA highlight = new ColorRGBA(0, 255, 255, 255);
    public static final ColorRGBA debugColor = new ColorRGBA(255, 0, 0, 255);
    public static final ColorRGBA pointColor = new ColorRGBA(0, 255, 0, 255);

    public int r, g, b, a;

    public ColorRGBA(int r, int g, int b, int a) {
        this.r = r;
        this.g = g;
        this.b = b;
        this.a = a;
    }

    public ColorRGBA(ColorRGBA other) {
        this(other.r, other.g, other.b, other.a);
    }

    public void release() {
        // Zeroing alpha as well leaves transparent black.
        r = g = b = a = 0;
    }
}
