package com.taltavik.gamemanager;

import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.cinematic.CinematicManager;
import com.taltavik.gamemanager.collisions.CollisionManager;
import com.taltavik.gamemanager.particleEngine.ParticleEffectManager;

/**
 * Drops the engine's static state when a view is left: the loaded map, the camera, cinematics,
 * collision bookkeeping, parent links and the particle templates. deallocate() and
 * deallocateAll() are the same call under the names the views use.
 */
public class DeallocateStatic {

    public static void deallocateAll() {
        PolygonMap.resetStatics();
        CameraController.reset();
        CinematicManager.deallocate();
        CollisionManager.deallocate();
        ChildParentManager.deallocate();
        ParticleEffectManager.deallocate();
    }

    public static void deallocate() {
        deallocateAll();
    }
}
