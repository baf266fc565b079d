package com.taltavik.newgameproject.menu;

/**
 * Told how a rewarded video asked for through Game.showRewardedAd ends.
 */
public interface AdEventListener {
    void onReward();

    void onNoInternet();

    void onVideoUnavailable();
}
