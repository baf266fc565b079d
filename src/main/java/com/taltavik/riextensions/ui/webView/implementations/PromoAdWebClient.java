package com.taltavik.riextensions.ui.webView.implementations;

import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.taltavik.riextensions.utilities.Utility;

/**
 * This class is responsible for handling the web client and web view.
 *
 */

public class PromoAdWebClient extends WebViewClient {

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, final String url) {

        try {
            // Returning true stops the WebView from navigating to the store link, and false lets
            // it load any other URL itself; a null URL throws, is caught, and gives false.
            if(!(url.contains("market://")||url.contains("amzn://"))){
            }else {
                Utility.runOnUiThread2(new Runnable() {
                    @Override
                    public void run() {
                        Utility.openUrl(url);
                    }
                });
                return true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
       return false;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
    }

}
