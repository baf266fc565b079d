/*
 * Shows the page named by the launching intent's "url" extra in a WebView with JavaScript enabled,
 * and exposes a JsBridge to that page under the name "WebView" so page scripts can call back into
 * the app. Through the bridge the page can close this screen, open another address in a separate
 * ad web view screen, pass links to store or system handlers, log analytics events built from a
 * JSON string, and show a dialog. The Back key first steps back through the page history and
 * closes the activity only when no history remains. Bridge methods are invoked by WebView on its
 * own background thread, not the UI thread.
 */
package com.taltavik.riextensions.ui.webView.implementations;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.taltavik.riextensions.R;
import com.taltavik.riextensions.admanager.implementations.ServerSideAdWebViewActivity;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.Flag;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.ui.dialogbox.DialogboxManager;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.Utility;

import java.util.Iterator;

import org.json.JSONObject;


/**
 * This activity is used to show a web view with a JavaScript bridge
 */

public class WebViewActivity extends Activity {
    public WebView webView;
    public String url;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.i);

        try {
            // A missing extras bundle makes getExtras return null, so the call below throws and
            // the activity is asked to finish.
            Bundle extras = getIntent().getExtras();
            url = extras.getString("url");
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }

        webView = (WebView) findViewById(R.id.m);

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);

        // Page scripts reach the bridge as window.WebView, for example window.WebView.cancel().
        webView.addJavascriptInterface(new JsBridge(this), "WebView");

        // A plain WebViewClient keeps link navigation inside this view instead of handing it to an
        // external browser.
        webView.setWebViewClient(new WebViewClient());

        webView.loadUrl(url);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Check if the key event was the Back button and if there's history
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        // If it wasn't the Back key or there's no web page history, bubble up to the default
        // system behavior
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Inner class, so its methods can reach the enclosing activity directly; cancel uses that
     * outer instance rather than the activity field.
     */
    public class JsBridge {
        public WebViewActivity activity;

        public JsBridge(WebViewActivity activity) {
            this.activity = activity;
        }

        @JavascriptInterface
        public void cancel() {
            // called from js
            // control back to close the webview
            WebViewActivity.this.finish();
        }

        @JavascriptInterface
        public void setBackKeyStatus(boolean disable) {
            //called from js
        }

        @JavascriptInterface
        public void openURLInWebView(String url) {
            //called from js
            try {
                // The new screen is started from ExtensionManager.activity, not from this
                // activity; any failure, including a failed cast, is printed and swallowed.
                Intent intent = new Intent((Activity) ExtensionManager.activity, ServerSideAdWebViewActivity.class);
                intent.putExtra("url", url);
                int timer = 99999;
                intent.putExtra("timer", timer);
                ((Activity) ExtensionManager.activity).startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @JavascriptInterface
        public void videoClicked(String url) {
            //called from js
            openURL(url);
        }

        @JavascriptInterface
        public void videoEnded() {
            //called from js
        }

        @JavascriptInterface
        public void logAnalyticsEvent(final String eventName, final String extras) {
            //called from js
            Debug.log("<ServerSideAdWebView> " + eventName);
            Debug.log("<ServerSideAdWebView> " + extras);
            DictionaryKeyValue eventParams = new DictionaryKeyValue();
            // Parameters are filled from the extras JSON before logging; eventName + "" turns a
            // null name into the text "null".
            putParams(extras, eventParams);
            AnalyticsManager.logEvent(eventName + "", eventParams, false);
        }

        /**
         * Parses extra as a JSON object and copies each top-level key, trimmed, with its value as
         * text. For {" level":3,"mode":"hard"} the map gets level="3" and mode="hard". Invalid or
         * null input is printed and leaves the map with whatever was added before the failure.
         */
        public final void putParams(String extra, DictionaryKeyValue eventParams) {
            try {
                JSONObject json = new JSONObject(extra);
                Iterator<String> iterator = json.keys();
                while (iterator.hasNext()) {
                    String element = iterator.next();
                    Debug.log("<ServerSideAdWebView> putting param key " + ("" + element).trim());
                    Debug.log("<ServerSideAdWebView> putting param value " + json.get(element));
                    eventParams.put(("" + element).trim(), ("" + json.get(element)));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void openURL(String url) {
            //called from js
            try {
                if (url != null) {
                    // Store links are first given to the store handler, but Utility.openUrl below
                    // still runs for every url, null included, and errors from the handler are
                    // ignored without logging.
                    if (url.contains("market://") || url.contains("amzn://")) {
                        Flag.StoreLinkHandler.handle(url);
                    }
                }
            } catch (Exception e) {
            }
            Utility.openUrl(url);
        }

        @JavascriptInterface
        public void showMessage(final String title, final String msg,
                                final String[] buttonNames) {
            //called from js
            try {
                // Failures are printed and ignored, so the page receives no signal when the dialog
                // cannot be shown.
                DialogboxManager.showDialog(1, title, msg, buttonNames, null, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
