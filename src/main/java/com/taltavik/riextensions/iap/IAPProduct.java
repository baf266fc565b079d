/*
 * Holds a store product's listing and, once the user owns it, its purchase. getInfo flattens the
 * listing into one '@'-separated string.
 */
package com.taltavik.riextensions.iap;

/**
 * A store product's details and, when the user owns it, its purchase.
 */
public class IAPProduct {
    public String productId;
    public String title;
    public String description;
    public String price;
    public String currencyCode;
    public IAPPurchase purchase;

    public IAPProduct(String productId, String title, String description, String price, String currencyCode) {
        this.productId = productId;
        this.title = title;
        this.description = description;
        this.price = price;
        this.currencyCode = currencyCode;
    }

    /**
     * "title@description@productId@price@currencyCode".
     */
    public String getInfo() {
        // The order differs from the constructor's: title comes first and productId third. A null
        // field prints as "null", and an '@' inside any field would shift the later parts.
        return title + "@" + description + "@" + productId + "@" + price + "@" + currencyCode;
    }
}
