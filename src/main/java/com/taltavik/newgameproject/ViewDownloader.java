/*
 * Shows a download screen: it loads title and loading-bar bitmaps and a font, lays out the title
 * and bar positions, and draws the centred background with a "Downloading:" line naming the
 * current level. Its view id 999 lets the static isInternetAvailable check show a no-connection
 * dialog only while this view is the current canvas. Releasing it disposes its points, fill bitmap
 * and tip message, resets GameView and disposes all bitmaps.
 */
package com.taltavik.newgameproject;

import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Point;
import com.taltavik.newgameproject.screens.TipMessage;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformService;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;

public class ViewDownloader extends GameView {
    public TipMessage tipMessage;
    public boolean disposing = false;
    public Bitmap background;

    public int barWidth;
    public float progressSpeed;
    public Point titlePosition;
    public Point barPosition;
    public Bitmap loadingFrame;
    public Bitmap loadingFill;

    public GameFont font;

    public ViewDownloader() {
        super("ViewDownloader");
        viewId = 999;

        // Load failures are swallowed and only printed with debug logging on, which leaves the
        // matching fields null.
        try {
            background  = new Bitmap("Images/GUI/Title/TitleScreen.png");
            loadingFill = new Bitmap("Images/GUI/LoadingScreen/loadingframefill.png");
            new Bitmap("Images/GUI/LoadingScreen/LBplane.png");
            new Bitmap("Images/GUI/LoadingScreen/leftCorner_fill.png");
            loadingFrame = new Bitmap("Images/GUI/LoadingScreen/loadingbarframe.png");
            font = new GameFont("fonts/1/fonts");
        } catch (Exception e) { if (Game.isDebugLogging) e.printStackTrace(); }

        // x is half of GameManager.frameRate and y is 90% of the screen height.
        titlePosition = new Point(GameManager.frameRate * 0.5f, GameManager.screenHeight * 0.9f);
        // With title x 640, a frame 400 wide and a fill 10 wide, the bar starts at 640 - 200 + 60
        // = 500.
        barPosition = new Point(titlePosition.x - loadingFrame.getWidth() * 0.5f + loadingFill.getWidth() * 6, GameManager.screenHeight * 0.8f);
        barWidth = (int) (loadingFrame.getWidth());
        // A bar 400 wide gives a speed of 0.2.
        progressSpeed = (barWidth) * 0.0005f;
    }

    @Override
    public void loadContent() {
        // Each call multiplies the speed by 1.1, so 0.2 becomes 0.22 after the first load.
        progressSpeed *= 1.1f;
    }

    @Override
    public void unload() {

    }

    @Override
    public void render(PolygonSpriteBatch g, float extrapolation) {

    }

    @Override
    public void handleInput(ShapeRenderer input) {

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

    /**
     * The disposing flag makes a nested call return at once while the fields are released; it is
     * cleared after the base class has cleared its sub-views.
     */
    @Override
    public void clearSubViews() {
        if (disposing) return;
        disposing = true;
        if (barPosition != null) barPosition.dispose();
        barPosition = null;
        if (titlePosition != null) titlePosition.dispose();
        titlePosition = null;
        if (loadingFill != null) loadingFill.dispose();
        loadingFill = null;
        if (tipMessage != null) tipMessage.release();
        tipMessage = null;

        super.clearSubViews();

        disposing = false;
    }

    /**
     * Disposes every bitmap, including the background and loading frame that clearSubViews does
     * not release.
     */
    @Override
    public void deallocate() {
        clearSubViews();
        GameView.reset();
        Bitmap.disposeAll();
    }

    @Override
    public void onEvent(int eventID, String param) {

    }

    @Override
    public void onCommand(int commandID, int entityID, String[] param) {

    }

    @Override
    public void onAnalyticsEvent(String name) {

    }

    @Override
    public void onMessage(String message) {

    }

    public static void updateProgress(float minProgress) {
    }

    @Override
    public void renderOverlay(PolygonSpriteBatch g) {
        // Centres the background on the point (frameRate / 2, screenHeight / 2).
        Bitmap.draw(g, background, GameManager.frameRate / 2.0f - background.getWidth() / 2.0f, GameManager.screenHeight / 2.0f - background.getHeight()/ 2.0f, 1f);

        drawText(g, "Downloading: " + LevelInfo.getCurrentLevel().getName(), GameManager.frameRate / 2, GameManager.screenHeight * 0.05f, font,1f);
    }

    /**
     * Centres the text on (x, y) at the given scale: text 200 wide at scale 1 and x 640 starts at
     * 540.
     */
    public final void drawText(PolygonSpriteBatch g, String message, float x, float y, GameFont font, float scale) {
        font.drawTinted(message, g, x - (font.measureWidth(message) / 2) * scale, y - (font.getLineHeight() / 2) * scale, 255, 255, 255, 255, scale);
    }

    @Override
    public void onKeyDown(int keyCode, int character) {

    }

    @Override
    public void onKeyUp(int keyCode, int character) {

    }

    @Override
    public void onKeyPress(int keyCode, int character) {

    }

    /**
     * Returns the Game connection status, and shows the dialog only when the connection is missing
     * and the current canvas has view id 999.
     */
    public static boolean isInternetAvailable() {
        if (!Game.isInternetAvailable()) {
            GameView canvas = GameManager.currentCanvas;
            if (canvas != null && canvas.viewId == 999)
                PlatformService.showOkDialog("No Internet Connection", "Please check your internet connection and try again later. ");
            return false;
        }
        return true;
    }
}
