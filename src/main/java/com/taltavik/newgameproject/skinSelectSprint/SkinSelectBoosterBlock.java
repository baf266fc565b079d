/*
 * Drives one booster tile on the selection screen: its Spine animation, touch handling, purchase
 * paths and analytics. The skeleton's current animation doubles as the tile state. IN_IDLE means
 * closed; a tap on a locked booster plays OUT, and when OUT completes the tile moves to OUT_IDLE,
 * where the coin and ad buttons respond. A purchase by coins, by a later shop purchase or by a
 * rewarded ad unlocks and equips the booster persistently and plays IN back to IN_IDLE. update is
 * meant to run each frame to follow the position bone, refresh hit boxes, show the selector and
 * log impressions.
 */
package com.taltavik.newgameproject.skinSelectSprint;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.MessageQueue;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.menu.AdEventListener;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.shop.PendingItemListener;
import com.taltavik.newgameproject.shop.ShopManagerV2;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;

import com.esotericsoftware.spine.Bone;

public class SkinSelectBoosterBlock implements AnimationEventListener, AdEventListener, PendingItemListener {

    public static final int IN_IDLE_ANIM = PlatformService.hashString("inIdle");
    public static final int OUT_ANIM = PlatformService.hashString("out");
    public static final int IN_ANIM = PlatformService.hashString("in");
    public static final int OUT_IDLE_ANIM = PlatformService.hashString("outIdle");

    /**
     * One-based slot number for analytics: the constructor adds 1, so slot 0 is logged as position
     * 1.
     */
    public final int index;
    public PlayerBooster booster;
    public CollisionSpine collision;
    public Bone position;
    public SpineSkeleton skeleton;
    public MessageQueue messageQueue;

    /**
     * Set by onReward so the sound plays on the next update call instead of inside the ad
     * callback.
     */
    public boolean soundPending;

    public SkinSelectBoosterBlock(int index, Bone position, PlayerBooster skin)
    {
        skeleton = new SpineSkeleton(this, BitmapCacher.planeSelectorSkeleton);
        skeleton.setAnimationLooping(IN_IDLE_ANIM,true);
        // Shows the icon attachment named after the booster id, so each id needs a matching image
        // in the selector skeleton.
        skeleton.skeleton.setAttachment("booster","booster/"+skin.getId());
        collision = new CollisionSpine(skeleton.skeleton);

        this.position = position;
        this.booster = skin;
        messageQueue = new MessageQueue();

        this.index = index+1;
    }

    /**
     * Treats the collision width as centred on the bone. With x 300 and width 200 the edges are
     * 200 and 400, and both must lie strictly between 0 and GameManager.frameRate.
     */
    public boolean isFullyVisible()
    {
        float skinStart = position.getWorldX() - collision.getWidth()/2.0f;
        float skinEnd = position.getWorldX() + collision.getWidth()/2.0f;

        return skinStart > 0f && skinEnd < GameManager.frameRate;
    }

    public final void logClickEvent() {
        try {
            DictionaryKeyValue eventData = new DictionaryKeyValue();

            eventData.put("booster", booster.getName());
            eventData.put("position", index);
            eventData.put("isPurchased", booster.isUnlocked() || booster.getId().equals(PlayerProfile.getEquippedBooster()));

            AnalyticsManager.logEvent(BOOSTER_CLICKED, eventData, false);

            Debug.log("LogEvent : " + BOOSTER_CLICKED + "|" + booster.getName() + "|" + index + "|" + (booster.isUnlocked() || booster.getId().equals(PlayerProfile.getEquippedBooster())));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReward()
    {
        // The booster is unlocked permanently and equipped, and IN then returns the tile to
        // IN_IDLE through animationComplete.
        booster.unlock(true, true);
        skeleton.setAnimationLooping(IN_ANIM,false);

        soundPending = true;
    }

    @Override
    public void onPendingItemPurchased(String newEquippedSkin)
    {
        // Called back after the pending item registered in handleTouch is bought in the shop. It
        // closes the tile and unlocks and equips the booster just as a direct coin purchase does.
        skeleton.setAnimationLooping(IN_ANIM,false);
        booster.unlock(true, true);
        SoundManager.playSound(222, 1.0f, false);
    }
    public void onBoosterPurchased(String booster)
    {
    }
    public final void logImpression() {
        try {
            DictionaryKeyValue eventData = new DictionaryKeyValue();

            eventData.put("booster", booster.getName());
            eventData.put("position", index);

            AnalyticsManager.logEvent(BOOSTER_IMPRESSION, eventData, false);

            Debug.log("LogEvent : " + BOOSTER_IMPRESSION + "|" + booster.getName() + "|" + index);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public final void logPurchase(String action) {
        try {
            DictionaryKeyValue eventData = new DictionaryKeyValue();

            eventData.put("booster", booster.getName());
            eventData.put("position", index);
            eventData.put("action", action);

            AnalyticsManager.logEvent(BOOSTER_PURCHASED, eventData, false);

            Debug.log("LogEvent : " + BOOSTER_PURCHASED + "|" + booster.getName() + "|" + index + "|" + action);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void playIn()
    {
        skeleton.setAnimationLooping(IN_IDLE_ANIM,true);
    }

    public void onTap()
    {
        // A locked booster opens to show its price and ad buttons. An unlocked one is equipped at
        // once, with persistence only when the unlock was not temporary.
        if(!booster.isUnlocked())
            skeleton.setAnimationLooping(OUT_ANIM,false);
        else
        {
            SoundManager.playSound(222, 1.0f, false);
            PlayerProfile.setEquippedBooster(booster.getId(), !booster.isTempUnlocked());
        }

        logClickEvent();

        onBoosterPurchased(booster.getName());
    }

    public void draw(com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch gc)
    {
        // Each label is centred on its bone by subtracting half its measured width and half the
        // line height.
        SpineSkeleton.draw(gc,skeleton.skeleton);
        // price and ad buttons are only shown while the block is opened
        if(skeleton.animationId == OUT_ANIM || skeleton.animationId == OUT_IDLE_ANIM)
        {
            Bone adsSlot = skeleton.skeleton.findBone("watch_Ads");
            Game.tertiaryFont.drawAt("Try",gc,adsSlot.getWorldX()-Game.tertiaryFont.measureWidth("Try")/2.0f,adsSlot.getWorldY()-Game.tertiaryFont.getLineHeight()/2.0f);

            Bone priceSlot = skeleton.skeleton.findBone("coin");
            String price = "~"+booster.getCost();
            Game.tertiaryFont.drawAt(price,gc,priceSlot.getWorldX()-Game.tertiaryFont.measureWidth(price)/2.0f,priceSlot.getWorldY()-Game.tertiaryFont.getLineHeight()/2.0f);
        }

        if(Debug.debugMode)
            Game.tertiaryFont.drawCenteredScaled(gc,booster.getId()+"",position.getWorldX(),position.getWorldY(),position.getScaleX());

        messageQueue.draw(gc);
    }

    public boolean isTouchOnButton(int x, int y)
    {
        // Returns true only while OUT or OUT_IDLE plays and the point lands on the coin or ad box;
        // any other state or box gives false.
        if((skeleton.animationId == OUT_ANIM || skeleton.animationId == OUT_IDLE_ANIM) && collision.getBoxNameAt(x,y).equals("coin_box"))
            return true;

        if((skeleton.animationId == OUT_ANIM || skeleton.animationId == OUT_IDLE_ANIM) && collision.getBoxNameAt(x,y).equals("watch_Ads_box"))
            return true;

        return false;
    }

    public boolean handleTouch(int x, int y)
    {

        String touchBox = collision.getBoxNameAt(x, y);
        // The buttons act only once OUT has finished and OUT_IDLE loops. Touches during OUT are
        // not consumed.
        if(skeleton.animationId == OUT_IDLE_ANIM)
        {
            if (touchBox.equals("coin_box")) {

                // The attempt is logged before the coin check, so it is recorded even when the
                // player lacks coins and the shop opens.
                logPurchase(VIA_COINS);

                // With a cost of 50 and 80 coins, the balance drops to 30 and the booster unlocks.
                // With 40 coins nothing is deducted, and the shop opens with this block as the
                // pending-item listener.
                if (ScoreManager.getCoins() >= booster.getCost()) {
                    skeleton.setAnimationLooping(IN_ANIM, false);
                    SoundManager.playSound(222, 1.0f, false);

                    ScoreManager.setCoins(ScoreManager.getCoins() - booster.getCost());
                    booster.unlock(true, true);
                } else {
                    ShopManagerV2.setPendingItem(booster.getName(), booster.getCost(), this);
                    ShopManagerV2.openShop(0, booster.getCost(), booster.getName());
                }

                return true;
            }

            if (touchBox.equals("watch_Ads_box")) {

                logPurchase(VIA_ADS);


                // The outcome arrives later through onReward. onVideoUnavailable and onNoInternet
                // do nothing, so the tile stays open.
                Game.showRewardedAd("BuyBooster_" + booster.getName(), this, "BuyBooster_" + booster.getName());
                return true;
            }
        }

        return false;
    }

    public void update()
    {
        if(soundPending)
        {
            soundPending = false;

            SoundManager.playSound(222, 1.0f, false);
        }
        messageQueue.update();
        skeleton.skeleton.setPosition(position.getWorldX(), position.getWorldY());
        skeleton.update();
        // Hit boxes are refreshed after the skeleton update so that touches match the current
        // pose.
        collision.update();

        // An equipped tile shows selector2 in both selector slots, and every other tile clears
        // them. The lock attachment is always hidden.
        if(booster.isEquipped())
        {
            skeleton.skeleton.setAttachment("selector","selector2");
            skeleton.skeleton.setAttachment("selector2","selector2");
        }
        else if(booster.isUnlocked())
        {
            skeleton.skeleton.setAttachment("selector",null);
            skeleton.skeleton.setAttachment("selector2",null);
        }
        else
        {
            skeleton.skeleton.setAttachment("selector",null);
            skeleton.skeleton.setAttachment("selector2",null);
        }
        skeleton.skeleton.setAttachment("lock",null);

        // impressionLogged resets whenever the tile leaves full view, so one impression is logged
        // each time it comes fully into view.
        if (isFullyVisible()) {
            if (!impressionLogged) {
                impressionLogged = true;
                logImpression();
            }
        } else {
            impressionLogged = false;
        }
    }

    public static final String VIA_ADS = "viaAds";
    public static final String VIA_COINS = "viaCoins";
    public static final String BOOSTER_CLICKED = "boosterClicked";
    public static final String BOOSTER_IMPRESSION = "boosterImpression";
    public static final String BOOSTER_PURCHASED = "boosterPurchased";

    public boolean impressionLogged;

    @Override
    public void animationComplete(int animationId)
    {
        // Chains the one-shot animations into their loops: OUT settles into OUT_IDLE and IN into
        // IN_IDLE.
        if(animationId == OUT_ANIM)
            skeleton.setAnimationLooping(OUT_IDLE_ANIM,true);
        else if(animationId == IN_ANIM)
            skeleton.setAnimationLooping(IN_IDLE_ANIM,true);
    }
    @Override
    public void onVideoUnavailable() {}
    @Override
    public void animationEvent(int trackIndex, float eventTime, String eventKey){}
    @Override
    public void animationStateChanged(int trackIndex, int loopIndex){}

    @Override
    public void onNoInternet() {}
}
