/*
 * Builds a map decoration backed by a Spine skeleton and keeps it drawn with a depth-based
 * parallax offset. The constructor creates the skeleton, reads map attributes into scale, locks,
 * depth, bounds and start animation, and then wraps the skeleton in a collision object. Each
 * frame, updateBody follows any parent bone, stores the position in cachedPosition and shifts the
 * skeleton by (camera centre − position) × parallaxFactor on each unlocked axis. The bounds
 * getters and the visibility tests apply the same offset. Switches and cinematic events toggle
 * visible and activated or change the playing animation, and drawBody draws only while the entity
 * is visible, activated, not hidden and not disabled.
 */
package com.taltavik.gamemanager.decorations;

import com.taltavik.debug.GameError;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.cinematic.Cinematic;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.Game;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.BlendMode;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.Animation;

public class DecorationAnimation extends Entity {
    public boolean lockX;
    public boolean lockY;
    public boolean rotateWithParent;
    public float width;
    public float height;
    public SkeletonResources skeletonResources;
    public float parallaxFactor = 0f;
    public Point cachedPosition;

    public DecorationAnimation(SkeletonResources skeletonResources, EntityMapInfo mapInfo) {
        super(mapInfo);
        this.typeId = 99913;
        // cachedPosition is created before anything else reads it, because the parallax and
        // visibility tests measure from it rather than from position.
        cachedPosition = new Point(position);
        // createSkeleton must run first: initFromMapInfo and createCollision both read animation
        // and its skeleton.
        createSkeleton(skeletonResources);
        initFromMapInfo(skeletonResources, mapInfo);

        createCollision();

        String hideCondition = mapInfo.attributes.get("hideCondition");
        if (hideCondition != null) {
            Utility.splitString(hideCondition, "\\|");
        }
        if (mapInfo.attributes.containsKey("mixing")) {
            parseMixing(mapInfo.attributes.get("mixing"));
        }
        // Only the sign of the horizontal map scale is kept here, because initFromMapInfo stores
        // the absolute value as the scale. A scale[0] of -2 gives scale 2 and loopCount -1, and
        // loopCount -1 flips the skeleton on X in applySkeletonState and onTimelineStart.
        loopCount = Utility.signWithZero(mapInfo.scale[0]);
        // This runs after initFromMapInfo, so the "visible" attribute overrides the visible value
        // that the "activate" attribute set there.
        visible = Boolean.parseBoolean(mapInfo.attributes.getOrDefault("visible", "true"));
        ignoreDeltaTime = Boolean.parseBoolean(mapInfo.attributes.getOrDefault("ignoreDeltaTime", "false"));
    }

    public CollisionSpine collision;
    public boolean disabled;
    public boolean ignoreParentScale;
    public boolean ignoreDeltaTime;
    public boolean visible;

    @Override
    public void release2() {
        // The flag stops a nested release call from freeing the same resources again while a
        // release is in progress. It is reset at the end, so a later call runs again.
        if (disposing) return;
        disposing = true;
        if (animation != null)
            animation.deallocate();
        animation = null;

        if (skeletonResources != null)
            skeletonResources.dispose();
        skeletonResources = null;

        if (cachedPosition != null)
            cachedPosition.dispose();
        cachedPosition = null;

        if (collision != null)
            collision.dispose();
        collision = null;
        super.release2();
        disposing = false;
    }

    @Override
    public float getLeft() {
        // Parallax offset example: camera centre x 600, position x 400, parallaxFactor -0.5 gives
        // ex = 200 × -0.5 = -100, so the left edge moves 100 left. With lockX the offset is 0.
        float ex = (PolygonMap.cameraRect.getCenterX() - position.x) * (lockX ? 0 : parallaxFactor);
        return left + ex;
    }

    @Override
    public float getTop() {
        float oy = ((PolygonMap.cameraRect.getCenterY() - position.y) * (lockY ? 0 : parallaxFactor));
        return top + oy;
    }

    @Override
    public float getRight() {
        float ex = (PolygonMap.cameraRect.getCenterX() - position.x) * (lockX ? 0 : parallaxFactor);
        return right + ex;
    }

    @Override
    public float getBottom() {
        float oy = ((PolygonMap.cameraRect.getCenterY() - position.y) * (lockY ? 0 : parallaxFactor));
        return bottom + oy;
    }

    public void activate() {
        visible = true;
        activated = true;
        setAnimation(null, mapInfo);
    }

    /**
     * Sets the same mix time for every ordered pair of the skeleton's animations, each animation
     * to itself included, so N animations make N×N setMix calls. Text that is not a number throws
     * NumberFormatException.
     */
    public final void applyMixToAll(String duration) {
        float mixDuration = Float.parseFloat(duration);
        Array animationDatas = animation.spineSkeleton.skeleton.getData().getAnimations();
        for (int f = 0; f < animationDatas.size; f++) {
            Animation fromAnimation = (Animation) animationDatas.get(f);
            for (int s = 0; s < animationDatas.size; s++) {
                Animation toAnimation = (Animation) animationDatas.get(s);
                animation.spineSkeleton.animationState.getData().setMix(fromAnimation, toAnimation, mixDuration);
            }
        }
    }

    public void createCollision() {
        collision = new CollisionSpine(animation.spineSkeleton.skeleton);
    }

    public void deactivate() {
        visible = false;
        activated = false;
    }

    /**
     * Tests overlap against the extents of the path, not the entity bounds. Y grows downward, so
     * minY is compared with the rect's bottom and maxY with its top.
     */
    public boolean intersectsBounds(Rect rect) {
        return path.minX < rect.getLeft() + rect.getScaledWidth() &&
                path.maxX > rect.getLeft() &&
                path.minY < rect.getBottom() &&
                path.maxY > rect.getTop();
    }

    public void createSkeleton(SkeletonResources skeletonResources) {
        this.skeletonResources = skeletonResources;
        // If skeleton creation throws, the exception is swallowed (printed only with debug
        // logging) and animation keeps its previous value.
        try {
            SpineSkeleton skeleton = new SpineSkeleton(this, skeletonResources);
            animation = new SkeletonAnimation(this, skeleton);
            animation.spineSkeleton.skeletonPath = skeletonResources.skeletonPath;
        } catch (Exception e) {
            if (Game.isDebugLogging) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean isVisibleIn(Rect cameraRect) {
        // Uses cachedPosition from the last updateBody, and the centre of the given rect rather
        // than the global camera. GUI entities always count as visible.
        float ex = (cameraRect.getCenterX() - cachedPosition.x) * (lockX ? 0 : parallaxFactor);
        float ey = (cameraRect.getCenterY() - cachedPosition.y) * (lockY ? 0 : parallaxFactor);

        return isGUIEntity || (left + ex < cameraRect.right && right + ex > cameraRect.left &&
                top + ey < cameraRect.bottom && bottom + ey > cameraRect.top);
    }

    public void drawSkeleton2(PolygonSpriteBatch collisionRenderer, Point cPosition) {
        SpineSkeleton.drawAtPoint(collisionRenderer, animation.spineSkeleton.skeleton, cPosition);
        // The colour is set after drawing, so it takes effect on the next draw.
        if (boundingBox != null)
            animation.spineSkeleton.skeleton.setColor(boundingBox);
    }

    public final void initFromMapInfo(SkeletonResources skeletonResources, EntityMapInfo mapInfo) {
        setScale(Math.abs(mapInfo.scale[0]), Math.abs(mapInfo.scale[1]));

        // Only the exact lowercase text "true" enables a lock, while Boolean.parseBoolean on the
        // next line ignores case.
        lockX = mapInfo.attributes.getOrDefault("lockX", "false").equals("true");
        lockY = mapInfo.attributes.getOrDefault("lockY", "false").equals("true");
        rotateWithParent = !Boolean.parseBoolean(mapInfo.attributes.getOrDefault("dontRotateWithParentBone", "false"));

        // The start animation is played before updateSize, so width and height come from its posed
        // bounds.
        setAnimation(skeletonResources, mapInfo);
        hasAdditiveBlend();
        updateSize();

        // Bounds are centred on the map position. Width 100, scale 2 and x 300 give left 200 and
        // right 400.
        left = mapInfo.position[0] - width / 2 * Math.abs(mapInfo.scale[0]);
        right = mapInfo.position[0] + width / 2 * Math.abs(mapInfo.scale[0]);
        top = mapInfo.position[1] - height / 2 * Math.abs(mapInfo.scale[1]);
        bottom = mapInfo.position[1] + height / 2 * Math.abs(mapInfo.scale[1]);

        if (mapInfo.attributes.containsKey("moveWithPlayer"))
        {
            // moveWithPlayer overrides the depth z in both mapInfo and position. That z drives the
            // bounds widening and parallaxFactor below.
            mapInfo.position[2] = Float.parseFloat(mapInfo.attributes.get("moveWithPlayer"));
            position.z = mapInfo.position[2];

        }

        ignoreParentScale = Boolean.parseBoolean(mapInfo.attributes.getOrDefault("ignoreParentBoneScale", "false"));

        //get the frameRate if overridden
        if (mapInfo.attributes.containsKey("frameRate")) {
            int frameRate = Integer.parseInt(mapInfo.attributes.get("frameRate"));
        }

        //bounds fixes for moveWithPlayer = z
        if (Math.abs(mapInfo.position[2]) <= 1000) {
            // Each side grows by |z|/(1000−|z|) × (GameManager.frameRate × 2.2 + scaled width)/2.
            // At z = 500 the factor is 1, so the full half-sum is added; at z = 0 nothing changes.
            float deltaX = (Math.abs(mapInfo.position[2]) / (1000 - Math.abs(mapInfo.position[2]))) * ((GameManager.frameRate * 2.2f) + width * getScaleX()) / 2;
            left -= deltaX;
            deltaX = (Math.abs(mapInfo.position[2]) / (1000 - Math.abs(mapInfo.position[2]))) * ((GameManager.frameRate * 2.2f) + width * getScaleX()) / 2;
            right += deltaX;

            float deltaY = (Math.abs(mapInfo.position[2]) / (1000 - Math.abs(mapInfo.position[2]))) * ((GameManager.screenHeight * 2.2f) + height * getScaleY()) / 2;
            top -= deltaY;
            deltaY = (Math.abs(mapInfo.position[2]) / (1000 - Math.abs(mapInfo.position[2]))) * ((GameManager.screenHeight * 2.2f) + height * getScaleY()) / 2;
            bottom += deltaY;
        }

        // Depths of 20 or less get no parallax. At z = 500 parallaxFactor is -0.5, and at z = -500
        // it is 0.5.
        if (Math.abs(mapInfo.position[2]) > 20) {
            parallaxFactor = -mapInfo.position[2] / 1000;
        } else {
            parallaxFactor = 0;
        }

        // An exact "true" (the default) starts the entity active and visible.
        visible = activated = mapInfo.attributes.getOrDefault("activate", "true").equals("true");
    }

    /**
     * Replaces the map-derived, widened bounds with the animation's current bounds.
     */
    public void onReady() {
        left = animation.bounds.getLeft();
        top = animation.bounds.getTop();
        bottom = animation.bounds.getBottom();
        right = animation.bounds.getRight();
    }

    public void setSkeletonPosition(float posX, float posY, float parallaxX, float parallaxY) {
        // The parallax shift moves only the skeleton; the entity's position stays unshifted.
        animation.spineSkeleton.skeleton.setX(posX + parallaxX);
        animation.spineSkeleton.skeleton.setY(posY + parallaxY);
    }

    @Override
    public void handleCinematicEvent(String scriptId, String[] args, Cinematic cinematic) {
        super.handleCinematicEvent(scriptId, args, cinematic);
        if ("visible".equals(scriptId)) {
            // args[1] is read, so a "visible" event needs at least two arguments. Its id match is
            // case-sensitive, unlike activate and deactivate.
            visible = Boolean.parseBoolean(args[1]);
        }
        if (scriptId.equalsIgnoreCase("activate")) {
            activate();
        } else if (scriptId.equalsIgnoreCase("deactivate")) {
            deactivate();
        }
    }

    @Override
    public void readCinematicUpdateType(EntityMapInfo entityMapInfo) {
        // A null attribute and "updateAnimationAndCollision" both select 0. Any other value leaves
        // the current type unchanged.
        String string = entityMapInfo.attributes.getOrDefault("cinematicUpdateType", null);
        if (string == null) {
            setCinematicUpdateType(0);
        } else if (string.equalsIgnoreCase("updateAnimationAndCollision")) {
            setCinematicUpdateType(0);

        } else if (string.equalsIgnoreCase("updatePhysics")) {
            setCinematicUpdateType(1);
        }
    }

    @Override
    public void setSkeletonTime(float deltaTime) {
        // With ignoreDeltaTime set, the base time step is skipped entirely.
        if (ignoreDeltaTime) {
            return;
        }
        super.setSkeletonTime(deltaTime);
    }

    @Override
    public void handleAnimationEvent(int trackIndex, float time, String eventName) {
    }

    @Override
    public void handleEvent(int eventId) {
    }

    /**
     * Sets isPaused when any slot's blend value equals BlendMode.additive. It stops at the first match
     * and never clears the flag.
     */
    public void hasAdditiveBlend() {
        Array slots = animation.spineSkeleton.skeleton.getSlots();
        for (int slot = 0; slot < slots.size; slot++) {
            if (((Slot) slots.get(slot)).getData().getBlendMode() == BlendMode.additive) {
                isPaused = true;
                break;
            }
        }
    }

    @Override
    public void onReset() {
    }

    @Override
    public void onTimelineStart() {
        // Pushes flip, scale and rotation onto the root bone, as applySkeletonState does, but
        // without updating the skeleton.
        animation.spineSkeleton.skeleton.setFlipX(loopCount == -1);
        animation.spineSkeleton.skeleton.getRootBone().setScaleX(getScaleX());
        animation.spineSkeleton.skeleton.getRootBone().setScaleY(getScaleY());
        animation.spineSkeleton.skeleton.getRootBone().setRotation(rotation);
    }

    @Override
    public void onTimelineEnd() {
        // Takes the parent bone's world position, and its rotation and scale unless disabled by
        // the flags, as updateBody does.
        if (parentBone != null) {
            position.x = parentBone.getWorldX();
            position.y = parentBone.getWorldY();
            if (rotateWithParent) {
                rotation = parentBone.getRotation();
            }
            if (!ignoreParentScale) {
                setScale(parentBone.getScaleX(), parentBone.getScaleY());
            }
        }
    }

    @Override
    public void onTick() {
    }

    @Override
    public void onSwitchFloat(Switch_v2 triggeringSwitch, String data, float floatValue) {
        if (data.equalsIgnoreCase("visible")) {
            // Only exactly 1 makes the entity visible. For "activate", values other than 0 and 1
            // do nothing.
            visible = (floatValue == 1);
        }
        if (data.equalsIgnoreCase("remove")) {
            setRemoved(floatValue == 1);
        } else if (data.equalsIgnoreCase("activate")) {
            if (floatValue == 1) {
                activate();
            } else if (floatValue == 0) {
                deactivate();
            }
        }
    }

    @Override
    public void onSwitchString(Switch_v2 triggeringSwitch, String name, String text) {
        if (name.equalsIgnoreCase("visible")) {
            this.visible = text.equalsIgnoreCase("true");
        } else if (name.equalsIgnoreCase("defaultAnim")) {
            // Only stores the name. It is played the next time setAnimation reads mapInfo, for
            // example through activate().
            mapInfo.attributes.put("animToSet", text);
        } else if (name.equals("animToSet")) {
            // The text has the form "name*priority": "run*3" plays "run" looping at priority 3,
            // and "run" alone uses priority -1.
            String[] split = text.split("\\*");
            String animToSet = split[0];
            int priority = split.length == 1 ?
                    -1 : Integer.parseInt(split[1]);
            animation.play(PlatformService.hashString(animToSet), true, priority);
        }
    }

    public boolean activated;

    @Override
    public void moveWithParent(float tx, float ty, float deltaAngle, float parentScaleX, float parentScaleY) {
        // Children on a bone skip this, because updateBody sets their position from the bone.
        if (parentBone != null) {
            return;
        }
        // The position is saved before it moves, so the last position is the one before this step.
        saveLastPosition();
        position.x += tx;
        position.y += ty;

        float ax = Utility.affineX(parent.position.x, parent.position.y, position.x, position.y, parentScaleX, parentScaleY);
        float ay = Utility.affineY(parent.position.x, parent.position.y, position.x, position.y, parentScaleX, parentScaleY);
        // Adding ax − position.x simply sets position.x to ax, and likewise for y.
        position.x += ax - position.x;
        position.y += ay - position.y;
        rotation += deltaAngle;

        // The spatial grid is updated only when a map instance exists and the entity has a
        // gameObject.
        if (PolygonMap.getInstance() != null && gameObject != null) {
            PolygonMap.getInstance().grid.updateEntity(this);
        }
        updateChildrenTransform();

    }

    public final void parseMixing(String mixingString) {
        // The format is "from,to,seconds" entries joined by "|", or "all,seconds". An "all" entry
        // ends parsing, so entries after it are ignored; malformed entries are reported with the
        // entity name and skipped.
        String[] mixes = mixingString.split("\\|");
        for (int i = 0; i < mixes.length; i++) {
            String mix[] = mixes[i].split(",");
            if (mix.length == 3) {
                animation.spineSkeleton.setMixByName(mix[0], mix[1], Float.parseFloat(mix[2]));
            } else if (mix.length == 2 && mix[0].equals("all")) {
                applyMixToAll(mix[1]);
                break;
            } else {
                GameError.report("Error in Mixing: " + name);
            }
        }
    }

    public void setAnimation(SkeletonResources skeletonResources, EntityMapInfo mapInfo) {
        // A missing or empty attribute falls back to "default".
        String animToSet = mapInfo.attributes.getOrDefault("animToSet", "default");
        animToSet = animToSet.equals("") ? "default" : animToSet;
        try {
            // The animation plays without looping at priority -1. If the name is unknown, the
            // IllegalArgumentException path retries with "default".
            animation.play(PlatformService.hashString(animToSet), false, -1);
            animation.update();
        } catch (IllegalArgumentException e) {
            try {
                animation.play(PlatformService.hashString("default"), false, -1);
                animation.update();
            } catch (IllegalArgumentException e2) {
                //this can only occur if the skeletonResources don't have a default animation
            }
        }
    }

    public void updateSize() {
        // Y grows downward, so height is bottom minus top.
        width = animation.bounds.getRight() - animation.bounds.getLeft();
        height = animation.bounds.getBottom() - animation.bounds.getTop();
    }

    public int loopCount;
    public int updateCount = 0;
    public boolean disposing = false;

    public void applySkeletonState()
    {
        animation.spineSkeleton.skeleton.setFlipX(loopCount == -1);

        animation.spineSkeleton.skeleton.getRootBone().setScaleX(getScaleX());
        animation.spineSkeleton.skeleton.getRootBone().setScaleY(getScaleY());
        animation.spineSkeleton.skeleton.getRootBone().setRotation(rotation);
        // The skeleton is updated after the root bone is set, so this frame's pose uses the new
        // flip, scale and rotation. The offset uses the position without parallax.
        animation.spineSkeleton.update();
        animation.setOffset(position.x, position.y);
        // Collision follows the skeleton here only for GUI entities.
        if(isGUIEntity && collision != null)
        {
            collision.update();
        }
    }

    @Override
    public boolean isInsideRect(Rect rect) {
        float ex = (rect.getCenterX() - cachedPosition.x) * (lockX ? 0 : parallaxFactor);
        float ey = (rect.getCenterY() - cachedPosition.y) * (lockY ? 0 : parallaxFactor);

        // Tests a width × height box centred on cachedPosition, shifted by parallax measured from
        // this rect's centre. GUI entities always pass.
        return isGUIEntity || (cachedPosition.x - width / 2 + ex < rect.right && cachedPosition.x + width / 2 + ex > rect.left && cachedPosition.y - height / 2 + ey < rect.bottom && cachedPosition.y + height / 2 + ey > rect.top);
    }

    @Override
    public void updateBody() {

        // An inactive entity neither follows its bone nor updates its skeleton.
        if (!activated) {
            return;
        }

        if (parentBone != null) {
            position.x = parentBone.getWorldX();
            position.y = parentBone.getWorldY();
            if (rotateWithParent) {
                rotation = parentBone.getRotation();
            }
            if (!ignoreParentScale) {
                setScale(parentBone.getScaleX(), parentBone.getScaleY());
            }
        }

        //Parallax calculations
        cachedPosition.x = position.x;
        cachedPosition.y = position.y;
        // The offset is measured from the CameraController centre, while the bounds getters use
        // PolygonMap.cameraRect.
        float moveX = (CameraController.getCenterX() - cachedPosition.x) * (lockX ? 0 : parallaxFactor);
        float moveY = (CameraController.getCenterY() - cachedPosition.y) * (lockY ? 0 : parallaxFactor);
        // updateCount counts only updates that run while active.
        updateCount++;
        // Positioning must come before applySkeletonState, which updates the skeleton and sets the
        // animation offset.
        setSkeletonPosition(cachedPosition.x, cachedPosition.y, moveX, moveY);
        applySkeletonState();
    }

    @Override
    public void drawBody(PolygonSpriteBatch collisionRenderer, Point cPosition) {
        if (visible && !isHidden && activated && !disabled) {
            drawSkeleton2(collisionRenderer, cPosition);
        }
    }
}
