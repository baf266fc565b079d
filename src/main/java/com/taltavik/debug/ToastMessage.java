/*
 * A timed line of on-screen text that fades out. The constructor records the start time and a
 * fixed position. render draws the text and lowers alpha linearly with elapsed time, then returns
 * true once the duration has passed so the caller can drop the toast.
 */
package com.taltavik.debug;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class ToastMessage {
    public String text;
    public int durationMs;
    public long startTime;
    public int posX;
    public int posY;
    public int alpha;

    public ToastMessage(String text, int durationMs) {
        this.text = text;
        this.durationMs = durationMs;
        this.startTime = PlatformService.getCurrentTimeMillis();
        this.posX = (int) (GameManager.frameRate / 2 - Bitmap.getStringWidth(text) / 2 * 0.9f);
        this.posY = (int) (GameManager.screenHeight - Bitmap.getFontHeight() * 2.5f * 0.9f);
        alpha = 255;
    }

    public boolean render(PolygonSpriteBatch graphicsContext, int index) {
        long currentTime = PlatformService.getCurrentTimeMillis();
        long elapsedTime = currentTime - startTime;

        if (elapsedTime > durationMs) return true;

        // Each higher index draws the text 0.9 font heights further up, so stacked toasts do not
        // overlap.
        Bitmap.drawString(graphicsContext, this.text, this.posX, this.posY - (index * Bitmap.getFontHeight() * 0.9f), 0, 255, 0, alpha, 0.9f);

        // Alpha is computed after drawing, so each call draws with the value from the previous
        // call. Example: a 1000 ms duration with 250 ms elapsed gives (1 - 0.25) * 255 = 191.
        this.alpha = (int) ((1 - ((float) elapsedTime / durationMs)) * 255);

        return false;
    }
}
