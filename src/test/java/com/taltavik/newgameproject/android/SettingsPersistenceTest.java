package com.taltavik.newgameproject.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.platform.Storage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Pause settings saved: a setting changed while playing reads back at once although Storage holds it as a
 * pending write (shared writes wait while logging is on), and it is saved when the app goes to the
 * background, so the next launch reads it.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsPersistenceTest {

    /** Saves still pending from an earlier test's run would make this launch a later one. */
    @Before
    public void startOnAFreshDevice() {
        Storage.pendingWrites.clear();
    }

    @Test
    public void musicTurnedOffStaysOffAfterLeavingTheApp() {
        ActivityController<AndroidLauncher> launch = Robolectric.buildActivity(AndroidLauncher.class).setup();
        AndroidGraphics graphics = RendererStandIn.surfaceReady(StartGame.WIDTH, StartGame.HEIGHT);
        for (int i = 0; i < 10; i++) RendererStandIn.frame(graphics);
        PlayerProfile.setMusicEnabled(false);
        assertEquals("0.0", Storage.getString("storageMusicMultiplier", "1"));
        RendererStandIn.whileRendering(graphics, () -> launch.pause().stop().destroy());
        Robolectric.buildActivity(AndroidLauncher.class).setup();
        RendererStandIn.frame(RendererStandIn.surfaceReady(StartGame.WIDTH, StartGame.HEIGHT));
        assertEquals("0.0", Storage.getString("storageMusicMultiplier", "1"));
    }

    /** The pause screen's sound, music and vibration toggles at (490, 500), (640, 500) and (790, 500). */
    @Test
    public void pauseTogglesAreStillOffAfterARelaunch() {
        StartGame.run("900;tap 1232 48;30;tap 490 500;40;tap 640 500;40;tap 790 500;40;relaunch;300", line -> {
            // The next launch is a new process: the settings start from their defaults until read back.
            if (line.equals("relaunch")) {
                PlayerProfile.vibrationEnabled = true;
                PlayerProfile.sfxMultiplier = PlayerProfile.musicMultiplier = 1;
            }
        });
        assertFalse(PlayerProfile.isSfxEnabled());
        assertFalse(PlayerProfile.isMusicEnabled());
        assertFalse(PlayerProfile.vibrationEnabled);
    }
}
