package com.taltavik.newgameproject.shop;

import com.taltavik.newgameproject.player.StaminaRecharger;

/**
 * Drives the items that refill over time: while running, every frame checks whether the stamina
 * recharge has come due.
 */
public class ItemBuilder {

    public static boolean running;

    public static void init() {
        running = true;
    }

    public static void reset() {
        running = false;
    }

    public static void update() {
        if (running) {
            StaminaRecharger.checkRecharge();
        }
    }
}
