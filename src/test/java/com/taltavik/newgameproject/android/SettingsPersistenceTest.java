package com.taltavik.newgameproject.android;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.platform.Storage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Jobs 21 and 50: a setting changed while playing reads back at once although Storage holds it as a
 * pending write (shared writes wait while logging is on), and it is saved when the app goes to the
 * background, so the next launch reads it.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsPersistenceTest {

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
}
