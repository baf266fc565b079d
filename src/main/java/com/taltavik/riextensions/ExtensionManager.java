/*
 * Coordinates start-up and lifecycle handling for a set of app modules (ads, analytics, purchases,
 * push, social, remote config) through static state shared by every caller. configure comes first:
 * it resets the session fields, counts launches and stores the activity and id dictionary that
 * onCreate and initialize then use. initialize sets the modules up and, once GDPR consent is
 * decided, calls startBackgroundInit. That method fetches the backend feedback on its own thread
 * before starting ads, analytics and dynamic config. Host lifecycle calls are forwarded to the
 * registered LifeCycleEventListeners in list order, while background threads fill installSource,
 * appSetId, serverResponseJson and the crash-saviour flags for later readers.
 */
package com.taltavik.riextensions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.InstallSourceInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.appset.AppSet;
import com.google.android.gms.appset.AppSetIdClient;
import com.google.android.gms.appset.AppSetIdInfo;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.admanager.implementations.CrashSaviourListener;
import com.taltavik.riextensions.admanager.implementations.OfferWall;
import com.taltavik.riextensions.admanager.promoanims.PromoAnimationManager;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.analytics.analyticsri.RIAnalyticsAgent;
import com.taltavik.riextensions.appsflyer.AppsFlyerManager;
import com.taltavik.riextensions.cloudstore.CloudSyncManager;
import com.taltavik.riextensions.firebase.RemoteDataManager;
import com.taltavik.riextensions.gpgs.GPGS;
import com.taltavik.riextensions.iap.IAP;
import com.taltavik.riextensions.notification.NotificationCenter;
import com.taltavik.riextensions.permissionManager.PermissionManager;
import com.taltavik.riextensions.playfab.PlayFabManager;
import com.taltavik.riextensions.pushmessage.PushMessageManager;
import com.taltavik.riextensions.pushmessage.dynamicConfig.DynamicConfigManager;
import com.taltavik.riextensions.pushmessage.dynamicConfig.remoteConfig.ANRWatchDogListener;
import com.taltavik.riextensions.pushmessage.dynamicConfig.remoteConfig.AppInitializeConfig;
import com.taltavik.riextensions.pushmessage.dynamicConfig.remoteConfig.FlurryRemoteConfig;
import com.taltavik.riextensions.pushmessage.dynamicConfig.remoteConfig.RemoteConfig;
import com.taltavik.riextensions.social.facebook.FacebookManager;
import com.taltavik.riextensions.social.share.Share;
import com.taltavik.riextensions.ui.dialogbox.DialogboxListener;
import com.taltavik.riextensions.ui.dialogbox.DialogboxManager;
import com.taltavik.riextensions.ui.dialogbox.GetLocalizedText;
import com.taltavik.riextensions.ui.dialogbox.implementations.AndroidDialogbox;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.RateMeManager;
import com.taltavik.riextensions.utilities.Storage;
import com.taltavik.riextensions.utilities.Utility;
import com.taltavik.riextensions.utilities.scheduledNotifications.NotificationManager;

import com.github.anrwatchdog.ANRError;
import com.github.anrwatchdog.ANRWatchDog;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static, so all callers in the process share one set of values; initialize reads
 * the idsDict and activity that configure stores, so configure has to run before it.
 */
public class ExtensionManager {

    public static GetLocalizedText localizedText;
    public static boolean enabled = true;
    /**
     * Set by checkDebuggable from the application's debuggable flag; keeps its previous value when
     * that check throws.
     */
    public static boolean isDebuggable = false;
    public static boolean initialized = false;
    public static boolean featureEnabled = true;
    /**
     * Filled by the consent thread in startBackgroundInit; null until that thread reaches the
     * install-source step, and 'UnknownSource' when the installer cannot be read.
     */
    public static String installSource;
    /**
     * Both point at the same listener after setAnrListener; the watchdog interceptor clears
     * anrTimeoutListener after its first timeout report, so the timeout callback fires at most
     * once per setAnrListener call.
     */
    public static ANRWatchDogListener anrListener, anrTimeoutListener;
    public static PermissionResultListener permissionListener;
    /**
     * Only results whose request code equals this value reach permissionListener;
     * onRequestPermissionsResult drops all others.
     */
    public static int permissionRequestCode = 5;

    /**
     * pending from configure or the start of fetchServerFeedback until the consent thread in
     * startBackgroundInit marks it finished, whether the request succeeded, failed or threw.
     */
    public enum serverFeedbackRequestStates {
        pending,
        finished,
    }

    /**
     * 'NA' means no attribution is known; configure resets it, and getAttributionSource maps null
     * back to 'NA'.
     */
    public static String attributionSource = "NA";
    /**
     * 'NA' until the AppSet task started in startBackgroundInit succeeds, which is only requested
     * when consent was given.
     */
    public static String appSetId = "NA";


    public static String backendUrl = "https://api.example/BackendManager/BackendManager.php";
    public static String permissionUrl = "https://api.example/PrivacyPolicyGDPR/permission.php";

    public static serverFeedbackRequestStates serverFeedbackState;

    public static void setPermissionListener(PermissionResultListener listener) {
        permissionListener = listener;
    }

    /**
     * consentGiven decides, in startBackgroundInit and reportDeviceUid, whether the consent
     * listener hears given or denied, whether the AppSet ID is requested and whether the device
     * UID reaches analytics.
     */
    public static boolean consentGiven, initStarted;
    public static long initTime;
    /**
     * Kept as Object so callers can pass the Android objects through; each use casts to Activity
     * or Context, so a value of another type makes that use throw.
     */
    public static Object activity, appContext, extraContext;
    public static DictionaryKeyValue idsDict;
    /**
     * configure fills it with Utility.randomInt(); it stays -1 until configure runs.
     */
    public static int connectionType = -1;
    public static int requestTimeout = 6000;
    /**
     * Null until fetchServerFeedback parses a response, and reset to null at the start of each
     * fetch and of each configure.
     */
    public static JSONObject serverResponseJson;
    /**
     * Receives onResume, onPause, onStart, onStop, onBackKey, onExit and onActivityResult in list
     * order; configure replaces it with an empty list and onExit clears it after dispatch.
     */
    public static ArrayList<LifeCycleEventListener> lifeCycleListeners;

    /**
     * Returns Integer 0 when sessionKey is null, so callers get either the String set by configure
     * or a number and must accept both types.
     */
    public static Object getSessionKey() {
        return sessionKey == null ? 0 : sessionKey;
    }

    public static String getInstallSource() {
        return installSource;
    }

    public static String getAttributionSource() {
        return attributionSource == null ? "NA" : attributionSource;
    }

    public static void setAttributionSource(String source) {
        attributionSource = source;
    }

    public static boolean isFeatureEnabled() {
        return featureEnabled;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * Reads the debuggable bit from the application info of activity; the cast needs activity to
     * be an Activity, and on any exception isDebuggable keeps its previous value. configure calls
     * it right after storing the activity.
     */
    public static void checkDebuggable() {
        try {
            // ApplicationInfo.FLAG_DEBUGGABLE
            isDebuggable = (((Activity) activity).getApplicationInfo().flags & 2) != 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.out.println("ExtensionManager isDebuggable " + isDebuggable);
    }

    /**
     * Resets per-session state for a new launch. It throws InvalidParameterException when
     * IDDictionary is null, but only after the fields above that check are already reset, so
     * activity, initTime and the session flags are already replaced when it throws.
     */
    public static void configure(Object act, DictionaryKeyValue IDDictionary, Object extraContextParam) {
        lowercaseKeys = new HashSet<String>();
        serverFeedbackState = serverFeedbackRequestStates.pending;
        activity = appContext = act;
        initTime = System.currentTimeMillis();
        checkDebuggable();
        serverResponseJson = null;
        attributionSource = "NA";

        // An English default locale makes locale-sensitive formatting and case mapping behave the
        // same on every device; onResume, onPause, onStart and onActivityResult set it again.
        Locale.setDefault(Locale.ENGLISH);

        sessionData = new DictionaryKeyValue();

        if (IDDictionary == null)
            throw new InvalidParameterException("ExtensionManager-> idsDict can not be null");

        extraContext = extraContextParam;
        idsDict = IDDictionary;
        connectionType = Utility.randomInt();

        lifeCycleListeners = new ArrayList<LifeCycleEventListener>();
        new ArrayList<>();

        exiting = false;
        appSetIdRequestTime = System.currentTimeMillis();

        AndroidDialogbox.activeDialog = null;

        // launchCount is persisted as a decimal string; e.g. stored '4' becomes 5 and '5' is
        // written back. A missing value reads as '0' and an unparsable one falls back to 0, and
        // both end up as 1, which takes the first-launch branch below.
        try {
            launchCount = Integer.parseInt(Utility.getExtensionPref("launchCount", "0"));
        } catch (Exception e) {
            launchCount = 0;
            Debug.log("EXCEPTION IN LAUNCH COUNT" + e.getMessage());
            e.printStackTrace();
        }

        ++launchCount;
        Utility.putExtensionPref("launchCount", "" + launchCount);

        // On the first launch the DynamicIAPCloudSync flag is set to 'false' and the first launch
        // date is stored; a failure to store the date is ignored.
        if (launchCount == 1) {
            Debug.log("<<DynamicIAP>> LaunchCount " + launchCount);
            Utility.putExtensionPref("DynamicIAPCloudSync", "false");

            try {
                Utility.putExtensionPref("firstLaunchDate", Utility.getCurrentDate());
            } catch (Exception e) {
            }
        }

        // Computed after the first launch date is written, so a fresh install already has a date
        // to count from.
        sessionKey = Utility.getDaysSinceFirstLaunch();

        // Cleared on each configure; only the AppSet callback in startBackgroundInit sets a real
        // value.
        appSetId = "NA";
        long startTime = System.currentTimeMillis();
        AdManager.reset();

        // Config preparation errors are printed and swallowed, so configure still returns
        // normally.
        try {
            AppInitializeConfig.init();
            RemoteConfig.prepare();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Refreshes the activity reference, starts event logging and lets each module run its own
     * onCreate in a separate try, so one module that throws does not stop the later ones. The push
     * exit and message listeners are cleared here, so the host has to register them again after
     * each onCreate.
     */
    public static void onCreate(Object act) {

        activity = appContext = act;

        EventLogger.init();
        EventLogger.logEvent("RI_onCreate");
        PushMessageManager.setExitListener(null);
        PushMessageManager.setListener(null);
        // Loads AsyncTask by name on the calling thread; any failure, including the class being
        // absent, is ignored.
        try {
            Class.forName("android.os.AsyncTask");
        } catch (Throwable ignore) {
            // ignored
        }

        try {
            DynamicConfigManager.onCreate();
        } catch (Exception e) {
        }

        try {
            AnalyticsManager.onCreate();
        } catch (Exception e) {
        }

        try {
            AdManager.onCreate();
        } catch (Exception e) {
        }

        try {
            IAP.onCreate();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Start time for the AppSet ID log line in startBackgroundInit; set by configure and reset on
     * each onResume, so the logged duration counts from the later of these.
     */
    public static long appSetIdRequestTime;

    /**
     * Restores activity from appContext, which configure and onCreate set to the same object,
     * marks the app resumed and forwards extra to each listener. One try wraps the whole loop, so
     * a listener that throws stops delivery to the listeners after it for this event; the other
     * dispatch methods work the same way.
     */
    public static void onResume(final Object extra) {

        EventLogger.logEvent("RI_onResume");
        activity = appContext;

        Debug.log("ExtensionManager#onResume()");
        appSetIdRequestTime = System.currentTimeMillis();

        Locale.setDefault(Locale.ENGLISH);

        ExtensionManager.resumed = true;

        if (lifeCycleListeners == null || lifeCycleListeners.size() == 0)
            return;

        try {
            for (int i = 0; i < lifeCycleListeners.size(); i++)
                lifeCycleListeners.get(i).onResume(extra);
        } catch (Throwable t) {
            t.printStackTrace();
        }

    }

    /**
     * Forwards the result to every listener unchanged; the request code is not filtered here, so
     * each listener has to check it.
     */
    public static void onActivityResult(final int requestCode, final int resultCode, final Object data) {
        Locale.setDefault(Locale.ENGLISH);

        if (lifeCycleListeners == null || lifeCycleListeners.size() == 0)
            return;

        try {
            for (int i = 0; i < lifeCycleListeners.size(); i++)
                lifeCycleListeners.get(i).onActivityResult(requestCode, resultCode, data);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Triggers the analytics upload before the empty-listener check, so the upload runs even with
     * no listeners; the game-time accumulation below comes after that check and so runs only when
     * at least one listener is registered.
     */
    public static void onPause(final Object extra) {
        EventLogger.logEvent("RI_onPause");
        Debug.log("ExtensionManager#onPause()");
        Locale.setDefault(Locale.ENGLISH);
        ExtensionManager.resumed = false;
        RIAnalyticsAgent.triggerUpload();
        if (lifeCycleListeners == null || lifeCycleListeners.size() == 0)
            return;

        if (AppInitializeConfig.getInstance().trackGameTime) {
            // Game time is accumulated on a separate thread, so onPause returns without waiting
            // for it.
            Thread gameTimeThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    Utility.accumulateGameTime();
                }
            });
            gameTimeThread.start();
        }

        try {
            for (int i = 0; i < lifeCycleListeners.size(); i++)
                lifeCycleListeners.get(i).onPause(extra);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public static void onStart() {
        EventLogger.logEvent("RI_onStart");
        Debug.log("ExtensionManager#onStart()");

        Locale.setDefault(Locale.ENGLISH);

        if (lifeCycleListeners == null || lifeCycleListeners.size() == 0)
            return;

        try {
            for (int i = 0; i < lifeCycleListeners.size(); i++)
                lifeCycleListeners.get(i).onStart();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Unlike the other lifecycle callbacks, onStop does not reset the default locale.
     */
    public static void onStop() {
        EventLogger.logEvent("RI_onStop");
        Debug.log("ExtensionManager#onStop()");

        if (lifeCycleListeners == null || lifeCycleListeners.size() == 0)
            return;

        try {
            for (int i = 0; i < lifeCycleListeners.size(); i++)
                lifeCycleListeners.get(i).onStop();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Back key events are only forwarded to listeners; nothing is sent to EventLogger for them.
     */
    public static void onBackKey(final Object extra) {
        Debug.log("ExtensionManager#onBackKey()");

        if (lifeCycleListeners == null || lifeCycleListeners.size() == 0)
            return;

        try {
            for (int i = 0; i < lifeCycleListeners.size(); i++)
                lifeCycleListeners.get(i).onBackKey(extra);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Set by onExit and reset to false by configure.
     */
    public static boolean exiting = false;

    /**
     * Stops ads and analytics first, then marks exiting and dispatches onExit to listeners. The
     * list is cleared afterwards, so later lifecycle calls return at the empty check until
     * configure creates a new list; when the list is already empty the method returns before the
     * clear.
     */
    public static void onExit(final Object extra) {
        EventLogger.logEvent("RI_onExit");
        AdManager.onExit();

        Debug.log("ExtensionManager#onExit()");

        exiting = true;

        AnalyticsManager.onExit();

        if (lifeCycleListeners == null || lifeCycleListeners.size() == 0)
            return;

        try {
            for (int i = 0; i < lifeCycleListeners.size(); i++)
                lifeCycleListeners.get(i).onExit(extra);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        lifeCycleListeners.clear();

    }

    public static void setConsentListener(ConsentListener listener) {
        consentListener = listener;
    }

    /**
     * Told once per startBackgroundInit call whether consent was given or denied, before the
     * AppSet request and the background threads start.
     */
    public static ConsentListener consentListener;
    public static String countryCode = "";

    /**
     * Empty codes are ignored so the earlier value is kept, and a null code throws
     * NullPointerException from equalsIgnoreCase; non-empty codes are also saved in Storage under
     * 'country'.
     */
    public static void setCountryCode(String code) {
        if (!code.equalsIgnoreCase("")) {
            countryCode = code;
            Storage.putString("country", code);
        }
    }


    /**
     * One listener serves both callbacks: onAnrDetected for detected ANRs and onAnrTimeout for the
     * interceptor's timeout report. Calling this again also re-arms the one-shot timeout callback.
     */
    public static void setAnrListener(ANRWatchDogListener listener) {
        anrListener = listener;
        anrTimeoutListener = listener;
    }

    public static void setAppSetId(String id) {
        appSetId = id;
    }


    /**
     * Runs the main start-up sequence in order: push service, config load, optional early ad
     * preload, ANR watchdog, rate-me, module setup, then a thread for the permission and
     * crash-saviour requests. Background init starts here only when GDPR consent is already
     * decided; otherwise a later call to startBackgroundInit has to start it. initialized becomes
     * true at the end even when caught steps failed.
     */
    public static void initialize() {

        try {
            PushMessageManager.initPushService();
        } catch (Throwable t) {
            t.printStackTrace();
        }

        // The config load is timed and logged in ms; an exception skips InitTracker.start, but the
        // rest of initialize continues.
        try {
            long time = System.currentTimeMillis();
            AppInitializeConfig.load(false);
            InitTracker.start();
            long local = System.currentTimeMillis() - time;
            Log.d("AppsFlyerManager", "App Initialize config " + local);

        } catch (Exception e) {
        }


        // Reads the config loaded just above, so preloading follows the freshly loaded setting.
        if (AppInitializeConfig.getInstance().initAdsEarly)
            AdManager.preloadAds();

        new ArrayList<>();
        startAnrWatchdog();


        RateMeManager.initialize();
        initializeModules(idsDict);
        // Both requests block on the network, so they run on their own thread one after the other:
        // permission config first, then the crash-saviour flags.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                fetchPermissionConfig();
                fetchCrashSaviourFeedback();
            }
        });
        t.start();
        // Reads the country saved as an extension preference, 'NA' when none is saved; this
        // replaces any value set before initialize.
        countryCode = Utility.getExtensionPref("country", "NA");

        if (GDPR.isConsentDecided()) {
            startBackgroundInit(activity, idsDict);
        }

        // Extras of the launching intent go to RemoteDataManager; an intent without extras is
        // skipped, and parse errors are only logged.
        try {
            Bundle extras = ((Activity) activity).getIntent().getExtras();
            if (extras != null) {
                RemoteDataManager.processNotificationData(extras.keySet(), extras);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Debug.log("Failed to parse data from Notification..");
        }

        initialized = true;
    }

    /**
     * Posts parameters built with buildPostParams(false), unlike the true used by
     * fetchServerFeedback, and stores the raw response string, possibly null, for
     * PermissionManager.
     */
    public static void fetchPermissionConfig() {
        DictionaryKeyValue postParams = Utility.buildPostParams(false);
        String backendUrlParameters = Utility.buildQueryString(postParams);
        PermissionManager.permissionResponse = Utility.postRequest(permissionUrl, backendUrlParameters, "POST");
    }

    /**
     * Set for case-insensitive lookups; entries are stored lowercased with English rules, and
     * configure replaces it with an empty set.
     */
    public static HashSet<String> lowercaseKeys;

    public static void addLowercaseKey(String key) {
        if (lowercaseKeys == null) {
            lowercaseKeys = new HashSet<String>();
        }

        // Locale.ENGLISH keeps the mapping fixed whatever the device locale, so 'ID' always
        // becomes 'id' and never gets a dotless i. A null key throws NullPointerException.
        String lowercaseKey = key.toLowerCase(Locale.ENGLISH);
        lowercaseKeys.add(lowercaseKey);
    }

    /**
     * Returns false before any key is added or configure has run; 'Key', 'KEY' and 'key' all match
     * an entry added as any one of them.
     */
    public static boolean containsLowercaseKey(String key) {
        if (lowercaseKeys != null) {
            return lowercaseKeys.contains(key.toLowerCase(Locale.ENGLISH));
        } else
            return false;
    }


    public static void initializeNow() {
        initialize();
    }

    public static void storeAppSetId(String id) {
        setAppSetId(id);
    }

    public static void reshowNoInternetDialog() {
        showNoInternetDialog();
    }

    /**
     * Sleeps 250 ms on the calling thread, then shows dialog 123 with Exit and Try Again. Exit
     * finishes the activity; Try Again shows the dialog again only while the network is still
     * down, and otherwise nothing more happens here. Each retry goes through the same 250 ms
     * sleep.
     */
    public static void showNoInternetDialog() {
        Utility.sleepMillis(250);

        DialogboxManager.showDialog(123, "No Internet Connection", "Please Connect to Internet or purchase anything in the store to play without internet.", new String[]{"Exit", "Try Again"}, null, new DialogboxListener() {
            @Override
            public void onDialogOptionSelected(int dialogId, int option, Runnable[] runnables) {
                if (option == 0) {
                    ((Activity) activity).finish();
                } else if (option == 1) {
                    // reshow for connectivity
                    if (!Utility.isNetworkConnected()) {
                        reshowNoInternetDialog();
                    }
                }
            }
        }, false);
    }

    /**
     * Forwards only results that match permissionRequestCode, and only when a listener is set. The
     * listener is cleared after one delivery, so each new request needs setPermissionListener
     * again; other request codes leave the listener in place.
     */
    public static void onRequestPermissionsResult(final int requestCode, final String permissions[], final int[] grantResults) {
        if (permissionListener != null) {
            if (requestCode == permissionRequestCode) {
                System.out.println("<<Permission>> onRequestPermissionResult.." + requestCode + "-" + permissions + "-" + grantResults);
                permissionListener.onPermissionResult(requestCode, permissions, grantResults);
                permissionListener = null; // only needed once
            }
        }
    }

    /**
     * Fetches the backend response, records analytics and applies the 'remote' settings. This is a
     * blocking network call, and it only sets the state to pending: startBackgroundInit runs it on
     * a background thread and sets finished afterwards. With useTestJson the response is read from
     * testJson.json instead, and none of the tracking, caching or 'remote' handling below runs.
     */
    public static void fetchServerFeedback() {
        serverResponseJson = null;
        serverFeedbackState = serverFeedbackRequestStates.pending;
        if (useTestJson) {
            String whatever = Utility.readFile(true, "testJson.json");
            try {
                serverResponseJson = new JSONObject(whatever);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            String serverResponseStr;
            Log.d("AppsFlyerManager", "Getting String Response From Server ");
            DictionaryKeyValue postParams = Utility.buildPostParams(true);
            String backendUrlParameters = Utility.buildQueryString(postParams);
            long time1 = System.currentTimeMillis();
            // Tag 99 keys this request in Utility's response log, which the failure branch reads
            // to report the reason.
            serverResponseStr = Utility.postRequestLogged(backendUrl, backendUrlParameters, "POST", 99);
            long time2 = System.currentTimeMillis();

            if (serverResponseStr == null) {
                Debug.log("Failed to get ad orders from server");
                try {

                    DictionaryKeyValue attributes = new DictionaryKeyValue();
                    DictionaryKeyValue log = Utility.getResponseLog();
                    if (log != null && log.containsKey(99)) {
                        attributes.put("reason", log.get(99));
                    }
                    attributes.put("isInternetConnected", Utility.isNetworkConnected());
                    AnalyticsManager.logEvent("ri_serverFeedbackFailed", attributes, false);
                } catch (Exception e) {
                }
            } else {
                DictionaryKeyValue attributes = new DictionaryKeyValue();
                attributes.put("isInternetConnected", Utility.isNetworkConnected());
                // Elapsed seconds as a float, e.g. 1500 ms gives 1.5.
                attributes.put("timeInSec", (time2 - time1) / 1000f);
                if (Utility.isNetworkConnected()) {
                    attributes.put("isWiFi", Utility.isWifiConnected());
                }
                AnalyticsManager.logEvent("ri_serverFeedbackReceived", attributes, false);
            }

            // When caching is on, a failed request falls back to the last stored response and a
            // successful one overwrites it; with no stored copy the value stays null.
            if (AppInitializeConfig.getInstance().cacheServerResponse()) {
                if (serverResponseStr == null) {
                    serverResponseStr = Utility.getExtensionPref("ServerResponse", null);
                    Log.d("AppsFlyerManager", "Server Response From storage");

                } else {
                    Utility.putExtensionPref("ServerResponse", serverResponseStr);
                }
            }
            // Runs whether or not a response came back; the device UID reaches analytics only when
            // consent was given.
            reportDeviceUid(postParams);
            try {
                // A null string makes the JSONObject constructor throw, which lands in the catch
                // that marks RiFeedBack failed; a cached fallback string counts as initialized
                // below.
                serverResponseJson = new JSONObject(serverResponseStr);
                AppInitializeConfig.store(serverResponseJson);
                if (serverResponseStr != null) {
                    Log.d("AppsFlyerManager", "Successfull String response from server ");
                }
                Utility.getInstalledApps();
                if (serverResponseJson.has("remote")) {
                    JSONObject remote = serverResponseJson.getJSONObject("remote");
                    if (remote.has("flurry_config_keys")) {
                        HashSet<String> flurry_keys = new HashSet<String>();
                        // Comma-separated list, e.g. 'a,b,c' gives {a, b, c}; spaces around names
                        // are kept as part of the key.
                        String flurry_keys_cs = remote.getString("flurry_config_keys");
                        if (flurry_keys_cs != null) {
                            Collections.addAll(flurry_keys, flurry_keys_cs.split(","));
                        }
                        FlurryRemoteConfig.setConfigKeys(flurry_keys);
                    }
                    if (remote.has("fetchTimeout")) {
                        // Replaces the 2000 ms default with the server's value.
                        fetchTimeout = remote.getLong("fetchTimeout");
                    }
                    // The URL is written to Storage only when it differs from the current one;
                    // initializeModules reads it back from there on later launches.
                    if (remote.has("ow_url")) {
                        if (!offerWallUrl.equals(remote.getString("ow_url"))) {
                            Storage.putString("ow_url", remote.getString("ow_url"));
                        }
                        offerWallUrl = remote.getString("ow_url");
                    }
                    if (remote.has("ow_flag")) {
                        boolean ow_flag = remote.getBoolean("ow_flag");
                    }
                }
                if (serverResponseStr == null) {
                    InitTracker.markFailed("RiFeedBack");
                } else {
                    InitTracker.markInitialized("RiFeedBack");
                }

            } catch (Exception e) {
                InitTracker.markFailed("RiFeedBack");
                Debug.log("getServerFeedback Server Response exception");
                e.printStackTrace();
            }

        }
    }

    /**
     * Takes the deviceUID entry from the post parameters; the cast needs it to be a String or
     * null.
     */
    public static void reportDeviceUid(DictionaryKeyValue dict) {
        if (consentGiven)
            AnalyticsManager.setUserId((String) dict.get("deviceUID"));
    }

    public static void setFeatureEnabled(boolean enable) {
        featureEnabled = enable;
    }

    public static void setInstallSource(String source) {
        installSource = source;
    }

    /**
     * Keeps initialize off the main thread: called from the main thread it starts a new thread,
     * and from any other thread it runs inline and returns only when done.
     */
    public static void initializeInBackground() {
        if (Utility.isMainThread()) {
            Thread initializeThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    initializeNow();
                }
            });
            initializeThread.start();
        } else {
            initialize();
        }
    }

    /**
     * Does nothing when both thresholds are -1. Otherwise a -1 threshold counts as 5000 ms, and
     * the watchdog uses the smaller of the two, capped at 5000; e.g. 8000 and 3000 give 3000, and
     * 8000 and -1 give 5000. With useDefaultWatchdog the library defaults are used and neither
     * listener is attached.
     */
    public static void startAnrWatchdog() {
        try {
            if (AppInitializeConfig.getInstance().anrThreshold == -1 && AppInitializeConfig.getInstance().anrTimeoutThreshold == -1) {
                return;
            }
            int crashThreshold = AppInitializeConfig.getInstance().anrThreshold == -1 ? 5000 : AppInitializeConfig.getInstance().anrThreshold;
            int crashTimeoutThreshold = AppInitializeConfig.getInstance().anrTimeoutThreshold == -1 ? 5000 : AppInitializeConfig.getInstance().anrTimeoutThreshold;
            if (AppInitializeConfig.getInstance().useDefaultWatchdog) {
                new ANRWatchDog().start();
            } else {
                ANRWatchDog anrWatchdog = new ANRWatchDog(Math.min(Math.min(crashThreshold, crashTimeoutThreshold), 5000));
                anrWatchdog.setANRListener(new ANRWatchDog.ANRListener() {
                    @Override
                    public void onAppNotResponding(final ANRError error) {
                        // Forwarded only when the ANR threshold is set; with only a timeout
                        // threshold configured, the watchdog serves the interceptor alone.
                        if (AppInitializeConfig.getInstance().anrThreshold > -1 && anrListener != null) {
                            anrListener.onAnrDetected(error);
                        }
                    }
                });
                if (AppInitializeConfig.getInstance().anrTimeoutThreshold > -1) {
                    anrWatchdog.setANRInterceptor(new ANRWatchDog.ANRInterceptor() {
                        // Captures the ANR threshold at setup time, already replaced by 5000 when
                        // it was -1.
                        private final long firstInterval = crashThreshold;

                        @Override
                        public long intercept(final long interval) {
                            if (interval >= AppInitializeConfig.getInstance().anrTimeoutThreshold && anrTimeoutListener != null) {
                                anrTimeoutListener.onAnrTimeout(interval);
                                anrTimeoutListener = null;
                            }
                            return firstInterval - interval;
                        }
                    });
                }
                // Keeps the watchdog active while a debugger is attached.
                anrWatchdog.setIgnoreDebugger(true);
                anrWatchdog.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loaded from Storage in initializeModules with 'NA' as default, and updated from the server's
     * ow_url.
     */
    public static String offerWallUrl;
    public static String activationStatus = "notActivated";
    /**
     * When true, fetchServerFeedback parses testJson.json instead of calling the backend.
     */
    public static boolean useTestJson;

    /**
     * Expects a comma-separated list of booleans; e.g. 'true,false,true' gives flags {true, false,
     * true} and stores CRASH_SAVIOUR_0 to CRASH_SAVIOUR_2. Boolean.parseBoolean treats anything
     * but 'true' in any letter case as false, and only the outer whitespace is trimmed, so ' true'
     * after a comma reads as false. A null response throws at trim and leaves the earlier flags as
     * they were; the listener is told only after all flags are stored.
     */
    public static void fetchCrashSaviourFeedback() {
        String url = "https://api.example/misc/icu_saviour.php";
        DictionaryKeyValue postParams = Utility.buildPostParams(false);
        String backendUrlParameters = Utility.buildQueryString(postParams);
        String serverResponseStr;
        serverResponseStr = Utility.postRequest(url, backendUrlParameters, "POST");

        Debug.log("getCrashSaviourFeedback Server Response " + serverResponseStr);
        try {
            serverResponseStr = serverResponseStr.trim();
            String[] stateSplit = serverResponseStr.split(",");
            // The array is sized to the entry count of this response, replacing any earlier array.
            Utility.flags = new boolean[stateSplit.length];
            for (int i = 0; i < stateSplit.length; i++) {

                Utility.flags[i] = Boolean.parseBoolean(stateSplit[i]);
                Storage.putString("CRASH_SAVIOUR_" + i, stateSplit[i]);
            }
            if (crashSaviourListener != null)
                crashSaviourListener.onFlagsReceived();
        } catch (Exception e) {
            Debug.log("getCrashSaviourFeedback Server Response exception");
            e.printStackTrace();
        }
    }

    /**
     * Fresh empty dictionary for each configure.
     */
    public static DictionaryKeyValue sessionData;
    /**
     * In ms; default 2000, overwritten by the server's remote.fetchTimeout.
     */
    public static long fetchTimeout = 2000;
    /**
     * Set by configure from the days since first launch and read through getSessionKey.
     */
    public static String sessionKey;
    /**
     * Launch number including the current one, persisted by configure.
     */
    public static int launchCount;
    /**
     * True between onResume and onPause.
     */
    public static boolean resumed;
    public static boolean remoteFetchDone;

    public static CrashSaviourListener crashSaviourListener;

    /**
     * Sets up each module in its own try, so a failure in one leaves the rest to run. The earlier
     * steps catch Exception, while the later ones catch only NoClassDefFoundError: those tolerate
     * a module class missing at runtime but let other exceptions propagate out of initialize.
     */
    public static void initializeModules(final DictionaryKeyValue idsDict) {
        try {
            Utility.initVoidedPurchases();
        } catch (Exception e) {
        }

        try {
            PlayFabManager.initialize();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            AppsFlyerManager.initialize();
        } catch (Exception e) {

        }
        try {
            RemoteDataManager.initialize();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            AdManager.initialize();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            PromoAnimationManager.reset();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            RemoteConfig.initialize();
        } catch (Exception e) {

        }

        try {

            // Storage is initialized here before the saved offer wall URL is read, with 'NA' when
            // none is stored.
            Storage.init();
            offerWallUrl = Storage.getString("ow_url", "NA");

        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        }

        try {
            PushMessageManager.startProcessingThread();
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        }
        try {
            Share.init();
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        }

        // IAP and GPGS failures are recorded with InitTracker, unlike the other steps in this
        // method.
        try {
            IAP.initialize();
        } catch (NoClassDefFoundError e) {
            InitTracker.markFailed("IAP");
            e.printStackTrace();
        }

        try {
            GPGS.initialize();
        } catch (NoClassDefFoundError e) {
            InitTracker.markFailed("GPGS");
            e.printStackTrace();
        }

        try {
            // Both values come from the dictionary given to configure; missing keys become the
            // string 'null' through concatenation.
            NotificationCenter.init("" + idsDict.get("applicationPackage"), "" + idsDict.get("mainActivityPackage"));
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        }

        try {
            NotificationManager.cancelCustomNotifications();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            CloudSyncManager.initialize();
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        }
    }

    public static String getAppSetId() {
        return appSetId;
    }

    /**
     * Acts on the value of consentGiven at call time: it notifies the consent listener, requests
     * the AppSet ID when consent is given, then starts two threads that run independently of each
     * other. act is used only by the second thread to read the launch intent; the other steps use
     * the activity field, and IDDictionary is not read.
     */
    public static void startBackgroundInit(Object act, DictionaryKeyValue IDDictionary) {
        if (consentListener != null) {
            if (consentGiven) {
                consentListener.onConsentGiven();
            } else {
                consentListener.onConsentDenied();
            }
        }

        try {
            if (consentGiven) {
                // The AppSet request is asynchronous and only success is handled, so on failure
                // appSetId stays 'NA'.
                AppSetIdClient appSetIdClient = AppSet.getClient((Context) activity);
                Task<AppSetIdInfo> appSetIdInfoTask = appSetIdClient.getAppSetIdInfo();
                appSetIdInfoTask.addOnSuccessListener(new OnSuccessListener<AppSetIdInfo>() {
                    @Override
                    public void onSuccess(AppSetIdInfo appSetIdInfo) {
                        int scope = appSetIdInfo.getScope();
                        String id = appSetIdInfo.getId();
                        long timeStamp = System.currentTimeMillis();
                        storeAppSetId(id);
                        System.out.println("APP_INFO APP_SET_ID " + id + " Scope " + scope + " Time taken " + (timeStamp - appSetIdRequestTime));
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Steps on this thread run strictly in order, each in its own try so a failure moves on to
        // the next: consent propagation, waiting for attribution, install source, consent config,
        // server feedback, then ads, analytics and dynamic config.
        Thread propagateConsentThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    GDPR.propagateConsent(consentGiven);
                } catch (Exception e) {
                }
                try {
                    AppsFlyerManager.getInstance().waitForAttribution();
                } catch (Exception e) {
                }
                try {
                    String source = "UnknownSource";
                    // From API 30 the installer comes from getInstallSourceInfo, before that from
                    // getInstallerPackageName; a null installer or any throwable gives
                    // 'UnknownSource'.
                    if (android.os.Build.VERSION.SDK_INT >= 30) {
                        PackageManager pm = ((Context) activity).getPackageManager();
                        InstallSourceInfo sourceInfo = pm.getInstallSourceInfo(Utility.getPackageName2());
                        System.out.println("APP_INFO init package name:" + sourceInfo.getInitiatingPackageName());
                        System.out.println("APP_INFO installing package name:" + sourceInfo.getInstallingPackageName());
                        System.out.println("APP_INFO originating package name:" + sourceInfo.getOriginatingPackageName());
                        System.out.println("APP_INFO signing info:" + sourceInfo.getInitiatingPackageSigningInfo());
                        source = sourceInfo.getInstallingPackageName();
                    } else {
                        PackageManager pm = ((Context) activity).getPackageManager();
                        source = pm.getInstallerPackageName(((Context) activity).getPackageName());
                        System.out.println("APP_INFO installing package name, pre R :" + source);
                    }

                    ExtensionManager.setInstallSource(source);
                    if (ExtensionManager.getInstallSource() == null) {
                        ExtensionManager.setInstallSource("UnknownSource");
                    }

                } catch (Throwable e) {
                    ExtensionManager.setInstallSource("UnknownSource");
                    e.printStackTrace();
                }
                try {
                    if (consentGiven)
                        AppInitializeConfig.getInstance().applyConsent();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    long time1 = System.currentTimeMillis();
                    // serverFeedbackState becomes finished on both the normal and the exception
                    // path, so anything waiting on it is released either way.
                    fetchServerFeedback();
                    ExtensionManager.serverFeedbackState = serverFeedbackRequestStates.finished;
                    long time2 = System.currentTimeMillis();
                    Log.d("AppsFlyerManager", "getServerFeedback complete " + (time2 - time1));
                } catch (Exception e) {
                    ExtensionManager.serverFeedbackState = serverFeedbackRequestStates.finished;
                }
                try {
                    // Starts only after the feedback step has ended, whether it succeeded or not.
                    AdManager.start();
                } catch (Exception e) {
                    InitTracker.markFailed("AdManager");
                    e.printStackTrace();
                }
                try {
                    AnalyticsManager.initialize();
                } catch (Exception e) {
                    InitTracker.markFailed("Analytics");
                    e.printStackTrace();
                }
                try {
                    DynamicConfigManager.initialize();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    DynamicConfigManager.fetchConfig();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        propagateConsentThread.start();


        // Runs social, backend, root check and offer wall setup, then delivers the launch
        // notification data, in parallel with the consent thread.
        Thread otherThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    FacebookManager.initialize();
                    InitTracker.markInitialized("FBManager");

                } catch (Exception e) {
                    InitTracker.markFailed("FBManager");
                    e.printStackTrace();
                }
                try {
                    PlayFabManager.connect();
                } catch (Exception e) {
                    InitTracker.markFailed("PlayFabManager");
                    e.printStackTrace();
                }
                try {
                    DictionaryKeyValue dict = new DictionaryKeyValue();
                    boolean result = Utility.isRooted();
                    dict.put("_RIE_isRooted", result);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    OfferWall.initialize();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    // Copies each extra of the launching intent as a string, e.g. an Integer 3
                    // becomes '3'; an intent without extras throws here and is only logged.
                    Intent intent = ((Activity) act).getIntent();
                    String packageName = null;
                    DictionaryKeyValue kv = new DictionaryKeyValue();

                    for (String key : intent.getExtras().keySet()) {
                        packageName = "" + intent.getExtras().get(key);
                        kv.put(key, packageName);
                    }
                    // Waits up to 10 seconds, checking once per second, for a push listener and
                    // then notifies regardless; since onCreate clears the listener, the host has
                    // to register one within that window for it to receive this data.
                    int timeout = 0;
                    while (PushMessageManager.getListener() == null && timeout < 10) {
                        ++timeout;
                        Utility.sleepMillis(1000);
                    }
                    PushMessageManager.notifyListener(kv);
                } catch (Exception e) {
                    Debug.log("Exception while processing notification");
                    e.printStackTrace();
                }
            }
        });
        otherThread.start();

    }

}
