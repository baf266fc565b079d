/*
 * Keeps the level list, game modes, star ratings and unlock progress in static fields shared by
 * every caller, and works out which map file a level or mode should load. enterMode rebuilds the
 * mode list, loads levels from levelInfo.json for mode 1 (which also reads the last unlocked level
 * and the packed star string from PrefsStore), loads per-level stars, selects mode 1001 and builds
 * the id range used for bonus missions, so most lookups need levels to be loaded first. Boss rush
 * runs on its own cycler of generated levels and keeps one level queued ahead so its bundle can
 * preload. Progress goes to PrefsStore keys as it changes, resetState sets most shared fields back
 * to defaults, and the JSON loaders expand "start-end" keys into per-id tables.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.gamemanager.GameEngine;
import com.taltavik.gamemanager.ItemCycler;
import com.taltavik.gamemanager.MathUtil;

import java.io.File;
import java.net.URISyntaxException;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import actions.ScriptAction;
import app.wellaro.AssetBundleManager;
import debug.Debug;
import debug.ErrorReporter;
import gameplay.Clock;
import gameplay.StrikeController;
import app.levelcache.LevelBundleCache;
import mapentity.MapEntityRegistry;
import app.mapentity.SkinMapEntity;
import modes.GameMode;
import storage.StringStore;
import store.InventoryManager;
import store.StoreItems;
import util.BoosterList;
import util.BoosterMap;
import util.IntKeyMap;
import util.PrefsStore;
import util.StringIds;
import app.view.SplashView;

public class LevelManager {

    /**
     * Ordered Level list: loadLevelList gives each level an id equal to its position, and
     * unlockLevelsUpTo may swap in a copy with default levels appended; unlockNextLevel indexes it
     * with id + 1, so it relies on positions matching ids.
     */
    public static BoosterList levels;

    public static BoosterList modes = new BoosterList();

    /**
     * Maps "AREA<area>_MISSION<mission>" to a position in levels; getLevelStarCount pads the
     * mission to two digits when it builds the key and getLevelByArea does not, so the stored keys
     * must use whichever form the caller builds.
     */
    public static BoosterMap levelIndexByName = new BoosterMap();
    public static boolean initialized = false;

    /**
     * Star count per level id: 0 to 3 as loaded by loadLevelStars for ids 0 to 249, and 1 to 3
     * after saveLevelStars, holding the latest result rather than the best one.
     */
    public static BoosterMap levelStars = new BoosterMap();
    public static GameMode currentMode;

    /**
     * Cycler over every generated boss rush level, built by initBossRush and drawn from by
     * nextBossRushLevel.
     */
    public static ItemCycler levelCycler;

    public static int bossRushCount;

    public static int gameState;
    public static int maxLevelIndex;
    public static boolean bossRush;

    public static int progressCounter;

    public static int modeId;

    public static Level currentLevel;

    /**
     * Packed ranks with two digits per level, where pair n belongs to level n + 1.
     */
    public static StringBuffer starCodes;

    /**
     * Cycler over the 0-based ids that setupLevelRange builds; startBonusMission draws from it.
     */
    public static ItemCycler levelSelector;

    /**
     * Mirrors the "lastLevelUnlocked_NEW" preference; loadLastUnlocked and setLastUnlockedLevel
     * keep the two in step.
     */
    public static int lastUnlockedLevel;

    /**
     * The next boss rush level, chosen one round ahead so nextBossRushLevel can start preloading
     * its bundle while the current one plays.
     */
    public static Level pendingLevel;
    /**
     * The same array held by levelSelector; refreshLevels walks it.
     */
    public static Integer[] levelIndexes;
    public static int bossRushRound = 0;

    /**
     * scoreMap holds a float per level id and levelDataMap holds a JSONObject per level id; both
     * are filled from range keys by the loaders at the end of the class.
     */
    public static IntKeyMap scoreMap = new IntKeyMap();
    public static IntKeyMap levelDataMap = new IntKeyMap();


    /**
     * Replaces the list on each call, so modes activated earlier are discarded; the order of
     * adding is the order that selectModeById and the other lookups search.
     */
    public static void initModes() {
        LevelManager.modes = new BoosterList();
        LevelManager.modes.add(new GameMode(1001));
        LevelManager.modes.add(new GameMode(1002));
        LevelManager.modes.add(new GameMode(1004));
        LevelManager.modes.add(new GameMode(1005));
        LevelManager.modes.add(new GameMode(1007));
        LevelManager.modes.add(new GameMode(1006));
        LevelManager.modes.add(new GameMode(1008));
        modes.add(new GameMode(1009));

    }

    /**
     * Mode 1 loads the level list, mode 2 does nothing, and any other value leaves levels as it
     * was; setupLevelRange then reads levels.size(), so levels must already be set by that point.
     */
    public static void enterMode(int mode) {
        initModes();
        LevelManager.setModeId(mode);
        switch (mode) {
            case 1:
                loadLevelList();
                break;
            case 2:
                doNothing();
                break;
        }
        MapEntityRegistry.init();
        loadLevelStars();
        LevelManager.startCampaign();
        LevelManager.setupLevelRange(GameBootstrap.minRandomLevel, GameBootstrap.maxRandomLevel);
    }

    /**
     * Clearing bossRush lets selectLevelById and getNextLevel work again, since both return early
     * while it is set.
     */
    public static void startCampaign() {
        selectModeById(1001);
        initialized = true;
        bossRush = false;
    }



    public static boolean isState22() {
        return LevelManager.gameState == 22;
    }

    public static boolean isState33() {
        return LevelManager.gameState == 33;
    }

    public static boolean isState11() {
        return LevelManager.gameState == 11;
    }

    /**
     * Returns false while the bundle string store has not been created yet, instead of failing.
     */
    public static boolean hasMapFile(String bundleName) {
        StringStore store = AssetBundleManager.stringStore;
        if (store == null) {
            return false;
        }
        return store.contains(bundleName);
    }

    /**
     * Increments the round before drawing, and draws a second time when the cycler returns the
     * level being played, so two rounds in a row differ unless the cycler only holds that level.
     * The preloaded bundle is the map path cut at its last '/', so "a/b/c.map" gives "a/b".
     * currentLevel must be set.
     */
    public static Level nextBossRushLevel() {
        bossRushRound++;
        int lastID = currentLevel.getId();
        Level nextRound = (Level) LevelManager.levelCycler.next();
        if (nextRound.getId() == lastID)
            nextRound = (Level) LevelManager.levelCycler.next();
        AssetBundleManager.preloadBundleNoView(AssetBundleManager.resolveBundleName(nextRound.getMapPath().substring(0, nextRound.getMapPath().lastIndexOf("/"))), true,true);

        return nextRound;
    }


    public static boolean isBossRush() {
        return bossRush;
    }

    /**
     * Returns at once when levelIndex equals the list size. Otherwise it creates default levels
     * for missing ids below levelIndex and commits them only if the combined list runs in steps of
     * exactly 1. Example: existing ids 0 to 4 with levelIndex 8 add 5, 6 and 7, giving 0 to 7, and
     * levels is replaced.
     */
    public static void unlockLevelsUpTo(int levelIndex, boolean populate) {
        if (levelIndex == levels.size()) {
            return;
        }
        // create placeholder levels for the ids below levelIndex that are missing
        Level replacementLevel;
        BoosterList unlockedLevels = new BoosterList();
        for (int i = 0; i < levelIndex ; i++) {

            // Each id below levelIndex that is missing gets a default level and a name-map entry,
            // even if the gap check below later discards it.
            replacementLevel = findLevelById(i);
            if (replacementLevel == null) {
                replacementLevel = Level.createDefault(i);
                levelIndexByName.put("AREA" + replacementLevel.getArea() + "_MISSION" + replacementLevel.getMission(), i);
                unlockedLevels.add(replacementLevel);
            }
        }
        sortLevelsById(unlockedLevels);
        if (unlockedLevels.size() > 0) {
            BoosterList levelsTemporary = new BoosterList();
            levelsTemporary.addAll(levels);
            for (int i = 0; i < unlockedLevels.size(); i++) {
                // Only levels not already present are appended after the existing ones, in the
                // sorted order from the line above.
                if (lookupLevelById(((Level) unlockedLevels.get(i)).getId()) == null)
                    levelsTemporary.add(((Level) unlockedLevels.get(i)));
            }

            // stop if there is a gap in the level ids
            int previousID = -1;
            // Checks the list in its stored order; any step other than +1 returns without changing
            // levels, the cached id or the unlock state.
            for (int j = 0; j < levelsTemporary.size(); j++) {
                if (previousID != -1) {
                    int diff = ((Level) levelsTemporary.get(j)).getId() - previousID;
                    if (diff == 1) {
                        previousID = ((Level) levelsTemporary.get(j)).getId();
                    } else {
                        return;
                    }
                } else {
                    previousID = ((Level) levelsTemporary.get(j)).getId();
                }
            }

            int currentLastLevelId = getLastLevelId();
            System.out.println("<<LAST LEVEL>> " + currentLastLevelId);

            // When nothing is cached yet, the default is the current last id, so a first run never
            // counts as growth.
            int cachedLastLevelId = Integer.parseInt(PrefsStore.get("cached_max_level_id", "" + currentLastLevelId));
            System.out.println("<<LAST LEVEL>> CACHED " + cachedLastLevelId);

            // Local name that shadows the static currentLevel field; it holds the highest id being
            // filled in.
            int currentLevel= levelIndex-1;
            System.out.println("<<LAST LEVEL>> MAX " + currentLevel);

            levels = levelsTemporary;

            System.out.println("<<LAST LEVEL>> LAST UNLOCKED " + getLastUnlockedLevel());

            // Example: cached last id 9, levelIndex 12 and last unlocked 9 give 11 > 9, so level
            // 10 unlocks, letting a player who had reached the old final level move on to the new
            // ones.
            if (currentLevel > cachedLastLevelId && getLastUnlockedLevel() == cachedLastLevelId) {
                setLastUnlockedLevel(cachedLastLevelId + 1);
            }

            currentLastLevelId = getLastLevelId();
            PrefsStore.put("cached_max_level_id", "" + currentLastLevelId);
            System.out.println("<<LAST LEVEL>> SAVED " + currentLastLevelId);

            // Collects the map folders of levels with id 6 or above into a comma-separated string
            // with a trailing comma and registers them as known bundles; it does nothing when
            // GameBootstrap.wasAdShown is set.
            pendingSaveTask =new Runnable() {
                @Override
                public void run() {
                    StringBuilder levelsToAdd = new StringBuilder();
                    if(GameBootstrap.wasAdShown)
                        return;
                    for (int i = 0; i < levels.size(); i++) {
                        Level level = (Level) levels.get(i);
                        if (level.getId() >= 6) {
                            String path = level.getMapPath();
                            levelsToAdd.append(path.substring(0, path.lastIndexOf("/")));
                            levelsToAdd.append(",");
                        }
                    }
                    AssetBundleManager.addKnownBundles(levelsToAdd.toString());
                }
            };

            // With populate true the task is only stored in pendingSaveTask, and running it is
            // left to another caller.
            if (!populate) {
                pendingSaveTask.run();
            }
        }
    }


    public static Runnable pendingSaveTask;

    /**
     * Drops the first four characters, then for each two-character code r reads entry r of
     * levelSplit.json as "area-mission" and repeats the code as many times as that entry's list
     * position advances past the previous one. Example: entries at positions 3 and 7 with codes
     * "02" and "01" give "020202" followed by "01010101". There must not be more codes than
     * entries.
     */
    public static String expandStarCodes(StringBuffer codes) {
        String d = codes.substring(4);

        JsonValue sizesJson = new JsonReader().parse(Gdx.files.internal("jsonFiles/levelSplit.json"));
        String s = "";
        int i = 0;
        int r = 0;
        int previousRankVal = 0;
        String lastChar;
        while (i < d.length()) {
            String val = sizesJson.getString(r);
            String[] items = MathUtil.split(val, "-");
            // getLevelStarCount returns the position stored in levelIndexByName for that area and
            // padded mission, not a star count.
            int levelRankVal = getLevelStarCount(Integer.parseInt(items[0]), Integer.parseInt(items[1]));

            lastChar = d.substring(i, i + 2);
            for (int l = 0; l < levelRankVal - previousRankVal; l++) {
                s = s + lastChar;
            }
            i += 2;
            r++;
            previousRankVal = levelRankVal;
        }
        // The result replaces the legacy key, so loadStarProgress reads the _NEW key from then on.
        PrefsStore.remove("InGameRankKeyEpisode1");
        PrefsStore.put("InGameRankKeyEpisode1_NEW", s);
        return s;
    }

    /**
     * Resets loadout and upgrades, restarts the Clock only once it has run out, and zeroes three
     * consumable counts.
     */
    public static void resetProgress() {
        SessionManager.resetLoadout();
        SessionManager.resetUpgrades();
        if (Clock.getRemaining() <= 0) {
            Clock.reset();
        }
        InventoryManager.setItemCount("adrenaline", 0.0f);
        InventoryManager.setItemCount(StoreItems.Consumables.primaryItem, 0.0f);
        InventoryManager.setItemCount(StoreItems.Consumables.secondaryItem, 0.0f);
    }


    /**
     * Same as resetProgress, plus it clears the strike target and zeroes the airstrike count.
     */
    public static void resetProgressAndAirstrike() {
        SessionManager.resetLoadout();
        SessionManager.resetUpgrades();
        if (Clock.getRemaining() <= 0) {
            Clock.reset();
        }
        StrikeController.setTarget(null);
        InventoryManager.setItemCount("airstrike", 0.0f);
        InventoryManager.setItemCount("adrenaline", 0.0f);
        InventoryManager.setItemCount(StoreItems.Consumables.primaryItem, 0.0f);
        InventoryManager.setItemCount(StoreItems.Consumables.secondaryItem, 0.0f);
    }
    /**
     * Resolves each entry of levelIndexes by id rather than by position, and skips ids not in the
     * list.
     */
    public static void refreshLevels() {
        if (levelIndexes != null) {
            for (int i = 0; i < levelIndexes.length; i++) {
                Level levelAt = findLevelById(levelIndexes[i]);
                if (levelAt != null)
                    levelAt.refresh();
            }
        }
    }
    public static void clearCurrentLevel() {
        currentLevel = null;
    }

    /**
     * Changes only the in-memory rank; neither starCodes nor any preference is updated here.
     */
    public static void setLevelStars(Level level, int stars) {
        levels.indexOf(level);
        level.rank = stars;
    }

    public static void setModeId(int modeId) {
        LevelManager.modeId = modeId;
    }

    /**
     * Also makes the level current. Each image comes from InventoryManager by the level's own id
     * and falls back to the level's default when the lookup returns null.
     */
    public static void loadLevelImages(Level level) {
        currentLevel = level;


        currentLevel.icon = InventoryManager.getIcon(currentLevel.iconId);
        if (currentLevel.icon == null) {
            currentLevel.icon = currentLevel.defaultIcon;
        }

        currentLevel.areaImage = InventoryManager.getAreaImage(currentLevel.areaId);
        if (currentLevel.areaImage == null) {
            currentLevel.areaImage = currentLevel.defaultAreaImage;
        }

        currentLevel.areaBanner = InventoryManager.getAreaBanner(currentLevel.areaId);
        if (currentLevel.areaBanner == null) {
            currentLevel.areaBanner = currentLevel.defaultAreaBanner;
        }

        currentLevel.bossImage = InventoryManager.getBossImage(currentLevel.bossId);
        if (currentLevel.bossImage == null) {
            currentLevel.bossImage = currentLevel.defaultBossImage;
        }
    }

    /**
     * There is no break, so every mode with a matching id is activated and the last one wins; an
     * unknown id leaves currentMode unchanged.
     */
    public static void selectModeById(int mode) {
        for (int i = 0; i < modes.size(); i++) {
            if (((GameMode) modes.get(i)).id == mode) {
                currentMode = ((GameMode) modes.get(i));
                currentMode.activate();
            }
        }
    }

    /**
     * Besides activating the match, records its id in SessionManager. For any mode other than 1001
     * it parses the action string and runs each action against the engine instance.
     */
    public static void selectModeByName(String mode) {
        for (int i = 0; i < modes.size(); i++) {
            if (((GameMode) modes.get(i)).name.equals(mode)) {
                currentMode = ((GameMode) modes.get(i));
                currentMode.activate();

                SessionManager.setGameMode(currentMode.id);
                if (currentMode.id != 1001)//unhide the guns.
                {
                    String unhide = "unhide>s_GUNS.048,unhide>s_GUNS.043";
                    ScriptAction[] actions = MathUtil.parseActions(unhide, null);
                    for (int j = 0; j < actions.length; j++)//execute all
                    {
                        actions[j].execute(GameEngine.getInstance(), null);
                    }
                }
            }
        }
    }

    /**
     * Reads the legacy key first and the _NEW key only when the legacy one is absent. An empty
     * string becomes "00" per level, and a string shorter than levels.size() - 4 characters is
     * treated as compressed and expanded. Example: with 5 levels, the string "0302" gives level 1
     * rank 3 and level 2 rank 2, both completed, after padding fills levels 3 and 4 with "00".
     */
    public static void loadStarProgress() {
        int codeCounter = 0;
        if (PrefsStore.get("InGameRankKeyEpisode1", null) != null)
            starCodes = new StringBuffer(PrefsStore.get("InGameRankKeyEpisode1", ""));
        else
            starCodes = new StringBuffer(PrefsStore.get("InGameRankKeyEpisode1_NEW", ""));

        if (starCodes.toString().equals("")) {
            for (int i = 0; i < levels.size(); i++) {

                starCodes.append("00");
            }
        } else if (starCodes.length() < levels.size() - 4) {
            starCodes = new StringBuffer(expandStarCodes(starCodes));
        }
        while (starCodes.length() < 2 * (levels.size() - 1)) {
            starCodes.append("00");
        }


        // Starts at k = 1, so level 0 never gets a rank and code pair n belongs to level n+1.
        // starCodes was padded above to at least 2 * (levels.size() - 1) characters.
        for (int k = 1; k < levels.size(); k++) {
            String s = "" + starCodes.charAt(codeCounter) + starCodes.charAt(codeCounter + 1);
            ((Level) levels.get(k)).rank = Integer.parseInt(s);
            // A rank of 0 leaves the completed flag as it was; it is never cleared here.
            if (((Level) levels.get(k)).rank > 0) {
                ((Level) levels.get(k)).setCompleted(true);
            }
            codeCounter += 2;
        }
    }

    public static int getLastUnlockedLevel() {
        return lastUnlockedLevel;
    }

    /**
     * Defaults to 0 and writes the value back, so the key exists from then on; a stored value that
     * is not an integer makes Integer.parseInt throw.
     */
    public static void loadLastUnlocked() {
        lastUnlockedLevel = Integer.parseInt(PrefsStore.get("lastLevelUnlocked_NEW", "0"));
        PrefsStore.put("lastLevelUnlocked_NEW", "" + lastUnlockedLevel);
    }


    /**
     * Persists immediately, so any later loadLastUnlocked reads this value.
     */
    public static void setLastUnlockedLevel(int level) {
        lastUnlockedLevel = level;
        PrefsStore.put("lastLevelUnlocked_NEW", "" + level);
    }

    /**
     * Ignored during boss rush. A match also forces mode 1001 and loads images; an unknown id is
     * reported and currentLevel stays as it was.
     */
    public static void selectLevelById(int id) {
        if(bossRush)
            return;
        for (int i = 0; i < levels.size(); i++) {
            Level level = (Level) levels.get(i);
            if (id == level.getId()) {
                currentLevel = level;
                selectModeById(1001);
                loadLevelImages(currentLevel);
                return;
            }
        }
        ErrorReporter.report("Level not found in list: " + id);
    }



    /**
     * Preference keys are 1-based, so id 0 reads "LevelStarInfo_Level1"; exactly 250 ids are read
     * whatever the size of levels.
     */
    public static void loadLevelStars() {
        for (int i = 0; i < 250; i++) {
            levelStars.put(i, Integer.parseInt(PrefsStore.get("LevelStarInfo_Level" + (i + 1), "0")));
        }
    }

    /**
     * Full stars or boss rush give 3; otherwise 39.9 gives 1, 40 gives 2, 69.9 gives 2 and 70
     * gives 3.
     */
    public static void saveLevelStars(float percentage) {
        if (currentLevel.grantsFullStars || LevelManager.isBossRush()) {
            levelStars.put(currentLevel.getId(), 3);
        } else {
            if (percentage < 40.0f) {
                levelStars.put(currentLevel.getId(), 1);
            } else if (percentage < 70.0f) {
                levelStars.put(currentLevel.getId(), 2);
            } else {
                levelStars.put(currentLevel.getId(), 3);
            }
        }

        // The "Current" key always records the latest result, while the key without it keeps the
        // best.
        PrefsStore.put("LevelStarInfo_LevelCurrent" + (currentLevel.getId() + 1), "" + levelStars.get(currentLevel.getId()));

        // a better saved result is kept
        if (PrefsStore.get("LevelStarInfo_Level" + (currentLevel.getId() + 1), "0") != null) {
            if (Integer.parseInt(PrefsStore.get("LevelStarInfo_Level" + (currentLevel.getId() + 1), "0")) > (int) levelStars.get(currentLevel.getId())) {
                return;
            }
        }
        // Reached only when the stored best is not higher; example: stored 3 and new 2 keep the
        // best at 3 while the "Current" key gets 2.
        PrefsStore.put("LevelStarInfo_Level" + (currentLevel.getId() + 1), "" + levelStars.get(currentLevel.getId()));
    }

    /**
     * Arguments are 1-based level numbers. The minimum is raised to 10; if the maximum is below
     * it, the range becomes 10 to size - 1; the maximum is capped at size. Example: 3 and 15
     * become 10 and 15, giving the ids 9 to 14.
     */
    public static void setupLevelRange(int minIndex, int maxIndex) {
        // levels below 10 are never picked
        if (minIndex < 10)
            minIndex = 10;
        if (maxIndex < minIndex) {
            maxIndex = levels.size() - 1;
            minIndex = 10;
        }
        if (maxIndex > levels.size())
            maxIndex = levels.size();

        // Local array that shadows the static levels list; each entry holds i - 1, the 0-based id
        // of level number i.
        Integer[] levels = new Integer[maxIndex-minIndex+ 1];

        for (int i = minIndex; i <=maxIndex; i++) {
            levels[i-minIndex] = i-1;
        }
        levelSelector = new ItemCycler(levels);
        levelIndexes = levels;
    }

    /**
     * Creates GameBootstrap.bossRushLevels levels with ids 990 and up. The cycler gets all of
     * them, but the random first level is picked only from the first level and those whose bundle
     * has a map file. The title uses bossRushRound before nextBossRushLevel increments it, so
     * after startBossRush the first round reads "Boss Rush 1".
     */
    public static void initBossRush() {

        BoosterList bossLevelList = new BoosterList();
        Level[] levels = new Level[GameBootstrap.bossRushLevels];

        for (int i = 0; i < GameBootstrap.bossRushLevels; i++) {
            Level bossLevel = Level.create(i + 990, "Boss Rush " + (i + 1), "0", "" + (i + 1), "Boss Rush " + (i + 1));
            levels[i] = bossLevel;
            // Every level after the first has its map folder added to the bundle history.
            if(i > 0)
                AssetBundleManager.addBundleToHistory(bossLevel.getMapPath().substring(0,bossLevel.getMapPath().lastIndexOf("/")));
            if (i == 0 || LevelManager.hasMapFile(AssetBundleManager.resolveBundleName(bossLevel.getMapPath().substring(0,bossLevel.getMapPath().lastIndexOf("/"))))) {
                bossLevelList.add(bossLevel);
            }
        }

        levelCycler = new ItemCycler(levels);
        if (bossLevelList.size() > 0) {
            int r = 0;
            if (bossLevelList.size() > 1)
                r = StringIds.randomInt(0, bossLevelList.size() - 1);
            currentLevel = (Level) bossLevelList.get(r);
        } else {
            currentLevel = (Level) LevelManager.levelCycler.next();
        }
        currentLevel.setTitle("Boss Rush " + (bossRushRound + 1));
        pendingLevel = nextBossRushLevel();
    }

    /**
     * The id must be in levels; lookupLevelById returns null for an unknown id.
     */
    public static String getLevelName(int id) {
        return lookupLevelById(id).getArea();
    }

    /**
     * Each entry of the first child array becomes a level whose id is its index. Prefs are read
     * only after the list is filled, because loadStarProgress sizes its codes from it; then levels
     * with id up to the last unlocked, e.g. 0 to 3 for value 3, are marked unlocked.
     */
    public static void loadLevelList() {
        LevelManager.levelIndexByName = new BoosterMap();
        LevelManager.levels = new BoosterList();
        JsonValue levelInfo = new JsonReader().parse(Gdx.files.internal("jsonFiles/levelInfo.json"));
        for (int i = 0; i < levelInfo.s(0).size; i++) {
            Level level = Level.fromJson(i, levelInfo.s(0).s(i));
            LevelManager.levelIndexByName.put("AREA" + level.getArea() + "_MISSION" + level.getMission(), i);
            LevelManager.levels.add(level);
        }
        LevelManager.maxLevelIndex = levels.size() - 1;
        LevelManager.loadLastUnlocked();
        LevelManager.loadStarProgress();
        for (int i = 0; i < LevelManager.levels.size(); i++) {
            ((Level) LevelManager.levels.get(i)).setUnlocked(((Level) LevelManager.levels.get(i)).getId() <= LevelManager.getLastUnlockedLevel());
        }
        LevelEvents.onLevelsLoaded();
    }

    public static int getLevelStars(Level level) {
        return level.rank;
    }

    /**
     * True for ids 4, 9, 14 and so on, the fifth level of each group when counting from 1.
     */
    public static boolean isBossLevel(int level) {
        return (level + 1) % 5 == 0;
    }

    public static void doNothing() {
    }

    public static Level getCurrentLevel() {
        return currentLevel;
    }

    /**
     * Sorts the list's backing items in place by ascending id and returns the same list.
     */
    public static BoosterList sortLevelsById(BoosterList toSort) {
        Collections.sort(toSort.items, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                final int l1 = ((Level) o1).getId();
                final int l2 = ((Level) o2).getId();
                if (l1 > l2) {
                    return 1;
                }
                if (l1 < l2) {
                    return -1;
                }
                return 0;
            }
        });
        return toSort;
    }

    /**
     * Returns null when no mode has the id.
     */
    public static GameMode findModeById(int id) {
        for (int i = 0; i < modes.size(); i++) {
            if (id == ((GameMode) modes.get(i)).id) {
                return ((GameMode) modes.get(i));
            }
        }
        return null;
    }

    /**
     * currentMode must be set; mode 1001 notifies screen 506 and every other mode notifies 500.
     */
    public static void showModeScreen() {
        if (currentMode.id == 1001)
            GameBootstrap.notifyScreenChanged(506);
        else
            GameBootstrap.notifyScreenChanged(500);
    }

    /**
     * Gives the id of the last element in list order, which after unlockLevelsUpTo is the highest
     * id, since that method commits only an ascending run.
     */
    public static int getLastLevelId() {
        return ((Level) levels.get(levels.count() - 1)).getId();
    }

    /**
     * Level 0 must exist, because findLevelById returns null otherwise.
     */
    public static void unlockFirstLevel() {
        findLevelById(0).setUnlocked(true);
    }

    /**
     * Reads the next level by list position id + 1. Because isUnlocked tests next id >=
     * lastUnlockedLevel, with last unlocked 4 and current id 4 the value moves to 5, while with
     * current id 1 it stays 4; the next level is marked unlocked either way.
     */
    public static void unlockNextLevel() {
        Level currentLevel = (Level) levels.get(LevelManager.currentLevel.getId() + 1);
        if (isUnlocked(currentLevel.getId())) {
            setLastUnlockedLevel(currentLevel.getId());
        }
        ((Level) levels.get(LevelManager.currentLevel.getId() + 1)).setUnlocked(true);
        currentLevel.setUnlocked(true);
    }

    /**
     * Linear search by id, returning null when no level has it.
     */
    public static Level findLevelById(int toFind) {
        for (int i = 0; i < levels.size(); i++) {
            Level currentLevel = (Level) levels.get(i);
            if (toFind == currentLevel.getId()) {
                return currentLevel;
            }
        }
        return null;
    }

    /**
     * The mission number goes into the key unpadded, and a missing key leaves nothing to unbox
     * into an index.
     */
    public static Level getLevelByArea(int levelArea, int missionNumber) {
        return (Level) levels.get((Integer) levelIndexByName.get("AREA" + levelArea + "_MISSION" + missionNumber));
    }

    /**
     * Same linear search as findLevelById.
     */
    public static Level lookupLevelById(int toFind) {
        for (int i = 0; i < levels.size(); i++) {
            if (toFind == ((Level) levels.get(i)).getId()) {
                return (Level) levels.get(i);
            }
        }
        return null;
    }

    /**
     * Checks the cache for the current level, not the argument. A cached bundle prefixes the path
     * with that bundle and "/bossMaps". The area always gets a "0" in front, so episode 1, area 2,
     * mission 3 gives "maps/episode1/area02/mission3", and area 12 gives "area012".
     */
    public static String getLevelBasePath(Level level) {
        if (getCurrentLevel() != null && LevelBundleCache.getCachedBundleName(getCurrentLevel().getId()) != null) {
            return LevelBundleCache.getCachedBundleName(getCurrentLevel().getId()) + "/bossMaps" + "/episode" + level.getEpisode() + "/area0" + level.getArea() + "/mission" + level.getMission();
        }
        return "maps/episode" + level.getEpisode() + "/area0" + level.getArea() + "/mission" + level.getMission();
    }

    public static int getLevelStarCount(int area, int levelNumber) {
        return ((Integer) levelIndexByName.get("AREA" + area + "_MISSION" + padTwoDigits(levelNumber))).intValue();
    }

    /**
     * Branches are tried in order: the local test map, mode 1008, campaign or no mode with a
     * cached bundle, any other mode, then the plain campaign path. A URISyntaxException falls
     * through to the mode checks.
     */
    public static String getMapFilePath(Level level) {
        if (!GameBootstrap.isFullVersion && GameBootstrap.isPaused) {
            try {
                // Takes the folder holding the code-source location and points to testmap/test.map
                // there, with forward slashes.
                String path = new File(LevelManager.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getParent();
                return (path + "\\testmap\\test.map").replace("\\", "/");
            } catch (URISyntaxException e) {
                if (GameBootstrap.debugLogging) {
                    e.printStackTrace();
                }
            }
        }
        if (currentMode != null && currentMode.id == 1008) {
            // getModeMapPath returns "maps/bossRush/" for this mode, so mission 2 resolves to
            // "maps/bossRush/bossFight2/bossFight2.map".
            return getModeMapPath() + "bossFight" + level.getMission() + "/bossFight" + level.getMission() + ".map";
        } else if ((currentMode == null || currentMode.id == 1001) && getCurrentLevel() != null && LevelBundleCache.getCachedBundleName(getCurrentLevel().getId()) != null) {
            // String.replace swaps every lowercase "maps"; the "bossMaps" that getLevelBasePath
            // adds has a capital M and is left as it is.
            return (getLevelBasePath(level) + "/mission" + level.getMission() + ".map").replace("maps", "bossMaps");
        } else if (currentMode != null && currentMode.id != 1001) {
            // Only modes other than 1001 reach getModeMapPath here, so its 1001 case does not call
            // back into this method from this line.
            return getModeMapPath();
        } else {
            // The prologue match ignores case and uses a fixed path instead of the area and
            // mission layout.
            if (level.getName().equalsIgnoreCase("prologue")) {
                return "maps/episode1/prologue/prologue.map";
            }
            return getLevelBasePath(level) + "/mission" + level.getMission() + ".map";
        }
    }

    /**
     * Returns 0 when the map is null or has no entry for the id.
     */
    public static int getStarsForLevel(int id) {
        if (levelStars == null || levelStars.get(id) == null) {
            return 0;
        }
        return ((Integer) levelStars.get(id)).intValue();
    }

    /**
     * True for ids at or above lastUnlockedLevel: with 4 stored, 5 gives true and 3 gives false.
     */
    public static boolean isUnlocked(int level) {
        return level >= lastUnlockedLevel;
    }

    /**
     * Modes 1002 and 1004 use a _1GB folder when StringIds.isOneGbDevice says so. Modes 1006 and
     * 1007 read the path from MapEntityRegistry.current, which must be a SkinMapEntity. Mode 1008
     * returns only a folder prefix, and 1003 or an unknown id returns null.
     */
    public static String getModeMapPath() {
        if (currentMode != null) {
            switch (currentMode.id) {
                case 1001:
                    return getMapFilePath(getCurrentLevel());
                case 1002:
                    if (StringIds.isOneGbDevice()) {
                        return "maps/survival/saviour_1GB/saviour.map";
                    }
                    return "maps/survival/saviour/saviour.map";
                case 1003:
                default:
                    return null;
                case 1004:
                    if (StringIds.isOneGbDevice()) {
                        return "maps/survival/mercenary_1GB/mercenary.map";
                    }
                    return "maps/survival/mercenary/mercenary.map";
                case 1005:
                    return "maps/survival/bossAreas/bossAreas.map";
                case 1006:
                    return ((SkinMapEntity) MapEntityRegistry.current).skinMapPath;
                case 1007:
                    return ((SkinMapEntity) MapEntityRegistry.current).skinMapPath;
                case 1008:
                    return "maps/bossRush/";
                case 1009:
                    return "maps/survival/timeTrial/timeTrial.map";
            }
        }
        return getMapFilePath(getCurrentLevel());
    }

    /**
     * 7 gives "07" and 12 gives "12"; any negative value also gets a leading "0".
     */
    public static String padTwoDigits(int val) {
        if (val < 10) {
            return "0" + val;
        }
        return "" + val;
    }

    /**
     * Returns an empty string when no mode has the id.
     */
    public static String getModeNameById(int id) {
        for (int i = 0; i < modes.size(); i++) {
            if (id == ((GameMode) modes.get(i)).id) {
                return ((GameMode) modes.get(i)).name;
            }
        }
        return "";
    }

    /**
     * Null during boss rush or at the last position. If currentLevel is not in the list, indexOf
     * gives -1 and the first level is returned.
     */
    public static Level getNextLevel() {
        if (bossRush) {
            return null;
        }
        int i = levels.indexOf(currentLevel);
        if (i == levels.size() - 1) {
            return null;
        }
        return (Level) levels.get(i + 1);
    }

    /**
     * Flags, round and mode are set before initBossRush, because it titles levels from
     * bossRushRound and builds map paths under mode 1008.
     */
    public static void startBossRush() {
        LevelManager.initialized = true;
        LevelManager.bossRush = true;
        bossRushRound = 0;
        selectModeById(1008);
        initBossRush();
        bossRushCount = 0;
    }

    /**
     * levelSelector yields 0-based ids. If selectLevelById returns early during boss rush or finds
     * nothing, the bonus flags and names go onto whatever level was already current.
     */
    public static void startBonusMission() {
        Integer nextId = (Integer) levelSelector.next();
        Debug.log(nextId + "");
        selectLevelById(nextId);
        currentLevel.bonusMission=true;
        currentLevel.setDisplayName("Bonus Mission " + currentLevel.getArea() + "-" + currentLevel.getMission());
        currentLevel.setTitle("Bonus Mission");
    }

    /**
     * Runs on its own thread. Whether deletion succeeds or throws, it then sets
     * FORCE_CLEAR_STORAGE so clearMapsIfNeeded will not start it again, and only then lets the
     * splash view be skipped.
     */
    public static void deleteAllMapsAsync() {
        new Thread(() -> {
            try {
                System.out.println(">>>>>>>>>deleteAllExtractedMaps..... ");
                System.out.println("deleteAllExtractedMaps");
                clearExtractedBundles();
            } catch (Exception e) {
                if (GameBootstrap.debugLogging) e.printStackTrace();
            }
            PrefsStore.put("FORCE_CLEAR_STORAGE", "true");
            System.out.println(">>>>>>>>>deletedOldMaps..... true");
            SplashView.skipAllowed = true;
        }).start();
    }

    /**
     * The deletion starts only while FORCE_CLEAR_STORAGE is unset and playerLives is not -999;
     * otherwise skipping is allowed right away.
     */
    public static void clearMapsIfNeeded() {
        System.out.println(">>>>>>>deleteMaps..1 " + PrefsStore.get("FORCE_CLEAR_STORAGE", null));
        if (PrefsStore.get("FORCE_CLEAR_STORAGE", null) == null && GameBootstrap.playerLives != -999) {
            System.out.println(">>>>>>>FORCE_CLEAR_STORAGE..... ");
            deleteAllMapsAsync();
        } else {
            SplashView.skipAllowed = true;
        }
    }

    public static void clearExtractedBundles() {
        deleteExtractedAssets();


    }



    /**
     * The stored list separates entries with '|', and the first comma field of each entry is the
     * bundle name. Each deletion has its own try, so one failure does not stop the rest.
     */
    public static void deleteExtractedAssets() {
        String preloadedModels = PrefsStore.get(AssetBundleManager.preloadedBundlesKey, null);
        if (preloadedModels != null && Gdx.files.i("assets_bundles_extracted").j()) {
            String[] models = preloadedModels.split("\\|");
            for (int i = 0; i < models.length; i++) {
                String name = models[i].split(",")[0];
                try {
                    AssetBundleManager.deleteBundle(name);
                } catch (Exception e) {
                    if (GameBootstrap.debugLogging) {
                        e.printStackTrace();
                    }
                }
            }
        }
        try {
            FileHandle bundles = Gdx.files.i("assets_bundles_extracted");
            if (bundles.isDirectory())
                bundles.f();
            // The preloaded-bundles key is removed whether or not the folder was a directory, but
            // not when an earlier step in this try throws.
            PrefsStore.remove(AssetBundleManager.preloadedBundlesKey);
            System.out.println(">>>> Deleting ALL FILES...................................");
        } catch (Exception e) {
            System.out.println(">>>>> ERROR.... Deleting ALL FILES...................................");
            if (GameBootstrap.debugLogging) {
                e.printStackTrace();
            }
        }
    }

    /**
     * initBossRush or startBossRush must run first so pendingLevel is set; the title uses the
     * round already advanced by the previous nextBossRushLevel call.
     */
    public static void startBossRushLevel() {
        currentLevel = pendingLevel;
        currentLevel.setTitle("Boss Rush " + (bossRushRound + 1));
        pendingLevel = nextBossRushLevel();
    }

    /**
     * levels becomes an empty list rather than null, so size() calls still work. modes,
     * levelStars, levelIndexByName, levelSelector, levelIndexes, pendingLevel and bossRushRound
     * keep their values.
     */
    public static void resetState() {
        LevelManager.scoreMap = new IntKeyMap();
        LevelManager.levelDataMap = new IntKeyMap();
        LevelManager.levels = new BoosterList();

        LevelManager.bossRush = false;
        LevelManager.levelCycler = null;
        LevelManager.bossRushCount = 0;
        LevelManager.currentMode = null;
        LevelManager.modeId = 0;
        LevelManager.currentLevel = null;
        LevelManager.initialized = false;
        LevelManager.lastUnlockedLevel = 0;
        LevelManager.progressCounter = 0;
        LevelManager.gameState = 0;
        LevelManager.maxLevelIndex = 0;
        LevelManager.starCodes = null;
    }

    /**
     * A key "a-b" covers ids a to b inclusive and a single number covers one id, so {"3-5":"1.5"}
     * stores 1.5 for ids 3, 4 and 5. Only JSONException is caught per id, so a non-numeric key or
     * value ends the whole call.
     */
    public static void loadScoreValues(JSONObject object) {
        if (object == null) {
            return;
        }
        Iterator<String> keysToCopyIterator = object.keys();
        while (keysToCopyIterator.hasNext()) {
            String key = keysToCopyIterator.next();
            String[] split = key.split("-");
            int start = Integer.parseInt(split[0]);
            int end = split.length >= 2 ? Integer.parseInt(split[1]) : start;
            for (int i = start; i <= end; i++) {
                try {
                    scoreMap.put(i, Float.parseFloat(object.getString(key)));
                } catch (JSONException e) {
                    if (GameBootstrap.debugLogging) {
                        e.printStackTrace();
                    }
                }
            }
        }
        System.out.println("TESt...");
    }

    /**
     * Uses the same range expansion as loadScoreValues; every id in a range shares the one
     * JSONObject.
     */
    public static void loadLevelObjects(JSONObject object) {
        if (object == null) {
            return;
        }
        Iterator<String> keysToCopyIterator = object.keys();
        while (keysToCopyIterator.hasNext()) {
            String key = keysToCopyIterator.next();
            String[] split = key.split("-");
            int start = Integer.parseInt(split[0]);
            int end = split.length >= 2 ? Integer.parseInt(split[1]) : start;
            for (int i = start; i <= end; i++) {
                try {
                    levelDataMap.put(i, object.getJSONObject(key));
                } catch (JSONException e) {
                    if (GameBootstrap.debugLogging) {
                        e.printStackTrace();
                    }
                }
            }
        }
        System.out.println("TESt...");
    }

    /**
     * Keys are 1-based, so id i sets the level with id i - 1. A range is applied only when its end
     * is at most levels.size(): with 10 levels, "8-10" sets levels 7 to 9 and "8-11" is skipped. A
     * failed read stores -999, and an error outside the inner try stops the remaining keys.
     */
    public static void loadSaveMeValues(JSONObject object) {
        if (object == null) {
            return;
        }
        try {
            Iterator<String> keysToCopyIterator = object.keys();
            while (keysToCopyIterator.hasNext()) {
                String key = keysToCopyIterator.next();
                String[] split = key.split("-");
                int start = Integer.parseInt(split[0]);
                int end = split.length >= 2 ? Integer.parseInt(split[1]) : start;
                for (int i = start; i <= end && end < levels.size() + 1; i++) {
                    try {
                        findLevelById(i - 1).saveMeValue = object.getInt(key);
                    } catch (Exception e) {

                        findLevelById(i - 1).saveMeValue = -999;
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        System.out.println("save me values info set...");
    }

    /**
     * The id is 0-based and the text uses id + 1: for id 4 the values are "Mission 5", "1-5", "5",
     * "1" and "true", the boss flag following the same every-fifth rule as isBossLevel. Returns
     * null if any step throws.
     */
    public static JsonValue createLevelJson(int id) {
        try {
            JsonValue data = new JsonValue(JsonValue.ValueType.object);
            StringBuilder name = new StringBuilder("Mission ");
            int id2 = id + 1;
            name.append(id2);
            data.b("name", new JsonValue(name.toString()));
            data.b("displayName", new JsonValue("1-" + id2));
            data.b("Mission", new JsonValue("" + id2));
            data.b("area", new JsonValue("1"));
            data.b("isBossLevel", new JsonValue("" + (id2 % 5 == 0)));
            return data;
        } catch (Exception e) {
            return null;
        }
    }
}
