/*
 * Starts the AppsFlyer SDK and turns its attribution callbacks into analytics events, a stored
 * campaign string, and a signal other threads can wait on. initialize resets the shared instance
 * and runs initializeSdk off the main thread. initializeSdk checks isEnabled, which also loads
 * event filters into AppsFlyerAnalytics, registers a conversion listener, and calls startTracking
 * to record the start time and start the SDK. Each of the four listener callbacks ends in
 * markAttributionDone. That method sets attributionReceived, requests the install referrer once,
 * and wakes a thread blocked in waitForAttribution.
 */
package com.taltavik.riextensions.appsflyer;

import android.content.Context;
import android.util.Log;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.InitTracker;
import com.taltavik.riextensions.R;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.analytics.InstallReferrerUtility;
import com.taltavik.riextensions.pushmessage.dynamicConfig.remoteConfig.AppInitializeConfig;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.Storage;
import com.taltavik.riextensions.utilities.Utility;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppsFlyerManager {
    /**
     * Created lazily by getInstance and cleared by initialize, so the flags below start over with
     * each initialize call.
     */
    public static AppsFlyerManager instance;
    public String campaignAttribution;
    public boolean initialized = false;
    public boolean attributionReceived = false;
    /**
     * Set by startTracking; the callbacks and logAttribution measure elapsed milliseconds from it,
     * and it stays 0 until then.
     */
    public long startTime = 0;
    public String attributionSummary = null;
    /**
     * Guards requestInstallReferrer so the referrer fetch runs at most once per instance.
     */
    public boolean referrerRequested = false;

    public AppsFlyerManager() {}

    public static AppsFlyerManager getInstance() {
        if (instance == null) instance = new AppsFlyerManager();
        return instance;
    }

    public String getAttributionSummary(){
        return attributionSummary;
    }

    /**
     * Off the main thread, initializeSdk runs on the calling thread. On the main thread it runs on
     * a new thread, so the blocking SDK setup does not hold up the UI thread.
     */
    public static void initialize(){
        try {
            AppsFlyerManager.instance = null;
            AppsFlyerAnalytics.reset();
            if (!Utility.isMainThread()){
                Log.d("AppsFlyerManager","Called on normal Thread ");
                getInstance().initializeSdk();
            }else   new Thread(new Runnable() {
                @Override
                public void run() {
                    Log.d("AppsFlyerManager","Called on Main Thread ");
                    getInstance().initializeSdk();
                }
            }).start();
        } catch (Exception ex){
            InitTracker.onInitFailed("AppsFlyer");
            ex.printStackTrace();
        }
    }


    /**
     * When the SDK is disabled, this reports init complete and marks attribution done at once, so
     * a thread in waitForAttribution is released instead of waiting for the timeout.
     */
    public final void initializeSdk() {
        Log.d("AppsFlyerManager","AppsFlyer initialize ");

        try {
            if(!isEnabled()) {
                InitTracker.onInitCompleted("AppsFlyer");
                markAttributionDone();
                return;
            }
            Log.d("AppsFlyerManager","AppsFlyer is Enabled ");
            String devKey = ((Context) ExtensionManager.activity).getString(R.string.appsflyer_dev_key);

            AppsFlyerConversionListener appsflyerConversionListener = new AppsFlyerConversionListener() {
                @Override
                public void onConversionDataSuccess(Map<String, Object> conversionData) {
                    try {
                        Log.d("AppsFlyerManager", "onConversionDataSuccess() " + (System.currentTimeMillis() - startTime));
                        String retattribute = null;
                        DictionaryKeyValue dk = new DictionaryKeyValue();
                        Object status = conversionData.get("af_status");
                        if (status != null) {
                            if (status.toString().equalsIgnoreCase("Organic")) {
                                // organic installs carry no campaign attribution
                            } else {
                                for (String attrName : conversionData.keySet()) {
                                    switch (attrName) {
                                        case "campaign":
                                        case "campaign_id":
                                        case "media_source": {
                                            // If none of the three keys is present, retattribute
                                            // stays null. logAttribution then records
                                            // "null_attribution", and null is passed to
                                            // Storage.putString.
                                            if (retattribute == null)
                                                retattribute = attrName + "=" + conversionData.get(attrName);
                                            else
                                                retattribute += ("," + attrName + "=" + conversionData.get(attrName));
                                            dk.put(attrName, conversionData.get(attrName));
                                            break;
                                        }
                                    }
                                    Log.d("AppsFlyerManager", "attribute: " + attrName + " = " + conversionData.get(attrName));
                                }

                                setCampaignAttribution(getInstance(), retattribute);
                                reportAttribution(AppsFlyerManager.this, 0, retattribute,dk);
                                Storage.putString("afly_ri_campaign_attribution", retattribute);
                            }
                        }
                        // Reached for organic and status-less data too, so init counts as complete
                        // whenever no exception occurs.
                        InitTracker.onInitCompleted("AppsFlyer");

                    } catch (Exception e){
                        InitTracker.onInitFailed("AppsFlyer");
                    }
                    finally {
                        markAttributionDone();
                    }



                }

                @Override
                public void onConversionDataFail(String errorMessage) {
                    try {
                        Log.d("AppsFlyerManager", "onConversionDataFail() " + (System.currentTimeMillis() - startTime));
                        Log.d("AppsFlyerManager", "error getting conversion data: " + errorMessage);
                        // Status 1 makes logAttribution use the failed event name with a
                        // "null_attribution" value.
                        reportAttribution(AppsFlyerManager.this, 1, null, null);
                        InitTracker.onInitCompleted("AppsFlyer");

                    }catch (Exception e){
                        InitTracker.onInitFailed("AppsFlyer");
                    }
                    finally {
                        markAttributionDone();
                    }

                }

                @Override
                public void onAppOpenAttribution(Map<String, String> attributionData) {

                    try {
                        Log.d("AppsFlyerManager", "onAppOpenAttribution() " + (System.currentTimeMillis() - startTime));
                        String retattribute = null;
                        DictionaryKeyValue dk = new DictionaryKeyValue();
                        for (String attrName : attributionData.keySet()) {
                            if (retattribute == null)
                                retattribute = attrName + "=" + attributionData.get(attrName);
                            else retattribute += ("," + attrName + "=" + attributionData.get(attrName));
                            dk.put(attrName, attributionData.get(attrName));
                            Log.d("AppsFlyerManager", "attribute: " + attrName + " = " + attributionData.get(attrName));
                        }
                        reportAttribution(AppsFlyerManager.this, 0, retattribute,dk);
                        Storage.putString("afly_ri_campaign_attribution", retattribute);

                    } catch (Exception e){

                    }
                    finally {
                        markAttributionDone();
                    }
                }

                @Override
                public void onAttributionFailure(String errorMessage) {

                    try {
                        Log.d("AppsFlyerManager", "onAttributionFailure() " + (System.currentTimeMillis() - startTime));
                        Log.d("AppsFlyerManager", "error onAttributionFailure : " + errorMessage);
                        AppsFlyerManager.reportAttribution(AppsFlyerManager.this, 1, null, null);

                    }catch (Exception e){

                    }
                    finally {
                        markAttributionDone();

                    }
                }
            };
            // initialized is set only after init returns without throwing, and startTracking
            // checks that flag, so the SDK is never started after a failed init.
            AppsFlyerLib.getInstance().init(devKey, appsflyerConversionListener, (Context) ExtensionManager.activity);
            initialized = true;
            startTracking();
        }catch (Exception ex){
            InitTracker.onInitFailed("AppsFlyer");
        }

    }


    public final void requestInstallReferrer(){
        if(!referrerRequested){
            referrerRequested = true;
            InstallReferrerUtility.fetchInstallReferrer();
        }
    }

    /**
     * Returns false in four cases: the dev key resource equals "default" (ignoring case), the
     * config is null, it lacks a non-null enableAppflyer, or anything throws. Otherwise it returns
     * that flag. Each call also appends the event_filter include and exclude lists to
     * AppsFlyerAnalytics, even when the flag is false.
     */
    public final boolean isEnabled(){
        try {
            if (((Context) ExtensionManager.activity).getString(R.string.appsflyer_dev_key).equalsIgnoreCase("default")) {
                Log.d("AppsFlyerManager", "No dev key ");
                return false;
            }

            JSONObject configJson = AppInitializeConfig.getInstance().getAppsFlyerConfig();
            boolean status = false;
            if(configJson!=null) {
                if (configJson.has("enableAppflyer") && !configJson.isNull("enableAppflyer")) {
                Log.d("AppsFlyerManager", "Enable Appflyer ");
                status = configJson.getBoolean("enableAppflyer");
                Log.d("AppsFlyerManager", "Flag status "+status);
                }

                if(configJson.has("event_filter") && !configJson.isNull("event_filter")) {
                    JSONObject filter_data = configJson.getJSONObject("event_filter");
                    if(filter_data.has("includedEvents") && !filter_data.isNull("includedEvents")) {
                        JSONArray includedEvents = filter_data.getJSONArray("includedEvents");
                        for (int i = 0; i < includedEvents.length(); i++) AppsFlyerAnalytics.addIncludedEvent(includedEvents.getString(i));
                    }
                    if(filter_data.has("excludedEvents") && !filter_data.isNull("excludedEvents")) {
                        JSONArray excludedEvents = filter_data.getJSONArray("excludedEvents");
                        for (int i = 0; i < excludedEvents.length(); i++) AppsFlyerAnalytics.addExcludedEvent(excludedEvents.getString(i));
                    }
                }

            }
        return status;
        } catch (Exception ex){
            Log.d("AppsFlyerManager", "isEnabled Exception ");
        return false;
    }
    }
    public boolean isInitialized(){
        return  initialized;
    }
    /**
     * True once any callback or the disabled path has run. Otherwise it checks whether a value
     * exists under the key the callbacks write, using "DONT_CARE" as the sentinel for absence, so
     * attribution stored in an earlier run also counts.
     */
    public boolean hasAttribution(){
        if(attributionReceived) return true;
        else{
            String retval = Utility.getExtensionPref("afly_ri_campaign_attribution","DONT_CARE");
            if(retval.equals("DONT_CARE"))
                return false;
            else
                return true;
        }
    }
    public static String setCampaignAttribution(AppsFlyerManager appsFlyerManager, String retattribute) {
        appsFlyerManager.campaignAttribution = retattribute;
        return retattribute;
    }

    public static void reportAttribution(AppsFlyerManager af, int status, String attribution,DictionaryKeyValue dk) {
        af.logAttribution(status,attribution,dk);
    }

    /**
     * A non-zero status picks the failed event name. A null attribution is logged as
     * "null_attribution" and dk is ignored; otherwise the string and every dk entry are added.
     * responseDelay is now minus startTime: a start of 10000 and a callback at 12500 give 2500.
     */
    public final void logAttribution(int status, String attribution,DictionaryKeyValue dk) {
        Log.d("AppsFlyerManager","Logging Attribution Event");
        long timetaken = System.currentTimeMillis() - startTime;
        String event_name = "aflyer_attribution_success";
        DictionaryKeyValue dkv = new DictionaryKeyValue();
        if(status != 0)
            event_name = "aflyer_attribution_failed";

        if(attribution == null)
            dkv.put("attribution" , "null_attribution");
        else {
            dkv.put("attribution", attribution);
            dkv.putAll(dk);
        }
        dkv.put("responseDelay",timetaken);
        AnalyticsManager.logEvent(event_name,dkv,false);
    }

    /**
     * Must be synchronized because notify() requires holding this object's monitor. notify() wakes
     * only one thread waiting in waitForAttribution.
     */
    public synchronized void markAttributionDone(){
        attributionReceived = true;
        this.requestInstallReferrer();
        this.notify();

    }
    public void startTracking(){
        if(initialized) {
            startTime = System.currentTimeMillis();
            AppsFlyerLib.getInstance().start((Context) ExtensionManager.activity);
            Log.d("AppsFlyerManager","Start Tracking ");
        }
    }

    /**
     * Returns at once on the main thread. Otherwise, if no attribution is known, it waits up to
     * the configured timeout in milliseconds. Because this method and markAttributionDone both
     * lock this object, a completion cannot slip in between the check and the wait.
     */
    public synchronized void waitForAttribution(){

        if(Utility.isMainThread())
            return;
        if(!hasAttribution()){
            try{
                Log.d("AppsFlyerManager","waitForAttribution Timeout  - "+  AppInitializeConfig.getInstance().getAttributionWaitTimeout());

                // Object.wait treats a timeout of 0 as no limit. An interrupt is swallowed, so the
                // method returns early without attribution.
                this.wait(AppInitializeConfig.getInstance().getAttributionWaitTimeout());
            } catch (Exception e){

            }
        }
    }
}
