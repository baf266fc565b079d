/*
 * Drives the whole gameplay view. Input, per-frame updates and rendering go either to the active
 * overlay screen in currentScreen, or, when it is null, to the live level, HUD and entity layers.
 * Screen changes are deferred: setNextScreen records a pending screen, and switchToPendingScreen
 * swaps it in on the next unpaused frame, so handlers never change screens mid-dispatch. Most
 * state is static and shared through instance, which the constructor sets. changeTimeScale feeds a
 * frame-stepped eased transition that updateTimeScaleTransition runs at the start of each frame.
 * Level-end and next-level flows may show an ad before queuing their result screen.
 * releaseScreens, disposeAll and unloadAll tear the state down in layers.
 */
package app.view;

import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.gamemanager.AssetCache;
import com.taltavik.gamemanager.BaseScreen;
import com.taltavik.gamemanager.Button;
import com.taltavik.gamemanager.CoordinateMapper;
import com.taltavik.gamemanager.GameCanvas;
import com.taltavik.gamemanager.GameEngine;
import com.taltavik.gamemanager.GameLifecycle;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.GameSettings;
import com.taltavik.gamemanager.GameStateHolder;
import com.taltavik.gamemanager.ResourceReleaser;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.gamemanager.ViewCallbacks;
import com.taltavik.gamemanager.particleEngine.ParticleEffect;
import com.taltavik.newgameproject.AdScheduler;
import com.taltavik.newgameproject.AimController;
import com.taltavik.newgameproject.AnimationAssets;
import com.taltavik.newgameproject.BoosterFlags;
import com.taltavik.newgameproject.Config;
import com.taltavik.newgameproject.DialogIds;
import com.taltavik.newgameproject.DroneSpawner;
import com.taltavik.newgameproject.EntityLayer;
import com.taltavik.newgameproject.FxPool;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.newgameproject.GameSession;
import com.taltavik.newgameproject.GameUtils;
import com.taltavik.newgameproject.LevelController;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.LoadCallback;
import com.taltavik.newgameproject.OverlayView;
import com.taltavik.newgameproject.Player;
import com.taltavik.newgameproject.PowerUp;
import com.taltavik.newgameproject.SceneData;
import com.taltavik.newgameproject.SideMissions;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.SpawnTrigger;
import com.taltavik.newgameproject.SpriteLayer;
import com.taltavik.newgameproject.SpriteVFX;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;
import com.taltavik.riextensions.admanager.AdManager;

import analytics.AnalyticsManager;
import app.aim.AimTarget;
import app.analytics.EventParams;
import app.bullet.BaseBullet;
import app.bullet.GameRuntime;
import app.bullets.CustomBullet;
import app.camera.CameraController;
import app.debug.Debug;
import app.debug.DebugConsole;
import app.debug.DebugReporter;
import app.debug.DebugWatch;
import app.drone.ChaserDrone;
import app.drone.HeavyDrone;
import app.drone.MachineGunDrone;
import app.drone.OmniDrone;
import app.drone.UnlimitedMGDrone;
import app.effects.EffectEngine;
import app.gameover.GameOverScreen;
import app.gameover.LevelClearScreen;
import app.gameover.LoadingScreen;
import app.gameover.NoInternetScreen;
import app.gameover.PlaceholderScreen;
import app.gameover.ScreenState;
import app.gameover.SplashScreen;
import app.hud.HudController;
import app.iap.IapOfferManager;
import app.input.InputDispatcher;
import app.level.AnimNames;
import app.level.Clock;
import app.level.EntityList;
import app.level.GameLevel;
import app.level.InputHandler;
import app.level.SceneManager;
import app.levelcache.LevelBundleCache;
import app.levelcache.LevelManifest;
import app.levelcache.WaveManager;
import app.mapentity.EventHistory;
import app.mapentity.MapEntityRegistry;
import app.math.Easing;
import app.perf.PerfMonitor;
import app.platform.AppUtils;
import app.replay.InputRecorder;
import app.skin.SkinCache;
import app.touch.TouchTracker;
import app.trigger.Trigger;
import app.ui.Leaderboard;
import app.ui.PopupManager;
import app.ui.Stats;
import app.util.ObjectArray;
import app.util.ObjectIterator;
import app.util.StringIds;
import app.util.TimeTracker;
import app.world.WorldState;

/**
 * Static helpers such as setNextScreen, restartGame and showGameplayView dereference instance, so
 * a GameplayView must have been constructed before any of them is called.
 */
public class GameplayView extends GameCanvas implements ViewCallbacks {
    /**
     * Holds the gameplay timeScale captured when a transition starts; it is the start value for
     * easing timeScale toward targetTimeScale.
     */
    public static float savedFrameTime;
    /**
     * GameLevel.animationTimeScale captured when a transition starts; it is eased toward
     * targetFrameTime.
     */
    public static float startTimeScale;
    /**
     * True while updateTimeScaleTransition is still stepping; it is cleared on the step where
     * transitionElapsed reaches the full duration.
     */
    public static boolean timeScaleTransitioning;
    public static float targetFrameTime;
    public static float targetTimeScale;
    /**
     * Length of the transition in seconds; updateTimeScaleTransition converts it to whole
     * milliseconds.
     */
    public static float transitionDuration;
    /**
     * A 0.2 s delay armed by stopActionTimer. When its update reports completion in onFrameUpdate,
     * it is deactivated and onLevelFinished runs, unless the current screen has id 404.
     */
    public static final Timer actionCooldown = new Timer(0.2f);
    /**
     * Limits how long debugLabel stays on screen; renderDebugText clears the label when this timer
     * reports completion.
     */
    public static Timer debugTimer = new Timer(1.0f);
    /**
     * Assigned in the constructor before any screen is shown, because showGameplayView and
     * setNextScreen reach the view through it. disposeAll sets it back to null.
     */
    public static GameplayView instance = null;
    /**
     * restartGame increments this, and onLevelFinished resets it to 1.
     */
    public static int gameRestartCount;
    /**
     * Non-null only for levels that loadLevelData builds from a manifest bundle folder. Update,
     * paint and touch calls all check it for null first.
     */
    public static WaveManager levelMapManager;
    /**
     * Null means live gameplay owns input, updates and the world render. A non-null screen is
     * painted and refreshed instead of the level.
     */
    public static BaseScreen currentScreen;
    public static BaseScreen levelEndScreen;
    public static BaseScreen nextLevelScreen;
    public static BaseScreen pauseScreen;
    public static BaseScreen settingsScreen;
    public static BaseScreen loadingScreen;
    public static BaseScreen shopScreen;
    public static BaseScreen rewardScreen;
    public static BaseScreen mainMenuScreen;
    public static BaseScreen confirmScreen;
    public static BaseScreen tutorialScreen;

    public static BaseScreen creditsScreen;
    public static BaseScreen upgradeScreen;
    public static BaseScreen retryScreen;
    public static BaseScreen mapScreen;
    public static BaseScreen continueScreen;
    public static BaseScreen bonusScreen;
    public static BaseScreen dailyScreen;
    public static BaseScreen lastLevelScreen;
    /**
     * Also read by getScreenCode and getTouchMode for their id 404 case, and showResultScreen
     * compares currentScreen against it to avoid queuing it twice.
     */
    public static LevelClearScreen saveProgressScreen;
    /**
     * Gameplay time multiplier. applyTimeScale also sets the particle frame rate to 60 /
     * timeScale, so 0.5 gives 120.
     */
    public static float timeScale = 1.0f;
    public Timer idleTimer = new Timer(2.0f);
    public boolean timerRunning = false;
    /**
     * Shared world. restartGame, loadLevelData, updateCameraPan and the debug keys all dereference
     * it, so it must exist while gameplay runs.
     */
    public static GameWorld gameWorld;
    public AimController aimController;
    public static NoInternetScreen adPromptScreen;
    public static float cameraZoom;
    /**
     * screenChangePending with a null pendingScreen is a valid request: it means return to live
     * gameplay on the next switch.
     */
    public static boolean screenChangePending;
    public static BaseScreen pendingScreen;
    public static InputHandler inputHandler;
    public static EntityLayer frontLayer;
    public static EntityLayer backLayer;
    public boolean disposing = false;
    /**
     * Fraction of the overlay image's height drawn over the booster button. While pulseActive it
     * grows by 0.0015 every overlay frame, reaching 1.0 after about 667 frames.
     */
    public float overlayAlpha = 0.0f;
    public Bitmap overlayImage;
    public SpriteLayer backgroundLayer;
    public SpriteLayer foregroundLayer;
    public static boolean touchHandled;
    public Button overlayButton;
    public Button nextButton;
    public Button dieButton;
    public Timer spawnTimer = new Timer(1.2f);
    public Button addCoinsButton;
    public AimTarget cameraTarget;

    // booster related data
    public int booster1Count;
    public int booster2Count;
    public int booster3Count;
    public int booster4Count;
    public int booster5Count;
    /**
     * Updated once per gameplay tick in stopGameplayTasks, so it must be created before the first
     * frame with no screen open.
     */
    public SpawnTrigger hudController;

    /**
     * Milliseconds into the current transition. It advances by a fixed step per frame, not by real
     * frame time.
     */
    public static int transitionElapsed = 0;

    public static BaseScreen firstRunScreen;
    public static BaseScreen resultsScreen;
    /**
     * Activated in the constructor. Each time its update reports completion while no screen is
     * open, onFrameUpdate checks whether to queue the ad prompt and runs the one-time backend
     * check.
     */
    public final Timer rewardTimer = new Timer(2.0f);
    /**
     * The ad prompt is only queued while this is zero or below; it starts at AdScheduler's initial
     * delay.
     */
    public int dailyCheckCount;
    /**
     * Lets AdScheduler.checkBackend run once: it is cleared on the first rewardTimer completion
     * that finds the device online.
     */
    public boolean firstFrame;

    public static OverlayView overlayView;
    public Button titleLabel;

    public Timer flashTimer;
    public boolean pulseActive;

    /**
     * While true, touch down, up and drag skip the gameplay input path; overlay screens still
     * receive their events.
     */
    public static boolean inputLocked = false;
    public static boolean gameplayPaused;
    /**
     * Previous touch position. updateCameraPan measures drag deltas from it.
     */
    public Vector22 lastTouchPoint;
    /**
     * Single-pointer tracking: the first pointer down claims activePointerId and sets touchDown.
     * Other pointers are ignored on the gameplay path until a matching touch-up clears touchDown.
     */
    public boolean touchDown;
    public int activePointerId;

    /**
     * Optional scene data whose trigger and switches applySceneData activates by name.
     */
    public static SceneData cheatCommands;

    public static GameObject sceneEntity;

    //used for debugging value Render on Screen
    public static String debugLabel;
    /**
     * Drawn as "label: value" at 10% of the screen width and 10% of the screen height while
     * debugLabel is non-null in a debug build.
     */
    public static float debugValue;
    public static String debugPrefix;


    /**
     * Order matters here. gameWorld and instance are set before the first screen is chosen,
     * because showGameplayView passes instance to the new LoadingScreen and setNextScreen calls
     * prepareScreen through instance.
     */
    public GameplayView() {
        super("ViewGameplay");
        gameWorld = new GameWorld();
        SpriteVFX.initVFXPool();
        MapEntityRegistry.current = null;

        StringIds.init();
        TimeTracker.total = 0;
        viewId = 500;
        instance = this;
        backgroundLayer = new SpriteLayer(102);
        foregroundLayer = new SpriteLayer(101);
        flashTimer = new Timer(0.1f);
        overlayImage = new Bitmap("Images/GUI/overlay.png");

        // When gameplay is ready, the loading screen is created and activated at once. Otherwise a
        // placeholder screen is queued and switched in immediately instead of waiting for the next
        // frame.
        if (Clock.gameplayReady) {

            showGameplayView();

        } else {
            // Kept in loadingScreen so releaseScreens can dispose it.
            loadingScreen = new PlaceholderScreen(415, this);
            setNextScreen(loadingScreen);
            switchToPendingScreen();
        }
        hudController = new SpawnTrigger();

        //booster button
        loadBoosterCounts();
        // Booster counts must be loaded first, because getBoosterImagePath only returns a path for
        // a booster with a local count above zero. With no eligible booster, no overlay button is
        // created.
        if (getBoosterImagePath() != null) {
            Bitmap boosterImg = new Bitmap(getBoosterImagePath());
            new Vector22(50.0f, 800.0f);
            // The button is centred at (50, 800) with id 111; renderOverlay draws the overlay
            // image over it.
            overlayButton = Button.createImageButton(111, 50, 800, boosterImg);
        }

        // Resets per-session state: power-up count, a session starting at 0, booster flags, the
        // input lock and any pending engine input.
        PowerUp.collectedCount = 1;
        GameSession.init(0);
        BoosterFlags.reset();
        inputLocked = false;
        GameGDX.instance.resetInput();

        // Tapping this NEXT button in onTouchDown calls onLevelFinished and consumes the touch. It
        // sits at 20% of the screen width and 50% of the height.
        if (Config.isSaving) {
            nextButton = Button.createTextButton(999, "NEXT", (int) (GameManager.screenWidth * 0.2f), (int) (GameManager.screenHeight * 0.5f), 100, 50);
        }

        // Tapping DIE applies 999 damage to the player and consumes the touch; it only exists when
        // debugging is enabled.
        if (Debug.enabled) {
            dieButton = Button.createTextButton(949, "DIE", (int) (GameManager.screenWidth * 0.3f), (int) (GameManager.screenHeight * 0.7f), 100, 50);
        }

        rewardTimer.activate();

        firstFrame = true;
        // The ad prompt stays blocked until this count is zero or below.
        dailyCheckCount = AdScheduler.getInitialDelay();

        // In non-release builds, tapping this button during live gameplay adds 1000 coins.
        if (!Config.isRelease) {
            addCoinsButton = Button.createTextButton(898, "Add Coins", (int) (GameManager.screenWidth * 0.8f), (int) (GameManager.screenHeight * 0.1f), 120, 75);
        }
    }

    /**
     * Called when switchToPendingScreen returns to live gameplay.
     */
    public static void clearInterstitial() {
        GameManager.hideInterstitial();
    }

    public static GameplayView getInstance() {
        return instance;
    }

    public static float getTimeScale() {
        return timeScale;
    }

    /**
     * Loads the current level's maps. When the manifest lists the level index and LevelBundleCache
     * has no entry for it, a WaveManager loads enemy, boss and default maps from the bundle
     * folder. Otherwise the engine loads the single map from LevelManager.getMapPath. It always
     * returns true.
     */
    public static boolean loadLevelData() {
        GameEngine engine = GameEngine.getInstance();
        levelMapManager = null;

        // Start time for the cumulative elapsed milliseconds printed after each loading stage.
        long time = System.currentTimeMillis();

        System.out.println("<<LOADING>> Manifest " + (System.currentTimeMillis() - time));
        // For example, a level index present in the manifest with a null cache entry takes the
        // WaveManager path; an index absent from the manifest takes the plain map path.
        if (LevelManifest.contains(LevelManager.getCurrentLevel().getIndex()) && LevelBundleCache.get(LevelManager.getCurrentLevel().getIndex()) == null) {
            levelMapManager = new WaveManager();
        }

        System.out.println("<<LOADING>> LEVEL JSON " + (System.currentTimeMillis() - time));

        if (levelMapManager != null) {
            // load enemy map for level
            ObjectArray enemyMap = engine.loadMaps(new String[]{LevelBundleCache.getFolder(LevelManager.getCurrentLevel().getIndex()) + "/enemyMap/enemyMap.map"}, new boolean[]{false});
            // Enemy and boss maps are handed to the manager before setup, and the gameplay map is
            // loaded after setup.
            levelMapManager.loadEnemyMap(enemyMap);

            System.out.println("<<LOADING>> Enemy " + (System.currentTimeMillis() - time));

            // load boss map for level
            ObjectArray bossMap = engine.loadMaps(new String[]{LevelBundleCache.getFolder(LevelManager.getCurrentLevel().getIndex()) + "/miniBossesMap/miniBossesMap.map"}, new boolean[]{false});
            levelMapManager.loadBossMap(bossMap);

            System.out.println("<<LOADING>> Boss " + (System.currentTimeMillis() - time));

            // set up level data
            levelMapManager.setup();
            // load gameplay map for level
            engine.loadLevel(101, new String[]{LevelBundleCache.getFolder(LevelManager.getCurrentLevel().getIndex()) + "/defaultMap/defaultMap.map"}, null, ".tex", "gameData", new LoadCallback());

            System.out.println("<<LOADING>> GAMEPLAY " + (System.currentTimeMillis() - time));
        } else {
            engine.loadLevel(101, new String[]{LevelManager.getMapPath(LevelManager.getCurrentLevel())}, null, ".tex", "gameData", new LoadCallback());
        }
        engine.finishLoading();

        // start runs only after the engine's finishLoading call, for levels that created a
        // manager.
        if (levelMapManager != null) levelMapManager.start();

        // camera follows the player
        CameraController.follow(gameWorld.getPlayer());
        return true;
    }

    /**
     * Reads the object scale table and the bullet pool from their CSV files, then initialises the
     * pools for the five drone types.
     */
    public static void loadConfigs() {
        GameAssets.loadScales("Configs/GameObjects/Scales.csv");
        BaseBullet.loadPool("Configs/GameObjects/Bullets/BulletPool.csv");

        HeavyDrone.initPool();
        MachineGunDrone.initPool();
        ChaserDrone.initPool();

        UnlimitedMGDrone.initPool();
        OmniDrone.initPool();
    }

    /**
     * Lowers music while slowed and restores it at normal speed. Moving between two non-normal
     * speeds returns early, so the volume only changes on entering or leaving normal speed. For
     * example, calling (0.5, 0.5) from timeScale 1 sets volumeScale to 0.3, and a later (1, 1)
     * sets it back to 1.
     */
    public static void applySlowMotionEffect(float targetAnimTime, float targetTimeScale) {
        if (timeScale != 1.0f && targetTimeScale != 1.0f) {
            return;
        }
        // Only the pair (1, 1) counts as a restore. (1, 0.5) takes the lowering branch because its
        // time scale is not 1.
        if (targetAnimTime == 1.0f && targetTimeScale == 1.0f) {
            if (Clock.isMusicEnabled() && LevelController.currentTrack != null) {
                // The track's own volume is read and passed back to LevelController.setVolume
                // after Config.volumeScale changes.
                float volume = LevelController.currentTrack.getVolume();
                Config.volumeScale = 1.0f;
                LevelController.setVolume(volume);
            }
        } else if (Clock.isMusicEnabled() && LevelController.currentTrack != null) {
            float volume = LevelController.currentTrack.getVolume();
            Config.volumeScale = 0.3f;
            LevelController.setVolume(volume);
        }
    }

    public static void onGameplayStart() {
    }

    /**
     * Records the last result, resets world and touch state, releases every world entity, reloads
     * booster counts and resets sound. It then switches to game-manager state 1 when isGameEnd is
     * true, or to config state 500 otherwise.
     */
    public static void restartGame(boolean isGameEnd) {
        gameRestartCount++;
        ScreenState.lastResult = GameUtils.getResult();
        WorldState.reset();
        TouchTracker.reset();
        ObjectIterator iterator = gameWorld.getEntities().iterator();
        while (iterator.hasNext()) {
            // Every entity in the world list must be a GameLevel, or this cast throws.
            SceneManager.release((GameLevel) iterator.next());
        }
        HudController.reset();
        instance.loadBoosterCounts();
        SoundManager.reset();
        if (isGameEnd) {
            GameManager.setState(1);
        } else {
            Config.setGameState(500);
        }
    }

    /**
     * Each name must map to an entity of the cast type in GameEngine.entityMap; an absent name
     * would yield null and throw on activate. A null switch-name array is tolerated by the loop
     * condition.
     */
    public static void applySceneData() {
        if (cheatCommands != null) {
            String triggerName = cheatCommands.getTriggerName();
            if (triggerName != null) {
                ((Trigger) GameEngine.entityMap.get(triggerName)).activate();
            }
            String[] switchNames = cheatCommands.getSwitchNames();
            for (int i = 0; switchNames != null && i < switchNames.length; i++) {
                ((Switch_v2) GameEngine.entityMap.get(switchNames[i])).activate();
            }
        }
    }

    /**
     * The duration is in seconds. A positive duration records both current scales as start values
     * and leaves the easing to updateTimeScaleTransition; zero or less applies the targets
     * immediately. For example, 0.5 s becomes 500 ms, which takes 32 frames at 16 ms per step, the
     * last step being clamped from 512 to 500.
     */
    public static void changeTimeScale(float targetAnimTime, float targetTimeScale, float duration) {
        // Smooth transition if duration > 0
        if (duration > 0f) {
            transitionElapsed = 0;
            GameplayView.timeScaleTransitioning = true;
            GameplayView.targetFrameTime = targetAnimTime;
            GameplayView.targetTimeScale = targetTimeScale;
            GameplayView.transitionDuration = duration;

            GameplayView.startTimeScale = GameLevel.animationTimeScale;
            GameplayView.savedFrameTime = GameplayView.timeScale;

            // The music change uses the final targets, so the volume switches at the start of the
            // transition instead of easing.
            applySlowMotionEffect(targetAnimTime, targetTimeScale);
        } else {
            applySlowMotionEffect(targetAnimTime, targetTimeScale);
            applyTimeScale(targetAnimTime, targetTimeScale);
        }
    }

    /**
     * A timeScale of 0 makes the float division give Infinity rather than throwing.
     */
    public static void applyTimeScale(float targetAnimTime, float targetTimeScale) {
        GameLevel.animationTimeScale = targetAnimTime;
        timeScale = targetTimeScale;

        ParticleEffect.setFrameRate(60f / timeScale);
    }

    /**
     * Disposes and nulls each static resource that exists. gameWorld is nulled before
     * instance.releaseScreens runs, so that method's own gameWorld clear is skipped.
     * firstRunScreen, resultsScreen and pendingScreen are released here rather than in
     * releaseScreens.
     */
    public static void disposeAll() {
        if (levelMapManager != null) levelMapManager.dispose();
        levelMapManager = null;

        if (gameWorld != null) gameWorld.dispose();
        gameWorld = null;

        if (inputHandler != null) inputHandler.dispose();
        inputHandler = null;

        if (frontLayer != null) frontLayer.dispose();
        frontLayer = null;

        if (backLayer != null) backLayer.dispose();
        backLayer = null;

        if (sceneEntity != null) sceneEntity._deallocateClass();
        sceneEntity = null;

        if (firstRunScreen != null) firstRunScreen.dispose();
        firstRunScreen = null;

        if (resultsScreen != null) resultsScreen.dispose();
        resultsScreen = null;

        if (pendingScreen != null) pendingScreen.dispose();
        pendingScreen = null;

        if (instance != null) instance.releaseScreens();
        instance = null;
    }

    /**
     * Bypasses the pending-screen queue: the old screen is deactivated and a new LoadingScreen
     * with id 400 is loaded and activated at once, leaving pendingScreen untouched. A failure
     * while logging analytics is only logged and does not stop the switch.
     */
    public static synchronized void showGameplayView() {
        if (currentScreen != null) {
            currentScreen.deactivate();
        }

        LoadingScreen.isLoading = true;
        LoadingScreen screen = new LoadingScreen(400, instance);
        currentScreen = screen;

        currentScreen.load();
        currentScreen.activate();
        try {
            EventParams eventParams = new EventParams();
            eventParams.put("ScreenName", currentScreen.name);
            AnalyticsManager.logEvent("game_view_screen", eventParams, false);
        } catch (Exception e) {
            Debug.log("Error While Creating Analytics View gamePlay Event");
        }
    }

    /**
     * Used by back, pause, the HUD pause button and controller disconnects. If mapScreen is null,
     * this queues a return to live gameplay and marks the screen as not visible.
     */
    public static void showDefaultView() {
        setNextScreen(mapScreen);
        LevelController.pause();
    }

    /**
     * Only records the request; the switch happens in switchToPendingScreen. Calling it twice
     * before a frame keeps the last screen. An exception from prepareScreen is printed and the
     * change stays pending.
     */
    public static void setNextScreen(BaseScreen screen) {
        if (screen == null) GameStateHolder.screenVisible = false;
        screenChangePending = true;
        pendingScreen = screen;
        if (screen != null) {
            try {
                instance.prepareScreen(instance.name, screen.name);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs every unpaused frame from onFrameUpdate and once from the constructor. The outgoing
     * screen is deactivated but not disposed, so screens held in the static fields can be shown
     * again. A null target returns to gameplay, hides the interstitial and logs the gameplay
     * screen name.
     */
    public static void switchToPendingScreen() {
        if (screenChangePending) {
            if (currentScreen != null)
                currentScreen.deactivate();
            if (pendingScreen != null) {
                pendingScreen.activate();
                try {
                    EventParams eventParams = new EventParams();
                    eventParams.put("ScreenName", pendingScreen.name);
                    AnalyticsManager.logEvent("game_view_screen", eventParams, false);
                } catch (Exception e) {
                    Debug.log("Error While Creating Analytics View gamePlay Event");
                }
            } else {
                clearInterstitial();
                try {
                    EventParams eventParams = new EventParams();
                    eventParams.put("ScreenName", "gameplayScreen");
                    AnalyticsManager.logEvent("game_view_screen", eventParams, false);
                } catch (Exception e) {
                    Debug.log("Error While Creating Analytics View gamePlay Event");
                }
            }
            currentScreen = pendingScreen;
            pendingScreen = null;
            screenChangePending = false;
        }
    }

    public static void showLevelScreen() {
        // Mode id 1005 queues resultsScreen; every other mode queues firstRunScreen.
        if (LevelManager.currentMode.id == 1005)
            setNextScreen(resultsScreen);
        else
            setNextScreen(firstRunScreen);
    }

    //input handling
    @Override
    public void onTouchMoved(int x, int y) {
        // The screen receives only the x coordinate, and the gameplay dispatcher receives the move
        // even while a screen is open, unless the debug console is open.
        if (currentScreen != null)
            currentScreen.onTouchMoved(x);

        if (!DebugConsole.open)
            InputDispatcher.onTouchMoved(x, y);
    }

    /**
     * With a booster image the overlay starts empty (alpha 0) and fills while pulsing; without one
     * it is fully drawn (alpha 1).
     */
    public void resetOverlay() {
        getInstance().pulseActive = false;
        if (getBoosterImagePath() != null) {
            overlayAlpha = 0;
        } else {
            overlayAlpha = 1;
        }
    }

    @Override
    public void onTouchCancelled(int x, int y) {
        if (currentScreen != null)
            currentScreen.onTouchCancelled(x, y);
    }

    /**
     * Runs one live-gameplay tick from onFrameUpdate when no screen is open. The order is input,
     * map update, spawn trigger, map post-update, camera, then utilities, effects, session and
     * HUD. PerfMonitor brackets everything up to the effects update.
     */
    public void stopGameplayTasks() {
        PerfMonitor.begin();

        if (inputHandler != null) inputHandler.update();

        InputDispatcher.update();

        if (GameEngine.getActiveMap() != null) GameEngine.getActiveMap().update();

        hudController.update();

        GameEngine.getActiveMap().postUpdate();

        CameraController.update();

        // A null camera is reported with a tag built from its state, for example "CamNull_gamplay
        // polygon_null_notInit" when the bounds are null and the camera is not initialised. Any
        // throwable from the report is swallowed, so the tick continues.
        try { // Catch engine error
            if (CameraController.camera == null) {
                String polygonState = "polygon_NOT_null";
                if (CameraController.bounds == null) {
                    polygonState = "polygon_null";
                }
                StringIds.reportError("CamNull_gamplay " + (!CameraController.isInitialized() ? polygonState + "_notInit" : polygonState), new NullPointerException());
            }
        } catch (Throwable ignored) {
        }

        GameUtils.update();

        EffectEngine.update();

        PerfMonitor.end();

        GameSession.update();

        HudController.update();
    }

    @Override
    public void onBackPressed() {
        if (currentScreen != null) {
            currentScreen.onBackPressed();
        } else {
            showDefaultView();
        }
    }

    @Override
    public void onPauseOverlay() {
    }

    /**
     * Milliseconds added per frame, so transitions count frames rather than time. At 30 fps a 1 s
     * transition needs 63 frames, about 2.1 s.
     */
    private static final int TIME_SCALE_TRANSITION_STEP = 16;

    /**
     * Eases both scales from their captured start values to their targets over the duration
     * converted to whole milliseconds. The clamp makes the last step use exactly the duration, so
     * both targets are reached before the flag clears. For example, 0.1 s runs through 16, 32 and
     * so on to 96, then 112 clamped to 100, for seven calls.
     */
    public final void updateTimeScaleTransition() {
        if (timeScaleTransitioning) {
            int duration = (int) (transitionDuration * 1000);

            transitionElapsed += TIME_SCALE_TRANSITION_STEP; // Increase elapsed time by step size

            // Prevent exceeding the total transition duration
            if (transitionElapsed > duration) {
                transitionElapsed = duration;
            }

            applyTimeScale(
                    Easing.interpolate(startTimeScale, targetFrameTime, transitionElapsed, duration),
                    Easing.interpolate(GameplayView.savedFrameTime, targetTimeScale, transitionElapsed, duration)
            );

            if (transitionElapsed == duration) {
                timeScaleTransitioning = false;
            }
        }
    }

    //rendering methods
    @Override
    public void renderGame(PolygonSpriteBatch spriteBatch, float delta) {
        if (gameWorld != null && gameWorld.getPlayer() != null)
            DebugWatch.set("drawOrder", gameWorld.getPlayer().drawOrder);

        if (currentScreen != null) {
            currentScreen.paint(spriteBatch);
        } else {
            renderLevel(spriteBatch);
        }
    }

    @Override
    public void render3D(ModelBatch modelBatch) {
    }

    @Override
    public void renderOverlay(PolygonSpriteBatch spriteBatch) {
        // Standard alpha blending is set first so every overlay element below draws translucently.
        spriteBatch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);

        if (currentScreen != null) {
            currentScreen.paintGUI(spriteBatch);
        } else {
            // During live gameplay an overlay view, if present, replaces the debug, entity-layer,
            // dispatcher and HUD drawing. The map GUI, sprite layers and booster overlay still
            // draw either way.
            if (overlayView != null) {
                overlayView.paintOnGUI(spriteBatch);
            } else {
                if (Debug.enabled) GameSession.paintDebug(spriteBatch);
                // entity layers
                if (frontLayer != null) frontLayer.paint(spriteBatch);
                if (backLayer != null) backLayer.paint(spriteBatch);
                InputDispatcher.paint(spriteBatch);
                // HUD
                HudController.paint(spriteBatch);
            }

            GameEngine.getActiveMap().paintGUI(spriteBatch);
            backgroundLayer.paint(spriteBatch);
            foregroundLayer.paint(spriteBatch);

            // Booster Overlay
            if (overlayButton != null) {
                overlayButton.paint(spriteBatch);
                // Centres the overlay image on the button and scales its height argument by
                // overlayAlpha. At 0.5, half of the image height is drawn.
                Bitmap.drawBitmap(spriteBatch, overlayImage, overlayButton.getCenterX() - overlayImage.getWidth() / 2.0f, overlayButton.getCenterY() - overlayImage.getHeight() / 2.0f,
                        0, 0, overlayImage.getWidth(), overlayImage.getHeight() * overlayAlpha, 255, 255, 255, 255, overlayImage.getWidth() / 2,
                        overlayImage.getHeight() / 2, 0, 1f, 1f);
                if (pulseActive)
                    overlayAlpha += 0.0015f;
            }
        }

        // Everything from here down draws whether or not a screen is open, including the debug
        // buttons and the camera debug drawing.
        if (levelMapManager != null) {
            levelMapManager.paintGUI(spriteBatch);
        }
        // coins btn
        if (addCoinsButton != null) addCoinsButton.paint(spriteBatch);

        CameraController.paintDebug(spriteBatch);

        renderDebugText(spriteBatch);

        if (nextButton != null) {
            nextButton.paint(spriteBatch);
        }

        if (dieButton != null) {
            dieButton.paint(spriteBatch);
        }
    }

    /**
     * Draws background, map, then foreground in that order, and nothing at all when there is no
     * active map.
     */
    public void renderLevel(PolygonSpriteBatch spriteBatch) {
        if (GameEngine.getActiveMap() != null) {
            if (levelMapManager != null) levelMapManager.paintBackground(spriteBatch);
            GameEngine.getActiveMap().paint(spriteBatch);
            if (levelMapManager != null) levelMapManager.paintForeground(spriteBatch);
        }
    }

    /**
     * A null debugPrefix prints as the text "null" through string concatenation. The label
     * disappears once debugTimer reports completion, unless GameSettings keeps debug text.
     */
    public final void renderDebugText(PolygonSpriteBatch spriteBatch) {
        //Debug code
        if (debugLabel != null && Debug.enabled) {
            Bitmap.drawString(spriteBatch, "" + debugPrefix, GameManager.screenWidth * 0.1f, GameManager.screenHeight * 0.05f);
            Bitmap.drawString(spriteBatch, debugLabel + ": " + debugValue, GameManager.screenWidth * 0.1f, GameManager.screenHeight * 0.1f);

            if (debugTimer.advance(1f) && !GameSettings.keepDebugText) {
                debugLabel = null;
            }
        }
    }

    //boosters
    public final String getBoosterImagePath() {
        if ((BoosterFlags.booster1Owned || BoosterFlags.booster1Active) && booster1Count > 0) {
            return "Images/GUI/SkinSelect/booster1.png";
        }
        if ((BoosterFlags.booster2Owned || BoosterFlags.booster2Active) && booster2Count > 0) {
            return "Images/GUI/SkinSelect/booster2.png";
        }
        if ((BoosterFlags.booster3Owned || BoosterFlags.booster3Active) && booster3Count > 0) {
            return "Images/GUI/SkinSelect/booster3.png";
        }
        if ((BoosterFlags.booster4Owned || BoosterFlags.booster4Active) && booster4Count > 0) {
            return "Images/GUI/SkinSelect/booster4.png";
        }
        if ((BoosterFlags.booster5Owned || BoosterFlags.booster5Active) && booster5Count > 0) {
            return "Images/GUI/SkinSelect/booster5.png";
        }
        return null; // no booster active
    }

    public AimTarget getAimTarget() {
        return cameraTarget;
    }

    /**
     * Copies the shared counts into the local fields; the order of the assignments does not
     * matter.
     */
    public final void loadBoosterCounts() {
        booster1Count = BoosterFlags.booster1Count;
        booster2Count = BoosterFlags.booster2Count;
        booster4Count = BoosterFlags.booster4Count;
        booster5Count = BoosterFlags.booster5Count;
        booster3Count = BoosterFlags.booster3Count;
    }

    /**
     * Writes the local counts back to BoosterFlags, the reverse of loadBoosterCounts.
     */
    public void saveBoosterCounts() {
        BoosterFlags.booster1Count = booster1Count;
        BoosterFlags.booster2Count = booster2Count;
        BoosterFlags.booster4Count = booster4Count;
        BoosterFlags.booster5Count = booster5Count;
        BoosterFlags.booster3Count = booster3Count;
    }

    @Override
    public void unloadAll() {
        try {
            DroneSpawner.clear();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        pendingScreen = null;
        screenChangePending = false;
        AssetCache.clear();
        Bitmap.clearCache();
        Bitmap.disposeAll();
        releaseScreens();
        ResourceReleaser.releaseAll();
        SoundManager.stopAll();
        SkinCache.current = null;
        LevelController.reset();
        SceneManager.clear();
        EntityList.clear();
        SideMissions.reset();
        EventHistory.clearHistory();
        TouchTracker.reset();
        EffectEngine.reset();
        Clock.reset();
        Stats.reset();
        GameLifecycle.reset();
        Leaderboard.reset();
        Bitmap.setPacking(Bitmap.Packing.NONE);
        CustomBullet._initStatic();
        if (GameRuntime.instance != null) GameRuntime.instance.dispose();
        GameRuntime.instance = null;
        CustomBullet._deallocateStatic();
        if (AnimationAssets.loadedData != null) AnimationAssets.loadedData.release();
        AnimationAssets.loadedData = null;
        InputDispatcher.reset();
        AnimationAssets.reset();
    }

    @Override
    public void onGameEvent(int eventId, GameObject entity, Object[] params) {
        Debug.log("Event " + eventId + " from " + entity.getUID());
    }

    @Override
    public void onEntityDestroyed(GameObject entity) {
        Debug.log("Entity Destroy Event " + entity.getUID());
    }

    @Override
    public void onEntityCreated(GameObject entity) {
        Debug.log("Entity Create Event " + entity.getUID());
    }

    @Override
    public void onEntityEvent(int buttonId, String buttonPayload) {
        GameObject target = (GameObject) GameEngine.entityMap.get(buttonPayload);
        if (target == null) {
            DebugReporter.report("Entity Not Found: " + buttonPayload);
        } else {
            CameraController.follow(target);
        }

        if (currentScreen != null)
            currentScreen.onEntityEvent(buttonPayload);
    }

    @Override
    public void onDialogResult(int buttonId, int resultCode, String[] payload) {
        GameOverScreen.levelRetryPending = false;

        if (buttonId == 2007) {
            if (resultCode == 1) {
                return;
            }

            PopupManager.show(payload[0], 100, 1);

        } else if (buttonId == 2008) {
            if (resultCode == 1) {
                return;
            }
            PopupManager.show(payload[0], 100, 0);

        } else if (buttonId == 2012) {
            PopupManager.show(payload[0], 100, 2);

        } else if (buttonId == 2013) {
            PopupManager.show(payload[0], 100, 2);

        } else if (currentScreen == null && buttonId == 2006) {
            StringIds.showDialog(DialogIds.QUIT_CONFIRM, "Quit?", "All your unsaved progress will be lost. Do you wish to quit?", new String[]{"Yes", "No"});

        } else if (buttonId == DialogIds.QUIT_CONFIRM && resultCode == 0) {
            Config.setGameState(517);
            EventHistory.clearHistory();
        }

        // Every result not returned above is forwarded to the open screen and to the shop panel,
        // if either exists.
        if (currentScreen != null)
            currentScreen.onCommand(buttonId, resultCode, payload);

        if (HudController.shopPanel != null)
            HudController.shopPanel.onShopCancel(buttonId, resultCode);
    }

    @Override
    public void onFrameUpdate() {
        String[] dd = Debug.messages;

        updateTimeScaleTransition();

        if (!GameGDX.instance.isPaused) {
            this.switchToPendingScreen();
        }

        if (this.currentScreen != null) {
            this.currentScreen.refresh();
        } else {
            if (levelMapManager != null) levelMapManager.update();

            stopGameplayTasks();
        }

        // The sprite layers update every frame, and confirmScreen is refreshed between them even
        // when it is not the current screen.
        backgroundLayer.update();
        if (confirmScreen != null)
            confirmScreen.refresh();
        foregroundLayer.update();

        // Deactivating the timer makes the delayed finish fire once per stopActionTimer call.
        if (actionCooldown.update()) {
            actionCooldown.deactivate();
            if (currentScreen == null || currentScreen.screenId != 404) {
                onLevelFinished();
            }
        }

        AdScheduler.update();

        // The ad prompt needs rewardTimer to report completion with no screen open, the scheduler
        // enabled, the delay count at zero or below, ads not removed, no ad showing, adTimer not
        // reporting, and the level index at least AdScheduler.minLevel.
        if (rewardTimer.update() && currentScreen == null) {
            if (AdScheduler.enabled && dailyCheckCount <= 0) {
                if (!Config.adsRemoved &&
                        !AdManager.isAdShowing() &&
                        !GameGDX.instance.adTimer.update()) {
                    try {
                        if (LevelManager.getCurrentLevel().getIndex() >= AdScheduler.minLevel) {
                            this.setNextScreen(adPromptScreen);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // The backend check runs on the first rewardTimer completion that finds the device
            // online.
            if (!AppUtils.isOffline() && firstFrame) {
                firstFrame = false;
                AdScheduler.checkBackend();
            }
        }
    }

    @Override
    public void onPause() {
        if (currentScreen == null) {
            showDefaultView();
        }
    }

    @Override
    public void onTouchUp(int id, int x, int y) {
        if (IapOfferManager.isShowing()) return;

        if (currentScreen == null || currentScreen.screenId == 421) {
            if (activePointerId == id && !inputLocked) {
                touchDown = false;

                if (!DebugConsole.open)
                    InputDispatcher.onTouchUp(id, x, y);

                HudController.onTouchUp(id, x, y);

                // The HUD pause button notifies Config and then opens the map screen.
                if (HudController.isPauseButtonTouched(x, y)) {
                    Config.onPausePressed();
                    showDefaultView();
                }
            }
        }

        if (currentScreen != null) {
            currentScreen.onTouchUp(id, x, y);
        }
    }

    @Override
    public void onTouchDragged(int id, int x, int y) {
        if (currentScreen != null)
            currentScreen.onTouchDragged(id, x, y);

        if (currentScreen == null || currentScreen.screenId == 421) {
            if (activePointerId == id && !inputLocked) {

                InputDispatcher.onTouchDragged(id, x, y);

                updateCameraPan(x, y);
                setLastTouch(x, y);
            }
        }

    }

    @Override
    public void onTouchDown(int id, int x, int y) {
        if (IapOfferManager.isShowing()) return;

        if (nextButton != null) {
            if (nextButton.contains(x, y)) {
                onLevelFinished();
                return;
            }
        }

        if (dieButton != null) {
            if (dieButton.contains(x, y)) {
                gameWorld.getPlayer().applyDamage(999);
                return;
            }
        }

        touchHandled = false;
        if (Debug.enabled && currentScreen == null)
            InputRecorder.recordTouch(id, x, y);

        // Claims the pointer only when none is held and input is unlocked; a second finger is
        // ignored until the first lifts.
        if (currentScreen == null || currentScreen.screenId == 421) {
            if (!touchDown && !inputLocked) {
                activePointerId = id;
                touchDown = true;
                InputDispatcher.onTouchDown(id, x, y);
                recordTouchPoint(x, y);
                HudController.onTouchDown(x, y);
            }
        }

        if (currentScreen != null) {

            currentScreen.onTouchDown(id, x, y);

        } else { // Player controller events

            if (addCoinsButton != null) {
                if (addCoinsButton.contains(x, y)) {
                    GameSession.addCoins(1000);
                }
            }
            if (levelMapManager != null) levelMapManager.onTouchDown(x, y);

            // Screen coordinates are mapped to world coordinates before the aim zone test; a touch
            // inside the zone fires.
            if (aimController != null) {
                float rx = CoordinateMapper.toWorldX(x);
                float ry = CoordinateMapper.toWorldY(y);

                if (aimController.zone != null) {
                    if (aimController.zone.contains(rx, ry)) {
                        aimController.fire();
                    }
                }
            }
        }
    }

    @Override
    public void onScrollEvent(int x, int y) {
    }

    @Override
    public void onKeyPressed(int keyCode, int keyState) {

        if (currentScreen != null) {
            if (currentScreen instanceof SplashScreen) {
                if (keyCode == 162) {
                    setNextScreen(null);
                    return;
                }
            }
        }
        if (!Config.isRelease) {
            if (keyCode == 168) {
                Config.debugOverlay = !Config.debugOverlay;
            }
            if (keyCode == 113) {
                GameSession.addScore(100000);
            }
            if (keyCode == 163) {
                DroneSpawner.spawn("machineGunDrone");
            }
            if (keyCode == 151) {
                DroneSpawner.spawn("omniDrone");
            }
            if (keyCode == 170) {
                DroneSpawner.spawn("rocketLauncherDrone");
            }
            if (keyCode == 160) {
                DroneSpawner.spawn("chaserDrone");
            }
            if (keyCode == 159) {
                // Vertical velocity is zeroed and the WIN animation plays without looping before
                // the level is finished.
                gameWorld.getPlayer().velocity.y = 0; // reset up vel
                gameWorld.getPlayer().animation.state.setAnimation(AnimNames.WIN, false);
                onLevelFinished();
            }
            if (keyCode == 157) {
                GameSession.completeLevel();
                Clock.stop();
                continueToNextLevel();
            }
            if (keyCode == 165) {
                gameWorld.getPlayer().respawn();
            }
            if (keyCode == 158) // Spawn PowerUp
            {
                // Spawns a power-up at the player's position with y reduced by 5.
                PowerUp.spawn("", new Vector22(gameWorld.getPlayer().position.x, gameWorld.getPlayer().position.y - 5));

            }
        }
        if (Debug.enabled)
            InputRecorder.recordKey(keyCode);

        // Key 109 sets game-manager state 2 only while the camera controller is active.
        if (keyCode == 109 && CameraController.isActive()) {
            GameManager.setState(2);
        }

        if (!DebugConsole.open)
            InputDispatcher.onKeyPressed(keyCode, keyState);
    }

    @Override
    public void onControllerDisconnected() {
        if (currentScreen == null) {
            StringIds.showToast("Controller", "Controller Disconnected");
            showDefaultView();
        }
    }

    public void setAimTarget(AimTarget cameraTarget) {
        this.cameraTarget = cameraTarget;
    }

    public void showSecondaryScreen() {
        setNextScreen(nextLevelScreen);
    }

    public void showRetryScreen() {
        setNextScreen(retryScreen);
    }

    /**
     * Below Config.adStartLevel the next-level screen is queued directly. Otherwise the code tries
     * the "start" ad, which also pre-caches "middle" and "end", then the "middle" ad, and falls
     * back to the screen. For example, with an ad start level of 3, level 2 goes straight to the
     * screen.
     */
    public void continueToNextLevel() {
        int nextLevelIndex = LevelManager.getLevelNumber();

        if (nextLevelIndex < Config.adStartLevel) {
            // no ads before the ad start level
            showSecondaryScreen();
        } else {
            if (!Config.adsRemoved && AdManager.isAdReady("start")) {
                // The pending ad code is recorded before the ad is shown; 53 is used on the
                // level-finished path.
                Config.pendingAdCode = 52;
                Config.showAd("start");
                AdManager.cacheAd("middle");
                AdManager.cacheAd("end");

            } else if (!Config.adsRemoved && AdManager.isAdReady("middle")) {
                Config.pendingAdCode = 52;
                Config.showAd("middle");

            } else {
                showSecondaryScreen();
            }
        }
    }

    /**
     * Resets the restart count and stops any pending delayed finish. The ad gate uses the level
     * number read before unlocking. Outside replays it marks the level completed and unlocks the
     * next one unless this is the last, so with 10 levels index 9 unlocks nothing. The ad flow
     * then matches continueToNextLevel, falling back to the result screen.
     */
    public void onLevelFinished() {
        gameRestartCount = 1;
        actionCooldown.deactivate();

        int nextLevelIndex = LevelManager.getLevelNumber();
        boolean isInternalProgress = nextLevelIndex < Config.adStartLevel;
        if (LevelManager.isReplay()) {
            LevelManager.setProgress(GameSession.getCollectedCount() / GameSession.getTotalCount() * 100f);
        } else {
            LevelManager.setProgress(GameSession.getCollectedCount() / GameSession.getTotalCount() * 100f);
            LevelManager.getCurrentLevel().setCompleted(true);
            if (LevelManager.getCurrentLevel().getIndex() < LevelManager.levels.size() - 1) {
                LevelManager.unlockNextLevel();
            }
        }
        if (isInternalProgress) {
            // no ads before the ad start level
            showResultScreen();
        } else {
            if (!Config.adsRemoved && AdManager.isAdReady("start")) {
                Config.pendingAdCode = 53;
                Config.showAd("start");
                AdManager.cacheAd("middle");
                AdManager.cacheAd("end");

            } else if (!Config.adsRemoved && AdManager.isAdReady("middle")) {
                Config.pendingAdCode = 53;
                Config.showAd("middle");

            } else {
                showResultScreen();
            }
        }
    }

    /**
     * Does nothing when the save-progress screen is already current, so repeated finishes do not
     * queue it twice. Otherwise it commits, records progress, pre-caches the "middle" ad when it
     * is neither loading nor ready, and resets the power-up count.
     */
    public void showResultScreen() {
        if (currentScreen != saveProgressScreen) {
            StringIds.commit();
            LevelManager.setProgress(GameSession.getCollectedCount() / GameSession.getTotalCount() * 100f);
            if (!Config.adsRemoved && !AdManager.isAdLoading("middle") && !AdManager.isAdReady("middle")) {
                AdManager.cacheAd("middle");
            }
            setNextScreen(saveProgressScreen);
            PowerUp.collectedCount = 1;
        }
    }

    /**
     * Arms the 0.2 s cooldown; onFrameUpdate then calls onLevelFinished once it completes.
     */
    public void stopActionTimer() {
        actionCooldown.activate();
    }

    /**
     * Scales the drag by 1 / zoom + 0.8. At zoom 2 that is 1.3, so a 10-pixel drag adds 13. The
     * active player's horizontal movement since its last position is also added to x only.
     */
    public final void updateCameraPan(int touchX, int touchY) {
        if (lastTouchPoint == null) {
            lastTouchPoint = new Vector22();
        }

        float dragDx = touchX - lastTouchPoint.x;
        float dragDy = touchY - lastTouchPoint.y;

        float zoom = CameraController.getInstance().view.zoom;
        float speedMultiplier = 1f / zoom + 0.8f;

        float panX = dragDx * speedMultiplier;
        float panY = dragDy * speedMultiplier;

        float playerDx = 0f, playerDy = 0f;
        if (Player.getActive() != null) {
            playerDx = Player.getActive().position.x - Player.getActive().oldX;
            playerDy = Player.getActive().position.y - Player.getActive().oldY;
        }

        gameWorld.getPlayer().cameraOffset.x += (panX + playerDx);
        gameWorld.getPlayer().cameraOffset.y += (panY);
    }

    /**
     * Called after each gameplay drag so the next drag's delta starts from this point.
     */
    public final void setLastTouch(int touchX, int touchY) {
        if (lastTouchPoint == null) {
            lastTouchPoint = new Vector22();
        }
        lastTouchPoint.x = touchX;
        lastTouchPoint.y = touchY;
    }

    @Override
    public int getScreenCode() {
        if (currentScreen == null) return -1;
        switch (currentScreen.screenId) {
            case 400:
                return 3;
            case 401:
                return 4;
            case 404:
                if (saveProgressScreen.saveProgressPopup != null && saveProgressScreen.saveProgressPopup.isVisible) {
                    return -1;
                }
                if (saveProgressScreen.isClosing) {
                    return -1;
                }
                return 5;
            case 405:
                return 6;
            default:
                return -1;

        }
    }

    @Override
    public int getTouchMode() {
        if (currentScreen == null) return -1;
        switch (currentScreen.screenId) {
            case 400:
                return 3;
            case 401:
                return 4;
            case 404:
                if (((LevelClearScreen) currentScreen).saveProgressPopup != null && ((LevelClearScreen) currentScreen).saveProgressPopup.isVisible) {
                    return -1;
                }
                if (saveProgressScreen.isClosing) {
                    return -1;
                }
                return 5;
            case 405:
                return 6;
            default:
                return -1;

        }
    }

    /**
     * Stores the touch-down point, so the first drag delta is measured from where the finger
     * landed.
     */
    public final void recordTouchPoint(int x, int y) {
        if (lastTouchPoint == null) {
            lastTouchPoint = new Vector22();
        }
        lastTouchPoint.x = x;
        lastTouchPoint.y = y;
    }

    @Override
    public void releaseScreens() {
        if (gameWorld != null) gameWorld.clear();
        gameWorld = null;
        FxPool.clear();
        boolean isReleasing = disposing;
        if (isReleasing) {
            return;
        }

        disposing = true;
        if (currentScreen != null) {
            currentScreen.dispose();
        }
        currentScreen = null;
        if (mapScreen != null) {
            mapScreen.dispose();
        }
        mapScreen = null;
        if (nextLevelScreen != null) {
            nextLevelScreen.dispose();
        }
        nextLevelScreen = null;
        if (saveProgressScreen != null) {
            saveProgressScreen.dispose();
        }
        saveProgressScreen = null;
        if (pauseScreen != null) {
            pauseScreen.dispose();
        }
        pauseScreen = null;
        if (settingsScreen != null) {
            settingsScreen.dispose();
        }
        settingsScreen = null;
        if (loadingScreen != null) {
            loadingScreen.dispose();
        }
        loadingScreen = null;
        if (levelEndScreen != null) {
            levelEndScreen.dispose();
        }
        levelEndScreen = null;

        if (shopScreen != null) {
            shopScreen.dispose();
        }
        shopScreen = null;

        if (rewardScreen != null) {
            rewardScreen.dispose();
        }
        rewardScreen = null;
        if (confirmScreen != null) {
            confirmScreen.dispose();
        }
        confirmScreen = null;
        if (tutorialScreen != null) {
            tutorialScreen.dispose();
        }
        tutorialScreen = null;

        if (upgradeScreen != null) {
            upgradeScreen.dispose();
        }
        upgradeScreen = null;
        if (creditsScreen != null) {
            creditsScreen.dispose();
        }
        creditsScreen = null;
        if (continueScreen != null) {
            continueScreen.dispose();
        }
        continueScreen = null;
        if (bonusScreen != null) {
            bonusScreen.dispose();
        }
        bonusScreen = null;
        if (dailyScreen != null) {
            dailyScreen.dispose();
        }
        dailyScreen = null;
        if (retryScreen != null) {
            retryScreen.dispose();
        }
        retryScreen = null;

        if (mainMenuScreen != null) mainMenuScreen.dispose();
        mainMenuScreen = null;

        if (adPromptScreen != null) adPromptScreen.destroy();
        adPromptScreen = null;

        if (lastLevelScreen != null) {
            lastLevelScreen.dispose();
        }
        lastLevelScreen = null;

        if (titleLabel != null) {
            titleLabel.dispose();
        }
        titleLabel = null;
        aimController = null;
        if (idleTimer != null) {
            idleTimer.dispose();
        }
        idleTimer = null;

        // Resetting the flag lets a later call release a newly built set of screens.
        disposing = false;
    }
}
