/*
 * Shows a title screen whose play skeleton is drawn and hit-tested through a CollisionSpine. On
 * the first launch, a press on the play_Box area plays the play animation once, and
 * animationComplete, whatever the id, selects level 0 and enters view 500. On later launches the
 * play bone is moved to (1000, 1000) on each update; once 2 s have passed, the view initializes
 * game systems and enters view 505. Teardown matches ViewSplash: clearSubViews releases each
 * bitmap and skeleton, and deallocate stops music unless on first launch and sets deferred
 * disposal.
 */
package com.taltavik.newgameproject.views;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.ListsToDisposeLists;
import com.taltavik.gamemanager.collisions.CollisionSpine;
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

public class ViewTitle extends GameView implements AnimationEventListener
{
    public Bitmap titleBitmapH;
    public Bitmap titleBitmapJ;
    public Bitmap titleBitmapK;
    public Bitmap titleBitmapL;
    public Bitmap titleBitmapM;
    public Bitmap titleBitmapN;
    public Bitmap titleBitmapO;
    public Bitmap titleBitmapQ;
    /**
     * playSkeleton is drawn in render, and its bones feed collision, which loadContent updates
     * after it.
     */
    public SpineSkeleton titleSkeleton, playSkeleton;
    public CollisionSpine collision;
    public boolean disposed = false;

    public int frameCounter;
    public long startTime;
    public boolean continueSent;
    /**
     * While false, loadContent runs the start-up timing below.
     */
    public boolean introDone;
    public ArrayList<Stars> stars;
    public boolean levelRequested;

    public ViewTitle() {
        super();
        "Press Ok to continue".toUpperCase();
        PlatformService.hashString("enter");
        PlatformService.hashString("idle");
        Debug.log("hey5");

        Bitmap.setPacking(Bitmap.Packing.NONE);
        CommonLootCrateBuilder.saveRechargeTime();
        RareLootCrateBuilder.saveDestTime();
        continueSent=false;
        viewId = 540;
        loadResources();
        levelRequested = false;
        GameManager.camera.setZoom(1f);
        Debug.log("hey7");
        stars = new ArrayList<>();
        for (int i = 0; i < 15; i++) {
            stars.add(new Stars());
        }
        new ArrayList<>();
        PlatformService.setResolution(GameManager.frameRate / 2, (int) (GameManager.screenHeight * 0.6f));
        // Set last, so the 2-second wait in loadContent counts from the end of construction.
        startTime = PlatformService.getCurrentTimeMillis();
    }

    public void loadResources() {
    }

    @Override
    public void animationEvent(int animationId, float time, String args) {
        if(animationId == 10) {
            MusicManager.playForMode(1);
            MusicManager.fadeIn();
        }
    }

    @Override
    public void animationComplete(int animationId) {
        // Runs for any animation id, so the end of the play animation started in onPointerDown
        // leads into level 0.
        LevelInfo.selectLevelById(0);
        Game.enterView(500);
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
    public void unload() {

    }

    @Override
    public void loadContent() {
        // On launches other than the first, the play bone is pushed to (1000, 1000) on every call,
        // and its collision box moves with it because collision updates afterwards.
        if(GameManager.launchCount != 1) playSkeleton.skeleton.findBone("play").setPosition(1000f, 1000f);
        playSkeleton.update();
        // The skeleton updates before collision so the boxes follow this call's bone positions.
        collision.update();

        if (!introDone) {
            frameCounter++;
            // The eighth call returns early and skips the check below once.
            if(frameCounter == 8) {
                return;
            }

            // Because of !continueSent, the block runs once: on the first even frame after 2 s.
            // Example: frame 9 at 2.1 s is odd and skipped, and frame 10 runs it.
            if (frameCounter % 2 == 0 && !continueSent && PlatformService.getCurrentTimeMillis() - startTime > 2000) {
                if (!continueSent) {
                    Game.initializeGameSystems();
                    continueSent = true;
                }
                if (!levelRequested) {
                    // First launches stay on this screen and wait for the play press instead.
                    if (GameManager.launchCount != 1) Game.enterView(505);
                }
            }
        }
    }

    @Override
    public void onPointerMove(int id, int  x, int y) {

    }

    @Override
    public void onPointerDown(int id, int  x, int y) {
        // Plays the play animation once without looping; its end is handled in animationComplete.
        if(collision.getCollidingBoxName(x, y).equals("play_Box")) playSkeleton.setAnimationByNameLooping("play", false);
    }

    @Override
    public void onPointerUp(int id, int  x, int y) {

    }

    @Override
    public void render(PolygonSpriteBatch gfx, float alpha) {
        SpineSkeleton.draw(gfx, playSkeleton.skeleton);
    }

    @Override
    public void renderOverlay(PolygonSpriteBatch g) {

    }

    @Override
    public void handleInput(ShapeRenderer debugRenderer) {

    }

    @Override
    public void onKeyDown(int arg0, int arg1) {

    }

    @Override
    public void onKeyUp(int arg0, int arg1) {

    }

    @Override
    public void onKeyPress(int arg0, int arg1) {

    }

    @Override
    public void animationStateChanged(int arg0, int arg1) {

    }

    @Override
    public void clearSubViews() {
        // Same guard as in ViewSplash: disposed blocks re-entry during the clear and is reset at
        // the end.
        if (disposed) return;
        disposed = true;
        if (stars != null) stars.clear();
        stars = null;
        if (titleBitmapH != null) titleBitmapH.dispose();
        titleBitmapH = null;
        if (titleBitmapJ != null) titleBitmapJ.dispose();
        titleBitmapJ = null;
        if (titleBitmapK != null) titleBitmapK.dispose();
        titleBitmapK = null;
        if (titleBitmapL != null) titleBitmapL.dispose();
        titleBitmapL = null;
        if (titleBitmapM != null) titleBitmapM.dispose();
        titleBitmapM = null;
        if (titleBitmapN != null) titleBitmapN.dispose();
        titleBitmapN = null;
        if (titleBitmapO != null) titleBitmapO.dispose();
        titleBitmapO = null;
        if (titleBitmapQ != null) titleBitmapQ.dispose();
        titleBitmapQ = null;
        if (titleSkeleton != null) titleSkeleton.dispose();
        titleSkeleton = null;
        if (playSkeleton != null) playSkeleton.dispose();
        playSkeleton = null;
        disposed = false;
    }

    @Override
    public void deallocate() {
        // Music keeps playing on the first launch; deferDisposal is set after clearing, as in
        // ViewSplash.
        if (!PlayerProfile.firstLaunch) {
            MusicManager.stop();
        }
        clearSubViews();
        reset();
        ListsToDisposeLists.deferDisposal = true;
    }

    public static void reset() {
    }

    @Override
    public void onHide() {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onAnalyticsEvent(String event) {
    }

    @Override
    public void onEvent(int requestId, String requestMessage) {
    }

    @Override
    public void onCommand(int requestId, int selectedIndex, String[] selectedOptions) {
    }

    @Override
    public void onMessage(String requestMessage) {
    }
}
