/*
 * Keeps a static pool of 15 marker missiles and hands them out at a given position and angle,
 * adding each one to the polygon map. initPool must run before spawn, and deallocate disposes the
 * pool.
 */
package com.taltavik.newgameproject;

import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.newgameproject.bullets.Bullet;

public class MarkerMissileGenerator {

    public static MarkerMissileGenerator instance = null;

    public static ObjectPool pool;

    public static MarkerMissileGenerator getInstance() {
        if (instance == null)
            instance = new MarkerMissileGenerator();
        return instance;
    }

    public void spawn(float x, float y, boolean isFlippedAngle, float angle) {
        // An exhausted pool only logs, so spawn requests beyond the 15 live missiles produce
        // nothing.
        MarkerMissle markerMissle = (MarkerMissle) pool.obtain(MarkerMissle.class);
        if (markerMissle == null) {
            Bullet.logEmptyPool("MarkerMissle");
        } else {
            markerMissle.reset();
            markerMissle.position.x = x;
            markerMissle.position.y = y;
            markerMissle.setAngle(isFlippedAngle, angle);
            EntityCreatorAlphaGuns2.addToList(PolygonMap.getInstance(), markerMissle, null, null);
        }
    }

    public void initPool() {
        BitmapCacher.loadMarkerMissile();
        int bulletCount = 15;
        try {
            pool = new ObjectPool();
            pool.create(MarkerMissle.class, bulletCount);
        } catch (Exception e) {
            if (Game.isDebugLogging) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns a missile to the pool so a later spawn can reuse it.
     */
    public void recycle(MarkerMissle markerMissle) {
        pool.free(markerMissle);
    }

    public void deallocate() {
        if (pool != null) pool.dispose();
        pool = null;
    }

}
