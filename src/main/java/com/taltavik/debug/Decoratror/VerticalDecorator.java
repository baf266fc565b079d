/*
 * Places decorations by dropping points onto collider polygons, driven by the same event codes as
 * the path decorator: 113 rebuilds and 167 removes the created entities. A lazily built singleton
 * is available through getInstance, and unloadDecorations discards it. loadDecorations reads
 * settings from the "/pathDeco" folder into decoratorPaths. Every collider in PolygonMap serves as
 * terrain. A full rebuild fills spawn points with generateDropPoints. With editor entities
 * selected, it only regenerates edge points and trims them to the debug rectangle. The static
 * pendingEntities belongs to this class alone and is separate from the path decorator's map of the
 * same name.
 */
package com.taltavik.debug.Decoratror;

import com.taltavik.debug.DebugEntityEditor;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.newgameproject.Game;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;

import com.badlogic.gdx.files.FileHandle;

public class VerticalDecorator extends DecoratorModules {
    /**
     * Set by getInstance and cleared by unloadDecorations. The next getInstance after an unload
     * builds a new object whose decoratorPaths stays empty until loadDecorations runs again.
     */
    public static VerticalDecorator instance = null;
    public DictionaryKeyValue<DecoratorSettings, ArrayList<FileHandle>> decoratorPaths; //ArrayList<FileHandle> is the list of paths considered for this group
    public static DictionaryKeyValue<String, Entity> pendingEntities = new DictionaryKeyValue<>();


    public VerticalDecorator() {
        decoratorPaths = new DictionaryKeyValue<>();
        new ArrayList<>();
    }
    public static VerticalDecorator getInstance() {
        if (instance == null) instance = new VerticalDecorator();
        return instance;
    }
    @Override
    public void loadDecorations(String path) {
        // Reads the same "/pathDeco" folder as the path decorator but under its own label.
        decoratorPaths = buildDecorationMap("Vertical Decorator", path + "/pathDeco");
    }

    @Override
    public void unloadDecorations() {
        instance = null;
    }

    @Override
    public void onEvent(int eventCode) {
        if (eventCode == 113) {
            try {
                rebuildPaths();
            } catch (Exception e) {
                if (Game.isDebugLogging)
                    e.printStackTrace();
            }
        }
        // Removal is followed by a new empty map, so repeated 167 events do not act on entities
        // that are already gone.
        if (eventCode == 167) {
            removeEntities(pendingEntities);
            pendingEntities = new DictionaryKeyValue<>();
        }
    }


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
        if (pendingEntities.size() > 0) {
            removeEntities(pendingEntities);
            pendingEntities = new DictionaryKeyValue<>();
        }
        ArrayList<CollisionPoly> terrainPolygons = getTerrainPolygons();
        // Unlike the selected-entities branch above, which still calls generateEdgePoints, a full
        // rebuild fills the spawn points with generateDropPoints.
        for (int i = 0; i < decoratorPaths.keys().length; i++) {
            ((DecoratorSettings) decoratorPaths.keys()[i]).generateDropPoints(terrainPolygons);
        }

       pendingEntities = createEntities(decoratorPaths);
    }

    @Override
    public ArrayList<CollisionPoly> getTerrainPolygons() {
        // Copies every collider reference into a new list, so callers can add to or remove from
        // the result without changing PolygonMap's own list; the CollisionPoly objects themselves
        // are shared.
        ArrayList<CollisionPoly> terrainEdges = new ArrayList<>();
        ArrayList<CollisionPoly> colliders = PolygonMap.getInstance().colliders;
        for (int i = 0; i < colliders.size(); i++) {
            terrainEdges.add(colliders.get(i));
        }
        return terrainEdges;
    }

    /**
     * Given a list of points, checks if each point lies within the debug-square bounds and removes it from the list if not.
     */
    public final ArrayList<Point> filterPointsInBounds(ArrayList<Point> points) {
        float left = Utility.mapToScreenX(DebugDecorator.getInstance().left);
        float top = Utility.mapToScreenY(DebugDecorator.getInstance().right);
        float right = Utility.mapToScreenX(DebugDecorator.getInstance().top);
        float bottom = Utility.mapToScreenY(DebugDecorator.getInstance().bottom);
        // Iterates from the end so that removals do not skip elements. For example, with top 50
        // and bottom 400 a point at y 500 fails both clauses and is removed.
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

        return points;
    }


}
