/*
 * Drives one skin tile on the selection screen, using the same animation-as-state scheme as the
 * booster tile. IN_IDLE means closed; a tap on a locked skin plays OUT, the tile settles into
 * OUT_IDLE, where the coin and ad buttons respond, and a purchase closes it through IN. Coin and
 * shop purchases unlock, persist and equip the skin. A rewarded ad grants only a stored temporary
 * unlock and applies the skin through PlayerProfile.applyTemporarySkin. update is meant to run
 * each frame to follow the position bone, refresh hit boxes, show the selector and log
 * impressions.
 */
package com.taltavik.newgameproject.skinSelectSprint;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameManager;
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

public class SkinSelectPlaneBlock implements AnimationEventListener, AdEventListener, PendingItemListener {

    public static final int IN_IDLE_ANIM = PlatformService.hashString("inIdle");
    public static final int OUT_ANIM = PlatformService.hashString("out");
    public static final int IN_ANIM = PlatformService.hashString("in");
    public static final int OUT_IDLE_ANIM = PlatformService.hashString("outIdle");

    /**
     * One-based slot number for analytics: the constructor adds 1 to the given index.
     */
    public final int index;
    public PlayerSkin skin;
    public CollisionSpine collision;
    public Bone position;
    public SpineSkeleton skeleton;

    public boolean soundPending;

    public SkinSelectPlaneBlock(int index, Bone position, PlayerSkin skin)
    {
        skeleton = new SpineSkeleton(this, BitmapCacher.planeSelectorSkeleton);
        skeleton.setAnimationLooping(IN_IDLE_ANIM,true);
        // The attachment name uses the lower-cased key, so a key "Red" loads player/red.
        skeleton.skeleton.setAttachment("player","player/"+skin.getKey().toLowerCase());
        collision = new CollisionSpine(skeleton.skeleton);

        this.position = position;
        this.skin = skin;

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

            eventData.put("skin", skin.getName());
            eventData.put("position", index);
            // Counts as purchased when the skin is unlocked or already equipped.
            eventData.put("isPurchased", skin.isUnlocked() || skin.getKey().equals(PlayerProfile.getEquippedSkin()));

            AnalyticsManager.logEvent(SKIN_CLICKED, eventData, false);

            Debug.log("LogEvent : " + SKIN_CLICKED + "|" + skin.getName() + "|" + index + "|" + (skin.isUnlocked() || skin.getKey().equals(PlayerProfile.getEquippedSkin())));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public final void logImpression() {
        try {
            DictionaryKeyValue eventData = new DictionaryKeyValue();

            eventData.put("skin", skin.getName());
            eventData.put("position", index);

            AnalyticsManager.logEvent(SKIN_IMPRESSION, eventData, false);

            Debug.log("LogEvent : " + SKIN_IMPRESSION + "|" + skin.getName() + "|" + index);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReward()
    {
        // an ad only grants a temporary unlock
        skin.unlock(false, false, true);
        // unlock was told not to equip, so the skin is applied here through the temporary path
        // instead of applySkin.
        PlayerProfile.applyTemporarySkin(skin.getKey());

        skeleton.setAnimationLooping(IN_ANIM,false);
        // Set so the sound plays on the next update call instead of inside the ad callback.
        soundPending = true;
    }

    @Override
    public void onPendingItemPurchased(String newEquippedSkin)
    {
        // Called back after the pending item registered in handleTouch is bought in the shop. It
        // closes the tile and unlocks, persists and equips the skin.
        skeleton.setAnimationLooping(IN_ANIM,false);
        skin.unlock(true, true, true);
        SoundManager.playSound(222, 1.0f, false);
    }

    public final void logPurchase(String action) {
        try {
            DictionaryKeyValue eventData = new DictionaryKeyValue();

            eventData.put("skin", skin.getName());
            eventData.put("position", index);
            eventData.put("action", action);

            AnalyticsManager.logEvent(SKIN_PURCHASED, eventData, false);

            Debug.log("LogEvent : " + SKIN_PURCHASED + "|" + skin.getName() + "|" + index + "|" + action);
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
        // A locked skin opens to show its price and ad buttons. An unlocked one is applied at
        // once.
        if(!skin.isUnlocked())
            skeleton.setAnimationLooping(OUT_ANIM,false);
        else
        {
            SoundManager.playSound(222, 1.0f, false);
            // The persist argument is false when the skin is only temporarily unlocked, for
            // example after an ad reward.
            PlayerProfile.applySkin(skin.getKey(), !skin.isTempUnlocked());
        }
        logClickEvent();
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
            String price = "~"+skin.getCost();
            Game.tertiaryFont.drawAt(price,gc,priceSlot.getWorldX()-Game.tertiaryFont.measureWidth(price)/2.0f,priceSlot.getWorldY()-Game.tertiaryFont.getLineHeight()/2.0f);
        }

        if(Debug.debugMode)
            Game.tertiaryFont.drawCenteredScaled(gc,skin.getKey()+"",position.getWorldX(),position.getWorldY(),position.getScaleX());
    }

    public boolean isTouchOnButton(int x, int y)
    {
        // Returns true only while OUT plays and the point lands on the coin or ad box.
        if(skeleton.animationId == OUT_ANIM && collision.getBoxNameAt(x,y).equals("coin_box"))
            return true;

        return skeleton.animationId == OUT_ANIM && collision.getBoxNameAt(x, y).equals("watch_Ads_box");
    }

    public boolean handleTouch(int x, int y)
    {

        String touchBox = collision.getBoxNameAt(x, y);
        // The buttons act only while OUT_IDLE loops. Touches in any other state are not consumed.
        if(skeleton.animationId == OUT_IDLE_ANIM)
        {
            if (touchBox.equals("coin_box")) {

                // The attempt is logged before the coin check, so it is recorded even when the
                // shop opens.
                logPurchase(VIA_COINS);

                // With a cost of 50 and 80 coins, the balance drops to 30 and the skin unlocks.
                // With 40 coins nothing is deducted, and the shop opens with this block as the
                // pending-item listener.
                if (ScoreManager.getCoins() >= skin.getCost()) {
                    skeleton.setAnimationLooping(IN_ANIM, false);
                    SoundManager.playSound(222, 1.0f, false);

                    ScoreManager.setCoins(ScoreManager.getCoins() - skin.getCost());
                    skin.unlock(true, true, true);
                } else {
                    ShopManagerV2.setPendingItem(skin.getName(), skin.getCost(), this);
                    ShopManagerV2.openShop(0, skin.getCost(), skin.getName());
                }

                return true;
            }

            if (touchBox.equals("watch_Ads_box")) {

                logPurchase(VIA_ADS);

                // The outcome arrives later through onReward. onVideoUnavailable and onNoInternet
                // do nothing, so the tile stays open.
                Game.showRewardedAd("BuyPlane_" + skin.getName(), this, "BuyPlane_" + skin.getName());
                return true;
            }
        }

        return false;
    }

    public void update()
    {
        // Plays the sound deferred by onReward exactly once.
        if(soundPending)
        {
            soundPending = false;

            SoundManager.playSound(222, 1.0f, false);
        }
        // The tile follows the bone's world position only; the bone's scale is not applied.
        skeleton.skeleton.setPosition(position.getWorldX(), position.getWorldY());
        skeleton.update();
        // Hit boxes are refreshed after the skeleton update so that touches match the current
        // pose.
        collision.update();

        // An equipped tile shows selector2 in both selector slots, and every other tile clears
        // them. The lock attachment is always hidden.
        if(skin.isEquipped())
        {
            skeleton.skeleton.setAttachment("selector","selector2");
            skeleton.skeleton.setAttachment("selector2","selector2");
        }
        else if(skin.isUnlocked())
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
    public static final String SKIN_CLICKED = "skinClicked";
    public static final String SKIN_IMPRESSION = "skinImpression";
    public static final String SKIN_PURCHASED = "skinPurchased";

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
