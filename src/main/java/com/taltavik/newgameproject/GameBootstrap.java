/*
 * Acts as the game's central static hub: it holds shared flags and tuning values in public static
 * fields and drives startup, screen switching, remote configuration and ad callbacks. initialize
 * must run first, since it creates the single instance that is registered as the listener for both
 * RemoteConfigManager and AdManager. openScreen turns a numeric screen code into a new current
 * canvas. requestScreenChange unloads the old canvas and, depending on level progress and the
 * first-launch flag, may pick an interstitial placement instead of opening the target.
 * Remote-config callbacks parse values into the static fields, and ad callbacks resume the game
 * and settle pending rewards.
 */
package com.taltavik.newgameproject;

import app.cytevio.AdListener;
import analytics.AnalyticsManager;
import app.wellaro.AssetBundleManager;
import controls.ControllerState;
import datastructures.KeyValueMap;
import debugging.Debug;
import engine.GameEngine;
import extras.TitleView;
import app.mapentity.ButtonListener;
import gamecore.DefaultScreenFactory;
import app.mapentity.EventHistory;
import gamecore.ProfileScreen;
import gamecore.RetryScreen;
import gameplay.BackgroundTasks;
import gameplay.Clock;
import gameplay.Effects;
import gameplay.InputRouter;
import gameplay.PlayerProgress;
import gameplay.Sounds;
import gameplay.Timers;
import app.hangar.HangarScreen;
import helpers.AdConfig;
import helpers.NotificationManager;
import helpers.PrefsStore;
import helpers.RemoteSettings;
import helpers.StringIds;
import iap.RestorePurchases;
import app.levelcache.LevelSelectScreen;
import menus.MainMenuView;
import menus.StoreScreen;
import platformutils.AppUtils;
import progress.AdPolicy;
import progress.Badges;
import progress.Bundles;
import progress.Inventory;
import progress.WinScreen;
import screens.AchievementScreen;
import app.view.GameplayView;
import screens.LoadingView;
import screens.MapView;
import screens.OptionsView;
import screens.ResultView;
import app.view.SplashView;
import ui.TextBox;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.gamemanager.AdReturnHandler;
import com.taltavik.gamemanager.GameCanvas;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameStateHolder;
import com.taltavik.gamemanager.MathUtil;
import com.taltavik.gamemanager.OffsetPosition;
import com.taltavik.gamemanager.ScreenCache;
import com.taltavik.newgameproject.shop.ShopScreen;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.inputmapping.InputMapper;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.remoteConfig.RemoteConfigListener;
import com.taltavik.riextensions.remoteConfig.RemoteConfigManager;

import java.io.IOException;

import org.json.JSONObject;

public class GameBootstrap implements AdListener, RemoteConfigListener {
    /**
     * Boolean remote value that defaults to false; onRemoteConfigStateChanged loads it from
     * "saveProgressBtnLvlRange", and isFeatureEnabled reads it with a cast to boolean.
     */
    public static RemoteConfigValue saveProgressFlag = new RemoteConfigValue("boolean", Boolean.FALSE);
    public static boolean debugLogging = true;
    public static boolean adShowing = false;
    public static OffsetPosition cloudSyncBtn;
    public static OffsetPosition cloudSyncLvlSelectBtn;
    public static String cloudSyncSignInButton;
    /**
     * requestScreenChange stores the target screen code here, not a level id, and onClosed hands
     * it to AdReturnHandler after an ad.
     */
    public static int pendingLevelId = -1;
    public static GameFont defaultFont, font1, font2, font3, font4, font5;
    public static float fadeSpeed = 0.2f;
    public static Vector2 touchPosition;
    public static ButtonListener rewardListener;
    public static Vector2 screenSize;
    public static boolean isFullVersion = true;
    public static boolean isTestMode = false;
    public static boolean adsRemoved = false;
    public static boolean isReady = false;
    public static int bossRushLevels = 6;
    public static int bossRushLevelCap = 50;
    public static boolean directLoadLevels = true;
    public static boolean randomLevelsAfterComplete = true;
    public static int minRandomLevel = 40;
    public static int maxRandomLevel = 60;
    public static boolean isRunning = false;
    public static boolean isBusy = false;
    public static boolean isPlaying = false;
    public static boolean pendingDialog = false;
    /**
     * Reset to -1 by both onShown and onReward.
     */
    public static int videoSkipState = -1;
    public static boolean interstitialInProgress = false;
    public static GameCanvas gameState;
    public static boolean isLoading = false;
    public static boolean isLevelLoaded = false;
    public static float unitScale = 1.0f;
    public static float timeScale = 1.0f;
    public static boolean showBoosters = false;
    public static boolean showDieAds = false;
    /**
     * Created once in initialize and registered with both RemoteConfigManager and AdManager, so
     * every callback below runs on this object.
     */
    public static GameBootstrap instance;
    public static String adPlacement = "";
    /**
     * Set only when showRewardVideoWithListener gets as far as choosing a video, and cleared by
     * onDismissed or when no video is available.
     */
    public static String pendingRewardPlacement;

    public static boolean inputMapped = false;
    public static int currentScreen = 0;
    public static int defaultInterval = 50;
    public static int levelCounter = 0;
    public static int lastLevel = 0;
    public static int retryCount = 0;
    /**
     * While the last unlocked level is below this cap, requestScreenChange opens screens directly
     * with no ad logic. With the default 5, a player whose last unlocked level is 3 never sees an
     * interstitial. It can be overridden by the remote key "interstitalLevelCap".
     */
    public static int interstitialLevelCap = 5;
    public static int rateMeLevel = 4;
    /**
     * Remote value passed through MathUtil.clamp with the bounds 1 and 3 before it is stored.
     */
    public static int ratePromptCount = 1;
    public static boolean adShown = false;
    public static boolean isPaused = false;
    public static boolean videoRewardPending = false;
    public static boolean isSaving = false;
    public static boolean wasAdShown = false;
    /**
     * Filled by populateRemoteConfig. Both remote-string getters dereference it directly, so it
     * must be set before either of them is called.
     */
    public static KeyValueMap remoteConfigValues;
    public static boolean remoteConfigLoaded = false;
    public static boolean remoteConfigReady = false;
    public static boolean isRateDialogShown = false;
    public static JsonValue levelBundlesJson;
    public static int startBoosterLevel = 25;
    public static boolean giveHeartOnDifficultLevel = true;
    public static int startDynamicDifficultyLevel = 25;
    public static boolean showShipSelect;
    public static boolean isFeatureActive = true;
    public static boolean isTouchDown = false;
    public static boolean adsDisabled = false;
    public static float saveMeCostMultiplier = 1f;
    public static int playerLives = 10;
    public static JSONObject playerLivesConfig;
    public static JSONObject activationEvent;
    public static boolean showPlayerId = true;
    public static float maxValue = 10000;
    public static float percentScale = 100f;
    /**
     * Compared against the current level number in hasReachedAdThreshold.
     */
    public static int adLevelThreshold = 50;


    /**
     * Reset to 0 every time setAdPlacement chooses a new placement.
     */
    public static int adWatchCount;
    /**
     * Instance flag set by onDismissed and consumed by onClosed, which plays the completion sound
     * once and then clears it.
     */
    public boolean adCompleted;

   
    public static JSONObject saveMeWatchAdConfig;
    public static JSONObject hpConfig;
    public static JsonValue playerBoosters;
    public static JsonValue playerSkins;

    public static boolean wasAdShowing = false;
    
    /**
     * Order matters here: the instance must exist before it is registered as a listener, and
     * resetGameState allocates the shared vectors before the first canvas is built. If any font
     * constructor throws IOException, the remaining fonts in the block stay unassigned.
     */
    public static void initialize() {
        AppSetup.init();
        RemoteSettings.init();
        playerBoosters = null;
        playerSkins = null;
        activationEvent = null;

        if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
            showShipSelect = true; //For Desktop only
        }

        instance = new GameBootstrap();
        playerBoosters = null;
        playerSkins = null;

        RemoteConfigManager.setListener(instance);

        // Reads the values that onRemoteConfigStateChanged stored on the last run, so they apply
        // at startup before any new config arrives. A missing key falls back to "true".
        directLoadLevels = Boolean.parseBoolean(PrefsStore.get("directLoadLevel", "true"));
        randomLevelsAfterComplete = Boolean.parseBoolean(PrefsStore.get("enableRandomLevelsAfterGameComplete", "true"));

        if (isTestMode) {
            GameFont.pathPrefix = "";
            // Test mode strips the font path prefix and treats ads as removed, which
            // initializeSubsystems later turns into adsDisabled.
            adsRemoved = true;
        }

        ScreenCache.cleared = false;
        GameStateHolder.reset();

        if (!GameBootstrap.isFullVersion)
            Debug.reset();
        try {
            defaultFont = new GameFont("fonts/fonts");
            font1 = new GameFont("fonts/1/fonts");
            font2 = new GameFont("fonts/2/fonts");
            font3 = new GameFont("fonts/3/fonts");
            font4 = new GameFont("fonts/4/fonts");
            font5 = new GameFont("fonts/5/fonts");
        } catch (IOException e) {
            if (debugLogging)
                e.printStackTrace();
        }
        Debug.lastCode = 231;
        resetGameState();
        GameManager.currentCanvas = StartScreenFactory.create();

        AdManager.setAdListener(instance);
        // Pre-caches "video1", the placement that showRewardVideoWithListener tries first.
        AdManager.cacheAd("video1");

        SdkInitializer.init();
    }

    /**
     * Requires a current level, because the level number is read straight from
     * LevelManager.getCurrentLevel().
     */
    public static boolean hasReachedAdThreshold() {
        int currentLevelId = LevelManager.getCurrentLevel().getLevelNumber();
        return currentLevelId >= GameBootstrap.adLevelThreshold;
    }

    public static boolean isFeatureEnabled() {
        // True only when TextBox.active is set and the remote saveProgressFlag holds true.
        return TextBox.active && (boolean) GameBootstrap.saveProgressFlag.getValue();
    }

    public static String getRemoteString(String key) {
        // A key that is missing or maps to null gives "", so callers can test for emptiness rather
        // than null.
        String value = (String) remoteConfigValues.get(key);
        return value != null ? value : "";
    }

    public static String getRemoteStringOrDefault(String key, String defaultValue) {
        // A stored null, or a null default for an absent key, also ends up as "". For example,
        // getRemoteStringOrDefault("x", null) with "x" missing returns "".
        String value = (String) remoteConfigValues.getOrDefault(key, defaultValue);

        return value != null ? value : "";
    }

    public static void reportStatus(String message) {
    }

    public static void reportEvent(String eventName, int levelId) {
    }

    public static void showEffect(int type, float x) {
        // Uses the single coordinate for both x and y.
        showEffectAt(type, x, x);
    }

    public static void showEffectAt(int type, float x, float y) {
        // Does nothing while Clock.running is false. The argument order changes on the way to
        // StringIds.showEffect, which takes x, y and then the type.
        if (!Clock.running)
            return;
        StringIds.showEffect(x, y, type);
    }

    /**
     * Scales the first element by 1000 and truncates it to the effect type. For example,
     * ["0.25","3","7"] gives type 250 at (3, 7), and ["0.25","3"] gives type 250 at (3, 3). Fewer
     * than two elements throws ArrayIndexOutOfBoundsException, and non-numeric text throws
     * NumberFormatException.
     */
    public static void parseAndShowEffect(String[] parts) {

        float value = Float.parseFloat(parts[0]);
        float primaryLevel = Float.parseFloat(parts[1]);
        float secondaryLevel = parts.length == 3 ? Float.parseFloat(parts[2]) : primaryLevel;

        showEffectAt((int) (value * 1000.0f), primaryLevel, secondaryLevel);
    }

    public static void notifyScreenChanged(int newScreenId) {
        // The old screen code is pushed before it is overwritten, so EventHistory records both the
        // previous and the new code.
        EventHistory.push(GameManager.currentCanvas.screenCode, newScreenId);
        GameManager.currentCanvas.setScreenCode(newScreenId);
    }

    /**
     * Creates the screen for the given screen code
     * and makes it the current canvas.
     *
     * @param screenCode Numeric code that identifies
     *                   a screen type.
     */
    public static void openScreen(int screenCode) {
        AssetBundleManager.pendingPriority = screenCode;
        GameManager.pendingCount = screenCode;

        // The switch has no default, so an unknown code leaves currentCanvas as it was; when
        // called from requestScreenChange, that is null. The two globals above still receive the
        // unknown code.
        switch (screenCode) {
            case 500:
                GameManager.currentCanvas = new GameplayView();
                break;
            case 502:
                GameManager.currentCanvas = new LoadingView();
                break;
            case 540:
                GameManager.currentCanvas = new OptionsView();
                break;
            case 506:
                // Code 506 falls back to level select when no level is current, and otherwise uses
                // DefaultScreenFactory.
                if (LevelManager.getCurrentLevel() == null)
                    GameManager.currentCanvas = new LevelSelectScreen();
                else
                    GameManager.currentCanvas = DefaultScreenFactory.createDefault();
                break;
            case 508:
                GameManager.currentCanvas = new MainMenuView();
                break;
            case 509:
                GameManager.currentCanvas = new TitleView();
                break;
            case 505:
                GameManager.currentCanvas = new LevelSelectScreen();
                break;
            case 524:
                GameManager.currentCanvas = new MapView();
                break;
            case 9999:
                GameManager.currentCanvas = new CustomScreen();
                break;
            case 999:
                GameManager.currentCanvas = new ExtraScreen();
                break;
            case 525:
                GameManager.currentCanvas = new ShopScreen();
                break;
            case 504:
                GameManager.currentCanvas = new AchievementScreen();
                break;
            case 523:
                GameManager.currentCanvas = new StoreScreen();
                break;
            case 526:
            case 527:
            case 528:
            case 529:
                // The four result codes share ResultView, which receives the code that was
                // requested.
                GameManager.currentCanvas = new ResultView(screenCode);
                break;
            case 515:
                // In test mode, codes 515, 517 and 518 all build WinScreen(519) instead of their
                // own variant.
                if (isTestMode)
                    GameManager.currentCanvas = new WinScreen(519);
                else
                    GameManager.currentCanvas = new WinScreen(515);
                break;
            case 517:
                if (isTestMode)
                    GameManager.currentCanvas = new WinScreen(519);
                else
                    GameManager.currentCanvas = new WinScreen(517);
                break;
            case 518:
                if (isTestMode)
                    GameManager.currentCanvas = new WinScreen(519);
                else
                    GameManager.currentCanvas = new WinScreen(518);
                break;
            case 514:
                // The static flag is set before the constructor runs, so the new RetryScreen can
                // already see it.
                RetryScreen.skipIntro = true;
                GameManager.currentCanvas = new RetryScreen();
                break;
            case 519:
                GameManager.currentCanvas = new WinScreen(519);
                break;
            case 530:
                GameManager.currentCanvas = new ProfileScreen();
                break;
            case 516:
                GameManager.currentCanvas = new SplashView();
                break;
            case 531:
                GameManager.currentCanvas = new HangarScreen();
                break;
        }
    }

    /**
     * Detaches and unloads the current canvas and clears ScreenCache before deciding anything, so
     * the current canvas must be non-null on entry. From then on, currentCanvas is null until
     * openScreen assigns a new one.
     */
    public static void requestScreenChange(int newScreenCode) {
        GameCanvas currentScreen = GameManager.currentCanvas;
        GameManager.currentCanvas = null;

        ScreenCache.clear();
        currentScreen.unload();
        pendingLevelId = newScreenCode;

        // Early players bypass ads. With cap 5 and last unlocked level 4, the target opens at
        // once.
        if (LevelManager.getLastUnlockedLevel() < interstitialLevelCap) {
            openScreen(newScreenCode);
            return;
        }

        if (!GameManager.isFirstLaunch) {
            openScreen(newScreenCode);
        } else if (currentScreen instanceof GameplayView && newScreenCode == 505) {
            if (!adsDisabled && AdManager.isAdAvailable("start")) {
                interstitialInProgress = true;
                setAdPlacement("start");
                // Caches the placement that was not chosen, so the next transition has a
                // candidate.
                AdManager.cacheAd("middle");
            } else if (!adsDisabled && AdManager.isAdAvailable("middle")) {
                interstitialInProgress = true;
                setAdPlacement("middle");
                AdManager.cacheAd("start");
            } else {
                // No interstitial is possible, so the target opens at once and both placements are
                // requested for later.
                openScreen(newScreenCode);

                AdManager.cacheAd("start");
                AdManager.cacheAd("middle");
            }
        } else if (newScreenCode == 500) {
            // Both checks run, so when "start" and "middle" are both available, "middle" becomes
            // the placement. The else branch opens the screen only when neither was picked.
            if (!adsDisabled && AdManager.isAdAvailable("start")) {
                setAdPlacement("start");
                AdManager.cacheAd("middle");
                AdManager.cacheAd("end");
            }
            if (!adsDisabled && AdManager.isAdAvailable("middle")) {
                setAdPlacement("middle");
                AdManager.cacheAd("start");
            } else if (!adsDisabled && AdManager.isAdAvailable("start")) {
                // "start" was picked above, so the screen is not opened here.
            } else {
                // Neither placement is available here. With ads enabled and nothing loading, only
                // "middle" is requested; otherwise both are requested. The target opens in either
                // case.
                if (!adsDisabled && !AdManager.isAdLoading("start") && !AdManager.isAdLoading("middle") && !AdManager.isAdAvailable("middle")) {
                    AdManager.cacheAd("middle");
                    openScreen(newScreenCode);
                } else {
                    AdManager.cacheAd("start");
                    AdManager.cacheAd("middle");
                    openScreen(newScreenCode);
                }
            }
        } else {
            // Every other target, after the early-player and first-launch checks, opens without ad
            // logic.
            openScreen(newScreenCode);
        }
    }

    /**
     * Clears per-session ad and reward state, restores normal time scale and re-enables input
     * mapping. Fresh zero vectors replace any previous screenSize and touchPosition objects.
     */
    public static void resetGameState() {
        wasAdShowing = false;
        InputMapper.setEnabled(true);
        Inventory.reset();
        ControllerState.reset();
        adShown = false;
        timeScale = 1.0f;
        rewardListener = null;
        screenSize = new Vector2();
        touchPosition = new Vector2();
    }

    /**
     * Resets the subsystems in a fixed order and then settles the ad state. The configured
     * adsDisabled value is forced to true by adsRemoved, test mode or a non-full version; for
     * example, isTestMode alone disables ads whatever AdConfig says.
     */
    public static void initializeSubsystems() {
        StartupTasks.run();
        InputRouter.clear();
        AdConfig.init();
        AdPolicy.reset();
        Clock.resetTimers();
        GameSessionManager.startSession();
        Bundles.flush();
        BackgroundTasks.release();
        PlayerProgress.save();
        EventHistory.resetHistory();
        GameSessionManager.endSession();
        Timers.update();
        Badges.refresh();
        Effects.clear();
        Sounds.clear();
        GameEngine.reset();
        LevelManager.enterMode(1);
        BoosterPool.loadBoosters();
        Inventory.save();

        adsDisabled = AdConfig.isAdsDisabled();
        if (adsRemoved || isTestMode || !isFullVersion) {
            adsDisabled = true;
        }

        if (adsDisabled)
            AdManager.disableAds();
        else
            AdManager.enableAds();

        Debug.logLevel("disable Ads:" + adsDisabled, (short) 1);

        if (!adsDisabled) {
            // Preloading happens only when ads stay enabled, so a disabled build never requests
            // "start" or "nativeAd1".
            AdManager.cacheAd("start");
            AdManager.cacheAd("nativeAd1");
        }



        // Purchase restore runs on its own thread so this method does not wait for it. The thread
        // is never joined, so the restore may finish after the method returns, and any exception
        // is printed and swallowed.
        Thread initThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    RestorePurchases.restore();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        initThread.start();
    }

    public static boolean isNetworkAvailable() {
        // On desktop this reports no network regardless of the real connection.
        if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
            return false;
        } else {
            return AppUtils.isInternetConnected();
        }
    }

    /**
     * Checks "video1", "video2" and "video3" in turn and returns true on the first one available.
     */
    public static boolean isAnyVideoAvailable() {

        boolean available = false;

        if (AdManager.isAdAvailable("video1"))
            return true;
        if (AdManager.isAdAvailable("video2"))
            return true;
        if (AdManager.isAdAvailable("video3"))
            return true;

        return available;
    }

    public static void triggerStartEvent() {
        SoundManager.playSound(157, false);
    }

    public static void setAdPlacement(String placement) {
        // Each new placement restarts its watch count at zero.
        adPlacement = placement;
        adWatchCount = 0;
    }

    public static void showRewardVideo(String placement, String screen) {
        // Same flow with no listener, so only the placement, analytics and dialogs take effect.
        showRewardVideoWithListener(placement, null, screen);
    }

    /**
     * Shows a rewarded video, alternating between video1 and video2,
     * logs the request and reports the outcome to the given listener.
     */

    public static void showRewardVideoWithListener(String reason, ButtonListener cb, String screen) {
        // With ads removed, it returns before storing cb, so that listener receives no callback.
        if (adsRemoved)
            return;

        rewardListener = cb;
        // On desktop the listener succeeds at once without any ad, and rewardListener stays
        // assigned afterwards.
        if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
            if (rewardListener != null) {
                rewardListener.onSuccess();
            }
        } else {
            // When offline, the listener gets onNoInternet and is dropped before the dialog shows,
            // so a later onDismissed cannot reward it.
            if (!isNetworkAvailable()) {
                if (rewardListener != null) {
                    rewardListener.onNoInternet();
                }
                rewardListener = null;
                Debug.log("NO INTERNET SO LISTNER SET TO NULL");
                StringIds.showDialog("No Internet Connection.", "Please Connect to Internet");
                return;
            }
            // Kept until a later onDismissed passes it to Clock.onRewardShown and clears it.
            pendingRewardPlacement = reason;
            try {
                KeyValueMap params = new KeyValueMap();
                params.put("place", "" + screen);
                // The level parameter is added only when the current canvas is gameplay (code
                // 500). Any analytics exception is caught, so logging cannot stop the video
                // selection below.
                if (GameManager.currentCanvas != null && GameManager.currentCanvas.screenCode == 500) {
                    params.put("level", "" + LevelManager.getCurrentLevel().getLevelId());
                }

                AnalyticsManager.logEvent("rewarded_ad", params, false);
            } catch (Exception e) {
                if (GameBootstrap.debugLogging)
                    e.printStackTrace();
            }

            // Prefers "video1", then "video2". The chosen one becomes the placement and the other
            // is cached, so successive calls can alternate between the two.
            if (AdManager.isAdAvailable("video1")) {
                Debug.log("//**  Showing video1 for reward = " + reason);
                setAdPlacement("video1");
                AdManager.cacheAd("video2");
            } else if (AdManager.isAdAvailable("video2")) {
                Debug.log("//** Showing video2");
                setAdPlacement("video2");
                AdManager.cacheAd("video1");
            } else {
                // When neither video is ready, it requests "video1", tells the player, reports
                // onFailed and clears both pending fields.
                Debug.log("NO VIDEO DOWNLOAD");
                AdManager.cacheAd("video1");
                StringIds.showDialog("No Video", "Sorry No Video Available try after sometime.");
                if (rewardListener != null) {
                    rewardListener.onFailed();
                }
                rewardListener = null;
                pendingRewardPlacement = null;
            }
        }
    }

    @Override
    public void onRemoteConfigStateChanged(RemoteConfigManager.RemoteConfigState state) {
        if (state == RemoteConfigManager.RemoteConfigState.refetched) {
            loadPlayerConfig(); //reload some values only
            return;
        }

        populateRemoteConfig(state);

        try {
            cloudSyncSignInButton = getRemoteString("cloudSyncSignInButton");
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        try {
            AppSetup.configure(false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            try {
                // A parse failure here is swallowed silently and leaves levelBundlesJson
                // unchanged.
                String jsonBundles = getRemoteString("jsonLevelBundles");
                JsonReader diveJsonReader = new JsonReader();
                levelBundlesJson = diveJsonReader.parse(jsonBundles);
            } catch (Exception e) {
            }

            try {
                // The null default means a missing key reaches NotificationManager as "".
                NotificationManager.setPermissionCondition(getRemoteStringOrDefault("postNotificationPermissionCondition", null));
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                RemoteSettings.load();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // also reloaded when the config is refetched
            loadPlayerConfig();

            JsonReader jsonReader = new JsonReader();

            // Boolean.parseBoolean gives false for "" or any text other than "true" (ignoring
            // case). A missing key therefore turns these flags off, including the desktop
            // showShipSelect set in initialize.
            showPlayerId = Boolean.parseBoolean(getRemoteString("showPlayerID"));
            // parseJsonSafe turns malformed JSON into null instead of an exception.
            playerBoosters = parseJsonSafe(jsonReader, getRemoteString("playerBoosters"));
            playerSkins = parseJsonSafe(jsonReader, getRemoteString("playerSkins"));

            showShipSelect = Boolean.parseBoolean(getRemoteString("showShipSelect"));
            try {
                activationEvent = new JSONObject(getRemoteString("activation_event"));
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }

            try {
                String str = getRemoteString("cloudSyncBtnPosition");
                // An empty string keeps the previous button position.
                if (str != null && !str.equals(""))
                    cloudSyncBtn = new OffsetPosition(str);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                String str = getRemoteString("cloudSyncBtnPositionLvlSelect");
                if (str != null && !str.equals(""))
                    cloudSyncLvlSelectBtn = new OffsetPosition(str);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            cloudSyncSignInButton = getRemoteString("cloudSyncSignInButton");
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            saveProgressFlag.load("saveProgressBtnLvlRange");
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Assignments happen in order, so a bad threshold still leaves an updated playerLives.
            // Any failure in this block allows the splash screen to be skipped.
            playerLives = Integer.parseInt(GameBootstrap.getRemoteString(RemoteKeys.livesKey));
            adLevelThreshold = Integer.parseInt(GameBootstrap.getRemoteString(RemoteKeys.thresholdKey));
            LevelManager.clearMapsIfNeeded();
        } catch (Exception e) {
            SplashView.skipAllowed = true;
            if (debugLogging)
                e.printStackTrace();
        }

        try {
            interstitialLevelCap = Integer.parseInt(getRemoteString("interstitalLevelCap"));
        } catch (Exception e) {
            if (debugLogging) {
                e.printStackTrace();
            }
        }

        try {
            rateMeLevel = Integer.parseInt(getRemoteString("rateMeLevel"));
            // Within this block, the first unparsable value skips every later assignment,
            // including the PrefsStore writes. The nested try lets a bad "minRandomLevel" continue
            // with the remaining values.
            ratePromptCount = (int) MathUtil.clamp(1.0f, 3.0f, Integer.parseInt(getRemoteString("rateMePrompt")));


            bossRushLevelCap = Integer.parseInt(getRemoteString("bossRushLevelCap"));
            directLoadLevels = Boolean.parseBoolean(getRemoteString("directLoadLevels"));
            randomLevelsAfterComplete = Boolean.parseBoolean(getRemoteString("randomLevelsOnGameComplete"));
            try {
                minRandomLevel = Integer.parseInt(getRemoteString("minRandomLevel"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            maxRandomLevel = Integer.parseInt(getRemoteString("maxRandomLevel"));

            bossRushLevels = Integer.parseInt(getRemoteString("bossRushLevels"));

            // Stored so that initialize can apply these values on the next launch before remote
            // config arrives.
            PrefsStore.put("directLoadLevel", "" + directLoadLevels);
            PrefsStore.put("enableRandomLevelsAfterGameComplete", "" + randomLevelsAfterComplete);

            // Each JSON config is replaced only when its remote text is non-empty, so LevelManager
            // may receive a value from an earlier load, or null.
            if (!getRemoteString("hpJson").equals("")) {
                hpConfig = new JSONObject(getRemoteString("hpJson"));
            }

            if (!getRemoteString("saveMe_watchAd").equals("")) {
                saveMeWatchAdConfig = new JSONObject(getRemoteString("saveMe_watchAd"));
            }

            // If this float fails to parse, neither config is passed to LevelManager.
            saveMeCostMultiplier = Float.parseFloat(getRemoteString("saveMeCostMultiplierFloat"));

            LevelManager.loadLevelObjects(saveMeWatchAdConfig);
            LevelManager.loadScoreValues(hpConfig);

        } catch (Exception e) {
            if (debugLogging)
                e.printStackTrace();
        }

        try {
            // Failures in the difficulty block are ignored without logging, and any values
            // assigned before the failure remain.
            DifficultyConfig.threshold = Float.parseFloat(getRemoteString("dynamicDifficultyThreshold"));
            DifficultyConfig.playerHpMultiplier = Float.parseFloat(getRemoteString("playerHpMultiplier"));
            DifficultyConfig.enemyHpMultiplier = Float.parseFloat(getRemoteString("enemyHpMultiplier"));

            startBoosterLevel = Integer.parseInt(getRemoteString("startBoosterLevel"));
            startDynamicDifficultyLevel = Integer.parseInt(getRemoteString("startDynamicDifficultyLevel"));

            showBoosters = Boolean.parseBoolean(getRemoteString("showBoosters"));
            giveHeartOnDifficultLevel = Boolean.parseBoolean(getRemoteString("giveHeartOnDifficultLevel"));
        } catch (Exception e) {
        }

        // Set after every group has been attempted, even if some of them failed.
        remoteConfigLoaded = true;
    }

    public static void populateRemoteConfig(RemoteConfigManager.RemoteConfigState state) {
        // The first call stores the map from RemoteConfigManager. Later calls only log and mark
        // the config ready, leaving the stored reference as it is.
        if (remoteConfigValues == null) {
            remoteConfigValues = RemoteConfigManager.getConfigValues();
        } else {
            System.out.println("[LOAD TIME] populateRemoteConfigValues " + state);
            remoteConfigReady = true;
        }
    }

    public static void loadPlayerConfig() {
        try {
            // Reads RemoteConfigManager directly rather than the cached map. If the playerLives
            // JSON fails to parse, showDieAds is not updated.
            playerLivesConfig = new JSONObject(RemoteConfigManager.getString("playerLives"));
            showDieAds = Boolean.parseBoolean(RemoteConfigManager.getString("showDieAds"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void removeAds() {
        // Persists the purchase under "REMOVE_ADS" and disables ads for the current session at
        // once.
        PrefsStore.put("REMOVE_ADS", "true");
        AdManager.disableAds();
        adsDisabled = true;
    }

    @Override
    public void onLoaded() {
        // Marks "AdComplete" in preferences and saves it immediately.
        PrefsStore.put("AdComplete", "true");
        PrefsStore.save();
    }

    @Override
    public void onClosed() {
        PrefsStore.put("AdComplete", "true");
        PrefsStore.save();

        // Resumes the game first. If onDismissed ran before this, the completion sound plays once
        // and the flag is cleared. adShowing is cleared only after AdReturnHandler receives the
        // stored target code.
        GameGDX.instance.game.resume();


        if (adCompleted) {
            SoundManager.playSound(153, false);
            adCompleted = false;

        }


        Debug.logLevel("onReturnFromAdEvent ", (short) 1);
        adShown = false;

        AdReturnHandler.onReturn(GameBootstrap.pendingLevelId);
        adShowing = false;
    }

    @Override
    public void onError(String errorMessage) {
        Debug.log("onAdDownloadEvent(" + errorMessage + ")");
        // Forwards the message to the current canvas, if there is one.
        if (GameManager.currentCanvas != null) {
            GameManager.currentCanvas.onAdDownload(errorMessage);
        }
    }

    @Override
    public void onClick(String ref) {
        // Marks that an ad is on screen; onClosed clears the mark again.
        adShown = true;
        Debug.logLevel("onadshown", (short) 1);
    }

    @Override
    public void onShown() {

        Debug.log("//** User Skipped Video");
        // Resets the skip state to its initial -1.
        videoSkipState = -1;
    }

    @Override
    public void onDismissed() {
        // The listener is rewarded, and the reward sound plays, only if one is set. A failure to
        // play the sound is caught so the cleanup below still runs.
        if (rewardListener != null) {
            rewardListener.onSuccess();
            try {
                SoundManager.playSoundWithVolume(222, 1.0f, false);
            } catch (Exception e) {
                if (debugLogging)
                    e.printStackTrace();
            }
        }
        adCompleted = true;

        if (pendingRewardPlacement != null) {
            Clock.onRewardShown(pendingRewardPlacement);
        }
        // Both fields are cleared after Clock sees the placement, so a repeated dismissal neither
        // rewards nor reports again.
        pendingRewardPlacement = null;
        rewardListener = null;
    }

    @Override
    public void onReward(String eventData) {

        // Passes the event data to the current canvas's onAdFailed, if a canvas is set, and then
        // resets the skip state.
        if (GameManager.currentCanvas != null) {
            GameManager.currentCanvas.onAdFailed(eventData);
        }

        Debug.log("onAdDownloadFailed(" + eventData + ")");
        videoSkipState = -1;
    }

    /**
     * Any exception during parsing yields null, so callers treat malformed JSON the same as absent
     * data.
     */
    public static JsonValue parseJsonSafe(JsonReader reader,String value){
        try{
            return reader.parse(value);
        }
        catch (Exception e){
            return null;
        }
    }

}
