package com.taltavik.riextensions.utilities;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.taltavik.riextensions.EventLogger;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.PermissionResultListener;
import com.taltavik.gamemanager.DataBlob;
import com.taltavik.platform.ArrayList;
import com.taltavik.riextensions.pushmessage.PushMessageManager;
import com.taltavik.riextensions.pushmessage.dynamicConfig.remoteConfig.AppInitializeConfig;
import com.taltavik.riextensions.pushmessage.dynamicConfig.remoteConfig.FirebaseRemoteConfigImpl;
import com.taltavik.riextensions.ui.Video.CinematicVideoView;
import com.taltavik.riextensions.ui.dialogbox.DialogboxListener;
import com.taltavik.riextensions.ui.dialogbox.implementations.AndroidDialogbox;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Scanner;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;

/**
 * Holds only static state; the cached fields below are filled on first use and shared by every
 * caller without any locking.
 */
public class Utility {
    public static boolean[] flags;
    /**
     * Cache for the extension's own store; getExtensionPrefs fills it on first call and returns it
     * from then on.
     */
    public static SharedPreferences extensionPrefs;
    /**
     * Cache filled once by getAppPrefs; after that, changes to idsDict or the app label do not
     * change which store is returned.
     */
    public static SharedPreferences appPrefs;
    /**
     * Values reported by getGameScreenWidth and getGameScreenHeight and sent as
     * gameScreenWidth/gameScreenHeight; being public, other code can overwrite them.
     */
    public static int gameScreenWidth = 800;
    public static int gameScreenHeight = 480;
    /**
     * Names of stored preferences that buildPostParams refuses to copy from the extension and app
     * stores; filled by getExcludedKeys.
     */
    public static ArrayList excludedKeys;
    /**
     * Maps a caller's keepId to the HTTP status code or the exception message of its last
     * postRequestLogged call.
     */
    public static DictionaryKeyValue responseLog;
    /**
     * Cached result of getVersion, kept without the surrounding whitespace removed; trimming
     * happens on each return.
     */
    public static String extVersion;

    /**
     * Reads the version asset once, removes every "M", and keeps the text after the first colon
     * when there is one. For example "v:1.2M" followed by a newline becomes "v:1.2", splits into
     * "v" and "1.2", and returns "1.2"; with no colon the whole text is used, so "3.4M" gives
     * "3.4". With "a:b:c" the result is "b".
     */
    public static String getVersion() {
        try {
            if (extVersion == null) {
                // readAssetText ends every line with a newline, which is why the value is trimmed
                // on return.
                String versionFile = readAssetText("extVerInfo.txt");
                versionFile=versionFile.replace("M","");
                String[] versionFileSplit = versionFile.split(":");
                if (versionFileSplit.length == 1)
                    extVersion = versionFileSplit[0];
                else
                    extVersion = versionFileSplit[1];
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return extVersion.trim();
    }

    /**
     * Mode 0 is private to the app. Nothing is cached here; each call asks the context for the
     * store by name.
     */
    public static SharedPreferences getSharedPrefs(String prefName) {
        return ((Context) ExtensionManager.activity).getSharedPreferences(prefName, 0);
    }

    /**
     * The store is cleared and committed before its backing XML file is removed, so the in-memory
     * copy held by the context is empty as well as the file being gone.
     */
    public static void clearAndDeletePrefs(String prefsName) {
        SharedPreferences prefs = getSharedPrefs(prefsName);
        prefs.edit().clear().commit();
        deletePrefsFile((Context)ExtensionManager.activity, prefsName);
    }

    public static void clearPrefs(String prefsName) {
        SharedPreferences prefs = getSharedPrefs(prefsName);
        prefs.edit().clear().commit();
    }

    /**
     * A null key, or the text "null" in any letter case, is ignored without error. commit writes
     * synchronously on the calling thread.
     */
    public static void putPrefString(String prefName, String key, String val) {
        if (key != null && !key.equalsIgnoreCase("null")) {
            SharedPreferences pref = getSharedPrefs(prefName);
            SharedPreferences.Editor ed = pref.edit();
            ed.putString(key, val);
            ed.commit();
        }
    }

    public static void removePref(String prefName, String key) {
        if (key != null && !key.equalsIgnoreCase("null")) {
            SharedPreferences pref = getSharedPrefs(prefName);
            SharedPreferences.Editor ed = pref.edit();
            ed.remove(key);
            ed.commit();
        }
    }

    /**
     * On the main thread the runnable runs inline and finishes before this returns; from any other
     * thread it is posted to the activity and this returns at once.
     */
    public static void runOnUiThread2(final Runnable r) {
        boolean isMainThread = (Looper.myLooper() == Looper.getMainLooper());

        if (isMainThread) {
            r.run();
        } else {
            ((Activity)ExtensionManager.activity).runOnUiThread(r);
        }
    }

    /**
     * Maps a duration in milliseconds to the toast length: 2000 gives the short length, 4000 and
     * every unmatched value give the long length, and 3000 passes the number 3000 itself as the
     * length argument. The message is shown with a leading space.
     */
    public static void showToast(final String msg,final int dur){
        runOnUiThread2(new Runnable() {
            @Override
            public void run() {
                int length=Toast.LENGTH_LONG;
                switch (dur) {
                    case 2000: {
                        length = Toast.LENGTH_SHORT;
                        break;
                    }
                    case 4000: {
                        length = Toast.LENGTH_LONG;
                        break;
                    }
                    case 3000: {
                        length = 3000;
                        break;
                    }
                }
                Toast.makeText((Context)ExtensionManager.activity, " "+msg,length ).show();
            }
        });
    }

    /**
     * The label must be a string resource, because its resource id is resolved through getString.
     */
    public static String getAppName(){
        int stringId = ((Context)ExtensionManager.activity).getApplicationInfo().labelRes;
        return ((Context)ExtensionManager.activity).getString(stringId);
    }

    public static String getPackageName2(){
        return ((Context)ExtensionManager.activity).getPackageName();
    }

    /**
     * Cached after the first call. The name comes from idsDict "appNameKey" or else the app label,
     * with spaces turned into underscores. For example, "My Game" gives
     * "com.taltavik.My_Game".
     */
    public static SharedPreferences getAppPrefs(boolean isDebug) {
        // The isDebug argument is not read; the store name depends only on idsDict and the app
        // label.
        if (appPrefs == null) {
            String appName=null;
            // Any value type is accepted and converted with toString.
            if(ExtensionManager.idsDict.containsKey("appNameKey")){
                appName= ExtensionManager.idsDict.get("appNameKey").toString();
            }
            if(appName==null){
                appName=getAppName();
            }
            appName = appName.replace(" ", "_");
            appPrefs = ((Context) ExtensionManager.activity).getSharedPreferences("com.taltavik." + appName, 0);
        }
        return appPrefs;

    }

    public static void playCinematicVideo(String path, boolean fromSD, boolean showSkip) {
        CinematicVideoView.playVideo(path, fromSD, showSkip);
    }

    public static int getGameScreenHeight() {
        return gameScreenHeight;
    }

    public static void sleepMillis(int t){
        try {
            Thread.sleep(t);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public static int getGameScreenWidth() {
        return gameScreenWidth;
    }
    /**
     * Uses the same null and "null" key guard as the other preference writers.
     */
    public static void removeExtensionPref(String key) {
        if (key != null && !key.equalsIgnoreCase("null")) {
            SharedPreferences pref = getExtensionPrefs();
            pref.edit().remove(key).commit();
        }
    }
    /**
     * Adds the full time since ExtensionManager.initTime to the stored total, so two calls in one session
     * count the overlap twice. For example, a stored 60000 with 15000 ms of session time stores
     * and returns 75000.
     */
    public static long accumulateGameTime(){
        // The total is kept as a decimal string; a stored value that is not a whole number makes
        // parseLong throw.
        String prevGameTime=Storage.getString("GameTimeSpent", "0");
        long timePrev = Long.parseLong(prevGameTime);
        // getSessionTime is read separately for the stored and the returned value, so the two can
        // differ by the milliseconds between the reads.
        Storage.putString("GameTimeSpent",""+(getSessionTime()+timePrev));//Save Total time spent in the game
        return timePrev+getSessionTime();
    }

    /**
     * Starts at 17 and folds in each one-character substring with multiplier 31; a one-character
     * string's hash is its char code. For example "ab" gives 17*31+97 = 624, then 624*31+98 =
     * 19442. Intermediate values wrap on int overflow, negative results are negated, and the empty
     * string returns 17.
     */
    public static  int stringHash(String s) {
        int h = 17;
        for (int i = 0; i < s.length(); ++i) {
            h = h * 31 + s.substring(i, i + 1).hashCode();
        }
        if (h < 0) {
            h = -h;
        }
        return h;
    }

    /**
     * Returns the first install time in epoch milliseconds as a decimal string, or the empty
     * string if the package lookup fails.
     */
    public static String getFirstInstallTime() {
        String installTime = "";
        try {
            PackageInfo packageInfo = ((Context)ExtensionManager.activity).getPackageManager().getPackageInfo(getPackageName2(), 0);
            installTime = "" + packageInfo.firstInstallTime;
        } catch (Exception ignored) {
        }
        return installTime;
    }

    /**
     * A value from the latest server response wins and is also stored; without one, the last
     * stored value is returned, and on a first run with neither the app's own package name is the
     * result.
     */
    public static String getInstalledApps() {
        String installedApps = getPackageName2();
        try{
            if (ExtensionManager.serverResponseJson != null && ExtensionManager.serverResponseJson.has("installedApps")) {
                installedApps = ExtensionManager.serverResponseJson.getString("installedApps");
                putExtensionPref("installedApps", installedApps);
            } else {
                installedApps = getExtensionPref("installedApps",installedApps);
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return installedApps;
    }

    /**
     * Replaces responseLog with an empty one, discarding any earlier entries, and makes sure
     * excludedKeys is filled.
     */
    public static void initVoidedPurchases() {
        responseLog = new DictionaryKeyValue();
        String url = "https://www.googleapis.com/androidpublisher/v2/applications/"
                + getPackageName2()
                + "/purchases/voidedpurchases"
                + "?access_token=" + ExtensionManager.idsDict.get("voided_api_auth_token");
        excludedKeys = getExcludedKeys();
    }


    public static DictionaryKeyValue getResponseLog() {
        return responseLog;
    }

    /**
     * Uses binary units, so 4294967296 bytes gives 4.0.
     */
    public static float bytesToGigabytes(long size){
        return  size / 1024.0f / 1024.0f / 1024.0f;
    }
    /**
     * totalMem is the device's total memory in bytes; the result is in the same units as
     * bytesToGigabytes, e.g. about 3.7 on a nominal 4 GB device.
     */
    public static float getDeviceRam() {
        Activity context = (Activity)ExtensionManager.activity;
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        double totalMemory1 = bytesToGigabytes(memoryInfo.totalMem);
        float totalMemory = (float)totalMemory1;

        return totalMemory;
    }

    /**
     * Looks only at the type of the active network, not whether it is connected; false when there
     * is no active network or any call throws.
     */
    public static boolean isWifiConnected() {
        boolean isWifiConnected = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) ((Activity)ExtensionManager.activity).getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

            if (activeNetwork != null) {
                if(activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                    isWifiConnected = true;
                }
            }
        } catch (Exception e) {
        }
        return isWifiConnected;
    }

    /**
     * Returns the API level, not the release name, e.g. "33".
     */
    public static String getOsVersion() {
        return String.valueOf(Build.VERSION.SDK_INT);
    }

     /**
      * Returns "NA" when there is no telephony service or the call throws; a device without a
      * carrier can still return an empty name.
      */
     public static String getNetworkOperator() {
        TelephonyManager manager;
         try {
            manager = (TelephonyManager) ((Context) ExtensionManager.activity).getSystemService(Context.TELEPHONY_SERVICE);
            if (manager != null) {
                return manager.getNetworkOperatorName();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "NA";
    }

    /**
     * Produces one "&key=value" pair per entry, both sides UTF-8 URL-encoded, so a non-empty
     * result always starts with "&". For example a key "a b" with value "x&y" gives "&a+b=x%26y".
     * Values go through string concatenation, so a null value is sent as "null"; an entry whose
     * key is not a String fails the cast and is skipped. Pair order follows keys(), which is not
     * sorted here.
     */
    public static String buildQueryString(DictionaryKeyValue inPostParams) {
        String postParams = "";
        Object keys[] = inPostParams.keys();
        for (int i = 0; i < keys.length; i++) {
            try {
                postParams += "&" + URLEncoder.encode((String) keys[i], "UTF-8") + "=" + URLEncoder.encode(inPostParams.get((String) keys[i]) + "", "UTF-8");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return postParams;
    }

    /**
     * The app's identity and the given device info as query parameters, e.g.
     * "&packageName=...&appVersion=84&deviceInfo=...", in no fixed order.
     */
    public static String toUrlParams(String deviceInfo) {
        DictionaryKeyValue params = new DictionaryKeyValue();
        params.put("packageName", getPackageName2());
        params.put("appVersion", getAppVersionCode());
        params.put("deviceInfo", deviceInfo);
        return buildQueryString(params);
    }

    /**
     * Built once and shared; callers receive the same list object, so anything added to it affects
     * every later buildPostParams.
     */
    public static ArrayList getExcludedKeys(){
        if(excludedKeys==null){
            excludedKeys=new ArrayList();//List for excluded keys
            excludedKeys.add("appInitializeJson");
            excludedKeys.add("iap_dynamic_config");
            excludedKeys.add("promo_action_json");
            excludedKeys.add("DynamicNotificationPayload");
            excludedKeys.add("ServerResponse");
            excludedKeys.add("RI_UUID");
        }
        return excludedKeys;
    }

    /**
     * Builds the body for server calls. Later puts overwrite earlier ones with the same key, in
     * this order: fixed app and device fields, remote-config "postParam_" keys, sessionData, then
     * the extension, app and remote-config preference stores. allSharedPrefVars forces all three
     * stores in; otherwise each is added only if its AppInitializeConfig flag is set. Keys flagged
     * by ExtensionManager are removed last.
     */
    public static  DictionaryKeyValue buildPostParams(boolean allSharedPrefVars) {
        DictionaryKeyValue dicPostParams= new DictionaryKeyValue();
        String appName = "";
        dicPostParams.put("platform", "android");
        dicPostParams.put("appName", appName + getAppName());
        dicPostParams.put("appVersion", getAppVersionCode());
        int width=getScreenWidthPixels();
        int height=getScreenHeightPixels();
        dicPostParams.put("screenWidth", ""+ width);
        dicPostParams.put("screenHeight", ""+ height);
        dicPostParams.put("screenHeight", ""+ height);
        dicPostParams.put("gameScreenWidth", ""+ getGameScreenWidth());
        dicPostParams.put("gameScreenHeight", ""+ getGameScreenHeight());

        // The keys are the names the server receives; values come from ExtensionManager members as
        // they are named there, so sessionID carries connectionType and DexSupportVal carries
        // activationStatus.
        dicPostParams.put("sessionID", ""+ ExtensionManager.connectionType);
        dicPostParams.put("DexSupportVal", ""+ ExtensionManager.activationStatus);
        dicPostParams.put("version", getVersion());
        dicPostParams.put("customUA", ""+ getDeviceInfo());
        // Sent as a float string such as "3.7".
        dicPostParams.put("deviceRam",""+getDeviceRam());
        // Defaults to "1" when no launch count has been stored.
        dicPostParams.put("launchCount", getExtensionPref("launchCount", "1"));
        dicPostParams.put("appVersionName", ""+ getAppVersionName());
        dicPostParams.put("notificationSignature", PushMessageManager.getSignature(null));
        dicPostParams.put("packageName", getPackageName2());
        dicPostParams.put("buildType", getBuildType());
        dicPostParams.put("deviceModel", getDeviceModel());
        dicPostParams.put("osVersion", getOsVersion());
        dicPostParams.put("trackingParam", getTrackingParam());
        dicPostParams.put("androidVersion", Build.VERSION.RELEASE);
        // SDK_INT is stored as an Integer rather than a string; buildQueryString stringifies it
        // later.
        dicPostParams.put("androidSDKVersion", Build.VERSION.SDK_INT);
        dicPostParams.put("userAgeConsent", ExtensionManager.initStarted);
        dicPostParams.put("deviceLanguage", getLanguage2());
        dicPostParams.put("day_num", ExtensionManager.getSessionKey());
        dicPostParams.put("installedApps", getInstalledApps());
        dicPostParams.put("installation_id", getInstallationId());
        dicPostParams.put("notification_id", ExtensionManager.getAttributionSource());


        // When featureEnabled is false these three keys are absent; trackingParam above still
        // reflects the same state because getAdvertisingId then returns "NA", which makes it "0".
        if(ExtensionManager.featureEnabled) {
            dicPostParams.put("android_id", getAndroidId());
            dicPostParams.put("appSet_id", ExtensionManager.getAppSetId());
            //device ID without hashing
            dicPostParams.put("deviceUID", "" + getAdvertisingId());
        }
        try {
            // getInstallSource is called twice; any Throwable it raises is caught so the rest of
            // the body is still built.
            if (ExtensionManager.getInstallSource() != null) {
                dicPostParams.put("installedFromSource", ExtensionManager.getInstallSource());
            }
        }
        catch (Throwable t)
        {
            t.printStackTrace();
        }

        //Append Remote Config Post Params
        try{
            // The prefix is stripped before sending, so a remote-config key "postParam_level" is
            // sent as "level". A failure stops the remaining keys and is only logged.
            Set<String> remoteConfigParams=FirebaseRemoteConfigImpl.getKeysWithPrefix("postParam_");
            Iterator<String> it = remoteConfigParams.iterator();
            while(it.hasNext()){
                String key = it.next();
                dicPostParams.put(key.replace("postParam_",""), FirebaseRemoteConfigImpl.getString(key));
            }
        }catch(Exception e){
            Debug.log("Failed to append Remote config post params");
        }
        try{
            // Every value is sent as its toString; a null value throws and the catch skips the
            // entries after it.
            Object[] keys=ExtensionManager.sessionData.keys();
            for(Object key:keys){
                Object value=ExtensionManager.sessionData.get(key);
                dicPostParams.put(key.toString(), value.toString());
            }
        }catch(Exception e){
            Debug.log("Failed to append intent extras post param");
        }
        // One scratch map is reused for the three stores and cleared before the second and third
        // are loaded.
        Map<String, Object> keys=new HashMap<>();
        if (allSharedPrefVars|| AppInitializeConfig.getInstance().sendExtensionPrefs) {

            SharedPreferences prefs = getExtensionPrefs();
            keys.putAll(prefs.getAll());
            //appending all variables from extension to post params

            for(Map.Entry<String, ?> entry : keys.entrySet()) {
                // Keys in getExcludedKeys, such as RI_UUID, are never copied from this store,
                // though installation_id above still carries the RI_UUID value.
                if(entry==null) continue;
                if ((entry != null && entry.getKey()!= null )) {
                    //Check for sensitive keys prior to submission to server
                    if (!getExcludedKeys().contains(entry.getKey())) {
                        dicPostParams.put(entry.getKey(), entry.getValue());
                    }else{
                        Log.d("PostParams","Ignoring request parameter "+entry.getKey());
                    }
                }
            }
        }
        if(allSharedPrefVars|| AppInitializeConfig.getInstance().sendAppPrefs) {
            // Reads the same cached store that getAppPrefs returns elsewhere, with the same
            // exclusion check.
            SharedPreferences prefs2 = getAppPrefs(true);
            keys.clear();
            keys.putAll(prefs2.getAll());
            //appending all variables from Application to post params
            for(Map.Entry<String, ?> entry : keys.entrySet()) {
                if(entry==null) continue;
                if ((entry != null && entry.getKey()!= null )) { //Check for sensitive keys prior to submission to server
                    if (!getExcludedKeys().contains(entry.getKey())) {
                        dicPostParams.put(entry.getKey(), entry.getValue());
                    }else{
                        Log.d("PostParams","Ignoring request parameter "+entry.getKey());
                    }
                }
            }
        }
        // Unlike the two stores above, this one is copied without the exclusion check.
        if(allSharedPrefVars|| AppInitializeConfig.getInstance().sendRemoteConfigPrefs) {
            SharedPreferences prefs3 = getSharedPrefs("_remote_config_");
            keys.clear();
            keys.putAll(prefs3.getAll());
            //appending all remote config variables to post params
            for(Map.Entry<String, ?> entry : keys.entrySet()) {
                if(entry==null) continue;
                if ((entry != null && entry.getKey()!= null )) {
                    dicPostParams.put(entry.getKey(), entry.getValue());
                }
            }
        }

        // Drop the keys that ExtensionManager flags
        try {
            // Any key for which containsLowercaseKey is true is removed; a key that is not a
            // String fails the cast and the catch ends the pass there.
            Object[] temp = dicPostParams.keys();
            for (int i = 0; i < temp.length; i++) {
                String key = (String) temp[i];
                if (ExtensionManager.containsLowercaseKey(key))
                    dicPostParams.remove(key);
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        return dicPostParams;
    }

    /**
     * Stores are included only as far as the AppInitializeConfig send flags allow.
     */
    public static DictionaryKeyValue getDefaultPostParams(){
        return buildPostParams(false);
    }

    /**
     * True when a file named "su" exists in any of the folders that hasBinary checks.
     */
    public  static boolean isRooted() {
        return hasBinary("su");
    }

    /**
     * Concatenates three draws from 0 to charLimit-1 as decimal text, so the length varies; with
     * 100 the draws 7, 42 and 5 give "7425". charLimit must be positive or nextInt throws
     * IllegalArgumentException.
     */
    public static String randomChars(int charLimit) {
        int hashBase = charLimit;
        String ital = "";
        for (int i = 0; i < 3; i++) {
            ital = ital + randomIntBelow(hashBase);
        }
        return ital;
    }

    /**
     * A new Random is created on every call; max must be positive.
     */
    public static int randomIntBelow(int max) {
        Random random = new Random();
        return random.nextInt(max);
    }

    public static int randomInt() {
        Random random = new Random();
        return random.nextInt();
    }

    /**
     * Checks only that the path exists, not that it can be run, and stops at the first folder that
     * has it.
     */
    public static boolean hasBinary(String binary) {
        String[] places = {
                "/sbin/",
                "/system/bin/",
                "/system/xbin/",
                "/data/local/xbin/",
                "/data/local/bin/",
                "/system/sd/xbin/",
                "/system/bin/failsafe/",
                "/data/local/"
        };

        boolean result = false;

        for (String where : places) {
            if ( new File( where + binary ).exists() ) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Unlike isWifiConnected, exceptions from the system service are not caught here.
     */
    public static  boolean isNetworkConnected() {
        ConnectivityManager cm =  (ConnectivityManager) ((Activity)ExtensionManager.activity).getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo networkInfo = cm.getActiveNetworkInfo();

        // if no network is available networkInfo will be null, otherwise check if we are connected
        if (networkInfo != null && networkInfo.isConnected()) {
            return true;
        }
        return false;
    }

    /**
     * Normally returns 32 hex characters with the hyphens removed. The hash fallback is used only
     * if randomUUID throws, and then mixes ri with random digits.
     */
    public static String generateUuid(String ri) {
        try {
            return UUID.randomUUID().toString().replace("-", "");
        } catch (Exception ex) {
            return "" + stringHash(ri + randomChars(100));
        }
    }

    /**
     * Must be called off the main thread: the library lookup blocks and rejects the main thread
     * with IllegalStateException, which is not caught here. Returns "NA" when featureEnabled is
     * false, when the lookup fails, or when the user has limited ad tracking.
     */
    public static String getAdvertisingId() {
        if(ExtensionManager.featureEnabled) {
            AdvertisingIdClient.Info adInfo = null;
            try {
                adInfo = AdvertisingIdClient.getAdvertisingIdInfo((Context) ExtensionManager.activity);

            } catch (IOException e) {
                // Unrecoverable error connecting to Google Play services.
            } catch (GooglePlayServicesNotAvailableException e) {
                // Google Play services is not available entirely.
            } catch (GooglePlayServicesRepairableException e) {
                e.printStackTrace();
            } catch (java.lang.SecurityException e) {

                e.printStackTrace();
            }
            if (adInfo != null) {
                if (adInfo.isLimitAdTrackingEnabled()) {
                    // advertising usage is turned off
                    return "NA";
                }
                return adInfo.getId();
            } else {
                return "NA";
            }

        }
        else{
            return  "NA";
        }

    }

    /**
     * Returns the empty string when featureEnabled is false or the settings lookup throws.
     */
    public static String getAndroidId() {
        if(ExtensionManager.featureEnabled){
            try {
                return Settings.Secure.getString(((Context)ExtensionManager.activity).getContentResolver(),
                        Settings.Secure.ANDROID_ID);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";

        }
        else
            return  "";

    }

    /**
     * The integer version code as text, or "-1" if the package lookup fails.
     */
    public static String getAppVersionCode() {
        int version = -1;
        try {
            version = ((Context)ExtensionManager.activity).getPackageManager().getPackageInfo(((Context)ExtensionManager.activity).getPackageName(), 0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "" + version;
    }

    /**
     * Created once and stored under RI_UUID, so the same value is returned until the extension
     * store is cleared.
     */
    public static String getInstallationId() {
        String RIuuid = getExtensionPref("RI_UUID", null);
        if (RIuuid == null) {
            RIuuid = generateUuid("");
            putExtensionPref("RI_UUID", RIuuid);
        }
        return RIuuid;
    }

    /**
     * Opens the private store on first call and reuses it afterwards.
     */
    public static SharedPreferences getExtensionPrefs() {
        if(extensionPrefs==null){
            extensionPrefs=((Context)ExtensionManager.activity).getSharedPreferences("com.taltavik.extension", 0);
        }
        return extensionPrefs;
    }
    public static void putExtensionPref(String key, String val) {
        if (key != null && !key.equalsIgnoreCase("null")) {
            SharedPreferences pref = getExtensionPrefs();
            SharedPreferences.Editor ed = pref.edit();
            ed.putString(key, val);
            ed.commit();
        }
    }

    /**
     * A null or "null" key returns the default without touching the store. As with any
     * SharedPreferences getString, a non-String value stored under the key throws
     * ClassCastException.
     */
    public static String getExtensionPref(String key, String val) {
        if (key != null && !key.equalsIgnoreCase("null"))
            return getExtensionPrefs().getString(key, val);
        return val;
    }


    /**
     * Throws if the asset does not exist; the text comes back with a newline after every line.
     */
    public static String readAssetText(String filePath)throws Exception{
        String jsonString = null;

        // Load the asset file as a stream and read it into a string.
        InputStream stream;
        stream = ((Activity)ExtensionManager.activity).getAssets().open(filePath);
        jsonString = readStream(stream);
        stream.close();

        return jsonString;
    }

    /**
     * Decodes with the platform default charset and ends every line with "\n", including the last,
     * so "a\r\nb" becomes "a\nb\n".
     */
    public static String readStream(InputStream is)throws Exception {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        String line;
        StringBuilder sb = new StringBuilder();
        while ( (line = reader.readLine()) != null) {
            sb.append(line).append("\n");
        }
        reader.close();
        return sb.toString();
    }

    /**
     * Reads from app-private files or, when fromAssets is true, from assets. Returns null for a
     * missing private file and for any exception.
     */
    public static String readFile(boolean fromAssets, String fileName) {
        InputStream stream = null;
        try {
            File file = new File(((Context) ExtensionManager.activity).getFilesDir(), fileName);
            byte[] bytes;
            if (!fromAssets) {
                if (!file.exists()) {
                    return null;
                }
                bytes = new byte[(int) file.length()];
                stream = new FileInputStream(file);
            } else {
                stream = ((Context) ExtensionManager.activity).getAssets().open(fileName);
                // available() is taken as the asset's full size, and a single read fills the
                // buffer.
                bytes = new byte[stream.available()];
            }
            try {
                stream.read(bytes);
            } finally {
                stream.close();
            }
            if (fromAssets) {
                return new String(bytes, "UTF-8");
            }
            // For private files the bytes read above are not used; the file is opened again and
            // read whole, since "\A" matches only at the start of input. An empty file makes
            // next() throw, which returns null.
            Scanner scanner = new Scanner(file);
            try {
                return scanner.useDelimiter("\\A").next();
            } finally {
                scanner.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Merges two preference stores into one map of string values. On a key clash,
     * "com.taltavik.game" wins because it is read second. The first store's name is always
     * built from the app label, so it differs from getAppPrefs when idsDict sets "appNameKey".
     */
    public DataBlob getDataBlob() {

        Map<String, String> temp = new HashMap<>();
        String APP_PREF = "com.taltavik." + getAppName().replace(" ", "_");
        SharedPreferences mPrefs = ((Context)ExtensionManager.activity).getSharedPreferences(APP_PREF, 0);
        Map<String, ?> mdata = mPrefs.getAll();
        for (String key : mdata.keySet()) {
            // Every stored type is flattened to its toString form, so a stored boolean true
            // becomes "true".
            temp.put(key, mdata.get(key).toString());
        }
        APP_PREF = "com.taltavik.game";
        mPrefs = ((Context)ExtensionManager.activity).getSharedPreferences(APP_PREF, 0);
        mdata = mPrefs.getAll();
        for (String key : mdata.keySet()) {
            temp.put(key, mdata.get(key).toString());
        }
        return new DataBlob(temp);

    }

    /**
     * Uses the device's default time zone and the pattern two-digit day, two-digit month and
     * four-digit year, joined by underscores.
     */
    public static String getCurrentDate() {
        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("dd_MM_yyyy");
        String formattedDate = df.format(c.getTime());
        return formattedDate;
    }

    /**
     * Builds the path as the parent of the files folder plus "/shared_prefs/" plus the name plus
     * ".xml"; the result of delete is ignored.
     */
    public  static void deletePrefsFile(Context context, String filename) {
        String ourPrefs= context.getFilesDir().getParent()+ "/shared_prefs/"+filename+".xml";
        File ourPrefsFile= new File(ourPrefs);
        ourPrefsFile.delete();
    }

    /**
     * Sends the request and records its response code, or the error message, in responseLog under keepId.
     * @param url originalURL
     * @param postParam
     * @param method GET/POST
     * @param keepId houseKeep log ID
     * @return JSON String
     */
    public  static String postRequestLogged(String url, String postParam, String method, int keepId)
    {
        // Created here as well as in initVoidedPurchases, so logging works even if that was never
        // called.
        if(responseLog==null){
            responseLog=new DictionaryKeyValue();
        }
        if(url!=null && url.startsWith("http://")){
            url= url.replace("http://","https://");
        }
        Debug.log("connection server: "+url);
        // A null body turns the call into a GET through fetchUrl, and nothing is recorded in
        // responseLog in that case.
        if(postParam==null){
            return fetchUrl(url);
        }
        URL downloadUrl;
        HttpsURLConnection conn = null;
        try {
            // Send POST request
            downloadUrl = new URL(url);
            conn = (HttpsURLConnection) downloadUrl.openConnection();
            conn.setRequestMethod(method);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setConnectTimeout(AppInitializeConfig.getInstance().getConnectTimeout());//Timeout in Millis
            conn.setReadTimeout(AppInitializeConfig.getInstance().getReadTimeout());
            // Logs each "name=value" pair of the body; splitting on "=" shows only the text up to
            // the next "=", and values appear still URL-encoded.
            String[] mpairs= postParam.split("&");
            for(int i=0;i<mpairs.length;i++){
                if(mpairs[i].contains("=")){
                    String[] mpairsparts= mpairs[i].split("=");
                    if (mpairsparts.length >= 2) {
                        Debug.log(mpairsparts[0] + " ==> " + mpairsparts[1]);
                    }
                }}


            // The body is written as UTF-8 bytes; no content type header is set here.
            byte[] postDataBytes = postParam.getBytes("utf-8");
            OutputStream os = conn.getOutputStream();
            os.write(postDataBytes);
            os.flush();
            os.close();
            // Get the server response
            conn.connect();
            int responseCode = conn.getResponseCode();
            // The status code is recorded before any redirect handling, so a redirect is logged as
            // 301 or 302 rather than the final result.
            responseLog.put(keepId,responseCode);
            // Only when a 301 or 302 reaches this code is the Location fetched, with a GET through
            // fetchUrl; its body is returned in place of this reply. With no Location header the
            // result is null.
            if(responseCode==HttpURLConnection.HTTP_MOVED_PERM || responseCode==HttpURLConnection.HTTP_MOVED_TEMP){
                //Stopgap : Follow the redirect right here to get the response!
                Map<String, List<String>> headers = conn.getHeaderFields();
                if (headers != null && headers.size() != 0) {

                    String location = conn.getHeaderField("Location");
                    if (location != null) {
                        return fetchUrl(location);
                    }
                }
                return null;

            }
            else{
                BufferedReader reader;
                StringBuffer buffer;
                String line = null;
                // Lines are joined with no separator, so a reply of "a" then "b" on two lines
                // returns "ab". An error status makes getInputStream throw, which lands in the
                // catch, records the message and returns null.
                reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                buffer = new StringBuffer();
                while ((line = reader.readLine()) != null) {
                    buffer.append(line);
                }
                reader.close();
                Debug.log("Server response: "+buffer.toString());
                return buffer.toString();
            }
        } catch (Exception e) {
            responseLog.put(keepId,e.getMessage());
            System.out.println("error in conn1:" + e);
            e.printStackTrace();
        } finally {
            if (conn != null) conn.disconnect();
        }
        return null;
    }


    /**
     * Same steps as postRequestLogged, without writing to responseLog.
     */
    public  static String postRequest(String url,String postParam,String method) {
        if(url!=null && url.startsWith("http://")){
            url= url.replace("http://","https://");
        }
        Debug.log("connection server: "+url);
        if(postParam==null){
            return fetchUrl(url);
        }
        URL downloadUrl;
        HttpsURLConnection conn = null;
        try {
            // Send POST request
            downloadUrl = new URL(url);
            conn = (HttpsURLConnection) downloadUrl.openConnection();
            conn.setRequestMethod(method);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setConnectTimeout(AppInitializeConfig.getInstance().getConnectTimeout());//Timeout in Millis
            conn.setReadTimeout(AppInitializeConfig.getInstance().getReadTimeout());
            String[] mpairs= postParam.split("&");
            for(int i=0;i<mpairs.length;i++){
                if(mpairs[i].contains("=")){
                    String[] mpairsparts= mpairs[i].split("=");
                    if (mpairsparts.length >= 2) {
                        Debug.log(mpairsparts[0] + " ==> " + mpairsparts[1]);
                    }
                }}


            byte[] postDataBytes = postParam.getBytes("utf-8");
            OutputStream os = conn.getOutputStream();
            os.write(postDataBytes);
            os.flush();
            os.close();
            // Get the server response
            conn.connect();
            int responseCode = conn.getResponseCode();
            if(responseCode==HttpURLConnection.HTTP_MOVED_PERM || responseCode==HttpURLConnection.HTTP_MOVED_TEMP){
                //Stopgap : Follow the redirect right here to get the response!
                Map<String, List<String>> headers = conn.getHeaderFields();
                if (headers != null && headers.size() != 0) {

                    String location = conn.getHeaderField("Location");

                    if (location != null) {
                        return fetchUrl(location);
                    }
                }
                return null;

            }
            else{
                BufferedReader reader;
                StringBuffer buffer;
                String line = null;
                reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                buffer = new StringBuffer();
                while ((line = reader.readLine()) != null) {
                    buffer.append(line);
                }
                reader.close();
                Debug.log("Server response: "+buffer.toString());
                return buffer.toString();
            }
        } catch (Exception e) {
            System.out.println("error in conn1:" + e);
            e.printStackTrace();
        } finally {
            if (conn != null) conn.disconnect();
        }
        return null;
    }

    public static String fetchUrl(String urlStr) {
        if(urlStr!=null && urlStr.startsWith("http://")){
            urlStr= urlStr.replace("http://","https://");
        }
        URL downloadUrl;
        HttpsURLConnection conn = null;
        try {
            downloadUrl = new URL(urlStr);
            conn = (HttpsURLConnection) downloadUrl.openConnection();
            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            conn.setDoOutput(false);

            conn.connect();
            int responseCode = conn.getResponseCode();
            // Each further 301 or 302 adds one more recursive call on the Location header.
            if(responseCode==HttpURLConnection.HTTP_MOVED_PERM || responseCode==HttpURLConnection.HTTP_MOVED_TEMP){
                //Stopgap : Follow the redirect right here to get the response!
                Map<String, List<String>> headers = conn.getHeaderFields();
                if (headers != null && headers.size() != 0) {

                    String location = conn.getHeaderField("Location");
                    if (location != null) {
                        return fetchUrl(location);
                    }
                }
                return null;

            }
            else{
                BufferedReader reader;
                StringBuffer buffer;
                String line = null;
                reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                buffer = new StringBuffer();
                while ((line = reader.readLine()) != null) {
                    buffer.append(line);
                }
                reader.close();
                return buffer.toString();
            }
        } catch (Exception e) {
            System.out.println("error in conn0:" + e);
            e.printStackTrace();
        } finally {
            if (conn != null) conn.disconnect();
        }
        return null;
    }

    /**
     * Fire and forget on a new thread; the body is read and discarded, and only success or the
     * exception is logged.
     */
    public static void pingUrlAsync(final String urlStr){
        new Thread(new Runnable() {
            @Override
            public void run() {
                String target = urlStr;
                if(urlStr!=null && urlStr.startsWith("http://")){
                    target= urlStr.replace("http://","https://");
                }
                HttpsURLConnection conn = null;
                try {

                    URL downloadUrl = new URL(target);
                    conn = (HttpsURLConnection) downloadUrl.openConnection();
                    conn.setRequestMethod("GET");
                    conn.setDoInput(true);
                    conn.setDoOutput(false);

                    conn.connect();
                    int responseCode = conn.getResponseCode();
                    if (responseCode == HttpURLConnection.HTTP_MOVED_PERM || responseCode == HttpURLConnection.HTTP_MOVED_TEMP) {
                        //Stopgap : Follow the redirect right here to get the response!
                        Map<String, List<String>> headers = conn.getHeaderFields();
                        if (headers != null && headers.size() != 0) {

                            String location = conn.getHeaderField("Location");
                            if (location != null) {
                                // On a redirect a separate ping is started for the Location, and
                                // this thread still goes on to read its own response.
                                pingUrlAsync(location);
                            }
                        }

                    }
                    BufferedReader reader;
                    StringBuffer buffer;
                    String line = null;
                    reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    buffer = new StringBuffer();
                    while ((line = reader.readLine()) != null) {
                        buffer.append(line);
                    }
                    reader.close();
                    Debug.log("Request success for = "+downloadUrl);
                } catch (Exception e) {
                    System.out.println("error in conn0:" + e);
                    e.printStackTrace();
                } finally {
                    if (conn != null) conn.disconnect();
                }
            }
        }).start();
    }

    /**
     * Returns idsDict's "buildType" value, which must be a String, or "NA" when it is absent.
     */
    public static String getBuildType() {
        if(ExtensionManager.idsDict.get("buildType")!=null){
            return (String)ExtensionManager.idsDict.get("buildType");
        }
        return "NA";
    }

    /**
     * "0" when getAdvertisingId gives "NA" and "1" otherwise, so it shares that method's
     * off-main-thread rule.
     */
    public static String getTrackingParam()
    {
        String tracking_param = "1";
        String deviceID = getAdvertisingId();
        if (deviceID != null) {
            if(deviceID.equals("NA"))
            {
                tracking_param = "0";
            }
        }
        return tracking_param;
    }

     /**
      * Only ActivityNotFoundException is caught; any other failure from parsing or starting the
      * intent propagates to the caller.
      */
     public static void openUrl(String target0) {
        try {
            if(target0!=null && target0.startsWith("http://")){
                target0= target0.replace("http://","https://");
            }
            final String target = target0;

            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(target));

            ComponentName cn = Utility.findMarketComponent(target, intent);
            if(cn != null){
                intent.setComponent(cn);
            }
            ((Context)ExtensionManager.activity).startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            anfe.printStackTrace();
        }
    }

    public static ComponentName findMarketComponent(String target, Intent intent) {
        try{
            if(target.contains("market://")) {
                for (ResolveInfo r : ((Context)ExtensionManager.activity).getPackageManager().queryIntentActivities(intent, 0)) {
                    ActivityInfo activity = r.activityInfo;
                    String packageName=activity.applicationInfo.packageName;
                    if(packageName.contains("android")){
                        return new ComponentName(packageName, activity.name);
                    }
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return null;

    }

    /**
     * Converts a displayed price to hundredths of the currency unit. Everything but digits, commas
     * and dots is stripped, separators that only group thousands are removed, a trailing ".00" on
     * the raw text is dropped, and a remaining comma is read as the decimal point. For example,
     * "$2.00" becomes "2" and then 200.0, and "4,99 €" becomes
     * "4.99" and then about 499.0 within float precision. Text with no digits throws
     * NumberFormatException.
     */
    public static double parsePrice(String price) {
        String priceFinal = price.replaceAll("[^\\d,.]+", "").trim();
        int lastComma = priceFinal.lastIndexOf(","), lastDot = priceFinal.lastIndexOf(".");
        // When a comma comes before the last dot, commas are dropped, so "1,234.56" becomes
        // "1234.56". With no dot and a final comma followed by three digits, "1,234" becomes
        // "1234". When a dot comes before a comma, dots are dropped, so "1.234,56" becomes
        // "1234,56". A lone dot is kept as the decimal point, so "1.234" stays 1.234.
        if (lastComma < lastDot || (lastDot < 0 && priceFinal.matches("[\\d,]*,\\d{3}")))
            priceFinal = priceFinal.replace(",", ""); // Commas here only group thousands
        else if (lastDot >= 0)
            priceFinal = priceFinal.replace(".", ""); // Dots before a decimal comma only group thousands
        // The test is on the raw input, while the cut is made on the cleaned text.
        if (price.endsWith(".00")) priceFinal = priceFinal.substring(0, priceFinal.lastIndexOf(".")); // Remove the unnecessary .00
        if (priceFinal.contains(","))
            priceFinal = priceFinal.replace(",", "."); // Make sure the comma is . in order to be parsed successfully
        return Float.parseFloat(priceFinal) * 100;  // Scale to hundredths
    }

    /**
     * Scales by 10 to the power of decimals, rounds, and scales back; for 3.14159 and 2 the factor
     * is 100, 314.159 rounds to 314, and the result is 3.14.
     */
    public static float roundToDecimals(float value, int decimals) {
        float factor = (int) Math.pow(10.0, decimals);
        return Math.round(value * factor) / factor;
    }

    /**
     * firstLaunchDate must use the same pattern as getCurrentDate; when it was never stored, today
     * is used and the result is "0". Both dates are parsed in UTC, so the difference is whole
     * days: a first launch three calendar days before today gives "3". A parse failure also
     * returns "0".
     */
    public static String getDaysSinceFirstLaunch() {
        String currentDate=Utility.getCurrentDate();
        String durationS="0";
        try {
            String firstLaunchDate = getExtensionPref("firstLaunchDate", currentDate);
            SimpleDateFormat myFormat = new SimpleDateFormat("dd_MM_yyyy");
            myFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            final Date date1 = myFormat.parse(firstLaunchDate);
            final Date date2 = myFormat.parse(currentDate);
            long diff = date2.getTime() - date1.getTime();
            long days = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
            durationS= String.valueOf(days);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return durationS;
    }

    public static String getManufacturer(){
        String manufacturer = Build.MANUFACTURER;
        return manufacturer;
    }

    public static String getDeviceModel(){
        return Build.MODEL;
    }

    /**
     * Fields are separated by "; ", except that the brand is followed directly by "Android", so
     * brand "Acme" appears as "AcmeAndroid".
     */
    public static String getDeviceInfo() {
        return Build.MODEL + "; " + Build.BRAND + "Android" + "; " + Build.DEVICE
                + "; " + Build.MANUFACTURER + "; " + Build.VERSION.SDK_INT;
    }

    /**
     * String concatenation turns a missing versionName into "null"; a failed lookup gives the
     * empty string.
     */
    public static String getAppVersionName() {
        String versionName = "";
        try {
            versionName = ((Context)ExtensionManager.activity).getPackageManager().getPackageInfo(((Context)ExtensionManager.activity).getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "" + versionName;
    }

    /**
     * Full display width less the width of the left cutout's bounding box, e.g. 2400 minus 80
     * gives 2320. getCutout exists only from API 29 and can return null, so on older devices or
     * screens without a cutout the catch returns getScreenWidthPixels instead.
     */
    public static int getUsableScreenWidth(){
        try{
            int screenWidth=getGameScreenWidth();
            int navBarHeight=0;
            DisplayMetrics displayMetrics = new DisplayMetrics();
            if (Build.VERSION.SDK_INT >= 17) {
                ((Activity)ExtensionManager.activity).getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);
                navBarHeight = ((Activity)ExtensionManager.activity).getWindowManager().getDefaultDisplay().getCutout().getBoundingRectLeft().width();
            }
            else{
                ((Activity)ExtensionManager.activity).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                navBarHeight = ((Activity)ExtensionManager.activity).getWindowManager().getDefaultDisplay().getCutout().getBoundingRectLeft().width();
            }
            int width=displayMetrics.widthPixels;
            return (width-navBarHeight);
        }catch (Throwable t){
            return getScreenWidthPixels();
        }
    }
    /**
     * From API 17 the real metrics cover the whole display including system bars; the width
     * follows the current orientation.
     */
    public static int getScreenWidthPixels(){
        int screenWidth=getGameScreenWidth();
        //After API17 use actual metrics to get screen size.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        if (Build.VERSION.SDK_INT >= 17) {
            ((Activity) ExtensionManager.activity).getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);
        }
        else{
            ((Activity) ExtensionManager.activity).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        }
        int width=displayMetrics.widthPixels;
        return width;
    }

    /**
     * Same approach as getUsableScreenWidth, subtracting the height of the top cutout and falling
     * back to getScreenHeightPixels.
     */
    public static int getUsableScreenHeight(){
        try{
            int navBarHeight=0;
            DisplayMetrics displayMetrics = new DisplayMetrics();
            if (Build.VERSION.SDK_INT >= 17) {
                ((Activity)ExtensionManager.activity).getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);
                navBarHeight = ((Activity)ExtensionManager.activity).getWindowManager().getDefaultDisplay().getCutout().getBoundingRectTop().height();
            }
            else{
                ((Activity)ExtensionManager.activity).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                navBarHeight = ((Activity)ExtensionManager.activity).getWindowManager().getDefaultDisplay().getCutout().getBoundingRectTop().height();
            }
            int height=displayMetrics.heightPixels;
            return (height-navBarHeight);
        }catch (Throwable t){
            return getScreenHeightPixels();
        }
    }

    public static int getScreenHeightPixels(){
        int screenHeight= getGameScreenHeight();
        //After API17 use actual metrics to get screen size.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        if (Build.VERSION.SDK_INT >= 17) {
            ((Activity) ExtensionManager.activity).getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);
        }
        else{
            ((Activity) ExtensionManager.activity).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        }
        int height=displayMetrics.heightPixels;
        return height;
    }

    /**
     * The two-letter language of the first configured locale, e.g. "en"; the empty string if
     * reading the configuration throws.
     */
    public static String getLanguage2() {
        String lang = "";
        try{
            Locale current = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                current = ((Context) ExtensionManager.activity).getResources().getConfiguration().getLocales().get(0);
            } else {
                current = ((Context) ExtensionManager.activity).getResources().getConfiguration().locale;
            }
            if(current != null) {
                lang = current.getLanguage();
            }
            else {
                lang = Locale.getDefault().getLanguage();
            }
        }catch (Exception e){
        }
        return lang;
    }

    /**
     * Milliseconds elapsed since ExtensionManager.initTime.
     */
    public static long getSessionTime() {
        return System.currentTimeMillis()-ExtensionManager.initTime;
    }

    /**
     * True only when neither fine nor coarse location is granted; either grant alone makes it
     * false.
     */
    public static boolean isLocationPermissionDenied() {
        boolean permissionDenied= ((ContextCompat.checkSelfPermission((Context) ExtensionManager.activity, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
        ) && (ContextCompat.checkSelfPermission((Context) ExtensionManager.activity, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
        ));
        return permissionDenied;
    }


    /**
     * Tries the network country from telephony, then AppInitializeConfig's country code, and only
     * then asks for location permission and geocodes the last known position. Must be called off
     * the main thread: the wait loop blocks its caller, and on the main thread it would block the
     * dialog it is waiting for. Results are upper-cased.
     */
    public static String requestCountry() {

        System.out.println("<<Permission>> Asking for location");
        String country = null;
        // Deprecated way of fetching country from telephony
        try {
            TelephonyManager tm = (TelephonyManager) ((Context) ExtensionManager.activity).getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                country = tm.getNetworkCountryIso();
                if(country != null && !country.isEmpty()) {
                    System.out.println("<<Permission>> Got Country via telephony..." + country);
                    return country.toUpperCase();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        System.out.println("<<Permission>> Asking for location via app init config...");
        country = AppInitializeConfig.getInstance().getCountryCode();
        if(country != null && !country.isEmpty()) {
            System.out.println("<<Permission>> got country via app init config ..." + country);
            return country.toUpperCase();
        }
        // A one-element array so the anonymous listener below can set the flag that the polling
        // loop reads.
        boolean[] permissionGranted = new boolean[]{false};

        final String permissionCoarse = android.Manifest.permission.ACCESS_COARSE_LOCATION;
        final String permissionFine = android.Manifest.permission.ACCESS_FINE_LOCATION;
        System.out.println("<<Permission>>  Asking for location via permission...");
        // Request Location permission
        if (android.os.Build.VERSION.SDK_INT >= 23) {
            if (isLocationPermissionDenied()) {
                System.out.println("<<Permission>>  Asking for location via runtime permission...");

                Utility.runOnUiThread2(new Runnable() {
                    @Override
                    public void run() {
                        AndroidDialogbox alert = new AndroidDialogbox(0, "Permission Required", "Location permission is required for us to detect your location and apply applicable privacy options as per local laws.", new String[]{"ok"},
                                new DialogboxListener() {
                                    @Override
                                    public void onDialogOptionSelected(int idx, int val0, Runnable[] call) {

                                        String[] permissions = {permissionCoarse, permissionFine};
                                        ActivityCompat.requestPermissions((Activity) ExtensionManager.activity, permissions, ExtensionManager.permissionRequestCode);

                                        PermissionResultListener listener = new PermissionResultListener() {
                                            @Override
                                            public void onPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
                                                // Any result, granted or denied, ends the wait;
                                                // whether permission was actually given is checked
                                                // again after the loop.
                                                permissionGranted[0] = true;

                                            }
                                        };
                                        ExtensionManager.setPermissionListener(listener);
                                    }
                                });
                        alert.show();

                    }
                });
            } else {
                permissionGranted[0] = true;
            }
        } else {
            // Location permissions are granted at install time on these versions
            permissionGranted[0] = true;
        }
        // Polls every 100 ms with no time limit, so it waits for as long as the user leaves the
        // dialog unanswered.
        while (!permissionGranted[0]) {
            sleepMillis(100);
        }
        LocationManager mLocationManager;

        System.out.println("<<Permission>> Done Asking for permission");
        mLocationManager = (LocationManager) ((Context) ExtensionManager.activity).getSystemService(Context.LOCATION_SERVICE);
        // Re-check the permission
        if (isLocationPermissionDenied()) {
            System.out.println("<<Permission>> Asking for permission not granted..");
            return null;
        } else {
            System.out.println("<<Permission>> permission  granted..");
            // Only enabled providers are asked, and the last one in the list with a known location
            // wins; its age and accuracy are not compared.
            List<String> providers = mLocationManager.getProviders(true);
            Location bestLocation = null;
            if (providers != null) {
                for (String provider : providers) {
                    Location l = mLocationManager.getLastKnownLocation(provider);
                    if (l == null) {
                        continue;
                    }

                    bestLocation = l;

                }
            }

            if (bestLocation == null) {
                bestLocation = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
               // If the geocoder throws or finds no address, country keeps its value from the
               // config step, so the result is null or the empty string.
               Geocoder geocoder = new Geocoder((Context) ExtensionManager.activity, Locale.getDefault());
            if (bestLocation != null) {
                try {
                    List<Address> addressList = geocoder.getFromLocation(
                            bestLocation.getLatitude(), bestLocation.getLongitude(), 1);
                    if (addressList != null && !addressList.isEmpty()) {
                        Address address = addressList.get(0);
                        country = address.getCountryCode();
                        return country.toUpperCase();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


            System.out.println("<<Permission>> Country via GPS..." + country);
            return country;
        }
    }

    // No-op error sink.
    public static void ignoreError(String methodName, Throwable ex) {
    }

    /**
     * Plain HttpURLConnection is used here, so the rewritten URL is not cast to the https type.
     * Returns true once the body has been copied and the file exists, and false on any exception,
     * including an error status from getInputStream or a path with no parent folder.
     */
    public static boolean downloadFile(String url0, String savePath) {
        if(url0!=null && url0.startsWith("http://")){
            url0= url0.replace("http://","https://");
        }
        final String url = url0;

        Debug.log("Utility.java >>> downloadFileFromServer("+url+", "+savePath+")");
        File file = new File(savePath);
        InputStream is = null;
        FileOutputStream output = null;
        HttpURLConnection connection = null;
        try {
            URL url2 = new URL(url);
            connection = (HttpURLConnection) url2.openConnection();
            connection.setDoInput(true);
            connection.connect();
            is = connection.getInputStream();

            file.getParentFile().mkdirs();
            file.createNewFile();
            output = new FileOutputStream(savePath);

            // Copies in 16 KiB chunks until read returns 0 or -1.
            byte[] buffer = new byte[16384];
            int length;

            while ((length = is.read(buffer)) > 0) {
                output.write(buffer, 0, length);
            }
            return file.exists();
        } catch (Exception e) {
            Debug.log("Utility>> Exception while downloading file from server");
            e.printStackTrace();
        } finally {
            try {
                if (is != null)
                    is.close();
                if (output != null)
                    output.close();
                if (connection != null)
                    connection.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Returns null on any Throwable, and also when decodeStream cannot decode the bytes as an
     * image.
     */
    public static Bitmap downloadBitmap(String url0) {
        Debug.log("Downloading bitmap:" + url0);
        try {
            String url = url0 != null && url0.startsWith("http://") ? url0.replace("http://", "https://") : url0;
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                connection.setDoInput(true);
                connection.connect();
                InputStream is = connection.getInputStream();
                try {
                    return BitmapFactory.decodeStream(is);
                } finally {
                    is.close();
                }
            } finally {
                connection.disconnect();
            }
        } catch (Throwable t) {
            t.printStackTrace();
            return null;
        }
    }


    /**
     * Deletes children depth-first before the folder itself, because a directory can only be
     * deleted once it is empty.
     */
    public static void deleteRecursive(File fileOrDirectory) {

        Debug.log("Deleting "+fileOrDirectory.getPath());
        if (fileOrDirectory.isDirectory()) {
            for (File child : fileOrDirectory.listFiles()) {
                deleteRecursive(child);
            }
        }
        fileOrDirectory.delete();
    }

    /**
     * Removes every "assets/" from the source path. destFilePath must contain "/", or substring
     * throws before any copying starts. Returns true after the copy and false on any error while
     * copying.
     */
    public static boolean copyFileFromAssets2(String assetFilePath0, String destFilePath) {
        Debug.log("Utility >>> copyFileFromAssets("+assetFilePath0+","+destFilePath+")");
        // remove prefix "assets/" from file path
        final String assetFilePath = assetFilePath0.replace("assets/","");

        File destFolder = new File(destFilePath.substring(0, destFilePath.lastIndexOf("/")));
        File destFile = new File(destFilePath);

        if (!destFolder.exists())
            try {
                destFolder.mkdirs();
            } catch (Exception e) {
                e.printStackTrace();
            }
        if (!destFile.exists())
            try {
                destFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }

        InputStream zfile = null;
        OutputStream fos = null;
        /* Copy over the file */
        try {
            zfile = ((Context)ExtensionManager.activity).getAssets().open(assetFilePath);
            fos = new FileOutputStream(destFile);

            // Copies in 1 KiB chunks until the asset stream reports end of input.
            byte[] buffer = new byte[1024];
            int count;
            while ((count = zfile.read(buffer)) != -1) {
                fos.write(buffer, 0, count);
            }
            return destFile.exists();
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            try
            {
                if (zfile != null)
                    zfile.close();
                if (fos != null)
                    fos.close();
            }
            catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Returns one of the values buildPostParams also sends, by the same key name; unknown names
     * return "NA". A null name makes the switch throw NullPointerException, which is caught and
     * also gives "NA".
     */
    public static String getDeviceParam(String name) {
        try {
            switch(name) {
                case "buildType":
                    return getBuildType();
                case "platform":
                    return "android";
                case "appVersion":
                    return "" + getAppVersionCode();
                case "customUA":
                    return "" + getDeviceInfo();
                case "appVersionName":
                    return "" + getAppVersionName();
                case "androidVersion":
                    return "" + Build.VERSION.RELEASE;
                case "androidSDKVersion":
                    return "" + Build.VERSION.SDK_INT;
                case "installedApps":
                    return getInstalledApps();
                default:
                    return "NA";
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
       return  "NA";
    }

    public static boolean isMainThread() {
        return (Looper.myLooper() == Looper.getMainLooper());
    }

    /**
     * Logs methodName with "_true" or "_false" for the current thread, e.g. "init_false" when
     * called from a background thread, then runs the task the same way runOnUiThread2 does.
     */
    public static void runLoggedOnUiThread(String methodName, final Runnable r)
    {
        EventLogger.logEvent(methodName+"_"+isMainThread());
        if (isMainThread()) {
            r.run();
        } else {
            ((Activity)ExtensionManager.activity).runOnUiThread(r);
        }
    }
}
