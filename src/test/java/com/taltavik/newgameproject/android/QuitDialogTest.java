package com.taltavik.newgameproject.android;

import static org.junit.Assert.*;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.platform.GameGDX;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Quitting the game: back on the level select shows the Exit dialog; back again closes it and
 * the game stays; YES stops the game and closes the activity.
 */
@RunWith(RobolectricTestRunner.class)
public class QuitDialogTest {

    @Test
    public void backShowsExitDialogBackAgainClosesItAndYesEndsTheActivity() {
        List<String> shown = new ArrayList<>();
        StartGame.run(LevelSelectWaysOutTest.ONLINE + "10;relaunch;400;back;20;back;20;back;20;tap 525 458;30", shown::add);
        String exit = "dialog 123 \"Exit\": \"Are you sure you want to quit?\" [YES | NO]";
        assertEquals(List.of((LevelSelectWaysOutTest.LAUNCHES + exit + "," + exit + ",activity finished").split(",")), shown);
        assertNull(GameManager.currentCanvas);
        assertFalse(GameGDX.game.gameRunning || GameGDX.instance.running);
    }
}
