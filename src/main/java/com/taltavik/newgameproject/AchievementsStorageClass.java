/*
 * Holds static game-event hooks and a static table from integer keys to integer values that
 * initAchievements fills, with every entry it writes mapping to 5.
 */
package com.taltavik.newgameproject;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.platform.DictionaryKeyValue;

public class AchievementsStorageClass {

    public static void onEntityEvent(int ID, Entity e){
        if(GameManager.currentCanvas.viewId != 500) {
        }
    }

    public static void onLevelStart(){
    }

    public static void onLevelEnd(){
    }

    public static void onGameOver(){

    }

    public static void onEnemyKilledByPlayer(){
    }
    public static DictionaryKeyValue<Integer, Integer> achievementValues;

    /**
     * Builds a new table each call, so entries put before a second call are lost;
     * achievementValues stays null until this first runs.
     */
    public static void initAchievements(){
        achievementValues = new DictionaryKeyValue<>();
        achievementValues.put(4,5);
        achievementValues.put(3,5);
        achievementValues.put(12,5);
        achievementValues.put(5,5);
        achievementValues.put(1,5);
        achievementValues.put(7,5);
        achievementValues.put(10,5);
        achievementValues.put(4,5);
        achievementValues.put(312,5);
    }
}
