/*
 * Manages promotional "spots" for an Android extension, using only static state. init waits up to
 * ten seconds for registration, reads the promo JSON stored in extension prefs and checks the
 * notification launch limit. It then loads spot definitions into a fixed table of ten named spots,
 * plus global actions and named animation events. selectSpot picks currentSpot, and
 * runCurrentSpotActions either clicks the promo view or runs actions on a worker thread.
 * loadPromoView and updateAdLayout post work to the UI thread against PromoAdView.instance. reset
 * creates the log lists and native-ad queue that init and the other methods append to.
 */
package com.taltavik.riextensions.admanager.promoanims;

import android.content.Context;
import android.graphics.Color;

import com.taltavik.riextensions.EventLogger;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.InitTracker;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.admanager.NativeAd;
import com.taltavik.riextensions.pushmessage.PushMessageManager;
import com.taltavik.riextensions.ui.webView.implementations.PromoAdView;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.Utility;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PromoAnimationManager {
    /**
     * Null until loadSpots runs, then always ten entries in a fixed order; selectSpot indexes into
     * this order, so index 0 is "menu" and 9 is "gameplay".
     */
    public static PromoSpot[] spots;
    /**
     * Global fallback actions taken from the top-level "actions" key; they run only when the
     * current spot has none of its own.
     */
    public static JSONArray actions;
    /**
     * Both lists are created in reset; debugLog is only appended to when debugEnabled is true.
     */
    public static ArrayList<String> statusLog, debugLog;
    public static PromoSpot currentSpot;
    /**
     * -1 means no spot. activeSpotIndex is set only for transparent web-view spots, and it lets
     * selectSpot toggle such a spot off when the same index is chosen again.
     */
    public static int spotIndex, activeSpotIndex;
    /**
     * init polls waitForRegistration, and registerPromoAction clears it; reset sets it back to
     * true.
     */
    public static boolean debugEnabled, waitForRegistration = true;
    public static String promoDir;
    public static PromoAdEventListener promoAdEventListener;
    /**
     * Maps each event's "eventName" to its actions array; it is rebuilt from scratch on every
     * loadAnimationEvents call.
     */
    public static HashMap<String, JSONArray> animationEvents;

    /**
     * Used as a FIFO queue: dismissNativeAd and updateAdLayout only touch the entry at index 0.
     */
    public static ArrayList<NativeAd> nativeAds;

    public interface PromoAdEventListener {
        void onPromoLoaded(String assetId);
        void onInitialized();
    }

    public static void log(String s) {
        Debug.print("PromoAnimationManager.java >>> " + s);
    }

    /**
     * Linear search by exact, case-sensitive name; returns null when no spot matches, and needs
     * spots to be loaded first.
     */
    public static PromoSpot findSpot(String spotName) {
        for (int i = 0; i < spots.length; i++) {
            if (spots[i].name.equals(spotName)) {
                return spots[i];
            }
        }
        return null;

    }

    /**
     * Runs in the calling thread and blocks it, first in the registration wait loop and later in
     * the registration retry loop.
     */
    public static void init() {
        try {
            EventLogger.logEvent("RI_PromoAnimationManager_init");
            // Counts down 1000 ms per pass, so the wait lasts at most ten one-second sleeps; it
            // ends sooner once registerPromoAction sets waitForRegistration to false.
            int elapsedTime = 10 * 1000;
            while (waitForRegistration && elapsedTime > 0) {
                elapsedTime -= 1000;
                Utility.sleepMillis(1000);
            }
            // The literal "null" default marks a missing preference, so an absent key and a stored
            // "null" string take the same early-return path.
            String promoActionJSONPref = Utility.getExtensionPref("promo_action_json", "null");
            if (promoActionJSONPref.equals("null")) {
                if (debugEnabled) {
                    debugLog.add("PROMO JSON NULL");
                }
                log("PROMO_ACTION_JSON is null");
                return;
            } else {
                statusLog.add("PROMO JSON-> " + ExtensionManager.serverResponseJson);
                JSONObject promoActionJSON = new JSONObject(Utility.getExtensionPref("promo_action_json", null));
                JSONObject stringVal = new JSONObject(PushMessageManager.getStored("notification"));
                // If the stored notification data has hit its launch limit, init returns without
                // marking Promo complete or failed. That return also skips the completion event
                // and the activeSpotIndex reset at the end.
                if (PushMessageManager.isLaunchLimitReached(stringVal, "notification", false)) {
                    if (debugEnabled) {
                        statusLog.add("LAUNCH COUNT EXPIRED");
                    }
                    log("launch count is expired");
                    return;
                }

                // promoDir must be set before spots load, because loadPromoView builds its file
                // paths from it.
                promoDir = getDirPath("promoAnim");
                // Spots load only from JSON that already carries the registered flag. On a first
                // run the JSON is registered below but no spots are loaded until a later init.
                if (promoActionJSON.has("promo_action_isregistered")) {
                    loadSpots(promoActionJSON);
                }

                // registerPromoAction puts the flag into this same object, so the loop normally
                // ends after one pass. If that put fails, the key stays absent and it retries
                // every 500 ms.
                while (!promoActionJSON.has("promo_action_isregistered")) {
                    log("Promo action not registered");
                    registerPromoAction(promoActionJSON);
                    Utility.sleepMillis(500);
                }
                // A missing top-level "actions" array throws here, and the catch marks Promo
                // failed.
                actions = promoActionJSON.getJSONArray("actions");
                loadAnimationEvents(promoActionJSON);
                // A listener must already be set through setEventListener; otherwise the call
                // throws and the catch marks Promo failed.
                promoAdEventListener.onInitialized();
                InitTracker.markComplete("Promo");

            }
        } catch (Exception e) {
            // Any exception in init lands here. Partial state such as loaded spots stays in place
            // while Promo is marked failed.
            InitTracker.markFailed("Promo");
            statusLog.add("PromoAnimationManager->Exception occured" + e.getStackTrace().toString());
            log("Some exception occured while initializing");
            e.printStackTrace();

        }
        EventLogger.logEvent("RI_PromoAnimationManager_init_complete");
        // Runs after both success and failure, but not after the early returns inside the try.
        activeSpotIndex = -1;

    }

    /**
     * Leaves an empty map when "promo_animation_events" is absent. Each event's actions go through
     * doActions2 with true before being stored. An exception stops the loop, so events read before
     * the failing one are kept.
     */
    public static void loadAnimationEvents(JSONObject promoActionJSON) {
        animationEvents = new HashMap<>();


        if (!promoActionJSON.has("promo_animation_events")) return;

        JSONObject eventJson;
        JSONArray events;
        try {
            events = promoActionJSON.getJSONArray("promo_animation_events");
            for (int i = 0; i < events.length(); i++) {
                eventJson = events.getJSONObject(i);
                JSONArray actions2 = eventJson.getJSONArray("actions");
                PushMessageManager.doActions2(actions2, true);
                animationEvents.put(eventJson.getString("eventName"), actions2);
            }
        } catch (Exception c) {
            if (debugEnabled) {
                debugLog.add("Exception in animationEvents" + c.getStackTrace().toString());
            }
            c.printStackTrace();

        }

    }

    /**
     * Rebuilds the ten default spots first, which discards any earlier spot data. Each JSON entry
     * is parsed in its own try, so one bad entry is skipped and the rest still load.
     */
    public static void loadSpots(JSONObject promoActionJSON) throws JSONException {
        // Load spots
        JSONArray spotsJSONArray = promoActionJSON.getJSONArray("spots");

        // Default values
        spots = new PromoSpot[]{
                new PromoSpot("menu", false, null, 0, 0, 0, 1.f, 1.f, null, 0, 0, 0, 0, 0, null),
                new PromoSpot("level_select", false, null, 0, 0, 0, 1.f, 1.f, null, 0, 0, 0, 0, 0, null),
                new PromoSpot("character_select", false, null, 0, 0, 0, 1.f, 1.f, null, 0, 0, 0, 0, 0, null),
                new PromoSpot("level_loading", false, null, 0, 0, 0, 1.f, 1.f, null, 0, 0, 0, 0, 0, null),
                new PromoSpot("level_pause", false, null, 0, 0, 0, 1.f, 1.f, null, 0, 0, 0, 0, 0, null),
                new PromoSpot("level_complete", false, null, 0, 0, 0, 1.f, 1.f, null, 0, 0, 0, 0, 0, null),
                new PromoSpot("level_over", false, null, 0, 0, 0, 1.f, 1.f, null, 0, 0, 0, 0, 0, null),
                new PromoSpot("help", false, null, 0, 0, 0, 1.f, 1.f, null, 0, 0, 0, 0, 0, null),
                new PromoSpot("credits", false, null, 0, 0, 0, 1.f, 1.f, null, 0, 0, 0, 0, 0, null),
                new PromoSpot("gameplay", false, null, 0, 0, 0, 1.f, 1.f, null, 0, 0, 0, 0, 0, null)
        };

        JSONObject spotJSON;
        for (int i = 0; i < spotsJSONArray.length(); i++) {
            try {
                // Get all values
                spotJSON = spotsJSONArray.getJSONObject(i);
                String spotName = spotJSON.getString("name");
                String spotAnimation = spotJSON.getString("animation");
                // Per-entry defaults: fileId "promoAnim" and closeButton "boundingbox2" apply when
                // the entry omits those keys or sets them to "null".
                String camBone = null, promoUrl = null, type = null, adBone = null, videoAnimation = null, echoExtensions = null, nativeAdClass = "", fileId = "promoAnim", closeButton = "boundingbox2", isNativeAd = "false", buttonDimensions = null;
                int adDimensionX = 0, adDimensionY = 0, adBoneRotation = 0, adLoops = 0;
                float importScale;
                int buttonWidth = 0, buttonHeight = 0, buttonFontSize = 25, buttonFontColor = Color.WHITE;
                DictionaryKeyValue echoArray = new DictionaryKeyValue();

                // Parsed as comma-separated key:value pairs with both sides trimmed. For example,
                // "nativeAdBanner:1,x:2" gives {nativeAdBanner→"1", x→"2"} and nativeAdClass
                // "internal:nativeAdBanner". A pair without a colon throws and skips the whole
                // entry.
                if (spotJSON.has("echoExtensions")) {
                    echoExtensions = spotJSON.getString("echoExtensions");
                    if (echoExtensions != null && !echoExtensions.equalsIgnoreCase("null")) {
                        String[] array = echoExtensions.split(",");
                        for (int d = 0, length = array.length; d < length; d++) {
                            String[] keyValuePair = array[d].split(":");
                            String key = keyValuePair[0].trim();
                            String value = keyValuePair[1];
                            echoArray.put(key, value.trim());

                            // Tests the untrimmed key, so a key after ", " keeps its leading space
                            // in nativeAdClass. When several keys match, the last one wins.
                            if (keyValuePair[0].contains("nativeAd"))
                                nativeAdClass = "internal:" + keyValuePair[0];

                        }
                    }
                }

                // Sets type to "native_ad", but a later "type" key overrides that. "native_ad"
                // itself falls into the default PROMO_ANIM case of the switch below.
                if (spotJSON.has("isNativeAd")) {
                    isNativeAd = spotJSON.getString("isNativeAd");
                    type = "native_ad";
                } else
                    isNativeAd = "false";
                JSONArray spotActions = null;
                if (spotJSON.has("actions")) {
                    spotActions = spotJSON.getJSONArray("actions");
                }
                if (spotJSON.has("promo_url"))
                    promoUrl = spotJSON.getString("promo_url");
                if (spotJSON.has("type"))
                    type = spotJSON.getString("type");
                if (spotJSON.has("adBone"))
                    adBone = spotJSON.getString("adBone");
                if (spotJSON.has("adBoneRotation"))
                    adBoneRotation = Integer.parseInt(spotJSON.getString("adBoneRotation"));
                // Expects "W,H". For example, "300,250" gives adWidth 300 and adHeight 250; an
                // empty string or "null" leaves both at 0.
                if (spotJSON.has("adDimensions")) {
                    String dimensions = spotJSON.getString("adDimensions");
                    if (dimensions != null && !dimensions.equalsIgnoreCase("") && !dimensions.equalsIgnoreCase("null")) {
                        adDimensionX = Integer.parseInt(dimensions.split(",")[0]);
                        adDimensionY = Integer.parseInt(dimensions.split(",")[1]);
                    }
                }
                if (spotJSON.has("adLoops"))
                    adLoops = Integer.parseInt(spotJSON.getString("adLoops"));
                // Expects "W,H". The values are applied to buttonParams only when both are
                // non-zero.
                if (spotJSON.has("buttonDimensions")) {
                    buttonDimensions = spotJSON.getString("buttonDimensions");
                    if (buttonDimensions != null && !buttonDimensions.equalsIgnoreCase("null")) {
                        buttonWidth = Integer.parseInt(buttonDimensions.split(",")[0]);
                        buttonHeight = Integer.parseInt(buttonDimensions.split(",")[1]);
                    }
                }

                // The value is uppercased before Color.parseColor. For example, "#ff8800" becomes
                // "#FF8800"; "null" keeps the white default.
                if (spotJSON.has("buttonFontColor")) {
                    String col = spotJSON.getString("buttonFontColor");
                    if (!col.equalsIgnoreCase("null"))
                        buttonFontColor = Color.parseColor(spotJSON.getString("buttonFontColor").toUpperCase());
                }
                if (spotJSON.has("buttonFontSize")) {
                    String col = spotJSON.getString("buttonFontSize");
                    if (!col.equalsIgnoreCase("null"))
                        buttonFontSize = Integer.parseInt(spotJSON.getString("buttonFontSize"));
                }
                // The "buttonBone" value is held in camBone and later stored as spot.buttonBone.
                if (spotJSON.has("buttonBone")) {
                    String col = spotJSON.getString("buttonBone");
                    if (!col.equalsIgnoreCase("null"))
                        camBone = spotJSON.getString("buttonBone");
                }
                if (spotJSON.has("videoAnimation")) {
                    String col = spotJSON.getString("videoAnimation");
                    if (!col.equalsIgnoreCase("null"))
                        videoAnimation = spotJSON.getString("videoAnimation");
                }
                if (spotJSON.has("closeButton")) {
                    String col = spotJSON.getString("closeButton");
                    if (!col.equalsIgnoreCase("null"))
                        closeButton = spotJSON.getString("closeButton");
                }
                if (spotJSON.has("file_id")) {
                    String col = spotJSON.getString("file_id");
                    if (!col.equalsIgnoreCase("null"))
                        fileId = spotJSON.getString("file_id");
                }
                // A spot-level import_scale overrides the top-level one. If both are missing,
                // getString throws and the entry is skipped.
                if (spotJSON.has("import_scale"))
                    importScale = Float.parseFloat(spotJSON.getString("import_scale"));
                else
                    importScale = Float.parseFloat(promoActionJSON.getString("import_scale"));

                // Get all spot files
                JSONArray files;
                // Like import_scale, spot-level "files" override the top-level list.
                if (spotJSON.has("files"))
                    files = spotJSON.getJSONArray("files");
                else
                    files = promoActionJSON.getJSONArray("files");

                // position, rotation and scale are required. Position and scale use "a,b" form;
                // for example, "0.5,0.25" gives x 0.5 and y 0.25.
                String position = spotJSON.getString("position");
                float x = Float.parseFloat(position.split(",")[0]);
                float y = Float.parseFloat(position.split(",")[1]);

                int r = Integer.parseInt(spotJSON.getString("rotation"));

                String scale = spotJSON.getString("scale");
                float sx = Float.parseFloat(scale.split(",")[0]);
                float sy = Float.parseFloat(scale.split(",")[1]);

                log("Spot to be loaded" + " (" + spotName + "," + spotAnimation + ", " + x + ", " + y + ", " + r + ", " + sx + ", " + sy + ")");
                // Entries are matched to defaults by name. Unknown names are ignored, and a later
                // entry with the same name overwrites an earlier one.
                for (int j = 0; j < spots.length; j++) {
                    PromoSpot spot = spots[j];
                    if (spot.name.equals(spotName)) {
                        spot.fileId = fileId;
                        // A false result from loadFiles returns from loadSpots itself, so all
                        // later entries stay at their defaults.
                        if (!spot.loadFiles(files, type, echoArray)) {
                            return;
                        }
                        spot.echoExtensions = echoArray;
                        spot.actions = spotActions;
                        spot.importScale = importScale;
                        spot.animation = spotAnimation;
                        spot.x = x;
                        spot.y = y;
                        spot.rotation = r;
                        spot.scaleX = sx;
                        spot.scaleY = sy;
                        spot.isNativeAd = Boolean.parseBoolean(isNativeAd);
                        spot.adBone = adBone;
                        spot.adWidth = adDimensionX;
                        spot.adHeight = adDimensionY;
                        spot.adBoneRotation = adBoneRotation;
                        spot.adLoops = adLoops;
                        spot.buttonWidth = buttonWidth;
                        spot.buttonHeight = buttonHeight;
                        spot.buttonBone = camBone;
                        spot.videoAnimation = videoAnimation;
                        spot.closeButton = closeButton;
                        spot.promoUrl = promoUrl;
                        spot.nativeAdClass = nativeAdClass;
                        // A native ad needs an echoExtensions key containing "nativeAd". Without
                        // one, isNativeAd is forced to false even when "isNativeAd" was "true".
                        if (spot.nativeAdClass == null || spot.nativeAdClass.isEmpty() || spot.nativeAdClass.equalsIgnoreCase("null")) {
                            spot.nativeAdClass = "";
                            spot.isNativeAd = false;
                        }
                        // Button size goes into buttonParams only when both dimensions are set,
                        // while font color and size are always stored.
                        if (buttonWidth != 0 && buttonHeight != 0) {
                            spot.buttonParams.put("buttonWidth", buttonWidth);
                            spot.buttonParams.put("buttonHeight", buttonHeight);
                        }
                        spot.buttonParams.put("buttonFontColor", buttonFontColor);
                        spot.buttonParams.put("buttonFontSize", buttonFontSize);
                        // A null type leaves adType as the constructor set it. "web_view" is the
                        // only type that also sets isTransparentWebView, which is what selectSpot
                        // checks.
                        if (type != null)
                            switch (type) {
                                case "web_view":
                                    spot.adType = PromoSpot.AdType.TRANSPARENT_WEB_VIEW;
                                    spot.isTransparentWebView = true;
                                    break;
                                case "popUp":
                                    spot.adType = PromoSpot.AdType.WEB_VIEW;
                                    break;
                                case "promo_anim":
                                default:
                                    spot.adType = PromoSpot.AdType.PROMO_ANIM;
                                    break;
                            }
                        log("Spot loaded " + spot);
                    }
                }
            } catch (Exception e) {
                // Logs only in debug mode and only when some spot is currently selected; the name
                // logged is that selected spot's.
                if (debugEnabled && currentSpot != null) {
                    debugLog.add("Exception in Spot " + currentSpot.name + "-->" + e.getStackTrace().toString());
                }
                e.printStackTrace();
            }
        }
    }

    /**
     * Clears all spot and selection state and creates fresh logs and a fresh native-ad queue. It
     * also re-arms the registration wait, so it runs before init.
     */
    public static void reset() {
        setWaitForRegistration(true);
        actions = null;
        spots = null;
        currentSpot = null;
        activeSpotIndex = -1;
        spotIndex = -1;
        statusLog = new ArrayList<>();
        debugLog = new ArrayList<>();
        nativeAds = new ArrayList<>();
    }


    /**
     * Priority order: a transparent web-view spot triggers a click; otherwise the spot's own
     * actions run; otherwise the global actions run. With no current spot, nothing happens.
     */
    public static void runCurrentSpotActions() {
        if (currentSpot != null) {
            if (currentSpot.adType == PromoSpot.AdType.TRANSPARENT_WEB_VIEW) {
                openPromoUrl();
            } else if (currentSpot.actions != null && currentSpot.actions.length() > 0) {
                runActionsAsync(currentSpot.actions);
            } else if (actions != null && actions.length() > 0) {
                runActionsAsync(actions);
            }
        }
    }


    /**
     * Context.getDir returns an app-private directory, creating it when needed; here the caller
     * receives its path.
     */
    public static String getDirPath(String dir) {
        return ((Context) ExtensionManager.activity).getDir(dir, Context.MODE_PRIVATE).getPath();
    }

    /**
     * Starts a new thread for every call. currentSpot is read when the thread runs, so a selection
     * change in between changes the impression data. If it is null by then, the impression call
     * throws and the catch swallows it.
     */
    public static void runActionsAsync(final JSONArray actions) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    //run actions normal
                    PushMessageManager.doActions2(actions, false);
                    //send impression if have any
                    PushMessageManager.sendImpressionForUrls(actions, currentSpot.animation, currentSpot.fileId, currentSpot.name);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Resolves the local file on the calling thread, then loads the view on the UI thread. A
     * spotName of "-1" skips the spot lookup; an unknown name makes findSpot return null, and the
     * exception is caught and printed.
     */
    public static void loadPromoView(final boolean animationPaused, final String spotName, final String promoUrl, PromoAdEventListener listener) {
        try {
            setEventListener(listener);
            DictionaryKeyValue dictionaryKeyValue = null;
            if(!spotName.equals("-1"))
                dictionaryKeyValue= findSpot(spotName).echoExtensions;

            // Everything after the first colon is the file name. For example, spot "menu" with
            // "internal:ad.html" gives fileName "menu_ad.html" and fileName2 "ad.html".
            String fileName = spotName + "_" + promoUrl.substring(promoUrl.indexOf(":") + 1);
            String fileName2 = promoUrl.substring(promoUrl.indexOf(":") + 1);
            final File file;
            // When echoExtensions maps the file name, the text after the first dot is replaced.
            // For example, "ad.html"→"zip" turns "menu_ad.html" into "menu_ad.zip"; otherwise the
            // plain "ad.html" is used under promoDir.
            if (dictionaryKeyValue != null && dictionaryKeyValue.get(fileName2) != null) {
                String modifiedFileName = fileName.split("\\.")[1];
                modifiedFileName = fileName.replace(modifiedFileName, dictionaryKeyValue.get(fileName2) + "");
                file = new File(promoDir + "/" + modifiedFileName);
            } else
                file = new File(promoDir + "/" + fileName2);
            // Existence is captured before posting, so the UI runnable sees the file state from
            // call time.
            final boolean existsFile = file.exists();
            final String cacheDir = ((Context) ExtensionManager.activity).getCacheDir().getPath();

            Utility.runOnUiThread2(new Runnable() {
                @Override
                public void run() {
                    PromoAdView promoAdView = PromoAdView.instance;
                    if (promoAdView != null) {
                        promoAdView.setAnimationPaused(animationPaused);
                        promoAdView.loadAd(spotName, promoUrl, file, existsFile, cacheDir);

                        // The listener is notified only when a PromoAdView instance exists to load
                        // into.
                        if (promoAdEventListener != null)
                            promoAdEventListener.onPromoLoaded(promoUrl);
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Dismisses and removes the oldest queued native ad; an empty or missing queue is a no-op.
     */
    public static void dismissNativeAd() {
        if (nativeAds != null && nativeAds.size() > 0) {
            final NativeAd nativeAd = nativeAds.get(0);

            nativeAd.dismiss();
            nativeAds.remove(0);

        }
    }

    /**
     * Ignored until reset has created the queue. The "AdClass" entry is cast to NativeAd.
     */
    public static void addNativeAd(DictionaryKeyValue loadNativeAdParams) {
        if (nativeAds != null) {
            NativeAd nativeAd = (NativeAd) loadNativeAdParams.get("AdClass");
            nativeAds.add(nativeAd);
            log("<<Native ad >> AD class"+ loadNativeAdParams.get("AdClass"));
        }
    }

    /**
     * Returns with no selection while the promo view is showing anything other than DISMISSED or
     * INITIALIZED, or before spots exist.
     */
    public static void selectSpot(final int index) {
        if (PromoAdView.instance != null && PromoAdView.instance.state != PromoAdView.State.DISMISSED &&
                PromoAdView.instance.state != PromoAdView.State.INITIALIZED) {
            currentSpot = null;
            return;
        }
        if (spots == null) {
            currentSpot = null;
            return;
        }

        // Choosing the active index again deselects it. For example, with activeSpotIndex 3,
        // selectSpot(3) clears the selection, while selectSpot(2) selects spots[2]. An index
        // outside 0–9 throws.
        int selectedIndex = (activeSpotIndex == index) ? -1 : index;
        if (selectedIndex == -1) {
            activeSpotIndex = -1;
            currentSpot = null;
            return;
        }
        currentSpot = spots[selectedIndex];
        if (currentSpot.isTransparentWebView) {
            activeSpotIndex = selectedIndex;
        }
        // The selection is kept only for WEB_VIEW spots or spots with an animation; any other spot
        // is dropped and spotIndex is reset.
        if (currentSpot.adType == PromoSpot.AdType.WEB_VIEW || currentSpot.animation != null)
            return;
        spotIndex = -1;
        currentSpot = null;
    }

    /**
     * Runs on the UI thread under a logged label and triggers a click on the current promo view,
     * if one exists.
     */
    public static void openPromoUrl() {
        Utility.runLoggedOnUiThread("RI_PromoAdView_openURLOnSelector", new Runnable() {
            @Override
            public void run() {
                try {
                    PromoAdView promoAdView = PromoAdView.instance;
                    if (promoAdView != null) {
                        promoAdView.triggerClick();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Deletes the cached promo directory and stored JSON first. It then stores the JSON with the
     * registered flag and releases init's wait loop.
     */
    public static void registerPromoAction(JSONObject promoActionJSON) {
        clearRegistration(promoActionJSON);
        log("Registering promoAction " + promoActionJSON);
        try {
            promoActionJSON.put("promo_action_isregistered", "true");
            Utility.putExtensionPref("promo_action_json", promoActionJSON.toString());
            waitForRegistration = false;
            statusLog.add("PROMO JSON REGISTERED");
        } catch (Exception e) {
            if (debugEnabled) {
                debugLog.add("<<PromoAnimationManager>> Exception while Registering" + e.getStackTrace().toString());
            }
            e.printStackTrace();
        }
    }

    public static void setEventListener(PromoAdEventListener listener) {
        promoAdEventListener = listener;
    }

    /**
     * With extended set, the view is grown by fixed offsets. For example, x 100, y 200, w 300, h
     * 250 becomes 50, 155, 390, 335. The first queued native ad is also repositioned and shown.
     */
    public static void updateAdLayout(final boolean extended, final float xPos, final float yPos, final float adWidth, final float adHeight, final float rotation) {
        Utility.runOnUiThread2(new Runnable() {
            @Override
            public void run() {
                try {
                    PromoAdView promoAdView = PromoAdView.instance;
                    if (promoAdView != null) {
                        float leftOffset = 0, topOffset = 0, rightOffset = 0, bottomOffset = 0;
                        if (extended) {
                            leftOffset = 50;
                            topOffset = 45;
                            rightOffset = 90;
                            bottomOffset = 85;
                        }
                        promoAdView.updateLayout(xPos - leftOffset,
                                yPos - topOffset,
                                adWidth + rightOffset,
                                adHeight + bottomOffset, rotation);

                    }
                    if (extended) {
                        if (nativeAds != null && nativeAds.size() > 0) {
                            final NativeAd nativeAd = nativeAds.get(0);
                            // Passes height, width minus 40, x plus 20 and y; these use the
                            // unexpanded inputs, not the offsets above.
                            nativeAd.updatePosition(Float.valueOf(adHeight) - 0, Float.valueOf(adWidth) - 40, xPos + 20, yPos + 0);
                            AdManager.showView(nativeAd.adView);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    public static void setWaitForRegistration(boolean waitForRegistration) {
        PromoAnimationManager.waitForRegistration = waitForRegistration;
    }

    /**
     * Removes downloaded promo files and the stored promo JSON, and resets both spot indexes to
     * -1. Errors are logged in debug mode and otherwise only printed.
     */
    public static void clearRegistration(JSONObject promoActionJSON) {
        try {
            File promoDir = new File(getDirPath("promoAnim"));
            Utility.deleteRecursive(promoDir);
            Utility.removeExtensionPref("promo_action_json");
            activeSpotIndex = spotIndex = -1;
        } catch (Exception e) {
            if (debugEnabled) {
                debugLog.add("<<PromoAnimationManager>> Exception while Registering" + e.getStackTrace().toString());
            }
            e.printStackTrace();
        }
    }
}
