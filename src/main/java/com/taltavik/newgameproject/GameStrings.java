package com.taltavik.newgameproject;

/**
 * Labels drawn on the level clear and game over panels, and the prefix of the plane names in the
 * skin select view.
 */
public class GameStrings {

    public static String cashText = "CASH";
    public static String enemiesKilledText = "ENEMIES KILLED";
    public static String victoryText = "VICTORY";
    public static String defeatedText = "DEFEATED";
    public static String prefix = "";
}
