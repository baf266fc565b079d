/*
 * Static timer that refills stamina every 300000 ms, which is 5 minutes. It runs only while
 * PlayerProfile.playerLevel is below maxLives. startRecharge sets the end time and stores it under
 * destTimeKey. checkRecharge starts a new countdown or, when full, stores "-1" and clears
 * recharging.
 */
package com.taltavik.newgameproject.player;

import com.taltavik.newgameproject.shop.Time;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Storage;

public class StaminaRecharger {
    public static long destTime = 0;
    public static boolean recharging;
    public static String destTimeKey = "staminaRechargeDestTime";

    public static void resetState() {
        destTime = 0;
        destTimeKey = "staminaRechargeDestTime";
        recharging = false;
    }

    public static long getDestTime() {
        return destTime;
    }

    public static String getRemainingText() {
        // The gap to the end time is turned into seconds and cast to int before formatting.
        return Time.formatSeconds((int) Time.toSeconds(getDestTime() - PlatformService.getSystemTimeMillis()));

    }

    public static boolean isRecharging() {
        return recharging;
    }

    public static void saveRecharge() {
        // recharging stays false unless the level is below maxLives, in which case the current
        // destTime is stored as it is.
        recharging = false;
        if (PlayerProfile.playerLevel < PlayerProfile.maxLives) {
            Storage.putString(destTimeKey, destTime + "");
            recharging = true;
        }
    }

    public static void checkRecharge() {
        if (PlayerProfile.playerLevel < PlayerProfile.maxLives) {
            startRecharge();
        } else {
            Storage.putString(destTimeKey, "-1");
            recharging = false;
        }
    }

    public static void startRecharge() {
        if (PlayerProfile.playerLevel < PlayerProfile.maxLives) {
            // Each call starts a fresh 5-minute countdown from now. Calling it again pushes the
            // end time back.
            destTime = PlatformService.getCurrentTimeMillis() + 300000L;
            Storage.putString(destTimeKey, destTime + "");
            recharging = true;
        }
    }

    public static void flush() {

    }
}
