/*
 * Runs the control-settings overlay drawn over the gameplay world. A Spine skeleton offers two
 * controller presets and a custom-layout mode, and its bounding boxes decide which press animation
 * plays when a pointer is released. onPause rebuilds the buttons and skeleton through onUpdate and
 * plays an intro animation. From then on onAnimationEnd drives each outcome: looping idle after
 * the intro, saving the chosen preset, leaving the screen, or entering adjusting mode. While
 * isAdjusting is true, pointer events go to ControllerManager instead of the skeleton, and the
 * static fromPause flag decides whether leaving returns straight to the resume screen or goes
 * through the exit animation.
 */
package com.taltavik.newgameproject.screens;

import com.taltavik.gamemanager.Deallocator;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.controller.ControllerManager;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.menu.GUIGameView;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpineSkeleton;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class ScreenAdjustControll extends Screen {

    public GUIObject doneButton, backButton;
    /**
     * Static so that clearStatics can dispose it without an instance; onUpdate points it at
     * BitmapCacher.pauseScreenSkeleton on every call.
     */
    public static SkeletonResources skeletonResources;
    /**
     * When true, onPause plays controlPauseIn instead of controlIn, and leaving skips the exit
     * animation and goes straight to the resume screen; onResume sets it back to false.
     */
    public static boolean fromPause = false;
    public SpineSkeleton skeleton;
    public CollisionSpine collision;
    public boolean isAdjusting;
    /**
     * World position of the bone that belongs to the preset currently stored in PlayerProfile;
     * drawOverlay uses it to place the hint bitmap while the skeleton is idle.
     */
    public Point anchorPoint;

    /**
     * onUpdate runs here so that the buttons, skeleton and collision exist before any other
     * callback touches them.
     */
    public ScreenAdjustControll(int id, GameView canvas) {
        super(id, canvas);
        onUpdate();
    }

    /**
     * Disposes the shared resources before dropping them, whereas resetStatics only drops the
     * reference.
     */
    public static void clearStatics() {
        if (skeletonResources != null)skeletonResources.dispose();
        skeletonResources = null;
    }

    public static void resetStatics() {
        fromPause = false;
        skeletonResources = null;
    }

    @Override
    public void onPointerDown(int pointerId, int x, int y) {
        if (isAdjusting) {
            ControllerManager.touchDown(pointerId, x, y);
        }
    }

    /**
     * The back button is checked first. While adjusting, it only leaves adjusting mode and calls
     * ControllerManager.lateUpdate. Otherwise it either resumes at once when fromPause is set, or
     * plays controlOut, whose end in onAnimationEnd closes the screen.
     */
    @Override
    public void onPointerUp(int pointerId, int x, int y) {
        if (backButton.containsPoint(x, y)) {
            SoundManager.playSound(156, false);
            if (isAdjusting) {
                isAdjusting = false;
                backButton.interactive = false;
                ControllerManager.lateUpdate();
            } else {
                if (fromPause) {
                    ScreenPause.introDone = true;
                    ViewGameplay.setScreen(ViewGameplay.resumeScreen);
                } else {
                    skeleton.setAnimation(Constants.pauseAnimConstants.controlOut, 1);
                }
            }
        }

        // This block runs after the back-button block, so a release that has just turned
        // isAdjusting off is also tested against the skeleton's bounding boxes below.
        if (isAdjusting) {
            // touchUp is forwarded before the done test, so ControllerManager has handled the
            // released pointer before updateAll runs.
            ControllerManager.touchUp(pointerId, x, y);
            if (doneButton.containsPoint(x, y)) {
                ControllerManager.updateAll();
                SoundManager.playSound(157, false);
            }
        } else {
            // Box names are matched with contains, so any box whose name includes "button1Bound"
            // counts. The press animations play once, and their end in onAnimationEnd applies the
            // choice.
            String p = collision.getCollidedBoundingBox(x, y);

            if (p.contains("button1Bound")) {
                skeleton.setAnimation(Constants.pauseAnimConstants.controlButton1Press, 1);
            } else if (p.contains("button2Bound")) {
                skeleton.setAnimation(Constants.pauseAnimConstants.controlButton2Press, 1);
            } else if (p.contains("customBound")) {
                skeleton.setAnimation(Constants.pauseAnimConstants.controlChangePositionPress, 1);
            }
        }
    }

    @Override
    public void onPointerDrag(int pointerId, int x, int y) {
        if (isAdjusting) {
            ControllerManager.touchDrag(pointerId, x, y);
        }
    }

    @Override
    public void onMessage(String message) {

    }

    @Override
    public void onCommand(int id, int type, String[] message) {

    }

    @Override
    public void onShow() {

    }

    /**
     * The skeleton is placed at half of frameRate and half of screenHeight, then updated so the
     * bone world positions are current before the anchor bone is read below.
     */
    @Override
    public void onEnter() {
        skeleton.skeleton.setX(GameManager.frameRate / 2);
        skeleton.skeleton.setY(GameManager.screenHeight / 2);
        skeleton.update();
        collision.update();

        // Preference 3 is the value a button1 press stores, so the anchor follows the rcINRButton1
        // bone; any other value uses rcINRButton2.
        if (PlayerProfile.controllerPreference == 3) {
            anchorPoint = new Point(skeleton.skeleton.findBone("rcINRButton1").getWorldX(), skeleton.skeleton.findBone("rcINRButton1").getWorldY());
        } else {
            anchorPoint = new Point(skeleton.skeleton.findBone("rcINRButton2").getWorldX(), skeleton.skeleton.findBone("rcINRButton2").getWorldY());
        }
    }

    /**
     * Placed at 0.9 of frameRate and 0.1 of screenHeight, on the opposite side from the done
     * button, which sits at 0.1 of frameRate.
     */
    public final GUIObject createBackButton() {
        GUIObject button = GUIObject.createFromBitmap(1, (int) (GameManager.frameRate * .9f), (int) (GameManager.screenHeight * .1f), BitmapCacher.spareBitmap36);
        return button;
    }

    public final GUIObject createDoneButton() {
        GUIObject button = GUIObject.createFromBitmap(1, (int) (GameManager.frameRate * 0.1f), (int) (GameManager.screenHeight * 0.1f), BitmapCacher.spareBitmap38);
        return button;
    }

    @Override
    public void deallocate() {
        skeletonResources.dispose();
        doneButton.deallocate();
        backButton.deallocate();
        Deallocator.deallocate(this, null, false);
    }

    /**
     * Makes a nested call to release return at once while a release is already running.
     */
    public boolean isReleasing = false;

    @Override
    public void release() {
        if (isReleasing) return;
        isReleasing = true;
        if (this.doneButton != null) this.doneButton.disposeBitmaps();
        this.doneButton = null;
        if (this.backButton != null) this.backButton.disposeBitmaps();
        this.backButton = null;
        // Each member is disposed only when it is non-null and is then set to null, so a second
        // release finds nothing left to free.
        if (this.skeleton != null) this.skeleton.dispose();
        this.skeleton = null;
        if (this.collision != null) this.collision.release();
        this.collision = null;
        if (anchorPoint != null) this.anchorPoint.release();
        this.anchorPoint = null;
        super.release();
        isReleasing = false;
    }

    @Override
    public void onAnimationEnd(int animationID) {
        // Both intro variants lead into the looping idle animation, and the idle animation is what
        // makes drawOverlay show the hint bitmap.
        if (animationID == Constants.pauseAnimConstants.controlIn || animationID == Constants.pauseAnimConstants.controlPauseIn) {
            skeleton.setAnimation(Constants.pauseAnimConstants.controlIdle, -1);
        }
        if (animationID == Constants.pauseAnimConstants.controlOut) {
            // The exit route depends on the active view. Any viewId other than 500 is cast to
            // GUIGameView and told to exit, while 500 only clears the gameplay screen.
            if (GameManager.currentCanvas.viewId != 500) {
                GUIGameView guiGameView = (GUIGameView) GameManager.currentCanvas;
                guiGameView.exitScreen();
            } else {
                ViewGameplay.setScreen(null);
            }
        } else if (animationID == Constants.pauseAnimConstants.controlButton1Press) {
            //RCIN
            PlayerProfile.controllerPreference = 3;
            // Preference 3 is saved before leaving, and the screen then exits the same way the
            // back button does.
            PlayerProfile.saveControllerPreference();
            if (!fromPause) {
                skeleton.setAnimation(Constants.pauseAnimConstants.controlOut, 1);
            } else {
                ScreenPause.introDone = true;
                ViewGameplay.setScreen(ViewGameplay.resumeScreen);
            }
        } else if (animationID == Constants.pauseAnimConstants.controlButton2Press) {
            //LCIN
            PlayerProfile.controllerPreference = 2;
            // Same flow as button1 but with preference 2; the GUIGameView check below has an empty
            // body.
            PlayerProfile.saveControllerPreference();
            if (GameManager.currentCanvas != null) {
                if (GameManager.currentCanvas instanceof GUIGameView) {
                }
            }

            if (!fromPause) {
                skeleton.setAnimation(Constants.pauseAnimConstants.controlOut, 1);
            } else {
                ScreenPause.introDone = true;
                ViewGameplay.setScreen(ViewGameplay.resumeScreen);
            }
        } else if (animationID == Constants.pauseAnimConstants.controlChangePositionPress) {
            // Entering adjusting mode makes the back button interactive and resumes, clears and
            // restarts ControllerManager, so editing the layout begins from a cleared touch state.
            isAdjusting = true;
            backButton.interactive = true;
            ControllerManager.resume();
            ControllerManager.clearState();
            ControllerManager.onStart();
        }
    }

    @Override
    public void onPause() {
        // Every time onPause runs, fresh buttons, skeleton and collision are built through
        // onUpdate, and then the intro matching fromPause is chosen.
        onUpdate();
        if (fromPause) {
            skeleton.setAnimation(Constants.pauseAnimConstants.controlPauseIn, 1);
        } else {
            skeleton.setAnimation(Constants.pauseAnimConstants.controlIn, 1);
        }

        // The back button stays non-interactive until the custom-position press enables it in
        // onAnimationEnd.
        backButton.interactive = false;

        // The four updates step the skeleton with the new intro animation already set, before it
        // is next drawn.
        skeleton.update();
        skeleton.update();
        skeleton.update();
        skeleton.update();
    }

    @Override
    public void onResume() {
        fromPause = false;
    }

    /**
     * Each call creates new buttons and a new skeleton and loads the pause-screen assets. This
     * screen is passed to the skeleton, which is how the skeleton's animation ends reach
     * onAnimationEnd.
     */
    @Override
    public void onUpdate() {
        doneButton = createDoneButton();

        backButton = createBackButton();
        BitmapCacher.loadPauseScreen();

        skeletonResources = BitmapCacher.pauseScreenSkeleton;
        skeleton = new SpineSkeleton(this, skeletonResources);

        collision = new CollisionSpine(skeleton.skeleton);
    }

    @Override
    public void onKeyPressed(int keyEvent) {

    }

    @Override
    public void onKeyReleased(int keyEvent) {

    }

    /**
     * The gameplay world is drawn underneath; everything specific to this screen is drawn in
     * drawOverlay.
     */
    @Override
    public void draw(PolygonSpriteBatch g) {
        ViewGameplay.getInstance().drawWorld(g);
    }

    @Override
    public void drawOverlay(PolygonSpriteBatch g) {
        // Uses the same viewId test as onAnimationEnd; only views other than 500 get the
        // spareBitmap32 layer.
        if (GameManager.currentCanvas.viewId != 500) {
            Bitmap.drawBitmap(g, BitmapCacher.spareBitmap32,
                    0, 0, 0, 0,
                    0, GameManager.frameRate, GameManager.screenHeight);
        }

        // In adjusting mode the skeleton is not drawn, and ControllerManager's controls and the
        // done button are drawn instead.
        if (isAdjusting) {
            ControllerManager.renderAll(g);
            doneButton.render(g);
        } else {

            SpineSkeleton.draw(g, skeleton.skeleton);

            // The hint bitmap is drawn 130 to the left of and 280 below the anchor bone's
            // coordinates, and only while the idle loop is playing.
            if (skeleton.animationId == Constants.pauseAnimConstants.controlIdle) {
                Bitmap.drawBitmap(g, BitmapCacher.spareBitmap40,
                        (int) anchorPoint.x - 130, (int) anchorPoint.y - 280, 0, 0,
                        0, 1, 1);
            }
        }
        // The back button is drawn in both modes, after everything else.
        backButton.render(g);
    }

    @Override
    public void onAnimationEvent(int trackIndex, float time, String eventName) {

    }

}
