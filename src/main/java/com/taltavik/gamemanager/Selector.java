package com.taltavik.gamemanager;

import com.taltavik.platform.GameGDX;

/**
 * Whether on-screen buttons are chosen with a controller (focus moves between buttons) rather
 * than by touch. Gameplay turns it off when it returns to play.
 */
public class Selector {

    public static boolean active;

    public static void init() {
        active = GameGDX.hasController;
    }
}
