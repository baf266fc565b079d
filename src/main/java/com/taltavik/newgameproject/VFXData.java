/*
 * Describes one visual effect as either a spine id, an additive spine id, a particle name, a
 * sprite name or a trail id, and spawns the matching entity. Descriptors come from prefixed paths
 * through parseWithType, from names through fromEffectName or from stored ids through
 * fromEffectId. Particle and sprite paths are checked or preloaded while they are parsed.
 * createVFX checks the fields in a fixed order and builds the first one that is set, and returns
 * null if none apply.
 */
package com.taltavik.newgameproject;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.particleEngine.ParticleEffectManager;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpriteFrame;

import com.esotericsoftware.spine.Bone;

import java.io.IOException;

public class VFXData {


    /**
     * 0, null and -999 mark an unset field; the factory methods set at most one field.
     */
    public int spineId = 0;
    public int additiveId = 0;
    public String particleName = null;
    public String spriteName = null;
    public int trailId = -999;


    public static Entity createVFX(VFXData vfx, float x, float y, boolean removeAfterAnimation, int layer, float rotation, float scale, boolean flip, Entity parent, boolean removeOnOutsideThreashold,Bone bone) {
        return createVFX(vfx, x, y, removeAfterAnimation, layer, rotation, scale, flip, parent, removeOnOutsideThreashold, bone, -1);
    }

    /**
     * Checks the fields in this order: additive, spine, sprite, particle and trail. A particle is
     * built only when Game.particlesEnabled is true; otherwise, or when no field is set, the
     * result is null.
     */
    public static Entity createVFX(VFXData vfx, float x, float y, boolean removeAfterAnimation, int layer, float rotation, float scale, boolean flip, Entity parent, boolean removeOnOutsideThreashold, Bone bone, int trailIndex) {
        Entity effect = null;
        if (vfx.additiveId != 0) {
            effect = AdditiveVFX.createAdditiveVFX(vfx.additiveId, x, y, removeAfterAnimation, layer, rotation, scale, flip, 1F, 1F, 1F, 1F, 1, parent, removeOnOutsideThreashold, bone);
        } else if (vfx.spineId != 0) {
            effect = VFX.createVFX(vfx.spineId, x, y, removeOnOutsideThreashold, layer, rotation, scale, flip, 1F, 1F, 1F, 1F, bone, parent, true, false);
        } else if (vfx.spriteName != null) {
            effect = SpriteVFX.createSpriteVFX(PlatformService.hashString(vfx.spriteName), x, y, removeOnOutsideThreashold, layer, rotation, scale, flip, 1F, 1F, 1F, 1F, bone, parent, -1);
        } else if (vfx.particleName != null && Game.particlesEnabled) {
            effect = ParticleFX.create(vfx.particleName, x, y, removeOnOutsideThreashold, 1, rotation, scale, false, 255, 255, 255, 255, bone, parent, false, false, true);
            if (effect != null) {
                ((ParticleFX)effect).reset();
            }
        } else if (vfx.trailId != -999){
            TrailJsonData trailData = null;
            // A trail index other than -1 picks stored JSON trail data when the map exists; if no
            // data is found, a trail is built from the id with the fixed value 40.
            if (trailIndex != -1 && Trail.jsonDataMap != null) trailData = Trail.jsonDataMap.get(trailIndex);
            if (trailData == null) effect = Trail.createTrail(vfx.trailId, 40, x, y, removeOnOutsideThreashold, scale, bone, parent); else effect = Trail.createTrailFromData(trailData, x, y, removeOnOutsideThreashold, bone, parent);
        }
        return effect;
    }

    public static Entity createVFXAtPoint(VFXData vfx, Point position, boolean removeAfterAnimation, int layer, float rotation, float scale, boolean flip, Entity parent, boolean removeOnOutsideThreashold,Bone bone) {
        return createVFX(vfx, position.x, position.y, removeAfterAnimation, layer, rotation, scale, flip, parent, removeOnOutsideThreashold, bone);
    }
    public static Entity createVFXAtPointIndex(VFXData vfx, Point position, boolean removeAfterAnimation, int layer, float rotation, float scale, boolean flip, Entity parent, boolean removeOnOutsideThreashold,Bone bone, int trailIndex) {
        return createVFX(vfx, position.x, position.y, removeAfterAnimation, layer, rotation, scale, flip, parent, removeOnOutsideThreashold, bone, trailIndex);
    }

    // Effect types: 1 = spine, 2 = additive spine, 3 = particle, 4 = sprite, 5 = trail
    public static VFXData fromEffectId(int effectName, int effectType) {
        VFXData vfx = new VFXData();
        if (effectType == 1) {
            vfx.spineId = effectName;
        } else if (effectType == 2) {
            vfx.additiveId = effectName;
        } else if (effectType == 3) {
            vfx.particleName = PlatformService.getStoredString(effectName);
        } else if (effectType == 4) {
            vfx.spriteName = PlatformService.getStoredString(effectName);
        } else if (effectType == 5){
            vfx.trailId = effectName;
        }
        return vfx;
    }

    /**
     * Spine and additive names are turned into ids with hashString, particle and sprite names are
     * kept as text, and trail names are resolved through Trail.getTrailId.
     */
    public static VFXData fromEffectName(String effectName, int effectType) {
        VFXData vfx = new VFXData();
        if (effectType == 1) {
            vfx.spineId = PlatformService.hashString(effectName);
        } else if (effectType == 2) {
            vfx.additiveId = PlatformService.hashString(effectName);
        } else if (effectType == 3) {
            vfx.particleName = effectName;
        } else if (effectType == 4) {
            vfx.spriteName = effectName;
        } else if (effectType == 5){
            vfx.trailId = Trail.getTrailId(effectName);
        }
        return vfx;
    }

    /**
     * Preloads the effect from the particle effects folder as the existence test; a
     * RuntimeException is logged and reported as false.
     */
    public static boolean particleExists(String filePath) {
        try {
            ParticleEffectManager.getInstance().preloadEffect("Images/GameObjects/particleEffects/" + filePath);
            return true;
        } catch (RuntimeException e) {
            try {
                e.printStackTrace();
                Debug.log("VFXData Effect Missing: " + filePath, (short) 2);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return false;
        }
    }
    /**
     * Loads frames only when the frame map exists and has no entry for the hashed path, and gives
     * new frames a delay of 1000; an IOException is only printed when debug logging is on.
     */
    public static boolean loadSpriteFrames(String filePath) {
        int spriteId = PlatformService.hashString(filePath);
        //If sprite frames don't exist, try to load them
        if(SpriteVFX.spriteFrames != null && SpriteVFX.spriteFrames.get(spriteId) == null){
            try {
                SpriteVFX.spriteFrames.put(spriteId, SpriteFrame.loadFrames("Images/Sprites/" + filePath));
                SpriteVFX.spriteFrameDelays.put(PlatformService.hashString(filePath), 1000);
            } catch (IOException e) { if (Game.isDebugLogging) e.printStackTrace(); }
        }

        //Don't fail if its not preloaded
        return true;
    }


    /**
     * Unprefixed paths are treated as additive spine effects.
     */
    public static VFXData parseDefault(String vfxPrefixed) {
        return parseWithType(vfxPrefixed, 2);
    }
    
    /**
     * Strips a known prefix and builds that type, e.g. "spine/blast" loses its 6-character prefix,
     * leaving "blast", which is hashed into spineId. Null and "---" return null, as do timelineFX
     * paths whose effect cannot be preloaded.
     */
    public static VFXData parseWithType(String vfxPrefixed, int defaultType) {
        String vfxPath = vfxPrefixed;
        if (vfxPath == null) {
            return null;
        }

        if (vfxPath.equals("---")){
            return null;
        }

        String effectName;
        if (vfxPath.startsWith("spine/")) {
            effectName = vfxPath.substring(6);
            return fromEffectName(effectName, 1);
        } else if (vfxPath.startsWith("additiveSpine/")) {
            effectName = vfxPath.substring(14);
            return fromEffectName(effectName, 2);
        } else if (vfxPath.startsWith("timelineFX/")) {
            effectName = vfxPath.substring(11);
            if (particleExists(effectName)) {
                return fromEffectName(effectName, 3);
            } else return null;
        } else if (vfxPath.startsWith("trailSprite/")){
            effectName = vfxPath.substring(12);
            return fromEffectName(effectName, 5);
        } else if (vfxPath.startsWith("sprite/")) {
            effectName = vfxPath.substring(7);
            if (loadSpriteFrames(effectName)) {
                return fromEffectName(effectName, 4);
            } else return null;
        } else {
            // Without a prefix the default type applies, and for the particle type the effect must
            // still pass the preload check.
            if (defaultType == 3 && !particleExists(vfxPath)) return null;
            return fromEffectName(vfxPath, defaultType);
        }
    }
}
