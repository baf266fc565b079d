/*
 * Holds the bitmaps and font for the gun slot HUD and derives its layout from the slot background
 * size. The constructor loads the images first, because slotX and slotY read the background
 * bitmap's dimensions. selectBullet picks the displayed bullet image from one of three
 * integer-keyed maps, and dispose releases the font, every mapped bitmap and the fixed images.
 */
package hud;

import debug.Debug;
import util.BoosterMap;
import util.KeyIterator;

import com.taltavik.gamemanager.BitmapFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.GameBootstrap;
import com.taltavik.newgameproject.ShopPanel;
import com.taltavik.platform.Bitmap;

import java.io.IOException;

public class GunSlotHud {
    public Bitmap slotBackground;
    public Bitmap goldenSlotBackground;
    public Bitmap currentBulletImage;
    public Bitmap slotFrameImage;
    public BitmapFont gunSlotFont;
    public BoosterMap bulletImagesFirst;
    public BoosterMap bulletImagesSecond;
    public BoosterMap bulletImagesThird;
    public Bitmap quickBuyImage;
    /**
     * This flag is static, so all instances share it, and each construction resets it to false.
     */
    public static boolean bulletModeActive;
    public final float slotWidth = 27;
    public boolean isLoaded;
    public final float scale;
    public final float slotHeight;
    public final float slotSpacing;
    public final float slotOffsetY;


    public final float rightEdgeX;
    public float slotX;
    public float slotY;
    public float marginX;
    public float marginY;

    public GunSlotHud() {
        isLoaded = false;
        // Must run before the layout fields below, which read slotBackground's width and height.
        loadImages();
        bulletModeActive = false;

        scale = 1.0f;
        slotHeight = 70;
        slotSpacing = 160;
        slotOffsetY = 20;

        // Both offsets are 70% of the background size, so a 100 by 80 background gives slotX 70
        // and slotY 56.
        slotX = slotBackground.getWidth() * 0.7f;
        slotY = slotBackground.getHeight() * 0.7f;

        // With slotX 70, the right edge lies 49 units left of GameManager.frameCounter.
        rightEdgeX = GameManager.frameCounter - slotX * 0.7f;


        // With slotY 56, marginX is 15.12 and marginY is 14.
        marginX = 0.27f * slotY;
        marginY = slotY * 0.25f;

        // This assigns ShopPanel's static font, so constructing this HUD changes the font
        // ShopPanel uses.
        ShopPanel.font = GameBootstrap.font2;
    }
    public static void releaseStatic() {
    }

    public void dispose() {
        gunSlotFont.dispose();
        gunSlotFont = null;


        // Each map is walked key by key, and every value is cast to Bitmap and disposed, so the
        // maps must hold only bitmaps.
        KeyIterator keys = bulletImagesFirst.keys();
        while (keys.hasNext()) {
            Integer bulletName = (Integer) keys.key();
            ((Bitmap) bulletImagesFirst.get(bulletName)).dispose();
            keys.advance();
        }
        keys = bulletImagesSecond.keys();
        while (keys.hasNext()) {
            Integer bulletName = (Integer) keys.key();
            ((Bitmap) bulletImagesSecond.get(bulletName)).dispose();
            keys.advance();
        }
        keys = bulletImagesThird.keys();
        while (keys.hasNext()) {
            Integer bulletName = (Integer) keys.key();
            ((Bitmap) bulletImagesThird.get(bulletName)).dispose();
            keys.advance();
        }
        bulletImagesFirst.clear();
        bulletImagesThird = null;
        bulletImagesFirst = null;
        bulletImagesSecond = null;
        quickBuyImage.dispose();
        quickBuyImage = null;
        slotBackground.dispose();
        goldenSlotBackground.dispose();
        if (slotFrameImage != null) slotFrameImage.dispose();
        slotBackground = null;
        if (currentBulletImage != null) {
            currentBulletImage.dispose();
        }
        currentBulletImage = null;
        slotFrameImage = null;

        currentBulletImage = null;
    }

    public void onUpdate() {
    }


    /**
     * The method is final because the constructor calls it. The three bullet maps start empty
     * here.
     */
    public final void loadImages() {
        if (goldenSlotBackground == null) { slotBackground = new Bitmap("Images/GUI/GamePlayView/HUD/slotBG.png"); }
        if (goldenSlotBackground == null) { goldenSlotBackground = new Bitmap("Images/GUI/GamePlayView/HUD/slotBG_golden.png"); }
        try {
            if (gunSlotFont == null) gunSlotFont = new BitmapFont("Images/GUI/GamePlayView/HUD/gunSlotFont");
        } catch (IOException e) {
            if (GameBootstrap.debugLogging)
                e.printStackTrace();
        }
        // Unlike the guarded loads above, the quick-buy image and the three maps are replaced on
        // every call.
        quickBuyImage = new Bitmap("Images/GUI/GamePlayView/HUD/quickBuy.png");
        bulletImagesFirst = new BoosterMap();
        bulletImagesSecond = new BoosterMap();
        bulletImagesThird = new BoosterMap();
    }


    public void clearBullet() {
        currentBulletImage = null;
    }

    public void selectBullet(int rideName) {
        // Only the third map is searched. An unknown key logs at level 2 and keeps the previous
        // image.
        if (bulletImagesThird.containsKey(rideName)) {
            currentBulletImage = (Bitmap) bulletImagesThird.get(rideName);
        } else {
            Debug.log("COULD NOT FIND BULLET IMAGe FOR RIDE: " + rideName, (short) 2);
        }
    }


}
