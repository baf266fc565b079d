/*
 * Acts as the JavaScript bridge for the server-side level-select page, and depends on a
 * PromoAdViewSS set in view. Most calls pass straight to that view's ClientEventListener and are
 * dropped while no listener is set. Closing, dialogs, URL opening and analytics logging are
 * handled here, the last by flattening a JSON string into a DictionaryKeyValue for
 * AnalyticsManager.
 */
package com.taltavik.riextensions.ui.webView.implementations.ServersideLevelSelect;

import android.webkit.JavascriptInterface;

import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.ui.dialogbox.DialogboxManager;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.Utility;

import java.util.Iterator;

import org.json.JSONObject;

public class PromoAdInterfaceSS {

    /**
     * Must be assigned before the page calls the forwarding methods, because they read
     * view.listener without a null check.
     */
    public PromoAdViewSS view;

    /**
     * Top-level keys are trimmed and values turned into text, so {" id ":7} gives "id" -> "7";
     * malformed JSON leaves params empty and only prints the stack trace.
     */
    public final void parseJsonParams(String JsonParams, DictionaryKeyValue params) {

        try {
            JSONObject jsonObject = new JSONObject(JsonParams);
            Iterator<?> keys = jsonObject.keys();

            while (keys.hasNext()) {
                String key = (String) keys.next();
                Debug.log("<PromoAd> putting param key " + ("" + key).trim());
                Debug.log("<PromoAd> putting param value " + jsonObject.get(key));
                params.put(("" + key).trim(), "" + jsonObject.get(key));
            }

        } catch (Exception ex) {
            ex.printStackTrace();


        }
    }

    @JavascriptInterface
    public void closeAd() {
        try {
            // Any failure, including an unset view, is caught and printed.
            view.dismiss();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @JavascriptInterface
    public void downloadPressed(String id) {
        // The forwarding methods below follow this pattern: with no listener, the page's call is
        // silently dropped.
        if(view.listener!=null) {
            view.listener.downloadPressed(id);
        }
    }

    @JavascriptInterface
    public void playPressed(String id,String url) {
        if(view.listener!=null) {
            view.listener.playPressed(id,url);
        }
    }

    @JavascriptInterface
    public void triggerMethodInvocation(String methodName, String jsonParams) {
        if(view.listener!=null) {
            view.listener.triggerMethodInvocation(methodName,jsonParams);
        }
    }

    @JavascriptInterface
    public void unlockPressed(String id, String name, int cost, int isUnlocked) {
        if(view.listener!=null) {
            // cost and isUnlocked are passed on as the page sent them.
            view.listener.unlockPressed(id, name,cost,isUnlocked);
        }
    }

    @JavascriptInterface
    public void showRewardedAd(String key1, String key2) {
        if (view.listener != null) {
            view.listener.showRewardedAd(key1,key2);
        }
    }

    @JavascriptInterface
    public void getValues(String key1) {
        if (view.listener != null) {
            view.listener.getValues(key1);
        }
    }


    @JavascriptInterface
    public void saveData(String key1, String key2) {
        if (view.listener != null) {
            view.listener.saveData(key1,key2);
        }
    }

    @JavascriptInterface
    public void deleteBundle(String bundleName) {
        if (view.listener != null) {
            view.listener.deleteBundle(bundleName);
        }
    }

    @JavascriptInterface
    public void showInterstitialAd(String key1) {
        if (view.listener != null) {
            view.listener.showInterstitialAd(key1);
        }
    }

    @JavascriptInterface
    public void showMessage(String title, String message, String[] args, boolean isRateUs) {
        try {
            // The same type-1 dialog as the plain promo bridge, with the button labels taken from
            // args.
            DialogboxManager.showDialog(1, title, message, args, null, null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @JavascriptInterface
    public void playMusic( final String data) {

        if (view.listener != null) {
            view.listener.playMusic(data);
        }
    }


    @JavascriptInterface
    public void playSound(final String data) {
        if (view.listener != null) {
            view.listener.playSound(data);
        }
    }

    @JavascriptInterface
    public void downloadAd(final String data) {
        if (view.listener != null) {
            view.listener.downloadAd(data);
        }
    }


    @JavascriptInterface
    public void logAnalyticsEvent(String eventName, String jsonParams) {

        Debug.log("<PromoAd> " + eventName);

        Debug.log("<PromoAd> " + jsonParams);

        DictionaryKeyValue params = new DictionaryKeyValue();

        parseJsonParams(jsonParams, params);

        // Concatenating with "" turns a null event name into the text "null".
        AnalyticsManager.logEvent(("" + eventName), params, false);

    }

    @JavascriptInterface
    public void openURL(String url) {
        Utility.openUrl(url);
    }

    @JavascriptInterface
    public void onBackKey() {

        if (view.listener != null) {
            // Lets the page pass a back-key request to the listener.
            view.listener.onBackKey();
        }
    }


}
