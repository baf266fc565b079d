/*
 * Static hub that builds views by numeric id, routes view switches through interstitial ads, shows
 * rewarded videos and copies remote configuration values into shared static settings.
 * initializeGame creates the single Game instance, registers it as both the remote-config and the
 * ad listener, loads fonts and sets GameStart as the current canvas. initializeGameSystems loads
 * player and store data and only then settles whether ads are on. switchViewWithAd stores
 * nextViewId and either creates the view at once or queues an ad through setPendingAdPlacement; in
 * the second case onReturnFromAdEvent later changes to nextViewId. showRewardedAd records
 * pendingRewardKey and adEventListener, which onAdClosed uses to pay out the reward.
 */
package com.taltavik.newgameproject;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.ChangeViewOnThread;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.ListsToDisposeLists;
import com.taltavik.gamemanager.PromoAnimationManager_Client;
import com.taltavik.gamemanager.Selector;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionManager;
import com.taltavik.gamemanager.customGuiOBjects.GuiViewAssetCacher;
import com.taltavik.newgameproject.dynamicConfig.DynamicConfigClient;
import com.taltavik.newgameproject.menu.AdEventListener;
import com.taltavik.newgameproject.menu.HtmlSupportView;
import com.taltavik.newgameproject.menu.StackOfViewsEntered;
import com.taltavik.newgameproject.menu.ViewStory;
import com.taltavik.newgameproject.menu.ViewSurvival;
import com.taltavik.newgameproject.menu.viewCharacterSelect.ViewCharacterSelect;
import com.taltavik.newgameproject.menu.viewMenuAndScreens.ViewControlsMapping;
import com.taltavik.newgameproject.menu.viewMenuAndScreens.ViewMenu;
import com.taltavik.newgameproject.player.CommonLootCrateBuilder;
import com.taltavik.newgameproject.player.PlayerInventory;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.player.PlayerRankInfo;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.newgameproject.player.RareLootCrateBuilder;
import com.taltavik.newgameproject.player.StaminaRecharger;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.newgameproject.shop.ItemBuilder;
import com.taltavik.newgameproject.shop.SkillsTracker;
import com.taltavik.newgameproject.shop.StoreConstants;
import com.taltavik.newgameproject.shop.ViewOpenCrate;
import com.taltavik.newgameproject.shop.ViewShop;
import com.taltavik.newgameproject.skinSelectSprint.ViewSkinSelectV2;
import com.taltavik.newgameproject.views.ViewCrateSelect;
import com.taltavik.newgameproject.views.ViewCredits;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.newgameproject.views.ViewGunTry;
import com.taltavik.newgameproject.views.ViewHelp;
import com.taltavik.newgameproject.views.ViewLevelSelect;
import com.taltavik.newgameproject.views.ViewSplash;
import com.taltavik.newgameproject.views.ViewTitle;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.IAPManager;
import com.taltavik.platform.IapListener;
import com.taltavik.platform.LowEndDeviceConfigManager;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Storage;
import com.taltavik.platform.inputmapping.InputToGameMapper;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.admanager.AdManagerEvents;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.gpgs.GPGS;
import com.taltavik.riextensions.pushmessage.dynamicConfig.remoteConfig.FirebaseRemoteConfigImpl;
import com.taltavik.riextensions.pushmessage.dynamicConfig.remoteConfig.RemoteConfig;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

import java.io.IOException;

import org.json.JSONObject;

public class Game implements AdManagerEvents, RemoteConfig.RemoteConfigListener {

    /**
     * View id that switchViewWithAd stores before an ad may be shown; onReturnFromAdEvent switches
     * to it once the ad is done. It stays -1 until the first switchViewWithAd call.
     */
    public static int nextViewId = -1;

    public static float difficultyStep = 0.2f;
    public static GameFont tertiaryFont;
    /**
     * Instance flag set by onAdClosed and consumed by onReturnFromAdEvent, which plays one sound
     * and clears it; both run on the single Game instance registered as ad listener.
     */
    public boolean isRewardPending = false;
    public static boolean showShipSelect = false;
    public static int unlimitedCap = 999;
    public static int requiredLevelCount = 50;
    /**
     * switchViewWithAd skips interstitials while LevelInfo.getLastUnlockedLevel() is below this
     * value; the remote key interstitalLevelCap can replace it.
     */
    public static int interstitialLevelCap = 5;
    public static int rateMeLevel = 4;
    public static boolean isBossRushGame = false;
    public static int rateMePrompt = 1;
    public static boolean isInterstitialShowing = false;
    public static int minRandomLevel = 40;
    public static int maxRandomLevel = 60;
    /**
     * Raw reply of the bundle check that preloadWellaRo starts; it is written on a background
     * thread and read in a runnable posted to the app thread, and it stays null until the reply
     * arrives.
     */
    public static String assetBundleResponse = null;
    public static float percentScale = 100;
    public static float maxScore = 10000;
    public static JSONObject saveMeWatchAdConfig, hpConfig;
    public static boolean isSplashShown;
    public static GameView cachedView;
    public static boolean isInitialized;
    public static boolean isNetworkReady;
    public static boolean isFirstLaunch;
    public static float defaultSpeed = 1.0f;
    /**
     * Placement waiting to be shown by the runnable that setPendingAdPlacement posts; the empty
     * string means none is waiting.
     */
    public static String pendingAdPlacement = "";
    public static boolean isInterstitialPending = false;
    public static boolean isVideoReady;
    public static boolean isInterstitialEnabled = true;
    public static boolean isAdReturning = false;
    public static boolean isRateMeShown = false;
    public static boolean isPendingExit = false;
    public static boolean isSpecialPromo = false;

    public static int bossRushLevelCap = 50;
    public static int bossRushLevels = 6;

    /**
     * Reset to 0 by every setPendingAdPlacement call.
     */
    public static int videoPlayCount = 0;
    /**
     * True when ads are off through a purchase, isAdsBlocked, isSpecialPromo or disabled
     * interstitials (see initializeGameSystems), or after removeAds; every ad choice in
     * switchViewWithAd checks it first.
     */
    public static boolean areAdsDisabled = false;
    public static GameFont primaryFont;
    public static GameFont secondaryFont;
    public static GameFont quaternaryFont;
    public static GameFont quinaryFont;

    public static boolean isBackgrounded = false;
    /**
     * Single listener object created in initializeGame and handed to RemoteConfig and AdManager.
     */
    public static Game instance;
    public static float globalScale = 1f;
    public static boolean isDevMode;
    public static boolean isDebugLogging = false;

    /**
     * Callback for the rewarded ad in progress; showRewardedAd sets it, and it is cleared after
     * the reward, no-internet or no-video outcome.
     */
    public static AdEventListener adEventListener;
    public static boolean isSpecialEventStarted;
    public static boolean showBoosters = false;
    public static boolean showPlayerId = true;
    public static float saveMeCostMultiplier = 1f;
    public static int startBoosterLevel = 25;
    public static int startDynamicDifficultyLevel = 25;
    public static boolean giveHeartOnDifficultLevel = true;
    public static int minLevelsBeforeAds = 10;
    /**
     * Product key whose store reward onAdClosed claims through PlayerProfile.claimStoreReward;
     * null when no rewarded ad is pending.
     */
    public static String pendingRewardKey = null;
    /**
     * When true, showRewardedAd returns at once; initializeGame sets it for isSpecialPromo builds.
     */
    public static boolean isAdsBlocked = false;
    public static boolean isLoggingEnabled = true;
    /**
     * Cleared by the GPGS connect thread when its run finishes.
     */
    public static boolean isConnectingGpgs = false;
    /**
     * This flag and the next are read from Storage in initializeGame, so the values the remote
     * config saved on the last launch apply before this launch's config arrives.
     */
    public static boolean directLoadLevels = true;
    public static boolean randomLevelsOnGameComplete = true;
    /**
     * Set at the end of onRemoteConfigInitialized and also in onRemoteConfigFetchFailed, so it
     * marks that the config step finished, not that it succeeded.
     */
    public static boolean isRemoteConfigLoaded = false;
    public static int startFlyingBossLevel = 50;
    /**
     * Parsed with parseJsonSafe, so either one may be null when the remote string is missing or is
     * not valid JSON.
     */
    public static JsonValue playerBoostersConfig, playerSkinsConfig;
    public static JSONObject activationEventConfig;
    public static boolean isLowMemoryDevice;
    public static boolean particlesEnabled = true;
    public static boolean stopParticlesGracefully = true;
    public static boolean throwEntityExceptions;
    public static boolean recoverMode;
    public static boolean isReleaseBuild = true;
    public static boolean useTestMap;
    public static boolean isLiteBuild;
    public static boolean isX2;
    public static boolean levelRewardEnabled;
    public static boolean gameplayStarted;
    /**
     * What ChangeViewOnThread.applyView does in gameplay after the pending interstitial: 52 shows
     * the level end screen, 53 the level complete screen; it is then set back to 50.
     */
    public static int defaultRewardCount = 50;

    /**
     * Restricted mode is the same flag as isSpecialPromo, which also forces shop views to id 519
     * in createView and blocks rewarded ads.
     */
    public static boolean isRestrictedMode() {
        return isSpecialPromo;
    }

    @Override
    public void onReturnFromAdEvent() {
        GameGDX.instance.resume();

        // A reward granted by onAdClosed is acknowledged with one sound, and the flag is then
        // cleared so the next return is silent.
        if (isRewardPending) {
            SoundManager.playSound(153, false);
            isRewardPending = false;
        }

        Debug.logWithLevel("onReturnFromAdEvent ", (short) 1);
        ChangeViewOnThread.changeView(nextViewId);

        isAdReturning = false;
    }

    @Override
    public void onAdClosed() {
        if (adEventListener != null) {
            adEventListener.onReward();
            // A failing sound call is caught so that it cannot stop the store reward below.
            try {
                SoundManager.playSoundWithVolume(222, 1.0f, false);
            } catch (Exception e) {
                if (isDebugLogging)
                    e.printStackTrace();
            }
        }
        // Set even when no listener was waiting, so the next onReturnFromAdEvent plays the reward
        // sound.
        isRewardPending = true;

        // The key is read into a local before the field is cleared; for example, after
        // showRewardedAd("coins100", ...) this claims "coins100" once and the field becomes null.
        String placement = pendingRewardKey;
        if (placement != null)
            PlayerProfile.claimStoreReward(placement);
        pendingRewardKey = null;

        adEventListener = null;

        PromoAnimationManager_Client.resetSpotIndex();
    }

    @Override
    public void onAdShown() {
        Debug.logWithLevel("onadshown", (short) 1);
    }

    @Override
    public void onAdDownloaded(String placement) {
        Debug.log("onAdDownloadEvent(" + placement + ")");
        if (GameManager.currentCanvas != null)
            GameManager.currentCanvas.onAnalyticsEvent(placement);
    }

    @Override
    public void onAdDownloadFailed2(String placement) {
        if (GameManager.currentCanvas != null) {
            GameManager.currentCanvas.onMessage(placement);
        }
        Debug.log("onAdDownloadFailed(" + placement + ")");
    }

    @Override
    public void onAnalyticsEvent(DictionaryKeyValue dictionaryKeyValue) {

    }

    @Override
    public void onUserSkippedVideo() {
        Debug.log("//** User Skipped Video");
    }

    @Override
    public void onAdEventIgnored() {
        // do nothing as of now
    }

    @Override
    public void onRemoteConfigInitialized() {
        System.out.println(">>>>>>>>>INITIALIZEd..... ");
        // Low-end device settings load first, and a failure there does not stop the remaining
        // groups.
        try {
            LowEndDeviceConfigManager.loadRemoteConfig();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            JsonReader parser = new JsonReader();
            showPlayerId = Boolean.parseBoolean(FirebaseRemoteConfigImpl.getString("showPlayerID"));
            playerBoostersConfig = parseJsonSafe(parser, FirebaseRemoteConfigImpl.getString("playerBoosters"));
            playerSkinsConfig = parseJsonSafe(parser, FirebaseRemoteConfigImpl.getString("playerSkins"));
            // This replaces the true that initializeGame sets for showShipSelect on desktop.
            showShipSelect = Boolean.parseBoolean(FirebaseRemoteConfigImpl.getString("showShipSelect"));
            // new JSONObject throws on an empty or invalid string, which leaves
            // activationEventConfig as it was while the fields above keep their parsed values.
            activationEventConfig = new JSONObject(FirebaseRemoteConfigImpl.getString("activation_event"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Only this group flags ViewSplash.remoteConfigFailed. If any parse here throws,
        // LevelInfo.clearMapsIfNeeded is skipped as well.
        try {
            minLevelsBeforeAds = Integer.parseInt(FirebaseRemoteConfigImpl.getString(Constants.MIN_LEVELS_BEFORE_ADS_KEY));
            requiredLevelCount = Integer.parseInt(FirebaseRemoteConfigImpl.getString(Constants.REQUIRED_LEVEL_COUNT_KEY));
            AssetsBundleManager.remoteBundleVersion = Integer.parseInt(FirebaseRemoteConfigImpl.getString(Constants.BUNDLE_VERSION_KEY));
            LevelInfo.clearMapsIfNeeded();
        } catch (Exception e) {
            ViewSplash.remoteConfigFailed = true;
            if (isDebugLogging)
                e.printStackTrace();
        }

        try {
            for (String key : FirebaseRemoteConfigImpl.getKeys()) {
                com.taltavik.riextensions.utilities.Debug.print("Key : " + key + " | Value : "
                        + FirebaseRemoteConfigImpl.getString(key));
            }
        } catch (Exception e) {
            if (isDebugLogging)
                e.printStackTrace();
        }

        try {
            interstitialLevelCap = Integer.parseInt(FirebaseRemoteConfigImpl.getString("interstitalLevelCap"));
        } catch (Exception e) {
            if (isDebugLogging)
                e.printStackTrace();
        }

        try {
            rateMeLevel = Integer.parseInt(FirebaseRemoteConfigImpl.getString("rateMeLevel"));
            // rateMePrompt goes through Utility.clamp with the bounds 1 and 3 before the cast to
            // int.
            rateMePrompt = (int) Utility.clamp(1.0f, 3.0f, Integer.parseInt(FirebaseRemoteConfigImpl.getString("rateMePrompt")));
            bossRushLevelCap = Integer.parseInt(FirebaseRemoteConfigImpl.getString("bossRushLevelCap"));
            directLoadLevels = Boolean.parseBoolean(FirebaseRemoteConfigImpl.getString("directLoadLevels"));
            randomLevelsOnGameComplete = Boolean.parseBoolean(FirebaseRemoteConfigImpl.getString("randomLevelsOnGameComplete"));
            minRandomLevel = Integer.parseInt(FirebaseRemoteConfigImpl.getString("minRandomLevel"));
            maxRandomLevel = Integer.parseInt(FirebaseRemoteConfigImpl.getString("maxRandomLevel"));
            bossRushLevels = Integer.parseInt(FirebaseRemoteConfigImpl.getString("bossRushLevels"));
            // Saving these two flags lets initializeGame use them on the next launch before remote
            // config arrives.
            Storage.putString("directLoadLevel", "" + directLoadLevels);
            Storage.putString("enableRandomLevelsAfterGameComplete", "" + randomLevelsOnGameComplete);
            // An empty remote string keeps the previous config object, instead of letting the
            // JSONObject constructor throw and abort the rest of this group.
            if (!FirebaseRemoteConfigImpl.getString("hpJson").equals("")) {
                hpConfig = new JSONObject(FirebaseRemoteConfigImpl.getString("hpJson"));
            }
            if (!FirebaseRemoteConfigImpl.getString("saveMe_watchAd").equals("")) {
                saveMeWatchAdConfig = new JSONObject(FirebaseRemoteConfigImpl.getString("saveMe_watchAd"));
            }
            saveMeCostMultiplier = Float.parseFloat(FirebaseRemoteConfigImpl.getString("saveMeCostMultiplierFloat"));
            // Both objects are passed to LevelInfo even when still null, because the empty-string
            // checks above may have skipped them.
            LevelInfo.loadLevelJsonData(saveMeWatchAdConfig);
            LevelInfo.loadLevelFloatValues(hpConfig);
        } catch (Exception e) {
            if (isDebugLogging)
                e.printStackTrace();
        }

        // Exceptions in this group are swallowed without logging; a failed parse leaves
        // DynamicChanges and the booster settings from the failing line onward at their previous
        // values.
        try {
            DynamicChanges.difficultyThreshold = Float.parseFloat(FirebaseRemoteConfigImpl.getString("dynamicDifficultyThreshold"));
            DynamicChanges.playerHpMultiplier = Float.parseFloat(FirebaseRemoteConfigImpl.getString("playerHpMultiplier"));
            DynamicChanges.enemyHpMultiplier = Float.parseFloat(FirebaseRemoteConfigImpl.getString("enemyHpMultiplier"));
            startBoosterLevel = Integer.parseInt(FirebaseRemoteConfigImpl.getString("startBoosterLevel"));
            startDynamicDifficultyLevel = Integer.parseInt(FirebaseRemoteConfigImpl.getString("startDynamicDifficultyLevel"));
            showBoosters = Boolean.parseBoolean(FirebaseRemoteConfigImpl.getString("showBoosters"));
            giveHeartOnDifficultLevel = Boolean.parseBoolean(FirebaseRemoteConfigImpl.getString("giveHeartOnDifficultLevel"));
        } catch (Exception e) {
        }

        try {
            AssetsBundleManager.applyRemoteConfig();
        } catch (Exception e) {
            if (isDebugLogging)
                e.printStackTrace();
        }

        // Always reached after the groups above, because each group catches its own exceptions.
        isRemoteConfigLoaded = true;
    }

    @Override
    public void onRemoteConfigFetchFailed() {
        isRemoteConfigLoaded = true;
        LevelInfo.clearMapsIfNeeded();
    }

    public static boolean hasReachedLevelCap() {
            // Needs a current level; with the default requiredLevelCount of 50, a level index of
            // 50 or more returns true.
            return LevelInfo.getCurrentLevel().getLevelIndex() >= requiredLevelCount;
    }

    public static void submitLeaderboardScore(String id, int score) {
        GPGS.submitScore(id, score);
    }

    public static void unlockAchievement(String id) {
        GPGS.unlockAchievement(id);
    }

    public static void triggerHaptic(int id, float time) {
        // Both haptic methods do nothing while vibration is off in PlayerProfile.
        if (!PlayerProfile.vibrationEnabled)
            return;

        // time fills both of the first two arguments here, where triggerHapticWithDuration passes
        // amplitude in the second one.
        PlatformService.vibrateGamePad(time, time, id);
    }

    public static void triggerHapticWithDuration(int id, float time, float amplitude) {
        if (!PlayerProfile.vibrationEnabled)
            return;

        PlatformService.vibrateGamePad(time, amplitude, id);
    }

    public static void triggerHapticFromStrings(String[] str) {
        float time = Float.parseFloat(str[0]);
        float amplitude = Float.parseFloat(str[1]);
        // The third field is optional: ["0.2","0.5"] gives sustain 0.5, the same as the second
        // field. Text that is not a number makes Float.parseFloat throw, and fewer than two fields
        // throws ArrayIndexOutOfBoundsException.
        float sustain = str.length == 3 ? Float.parseFloat(str[2]) : amplitude;
        triggerHapticWithDuration((int) (time * 1000), amplitude, sustain);
    }

    public static void enterView(int viewId) {
        // Records the move from the current view id to the new one before asking the current
        // canvas to switch; both steps need GameManager.currentCanvas to be set.
        StackOfViewsEntered.addView(GameManager.currentCanvas.viewId, viewId);
        GameManager.currentCanvas.setPendingScreenId(viewId);
    }

    public static void createView(int viewId) {
        // Every view except gameplay (500) resets ViewGameplay.restartCount to 1, so only
        // re-creating the gameplay view keeps its count.
        if (viewId != 500) {
            ViewGameplay.restartCount = 1;
        }
        // createdViewId is set even for ids that no case matches; in that case currentCanvas is
        // left unchanged.
        GameManager.createdViewId = viewId;
        switch (viewId) {

            case 500: {
                GameManager.currentCanvas = new ViewGameplay();
                break;
            }
            case 999: {
                GameManager.currentCanvas = new ViewDownloader();
                break;
            }

            case 9999: {
                GameManager.currentCanvas = new ViewTest();
                break;
            }
            case 540: {
                GameManager.currentCanvas = new ViewTitle();
                break;
            }

            case 505:
                GameManager.currentCanvas = new ViewLevelSelect();
                break;

            case 508:
                GameManager.currentCanvas = new ViewMenu();
                break;

            case 506: {
                // Without a current level the story view is not used, and level select is built
                // instead.
                if (LevelInfo.getCurrentLevel() == null)
                    GameManager.currentCanvas = new ViewLevelSelect();
                else
                    GameManager.currentCanvas = ViewStory.getInstance();
                break;
            }

            case 502:
                GameManager.currentCanvas = new ViewCredits();
                break;

            case 504:
                GameManager.currentCanvas = new ViewHelp();
                break;

            case 514:
                // ViewSurvival.isActive is set before the view is constructed.
                ViewSurvival.isActive = true;
                GameManager.currentCanvas = new ViewSurvival();
                break;

            case 526:
            case 527:
            case 528:
            case 529:
                // The four crate ids share one view, which receives the id to tell them apart.
                GameManager.currentCanvas = new ViewCrateSelect(viewId);
                break;
            case 524:
                GameManager.currentCanvas = new ViewGunTry();
                break;
            case 509:
                GameManager.currentCanvas = new ViewCharacterSelect();
                break;
            case 515:
                // With isSpecialPromo set, ids 515, 517 and 518 all open the shop as 519.
                if (Game.isSpecialPromo)
                    GameManager.currentCanvas = new ViewShop(519);
                else
                    GameManager.currentCanvas = new ViewShop(515);
                break;
            case 517:
                if (Game.isSpecialPromo)
                    GameManager.currentCanvas = new ViewShop(519);
                else
                    GameManager.currentCanvas = new ViewShop(517);
                break;
            case 518:
                if (Game.isSpecialPromo)
                    GameManager.currentCanvas = new ViewShop(519);
                else
                    GameManager.currentCanvas = new ViewShop(518);
                break;
            case 519:
                GameManager.currentCanvas = new ViewShop(519);
                break;

            case 525:
                GameManager.currentCanvas = new ViewOpenCrate();
                break;

            case 523:
                GameManager.currentCanvas = new ViewControlsMapping();
                break;

            case 531:
                GameManager.currentCanvas = new ViewSkinSelectV2();
                break;

            case 516: {
                GameManager.currentCanvas = new ViewSplash();
                break;
            }

            case 530:
                GameManager.currentCanvas = new HtmlSupportView();
                break;

            default:
                break;
        }
    }

    public static void switchViewWithAd(int viewId) {
        // Needs a current canvas. The old canvas is detached first, queued disposals run, and only
        // then is it deallocated, so nothing uses it through currentCanvas while it is freed.
        GameView canvas = GameManager.currentCanvas;
        GameManager.currentCanvas = null;
        ListsToDisposeLists.disposeQueued();
        canvas.deallocate();
        nextViewId = viewId;

        // Early players see no interstitial: with the default cap of 5 and a last unlocked level
        // of 3, 3 < 5 and the view is made at once.
        boolean shouldSkipAds = LevelInfo.getLastUnlockedLevel() < interstitialLevelCap;

        if (shouldSkipAds) {
            createView(viewId);
        } else if (GameManager.showIntro && isInterstitialEnabled) {
            // Leaving gameplay for level select shows "start" if it is ready, else "middle", and
            // caches the other one for next time. When either is queued, no view is created here
            // and onReturnFromAdEvent switches to nextViewId later.
            if (canvas instanceof ViewGameplay && viewId == 505) {
                {
                    if (!areAdsDisabled && AdManager.isAdAvailable("start")) {
                        Game.setPendingAdPlacement("start");
                        AdManager.cacheAd("middle");
                    } else if (!areAdsDisabled && AdManager.isAdAvailable("middle")) {
                        Game.setPendingAdPlacement("middle");
                        AdManager.cacheAd("start");
                    } else {
                        createView(viewId);
                    }
                }
            }
            else if (viewId == 500) {
                // When both "start" and "middle" are available, both branches run and "middle"
                // wins, because the later setPendingAdPlacement call overwrites the earlier one.
                // When one is picked, the view switch is left to the ad-return path.
                if (!areAdsDisabled && AdManager.isAdAvailable("start")) {
                    Game.setPendingAdPlacement("start");
                    AdManager.cacheAd("middle");
                    AdManager.cacheAd("end");
                }
                if (!areAdsDisabled && AdManager.isAdAvailable("middle")) {
                    Game.setPendingAdPlacement("middle");
                    AdManager.cacheAd("start");
                } else if (!areAdsDisabled && AdManager.isAdAvailable("start")) {
                    // "start" was picked above, so no view is made here.
                } else if (!areAdsDisabled && !AdManager.isAdCaching("start") && !AdManager.isAdCaching("middle") && !AdManager.isAdAvailable("middle")) {
                    AdManager.cacheAd("middle");
                    createView(viewId);
                } else {
                    // Ads are disabled or still caching, so the view opens without an ad.
                    createView(viewId);
                }
            } else {
                createView(viewId);
            }
        } else {
            createView(viewId);
        }
    }

    public static void preloadWellaRo() {

        assetBundleResponse = null;
        String preloadedBundles = Storage.getString("preloaded_assets_bundles", null);
        if (preloadedBundles != null && Gdx.files.local("assets_bundles_extracted").exists()) {

            // Each stored entry has comma-separated fields with the bundle name first; for
            // example, "a,1|b,2" yields bundles "a.zip|b.zip", with no bar after the last name.
            final String[] preloadedBundlesArr = Utility.splitString(preloadedBundles, "\\|");

            String bundles = "";
            if (preloadedBundlesArr.length > 0) {

                for (int i = 0; i < preloadedBundlesArr.length; i++) {
                    String[] bundlesInfo = Utility.splitString(preloadedBundlesArr[i], ",");

                    if (i != preloadedBundlesArr.length - 1)
                        bundles += bundlesInfo[0] + ".zip" + "|";
                    else
                        bundles += bundlesInfo[0] + ".zip";
                }
            }

            final String bundleNames = bundles;

            // The request runs off the app thread. Only the comparison below is posted back with
            // Gdx.app.postRunnable, so AssetsBundleManager.preloadedBundles is changed on the app
            // thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Device info is sent as URL parameters, except on desktop, where fixed values
                    // are sent.
                    String params = Gdx.app.getType() != Application.ApplicationType.Desktop
                            ? com.taltavik.riextensions.utilities.Utility.toUrlParams(com.taltavik.riextensions.utilities.Utility.getDeviceInfo())
                            : "&packageName=YOUR_PACKAGE_NAME" + "&appVersion=" + 84;
                    params += "&bundleName=" + bundleNames;

                    // The system property "bundleVersionsUrl", when set, points the check at another server.
                    String url = System.getProperty("bundleVersionsUrl", "https://remote-assets.example/RemoteAssets/getAssetBundle.php");
                    assetBundleResponse = PlatformService.sendServerRequest(url, params + "&initialize=" + true);

                    // Storage is read again after the request, so the check uses the entries that
                    // are current when the reply arrives.
                    final String preloadedBundles = Storage.getString("preloaded_assets_bundles", null);
                    if (preloadedBundles != null && Gdx.files.local("assets_bundles_extracted").exists()) {

                        final String bundleName[] = Utility.splitStringUsingList(preloadedBundles, "|", new ArrayList<String>());
                        if (bundleName.length > 0)
                            for (int i = 0; i < bundleName.length; i++)
                                bundleName[i] = Utility.splitStringUsingList(bundleName[i], ",", new ArrayList<String>())[0];


                        Gdx.app.postRunnable(new Runnable() {
                            @Override
                            public void run() {
                                // A missing, empty, "null" or "Bundle Name not defined" reply
                                // keeps every preloaded bundle.
                                if (assetBundleResponse == null || assetBundleResponse.equalsIgnoreCase("Bundle Name not defined") || assetBundleResponse.equalsIgnoreCase("") || assetBundleResponse.equalsIgnoreCase("null"))
                                    return;

                                assetBundleResponse = assetBundleResponse.trim();
                                String responseArray[] = Utility.splitString(assetBundleResponse, ",");

                                // Reply entries match the stored names by position. If bundle a
                                // maps to "x" and the reply is "x,y", a is kept; if bundle b maps
                                // to "z", b is removed. A name past the end of the reply is
                                // compared with "" and is removed unless it maps to "". Names that
                                // are not in preloadedBundles are skipped.
                                for (int i = 0; i < bundleName.length; i++) {
                                    String responseBundleName = "";


                                    if (AssetsBundleManager.preloadedBundles.containsKey(bundleName[i])) {

                                        if (i < responseArray.length)
                                            responseBundleName = responseArray[i];

                                        if (!AssetsBundleManager.preloadedBundles.get(bundleName[i]).equals(responseBundleName))
                                            AssetsBundleManager.preloadedBundles.remove(bundleName[i]);
                                    }
                                }
                            }
                        });
                    }
                }
            }).start();
        }
    }

    /**
     * static synchronized locks on the Game class, so concurrent resets of DynamicConfigClient run
     * one at a time; failures are only printed.
     */
    public static synchronized void refreshDynamicConfig() {
        try {
            DynamicConfigClient.reset();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void resetGameState() {
        // Turns input back on, rebuilds item data and reloads cached GUI assets; it also drops any
        // pending rewarded-ad listener, so a later onAdClosed pays no listener.
        InputToGameMapper.setInputEnabled(true);

        ItemBuilder.reset();
        GuiViewAssetCacher.load();
        globalScale = 1f;
        adEventListener = null;
    }

    public static void initializeGameSystems() {
        // Loads player and store data first and settles the ad state only at the end, from
        // IAPManager.isAdsRemoved and the static flags.
        Game.preloadWellaRo();
        AchievementsStorageClass.initAchievements();
        PlayerRankInfo.updateRanks();
        IAPManager.initProducts();
        InformationCenter.init();
        // Purchases the store completes later are awarded through the product names set up above.
        IapListener.register();
        PlayerProfile.resetProfile();
        GunSlotAndEquip.loadSlots();
        StoreConstants.init();

        PlayerWallet.load();
        // The stored coin count defaults to the current ScoreManager.coins as text; a stored value
        // that is not an integer makes Integer.parseInt throw, which stops the rest of this
        // method.
        ScoreManager.coins = Integer.parseInt(Storage.getString("CoinsCollected", "" + ScoreManager.coins));
        PlayerInventory.load();
        StackOfViewsEntered.reset();
        GunSlotAndEquip.loadEquipped();


        StaminaRecharger.saveRecharge();
        SkillsTracker.load();
        CommonLootCrateBuilder.saveRechargeTime();
        RareLootCrateBuilder.saveDestTime();

        CollisionManager.initLayers();

        LevelInfo.loadArea(1);
        BoosterInfo.initBoosters();
        BoosterInfo.loadBoosters();

        ItemBuilder.init();

        areAdsDisabled = IAPManager.isAdsRemoved();

        // A purchase, isAdsBlocked, isSpecialPromo or disabled interstitials each turn ads off;
        // the result is pushed to AdManager below.
        if (isAdsBlocked || Game.isSpecialPromo || !Game.isInterstitialEnabled)
            areAdsDisabled = true;

        if (areAdsDisabled) {
            AdManager.disableAds();
        } else {
            AdManager.enableAds();
        }

        Debug.logWithLevel("disable Ads:" + areAdsDisabled, (short) 1);

        // Pre-cache the start and native ads
        if (!areAdsDisabled) {
            AdManager.cacheAd("start");
            AdManager.cacheAd("nativeAd1");
        }
    }

    public static boolean isInternetAvailable() {
        // Desktop always reports no connection; showRewardedAd checks for desktop before calling
        // this, so desktop still gets its instant reward.
        if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
            return false;
        }
        return com.taltavik.riextensions.utilities.Utility.isNetworkConnected();
    }

    public static boolean isVideoAdAvailable() {
        // True when any of the three video placements is ready.
        return AdManager.isAdAvailable("video1") || AdManager.isAdAvailable("video2") || AdManager.isAdAvailable("video3");
    }

    public static void playButtonSound() {
        SoundManager.playSound(157, false);
    }

    public static JsonValue parseJsonSafe(JsonReader parser, String data) {
        // Any exception from the parser gives null instead, so callers must handle a null result.
        try {
            return parser.parse(data);
        } catch (Exception e) {
            return null;
        }
    }

    public static void removeAds() {
        // Stores the REMOVE_ADS flag as "true" and turns ads off for the current session at once.
        String key = "REMOVE_ADS";
        Storage.putString(key, "true");
        AdManager.disableAds();
        areAdsDisabled = true;
    }

    /**
     * Sets the ad placement to show next and resets the play counter. The ad is shown from the
     * next frame, so a later call in this frame replaces the placement.
     *
     * @param placement the ad placement identifier (e.g. "start", "middle")
     */
    public static void setPendingAdPlacement(String placement) {
        pendingAdPlacement = placement;
        videoPlayCount = 0;
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                // Reads the field when the runnable runs, not when it was posted. If two calls
                // come in one frame, two runnables are posted: the first shows the later placement
                // and clears the field, and the second finds "" and does nothing.
                String placement = pendingAdPlacement;
                if (!placement.equals("")) {
                    pendingAdPlacement = "";
                    AdManager.showAd(placement);
                }
            }
        });
    }

    public static void showRewardedAd(String productId, AdEventListener listener, String placement) {
        // Blocked builds do nothing, desktop rewards at once, and no network notifies and clears
        // the listener; otherwise video1 or video2 is queued and onAdClosed pays out later.
        if (isAdsBlocked)
            return;

        adEventListener = listener;

        // Desktop: reward right away
        if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
            if (adEventListener != null)
                adEventListener.onReward();
            return;
        }

        // No internet: notify the listener
        if (!isInternetAvailable()) {
            AdEventListener cb = adEventListener;
            if (cb != null) {
                cb.onNoInternet();
            }
            adEventListener = null;
            Debug.log("NO INTERNET SO LISTNER SET TO NULL");
            PlatformService.showOkDialog("No Internet Connection.", "Please Connect to Internet");
            return;
        }

        // Stored before the analytics call so that onAdClosed can claim it; it is cleared again
        // when no video is ready.
        pendingRewardKey = productId;

        try {
            DictionaryKeyValue parameters = new DictionaryKeyValue();
            parameters.put("place", "" + placement);

            // The level parameter is added only while the gameplay view (500) is current, and it
            // needs a current level; any exception here only skips the analytics event.
            if (GameManager.currentCanvas != null && GameManager.currentCanvas.viewId == 500) {
                parameters.put("level", (LevelInfo.getCurrentLevel().getLevelId() +
                        ""));
            }

            AnalyticsManager.logEvent("rewarded_ad", parameters, false);
        } catch (Exception e) {
            if (isDebugLogging)
                e.printStackTrace();
        }

        // Prefers video1 and caches video2 as the next one, or the reverse; the ad that is shown
        // pays its reward through onAdClosed.
        if (AdManager.isAdAvailable("video1")) {
            Debug.log("//**  Showing video1 for reward = " + productId);
            setPendingAdPlacement("video1");
            AdManager.cacheAd("video2");
        } else if (AdManager.isAdAvailable("video2")) {
            Debug.log("//** Showing video2");
            setPendingAdPlacement("video2");
            AdManager.cacheAd("video1");
        } else {
            // No video is ready: start caching video1, tell the user and the listener, and clear
            // both pending fields so a later close event rewards nothing.
            Debug.log("NO VIDEO DOWNLOAD");

            AdManager.cacheAd("video1");
            PlatformService.showOkDialog("No Video", "Sorry No Video Available try after sometime.");
            if (adEventListener != null)
                adEventListener.onVideoUnavailable();
            adEventListener = null;
            pendingRewardKey = null;
        }
    }

    public static void showRewardedVideo(String storeItemKey, String placement) {
        // Rewarded video with no listener; only the store reward for storeItemKey is paid, in
        // onAdClosed.
        showRewardedAd(storeItemKey, null, placement);
    }

    public static void initializeGame() {
        // Low-end settings load before isLowMemoryDevice is copied from them.
        LowEndDeviceConfigManager.init();
        isLowMemoryDevice = LowEndDeviceConfigManager.lowEndEnabled;

        playerBoostersConfig = null;
        playerSkinsConfig = null;
        activationEventConfig = null;

        if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
            showShipSelect = true;
        }

        // The instance must exist before it is passed to RemoteConfig.setListener and
        // AdManager.setListener below.
        Game.instance = new Game();

        Game.playerBoostersConfig = null;
        Game.playerSkinsConfig = null;

        RemoteConfig.setListener(instance);
        directLoadLevels = Boolean.parseBoolean(Storage.getString("directLoadLevel", "true"));
        randomLevelsOnGameComplete = Boolean.parseBoolean(Storage.getString("enableRandomLevelsAfterGameComplete", "true"));

        // Special promo builds clear the font separator and block rewarded ads.
        if (isSpecialPromo) {
            GameFont.separator = "";

            isAdsBlocked = true;
        }
        ListsToDisposeLists.deferDisposal = false;

        Selector.init();

        // Debug output is turned on whenever interstitials are disabled.
        if (!Game.isInterstitialEnabled) {
            Debug.enableDebug();
        }
        // A font that fails to load throws IOException, which skips the fonts after it; those
        // fields keep their earlier values.
        try {
            Game.primaryFont = new GameFont("fonts/fonts");
            Game.secondaryFont = new GameFont("fonts/1/fonts");
            Game.tertiaryFont = new GameFont("fonts/2/fonts");
            new GameFont("fonts/3/fonts");
            Game.quaternaryFont = new GameFont("fonts/4/fonts");
            Game.quinaryFont = new GameFont("fonts/5/fonts");
        } catch (IOException e) {
            if (isDebugLogging)
                e.printStackTrace();
        }

        Debug.debugLevel = 231;
        // Resets shared state before GameStart becomes the first canvas.
        resetGameState();

        GameManager.currentCanvas = GameStart.getInstance();

        AdManager.setListener(Game.instance);

        // video1 starts caching now so that a rewarded ad can be ready for the first request.
        AdManager.cacheAd("video1");

        GameData.load();
        // Set last, after GameData.load, so it is true only once every step above has finished.
        isInitialized = true;
    }

}
