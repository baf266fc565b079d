/*
 * Loads the page named in the launching intent into a web view with JavaScript on, and queues its
 * own finish on that view. onDestroy takes the pending close off the queue before destroying the
 * view, so the close task is not left queued after the activity has ended.
 */
package com.taltavik.riextensions.admanager.implementations;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.taltavik.riextensions.R;

/**
 * Shows a server-side ad or offer page (intent extra "url") in a web view; it closes itself after
 * "timer" seconds.
 */
public class ServerSideAdWebViewActivity extends Activity {
    public WebView webView;
    private Runnable closeTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.i);
        webView = (WebView) findViewById(R.id.m);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps followed links loading inside this web view instead of
        // handing them to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
        closeTask = new Runnable() {
            @Override
            public void run() {
                finish();
            }
        };
        // The timer is in seconds, and multiplying by 1000L gives a long millisecond delay; with
        // no "timer" extra the default of 99999 s waits 99,999,000 ms.
        webView.postDelayed(closeTask, getIntent().getIntExtra("timer", 99999) * 1000L);
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            webView.removeCallbacks(closeTask);
            webView.destroy();
        }
        super.onDestroy();
    }
}
