package com.taltavik.riextensions.permissionManager;

import android.app.Activity;
import android.content.Intent;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.ui.webView.implementations.WebViewActivity;
import com.taltavik.riextensions.utilities.Utility;

/**
 * The privacy permission page and the backend's answer about it: this device's decision, "true" or
 * "false" (null until fetched, and offline).
 */
public class PermissionManager {
    public static String permissionResponse;

    /**
     * Opens the page in the app's web view, or else in the browser.
     */
    public static void openUrl(final String url, final boolean inWebView) {
        if (!inWebView) {
            Utility.openUrl(url);
            return;
        }
        Utility.runOnUiThread2(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent((Activity) ExtensionManager.activity, WebViewActivity.class);
                intent.putExtra("url", url);
                ((Activity) ExtensionManager.activity).startActivity(intent);
            }
        });
    }
}
