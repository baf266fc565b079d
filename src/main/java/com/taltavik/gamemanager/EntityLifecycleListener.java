package com.taltavik.gamemanager;

/**
 * Told when an entity it listens to is created or removed (Entity.lifecycleListeners).
 */
public interface EntityLifecycleListener {

    void onEntityCreated(Entity entity);

    void onEntityRemoved(Entity entity);
}
