package com.taltavik.newgameproject.android;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.sun.net.httpserver.HttpServer;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.analytics.analyticsri.RIAnalyticsAgent;
import com.taltavik.riextensions.utilities.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** The deferred analytics upload (WorkManager's AnalyticsUploadWorker) from the start. */
@RunWith(RobolectricTestRunner.class)
public class DeferredAnalyticsUploadTest {

    private static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * The init config an earlier online start kept points the analytics at a server on this machine, with the
     * deferred upload 1 s after the direct one. With the network down, leaving the app tries the direct upload,
     * which does not get through (the server answers 503 while the network is down), and the deferred upload stays
     * enqueued past its delay; once the network is back it posts the events, the server takes them, and the raw
     * event kept under the work's id is dropped.
     */
    @Test
    public void theDeferredUploadWaitsForTheNetworkThenPostsTheEvents() throws Exception {
        List<Map<String, String>> posts = new CopyOnWriteArrayList<>();
        boolean[] networkUp = {false};
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/upload", exchange -> {
            Map<String, String> post = new HashMap<>();
            for (String pair : new String(exchange.getRequestBody().readAllBytes(), UTF_8).split("&")) {
                String[] keyValue = pair.split("=", 2);
                if (keyValue.length == 2) post.put(URLDecoder.decode(keyValue[0], UTF_8), URLDecoder.decode(keyValue[1], UTF_8));
            }
            posts.add(post);
            // The server answers with the events it took.
            byte[] reply = post.get("data").getBytes(UTF_8);
            exchange.sendResponseHeaders(networkUp[0] ? 200 : 503, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
        try {
            // A new process on a fresh install, with the init config an earlier online start kept.
            ExtensionManager.consentGiven = false;
            ExtensionManager.serverFeedbackState = null;
            Utility.extensionPrefs = null;
            RIAnalyticsAgent.initialized = false;
            Context app = RuntimeEnvironment.getApplication();
            SharedPreferences prefs = app.getSharedPreferences("com.taltavik.extension", 0);
            prefs.edit().putString("appInitializeJson", "{\"analyticsServerUrl\":\"http://127.0.0.1:"
                    + server.getAddress().getPort() + "/upload\",\"maxUploadDelay\":1}").commit();
            ShadowConnectivityManager network = shadowOf(app.getSystemService(ConnectivityManager.class));
            NetworkInfo connected = app.getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
            network.setActiveNetworkInfo(null);

            boolean[] started = {false};
            StartGame.run("country us;10;relaunch;10", line -> {
                if (started[0]) return;
                started[0] = true;
                try {
                    await(RIAnalyticsAgent::isInitialized);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            });
            RIAnalyticsAgent.uploadModule.executor.submit(() -> { }).get(20, TimeUnit.SECONDS);
            assertEquals(1, posts.size());
            assertEquals("executor", posts.get(0).get("requestSource"));
            List<WorkInfo> works = WorkManager.getInstance(app).getWorkInfosByTag("ri_analytics").get();
            assertEquals(1, works.size());
            WorkInfo work = works.get(0);
            Thread.sleep(2500);
            assertEquals(WorkInfo.State.ENQUEUED, work.getState());
            assertEquals(1, posts.size());
            assertTrue(prefs.contains(work.getId().toString()));

            network.setActiveNetworkInfo(connected);
            networkUp[0] = true;
            await(() -> work.getState() == WorkInfo.State.SUCCEEDED);
            assertEquals(2, posts.size());
            assertEquals("worker", posts.get(1).get("requestSource"));
            assertTrue(RIAnalyticsAgent.encoder.decode(posts.get(1).get("data")).contains("ri_session_start"));
            assertFalse(prefs.contains(work.getId().toString()));
        } finally {
            server.stop(0);
        }
    }
}
