/*
 * Reads a region of the GL framebuffer into a Pixmap, scales it by a factor and writes it as a PNG
 * to external storage. capture must come before save, because save writes and then disposes the
 * pixmap and sets the field to null. Because it implements Runnable, run calls save(false), so the
 * write can run wherever a Runnable is accepted.
 */
package com.taltavik.debug;

import com.taltavik.newgameproject.Game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;

import java.io.IOException;

public class Screenshot implements Runnable {
    public Pixmap pixmap;
    public String filePath;

    public Screenshot(String path) {
        filePath = path;
    }

    public void capture(int startX, int startY, int width, int height, float downScaleFactor) {

        Gdx.gl.glPixelStorei(3333, 1);

        Pixmap originalImage = pixmap = new Pixmap(width, height, Pixmap.Format.RGBA8888);

        Gdx.gl.glReadPixels(startX, startY, width, height, 6408, 5121, originalImage.getPixels());

        // Example: 800x600 at factor 0.5 gives a 400x300 image, and the full-size pixmap is
        // disposed once it has been copied.
        Pixmap downScaledImage = new Pixmap((int) (width * downScaleFactor), (int) (height * downScaleFactor), Pixmap.Format.RGBA8888);

        downScaledImage.drawPixmap(pixmap, 0, 0, width, height, 0, 0, (int) (width * downScaleFactor), (int) (height * downScaleFactor));

        pixmap.dispose();
        pixmap = downScaledImage;
    }

    public void save(boolean shouldFlipY) {
        PixmapIO.PNG writer = new PixmapIO.PNG();
        writer.setFlipY(shouldFlipY);
        try {
            writer.write(Gdx.files.external(filePath), pixmap);
        } catch (IOException e) {
            // A failed write is printed only when debug logging is on, and the pixmap is disposed
            // either way.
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
