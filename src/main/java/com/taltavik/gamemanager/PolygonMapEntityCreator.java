package com.taltavik.gamemanager;

import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.platform.DictionaryKeyValue;

/**
 * Makes the game's own entities from map definitions while PolygonMap loads a map, and hears of
 * the decorations and colliders the map makes itself.
 */
public interface PolygonMapEntityCreator {

    void createGameObject(PolygonMap map, DictionaryKeyValue<String, String> definition);

    void createCustomObject(PolygonMap map, DictionaryKeyValue<String, String> definition, String type);

    void createGUIEntity(PolygonMap map, DictionaryKeyValue<String, String> definition, String type);

    void onEntityCreatedEvent(PolygonMap map, Entity entity);

    void onColliderCreatedEvent(CollisionPoly poly, DictionaryKeyValue<String, String> definition);
}
