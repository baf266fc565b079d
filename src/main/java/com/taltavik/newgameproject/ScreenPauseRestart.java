/*
 * A popup sub-view with a close button and two energy buttons, drawn over the game behind a
 * full-screen overlay. A press on an energy button advances that button's frame and remembers it.
 * The release restores the frame and then acts on where the pointer was let go. The left button
 * calls PlayerProfile.onEnergyButtonPressed and may close the popup depending on game mode and
 * level, the right button requests a rewarded video, and the close button removes the view.
 * Bitmaps are loaded in the constructor and released by deallocate or by clearSubViews.
 */
package com.taltavik.newgameproject;

import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GuiSubGameView;
import com.taltavik.newgameproject.menu.AreaInfo;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.shop.StoreConstants;
import com.taltavik.platform.Bitmap;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;

public class ScreenPauseRestart extends GuiSubGameView {
    public Bitmap rechargePanel;
    public GameFont font;
    public Bitmap closeButton, closePressedButton;
    public Bitmap energyButton, energyButtonPressed;
    public Bitmap adBanner;
    /**
     * Close button built from two frames, the normal bitmap then the pressed one; it is only
     * hit-tested on release.
     */
    public GUIObject closeButtonObject;
    public GUIObject leftEnergyButtonObject;
    public GUIObject rightEnergyButtonObject;
    /**
     * Not assigned in this class; clearSubViews disposes it only when something else has set it.
     */
    public Bitmap backgroundImage;
    /**
     * The energy button whose frame onPointerPressed advanced, or null when none is held, so a
     * release steps back exactly one button.
     */
    private GUIObject pressedEnergyButton;

    public ScreenPauseRestart() {
        rechargePanel = new Bitmap("Images/GUI/gameOverPopUp/rechargePanel");
        font = Game.tertiaryFont;
        closeButton = new Bitmap("Images/GUI/gameOverPopUp/close");
        closePressedButton = new Bitmap("Images/GUI/gameOverPopUp/closePressed");
        energyButton = new Bitmap("Images/GUI/gameOverPopUp/energyButton");
        energyButtonPressed = new Bitmap("Images/GUI/gameOverPopUp/energyButton_Pressed");

        // In lite builds adBanner stays null, and both disposal paths check it for null before
        // disposing.
        if (!Game.isLiteBuild) {
            adBanner = new Bitmap("Images/GUI/gameOverPopUp/ad");
        }

        // The x position is half of GameManager.frameRate plus 0.7 of the panel width; y is half
        // the screen height minus 0.7 of the panel height. For example, with frameRate 1280 and a
        // 400-wide panel, x = 640 + 280 = 920.
        float closeButtonX = GameManager.frameRate / 2 + (rechargePanel.getWidth() * 0.7f);
        float closeButtonY = (GameManager.screenHeight / 2) - (rechargePanel.getHeight() * 0.7f);
        closeButtonObject = GUIObject.createFrames(2223, (int) closeButtonX, (int) closeButtonY, new Bitmap[]{closeButton, closePressedButton});

        // The two energy buttons sit at 0.4 and 0.6 of frameRate across, both at 0.6 of
        // screenHeight, scaled by 1.5 and sharing the same two bitmaps.
        leftEnergyButtonObject = GUIObject.createScaled(2223, (int) (GameManager.frameRate * 0.4f), (int) (GameManager.screenHeight * 0.6f), new Bitmap[]{energyButton, energyButtonPressed}, 1.5f);
        rightEnergyButtonObject = GUIObject.createScaled(2223, (int) (GameManager.frameRate * 0.6f), (int) (GameManager.screenHeight * 0.6f), new Bitmap[]{energyButton, energyButtonPressed}, 1.5f);
    }

    @Override
    public void renderOverlay(PolygonSpriteBatch g) {
        // Stretches spareBitmap32 from (0,0) to frameRate by screenHeight, so the whole view
        // behind the popup is covered.
        Bitmap.drawStretched(g, BitmapCacher.spareBitmap32,
                0, 0, 0, 0,
                0, GameManager.frameRate, GameManager.screenHeight);
    }

    @Override
    public void onKeyDown(int keycode, int state) {

    }

    @Override
    public void onKeyUp(int keycode, int state) {

    }

    @Override
    public boolean onKeyPressed(int keycode) {
        return false;
    }

    @Override
    public boolean onKeyReleased(int keycode) {
        return false;
    }

    @Override
    public boolean onPointerPressed(int id, int x, int y) {
        // The right button is tested first, so where the two buttons overlap it wins; true
        // consumes the press.
        if (rightEnergyButtonObject.containsPoint(x, y)) {
            rightEnergyButtonObject.nextFrame();
            pressedEnergyButton = rightEnergyButtonObject;
            return true;
        }
        if (leftEnergyButtonObject.containsPoint(x, y)) {
            leftEnergyButtonObject.nextFrame();
            pressedEnergyButton = leftEnergyButtonObject;
            return true;
        }
        // The close button is not tested on press, only on release.
        return false;
    }

    @Override
    public void onPointerDown(int id, int x, int y) {

    }

    @Override
    public void onPointerDragged(int id, int x, int y) {

    }

    @Override
    public boolean onPointerReleased(int id, int x, int y) {
        // The held button's frame is restored before any hit test, so dragging off a button and
        // releasing elsewhere still un-presses it.
        if (pressedEnergyButton != null) {
            pressedEnergyButton.nextFrame();
            pressedEnergyButton = null;
        }
        // The action depends on the release position, not the press position; pressing on the left
        // button and releasing on the close button closes the popup.
        if (leftEnergyButtonObject.containsPoint(x, y)) {

            // Runs before any mode check, so it happens even when the popup then stays open.
            PlayerProfile.onEnergyButtonPressed(null);

            if (LevelInfo.currentGameMode != null) {
                // In mode 1001 the player's level is compared with the current level. In other
                // timed modes it is compared with the level-select area's level. Untimed modes
                // other than 1001, and a null mode, never close here, yet the release is still
                // consumed.
                if (1001 == LevelInfo.currentGameMode.modeId) {
                    if (PlayerProfile.isLevelAtLeast(LevelInfo.getCurrentLevel().getLevelNumber())) {
                        close();
                    }
                } else if (LevelInfo.currentGameMode.timedMode && PlayerProfile.isLevelAtLeast(AreaInfo.levelSelectArea.level.getLevelNumber())) {
                    close();
                }
            }
            return true;

        } else {

            if (rightEnergyButtonObject.containsPoint(x,y)) {
                // Requests a video with the STAMINA reward and the "pauseStamina" tag; the popup
                // stays open.
                Game.showRewardedVideo(StoreConstants.RewardsOnAdReturn.STAMINA, "pauseStamina");
                return true;

            } else {

                if (closeButtonObject.containsPoint(x, y)) {
                    this.close();
                    return true;
                }
            }
        }

        // Reached only when the release lands on none of the three buttons.
        return false;
    }

    @Override
    public void onEvent(int eventId, String details) {

    }

    @Override
    public void onCommand(int command, int id, String details[]) {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void render(PolygonSpriteBatch g, float deltaTime) {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void loadContent() {

    }

    @Override
    public void unload() {

    }

    @Override
    public void handleInput(ShapeRenderer input) {

    }

    @Override
    public void onPointerMove(int id, int x, int y) {

    }

    public void close() {
        // Only detaches the view from the current canvas; no bitmaps are freed here.
        GameManager.currentCanvas.removeSubView(this);
    }

    @Override
    public void deallocate() {
        // Disposes the panel and the four button bitmaps, then nulls them. The GUI objects and
        // backgroundImage are handled only by clearSubViews.
        rechargePanel.dispose();
        font = null;
        closeButton.dispose();
        closePressedButton.dispose();
        energyButton.dispose();
        energyButtonPressed.dispose();

        rechargePanel = null;
        closeButton = null;
        closePressedButton = null;
        energyButton = null;
        energyButtonPressed = null;

        if (adBanner != null) {
            adBanner.dispose();
            adBanner = null;
        }

    }

    @Override
    public void onKeyPress(int keycode, int state) {

    }

    @Override
    public void onKeyRepeat(int keycode, int state) {

    }

    // avoid recursive deallocation
    public boolean disposing = false;

    @Override
    public void clearSubViews() {
        // While a clear is already in progress, a re-entrant call returns at once; the flag is
        // reset at the end.
        if (disposing) return;
        disposing = true;

        // Each field is disposed only when it is non-null and is then nulled, so repeat calls, or
        // calls after deallocate, skip anything already released.
        if (closeButton != null) {
            closeButton.dispose();
        }
        closeButton = null;
        if (closePressedButton != null) {
            closePressedButton.dispose();
        }
        closePressedButton = null;
        if (energyButton != null) {
            energyButton.dispose();
        }
        energyButton = null;
        if (energyButtonPressed != null) {
            energyButtonPressed.dispose();
        }
        energyButtonPressed = null;
        if (adBanner != null) {
            adBanner.dispose();
        }
        adBanner = null;
        if (backgroundImage != null) {
            backgroundImage.dispose();
        }
        backgroundImage = null;
        if (rechargePanel != null) {
            rechargePanel.dispose();
        }
        rechargePanel = null;
        // The GUI objects release their own frame bitmaps through disposeBitmaps before being
        // cleared.
        if (closeButtonObject != null) {
            closeButtonObject.disposeBitmaps();
        }
        closeButtonObject = null;
        if (leftEnergyButtonObject != null) {
            leftEnergyButtonObject.disposeBitmaps();
        }
        leftEnergyButtonObject = null;
        if (rightEnergyButtonObject != null) {
            rightEnergyButtonObject.disposeBitmaps();
        }
        rightEnergyButtonObject = null;

        disposing = false;
    }

}
