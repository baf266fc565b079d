package com.taltavik.riextensions.admanager;

import android.view.View;
import android.widget.RelativeLayout;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.InitTracker;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.Utility;

import external.ads.AdNetwork;

import java.util.HashMap;

/**
 * Caches ads per placement ("start", "middle", "video1", "nativeAd1", ...) from the ad network
 * (external.ads.AdNetwork), tells the game how each load ends, and shows a loaded
 * ad, telling the game when it is shown and closed.
 */
public class AdManager {

    public enum AdStates {
        notshowing,
        showing,
    }

    public static final String LOADING = "loading";
    public static final String LOADED = "loaded";
    public static final String FAILED = "failed";

    public static int adShownCount = 0;
    public static AdStates adState = AdStates.notshowing;
    public static AdManagerEvents listener;
    public static boolean adsDisabled = false;
    public static boolean started = false;
    public static final HashMap<String, String> placementStates = new HashMap<String, String>();

    public static void reset() {
        placementStates.clear();
        adState = AdStates.notshowing;
        adShownCount = 0;
        started = false;
    }

    public static void onCreate() {
        adState = AdStates.notshowing;
    }

    /**
     * The ad network needs no set-up before its first load, so placements the game asked for
     * before this keep their state.
     */
    public static void initialize() {
    }

    /**
     * Runs once the backend reply has been fetched.
     */
    public static void start() {
        started = true;
        InitTracker.markInitialized("AdManager");
    }

    /**
     * Requests again every placement asked for so far whose load failed.
     */
    public static synchronized void preloadAds() {
        for (String placement : new java.util.ArrayList<String>(placementStates.keySet())) {
            if (FAILED.equals(placementStates.get(placement))) {
                placementStates.remove(placement);
                cacheAd(placement);
            }
        }
    }

    public static void onExit() {
        placementStates.clear();
        listener = null;
    }

    public static void setListener(AdManagerEvents adManagerEvents) {
        listener = adManagerEvents;
    }

    public static void disableAds() {
        adsDisabled = true;
    }

    public static void enableAds() {
        adsDisabled = false;
    }

    public static AdStates getAdState() {
        return adState;
    }

    /**
     * Starts loading an ad for the placement unless one is loading or loaded. The listener hears
     * how the load ends on the UI thread.
     */
    public static synchronized void cacheAd(final String placement) {
        String state = placementStates.get(placement);
        if (LOADING.equals(state) || LOADED.equals(state)) {
            return;
        }
        placementStates.put(placement, LOADING);
        AdNetwork.load(placement, new AdNetwork.LoadListener() {
            @Override
            public void onLoaded(final String placement) {
                onLoadEnded(placement, LOADED);
            }

            @Override
            public void onFailed(final String placement, String error) {
                Debug.log("AdManager: " + placement + ": " + error);
                onLoadEnded(placement, FAILED);
            }
        });
    }

    private static synchronized void onLoadEnded(final String placement, final String state) {
        placementStates.put(placement, state);
        Utility.runOnUiThread2(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (LOADED.equals(state)) {
                    listener.onAdDownloaded(placement);
                } else {
                    listener.onAdDownloadFailed2(placement);
                }
            }
        });
    }

    /**
     * Shows the ad loaded for the placement; the game is paused (getAdState) while it shows. The
     * listener hears onAdShown, then, as the ad closes, onAdClosed when it was a rewarded ad
     * watched to its end, and onReturnFromAdEvent. A placement with no ad closes at once.
     */
    public static void showAd(String placement) {
        synchronized (AdManager.class) {
            placementStates.remove(placement);
        }
        adState = AdStates.showing;
        AdNetwork.show(placement, new AdNetwork.ShowListener() {
            boolean rewarded;

            @Override
            public void onShown(String placement) {
                adShownCount++;
                if (listener != null) {
                    listener.onAdShown();
                }
            }

            @Override
            public void onRewarded(String placement) {
                rewarded = true;
            }

            @Override
            public void onClosed(String placement) {
                adState = AdStates.notshowing;
                if (listener != null) {
                    if (rewarded) {
                        listener.onAdClosed();
                    }
                    listener.onReturnFromAdEvent();
                }
            }
        });
    }

    public static synchronized boolean isAdAvailable(String placement) {
        return !adsDisabled && LOADED.equals(placementStates.get(placement));
    }

    public static synchronized boolean isAdLoaded(String placement) {
        return LOADED.equals(placementStates.get(placement));
    }

    public static synchronized boolean isAdLoading(String placement) {
        return LOADING.equals(placementStates.get(placement));
    }

    public static boolean isAdCaching(String placement) {
        return isAdLoading(placement);
    }

    public static void cacheNativeAd(String placement) {
        cacheAd(placement);
    }

    public static boolean isNativeAdReady(String placement) {
        return isAdLoaded(placement);
    }

    public static boolean isNativeAdCaching(String placement) {
        return isAdLoading(placement);
    }

    /**
     * Puts an ad view over the game (into the extension layout) on the UI thread.
     */
    public static void showView(final View view) {
        Utility.runOnUiThread2(new Runnable() {
            @Override
            public void run() {
                if (view.getParent() == null) {
                    ((RelativeLayout) ExtensionManager.extraContext).addView(view);
                }
            }
        });
    }
}
