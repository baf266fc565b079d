/*
 * Holds a set of tip texts and a screen position: create builds an instance at (x, y) and fills
 * lines with seven tips of two lines each. release drops the lines and releases the position Point
 * behind a reentry flag, while deallocate only drops both references without releasing the Point.
 */
package com.taltavik.newgameproject.screens;

import com.taltavik.gamemanager.ColorRGBA;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.Point;
import com.taltavik.platform.PlatformService;

public class TipMessage
{

    public String title;

    /**
     * Each entry is one tip, split into two display lines.
     */
    public String[][] lines;

    public Point position;


    public boolean disposed = false;

    public static TipMessage create(GameFont font, int x, int y)
    {
        TipMessage message = new TipMessage(font, x, y);
        message.loadLines();

        return message;
    }

    public TipMessage(final GameFont font, final int x, final int y)
    {
        new ColorRGBA(255,255,255,255);
        new ColorRGBA(255,255,255,255);
        this.position = new Point();
        this.position.x = x;
        this.position.y = y;
    }

    public void release()
    {

        // The flag blocks reentry while releasing and is cleared at the end, so a later release
        // runs again and finds position already null.
        if(disposed){
            return;
        }

        disposed = true;
        this.lines = null;

        if(this.position != null)
            this.position.release();
        this.position = null;

        disposed = false;
    }

    public final void loadLines()
    {
        lines = new String[][]{{"Spend your earned cash in Armory to buy additional", "lives and stronger weapons."},
                {"Enemies become stronger when you advance in the game buy", "new guns or upgrade the ones you have if things get hard."},
                {"Armory has many useful power ups and guns which can", "ease your journey." },
                {"Enemies become stronger when you advance in the game buy", "new guns or upgrade the ones you have if things get hard."},
                {"If you cannot afford a new gun, consider upgrading the", "one you have." },
                {"Use AirStrike gadget to summon several missiles to kill", "all enemies in the screen."},
                {"Enemies become stronger when you advance in the game buy", "new guns or upgrade the ones you have if things get hard."},
        };
        PlatformService.randomIntBelow(lines.length);
    }


    public void deallocate()
    {
        lines = null;

        position = null;
    }

}
