package com.taltavik.riextensions.iap;

import com.taltavik.riextensions.InitTracker;
import com.taltavik.riextensions.utilities.Debug;

/**
 * In-app purchases through the store's billing service. This build has no billing service (Play
 * Billing is not part of it), so it answers as a store that cannot be reached: no product details,
 * every purchase refused with BILLING_UNAVAILABLE, nothing owned.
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

    public static void initialize() {
        InitTracker.markFailed("IAP");
        Debug.log("IAP: billing service unavailable");
    }

    public static void setPendingPurchaseListener(PendingPurchases listener) {
        pendingPurchaseListener = listener;
    }

    /**
     * Blocks until the store answers; returns the purchase, or null with the reason in
     * getLastResponse().
     */
    public static IAPPurchase purchaseProduct(String iapId, String productId, boolean consumable) {
        Debug.log("IAP: purchase of " + iapId + " refused, billing unavailable");
        lastResponse = BILLING_UNAVAILABLE;
        return null;
    }

    public static int getLastResponse() {
        return lastResponse;
    }

    public static void consumePurchase(IAPPurchase purchase) {
        lastResponse = BILLING_UNAVAILABLE;
    }

    /**
     * Product details in the order of skus, or null when the store cannot be asked.
     */
    public static IAPProduct[] getProductInfo(String[] skus) {
        return null;
    }
}
