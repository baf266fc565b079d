package com.taltavik.newgameproject.android;

import android.content.Intent;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.GuiSubGameView;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.TextBox;
import com.taltavik.gamemanager.TextLine;
import com.taltavik.gamemanager.customGuiOBjects.DialogBoxView;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Point;
import com.taltavik.BoosterGameObjects.Drone;
import com.taltavik.newgameproject.MarkerMissle;
import com.taltavik.newgameproject.SecondayPowerUpParent;
import com.taltavik.newgameproject.hud.HUDManager;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.dynamicConfig.DynamicConfigClient;
import com.taltavik.newgameproject.dynamicConfig.DynamicIAPClient;
import com.taltavik.newgameproject.WaveManager;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.Storage;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.admanager.promoanims.PromoAnimationManager;
import com.taltavik.riextensions.ui.webView.implementations.PromoAdView;
import com.taltavik.riextensions.pushmessage.dynamicConfig.remoteConfig.RemoteConfig;
import com.taltavik.riextensions.remoteConfig.RemoteConfigManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.HttpsURLConnection;

import bundleserver.BundleServer;

/**
 * The start command (README): runs the real AndroidLauncher under Robolectric, frame by frame, with the
 * renderer stand-in in place of the device's GL, and prints what the program shows. Input comes from
 * -Dstart.input: steps split by ';', each a number of frames to run, "tap X Y" (game coordinates,
 * 1280 x 720), "drag X1 Y1 X2 Y2" (a touch that moves), "key CODE" (an Android key code), "back", or
 * "relaunch" (the user leaves the app and starts it again: the activity is closed and a new one launched,
 * as on a device). "remote KEY=VALUE" and "save KEY=VALUE" write what an earlier online start (the
 * _remote_config_ prefs) or an earlier session of play (the game's saved preferences) left on the device;
 * the program reads the saves at each launch and the remote config once per process, at its first launch
 * (a relaunch keeps the process), so "save" goes before the first step or a relaunch, "remote" first.
 * "extension KEY=VALUE" does the same in the extension services' prefs (the backend's kept reply), and "files NAME"
 * copies src/test/resources/files/NAME into the app's files folder (what an earlier online start downloaded);
 * both go before the input's first step or a relaunch.
 * Besides what the program shows, it prints each activity the program starts ("started" with the intent,
 * its extras and its data, which the intent shows only in part) and "activity finished" once the program ends
 * its activity, after which no frame runs.
 * "bundles" starts the stand-in bundle server (stubs/bundleserver) on level 21's bundle, made from the
 * shipped level 1, and points the program's bundle and versions hosts at it; "bundles corrupt" starts it
 * altering what it sends; "bundles stop" stops it, and the hosts keep pointing at this machine.
 */
@RunWith(RobolectricTestRunner.class)
public class StartGame {
    static final int WIDTH = 1280, HEIGHT = 720, FRAME_MS = 16, DRAG_FRAMES = 20;
    /** The game's saved preferences (platform/Storage.java). */
    static final String SAVES = "com.taltavik.RoadMayhem";
    /** The extension services' preferences (riextensions Utility), where the backend's kept reply stays. */
    static final String EXTENSION = "com.taltavik.extension";
    static BundleServer bundleServer;

    @Test
    public void start() {
        ShadowLog.stream = System.out;
        run(System.getProperty("start.input", "600"), System.out::println);
    }

    /** Starts the program and plays the input; every view, overlay screen and dialog shown goes to out. */
    static void run(String input, Consumer<String> out) {
        ActivityController<AndroidLauncher> launch = null;
        AndroidGraphics graphics = null;
        View view = null;
        Watcher watcher = new Watcher(out);
        // A run is a new process: the extension modules start again and read what is stored then.
        ExtensionManager.initStarted = ExtensionManager.initialized = false;
        RemoteConfig.prepare();
        RemoteConfigManager.state = null;
        ScoreManager.coins = 200; // ScoreManager's initial coins, before the start reads the saved ones
        // The game's writes still held back (Storage.pendingWrites) were flushed when the earlier process paused,
        // and its loading loop, if a run ended while a level loaded, ended with it.
        Storage.flush();
        if (GameGDX.game != null) GameGDX.game.gameRunning = false;
        for (String step : input.split(";")) {
            String[] words = step.trim().split("\\s+");
            if (words[0].equals("country")) { org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setNetworkCountryIso(words[1]); continue; }
            if (words[0].equals("remote") || words[0].equals("save") || words[0].equals("extension")) {
                String[] pair = words[1].split("=", 2);
                RuntimeEnvironment.getApplication().getSharedPreferences(words[0].equals("remote") ? "_remote_config_" : words[0].equals("save") ? SAVES : EXTENSION, 0)
                        .edit().putString(pair[0], pair[1]).commit();
                continue;
            }
            if (words[0].equals("files")) {
                files(words[1]);
                continue;
            }
            if (words[0].equals("bundles")) {
                bundles(words.length > 1 ? words[1] : "");
                continue;
            }
            if (launch == null) {
                launch = Robolectric.buildActivity(AndroidLauncher.class).setup();
                graphics = RendererStandIn.surfaceReady(WIDTH, HEIGHT);
                view = graphics.getView();
                watcher.launch = launch;
            }
            switch (words[0]) {
            case "relaunch":
                AndroidGraphics closing = graphics;
                ActivityController<AndroidLauncher> closingLaunch = launch;
                if (!watcher.finished) RendererStandIn.whileRendering(closing, () -> closingLaunch.pause().stop().destroy());
                out.accept("relaunch");
                launch = Robolectric.buildActivity(AndroidLauncher.class).setup();
                graphics = RendererStandIn.surfaceReady(WIDTH, HEIGHT);
                view = graphics.getView();
                watcher = new Watcher(out);
                watcher.launch = launch;
                break;
            case "tap":
                touch(view, MotionEvent.ACTION_DOWN, words);
                frames(graphics, watcher, 2);
                touch(view, MotionEvent.ACTION_UP, words);
                frames(graphics, watcher, 2);
                break;
            case "drag":
                touch(view, MotionEvent.ACTION_DOWN, words);
                frames(graphics, watcher, 2);
                for (int i = 1; i <= DRAG_FRAMES; i++) {
                    float x = Float.parseFloat(words[1]) + (Float.parseFloat(words[3]) - Float.parseFloat(words[1])) * i / DRAG_FRAMES;
                    float y = Float.parseFloat(words[2]) + (Float.parseFloat(words[4]) - Float.parseFloat(words[2])) * i / DRAG_FRAMES;
                    touch(view, MotionEvent.ACTION_MOVE, new String[] {step, "" + x, "" + y});
                    frames(graphics, watcher, 1);
                }
                touch(view, MotionEvent.ACTION_UP, new String[] {step, words[3], words[4]});
                frames(graphics, watcher, 2);
                break;
            case "key":
            case "back":
                int code = words[0].equals("back") ? KeyEvent.KEYCODE_BACK : Integer.parseInt(words[1]);
                view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
                view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
                frames(graphics, watcher, 2);
                break;
            default:
                frames(graphics, watcher, Integer.parseInt(words[0]));
            }
        }
    }

    /** Starts the bundle server stand-in (mode "corrupt": it alters what it sends) or stops it (mode "stop"). */
    static void bundles(String mode) {
        if (bundleServer != null) bundleServer.stop();
        bundleServer = null;
        if (mode.equals("stop")) return;
        try {
            File folder = Files.createTempDirectory("bundles").toFile();
            Path level = Paths.get("src/main/assets/maps/episode1/area01/mission01");
            try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(folder, "maps_episode1_area01_mission21.zip")));
                 Stream<Path> files = Files.walk(level)) {
                for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                    zip.putNextEntry(new ZipEntry("maps/episode1/area01/mission21/" + level.relativize(file).toString().replace("mission01", "mission21")));
                    Files.copy(file, zip);
                }
            }
            bundleServer = new BundleServer(folder, mode.equals("corrupt"));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        // The device trusts the stand-in's key, as a phone that has its certificate installed.
        HttpsURLConnection.setDefaultSSLSocketFactory(bundleServer.ssl.getSocketFactory());
        System.setProperty("bundleServerUrl", bundleServer.url());
        System.setProperty("bundleVersionsUrl", bundleServer.url());
    }

    /** Puts the folder NAME of src/test/resources/files into the app's files folder, as an earlier online start downloaded it. */
    static void files(String name) {
        Path from = Paths.get("src/test/resources/files", name);
        try (Stream<Path> all = Files.walk(from)) {
            for (Path file : (Iterable<Path>) all.filter(Files::isRegularFile)::iterator) {
                Path to = RuntimeEnvironment.getApplication().getFilesDir().toPath().resolve(name).resolve(from.relativize(file).toString());
                Files.createDirectories(to.getParent());
                Files.copy(file, to, StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private static void touch(View view, int action, String[] words) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, Float.parseFloat(words[1]), Float.parseFloat(words[2]), 0));
    }

    private static void frames(AndroidGraphics graphics, Watcher watcher, int count) {
        for (int i = 0; i < count; i++) {
            ShadowLooper.idleMainLooper(FRAME_MS, TimeUnit.MILLISECONDS);
            if (watcher.finished(graphics)) return;
            RendererStandIn.frame(graphics);
            watcher.look();
            try {
                Thread.sleep(FRAME_MS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Reports what the program shows whenever it changes, and each activity it starts. */
    static class Watcher {
        final Consumer<String> out;
        ActivityController<AndroidLauncher> launch;
        boolean finished;
        GameView view;
        Screen screen;
        final List<GuiSubGameView> dialogs = new ArrayList<>();
        String level;
        /** The offers on the view (DynamicConfigClient's clients): the panel SHOWING, or its icon, MINIMIZED. */
        String offers = "";
        /** The state of the promo's web view (PromoAdView) that the promo spots show. */
        PromoAdView.State promo;

        Watcher(Consumer<String> out) {
            this.out = out;
        }

        /** Once the program finishes its activity, Android pauses, stops and destroys it, and no frame is drawn again. */
        boolean finished(AndroidGraphics graphics) {
            if (!finished && launch.get().isFinishing()) {
                finished = true;
                out.accept("activity finished");
                RendererStandIn.whileRendering(graphics, () -> launch.pause().stop().destroy());
            }
            return finished;
        }

        void look() {
            Intent started = launch == null ? null : Shadows.shadowOf(launch.get()).getNextStartedActivity();
            if (started != null) out.accept("started " + started + " " + started.getExtras() + (started.getData() == null ? "" : " " + started.getDataString()));
            if (GameManager.currentCanvas != view) {
                view = GameManager.currentCanvas;
                if (view != null) out.accept("view " + view.viewId + " " + view.getClass().getSimpleName());
            }
            Screen active = view != null && view.viewId == 500 ? ViewGameplay.activeScreen : null;
            if (active != screen) {
                if (active == null && view != null && view.viewId == 500) out.accept("play");
                screen = active;
                if (screen != null) out.accept("screen " + screen.screenId + " " + screen.getClass().getSimpleName());
            }
            if (view == null) return;
            lookAtLevel();
            List<GuiSubGameView> shown = new ArrayList<>();
            for (int i = 0; i < view.getSubViews().size(); i++) shown.add(view.getSubViews().get(i));
            for (GuiSubGameView sub : shown) {
                if (sub instanceof DialogBoxView && !dialogs.contains(sub)) {
                    DialogBoxView dialog = (DialogBoxView) sub;
                    StringBuilder buttons = new StringBuilder();
                    for (int b = 0; b < dialog.buttons.length; b++) buttons.append(b == 0 ? "" : " | ").append(dialog.buttons[b].title);
                    out.accept("dialog " + dialog.viewId + " \"" + text(dialog.titleText) + "\": \"" + text(dialog.messageText) + "\" [" + buttons + "]");
                }
            }
            dialogs.retainAll(shown);
            for (GuiSubGameView sub : shown) if (sub instanceof DialogBoxView && !dialogs.contains(sub)) dialogs.add(sub);
            StringBuilder shownOffers = new StringBuilder();
            for (DynamicIAPClient client : new ArrayList<>(DynamicConfigClient.clients)) {
                if (client.product.state != null) shownOffers.append(shownOffers.length() == 0 ? "offer" : ",").append(" ").append(client.product.productId).append(" ").append(client.product.state);
            }
            if (!shownOffers.toString().equals(offers) && (offers = shownOffers.toString()).length() > 0) out.accept(offers);
            PromoAdView promoView = PromoAdView.instance;
            if (promoView != null && promoView.state != promo && (promo = promoView.state) != PromoAdView.State.INITIALIZED) {
                out.accept("promo " + (PromoAnimationManager.currentSpot == null ? "" : PromoAnimationManager.currentSpot.name + " ") + promo);
            }
        }

        /** What a player sees change in a level: lives, the plane's health, coins, the wave and kills. */
        private void lookAtLevel() {
            Player player = view.viewId == 500 && ViewGameplay.playerQuery != null ? ViewGameplay.playerQuery.getPlayer() : null;
            if (player == null || PolygonMap.entities == null) return;
            int wave = 0;
            String powerUps;
            try {
                for (Object name : PolygonMap.entities.keys()) {
                    Object entity = PolygonMap.entities.get((String) name);
                    if (entity instanceof WaveManager && ((WaveManager) entity).currentWave != null) wave = ((WaveManager) entity).currentWave.waveNumber;
                }
                powerUps = powerUps(player);
            } catch (RuntimeException loading) {
                return; // the level's loading thread is filling the lists read here: look again at the next frame
            }
            String now = "lives " + PlayerProfile.getLives() + " health " + (int) player.health + " coins " + ScoreManager.getCoins() + " wave " + wave + " kills " + ScoreManager.kills + powerUps;
            if (!now.equals(level)) out.accept(level = now);
        }

        /** The HUD's power-up buttons ("cooldown" while one can't be tapped) and the power-ups and drones at work. */
        private static String powerUps(Player player) {
            StringBuilder text = new StringBuilder();
            for (Object slot : HUDManager.powerUpButtonsByPosition.keys()) {
                HUDManager.GUIButtonPowerUp button = HUDManager.powerUpButtonsByPosition.get((Point) slot);
                text.append(text.length() == 0 ? " power-ups " : ", ").append(button.name).append(button.available ? "" : " cooldown");
            }
            Map<String, Integer> working = new TreeMap<>();
            Set<Entity> entities = new HashSet<>();
            for (Entity entity : PolygonMap.getInstance().activeEntities) entities.add(entity);
            if (player.children != null) for (int i = 0; i < player.children.size(); i++) entities.add(player.children.get(i));
            for (Entity entity : entities) {
                if (entity != null && !entity.isRemoved && (entity instanceof SecondayPowerUpParent || entity instanceof Drone || entity instanceof MarkerMissle)) {
                    working.merge(entity.getClass().getSimpleName(), 1, Integer::sum);
                }
            }
            if (!working.isEmpty()) text.append(" at work ").append(working.toString().replaceAll("[{}]", ""));
            return text.toString();
        }

        private static String text(TextBox box) {
            StringBuilder text = new StringBuilder();
            for (TextLine line : box.lines) text.append(text.length() == 0 ? "" : " ").append(line.text);
            return text.toString();
        }
    }
}
