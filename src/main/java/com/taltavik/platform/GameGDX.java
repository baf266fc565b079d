/*
 * Sets up the batch, Spine renderer, camera and input in create(), then each frame builds any
 * pending atlas, updates GameManager unless the loading thread is doing so, detects swipes, runs
 * the pad vibration queue, and paints the world and then the GUI in one batch pass. Touch and key
 * callbacks convert coordinates and key codes before they reach GameManager, and platform
 * callbacks are posted to the GL thread. The constructor sets the static instance and game, which
 * GameLoop reads, so it has to run before any GameLoop method. pause(), resume() and dispose()
 * forward to the platform and the manager, and pause() and dispose() flush Storage.
 */
package com.taltavik.platform;

import android.content.Context;
import android.view.InputDevice;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.backends.android.AndroidApplicationBase;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.PromoAnimationManager_Client;
import com.taltavik.gamemanager.collisions.CollisionManager;
import com.taltavik.newgameproject.Game;
import com.taltavik.platform.inputmapping.InputToGameMapper;

import java.util.Random;

/**
 * The libGDX application listener. It owns the batch, the Spine renderer and a y-down camera over
 * the game's 1280 x 720 area, turns screen input into game coordinates and keys into the game's
 * key codes (inputMapping), and drives GameManager: update, then paint, every frame. While the
 * loading loop of game runs, GameManager is updated on the loading thread instead, and the frames
 * only paint.
 */
public class GameGDX implements ApplicationListener {

    private static final int GAME_WIDTH = 1280;
    private static final int GAME_HEIGHT = 720;

    public static GameGDX instance;
    public static GameLoop game;
    public static long mainThreadId;
    /** Safe-area insets of the screen, in game units. */
    public static float safeAreaOffset, topOffset, topInset, safeInset;
    public static int bottomMargin;
    public static boolean isDesktop;
    public static boolean isGdxBuild;
    public static boolean hasController;
    public static boolean isKeyboardActive;
    public static boolean isShopHidden;
    public static boolean hasPendingWrites;
    public static InputToGameMapper inputMapping = new InputToGameMapper();
    public static GameVibrationQueue gamePad = new GameVibrationQueue();

    public GameManager gameManager;
    public final FileAccess files = new FileAccess();
    /**
     * Both fields hold the same FileAccess object.
     */
    public final FileAccess fileAccess = files;
    public AndroidApplicationBase application;
    public SkeletonRenderer renderer;
    public PolygonSpriteBatch batch;
    public OrthographicCamera camera;
    public Thread loadingThread;
    public boolean running;
    public boolean isPaused;
    public boolean skipLoadingView;

    public GameGDX(PlatformUtilities platform) {
        instance = this;
        game = new GameLoop(platform);
    }

    @Override
    public void create() {
        // Recorded here because create() runs on the GL thread.
        mainThreadId = Thread.currentThread().getId();
        // Set only on the Android backend; getAppName and getAppVersion read its context, so they
        // need it.
        if (Gdx.app instanceof AndroidApplicationBase) {
            application = (AndroidApplicationBase) Gdx.app;
        }
        isDesktop = Gdx.app.getType() == Application.ApplicationType.Desktop;
        // Sampled once at startup; a pad connected later does not change it here.
        hasController = gamepadConnected();
        batch = new PolygonSpriteBatch();
        renderer = new SkeletonRenderer();
        camera = new OrthographicCamera();
        initializeLayout();
        Storage.init();
        Sound.initPool();
        Bitmap.resetFont();
        game.gesture = new MyGesture();
        Gdx.input.setCatchKey(Input.Keys.BACK, true);
        // Every handler returns true, so each event is consumed here.
        Gdx.input.setInputProcessor(new InputAdapter() {
            @Override
            public boolean touchDown(int screenX, int screenY, int pointer, int button) {
                // A touch switches the input mode back to pointer; the next mapped keyDown sets it
                // again.
                isKeyboardActive = false;
                if (game.gesture != null) {
                    game.gesture.addSample(pointer, toGameX(screenX), toGameY(screenY));
                }
                gameManager.pointerPressed(pointer, toGameX(screenX), toGameY(screenY));
                return true;
            }

            @Override
            public boolean touchDragged(int screenX, int screenY, int pointer) {
                if (game.gesture != null) {
                    game.gesture.addSample(pointer, toGameX(screenX), toGameY(screenY));
                }
                gameManager.pointerDragged(pointer, toGameX(screenX), toGameY(screenY));
                return true;
            }

            @Override
            public boolean touchUp(int screenX, int screenY, int pointer, int button) {
                if (game.gesture != null) {
                    game.gesture.release(pointer);
                }
                gameManager.pointerReleased(pointer, toGameX(screenX), toGameY(screenY));
                return true;
            }

            @Override
            public boolean mouseMoved(int screenX, int screenY) {
                gameManager.onTouchMoved(toGameX(screenX), toGameY(screenY));
                return true;
            }

            @Override
            public boolean keyDown(int keycode) {
                int gameKey = inputMapping.toGameKey(keycode);
                // The mapper returns -1 for keys it blocks while menu input is on; BACK is left to
                // keyUp, which sends it to onBackKey instead of keyPressed.
                if (keycode != Input.Keys.BACK && gameKey != -1) {
                    isKeyboardActive = true;
                    gameManager.keyPressed(gameKey, keycode);
                }
                return true;
            }

            @Override
            public boolean keyUp(int keycode) {
                int gameKey = inputMapping.toGameKey(keycode);
                if (keycode == Input.Keys.BACK) {
                    gameManager.onBackKey();
                } else if (gameKey != -1) {
                    gameManager.keyReleased(gameKey, keycode);
                }
                return true;
            }
        });
        running = true;
        gameManager = new GameManager();
        gameManager.onAppStarted();
        // The offer and promo clients are in place before the platform's resume starts the
        // extension services, which hand them their offers and promo spots. An offer's client
        // builds its panel's collision, so the collision layers are registered before they join.
        CollisionManager.initLayers();
        Game.refreshDynamicConfig();
        PromoAnimationManager_Client.init();
        game.platform.onResume();
    }

    private static boolean gamepadConnected() {
        for (int id : InputDevice.getDeviceIds()) {
            InputDevice device = InputDevice.getDevice(id);
            // A device counts only when all SOURCE_GAMEPAD bits are in its sources; a null device
            // is skipped.
            if (device != null && (device.getSources() & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD) {
                return true;
            }
        }
        return false;
    }

    private int toGameX(int screenX) {
        // Integer scaling that truncates: on a 1920-wide screen, x 960 gives 960 * 1280 / 1920 =
        // 640; multiplying before dividing keeps the precision.
        return screenX * GAME_WIDTH / Gdx.graphics.getWidth();
    }

    private int toGameY(int screenY) {
        return screenY * GAME_HEIGHT / Gdx.graphics.getHeight();
    }

    /** Fits the camera to the game area and takes the screen's safe-area insets. */
    public void initializeLayout() {
        // The y-down camera gives painting the same top-left origin as the converted touch
        // coordinates.
        camera.setToOrtho(true, GAME_WIDTH, GAME_HEIGHT);
        camera.update();
        // Insets come in screen pixels: on a 1080-high screen the scale is 720 / 1080, so a 60 px
        // top inset becomes 40 game units in all four fields, and the bottom inset is rounded to
        // whole units.
        float scale = (float) GAME_HEIGHT / Gdx.graphics.getHeight();
        safeAreaOffset = topOffset = topInset = safeInset = Gdx.graphics.getSafeInsetTop() * scale;
        bottomMargin = Math.round(Gdx.graphics.getSafeInsetBottom() * scale);
    }

    @Override
    public void resize(int width, int height) {
        initializeLayout();
    }

    @Override
    public void render() {
        // Built on the GL thread before painting, so the draws of this frame can use the new
        // atlas.
        if (Bitmap.hasPendingAtlas()) {
            Bitmap.buildAtlas();
        }
        // While the loading thread runs, it alone updates GameManager; updating here as well would
        // step the game twice, so this frame only paints.
        if (!game.gameRunning) {
            gameManager.update();
        }
        if (game.gesture != null) {
            game.gesture.detectSwipes();
        }
        gamePad.update();
        // Set every frame so camera changes from resize() apply to the next draws.
        batch.setProjectionMatrix(camera.combined);
        batch.begin();
        gameManager.paint(batch, 1);
        gameManager.paintGUI(batch);
        batch.end();
    }

    public void refresh() {
        initializeLayout();
    }

    public void flushBatch() {
        // Sends the queued draws on without ending the batch.
        batch.flush();
    }

    public static void postRunnable(Runnable runnable) {
        Gdx.app.postRunnable(runnable);
    }

    @Override
    public void resume() {
        isPaused = false;
        running = true;
        game.platform.onResume();
        gameManager.resume();
    }

    @Override
    public void pause() {
        // Flags go down first, then the platform and the manager pause, and Storage is flushed
        // last.
        isPaused = true;
        running = false;
        game.platform.onPause();
        gameManager.pause();
        Storage.flush();
    }

    @Override
    public void dispose() {
        // Clearing gameRunning ends the loading loop at its next check; Storage is flushed before
        // the bitmaps and the batch are freed.
        running = false;
        game.gameRunning = false;
        Storage.flush();
        Bitmap.disposeAll();
        batch.dispose();
    }

    public void onGameplayStarted() {
        // A fresh gesture drops the samples taken before play.
        game.gesture = new MyGesture();
        isKeyboardActive = false;
    }

    public void onDialogResult(final int dialogId, final int result, final String[] options) {
        // postRunnable runs the callback on the GL thread, so the manager gets the result there
        // whatever thread calls this.
        postRunnable(new Runnable() {
            @Override
            public void run() {
                gameManager.onPlatformResult(dialogId, result, options);
            }
        });
    }

    public void onTextInput(final int requestId, final String text) {
        postRunnable(new Runnable() {
            @Override
            public void run() {
                gameManager.onPlatformMessage(requestId, text);
            }
        });
    }

    public int getScreenWidth() {
        // The fixed game area, not the device's pixel size.
        return GAME_WIDTH;
    }

    public int getScreenHeight() {
        return GAME_HEIGHT;
    }

    /**
     * The platform services, and the loading loop: resume() updates GameManager on a thread of its
     * own until the loop is cleared (gameListener null) or gameRunning drops.
     */
    public static class GameLoop {

        public PlatformUtilities platform;
        public Random random = new Random();
        public MyGesture gesture;
        public GameManager gameListener;
        /**
         * Volatile so the loading thread sees a false written by another thread.
         */
        public volatile boolean gameRunning;

        public GameLoop(PlatformUtilities platform) {
            this.platform = platform;
        }

        public void resume() {
            // At most one loading thread runs; calling again while it is alive does nothing.
            if (instance.loadingThread != null && instance.loadingThread.isAlive()) {
                return;
            }
            // Fixed when the thread starts, so a later refresh() that replaces
            // instance.gameManager does not reach a running loop.
            gameListener = instance.gameManager;
            gameRunning = true;
            instance.loadingThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (gameRunning && gameListener != null) {
                        gameListener.update();
                        // One update per pass plus a 16 ms sleep, so fewer than about 60 updates a
                        // second.
                        PlatformService.sleepThread(16);
                    }
                }
            }, "loading");
            instance.loadingThread.start();
        }

        /** Ends the application. */
        public void stopLoop() {
            // Ends the loading loop; Gdx.app.exit then asks the backend to shut the application
            // down.
            gameRunning = false;
            instance.running = false;
            Gdx.app.exit();
        }

        public boolean isRunning() {
            return instance.running;
        }

        /**
         * Starts the game again from its first view, as create() does, on the GL thread; the
         * hidden reset calls it once the saves are wiped.
         */
        public void refresh() {
            // Posted so the new manager is built on the GL thread between frames.
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    instance.gameManager = new GameManager();
                    instance.gameManager.onAppStarted();
                }
            });
        }

        public void sendEvent(int event, String message) {
            // Called directly on the caller's thread, unlike onTextInput, which posts.
            instance.gameManager.onPlatformMessage(event, message);
        }

        public String getAppName() {
            // Needs application, which create() sets only on Android.
            Context context = instance.application.getContext();
            return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
        }

        public String getAppVersion() {
            Context context = instance.application.getContext();
            try {
                return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            } catch (Exception e) {
                // Any failure to look up the package gives an empty version.
                return "";
            }
        }
    }
}
