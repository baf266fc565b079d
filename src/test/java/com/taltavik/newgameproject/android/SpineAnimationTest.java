/*
 * Checks a SpineSkeleton made outside any screen on the level-select button skeleton. Launching
 * the activity and one frame of RendererStandIn come first, so that the skeleton can be made.
 * Frames are then stepped by calling update() directly, with no GL frames. The listener turns each
 * animation id back into its name with PlatformService.getStoredString and records what it hears.
 */
package com.taltavik.newgameproject.android;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The level-select map's level buttons: a Spine animation chosen by its hashed name plays the asked number of
 * passes and then tells its listener once; a looping one never does; a switch is reported.
 */
@RunWith(RobolectricTestRunner.class)
public class SpineAnimationTest {

    @Test
    public void animationsPlayByIdAndReportTheirEnd() {
        Robolectric.buildActivity(AndroidLauncher.class).setup();
        AndroidGraphics graphics = RendererStandIn.surfaceReady(StartGame.WIDTH, StartGame.HEIGHT);
        RendererStandIn.frame(graphics);
        List<String> heard = new ArrayList<>();
        SpineSkeleton button = new SpineSkeleton("Images/GUI/viewLevelSelect/pallette", "skeleton", 1f, new AnimationEventListener() {
            @Override
            public void animationComplete(int animationId) {
                // The id is the hash of the name, so the stored string gives "clicked" back.
                heard.add("end " + PlatformService.getStoredString(animationId));
            }

            @Override
            public void animationStateChanged(int oldAnimationId, int newAnimationId) {
                heard.add("switch to " + PlatformService.getStoredString(newAnimationId));
            }
        });
        // Set by name and looping; its 120 updates produce a switch but never an end.
        button.setAnimation("idle", true);
        for (int i = 0; i < 120; i++) button.update();
        // Set by hash for 2 passes. After 50 updates the switch is heard but not the end; after
        // 150 more the end is heard once.
        button.setAnimation(PlatformService.hashString("clicked"), 2);
        for (int i = 0; i < 50; i++) button.update();
        assertEquals(List.of("switch to idle", "switch to clicked"), heard);
        for (int i = 0; i < 150; i++) button.update();
        assertEquals(List.of("switch to idle", "switch to clicked", "end clicked"), heard);
    }
}
