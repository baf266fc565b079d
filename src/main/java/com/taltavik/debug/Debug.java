/*
 * Holds the global debug switches, a single shared list of DebugView objects and the logging
 * helpers. Each forwarding method walks views by index in registration order and makes the same
 * call on every view, so no view can stop an event from reaching the views after it. All messages
 * go through write, which hands them to DebugLogger while that logger is active and otherwise
 * prints them to standard output with a type prefix.
 */
package com.taltavik.debug;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.GameGDX;

/**
 * Debug switches and the log. enableDebug() turns debug mode on and registers the debug views;
 * GameManager passes them its input and frames through getInstance(), as it does to the current
 * view. Levelled messages print when their level bit is set in debugLevel (231 = levels 1, 2, 4,
 * 32, 64 and 128).
 */
public class Debug {
    /**
     * Created lazily by getInstance; every static helper reaches the view list through that
     * method.
     */
    public static Debug instance;
    public ArrayList<DebugView> views = new ArrayList<>();

    /**
     * enableDebug sets these four flags together; among the methods here, only v and
     * printException read enabled.
     */
    public static boolean enabled;
    public static boolean debugMode;
    public static boolean debugEnabled;
    public static boolean isDebugMode;
    /**
     * Bit mask for the levelled print and log calls: a message passes when it shares any bit with
     * the mask, e.g. debugLevel 5 with level 4 gives 5 & 4 = 4 and prints, while level 2 gives 0
     * and is dropped; with 0 no levelled message prints.
     */
    public static int debugLevel;

    public static boolean verbose;
    public static boolean showDebugInfo;
    public static boolean showDebugText;
    public static boolean showBounds;
    public static boolean showPosition;
    public static boolean showGrid;
    public static boolean showEntityNames;
    public static boolean showObjectNames;
    public static boolean showAnimationStates;
    public static boolean showCollisionPolys;
    public static boolean drawShapes;
    public static boolean hideGameObjects;
    public static boolean translucentDecorations;
    public static boolean disableEffects;
    public static boolean speedHack;
    public static boolean infiniteAmmo;
    public static boolean grabKeyEnabled;
    public static boolean tintKeyEnabled;
    public static boolean SHOW_COLLISION_DATA;
    public static boolean SHOW_ENTITY_BOUNDING_BOXES;

    public static Debug getInstance() {
        if (instance == null) instance = new Debug();
        return instance;
    }

    /**
     * The gesture keys, the speed controller, the on-screen log, the key logger, the entity
     * selector and the free scroller take input from now on; the Swing map editor (key 132) only
     * on desktop. A second start in the same process registers them anew, not twice.
     */
    public static void enableDebug() {
        enabled = debugMode = debugEnabled = isDebugMode = true;
        ArrayList<DebugView> views = getInstance().views;
        // The add order below is also the dispatch order of every forwarding method.
        views.clear();
        views.add(DebugGesturesDetector.getInstance());
        views.add(DebugSpeedController.getInstance());
        views.add(DebugLogger.getInstance());
        DebugLogger.getInstance().start("");
        // Unlike the other views, the key logger is a fresh object on each call rather than a
        // shared instance.
        views.add(new DebugKeyLogger());
        views.add(DebugEntitySelector.getInstance());
        views.add(DebugFreeScroller.getInstance());
        // Whether this view is added depends only on GameGDX.isDesktop.
        if (GameGDX.isDesktop) views.add(DebugEntityEditor.getInstance());
    }

    public void keyPressed(int keyCode, int rawKeyCode) {
        for (int i = 0; i < views.size(); i++) views.get(i).onKeyDown(keyCode, rawKeyCode);
    }

    public void keyReleased(int keyCode, int rawKeyCode) {
        for (int i = 0; i < views.size(); i++) views.get(i).onKeyUp(keyCode, rawKeyCode);
    }

    public void pointerPressed(int pointerId, int x, int y) {
        for (int i = 0; i < views.size(); i++) views.get(i).onPointerDown(pointerId, x, y);
    }

    public void pointerDragged(int pointerId, int x, int y) {
        for (int i = 0; i < views.size(); i++) views.get(i).onPointerMove(pointerId, x, y);
    }

    public void pointerReleased(int pointerId, int x, int y) {
        for (int i = 0; i < views.size(); i++) views.get(i).onPointerUp(pointerId, x, y);
    }

    public void handleSwipe(int direction, int param) {
        for (int i = 0; i < views.size(); i++) views.get(i).onScroll(direction, param);
    }

    public void onPlatformMessage(int message, String param) {
        for (int i = 0; i < views.size(); i++) views.get(i).onEvent(message, param);
    }

    public void onPlatformResult(int requestCode, int resultCode) {
        // The third argument of onCommand is always null on this path.
        for (int i = 0; i < views.size(); i++) views.get(i).onCommand(requestCode, resultCode, null);
    }

    public void renderOverlay(PolygonSpriteBatch g) {
        // The shared value display is drawn first, so each view's overlay is painted over it.
        DebugScreenDisplay.render(g);
        for (int i = 0; i < views.size(); i++) views.get(i).renderOverlay(g);
    }

    /**
     * World pass of the debug views, after the current view has painted.
     */
    public static void paint(PolygonSpriteBatch g) {
        ArrayList<DebugView> views = getInstance().views;
        // Every view is rendered with a fixed second argument of 1.
        for (int i = 0; i < views.size(); i++) views.get(i).render(g, 1);
    }

    /**
     * Once a frame, after the current view's update.
     */
    public static void update() {
        ArrayList<DebugView> views = getInstance().views;
        // The per-frame pass is carried out by calling loadContent on each view in order.
        for (int i = 0; i < views.size(); i++) views.get(i).loadContent();
    }

    public static void print(String msg) {
        write(msg, "[PRINT] ");
    }

    public static void print(String msg, short level) {
        if ((debugLevel & level) != 0) write(msg, "[PRINT] ");
    }

    public static void printWithLevel(String msg, short level) {
        print(msg, level);
    }

    public static void printMessage(String msg) {
        print(msg);
    }

    public static void log(String msg) {
        write(msg, "[LOG] ");
    }

    public static void log(String msg, short level) {
        if ((debugLevel & level) != 0) write(msg, "[LOG] ");
    }

    public static void logWithLevel(String msg, short level) {
        log(msg, level);
    }

    public static void logColored(String msg, short level, String foreground, String background) {
        // The foreground and background strings go before the message, and the ANSI reset sequence
        // is appended so the colour does not spill into later output; the combined string then
        // goes through the same level check as log.
        log(foreground + background + msg + "\u001B[0m", level);
    }

    /**
     * Adds the file and line of the caller to the message.
     */
    public static void logDetailed(String msg) {
        // Index 0 is getStackTrace itself and 1 is this method, so index 2 is the caller on a JVM
        // that keeps all frames; the length check avoids an index error when frames are omitted.
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        write(msg + " " + (stackTrace.length > 2 ? stackTrace[2].toString() : ""), "[LOG] ");
    }

    public static void v(String msg) {
        // Verbose output depends only on enabled, not on debugLevel.
        if (enabled) write(msg, "[VERBOSE] ");
    }

    public static void printException(String msg, Throwable t) {
        // The exception's string form is always written; the full stack trace is added only in
        // debug mode.
        write(msg + ": " + t, "[EXCEPTION] ");
        if (enabled) t.printStackTrace();
    }

    public static void printThrowable(String msg, Throwable t) {
        printException(msg, t);
    }

    /**
     * Inverse of Utility.worldToScreenX.
     */
    public static float screenToWorldX(float x) {
        // Adds the screen point's offset from the screen centre, scaled down by zoom, to the
        // centre of the camera view: left 100, width 800, screenWidth 800, x 600 and zoom 2 give
        // 500 + 200 / 2 = 600.
        float xc = CameraController.getLeft() + CameraController.getWidth() / 2f;
        return xc + (x - GameManager.screenWidth / 2) / GameManager.camera.getZoom();
    }

    public static float screenToWorldY(float y) {
        float yc = CameraController.getTop() + CameraController.getHeight() / 2f;
        // Same mapping on the vertical axis, using the camera's top and height.
        return yc + (y - GameManager.screenHeight / 2) / GameManager.camera.getZoom();
    }

    private static void write(String msg, String type) {
        DebugLogger logger = DebugLogger.instance;
        // While no DebugLogger instance exists or it is not active, messages fall back to standard
        // output.
        if (logger != null && logger.active) {
            logger.log(msg, "", type);
        } else {
            System.out.println(type + msg);
        }
    }
}
