/*
 * Runs a cinematic camera: while manual control is on, each update eases the CameraController
 * rectangle toward this object's own bounds and fades letterbox bars in; otherwise the bars fade
 * out. Once they are gone, the object gives up ViewGameplay.cameraObject. Manual control is
 * switched by cinematic events or switch callbacks whose names contain manualControlOn or
 * manualControlOff, and these save and later restore the controller's rectangle and lock. Bounds
 * come from the map's bounds array, or, when attached to a spine bone, from a box centered on the
 * bone's position. updateBounds must run before the camera easing on every step. drawGUI paints
 * the bars, and drawBehind outlines the bounds for debugging.
 */
package com.taltavik.newgameproject;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.cinematic.Cinematic;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class CameraObject extends GameObject {


    /**
     * Re-entry guard for release2; it is true only while a release is in progress.
     */
    public boolean disposing = false;

    /**
     * Scratch rectangle, filled from CameraController on each update with the camera's current
     * rect before it is eased.
     */
    public Rect targetRect = new Rect();

    /**
     * Built in the constructor from the initial bounds and set to null by release2; the update,
     * timeline and draw paths dereference it, so they must not run after release.
     */
    public Rect cameraRect;

    /**
     * Controller rect captured by enableManualControl and handed back by disableManualControl, so
     * the gameplay camera resumes where it was before the cinematic.
     */
    public Rect savedCameraRect = new Rect();

    public Rect lastCameraRect = new Rect(); //last camera rect applied while manual control is on


    /**
     * Gates the camera easing in updateBody and onTimelineEnd; only enableManualControl and
     * disableManualControl change it.
     */
    public boolean manualControlEnabled;

    /**
     * Current bar sizes as fractions: drawGUI scales left and right by GameManager.frameRate, and
     * top and bottom by GameManager.screenHeight.
     */
    public float letterBoxLeftAmount;
    public float letterBoxRightAmount;
    public float letterBoxTopAmount;
    public float letterBoxBottomAmount;


    /**
     * Bar opacity from 0 to 255, eased at 1.5 times letterBoxLerpSpeed; with the default 0.05 that
     * is 0.075 per step.
     */
    public float fadeAlpha = 0;


    /**
     * Target bar fractions read from map attributes; the defaults give top and bottom bars of 0.07
     * and no side bars.
     */
    public float letterBoxLeftTarget;
    public float letterBoxRightTarget;
    public float letterBoxTopTarget;
    public float letterBoxBottomTarget;
    /**
     * Fraction of the remaining gap the bars close per step; the default is 0.05.
     */
    public float letterBoxLerpSpeed;

    /**
     * Fraction of the gap between the controller rect and this object's bounds that is closed per
     * step; lerp events change it, and a value of "default" restores defaultLerpSpeed.
     */
    public float lerpSpeed = 0.1f;
    public float defaultLerpSpeed = 0.1f;



    public CameraObject(EntityMapInfo entityMapInfo)
    {
        super(9000, entityMapInfo);

        // Bounds are computed at unit scale before cameraRect is built, because cameraRect starts
        // with the bounds' width and height.
        setScale(1, 1);
        updateBounds(mapInfo);
        cameraRect = new Rect(left, top, right - left, bottom - top);


        //init letterboxes
        letterBoxLeftTarget = Float.parseFloat(mapInfo.attributes.getOrDefault("letterBoxLeft", "0.00"));
        letterBoxRightTarget = Float.parseFloat(mapInfo.attributes.getOrDefault("letterBoxRight", "0.00"));
        letterBoxTopTarget = Float.parseFloat(mapInfo.attributes.getOrDefault("letterBoxTop", "0.07"));
        letterBoxBottomTarget = Float.parseFloat(mapInfo.attributes.getOrDefault("letterBoxBottom", "0.07"));
        // Float.parseFloat throws NumberFormatException if any of these attributes is not a
        // number.
        letterBoxLerpSpeed = Float.parseFloat(mapInfo.attributes.getOrDefault("letterBoxLerpSpeed", "0.05"));


    }

    //---------------------------------------------------------------
    @Override
    public void release2() {

        // Stops a nested release2 from running again while super.release2 is still executing; the
        // flag is cleared at the end so that a later release runs normally.
        if (disposing) return;
        disposing = true;

        // The null check covers a second release that comes after cameraRect was already cleared.
        if (cameraRect != null) cameraRect.markClean();
        cameraRect = null;

        super.release2();
        disposing = false;
    }

    @Override
    public void deallocate() {

    }

    @Override
    public void detachFromParent() {
        super.detachFromParent();
        // Without a bone, updateBounds falls back to the map bounds and updateBody stops following
        // a skeleton.
        parentBone = null;
    }

    //----------------------------------------------------------------------------------------------------------------------
    // Timeline events
    @Override
    public void handleAnimationEvent(int frameIndex, float time, String eventName) {

    }

    @Override
    public void handleEvent(int id) {

    }

    @Override
    public void onTimelineStart() {

    }

    @Override
    public void onTimelineEnd() {
        // updateBody returns early while a timeline is active, so the bounds refresh and the
        // camera easing are repeated here when the timeline finishes.
        updateBounds(mapInfo);

        if (CameraController.isActive() && manualControlEnabled) {
            GameManager.camera.setRotation(-this.rotation);

            CameraController.getCameraRect(targetRect);

            // Each edge moves lerpSpeed of the way from the controller's current edge to this
            // object's edge; for example, current left 0, own left 100 and lerpSpeed 0.1 give 10.
            float cameraLeft = Utility.lerp(targetRect.left, left, lerpSpeed);
            float cameraRight = Utility.lerp(targetRect.right, right, lerpSpeed);
            float cameraTop = Utility.lerp(targetRect.top, top, lerpSpeed);
            float cameraBottom = Utility.lerp(targetRect.bottom, bottom, lerpSpeed);
            cameraRect.setCenterX(cameraLeft);
            cameraRect.setCenterY(cameraTop);
            cameraRect.setWidth(cameraRight - cameraLeft);
            cameraRect.setHeight(cameraBottom - cameraTop);

            // The applied rect is also copied into lastCameraRect, so the most recent manual rect
            // stays available after cameraRect changes.
            CameraController.setCameraRect(cameraRect);
            lastCameraRect.copyFrom(cameraRect);

            // Bars fade in only while the camera is both active and manually controlled; every
            // other step fades them out.
            fadeInLetterBox();

        } else {
            fadeOutLetterBox();
        }

    }

    //called while manual control is off - fades the letter box out
    public final void fadeOutLetterBox() {
        // Each call moves every amount letterBoxLerpSpeed of the way toward zero, so it shrinks
        // geometrically; for example, 0.07 at 0.05 becomes 0.0665.
        letterBoxLeftAmount = Utility.lerp(letterBoxLeftAmount, 0, letterBoxLerpSpeed);
        letterBoxRightAmount = Utility.lerp(letterBoxRightAmount, 0, letterBoxLerpSpeed);
        letterBoxTopAmount = Utility.lerp(letterBoxTopAmount, 0, letterBoxLerpSpeed);
        letterBoxBottomAmount = Utility.lerp(letterBoxBottomAmount, 0, letterBoxLerpSpeed);

        fadeAlpha = Utility.lerp(fadeAlpha, 0, letterBoxLerpSpeed * 1.5f);

        // Once every bar is within 0.01 of zero, this object drops ViewGameplay.cameraObject, but
        // only while it still holds it, so a camera object that took over is left in place.
        // Dropping it also ends the isInsideRect keep-alive.
        if (letterBoxLeftAmount <= 0.01f && letterBoxRightAmount <= 0.01f && letterBoxTopAmount <= 0.01f && letterBoxBottomAmount <= 0.01f) {
            if (ViewGameplay.cameraObject != null && ViewGameplay.cameraObject.getId() == instanceId) {
                ViewGameplay.cameraObject = null;
            }
        }
    }

    //called while manual control is on - fades the letter box in
    public final void fadeInLetterBox() {

        letterBoxLeftAmount = Utility.lerp(letterBoxLeftAmount, letterBoxLeftTarget, letterBoxLerpSpeed);
        letterBoxRightAmount = Utility.lerp(letterBoxRightAmount, letterBoxRightTarget, letterBoxLerpSpeed);
        letterBoxBottomAmount = Utility.lerp(letterBoxBottomAmount, letterBoxBottomTarget, letterBoxLerpSpeed);
        letterBoxTopAmount = Utility.lerp(letterBoxTopAmount, letterBoxTopTarget, letterBoxLerpSpeed);

        fadeAlpha = Utility.lerp(fadeAlpha, 255, letterBoxLerpSpeed * 1.5f);
    }

    @Override
    public void onCinematicStart(Cinematic cinematic) {

    }

    @Override
    public void handleCinematicEvent(String eventName, String[] valuesDelimited, Cinematic cinematic) {
        // Matching uses contains, so any name that includes a keyword matches. The tests run in
        // order, so a name containing several keywords takes only the first matching branch.
        if (eventName.contains("manualControlOn")) {
            enableManualControl();
        } else if (eventName.contains("manualControlOff")) {
            disableManualControl();
        } else if (eventName.contains("lerp")) {
            // Lerp events need an element at index 1: "default" in any letter case restores
            // defaultLerpSpeed, and any other value must parse as a float.
            if (valuesDelimited[1].equalsIgnoreCase("default")) {
                lerpSpeed = defaultLerpSpeed;
                return;
            }
            lerpSpeed = Float.parseFloat(valuesDelimited[1]);
        }
    }

    public final void hideGameplayHud() {
        ViewGameplay.playerQuery.hideHud();
    }

    public final void disableManualControl() {
        manualControlEnabled = false;
        // Hands back the rect saved by enableManualControl. Without an earlier enable,
        // savedCameraRect still holds its newly constructed value. ViewGameplay.cameraObject is
        // left set here, and fadeOutLetterBox clears it once the bars have faded.
        CameraController.setCameraRect(savedCameraRect);
        CameraController.setLocked(false);
        GameManager.resumeAudio();
        ViewGameplay.playerQuery.showHud();
    }

    public final void enableManualControl() {
        hideGameplayHud();

        // The current rect is saved before locking and before updates start overwriting the
        // controller rect.
        CameraController.getCameraRect(savedCameraRect);
        CameraController.setLocked(true);
        // Registering here keeps this object reporting itself inside rects, through isInsideRect,
        // until the bars fade out.
        ViewGameplay.cameraObject = this;
        manualControlEnabled = true;
    }


    /**
     * With a bone, the box is centered on position and spans half of frameRate and half of
     * screenHeight on each side, times scale. Without a bone, bounds[0..3] are the left, top,
     * right and bottom offsets from position, times scale; for example, x 100, bounds[0] -50 and
     * scaleX 2 give left 0.
     */
    public final void updateBounds(EntityMapInfo mapInfo) {
        float xF = getScaleX();
        float yF = getScaleY();
        if (parentBone != null) {
            left = position.x - (GameManager.frameRate / 2) * xF;
            right = position.x + (GameManager.frameRate / 2) * xF;

            top = position.y - (GameManager.screenHeight / 2) * yF;
            bottom = position.y + (GameManager.screenHeight / 2) * yF;
        } else {
            left = position.x + (mapInfo.bounds[0]) * xF;
            right = position.x + (mapInfo.bounds[2]) * xF;

            top = position.y + (mapInfo.bounds[1]) * yF;
            bottom = position.y + (mapInfo.bounds[3]) * yF;
        }
    }


    //----------------------------------------------------------------------------------------------------------------------


    @Override
    public void readEntitiesToDraw() {
        // Resets to unit scale before recomputing bounds, which discards any bone scale set in
        // updateBody.
        setScale(1, 1);
        updateBounds(mapInfo);
    }

    @Override
    public void onReady() {
        updateBounds(mapInfo);
    }

    @Override
    public boolean canInteractWith(GameObject otherObject) {
        return false;
    }


    @Override
    public boolean isRemovable() {
        return false;
    }

    @Override
    public boolean isInsideRect(Rect rect) {

        // The match is by instanceId, so another camera object registered there does not keep this
        // one.
        if (ViewGameplay.cameraObject != null && ViewGameplay.cameraObject.instanceId == instanceId) {        //if camera control is active, Camera object will not removed
            return true;
        }
        return super.isInsideRect(rect);
    }


    @Override
    public void onSwitchFloat(Switch_v2 s, String category, float value) {
        // Same keyword matching as handleCinematicEvent, except that the lerp value arrives
        // already numeric.
        if (category.contains("manualControlOn")) {
            enableManualControl();
        } else if (category.contains("manualControlOff")) {
            disableManualControl();
        } else if (category.contains("lerp")) {
            lerpSpeed = value;
        }
    }

    @Override
    public void onSwitchString(Switch_v2 s, String category, String value) {
        if (category.contains("manualControlOn")) {
            enableManualControl();
        } else if (category.contains("manualControlOff")) {
            disableManualControl();
        } else if (category.contains("lerp")) {
            if (value.equalsIgnoreCase("default")) {
                lerpSpeed = defaultLerpSpeed;
                return;
            }
            lerpSpeed = Float.parseFloat(value);
        } else if (category.equals("setParentBone")) {
            // Unlike the other categories, this needs an exact match. The bone is looked up by
            // name on the parent's spine skeleton, so a parent with a spine animation is required;
            // spine's findBone returns null for an unknown name, which leaves the object
            // unattached.
            parentBone = parent.animation.spineSkeleton.skeleton.findBone(value);
        }
    }


    /**
     * Debug overlay: a 3-wide outline of the current bounds, offset by cameraPoint, then the
     * applied cameraRect labelled CameraObject.
     */
    @Override
    public void drawBehind(PolygonSpriteBatch g, Point cameraPoint) {
        //left
        Bitmap.drawLine(g, left - cameraPoint.x, top - cameraPoint.y, left - cameraPoint.x, bottom - cameraPoint.y, 3, 255, 255, 0, 255);
        //top
        Bitmap.drawLine(g, left - cameraPoint.x, top - cameraPoint.y, right - cameraPoint.x, top - cameraPoint.y, 3, 255, 255, 0, 255);
        //bottom
        Bitmap.drawLine(g, left - cameraPoint.x, bottom - cameraPoint.y, right - cameraPoint.x, bottom - cameraPoint.y, 3, 255, 255, 0, 255);
        //right
        Bitmap.drawLine(g, right - cameraPoint.x, bottom - cameraPoint.y, right - cameraPoint.x, top - cameraPoint.y, 3, 255, 255, 0, 255);


        cameraRect.draw(g, "CameraObject ", cameraPoint, 255, 0, 0, 255, 6);
    }

    @Override
    public void drawBody(PolygonSpriteBatch g, Point cameraPoint) {

    }

    @Override
    public void updateBody() {
        // While a timeline is active, the bone following and the camera step are skipped;
        // onTimelineEnd repeats the bounds and camera work when the timeline finishes.
        if (isTimelineActive)
            return;

        // Following the bone copies its world position, scale and rotation, and updateBounds then
        // uses the box centered on the bone instead of the map bounds.
        if (parentBone != null) {
            position.x = parentBone.getWorldX();
            position.y = parentBone.getWorldY();

            setScale(parentBone.getScaleX(), parentBone.getScaleY());
            rotation = parentBone.getRotation();
        }

        updateBounds(mapInfo);

        if (CameraController.isActive() && manualControlEnabled) {
            // The view is rotated opposite to this object's rotation.
            GameManager.camera.setRotation(-this.rotation);

            CameraController.getCameraRect(targetRect);

            float cameraLeft = Utility.lerp(targetRect.left, left, lerpSpeed);
            float cameraRight = Utility.lerp(targetRect.right, right, lerpSpeed);
            float cameraTop = Utility.lerp(targetRect.top, top, lerpSpeed);
            float cameraBottom = Utility.lerp(targetRect.bottom, bottom, lerpSpeed);
            cameraRect.setCenterX(cameraLeft);
            cameraRect.setCenterY(cameraTop);
            cameraRect.setWidth(cameraRight - cameraLeft);
            cameraRect.setHeight(cameraBottom - cameraTop);

            CameraController.setCameraRect(cameraRect);
            lastCameraRect.copyFrom(cameraRect);

            fadeInLetterBox();

        } else {
            fadeOutLetterBox();
        }

    }

    @Override
    public void onTick() {

    }


    @Override
    public void updateLogic() {

    }

    @Override
    public void moveWithParent(float oldParentX, float oldParentY, float parentX, float parentY, float scaleDifferenceFactor) {
        if (parentBone != null) {
            oldParentX = 0;
            oldParentY = 0;
        }
        super.moveWithParent(oldParentX, oldParentY, parentX, parentY, scaleDifferenceFactor);
    }


    @Override
    public void drawGUI(PolygonSpriteBatch g) {

        fadeAlpha = 255;

        // Each bar starts 100 units off-screen and extends inward by its fraction of frameRate
        // (sides) or screenHeight (top and bottom), so an amount of zero draws nothing on screen.
        Bitmap.fillRect(g, -100, -100, 100 + letterBoxLeftAmount * GameManager.frameRate, 100 + GameManager.screenHeight, 0, 0, 0, (int) fadeAlpha);
        Bitmap.fillRect(g, GameManager.frameRate - letterBoxRightAmount * GameManager.frameRate, -100, 100 + GameManager.frameRate * letterBoxRightAmount, 200 + GameManager.screenHeight, 0, 0, 0, (int) fadeAlpha);

        Bitmap.fillRect(g, -100, -100, 200 + GameManager.frameRate, 100 + letterBoxTopAmount * GameManager.screenHeight, 0, 0, 0, (int) fadeAlpha);
        Bitmap.fillRect(g, -100, GameManager.screenHeight - letterBoxBottomAmount * GameManager.screenHeight, 200 + GameManager.frameRate, 100 + GameManager.screenHeight * letterBoxBottomAmount, 0, 0, 0, (int) fadeAlpha);

        // Draw the skip text
        Bitmap.drawString(g, "SKIP (6)", 0.1f * GameManager.frameRate, 0.9f * GameManager.screenHeight);
    }


}
