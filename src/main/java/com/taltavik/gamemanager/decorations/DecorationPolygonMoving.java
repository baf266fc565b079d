/*
 * Moves a polygon decoration each frame and drags along any players standing on its collision
 * polygon. updateBody records the pose as previousX, previousY and previousAngle before anything
 * moves. It then runs the inherited update, the optional camera follow, the rotation step chosen
 * by motionType, the path step, and the parent-bone snap. Only after these does it carry riders
 * and move the collision polygon by the whole frame's change. Switch messages change speed,
 * angles, rest position and sound at runtime. A separate sound state machine starts and stops a
 * clip on delays, on screen entry and exit, and on volume changes.
 */
package com.taltavik.gamemanager.decorations;

import com.taltavik.debug.Debug;
import com.taltavik.debug.GameError;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.camera.CameraEventListerner;
import com.taltavik.gamemanager.collisions.Collision;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Sound;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

/**
 * Registered as a camera listener only in the constructor, and only when the map attribute
 * followCamera is true there.
 */
public class DecorationPolygonMoving extends DecorationPolygon implements CameraEventListerner {

    /**
     * True only while release2 runs, so a nested call made during disposal returns at once instead
     * of disposing the same objects twice.
     */
    public boolean isDisposing = false;
    /**
     * Last per-frame step before the skeletonSpeed factor: speedScale times the path velocity,
     * written by applyVelocity.
     */
    public float velocityX, velocityY;
    public CollisionPoly collisionPoly;
    /**
     * Chooses the rotation step in updateMotion: 1 sweeps between two angles, 2 turns until a
     * limit, 4 faces the path direction (or spins freely without a path), and any other value
     * spins freely.
     */
    public int motionType;

    /**
     * Nonzero selects the float sweep with timed pauses, zero the integer sweep without pauses;
     * setSweepMode also uses it as the cycleTimer duration.
     */
    public int sweepMode;
    /**
     * lastAngle2 and sweepLimit are the two sweep ends; when the angle reaches sweepLimit the two
     * swap and the angular velocity flips sign.
     */
    public int lastAngle2;
    public int sweepLimit;
    public float angularVelocity;
    public Timer cycleTimer;
    /**
     * In the float steppers a pause starts when the normalized angle modulo wavePeriod is below
     * one angular step.
     */
    public float wavePeriod;
    public float baseAngle;
    /**
     * Pose at the start of the frame; syncCollisionPoly and carryRiderAlongPath measure the
     * frame's motion against these.
     */
    public float previousX, previousY;
    public float previousAngle;
    public float speed;
    /**
     * lockX2 and lockY2 drop one axis of a parent move, rotationLocked drops the parent's
     * rotation, and movementLocked ignores parent moves entirely.
     */
    public boolean lockX2, lockY2;
    public boolean rotationLocked;
    public boolean movementLocked;
    /**
     * Reference speed from setSpeedScale; setSpeedFactor always scales from it, so repeated
     * factors replace each other instead of compounding.
     */
    public float baseSpeed;

    public boolean followCamera, followCameraX, followCameraY;
    /**
     * cameraRefX/Y hold the camera width and height at capture time, and zero doubles as "not
     * captured yet"; the offsets are camera position minus own position at that moment.
     */
    public float cameraRefX, cameraOffsetX;
    public float cameraRefY, cameraOffsetY;

    // Sound fields
    public int soundId;
    /**
     * -1 means no clip has been started, and updateSoundTimers skips its volume and resume work
     * until a handle exists.
     */
    public long soundHandle = -1L;
    public int soundPlayType;
    public int soundStopType;
    public int soundLoopCount;
    public float soundVolume;
    public Timer soundDelayTimer;

    // Sound type constants
    public int enterScreenType = 1;
    public int switchSoundType = 2;
    public int exitScreenType = 1;
    public int noStopType = 2;
    public int pathDirection;

    /**
     * Rest position that onReset copies into position; the posX and posY switches write it, with
     * posY stored negated.
     */
    public Point targetPoint = new Point();
    public boolean wasVisible;
    /**
     * Set when a playing clip is stopped by stopAll or by its volume reaching zero;
     * updateSoundTimers restarts it only for looping clips once the volume is positive again.
     */
    public boolean soundPendingResume;
    public boolean timelineActive;
    /**
     * Vertical vertex shift already added in onTimelineEnd, kept so each call adds only the change
     * since the previous one.
     */
    private float appliedVertexShiftY;
    /**
     * Counts frames while a clip handle exists; the volume is refreshed when it passes 30, so once
     * every 31 frames.
     */
    public int frameCounter;
    public int maxAngle;
    public boolean hasMaxAngle;

    /**
     * Sound config is read before the camera setup. The follow axes default to true, and the
     * decoration starts visible unless the "hide" attribute is true.
     */
    public DecorationPolygonMoving(EntityMapInfo em) {
        super(em);
        typeId = 9991;
        wasVisible = false;
        loadSoundConfig(em);

        followCamera = Boolean.parseBoolean(em.attributes.getOrDefault("followCamera", "false"));
        if (followCamera) {
            followCameraX = Boolean.parseBoolean(em.attributes.getOrDefault("followCameraX", "true"));
            followCameraY = Boolean.parseBoolean(em.attributes.getOrDefault("followCameraY", "true"));
            CameraController.addListener(this);
        }
        setVisible(!Boolean.parseBoolean(em.attributes.getOrDefault("hide", "false")));
    }

    @Override
    public void release2()
    {
        // Re-entrancy guard; the flag is cleared again at the end so a later release2 proceeds
        // normally.
        if(isDisposing){
            return ;
        }
        isDisposing = true;
        if(collisionPoly != null)
        {
                collisionPoly.dispose();
        }
        // Fields are nulled after disposal so the same objects are not disposed again by another
        // release2.
        collisionPoly = null;

        if (this.targetPoint != null)
        {
            this.targetPoint.dispose();
        }
        this.targetPoint = null;

        if(this.cycleTimer!=null)
        {
            this.cycleTimer.clearBusy();
        }
        this.cycleTimer = null;
        if(this.soundDelayTimer!=null)
        {
            this.soundDelayTimer.clearBusy();
        }
        this.soundDelayTimer = null;
        super.release2();
        isDisposing=false;

    }

    @Override
    public boolean collidesWith(Collision other) {
        // Delegates to the collision polygon, so this needs collisionPoly attached first.
        return collisionPoly.overlaps(other);
    }

    @Override
    public void onReset() {
        // saveLastPosition runs while position still holds the old value, before the jump back to
        // the rest pose.
        saveLastPosition();
        rotation = baseAngle;
        position.x = targetPoint.x;
        position.y = targetPoint.y;
        if (collisionPoly != null) {
            // setPosition places the polygon absolutely here, unlike the delta-based move used
            // during normal frames.
            collisionPoly.setPosition(position.x, position.y);
        }
        if (path != null) {
            // The path is restarted for this decoration with -1 as its second argument, so path
            // motion begins again from the reset pose.
            path.reset(this, -1);
        }
        updateChildrenTransform();
    }

    /**
     * Adds the offset to the player's centre (feet position plus half the collision height). It
     * rotates that centre around the decoration's position by angle, then subtracts the half
     * height again, so the player turns about its middle rather than its feet.
     */
    public final void carryRiderByOffset(Player player, float targetX, float targetY, float angle) {
        targetX += player.position.x;
        targetY = player.position.y + targetY + player.collision.getHeight() / 2.0f;
        float newX = Utility.rotatedX(position.x, position.y, targetX, targetY, angle);
        float newY = Utility.rotatedY(position.x, position.y, targetX, targetY, angle) - player.collision.getHeight() / 2.0f;
        player.setPositionOnPlatform(newX, newY);
    }

    public final void carryRidersByDelta(float dx, float dy, float angle) {
        // Riders are the players the collision polygon currently lists; with no polygon or an
        // empty list nothing moves.
        if (collisionPoly != null && collisionPoly.players.size() > 0) {
            Iterator<Player> it = collisionPoly.players.iterator();
            while (it.hasNext()) {
                carryRiderByOffset(it.next(), dx, dy, angle);
            }
        }
    }

    /**
     * The frame's translation is added to the player's centre. The result is rotated around the
     * new position by the frame's angle change, rotation minus previousAngle, and then converted
     * back to a feet position.
     */
    public final void carryRiderAlongPath(Player player) {
        // Only a positive y change larger than the player's maxPlatformDeltaY skips the carry;
        // such a frame leaves the rider where it is instead of dragging it.
        if (position.y - previousY > player.maxPlatformDeltaY) {
            return;
        }
        float targetX = player.position.x + (position.x - previousX);
        float targetY = player.position.y + (position.y - previousY);
        targetY += player.collision.getHeight() / 2;
        float newX = Utility.rotatedX(position.x, position.y, targetX, targetY, rotation - previousAngle);
        float newY = Utility.rotatedY(position.x, position.y, targetX, targetY, rotation - previousAngle) - player.collision.getHeight() / 2;
        player.setPositionOnPlatform(newX, newY);
    }

    public final void carryRidersAlongPath() {
        if (collisionPoly != null && collisionPoly.players.size() > 0) {
            Iterator<Player> it = collisionPoly.players.iterator();
            while (it.hasNext()) {
                carryRiderAlongPath(it.next());
            }
        }
    }

    /**
     * Edge-triggered: the enter and exit hooks fire only when visibility in PolygonMap.paintRect
     * changes. Because wasVisible starts false, the first visible frame counts as an entry.
     */
    public final void updateVisibilitySound() {
        if (wasVisible) {
            boolean stillVisible = isVisibleIn(PolygonMap.paintRect);
            if (!stillVisible) {
                stopSoundOnExit();
                wasVisible = false;
            }
        } else {
            boolean nowVisible = isVisibleIn(PolygonMap.paintRect);
            if (nowVisible) {
                playSoundOnEnter();
                wasVisible = true;
            }
        }
    }

    public final void updateSoundTimers() {
        // The delay timer advances by skeletonSpeed; when it reports completion it is stopped so
        // the clip plays once per startSound call.
        if (soundDelayTimer != null && soundDelayTimer.advance(skeletonSpeed)) {
            soundDelayTimer.stop();
            playOnceSound();
        }
        if (soundHandle != -1L) {
            frameCounter++;
            if (frameCounter > 30) {
                updateSoundVolume();
                frameCounter = 0;
            }
            // Only looping clips (soundLoopCount -1) resume, and only while the effective volume
            // soundVolume * volumeScale is above zero.
            if (soundPendingResume && soundLoopCount == -1 && soundVolume * volumeScale > 0.0f) {
                startSound();
                soundPendingResume = false;
            }
        }
    }

    public final void stepSweep() {
        // Any nonzero sweepMode picks the float sweep with pauses; zero picks the integer sweep.
        if (sweepMode != 0) {
            stepSweepAngle();
        } else {
            stepSweepAngleInt();
        }
    }

    public final void updateMotion() {
        // Stored before any rotation step, so carryRiderAlongPath sees exactly this frame's angle
        // change.
        previousAngle = rotation;
        switch (motionType) {
            case 1: {
                stepSweep();
                break;
            }
            case 2: {
                stepLimitedAngle();
                break;
            }
            case 4: {
                // With motionType 4 but no path, the break is skipped and the decoration spins
                // freely like the default case.
                if (path != null) {
                    rotateTowardPath();
                    break;
                }
                stepAngularMotion();
                break;
            }
            default: {
                stepAngularMotion();
            }
        }
    }

    public final void updatePathMovement() {
        // speedScale eases toward speed by the player's speedLerpFactor each frame, so a speed
        // switch ramps in over several frames instead of jumping.
        speedScale = Utility.lerp(speedScale, speed, ViewGameplay.playerQuery.getPlayer().speedLerpFactor);
        if (path != null) {
            velocity = path.getNextVelocity(position, velocity, speedScale, pathDirection);
        }
        // Runs even without a path, moving by whatever velocity is already stored.
        applyVelocity();
    }

    public final void initCameraReference() {
        // Each axis is captured once, on the first follow frame; until then onCameraUpdate does
        // nothing because both references are zero.
        if (cameraRefY == 0.0f) {
            cameraRefY = CameraController.getHeight();
            cameraOffsetY = CameraController.getPosY() - position.y;
        }
        if (cameraRefX == 0.0f) {
            cameraRefX = CameraController.getWidth();
            cameraOffsetX = CameraController.getPosX() - position.x;
        }
    }

    @Override
    public void propagateUpdate() {
        super.propagateUpdate();
    }

    /**
     * previousX and previousY are taken before the inherited update and the camera follow. That
     * way syncCollisionPoly and carryRidersAlongPath move the polygon and riders by the whole
     * frame's displacement. The parent bone position is applied before the riders and collision
     * polygon are synced.
     */
    @Override
    public void updateBody() {
        previousX = position.x;
        previousY = position.y;

        super.updateBody();

        // The captured offset is scaled by the camera's size change. For example, with an offset
        // of 100 captured at width 800, a width of 1600 gives 200 and x becomes camera x minus
        // 200. No follow happens while the camera is frozen.
        if (followCamera && !CameraController.isFrozen()) {
            initCameraReference();
            if (followCameraX) {
                float newCameraX = CameraController.getWidth() / cameraRefX * cameraOffsetX;
                position.x = CameraController.getPosX() - newCameraX;
            }
            if (followCameraY) {
                float newCameraY = CameraController.getHeight() / cameraRefY * cameraOffsetY;
                position.y = CameraController.getPosY() - newCameraY;
            }
        }

        // Rotation is stepped before the path move, and both come before the rider carry and
        // polygon sync that read their results.
        updateMotion();
        updatePathMovement();
        // A parent bone overrides every position change made earlier in this frame.
        if (parentBone != null) {
            position.x = parentBone.getWorldX();
            position.y = parentBone.getWorldY();
        }
        carryRidersAlongPath();
        syncCollisionPoly();
        updateSoundTimers();
        // Visibility is tested after bounds have moved, so enter and exit sounds follow this
        // frame's position.
        updateVisibilitySound();
    }

    @Override
    public void onCameraUpdate() {
        // Uses the same scaled-offset formula as updateBody, but only once both camera references
        // have been captured.
        if (followCamera && cameraRefX != 0.0f && cameraRefY != 0.0f) {
            float newCameraX = CameraController.getWidth() / cameraRefX * cameraOffsetX;
            if (this.position == null) {
                this.position = new Point();
            }
            if (followCameraX) {
                this.position.x = CameraController.getPosX() - newCameraX;
            }
            float refY = CameraController.getHeight();
            float newCameraY = refY / cameraRefY * cameraOffsetY;
            if (followCameraY) {
                this.position.y = CameraController.getPosY() - newCameraY;
            }
            // The bounds are refreshed at once so culling sees the camera-driven position before
            // the next body update.
            updateBounds();
        }
    }

    @Override
    public void onReady() {
        updateBounds();
    }

    public final boolean isPathInRect(Rect rect) {
        // Overlap test of the path's bounding box against rect: horizontally against left plus
        // scaled width, vertically with the path's minY below rect bottom and maxY above rect top.
        return path.minX < rect.getLeft() + rect.getScaledWidth() && path.maxX > rect.getLeft()
                && path.minY < rect.getBottom() && path.maxY > rect.getTop();
    }

    public final void updateBounds() {
        // A missing position or bounds array is only logged; a null position would still fail in
        // the lines below.
        if (position == null || bounds == null) {
            Debug.log("nullPointer: " + this + ", pos: " + position + ", bounds: " + bounds, (short) 1);
        }
        if (bounds == null) {
            // Without a bounds array, a 200-unit square centred on the position stands in.
            left = position.x - 100;
            right = position.x + 100;
            top = position.y - 100;
            bottom = position.y + 100;
        } else {
            // The bounds array holds offsets in the order left, top, right, bottom.
            left = position.x + bounds[0];
            right = position.x + bounds[2];
            top = position.y + bounds[1];
            bottom = position.y + bounds[3];
        }
        // When a collision polygon exists its extents replace both boxes above, so culling matches
        // the rotated shape.
        if (collisionPoly != null) {
            left = collisionPoly.minX;
            right = collisionPoly.maxX;
            top = collisionPoly.minY;
            bottom = collisionPoly.maxY;
        }
    }

    @Override
    public boolean isInsideRect(Rect rect) {
        boolean moved = false;
        // A parent whose typeId is -1 is not asked; if the parent is inside, the result is true
        // without checking the path or timeline.
        if (parent.typeId != -1) {
            moved = parent.isInsideRect(rect);
        }
        boolean pathInRect = (!moved && path != null) ? isPathInRect(rect) : false;
        if (moved) {
            return true;
        }
        boolean timelineInRect = false;
        if (timeLineManager != null) {
            timelineInRect = timeLineManager.entity.isInsideRect(rect);
        }
        return moved || pathInRect || timelineInRect || super.isInsideRect(rect);
    }

    /**
     * Both axes scale by skeletonSpeed, and the bounds are recomputed so culling keeps up with the
     * move.
     */
    public void moveByVelocity(float dx, float dy) {
        position.x += dx * skeletonSpeed;
        position.y += dy * skeletonSpeed;
        updateBounds();
    }

    /**
     * Example: speedScale 2, velocity (3, -1) and skeletonSpeed 0.5 give velocityX 6 and velocityY
     * -2, and a move of (3, -1).
     */
    public final void applyVelocity() {
        float cmsScale = speedScale;
        velocityX = cmsScale * this.velocity.x;
        velocityY = cmsScale * this.velocity.y;
        moveByVelocity(velocityX, velocityY);
    }

    /**
     * A name containing "camera" in any case registers this with the gameplay view and adds the
     * fast-speed multiplier. speed, baseSpeed and speedScale all end equal, so there is no easing
     * ramp afterwards.
     */
    public void setSpeedScale(float scale) {
        speedScale = scale;
        if (name.toLowerCase().contains("camera")) {
            ViewGameplay.getInstance().setMovingDecoration(this);
            speedScale += Constants.SPEED_MUTLIPLIERS.fastSpeedMultiplier;
        }
        speed = baseSpeed = speedScale;
    }

    public void setPreviousPosition(float x, float y) {
        previousX = x;
        previousY = y;
    }

    public void setPathDirection(int dir) {
        pathDirection = dir;
    }

    /**
     * Faces along the path velocity. Pure vertical motion gives 90 for y <= 0 and -90 otherwise,
     * and the sign flips when x and y share a sign. Shifting the target by 360 when the gap exceeds 180 keeps
     * the lerp on the shorter side. Each frame closes 5% of the gap, so going from 0 toward 40
     * gives 2.
     */
    public final void rotateTowardPath() {
        float newAngle;
        if (this.velocity.x == 0.0f) {
            if (this.velocity.y <= 0.0f) {
                newAngle = 90.0f;
            } else {
                newAngle = -90.0f;
            }
        } else {
            newAngle = Utility.atanDegrees(Math.abs(this.velocity.y / this.velocity.x));
            if (this.velocity.x * this.velocity.y > 0.0f) {
                newAngle = -newAngle;
            }
            if (rotation - newAngle > 180.0f) {
                newAngle += 360.0f;
            } else if (newAngle - rotation > 180.0f) {
                newAngle -= 360.0f;
            }
        }
        rotation = Utility.lerp(rotation, newAngle, 0.05f);
    }

    @Override
    public void onSwitchFloat(Switch_v2 o, String key, float value) {
        // Keys are checked one after another, not as alternatives, and -999 acts as "no value" for
        // the keys that test it.
        if (key.equalsIgnoreCase("speed")) {
            speed = value;
        }
        if (key.equalsIgnoreCase("angularVelocity")) {
            angularVelocity = value;
        }
        if (key.equalsIgnoreCase("sweepAngle")) {
            sweepLimit = (int) value;
        }
        // A real maxAngle also becomes sweepLimit, so stepLimitedAngle stops there through both
        // its checks.
        if (key.equalsIgnoreCase("maxAngle") && value != -999.0f) {
            hasMaxAngle = true;
            maxAngle = (int) value;
            sweepLimit = maxAngle;
        }
        if ((key.equalsIgnoreCase("reverseDirection") || key.equalsIgnoreCase("changeDirection"))
                && velocity != null && path != null) {
            velocity = path.reverseDirection();
        }
        if (key.equalsIgnoreCase("direction") && velocity != null && path != null) {
            int pathDir = (int) value;
            // A value other than 1 or -1 is reported at level 1, but it is still passed to the
            // path.
            if (Math.abs(pathDir) != 1) {
                GameError.reportWithLevel(o.name + " is setting direction of " + this.name + " as " + pathDir + ". Can either be 1 or -1", 1);
            }
            path.setDirection(pathDir);
        }
        if (key.equalsIgnoreCase("ignoreEnemy") && value != -999.0f) {
            collisionPoly.ignoresEnemy = true;
        }
        if (key.equalsIgnoreCase("posX") && value != -999.0f) {
            // When the same switch also sets posY, the posY branch does the update
            boolean updateCollision = true;
            for (int i = 0; i < o.getAttributes().length; i++) {
                if (o.getAttributes()[i].getKey().equals("posY")) {
                    updateCollision = false;
                }
            }
            if (updateCollision) {
                saveLastPosition();
            }
            // Only targetPoint changes here; position takes the new value when onReset copies
            // targetPoint into it.
            targetPoint.x = value;
            if (updateCollision) {
                updateChildrenTransform();
                if (path != null) {
                    path.reset(this, -1);
                }
                if (collisionPoly != null) {
                    syncCollisionPoly();
                }
            }
        }
        if (key.equalsIgnoreCase("posY") && value != -999.0f) {
            saveLastPosition();
            // The y value is negated on the way in, unlike posX.
            targetPoint.y = -value;
            updateChildrenTransform();
            if (path != null) {
                path.reset(this, -1);
            }
            if (collisionPoly != null) {
                syncCollisionPoly();
            }
        }
        if (key.equalsIgnoreCase("playSound")) {
            // Zero stops the clip and clears any pending resume so it does not come back on its
            // own; any other value starts it, honouring the play delay.
            if (value == 0.0f) {
                stopSound();
                soundPendingResume = false;
            } else {
                startSound();
            }
        }
        // changePos takes effect only when a path exists and the value is not -999.
        if (path != null && key.equalsIgnoreCase("changePos") && value != -999.0f) {
            saveLastPosition();
            path.changePosition();
            updateChildrenTransform();
            if (collisionPoly != null) {
                syncCollisionPoly();
            }
        }
    }

    /**
     * Links the polygon back to this decoration and marks it as moving. It also reads "moveEnemy"
     * from the map attributes, defaulting to true, into forcesChaserHammer.
     */
    public void attachCollisionPoly(CollisionPoly poly) {
        this.collisionPoly = poly;
        this.collisionPoly.movingDecoration = this;
        this.collisionPoly.isMoving = true;
        poly.flags |= CollisionPoly.FLAG_RESERVED_9;
        poly.forcesChaserHammer = Boolean.parseBoolean(mapInfo.attributes.getOrDefault("moveEnemy", "true"));
    }

    @Override
    public void onSwitchString(Switch_v2 o, String key, String value) {
        // Exact, case-sensitive key match; only the value "true" enables following, and the axes
        // are reloaded from the map attributes. All other keys go to the parent class.
        if (key.equals("followCamera")) {
            followCamera = value.equals("true");
            if (followCamera) {
                followCameraX = Boolean.parseBoolean(mapInfo.attributes.getOrDefault("followCameraX", "true"));
                followCameraY = Boolean.parseBoolean(mapInfo.attributes.getOrDefault("followCameraY", "true"));
            }
        } else {
            super.onSwitchString(o, key, value);
        }
    }

    @Override
    public void moveWithParent(float deltaX, float deltaY, float deltaRotation, float pivotX, float pivotY) {
        // A locked decoration ignores the parent completely, including rotation, rider carry and
        // grid update.
        if (movementLocked) {
            return;
        }
        if (lockX2) {
            deltaX = 0.0f;
        }
        if (lockY2) {
            deltaY = 0.0f;
        }
        // saveLastPosition runs before the move, so newX - lastX below measures the whole
        // displacement, translation plus the affine step.
        saveLastPosition();
        position.x += deltaX;
        position.y += deltaY;
        float newX = Utility.affineX(parent.position.x, parent.position.y, position.x, position.y, pivotX, pivotY);
        float newY = Utility.affineY(parent.position.x, parent.position.y, position.x, position.y, pivotX, pivotY);
        position.x = newX;
        position.y = newY;

        // The same displacement shifts the current and original bounds and the collision polygon,
        // keeping them aligned without a full recompute.
        float deltaX2 = newX - lastX;
        float deltaY2 = newY - lastY;
        left = deltaX2 + left;
        right = deltaX2 + right;
        top = deltaY2 + top;
        bottom = deltaY2 + bottom;
        originalLeft += deltaX2;
        originalRight += deltaX2;
        originalTop += deltaY2;
        originalBottom += deltaY2;

        if (collisionPoly != null) {
            collisionPoly.move(deltaX2, deltaY2);
        }
        if (rotationLocked) {
            deltaRotation = 0.0f;
        }
        rotation += deltaRotation;

        if (collisionPoly != null) {
            collisionPoly.rotateAround(position, rotation);
        }

        // Riders move by the same displacement and by the parent's rotation, which is zero when
        // rotationLocked is set.
        carryRidersByDelta(deltaX2, deltaY2, deltaRotation);

        updateChildrenTransform();

        if (PolygonMap.getInstance() != null && gameObject != null) {
            // The spatial grid is refreshed so lookups see the new position, but only when the map
            // exists and a gameObject is attached.
            PolygonMap.getInstance().grid.update(this);
        }
    }

    /**
     * Moves the polygon by position minus previousX/Y, so previousX/Y must hold the position the
     * polygon was last placed at; rotateAround then applies the absolute rotation around the
     * current position.
     */
    public void syncCollisionPoly() {
        if (collisionPoly != null) {
            collisionPoly.move(position.x - previousX, position.y - previousY);
            collisionPoly.rotateAround(position, rotation);
        }
    }

    @Override
    public void drawBody(PolygonSpriteBatch g, Point p) {
        // The rotation's cosine and sine go to scaleY3 and scaleX3 before the parent draws the
        // body.
        scaleY3 = Utility.cosDegrees(rotation);
        scaleX3 = Utility.sinDegrees(rotation);
        if (timelineActive) {
            // While a timeline has shifted the vertices, the pending batch is flushed before this
            // body draws.
            GameGDX.instance.flushBatch();
        }
        super.drawBody(g, p);
        drawDebugBounds(g, p);
        if (path != null) {
            path.paint(g, p);
        }
    }

    @Override
    public float getTop() {
        float paintTop = PolygonMap.cameraRect.getCenterY();
        float paintTop2;
        if (lockY) {
            paintTop2 = 0.0f;
        } else {
            paintTop2 = parallaxFactor;
        }
        // Parallax shift: the edge moves by the camera centre's distance from the position times
        // parallaxFactor, and lockY turns it off. Example: top 80, camera centre y 300, position y
        // 100 and factor 0.5 give 180.
        return top + (paintTop - position.y) * paintTop2;
    }

    @Override
    public float getBottom() {
        float paintTop = PolygonMap.cameraRect.getCenterY();
        float paintTop2;
        if (lockY) {
            paintTop2 = 0.0f;
        } else {
            paintTop2 = parallaxFactor;
        }
        return bottom + (paintTop - position.y) * paintTop2;
    }

    @Override
    public float getLeft() {
        float paintLeft = PolygonMap.cameraRect.getCenterX();
        float paintLeft2;
        if (lockX) {
            paintLeft2 = 0.0f;
        } else {
            paintLeft2 = parallaxFactor;
        }
        // The same parallax rule applies horizontally, with lockX turning it off.
        return left + (paintLeft - position.x) * paintLeft2;
    }

    @Override
    public float getRight() {
        float paintLeft = PolygonMap.cameraRect.getCenterX();
        float paintLeft2;
        if (lockX) {
            paintLeft2 = 0.0f;
        } else {
            paintLeft2 = parallaxFactor;
        }
        return right + (paintLeft - position.x) * paintLeft2;
    }

    public final void stepSweepAngle() {
        float currentAngle = Utility.normalizeAngle(rotation);
        // Holds the angle while the timer runs and the angle sits within one step of a wavePeriod
        // multiple; the frame the timer reports completion, motion resumes.
        if (cycleTimer.isRunning() && currentAngle % wavePeriod < Math.abs(angularVelocity)
                && !cycleTimer.advance(skeletonSpeed)) {
            return;
        }
        float nextAngle = Utility.normalizeAngle(rotation += angularVelocity);
        // Example: ends 0 and 90 and velocity 5; rotation 85 steps to 90, within 5 of sweepLimit,
        // so sweepLimit becomes 0, lastAngle2 becomes 90 and velocity becomes -5.
        if (Utility.angleDifference(nextAngle, sweepLimit) < Math.abs(angularVelocity)) {
            sweepLimit = lastAngle2;
            lastAngle2 = (int) nextAngle;
            angularVelocity = -angularVelocity;
        }
    }

    public final void stepSweepAngleInt() {
        // Reversal needs the truncated normalized angle to equal sweepLimit exactly, so some step
        // must land in the one-degree span starting at the limit.
        int currentAngle = (int) Utility.normalizeAngle(rotation += angularVelocity);
        if (currentAngle == sweepLimit) {
            sweepLimit = lastAngle2;
            lastAngle2 = currentAngle;
            angularVelocity = -angularVelocity;
        }
    }

    public final void stepLimitedAngle() {
        float currentAngle = Utility.normalizeAngle(rotation);
        if (cycleTimer.isRunning() && currentAngle % wavePeriod < Math.abs(angularVelocity)
                && !cycleTimer.advance(skeletonSpeed)) {
            return;
        }
        float nextAngle = Utility.normalizeAngle(rotation += angularVelocity);
        // Compares the raw rotation, not the normalized one, against maxAngle; overshooting in the
        // direction of travel snaps to maxAngle and stops.
        if (hasMaxAngle && ((rotation <= maxAngle && angularVelocity < 0.0f) || (rotation > maxAngle
                && angularVelocity > 0.0f))) {
            rotation = maxAngle;
            angularVelocity = 0.0f;
        }
        // Reaching sweepLimit stops the turn; the velocity stays zero until a switch sets
        // angularVelocity again.
        if (Utility.angleDifference(nextAngle, sweepLimit) < Math.abs(angularVelocity)) {
            angularVelocity = 0.0f;
        }
    }

    /**
     * Unbounded spin with the same timed pause as the other float steppers.
     */
    public final void stepAngularMotion() {
        float currentAngle = Utility.normalizeAngle(rotation);
        if (cycleTimer.isRunning() && currentAngle % wavePeriod < Math.abs(angularVelocity)
                && !cycleTimer.advance(skeletonSpeed)) {
            return;
        }
        rotation += angularVelocity;
    }

    public void setMotionType(int type) {
        motionType = type;
    }

    /**
     * The value is both the sweep mode and the cycleTimer duration. The float steppers call
     * cycleTimer.isRunning(), so this must run before them.
     */
    public void setSweepMode(int angle) {
        sweepMode = angle;
        cycleTimer = new Timer(angle);
        cycleTimer.restart();
    }

    public void setSpeedFactor(float factor) {
        speed = baseSpeed * factor;
    }

    public void setSweepParameters(float start, float end, float velocity) {
        // Ends are truncated to ints; start becomes the end the sweep returns to after reaching
        // end.
        lastAngle2 = (int) start;
        sweepLimit = (int) end;
        angularVelocity = velocity;
    }

    @Override
    public void stopAll() {
        super.stopAll();
        // Only a clip that is actually playing is marked for resume.
        if (SoundManager.isPlaying(soundId, soundHandle)) {
            stopSound();
            soundPendingResume = true;
        }
    }

    public final void loadSoundConfig(EntityMapInfo em) {
        String soundPath = em.attributes.get("soundPath");
        // Without soundPath every sound field keeps its default and no delay timer exists.
        if (soundPath == null) {
            return;
        }
        // The sound id is a hash of the path string, and the clip is registered with the sound
        // manager under it.
        soundId = PlatformService.hashString(soundPath);
        SoundManager.addSound(soundId, soundPath);

        String playType = em.attributes.getOrDefault("soundPlayType", "switch");
        // Any value other than "enterScreen" means the clip starts from switches.
        soundPlayType = playType.equals("enterScreen") ? enterScreenType : switchSoundType;

        String stopType = em.attributes.getOrDefault("soundStopType", "switch");
        soundStopType = stopType.equals("exitScreen") ? exitScreenType : noStopType;

        // A loop count of -1 makes the clip loop, since playOnceSound passes soundLoopCount == -1
        // as the loop flag.
        soundLoopCount = Integer.parseInt(em.attributes.getOrDefault("soundLoopCount", "1"));
        soundVolume = Float.parseFloat(em.attributes.getOrDefault("soundVolume", "1"));
        Float.parseFloat(em.attributes.getOrDefault("soundPitch", "0"));
        float soundPlayDelayTime = Float.parseFloat(em.attributes.getOrDefault("soundPlayDelayTime", "0"));

        // A nonzero delay creates a timer, which makes startSound defer playback to
        // updateSoundTimers.
        if (soundPlayDelayTime != 0.0f) {
            soundDelayTimer = new Timer(soundPlayDelayTime);
        }
    }

    public final void playSoundOnEnter() {
        if (soundPlayType == enterScreenType) {
            startSound();
        }
    }

    public final void stopSoundOnExit() {
        if (soundStopType == exitScreenType) {
            stopSound();
        }
    }

    public final void startSound() {
        // With a delay the timer is only restarted; updateSoundTimers plays the clip when it
        // expires.
        if (soundDelayTimer != null) {
            soundDelayTimer.restart();
        } else {
            playOnceSound();
        }
    }

    public final void playOnceSound() {
        Sound decoPolySound = SoundManager.getSound(soundId);
        // Skips starting while the current handle still plays, so repeated calls never overlap the
        // clip; the handle is replaced on each new start.
        if (!decoPolySound.isPlaying(soundHandle)) {
            String path = "ONCE DECOPOLY SOUND from " + this + ", path: ";
            soundHandle = SoundManager.playSound(
                    soundId, soundVolume * volumeScale, soundLoopCount == -1, path);
        }
    }

    public final void stopSound() {
        SoundManager.stopSound(soundId, soundHandle);
    }

    public final void updateSoundVolume() {
        Sound decoPolySound = SoundManager.getSound(soundId);
        if (decoPolySound.isPlaying(soundHandle)) {
            decoPolySound.setVolume(soundHandle, soundVolume * volumeScale);
            // A volume scaled to zero or below stops the clip and flags it for resume.
            if (soundVolume * volumeScale <= 0.0f) {
                stopSound();
                soundPendingResume = true;
            }
        }
    }

    @Override
    public void onTimelineStart() {
        // Captures the pre-timeline pose so onTimelineEnd's rider carry and polygon sync cover the
        // timeline's whole displacement.
        previousX = position.x;
        previousY = position.y;
        previousAngle = rotation;
    }

    @Override
    public void onTimelineEnd() {
        // Path motion, rider carry and polygon sync run even when the decoration is disabled; only
        // the vertex shift depends on isEnabled.
        updatePathMovement();
        carryRidersAlongPath();
        syncCollisionPoly();

        if (!isEnabled) {
            return;
        }
        if (timeLineManager != null && timeLineManager.isActive && timeLineManager.currentTime != 0.0f) {
            timelineActive = true;
            PolygonMap map = PolygonMap.getInstance();
            float paintCurrentY = map.cameraPosition.y;
            float paintInitialY = map.origin.y;
            float h = 512.0f;
            // The camera's vertical travel from the map origin is divided by 512, so 256 units add
            // 0.5. Only the change since the last applied shift is added, so the vertices stay
            // offset by the current value.
            float shiftY = (paintCurrentY - paintInitialY) / h;
            float dy = shiftY - appliedVertexShiftY;
            // Shift the last component of every 5-float vertex by the scaled vertical camera offset
            for (int i = 0; i < faces.length; i++) {
                for (int j = 0; j < faces[i].vertices.length; j += 5) {
                    float y = faces[i].vertices[j + 4];
                    if (timeLineManager.currentTime != -1 && (timeLineManager.currentTime != 1800)) {
                        faces[i].vertices[j + 4] = y + dy;
                    }
                }
            }
            // appliedVertexShiftY advances only on frames that shifted the vertices, so a skipped
            // frame's change is added on the next applying frame.
            if (timeLineManager.currentTime != -1 && (timeLineManager.currentTime != 1800)) {
                appliedVertexShiftY = shiftY;
            }
        }
    }


    /**
     * The entity rides on this decoration: it becomes a child and moves with it.
     */
    public void attachEntity(com.taltavik.gamemanager.Entity entity) {
        addChild(entity);
    }
}
