package com.taltavik.riextensions.admanager;

import com.taltavik.riextensions.utilities.DictionaryKeyValue;

/**
 * The game's side of AdManager: told when ads load, fail, show and close.
 */
public interface AdManagerEvents {
    void onReturnFromAdEvent();

    void onAdClosed();

    void onAdShown();

    void onAdDownloaded(String placement);

    void onAdDownloadFailed2(String placement);

    void onAnalyticsEvent(DictionaryKeyValue dictionaryKeyValue);

    void onUserSkippedVideo();

    void onAdEventIgnored();
}
