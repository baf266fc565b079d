/*
 * Extends GameObject with a Spine skeleton animation, an optional additive animation, a collision
 * body and a lazily made debris manager, and ties these into damage, bounds, culling and teardown.
 * The constructor that takes entity data moves the sign of the x scale into facingDirection and
 * keeps only magnitudes as scale, so mirroring lives in the direction field. shouldUpdateObject
 * keeps an object active if its parent, path, owning timeline entity or its own bounds reach the
 * given rectangle, and updateObjectBounds keeps those bounds in step with position and scale.
 * Subclasses supply collision response and reset, and can override the empty two-argument
 * takeDamage; _deallocateClass disposes the owned parts before handing on to GameObject.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.EventData;
import com.taltavik.newgameproject.Bubbles;
import com.taltavik.newgameproject.EntityData;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.Tutorial;
import com.taltavik.platform.Bitmap;

import java.util.Iterator;

import collision.Collision;
import debris.DebrisManager;
import timeline.EntityTimeLineManager;

public abstract class AnimatedGameObject extends GameObject {

    public int standloop;
    public int attackloop;
    public float range;
    public float gravity;
    public float rangeY;
    public AnimationController additiveAnimation;
    public boolean isSolidBody;
    public float jumpSpeedX;
    public float jumpSpeedY;
    public float maxVelocityY = 0;
    public float movementAngle;
    public boolean canMoveForward;
    public int facingDirection = 1;
    public int movingDirection = 1;
    public boolean collidedWithAirstrike;
    public Collision collision;
    public boolean canPlayerIgnore = false;
    protected boolean canPlayerRide = false;
    public boolean isImmune;
    public boolean platform_canBeSkipped;
    public boolean platform_ignorePlayer;
    private DebrisManager debrisManager;
    public Tutorial showTutorial;
    boolean blockDeallocation = false;

    /**
     * facingDirection takes the sign of the configured x scale while scale keeps absolute values,
     * so a scale of {-2, 3} leaves scale (2, 3) and the flip only in facingDirection.
     */
    public AnimatedGameObject(int name, EntityData gameConfig) {
        super(gameConfig);
        this.facingDirection = MathUtil.sign(gameConfig.scale[0]);
        this.setScale(Math.abs(gameConfig.scale[0]), Math.abs(gameConfig.scale[1]));
        gameObject = this;
        ID = name;
    }

    /**
     * Used without entity data: no scale is set here and facingDirection is fixed at 1.
     */
    public AnimatedGameObject(int name) {
        this.gameObject = this;
        this.facingDirection = 1;
        this.ID = name;
    }

    /**
     * Returns null while no animation or skeleton is loaded, so callers such as getBoneForBubbles
     * must check the result; otherwise the lookup is delegated to the skeleton by bone name.
     */
    public final Bone findBone(String boneName) {
        Bone bone;
        if (this.animation != null && this.animation.skeletonAnimation != null) {
            bone = this.animation.skeletonAnimation.skeleton.b(boneName);
            return bone;
        } else {
            bone = null;
        }
        return bone;
    }

    public static void _deallocateStatic() {
    }

    public abstract boolean onCollision(AnimatedGameObject response);

    public abstract void resetGameObject();

    /**
     * blockDeallocation makes a nested call that reaches here during disposal return at once; it
     * is cleared at the end so a later teardown can run. Each part is disposed and then nulled, so
     * a second call finds nothing left to dispose.
     */
    public void _deallocateClass() {
        if (blockDeallocation)
            return;
        blockDeallocation = true;
        if (this.animation != null) {
            animation.dispose();
        }
        animation = null;
        if (this.additiveAnimation != null) {
            additiveAnimation.dispose();
        }
        additiveAnimation = null;
        if (collision != null) {
            collision.dispose();
        }
        collision = null;
        if (this.showTutorial != null) {
            this.showTutorial._deallocateClass();
        }
        this.showTutorial = null;

        super._deallocateClass();
        blockDeallocation = false;
    }

    /**
     * Strict overlap test with top below bottom in value, as updateObjectBounds sets them;
     * touching edges do not count. Example: right 10 against a rect whose left is 10 gives right >
     * left false, so no overlap.
     */
    public boolean areObjectBoundsInsideRect(Rect rect2) {
        return left < rect2.right && right > rect2.left && top < rect2.bottom && bottom > rect2.top;
    }

    public void clearCollisions() {
        if (this.collision != null && this.collision.shape != null) {
            this.collision.shape.contacts.clear();
        }

    }

    /**
     * Unlike _deallocateClass, the parts only release their resources and stay referenced; only
     * showTutorial is dropped.
     */
    public void deallocateGameObject() {
        if (this.animation != null) {
            this.animation.releaseResources();
        }

        if (this.collision != null) {
            this.collision.releaseResources();
        }

        if (this.additiveAnimation != null) {
            this.additiveAnimation.releaseResources();
        }

        if (this.collision != null) {
            this.collision.releaseResources();
        }
        this.showTutorial = null;

    }

    public void drawString(PolygonSpriteBatch g, String text, int yAdjust, Vector22 vector) {
        Bitmap.drawString(g, text, position.x, position.y + yAdjust, vector);
    }

    /**
     * Requires collision to be set; there is no null check here.
     */
    public boolean isCollisionWith(Collision other) {
        return this.collision.isCollidingWith(other);
    }

    /**
     * The same strict overlap test as areObjectBoundsInsideRect, applied to the pathWay rectangle;
     * the zero margins leave the edges unchanged.
     */
    public boolean isPathInMap(Rect rect) {
        return this.pathWay.left - 0 < rect.right && this.pathWay.right + 0 > rect.left && this.pathWay.top - 0 < rect.bottom && (double) (this.pathWay.bottom + 0) > rect.top;
    }

    /**
     * After the base class has handled the event, event id 10 becomes damage from otherObject
     * using that object's own damage value.
     */
    public void onExternalEvent(int eventID, GameObject otherObject) {
        super.onExternalEvent(eventID, otherObject);
        if (eventID == 10) {
            this.takeDamage(otherObject);
        }

    }

    /**
     * Only non-GUI entities on underwater levels whose skeleton has a bone named bubbles get a
     * Bubbles object, which is queued on the engine's newObjects list rather than run at once.
     */
    public void createBubblesObj() {
        if (!this.isGUIEntity) {
            if (LevelManager.isUnderwaterLevel()) {
                if (this.getBoneForBubbles() != null) {
                    Bubbles bubblesObject = new Bubbles(this, this.getBoneForBubbles());
                    GameEngine.getInstance().newObjects.add(bubblesObject);
                }
            }
        }
    }

    public Bone getBoneForBubbles() {
        return this.findBone("bubbles");
    }

    public void printSkeletonSounds() {
        if (this.animation != null && this.animation.skeletonAnimation != null) {
            this.animation.skeletonAnimation.printSounds();
        }

    }

    /**
     * Rewinds only the main animation's start frame; the additive animation is left as it is.
     */
    public void resetAnimations() {
        if (this.animation != null) {
            this.animation.startFrame = 0;
        }

    }

    public void resetEntity() {
        this.resetGameObject();
    }

    /**
     * Objects owned by a wave always update. Otherwise any of these keeps the object active: the
     * parent is in range, its path crosses the rect (checked only when the parent said no), the
     * owning timeline entity is in range, or its own bounds overlap. Example: parent ID -1 with no
     * path and no timeline leaves only the bounds test.
     */
    public boolean shouldUpdateObject(Rect boundingRect) {
        if (this.parentWave != null) {
            return true;
        } else {
            boolean shouldCollide = false;
            EntityTimeLineManager currentEntityTimeLineManager = this.currentEntityTimeLineManager;
            // A parent with ID -1 counts as no parent; parent itself must not be null here.
            if (this.parent.ID != -1) {
                shouldCollide = this.parent.shouldUpdateObject(boundingRect);
            }

            boolean isPathAffectingObject = false;
            if (!shouldCollide && this.pathWay != null) {
                isPathAffectingObject = this.isPathInMap(boundingRect);
            }

            boolean isTimeLineAffectingObjects = false;
            if (currentEntityTimeLineManager != null) {
                isTimeLineAffectingObjects = currentEntityTimeLineManager.entity.shouldUpdateObject(boundingRect);
            }

            return shouldCollide || isPathAffectingObject || isTimeLineAffectingObjects || this.areObjectBoundsInsideRect(boundingRect);
        }
    }

    /**
     * Does nothing until generateDebris has found at least one debris event and created the
     * manager.
     */
    public void spawnDebris(String name) {
        if (this.debrisManager != null) {
            this.debrisManager.spawn(name, this.animation);
        }
    }

    /**
     * Empty by default, so objects ignore damage unless a subclass overrides this.
     */
    public void takeDamage(GameObject bullet, float damage) {
    }

    public boolean allowTakeDamageFromKnife() {
        return true;
    }

    /**
     * Final, so every one-argument damage call uses the other object's damage field.
     */
    public final void takeDamage(GameObject otherObject) {
        this.takeDamage(otherObject, otherObject.damage);
    }

    /**
     * Needs both animation and collision to be set; bones are refreshed first, then the collision.
     */
    public void updateAnimAndCollOnReset() {
        this.animation.updateBone();
        this.collision.update();
    }

    /**
     * Skips the parent update and collision refresh when change, pY and pX are all zero; pA and cA
     * alone never trigger it. Example: (0, 0, 0, 45, 0) does nothing.
     */
    public void updateFromParent(float pX, float pY, float change, float pA, float cA) {
        if (change != 0.0F || !(pY == 0.0F) || !(pX == 0.0F)) {
            super.updateFromParent(pX, pY, change, pA, cA);
            if (this.collision != null) {
                this.collision.update();
            }
        }
    }

    /**
     * Builds a box centred on position, sized by the animation if present, else by the collision,
     * times the scale. Example: width 100, scaleX 2, x 300 gives left 200 and right 400. With
     * neither part, the old bounds stay.
     */
    public void updateObjectBounds() {
        if (this.animation != null) {
            left = position.x - this.animation.getWidth() * getScaleX() / 2.0F;
            right = position.x + this.animation.getWidth() * getScaleX() / 2.0F;
            top = position.y - this.animation.getHeight() * getScaleY() / 2.0F;
            bottom = position.y + this.animation.getHeight() * getScaleY() / 2.0F;
        } else if (this.collision != null) {
            left = position.x - (float) this.collision.getWidth() * getScaleX() / 2.0F;
            right = position.x + (float) this.collision.getWidth() * getScaleX() / 2.0F;
            top = position.y - (float) this.collision.getHeight() * getScaleY() / 2.0F;
            bottom = position.y + (float) this.collision.getHeight() * getScaleY() / 2.0F;
        }

    }

    /**
     * Registers every skeleton event whose name contains debris, passing the event's string value.
     * The manager is created on the first match, so objects without such events keep it null.
     * Requires a loaded skeleton animation.
     */
    public void generateDebris() {
        Iterator eventIt = animation.skeletonAnimation.skeleton.h().n().iterator();

        while (eventIt.hasNext()) {
            EventData event = (EventData) eventIt.next();
            if (event.getName().contains("debris")) {
                if (debrisManager == null) {
                    debrisManager = new DebrisManager();
                }

                debrisManager.addDebris(event.getString(), this.animation);
            }
        }
    }


}
