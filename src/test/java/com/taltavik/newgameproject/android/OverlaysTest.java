package com.taltavik.newgameproject.android;

import static org.junit.Assert.assertEquals;

import com.taltavik.platform.Storage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Jobs 11, 16, 21 and 28: the overlays over a level, each reached from the start by input. */
@RunWith(RobolectricTestRunner.class)
public class OverlaysTest {

    /** Saves still pending from an earlier test's run would make this launch a later one. */
    @Before
    public void startOnAFreshDevice() {
        Storage.pendingWrites.clear();
    }

    /** Level 1's pause screen: its buttons at (640, 270) resume, (640, 340) restart, (640, 410) exit. */
    @Test
    public void pauseResumesRestartsAfterItsDialogAndExitsToTheLevelSelect() {
        List<String> shown = new ArrayList<>();
        StartGame.run("900;tap 1232 48;30;tap 640 270;30;back;30;tap 640 340;40;tap 525 458;500;back;30;tap 640 410;40;tap 525 458;60", line -> {
            if (line.startsWith("view") || line.startsWith("screen") || line.startsWith("dialog") || line.equals("play")) shown.add(line);
        });
        assertEquals(List.of("view 516 ViewSplash", "view 500 ViewGameplay", "screen 400 ScreenLoading", "play",
                "screen 401 ScreenPause", "play", "screen 401 ScreenPause",
                "dialog 3 \"Restart?\": \"All your unsaved progress will be lost. Do  you wish to restart?\" [Yes | No]",
                "view 500 ViewGameplay", "screen 400 ScreenLoading", "play", "screen 401 ScreenPause",
                "dialog 1 \"Quit?\": \"All your unsaved progress will be lost. Do  you wish to quit?\" [Yes | No]",
                "view 0 ViewLevelSelect"), shown);
    }
}
