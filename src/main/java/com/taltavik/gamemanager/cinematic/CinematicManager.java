/*
 * Keeps static registries of cinematics and drives them each frame. register files every cinematic
 * by id in activeById, and detached ones also in persistentById; activate and deactivate add to
 * and remove from the cinematics list, which updateCinematics and drawAllDebug walk. updateAll and
 * drawAll walk every registered cinematic, while selectAt and toggleOnKey let a debug user pick
 * one and switch it on or off. init or register must run before addActive, updateAll or the draw
 * loops, which use the collections without null checks; unloadAll releases everything, while
 * deallocate only forgets it.
 */
package com.taltavik.gamemanager.cinematic;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class CinematicManager {
    /**
     * Every registered cinematic by id, whether playing or not.
     */
    public static DictionaryKeyValue<Integer, Cinematic> activeById;
    /**
     * Detached cinematics, which are also present in activeById.
     */
    public static DictionaryKeyValue<Integer, Cinematic> persistentById;
    public static Cinematic selectedCinematic;
    /**
     * Activated cinematics; this is the list updateCinematics advances each frame.
     */
    public static ArrayList<Cinematic> cinematics;

    public static void unloadAll() {
        // A cinematic held in several collections gets release2 once per collection, and since
        // Cinematic.release2 clears its guard at the end, each call runs again.
        if (persistentById != null) {
            Iterator<Integer> itr = persistentById.iterator2();

            while (itr.hasNext()) {
                if (persistentById.get(itr.current()) != null)
                    persistentById.get(itr.current()).release2();
            }
            persistentById.clear();
        }
        persistentById = null;

        if (activeById != null) {
            Iterator<Integer> itr = activeById.iterator2();

            while (itr.hasNext()) {
                if (activeById.get(itr.current()) != null)
                    activeById.get(itr.current()).release2();
            }
            activeById.clear();
        }
        activeById = null;

        if (selectedCinematic != null) {
            selectedCinematic.release2();
        }
        selectedCinematic = null;

        if (cinematics != null) {
            for (int i = 0; i < cinematics.size(); i++) {
                if (cinematics.get(i) != null)
                    cinematics.get(i).release2();
            }
            cinematics.clear();
        }
        cinematics = null;
    }

    public static void addActive(Cinematic cinematic) {
        // No duplicate check here; Cinematic.activate's isActive4 guard keeps a cinematic from
        // being added twice per activation. Throws NullPointerException until init or register has
        // run.
        cinematics.add(cinematic);
    }

    public static void register(Cinematic cinematic) {
        // This lazy creation also covers persistentById, so a detached cinematic may be registered
        // before init.
        if (activeById == null) {
            activeById = new DictionaryKeyValue<>();
            cinematics = new ArrayList<>();
            persistentById = new DictionaryKeyValue<>();
        }

        activeById.put(cinematic.getId(), cinematic);
        if (cinematic.isDetached) {
            persistentById.put(cinematic.getId(), cinematic);

        }
    }

    public static void removeActive(Cinematic cinematic) {
        // Removes from the update list only; the cinematic stays registered in activeById.
        cinematics.remove(cinematic);
    }

    public static void deallocate() {
        // Forgets all cinematics without calling release2 on them, unlike unloadAll.
        if (persistentById != null)
            persistentById.clear();
        persistentById = null;

        if (activeById != null)
            activeById.clear();
        activeById = null;

        if (cinematics != null)
            cinematics.clear();
        cinematics = null;
    }

    public static void init() {
        // Replaces any existing collections outright, dropping registered cinematics without
        // releasing them.
        activeById = new DictionaryKeyValue<>();
        cinematics = new ArrayList<>();
        persistentById = new DictionaryKeyValue<>();
    }

    public static void toggleOnKey(int key) {
        // Only key code 154 toggles, and only once selectAt has chosen a cinematic.
        if (key == 154) {
            if (selectedCinematic != null) {
                if (selectedCinematic.isActive4) {
                    selectedCinematic.deactivate();
                } else {
                    selectedCinematic.activate();
                }
            }
        }
    }

    public static void updateAll() {

        // Runs onCreatedAllObjects on every registered cinematic, playing or not.
        Object[] keys = activeById.keys();
        for (int i = 0; i < keys.length; i++) {
            Cinematic cinematic = activeById.get((Integer) keys[i]);
            cinematic.onCreatedAllObjects();
        }
    }

    public static void drawAllDebug(PolygonSpriteBatch g, Point cameraPoint) {

        // Covers only activated cinematics, while drawAll covers every registered one.
        for (int i = 0; i < cinematics.size(); i++) {
            cinematics.get(i).drawBody(g, cameraPoint);
        }

    }

    public static void drawAll(PolygonSpriteBatch g, Point cameraPoint) {
        Object[] keys = activeById.keys();

        for (int i = 0; i < keys.length; i++) {
            activeById.get((Integer) keys[i]).drawBody(g, cameraPoint);

        }

    }

    /**
     * Select cinematic
     *
     * @param x x location according to viewport
     * @param y y location according to viewport
     */
    public static void selectAt(int pointerId, float x, float y) {

        Object[] cinematics = activeById.values();

        // Converts viewport pixels to world units by dividing by the pixels-per-unit ratio and
        // adding the camera edge, e.g. a 1920-pixel window over a 960-unit screen gives ratio 2,
        // so x 400 maps to camera left plus 200.
        float convertedX = CameraController.getCameraLeft() + (x * 1f / (Gdx.graphics.getWidth() / (float) GameManager.screenWidth));
        float convertedY = CameraController.getCameraTop() + (y * 1f / (Gdx.graphics.getHeight() / (float) GameManager.screenHeight));

        for (int i = 0; i < cinematics.length; i++) {
            Cinematic cms = (Cinematic) cinematics[i];

            // Each hit replaces the selection, so with overlapping bounds the last one in values
            // order wins; a miss leaves the previous selection.
            if (cms.minX < convertedX && cms.maxX > convertedX && cms.minY < convertedY && cms.maxY > convertedY) {
                if (selectedCinematic != null) selectedCinematic.isSelected = false;
                selectedCinematic = cms;
                cms.isSelected = true;
            }
        }
    }

    public static void updateCinematics() {
        for (int k = 0; k < cinematics.size(); k++) {
            Cinematic cms = cinematics.get(k);
            // Only activateOnLoad cinematics are culled: outside updateRect they are disabled and
            // skip updateBody, while all others are enabled if needed and updated each frame; this
            // uses the entity's isActive, enable and disable, not isActive4.
            if (cms.activateOnLoad && !cms.isInsideRect(PolygonMap.updateRect)) {
                if (cms.isActive()) {
                    cms.disable();
                }
            } else {
                if (!cms.isActive()) {
                    cms.enable();
                }
                cinematics.get(k).updateBody();
            }
        }
    }
}
