/*
 * Regenerates decorations along terrain edges when numeric events arrive from the decorator
 * system. loadDecorations fills decoratorPaths from the "/pathDeco" folder under the given path.
 * Event 113 rebuilds spawn points on every settings key, and event 167 removes the entities the
 * last rebuild created. The static pendingEntities map carries those entities between calls, so
 * all PathDecorator instances share it. While the debug entity editor has a selection, a rebuild
 * only trims each settings object's spawn points to the debug decorator's rectangle and creates no
 * entities.
 */
package com.taltavik.debug.Decoratror;

import com.taltavik.debug.DebugEntityEditor;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.newgameproject.Game;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;

import com.badlogic.gdx.files.FileHandle;

    //spawns on the surface of terrain
public class PathDecorator extends DecoratorModules {

    public DictionaryKeyValue<DecoratorSettings, ArrayList<FileHandle>> decoratorPaths; //ArrayList<FileHandle> is the list of paths considered for this group
    public static DictionaryKeyValue<String, Entity> pendingEntities = new DictionaryKeyValue<>();

    public PathDecorator() {
        decoratorPaths = new DictionaryKeyValue<>();
        new ArrayList<>();
    }


    @Override
    public void loadDecorations(String path) {
        decoratorPaths = buildDecorationMap("Path Decorator", path + "/pathDeco");
    }

    @Override
    public void unloadDecorations() {}

    @Override
    public void onEvent(int eventCode) {
        if (eventCode == 113) {
            // Any exception from the rebuild stops here and does not leave onEvent; its stack
            // trace is printed only when debug logging is on.
            try {
                rebuildPaths();
            } catch (Exception e) {
                if (Game.isDebugLogging)
                    e.printStackTrace();
            }
        }
        if (eventCode == 167) {
            removeEntities(pendingEntities);
            // A fresh map replaces the one just emptied, so a later 113 or 167 does not try to
            // remove the same entities twice.
            pendingEntities = new DictionaryKeyValue<>();
        }
    }

    /**
     * Regenerates the decoration points. With entities selected in the editor the points are only filtered to the
     * debug bounds; otherwise the pending entities are replaced by newly created ones.
     */
    public final void rebuildPaths() {

        if (DebugEntityEditor.getInstance().selectedEntities.size() > 0) {
            ArrayList<CollisionPoly> terrainPolygons = getTerrainPolygons();
            for (int i = 0; i < decoratorPaths.keys().length; i++) {
                DecoratorSettings decoratorSettingsObject = (DecoratorSettings) decoratorPaths.keys()[i];
                decoratorSettingsObject.generateEdgePoints(terrainPolygons);
                filterPointsInBounds(decoratorSettingsObject.spawnPoints);
            }
            System.out.println();
            return;
        }
        // The previous set is removed before new points are generated, so after this call
        // pendingEntities holds only the entities created by this rebuild.
        if (pendingEntities.size() > 0) {
            removeEntities(pendingEntities);
            pendingEntities = new DictionaryKeyValue<>();
        }
        ArrayList<CollisionPoly> terrainPolygons = getTerrainPolygons();
        for (int i = 0; i < decoratorPaths.keys().length; i++) {
            ((DecoratorSettings) decoratorPaths.keys()[i]).generateEdgePoints(terrainPolygons);
        }

        pendingEntities = createEntities(decoratorPaths);
    }
    public final ArrayList<Point> filterPointsInBounds(ArrayList<Point> points) {
        float left = Utility.mapToScreenX(DebugDecorator.getInstance().left);
        float top = Utility.mapToScreenY(DebugDecorator.getInstance().right);
        float right = Utility.mapToScreenX(DebugDecorator.getInstance().top);
        float bottom = Utility.mapToScreenY(DebugDecorator.getInstance().bottom);
        // Walks backwards so that removing index i does not shift the indices still to be visited.
        // Each axis test accepts either ordering of its two edges. For example, with left 300 and
        // right 100, a point at x 200 passes through the second clause.
        for (int i = points.size() - 1; i >= 0; i--) {
            Point p = points.get(i);

            boolean withinX = (p.x >= left && p.x <= right) || (p.x >= right && p.x <= left);
            boolean withinY = (p.y >= top && p.y <= bottom) || (p.y >= bottom && p.y <= top);

            if (withinX && withinY) {
                // Keep the point
                System.out.println();
            } else {
                points.remove(i);
            }
        }

        // The list passed in is changed in place and also returned; rebuildPaths ignores the
        // return value.
        return points;
    }

}
