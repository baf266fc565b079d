/*
 * A particle effect wrapped as a game object. create builds an instance, initialises it and
 * optionally adds it to the engine. init places the effect at a bone's world position or at given
 * coordinates, loads it from a folder named after the effect and draws it one order above its
 * parent. Each update can follow a bone, moves horizontally, feeds the position to the effect and
 * offsets camera scrolling. The object removes itself once no effect is loaded. onDestroy returns
 * the object to a static pool of 75 instances.
 */
package com.taltavik.newgameproject;

import collision.BoxCollision;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.GameEngine;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.L_2;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.ParticleEffectWrapper;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.particleEngine.ParticleEffect;
import debug.Debug;

public class ParticleVFX extends AnimatedGameObject {
    /**
     * Populated with 75 instances by initVFXPool, and onDestroy frees objects back into it. create
     * builds with new instead of taking from the pool.
     */
    public static ObjectPool vfxPool;
    public String effectName;
    public GameObject parentObject;
    public float scale = 1;
    public Bone bone;
    public boolean followBone;
    public BoxCollision collisionBounds;
    public boolean removeOnComplete;
    public boolean started = false;
    public boolean releasing = false;


    public ParticleVFX() {
        super(354);
        initialize();
    }

    public static ParticleVFX create(String effectName, float x, float y, boolean followBone,
                                     int boneIndex, float rotation, float scale, boolean flip,
                                     float r, float g, float b, float a,
                                     Bone bone, GameObject parentObject,
                                     boolean isGUIEntity, boolean FG, boolean addToPEM) {
        ParticleVFX vfx = new ParticleVFX();
        // The volume comes from the parent, or is 1 without one.
        vfx.volume = parentObject == null ? 1 : parentObject.volume;
        vfx.init(effectName, x, y, followBone, boneIndex, rotation, scale, flip,
                r, g, b, a, bone, parentObject, isGUIEntity, FG);
        // Cleared after init; particleEffectComplete reads the parent's gameObject instead.
        vfx.gameObject = null;
        if (addToPEM) GameEngine.getInstance().addObject(vfx);
        return vfx;
    }

    public static void initVFXPool() {
        try {
            vfxPool = new ObjectPool();
            // A failure is logged, and the stack trace is printed only with debug logging on.
            vfxPool.populate(ParticleVFX.class, 75);
        } catch (Exception e) {
            Debug.logError("Error creating VFX Pool");
            if (Config.debugLogging) {
                e.printStackTrace();
            }
        }
    }

    public void initialize() {

    }

    public final void init(String effectName, float x, float y, boolean followBone,
                           int boneIndex, float rotation, float scale, boolean flip,
                           float r, float g, float b, float a,
                           Bone bone, GameObject parentObject, boolean isGUIEntity, boolean FG) {

        // A supplied bone's world position takes priority over x and y.
        if (bone != null) {
            position.a = bone.getWorldX();
            position.b = bone.getWorldY();
        } else {
            position.a = x;
            position.b = y;
        }
        velocity.d(0, 0);


        this.followBone = followBone;
        this.bone = bone;
        setScale(scale);
        this.rotation = rotation;

        this.parentObject = parentObject;
        // parentObject is dereferenced here, so init needs a non-null parent. The effect then
        // draws one order above it.
        drawOrder = parentObject.drawOrder + 1;
        this.effectName = effectName;
        // The folder is named after the effect: "spark" gives
        // "Images/GameObjects/particleEffects/spark/".
        String path = "Images/GameObjects/particleEffects/" + effectName + "/";

        try {
            animation = new ParticleEffectWrapper(path, effectName, this);
            animation.listener.start();
            collisionBounds = new BoxCollision(null);
            animation.listener.setTint(collisionBounds);
        } catch (RuntimeException e) {
            try {
                Debug.logWarning("ParticleFX Effect Missing: " + effectName + " From  " + parentObject, (short) 4);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        tintColor.h(r, g, b, a);

        updateObjectBounds();

        setVolume();
        setRemove(false);

        // Counts as a GUI entity on every screen except codes 500 and 524.
        this.isGUIEntity = (GameManager.currentCanvas.screenCode != 500 && GameManager.currentCanvas.screenCode != 524);
    }

    public void setBone(Bone bone) {
        this.bone = bone;
    }

    public void setTimeScale(float scale) {
        if (animation != null && animation.listener != null) {
            animation.listener.setScale(scale);
        }
    }

    public void setRemoveOnComplete() {
        this.removeOnComplete = true;
    }

    @Override
    public void _deallocateClass() {
        if (releasing) return;
        releasing = true;
        // Deallocating the effect also deallocates its parent. The releasing flag stops the
        // recursion if the parent leads back here.
        if (parentObject != null) parentObject._deallocateClass();
        parentObject = null;
        bone = null;
        super._deallocateClass();
        releasing = false;
    }

    @Override
    public boolean areObjectBoundsInsideRect_forSound(Rect rect) {
        // Audibility tests only the position point, not the bounds.
        return rect.contains(position);
    }

    @Override
    public void animationEvent(int trackIndex, float time, String eventName) {

    }

    @Override
    public void animationStateComplete(int trackIndex) {

    }

    @Override
    public void deallocate() {
        parentObject = null;
    }

    @Override
    public void onDestroy() {
        vfxPool.free(this);
    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public boolean onCollision(AnimatedGameObject collidingObject) {
        return false;
    }

    @Override
    public void paint(PolygonSpriteBatch polyBatch, L_2 cameraPos) {
        // Skipped entirely while the parent has showTimelineVFX off.
        if (parentObject != null && !parentObject.showTimelineVFX) return;
        if (animation != null && animation.listener != null)
            animation.listener.paint(polyBatch, cameraPos);
        if (collisionBounds != null) collisionBounds.paint(polyBatch, cameraPos);
    }

    @Override
    public void particleEffectComplete(ParticleEffect pe) {
        super.particleEffectComplete(pe);
        if (removeOnComplete) removeVFX();
        // Completion is forwarded to the parent's gameObject when one exists.
        GameObject owner = parentObject.gameObject;
        if (owner != null) owner.particleEffectComplete(pe);
    }

    public final void removeVFX() {
        setRemove(true);
    }

    @Override
    public void resetGameObject() {
        velocity.d(0, 0);
    }

    @Override
    public void setRemove(boolean remove) {
        super.setRemove(remove);
    }

    public void stopEmission() {
        if (animation == null || animation.listener == null) return;
        animation.listener.stopEmission();
    }

    @Override
    public String toString() {
        return "[" + getClass().getSimpleName() + " :: " + name + ": " + effectName + "]";
    }

    @Override
    public void update() {
        // followBone requires a non-null bone, because the bone is read every frame.
        if (followBone) {
            position.a = bone.getWorldX();
            position.b = bone.getWorldY();
        }
        // Velocity moves only x; y changes only through scroll compensation below.
        position.a += (velocity.a * deltaTime);
        if (animation != null) {
            animation.listener.setPosition(position.a, position.b);
            animation.update();
        } else {
            // With no effect loaded, the object flags itself for removal.
            setRemove(true);
        }

        if (ScrollState.getFollowTarget() != null) {
            // Compensation runs after the effect has received its position, so the shift shows in
            // the effect on the next frame.
            position.a -= ScrollState.getFollowTarget().velocity.a * deltaTime;
            position.b -= ScrollState.getFollowTarget().velocity.b * deltaTime;
        }
    }

    @Override
    public void updateObjectBounds() {
        if (collisionBounds != null && !collisionBounds.isEmpty()) {
            left = collisionBounds.getLeft();
            right = collisionBounds.getRight();
            top = collisionBounds.getTop();
            bottom = collisionBounds.getBottom();
            // Oversized bounds are clamped to 800 units centred on the position. Example: bounds 0
            // to 1000 at x 300 become -100 to 700.
            if (right - left > 800f) {
                left = position.a - 400f;
                right = position.a + 400f;
            }
            if (bottom - top > 800f) {
                top = position.b - 400f;
                bottom = position.b + 400f;
            }
        } else {
            // Without usable bounds, a 20-unit box scaled by scale is used.
            left = position.a - 10 * scale;
            right = position.a + 10 * scale;
            top = position.b - 10 * scale;
            bottom = position.b + 10 * scale;
        }
    }

}
