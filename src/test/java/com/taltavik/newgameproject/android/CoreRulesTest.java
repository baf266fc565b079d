/*
 * Starts the game once per test through StartGame.run, then calls game-core statics directly and
 * checks what they write to Storage and read back. Storage.flush follows each change before a
 * saved value is read. The tests cover the gold wallet and the side pack that spending unlocks,
 * GameData booster and plane flags, level stars and unlocks, bonus missions, remote config
 * parsing, side mission goals and ranks loaded at the start.
 */
package com.taltavik.newgameproject.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.GameData;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.menu.Area;
import com.taltavik.newgameproject.menu.AreaInfo;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.newgameproject.shop.SidePacksManager;
import com.taltavik.platform.Storage;
import com.taltavik.riextensions.pushmessage.dynamicConfig.remoteConfig.FirebaseRemoteConfigImpl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

/**
 * Rules the game core keeps after the start: the gold wallet and the side pack it unlocks, the
 * boosters the player holds (GameData), stars and unlocks saved when a level is cleared, bonus missions
 * after the campaign and remote tuning.
 */
@RunWith(RobolectricTestRunner.class)
public class CoreRulesTest {

    @Before
    public void startTheProgram() {
        StartGame.run("300", shown -> { });
        // The spending total is static, so it is zeroed to keep one test's spending from counting
        // toward another's packs.
        PlayerWallet.spentPcTotal = 0;
        SidePacksManager.reset();
    }

    @Test
    public void spendingGoldIsSavedAndEightySpentUnlocksTheGoldSupplyPack() {
        // Worked case: 100 added and 50 spent leaves before - 50, saved under PC as the float's
        // text; 50 spent so far does not unlock GOLD_SUPPLY.
        PlayerWallet.addCurrency(100, 0);
        float before = PlayerWallet.getBalance(0);
        PlayerWallet.spend(50, 0);
        Storage.flush();
        assertEquals(before - 50, PlayerWallet.getBalance(0), 0);
        assertEquals(String.valueOf(before - 50), Storage.getString("PC", null));
        assertFalse(PlayerWallet.canAfford(before, 0));
        assertFalse(SidePacksManager.packs.contains("GOLD_SUPPLY"));

        // Another 40 brings the spending to 90, which unlocks the pack where 50 did not.
        PlayerWallet.spend(40, 0);
        Storage.flush();
        assertTrue(SidePacksManager.packs.contains("GOLD_SUPPLY"));
        // reset stands in for the next start; the pack must still be listed after it.
        SidePacksManager.reset();
        assertTrue("the pack stays unlocked for the next start", SidePacksManager.packs.contains("GOLD_SUPPLY"));
    }

    @Test
    public void boosterCountsAndEquipFlagsSurviveSaveAndLoad() {
        GameData.booster1Count = 3;
        GameData.booster2Equipped = true;
        GameData.planeOwned4 = true;
        GameData.save();
        Storage.flush();
        // Clearing the fields first makes load, not leftover values, the source of what is
        // asserted.
        GameData.booster1Count = 0;
        GameData.booster2Equipped = false;
        GameData.planeOwned4 = false;
        GameData.load();
        assertEquals(3, GameData.booster1Count);
        assertTrue(GameData.booster2Equipped);
        assertTrue(GameData.planeOwned4);
    }

    @Test
    public void clearingALevelKeepsItsBestStarsAndUnlocksTheNextLevel() {
        LevelInfo.currentLevel = LevelInfo.levels.get(0);
        // A score of 50 gives 2 stars, saved as the best under LevelStarInfo_Level1; the later 20
        // gives 1, saved only as the current run's stars.
        LevelInfo.saveLevelStars(50);
        Storage.flush();
        assertEquals("2", Storage.getString("LevelStarInfo_Level1", null));
        LevelInfo.saveLevelStars(20);
        Storage.flush();
        assertEquals("1", Storage.getString("LevelStarInfo_LevelCurrent1", null));
        assertEquals("a worse run keeps the best stars", "2", Storage.getString("LevelStarInfo_Level1", null));

        LevelInfo.unlockNextLevel();
        Storage.flush();
        // The unlock saves the index of the newly opened level, 1 for level 2, and unlocks it in
        // memory too.
        assertEquals("1", Storage.getString("lastLevelUnlocked_NEW", null));
        assertFalse(LevelInfo.levels.get(1).locked);
    }

    @Test
    public void bonusMissionIsARandomLevelInsideTheRemoteRange() {
        // The range is given in level numbers, while ids are one lower.
        LevelInfo.createBonusPool(12, 20);
        LevelInfo.startBonusMission();
        int id = LevelInfo.getCurrentLevel().getId();
        assertTrue("level numbers 12..20 are ids 11..19, got " + id, id >= 11 && id <= 19);
        assertTrue(LevelInfo.getCurrentLevel().isBonusMission);
    }

    @Test
    public void remoteConfigTunesTheGameAndABadValueStopsOnlyItsGroup() {
        HashMap<String, String> remote = new HashMap<>();
        // The remote key is spelled interstital, and the game reads it under that spelling, as the
        // cap of 7 shows.
        remote.put("interstitalLevelCap", "7");
        remote.put("rateMeLevel", "4");
        remote.put("rateMePrompt", "9");
        remote.put("bossRushLevelCap", "30");
        remote.put("directLoadLevels", "false");
        remote.put("randomLevelsOnGameComplete", "false");
        remote.put("minRandomLevel", "5");
        remote.put("maxRandomLevel", "25");
        remote.put("bossRushLevels", "6");
        FirebaseRemoteConfigImpl.setValues(remote);
        Game.instance.onRemoteConfigInitialized();
        Storage.flush();
        assertEquals(7, Game.interstitialLevelCap);
        assertEquals("the prompt count is capped at 3", 3, Game.rateMePrompt);
        assertEquals(30, Game.bossRushLevelCap);
        assertEquals(25, Game.maxRandomLevel);
        // randomLevelsOnGameComplete is kept in Storage under another key.
        assertEquals("false", Storage.getString("enableRandomLevelsAfterGameComplete", null));

        remote.put("interstitalLevelCap", "2");
        // A value that is not a number: interstitalLevelCap still takes 2, while
        // bossRushLevelCap's 40 is dropped and 30 stays, so it fails together with rateMeLevel.
        remote.put("rateMeLevel", "soon");
        remote.put("bossRushLevelCap", "40");
        FirebaseRemoteConfigImpl.setValues(remote);
        Game.instance.onRemoteConfigInitialized();
        assertEquals(2, Game.interstitialLevelCap);
        assertEquals(30, Game.bossRushLevelCap);
    }

    /** The side missions drawn at the first start keep their goals when the next start reads them back. */
    @Test
    public void sideMissionGoalsDrawnAtTheFirstStartStayAtTheNextStart() {
        String drawn = sideMissionGoals();
        AreaInfo.loadAreas();
        assertEquals(drawn, sideMissionGoals());
    }

    private static String sideMissionGoals() {
        StringBuilder goals = new StringBuilder();
        // Each mission adds its type and selected index, so the two strings match only if every
        // goal is read back unchanged.
        for (Area area : AreaInfo.areas) {
            for (Area.MissionInfo mission : area.selectedMissions) goals.append(mission.missionType).append(mission.selectedIndex).append(' ');
        }
        return goals.toString();
    }

    /** Ranks saved while the game had fewer levels (200) load at the start, and the unlocks with them. */
    @Test
    public void ranksSavedBeforeMoreLevelsCameLoadWithTheUnlocks() {
        // Each rank is two characters, so the saved string holds 200 ranks of 3;
        // lastLevelUnlocked_NEW=5 must leave the level at index 4 open.
        StartGame.run("save lastLevelUnlocked_NEW=5;save InGameRankKeyEpisode1_NEW=" + "03".repeat(200) + ";300", shown -> { });
        assertEquals(3, LevelInfo.levels.get(200).rank);
        assertFalse(LevelInfo.levels.get(4).locked);
    }
}
