package com.taltavik.riextensions.iap;

import com.taltavik.riextensions.InitTracker;
import com.taltavik.riextensions.utilities.Debug;

import external.billing.BillingService;

/**
 * In-app purchases through the store's billing service (external.billing.BillingService):
 * product details with what the user owns, purchases and consumption.
 */
public class IAP {

    /**
     * Store response codes (Play Billing's BillingResponseCode values).
     */
    public static final int OK = 0;
    public static final int BILLING_UNAVAILABLE = 3;

    /**
     * Told about purchases that complete outside a purchaseProduct call (pending or restored).
     */
    public interface PendingPurchases {
        void onPurchaseSuccess(String productId, String productName, IAPPurchase purchase);

        void onPurchaseFailed(String productId, String productName, IAPPurchase purchase);
    }

    public static PendingPurchases pendingPurchaseListener;
    public static int lastResponse = BILLING_UNAVAILABLE;

    public static void onCreate() {
        lastResponse = BILLING_UNAVAILABLE;
    }

    /**
     * Connects to the store: a purchase it reports later goes to the pending purchase listener.
     */
    public static void initialize() {
        BillingService.setListener(new BillingService.PurchasesListener() {
            @Override
            public void onPurchased(String productId) {
                Debug.log("IAP: purchase of " + productId + " completed");
                if (pendingPurchaseListener != null) {
                    pendingPurchaseListener.onPurchaseSuccess(productId, BillingService.getDetails(productId)[0], new IAPPurchase(productId));
                }
            }
        });
        lastResponse = OK;
        InitTracker.markInitialized("IAP");
    }

    public static void setPendingPurchaseListener(PendingPurchases listener) {
        pendingPurchaseListener = listener;
    }

    /**
     * Blocks until the store answers; returns the purchase, or null with the reason in
     * getLastResponse().
     */
    public static IAPPurchase purchaseProduct(String iapId, String productId, boolean consumable) {
        lastResponse = BillingService.purchase(iapId);
        if (lastResponse != OK) {
            Debug.log("IAP: purchase of " + iapId + " not completed, response " + lastResponse);
            return null;
        }
        return new IAPPurchase(iapId);
    }

    public static int getLastResponse() {
        return lastResponse;
    }

    /**
     * Gives up an owned purchase, so a consumable can be bought again. A null purchase owns
     * nothing.
     */
    public static void consumePurchase(IAPPurchase purchase) {
        lastResponse = purchase == null ? BillingService.ITEM_NOT_OWNED : BillingService.consume(purchase.productId);
    }

    /**
     * Product details in the order of skus, each with its purchase when the user owns it.
     */
    public static IAPProduct[] getProductInfo(String[] skus) {
        IAPProduct[] products = new IAPProduct[skus.length];
        for (int i = 0; i < skus.length; i++) {
            String[] details = BillingService.getDetails(skus[i]);
            products[i] = new IAPProduct(skus[i], details[0], details[1], details[2], details[3]);
            if (BillingService.isOwned(skus[i])) {
                products[i].purchase = new IAPPurchase(skus[i]);
            }
        }
        return products;
    }
}
