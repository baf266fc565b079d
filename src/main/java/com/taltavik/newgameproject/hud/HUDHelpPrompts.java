/*
 * Holds four prompt bitmaps and three shown flags in static fields shared across the game.
 * deallocate and disposeAll both hide the prompts, dispose each bitmap that is set and then null
 * its field, so repeated calls skip bitmaps already released. show runs onHide, then
 * setVisible(true), then onShow, in that order.
 */
package com.taltavik.newgameproject.hud;

import com.taltavik.gamemanager.Point;
import com.taltavik.platform.Bitmap;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class HUDHelpPrompts
{
    public static Bitmap promptOne;
    public static Bitmap promptTwo;
    public static Bitmap promptThree;
    public static Bitmap promptFour;
    /**
     * These flags start false, and the clear methods only reset them to false; nothing in this
     * class sets them true.
     */
    public static boolean promptOneShown = false;
    public static boolean promptTwoShown = false;
    public static boolean promptThreeShown = false;
    public static void deallocate()
    {
        setVisible(false);
        if (promptOne != null) promptOne.dispose();
        if (promptTwo != null) promptTwo.dispose();
        if (promptThree != null) promptThree.dispose();
        if (promptFour != null) promptFour.dispose();
        // Nulling each field after disposal makes the null checks above skip it on a later call to
        // either disposal method.
        promptOne = null;
        promptTwo = null;
        promptThree = null;
        promptFour = null;

    }

    public static void show()
    {
        // The hide hook runs before visibility is switched on, so each show is preceded by a hide.
        onHide();
        setVisible(true);
        onShow();
    }

    public static void disposeAll()
    {
        setVisible(false);
        if (promptOne != null) promptOne.dispose();
        promptOne = null;
        if (promptTwo!= null) promptTwo.dispose();
        promptTwo = null;
        if (promptThree != null) promptThree.dispose();
        promptThree = null;
        if (promptFour != null) promptFour.dispose();
        promptFour = null;


    }

    public static void onShow()
    {
    }

    public static void clearPromptOneShown()
    {
        promptOneShown = false;
    }

    public static void clearPromptTwoShown()
    {
        promptTwoShown = false;
    }

    public static void clearPromptThreeShown()
    {
        promptThreeShown = false;
    }


    public static void onHide()
    {
    }

    public static void setVisible(boolean visibility)
    {
    }
    public static void drawPromptOne(PolygonSpriteBatch g, Point position)
    {
    }
    public static void drawPromptTwo(PolygonSpriteBatch g, Point position)
    {
    }
    public static void drawPromptThree(PolygonSpriteBatch g, Point position)
    {
    }

}
