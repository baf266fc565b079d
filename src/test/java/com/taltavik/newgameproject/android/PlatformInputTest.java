/*
 * Plays AndroidLauncher under Robolectric and checks the lines the Watcher reports into the shared
 * list. The first test drives its own launches at twice 1280 x 720. It launches and runs 10
 * frames, closes the activity while RendererStandIn draws, launches again, waits 1700 frames and
 * taps with its own touch and frame helpers. The second test goes through StartGame.run with an
 * Escape key step. launch() must run before frames(), since frames() uses the graphics and watcher
 * it sets.
 */
package com.taltavik.newgameproject.android;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.badlogic.gdx.backends.android.AndroidGraphics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The level-select map and quitting through GameGDX's input: on a screen twice the game's size a touch lands on the same
 * level button as on a 1280 x 720 screen (screen pixels become game units), and Escape on a keyboard
 * (game key 131 through InputToGameMapper) asks to quit like the back key.
 */
@RunWith(RobolectricTestRunner.class)
public class PlatformInputTest {
    /**
     * Both launches' watchers append here in order, so the expected list spans the first launch
     * and the relaunch.
     */
    private final List<String> shown = new ArrayList<>();
    private AndroidGraphics graphics;
    /**
     * Replaced by each launch(). A new watcher has seen no view yet, which is why ViewSplash is
     * reported once per launch.
     */
    private StartGame.Watcher watcher;

    @Test
    public void aTouchOnALargerScreenLandsOnTheSameLevelButton() {
        ActivityController<AndroidLauncher> launch = launch();
        frames(10);
        // Pause, stop and destroy run while frames keep being drawn on another thread, because
        // libGDX hands its pause and dispose to the GL thread.
        RendererStandIn.whileRendering(graphics, () -> launch.pause().stop().destroy());
        launch();
        frames(1700);
        View view = graphics.getView();
        // On the 2560 x 1440 screen, 1680, 976 halves to 840, 488 in game units.
        touch(view, MotionEvent.ACTION_DOWN, 1680, 976);
        frames(2);
        touch(view, MotionEvent.ACTION_UP, 1680, 976);
        frames(120);
        assertEquals(List.of("view 516 ViewSplash", "view 516 ViewSplash", "view 0 ViewLevelSelect",
                "dialog 1 \"Level Locked\": \"Complete the Previous Level to Unlock !!\" [Ok]"), shown);
    }

    @Test
    public void escapeOnAKeyboardAsksToQuit() {
        // The steps are 10 frames, a relaunch, 1700 frames, the Escape key, then 60 frames.
        StartGame.run("10;relaunch;1700;key " + KeyEvent.KEYCODE_ESCAPE + ";60", shown::add);
        // Only the last reported line is checked.
        assertEquals("dialog 123 \"Exit\": \"Are you sure you want to quit?\" [YES | NO]", shown.get(shown.size() - 1));
    }

    private ActivityController<AndroidLauncher> launch() {
        ActivityController<AndroidLauncher> launch = Robolectric.buildActivity(AndroidLauncher.class).setup();
        // Twice the game size gives 2560 x 1440.
        graphics = RendererStandIn.surfaceReady(2 * StartGame.WIDTH, 2 * StartGame.HEIGHT);
        watcher = new StartGame.Watcher(shown::add);
        return launch;
    }

    /**
     * The down time and the event time are both now, and the final 0 is the meta state.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private void frames(int count) {
        for (int i = 0; i < count; i++) {
            // Runs the main looper's work due within one 16 ms frame before the GL frame, the same
            // order StartGame uses.
            ShadowLooper.idleMainLooper(StartGame.FRAME_MS, TimeUnit.MILLISECONDS);
            RendererStandIn.frame(graphics);
            watcher.look();
            try {
                Thread.sleep(StartGame.FRAME_MS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
