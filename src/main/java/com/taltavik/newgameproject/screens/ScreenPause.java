/*
 * Runs the in-game pause menu, drawn as a Spine skeleton over the frozen gameplay world. Taps, and
 * the confirm key through the button selector, are hit-tested against the skeleton's collision
 * boxes in onPointerDrag, which records a pendingAction and plays a click animation.
 * onAnimationEnd then acts on that animation: it toggles audio or vibration settings, or opens a
 * confirmation dialog whose answer comes back to onCommand under the dialog's id. Once
 * exitRequested is set, onEnter stops refreshing the menu and passes each call to
 * processPendingAction. Static fields carry state across instances and are cleared through
 * clearStatics and resetStatics.
 */
package com.taltavik.newgameproject.screens;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Deallocator;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.controller.ControllerManager;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.ScreenPauseRestart;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.bullets.CustomBulletManager;
import com.taltavik.newgameproject.bullets.playerbullets.Laser;
import com.taltavik.newgameproject.menu.AreaInfo;
import com.taltavik.newgameproject.menu.ButtonSelector;
import com.taltavik.newgameproject.menu.StackOfViewsEntered;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.player.guns.Gun;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.newgameproject.shop.ShopManagerV2;
import com.taltavik.newgameproject.shop.StoreConstants;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.inputmapping.InputToGameMapper;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class ScreenPause extends Screen {
    /**
     * Chooses the opening animation in onUpdate: false plays pauseScreenIdle and true plays
     * controlPauseOut. resetStatics and onResume set it back to false.
     */
    public static boolean introDone = false;
    public static Gun gun = null;
    /**
     * Shared across instances; onUpdate sets it to null, and applyRestart returns at once while it
     * is null.
     */
    public static ScreenPauseRestart restartScreen = null;
    /**
     * When true, onEnter skips its normal refresh and runs processPendingAction instead; only
     * onCommand sets it.
     */
    public boolean exitRequested;
    public CollisionSpine collision;
    public SpineSkeleton skeleton;
    public GUIObject soundBox;
    public GUIObject musicBox;
    /**
     * Counts calls to processPendingAction for actions 1 and 3; each call adds one before the
     * delay check.
     */
    public int waitFrames;
    /**
     * Action chosen by the last tap or command: 1 exit, 2 resume, 3 restart, 6 set by the command
     * from id 2006, and -999 after a declined dialog, which matches no branch in
     * processPendingAction.
     */
    public int pendingAction;
    public GameFont font;


    public ScreenPause(int id, GameView gv) {
        super(id, gv, "ScreenPause");
        // Builds the skeleton and its collision boxes at construction, so the handlers can rely on
        // both being non-null until release.
        onUpdate();
    }

    /**
     * Destroys the shared gun and restart screen before dropping the references, whereas
     * resetStatics only nulls gun.
     */
    public static void clearStatics() {
        if (gun != null) {
            gun.destroy();
        }
        gun = null;
        if (restartScreen != null) {
            restartScreen.deallocate();
        }
        restartScreen = null;
    }

    public static void resetStatics() {
        introDone = false;
        gun = null;
    }

    /**
     * Timed mode reads the level from the level-select area; otherwise the currently loaded level
     * supplies the id.
     */
    public static int getCurrentLevelId() {
        if (LevelInfo.currentGameMode.timedMode)
            return AreaInfo.levelSelectArea.level.getId();
        else
            return LevelInfo.getCurrentLevel().getId();
    }

    /**
     * Requires ViewGameplay.resumeScreen to be a ScreenPause, because the cast throws
     * ClassCastException otherwise. Removes the restart sub-view, credits the reward for the
     * current level, then plays pauseExit on the paused screen.
     */
    public static void applyRestart() {
        if (restartScreen == null) return;
        GameManager.currentCanvas.removeSubView(restartScreen);
        PlayerProfile.onRewardClaimed(getCurrentLevelId());
        ((ScreenPause) ViewGameplay.resumeScreen).skeleton.setAnimation(Constants.pauseAnimConstants.pauseExit, 1);
    }

    /**
     * Hands control back to gameplay: releases menu input, clears the view's active screen, resets
     * controller state and resumes sound effects. Reached from the resume and countdown animations
     * and from pendingAction 2.
     */
    public static void onExitAnimComplete() {
        InputToGameMapper.setMenuActive(false);
        ViewGameplay.setScreen(null);
        ControllerManager.resetAll();
        Debug.log("--------------------on exit Anim complete");
        SoundManager.resumeAll();
        MusicManager.pauseCurrent();
    }

    @Override
    public void onPointerDown(int id, int x, int y) {
    }

    @Override
    public void onPointerDrag(int id, int x, int y) {
        // Hit-testing happens on drag, because onPointerDown is empty; onKeyReleased routes the
        // selected button's position here, so keyboard confirmation takes the same path. A box
        // name that matches no branch does nothing.
        String clicked = collision.getCollidedBox(x, y);
        if (clicked.equals("resume_box")) {
            // Only the click animation starts here; the resume, restart or quit itself happens
            // when onAnimationEnd sees that animation finish.
            pendingAction = 2;
            skeleton.setAnimation(Constants.pauseAnimConstants.resumeClick, 1);
        } else if (clicked.equals("restart_box")) {
            pendingAction = 3;
            skeleton.setAnimation(Constants.pauseAnimConstants.restartClick, 1);
        } else if (clicked.equals("exit_box")) {
            pendingAction = 1;
            skeleton.setAnimation(Constants.pauseAnimConstants.exitClick, 1);
        } else if (clicked.equals("sound_box")) {
            // The animation is picked from the current setting, which is flipped later in
            // onAnimationEnd: a tap while sound effects are on plays soundOff, and sound effects
            // are turned off when it ends.
            if (PlayerProfile.isSfxEnabled()) {
                skeleton.setAnimation(Constants.pauseAnimConstants.soundOff, 1);
            } else {
                skeleton.setAnimation(Constants.pauseAnimConstants.soundOn, 1);
            }
        } else if (clicked.equals("music_box")) {
            if (PlayerProfile.isMusicEnabled()) {
                skeleton.setAnimation(Constants.pauseAnimConstants.musicOff, 1);
            } else {
                skeleton.setAnimation(Constants.pauseAnimConstants.musicOn, 1);
            }
        } else if (clicked.equals("vibration_box")) {
            if (PlayerProfile.vibrationEnabled) {
                skeleton.setAnimation(Constants.pauseAnimConstants.vibrationOff, 1);
            } else {
                skeleton.setAnimation(Constants.pauseAnimConstants.vibrationOn, 1);
            }
        }
    }

    @Override
    public void onEnter() {
        if (buttonSelector != null) {
            buttonSelector.update();
        }
        // Once an exit is requested the menu is no longer refreshed, and the delayed actions in
        // processPendingAction need several calls to complete.
        if (exitRequested) {
            processPendingAction();
            return;
        }
        // Re-centres the skeleton on each call, so a 1280x720 screen puts it at (640, 360).
        skeleton.skeleton.setX(GameManager.screenWidth / 2);
        skeleton.skeleton.setY(GameManager.screenHeight / 2);
        collision.update();
        skeleton.update();
        // Brings the sound, music and vibration attachments in line with the saved profile
        // settings on each call.
        updateSoundIcon();
        updateAudioToggles();
        updateAudioTogglesNoOp();
        updateVibrationIcon();
        boolean isSpecialPromo = Game.isSpecialPromo;
        // When the promo flag is set, the button named pcBound is removed from navigation; this
        // requires buttonSelector to be non-null at that point.
        if (isSpecialPromo)
            buttonSelector.removeButtonNamed("pcBound");
        boolean isDesktop = GameGDX.isDesktop;
    }

    @Override
    public void onKeyPressed(int keyCode) {
        // Key code 122 is swallowed before it reaches the selector.
        if (keyCode == 122) {
            return;
        }
        if (buttonSelector != null) {
            buttonSelector.onKeyPressed(keyCode);
            // Key code 118 is forwarded as a pointer event at the selected button: the press goes
            // to the empty onPointerDown, and the release goes to onPointerDrag, where the hit
            // test runs.
            if (keyCode == 118) {
                if (buttonSelector.getSelectedButton() != null)
                    onPointerDown(0, (int) buttonSelector.getSelectedButton().getScreenX(), (int) buttonSelector.getSelectedButton().getScreenY());
            }
        }
    }

    @Override
    public void onKeyReleased(int keyCode) {
        if (buttonSelector != null) {
            buttonSelector.onKeyReleased(keyCode);
            if (keyCode == 118) {
                if (buttonSelector.getSelectedButton() != null)
                    onPointerDrag(0, (int) buttonSelector.getSelectedButton().getScreenX(), (int) buttonSelector.getSelectedButton().getScreenY());
            }
        }
    }

    @Override
    public void onPointerUp(int id, int x, int y) {
    }

    @Override
    public void onMessage(String string) {
    }

    @Override
    public void onCommand(int fromId, int command, String[] params) {
        // Ids 1 and 3 match the quit and restart dialogs opened in onAnimationEnd.
        if (fromId == 2006) {
            pendingAction = 6;
            exitRequested = true;
            skeleton.setAnimation(Constants.pauseAnimConstants.pauseExit, 1);
        } else if (fromId == 1) {
            if (command == 0) {
                // Command 0 on the quit dialog sets exitRequested while pendingAction is still 1
                // from the exit tap, so onEnter then runs the delayed quit. Any other command
                // stores -999 and returns the skeleton to pauseIdle.
                exitRequested = true;
            } else {
                pendingAction = -999;
                playExitAnim();
            }
        } else if (fromId == 3) {
            if (command == 0) {
                // On confirmation, lives are refilled when none are left, and checkpointInfo is
                // cleared before restartLevel runs.
                if (PlayerProfile.getLives() <= 0) {
                    PlayerProfile.resetLivesForLevel();
                }
                ViewGameplay.checkpointInfo = null;
                ViewGameplay.restartLevel(false);

                if (!PlayerProfile.firstLaunch) {
                    PlayerProfile.applyDefaults();
                }
                // Takes the combo count back out of the coins, then zeroes the combo so it cannot
                // be taken twice. Coins that do not cover the combo are left as they are.
                if (ScoreManager.getComboCount() <= ScoreManager.getCoins()) {
                    ScoreManager.setCoins(ScoreManager.getCoins() - ScoreManager.getComboCount());
                }
                ScoreManager.setComboCount(0);
                CustomBulletManager.getInstance().dispose();
            } else {
                pendingAction = -999;
                playExitAnim();
            }
        } else if (fromId == 4) {
            if (command == 0) {
                // Buys the in-game variant of the limited gadget only while it is under its
                // maximum count; at the limit an OK dialog shows the maximum and the item's
                // display name.
                if (!InformationCenter.isAtMaxCount(StoreConstants.Gadgets.limitedGadget))
                    ShopManagerV2.buyItem(StoreConstants.Gadgets.limitedGadget + "InGame", 100, 0);
                else {
                    PlatformService.showOkDialog("Sorry.", "Maximum " + InformationCenter.getMaxCount(StoreConstants.Gadgets.limitedGadget + "InGame") + " " + InformationCenter.getDisplayName(StoreConstants.Gadgets.limitedGadget + "InGame") + " allowed.");
                }
            }
        } else if (fromId == 5) {
            if (command == 0) {
                ShopManagerV2.buyItem(StoreConstants.Gadgets.directBuyGadget, 100, 1);
            }
        }
    }

    /**
     * Called from onEnter once exitRequested is set. Actions 1 and 3 wait: with waitFrames at 0,
     * the first two calls return early (i = 0, 1) and the third, with i = 2, runs the action.
     * Actions 2 and 6 run on the first call, and any other value does nothing.
     */
    public final void processPendingAction() {
        if (this.pendingAction == 2) {
            onExitAnimComplete();
        } else if (this.pendingAction == 3) {
            int i = this.waitFrames;
            this.waitFrames = i + 1;
            if (i < 2) {
                return;
            }
            if (PlayerProfile.getLives() <= 0) {
                PlayerProfile.resetLivesForLevel();
            }
            ViewGameplay.checkpointInfo = null;
            ViewGameplay.restartLevel(false);

            if (!PlayerProfile.firstLaunch) {
                PlayerProfile.applyDefaults();
            }
        } else if (this.pendingAction == 1) {
            int i = this.waitFrames;
            this.waitFrames = i + 1;
            if (i < 2) {
                return;
            }
            ViewGameplay.checkpointInfo = null;
            if (PlayerProfile.getLives() <= 0) {
                PlayerProfile.resetLivesForLevel();
            }

            Laser.resetStatics();

            if (!PlayerProfile.firstLaunch) {
                PlayerProfile.applyDefaults();
            }

            // Deducts the combo count only when the coins cover it: 50 coins with a combo of 20
            // leaves 30, while 10 coins with a combo of 20 stay at 10.
            if (ScoreManager.getComboCount() <= ScoreManager.getCoins()) {
                ScoreManager.setCoins(ScoreManager.getCoins() - ScoreManager.getComboCount());
            }
            Game.isDevMode = false;
            PlayerProfile.onLevelExit();
            // The profile is told the level was exited before the game switches to view 505.
            Game.enterView(505);
            CustomBulletManager.getInstance().dispose();
        } else if (this.pendingAction == 6) {
            Game.isDevMode = false;
            Game.enterView(517);
            StackOfViewsEntered.clear();
        }
    }

    @Override
    public void onAnimationEnd(int animID) {
        // Each click animation's end performs that tap's action, so the effect of a tap lands only
        // after its animation finishes.
        if (animID == Constants.pauseAnimConstants.resumeClick) {
            onExitAnimComplete();
        } else if (animID == Constants.pauseAnimConstants.exitClick) {
            PlatformService.showDialogBoxWithChecks(1, "Quit?",
                    "All your unsaved progress will be lost. Do you wish to quit?",
                    new String[]{"Yes", "No"}, null, new boolean[]{true, false});
        } else if (animID == Constants.pauseAnimConstants.countdown) {
            onExitAnimComplete();

        } else if (animID == Constants.pauseAnimConstants.restartClick) {
            // With interstitials disabled the restart happens at once; otherwise dialog 3 asks
            // first, and onCommand finishes the restart.
            if (!Game.isInterstitialEnabled) {
                ViewGameplay.checkpointInfo = null;
                ViewGameplay.restartLevel(false);

                if (!PlayerProfile.firstLaunch) {
                    PlayerProfile.applyDefaults();
                }

                if (ScoreManager.getComboCount() <= ScoreManager.getCoins()) {
                    ScoreManager.setCoins(ScoreManager.getCoins() - ScoreManager.getComboCount());
                }
                ScoreManager.setComboCount(0);
            } else {
                PlatformService.showDialogBoxWithChecks(3, "Restart?",
                        "All your unsaved progress will be lost. Do you wish to restart?",
                        new String[]{"Yes", "No"}, null, new boolean[]{true, false});
            }
        } else if (animID == Constants.pauseAnimConstants.musicOff || animID == Constants.pauseAnimConstants.musicOn) {
            // The setting is flipped only here; the icons, the audio manager and the looping
            // settingIdle animation then follow the new value.
            PlayerProfile.setMusicEnabled(!PlayerProfile.isMusicEnabled());
            updateAudioToggles();
            MusicManager.onMusicSettingChanged();
            playOptionAnim();
        } else if (animID == Constants.pauseAnimConstants.soundOff || animID == Constants.pauseAnimConstants.soundOn) {
            PlayerProfile.setSfxEnabled(!PlayerProfile.isSfxEnabled());
            updateSoundIcon();
            SoundManager.onSoundSettingChanged();
            playOptionAnim();
        } else if (animID == Constants.pauseAnimConstants.vibrationOff || animID == Constants.pauseAnimConstants.vibrationOn) {
            PlayerProfile.setVibrationEnabled(!PlayerProfile.vibrationEnabled);

            updateVibrationIcon();
            playOptionAnim();
        }
    }

    /**
     * Sets the music attachment, and sets frame 1 for a disabled setting or 0 for an enabled one
     * on each of the music and sound boxes that exists.
     */
    public void updateAudioToggles() {

        if (PlayerProfile.isMusicEnabled()) {
            skeleton.skeleton.setAttachment("music", "MUSIC");
        } else {
            skeleton.skeleton.setAttachment("music", "MUSIC_off");
        }

        if (musicBox != null)
            musicBox.frame = !PlayerProfile.isMusicEnabled() ? 1 : 0;
        if (soundBox != null)
            soundBox.frame = !PlayerProfile.isSfxEnabled() ? 1 : 0;
    }

    public final void playExitAnim() {
        // Used after a declined dialog to return the skeleton to its pauseIdle animation.
        skeleton.setAnimation(Constants.pauseAnimConstants.pauseIdle, -1);
    }

    public final void playOptionAnim() {
        skeleton.setAnimation(Constants.pauseAnimConstants.settingIdle, -1);
    }

    public void updateSoundIcon() {
        if (PlayerProfile.isSfxEnabled())
            skeleton.skeleton.setAttachment("sound", "SOUND");
        else
            skeleton.skeleton.setAttachment("sound", "SOUND_off");
    }

    public void updateVibrationIcon() {
        if (PlayerProfile.vibrationEnabled)
            skeleton.skeleton.setAttachment("vibration", "VIBRATION");
        else
            skeleton.skeleton.setAttachment("vibration", "VIBRATION_off");
    }

    @Override
    public void onPause() {
        skeleton.setAnimation(Constants.pauseAnimConstants.pauseScreenIdle, 1);
        Game.isDevMode = true;
    }

    @Override
    public void onResume() {
        Game.isDevMode = false;
        introDone = false;
    }

    @Override
    public void onShow() {
        // Starts the resume sequence unless the countdown animation is already playing, so showing
        // the screen again during the countdown does not restart it.
        if (skeleton.animationId != PlatformService.hashString("countdown")) {
            pendingAction = 2;
            skeleton.setAnimation(Constants.pauseAnimConstants.resumeClick, 1);
        }
    }

    @Override
    public void onUpdate() {
        // Assets load before the skeleton is built because the skeleton reads
        // BitmapCacher.pauseScreenSkeleton; the collision boxes come from that same skeleton, so
        // both are rebuilt together.
        BitmapCacher.loadPauseScreen();
        skeleton = new SpineSkeleton(this, BitmapCacher.pauseScreenSkeleton);
        collision = new CollisionSpine(skeleton.skeleton);
        // The font is kept across calls; only a missing one is taken from Game.tertiaryFont.
        if (font == null) {
            font = Game.tertiaryFont;
        }

        restartScreen = null;
        if (!introDone) {
            skeleton.setAnimation(Constants.pauseAnimConstants.pauseScreenIdle, 1);
        } else {
            skeleton.setAnimation(Constants.pauseAnimConstants.controlPauseOut, 1);
        }
    }

    @Override
    public void draw(PolygonSpriteBatch g) {
        ViewGameplay viewGameplay = ViewGameplay.getInstance();
        viewGameplay.drawWorld(g);
    }

    @Override
    public void drawOverlay(PolygonSpriteBatch g) {
        // Darkens the world with a black fill at alpha 100 that overshoots the screen by 20% on
        // each side, so on a 1000-wide screen it spans x from -200 to 1200.
        Bitmap.fillRect(g, -GameManager.screenWidth * 0.2f, -GameManager.screenHeight * 0.2f, GameManager.screenWidth * 1.4f, GameManager.screenHeight * 1.4f, 0, 0, 0, 100);
        SpineSkeleton.draw(g, skeleton.skeleton);
        skeleton.skeleton.findBone("restart");
        String missionName = LevelInfo.getCurrentLevel().getName();
        com.esotericsoftware.spine.Bone bone = skeleton.skeleton.findBone("missionName");
        // Centres the mission name on the missionName bone at scale 1.5: a text 80 units wide at
        // scale 1 starts 60 units left of the bone.
        ScreenGameOver.font.drawScaled(g, missionName, bone.getWorldX() - ScreenGameOver.font.measureWidth(missionName) / 2.0f * 1.5f, bone.getWorldY() - ScreenGameOver.font.getLineHeight() / 2.0f * 1.5f, 1.5f);

        if (Debug.enabled) {
            String missionDesc = LevelInfo.getCurrentLevel().getDescription();
            // When Debug.enabled is set, the level description is drawn as well, centred the same
            // way but offset by 100 on y.
            ScreenGameOver.font.drawScaled(g, missionDesc, bone.getWorldX() - ScreenGameOver.font.measureWidth(missionDesc) / 2.0f * 1.5f, bone.getWorldY() - ScreenGameOver.font.getLineHeight() / 2.0f * 1.5f - 100, 1.5f);
        }
    }

    @Override
    public void deallocate() {
        // The shared restart screen is deallocated along with this screen.
        if (ScreenPause.restartScreen != null) {
            ScreenPause.restartScreen.deallocate();
        }
        Deallocator.deallocate(this, null, false);
    }

    public void updateAudioTogglesNoOp() {

    }

    @Override
    public void onPointerMoved(int mod, int key) {
        if (buttonSelector != null) {
            buttonSelector.onKeyRepeat(mod, key);
        }
    }

    @Override
    public void release() {
        // The flag blocks re-entry while super.release runs and is cleared afterwards, so a later
        // release can run again.
        if (disposing8) return;

        disposing8 = true;

        if (collision != null) collision.destroy();

        collision = null;
        if (skeleton != null) skeleton.dispose();
        skeleton = null;

        super.release();
        disposing8 = false;
    }

    public boolean disposing8 = false;
}
