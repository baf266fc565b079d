package com.taltavik.newgameproject.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.views.ViewGameplay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Jobs 10, 12, 13 and 25: a first launch plays level 1 to level clear, whose next button plays level 2. */
@RunWith(RobolectricTestRunner.class)
public class GameplayTest {

    @Test
    public void firstLaunchPlaysLevelOneToLevelClearAndNextPlaysLevelTwo() {
        List<String> shown = new ArrayList<>();
        float[] planeXAtClear = new float[1];
        StartGame.run("1800;400;drag 640 600 900 600;400;tap 840 590;300", line -> {
            shown.add(line);
            if (line.startsWith("screen 404")) planeXAtClear[0] = ViewGameplay.playerQuery.getPlayer().position.x;
        });
        List<String> views = new ArrayList<>();
        for (String line : shown) if (line.startsWith("view") || line.startsWith("screen") || line.equals("play")) views.add(line);
        assertEquals(List.of("view 516 ViewSplash", "view 500 ViewGameplay", "screen 400 ScreenLoading", "play",
                "screen 404 ScreenLevelClear", "view 500 ViewGameplay", "screen 400 ScreenLoading", "play"), views);
        assertTrue(shown.toString(), shown.stream().anyMatch(line -> line.startsWith("lives") && line.contains(" wave 2 ")));
        assertTrue("the drag moved the plane: " + planeXAtClear[0], planeXAtClear[0] > 800);
        assertEquals(1, LevelInfo.getCurrentLevel().getId());
        assertEquals(1, LevelInfo.getLastUnlockedLevel());
    }
}
