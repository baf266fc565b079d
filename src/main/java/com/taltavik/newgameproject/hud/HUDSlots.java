/*
 * Holds the HUD weapon-slot graphics. These are the normal and golden slot backgrounds, a slot
 * font and a quick-buy icon, plus three integer-keyed icon maps. One of them, rideBulletIcons,
 * supplies the current bulletIcon for a ride. loadImages must run before the sizes are read and
 * before deallocate, which disposes all the map bitmaps and then the single ones.
 */
package com.taltavik.newgameproject.hud;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.QuickShop;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;

import java.io.IOException;

public class HUDSlots {

    public Bitmap slotBg, slotBgGolden;
    public DictionaryKeyValue<Integer, Bitmap> slotIcons;
    public DictionaryKeyValue<Integer, Bitmap> bulletIcons;
    public DictionaryKeyValue<Integer, Bitmap> rideBulletIcons;
    public GameFont font;
    public Bitmap bulletIcon;
    public Bitmap extraIcon;
    public float slotWidth, slotHeight;
    public Bitmap quickBuyIcon;


    public HUDSlots() {
        loadImages();

        // Slots are drawn at 70% of the background art; a 100x80 slotBg gives 70x56.
        slotWidth = slotBg.getWidth() * 0.7f;
        slotHeight = slotBg.getHeight() * 0.7f;

        int frameRate = GameManager.frameRate;
        // The constructor also points QuickShop's price font at Game.tertiaryFont as a side
        // effect.
        QuickShop.priceFont = Game.tertiaryFont;
    }

    /**
     * Only drops the reference; the bitmap stays owned by the map it came from and is disposed
     * there.
     */
    public void clearBulletIcon()
    {
        bulletIcon = null ;
    }
    public final void loadImages()
    {

        if(slotBgGolden == null)
        slotBg = new Bitmap("Images/GUI/GamePlayView/HUD/slotBG.png");
        if(slotBgGolden == null)
        slotBgGolden = new Bitmap("Images/GUI/GamePlayView/HUD/slotBG_golden.png");
        try {
            // The font is loaded only once. If reading it throws IOException, font stays null, and
            // the stack trace is printed only when debug logging is on.
            if(font == null)
                font = new GameFont("Images/GUI/GamePlayView/HUD/gunSlotFont");
        }
        catch (IOException e) {
            if (Game.isDebugLogging) {
                e.printStackTrace();
            }
        }

        quickBuyIcon = new Bitmap("Images/GUI/GamePlayView/HUD/quickBuy.png");

        // Each call replaces the three maps with new empty ones.
        slotIcons = new DictionaryKeyValue<Integer, Bitmap>();
        bulletIcons = new DictionaryKeyValue<Integer, Bitmap>();
        rideBulletIcons = new DictionaryKeyValue<Integer, Bitmap>();

    }



    /**
     * An unknown rideID keeps the current bulletIcon and logs at level 2.
     */
    public void setRideBulletIcon(int rideID)
    {
        if(rideBulletIcons.containsKey(rideID))
        {
            bulletIcon = rideBulletIcons.get(rideID);
        }
        else Debug.log("COULD NOT FIND BULLET IMAGe FOR RIDE: "+rideID, (short) 2);
    }


    /**
     * font is dereferenced without a check, so it must be set before this runs.
     * The icon maps are emptied or dropped after their bitmaps are disposed.
     */
    public void deallocate() {
        font.dispose();
        font = null;
        Iterator iter = slotIcons.iterator();
        while(iter.hasNext()){
            ((Bitmap) ((DictionaryKeyValue) slotIcons).get(iter.next())).dispose();
            iter.advance();
        }

        iter = bulletIcons.iterator();
        while(iter.hasNext()){
            ((Bitmap) ((DictionaryKeyValue) bulletIcons).get(iter.next())).dispose();
            iter.advance();
        }

        iter = rideBulletIcons.iterator();
        while(iter.hasNext()){
            Bitmap rideIcon = (Bitmap) ((DictionaryKeyValue) rideBulletIcons).get(iter.next());
            // Clearing bulletIcon here keeps the later bulletIcon.dispose() from freeing a ride
            // bitmap a second time.
            if (rideIcon == bulletIcon) {
                bulletIcon = null;
            }
            rideIcon.dispose();
            iter.advance();
        }
        slotIcons.clear();
        rideBulletIcons = null;
        slotIcons = null;
        bulletIcons = null;
        quickBuyIcon.dispose();
        quickBuyIcon = null;
        slotBg.dispose();
        slotBgGolden.dispose();
        if (extraIcon != null) extraIcon.dispose();
        slotBg = null;
        if (bulletIcon!=null) {
            bulletIcon.dispose();
        }
        bulletIcon = null;
        extraIcon = null;
        bulletIcon=null;
    }

    public static void registerHooks() {

    }

    public void refreshSlots() {
    }
}
