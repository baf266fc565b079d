package com.taltavik.newgameproject.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.SystemClock;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.taltavik.gamemanager.PromoAnimationManager_Client;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.dynamicConfig.DynamicConfigClient;
import com.taltavik.newgameproject.dynamicConfig.DynamicIAPClient;
import com.taltavik.newgameproject.shop.ShopManagerV2;
import com.taltavik.platform.IAPManager;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.InitTracker;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.admanager.promoanims.PromoAnimationManager;
import com.taltavik.riextensions.analytics.analyticsri.RIAnalyticsAgent;
import com.taltavik.riextensions.iap.IAP;
import com.taltavik.riextensions.permissionManager.PermissionManager;
import com.taltavik.riextensions.pushmessage.PushMessageManager;
import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.DynamicIAPProduct;
import com.taltavik.riextensions.pushmessage.dynamicConfig.remoteConfig.AppInitializeConfig;
import com.taltavik.riextensions.remoteConfig.RemoteConfigManager;
import com.taltavik.riextensions.ui.webView.implementations.PromoAdView;
import com.taltavik.riextensions.utilities.Utility;
import com.taltavik.riextensions.utilities.scheduledNotifications.NotificationManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Offers, promos, server messages, notifications, consent, the backend handshake, offline handling and the store: the extension services on a device with no network. */
@RunWith(RobolectricTestRunner.class)
public class ExtensionsOfflineTest {

    /** A new process on a fresh install: the extension services start once per process. */
    private static void newProcess() {
        ExtensionManager.initStarted = false;
        ExtensionManager.initialized = false;
        ExtensionManager.consentGiven = false;
        ExtensionManager.serverFeedbackState = null;
        Utility.extensionPrefs = null;
    }

    /**
     * The next test's process reads its own device's extension prefs and has no promo view and no offer panel up,
     * though this JVM keeps the statics.
     */
    @After
    public void noPromoOrOfferLeftUp() {
        Utility.extensionPrefs = null;
        PromoAdView.instance = null;
        DynamicIAPClient.active = false;
    }

    /** The backend's reply with an offer for the level-select spot (screen 1), and the art it names. */
    static final String OFFER = "{\"dynamic_config\":{\"screen_spots\":{\"1\":\"levelSelect\"},\"offers\":{\"offer_product\":[{"
            + "\"spots\":{\"0\":\"levelSelect\"},\"initial_state\":\"showing\",\"animation\":\"idle\",\"price_bone\":\"price\","
            + "\"timer_bone\":\"timer\",\"expire_on_time\":4102444800000,\"position\":\"640,360\",\"minimized_position\":{\"0\":\"1180,70\"},"
            + "\"rewards\":{\"coins\":\"500\"},\"assets\":[\"https://api.example/offers/skeleton.atlas\",\"https://api.example/offers/skeleton.png\","
            + "\"https://api.example/offers/skeleton.json\",\"https://api.example/offers/icon.png\"]}]}}}";
    /** The promo action registered for the level-select spot: a web page. */
    static final String PROMO = "{\"promo_action_isregistered\":\"true\",\"actions\":[],\"import_scale\":\"1\",\"spots\":[{"
            + "\"name\":\"level_select\",\"animation\":\"promo\",\"type\":\"web_view\",\"files\":[{\"url\":\"https://api.example/promo/level_select.html\"}],"
            + "\"position\":\"0.1,0.1\",\"rotation\":\"0\",\"scale\":\"1,1\"}]}";

    private static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            SystemClock.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Consent outside the GDPR region: the device's country decides consent on the first start, the
     * background start-up runs offline (server feedback fails, ads start but none loads, analytics start), and
     * when the user leaves, the upload fails and the reports stay cached with an upload that waits for a network.
     */
    @Test
    public void outsideTheRegionTheFirstStartDecidesConsentAndTheStartUpRunsOffline() throws Exception {
        newProcess();
        boolean[] checked = {false};
        StartGame.run("country us;10;relaunch;10", line -> {
            if (checked[0]) return;
            checked[0] = true;
            await(() -> RIAnalyticsAgent.isInitialized() && Game.isRemoteConfigLoaded);
            assertTrue(ExtensionManager.consentGiven);
            assertEquals("US", ExtensionManager.countryCode);
            assertEquals(ExtensionManager.serverFeedbackRequestStates.finished, ExtensionManager.serverFeedbackState);
            assertEquals("failed", InitTracker.states.get("RiFeedBack"));
            assertEquals(RemoteConfigManager.RemoteConfigState.offline, RemoteConfigManager.state);
            assertTrue(AdManager.started);
            AdManager.cacheAd("video1");
            ShadowLooper.idleMainLooper();
            assertFalse(AdManager.isAdAvailable("video1"));
            assertFalse(Game.isVideoAdAvailable());
        });
        RIAnalyticsAgent.uploadModule.executor.submit(() -> { }).get(20, TimeUnit.SECONDS);
        Context app = RuntimeEnvironment.getApplication();
        String cached = new String(Files.readAllBytes(new File(app.getFilesDir(), "analyticsReport_cached").toPath()));
        assertTrue(cached, cached.contains("ri_session_start"));
        SharedPreferences prefs = app.getSharedPreferences("com.taltavik.extension", 0);
        assertTrue(WorkManager.getInstance(app).getWorkInfosByTag("ri_analytics").get().stream()
                .anyMatch(work -> work.getState() == WorkInfo.State.ENQUEUED && prefs.contains(work.getId().toString())));
    }

    /** Consent inside the GDPR region: with no decision stored and no answer from the backend offline, nothing starts. */
    @Test
    public void insideTheRegionConsentWaitsForADecisionAndNothingStarts() {
        newProcess();
        StartGame.run("country de;10", line -> { });
        await(ExtensionManager::isInitialized);
        assertEquals("DE", ExtensionManager.countryCode);
        assertFalse(ExtensionManager.consentGiven);
        assertNull(PermissionManager.permissionResponse);
        assertEquals(ExtensionManager.serverFeedbackRequestStates.pending, ExtensionManager.serverFeedbackState);
        assertFalse(AdManager.started);
    }

    /**
     * Offers: an offer for the level-select spot, from the reply an earlier online start kept (it stands in while
     * offline) with the art it downloaded then, shows its panel on the level select. A tap beside the panel
     * minimizes it to its icon, the icon opens it again, and its buy button asks the store, which answers unpaid:
     * the store's spinner goes away and nothing is granted.
     */
    @Test
    public void anOfferForTheLevelSelectSpotShowsItsPanelAndItsBuyAsksTheStore() {
        newProcess();
        List<String> offers = new ArrayList<>();
        int[] coins = {-1};
        StartGame.run("country us;extension ServerResponse=" + OFFER + ";files dynamiciap;save launchCount=1;1700;"
                + "tap 100 100;60;tap 1180 70;60;tap 640 470;120", line -> {
            if (line.startsWith("offer")) offers.add(line);
            if (offers.size() == 3 && coins[0] == -1) {
                coins[0] = ScoreManager.getCoins();
                IAP.lastResponse = IAP.OK;
            }
        });
        assertEquals(List.of("offer 100 SHOWING", "offer 100 MINIMIZED", "offer 100 SHOWING"), offers);
        DynamicIAPClient offer = DynamicConfigClient.clients.get(0);
        assertNotNull(offer.collision);
        assertEquals(IAP.BILLING_UNAVAILABLE, IAP.lastResponse);
        assertNull(AndroidLauncher.progressSpinner.getParent());
        assertEquals(DynamicIAPProduct.State.SHOWING, offer.product.state);
        assertNull(Utility.getExtensionPref("Dynamic_100", null));
        assertEquals(coins[0], ScoreManager.getCoins());
    }

    /**
     * Promos: a promo that an earlier online start registered for the level-select spot (a web page) shows on the
     * level select and stays; the credits have no promo spot, so it is dismissed there, and it shows again back on
     * the level select.
     */
    @Test
    public void aPromoForTheLevelSelectSpotStaysShownThereAndIsDismissedOnAViewWithNone() {
        newProcess();
        List<String> shown = new ArrayList<>();
        StartGame.run("country us;extension ServerResponse={};extension notification={\"signature\":\"1\",\"maximum_launch_count\":\"5\"};"
                + "extension promo_action_json=" + PROMO + ";save launchCount=1;1700;300;tap 1200 680;60;back;60", line -> {
            if (line.startsWith("view") || line.startsWith("promo")) shown.add(line);
        });
        assertEquals(List.of("view 0 ViewLevelSelect", "promo level_select SHOWING", "view 502 ViewCredits", "promo level_select DISMISSED",
                "view 0 ViewLevelSelect", "promo level_select SHOWING"), shown.subList(shown.indexOf("view 0 ViewLevelSelect"), shown.size()));
        assertSame(PromoAnimationManager_Client.instance, PromoAnimationManager.promoAdEventListener);
    }

    /**
     * Backend handshake: the init config in a backend reply (here the reply an earlier online start kept) is kept for the next
     * start, which turns on what it sets: the ANR watchdog, reporting to the launcher.
     */
    @Test
    public void theInitConfigOfTheReplyTurnsOnTheAnrWatchdogAtTheNextStart() throws Exception {
        newProcess();
        RuntimeEnvironment.getApplication().getSharedPreferences("com.taltavik.extension", 0).edit()
                .putString("ServerResponse", "{\"appInitializeJson\":{\"anrThreshold\":1000}}").commit();
        StartGame.run("country us;1", line -> await(RIAnalyticsAgent::isInitialized));
        assertEquals(-1, AppInitializeConfig.getInstance().anrThreshold);

        newProcess();
        StartGame.run("1", line -> await(RIAnalyticsAgent::isInitialized));
        assertEquals(1000, AppInitializeConfig.getInstance().anrThreshold);
        assertTrue(ExtensionManager.anrListener instanceof AndroidLauncher);
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("|ANR-WatchDog|")) {
                thread.interrupt();
                return;
            }
        }
        fail("no ANR watchdog");
    }

    /** Billing answers unpaid: a real-money pack bought in the shop is refused and grants nothing. */
    @Test
    public void realMoneyPurchaseIsRefusedAndGrantsNothing() throws Exception {
        StartGame.run("300", line -> { });
        int coins = ScoreManager.getCoins();
        IAPManager.response = IAP.OK;
        ShopManagerV2.purchaseItem("GoldPack1", 100, 2);
        long end = System.currentTimeMillis() + 10000;
        while (IAPManager.response != IAP.BILLING_UNAVAILABLE && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        Thread.sleep(500);
        assertEquals(IAP.BILLING_UNAVAILABLE, IAPManager.response);
        assertNull(IAPManager.purchase);
        assertEquals(coins, ScoreManager.getCoins());
    }

    /** Offline handling: "Try Again" while offline shows the dialog again; "Exit" closes the game. */
    @Test
    public void noInternetDialogRetriesWhileOfflineAndExitCloses() {
        AndroidLauncher activity = Robolectric.buildActivity(AndroidLauncher.class).setup().get();
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        ExtensionManager.showNoInternetDialog();
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("No Internet Connection", shadowOf(first).getTitle().toString());
        first.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog second = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(first, second);
        assertFalse(activity.isFinishing());

        second.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }

    /** Server messages: a server "dialogbox" action shows its dialog, and a button's "exit" action closes the game. */
    @Test
    public void serverDialogActionShowsDialogAndItsExitButtonCloses() throws Exception {
        AndroidLauncher activity = Robolectric.buildActivity(AndroidLauncher.class).setup().get();
        PushMessageManager.doAction2(new JSONObject("{\"type\":\"dialogbox\",\"dialogbox\":{\"title\":\"Update\","
                + "\"message\":\"New levels\",\"buttons\":[{\"text\":\"Later\"},{\"text\":\"Quit\",\"actions\":[{\"type\":\"exit\"}]}]}}"), false);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Update", shadowOf(dialog).getTitle().toString());
        assertEquals("New levels", shadowOf(dialog).getMessage().toString());

        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }

    /** Local notifications: scheduled notifications from JSON set an alarm per entry, and the start cancels them again. */
    @Test
    public void notificationsFromJsonSetAlarmsThatCancelClears() {
        AndroidLauncher activity = Robolectric.buildActivity(AndroidLauncher.class).setup().get();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        long before = System.currentTimeMillis();

        NotificationManager.scheduleFromJson("{\"2\":{\"title\":\"Come back\",\"message\":[\"Your squad waits\"]}}");
        assertEquals(1, alarms.getScheduledAlarms().size());
        long trigger = alarms.peekNextScheduledAlarm().getTriggerAtMs();
        assertTrue(trigger >= before + 2 * 3600000L && trigger <= System.currentTimeMillis() + 2 * 3600000L);

        NotificationManager.cancelCustomNotifications();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }
}
