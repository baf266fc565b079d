package com.taltavik.newgameproject.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.platform.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The start, the splash, the level-select map and its locked-level dialog. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * A launch that is not the first goes from the splash to level select; a locked level stays shut. The splash
     * leaves deferred disposal on, so the next launch's default font must not be queued under it: Ok still draws.
     */
    @Test
    public void laterLaunchesShowLevelSelectWhereLockedLevelsStayShutAndTheFontSurvivesARelaunch() {
        List<String> shown = new ArrayList<>();
        StartGame.run("save launchCount=1;1000;relaunch;1000;tap 840 488;30;tap 640 458;5", shown::add);
        assertEquals(List.of("view 516 ViewSplash", "view 0 ViewLevelSelect", "relaunch", "view 516 ViewSplash", "view 0 ViewLevelSelect",
                "dialog 1 \"Level Locked\": \"Complete the Previous Level to Unlock !!\" [Ok]"), shown);
        assertEquals(0, GameManager.currentCanvas.getSubViews().size());
        for (Object glyph : Bitmap.defaultFont.sprites.keys()) {
            assertNotNull((String) glyph, Bitmap.defaultFont.sprites.get((String) glyph).bitmap.region);
        }
    }
}
