/*
 * Holds a single promo ad WebView, inflated from promo_ad_layout and attached to
 * ExtensionManager.extraContext, which must be a RelativeLayout. ensureInstance creates the shared
 * instance, registers it for lifecycle callbacks and marks it INITIALIZED. loadAd builds a fresh
 * WebView and marks it LOADED. updateLayout then positions the content and calls show, which
 * attaches the root and moves to SHOWING. hide and unhide switch between SHOWING and HIDDEN by
 * visibility alone. dismiss or a teardown in updateLayout detaches the root, destroys the WebView
 * and moves to DISMISSED. Pause, resume and destroy callbacks are passed on to the WebView.
 */
package com.taltavik.riextensions.ui.webView.implementations;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.taltavik.riextensions.EventLogger;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.LifeCycleEventListener;
import com.taltavik.riextensions.R;
import com.taltavik.riextensions.admanager.promoanims.PromoAnimationManager;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.Utility;

import java.io.File;

public class PromoAdView implements LifeCycleEventListener {
    /**
     * The code moves through these states as INITIALIZED, then LOADED, then SHOWING and HIDDEN,
     * then DISMISSED; each public method checks the state before it acts.
     */
    public enum State {
        INITIALIZED,
        SHOWING,
        HIDDEN,
        DISMISSED,
        LOADED
    }

    /**
     * Full-screen size taken from the screen when the instance is built; setPosition applies it to
     * the root, while the content inside it is moved separately.
     */
    public final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(Utility.getScreenWidthPixels(), Utility.getScreenHeightPixels());
    /**
     * Set only by ensureInstance; PromoAdInterface and updateLayout reach the view through this
     * field.
     */
    public static PromoAdView instance;
    public State state;

    public RelativeLayout contentLayout;
    public WebView webView;
    public RelativeLayout rootLayout;


    @Override
    public void onCreate(Object p_o) {

    }

    @Override
    public void onResume(Object p_o) {
        if (webView != null) {
            // setMediaPlaybackRequiresUserGesture exists only from API 17, so resume is skipped on
            // older platforms, while pause runs on all of them.
            if (Build.VERSION.SDK_INT >= 17) {
                webView.onResume();
                webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
            }
        }
    }


    @Override
    public void onPause(Object p_o) {
        if (webView != null) {
            webView.onPause();
        }
    }

    @Override
    public void onDestroy(Object p_o) {
        destroyWebView();
    }

    @Override
    public void onActivityResult(int p_requestCode, int p_resultCode, Object p_object) {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    public PromoAdView() {
        logMessage("" + "Promo Ad initialized");
    }

    /**
     * Repeated calls do nothing once the instance exists, so the listener is added to
     * ExtensionManager.lifeCycleListeners only once.
     */
    public static void ensureInstance() {
        if (instance == null) {
            instance = new PromoAdView();
            ExtensionManager.lifeCycleListeners.add(instance);
            instance.state = State.INITIALIZED;
        }
    }

    public void show() {
        // Requiring LOADED stops a second call from adding the same root twice, because the first
        // call moves the state on to SHOWING.
        if (rootLayout != null && contentLayout != null && state == State.LOADED) {
            RelativeLayout parentLayout = (RelativeLayout) ExtensionManager.extraContext;
            parentLayout.addView(rootLayout);
            state = State.SHOWING;
        }
    }

    /**
     * Detaches the root before tearing down the WebView; rootLayout and contentLayout keep their
     * references, and with no WebView nothing happens.
     */
    public final void destroyWebView() {
        if (webView != null) {
            RelativeLayout parentLayout = (RelativeLayout) ExtensionManager.extraContext;
            parentLayout.removeView(rootLayout);
            webView.removeAllViews();
            webView.clearCache(false);
            webView.destroyDrawingCache();
            webView.destroy();
            webView = null;
        }
    }

    public void dismiss() {
        // The state is checked here and again inside the runnable, because it can change between
        // posting and running; if two close calls queue two runnables, the second sees DISMISSED
        // and skips the removal.
        if ((state == State.SHOWING || state == State.HIDDEN) && rootLayout != null) {
            Utility.runLoggedOnUiThread("RI_PromoAdView_closeAd", new Runnable() {
                public void run() {
                    try {
                        if (state != State.SHOWING && state != State.HIDDEN) {
                            return;
                        } else {
                            if (getRootLayout(PromoAdView.this) != null && ExtensionManager.extraContext != null) {
                                RelativeLayout parentLayout = (RelativeLayout) ExtensionManager.extraContext;
                                parentLayout.removeView(getRootLayout(PromoAdView.this));
                                state = State.DISMISSED;
                                // Clears the shared promo event listener so nothing more is sent
                                // for this ad.
                                PromoAnimationManager.promoAdEventListener = null;
                                // destroyWebView removes the root from the parent again, which has
                                // no further effect because it was already removed just above.
                                releaseView(PromoAdView.this);
                                setContentLayout(PromoAdView.this, null);
                            }
                        }
                        // Reached only while the state is still SHOWING or HIDDEN; the native ad
                        // is dismissed only when setAnimationPaused(true) has been called.
                        if (isAnimationPaused(PromoAdView.this)) {
                            PromoAnimationManager.dismissNativeAd();
                        }

                    } catch (Throwable ex) {
                        ex.printStackTrace();
                    }
                }
            });
        }
    }

    public final void logMessage(String message) {
        Debug.log("<<PromoAdView>> " + message);
    }

    public void hide() {
        // Hiding only from SHOWING; INVISIBLE keeps the root attached and its space in the layout,
        // which is what lets unhide restore it without reloading.
        if (state == State.SHOWING && rootLayout != null) {
            Utility.runLoggedOnUiThread("RI_PromoAdView_hide", new Runnable() {
                public void run() {
                    try {
                        if (getRootLayout(PromoAdView.this) == null || ExtensionManager.extraContext == null) {
                            return;
                        } else {
                            state = State.HIDDEN;
                            getRootLayout(PromoAdView.this).setVisibility(View.INVISIBLE);
                        }
                    } catch (Throwable ex) {
                        ex.printStackTrace();
                    }
                }
            });
        }
    }


    /**
     * Destroys any earlier WebView first, so only one exists at a time, then builds a new layout
     * and WebView each time it is called.
     */
    public void loadAd(String placement, final String _url, final File file, boolean downloaded, String path) {
        try {
            EventLogger.logEvent("RI_PromoAdView_loadPromoAdView_" + placement + "_url_" + _url);
            destroyWebView();

            PromoAdWebClient webClient = new PromoAdWebClient();

            PromoAdInterface promoAdInterface = new PromoAdInterface();
            LayoutInflater mInflater = LayoutInflater.from((Context) ExtensionManager.activity);
            rootLayout = (RelativeLayout) mInflater.inflate(R.layout.promo_ad_layout, null);
            contentLayout = rootLayout.findViewById(R.id.promo_content_layout);

            webView = rootLayout.findViewById(R.id.promo_web_view);

            // Cached pages under path are served even when stale, and the network is used only
            // when the cache has no copy.
            webView.getSettings().setAppCacheEnabled(true);
            webView.getSettings().setAppCachePath(path);

            webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setAllowFileAccess(true);

            webView.setWebChromeClient(new WebChromeClientCustomPoster());
            webView.setWebViewClient(webClient);

            // Page scripts reach PromoAdInterface under the global name "Android".
            webView.addJavascriptInterface(promoAdInterface, "Android");
            if (Build.VERSION.SDK_INT >= 17) {

                webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
            }

            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
            webView.getSettings().setDomStorageEnabled(true);

            // A transparent background lets whatever is behind the root show through areas the
            // page leaves unpainted.
            webView.setBackgroundColor(Color.TRANSPARENT);

            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

            // Kept so that updateLayout shows the view only after a URL has been loaded.
            url = _url;

            // Loads the downloaded local copy only when the URL contains "internal" and the
            // download has finished; otherwise it goes to the network or cache URL.
            if (url.contains("internal") && downloaded) {
                webView.loadUrl("file:///" + file);
            } else {
                webView.loadUrl(url);
            }

            // Set as soon as loading starts, not when the page finishes; if anything above throws,
            // this line is skipped and the state is not set to LOADED.
            state = State.LOADED;
            EventLogger.logEvent("RI_PromoAdView_promoLoaded_" + placement + "_url_" + _url);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void triggerClick() {

        try {
            if (webView != null) {
                // Calls the page's global clickFunction; if the page defines none, the error stays
                // inside the page.
                webView.loadUrl("javascript:clickFunction()");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    public String url;

    public void unhide() {
        if (state == State.HIDDEN && rootLayout != null) {
            Utility.runLoggedOnUiThread("RI_PromoAdView_unhide", new Runnable() {
                public void run() {
                    try {
                        if (getRootLayout(PromoAdView.this) == null || ExtensionManager.extraContext == null) {
                            return;
                        } else {
                            state = State.SHOWING;
                            getRootLayout(PromoAdView.this).setVisibility(View.VISIBLE);
                        }
                    } catch (Throwable ex) {
                        ex.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * These static helpers let the anonymous runnables read and change fields of the enclosing
     * view.
     */
    public static boolean isAnimationPaused(PromoAdView instance) {
        return instance.animationPaused;
    }

    public static RelativeLayout setContentLayout(PromoAdView instance, RelativeLayout relativeLayout) {
        return instance.contentLayout = relativeLayout;
    }

    public static RelativeLayout getRootLayout(PromoAdView instance) {
        return instance.rootLayout;
    }

    public static void releaseView(PromoAdView instance) {
        instance.destroyWebView();
    }

    public boolean animationPaused=false;
    public void setAnimationPaused(boolean b) {
        animationPaused=b;
    }

    /**
     * Moves the content inside the root and resets the root to full-screen size.
     */
    public void setPosition(float x, float y) {
        if (contentLayout != null) {
            contentLayout.setX(x);
            contentLayout.setY(y);
        }
        if (rootLayout != null) {
            rootLayout.setLayoutParams(layoutParams);
        }

    }

    public void setSize(float x, float y) {
        // Float sizes are cut to whole pixels, so 197.5 becomes 197.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) x, (int) y);

        if (contentLayout != null) {
            contentLayout.setLayoutParams(layoutParams);
        }

    }

    public void updateLayout(float x, float y, float width, float height, float layer) {

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) width, (int) height);
        // Acts only as the first placement after loadAd: LOADED with the root not yet on screen
        // gives a reposition and show, while any later call, or one made in another state, tears
        // the view down and marks it DISMISSED. Since rootLayout is read without a check, loadAd
        // must have built it first.
        if (rootLayout.isShown() || state != State.LOADED) {
            RelativeLayout parentLayout = (RelativeLayout) ExtensionManager.extraContext;
            parentLayout.removeView(rootLayout);
            destroyWebView();
            state = State.DISMISSED;

        } else {

            if (contentLayout != null) {
                contentLayout.setLayoutParams(layoutParams);
                contentLayout.setX(x);
                contentLayout.setY(y);
                setPosition(x, y);
            }

            if(webView != null && url != null ){
                PromoAdView.instance.show();
            }
        }
    }

    /**
     * Returns a blank 10 by 10 bitmap as the default video poster.
     */
    public class WebChromeClientCustomPoster extends WebChromeClient {

        private WebChromeClientCustomPoster() {
        }

        @Override
        public Bitmap getDefaultVideoPoster() {
            return Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        }
    }
}
