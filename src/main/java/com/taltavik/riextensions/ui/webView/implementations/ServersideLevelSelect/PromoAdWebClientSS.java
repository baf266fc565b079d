/*
 * Sends store links to Utility.openUrl and passes page-finish and load-error events to the
 * listener of the PromoAdViewSS held in view, which must be set before the page loads.
 */
package com.taltavik.riextensions.ui.webView.implementations.ServersideLevelSelect;

import android.os.Build;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.taltavik.riextensions.utilities.Utility;

/**
 * This class is responsible for handling the web client and web view.
 *
 */

public class PromoAdWebClientSS extends WebViewClient {

    /**
     * Read without a null check in onPageFinished and onReceivedError, so it must be set first.
     */
    public PromoAdViewSS view;

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, final String url) {

        try {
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
        // Reports each finished URL to the listener, if one is set.
        if(this.view.listener != null){
            this.view.listener.onPageFinished(url);
        }
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // This overload receives a WebResourceRequest and can fire for subresources as well as the
        // main page; getUrl needs API 21, so older platforms report nothing here.
        if (view != null) {
            try {
                if ( Build.VERSION.SDK_INT >= 21)
                {
                    if (this.view.listener!= null) {
                        this.view.listener.onPageLoadError(request.getUrl().toString());
                    }
                }
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        if (view != null) {
            try {
                if (this.view.listener!= null) {
                    this.view.listener.onPageLoadError(failingUrl);
                }
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }
    }
}
