/*
 * Wraps a timeline particle effect as a game object. `create` builds an instance, and `initialize`
 * places it at a Spine bone's world position or at given coordinates, loads the effect from a
 * folder named after it, and derives view bounds from the effect's collision box. Each frame,
 * `updateBody` snaps the position onto the bone when following, positions and advances the effect,
 * then shifts it against the `SimpleObject` instance's velocity. `drawBody` renders the effect
 * only while its source entity is visible. `createPool` fills a static pool of 75 instances, and
 * `postUpdate` returns an instance to that pool.
 */
package com.taltavik.newgameproject;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.TimelineFXAnimation;
import com.taltavik.gamemanager.collisions.CollisionAABB;

import com.esotericsoftware.spine.Bone;

public class ParticleFX extends GameObject {

    /**
     * Names the asset folder the effect loads from and appears in `toString`.
     */
    public String effectName;
    /**
     * Handed to the timeline effect so `onReady` can read the effect's extent and `drawBody` can
     * debug-draw it. It stays unset when the effect fails to load.
     */
    public CollisionAABB collisionBox;
    /**
     * Multiplies the 10-unit half-size of the fallback bounds, so at 1 the box is 20 by 20 around
     * the position.
     */
    public float boundsScale = 1f;
    /**
     * When true, `updateBody` copies `followTarget`'s world position every frame, so a bone must
     * be set.
     */
    public boolean followsSource;
    public Bone followTarget;
    public Entity sourceEntity;
    /**
     * Shared pool filled by `createPool` and given instances back by `postUpdate`.
     */
    public static ObjectPool particlePool;
    /**
     * Re-entry guard: set for the length of a release so that a nested `release2` call returns at
     * once.
     */
    public boolean destroying = false;
    /**
     * Always builds a new object rather than taking one from the pool. It copies the source
     * entity's volume scale, or 1 when there is no source, before `initialize` runs.
     */
    public static ParticleFX create(String effectName, float vx, float vy, boolean followsSource, int repeatCount, float rotation, float scale, boolean velocityAware, float skewX, float skewY, float velocityX, float velocityY, Bone followTarget,
                                    Entity sourceEntity, boolean isGUIEntity, boolean pausesWithGame, boolean isBelowStorm) {
        ParticleFX particleFX = new ParticleFX();
        particleFX.volumeScale = sourceEntity == null ? 1 : sourceEntity.volumeScale;
        particleFX.initialize(effectName, vx, vy, followsSource, repeatCount, rotation, scale, velocityAware, skewX, skewY, velocityX, velocityY, followTarget,
                sourceEntity, isGUIEntity, pausesWithGame);
        particleFX.gameObject = null;
        // With `isBelowStorm`, the new effect is taken out of the map's entity list and only the
        // caller holds it.
        if (isBelowStorm) PolygonMap.getInstance().removeEntity(particleFX);
        return particleFX;
    }

    public void init2() {}

    /**
     * Every particle effect registers with the fixed type id 354.
     */
    public ParticleFX() {
        super(354);
        init2();
    }

    public void reset() {

    }

    /**
     * Errors are caught, so a failure only prints a message, plus a stack trace when debug logging
     * is on. The pool may then be missing or hold fewer than 75 objects.
     */
    public static void createPool() {
        try {
            particlePool = new ObjectPool();
            particlePool.createObjects(ParticleFX.class, 75);
        } catch (Exception exception) {
            Debug.print("Error creating VFX Pool");
            if (Game.isDebugLogging) {
                exception.printStackTrace();
            }
        }
    }

    @Override
    public void release2() {
        // The flag is cleared again at the end, so later releases of a reused instance still run.
        if (destroying) return;
        destroying = true;
        // Releasing the effect also releases the entity that spawned it.
        if (sourceEntity != null)
        	sourceEntity.release2();
        // References are dropped so a pooled instance keeps no entity or bone alive.
        sourceEntity      = null;
        followTarget      = null;
        super.release2();
        destroying = false;
    }

    @Override
    public void updateLogic() {
        // Velocity is zeroed on each logic step, so the velocity term in `updateBody` only moves
        // the effect if something sets velocity between the two calls.
        velocity.set(0, 0);
    }

    public final void initialize(String effectName, float vx, float vy, boolean followsSource, int repeatCount, float rotation, float scale, boolean velocityAware, float skewX, float skewY, float velocityX, float velocityY, Bone followTarget,
                            Entity sourceEntity, boolean isGUIEntity, boolean pausesWithGame) {

        // A given bone overrides `vx` and `vy` for the start position.
        if (followTarget != null) {
            position.x = followTarget.getWorldX();
            position.y = followTarget.getWorldY();
        } else {
            position.x = vx;
            position.y = vy;
        }
        velocity.set(0, 0);
        this.followsSource = followsSource;
        this.followTarget = followTarget;
        setScaleAll(scale);
        // The rotation argument is stored in rotation.
        this.rotation = rotation;
        this.sourceEntity = sourceEntity;


        // The effect draws one layer above its source. This line reads `sourceEntity.zOrder`, so
        // this path needs a non-null source.
        zOrder = sourceEntity.zOrder + 1;
        this.effectName = effectName;

        // Assets come from a folder named after the effect; for example, effect "spark" loads from
        // Images/GameObjects/particleEffects/spark/.
        String path = "Images/GameObjects/particleEffects/" + effectName + "/";

        // If creating the animation throws, the error is only logged and `animation` stays unset.
        // On its next frame, `updateBody` then flags the object for removal.
        try {
            animation = new TimelineFXAnimation(path, effectName, this);
            animation.timelineEffect.start();
            collisionBox = new CollisionAABB(null);
            animation.timelineEffect.setCollision(collisionBox);
        } catch (RuntimeException e) { // a missing effect is only logged
            try {
                Debug.print("ParticleFX Effect Missing: " + effectName + " From  " + sourceEntity, (short) 4);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }

        // The four values go into `boundingBox` in the order `skewX`, `skewY`, `velocityX`,
        // `velocityY`.
        boundingBox.set(skewX, skewY, velocityX, velocityY);

        // Runs after the collision box is attached, so the bounds come from the effect's extent
        // whenever the effect has one.
        onReady();
        updateFollowCamera();

        setRemoved(false);
    	
        // Ends false when the current canvas has view id 500 or 524, and true for any other view.
        this.isGUIEntity = !(GameManager.currentCanvas.viewId == 500 || GameManager.currentCanvas.viewId == 524 ? true : false);
    }

    public void setFollowTarget(Bone followTarget) {
        this.followTarget = followTarget;
    }

    /**
     * Rescales the running effect and does nothing when no effect was loaded.
     */
    public void updateTimeline(float scale) {
        if (animation != null && animation.timelineEffect != null) {
            animation.timelineEffect.setScale(scale);
        }
    }

    public void stopTimeline() {
        if (animation != null && animation.timelineEffect != null) {
            animation.timelineEffect.stop();
        }
    }

    @Override
    public void updateBody() {

        // The bone is read every frame, so the effect tracks the bone's current world position
        // rather than where it started.
        if (followsSource) {
            position.x = followTarget.getWorldX();
            position.y = followTarget.getWorldY();
        }
        position.x += velocity.x * skeletonSpeed;

        // No animation means the effect never loaded, so the object flags itself removed instead
        // of drawing.
        if (animation != null) {
            animation.timelineEffect.setPosition(position.x, position.y);
            animation.update();
        } else {
            setRemoved(true);
        }
        // Subtracts the `SimpleObject` velocity scaled by `skeletonSpeed`; for example, a
        // velocity.x of 3 at speed 1 moves x by -3.
        if (SimpleObject.getInstance() != null) {
            position.x -= SimpleObject.getInstance().velocity.x * skeletonSpeed;
            position.y -= SimpleObject.getInstance().velocity.y * skeletonSpeed;
        }
    }

    @Override
    public void postUpdate() {
        // Hands this instance back to the shared pool, so `createPool` must have run before
        // effects update.
        particlePool.returnObject(this);
    }

    @Override
    public void setRemoved(boolean value) {
        super.setRemoved(value);
    }

    @Override
    public void handleEvent(int eventId) {

    }

    @Override
    public void onTick() {

    }

    @Override
    public void drawBody(com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch g, Point cameraOffset) {

        // A hidden source hides its effects as well, while an effect with no source always draws.
        if (sourceEntity != null) {
            if (!sourceEntity.isVisible)
                return;
        }

        if (animation != null && animation.timelineEffect != null) {
            animation.timelineEffect.render(g, cameraOffset);
        }

        if (collisionBox != null) {
            collisionBox.debugDraw(g, cameraOffset);
        }
    }

    @Override
    public void handleAnimationEvent(int trackIndex, float time, String event) {

    }

    @Override
    public String toString() {
        return "[" + this.getClass().getSimpleName() + " :: " + name + ": " + effectName + "]";
    }

    @Override
    public void onReady() {

        // Bounds come from the collision box, but each axis is capped. A span over 800 becomes 800
        // centred on the position; for example, box x from 0 to 1000 with position.x 300 gives
        // left -100 and right 700.
        if (collisionBox != null && !collisionBox.isEmpty()) {
            left = collisionBox.getMinX();
            right = collisionBox.getMaxX();
            top = collisionBox.getMinY();
            bottom = collisionBox.getMaxY();
            if (right - left > 800) {
                left = position.x - 400;
                right = position.x + 400;
            }
            if (bottom - top > 800) {
                top = position.y - 400;
                bottom = position.y + 400;
            }
        } else {
            // With no usable box, the bounds fall back to a square of half-size 10 times
            // `boundsScale`.
            left = position.x - 10 * boundsScale;
            right = position.x + 10 * boundsScale;
            top = position.y - 10 * boundsScale;
            bottom = position.y + 10 * boundsScale;
        }
    }

    @Override
    public boolean canInteractWith(GameObject gameObject) {
        // Particles report no interaction with any object.
        return false;
    }

    @Override
    public void deallocate() {
        // Only the source link is cleared here; the bone reference stays until `release2`.
        sourceEntity = null;
    }

}
