/*
 * Drives camera shake from a Spine skeleton whose "cameraBone" is animated. On each frame, the
 * change in that bone's rotation and position, and its scale, are applied to an
 * OrthographicCamera. The constructor loads the skeleton, centres it on the design screen and
 * builds intensityById from the skeleton's events. startShake chooses an animation by event id and
 * a number of plays. applyShake must be called every frame to advance it. animationComplete, as
 * the skeleton's listener, replays the animation until the count is reached. The static isShaking
 * flag is shared by all instances, and Camera2D.setZoom reads it.
 */
package com.taltavik.gamemanager;

import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.EventData;

import java.util.Iterator;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class CamShakeSpine implements AnimationEventListener {

    public SpineSkeleton skeleton;
    public Bone cameraBone;

    public float shakeStrength;
    public int currentIntensity;
    public static boolean isShaking;
    public int totalShakes;
    public int shakeCount;
    public float lastX;
    public float lastY;
    public float lastRotation;

    public DictionaryKeyValue<Integer, Integer> intensityById; // Maps event IDs to intensity

    public CamShakeSpine() {
        skeleton = new SpineSkeleton(this, new SkeletonResources("Images/cameraShake", 1f));
        cameraBone = skeleton.skeleton.findBone("cameraBone");
        skeleton.skeleton.setX(GameManager.screenWidth / 2);
        skeleton.skeleton.setY(GameManager.screenHeight / 2);
        skeleton.skeleton.update(1f);
        intensityById = new DictionaryKeyValue<>();
        loadEventIntensities(intensityById);
    }

    public final int parseShakeSize(String name) {
        switch (name) {
            case "small":
                return 1;
            case "medium":
                return 2;
            case "big":
                return 3;
        }
        return -1;
    }

    /**
     * Only events named small, medium or big are used. Each such event's string is split on
     * commas, and every piece is hashed and mapped to the size. For example, a "medium" event with
     * the string "hitA,hitB" maps the hashes of hitA and hitB to 2.
     */
    public final void loadEventIntensities(DictionaryKeyValue<Integer, Integer> intensityById) {

        Iterator iterator = skeleton.skeleton.getData().getEvents().iterator();

        while (iterator.hasNext()) {
            EventData e = (EventData) iterator.next();
            int size = parseShakeSize(e.getName());
            if (size != -1) {
                String[] values = Utility.splitString(e.getString(), ",");
                for (int i = 0; i < values.length; i++) {
                    intensityById.put(PlatformService.hashString(values[i]), size);
                }
            }
        }
    }

    public void setShakeStrength(float strength) {
        shakeStrength = strength;
    }

    public void startShake(int eventId, int totalHits, OrthographicCamera camera, float currentZoom, String srcEntityName) {
        // A zero hit count starts nothing. It sets shakeCount to totalShakes, so the next
        // animationComplete finds the count reached and clears isShaking.
        if (totalHits == 0) {
            shakeCount = totalShakes;
            return;
        }

        // Ids that are not in the map get intensity 1. While a shake runs, a new request is
        // ignored only if the running intensity is strictly higher; an equal or stronger request
        // replaces the current shake.
        int intensity = intensityById.getOrDefault(eventId, 1);
        if (isShaking) {
            if (currentIntensity > intensity) return; // Prioritize stronger effects
        }

        isShaking = true;
        // The current bone transform becomes the baseline, so the first applyShake moves the
        // camera only by the change from this point.
        lastX = cameraBone.getWorldX();
        lastY = cameraBone.getWorldY();
        lastRotation = cameraBone.getWorldRotationX();

        skeleton.setAnimationLooping(eventId, false); // Plays just once per start
        currentIntensity = intensity;
        totalShakes = totalHits;
        shakeCount = 0;
        // The zoom passed in becomes the base strength that applyShake multiplies by the bone's X
        // scale.
        setShakeStrength(currentZoom);

        //TODO:debugging codes
        ViewGameplay.debugLabelTimer.start();
        ViewGameplay.debugLabel = PlatformService.getStoredString(eventId);
        ViewGameplay.debugValue = totalShakes;
        ViewGameplay.debugPrefix = srcEntityName;
    }

    public void applyShake(OrthographicCamera camera) {
        if (!isShaking) return;

        skeleton.update(); // Update animation

        float rot = cameraBone.getWorldRotationX();
        // Rotation is applied as the difference since the last frame, because
        // OrthographicCamera.rotate is relative.
        camera.rotate(lastRotation - rot);
        lastRotation = rot;

        // Zoom is set through GameManager.camera, not through the camera argument. With strength 2
        // and a bone scale of 1.1, setZoomScale sets worldCamera.zoom to 1/2.2, about 0.4545.
        GameManager.camera.setZoomScale(shakeStrength * cameraBone.getWorldScaleX());

        float newX = cameraBone.getWorldX();
        float newY = cameraBone.getWorldY();
        // The offset is old minus new, so the camera moves opposite to the bone. A step larger
        // than 20 on either axis is not applied, but lastX and lastY still advance to the new
        // position.
        float translateX = lastX - newX;
        float translateY = lastY - newY;

        float maxOffset = 20f;
        if (!(Math.abs(translateX) > maxOffset || Math.abs(translateY) > maxOffset)) {
            camera.translate(translateX, translateY);
        }

        lastX = newX;
        lastY = newY;
    }

    // =============================
    // Listener: Track animation end
    // =============================

    @Override
    public void animationComplete(int trackIndex) {
        // With totalShakes 3, the first two completions set the debug value to 2 and then 1 and
        // start another play; the third clears isShaking.
        shakeCount++;
        if (shakeCount >= totalShakes) {
            isShaking = false;
        } else {
            //TODO:debugging codes
            ViewGameplay.debugValue= totalShakes-shakeCount;
            skeleton.setAnimationLooping(trackIndex, false);
        }
    }

    public void onSkeletonUpdated(PolygonSpriteBatch g) {

    }

    @Override
    public void onAnimationEvent(int i, float v, String s) {

    }

    @Override
    public void animationStateChanged(int i, int i1) {

    }
}
