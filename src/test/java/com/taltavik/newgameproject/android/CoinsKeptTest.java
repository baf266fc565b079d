/*
 * Saves 1234 coins under CoinsCollected, relaunches, and checks that ScoreManager reports the same
 * count once the level select is up.
 */
package com.taltavik.newgameproject.android;

import static org.junit.Assert.assertEquals;

import com.taltavik.newgameproject.ScoreManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The coins ScoreManager saves as CoinsCollected are the coins the game holds after a relaunch. */
@RunWith(RobolectricTestRunner.class)
public class CoinsKeptTest {

    @Test
    public void coinsOnDiskAreTheCoinsAfterARelaunch() {
        List<String> shown = new ArrayList<>();
        // The save comes before relaunch, so the count must be read back at the second start; the
        // expected list has the splash on both sides of relaunch.
        StartGame.run("10;save CoinsCollected=1234;relaunch;1000", shown::add);
        assertEquals(List.of("view 516 ViewSplash", "relaunch", "view 516 ViewSplash", "view 0 ViewLevelSelect"), shown);
        assertEquals(1234, ScoreManager.getCoins());
    }
}
