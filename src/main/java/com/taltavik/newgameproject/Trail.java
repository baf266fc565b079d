package com.taltavik.newgameproject;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.FrameAnimation;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Vector2;
import com.taltavik.gamemanager.GameEngine;
import com.taltavik.platform.Bitmap;

import debug.Debug;
import util.BoosterList;
import util.BoosterMap;
import util.StringIds;

/**
 * Pooled emitter that drops short frame-animation particles at its own position. Particles never
 * move after spawning, so the visible trail comes from the emitter moving.
 */
public class Trail extends AnimatedGameObject {
    public static final float DEFAULT_INTERVAL = 0.01f;

    public static final int DEFAULT_ANIMATION_TIME = 300;
    public static final float DEFAULT_GRAVITY = 1.5f;
    public static final int DEFAULT_MAX_VELOCITY_Y = 500;
    public static final int DEFAULT_NO_OF_PARTICLES = 40;
    public int animationTime;
    private Bone bone;
    private Timer timer;
    private Vector2[] positions;
    private int latestIndex;

    private boolean isComplete[];
    private boolean moveWithBone;
    private GameObject caller;

    private float spawnInterval;
    private FrameAnimation[] frameAnimations;
    public static ObjectPool pool;
    private int noOfParticles;
    private int state;

    public static BoosterMap trailJsonDataTable;

    /**
     * Every pooled instance calls the table loader, but only the first call loads anything. The
     * timer interval here is replaced in initialize().
     */
    public Trail() {
        super(360);
        loadTrailJsonTable("jsonFiles/trailTemplates.json");
        timer = new Timer(DEFAULT_INTERVAL);
    }

    public static boolean[] getIsComplete(Trail trail) {
        return trail.isComplete;
    }



    /**
     * Deallocates every pooled trail and drops the template table, so the next constructor reloads
     * the JSON.
     */
    public static void _deallocateStatic() {
        if (pool != null) {
            Object[] objects = pool.buckets.toArray();
            for (int i = 0; i < pool.buckets.size(); i++) {
                BoosterList BoosterList = (BoosterList) objects[i];
                for (int j = 0; j < BoosterList.size(); j++) {
                    if (BoosterList.get(j) != null) {
                        ((Trail) BoosterList.get(j))._deallocateClass();
                    }
                }
                BoosterList.clear();
            }
            pool.clear();
        }
        pool = null;
       trailJsonDataTable=null;
    }


    public static void createMultiTrail(TrailTemplate template, float x, float y, boolean moveWithBone, Bone bone, GameObject caller) {
        int noOfTrails = StringIds.randomInt(template.noOfTrailsMin,template.noOfTrailsMax +1);
        for (int i = 0; i < noOfTrails; i++) {
            createSingleTrail(template, x, y, moveWithBone, bone, caller);
        }
    }

    /**
     * Samples each template range once per trail, so trails made from one template differ from
     * each other.
     */
    public static Trail createSingleTrail(TrailTemplate template, float x, float y , boolean moveWithBone, Bone bone, GameObject caller) {
        float horizontalSpeed = StringIds.randomFloat(template.horizontalSpeedMin,template.horizontalSpeedMax);
        // Negated so the template can hold positive values. Upward motion is negative y here.
        float upwardVelocity = -StringIds.randomFloat(template.upwardVelocityMin,template.upwardVelocityMax);
        float scale = StringIds.randomFloat(template.scaleMin,template.scaleMax);
        float interval = StringIds.randomFloat(template.intervalMin,template.intervalMax);
        float gravity = StringIds.randomFloat(template.gravityMin,template.gravityMax);
        float maxV = StringIds.randomFloat(template.maxVelocityMin,template.maxVelocityMax);
        int noOfParticles = StringIds.randomInt(template.noOfParticlesMin,template.noOfParticlesMax+1);
        int animationTime = StringIds.randomInt(template.animationTimeMin,template.animationTimeMax+1);

        Trail trail = createTrail(template.state, noOfParticles, x, y, horizontalSpeed, upwardVelocity, gravity, maxV, interval,
                animationTime, moveWithBone, scale, bone, caller);
        if(trail!=null) trail.isAdditiveAnim = template.additive;
        return trail;
    }


    /**
     * Uses the class defaults with a random horizontal speed of 3 to 7 and an upward velocity of
     * 10 to 17.
     */
    public static Trail createTrail(int state, int noOfParticles, float x, float y, boolean moveWithBone, float scale, Bone bone, GameObject caller) {
        float horizontalSpeed = StringIds.randomFloat(3,7);
        return createTrail(state, noOfParticles, x, y, horizontalSpeed, StringIds.randomFloat(-10,-17), DEFAULT_GRAVITY, DEFAULT_MAX_VELOCITY_Y,
                DEFAULT_INTERVAL, DEFAULT_ANIMATION_TIME, moveWithBone, scale, bone, caller);
    }

    /**
     * Returns null when the pool has not been built or is empty, so callers must check the result.
     */
    public static Trail createTrail(int state, int noOfParticles, float x, float y, float horizontalSpeed, float upwardVelocity, float gravity, float maxVelocityY, float spawnInterval, int animationTime, boolean moveWithBone, float scale, Bone bone, GameObject caller) {
        if (pool == null) return null;
        Trail trail = (Trail) pool.obtain(Trail.class);
        if (trail == null) {
            Debug.log("Trail Pool Empty");
            return null;
        }

        trail.animationTime = animationTime;
        trail.noOfParticles = noOfParticles;
        trail.state = state;
        trail.caller = caller;
        trail.moveWithBone = moveWithBone;
        trail.bone = bone;
        trail.position.set(x, y);
        trail.movingDirection = (StringIds.randomBoolean() ? 1 : -1);
        trail.spawnInterval = spawnInterval;
        trail.gravity = gravity;
        trail.maxVelocityY = maxVelocityY;
        trail.velocity.set(horizontalSpeed, upwardVelocity);
        trail.setScale(scale);
        // Must run before the engine add, so the arrays exist before the first update or paint.
        trail.initialize();
        trail.gameObject = null;
        // A reused pooled object may still carry the remove flag from its last use.
        trail.setRemove(false);
        GameEngine.getInstance().add(trail);
        return trail;
    }

    /**
     * Only drops the pool reference. The template table and pooled objects are left as they are.
     */
    public static void deallocateVFXPool() {
        pool = null;
    }

    /**
     * "trail" maps to state 1 and any other name maps to 0. The state is later passed to
     * playAnimation.
     */
    public static int getState(String stateName) {
        if (stateName.equals("trail")) {
            return 1;
        }
        return 0;
    }

    public static void initTrailPool() {
        try {
            pool = new ObjectPool();
            pool.create(Trail.class, 25);
        } catch (Exception e) {
            Debug.log("Error creating Trail Pool");
            if (GameBootstrap.debugLogging) e.printStackTrace();
        }

    }

    /**
     * Loads at most once. If the file check fails, the table stays null and a later call tries
     * again.
     */
    public static void loadTrailJsonTable(String sourcePath) {
        if (trailJsonDataTable != null)
            return;

        if (sourcePath.startsWith("/")) {
            sourcePath = sourcePath.substring(1);
        }

        FileHandle file = Gdx.files.internal(sourcePath);
        if (file.isDirectory() == false)
            return;

        trailJsonDataTable = new BoosterMap();
        JsonValue base = new JsonReader().parse(file);

        // Each child of the root is one template, keyed by its name. A missing key or a
        // non-numeric value throws here.
        for (int t = 0; t < base.size; t++) {
            TrailTemplate trailTemplate = new TrailTemplate();

            JsonValue data = base.s(t);
            String templateID = data.name;
            int state = getState(data.t("file").q());
            boolean additiveAnim = Boolean.parseBoolean(data.t("additive").q());

            // loading trail template
            JsonValue trailInterval = data.t("interval");
            float trailIntervalMin = Float.parseFloat(trailInterval.t("min").q());
            float trailIntervalMax = Float.parseFloat(trailInterval.t("max").q());

            JsonValue gravity = data.t("gravity");
            float gravityMin = Float.parseFloat(gravity.t("min").q());
            float gravityMax = Float.parseFloat(gravity.t("max").q());

            JsonValue maxVelocity = data.t("maxVelocity");
            float maxVelocityMin = Float.parseFloat(maxVelocity.t("min").q());
            float maxVelocityMax = Float.parseFloat(maxVelocity.t("max").q());

            JsonValue noOfTrails = data.t("noOfTrails");
            int noOfTrailsMin = Integer.parseInt(noOfTrails.t("min").q());
            int noOfTrailsMax = Integer.parseInt(noOfTrails.t("max").q());

            JsonValue horiSpeed = data.t("horizontalSpeed");
            float horiSpeedMin = Float.parseFloat(horiSpeed.t("min").q());
            float horiSpeedMax = Float.parseFloat(horiSpeed.t("max").q());

            JsonValue upwardVel = data.t("upwardVelocity");
            float upwardVelMin = Float.parseFloat(upwardVel.t("min").q());
            float upwardVelMax = Float.parseFloat(upwardVel.t("max").q());

            JsonValue scale = data.t("scale");
            float scaleMin = Float.parseFloat(scale.t("min").q());
            float scaleMax = Float.parseFloat(scale.t("max").q());

            JsonValue nParticle = data.t("noOfParticles");
            int nParticlesMin = Integer.parseInt(nParticle.t("min").q());
            int nParticlesMax = Integer.parseInt(nParticle.t("max").q());

            JsonValue animTime = data.t("animationTime");
            int animTimeMin = Integer.parseInt(animTime.t("min").q());
            int animTimeMax = Integer.parseInt(animTime.t("max").q());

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

            trailJsonDataTable.put(StringIds.toKey(templateID), trailTemplate);
        }
    }

    @Override
    public void animationEvent(int trackIndex, float loopCount, String event) {

    }

    @Override
    public void animationStateComplete(int trackIndex) {

    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect r) {
        return true;
    }

    @Override
    public void delayedUpdate() {

    }

    private void paintFrames(PolygonSpriteBatch myBatch, Vector2 cameraPosition) {
        for (int i = 0; i < frameAnimations.length; i++) {

            // Complete slots are free or finished and are not drawn.
            if (!isComplete[i]) {
                FrameAnimation fn = frameAnimations[i];
                // Drawn centred on the spawn point, with no rotation and the emitter's scale for
                // every particle.
                Bitmap.drawTransformed(myBatch,
                        fn.grid[fn.currentSet][fn.currentFrame],
                        positions[i].x - fn.getWidth() / 2,
                        positions[i].y - fn.getHeight() / 2,
                        fn.getWidth() / 2,
                        fn.getHeight() / 2,
                        0, getScaleX(), getScaleY(),
                        cameraPosition);
            }
        }

        if (Debug.showDebugPositions) Bitmap.drawPoint(myBatch, position.x, position.y, cameraPosition);
    }

    @Override
    public void onDestroy() {
        pool.release(this);
    }

    @Override
    public boolean onCollision(AnimatedGameObject go) {
        return false;
    }

    @Override
    public void paint(PolygonSpriteBatch myBatch, Vector2 cameraPosition) {
        // Additive trails are not drawn here. They are queued on layer 1 instead.
        if (isAdditiveAnim){
            LayerGroup.addToLayer(1, this);
        }
        else {
            paintFrames(myBatch, cameraPosition);
        }

    }

    public void paintAdditiveDirect(PolygonSpriteBatch myBatch, Vector2 cameraPosition) {
        // destination factor 1 gives additive blending
        myBatch.setBlendFunction(myBatch.H(), 1);
        paintFrames(myBatch, cameraPosition);
    }


    /**
     * Also reactivates the timer, so a trail stopped by stopEmission starts emitting again.
     */
    public void setSpawnInterval(float interval) {
        this.timer.setInterval(interval);
        this.timer.setActive(true);
    }

    /**
     * Rebuilt on every initialize because the particle count changes with each use of a pooled
     * trail.
     */
    private void setUpArrays() {
        frameAnimations = new FrameAnimation[noOfParticles];


        for (int i = 0; i < frameAnimations.length; i++) {
            final int capturedIndex = i;


            // marks the particle as finished once its animation completes
            frameAnimations[i] = new FrameAnimation(new AnimatedGameObject(-1) {
                public int index = capturedIndex;

                @Override
                public void animationEvent(int trackIndex, float loopCount, String event) {

                }

                @Override
                public void animationEventOfSkeleton(int trackIndex, float loopCount, String event) {

                }

                @Override
                public void animationStateComplete(int trackIndex) {
                    // Frees this slot so update() can reuse it for a new particle.
                    Trail.getIsComplete(Trail.this)[capturedIndex] = true;
                }

                @Override
                public void animationStateCompleteOfSkeleton(int trackIndex) {

                }

                @Override
                public void delayedUpdate() {

                }

                @Override
                public boolean onCollision(AnimatedGameObject go) {
                    return false;
                }

                @Override
                public void paint(PolygonSpriteBatch myBatch, Vector2 cameraPosition) {

                }

                @Override
                public void resetGameObject() {

                }

                @Override
                public void update() {

                }
            });
            frameAnimations[i].onGridChanged(GameAssets.armFrames, animationTime);
            frameAnimations[i].onGridChanged(GameAssets.trailFrames, animationTime);
        }

        positions = new Vector2[noOfParticles];

        for (int i = 0; i < positions.length; i++) {
            positions[i] = new Vector2();
        }

        // Slots start complete, meaning free and hidden, until update() spawns into them.
        isComplete = new boolean[noOfParticles];
        for (int i = 0; i < isComplete.length; i++) {
            isComplete[i] = true;
        }
    }

    public void stopEmission() {
        timer.stop();
    }

    public void initialize() {
        setUpArrays();
        timer.setInterval(spawnInterval);
        timer.setActive(true);
        latestIndex = 0;
        if (caller != null) {
            // Copies the caller's draw order so the trail sorts with the object that emitted it.
            drawOrder = caller.drawOrder;
        }
    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public void update() {
        // Removal only happens after emission has stopped and every slot has finished playing.
        if (!timer.isActive()) {
            boolean allComplete = true;
            for (int i = 0; i < isComplete.length; i++) {
                if (!isComplete[i]) {
                    allComplete = false;
                }
            }
            if (allComplete) {
                setRemove(true);
                return;
            }
        }

        // Emission stops once the emitter is off screen and falling. Bone-following trails only
        // stop here if their velocity.y is already positive, because this method does not change
        // their velocity.
        if (!isPositionInsideRect(GameEngine.screenBounds) && velocity.y > 0) {
            stopEmission();
        }

        if (moveWithBone) {
            position.x = bone.getWorldX();
            position.y = bone.getWorldY();
        } else {
            // movingDirection is a random +1 or -1, set when the trail is created.
            position.x += velocity.x * movingDirection;
            // Horizontal speed decays by 0.01 per update and is clamped at zero. For example, a
            // speed of 5 reaches 0 after 500 updates.
            velocity.x -= 0.01f;
            if (velocity.x <= 0) {
                velocity.x=0;
            }
            Physics.applyGravity(this);
        }

        // Slots are used in a ring. If the next slot is still playing, no particle spawns this
        // update, so the count caps how many are visible at once.
        if (timer.hasTicked() && isComplete[latestIndex]) {
            isComplete[latestIndex] = false;
            // Copies the emitter position, so the particle stays where it was spawned.
            positions[latestIndex].set(position);
            frameAnimations[latestIndex].playAnimation(state, true, 1);
            latestIndex++;
            if (latestIndex == frameAnimations.length) {
                latestIndex = 0;
            }
        }

        // Only active particles advance their animation. A finished one stays frozen until its
        // slot is reused.
        for (int i = 0; i < frameAnimations.length; i++) {
            if (!isComplete[i]) {
                frameAnimations[i].updateBone();
            }
        }
    }
}
