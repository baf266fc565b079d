/*
 * Holds the WebView and layouts for a server-side level-select page and passes lifecycle pause,
 * resume and destroy on to that WebView. listener receives the events that PromoAdInterfaceSS and
 * PromoAdWebClientSS forward from the page. dismiss detaches rootLayout from
 * ExtensionManager.extraContext, which must be a RelativeLayout, then destroys the WebView and
 * marks the state DISMISSED.
 */
package com.taltavik.riextensions.ui.webView.implementations.ServersideLevelSelect;

import android.graphics.Bitmap;
import android.os.Build;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.LifeCycleEventListener;
import com.taltavik.riextensions.admanager.promoanims.PromoAnimationManager;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.Utility;

public class PromoAdViewSS implements LifeCycleEventListener {

    /**
     * While null, every page event forwarded through this view is dropped.
     */
    public ClientEventListener listener;

    /**
     * dismiss acts only from SHOWING; unlike PromoAdView, HIDDEN is not accepted.
     */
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
            // Resume and the media-playback setting need API 17, so older platforms skip them,
            // while pause runs on all of them.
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

    public PromoAdViewSS() {
        new RelativeLayout.LayoutParams(Utility.getScreenWidthPixels(), Utility.getScreenHeightPixels());
        logMessage("" + "Promo Ad initialized");
    }

    public void dismiss() {
        // The state is checked only before posting; two quick calls both run their runnables, and
        // the second one's removal and teardown have no further effect because the root is already
        // detached and webView is null.
        if (state == State.SHOWING && rootLayout != null) {
            Utility.runOnUiThread2(new Runnable() {
                public void run() {
                    try {
                        if (getRootLayout(PromoAdViewSS.this) == null || ExtensionManager.extraContext == null) {
                            return;
                        } else {
                            RelativeLayout parentLayout = (RelativeLayout) ExtensionManager.extraContext;
                            parentLayout.removeView(getRootLayout(PromoAdViewSS.this));
                            state = State.DISMISSED;
                            PromoAnimationManager.promoAdEventListener = null;
                            // Also removes the root from the parent, which at this point has no
                            // further effect.
                            destroyWebView();
                            setContentLayout(PromoAdViewSS.this, null);
                        }

                    } catch (Throwable ex) {
                        ex.printStackTrace();
                    }
                }
            });
        }
    }


    /**
     * Detaches the root before tearing down the WebView; with no WebView nothing happens, and
     * rootLayout keeps its reference.
     */
    public void destroyWebView() {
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


    public final void logMessage(String message) {
        Debug.log("<<PromoAdView>> " + message);
    }

    /**
     * These static helpers let the anonymous runnable in dismiss read and change fields of the
     * enclosing view.
     */
    public static RelativeLayout setContentLayout(PromoAdViewSS instance, RelativeLayout relativeLayout) {
        return instance.contentLayout = relativeLayout;
    }

    public static RelativeLayout getRootLayout(PromoAdViewSS instance) {
        return instance.rootLayout;
    }

    public class WebChromeClientCustomPoster extends WebChromeClient {

        @Override
        public Bitmap getDefaultVideoPoster() {
            // Returns a blank 10 by 10 bitmap as the default video poster.
            return Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        }
    }

    public static WebView getWebView(PromoAdViewSS instance) {
        return instance.webView;
    }

    /**
     * A separate enum from PromoAdView.State, with the same names.
     */
    public enum State {
        INITIALIZED,
        SHOWING,
        HIDDEN,
        DISMISSED,
        LOADED
    }
}
