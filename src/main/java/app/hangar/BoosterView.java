/*
 * Draws and drives one booster card on the shared planeSelectorAnim skeleton. Clicking a locked
 * card plays out, which settles into outIdle with Try and cost labels. There, coin_box spends
 * coins or opens a buy popup, and watch_Ads_box starts a reward video. Each successful purchase
 * unlocks, persists and equips the booster and plays in. update must run every frame so the
 * skeleton follows the anchor bone, the selector art tracks equip state and impressions are
 * logged.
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
import com.taltavik.gamemanager.Effects;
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

public class BoosterView implements SkeletonListener, ButtonListener, PopupListener {
    public static final int IN_IDLE_ANIM = StringIds.getId("inIdle");
    public static final int OUT_ANIM = StringIds.getId("out");
    public static final int IN_ANIM = StringIds.getId("in");
    public static final int OUT_IDLE_ANIM = StringIds.getId("outIdle");

    public SpineAnimator skeleton;
    public Bone anchor;
    public Booster booster;
    public HitArea hitArea;
    public Effects effects;
    /**
     * Set by onRewardGranted and cleared by the next update, which plays the sound at that point.
     */
    public boolean playPurchaseSound;
    /**
     * One-based slot, pos + 1, sent as position in every analytics event.
     */
    public final int position;
    /**
     * True from the first impression event until the card leaves the screen, so each new visit
     * logs exactly one impression.
     */
    public boolean impressionLogged;

    public BoosterView(int pos, Bone anchor, Booster boosterItem) {
        skeleton = new SpineAnimator(this, GameAssets.planeSelectorAnim);
        skeleton.setAnimation(IN_IDLE_ANIM, true);
        skeleton.skeleton.q("booster", "booster/" + boosterItem.getId());
        hitArea = new HitArea(skeleton.skeleton);
        this.anchor = anchor;
        booster = boosterItem;
        effects = new Effects();
        position = pos + 1;
    }

    public void playInIdle() {
        skeleton.setAnimation(IN_IDLE_ANIM, true);
    }


    /**
     * Turns one-shot transitions into loops: out becomes outIdle and in becomes inIdle.
     * Completions of other ids change nothing.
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
     * A locked card starts out so the buy options appear. An unlocked one is equipped through
     * Clock with the negated pending flag, so a booster unlocked without a flush passes false.
     * logClick runs afterwards.
     */
    public void onClick() {
        if (!booster.isUnlocked()) {
            skeleton.setAnimation(OUT_ANIM, false);
        } else {
            SoundManager.playSound(222, 1.0f, false);
            Clock.setBoosterEquipped(booster.getId(), !booster.isPending());
        }
        logClick();
        onEvent(booster.getName());
    }

    public void onEvent(String s) {

    }

    /**
     * The method argument is unused; any completed popup purchase unlocks, persists and equips the
     * booster.
     */
    @Override
    public void onPurchaseDone(String method) {
        skeleton.setAnimation(IN_ANIM, false);
        booster.unlock(true, true);
        SoundManager.playSound(222, 1.0f, false);
    }

    public void render(PolygonSpriteBatch ps) {

        SpineAnimator.drawSkeleton(ps, skeleton.skeleton);

        // Labels show only while out or outIdle is current. Each is centred by subtracting half
        // its string width and half the line height from its bone's values; for example, cost 500
        // reads ~500.
        if (skeleton.currentAnimation == OUT_ANIM || skeleton.currentAnimation == OUT_IDLE_ANIM) {
            Bone watchAd = skeleton.skeleton.b("watch_Ads");
            GameBootstrap.font2.drawString("Try", ps, watchAd.p() - GameBootstrap.font2.stringWidth("Try") / 2.0f, watchAd.q() - GameBootstrap.font2.lineHeight() / 2.0f);

            Bone coinHandle = skeleton.skeleton.b("coin");
            String costStr = "~" + booster.getCost();
            GameBootstrap.font2.drawString(costStr, ps, coinHandle.p() - GameBootstrap.font2.stringWidth(costStr) / 2.0f, coinHandle.q() - GameBootstrap.font2.lineHeight() / 2.0f);
        }

        if (Debug.debugDraw) {
            GameBootstrap.font2.drawRotated(ps, booster.getId() + "", anchor.p(), anchor.q(), anchor.j());
        }

        effects.render(ps);
    }

    public boolean onTouch(int x, int y) {
        String nameAt = hitArea.getNameAt(x, y);

        // Purchases fire only in outIdle, so taps during the out transition, or on any other name,
        // return false.
        if (skeleton.currentAnimation == OUT_IDLE_ANIM) {
            if (nameAt.equals("coin_box")) {
                // Logged before the coin check, so a viaCoins event is sent even when the player
                // cannot afford the booster.
                logPurchase("viaCoins");
                // With 600 coins and cost 500, the balance becomes 100 and the booster unlocks.
                // With 400 coins nothing is deducted, and the popup and message are shown instead.
                if (GameSession.getCoins() >= booster.getCost()) {
                    skeleton.setAnimation(IN_ANIM, false);
                    SoundManager.playSound(222, 1.0f, false);
                    GameSession.setCoins(GameSession.getCoins() - booster.getCost());
                    booster.unlock(true, true);
                } else {
                    PopupManager.showBuyPopup(booster.getName(), booster.getCost(), this);
                    PopupManager.showPopupMessage(0, booster.getCost(), booster.getName());
                }
                return true;
            } else if (nameAt.equals("watch_Ads_box")) {
                logPurchase("viaAds");
                // The video result comes back through onRewardGranted, because this view is passed
                // as the listener.
                GameBootstrap.showRewardVideoWithListener("BuyBooster_" + booster.getName(), this, "BuyBooster_" + booster.getName());
                return true;
            }
        }

        return false;
    }


    /**
     * Only tests the touch and buys nothing; unlike onTouch, it also matches during the out
     * transition.
     */
    public boolean isBuyTouch(int x, int y) {
        if ((skeleton.currentAnimation == OUT_ANIM || skeleton.currentAnimation == OUT_IDLE_ANIM) && hitArea.getNameAt(x, y).equals("coin_box"))
            return true;

        if ((skeleton.currentAnimation == OUT_ANIM || skeleton.currentAnimation == OUT_IDLE_ANIM) && hitArea.getNameAt(x, y).equals("watch_Ads_box"))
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
     * Unlocks, persists and equips the booster, then restarts in; the sound is left to update.
     */
    @Override
    public void onRewardGranted() {
        booster.unlock(true, true);
        skeleton.setAnimation(IN_ANIM, false);
        playPurchaseSound = true;
    }

    public void update() {

        if (playPurchaseSound) {
            playPurchaseSound = false;
            SoundManager.playSound(222, 1.0f, false);
        }

        effects.update();
        // Anchor values are applied before skeleton.update and hitArea.update, so both work with
        // this frame's position.
        skeleton.skeleton.w(anchor.p(), anchor.q());
        skeleton.update();

        hitArea.update();
        // Only the equipped booster gets selector2 on both names. Unlocked and locked cards both
        // pass null, and lock is passed null in every case.
        if (booster.isEquipped()) {
            skeleton.skeleton.q("selector", "selector2");
            skeleton.skeleton.q("selector2", "selector2");
        } else if (booster.isUnlocked()) {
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

    public boolean isOnScreen() {
        // The card's span is the anchor value plus or minus half the hit width. It counts only
        // when both ends lie strictly between 0 and GameManager.frameCounter; for example, anchor
        // 80 with width 100 spans 30 to 130.
        float startX = anchor.p() - hitArea.getWidth() / 2.0f;
        float endX = anchor.p() + hitArea.getWidth() / 2.0f;
        return startX > 0 && endX < GameManager.frameCounter;
    }

    public final void logImpression() {
        // Exceptions from building or sending the event are printed and dropped, so they do not
        // escape into update or onClick.
        try {
            EventParams e = new EventParams();
            e.put("booster", booster.getName());
            e.put("position", position);
            AnalyticsManager.logEvent("boosterImpression", e, false);
            Debug.log("LogEvent : boosterImpression|" + booster.getName() + "|" + position);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void logClick() {
        try {
            EventParams e = new EventParams();
            e.put("booster", booster.getName());
            e.put("position", position);
            boolean isPurchased = booster.isUnlocked() || booster.getId().equals(Clock.getEquippedBoosterId());
            e.put("isPurchased", isPurchased);
            AnalyticsManager.logEvent("boosterClicked", e, false);
            Debug.log("LogEvent : boosterClicked|" + booster.getName() + "|" + position + "|" + isPurchased);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void logPurchase(String method) {
        try {
            EventParams e = new EventParams();
            e.put("booster", booster.getName());
            e.put("position", position);
            e.put("action", method);
            AnalyticsManager.logEvent("boosterPurchased", e, false);
            Debug.log("LogEvent : boosterPurchased|" + booster.getName() + "|" + position + "|" + method);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
