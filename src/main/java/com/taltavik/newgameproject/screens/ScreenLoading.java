/*
 * Runs the gameplay loading screen: onEnter does the loading work in stages, and the draw methods
 * show a bar that trails it. The first onEnter call only resumes the platform and marks the thread
 * as started. A later call loads configs, bitmaps, screens, pools, sounds, inventory, the HUD and
 * the polygon map, calling setProgress between stages. setProgress converts a percent into
 * bar-width units in the static loadProgress, which onUpdate resets, draw clamps, and drawOverlay
 * eases displayProgress toward each frame. Once assets are loaded, each onEnter call checks
 * whether the bar is nearly full, then logs the level start and switches screens.
 */
package com.taltavik.newgameproject.screens;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Deallocator;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.controller.ControllerManager;
import com.taltavik.gamemanager.particleEngine.ParticleEffect;
import com.taltavik.gamemanager.spawnpoints.Respawner;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.DynamicChanges;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.Level;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.MarkerMissileGenerator;
import com.taltavik.newgameproject.ParticleFX;
import com.taltavik.newgameproject.PlayerSupplies;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.ScreenWarning;
import com.taltavik.newgameproject.SecondaryPowerUps;
import com.taltavik.newgameproject.SmokeTrailVFX;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.SpriteVFX;
import com.taltavik.newgameproject.Trail;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletTrailPool;
import com.taltavik.newgameproject.bullets.CustomBulletManager;
import com.taltavik.newgameproject.destructibles.DebrisPool;
import com.taltavik.newgameproject.hud.HUDHelpPrompts;
import com.taltavik.newgameproject.hud.HUDManager;
import com.taltavik.newgameproject.lightningBoltPool;
import com.taltavik.newgameproject.menu.ButtonSelector;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.player.PlayerInventory;
import com.taltavik.newgameproject.player.PlayerManager;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.skinSelectSprint.RemoteConfigReader;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.inputmapping.InputToGameMapper;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class ScreenLoading extends Screen {

    public Bitmap loadingFill;
    public Bitmap loadingBarFrame;
    /**
     * Factor used when easing displayProgress toward loadProgress in drawOverlay; onEnter raises
     * or lowers it per stage so the bar moves slower or faster.
     */
    public float progressSpeed = 0.01f;

    /**
     * Value actually drawn; it trails loadProgress and is compared against maxProgress in onEnter
     * to decide when loading is over.
     */
    public float displayProgress;
    /**
     * Full-bar value in bar units, taken from the frame bitmap's width in onUpdate; setProgress
     * maps percents onto it.
     */
    public int maxProgress;
    public float fillWidth;
    public Point fillPosition;
    public Point barCenter;
    /**
     * Guard that makes a nested release call return at once; it is cleared again when release
     * finishes.
     */
    public boolean disposing7 = false;
    public boolean threadStarted;
    public boolean assetsLoaded;
    public Bitmap titleImage;
    public Bitmap cornerFill;
    /**
     * Static so updateProgress can advance it without an instance; measured in bar units, not
     * percent.
     */
    public static float loadProgress;
    public static boolean unloading;
    public static boolean initialLoad;
    public String tipText;
    public float scale;

    public GameFont font;
    public TipMessage tipMessage;
    public TipMessage secondTipMessage;

    public static void noOp() {}

    public ScreenLoading(int id, GameView v) {
        super(id, v, "screenLoading");
        // Height over width of the window. For 1080 wide by 2400 high the ratio is about 2.22,
        // above 1.78, so scale becomes about 1.25; any ratio up to 1.78 leaves scale at 1.
        // drawOverlay passes it when drawing the title image.
        scale =  ((float) Gdx.app.getGraphics().getHeight() / (float) (Gdx.app.getGraphics().getWidth()));
        if (scale > 1.78f) {
            scale /= 1.77f;
        } else {
            scale = 1.0f;
        }
    }

    /**
     * Loads the five slow-smoke sprites smokeSlow1 to smokeSlow5, then resets or fills the
     * power-up, bullet trail, marker missile, debris and lightning pools; onEnter calls it right
     * after the basic bullet pools are made.
     */
    public static void preloadStaticPools()
    {
        for (int i = 0; i < 5; i++) {
            SpriteVFX.loadSprite(Utility.normalizePath("Images/Sprites/smokeSlow" + (i + 1) + "/smokeSlow" + (i + 1)));
        }
        SecondaryPowerUps.reset();
        BulletTrailPool.load();
        MarkerMissileGenerator.getInstance().initPool();
        DebrisPool.loadImages();
        lightningBoltPool.initPool();
    }

    @Override
    public void onEnter()
    {
        // The first call starts the loading thread, the next one loads all gameplay assets.
        try {
            // threadStarted is set and the call returns without loading, so the asset work only
            // runs from a later onEnter call.
            if (threadStarted == false) {
                Debug.log("loading screen startLoadingThread");
                PlatformService.resumeGame();
                threadStarted = true;
                return;
            }

            // assetsLoaded makes the heavy block run once; later calls fall through to the
            // completion check after the try.
            if (!assetsLoaded) {
                RemoteConfigReader.loadConfigs();
                Game.gameplayStarted = false;
                CustomBulletManager cb = CustomBulletManager.instance;
                // The bullet manager instance may not exist yet on a first load, so it is reset
                // only when present.
                if(cb!=null){
                    cb.reset();
                }
                // setProgress never lowers loadProgress, so this only takes effect when
                // loadProgress is already zero, as after onUpdate.
                setProgress(0);
                Debug.log("Creating Atlas");
                PlatformService.getCurrentTimeMillis();
                if (Bitmap.hasPendingAtlas()) {
                    Bitmap.buildAtlas();
                }
                // Help prompts are shown only when the current level's id equals
                // Level.helpPromptLevel; a null current level skips this.
                if(LevelInfo.getCurrentLevel() != null && LevelInfo.getCurrentLevel().getId() == Level.helpPromptLevel) {
                    HUDHelpPrompts.show();
                }

                // The packing mode is switched to HUD for controller setup and set back to DEFAULT
                // right after; later stages do the same around HUD init and use NONE while the
                // screen objects are created.
                Bitmap.setPacking(Bitmap.Packing.HUD);
                setProgress(0);

                Debug.log("Init Controller");
                //init controllers here
                ControllerManager.init(true);
                Bitmap.setPacking(Bitmap.Packing.DEFAULT);

                Debug.log("Loading loadConfigFiles");
                PlayerSupplies.init();

                ViewGameplay.setTimeScaleSmooth(1.0f, 1f, 0);
                ViewGameplay.loadConfigs();
                setProgress(10);

                Debug.log("Loading loadGeneralBitmaps");

                BitmapCacher.loadGameplayAssets();

                Debug.log("Loading loadViewGamePlayScreens");
                Bitmap.setPacking(Bitmap.Packing.NONE);
                createScreens();
                setProgress(15);
                Bitmap.setPacking(Bitmap.Packing.DEFAULT);

                Debug.log("Loading initObjectPools");
                Bullet.createBasicPools();
                preloadStaticPools();

                Debug.log("Loading initVFXPool");

                VFX.createPool();
                Trail.createPool();
                SmokeTrailVFX.createPool();
                SpriteVFX.createPool();
                setProgress(20);

                Debug.log("Loading initAdditiveVFXPool");

                AdditiveVFX.createPool();
                ParticleFX.createPool();
                Debug.log("Loading initFireVFXPool");


                Debug.log("loading Sounds");
                SoundManager.init();
                setProgress(23);
                SoundManager.loadBulletSounds();
                SoundManager.loadLevelSounds();
                SoundManager.loadPowerUpSounds();
                SoundManager.loadExplosionSounds();
                setProgress(25);

                Debug.log("Loading initializePolygonMap");
                PlayerInventory.loadInventory();
                PlayerProfile.updateCashMultiplier();
                setProgress(30);

                Bitmap.setPacking(Bitmap.Packing.HUD);
                HUDManager.initialize();
                // The slow factor makes the bar creep while the target jumps straight to 80
                // percent ahead of the polygon map load; it is restored to 0.01 once the target
                // reaches 95.
                progressSpeed = 0.001f;
                setProgress(80);
                Bitmap.setPacking(Bitmap.Packing.DEFAULT);
                ViewGameplay.loadPolygonMap();
                setProgress(95);
                progressSpeed = 0.01f;
                // Each player gets supplies and then inventory applied, after the map is loaded
                // and before checkpoint actions are played.
                for (Iterator<Player> i = ViewGameplay.playerQuery.getPlayers().iterator(); i.hasNext(); ) {
                    Player p = i.next();
                    PlayerSupplies.initPlayer(p);
                    PlayerInventory.applyInventory(p);
                }
                ViewGameplay.playCheckpointActions();

                setProgress(100);
                // The camera is told whether a checkpoint applies, judged by checkpointInfo being
                // non-null.
                CameraController.initialize(ViewGameplay.checkpointInfo != null);
                // Controller input is bound to the player returned by getPlayer, under that
                // player's playerId.
                ControllerManager.setListener(ViewGameplay.playerQuery.getPlayer(), ViewGameplay.playerQuery.getPlayer().playerId);
                ViewGameplay.playerManager = new PlayerManager();

                Debug.log("Loading ScoreManager");
                ScoreManager.resetAll();
                Respawner.reset();
                Bitmap.setPacking(Bitmap.Packing.NONE);
                InputToGameMapper.setEnabled(false);
                // 105 percent pushes loadProgress past maxProgress, for example to 420 with a
                // 400-pixel frame; draw clamps it back to 400, so the eased display value can
                // cross the maxProgress-2 threshold.
                setProgress(105);
                ParticleEffect.initPool();
                progressSpeed = 0.1f;
                // If the drawn value is already within 5 units of the target, the factor becomes
                // 1, so the next frame jumps straight to it instead of easing.
                if (Math.abs(displayProgress - loadProgress) < 5) {
                    progressSpeed = 1.0f;
                }

                assetsLoaded = true;


                if (GameGDX.hasController) {
                    ControllerManager.recreateControllers();
                }
                PlatformService.clearGameListener();
            }

        } catch (Exception e) {

            System.out.println("Exit Loading Thread exception..." + Thread.currentThread().getName());

            if (GameGDX.instance.loadingThread != null)
            {
                // The listener is cleared only when the failure happened on the loading thread, or
                // when no loading thread exists; a failure on another thread leaves it in place.
                if (GameGDX.instance.loadingThread.getId() == Thread.currentThread().getId())
                {
                    PlatformService.clearGameListener();
                }
            } else
            {
                PlatformService.clearGameListener();
            }

            if (Debug.debugMode && Game.isDevMode)
            {
                e.printStackTrace();
            }
            // Returning here skips the completion check, so a failed load does not leave the
            // screen from this call.
            return;
        }

        // With maxProgress 400, the screen is left once displayProgress passes 398; until then,
        // each onEnter call after loading does only this check.
        if(displayProgress > maxProgress-2){
            Bitmap.setPacking(Bitmap.Packing.NONE);
            sendLevelStartEvent();
            // The secondary screen is shown when boosters are on and either the level id is at
            // least Game.startBoosterLevel or ScreenBooster is already active; otherwise the
            // gameplay view is given a null screen.
            if(Game.showBoosters && (LevelInfo.getCurrentLevel().getId() >= Game.startBoosterLevel || ScreenBooster.isActive)){
                ViewGameplay.getInstance().showSecondaryScreen();
            }
            else {
                ViewGameplay.setScreen(null);
            }
        }
    }

    /**
     * Centres text on (x, y): x moves left by half the measured width and y moves by half the line
     * height, both times scale, before drawing with all four tint values at 255.
     */
    public final void drawText(PolygonSpriteBatch g, String text,float x,float y, GameFont alphachars,float scale) {
        x -= alphachars.measureWidth(text) /2 *scale;
        y -= (alphachars.getLineHeight() / 2)*scale;
        alphachars.drawTinted(text, g, x, y, 255, 255, 255, 255, scale);

    }

    /**
     * Builds the Level_Start analytics payload from coins, level name, last unlocked level plus
     * one, restart count and the dynamic difficulty values; most are sent as strings, but
     * unlockedLevel and attempt are sent as they are. Any exception, such as from a null current
     * level, is logged and swallowed, so the screen switch still happens.
     */
    public final void sendLevelStartEvent(){
        try {
            DictionaryKeyValue analyticsInfo = new DictionaryKeyValue();
            analyticsInfo.put("lives", "NA");
            analyticsInfo.put("currency", ScoreManager.getCoins() + "");
            analyticsInfo.put("level", LevelInfo.getCurrentLevel().getName() + "");
            analyticsInfo.put("unlockedLevel", LevelInfo.getLastUnlockedLevel() + 1);
            analyticsInfo.put("attempt", ViewGameplay.restartCount);
            analyticsInfo.put("dynamicDifficultyActive", DynamicChanges.isThresholdReached()+"");
            analyticsInfo.put("playerHpMultiplier", DynamicChanges.getPlayerHpMultiplier()+"");
            analyticsInfo.put("enemyHpMultiplier", DynamicChanges.getEnemyHpMultiplier()+"");
            analyticsInfo.put("currentStreak", DynamicChanges.streak+"");

            AnalyticsManager.logEvent("Level_Start", analyticsInfo, false);
        } catch (Exception e) {
            Debug.log("Error While Creating Analytics View gamePlay Event");
        }
    }

    /**
     * Fills ViewGameplay's static screen slots with new screen objects, each with its own numeric
     * id and this screen's view; every loading pass replaces the previous ones.
     */
    public final void createScreens() {
        ViewGameplay.resumeScreen = new ScreenPause(401, this.gameView);
        ViewGameplay.pauseOverlayScreen = new ScreenQuickshopSteam(419, this.gameView);
        ViewGameplay.levelCompleteScreen = new ScreenLevelClear(404, this.gameView);
        ViewGameplay.continueScreen = new ScreenSaveME(418, this.gameView);
        ViewGameplay.levelEndScreen = new ScreenGameOver(405, this.gameView);
        ViewGameplay.fadeOutScreen = new ScreenFadeOut(410, this.gameView);
        ViewGameplay.bossLevelScreen = new ScreenBossFight(413, this.gameView);
        ViewGameplay.defaultLevelScreen = new ScreenReset(406, this.gameView);
        ViewGameplay.boosterScreen = new ScreenWarning(421, this.gameView);
        ViewGameplay.shopScreen = new ScreenTutorial(412, this.gameView);
        ViewGameplay.secondaryScreen = new ScreenBooster(424, this.gameView, "BoosterScreen");
    }

    // Progress never moves backwards.
    /**
     * Moves the bar on by one unit while the map loads its packages one by one.
     */
    public static void updateProgress() {
        // No clamp here; draw caps loadProgress at maxProgress.
        loadProgress += 1;
    }

    /**
     * Takes a percent and stores it in bar units: with maxProgress 400, setProgress(25) sets
     * loadProgress to 100. The call is ignored when the percent is below the current one, so a
     * stage reporting a lower value cannot pull the bar back. maxProgress must already have been
     * set by onUpdate.
     */
    public void setProgress(int newProgress) {
        if (newProgress >= loadProgress * 100 / maxProgress) {
            loadProgress = ((float) newProgress / 100 * maxProgress);
        }
    }

    @Override
	public
    void deallocate() {
        Deallocator.deallocate(this, null, false);
    }

    @Override
    public void release() {

        if (disposing7) {
            return;
        }
        disposing7 = true;

        // Each resource is disposed only if present and is then nulled, so release can run again,
        // as onResume does, without disposing anything twice.
        if (fillPosition != null) {
            fillPosition.dispose();
        }
        fillPosition = null;
        if (barCenter != null) {
            barCenter.dispose();
        }
        barCenter = null;
        if (loadingFill != null) {
            loadingFill.dispose();
        }
        loadingFill = null;

        if (loadingBarFrame != null) {
            loadingBarFrame.dispose();
        }
        loadingBarFrame = null;
        if (titleImage != null) {
            titleImage.dispose();
        }
        titleImage = null;
        if (cornerFill != null) {
            cornerFill.dispose();
        }
        cornerFill = null;
        if (font != null) {
            font.dispose();
        }

        font = null;
        if (tipMessage != null) {
            tipMessage.release();
        }

        tipMessage = null;
        if (secondTipMessage != null) {
            secondTipMessage.release();
        }

        secondTipMessage = null;
        if (buttonSelector != null) {
            buttonSelector.dispose();
        }
        buttonSelector = null;

        disposing7 = false;
    }

    @Override
    public void onPause() {
        // The tip text is dropped so drawOverlay stops drawing it.
        unloading = true;
        tipText = null;
    }

    @Override
    public void onResume() {
        // Resuming frees the loading bitmaps, font and tips before clearing unloading.
        release();
        unloading = false;
    }

    @Override
    public void onShow() {

    }

    @Override
	public
    void onUpdate() {
        Bitmap.setPacking(Bitmap.Packing.NONE);
        try {

            // A failed bitmap load is only printed in dev mode; the lines after this read
            // loadingBarFrame and loadingFill, so both must have loaded.
            titleImage = new Bitmap("Images/GUI/Title/TitleScreen.png");
            loadingFill = new Bitmap("Images/GUI/LoadingScreen/loadingframefill.png");
            new Bitmap("Images/GUI/LoadingScreen/LBplane.png");
            cornerFill = new Bitmap("Images/GUI/LoadingScreen/leftCorner_fill.png");
            loadingBarFrame = new Bitmap("Images/GUI/LoadingScreen/loadingbarframe.png");

        } catch (Exception e) {
            if (Game.isDevMode) {
                e.printStackTrace();
            }
        }
        // The bar is centred at half the width and 90 percent of the height. The fill starts six
        // fill widths right of the frame's left edge; its y of 80 percent is not used, because
        // drawOverlay places the fill by the bar centre instead.
        barCenter = new Point(GameManager.screenWidth * .5f, GameManager.screenHeight * .9f);
        fillPosition = new Point(barCenter.x - loadingBarFrame.getWidth() / 2.0f + loadingFill.getWidth()*6, GameManager.screenHeight * .8f);
        // maxProgress equals the frame width, so bar units are frame pixels, and loadProgress
        // restarts at zero for this load.
        maxProgress = loadingBarFrame.getWidth();
        loadProgress=0;
    }


    @Override
    public void onPointerDown(int x, int y, int pointerID) {

    }


    @Override
    public void onPointerDrag(int x, int y, int pointerID) {

    }

    @Override
	public
    void onPointerUp(int x, int y, int pointerID) {

    }




    @Override
    public void onKeyPressed(int key) {

    }

    @Override
    public void onKeyReleased(int key) {

    }

    @Override
    public void draw(PolygonSpriteBatch g) {

        // setProgress(105) and updateProgress can push the target past the full bar; clamping here
        // keeps the eased value from overshooting.
        if (loadProgress > maxProgress) {
            loadProgress = maxProgress;
        }

    }

    @Override
	public
    void drawOverlay(PolygonSpriteBatch g) {

        Bitmap.drawRotatedScaled(g, titleImage, (GameManager.screenWidth / 2.0f) - titleImage.getWidth() / 2.0f, (GameManager.screenHeight / 2.0f) - titleImage.getHeight() / 2.0f, titleImage.getWidth() / 2.0f, titleImage.getHeight() / 2.0f, 0, 1, scale);
        // displayProgress moves toward loadProgress with progressSpeed as the lerp factor, one
        // step per frame.
        displayProgress = Utility.lerp(displayProgress, loadProgress, progressSpeed);
        // The fill bitmap is stretched horizontally. With a 4-pixel fill and displayProgress 200,
        // the x scale is 50; the scale is capped at 116.
        fillWidth = displayProgress / loadingFill.getWidth();
        if (fillWidth > 116) {
            fillWidth = 116;
        }
        Bitmap.drawBitmap(g, loadingBarFrame, barCenter.x - loadingBarFrame.getWidth() / 2.0f, barCenter.y - loadingBarFrame.getHeight() / 2.0f);
        Bitmap.drawRotatedScaled(g, loadingFill, fillPosition.x, barCenter.y - loadingFill.getHeight() / 2.0f, 0, 0, 0, fillWidth, 1);
        // The corner piece sits two fill widths left of where the fill starts, at the same height
        // as the fill.
        Bitmap.drawRotatedScaled(g, cornerFill, fillPosition.x - loadingFill.getWidth() * 2, barCenter.y - loadingFill.getHeight() / 2.0f, 0, 0, 0, 1, 1);

        if (tipText != null) {
            // The tip is drawn left-aligned with the frame, two line heights times 1.2 above its
            // top edge, at 1.2 size.
            font.drawScaled(g, tipText, barCenter.x - loadingBarFrame.getWidth() / 2.0f, barCenter.y - loadingBarFrame.getHeight() / 2.0f - font.getLineHeight() * 2 * 1.2f, 1.2f);
        }
        if(Debug.debugMode){
            // In debug mode, the level name is centred horizontally at 5 percent of the screen
            // height.
            drawText(g, LevelInfo.getCurrentLevel().getName() , GameManager.screenWidth/2, GameManager.screenHeight * 0.05f, Game.primaryFont,1);
        }
        // Release builds stop here; other builds also draw the level name at (100, 100) and print
        // any failure instead of throwing from the draw call.
        if(Game.isReleaseBuild){
            return;
        }
        try {
            Bitmap.drawText(g, LevelInfo.getCurrentLevel().getName() , 100, 100);

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    @Override
    public void onMessage(String s) {

    }

    @Override
    public void onCommand(int commandID, int subID, String message[]) {

    }
}
