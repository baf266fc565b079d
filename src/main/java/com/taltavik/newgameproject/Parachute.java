package com.taltavik.newgameproject;

import collision.BoxCollision;
import collision.HitArea;
import collision.Surface;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.gamemanager.GameEngine;
import com.taltavik.gamemanager.L_2;
import com.taltavik.gamemanager.MathUtil;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpineAnimator;
import constants.ParachuteStates;
import util.BoosterMap;

/**
 * A parachute that falls under gravity, snaps to the ground surface and removes itself after its
 * one-shot GROUND or DESCEND animation ends.
 */
public class Parachute extends AnimatedGameObject {
    public static ConfigrationAttributes sharedConfig;
    public static Bitmap sharedBitmap;

    public boolean deallocating = false;

    public Parachute(EntityMapInfo Args) {
        super(111, Args);
        // Must run before loadProperties, whose fallbacks read sharedConfig.
        loadConfig();
        GameAssets.loadParachute();
        loadProperties(Args.properties);
        initAnimation();
    }

    public static void _deallocateStatic() {
        if (sharedConfig != null) sharedConfig.dispose();
        sharedConfig = null;
    }

    public static void _initStatic() {
        sharedConfig = null;
    }

    private void loadProperties(BoosterMap properties) {
        // A map value overrides the config value. Non-numeric text throws NumberFormatException.
        gravity = properties.containsKey("gravity") ? Float.parseFloat((String) properties.get("gravity")) : sharedConfig.gravity;
        maxVelocityY = properties.containsKey("maxDownwardVelocity") ? Float.parseFloat((String) properties.get("maxDownwardVelocity")) : sharedConfig.maxDownwardVelocity;
    }

    /**
     * Probes the ground under the object's bottom edge (position.b + height / 2). The surface
     * points come in pairs: a y value at even indices and an angle at the following odd index.
     */
    public static void alignToGround(AnimatedGameObject object) {
        float x = object.position.a;
        float y = object.position.b + object.collision.getHeight() / 2;

        Surface s = GameEngine.getInstance().getSurfaceAt(x, y, Surface.GROUND_LAYER);
        if (s != null) {
            float[] points = s.getSurfacePoints(x);
            int closestIndex = 0;
            float closestDistance = Math.abs(object.position.b - points[0]);

            // Picks the pair whose y is nearest the object's centre y. The first pair is the
            // starting candidate.
            for (int i = 2; i < points.length; i += 2) {
                float currentDistance = Math.abs(object.position.b - points[i]);
                if (currentDistance < closestDistance) {
                    closestDistance = currentDistance;
                    closestIndex = i;
                }
            }

            float r = points[closestIndex + 1];
            // An angle of 90 is treated as level.
            if (r == 90) r = 0;
            r *= -object.movingDirection;
            // Keeps the lerp on the short arc. With rotation 10 and r 350 the gap is 340, so r
            // becomes -10.
            if (Math.abs(object.rotation - r) > 180) r -= 360;
            // Moves 40% of the way toward the target angle per call.
            object.rotation = MathUtil.lerp(object.rotation, r, 0.4f);
            // Puts the bottom edge on the surface and rounds up. A point at 100.3 with height 20
            // gives ceil(90.3) = 91.
            object.position.b = (float) Math.ceil(points[closestIndex] - object.collision.getHeight() / 2);
            object.isOnGround = true;
        } else {
            object.isOnGround = false;
        }
    }

    /**
     * Cancels the follow target's movement this frame, so the object shifts against the scroll.
     */
    private void compensateScroll() {

        if (ScrollState.getFollowTarget() != null) {

            position.a -= ScrollState.getFollowTarget().velocity.a * deltaTime;
            position.b -= ScrollState.getFollowTarget().velocity.b * deltaTime;
        }
    }

    public void loadConfig() {
        if (sharedConfig != null) {
            return;
        }

        String configPath = "Configs/GameObjects/parachute.csv";

        sharedConfig = new ConfigrationAttributes(configPath);
    }

    public void playLand() {
        animation.playAnimation(ParachuteStates.GROUND, false, 1);
    }

    @Override
    public void animationEvent(int trackIndex, float time, String eventName) {
    }

    @Override
    public void animationStateComplete(int trackIndex) {
        if ((trackIndex == ParachuteStates.GROUND) || (trackIndex == ParachuteStates.DESCEND)) {
            setRemove(true);
        }
    }

    @Override
    public void deallocate() {
        if (sharedBitmap != null) sharedBitmap.dispose();
        sharedBitmap = null;
    }

    @Override
    public void _deallocateClass() {
        // Guards against re-entry if the superclass calls back into this method.
        if (deallocating)
            return;
        deallocating = true;
        super._deallocateClass();
        deallocating = false;
    }

    @Override
    public void delayedUpdate() {

    }

    public void initAnimation() {
        animation = new SkeletonAnimation(this, GameAssets.parachute);
        animation.playAnimation(ParachuteStates.STRAIGHT, false, -1);

        if (Config.useBoxCollision) {
            collision = new BoxCollision(this);
        } else {
            collision = new HitArea(animation.skeleton.skeleton);
        }

        animation.update();
        animation.update();

    }

    public final void playDescend() {
        animation.playAnimation(ParachuteStates.DESCEND, false, 1);
    }

    @Override
    public boolean onCollision(AnimatedGameObject collidingObject) {
        return false;
    }

    @Override
    public void paint(PolygonSpriteBatch polyBatch, L_2 cameraPos) {
        SpineAnimator.drawSkeleton(polyBatch, animation.skeleton.skeleton, cameraPos);
        if (tintColor != null) animation.skeleton.skeleton.s(tintColor);

        if (collision != null) collision.paint(polyBatch, cameraPos);
    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public void update() {
        Physics.applyGravity(this);
        // Grounding and collision updates run only when there are no children.
        if (childrenList == null || childrenList.size() == 0) {
            alignToGround(this);
        }
        // A non-null list is enough here, so an empty list still lets a grounded parachute start
        // descending.
        if (childrenList != null && isOnGround) {
            playDescend();
        }

        if (animation.startFrame != ParachuteStates.STRAIGHT) {
            compensateScroll();
        }
        animation.update();
        if (childrenList == null || childrenList.size() == 0) {
            collision.update();
        }
    }

    @Override
    public void updateObjectBounds() {
        left = position.a - animation.getWidth() * getScaleX() / 2;
        right = position.a + animation.getWidth() * getScaleX() / 2;
        bottom = position.b + animation.getHeight() * getScaleY() / 2;
        // The bounds reach four full heights above position but only half a height below. With
        // height 50 and scale 1, top is -200 and bottom is +25.
        top = position.b - animation.getHeight() * getScaleY() * 4;
    }

}
