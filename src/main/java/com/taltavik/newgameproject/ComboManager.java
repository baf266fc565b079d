/*
 * Tracks kill chains in static state shared across the game. addKill counts kills and closes the
 * previous chain when the gap passed COMBO_WINDOW_MS. finishCombo banks the cash and the best
 * chain, and draw shows the running count.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameObject;

/**
 * Kills that follow each other within COMBO_WINDOW_MS make one combo. A finished combo of n kills
 * earns n * n * cashMultiplier cash, so longer chains pay more than the same kills apart.
 */
public class ComboManager {

    public static final long COMBO_WINDOW_MS = 2000;

    public static int combo;
    public static int maxCombo;
    public static long lastKillTime;
    public static float cashEarned;
    public static float cashMultiplier = 1;
    public static float xpMultiplier = 1;

    public static void addKill(GameObject gameObject) {
        long now = System.currentTimeMillis();
        // The old chain is closed lazily, on the first kill after the gap; until then it stays
        // unbanked.
        if (combo > 0 && now - lastKillTime > COMBO_WINDOW_MS) {
            finishCombo();
        }
        combo++;
        lastKillTime = now;
    }

    public static void finishCombo() {
        if (combo > maxCombo) {
            maxCombo = combo;
        }
        // Example: 3 kills at multiplier 1.5 add 13.5 cash.
        cashEarned += combo * combo * cashMultiplier;
        combo = 0;
    }

    public static void draw(PolygonSpriteBatch batch) {
        // Shown from the second kill on, and hidden once the window runs out even before the chain
        // is banked.
        if (combo < 2 || System.currentTimeMillis() - lastKillTime > COMBO_WINDOW_MS) {
            return;
        }
        String text = "x" + combo;
        Game.primaryFont.drawAt(text, batch, GameManager.screenWidth / 2f - Game.primaryFont.measureWidth(text) / 2f, 100);
    }

    public static void reset() {
        // The running combo is dropped without being banked, and both multipliers keep their
        // values.
        combo = 0;
        maxCombo = 0;
        cashEarned = 0;
        lastKillTime = 0;
    }

    public static float getCashEarned() {
        return cashEarned;
    }

    public static int getMaxCombo() {
        return maxCombo;
    }

    public static void setCashMultiplier(float multiplier) {
        cashMultiplier = multiplier;
    }

    public static void setXpMultiplier(float multiplier) {
        xpMultiplier = multiplier;
    }
}
