/*
 * Runs the level-failure results screen. It builds a Spine-driven panel, logs a failure analytics
 * event on entry and draws the level number, earned coins and kill count at named bone positions.
 * Taps go to resume, level select, an upgrade restart or a rewarded video. The constructor calls
 * onPause, which lazily creates the atlas, both animators and the hit areas, so onEnter, reset and
 * paintOverlay can use them afterwards. Most buttons only start a one-shot animation, and the real
 * action runs in onAnimationComplete when it ends. The static flags shouldAutoResumeLevel and
 * hasEarnedDoubleCoins let requestResume queue a resume from outside, and the next reset call
 * picks it up.
 */
package app.gameover;

import app.bullet.GameRuntime;
import app.data.EventParams;
import app.debug.Debug;
import app.level.Checkpoint;
import app.level.Clock;
import app.mapentity.ButtonListener;
import app.mapentity.DeathEffect;
import app.mapentity.WidgetGroup;
import app.popup.PopupManager;
import app.skin.SkinSettings;
import app.touch.HitArea;
import app.util.Storage;
import app.util.StringIds;
import app.view.GameplayView;
import analytics.AnalyticsManager;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.BaseScreen;
import com.taltavik.gamemanager.BitmapFont;
import com.taltavik.gamemanager.GameCanvas;
import com.taltavik.gamemanager.GameEngine;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.DynamicDifficulty;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.newgameproject.GameBootstrap;
import com.taltavik.newgameproject.GameSession;
import com.taltavik.newgameproject.LevelController;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.LocalizedText;
import com.taltavik.newgameproject.PlayerManager;
import com.taltavik.newgameproject.PowerUp;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.TriggerEffect;
import com.taltavik.newgameproject.constants.GAME_SCREEN_STATES;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpineAnimator;
import com.taltavik.platform.inputmapping.InputMapper;

public class GameOverScreen extends BaseScreen {
    /**
     * Static, assigned when onPause first builds the animators; paintOverlay draws every
     * mainAnimation label with it.
     */
    public static BitmapFont textFont;
    public boolean disposed = false;

    public Bitmap background;
    public HitArea buttonMenu;

    public SkinSettings gameOverAtlas;
    public SpineAnimator mainAnimation, victoryAnimation;
    public HitArea victoryButtons;

    /**
     * Set by requestResume and consumed by reset, which plays the RESUME animation once and clears
     * it; onEnter and onCommand also clear it.
     */
    public static boolean shouldAutoResumeLevel;
    /**
     * Set when the doubled-coins reward is granted and never cleared in this class; reset checks
     * it every frame to adjust the watchAdsBone bone.
     */
    public boolean watchAdsDisabled;
    /**
     * Cleared by the constructor, onEnter and onPause. Only the first requestResume call after a
     * clear calls Clock.resumeFrom.
     */
    public static boolean hasEarnedDoubleCoins = false;
    public TipLabel tipFont;
    public BitmapFont font;
    /**
     * Replaced with a new listener on every onPause; it is handed to the rewarded video that
     * starts when the watchAdsClick animation completes.
     */
    public ButtonListener liveListener;
    public TriggerEffect triggerEffect;


    public GameOverScreen(int id, GameCanvas view){
        super(id,view,"ScreenGameOver");
        hasEarnedDoubleCoins = false;

        triggerEffect = new TriggerEffect();
        SoundManager.reset();
        // Must run before the loader is set up, because it creates buttonMenu, which the loader
        // registers below.
        onPause();
        font = GameBootstrap.font2;
        // Position comes from the same GameManager values that paintOverlay halves to centre the
        // screen bitmap; with 1280 and 720 the tip sits at (12, 648).
        tipFont = TipLabel.create(font, (int) (GameManager.frameCounter * 0.01f), (int) (GameManager.stateCounter * 0.9f));
        tipFont.prefix = "Tip : ";

        loader = new WidgetGroup();
        loader.addHitArea(buttonMenu,true);
    }


    @Override
    public void dispose() {
        // Guards against disposing twice while already disposing
        if(disposed) return;
        disposed = true;
        // Each resource is released and then nulled, so onPause's null checks rebuild the atlas
        // and animators if the screen is used again.
        if(triggerEffect != null)triggerEffect.dispose();triggerEffect = null;
        if(buttonMenu != null)buttonMenu.dispose();buttonMenu = null;
        if(background != null)background.dispose();background = null;

        if(tipFont != null) tipFont.dispose();tipFont = null;

        if(gameOverAtlas!=null) gameOverAtlas.dispose();gameOverAtlas=null;
        if(mainAnimation!=null) mainAnimation.dispose();mainAnimation=null;
        if(victoryAnimation!=null) victoryAnimation.dispose();victoryAnimation=null;
        if(victoryButtons!=null) victoryButtons.dispose();victoryButtons=null;

        // The base class is disposed only after this screen's own resources are released.
        super.dispose();
        disposed = false;

    }

    @Override
    public void onAnimationComplete(int animation) {
        // Opening the video here, after the click animation ends, lets the press animation finish
        // first; the early return leaves the star animation untouched.
        if(animation == watchAdsClickAnimation){
            GameBootstrap.showRewardVideoWithListener("DoubleEarnedReward", liveListener, "GameOverScrn-DoubleEarnedReward");
            return;
        }
        // The star result animation is played once, afterwards the idle loop runs
        if(pendingStarAnimation){
            pendingStarAnimation = false;
            // The star count is read from storage under the level's save index, defaulting to "0";
            // a stored 2 selects the id for "2Star", played without looping.
            victoryAnimation.setAnimation(StringIds.getId(Integer.parseInt(Storage.getValue("LevelStarInfo_LevelCurrent" + LevelManager.getCurrentLevel().getSaveIndex(), "0")) + "Star"), false);
        }
        else {
            victoryAnimation.setAnimation(StringIds.getId("victoryStarIdle"), true);
        }
        // After the RESUME animation finishes, the game restarts and the runtime is flushed.
        if(animation == GAME_SCREEN_STATES.RESUME){
            GameplayView.restartGame(false);
            GameRuntime.getInstance().flush();
        }
        else if(animation == GAME_SCREEN_STATES.LEVEL_SELECT){
            Clock.stop();
            openMainMenu();
        }
    }

    @Override
    public void onEnter() {
        DynamicDifficulty.onLevelFailed();
        PowerUp.collectedCount = 1;
        InputMapper.setEnabled(true);
        hasEarnedDoubleCoins = false;
        shouldAutoResumeLevel = false;
        Clock.pause();
        SoundManager.stopMusic();
        LevelController.onGameOver();
        SoundManager.playSound(151,false);
        mainAnimation.playAnimation(GAME_SCREEN_STATES.GAME_OVER_IDLE,-1);
        // The upgrade button is usable only when Clock.upgradeEnabled is set; otherwise it is
        // disabled and boundingbox1 is enabled in its place.
        if(Clock.upgradeEnabled)
            loader.enableButton("boundingbox3");
        else {
            loader.disableButton("boundingbox3");
            loader.enableButton("boundingbox1");
        }
        // The star area is reset to the looping defeat idle on every entry, whatever it last
        // showed.
        victoryAnimation.setAnimation(StringIds.getId("defeatStarIdle"),true);

        // Any exception thrown while gathering the event values is caught and only printed, so
        // entering the screen still completes.
        try {
            EventParams eventParams = new EventParams();
            eventParams.put("lives","NA");
            eventParams.put("playerPosition",GameplayView.gameWorld.getPlayer().position);
            eventParams.put("currency",""+GameSession.getCoins());
            eventParams.put("level",""+ LevelManager.getCurrentLevel().getLevelId());
            // Reported as one more than the value LevelManager returns.
            eventParams.put("unlockedLevel",LevelManager.getUnlockedLevel()+1);

            eventParams.put("attempt",GameplayView.gameRestartCount);
            eventParams.put("dynamicDifficultyActive", "" + DynamicDifficulty.isActive());
            eventParams.put("playerHpMultiplier", "" + DynamicDifficulty.getPlayerHpMultiplier());
            eventParams.put("enemyHpMultiplier", "" + DynamicDifficulty.getEnemyHpMultiplier());
            eventParams.put("currentStreak", "" + DynamicDifficulty.currentStreak);

            AnalyticsManager.logEvent("Level_Fail", eventParams, false);
        }catch (Exception e){
            Debug.print("Error While Creating Analytics View gamePlay Event");
        }
    }

    @Override
    public void onExit() {

    }

    @Override
    public void onPause() {
        // Cleared on every pause, so the next requestResume calls Clock.resumeFrom again.
        hasEarnedDoubleCoins = false;
        // The atlas, skeletons, hit areas and screen bitmap are built once and reused. The reward
        // listener is rebuilt on every call.
        if(gameOverAtlas == null) gameOverAtlas = new SkinSettings("Images/GUI/GameOverScreen/",1f);
        if(mainAnimation == null) {
        mainAnimation = new SpineAnimator(this,gameOverAtlas);

        buttonMenu = new HitArea(mainAnimation.skeleton);

        mainAnimation.setAnimation(GAME_SCREEN_STATES.GAME_OVER_IDLE,true);

        mainAnimation.skeleton.A(GameManager.frameCounter / 2);
        mainAnimation.skeleton.B(GameManager.stateCounter / 2);

        // Stored in a shared GameAssets field; paintOverlay draws it centred each frame.
        GameAssets.spikeBitmap = new Bitmap("Images/GUI/LevelClearScreen/SCREEN");
        textFont = GameBootstrap.font2;

        // victoryBone is read only after these updates, and its coordinates place the second
        // skeleton, so moving the read above them changes where it lands.
        mainAnimation.update();
        mainAnimation.update();
        mainAnimation.update();
        mainAnimation.update();

        Bone victoryBone = mainAnimation.skeleton.b("victoryBone");

        victoryAnimation = new SpineAnimator(this, GameAssets.victoryDefeatedAnim);
        victoryAnimation.skeleton.w(victoryBone.p(), victoryBone.q());

        victoryButtons = new HitArea(victoryAnimation.skeleton);
        }

        liveListener = new ButtonListener(){
            @Override
            public void onVideoFailed() {

            }
            @Override
            public void onRewardEarned() {
                // The steps run in this order: the dialog shows the current earned amount, the
                // coins add it, and then the earned amount doubles. With 50 earned and 200 coins,
                // the dialog says 50, coins become 250, and the screen and log show 100.
                StringIds.showDialog(1,"Congratulations","Congratulations!! You earned "+GameSession.getEarnedCoins()+" extra Coins.");
                GameSession.setCoins(GameSession.getCoins()+GameSession.getEarnedCoins());
                GameSession.setEarnedCoins(GameSession.getEarnedCoins()*2);
                GameSession.logCoinsEarned("gameOver_doubleCoins", GameSession.getEarnedCoins(),LevelManager.getCurrentLevel().getLevelId());
                // Once set, reset adjusts the watchAdsBone bone every frame from then on.
                watchAdsDisabled = true;
            }

            @Override
            public void onVideoClosed() {

            }
        };
    }

    @Override
    public void onKeyPressed(int input) {
        if(loader != null){

            loader.onKeyPressed(input);
            // Key code 118 turns a press into a touch-down at the centre of the selected hit area,
            // so keys reuse the touch handling. The release handler below does the same for
            // touch-up.
            if(input == 118 && loader.getSelected() != null) onTouchDown(0,(int) loader.getSelected().getCenterX(), (int) loader.getSelected().getCenterY());
        }

    }

    @Override
    public void onKeyReleased(int input) {
        if(loader != null) {
            loader.onKeyReleased(input);
            if(input == 118 && loader.getSelected() != null) onTouchUp(0,(int) loader.getSelected().getCenterX(), (int) loader.getSelected().getCenterY());
        }

    }

    @Override
    public void onFrameChanged(int frameNo, int positionIndex) {
        // Frame changes are forwarded only once the loader exists.
        if(loader != null)loader.onFrameChanged(frameNo, positionIndex);
    }

    @Override
    public void render() {

    }



    @Override
    public void paint2(PolygonSpriteBatch polygonSpriteBatch) {

        // All drawing is delegated to the engine instance.
        GameEngine.getInstance().paint(polygonSpriteBatch);

    }

    @Override
    public void paintOverlay(PolygonSpriteBatch polygonSpriteBatch) {

        // The black fill starts at minus 20% and spans 140% of each dimension, so it covers a 20%
        // margin on all sides. With 1000 by 500 it spans x from -200 to 1200 and y from -100 to
        // 600.
        Bitmap.fillRect(polygonSpriteBatch, -GameManager.frameCounter*.2f, -GameManager.stateCounter*.2f, GameManager.frameCounter*1.4f, GameManager.stateCounter*1.4f, 0, 0, 0, 255);

        // Centred by subtracting half the bitmap's size from half of each GameManager value.
        Bitmap.drawBitmap(polygonSpriteBatch, GameAssets.spikeBitmap, (GameManager.frameCounter / 2.0f) - (GameAssets.spikeBitmap.getWidth() / 2.0f), (GameManager.stateCounter / 2.0f) - (GameAssets.spikeBitmap.getHeight() / 2.0f), 1);
        SpineAnimator.drawSkeleton(polygonSpriteBatch,mainAnimation.skeleton);
        SpineAnimator.drawSkeleton(polygonSpriteBatch,victoryAnimation.skeleton);
        if(loader != null)loader.paint(polygonSpriteBatch);

        // Each label is centred on its bone by subtracting half its string width and half the line
        // height from the bone's coordinates.
        String currentLevel = "" + LevelManager.getCurrentLevel().getDisplayNumber();

        Bone bone = mainAnimation.skeleton.b("currentLevel");
        textFont.drawString(currentLevel, polygonSpriteBatch, bone.p() - textFont.getStringWidth(currentLevel) / 2.0f, bone.q() - textFont.getLineHeight() / 2.0f);

        String score = "" + GameSession.getEarnedCoins();
        bone = mainAnimation.skeleton.b("score");
        textFont.drawString(score, polygonSpriteBatch, bone.p() - textFont.getStringWidth(score) / 2.0f, bone.q() - textFont.getLineHeight() / 2.0f);

        String score_text = LocalizedText.scoreLabel;
        bone = mainAnimation.skeleton.b("score_text");
        textFont.drawString(score_text, polygonSpriteBatch, bone.p() - textFont.getStringWidth(score_text) / 2.0f, bone.q() - textFont.getLineHeight() / 2.0f);

        String enemyDestroyed = "" + (int)GameSession.getEnemiesDestroyed();
        bone = mainAnimation.skeleton.b("destroyed");
        textFont.drawString(enemyDestroyed, polygonSpriteBatch, bone.p() - textFont.getStringWidth(enemyDestroyed) / 2.0f, bone.q() - textFont.getLineHeight() / 2.0f);

        Bone watchAds = mainAnimation.skeleton.b("watchAdsBone");
        textFont.drawString("Double Coins", polygonSpriteBatch, watchAds.p() - textFont.getStringWidth("Double Coins") / 2.0f, watchAds.q() - textFont.getLineHeight() / 2.0f);


        String enemyKills = LocalizedText.enemiesKilledLabel;
        bone = mainAnimation.skeleton.b("enemiesKilled");
        textFont.drawString(enemyKills, polygonSpriteBatch, bone.p() - textFont.getStringWidth(enemyKills) / 2.0f, bone.q() - textFont.getLineHeight() / 2.0f);

        String defeatText = LocalizedText.defeatedLabel;
        bone = victoryAnimation.skeleton.b("defeated");
        // The 0.8 scale is also applied to the width and height offsets, so the smaller text stays
        // centred on the bone.
        GameBootstrap.defaultFont.drawScaled(polygonSpriteBatch, defeatText, bone.p() - (0.8f*GameBootstrap.defaultFont.getStringWidth(defeatText) / 2), bone.q() - (0.8f*GameBootstrap.defaultFont.getLineHeight() / 2), 0.8f);
    }

    @Override
    public void onTouchDragged(int pointer, int x, int y) {

    }

    @Override
    public void onTouchDown(int pointer, int x, int y) {
        // The three checks are independent; each compares the same hit name.
        String button = buttonMenu.getHit(x, y);
        if (button.equals("resume_box")) {
            // The resume is only queued here; the next reset plays RESUME, and its completion
            // restarts the game.
            requestResume();
        }
        if (button.equals("LevelSelect_box")) {
            // Plays once; when it completes, onAnimationComplete stops the clock and opens the
            // main menu.
            mainAnimation.playAnimation(GAME_SCREEN_STATES.LEVEL_SELECT, 1);
        }

        if(button.equals("watchAds_box")){
            mainAnimation.playAnimation(watchAdsClickAnimation,1);
        }

    }

    @Override
    public void onTouchUp(int pointer, int x, int y) {
        String button = buttonMenu.getHit(x, y);

        // The upgrade acts on touch-up rather than touch-down, and only while upgradeEnabled is
        // set.
        if(Clock.upgradeEnabled && button.equals("boundingbox3")){
            SoundManager.playSound(157, false);
            mainAnimation.skeleton.q("upgradePressed", "upgradePressed");
            GameplayView.restartGame(true);
        }

    }

    @Override
    public void reset() {
        if(watchAdsDisabled) {
            mainAnimation.skeleton.b("watchAdsBone").u(1000, 1000);
        }
        if(loader != null)loader.update();
        // A queued resume is consumed here once per request, so the RESUME animation starts on the
        // next frame after requestResume.
        if(shouldAutoResumeLevel){
            mainAnimation.playAnimation(GAME_SCREEN_STATES.RESUME, 1);
            shouldAutoResumeLevel = false;
        }
        mainAnimation.skeleton.A(GameManager.frameCounter / 2);
        mainAnimation.skeleton.B(GameManager.stateCounter / 2);

        // The hit areas and both animators advance every frame.
        buttonMenu.update();
        mainAnimation.update();
        victoryAnimation.update();
        victoryButtons.update();
        if(!Clock.upgradeEnabled){
            mainAnimation.skeleton.q("upgrade",null);
        }

    }

    @Override
    public void onMessage(String _message) {
    }

    @Override
    public void onCommand(int cmdId, int cgOptionId, String[] cmdArgs) {
        // Any command cancels a queued resume. Command 2006 with option 0 shows the CashPack2
        // offer.
        shouldAutoResumeLevel = false;
        if(cmdId == 2006) {
            if(cgOptionId == 0 ) PopupManager.showOffer("CashPack2",100,2);
        }
    }
    public boolean pendingStarAnimation;
    /**
     * Resolved once, when the instance's fields are initialised, and compared against completed
     * animations in onAnimationComplete.
     */
    public int watchAdsClickAnimation = StringIds.getId("watchAdsClick");
    public static void reset2(){}

    public final void openMainMenu() {
        GameBootstrap.notifyScreenChanged(505);
        GameRuntime.getInstance().flush();
    }
    public static void requestResume() {
        // The first call after a clear resumes the clock from the level's resume point and sets
        // both flags. A later call before the next clear only queues the resume again.
        if(!hasEarnedDoubleCoins) Clock.resumeFrom(LevelManager.getCurrentLevel().getResumePoint());
        shouldAutoResumeLevel = true;
        hasEarnedDoubleCoins = true;
    }


    public static void showDeathEffect(){
        // Returns early when there is no player 0; otherwise it finds the checkpoint for the
        // world's player and shows the effect at that checkpoint's position.
        if(PlayerManager.getPlayer(0) == null)return;
        DeathEffect.show(Checkpoint.get(Checkpoint.findIndex(GameplayView.gameWorld.getPlayer()),GameplayView.gameWorld.getPlayer()).position);
    }
}
