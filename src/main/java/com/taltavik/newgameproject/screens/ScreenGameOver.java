/*
 * Shows the level-failed screen. It builds a Spine button skeleton and a star skeleton placed at
 * one of its bones, then draws the level number, combo count, unseen count and labels at named
 * bones over a black backdrop and a centred bitmap. A pointer or key hit on a named box starts a
 * one-shot animation, and onAnimationEnd then restarts the level, leaves gameplay or starts a
 * rewarded ad. The static flags gameResumed and resumePending are shared between resumeGame,
 * onEnter, onCommand and onPause. onPause resets run state and logs a failure analytics event, and
 * release disposes what onUpdate created.
 */
package com.taltavik.newgameproject.screens;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Deallocator;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.DynamicChanges;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.GameOverStaminaPopUp;
import com.taltavik.newgameproject.GameStrings;
import com.taltavik.newgameproject.GunSlotAndEquip;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.PowerUps;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.bullets.CustomBulletManager;
import com.taltavik.newgameproject.menu.AdEventListener;
import com.taltavik.newgameproject.menu.ButtonSelector;
import com.taltavik.newgameproject.menu.GUIData;
import com.taltavik.newgameproject.player.PlayerInventory;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.shop.ShopManagerV2;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.Storage;
import com.taltavik.platform.inputmapping.InputToGameMapper;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;

import com.esotericsoftware.spine.Bone;

public class ScreenGameOver extends Screen {

    /**
     * Guards the reward claim in resumeGame so it runs once until the constructor, onUpdate or
     * onPause clears this flag.
     */
    public static boolean gameResumed = false;
    /**
     * Set by resumeGame and consumed by onEnter, which plays the resume-click animation and clears
     * it; onCommand and onPause also clear it.
     */
    public static boolean resumePending = false;
    public SpineSkeleton mainSkeleton;
    public CollisionSpine mainCollision;
    public Bitmap background;
    public SkeletonResources skeletonResources;
    public static GameFont font;
    public GameFont tipFont;
    public TipMessage tipMessage;
    public SpineSkeleton victorySkeleton;
    public CollisionSpine victoryCollision;
    public boolean playStarAnim;
    /**
     * Hash of the ad-button click animation name, compared in onAnimationEnd to decide when to
     * start the rewarded ad.
     */
    public int watchAdsClickId = PlatformService.hashString("watchAdsClick");
    /**
     * Set by the ad listener's onReward; while true, onEnter moves watchAdsBone to (1000, 1000),
     * and onPause restores its setup pose before clearing the flag.
     */
    public boolean adAvailable;
    public GameOverStaminaPopUp staminaPopUp;
    public AdEventListener adListener;

    /**
     * onUpdate must run before addFromSpine, because it creates mainCollision, which the selector
     * reads its buttons from. The tip message sits at 1% of frameRate horizontally and 90% of
     * screenHeight vertically.
     */
    public ScreenGameOver(int index, GameView gameView) {
        super(index, gameView, "ScreenGameOver");
        gameResumed = false;
        staminaPopUp = new GameOverStaminaPopUp();
        SoundManager.loadGameOverSounds();
        onUpdate();
        tipFont = Game.tertiaryFont;
        tipMessage = TipMessage.create(tipFont, (int) (GameManager.frameRate * 0.01f), (int) (GameManager.screenHeight * 0.9f));
        tipMessage.title = "Tip : ";
        buttonSelector = new ButtonSelector();
        buttonSelector.addFromSpine(mainCollision, true);
    }

    /**
     * Claims the level reward only on the first call after gameResumed was cleared. Repeated calls
     * only set resumePending again, and the resume animation is played later by onEnter.
     */
    public static void resumeGame() {
        if (!gameResumed)
            PlayerProfile.onRewardClaimed(LevelInfo.getCurrentLevel().getId());

        resumePending = true;
        gameResumed = true;
    }

    /**
     * Does nothing while gun slot 0 is empty; otherwise it points GUIData at the key of the
     * player's equipped item.
     */
    public static void openEquipment() {
        if (GunSlotAndEquip.getSlot(0) == null)
            return;

        GUIData.setCurrentData(PlayerInventory.getEquippedItem(ViewGameplay.playerQuery.getPlayer()).key);
    }

    /**
     * The resume and level-select boxes do not act here; each starts a play-once animation, and
     * onAnimationEnd performs the action when it finishes. resume_box instead defers to onEnter
     * through resumePending.
     */
    @Override
    public void onPointerUp(int pId, int x, int y) {
        String clickedButton = mainCollision.getBoxNameAt(x, y);

        if (clickedButton.equals("resume_box"))
            resumeGame();

        if (clickedButton.equals("LevelSelect_box")) {
            mainSkeleton.setAnimation(Constants.gameOverAnimation.levelSelectClick, 1);
        }

        if (clickedButton.equals("watchAds_box")) {
            mainSkeleton.setAnimation(watchAdsClickId, 1);
        }
    }

    /**
     * Acts only on first launch, and only for boundingbox3: it plays a sound, swaps the upgrade
     * attachment and restarts the level at once, with no animation in between. onKeyReleased also
     * reaches this with the selected button's position.
     */
    @Override
    public void onPointerDrag(int pId, int x, int y) {
        String clickedButton = mainCollision.getBoxNameAt(x, y);
        if (PlayerProfile.firstLaunch) {
            if (clickedButton.equals("boundingbox3")) {
                SoundManager.playSound(157, false);
                mainSkeleton.skeleton.setAttachment("upgradePressed", "upgradePressed");
                ViewGameplay.restartLevel(true);
            }
        }
    }

    /**
     * The ad button is moved aside here after a reward, and a pending resume is turned into its
     * click animation exactly once. The skeleton is re-centred and both skeletons and collisions
     * are updated before drawing. Outside first launch the upgrade attachment is cleared.
     */
    @Override
    public void onEnter() {
        if (adAvailable) mainSkeleton.skeleton.findBone("watchAdsBone").setPosition(1000.0f, 1000.0f);
        if (buttonSelector != null) buttonSelector.update();
        if (resumePending) {
            mainSkeleton.setAnimation(Constants.gameOverAnimation.resumeClick, 1);
            resumePending = false;
        }
        mainSkeleton.skeleton.setX(GameManager.frameRate / 2);
        mainSkeleton.skeleton.setY(GameManager.screenHeight / 2);

        mainCollision.update();
        mainSkeleton.update();
        victorySkeleton.update();
        victoryCollision.update();
        if (!PlayerProfile.firstLaunch) mainSkeleton.skeleton.setAttachment("upgrade", null);
    }

    /**
     * Any command cancels a pending resume; only command 2006 with param 0 buys the item.
     */
    @Override
    public void onCommand(int command, int param, String message[]) {

        resumePending = false;
        if (command == 2006) {
            if (param == 0) {
                ShopManagerV2.purchaseItem("CashPack2", 100, 2);
            }
        }
    }

    /**
     * The view switch happens before the bullet manager is disposed.
     */
    public final void exitGameplay() {
        Game.enterView(505);
        CustomBulletManager.getInstance().dispose();
    }

    @Override
    public void deallocate() {
        staminaPopUp.deallocate();
        Deallocator.deallocate(this, null, false);
    }

    public boolean disposed = false;

    /**
     * The disposed flag stops a nested call from disposing the same objects twice while this one
     * runs. Each resource is nulled after disposal, so a later call skips it. The shared
     * spareBitmap18 loaded by onUpdate is freed here as well. The flag is reset at the end, so a
     * later release after onUpdate runs again.
     */
    @Override
    public void release() {
        if (disposed) return;
        disposed = true;
        if (staminaPopUp != null) staminaPopUp.dispose();
        staminaPopUp = null;
        if (mainCollision != null) mainCollision.dispose();
        mainCollision = null;
        if (background != null) background.dispose();
        background = null;
        if (tipMessage != null) tipMessage.release();
        tipMessage = null;
        if (skeletonResources != null) skeletonResources.dispose();
        skeletonResources = null;
        if (mainSkeleton != null) mainSkeleton.dispose();
        mainSkeleton = null;
        if (victoryCollision != null) victoryCollision.dispose();
        victoryCollision = null;
        if (victorySkeleton != null) victorySkeleton.dispose();
        victorySkeleton = null;
        if (BitmapCacher.spareBitmap18 != null) BitmapCacher.spareBitmap18.dispose();
        BitmapCacher.spareBitmap18 = null;
        super.release();
        disposed = false;
    }

    /**
     * The ad-click animation only opens the rewarded ad. Any other animation first sets the star
     * skeleton's animation, then acts on the resume or level-select click.
     */
    @Override
    public void onAnimationEnd(int animation) {
        if (animation == watchAdsClickId) {
            Game.showRewardedAd("DoubleEarnedReward", adListener, "GameOverScrn-DoubleEarnedReward");
        } else {
            // playStarAnim is one-shot: the stored star count for the current level (default "0")
            // is parsed and hashed with "Star", so a stored 2 plays "2Star" once. Otherwise the
            // idle star animation loops.
            if (playStarAnim) {
                playStarAnim = false;
                int starEarnedAnimation = PlatformService.hashString(Integer.parseInt(Storage.getString("LevelStarInfo_LevelCurrent" + LevelInfo.getCurrentLevel().getDisplayNumber(), "0")) + "Star");
                victorySkeleton.setAnimationLooping(starEarnedAnimation, false);

            } else {
                victorySkeleton.setAnimationLooping(PlatformService.hashString("victoryStarIdle"), true);
            }
            // Resume restarts the level (false) and disposes bullets, while level select records
            // the exit and leaves gameplay.
            if (animation == Constants.gameOverAnimation.resumeClick) {
                ViewGameplay.restartLevel(false);
                CustomBulletManager.getInstance().dispose();
            } else if (animation == Constants.gameOverAnimation.levelSelectClick) {
                PlayerProfile.onLevelExit();
                exitGameplay();
            }
        }
    }

    /**
     * Called when the screen opens on failure: it clears the streak, power-up variant, resume
     * flags and ad state, and starts the failure sound and idle loop.
     */
    @Override
    public void onPause() {
        DynamicChanges.resetStreak();
        PowerUps.variantLevel = 1; // reset power up to normal

        InputToGameMapper.setEnabled(true);
        gameResumed = false;
        resumePending = false;
        if (adAvailable) mainSkeleton.skeleton.findBone("watchAdsBone").setToSetupPose();
        adAvailable = false;
        PlayerProfile.resetLivesForLevel();
        SoundManager.stopAllSounds();
        MusicManager.fadeOut();
        SoundManager.playSound(151, false);
        mainSkeleton.setAnimation(Constants.gameOverAnimation.levelFailedIdle, -1);
        // First launch preselects boundingbox3. Otherwise that button is removed from the selector
        // and boundingbox1 is selected.
        if (PlayerProfile.firstLaunch) {
            buttonSelector.forceSelectByName("boundingbox3");
        } else {
            buttonSelector.removeButtonNamed("boundingbox3");
            buttonSelector.forceSelectByName("boundingbox1");
        }

        victorySkeleton.setAnimationLooping(PlatformService.hashString("defeatStarIdle"), true);

        // Any exception while collecting or sending the analytics fields only logs a debug line,
        // so it cannot interrupt showing the screen.
        try {
            DictionaryKeyValue dictionaryKeyValue = new DictionaryKeyValue();

            dictionaryKeyValue.put("lives", "NA");
            dictionaryKeyValue.put("playerPosition", ViewGameplay.playerQuery.getPlayer().position);
            dictionaryKeyValue.put("currency", "" + ScoreManager.getCoins());
            dictionaryKeyValue.put("level", "" + LevelInfo.getCurrentLevel().getLevelName());
            dictionaryKeyValue.put("unlockedLevel", LevelInfo.getLastUnlockedLevel() + 1);
            dictionaryKeyValue.put("attempt", ViewGameplay.restartCount);
            dictionaryKeyValue.put("dynamicDifficultyActive", "" + DynamicChanges.isThresholdReached());
            dictionaryKeyValue.put("playerHpMultiplier", "" + DynamicChanges.getPlayerHpMultiplier());
            dictionaryKeyValue.put("enemyHpMultiplier", "" + DynamicChanges.getEnemyHpMultiplier());
            dictionaryKeyValue.put("currentStreak", "" + DynamicChanges.streak);
            AnalyticsManager.logCustomEvent("Level_Fail", dictionaryKeyValue, false);
        } catch (Exception x) {
            Debug.v("Error While Creating Analytics View gamePlay Event");
        }

    }

    /**
     * Rebuilds both skeletons from scratch each call. skeletonResources is kept if it already
     * exists, but the main skeleton, its collision, spareBitmap18 and the listener are replaced.
     */
    @Override
    public void onUpdate() {
        gameResumed = false;
        if (skeletonResources == null) skeletonResources = new SkeletonResources("Images/GUI/GameOverScreen/", 1.0f);
        mainSkeleton = new SpineSkeleton(this, skeletonResources);
        mainCollision = new CollisionSpine(mainSkeleton.skeleton);
        mainSkeleton.setAnimationLooping(Constants.gameOverAnimation.levelFailedIdle, true);
        mainSkeleton.skeleton.setX(GameManager.frameRate / 2);
        mainSkeleton.skeleton.setY(GameManager.screenHeight / 2);
        BitmapCacher.spareBitmap18 = new Bitmap("Images/GUI/LevelClearScreen/SCREEN");
        font = Game.tertiaryFont;
        // victoryBone's world position is read only after these updates, so the star skeleton is
        // placed from the updated main skeleton.
        mainSkeleton.update();
        mainSkeleton.update();
        mainSkeleton.update();
        mainSkeleton.update();
        Bone victoryPostion = mainSkeleton.skeleton.findBone("victoryBone");
        victorySkeleton = new SpineSkeleton(this, BitmapCacher.victoryStarSkeletonResources);
        victorySkeleton.skeleton.setPosition(victoryPostion.getWorldX(), victoryPostion.getWorldY());
        victoryCollision = new CollisionSpine(victorySkeleton.skeleton);

        // Only onReward does anything; no-internet and unavailable-video events are ignored.
        adListener = new AdEventListener() {
            @Override
            public void onNoInternet() {

            }

            @Override
            public void onReward() {
                PlatformService.showMessageDialog(1, "Congratulations",
                        "Congratulations!! You earned " + ScoreManager.getComboCount() + " extra Coins.");
                // Adds the combo count to the coins, then doubles the combo count. For example,
                // coins 200 and combo 50 give coins 250 and combo 100, and the doubled value is
                // then drawn as the score.
                ScoreManager.setCoins(ScoreManager.getCoins() + ScoreManager.getComboCount());
                ScoreManager.sendCurrencySource("gameOver_doubleCoins", ScoreManager.getComboCount(), LevelInfo.getCurrentLevel().getLevelName());
                ScoreManager.setComboCount(ScoreManager.getComboCount() * 2);
                // Makes onEnter move the ad button aside so the reward cannot be requested again
                // from this screen.
                adAvailable = true;
            }

            @Override
            public void onVideoUnavailable() {

            }
        };
    }

    /**
     * Key 118 is treated as a press on the selected button: onPointerUp is called with that
     * button's screen coordinates, so it takes the same path as a touch.
     */
    @Override
    public void onKeyPressed(int keyCode) {
        if (buttonSelector != null) {
            buttonSelector.onKeyPressed(keyCode);
            if (keyCode == 118) {
                if (buttonSelector.getSelectedButton() != null)
                    onPointerUp(0, (int) buttonSelector.getSelectedButton().getScreenX(), (int) buttonSelector.getSelectedButton().getScreenY());
            }
        }
    }

    /**
     * Key 118 on release replays the selected button through onPointerDrag, which only matters on
     * first launch.
     */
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

    /**
     * Pointer movement is forwarded to the selector as a key repeat at the pointer position.
     */
    @Override
    public void onPointerMoved(int x, int y) {
        if (buttonSelector != null) buttonSelector.onKeyRepeat(x, y);
    }

    public static void initStatics() {

    }

    @Override
    public void onPointerDown(int pId, int x, int y) {

    }

    @Override
    public void onMessage(String message) {

    }

    @Override
    public void onShow() {

    }

    @Override
    public void onResume() {

    }

    /**
     * Only the polygon map is drawn here; all screen content is in drawOverlay.
     */
    @Override
    public void draw(com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch gc) {
        PolygonMap.getInstance().render(gc);
    }

    /**
     * The black rectangle starts at -20% and spans 140% of frameRate and screenHeight, so it
     * reaches past every edge. The bitmap is centred, and the skeletons and selector are drawn
     * before the text so the labels sit on top.
     */
    @Override
    public void drawOverlay(com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch gc) {
        Bitmap.fillRect(gc, -GameManager.frameRate * 0.2f, -GameManager.screenHeight * 0.2f, GameManager.frameRate * 1.4f, GameManager.screenHeight * 1.4f, 0, 0, 0, 255);
        Bitmap.drawBitmapScaled(gc, BitmapCacher.spareBitmap18, (GameManager.frameRate / 2.0f) - BitmapCacher.spareBitmap18.getWidth() / 2.0f, (GameManager.screenHeight / 2.0f) - BitmapCacher.spareBitmap18.getHeight() / 2.0f, 1f);
        SpineSkeleton.draw(gc, mainSkeleton.skeleton);
        SpineSkeleton.draw(gc, victorySkeleton.skeleton);

        if (buttonSelector != null) buttonSelector.render(gc);
        // Each label is centred on its bone: x is the bone's world X minus half the text width,
        // and y is the bone's world Y minus half the line height. For example, a 40-pixel-wide
        // string at bone X 300 starts at 280.
        String currentLevel = "" + LevelInfo.getCurrentLevel().getDisplayNumber();
        float c = font.measureWidth(currentLevel);
        Bone currLevelBone = mainSkeleton.skeleton.findBone("currentLevel");
        font.drawAt(currentLevel, gc, currLevelBone.getWorldX() - c / 2, currLevelBone.getWorldY() - font.getLineHeight() / 2.0f);

        String score = ScoreManager.getComboCount() + "";
        float w1 = font.measureWidth(score);
        Bone scoreBone = mainSkeleton.skeleton.findBone("score");
        font.drawAt(score, gc, scoreBone.getWorldX() - w1 / 2, scoreBone.getWorldY() - font.getLineHeight() / 2.0f);

        String scoreText = GameStrings.cashText;
        float w2 = font.measureWidth(scoreText);
        Bone scoreTextBone = mainSkeleton.skeleton.findBone("score_text");
        font.drawAt(scoreText, gc, scoreTextBone.getWorldX() - w2 / 2, scoreTextBone.getWorldY() - font.getLineHeight() / 2.0f);

        // The unseen count is truncated to int before display.
        String destroyed = (int) ScoreManager.getUnseenCount() + "";
        float w3 = font.measureWidth(destroyed);
        Bone destroyedBone = (mainSkeleton.skeleton.findBone("destroyed"));
        font.drawAt(destroyed, gc, destroyedBone.getWorldX() - w3 / 2, destroyedBone.getWorldY() - font.getLineHeight() / 2.0f);

        Bone watchAdsBone = mainSkeleton.skeleton.findBone("watchAdsBone");
        float w9 = font.measureWidth("Double Coins");
        font.drawAt("Double Coins", gc, watchAdsBone.getWorldX() - w9 / 2, watchAdsBone.getWorldY() - font.getLineHeight() / 2.0f);

        String levelText = GameStrings.enemiesKilledText;
        float w8 = font.measureWidth(levelText);
        Bone killedText = mainSkeleton.skeleton.findBone("enemiesKilled");
        font.drawAt(levelText, gc, killedText.getWorldX() - w8 / 2, killedText.getWorldY() - font.getLineHeight() / 2.0f);

        // The defeated text is drawn at scale 0.8, and both centring offsets are also scaled by
        // 0.8 to match the smaller text.
        String str = GameStrings.defeatedText;
        Bone defeatTextBone = victorySkeleton.skeleton.findBone("defeated");
        Game.primaryFont.drawScaled(gc, str, defeatTextBone.getWorldX() - Game.primaryFont.measureWidth(str) / 2.0f * 0.8f, defeatTextBone.getWorldY() - Game.primaryFont.getLineHeight() / 2.0f * 0.8f, 0.8f);
    }

}
