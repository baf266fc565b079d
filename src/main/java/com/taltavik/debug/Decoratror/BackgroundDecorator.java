/*
 * Keeps a layer of background decorations along the walkable edges of terrain collision polygons.
 * loadDecorations maps one DecoratorSettings per group folder to its decoration files. On
 * regeneration, each settings object samples fresh edge points from the current terrain, and
 * createEntities spends those points. The resulting entities are kept in the static
 * spawnedEntities so a later pass can remove them.
 */
package com.taltavik.debug.Decoratror;

import com.taltavik.debug.DebugEntityEditor;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.newgameproject.Game;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;

import com.badlogic.gdx.files.FileHandle;

public class BackgroundDecorator extends DecoratorModules{

    /**
     * Static, so every instance shares one record of what the last regeneration spawned.
     */
    public static DictionaryKeyValue<String, Entity> spawnedEntities = new DictionaryKeyValue<>();
    public DictionaryKeyValue<DecoratorSettings, ArrayList<FileHandle>> decorationsBySettings = new DictionaryKeyValue<>();

    @Override
    public void loadDecorations(String dir) {
        decorationsBySettings = buildDecorationMap("Background Decorator",dir+"/background");
    }

    @Override
    public void unloadDecorations() {

    }

    @Override
    public void onEvent(int id) {
        // event 113 regenerates the decorations, event 167 removes them
        if(id == 113) {
            try {
                regenerateDecorations();
            } catch (Exception e) {
                if(Game.isDebugLogging){
                    e.printStackTrace();
                }
            }
        }

        if(id == 167) {
            removeEntities(spawnedEntities);
        }
    }

    public final void regenerateDecorations() {

        if(DebugEntityEditor.getInstance().selectedEntities.size() >0)//skip while entities are selected
            return;

        if(spawnedEntities.size()>0) {
            removeEntities(spawnedEntities);
            spawnedEntities = new DictionaryKeyValue<>();
        }

        ArrayList<CollisionPoly> terrain = getTerrainPolygons();

        // Points must be regenerated before createEntities runs, because it removes each point it
        // uses.
        for(int i=0; i< decorationsBySettings.keys().length;i++){
            ((DecoratorSettings) decorationsBySettings.keys()[i]).generateEdgePoints(terrain);
        }

        spawnedEntities = createEntities(decorationsBySettings);

    }


}
