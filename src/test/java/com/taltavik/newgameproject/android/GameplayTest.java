package com.taltavik.newgameproject.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Storage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Loading, flying and shooting, enemies and level clear: a first launch plays level 1 to level clear (the plane hit on the way, the
 * enemies shot down, their coins picked up), whose next button plays level 2; the coins picked up are
 * still there after a relaunch, also one on the level-clear screen.
 */
@RunWith(RobolectricTestRunner.class)
public class GameplayTest {

    @Test
    public void firstLaunchPlaysLevelOneToLevelClearAndNextPlaysLevelTwo() {
        List<String> shown = new ArrayList<>();
        float[] planeXAtClear = new float[1];
        StartGame.run("save CoinsCollected=200;480;drag 640 600 640 350;60;drag 640 350 785 600;400;tap 840 590;300;relaunch;1000", line -> {
            shown.add(line);
            if (line.startsWith("screen 404")) planeXAtClear[0] = ViewGameplay.playerQuery.getPlayer().position.x;
        });
        List<String> views = new ArrayList<>();
        List<String> level1 = new ArrayList<>();
        for (String line : shown) {
            if (line.startsWith("view") || line.startsWith("screen") || line.equals("play")) views.add(line);
            else if (line.startsWith("lives") && !views.contains("screen 404 ScreenLevelClear")) level1.add(line);
        }
        assertEquals(List.of("view 516 ViewSplash", "view 500 ViewGameplay", "screen 400 ScreenLoading", "play",
                "screen 404 ScreenLevelClear", "view 500 ViewGameplay", "screen 400 ScreenLoading", "play",
                "view 516 ViewSplash", "view 0 ViewLevelSelect"), views);
        String cleared = level1.get(level1.size() - 1);
        assertTrue(level1.toString(), cleared.matches("lives 3 health [1-9]0 coins 2[0-9][0-9] wave 2 kills 2") && !cleared.contains("coins 200"));
        assertEquals("coins kept after the relaunch", cleared.replaceAll(".* coins (\\d+) .*", "$1"), "" + ScoreManager.getCoins());
        assertTrue("the drag moved the plane: " + planeXAtClear[0], planeXAtClear[0] > 700);
        assertEquals("three stars: every enemy met was shot down", "3", Storage.getString("LevelStarInfo_Level1", "0"));
        assertEquals(1, LevelInfo.getCurrentLevel().getId());
        assertEquals(1, LevelInfo.getLastUnlockedLevel());
    }

    /** The coins are saved with the level's clear: after a relaunch on its level-clear screen level 2, opened on the map, starts with them. */
    @Test
    public void aRelaunchOnLevelClearKeepsTheLevelsCoins() {
        List<String> seen = new ArrayList<>();
        StartGame.run("save CoinsCollected=200;480;drag 640 600 640 350;60;drag 640 350 785 600;400;relaunch;1700;tap 840 488;300", line -> {
            if (line.startsWith("lives") || line.startsWith("screen 404")) seen.add(line);
        });
        int clear = seen.indexOf("screen 404 ScreenLevelClear");
        String coins = seen.get(clear - 1).replaceAll(".* coins (\\d+) .*", "$1");
        assertTrue(seen.toString(), Integer.parseInt(coins) > 200 && seen.get(clear + 1).contains(" coins " + coins + " wave 0"));
        assertEquals(1, LevelInfo.getCurrentLevel().getId());
    }
}
