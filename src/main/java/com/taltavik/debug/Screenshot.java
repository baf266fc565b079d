package com.taltavik.debug;

import com.taltavik.newgameproject.Game;

import e.b.a.i;
import e.b.a.u.k;
import e.b.a.u.l;

import java.io.IOException;

public class Screenshot implements Runnable {
    public k pixmap;
    public String filePath;

    public Screenshot(String path) {
        filePath = path;
    }

    /**
     * Replaces pixmap with a copy scaled by downScaleFactor and disposes the full-size one. Sizes
     * are truncated: 1280x720 at 0.5 gives 640x360.
     */
    public void capture(int startX, int startY, int width, int height, float downScaleFactor) {

        i.g.O(3333, 1);

        k originalImage = pixmap = new k(width, height, k.c_2.RGBA8888);

        i.g.g(startX, startY, width, height, 6408, 5121, originalImage.L());

        k downScaledImage = new k((int) (width * downScaleFactor), (int) (height * downScaleFactor), k.c_2.RGBA8888);

        downScaledImage.D(pixmap, 0, 0, width, height, 0, 0, (int) (width * downScaleFactor), (int) (height * downScaleFactor));

        pixmap.dispose();
        pixmap = downScaledImage;
    }

    /**
     * pixmap is disposed and nulled even when the write fails, so each capture can be saved only
     * once. Errors are printed only with Game.isDebugLogging.
     */
    public void save(boolean shouldFlipY) {
        l.b writer = new l.b();
        writer.q(shouldFlipY);
        try {
            writer.D(i.e.d(filePath), pixmap);
        } catch (IOException e) {
            if (Game.isDebugLogging) {
                e.printStackTrace();
            }
        }

        pixmap.dispose();
        pixmap = null;
    }

    @Override
    public void run() {
        save(false);
    }
}
