package com.taltavik.riextensions.iap;

/**
 * A purchase the store reports as owned.
 */
public class IAPPurchase {
    public String productId;

    public IAPPurchase(String productId) {
        this.productId = productId;
    }
}
