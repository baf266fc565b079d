/*
 * Static wallet for two in-game currencies, type 0 shown as PC and type 1 as RC, with type 2
 * labelled USD. Each balance change is written to Storage as a string, and load reads the values
 * back. When Game.isX2 is set, PC amounts are turned into RC through Cost.convertToPremium in
 * addCurrency, spend and canAfford. Cumulative spending is stored, and side-pack events fire at
 * set totals.
 */
package com.taltavik.newgameproject.player;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.shop.Cost;
import com.taltavik.newgameproject.shop.SidePacksManager;
import com.taltavik.platform.Storage;

public class PlayerWallet {
    public static float rcBalance = 0;
    public static float pcBalance = 0;

    public static float spentRcTotal = 0;
    public static float spentPcTotal = 0;

    public static void resetBalances() {
        pcBalance = 0;
        rcBalance = 0;
    }

    /**
     * The match ignores case. Any other string, including "USD", maps to 2.
     */
    public static int currencyTypeOf(String currency) {
        if (currency.equalsIgnoreCase("RC")) {
            return 1;
        } else if (currency.equalsIgnoreCase("PC")) {
            return 0;
        } else {
            return 2;
        }
    }

    /**
     * Any type other than 0, 1 or 2 gives null.
     */
    public static String currencyLabel(int currencyType) {
        if (currencyType == 1) {
            return "~";
        } else if (currencyType == 2) {
            return "USD";
        } else if (currencyType == 0) {
            return "|";
        }
        return null;
    }

    public static float getBalance(int currencyType) {
        // Any type other than 0, including 2, reads the RC balance.
        return currencyType == 0 ? pcBalance : rcBalance;
    }

    public static void addCurrency(float amount, int currencyType) {
        switch (currencyType) {
            case 0:
                if (Game.isX2) {
                    // PC is converted and credited as RC in this mode
                    rcBalance += (int) Cost.convertToPremium(amount);
                    Storage.putString("RC", rcBalance + "");
                } else {
                    // The amount is truncated, so adding 5.9 PC adds 5.
                    pcBalance += (int) amount;
                    Storage.putString("PC", pcBalance + "");
                }

                break;
            case 1:
                // RC amounts are added without truncation. Types other than 0 and 1 change
                // nothing.
                rcBalance += amount;
                Storage.putString("RC", rcBalance + "");
                break;
        }
    }

    /**
     * The balance is not checked here, so it can go negative. canAfford is the check. Under isX2,
     * PC is converted and truncated, then charged as RC.
     */
    public static void spend(int amount, int currencyType) {
        if (Game.isX2 && currencyType == 0) {
            amount = (int) Cost.convertToPremium(amount);
            currencyType = 1;
        }
        switch (currencyType) {
            case 0:
                pcBalance -= amount;
                spentPcTotal += amount;
                Storage.putString("SPEND_PC", spentPcTotal + "");
                Storage.putString("PC", pcBalance + "");
                // After the cumulative PC spend reaches 80, every later PC spend fires the event
                // again, not just the spend that crossed it.
                if (spentPcTotal >= 80) {
                    SidePacksManager.triggerEvent("EVENT_GOLD_SUPPLY");
                }
                break;
            case 1:
                rcBalance -= amount;
                spentRcTotal += amount;
                Storage.putString("SPEND_RC", spentRcTotal + "");
                // RC spent while the current canvas has viewId 500 is also added to the score.
                if (GameManager.currentCanvas != null && GameManager.currentCanvas.viewId == 500) {
                    ScoreManager.addScore(amount);
                }
                // Likewise fires on every RC spend once the total is 20000 or more.
                if (spentRcTotal >= 20000) {
                    SidePacksManager.triggerEvent("EVENT_CASH_SUPPLY");
                }
                Storage.putString("RC", rcBalance + "");
                break;

        }
    }

    /**
     * Conversion happens before the negative check, and under isX2 type 2 is also checked against
     * RC. Otherwise type 2 is always affordable, and an amount of 0 passes for any known type.
     */
    public static boolean canAfford(float amount, int currencyType) {
        if (Game.isX2 && currencyType == 0) {
            amount = Cost.convertToPremium(amount);
            currencyType = 1;
        }
        if (Game.isX2 && currencyType == 2) {
            currencyType = 1;
        }
        if (amount < 0) {
            return false;
        }

        switch (currencyType) {
            case 0:
                return amount <= pcBalance;
            case 1:
                return amount <= rcBalance;
            case 2:
                return true;
        }
        return false;
    }

    public static void flush() {

    }

    /**
     * Stored values are read only when PlayerProfile.firstLaunch is true. Otherwise balances are
     * zeroed, and the spent totals keep their current values.
     */
    public static void load() {
        if (PlayerProfile.firstLaunch) {
            pcBalance = Float.parseFloat(Storage.getString("PC", "0"));
            rcBalance = Float.parseFloat(Storage.getString("RC", "0"));
            spentPcTotal = Float.parseFloat(Storage.getString("SPEND_PC", "0"));
            spentRcTotal = Float.parseFloat(Storage.getString("SPEND_RC", "0"));
        } else {
            zeroBalances();
        }
    }

    public static void zeroBalances() {
        pcBalance = 0;
        rcBalance = 0;
    }

}
