/*
 * Shows a centred splash image while boot assets and services start, then chooses the first real
 * screen. The constructor loads boot data, the splash bitmap and a pool of 15 randomized
 * particles, and records the start time. updateGame polls the elapsed time and remote-config
 * readiness, so that it initializes subsystems once and navigates once. The skeleton callbacks
 * start the level controller on a track-10 event and switch to the idle animation. releaseScreens
 * disposes each bitmap, the particle pool and the spine animator.
 */
package app.view;

import app.boot.BootAssets;
import app.boot.BootServices;
import app.boot.Clock;
import app.debug.DebugLog;
import app.fonts.Fonts;
import app.util.BoosterList;
import app.util.SkeletonListener;
import app.util.StringIds;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.gamemanager.BitmapFont;
import com.taltavik.gamemanager.Config;
import com.taltavik.gamemanager.GameCanvas;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.GameBootstrap;
import com.taltavik.newgameproject.LevelController;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpineAnimator;

/**
 * SplashView is the initial screen.
 *
 * It draws a splash image and, after a delay, moves on to the next screen.
 */
public class SplashView extends GameCanvas implements SkeletonListener {

    /** Bitmap used as the main splash picture. */
    public Bitmap splashImage;
    public Bitmap backgroundImage;
    public Bitmap secondaryImage;
    public Bitmap progressImage;
    public Bitmap titleImage;
    public Bitmap footerImage;
    public Bitmap iconImage;
    public Bitmap spinnerImage;

    public Thread loaderThread;

    /** Allows leaving the splash before 25 seconds have passed. */
    public static boolean skipAllowed = false;

    /** While set, updates do nothing. */
    public boolean transitionStarted;

    /** While set, no screen change is requested. */
    public boolean navigated;

    /** Alpha used when drawing the splash image. */
    public int alpha = 255;

    public float fadeTime = 0f;

    public float alphaLimit = 180.0f;

    /** Number of updates so far. */
    public int frameCount ;

    /**
     * Guards releaseScreens against re-entry while it runs.
     */
    public boolean disposed = false;

    public static void clearStatics() {
    }

    public BitmapFont font = Fonts.defaultFont;

    public void loadAssets() {

    }

    public String continueText = "Press Ok to continue".toUpperCase();
    public float delaySeconds = 2.0f;

    /** Particles created at startup. */
    public BoosterList particlePool;

    /**
     * Created empty in the constructor, and final, so it must be assigned there.
     */
    public final BoosterList activeParticles;

    /** Spine animation player of the splash. */
    public SpineAnimator pendingTransition;

    /** Stores the starting time of the splash screen. */
    public long startTime;

    /**
     * Resolved through StringIds when the view is built. enterAnimId is later compared with a
     * completed track index.
     */
    public int enterAnimId = StringIds.getId("enter");
    public int idleAnimId = StringIds.getId("idle");
    public int settleFrames = 160;
    public int frameIndex = 0;
    /**
     * Set the first time subsystems are initialized, so initializeSubsystems runs once per view.
     */
    public boolean stageStarted;

    @Override
    public void animationEventOfSkeleton(int trackIndex, float trackTime, String eventName) {
        // Events on track 10 switch the level controller to mode 1 and start it; events on other
        // tracks are ignored.
        if (trackIndex == 10) {
            LevelController.setMode(1);
            LevelController.start();
        }
    }

    @Override
    public void animationInterruptedOfSkeleton(int trackIndex, int animationId) {
    }

    /**
     * When the enter animation finishes, the idle animation is looped.
     */
    @Override
    public void animationStateCompleteOfSkeleton(int trackIndex) {
        if (trackIndex == enterAnimId) {
            pendingTransition.setAnimation(idleAnimId, -1);
            return;
        }
    }

    @Override
    public void unloadAll() {
        // The level controller is stopped only while Clock is inactive.
        if(!Clock.active) {
            LevelController.stop();
        }
        releaseScreens();
        clearStatics();
        // Marks the config as released once this view's resources are gone.
        Config.released = true;
    }

    @Override
    public void releaseScreens() {
        if (disposed) return;
        disposed = true;

        // =====================
        // PARTICLES
        // =====================
        if (particlePool != null) particlePool.dispose();
        particlePool = null;

        // =====================
        // THREADS
        // =====================
        loaderThread = null;

        // =====================
        // BITMAPS
        // =====================
        if (splashImage != null)       splashImage.dispose();
        splashImage = null;

        if (backgroundImage != null)   backgroundImage.dispose();
        backgroundImage = null;

        if (secondaryImage != null)    secondaryImage.dispose();
        secondaryImage = null;

        if (progressImage != null)     progressImage.dispose();
        progressImage = null;

        if (titleImage != null)        titleImage.dispose();
        titleImage = null;

        if (footerImage != null)       footerImage.dispose();
        footerImage = null;

        if (iconImage != null)         iconImage.dispose();
        iconImage = null;

        if (spinnerImage != null)      spinnerImage.dispose();
        spinnerImage = null;

        // =====================
        // ANIMATION
        // =====================
        if (pendingTransition != null) {
            pendingTransition.dispose();
        }
        pendingTransition = null;
        // Reset at the end, so the guard blocks only re-entry during the same call; a later call
        // releases again.
        disposed = false;

    }

    public class SplashParticle {
        /**
         * A single splash particle with random position, speed, scale and phase.
         */
        public Vector22 position;
        public float speed;
        public float scale;
        public float alpha = 255;
        public float phase;

        // Randomize the particle at creation
        public SplashParticle() {
            // Scale is 0.2 to 1, x spans the screen width, and y lies between 0 and 60% of the
            // height. Speed is 3 to 6 and phase is 0 to 255. A phase above 100 makes the particle
            // start at alpha 0.
            this.scale = StringIds.randomFloat(0.2f, 1.0f);
            this.position = new Vector22(StringIds.randomInt(0, GameManager.screenWidth), StringIds.randomFloat(0, GameManager.screenHeight * 0.6f));
            this.speed = StringIds.randomInt(3, 6);
            this.phase = StringIds.randomInt(0, 255);
            if (phase > 100) {
                alpha = 0f;
            }
        }
    }

    public SplashView() {
        DebugLog.log("hey5");
        // Packing is turned off before any boot bitmap is created.
        Bitmap.setPacking(Bitmap.Packing.NONE);
        BootAssets.load();
        BootServices.start();
        stageStarted = false;
        screenId = 516;
        splashImage = new Bitmap("Images/GUI/splashScreen.png");
        loadAssets();
        navigated = false;
        GameManager.screenManager.setScale(1.0f);
        DebugLog.log("hey7");
        particlePool = new BoosterList();
        // Fifteen particles go into particlePool, and activeParticles starts empty.
        for (int i = 0; i < 15; i++) {
            particlePool.add(new SplashParticle());
        }
        activeParticles = new BoosterList();
        // Origin for all timing in updateGame. The 25000 check matches the 25 seconds noted on
        // skipAllowed, so these values are milliseconds.
        startTime = StringIds.now();
    }

    @Override
    public void onTouchMoved(int x, int y) {

    }

    @Override
    public void onBackPressed() {

    }

    @Override
    public void renderGame(PolygonSpriteBatch polyBatch, float alpha) {
        // Centred with integer division and tinted by the alpha field rather than the render alpha
        // parameter.
        Bitmap.drawBitmapTinted(polyBatch, splashImage,
                GameManager.screenWidth / 2 - splashImage.getWidth() / 2,
                GameManager.screenHeight / 2 - splashImage.getHeight() / 2,
                255, 255, 255, this.alpha);
    }

    @Override
    public void render3D(ModelBatch modelBatch) {

    }

    @Override
    public void renderOverlay(PolygonSpriteBatch oPolyBatch) {
    }

    @Override
    public void ensureScreen() {

    }

    @Override
    public void onTouchDragged(int pointer, int x, int y) {

    }

    @Override
    public void onTouchDown(int pointer, int x, int y) {

    }

    @Override
    public void onTouchUp(int pointer,int x,int y) {
    }

    @Override
    public void onPause() {

    }

    @Override
    public void updateGame() {

        if (transitionStarted) {
            return;
        }
        // The eighth update does nothing more. frameCount still counts it, so the parity test
        // below keeps alternating.
        if (++frameCount == 8) {
            return;
        }
        // && binds tighter than ||, so this holds either on an even frame more than 15000 after
        // start while subsystems are not yet up, or more than 2000 after start once remote config
        // has loaded. After stageStarted is set, only the second clause can hold.
        if (frameCount % 2 == 0 && !stageStarted && StringIds.now() - startTime > 15000 || StringIds.now() - startTime > 2000 && GameBootstrap.remoteConfigLoaded) {
            if (!stageStarted) {
                GameBootstrap.initializeSubsystems();
                stageStarted = true;
            }
            // Without skipAllowed the view waits until 25000 has passed, checking again on each
            // update.
            if (!skipAllowed && StringIds.now() - startTime < 25000) {
                return;
            }
            // navigated makes the screen change happen once. A first launch selects level 0 and
            // requests screen 500; other launches request screen 505.
            if (!navigated) {
                navigated = true;
                if (GameManager.launchCount == 1) {

                    LevelManager.selectLevelById(0);
                    GameBootstrap.notifyScreenChanged(500);
                } else {
                    GameBootstrap.notifyScreenChanged(505);
                }
            }
        }
    }

    @Override
    public void onMessage(int id,String message) {

    }

    @Override
    public void onDialogResult(int id, int selectedIndex, String[] paramsValue) {

    }

    @Override
    public void onStatusMessage(String message) {

    }

    @Override
    public void onErrorMessage(String message) {

    }

    @Override
    public void onScrollEvent(int deltaX, int deltaY) {

    }

    @Override
    public void onKeyPressed(int keyCode, int modifiers) {

    }

}
