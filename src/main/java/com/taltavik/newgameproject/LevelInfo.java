/*
 * Keeps the campaign's levels, game modes, boss-rush state and saved progress in static fields,
 * and offers static operations over them. loadArea drives setup: it rebuilds the mode list, loads
 * levels from levelInfo.json, restores unlock and rank progress from Storage, loads star counts,
 * returns to mode 1001 and builds the bonus mission pool. Selecting a level or mode sets
 * currentGameMode and currentLevel, which map-path lookups, star saving and boss-rush advancement
 * then read. Other methods delete extracted asset bundles on a background thread, reset the
 * player's loadout, and spread per-id difficulty values and JSON across range keys.
 */
package com.taltavik.newgameproject;

import com.taltavik.GameMode;
import com.taltavik.debug.Debug;
import com.taltavik.debug.GameError;
import com.taltavik.gamemanager.NumberPool;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.menu.AreaInfo;
import com.taltavik.newgameproject.menu.SideMissionSpots;
import com.taltavik.newgameproject.menu.buttonAction.ButtonAction;
import com.taltavik.newgameproject.player.PlayerInventory;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.newgameproject.shop.StoreConstants;
import com.taltavik.newgameproject.views.ViewSplash;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.DictionaryKeyValueConcurrent;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Storage;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

import java.io.File;
import java.net.URISyntaxException;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: LevelInfo is a static class which acts as an interface for level related operations
 */

public class LevelInfo {
    /**
     * Rebuilt by initGameModes with eight modes and searched linearly by modeId or name.
     */
    public static ArrayList<GameMode> gameModes = new ArrayList<>();
    /**
     * Order follows the entries of levelInfo.json, and a level's position here is the value stored
     * in levelIndexByName.
     */
    public static ArrayList<Level> levels;
    /**
     * Lookups pad the mission to two digits, so area 2 mission 3 is looked up under
     * "AREA2_MISSION03".
     */
    public static DictionaryKeyValue<String, Integer> levelIndexByName = new DictionaryKeyValue<String, Integer>();
    /**
     * Keyed by level id. loadLevelStars fills keys 0 to 249, and key i reads the storage key
     * ending in i + 1.
     */
    public static DictionaryKeyValue<Integer, Integer> levelStars = new DictionaryKeyValue<Integer, Integer>();
    public static boolean bossRush;
    /**
     * Reset by startBossRush and raised once per pickNextBossLevel call. Labels show this value
     * plus one.
     */
    public static int bossRushCount = 0;
    /**
     * Built by setupBossRush from the boss-rush levels and set to null by resetState.
     */
    public static NumberPool<Level> levelPool;
    public static GameMode currentGameMode;
    public static Level currentLevel;
    /**
     * Boss-rush level picked one step ahead, so its asset bundle can be preloaded before it is
     * played.
     */
    public static Level nextLevel;
    public static int lastLevelIndex;
    public static int episode;
    /**
     * The same array that backs bonusMissionPool. refreshLevels walks it.
     */
    public static Integer[] levelIds;
    public static int lastUnlockedLevel;
    /**
     * Holds one two-digit rank per level, starting with level 1.
     */
    public static StringBuffer episodeRankData;
    public static NumberPool<Integer> bonusMissionPool;
    public static DictionaryKeyValueConcurrent<Integer, Float> levelDifficultyValues = new DictionaryKeyValueConcurrent<Integer, Float>();
    public static DictionaryKeyValueConcurrent<Integer, JSONObject> levelJsonData = new DictionaryKeyValueConcurrent<Integer, JSONObject>();

    public static boolean isEpisode11() {
        return episode == 11;
    }

    public static boolean isEpisode22() {
        return episode == 22;
    }

    public static boolean isEpisode33() {
        return episode == 33;
    }

    public static boolean isBossRush() {
        return bossRush;
    }

    /**
     * True for every fifth zero-based index: 4, 9, 14 and so on. For example, index 4 gives (4 +
     * 1) % 5 == 0.
     */
    public static boolean isBossIndex(int index)
    {
        return (index + 1) % 5 == 0;
    }

    public static boolean isUnlocked(int levelId) {
        // True for ids at or above the stored value. loadLevels unlocks ids up to and including
        // lastUnlockedLevel.
        return levelId >= lastUnlockedLevel;
    }

    // Repeats each stored rank for every level of its split in levelSplit.json
    public static String expandRankString(StringBuffer episodeRankDataOld) {
        // Each split entry in levelSplit.json is an "area-mission" string that resolves to a
        // cumulative level index. The current pair is repeated for the gap since the previous
        // split. Example: first split resolves to 5 with pair "03", next to 8 with "02", giving
        // "03" five times, then "02" three times. levelIndexByName must already be filled, and
        // there must be a split entry for every stored pair.
        String padded = "";

        // The first four characters are not rank pairs and are dropped.
        String rankData = episodeRankDataOld.substring(4);

        int splitIndex = 0;
        int prevLvl = 0;
        int totalLevels = 0;

        JsonValue splitJson = null;
        JsonReader reader = new JsonReader();

        splitJson = reader.parse(com.badlogic.gdx.Gdx.files.internal("jsonFiles/levelSplit.json"));

        for (int i = 0; i < rankData.length(); ) {
            String levelDetails = splitJson.getString(splitIndex);
            String[] details = Utility.splitString(levelDetails, "-");
            int areaID = Integer.parseInt(details[0]);
            int levelID = Integer.parseInt(details[1]);
            totalLevels = getLevelIdByArea(areaID, levelID);

            String s = rankData.substring(i, i + 2);

            for (int j = 0; j < totalLevels - prevLvl; j++) {
                padded = padded + s;
            }
            i += 2;
            splitIndex++;
            prevLvl = totalLevels;

        }

        // Moving the data to the _NEW key means loadLevelProgress reads the expanded form next
        // time and does not expand it again.
        Storage.remove("InGameRankKeyEpisode1");
        Storage.putString("InGameRankKeyEpisode1_NEW", padded);

        return padded;
    }

    /**
     * Lives are refilled only when they are at or below zero. Adrenaline and both gadget slots are
     * set to zero.
     */
    public static void resetGadgets()
    {
        GunSlotAndEquip.resetSlots();
        GunSlotAndEquip.resetEquipped();
        if (PlayerProfile.getLives() <= 0) {
            PlayerProfile.resetLivesForLevel();
        }

        InformationCenter.setItemQuantity("adrenaline", 0);
        InformationCenter.setItemQuantity(StoreConstants.Gadgets.primaryGadget, 0);
        InformationCenter.setItemQuantity(StoreConstants.Gadgets.secondaryGadget, 0);
    }

    /**
     * Does the same as resetGadgets, but also resets PlayerInventory and sets airstrikes to zero.
     */
    public static void resetInventory() {
        GunSlotAndEquip.resetSlots();
        GunSlotAndEquip.resetEquipped();
        if (PlayerProfile.getLives() <= 0) {
            PlayerProfile.resetLivesForLevel();
        }
        PlayerInventory.reset(null);

        InformationCenter.setItemQuantity("airstrike", 0);

        InformationCenter.setItemQuantity("adrenaline", 0);
        InformationCenter.setItemQuantity(StoreConstants.Gadgets.primaryGadget, 0);
        InformationCenter.setItemQuantity(StoreConstants.Gadgets.secondaryGadget, 0);
    }

    /**
     * Does nothing until createBonusPool has set levelIds. Ids with no matching level are skipped.
     */
    public static void refreshLevels() {
        if (levelIds == null)
            return;

        for (int i = 0; i < levelIds.length; i++) {
            Level level = getLevelById(levelIds[i]);
            if (level != null) {
                level.refresh();
            }
        }
    }

    public static void clearCurrentLevel() {
        currentLevel = null;
    }

    /**
     * Changes only the rank on the level object. Stored rank data is not written here.
     */
    public static void setLevelValue(Level level, int value) {
        levels.indexOf(level);
        level.rank = value;
    }

    /**
     * Each of the four loadout items is looked up by its key in InformationCenter and falls back
     * to the level's default when the lookup returns null. Both guns use the same gunKey. The
     * argument must not be null.
     */
    public static void setCurrentLevel(Level levelInfo) {
        currentLevel = levelInfo;

        currentLevel.weapon = InformationCenter.getWeapon(currentLevel.weaponKey);
        if (currentLevel.weapon == null) {
            currentLevel.weapon = currentLevel.defaultWeapon;
        }

        currentLevel.primaryGun = InformationCenter.getPrimaryGun(currentLevel.gunKey);
        if (currentLevel.primaryGun == null) {
            currentLevel.primaryGun = currentLevel.defaultPrimaryGun;
        }

        currentLevel.secondaryGun = InformationCenter.getSecondaryGun(currentLevel.gunKey);
        if (currentLevel.secondaryGun == null) {
            currentLevel.secondaryGun = currentLevel.defaultSecondaryGun;
        }

        currentLevel.gadget = InformationCenter.getGadget(currentLevel.gadgetKey);
        if (currentLevel.gadget == null) {
            currentLevel.gadget = currentLevel.defaultGadget;
        }
    }

    /**
     * When no mode matches, currentGameMode stays as it was. Unlike selectGameModeByName, this
     * does not notify GunSlotAndEquip.
     */
    public static void selectGameModeById(int id) {
        for (int x = 0; x < gameModes.size(); x++) {
            if (gameModes.get(x).modeId == id) {
                currentGameMode = gameModes.get(x);
                gameModes.get(x).refreshItems();
            }
        }
    }

    /**
     * Also passes the mode id to GunSlotAndEquip. For any mode other than 1001, the fixed event
     * string is parsed into button actions, which are run against the PolygonMap instance.
     */
    public static void selectGameModeByName(String modeName) {
        for (int x = 0; x < gameModes.size(); x++) {
            if (gameModes.get(x).name.equals(modeName)) {
                currentGameMode = gameModes.get(x);
                gameModes.get(x).refreshItems();
                GunSlotAndEquip.setGameMode(currentGameMode.modeId);

                if (currentGameMode.modeId != 1001) {
                    String events = "unhide>s_GUNS.048,unhide>s_GUNS.043";
                    ButtonAction[] actions = Utility.parseButtonActions(events, null);
                    for (int i = 0; i < actions.length; i++) {
                        actions[i].execute(PolygonMap.getInstance(), null);
                    }
                }
            }
        }
    }

    /**
     * The legacy key wins whenever it exists. The levels list must already be loaded.
     */
    public static void loadLevelProgress() {

        if (Storage.getString("InGameRankKeyEpisode1", null) != null) {
            episodeRankData = new StringBuffer(Storage.getString("InGameRankKeyEpisode1", ""));
        } else {
            episodeRankData = new StringBuffer(Storage.getString("InGameRankKeyEpisode1_NEW", ""));
        }

        int pos = 0;

        // With 101 levels, empty data becomes 101 "00" pairs (202 characters). Any stored string
        // shorter than 97 characters is treated as the compact format and expanded.
        if (episodeRankData.toString().equals("")) {
            for (int x = 0; x < levels.size(); x++) {
                episodeRankData.append("00");
            }
        } else if (episodeRankData.length() < levels.size() - 4) {

            episodeRankData = new StringBuffer(expandRankString(episodeRankData));
        }
        while (episodeRankData.length() < 2 * (levels.size() - 1)) {
            episodeRankData.append("00");
        }

        // Index 0 gets no rank, and the pair at pos 0 belongs to level 1. The string was padded
        // above to at least 2 * (levels.size() - 1) characters.
        for (int i = 1; i < levels.size(); i++) {
            StringBuffer retrievedLevelStarInfo = new StringBuffer();
            retrievedLevelStarInfo.append(episodeRankData.charAt(pos));
            retrievedLevelStarInfo.append(episodeRankData.charAt(pos + 1));
            // "00" parses to 0 and leaves the level uncleared. Any positive rank marks it cleared.
            levels.get(i).rank = Integer.parseInt(retrievedLevelStarInfo.toString());
            if (levels.get(i).rank > 0) {
                levels.get(i).setCleared(true);
            }
            pos += 2;
        }
    }

    /**
     * Reads the stored value (default "0") into lastUnlockedLevel and writes it back, so the key
     * exists from then on. A non-numeric stored value makes parseInt throw.
     */
    public static void saveLastUnlockedLevel() {

        lastUnlockedLevel = Integer.parseInt(Storage.getString("lastLevelUnlocked_NEW", "0"));

        Storage.putString("lastLevelUnlocked_NEW", "" + lastUnlockedLevel);
    }

    /**
     * Overwrites both the field and the stored value, with no comparison against the old value.
     */
    public static void saveLastUnlockedLevel(int levelID) {
        LevelInfo.lastUnlockedLevel = levelID;

        Storage.putString("lastLevelUnlocked_NEW", "" + levelID);
    }

    /**
     * Ignored during boss rush. A match switches to mode 1001 before setting the level. When there
     * is no match, the error is reported and currentLevel is left unchanged.
     */
    public static void selectLevelById(int levelId) {
        if (bossRush) {
            return;
        }

        for (int i = 0; i < levels.size(); i++) {
            Level level = levels.get(i);
            if (levelId == level.getId()) {
                selectGameModeById(1001);
                setCurrentLevel(level);
                return;
            }
        }

        //level not available
        GameError.report("Level not found in list: " + levelId);
        return;
    }

    /**
     * Both the mission and area strings must match. Because it goes through selectLevelById, it is
     * also ignored during boss rush.
     */
    public static void selectLevelByMission(String areaName, String missionName) {
        for (int i = 0; i < levels.size(); i++) {
            Level level = levels.get(i);
            if (missionName.equals(level.getMission()) && areaName.equals(level.getArea())) {
                selectLevelById(level.getId());
                return;
            }
        }
        GameError.report("Level not found in list: " + areaName + "mission " + missionName);
    }

    /**
     * The storage key is offset by one, so level id 0 reads LevelStarInfo_Level1. A missing value
     * counts as 0.
     */
    public static void loadLevelStars() {
        for (int i = 0; i < 250; i++) {
            levelStars.put(i, Integer.parseInt(Storage.getString("LevelStarInfo_Level" + (i + 1), "" + 0)));
        }
    }

    /**
     * Draws once more if the first draw has the current level's id. The bundle preloaded is the
     * map's folder, the path up to its last slash: "maps/bossRush/bossFight3/bossFight3.map" gives
     * "maps/bossRush/bossFight3". currentLevel must be set.
     */
    public static Level pickNextBossLevel() {
        bossRushCount++;
        int currId = currentLevel.getId();
        Level nextLevel = levelPool.getNext();
        if (nextLevel.getId() == currId) {
            nextLevel = levelPool.getNext();
        }
        AssetsBundleManager.preloadIfNeeded(AssetsBundleManager.getBundleNameForPath(nextLevel.getMapPath().substring(0, nextLevel.getMapPath().lastIndexOf("/"))), true, true);
        return nextLevel;
    }

    /**
     * Promotes the preselected level, then picks its successor. Starting from count 1, this labels
     * "Boss Rush 2" and raises the count to 2.
     */
    public static void advanceBossRush() {
        currentLevel = nextLevel;
        currentLevel.setLabel("Boss Rush " + (bossRushCount + 1));

        nextLevel = pickNextBossLevel();
    }

    /**
     * A key is either one id, such as "12", or an inclusive range, such as "10-14". Every id in
     * the range gets the same parsed float, so "10-14": "0.8" maps ids 10 through 14 to 0.8. A
     * failing value is skipped and printed only under debug logging. A non-numeric key is not
     * caught.
     */
    public static void loadLevelFloatValues(JSONObject object) {
        if (object == null) {
            return;
        }
        Iterator<String> keys = object.keys();
        //Load values
        while (keys.hasNext()) {
            String key = keys.next();
            String[] split = key.split("-");

            int startID = Integer.parseInt(split[0]);
            int endID = split.length >= 2 ? Integer.parseInt(split[1]) : startID;

            for (int id = startID; id <= endID; id++) {
                try {
                    levelDifficultyValues.put(id, Float.parseFloat(object.getString(key)));
                } catch (JSONException e) {
                    if (Game.isDebugLogging) {
                        e.printStackTrace();
                    }
                }
            }
        }

        System.out.println("TESt...");
    }

    /**
     * The drawn id goes through selectLevelById, which switches to mode 1001, before the bonus
     * flag, title and label are set on the resulting current level.
     */
    public static void startBonusMission() {
        int bonusId = bonusMissionPool.getNext();
        Debug.log("" + bonusId);
        selectLevelById(bonusId);
        currentLevel.isBonusMission = true;
        currentLevel.setTitle("Bonus Mission " + currentLevel.getArea() + "-" + currentLevel.getMission());
        currentLevel.setLabel("Bonus Mission");
    }

    /**
     * Only the fields listed are cleared. levels becomes an empty list, not null. gameModes,
     * levelStars, levelIndexByName, bossRushCount, nextLevel, levelIds and bonusMissionPool keep
     * their values.
     */
    public static void resetState()
    {
        levelDifficultyValues = new DictionaryKeyValueConcurrent<>();
        levelJsonData = new DictionaryKeyValueConcurrent<>();
        levels = new ArrayList<>();
        bossRush = false;
        levelPool = null;
        currentGameMode = null;
        currentLevel = null;
        lastUnlockedLevel = 0;
        episode = 0;
        lastLevelIndex = 0;
        episodeRankData = null;
    }

    /**
     * Uses the same key format as loadLevelFloatValues. Every id in a range gets the same
     * JSONObject instance.
     */
    public static void loadLevelJsonData(JSONObject object) {
        if (object == null) {
            return;
        }
        Iterator<String> keys = object.keys();
        //Load values
        while (keys.hasNext()) {
            String key = keys.next();
            String[] split = key.split("-");

            int startID = Integer.parseInt(split[0]);
            int endID = split.length >= 2 ? Integer.parseInt(split[1]) : startID;

            for (int id = startID; id <= endID; id++) {
                try {
                    levelJsonData.put(id, object.getJSONObject(key));
                } catch (JSONException e) {
                    if (Game.isDebugLogging) {
                        e.printStackTrace();
                    }
                }
            }
        }

        System.out.println("TESt...");
    }

    public static void deleteAllMapFiles() {
        deleteWellaRo();
    }

    /**
     * Outside bosses and boss rush, health below 40 gives 1 star, 40 up to but not including 70
     * gives 2, and 70 or more gives 3. For example, a health of 55 gives 2 stars. The storage key
     * is the id plus one, matching loadLevelStars.
     */
    public static void saveLevelStars(float myHealth) {
        //Bosses and Bossrush will always give 3 stars
        if (currentLevel.isBossLevel || isBossRush()) {
            levelStars.put(currentLevel.getId(), 3);
        } else {
            if (myHealth < 40) {
                levelStars.put(currentLevel.getId(), 1);
            } else if (myHealth < 70) {
                levelStars.put(currentLevel.getId(), 2);
            } else {
                levelStars.put(currentLevel.getId(), 3);
            }
        }
        Storage.putString("LevelStarInfo_LevelCurrent" + (currentLevel.getId() + 1), levelStars.get(currentLevel.getId()) + "");

        // The stored best is replaced only by an equal or higher count, so a stored 3 stays when a
        // run earns 2. The "Current" key is always written.
        if (Storage.getString("LevelStarInfo_Level" + (currentLevel.getId() + 1), "0") == null || Integer.parseInt(Storage.getString("LevelStarInfo_Level" + (currentLevel.getId() + 1), "0")) <= levelStars.get(currentLevel.getId())) {
            Storage.putString("LevelStarInfo_Level" + (currentLevel.getId() + 1), levelStars.get(currentLevel.getId()) + "");
        }
    }

    /**
     * Any exception from the deletion is swallowed. FORCE_CLEAR_STORAGE and ViewSplash.loadingDone
     * are set afterwards even when deletion failed, so the splash screen can continue and
     * clearMapsIfNeeded does not schedule this again.
     */
    public static void deleteMapsAsync() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    System.out.println(">>>>>>>>>deleteAllExtractedMaps..... ");
                    System.out.println("deleteAllExtractedMaps");
                    deleteAllMapFiles();

                } catch (Exception e) {
                    if (Game.isDebugLogging) {
                        e.printStackTrace();
                    }
                }

                //Mark old maps as cleared
                Storage.putString("FORCE_CLEAR_STORAGE", "true");

                System.out.println(">>>>>>>>>deletedOldMaps..... " + true);
                ViewSplash.loadingDone = true;
            }
        }).start();

    }

    /**
     * Creates Game.bossRushLevels levels with ids starting at 990 and missions "1", "2" and so on,
     * and registers each map folder as an extra bundle. Candidates for the first level are those
     * whose bundle is already preloaded, plus index 0 every time. One candidate is chosen at
     * random. The local array shadows the static levels list, which is not changed.
     */
    public static void setupBossRush() {
        ArrayList<Level> validLevels = new ArrayList<Level>();
        Level[] levels = new Level[Game.bossRushLevels];
        for (int i = 0; i < levels.length; i++) {
            Level level = Level.create(i + 990, "Boss Rush " + (i + 1), "0", "" + (i + 1), "Boss Rush " + (i + 1));
            levels[i] = level;
            AssetsBundleManager.addExtraBundle(level.getMapPath().substring(0, level.getMapPath().lastIndexOf("/")));
            if (AssetsBundleManager.isAssetPreloaded(AssetsBundleManager.getBundleNameForPath(level.getMapPath().substring(0, level.getMapPath().lastIndexOf("/")))) || i == 0) {
                validLevels.add(level);
            }
        }
        levelPool = new NumberPool<Level>(levels);
        if (validLevels.size() > 0) {
            // With a single candidate, index 0 is used directly rather than asking for a random
            // value in an empty range.
            currentLevel = validLevels.get(validLevels.size() > 1 ? PlatformService.randomIntInRange(0, validLevels.size() - 1) : 0);
        } else {
            currentLevel = levelPool.getNext();
        }
        currentLevel.setLabel("Boss Rush " + (bossRushCount + 1));

        // pickNextBossLevel raises the count, so with count 0 the first level is labelled "Boss
        // Rush 1" before the count becomes 1.
        nextLevel = pickNextBossLevel();
    }

    /**
     * The stored value holds '|'-separated entries, and the bundle name is the text before the
     * first comma: "a,x|b,y" deletes bundles a and b. Each deletion is caught on its own so one
     * failure does not stop the rest. If removing the folder throws, the stored key is kept.
     */
    public static void deleteWellaRo() {
        String prevLoadedAssetsBundles = Storage.getString("preloaded_assets_bundles", null);
        if (prevLoadedAssetsBundles != null) {
            if (com.badlogic.gdx.Gdx.files.local("assets_bundles_extracted").exists()) {
                String[] bundles = prevLoadedAssetsBundles.split("\\|");
                for (int i = 0; i < bundles.length; i++) {
                    String bundleName = bundles[i].split(",")[0];
                    try {
                        AssetsBundleManager.deleteBundle(bundleName);
                    } catch (Exception e) {
                        if (Game.isDebugLogging) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        // DELETE/CLEAR ASSET BUNDLES FOLDER
        try {
            FileHandle dir = com.badlogic.gdx.Gdx.files.local("assets_bundles_extracted");
            if (dir.exists()) {
                dir.deleteDirectory();
            }

            Storage.remove("preloaded_assets_bundles");
            System.out.println(">>>> Deleting ALL FILES...................................");
        } catch (Exception e) {
            System.out.println(">>>>> ERROR.... Deleting ALL FILES...................................");
            if (Game.isDebugLogging) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Levels come from the first child array of the root, and each entry's position becomes its
     * index. The order of steps matters: lastUnlockedLevel is read from storage before progress is
     * loaded and before the unlock loop uses it.
     */
    public static void loadLevels() {
        levelIndexByName = new DictionaryKeyValue<String, Integer>();
        levels = new ArrayList<Level>();
        JsonReader reader = new JsonReader();
        JsonValue levelInfo = reader.parse(com.badlogic.gdx.Gdx.files.internal("jsonFiles/levelInfo.json"));
        int count = levelInfo.get(0).size;

        for (int i = 0; i < count; i++) {
            Level level = Level.fromJson(i, levelInfo.get(0).get(i));
            levelIndexByName.put("AREA" + level.getArea() + "_MISSION" + level.getMission(), i);
            levels.add(level);
        }
        lastLevelIndex = levels.size() - 1;
        LevelInfo.saveLastUnlockedLevel();
        loadLevelProgress();
        for (int i = 0; i < levels.size(); i++) {
            // With the stored default of 0, only ids at or below 0 start unlocked.
            levels.get(i).setUnlocked(levels.get(i).getId() <= LevelInfo.getLastUnlockedLevel());
        }
        LevelGoldValue.load();
    }

    /**
     * Deletion happens only when Game.minLevelsBeforeAds is not -999 and FORCE_CLEAR_STORAGE has
     * never been written. Both paths end with loadingDone set, the async one after deletion.
     */
    public static void clearMapsIfNeeded() {
        System.out.println(">>>>>>>deleteMaps..1 " + Storage.getString("FORCE_CLEAR_STORAGE", null));
        if (Game.minLevelsBeforeAds != -999 && Storage.getString("FORCE_CLEAR_STORAGE", null) == null) {
            System.out.println(">>>>>>>FORCE_CLEAR_STORAGE..... ");
            deleteMapsAsync();
        } else {
            ViewSplash.loadingDone = true;
        }
    }

    /**
     * The lower bound is raised to at least 10. When maxLevelID is below the raised minimum, the
     * pool spans 10 to levels.size() - 1 and the given minimum is dropped. Each value i becomes id
     * i - 1. Example with 30 levels: (12, 20) gives ids 11 to 19. With 50 levels, (5, 3) gives ids
     * 9 to 48.
     */
    public static void createBonusPool(int minLevelID, int maxLevelID)
    {
        int min = 10;
        int max = maxLevelID;
        if (minLevelID < min)//Min level
        {
            minLevelID = min;
        }

        if (maxLevelID < minLevelID) {
            max = levels.size() - 1;
        } else {
            min = minLevelID;
        }
        // Caps max at the level count, so the largest id stored is levels.size() - 1.
        if (max > levels.size())
        {
            max = levels.size();
        }
        Integer[] ids = new Integer[max - min + 1];

        for (int i = min; i <= max; i++) {
            ids[i - min] = i - 1;
        }

        bonusMissionPool = new NumberPool<Integer>(ids);
        levelIds = ids;
    }

    /**
     * View 506 is entered for mode 1001 and view 500 for every other mode. currentGameMode must be
     * set.
     */
    public static void showModeScreen() {
        if (currentGameMode.modeId == 1001) {
            Game.enterView(506);
        } else {
            Game.enterView(500);
        }
    }

    /**
     * Returns the area string of the level with that id. The level must exist.
     */
    public static String getLevelNameById(int id) {
        Level level = findLevelById(id);
        return level.getArea();
    }

    /**
     * Relies on a level with id 0 being loaded.
     */
    public static void unlockFirstLevel() {
        getLevelById(0).setUnlocked(true);
    }

    public static int getStarsOf(Level level) {
        return level.rank;
    }

    /**
     * Takes the list entry at the current id plus one, so ids are used as list positions. The
     * stored unlock value changes only when isUnlocked returns true for that id.
     */
    public static void unlockNextLevel() {
        Level nextLevel = levels.get(currentLevel.getId() + 1);
        if (isUnlocked(nextLevel.getId())) {
            saveLastUnlockedLevel(nextLevel.getId());
        }
        levels.get(currentLevel.getId() + 1).setUnlocked(true);
        nextLevel.setUnlocked(true);
    }

    public static Level getCurrentLevel() {
        return currentLevel;
    }

    /**
     * @return null during boss rush
     */
    public static Level getFirstPlayableLevel() {
        if (bossRush) {
            return null;
        }

        // Index 1 is the first entry that loadLevelProgress gives a rank to.
        return levels.get(1);
    }

    public static GameMode getGameModeById(int id) {
        for (int x = 0; x < gameModes.size(); x++) {
            if (id == gameModes.get(x).modeId) {
                return gameModes.get(x);
            }
        }
        return null;
    }

    public static int getLastUnlockedLevel() {
        return lastUnlockedLevel;
    }

    /**
     * Linear search by id. Returns null when no level has that id.
     */
    public static Level getLevelById(int id) {
        for (int x = 0; x < levels.size(); x++) {
            Level level = levels.get(x);
            if (id == level.getId()) {
                return level;
            }
        }
        return null;
    }

    public static Level findLevelById(int id) {
        for (int x = 0; x < levels.size(); x++) {
            if (id == levels.get(x).getId()) {
                return levels.get(x);
            }
        }
        return null;
    }

    /**
     * Only the area gets a leading "0". With episode 1, area "2" and mission "03", the result is
     * "maps/episode1/area02/mission03".
     */
    public static String getMissionFolder(Level level) {
        return "maps/episode" + level.getEpisode() + "/area" + "0" + level.getArea() + "/mission" + level.getMission();
    }

    /**
     * Example: area 2, mission 3 looks up "AREA2_MISSION03".
     */
    public static int getLevelIdByArea(int areaID, int missionID) {
        return levelIndexByName.get("AREA" + areaID + "_MISSION" + padTwoDigits(missionID));
    }

    public static String getMapFilePath(Level level) {
        GameMode mode = LevelInfo.currentGameMode;

        // The test map is resolved next to the code source location as testmap/test.map, with
        // backslashes turned into slashes. A URISyntaxException falls through to the normal
        // lookup.
        if (!Game.isReleaseBuild && Game.useTestMap) {
            try {
                File classFile = new File(LevelInfo.class.getProtectionDomain().getCodeSource().getLocation().toURI());
                String path = classFile.getPath();
                path = classFile.getParent();
                path += "\\testmap\\test.map";
                path = path.replace("\\", "/");
                return path;
            } catch (URISyntaxException e) {
                if (Game.isDebugLogging) {
                    e.printStackTrace();
                }
            }
        }

        // Boss rush builds the boss-fight map on its base path, e.g.
        // "maps/bossRush/bossFight3/bossFight3.map". getCurrentMapPath only calls back here for
        // mode 1001 or no mode, so the two methods never loop.
        if (mode != null && mode.modeId == 1008) {
            return getCurrentMapPath() + "bossFight" + level.getMission() + "/bossFight" + level.getMission() + ".map";
        }
        // Every other non-story mode uses the fixed paths in getCurrentMapPath.
        if (mode != null && mode.modeId != 1001) {
            return getCurrentMapPath();
        }

        if (level.getName().equalsIgnoreCase("prologue"))
        {
            return "maps/episode1/prologue/prologue.map";
        }

        // Example: "maps/episode1/area02/mission03/mission03.map".
        return getMissionFolder(level) + "/mission" + level.getMission() + ".map";
    }

    /**
     * Returns 0 when no star entry exists for the id.
     */
    public static int getLevelStarsById(int levelID) {
        if (levelStars != null && levelStars.get(levelID) != null) {
            return levelStars.get(levelID);
        } else {
            return 0;
        }

    }

    /**
     * Modes 1002 and 1004 pick the larger map folder when PlatformService.isFullVolume is true.
     * Mode 1008 returns only a folder prefix ending in a slash, which getMapFilePath extends.
     * Modes 1006 and 1007 take the path from the level-select area, which must be a
     * SideMissionSpots. Unknown modes give null.
     */
    public static String getCurrentMapPath() {
        if (currentGameMode != null) {
            switch (currentGameMode.modeId) {
                case 1001: {
                    return getMapFilePath(getCurrentLevel());
                }
                case 1002: {
                    if (PlatformService.isFullVolume()) {
                        return "maps/survival/saviour_1GB/saviour.map";
                    } else {
                        return "maps/survival/saviour/saviour.map";
                    }
                }
                case 1004: {
                    if (PlatformService.isFullVolume()) {
                        return "maps/survival/mercenary_1GB/mercenary.map";
                    } else {
                        return "maps/survival/mercenary/mercenary.map";
                    }
                }
                case 1008: {
                    return "maps/bossRush/";
                }
                case 1009: {
                    return "maps/survival/timeTrial/timeTrial.map";
                }
                case 1005: {
                    return "maps/survival/bossAreas/bossAreas.map";
                }
                case 1007: {
                    return ((SideMissionSpots) AreaInfo.levelSelectArea).mapPath;
                }
                case 1006: {
                    return ((SideMissionSpots) AreaInfo.levelSelectArea).mapPath;
                }
                default: {
                    return null;
                }
            }
        }
        return getMapFilePath(getCurrentLevel());
    }

    /**
     * 3 gives "03" and 12 gives "12".
     */
    public static String padTwoDigits(int i) {
        if (i < 10) {
            return "0" + i;
        }
        return "" + i;
    }

    /**
     * Returns an empty string rather than null when no mode has the id.
     */
    public static String getGameModeNameById(int id) {
        for (int x = 0; x < gameModes.size(); x++) {
            if (id == gameModes.get(x).modeId) {
                return gameModes.get(x).name;
            }
        }
        return "";
    }

    /**
     * Returns null during boss rush and when the current level is the last entry in the list.
     */
    public static Level getNextLevel() {
        if (bossRush) {
            return null;
        }

        int currentIndex = levels.indexOf(currentLevel);

        if (currentIndex == levels.size() - 1) {
            return null;
        }
        return levels.get(currentIndex + 1);
    }

    /**
     * The flag and count are set before setupBossRush so that the first label and the next-level
     * pick both see boss-rush state.
     */
    public static void startBossRush() {
        bossRush = true;
        bossRushCount = 0;
        selectGameModeById(1008);
        setupBossRush();
    }

    /**
     * The list is rebuilt from scratch, so any earlier GameMode objects are dropped along with
     * their state.
     */
    public static void initGameModes() {
        gameModes = new ArrayList<GameMode>();
        gameModes.add(new GameMode(1001));
        gameModes.add(new GameMode(1002));
        gameModes.add(new GameMode(1004));
        gameModes.add(new GameMode(1005));
        gameModes.add(new GameMode(1007));
        gameModes.add(new GameMode(1006));
        gameModes.add(new GameMode(1008));
        gameModes.add(new GameMode(1009));
    }

    /**
     * Only area 1 loads levels from JSON. For any other area id, levels keeps whatever it held
     * before, and createBonusPool reads its size. Modes must exist before resetToStoryMode selects
     * 1001.
     */
    public static void loadArea(int areaId) {
        initGameModes();
        onEpisodeSelected(areaId);

        switch (areaId) {
            case 1:
                loadLevels();
                break;
            case 2:
                onEpisodeTwoLoaded();
                break;
        }

        AreaInfo.loadAreas();
        loadLevelStars();

        resetToStoryMode();
        createBonusPool(Game.minRandomLevel, Game.maxRandomLevel);
    }

    /**
     * Restores game mode to campaign mode
     */
    public static void resetToStoryMode() {
        selectGameModeById(1001);
        bossRush = false;
    }

    public static void onEpisodeSelected(int episode) {
    }

    public static void onEpisodeTwoLoaded() {
    }
}
