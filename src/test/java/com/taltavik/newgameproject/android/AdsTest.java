/*
 * Scripts whole game runs through StartGame.run under Robolectric and checks how Game and
 * AdManager handle ads on the level-select map. The three cases are a rewarded video asked for
 * offline, a ready rewarded video that pays out only after it closes, and an interstitial shown
 * before the gameplay view is made. Each test reads the outcome from the lines StartGame reports
 * and from static fields of Game, GameManager, AdManager and PlayerWallet. The @After method puts
 * that static ad state back for the next test.
 */
package com.taltavik.newgameproject.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.ConnectivityManager;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.customGuiOBjects.DialogBoxView;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.newgameproject.shop.StoreConstants;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.newgameproject.menu.AdEventListener;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import external.ads.AdNetwork;

import java.util.ArrayList;
import java.util.List;

/**
 * Rewarded videos and interstitials, on the level-select map: a rewarded video asked for with no
 * network and with one ready, and an interstitial on the way into a level. Only a test's own call
 * (AdNetwork.fill) gives the ad stand-in an ad.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    @After
    public void forgetTheAdState() {
        // Placement states, the intro flag set by the interstitial test and any pending placement
        // are static, so without this reset one test's ads would carry into the next.
        AdManager.placementStates.clear();
        GameManager.showIntro = false;
        Game.pendingAdPlacement = "";
    }

    @Test
    public void rewardedVideoOfflineShowsTheNoInternetDialogAndGivesNoReward() {
        StartGame.run("10;relaunch;1700", shown -> { });
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the rewarded-video request take the offline path.
        Shadows.shadowOf(connectivity).setActiveNetworkInfo(null);
        StringBuilder heard = new StringBuilder();
        // The listener appends the name of each callback it gets, so the expected string proves
        // that onNoInternet alone fired, and only once.
        Game.showRewardedAd("doubleCoins", new AdEventListener() {
            public void onReward() { heard.append("reward "); }
            public void onNoInternet() { heard.append("noInternet "); }
            public void onVideoUnavailable() { heard.append("unavailable "); }
        }, "levelClear");
        assertEquals("noInternet ", heard.toString());
        assertEquals(null, Game.pendingRewardKey);
        boolean dialog = false;
        // With |= a single DialogBoxView anywhere among the canvas's subviews is enough to pass.
        for (int i = 0; i < GameManager.currentCanvas.getSubViews().size(); i++) {
            dialog |= GameManager.currentCanvas.getSubViews().get(i) instanceof DialogBoxView;
        }
        assertTrue("the no-internet dialog is shown", dialog);
    }

    @Test
    public void rewardedVideoReadyIsShownAndRewardsOnlyOnceClosed() {
        AdNetwork.fill("video1", true);
        StringBuilder heard = new StringBuilder();
        List<String> shown = new ArrayList<>();
        StartGame.run("save launchCount=1;1700", line -> {
            shown.add(line);
            // The video is asked for from inside the report of the level-select view, so only once
            // the map is showing.
            if (line.equals("view 0 ViewLevelSelect")) {
                Game.showRewardedAd(StoreConstants.RewardsOnAdReturn.premiumCurrencyTag, new AdEventListener() {
                    // Recording adShownCount and getAdState inside onReward shows when the reward
                    // comes: the expected 1 shown and notshowing mean after the ad was displayed
                    // and closed.
                    public void onReward() { heard.append("reward after " + AdManager.adShownCount + " shown, " + AdManager.getAdState() + " "); }
                    public void onNoInternet() { heard.append("noInternet "); }
                    public void onVideoUnavailable() { heard.append("unavailable "); }
                }, "test");
                // This is appended after showRewardedAd returns, and the expected text begins with
                // asked, so the reward is not paid during that call.
                heard.append("asked ");
            }
        });
        assertEquals("asked reward after 1 shown, notshowing ", heard.toString());
        // With delta 0 the premium balance (currency 0) must equal exactly one reward amount.
        assertEquals(StoreConstants.RewardsOnAdReturn.premiumCurrencyAmount, PlayerWallet.getBalance(0), 0);
        assertEquals("dialog 2 \"Thank You\": \"You received | " + StoreConstants.RewardsOnAdReturn.premiumCurrencyAmount + "\" [Ok]", shown.get(shown.size() - 1));
    }

    @Test
    public void interstitialAboveTheLevelCapIsShownBeforeTheViewAskedForIsMade() {
        AdNetwork.fill("start", false);
        AdNetwork.fill("middle", false);
        GameManager.showIntro = true;
        List<String> shown = new ArrayList<>();
        // The current level (index 5, the cap) is at 840 288 once the map has scrolled to it.
        StartGame.run("save launchCount=1;save lastLevelUnlocked_NEW=" + Game.interstitialLevelCap + ";1700;tap 840 288;180", shown::add);
        assertEquals(List.of("view 516 ViewSplash", "view 0 ViewLevelSelect"), shown.subList(0, 2));
        // Both placements were filled, yet only one ad was shown.
        assertEquals("the later placement, middle, was shown", 1, AdManager.adShownCount);
        // The placement that was not used stays loaded.
        assertEquals(AdManager.LOADED, AdManager.placementStates.get("start"));
        assertEquals("", Game.pendingAdPlacement);
        // createView keeps the id of the view it makes in GameManager.createdViewId.
        assertEquals("once the ad closed, view 500 was made", 500, GameManager.createdViewId);
    }
}
