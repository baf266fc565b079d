package com.taltavik.newgameproject.shop;

import com.taltavik.riextensions.iap.IAPPurchase;

/**
 * One real-money purchase in flight: the store item it is for and, once the store answered, the
 * purchase it returned (null when nothing was bought).
 */
public class PaymentInformation {

    public String id;
    public IAPPurchase purchase;

    public PaymentInformation(String id) {
        this.id = id;
    }

    public void setPurchase(IAPPurchase purchase) {
        this.purchase = purchase;
    }
}
