/*
 * Runs the game first with interstitials on and then with them off, and checks which debug tools
 * the key gestures switch on by reading the static flags and instances of the Debug classes. A run
 * into a level checks that keys reach Bitmap's debug draw and the view's coin key. Both tests
 * restore the statics they touch in finally, so later tests start with interstitials on and debug
 * off.
 */
package com.taltavik.newgameproject.android;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugEntitySelector;
import com.taltavik.debug.DebugFreeScroller;
import com.taltavik.debug.DebugKeyLogger;
import com.taltavik.debug.DebugLogger;
import com.taltavik.debug.DebugSpeedController;
import com.taltavik.newgameproject.Game;
import com.taltavik.platform.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Developer tools: debug mode and its key gestures exist only in a build with interstitials off. Keys
 * pressed within a second are summed: 360 toggles the on-screen log, 354 fast-forward. The key
 * logger, entity selector and free scroller are registered with the other tools. In a level the keys
 * reach the game as on the map: 178 toggles the debug draw, and the view's own keys act (113 gives
 * 100000 coins).
 */
@RunWith(RobolectricTestRunner.class)
public class DebugToolsTest {

    @Test
    public void gestureKeysToggleDebugToolsOnlyWhenInterstitialsAreOff() {
        List<String> shown = new ArrayList<>();
        try {
            // 180+180 sums to 360 and 177+177 sums to 354; the wait of 70 between the pairs keeps
            // the two sums from being added together.
            StartGame.run("10;relaunch;200;key 180;key 180;70;key 177;key 177;10", shown::add);
            assertTrue(shown.contains("view 516 ViewSplash"));
            assertFalse(Debug.enabled);
            // The instance may never have been made, so null counts as off.
            assertTrue(DebugLogger.instance == null || !DebugLogger.instance.showLog);
            assertTrue(DebugSpeedController.instance == null || !DebugSpeedController.instance.fastForward);

            Game.isInterstitialEnabled = false;
            shown.clear();
            // The same script, now with interstitials off, must turn every tool on.
            StartGame.run("10;relaunch;200;key 180;key 180;70;key 177;key 177;10", shown::add);
            assertTrue(shown.contains("view 516 ViewSplash"));
            assertTrue(Debug.enabled && Debug.debugMode);
            assertTrue(DebugLogger.getInstance().showLog);
            assertTrue(DebugSpeedController.getInstance().fastForward);
            List<Class<?>> registered = new ArrayList<>();
            // views holds the registered tools; their classes are gathered so that containsAll can
            // check the three by type.
            for (int i = 0; i < Debug.getInstance().views.size(); i++) registered.add(Debug.getInstance().views.get(i).getClass());
            assertTrue(registered.containsAll(List.of(DebugKeyLogger.class, DebugEntitySelector.class, DebugFreeScroller.class)));
        } finally {
            Game.isInterstitialEnabled = true;
            Debug.enabled = Debug.debugMode = Debug.debugEnabled = Debug.isDebugMode = false;
            Debug.getInstance().views.clear();
            if (DebugLogger.instance != null) DebugLogger.instance.showLog = false;
            if (DebugSpeedController.instance != null) DebugSpeedController.instance.fastForward = false;
        }
    }

    @Test
    public void keysReachTheGameInALevel() throws ReflectiveOperationException {
        List<String> shown = new ArrayList<>();
        try {
            Game.isInterstitialEnabled = false;
            StartGame.run("300;key 178;70;key 113;10", shown::add);
            assertTrue(shown.toString(), shown.contains("play"));
            // debugDraw is a private static field, so it is read by reflection, and getBoolean
            // takes null because there is no instance.
            Field debugDraw = Bitmap.class.getDeclaredField("debugDraw");
            debugDraw.setAccessible(true);
            assertTrue("key 178 turned the debug draw on", debugDraw.getBoolean(null));
            // The last reported line carries the coin count after key 113.
            assertTrue(shown.toString(), shown.get(shown.size() - 1).contains(" coins 100000 "));
        } finally {
            // Restores the interstitial flag and clears the debug state and the render flag this
            // run changed.
            Game.isInterstitialEnabled = true;
            Debug.enabled = Debug.debugMode = Debug.debugEnabled = Debug.isDebugMode = false;
            Debug.getInstance().views.clear();
            Bitmap.setRenderFlag(false);
        }
    }
}
