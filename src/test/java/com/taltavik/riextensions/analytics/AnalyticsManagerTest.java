/*
 * Runs AnalyticsManager under Robolectric and reads what it printed to System.out to see which
 * event names were sent or skipped. The shared run helper lets each test add code at two points:
 * after onCreate but before initialize, and after initialize. It then waits for the manager's
 * executor before restoring stdout.
 */
package com.taltavik.riextensions.analytics;

import static org.junit.Assert.*;

import android.app.Activity;

import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.pushmessage.dynamicConfig.remoteConfig.AppInitializeConfig;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.concurrent.TimeUnit;

/**
 * Analytics as ExtensionManager drives it: onCreate, initialize, then the game's logEvent calls.
 * What goes out is read from AnalyticsManager's own verbose log ("event: NAME" / "skipping event: NAME").
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsManagerTest {

    /**
     * Returns all text printed during the run.
     */
    private static String run(Runnable afterCreate, Runnable afterInit) throws Exception {
        ExtensionManager.activity = Robolectric.buildActivity(Activity.class).setup().get();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream old = System.out;
        // Autoflush sends each printed line straight into the buffer. The finally block restores
        // the real stdout even if a step throws or the wait times out.
        System.setOut(new PrintStream(out, true));
        try {
            AnalyticsManager.verbose = true;
            AnalyticsManager.onCreate();
            afterCreate.run();
            AnalyticsManager.initialize();
            afterInit.run();
            // An empty task is submitted last and waited on for up to 20 s, so logging queued
            // earlier on the executor can finish before the log is read.
            AnalyticsManager.getExecutor().submit(() -> { }).get(20, TimeUnit.SECONDS);
        } finally {
            System.setOut(old);
            AnalyticsManager.verbose = false;
        }
        return out.toString();
    }

    @Test
    public void eventsLoggedBeforeStartUpGoOutFirstUnderTheirRiNames() throws Exception {
        String log = run(() -> {
            DictionaryKeyValue params = new DictionaryKeyValue();
            params.put("level", "3");
            // Logged before initialize, so it is held in pendingEvents, which the next line
            // checks.
            AnalyticsManager.logEvent("Level_Start", params, false);
            assertNotNull(AnalyticsManager.pendingEvents);
        }, () -> AnalyticsManager.logEvent("ri_serverFeedbackReceived", new DictionaryKeyValue(), false));

        // The queued event must go out, with an _ri suffix, before the one logged after start-up,
        // and that later event must get no suffix.
        int queued = log.indexOf(">> event: Level_Start_ri");
        int later = log.indexOf(">> event: ri_serverFeedbackReceived");
        assertTrue(log, queued >= 0);
        assertTrue(log, later > queued);
        assertFalse(log, log.contains("ri_serverFeedbackReceived_ri"));
        assertNull(AnalyticsManager.pendingEvents);
    }

    @Test
    public void serverLogDataGoesOutAsSvEventsUnlessTheConfigBlocksThem() throws Exception {
        // The config is applied before the run, so sv_lose, made from the "lose" key, is skipped
        // while sv_win is sent.
        AppInitializeConfig.getInstance().apply(new JSONObject("{\"blockedEvents\":[\"sv_lose\"]}"));
        String log = run(() -> { }, () -> {
            try {
                AnalyticsManager.processLogData(new JSONObject("{\"win\":{\"level\":\"3\"},\"lose\":{\"level\":\"4\"}}"));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });

        // The trailing line separator pins the exact name, so a longer name that starts with
        // sv_win does not match.
        assertTrue(log, log.contains(">> event: sv_win" + System.lineSeparator()));
        assertTrue(log, log.contains(">> skipping event: sv_lose"));
        assertFalse(log, log.contains(">> event: sv_lose"));
    }

    @Test
    public void aParameterWithoutAValueKeepsTheEventsOtherParameters() throws Exception {
        String log = run(() -> { }, () -> {
            try {
                AnalyticsManager.getExecutor().submit(() -> { }).get(20, TimeUnit.SECONDS);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            AnalyticsManager.debugLogging = true;
            DictionaryKeyValue params = new DictionaryKeyValue();
            params.put("a", null);
            params.put("b", "2");
            AnalyticsManager.logEvent("Level_Fail", params, false);
        });

        // A parameter whose value is null prints as "null", and b is still logged after it.
        assertTrue(log, log.contains(">> a null" + System.lineSeparator()));
        assertTrue(log, log.contains(">> b 2" + System.lineSeparator()));
    }
}
