/*
 * Builds static per-level lookup tables from two JSON sources. The shipped bundle config fills
 * regularLevelInfo and the zip set. The level-bundles JSON, from GameBootstrap or its saved copy,
 * fills bossLevelInfo, the legacy index and the folder mapping. loadLevelInfo then merges newly
 * described levels into LevelManager.levels and points boss levels at reused or bundled maps. If
 * the merged indices are consecutive, it also updates the stored highest level id and builds
 * preloadTask, which passes bundle names to AssetBundleManager. resetCaches must assign the maps
 * before loadLevelInfo or any getter runs, since nothing else here creates them.
 */
package app.levelcache;

import app.wellaro.AssetBundleManager;
import debug.Debug;
import util.BoosterList;
import util.BoosterMap;
import util.FileUtil;
import util.PrefsStore;
import util.StringIds;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.JsonWriter;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.GameBootstrap;
import com.taltavik.newgameproject.Level;
import com.taltavik.newgameproject.LevelManager;

public class LevelBundleCache {
    /**
     * Lowest and highest 0-based level index seen in level-bundles ranges. They start at the int
     * extremes so the first range sets both, and resetCaches leaves them as they are.
     */
    public static int firstLevelIndex = Integer.MAX_VALUE;
    public static BoosterMap bossLevelInfo;
    public static BoosterMap bundleNameByLevel;
    public static BoosterMap folderByLevel;
    /**
     * Set only after a preload run on data from GameBootstrap.levelBundlesJson; while it is true,
     * loadLevelInfo neither rereads the saved copy nor runs the preload again.
     */
    public static boolean loaded;
    public static int lastLevelIndex = Integer.MIN_VALUE;
    public static JsonValue levelsJson;
    public static BoosterMap legacyLevelIndex;
    public static BoosterList usedBossLevels;
    public static BoosterMap regularLevelInfo;
    /**
     * Zip names of shipped bundles, each stored as both key and value so the map works as a set.
     */
    public static BoosterMap zipFileSet;
    /**
     * Rebuilt by every loadLevelInfo call that gets past the consecutive-index check, and run
     * there unless skipPreload is set or loaded is already true.
     */
    public static Runnable preloadTask;

    public static BoosterMap getZipFileSet() {
        return LevelBundleCache.zipFileSet;
    }

    public static BoosterMap getBossLevelInfo() {
        return LevelBundleCache.bossLevelInfo;
    }

    public static BoosterMap getRegularLevelInfo() {
        return LevelBundleCache.regularLevelInfo;
    }

    /**
     * Resolves a 0-based index by checking boss entries, then shipped entries, then names recorded
     * for reused boss levels, and returns null when none of them has it.
     */
    public static String getBundleNameForLevel(int i) {
        if (LevelBundleCache.bossLevelInfo.containsKey(i)) {
            return ((JsonValue) LevelBundleCache.bossLevelInfo.get(i)).getString("bundleName");
        }
        if (LevelBundleCache.regularLevelInfo.containsKey(i)) {
            return ((JsonValue) LevelBundleCache.regularLevelInfo.get(i)).getString("bundleName");
        }
        return LevelBundleCache.bundleNameByLevel.containsKey(i) ? (String) LevelBundleCache.bundleNameByLevel.get(i) : null;
    }

    /**
     * Looks only at names recorded for reused boss levels and ignores both JSON maps.
     */
    public static String getCachedBundleName(int i) {
        return LevelBundleCache.bundleNameByLevel.containsKey(i) ? (String) LevelBundleCache.bundleNameByLevel.get(i) : null;
    }

    /**
     * Replaces every map and list with a new empty one and clears loaded; the index bounds,
     * levelsJson and preloadTask keep their values.
     */
    public static void resetCaches() {
        LevelBundleCache.loaded = false;
        LevelBundleCache.bossLevelInfo = new BoosterMap();
        LevelBundleCache.regularLevelInfo = new BoosterMap();
        LevelBundleCache.usedBossLevels = new BoosterList();
        LevelBundleCache.zipFileSet = new BoosterMap();
        LevelBundleCache.legacyLevelIndex = new BoosterMap();
        LevelBundleCache.folderByLevel = new BoosterMap();
        LevelBundleCache.bundleNameByLevel = new BoosterMap();
    }

    /**
     * Reads folderVsLevelMapping for range key s by serialising it in minimal form and splitting
     * the text rather than walking the JSON. Level numbers are 1-based and stored 0-based, so an
     * entry castle:5;10 maps indices 4 and 9 to castle. An entry without a colon throws; the
     * calling loop in loadLevelInfo catches that and keeps the pairs already stored.
     */
    public static void mapFolderLevels(String s) {
        // mapping is written as {folder:id;id;...,folder:id;...}
        String[] entries = LevelBundleCache.levelsJson.t(s).t("folderVsLevelMapping").toJson(JsonWriter.OutputType.minimal).replace("}", "").replace("{", "").split(",");
        for (int i = 0; i < entries.length; ++i) {
            String[] pair = entries[i].split(":");
            String[] levelIds = pair[1].split(";");
            String folder = pair[0];
            for (int k = 0; k < levelIds.length; ++k) {
                LevelBundleCache.folderByLevel.put(Integer.parseInt(levelIds[k].trim()) - 1, folder);
            }
        }
    }

    /**
     * Runs two passes over JSON and then rewrites LevelManager state. Each stage catches its own
     * exceptions, so a bad entry is printed or silently dropped instead of stopping the load. With
     * skipPreload set, preloadTask is built but not run.
     */
    public static void loadLevelInfo(boolean skipPreload) {
        try {
            // First pass: ranges from apkShippedJSONBundles.json fill regularLevelInfo and
            // zipFileSet, and keys without a dash are ignored.
            JsonValue shippedJson = new JsonReader().q(Gdx.files.a("Configs/jsonFiles/apkShippedJSONBundles.json").z());
            for (int i = 0; i < shippedJson.size; ++i) {
                try {
                    String range = shippedJson.s(i).V();
                    if (range.contains("-")) {
                        String[] bounds = range.split("-");
                        int from = Integer.parseInt(bounds[0]);
                        // Java's split drops trailing empty strings, so a key such as 7- yields
                        // only level 7.
                        int to = bounds.length >= 2 ? Integer.parseInt(bounds[1]) : from;

                        for (; from <= to; ++from) {
                            try {
                                // Levels in a legacyBundle range get no shipped entry and no zip.
                                if (shippedJson.t(range).getString("bundleName").equals("legacyBundle")) {
                                    continue;
                                }
                                JsonValue bundleInfo = shippedJson.t(range);
                                int levelIndex = from - 1;
                                LevelBundleCache.regularLevelInfo.put(levelIndex, bundleInfo);
                                // with excludeBossLevels, every fifth level is left out
                                if (bundleInfo.G("excludeBossLevels") && bundleInfo.getBoolean("excludeBossLevels") && from % 5 == 0) {
                                    // For range 1-10 this removes indices 4 and 9 again, so those
                                    // levels get no shipped entry and no zip.
                                    LevelBundleCache.regularLevelInfo.remove(levelIndex);
                                }
                                if (!LevelBundleCache.regularLevelInfo.containsKey(levelIndex)) {
                                    continue;
                                }
                                try {
                                    // The zip name comes from the level's map path, so a level
                                    // that LevelManager lacks throws here and the error is only
                                    // printed.
                                    String zipName = AssetBundleManager.resolveBundleName(LevelManager.getLevel(levelIndex).getMapPath()) + ".zip";
                                    LevelBundleCache.zipFileSet.put(zipName, zipName);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }

            Debug.log("");
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // fromServer records whether GameBootstrap supplied the data; only then does a
            // completed preload set loaded.
            boolean fromServer;
            // JSON handed over by GameBootstrap wins and goes to FileUtil.save under
            // lastCachedJSONLevels, except on desktop. Otherwise the saved copy is read back only
            // while loaded is false; when loaded is true, the previous levelsJson is reused.
            if (GameBootstrap.levelBundlesJson != null) {
                LevelBundleCache.levelsJson = GameBootstrap.levelBundlesJson;
                try {
                    if (Gdx.app.getType() != Application.ApplicationType.Desktop) {
                        FileUtil.save("lastCachedJSONLevels", LevelBundleCache.levelsJson.toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                fromServer = true;
            } else {
                if (!LevelBundleCache.loaded) {
                    try {
                        LevelBundleCache.levelsJson = new JsonReader().q(Gdx.files.i("lastCachedJSONLevels").z());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                fromServer = false;
            }

            // With no JSON from either source, only the shipped pass takes effect.
            if (LevelBundleCache.levelsJson == null) {
                return;
            }

            for (int i = 0; i < LevelBundleCache.levelsJson.size; ++i) {
                try {
                    String range = LevelBundleCache.levelsJson.s(i).V();
                    if (range.contains("-")) {
                        String[] bounds = range.split("-");
                        int from = Integer.parseInt(bounds[0]);
                        int to = bounds.length >= 2 ? Integer.parseInt(bounds[1]) : from;
                        // Each level of a non-legacy range gets the whole range entry in
                        // bossLevelInfo, whether or not it is a boss level. A legacy range instead
                        // marks its indices and withdraws any shipped entry for them.
                        for (int levelId = from; levelId <= to; ++levelId) {
                            try {
                                if (!LevelBundleCache.levelsJson.t(range).getString("bundleName").equals("legacyBundle")) {
                                    LevelBundleCache.bossLevelInfo.put(levelId - 1, LevelBundleCache.levelsJson.t(range));
                                } else {
                                    LevelBundleCache.legacyLevelIndex.put(levelId - 1, levelId - 1);
                                    LevelBundleCache.regularLevelInfo.remove(levelId - 1);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // For range 21-40, the bounds widen to cover indices 20 through 39.
                        if (from - 1 < LevelBundleCache.firstLevelIndex) {
                            LevelBundleCache.firstLevelIndex = from - 1;
                        }

                        if (to > LevelBundleCache.lastLevelIndex) {
                            LevelBundleCache.lastLevelIndex = to - 1;
                        }

                        // Folder names are read only for ranges whose boss maps come from the
                        // bundle.
                        if (LevelBundleCache.levelsJson.t(range).G("useBossFromBundle") && LevelBundleCache.levelsJson.t(range).getBoolean("useBossFromBundle")) {
                            mapFolderLevels(range);
                        }
                    }
                } catch (Exception e) {
                }
            }

            System.out.println("Level Info Value Set...");
            // The merged list starts as the current levels in their order. It then appends a Level
            // for each index within the bounds that LevelManager lacks but has JSON for.
            BoosterList levelsList = new BoosterList();
            levelsList.addAll(LevelManager.levels);
            for (int levelIndex = LevelBundleCache.firstLevelIndex; levelIndex <= LevelBundleCache.lastLevelIndex; ++levelIndex) {
                if (LevelManager.getLevel(levelIndex) == null) {
                    JsonValue levelJson = LevelManager.getLevelJson(levelIndex);
                    if (levelJson != null) {
                        levelsList.add(Level.create(levelIndex, levelJson));
                    }
                }
            }

            // Zips of legacy levels leave the preload set; a single failing lookup ends this
            // cleanup for every later index.
            try {
                for (int index = 0; index < levelsList.size(); ++index) {
                    if (LevelBundleCache.legacyLevelIndex.containsKey(index)) {
                        LevelBundleCache.zipFileSet.remove(AssetBundleManager.resolveBundleName(LevelManager.findLevel(index).getMapPath()) + ".zip");
                    }
                }
            } catch (Exception e) {
            }

            // bossCounter advances once for each boss level that has an entry, whichever branch
            // handles it, so the reuse sequence position counts all of them.
            int bossCounter = 0;
            for (int i = 0; i < levelsList.size(); i++) {
                // The list position i doubles as the level index for every map lookup in this
                // loop.
                Level level = (Level) levelsList.get(i);
                if (level.isBossLevel) {
                    JsonValue jsonObject = (JsonValue) LevelBundleCache.bossLevelInfo.get(i);
                    if (jsonObject != null) {
                        boolean isReusedBoss = false;
                        if (jsonObject.G("excludeBossLevels")) {
                            isReusedBoss = jsonObject.getBoolean("excludeBossLevels");
                        }
                        JsonValue reusedBossSequence = null;
                        if (jsonObject.G("reusedBossLevelSequence")) {
                            reusedBossSequence = jsonObject.t("reusedBossLevelSequence");
                        }

                        // Reused boss levels drop their entry and borrow boss data and a map id
                        // from another level; without a sequence, the entry is only dropped.
                        if (isReusedBoss) {
                            String bundleName = jsonObject.getString("bundleName");
                            LevelBundleCache.bossLevelInfo.remove(i);
                            if (reusedBossSequence != null) {
                                // boss levels take their map from the sequence in turn
                                int mappedIndex = reusedBossSequence.getInt(bossCounter % reusedBossSequence.size) - 1;
                                // When bossCounter is 3 and the sequence is 5,10,15, 3 mod 3 picks
                                // level 5, which is index 4.
                                if (!LevelBundleCache.usedBossLevels.contains(mappedIndex)) {
                                    LevelBundleCache.usedBossLevels.add(mappedIndex);
                                }
                                String bundleName2 = bundleName;
                                // The bundle name is recorded even when no level is found for
                                // mappedIndex, so getBundleNameForLevel still answers for i.
                                LevelBundleCache.bundleNameByLevel.put(i, bundleName2);
                                Level pickedLevel = LevelManager.findLevel(mappedIndex);
                                if (pickedLevel != null) {
                                    level.setBossInfo(pickedLevel.getBossInfo());
                                    level.setMapId(pickedLevel.getMapId());
                                    level.setMapPath(LevelManager.getDefaultMapPath(level));
                                }
                            }
                        } else if (jsonObject.G("useBossFromBundle") && jsonObject.getBoolean("useBossFromBundle")) {
                            LevelBundleCache.bossLevelInfo.remove(i);
                            String bossMapBundle = jsonObject.getString("bundleName");

                            if (!LevelBundleCache.folderByLevel.containsKey(i)) {
                                boolean isDebug = false;
                                // The alert appears only when the canvas stateId is 500 and the
                                // level being processed is the current one.
                                if (GameManager.currentCanvas.stateId == 500) {
                                    if (LevelManager.getCurrentLevel().getIndex() == i) {
                                        isDebug = true;
                                    }
                                }
                                if (isDebug) {
                                    StringIds.showAlert("No map for " + (i + 1) + "level Missing", "Add folderMapping  in manifest.json");
                                }
                            }

                            // Bundle boss levels load the map named after their folder, for
                            // example bundle/bossMaps/f/f.map for folder f.
                            level.setMapPath(bossMapBundle + "/bossMaps/" + LevelBundleCache.folderByLevel.get(i) + "/" + LevelBundleCache.folderByLevel.get(i) + ".map");
                        }
                        bossCounter++;
                    }
                }
            }

            // stop if the level indices are not consecutive
            int previousIndex = -1;
            // A gap in the merged indices, such as 0,1,3, returns here before LevelManager.levels,
            // the stored max id or preloadTask are touched.
            for (int i = 0; i < levelsList.size(); i++) {
                if (previousIndex == -1 || ((Level) levelsList.get(i)).getIndex() - previousIndex == 1) {
                    previousIndex = ((Level) levelsList.get(i)).getIndex();
                    continue;
                }
                return;
            }

            // One-element arrays let the anonymous Runnable update these locals. Their contents
            // persist across runs of the same task, so a second run appends to the same list and
            // compares against the last name from the previous run.
            final String[] lastBundle = new String[1];
            final BoosterList[] originalToChainedBundles = {new BoosterList()};
            int lastLevel = LevelManager.getLastLevelId();
            System.out.println("<<LAST LEVEL>> " + lastLevel);
            // lastLevel is read before the merged list is installed, and it serves as the default
            // for the stored max when none has been saved.
            int cachedLastLevel = Integer.parseInt(PrefsStore.get("cached_max_level_id", "" + lastLevel));
            System.out.println("<<LAST LEVEL>> CACHED " + cachedLastLevel);
            System.out.println("<<LAST LEVEL>> MAX " + LevelBundleCache.lastLevelIndex);
            LevelManager.levels = levelsList;
            System.out.println("<<LAST LEVEL>> LAST UNLOCKED " + LevelManager.getLastUnlockedLevel());
            // When the bundle data reaches beyond the stored max and the last unlocked level sits
            // just above it, that level is unlocked. For example, stored 40, last index 59 and
            // last unlocked 41 lead to unlockLevel(41).
            if (LevelBundleCache.lastLevelIndex > cachedLastLevel && LevelManager.getLastUnlockedLevel() == cachedLastLevel + 1) {
                LevelManager.unlockLevel(cachedLastLevel + 1);
            }

            int savedLastLevel = LevelManager.getLastLevelId();
            // The saved value is taken after the merge, so the next load compares against it.
            PrefsStore.put("cached_max_level_id", "" + savedLastLevel);
            System.out.println("<<LAST LEVEL>> SAVED " + savedLastLevel);

            LevelBundleCache.preloadTask = new Runnable() {
                // Linear search; a null array counts as not containing que.
                public boolean containsName(String[] array, String que) {
                    if (array == null) {
                        return false;
                    }

                    for (int i = 0; i < array.length; i++) {
                        if (array[i].equals(que)) {
                            return true;
                        }
                    }

                    return false;
                }

                @Override
                public void run() {
                    BoosterList list = new BoosterList();
                    StringBuilder stringBuilder = new StringBuilder();
                    // Walks LevelManager.levels as it is at run time and keys each lookup by the
                    // level's own index, not its list position.
                    for (int i = 0; i < LevelManager.levels.size(); ++i) {
                        Level level = (Level) LevelManager.levels.get(i);
                        if (LevelBundleCache.getBossLevelInfo().containsKey(level.getIndex())) {
                            String bundleName = ((JsonValue) LevelBundleCache.getBossLevelInfo().get(level.getIndex())).getString("bundleName");
                            stringBuilder.append(bundleName);
                            stringBuilder.append(",");
                            list.add(bundleName);

                            // Consecutive repeats collapse, so boss bundle names A,A,B,A add A,B,A
                            // to the chain list.
                            if (!bundleName.equals(lastBundle[0])) {
                                originalToChainedBundles[0].add(bundleName);
                                lastBundle[0] = bundleName;
                            }
                        } else if (!LevelBundleCache.getRegularLevelInfo().containsKey(level.getIndex()) && Integer.parseInt(level.getMapId()) > 20) {
                            String bundleName = level.getMapPath();
                            bundleName = bundleName.substring(0, bundleName.lastIndexOf("/"));
                            stringBuilder.append(bundleName);
                            stringBuilder.append(",");

                            if (!bundleName.equals(lastBundle[0])) {
                                originalToChainedBundles[0].add(bundleName);
                                lastBundle[0] = bundleName;
                            }
                        }
                    }

                    long startTime = System.currentTimeMillis();
                    // Every name goes to AssetBundleManager as one comma-joined string with a
                    // trailing comma; only boss names also go into list.
                    AssetBundleManager.addToBundle(stringBuilder.toString());
                    long addedTime = System.currentTimeMillis();
                    System.out.println("JSON LOAD(ADD TO BUNDLE): " + (addedTime - startTime));
                    System.out.println("JSON LOAD(MAKE CHAIN): " + (System.currentTimeMillis() - addedTime));
                    for (int loop = 0; loop < originalToChainedBundles[0].size(); ++loop) {
                        String bundleName1 = (String) originalToChainedBundles[0].get(loop);
                        String bundleName = AssetBundleManager.resolveBundleName(bundleName1) + ".zip";

                        String[] bundleDeps = AssetBundleManager.getDependencies(bundleName);

                        BoosterList chain = new BoosterList();
                        // maxDepth defaults to 1 and takes CHAINING_LEVELS when that config value
                        // parses as an int.
                        int maxDepth = 1;
                        try {
                            maxDepth = Integer.parseInt(GameBootstrap.getConfigValue("CHAINING_LEVELS"));
                        } catch (Exception e) {
                        }

                        // Looks at maxDepth chain entries starting with this one. With maxDepth 3
                        // and chain A,B,C,D, position 0 collects B.zip and C.zip and skips its own
                        // zip.
                        for (int i1 = 0; i1 < maxDepth; i1++) {
                            if (loop + i1 < originalToChainedBundles[0].size()) {
                                String depName = (String) originalToChainedBundles[0].get(loop + i1);
                                depName = AssetBundleManager.resolveBundleName(depName) + ".zip";
                                if (!depName.equals(bundleName)) {
                                    chain.add(depName);
                                }
                            }
                        }

                        BoosterList finalList = new BoosterList();
                        for (int i1 = 0; i1 < chain.size(); i1++) {
                            // Keeps chained zips that are not already dependencies of this bundle,
                            // without duplicates.
                            if (!containsName(bundleDeps, (String) chain.get(i1)) && !finalList.contains((String) chain.get(i1))) {
                                finalList.add((String) chain.get(i1));
                            }
                        }

                        if (bundleDeps != null) {
                            for (int i1 = 0; i1 < bundleDeps.length; i1++) {
                                // The size check comes before each add, so dependencies outside
                                // zipFileSet can take the list to maxDepth + 1 entries. With
                                // maxDepth 1 and one chained zip, one dependency still fits.
                                if (finalList.size() > maxDepth) {
                                    break;
                                }

                                if (!getZipFileSet().containsKey(bundleDeps[i1])) {
                                    finalList.add(bundleDeps[i1]);
                                }
                            }
                        }
                    }
                }
            };

            // A completed run sets loaded only for GameBootstrap data. The handed-over JSON is
            // then cleared, so later loads use the saved copy or the current levelsJson.
            if (!skipPreload && !LevelBundleCache.loaded) {
                LevelBundleCache.preloadTask.run();
                LevelBundleCache.loaded = fromServer;
                GameBootstrap.levelBundlesJson = null;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}
