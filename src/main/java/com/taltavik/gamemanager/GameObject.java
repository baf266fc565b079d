package com.taltavik.gamemanager;

import com.taltavik.gamemanager.collisions.Collision;
import com.taltavik.newgameproject.BubbleGenerator;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.TutorialPanel;
import com.taltavik.newgameproject.debrisEngine.DebrisManager;
import com.taltavik.platform.Bitmap;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.EventData;

import java.util.Iterator;
import com.esotericsoftware.spine.Bone;

/**
 * Base class for gameplay objects with collision, animation
 * and debris support.
 *
 * Subclasses must implement updateLogic() and canInteractWith().
 */
public abstract class GameObject extends Entity {

    // ── Collision & Bounding ──────────────────────────────────────────────

    public Collision collision;

    public float scaleX2, scaleY2;

    public boolean flippedX;

    public boolean flippedY;

    // ── Animation ─────────────────────────────────────────────────────────

    public Animation secondaryAnimation;

    public int frameCounter, lastFrame2;

    public float speedX;

    public float speedY;

    public float offsetX, offsetY;

    // ── State ─────────────────────────────────────────────────────────────

    public boolean isDestroyed2;

    public boolean canMove;

    public boolean canHit;

    public boolean isActive2;

    public boolean isHidden2;

    // ── Scale & Level Tracking ──────────────────────────────────────────────

    /** Sign of the horizontal map scale. */
    public int sizeIndex = 1;

    public int levelTier = 1;

    // ── Debris & Tutorial ──────────────────────────────────────────────────

    public DebrisManager debrisManager;

    public TutorialPanel tutorialPanel;

    // ── Release Flag ───────────────────────────────────────────────────────

    /** Guards release2() against re-entry. */
    public boolean isReleased = false;

    /**
     * @param typeId     entity type id
     * @param mapInfo    entity map info passed to parent constructor
     */
    public GameObject(int typeId, EntityMapInfo mapInfo) {
        super(mapInfo);

        // Sign of the horizontal scale
        this.sizeIndex = Utility.signWithZero(mapInfo.scale[0]);
        // mapInfo.scale must hold at least two entries.
        this.setScale(Math.abs(mapInfo.scale[0]), Math.abs(mapInfo.scale[1]));

        // Register itself as the game object reference
        gameObject = this;
        this.typeId = typeId;
    }

    /**
     * Guarded release: frees animations, collision and tutorial panel.
     */
    @Override
    public void release2() {
        if (isReleased) {
            return;
        }
        // The flag blocks re-entry only while this call runs. It is cleared at the end, so a later
        // call runs again and finds the fields already null.
        isReleased = true;

        // Release primary animation
        if (animation != null) {
            animation.releaseResources();
        }
        // References are nulled even when they were already null, so release2 leaves no dangling
        // animation.
        animation = null;

        // Release secondary animation
        if (secondaryAnimation != null) {
            secondaryAnimation.releaseResources();
        }
        secondaryAnimation = null;

        // Release collision volume
        if (collision != null) {
            collision.dispose();
        }
        collision = null;

        // Clean up tutorial panel before super chain
        if (tutorialPanel != null) {
            tutorialPanel.release2();
        }
        tutorialPanel = null;

        // Hand off to Entity.release2() for remaining fields
        super.release2();

        // Reset guard
        isReleased = false;
    }

    /**
     * Tests this object's collision volume against another Collision.
     */
    @Override
    public boolean collidesWith(Collision otherCollision) {
        // collision must be set before this is called.
        return collision.overlaps(otherCollision);
    }

    /**
     * Called from onChildAttach with the entity and its angle.
     */
    public void onAttachedTo(Entity parent, float rotation) {
    }

    /**
     * Draws {@code imageId} at this object's position, shifted vertically by {@code yOffset}.
     */
    public void drawAtOffset(PolygonSpriteBatch gc, String imageId, int yOffset, Point pivot) {
        Bitmap.drawAt(gc, imageId, position.x, position.y + yOffset, pivot);
    }

    /**
     * Registers spine entries whose name contains "debris" with the debris system.
     * Creates the DebrisManager lazily on the first such entry.
     */
    public void initDebrisManager() {
        // This requires a Spine-backed animation. Entries are chosen by a substring match on
        // "debris".
        Iterator<EventData> boneIter = this.animation.spineSkeleton.skeleton.getData().getEvents().iterator();
        while (boneIter.hasNext()) {
            EventData boneData = boneIter.next();
            if (!boneData.getName().contains("debris")) {
                continue;
            }
            // Created only on the first match, so objects without debris entries keep a null
            // manager and playDebris does nothing.
            if (this.debrisManager == null) {
                this.debrisManager = new DebrisManager();
            }
            this.debrisManager.registerDebris(boneData.getString(), this.animation);
        }
    }

    /** Looks up a spine bone by name; returns null if there is no skeleton. */
    public final Bone findSpineBone(String boneName) {
        return (animation != null && animation.spineSkeleton != null)
                ? animation.spineSkeleton.skeleton.findBone(boneName)
                : null;
    }

    /**
     * Returns the Spine bone named "bubbles".
     */
    public Bone getBubbleBone() {
        return findSpineBone("bubbles");
    }

    @Override
    public void onPostCreate() {
        if (animation != null) {
            animation.frameIndex = 0;
        }
    }

    /** Returns true when this object's PathWay rectangle overlaps {@code viewport}. */
    public boolean isInsidePathWay(Rect viewport) {
        // The comparisons are strict, so rectangles that only touch at an edge do not count as
        // overlapping.
        return path.minX < viewport.right
                && path.maxX > viewport.left
                && path.minY < viewport.bottom
                && path.maxY > viewport.top;
    }

    @Override
    public void onReset() {
        // A reset reruns the subclass's per-frame logic.
        updateLogic();
    }

    @Override
    public boolean isVisibleIn(Rect viewport) {
        return left < viewport.right
                && right > viewport.left
                && top < viewport.bottom
                && bottom > viewport.top;
    }

    /**
     * Spawns debris for the given name.
     *
     * @param boneName name passed to the debris manager
     */
    public void playDebris(String boneName) {
        if (this.debrisManager != null) {
            this.debrisManager.spawnDebris(boneName, this.animation);
        }
    }

    /** Forwards the entity and its angle to onAttachedTo. */
    public final void onChildAttach(Entity child) {
        this.onAttachedTo(child, child.angle);
    }

    @Override
    public void onPreUpdate() {
        if (this.collision != null
                && this.collision.spineAABB != null) {
            this.collision.spineAABB.updateBounds();
        }
    }

    public abstract void updateLogic();

    public abstract boolean canInteractWith(GameObject other);

    /**
     * Adds a BubbleGenerator when the level allows it and a "bubbles" bone exists.
     */
    @Override
    public void onUpdateLogic() {
        // GUI entities never get bubbles. A new generator is added on every call where all three
        // conditions hold.
        if (!isGUIEntity
                && LevelInfo.isEpisode11()
                && this.getBubbleBone() != null) {
            PolygonMap.getInstance().activeEntities.add(
                    new BubbleGenerator(this, this.getBubbleBone()));
        }
    }

    @Override
    public void onChildAdded(int index, Entity child) {
        super.onChildAdded(index, child);
        if (index == 10) {
            this.onChildAttach(child);
        }
    }

    /**
     * Deallocates the primary/secondary animations and the collision.
     */
    @Override
    public void onDeallocate() {
        // Unlike release2, this keeps the animation and collision references. Only the tutorial
        // panel is dropped.
        if (this.animation != null) {
            this.animation.deallocate();
        }
        if (this.collision != null) {
            this.collision.deallocate();
        }
        if (this.secondaryAnimation != null) {
            this.secondaryAnimation.deallocate();
        }
        this.tutorialPanel = null;
    }

    /**
     * Determines whether this entity should be considered inside the given rectangle.
     *
     * Checks in order:
     * <ol>
     *   <li>wave membership,</li>
     *   <li>parent overlap (if the parent has a type id),</li>
     *   <li>path lane overlap,</li>
     *   <li>timeline entity overlap,</li>
     *   <li>own bounds.</li>
     * </ol>
     *
     * @param cullRect the rect (world space) to test against
     * @return true if this entity is inside/relative to the rect
     */
    @Override
    public boolean isInsideRect(Rect cullRect) {
        // Wave members always count as inside, and the remaining checks are skipped.
        if (wave != null) {
            return true;
        }

        // If parented to another entity, defer to parent's visibility
        boolean visibleViaParent = false;
        // parent must be non-null here. A parent with typeId -1 is ignored.
        if (parent.typeId != -1) {
            visibleViaParent = parent.isInsideRect(cullRect);
        }

        // If on a path, test path lane overlap
        boolean visibleViaPath = false;
        // The path is tested only when the parent check failed, whereas the timeline below is
        // always tested.
        if (!visibleViaParent && path != null) {
            visibleViaPath = isInsidePathWay(cullRect);
        }

        // If controlled by timeline, test the timeline's entity
        boolean visibleViaTimeline = false;
        if (timeLineManager != null) {
            visibleViaTimeline = timeLineManager.entity.isInsideRect(cullRect);
        }

        // Fall back to own bounds
        boolean visibleInViewport = visibleViaParent || visibleViaPath
                || visibleViaTimeline || isVisibleIn(cullRect);

        return visibleInViewport;
    }

    /**
     * Only moves on non-zero deltas; updates collision bounds after.
     *
     * @param dx x delta
     * @param dy y delta
     * @param dz z delta
     * @param originX pivot x
     * @param originY pivot y
     */
    @Override
    public void moveWithParent(float dx, float dy, float dz, float originX, float originY) {
        // An exact zero move skips both the parent move and the collision bounds refresh.
        if (dz == 0.0F && dy == 0.0F && dx == 0.0F) {
            return;
        }
        super.moveWithParent(dx, dy, dz, originX, originY);
        if (this.collision != null) {
            this.collision.updateBounds();
        }
    }

    /**
     * Updates the bounding box from the position and the animation
     * or collision size.
     */
    @Override
    public void onReady() {
        // The animation size takes precedence over the collision size; with neither, the bounds
        // are left unchanged. Width 100, scaleX 2 and x 50 give left -50 and right 150.
        if (this.animation != null) {
            left = position.x - this.animation.getWidth() * getScaleX() / 2.0F;
            right = position.x + this.animation.getWidth() * getScaleX() / 2.0F;
            top = position.y - this.animation.getHeight() * getScaleY() / 2.0F;
            bottom = position.y + this.animation.getHeight() * getScaleY() / 2.0F;
        } else if (this.collision != null) {
            left = position.x - this.collision.getWidth() * getScaleX() / 2.0F;
            right = position.x + this.collision.getWidth() * getScaleX() / 2.0F;
            top = position.y - this.collision.getHeight() * getScaleY() / 2.0F;
            bottom = position.y + this.collision.getHeight() * getScaleY() / 2.0F;
        }
    }

    /**
     * Bounds follow the position each frame, sized as onReady sizes them.
     */
    @Override
    public void updateBounds() {
        if (this.animation != null) {
            left = position.x - this.animation.getWidth() * getScaleX() / 2.0F;
            right = position.x + this.animation.getWidth() * getScaleX() / 2.0F;
            top = position.y - this.animation.getHeight() * getScaleY() / 2.0F;
            bottom = position.y + this.animation.getHeight() * getScaleY() / 2.0F;
        } else if (this.collision != null) {
            left = position.x - this.collision.getWidth() * getScaleX() / 2.0F;
            right = position.x + this.collision.getWidth() * getScaleX() / 2.0F;
            top = position.y - this.collision.getHeight() * getScaleY() / 2.0F;
            bottom = position.y + this.collision.getHeight() * getScaleY() / 2.0F;
        }
    }

    /**
     * Frame step of this object (1 at normal speed); players and enemies set it from the game's
     * time scale each frame. moveDirection and facingDirection are 1 (right) or -1 (left).
     */
    public float deltaTime = 1;
    public int moveDirection = 1;
    public int facingDirection = 1;

    public void markDestroyed() {
        isDestroyed = true;
    }

    /**
     * Constructor for GameObjects without map info.
     */
    public GameObject(int typeId) {
        // No map scale is applied here, and sizeIndex stays at its default of 1.
        gameObject = this;
        sizeIndex = 1;
        this.typeId = typeId;
    }
}
