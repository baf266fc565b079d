package com.taltavik.platform;

import com.badlogic.gdx.Gdx;

/**
 * Sleeps delayMillis on the thread running this, then passes callback to Gdx.app.postRunnable.
 */
public final class PlatformService$6
implements Runnable {
    public int delayMillis;
    public Runnable callback;

    @Override
    public void run() {
        PlatformService.sleepThread(this.delayMillis);
        Gdx.app.postRunnable(this.callback);
    }
}
