/*
 * Static countdown and screen-centre state; reset sets countdown to 5 and the centre to half the
 * screen, for example (640, 360) for 1280x720.
 */
package com.taltavik.gamemanager;

public class GameStateHolder {
    public static boolean enabled = false;
    public static int countdown;
    public static Point screenCenter;
    public boolean active = false;
    public static void reset() {
        countdown = 5;
        screenCenter = new Point(GameManager.screenWidth / 2, GameManager.screenHeight / 2);
    }
}
