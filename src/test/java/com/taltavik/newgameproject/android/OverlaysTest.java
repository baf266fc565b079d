package com.taltavik.newgameproject.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.SecondaryPowerUps;
import com.taltavik.newgameproject.hud.HUDManager;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.screens.ScreenBooster;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.newgameproject.views.ViewLevelSelect;
import com.taltavik.platform.Bitmap;
import com.taltavik.riextensions.admanager.AdManager;

import com.taltavik.platform.Storage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import external.ads.AdNetwork;

/** The booster offer, HUD power-ups and pause: the overlays over a level, each reached from the start by input. */
@RunWith(RobolectricTestRunner.class)
public class OverlaysTest {

    /** A later run is a new process: no ad state, and the remote booster values at their defaults. */
    @After
    public void forgetTheAdStateAndRemoteBoosters() {
        AdManager.placementStates.clear();
        Game.pendingAdPlacement = "";
        Game.showBoosters = false;
        Game.startBoosterLevel = 25;
    }

    /**
     * Level 1's pause screen: its buttons at (640, 270) resume, (640, 340) restart, (640, 410) exit.
     * The frame counter (drawn at 50, 50) shows while paused only with the level select's debug
     * numbers on, here for the second pause alone (until the restart dialog).
     */
    @Test
    public void pauseResumesRestartsAfterItsDialogAndExitsToTheLevelSelect() {
        List<String> shown = new ArrayList<>();
        int[] counterDrawn = new int[2];
        GameFont[] gameFont = new GameFont[1];
        StartGame.run("900;tap 1232 48;30;tap 640 270;30;back;30;tap 640 340;40;tap 525 458;500;back;30;tap 640 410;40;tap 525 458;60", line -> {
            if (line.startsWith("view") || line.startsWith("screen") || line.startsWith("dialog") || line.equals("play")) shown.add(line);
            if (line.equals("screen 401 ScreenPause") && shown.size() == 5) {
                gameFont[0] = Bitmap.defaultFont;
                Bitmap.defaultFont = countingFrameCounter(counterDrawn);
            }
            ViewLevelSelect.showDebugNumbers = shown.size() == 7;
            if (shown.size() == 8 && gameFont[0] != null) {
                Bitmap.defaultFont.dispose();
                Bitmap.defaultFont = gameFont[0];
                gameFont[0] = null;
            }
        });
        assertEquals(List.of("view 516 ViewSplash", "view 500 ViewGameplay", "screen 400 ScreenLoading", "play",
                "screen 401 ScreenPause", "play", "screen 401 ScreenPause",
                "dialog 3 \"Restart?\": \"All your unsaved progress will be lost. Do  you wish to restart?\" [Yes | No]",
                "view 500 ViewGameplay", "screen 400 ScreenLoading", "play", "screen 401 ScreenPause",
                "dialog 1 \"Quit?\": \"All your unsaved progress will be lost. Do  you wish to quit?\" [Yes | No]",
                "view 0 ViewLevelSelect"), shown);
        assertEquals(0, counterDrawn[0]);
        assertTrue(counterDrawn[1] > 0);
    }

    /**
     * With boosters on from level 1 (remote values an earlier online start stored), the offer shows
     * before the level; the middle booster, taken for a rewarded video (one the test makes ready),
     * flies as its drone.
     */
    @Test
    public void boosterTakenFromTheOfferIsSpawnedAsItsDrone() {
        AdNetwork.fill("video1", true);
        Map<String, String> drones = Map.of("machineGunDrone", "MachineGunDrone", "rocketLauncherDrone", "RocketLauncherDrone",
                "omniDrone", "OmniShootDrone", "chaserDrone", "ChaserDrone", "autoHealDrone", "AutoHealDrone");
        List<String> shown = new ArrayList<>();
        String[] offered = new String[1];
        StartGame.run(LevelSelectWaysOutTest.ONLINE + "remote dynamicDifficultyThreshold=9999;remote playerHpMultiplier=1;"
                + "remote enemyHpMultiplier=1;remote startBoosterLevel=0;remote startDynamicDifficultyLevel=25;remote showBoosters=true;"
                + "900;tap 640 360;120", line -> {
            shown.add(line);
            if (line.startsWith("screen 424")) offered[0] = ((ScreenBooster) ViewGameplay.activeScreen).boosterButtons.get(1).booster.name;
        });
        assertTrue(shown.toString(), shown.contains("screen 424 ScreenBooster"));
        assertEquals("play", shown.get(shown.indexOf("screen 424 ScreenBooster") + 1));
        assertTrue(shown.toString(), shown.get(shown.size() - 1).endsWith(" at work " + drones.get(offered[0]) + "=1"));
    }

    /**
     * The booster a player equipped on the plane and booster select (saved) is a HUD button; a tap
     * fires it and uses it up. The shield keeps the enemy's bullets from taking health while it is at
     * work (its line stays the same over many shots); once its time is up they take health again.
     */
    @Test
    public void equippedBoosterOnTheHudFiresAndIsUsedUp() {
        List<String> shown = new ArrayList<>();
        List<Long> frames = new ArrayList<>();
        StartGame.run(LevelSelectWaysOutTest.ONLINE + "remote showShipSelect=true;save EquippedBooster=shield;900;tap 128 576;900", line -> {
            shown.add(line);
            frames.add(Gdx.graphics.getFrameId());
        });
        assertTrue(shown.toString(), shown.contains("lives 3 health 100 coins 200 wave 1 kills 0 power-ups shield"));
        int atWork = shown.indexOf(shown.stream().filter(line -> line.endsWith(" at work ShieldSecondayPowerUp=1")).findFirst().orElse(""));
        assertTrue(shown.toString(), atWork > 0);
        String health = shown.get(atWork).replace(" at work ShieldSecondayPowerUp=1", "");
        assertEquals("no health taken while the shield is at work", health, shown.get(atWork + 1));
        assertTrue("the shield outlasted many shots", frames.get(atWork + 1) - frames.get(atWork) > 46 * 5);
        assertTrue("health taken after the shield's time", Integer.parseInt(shown.get(atWork + 2).split(" ")[3]) < Integer.parseInt(health.split(" ")[3]));
        assertNull(PlayerProfile.getEquippedBooster());
        assertNull(Storage.getString("EquippedBooster", null));
    }

    /**
     * The airstrike, a booster of the remote list (playerBoosters) that the select saved as equipped:
     * a tap sends its twelve missiles, each blowing up where it strikes; the button takes its cooldown
     * frame and, its one use spent, leaves the HUD.
     */
    @Test
    public void airstrikeOnTheHudSendsItsMissiles() {
        List<String> shown = new ArrayList<>();
        HUDManager.GUIButtonPowerUp[] button = new HUDManager.GUIButtonPowerUp[1];
        int[] missilesSent = new int[1];
        StartGame.run(LevelSelectWaysOutTest.ONLINE + "remote showShipSelect=true;remote playerBoosters={\"airstrike\":{\"name\":\"Airstrike\",\"cost\":\"0\"}};"
                + "save EquippedBooster=airstrike;750;tap 128 576;90", line -> {
            shown.add(line);
            if (line.endsWith(" power-ups airstrike")) button[0] = HUDManager.powerUpButtonsByName.get("airstrike");
            if (line.endsWith(" at work MarkerMissle=12")) missilesSent[0] = SecondaryPowerUps.activeAirstrikes;
        });
        assertTrue(shown.toString(), shown.stream().anyMatch(line -> line.endsWith(" wave 0 kills 0 power-ups airstrike")));
        assertEquals(shown.toString(), 12, missilesSent[0]);
        assertEquals(0, SecondaryPowerUps.activeAirstrikes);
        assertFalse(shown.get(shown.size() - 1), shown.get(shown.size() - 1).contains("airstrike") || shown.get(shown.size() - 1).contains("MarkerMissle"));
        assertFalse(button[0].available);
        assertEquals(1, HUDManager.GUIButtonPowerUp.getButton(button[0]).frame);
        assertNull(Storage.getString("EquippedBooster", null));
    }

    /** The game's font, counting the frame counter's draws while paused, [1] with debug numbers on. */
    private static GameFont countingFrameCounter(int[] drawn) {
        try {
            return new GameFont("fonts/fonts") {
                @Override
                public void drawTinted(String text, PolygonSpriteBatch g, float x, float y, int r, int green, int b, int alpha, float scale) {
                    if (x == 50 && y == 50 && ViewGameplay.activeScreen != null && ViewGameplay.activeScreen.screenId == 401) {
                        drawn[ViewLevelSelect.showDebugNumbers ? 1 : 0]++;
                    }
                    super.drawTinted(text, g, x, y, r, green, b, alpha, scale);
                }
            };
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
