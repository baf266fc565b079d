/*
 * Clones a named map entity by copying its source map definition, giving the copy a unique name
 * and an offset position, and having PolygonMap create it through EntityCreatorAlphaGuns2.
 */
package com.taltavik.debug;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.platform.DictionaryKeyValue;

/**
 * Spawns another object from the map definition of a named entity, (x, y) away from it.
 */
public class DebugInGameObjectSpawner {
    /**
     * The counter grows with every spawn and is not reset here, so the names stay unique: two
     * spawns from "crate" give "crate_spawn1" and "crate_spawn2".
     */
    public static int spawnCount;

    public static void spawnObject(float x, float y, String name) {
        Entity source = PolygonMap.entities.get(name);
        // An unknown name or an entity without a source definition does nothing.
        if (source == null || source.mapInfo == null || source.mapInfo.sourceMap == null) return;

        DictionaryKeyValue<String, String> definition = source.mapInfo.sourceMap.copy();
        spawnCount++;
        definition.put("name", name + "_spawn" + spawnCount);
        // The z coordinate is copied unchanged; only x and y get the offset.
        definition.put("position", "(" + (source.position.x + x) + "," + (source.position.y + y) + "," + source.position.z + ")");
        PolygonMap.getInstance().createEntity(new EntityCreatorAlphaGuns2(), definition);
    }
}
