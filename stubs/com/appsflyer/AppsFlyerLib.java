// Stand-in for the AppsFlyer attribution SDK (com.appsflyer.AppsFlyerLib): with no network the
// conversion data cannot be fetched, so start() reports a conversion failure to the listener;
// events go nowhere and no AppsFlyer id has been assigned.
package com.appsflyer;

import android.content.Context;

import java.util.Map;

public class AppsFlyerLib {
    private static final AppsFlyerLib instance = new AppsFlyerLib();
    private AppsFlyerConversionListener conversionListener;

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
        conversionListener = listener;
        return this;
    }

    public String getAppsFlyerUID(Context context) {
        return "";
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
    }

    public void start(Context context) {
        if (conversionListener != null) {
            conversionListener.onConversionDataFail("No network connection");
        }
    }
}
