package com.taltavik.newgameproject.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.ConnectivityManager;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.customGuiOBjects.DialogBoxView;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.newgameproject.shop.ShopManagerV2;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.newgameproject.menu.AdEventListener;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * Jobs 30, 31 and 32, on the level-select map: a rewarded video asked for with no network,
 * interstitials, and a real-money purchase, which the store stand-in answers unpaid.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    @After
    public void forgetTheAdState() {
        AdManager.placementStates.clear();
        GameManager.showIntro = false;
        Game.pendingAdPlacement = "";
    }

    @Test
    public void rewardedVideoOfflineShowsTheNoInternetDialogAndGivesNoReward() {
        StartGame.run("10;relaunch;1700", shown -> { });
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        Shadows.shadowOf(connectivity).setActiveNetworkInfo(null);
        StringBuilder heard = new StringBuilder();
        Game.showRewardedAd("doubleCoins", new AdEventListener() {
            public void onReward() { heard.append("reward "); }
            public void onNoInternet() { heard.append("noInternet "); }
            public void onVideoUnavailable() { heard.append("unavailable "); }
        }, "levelClear");
        assertEquals("noInternet ", heard.toString());
        assertEquals(null, Game.pendingRewardKey);
        boolean dialog = false;
        for (int i = 0; i < GameManager.currentCanvas.getSubViews().size(); i++) {
            dialog |= GameManager.currentCanvas.getSubViews().get(i) instanceof DialogBoxView;
        }
        assertTrue("the no-internet dialog is shown", dialog);
    }

    @Test
    public void interstitialIsSkippedBelowTheLevelCapAndShownAboveIt() {
        StartGame.run("10;relaunch;1700", shown -> { });
        AdManager.placementStates.put("start", AdManager.LOADED);
        AdManager.placementStates.put("middle", AdManager.LOADED);
        GameManager.showIntro = true;
        Game.pendingAdPlacement = "";
        LevelInfo.saveLastUnlockedLevel(Game.interstitialLevelCap - 1);
        Game.switchViewWithAd(505);
        assertNotNull("below the cap the next view is made at once", GameManager.currentCanvas);
        assertEquals("", Game.pendingAdPlacement);

        LevelInfo.saveLastUnlockedLevel(Game.interstitialLevelCap);
        Game.switchViewWithAd(500);
        assertEquals("middle", Game.pendingAdPlacement);
        assertNull("the view waits for the ad", GameManager.currentCanvas);
    }

    @Test
    public void aStorePurchaseAnsweredUnpaidGrantsNothing() throws InterruptedException {
        StartGame.run("10;relaunch;1700", shown -> { });
        float gold = PlayerWallet.getBalance(0);
        StringBuilder granted = new StringBuilder();
        ShopManagerV2.setPendingItem("goldPack", 0, item -> granted.append(item));
        ShopManagerV2.purchaseItem("goldPack", 100, 2);
        Thread.sleep(1500);
        assertEquals("", granted.toString());
        assertEquals(gold, PlayerWallet.getBalance(0), 0);
        boolean dialog = false;
        for (int i = 0; i < GameManager.currentCanvas.getSubViews().size(); i++) {
            dialog |= GameManager.currentCanvas.getSubViews().get(i) instanceof DialogBoxView;
        }
        assertTrue("the player is told the purchase failed", dialog);
    }
}
