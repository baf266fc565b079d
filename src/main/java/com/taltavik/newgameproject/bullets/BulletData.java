/*
 * Holds the mutable state of one bullet as public fields that callers read and write directly: its
 * path points (start, control, curve and end), motion, drawing, effects, sounds and camera shake.
 * The two setters fill the path and motion fields in one call. release drops the bullet's
 * references to its target entity and its position point.
 */
package com.taltavik.newgameproject.bullets;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Point;
import com.taltavik.newgameproject.VFXData;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.platform.ArrayList;

import com.esotericsoftware.spine.Bone;

public class BulletData {
    public float angle;
    public float startX;
    public float startY;
    public float velocityX;
    public int hitCount;
    public float endX;
    public boolean isFlipped;
    public float endY;
    public Player owner;
    public boolean isCollidable;
    public float controlX;
    public float controlY;
    public float curveX;
    public float curveY;
    public int priority;
    public boolean isFixed;
    public float rotationSpeed;
    public int layer;
    public String name;
    public float offsetX;
    public float offsetY;
    public float scale;
    public float alpha;
    public float timer;
    public int count;
    /**
     * Set only while release runs, so a nested call to release made from release2 or
     * position.release returns at once instead of releasing twice.
     */
    public boolean isReleasing = false;
    public boolean isVisible;
    public Point position;
    public boolean isEnabled = true;
    public Entity targetEntity;
    public boolean homing;
    public int frameCount;
    public boolean isShootable;
    public String imagePath;
    public int index;
    public float minSpeed;
    public float maxSpeed;
    public int maxCount;
    public boolean isDestroyed;
    public String animationName;
    public int damage;

    /**
     * Releases the target through release2 and the position through release, then nulls both, so a
     * repeated call finds nothing left to release. The flag is cleared at the end so release works
     * again once new references are assigned.
     */
    public void release() {
        if (isReleasing) return;

        isReleasing = true;

        if (targetEntity != null) targetEntity.release2();
        targetEntity = null;

        if (position != null) position.release();
        position = null;

        isReleasing = false;
    }

    public ArrayList<Integer> frameIndices;
    public int frameDurations[];
    public Bone sprites[];
    
    public String effectName;
    public Bone sprite;
    public boolean isLooping;
    public VFXData trailEffect;
    public VFXData hitEffect;
    public VFXData deathEffect;
    public boolean isRotating;
    public VFXData spawnEffect;
    public VFXData fireEffect;
    public int trailIndex;
    public int trailType;
    public boolean hasTrail;
    public String soundName;
    public boolean onGround, destroyOnVfxEnd, isPiercing, useAltImpactVfx, isAdditive;
    public VFXData altImpactVfx, stage2ImpactVfx, stage2AltImpactVfx;
    public String trailFx, altTrailFx, stage2TrailFx, stage2AltTrailFx;
    public int[] impactShakeIds;
    public int cameraShakeId, cameraShakeDuration, cameraShakeStrength;
    public ArrayList<Integer> impactSounds;

    /**
     * The parameter t becomes startX and startHeight becomes startY, so the start point is (t,
     * startHeight); maxSpeed is written to velocityX, and the maxSpeed field keeps its old value.
     */
    public void setParams(float angle, float t, float controlPointX, float controlPointY, float peakX, float peakY, float startHeight, float maxSpeed, boolean isFixed, float rotationSpeed) {
        this.angle = angle;
        startX = t;
        startY = startHeight;
        velocityX = maxSpeed;
        endX = peakX;
        endY = peakY;
        controlX = controlPointX;
        controlY = controlPointY;
        this.isFixed = isFixed;
        this.rotationSpeed = rotationSpeed;
    }

    /**
     * Sets the same path fields as setParams but leaves velocityX, isFixed and rotationSpeed
     * untouched, so they keep whatever an earlier call stored.
     */
    public void setBasicParams(float angle, float t, float controlPointX, float controlPointY, float peakX, float peakY, float startHeight){
        this.angle = angle;
        startX = t;
        controlX = controlPointX;
        controlY = controlPointY;
        endX = peakX;
        endY = peakY;
        startY = startHeight;
    }


}
