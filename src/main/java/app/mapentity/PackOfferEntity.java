/*
 * Shows one shop offer as an animated popup. The constructor takes the first featured offer, or
 * else the next queued one, and assignOfferType maps the offer's name to a skin animation. Each
 * update eases progress toward targetProgress and applies it to the skeleton, while drawPrices
 * renders the skeleton with the formatted price and the time left at two bones. Tapping the
 * boundingBox hit area opens the purchase popup. Tapping elsewhere hides the popup, first asking
 * through dialog 2017 when the offer is on its last chance. Hiding sets targetProgress to 0, and
 * once progress drops to 0.1 the map view either opens another popup or closes this one.
 */
package app.mapentity;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.BitmapFont;
import com.taltavik.gamemanager.EmptyHandler;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.MathUtil;
import com.taltavik.newgameproject.GameBootstrap;
import com.taltavik.newgameproject.ShopFlags;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.platform.SpineAnimator;
import offers.PopupManager;
import core.SkeletonListener;
import core.StringIds;
import skeletons.SkinSettings;

import java.io.IOException;

public class PackOfferEntity implements SkeletonListener {

    /**
     * Skin animation ids, resolved through StringIds.getId once when the class loads.
     * assignOfferType picks one of them from the offer name.
     */
    public static final int supplyPackId = StringIds.getId("supplyPack");

    public static final int starterPackId = StringIds.getId("starterPack");
    public static final int starterPackIndiaId = StringIds.getId("starterPack_india");
    public static final int superSaverPackId = StringIds.getId("superSaverPack");
    public static final int superSaverPackIndiaId = StringIds.getId("superSaverPack_india");
    public static final int championsPackId = StringIds.getId("championsPack");
    public static final int hunterPackId = StringIds.getId("hunterPack");
    public static final int hammerPackId = StringIds.getId("hammerPack");
    public static final int hunterPackIndiaId = StringIds.getId("hunterPack_india");
    public static final int killerPackId = StringIds.getId("killerPack");
    public static final int bigSaverPackId = StringIds.getId("bigSaverPack");
    public static final int warriorPackId = StringIds.getId("warriorPack");
    public static final int survivalPackId = StringIds.getId("survivalPack");
    public static final int utilityPackId = StringIds.getId("utilityPack");
    public static final int alienPackId = StringIds.getId("alienPack");
    public static final int cashCurrencyPackId = StringIds.getId("cashCurrencyPack");
    public static final int goldCurrencyPackId = StringIds.getId("goldCurrencyPack");
    public static final int goldSupplyPackId = StringIds.getId("goldSupplyPack");
    public static final int cashSupplyPackId = StringIds.getId("cashSupplyPack");
    public static final int destructionPackId = StringIds.getId("destructionPack");

    /**
     * The daily and weekend deal ids below are matched in assignOfferType to offer names such as
     * cashDailyDeal1 or weekGoldCashDeal.
     */
    public static final int todaysDealCash60kId = StringIds.getId("todaysDeal_60000cash");
    public static final int todaysDealCash35kId = StringIds.getId("todaysDeal_35000cash");

    public static final int todaysDealGoldOnlyId = StringIds.getId("todaysDeal_goldOnly");
    public static final int todaysDealGoldLivesId = StringIds.getId("todaysDeal_gold/lives");

    public static final int todaysDealUtilityOnlyId = StringIds.getId("todaysDeal_utilityOnly");

    public static final int todaysDealCashGoldId = StringIds.getId("todaysDeal_cash/gold");

    public static final int weekendDealCash100kId = StringIds.getId("weekendDeal_100000cash");

    public static final int weekendDealCashGoldId = StringIds.getId("weekendDeal_cash/gold");
    public static final int weekendDealGoldLivesId = StringIds.getId("weekendDeal_gold/lives");
    public static final int weekendDealGoldUtilityId = StringIds.getId("weekendDeal_gold/utility");

    /**
     * drawPrices sets this to 0.5 before the price and 0.8 before the time on every call, so the
     * initial 0.4 is replaced before any text is drawn.
     */
    public float textScale = .4F;
    /**
     * Amount of the show animation applied to the skeleton in update. assignOfferType starts it at
     * 0 with a target of 1, and startHideAnimation drops the target to 0.
     */
    public float progress;
    public float targetProgress;

    /**
     * Set on the first update after showing, which plays sound 380 once. It is cleared when the
     * hide finishes, so a later show plays the sound again.
     */
    public boolean closing;
    public popups.PopupOwner owner;
    /**
     * True from startHideAnimation until update sees progress at or below 0.1 and removes the
     * popup.
     */
    public boolean finishing;

    public Bone priceBone;
    public Bone timeBone;


    public offers.Offer offer;

    public SkinSettings starterPackImage = new SkinSettings("Images/GUI/starterPack", 0.5F);

    public SpineAnimator skeletonHost;
    public touch.HitArea selectionBox;
    public BitmapFont font;
    public boolean disposed = false;

    public PackOfferEntity(popups.PopupOwner gameObj) {

        skeletonHost = new SpineAnimator(this,starterPackImage);
        skeletonHost.skeleton.w(GameManager.frameCounter / 2, GameManager.stateCounter * 0.6f);
        this.selectionBox = new touch.HitArea(this.skeletonHost.skeleton);
        if(font == null) {
            try {
                font = new BitmapFont("fonts/levelSelectAreaFont/levelSelectAreaFont");
            } catch (IOException e) {
                if(GameBootstrap.debugLogging) e.printStackTrace();
            }
        }
        this.owner = gameObj;
        this.priceBone = skeletonHost.skeleton.b("bone3");
        this.timeBone = skeletonHost.skeleton.b("time");
        // Featured offers take priority, and only the first one in that list is used.
        if (offers.OfferManager.featuredOffers.size() > 0) {
            this.offer = (offers.Offer) offers.OfferManager.featuredOffers.get(0);
            assignOfferType();
        } else {
            // With nothing featured or queued, the constructor returns with offer null and no
            // animation played, after the skeleton, hit area, font, owner and bones are already
            // set.
            if (offers.OfferManager.queuedOffers.size() <= 0) {
                return;
            }
            // nextOffer may still return null, in which case assignOfferType is skipped.
            this.offer = offers.OfferManager.nextOffer();
            if (this.offer != null) {
                assignOfferType();
            }
        }
    }

    /**
     * Releases the owner and disposes the skeleton host, hit area, skin settings and font, nulling
     * each reference. The disposed flag stops a nested call from repeating this while it runs.
     */
    public void dispose() {
        if(disposed) return;
        disposed = true;
        if (this.owner != null) {
            this.owner.release();
        }
        this.owner = null;

        if (this.skeletonHost != null) {
            this.skeletonHost.dispose();
        }
        this.skeletonHost = null;

        if (this.selectionBox != null) {
            this.selectionBox.dispose();
        }
        this.selectionBox = null;

        if (this.starterPackImage != null) {
            this.starterPackImage.dispose();
        }
        this.starterPackImage = null;

        if (this.font != null) {
            this.font.dispose();
        }
        this.font = null;

        priceBone = null;
        offer = null;
        timeBone = null;

        disposed = false;
    }

    @Override
    public void animationEventOfSkeleton(int animation, float event, String name) {

    }

    @Override
    public void animationInterruptedOfSkeleton(int animation, int trackEntry){

    }

    @Override
    public void animationStateCompleteOfSkeleton(int animation) {

    }

    public void show(){
        EmptyHandler.handle(this, null, false);
    }

    /**
     * Answers the dialog that onTap opens for a last-chance offer, which is why the id 2017
     * matches. Result code 0 declines the offer in OfferManager and starts hiding; any other
     * result leaves the popup open.
     */
    public void onDialogResult(int communicationId, int resultCode){
        if(communicationId == 2017 && resultCode == 0 ){
            offers.OfferManager.decline(offer.id);
            startHideAnimation();
        }

    }

    /**
     * The skeleton is drawn first so both strings land on top of it. Each string is centered on
     * its bone: the p() value is reduced by half the scaled text width and the q() value by half
     * the scaled line height. For example, a price 200 units wide at scale 0.5 starts 50 units
     * before the bone.
     */
    public void drawPrices(PolygonSpriteBatch spriteBatch) {
        textScale = .5F;
        SpineAnimator.draw(spriteBatch, skeletonHost.skeleton);

        String str = offers.PriceFormatter.getCurrency(offer.name);
        // The price text is the currency string, a space, then getPrice with the arguments 100 and
        // 2, the same arguments that onTap passes to showPurchase.
        String price = str + " " + offers.PriceFormatter.getPrice(offer.name, 100, 2);
        font.drawString(spriteBatch, price, priceBone.p() - textScale * font.getWidth(price) / 2.0F, priceBone.q() - textScale * font.getHeight() / 2.0F, textScale);

        String str2 = offers.OfferManager.getTimeLeft(offer.id);
        textScale = .8F;
        font.drawString(spriteBatch, str2, timeBone.p() - textScale * font.getWidth(str2) / 2.0F, timeBone.q() - textScale * font.getHeight() / 2.0F, textScale);
    }

    /**
     * A tap whose hit box is named boundingBox, in any letter case, opens the purchase popup and
     * leaves this one showing.
     */
    public void onTap(int px, int x, int y) {
        if (this.selectionBox.getHitBoxName(x, y).equalsIgnoreCase("boundingBox")) {
            PopupManager.showPurchase(this.offer.name, 100, 2);
        } else if (offers.OfferManager.isLastChance(this.offer.id)) {
            StringIds.showDialog(2017, "LAST CHANCE",
                    "This is the last chance to receive this offer. \n Are you sure you want to turn it down?",
                    new String[]{"Yes", "No"});
        } else {
            startHideAnimation();
        }
    }

    /**
     * Restarts the show animation from 0 toward 1 and plays the skin that matches the offer name
     * exactly, with case counted. Several names share a skin: pack60PercentOff and
     * pack70PercentOff both use starterPackId. A name with no match plays animation id 0.
     */
    public void assignOfferType() {
        this.progress = 0.0F;
        this.targetProgress = 1.0F;
        int offerSkinId = 0;
        if (this.offer.name.equals("pack60PercentOff")) {
            offerSkinId = starterPackId;
        } else if (this.offer.name.equals("killerPackSticker")) {
            offerSkinId = killerPackId;
        } else if (this.offer.name.equals("pack70PercentOff")) {
            offerSkinId = starterPackId;
        } else if (this.offer.name.equals("pack70PercentOffIndia")) {
            offerSkinId = starterPackIndiaId;
        } else if (this.offer.name.equals("superSaverPack")) {
            offerSkinId = superSaverPackId;
        } else if (this.offer.name.equals("supplyPack")) {
            offerSkinId = supplyPackId;
        } else if (this.offer.name.equals("superSaverPackIndia")) {
            offerSkinId = superSaverPackIndiaId;
        } else if (this.offer.name.equals("championsPacks")) {
            offerSkinId = championsPackId;
        } else if (this.offer.name.equals("hunterPack")) {
            offerSkinId = hunterPackId;
        } else if (this.offer.name.equals("hammerPack")) {
            offerSkinId = hammerPackId;
        } else if (this.offer.name.equals("hunterPackIndia")) {
            offerSkinId = hunterPackIndiaId;
        } else if (this.offer.name.equals("bigSaverPack")) {
            offerSkinId = bigSaverPackId;
        } else if (this.offer.name.equals("ultraPackSticker")) {
            offerSkinId = warriorPackId;
        } else if (this.offer.name.equals("survivalPack")) {
            offerSkinId = survivalPackId;
        } else if (this.offer.name.equals("utility")) {
            offerSkinId = utilityPackId;
        } else if (this.offer.name.equals("alien")) {
            offerSkinId = alienPackId;
        } else if (this.offer.name.equals("cashComboPack")) {
            offerSkinId = cashCurrencyPackId;
        } else if (this.offer.name.equals("goldComboPack")) {
            offerSkinId = goldCurrencyPackId;
        } else if (this.offer.name.equals("goldSupply")) {
            offerSkinId = goldSupplyPackId;
        } else if (this.offer.name.equals("cashSupply")) {
            offerSkinId = cashSupplyPackId;
        } else if (this.offer.name.equals("destructionPack")) {
            offerSkinId = destructionPackId;
        } else if (this.offer.name.equals("cashDailyDeal1")) {
            offerSkinId = todaysDealCash60kId;
        } else if (this.offer.name.equals("cashDailyDeal2")) {
            offerSkinId = todaysDealCash35kId;
        } else if (this.offer.name.equals("goldDailyDeal1")) {
            offerSkinId = todaysDealGoldOnlyId;
        } else if (this.offer.name.equals("goldDailyDeal2")) {
            offerSkinId = todaysDealGoldLivesId;
        } else if (this.offer.name.equals("utilityDailyDeal1")) {
            offerSkinId = todaysDealUtilityOnlyId;
        } else if (this.offer.name.equals("goldCashDailyDeal1")) {
            offerSkinId = todaysDealCashGoldId;
        } else if (this.offer.name.equals("weekCashDeal")) {
            offerSkinId = weekendDealCash100kId;
        } else if (this.offer.name.equals("weekGoldCashDeal")) {
            offerSkinId = weekendDealCashGoldId;
        } else if (this.offer.name.equals("weekGoldDeal")) {
            offerSkinId = weekendDealGoldLivesId;
        } else if (this.offer.name.equals("weekgoldUtilityDeal")) {
            offerSkinId = weekendDealGoldUtilityId;
        }
        this.skeletonHost.playAnimation(offerSkinId, true);
    }

    /**
     * Only flags the hide. The popup is actually removed later, in update, once progress has
     * shrunk.
     */
    public final void startHideAnimation() {
        this.targetProgress = 0.0F;
        this.finishing = true;

    }

    /**
     * Called every frame. The factor 0.1 moves progress part of the way toward targetProgress on
     * each call, so both the grow and the shrink are gradual. The close check runs only after
     * startHideAnimation has set finishing.
     */
    public void update() {
        if (!this.closing) {
            this.closing = true;
            SoundManager.play(380, false);
        }
        this.progress = MathUtil.lerp(this.progress, this.targetProgress, 0.1f);
        if (this.finishing && this.progress <= 0.1) {
            this.closing = false;
            this.finishing = false;
            // When reopenShop is set and the map's event type is 508 (the value
            // EventHistory.popLast returns for an empty history), a MapPopup with id 20000 is
            // opened in place of a plain close.
            if (ShopFlags.reopenShop && MapView.current.eventType == 508) {
                MapView.current.openPopup(new MapPopup(20000, null, MapView.current));
                return;
            }
            MapView.current.closePopup();
            return;
        }
        // The skeleton and hit area advance only on frames where the popup is not being removed,
        // because the returns above skip them.
        this.skeletonHost.skeleton.l().w(this.progress);
        this.skeletonHost.updateFrame();
        this.selectionBox.update();
    }
}
