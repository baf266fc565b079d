/*
 * Shows the title image centred on screen as a splash view and decides when to move on to the next
 * view. The constructor loads the image and records the start time. On desktop it marks remote
 * config and loading as done and cuts the wait to 2000 ms. Each loadContent call counts a frame
 * and compares the elapsed time with the thresholds before calling Game.enterView(500). deallocate
 * fades the music unless this is the first launch, then switches on deferred disposal.
 */
package com.taltavik.newgameproject;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.ListsToDisposeLists;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.views.ViewSplash;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;

public class ViewSplashModified extends GameView implements AnimationEventListener {
    public Bitmap titleBitmap;
    public int frameCount = 0;
    /**
     * Static, so the desktop value of 2000 set in the constructor stays in place for any later
     * instance.
     */
    public static int maxWaitMs = 10000;
    /**
     * Captured when the view is built, so every wait below counts from construction rather than
     * from the first render.
     */
    public long startTime = PlatformService.getCurrentTimeMillis();

    public ViewSplashModified() {
        Debug.log("hey5");
        // Set before the title bitmap is created so that load uses no packing; the mode is not
        // restored here.
        Bitmap.setPackingMode(Bitmap.Packing.NONE);
        titleBitmap = new Bitmap("Images/GUI/Title/TitleScreen.png");
        // On desktop the splash does not wait for remote config or loading, and the shorter 2000
        // ms wait applies.
        if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
            Game.isRemoteConfigLoaded = true;
            maxWaitMs = 2000;
            ViewSplash.loadingDone = true;
        }
    }

    @Override
    public void handleInput(ShapeRenderer mInput) {

    }

    @Override
    public void render(PolygonSpriteBatch g, float gameTimeStatemachineElapsed) {
        Bitmap.drawBitmap(g, titleBitmap, (GameManager.frameRate / 2) - (titleBitmap.getWidth() / 2), (GameManager.screenHeight / 2) - (titleBitmap.getHeight() / 2), 255, 255, 255, 255);
    }

    @Override
    public void renderOverlay(PolygonSpriteBatch g) {

    }


    @Override
    public void unload() {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onPointerDown(int x, int y, int pointer) {

    }

    @Override
    public void onPointerUp(int x, int y, int pointer) {

    }

    @Override
    public void onPointerMove(int x, int y, int pointer) {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void loadContent() {
        frameCount++;
        // leave the splash once it has been shown long enough
        if ((frameCount > 5 && PlatformService.getCurrentTimeMillis() - startTime > maxWaitMs) || (PlatformService.getCurrentTimeMillis() - startTime > 2000 + 3000 && Game.isRemoteConfigLoaded)) {
            // The check still holds until loading is done, but it stops waiting once 25000 ms have
            // passed since start.
            if (!ViewSplash.loadingDone && PlatformService.getCurrentTimeMillis() - startTime < 5000 + 20000)
                return;
            Game.enterView(500);
        }
    }


    @Override
    public void onEvent(int eventId, String message) {

    }

    @Override
    public void onCommand(int commandID, int entityID, String[] messages) {

    }

    @Override
    public void deallocate() {
        // On first launch the music is left playing.
        if (!PlayerProfile.firstLaunch) {
            MusicManager.fadeOut();
        }
        clearSubViews();
        reset();
        ListsToDisposeLists.deferDisposal = true;
    }

    public static void reset() {

    }

    @Override
    public void onKeyDown(int eventKeyCode, int character) {
    }

    @Override
    public void onKeyUp(int eventKeyCode, int character) {
    }

    @Override
    public void onKeyPress(int eventKeyCode, int character) {
    }

    @Override
    public void clearSubViews() {
    }

    @Override
    public void onAnalyticsEvent(String eventText) {
    }

    @Override
    public void onMessage(String message) {
    }

    @Override
    public void animationEvent(int trackIndex, float time, String name) {

    }

    @Override
    public void animationStateChanged(int trackIndex, int completedCount) {

    }

    @Override
    public void animationComplete(int trackIndex) {

    }
}
