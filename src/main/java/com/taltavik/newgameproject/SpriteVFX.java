/*
 * Plays flipbook effects from sprite frames cached in static maps keyed by the hash of their path.
 * loadSprite fills the cache. createSpriteVFX takes an instance from the pool, or makes one,
 * configures it and adds it to the polygon map, and onDestroy puts it back in the pool. updateBody
 * advances a millisecond clock and counts finished runs, while drawBody picks the frame from that
 * clock, so the two share elapsedMs and durationMs.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpriteFrame;

import java.io.IOException;

/**
 * A frame-by-frame effect from a sprite sheet loaded with loadSprite (Images/Sprites/...), keyed
 * by the hash of its path. One run of the frames lasts the sprite's delay in milliseconds; it runs
 * loopCount times (-1: until removed) and tells its listener entity when it is done.
 */
public class SpriteVFX extends GameObject {

    /**
     * Frame arrays per path hash; this stays null until init runs.
     */
    public static DictionaryKeyValue<Integer, SpriteFrame[]> spriteFrames;
    /**
     * Length of one run in milliseconds per path hash; loadSprite sets it to 1000 for every
     * sprite.
     */
    public static DictionaryKeyValue<Integer, Integer> spriteFrameDelays;
    public static ArrayList<SpriteVFX> pool;

    public SpriteFrame[] frames;
    public int durationMs;
    /**
     * Time into the current run. It wraps by subtracting durationMs rather than resetting to zero,
     * so any overshoot carries into the next run.
     */
    public long elapsedMs;
    public int loopCount;
    public int loopsPlayed;
    public boolean removeOutside;
    public Bone bone;
    public Entity listener;
    public float alpha;

    public SpriteVFX() {
        super(433);
    }

    public static void init() {
        // Guarded so that repeat calls keep the sprites already loaded.
        if (spriteFrames == null) {
            spriteFrames = new DictionaryKeyValue<>();
            spriteFrameDelays = new DictionaryKeyValue<>();
        }
    }

    public static void createPool() {
        pool = new ArrayList<>();
        for (int i = 0; i < 30; i++) {
            pool.add(new SpriteVFX());
        }
    }

    public static void loadSprite(String path) {
        init();
        int id = PlatformService.hashString(path);
        // A path that is already loaded is skipped, so the sheet is not read twice.
        if (spriteFrames.get(id) != null) {
            return;
        }
        try {
            spriteFrames.put(id, SpriteFrame.loadFrames(path));
            spriteFrameDelays.put(id, 1000);
        } catch (IOException e) {
            if (Game.isDebugLogging) e.printStackTrace();
        }
    }

    public static SpriteVFX createSpriteVFX(int spriteId, float x, float y, boolean removeOutside, int loopCount, float rotation, float scale, boolean flip,
                                            float r, float g, float b, float a, Bone bone, Entity listener, int durationMs) {
        SpriteFrame[] frames = spriteFrames == null ? null : spriteFrames.get(spriteId);
        if (frames == null) {
            return null;
        }
        // Takes the last pooled instance. An empty or missing pool falls back to a new instance,
        // which still joins the pool on destroy if the pool exists by then.
        SpriteVFX vfx = pool != null && pool.size() > 0 ? pool.remove(pool.size() - 1) : new SpriteVFX();
        vfx.frames = frames;
        // A durationMs of zero or less, as createAtBone passes with -1, uses the stored delay, or
        // 1000 if none is stored.
        vfx.durationMs = durationMs > 0 ? durationMs : spriteFrameDelays.getOrDefault(spriteId, 1000);
        vfx.elapsedMs = 0;
        vfx.loopCount = loopCount;
        vfx.loopsPlayed = 0;
        vfx.removeOutside = removeOutside;
        vfx.bone = bone;
        vfx.listener = listener;
        vfx.alpha = a;
        vfx.position.set(bone != null ? bone.getWorldX() : x, bone != null ? bone.getWorldY() : y);
        vfx.rotation = rotation;
        // A flip is a negative x scale, which drawBody passes on to the bitmap draw.
        vfx.setScale(flip ? -scale : scale, scale);
        // Placed one layer above the listener, or at 0 when there is no listener; spawnVFX
        // overwrites this with its own zOrder.
        vfx.zOrder = listener != null ? listener.zOrder + 1 : 0;
        vfx.setRemoved(false);
        EntityCreatorAlphaGuns2.addElementEntityList(PolygonMap.getInstance(), vfx, null);
        return vfx;
    }

    public static SpriteVFX spawnVFX(int spriteId, float x, float y, boolean removeOutside, int loopCount, float rotation, float scale, boolean flip,
                                     float r, float g, float b, float a, Bone bone, Entity listener, int durationMs, float zOrder) {
        SpriteVFX vfx = createSpriteVFX(spriteId, x, y, removeOutside, loopCount, rotation, scale, flip, r, g, b, a, bone, listener, durationMs);
        if (vfx != null) {
            vfx.zOrder = zOrder;
        }
        return vfx;
    }

    public static Entity createAtBone(int spriteId, Bone bone, boolean removeOutside, int loopCount, float scale, Entity listener) {
        return createSpriteVFX(spriteId, 0, 0, removeOutside, loopCount, bone.getWorldRotationX(), scale, false, 1, 1, 1, 1, bone, listener, -1);
    }

    @Override
    public void updateBody() {
        if (bone != null) {
            position.set(bone.getWorldX(), bone.getWorldY());
        }
        // Each update assumes a 60 fps step scaled by skeletonSpeed. At speed 1 this adds
        // (long)16.67 = 16 ms, so a 1000 ms run completes on the 63rd update (63 × 16 = 1008).
        elapsedMs += (long) (1000 / 60f * skeletonSpeed);
        if (elapsedMs >= durationMs) {
            elapsedMs -= durationMs;
            loopsPlayed++;
            // A loopCount of 0 or -1 never removes the effect here; loopsPlayed keeps counting.
            // The listener is told after removal is flagged and receives the number of runs.
            if (loopCount > 0 && loopsPlayed >= loopCount) {
                setRemoved(true);
                if (listener != null) listener.onSpriteVFXEvent(this, loopsPlayed);
            }
        }
        if (removeOutside && !isInside(PolygonMap.objectRemoveRect)) {
            setRemoved(true);
        }
    }

    @Override
    public void drawBody(PolygonSpriteBatch batch, Point cameraPoint) {
        // Maps time to a frame index. For example, 5 frames over 1000 ms with 512 ms elapsed gives
        // 2560 / 1000 = 2, the third frame. The index is capped at the last frame.
        int frame = (int) Math.min(frames.length - 1, elapsedMs * frames.length / durationMs);
        Bitmap image = frames[frame].image;
        // Drawn centred on position: offset by half the image size, then rotated and scaled about
        // the image centre, with alpha turned into 0..255.
        Bitmap.drawBitmapScaledAlpha(batch, image, position.x - cameraPoint.x - image.getWidth() / 2f, position.y - cameraPoint.y - image.getHeight() / 2f,
                image.getWidth() / 2f, image.getHeight() / 2f, rotation, getScaleX(), getScaleY(), (int) (255 * alpha));
    }

    @Override
    public void onDestroy() {
        // Cleared so that a pooled instance does not keep the bone or listener alive.
        bone = null;
        listener = null;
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
    public void handleEvent(int animationId) {
    }

    @Override
    public void onReset() {
        loopsPlayed = 0;
    }

    @Override
    public void onTick() {
    }
}
