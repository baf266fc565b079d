/*
 * Loads the player guns map into a temporary PolygonMap and collects the objects whose name
 * contains "BulletSpawner". It groups them by their "namespace" attribute: "default" goes into
 * defaultSpawners, and every other namespace goes into spawnersByNamespace and into
 * PolygonMap.bulletSpawners, keyed by spawner name plus namespace. Spawners without a namespace
 * are dropped. spawnersByNamespace and namePool stay null until load runs, and namePool is sized
 * by the number of non-default namespaces.
 */
package com.taltavik.newgameproject;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.NumberPool;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;

public class BulletSpawnerPowerUpVariants {
    public static DictionaryKeyValue<String, ArrayList<BulletSpawner>> spawnersByNamespace;
    public static ArrayList<BulletSpawner> defaultSpawners;
    public static PolygonMap map;
    public static NumberPool<Object> namePool;

    static {
        new DictionaryKeyValue<>();
    }

    public static ArrayList<BulletSpawner> getSpawners(String namespace) {
        if (namespace.equals("default")) return defaultSpawners;
        return spawnersByNamespace.get(namespace);
    }

    public static String nextRandomName() {
        return (String) namePool.getNext();
    }

    public static void load() {
        // Clearing first means the global registry holds only spawners from this load.
        PolygonMap.bulletSpawners = null;

        map = PolygonMap.createInstance();
        map.loadMap(102, new String[]{"maps/playerGuns/playerGuns.map"}, null, ".tex", "gameData", new EntityCreatorAlphaGuns2());

        ArrayList<BulletSpawner> powerUpVariants = new ArrayList<>();
        for (int i = 0; i < map.gameObjectList.count(); ++i) {
            GameObject obj = (GameObject) map.gameObjectList.get(i);
            if (obj.name.contains("BulletSpawner")) {
                powerUpVariants.add((BulletSpawner)obj);
            }
        }

        spawnersByNamespace = new DictionaryKeyValue<>();
        defaultSpawners = null;
        new DictionaryKeyValue<>();
        for (int i = 0; i < powerUpVariants.size(); ++i) {
            BulletSpawner currSpawner = powerUpVariants.get(i);
            String namespace = currSpawner.mapInfo.attributes.get("namespace");
            if (namespace != null) {
                // The first spawner of a namespace creates its list; later ones append to the same
                // list.
                ArrayList<BulletSpawner> spawnersByNamespace1 = namespace.equals("default") ? defaultSpawners : spawnersByNamespace.get(namespace);
                if (spawnersByNamespace1 == null)  spawnersByNamespace1 = new ArrayList<>();
                spawnersByNamespace1.add(currSpawner);
                if (!namespace.equals("default")) {
                    spawnersByNamespace.put(namespace, spawnersByNamespace1);
                    // Created only once a non-default spawner appears, so it stays null if every
                    // spawner is default.
                    if (PolygonMap.bulletSpawners == null) PolygonMap.bulletSpawners = new DictionaryKeyValue<>();
                    PolygonMap.bulletSpawners.put(currSpawner.name + namespace, currSpawner);
                } else {
                    defaultSpawners = spawnersByNamespace1;
                }
            }
        }

        map.updateEntities();

        // Sized by non-default namespaces only: namespaces default, fire and ice give a size of 2.
        namePool = new NumberPool<>(spawnersByNamespace.size());
        // Drops the map reference; the spawners remain reachable through the lists and the static
        // registry.
        map = null;
    }

    public static void deallocate() {
        // Clears only the default list; namespaced spawners and the name pool remain.
        defaultSpawners = null;
    }
}
