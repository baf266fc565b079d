/*
 * Downloads, verifies, extracts and tracks zipped asset bundles for game maps, and keeps a
 * use-counter cache that deletes bundles not used recently. Callers turn an asset path into a
 * bundle name with getBundleNameForPath. ensureBundleLoaded or preloadBundle then finds the bundle
 * already extracted, extracts a zip shipped with the app or left in local storage, or fetches it
 * through downloadBundle, which asks the bundle server for a URL and checksum, downloads the zip,
 * checks its MD5 and unzips it into the local "assets_bundles_extracted" directory. The state
 * lives in static fields that initialize creates and refills from Storage, so initialize must run
 * first; several methods call it lazily while preloadedBundles is still null. Work runs on
 * background threads, while view switches, saving the preloaded list and failure handling are
 * posted to the application thread with Gdx.app.postRunnable.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.ListsToDisposeLists;
import com.taltavik.gamemanager.Screen;
import com.taltavik.newgameproject.screens.ScreenLoading;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Storage;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.utilities.Utility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class AssetsBundleManager {

    /**
     * Number of following maps that each map bundle lists as dependencies in buildDependencyMap; a
     * change only takes effect the next time that method runs.
     */
    public static int batchSize = 10;
    /**
     * Bundle key to the view id that downloadBundle creates once that bundle is extracted;
     * registerView keeps the first id stored for a key, and downloadBundle removes the entry after
     * a successful unzip.
     */
    public static DictionaryKeyValue<String, Integer> viewIds = new DictionaryKeyValue<String, Integer>();
    /**
     * Bundle key to the view shown while the bundle downloads; downloadBundle deallocates and
     * removes it before creating the registered view. initialize does not reset it.
     */
    public static DictionaryKeyValue<String, GameView> gameViews = new DictionaryKeyValue<String, GameView>();
    /**
     * Bundle key (path with slashes turned into underscores, no ".zip") to the version it was
     * extracted at: the server checksum for downloads, empty for zips found on disk. Null until
     * initialize runs, and several methods treat that null as the signal to initialize.
     */
    public static DictionaryKeyValue<String, String> preloadedBundles;
    /**
     * Keys whose preload has started but not finished; preloadBundle checks it so a second request
     * does not start another extraction or download, and downloadBundle clears the key when it
     * finishes.
     */
    public static DictionaryKeyValue<String, String> preloading;
    /**
     * Bundles a foreground caller is waiting for. An entry makes downloadBundle switch views even
     * for a background update, and makes it report failure (reason 4) if nothing was unzipped.
     */
    public static DictionaryKeyValue<String, String> pendingBundles;
    /**
     * Active FileDownloader per bundle key, used to move progress between background and
     * foreground and to hide progress in cancelDownloads.
     */
    public static DictionaryKeyValue<String, FileDownloader> downloaders;
    /**
     * Map from "name.zip" to the "name.zip" entries of the next maps, filled by
     * buildDependencyMap; ensureBundleLoaded preloads these dependencies and evictOldBundles
     * spares them.
     */
    public static DictionaryKeyValue<String, String[]> bundleDependencies;
    /**
     * Path fragments beyond mapPaths that getBundleNameForPath also recognises; initialize
     * replaces it with an empty list, so additions must be made after that call.
     */
    public static ArrayList<String> extraBundles = new ArrayList<String>();
    /**
     * Guard for reportDownloadFailure. It is cleared while one failure is being handled, so a
     * second report only cancels downloads, and it is set again after the fallback view has been
     * created.
     */
    public static boolean menuPending = true;

    /**
     * Asset directories that each form one bundle, missions 21 to 250 in order. The order drives
     * both the dependency chains in buildDependencyMap and the first-match rule in
     * getBundleNameForPath.
     */
    public static String[] mapPaths = {
            "maps/episode1/area01/mission21",
            "maps/episode1/area01/mission22",
            "maps/episode1/area01/mission23",
            "maps/episode1/area01/mission24",
            "maps/episode1/area01/mission25",
            "maps/episode1/area01/mission26",
            "maps/episode1/area01/mission27",
            "maps/episode1/area01/mission28",
            "maps/episode1/area01/mission29",
            "maps/episode1/area01/mission30",
            "maps/episode1/area01/mission31",
            "maps/episode1/area01/mission32",
            "maps/episode1/area01/mission33",
            "maps/episode1/area01/mission34",
            "maps/episode1/area01/mission35",
            "maps/episode1/area01/mission36",
            "maps/episode1/area01/mission37",
            "maps/episode1/area01/mission38",
            "maps/episode1/area01/mission39",
            "maps/episode1/area01/mission40",
            "maps/episode1/area01/mission41",
            "maps/episode1/area01/mission42",
            "maps/episode1/area01/mission43",
            "maps/episode1/area01/mission44",
            "maps/episode1/area01/mission45",
            "maps/episode1/area01/mission46",
            "maps/episode1/area01/mission47",
            "maps/episode1/area01/mission48",
            "maps/episode1/area01/mission49",
            "maps/episode1/area01/mission50",
            "maps/episode1/area01/mission51",
            "maps/episode1/area01/mission52",
            "maps/episode1/area01/mission53",
            "maps/episode1/area01/mission54",
            "maps/episode1/area01/mission55",
            "maps/episode1/area01/mission56",
            "maps/episode1/area01/mission57",
            "maps/episode1/area01/mission58",
            "maps/episode1/area01/mission59",
            "maps/episode1/area01/mission60",
            "maps/episode1/area01/mission61",
            "maps/episode1/area01/mission62",
            "maps/episode1/area01/mission63",
            "maps/episode1/area01/mission64",
            "maps/episode1/area01/mission65",
            "maps/episode1/area01/mission66",
            "maps/episode1/area01/mission67",
            "maps/episode1/area01/mission68",
            "maps/episode1/area01/mission69",
            "maps/episode1/area01/mission70",
            "maps/episode1/area01/mission71",
            "maps/episode1/area01/mission72",
            "maps/episode1/area01/mission73",
            "maps/episode1/area01/mission74",
            "maps/episode1/area01/mission75",
            "maps/episode1/area01/mission76",
            "maps/episode1/area01/mission77",
            "maps/episode1/area01/mission78",
            "maps/episode1/area01/mission79",
            "maps/episode1/area01/mission80",
            "maps/episode1/area01/mission81",
            "maps/episode1/area01/mission82",
            "maps/episode1/area01/mission83",
            "maps/episode1/area01/mission84",
            "maps/episode1/area01/mission85",
            "maps/episode1/area01/mission86",
            "maps/episode1/area01/mission87",
            "maps/episode1/area01/mission88",
            "maps/episode1/area01/mission89",
            "maps/episode1/area01/mission90",
            "maps/episode1/area01/mission91",
            "maps/episode1/area01/mission92",
            "maps/episode1/area01/mission93",
            "maps/episode1/area01/mission94",

            "maps/episode1/area01/mission95",
            "maps/episode1/area01/mission96",
            "maps/episode1/area01/mission97",
            "maps/episode1/area01/mission98",
            "maps/episode1/area01/mission99",
            "maps/episode1/area01/mission100",
            "maps/episode1/area01/mission101",
            "maps/episode1/area01/mission102",
            "maps/episode1/area01/mission103",
            "maps/episode1/area01/mission104",
            "maps/episode1/area01/mission105",
            "maps/episode1/area01/mission106",
            "maps/episode1/area01/mission107",
            "maps/episode1/area01/mission108",
            "maps/episode1/area01/mission109",
            "maps/episode1/area01/mission110",
            "maps/episode1/area01/mission111",
            "maps/episode1/area01/mission112",
            "maps/episode1/area01/mission113",
            "maps/episode1/area01/mission114",
            "maps/episode1/area01/mission115",
            "maps/episode1/area01/mission116",
            "maps/episode1/area01/mission117",
            "maps/episode1/area01/mission118",
            "maps/episode1/area01/mission119",
            "maps/episode1/area01/mission120",
            "maps/episode1/area01/mission121",
            "maps/episode1/area01/mission122",
            "maps/episode1/area01/mission123",
            "maps/episode1/area01/mission124",
            "maps/episode1/area01/mission125",
            "maps/episode1/area01/mission126",
            "maps/episode1/area01/mission127",
            "maps/episode1/area01/mission128",
            "maps/episode1/area01/mission129",
            "maps/episode1/area01/mission130",
            "maps/episode1/area01/mission131",
            "maps/episode1/area01/mission132",
            "maps/episode1/area01/mission133",
            "maps/episode1/area01/mission134",
            "maps/episode1/area01/mission135",
            "maps/episode1/area01/mission136",
            "maps/episode1/area01/mission137",
            "maps/episode1/area01/mission138",
            "maps/episode1/area01/mission139",
            "maps/episode1/area01/mission140",
            "maps/episode1/area01/mission141",
            "maps/episode1/area01/mission142",
            "maps/episode1/area01/mission143",
            "maps/episode1/area01/mission144",
            "maps/episode1/area01/mission145",
            "maps/episode1/area01/mission146",
            "maps/episode1/area01/mission147",
            "maps/episode1/area01/mission148",
            "maps/episode1/area01/mission149",

            "maps/episode1/area01/mission150",
            "maps/episode1/area01/mission151",
            "maps/episode1/area01/mission152",
            "maps/episode1/area01/mission153",
            "maps/episode1/area01/mission154",
            "maps/episode1/area01/mission155",
            "maps/episode1/area01/mission156",
            "maps/episode1/area01/mission157",
            "maps/episode1/area01/mission158",
            "maps/episode1/area01/mission159",
            "maps/episode1/area01/mission160",
            "maps/episode1/area01/mission161",
            "maps/episode1/area01/mission162",
            "maps/episode1/area01/mission163",
            "maps/episode1/area01/mission164",
            "maps/episode1/area01/mission165",
            "maps/episode1/area01/mission166",
            "maps/episode1/area01/mission167",
            "maps/episode1/area01/mission168",
            "maps/episode1/area01/mission169",
            "maps/episode1/area01/mission170",
            "maps/episode1/area01/mission171",
            "maps/episode1/area01/mission172",
            "maps/episode1/area01/mission173",
            "maps/episode1/area01/mission174",
            "maps/episode1/area01/mission175",
            "maps/episode1/area01/mission176",
            "maps/episode1/area01/mission177",
            "maps/episode1/area01/mission178",
            "maps/episode1/area01/mission179",
            "maps/episode1/area01/mission180",
            "maps/episode1/area01/mission181",
            "maps/episode1/area01/mission182",
            "maps/episode1/area01/mission183",
            "maps/episode1/area01/mission184",
            "maps/episode1/area01/mission185",
            "maps/episode1/area01/mission186",
            "maps/episode1/area01/mission187",
            "maps/episode1/area01/mission188",
            "maps/episode1/area01/mission189",
            "maps/episode1/area01/mission190",
            "maps/episode1/area01/mission191",
            "maps/episode1/area01/mission192",
            "maps/episode1/area01/mission193",
            "maps/episode1/area01/mission194",
            "maps/episode1/area01/mission195",
            "maps/episode1/area01/mission196",
            "maps/episode1/area01/mission197",
            "maps/episode1/area01/mission198",
            "maps/episode1/area01/mission199",

            "maps/episode1/area01/mission200",
            "maps/episode1/area01/mission201",
            "maps/episode1/area01/mission202",
            "maps/episode1/area01/mission203",
            "maps/episode1/area01/mission204",
            "maps/episode1/area01/mission205",
            "maps/episode1/area01/mission206",
            "maps/episode1/area01/mission207",
            "maps/episode1/area01/mission208",
            "maps/episode1/area01/mission209",
            "maps/episode1/area01/mission210",
            "maps/episode1/area01/mission211",
            "maps/episode1/area01/mission212",
            "maps/episode1/area01/mission213",
            "maps/episode1/area01/mission214",
            "maps/episode1/area01/mission215",
            "maps/episode1/area01/mission216",
            "maps/episode1/area01/mission217",
            "maps/episode1/area01/mission218",
            "maps/episode1/area01/mission219",
            "maps/episode1/area01/mission220",
            "maps/episode1/area01/mission221",
            "maps/episode1/area01/mission222",
            "maps/episode1/area01/mission223",
            "maps/episode1/area01/mission224",
            "maps/episode1/area01/mission225",
            "maps/episode1/area01/mission226",
            "maps/episode1/area01/mission227",
            "maps/episode1/area01/mission228",
            "maps/episode1/area01/mission229",
            "maps/episode1/area01/mission230",
            "maps/episode1/area01/mission231",
            "maps/episode1/area01/mission232",
            "maps/episode1/area01/mission233",
            "maps/episode1/area01/mission234",
            "maps/episode1/area01/mission235",
            "maps/episode1/area01/mission236",
            "maps/episode1/area01/mission237",
            "maps/episode1/area01/mission238",
            "maps/episode1/area01/mission239",
            "maps/episode1/area01/mission240",
            "maps/episode1/area01/mission241",
            "maps/episode1/area01/mission242",
            "maps/episode1/area01/mission243",
            "maps/episode1/area01/mission244",
            "maps/episode1/area01/mission245",
            "maps/episode1/area01/mission246",
            "maps/episode1/area01/mission247",
            "maps/episode1/area01/mission248",
            "maps/episode1/area01/mission249",
            "maps/episode1/area01/mission250"
    };

    /**
     * Bundles that preloadAll fetches in the background as updates, written in the underscore form
     * used for preloadedBundles keys.
     */
    public static String[] defaultBundles = {
            "maps_episode1_area01_mission21"
    };

    static {
        new ArrayList<String>();
    }

    /**
     * Initializes on first use, so it can be called before initialize; the key must be in
     * underscore form without ".zip" to match.
     */
    public static boolean isPreloaded(String assetKey) {
        if(preloadedBundles == null) {
            initialize();
        }
        return preloadedBundles.containsKey(assetKey);
    }

    /**
     * Same lookup without the lazy initialize, so before initialize every key reads as not
     * preloaded and Storage is not touched.
     */
    public static boolean isPreloadedUnchecked(String assetKey) {
        if(preloadedBundles == null) {
            return false;
        }
        return preloadedBundles.containsKey(assetKey);
    }

    /**
     * Tests preloadedBundles to decide on the lazy initialize, since initialize creates both maps
     * together, then looks only at the in-progress keys.
     */
    public static boolean isPreloading(String assetKey) {
        if(preloadedBundles == null) {
            initialize();
        }
        return preloading.containsKey(assetKey);
    }

    // Each map bundle lists the bundles of the next batchSize maps as its dependencies.
    public static void buildDependencyMap() {
        // Needs bundleDependencies, so initialize must have run first. Each map gets one entry,
        // and an entry replaces any earlier one stored under the same key.
        int startPoint = 0;
        while(startPoint < mapPaths.length) {
            String key = mapPaths[startPoint].replace("/", "_");

            // The local batchSize is capped by the number of maps left after this one, so the
            // array has no unused slots. With the 230 paths and batchSize 10, startPoint 225
            // (mission246) gives 230 - 225 - 1 = 4 entries, mission247 to mission250, and the last
            // map gets an empty array.
            int batchSize = AssetsBundleManager.batchSize > (mapPaths.length - startPoint) - 1 ? (mapPaths.length - startPoint) - 1 : AssetsBundleManager.batchSize;
            String[] dependedMaps = new String[batchSize];
            // Counts up to the static batchSize but breaks at the end of mapPaths, so it writes
            // exactly the slots that the capped array holds.
            for(int i = 1; i <= AssetsBundleManager.batchSize; i++) {
                int inputCoordinate = startPoint + i;
                if(inputCoordinate >= mapPaths.length) {
                    break;
                }
                try {
                    // Dependencies are stored as zip names; for the first map the first entry is
                    // "maps_episode1_area01_mission22.zip".
                    dependedMaps[i - 1] = mapPaths[inputCoordinate].replace("/", "_") + ".zip";
                } catch (Exception e) {

                    if (Game.isDebugLogging) e.printStackTrace();
                }
            }

            // Keys also carry ".zip", so lookups elsewhere append it to the bundle name.
            bundleDependencies.put(key + ".zip", dependedMaps);
            startPoint++;
        }
    }

    /**
     * Records a bundle as preloaded and saves the whole list. The Thread object is used only as a
     * Runnable for postRunnable, so the work runs later on the application thread, and isPreloaded
     * keeps returning false for this key until then.
     */
    public static void markPreloaded(final String key, final String version) {
        Thread newThread = new Thread(new Runnable() {
            @Override
            public void run() {
                preloadedBundles.put(key, version);
                // Serialises the map as "key,version" records joined by "|"; two entries a with ""
                // and b with "f00" become "a,|b,f00", the format that initialize reads back.
                Object[] keys = preloadedBundles.keys(), values = preloadedBundles.values();
                String str = "";
                for(int i = 0; i < keys.length; i++) {
                    str += keys[i] + ",";
                    if(i < values.length) {
                        str += values[i].toString();
                    } else {
                        str += "";
                    }
                    str += "|";
                }
                // Drops the final "|"; the map holds at least the entry just added, so the string
                // is never empty here.
                str = str.substring(0, str.length() - 1);
                Storage.putString("preloaded_assets_bundles", str);
            }
        });
        Gdx.app.postRunnable(newThread);
    }

    /**
     * Returns true only when the bundle is already marked preloaded or was just extracted from a
     * zip already on disk. It returns false while a preload is in progress, after starting a
     * download, and on any exception. The checks run in order: already preloaded, already
     * preloading, zip shipped in internal assets, zip left in local storage, then download.
     */
    public static boolean preloadBundle(String path, final boolean isUpdate, boolean shouldRegisterView) {
        if(preloadedBundles == null) {
            initialize();
        }

        // Turns "maps/episode1/area01/mission21.zip" into the key
        // "maps_episode1_area01_mission21".
        final String key = path.replace(".zip","").replace("/", "_");
        try {
            if(isPreloaded(key)) {
                System.out.println("Asset Bundle already preloaded:" + key);
                return true;
            }
            // A second request while a preload runs. A foreground one (isUpdate false) adds the
            // bundle to pendingBundles, so downloadBundle creates its view on success or reports
            // failure, and it moves the running downloader's progress display to the foreground.
            if(preloading.containsKey(key)) {
                if(!isUpdate) {
                    pendingBundles.put(path.replace(".zip",""), path.replace(".zip",""));
                    FileDownloader fileDownloader = downloaders.get(key);
                    if(fileDownloader != null) {
                        fileDownloader.showBackgroundProgress(false, key);
                    }
                    System.out.println("Preloading on foregroud:" + key);
                }
                System.out.println("Asset Bundle already preloading:" + key);
                return false;
            }

            System.out.println("Preloading Asset bundle:" + key);
            // Marked before any disk work, so concurrent calls take the branch above instead of
            // starting their own extraction or download.
            preloading.put(key, "");
            // A zip packaged with the app is extracted into local storage and left in place.
            final FileHandle bundleInternalFile = Gdx.files.internal("assets_bundles/" +  path.replace(".zip","") + ".zip");
            if(bundleInternalFile.exists()) {
                System.out.println("Asset bundle found in internal storage: " + path.replace(".zip",""));
                if(!isPreloaded(key)) {
                    if(unzipBundle(bundleInternalFile, Gdx.files.getLocalStoragePath() + File.separator + "assets_bundles_extracted" + File.separator)) {
                        markPreloaded(key, "");
                        preloading.remove(key);
                        return true;
                    } else {
                        // A failed extraction of the packaged zip falls through to the local copy
                        // and then to a download.
                        System.out.println("Asset bundle unzip failed: " + path.replace(".zip",""));
                    }
                }
            }

            // A zip left in local storage by an earlier download is extracted and then deleted; if
            // extraction fails it is deleted anyway, so the download below fetches a fresh copy.
            final FileHandle bundleFile = Gdx.files.local("assets_bundles/" +  path.replace(".zip","") + ".zip");
            if(bundleFile.exists()) {
                System.out.println("Asset bundle found in local storage: " + path.replace(".zip",""));
                if(!isPreloaded(key)) {
                    if(unzipBundle(bundleFile, Gdx.files.getLocalStoragePath() + File.separator + "assets_bundles_extracted" + File.separator)) {
                        markPreloaded(key, "");
                        bundleFile.delete();
                        preloading.remove(key);
                        return true;
                    }
                }
                System.out.println("Asset bundle unzip failed, deleting...: " + path.replace(".zip",""));
                bundleFile.delete();
            }

            // With shouldRegisterView the download runs on its own thread and this call returns at
            // once; otherwise downloadBundle runs on the calling thread and holds it for the whole
            // retry loop, sleeps included.
            if(shouldRegisterView) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        startDownload(path.replace(".zip",""), key, isUpdate);
                        getPreloading().remove(key);
                    }
                }).start();
            } else {
                downloadBundle(path.replace(".zip",""), key, isUpdate);
            }

        } catch (Exception e) {
            if (Game.isDebugLogging) e.printStackTrace();
        }

        // Also reached after an exception, so false does not tell failure apart from a download in
        // progress.
        return false;
    }

    /**
     * Stores the view id and view to use once the bundle is ready, keeping the first values stored
     * for a path; a viewId of -1 and a null view are not stored. It then starts a foreground
     * preload on a background thread if the bundle is not preloaded yet.
     */
    public static void registerView(String path, int viewId, GameView gameViewCurrent, boolean setGameView) {
        if (viewId != -1) {
            if (!AssetsBundleManager.viewIds.containsKey(path)) {
                AssetsBundleManager.viewIds.put(path, viewId);
            }
        }


        if(gameViewCurrent != null) {
            if(!getGameViews().containsKey(path)) {
                getGameViews().put(path, gameViewCurrent);
            }
        }
        preloadIfNeeded(path, false, true);
    }

    // Downloads, verifies and unzips a bundle, retrying up to three times.
    public static void downloadBundle(String path, final String key, final boolean isUpdate) {
        // Each pass counts down triesLeft. A pass with no internet, a null server response or a
        // checksum mismatch sleeps 3 seconds and tries again; an unzip result, an exception or the
        // last try ends the loop.
        int triesLeft = 3;
        boolean unzipStarted = false;
        String analyticString = "";
        while(triesLeft > 0) {
            try {
                // With no connection the first two passes wait and retry, and on the third
                // (triesLeft 1) a foreground download reports reason 3. Starting from 3, that
                // gives two 3-second waits before giving up.
                if(!ViewDownloader.isInternetAvailable()) {
                    if(triesLeft > 1) {
                        triesLeft--;
                        System.out.println("Max tries over.." + key + " is On bg " + isUpdate);
                        if(triesLeft > 0) {
                            PlatformService.sleepThread(3000);
                        }
                        continue;
                    } else {
                        System.out.println("Max tries over..no internet" + key+ " is On bg " + isUpdate);
                        analyticString = "noInternet";
                        if(!isUpdate) {
                            reportDownloadFailure(key, 3, "");
                        }
                        break;
                    }
                }
                // Request parameters: platform post parameters on devices, fixed package and
                // version values on desktop.
                String param = "";
                if(Gdx.app.getType() != Application.ApplicationType.Desktop) {
                    param = Utility.buildQueryString(Utility.buildPostParams(false));
                } else {

                    param = "&packageName=" + "com.example.airforce1945";
                    param += "&appVersion=" + 86;
                }
                // The system property "bundleServerUrl", when set, points the request at another
                // bundle server.
                String response = PlatformService.sendServerRequest(System.getProperty("bundleServerUrl", "https://bundles.example/RemoteAssets/getAssetBundle.php"), param + "&bundleName=" + path + ".zip");
                // The server answers with JSON carrying the download url, the expected checksum
                // and the file size; a null response skips to the retry bookkeeping below.
                if(response != null) {
                    JsonValue jsonData = new JsonReader().parse(response);
                    String HTTP_URL = jsonData.getString("url");
                    // Plain http links are rewritten to https before downloading.
                    if (HTTP_URL.contains("http://")) {
                        HTTP_URL = HTTP_URL.replace("http://", "https://");
                    }
                    String CHECKSUM = jsonData.getString("checksum");
                    long fileSize = jsonData.getLong("filesize");
                    // Registered under the key so preloadBundle and cancelDownloads can reach its
                    // progress display; foreground downloads set partCount to 3.
                    FileDownloader downloadFileHandler = new FileDownloader(1);
                    if(!isUpdate) {
                        downloadFileHandler.partCount = 3;
                    }
                    downloaders.put(key, downloadFileHandler);
                    downloadFileHandler.download(path,  HTTP_URL, Gdx.files.local("assets_bundles/" +  path + ".zip"), fileSize, isUpdate);
                    // The checksum is taken from the file on disk after download returns. A read
                    // error in computeChecksum yields its empty fallback instead of a hash, so
                    // only a file whose MD5 hex equals the server value passes.
                    final FileHandle downloadedFile = Gdx.files.local("assets_bundles/" +  path + ".zip");
                    boolean checksumMatching = false;
                    try {
                        checksumMatching = computeChecksum(downloadedFile).equals(CHECKSUM);

                    } catch (GdxRuntimeException e){
                        if (Game.isDebugLogging) e.printStackTrace();
                    }
                    if(!checksumMatching) {
                        // A mismatching file is deleted in the background, and the pass falls
                        // through to the retry logic below.
                        System.out.println("Incorrect bundle checksum: " + computeChecksum(downloadedFile) + " :" + path);
                        deleteFileAsync(downloadedFile);
                    } else if(downloadedFile.exists() && checksumMatching) {
                        System.out.println("Asset bundle found in remote storage: " + path);
                        // Extracts into the same local directory that preloadBundle uses. The
                        // server checksum becomes the stored version, which initialize later
                        // compares with Game.assetBundleResponse.
                        if(unzipBundle(downloadedFile, Gdx.files.getLocalStoragePath() + "assets_bundles_extracted/")) {
                            markPreloaded(key, CHECKSUM);
                            deleteFileAsync(downloadedFile);
                            preloading.remove(key);
                            // No view was registered for this bundle, as with a background
                            // preload, so there is nothing to create and the run ends as a
                            // success.
                            if(viewIds.get(key) == null) {
                                analyticString = "noViewToSet";
                                unzipStarted = true;
                                break;
                            }
                            final int viewId = viewIds.get(key);
                            if (viewId != -1) {
                                // A background update that no foreground request is waiting on
                                // leaves the current view alone. Otherwise the registered view is
                                // created on the application thread, after the waiting view is
                                // deallocated, progress displays are hidden and queued disposals
                                // are flushed.
                                if(isUpdate && !pendingBundles.containsKey(key)) {

                                } else {
                                    System.out.println("Setting gameView:" + viewId);
                                    PlatformService.clearGameListener();
                                    Gdx.app.postRunnable(new Runnable() {
                                        @Override
                                        public void run() {
                                            GameView gameView = (GameView) getGameViews().get(key);
                                            try {
                                                if(gameView != null) {
                                                    gameView.deallocate();
                                                }
                                                getGameViews().remove(key);
                                                stopDownload("");
                                                getDownloaders().remove(key);
                                            } catch (Exception e) {
                                                if (Game.isDebugLogging) e.printStackTrace();
                                            }
                                            try {
                                                ListsToDisposeLists.disposeQueued();

                                            } catch (Exception e) {

                                                if (Game.isDebugLogging) e.printStackTrace();
                                            }
                                            Game.createView(viewId);
                                        }
                                    });
                                }

                            }
                            // The pending request and view id are consumed here, so a later
                            // preload of the same bundle starts with no view to create.
                            pendingBundles.remove(key);
                            viewIds.remove(key);
                            analyticString = "unzipSuccess";
                            unzipStarted = true;
                            break;
                        } else {
                            // A failed unzip is final: the zip is deleted and a foreground request
                            // reports reason 1 without retrying.
                            unzipStarted = true;
                            deleteFileAsync(downloadedFile);
                            preloading.remove(key);
                            System.out.println("unzip failed.." + key+ " is On bg " + isUpdate);
                            if(!isUpdate) {
                                reportDownloadFailure(key, 1, "");
                            }
                            downloaders.remove(key);
                            analyticString = "unzipFailed";
                            break;
                        }
                    }
                }
                // Reached after a null response or a checksum mismatch. On the last try a
                // foreground download reports reason 2 with the server response in the details;
                // analyticString is then overwritten, so the pending check after the loop sends
                // "triesOver" instead.
                if(triesLeft <= 1) {
                    System.out.println("Max tries over..but internet is connected" + key+ " is On bg " + isUpdate);
                    analyticString = "serverResponse_" + response;
                    if(!isUpdate) {
                        reportDownloadFailure(key, 2, analyticString);
                    }
                    analyticString = "triesOver";
                    break;
                }
                triesLeft--;
                System.out.println("Max tries over.." + key+ " is On bg " + isUpdate);
                if(triesLeft > 0) {
                    PlatformService.sleepThread(3000);
                }
            } catch (Exception e) {
                if (Game.isDebugLogging) e.printStackTrace();
                if(!isUpdate) {
                    reportDownloadFailure(key, 99, "");
                }
                analyticString = "";
                break;
            }
        }
        // A foreground waiter with nothing unzipped gets reason 4, with analyticString holding the
        // last outcome, such as "noInternet". This can follow an earlier report from the loop;
        // while that first view switch is still pending, the menuPending guard makes this second
        // call only cancel downloads.
        if(pendingBundles.containsKey(key)) {
            if(!unzipStarted) {
                downloaders.remove(key);
                pendingBundles.remove(key);
                reportDownloadFailure(key, 4, analyticString);
            }
        }
        // Cleared on every exit from the loop, so a later preloadBundle can start a new attempt.
        preloading.remove(key);

    }

    /**
     * Calls preloadBundle up to three times with shouldRegisterView false, so each download runs
     * on this thread, pausing 3 seconds between attempts. preloadBundle returns true only for a
     * bundle already marked or extracted from a zip on disk, so a download that finished in one
     * attempt can count as success in a later one.
     */
    public static void preloadWithRetries(final String bundleName, boolean isUpdate) {
        if(!isPreloaded(bundleName)) {
            int triesLeft = 3;
            while(triesLeft > 0) {
                if(preloadBundle(bundleName, isUpdate, false)) {
                    break;
                } else {
                    triesLeft--;
                    if(triesLeft > 0) {
                        PlatformService.sleepThread(3000);
                    }
                }
            }
            // triesLeft reaches 0 only when all three attempts returned false.
            if(triesLeft == 0) {
                System.out.println("Assets bundle preloading failed: " + bundleName);
            }
        }
    }

    /**
     * Skips preloadBundle when the bundle is already preloaded. preloadBundle repeats the check
     * after stripping ".zip", so dependency names ending in ".zip" still reach it.
     */
    public static void preloadIfNeeded(String bundleName, boolean isUpdate, boolean shouldRegisterView) {
        if(!isPreloaded(bundleName)) {
            preloadBundle(bundleName, isUpdate, shouldRegisterView);
        }
    }

    /**
     * Public entry to updateCacheCounter; it returns the updated counter string without storing
     * it.
     */
    public static String refreshCacheEntry(String bundleName) {
        return updateCacheCounter(bundleName);
    }

    /**
     * Runs the download on the calling thread.
     */
    public static void startDownload(String bundleName, String key, boolean isUpdate) {
        downloadBundle(bundleName, key, isUpdate);
    }

    /**
     * Hides every downloader's progress and removes the entry stored under bundleName.
     */
    public static void stopDownload(String bundleName) {
        cancelDownloads(bundleName);
    }

    /**
     * Returns the value passed in, not the previous one.
     */
    public static boolean setMenuPending(boolean menuPending) {
        AssetsBundleManager.menuPending = menuPending;
        return menuPending;
    }

    public static String[] getDefaultBundles() {
        return defaultBundles;
    }

    /**
     * Raw-typed access to the shared maps, used from inside the anonymous runnables.
     */
    public static DictionaryKeyValue getPreloading() {
        return preloading;
    }

    public static DictionaryKeyValue getDownloaders() {
        return downloaders;
    }

    public static boolean isAssetPreloaded(String bundleName) {
        return isPreloaded(bundleName);
    }

    public static DictionaryKeyValue getGameViews() {
        return gameViews;
    }

    /**
     * Blocking call: it runs preloadWithRetries on the calling thread, sleeps included.
     */
    public static void startPreload(String bundleName, boolean isUpdate) {
        preloadWithRetries(bundleName, isUpdate);
    }

    /**
     * Lost at the next initialize, which replaces extraBundles.
     */
    public static void addExtraBundle(String bundleName) {
        extraBundles.add(bundleName);
    }


    /**
     * Cancels progress displays and, unless another failure is already being handled, replaces the
     * current view with view 505, shows a no-connection dialog and logs a "downloadFailed"
     * analytics event. The reason codes downloadBundle passes are 1 for a failed unzip, 2 for
     * tries used up with a connection, 3 for no connection, 4 for a pending request that was never
     * unzipped and 99 for an exception.
     */
    public static void reportDownloadFailure(final String bundleName, int reason, String analyticString) {
        cancelDownloads(bundleName);
        // menuPending false means a failure's view switch has already been posted, so this call
        // stops after cancelling downloads.
        if(!AssetsBundleManager.menuPending) {
            return;
        }
        AssetsBundleManager.setMenuPending(false);
        System.out.println("Setting gameView:Menu View");
        PlatformService.clearGameListener();
        // Already on view 505, so there is nothing to replace: the guard is restored at once, and
        // no dialog or event is sent.
        if(GameManager.currentCanvas != null && GameManager.currentCanvas.viewId == 505) {
            AssetsBundleManager.setMenuPending(true);
            return;
        }
        // View changes and disposal happen on the application thread. menuPending is set again
        // only after view 505 exists, which closes the window opened above.
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                GameView gameView = GameManager.currentCanvas;
                GameManager.currentCanvas = null;
                if (gameView != null) {
                    gameView.deallocate();
                }
                ViewDownloader.updateProgress(0);
                try {
                    ListsToDisposeLists.disposeQueued();

                } catch (Exception e) {

                    if (Game.isDebugLogging) e.printStackTrace();
                }
                Game.createView(505);
                setMenuPending(true);
                PlatformService.showOkDialog("No Internet Connection", "Please check your internet connection and try again later. ");
                // Analytics payload: the numeric reason, the bundle key and the details string
                // from downloadBundle.
                com.taltavik.riextensions.utilities.DictionaryKeyValue analytics = new com.taltavik.riextensions.utilities.DictionaryKeyValue();
                analytics.put("reason", reason);
                analytics.put("bundle", bundleName);
                analytics.put("details", analyticString);
                AnalyticsManager.logEvent("downloadFailed", analytics, false);
            }
        });
    }

    /**
     * Hides the progress of every registered downloader, then removes only the one keyed by
     * exclusions; the others stay registered. Does nothing before initialize creates downloaders.
     */
    public static void cancelDownloads(String exclusions) {
        if(downloaders != null) {
            Object[] keys = AssetsBundleManager.downloaders.keys();
            for(int i = 0; i < keys.length; i++) {
                FileDownloader fileDownloader = AssetsBundleManager.downloaders.get((String)keys[i]);
                if(fileDownloader != null) {
                    fileDownloader.hideProgress(false);
                }
            }
            AssetsBundleManager.downloaders.remove(exclusions);
        }
    }

    /**
     * Prefers a file packaged with the app; otherwise returns a handle into the local extraction
     * directory, whether or not the path maps to a bundle or the file exists there yet.
     */
    public static FileHandle getBundleFile(String path) {
        if(preloadedBundles == null) {
            initialize();
        }

        FileHandle fileIn = Gdx.files.internal(path);
        if(fileIn.exists()) {
            return fileIn;
        }

        String bundleName = getBundleNameForPath(path);
        if(bundleName == null) {
            return Gdx.files.local("assets_bundles_extracted/" + path);
        } else {
            return Gdx.files.local("assets_bundles_extracted/" + path);
        }
    }

    /**
     * Returns false when the asset can be read now, because it is packaged or its bundle is
     * preloaded, and true when it is not available, which includes a path that maps to no bundle.
     * Along the way it starts a foreground preload of a missing bundle, may swap the current view
     * for view 999, and starts background preloads of the bundle's dependencies.
     */
    public static boolean ensureBundleLoaded(String path) {
        if(preloadedBundles == null) {
            initialize();
        }

        FileHandle fileIn = Gdx.files.internal(path);
        if(fileIn.exists()) {
            return false;
        }

        final String bundleName = getBundleNameForPath(path);
        if(bundleName == null) {
            System.out.println("This file is missing from bundles please add it" + path);
            return true;
        }

        // The extraction directory is the bundle key with underscores turned back into slashes, so
        // "maps_episode1_area01_mission21" becomes "maps/episode1/area01/mission21", and any
        // "Scene_" that the first replace split apart is restored.
        FileHandle preloadedFileIn = Gdx.files.local("assets_bundles_extracted/" + bundleName.replace("_", "/").replace("Scene/", "Scene_"));
        // A bundle marked preloaded whose directory has gone is unmarked and the list is rewritten
        // to Storage, so the code below fetches it again.
        if(!preloadedFileIn.exists()) {
            if(isPreloaded(bundleName)) {
                preloadedBundles.remove(bundleName);
                Object[] keys = preloadedBundles.keys(), values = preloadedBundles.values();
                String str = "";
                for(int i = 0; i < keys.length; i++) {
                    str += keys[i] + ",";
                    if (i < values.length) {
                        str += values[i].toString();
                    } else {
                        str += "";
                    }
                    str += "|";
                }
                // Guarded because removing the last entry can leave the map empty.
                if (str.length() > 0) {
                    str = str.substring(0, str.length() - 1);
                }
                Storage.putString("preloaded_assets_bundles", str);
            }
        }
        if(!isPreloaded(bundleName)) {
            final String[] dependencyList;
            // The value in GameManager.createdViewId is used as the view id to register. It is reset
            // to -1 so only the first request registers it.
            final int viewIdTemp = GameManager.createdViewId;
            // registerView is given the current canvas, so downloadBundle deallocates it before
            // creating the stored view id.
            if(viewIdTemp != -1) {
                registerView(bundleName, viewIdTemp, GameManager.currentCanvas, true);
                GameManager.createdViewId = -1;
                GameView aCanvas = GameManager.currentCanvas;
                if(aCanvas != null) {
                    // When view 500 is up with screen 400 active, the switch to view 999 is posted
                    // to the application thread, and the download progress starts from
                    // ScreenLoading.loadProgress.
                    if (aCanvas.viewId == 500) {
                        Screen currentActiveScreen = ViewGameplay.activeScreen;
                        if (currentActiveScreen != null && currentActiveScreen.screenId == 400) {
                            ScreenLoading preloadingScreen = (ScreenLoading) currentActiveScreen;
                            {
                                Gdx.app.postRunnable(new Runnable() {
                                    @Override
                                    public void run() {
                                        GameView aCanvas = GameManager.currentCanvas;
                                        GameManager.currentCanvas = null;
                                        if (aCanvas != null) {
                                            aCanvas.deallocate();
                                        } else {
                                            System.out.println("WEW");
                                        }
                                        System.gc();
                                        Game.createView(999);
                                        ViewDownloader.updateProgress(ScreenLoading.loadProgress);

                                    }
                                });

                            }
                        }
                    }
                } else {
                    // With no current canvas, the cached view is deallocated, queued disposals are
                    // flushed and view 999 is created instead.
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            GameView cachedView = Game.cachedView;
                            if (cachedView != null) {
                                cachedView.deallocate();
                            }
                            try {
                                ListsToDisposeLists.disposeQueued();

                            } catch (Exception e) {

                                if (Game.isDebugLogging) e.printStackTrace();
                            }
                            Game.createView(999);
                        }
                    });
                }
            } else {
                // Registers with viewId -1, which stores nothing but still starts the foreground
                // preload through preloadIfNeeded.
                registerView(bundleName, -1, null, true);
            }

            // Dependencies start as background updates on their own threads. They carry ".zip", so
            // isPreloaded on them reads false; the check that matters happens inside preloadBundle
            // after it strips the suffix.
            dependencyList = bundleDependencies.get(bundleName + ".zip");
            if(dependencyList != null) {
                for (String currentBundle : dependencyList) {
                    if(!isPreloaded(currentBundle) && !isPreloading(currentBundle.replace(".zip", ""))) {
                        Debug.print("Is Preloaded " + isPreloaded(bundleName) + " Is Preloading" + isPreloading(bundleName));
                        preloadIfNeeded(currentBundle, true, true);
                    }
                }
            }

            // True: the requested bundle itself is not available yet.
            return true;
        }
        // The bundle is already preloaded: its dependencies are still fetched in the background,
        // then false tells the caller the asset can be read. This loop skips all of them while
        // bundleName itself is marked as preloading.
        String[] dependencyList = bundleDependencies.get(bundleName + ".zip");
        if(dependencyList != null) {
            for (String currentBundle : dependencyList) {
                if(!isPreloaded(currentBundle) && !isPreloading(bundleName)) {
                    Debug.print("Is Preloaded " + isPreloaded(bundleName) + " Is Preloading" + isPreloading(bundleName));
                    preloadIfNeeded(currentBundle, true, true);
                }
            }
        }
        return false;
    }

    /**
     * Does nothing before initialize. Otherwise it rebuilds the dependency map on the calling
     * thread and preloads each default bundle in turn on one background thread, each with up to
     * three attempts.
     */
    public static void preloadAll() {
        if(preloadedBundles == null) {
            return;
        }
        buildDependencyMap();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    for (int i = 0; i < getDefaultBundles().length; i++) {
                        String bundleName = getDefaultBundles()[i].replace(".zip", "");
                        if (!isAssetPreloaded(bundleName)) {
                            startPreload(bundleName, true);
                        }
                    }
                } catch (Exception e) {

                    if (Game.isDebugLogging) e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * On a background thread, maps the path to its bundle, records the use with updateCacheCounter
     * and evicts bundles not used within the last Game.minLevelsBeforeAds counter steps. Paths
     * outside any bundle change nothing, and Throwables are caught so the thread ends quietly.
     */
    public static void updateCacheAsync(final String path) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String bundleName = getBundleNameForPath(path);
                    if(bundleName == null) {
                        return;
                    }
                    String counters = refreshCacheEntry(bundleName);
                    evictOldBundles(Game.minLevelsBeforeAds, bundleName, counters);
                } catch (Throwable e) {
                    if (Game.isDebugLogging) e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Deletes the extracted directory (underscores turned into slashes), checking up to three
     * times with 5 ms pauses. It then unmarks the bundle and saves the list even if the directory
     * is still there.
     */
    public static void deleteBundle(String bundleName) {
        try {
            FileHandle bundleToDeleteFile = Gdx.files.local("assets_bundles_extracted/" + bundleName.replace("_", "/"));

            int maxTries = 0;
            while(bundleToDeleteFile.exists() && maxTries < 3) {
                maxTries++;
                PlatformService.sleepThread(5);
                System.out.println("Deleting: " + bundleName);
                bundleToDeleteFile.deleteDirectory();
            }

            preloadedBundles.remove(bundleName);
            savePreloadedBundles();
        } catch (Exception e) {
            if (Game.isDebugLogging) e.printStackTrace();
        }
    }

    /**
     * counters holds "name|counter" entries joined by commas. An entry whose counter is below
     * getCacheCounter() - maxBundles is deleted unless it is among the current bundle's
     * dependencies, and the survivors are written back to "bundle_cache_counter". At counter 20
     * with maxBundles 5, entries recorded below 15 are deleted. An empty string stores nothing.
     */
    public static void evictOldBundles(int maxBundles, String bundleName, String counters) {
        try {
            String outCounters = "";
            if (!counters.equals("")) {

                String[] counterBundles = counters.split(",");
                for (int i = 0; i < counterBundles.length; i++) {
                    // Parses the counter after "|"; a malformed entry throws, and the catch below
                    // ends the whole pass before anything is stored.
                    if (Integer.parseInt(counterBundles[i].split("\\|")[1]) < getCacheCounter() - maxBundles) {
                        if (!isDependencyOf(bundleName + ".zip", counterBundles[i].split("\\|")[0] + ".zip")) {
                            deleteBundle(counterBundles[i].split("\\|")[0]);
                            counterBundles[i] = null;
                        }
                    }
                }
                // Rebuilds the list from the entries left non-null.
                for(int i = 0; i < counterBundles.length; i++) {
                    if(counterBundles[i] != null) {
                        outCounters += counterBundles[i];
                        if(counterBundles.length - 1 != i) {
                            outCounters += ",";
                        }
                    }
                }
                System.out.println("Savimg1:: " + outCounters);
                Storage.putString("bundle_cache_counter", outCounters);
            }

        } catch (Exception e) {
            if (Game.isDebugLogging) e.printStackTrace();
        }
    }

    /**
     * Deletes on a background thread, waiting 3 seconds before each of up to ten attempts and
     * stopping once the file is gone.
     */
    public static void deleteFileAsync(final FileHandle bundleFile) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int maxTries = 0;
                while(bundleFile.exists() && maxTries < 10) {
                    maxTries++;
                    PlatformService.sleepThread(3000);
                    bundleFile.delete();
                }
                System.out.println("MAX TRIES = " + maxTries + " " + bundleFile.file().getPath());
            }
        }).start();
    }

    /**
     * True when parent appears in the dependency list stored under child. Both names need the
     * ".zip" suffix used in bundleDependencies keys and values, and an unknown child gives false.
     */
    public static boolean isDependencyOf(String child, String parent) {
        try {
            String[] dependencyList = bundleDependencies.get(child);
            if(dependencyList == null) {
                return false;
            }
            for(int i = 0; i < dependencyList.length; i++) {
                if(dependencyList[i].equals(parent)) {
                    return true;
                }
            }
        } catch (Exception e) {

            if (Game.isDebugLogging) e.printStackTrace();
        }
        return false;
    }

    /**
     * Maps an asset path to a bundle key, or returns null when the path already points into the
     * extraction directory or matches no bundle. mapPaths are tried before extraBundles, and the
     * first match wins.
     */
    public static String getBundleNameForPath(String path) {

        // Normalises separators and trims one leading and one trailing slash, so
        // "\maps\episode1\area01\mission21\" becomes "maps/episode1/area01/mission21".
        path = path.replace('\\', '/');
        if(path.startsWith("/")) {
            path = path.substring(1);
        }
        if(path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        if(path.contains("assets_bundles_extracted")) {
            return null;
        }
        for(int i = 0; i < mapPaths.length; i++) {
            if(path.contains(mapPaths[i])) {
                int extractedEndPoint = path.indexOf(mapPaths[i]) + mapPaths[i].length();
                // A match counts only if it ends the path or is followed by a space or "/". So
                // "maps/episode1/area01/mission210/x" is not taken as mission21 and goes on to
                // match mission210.
                if(extractedEndPoint == path.length() || path.charAt(extractedEndPoint) == ' ' || path.charAt(extractedEndPoint) == '/') {
                    // An entry ending in "/" yields one bundle per item, named from the entry plus
                    // the path's last segment.
                    if(mapPaths[i].endsWith("/")) {
                        return (mapPaths[i] + path.substring(path.lastIndexOf("/") + 1)).replace("/", "_");
                    } else {
                        return mapPaths[i].replace("/", "_");
                    }
                }
            }
        }
        for(int i = 0; i < extraBundles.size(); i++) {
            if(path.contains(extraBundles.get(i))) {
                int extractedEndPoint = path.indexOf(extraBundles.get(i)) + extraBundles.get(i).length();
                if(extractedEndPoint == path.length() || path.charAt(extractedEndPoint) == ' ' || path.charAt(extractedEndPoint) == '/') {
                    if(extraBundles.get(i).endsWith("/")) {
                        return (extraBundles.get(i) + path.substring(path.lastIndexOf("/") + 1)).replace("/", "_");
                    } else {
                        return extraBundles.get(i).replace("/", "_");
                    }
                }
            }
        }

        // No bundle: ensureBundleLoaded logs the path, and updateCacheAsync skips it.
        return null;
    }

    /**
     * Use counter for the eviction cache; initialize loads it from "CACHE_COUNTER", and
     * incrementCacheCounter advances it and saves it.
     */
    public static long cacheCounter = 0;

    public static long getCacheCounter() {
        return cacheCounter;
    }

    /**
     * Returns the file's MD5 as 32 lowercase hex digits, the form compared with the server
     * checksum, or an empty string if reading or hashing throws.
     */
    public static String computeChecksum(FileHandle downloadedFile) {
        try {

            final int bufferSize = 16 * 1024; // 16kB
            byte[] buffer = new byte[bufferSize];
            MessageDigest m = MessageDigest.getInstance("MD5");
            InputStream in = downloadedFile.read();
            int count;
            while ((count = in.read(buffer)) > 0) {
                m.update(buffer, 0, count);
            }
            byte[] digest = m.digest();
            BigInteger bi = new BigInteger(1,digest);
            // BigInteger drops leading zero bytes, so a digest starting with 0x0a prints 31
            // digits; the loop pads it back to 32.
            String hash = bi.toString(16);
            while(hash.length() < 32){
                hash = "0" + hash;
            }
            in.close();
            return hash;

        } catch (Exception e) {
            if (Game.isDebugLogging) e.printStackTrace();

        }
        return "";
    }

    /**
     * Saved at once, so the counter survives restarts.
     */
    public static void incrementCacheCounter() {
        cacheCounter++;
        Storage.putString("CACHE_COUNTER", cacheCounter + "");
    }

    /**
     * Resets the shared state and restores the preloaded list from Storage, where each record is
     * "name,version". viewIds and gameViews are left as they are.
     */
    public static void initialize() {
        // Writes the stored counter back, or "0" when absent, so the key exists after this call.
        Storage.putString("CACHE_COUNTER", Storage.getString("CACHE_COUNTER", "0") + "");
        cacheCounter = Integer.parseInt(Storage.getString("CACHE_COUNTER", "0"));
        FileDownloader.progressVisible = false;
        menuPending = true;
        extraBundles = new ArrayList<String>();
        pendingBundles = new DictionaryKeyValue<String, String>();
        preloadedBundles = new DictionaryKeyValue<String, String>();
        preloading = new DictionaryKeyValue<String, String>();
        new DictionaryKeyValue<String, String>();
        downloaders = new DictionaryKeyValue<String, FileDownloader>();
        bundleDependencies = new DictionaryKeyValue<String, String[]>();
        String value = Storage.getString("preloaded_assets_bundles", null);
        // Without the extraction directory, every stored record is ignored and all bundles count
        // as not preloaded.
        if(value != null && Gdx.files.local("assets_bundles_extracted").exists()) {
            String records[] = com.taltavik.gamemanager.Utility.splitString(value, "\\|");
            String[] bundleNames = new String[records.length];
            if(records.length > 0) {
                String urls = "";
                for(int i = 0; i < records.length; i++) {
                    String recordItems[] = com.taltavik.gamemanager.Utility.splitString(records[i], ",");
                    // Records with fewer than two parts are skipped and leave their bundleNames
                    // slot null.
                    if(1 < recordItems.length) {
                        String version = recordItems[1];
                        preloadedBundles.put(recordItems[0], version);
                        bundleNames[i] = recordItems[0];
                        if(i != records.length - 1) {
                            urls += recordItems[0] + ".zip|";
                        } else {
                            urls += recordItems[0] + ".zip";
                        }
                    }
                }
            }
            // Game.assetBundleResponse holds comma-separated versions matched to records by
            // position, and a restored bundle whose version differs is unmarked so it is
            // downloaded again. Records "a,x|b,y" with the response "x,z" keep a and unmark b. A
            // record past the end of the response is compared with an empty version.
            String assetBundleResponse = Game.assetBundleResponse;
            if(assetBundleResponse != null && !assetBundleResponse.equalsIgnoreCase("Bundle Name not defined") && !assetBundleResponse.equalsIgnoreCase("") && !assetBundleResponse.equalsIgnoreCase("null")) {
                String urlResponse[] = com.taltavik.gamemanager.Utility.splitString(assetBundleResponse, ",");
                for(int i = 0; i < bundleNames.length; i++) {
                    if(preloadedBundles.containsKey(bundleNames[i])) {
                        String version = "";
                        if ( i < urlResponse.length) {
                            version = urlResponse[i];
                        } else {
                            version = "";
                        }
                        if(!preloadedBundles.get(bundleNames[i]).equals(version)) {
                            preloadedBundles.remove(bundleNames[i]);
                        }
                    }
                }
            }
        }
    }

    /**
     * Extracts every entry of the zip under destinationPath, creating directories as needed. It
     * returns false as soon as an entry's canonical path falls outside the destination or a
     * directory cannot be made. Otherwise result becomes true once any file entry is written, an
     * IOException ends extraction with the result reached so far, and a zip holding only
     * directories gives false.
     */
    public static boolean unzipBundle(FileHandle bundleFile, String destinationPath) {
        File destination = new File(destinationPath);
        if(!destination.exists()) {
            destination.mkdirs();
        }
        boolean result = false;
        int BUFFER = 1024;
        try {
            byte data[] = new byte[BUFFER];
            String destinationCanonicalPath = destination.getCanonicalPath() + File.separator;
            ZipInputStream zipInputStream = new ZipInputStream(bundleFile.read());
            ZipEntry zipEntry = zipInputStream.getNextEntry();
            while (zipEntry != null) {
                // Backslash names are normalised first, so the canonical-path comparison sees the
                // real target.
                File unzipFile = new File(destinationPath, zipEntry.getName().replace("\\", "/"));
                // Adding the separator to both sides makes a sibling such as
                // "assets_bundles_extracted2" fail the prefix test against
                // "assets_bundles_extracted/".
                if (!(unzipFile.getCanonicalPath() + File.separator).startsWith(destinationCanonicalPath)) {
                    zipInputStream.close();
                    return false;
                }
                File dir = zipEntry.isDirectory() ? unzipFile
                        : unzipFile.getParentFile();
                if (!dir.isDirectory() && !dir.mkdirs())
                    return false;
                if (zipEntry.isDirectory()) {

                    zipInputStream.closeEntry();
                    zipEntry = zipInputStream.getNextEntry();
                    continue;
                }
                {
                    FileOutputStream fout = new FileOutputStream(unzipFile);
                    int count;

                    while ((count = zipInputStream.read(data)) > 0) {
                        fout.write(data, 0, count);
                    }
                    fout.close();
                    result = true;
                }

                zipInputStream.closeEntry();
                zipEntry = zipInputStream.getNextEntry();

            }
            zipInputStream.closeEntry();
            zipInputStream.close();
            bundleFile.read().close();
        } catch (IOException e) {
            if (Game.isDebugLogging) e.printStackTrace();
        }
        return result;
    }

    /**
     * Writes the same "name,version|..." format as markPreloaded, but synchronously on the calling
     * thread; an empty map stores an empty string.
     */
    public static void savePreloadedBundles() {
        Object[] keys = preloadedBundles.keys();
        String str = "";
        for(int i = 0; i < keys.length; i++) {
            str += (String)keys[i] + "," + preloadedBundles.get((String)keys[i]);
            if(i != keys.length - 1) {
                str += "|";
            }
        }
        Storage.putString("preloaded_assets_bundles", str);
    }

    // Records the bundle's last use against the cache counter and advances the counter when needed.
    public static String updateCacheCounter(String bundleName) {
        // Works on the "name|counter" entries in "bundle_cache_counter". A bundle whose entry
        // holds getCacheCounter() - 1 was the last one recorded, so nothing changes. Otherwise its
        // entry is set to the current counter, or appended if missing, and the counter advances.
        // With "a|3,b|4" stored at counter 5, "b" returns the string unchanged and the counter
        // stays at 5. "a" gives "a|5,b|4" and "c" gives "a|3,b|4,c|5", and both move the counter
        // to 6.
        boolean save = true, logCounter = true;
        String stored =  Storage.getString("bundle_cache_counter", "");
        String counterBundle[] = stored.split(",");
        for(int i = 0; i < counterBundle.length; i++) {
            if(counterBundle[i].split("\\|")[0].equals(bundleName)) {
                logCounter = false;
                if (Integer.parseInt(counterBundle[i].split("\\|")[1]) == getCacheCounter() - 1) {
                    save = false;
                    break;
                }
                counterBundle[i] = bundleName + "|" + getCacheCounter();
                break;
            }
        }
        String counters = "";
        for(int i = 0; i < counterBundle.length; i++) {
            counters += counterBundle[i];
            if(i != counterBundle.length - 1) {
                counters += ",";
            }
        }
        // With nothing stored, split gives one empty entry, so the joined string is empty and the
        // new entry is appended without a comma.
        if(logCounter) {
            if(!stored.equals("")) {
                counters += ",";
            }
            counters += bundleName + "|" + getCacheCounter();
        }
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {

            if (Game.isDebugLogging) e.printStackTrace();
        }

        // Only the increment is saved here; evictOldBundles stores the returned string.
        if(save) {
            incrementCacheCounter();
        }
        return counters;
    }

    /**
     * Bundle version from remote config; a higher one than the stored "BUNDLE_VERSION" makes the
     * downloaded bundles stale, so they are deleted and fetched again when next needed.
     */
    public static int remoteBundleVersion;

    /**
     * Deletes every preloaded bundle when the remote version is higher than the stored one, then
     * stores the new version. Equal or lower versions change nothing, and with both at their
     * default of 0 it returns at once.
     */
    public static void applyRemoteConfig() {
        int storedVersion = Integer.parseInt(Storage.getString("BUNDLE_VERSION", "0"));
        if (remoteBundleVersion <= storedVersion) return;
        if (preloadedBundles != null) {
            Object[] bundles = preloadedBundles.keys();
            for (int i = 0; i < bundles.length; i++) {
                deleteBundle((String) bundles[i]);
            }
        }
        Storage.putString("BUNDLE_VERSION", "" + remoteBundleVersion);
    }
}
