/*
 * Shows a Spine-animated popup over the dimmed level that offers to try again or to buy ad
 * removal. Taps only start click animations, and the actions run in onAnimationComplete when those
 * animations finish. Completion of EXIT_STATE resumes the music paused in onEnter and clears the
 * next screen. reset, called each frame, advances the animation and hit areas, starts the exit
 * once ads are removed or disabled, and pushes messageKey to the skeleton.
 */
package app.gameover;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.BaseScreen;
import com.taltavik.gamemanager.GameCanvas;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Timer;
import com.taltavik.newgameproject.AdBlockDetector;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.newgameproject.GameBootstrap;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.SpineAnimator;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.remoteConfig.RemoteConfigManager;
import app.view.GameplayView;
import analytics.AnalyticsManager;
import billing.PurchaseListener;
import collision.HitArea;
import core.BillingManager;
import core.StringIds;
import events.EventParams;
import skeleton.SkinSettings;
import ui.PlatformInfo;
import utils.AppUtils;

import org.json.JSONObject;

public class NoInternetScreen extends BaseScreen {
    public SpineAnimator screenAnimation;
    public HitArea hitTester;
    public Timer timer = new Timer(2.0f);
    public Bone tryAgainBone;
    public Bone noAdBone;
    public String messageKey;

    public static final int ENTRY_STATE = StringIds.getId("entry");
    public static final int EXIT_STATE = StringIds.getId("exit");
    public static final int IDLE_STATE = StringIds.getId("idle");
    public static final int TRY_AGAIN1_STATE = StringIds.getId("tryAgainClick1");
    public static final int TRY_AGAIN2_STATE = StringIds.getId("tryAgainClick2");
    public static final int NO_AD_CLICK_STATE = StringIds.getId("noAdClick");

    public NoInternetScreen(int id, GameCanvas gameCanvas) {
        super(id, gameCanvas);
        label = "ScreenNoInternet";
        // The skeleton scale comes from quitScreenScale in scaleConfig, defaulting to "1.0"; a
        // non-numeric value makes Float.parseFloat throw, and the screen is not built.
        SkinSettings skinSettings = new SkinSettings("Images/GUI/" + "internetDisconnect" + "_skeleton",
                Float.parseFloat((String) (GameAssets.scaleConfig.get("quitScreenScale", "1.0"))));
        screenAnimation = new SpineAnimator(this, skinSettings);
        hitTester = new HitArea(screenAnimation.skeleton);
        screenAnimation.skeleton.w(GameManager.frameCounter / 2f,
                GameManager.stateCounter / 2f);
        screenAnimation.setAnimation(ENTRY_STATE, false);
        timer.start();
        SoundManager.loadUiSounds();
        tryAgainBone = screenAnimation.skeleton.b("tryAgain");
        noAdBone = screenAnimation.skeleton.b("noAd");

    }



    public void reset4() {}

    /**
     * Logs the popup impression with level, unlocked level and ad blocker flag; any exception,
     * such as one from a null current level, is dropped.
     */
    public final void trackPopupImpression(){
        try {
            EventParams params = new EventParams();
            params.put("level", LevelManager.getCurrentLevel().getName());
            params.put("unlockedLevel", LevelManager.getLastUnlockedLevel()+"");
            params.put("isAdBlockerDetected", AdBlockDetector.isAdBlockerDetected()+"");
            AnalyticsManager.logEvent("forcedInternetPopUp_impression",params,false);
        }
        catch (Exception e){}


    }

    @Override
    public void onAnimationComplete(int state) {
        // Animation completions drive the flow. Entry and the offline try-again return to the
        // looping idle, the online try-again rechecks the ad blocker and then exits, and exit
        // closes the popup.
        if (state == ENTRY_STATE) {
            screenAnimation.setAnimation(IDLE_STATE, true);

        } else if (state == TRY_AGAIN1_STATE) {
            AdBlockDetector.recheck();
            screenAnimation.setAnimation(EXIT_STATE, false);

        } else if (state == TRY_AGAIN2_STATE) {
            screenAnimation.setAnimation(IDLE_STATE, true);

        } else if (state == NO_AD_CLICK_STATE) {
            // Idle resumes before the network check, so an offline tap leaves the popup idling
            // behind the Failed dialog.
            screenAnimation.setAnimation(IDLE_STATE, true);
            if (!AppUtils.isNetworkAvailable()) {
                PlatformInfo.showDialog(1010, "Failed", "Purchase Failed, Please connect to the internet and try again", new String[]{"OK"},null);
                return;
            }
            // The product id defaults to remove_ads and is replaced by remove_ads_sku from the
            // remote config JSON; a missing key or bad JSON keeps the default.
            String skuId = "remove_ads";
            try {
                JSONObject jsonObject = new JSONObject(RemoteConfigManager.getValue(com.taltavik.riextensions.ExtensionManager.remoteConfigKey));
                skuId = jsonObject.getString("remove_ads_sku");
            } catch (Exception e) {
                // keep the default sku
            }

            // On purchase GameBootstrap.removeAds runs; if AdManager then reports ads removed,
            // reset starts the exit animation.
            BillingManager.purchase(skuId, new PurchaseListener() {
                @Override
                public void onPurchased(String str) {
                    GameBootstrap.removeAds();
                }
            }, false);

        } else if (state == EXIT_STATE) {
            SoundManager.resumeMusic();
            GameplayView.setNextScreen(null);
        }
    }

    @Override
    public void onEnter() {
        trackPopupImpression();
        SoundManager.pauseMusic();
        screenAnimation.setAnimation(ENTRY_STATE, false);

        // Chosen once per entry: text2 when an ad blocker is detected, otherwise text. reset
        // passes it to the skeleton every frame.
        messageKey = "text";

        if (AdBlockDetector.isAdBlockerDetected()) {

            messageKey = "text2";
        }

    }

    @Override
    public void onExit() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onKeyPressed(int arg0) {

    }

    @Override
    public void onKeyReleased(int arg0) {

    }

    @Override
    public void render() {

    }

    @Override
    public void paint2(PolygonSpriteBatch arg0) {
        // The level renders beneath the popup, and paintOverlay then dims it.
        GameplayView.getInstance().renderLevel(arg0);
    }

    @Override
    public void paintOverlay(PolygonSpriteBatch arg0) {
        // dim the level behind the popup
        Bitmap.fillRect(arg0,
                -GameManager.frameCounter * 0.2f, -GameManager.stateCounter * 0.2f, GameManager.frameCounter * 1.4f,
                GameManager.stateCounter * 1.4f, 0, 0, 0, 100);

        // The rectangle drawn before this spans −0.2 to 1.2 of frameCounter and stateCounter in
        // black at alpha 100, and the skeleton is drawn over it.
        SpineAnimator.draw(arg0, screenAnimation.skeleton);

    }

    @Override
    public void onDrag(int touchID, int xDrag, int yDrag) {

    }

    @Override
    public void onTouchDown(int touchID, int x, int y) {
        // Hit boxes are matched by name. The connection is checked at tap time and decides between
        // the click animation that exits and the one that plays a sound and returns to idle.
        String whichBtn = hitTester.getBoxAt(x, y);
        if (whichBtn.equals("tryAgain_box")) {
            if (GameGDX.instance.network.isConnected()) {
                // Each click animation starts only if it is not already playing, so repeated taps
                // do not restart it.
                if (screenAnimation.currentAnimation != TRY_AGAIN1_STATE) {
                    screenAnimation.setAnimation(TRY_AGAIN1_STATE, false);
                }
            } else {
                if (screenAnimation.currentAnimation != TRY_AGAIN2_STATE) {
                    SoundManager.playSound(152, false);

                    screenAnimation.setAnimation(TRY_AGAIN2_STATE, false);
                }
            }
        } else if (whichBtn.equals("noAd_box")) {
            if (screenAnimation.currentAnimation != NO_AD_CLICK_STATE) {
                screenAnimation.setAnimation(NO_AD_CLICK_STATE, false);
            }
        }
    }

    @Override
    public void onTouchUp(int touchID, int x, int y) {

    }

    @Override
    public void reset() {
        if (AdManager.areAdsRemoved() || (GameBootstrap.adsDisabled)) {
            // The currentAnimation check keeps reset from restarting the exit every frame while
            // ads stay removed.
            if (screenAnimation.currentAnimation != EXIT_STATE) {
                screenAnimation.setAnimation(EXIT_STATE, false);
            }
        }

        screenAnimation.update();
        hitTester.update();
        // without a status the no-ad button is moved off screen and try-again is hidden
        if (AdBlockDetector.status == null || AdBlockDetector.status.equalsIgnoreCase("NA")||AdBlockDetector.status.equals("")) {
            noAdBone.u(-99999, 9999999);
            tryAgainBone.B(0);
        }
        screenAnimation.skeleton.q("text", messageKey);

    }

    @Override
    public void onMessage(String arg0) {

    }

    @Override
    public void onCommand(int arg0, int arg1, String[] arg2) {

    }

}
