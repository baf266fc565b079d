package com.taltavik.gamemanager;

public class GameStateHolder {
    public static boolean enabled = false;
    public static int countdown;
    public static Vector22 screenCenter;
    public boolean active = false;
    public static void reset() {
        countdown = 5;
        // screenCenter stays null until reset() first runs.
        screenCenter = new Vector22(GameManager.screenWidth / 2, GameManager.screenHeight / 2);
    }
}
