/*
 * A full-screen red effect drawn from a Spine skeleton that is centred on the view and widened to
 * suit the device's aspect ratio. start marks it active, shakes the camera when the type is 102,
 * and plays the enter animation. When any animation completes, the exit animation is queued and
 * the effect is marked inactive, which stops draw from rendering it. draw also skips the effect
 * while debug effects are disabled or a camera cinematic is active.
 */
package com.taltavik.newgameproject;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class ScreenRedEffect implements AnimationEventListener {
    public SpineSkeleton skeleton;
    public boolean effectActive;
    public int effectType;

    public int enterAnimation;
    public int exitAnimation;

    public ScreenRedEffect(int effectType) {
        BitmapCacher.loadRedScreen();

        skeleton = new SpineSkeleton(this, BitmapCacher.redScreenSkeleton);
        skeleton.skeleton.setPosition(GameManager.frameRate / 2, GameManager.screenHeight / 2);

        // The ratio is device height over width, and only the root bone's x scale changes across
        // four bands. For example, 1080x2340 gives 2.17, which is above 2.11, so the scale is 1.3.
        // 1080x1920 gives 1.778, which is not above 1.78, so the scale is 1.05.
        float aspectRatio = Gdx.app.getGraphics().getHeight() / (float) Gdx.app.getGraphics().getWidth();
        if (aspectRatio > 2.11f) {
            skeleton.skeleton.getRootBone().setScale(1.3f, 1.f);
        } else if (aspectRatio > 2.f) {
            skeleton.skeleton.getRootBone().setScale(1.25f, 1.f);
        } else if (aspectRatio > 1.78f) {
            skeleton.skeleton.getRootBone().setScale(1.2f, 1.f);
        } else {
            skeleton.skeleton.getRootBone().setScale(1.05f, 1.f);

        }

        this.effectType = effectType;

        enterAnimation = PlatformService.hashString("hp_enter");
        PlatformService.hashString("hp_loop");
        exitAnimation = PlatformService.hashString("hp_exit");


    }

    @Override
    public void animationStateChanged(int trackIndex, int loopCount) {

    }

    @Override
    public void animationComplete(int animationId) {
        // Any completed animation, whether enter or exit, takes this path; draw stops rendering
        // once effectActive is false.
        playExitAnimation();
        effectActive = false;
    }

    @Override
    public void animationEvent(int animationId, float time, String stringValue) {

    }

    public void draw(PolygonSpriteBatch g) {
        if (effectActive && !Debug.disableEffects && !CameraController.isCinematicActive()) {
            SpineSkeleton.draw(g, skeleton.skeleton);
        }
    }

    public final void playExitAnimation() {
        skeleton.setAnimation(exitAnimation, 1);
    }

    public final void playEnterAnimation() {
        skeleton.setAnimation(enterAnimation, 1);
    }

    public void start() {

        if (effectType == 102) {
            // The shake runs only for effect type 102; other types just play the enter animation.
            CameraController.shake(300, 30f, 30);
        }
        effectActive = true;
        playEnterAnimation();


    }

    public void stop() {
        // Leaves effectActive true; it turns false only in animationComplete.
        playExitAnimation();
    }

    public void reset() {
        // Only while active, this advances the skeleton and sets the root bone's rotation to 90
        // degrees.
        if (effectActive) {
            skeleton.update();
            skeleton.skeleton.getRootBone().setRotation(90.0f);
        }
    }

}
