/*
 * Draws a vertically scrolling background image scaled by the inverse of the camera zoom. When the
 * scrolled image leaves a gap at the top or bottom, a second copy is drawn next to it, and offsetY
 * wraps to 0 after one full scaled image height has passed.
 */
package com.taltavik.gamemanager;

import com.taltavik.platform.Bitmap;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class GameBackground {
    public Bitmap image;
    public int height;
    public int offsetY;
    public int offsetX;

    public GameBackground(String imgName) {
        this.image = new Bitmap(imgName);
        this.resetSize();
    }

    public final void resetSize() {
        // The width is read and then discarded; only the height is kept.
        this.image.getWidth();
        this.height = this.image.getHeight();
        this.offsetX = 0;
    }


    public void render(PolygonSpriteBatch gc) {
        // Example: zoom 0.5 gives scaleFactor 2. An 800-pixel image then draws 1600 tall and is
        // raised by (1600-800)/2=400, so it grows around its vertical middle.
        float scaleFactor = 1.0f / GameManager.camera.getZoom();
        Bitmap.drawBitmap(gc, this.image, (float) this.offsetX, (float) (this.offsetY - (int) (this.height * scaleFactor - this.height) / 2), (float) (this.image.getWidth() / 2), 0.0f, 0.0f, scaleFactor, scaleFactor);
        if (this.offsetY + this.height < GameManager.screenHeight) {
            Bitmap.drawBitmap(gc, this.image, (float) this.offsetX, (float) (this.offsetY - (int) (this.height * scaleFactor - this.height) / 2 + (int) (this.height * scaleFactor)), (float) (this.image.getWidth() / 2), 0.0f, 0.0f, scaleFactor, scaleFactor);
            if (this.offsetY + this.height * scaleFactor <= 0.0f) {
                this.offsetY = 0;
            }
        } else if (this.offsetY > 0) {
            Bitmap.drawBitmap(gc, this.image, (float) this.offsetX, (float) (this.offsetY - (int) (this.height * scaleFactor - this.height) / 2 - (int) (this.height * scaleFactor)), (float) (this.image.getWidth() / 2), 0.0f, 0.0f, scaleFactor, scaleFactor);
            if (this.offsetY >= this.height * scaleFactor) {
                this.offsetY = 0;
            }
        }
    }

    public void deallocate() {
        this.image = null;
    }

    public void scroll(int direction) {
        this.offsetY += direction;
        this.offsetX = 0;
    }
}
