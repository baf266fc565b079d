/*
 * Drives the level-clear screen. On entry it saves the level's stars and, outside boss rush, marks
 * the level complete and unlocks the next one. It also logs analytics and sets the shared static
 * phase to the result phase. reset() is the per-frame step: it advances blast effects, popups and
 * skeletons and dispatches on phase. Taps go first to an active save-progress popup, then to the
 * rating dialog or to named hit boxes on the main skeleton; a hit box only plays a click track,
 * and onAnimationComplete performs the navigation when that track ends. The constructor calls
 * onPause first because the buttons it creates next read positions that onPause sets.
 */
package app.gameover;

import common.LevelTelemetry;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.BaseScreen;
import com.taltavik.gamemanager.Button;
import com.taltavik.gamemanager.BitmapFont;
import com.taltavik.gamemanager.GameCanvas;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.MathUtil;
import com.taltavik.gamemanager.OffsetPosition;
import com.taltavik.gamemanager.PopupMenu;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.newgameproject.GameBootstrap;
import com.taltavik.newgameproject.GameSession;
import com.taltavik.newgameproject.LevelController;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.SessionCleanup;
import com.taltavik.newgameproject.ShareManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.SpriteVFX;
import com.taltavik.newgameproject.DynamicDifficulty;
import com.taltavik.newgameproject.RunStats;
import com.taltavik.newgameproject.PowerUp;
import com.taltavik.newgameproject.LabelText;
import com.taltavik.newgameproject.VfxDefinition;
import com.taltavik.newgameproject.screens.SaveYourProgressPopUp;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.SpineAnimator;
import com.taltavik.platform.inputmapping.InputMapper;
import com.taltavik.riextensions.admanager.AdManager;
import app.mapentity.ButtonListener;
import app.mapentity.WidgetGroup;
import app.mapentity.RankCalculator;
import app.hangar.GameDataCache;
import app.view.GameplayView;
import app.bullet.GameRuntime;
import app.wellaro.AssetBundleManager;
import analytics.AnalyticsManager;
import debug.Debug;
import services.Clock;
import services.RewardService;
import common.PrefsStore;
import common.StringIds;
import common.BoosterList;
import common.ScreenCallback;
import engine.GameEngine;
import engine.HitArea;
import skin.SkinSettings;
import ui.UiAssets;
import device.AppUtils;
import events.EventParams;
import listeners.GameEventListener;

/**
 * Level clear screen shown after completing a mission.
 * Shows earned coins, rank, victory animations, next-level button, and the
 * double-coins ad prompt.
 */
public class LevelClearScreen extends BaseScreen implements ButtonListener, GameEventListener, ScreenCallback {

    /** When set, the result phase moves on to the next level. */
    public static boolean rewardReady;

    /** Cleared when the screen is entered. */
    public static boolean isLevelWon;

    /** Horizontal slide-in position for the main score panel. */
    public static float slideX;

    /** slideX pulled back by one and a half widths of the pulse bitmap. */
    public static float slideOffset;

    /** Horizontal center position (set in resetStatics). */
    public static float centerX = GameManager.frameCounter / 2;

    /**
     * Looked up once when the class initialises, unlike the click and idle ids further down, which
     * each instance resolves.
     */
    public static final int MISSION_CLEAR_ID = StringIds.getId("MissionClear1");

    /** Current animation step index for the stat-row animations. */
    public int stepIndex = -1;

    // ─── Skeletons, hit areas and fonts ──────────────────────────────────────

    public SpineAnimator mainSkeleton;
    /**
     * Hit test over the main skeleton's slots; onTouchDown asks it for the slot name under a
     * touch, and reset() refreshes it after the skeleton every frame.
     */
    public HitArea mainSkeletonSlots;
    /**
     * Placed by onPause at the main skeleton's victoryBone; it holds the blast bones and the
     * victory label bone, and its animation events arrive in animationEventOfSkeleton.
     */
    public SpineAnimator victorySkeleton;
    public HitArea victorySkeletonSlots;
    /**
     * Released in dispose when non-null.
     */
    public SkinSettings buttonSkeleton;
    /**
     * Filled from GameBootstrap in onPause only while still null, so a font assigned beforehand is
     * kept; it draws every bone label except the victory text.
     */
    public BitmapFont scoreFont;
    /**
     * Taken from GameBootstrap.labelFont under the same null check.
     */
    public BitmapFont labelFont;

    // ─── Timers ──────────────────────────────────────────────────────────────

    /** One-second timer for the score panel slide-in animation. */
    public Timer scoreSlideTimer;

    /** Started once the last stat row finishes; stops the stat rows while running. */
    public Timer statsTimer;

    /** One-second timer; plays sound 370 when it finishes. */
    public Timer coinCountTimer = new Timer(1f);

    /** Pause timer between stat rows finishing. */
    public Timer waitTimer = new Timer(1f);

    // ─── Stat values ─────────────────────────────────────────────────────────

    public int statAccuracy;
    /**
     * Displayed values of the stat rows; while the stats phase runs, animateRow overwrites each
     * one every frame with its current count-up value.
     */
    public int statDeaths;
    public int statEnemiesKilled;
    public int statMaxCombo;
    public int statCashEarned;
    public int statLevelReward;

    /** Level reward shown in its stat row. */
    public int rewardCount;

    /**
     * Count-up display of this run's rank and of the best rank, animated as rows 6 and 7.
     */
    public int statRank;
    public int statBestRank;

    // ─── Display configuration ───────────────────────────────────────────────

    /** Y offset of each stat row. */
    public float[] rowYOffsets;

    /** Text label for each stat row. */
    public String[] rowLabels;

    /** Spacing between consecutive rows. */
    public float rowSpacing;

    // ─── VFX blast particle references (created in constructor) ──────────────

    public VfxDefinition blastEffectA;
    /**
     * Loaded from the same path as blastEffectA; animationEventOfSkeleton takes the animation name
     * from blastEffectA for every blast it creates.
     */
    public VfxDefinition blastEffectB;
    public VfxDefinition blastEffectC;
    public VfxDefinition blastEffectD;

    /** Active blast VFX sprites attached to the victory skeleton bones. */
    public BoosterList activeVfxList;

    // ─── Social / rating sub-states ──────────────────────────────────────────

    /** Two-second timer; disposed with the screen. */
    public Timer ribbonTimer;

    /** When true the screen shows the star-rating prompt. */
    public boolean ratingMode;

    /** Value eased towards targetValue each frame. */
    public int rollingValue;

    /** The value that rollingValue must reach to advance the phase. */
    public static int targetValue = 255;

    /** When set, updateResult keeps easing rollingValue. */
    public boolean isRolling;

    // ─── Rating dialog ───────────────────────────────────────────────────────

    /** Selected star count by the player in the rating dialog (1–5). */
    public int userRating;

    /**
     * Half of GameManager.stateCounter, computed at class load and again in resetStatics.
     */
    public static float centerY = GameManager.stateCounter / 2;

    /** Draw position of the rating dialog base. */
    public Vector22 centerPos;

    /** Draw position of the close button. */
    public Vector22 effectPos;

    /** Draw positions of the five star icons in the rating dialog. */
    public Vector22 coinPos1, coinPos2, coinPos3, coinPos4, coinPos5;

    /** Two-second timer, reset when created. */
    public Timer progressTimer;

    /** Draw position of the submit button. */
    public Vector22 progressPos;

    /** Current phase index. */
    public static int phase;

    // ─── Phase constants ─────────────────────────────────────────────────────

    private static final int PHASE_ODOMETER = 1; // ease rollingValue up to targetValue
    private static final int PHASE_SLIDE_OUT = 2; // ease rollingValue down, then go to the next level
    private static final int PHASE_REVEAL = 3; // slide the panel in
    private static final int PHASE_WAITING = 4; // slide the panel out
    /**
     * onEnter only ever sets this phase; the other phases run only if some other code assigns the
     * public static phase.
     */
    private static final int PHASE_RESULT = 5; // wait for the reward, then go to the next level
    private static final int PHASE_STATS = 6; // stat rows counting up

    /** Flags for the rating dialog, the next-level exit and the watch-ads button. */
    public boolean rateAppPending;
    /**
     * Set when the screen leaves for the next level, and updateResult requires it to be false
     * before it exits, so that exit is not repeated; onPause clears it.
     */
    public boolean levelCompleted;
    /**
     * While true, reset() reapplies fixed values to the watchAdsBone every frame; the double-coins
     * reward sets it.
     */
    public boolean adButtonHidden;

    // ─── Misc ────────────────────────────────────────────────────────────────

    /** Computed rank for this level run (0–10). */
    public int levelRank;

    /** Best rank ever achieved for this level. */
    public int bestRank;

    /** Value passed to onTouchStart; used when checking the rolling sound. */
    public long lastTouchTime;

    /** Sound ID of the appreciation sound to play based on level rank. */
    public int appreciationSoundId;

    /** Listener that handles sprite-VFX completion callbacks. */
    public GameObject vfxListener;

    /** Guard flag — prevents double-dispose. */
    public boolean disposed = false;

    /** Reward-video listener for the double-coins reward. */
    public ButtonListener doubleCoinsListener;

    /** Set when the screen is entered. */
    public boolean sessionStarted;

    /**
     * nextButton is built by createMedalBar at progressPos and closeButton at effectPos, so both
     * need onPause to have run first.
     */
    public Button nextButton; // "Submit" button of the rating dialog
    public Button closeButton; // Close button of the rating dialog

    /**
     * onAnimationComplete compares the finished track index with these ids to pick the navigation
     * for the tapped button.
     */
    public int homeClickId = StringIds.getId("homeClick");
    public int watchAdsClickId = StringIds.getId("watchAdsClick");
    public int nextClickId = StringIds.getId("nextClick");
    public int bossRushClickId = StringIds.getId("bossRushClick");

    /**
     * Idle loops chosen by mode: boss rush, campaign once the boss-rush level cap is reached, or
     * plain campaign.
     */
    public int levelClearIdleAnim = StringIds.getId("levelClearIdle");
    public int bossRushIdleAnim = StringIds.getId("bossRushIdle");
    public int levelClearBossRushIdleAnim = StringIds.getId("levelClearIdle_bossRush");

    /** Two-second timer. */
    public Timer rewardTimerHolder = new Timer(2f);

    /**
     * Hides the watch-ads button once the double-coins reward was granted.
     */
    public static void setAdButtonHidden(LevelClearScreen screen, boolean enabled) {
        screen.adButtonHidden = enabled;
    }

    /**
     * Both are created in the constructor, and only when GameBootstrap.isFeatureEnabled() is true.
     * A non-null rewardPopup therefore means saveProgressPopup also exists, which reset() and
     * onPopupClosed rely on.
     */
    public PopupMenu rewardPopup;
    public SaveYourProgressPopUp saveProgressPopup;

    // ─── Constructor ─────────────────────────────────────────────────────────

    public LevelClearScreen(int id, GameCanvas canvas) {
        super(id, canvas, "ScreenLevelClear");
        GameAssets.loadBossRushBitmaps();
        GameAssets.loadLevelClearAssets();
        // Builds the skeletons, timers and positions. It must run before closeButton reads
        // effectPos and before createMedalBar reads progressPos.
        onPause();
        SoundManager.stopAll();
        GameAssets.spikeBitmap = new Bitmap("Images/GUI/LevelClearScreen/SCREEN");
        // Submit and close buttons of the rating dialog
        nextButton = createMedalBar();
        // The close button sits at effectPos, which is 80% across and 34% down the frame, and is
        // sized to the close bitmap.
        closeButton = Button.createButton(2,
                effectPos.x, effectPos.y,
                UiAssets.closeBitmap,
                UiAssets.closeBitmap.getWidth(),
                UiAssets.closeBitmap.getHeight());
        // Ribbon blast effects
        blastEffectA = VfxDefinition.load("sprite/ribbonBlast/ribbonBlast");
        blastEffectB = VfxDefinition.load("sprite/ribbonBlast/ribbonBlast");
        blastEffectC = VfxDefinition.load("sprite/ribbonBlast/ribbonBlast");
        blastEffectD = VfxDefinition.load("sprite/ribbonBlast/ribbonBlast");

        // Collects the blast sprites that animationEventOfSkeleton creates; reset() updates each
        // entry and paintOverlay draws each one, casting it to SpriteVFX.
        activeVfxList = new BoosterList();
        // Passed as the callback to every blast effect. Its only non-empty hook removes a finished
        // effect from activeVfxList, so completed blasts stop being updated and drawn.
        vfxListener = new GameObject() {
            @Override
            public void paint(PolygonSpriteBatch g, Vector22 cameraSP) {
            }

            @Override
            public void update() {
            }

            @Override
            public void animationStateComplete(int track) {
            }

            @Override
            public void delayedUpdate() {
            }

            @Override
            public void animationEvent(int trackIndex, float time, String eventName) {
            }

            @Override
            public void resetEntity() {
            }

            @Override
            public void onSpriteVFXComplete(SpriteVFX vfx, int animType) {
                super.onSpriteVFXComplete(vfx, animType);
                if (activeVfxList != null)
                    activeVfxList.remove(vfx);
            }
        };
        // ── Save-your-progress popup and its button ──────────────────────────
        if (GameBootstrap.isFeatureEnabled()) {
            // Created with id 426 and this screen as its callback; onMessage and onCommand forward
            // to it without checking whether it is active.
            saveProgressPopup = new SaveYourProgressPopUp(426, canvas, "saveYourProgress", this);
            // The shared position is created only when nothing has set it yet, and it is kept on
            // GameBootstrap.
            if (GameBootstrap.cloudSyncBtn == null)
                GameBootstrap.cloudSyncBtn = new OffsetPosition("190,102+offset");

            SkinSettings buttonsSkeleton = new SkinSettings("Images/GUI/buttons_skeleton/", 1.8f);
            // Two unpressed names followed by two pressed names, passed to PopupMenu.create in
            // that order.
            String[] buttonNames = { "saveYourProgress", "saveYourProgress", "saveYourProgressPreassed",
                    "saveYourProgressPreassed" };
            rewardPopup = PopupMenu.create(1, buttonsSkeleton,
                    GameBootstrap.cloudSyncBtn.getX(), GameBootstrap.cloudSyncBtn.getY(), buttonNames, this);
        }
    }

    // ─── Static reset methods ─────────────────────────────────────────────────

    /**
     * Resets every static accumulator so the screen renders correctly on a fresh
     * level.
     */
    public static void resetStatics() {
        // 255 is the default target restored here; onEnter lowers it to 190 for the result phase.
        targetValue = 255;
        centerX = GameManager.frameCounter / 2;
        slideX = 0f;
        centerY = GameManager.stateCounter / 2;
        slideOffset = 0f;
    }

    /**
     * Intentional no-op.
     * All meaningful state is reset via {@link #resetStatics()}.
     */
    public static void reset3() {
    }

    // ─── Per-frame update steps ───────────────────────────────────────────────

    /**
     * Counts one stat row up towards its target. Rows after the current step
     * show 0, rows before it show their target.
     */
    private int animateRow(int rowIndex, int targetVal, int currentVal) {

        // While the pause timer runs, every row freezes at its current value. updateStatRows calls
        // the rows in order, so when one row finishes and starts this timer, the later rows in the
        // same frame freeze too; the next row starts only after the pause.
        if (waitTimer.isRunning()) {
            // When the pause ends, the timer is reset and this call still returns the frozen
            // value; counting resumes on the next call.
            if (waitTimer.isFinished())
                waitTimer.reset();
            return currentVal;
        }

        // Only the row at stepIndex counts. stepIndex starts at -1, and reset() raises it to 0 on
        // the first stats frame.
        if (rowIndex == stepIndex) {

            // Rolling number display
            int display = (int) Math.ceil(MathUtil.lerp(currentVal, targetVal, 0.8f));

            // Uses >= so that a display which reaches or passes the target finishes the row.
            if (display >= targetVal) {

                // After finishing last row → start the stats timer
                if (rowIndex == 7 && !statsTimer.isRunning() && phase == PHASE_STATS) {
                    statsTimer.start();
                }

                // Play appreciation once
                if (stepIndex == 7) {
                    SoundManager.playSound(appreciationSoundId, false);
                }

                // Moves on to the next row; after row 7 stepIndex becomes 8, and from then on
                // every row returns its target.
                stepIndex++;

                // Stop rolling sound
                SoundManager.stopSound(367);
                SoundManager.playSound(368, false);

                // Starts the pause that holds all rows before the next one begins counting.
                waitTimer.start();
                return targetVal;
            }

            // Play rolling sound if it is not playing yet
            if (!SoundManager.isSoundPlaying(367, lastTouchTime)) {
                // Starts a looping sound with this screen as its callback; in this class it is
                // stopped only where a row finishes.
                SoundManager.playSoundWithCallback(367, true, this);
            }

            return display;
        }

        // Rows not yet reached show 0 and finished rows show their target, so the panel fills in
        // row by row.
        return (rowIndex > stepIndex) ? 0 : targetVal;
    }

    @Override
    public void animationEventOfSkeleton(int trackIndex, float time, String eventName) {
        super.animationEventOfSkeleton(trackIndex, time, eventName);
        // Event track indices 10, 20, 30, 40, 50 and 60 each spawn one blast on bones blast1 to
        // blast6 respectively; any other index only reaches super.
        if (trackIndex == 10) {
            // The effect is tied to the bone with vfxListener as its callback, and that listener
            // removes it from activeVfxList when it completes; a null result is skipped and
            // nothing is added.
            GameObject effect = SpriteVFX.createVFX(StringIds.getId(blastEffectA.animationName),
                    victorySkeleton.skeleton.findBone("blast1"), true, 1,
                    victorySkeleton.skeleton.findBone("blast1").j(), vfxListener);
            if (effect != null) {
                effect.rotation = 0;
                activeVfxList.add(effect);
            }
        } else if (trackIndex == 20) {
            GameObject effect = SpriteVFX.createVFX(StringIds.getId(blastEffectA.animationName),
                    victorySkeleton.skeleton.findBone("blast2"), true, 1,
                    victorySkeleton.skeleton.findBone("blast2").j(), vfxListener);
            if (effect != null) {
                effect.rotation = 0;
                activeVfxList.add(effect);
            }
        } else if (trackIndex == 30) {
            GameObject effect = SpriteVFX.createVFX(StringIds.getId(blastEffectA.animationName),
                    victorySkeleton.skeleton.findBone("blast3"), true, 1,
                    victorySkeleton.skeleton.findBone("blast3").j(), vfxListener);
            if (effect != null) {
                effect.rotation = 0;
                activeVfxList.add(effect);
            }
        } else if (trackIndex == 40) {
            GameObject effect = SpriteVFX.createVFX(StringIds.getId(blastEffectA.animationName),
                    victorySkeleton.skeleton.findBone("blast4"), true, 1,
                    victorySkeleton.skeleton.findBone("blast4").j(), vfxListener);
            if (effect != null) {
                effect.rotation = 0;
                activeVfxList.add(effect);
            }
        } else if (trackIndex == 50) {
            GameObject effect = SpriteVFX.createVFX(StringIds.getId(blastEffectA.animationName),
                    victorySkeleton.skeleton.findBone("blast5"), true, 1,
                    victorySkeleton.skeleton.findBone("blast5").j(), vfxListener);
            if (effect != null) {
                effect.rotation = 0;
                activeVfxList.add(effect);
            }
        } else if (trackIndex == 60) {
            GameObject effect = SpriteVFX.createVFX(StringIds.getId(blastEffectA.animationName),
                    victorySkeleton.skeleton.findBone("blast6"), true, 1,
                    victorySkeleton.skeleton.findBone("blast6").j(), vfxListener);
            if (effect != null) {
                effect.rotation = 0;
                activeVfxList.add(effect);
            }
        }
    }

    @Override
    public void onAnimationEvent(int trackIndex, float time, String eventName) {
        super.onAnimationEvent(trackIndex, time, eventName);
        // Animation events are forwarded to the popup only while it is shown.
        if (saveProgressPopup != null && saveProgressPopup.active)
            saveProgressPopup.onAnimationEvent(trackIndex, time, eventName);
    }

    @Override
    public void onAnimationComplete(int trackIndex) {
        // homeClick does not return, so after notifying screen 505 it falls through to the idle
        // replay at the end of this method; bossRushClick does the same.
        if (trackIndex == homeClickId)
            GameBootstrap.notifyScreenChanged(505);
        if (trackIndex == bossRushClickId) {
            // Boss rush chosen from the victory screen
            LevelManager.startBossRush();
            GameBootstrap.notifyScreenChanged(GameCanvas.getCurrentScreenId());

        } else if (trackIndex == nextClickId) {
            // Checks run in this order: boss rush first, then a current level that is neither the
            // last nor locked, then bonus missions if enabled, and otherwise screen 502. Every
            // branch then pops this screen; with 20 levels, ids 0 to 18 take the campaign path and
            // id 19 does not.
            if (LevelManager.isBossRush()) {
                // Boss rush: go on to its next level
                LevelManager.startBossRushLevel();
                GameBootstrap.notifyScreenChanged(GameCanvas.getCurrentScreenId());
            } else if (LevelManager.getCurrentLevel().getId() < LevelManager.levels.size() - 1
                    && !LevelManager.getCurrentLevel().locked) {
                // Same exit as in updateResult; setting levelCompleted stops that path from
                // running it again.
                ratingMode = false;
                levelCompleted = true;
                exitToNextLevel();

                // Session data is cleared only on this campaign-advance branch.
                GameSession.clearSession();
                GameManager.isFirstLaunch = true;
            } else if (GameBootstrap.randomLevelsAfterComplete) {
                LevelManager.startBonusMission();
                GameBootstrap.notifyScreenChanged(GameCanvas.getCurrentScreenId());
            } else {
                GameBootstrap.notifyScreenChanged(502);
            }
            GameRuntime.getScreenManager().popScreen();

            return;
        }
        // Only the request is made here; the reward result arrives in doubleCoinsListener.
        if (trackIndex == watchAdsClickId) {
            GameBootstrap.showRewardVideoWithListener("DoubleEarnedReward", doubleCoinsListener,
                    "LvlClrScrn-DoubleEarnedReward");
            return;
        }

        // Any completion that does not return above lands here. It picks the idle loop by mode and
        // restarts the victory-star idle, so a finished click or star animation returns the screen
        // to idle.
        if (LevelManager.isBossRush()) {
            mainSkeleton.playAnimation(bossRushIdleAnim, true);
        } else if (LevelManager.getLastUnlockedLevel() >= GameBootstrap.bossRushLevelCap) {
            mainSkeleton.playAnimation(levelClearBossRushIdleAnim, true);
        } else {
            mainSkeleton.playAnimation(levelClearIdleAnim, true);
        }
        victorySkeleton.playAnimation(StringIds.getId("victoryStarIdle"), true);
    }

    @Override
    public void onEnter() {
        if (AppUtils.isTablet())
            ShareManager.refresh();
        // Reset timers
        Clock.resetTimers();
        // Difficulty, timers and session leftovers are reset first, before the stars and rank
        // below are computed.
        DynamicDifficulty.reset();
        SessionCleanup.run();

        AssetBundleManager.deleteBundlesAsync();
        // The middle ad is requested only when ads are on and it is neither cached nor loading, so
        // entering the screen again does not start a second load.
        if (!GameBootstrap.adsDisabled) {
            if (!AdManager.isAdCached("middle") && !AdManager.isAdLoading("middle"))
                AdManager.cacheAd("middle");
        }
        PowerUp.collectedCount = 1;
        sessionStarted = true;
        // Both static flags start false on every entry. updateResult will not leave for the next
        // level until some other code sets rewardReady.
        isLevelWon = false;
        rewardReady = false;
        // Logs the coins earned for this run together with the level number.
        GameSession.trackLevelEvent("levelClear", GameSession.getCoinsEarned(), LevelManager.getCurrentLevel().getNumber());
        LevelController.resetState();
        InputMapper.setEnabled(true);
        // Boss rush: skip campaign progress writes (completion, unlock)
        if (LevelManager.isBossRush()) {
            // Both branches save the same star value; only the campaign branch marks the level
            // complete and unlocks the next level, and the last level unlocks nothing.
            LevelManager.saveLevelStars((GameSession.getProgress() / GameSession.getTotal()) * 100);
        } else {
            LevelManager.saveLevelStars((GameSession.getProgress() / GameSession.getTotal()) * 100);
            LevelManager.getCurrentLevel().setCompleted(true);
            if (LevelManager.getCurrentLevel().getId() < LevelManager.levels.size() - 1)
                LevelManager.unlockNextLevel();
        }

        // The popup state is cleared only when the feature created the popups.
        if (rewardPopup != null) {
            SaveYourProgressPopUp.clearPopupState();
        }
        // slideX starts at twice frameCounter, far to the right, so the slide-in phase eases it
        // back toward centerX.
        centerX = GameManager.frameCounter / 2;
        slideX = GameManager.frameCounter * 2;
        rollingValue = 0;

        // Go straight to the result phase
        phase = PHASE_RESULT;
        // The result phase targets 190 rather than the static default of 255. With rollingValue
        // just set to 0, updateResult can exit only after isRolling has carried it up to exactly
        // 190.
        targetValue = 190;

        // Compute rank and keep the best one
        levelRank = RankCalculator.calculateRank(GameSession.getDeaths(),
                (int) GameSession.stats.getAccuracy());
        // Stars never go down: with a stored 7 and a new rank of 5, 7 is written back.
        bestRank = LevelManager.getLevelStars(LevelManager.getCurrentLevel());
        if (levelRank > bestRank)
            bestRank = levelRank;
        LevelManager.setLevelStars(LevelManager.getCurrentLevel(), bestRank);

        Debug.log(" level RANK " + levelRank);
        Debug.log(" Best RANK " + bestRank);
        // The clip path uses getRankWord, so ranks 9 and 10 can pick a different word each time
        // the screen is entered.
        appreciationSoundId = StringIds.getId("audio/gui/appreciation/" + getRankWord(levelRank));
        if (LevelManager.isBossRush()) {
            mainSkeleton.playAnimation(bossRushIdleAnim, true);
        } else if (LevelManager.getLastUnlockedLevel() >= GameBootstrap.bossRushLevelCap) {
            mainSkeleton.playAnimation(levelClearBossRushIdleAnim, true);
        } else {
            mainSkeleton.playAnimation(levelClearIdleAnim, true);
        }

        // Plays once, non-looping; its name is the level's star value followed by Star.
        victorySkeleton.playAnimation(StringIds.getId(LevelManager.getStarsForLevel(LevelManager.getCurrentLevel().getId()) + "Star"),
                false);

        // Trigger rating prompt only on sufficiently late levels
        ratingMode = StringIds.canShowRatePrompt() && LevelManager.getCurrentLevel().getId() >= GameBootstrap.rateMeLevel;
        // Counts how often the prompt has been shown, stored as a decimal string; the promptCount
        // field in the rating analytics reads it back.
        if (ratingMode) {
            String key = "rateAppPrompt";
            int count = Integer.parseInt(PrefsStore.getString(key, "0"));
            PrefsStore.putString(key, "" + (count + 1));
        }
        // Analytics logging
        try {
            EventParams p = new EventParams();
            p.put("lives", "NA");
            p.put("currency", "" + GameSession.getCoins());
            p.put("level", "" + LevelManager.getCurrentLevel().getNumber());
            p.put("unlockedLevel", LevelManager.getLastUnlockedLevel() + 1);
            p.put("attempt", GameplayView.gameRestartCount);
            p.put("dynamicDifficultyActive", "" + DynamicDifficulty.isActive());
            p.put("playerHpMultiplier", "" + DynamicDifficulty.getPlayerHpMultiplier());
            p.put("enemyHpMultiplier", "" + DynamicDifficulty.getEnemyHpMultiplier());
            p.put("currentStreak", "" + DynamicDifficulty.currentStreak);

            AnalyticsManager.logEvent("Level_Clear", p, false);
        } catch (Exception e) {
            Debug.log("Error While Creating Analytics Level clear Event");
        }

        try {
            // Log completion telemetry for this level
            LevelTelemetry.logLevelCleared(LevelManager.getCurrentLevel().getId());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onPopupOpened(Button button) {
        // Never consumes a popup-open event.
        return false;
    }

    @Override
    public void onExit() {
    }

    /**
     * Builds the skeletons, hit areas, timers, stat rows and rating-dialog
     * positions of the screen.
     */
    @Override
    public void onPause() {
        (mainSkeleton = new SpineAnimator(this, GameAssets.levelClearSkeletonData)).skeleton
                .w(GameManager.frameCounter / 2f, GameManager.stateCounter / 2f);
        // Hit areas wrap the same skeleton objects and are refreshed after them in reset(), so
        // touch tests follow the current pose.
        mainSkeletonSlots = new HitArea(mainSkeleton.skeleton);
        // victoryBone is read only after these three updates, and its values then place
        // victorySkeleton.
        mainSkeleton.update();
        mainSkeleton.update();
        mainSkeleton.update();
        Bone bone = mainSkeleton.skeleton.findBone("victoryBone");
        (victorySkeleton = new SpineAnimator(this, GameAssets.victorySkeletonData)).setAnimationListener(this);
        victorySkeleton.skeleton.w(bone.p(), bone.q());
        victorySkeletonSlots = new HitArea(victorySkeleton.skeleton);
        // Callbacks for the double-coins video requested in onAnimationComplete; only
        // onRewardGranted acts.
        doubleCoinsListener = new ButtonListener() {
            @Override
            public void onRewardClosed() {
            }

            @Override
            public void onAdClosed() {
            }

            @Override
            public void onRewardGranted() {
                // The alert and the coin credit both use the earned amount before it doubles. With
                // 50 earned and 200 coins, the player ends with 250 coins and earned reads 100,
                // and the tracking event logs that 100.
                StringIds.showAlert(1, "Congratulations",
                        "Congratulations!! You earned " + GameSession.getCoinsEarned() + " extra Coins.");
                GameSession.setCoins(GameSession.getCoins() + GameSession.getCoinsEarned());
                GameSession.setCoinsEarned(GameSession.getCoinsEarned() * 2);
                GameSession.trackLevelEvent("levelClear_doubleCoins", GameSession.getCoinsEarned(),
                        LevelManager.getCurrentLevel().getNumber());
                LevelClearScreen.setAdButtonHidden(LevelClearScreen.this, true);
            }
        };
        // Reset here, which the constructor reaches through its call to onPause.
        levelCompleted = false;
        SoundManager.prepare();
        if (scoreFont == null)
            scoreFont = GameBootstrap.scoreFont;
        if (labelFont == null)
            labelFont = GameBootstrap.labelFont;
        // Offsets grow by rowSpacing plus 7 from a first offset of 0. With rowSpacing still at its
        // default of 0 during the constructor's call, they are 0, 7, 14, 21, 28 and 35.
        rowYOffsets = new float[6];
        for (int i = 1; i < rowYOffsets.length; i++)
            rowYOffsets[i] = rowYOffsets[i - 1] + rowSpacing + 7f;
        // Six labelled rows; animateRow counts eight steps, the last two being the rank rows.
        rowLabels = new String[6];
        rowLabels[0] = "ACCURACY";
        rowLabels[1] = "DEATHS";
        rowLabels[2] = "ENEMIES KILLED";
        rowLabels[3] = "MAX COMBO";
        rowLabels[4] = "CASH EARNED";
        // The sixth label depends on GameBootstrap.showLevelReward.
        if (GameBootstrap.showLevelReward)
            rowLabels[5] = "LEVEL REWARD";
        else
            rowLabels[5] = "GOLD EARNED";
        scoreSlideTimer = new Timer(1f);
        // A duration of 50000, compared with 1 or 2 for the other timers; while it runs, the stat
        // rows stay frozen.
        statsTimer = new Timer(50000f);
        ribbonTimer = new Timer(2f);
        centerPos = new Vector22(GameManager.frameCounter / 2, GameManager.stateCounter / 2);
        effectPos = new Vector22(GameManager.frameCounter * 0.8f, GameManager.stateCounter * 0.34f);
        // The five star icons sit in one row at y 690, spaced 74 apart: 171, 245, 319, 393 and
        // 467; isInsideButton hit-tests touches against these positions.
        coinPos1 = new Vector22(171f, 690f);
        coinPos2 = new Vector22(245f, 690f);
        coinPos3 = new Vector22(319f, 690f);
        coinPos4 = new Vector22(393f, 690f);
        coinPos5 = new Vector22(467f, 690f);
        progressTimer = new Timer(2f);
        // Reset straight after creation.
        progressTimer.reset();
        progressPos = new Vector22(358f, 816f);
        // Key and frame handlers route input through this group and skip it when it is null.
        statsMenu = new WidgetGroup();
    }

    /**
     * Returns a rank word for the appreciation audio clip ID.
     *
     * @param rank the player's rank for this level (0-10)
     * @return a keyword string such as "perfect", "epic", "victory" etc.
     */
    public final String getRankWord(int rank) {
        // Ranks 3 to 8 map to words in pairs; 9 and 10 each choose between two words by the parity
        // of a random int, and any other rank uses RankCalculator's name.
        switch (rank) {
            case 3:
            case 4:
                return "victory";
            case 5:
            case 6:
                return "welldone";
            case 7:
            case 8:
                return "awesome";
            case 9:
                return StringIds.randomInt() % 2 == 0 ? "epic" : "incredible";
            case 10:
                return StringIds.randomInt() % 2 == 0 ? "perfect" : "flawless";
            default:
                return RankCalculator.getRankName(rank);
        }
    }

    public final boolean isInsideButton(int x, int y, Vector22 position, Bitmap image) {
        // Bounds are strict: x must lie between position.x and position.x plus the width, and y
        // within half the height of position.y. For example, star 1 at (171, 690) with a 60 by 60
        // bitmap accepts integer x 172 to 230 and y 661 to 719.
        if (x > position.x && x < position.x + image.getWidth()
                && y > position.y - image.getHeight() / 2 && y < position.y + image.getHeight() / 2)
            return true;
        return false;
    }

    /**
     * Called when the user taps a star in the rating dialog.
     */
    public final void setUserRating(int stars) {
        // Only stores the count and fires the start event; the rating is acted on when submit is
        // released in onTouchUp.
        userRating = stars;
        GameBootstrap.triggerStartEvent();
    }

    /**
     * Exits the rating mode and returns the screen to normal interaction.
     */
    public final void clearRatingMode() {
        ratingMode = false;
    }

    /**
     * Copies GameDataCache, marks the current level complete, then jumps to the
     * next level.
     */
    public final void exitToNextLevel() {
        // Game data is copied before the level changes. The current level is then marked complete,
        // which onEnter already did outside boss rush, the next level is selected, and the current
        // screen id is notified.
        GameDataCache.copyFromGame();
        LevelManager.getCurrentLevel().setCompleted(true);
        LevelManager.selectLevelById(LevelManager.getNextLevel().getId());
        GameBootstrap.notifyScreenChanged(GameCanvas.getCurrentScreenId());
    }

    public final void drawRatingStars(PolygonSpriteBatch g) {

        // The dialog base is centred on centerPos. Each star is full when userRating exceeds its
        // index, so a rating of 3 fills stars 1 to 3 and leaves 4 and 5 empty.
        Bitmap.draw(g, GameAssets.rateUsBaseBitmap, centerPos.x - (GameAssets.rateUsBaseBitmap.getWidth() / 2),
                centerPos.y - (GameAssets.rateUsBaseBitmap.getHeight() / 2));

        if (userRating > 0)
            Bitmap.draw(g, GameAssets.reviewFullBitmap, coinPos1.x, coinPos1.y);
        else
            Bitmap.draw(g, GameAssets.reviewEmptyBitmap, coinPos1.x, coinPos1.y);

        if (userRating > 1)
            Bitmap.draw(g, GameAssets.reviewFullBitmap, coinPos2.x, coinPos2.y);
        else
            Bitmap.draw(g, GameAssets.reviewEmptyBitmap, coinPos2.x, coinPos2.y);

        if (userRating > 2)
            Bitmap.draw(g, GameAssets.reviewFullBitmap, coinPos3.x, coinPos3.y);
        else
            Bitmap.draw(g, GameAssets.reviewEmptyBitmap, coinPos3.x, coinPos3.y);

        if (userRating > 3)
            Bitmap.draw(g, GameAssets.reviewFullBitmap, coinPos4.x, coinPos4.y);
        else
            Bitmap.draw(g, GameAssets.reviewEmptyBitmap, coinPos4.x, coinPos4.y);

        if (userRating > 4)
            Bitmap.draw(g, GameAssets.reviewFullBitmap, coinPos5.x, coinPos4.y);
        else
            Bitmap.draw(g, GameAssets.reviewEmptyBitmap, coinPos5.x, coinPos5.y);

        // Submit and close are drawn last, above the stars.
        nextButton.draw(g);
        closeButton.draw(g);
    }

    public final void updateResult() {
        if (isRolling) {
            easeRollingValue();
        }

        // The exit needs all three conditions: rollingValue exactly at targetValue, no exit taken
        // yet, and rewardReady set by other code.
        if (rollingValue == targetValue && !levelCompleted && rewardReady) {
            ratingMode = false;
            levelCompleted = true;
            exitToNextLevel();
        }
    }

    @Override
    public void dispose() {
        // Returns at once if a call arrives while disposal is already running.
        if (disposed)
            return;
        disposed = true;
        // Each resource is disposed only when non-null and then nulled, so a screen that was only
        // partly built can still be disposed.
        if (scoreSlideTimer != null)
            scoreSlideTimer.dispose();
        scoreSlideTimer = null;
        if (statsTimer != null)
            statsTimer.dispose();
        statsTimer = null;
        if (coinCountTimer != null)
            coinCountTimer.dispose();
        coinCountTimer = null;
        if (waitTimer != null)
            waitTimer.dispose();
        waitTimer = null;
        if (buttonSkeleton != null)
            buttonSkeleton.dispose();
        buttonSkeleton = null;
        if (ribbonTimer != null)
            ribbonTimer.dispose();
        ribbonTimer = null;
        if (centerPos != null)
            centerPos.dispose();
        centerPos = null;
        if (coinPos1 != null)
            coinPos1.dispose();
        coinPos1 = null;
        if (coinPos2 != null)
            coinPos2.dispose();
        coinPos2 = null;
        if (coinPos3 != null)
            coinPos3.dispose();
        coinPos3 = null;
        if (coinPos4 != null)
            coinPos4.dispose();
        coinPos4 = null;
        if (coinPos5 != null)
            coinPos5.dispose();
        coinPos5 = null;
        if (progressTimer != null)
            progressTimer.dispose();
        progressTimer = null;
        if (progressPos != null)
            progressPos.dispose();
        progressPos = null;
        super.dispose();
        disposed = false;
    }

    @Override
    public void onRewardClosed() {
    }

    @Override
    public void onAdClosed() {
    }

    @Override
    public void onRewardGranted() {
        Debug.log("ADDED REWARD....");
        // Grants this run's cash through RewardService with a count of 1.
        RewardService.grant(RunStats.getCashEarned(), 1);
    }

    @Override
    public void paintOverlay(PolygonSpriteBatch g) {
        // The black fill reaches 20% beyond each edge: with frameCounter 720 it starts at x -144
        // and is 1008 wide, ending at 864.
        Bitmap.fillRect(g, -GameManager.frameCounter * 0.2f, -GameManager.stateCounter * 0.2f, GameManager.frameCounter * 1.4f, GameManager.stateCounter * 1.4f, 0, 0, 0, 255);
        // The background bitmap is centred on the frame at scale 1.
        Bitmap.drawScaled(g, GameAssets.spikeBitmap, GameManager.frameCounter / 2f - GameAssets.spikeBitmap.getWidth() / 2f,
                GameManager.stateCounter / 2f - GameAssets.spikeBitmap.getHeight() / 2f, 1f);

        SpineAnimator.draw(g, mainSkeleton.skeleton);
        SpineAnimator.draw(g, victorySkeleton.skeleton);

        // While the popup is active and no rating dialog is up, the popup covers everything drawn
        // after the skeletons, and the labels, blasts and rewardPopup are skipped for that frame.
        if (!ratingMode && saveProgressPopup != null && saveProgressPopup.active) {
            saveProgressPopup.paintOverlay(g);
            return;
        }

        String levelID = "" + LevelManager.getCurrentLevel().getDisplayNumber();
        Bone bone = mainSkeleton.skeleton.findBone("currentLevel");
        // Each label is centred on its bone by subtracting half the text width and half the text
        // height from the bone's p() and q() values.
        scoreFont.draw(levelID, g, bone.p() - scoreFont.getTextWidth(levelID) / 2f, bone.q() - scoreFont.getTextHeight() / 2f);

        levelID = "" + GameSession.getCoinsEarned();
        bone = mainSkeleton.skeleton.findBone("score");
        scoreFont.draw(levelID, g, bone.p() - scoreFont.getTextWidth(levelID) / 2f, bone.q() - scoreFont.getTextHeight() / 2f);

        levelID = LabelText.SCORE;
        bone = mainSkeleton.skeleton.findBone("score_text");
        scoreFont.draw(levelID, g, bone.p() - scoreFont.getTextWidth(levelID) / 2f, bone.q() - scoreFont.getTextHeight() / 2f);

        levelID = LabelText.ENEMIES_KILLED;
        bone = mainSkeleton.skeleton.findBone("enemiesKilled");
        scoreFont.draw(levelID, g, bone.p() - scoreFont.getTextWidth(levelID) / 2f, bone.q() - scoreFont.getTextHeight() / 2f);

        // Shows progress over total as whole numbers; a boss level shows 1/1 instead, and boss
        // rush shows Waves Cleared, with the boss-level check taking priority.
        levelID = (int) GameSession.getProgress() + "/" + (int) GameSession.getTotal();
        if (LevelManager.isBossLevel(LevelManager.getCurrentLevel().getId()))
            levelID = "1/1";
        else if (LevelManager.isBossRush())
            levelID = "Waves Cleared";
        bone = mainSkeleton.skeleton.findBone("destroyed");
        scoreFont.draw(levelID, g, bone.p() - scoreFont.getTextWidth(levelID) / 2f, bone.q() - scoreFont.getTextHeight() / 2f);

        levelID = "Double Coins";
        bone = mainSkeleton.skeleton.findBone("watchAdsBone");
        // Drawn at scale 1.2, with the centring offsets scaled to match and raised a further 10.
        scoreFont.drawScaled(g, levelID, bone.p() - (scoreFont.getTextWidth(levelID) / 2f) * 1.2f,
                bone.q() - (scoreFont.getTextHeight() / 2f) * 1.2f - 10f, 1.2f);

        levelID = LabelText.VICTORY;
        bone = victorySkeleton.skeleton.findBone("victory");
        GameBootstrap.font4.drawScaled(g, levelID, bone.p() - GameBootstrap.font4.getTextWidth(levelID) / 2f,
                bone.q() - GameBootstrap.font4.getTextHeight() / 2f, 1f);

        if (ratingMode) {
            // A second full-frame fill at alpha 220 dims the result panel behind the rating
            // dialog.
            Bitmap.fillRect(g, -GameManager.frameCounter * 0.2f, -GameManager.stateCounter * 0.2f, GameManager.frameCounter * 1.4f, GameManager.stateCounter * 1.4f, 0, 0, 0, 220);
            drawRatingStars(g);
        }

        // Blast VFX layer: draw active particles attached to the victory skeleton
        for (int i = 0; i < activeVfxList.size(); i++)
            ((SpriteVFX) activeVfxList.get(i)).paint(g, Vector22.ZERO);

        // Drawn only outside rating mode, on top of the blast effects.
        if (!ratingMode) {
            if (rewardPopup != null) {
                rewardPopup.draw(g);
            }
        }
    }

    @Override
    public void render() {
        // While the popup is active, rendering goes to it alone.
        if (saveProgressPopup != null && saveProgressPopup.active) {
            saveProgressPopup.render();
            return;
        }
    }

    @Override
    public void paint2(PolygonSpriteBatch g) {
        if (saveProgressPopup != null && saveProgressPopup.active) {
            saveProgressPopup.paint2(g);
        }
    }

    @Override
    public void onTouchStart(int handle, long id, float x) {
        // The stored value is passed to the rolling-sound check in animateRow.
        lastTouchTime = id;
    }

    @Override
    public void onDrag(int handle, int x, int y) {
        if (saveProgressPopup != null && saveProgressPopup.active) {
            saveProgressPopup.onDrag(handle, x, y);
        }
    }

    @Override
    public void onTouchDown(int handle, int x, int y) {
        // Save-progress popup takes the touches while shown
        if (!ratingMode) {
            // Returning here keeps the skeleton buttons from reacting while the popup is up.
            if (saveProgressPopup != null && saveProgressPopup.active) {
                saveProgressPopup.onTouchDown(handle, x, y);
                return;
            }
            // rewardPopup gets the touch and processing continues, so the same touch may also hit
            // a skeleton button.
            if (rewardPopup != null)
                rewardPopup.onTouch(x, y);
        }

        if (!ratingMode) {
            // Buttons of the result skeleton
            String tapped = mainSkeletonSlots.getNameAt(x, y);
            if (tapped.equals("bossRush_box"))
                mainSkeleton.playTrack(bossRushClickId, 1);
            if (tapped.equals("resume_box"))
                mainSkeleton.playTrack(nextClickId, 1);
            if (tapped.equals("watchAds_box"))
                mainSkeleton.playTrack(watchAdsClickId, 1);
            if (tapped.equals("levelSelect_box"))
                mainSkeleton.playTrack(homeClickId, 1);
        }

        // Stars are tested first, in order and all against the full-star bitmap size. Submit only
        // activates its button and sets rateAppPending here; the rating is applied in onTouchUp.
        if (ratingMode) {
            if (isInsideButton(x, y, coinPos1, GameAssets.reviewFullBitmap))
                setUserRating(1);
            else if (isInsideButton(x, y, coinPos2, GameAssets.reviewFullBitmap))
                setUserRating(2);
            else if (isInsideButton(x, y, coinPos3, GameAssets.reviewFullBitmap))
                setUserRating(3);
            else if (isInsideButton(x, y, coinPos4, GameAssets.reviewFullBitmap))
                setUserRating(4);
            else if (isInsideButton(x, y, coinPos5, GameAssets.reviewFullBitmap))
                setUserRating(5);
            else if (nextButton.containsPoint(x, y)) {
                GameBootstrap.triggerStartEvent();
                nextButton.activate();
                rateAppPending = true;
            } else if (closeButton.containsPoint(x, y)) {
                ratingMode = false;
            }
        }
    }

    @Override
    public void onTouchUp(int handle, int x, int y) {
        // Save-progress popup takes the touches while shown
        if (saveProgressPopup != null && saveProgressPopup.active) {
            saveProgressPopup.onTouchUp(handle, x, y);
            return;
        }
        // Applied on release over submit, unless the save-progress popup took the touch above.
        if (ratingMode && nextButton.containsPoint(x, y)) {
            try {
                EventParams p = new EventParams();
                p.put("UserRating", "" + userRating);
                p.put("currency", GameSession.getCoins());
                p.put("unlockedLevel", LevelManager.getLastUnlockedLevel() + 1);
                p.put("promptCount", PrefsStore.getString("rateAppPrompt", "1"));
                AnalyticsManager.logEvent("RateApp", p, false);
            } catch (Exception e) {
                Debug.log("Error while logging event");
            }

            // Marks the app as rated for any rating, including 0.
            PrefsStore.putString("rateApp", "rated");
            ratingMode = false;
            switch (userRating) {
                case 0:
                    clearRatingMode();
                    // Only a zero rating clears rateAppPending; ratings 1 to 5 leave it set.
                    rateAppPending = false;
                    break;
                case 1:
                case 2:
                case 3:
                case 4:
                    logBadRating();
                    StringIds.showMessage("Air Force 1945", "Thank you for rating.");
                    break;
                case 5:
                    // Five stars open the platform rate dialog; one to four stars are logged as a
                    // bad rating and answered with a thank-you message instead.
                    GameGDX.instance.rateDialog.show();
                    clearRatingMode();
                    break;
            }
        }
    }

    /**
     * Sends analytics for a low star rating (1–4).
     */
    public final void logBadRating() {
        // Sends the same fields as the RateApp event under the name BadRating; any failure is
        // logged and swallowed.
        try {
            EventParams p = new EventParams();
            p.put("UserRating", "" + userRating);
            p.put("currency", GameSession.getCoins());
            p.put("unlockedLevel", LevelManager.getLastUnlockedLevel() + 1);
            p.put("promptCount", PrefsStore.getString("rateAppPrompt", "1"));
            AnalyticsManager.logEvent("BadRating", p, false);
        } catch (Exception e) {
            Debug.log("Error while logging event");
        }
    }

    @Override
    public void onKeyPressed(int i) {
        if (statsMenu != null) {
            // keyPressed runs first, so the simulated tap below uses the focus as it stands after
            // the key.
            statsMenu.keyPressed(i);

            // Key 118 acts as a tap on the focused widget
            if (i == 118 && statsMenu.getFocused() != null) {
                onTouchDown(0, (int) statsMenu.getFocused().getX(), (int) statsMenu.getFocused().getY());
            }
        }
    }

    @Override
    public void onKeyReleased(int i) {
        if (statsMenu != null) {
            statsMenu.keyReleased(i);

            // Key 118 acts as a tap on the focused widget
            if (i == 118 && statsMenu.getFocused() != null) {
                onTouchUp(0, (int) statsMenu.getFocused().getX(), (int) statsMenu.getFocused().getY());
            }
        }
    }

    @Override
    public void onFrameChanged(int i, int totalElapsedTime) {
        if (statsMenu != null) {
            // Frame changes are passed to the group as pointer movement.
            statsMenu.pointerMoved(i, totalElapsedTime);
        }
    }

    @Override
    public void reset() {
        // reset() is this screen's per-frame step. While the popup is active, only the popup
        // advances, so the phases, blasts and skeletons pause.
        if (saveProgressPopup != null && saveProgressPopup.active) {
            saveProgressPopup.reset();
            return;
        }
        // Update blast VFX sprites attached to the victory skeleton
        for (int i = 0; i < activeVfxList.size(); i++)
            ((SpriteVFX) activeVfxList.get(i)).update();
        // The bone is reapplied every frame before mainSkeleton.update runs further down.
        if (adButtonHidden)
            mainSkeleton.skeleton.findBone("watchAdsBone").u(1000, 1000);
        if (statsMenu != null)
            statsMenu.update();
        // The engine is updated before the phase step, and the session tick and skeleton updates
        // come after it.
        GameEngine.update();
        switch (phase) {
            case PHASE_ODOMETER:
                updateCountAndStop();
                break;

            case PHASE_SLIDE_OUT:
                slideOutAndExit();
                break;

            case PHASE_REVEAL:
                updateSlideIn();
                break;

            case PHASE_WAITING:
                slideScoreOut();
                break;

            case PHASE_RESULT:
                updateResult();
                break;

            case PHASE_STATS:
                // Moves stepIndex from -1 to 0 on the first stats frame, so row 0 starts counting.
                if (stepIndex == -1)
                    stepIndex++;
                // Sound 369 plays once the stats timer reports it has finished.
                if (statsTimer.isFinished())
                    SoundManager.playSound(369, false);
                // Stat rows count only while statsTimer is not running, which covers the whole
                // time before row 7 finishes.
                if (!statsTimer.isRunning())
                    updateStatRows();
                break;
        }

        if (rewardPopup != null) {
            // saveProgressPopup is created alongside rewardPopup, so it is non-null here; its
            // selected button name is applied to the botton slot before the popup updates.
            String btnName = saveProgressPopup.selectedButton;
            rewardPopup.popupSkeleton.skeleton.q("botton", btnName);
            rewardPopup.update();
        }

        GameSession.tick();
        mainSkeleton.update();
        victorySkeleton.update();
        // Hit areas refresh after their skeletons so the next touch tests this frame's pose.
        mainSkeletonSlots.update();
        victorySkeletonSlots.update();
    }

    private void easeRollingValue() {
        // Moves rollingValue toward targetValue with step 3 and casts back to int; the exit checks
        // compare with exact equality.
        rollingValue = (int) MathUtil.moveTowards(rollingValue, targetValue, 3f);
    }

    @Override
    public void onMessage(String message) {
        // Forwarded whenever the popup exists, even while it is not shown.
        if (saveProgressPopup != null)
            saveProgressPopup.onMessage(message);
    }

    @Override
    public void onCommand(int param, int status, String id) {
        if (saveProgressPopup != null)
            saveProgressPopup.onCommand(param, status, id);
    }

    @Override
    public boolean onPopupClosed(Button buttonId) {
        // Closing the menu that matches rewardPopup's id also closes the save-progress popup; the
        // method always returns false.
        if (rewardPopup != null && buttonId.getId() == rewardPopup.getId()) {
            saveProgressPopup.close();
        }
        return false;
    }

    public static void markLevelComplete() {
        // Only sets GameBootstrap.inputMapped; it changes no level state.
        GameBootstrap.inputMapped = true;
    }

    // PHASE_ODOMETER: ease rollingValue up, then start the slide and coin timers
    private void updateCountAndStop() {
        easeRollingValue();
        // Both timers are started on the frame rollingValue equals targetValue, for example 255
        // after resetStatics.
        if (rollingValue == targetValue) {
            scoreSlideTimer.start();
            coinCountTimer.start();
        }
    }

    // PHASE_SLIDE_OUT: ease rollingValue down, then jump to next level
    private void slideOutAndExit() {
        rollingValue = (int) MathUtil.moveTowards(rollingValue, 0, 3f);
        // Exits once rollingValue is exactly 0, selecting the next level without marking the
        // current one complete, unlike exitToNextLevel.
        if (rollingValue == 0) {
            LevelManager.selectLevelById(LevelManager.getNextLevel().getId());
            GameBootstrap.notifyScreenChanged(GameCanvas.getCurrentScreenId());
        }
    }

    // PHASE_REVEAL: slide-in animation
    private void updateSlideIn() {
        if (!scoreSlideTimer.isRunning()) {
            // slideOffset trails slideX by one and a half widths of the pulse bitmap.
            slideOffset = slideX - GameAssets.pulseBitmap.getWidth() * 1.5f;
            // Eases slideX toward centerX with factor 0.3 while the slide timer is idle; while the
            // timer runs the panel holds still, and once it finishes it is reset.
            slideX = MathUtil.lerp(slideX, centerX, 0.3f);
            Math.abs(slideX - centerX);
        } else if (scoreSlideTimer.isFinished()) {
            scoreSlideTimer.reset();
        }
        // Each time the coin timer finishes it is reset and sound 370 plays.
        if (coinCountTimer.isFinished()) {
            coinCountTimer.reset();
            SoundManager.playSound(370, false);
        }
    }

    // PHASE_WAITING: slide card out of frame after reveal
    private void slideScoreOut() {
        slideOffset = slideX - GameAssets.pulseBitmap.getWidth() * 1.5f;
        // Eases slideX toward 1.3 times frameCounter, past the right edge, with the slower factor
        // of 0.08.
        slideX = MathUtil.lerp(slideX, GameManager.frameCounter * 1.3f, 0.08f);
        Math.abs(slideX - GameManager.frameCounter * 1.3f);
    }

    // PHASE_STATS: stagger-animate all stat rows
    private void updateStatRows() {
        // Rows are evaluated in order 0 to 7 every frame. The order matters because the first row
        // to finish starts waitTimer, and that freezes the rows after it.
        statAccuracy = animateRow(0, (int) GameSession.stats.getAccuracy(), statAccuracy);
        statDeaths = animateRow(1, GameSession.getDeaths(), statDeaths);
        // Target is the sum of enemies and bosses killed.
        statEnemiesKilled = animateRow(2, GameSession.getEnemiesKilled() + GameSession.getBossesKilled(), statEnemiesKilled);
        statMaxCombo = animateRow(3, RunStats.getMaxCombo(), statMaxCombo);
        statCashEarned = animateRow(4, (int) RunStats.getCashEarned(), statCashEarned);
        statLevelReward = animateRow(5, rewardCount, statLevelReward);
        // The last two rows count up to this run's rank and to the best rank saved in onEnter.
        statRank = animateRow(6, levelRank, statRank);
        statBestRank = animateRow(7, bestRank, statBestRank);
    }

    public final Button createMedalBar() {
        // Two-state submit button built from the normal and pressed bitmaps at progressPos, which
        // is (358, 816) once onPause has run.
        return Button.createMultiStateButton(1, (int) progressPos.x, (int) progressPos.y, new Bitmap[] { GameAssets.submitBitmap, GameAssets.submitPressedBitmap });
    }
}
