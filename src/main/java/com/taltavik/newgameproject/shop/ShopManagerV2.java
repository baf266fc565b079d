package com.taltavik.newgameproject.shop;

import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.platform.IAPManager;
import com.taltavik.platform.PlatformService;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;

/**
 * Buying store items with the game's currencies (0 cash, 1 gold) or real money (2), and the
 * "pending item": something the player could not afford and went to the shop (515) for. Once a
 * purchase brings the coins up to its cost, the cost is taken from them and its listener is told.
 */
public class ShopManagerV2 {

    public static String pendingItem;
    public static int pendingCost;
    public static PendingItemListener pendingListener;

    public static void setPendingItem(String itemKey, int cost, PendingItemListener listener) {
        pendingItem = itemKey;
        pendingCost = cost;
        pendingListener = listener;
    }

    public static void requestPurchase(String itemKey, int cost, PendingItemListener listener) {
        setPendingItem(itemKey, cost, listener);
        Game.enterView(515);
    }

    public static void openShop(int currencyType, int cost, String itemKey) {
        logPurchase(currencyType, cost, itemKey);
        Game.enterView(515);
    }

    public static void openPurchase(String itemKey, Object purchaseContext) {
        purchaseItem(itemKey, 100, 0);
    }

    public static void logPurchase(int currencyType, int price, String itemKey) {
        DictionaryKeyValue parameters = new DictionaryKeyValue();
        parameters.put("item", itemKey);
        parameters.put("price", "" + price);
        parameters.put("currency", PlayerWallet.currencyLabel(currencyType));
        AnalyticsManager.logEvent("shop_open", parameters, false);
    }

    /**
     * Buys one of the item at percent of its price; real-money items (currency 2) go to the store.
     */
    public static void purchaseItem(String itemKey, int percent, int currencyType) {
        if (currencyType == 2) {
            IAPManager.makePurchase(new PaymentInformation(itemKey), itemKey);
            return;
        }
        int price = (int) InformationCenter.getPrice(itemKey, percent, currencyType);
        if (PlayerWallet.getBalance(currencyType) < price) {
            PlatformService.showOkDialog("Not enough " + PlayerWallet.currencyLabel(currencyType), "Get more in the shop.");
            return;
        }
        PlayerWallet.spend(price, currencyType);
        InformationCenter.grantItem(itemKey);
        onItemPurchased(itemKey);
    }

    public static void buyItem(String itemKey, int percent, int currencyType) {
        purchaseItem(itemKey, percent, currencyType);
    }

    public static void onItemPurchased(String itemKey) {
        if (pendingListener != null && ScoreManager.getCoins() >= pendingCost) {
            PendingItemListener listener = pendingListener;
            String item = pendingItem;
            pendingListener = null;
            pendingItem = null;
            ScoreManager.setCoins(ScoreManager.getCoins() - pendingCost);
            listener.onPendingItemPurchased(item);
        }
    }

    public static void showUnlockInfo(String lockKey, String buttonName) {
        PlatformService.showOkDialog("Locked", "Unlock " + InformationCenter.getDisplayName(lockKey) + " first.");
    }

    /**
     * A shop dialog closed without buying drops the pending item.
     */
    public static void onDialogAction(String optionId, String action) {
        if ("close".equals(action)) {
            pendingListener = null;
            pendingItem = null;
        }
    }
}
