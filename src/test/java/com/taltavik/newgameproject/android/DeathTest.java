package com.taltavik.newgameproject.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.player.PlayerProfile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Revive and game over: the plane that does not dodge loses its health to enemy fire three times; each
 * death costs a life, and with none left the revive screen (418) opens, then game over (405).
 */
@RunWith(RobolectricTestRunner.class)
public class DeathTest {
    /**
     * About 2220 frames after the start (the level's loading takes about 110 of them) the third death
     * opens the revive screen, whose timer runs 300 frames: the input goes on about halfway through.
     */
    static final String DIE_THREE_TIMES = "2370;";
    static final String NO_VIDEO = "dialog 2 \"No Video\": \"Sorry No Video Available try after  sometime.\" [Ok]";

    private static List<String> play(String input) {
        List<String> shown = new ArrayList<>();
        StartGame.run(input, shown::add);
        assertTrue(shown.toString(), shown.contains("screen 418 ScreenSaveME"));
        return shown;
    }

    /**
     * Revive for 100 coins (one life back); the next revive screen opens about 580 frames after the tap,
     * and then 50 coins are too few and no ad is there to watch.
     */
    @Test
    public void reviveForCoinsThenTooFewCoinsAreRefusedAndNoAdIsShown() {
        List<String> shown = play("save CoinsCollected=150;" + DIE_THREE_TIMES + "tap 760 460;100;600;tap 760 460;40;tap 640 458;20;tap 520 460;40");
        int saveMe = shown.indexOf("screen 418 ScreenSaveME");
        int revived = saveMe + shown.subList(saveMe, shown.size()).indexOf("play");
        assertTrue(shown.toString(), revived > saveMe && shown.get(revived - 1).startsWith("lives 1 health 100 coins 50 "));
        assertEquals(shown.toString(), List.of("screen 418 ScreenSaveME",
                "dialog 6969 \"Insufficient Coins\": \"You don't have enough coins to revive !\" [Ok]", NO_VIDEO),
                shown.subList(shown.lastIndexOf("screen 418 ScreenSaveME"), shown.size()).stream().filter(line -> !line.startsWith("lives")).toList());
        assertEquals(50, ScoreManager.getCoins());
    }

    /**
     * The Android back key leaves the revive screen as it is (the gameplay view hands it to the screen's
     * empty onShow); a tap on its back button goes to game over; there double coins finds no ad, and
     * level select leaves the level, level 1 still the last open.
     */
    @Test
    public void reviveScreensBackButtonGoesToGameOverWhoseLevelSelectLeavesTheLevel() {
        List<String> shown = play(DIE_THREE_TIMES + "back;20;tap 640 530;60;tap 640 590;60;tap 640 458;20;tap 440 590;120");
        int saveMe = shown.indexOf("screen 418 ScreenSaveME");
        assertEquals(shown.toString(), List.of("screen 418 ScreenSaveME", "screen 405 ScreenGameOver", NO_VIDEO, "view 0 ViewLevelSelect"),
                shown.subList(saveMe, shown.size()).stream().filter(line -> !line.startsWith("lives")).toList());
        assertEquals(0, LevelInfo.getLastUnlockedLevel());
    }

    /** The revive screen's timer runs out: game over; retry plays the level again with three lives. */
    @Test
    public void timerEndGoesToGameOverWhoseRetryRestartsTheLevel() {
        List<String> shown = play(DIE_THREE_TIMES + "300;tap 840 590;200");
        int saveMe = shown.indexOf("screen 418 ScreenSaveME");
        assertEquals(shown.toString(), List.of("screen 418 ScreenSaveME", "screen 405 ScreenGameOver", "view 500 ViewGameplay", "screen 400 ScreenLoading", "play"),
                shown.subList(saveMe, shown.size()).stream().filter(line -> !line.startsWith("lives")).toList());
        assertEquals(3, PlayerProfile.getLives());
        assertEquals(0, LevelInfo.getCurrentLevel().getId());
        assertNotNull("the fonts the new level draws with are still there after the retry", Game.tertiaryFont.sprites);
    }
}
