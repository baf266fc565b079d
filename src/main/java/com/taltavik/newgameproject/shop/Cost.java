package com.taltavik.newgameproject.shop;

/**
 * Exchange between the two game currencies.
 */
public class Cost {

    /**
     * Cash for one unit of the premium currency (gold).
     */
    public static final float CASH_PER_PREMIUM = 100f;

    public static float convertToPremium(float cash) {
        return cash / CASH_PER_PREMIUM;
    }
}
