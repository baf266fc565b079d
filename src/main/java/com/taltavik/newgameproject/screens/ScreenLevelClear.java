/*
 * Runs the screen shown after a level is won. The constructor loads the art and then calls
 * onUpdate, which builds two Spine skeletons (the UI panel, and a victory-star skeleton placed on
 * the panel's victoryBone), the timers and the rating-prompt layout. onPause records the result:
 * it saves progress and stars, unlocks the next level, works out rank and best rank, logs
 * analytics and sets the static phase to 5. onEnter steps the blast effects, runs the handler for
 * the current phase, then advances both skeletons and their collision shapes. A tap starts a click
 * animation on the UI skeleton, and onAnimationEnd then acts on whichever animation finished.
 */
package com.taltavik.newgameproject.screens;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Deallocator;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionManager;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.customGuiOBjects.GuiViewAssetCacher;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.AssetsBundleManager;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ComboManager;
import com.taltavik.newgameproject.DynamicChanges;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.GameData;
import com.taltavik.newgameproject.GameStrings;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.android.FeedBack;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.PowerUps;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.SpriteVFX;
import com.taltavik.newgameproject.VFXData;
import com.taltavik.newgameproject.bullets.CustomBulletManager;
import com.taltavik.newgameproject.menu.AdEventListener;
import com.taltavik.newgameproject.menu.ButtonSelector;
import com.taltavik.newgameproject.menu.InGameRankCalculater;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.newgameproject.skinSelectSprint.RemoteConfigReader;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.Storage;
import com.taltavik.platform.inputmapping.InputToGameMapper;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class ScreenLevelClear extends Screen implements AdEventListener {

    /**
     * Target that updateSlideIn eases slidePos toward: half of GameManager.frameRate. It is
     * static, so resetStatics and onPause restore it.
     */
    public static float slideCenter = GameManager.frameRate / 2;
    /**
     * Static, so it carries over between instances. onPause sets it to twice
     * GameManager.frameRate, away from slideCenter, before the slide runs.
     */
    public static float slidePos;
    /**
     * Hashed once at class load, with the same hashing used for the animation ids below.
     */
    public static final int missionClearId = PlatformService.hashString("MissionClear1");
    /**
     * Chooses the handler onEnter runs: 1 tally, 2 exit, 3 slide in, 4 slide out, 5 advance, 6
     * stat counters. Any other value runs none of them. onPause sets it to 5.
     */
    public static int phase;
    /**
     * Set only through markReadyToExit and cleared in onPause. updateAdvancePhase moves to the
     * next level only while it is set.
     */
    public static boolean readyToExit;
    /**
     * The value that progress is moved toward in steps of 3. It defaults to 255, and onPause
     * lowers it to 190.
     */
    public static int progressTarget = 255;
    /**
     * Compared with == against progressTarget and against 0, so the phase handlers depend on
     * Utility.approachValue landing exactly on its target.
     */
    public int progress;

    static {
        int halfHeight = GameManager.screenHeight / 2;
    }

    /**
     * Rebuilt by onUpdate. Its collision boxes map taps to buttons, and its bones give the
     * positions where drawOverlay draws text.
     */
    public SpineSkeleton uiSkeleton;
    /**
     * Placed at uiSkeleton's victoryBone with this screen as its animation listener. Its animation
     * events 10 to 60 spawn the blast effects.
     */
    public SpineSkeleton victorySkeleton;
    /**
     * Built over uiSkeleton.skeleton. onPointerUp asks it for the name of the box under a tap.
     */
    public CollisionSpine uiCollision;
    public CollisionSpine victoryCollision;

    // Spine animation IDs
    public int homeClickId = PlatformService.hashString("homeClick");
    /**
     * onAnimationEnd compares the finished trackIndex against these hashes, so each click
     * animation must be started with the same id for its action to run.
     */
    public int watchAdsClickId = PlatformService.hashString("watchAdsClick");
    public int nextClickId = PlatformService.hashString("nextClick");
    public int bossRushClickId = PlatformService.hashString("bossRushClick");
    /**
     * One of these three idle loops is chosen: boss rush, boss-rush-unlocked, or plain. onPause
     * and onAnimationEnd use the same rule.
     */
    public int levelClearIdleId = PlatformService.hashString("levelClearIdle");
    public int bossRushIdleId = PlatformService.hashString("bossRushIdle");
    public int levelClearBossRushIdleId = PlatformService.hashString("levelClearIdle_bossRush");

    /**
     * Set by the rewarded-ad listener through setDoubleRewardGiven. While it is true, onEnter
     * moves watchAdsBone to (1000, 1000), which takes the "Double Coins" label with it.
     */
    public boolean doubleRewardGiven;

    // Sound staging
    public int soundStage = -1;
    /**
     * Restarted when the tally progress reaches its target. updateSlideIn waits until this timer
     * has stopped before easing the slide.
     */
    public Timer tallyTimer;
    /**
     * Its long duration of 50000 keeps the phase-6 stat counters frozen for as long as it runs.
     * animateStat starts it once the last stat has finished.
     */
    public Timer promptTimer;
    /**
     * Fires once, playing the star sound 370, and then stops until updateTallyPhase restarts it.
     */
    public Timer starTimer = new Timer(1.0f);
    /**
     * A pause between stats. While it runs, animateStat returns every value unchanged.
     */
    public Timer statTimer = new Timer(1.0f);
    /**
     * Handle of the looping counter sound 367. It is kept so that animateStat does not start a
     * second loop while one is playing.
     */
    public long soundHandle;
    /**
     * Hash of the voice-over path that onPause builds from getRankWord(rank). It is played when
     * the last stat finishes counting.
     */
    public int appreciationSound;

    // Rendering assets
    public GameFont fallbackFont;
    /**
     * Primary text font. Like fallbackFont, onUpdate fills it only when it is still null.
     */
    public GameFont font;
    public SkeletonResources rewardSkeletonRes;

    // VFX blasts on level clear screen
    public VFXData blastVfxData;
    /**
     * Live ribbon blasts. animationEvent adds them, the listener removes them, onEnter updates
     * them and drawOverlay draws them.
     */
    public ArrayList<SpriteVFX> blastEffects;
    /**
     * An entity whose body, event and reset handlers do nothing. It is passed to
     * SpriteVFX.createAtBone only so that effect events come back to this screen.
     */
    public Entity blastEntityListener;

    // Stat labels and layout
    public String[] statLabels;
    /**
     * Vertical offsets for six stat rows, each one rowSpacing + 7 below the one before it.
     */
    public float[] rowY;
    /**
     * Never assigned in the shown code, so it stays 0 and the rows sit 7 apart: 0, 7, 14, 21, 28,
     * 35.
     */
    public float rowSpacing;

    // Stat display values
    public int accuracyValue;
    /**
     * Displayed counts that updateStatCounters moves toward their real values one stat at a time.
     */
    public int deathsValue;
    public int enemiesValue;
    public int comboValue;
    public int cashValue;
    public int levelRewardValue;
    /**
     * Target for the stat in row 5. It is not assigned in the shown code, so it stays 0.
     */
    public int levelRewardMax;
    public int rankRevealValue;
    public int bestRankValue;
    public Timer titleTimer;

    // Rating system
    public Point ratingStar1Point;
    public Point ratingStar2Point;
    public Point ratingStar3Point;
    public Point ratingStar4Point;
    public Point ratingStar5Point;
    /**
     * While true, taps and drags go to the stars, the submit button and the close button instead
     * of the panel boxes, and drawOverlay draws the prompt over a dark layer.
     */
    public boolean ratingShown;
    /**
     * Stars picked so far, from 0 to 5. A value of 0 means none was tapped before submitting.
     */
    public int ratingStars;
    public AdEventListener doubleRewardListener;

    /**
     * Never set in the shown code. While it is false, phase 5 does not move progress.
     */
    public boolean countingActive;
    /**
     * Guards advanceToNextLevel so it runs at most once per visit. onUpdate clears it.
     */
    public boolean levelAdvanced;

    /**
     * Centre of the screen. The rating-prompt base, the stars and the submit button are all placed
     * relative to it.
     */
    public Point screenCenter;
    /**
     * Top-right position of the close button.
     */
    public Point headerPoint;
    public Timer resultTimer;
    public Point buttonPoint;
    public GUIObject submitButton;
    public GUIObject closeButton;

    /**
     * Puts the static slide and progress values back to their class-load values. phase and
     * readyToExit are left as they are.
     */
    public static void resetStatics() {
        progressTarget = 255;
        slideCenter = GameManager.frameRate / 2;
        slidePos = 0.0f;
        int halfHeight = GameManager.screenHeight / 2;
    }

    /**
     * True only while release runs, so a nested release call during teardown returns at once.
     */
    public boolean disposed = false;

    /**
     * Order matters here. The level-clear assets must be loaded before onUpdate builds the
     * skeletons from them. onUpdate must run before createSubmitButton and the close button,
     * because they read buttonPoint and headerPoint, which onUpdate creates.
     */
    public ScreenLevelClear(int id, GameView parent)
    {
        // Screen name
        super(id, parent, "ScreenLevelClear");
        BitmapCacher.loadBossRushButtons();
        BitmapCacher.loadLevelClearAssets();

        onUpdate();
        SoundManager.loadVictorySounds();
        // Shared background bitmap that drawOverlay centres on the screen.
        BitmapCacher.spareBitmap18 = new Bitmap("Images/GUI/LevelClearScreen/SCREEN");

        submitButton = createSubmitButton();
        closeButton = GUIObject.createImage(2, headerPoint.x, headerPoint.y, GuiViewAssetCacher.closeImage, GuiViewAssetCacher.closeImage.getWidth(), GuiViewAssetCacher.closeImage.getHeight());

        //VFX
        blastVfxData =  VFXData.parseDefault("sprite/ribbonBlast/ribbonBlast");
        VFXData.parseDefault("sprite/ribbonBlast/ribbonBlast");
        VFXData.parseDefault("sprite/ribbonBlast/ribbonBlast");
        VFXData.parseDefault("sprite/ribbonBlast/ribbonBlast");

        blastEffects = new ArrayList<SpriteVFX>();
        // The effects report to this entity. Only onSpriteVFXEvent does anything.
        blastEntityListener = new Entity() {
            @Override
            public void updateBody() {
            }

            @Override
            public void drawBody(PolygonSpriteBatch g, Point cameraOffset) {
            }

            @Override
            public void handleAnimationEvent(int eventID, float trackTime, String eventName) {
            }

            @Override
            public void onTick() {
            }

            @Override
            public void handleEvent(int type) {
            }

            @Override
            public void onSpriteVFXEvent(SpriteVFX sourceEntity, int eventType) {
                // Any event from an effect, whatever its type, removes that effect from the list,
                // so the loops in onEnter and drawOverlay only see live effects.
                super.onSpriteVFXEvent(sourceEntity, eventType);
                if(blastEffects != null)
                    blastEffects.remove(sourceEntity);
            }

            @Override
            public void onReset() {
            }
        };
    }

    /**
     * With the prompt hidden, a tap only starts the matching click animation on track 1. The real
     * action happens in onAnimationEnd when that animation finishes.
     */
    @Override
    public void onPointerUp(int ID, int pX, int pY) {
        if(!ratingShown)
        {
            // The result is used with equals, so this call has to return a name, even when the tap
            // hits no box.
            String clickedName = uiCollision.getCollidedBoxName(pX, pY);

            if (clickedName.equals("bossRush_box"))
                uiSkeleton.setAnimation(bossRushClickId, 1);

            if (clickedName.equals("resume_box"))
                uiSkeleton.setAnimation(nextClickId, 1);

            if (clickedName.equals("watchAds_box"))
                uiSkeleton.setAnimation(watchAdsClickId, 1);

            if (clickedName.equals("levelSelect_box"))
                uiSkeleton.setAnimation(homeClickId, 1);
        }

        // Hits are tested in order: stars first, then submit, then close. The first match wins, so
        // overlapping targets resolve to the earlier one.
        if(ratingShown)
        {
            // Stars
            if(isPointInside(pX, pY, ratingStar1Point, BitmapCacher.reviewFullBitmap))
            {
                setRating(1);
            }
            else if(isPointInside(pX, pY, ratingStar2Point, BitmapCacher.reviewFullBitmap))
            {
                setRating(2);
            }
            else if(isPointInside(pX, pY, ratingStar3Point, BitmapCacher.reviewFullBitmap))
            {
                setRating(3);
            }
            else if(isPointInside(pX, pY, ratingStar4Point, BitmapCacher.reviewFullBitmap))
            {
                setRating(4);
            }
            else if(isPointInside(pX, pY, ratingStar5Point, BitmapCacher.reviewFullBitmap))
            {
                setRating(5);
            }
            // Submit and Close
            else if(submitButton.containsPoint(pX, pY))
            {
                // A tap only switches submit to its pressed frame. The rating is sent when
                // onPointerDrag or the confirm-key release lands on the button.
                Game.playButtonSound();
                submitButton.nextFrame();
            }
            else if(closeButton.containsPoint(pX, pY))
            {
                // Closing hides the prompt without storing "rated", so the prompt can appear again
                // on a later level.
                ratingShown = false;
            }
        }
    }

    /**
     * Sends the rating. onKeyReleased routes the confirm key here, so pressing and then releasing
     * confirm over submit first presses the button and then submits.
     */
    @Override
    public void onPointerDrag(int ID, int pX, int pY) {
        if(ratingShown)
        {
            // Submitting logs the rating and stores rateApp as rated. Zero stars just closes the
            // prompt, one to four log a BadRating event, show a thank-you dialog and ask for
            // feedback, and five calls rateApp on the screen manager.
            if(submitButton.containsPoint(pX, pY))
            {
                // A failure while building or logging the event is only logged, so the rating is
                // still stored and the prompt still closes.
                try {
                    DictionaryKeyValue analytics = new DictionaryKeyValue();
                    analytics.put("UserRating", ratingStars + "");
                    analytics.put("currency", ScoreManager.getCoins());
                    analytics.put("unlockedLevel", LevelInfo.getLastUnlockedLevel() + 1);
                    // The prompt count is sent as the stored string, with "1" when nothing is
                    // stored.
                    analytics.put("promptCount", Storage.getString("rateAppPrompt", "1"));
                    AnalyticsManager.logCustomEvent("RateApp", analytics, false);
                } catch (Exception e) {
                    Debug.log("Error while logging event");
                }
                // Stored for every star count, 0 included.
                Storage.putString("rateApp", "rated");
                ratingShown = false;
                switch (ratingStars) {
                    case 0:
                        hideRating();
                        break;
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                        logBadRating();
                        PlatformService.showOkDialog("Air Force 1945", "Thank you for rating.");
                        FeedBack.ask();
                        break;
                    case 5:
                        GameGDX.game.platform.onDispose();
                        hideRating();
                        break;
                }
            }
        }
    }

    @Override
    public void onNoInternet(){}

    /**
     * Credits the cash earned in the level through PlayerWallet with a second argument of 1. This
     * is separate from the doubling done by doubleRewardListener.
     */
    @Override
    public void onReward(){
        Debug.log("ADDED REWARD....");
        PlayerWallet.addCurrency(ComboManager.getCashEarned(), 1);
    }

    @Override
    public void onVideoUnavailable(){}

    /**
     * Each call advances effects, menu selection, collisions and the current phase by one step,
     * then steps both skeletons and their collision shapes after the phase logic.
     */
    @Override
    public void onEnter()
    {
        // Walks the list by index, reading its size on each pass.
        for(int i = 0; i < blastEffects.size(); i++){
            blastEffects.get(i).updateBody();
        }

        // Moving the bone moves the "Double Coins" label that drawOverlay draws at its world
        // position.
        if (doubleRewardGiven) {
            uiSkeleton.skeleton.findBone("watchAdsBone").setPosition(1000.0f, 1000.0f);
        }

        if (buttonSelector != null) buttonSelector.update();

        CollisionManager.resolveCollisions();
        switch (phase)
        {
            case 1:
                updateTallyPhase();
                break;
            case 2:
                updateExitPhase();
                break;
            case 3:
                updateSlideIn();
                break;
            case 4:
                updateSlideOut();
                break;
            case 5:
                updateAdvancePhase();
                break;
            case 6:
                // The first phase-6 step moves soundStage from -1 to 0, so animateStat begins
                // counting stat 0.
                if (soundStage == -1) soundStage++;

                // Plays voice-over 369 on the step where promptTimer fires.
                if(promptTimer.tick()) {
                    SoundManager.playSound(369, false); //appreciation vo
                }

                // Counters run only while promptTimer is stopped. animateStat restarts it after
                // stat 7, which then freezes the counters.
                if(!promptTimer.isRunning()){
                    updateStatCounters();
                }
                break;
        }

        // Called on every onEnter, not only once per level.
        ScoreManager.onLevelEnd();
        uiSkeleton.update();
        victorySkeleton.update();
        uiCollision.update();
        victoryCollision.update();
    }

    @Override
    public void onAnimationEvent(int trackIndex, float time, String eventName) {
        super.onAnimationEvent(trackIndex, time, eventName);
    }

    /**
     * Event ids 10, 20, 30, 40, 50 and 60 spawn a blast at victory bones blast1 to blast6, so 30
     * uses blast3. Each blast uses the bone's x scale and has its rotation reset to 0. A null
     * result adds nothing.
     */
    @Override
    public void animationEvent(int eventId, float time, String eventName){
        super.animationEvent(eventId, time, eventName);
        if (eventId == 10) {
            Entity vfx = SpriteVFX.createAtBone(PlatformService.hashString(blastVfxData.spriteName), victorySkeleton.skeleton.findBone("blast1"), true, 1, victorySkeleton.skeleton.findBone("blast1").getScaleX(), blastEntityListener);
            if(vfx != null) {
                vfx.rotation = 0;
                ((ArrayList) blastEffects).add(vfx);
            }
        }
        else if (eventId == 20) {
            Entity vfx = SpriteVFX.createAtBone(PlatformService.hashString(blastVfxData.spriteName), victorySkeleton.skeleton.findBone("blast2"), true, 1, victorySkeleton.skeleton.findBone("blast2").getScaleX(), blastEntityListener);
            if(vfx != null) {
                vfx.rotation = 0;
                ((ArrayList) blastEffects).add(vfx);
            }
        }
        else if (eventId == 30) {
            Entity vfx = SpriteVFX.createAtBone(PlatformService.hashString(blastVfxData.spriteName), victorySkeleton.skeleton.findBone("blast3"), true, 1, victorySkeleton.skeleton.findBone("blast3").getScaleX(), blastEntityListener);
            if(vfx != null) {
                vfx.rotation = 0;
                ((ArrayList) blastEffects).add(vfx);
            }
        }
        else if (eventId == 40) {
            Entity vfx = SpriteVFX.createAtBone(PlatformService.hashString(blastVfxData.spriteName), victorySkeleton.skeleton.findBone("blast4"), true, 1, victorySkeleton.skeleton.findBone("blast4").getScaleX(), blastEntityListener);
            if(vfx != null) {
                vfx.rotation = 0;
                ((ArrayList) blastEffects).add(vfx);
            }
        }
        else if (eventId == 50) {
            Entity vfx = SpriteVFX.createAtBone(PlatformService.hashString(blastVfxData.spriteName), victorySkeleton.skeleton.findBone("blast5"), true, 1, victorySkeleton.skeleton.findBone("blast5").getScaleX(), blastEntityListener);
            if(vfx != null) {
                vfx.rotation = 0;
                ((ArrayList) blastEffects).add(vfx);
            }
        }
        else if (eventId == 60) {
            Entity vfx = SpriteVFX.createAtBone(PlatformService.hashString(blastVfxData.spriteName), victorySkeleton.skeleton.findBone("blast6"), true, 1, victorySkeleton.skeleton.findBone("blast6").getScaleX(), blastEntityListener);
            if(vfx != null) {
                vfx.rotation = 0;
                ((ArrayList) blastEffects).add(vfx);
            }
        }
    }

    /**
     * Runs when an animation on either skeleton ends. Home has no return, so after entering view
     * 505 it still falls through to the idle selection below, as boss rush does. Next and watchAds
     * return early.
     */
    @Override
    public void onAnimationEnd(int trackIndex){
        if(trackIndex == homeClickId)
            Game.enterView(505);

        if(trackIndex == bossRushClickId) {
            LevelInfo.startBossRush();
            Game.enterView(gameView.viewId);
        }
        else if (trackIndex == nextClickId) {
            //for boss rush
            if (LevelInfo.isBossRush()) {
                LevelInfo.advanceBossRush();
                Game.enterView(gameView.viewId);
            }
            else if (LevelInfo.getCurrentLevel().getId() < 249 && !LevelInfo.getCurrentLevel().selectedFromMenu) {
                ratingShown = false;
                levelAdvanced = true;
                advanceToNextLevel(); //Navigate to next level if index is below 249

                // Runs after advanceToNextLevel has already entered the gameplay view.
                ScoreManager.reset();
                GameManager.showIntro = true;
            }
            else if (Game.randomLevelsOnGameComplete) {
                LevelInfo.startBonusMission();
                Game.enterView(gameView.viewId);
            }
            else {
                Game.enterView(502);
            }
            // Every next path disposes the bullet manager before returning.
            CustomBulletManager.getInstance().dispose();
            return;
        }
        else if (trackIndex == watchAdsClickId) {
            // The doubling itself happens in doubleRewardListener.onReward when the ad grants its
            // reward.
            Game.showRewardedAd("DoubleEarnedReward", doubleRewardListener, "LvlClrScrn-DoubleEarnedReward");
            return;
        }

        // The idle loop is chosen as boss rush while one is running, else boss-rush-unlocked once
        // the last unlocked level reaches Game.bossRushLevelCap, else plain.
        if (LevelInfo.isBossRush()) {
            uiSkeleton.setAnimationLooping(bossRushIdleId, true);
        } else if (LevelInfo.getLastUnlockedLevel() >= Game.bossRushLevelCap) {
            uiSkeleton.setAnimationLooping(levelClearBossRushIdleId, true);
        } else {
            uiSkeleton.setAnimationLooping(levelClearIdleId, true);
        }

        // This loop replaces the one-shot star animation that onPause starts.
        victorySkeleton.setAnimationLooping(PlatformService.hashString("victoryStarIdle"), true);
    }

    @Override
    public void onShow()
    {
    }

    /**
     * Records the level result and prepares the screen. It saves the profile, the streak and the
     * game data, caches assets and ads, stores stars and rank, picks the animations and decides
     * whether to show the rating prompt.
     */
    @Override
    public void onPause()
    {
        PlayerProfile.saveProfile();
        DynamicChanges.incrementStreak();
        GameData.save();
        if (Game.minLevelsBeforeAds != -999) {
            AssetsBundleManager.updateCacheAsync(LevelInfo.getMapFilePath(LevelInfo.getCurrentLevel()));
        }
        // The "middle" ad is only requested when it is neither loaded nor already loading, so
        // repeated calls do not stack requests.
        if (!Game.areAdsDisabled && !AdManager.isAdLoaded("middle") && !AdManager.isAdLoading("middle"))
            AdManager.cacheAd("middle");
        PowerUps.variantLevel = 1;
        readyToExit = false;

        ScoreManager.sendCurrencySource("levelClear", ScoreManager.getComboCount(), LevelInfo.getCurrentLevel().getLevelName());
        // The level's coins are stored with its result; its count stays for the cash and double coins.
        ScoreManager.setCoins(ScoreManager.getCoins());
        MusicManager.fadeOut();
        InputToGameMapper.setActive(true);
        // Both branches store stars as unseen count over unique kills times 100. Only a normal
        // level is also marked cleared and unlocks the next one, and only while its id is below
        // 249, the same cap that onAnimationEnd uses.
        if(LevelInfo.isBossRush()){
            LevelInfo.saveLevelStars((ScoreManager.getUnseenCount() / ScoreManager.getUniqueKills()) *100.0f);
        }else{
            LevelInfo.saveLevelStars((ScoreManager.getUnseenCount() / ScoreManager.getUniqueKills()) *100.0f);
            LevelInfo.getCurrentLevel().setCleared(true);
            if (LevelInfo.getCurrentLevel().getId() < 249) {
                LevelInfo.unlockNextLevel();
            }
        }

        // Resets the slide and progress, and selects phase 5 with a target of 190.
        slideCenter = GameManager.frameRate / 2;
        slidePos = 2.0f * (float)GameManager.frameRate;
        progress = 0;
        phase = 5;
        progressTarget = 190;
        // Rank comes from deaths and the accuracy truncated to an int.
        rank = InGameRankCalculater.calculateRank(ScoreManager.getDeaths(), (int)ScoreManager.accuracy.getAccuracy());

        // Best rank keeps the higher of the stored and new values, and the result is stored back.
        // A stored 6 with a new 8 saves 8; a new 4 keeps 6.
        bestRank = LevelInfo.getStarsOf(LevelInfo.getCurrentLevel());
        if(rank > bestRank){
            bestRank = rank;
        }
        LevelInfo.setLevelValue(LevelInfo.getCurrentLevel(), bestRank);

        Debug.log(" level RANK " + rank);
        Debug.log(" Best RANK " + bestRank);
        // The rank word picks the voice-over. Rank 6, for example, hashes
        // "audio/gui/appreciation/welldone".
        appreciationSound = PlatformService.hashString("audio/gui/appreciation/"+getRankWord(rank));

        if (LevelInfo.isBossRush()) {
            uiSkeleton.setAnimationLooping(bossRushIdleId, true);
        } else if (LevelInfo.getLastUnlockedLevel() >= Game.bossRushLevelCap) {
            uiSkeleton.setAnimationLooping(levelClearBossRushIdleId, true);
        } else {
            uiSkeleton.setAnimationLooping(levelClearIdleId, true);
        }

        // The star animation is named from the level's stored star count plus "Star" and plays
        // once. Its end reaches onAnimationEnd, which switches to the looping victoryStarIdle.
        victorySkeleton.setAnimationLooping(PlatformService.hashString(LevelInfo.getLevelStarsById(LevelInfo.getCurrentLevel().getId()) + "Star"), false);
        // The prompt appears only while the game is running and the level id is at least
        // Game.rateMeLevel. Each time it appears, the stored prompt count goes up by one; with
        // nothing stored, the first prompt stores 1.
        ratingShown = (PlatformService.isGameRunning() && LevelInfo.getCurrentLevel().getId() >= Game.rateMeLevel);
        if(ratingShown)
        {
            int rateAppPromptCount = Integer.parseInt(Storage.getString("rateAppPrompt", "0"));
            rateAppPromptCount++;

            Storage.putString("rateAppPrompt", "" + rateAppPromptCount);
        }
        // Errors while building or logging the Level_Clear event are caught and only logged.
        try {
            DictionaryKeyValue analytics = new DictionaryKeyValue();
            analytics.put("lives","NA");
            analytics.put("currency", ScoreManager.getCoins() + "");
            analytics.put("level", LevelInfo.getCurrentLevel().getLevelName() + "");
            analytics.put("unlockedLevel", LevelInfo.getLastUnlockedLevel() + 1);
            analytics.put("attempt", ViewGameplay.restartCount);
            analytics.put("dynamicDifficultyActive", DynamicChanges.isThresholdReached() + "");
            analytics.put("playerHpMultiplier", DynamicChanges.getPlayerHpMultiplier() + "");
            analytics.put("enemyHpMultiplier", DynamicChanges.getEnemyHpMultiplier() + "");
            analytics.put("currentStreak", DynamicChanges.streak + "");

            AnalyticsManager.logCustomEvent("Level_Clear", analytics, false);
        } catch (Exception e) {
            Debug.log("Error While Creating Analytics Level clear Event");
        }
    }

    /**
     * Builds the screen's state: both skeletons with their collision shapes, the ad listener, the
     * stat labels, the timers and the layout points. The constructor calls it before anything
     * reads those fields.
     */
    @Override
    public void onUpdate()
    {
        uiSkeleton = new SpineSkeleton(this, BitmapCacher.levelClearSkeletonResources);
        uiSkeleton.skeleton.setPosition(GameManager.frameRate / 2.0f, GameManager.screenHeight / 2.0f);
        uiCollision = new CollisionSpine(uiSkeleton.skeleton);
        // The victory skeleton is placed from victoryBone's world position, which is read only
        // after these updates.
        uiSkeleton.update();
        uiSkeleton.update();
        uiSkeleton.update();
        com.esotericsoftware.spine.Bone victoryBone = uiSkeleton.skeleton.findBone("victoryBone");
        victorySkeleton = new SpineSkeleton(this, BitmapCacher.victoryStarSkeletonResources);
        // With this screen as listener, its animation events and ends arrive in animationEvent and
        // onAnimationEnd.
        victorySkeleton.setAnimationListener(this);
        victorySkeleton.skeleton.setPosition(victoryBone.getWorldX(), victoryBone.getWorldY());
        victoryCollision = new CollisionSpine(victorySkeleton.skeleton);

        // Credits one extra copy of the level's coin count, then doubles that count, so the cash
        // drawn at the score bone reads double. For example, 150 earned gives 150 more coins and
        // then shows 300. The currency event sends the coins credited, and the flag set last hides
        // the button on the next onEnter.
        doubleRewardListener = new AdEventListener() {
            @Override
            public void onReward() {
                PlatformService.showMessageDialog(1, "Congratulations",
                        "Congratulations!! You earned " + ScoreManager.getComboCount() + " extra Coins.");
                ScoreManager.setCoins(ScoreManager.getCoins() + ScoreManager.getComboCount());
                ScoreManager.sendCurrencySource("levelClear_doubleCoins", ScoreManager.getComboCount(), LevelInfo.getCurrentLevel().getLevelName());
                ScoreManager.setComboCount(ScoreManager.getComboCount() * 2);
                ScreenLevelClear.setDoubleRewardGiven(ScreenLevelClear.this, true);
            }

            @Override
            public void onVideoUnavailable() {
            }

            @Override
            public void onNoInternet() {
            }
        };

        // Cleared so the next-level action can run again after a rebuild.
        levelAdvanced = false;
        SoundManager.stopAllSounds();

        // Fonts are only defaulted, so a font assigned before a rebuild is kept.
        if (font == null)
            font = Game.primaryFont;
        if (fallbackFont == null)
            fallbackFont = Game.tertiaryFont;

        // Row positions of the stats
        rowY = new float[6];
        // rowY[0] stays 0. Each later row adds rowSpacing + 7 to the row above.
        for (int i = 1; i < rowY.length; i++) {
            rowY[i] = rowY[i - 1] + rowSpacing + 7.0f;
        }

        statLabels = new String[6];
        statLabels[0] = "ACCURACY";
        statLabels[1] = "DEATHS";
        statLabels[2] = "ENEMIES KILLED";
        statLabels[3] = "MAX COMBO";
        statLabels[4] = "CASH EARNED";
        // The last row's label depends on Game.levelRewardEnabled.
        if (Game.levelRewardEnabled) {
            statLabels[5] = "LEVEL REWARD";
        } else {
            statLabels[5] = "GOLD EARNED";
        }

        tallyTimer = new Timer(1.0f);
        // A long duration, so once restarted it holds the stat counters frozen; see onEnter phase
        // 6.
        promptTimer = new Timer(50000.0f);
        titleTimer = new Timer(2.0f);
        screenCenter = new Point(GameManager.frameRate / 2, GameManager.screenHeight / 2);
        // The close button's position, at 80% across and 34% down the screen's dimensions.
        headerPoint = new Point(GameManager.frameRate * 0.8f, GameManager.screenHeight * 0.34f);
        // Five star targets, 74 units apart, on one row; they and the submit button stand at their
        // offsets from the screen's centre, where the prompt's base is drawn.
        ratingStar1Point = new Point(screenCenter.x - 189.0f, screenCenter.y + 50.0f);
        ratingStar2Point = new Point(screenCenter.x - 115.0f, screenCenter.y + 50.0f);
        ratingStar3Point = new Point(screenCenter.x - 41.0f, screenCenter.y + 50.0f);
        ratingStar4Point = new Point(screenCenter.x + 33.0f, screenCenter.y + 50.0f);
        ratingStar5Point = new Point(screenCenter.x + 107.0f, screenCenter.y + 50.0f);
        // Created already stopped.
        resultTimer = new Timer(2.0f);
        resultTimer.stop();
        // The submit button sits 2 left of the centre and 176 below it, under the stars.
        buttonPoint = new Point(screenCenter.x - 2.0f, screenCenter.y + 176.0f);
        buttonSelector = new ButtonSelector();
    }

    public int rank;
    public int bestRank;

    public static void initStatics(){

    }

    /**
     * Reloads remote configs, marks the current level cleared, selects the next level by id and
     * re-enters the gameplay view. Callers set levelAdvanced first so that it is not repeated.
     */
    public final void advanceToNextLevel(){
        RemoteConfigReader.loadConfigs();
        LevelInfo.getCurrentLevel().setCleared(true);
        LevelInfo.selectLevelById(LevelInfo.getNextLevel().getId());
        Game.enterView(gameView.viewId);
    }

    /**
     * Moves progress toward progressTarget. On every step where progress equals the target, the
     * tally and star timers are restarted again.
     */
    public final void updateTallyPhase() {
        advanceProgress();
        if (progress == progressTarget) {
            tallyTimer.restart();
            starTimer.restart();
        }
    }

    /**
     * Counts progress down to 0 in steps of 3. Once it reaches 0, it selects the next level and
     * re-enters the gameplay view.
     */
    public final void updateExitPhase() {
        progress = (int) Utility.approachValue((float) progress, 0.0f, 3.0f);
        if (progress == 0) {
            LevelInfo.selectLevelById(LevelInfo.getNextLevel().getId());
            Game.enterView(gameView.viewId);
        }
    }

    /**
     * Moves to the next level only when progress has reached its target, the level has not already
     * advanced, and markReadyToExit has been called.
     */
    public final void updateAdvancePhase(){
        if(countingActive){
            advanceProgress();
        }
        if(progress == progressTarget){
            if(!levelAdvanced){
                if(readyToExit){
                    ratingShown = false;
                    levelAdvanced = true;
                    advanceToNextLevel();
                }
            }
        }
    }

    /**
     * Once tallyTimer has stopped, slidePos is lerped by 0.3 toward slideCenter. While the timer
     * runs, it is ticked and stopped when it fires. The star sound plays independently of both
     * branches.
     */
    public final void updateSlideIn() {
        if (!tallyTimer.isRunning()) {
            BitmapCacher.spareBitmap16.getWidth();
            slidePos = Utility.lerp(slidePos, slideCenter, 0.3f);
            float diff = Math.abs(slidePos - slideCenter);
            int dir = diff < 0.3f ? -1 : diff == 0.3f ? 0 : 1;
        } else if (tallyTimer.tick()) {
            tallyTimer.stop();
        }

        // Stopping the timer after it fires keeps sound 370 from repeating until the timer is
        // restarted.
        if (starTimer.tick()) {
            starTimer.stop();
            SoundManager.playSound(370, false); //sound star
        }
    }

    /**
     * Lerps slidePos by 0.08 toward 1.3 times GameManager.frameRate.
     */
    public final void updateSlideOut() {
        BitmapCacher.spareBitmap16.getWidth();
        slidePos = Utility.lerp(slidePos, GameManager.frameRate * 1.3f, 0.08f);
        Math.abs(slidePos - GameManager.frameRate * 1.3f);
    }

    @Override
    public void draw(PolygonSpriteBatch g)
    {

    }

    /**
     * Draws in layers: black fill, centred background, both skeletons, text centred on bones, the
     * optional rating prompt over a dimming layer, and the blasts last so they sit on top.
     */
    @Override
    public void drawOverlay(PolygonSpriteBatch g)
    {
        // The fill starts at -20% and spans 140% in each direction, leaving a 20% margin on every
        // side.
        Bitmap.fillRect(g, -GameManager.frameRate * 0.2f, -GameManager.screenHeight * 0.2f, GameManager.frameRate * 1.4f, GameManager.screenHeight * 1.4f, 0, 0, 0, 255);

        Bitmap.drawBitmapScaled(g,BitmapCacher.spareBitmap18, (GameManager.frameRate / 2.0f) - (BitmapCacher.spareBitmap18.getWidth() / 2.0f), (GameManager.screenHeight / 2.0f) - (BitmapCacher.spareBitmap18.getHeight() / 2.0f), 1.0f);

        SpineSkeleton.draw(g, uiSkeleton.skeleton);
        SpineSkeleton.draw(g, victorySkeleton.skeleton);

        //Level
        String currentLevelStr = LevelInfo.getCurrentLevel().getDisplayNumber() + "";
        com.esotericsoftware.spine.Bone bns = uiSkeleton.skeleton.findBone("currentLevel");
        float lvlStrW = font.measureWidth(currentLevelStr);
        float lvlStrH = font.getLineHeight();
        font.drawAt(currentLevelStr, g, bns.getWorldX() - lvlStrW / 2f, bns.getWorldY() - lvlStrH / 2f);


        //Cash
        String cashStr = ScoreManager.getComboCount() + "";
        bns = uiSkeleton.skeleton.findBone("score");
        float cashStrW = font.measureWidth(cashStr);
        float cashStrH = font.getLineHeight();
        font.drawAt(cashStr, g, bns.getWorldX() - cashStrW / 2f, bns.getWorldY() - cashStrH / 2f);

        //Cash Text
        String cashTStr = GameStrings.cashText;
        bns = uiSkeleton.skeleton.findBone("score_text");
        float cashTStrW = font.measureWidth(cashTStr);
        float cashTStrH = font.getLineHeight();
        font.drawAt(cashTStr, g, bns.getWorldX() - cashTStrW / 2f, bns.getWorldY() - cashTStrH / 2f);

        //Enemies Text
        String enemiesTStr = GameStrings.enemiesKilledText;
        bns = uiSkeleton.skeleton.findBone("enemiesKilled");
        float enemiesTStrW = font.measureWidth(enemiesTStr);
        float enemiesTStrH = font.getLineHeight();
        font.drawAt(enemiesTStr, g, bns.getWorldX() - enemiesTStrW / 2f, bns.getWorldY() - enemiesTStrH / 2f);

        // Enemies
        String enemiesStr = (int)ScoreManager.getUnseenCount() + "/" + (int)ScoreManager.getUniqueKills();
        if(LevelInfo.isBossIndex(LevelInfo.getCurrentLevel().getId())){
            enemiesStr = "1/1";
        }
        else if(LevelInfo.isBossRush()) {
            enemiesStr = "Waves Cleared";
        }

        bns = uiSkeleton.skeleton.findBone("destroyed");
        float enemiesStrW = font.measureWidth(enemiesStr);
        float enemiesStrH = font.getLineHeight();
        font.drawAt(enemiesStr, g, bns.getWorldX() - enemiesStrW / 2f, bns.getWorldY() - enemiesStrH / 2f);

        // WatchAds
        bns = uiSkeleton.skeleton.findBone("watchAdsBone");
        // Drawn at 1.2 scale. The half-width and half-height offsets are scaled to match so the
        // label stays centred, and then it is raised 10 more.
        font.drawScaled(g, "Double Coins", bns.getWorldX() - font.measureWidth("Double Coins") / 2f * 1.2f, bns.getWorldY() - font.getLineHeight() / 2f * 1.2f - 10f, 1.2f);

        // VICTORY
        String victoryTStr = GameStrings.victoryText;
        bns = victorySkeleton.skeleton.findBone("victory");
        float victoryTStrW = Game.quaternaryFont.measureWidth(victoryTStr);
        float victoryTStrH = Game.quaternaryFont.getLineHeight();
        Game.quaternaryFont.drawScaled(g, victoryTStr, bns.getWorldX() - victoryTStrW / 2f, bns.getWorldY() - victoryTStrH / 2f, 1.0f);


        // Alpha 220 of 255 dims the panel behind the prompt.
        if (ratingShown) {
            Bitmap.fillRect(g, -GameManager.frameRate * 0.2f, -GameManager.screenHeight * 0.2f, GameManager.frameRate * 1.4f, GameManager.screenHeight * 1.4f, 0, 0, 0, 220);
            drawRatingStars(g);
        }

        for(int i = 0; i < blastEffects.size(); i++){
            blastEffects.get(i).drawBody(g, Point.ZERO);
        }
    }

    /**
     * Feeds all eight stats in order, 0 to 7. animateStat counts only the one whose index equals
     * soundStage, shows earlier ones at their full value and shows later ones as 0.
     */
    public final void updateStatCounters() {
        accuracyValue = animateStat(0, (int)ScoreManager.accuracy.getAccuracy(), accuracyValue);
        deathsValue = animateStat(1, ScoreManager.getDeaths(), deathsValue);
        enemiesValue = animateStat(2, ScoreManager.getPrimaryHits() + ScoreManager.getSecondaryHits(), enemiesValue);
        comboValue = animateStat(3, ComboManager.getMaxCombo(), comboValue);
        cashValue = animateStat(4, (int) ComboManager.getCashEarned(), cashValue);
        levelRewardValue = animateStat(5, levelRewardMax, levelRewardValue);
        rankRevealValue = animateStat(6, rank, rankRevealValue);
        bestRankValue = animateStat(7, bestRank, bestRankValue);
    }

    /**
     * Moves the current stat by lerp(value, max, 0.8), rounded up. Where lerp moves that fraction
     * of the gap, 0 toward 100 gives 80, then 96, then 99.2, which rounds up to 100 and finishes
     * the stat.
     */
    public final int animateStat(int type, int max, int value) {
        // While the pause timer runs, every stat keeps its value. The first tick that fires stops
        // the timer.
        if(statTimer.isRunning()){
            if(statTimer.tick()){
                statTimer.stop();
            }
        }
        else{
            if(type == soundStage) {
                float hem = Utility.lerp(value, max, 0.8f);
                int hemi = (int)Math.ceil(hem);
                // Finishing a stat starts the prompt timer if it is stat 7 in phase 6, plays the
                // appreciation voice-over at stage 7, moves soundStage on, swaps the counter loop
                // for the end sound 368, and starts the pause before the next stat.
                if(hemi >= max){
                    if(type == 7 && !promptTimer.isRunning() && phase == 6){
                        promptTimer.restart();
                    }
                    if(soundStage == 7) {
                        SoundManager.playSound(appreciationSound, false); //appreciation vo
                    }
                    soundStage++;
                    SoundManager.stopSound(367);
                    SoundManager.playSound(368, false); //counter sound end

                    statTimer.restart();
                    return max;
                } else{
                    // The loop sound is started only when the stored handle is no longer playing,
                    // so each stat keeps one loop running.
                    if(!SoundManager.isPlaying(367, soundHandle)){
                        soundHandle = SoundManager.playSound(367, true);//counter sound
                    }
                }
                return hemi;
            }
            else if(type > soundStage){
                return 0;
            }
            else{
                return max;
            }
        }
        return value;
    }

    /**
     * Moves progress toward progressTarget in steps of 3 and truncates the result to an int.
     */
    public final void advanceProgress() {
        float next = Utility.approachValue((float) progress, (float) progressTarget, 3.0f);
        progress = (int) next;
    }

    /**
     * The flag is true only during the teardown, so a nested call returns at once. It is reset to
     * false at the end, so a later release runs the teardown again. Each timer and point is
     * stopped or disposed, then nulled.
     */
    @Override
    public void release()
    {
        if (!disposed)
        {
            disposed = true;

        if(tallyTimer!=null)
            tallyTimer.clearBusy();
        tallyTimer = null;

        if(promptTimer!=null)
            promptTimer.clearBusy();
        promptTimer = null;

        if(starTimer!=null)
            starTimer.clearBusy();
        starTimer = null;

        if(statTimer!=null)
            statTimer.clearBusy();
        statTimer = null;

        // The reward skeleton resources are disposed here, unlike the timers, which are only
        // cleared.
        if(rewardSkeletonRes!=null)
            rewardSkeletonRes.dispose();
        rewardSkeletonRes = null;

        if(titleTimer!=null)
            titleTimer.clearBusy();
        titleTimer = null;


        if(screenCenter!=null)
            screenCenter.dispose();
        screenCenter = null;

        if(ratingStar1Point!=null)
            ratingStar1Point.dispose();
        ratingStar1Point = null;

        if(ratingStar2Point!=null)
            ratingStar2Point.dispose();
        ratingStar2Point = null;

        if(ratingStar3Point!=null)
            ratingStar3Point.dispose();
        ratingStar3Point = null;

        if(ratingStar4Point!=null)
            ratingStar4Point.dispose();
        ratingStar4Point = null;

        if(ratingStar5Point!=null)
            ratingStar5Point.dispose();
        ratingStar5Point = null;

        if(resultTimer!=null)
            resultTimer.clearBusy();
        resultTimer = null;

        if(buttonPoint!=null)
            buttonPoint.dispose();
        buttonPoint = null;

        // The base class teardown runs after this screen's own fields are cleared.
        super.release();
        disposed = false;
        }
    }

    /**
     * Hands this screen's fields to Deallocator.
     */
    @Override
    public void deallocate()
    {
        Deallocator.deallocateFields(this, null, false);
    }

    /**
     * Lets updateAdvancePhase move to the next level once progress reaches its target.
     */
    public static void markReadyToExit() {
        readyToExit = true;
    }

    public static void setGameFlagOn() {
        Game.isSplashShown = true;
    }

    /**
     * Returns the value passed in, so callers can use the call inline. The rewarded-ad listener
     * uses it to set the flag on this screen.
     */
    public static boolean setDoubleRewardGiven(ScreenLevelClear screen, boolean doubleRewardAlreadyGiven) {
        screen.doubleRewardGiven = doubleRewardAlreadyGiven;
        return doubleRewardAlreadyGiven;
    }

    @Override
    public void onMessage(String msg){
    }

    @Override
    public void onCommand(int cmd, int arg, String params[]){
    }

    /**
     * Forwards keys to buttonSelector. Key 118 then taps the selected button at its screen
     * position through onPointerUp, which starts its click animation or, with the prompt open,
     * presses a star, submit or close.
     */
    @Override
    public void onKeyPressed(int keyCode) {
        if (buttonSelector != null) {
            buttonSelector.onKeyPressed(keyCode);

            if(keyCode == 118) {
                if(buttonSelector.getSelectedButton() != null) {
                    onPointerUp(0, (int) buttonSelector.getSelectedButton().getScreenX(), (int) buttonSelector.getSelectedButton().getScreenY());
                }
            }
        }
    }

    /**
     * Releasing key 118 drags at the selected button, which sends the rating when that button is
     * submit.
     */
    @Override
    public void onKeyReleased(int keyCode) {
        if (buttonSelector != null) {
            buttonSelector.onKeyReleased(keyCode);
            if(keyCode == 118) {
                if(buttonSelector.getSelectedButton() != null) {
                    onPointerDrag(0, (int) buttonSelector.getSelectedButton().getScreenX(), (int) buttonSelector.getSelectedButton().getScreenY());
                }
            }
        }
    }

    /**
     * Pointer moves are passed to the selector's onKeyRepeat as coordinates.
     */
    @Override
    public void onPointerMoved(int x, int y) {
        if (buttonSelector != null) {
            buttonSelector.onKeyRepeat(x, y);
        }
    }

    @Override
    public void onResume()
    {
    }

    @Override
    public void onPointerDown(int ID, int pX, int pY)
    {
    }


    /**
     * Frame 0 is the normal bitmap and frame 1 the pressed one. onPointerUp calls nextFrame to
     * switch.
     */
    public final GUIObject createSubmitButton() {
        Bitmap[] bitmaps = {BitmapCacher.submitBitmap, BitmapCacher.submitPressedBitmap};
        return GUIObject.createFrames(1, (int)buttonPoint.x, (int)buttonPoint.y, bitmaps);
    }

    /**
     * The hit box starts at point.x on the left and is centred vertically on point.y. Edges are
     * excluded: at (100, 200) with a 64x64 bitmap, x must be in (100, 164) and y in (168, 232).
     */
    public final boolean isPointInside(int pX, int pY, Point point, Bitmap bmp) {
        return pX > point.x && pX < point.x + bmp.getWidth() && pY > point.y - bmp.getHeight() / 2 && pY < point.y + bmp.getHeight() / 2;
    }

    /**
     * Only records the choice and plays the click. Nothing is sent until submit.
     */
    public final void setRating(int stars) {
        ratingStars = stars;
        Game.playButtonSound();
    }

    public final void hideRating() {
        ratingShown = false;
    }

    /**
     * Sends the same fields as the RateApp event, under the name BadRating. Failures are only
     * logged.
     */
    public final void logBadRating() {
        try {
            DictionaryKeyValue analytics = new DictionaryKeyValue();
            analytics.put("UserRating", ratingStars + "");
            analytics.put("currency", ScoreManager.getCoins());
            analytics.put("unlockedLevel", LevelInfo.getLastUnlockedLevel() + 1);
            analytics.put("promptCount", Storage.getString("rateAppPrompt", "1"));
            AnalyticsManager.logCustomEvent("BadRating", analytics, false);
        } catch (Exception e) {
            Debug.log("Error while logging event");
        }
    }

    /**
     * The base is centred on screenCenter. Star n is drawn full when ratingStars is above n - 1,
     * so a rating of 3 fills the first three stars and leaves two empty.
     */
    public final void drawRatingStars(PolygonSpriteBatch g) {

        Bitmap.drawBitmap(g, BitmapCacher.rateUsBaseBitmap, screenCenter.x - BitmapCacher.rateUsBaseBitmap.getWidth() / 2, screenCenter.y - BitmapCacher.rateUsBaseBitmap.getHeight() / 2);

        if (ratingStars > 0) {
            Bitmap.drawBitmap(g, BitmapCacher.reviewFullBitmap, ratingStar1Point.x, ratingStar1Point.y);
        } else {
            Bitmap.drawBitmap(g, BitmapCacher.reviewEmptyBitmap, ratingStar1Point.x, ratingStar1Point.y);
        }

        if (ratingStars > 1) {
            Bitmap.drawBitmap(g, BitmapCacher.reviewFullBitmap, ratingStar2Point.x, ratingStar2Point.y);
        } else{
            Bitmap.drawBitmap(g, BitmapCacher.reviewEmptyBitmap, ratingStar2Point.x, ratingStar2Point.y);
        }

        if (ratingStars > 2) {
            Bitmap.drawBitmap(g, BitmapCacher.reviewFullBitmap, ratingStar3Point.x, ratingStar3Point.y);
        } else {
            Bitmap.drawBitmap(g, BitmapCacher.reviewEmptyBitmap, ratingStar3Point.x, ratingStar3Point.y);
        }

        if (ratingStars > 3) {
            Bitmap.drawBitmap(g, BitmapCacher.reviewFullBitmap, ratingStar4Point.x, ratingStar4Point.y);
        } else {
            Bitmap.drawBitmap(g, BitmapCacher.reviewEmptyBitmap, ratingStar4Point.x, ratingStar4Point.y);
        }

        if (ratingStars > 4) {
            Bitmap.drawBitmap(g, BitmapCacher.reviewFullBitmap, ratingStar5Point.x, ratingStar4Point.y);
        } else{
            Bitmap.drawBitmap(g, BitmapCacher.reviewEmptyBitmap, ratingStar5Point.x, ratingStar5Point.y);
        }

        // Buttons are drawn last so they sit above the base and the stars.
        submitButton.render(g);
        closeButton.render(g);
    }

    /**
     * Ranks 3 to 10 map to fixed words. Ranks 9 and 10 pick one of two words by whether randomInt
     * is even. Any other rank uses InGameRankCalculater.getRankKey. The word completes the
     * voice-over path in onPause.
     */
    public final String getRankWord(int rank){
        if(rank == 3 || rank == 4){
            return "victory";
        }
        else if (rank == 5 || rank == 6){
            return "welldone";
        }
        else if (rank == 7 || rank == 8){
            return "awesome";
        }
        else if (rank == 9){
            return PlatformService.randomInt() % 2 == 0 ? "epic" : "incredible";
        }
        else if (rank == 10){
            return PlatformService.randomInt() % 2 == 0 ? "perfect" : "flawless";
        }
        else{
            return InGameRankCalculater.getRankKey(rank);
        }

    }
}
