/*
 * Builds the player panel of the HUD. The constructor loads its bitmaps, takes the shared HUD font
 * and places the life bar, combo bar, enemy box, counter and indicator points as fractions of the
 * background bitmap's size, so those points follow the art's dimensions. rideIcon is picked from
 * the rideIcons map by setRideIcon or reset to baseIcon. deallocate disposes each bitmap at most
 * once and then nulls the fields.
 */
package com.taltavik.newgameproject.hud;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.Point;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;

public class HUDPlayerInfo {

    public Bitmap background;
    public Bitmap baseIcon;
    public Bitmap rideIcon;
    public Bitmap extraIcon;
    public Bitmap lifeIcon;
    public Bitmap enemyDeathBoxBg;
    public Bitmap enemyDeathBoxFill;
    public Bitmap enemyDeathBoxFrame;
    public Bitmap rideHealthBarBg;
    public Bitmap rideHealthBarBlueFrame;

    public Point lifeBarPos;
    public Point comboBarPos;
    public Point enemyBoxPos;
    public Point counterPos;

    public Bitmap comboBarFill;
    public Bitmap rideHealthBarFill;

    /**
     * Maps a ride id to its icon; the constructor creates it empty and setRideIcon reads from it.
     */
    public DictionaryKeyValue<Integer,Bitmap> rideIcons ;

    public GameFont font;
    public Point offset;
    public Point[] indicatorPoints;

    /**
     * Bitmaps must be loaded before the layout points because every point is scaled from
     * background's width and height.
     */
    public HUDPlayerInfo() {
        background = new Bitmap("Images/GUI/GamePlayView/HUD/bg.png");
        lifeIcon = new Bitmap("Images/GUI/GamePlayView/HUD/life.png");
        enemyDeathBoxBg = new Bitmap("Images/GUI/GamePlayView/HUD/enemyDeathBoxBG.png");
        enemyDeathBoxFill = new Bitmap("Images/GUI/GamePlayView/HUD/enemyDeathBoxFill.png");
        enemyDeathBoxFrame = new Bitmap("Images/GUI/GamePlayView/HUD/enemyDeathBoxFrame.png");
        comboBarFill = new Bitmap("Images/GUI/GamePlayView/HUD/comboBarFill.png");

        rideHealthBarBg = new Bitmap("Images/GUI/GamePlayView/HUD/rideHealthBarBG.png");
        rideHealthBarFill = new Bitmap("Images/GUI/GamePlayView/HUD/rideHealthBarFill.png");
        rideHealthBarBlueFrame = new Bitmap("Images/GUI/GamePlayView/HUD/rideHealthBarBlueFrame.png");

        // font is the same object as HUDManager.font, so deallocate disposing it acts on that
        // shared font.
        font = HUDManager.font;
        offset = new Point(5, 0);
        // For a 400x100 background: lifeBarPos (0, 65), comboBarPos (238, 54), enemyBoxPos (72,
        // 71), and counterPos (192, 82), whose y is enemyBoxPos.y plus 11.
        lifeBarPos = new Point(0, background.getHeight() * 0.65f);
        comboBarPos = new Point(background.getWidth() * 0.595f, background.getHeight() * 0.54f);
        enemyBoxPos = new Point(background.getWidth() * 0.18f, background.getHeight() * 0.71f);
        counterPos = new Point(background.getWidth() * 0.48f, (enemyBoxPos.y + 11));

        // Must come after comboBarPos is set and enemyDeathBoxBg is loaded, because
        // initIndicatorPoints reads both.
        initIndicatorPoints();

        // sizes are queried here but their values are not used
        background.getWidth();
        background.getHeight();
        background.getWidth();
        background.getHeight();
        lifeIcon.getWidth();
        lifeIcon.getHeight();
        rideIcons = new DictionaryKeyValue<Integer, Bitmap>();

    }

    /**
     * Makes rideIcon share baseIcon, which tells deallocate not to dispose rideIcon separately.
     */
    public void restoreDefaultIcon(){
        rideIcon=baseIcon;
    }
    /**
     * Lays out five points in a row, 15 apart, starting at comboBarPos shifted by half the enemy
     * death box background size; with comboBarPos (238, 54) and a 20x20 box this gives x = 248,
     * 263, 278, 293, 308 at y = 64.
     */
    public final void initIndicatorPoints()
    {
        indicatorPoints = new Point[5];
        float posX, posY;
        posX = comboBarPos.x + (enemyDeathBoxBg.getWidth() /2);
        posY = comboBarPos.y + (enemyDeathBoxBg.getHeight() /2);
        for(int i=0; i<indicatorPoints.length; i++)
        {
            indicatorPoints[i] = new Point();
            indicatorPoints[i].x = posX + (15 *i);
            indicatorPoints[i].y = posY;
        }
    }

    public void deallocate() {
        background.dispose();
        baseIcon.dispose();
        // rideIcon is disposed here only when it is a different bitmap from baseIcon, so a shared
        // bitmap is freed once.
        if(rideIcon != baseIcon) rideIcon.dispose();
        lifeIcon.dispose();
        if(extraIcon!= null) extraIcon.dispose();
        enemyDeathBoxBg.dispose();
        enemyDeathBoxFill.dispose();
        enemyDeathBoxFrame.dispose();
        rideHealthBarBg.dispose();
        rideHealthBarBlueFrame.dispose();
        comboBarFill.dispose();
        rideHealthBarFill.dispose();
        font.dispose();
        // Any exception in this block stops the loop without a message, and the nulling below
        // still runs.
        try {
            if(rideIcons!= null){
                Iterator iter = rideIcons.iterator();
                while(iter.hasNext()){
                    Bitmap icon = (Bitmap) ((DictionaryKeyValue) rideIcons).get(iter.next());
                    // rideIcon is skipped because it was already handled above, so the same bitmap
                    // is not disposed twice.
                    if(icon != rideIcon) icon.dispose();
                    iter.advance();
                }
                rideIcons.clear();
            }
        }catch (Exception e){}
        background = null;
        baseIcon = null;
        rideIcon = null;
        lifeIcon = null;
        extraIcon = null;
        enemyDeathBoxBg = null;
        enemyDeathBoxFill = null;
        enemyDeathBoxFrame = null;
        rideHealthBarBg = null;
        rideHealthBarBlueFrame = null;
        comboBarFill = null;
        rideIcons = null;
        font = null;
        offset = null;
        lifeBarPos = null;
        rideHealthBarFill = null;
    }

    /**
     * An unknown rideID leaves rideIcon as it was and only writes a log entry at level 2.
     */
    public void setRideIcon(int rideID,boolean baseIcon)
    {
        if(rideIcons.containsKey(rideID))
        {
            rideIcon = rideIcons.get(rideID);
        }
        else Debug.log("COULD NOT FIND ICON FOR RIDE: "+rideID, (short) 2);
    }

    public static void registerHooks() {

    }

    public static void releaseHooks() {

    }
}
