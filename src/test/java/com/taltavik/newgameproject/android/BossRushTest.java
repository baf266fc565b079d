package com.taltavik.newgameproject.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.taltavik.newgameproject.Level;
import com.taltavik.newgameproject.LevelInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Boss rush from the level select's button once the last unlocked level reaches bossRushLevelCap. */
@RunWith(RobolectricTestRunner.class)
public class BossRushTest {

    @Test
    public void buttonAtTheCapPlaysABossMapAndNextPlaysTheBossDrawnForIt() {
        List<String> shown = new ArrayList<>();
        List<String> maps = new ArrayList<>();
        Level[] drawn = new Level[1];
        // A player who has unlocked level 51 (id 50, the default cap); the rating prompt's close
        // comes before the level clear's NEXT.
        StartGame.run(LevelSelectWaysOutTest.ONLINE + "save launchCount=1;save lastLevelUnlocked_NEW=50;400;tap 60 680;1000;tap 1024 245;30;tap 840 590;300", line -> {
            if (line.equals("play")) {
                maps.add(LevelInfo.getCurrentLevel().getMapPath());
                if (drawn[0] == null) drawn[0] = LevelInfo.nextLevel;
            }
            if (line.startsWith("view") || line.startsWith("screen") || line.equals("play")) shown.add(line);
        });
        assertEquals(List.of("view 516 ViewSplash", "view 0 ViewLevelSelect", "view 500 ViewGameplay", "screen 400 ScreenLoading", "play",
                "screen 404 ScreenLevelClear", "view 500 ViewGameplay", "screen 400 ScreenLoading", "play"), shown);
        assertEquals(1008, LevelInfo.currentGameMode.modeId);
        // No boss bundle is downloaded, so the first boss is the first one; the next is drawn from the pool.
        assertEquals("maps/bossRush/bossFight1/bossFight1.map", maps.get(0));
        assertNotEquals(maps.get(0), maps.get(1));
        assertEquals("maps/bossRush/bossFight" + drawn[0].getMission() + "/bossFight" + drawn[0].getMission() + ".map", maps.get(1));
        assertEquals(50, LevelInfo.getLastUnlockedLevel());
    }
}
