package com.taltavik.riextensions.ui.webView.implementations.ServersideLevelSelect;

/**
 * The game side of the server-side level select page: PromoAdInterfaceSS forwards the page's
 * JavaScript calls here, PromoAdWebClientSS the page load results.
 */
public interface ClientEventListener {
    void downloadPressed(String id);

    void playPressed(String id, String url);

    void triggerMethodInvocation(String methodName, String jsonParams);

    void unlockPressed(String id, String name, int cost, int isUnlocked);

    void showRewardedAd(String key1, String key2);

    void getValues(String key1);

    void saveData(String key1, String key2);

    void deleteBundle(String bundleName);

    void showInterstitialAd(String key1);

    void playMusic(String data);

    void playSound(String data);

    void downloadAd(String data);

    void onBackKey();

    void onPageFinished(String url);

    void onPageLoadError(String url);
}
