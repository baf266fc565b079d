/*
 * Wraps the Pixmap in source as a texture region covering the whole pixmap, builds a Bitmap from
 * that region's texture and passes it to PlatformService.identityBitmap, which returns it
 * unchanged. Whether this succeeds or throws, run ends by setting PlatformService.responseReady to
 * true, so a thread polling that flag can go on.
 */
package com.taltavik.platform;

import com.taltavik.debug.Debug;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public final class PlatformService$4
implements Runnable {
    public Pixmap source;

    @Override
    public void run() {
        try {
            TextureRegion image = new TextureRegion(new Texture(this.source), 0, 0, this.source.getWidth(), this.source.getHeight());
            PlatformService.identityBitmap(new Bitmap(image.getTexture()));
        }
        catch (Exception ex) {
            Debug.printException("PlatformService->GetBitmapFromServerIN", ex);
            PlatformService.logException("PlatformService->GetBitmapFromServerIN", ex);
            // If building the texture or bitmap fails, null goes through the same hand-off in
            // place of a bitmap.
            PlatformService.identityBitmap(null);
            PlatformService.setResponseReady(true);
        }
        PlatformService.setResponseReady(true);
    }
}
