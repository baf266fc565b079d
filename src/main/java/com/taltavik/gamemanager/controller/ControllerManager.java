/*
 * Keeps a static map from device id to Controller and passes frame, input and lifecycle calls on
 * to the controllers in it. init frees any old controllers, creates a KeyboardController under id
 * 1, rebuilds every entry through recreateControllers and clears the pause flag. While paused,
 * ticking, rendering, key events and resetController do nothing, but touch events, which always go
 * to id 1, and resetAll still reach controllers. Most methods expect init to have created the map;
 * only tickAll, renderAll and deallocate check it for null.
 */
package com.taltavik.gamemanager.controller;

import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class ControllerManager {

    /**
     * Keyed by device id; id 1 is created by init and receives all touch input.
     */
    public static DictionaryKeyValue<Integer, Controller> controllers;
    public static boolean paused;

    public static void initAll() {
    }

    public static void updateAll() {

    }

    public static void tickAll() {
        // Does nothing before init, after deallocate, or while paused.
        if (controllers != null && !paused) {
            Iterator<Integer> keys = controllers.iterator2();
            while (keys.hasNext()) {
                controllers.get(keys.next()).tick();
            }
        }
    }

    public static void lateUpdate() {

    }

    public static void renderAll(PolygonSpriteBatch g) {
        if (controllers != null && !paused) {
            Iterator<Integer> keys = controllers.iterator2();
            while (keys.hasNext()) {
                controllers.get(keys.next()).render(g);
            }
        }
    }

    public static void setDefaultInputMode() {
        // Applies to every controller, since inputMode is static.
        Controller.setInputMode(1);
    }

    /**
     * An unknown id gets a new KeyboardController registered with the listener; a known id only
     * has its listener swapped.
     */
    public static void setListener(ControllerListener listener, int deviceName) {
        Controller controller = controllers.get(deviceName);
        if (controller == null) {
            controller = new KeyboardController();
            controller.setListener(listener);
            controllers.put(deviceName, controller);
        } else {
            controller.setListener(listener);
        }
    }

    public static void pause(int affectedDeviceName) {
        // Reset the affected device and freeze the input from all input devices
        Controller controller = controllers.get(affectedDeviceName);
        // The reset happens only on the first pause, so pausing twice does not reset the device
        // again; the flag is set either way.
        if (controller != null && !paused) {
            controller.reset();
        }
        paused = true;
    }

    public static void resume() {
        paused = false;
    }

    public static void init(boolean enabled) {
        // Frees any earlier controllers first, so a repeated init starts from a fresh map.
        deallocate();
        controllers = new DictionaryKeyValue<Integer, Controller>();
        controllers.put(1, new KeyboardController());
        // Replaces the keyboard controller just added with a fresh one that has the same listener,
        // so init ends with one controller under id 1.
        recreateControllers();
        resume();
    }


    public static void deallocate() {
        if (controllers != null) {
            Iterator<Integer> keys = controllers.iterator2();
            while (keys.hasNext()) {
                Integer deviceIdentifier = keys.next();
                Controller controller = controllers.get(deviceIdentifier);
                if (controller != null) {
                    controller.deallocate();
                    // Drops the listener so the freed controller no longer refers to it.
                    controller.listener = null;
                }
            }
            controllers = null;
        }
    }

    public static void onStart() {

    }

    public static void onStop() {

    }

    public static void onResume() {

    }

    public static void onPause() {

    }

    public static void onDestroy() {

    }

    public static void onFocusGained() {

    }

    public static void onFocusLost() {

    }

    public static void keyDown(int keyCode, int controllerName) {
        Controller controller = controllers.get(controllerName);
        if (controller != null && !paused) {
            controller.onKeyDown(keyCode);
        }
    }

    public static void keyUp(int keyCode, int controllerName) {
        Controller controller = controllers.get(controllerName);
        if (controller != null && !paused) {
            controller.onKeyUp(keyCode);
        }
    }

    public static void touchDown(int x, int y, int pointerId) {
        // Touch input goes straight to id 1 with no pause or null check, unlike key input.
        Controller controller = controllers.get(1);
        controller.onTouchDown(x, y, pointerId);
    }

    public static void touchDrag(int x, int y, int pointerId) {
        Controller controller = controllers.get(1);
        controller.onTouchDrag(x, y, pointerId);
    }

    public static void touchUp(int x, int y, int pointerId) {
        Controller controller = controllers.get(1);
        controller.onTouchUp(x, y, pointerId);
    }

    public static void flush() {

    }

    public static void resetController(int affectedDeviceName) {
        Controller controller = controllers.get(affectedDeviceName);
        if (controller != null && !paused) {
            controller.reset();
        }
    }

    public static void clearState() {
    }

    public static void resetAll() {
        // Resets every controller even while paused, unlike resetController.
        Iterator<Integer> keys = controllers.iterator2();
        while (keys.hasNext()) {
            Integer deviceIdentifier = keys.next();
            Controller controller = controllers.get(deviceIdentifier);
            if (controller != null) {
                controller.reset();
            }
        }
    }

    public static void recreateControllers() {
        Iterator<Integer> keys = controllers.iterator2();
        while (keys.hasNext()) {
            Integer deviceIdentifier = keys.next();
            Controller controller = controllers.get(deviceIdentifier);

            if (controller != null) {
                controller.reset();
                controller.deallocate();
            }

            // The listener is read before the old controller is replaced so the new one keeps it;
            // a null entry gives a null listener.
            ControllerListener l = controller == null ? null : controller.listener;
            controller = new KeyboardController();
            controller.setListener(l);
            // The old entry is removed through the iterator before the replacement is stored under
            // the same key.
            keys.remove();
            controllers.put(deviceIdentifier, controller);

        }
    }
}
