/*
 * Static dynamic-difficulty state. A streak counter is compared against difficultyThreshold, and
 * the HP multipliers apply only when the streak reaches it and the last unlocked level is at least
 * Game.startDynamicDifficultyLevel; otherwise both getters return 1.0. With the default threshold
 * of 9999, the streak needs that many increments before anything applies.
 */
package com.taltavik.newgameproject;

import com.taltavik.debug.DebugScreenDisplay;

public class DynamicChanges
{
    public static float playerHpMultiplier = 1.0f;
    public static float enemyHpMultiplier = 1.0f;
    public static float difficultyThreshold = 9999f;
    public static float streak;

    public static float getEnemyHpMultiplier()
    {
        if(isDynamicActive())
            return enemyHpMultiplier;
        return 1.0f;
    }
    public static float getPlayerHpMultiplier()
    {
        if(isDynamicActive())
            return playerHpMultiplier;
        return 1.0f;
    }


    public static void incrementStreak(){
        streak +=1;
    }

    /**
     * Checks only the streak, unlike isDynamicActive, which also checks the level gate.
     */
    public static boolean isThresholdReached() {
        return streak >= difficultyThreshold;
    }


    public static void resetStreak() {
        streak = 0f;
    }

    /**
     * Example: with threshold 3 and streak 3, a last unlocked level of 5 and a start level of 4
     * gives true, while a level of 2 gives false.
     */
    public static boolean isDynamicActive() {
        if (streak >= difficultyThreshold){
            int a = LevelInfo.getLastUnlockedLevel();
            if(a >= Game.startDynamicDifficultyLevel){
                return true;
            }
            else{
                return false;
            }
        }
        return false;
    }

    /**
     * Pushes the threshold, the streak and both raw multipliers to the debug display, whether or
     * not the dynamic mode is active.
     */
    public static void logDebugValues() {
        DebugScreenDisplay.addDebugValue("dynamicDifficultyThreshold", DynamicChanges.difficultyThreshold);
        DebugScreenDisplay.addDebugValue("CurrentStreak", DynamicChanges.streak);
        DebugScreenDisplay.addDebugValue("PlayerHpMultiplier", DynamicChanges.playerHpMultiplier);
        DebugScreenDisplay.addDebugValue("enemyHpMultiplier", DynamicChanges.enemyHpMultiplier);
    }
}
