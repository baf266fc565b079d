package com.taltavik.newgameproject.shop;

/**
 * Told when the item the player went to the shop for has been bought.
 */
public interface PendingItemListener {

    void onPendingItemPurchased(String itemKey);
}
