/*
 * Draws and drives one skin card on the shared planeSelectorAnim skeleton, using the same
 * animation states as the booster card. Coin and popup purchases unlock the skin permanently and
 * equip it. A granted reward unlocks it only temporarily and sets it as equipped through Clock.
 * update must run every frame to follow the anchor, refresh selector art and log impressions.
 */
package app.hangar;

import player.Clock;

import popup.PopupListener;
import popup.PopupManager;

import core.SkeletonListener;
import core.StringIds;

import collision.HitArea;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.newgameproject.GameBootstrap;
import com.taltavik.newgameproject.GameSession;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.platform.SpineAnimator;

import analytics.AnalyticsManager;

import app.mapentity.ButtonListener;

import debug.Debug;

import tracking.EventParams;

public class SkinView implements SkeletonListener, ButtonListener, PopupListener {

    public static final int IN_IDLE_ANIM = StringIds.getId("inIdle");
    public static final int OUT_ANIM = StringIds.getId("out");
    public static final int IN_ANIM = StringIds.getId("in");
    public static final int OUT_IDLE_ANIM = StringIds.getId("outIdle");

    public SpineAnimator skeleton;
    public Bone anchor;
    public SkinItem skin;
    public HitArea hitArea;
    /**
     * Raised by onRewardGranted and consumed by the next update, which plays the sound.
     */
    public boolean playPurchaseSound;
    public final int position;
    /**
     * Set after an impression is logged and cleared once the card leaves the screen, so each
     * return logs again.
     */
    public boolean impressionLogged;

    public SkinView(int pos, Bone anchor, SkinItem skinItem) {
        skeleton = new SpineAnimator(this, GameAssets.planeSelectorAnim);
        skeleton.setAnimation(IN_IDLE_ANIM, true);
        skeleton.skeleton.q("player", "player/" + skinItem.getSkinId().toLowerCase());
        hitArea = new HitArea(skeleton.skeleton);
        this.anchor = anchor;
        skin = skinItem;
        position = pos + 1;
    }

    public void playInIdle() {
        skeleton.setAnimation(IN_IDLE_ANIM, true);
    }


    /**
     * Only out and in completions lead anywhere, to outIdle and inIdle respectively, both looping.
     */
    @Override
    public void animationStateCompleteOfSkeleton(int animId) {
        if (animId == OUT_ANIM) {
            skeleton.setAnimation(OUT_IDLE_ANIM, true);
        } else if (animId == IN_ANIM) {
            skeleton.setAnimation(IN_IDLE_ANIM, true);
        }
    }

    @Override
    public void animationEventOfSkeleton(int animId, float eventTime, String eventName) {

    }

    @Override
    public void animationInterruptedOfSkeleton(int animId, int loopCount) {

    }

    /**
     * An unlocked skin is equipped with the negated temporary flag, so a reward-only unlock passes
     * false. A locked skin plays out to reveal the price. The click is logged in both cases.
     */
    public void onClick() {
        if (!skin.isUnlocked()) {
            skeleton.setAnimation(OUT_ANIM, false);
        } else {
            SoundManager.playSound(222, 1.0f, false);
            Clock.setSkinEquipped(skin.getSkinId(), !skin.isTempUnlocked());
        }
        logClick();
    }

    /**
     * The popup's method argument is ignored. The skin is unlocked permanently and equipped, and a
     * purchase is recorded because showPopup is true.
     */
    @Override
    public void onPurchaseDone(String method) {
        skeleton.setAnimation(IN_ANIM, false);
        skin.unlock(true, true, true);
        SoundManager.playSound(222, 1.0f, false);
    }

    public void render(PolygonSpriteBatch ps) {
        SpineAnimator.drawSkeleton(ps, skeleton.skeleton);

        // Try and ~price labels appear only during out or outIdle, centred by half their width and
        // line height on the watch_Ads and coin bones.
        if (skeleton.currentAnimation == OUT_ANIM || skeleton.currentAnimation == OUT_IDLE_ANIM) {
            Bone watchAd = skeleton.skeleton.b("watch_Ads");
            GameBootstrap.font2.drawString("Try", ps, watchAd.p() - GameBootstrap.font2.stringWidth("Try") / 2.0f, watchAd.q() - GameBootstrap.font2.lineHeight() / 2.0f);

            Bone coinHandle = skeleton.skeleton.b("coin");
            String costStr = "~" + skin.getPrice();
            GameBootstrap.font2.drawString(costStr, ps, coinHandle.p() - GameBootstrap.font2.stringWidth(costStr) / 2.0f, coinHandle.q() - GameBootstrap.font2.lineHeight() / 2.0f);
        }

        if (Debug.debugDraw) {
            GameBootstrap.font2.drawRotated(ps, skin.getSkinId() + "", anchor.p(), anchor.q(), anchor.j());

        }
    }

    public boolean onTouch(int x, int y) {
        String nameAt = hitArea.getNameAt(x, y);

        // Only outIdle accepts purchases; other states and names return false.
        if (skeleton.currentAnimation == OUT_IDLE_ANIM) {
            if (nameAt.equals("coin_box")) {
                // Sent before the balance check, so it counts attempts, not completed purchases.
                logPurchase("viaCoins");

                // Having exactly the price in coins succeeds and leaves 0. Being one coin short
                // shows the buy popup and message, and nothing is deducted.
                if (GameSession.getCoins() >= skin.getPrice()) {
                    skeleton.setAnimation(IN_ANIM, false);
                    SoundManager.playSound(222, 1.0f, false);
                    GameSession.setCoins(GameSession.getCoins() - skin.getPrice());
                    skin.unlock(true, true, true);
                } else {
                    PopupManager.showBuyPopup(skin.getSkinName(), skin.getPrice(), this);
                    PopupManager.showPopupMessage(0, skin.getPrice(), skin.getSkinName());
                }
                return true;

            } else if (nameAt.equals("watch_Ads_box")) {
                logPurchase("viaAds");
                // The same string is passed twice, and the grant comes back through
                // onRewardGranted on this view.
                GameBootstrap.showRewardVideoWithListener("BuyPlane_" + skin.getSkinName(), this, "BuyPlane_" + skin.getSkinName());
                return true;
            }
        }

        return false;
    }


    /**
     * Tests the hit without buying; unlike onTouch, it matches only while out itself is current,
     * not outIdle.
     */
    public boolean isPurchaseBox(int x, int y) {
        if (skeleton.currentAnimation == OUT_ANIM && hitArea.getNameAt(x, y).equals("coin_box"))
            return true;

        if (skeleton.currentAnimation == OUT_ANIM && hitArea.getNameAt(x, y).equals("watch_Ads_box"))
            return true;

        return false;
    }

    @Override
    public void onPopupOpened() {

    }

    @Override
    public void onPopupClosed() {

    }

    /**
     * Unlocks without flushing, so only _tempUnlocked is stored and onClick later equips with
     * false. The skin is equipped here directly through setEquippedSkin, not through unlock.
     */
    @Override
    public void onRewardGranted() {
        skin.unlock(false, false, true);
        Clock.setEquippedSkin(skin.getSkinId());
        skeleton.setAnimation(IN_ANIM, false);
        playPurchaseSound = true;
    }

    public void update() {
        if (playPurchaseSound) {
            playPurchaseSound = false;
            SoundManager.playSound(222, 1.0f, false);
        }

        // Anchor values go to the skeleton before it and the hit area update, keeping both on this
        // frame's position.
        skeleton.skeleton.w(anchor.p(), anchor.q());
        skeleton.update();
        hitArea.update();
        // Selected skins get selector2 on both names; all others pass null, and lock is passed
        // null in every case.
        if (skin.isSelected()) {
            skeleton.skeleton.q("selector", "selector2");
            skeleton.skeleton.q("selector2", "selector2");
        } else if (skin.isUnlocked()) {
            skeleton.skeleton.q("selector", null);
            skeleton.skeleton.q("selector2", null);
        } else {
            skeleton.skeleton.q("selector", null);
            skeleton.skeleton.q("selector2", null);
        }
        skeleton.skeleton.q("lock", null);

        if (isOnScreen()) {
            if (!impressionLogged) {
                impressionLogged = true;
                logImpression();
            }
        } else {
            impressionLogged = false;
        }
    }

    /**
     * Counts as on screen when the anchor plus or minus half the hit width lies strictly between 0
     * and GameManager.frameCounter. Width 120 at anchor 50 gives a start of -10, so the card is
     * off screen.
     */
    public boolean isOnScreen() {
        float startX = anchor.p() - hitArea.getWidth() / 2.0f;
        float endX = anchor.p() + hitArea.getWidth() / 2.0f;
        return startX > 0 && endX < GameManager.frameCounter;
    }

    private void logImpression() {
        // Exceptions are printed and swallowed, so analytics errors do not reach update or
        // onClick.
        try {
            EventParams e = new EventParams();
            e.put("skin", skin.getSkinName());
            e.put("position", position);
            AnalyticsManager.logEvent("skinImpression", e, false);
            Debug.log("LogEvent : skinImpression|" + skin.getSkinName() + "|" + position);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void logClick() {
        try {
            EventParams e = new EventParams();
            e.put("skin", skin.getSkinName());
            e.put("position", position);
            boolean isPurchased = skin.isUnlocked() || skin.getSkinId().equals(Clock.getEquippedSkinId());
            e.put("isPurchased", isPurchased);
            AnalyticsManager.logEvent("skinClicked", e, false);
            Debug.log("LogEvent : skinClicked|" + skin.getSkinName() + "|" + position + "|" + (skin.isUnlocked() || skin.getSkinId().equals(Clock.getEquippedBoosterId())));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void logPurchase(String method) {
        try {
            EventParams e = new EventParams();
            e.put("skin", skin.getSkinName());
            e.put("position", position);
            e.put("action", method);
            AnalyticsManager.logEvent("skinPurchased", e, false);
            Debug.log("LogEvent : skinPurchased|" + skin.getSkinName() + "|" + position + "|" + method);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
