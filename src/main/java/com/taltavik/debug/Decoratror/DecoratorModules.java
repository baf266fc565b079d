/*
 * Base class for decoration modules, plus the shared steps they use. The expected layout is a base
 * folder holding one group folder per settings set, each with a settings.json and decoration
 * subfolders; buildDecorationMap turns that into a settings-to-files map. getTerrainPolygons
 * filters the map colliders. createEntities spends each settings object's spawnPoints through
 * DebugDecorator.createDecoration, and removeEntities takes the results back out of the overlay
 * list by name.
 */
package com.taltavik.debug.Decoratror;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

public abstract class  DecoratorModules {


    public abstract void loadDecorations(String dir);

    public abstract void onEvent(int id);

    public abstract void unloadDecorations();

    /**
     * Adds one entry per child folder whose name does not contain "setting" in any letter case. A
     * folder "rock" holding "rock.png" adds directory.child("rock"); otherwise the folder itself is
     * added and later typed by its contents.
     */
    public static ArrayList<FileHandle> loadImages(String directoryPath) {


        ArrayList<FileHandle> images = new ArrayList<FileHandle>();

        FileHandle decorationFolder = Gdx.files.internal(directoryPath);
        if (decorationFolder.exists()) {
            for (int i = 0; i < decorationFolder.list().length; i++) {
                FileHandle directory = decorationFolder.list()[i];
                // Names containing "setting" are skipped, which keeps settings.json itself out of
                // the list.
                if (!directory.name().toLowerCase().contains("setting")) {
                    if (directory.child(directory.name() + ".png").exists()) { //has the same image name as directory name
                        FileHandle decorationImage = directory.child(directory.name()); //<object>/<image.png>
                        images.add(decorationImage);
                    } else {
                        images.add(directory);
                    }
                }
            }
        }
        return images;
    }

    /**
     * Parse settings json file
     *
     * @param path path of the settings json file
     */
    public static JsonValue loadSettings(String path) {

        FileHandle decorationFolder = Gdx.files.internal(path);
        // FileHandle.readString throws when the file is missing, and buildDecorationMap does not
        // catch it, so one group folder without settings.json aborts the whole map.
        String json = decorationFolder.readString();
        JsonValue jsonParsed = new JsonReader().parse(json);
        // JsonValue.get returns null for a missing "settings" child; the DecoratorSettings parsers
        // then fail inside their own try blocks and keep their defaults.
        return jsonParsed.get("settings");
    }

    public static DecoratorSettings createSettings(String type, JsonValue json) {

        DecoratorSettings settings = new DecoratorSettings(type, json);

        return settings;
    }

    /**
     * Entities are matched to overlayEntities by name only. The walk runs backwards so remove(i)
     * skips nothing, and each match is flagged removed and moved far off the map. The dictionary
     * passed in is left unchanged.
     */
    public void removeEntities(DictionaryKeyValue<String, Entity> dictionary) {

        for (Object key : dictionary.keys()) {
            Entity entity = dictionary.get((String) key);

            for (int i = PolygonMap.getInstance().overlayEntities.size() - 1; i >= 0; i--) {
                Entity overlay = PolygonMap.getInstance().overlayEntities.get(i);
                if (overlay.name.equals(entity.name)) {
                    PolygonMap.getInstance().overlayEntities.remove(i);
                    overlay.setRemoved(true);
                    overlay.position.x = -999999;
                    overlay.position.y = -999999;
                }
            }
        }
    }

    public DictionaryKeyValue<String, Entity> createEntities(DictionaryKeyValue<DecoratorSettings, ArrayList<FileHandle>> decorations) {

        DictionaryKeyValue<String, Entity> spawnedEntities = new DictionaryKeyValue<>();

        for (Object keyObject : decorations.keys()) {
            DecoratorSettings key = (DecoratorSettings) keyObject;

            // Walking backwards lets remove(i) below drop the used point without shifting the
            // indices still to visit.
            int length = key.spawnPoints.size();
            for (int i = length - 1; i >= 0; i--) {

                ArrayList<FileHandle> images = decorations.get(key);
                // A groupSize above 1 gets a random nudge from randomIntInRange(-1, 1), so
                // groupSize 3 yields 3 plus that value; a groupSize of 0 gives no passes.
                float amountToSpawn = key.groupSize > 1 ? key.groupSize + PlatformService.randomIntInRange(-1, 1) : key.groupSize;

                for (int j = 0; j < amountToSpawn; j++) {

                    Point selectedPoint = null;

                    // After the first pass removes point i, the list holds only i entries, so
                    // later passes for that i find no point and spawn nothing.
                    if (i < key.spawnPoints.size() && i >= 0) {
                        selectedPoint = key.spawnPoints.get(i);
                    }

                    if (selectedPoint != null) {

                        // settings.position is shared state read by createDecoration; its z is the
                        // settings' drawOrder, not the depth stored in the spawn point.
                        key.position = new Point(selectedPoint.x, selectedPoint.y, key.drawOrder);
                        FileHandle selectedDecoration = images.get(PlatformService.randomIntBelow(images.size()));

                        Entity entity = DebugDecorator.createDecoration(selectedDecoration.path(), key);

                        if (entity != null) {
                            spawnedEntities.put(entity.name, entity);
                        }

                        // The point is removed even when createDecoration returned null.
                        key.spawnPoints.remove(i);
                    }
                }
            }
        }
        return spawnedEntities;
    }

    public ArrayList<CollisionPoly> getTerrainPolygons() {

        ArrayList<CollisionPoly> terrainPolys = new ArrayList<>();
        ArrayList<CollisionPoly> collisionPolygons = PolygonMap.getInstance().colliders;
        for (int i = 0; i < collisionPolygons.size(); i++) {
            if (collisionPolygons.get(i).layerName.contains("RI_Terrain")) {
                terrainPolys.add(collisionPolygons.get(i));
            }
        }
        return terrainPolys;
    }

    /**
     * populates a dictionary with decoration and their information associated with it
     */
    public DictionaryKeyValue<DecoratorSettings, ArrayList<FileHandle>> buildDecorationMap(String type, String directoryPath) {

        // Keys are fresh DecoratorSettings objects with no equals override, so each group folder
        // gets its own entry.
        DictionaryKeyValue<DecoratorSettings, ArrayList<FileHandle>> decorations = new DictionaryKeyValue<>();

        FileHandle decorationFolder = new FileHandle(directoryPath);

        if (decorationFolder.exists()) {

            // Every child of the base folder, file or folder, is treated as a group folder and
            // must contain settings.json.
            for (int i = 0; i < decorationFolder.list().length; i++) {
                FileHandle directory = decorationFolder.list()[i];
                JsonValue json = loadSettings(directory.path() + "/settings.json");
                ArrayList<FileHandle> imageList = loadImages(directory.path());
                decorations.put(createSettings(type, json), imageList);
            }
        }
        return decorations;
    }

}
