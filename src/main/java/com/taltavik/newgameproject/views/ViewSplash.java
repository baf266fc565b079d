/*
 * Shows a centred splash image while game start-up runs, then leaves for another view. Each
 * loadContent call checks the time since construction, Game.isRemoteConfigLoaded and loadingDone,
 * and calls Game.initializeGameSystems once. It then enters view 500 with level 0 on the first
 * launch, or view 505 otherwise. clearSubViews releases each bitmap and skeleton. deallocate also
 * stops music unless PlayerProfile.firstLaunch is set, and sets ListsToDisposeLists.deferDisposal,
 * which the exit path of ViewLevelSelect clears again.
 */
package com.taltavik.newgameproject.views;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.ListsToDisposeLists;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.player.CommonLootCrateBuilder;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.player.RareLootCrateBuilder;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;

public class ViewSplash extends GameView implements AnimationEventListener
{
    public Bitmap splashImage;
    public Bitmap extraBitmapM;
    public Bitmap extraBitmapN;
    public Bitmap extraBitmapO;
    public Bitmap extraBitmapP;
    public Bitmap extraBitmapQ;
    public Bitmap extraBitmapR;
    public Bitmap extraBitmapT;
    public SpineSkeleton splashSkeleton;
    /**
     * Alpha passed to drawBitmap in render; at 255 the splash is drawn opaque.
     */
    public int fadeAlpha=255;
    public boolean disposed=false;
    /**
     * Static flags; loadingDone lets loadContent move on before the 25-second limit.
     */
    public static boolean loadingDone;
    public static boolean remoteConfigFailed;
    public int frameCounter;
    public long startTime;
    public boolean continueSent;
    /**
     * While true, loadContent does nothing at all, not even the frame count.
     */
    public boolean pendingStart;
    public ArrayList<Stars> stars;
    public boolean levelRequested;
    /**
     * Hashed animation names compared in animationComplete and passed to setAnimation.
     */
    public int enterActionId = PlatformService.hashString("enter");
    public int idleAnimId = PlatformService.hashString("idle");

    public ViewSplash()
    {
        super();
        "Press Ok to continue".toUpperCase();
        Debug.log("hey5");

        // Packing is switched off before the splash bitmap below is created.
        Bitmap.setPacking(Bitmap.Packing.NONE);
        CommonLootCrateBuilder.saveRechargeTime();
        RareLootCrateBuilder.saveDestTime();
        continueSent=false;
        viewId = 516;

        splashImage = new Bitmap("Images/GUI/splashScreen.png");

        loadResources();
        levelRequested=false;
        GameManager.camera.setZoom(1f);
        Debug.log("hey7");
        stars = new ArrayList<>();
        for (int i = 0; i < 15; i++) {
            stars.add(new Stars());
        }
        new ArrayList<>();
        // Set last, so the 2, 15 and 25-second waits in loadContent count from the end of
        // construction.
        startTime=PlatformService.getCurrentTimeMillis();
    }
    public void loadResources()
    {


    }

    public class Stars {
        public float brightness;

        public Stars() {
            PlatformService.randomFloat(0.2f, 1);
            PlatformService.randomIntInRange(0, GameManager.frameRate);
            PlatformService.randomFloat(0, GameManager.screenHeight * 0.6f);
            PlatformService.randomIntInRange(3, 6);
            // brightness comes from randomIntInRange(0, 255), stored as a float.
            brightness = PlatformService.randomIntInRange(0, 255);
        }
    }

    @Override
    public void unload()
    {

    }

    @Override
    public void loadContent()
    {
        if (pendingStart) {
            return;
        }

        frameCounter++;
        // The eighth call returns early, skipping the exit check once.
        if (frameCounter == 8) {
            return;
        }

        // Leave after the timeout, or early once remote config has loaded
        if (frameCounter % 2 == 0 && PlatformService.getCurrentTimeMillis() - startTime > 15000
                || PlatformService.getCurrentTimeMillis() - startTime > 2000 && Game.isRemoteConfigLoaded) {
            // && binds tighter than ||. The block runs on an even frame after 15 s, or on any
            // frame after 2 s once remote config has loaded. Example:
            // at 3 s with config loaded, it runs every frame.
            if(!continueSent) {
                // continueSent makes initialization happen once, even though this block can run on
                // many calls.
                Game.initializeGameSystems();
                continueSent=true;

            }
            // After initialization it waits for loadingDone, for up to 25 s from startTime.
            // Example: at 16 s with loadingDone false it returns; at 26 s it goes on regardless.
            if(!loadingDone&& PlatformService.getCurrentTimeMillis()- startTime<25000){
                return;
            }
            if(!levelRequested)
            {
                // launchCount 1 sends play straight into level 0 through view 500; other counts go
                // to view 505.
                if(GameManager.launchCount ==1) {
                    LevelInfo.selectLevelById(0);
                    Game.enterView(500);
                }
                else Game.enterView(505);
            }
        }

    }

    @Override
    public void render(PolygonSpriteBatch g, float alpha)
    {
        // Centred with integer division: x is GameManager.frameRate / 2 minus half the image
        // width, and y is found the same way from screenHeight.
        Bitmap.drawBitmap(g, splashImage, GameManager.frameRate/2-splashImage.getWidth()/2, GameManager.screenHeight/2-splashImage.getHeight()/2, 255, 255, 255,fadeAlpha);
    }

    @Override
    public void renderOverlay(PolygonSpriteBatch g)
    {

    }

    @Override
    public void onPointerMove(int id, int  x, int y) {

    }

    @Override
    public void onPointerDown(int id, int  x, int y) {

    }

    @Override
    public void onPointerUp(int id, int  x, int y) {

    }

    @Override
    public void handleInput(ShapeRenderer debugRenderer)
    {

    }

    @Override
    public void onKeyDown(int arg0, int arg1)
    {

    }

    @Override
    public void onKeyUp(int arg0, int arg1)
    {

    }

    @Override
    public void onKeyPress(int arg0, int arg1)
    {

    }

    @Override
    public void animationStateChanged(int arg0, int arg1)
    {

    }

    @Override
    public void clearSubViews()
    {
        // disposed blocks re-entry while clearing and is reset at the end, so a later call clears
        // again; each field is nulled after dispose, so a second call finds nothing left.
        if (disposed) return;
        disposed = true;
        if(stars!=null)
        stars.clear();
        stars = null;
        if (splashImage != null) splashImage.dispose();
        splashImage = null;
        if (extraBitmapM != null) extraBitmapM.dispose();
        extraBitmapM = null;
        if (extraBitmapN != null) extraBitmapN.dispose();
        extraBitmapN = null;
        if (extraBitmapO != null) extraBitmapO.dispose();
        extraBitmapO = null;
        if (extraBitmapP != null) extraBitmapP.dispose();
        extraBitmapP = null;
        if (extraBitmapQ != null) extraBitmapQ.dispose();
        extraBitmapQ = null;
        if (extraBitmapR != null) extraBitmapR.dispose();
        extraBitmapR = null;
        if (extraBitmapT != null) extraBitmapT.dispose();
        extraBitmapT = null;
        if (splashSkeleton != null) splashSkeleton.dispose();
        splashSkeleton = null;

        disposed = false;
    }

    @Override
    public void deallocate()
    {
        // Music is left playing on the first launch.
        if (!PlayerProfile.firstLaunch) {
            MusicManager.stop();
        }
        clearSubViews();
        reset();
        // Set after clearing; ViewLevelSelect's exit path sets it back to false.
        ListsToDisposeLists.deferDisposal = true;
    }

    public static void reset()
    {
    }

    @Override
    public void animationComplete(int animationId) {
        // When the enter animation ends, the skeleton switches to idle.
        if(animationId == enterActionId) splashSkeleton.setAnimation(idleAnimId, -1);
    }

    @Override
    public void animationEvent(int animationId, float time, String args) {
        // Animation event id 10 starts music for mode 1 with a fade-in.
        if(animationId == 10) {
            MusicManager.playForMode(1);
            MusicManager.fadeIn();
        }
    }

    @Override
    public void onHide()
    {

    }

    @Override
    public void onStart()
    {

    }

    @Override
    public void onAnalyticsEvent(String event)
    {
    }

    @Override
    public void onEvent(int requestId, String requestMessage)
    {
    }

    @Override
    public void onCommand(int requestId, int selectedIndex, String[] selectedOptions)
    {
    }
    @Override
    public void onMessage(String requestMessage)
    {
    }
}
