/*
 * Tracks, in the platform clock's milliseconds, when the common loot crate recharges. It formats
 * the time left until then and writes that time to storage only when the player has no common
 * crates.
 */
package com.taltavik.newgameproject.player;

import com.taltavik.newgameproject.shop.Time;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Storage;

public class CommonLootCrateBuilder {
    public static long nextRechargeTime = 0;

    public static void resetRechargeTime(){     nextRechargeTime = 0; }

    public static long getRechargeTime(){       return nextRechargeTime; }

    public static String getRemainingTimeText() {
        long remainingTime = getRechargeTime() - PlatformService.getSystemTimeMillis();
        return Time.format(remainingTime);
    }

    public static void saveRechargeTime() {

        int rewardCount = PlayerProfile.getCommonLootCrateCount();
        // Counts of zero or below save the time as a decimal string; with one crate or more the
        // stored value stays as it was.
        if(rewardCount < 1) {
            Storage.putString("commonlootCrateRechargeDestTime", ""+ nextRechargeTime );
        }
    }

    public static void clearState() {
    }

}
