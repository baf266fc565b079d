/*
 * Wraps a libGDX particle effect so game code can drive it each frame through update() and
 * draw(batch, camera point). update() first applies any change of scale as a ratio and pins the
 * effect to the bone in graphicsContext. It then steps the simulation by frame time times speed,
 * scaled against frameRate. After the step it restarts a looping effect, or tells the listener
 * once that a non-looping one finished, and last it copies the particles' bounding box into
 * collision and boundsCollision. Rotation and opacity rewrite the emitters' angle and transparency
 * values in place.
 */
package com.taltavik.gamemanager.particleEngine;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.collision.BoundingBox;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.collisions.CollisionAABB;

/**
 * A libGDX particle effect loaded from a folder holding effect.p and its images. The effect runs
 * at speed times frame time, follows the bone in graphicsContext when one is set, restarts when
 * looping, and keeps collision / boundsCollision on the box its particles cover.
 */
public class ParticleEffect extends com.badlogic.gdx.graphics.g2d.ParticleEffect {

    /**
     * The only event code passed to listener; it is always sent with value 0.
     */
    public static final int EVENT_COMPLETE = 0;

    /**
     * Frames per second the effects step at; a higher rate slows them (slow motion).
     */
    public static float frameRate = 60;

    public String soundKey;
    public float scale = 1;
    public float speed = 1;
    public float angle;
    public boolean looping;
    public Bone graphicsContext;
    public Integer[][] soundIds;
    public Color tint;
    public CollisionAABB collision;
    public CollisionAABB boundsCollision;
    public ParticleEffectEventListener listener;
    /**
     * Scale already baked into the emitters; update() compares it with scale so that each change
     * is applied once, as a ratio.
     */
    private float appliedScale = 1;
    private float opacity = 1;
    /**
     * Per-emitter copy of the loaded transparency scaling, taken on the first setOpacity call so
     * later calls multiply the original values and not already dimmed ones.
     */
    private float[][] baseAlphas;
    /**
     * True once the finish event went out for the current run; keeps the listener from hearing it
     * again every frame while the effect stays complete.
     */
    private boolean completeSent;

    public static void setFrameRate(float rate) {
        frameRate = rate;
    }

    /**
     * Readies the effect system for a level: the effect sound table is (re)loaded.
     */
    public static void initPool() {
        ParticleEffectManager.loadEffectSounds();
    }

    public ParticleEffect(String folder, int maxParticles) {
        // The folder is a prefix for both the effect file and the image directory, so it must end
        // with a separator; a leading slash is dropped to make it an internal-file path.
        String path = folder.startsWith("/") ? folder.substring(1) : folder;
        load(Gdx.files.internal(path + "effect.p"), Gdx.files.internal(path));
        limit(maxParticles);
    }

    public ParticleEffect(ParticleEffect template, int maxParticles) {
        super(template);
        limit(maxParticles);
    }

    /**
     * Only ever lowers each emitter's cap: an emitter built for 100 particles with maxParticles 40
     * gets 40, one built for 20 keeps 20.
     */
    private void limit(int maxParticles) {
        for (ParticleEmitter emitter : getEmitters()) {
            emitter.setMaxParticleCount(Math.min(emitter.getMaxParticleCount(), maxParticles));
        }
    }

    public void setListener(ParticleEffectEventListener listener) {
        this.listener = listener;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public void setRotation(float rotation) {
        // Emitter angles are shifted by the change since the last call, not set outright: going
        // from 0 to 90 adds 90 to every low and high bound, then going to 45 subtracts 45.
        float turn = rotation - angle;
        angle = rotation;
        for (ParticleEmitter emitter : getEmitters()) {
            ParticleEmitter.ScaledNumericValue value = emitter.getAngle();
            value.setLow(value.getLowMin() + turn, value.getLowMax() + turn);
            value.setHigh(value.getHighMin() + turn, value.getHighMax() + turn);
        }
    }

    public void setOpacity(float opacity) {
        if (baseAlphas == null) {
            baseAlphas = new float[getEmitters().size][];
            for (int e = 0; e < baseAlphas.length; e++) {
                baseAlphas[e] = getEmitters().get(e).getTransparency().getScaling().clone();
            }
        }
        this.opacity = opacity;
        int e = 0;
        for (ParticleEmitter emitter : getEmitters()) {
            float[] alphas = emitter.getTransparency().getScaling();
            for (int i = 0; i < alphas.length; i++) {
                // Example: a base alpha of 0.8 at opacity 0.5 becomes 0.4, and a later call with 1
                // restores 0.8.
                alphas[i] = baseAlphas[e][i] * opacity;
            }
            e++;
        }
    }

    public void setAlpha(float alpha) {
        setOpacity(alpha);
    }

    public void play() {
        start();
    }

    public void emit() {
        start();
    }

    public void stop() {
        reset(false);
    }

    public void update() {
        if (scale != appliedScale) {
            // scaleEffect multiplies the current size, so the ratio is passed: going from scale 1
            // to 2 scales by 2, then going from 2 to 3 scales by 1.5.
            scaleEffect(scale / appliedScale);
            appliedScale = scale;
        }
        if (graphicsContext != null) {
            setPosition(graphicsContext.getWorldX(), graphicsContext.getWorldY());
        }
        // At frameRate 60 the step is the real frame time times speed, e.g. 1/60 s at speed 2
        // gives 1/30 s; raising frameRate to 120 halves the step.
        update(Gdx.graphics.getDeltaTime() * speed * 60 / frameRate);
        if (isComplete()) {
            if (looping) {
                start();
            } else if (listener != null && !completeSent) {
                completeSent = true;
                listener.onParticleEffectEvent(EVENT_COMPLETE, 0);
            }
        } else {
            // Cleared while particles are alive, so a restarted non-looping effect reports its
            // next finish.
            completeSent = false;
        }
        // Taken after the step, so the collision boxes match where the particles are this frame.
        BoundingBox box = getBoundingBox();
        fitBox(collision, box);
        fitBox(boundsCollision, box);
    }

    private static void fitBox(CollisionAABB aabb, BoundingBox box) {
        if (aabb != null) {
            // The int casts truncate toward zero, so -3.7 becomes -3 and 3.7 becomes 3.
            aabb.minX = (int) box.min.x;
            aabb.maxX = (int) box.max.x;
            aabb.minY = (int) box.min.y;
            aabb.maxY = (int) box.max.y;
        }
    }

    /**
     * Draws shifted by minus the camera point, the way entities draw.
     */
    public void draw(PolygonSpriteBatch batch, Point p) {
        if (tint != null) {
            for (ParticleEmitter emitter : getEmitters()) {
                // The tint colour is written into every emitter on each draw, replacing the tint
                // timeline the effect was loaded with.
                emitter.getTint().setColors(new float[]{tint.r, tint.g, tint.b});
            }
        }
        // The matrix is copied before translating because translate changes the matrix it is
        // called on; the saved copy is put back afterwards so later draws are not shifted.
        Matrix4 saved = batch.getTransformMatrix().cpy();
        batch.setTransformMatrix(saved.cpy().translate(-p.x, -p.y, 0));
        draw(batch);
        batch.setTransformMatrix(saved);
    }

    public void render(PolygonSpriteBatch batch, Point p) {
        draw(batch, p);
    }

    public void deallocate() {
        dispose();
    }
}
