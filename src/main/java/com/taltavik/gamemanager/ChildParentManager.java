/*
 * Connects entities to their parents by name after loading, and releases named entities
 * afterwards. linkChildren stores the given name map in the static entitiesByName. It then passes
 * each entity, each decoration and each game object to linkToParent, which looks the parent up in
 * that map. destroyEntities and deallocate both drop the map; only destroyEntities releases
 * entities first.
 */
package com.taltavik.gamemanager;

import com.taltavik.debug.Debug;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.LinkedList;

public class ChildParentManager {
    public static DictionaryKeyValue<String, Entity> entitiesByName;
    public static void destroyEntities() {
        if (entitiesByName != null) {
            for (Iterator<String> it = entitiesByName.iterator2(); it.hasNext(); ) {
                if (entitiesByName.get(it.next()) == null) continue;
                entitiesByName.get(it.next()).release2();
            }
            entitiesByName.clear();
        }
        entitiesByName = null;
    }

    public static void linkChildren(LinkedList<Entity> entities, DictionaryKeyValue<String, Entity> dictionaryKeyValue, ArrayList<Entity> decorations, DictionaryKeyValue<String, GameObject> gameObjectByName) {
        // This must be assigned before any linkToParent call, because the lookup reads this map.
        entitiesByName = dictionaryKeyValue;

        for (int i = 0; i < entities.size(); i++) {
            Entity parent = entities.get(i);
            if (parent != null)
                linkToParent(parent);
        }
        for (int i = 0; i < decorations.size(); i++) {
            Entity parent = decorations.get(i);
            if (parent != null)
                linkToParent(parent);
        }

        Iterator<String> keys = gameObjectByName.iterator2();
        while (keys.hasNext()) {
            linkToParent(gameObjectByName.get(keys.next()));
        }

    }

    public static void linkToParent(Entity e) {
        // Entities without a parentName are left alone. A parent found with the child's own name
        // is skipped, so an entity is not added under itself by name. A parent whose typeId is -1
        // is treated as missing and is only logged.
        if (e.parentName != null) {
            Entity entity = entitiesByName.get(e.parentName);
            if (entity != null && entity.name.equals(e.name)) return;

            if (entity != null && entity.typeId != -1) {
                entity.addChild(e);
                Debug.print(e + " added as child for " + e.parent);
            } else {
                Debug.log("NO PARENT FOUND WITH NAME " + e.parentName, (short) 2);
            }

        }
    }

    public static void deallocate() {
        entitiesByName = null;
    }

}
