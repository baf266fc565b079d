/*
 * Pooled game object that emits a short-lived stream of frame-animated particles. A trail is taken
 * from a shared static pool, given its motion and emission settings, either fixed or drawn at
 * random from a JSON template, and registered for updates. On each body update it either follows a
 * bone or drifts with decaying horizontal speed and gravity. When the timer ticks it starts a
 * particle in the next free slot of a fixed-size ring. Once emission is stopped and every particle
 * has finished, the trail marks itself removed and returns to the pool when destroyed.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.FrameAnimation;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.platform.Bitmap;

import com.taltavik.debug.Debug;
import com.taltavik.platform.ArrayList;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;

/**
 * Per-particle state lives in parallel arrays indexed by slot: positions, frameAnimations and
 * isComplete, all sized to noOfParticles by setUpArrays.
 */
public class Trail extends GameObject {
    public static final float DEFAULT_INTERVAL = 0.01f;

    public static final int DEFAULT_ANIMATION_TIME = 300;
    public static final float DEFAULT_GRAVITY = 1.5f;
    public static final int DEFAULT_MAX_VELOCITY_Y = 500;
    public static final int DEFAULT_NO_OF_PARTICLES = 40;
    public int animationTime;
    /**
     * Only read when moveWithBone is true, and then it must be non-null.
     */
    private Bone bone;
    private Timer timer;
    /**
     * Where each particle was spawned; a particle stays at that point for its whole animation.
     */
    private Point[] positions;
    /**
     * Next ring slot to spawn into, wrapping from frameAnimations.length - 1 back to 0.
     */
    private int latestIndex;

    /**
     * true means the slot is free (never used or animation finished); false means it is playing
     * and being drawn.
     */
    private boolean isComplete[];
    private boolean moveWithBone;
    private Entity caller;

    private float spawnInterval;
    private FrameAnimation[] frameAnimations;
    /**
     * Shared by all trails; null until createPool runs, and while it is null createTrail returns
     * null.
     */
    public static ObjectPool pool;
    private int noOfParticles;
    /**
     * Animation id passed to playAnimation, taken from getTrailId.
     */
    private int state;
    public boolean isAdditiveAnim;
    /**
     * Either 1 or -1, chosen at random per trail, so drift goes left or right.
     */
    private int movingDirection;

    /**
     * Templates keyed by PlatformService.stringToId of their JSON entry name; stays null if the
     * file is missing.
     */
    public static DictionaryKeyValue<Integer, TrailJsonData> jsonDataMap;

    public Trail() {
        super(360);
        // Loads the template table only when it is not yet loaded, so in practice the first Trail
        // built (e.g. during createPool) reads the file.
        loadTrailJsonTable("jsonFiles/trailTemplates.json");
        timer = new Timer(DEFAULT_INTERVAL);
    }

    /**
     * Static accessor used by the particle listeners in setUpArrays to reach the enclosing trail's
     * array.
     */
    public static boolean[] getIsComplete(Trail trail) {
        return trail.isComplete;
    }



    /**
     * Deallocates every pooled Trail bucket by bucket, empties the pool, then nulls both the pool
     * and the template map so a later Trail construction reloads the JSON.
     */
    public static void _deallocateStatic() {
        if (pool != null) {
            Object[] objects = pool.buckets.toArray();
            for (int i = 0; i < pool.buckets.size(); i++) {
                ArrayList BoosterList = (ArrayList) objects[i];
                for (int j = 0; j < BoosterList.size(); j++) {
                    if (BoosterList.get(j) != null) {
                        ((Trail) BoosterList.get(j)).deallocate();
                    }
                }
                BoosterList.clear();
            }
            pool.clear();
        }
        pool = null;
       jsonDataMap=null;
    }


    /**
     * Spawns a random number of independent trails from one template, each drawing its own random
     * parameters; the created trails are not returned.
     */
    public static void createTrail(TrailJsonData template, float x, float y, boolean moveWithBone, Bone bone, Entity caller) {
        int noOfTrails = PlatformService.randomIntInRange(template.noOfTrailsMin,template.noOfTrailsMax +1);
        for (int i = 0; i < noOfTrails; i++) {
            createTrailFromData(template, x, y, moveWithBone, bone, caller);
        }
    }

    public static Trail createTrailFromData(TrailJsonData template, float x, float y , boolean moveWithBone, Bone bone, Entity caller) {
        float horizontalSpeed = PlatformService.randomFloat(template.horizontalSpeedMin,template.horizontalSpeedMax);
        // Negated, so the template's velocity ranges are written as positive magnitudes and become
        // a negative y velocity.
        float upwardVelocity = -PlatformService.randomFloat(template.upwardVelocityMin,template.upwardVelocityMax);
        float scale = PlatformService.randomFloat(template.scaleMin,template.scaleMax);
        float interval = PlatformService.randomFloat(template.intervalMin,template.intervalMax);
        float gravity = PlatformService.randomFloat(template.gravityMin,template.gravityMax);
        float maxV = PlatformService.randomFloat(template.maxVelocityMin,template.maxVelocityMax);
        int noOfParticles = PlatformService.randomIntInRange(template.noOfParticlesMin,template.noOfParticlesMax+1);
        int animationTime = PlatformService.randomIntInRange(template.animationTimeMin,template.animationTimeMax+1);

        Trail trail = createTrail(template.state, noOfParticles, x, y, horizontalSpeed, upwardVelocity, gravity, maxV, interval,
                animationTime, moveWithBone, scale, bone, caller);
        // The null check covers an unbuilt or exhausted pool, where no trail is created.
        if(trail!=null) trail.isAdditiveAnim = template.additive;
        return trail;
    }


    /**
     * Fixed-default variant: horizontal speed between 3 and 7, upward velocity between -10 and -17
     * (already negative, unlike the template path), default gravity, cap, interval and animation
     * time.
     */
    public static Trail createTrail(int state, int noOfParticles, float x, float y, boolean moveWithBone, float scale, Bone bone, Entity caller) {
        float horizontalSpeed = PlatformService.randomFloat(3,7);
        return createTrail(state, noOfParticles, x, y, horizontalSpeed, PlatformService.randomFloat(-10,-17), DEFAULT_GRAVITY, DEFAULT_MAX_VELOCITY_Y,
                DEFAULT_INTERVAL, DEFAULT_ANIMATION_TIME, moveWithBone, scale, bone, caller);
    }

    /**
     * Core factory used by the others; returns null when the pool is missing or has nothing to
     * hand out.
     */
    public static Trail createTrail(int state, int noOfParticles, float x, float y, float horizontalSpeed, float upwardVelocity, float gravity, float maxVelocityY, float spawnInterval, int animationTime, boolean moveWithBone, float scale, Bone bone, Entity caller) {
        if (pool == null) return null;
        Trail trail = (Trail) pool.obtain(Trail.class);
        if (trail == null) {
            Debug.log("Trail Pool Empty");
            return null;
        }

        // These fields must be set before initialize(), which sizes the arrays from noOfParticles,
        // passes animationTime to the animations and starts the timer with spawnInterval.
        trail.animationTime = animationTime;
        trail.noOfParticles = noOfParticles;
        trail.state = state;
        trail.caller = caller;
        trail.moveWithBone = moveWithBone;
        trail.bone = bone;
        trail.position.set(x, y);
        trail.movingDirection = (PlatformService.randomBoolean() ? 1 : -1);
        trail.spawnInterval = spawnInterval;
        // Gravity and vertical velocity cap are stored in the inherited offsetX and offsetY
        // fields.
        trail.offsetX = gravity;
        trail.offsetY = maxVelocityY;
        trail.velocity.set(horizontalSpeed, upwardVelocity);
        trail.setScaleAll(scale);
        trail.initialize();
        // A recycled trail may still be flagged removed from its last use; clearing the flag
        // before adding it to the update list keeps it alive.
        trail.gameObject = null;
        trail.setRemoved(false);
        PolygonMap.getInstance().addToUpdateList(trail);
        return trail;
    }

    /**
     * Drops the pool reference without deallocating its objects, unlike _deallocateStatic.
     */
    public static void deallocateVFXPool() {
        pool = null;
    }

    /**
     * Maps a template's "file" name to an animation id: "trail" gives 1, any other name gives 0.
     */
    public static int getTrailId(String stateName) {
        if (stateName.equals("trail")) {
            return 1;
        }
        return 0;
    }

    /**
     * Pre-fills the pool with 25 trails; on failure the error is only logged, and createTrail then
     * returns null.
     */
    public static void createPool() {
        try {
            pool = new ObjectPool();
            pool.create(Trail.class, 25);
        } catch (Exception e) {
            Debug.log("Error creating Trail Pool");
            if (Game.isDebugLogging) e.printStackTrace();
        }

    }

    /**
     * Leading "/" is stripped because Gdx internal paths are relative; a missing file leaves
     * jsonDataMap null so a later call tries again.
     */
    public static void loadTrailJsonTable(String sourcePath) {
        if (jsonDataMap != null)
            return;

        if (sourcePath.startsWith("/")) {
            sourcePath = sourcePath.substring(1);
        }

        FileHandle file = Gdx.files.internal(sourcePath);
        if (file.exists() == false)
            return;

        jsonDataMap = new DictionaryKeyValue<>();
        JsonValue base = new JsonReader().parse(file);

        // Each top-level JSON entry is one template; its entry name becomes the key.
        for (int t = 0; t < base.size; t++) {
            TrailJsonData trailTemplate = new TrailJsonData();

            JsonValue data = base.get(t);
            String templateID = data.name;
            int state = getTrailId(data.get("file").asString());
            // Boolean.parseBoolean yields true only for "true" in any case; anything else gives
            // false.
            boolean additiveAnim = Boolean.parseBoolean(data.get("additive").asString());

            // loading trail template
            JsonValue trailInterval = data.get("interval");
            float trailIntervalMin = Float.parseFloat(trailInterval.get("min").asString());
            float trailIntervalMax = Float.parseFloat(trailInterval.get("max").asString());

            JsonValue gravity = data.get("gravity");
            float gravityMin = Float.parseFloat(gravity.get("min").asString());
            float gravityMax = Float.parseFloat(gravity.get("max").asString());

            JsonValue maxVelocity = data.get("maxVelocity");
            float maxVelocityMin = Float.parseFloat(maxVelocity.get("min").asString());
            float maxVelocityMax = Float.parseFloat(maxVelocity.get("max").asString());

            JsonValue noOfTrails = data.get("noOfTrails");
            int noOfTrailsMin = Integer.parseInt(noOfTrails.get("min").asString());
            int noOfTrailsMax = Integer.parseInt(noOfTrails.get("max").asString());

            JsonValue horiSpeed = data.get("horizontalSpeed");
            float horiSpeedMin = Float.parseFloat(horiSpeed.get("min").asString());
            float horiSpeedMax = Float.parseFloat(horiSpeed.get("max").asString());

            JsonValue upwardVel = data.get("upwardVelocity");
            float upwardVelMin = Float.parseFloat(upwardVel.get("min").asString());
            float upwardVelMax = Float.parseFloat(upwardVel.get("max").asString());

            JsonValue scale = data.get("scale");
            float scaleMin = Float.parseFloat(scale.get("min").asString());
            float scaleMax = Float.parseFloat(scale.get("max").asString());

            JsonValue nParticle = data.get("noOfParticles");
            int nParticlesMin = Integer.parseInt(nParticle.get("min").asString());
            int nParticlesMax = Integer.parseInt(nParticle.get("max").asString());

            JsonValue animTime = data.get("animationTime");
            int animTimeMin = Integer.parseInt(animTime.get("min").asString());
            int animTimeMax = Integer.parseInt(animTime.get("max").asString());

            trailTemplate.state = state;
            trailTemplate.intervalMin = trailIntervalMin;
            trailTemplate.intervalMax = trailIntervalMax;
            trailTemplate.gravityMin = gravityMin;
            trailTemplate.gravityMax = gravityMax;
            trailTemplate.maxVelocityMin = maxVelocityMin;
            trailTemplate.maxVelocityMax = maxVelocityMax;
            trailTemplate.noOfTrailsMin = noOfTrailsMin;
            trailTemplate.noOfTrailsMax = noOfTrailsMax;
            trailTemplate.horizontalSpeedMin = horiSpeedMin;
            trailTemplate.horizontalSpeedMax = horiSpeedMax;
            trailTemplate.upwardVelocityMin = upwardVelMin;
            trailTemplate.upwardVelocityMax = upwardVelMax;
            trailTemplate.scaleMin = scaleMin;
            trailTemplate.scaleMax = scaleMax;
            trailTemplate.additive = additiveAnim;
            trailTemplate.noOfParticlesMin = nParticlesMin;
            trailTemplate.noOfParticlesMax = nParticlesMax;
            trailTemplate.animationTimeMin = animTimeMin;
            trailTemplate.animationTimeMax = animTimeMax;

            jsonDataMap.put(PlatformService.stringToId(templateID), trailTemplate);
        }
    }

    @Override
    public void handleAnimationEvent(int trackIndex, float loopCount, String event) {

    }

    @Override
    public void updateLogic() {

    }

    @Override
    public void onTick() {

    }

    @Override
    public void handleEvent(int trackIndex) {

    }

    /**
     * A trail reports itself visible for any rectangle.
     */
    @Override
    public boolean isVisibleIn(Rect r) {
        return true;
    }

    @Override
    public void postUpdate() {

    }

    /**
     * Draws each active particle centred on its spawn point, rotating about its centre with angle
     * 0 and the trail's own scale. For example a 32x32 frame spawned at (100, 50) is drawn from
     * (84, 34).
     */
    private void paintFrames(PolygonSpriteBatch myBatch, Point cameraPosition) {
        for (int i = 0; i < frameAnimations.length; i++) {

            if (!isComplete[i]) {
                FrameAnimation fn = frameAnimations[i];
                Bitmap.drawTransformed(myBatch,
                        fn.frames[fn.animationId][fn.frameIndex].image,
                        positions[i].x - fn.getWidth() / 2,
                        positions[i].y - fn.getHeight() / 2,
                        fn.getWidth() / 2,
                        fn.getHeight() / 2,
                        0, getScaleX(), getScaleY(),
                        cameraPosition);
            }
        }

        // Debug marker for the emitter's current position, not the particles'.
        if (Debug.showPosition) Bitmap.drawPoint(myBatch, position.x, position.y, cameraPosition);
    }

    @Override
    public void onDestroy() {
        // Returns this trail to the shared pool, where createTrail can obtain it again.
        pool.release(this);
    }

    @Override
    public boolean canInteractWith(GameObject go) {
        return false;
    }

    /**
     * Additive trails are not painted here; they are handed to AdditiveObjectManager instead.
     */
    @Override
    public void drawBody(PolygonSpriteBatch myBatch, Point cameraPosition) {
        if (isAdditiveAnim){
            AdditiveObjectManager.addEntityTo(1, this);
        }
        else {
            paintFrames(myBatch, cameraPosition);
        }

    }

    /**
     * Keeps the batch's current source factor and changes only the destination factor before
     * painting.
     */
    public void drawSkeleton(PolygonSpriteBatch myBatch, Point cameraPosition) {
        // destination factor 1 gives additive blending
        myBatch.setBlendFunction(myBatch.getBlendSrcFunc(), 1);
        paintFrames(myBatch, cameraPosition);
    }


    /**
     * Also reactivates the timer, so a trail stopped by stopTrail starts emitting again.
     */
    public void setSpawnInterval(float interval) {
        this.timer.setDuration(interval);
        this.timer.start();
    }

    /**
     * Builds fresh per-particle arrays on every initialize, so a recycled trail can use a
     * different particle count than last time.
     */
    private void setUpArrays() {
        frameAnimations = new FrameAnimation[noOfParticles];


        for (int i = 0; i < frameAnimations.length; i++) {
            final int capturedIndex = i;


            // marks the particle as finished once its animation completes
            frameAnimations[i] = new FrameAnimation(new GameObject(-1) {
                public int index = capturedIndex;

                @Override
                public void handleAnimationEvent(int trackIndex, float loopCount, String event) {

                }

                @Override
                public void animationEvent(int trackIndex, float loopCount, String event) {

                }

                @Override
                public void handleAnimationComplete(int trackIndex) {
                    Trail.getIsComplete(Trail.this)[capturedIndex] = true;
                }

                @Override
                public void handleEvent(int trackIndex) {

                }

                @Override
                public void postUpdate() {

                }

                @Override
                public boolean canInteractWith(GameObject go) {
                    return false;
                }

                @Override
                public void drawBody(PolygonSpriteBatch myBatch, Point cameraPosition) {

                }

                @Override
                public void onReset() {

                }

                @Override
                public void updateBody() {

                }

                @Override
                public void updateLogic() {

                }

                @Override
                public void onTick() {

                }
            });
            // Both calls receive animationTime as their second argument.
            frameAnimations[i].setSpriteFrames(BitmapCacher.armFrames, animationTime);
            frameAnimations[i].setSpriteFrames(BitmapCacher.trailFrames, animationTime);
        }

        positions = new Point[noOfParticles];

        for (int i = 0; i < positions.length; i++) {
            positions[i] = new Point();
        }

        // All slots start free, so the first tick spawns into slot 0 and spawning proceeds in
        // order.
        isComplete = new boolean[noOfParticles];
        for (int i = 0; i < isComplete.length; i++) {
            isComplete[i] = true;
        }
    }

    public void stopTrail() {
        timer.stop();
    }

    /**
     * Resets the ring to slot 0 and copies the caller's zOrder so the trail draws at the caller's
     * depth; without a caller the current zOrder is kept.
     */
    public void initialize() {
        setUpArrays();
        timer.setDuration(spawnInterval);
        timer.start();
        latestIndex = 0;
        if (caller != null) {
            zOrder = caller.zOrder;
        }
    }

    @Override
    public void onReset() {

    }

    /**
     * Per-frame order: removal check, emission cut-off, emitter motion, at most one spawn, then
     * advance active particles.
     */
    @Override
    public void updateBody() {
        // Removal happens only after the timer is stopped and every slot is free; because slots
        // start free, a trail stopped before any spawn is removed on its next update.
        if (!timer.isRunning()) {
            boolean allComplete = true;
            for (int i = 0; i < isComplete.length; i++) {
                if (!isComplete[i]) {
                    allComplete = false;
                }
            }
            if (allComplete) {
                setRemoved(true);
                return;
            }
        }

        // Emission stops once the emitter is outside the camera rectangle while its y velocity is
        // positive; particles already playing still finish.
        if (!isInside(PolygonMap.cameraRect) && velocity.y > 0) {
            stopTrail();
        }

        // A bone-following trail copies the bone's world position and ignores its velocity
        // entirely.
        if (moveWithBone) {
            position.x = bone.getWorldX();
            position.y = bone.getWorldY();
        } else {
            // Horizontal speed loses 0.01 per update and is clamped at 0, so an initial speed of 5
            // reaches 0 after 500 updates; movingDirection sets which way it moves.
            position.x += velocity.x * movingDirection;
            velocity.x -= 0.01f;
            if (velocity.x <= 0) {
                velocity.x=0;
            }
            GameObjectUtils.applyGravity(this);
        }

        // A tick spawns only if the next slot is free; if that particle is still playing, no
        // particle is spawned on this update. With 3 particles the slots are used 0, 1, 2, 0, ...
        if (timer.hasTicked() && isComplete[latestIndex]) {
            isComplete[latestIndex] = false;
            positions[latestIndex].set(position);
            // The spawned particle copies the emitter's current position, so a moving emitter
            // leaves particles behind along its path.
            frameAnimations[latestIndex].playAnimation(state, true, 1);
            latestIndex++;
            if (latestIndex == frameAnimations.length) {
                latestIndex = 0;
            }
        }

        // Only active particles advance; their completion callback sets isComplete, freeing the
        // slot for reuse.
        for (int i = 0; i < frameAnimations.length; i++) {
            if (!isComplete[i]) {
                frameAnimations[i].update();
            }
        }
    }
}
