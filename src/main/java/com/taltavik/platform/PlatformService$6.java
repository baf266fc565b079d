package com.taltavik.platform;

import e.b.a.i;

/**
 * Sleeps delayMillis on the thread running this, then passes callback to i.a.r.
 */
public final class PlatformService$6
implements Runnable {
    public int delayMillis;
    public Runnable callback;

    @Override
    public void run() {
        PlatformService.sleepThread(this.delayMillis);
        i.a.r(this.callback);
    }
}
