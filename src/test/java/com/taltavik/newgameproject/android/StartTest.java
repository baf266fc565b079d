package com.taltavik.newgameproject.android;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Jobs 1, 2 and 5: the start, the splash, the level-select map and its locked-level dialog. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void secondLaunchShowsSplashThenLevelSelectAndLockedLevelsStayShut() {
        List<String> shown = new ArrayList<>();
        StartGame.run("10;relaunch;1700;tap 840 488;120", shown::add);
        assertEquals(List.of("view 516 ViewSplash", "relaunch", "view 516 ViewSplash", "view 0 ViewLevelSelect",
                "dialog 1 \"Level Locked\": \"Complete the Previous Level to Unlock !!\" [Ok]"), shown);
    }
}
