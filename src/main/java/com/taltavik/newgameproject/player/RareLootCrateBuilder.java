/*
 * Keeps a static end time in milliseconds for the rare loot crate recharge. getRemainingText
 * formats the gap between that time and the system clock. saveDestTime stores the time only while
 * the player has fewer than one crate.
 */
package com.taltavik.newgameproject.player;

import com.taltavik.newgameproject.shop.Time;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Storage;

public class RareLootCrateBuilder {

    public static long rechargeDestTime = 0;

    public static void resetDestTime() {
        rechargeDestTime = 0;
    }

    public static long getDestTime() {
        return rechargeDestTime;
    }

    public static String getRemainingText() {
        // After the end time has passed, the duration given to Time.formatDuration is negative.
        return Time.formatDuration(getDestTime() - PlatformService.getSystemTimeMillis());
    }

    public static void saveDestTime() {
        if (PlayerProfile.getRareLootCrateCount() < 1) {
            Storage.putString("rarelootCrateRechargeDestTime", rechargeDestTime + "");
        }
    }

    public static void flush() {

    }
}
