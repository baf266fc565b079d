/*
 * Sits between the platform layer and the active GameView in currentCanvas: the platform calls its
 * input, lifecycle, update and paint methods, and each is forwarded to the canvas or, when sub
 * views are open, to those sub views instead. Most handlers log and skip when no canvas is set,
 * and most catch and print exceptions rather than letting them propagate. While the debug screen
 * is visible in debug mode, key and pointer input is withheld from views. Static fields hold
 * shared state such as screen size, camera, audio and interstitial flags, and a device id hashed
 * from the first inputs; the constructor sets instance, camera and screenManager, and reset clears
 * the instance and id fields.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.controllers.Controller;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.badlogic.gdx.Gdx;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;
import com.taltavik.riextensions.ExtensionSettings;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.remoteConfig.RemoteConfigManager;
import com.taltavik.riextensions.ui.dialogbox.implementations.AndroidDialogbox;

import com.taltavik.newgameproject.shop.ShopManagerV2;
import com.taltavik.riextensions.iap.IAP;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.newgameproject.shop.PaymentManager;
import com.taltavik.riextensions.iap.IAPProduct;
import com.taltavik.newgameproject.dynamicConfig.DynamicConfigClient;
import com.taltavik.newgameproject.shop.PaymentInformation;
import com.taltavik.newgameproject.dynamicConfig.DynamicIAPClient;
import com.taltavik.newgameproject.views.ViewLevelSelect;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.IAPManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.PromoAnimationManager_Client;
import com.taltavik.platform.Storage;

public class GameManager {

    /**
     * The constructor registers the click sound under this id; it is 0 until reset sets it to 1.
     */
    public static int clickSoundId;
    public static GameView currentCanvas;
    public static boolean isFirstRun = true;
    public static GameManager instance;
    /**
     * Key codes and touch coordinates concatenated by appendInput until the id is saved; reset
     * starts it empty.
     */
    public static String inputSequence;
    /**
     * Hash of inputSequence, also persisted under the UUID key; once isUuidStored is true,
     * appendInput stops collecting.
     */
    public static String storedUuid;
    public static boolean isUuidStored;
    public static boolean isPlatformReady;
    public static boolean isFirstLaunch = true;
    /**
     * Launch count read and incremented by onAppStarted and persisted under launchCount.
     */
    public static int launchCount;
    public static float viewportOffsetX;
    public static float viewportOffsetY;
    public static int pendingCount;
    public static int frameCounter;
    public static boolean isInterstitialShowing;
    public static int stateCounter;
    public static ScreenManager screenManager;
    public static int screenWidth, screenHeight, frameRate;
    /** The id of the view Game.createView made last, until a bundle it waits for registers it (then -1). */
    public static int createdViewId;
    public static Camera2D camera;
    public static boolean showIntro;
    public static boolean isSoundPaused;
    /**
     * Microseconds spent in update and paint, sampled only when frameTimer reports, and shown on
     * the debug screen.
     */
    public long updateTimeUs;
    public long paintTimeUs;
    public Timer frameTimer = new Timer(2.0F);
    public long frameStartNanos;

    public static boolean adPauseFlag;
    public GUIObject popupOverlay;

    /**
     * Resumes sounds but not music; the error code does not change the outcome.
     */
    public static void onInterstitialClosed(int adError) {
        isInterstitialShowing = false;
        SoundManager.resumeAllSounds();
    }

    /**
     * Hashes the gathered input into a device id, marks it stored so appendInput stops, and
     * persists it under UUID.
     */
    public static void saveUuid() {
        storedUuid = PlatformService.getHashedString(inputSequence);
        isUuidStored = true;
        Storage.putString("UUID", storedUuid);
    }

    public static void onViewportChanged(float projectedEndX, float screenWidth) {
    }

    public static int getScreenWidth() {
        return GameGDX.instance.getScreenWidth();
    }

    public static int getScreenHeight() {
        return GameGDX.instance.getScreenHeight();
    }

    public static void reset() {
        instance = null;
        isPlatformReady = false;
        clickSoundId = 1;
        currentCanvas = null;
        isUuidStored = false;
        inputSequence = "";
        storedUuid = "";
    }

    /**
     * Holds music and sounds (new sounds do not start) until resumeAudio.
     */
    public static void pauseAudio(int reason) {
        isSoundPaused = true;
        MusicManager.pauseCurrent();
        SoundManager.pauseAllSounds();
    }

    /**
     * Counterpart of pauseAudio: clears the flag, restarts the current music and resumes paused
     * sounds.
     */
    public static void resumeAudio() {
        isSoundPaused = false;
        MusicManager.playCurrent();
        SoundManager.resumeAllSounds();
    }

    public static void clearInterstitialFlag() {
        isInterstitialShowing = false;
    }

    /**
     * instance is set before any step that can fail; a failure is printed and reported rather than
     * thrown, leaving the later fields unset. isUuidStored is true when a UUID entry was saved
     * earlier, so input is gathered only until one exists.
     */
    public GameManager() {
        try {
            instance = this;
            screenWidth = frameRate = getScreenWidth();
            screenHeight = getScreenHeight();
            camera = new Camera2D();
            screenManager = new ScreenManager();
            SoundManager.register(clickSoundId, "/audio/click.wav");
            isPlatformReady = PlatformService.isPlatformAvailable();
            isUuidStored = Storage.getString("UUID", null) != null;
            frameTimer.start();
        } catch (Throwable t) {
            Debug.printException("GameManager->constructor", t);
            PlatformService.reportError("GameManager->constructor", t);
        }
    }

    /**
     * For 2006 the canvas sees the result first; result code 1 then returns early, skipping the
     * debug notice, while any other code records a buy action for the key in extras[0]. For
     * Constants.requestCode, 0 counts as success: the dialog records buy and the item is
     * purchased, otherwise it records close and the payment manager gets the code. Other codes go
     * to the canvas. Both special codes read extras[0], so extras must not be empty.
     */
    public void onPlatformResult(int requestCode, int resultCode, String[] extras) {
        try {
            if (requestCode == 2006) {
                String adKey = extras[0];
                GameView ad = currentCanvas;
                if (ad != null) {
                    ad.onCommand(requestCode, resultCode, extras);
                }
                if (resultCode == 1) {
                    return;
                }
                ShopManagerV2.onDialogAction(adKey, "buy");
            } else if (requestCode == Constants.requestCode) {
                String productId = extras[0];
                if (resultCode == 0) {
                    ShopManagerV2.onDialogAction(productId, "buy");
                } else {
                    ShopManagerV2.onDialogAction(productId, "close");
                }
                if (resultCode == 0) {
                    ShopManagerV2.purchaseItem(productId, 100, 2);
                } else {
                    PaymentManager.onPurchaseResponse(new PaymentInformation(productId), resultCode);
                }
            } else {
                if (currentCanvas != null) {
                    currentCanvas.onCommand(requestCode, resultCode, extras);
                } else {
                    Debug.log("Game.onBackKey:->currentCanvas null", (short) 64);
                }
            }

            // Request code 2 with result 0 reaches the canvas a second time, after the general
            // forward above.
            if (requestCode == 2 && resultCode == 0) {
                currentCanvas.onCommand(requestCode, resultCode, extras);
            }

            Debug.getInstance().onPlatformResult(requestCode, resultCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every controller event is reported to the canvas as a disconnect; the controller argument is
     * not read.
     */
    public void onControllerEvent(Controller controller) {
        if (currentCanvas != null) {
            currentCanvas.onControllerDisconnected();
        }
    }

    public long getNanoTime() {
        return System.nanoTime();
    }

    public void onPlatformMessage(int message, String param) {
        try {
            if (currentCanvas != null) {
                currentCanvas.onEvent(message, param);
            } else {
                Debug.log("Game.onBackKey:->currentCanvas null", (short) 64);
            }

            Debug.getInstance().onPlatformMessage(message, param);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //touch
    public void handleSwipe(int direction, int param) {
        try {
            if (currentCanvas != null) {
                if (currentCanvas.subViews.size() > 0) {
                    for (int i = currentCanvas.subViews.size() - 1; i >= 0; i--) {
                        ((GuiSubGameView) currentCanvas.subViews.get(i)).onScroll(direction, param);
                    }
                } else {
                    currentCanvas.onScroll(direction, param);
                }
            } else {
                Debug.log("Game.handleSwipe:->currentCanvas null", (short) 64);
            }

            Debug.getInstance().handleSwipe(direction, param);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Key 178 toggles debug drawing in debug mode even while a dialog box is open; all other
     * handling stops while one is shown. Only the top-most sub view, the last in the list,
     * receives the key.
     */
    public void keyPressed(int keyCode, int rawKeyCode) {//keyboard entry
        if (keyCode == 178 && Debug.debugMode) {
            Bitmap.toggleDebugDraw();
        }
        if (AndroidDialogbox.isDialogueBoxShown) {
            return;
        }
        try {
            if (currentCanvas != null) {
                if (currentCanvas == null || (Debug.debugMode && DebugScreenDisplay.visible)) {
                    Debug.log("Game.keyPressed:->currentCanvas null", (short) 64);
                } else {
                    if (currentCanvas.subViews.size() > 0) {
                        ((GuiSubGameView) currentCanvas.subViews.get(currentCanvas.subViews.size() - 1)).onKeyPressed(keyCode);
                    } else {
                        currentCanvas.onKeyDown(keyCode, rawKeyCode);//forward action
                    }
                }
            } else {
                Debug.log("Game.keyPressed:->currentCanvas null", (short) 64);
            }
            // The key code is appended twice to the id input, so code 29 adds "2929".
            this.appendInput(keyCode, keyCode);
            Debug.getInstance().keyPressed(keyCode, rawKeyCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Back detection sits after the try block, so codes 122 and 131 call onBackKey even if
     * forwarding threw; it is still skipped while a dialog box is shown because of the early
     * return.
     */
    public void keyReleased(int keyCode, int rawKeyCode) {
        if (AndroidDialogbox.isDialogueBoxShown) {
            return;
        }
        try {
            if (currentCanvas != null) {
                if (currentCanvas == null || (Debug.debugMode && DebugScreenDisplay.visible)) {
                        Debug.log("Game.keyPressed:->currentCanvas null", (short) 64);
                } else {
                    if(currentCanvas.subViews.size() > 0) {
                        ((GuiSubGameView) currentCanvas.subViews.get(currentCanvas.subViews.size() - 1)).onKeyReleased(keyCode);
                    } else {
                        currentCanvas.onKeyUp(keyCode, rawKeyCode);//forward action
                    }
                }
            } else {
                Debug.log("Game.keyReleased:->currentCanvas null", (short) 64);
            }

            Debug.getInstance().keyReleased(keyCode, rawKeyCode);
        } catch (Exception e) {
            e.printStackTrace();
        }

        //back key detection
        if (keyCode == 122 || keyCode == 131) {
            onBackKey();
        }

    }

    /**
     * Moves go to the top sub view, or to the canvas as pointer 0; unlike the other handlers there
     * is no catch and no forwarding to Debug.
     */
    public void onTouchMoved(int x, int y) {
        if (currentCanvas != null) {
            if (!Debug.debugMode || !DebugScreenDisplay.visible) {
                if (currentCanvas.subViews.size() > 0) {
                    ((GuiSubGameView) currentCanvas.subViews.get(currentCanvas.subViews.size() - 1)).onPointerMoved(x, y);
                } else {
                    currentCanvas.onPointerMove(0, x, y);
                }
            }
        }
    }

    /**
     * While the dynamic IAP popup is active, back is handed to DynamicConfigClient as a touch at
     * (-999, -999) and nothing else runs. Otherwise the top sub view, or the canvas when none is
     * open, is unloaded, and Debug always sees key 131.
     */
    public void onBackKey() {
        try {
            if (DynamicIAPClient.active) {
                DynamicConfigClient.hasEligibleClient(-999, -999);
                return;
            }
            if (currentCanvas != null) {
                if (Debug.debugMode && DebugScreenDisplay.visible) {
                        Debug.log("Game.onBackKey:->currentCanvas null", (short) 64);
                } else {
                    if (currentCanvas.subViews.size() > 0) {
                        if (currentCanvas.subViews.size() - 1 >= 0) {
                            ((GuiSubGameView) currentCanvas.subViews.get(currentCanvas.subViews.size() - 1)).unload();
                        }
                    } else {
                        currentCanvas.unload();
                    }
                }
            } else {
                Debug.log("Game.onBackKey:->currentCanvas null", (short) 64);
            }
            Debug.getInstance().keyPressed(131, 0);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The canvas renders first, then sub views in list order so later ones draw over earlier ones;
     * null entries are skipped. Without a canvas the screen is cleared to the background colour.
     */
    public void paint(PolygonSpriteBatch gl, float alpha) {
        try {
            frameStartNanos = getNanoTime();
            if (currentCanvas != null) {
                Bitmap.clearScreen();

                if (currentCanvas != null) {
                    currentCanvas.render(gl, alpha);
                }

                for (int i = 0; i < currentCanvas.subViews.size(); i++) {
                    if (currentCanvas.subViews.get(i) == null) {
                        continue;
                    }
                    ((GuiSubGameView) currentCanvas.subViews.get(i)).render(gl, alpha);
                }
            } else {
                Debug.log("Game.paint:->currentCanvas null", (short) 64);
                Bitmap.setClearColor(Color2.background);
                Bitmap.clearScreen();
            }

            // Paint time is sampled only when the frame timer's count is 0, and the total is shown
            // against 16666 us.
            if (frameTimer.getCount() == 0) {
                paintTimeUs = (getNanoTime() - frameStartNanos) / 1000;
            }

            if (DebugScreenDisplay.enabled) {
                DebugScreenDisplay.setEntry("rc", GameGDX.instance.batch.renderCalls);
            }
            DebugScreenDisplay.setEntry("UpdateTime us", updateTimeUs);
            DebugScreenDisplay.setEntry("PaintTime us", paintTimeUs);
            DebugScreenDisplay.setEntry("TotalFrameTime us", paintTimeUs + updateTimeUs + " / 16666");

            Debug.paint(gl);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void paint3D(ModelBatch batch) {
        try {
            if (currentCanvas != null) {
                currentCanvas.render3D(batch);
            } else {
                Debug.log("Game.paint3D:->currentCanvas null", (short) 64);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Overlays draw in a fixed order: canvas overlay, promo animation, sub view overlays, gamepad,
     * then dynamic config popups, whose errors are caught so they do not abort the rest. Without a
     * canvas only promo and gamepad draw, and the method returns there unless in debug mode.
     */
    public void paintGUI(PolygonSpriteBatch g) {
        try {
            if (currentCanvas != null) {
                currentCanvas.renderOverlay(g);
                if (PromoAnimationManager_Client.instance != null) PromoAnimationManager_Client.instance.render(g);
                for (int i = 0; i < currentCanvas.subViews.size(); i++) {
                    ((GuiSubGameView) currentCanvas.subViews.get(i)).renderOverlay(g);
                }
                GameGDX.gamePad.render(g);
                try {
                    DynamicConfigClient.processClients(g);
                } catch (Throwable e) {
                    e.printStackTrace();
                }

                if (DebugScreenDisplay.enabled) {
                    DebugScreenDisplay.setEntry("rc_gui", GameGDX.instance.batch.renderCalls);
                }
            } else {
                try {
                    if (PromoAnimationManager_Client.instance != null) PromoAnimationManager_Client.instance.render(g);
                    GameGDX.gamePad.render(g);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Debug.log("Game.paintGUI:->currentCanvas null", (short) 64);
                if (!Debug.debugMode)
                    return;
            }

            Debug.getInstance().renderOverlay(g);
            if(popupOverlay != null) {
                popupOverlay.render(g);
            }
            try {
                if (ExtensionSettings.showDebugInfo) {
                    // Shows how many ads remain until the next interval multiple. Example: 7 shown
                    // with interval 3 gives 3 - (7 % 3) = 2.
                    Bitmap.drawText(g, "AdShown = " + AdManager.adShownCount + " for popup " + (RemoteConfigManager.popupAdInterval - (AdManager.adShownCount % RemoteConfigManager.popupAdInterval)), 10, screenHeight * 0.12f);
                }
            } catch (Exception e) {

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Outside the try, so the frame counter draws even when overlay drawing threw.
        if (Debug.debugMode || ViewLevelSelect.showDebugNumbers) {
            Bitmap.drawText(g, Gdx.graphics.getFramesPerSecond() + "", 50, 50);
        }

    }

    /**
     * Pause maps to the canvas's onHide; resume below maps to onStart.
     */
    public void pause() {
        try {
            if (currentCanvas != null)
                currentCanvas.onHide();
            else
                Debug.log("Game.pause:->currentCanvas null", (short) 64);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every open sub view gets the drag, top-most first, without stopping early; the canvas gets
     * it only when none are open.
     */
    public void pointerDragged(int pointerId, int x, int y) {
        try {
            if (currentCanvas != null) {
                if (Debug.debugMode && DebugScreenDisplay.visible) {
                    Debug.log("Game.pointerDragged:->currentCanvas null", (short) 64);
                } else {
                    if (currentCanvas.subViews.size() > 0) {
                        for (int i = currentCanvas.subViews.size() - 1; i >= 0; i--) {
                            ((GuiSubGameView) currentCanvas.subViews.get(i)).onPointerDragged(pointerId, x, y);
                        }
                    } else {
                        currentCanvas.onPointerMove(pointerId, x, y);
                    }
                }
            } else {
                Debug.log("Game.pointerDragged:->currentCanvas null", (short) 64);
            }

            Debug.getInstance().pointerDragged(pointerId, x, y);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dynamic config popups see the press first and swallow it if they claim it. Sub views are
     * tried top down and the first returning true stops the loop. With no sub views the promo
     * animation can take the touch before the canvas. A press taken by a popup or the promo
     * returns early, skipping appendInput and Debug.
     */
    public void pointerPressed(int pointerId, int x, int y) {
        try {
            //offer popup input interception
            if(DynamicConfigClient.hasEligibleClient(x, y)) {
                return;
            }

            if (currentCanvas != null) {
                if (currentCanvas == null || (Debug.debugMode && DebugScreenDisplay.visible)) {

                    Debug.log("Game.pointerPressed:->currentCanvas null", (short) 64);
                } else {
                    if (currentCanvas.subViews.size() > 0) {
                        for (int i = currentCanvas.subViews.size() - 1; i >= 0; i--) {
                            if (((GuiSubGameView) currentCanvas.subViews.get(i)).onPointerPressed(pointerId, x, y))
                                break;
                        }
                    } else {
                        if (PromoAnimationManager_Client.instance != null && PromoAnimationManager_Client.instance.onTouch(x, y)) {
                            return;
                        }
                        currentCanvas.onPointerDown(pointerId, x, y);
                    }

                }
            } else {
                Debug.log("Game.pointerPressed:->currentCanvas null", (short) 64);
            }
            // The coordinates feed the id input, so a press at (12, 345) appends "12345".
            this.appendInput(x, y);
            Debug.getInstance().pointerPressed(pointerId, x, y);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A release inside popupOverlay, which onAppStarted creates only when ads are removed, starts
     * a background reset instead of normal handling: it consumes purchases for two fixed pack ids
     * and for every id IAPManager lists, wipes storage and restarts the game through
     * PlatformService. The new thread keeps these store and storage calls off the caller's thread.
     */
    public void pointerReleased(int pointerId, int x, int y) {

        if(popupOverlay != null && popupOverlay.containsPoint(x, y)) {
            new java.lang.Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String[] nonConsumablePackIds = new String[]{"goldpack1", "goldpack2"};

                        IAPProduct[] oldProducts = IAP.getProductInfo(nonConsumablePackIds);

                        // Each consume is caught on its own so one failure does not skip the other
                        // pack.
                        for (int iterator = 0; iterator < oldProducts.length; iterator++) {
                            try {
                                IAP.consumePurchase(oldProducts[iterator].purchase);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        oldProducts = IAP.getProductInfo(IAPManager.getIapIds());
                        if (oldProducts != null) {

                            for (int i = 0; i < oldProducts.length; i++) {
                                if (oldProducts[i] != null) {
                                    if (oldProducts[i].purchase != null) {
                                        IAP.consumePurchase(oldProducts[i].purchase);
                                    }
                                }
                            }

                        }

                        // Values put since the last flush are written first, or the clear would
                        // keep them.
                        Storage.flush();
                        Storage.storage.clear();
                        Storage.flush();
                        PlatformService.resetState();

                        PlatformService.refreshGame();
                    }catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
            return;
        }

        //offer popup input interception
        try {
            // While ads are not blocked and the dynamic IAP popup is up, releases are dropped;
            // when ads are blocked they pass through.
            if(!Game.isAdsBlocked) {
                if (DynamicIAPClient.active) {
                    return;
                }
            }

            if (currentCanvas != null) {
                if (Debug.debugMode && DebugScreenDisplay.visible) {
                    Debug.log("Game.pointerReleased:->currentCanvas null", (short) 64);
                } else {
                    if (currentCanvas.subViews.size() > 0) {
                        for (int i = currentCanvas.subViews.size() - 1; i >= 0; i--) {
                            if (((GuiSubGameView) currentCanvas.subViews.get(i)).onPointerReleased(pointerId, x, y))
                                break;
                        }
                    } else {
                        // The dialog check applies only on the canvas path, not to sub views.
                        if (AndroidDialogbox.isDialogueBoxShown) {
                            return;
                        }
                        currentCanvas.onPointerUp(pointerId, x, y);
                    }
                }
            } else {
                Debug.log("Game.pointerReleased:->currentCanvas null", (short) 64);
            }

            Debug.getInstance().pointerReleased(pointerId, x, y);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Example: inputs (123, 456), (789, 1011) and (2, 3) build a 15-character string; only the
     * last pushes the length past 13, so the id is hashed and saved then and no further input is
     * appended.
     */
    public void appendInput(int x, int y) {
        if (!isUuidStored) {
            inputSequence = inputSequence + x + y;
        }

        if (!isUuidStored && inputSequence.length() > 13) {
            saveUuid();
        }
    }

    public void resume() {
        try {
            if (currentCanvas != null) {
                currentCanvas.onStart();
            } else {
                Debug.log("Game.resume:->currentCanvas null", (short) 64);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The counter is seeded with 0 when absent, so the first launch records 1. The clear overlay
     * is created only when ads are removed, which is what enables the reset path in
     * pointerReleased.
     */
    public void onAppStarted() {
        final String key = "launchCount";
        if (Storage.getString(key, null) == null) {
            Storage.putString(key, "0");
        }
        int count = Integer.parseInt(Storage.getString(key, "0")) + 1;
        Storage.putString(key, "" + count);
        launchCount = count;
        if (launchCount == 1) {
            isFirstLaunch = false;
        }

        Game.initializeGame();

        GameGDX.instance.initializeLayout();

        if(IAPManager.isAdsRemoved()) {
            popupOverlay = GUIObject.createText(66, "clear", 550, 100, 100, 100);
        }

    }

    /**
     * viewportOffsetX is 640 minus half the world width, so world width 1600 gives -160. The
     * offsets are refreshed even while a dialog is open; everything after returns early then.
     */
    public void update() {
        if (screenManager != null) {
            Viewport viewport = screenManager.viewport;
            if (viewport != null) {
                viewportOffsetX = 640.0F - viewport.getWorldWidth() * 0.5F;
                viewportOffsetY = Utility.getVerticalOffset();
            }
        }

        if (AndroidDialogbox.isDialogueBoxShown == true) {
            return;
        }

        // Game logic runs only after initialisation and while no ad is showing, that is the ad
        // state is null or notshowing.
        if (Game.isInitialized
                && (AdManager.getAdState() == null || AdManager.getAdState() == AdManager.AdStates.notshowing)) {
            try {
                frameStartNanos = getNanoTime();
                if (currentCanvas != null) {
                    // Sub views load content top-most first; the canvas is cleaned up only when
                    // none are open.
                    for (int i = currentCanvas.subViews.size() - 1; i >= 0; i--) {
                        ((GuiSubGameView) currentCanvas.subViews.get(i)).loadContent();
                    }
                    if (!AndroidDialogbox.isDialogueBoxShown)//skip updating gameobjects if any touched gui element
                    {
                        if (currentCanvas.subViews.size() <= 0) {
                            currentCanvas.cleanUp();
                        }
                    }
                } else {
                    Debug.log("Game.update:->currentCanvas null", (short) 64);
                }

                // Update time is sampled only when frameTimer.update() returns true.
                if (frameTimer.update()) {
                    updateTimeUs = (getNanoTime() - frameStartNanos) / 1000;
                }

                Debug.update();
            } catch (Exception e) {
                try {
                    e.printStackTrace();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }
    }

}
