package com.taltavik.newgameproject.android;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.app.ProgressDialog;

import com.badlogic.gdx.Gdx;
import com.taltavik.newgameproject.LevelInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * Level bundles: level 21 is downloaded as a bundle from the bundle server (its stand-in here), checked and
 * unzipped, then played; with no server, or a bundle that doesn't match its checksum, the player is
 * back on the level-select map with the "No Internet Connection" dialog. The player has cleared 20
 * levels; level 21's button sits at (440, 288) on the map.
 */
@RunWith(RobolectricTestRunner.class)
public class BundleDownloadTest {
    static final String CLEARED_20_LEVELS = "save launchCount=1;save lastLevelUnlocked_NEW=20;400;";
    static final String LEVEL_21 = "maps/episode1/area01/mission21";

    @After
    public void stopServer() {
        StartGame.bundles("stop");
    }

    @Test
    public void level21IsDownloadedCheckedUnzippedAndPlayed() throws Exception {
        List<String> shown = new ArrayList<>();
        StartGame.run("bundles;" + CLEARED_20_LEVELS + "tap 440 288;900", shown::add);
        List<String> views = afterDownloader(shown);
        assertEquals(shown.toString(), List.of("view 999 ViewDownloader", "view 500 ViewGameplay", "screen 400 ScreenLoading", "play"), views.subList(0, 4));
        assertEquals(20, LevelInfo.getCurrentLevel().getId());
        Dialog progress = ShadowDialog.getShownDialogs().get(0);
        assertEquals(100, ((ProgressDialog) progress).getProgress());
        assertFalse(progress.isShowing());
        assertArrayEquals(Files.readAllBytes(Paths.get("src/main/assets/maps/episode1/area01/mission01/mission01.map")),
                Gdx.files.local("assets_bundles_extracted/" + LEVEL_21 + "/mission21.map").readBytes());
    }

    @Test
    public void withTheServerDownTheDownloadEndsOnLevelSelectWithNoInternetDialog() {
        List<String> shown = new ArrayList<>();
        StartGame.run("bundles;" + CLEARED_20_LEVELS + "bundles stop;tap 440 288;900", shown::add);
        assertRefused(shown);
    }

    @Test
    public void aBundleAlteredOnItsWayIsRefusedTheSameWay() {
        List<String> shown = new ArrayList<>();
        StartGame.run("bundles corrupt;" + CLEARED_20_LEVELS + "tap 440 288;1800", shown::add);
        assertRefused(shown);
    }

    private static void assertRefused(List<String> shown) {
        assertEquals(shown.toString(), List.of("view 999 ViewDownloader", "view 0 ViewLevelSelect",
                "dialog 2 \"No Internet Connection\": \"Please check your internet connection and  try again later. \" [Ok]"),
                afterDownloader(shown));
        assertFalse(Gdx.files.local("assets_bundles_extracted/" + LEVEL_21).exists());
    }

    /** The views, screens and dialogs shown, and the start of play, from the downloader view on. */
    private static List<String> afterDownloader(List<String> shown) {
        assertTrue(shown.toString(), shown.contains("view 999 ViewDownloader"));
        List<String> views = new ArrayList<>();
        for (String line : shown.subList(shown.indexOf("view 999 ViewDownloader"), shown.size())) {
            if (line.startsWith("view ") || line.startsWith("screen ") || line.startsWith("dialog ") || line.equals("play")) views.add(line);
        }
        return views;
    }
}
