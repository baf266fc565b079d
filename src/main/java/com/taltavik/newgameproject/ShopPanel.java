/*
 * A quick-shop overlay driven by a Spine skeleton, whose bones locate each item's icon, price and
 * count text. The constructor loads the assets, binds the bones, builds the items and steps the
 * shop animation. openShop shows the panel. An animation event with state 111 sets rewardReady,
 * which gates every text draw. When any animation other than the three shop states completes,
 * onShopClosed hides the panel. update refreshes every item's count and price before advancing the
 * skeleton. onRewarded adds one owned unit to each item whose statName equals the static
 * selectedItem.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.BitmapFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.MathUtil;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpineAnimator;
import gameplay.Clock;
import gameplay.Inventory;
import gameplay.Wallet;
import hitbox.SkeletonCollision;
import hud.GunSlotHud;
import app.mapentity.ButtonListener;
import store.ItemCatalog;
import store.StoreManager;
import util.BoosterMap;
import util.KeyIterator;
import util.SkeletonListener;
import app.view.GameplayView;

public class ShopPanel implements SkeletonListener, ButtonListener {
    /**
     * Compared with equals in updateOwnedCounts, so it must be set before a reward arrives.
     */
    public static String selectedItem;
    public BoosterMap items = new BoosterMap();
    /**
     * Static and not assigned here; it must be set before the panel draws with rewardReady on.
     */
    public static BitmapFont font;
    public boolean visible;
    public boolean pending = false;

    public SpineAnimator skeleton;
    public SkeletonCollision hitArea;
    public Bone cashBone;
    public Bone goldBone;
    /**
     * Set by animation event state 111 and cleared by onShopClosed; paint and ShopItem.paintItem
     * draw text only while it is true.
     */
    public boolean rewardReady;
    public static final int
            ADRENALINE_PRESS = StringIds.getId("_adrenaline_press"),
    AIRSTRIKE_PRESS = StringIds.getId("_airstrike_press"),
    BULLETS_PRESS = StringIds.getId("_bullets_press"),
    LIFE_PRESS = StringIds.getId("_life_Press"),
    SHOP = StringIds.getId("shop"),
    SHOP_IN = StringIds.getId("_shop_in"),
    SHOP_PRESS = StringIds.getId("_shop_press");
    public static final int MG_DRONE_PRESS = StringIds.getId("_MGDrone_press");
    public static final int CHASER_DRONE_PRESS = StringIds.getId("_chaserDrone_press");
    public static final int HEAVY_DRONE_PRESS = StringIds.getId("_heavyDrone_press");

    /**
     * The skeleton must exist before createItems, because each ShopItem looks up its bones on the
     * outer skeleton.
     */
    public ShopPanel() {
        GameAssets.loadQuickShopAssets();
        skeleton = new SpineAnimator(this,GameAssets.quickShopAnim);
        hitArea = new SkeletonCollision(skeleton.skeleton);
        cashBone = skeleton.skeleton.b("cash");
        goldBone = skeleton.skeleton.b("gold");
        createItems();
        skeleton.playAnimation(SHOP, false);
        skeleton.update();skeleton.update();skeleton.update();
        hitArea.update();
        skeleton.skeleton.w(GameManager.frameCounter *0.95f,GameManager.stateCounter*0.5f);
        skeleton.skeleton.w(GameManager.frameCounter *0.5f,GameManager.stateCounter*0.5f);
    }

    public static boolean isRewardReady(ShopPanel panel) {
        return panel.rewardReady;
    }

    public static void resetStatic() {
    }

    /**
     * Only state 111 sets the flag; the track and event name are ignored.
     */
    @Override
    public void animationEventOfSkeleton(int state, float trackIndex, String eventName) {
        if (state == 111) {
            rewardReady = true;
        }
    }

    /**
     * Completing SHOP, SHOP_IN or SHOP_PRESS keeps the panel open; completing any other state
     * closes it.
     */
    @Override
    public void animationStateCompleteOfSkeleton(int state) {
        if (state == SHOP_PRESS || state == SHOP_IN || state == SHOP) return;
        onShopClosed();
    }

    /**
     * Hides the panel, turns off the HUD bullet mode, clears rewardReady and plays SHOP_IN.
     * Because SHOP_IN is an ignored state, finishing it does not close the panel again.
     */
    public final void onShopClosed() {
        GameplayView.setNextScreen(null);
        GunSlotHud.bulletModeActive = false;
        visible = false;
        rewardReady = false;
        skeleton.playAnimation(SHOP_IN, false);
        if (GameBootstrap.isBusy) GameplayView.setNextScreen(null);
    }

    @Override
    public void animationInterruptedOfSkeleton(int state, int trackIndex) {
    }

    public void dispose() {
        if (skeleton != null) skeleton.dispose();
        if (hitArea != null) hitArea.dispose();
    }

    /**
     * Items are keyed by itemKey, so a repeated key would replace an earlier entry. Bullets and
     * life use a cost of -999 and are not timed; life uses unlockLevel 0 and all the others use 2.
     */
    public final void createItems() {
        ShopItem adrenaline = new ShopItem("adrenaline", "adrenaline", "bone5", "adrenaline", ItemCatalog.Items.Adrenaline.cost, true, "bone6", 2);
        items.put(adrenaline.itemKey, adrenaline);

        ShopItem airstrike = new ShopItem("airstrike", "airstrike", "bone4", "airstrike", ItemCatalog.Items.Airstrike.cost, true, "bone9", 2);
        items.put(airstrike.itemKey, airstrike);

        ShopItem bullets = new ShopItem("bullets", "bullets", "bone3", ItemCatalog.Items.bulletsName, -999, false, "bone10", 2);
        items.put(bullets.itemKey, bullets);

        ShopItem life = new ShopItem("life", "life", "bone2", ItemCatalog.Items.lifeName, -999, false, "bone15", 0);

        ShopItem mgDrone = new ShopItem("mgDrone", "MGDrone", "bone12", "machineGunDrone", ItemCatalog.Items.MachineGunDrone.cost, true, "bone13", 2);
        ShopItem chaserDrone = new ShopItem("chaserdrone", "chaserDrone", "bone7", "chaserDrone", ItemCatalog.Items.ChaserDrone.cost, true, "bone11", 2);
        ShopItem energyDrone = new ShopItem("energydrone", "heavyDrone", "bone8", "heavyDrone", ItemCatalog.Items.HeavyDrone.cost, true, "bone14", 2);


        items.put(life.itemKey, life);
        items.put(mgDrone.itemKey, mgDrone);
        items.put(chaserDrone.itemKey, chaserDrone);
        items.put(energyDrone.itemKey, energyDrone);
    }

    /**
     * statName carries the "InGame" suffix in in-game modes (for example "adrenalineInGame"), so
     * selectedItem must use the same form to match.
     */
    public void updateOwnedCounts() {
        KeyIterator keyIter = items.iterator();
        while (keyIter.hasNext()) {
            ShopItem item = (ShopItem) items.get((String) keyIter.next());
            if (selectedItem.equals(item.statName)) {
                ShopItem.setOwned(item, ShopItem.getOwned(item) + 1);
            }
        }
    }

    public void openShop() {
        visible = true;
        skeleton.playAnimation(SHOP_PRESS, false);
    }

    /**
     * Draws nothing unless Clock.running and visible. Text is drawn at scale 0.3 and centered on
     * its bone by subtracting width * 0.3 / 2; a text width of 100 shifts it left by 15. Balance 1
     * is drawn plain; balance 0 gets the currency symbol and is skipped in test mode.
     */
    public void paint(PolygonSpriteBatch w) {
        if(!Clock.running)return;
        if (!visible) return;
        SpineAnimator.drawSkeleton(w,skeleton.skeleton);
        hitArea.paint(w, Vector22.ZERO);
        KeyIterator keyIter = items.iterator();
        while (keyIter.hasNext()) {
            ((ShopItem) items.get((String) keyIter.next())).paintItem(w);
        }
        if (rewardReady) {
            font.draw(w, " " + MathUtil.formatNumber((int) Wallet.getBalance(1)), cashBone.getWorldX() - font.getTextWidth(" " + MathUtil.formatNumber((int) Wallet.getBalance(1))) * 0.3f / 2f,
                    cashBone.getWorldY() - font.getLineHeight() * 0.3f / 2f, 0.3f);
            if (!GameBootstrap.isTestMode)
                font.draw(w, BitmapFont.CURRENCY_SYMBOL + " " + MathUtil.formatNumber((int) Wallet.getBalance(0)), goldBone.getWorldX() - font.getTextWidth(BitmapFont.CURRENCY_SYMBOL + " " + MathUtil.formatNumber((int) Wallet.getBalance(0))) * 0.3f / 2f,
                        goldBone.getWorldY() - font.getLineHeight() * 0.3f / 2f, 0.3f);
        }
    }

    public void onShopEvent(int eventID, int optionID) {

    }

    /**
     * Items are refreshed before the skeleton advances, so labels reflect the inventory before
     * this frame's bone positions are drawn.
     */
    public void update() {
        KeyIterator keyIter = items.iterator();
        while (keyIter.hasNext()) {
            ((ShopItem) items.get((String) keyIter.next())).refresh();
        }

        skeleton.update();
        hitArea.update();
        if (GameBootstrap.isTestMode) skeleton.skeleton.q("frame2", null);
    }

    @Override
    public void onAdClosed() {
    }

    public void onShopCancel(int eventID, int optionID) {

    }

    @Override
    public void onAdFailed() {

    }

    /**
     * A completed reward video raises the owned count of the selected item.
     */
    @Override
    public void onRewarded() {
        updateOwnedCounts();
    }

    /**
     * An inner class, so it reads the outer skeleton, visible flag and font.
     */
    public class ShopItem {
        public Bone itemBone;
        /**
         * baseStatName keeps the plain stat name for inventory counts, while statName may carry
         * the "InGame" suffix used for price lookups and reward matching.
         */
        public String statName, countText = "", itemKey, baseStatName;
        public String priceLabel;
        public Bone priceBone;
        public boolean isTimed;
        public int cost;
        public int count;
        public int owned;
        public final int unlockLevel;
        public Bone countBone;
        /**
         * 0 puts the currency symbol before the price label and any other value draws none; the
         * value is also passed to StoreManager.getPrice.
         */
        public int labelPrefixMode = 0;

        /**
         * refreshLabel runs before labelPrefixMode is finalized and while count is still 0, so the
         * first label uses mode 0 and never shows "Free" until the next refresh.
         */
        public ShopItem(String key, String itemBone, String priceBoneName, String statName, int cost, boolean isTimed, String countBoneName, int unlockLevel) {
            this.itemKey = key;
            this.itemBone = skeleton.skeleton.b(itemBone);
            this.priceBone = skeleton.skeleton.b(priceBoneName);
            countBone = skeleton.skeleton.b(countBoneName);
            this.statName = statName;
            baseStatName = statName;
            // In-game modes are type 1001 or the inGame flag.
            if (LevelManager.currentMode.type == 1001 || LevelManager.currentMode.inGame) {
                this.statName += "InGame";
            }
            this.cost = cost;
            refreshLabel();
            refreshCount();
            this.isTimed = isTimed;
            this.unlockLevel = unlockLevel;
            // Outside in-game modes, every item uses mode 1; inside them, only adrenaline and
            // bullets do.
            if (1001 != LevelManager.currentMode.type && !LevelManager.currentMode.inGame) {
                labelPrefixMode = 1;
            } else {
                if (this.baseStatName.equals("adrenaline") || this.baseStatName.equals(ItemCatalog.Items.bulletsName))
                    labelPrefixMode = 1;
            }
            if (this.statName == "chaserDrone" || this.statName == "heavyDrone") labelPrefixMode = 0;
            // Test mode forces mode 1 over every earlier choice.
            if (GameBootstrap.isTestMode) labelPrefixMode = 1;
            // In in-game modes, the owned count starts at the item's unlockLevel.
            if (1001 == LevelManager.currentMode.type || LevelManager.currentMode.inGame) {
                owned = unlockLevel;
            }
        }


        public static int getOwned(ShopItem shopTmem) {
            return shopTmem.owned;
        }

        public static void setOwned(ShopItem shopItem, int owned) {
            shopItem.owned = owned;
        }

        /**
         * Draws only when the outer panel has rewardReady and is visible. The label is "Free" or
         * the formatted price, with a star icon and "x count" at countBone when the item is in
         * stock.
         */
        public void paintItem(PolygonSpriteBatch w) {

            if (!isRewardReady(ShopPanel.this)) return;
            if (visible) {
                String prefix = labelPrefixMode == 0 ? BitmapFont.CURRENCY_SYMBOL : "";
                if (priceLabel.equals("Free")) {
                    font.draw(w, prefix + " " + priceLabel,
                            priceBone.getWorldX() - font.getTextWidth((" " + priceLabel)) * 0.3f / 2f, priceBone.getWorldY() - font.getLineHeight() * 0.3f / 2f, 0.3f);
                } else {
                    font.draw(w, prefix + countText, priceBone.getWorldX() - font.getTextWidth((" " + countText)) * 0.3f / 2f,
                            priceBone.getWorldY() - font.getLineHeight() * 0.3f / 2f, 0.3f);
                }
                if (count > 0) {
                    Bitmap.draw(w, GameAssets.starHalfBitmap, countBone.getWorldX() - GameAssets.starHalfBitmap.getWidth() / 2,
                            countBone.getWorldY() - GameAssets.starHalfBitmap.getHeight() / 2);
                    font.draw(w, "x " + MathUtil.formatNumber(count), countBone.getWorldX() - font.getTextWidth(("x " + MathUtil.formatNumber(count))) * 0.3f / 2f,
                            countBone.getWorldY() - font.getLineHeight() * 0.3f / 2f, 0.3f);
                }

            }

        }

        public final void onRefresh() {

        }

        /**
         * Counts by baseStatName, so the "InGame" suffix does not affect the inventory lookup.
         */
        public final void refreshCount() {
            count = Inventory.getCount(baseStatName, GameplayView.gameWorld.getLevel());
        }

        /**
         * The price is truncated to an int, and countText holds its formatted form. If any stock
         * is owned, priceLabel becomes "Free": for example, count 3 and price 250 give "Free",
         * while countText keeps the formatted 250.
         */
        public final void refreshLabel() {
            priceLabel = "" + (int) StoreManager.getPrice(statName, 100, labelPrefixMode);
            countText = MathUtil.formatNumber(Integer.parseInt(priceLabel));
            if (count > 0) priceLabel = "Free";
        }

        /**
         * The count is refreshed before the label so the "Free" check uses the current inventory.
         */
        public void refresh() {
            refreshCount();
            refreshLabel();
            onRefresh();
        }

    }
}
