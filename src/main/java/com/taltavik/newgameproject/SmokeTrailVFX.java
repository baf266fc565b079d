package com.taltavik.newgameproject;

import com.taltavik.platform.ArrayList;

/**
 * The smoke puffs (Images/Sprites/smokeSlow1..5) left behind by burning and falling objects:
 * sprite effects kept in their own pool so trails do not drain the shared one.
 */
public class SmokeTrailVFX extends SpriteVFX {

    public static ArrayList<SmokeTrailVFX> smokePool;

    public static void createPool() {
        smokePool = new ArrayList<>();
        for (int i = 0; i < 40; i++) {
            smokePool.add(new SmokeTrailVFX());
        }
    }
}
