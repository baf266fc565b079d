/*
 * Each test drives the game through StartGame.run with a semicolon-separated script (remote and
 * saved values, waits, taps, back presses, relaunches) and a callback that receives every line the
 * game reports. The callbacks record those lines, or read static state at the moment a given line
 * arrives, and the assertions then compare the collected lists. Every script sets ONLINE, runs
 * briefly and relaunches, so the second start reads the stored remote config; the expected lists
 * therefore begin with LAUNCHES.
 */
package com.taltavik.newgameproject.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.menu.StackOfViewsEntered;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.views.ViewCredits;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The level select's credits and its plane and booster select, from the start. */
@RunWith(RobolectricTestRunner.class)
public class LevelSelectWaysOutTest {
    /** What an earlier online start left in the remote config, so the splash leaves after its short wait. */
    static final String ONLINE = "remote activation_event={};remote minLevelsBeforeAds=10;remote requiredLevelCount=50;remote bundleVersion=0;";
    /**
     * The first start reports only its splash; after the relaunch the splash gives way to the
     * level select. Tests append their own lines and split the whole string on commas.
     */
    static final String LAUNCHES = "view 516 ViewSplash,relaunch,view 516 ViewSplash,view 0 ViewLevelSelect,";

    @Test
    public void creditsScrollOpenThePrivacyPageAndBackReturnsToLevelSelect() {
        List<String> shown = new ArrayList<>();
        float[] scrolled = new float[1];
        // The scroll is sampled when the "started" line for the privacy page arrives; the cast
        // assumes the credits view is still the current canvas at that moment.
        StartGame.run("remote showPlayerID=true;" + ONLINE + "10;relaunch;400;tap 1200 680;60;tap 115 72;30;back;30", line -> {
            if (line.startsWith("started")) scrolled[0] = ViewCredits.initialScrollSpeed - ((ViewCredits) GameManager.currentCanvas).scrollY;
            shown.add(line);
        });
        assertEquals(List.of((LAUNCHES + "view 502 ViewCredits,started Intent { cmp=com.taltavik.newgameproject/"
                + "com.taltavik.riextensions.ui.webView.implementations.WebViewActivity (has extras) } "
                + "Bundle[{url=https://studio.example/PrivacyPolicyGDPR/permission.php}],view 0 ViewLevelSelect").split(",")), shown);
        // The difference must exceed 30 for the assertion to pass.
        assertTrue("the list scrolls by itself", scrolled[0] > 30);
    }

    @Test
    public void planeSelectBuysRefusesEquipsAndPlaysAndTheEquippedPlaneSurvivesARelaunch() {
        List<String> shown = new ArrayList<>();
        List<String> state = new ArrayList<>();
        StartGame.run("remote showShipSelect=true;" + ONLINE + "save CoinsCollected=200;10;relaunch;400;tap 440 648;60;"
                + "tap 640 400;30;tap 585 490;30;tap 760 590;30;tap 705 680;30;back;30;"
                + "relaunch;400;tap 440 648;60;tap 400 400;10;tap 880 400;30;tap 935 490;30;tap 640 483;20;tap 1130 630;40", line -> {
            // For a line such as "view 531 ViewSkinSelectV2", substring(5, 8) gives "531". Only
            // views whose id starts with 5 are recorded, so the level select (view 0) is skipped.
            // Each entry reads "id skin coins".
            if (line.startsWith("view 5")) state.add(line.substring(5, 8) + " " + PlayerProfile.getEquippedSkin() + " " + ScoreManager.getCoins());
            shown.add(line);
        });
        String noVideo = "dialog 2 \"No Video\": \"Sorry No Video Available try after  sometime.\" [Ok]";
        // The first 12 lines are the four LAUNCHES lines and the eight listed after them; later
        // lines are not checked.
        assertEquals(List.of((LAUNCHES + "view 531 ViewSkinSelectV2,view 515 ViewShop,view 0 ViewLevelSelect,relaunch,"
                + "view 516 ViewSplash,view 0 ViewLevelSelect,view 531 ViewSkinSelectV2," + noVideo).split(",")), shown.subList(0, 12));
        // state holds both splashes first, so index 2 is the first plane select, whose coin count
        // is the baseline.
        int coins = Integer.parseInt(state.get(2).split(" ")[2]);
        // Hornet (150) is bought and equipped, Shield (100) refused for the 50 left, and Hornet is
        // still equipped when the relaunched game has read the profile back.
        assertEquals(List.of("531 P1 " + coins, "515 P2 " + (coins - 150), "516 P2 " + (coins - 150), "531 P2 " + (coins - 150)),
                state.subList(2, 6));
        assertEquals("P1", PlayerProfile.getEquippedSkin());
        // 531 and 500 are the ids the plane select and gameplay views report.
        assertArrayEquals(new int[] {531, 500}, StackOfViewsEntered.entered.get(StackOfViewsEntered.entered.size() - 1));
        assertEquals(0, LevelInfo.getCurrentLevel().getLevelId());
    }

    /**
     * Hornet, bought on the select, plays level 1 with its own skin; back on the map, Thunder, bought
     * there too, plays it with its own.
     */
    @Test
    public void eachPlaneBoughtOnTheSelectFliesLevelOne() {
        List<String> flown = new ArrayList<>();
        // 1200 coins are enough to buy both planes.
        StartGame.run("remote showShipSelect=true;" + ONLINE + "save CoinsCollected=1200;10;relaunch;400;tap 440 648;60;"
                + "tap 640 400;30;tap 585 490;30;tap 1130 630;300;tap 1232 48;30;tap 640 410;40;tap 525 458;200;"
                + "tap 440 648;60;tap 880 400;30;tap 825 490;30;tap 1130 630;300", line -> {
            // One entry per level start, pairing the equipped skin with the skeleton path loaded
            // for it.
            if (line.equals("play")) flown.add(PlayerProfile.getEquippedSkin() + " " + BitmapCacher.playerSkeleton.path);
        });
        assertEquals(List.of("P2 Images/GameObjects/Player/Skin/P2/", "P3 Images/GameObjects/Player/Skin/P3/"), flown);
    }
}
