/*
 * Holds ten LightningBolt objects, created by initPool, which also loads the VFX bitmaps. spawn
 * takes a bolt off the end of the list and initialises it, and release puts it back.
 */
package com.taltavik.newgameproject;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.platform.ArrayList;

/**
 * The free bolts of the lightning chains. spawn gives null when every bolt is in use.
 */
public class lightningBoltPool {
    public static ArrayList<LightningBolt> pool;

    public static void initPool() {
        BitmapCacher.loadVfx(false);
        pool = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            pool.add(new LightningBolt());
        }
    }

    public static LightningBolt spawn(GameObject from, GameObject to, String boltId, VFXData vfxData, float damage, int chainIndex) {
        if (pool == null || pool.size() == 0) return null;
        LightningBolt bolt = pool.remove(pool.size() - 1);
        bolt.init(from, to, boltId, vfxData, damage, chainIndex);
        return bolt;
    }

    public static void release(LightningBolt bolt) {
        // The contains check stops a bolt that is released twice from being handed out twice.
        if (pool != null && !pool.contains(bolt)) pool.add(bolt);
    }
}
