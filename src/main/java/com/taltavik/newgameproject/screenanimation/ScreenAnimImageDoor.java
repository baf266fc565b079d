package com.taltavik.newgameproject.screenanimation;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.platform.Bitmap;

/**
 * Door transition: two black halves slide in from the left and right edges until they meet, and
 * slide back out.
 */
public class ScreenAnimImageDoor extends ScreenAnim {
    @Override
    public void draw(PolygonSpriteBatch g) {
        if (cover <= 0) return;
        float half = GameManager.frameRate / 2f * cover;
        Bitmap.fillRect(g, 0, 0, half, GameManager.screenHeight, 0, 0, 0, 255);
        Bitmap.fillRect(g, GameManager.frameRate - half, 0, half, GameManager.screenHeight, 0, 0, 0, 255);
    }
}
