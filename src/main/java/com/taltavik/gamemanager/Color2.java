/*
 * Holds one RGBA colour as four public, mutable short channels, plus shared constant colours whose
 * channels run 0 to 255, with alpha 255 for opaque and 0 for transparent.
 */
package com.taltavik.gamemanager;

public class Color2 {
    public static final Color2 WHITE = new Color2(255, 255, 255, 255);
    public static final Color2 RED = new Color2(255, 0, 0, 255);
    public static final Color2 BLUE = new Color2(0, 0, 255, 255);
    public static final Color2 YELLOW = new Color2(255, 255, 0, 255);
    public static final Color2 LIGHT_GRAY = new Color2(211, 211, 211, 255);
    public static final Color2 MAROON = new Color2(128, 0, 0, 255);
    public static final Color2 GREEN = new Color2(0, 255, 0, 255);
    public static final Color2 BLACK = new Color2(0, 0, 0, 255);
    public static final Color2 CLEAR = new Color2(0, 0, 0, 0);
    /**
     * The screen's clear colour behind every view.
     */
    public static final Color2 background = BLACK;
    public boolean reset_flag = false;


    public short red;
    public short green;
    public short blue;
    public short alpha;

    /**
     * Defaults to opaque white, the same channel values as WHITE.
     */
    public Color2() {
        this.red = (short)255;
        this.green = (short)255;
        this.blue = (short)255;
        this.alpha = (short)255;
    }

    public void reset() {
        if(reset_flag)
            return;

        this.reset_flag = false;
    }


    @Override
    public String toString() {
        return "Color (" + red + "," + green + "," + blue + "," + alpha + ")";
    }

    /**
     * Java bytes are signed, so any byte above 127 arrives negative: (byte)200 is stored as -56,
     * not 200.
     */
    public Color2(byte r, byte g, byte b, byte a) {
        this.red = (short)r;
        this.green = (short)g;
        this.blue = (short)b;
        this.alpha = (short)a;
    }

    /**
     * Narrows each int to short with no clamping, so 300 stays 300 rather than being limited to
     * 255.
     */
    public Color2(int r, int g, int b, int a) {
        this.red = (short)r;
        this.green = (short)g;
        this.blue = (short)b;
        this.alpha = (short)a;
    }

    /**
     * Copies the four channels only; the new colour's reset_flag starts false whatever the source
     * holds.
     */
    public Color2(Color2 copy) {
        this.red = copy.red;
        this.green = copy.green;
        this.blue = copy.blue;
        this.alpha = copy.alpha;
    }
}
