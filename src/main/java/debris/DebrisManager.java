/*
 * Holds debris bitmaps and a shared pool of Debris as static state. init groups bitmaps by key,
 * first from the debris texture atlas and then from loose files in the debris folder, and
 * registers 30 pooled Debris. spawn takes a pooled instance, gives it a random bitmap from the
 * requested key, activates it and adds it to the engine; recycle and dispose give instances and
 * bitmaps back. init must run before spawn, since spawn dereferences pool and bitmapsByKey without
 * checks.
 */
package debris;

import util.BoosterList;
import util.BoosterMap;
import util.StringIds;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.GameEngine;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.newgameproject.GameBootstrap;
import com.taltavik.newgameproject.ObjectSpawner;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;

import debug.PoolDebug;

import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

public class DebrisManager {
    public static Bitmap defaultImage;
    public static ObjectPool pool;
    public static BoosterMap bitmapsByKey;
    /**
     * Spawned debris in spawn order, oldest at the head, so an empty pool can reclaim the oldest.
     */
    public static Queue activeDebris;

    public static void dispose() {
        try {
            if (bitmapsByKey != null) {
                Object[] keys = bitmapsByKey.keys();
                for (int i = 0; i < keys.length; i++) {
                    BoosterList list = (BoosterList) bitmapsByKey.get((String) keys[i]);
                    for (int j = 0; j < list.size(); j++) {
                        // Each bitmap is disposed in its own try, so one failure does not stop the
                        // rest.
                        try {
                            ((Bitmap) list.get(j)).dispose();
                        } catch (Exception ignored) {
                        }
                    }
                }
                bitmapsByKey.clear();
                bitmapsByKey = null;
            }
            activeDebris.clear();

            if (pool != null) {
                pool.clear();
            }
            pool = null;

        } catch (Exception e) {
            if (GameBootstrap.debugLogging) {
                e.printStackTrace();
            }
        }
    }

    public static Debris spawn(GameObject parent, String key, Bone bone) {
        // paint multiplies scale by debrisScale, so a zero would draw nothing; no instance is
        // taken.
        if (parent.debrisScale == 0) {
            return null;
        }
        Debris debris = (Debris) pool.obtain(Debris.class);
        // This call spawns nothing, but the oldest active debris goes back to the pool so the next
        // call can succeed.
        if (debris == null) {
            PoolDebug.logEmptyPool("Debris");

            // Pool exhausted: give back the oldest active debris
            Object e = activeDebris.poll();
            recycle((Debris) e);

            return null;
        }
        // Queued before the key lookup; the recycle in the else branch dequeues it again.
        activeDebris.add(debris);

        BoosterList list = (BoosterList) bitmapsByKey.get(key);
        if (list != null) {
            debris.image = (Bitmap) list.get(StringIds.randomRange(0, list.count() - 1));
            debris.activate(parent, bone);

            ObjectSpawner.addObject(GameEngine.getInstance(), debris, parent + "debris");
        } else {
            // Unknown key: the instance goes straight back to the pool, unactivated and not added,
            // yet is still returned to the caller.
            recycle(debris);
        }
        return debris;
    }

    public static void init() {
        bitmapsByKey = new BoosterMap();
        activeDebris = new LinkedBlockingQueue();

        Bitmap.loadPackage("Images/debris/package");

        TextureAtlas atlas = (TextureAtlas) Bitmap.atlasMap.get("Images/debris/package.atlas");

        if (atlas != null) {
            Array regions = atlas.getRegions();
            for (int i = 0; i < regions.size; i++) {
                // Group by the name part before '_'; purely numeric names go to "generic"
                String str = ((TextureAtlas.AtlasRegion) regions.get(i)).name.split("_")[0];
                // Example: region "12_a" gives "12", which is empty once digits are stripped, so
                // it becomes "generic"; "rock_2" gives "rock".
                if (str.replaceAll("\\d", "").equals("")) {
                    str = "generic";
                }
                BoosterList list = (BoosterList) bitmapsByKey.get(str);
                if (list == null) {
                    list = new BoosterList();
                }


                Bitmap bmp = new Bitmap("Images/debris/" + ((TextureAtlas.AtlasRegion) regions.get(i)).name + ".png");
                list.add(bmp);
                bitmapsByKey.put(str, list);
            }
        }

        BoosterList list = new BoosterList();
        // Loose files are grouped the same way and appended to the same lists, so one key can hold
        // atlas and file bitmaps together.
        GameGDX.instance.fileHelper.listFiles("Images/debris/", list, false);
        for (int i = 0; i < list.size(); i++) {
            FileHandle fileHandle = (FileHandle) list.get(i);

            String str = ((FileHandle) list.get(i)).s().split("_")[0];
            if (str.replaceAll("\\d", "").equals("")) {
                str = "generic";
            }
            BoosterList l = (BoosterList) bitmapsByKey.get(str);
            if (l == null) {
                l = new BoosterList();
            }

            Bitmap bmp = new Bitmap(fileHandle.u());
            l.add(bmp);
            bitmapsByKey.put(str, l);
        }
        try {
            pool = new ObjectPool();
            pool.register(Debris.class, 30);
        } catch (Exception e) {
            // A failed pool setup leaves pool null, which recycle checks.
            if (GameBootstrap.debugLogging) {
                e.printStackTrace();
            }
        }
    }

    public static void recycle(Debris debris) {
        // Before init or after dispose, recycle does nothing.
        if (pool != null) {
            activeDebris.remove(debris);
            pool.release(debris);
        }
    }
}
