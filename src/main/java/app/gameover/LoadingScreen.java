/*
 * Shows a title image and a progress bar while game content loads, and runs that loading inside
 * reset. The first reset call starts a loading thread through StringIds. A later call made off the
 * game thread runs every loading stage once, raising loadProgress through setProgress and
 * switching Bitmap packing between stages. paintOverlay eases displayedProgress toward
 * loadProgress and draws the bar from it. reset picks the next screen once the drawn bar is within
 * 2 of maxProgress. onPause must run before painting or setProgress, since it loads the bitmaps
 * and derives maxProgress and the bar layout from the frame image.
 */
package app.gameover;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.BaseScreen;
import com.taltavik.gamemanager.BitmapFont;
import com.taltavik.gamemanager.GameCanvas;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.MathUtil;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.gamemanager.particleEngine.ParticleEffect;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.BulletSpawner;
import com.taltavik.newgameproject.ConfigLoader;
import com.taltavik.newgameproject.DailyRewardScreen;
import com.taltavik.newgameproject.DynamicDifficulty;
import com.taltavik.newgameproject.EffectAssets;
import com.taltavik.newgameproject.EffectManager;
import com.taltavik.newgameproject.EffectPreloader;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.newgameproject.GameBootstrap;
import com.taltavik.newgameproject.GameData;
import com.taltavik.newgameproject.GameSession;
import com.taltavik.newgameproject.Level;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.ParticleVFX;
import com.taltavik.newgameproject.SmokeTrailVFX;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.SpriteVFX;
import com.taltavik.newgameproject.Trail;
import com.taltavik.newgameproject.VFX;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.Bitmap.Packing;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.inputmapping.InputMapper;
import app.bullet.BaseBullet;
import app.bullet.EffectFactory;
import app.bullet.GameRuntime;
import app.hangar.GameDataCache;
import app.levelcache.LevelBundleCache;
import app.levelcache.LevelManifest;
import app.mapentity.Clock;
import app.mapentity.GameLevel;
import app.mapentity.InputHandler;
import app.mapentity.PolygonMap;
import app.view.GameplayView;
import analytics.AnalyticsManager;
import cheats.CheatManager;
import core.ObjectIterator;
import core.StringIds;
import debris.DebrisManager;
import debug.Debug;
import events.EventParams;
import hud.HudAssets;
import hud.LevelHud;
import input.ControllerManager;
import score.ScoreManager;

public class LoadingScreen extends BaseScreen {
    /**
     * Static so that other code can tell a load is running; it is set in onEnter and cleared in
     * onExit after dispose.
     */
    public static boolean isLoading = false;
    /**
     * Factor handed to MathUtil.lerp each overlay frame. reset lowers it to 0.001 while level data
     * loads, restores 0.01, and raises it to 0.1, or 1, at the end.
     */
    public float progressSpeed = 0.01f;
    /**
     * Set from StringIds.getTime when the loading stages begin in reset.
     */
    public static long loadTimestamp;
    public String loadingText;

    public Vector22 fillPosition;
    /**
     * Bar length in pixels, taken from the frame bitmap's width in onPause; setProgress maps
     * percentages onto it.
     */
    public int maxProgress;
    /**
     * Bar length currently drawn. paintOverlay eases it toward loadProgress, and reset compares it
     * with maxProgress to decide when loading is shown as finished.
     */
    public float displayedProgress;
    public float fillScale;
    public float progressStep;
    /**
     * Target bar length in pixels, static and zeroed in onPause. It can pass maxProgress, as after
     * setProgress(105), until paint2 clamps it.
     */
    public static float loadProgress;
    public Vector22 barPosition;
    /**
     * Vertical scale for the title image, fixed in the constructor.
     */
    public float aspectScale;
    public Bitmap frameBitmap;
    public Bitmap fillBitmap;

    public Bitmap titleBitmap;

    public Bitmap planeBitmap, cornerBitmap;

    public BitmapFont font;
    /**
     * Marks that the first reset call already started the loading thread.
     */
    public boolean threadStarted;
    public PopupView pendingScreen, secondaryScreen;
    /**
     * Set once every loading stage in reset has run, so later off-thread calls do not repeat them.
     */
    public boolean loadingComplete;
    /**
     * Blocks dispose from re-entering itself while it is releasing resources.
     */
    public boolean disposing5 = false;
    public boolean bitmapsLoaded;

    public static void resetStatics() {
    }

    public LoadingScreen(int id, GameCanvas prevView) {
        super(id, prevView, "screenLoading");
        // Height over width: 2400 / 1080 ≈ 2.22 is above 1.78 and becomes 2.22 / 1.77 ≈ 1.25,
        // while 1920 / 1080 ≈ 1.778 is not above 1.78 and gives 1.
        aspectScale = (float) Gdx.app.getGraphics().getHeight() / Gdx.app.getGraphics().getWidth();
        // screens taller than 16:9 stretch the title image vertically
        if (aspectScale > 1.78f) {
            aspectScale /= 1.77f;
        } else {
            aspectScale = 1;
        }

    }

    /**
     * Centers text on (x, y) by shifting left by half its scaled width and down by half a scaled
     * line height, drawn in opaque white.
     */
    private void drawCentered(PolygonSpriteBatch ps, String text, float x, float y, BitmapFont font, float size) {
        font.drawStringColored(text, ps, x - font.getStringWidth(text) / 2 * size, y - font.getLineHeight() / 2 * size, 255, 255, 255, 255, size);
    }

    /**
     * Loads the smokeSlow sprite frames 1 to 5, each numbered in both folder and file name, then
     * runs the effect, debris and preloader setup in a fixed order.
     */
    public static void preloadEffects() {
        for (int i = 0; i < 5; i++) {
            SpriteVFX.loadSpriteFrame(MathUtil.resolvePath("Images/Sprites/smokeSlow" + (i + 1) + "/smokeSlow" + (i + 1)));
        }

        EffectAssets.load();
        EffectFactory.init();
        EffectManager.getInstance().preload();
        DebrisManager.init();
        EffectPreloader.preload();
    }

    /**
     * Logs a Level_Start analytics event with the current level, currency, restart count and
     * dynamic difficulty state; unlockedLevel is sent as the last unlocked level plus one. Any
     * exception, such as a null current level, is caught and only logged, so loading goes on.
     */
    public final void trackLevelStart() {
        try {

            EventParams params = new EventParams();

            params.put("lives", "NA");
            params.put("currency", "" + GameSession.getCurrency());
            params.put("level", LevelManager.getCurrentLevel().getName()+"");
            params.put("unlockedLevel", LevelManager.getLastUnlockedLevel()+1);
            params.put("attempt", GameplayView.gameRestartCount);
            params.put("dynamicDifficultyActive", ""+DynamicDifficulty.isActive());
            params.put("playerHpMultiplier", ""+DynamicDifficulty.getPlayerHpMultiplier());
            params.put("enemyHpMultiplier", ""+DynamicDifficulty.getEnemyHpMultiplier());
            params.put("currentStreak", ""+DynamicDifficulty.currentStreak);

            AnalyticsManager.logEvent("Level_Start", params,false);
        } catch (Exception e) {
            Debug.log("Error While Creating Analytics View gamePlay Event");
        }
    }

    /**
     * Builds a new instance of each gameplay popup with its fixed id and the inherited animation
     * canvas, and stores it in GameplayView's static slots, replacing any earlier ones. reset
     * calls it with Packing.NONE set.
     */
    public final void initScreens() {
        GameplayView.levelEndScreen = new PauseScreen(401, animation);
        GameplayView.mapScreen = new SplashScreen(419, animation);
        GameplayView.saveProgressScreen = new LevelClearScreen(404, animation);
        GameplayView.pauseScreen = new GamePauseScreen(418, animation);
        GameplayView.nextLevelScreen = new NextLevelScreen(405, animation);
        GameplayView.settingsScreen = new SettingsScreen(410, animation);
        GameplayView.reviveScreen = new ReviveScreen(413, animation);
        GameplayView.rewardScreen = new AdScreen(406, animation);
        GameplayView.dailyScreen = new DailyRewardScreen(421, animation);
        GameplayView.noAdsScreen = new NoAdsScreen(412, animation);
        GameplayView.retryScreen = new BoosterScreen(424, animation,"BoosterScreen");
        GameplayView.adPromptScreen = new NoInternetScreen(425, animation);
    }

    // progress is a percentage of the bar width and never moves backwards
    public void setProgress(int progress) {
        // With maxProgress 400 and loadProgress 40 the current percentage is 10. setProgress(5) is
        // then ignored, while setProgress(15) sets loadProgress to 0.15 × 400 = 60.
        if (progress < loadProgress * 100 / (float) maxProgress) {
            return;
        }
        loadProgress = ((float) progress / 100) * maxProgress;
    }

    /**
     * Disposes and nulls each position, bitmap, font, child screen and the loader, skipping nulls,
     * so a second call only nulls the fields again. disposing5 blocks re-entry during the call and
     * is cleared at the end, so a later dispose runs in full.
     */
    @Override
    public void dispose() {
        if (disposing5) {
            return;
        }
        disposing5 = true;
        if (fillPosition != null) {
            fillPosition.dispose();
        }
        fillPosition = null;
        if (barPosition != null) {
            barPosition.dispose();
        }
        barPosition = null;
        if (fillBitmap != null) {
            fillBitmap.dispose();
        }
        fillBitmap = null;
        if (frameBitmap != null) {
            frameBitmap.dispose();
        }
        frameBitmap = null;
        if (titleBitmap != null) {
            titleBitmap.dispose();
        }
        titleBitmap = null;
        if (planeBitmap != null) {
            planeBitmap.dispose();
        }
        planeBitmap = null;
        if (cornerBitmap != null) {
            cornerBitmap.dispose();
        }
        cornerBitmap = null;
        if (font != null) {
            font.dispose();
        }
        font = null;
        if (pendingScreen != null) {
            pendingScreen.dispose();
        }
        pendingScreen = null;
        if (secondaryScreen != null) {
            secondaryScreen.dispose();
        }
        secondaryScreen = null;
        if (loader != null) {
            loader.dispose();
        }
        loader = null;

        disposing5 = false;
        return;
    }

    @Override
    public void onEnter() {
        isLoading = true;
        // With loadingText cleared, no status line is drawn until something sets it.
        loadingText = null;
    }

    @Override
    public void onExit() {
        // Leaving the screen releases all its bitmaps and child screens, so onPause must run again
        // before the screen can be painted.
        dispose();
        isLoading = false;
    }

    @Override
    public void onPause() {
        // Loads the screen's bitmaps with Packing.NONE and derives the bar layout; paintOverlay
        // and setProgress depend on the values set here.
        Packing defaultVal = Packing.NONE;
        Bitmap.setPacking(defaultVal);
        try {
            bitmapsLoaded = false;
            titleBitmap = new Bitmap("Images/GUI/Title/TitleScreen.png");
            fillBitmap = new Bitmap("Images/GUI/LoadingScreen/loadingframefill.png");
            planeBitmap = new Bitmap("Images/GUI/LoadingScreen/LBplane.png");
            cornerBitmap = new Bitmap("Images/GUI/LoadingScreen/leftCorner_fill.png");

            frameBitmap = new Bitmap("Images/GUI/LoadingScreen/loadingbarframe.png");

        } catch (Exception e) {
            // A failed load is printed only when debugLogging is on, and the layout below still
            // reads the frame and fill bitmaps.
            if (GameBootstrap.debugLogging) {
                e.printStackTrace();
            }

        }

        // The bar's center sits at half of frameCounter and 0.9 of stateCounter.
        barPosition = new Vector22(GameManager.frameCounter * 0.5f, GameManager.stateCounter * 0.9f);
        // The fill starts six fill widths right of the frame's left edge. With a 400 wide frame
        // centered at 500 and a 2 wide fill, that is 500 − 200 + 12 = 312.
        fillPosition = new Vector22(barPosition.x - frameBitmap.getWidth() / 2f +
                fillBitmap.getWidth() * 6,
                GameManager.stateCounter* 0.8f);
        // Taking maxProgress from the frame width makes setProgress(100) fill exactly the frame's
        // length, and zeroing loadProgress restarts the target for this load.
        maxProgress = frameBitmap.getWidth();
        loadProgress = 0;
        progressStep = maxProgress * 0.0005f;

    }

    @Override
    public void onKeyPressed(int keyCode) {

    }

    @Override
    public void onKeyReleased(int keyCode) {

    }

    @Override
    public void render() {

    }

    @Override
    public void paint2(PolygonSpriteBatch ps) {
        // Clamps the target each frame, so an overshoot such as setProgress(105) never draws past
        // the frame.
        loadProgress = loadProgress > maxProgress ? maxProgress : loadProgress;
    }

    @Override
    public void paintOverlay(PolygonSpriteBatch ps) {

        // The title is centered on half of frameCounter and stateCounter and pivots on its own
        // center, with x scale 1 and y scale aspectScale.
        Bitmap.drawTransformed(ps, titleBitmap, GameManager.frameCounter / 2f - titleBitmap.getWidth() / 2f,
                GameManager.stateCounter / 2f - titleBitmap.getHeight() / 2f,
                titleBitmap.getWidth() / 2f, titleBitmap.getHeight() / 2f, 0, 1, aspectScale);

        // the bar eases towards the target progress
        displayedProgress = MathUtil.lerp(displayedProgress, loadProgress, progressSpeed);
        // The fill is stretched horizontally so that its drawn length equals displayedProgress. A
        // 2 pixel wide fill at 100 gives scale 50, and the 116 cap stops it at 232 pixels.
        fillScale = displayedProgress / fillBitmap.getWidth();
        fillScale = fillScale > 116 ? 116 : fillScale;
        // The frame is centered on barPosition. The fill and corner are drawn from fillPosition.x,
        // with the corner two fill widths to its left, and both are vertically centered on the bar
        // by the fill height.
        Bitmap.draw(ps, frameBitmap, barPosition.x - frameBitmap.getWidth() / 2f, barPosition.y - frameBitmap.getHeight() / 2f);
        Bitmap.drawTransformed(ps, fillBitmap,
                fillPosition.x, barPosition.y
                        - fillBitmap.getHeight() / 2f,
                0, 0, 0,
                fillScale, 1);
        Bitmap.drawTransformed(ps, cornerBitmap, fillPosition.x - fillBitmap.getWidth() * 2
                , barPosition.y - fillBitmap.getHeight() / 2f
                , 0, 0, 0, 1, 1);
        if (loadingText != null) {
            // The status line starts at the frame's left edge, offset from its half-height edge by
            // 2.4 scaled line heights, at font scale 1.2.
            font.drawString(ps, loadingText, barPosition.x - frameBitmap.getWidth() / 2f, barPosition.y
                    - frameBitmap.getHeight() / 2f - 2 * font.getLineHeight()  * 1.2f, 1.2f);
        }
        if (Debug.enabled) {
            drawCentered(ps, LevelManager.getCurrentLevel().getName(), GameManager.frameCounter/2 , GameManager.stateCounter * 0.05f, GameBootstrap.font2, 1);
        }

        // Full versions stop here; other builds also draw the current level name at (100, 100) and
        // print any error, such as one from a missing level.
        if (GameBootstrap.isFullVersion)
            return;

        try {
            Bitmap.drawString(ps, LevelManager.getCurrentLevel().getName(), 100, 100);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDrag(int touchID, int xDrag, int yDrag) {

    }

    @Override
    public void onTouchDown(int xDrag, int yDrag, int touchID) {

    }

    @Override
    public void onTouchUp(int xDrag, int yDrag, int touchID) {

    }

    @Override
    public void reset() {
        try {
            // The first call only starts the loading thread and returns; later calls either do the
            // loading or check whether it is finished.
            if (!threadStarted) {
                Debug.log("loading screen startLoadingThread");
                StringIds.startLoadingThread();
                threadStarted = true;
                return;
            }
            // the loading work runs once, and only off the game thread
            if (GameGDX.gameThreadId != Thread.currentThread().getId() && !loadingComplete) {
                // The stages below run in order. Each setProgress call moves the target forward,
                // and each Bitmap.setPacking call sets the packing mode for the stages after it.
                LevelBundleCache.loadLevelInfo(false);
                GameDataCache.copyFromGame();
                LevelManager.loadSaveMeValues(GameBootstrap.playerLivesConfig);
                GameBootstrap.isInitialized = false;
                if (GameRuntime.instance != null)
                    GameRuntime.instance.reset();
                GameManager.screenManager.setFade(0);

                Debug.log("Creating Atlas");
                LoadingScreen.loadTimestamp = StringIds.getTime();

                if (Bitmap.shouldCreateAtlas()) {
                    Bitmap.initAtlas();
                }
                // LevelHud.setup runs only when a current level exists and it is the special
                // level.
                if (LevelManager.getCurrentLevel() != null
                        && LevelManager.getCurrentLevel().getIndex() == Level.SPECIAL_LEVEL) {
                    LevelHud.setup();
                }
                DailyRewardScreen.active = false;
                Packing defaultVal = Packing.HUD;

                Bitmap.setPacking(defaultVal);

                setProgress(0);

                Debug.log("Init Controller");
                ControllerManager.init(true);
                defaultVal = Packing.DEFAULT;

                Bitmap.setPacking(defaultVal);
                Debug.log("Loading loadConfigFiles");
                ConfigLoader.loadConfigFiles();

                GameplayView.changeTimeScale(1, 1, 0);

                GameplayView.loadConfigs();

                // When the level has a bundle, its manifest must load. A missing manifest throws
                // into the catch below, which exits the loading thread and leaves loadingComplete
                // false.
                if (LevelBundleCache.getBundleNameForLevel(LevelManager.getCurrentLevel().getIndex()) != null) {

                    LevelManifest.loadManifest(LevelManager.getCurrentLevel().getIndex());
                    if (LevelManifest.getManifest() == null) {
                        throw new IllegalStateException();
                    }
                }

                BulletSpawner.initialize();
                GameData.load();
                setProgress(10);

                Debug.log("Loading loadGeneralBitmaps");
                GameAssets.loadStartupAssets();

                Debug.log("Loading loadViewGamePlayScreens");
                defaultVal = Packing.NONE;
                Bitmap.setPacking(defaultVal);
                initScreens();
                setProgress(15);

                defaultVal = Packing.DEFAULT;
                Bitmap.setPacking(defaultVal);

                Debug.log("Loading initObjectPools");

                BaseBullet.createPistolAndFireBallPools();
                Debug.log("Loading initVFXPool");
                VFX.initVFXPool();
                Trail.initTrailPool();
                SmokeTrailVFX.initVFXPool();
                SpriteVFX.initVFXPool();
                setProgress(20);

                Debug.log("Loading initAdditiveVFXPool");
                AdditiveVFX.initAdditiveVFXPool();
                ParticleVFX.initVFXPool();

                Debug.log("Loading initFireVFXPool");

                Debug.log("loading Sounds");

                SoundManager.loadSounds();
                setProgress(23);

                SoundManager.loadMusic();
                SoundManager.loadUiSounds();
                SoundManager.loadEffectSounds();
                SoundManager.loadAmbientSounds();
                setProgress(25);

                Debug.log("Loading initializePolygonMap");
                PolygonMap.initialize();
                Clock.init();

                setProgress(30);
                defaultVal = Packing.HUD;
                Bitmap.setPacking(defaultVal);

                HudAssets.load();
                // Slows the easing while level data loads between the 80 and 95 targets, so the
                // bar creeps instead of jumping; 0.01 is restored after.
                progressSpeed = 0.001f;
                setProgress(80);
                defaultVal = Packing.DEFAULT;
                Bitmap.setPacking(defaultVal);

                GameplayView.loadLevelData();
                setProgress(95);
                progressSpeed = 0.01f;
                // Every level in the loaded world is configured and added to PolygonMap before the
                // switches are deactivated.
                for (ObjectIterator levels = GameplayView.gameWorld.getLevelList().iterator(); levels.hasNext();) {
                    GameLevel level = (GameLevel) levels.next();
                    ConfigLoader.configure(level);
                    PolygonMap.add(level);
                }
                GameplayView.deactivateSwitches();
                setProgress(100);
                // Cheats are enabled only when GameplayView.cheatCommands exists.
                CheatManager.setEnabled(GameplayView.cheatCommands != null);
                ControllerManager.attach(GameplayView.gameWorld.getPlayer(),
                        GameplayView.gameWorld.getPlayer().inputState);
                GameplayView.inputHandler = new InputHandler();
                Debug.log("Loading ScoreManager");
                GameSession.initScores();
                ScoreManager.init();

                defaultVal = Packing.NONE;
                Bitmap.setPacking(defaultVal);

                InputMapper.setEnabled(false);
                // 105 pushes loadProgress past maxProgress; paint2 clamps it back, so the bar
                // heads for a full frame.
                setProgress(105);
                ParticleEffect.initPools();

                // Raises the easing factor tenfold for the final stretch of the bar.
                progressSpeed = 0.1f;

                // jump straight to the end when the bar is already close
                if (Math.abs(displayedProgress - loadProgress) < 5) {

                    progressSpeed = 1f;
                }
                // loadingComplete keeps later off-thread calls from running these stages again,
                // and the loading thread is then exited.
                loadingComplete = true;
                if (GameGDX.useController) {
                    ControllerManager.enable();
                }
                StringIds.exitLoadingThread();
            }
        } catch (Exception e) {
            // On failure the loading thread is exited only when this is that thread, or in any
            // case when no loading thread is recorded. The trace prints only when both
            // Debug.enabled and debugLogging are set.
            System.out.println("Exit Loading Thread exception..." + Thread.currentThread().getName());
            if (GameGDX.instance.loadingThread != null) {
                if (GameGDX.instance.loadingThread.getId() == Thread.currentThread().getId()) {
                    StringIds.exitLoadingThread();
                }
            } else {
                StringIds.exitLoadingThread();
            }

            if (Debug.enabled && GameBootstrap.debugLogging)
                e.printStackTrace();

            return;
        }
        // Reached on each call after the first, including calls on the game thread. Once the drawn
        // bar is within 2 pixels of maxProgress, the start event is logged and the next screen is
        // chosen. With boosters shown, the retry screen opens from startBoosterLevel onward or
        // when BoosterScreen.forceShow is set; otherwise the next screen is cleared.
        if (displayedProgress > maxProgress - 2) {
            Packing defaultVal = Packing.NONE;

            Bitmap.setPacking(defaultVal);

            trackLevelStart();
            if (GameBootstrap.showBoosters && (LevelManager.getCurrentLevel().getIndex() >= GameBootstrap.startBoosterLevel || BoosterScreen.forceShow)) {
                GameplayView.getInstance().showRetryScreen();
            } else {
                GameplayView.setNextScreen(null);
            }

        }
    }

    @Override
    public void onMessage(String msg) {
    }

    @Override
    public void onCommand(int cmd, int param, String[] args) {
    }

}
