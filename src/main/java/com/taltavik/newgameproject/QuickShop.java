/*
 * Runs an in-game quick shop overlay drawn from a Spine skeleton. The skeleton's named collision
 * boxes act as item buttons, and its bones anchor the price, owned-count and wallet text. Items
 * are built once from the skeleton. Each frame, update refreshes every item's owned count and
 * price from the inventory and price lookups, then advances the skeleton and its collision boxes.
 * open sets isOpen and plays the press animation, close clears isOpen and showPrices and plays the
 * in animation, and an event of the shop animation sets showPrices again. render draws nothing
 * unless PlayerProfile.firstLaunch and isOpen are both set; the static priceFont must be assigned
 * before drawing, and activeItemId must be set before a reward arrives.
 */
package com.taltavik.newgameproject;

import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.newgameproject.menu.AdEventListener;
import com.taltavik.newgameproject.player.PlayerInventory;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.newgameproject.shop.ShopManagerV2;
import com.taltavik.newgameproject.shop.StoreConstants;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

import com.esotericsoftware.spine.Bone;

public class QuickShop implements AnimationEventListener, AdEventListener {
    /**
     * Hashed ids of the three shop animations; animationComplete treats the completion of any
     * other id as a reason to close.
     */
    public static final int SHOP_PRESS_ANIM;
    public static final int SHOP_IN_ANIM;
    public static final int SHOP_ANIM;
    public static GameFont priceFont;
    /**
     * Compared against each item's itemKey in refreshPrices, so in mode 1001 and timed modes it
     * must carry the InGame suffix to match; it must be non-null before onReward runs, because
     * equals is called on it.
     */
    public static String activeItemId;
    public SpineSkeleton skeleton;
    public CollisionSpine collision;
    public Bone cashBone;
    public Bone goldBone;
    /**
     * Keyed by itemId, which is also the collision box name that onClick receives from
     * getCollidedBox.
     */
    public DictionaryKeyValue<String, ItemsBonePositionPrice> items = new DictionaryKeyValue();
    public boolean isOpen;
    public boolean showPrices;

    static {
        // the item press animations are hashed as well, but their ids are not kept
        PlatformService.hashString("_adrenaline_press");
        PlatformService.hashString("_airstrike_press");
        PlatformService.hashString("_bullets_press");
        PlatformService.hashString("_life_Press");
        SHOP_ANIM = PlatformService.hashString("shop");
        SHOP_IN_ANIM = PlatformService.hashString("_shop_in");
        SHOP_PRESS_ANIM = PlatformService.hashString("_shop_press");
        PlatformService.hashString("_MGDrone_press");
        PlatformService.hashString("_chaserDrone_press");
        PlatformService.hashString("_heavyDrone_press");
    }

    public QuickShop() {
        // Bitmaps load first because the skeleton is built from BitmapCacher.quickShopSkeleton,
        // and items are created only after the skeleton exists, since each item constructor looks
        // up its bones on it.
        BitmapCacher.loadQuickShop();
        this.skeleton = new SpineSkeleton(this, BitmapCacher.quickShopSkeleton);
        this.collision = new CollisionSpine(this.skeleton.skeleton);
        this.cashBone = this.skeleton.skeleton.findBone("cash");
        this.goldBone = this.skeleton.skeleton.findBone("gold");
        createItems();
        // The shop animation is set and the skeleton updated three times before the collision
        // boxes are rebuilt, so the boxes start from a posed skeleton rather than the setup pose.
        this.skeleton.setAnimationLooping(SHOP_ANIM, false);
        this.skeleton.update();
        this.skeleton.update();
        this.skeleton.update();
        this.collision.update();
        // Only the second position stays: x at half of GameManager.frameRate, y at half the screen
        // height.
        this.skeleton.skeleton.setPosition(GameManager.frameRate * 0.95f, GameManager.screenHeight * 0.5f);
        this.skeleton.skeleton.setPosition(GameManager.frameRate * 0.5f, GameManager.screenHeight * 0.5f);
    }

    public static void resetState() {
    }

    public final void close() {
        // Both flags drop so that render and drawPrice stop drawing, and the in animation then
        // plays once.
        ViewGameplay.setScreen(null);
        this.isOpen = false;
        this.showPrices = false;
        this.skeleton.setAnimationLooping(SHOP_IN_ANIM, false);
        if (Game.isInterstitialPending) {
            ViewGameplay.setScreen(null);
        }
    }

    public void deallocate() {
        SpineSkeleton spineSkeleton = this.skeleton;
        if (spineSkeleton != null) {
            spineSkeleton.dispose();
        }
        CollisionSpine collisionSpine = this.collision;
        if (collisionSpine != null) {
            collisionSpine.deallocate();
        }
    }

    @Override
    public void animationComplete(int type) {
        if (type != SHOP_PRESS_ANIM && type != SHOP_IN_ANIM && type != SHOP_ANIM) {
            close();
        }
    }

    /**
     * Argument order is: itemId (map key and box name), a bone looked up but not kept, the label
     * bone for the price, the item key for pricing and buying, the gadget id, the gadget flag, the
     * icon bone for the owned count, and the quantity used in in-game modes. Bullets and life take
     * their keys from StoreConstants and pass -999 as gadget id.
     */
    public final void createItems() {
        ItemsBonePositionPrice adrenaline = new ItemsBonePositionPrice("adrenaline", "adrenaline", "bone5", "adrenaline", StoreConstants.Gadgets.Adrenaline.ID, true, "bone6", 2);
        this.items.put(adrenaline.itemId, adrenaline);
        ItemsBonePositionPrice airstrike = new ItemsBonePositionPrice("airstrike", "airstrike", "bone4", "airstrike", StoreConstants.Gadgets.AirStrike.ID, true, "bone9", 2);
        this.items.put(airstrike.itemId, airstrike);
        ItemsBonePositionPrice bullets = new ItemsBonePositionPrice("bullets", "bullets", "bone3", StoreConstants.Gadgets.BULLETS, -999, false, "bone10", 2);
        this.items.put(bullets.itemId, bullets);
        // Life's in-game quantity is 0, while every other item gets 2.
        ItemsBonePositionPrice life = new ItemsBonePositionPrice("life", "life", "bone2", StoreConstants.Gadgets.LIFE, -999, false, "bone15", 0);
        ItemsBonePositionPrice machineGun = new ItemsBonePositionPrice("mgDrone", "MGDrone", "bone12", "machineGunDrone", StoreConstants.Gadgets.MachineGunDrone.ID, true, "bone13", 2);
        ItemsBonePositionPrice chaserDrone = new ItemsBonePositionPrice("chaserdrone", "chaserDrone", "bone7", "chaserDrone", StoreConstants.Gadgets.ChaserDrone.ID, true, "bone11", 2);
        ItemsBonePositionPrice heavyDrone = new ItemsBonePositionPrice("energydrone", "heavyDrone", "bone8", "heavyDrone", StoreConstants.Gadgets.HeavyDrone.ID, true, "bone14", 2);
        this.items.put(life.itemId, life);
        this.items.put(machineGun.itemId, machineGun);
        this.items.put(chaserDrone.itemId, chaserDrone);
        this.items.put(heavyDrone.itemId, heavyDrone);
    }

    public void refreshPrices() {
        Iterator<String> it = this.items.iterator2();
        while (it.hasNext()) {
            ItemsBonePositionPrice item = this.items.get(it.next());
            if (activeItemId.equals(item.itemKey)) {
                item.quantity++;
            }
        }
    }

    public void open() {
        this.isOpen = true;
        this.skeleton.setAnimationLooping(SHOP_PRESS_ANIM, false);
    }

    public void render(com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch renderer) {
        if (!PlayerProfile.firstLaunch) {
            return;
        }
        if (!this.isOpen) {
            return;
        }
        SpineSkeleton.draw(renderer, this.skeleton.skeleton);
        this.collision.draw(renderer, Point.ZERO);
        Iterator<String> it = this.items.iterator2();
        // drawPrice returns until the animation event has set showPrices, so item prices stay
        // blank until then.
        while (it.hasNext()) {
            this.items.get(it.next()).drawPrice(renderer);
        }
        if (this.showPrices) {
            // Each balance is centered on its bone at 0.3 scale: x moves left by half the scaled
            // width, so a 200-wide string is drawn 30 left of the bone (200 × 0.3 / 2). Currency 1
            // sits at the cash bone with no prefix. Currency 0 sits at the gold bone with
            // GameFont.separator in front, like drawPrice's currency 0 prefix, and is skipped
            // during the special promo.
            priceFont.drawScaled(renderer, " " + Utility.formatCount((int) PlayerWallet.getBalance(1)), this.cashBone.getWorldX() - (priceFont.measureWidth(" " + Utility.formatCount((int) PlayerWallet.getBalance(1))) * 0.3f) / 2.0f, this.cashBone.getWorldY() - (priceFont.measureHeight() * 0.3f) / 2.0f, 0.3f);
            if (!Game.isSpecialPromo) {
                GameFont gameFont = priceFont;
                gameFont.drawScaled(renderer, GameFont.separator + " " + Utility.formatCount((int) PlayerWallet.getBalance(0)), this.goldBone.getWorldX() - (priceFont.measureWidth(GameFont.separator + " " + Utility.formatCount((int) PlayerWallet.getBalance(0))) * 0.3f) / 2.0f, this.goldBone.getWorldY() - (priceFont.measureHeight() * 0.3f) / 2.0f, 0.3f);
            }
        }
    }

    public void update() {
        // Refreshing every item each frame keeps owned counts and Free labels current after
        // purchases; the skeleton advances before the collision boxes so that they follow the
        // current pose.
        Iterator<String> it = this.items.iterator2();
        while (it.hasNext()) {
            this.items.get(it.next()).refresh();
        }
        this.skeleton.update();
        this.collision.update();
        // During the special promo the frame2 attachment is removed on every update, alongside the
        // gold balance that render skips.
        if (Game.isSpecialPromo) {
            this.skeleton.skeleton.setAttachment("frame2", null);
        }
    }

    /**
     * A tap on an item's box (named by its itemId) buys one at its price in its currency; a tap
     * anywhere else closes the shop.
     */
    public void onClick(int x, int y) {
        // A tapped box whose name is not an itemId also yields null and closes. A hit passes the
        // item's key (including any InGame suffix) and its currency to ShopManagerV2.buyItem.
        ItemsBonePositionPrice item = this.items.get(this.collision.getCollidedBox(x, y));
        if (item == null) {
            close();
        } else {
            ShopManagerV2.buyItem(item.itemKey, 100, item.currencyType);
        }
    }

    /**
     * The answer to a dialog shown while the shop is open (the notice of a purchase that failed)
     * closes it.
     */
    public void onCommand(int command, int type) {
        if (this.isOpen) {
            close();
        }
    }

    public void onKeyPressed(int keycode, int modifierKeys) {
    }

    public void onKeyReleased(int keycode, int modifierKeys) {
    }

    @Override
    public void animationEvent(int eventId, float trackTime, String eventName) {
        // event 111 of the shop animation reveals the prices
        if (eventId == 111) {
            this.showPrices = true;
        }
    }

    /**
     * Static accessor through which drawPrice reads the enclosing shop's showPrices.
     */
    public static boolean arePricesShown(QuickShop quickShop) {
        return quickShop.showPrices;
    }

    @Override
    public void onReward() {
        // A rewarded ad adds one to the quantity of each item whose key equals activeItemId.
        refreshPrices();
    }

    @Override
    public void onNoInternet() {
    }

    @Override
    public void onVideoUnavailable() {
    }

    @Override
    public void animationStateChanged(int width, int height) {
    }

    /**
     * Inner class: each instance reads bones from the enclosing shop's skeleton, so it can only be
     * built after that skeleton exists. It holds one item's keys, bones and currency, plus the
     * price text and owned count drawn for it.
     */
    public class ItemsBonePositionPrice {
        public String itemId;
        public String baseKey;
        /**
         * In mode 1001 and timed modes, itemKey is baseKey plus InGame. Prices and purchases use
         * itemKey while the inventory count uses baseKey, so both variants share one count.
         */
        public String itemKey;
        public int quantity;
        public String priceText;
        public String priceLabel = "";
        public int currencyType = 0;
        public Bone labelBone;
        public Bone iconBone;
        public int owned;

        public ItemsBonePositionPrice(String itemId, String itemBoneName, String labelBoneName, String itemKey, int gadgetId, boolean isGadget, String iconBoneName, int inGameQuantity) {
            this.itemId = itemId;
            QuickShop.this.skeleton.skeleton.findBone(itemBoneName);
            this.labelBone = QuickShop.this.skeleton.skeleton.findBone(labelBoneName);
            this.iconBone = QuickShop.this.skeleton.skeleton.findBone(iconBoneName);
            this.itemKey = itemKey;
            this.baseKey = itemKey;
            if (1001 == LevelInfo.currentGameMode.modeId || LevelInfo.currentGameMode.timedMode) {
                this.itemKey += "InGame";
            }
            // This first price is computed with currencyType still 0 and owned still 0, so it
            // never reads Free. The refresh in the next update recomputes it with the final
            // currency and count.
            refreshPriceText();
            refreshOwned();
            // In mode 1001 or timed modes, only adrenaline and bullets use currency 1 and the rest
            // use 0; other modes put every item on 1. The drone check below then returns
            // chaserDrone and heavyDrone to 0 outside those modes (inside them they are already
            // 0), and the special promo finally forces 1 on every item.
            if (1001 == LevelInfo.currentGameMode.modeId || LevelInfo.currentGameMode.timedMode) {
                if (this.baseKey.equals("adrenaline") || this.baseKey.equals(StoreConstants.Gadgets.BULLETS)) {
                    this.currencyType = 1;
                }
            } else {
                this.currencyType = 1;
            }
            String key = this.itemKey;
            if (key == "chaserDrone" || key == "heavyDrone") {
                this.currencyType = 0;
            }
            if (Game.isSpecialPromo) {
                this.currencyType = 1;
            }
            // Quantity starts at inGameQuantity only in those modes, so 2 for most items and 0 for
            // life; elsewhere it stays 0 until refreshPrices adds to it.
            if (1001 == LevelInfo.currentGameMode.modeId || LevelInfo.currentGameMode.timedMode) {
                this.quantity = inGameQuantity * 1;
            }
        }

        public void drawPrice(com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch renderer) {
            if (!QuickShop.arePricesShown(QuickShop.this)) {
                return;
            }
            if (QuickShop.this.isOpen) {
                String prefix;
                // Currency 0 prices carry GameFont.separator in front, like the gold balance;
                // currency 1 prices have no prefix.
                if (this.currencyType == 0) {
                    prefix = GameFont.separator;
                } else {
                    prefix = "";
                }
                // Once owned is above zero, priceText is Free and is shown in place of the
                // formatted price.
                if (this.priceText.equals("Free")) {
                    QuickShop.priceFont.drawScaled(renderer, prefix + " " + this.priceText, this.labelBone.getWorldX() - (QuickShop.priceFont.measureWidth(" " + this.priceText) * 0.3f) / 2.0f, this.labelBone.getWorldY() - (QuickShop.priceFont.measureHeight() * 0.3f) / 2.0f, 0.3f);
                } else {
                    QuickShop.priceFont.drawScaled(renderer, prefix + this.priceLabel, this.labelBone.getWorldX() - (QuickShop.priceFont.measureWidth(" " + this.priceLabel) * 0.3f) / 2.0f, this.labelBone.getWorldY() - (QuickShop.priceFont.measureHeight() * 0.3f) / 2.0f, 0.3f);
                }
                // With at least one owned, the count icon is centered on the icon bone and "x N"
                // is drawn over it at 0.3 scale.
                if (this.owned > 0) {
                    Bitmap.draw(renderer, BitmapCacher.itemCountIcon, this.iconBone.getWorldX() - BitmapCacher.itemCountIcon.getWidth() / 2, this.iconBone.getWorldY() - BitmapCacher.itemCountIcon.getHeight() / 2);
                    QuickShop.priceFont.drawScaled(renderer, "x " + Utility.formatCount(this.owned), this.iconBone.getWorldX() - (QuickShop.priceFont.measureWidth("x " + Utility.formatCount(this.owned)) * 0.3f) / 2.0f, this.iconBone.getWorldY() - (QuickShop.priceFont.measureHeight() * 0.3f) / 2.0f, 0.3f);
                }
            }
        }

        public final void refreshOwned() {
            // Counted by baseKey for the current player, so the InGame variant reads the same
            // inventory entry.
            this.owned = PlayerInventory.getCount(this.baseKey, ViewGameplay.playerQuery.getPlayer());
        }

        public final void refreshPriceText() {
            // The price is truncated to int and then parsed back for formatCount, so 1500.7
            // becomes "1500" before formatting. A positive owned count then replaces priceText
            // with Free, while priceLabel keeps the price.
            this.priceText = "" + (int) InformationCenter.getPrice(this.itemKey, 100, this.currencyType);
            this.priceLabel = Utility.formatCount(Integer.parseInt(this.priceText));
            if (this.owned > 0) {
                this.priceText = "Free";
            }
        }

        public void refresh() {
            // owned is refreshed before the price so that the Free check uses this frame's count.
            refreshOwned();
            refreshPriceText();
            afterRefresh();
        }

        public final void afterRefresh() {
        }
    }
}
