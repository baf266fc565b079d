package com.taltavik.newgameproject.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;

import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.shop.ShopManagerV2;
import com.taltavik.platform.IAPManager;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.iap.IAP;
import com.taltavik.riextensions.pushmessage.PushMessageManager;
import com.taltavik.riextensions.remoteConfig.RemoteConfigManager;
import com.taltavik.riextensions.utilities.scheduledNotifications.NotificationManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** Jobs 36, 38/39, 41 and the store: the extension services on a device with no network. */
@RunWith(RobolectricTestRunner.class)
public class ExtensionsOfflineTest {

    /** Jobs 38/39: the start's background init ends offline, the game is told, and no ad ever loads. */
    @Test
    public void startOfflineTellsGameConfigFailedAndNoAdLoads() throws Exception {
        StartGame.run("60", line -> { });
        long end = System.currentTimeMillis() + 20000;
        while (!(ExtensionManager.isInitialized() && Game.isRemoteConfigLoaded) && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertTrue(ExtensionManager.isInitialized());
        assertTrue(Game.isRemoteConfigLoaded);
        assertEquals(RemoteConfigManager.RemoteConfigState.offline, RemoteConfigManager.state);
        AdManager.cacheAd("video1");
        ShadowLooper.idleMainLooper();
        assertFalse(AdManager.isAdAvailable("video1"));
        assertFalse(Game.isVideoAdAvailable());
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

    /** Job 41: "Try Again" while offline shows the dialog again; "Exit" closes the game. */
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

    /** Job 36: a server "dialogbox" action shows its dialog, and a button's "exit" action closes the game. */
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

    /** Job 36: scheduled notifications from JSON set an alarm per entry, and the start cancels them again. */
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
