/*
 * Shows in-game purchase offers at the current screen's offer spot and applies purchase results to
 * saved preferences and game state. A static list of dialogs is drawn, given touches and pruned
 * each frame. An instance acts as the dynamic-config listener, registered by reset, so product
 * callbacks add dialogs to that list, log impressions and refresh strings. drawOffers calls
 * refreshSpot on every frame; refreshSpot clears the list and asks the IAP manager for products
 * whenever the screen's spot index changes or is -1. Every field is static and shared by all
 * callers.
 */
package app.iap;

import billing.PlatformInfo;
import billing.PurchaseReceipt;
import billing.PurchasedItem;
import core.MathUtil;
import core.PrefsStore;
import core.StringIds;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.GameBootstrap;
import com.taltavik.newgameproject.GameSession;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.admanager.promoanims.PromoAnimManager;
import com.taltavik.riextensions.pushmessage.dynamicConfig.DynamicConfigManager;
import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.DynamicIAPManager;
import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.DynamicIAPProduct;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

public class IapOfferManager extends DynamicConfigManager implements DynamicConfigManager.DynamicConfigListener
{
    /**
     * Dialogs currently on screen; refreshSpot clears it and onProductAdded refills it.
     */
    static public ArrayList<IapDialog> activeProducts = new ArrayList<>();
    /**
     * Keyed by productId, so onProductAdded can tell a product it has seen before from a new one.
     */
    static public util.EventParams productMap = new util.EventParams();
    /**
     * Set while checkPressed walks the dialogs, so a nested call skips the loop.
     */
    static public boolean checking = false;
    static public ArrayList pendingList;
    /**
     * Spot index from the previous refresh; -1 means no spot, and any change triggers clearing and
     * a product refresh.
     */
    static public int lastSlot = -1;
    /**
     * Spot name from the last refresh; onProductAdded matches a product's "spot" metadata against
     * it.
     */
    static public String spotName;
    static public boolean disabled;
    /**
     * The isAutoTrack flag of the most recent impression.
     */
    static public boolean lastAutoImpression;

    /**
     * Returns true if any active dialog claims the touch; the loop does not break, so every dialog
     * gets the touch even after one hits.
     */
    public static boolean checkPressed(int x, int y) {
        if(GameBootstrap.adsRemoved) return false;

        // An open popup takes precedence over the offers.
        if (GameManager.currentCanvas != null && GameManager.currentCanvas.getPopups().count() >= 1) return false;

        boolean hit = false;

        // guards against re-entrant touch handling
        if (!checking)
            for (IapDialog product : activeProducts) {
                checking = true;
                if (product.handleTouch(x, y))
                    hit = true;
            }
        checking = false;

        return hit;
    }

    /**
     * Returns true at the first dialog whose bounds hold the release point; the release is not
     * passed on to the dialog.
     */
    public static boolean checkReleased(int x, int y) {


        if(!GameBootstrap.adsRemoved) return false;
        if (GameManager.currentCanvas != null && GameManager.currentCanvas.getPopups().count() >= 1) return false;
        for (IapDialog product : activeProducts)
            if (product.isTouchInside(x, y))
                return true;
        return false;

    }

    /**
     * Draws all minimized forms in one pass and all full forms in a second, so each full view is
     * painted above every minimized one.
     */
    public static void drawOffers(PolygonSpriteBatch spriteBatch) {
        if(disabled)return;
       if(GameBootstrap.adsRemoved)return;
        if (GameManager.currentCanvas != null && GameManager.currentCanvas.getPopups().count() >= 1) return;
        // The spot is refreshed before drawing, so the list matches the current screen on each
        // frame.
        refreshSpot();

        if (activeProducts.isEmpty()) return;

        for (IapDialog product : activeProducts) {
            IapDialog.instance.onOpen();
            product.paintMinimized(spriteBatch);
        }
        for (IapDialog product : activeProducts) {

            IapDialog.instance.onOpen();
            product.paint(spriteBatch);

        }
    }

    /**
     * A skin name maps to its prefs key by replacing "PlayerSkin" with "P" (for example
     * "PlayerSkin3" gives "P3"), and that skin's subscription-unlock marker is then dropped.
     */
    static public void applyPurchase(String productName) {
        if (productName.startsWith("PlayerSkin")) {
            String skinName = productName.replace("PlayerSkin", "P");
            String unlockedWithSubscription = PrefsStore.getValue(skinName + "_purchaseWithSubscription", "false");
            if (unlockedWithSubscription.equals("true")) {
                PrefsStore.removeValue(skinName + "_purchaseWithSubscription");
            }
        } else if (productName.equals("remove_ads")) {
            GameBootstrap.adsDisabled = MathUtil.isAdFreeActive();;
            if(!GameBootstrap.adsDisabled)AdManager.hideAds();
            PromoAnimManager.reset();
        }
    }

    /**
     * Assumes currentCanvas is non-null. Both the -1 case and a changed spot ask DynamicIAPManager
     * for products, which may add dialogs again through onProductAdded.
     */
    public static void refreshSpot() {
        int newSpot = GameManager.currentCanvas.getIapSpotIndex();
        if (newSpot == -1) {
            DynamicConfigManager.currentSpot = null;
            DynamicConfigManager.currentSpotIndex = -1;
            lastSlot = -1;

            activeProducts.clear();

            DynamicIAPManager.refreshProducts();
            return;
        }

        if (lastSlot != newSpot) {
            lastSlot = newSpot;
            activeProducts.clear();

            DynamicIAPManager.refreshProducts();
        }
        // The name is looked up on each call, even when the spot has not changed.
        spotName = DynamicConfigManager.getSpotName(newSpot);

        // With no spot name, dialogs are neither updated nor pruned.
        if (spotName == null)
            return;

        if (activeProducts.isEmpty()) return;
        for (Iterator<IapDialog> iterator = activeProducts.iterator(); iterator.hasNext(); ) {
            IapDialog product = iterator.next();
            product.update();

            if (product.getProduct(true) != null && product.getProduct(true).state == DynamicIAPProduct.State.PURCHASED) {
                // Removing through the iterator keeps the loop valid; a dialog whose product has
                // been bought leaves the list.
                iterator.remove();
            }
        }
    }

    /**
     * Consumes outstanding receipts, first for one fixed product ID and then for the IDs from
     * MathUtil.getProductIds. Null items and null receipts are skipped, and each item has its own
     * try, so one failure does not stop the rest.
     */
    public static void processStoredItems() {
        // consumes any receipts still held for the known products
        PurchasedItem[] itemsWithFailedConsumption = PlatformInfo.getPurchases(new String[]{"p1_maxupgrade"});
        for (int j = 0; j < itemsWithFailedConsumption.length; j++) {
            try {
                PurchasedItem _item = itemsWithFailedConsumption[j];
                if (_item != null) {
                    PurchaseReceipt receipt = _item.receipt;
                    if (receipt != null)
                        PlatformInfo.consumePurchase(receipt);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        PurchasedItem[] purchasedItems = PlatformInfo.getPurchases(MathUtil.getProductIds());
        for (int j = 0; j < purchasedItems.length; j++) {
            try {
                PurchasedItem item = purchasedItems[j];
                if (item != null) {
                    PurchaseReceipt receipt = item.receipt;
                    if (receipt != null)
                        PlatformInfo.consumePurchase(receipt);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * For a skin bought by subscription, the marker is saved only while the skin's "_unlocked"
     * value is "false", which is also the default when unset; a one-time purchase removes the
     * marker. For remove_ads, a subscription only sets the flag, while a one-time purchase calls
     * removeAds.
     */
    static public void grantPurchase(String targetName, String value, boolean needValidation, boolean isSubscription) {
        if (targetName.startsWith("PlayerSkin")) {
            try {
                String skinName = targetName.replace("PlayerSkin", "P");
                if (isSubscription) {
                    String status = PrefsStore.getValue(skinName + "_unlocked", "false");
                    if (status.equals("false")) {
                        PrefsStore.saveValue(skinName + "_purchaseWithSubscription", "true");
                    }
                } else {
                    PrefsStore.removeValue(skinName + "_purchaseWithSubscription");
                }
            } catch (Exception e) {
            }

        } else if (targetName.equals("remove_ads")) {
            if (isSubscription) {
                GameBootstrap.adsDisabled = true;
            } else GameBootstrap.removeAds();
        } else if (targetName.equalsIgnoreCase("coins") && needValidation) {
            // Coins are granted only when needValidation is true; value "500" adds 500 coins. A
            // non-numeric value throws NumberFormatException before any coins are added.
            GameSession.addCoins(Integer.parseInt(value));
            // The event is logged with source "subscription" or "dynamicIAP" and the level name,
            // or "1-1" when no level is loaded.
            String levelName = LevelManager.getCurrentLevel() == null ? "1-1" : LevelManager.getCurrentLevel().getName();
            if (isSubscription)
                GameSession.trackCoinsEarned("subscription", Integer.parseInt(value), levelName);
            else GameSession.trackCoinsEarned("dynamicIAP", Integer.parseInt(value), levelName);
        }

    }

    /**
     * Replaces the collections with new ones instead of clearing them, then registers a new
     * listener instance; disabled and lastAutoImpression keep their values.
     */
    public static void reset() {
        pendingList = new ArrayList();
        activeProducts = new ArrayList<>();
        productMap = new util.EventParams();
        spotName = null;
        checking = false;
        lastSlot = -1;
        DynamicConfigManager.setListener(new IapOfferManager());
    }

    /**
     * True only for a dialog whose product is SHOWING and has no overlay; a null product is
     * skipped, and an exception is printed and yields false.
     */
    public static boolean isShowing() {
        try {
            if (activeProducts == null) return false;
            for (int i = 0; i < activeProducts.size(); i++) {
                if (activeProducts.get(i).product != null) {
                    if(activeProducts.get(i).product.overlay!=null)continue;
                    if (activeProducts.get(i).product.state == DynamicIAPProduct.State.SHOWING) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Logs an IMPRESSION event carrying the isAutoImpression flag, then records that flag.
     */
    public static void trackImpression(boolean isAutoTrack,DynamicIAPProduct product_) {

        util.EventParams params = new util.EventParams();
        params.put("isAutoImpression",isAutoTrack);
        product_.logEventWithParams(DynamicIAPProduct.EVENTS.IMPRESSION,product_.productId,params);
        lastAutoImpression = isAutoTrack;
    }

    public static void trackStickerImpression(DynamicIAPProduct product_) {
        product_.logEvent(DynamicIAPProduct.EVENTS.STICKER_IMPRESSION,product_.productId);
    }

    @Override
    public boolean onPurchaseResult(DynamicIAPProduct product, PurchaseReceipt purchase) {
        product.handlePurchase(purchase);
        StringIds.refresh();

        return false;
    }

    @Override
    public void onConfigLoaded(JSONObject configJSON) {
    }

    /**
     * A known productId reuses its stored dialog, copying displayScale when the product is
     * SHOWING. A new product outside an update gets a SubscriptionPopup or an IapDialog by display
     * type, is shown only if canShow, and is remembered. A new product during an update is
     * remembered and shown only when its "spot" list holds spotName. Each shown dialog logs a full
     * impression if SHOWING, else a sticker impression.
     */
    @Override
    public void onProductAdded(DynamicIAPProduct products,boolean onUpdate) {

        try {
            if(productMap.containsKey(products.productId)){
                IapDialog p = (IapDialog) productMap.get(products.productId);
                if(products.state==DynamicIAPProduct.State.SHOWING){
                    p.targetScale = products.displayScale;
                }
                activeProducts.add(p);
                if(p.product.state==DynamicIAPProduct.State.SHOWING){
                    trackImpression(true, products);
                }else {
                    trackStickerImpression(products);
                }
            } else if(!onUpdate && !productMap.containsKey(products.productId)){
                IapDialog p;
                if(products.displayType== DynamicIAPProduct.DisplayType.SUBSCRIPTION)
                    p = new SubscriptionPopup(products);
                 else
                    p = new IapDialog(products);

                if (p.canShow()) {
                    if (p.product.state == DynamicIAPProduct.State.SHOWING) {
                        trackImpression(true, products);
                    } else {
                        trackStickerImpression(products);
                    }

                    activeProducts.add(p);
                }
                productMap.put(products.productId,products);
            }else {
                IapDialog p;
                if(products.displayType== DynamicIAPProduct.DisplayType.SUBSCRIPTION)
                    p = new SubscriptionPopup(products);
                else
                    p = new IapDialog(products);
                productMap.put(products.productId,p);
                if(products.metadata!=null && products.metadata.get("spot")!=null){
                    // The "spot" metadata is cast to String[]; any other type throws and is caught
                    // below.
                    String [] spotList = (String[]) products.metadata.get("spot");

                    for(int i = 0; i<spotList.length;i++){
                        if(spotList[i].equals(spotName)){
                            activeProducts.add(p);
                            if (p.product.state == DynamicIAPProduct.State.SHOWING) {
                                trackImpression(true, products);
                            } else {
                                trackStickerImpression(products);
                            }
                            activeProducts.add(p);
                            break;
                        }
                    }

                }
            }
        }catch (Exception e){
            // Failures are printed and the callback returns normally.
            e.printStackTrace();
        }


    }

    @Override
    public void onProductChanged(DynamicIAPProduct product) {
        StringIds.refresh();

    }

    /**
     * Each active dialog for the failed product shows the message through showReward, and
     * IapDialog.painting is cleared.
     */
    @Override
    public void onProductError(DynamicIAPProduct product, String message) {
        StringIds.refresh();

        if (product != null)
        {
            for (IapDialog dialog : activeProducts) {
                if (dialog.product.productId.equals(product.productId)) {
                    dialog.showReward(message);
                    IapDialog.painting = false;
                }
            }
        }
    }

    @Override
    public void onMessage(String message) {
    }

    /**
     * Empties the list and map in place, unlike reset, which replaces them.
     */
    @Override
    public void clearAll() {
        activeProducts.clear();
        productMap.clear();
    }
}
