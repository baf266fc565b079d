package com.taltavik.platform;

import com.taltavik.debug.Debug;

import e.b.a.u.k;
import e.b.a.u.m;
import e.b.a.u.s.i;

/**
 * Always ends by setting responseReady, so a caller polling it stops waiting whether or not the
 * bitmap was built.
 */
public final class PlatformService$4
implements Runnable {
    public k source;

    @Override
    public void run() {
        try {
            i image = new i(new m(this.source), 0, 0, this.source.M(), this.source.J());
            PlatformService.identityBitmap(new Bitmap(image.f()));
        }
        catch (Exception ex) {
            Debug.printException("PlatformService->GetBitmapFromServerIN", ex);
            PlatformService.logException("PlatformService->GetBitmapFromServerIN", ex);
            PlatformService.identityBitmap(null);
            PlatformService.setResponseReady(true);
        }
        PlatformService.setResponseReady(true);
    }
}
