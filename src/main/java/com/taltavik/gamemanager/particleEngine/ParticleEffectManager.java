/*
 * Keeps a static cache of particle effect templates keyed by normalised folder path, and hands out
 * fresh ParticleEffect objects built from those templates. createEffect normalises the path,
 * builds and caches the template on first use, then sets up the new effect with position, scale,
 * speed, looping, a bone and the sound id table for its sound key. loadEffectSounds fills that
 * sound table from a CSV config and must run before createEffect, which reads the table without a
 * null check. A lazily created singleton sits alongside, but the cache and the sound table are
 * static and shared by every caller.
 */
package com.taltavik.gamemanager.particleEngine;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.PlatformService;

import com.esotericsoftware.spine.Bone;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class ParticleEffectManager {

    /**
     * Template effects keyed by a path that always starts and ends with '/'; entries are removed
     * only by deallocate.
     */
    public static DictionaryKeyValue<String, ParticleEffect> effects = new DictionaryKeyValue<String, ParticleEffect>();
    public static ParticleEffectManager instance;
    /**
     * Rows of hashed sound ids per sound key, built by loadEffectSounds; null until that runs and
     * again after deallocate.
     */
    public static DictionaryKeyValue<String, Integer[][]> effectSounds;

    public static void releaseInstance() {
        if (instance != null) {
            instance.onDestroy();
        }
        instance = null;
    }

    public static ParticleEffectManager getInstance() {
        if (instance == null) {
            instance = new ParticleEffectManager();
        }
        return instance;
    }

    /**
     * Unlike releaseInstance, drops the singleton without calling onDestroy.
     */
    public static void clearInstance() {
        instance = null;
    }

    /**
     * Clears the template cache and drops the sound table, so loadEffectSounds has to run again
     * before the next createEffect.
     */
    public static void deallocate() {
        effects.clear();
        instance = null;
        effectSounds = null;
    }

    public void onDestroy() {

    }

    public static void initialize() {

    }

    /**
     * Particle capacity passed to every template and every effect built from one.
     */
    private static int MAX_PARTICLES = 5000;

    public static ParticleEffect createEffect(String filePath, String soundPathName, float x, float y, float scale, int layer, float speed, float angle, Bone particleOpacity, boolean looping, ParticleEffectEventListener listener) {

        // Normalises the path so 'fx\smoke', 'fx/smoke/' and '/fx/smoke' all become the cache key
        // '/fx/smoke/'.
        filePath = filePath.replace("\\", "/");

        if (!filePath.endsWith("/"))
            filePath += "/";
        if (!filePath.startsWith("/"))
            filePath = "/" + filePath;


        ParticleEffect particleEffect_t = effects.get(filePath);
        if (particleEffect_t == null) {
            particleEffect_t = new ParticleEffect(filePath, MAX_PARTICLES);
            effects.put(filePath, particleEffect_t);
        }

        // Each call returns a new effect built from the cached template, so the per-instance
        // settings below go on the new object, not on the template.
        ParticleEffect particleEffect = new ParticleEffect(particleEffect_t, MAX_PARTICLES);

        particleEffect.soundKey = soundPathName;
        particleEffect.setPosition(x, y);
        particleEffect.scale = scale;
        particleEffect.speed = speed;
        particleEffect.looping = looping;
        particleEffect.graphicsContext = particleOpacity;
        // Throws NullPointerException if loadEffectSounds has not run yet, because effectSounds is
        // still null.
        particleEffect.soundIds = effectSounds.get(soundPathName);

        particleEffect.setListener(listener);
        return particleEffect;
    }

    public static void render(PolygonSpriteBatch g, Point layerShift) {
    }


    /**
     * Each CSV value lists categories separated by ',' and sound paths within a category separated
     * by '&'; every trimmed path is hashed to an id and registered with SoundManager. For
     * 'a.ogg&b.ogg, c.ogg' the key maps to {{id(a.ogg), id(b.ogg)}, {id(c.ogg)}}. Keys whose value
     * is blank get no entry.
     */
    public static void loadEffectSounds() {
        effectSounds = new DictionaryKeyValue<String, Integer[][]>();
        ConfigrationAttributes ca = new ConfigrationAttributes("Configs/ParticleEffectSounds.csv");
        Iterator<String> i = ca.dictionary.iterator2();
        while (i.hasNext()) {
            String key = i.next();
            Debug.v("adding effect sounds: " + key);
            String value = ca.dictionary.get(key).trim();

            if (!value.equals("")) {
                ArrayList<ArrayList<Integer>> categoryList = new ArrayList<ArrayList<Integer>>();
                String[] categoryStrings = Utility.splitString(value, ",");

                // Tracks the largest index seen in any category; the rows sized by it are replaced
                // below by rows of exact length.
                int max = 0;
                for (int j = 0; j < categoryStrings.length; j++) {
                    String categoryStr = categoryStrings[j];

                    ArrayList<Integer> soundIdList = new ArrayList<Integer>();
                    String[] str_t = Utility.splitString(categoryStr, "&");
                    for (int k = 0; k < str_t.length; k++) {
                        String soundPath = str_t[k].trim();

                        int id = PlatformService.hashString(soundPath);
                        soundIdList.add(id);
                        SoundManager.addSound(id, soundPath);
                        if (k > max)
                            max = k;
                    }

                    categoryList.add(soundIdList);
                }

                Integer[][] ids = new Integer[categoryList.size()][max];
                for (int j = 0; j < categoryList.size(); j++) {
                    ArrayList<Integer> sounds = categoryList.get(j);
                    // Replaces the preallocated row so that each row is exactly as long as its
                    // category, which gives a jagged array.
                    ids[j] = new Integer[sounds.size()];
                    for (int k = 0; k < sounds.size(); k++) {
                        Integer soundId = sounds.get(k);
                        ids[j][k] = soundId;
                    }
                }
                effectSounds.put(key, ids);
            }
        }
    }

    /**
     * Builds and caches the template for a path without creating an effect instance, loading the
     * sound table first if it is missing; an already cached path is left as it is.
     */
    public void preloadEffect(String filePath) {
        if (!Game.isPendingExit)
            return;

        if (effectSounds == null)
            loadEffectSounds();

        filePath = filePath.replace("\\", "/");

        if (!filePath.endsWith("/"))
            filePath += "/";
        if (!filePath.startsWith("/"))
            filePath = "/" + filePath;

        if (effects.containsKey(filePath)) {
            return;
        }

        effects.put(filePath, new ParticleEffect(filePath, MAX_PARTICLES));
    }
}
