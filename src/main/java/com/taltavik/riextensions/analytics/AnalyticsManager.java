/*
 * Fans app analytics events out to Flurry, RIAnalyticsAgent, AppsFlyerAnalytics, Firebase and the
 * Facebook logger, keeping all of its state in static fields. onCreate() creates a single-thread
 * executor and a pending list, and logEventAsync adds events to that list until initialize() sets
 * queueEvents. After that, each event becomes an executor task that first replays the list and
 * then calls logEventNow. logEventNow renames the event, drops skipped names, normalizes the
 * parameters, and adds values and mapped copies from the four lookup maps. It then sends the event
 * to each backend in its own try block, so a failure in one backend does not stop the others.
 * initialize() also loads the blocked and allowed lists, starts remote config and the SDKs, and
 * logs the app-update, session-start and version events.
 */
package com.taltavik.riextensions.analytics;

import com.appsflyer.AppsFlyerLib;
import com.taltavik.riextensions.appsflyer.AppsFlyerAnalytics;
import com.google.android.gms.tasks.OnSuccessListener;
import com.taltavik.riextensions.appsflyer.AppsFlyerManager;
import com.flurry.android.FlurryAgent;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.android.gms.tasks.OnFailureListener;
import com.taltavik.riextensions.analytics.analyticsri.RIAnalyticsAgent;

import android.content.Context;
import android.content.Intent;
import android.os.BaseBundle;
import android.os.Build;
import android.os.Bundle;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.InitTracker;
import com.taltavik.riextensions.remoteConfig.RemoteConfigManager;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

import com.taltavik.platform.DictionaryKeyValue;
import app.telemetry.FirebaseHelper;
import com.taltavik.platform.ArrayList;
import com.taltavik.riextensions.pushmessage.dynamicConfig.remoteConfig.AppInitializeConfig;
import com.taltavik.riextensions.utilities.Utility;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.Storage;
import android.app.Activity;

public class AnalyticsManager {
    /**
     * Single worker thread created in onCreate() and discarded by onExit(). Every event sent after
     * initialize(), and the pseudo-id storage reads and writes, run on it in submission order.
     */
    public static ExecutorService executor;
    public static AppEventsLogger facebookLogger;
    /**
     * Holds PendingEvent items logged before initialize() finishes. replayPendingEvents sets it to
     * null once the items are replayed, and a null list makes logEventAsync always take the
     * executor path.
     */
    public static ArrayList pendingEvents;
    /**
     * Read once by initialize() for Firebase's enabled flag and sent as a session_start parameter.
     * Changing it later does not change the Firebase state here.
     */
    public static boolean consent = false;
    /**
     * Read from Storage on the executor. getPseudoId uses it only while userPseudoId is empty.
     */
    public static String firebasePseudoId = "";
    public static String userPseudoId = "";
    public static boolean debugLogging = false;
    public static boolean verbose = false;
    /**
     * Time of the last debug toast, which logEventNow uses to keep toasts 3 seconds apart.
     * initialize() resets it to 0.
     */
    public static long lastLogTime = 0;
    /**
     * Compared against the name after the "_ri" suffix is added, so entries must include the
     * suffix where it applies.
     */
    public static ArrayList skippedEvents = null;
    public static ArrayList allowedEvents = null;
    /**
     * Maps an event name to a Float. When an event is listed, logEventNow adds a "value"
     * parameter, a Firebase value and a Facebook _valueToSum.
     */
    public static DictionaryKeyValue eventValues = null;
    /**
     * Keyed by the mapped name from eventNameMap, not by the event name. The value goes out under
     * prefix + "value" and as the mapped Facebook event's _valueToSum.
     */
    public static DictionaryKeyValue firebaseValues = null;
    /**
     * Maps an event name to a second name that is sent as an extra event. The key "prefix" holds
     * the prefix put before that name for Flurry, RIAnalyticsAgent, AppsFlyer and Firebase; it
     * defaults to "fb_".
     */
    public static DictionaryKeyValue eventNameMap = null;
    /**
     * Maps a parameter key to a new name that is copied onto the mapped event only. The original
     * key is kept.
     */
    public static DictionaryKeyValue paramNameMap = null;
    /**
     * The whole JSON from a failed setUserProperties call. logEventNow resends it after each
     * Firebase event until a full pass succeeds.
     */
    public static JSONObject pendingUserProperties = null;
    public static int triesRemaining = 2;
    /**
     * When true, logEventAsync sends events to the executor instead of adding them to
     * pendingEvents. onCreate() clears it, and initialize() sets it once the SDKs have started.
     */
    public static boolean queueEvents = false;

    /**
     * Called at the end of logEventNow, even if every backend failed. It is not called for a name
     * in skippedEvents, because logEventNow returns before reaching it.
     */
    public interface EventCallback {
        void onComplete();
    }

    /**
     * One event held in pendingEvents until replay. addSuffix keeps logEventAsync's z2 flag so
     * replay names the event the same way.
     */
    public static class PendingEvent {
        public String eventName;
        public DictionaryKeyValue eventParams;
        public EventCallback eventCallback;
        public boolean addSuffix = true;

        public PendingEvent(String str, DictionaryKeyValue eventParams, EventCallback eventCallback) {
            this.eventName = str;
            this.eventParams = eventParams;
            this.eventCallback = eventCallback;
        }
    }

    public static void setConsent(boolean z) {
        consent = z;
    }

    /**
     * Each value must be a numeric string. For example, {"level_up_ri":"2.5"} stores 2.5f. A
     * non-numeric value throws before the swap, so the previous map stays in place. initialize()
     * replaces this map, so values set before it are lost.
     */
    public static void setEventValues(DictionaryKeyValue eventParams) {
        Object[] eArr = eventParams.keys();
        DictionaryKeyValue tempEventValues = new DictionaryKeyValue();
        for (int i = 0; i < eArr.length; i++) {
            tempEventValues.put((String) eArr[i], Float.parseFloat((String) eventParams.get(eArr[i])));
        }
        eventValues = tempEventValues;
    }

    /**
     * Parsed the same way as setEventValues. The keys must be mapped names, because logEventNow
     * looks them up by the eventNameMap result.
     */
    public static void setFirebaseValues(DictionaryKeyValue eventParams) {
        Object[] eArr = eventParams.keys();
        DictionaryKeyValue tempFirebaseValues = new DictionaryKeyValue();
        for (int i = 0; i < eArr.length; i++) {
            tempFirebaseValues.put((String) eArr[i], Float.parseFloat((String) eventParams.get(eArr[i])));
        }
        firebaseValues = tempFirebaseValues;
    }

    /**
     * Builds a new map and then replaces the field as a whole, so logEventNow never reads a
     * half-filled map. initialize() also replaces it.
     */
    public static void setParamNameMap(DictionaryKeyValue eventParams) {
        Object[] eArr = eventParams.keys();
        DictionaryKeyValue tempParamNameMap = new DictionaryKeyValue();
        for (int i = 0; i < eArr.length; i++) {
            tempParamNameMap.put((String) eArr[i], (String) eventParams.get(eArr[i]));
        }
        paramNameMap = tempParamNameMap;
    }

    /**
     * Keys are event names after the suffix rule; the special key "prefix" sets the mapped-name
     * prefix. The map is replaced as a whole, as in setParamNameMap.
     */
    public static void setEventNameMap(DictionaryKeyValue eventParams) {
        Object[] eArr = eventParams.keys();
        DictionaryKeyValue tempEventNameMap = new DictionaryKeyValue();
        for (int i = 0; i < eArr.length; i++) {
            tempEventNameMap.put((String) eArr[i], (String) eventParams.get(eArr[i]));
        }
        eventNameMap = tempEventNameMap;
    }

    /**
     * Turns on per-parameter debug output and event toasts in logEventNow, and output from
     * logDebug. onCreate() turns it off again.
     */
    public static void setDebugLogging(boolean z) {
        debugLogging = z;
    }

    /**
     * Sets properties in key order and stops at the first one that fails. The whole JSON is then
     * stored, so a later retry resends the properties that had already succeeded too. A null
     * result from RemoteConfigManager returns without touching pendingUserProperties.
     */
    public static void setUserProperties(JSONObject jSONObject) {
        try {
            DictionaryKeyValue eventParamsO = RemoteConfigManager.getUserProperties(jSONObject);
            if (eventParamsO == null) {
                return;
            }
            for (Object obj : eventParamsO.keys()) {
                Debug.log("USER_PROPERTY |---- Key: " + obj + ", Value: " + eventParamsO.get(obj));
                if (eventParamsO.containsKey(obj.toString()) && !setFirebaseUserProperty((String) obj, (String) eventParamsO.get(obj))) {
                    Debug.log("ERROR SETTING UP USER PROPERTY");
                    pendingUserProperties = jSONObject;
                    return;
                }
            }
            pendingUserProperties = null;
        } catch (Throwable unused) {
            Debug.log("FAILED TO SET USER PROPERTY");
        }
    }

    /**
     * Returns true when FirebaseHelper does not throw. Either result is reported through
     * logRiEvent, which names the events "ri_firebase_user_property_..." — the prefix logEventNow
     * checks so that these events do not trigger another retry.
     */
    public static boolean setFirebaseUserProperty(String str, String str2) {
        try {
            FirebaseHelper.setUserProperty(str, str2);
            DictionaryKeyValue eventParams = new DictionaryKeyValue();
            eventParams.put("propertyName", str);
            eventParams.put("propertyValue", str2);
            logRiEvent("firebase_user_property_success", eventParams, false);
            return true;
        } catch (Throwable unused) {
            DictionaryKeyValue eventParams2 = new DictionaryKeyValue();
            eventParams2.put("propertyName", str);
            eventParams2.put("propertyValue", str2);
            logRiEvent("firebase_user_property_failed", eventParams2, false);
            return false;
        }
    }

    public static void setUserId(String str) {
        try {
            FirebaseHelper.analytics.setUserId(str);
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    /**
     * shutdownNow drops tasks that have not started yet, so events already handed to the executor
     * are not sent. onCreate() calls this before it creates a new executor.
     */
    public static void onExit() {
        ExecutorService executorService = executor;
        if (executorService != null) {
            executorService.shutdownNow();
            executor = null;
        }
    }

    public static void resetLibraries() {
        RIAnalyticsAgent.setPendingEvents("");
    }

    /**
     * Removes the two common parameters only when the map already has i or more entries. For
     * example, 26 keys with both present leave 24. logEventNow applies this only to map, which
     * feeds AppsFlyer and Firebase.
     */
    public static void trimParams(Map<String, String> map, int i) {
        if (map.size() >= i) {
            map.remove("day_num");
            map.remove("session_num");
        }
    }

    /**
     * Sends one event synchronously to every backend. z marks a foreground event and z2 turns on
     * the "_ri" suffix rule. It runs on the executor through dispatchEvent, or from
     * replayPendingEvents.
     */
    public static void logEventNow(String str, DictionaryKeyValue eventParams, boolean z, boolean z2, EventCallback eventCallback) {
        String str2;
        logDebug("----start-----");
        if (eventParams != null) {
            // eventOffset is taken out before the params are copied, so it never goes out as an
            // event parameter (RIAnalyticsAgent stamps its own offset). It is null when the event
            // was not queued.
            str2 = (String) eventParams.getOrDefault("eventOffset", null);
            eventParams.remove("eventOffset");
        } else {
            str2 = null;
        }
        HashMap<String, String> map = new HashMap<>();
        HashMap<String, String> map2 = new HashMap<>();
        try {
            // For example, "level_up" becomes "level_up_ri", while "ri_x", "sv_x" and "x_ri" stay
            // as they are.
            if (z2 && !str.startsWith("ri_") && !str.startsWith("sv_") && !str.endsWith("_ri")) {
                str = str + "_ri";
            }
            ArrayList stringList = skippedEvents;
            if (stringList != null && stringList.contains(str)) {
                logDebug("skipping event: " + str);
                return;
            }
            logDebug("event: " + str);
            if (eventParams != null) {
                // This writes session_num and day_num into the caller's DictionaryKeyValue.
                addCommonParameters(eventParams);
                for (Object obj : eventParams.keys()) {
                    // In keys, spaces and dots become underscores; in values, only spaces do, and a
                    // null value goes out as "null". map feeds AppsFlyerAnalytics and Firebase, and
                    // map2 feeds Flurry, RIAnalyticsAgent and Facebook.
                    String strReplaceAll = obj.toString().replaceAll(" ", "_").replace(".", "_");
                    String strReplaceAll2 = ("" + eventParams.get(obj)).replaceAll(" ", "_");
                    map.put(strReplaceAll, strReplaceAll2);
                    map2.put(strReplaceAll, strReplaceAll2);
                    if (debugLogging) {
                        logDebug(strReplaceAll + " " + strReplaceAll2);
                    }
                }
                // Trimming happens before "value" is added, and map2 is left untrimmed.
                trimParams(map, 25);
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }
        String str3 = str;
        try {
            // This runs on the single executor thread, so waiting for the 3-second gap also delays
            // every later event. For example, if the last toast was 1.2 s ago, the loop sleeps
            // twice, until about 3.2 s have passed.
            if (debugLogging || AppInitializeConfig.getInstance().isEventToastEnabled()) {
                // Show at most one event toast every 3 seconds
                long jCurrentTimeMillis = System.currentTimeMillis();
                while (jCurrentTimeMillis - lastLogTime < 3000) {
                    Utility.sleepMillis(1000);
                    jCurrentTimeMillis = System.currentTimeMillis();
                }
                lastLogTime = System.currentTimeMillis();
                Utility.showToast("Logging Event: " + str3 + ", Params: " + map2.toString(), 3000);
            }
            // The marker goes only into map2, so AppsFlyer, Firebase and the Facebook bundles
            // never receive it.
            if (!z) {
                map2.put("isBackgroundEvent", "true");
            }
            // With eventNameMap {"level_up_ri":"lvl"} and no "prefix" key, strD is "lvl" and str5
            // is "fb_lvl". With no entry for the event, no mapped event is sent.
            String strD = (String) eventNameMap.getOrDefault(str3, null);
            String strD2 = (String) eventNameMap.getOrDefault("prefix", "fb_");
            String str5 = null;
            if (strD != null) {
                str5 = strD2 + strD;
            }
            // -999.0f means "no value configured", and each later check compares against it. For
            // example, eventValues {"level_up_ri":2.5} adds "value" = "2.5" to both maps.
            float f = -999.0f;
            float fFloatValue;
            if (eventValues.containsKey(str3)) {
                fFloatValue = ((Float) eventValues.get(str3)).floatValue();
                // If map is already full at 25 entries, whichever key the HashMap iterates first
                // is removed to make room. Which parameter is lost therefore depends on hashing.
                if (map.size() >= 25) {
                    map.remove(map.keySet().iterator().next());
                }
                map.put("value", "" + fFloatValue);
                map2.put("value", "" + fFloatValue);
            } else {
                fFloatValue = -999.0f;
            }
            if (firebaseValues.containsKey(strD)) {
                f = ((Float) firebaseValues.get(strD)).floatValue();
            }
            float f2 = f;
            HashMap<String, String> map3 = null;
            HashMap<String, String> map4 = null;
            // The mapped event gets copies of both maps, plus prefix + "value" and renamed keys
            // added next to the originals. For example, with paramNameMap {"level":"lv"} and
            // prefix "fb_", "fb_lv" gets the value of "level".
            if (str5 != null) {
                map3 = new HashMap<>(map);
                map4 = new HashMap<>(map2);
                if (f2 != -999.0f) {
                    map3.put(strD2 + "value", "" + f2);
                    map4.put(strD2 + "value", "" + f2);
                }
                Object[] eArr = paramNameMap.keys();
                for (int i = 0; i < eArr.length; i++) {
                    String str6 = (String) eArr[i];
                    String str7 = (String) paramNameMap.get(str6);
                    if (map4.containsKey(str6)) {
                        map4.put(strD2 + str7, (String) map4.get(str6));
                    }
                    if (map3.containsKey(str6)) {
                        map3.put(strD2 + str7, (String) map3.get(str6));
                    }
                }
            }
            try {
                FlurryAgent.logEvent(str3, map2);
                if (str5 != null) {
                    FlurryAgent.logEvent(str5, map4);
                }
            } catch (Throwable th2) {
                th2.printStackTrace();
            }
            try {
                RIAnalyticsAgent.logEvent(str3, map2);
                if (str5 != null) {
                    RIAnalyticsAgent.logEvent(str5, map4);
                }
            } catch (Throwable unused) {
            }
            try {
                AppsFlyerAnalytics.logEvent(str3, map);
                if (str5 != null) {
                    AppsFlyerAnalytics.logEvent(str5, map3);
                }
            } catch (Throwable unused2) {
            }
            // Both bundles are built from map, not map2. A "value" that parses as a number goes in
            // as a double, and everything else as a string. \s+ also replaces tabs and newlines,
            // which the earlier pass left alone.
            Bundle bundle = new Bundle();
            Bundle bundle2 = new Bundle();
            try {
                for (String str8 : map.keySet()) {
                    String str9 = (String) map.get(str8);
                    String strReplaceAll3 = str8.replaceAll("\\s+", "_");
                    String strReplaceAll4 = str9.replaceAll("\\s+", "_");
                    if (strReplaceAll3.equals("value") && isNumeric(strReplaceAll4)) {
                        bundle.putDouble(strReplaceAll3, Double.parseDouble(strReplaceAll4));
                        bundle2.putDouble(strReplaceAll3, Double.parseDouble(strReplaceAll4));
                    } else {
                        bundle.putString(strReplaceAll3, strReplaceAll4);
                        bundle2.putString(strReplaceAll3, strReplaceAll4);
                    }
                }
            } catch (Throwable th3) {
                th3.printStackTrace();
            }
            // The mapped Firebase event gets only string values, including prefix + "value".
            Bundle bundle3 = null;
            if (str5 != null) {
                bundle3 = new Bundle();
                try {
                    for (String str10 : map3.keySet()) {
                        String str11 = (String) map3.get(str10);
                        bundle3.putString(str10.replaceAll("\\s+", "_"), str11.replaceAll("\\s+", "_"));
                    }
                } catch (Throwable th4) {
                    th4.printStackTrace();
                }
            }
            try {
                // The float is widened to double and overwrites any "value" put above. 2.5f stays
                // 2.5, but 0.1f becomes 0.10000000149011612.
                if (fFloatValue != -999.0f) {
                    bundle.putDouble(FirebaseAnalytics.Param.VALUE, fFloatValue);
                    bundle2.putDouble(FirebaseAnalytics.Param.VALUE, fFloatValue);
                }
                FirebaseHelper.logEvent(str3, bundle);
                // User properties that failed earlier are retried after every Firebase event
                // except the user property result events.
                if (pendingUserProperties != null && !str3.startsWith("ri_firebase_user_property_")) {
                    setUserProperties(pendingUserProperties);
                }
                if (str5 != null) {
                    // bundle3 exists only when str5 does, so this call is guarded by the same
                    // check.
                    FirebaseHelper.logEvent(str5, bundle3);
                }
            } catch (Throwable th5) {
                Debug.log("Error Logging FireBaseEvent");
                th5.printStackTrace();
            }
            // facebookLogger is set only by initialize() when consent was given; otherwise
            // Facebook gets nothing. _valueToSum is the Facebook SDK's value parameter.
            try {
                if (facebookLogger != null) {
                    if (fFloatValue != -999.0f) {
                        bundle2.putDouble("_valueToSum", fFloatValue);
                    }
                    facebookLogger.logEvent(str3, bundle2);
                    // The mapped Facebook event reuses bundle2, so it carries every key of the
                    // first event. It is sent under strD without the prefix, and renamed
                    // parameters are added without the prefix.
                    if (strD != null) {
                        if (f2 != -999.0f) {
                            bundle2.putDouble("_valueToSum", f2);
                        }
                        Object[] eArr2 = paramNameMap.keys();
                        for (int i2 = 0; i2 < eArr2.length; i2++) {
                            String str12 = (String) eArr2[i2];
                            String str13 = (String) paramNameMap.get(str12);
                            if (map2.containsKey(str12)) {
                                bundle2.putString(str13, (String) map2.get(str12));
                            }
                        }
                        facebookLogger.logEvent(strD, bundle2);
                    }
                }
            } catch (Throwable th6) {
                th6.printStackTrace();
            }
        } catch (Throwable th7) {
            th7.printStackTrace();
        }
        // Runs even when every backend failed, because each send catches its own errors.
        logDebug("----end----");
        if (eventCallback != null) {
            eventCallback.onComplete();
        }
    }

    public static void forwardEvent(String str, DictionaryKeyValue eventParams, boolean z, boolean z2, EventCallback eventCallback) {
        logEventNow(str, eventParams, z, z2, eventCallback);
    }

    public static ExecutorService getExecutor() {
        return executor;
    }

    public static int getTriesRemaining() {
        return triesRemaining;
    }

    /**
     * Returns the old count. For example, 2 returns 2 and leaves 1.
     */
    public static int decrementTries() {
        int i = triesRemaining;
        triesRemaining = i - 1;
        return i;
    }

    /**
     * The executor task in logEventAsync calls this. It and forwardEvent pass straight through to
     * logEventNow.
     */
    public static void dispatchEvent(String str, DictionaryKeyValue eventParams, boolean z, boolean z2, EventCallback eventCallback) {
        forwardEvent(str, eventParams, z, z2, eventCallback);
    }

    /**
     * Runs at the start of every executor event task, so the first task after queuing ends replays
     * the backlog before its own event.
     */
    public static void flushPendingEvents() {
        replayPendingEvents();
    }

    /**
     * Overwrites any caller values under these two keys, and writes into the caller's own
     * DictionaryKeyValue.
     */
    public static void addCommonParameters(DictionaryKeyValue eventParams) {
        eventParams.put("session_num", "" + ExtensionManager.launchCount);
        eventParams.put("day_num", Utility.getDaysSinceFirstLaunch());
    }

    /**
     * Prefers the id from the Firebase listener and falls back to the stored one. While
     * fetchPseudoId has set firebasePseudoId to null and its read has not finished, the result can
     * be "".
     */
    public static String getPseudoId() {
        if (userPseudoId.isEmpty()) {
            String str = firebasePseudoId;
            return str == null ? "" : str;
        }
        return userPseudoId;
    }

    /**
     * Must run after onCreate(), because it relies on the executor and pending list made there. It
     * resets all four lookup maps and both lists before loading the blocked and allowed names.
     */
    public static void initialize() {
        Storage.init();
        eventValues = new DictionaryKeyValue();
        firebaseValues = new DictionaryKeyValue();
        eventNameMap = new DictionaryKeyValue();
        paramNameMap = new DictionaryKeyValue();
        skippedEvents = new ArrayList();
        allowedEvents = new ArrayList();
        try {
            JSONArray jSONArray = AppInitializeConfig.getInstance().blockedEvents;
            if (skippedEvents != null) {
                for (int i = 0; i < jSONArray.length(); i++) {
                    skippedEvents.add(jSONArray.getString(i));
                }
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }
        try {
            JSONArray jSONArray2 = AppInitializeConfig.getInstance().allowedEvents;
            if (jSONArray2 != null) {
                for (int i2 = 0; i2 < jSONArray2.length(); i2++) {
                    allowedEvents.add(jSONArray2.getString(i2));
                }
            }
        } catch (Throwable th2) {
            th2.printStackTrace();
        }
        Debug.log("Analytics Manager init");
        lastLogTime = 0L;
        try {
            // Cached when a server response exists but there is no network, online when a response
            // exists and there is network, and offline when there is no response.
            JSONObject jSONObject = ExtensionManager.serverResponseJson;
            boolean z = ExtensionManager.serverResponseJson != null && !Utility.isNetworkConnected();
            RemoteConfigManager.RemoteConfigState remoteConfigState = RemoteConfigManager.RemoteConfigState.cached;
            if (!z) {
                remoteConfigState = ExtensionManager.serverResponseJson == null ? RemoteConfigManager.RemoteConfigState.offline : RemoteConfigManager.RemoteConfigState.online;
            }
            RemoteConfigManager.init(jSONObject, remoteConfigState);
        } catch (Throwable th3) {
            th3.printStackTrace();
        }
        try {
            InitTracker.start("FirebaseAnalytics.init");
            // Firebase collection follows the consent field as it was when initialize() ran.
            if (FirebaseHelper.setAnalyticsEnabled(consent)) {
                InitTracker.finish("FirebaseAnalytics.init", InitTracker.status.success);
            } else {
                InitTracker.finish("FirebaseAnalytics.init", InitTracker.status.disabled);
            }
        } catch (Throwable unused) {
            // If even recording the failure throws, queueEvents is set and initialize() returns
            // early. The other SDKs, the update check and the session events are then skipped.
            try {
                InitTracker.finish("FirebaseAnalytics.init", InitTracker.status.failed);
            } catch (Throwable th5) {
                queueEvents = true;
                th5.printStackTrace();
                return;
            }
        }
        try {
            try {
                InitTracker.start("FacebookSdk.init");
                // facebookLogger is created only on this path, and logEventNow's Facebook step
                // depends on it.
                if (ExtensionManager.consentGiven) {
                    FacebookSdk.setAutoLogAppEventsEnabled(ExtensionManager.consentGiven);
                    FacebookSdk.setAdvertiserIDCollectionEnabled(true);
                    FacebookSdk.fullyInitialize();
                    facebookLogger = AppEventsLogger.newLogger((Context) ExtensionManager.activity);
                    InitTracker.finish("FacebookSdk.init", InitTracker.status.success);
                } else {
                    FacebookSdk.setAutoLogAppEventsEnabled(false);
                    FacebookSdk.setAdvertiserIDCollectionEnabled(false);
                    InitTracker.finish("FacebookSdk.init", InitTracker.status.disabled);
                }
            } catch (Throwable unused2) {
                InitTracker.finish("FacebookSdk.init", InitTracker.status.failed);
            }
            try {
                RIAnalyticsAgent.init();
            } catch (Throwable unused3) {
            }
            try {
                FlurryAgent.onStartSession((Context) ExtensionManager.activity);
            } catch (Throwable unused4) {
            }
            try {
                AppsFlyerAnalytics.init();
            } catch (Throwable unused5) {
            }
            // From here on, events go to the executor, and the first of them replays everything
            // queued since onCreate(). Setting this before the ri_app_update and session events
            // means those events flush the queue.
            queueEvents = true;
            // For example, a stored "1.2" and a current "1.3" log ri_app_update with both
            // versions. With nothing stored and launchCount above 1, the old version is "unknown".
            // On the first launch nothing is logged.
            try {
                String strV = Utility.getAppVersionName();
                String strB = Storage.getString("last_detected_app_version_name", null);
                if (strB != null && !strB.equals(strV)) {
                    DictionaryKeyValue eventParams = new DictionaryKeyValue();
                    eventParams.put("oldVersionName", strB);
                    eventParams.put("currentVersionName", strV);
                    logRiEvent("ri_app_update", eventParams, false);
                } else if (strB == null && ExtensionManager.launchCount > 1) {
                    DictionaryKeyValue eventParams2 = new DictionaryKeyValue();
                    eventParams2.put("oldVersionName", "unknown");
                    eventParams2.put("currentVersionName", strV);
                    logRiEvent("ri_app_update", eventParams2, false);
                }
            } catch (Throwable unused6) {
            }
            try {
                // Stored after the comparison, so the next launch compares against this version.
                Storage.putString("last_detected_app_version_name", Utility.getAppVersionName());
            } catch (Throwable unused7) {
            }
            try {
                // queueEvents is already true, so these events go to the executor, and the first
                // one replays the queued events ahead of them. markInitialized and markComplete
                // run only if everything before them in this block succeeds.
                logSessionStart();
                DictionaryKeyValue eventParams3 = new DictionaryKeyValue();
                eventParams3.put("version", Utility.getVersion());
                logRiEvent("ri_extension_version", eventParams3, false);
                InitTracker.markInitialized("Analytics");
                InitTracker.markComplete("Analytics");
            } catch (Throwable unused8) {
            }
        } catch (Throwable th4) {
            queueEvents = true;
            th4.printStackTrace();
        }
    }

    /**
     * This must run before initialize(). It creates the executor and the queue, and sets queueEvents
     * to false so events queue until initialize() finishes.
     */
    public static void onCreate() {
        // Each onCreate() starts with debug output off until setDebugLogging is called again.
        debugLogging = false;
        try {
            InitTracker.start();
            // Ends the previous run's executor, the RIAnalyticsAgent session and the Flurry
            // session before new ones are made.
            onExit();
            RIAnalyticsAgent.shutdown();
            FlurryAgent.onEndSession((Context) ExtensionManager.activity);
        } catch (Throwable th) {
            th.printStackTrace();
        }
        // The new list replaces any events still pending from an earlier run.
        executor = Executors.newSingleThreadExecutor();
        pendingEvents = new ArrayList();
        FirebaseHelper.initAnalytics((Context) ExtensionManager.activity);
        // Must come after the executor is created, because fetchPseudoId submits work to it.
        fetchPseudoId();
        queueEvents = false;
    }

    public static void logDebug(String str) {
        if (debugLogging || verbose) {
            System.out.println("AnalyticsManager>> " + str);
        }
    }

    /**
     * Clears firebasePseudoId, then reads it on the executor. The read prefers
     * "user_pseudo_id_firebase", falls back to "firebase_user_pseudo_id", and finally to "". The
     * Firebase listener sets userPseudoId and stores it under "user_pseudo_id_firebase" for later
     * launches.
     */
    public static void fetchPseudoId() {
        try {
            firebasePseudoId = null;
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    String strB = Storage.getString("firebase_user_pseudo_id", "");
                    AnalyticsManager.firebasePseudoId = Storage.getString("user_pseudo_id_firebase", strB);
                }
            });
            FirebaseHelper.addAppInstanceIdListeners(new OnSuccessListener<String>() {
                @Override
                public void onSuccess(final String strArr) {
                    String str = strArr;
                    if (str != null) {
                        AnalyticsManager.userPseudoId = str;
                        AnalyticsManager.getExecutor().submit(new Runnable() {
                            @Override
                            public void run() {
                                Storage.putString("user_pseudo_id_firebase", str);
                            }
                        });
                        DictionaryKeyValue eventParams = new DictionaryKeyValue();
                        eventParams.put("user_pseudo_id_firebase", str);
                        eventParams.put("triesRemaining", AnalyticsManager.getTriesRemaining());
                        AnalyticsManager.logRiEvent("firebase_pseudo_id_initialized", eventParams, false);
                        return;
                    }
                    // A null id is only reported; no retry is started.
                    AnalyticsManager.logRiEvent("firebase_pseudo_id_null", new DictionaryKeyValue(), false);
                }
            }, new OnFailureListener() {
                @Override
                public void onFailure(Exception strArr) {
                    DictionaryKeyValue eventParams = new DictionaryKeyValue();
                    eventParams.put("error", strArr.getMessage());
                    AnalyticsManager.logRiEvent("firebase_pseudo_id_init_failed", eventParams, false);
                    // This retries on a new thread while triesRemaining is above zero. Starting at
                    // 2, that allows at most two retries. onCreate() does not reset the counter.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Each retry calls fetchPseudoId again, which also resets
                            // firebasePseudoId and rereads it from storage.
                            if (AnalyticsManager.getTriesRemaining() > 0) {
                                AnalyticsManager.decrementTries();
                                AnalyticsManager.fetchPseudoId();
                            }
                        }
                    }).start();
                }
            });
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    /**
     * Returns false while allowedEvents is still null before initialize().
     */
    public static boolean isAllowed(String str) {
        try {
            return allowedEvents.contains(str);
        } catch (Throwable unused) {
            return false;
        }
    }

    /**
     * True for anything Double.parseDouble accepts, such as "2.5", "1e3" and "NaN". Null returns
     * false.
     */
    public static boolean isNumeric(String str) {
        if (str == null) {
            return false;
        }
        try {
            Double.parseDouble(str);
            return true;
        } catch (NumberFormatException unused) {
            return false;
        }
    }

    /**
     * Runs on the executor through flushPendingEvents. Events are sent in the order they were
     * queued, and each callback runs as its event completes.
     */
    public static void replayPendingEvents() {
        ArrayList stringList = pendingEvents;
        if (stringList == null || stringList.size() == 0) {
            return;
        }
        try {
            for (int i = 0; i < pendingEvents.size(); i++) {
                PendingEvent pendingEvent = (PendingEvent) pendingEvents.get(i);
                // The marker is removed and turned back into the foreground flag, so logEventNow
                // re-adds it to map2 only. Replay applies the "_ri" naming rule only when the
                // event was logged with it.
                boolean zB = pendingEvent.eventParams.containsKey("isBackgroundEvent");
                if (zB) {
                    pendingEvent.eventParams.remove("isBackgroundEvent");
                }
                // eventOffset is still in the params here, and logEventNow takes it out.
                forwardEvent(pendingEvent.eventName, pendingEvent.eventParams, !zB, pendingEvent.addSuffix, pendingEvent.eventCallback);
            }
            pendingEvents.clear();
            pendingEvents = null;
        } catch (Throwable unused) {
        }
    }

    /**
     * Foreground comes from ExtensionManager.resumed at call time, and the "_ri" suffix rule is
     * on.
     */
    public static void logEvent(String str, DictionaryKeyValue eventParams, boolean z) {
        logEventAsync(str, eventParams, ExtensionManager.resumed, true, null);
    }

    /**
     * Like logEvent, but the name goes out as given: no "_ri" suffix is added.
     */
    public static void logCustomEvent(String str, DictionaryKeyValue eventParams, boolean z) {
        logEventAsync(str, eventParams, ExtensionManager.resumed, false, null);
    }

    /**
     * z is the foreground flag and z2 the suffix rule. Nothing happens while
     * ExtensionManager.enabled is false.
     */
    public static void logEventAsync(final String str, final DictionaryKeyValue eventParams, final boolean z, final boolean z2, final EventCallback eventCallback) {
        if (!ExtensionManager.enabled) {
            return;
        }
        try {
            // Until initialize() has finished, events are queued (up to 500) and replayed later
            if (queueEvents || pendingEvents == null || pendingEvents.size() >= 500) {
                // Once 500 events are queued, each new event becomes an executor task even before
                // initialize() finishes, and that task's flush replays the queue.
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        AnalyticsManager.flushPendingEvents();
                        AnalyticsManager.dispatchEvent(str, eventParams, z, z2, eventCallback);
                        // For example, with dayTrackedEvents {"level_up":"lvl"}, dayEventLimit 7
                        // and day 2, logging "level_up" also logs "ri_lvlD2". The lookup uses the
                        // name as passed in, before any suffix is added.
                        if (AppInitializeConfig.getInstance().dayEventLimit >= 0 && Integer.parseInt(Utility.getDaysSinceFirstLaunch()) <= AppInitializeConfig.getInstance().dayEventLimit && AppInitializeConfig.getInstance().dayTrackedEvents != null && AppInitializeConfig.getInstance().dayTrackedEvents.containsKey(str)) {
                            String str2 = str;
                            AnalyticsManager.logRiEvent(((String) AppInitializeConfig.getInstance().dayTrackedEvents.get(str2)) + "D" + Integer.parseInt(Utility.getDaysSinceFirstLaunch()), new DictionaryKeyValue(), false);
                        }
                    }
                });
            } else {
                // On the queuing path the caller's DictionaryKeyValue itself gets the marker and
                // the offset.
                if (!z) {
                    eventParams.put("isBackgroundEvent", "true");
                }
                // Milliseconds since the RIAnalyticsAgent session start. For example, a session
                // start of 1000 and a current time of 4500 give "3500".
                eventParams.put("eventOffset", "" + (System.currentTimeMillis() - RIAnalyticsAgent.getSessionStartTime()));
                PendingEvent pendingEvent = new PendingEvent(str, eventParams, eventCallback);
                pendingEvent.addSuffix = z2;
                pendingEvents.add(pendingEvent);
            }
        } catch (Throwable unused) {
        }
    }

    /**
     * For example, "app_update" becomes "ri_app_update". The "ri_" prefix then stops logEventNow
     * from adding "_ri".
     */
    public static void logRiEvent(String str, DictionaryKeyValue eventParams, boolean z) {
        String str2 = str;
        if (!str2.startsWith("ri_")) {
            str2 = "ri_" + str2;
        }
        logEventAsync(str2, eventParams, ExtensionManager.resumed, true, null);
    }

    public static void logPaymentEvent(String str, String str2, int i, double d, String str3, String str4, DictionaryKeyValue eventParams) {
        Debug.log("Analytics Manager log PaymentEvent - Overload: Explicit Parameters Flurry Analytics");
        HashMap map = new HashMap();
        if (eventParams != null) {
            Object[] eArr = eventParams.keys();
            if (eArr.length > 10) {
                Debug.log("WARNING!!! MORE THAN 10 PARAMETERS SENT WITH EVENT (MAX 10 for FLURRY, MAX 25 for Firebase)");
            }
            for (Object obj : eArr) {
                map.put(obj.toString(), eventParams.get(obj).toString());
                Debug.log(obj + " --> " + eventParams.get(obj));
            }
        }
    }

    /**
     * Sends "ri_permission_denied" with one parameter, permissionName. The name already starts
     * with "ri_", so logRiEvent keeps it unchanged.
     */
    public static void logPermissionDenied(String str) {
        try {
            DictionaryKeyValue eventParams = new DictionaryKeyValue();
            eventParams.put("permissionName", str);
            logRiEvent("ri_permission_denied", eventParams, false);
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    public static void logPermissionGranted(String str) {
        try {
            DictionaryKeyValue eventParams = new DictionaryKeyValue();
            eventParams.put("permissionName", str);
            logRiEvent("ri_permission_granted", eventParams, false);
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    public static void logPermissionRequested(String str) {
        try {
            DictionaryKeyValue eventParams = new DictionaryKeyValue();
            eventParams.put("permissionName", str);
            logRiEvent("ri_permission_requested", eventParams, false);
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    /**
     * Each top-level key is an event name, and its object's keys become parameters. For example,
     * {"purchase":{"item":"sword"}} logs "sv_purchase" with item=sword. A value that is not an
     * object throws and ends the loop, but events already logged stay logged.
     */
    public static void processLogData(JSONObject jSONObject) {
        if (jSONObject != null) {
            try {
                JSONArray jSONArrayNames = jSONObject.names();
                for (int i = 0; i < jSONArrayNames.length(); i++) {
                    String string = jSONArrayNames.getString(i);
                    if (string != null && !string.isEmpty()) {
                        DictionaryKeyValue eventParams = new DictionaryKeyValue();
                        JSONObject jSONObject2 = jSONObject.getJSONObject(string);
                        JSONArray jSONArrayNames2 = jSONObject2.names();
                        for (int i2 = 0; i2 < jSONArrayNames2.length(); i2++) {
                            String string2 = jSONArrayNames2.getString(i2);
                            if (string2 != null && !string2.isEmpty()) {
                                eventParams.put(string2, jSONObject2.getString(string2));
                            }
                        }
                        logSvEvent(string, eventParams, false);
                    }
                }
            } catch (Throwable th) {
                th.printStackTrace();
            }
        }
    }

    /**
     * For example, "purchase" becomes "sv_purchase". The "sv_" prefix stops logEventNow from
     * adding "_ri".
     */
    public static void logSvEvent(String str, DictionaryKeyValue eventParams, boolean z) {
        String str2 = str;
        if (!str2.startsWith("sv_")) {
            str2 = "sv_" + str2;
        }
        logEventAsync(str2, eventParams, ExtensionManager.resumed, true, null);
    }

    /**
     * The AppsFlyer id is added only when it is not empty. Intent extras are sent as one JSON
     * string, and extras that fail to wrap are left out.
     */
    public static void logSessionStart() {
        DictionaryKeyValue eventParams = new DictionaryKeyValue();
        eventParams.put("osVersion", Build.VERSION.RELEASE);
        eventParams.put("consent", consent);
        eventParams.put("campaign", AppsFlyerManager.getInstance().campaignAttribution);
        eventParams.put("volume", Utility.getDeviceRam());
        if (!AppsFlyerLib.getInstance().getAppsFlyerUID((Context) ExtensionManager.activity).isEmpty()) {
            eventParams.put("appsFlyerID", AppsFlyerLib.getInstance().getAppsFlyerUID((Context) ExtensionManager.activity));
        }
        if (Utility.getFirstInstallTime() != null) {
            eventParams.put("install_timestamp", Utility.getFirstInstallTime());
        }
        try {
            Intent intentH = ((Activity) ExtensionManager.activity).getIntent();
            if (intentH != null) {
                if (intentH.getDataString() != null) {
                    eventParams.put("intent_data", intentH.getDataString());
                }
                BaseBundle extras = intentH.getExtras();
                if (extras != null) {
                    JSONObject jSONObject = new JSONObject();
                    for (String str : extras.keySet()) {
                        try {
                            jSONObject.put(str, JSONObject.wrap(extras.get(str)));
                        } catch (Throwable unused) {
                        }
                    }
                    eventParams.put("intent_extras", jSONObject.toString());
                }
            }
        } catch (Throwable unused2) {
        }
        eventParams.put("volume", Utility.getDeviceRam());
        logRiEvent("ri_session_start", eventParams, false);
    }
}
