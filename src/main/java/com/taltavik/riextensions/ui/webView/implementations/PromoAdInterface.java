/*
 * Acts as the JavaScript bridge for the promo ad page; PromoAdView registers it on the WebView
 * under the name "Android", so page scripts call these methods directly. Closing the ad goes
 * through the shared PromoAdView.instance, and messages go to DialogboxManager. Analytics events
 * arrive as a name plus a JSON string, which is flattened into a DictionaryKeyValue before it
 * reaches AnalyticsManager. Resize requests convert game coordinates to screen pixels and are
 * applied to the promo view and to the first native ad.
 */
package com.taltavik.riextensions.ui.webView.implementations;

import android.webkit.JavascriptInterface;

import com.taltavik.riextensions.admanager.promoanims.PromoAnimationManager;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.ui.dialogbox.DialogboxManager;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.Utility;

import java.util.Iterator;

import org.json.JSONObject;

public class PromoAdInterface {

    /**
     * Copies each top-level key of the JSON object into params, with the key trimmed and the value
     * turned into text, so {" level ":3} gives "level" -> "3". Malformed JSON fails in the
     * constructor, which leaves params empty and only prints the stack trace.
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

        // Uses the static instance, so ensureInstance must have run; dismiss itself ignores the
        // call unless the view is showing or hidden.
        PromoAdView.instance.dismiss();
    }

    @JavascriptInterface
    public void showMessage(String title, String message, String[] btns) {
        try {
            DialogboxManager.showDialog(1, title, message, btns, null, null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @JavascriptInterface
    public void logAnalyticsEvent(String eventName, String jsonParams) {

        Debug.log("<PromoAd> " + eventName);

        Debug.log("<PromoAd> " + jsonParams);

        DictionaryKeyValue params = new DictionaryKeyValue();

        parseJsonParams(jsonParams, params);

        // Concatenating with "" turns a null event name into the text "null" instead of passing
        // null on.
        AnalyticsManager.logEvent(("" + eventName), params, false);

    }

    @JavascriptInterface
    public void openURL(String url) {
        Utility.openUrl(url);

    }

    @JavascriptInterface
    public void resizeNativeAd(String size) {
        try {
            // Expects "x,y" in game units; with a missing comma or non-numeric text, the outer
            // catch swallows the error and nothing is resized.
            final float x = Float.parseFloat(size.split(",")[0]);
            final float y = Float.parseFloat(size.split(",")[1]);

            // Scales game units to screen pixels: a 1920 px screen over an 800-unit game width
            // gives factorX 2.4, so x=100 becomes 240, the content width becomes 330, and the
            // native ad's x becomes 200.
            final float factorX = (float) Utility.getScreenWidthPixels() / (float) Utility.getGameScreenWidth();
            final float factorY = (float) Utility.getScreenHeightPixels() / (float) Utility.getGameScreenHeight();

            // Acts only when at least one native ad exists, and it moves only the first one.
            if (PromoAnimationManager.nativeAds != null && PromoAnimationManager.nativeAds.size() > 0) {
                Utility.runOnUiThread2(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            PromoAdView.instance.setSize(90f + (x * factorX), 85f + (y * factorY));
                            PromoAnimationManager.nativeAds.get(0).setPosition(x * factorX - 40f, y * factorY - 0f);
                        } catch (Exception ex) {

                        }

                    }
                });

            }
        } catch (Exception ex) {

        }
    }
}
