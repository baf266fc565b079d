/*
 * Places a formation skeleton on the map in one of two modes. With followCamera set and no
 * animToSet, the object becomes the static cameraFollower and keeps a fixed screen offset that
 * grows and shrinks with camera zoom. Otherwise it is marked as a formation: it plays the
 * animToSet animation, reads a comma-separated bone list from the Spine event of the same name,
 * and hands those bones out in turn through nextFormationBone. Objects that do not follow the
 * camera move by velocity, which the speedX, speedY and removeSpeed switches set, and speedX is
 * also pushed to every player.
 */
package com.taltavik.newgameproject;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.camera.CameraEventListerner;
import com.taltavik.gamemanager.collisions.CollisionBlender;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;

import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.EventData;

import java.util.Iterator;

public class SimpleObject extends GameObject implements CameraEventListerner {
    /**
     * Holds the single camera follower; getCameraFollower, getInstance and getActiveInstance all
     * return this field.
     */
    public static SimpleObject cameraFollower = null;
    public boolean isFormation = false;
    public boolean releasing = false;
    public int formationIndex;
    public Bone[] formationBones;
    public Point initialSpeed;
    public boolean followCamera;
    public float cameraOffsetX;
    public float cameraOffsetY;
    public float baseCameraScaleY;
    public float baseCameraScaleX;

    public SimpleObject(EntityMapInfo mapInfo) {
        super(9999, mapInfo);
        velocity = new Point(0.0f, 0.0f);
        initialSpeed = new Point(0.0f, 0.0f);
        speedScale = 0f;
        // parseBoolean yields true only for "true" in any case, so a missing or other value means
        // the object does not follow the camera.
        followCamera = Boolean.parseBoolean(mapInfo.attributes.getOrDefault("followCamera", "false"));
        // Only an object with followCamera and no animToSet becomes the follower. Every other
        // object is flagged as a formation, including followCamera objects that also play an
        // animation.
        if (followCamera && mapInfo.attributes.get("animToSet") == null) {
            cameraFollower = this;
        } else {
            isFormation = true;
            Debug.log("using this for formation");
        }
        collision = new CollisionBlender(this, mapInfo.bounds);
        if (followCamera) {
            CameraController.addEventListener(this);
        }

        BitmapCacher.loadEnemyFormation();
        animation = new SkeletonAnimation(this, BitmapCacher.formationSkeleton);
        if (mapInfo.attributes.containsKey("animToSet")) {
            String event = mapInfo.attributes.get("animToSet");
            // The animation is chosen by the hashed animToSet name and played without looping.
            int flag = PlatformService.hashString(event);
            animation.setAnimation(flag, false, -1);

            // the event with the animation's name lists the formation's bone names
            Iterator<EventData> iterator = animation.spineSkeleton.skeleton.getData().getEvents().iterator();
            while (iterator.hasNext()) {
                EventData eventData = iterator.next();
                if (eventData.getName().equals(event)) {
                    // Stops at the first event whose name matches. If none matches, formationBones
                    // stays null, hasFormation is false and the object counts as persistent.
                    setupFormation(eventData.getString());
                    return;
                }
            }

        }

    }


    public static void releaseCameraFollower() {
        // Releases the current follower before clearing the reference; clearCameraFollower only
        // drops it.
        if (cameraFollower != null) cameraFollower.release2();
        cameraFollower = null;
    }

    public static void clearCameraFollower() {
        cameraFollower = null;
    }

    public static SimpleObject getCameraFollower() {
        return cameraFollower;
    }

    public static SimpleObject getInstance() {
        return cameraFollower;
    }

    public static SimpleObject getActiveInstance() {
        return cameraFollower;
    }

    @Override
    public void release2() {
        // The releasing flag turns a nested release2 call into a no-op while a release is already
        // in progress.
        if (releasing) return;
        releasing = true;

        // initialSpeed is null after the first release, so the null check lets a later release2
        // pass it.
        if (initialSpeed != null) initialSpeed.release();
        initialSpeed = null;
        super.release2();

        releasing = false;
    }

    public final void setupFormation(String boneNames) {

        // Names are split on commas with no trimming, so each name is looked up exactly as
        // written, surrounding spaces included.
        String[] names = boneNames.split(",");
        Bone[] bones = new Bone[names.length];

        for (int i = 0; i < bones.length; i++) {
            bones[i] = animation.spineSkeleton.skeleton.findBone(names[i]);
        }

        formationBones = bones;

        formationIndex = 0;

    }

    /**
     * Cycles through the bones in list order and wraps to the start: with three bones, calls
     * return bones 0, 1, 2, 0, 1. Requires hasFormation to be true.
     */
    public Bone nextFormationBone() {

        Bone nextBone = formationBones[formationIndex];
        formationIndex++;
        if (formationIndex == formationBones.length) {

            formationIndex = 0;

        }

        return nextBone;
    }

    public boolean hasFormation() {
        return formationBones != null;
    }

    @Override
    public boolean canInteractWith(GameObject with) {
        return false;
    }

    @Override
    public void updateLogic() {
    }

    @Override
    public void handleAnimationEvent(int eventId, float animationTime, String eventName) {

    }

    @Override
    public void handleEvent(int eventID) {

    }

    @Override
    public void onTick() {

    }

    @Override
    public void onCameraUpdate() {

    }

    @Override
    public void onReady() {
    }

    @Override
    public void deallocate() {

    }

    /**
     * A base scale of 0 marks an axis as not yet captured, so each axis records the zoom and the
     * camera-to-object offset only once. Camera x 1000 with the object at 800 gives cameraOffsetX
     * 200.
     */
    public final void captureCameraBase() {

        if (baseCameraScaleY == 0) {
            baseCameraScaleY = CameraController.getZoomY();
            cameraOffsetY = CameraController.getCameraY() - position.y;
        }

        if (baseCameraScaleX == 0) {
            baseCameraScaleX = CameraController.getZoomX();
            cameraOffsetX = CameraController.getCameraX() - position.x;
        }
    }

    @Override
    public boolean isInsideRect(Rect rect) {
        // The rect argument is ignored. Formation objects count as inside only when their position
        // lies in the map's camera rect, and all others always count as inside.
        if (isFormation)
            return Utility.isPositionInRect(this, PolygonMap.cameraRect);
        return true;
    }

    @Override
    public boolean isVisibleIn(Rect rect) {
        return true;
    }

    @Override
    public void onSwitchFloat(Switch_v2 s, String case1, float value) {
        if (case1.equals("speedX")) {
            velocity.x = value;
            // initialSpeed keeps the first non-zero speed; 0 means unset, which removeSpeed
            // restores.
            if (initialSpeed.x == 0) {
                initialSpeed.x = value;
            }
            // The new horizontal speed is also pushed to every player, with false passed as
            // setSpeedX's second argument.
            com.taltavik.platform.Iterator<Player> playerIterator = ViewGameplay.playerQuery.getPlayers().iterator();
            while (playerIterator.hasNext()) {
                playerIterator.next().setSpeedX(velocity.x, false);
            }

        }
        if (case1.equals("speedY")) {
            velocity.y = value;
            if (initialSpeed.y == 0) {
                initialSpeed.y = value;
            }
        }
        if (case1.equals("removeSpeed")) {
            velocity.reset();
            initialSpeed.reset();
        }
    }

    @Override
    public void drawBody(com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch g, Point cameraPoint) {
        collision.debugDraw(g, cameraPoint);
        // Formation bone markers are drawn only in debug mode and only once a formation exists.
        if(!Debug.enabled || formationBones == null) return;
        for (int i = 0; i < formationBones.length; i++) {
                Bone b = formationBones[i];
                Bitmap.drawMarker(g, b.getWorldX(), b.getWorldY(), cameraPoint);
        }
    }

    @Override
    public void drawBehind(com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch g, Point cameraPoint) {

        drawDebugPosition(g, cameraPoint);
        drawAtOffset(g, "simpleObj:" + (velocity.isZero() ? "stopped" : "moving"), 0, cameraPoint);
    }

    @Override
    public void updateBody() {
        saveLastPosition();
        if (!followCamera) {
            // Free objects move by their velocity scaled by skeletonSpeed on each update.
            position.x += velocity.x * skeletonSpeed;
            position.y += velocity.y * skeletonSpeed;
        } else {
            // keeps the captured screen offset, scaled with the camera zoom
            if (!CameraController.isLocked()) {
                captureCameraBase();
                float currentScaleX = CameraController.getZoomX();
                float scaleXRatio = currentScaleX / baseCameraScaleX;
                float adjustedOffsetX = cameraOffsetX * scaleXRatio;
                position.x = CameraController.getCameraX() - adjustedOffsetX;
                float currentScaleY = CameraController.getZoomY();
                float scaleYRatio = currentScaleY / baseCameraScaleY;
                float adjustedOffsetY = cameraOffsetY * scaleYRatio;
                position.y = CameraController.getCameraY() - adjustedOffsetY;
            }
        }
        // Pushes the object's scale to the skeleton root before the update, so a flip shows in
        // this frame's pose.
        animation.spineSkeleton.skeleton.getRootBone().setScale(getScaleX(), getScaleY());
        animation.update();
        collision.updateBounds();
    }

    @Override
    public void updateBounds() {
        // Repeats the zoom-scaled placement from updateBody, but without the lock check or the
        // base capture, and then gives the object a fixed box.
        if (followCamera) {
            float currentScaleX = CameraController.getZoomX();
            float scaleXRatio = currentScaleX / baseCameraScaleX;
            float adjustedOffsetX = cameraOffsetX * scaleXRatio;
            if (position == null) position = new Point();
            position.x = CameraController.getCameraX() - adjustedOffsetX;
            float currentScaleY = CameraController.getZoomY();
            float scaleYRatio = currentScaleY / baseCameraScaleY;
            float adjustedOffsetY = cameraOffsetY * scaleYRatio;
            position.y = CameraController.getCameraY() - adjustedOffsetY;

            // The bounds form a fixed 100 by 100 square centred on the position.
            top = position.y - 50;
            bottom = position.y + 50;
            right = position.x + 50;
            left = position.x - 50;
        }
    }

    @Override
    public boolean isPersistent() {
        // Objects holding a formation are not persistent; all others are.
        return !hasFormation();
    }
}
