/*
 * Runs scripted sessions through StartGame.run and checks wallet balances, item quantities, saved
 * preferences and the Watcher's lines. Several tests act from the line callback when a given view
 * is reported, for example making BillingService own a product once the level select shows.
 * TO_THE_SHOP and RATED_LEVEL_ONE are step prefixes shared by more than one test. After each test
 * the owned products are consumed and the static game flags are reset, so the next test starts
 * from the same state.
 */
package com.taltavik.newgameproject.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Button;
import android.widget.LinearLayout;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.decorations.DecorationText;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.newgameproject.screens.ScreenLevelClear;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.newgameproject.shop.ShopManagerV2;
import com.taltavik.platform.Storage;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.iap.IAP;
import com.taltavik.riextensions.iap.IAPPurchase;
import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.DynamicIAPManager;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import external.ads.AdNetwork;
import external.billing.BillingService;

import java.util.ArrayList;
import java.util.List;

/**
 * In-app purchases and the shop: store items bought with cash, a store purchase that completes later, the
 * purchase restore, the hidden reset; and the level clear's rating, sent through its SUBMIT. The store
 * stand-in answers unpaid; only a test's own call (BillingService.own) makes it report a product bought.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchasesTest {

    /**
     * Consumes both products a test may own and resets the ad placements, intro, pending placement
     * and ship-select flag to the values the other tests expect.
     */
    @After
    public void giveUpWhatWasBought() {
        IAP.consumePurchase(new IAPPurchase("double_cash"));
        IAP.consumePurchase(new IAPPurchase("remove_ads"));
        AdManager.placementStates.clear();
        GameManager.showIntro = false;
        Game.pendingAdPlacement = "";
        Game.showShipSelect = false;
    }

    @Test
    public void aShopItemBoughtWithCashIsGrantedAndOneTooDearIsRefused() {
        List<String> shown = new ArrayList<>();
        // This run starts with 400 cash on a counted first launch. The 1700 frames reach the level
        // select, and the callback buys twice when it is reported.
        StartGame.run("save PC=400;save launchCount=1;1700;20", line -> {
            shown.add(line);
            if (line.equals("view 0 ViewLevelSelect")) {
                // Only one of the two purchases is granted. The assertions expect one item, the
                // cash down from 400 to 100, and a "Not enough" dialog as the last line.
                ShopManagerV2.purchaseItem("adrenalineInGame", 100, 0);
                ShopManagerV2.purchaseItem("adrenalineInGame", 100, 0);
            }
        });
        assertEquals(1, InformationCenter.getItemQuantity("adrenalineInGame"));
        // Wallet 0 is the cash shown as "|"; wallet 1 holds gold. The 0 delta means the balance
        // must match exactly.
        assertEquals(100, PlayerWallet.getBalance(0), 0);
        assertEquals("dialog 2 \"Not enough |\": \"Get more in the shop.\" [Ok]", shown.get(shown.size() - 1));
    }

    @Test
    public void aPurchaseTheStoreCompletesLaterIsAwardedAndConsumed() {
        List<String> shown = new ArrayList<>();
        StartGame.run("save launchCount=1;1700;60", line -> {
            shown.add(line);
            if (line.equals("view 0 ViewLevelSelect")) {
                // Owned once the level select shows; the remaining 60 frames let the game find the
                // purchase, award 100 gold and consume it.
                BillingService.own("goldpack1");
            }
        });
        assertEquals(100, PlayerWallet.getBalance(1), 0);
        assertFalse("consumed, so it can be bought again", BillingService.isOwned("goldpack1"));
        assertTrue(shown.toString(), shown.get(shown.size() - 1).contains("\"Purchase of goldpack1 was successful."));
    }

    /** The plane select's Shield, too dear for the coins left, opens the shop (view 515). */
    static final String TO_THE_SHOP = "remote showShipSelect=true;remote activation_event={};remote minLevelsBeforeAds=10;remote requiredLevelCount=50;remote bundleVersion=0;"
            + "save CoinsCollected=200;save launchCount=1;400;tap 440 648;60;tap 640 400;30;tap 585 490;30;tap 760 590;30;tap 705 680;60;";

    @Test
    public void theShopShowsItsBalancesSellsAnItemForCashUpToItsMaximumRefusesItWhenTooDearAndGoesBack() {
        List<String> shown = new ArrayList<>();
        // With no cash ADRENALINE (250) is refused; Ok, and the top panel's BACK. With 1100 three are bought, the fourth refused.
        String adrenaline = "tap 840 400;30;";
        // The first session has no cash, so ADRENALINE is refused; Ok at 640, 458 closes the
        // dialog and BACK at 100, 50 goes to the level select. After saving 1100 cash and
        // relaunching, the shop is reached by fewer taps. Four ADRENALINE taps follow: three buy
        // at 250 each, leaving 1100 − 750 = 350, and the fourth hits the maximum of 3.
        StartGame.run(TO_THE_SHOP + adrenaline + "tap 640 458;20;tap 100 50;30;save PC=1100;relaunch;400;tap 440 648;60;tap 760 590;30;tap 705 680;60;"
                + adrenaline + adrenaline + adrenaline + adrenaline, shown::add);
        // Indices 3 to 6 are the lines of the first session from the shop's opening to the
        // relaunch.
        assertEquals(List.of("view 515 ViewShop", "dialog 2 \"Not enough |\": \"Get more in the shop.\" [Ok]", "view 0 ViewLevelSelect", "relaunch"), shown.subList(3, 7));
        assertEquals(List.of("view 515 ViewShop", "dialog 2 \"Sorry.\": \"Maximum 3 Adrenaline allowed.\" [Ok]"), shown.subList(shown.size() - 2, shown.size()));
        assertEquals(350, PlayerWallet.getBalance(0), 0);
        assertEquals(3, InformationCenter.getItemQuantity("adrenaline"));
        // The top panel's texts are read from PolygonMap after the run: 350 cash and 0 gold.
        assertEquals("| 350", ((DecorationText) PolygonMap.entities.get("topPanel_cashText")).text);
        assertEquals("~ 0", ((DecorationText) PolygonMap.entities.get("topPanel_goldText")).text);
        List<String> drawn = new ArrayList<>();
        // The names are collected into a list so a failed check prints them.
        for (int i = 0; i < PolygonMap.getInstance().interactables.size(); i++) drawn.add(PolygonMap.getInstance().interactables.get(i).name);
        assertTrue(drawn.toString(), drawn.containsAll(List.of("topPanel_back", "topPanel_cashText", "topPanel_goldText", "iap_goldPack", "iap_adrenaline")));
    }

    /** Hornet (150), too dear for 100 coins, opens the shop; with the coins raised to 200 there, an item bought hands it over for its 150. */
    @Test
    public void aPlanePendingWhenTheShopOpenedIsBoughtForItsCoinsOnceAShopPurchaseFindsThemEnough() {
        StartGame.run("remote showShipSelect=true;" + LevelSelectWaysOutTest.ONLINE
                + "save CoinsCollected=100;save PC=250;save launchCount=1;400;tap 440 648;60;tap 640 400;30;tap 585 490;60;tap 840 400;30", line -> {
            // Coins rise to 200 as the shop view is reported, before the item tap, so the pending
            // Hornet at 150 becomes affordable: 200 − 150 leaves the 50 asserted.
            if (line.equals("view 515 ViewShop")) ScoreManager.setCoins(200);
        });
        assertEquals("P2", PlayerProfile.getEquippedSkin());
        assertEquals(50, ScoreManager.getCoins());
    }

    @Test
    public void aPackInTheShopAsksTheStoreWhichAnswersUnpaidAndGrantsNothing() {
        List<String> shown = new ArrayList<>();
        // The tap at 440, 400 on the shop asks the store; 120 frames give the unpaid answer time
        // to arrive.
        StartGame.run(TO_THE_SHOP + "tap 440 400;120", shown::add);
        assertEquals("dialog 2 \"Purchase\": \"The purchase could not be completed.\" [Ok]", shown.get(shown.size() - 1));
        // The gold wallet stays at 0.
        assertEquals(0, PlayerWallet.getBalance(1), 0);
    }

    @Test
    public void aRemoveAdsPurchaseTheStoreCompletesTurnsTheAdsOffAlsoAfterARelaunch() {
        // On only for this test; @After sets it back.
        GameManager.showIntro = true;
        // A one-element array lets the callback store the count.
        int[] adsShown = new int[1];
        // Bought on the first launch; after a relaunch the level at the interstitial cap is opened.
        StartGame.run("save launchCount=1;save lastLevelUnlocked_NEW=" + Game.interstitialLevelCap + ";1700;60;relaunch;1700;tap 840 288;180", line -> {
            // Owns remove_ads at the first level select only; once it is owned, later level
            // selects skip this.
            if (line.equals("view 0 ViewLevelSelect") && !BillingService.isOwned("remove_ads")) BillingService.own("remove_ads");
            if (line.equals("relaunch")) {
                // The count is taken at the relaunch, and the start and middle placements are
                // passed to AdNetwork.fill. The assertion below requires the count to stay the
                // same for the rest of the run.
                adsShown[0] = AdManager.adShownCount;
                AdNetwork.fill("start", false);
                AdNetwork.fill("middle", false);
            }
        });
        assertTrue(InformationCenter.isItemPurchased("removeAds"));
        assertTrue(Game.areAdsDisabled);
        assertEquals("no interstitial", adsShown[0], AdManager.adShownCount);
        // 500 is the gameplay view id the Watcher reports as play, so the level was opened.
        assertEquals(500, GameManager.createdViewId);
    }

    @Test
    public void theRestoreKeepsOnlyWhatWasBought() {
        int[] coins = new int[1];
        StartGame.run("save launchCount=1;1700;60", line -> {
            if (line.equals("view 0 ViewLevelSelect")) {
                // The coins before the restore, so the check below shows that goldpack1's
                // coins|500 was not granted.
                coins[0] = ScoreManager.getCoins();
                // Only double_cash is owned, so among the three mappings only its P2|true output
                // should be kept.
                BillingService.own("double_cash");
                Game.refreshDynamicConfig();
                try {
                    DynamicIAPManager.initialize(null, new JSONArray("[{\"iap_product_id\": \"remove_ads\", \"output_ids\": [\"remove_ads|true\"]},"
                            + "{\"iap_product_id\": \"goldpack1\", \"output_ids\": [\"coins|500\"]},"
                            + "{\"iap_product_id\": \"double_cash\", \"output_ids\": [\"P2|true\"]}]"), null, null);
                } catch (Exception e) {
                    // The JSONArray constructor throws a checked JSONException, which the lambda
                    // cannot throw.
                    throw new RuntimeException(e);
                }
            }
        });
        assertEquals(coins[0], ScoreManager.getCoins());
        // remove_ads is in the config but not owned, so REMOVE_ADS stays unset.
        assertNull(Storage.getString("REMOVE_ADS", null));
        assertEquals("true", Storage.getString("P2_unlocked", null));
    }

    @Test
    public void theHiddenResetBehindRemoveAdsWipesTheSavesAndStartsAgain() {
        List<String> shown = new ArrayList<>();
        // "clear" is drawn at 550, 100 only while remove-ads is owned.
        StartGame.run("save REMOVE_ADS=true;save launchCount=1;1700;tap 560 110;60", shown::add);
        // A splash after the level select shows the game starting again.
        assertEquals(List.of("view 516 ViewSplash", "view 0 ViewLevelSelect", "view 516 ViewSplash"), shown);
        assertNull(Storage.getString("REMOVE_ADS", null));
        // After the wipe, launchCount is 1 as on a first launch.
        assertEquals("counted again from a first launch", 1, GameManager.launchCount);
        assertNull(GameManager.instance.popupOverlay);
    }

    /** Level 1 played to its clear, which asks for a rating from level rateMeLevel (0) on; the stars and SUBMIT sit on the prompt. */
    static final String RATED_LEVEL_ONE = "remote rateMeLevel=0;" + LevelSelectWaysOutTest.ONLINE + "480;drag 640 600 640 350;60;drag 640 350 785 600;400;";

    @Test
    public void fiveStarsAndSubmitOnLevelClearOpenTheStorePage() {
        List<String> shown = new ArrayList<>();
        // The tap at 779, 410 picks the fifth star and 638, 536 is SUBMIT. The last line is the
        // started intent carrying the market URL.
        StartGame.run(RATED_LEVEL_ONE + "tap 779 410;tap 638 536;10", shown::add);
        assertEquals("screen 404 ScreenLevelClear", shown.get(shown.size() - 2));
        assertTrue(shown.get(shown.size() - 1), shown.get(shown.size() - 1).endsWith(" market://details?id=com.taltavik.newgameproject"));
        assertEquals("rated", Storage.getString("rateApp", null));
    }

    @Test
    public void twoStarsAndSubmitOnLevelClearAskForFeedbackWhoseSendGoesToTheFeedbackPageAndLetsLevelClearMoveOn() {
        List<String> shown = new ArrayList<>();
        // The tap at 557, 410 picks two stars; the same SUBMIT then opens the feedback dialog
        // instead of the store.
        StartGame.run(RATED_LEVEL_ONE + "tap 557 410;tap 638 536;10", shown::add);
        assertEquals("screen 404 ScreenLevelClear", shown.get(shown.size() - 2));
        assertTrue(shown.get(shown.size() - 1), shown.get(shown.size() - 1).endsWith(": \"Thank you for rating.\" [Ok]"));
        // The level clear waits while feedback is open.
        assertFalse(ScreenLevelClear.readyToExit);
        // Robolectric's latest dialog is the FeedBack form opened by SUBMIT.
        FeedBack feedback = (FeedBack) ShadowDialog.getLatestDialog();
        feedback.nameInput.setText("Ann");
        feedback.emailInput.setText("ann@example.org");
        feedback.messageInput.setText("Too hard & slow");
        LinearLayout layout = (LinearLayout) feedback.messageInput.getParent();
        // Send is the fourth child of the layout that holds the message input.
        assertEquals("Send", ((Button) layout.getChildAt(3)).getText().toString());
        layout.getChildAt(3).performClick();
        // Runs the posted work so the started activity is recorded before it is read.
        ShadowLooper.idleMainLooper();
        Intent opened = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The fields are URL-encoded: @ becomes %40, spaces %20 and & %26.
        assertEquals("https://www.feedback.example/misc/sendmail.php?name=Ann&email=ann%40example.org&message=Too%20hard%20%26%20slow", opened.getDataString());
        assertFalse(feedback.isShowing());
        // Sending closes the dialog and lets the level clear exit.
        assertTrue(ScreenLevelClear.readyToExit);
    }
}
