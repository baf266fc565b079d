package com.taltavik.gamemanager.decorations;

import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.EntityMapInfo;

/**
 * A decoration animation entity that can move along a predefined path.
 * Supports various rotation modes and follows the provided velocity and position.
 */
public class DecorationAnimationMoving extends DecorationAnimation {

    /** Current rotation mode for this entity */
    public int rotationType;

    /** Velocity on X axis after scaling */
    public float velocityX;

    /** Velocity on Y axis after scaling */
    public float velocityY;

    /** Prevents re-entrance during disposal */
    public boolean disposing6 = false;

    /**
     * Constructs a new moving decoration animation entity.
     *
     * @param template Reference skeleton resources
     * @param info Map configuration for spawning this entity
     */
    public DecorationAnimationMoving(SkeletonResources template, EntityMapInfo info) {
        // onReady replaces the depth-widened map bounds with the animation bounds. A missing or
        // unknown rotationType leaves 0, and only "path" (4) changes behaviour here.
        super(template, info);
        this.typeId = 99914;
        boolean dontRotateWithParent = info.attributes.containsKey("dontRotateWithParent");
        onReady();
        switch (info.attributes.getOrDefault("rotationType", "")) {
            case "loop":
                rotationType = 3;
                break;
            case "pingPong":
                rotationType = 1;
                break;
            case "once":
                rotationType = 2;
                break;
            case "path":
                rotationType = 4;
                break;
        }
    }

    /**
     * Releases resources and prevents re-entrance.
     */
    @Override
    public void release2() {
        // This guard is separate from the base class's disposing flag.
        if (disposing6) return;
        disposing6 = true;
        super.release2();
        disposing6 = false;
    }

    /**
     * Checks if this entity is visible within the given camera rectangle.
     * Unlike the base class, no parallax offset is applied.
     *
     * @param cameraRect The rectangle used for visibility testing
     * @return true if within bounds
     */
    @Override
    public boolean isVisibleIn(Rect cameraRect) {
        // Uses the raw bounds, which translate refreshes after every move.
        return left < cameraRect.right && right > cameraRect.left &&
                top < cameraRect.bottom && bottom > cameraRect.top;
    }

    /**
     * Updates movement along path based on velocity and mode
     */
    public final void updatePathMovement() {
        velocity = path.computeVelocity(position, velocity, speedScale, pathMode);
        updateVelocity();
    }

    /**
     * Moves the entity and updates world bounds
     */
    public final void translate(float x, float y) {
        position.x += x;
        position.y += y;
        onReady();
    }

    /**
     * Rotates the entity to face the direction of movement
     */
    public final void rotateTowardVelocity() {
        float targetAngle;
        // A zero x velocity gives 90 for y <= 0, which includes standing still, and -90 otherwise.
        if (velocity.x == 0f) {
            targetAngle = velocity.y <= 0f ? 90f : -90f;
        } else {
            float rawAngle = Utility.atan2Degrees(velocity.x, velocity.y);
            targetAngle = -rawAngle;
        }
        // Moves 10% toward the target per update. Example: rotation 0 with target 90 gives 9.
        rotation = Utility.lerpAngle(rotation, targetAngle, 0.1f);
    }

    /**
     * Applies scaled velocity to position
     */
    public final void updateVelocity() {
        // Example: speedScale 2 and velocity (3,-1) move the entity by (6,-2), then bounds follow.
        velocityX = speedScale * velocity.x;
        velocityY = speedScale * velocity.y;
        translate(velocityX, velocityY);
    }

    /**
     * Always inside while part of a wave; otherwise inside when the parent, the path bounds,
     * the timeline's entity or this decoration itself is inside the rect.
     *
     * @param cameraRect the rectangle to test against
     * @return true if inside
     */
    @Override
    public boolean isInsideRect(Rect cameraRect) {
        if(wave != null)
            return true;

        // A parent with typeId -1 does not count as a parent. The path is tested only when the
        // parent is outside.
        boolean parentInRect = parent.typeId != -1 && parent.isInsideRect(cameraRect);
        boolean pathInRect = !parentInRect && path != null && intersectsBounds(cameraRect);
        boolean timeLineInRect = timeLineManager != null && timeLineManager.entity.isInsideRect(cameraRect);

        return parentInRect || pathInRect || timeLineInRect || isVisibleIn(cameraRect);
    }

    /**
     * Updates position and rotation. Supports path following and parent/child sync.
     */
    @Override
    public void updateBody() {
        // Path following replaces the base update: the activated check, bone sync and parallax
        // shift are all skipped.
        if (path != null) {
            updatePathMovement();

            if (rotationType == 4 && path != null) {
                rotateTowardVelocity();
            }

            applySkeletonState();
        } else {
            super.updateBody();
        }
    }

    /**
     * Handles transformations at the end of a cinematic timeline
     */
    @Override
    public void onTimelineEnd() {
        // Applies the same skeleton state as applySkeletonState but without spineSkeleton.update,
        // then refreshes the bounds.
        animation.spineSkeleton.skeleton.setFlipX(loopCount == -1);
        animation.spineSkeleton.skeleton.getRootBone().setScaleX(getScaleX());
        animation.spineSkeleton.skeleton.getRootBone().setScaleY(getScaleY());
        animation.spineSkeleton.skeleton.getRootBone().setRotation(rotation);

        if(isGUIEntity && collision != null)
        {
            collision.update();
        }
        onReady();

    }

    /**
     * Called when this entity is reset. Does nothing.
     */
    @Override
    public void onReset() {

    }
}
