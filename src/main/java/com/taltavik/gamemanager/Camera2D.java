/*
 * Owns the game's world and HUD cameras and their viewports, and routes shake effects onto the
 * world camera. The constructor chooses viewport types from the device's height-to-width ratio,
 * centres both cameras on the design screen, and creates one translate shake and one Spine shake.
 * updateCamera must run each frame for the shakes to reach the world camera. A zoom request is
 * stored in zoom. While a Spine shake runs, it is passed to the shake as its base strength instead
 * of being applied directly. Zoom values are inverted before they reach the camera, so a larger
 * zoom here shows less of the world.
 */
package com.taltavik.gamemanager;

import com.taltavik.debug.Debug;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.viewport.ScalingViewport;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.utils.viewport.ExtendViewport;

public class Camera2D {

    public OrthographicCamera worldCamera, hudCamera;
    public Viewport worldViewport, hudViewport;

    public float zoom;
    public float rotation;
    public float lastScroll = 0;
    public CamTranslateShake translateShake;
    public CamShakeSpine spineShake;


    public Camera2D() {
        zoom = 1f;
        //WORLD Camera sets current level camera
        worldCamera = new OrthographicCamera(GameManager.screenWidth, GameManager.screenHeight);
        // With yDown true the origin is at the top left and y grows downward, matching screen
        // coordinates.
        worldCamera.setToOrtho(true);
        worldCamera.update(false);
        // Widens the depth range so content with z between -1000 and 1000 is not clipped.
        worldCamera.near = -1000;
        worldCamera.far = 1000;

        // HUD CAMERA
        hudCamera = new OrthographicCamera(GameManager.screenWidth, GameManager.screenHeight);
        hudCamera.setToOrtho(true);
        hudCamera.update(false);

        // The ratio is height over width. For example, a device 1080 wide and 2340 tall gives
        // about 2.17, which takes the >= 2.11 branch.
        float currentScreenAspectRatio = ((float) Gdx.app.getGraphics().getHeight()) / Gdx.app.getGraphics().getWidth();

        Debug.log("*** Device Screen Metrics ***" + "\n"
                + "Width: " + Gdx.app.getGraphics().getWidth() + "\n"
                + "Height: " + Gdx.app.getGraphics().getHeight() + "\n"
                + "Aspect Ratio: " + currentScreenAspectRatio + "\n"
                + "*** Device Screen Metrics ***", (short) 1);

        if (currentScreenAspectRatio < 1.5f) {
            // In this branch the minimum and maximum sizes of each ExtendViewport both equal the
            // design size.
            worldViewport = new ExtendViewport(GameManager.screenWidth, GameManager.screenHeight, GameManager.screenWidth * (1f), GameManager.screenHeight, worldCamera);
            hudViewport = new ExtendViewport(GameManager.screenWidth, GameManager.screenHeight, GameManager.screenWidth * (1f), GameManager.screenHeight, hudCamera);
        } else if (currentScreenAspectRatio > 2.33f) {
            System.out.println("currentScreenAspectRatio > ASPECT_RATIO_21x9");
            // The three taller ranges build identical viewports. The world is scaled to fit whole
            // with Scaling.contain, and the HUD may grow up to 1.35 times the design height.
            worldViewport = new ScalingViewport(Scaling.contain, GameManager.screenWidth, GameManager.screenHeight, worldCamera);
            hudViewport = new ExtendViewport(GameManager.screenWidth, GameManager.screenHeight, GameManager.screenWidth, GameManager.screenHeight * (1.35f), hudCamera);
        } else if (currentScreenAspectRatio >= 2.11f) {
            System.out.println("currentScreenAspectRatio >= ASPECT_RATIO_19x9");
            worldViewport = new ScalingViewport(Scaling.contain, GameManager.screenWidth, GameManager.screenHeight, worldCamera);
            hudViewport = new ExtendViewport(GameManager.screenWidth, GameManager.screenHeight, GameManager.screenWidth, GameManager.screenHeight * (1.35f), hudCamera);
        } else if (currentScreenAspectRatio > 1.78f) {
            System.out.println("currentScreenAspectRatio > ASPECT_RATIO_16x9");
            worldViewport = new ScalingViewport(Scaling.contain, GameManager.screenWidth, GameManager.screenHeight, worldCamera);
            hudViewport = new ExtendViewport(GameManager.screenWidth, GameManager.screenHeight, GameManager.screenWidth, GameManager.screenHeight * (1.35f), hudCamera);
        } else {
            // Between 1.5 and 1.78 both viewports use Scaling.fill, scaling until the screen is
            // covered and cropping any overflow.
            worldViewport = new ScalingViewport(Scaling.fill, GameManager.screenWidth, GameManager.screenHeight, worldCamera);
            hudViewport = new ScalingViewport(Scaling.fill, GameManager.screenWidth, GameManager.screenHeight, hudCamera);
        }

        worldCamera.position.set(GameManager.screenWidth / 2, GameManager.screenHeight / 2, 0);
        hudCamera.position.set(GameManager.screenWidth / 2, GameManager.screenHeight / 2, 0);
        translateShake = new CamTranslateShake();
        spineShake = new CamShakeSpine();
    }

    /**
     * Turns the world camera to the given angle in degrees.
     */
    public void setRotation(float degrees) {
        // Applies the difference from the stored angle because rotate is relative. Going from 30
        // to 45 degrees rotates by -15.
        worldCamera.rotate(rotation - degrees);
        rotation = degrees;
        worldCamera.update(false);
    }

    public float getZoom() {
        return zoom;
    }

    public void forwardSkeletonUpdate(PolygonSpriteBatch g) {
        spineShake.onSkeletonUpdated(g);
    }

    public void onCameraEvent(int eventName, float dataFloat, int dataNumber) {
    }

    public void setZoom(float targetZoom) {

        float currentZoom = getZoom();
        if (currentZoom == targetZoom) return;

        // The value is stored before the shake check, so getZoom reports the request even while a
        // shake holds the camera zoom.
        storeZoom(targetZoom);
        if (CamShakeSpine.isShaking){
            spineShake.setShakeStrength(targetZoom);
            return;
        }

        // The camera's zoom is the reciprocal: a requested zoom of 2 sets worldCamera.zoom to 0.5.
        worldCamera.zoom = 1 / targetZoom;
        worldCamera.update(false);
    }

    public static void reset() {
    }

    public void setScrollX(float scrollX) {

        // The camera moves by the negated change since the last value. Scrolling from 100 to 150
        // translates x by -50.
        float changeX = lastScroll - scrollX;
        lastScroll = scrollX;
        worldCamera.translate(changeX, 0);
        worldCamera.update(false);
    }

    public final void storeZoom(float zoomLevel) {
        zoom = zoomLevel;
    }

    public void setZoomScale(float size) {
        worldCamera.zoom = 1 / size;
        worldCamera.update(false);
    }

    public void startShake(int dataNumber, int dataNumber2, String srcEntityName) {
        spineShake.startShake(dataNumber, dataNumber2, worldCamera, getZoom(), srcEntityName);
    }


    public void updateCamera() {
        // Matrices are recomputed here, before the shakes move the camera. Their position and
        // rotation changes reach the matrices only at the next update call.
        worldCamera.update(false);

        //  Apply the translate shake
        translateShake.update(worldCamera);

        spineShake.applyShake(worldCamera);

    }
}
