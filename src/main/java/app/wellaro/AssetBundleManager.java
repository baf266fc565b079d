/*
 * Manages downloadable asset bundles. It maps asset paths to bundle names, gets each bundle from
 * the app package, a local zip or the asset server, checks the server's MD5, unzips it under
 * assets_bundles_extracted and records it in checksumMap, whose keys are what "preloaded" means.
 * The saved bundle list, the access buffer, the delete buffer and the history are restored by
 * initialize and written back to preferences after changes. requestBundle records each access,
 * starts a download when needed and queues downloadChain, which preloads the bundles that follow
 * while the download buffer stays under its limit. Markers count how often a cached bundle falls
 * outside the current chain and delete it at maxMarkerCount, and deleteExcessAccessBundles trims
 * the access buffer to its own limit. All state is static and is touched from executors, ad-hoc
 * threads and Gdx.app.postRunnable, so initialize must run before any map is used.
 */
package app.wellaro;

import ui.text.BundleLoader;
import ui.text.DefaultBundles;
import ui.text.GameEngine;
import ui.text.NetworkUtils;
import ui.text.StringUtils;
import ui.text.ThrottleTimer;
import ui.text.DialogButton;
import analytics.AnalyticsManager;
import config.Settings;
import platform.PlatformInfo;
import util.AppUtils;
import util.DebugLog;
import util.Prefs;

import android.content.Context;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.net.NetJavaImpl;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.remoteConfig.RemoteConfigManager;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONException;
import org.json.JSONObject;

import collections.EventParams;
import collections.FloatMap;
import collections.StringList;
import collections.StringStore;

public class AssetBundleManager {

    /**
     * Bundle name to the view id to switch to once that bundle has been downloaded.
     * requestBundleWithView stores the first id for a name and keeps it; downloadBundle reads it
     * after a successful unzip and removes it.
     */
    public static FloatMap bundleViewIds = new FloatMap();
    /**
     * Bundle name to the view that was active when the download was requested. After a successful
     * unzip it is released and removed on the GL thread before the recorded view id is shown.
     */
    public static FloatMap viewHandlers = new FloatMap();

    /**
     * Existence cache for packaged files, keyed by path. needsDownloadWithJson only ever stores
     * TRUE here and clears the whole cache once it holds more than 150 entries; getAssetFile reads
     * it.
     */
    public static EventParams fileExistsCache;
    /**
     * Every bundle name the app knows about, taken from GameEngine. addToBundleHistory and
     * addToDeleteBuffer ignore names that are not in this array, and preloadInBackground walks it
     * with ".zip" stripped.
     */
    public static String[] bundleNames;
    public static String[] bundleNamesExtra;
    /**
     * Legacy key. Outside cloud mode, initialize copies its value to preloadedDoubleBufferKey and
     * then removes it.
     */
    public static String preloadedBundlesKey = "preloaded_assets_bundles";
    /**
     * Holds the saved bundle list as "name,checksum,marker" entries joined by '|', which
     * loadPreloadedBundles parses back.
     */
    public static String preloadedDoubleBufferKey = "preloaded_assets_bundles_double_buffer";
    /**
     * Preference key for bundleHistory, saved as a comma list with no brackets or spaces.
     */
    public static String historyKey = "background_preloaded_bundles_history";
    public static StringList unusedBundles = new StringList();
    /**
     * Ordered bundle paths that use '/' separators. Their order is the chain order used by
     * buildBundleDependencies and updateMarkers, and addPriorityBundles can append to it at
     * runtime.
     */
    public static String[] defaultBundles;
    /**
     * Placed before defaultBundles when buildBundleDependencies builds the dependency order, and
     * searched second by getBundleNameForPath.
     */
    public static String[] defaultBundlesList;
    public static String pendingSceneName = "";
    /**
     * Set false by initialize and set back true by verifyChecksums, either when it finishes or
     * when it returns early. preloadInBackground waits for this flag before it starts.
     */
    public static boolean ready = true;
    /**
     * Three single-thread executors, all recreated by initialize. bundleExecutor deletes files,
     * chainExecutor runs one downloadChain at a time, and accessExecutor keeps access-buffer
     * updates and trims in request order.
     */
    public static ExecutorService bundleExecutor;
    public static ExecutorService chainExecutor;
    public static ExecutorService accessExecutor;
    public static boolean initialized = false;
    /**
     * Number of following bundles listed as dependencies for each bundle in
     * buildBundleDependencies.
     */
    public static int chainDepth = 10;
    public static int maxDownloadSize = 250; // Maximum size of the download buffer in MB.
    public static int maxDownloadSizeView = 250; // Maximum size of the download buffer in MB when PlatformInfo.isTablet() is true.
    public static int maxAccessSize = 150;// Maximum size of the access buffer in MB.
    public static int maxAccessSizeView = 150;// Maximum size of the access buffer in MB when PlatformInfo.isTablet() is true.
    /**
     * Order matters here. updateAccessBuffer moves a requested bundle to the end, so index 0 is
     * the least recently requested bundle and deleteExcessAccessBundles removes it first.
     */
    public static StringList accessBufferSet; // bundles stored in access buffer
    public static StringList deleteBuffer; // delete bundles stored here which are deleted from the access buffer
    public static StringList accessBuffer;
    /**
     * Bundles that setMarker always pins at "-999". initialize replaces this map with the one from
     * GameEngine.
     */
    public static EventParams reservedBundles = new EventParams();
    /**
     * When this is not -1, the next requestBundle for a bundle that is not yet preloaded passes
     * this view id and the current view along, then resets it to -1.
     */
    public static int pendingPriority = -1;
    /**
     * Marker value at which updateMarkers deletes a bundle. With 3, a bundle left outside the
     * chain and the access buffer on three marker updates in a row is deleted.
     */
    public static int maxMarkerCount = 3;
    /**
     * Bundles whose extraction or download is in flight. preloadBundleWithInfo sets an entry
     * before doing any work, so a second call does not start a second download; success and every
     * failure path clear it again.
     */
    public static FloatMap preloadingMap;
    /**
     * Bundle name to the checksum of its extracted content. Having a key here is the whole test
     * isPreloaded uses, and the map is saved together with markerMap.
     */
    public static StringStore checksumMap;
    /**
     * Maps "name.zip" to an array of the "name.zip" entries that follow it, as built by
     * buildBundleDependencies.
     */
    public static FloatMap bundleDependencies;
    /**
     * Bundle name to its marker string. "-999" pins a bundle; any other value is a count that
     * updateMarkers increases.
     */
    public static StringStore markerMap;
    /**
     * Bundles that a foreground caller is waiting on. downloadBundle switches to the view for
     * these bundles, and reports a failure if the download ends without being handled.
     */
    public static FloatMap unzipPendingMap;
    public static NetJavaImpl netClient;
    /**
     * Bundle name to the BundleLoader of its active download. preloadBundleWithInfo uses it to
     * move a download to the foreground, and cancelLoaders uses it to hide progress.
     */
    public static FloatMap loaderMap;
    /**
     * Checksums of the bundles shipped inside the app, read from default_assets_bundles_list.txt.
     * When a registered checksum equals this value, the packaged copy is current, so the extracted
     * folder is deleted and getAssetFile serves the internal file instead.
     */
    public static FloatMap expectedChecksums;
    /**
     * Names whose downloadChain job is queued or running. requestBundle checks it both before
     * queuing a job and inside the job, so the same chain is not run twice.
     */
    public static FloatMap chainInProgress;
    /**
     * Server-reported byte sizes keyed by "name.zip". fetchBundleSizes fills it, and updateMarkers
     * needs it to be non-empty before it ages any markers.
     */
    public static EventParams bundleSizes = new EventParams();
    /**
     * The last bundle handled by updateAccessBuffer. A new request for this same bundle skips the
     * marker update and the reordering of the access buffer.
     */
    public static String currentBundle;
    /**
     * Set false while a download error is being shown, so only one error dialog appears at a time.
     * It is set back to true on the GL thread, or right away when the menu view is already
     * showing.
     */
    public static boolean canShowError = true;
    public static boolean debugEnabled = false;
    /**
     * Bundles that have been preloaded at some point, limited to names found in bundleNames and
     * saved under historyKey. preloadInBackground preloads every known bundle that is missing from
     * this list.
     */
    public static StringList bundleHistory;
    /**
     * In-memory order of bundles added at runtime. updateMarkers extends the chain with it after
     * defaultBundles, and getBundleNameForPath searches it last.
     */
    public static StringList bundleHistoryOrder = new StringList();
    /**
     * Created only in reset. requestBundleSizes hands size fetches to it when it is called from
     * the GL thread.
     */
    public static ExecutorService glThreadExecutor;
    /**
     * Last checksum JSON received by verifyChecksums, stored as a string.
     */
    public static String serverJson = null;


    public static void cleanupAccessBuffer() {
        // The trim runs asynchronously on accessExecutor, so the buffer may still be over its
        // limit when this call returns.
        deleteExcessAccessBundles();
    }

    public static FloatMap getExpectedChecksums() {
        return expectedChecksums;
    }

    public static void removeBundleChecksum(String bundlePackageName) {
        // Removes the registration so isPreloaded becomes false. A "-999" marker is kept, so the
        // bundle stays pinned.
        unmarkBundle(bundlePackageName);
    }

    public static void queueForDeletion(String packageName) {
        // Only names found in bundleNames are added, and a name already in the buffer is not added
        // twice.
        addToDeleteBuffer(packageName);
    }

    public static FloatMap getChainInProgress() {
        return chainInProgress;
    }

    public static void deleteBundle(final String bundlePackageName) {

        // Deletes the extracted folder of a bundle, turning every '_' in the package name into '/'
        // (Scene_Level1 becomes Scene/Level1). The bundle then stays registered only if its stored
        // checksum equals the shipped expected checksum, so that lookups fall back to the packaged
        // copy; otherwise it is unmarked. Saving the list and queuing the name in the delete
        // buffer are posted to the GL thread.
        try {
            long time = System.currentTimeMillis();
            String bundlePackagePath = bundlePackageName.replace("_", "/");
            FileHandle bundle = Gdx.files.local("assets_bundles_extracted/" + bundlePackagePath);
            int counter = 0;
            // Makes up to ten delete attempts with a short sleep before each, and stops as soon as
            // the folder no longer exists.
            while (bundle.exists() && counter < 10) {
                counter++;
                NetworkUtils.sleep(5);
                if (DebugLog.enabled) {
                    System.out.println("[ABM-E] Deleting: " + bundlePackageName);
                }
                bundle.deleteDirectory();
            }
            long timeTaken = System.currentTimeMillis() - time;
            if (DebugLog.enabled) {
                System.out.println("[ABM-E] Deletion: Took " + (timeTaken) + " For Bundle " + bundlePackageName);
            }

            try {
                // A null stored checksum makes this call throw; the catch then unmarks the bundle
                // as well. A missing expected checksum compares unequal and also unmarks it.
                if (!checksumMap.get(bundlePackageName).equals(expectedChecksums.get(bundlePackageName))) {
                    unmarkBundle(bundlePackageName);
                }
            } catch (Exception e) {
                unmarkBundle(bundlePackageName);
            }

            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    AssetBundleManager.savePreloadedBundleChecksums();
                    AssetBundleManager.queueForDeletion(bundlePackageName);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    public static float measureBundleSizes(StringList bundleList, EventParams bundleSizes) {
        // Reads folder sizes from disk, while totalBundleSizes only adds up sizes that are already
        // cached.
        return calculateBundleSizes(bundleList, bundleSizes);
    }

    public static float getAccessBufferLimit() {
        return getMaxAccessBufferSize();
    }

    public static float totalBundleSizes(StringList bundleList, EventParams bundleSizes) {
        return sumBundleSizes(bundleList, bundleSizes);
    }

    /**
     * @param currentBundle bundle name
     * @return true if the bundle is already preloaded or was extracted from a local copy
     */
    public static boolean preloadBundle(final String currentBundle, boolean silentlyGetInternet, boolean forAll) {
        // Passes a null JSON value, so downloadBundle asks the server for the url, checksum and
        // size itself. silentlyGetInternet selects a background download, and forAll runs the
        // download on a new thread.
        return preloadBundleWithInfo(currentBundle, silentlyGetInternet, forAll, null);
    }

    public static boolean preloadBundleWithInfo(final String nextBundle, boolean silentlyGetInternet, boolean forAll, JsonValue jsonValue) {
        // Turns "Scene/Level1.zip" into the path "Scene/Level1" and the key "Scene_Level1". It
        // then tries, in order: already registered, already in flight, a zip shipped in the
        // package, a zip left in local storage, and finally a download. It returns true only for
        // the first case or for a local extraction; a download it starts returns false even if
        // that download succeeds.
        if (!isInitialized()) initialize(false);
        final String nextSceneName = nextBundle.replace(".zip", "");
        final String bundleName = nextSceneName.replace("/", "_");
        try {
            if (isPreloaded(bundleName)) {
                if (DebugLog.enabled) {
                    System.out.println("[ABM-E] Asset Bundle already preloaded:" + bundleName);
                }
                return true;
            }

            // A download is already in flight. A foreground request marks the bundle in
            // unzipPendingMap, so downloadBundle switches the view or reports the failure, and
            // moves the bundle's loader to the foreground; no second download is started.
            if (preloadingMap.containsKey(bundleName)) {
                if (!silentlyGetInternet) {
                    unzipPendingMap.put(bundleName, bundleName);
                    BundleLoader loader = (BundleLoader) loaderMap.get(bundleName);
                    if (loader != null) loader.setInBackground(bundleName, false);
                    if (DebugLog.enabled) System.out.println("[ABM-E] Preloading on foregroud:" + bundleName);
                }

                if (DebugLog.enabled) {
                    System.out.println("[ABM-E] Asset Bundle already preloading:" + bundleName);
                }
                return false;
            } else {
                if (DebugLog.enabled) {
                    System.out.println("[ABM-E] Preloading Asset bundle:" + bundleName);
                }
                // The flag is set before any file work, so concurrent callers take the in-flight
                // branch above instead of starting their own download.
                markPreloading(bundleName, "");
            }

            final FileHandle internalAssetFile = Gdx.files.internal("assets_bundles/" + nextSceneName + ".zip");

            if (internalAssetFile.exists()) {// bundle shipped with the app
                if (DebugLog.enabled) {
                    System.out.println("[ABM-E] Asset bundle found in internal storage: " + nextSceneName);
                }
                if (!isPreloaded(bundleName)) {
                    // A shipped bundle is registered with an empty checksum. If the unzip fails,
                    // the code carries on to the local and remote sources.
                    if (unzip(internalAssetFile, Gdx.files.getLocalStoragePath() + File.separator + "assets_bundles_extracted" + File.separator)) {
                        onBundleExtracted(bundleName, "");
                        onBundlePreloaded(bundleName);
                        return true;
                    } else {
                        if (DebugLog.enabled) {
                            System.out.println("[ABM-E] Asset bundle unzip failed: " + nextSceneName);
                        }
                    }
                }
            }

            // A zip left by an earlier download is extracted and then deleted. If the extraction
            // fails, the zip is deleted anyway so the next step downloads a fresh copy.
            final FileHandle assetFile = Gdx.files.local("assets_bundles/" + nextSceneName + ".zip");

            if (assetFile.exists()) {// bundle already in local storage
                if (DebugLog.enabled) {
                    System.out.println("[ABM-E] Asset bundle found in local storage: " + nextSceneName);
                }
                if (!isPreloaded(bundleName)) {
                    if (unzip(assetFile, Gdx.files.getLocalStoragePath() + File.separator + "assets_bundles_extracted" + File.separator)) {
                        onBundleExtracted(bundleName, "");
                        onBundlePreloaded(bundleName);
                        assetFile.delete();
                        return true;
                    }
                }

                if (DebugLog.enabled) {
                    System.out.println("[ABM-E] Asset bundle unzip failed, deleting...: " + nextSceneName);
                }
                assetFile.delete();
            }

            // With forAll set, the download and the preloaded notification run on a new thread and
            // this call returns false at once. Without it, downloadBundle blocks the caller for
            // all of its retries.
            if (forAll) {
                final boolean finalSilentlyGetInternet = silentlyGetInternet;
                final JsonValue finalJsonValue = jsonValue;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        downloadBundleNow(nextSceneName, bundleName, finalSilentlyGetInternet, finalJsonValue);
                        notifyBundlePreloaded(bundleName);
                    }
                }).start();
            } else {
                downloadBundle(nextSceneName, bundleName, silentlyGetInternet, jsonValue);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static float calculateBundleSizes(StringList bundleList, EventParams bundleSizes) {
        // Walks the extracted folder of each named bundle, turning '_' into '/'. On Android the
        // folder is under the app files directory, elsewhere it is under Gdx local storage. It
        // stores each byte size in bundleSizes and returns the total in MB. The loop runs over a
        // copy of the list and skips empty names; an exception stops the loop but still returns
        // what was added up so far.
        long time = System.currentTimeMillis();
        long accessBufferTotalSize = 0;
        try {
            StringList bundleListTemp = new StringList(bundleList);

            for (int i = 0; i < bundleListTemp.size(); i++) {

                String sceneName = (String) bundleListTemp.get(i);

                if (sceneName.isEmpty()) continue;

                String bundlePackagePath = "assets_bundles_extracted/" + sceneName.replace("_", "/");

                long size = getFolderSize(NetworkUtils.isAndroid() ? new File(((Context) ExtensionManager.activity).getFilesDir(), bundlePackagePath) :
                        Gdx.files.local(bundlePackagePath).file());
                accessBufferTotalSize += size;
                bundleSizes.put(sceneName, size);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        long total = System.currentTimeMillis() - time;
        if (DebugLog.enabled) {
            System.out.println("[ABM-E] access buffer size calculation took " + (total));
        }
        return Float.parseFloat(ExtensionManager.bytesToMB(accessBufferTotalSize));
    }

    public static FileHandle getAssetFile(String assetPath) {
        // An extracted copy is used only when its bundle is registered and its checksum differs
        // from the shipped expected checksum, or when that comparison throws. Otherwise the
        // packaged internal file is used if it exists. Example: Scene/Level1/bg.png in bundle
        // Scene_Level1, registered as abc while the shipped checksum is def, resolves to
        // assets_bundles_extracted/Scene/Level1/bg.png if that file exists.
        if (!isInitialized()) initialize(false);
        String sceneName = getBundleNameForPath(assetPath);
        FileHandle fileHandle = null;
        if (sceneName != null && isPreloaded(sceneName)) {
            try {
                if (!((String) checksumMap.get(sceneName)).equals(expectedChecksums.get(sceneName))) {
                    fileHandle = Gdx.files.local("assets_bundles_extracted/" + assetPath);
                    if (fileHandle.exists()) {
                        return fileHandle;
                    }
                }
            } catch (Exception e) {
                fileHandle = Gdx.files.local("assets_bundles_extracted/" + assetPath);
                if (fileHandle.exists()) {
                    return fileHandle;
                }
            }
        }

        fileHandle = Gdx.files.internal(assetPath);
        // The cached TRUE entries come from needsDownloadWithJson. Paths that are not cached fall
        // back to checking exists() directly.
        Boolean fileHandlePath = (Boolean) fileExistsCache.getOrDefault(fileHandle.path(), fileHandle.exists());

        if (fileHandlePath) {
            return fileHandle;
        }

        // Last fallback. The handle may point to a file that does not exist.
        return Gdx.files.local("assets_bundles_extracted/" + assetPath);
    }

    public static void clearPreloading(String sceneName) {
        preloadingMap.remove(sceneName);
    }

    public static void removeBundleAndSave(final String nextSceneName) {
        // Unmarks the bundle, then writes the list rebuilt from checksumMap as
        // "name,checksum,marker" entries joined by '|', where a missing marker counts as "0".
        // Example: A registered as c1 with marker 2 and B registered as c2 gives "A,c1,2|B,c2,0".
        // An empty map is saved as an empty string.
        unmarkBundle(nextSceneName);
        StringStore checksumMapTemp = checksumMap;

        Object[] bundleArray = checksumMapTemp.keys();
        final Object[] bundleValues = checksumMapTemp.values();
        String nameChecksumString = "";


        for (int i = 0; i < bundleArray.length; i++) {
            // If there are fewer values than keys, the checksum for the extra keys is written as
            // empty.
            String checksum = (i < bundleValues.length) ? bundleValues[i].toString() : "";
            String marker = (String) markerMap.getOrDefault(bundleArray[i].toString(), "0");
            nameChecksumString += bundleArray[i] + "," + checksum + "," + marker + "|";
        }

        if (nameChecksumString.length() == 0) {
            writePref(preloadedDoubleBufferKey, "");
        } else {
            // Removes the trailing '|' that the loop added after the last entry.
            writePref(preloadedDoubleBufferKey, nameChecksumString.substring(0, nameChecksumString.length() - 1));
        }
    }

    public static void savePreloadedBundleChecksums() {
        // Uses the same entry format as removeBundleAndSave, but puts '|' only between entries, so
        // no trailing separator has to be removed.
        Object[] bundleArray = checksumMap.keys();
        String bundleString = "";

        for (int i = 0; i < bundleArray.length; i++) {
            String name = (String) bundleArray[i];
            String count = (String) markerMap.getOrDefault(name, "0");
            String checksumValue = (String) checksumMap.get(name);
            bundleString += name + "," + checksumValue + "," + count;

            if (i != bundleArray.length - 1) bundleString += "|";
        }

        writePref(preloadedDoubleBufferKey, bundleString);
    }

    public static boolean needsDownload(String assetPath) {
        return needsDownloadWithInfo(assetPath, null);
    }

    public static boolean needsDownloadWithInfo(String assetPath, HashMap p0) {
        // p0 is optional. When it is given, it receives "fileNotFound" = "true" if the asset
        // belongs to no bundle and is not packaged either.
        return needsDownloadWithJson(assetPath, p0, null);
    }

    public static boolean needsDownloadWithJson(String assetPath, HashMap p0, JsonValue jsonValue) {
        // Returns true when the caller must wait. For a path inside a bundle this is the answer
        // from requestBundle, which is true only when a download was started. Paths that belong to
        // no bundle, or for which Flag.isIgnored is true, are checked among the packaged assets: a
        // packaged file is cached and returns false, and a missing one returns true.
        if (!isInitialized()) initialize(false);
        String sceneName = getBundleNameForPath(assetPath);

        if (sceneName != null && !Flag.isIgnored(assetPath)) {
            return requestBundle(sceneName, jsonValue);
        }

        FileHandle assetInternal = Gdx.files.internal(assetPath);
        if (assetInternal.exists()) {
            // The cache is cleared all at once instead of evicting entries one by one, which keeps
            // it at no more than about 150 entries.
            if (fileExistsCache.size() > 150) {
                fileExistsCache.clear();
            }
            fileExistsCache.put(assetInternal.path(), Boolean.TRUE);
            return false;
        } else {
            if (DebugLog.enabled)
                System.out.println("[ABM-E] This file is missing from bundles please add it: " + assetPath);
            if (p0 != null) p0.put("fileNotFound", "true");
            return true;
        }
    }

    /**
     * @return true if the bundle was not preloaded and a download was requested
     */
    public static boolean requestBundle(final String nextSceneName, JsonValue jsonValue) {
        // Records the access first; this runs asynchronously on accessExecutor and may age
        // markers. After that, a bundle that is not preloaded gets a foreground download and a
        // chain job, and the method returns true. A bundle that is already preloaded only gets a
        // chain job and the method returns false.
        updateAccessBuffer(nextSceneName);

        // Handles a bundle that is still registered while its folder is gone. The registration is
        // dropped unless the stored checksum equals the shipped one. The folder name keeps the
        // first '_' after "Scene": Scene_Level_2 is checked as Scene_Level/2.
        if (!Gdx.files.local("assets_bundles_extracted/" + nextSceneName.replace("_", "/").replace("Scene/", "Scene_")).exists() && isPreloaded(nextSceneName)) {
            if (expectedChecksums.containsKey(nextSceneName)) {
                try {
                    if (!((String) checksumMap.get(nextSceneName)).equals(expectedChecksums.get(nextSceneName))) {
                        removeBundleAndSave(nextSceneName);
                    }
                } catch (Exception e) {
                    removeBundleAndSave(nextSceneName);
                }
            } else {
                removeBundleAndSave(nextSceneName);
            }
        }

        if (!isPreloaded(nextSceneName)) {
            if (pendingPriority != -1) {
                requestBundleWithView(nextSceneName, pendingPriority, GameEngine.instance.getCurrentView(), true, jsonValue);
                pendingPriority = -1;
                GameEngine.instance.clearPendingView();
            } else {
                requestBundleWithView(nextSceneName, -1, null, true, jsonValue);
            }

            // The duplicate check is done here and again inside the job, because the job runs
            // later on chainExecutor and another request may have marked the same chain in the
            // meantime.
            if (chainInProgress.containsKey(nextSceneName)) {
                if (DebugLog.enabled) {
                    System.out.println("[ABM-E]-[DOUBLE_BUFFER] skipping chained download since its already in progress");
                }
                return false;
            }
            chainExecutor.submit(
                    new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (chainInProgress.containsKey(nextSceneName)) {
                                    if (DebugLog.enabled) {
                                        System.out.println("[ABM-E]-[DOUBLE_BUFFER] skipping chained download since its already in progress");
                                    }
                                    return;
                                }
                                chainInProgress.put(nextSceneName, "");
                                AssetBundleManager.downloadChainFor(nextSceneName);
                                chainInProgress.remove(nextSceneName);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
            );
            return true;
        }

        // The bundle is already present; the following bundles are still chained, but the caller
        // does not need to wait.
        if (chainInProgress.containsKey(nextSceneName)) {
            if (DebugLog.enabled) {
                System.out.println("[ABM-E]-[DOUBLE_BUFFER] skipping chained download since its already in progress");
            }
            return false;
        }

        chainExecutor.submit(
                new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (chainInProgress.containsKey(nextSceneName)) {
                                if (DebugLog.enabled) {
                                    System.out.println("[ABM-E]-[DOUBLE_BUFFER] skipping chained download since its already in progress");
                                }
                                return;
                            }
                            chainInProgress.put(nextSceneName, "");
                            AssetBundleManager.downloadChainFor(nextSceneName);
                            chainInProgress.remove(nextSceneName);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
        );
        return false;
    }

    public static void startInitialPreload() {
        // Runs only when no access buffer has been saved. It preloads and chains from the last
        // accessed bundle, or from the first default bundle when none has been recorded.
        // preloadAsync runs on its own thread, but downloadChain blocks the thread that calls this
        // method.
        if (readPref("access_buffer", "").equals("")) {
            if (Prefs.get("lastAccessBundle", "").equals("")) {
                // No bundle accessed yet, start from the first default bundle
                preloadAsync(defaultBundles[0].replace("/", "_"));
                downloadChain(defaultBundles[0].replace("/", "_"));

            } else {
                preloadAsync(Prefs.get("lastAccessBundle", ""));
                downloadChain(Prefs.get("lastAccessBundle", ""));
            }
        }
    }

    public static void startInitialPreloadNow() {
        startInitialPreload();
    }

    public static void buildBundleDependencies(final String skipName) {
        // Joins defaultBundlesList and then defaultBundles into one order, and maps each
        // "name.zip" to up to chainDepth of the entries that follow it. Example with chainDepth 2
        // and the order A, B/C, D: A.zip -> [B_C.zip, D.zip], B_C.zip -> [D.zip], D.zip -> [].
        // Names that contain skipName get no entry of their own but can still appear in other
        // lists; a null skipName skips nothing.
        String[] tempDList = new String[defaultBundles.length + defaultBundlesList.length];

        ArrayList bundlesOrdered = new ArrayList();
        bundlesOrdered.addAll(Arrays.asList(defaultBundlesList));
        bundlesOrdered.addAll(Arrays.asList(defaultBundles));

        tempDList = (String[]) bundlesOrdered.toArray(tempDList);


        for (int i = 0; i < tempDList.length; i++) {
            String mainSceneName = tempDList[i].replace("/", "_");
            // The array length is the smaller of chainDepth and the number of entries left, so the
            // inner loop fills it exactly before it reaches the end of the list.
            String[] dependencies = new String[chainDepth > (tempDList.length - i - 1) ? (tempDList.length - i - 1) : chainDepth];
            for (int j = 1; j <= chainDepth; j++) {
                int currentIndex = i + j;

                if (currentIndex >= tempDList.length) {
                    break;
                }
                try {
                    dependencies[j - 1] = (tempDList[currentIndex].replace("/", "_") + ".zip").intern();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (skipName == null || !mainSceneName.contains(skipName)) {
                bundleDependencies.put((mainSceneName + ".zip").intern(), dependencies);
            }
            if (i >= tempDList.length) {
                return;
            }
        }
    }

    public static void fetchBundleSizesNow(boolean forPreloading, boolean forAccessBuffer, Runnable onComplete) {
        fetchBundleSizes(forPreloading, forAccessBuffer, onComplete);
    }

    public static void onBundleExtracted(final String bundlePackageName, final String checksum) {
        // Successfully assets_bundles data is added to assets_bundles_folder

        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                dequeueDeletion(bundlePackageName);
                updateBundleHistory();
                registerBundle(bundlePackageName, checksum);
                finishPreloading(bundlePackageName);
                try {
                    if (AssetBundleManager.getExpectedChecksums().containsKey(bundlePackageName) && checksum.equals(AssetBundleManager.getExpectedChecksums().get(bundlePackageName))) {
                        getBundleExecutor().execute(new Runnable() {
                            @Override
                            public void run() {
                                AssetBundleManager.deleteBundle(bundlePackageName);
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                savePreloadedState();
            }
        });

    }

    public static float getMaxAccessBufferSize() {
        // Tablets use maxAccessSizeView and other devices use maxAccessSize, both in MB.
        return PlatformInfo.isTablet() ? maxAccessSizeView : maxAccessSize;
    }

    public static StringList getAccessBuffer() {
        return accessBufferSet;
    }

    public static void updateAccessBuffer(final String nextSceneName) {
        // Runs on accessExecutor so buffer edits happen one at a time. For a bundle other than the
        // current one, a bundle that is new to the buffer and not pinned first runs updateMarkers,
        // which may delete other bundles. It is then moved to the end of the buffer and the buffer
        // is saved, with "[A, B]" stored as "A,B". currentBundle is updated in every case.
        accessExecutor.submit(new Runnable() {
            @Override
            public void run() {
                if (!nextSceneName.equals(getCurrentBundle())) {
                    try {
                        if (!getAccessBuffer().contains(nextSceneName)) {
                            // The same as "the marker is not -999": a bundle with no marker counts
                            // as not pinned.
                            if ((markerMap.containsKey(nextSceneName) && !markerMap.get(nextSceneName).equals("-999")) || !markerMap.containsKey(nextSceneName)) {
                                updateMarkers(nextSceneName);
                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Removing and then adding moves the name to the end, which keeps the list
                    // ordered from least to most recently requested.
                    getAccessBuffer().remove(nextSceneName);
                    getAccessBuffer().add(nextSceneName);
                    storePref("access_buffer", getAccessBuffer().toString().replace("[", "").replace("]", "").replace(" ", ""));

                    try {
                        System.out.println("[ABM-E]-[DOUBLE_BUFFER][UPDATE] Update Operation - Access Buffer " + getAccessBuffer());
                        StringList downloadBufferBundlesTemp;
                        try {
                            Object[] bundleArray = checksumMap.keys();
                            downloadBufferBundlesTemp = new StringList();
                            for (int i = 0; i < bundleArray.length; i++) {
                                downloadBufferBundlesTemp.add(((String) bundleArray[i]));
                            }

                            downloadBufferBundlesTemp.items.removeAll(getAccessBuffer().items);
                            System.out.println("[ABM-E]-[DOUBLE_BUFFER][UPDATE] Update Operation - Download Buffer " + downloadBufferBundlesTemp);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                    }
                }

                setCurrentBundle(nextSceneName);
            }
        });
    }

    public static void onBundlePreloaded(final String currentBundle) {
        boolean FOR_PRELOADING = true;
        if (accessBuffer != null) {
            for (int i = 0; i < accessBuffer.size(); i++) {
                if (accessBuffer.get(i) != null) {
                    PreloadCallback.notifyPreloaded(accessBuffer.get(i));
                    throw null;
                }
            }
        }

        // Fetches the sizes for the default bundles and the history order when none are cached
        // yet, which updateMarkers needs before it can age markers.
        if (bundleSizes.isEmpty()) {
            requestBundleSizes(FOR_PRELOADING, true, null);
        }
    }

    public static void storePref(String flag, String value) {
        writePref(flag, value);
    }

    public static void requestBundleWithView(final String nextSceneName, int viewId, AnimationNames activeAnimationIDs, final boolean shouldUnzip, JsonValue jsonValue) {
        // The first view id and the first view recorded for a bundle are kept. The load then runs
        // in the foreground with forAll set, so the download runs on a new thread.
        if (viewId != -1 && !bundleViewIds.containsKey(nextSceneName)) bundleViewIds.put(nextSceneName, viewId);
        if (activeAnimationIDs != null && !viewHandlers.containsKey(nextSceneName))
            viewHandlers.put(nextSceneName, activeAnimationIDs);
        loadBundleWithInfo(nextSceneName, false, true, jsonValue);
    }

    public static void addToDeleteBuffer(String flag) {
        // Only names listed in bundleNames are added, duplicates are ignored, and the buffer is
        // saved as a comma list after each addition.
        try {
            if (StringUtils.contains(bundleNames, flag) && !deleteBuffer.contains(flag)) {
                deleteBuffer.add(flag);
                writePref("delete_buffer", deleteBuffer.toString().replace("[", "").replace("]", "").replace(" ", ""));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void downloadChain(final String nextSceneName) {
        // Chains preloads from nextSceneName while the download buffer, which is the total
        // extracted MB minus the access-buffer MB measured on disk, stays under
        // getMaxDownloadBufferSize. Each chained bundle that is neither registered nor in flight
        // is downloaded in the background, and this thread is blocked for as long as that takes. A
        // bundle that is still unregistered afterwards ends the chain. Must not run on the GL
        // thread, because it waits for a runnable posted there.
        EventParams bundleSizes = new EventParams();
        float accessBufferBundlesTotalSize = calculateBundleSizes(accessBufferSet, bundleSizes);

        float assetsBundlesExtractedMB = ExtensionManager.getFolderSizeMB(ExtensionManager.getBundlesExtractedDirectory());
        float downloadBufferBundlesTotalSizeMB = assetsBundlesExtractedMB - accessBufferBundlesTotalSize;
        if (DebugLog.enabled) {
            System.out.println("[ABM-E]-[DOUBLE_BUFFER][CHAINING] access_buffer_size = " + accessBufferBundlesTotalSize + ", download_buffer_size = " + downloadBufferBundlesTotalSizeMB + " ,assets_bundles_extracted_size = " + assetsBundlesExtractedMB);
        }

        // Example: with a 250 MB limit, 300 MB extracted and a 120 MB access buffer, the download
        // buffer is 180 MB, so chaining goes on.
        if (downloadBufferBundlesTotalSizeMB >= getMaxDownloadBufferSize()) {
            DebugLog.log("[ABM-E]-[DOUBLE_BUFFER] unable to download chain..." + downloadBufferBundlesTotalSizeMB + " Download buffer Size exceed by = " + (getMaxDownloadBufferSize() - downloadBufferBundlesTotalSizeMB) + "MB ,  bundle = " + nextSceneName);
            return;
        }

        String[] chainedBundles = (String[]) bundleDependencies.get(nextSceneName + ".zip");
        if (chainedBundles != null) {
            for (String aChainedBundle : chainedBundles) {
                final String name = aChainedBundle.replace(".zip", "");


                if (!isPreloaded(name) && !isPreloading(name)) {
                    DebugLog.log("[ABM-E]  Is Preloaded " + isPreloaded(name) + " Is Preloading" + isPreloading(name));
                    boolean FOR_PRELOADING = true;
                    // loadBundle with forAll false reaches downloadBundle on this same thread, so
                    // this call returns only after all of the bundle's download attempts are done.
                    loadBundle(name, FOR_PRELOADING, false);


                    float nextBundleSize = ExtensionManager.getFolderSizeMB(ExtensionManager.getBundlesExtractedDirectory()) - accessBufferBundlesTotalSize;
                    if (nextBundleSize >= getMaxDownloadBufferSize()) {
                        DebugLog.log("[ABM-E] max directory size exceeded " + nextBundleSize + " Diff = " + (getMaxDownloadBufferSize() - nextBundleSize));
                        return;
                    }


                    // The check runs on the GL thread, after the registration that
                    // onBundleExtracted posted there earlier, because posted runnables run in
                    // order. One-element arrays let the runnable send its results back to this
                    // thread.
                    final boolean[] downloadComplete = {false};
                    final boolean[] isInterrupted = {false};
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            if (!AssetBundleManager.isPreloaded(name)) {
                                DebugLog.log("[ABM-E]-[DOUBLE_BUFFER] Chained Bundle download interrupted.." + name);
                                isInterrupted[0] = true;
                            }
                            downloadComplete[0] = true;
                        }
                    });

                    // Polls every 2 ms until the GL thread has run the check.
                    while (!downloadComplete[0]) {
                        try {
                            Thread.sleep(2);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    if (isInterrupted[0]) {
                        return;
                    }
                }
            }

            float nextBundleSize = ExtensionManager.getFolderSizeMB(ExtensionManager.getBundlesExtractedDirectory()) - accessBufferBundlesTotalSize;
            if (nextBundleSize < getMaxDownloadBufferSize() && chainedBundles.length > 1) {
                // Continues from the last bundle of this chain when space is left, so chains
                // longer than chainDepth are still followed until the buffer is full.
                downloadChain(chainedBundles[chainedBundles.length - 1].replace(".zip", ""));
            }
        }
    }

    /**
     * Adds a bundle to the history order and refreshes the bundle sizes.
     */
    public static void addToBundleHistoryOrder(String currentActiveBundle) {
        // Refreshes sizes for the history order only, not for the default bundles. On the GL
        // thread the fetch is handed to glThreadExecutor.
        bundleHistoryOrder.add(currentActiveBundle);
        requestBundleSizes(false, true, null);

    }

    public static void downloadBundle(String bundleName, final String sceneName, boolean silentlyGetInternet, JsonValue jsonValue) {
        // Blocking download with up to three attempts, three seconds apart. bundleName is the
        // slash path and sceneName is the underscore key. Metadata (url, checksum, filesize and
        // optional dependencies) comes from jsonValue or from a POST to the asset server.
        // Dependencies are preloaded first, then the zip is downloaded and its MD5 checked, and it
        // is unzipped, registered and, for a waiting caller, followed by a switch to the recorded
        // view. status holds the outcome, which is passed on when a pending foreground request is
        // left unhandled.
        int MAX_RETRIES = 3;
        boolean unzipHandled = false;
        String status;
        retryLoop:
        while (true) {
            // Reached after the third attempt runs out without a break. status stays empty.
            if (MAX_RETRIES <= 0) {
                status = "";
                break;
            }
            try {
                // Without a connection (and outside cloud mode), each attempt only waits and tries
                // again; the last attempt reports reason 3 for foreground requests.
                if (!NetworkUtils.isCloudMode() && !AppUtils.isInternetConnected()) {
                    if (MAX_RETRIES <= 1) {
                        if (DebugLog.enabled) {
                            System.out.println("[ABM-E] Max tries over..no internet" + sceneName + " is On bg " + silentlyGetInternet + " TID " + Thread.currentThread().getId());
                        }

                        if (!silentlyGetInternet) {
                            onDownloadFailed(sceneName, 3, "");
                        }

                        clearPreloading(sceneName);

                        status = "noInternet";
                        break;
                    }
                } else {
                    String response;
                    JsonValue val;

                    if (jsonValue == null) {
                        // Outside cloud mode the default query parameters replace the packageName
                        // parameter. In cloud mode the app version and GameEngine's extra
                        // parameters are appended instead. Both add the bundle name with ".zip".
                        String urlParameters = "&packageName=" + getPackageName();
                        if (!NetworkUtils.isCloudMode()) {
                            urlParameters = AppUtils.buildQuery(AppUtils.getDefaultParams(true));
                        } else {
                            urlParameters = urlParameters + "&appVersion=" + AppUtils.getAppVersion();
                            HashMap<String, String> extraParams = GameEngine.instance.getExtraServerParams();
                            if (extraParams != null) {
                                for (Map.Entry<String, String> entry : extraParams.entrySet()) {
                                    urlParameters += "&" + entry.getKey() + "=" + entry.getValue();
                                }
                            }
                        }
                        //For Server getting Bundle Name
                        urlParameters += "&bundleName=" + bundleName + ".zip";


                        int timeOut = Settings.getInstance().getTimeout();


                        if (DebugLog.enabled) {
                            System.out.println("[ABM-E] " + bundleName + " :: Contacting Server: https://assets.example/RemoteAssets/getAssetBundle.php");
                        }

                        if (DebugLog.enabled) {
                            System.out.println("[ABM-E] Waiting For Server Response.. timeout is " + timeOut + "ms");
                        }

                        long startTime = NetworkUtils.currentTimeMillis();
                        NetworkUtils networkUtils = new NetworkUtils();

                        response = networkUtils.post("https://assets.example/RemoteAssets/getAssetBundle.php", urlParameters, timeOut);
                        // A null response leaves val null, so this attempt only goes through the
                        // retry check below.
                        val = (response != null) ? new JsonReader().parse(response) : null;


                        long timeTaken = NetworkUtils.currentTimeMillis() - startTime;
                        if (DebugLog.enabled) {
                            System.out.println("[ABM-E] " + bundleName + " server Response timeTaken: " + timeTaken);
                        }

                        if (DebugLog.enabled) {
                            System.out.println("[ABM-E] RESPONSE: " + response);
                        }

                    } else {
                        val = jsonValue;
                        response = null;
                    }

                    if (val != null) {
                        String downloadUrl = val.getString("url");
                        String assetChecksum = val.getString("checksum");
                        long fileSize = val.getLong("filesize");

                        // Each dependency is preloaded synchronously. Any false result aborts this
                        // download with an empty status and no further attempts.
                        if (val.has("dependencies")) {

                            JsonValue dependencies = val.get("dependencies");
                            for (int i = 0; i < dependencies.size; i++) {
                                String dependencyName = dependencies.getString(i);
                                boolean success = preloadBundle(dependencyName, silentlyGetInternet, false);

                                if (!success) {
                                    if (DebugLog.enabled) {
                                        System.out.println("[ABM-E] Dependency not preloaded: " + dependencyName);
                                    }
                                    clearPreloading(sceneName);
                                    status = "";
                                    break retryLoop;
                                }
                            }
                        }


                        BundleLoader bundleLoader = new BundleLoader(1);

                        if (!silentlyGetInternet) {
                            bundleLoader.mode = 3;
                        }

                        // Registered here so preloadBundleWithInfo can move this download to the
                        // foreground and cancelLoaders can hide its progress.
                        loaderMap.put(sceneName, bundleLoader);

                        bundleLoader.download(bundleName, downloadUrl, Gdx.files.local("assets_bundles/" + bundleName + ".zip"), fileSize, silentlyGetInternet);
                        boolean checksumMatches;

                        final FileHandle assetFile = Gdx.files.local("assets_bundles/" + bundleName + ".zip");
                        try {
                            // md5Checksum returns "" when reading fails, so a missing or
                            // unreadable file counts as a mismatch.
                            checksumMatches = md5Checksum(assetFile).equals(assetChecksum);
                        } catch (GdxRuntimeException e) {
                            e.printStackTrace();
                            checksumMatches = false;
                        }
                        // On a mismatch the file is deleted in the background and the in-flight
                        // flag is cleared. There is no break, so the retry check below decides
                        // whether another attempt follows.
                        if (!checksumMatches) {
                            if (DebugLog.enabled) {
                                System.out.println("[ABM-E] Incorrect bundle checksum: " + md5Checksum(assetFile) + " :" + bundleName);
                            }

                            deleteFileWithRetries(assetFile);
                            clearPreloading(sceneName);
                        } else if (assetFile.exists()) {
                            if (DebugLog.enabled) {
                                System.out.println("[ABM-E] Asset bundle found in remote storage: " + bundleName);
                            }

                            if (unzip(assetFile, Gdx.files.getLocalStoragePath() + "assets_bundles_extracted/")) {
                                onBundleExtracted(sceneName, assetChecksum);
                                onBundlePreloaded(sceneName);
                                deleteFileWithRetries(assetFile);

                                // No view was recorded for this bundle, so there is no view to
                                // switch to and the download ends as handled.
                                if (bundleViewIds.get(sceneName) == null) {
                                    status = "noViewToSet";
                                    break;
                                }
                                final int viewId = (Integer) bundleViewIds.get(sceneName);
                                // The view is switched only for a foreground request, or for a
                                // background one that a foreground caller later joined through
                                // unzipPendingMap.
                                if (viewId != -1 && (!silentlyGetInternet || unzipPendingMap.containsKey(sceneName))) {
                                    //re-initialize views
                                    if (DebugLog.enabled) {
                                        System.out.println("[ABM-E] Setting gameView:" + viewId);
                                    }
                                    GameEngine.instance.hideLoadingScreen();

                                    // On the GL thread: releases the view that was active, hides
                                    // the progress of every loader, forgets this bundle's loader,
                                    // and then shows the recorded view.
                                    Gdx.app.postRunnable(new Runnable() {
                                        @Override
                                        public void run() {
                                            AnimationNames view = (AnimationNames) getViewHandlers().get(sceneName);

                                            try {
                                                if (view != null) view.release();
                                                getViewHandlers().remove(sceneName);
                                                cancelLoadersFor("");
                                                getLoaderMap().remove(sceneName);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            GameEngine.instance.setGameView(viewId);
                                        }
                                    });
                                }
                                // Marking the result handled keeps the pending-failure block at
                                // the end from reporting a failure after this success.
                                unzipHandled = true;
                                unzipPendingMap.remove(sceneName);
                                bundleViewIds.remove(sceneName);
                                status = "unzipSuccess";
                            } else {
                                unzipHandled = true;
                                deleteFileWithRetries(assetFile);
                                clearPreloading(sceneName);

                                if (DebugLog.enabled) {
                                    System.out.println("[ABM-E] unzip failed.." + sceneName + " is On bg " + silentlyGetInternet);
                                }

                                if (!silentlyGetInternet) {
                                    onDownloadFailed(sceneName, 1, "");
                                }
                                loaderMap.remove(sceneName);
                                status = "unzipFailed";
                            }
                            break;
                        }
                    }

                    // On the last attempt with a connection but no usable result, foreground
                    // requests report reason 2 together with the server response.
                    if (MAX_RETRIES <= 1) {
                        if (DebugLog.enabled) {
                            System.out.println("[ABM-E] Max tries over..but internet is connected" + sceneName + " is On bg " + silentlyGetInternet);
                        }

                        if (!silentlyGetInternet) {
                            onDownloadFailed(sceneName, 2, "serverResponse_" + response);
                        }
                        clearPreloading(sceneName);
                        status = "triesOver";
                        break;
                    }
                }

                if (DebugLog.enabled) {
                    System.out.println("[ABM-E] Current Try " + MAX_RETRIES + " over.." + sceneName + " is On bg " + silentlyGetInternet + " TID " + Thread.currentThread().getId());
                }
                // Counts this attempt and waits 3 s before the next one.
                MAX_RETRIES--;
                NetworkUtils.sleep(3000);
            } catch (Exception e) {
                // Any exception ends the download with no further attempts. A foreground request
                // reports reason 4 and counts as handled.
                clearPreloading(sceneName);
                if (!silentlyGetInternet) {
                    onDownloadFailed(sceneName, 4, "");
                    unzipHandled = true;
                }
                e.printStackTrace();
                status = "exception";
                break;
            }
        }
        // A foreground caller is still waiting and nothing resolved its request. Its loader is
        // dropped and a failure is reported with status as details; a status of "exception"
        // selects the error dialog instead of the connection one.
        if (unzipPendingMap.containsKey(sceneName) && !unzipHandled) {
            cancelLoaders(sceneName);
            loaderMap.remove(sceneName);
            unzipPendingMap.remove(sceneName);
            onDownloadFailed(sceneName, 4, status);
        }
    }

    // Appends the given bundles that are not default bundles yet, then refreshes the bundle sizes.
    public static void addPriorityBundles(String groups) {
        // Example: defaultBundles [A, B] with groups "B,C,C,D" becomes [A, B, C, D]. The sizes of
        // the default bundles are then fetched and the chain thread is started, which only happens
        // on tablets.
        String[] bundlesOrdered = groups.split(",");

        StringList highPriorityBundles = new StringList();

        EventParams Bundles = new EventParams();
        for (int i = 0; i < defaultBundles.length; i++) {
            Bundles.put(defaultBundles[i], defaultBundles[i]);
        }

        FloatMap allReadyAdded = new FloatMap();

        for (int i = 0; i < bundlesOrdered.length; i++) {
            String bundle = bundlesOrdered[i];

            if (Bundles.get(bundle) != null)
                continue;

            if (allReadyAdded.containsKey(bundle))
                continue;

            allReadyAdded.put(bundle, 1);
            highPriorityBundles.add(bundle);

        }

        StringList tempList = new StringList();
        tempList.addArray(defaultBundles);
        if (highPriorityBundles.count() > 0) {
            tempList.addAll(highPriorityBundles);
            defaultBundles = (String[]) tempList.toArray();
        }

        boolean FOR_PRELOADING = true;
        requestBundleSizes(FOR_PRELOADING, false, new Runnable() {
            @Override
            public void run() {
                AssetBundleManager.startChainDownloadThread();

            }
        });
    }

    public static boolean preloadWithRetries(String bundleToPreload, boolean forPreloading) {
        // Returns false right away if the bundle is already registered. Otherwise it makes up to
        // three preloadBundle calls with 3 s pauses between them, none after the last, and stops
        // at the first true. Because preloadBundle returns true only when the bundle was already
        // registered or extracted locally, a call that downloads the bundle returns false, and a
        // later attempt can then find it registered.
        if (!isPreloaded(bundleToPreload)) {
            int MAX_TRIES = 3;
            while (MAX_TRIES > 0) {
                boolean success = AssetBundleManager.preloadBundle(bundleToPreload, forPreloading, false);

                if (success) {
                    return true;
                } else {
                    MAX_TRIES--;
                    if (MAX_TRIES > 0) {
                        NetworkUtils.sleep(3000);
                    }
                }
            }

            if (DebugLog.enabled && DebugLog.enabled) {
                System.out.println("[ABM-E] Assets bundle preloading failed: " + bundleToPreload + " TID " + Thread.currentThread().getId());
            }
        }
        return false;
    }

    public static void markBundlePreloaded(String bundlePackageName, String checksum) {
        // The checksum is always replaced, but a marker is added only when none exists, so
        // existing counts and "-999" pins survive re-registration.
        checksumMap.put(bundlePackageName, checksum);
        if (!markerMap.containsKey(bundlePackageName)) {
            setMarker(bundlePackageName, "0");
        }
    }


    /**
     * @param nextSceneName bundle pack name
     * @param forPreloading tells if it should be preloaded in background else on main thread
     * @param skipIfAlready runs the download on a new thread
     */
    public static void loadBundle(String nextSceneName, boolean forPreloading, boolean skipIfAlready) {
        // Bundles that are already registered are skipped.
        loadBundleWithInfo(nextSceneName, forPreloading, skipIfAlready, null);
    }

    public static void markDefaultBundle(String bundlePackageName, String checksum, boolean shouldIncreaseCount) {
        // With shouldIncreaseCount set, a new marker is "-999", which pins the bundle so
        // updateMarkers never counts it up or deletes it. Existing markers are left unchanged.
        checksumMap.put(bundlePackageName, checksum);
        if (!markerMap.containsKey(bundlePackageName)) {
            if (shouldIncreaseCount) {
                setMarker(bundlePackageName, "-999");
            } else {
                setMarker(bundlePackageName, "0");
            }
        }
    }

    public static void loadBundleWithInfo(String nextSceneName, boolean forPreloading, boolean skipIfAlready, JsonValue jsonValue) {
        // forPreloading becomes silentlyGetInternet and skipIfAlready becomes forAll in
        // preloadBundleWithInfo.
        if (!isPreloaded(nextSceneName)) {
            preloadBundleWithInfo(nextSceneName, forPreloading, skipIfAlready, jsonValue);
        }
    }

    /**
     * Adds a known bundle to the bundle history.
     */
    public static void addToBundleHistory(String bundleName) {
        try {
            // Names missing from bundleNames, and names already in the history, are ignored.
            boolean bundleInfoExists = StringUtils.contains(bundleNames, bundleName);
            if (!bundleHistory.contains(bundleName) && bundleInfoExists) {
                bundleHistory.add(bundleName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void loadAccessBuffer() {
        // Rebuilds the access buffer from the saved comma list, dropping duplicates while keeping
        // the order of first occurrence. An empty saved value gives one empty-string entry,
        // because split returns one element for an empty string; the size and trim code skips
        // empty names.
        try {
            accessBufferSet = new StringList();
            String accessBuffer = readPref("access_buffer", "");


            if (accessBuffer != null) {
                String[] tempOrder = accessBuffer.replace(" ", "").split(",");

                for (int i = 0; i < tempOrder.length; i++) {
                    if (!accessBufferSet.contains(tempOrder[i])) {
                        accessBufferSet.add(tempOrder[i]);
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void markPreloading(String bundlePackageName, String type) {
        preloadingMap.put(bundlePackageName, type);
    }

    public static String readPref(String key, String defaultValue) {
        // Cloud mode uses GameEngine preferences; otherwise AppUtils reads the separate non-cloud
        // preference file.
        if (NetworkUtils.isCloudMode()) {
            return GameEngine.getPref(key, defaultValue);
        }

        return AppUtils.getPref("com.taltavik.non_cloud_prefs", key, defaultValue);
    }

    public static void setMarker(String bundlePackageName, String value) {
        // An empty value becomes "0". Reserved bundles and any name containing "mockStore" are
        // forced to "-999" whatever value is passed. Only markers that are not pinned are logged.
        if (value.isEmpty()) value = "0";
        if (!bundlePackageName.contains("mockStore") && reservedBundles != null && reservedBundles.containsKey(bundlePackageName)) {
            value = "-999";
        } else if (bundlePackageName.contains("mockStore")) {
            value = "-999";
        }
        markerMap.put(bundlePackageName, "" + value);
        if (!value.equals("-999")) {
            System.out.println("[ABM-E]-[DOUBLE_BUFFER][marker] adding " + bundlePackageName + " count " + value);
        }
    }

    public static void loadDeleteBuffer() {
        // Same parsing as loadAccessBuffer, applied to the delete buffer.
        try {
            deleteBuffer = new StringList();
            String deleteBufferFinal = readPref("delete_buffer", "");


            if (deleteBufferFinal != null) {
                String[] tempOrder = deleteBufferFinal.replace(" ", "").split(",");

                for (int i = 0; i < tempOrder.length; i++) {
                    if (!deleteBuffer.contains(tempOrder[i])) {
                        deleteBuffer.add(tempOrder[i]);
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean isNotInHistory(String scene) {
        return !bundleHistory.contains(scene);
    }

    public static void loadBundleHistory() {
        try {
            // Appends the saved names through addToBundleHistory, so unknown names and duplicates
            // are dropped. The existing history is not cleared first.
            String tempHistory = readPref(historyKey, "");

            if (tempHistory != null) {
                String[] tempOrder = tempHistory.replace(" ", "").split(",");

                for (int i = 0; i < tempOrder.length; i++) {
                    addToBundleHistory(tempOrder[i]);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Restores "name,checksum[,marker]" entries separated by '|'.
    public static void loadPreloadedBundles() {
        // Nothing is restored when the extracted folder is missing, so a wiped folder starts with
        // an empty list. Entries with fewer than two fields are skipped. setMarker runs before
        // markBundlePreloaded, so the saved marker replaces any earlier one. Example:
        // "A,c1,2|B,c2" restores A with marker 2 and B with marker 0.
        String savedBundles = readPref(preloadedDoubleBufferKey, null);
        if (savedBundles != null && Gdx.files.local("assets_bundles_extracted").exists()) {
            String[] entries = StringUtils.split(savedBundles, "\\|");
            if (entries.length > 0) {
                for (int i = 0; i < entries.length; i++) {
                    String[] parts = StringUtils.split(entries[i], ",");
                    if (1 < parts.length) {
                        String checksum = parts[1];
                        if (parts.length == 3) {
                            setMarker(parts[0], parts[2]);
                        } else {
                            setMarker(parts[0], "0");
                        }
                        markBundlePreloaded(parts[0], checksum);
                    }
                }
            }
        }
    }

    public static float sumBundleSizes(StringList bundleList, EventParams bundleSizes) {
        // Adds up cached byte sizes, with names that have no cached size counting as 0, and
        // converts the total to MB. No folders are read from disk.
        long accessBufferTotalSize = 0;
        for (int i = 0; i < bundleList.size(); i++) {
            accessBufferTotalSize += (Long) bundleSizes.getOrDefault((String) bundleList.get(i), 0L);
        }
        return Float.parseFloat(ExtensionManager.bytesToMB(accessBufferTotalSize));
    }

    public static void removeFromDeleteBuffer(String flag) {
        // Removes the name and saves the buffer again as a comma list.
        try {
            deleteBuffer.remove(flag);
            writePref("delete_buffer", deleteBuffer.toString().replace("[", "").replace("]", "").replace(" ", ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @param reason 1 for unzipping error
     *               2 for max tries over while internet is connected
     *               3 for internet is not available
     *               4 for bundle exception or a failed pending download
     */
    public static void onDownloadFailed(final String currentBundleName, final int reason, final String serverResponse) {
        // Hides the progress of every loader and forgets this bundle's loader. At most one error
        // is shown at a time, and none for mockStore bundles.
        cancelLoaders(currentBundleName);
        if (!currentBundleName.contains("mockStore") && canShowError) {
            canShowError = false;

            showDownloadError(currentBundleName, reason, serverResponse);
        }

    }

    public static void unmarkBundle(String currentBundleName) {
        // Drops the registration but keeps a "-999" marker, so a pinned bundle is still pinned if
        // it is registered again.
        checksumMap.remove(currentBundleName);

        String count = (String) markerMap.get(currentBundleName);
        if (!"-999".equals(count)) {
            markerMap.remove(currentBundleName);
        }
    }

    public static void startChainDownloadThread() {
        // Tablets only. The thread gives up when dependencies were built but the map is empty. It
        // waits until initialize has finished, or until mainView is null, and then runs
        // startInitialPreload.
        if (!PlatformInfo.isTablet()) return;

        new Thread(new Runnable() {
            @Override
            public void run() {
                if (AssetBundleManager.getBundleDependencies() != null && AssetBundleManager.getBundleDependencies().size() == 0)
                    return;
                // wait until the manager is initialized
                while (!AssetBundleManager.isFullyInitialized() && ExtensionManager.mainView != null) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                try {
                    AssetBundleManager.startInitialPreloadNow();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }).start();
    }

    public static void savePreloadedBundles() {
        // Same "name,checksum,marker|" format as removeBundleAndSave, but without unmarking
        // anything first.
        Object[] bundleArray = checksumMap.keys();
        final Object[] bundleValues = checksumMap.values();
        String bundleString = "";

        for (int i = 0; i < bundleArray.length; i++) {
            String markerCount = (String) markerMap.getOrDefault(bundleArray[i].toString(), "0");
            String checksum = (i < bundleValues.length) ? bundleValues[i].toString() : "";
            bundleString += bundleArray[i] + "," + checksum + "," + markerCount + "|";
        }

        if (bundleString.length() == 0) {
            writePref(preloadedDoubleBufferKey, "");
        } else {
            writePref(preloadedDoubleBufferKey, bundleString.substring(0, bundleString.length() - 1));
        }
    }

    public static void writePref(String key, String value) {
        // A null value is never written, so a readPref that returns a null default copies nothing.
        if (value == null) {
            return;
        }
        if (NetworkUtils.isCloudMode()) {
            GameEngine.setPref(key, value);
        } else {
            AppUtils.setPref("com.taltavik.non_cloud_prefs", key, value);
        }
    }

    public static void saveBundleHistory() {
        // Adds every registered bundle to the history before saving it, so the saved history
        // includes all current registrations.
        Object[] bundleArray = checksumMap.keys();
        for (int i = 0; i < bundleArray.length; i++) {
            addToBundleHistory((String) bundleArray[i]);
        }

        writePref(historyKey, bundleHistory.toString().replace("[", "").replace("]", "").replace(" ", ""));
    }

    public static void setMaxDownloadSize(int size) {
        // These four limits are in MB. getMaxDownloadBufferSize and getMaxAccessBufferSize pick
        // the View variants on tablets.
        maxDownloadSize = size;
    }

    public static void setMaxDownloadSizeView(int size) {
        maxDownloadSizeView = size;
    }

    public static void setMaxAccessSize(int size) {
        maxAccessSize = size;
    }

    public static void setMaxAccessSizeView(int size) {
        maxAccessSizeView = size;
    }

    public static void fetchBundleSizes(boolean forPreloading, boolean forBundleHistory, Runnable onComplete) {
        // Blocking POST that asks for the sizes of the default bundles and/or the history-order
        // bundles, sent as "name.zip" entries joined by '|'. The comma-separated reply is matched
        // to the names by position. Example: "A.zip|B_C.zip" with the reply "1000,not found"
        // stores A.zip -> 1000. Nothing is sent in cloud mode or when the list is empty, and
        // onComplete runs only when the reply contains a comma.
        if (NetworkUtils.isCloudMode()) return;

        EventParams eventParams = AppUtils.getDefaultParams(true);
        eventParams.put("getFilesizeOfBundles", "true");

        StringBuilder bundleNames = new StringBuilder(512);
        boolean isFirst = true;
        if (forPreloading && defaultBundles != null) {
            for (int i = 0; i < defaultBundles.length; i++) {
                String name = defaultBundles[i];
                if (name == null || name.isEmpty()) {
                    continue;
                }

                if (!isFirst) {
                    bundleNames.append('|');
                }

                bundleNames.append(name.replace("/", "_")).append(".zip");
                isFirst = false;
            }
        }

        if (forBundleHistory && bundleHistoryOrder != null) {
            for (int i = 0; i < bundleHistoryOrder.size(); i++) {
                String name = (String) bundleHistoryOrder.get(i);
                if (name == null || name.isEmpty()) {
                    continue;
                }

                if (!isFirst) {
                    bundleNames.append('|');
                }

                bundleNames.append(name.replace("/", "_")).append(".zip");
                isFirst = false;
            }
        }

        String bundles = bundleNames.toString();

        if (bundles.isEmpty()) {
            return;
        }


        eventParams.put("bundleName", bundles);

        String urlParameters = AppUtils.buildQuery(eventParams);
        int timeOut = Settings.getInstance().getTimeout();

        if (DebugLog.enabled) {
            System.out.println("[ABM-E] " + bundles + " :: Contacting Server: https://assets.example/RemoteAssets/getAssetBundle.php");
            System.out.println("[ABM-E] Waiting For Server Response.. timeout is " + timeOut + "ms");
        }

        NetworkUtils networkUtils = new NetworkUtils();

        String response = networkUtils.post("https://assets.example/RemoteAssets/getAssetBundle.php", urlParameters, timeOut);

        if (response != null && response.contains(",")) {
            String[] responseSplit = response.split(",");
            String[] sceneNames = bundles.split("\\|");
            int length = Math.min(responseSplit.length, sceneNames.length);
            for (int i = 0; i < length; i++) {
                if (!responseSplit[i].contains("not found")) {
                    try {
                        // An entry that does not parse as an integer is skipped without affecting
                        // the others.
                        bundleSizes.put(sceneNames[i], Integer.valueOf(responseSplit[i]));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            if (onComplete != null) onComplete.run();
        }
    }

    public static void showDownloadError(final String currentBundle, final int reason, final String response) {
        // Hides the loading screen. If the menu view is already showing, the error is dropped and
        // errors are allowed again. Otherwise, on the GL thread, any open dialog is closed, the
        // error dialog is shown only when the response is exactly "exception" (the connection
        // dialog in every other case), and a downloadFailed event is logged.
        if (DebugLog.enabled) {
            System.out.println("[ABM-E] Setting gameView:Menu View");
        }
        GameEngine.instance.hideLoadingScreen();
        AnimationNames currentAnimation = GameEngine.instance.getCurrentView();


        final int currentGameView = GameEngine.instance.getMenuViewId();
        if (currentAnimation != null && currentAnimation.getId() == currentGameView) {// already set
            canShowError = true;
            return;
        }
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                // remove dialog if its open
                GameEngine.instance.closeDialog();

                // allow the next error dialog
                AssetBundleManager.setCanShowError(true);

                if (response.equals("exception")) {
                    GameEngine.instance.showDialog("Error", "You seem to have encountered an error, please contact us at support@studio.example", true, new DialogButton("Ok"));
                } else {
                    GameEngine.instance.showDialog("No Internet Connection", "Please check your internet connection and try again later. ", true, new DialogButton("Ok"));
                }

                // send analytics that this bundle has failed to load from server
                EventParams param = new EventParams();
                param.put("reason", reason);
                param.put("bundle", currentBundle);
                param.put("details", response);
                AnalyticsManager.logRiEvent("downloadFailed", param, false);
            }
        });

    }

    public static void preloadInBackground() {
        // Needs a finished initialization. It rebuilds the dependencies and starts the tablet
        // chain thread. Then, on a new thread, it waits for ready and remote config and preloads
        // every known bundle missing from the history. It also collects bundles that are in the
        // history and the access buffer, not in the delete buffer and no longer registered, and
        // preloads them again. Failures are retried later.
        if (!isInitialized()) {
            return;
        }
        buildBundleDependencies(null);
        startChainDownloadThread();
        new Thread(new Runnable() {
            @Override
            public void run() {
                StringList pendingBundles = new StringList();
                try {
                    while (!AssetBundleManager.ready || !AssetBundleManager.isInitialized() || !RemoteConfigManager.isInitialized()) {
                        AppUtils.sleep(100);
                    }
                    StringList changedBundles = new StringList();
                    for (int i = 0; i < AssetBundleManager.getBundleNames().length; i++) {
                        String name = AssetBundleManager.getBundleNames()[i].replace(".zip", "");
                        if (AssetBundleManager.notInHistory(name)) {
                            if (!AssetBundleManager.preloadWithRetriesNow(name, true)) {
                                pendingBundles.add(name);
                            }
                        } else if (!AssetBundleManager.getDeleteBuffer().contains(name) && AssetBundleManager.getAccessBuffer().contains(name) && !AssetBundleManager.isPreloaded(name)) {
                            changedBundles.add(name);
                        }
                    }
                    if (changedBundles.count() != 0) {
                        int preloadCount;
                        try {
                            preloadCount = Integer.parseInt(Prefs.get("checksum_changed_preload_count", "3"));
                        } catch (Exception e) {
                            e.printStackTrace();
                            preloadCount = 3;
                        }
                        // most recently accessed bundles first
                        int index = AssetBundleManager.getAccessBuffer().size() - 1;
                        // The counter advances for every access-buffer entry examined, whether or
                        // not it changed, so only the last preloadCount entries (3 by default) are
                        // considered.
                        for (int preloaded = 0; index >= 0 && preloaded < preloadCount; preloaded++, index--) {
                            String name = (String) AssetBundleManager.getAccessBuffer().get(index);
                            if (changedBundles.contains((String) AssetBundleManager.getAccessBuffer().get(index)) && !AssetBundleManager.preloadWithRetriesNow(name, true)) {
                                pendingBundles.add(name);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (pendingBundles.size() > 0) {
                    ThrottleTimer timer = new ThrottleTimer(1.0F);
                    timer.start();
                    int triesLeft = 9999;
                    try {
                        triesLeft = Integer.parseInt(RemoteConfigManager.getValue("max_offline_preload_tries"));
                    } catch (Exception e) {
                    }
                    // Retries only the first pending bundle, once per timer tick, so a bundle that
                    // keeps failing blocks the ones behind it. Every tick counts against
                    // max_offline_preload_tries (9999 when that value is missing or invalid).
                    while (pendingBundles.size() > 0 && triesLeft > 0) {
                        if (timer.tick()) {
                            triesLeft--;
                            String name = (String) pendingBundles.get(0);
                            if (AssetBundleManager.preloadWithRetriesNow(name, true)) {
                                pendingBundles.remove(name);
                            }
                        }
                    }
                }
            }
        }).start();
    }

    public static void preloadAsync(final String bundleName) {
        // Runs the preload on a new thread and returns at once; errors are only printed.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!AssetBundleManager.isPreloaded(bundleName)) {
                        AssetBundleManager.preloadWithRetriesNow(bundleName, true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    // Moves a value from the cloud prefs to the non cloud prefs.
    public static void migratePref(String key, String defaultValue) {
        // A value is moved only when it differs from the default, and the cloud copy is removed
        // after it has been written.
        String value = GameEngine.getPref(key, defaultValue);
        if (value != null && !value.equals(defaultValue)) {
            AppUtils.setPref("com.taltavik.non_cloud_prefs", key, value);
            GameEngine.removePref(key);
        }
    }

    public static boolean unzip(FileHandle zipFile, String outputPath) {
        // Extracts every entry below outputPath, turning backslashes in entry names into '/', and
        // creates directories as needed. Entries whose canonical path falls outside the output
        // folder are skipped. Returns true only when at least one file was written. After an
        // IOException it returns whether a file was written before the error, and it returns false
        // when a directory cannot be created.
        File outputDir = new File(outputPath);
        if (!outputDir.exists()) {
            outputDir.mkdirs();
        }
        byte[] buffer = new byte[1024];
        boolean extracted = false;
        ZipInputStream zipStream = null;
        FileOutputStream outputStream = null;
        try {
            // The trailing separator keeps a sibling folder with the same prefix from passing the
            // check; for example the root /x/out/ does not match /x/output/a.
            String outputRoot = outputDir.getCanonicalPath() + File.separator;
            zipStream = new ZipInputStream(zipFile.read());
            ZipEntry entry = zipStream.getNextEntry();
            extracted = false;
            while (entry != null) {
                File target = new File(outputPath, entry.getName().replace("\\", "/"));
                // skip entries that would be written outside the output folder
                if (!target.getCanonicalPath().startsWith(outputRoot)) {
                    zipStream.closeEntry();
                    entry = zipStream.getNextEntry();
                    continue;
                }
                File targetDir;
                if (entry.isDirectory()) {
                    targetDir = target;
                } else {
                    targetDir = target.getParentFile();
                }
                if (!targetDir.isDirectory() && !targetDir.mkdirs()) {
                    return false;
                }
                if (entry.isDirectory()) {
                    zipStream.closeEntry();
                    entry = zipStream.getNextEntry();
                    continue;
                }
                outputStream = new FileOutputStream(target);
                while (true) {
                    int read = zipStream.read(buffer);
                    // read returns -1 at the end of the current entry.
                    if (read <= 0) {
                        break;
                    }
                    outputStream.write(buffer, 0, read);
                }
                outputStream.close();
                outputStream = null;
                extracted = true;
                zipStream.closeEntry();
                entry = zipStream.getNextEntry();
            }
            zipStream.closeEntry();
            zipStream.close();
            zipFile.read().close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closes whatever is still open, including after an exception, and only logs any
            // errors from closing.
            closeQuietly(outputStream);
            closeQuietly(zipStream);
        }
        return extracted;
    }

    private static void closeQuietly(Closeable stream) {
        if (stream == null) return;
        try {
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void downloadChainFor(String sceneName) {
        downloadChain(sceneName);
    }

    public static void deleteFileWithRetries(final FileHandle file) {
        // Runs on bundleExecutor, waiting 3 s before each delete, with at most ten attempts (about
        // 30 s).
        bundleExecutor.submit(new Runnable() {
            @Override
            public void run() {
                int tries = 0;
                while (file.exists() && tries < 10) {
                    tries++;
                    NetworkUtils.sleep(3000);
                    file.delete();
                }
                if (DebugLog.enabled) {
                    System.out.println("[ABM-E] MAX TRIES = " + tries + " " + file.file().getPath());
                }
            }
        });
    }

    public static void verifyChecksums(final String[] sceneName, final JSONObject checksum, boolean forPermission) {

        // Compares registered bundles with the server's checksums, keyed by "name.zip" and given
        // either as an object with a "checksum" field or as a plain string. A null JSON or an
        // empty name list just sets ready. On the GL thread, each listed registered bundle whose
        // stored checksum differs is unregistered so it will be downloaded again. mockstore names
        // are skipped, and so are "bundle not found" replies for bundles that have shipped
        // checksums. The list and history are then saved and ready is set.
        try {
            // server not responded with correct response.
            if (checksum == null) {
                ready = true;
                return;
            } else {
                serverJson = checksum.toString();
            }


            if (sceneName.length <= 0) {
                ready = true;
                return;
            }
            final boolean[] downloadComplete = {false};

            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    try {
                        for (int i = 0; i < sceneName.length; i++) {
                            if (!AssetBundleManager.checksumMap.containsKey(sceneName[i])) {
                                continue;
                            }
                            String newChecksum = (String) AssetBundleManager.checksumMap.get(sceneName[i]);
                            String expectedChecksum;
                            try {
                                expectedChecksum = checksum.getJSONObject(sceneName[i] + ".zip").getString("checksum");
                            } catch (Exception e) {
                                // the checksum may also be stored directly under the bundle key
                                try {
                                    expectedChecksum = checksum.getString(sceneName[i] + ".zip");
                                } catch (JSONException e1) {
                                    e1.printStackTrace();
                                    continue;
                                }
                            }
                            try {

                                // this bundle is not found on server side
                                if (AssetBundleManager.getExpectedChecksums().containsKey(sceneName[i]) && expectedChecksum.toLowerCase().contains("bundle not found")) {
                                    continue;
                                }
                                if (sceneName[i].toLowerCase().contains("mockstore")) {
                                    continue;
                                }
                            } catch (Exception e) {
                            }
                            if (!((String) AssetBundleManager.checksumMap.get(sceneName[i])).equals(expectedChecksum)) {
                                AssetBundleManager.removeBundleChecksum(sceneName[i]);
                            }

                        }
                        AssetBundleManager.savePreloadedBundleChecksums();
                        AssetBundleManager.updateBundleHistory();

                        AssetBundleManager.ready = true;

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    downloadComplete[0] = true;
                }
            });
            // With forPermission set, the caller blocks, polling every 16 ms, until the GL-thread
            // pass has finished.
            if (forPermission) {
                while (!downloadComplete[0]) {
                    NetworkUtils.sleep(16);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getCurrentBundle() {
        return currentBundle;
    }

    public static void deleteExcessAccessBundles() {
        // Runs on accessExecutor. It measures the access buffer on disk and, while it is over
        // getAccessBufferLimit, deletes bundles from the front, which are the least recently
        // requested. Example: a 150 MB limit with A 80, B 60 and C 40 (180 MB) deletes A, which
        // leaves 100 MB. A bundle that stays registered, because its checksum matches the shipped
        // one, remains in the buffer and its size still counts.
        accessExecutor.submit(new Runnable() {
            @Override
            public void run() {
                // Logging only; nothing in this block changes any state.
                if (DebugLog.enabled) {
                    System.out.println("[ABM-E]-[DOUBLE_BUFFER][DELETE] Delete Operation - Access Buffer " + AssetBundleManager.getAccessBuffer());
                    try {
                        Object[] bundleArray = AssetBundleManager.checksumMap.keys();
                        StringList downloadBufferBundlesTemp = new StringList();
                        for (int i = 0; i < bundleArray.length; i++) {
                            downloadBufferBundlesTemp.add((String) bundleArray[i]);
                        }
                        downloadBufferBundlesTemp.items.removeAll(AssetBundleManager.getAccessBuffer().items);
                        System.out.println("[ABM-E]-[DOUBLE_BUFFER][DELETE] Delete Operation - Download Buffer " + downloadBufferBundlesTemp);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                EventParams bundleSizes = new EventParams();
                float accessBufferBundlesTotalSize = AssetBundleManager.measureBundleSizes(AssetBundleManager.getAccessBuffer(), bundleSizes);
                float assetsBundlesExtractedMB = ExtensionManager.getFolderSizeMB(ExtensionManager.getBundlesExtractedDirectory());
                float downloadBufferBundlesTotalSizeMB = assetsBundlesExtractedMB - accessBufferBundlesTotalSize;
                if (DebugLog.enabled) {
                    System.out.println("[ABM-E]-[DOUBLE_BUFFER][DELETE] access_buffer_size = " + accessBufferBundlesTotalSize
                            + ", download_buffer_size = " + downloadBufferBundlesTotalSizeMB + " ,assets_bundles_extracted_size = " + assetsBundlesExtractedMB);
                }
                float maxSize = AssetBundleManager.getAccessBufferLimit();
                StringList deletedBundles = new StringList();
                StringList remainingBundles = new StringList(AssetBundleManager.getAccessBuffer());
                // delete the oldest accessed bundles until the access buffer fits
                for (int i = 0; i < AssetBundleManager.getAccessBuffer().size() && accessBufferBundlesTotalSize > maxSize; i++) {
                    String bundleName = (String) AssetBundleManager.getAccessBuffer().get(i);
                    if (DebugLog.enabled) {
                        System.out.println("[ABM-E] Proceed To delete " + bundleName + " ,currentSize =" + accessBufferBundlesTotalSize + " max size " + maxSize);
                    }
                    if (!bundleName.isEmpty()) {
                        AssetBundleManager.deleteBundle(bundleName);
                        if (!AssetBundleManager.isPreloaded(bundleName)) {
                            deletedBundles.add(bundleName);
                            remainingBundles.remove(bundleName);
                        } else {
                            bundleName = null;
                        }
                    } else {
                        bundleName = null;
                    }
                    // The total is recomputed from the sizes cached above for the remaining
                    // bundles, so the disk is not read again on each pass.
                    accessBufferBundlesTotalSize = AssetBundleManager.totalBundleSizes(remainingBundles, bundleSizes);
                    if (bundleName != null) {
                        try {
                            EventParams params = new EventParams();
                            params.put("bundleName", "" + bundleName);
                            params.put("BUNDLE_ACCESSED_BUFFER_SIZE_MB", "" + accessBufferBundlesTotalSize);
                            params.put("BUNDLE_DOWNLOAD_BUFFER_SIZE_MB", "" + downloadBufferBundlesTotalSizeMB);
                            params.put("ASSETS_BUNDLES_EXTRACTED_SIZE_IN_MB", "" + assetsBundlesExtractedMB);
                            AnalyticsManager.logRiEvent("assetsBundleManager_bundleDeleted", params, false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Removes the deleted names from the shared buffer once, after the loop, so the
                // loop's indexes stay valid while it runs.
                AssetBundleManager.getAccessBuffer().items.removeAll(deletedBundles.items);
                System.out.println("[ABM-E]-Delete Access Buffer Updated = " + deletedBundles);
                AssetBundleManager.storePref("access_buffer", AssetBundleManager.getAccessBuffer().toString().replace("[", "").replace("]", "").replace(" ", ""));
            }
        });
    }

    public static String setCurrentBundle(String nextBundle) {
        currentBundle = nextBundle;
        return nextBundle;
    }

    public static void requestBundleSizes(final boolean forPreloading, final boolean forBundleHistory, final Runnable onComplete) {
        // network calls must not run on the GL thread
        if (Thread.currentThread().getName().toLowerCase().contains("glthread")) {
            // The fetch is queued on glThreadExecutor, which only reset creates, and onComplete
            // then runs only after a reply that contains a comma. Off the GL thread the fetch runs
            // inline and onComplete always runs afterwards.
            glThreadExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    AssetBundleManager.fetchBundleSizesNow(forPreloading, forBundleHistory, onComplete);
                }
            });
        } else {
            fetchBundleSizes(forPreloading, forBundleHistory, null);
            if (onComplete != null) {
                onComplete.run();
            }
        }
    }

    public static void downloadBundleNow(String bundleName, String sceneName, boolean silentlyGetInternet, JsonValue jsonValue) {
        downloadBundle(bundleName, sceneName, silentlyGetInternet, jsonValue);
    }

    public static String getBundleNameForPath(String assetPath) {
        // Normalizes the path to forward slashes with no leading or trailing slash. It then takes
        // the first name from defaultBundles, then defaultBundlesList, then bundleHistoryOrder
        // whose first occurrence in the path is followed by the end of the path, a space or '/'. A
        // name ending in '/' gets the path's last segment appended. The result uses underscores.
        // Example: 'Scene/Level1' matches "/Scene/Level1/bg.png" and gives "Scene_Level1", but
        // does not match "Scene/Level10/bg.png".
        assetPath = assetPath.replace('\\', '/');
        if (assetPath.startsWith("/"))
            assetPath = assetPath.substring(1);
        boolean slashWasPresent = assetPath.endsWith("/");

        if (slashWasPresent) {
            assetPath = assetPath.substring(0, assetPath.length() - 1);
        }

        String curName = null;
        if (!assetPath.contains("assets_bundles_extracted")) {

            for (int i = 0; i < defaultBundles.length; i++) {
                if (assetPath.contains(defaultBundles[i])) {
                    int spaceLocation = assetPath.indexOf(defaultBundles[i]) + defaultBundles[i].length();
                    if (spaceLocation == assetPath.length() || assetPath.charAt(spaceLocation) == ' ' || assetPath.charAt(spaceLocation) == '/') {
                        if (defaultBundles[i].endsWith("/")) {
                            return (defaultBundles[i] + assetPath.substring(assetPath.lastIndexOf("/") + 1)).replace("/", "_");
                        } else {
                            return (defaultBundles[i]).replace("/", "_");
                        }
                    }

                }
            }

            for (int i = 0; i < defaultBundlesList.length; i++) {
                if (assetPath.contains(defaultBundlesList[i])) {
                    int spaceLocation = assetPath.indexOf(defaultBundlesList[i]) + defaultBundlesList[i].length();
                    if (spaceLocation == assetPath.length() || assetPath.charAt(spaceLocation) == ' ' || assetPath.charAt(spaceLocation) == '/') {
                        if (defaultBundlesList[i].endsWith("/")) {
                            return (defaultBundlesList[i] + assetPath.substring(assetPath.lastIndexOf("/") + 1)).replace("/", "_");
                        } else {
                            return (defaultBundlesList[i]).replace("/", "_");
                        }
                    }

                }
            }

            for (int i = 0; i < bundleHistoryOrder.size(); i++) {
                String nextScene = (String) bundleHistoryOrder.get(i);
                if (assetPath.contains(nextScene)) {
                    int spaceLocation = assetPath.indexOf(nextScene) + nextScene.length();
                    if (spaceLocation == assetPath.length() || assetPath.charAt(spaceLocation) == ' ' || assetPath.charAt(spaceLocation) == '/') {
                        if (nextScene.endsWith("/")) {
                            return (nextScene + assetPath.substring(assetPath.lastIndexOf("/") + 1)).replace("/", "_");
                        } else {
                            return nextScene.replace("/", "_");
                        }
                    }
                }
            }
            return curName;
        }
        // Paths already inside assets_bundles_extracted, and paths that match no bundle, give
        // null, so callers treat them as packaged files.
        return null;
    }

    public static void notifyBundlePreloaded(String bundlePackageName) {
        onBundlePreloaded(bundlePackageName);
    }

    public static String[] getDependencies(String key) {
        // The key is a "name.zip" entry, as stored by buildBundleDependencies. Returns null when
        // the map does not exist or has no such key.
        FloatMap dependencies = getBundleDependencies();
        if (dependencies == null) {
            return null;
        }

        return (String[]) dependencies.get(key);
    }

    public static FloatMap getViewHandlers() {
        return viewHandlers;
    }

    public static String md5Checksum(FileHandle obj) {
        // Reads the file in 16 KB blocks and hex-encodes the digest. Because BigInteger drops
        // leading zeros, the result is left-padded to 32 digits. Any error returns an empty
        // string, which callers treat as a mismatch.
        try {
            byte[] buffer = new byte[16384];
            MessageDigest md5Digest = MessageDigest.getInstance("MD5");
            int numRead = 0;
            InputStream inputStream = obj.read();
            while (true) {
                int read = inputStream.read(buffer);
                numRead = read;
                if (read > 0) {
                    md5Digest.update(buffer, 0, numRead);
                } else {
                    byte[] b = md5Digest.digest();
                    BigInteger bigInt = new BigInteger(1, b);
                    String checkSum = bigInt.toString(16);
                    while (checkSum.length() < 32) {
                        checkSum = "0" + checkSum;
                    }
                    inputStream.close();
                    return checkSum;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static void cancelLoadersFor(String bundle) {
        cancelLoaders(bundle);
    }

    public static long getFolderSize(File file) {
        // Adds up file sizes recursively, in bytes. A missing path counts as 0, and so does a
        // directory that cannot be listed, since listFiles then returns null.
        long size = 0L;
        if (file != null && file.exists()) {
            if (file.isFile()) {
                return file.length();
            }
            File[] files = file.listFiles();
            if (files == null) {
                return 0L;
            }
            for (File child : files) {
                size += getFolderSize(child);
            }
        }
        return size;
    }

    public static FloatMap getLoaderMap() {
        return loaderMap;
    }

    public static boolean setCanShowError(boolean canShow) {
        canShowError = canShow;
        return canShow;
    }

    public static float getMaxDownloadBufferSize() {
        return PlatformInfo.isTablet() ? maxDownloadSizeView : maxDownloadSize;
    }

    public static void updateBundleHistory() {
        saveBundleHistory();
    }

    public static String getPackageName() {
        return AppUtils.getPackageName();
    }

    public static String[] getBundleNames() {
        return bundleNames;
    }

    public static BundleNameList getPreloadedBundleList() {
        // Returns the registered names, plus the same names as "name.zip" joined by '|'. Example:
        // A and B give "A.zip|B.zip".
        Object[] bundleArray = checksumMap.keys();
        String[] bundleNames = new String[bundleArray.length];
        String bundleNameString = "";

        for (int i = 0; i < bundleArray.length; i++) {
            if (i != bundleArray.length - 1) {
                bundleNameString += bundleArray[i] + ".zip|";
            } else {
                bundleNameString += bundleArray[i] + ".zip";
            }
            bundleNames[i] = (String) bundleArray[i];
        }

        return new BundleNameList(bundleNames, bundleNameString);

    }

    public static boolean notInHistory(String bundle) {
        return isNotInHistory(bundle);
    }

    public static void cancelLoaders(String bundleName) {
        // Hides the progress of every active loader, not only the named one, and then forgets the
        // loader of the named bundle.
        FloatMap loaderMapTemp = loaderMap;
        if (loaderMapTemp != null) {
            Object[] loaderArray = loaderMapTemp.keys();
            for (int j = 0; j < loaderArray.length; j++) {
                BundleLoader loader = (BundleLoader) loaderMap.get((String) loaderArray[j]);
                if (loader != null) {
                    loader.setProgressVisible(false);
                }
            }
            loaderMap.remove(bundleName);
        }
    }

    public static StringList getDeleteBuffer() {
        return deleteBuffer;
    }

    // Updates the last accessed bundle and the deletion markers of bundles outside the current chain.
    public static void updateMarkers(String currentBundle) {

        // lastAccessBundle only moves forward: to a later index inside defaultBundles, or, when
        // both bundles are outside defaultBundles, to a later position in bundleHistoryOrder. The
        // first call simply sets it.
        String highestPriorityAccessBundle = Prefs.get("lastAccessBundle", "");

        if (highestPriorityAccessBundle.equals("")) {
            Prefs.set("lastAccessBundle", currentBundle);
        } else {
            int lastIndexBundle = indexOf(defaultBundles, highestPriorityAccessBundle.replace("_", "/"));
            int currentIndexBundle = indexOf(defaultBundles, currentBundle.replace("_", "/"));

            if (lastIndexBundle == -1) {
                int indexOfBundlePlayedBack = bundleHistoryOrder.indexOf(highestPriorityAccessBundle);

                if (currentIndexBundle == -1 && indexOfBundlePlayedBack < bundleHistoryOrder.indexOf(currentBundle)) {
                    Prefs.set("lastAccessBundle", currentBundle);
                }
            } else if (currentIndexBundle != -1 && lastIndexBundle < currentIndexBundle) {
                Prefs.set("lastAccessBundle", currentBundle);
            }
        }

        // Markers are aged only when server sizes are cached and the device is online.
        if (bundleSizes.size() != 0 && AppUtils.isInternetConnected()) {

            // The budget is in bytes: the download limit in MB times 1024 times 1024, so 250 MB
            // gives 262,144,000.
            float assetsBundlesExtractedMB = getMaxDownloadBufferSize() * 1024.0F * 1024.0F;

            // The index after the current bundle in defaultBundles. It is 0 when the current
            // bundle is not a default bundle, which skips the walk over default bundles.
            int nextBundleLoci = indexOf(defaultBundles, currentBundle.replace(".zip", "").replace("_", "/")) + 1;

            StringList chainedBundles = new StringList();
            float consideredBundleSizes = 0.0F;
            if (nextBundleLoci != 0) {
                // Adds the default bundles that follow until their server sizes add up to more
                // than the budget. The bundle that crosses the budget is still included, and an
                // unknown size counts as 0.
                while (consideredBundleSizes <= assetsBundlesExtractedMB
                        && nextBundleLoci < defaultBundles.length) {

                    String nextBundleSize = defaultBundles[nextBundleLoci].replace("/", "_");
                    chainedBundles.add(nextBundleSize);
                    consideredBundleSizes += (int) bundleSizes.getOrDefault(nextBundleSize + ".zip", 0);
                    nextBundleLoci++;
                }
            }

            int bundleLoci = nextBundleLoci == -1 ? 0 : bundleHistoryOrder.indexOf(currentBundle.replace(".zip", "").replace("_", "/"));

            // Continues the chain with the history entries after the current bundle. When the
            // bundle is not in bundleHistoryOrder, indexOf gives -1 and the walk starts at index
            // 0.
            int bundleLociOfBundleHistory = bundleLoci + 1;

            if (consideredBundleSizes <= assetsBundlesExtractedMB && bundleHistoryOrder != null && bundleHistoryOrder.size() != 0) {
                while (consideredBundleSizes <= assetsBundlesExtractedMB
                        && bundleLociOfBundleHistory < bundleHistoryOrder.size()) {
                    String nextBundleSize = ((String) bundleHistoryOrder.get(bundleLociOfBundleHistory)).replace("/", "_");
                    chainedBundles.add(nextBundleSize);
                    consideredBundleSizes += (int) bundleSizes.getOrDefault(nextBundleSize + ".zip", 0);
                    bundleLociOfBundleHistory++;
                }
            }
            System.out.println("[ABM-E]-[DOUBLE_BUFFER][marker] bundles in chain: " + chainedBundles.toString());

            Object[] bundleArray = checksumMap.keys();

            String bundlesDeleted = "";

            // Each registered bundle outside the current bundle, the chain and the access buffer
            // has its marker increased unless it is pinned at "-999"; a bundle with no marker
            // starts from -1, so it becomes 0. When the marker reaches maxMarkerCount the bundle
            // is deleted. Example with a limit of 3: marker 2 becomes 3 and the bundle's folder is
            // deleted.
            for (int i = 0; i < bundleArray.length; i++) {
                if (!bundleArray[i].toString().equals(currentBundle) && !chainedBundles.contains(bundleArray[i].toString()) && !accessBufferSet.contains((String) bundleArray[i])) {
                    String bundlePackageName = (String) bundleArray[i];
                    int count = Integer.parseInt((String) markerMap.getOrDefault(bundlePackageName, "-1"));
                    if (!((String) markerMap.getOrDefault(bundlePackageName, "-1")).equals("-999")) {

                        count = count + 1;
                    }

                    markerMap.put(bundlePackageName, "" + count);
                    if (count >= maxMarkerCount && !currentBundle.replace(".zip", "").equals(bundleArray[i].toString().replace(".zip", ""))) {
                        bundlesDeleted += bundleArray[i].toString() + ",";
                        System.out.println("[ABM-E]-[DOUBLE_BUFFER][marker]Deleting: " + bundleArray[i] + " with marker: " + count);
                        deleteBundle(bundlePackageName);
                    }
                }
            }

            // Logging only; it lists the markers of bundles that are not pinned and not in the
            // access buffer.
            Object[] data = markerMap.keys();
            for (int i = 0; i < data.length; i++) {
                if (!accessBufferSet.contains(data[i].toString()) && !((String) markerMap.get((String) data[i])).equals("-999")) {
                    System.out.println("[ABM-E]-[DOUBLE_BUFFER][marker] " + data[i] + " : " + ((String) markerMap.getOrDefault((String) data[i], "0")));
                }
            }

            //analytics
            if (!bundlesDeleted.equals("")) {
                EventParams param = new EventParams();
                param.put("bundlesDeleted", bundlesDeleted);
                AnalyticsManager.logRiEvent("levelsDeletedFromDownloadBuffer", param, false);
            }
        }
    }

    public static void dequeueDeletion(String sceneName) {
        removeFromDeleteBuffer(sceneName);
    }

    public static int indexOf(String[] strArray, String str) {
        // Linear search. A null string matches the first null element, and a null or empty array
        // returns -1.
        if (strArray == null || strArray.length == 0) {
            return -1;
        } else if (str == null) {
            // Special case when string is null.
            for (int i = 0; i < strArray.length; i++) {
                if (strArray[i] == null) {
                    return i;
                }
            }
        } else {
            for (int i = 0; i < strArray.length; i++) {
                if (str.equals(strArray[i])) {
                    return i;
                }
            }
        }
        return -1;
    }

    public static void registerBundle(String bundlePackageName, String checksum) {
        markBundlePreloaded(bundlePackageName, checksum);
    }

    public static void initialize(boolean completeReset) {
        // Rebuilds all state from scratch: it loads the names and reserved bundles from
        // GameEngine, migrates preferences, and restarts the executors, which cancels queued work.
        // It registers the shipped bundles and then restores the saved list and the buffers. ready
        // stays false until verifyChecksums runs. initialized is set only at the end, but
        // isInitialized is already true once checksumMap exists, so calls made during
        // initialization do not start another one.
        boolean FOR_PRELOADING = true;
        bundleSizes = new EventParams();
        initNetClient();
        fileExistsCache = new EventParams();
        ready = false;
        expectedChecksums = new FloatMap();
        defaultBundles = GameEngine.instance.getDefaultBundles();
        defaultBundlesList = GameEngine.instance.getDefaultBundlesList();
        bundleNames = GameEngine.instance.getBundleNames();
        bundleNamesExtra = GameEngine.instance.getBundleNamesExtra();
        reservedBundles = GameEngine.instance.getReservedBundles();

        // Outside cloud mode, older cloud preferences are moved to the non-cloud file, and the
        // legacy bundle list is copied under the current key.
        if (!NetworkUtils.isCloudMode()) {
            migratePref(preloadedBundlesKey, null);
            writePref(preloadedDoubleBufferKey, readPref(preloadedBundlesKey, null));
            AppUtils.removePref(preloadedBundlesKey, "com.taltavik.non_cloud_prefs");
            migratePref("delete_buffer", "");
            migratePref("access_buffer", "");
            migratePref("bundle_cache_counter", "");
            migratePref(historyKey, "");
        }
        BundleLoader.stopRequested = false;
        canShowError = true;
        unusedBundles = new StringList();
        unzipPendingMap = new FloatMap();
        checksumMap = new StringStore();
        preloadingMap = new FloatMap();
        markerMap = new StringStore();
        loaderMap = new FloatMap();
        bundleDependencies = new FloatMap();
        bundleHistory = new StringList();
        chainInProgress = new FloatMap();
        try {
            if (bundleExecutor != null && !bundleExecutor.isShutdown()) {
                // shutdownNow interrupts running jobs and drops queued ones before the new
                // executor replaces the old one.
                bundleExecutor.shutdownNow();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        bundleExecutor = Executors.newSingleThreadExecutor();

        if (chainExecutor != null) {
            try {
                chainExecutor.shutdownNow();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        chainExecutor = Executors.newSingleThreadExecutor();

        try {
            if (accessExecutor != null && !accessExecutor.isShutdown()) {
                accessExecutor.shutdownNow();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        accessExecutor = Executors.newSingleThreadExecutor();

        // Shipped bundles get their expected checksum and are registered with a "-999" marker.
        // Since checksumMap was just created, none of them is registered yet at this point.
        // loadPreloadedBundles then replaces the checksum and marker of any bundle that was saved
        // earlier.
        if (defaultBundlesList != null && defaultBundlesList.length > 0) {
            FloatMap defaultAssetBundleChecksum = DefaultBundles.readMap("default_assets_bundles_list.txt");
            Object[] bundleArray = defaultAssetBundleChecksum.keys();
            for (int i = 0; i < bundleArray.length; i++) {
                String bundleName = (String) bundleArray[i];
                if (isPreloaded(bundleName)) continue;
                expectedChecksums.put(bundleName, (String) defaultAssetBundleChecksum.get(bundleName));
                markDefaultBundle(bundleName, (String) defaultAssetBundleChecksum.get(bundleName), true);
            }

        }
        // Restores the saved state before savePreloadedBundles writes the combined list back.
        loadPreloadedBundles();
        loadDeleteBuffer();
        loadAccessBuffer();
        loadBundleHistory();
        savePreloadedBundles();

        try {
            EventParams bundleSizes = new EventParams();
            float accessBufferSizeMB = calculateBundleSizes(accessBufferSet, bundleSizes);

            float assetsBundlesExtractedMB = ExtensionManager.getFolderSizeMB(ExtensionManager.getBundlesExtractedDirectory());
            EventParams params = new EventParams();
            params.put("BUNDLE_ACCESSED_BUFFER_SIZE_MB", "" + accessBufferSizeMB);
            params.put("BUNDLE_DOWNLOAD_BUFFER_SIZE_MB", "" + (assetsBundlesExtractedMB - accessBufferSizeMB));
            params.put("ASSETS_BUNDLES_EXTRACTED_SIZE_IN_MB", "" + assetsBundlesExtractedMB);
            AnalyticsManager.logRiEvent("assetsBundleManager_initialized", params, false);
        } catch (Exception e) {
        }


        // Fetches the default bundle sizes, which updateMarkers needs before it can age markers.
        requestBundleSizes(FOR_PRELOADING, false, null);
        initialized = true;
    }

    public static void finishPreloading(String bundlePackageName) {
        clearPreloading(bundlePackageName);
    }

    public static void initNetClient() {
        // Created only once and kept across later initialize calls.
        if (netClient == null) {
            netClient = new NetJavaImpl(20);
        }
    }

    public static ExecutorService getBundleExecutor() {
        return bundleExecutor;
    }

    public static void reset() {
        // Clears the two things isInitialized checks, so the next isPreloaded or other entry point
        // runs initialize again. It also recreates glThreadExecutor, which requestBundleSizes uses
        // on the GL thread.
        fileExistsCache = null;
        serverJson = null;
        checksumMap = null;
        chainInProgress = null;
        ready = false;
        initialized = false;
        if (glThreadExecutor != null) {
            glThreadExecutor.shutdownNow();
        }
        glThreadExecutor = Executors.newSingleThreadExecutor();
        currentBundle = null;
    }

    public static void savePreloadedState() {
        savePreloadedBundles();
    }

    public static boolean isInitialized() {
        // True once checksumMap exists, even before initialize has finished.
        return initialized || checksumMap != null;
    }

    public static FloatMap getBundleDependencies() {
        return bundleDependencies;
    }

    public static boolean isDebugEnabled() {
        return debugEnabled;
    }

    public static boolean isFullyInitialized() {
        // True only after initialize has completed, unlike isInitialized.
        return initialized;
    }

    public static boolean isPreloaded(String bundlePackageName) {
        // Checks registration in checksumMap only; it does not check whether the extracted folder
        // exists.
        if (!isInitialized()) initialize(false);
        return checksumMap.containsKey(bundlePackageName);
    }

    public static boolean preloadWithRetriesNow(String nextBundle, boolean forPreloading) {
        return preloadWithRetries(nextBundle, forPreloading);
    }

    public static boolean isPreloading(String bundlePackageName) {
        if (!isInitialized()) initialize(false);
        return preloadingMap.containsKey(bundlePackageName);
    }

    /**
     * Result of getPreloadedBundleList: the registered bundle names and the same names as
     * "name.zip" joined by '|'.
     */
    public static class BundleNameList {
        public String[] names;
        public String joined;

        public BundleNameList(String[] names, String joined) {
            this.names = names;
            this.joined = joined;
        }
    }

}
