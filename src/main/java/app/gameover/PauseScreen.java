/*
 * Pause menu drawn as a Spine skeleton over the running level, with hit areas taken from that
 * skeleton deciding which button a tap hits. A tap sets a state code and plays an animation. When
 * that animation completes, onAnimationComplete resumes, opens a quit or restart dialog, or flips
 * a sound, music or vibration setting. Dialog answers come back through onCommand, and a confirmed
 * quit sets pendingExit so that later updates in reset hand control to handleState. Static fields
 * carry a saved weapon, a menu snapshot and a restart flag between screen instances.
 */
package app.gameover;

import app.bullet.GameRuntime;
import app.debug.Debug;
import app.font.Glyph;
import app.guns.Weapon;
import app.cytevio.AdListener;
import app.laser.LaserBeam;
import app.mapentity.EventHistory;
import app.mapentity.MapState;
import app.popup.PopupKeys;
import app.popup.PopupLimits;
import app.popup.PopupManager;
import app.settings.Clock;
import app.touch.HitArea;
import app.util.StringIds;
import app.view.GameplayView;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.Attachment;
import com.taltavik.gamemanager.BaseScreen;
import com.taltavik.gamemanager.BitmapFont;
import com.taltavik.gamemanager.Button;
import com.taltavik.gamemanager.GameCanvas;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.newgameproject.GameBootstrap;
import com.taltavik.newgameproject.GameSession;
import com.taltavik.newgameproject.LevelController;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.MenuSnapshot;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.UiEvents;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.SpineAnimator;
import com.taltavik.platform.inputmapping.InputMapper;

public class PauseScreen extends BaseScreen {

    public static String pendingText;
    /**
     * When set, onPause opens with the restart animation instead of the pause one; onExit and
     * resetStatics clear it.
     */
    public static boolean isRestart;
    public static Weapon savedState;
    /**
     * resumeGame does nothing while this is null, and onPause sets it to null whenever the menu is
     * rebuilt.
     */
    public static MenuSnapshot savedMenu;
    public Bone titleBone;
    public boolean resumeRequested;
    public boolean exitRequested;
    public Slot buttonSlot;
    public Attachment titleAttachment;
    public Attachment buttonAttachment;
    public HitArea buttonMap;
    public boolean animating;
    public boolean isOpen;
    public Bone pauseBone;
    public Bone menuBone;
    public SpineAnimator menu;
    /**
     * Set by onTouchUp and onCommand. It is -999 after a declined dialog, and no branch of
     * handleState acts on that value.
     */
    public int state;
    public BitmapFont parentScreen;
    /**
     * Set only when the quit dialog is confirmed. From then on, reset skips its normal work and
     * calls handleState on every update.
     */
    public boolean pendingExit;
    /**
     * Counts handleState calls in states 3 and 1, so that their work waits until the first two
     * calls have passed.
     */
    public int stateTicks;
    public Slot resumeSlot;
    public Slot quitSlot;
    public Button musicToggle;
    public Button soundToggle;
    public boolean disposing = false;

    public PauseScreen(int id, GameCanvas game) {
        super(id, game, "ScreenPause");
        // onPause builds the menu skeleton and hit areas, so the screen can be drawn and tapped
        // right after construction.
        this.onPause();
    }

    /**
     * Unlike resetStatics, this calls the release methods of the saved weapon's effects and of the
     * saved menu before dropping both references.
     */
    public static void releaseStatics() {
        if (savedState != null) {
            savedState.releaseEffects();
        }
        savedState = null;
        if (savedMenu != null) {
            savedMenu.release();
        }
        savedMenu = null;
    }

    /**
     * Clears the statics without calling any release method, and leaves savedMenu as it is.
     */
    public static void resetStatics() {
        pendingText = null;
        isRestart = false;
        savedState = null;
    }

    /**
     * Level number used for the clock: the selected map level when the current mode is active,
     * otherwise the level manager's current level.
     */
    public static int getCurrentLevel() {
        if (LevelManager.currentMode.isActive) {
            return MapState.instance.selectedLevel.number;
        }
        return LevelManager.getCurrentLevel().getNumber();
    }

    /**
     * Runs only when a menu snapshot is saved. It resets the screen manager, points the clock at
     * the current level and plays LOAD_NEXT on the level end screen, which must be a PauseScreen
     * for the cast to hold.
     */
    public static void resumeGame() {
        if (savedMenu == null) {
            return;
        }
        GameManager.instance.getScreenManager().reset();
        Clock.setLevel(PauseScreen.getCurrentLevel());
        ((PauseScreen) GameplayView.levelEndScreen).menu.play(UiEvents.Ids.LOAD_NEXT, 1);
    }

    /**
     * Shared teardown for leaving the pause: input mapping off, no queued next screen, ad
     * listeners cleared, all sounds stopped and the level reset.
     */
    public static void exitPauseScreen() {
        InputMapper.setEnabled(false);
        GameplayView.setNextScreen(null);
        AdListener.clear();
        Debug.log("--------------------on exit Anim complete");
        SoundManager.stopAll();
        LevelController.resetLevel();
    }

    // state 2: resume, 3: restart, 1: quit to menu, 6: load next
    public final void handleState() {
        if (this.state == 2) {
            PauseScreen.exitPauseScreen();
        } else if (this.state == 3) {
            // let a couple of updates pass before acting
            int n = this.stateTicks;
            this.stateTicks = n + 1;
            if (n < 2) {
                return;
            }
            // A life is granted when none remain, so that the restarted game can be played.
            if (Clock.getLives() <= 0) {
                Clock.addLife();
            }
            GameplayView.cheatCommands = null;
            GameplayView.restartGame(false);
            if (!Clock.isRunning) {
                Clock.start();
            }
        } else if (this.state == 1) {
            int n = this.stateTicks;
            this.stateTicks = n + 1;
            if (n < 2) {
                return;
            }
            GameplayView.cheatCommands = null;
            if (Clock.getLives() <= 0) {
                Clock.addLife();
            }
            LaserBeam.resetStatic();
            if (!Clock.isRunning) {
                Clock.start();
            }
            // Tops the session value up to its maximum: a value of 3 with a max of 5 adds 2, and a
            // value of 5 adds 0.
            if (GameSession.getValue() <= GameSession.getMax()) {
                GameSession.addAmount(GameSession.getMax() - GameSession.getValue());
            }
            GameBootstrap.isInitialized = false;
            Clock.reset();
            // The quit path ends by announcing screen change 505 and clearing the runtime.
            GameBootstrap.notifyScreenChanged(505);
            GameRuntime.getInstance().clearAll();
        } else if (this.state == 6) {
            // State 6 acts on the first call, without the two-call delay used by states 3 and 1.
            GameBootstrap.isInitialized = false;
            GameBootstrap.notifyScreenChanged(517);
            EventHistory.clearHistory();
        }
    }

    public void onPauseOpen() {
    }

    /**
     * Both the skeleton attachment and the toggle buttons follow the current setting: frame 1 when
     * it is off, 0 when it is on. Null buttons are skipped.
     */
    public void updateMusicToggle() {
        if (Clock.isMusicOn()) {
            this.menu.skeleton.setAttachment("music", "MUSIC");
        } else {
            this.menu.skeleton.setAttachment("music", "MUSIC_off");
        }
        if (this.musicToggle != null) {
            this.musicToggle.frame = !Clock.isMusicOn() ? 1 : 0;
        }
        if (this.soundToggle != null) {
            this.soundToggle.frame = !Clock.isSoundOn() ? 1 : 0;
        }
    }

    /**
     * Plays the music-changed animation with -1 as its second argument, where the menu's other
     * animation calls pass 1; the declined dialogs use this.
     */
    public final void notifyMusicChanged() {
        this.menu.play(UiEvents.Ids.MUSIC_CHANGED, -1);
    }

    public final void refreshOptionButtons() {
        this.menu.play(UiEvents.Ids.OPTIONS_CHANGED, -1);
    }

    public void updateSoundToggle() {
        if (Clock.isSoundOn()) {
            this.menu.skeleton.setAttachment("sound", "SOUND");
        } else {
            this.menu.skeleton.setAttachment("sound", "SOUND_off");
        }
    }

    public void updateVibrationToggle() {
        if (Clock.isVibrationOn) {
            this.menu.skeleton.setAttachment("vibration", "VIBRATION");
        } else {
            this.menu.skeleton.setAttachment("vibration", "VIBRATION_off");
        }
    }

    @Override
    public void dispose() {
        if (this.disposing) {
            return;
        }
        this.disposing = true;
        this.titleBone = null;
        this.buttonSlot = null;
        this.titleAttachment = null;
        this.buttonAttachment = null;
        if (this.buttonMap != null) {
            this.buttonMap.dispose();
        }
        this.buttonMap = null;
        this.pauseBone = null;
        this.menuBone = null;
        if (this.menu != null) {
            // The animator and the hit area are the only members released explicitly; the other
            // skeleton references are just dropped.
            this.menu.dispose();
        }
        this.menu = null;
        this.resumeSlot = null;
        this.quitSlot = null;
        super.dispose();
        this.disposing = false;
    }

    /**
     * Called when a menu animation finishes. Tapped actions take effect here, after their
     * animation has played.
     */
    @Override
    public void onAnimationComplete(int animId) {
        if (animId == UiEvents.Ids.RESUME) {
            PauseScreen.exitPauseScreen();
        } else if (animId == UiEvents.Ids.QUIT_CONFIRM) {
            // Dialog id 1 is answered through onCommand with command 1.
            StringIds.showDialog(1, "Quit?", "All your unsaved progress will be lost. Do you wish to quit?", new String[]{"Yes", "No"}, null, new boolean[]{true, false});
        } else if (animId == UiEvents.Ids.QUIT) {
            PauseScreen.exitPauseScreen();
        } else if (animId == UiEvents.Ids.RESTART) {
            // Without the full version the restart happens at once. Otherwise dialog 3 asks first,
            // and onCommand(3, 0) performs the same restart and also clears the runtime.
            if (!GameBootstrap.isFullVersion) {
                GameplayView.cheatCommands = null;
                GameplayView.restartGame(false);
                if (!Clock.isRunning) {
                    Clock.start();
                }
                GameSession.addAmount(GameSession.getMax() - GameSession.getValue());
                GameSession.setValue(0);
            } else {
                StringIds.showDialog(3, "Restart?", "All your unsaved progress will be lost. Do you wish to restart?", new String[]{"Yes", "No"}, null, new boolean[]{true, false});
            }
        } else if (animId == UiEvents.Ids.MUSIC_ON || animId == UiEvents.Ids.MUSIC_OFF) {
            // The music flip goes through Clock with a callback that refreshes the toggles and
            // tells the level controller; the options animation plays right away, without waiting
            // for the callback.
            Clock.setMusicOn(!Clock.isMusicOn(), true, new Runnable() {
                @Override
                public void run() {
                    PauseScreen.this.updateMusicToggle();
                    LevelController.onMusicToggled();
                }
            });
            refreshOptionButtons();
        } else if (animId == UiEvents.Ids.SOUND_ON || animId == UiEvents.Ids.SOUND_OFF) {
            // Sound and vibration flip synchronously, so their attachments are updated before the
            // options animation starts.
            Clock.setSoundOn(!Clock.isSoundOn());
            updateSoundToggle();
            SoundManager.applySoundSettings();
            refreshOptionButtons();
        } else if (animId == UiEvents.Ids.VIBRATION_ON || animId == UiEvents.Ids.VIBRATION_OFF) {
            Clock.isVibrationOn = !Clock.isVibrationOn;
            updateVibrationToggle();
            refreshOptionButtons();
        }
    }

    @Override
    public void onEnter() {
        // Entering replays the open animation and marks GameBootstrap as initialized; onExit
        // clears that flag again.
        this.menu.play(UiEvents.Ids.PAUSE_OPEN, 1);
        GameBootstrap.isInitialized = true;
    }

    @Override
    public void onExit() {
        GameBootstrap.isInitialized = false;
        this.isOpen = false;
        this.animating = false;
        PauseScreen.isRestart = false;
    }

    @Override
    public void onPause() {
        // Pause skeleton data is loaded before the animator is built from it. Any previous
        // animator and hit area are disposed first, so a repeated onPause does not keep two of
        // each.
        GameAssets.loadPauseSkeleton();
        if (this.menu != null) {
            this.menu.dispose();
        }
        if (this.buttonMap != null) {
            this.buttonMap.dispose();
        }
        this.menu = new SpineAnimator(this, GameAssets.pauseSkeletonAnim);
        this.buttonMap = new HitArea(this.menu.skeleton);
        // A parentScreen that is already set is kept; only a null one gets the default font.
        if (this.parentScreen == null) {
            this.parentScreen = GameBootstrap.defaultFont;
        }

        // The snapshot reference is dropped without calling release on it.
        PauseScreen.savedMenu = null;
        if (!PauseScreen.isRestart) {
            this.menu.play(UiEvents.Ids.PAUSE_OPEN, 1);
        } else {
            this.menu.play(UiEvents.Ids.RESTART_OPEN, 1);
        }
    }

    @Override
    public void onKeyPressed(int key) {
        // Key code 122 is ignored entirely.
        if (key == 122) {
            return;
        }
        if (this.loader != null) {
            this.loader.keyPressed(key);
            // Key code 118, while a widget has focus, is replayed as a touch at that widget's
            // position; onKeyReleased does the same through onTouchUp.
            if (key == 118 && this.loader.getFocused() != null) {
                this.onTouchDown(0, (int) this.loader.getFocused().getX(), (int) this.loader.getFocused().getY());
            }
        }
    }

    @Override
    public void onKeyReleased(int key) {
        if (this.loader != null) {
            this.loader.keyReleased(key);
            if (key == 118 && this.loader.getFocused() != null) {
                this.onTouchUp(0, (int) this.loader.getFocused().getX(), (int) this.loader.getFocused().getY());
            }
        }
    }

    @Override
    public void onFrameChanged(int frameId, int frameIndex) {
        if (this.loader != null) {
            this.loader.onFrameChanged(frameId, frameIndex);
        }
    }

    @Override
    public void render() {
        // Each render call made outside the countdown animation sets state 2 and plays RESUME, the
        // same as tapping resume.
        if (this.menu.currentAnimation != StringIds.getId("countdown")) {
            this.animating = false;
            this.resumeRequested = false;
            this.exitRequested = false;
            this.state = 2;
            this.menu.play(UiEvents.Ids.RESUME, 1);
        }
    }

    @Override
    public void paint2(PolygonSpriteBatch g) {
        GameplayView.getInstance().renderLevel(g);
    }

    @Override
    public void paintOverlay(PolygonSpriteBatch g) {
        // The dim backdrop starts at -0.2 of frameCounter and stateCounter and spans 1.4 times
        // each: with frameCounter 1000 it covers -200 to 1200 horizontally.
        Bitmap.drawRect(g, (float) (-GameManager.frameCounter) * 0.2f, (float) (-GameManager.stateCounter) * 0.2f, (float) GameManager.frameCounter * 1.4f, (float) GameManager.stateCounter * 1.4f, 0, 0, 0, 100);
        SpineAnimator.drawSkeleton(g, this.menu.skeleton);
        this.menu.skeleton.findBone("restart");

        String levelName = LevelManager.getCurrentLevel().getName();
        Bone pausedText = this.menu.skeleton.findBone("missionName");
        // The level name is centered on the missionName bone at scale 1.5: a text 200 wide starts
        // 150 left of the bone's p value, and the line height is halved and scaled the same way
        // around q.
        Glyph.drawText(g, levelName, pausedText.p() - Glyph.getTextWidth(levelName) / 2.0f * 1.5f, pausedText.q() - Glyph.getLineHeight() / 2.0f * 1.5f, 1.5f);
        if (Debug.enabled) {
            String levelDesc = LevelManager.getCurrentLevel().getDescription();
            // In debug builds the level description is drawn with the same centering, 100 units
            // lower in q.
            Glyph.drawText(g, levelDesc, pausedText.p() - Glyph.getTextWidth(levelDesc) / 2.0f * 1.5f, pausedText.q() - Glyph.getLineHeight() / 2.0f * 1.5f - 100.0f, 1.5f);
        }
    }

    @Override
    public void onDrag(int pointer, int x, int y) {
    }

    @Override
    public void onTouchDown(int pointer, int x, int y) {
    }

    @Override
    public void onTouchUp(int pointer, int x, int y) {
        // The name of the area under the tap selects the action; a name matching no branch does
        // nothing.
        String button = this.buttonMap.findArea(x, y);
        if (button.equals("resume_box")) {
            this.animating = false;
            this.resumeRequested = false;
            this.exitRequested = false;
            this.state = 2;
            this.menu.play(UiEvents.Ids.RESUME, 1);
        } else if (button.equals("restart_box")) {
            this.animating = false;
            this.resumeRequested = false;
            this.exitRequested = false;
            this.state = 3;
            this.menu.play(UiEvents.Ids.RESTART, 1);
        } else if (button.equals("exit_box")) {
            this.animating = false;
            this.resumeRequested = false;
            this.exitRequested = false;
            this.state = 1;
            this.menu.play(UiEvents.Ids.QUIT_CONFIRM, 1);
        } else if (button.equals("sound_box")) {
            // Each toggle plays its ON animation while the setting is currently on; the setting
            // itself flips only when that animation completes.
            if (Clock.isSoundOn()) {
                this.menu.play(UiEvents.Ids.SOUND_ON, 1);
            } else {
                this.menu.play(UiEvents.Ids.SOUND_OFF, 1);
            }
        } else if (button.equals("music_box")) {
            if (Clock.isMusicOn()) {
                this.menu.play(UiEvents.Ids.MUSIC_ON, 1);
            } else {
                this.menu.play(UiEvents.Ids.MUSIC_OFF, 1);
            }
        } else if (button.equals("vibration_box")) {
            if (Clock.isVibrationOn) {
                this.menu.play(UiEvents.Ids.VIBRATION_ON, 1);
            } else {
                this.menu.play(UiEvents.Ids.VIBRATION_OFF, 1);
            }
        }
    }

    @Override
    public void reset() {
        // The loader is updated even after a quit has been confirmed.
        if (this.loader != null) {
            this.loader.update();
        }
        // After a confirmed quit, layout and toggle refresh stop, and each update goes to
        // handleState instead.
        if (this.pendingExit) {
            this.handleState();
            return;
        }
        // The skeleton is placed at half of frameCounter and stateCounter before the hit areas and
        // the skeleton are updated.
        this.menu.skeleton.setX(GameManager.frameCounter / 2);
        this.menu.skeleton.setY(GameManager.stateCounter / 2);
        this.buttonMap.reset();
        this.menu.updateSkeleton();
        // Toggle attachments are reapplied on every update, so they follow settings that were
        // changed elsewhere.
        this.updateSoundToggle();
        this.updateMusicToggle();
        this.onPauseOpen();
        this.updateVibrationToggle();
        if (GameBootstrap.isTestMode) {
            this.loader.setMode("pcBound");
        }
        GameGDX gdx = GameGDX.instance;
    }

    @Override
    public void onMessage(String data) {
    }

    @Override
    public void onCommand(int command, int choice, String[] friend) {
        // Command 2006 chooses load next whatever the choice is.
        if (command == 2006) {
            this.state = 6;
            this.menu.play(UiEvents.Ids.LOAD_NEXT, 1);
        } else if (command == 1) {
            // Choice 0 is the dialog's first button, Yes. The quit itself waits until reset calls
            // handleState.
            if (choice == 0) {
                this.pendingExit = true;
            } else {
                // Declining leaves state at -999, which handleState ignores, and plays the
                // music-changed animation.
                this.state = -999;
                notifyMusicChanged();
            }
        } else if (command == 3) {
            // A confirmed restart runs here directly rather than through handleState, and it also
            // clears the runtime.
            if (choice == 0) {
                if (Clock.getLives() <= 0) {
                    Clock.addLife();
                }
                GameplayView.cheatCommands = null;
                GameplayView.restartGame(false);
                if (!Clock.isRunning) {
                    Clock.start();
                }
                GameSession.addAmount(GameSession.getMax() - GameSession.getValue());
                GameSession.setValue(0);
                GameRuntime.getInstance().clearAll();
            } else {
                this.state = -999;
                notifyMusicChanged();
            }
        } else if (command == 4) {
            if (choice == 0) {
                // The popup for the group prefix plus InGame is shown unless that group's limit is
                // reached. In that case a message reports the maximum count and the limit name.
                if (!PopupLimits.isLimitReached(PopupKeys.Group.PREFIX)) {
                    PopupManager.show(PopupKeys.Group.PREFIX + "InGame", 100, 0);
                } else {
                    StringIds.showMessage("Sorry.", "Maximum " + PopupLimits.getMaxCount(PopupKeys.Group.PREFIX + "InGame") + " " + PopupLimits.getLimitName(PopupKeys.Group.PREFIX + "InGame") + " allowed.");
                }
            }
        } else if (command == 5 && choice == 0) {
            PopupManager.show(PopupKeys.Group.ALERT, 100, 1);
        }
    }
}
