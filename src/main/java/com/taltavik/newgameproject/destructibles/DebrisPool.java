/*
 * A static store of debris bitmaps grouped by a name key, a pool of 30 DebrisObject instances, and
 * a FIFO queue of the active ones. loadImages must run first: it creates the map and queue, loads
 * bitmaps from the debris atlas regions and from the files in the debris folder, and builds the
 * pool. spawn takes a pooled object, queues it, gives it a random bitmap for the key and places it
 * at the parent. returnDebris dequeues and repools an object, and releaseAll disposes the bitmaps
 * and drops the pool.
 */
package com.taltavik.newgameproject.destructibles;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformService;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Bone;

import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

public class DebrisPool {
    public static DictionaryKeyValue<String, ArrayList<Bitmap>> debrisImages;
    public static ObjectPool debrisPool;
    public static Queue<DebrisObject> activeDebris;
    public static Bitmap defaultImage;

    public static void releaseAll() {
        // Any exception aborts the rest of the release and is printed only when debug logging is
        // on.
        try {
            if (DebrisPool.debrisImages != null) {
                Object[] list = DebrisPool.debrisImages.keys();
                for (int i = 0; i < list.length; i++) {
                    ArrayList<Bitmap> listBitmaps = DebrisPool.debrisImages.get((String)list[i]);
                    for (int j = 0; j < listBitmaps.size(); ++j) {
                        // A failing dispose is swallowed so the remaining bitmaps are still
                        // disposed.
                        try {
                            listBitmaps.get(j).dispose();
                        } catch (final Exception ex) {
                        }
                    }
                }
                DebrisPool.debrisImages.clear();
                DebrisPool.debrisImages = null;
            }
            DebrisPool.activeDebris.clear();
            if (DebrisPool.debrisPool != null) {
                DebrisPool.debrisPool.clear();
            }
            DebrisPool.debrisPool = null;
        } catch (final Exception ex) {
            if (Game.isDebugLogging) {
                ex.printStackTrace();
            }
        }
    }

    public static DebrisObject spawn(Entity parentEntity, String string, Bone bone) {
        // Drawing scales by the parent's alphaScale, so debris of a parent at zero would be
        // invisible; none is spawned.
        if (parentEntity.alphaScale == 0) {
            return null;
        }
        DebrisObject debrisObject = (DebrisObject)DebrisPool.debrisPool.getObject(DebrisObject.class);
        if (debrisObject == null) {
            Bullet.logEmptyPool("Debris");
            // With the pool exhausted, the oldest active debris (the queue head) is returned so a
            // later request can succeed; this request still yields null.
            returnDebris(DebrisPool.activeDebris.poll());
            return null;
        }
        DebrisPool.activeDebris.add(debrisObject);

        ArrayList<Bitmap> listBmp = DebrisPool.debrisImages.get(string);
        if(listBmp != null) {
            Bitmap bitmap = listBmp.get(PlatformService.randomIntInRange(0, listBmp.count() - 1));
            debrisObject.image = bitmap;

            debrisObject.spawnAt(parentEntity, bone);
            // The debris is registered under the parent's string form followed by "debris".
            EntityCreatorAlphaGuns2.addtoEntityAndCollisionList(PolygonMap.getInstance(), debrisObject, parentEntity + "debris");
        }else{
            // An unknown key sends the object straight back to the pool, yet it is still returned
            // to the caller without being spawned.
            returnDebris(debrisObject);
        }

        return debrisObject;
    }

    public static void loadImages() {
        DebrisPool.debrisImages = new DictionaryKeyValue<>();
        DebrisPool.activeDebris = new LinkedBlockingQueue<>();
        Bitmap.loadAtlas("Images/debris/package");
        TextureAtlas regionAtlas = Bitmap.assetManager.get("Images/debris/package.atlas");
        if (regionAtlas != null) {
            Array<TextureAtlas.AtlasRegion> regions = regionAtlas.getRegions();
            for (int i = 0; i < regions.size; ++i) {
                String path = regions.get(i).name;
                String[] ss = path.split("_");
                // The key is the text before the first underscore, and a key made only of digits
                // joins "generic". For example, "rock_3" gives "rock", "12_a" gives "generic", and
                // "rock2_1" keeps "rock2".
                String key = ss[0];
                String removedDigit = key.replaceAll("\\d", "");
                if (removedDigit.equals("")) {
                    key = "generic";
                }
                ArrayList<Bitmap> arrayList = DebrisPool.debrisImages.get(key);
                if (arrayList == null) {
                    arrayList = new ArrayList<Bitmap>();
                }
                arrayList.add(new Bitmap("Images/debris/" + regions.get(i).name + ".png"));
                // Calling put after add stores a newly created list; an existing list is simply
                // put back.
                DebrisPool.debrisImages.put(key, arrayList);
            }
        }
        ArrayList<com.badlogic.gdx.files.FileHandle> files = new ArrayList<com.badlogic.gdx.files.FileHandle>();
        // Loose files in the folder are added with the same key rule, alongside any atlas regions.
        GameGDX.instance.fileAccess.listFiles("Images/debris/", files, false);
        for (int j = 0; j < files.size(); ++j) {
            com.badlogic.gdx.files.FileHandle file = files.get(j);
            String[] tokens = files.get(j).nameWithoutExtension().split("_");
            String key = tokens[0];
            String removedDigit = key.replaceAll("\\d", "");
            if (removedDigit.equals("")) {
                key = "generic";
            }
            ArrayList<Bitmap> arrayList = DebrisPool.debrisImages.get(key);
            if (arrayList == null) {
                arrayList = new ArrayList<Bitmap>();
            }
            arrayList.add(new Bitmap(file.path()));
            DebrisPool.debrisImages.put(key, arrayList);
        }
        try {
            debrisPool = new ObjectPool();
            debrisPool.createPool(DebrisObject.class, 30);
        }
        catch (final Exception ex2) {
            if (Game.isDebugLogging) {
                ex2.printStackTrace();
            }
        }
    }

    public static void returnDebris(final DebrisObject debrisObject) {
        if (DebrisPool.debrisPool != null) {
            // The object is removed from the active queue first so a later recycle in spawn cannot
            // poll it again.
            DebrisPool.activeDebris.remove(debrisObject);
            DebrisPool.debrisPool.returnObject(debrisObject);
        }
    }
}
