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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Developer tools: debug mode and its key gestures exist only in a build with interstitials off. Keys
 * pressed within a second are summed: 360 toggles the on-screen log, 354 fast-forward. The key
 * logger, entity selector and free scroller are registered with the other tools.
 */
@RunWith(RobolectricTestRunner.class)
public class DebugToolsTest {

    @Test
    public void gestureKeysToggleDebugToolsOnlyWhenInterstitialsAreOff() {
        List<String> shown = new ArrayList<>();
        try {
            StartGame.run("10;relaunch;200;key 180;key 180;70;key 177;key 177;10", shown::add);
            assertTrue(shown.contains("view 516 ViewSplash"));
            assertFalse(Debug.enabled);
            assertTrue(DebugLogger.instance == null || !DebugLogger.instance.showLog);
            assertTrue(DebugSpeedController.instance == null || !DebugSpeedController.instance.fastForward);

            Game.isInterstitialEnabled = false;
            shown.clear();
            StartGame.run("10;relaunch;200;key 180;key 180;70;key 177;key 177;10", shown::add);
            assertTrue(shown.contains("view 516 ViewSplash"));
            assertTrue(Debug.enabled && Debug.debugMode);
            assertTrue(DebugLogger.getInstance().showLog);
            assertTrue(DebugSpeedController.getInstance().fastForward);
            List<Class<?>> registered = new ArrayList<>();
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
}
