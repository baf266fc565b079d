/*
 * Runs the gameplay view. A queued screen in static fields is applied in loadContent, and the
 * active screen then takes drawing, input, commands and per-update work. When no screen is active,
 * the view updates the world, renders the map and draws the HUD itself. setScreen only queues a
 * target. applyPendingScreen swaps it in, except while the game is paused, and loadContent then
 * runs either the screen's restart or updateGameplay. Time scaling is shared static state:
 * setTimeScaleSmooth starts a tween, updateTimeScaleTween advances it, and applyTimeScale writes
 * the results into Player.speedScale, timeScale and the particle frame rate.
 */
package com.taltavik.newgameproject.views;

import com.taltavik.TweenFunctions;
import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugFreeScroller;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.debug.GameError;
import com.taltavik.gamemanager.CamShakeSpine;
import com.taltavik.gamemanager.DeallocateStatic;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.EntityLifecycleListener;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.ListsToDisposeLists;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.Selector;
import com.taltavik.gamemanager.StaticInitializer;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.cinematic.CinematicManager;
import com.taltavik.gamemanager.collisions.CollisionManager;
import com.taltavik.gamemanager.controller.ControllerManager;
import com.taltavik.gamemanager.decorations.DecorationPolygonMoving;
import com.taltavik.gamemanager.particleEngine.ParticleEffect;
import com.taltavik.gamemanager.particleEngine.ParticleEffectManager;
import com.taltavik.gamemanager.sound.MusicNode;
import com.taltavik.gamemanager.spawnpoints.Respawner;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.BulletSpawnerPowerUpVariants;
import com.taltavik.newgameproject.CameraObject;
import com.taltavik.newgameproject.CheckpointInfo;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.DynamicChanges;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.FormationAttack;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.GameData;
import com.taltavik.newgameproject.HealthBar;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.PlayerStoppingDetector;
import com.taltavik.newgameproject.PlayerSupplies;
import com.taltavik.newgameproject.PowerUps;
import com.taltavik.newgameproject.QuickShop;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.ScreenRedEffect;
import com.taltavik.newgameproject.SecondaryPowerUps;
import com.taltavik.newgameproject.SimpleObject;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.SpriteVFX;
import com.taltavik.newgameproject.TutorialPanel;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.CustomBulletManager;
import com.taltavik.newgameproject.bullets.enemybullets.CustomBullet;
import com.taltavik.newgameproject.bullets.playerbullets.Laser;
import com.taltavik.newgameproject.hud.HUDManager;
import com.taltavik.newgameproject.laserNode.LaserBeam;
import com.taltavik.newgameproject.menu.GUIGameView;
import com.taltavik.newgameproject.menu.StackOfViewsEntered;
import com.taltavik.newgameproject.player.ExplosiveObject;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.player.PlayerInventory;
import com.taltavik.newgameproject.player.PlayerManager;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.player.PlayerStatePlaneFly;
import com.taltavik.newgameproject.player.drone.ChaserDrone;
import com.taltavik.newgameproject.player.drone.ChaserDroneUnlimited;
import com.taltavik.newgameproject.player.drone.HeavyDrone;
import com.taltavik.newgameproject.player.drone.MachineGunDrone;
import com.taltavik.newgameproject.player.drone.MachineGunDroneUnlimited;
import com.taltavik.newgameproject.screens.ScreenBooster;
import com.taltavik.newgameproject.screens.ScreenFadeIn;
import com.taltavik.newgameproject.screens.ScreenGameOver;
import com.taltavik.newgameproject.screens.ScreenLoading;
import com.taltavik.newgameproject.screens.ScreenQuickshopSteam;
import com.taltavik.newgameproject.shop.GunAndMeleeItems;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.newgameproject.shop.ShopManagerV2;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Sound;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;

/**
 * The constructor stores itself in the static instance, and the static helpers reach the view
 * through it. The two lifecycle callbacks only log the entity id.
 */
public class ViewGameplay extends GameView implements EntityLifecycleListener {
    /* LIFECYCLE */
    public static Screen activeScreen;
    public static Screen resumeScreen;
    public static Screen levelEndScreen;
    public static Screen levelCompleteScreen;
    public static Screen optionsScreen;
    public static Screen pauseScreen;
    public static Screen fadeInScreen;
    public static Screen fadeOutScreen;
    public static Screen gameOverScreen;
    public static Screen shopScreen;
    public static Screen overlayScreen;
    public static Screen tutorialScreen;
    public static Screen quitConfirmScreen;
    public static Screen exitScreen;
    public static Screen secondaryScreen;
    public static Screen bonusScreen;
    public static Screen pauseOverlayScreen;
    public static Screen loadingScreen;
    public static Screen continueScreen;
    public static Screen boosterScreen;

    /* GAME STATE */
    public static PlayerQuery playerQuery;
    public static PlayerManager playerManager;
    public static HealthBar healthBar;
    public static HealthBar secondHealthBar;
    public static Entity trackedEntity;

    public static Screen defaultLevelScreen;
    public static Screen bossLevelScreen;

    /* CAMERA */
    public static CameraObject cameraObject;

    /* CHECKPOINTS */
    public static CheckpointInfo checkpointInfo;

    /* DEBUG */
    public static String debugLabel;
    public static float debugValue;
    public static String debugPrefix;

    /* SYSTEM FLAGS */
    public static boolean inputLocked;
    public static boolean timeScaleTweening;
    /**
     * Needed next to pendingScreen because a null pendingScreen is a valid target meaning return
     * to gameplay, not "nothing queued".
     */
    public static boolean screenPending;
    public static Screen pendingScreen;

    /* TIME MANAGEMENT */
    public static float timeScale = 1f;

    /* TWEEN / SMOOTHING */
    public static int tweenStep;
    /**
     * Start values captured by setTimeScaleSmooth. The tween eases from these to the targets.
     */
    public static float savedPlayerSpeed;
    public static float savedTimeScale;
    public static boolean tweenActive;
    public static float targetPlayerSpeed;
    public static float targetTimeScale;
    public static float tweenDuration;
    public static int restartCount;
    /**
     * loadContent stops this 0.2 second timer as soon as tick reports, then ends the level unless
     * screen 404 is active. resetCheckTimer restarts it, so the level end comes one timer period
     * after that call.
     */
    public static final Timer checkTimer = new Timer(0.2f);

    /**
     * drawDebugLabel advances it by 1 per draw. The label is cleared when it reports, unless a
     * camera shake is running.
     */
    public static Timer debugLabelTimer = new Timer(1);
    public static ViewGameplay instance = null;

    /**
     * Created only when ViewLevelSelect.showDebugNumbers is set at construction. It stays null
     * otherwise, and both renderOverlay and onPointerDown test for null.
     */
    public GUIObject nextLevelButton;

    public static ViewGameplay getInstance(){
        return instance;
    }

    /* INPUT / UI */
    public GUIObject backButton;
    public TutorialPanel tutorialPanel;

    /**
     * While true, each renderOverlay call with a booster icon grows overlayScale by 0.0015.
     */
    public boolean fadeActive;
    /**
     * Last pointer position, used as the drag origin. Whichever of the three helpers at the end
     * runs first creates it.
     */
    public Point touchPoint;

    /**
     * Id of the latched pointer. Only this id moves the camera or releases the latch.
     */
    public int pointerId;
    /**
     * Latch flag. A press sets it only when it is false, and a release of pointerId clears it.
     */
    public boolean touchDown;

    /**
     * Per-view copies of GameData's booster counts, filled by loadBoosterCounts and written back
     * by saveBoosterCounts. getBoosterImagePath needs them loaded first.
     */
    public int booster5Count;
    public int booster4Count;
    public int booster3Count;
    public int booster2Count;
    public int booster1Count;
    public static float unusedFlag;

    public DecorationPolygonMoving movingDecoration;

    public Timer screenTimer = new Timer(2);
    /**
     * Re-entry guard for clearSubViews. It is true only while that method is releasing screens.
     */
    public boolean disposed = false;
    /**
     * Fraction of the overlay bitmap height drawn over the booster icon. For example, 0 draws
     * nothing, 1 draws it whole, and at 0.0015 per draw the climb from 0 to 1 takes about 667
     * draws.
     */
    public float overlayScale = 0;
    public static float getTimeScale() {
        return timeScale;
    }

    public ScreenRedEffect redEffectFront, redEffectBack;
    public Bitmap overlayBitmap;

    /* CONSTRUCTOR */
    public ViewGameplay() {
        // The order matters here. instance is assigned before showLoadingScreen, which passes
        // instance to ScreenLoading. The fade-in branch applies its queued screen at once, so it
        // is active before the first update.
        super("ViewGameplay");

        playerQuery = new PlayerQuery();
        SpriteVFX.init();
        BulletSpawnerPowerUpVariants.load();
        GUIGameView.currentView = null;

        PlatformService.logHeapStats();
        Sound.lastPlayedTime = 0L;
        viewId = 500;
        instance = this;
        redEffectFront = new ScreenRedEffect(102);
        redEffectBack = new ScreenRedEffect(101);
        new Timer(0.1f);


        overlayBitmap = new Bitmap("Images/GUI/overlay.png");
        if (PlayerProfile.firstLaunch) {
            showLoadingScreen();
        } else {
            fadeInScreen = new ScreenFadeIn(415, this);
            setScreen(fadeInScreen);
            applyPendingScreen();
        }

        // updateGameplay calls this detector without a null check, so it has to exist before the
        // first update without a screen.
        stoppingDetector = new PlayerStoppingDetector();

        // Counts must be loaded first, because getBoosterImagePath offers a booster only when its
        // count is above zero.
        loadBoosterCounts();

        // The icon exists only when some booster is available. renderOverlay skips the icon and
        // its overlay while it is null.
        if(getBoosterImagePath() != null){
            boosterIcon = GUIObject.createFromBitmap(111,50f, 800f, new Bitmap(getBoosterImagePath()));
        }

        PowerUps.variantLevel = 1;
        ScoreManager.setComboCount(0);
        GameData.resetLevelData();
        inputLocked = false;
        GameGDX.instance.onGameplayStarted();

        if(ViewLevelSelect.showDebugNumbers){
            nextLevelButton = GUIObject.createText(999, "NEXT", (int)(GameManager.frameRate * 0.2f), (int)(GameManager.screenHeight * 0.5f), 100, 50);
        }
    }

    /**
     * applyPendingScreen calls this when the queue switches back to gameplay, so audio resumes
     * whenever no screen is left active.
     */
    public static void resetGameManager() {
        GameManager.resumeAudio();
    }

    /* PUBLIC API */
    public static boolean loadPolygonMap() {
        PolygonMap polygonMap = PolygonMap.createInstance();

        polygonMap.loadMap(
                101,
                new String[]{LevelInfo.getMapFilePath(LevelInfo.getCurrentLevel())},
                null,
                ".tex",
                "gameData",
                new EntityCreatorAlphaGuns2()
        );

        polygonMap.updateEntities();

        CameraController.setTarget(playerQuery.getPlayer());
        return true;
    }

    /**
     * Scale and bullet pool tables load before the drone configs. ChaserDroneUnlimited has its
     * config cleared rather than loaded.
     */
    public static void loadConfigs() {
        BitmapCacher.loadScales("Configs/GameObjects/Scales.csv");
        Bullet.loadPoolSizes("Configs/GameObjects/Bullets/BulletPool.csv");

        HeavyDrone.loadConfig();
        MachineGunDrone.loadConfig();
        ChaserDrone.loadConfig();
        MachineGunDroneUnlimited.loadConfig();
        ChaserDroneUnlimited.clearConfig();
    }

    /**
     * Switches the music speed between normal and slow. The music speed changes only when entering
     * slow motion from a time scale of 1, or when returning to 1. Example: with timeScale 1, a
     * call with (1, 0.5) sets Game.defaultSpeed to 0.3. While timeScale is 0.5, a call with (1,
     * 0.25) returns at once, and a call with (1, 1) sets defaultSpeed back to 1.
     */
    public static void adjustMusicForTimeScale(final float newPlayerSpeed, float newGameTimeScale) {
        // Both values differ from 1, so the request only moves between two slow speeds. The music
        // speed stays as it is.
        if (timeScale != 1 && newGameTimeScale != 1) {
            return;
        }
        if (newPlayerSpeed == 1 && newGameTimeScale == 1) {
            if (PlayerProfile.isMusicEnabled() && MusicManager.music != null) {float vol = MusicManager.music.getVolume(); Game.defaultSpeed = 1; MusicManager.setVolume(vol);
            }
        } else {

            if (PlayerProfile.isMusicEnabled() && MusicManager.music != null) {float vol = MusicManager.music.getVolume(); Game.defaultSpeed = 0.3f; MusicManager.setVolume(vol);
            }
        }
    }

    /**
     * Releases and nulls the static game state. playerQuery is nulled first, so the clearSubViews
     * call at the end skips its own deallocate of it. After this, instance is null and getInstance
     * returns null until a new view is built.
     */
    public static void reset() {
        if (playerQuery != null) playerQuery.release();
        playerQuery = null;

        if (playerManager != null) playerManager.dispose();
        playerManager = null;

        if (healthBar != null) healthBar.dispose();
        healthBar = null;

        if (secondHealthBar != null) secondHealthBar.dispose();
        secondHealthBar = null;

        if (trackedEntity != null) trackedEntity.release2();
        trackedEntity = null;

        if (defaultLevelScreen != null) defaultLevelScreen.release();
        defaultLevelScreen = null;
        if (bossLevelScreen != null) bossLevelScreen.release();
        bossLevelScreen = null;

        if (pendingScreen != null) pendingScreen.release();
        pendingScreen = null;

        if(instance != null) instance.clearSubViews();
        instance = null;
    }

    /**
     * Both playerQuery and instance must be non-null. Each player's inventory returns to its
     * defaults and the HUD is released. Booster counts are reloaded from GameData, so uses not yet
     * saved with saveBoosterCounts are dropped. With the flag set, audio is paused with argument 1
     * and the view stays. Otherwise view 500, the id the constructor gives this view, is entered
     * again.
     */
    public static void restartLevel(boolean showConfirmationScreen) {
        restartCount++;
        ScreenBooster.isActive = DynamicChanges.isThresholdReached();
        Laser.resetStatics();
        Respawner.reset();
        Iterator<Player> iterator = playerQuery.getPlayerList().iterator();

        while (iterator.hasNext()) {
            PlayerInventory.restoreDefaults(iterator.next());
        }
        HUDManager.releaseHud();
        instance.loadBoosterCounts();
        SoundManager.stopAllSounds();

        if (showConfirmationScreen) {
            GameManager.pauseAudio(1);
        } else {
            Game.enterView(500);
        }
    }

    public static void doNothing() {
    }

    /**
     * Each name is looked up in PolygonMap.entities and cast. A music node name must resolve to a
     * MusicNode and each switch name to a Switch_v2, or the cast or the call throws. A null switch
     * array simply skips the loop.
     */
    public static void playCheckpointActions() {
        if (checkpointInfo != null) {
            String musicNodeKey = checkpointInfo.getMusicNodeName();
            if (musicNodeKey != null) {
                ((MusicNode) PolygonMap.entities.get(musicNodeKey)).tryPlay();
            }

            String[] switchKeys = checkpointInfo.getSwitchNames();
            for (int i = 0; switchKeys != null && i < switchKeys.length; i++) {
                ((Switch_v2) PolygonMap.entities.get(switchKeys[i])).activate();
            }
        }
    }

    /**
     * With a positive duration, only the start values, targets and duration are recorded, and
     * updateTimeScaleTween moves the values over later calls. A duration of zero or less applies
     * the targets at once. In both branches the music is adjusted first, while timeScale still
     * holds the old value.
     */
    public static void setTimeScaleSmooth(float targetPlayerSpeed, float targetTimeScale, float durationSeconds) {
        if (durationSeconds > 0) {
            tweenStep = 0;
            tweenActive = true;

            ViewGameplay.targetPlayerSpeed = targetPlayerSpeed;
            ViewGameplay.targetTimeScale = targetTimeScale;
            ViewGameplay.tweenDuration = durationSeconds;

            ViewGameplay.savedPlayerSpeed = Player.speedScale;
            ViewGameplay.savedTimeScale = ViewGameplay.timeScale;

            adjustMusicForTimeScale(targetPlayerSpeed, targetTimeScale);
        } else {
            adjustMusicForTimeScale(targetPlayerSpeed, targetTimeScale);
            applyTimeScale(targetPlayerSpeed, targetTimeScale);
        }
    }

    /**
     * Example: gameTimeScale 0.25 sets the particle frame rate to 240.
     */
    public static void applyTimeScale(float playerTimeScale, float gameTimeScale) {
        Player.speedScale = playerTimeScale;
        ViewGameplay.timeScale = gameTimeScale;
        ParticleEffect.setFrameRate(60f / gameTimeScale);
    }

    /**
     * Bypasses the queue and makes ScreenLoading, with id 400, active at once. The outgoing screen
     * gets onResume and the new one onPause, the same order applyPendingScreen uses. A screen
     * queued earlier stays queued and replaces the loading screen at the next applyPendingScreen.
     */
    public static synchronized void showLoadingScreen() {
        if (activeScreen != null) {
            activeScreen.onResume();
        }
        ScreenLoading.initialLoad = true;
        activeScreen = new ScreenLoading(400, instance);
        activeScreen.onUpdate();
        activeScreen.onPause();
        try {
            DictionaryKeyValue eventDictionary = new DictionaryKeyValue();
            eventDictionary.put("ScreenName", activeScreen.label);
            AnalyticsManager.logEvent("game_view_screen", eventDictionary, false);
        } catch (Exception e) {
            Debug.log("Error While Creating Analytics View gamePlay Event");
        }
    }

    /**
     * The music stops at once, but the screen switch waits for applyPendingScreen. If resumeScreen
     * is null, this queues a return to gameplay.
     */
    public static void showResumeScreen() {
        setScreen(resumeScreen);
        MusicManager.stop();
    }

    /**
     * Only queues the screen. It is not active until applyPendingScreen runs. A null screen also
     * switches Selector off; it has no label, so the listener is skipped, and the null is left
     * pending.
     */
    public static void setScreen(Screen screen) {
        if (screen == null) {
            Selector.active = false;
        }
        // The queue fields are set before logging, so an analytics failure can't stop the switch.
        screenPending = true;
        pendingScreen = screen;
        try {
            if (screen != null) ViewGameplay.getInstance().logAnalytics(ViewGameplay.getInstance().viewName, screen.label);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Does nothing unless setScreen queued something since the last apply. A queued null returns
     * to gameplay, resumes audio and logs the name gameplayScreen. The constructor and loadContent
     * call it; loadContent skips it while GameGDX reports paused.
     */
    public static void applyPendingScreen() {
        if (screenPending) {

            if (activeScreen != null) {
                activeScreen.onResume();
            }
            if (pendingScreen != null) {
                pendingScreen.onPause();
                try {
                    DictionaryKeyValue eventDictionary = new DictionaryKeyValue();
                    eventDictionary.put("ScreenName", pendingScreen.label);
                    AnalyticsManager.logEvent("game_view_screen", eventDictionary, false);
                } catch (Exception e) {
                    Debug.log("Error While Creating Analytics View gamePlay Event");
                }
            } else {
                resetGameManager();
                try {
                    DictionaryKeyValue eventDictionary = new DictionaryKeyValue();
                    eventDictionary.put("ScreenName", "gameplayScreen");
                    AnalyticsManager.logEvent("game_view_screen", eventDictionary, false);
                } catch (Exception e) {
                    Debug.log("Error While Creating Analytics View gamePlay Event");
                }
            }
            // Clearing both fields after the swap keeps a later call from re-applying the same
            // screen.
            activeScreen = pendingScreen;
            pendingScreen = null;
            screenPending = false;


        }
    }

    /**
     * Game mode id 1005 selects bossLevelScreen, and every other mode selects defaultLevelScreen.
     */
    public static void showLevelScreen() {
        if (LevelInfo.currentGameMode.modeId == 1005) {
            setScreen(bossLevelScreen);
        } else {
            setScreen(defaultLevelScreen);
        }
    }

    /**
     * With a screen active, only that screen's onShow runs. With none, the resume screen is
     * queued.
     */
    @Override
    public void unload() {
        if (activeScreen != null) {
            activeScreen.onShow();
        } else {
            showResumeScreen();
        }
    }

    /**
     * Each call counts as 16 ms, whatever the real time between calls. Example: a 0.5 second tween
     * has durationMs 500. The 32nd call reaches 512, is clamped to 500 and ends the tween.
     */
    public final void updateTimeScaleTween() {
        if (tweenActive) {
            int durationMs = (int) (tweenDuration * 1000f);
            tweenStep += 16;
            if (tweenStep > durationMs) {
                tweenStep = durationMs;
            }

            // Both values come from the same step and length, so player speed and game time reach
            // their targets on the same call.
            float playerVal = TweenFunctions.Cubic.easeInOut(
                    savedPlayerSpeed,
                    targetPlayerSpeed,
                    tweenStep,
                    durationMs
            );
            float globalVal = TweenFunctions.Cubic.easeInOut(
                    savedTimeScale,
                    targetTimeScale,
                    tweenStep,
                    durationMs
            );

            applyTimeScale(playerVal, globalVal);

            // The clamp above makes the step equal the length exactly, so this test ends the
            // tween.
            if (tweenStep == durationMs) {
                tweenActive = false;
            }
        }
    }

    /**
     * A screen draws in place of the world here, so the map is rendered only while no screen is
     * active.
     */
    @Override
    public void render(PolygonSpriteBatch g, float alpha) {
        if (playerQuery != null && playerQuery.getPlayer() != null) {
            DebugScreenDisplay.setEntry("drawOrder", playerQuery.getPlayer().zOrder);
        }

        if (activeScreen != null) {
            activeScreen.draw(g);
        } else {
            drawWorld(g);
        }
    }
    /**
     * Without a screen, cameraObject's GUI replaces the usual health bars, controllers and HUD
     * when it is set. Map messages, the red effects and the booster overlay are drawn in both
     * cases. Camera debug, the debug label and the next-level button draw last in either branch.
     */
    @Override
    public void renderOverlay(PolygonSpriteBatch g) {
        g.setBlendFunction(770, 771);

        if (activeScreen == null) {
            if (cameraObject != null) {
                cameraObject.drawGUI(g);
            } else {
                if (Debug.enabled) {
                    ScoreManager.onCombo(g);
                }
                if (healthBar != null) healthBar.draw(g);
                if (secondHealthBar != null) secondHealthBar.draw(g);
                ControllerManager.renderAll(g);
                HUDManager.render(g);
            }

            PolygonMap.getInstance().renderMessages(g);
            redEffectFront.draw(g);
            redEffectBack.draw(g);

            if (boosterIcon != null) {
                boosterIcon.render(g);
                // The overlay is centred on the icon, and its source region height is the bitmap
                // height times overlayScale. For example, a 100 pixel high bitmap at scale 0.25
                // draws a 25 pixel region from its top.
                Bitmap.drawRegion(
                        g,
                        overlayBitmap,
                        boosterIcon.getPositionX() - overlayBitmap.getWidth() / 2f,
                        boosterIcon.getPositionY() - overlayBitmap.getHeight() / 2f,
                        0,
                        0,
                        overlayBitmap.getWidth(),
                        overlayBitmap.getHeight() * overlayScale,
                        255,
                        255,
                        255,
                        255,
                        overlayBitmap.getWidth() / 2,
                        overlayBitmap.getHeight() / 2,
                        0f,
                        1,
                        1
                );

                if (fadeActive) {
                    overlayScale += 0.0015f;
                }
            }
        } else {
            activeScreen.drawOverlay(g);
        }

        CameraController.drawDebug(g);
        drawDebugLabel(g);
        if(nextLevelButton != null){
            nextLevelButton.render(g);
        }
    }

    @Override
    public void handleInput(ShapeRenderer input) {
    }

    /**
     * Starting with no screen active puts up the resume screen.
     */
    @Override
    public void onStart() {
        if (activeScreen == null) {
            showResumeScreen();
        }
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onScroll(int x, int y) {
    }

    /**
     * Screen 421 is the one screen that still lets the latched pointer drive the controllers and
     * the camera.
     */
    @Override
    public void onPointerMove(int id, int x, int y) {
        if (activeScreen != null) {
            activeScreen.onPointerDown(id, x, y);
        }
        if ((activeScreen == null || activeScreen.screenId == 421) && this.pointerId == id && !inputLocked) {
            ControllerManager.touchDown(id, x, y);
            // Panning reads touchPoint from the previous event and only then moves it. Each move
            // therefore adds only the change since the last event. Swapping these two calls would
            // make every delta zero.
            panCameraByDrag(x, y);
            setDragOrigin(x, y);
        }
    }

    @Override
    public void onPointerDown(int id, int x, int y) {

        // Exists only when debug numbers are on. It selects the next level id and re-enters view
        // 500, which is this view's id, and skips every other press handling.
        if(nextLevelButton != null && nextLevelButton.containsPoint(x, y)){
            LevelInfo.selectLevelById(LevelInfo.getCurrentLevel().getId() + 1);
            Game.enterView(500);
            return;
        }
        if (Debug.enabled && activeScreen == null) {
            CinematicManager.selectAt(id, x, y);
        }
        // The first pointer pressed while no touch is latched becomes the tracked pointer.
        // onPointerMove and onPointerUp then act only on that id. The release handler clears
        // touchDown, so the next press can latch again.
        if ((activeScreen == null || activeScreen.screenId == 421) && !touchDown && !inputLocked) {
            this.pointerId = id;
            touchDown = true;
            ControllerManager.touchUp(id, x, y);
            // Setting the origin at the press makes the first move measure from the press point,
            // not from a stale position.
            recordTouchOrigin(x, y);
            HUDManager.onPowerUpClicked(x, y);
        }
        // The active screen receives the press through its onPointerUp method. The tutorial panel
        // is checked only when no screen is active, using coordinates mapped through Utility.
        if (activeScreen != null) {
            activeScreen.onPointerUp(id, x, y);
        } else if (tutorialPanel != null) {
            float mx = Utility.mapToScreenX((float) x);
            float my = Utility.mapToScreenY((float) y);
            if (tutorialPanel.belongsTo != null && tutorialPanel.belongsTo.containsPoint(mx, my)) {
                tutorialPanel.activateIfReady();
            }
        }
    }

    /**
     * Only a release of the latched pointer clears touchDown. If inputLocked turns on between
     * press and release, the latch stays set and later presses are ignored until that pointer is
     * released with input unlocked.
     */
    @Override
    public void onPointerUp(int id, int x, int y) {
        if ((activeScreen == null || activeScreen.screenId == 421) && this.pointerId == id && !inputLocked) {
            touchDown = false;
            // The drag goes to the controllers only while the debug free scroller's active3 flag
            // is off.
            if(!DebugFreeScroller.active3)
                ControllerManager.touchDrag(id, x, y);
            HUDManager.onNextClicked(id, x, y);
            if(HUDManager.isPauseClicked(x, y)){
                Game.playButtonSound();
                showResumeScreen();
            }

        }
        // The active screen receives every release through onPointerDrag, whether or not the
        // pointer is latched.
        if (activeScreen != null) {
            activeScreen.onPointerDrag(id, x, y);
        }
    }

    /**
     * Per-update order: the tween runs first, so the rest of the update sees the current time
     * scale. Next comes the queued screen. Then either the screen's restart runs or the world
     * update does; while any screen is active, updateGameplay does not run.
     */
    @Override
    public void loadContent() {
        boolean status = Debug.enabled;

        updateTimeScaleTween();

        if(!GameGDX.instance.isPaused) applyPendingScreen();

        if (activeScreen != null) {
            activeScreen.restart();
        } else {
            updateGameplay();
        }

        redEffectFront.reset();
        if(overlayScreen != null) overlayScreen.restart();
        redEffectBack.reset();

        // The timer is stopped right after it reports, so the level end runs once per restart of
        // the timer.
        if (checkTimer.tick()) {
            checkTimer.stop();

            if (activeScreen == null || activeScreen.screenId != 404) {
                checkAdAndEndLevel();
            }
        }
    }

    /**
     * The message is taken as an entity name, and the camera follows that entity. A missing name
     * is reported, and the active screen still receives the message.
     */
    @Override
    public void onEvent(int eventId, String msg) {
        Entity e = PolygonMap.entities.get(msg);
        if (e == null) {
            GameError.report("Entity Not Found: " + msg);
        } else {
            CameraController.setTarget(e);
        }
        if (activeScreen != null) {
            activeScreen.onMessage(msg);
        }
    }

    /**
     * ScreenGameOver.resumePending is cleared for every command. Every command, including those
     * handled here, is then also passed to the active screen and to the quick shop.
     */
    @Override
    public void onCommand(int command, int type, String params[]) {
        ScreenGameOver.resumePending = false;
        // Commands 2007 and 2008 do nothing when type is 1. 2012 and 2013 always buy with last
        // argument 2.
        if (command == 2007) {
            if (type == 1) {
                return;
            }
            ShopManagerV2.purchaseItem(params[0], 100, 1);
        }
        else if (command == 2008) {
            if (type == 1)
                return;

            ShopManagerV2.purchaseItem(params[0], 100, 0);
        } else if (command == 2012) {
            ShopManagerV2.purchaseItem(params[0], 100, 2);
        } else if (command == 2013) {
            ShopManagerV2.purchaseItem(params[0], 100, 2);
        } else if (activeScreen == null && command == 2006) {
            // The dialog uses Constants.secondRequestCode as its id. Its answer comes back through this
            // method as that command, and type 0 leaves to view 517 with the view stack cleared.
            PlatformService.showDialog(Constants.secondRequestCode, "Quit?", "All your unsaved progress will be lost. Do you wish to quit?", new String[]{"Yes", "No"});
        } else if (command == Constants.secondRequestCode && type == 0) {
            Game.enterView(517);
            StackOfViewsEntered.clear();
        }

        if (activeScreen != null) {
            activeScreen.onCommand(command, type, params);
        }
        QuickShop quickShop = HUDManager.quickShop;
        if (quickShop != null) {
            quickShop.onCommand(command, type);
        }
    }

    /**
     * Key-down events reach only the active screen. The controllers get their key-down from
     * onKeyUp and their key-up from onKeyPress.
     */
    @Override
    public void onKeyDown(int keyCode, int altPressed) {
        if(activeScreen != null){
            activeScreen.onKeyPressed(keyCode);
        }
    }


    @Override
    public void onKeyUp(int k, int altPressed) {
        // Key 162 on the quick shop screen queues a return to gameplay and skips every other key
        // handling.
        if (activeScreen != null && activeScreen instanceof ScreenQuickshopSteam) {

            if(k == 162){
                setScreen(null);
                return;
            }
        }

        // These debug keys work only while Game.isInterstitialEnabled is false.
        if(!Game.isInterstitialEnabled) {
            if (k == 168) {
                Game.isInterstitialShowing = !Game.isInterstitialShowing;
            }
            if (k == 113) {
                ScoreManager.setCoins(100000);
            }
            if (k == 163) {
                SecondaryPowerUps.spawnDrone("machineGunDrone");
            }
            if (k == 151) {
                SecondaryPowerUps.spawnDrone("omniDrone");
            }
            if (k == 170) {
                SecondaryPowerUps.spawnDrone("rocketLauncherDrone");
            }
            if (k == 160) {
                SecondaryPowerUps.spawnDrone("chaserDrone");
            }
            // Key 159 stops the player's vertical motion, shows the idle animation and runs the
            // level-end flow at once, without waiting for checkTimer.
            if (k == 159) {
                ViewGameplay.playerQuery.getPlayer().velocity.y = 0;
                ViewGameplay.playerQuery.getPlayer().animation.setAnimation(PlayerStatePlaneFly.ANIM_IDLE, false, 1);
                checkAdAndEndLevel();

            }
            // Key 157 counts a death and removes a life before running the level-start ad flow.
            if (k == 157) {
                ScoreManager.incrementDeaths();
                PlayerProfile.removeLife();
                checkAdAndStartLevel();
            }
            if (k == 165) {
                ViewGameplay.playerQuery.getPlayer().die();
            }
            if (k == 158) {
                PowerUps.spawnPowerUp("", new Point(ViewGameplay.playerQuery.getPlayer().position.x, ViewGameplay.playerQuery.getPlayer().position.y - 5));
            }
        }
            // This check and the key 109 check lie outside the interstitial test, so they run
            // whatever that flag holds.
            if (Debug.enabled) {
                CinematicManager.toggleOnKey(k);
            }

            if (k == 109) {
                if (CameraController.isReady()) GameManager.pauseAudio(2);
            }
        // Controllers receive the key unless the free scroller's active3 flag is on.
        if(!DebugFreeScroller.active3) {
            ControllerManager.keyDown(k, altPressed);
        }

    }

    /**
     * Releases go to the active screen's onKeyReleased and, unless the free scroller is active, to
     * ControllerManager.keyUp.
     */
    @Override
    public void onKeyPress(int keyCode, int altPressed) {
        if(activeScreen != null){
            activeScreen.onKeyReleased(keyCode);
        }
        if(!DebugFreeScroller.active3){
            ControllerManager.keyUp(keyCode, altPressed);
        }

    }

    /**
     * Draws only while a label is set and debug is on. A null debugPrefix prints as the text
     * "null" through string concatenation. A running camera shake keeps the label on screen past
     * its timer.
     */
    public final void drawDebugLabel(PolygonSpriteBatch g) {
        if (debugLabel != null && Debug.enabled) {
            Bitmap.drawText(g, "" + debugPrefix, GameManager.frameRate * 0.1f, GameManager.screenHeight * 0.05f);
            Bitmap.drawText(g, debugLabel + ": " + debugValue, GameManager.frameRate * 0.1f, GameManager.screenHeight * 0.1f);
            if (debugLabelTimer.advance(1) && !CamShakeSpine.isShaking) {
                debugLabel = null;
            }
        }
    }

    public PlayerStoppingDetector stoppingDetector;

    /**
     * Order of the world update: the player manager, the controllers and the map frame run first.
     * Then the stopping detector, the map's pending entities and the camera. Collisions are
     * resolved last, just before the HUD update.
     */
    public void updateGameplay() {
        LaserBeam.resetMinLaserLength();

        if (playerManager != null) {
            playerManager.update();
        }
        ControllerManager.tickAll();

        if (PolygonMap.getInstance() != null) {
            PolygonMap.getInstance().updateFrame();
        }
        stoppingDetector.update();
        PolygonMap.getInstance().processPendingEntities();
        CameraController.update();
        try {
            // A missing active camera is logged as an exception with a tag built from the boundary
            // polygon and init state, for example "CamNull_gamplay polygon_null_notInit". Any
            // Throwable is swallowed so logging can't stop the update.
            if (CameraController.activeCamera == null) {
                PlatformService.logException("CamNull_gamplay " + (CameraController.boundaryPolygon == null ? "polygon_null" : "polygon_NOT_null") + (CameraController.isInitialized() ? "" : "_notInit"), new NullPointerException());
            }
        } catch (Throwable e) {

        }
        DynamicChanges.logDebugValues();
        CollisionManager.resolveCollisions();
        LaserBeam.loadStatic();
        ScoreManager.onLevelEnd();

        HUDManager.update();
    }
    /**
     * Checks boosters 1 to 5 in order and returns the first that is equipped or unlocked and has a
     * count above zero. Example: booster1 unlocked with count 0 and booster3 equipped with count 2
     * gives the booster3 path. It returns null when none qualifies.
     */
    public final String getBoosterImagePath(){
        if((GameData.booster1Equipped || GameData.booster1Unlocked) && booster1Count > 0) {
            return "Images/GUI/SkinSelect/booster1.png";
        }else if((GameData.booster2Equipped || GameData.booster2Unlocked) && booster2Count > 0){
            return "Images/GUI/SkinSelect/booster2.png";
        }else if((GameData.booster3Equipped || GameData.booster3Unlocked) && booster3Count > 0){
            return "Images/GUI/SkinSelect/booster3.png";
        }else if((GameData.booster4Equipped || GameData.booster4Unlocked) && booster4Count > 0){
            return "Images/GUI/SkinSelect/booster4.png";
        }else if((GameData.booster5Equipped || GameData.booster5Unlocked) && booster5Count > 0){
            return "Images/GUI/SkinSelect/booster5.png";
        }
        return null;
    }

    public GUIObject boosterIcon;
    public DecorationPolygonMoving getMovingDecoration() {
        return movingDecoration;
    }
    /**
     * saveBoosterCounts mirrors this copy field by field.
     */
    public final void loadBoosterCounts(){
        booster1Count = GameData.booster1Count;
        booster2Count = GameData.booster2Count;
        booster4Count = GameData.booster4Count;
        booster5Count = GameData.booster5Count;
        booster3Count = GameData.booster3Count;
    }
    /**
     * Tears down the level's shared statics and caches. A failing SecondaryPowerUps call is caught
     * so the rest still runs. The queued screen is dropped without a release call.
     * CustomBulletManager is reset before it is nulled, and CustomBullet pool sizes are reset
     * before CustomBullet.init runs again.
     */
    @Override
    public void deallocate() {
        // The level is left, restarts or gives way to the next: its coins are banked.
        ScoreManager.resetCoins();
        try {
            SecondaryPowerUps.deactivateCurrent();
        } catch (Exception e) {
            e.printStackTrace();
        }

        pendingScreen = null;
        screenPending = false;
        ListsToDisposeLists.disposeQueued();
        Bitmap.disposeLoaded();
        Bitmap.clearCache();
        clearSubViews();
        DeallocateStatic.deallocateAll();
        BitmapCacher.deallocate();
        SoundManager.releaseAll();
        ParticleEffectManager.instance = null;
        MusicManager.deallocate();
        PlayerInventory.reset();
        ExplosiveObject.disposeSkeletonCache();
        FormationAttack.disposeCache();
        StackOfViewsEntered.clear();
        Respawner.reset();
        CollisionManager.deallocate();
        PlayerProfile.resetRetryCount();
        GunAndMeleeItems.unloadAll();
        StaticInitializer.reset();
        InformationCenter.clear();
        Bitmap.setPacking(Bitmap.Packing.NONE);
        CustomBullet.resetPoolSizes();

        if (CustomBulletManager.instance != null)
            CustomBulletManager.instance.reset();

        CustomBulletManager.instance = null;

        CustomBullet.init();
        // The spawner map is cleared and nulled before BulletSpawnerPowerUpVariants.deallocate
        // runs.
        if(BulletSpawnerPowerUpVariants.spawnersByNamespace != null)BulletSpawnerPowerUpVariants.spawnersByNamespace.clear();
        BulletSpawnerPowerUpVariants.spawnersByNamespace = null;
        ControllerManager.deallocate();
        BulletSpawnerPowerUpVariants.deallocate();
    }

    /**
     * Nothing is drawn until a map instance exists.
     */
    public void drawWorld(PolygonSpriteBatch g) {
        if (PolygonMap.getInstance() != null)
            PolygonMap.getInstance().render(g);
    }

    public void showSecondaryScreen() {
        setScreen(secondaryScreen);
    }

    /**
     * playerQuery and PlayerSupplies are handled before the guard, so they run on every call. A
     * nested call made during the releases returns after them. Each screen is released and then
     * nulled. The guard is reset at the end, so a later call releases again.
     */
    @Override
    public void clearSubViews() {
        if (playerQuery != null) playerQuery.deallocate();
        playerQuery = null;
        PlayerSupplies.deallocate();
        if (disposed) return;
        disposed = true;
            if (activeScreen != null) activeScreen.release();
            activeScreen = null;
            if (resumeScreen != null) resumeScreen.release();
            resumeScreen = null;
            if (levelEndScreen != null) levelEndScreen.release();
            levelEndScreen = null;
            if (levelCompleteScreen != null) levelCompleteScreen.release();
            levelCompleteScreen = null;
            if (optionsScreen != null) optionsScreen.release();
            optionsScreen = null;
            if (pauseScreen != null) pauseScreen.release();
            pauseScreen = null;
            if (fadeInScreen != null) fadeInScreen.release();
            fadeInScreen = null;
            if (fadeOutScreen != null) fadeOutScreen.release();
            fadeOutScreen = null;
            if (shopScreen != null) shopScreen.release();
            shopScreen = null;
            if (gameOverScreen != null) gameOverScreen.release();
            gameOverScreen = null;
            if (overlayScreen != null) overlayScreen.release();
            overlayScreen = null;
            if (tutorialScreen != null) tutorialScreen.release();
            tutorialScreen = null;
            if (quitConfirmScreen != null) quitConfirmScreen.release();
            quitConfirmScreen = null;
            if (exitScreen != null) exitScreen.release();
            exitScreen = null;
            if (bonusScreen != null) bonusScreen.release();
            bonusScreen = null;
            if (pauseOverlayScreen != null) pauseOverlayScreen.release();
            pauseOverlayScreen = null;
            if (loadingScreen != null) loadingScreen.release();
            loadingScreen = null;
            if (continueScreen != null) continueScreen.release();
            continueScreen = null;
            if (boosterScreen != null) boosterScreen.release();
            boosterScreen = null;

        if (backButton != null) backButton.disposeBitmaps();
        backButton = null;

        tutorialPanel = null;
        if (screenTimer != null) screenTimer.clearBusy();
        screenTimer = null;
        disposed = false;
    }

    public void saveBoosterCounts(){
        GameData.booster1Count = booster1Count;
        GameData.booster2Count = booster2Count;
        GameData.booster4Count = booster4Count;
        GameData.booster5Count = booster5Count;
        GameData.booster3Count = booster3Count;
    }
    public void showLevelEndScreen() {
        setScreen(levelEndScreen);

    }

    /**
     * The overlay starts empty, at 0, when a booster is available and full, at 1, when none is.
     * The growth stops until fadeActive is set again.
     */
    public void resetBoosterOverlay(){

        getInstance().fadeActive = false;
        if(getBoosterImagePath() != null)
            overlayScale = 0f;
        else
            overlayScale = 1f;
    }

    public void resetCheckTimer() {
        checkTimer.restart();
    }

    /**
     * Players whose last unlocked level is below Game.interstitialLevelCap go straight to the
     * level end screen. Otherwise an available "start" ad is preferred, then "middle". These ad
     * branches set reward count 52 and a pending placement but queue no screen. The level end
     * screen is used only when ads are disabled or none is available.
     */
    public void checkAdAndStartLevel() {

        if (LevelInfo.getLastUnlockedLevel() < Game.interstitialLevelCap) {
            showLevelEndScreen();
        }
        else if (!Game.areAdsDisabled && AdManager.isAdAvailable("start")) {

            Game.defaultRewardCount = 52;
            Game.setPendingAdPlacement("start");
            AdManager.cacheAd("middle");
            AdManager.cacheAd("end");
        } else if (!Game.areAdsDisabled && AdManager.isAdAvailable("middle")) {
            Game.defaultRewardCount = 52;
            Game.setPendingAdPlacement("middle");
        } else {
            showLevelEndScreen();
        }
    }
    public void setMovingDecoration(DecorationPolygonMoving movingDecoration) {
        this.movingDecoration = movingDecoration;
    }

    @Override
    public void onControllerDisconnected() {
        if (activeScreen == null) {
            PlatformService.showAlert("Controller", "Controller Disconnected");
            showResumeScreen();
        }
    }

    /**
     * Same choice as checkAdAndStartLevel, but with reward count 53 and the level complete screen.
     * It also sets restartCount to 1 and stops checkTimer so the timed check can't fire again.
     */
    public void checkAdAndEndLevel() {
        restartCount = 1;
        checkTimer.stop();


        if (LevelInfo.getLastUnlockedLevel() < Game.interstitialLevelCap) {
            showLevelCompleteScreen();
        }
        else if (!Game.areAdsDisabled && AdManager.isAdAvailable("start")) {

            Game.defaultRewardCount = 53;
            Game.setPendingAdPlacement("start");
            AdManager.cacheAd("middle");
            AdManager.cacheAd("end");
        } else if (!Game.areAdsDisabled && AdManager.isAdAvailable("middle")) {
            Game.defaultRewardCount = 53;
            Game.setPendingAdPlacement("middle");
        } else {
            showLevelCompleteScreen();
        }
    }
    public void showLevelCompleteScreen() {
        // The guard compares with activeScreen only. A second call while the screen is queued but
        // not yet applied saves the stars again.
        if( activeScreen != levelCompleteScreen) {
            PlatformService.flushService();
            float percentage = ScoreManager.getUnseenCount() / ScoreManager.getUniqueKills() * 100f;
            LevelInfo.saveLevelStars(percentage);
            // A "middle" ad is requested only when none is loading or ready, so repeated
            // completions don't stack requests.
            if(!Game.areAdsDisabled && !AdManager.isAdLoading("middle") && !AdManager.isAdAvailable("middle")) {
                AdManager.cacheAd("middle");
            }
            setScreen(levelCompleteScreen);
            PowerUps.variantLevel = 1;
        }
    }

    /**
     * Maps active screen ids 400, 401, 404 and 405 to 3, 4, 5 and 6. No screen or any other id
     * gives -1. getFallbackId uses the same table.
     */
    @Override
    public int getDefaultResult() {
        if (activeScreen == null) {
            return -1;
        }

        switch (activeScreen.screenId) {
            case 400:
                return 3;

            case 401:
                return 4;

            case 404:
                return 5;

            case 405:
                return 6;

            default:
                return -1;
        }
    }

    @Override
    public int getFallbackId() {
        if (activeScreen == null) {
            return -1;
        }

        switch (activeScreen.screenId) {
            case 400:
                return 3;

            case 401:
                return 4;

            case 404:
                return 5;

            case 405:
                return 6;

            default:
                return -1;
        }
    }

    @Override
    public void onEntityRemoved(Entity entity) {
        Debug.log("Entity Destroy Event " + entity.getId());
    }

    @Override
    public void onEntityCreated(Entity entity) {
        Debug.log("Entity Create Event " + entity.getId());
    }

    /* CAMERA MOVEMENT HELPERS */
    public final void panCameraByDrag(int x, int y) {
        if (touchPoint == null) {
            touchPoint = new Point();
        }

        float dx = x - touchPoint.x;
        float dy = y - touchPoint.y;

        float camScaleX = 1f / CameraController.zoom + 0.8f;
        float camScaleY = 1f / CameraController.zoom + 0.8f;

        float offsetX = 0f;

        if (SimpleObject.getActiveInstance() != null) {
            offsetX = SimpleObject.getActiveInstance().position.x - SimpleObject.getActiveInstance().lastX;
            float positionY = SimpleObject.getActiveInstance().position.y;
            float lastY = SimpleObject.getActiveInstance().lastY;
        }

        playerQuery.getPlayer().dragOffset.x += dx * camScaleX + offsetX;
        playerQuery.getPlayer().dragOffset.y += dy * camScaleY;
    }

    /**
     * Used after each pan, so the next move measures from this event.
     */
    public final void setDragOrigin(int x, int y) {
        if (touchPoint == null) {
            touchPoint = new Point();
        }

        touchPoint.x = x;
        touchPoint.y = y;
    }

    /**
     * Used on press. Its body matches setDragOrigin.
     */
    public final void recordTouchOrigin(int x, int y) {
        if (touchPoint == null) {
            touchPoint = new Point();
        }

        touchPoint.x = x;
        touchPoint.y = y;
    }
}
