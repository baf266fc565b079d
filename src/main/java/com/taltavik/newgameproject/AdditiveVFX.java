/*
 * Pooled VFX entities that play animations from BitmapCacher.additiveVfxSkeleton and are added to
 * the current PolygonMap as soon as they are created. Every create and spawn overload ends in
 * createAdditiveVFX. It takes an instance from additivePool, or builds one when the pool is empty
 * or not yet created, then initialises it and registers it. onDestroy puts the instance back.
 * Drawing hands the skeleton to an AdditiveObjectManager layer whenever such managers exist.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

/**
 * A VFX played from the additive vfx skeleton (impacts, glows, pick-up flashes). It is drawn with
 * additive blending by the level's first AdditiveObjectManager when the level has one.
 */
public class AdditiveVFX extends VFX {

    public static final int H1 = PlatformService.hashString("H1");

    /**
     * Free instances; stays null until createPool runs, and until then destroyed effects are not
     * kept.
     */
    public static ArrayList<AdditiveVFX> additivePool;

    public int additiveLayer;

    public AdditiveVFX() {
        super(356);
    }

    public static void createPool() {
        additivePool = new ArrayList<>();
        // Fifty instances are built up front, but more can exist: an empty pool makes
        // createAdditiveVFX allocate, and onDestroy adds every destroyed one back.
        for (int i = 0; i < 50; i++) {
            additivePool.add(new AdditiveVFX());
        }
    }

    /**
     * additiveLayer picks the AdditiveObjectManager that draws the effect.
     */
    public static AdditiveVFX createAdditiveVFX(int effectId, float x, float y, boolean removeAfterAnimation, int loopCount, float rotation, float scale, boolean flip,
                                                float r, float g, float b, float a, int additiveLayer, Entity parent, boolean removeOutside, Bone bone) {
        // Takes from the end of the list, so removal does not shift the other elements.
        AdditiveVFX vfx = additivePool != null && additivePool.size() > 0 ? additivePool.remove(additivePool.size() - 1) : new AdditiveVFX();
        vfx.init(BitmapCacher.additiveVfxSkeleton, effectId, x, y, removeOutside, loopCount, rotation, scale, flip, r, g, b, a, bone, parent, false);
        vfx.removeAfterAnimation = removeAfterAnimation;
        vfx.additiveLayer = additiveLayer;
        EntityCreatorAlphaGuns2.addElementEntityList(PolygonMap.getInstance(), vfx, null);
        return vfx;
    }

    /**
     * As createAdditiveVFX, drawn at the given z order.
     */
    public static AdditiveVFX createEffect(int effectId, float x, float y, boolean removeAfterAnimation, int loopCount, float rotation, float scale, boolean flip,
                                           float r, float g, float b, float a, int additiveLayer, Entity parent, boolean removeOutside, Bone bone, int zOrder) {
        AdditiveVFX vfx = createAdditiveVFX(effectId, x, y, removeAfterAnimation, loopCount, rotation, scale, flip, r, g, b, a, additiveLayer, parent, removeOutside, bone);
        vfx.zOrder = zOrder;
        return vfx;
    }

    public static AdditiveVFX createAdditiveVFX(int effectId, Point at, boolean removeOutside, int loopCount, float rotation, float scale, boolean flip, Entity parent) {
        // Defaults: removed after its animation, white opaque tint, layer 0, no bone.
        return createAdditiveVFX(effectId, at.x, at.y, true, loopCount, rotation, scale, flip, 1, 1, 1, 1, 0, parent, removeOutside, null);
    }

    public static AdditiveVFX spawn(int effectId, Point at, boolean removeOutside, int loopCount, float rotation, float scale, boolean flip, Entity parent) {
        return createAdditiveVFX(effectId, at, removeOutside, loopCount, rotation, scale, flip, parent);
    }

    public static AdditiveVFX create(int effectId, float x, float y, int loopCount, Entity parent) {
        return createAdditiveVFX(effectId, x, y, true, loopCount, 0, 1, false, 1, 1, 1, 1, 0, parent, false, null);
    }

    /**
     * Lets the running loop finish and then removes the effect.
     */
    public void stopEffect() {
        // Setting the limit one past the loops already played lets the running loop complete and
        // ends the effect there; after 2 loops the limit becomes 3.
        loopCount = loopsPlayed + 1;
        removeAfterAnimation = true;
    }

    @Override
    public void drawBody(PolygonSpriteBatch batch, Point cameraPoint) {
        if (AdditiveObjectManager.instances.size() > 0) {
            // The layer is clamped to the last manager, so layer 3 with two managers goes to index
            // 1.
            AdditiveObjectManager.addSkeletonTo(Math.min(additiveLayer, AdditiveObjectManager.instances.size() - 1), animation.spineSkeleton);
        } else {
            SpineSkeleton.drawAtPoint(batch, animation.spineSkeleton.skeleton, cameraPoint);
        }
    }

    @Override
    public void onDestroy() {
        // Cleared so a pooled instance does not hold the old bone and parent, or follow them when
        // it is reused.
        bone = null;
        parentEntity = null;
        if (additivePool != null) {
            additivePool.add(this);
        }
    }
}
