/*
 * Plays pooled spine effects on the shared vfx skeleton. Every create and spawn helper funnels
 * into the full createVFX, which takes a pooled instance or a new one, calls init and, when
 * addToMap is set, adds it to the polygon map. Each updateBody copies the bone position plus the
 * entity rotation and scale onto the root bone before advancing the animation. handleEvent counts
 * finished loops, and onDestroy returns the instance to the pool.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Skeleton;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

/**
 * A one-off spine effect (explosion, blood, blast, ...) played from the shared vfx skeleton: the
 * effect id is the hash of its animation name. It plays loopCount times (-1: until removed),
 * follows its bone when given one, and leaves the map once done or, with removeOutside, once it
 * is off screen. Finished effects go back to the pool.
 */
public class VFX extends GameObject {

    public static final int BIG_EXPLOSION = PlatformService.hashString("bigExplosion");
    public static final int SMALL_EXPLOSION = PlatformService.hashString("smallExplosion");
    public static final int SMALL_EXPLOSION_1 = PlatformService.hashString("smallExplosion1");
    public static final int SMALL_EXPLOSION_2 = PlatformService.hashString("smallExplosion2");
    public static final int SMALL_EXPLOSION_3 = PlatformService.hashString("smallExplosion3");
    public static final int SMALL_BLAST = PlatformService.hashString("smallBlast");
    public static final int MISSILE_BLAST = PlatformService.hashString("missileBlast");
    public static final int BLOOD = PlatformService.hashString("blood");
    public static final int DROP_POD_TRAIL = PlatformService.hashString("dropPodTrail");
    public static final int defaultExplosion = PlatformService.hashString("inAirExplosionBIG");
    /**
     * This and defaultEffectId hold the same hash as defaultExplosion.
     */
    public static final int defaultExplosionId = defaultExplosion;
    public static final int defaultEffectId = defaultExplosion;

    public static ArrayList<VFX> pool;

    public int effectId;
    public int loopCount;
    public int loopsPlayed;
    public boolean removeOutside;
    /**
     * When false, handleEvent never removes the effect; init sets it back to true on every reuse.
     */
    public boolean removeAfterAnimation = true;
    public Bone bone;
    public Entity parentEntity;

    public VFX() {
        super(352);
    }

    /**
     * Lets a subclass reuse the effect logic under another type id.
     */
    public VFX(int typeId) {
        super(typeId);
    }

    public static void createPool() {
        pool = new ArrayList<>();
        for (int i = 0; i < 50; i++) {
            pool.add(new VFX());
        }
    }

    public static VFX createVFX(int effectId, float x, float y, boolean removeOutside, int loopCount, float rotation, float scale, boolean flip,
                                float r, float g, float b, float a, Bone bone, Entity parent, boolean addToMap, boolean isGUIEntity) {
        VFX vfx = pool != null && pool.size() > 0 ? pool.remove(pool.size() - 1) : new VFX();
        // Every effect made here uses BitmapCacher.vfxSkeleton, whatever the effect id.
        vfx.init(BitmapCacher.vfxSkeleton, effectId, x, y, removeOutside, loopCount, rotation, scale, flip, r, g, b, a, bone, parent, isGUIEntity);
        // With addToMap false the effect is configured but not placed in the polygon map, so the
        // caller has to add it.
        if (addToMap) {
            EntityCreatorAlphaGuns2.addElementEntityList(PolygonMap.getInstance(), vfx, null);
        }
        return vfx;
    }

    public static VFX createVFX(int effectId, float x, float y, int loopCount, Entity parent) {
        // Short form: removed once off screen, no rotation, scale 1, no tint, not flipped, and
        // added to the map as a world entity.
        return createVFX(effectId, x, y, true, loopCount, 0, 1, false, 1, 1, 1, 1, null, parent, true, false);
    }

    public static VFX createVFX(int effectId, float x, float y, boolean removeOutside, int loopCount, Entity parent) {
        return createVFX(effectId, x, y, removeOutside, loopCount, 0, 1, false, 1, 1, 1, 1, null, parent, true, false);
    }

    public static VFX spawnEffect(int effectId, float x, float y, int loopCount, Entity parent) {
        return createVFX(effectId, x, y, loopCount, parent);
    }

    public static Entity spawn(int effectId, Point at, boolean removeOutside, int loopCount, float rotation, float scale, boolean flip, Entity parent) {
        return createVFX(effectId, at.x, at.y, removeOutside, loopCount, rotation, scale, flip, 1, 1, 1, 1, null, parent, true, false);
    }

    public static Entity create(int effectId, Bone bone, boolean removeOutside, int loopCount, Entity parent) {
        // Starts at the bone's world position and rotation. updateBody then keeps following the
        // bone's position, but the rotation stays at the value taken here.
        return createVFX(effectId, bone.getWorldX(), bone.getWorldY(), removeOutside, loopCount, bone.getWorldRotationX(), 1, false, 1, 1, 1, 1, bone, parent, true, false);
    }

    public final void init(SkeletonResources resources, int effectId, float x, float y, boolean removeOutside, int loopCount, float rotation, float scale, boolean flip,
                           float r, float g, float b, float a, Bone bone, Entity parent, boolean isGUIEntity) {
        this.effectId = effectId;
        this.loopCount = loopCount;
        this.loopsPlayed = 0;
        this.removeOutside = removeOutside;
        this.removeAfterAnimation = true;
        this.bone = bone;
        this.parentEntity = parent;
        this.isGUIEntity = isGUIEntity;
        position.set(x, y);
        this.rotation = rotation;
        setScale(scale, scale);
        // Placed one layer above the parent, or at 0 when there is no parent.
        zOrder = parent != null ? parent.zOrder + 1 : 0;
        animation = new SkeletonAnimation(this, resources);
        Skeleton skeleton = animation.spineSkeleton.skeleton;
        // Flipping uses the skeleton's flipX here, not a negative scale as in SpriteVFX.
        skeleton.setFlipX(flip);
        skeleton.getColor().set(r, g, b, a);
        animation.play(effectId, true, loopCount);
        setRemoved(false);
    }

    @Override
    public void updateBody() {
        if (bone != null) {
            position.set(bone.getWorldX(), bone.getWorldY());
        }
        Bone root = animation.spineSkeleton.skeleton.getRootBone();
        root.setRotation(rotation);
        // Reapplied on every update, so rotation or scale set after init take effect on the next
        // frame.
        root.setScale(getScaleX(), getScaleY());
        animation.update();
        if (removeOutside && !isInside(PolygonMap.objectRemoveRect)) {
            setRemoved(true);
        }
    }

    @Override
    public void handleEvent(int animationId) {
        // With loopCount 2, the first call makes loopsPlayed 1 and the second makes it 2, which
        // removes the effect. With a loopCount of 0 or -1 the check short-circuits, so loopsPlayed
        // is never incremented and the effect stays.
        if (loopCount > 0 && ++loopsPlayed >= loopCount && removeAfterAnimation) {
            setRemoved(true);
        }
    }

    @Override
    public void drawBody(PolygonSpriteBatch batch, Point cameraPoint) {
        SpineSkeleton.drawAtPoint(batch, animation.spineSkeleton.skeleton, cameraPoint);
    }

    @Override
    public void onDestroy() {
        // Cleared so that a pooled instance does not keep its bone or parent alive.
        bone = null;
        parentEntity = null;
        if (pool != null) {
            pool.add(this);
        }
    }

    @Override
    public void updateLogic() {
    }

    @Override
    public boolean canInteractWith(GameObject other) {
        return false;
    }

    @Override
    public void handleAnimationEvent(int event, float time, String value) {
    }

    @Override
    public void onReset() {
        // Only the loop counter is reset; the animation and other settings stay until the next
        // init.
        loopsPlayed = 0;
    }

    @Override
    public void onTick() {
    }
}
