/*
 * Shows a remote-control help image with a centred Spine skeleton for a timed interval, driven
 * frame by frame from loadContent. About two seconds in, on an even frame, a one-time step runs.
 * On first launch it stops sounds, starts music and builds a ViewMenu into nextView, and in every
 * case it plays the enter animation. After six seconds it switches views: on first launch nextView
 * becomes the current canvas, otherwise a fixed game mode and level are chosen. Either way it then
 * deallocates its own resources and static data.
 */
package com.taltavik.platform;

import com.taltavik.gamemanager.DeallocateStatic;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.menu.viewMenuAndScreens.ViewMenu;
import com.taltavik.newgameproject.player.PlayerProfile;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;

public class FireTV_HelpView extends GameView implements AnimationEventListener {
    public boolean disposing = false;
    public Bitmap helpImage;
    public GameView nextView;
    public GUIObject guiObject;
    public long startTime;
    public SpineSkeleton skeleton;
    public int frameCount;
    public boolean timeoutShown;
    public boolean menuOpened;
    public final ArrayList<Object> views;
    /**
     * Hashed animation name passed to setAnimation when the two-second step runs.
     */
    public int enterKey = PlatformService.hashString("enter");

    public FireTV_HelpView() {
        super();
        PlatformService.hashString("idle");
        helpImage = new Bitmap("/Images/GUI/remote1.png");
        startTime = PlatformService.getCurrentTimeMillis();
        SkeletonResources skeletonResources = new SkeletonResources("Images/GUI/splashScreen", 0.7f);
        skeleton = new SpineSkeleton(this, skeletonResources);
        views= new ArrayList<>();

    }

    @Override
    public void renderOverlay(PolygonSpriteBatch g) {
        // The x position is half of GameManager.frameRate minus half the image width, and y
        // centres the image on screenHeight.
        Bitmap.drawBitmap(g, helpImage, GameManager.frameRate / 2 - helpImage.getWidth() / 2, GameManager.screenHeight / 2 - helpImage.getHeight() / 2);
    }

    @Override
    public void loadContent() {
        frameCount++;
        // On the eighth call the method returns before the timing checks and the skeleton update,
        // so that frame's update is skipped.
        if(frameCount==8){

            return;
        }
        // After six seconds leave the help screen for the menu or the first level
        if(PlatformService.getCurrentTimeMillis() - startTime > 6000){

            Game.enterView(508);
            // Only the two-second step sets nextView, and only when firstLaunch is true, so this
            // branch depends on that step having already run.
            if(PlayerProfile.firstLaunch){
                GameManager.currentCanvas=nextView;
            }else {
                LevelInfo.selectGameModeById(1001);
                LevelInfo.selectLevelById(0);
                Game.enterView(500);
            }
            deallocate();
            return;
        }
        // After two seconds prepare the menu once and play the enter animation
        if(frameCount%2==0 && !timeoutShown && PlatformService.getCurrentTimeMillis() - startTime > 2000){
            // Setting timeoutShown here makes the outer condition false on every later frame, so
            // this block runs once.
            if(!timeoutShown)timeoutShown = true;
            if(!menuOpened){
                if(PlayerProfile.firstLaunch){
                    PlatformService.getSystemTimeMillis();
                    SoundManager.stopAll();
                    MusicManager.playForMode(1);
                    nextView = new ViewMenu();
                    views.add(nextView);

                }
                menuOpened=true;
                PlatformService.flushService();
                skeleton.setAnimation(enterKey, 1);

            }


        }

        // Anchors the skeleton every frame at half of frameRate horizontally and half the screen
        // height vertically, before advancing it.
        skeleton.skeleton.setX(GameManager.frameRate * 0.5f );
        skeleton.skeleton.setY( GameManager.screenHeight * 0.5f );
        skeleton.update();

    }

    @Override
    public void unload() {
    }

    @Override
    public void render(PolygonSpriteBatch g, float dt) {

    }

    @Override
    public void handleInput(ShapeRenderer key) {

    }

    @Override
    public void onStart() {
    }

    @Override
    public void onKeyRepeat(int keyCode, int extraCode) {

    }

    @Override
    public void onInputEvent(int code) {

    }

    @Override
    public void onKeyPress(int keyCode, int extraCode) {

    }

    @Override
    public void onKeyDown(int keyCode, int extraCode) {

    }

    @Override
    public void onKeyUp(int keyCode, int extraCode) {

    }

    @Override
    public void onPointerDown(int x, int y, int id) {

    }

    @Override
    public void onPointerUp(int x, int y, int id) {

    }

    @Override
    public void onPointerMove(int x, int y, int id) {

    }

    @Override
    public void onResume() {
    }

    @Override
    public void onEvent(int i, String s) {
    }

    @Override
    public void onCommand(int i, int i1, String[] strings) {
    }
    @Override
    public void animationEvent(int trackIndex, float totalDuration, String message) {
    }

    @Override
    public void clearSubViews() {
        // The disposing flag turns a re-entrant call into a no-op. Each field is nulled after
        // release, so a later call skips whatever is already gone.
        if (disposing) {
            return;
        }
        disposing = true;
        if (helpImage != null) {
            helpImage.dispose();
        }
        helpImage = null;
        if (guiObject != null) {
            guiObject.disposeBitmaps();
        }
        guiObject = null;

        if (nextView != null) {
            nextView.clearSubViews();
        }
        nextView = null;
        if (skeleton != null) {
            skeleton.dispose();
        }
        skeleton = null;

        disposing = false;
    }

    @Override
    public void deallocate() {
        // Instance resources are released through clearSubViews before the static deallocation
        // step.
        clearSubViews();
        DeallocateStatic.deallocateAll();
    }

}
