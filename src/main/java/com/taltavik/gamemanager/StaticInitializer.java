package com.taltavik.gamemanager;

import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.decorations.DecorationPolygon;

/**
 * Puts the engine's per-level statics back to their start values after gameplay, so the next
 * level loads from a clean camera, map and decoration registry.
 */
public class StaticInitializer {

    public static void reset() {
        CameraController.reset();
        PolygonMap.resetStatics();
        DecorationPolygon.sharedBoundsSet.clear();
        DecorationPolygon.polygonsByBounds.clear();
    }
}
