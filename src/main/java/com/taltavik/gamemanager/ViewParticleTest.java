/*
 * Test view for particle effects. Each render clears the screen to dark gray and draws every
 * effect held by ParticleEffectManager, while loadContent advances the timer, the particles field
 * and the manager. Pointer down moves the particles to the touch point, pointer up moves them and
 * emits, and a key up with code 168 stops them.
 */
package com.taltavik.gamemanager;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.particleEngine.ParticleEffect;
import com.taltavik.gamemanager.particleEngine.ParticleEffectEventListener;
import com.taltavik.gamemanager.particleEngine.ParticleEffectManager;
import com.taltavik.platform.Bitmap;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;

public class ViewParticleTest extends GameView implements ParticleEffectEventListener {
    public ParticleEffect particles;
    public float angle;
    public Timer timer;

    public ViewParticleTest() {
        // A one-second timer, restarted below so that tick starts counting.
        timer = new Timer(1f);
        particles.start();
        Debug.v("load complete");

        timer.restart();
    }

    @Override
    public void render(PolygonSpriteBatch g, float deltaTime) {
        // 0.25 * 255 truncates to 63 for each color channel, which gives an opaque dark gray.
        Bitmap.fillRect(g, 0, 0, GameManager.screenWidth, GameManager.screenHeight, (int) (0.25f * 255), (int) (0.25f * 255), (int) (0.25f * 255), 255);
        angle = angle + 0.1f;
        ParticleEffectManager.render(g, Point.ZERO);
    }

    @Override
    public void onStart() {
    }

    @Override
    public void loadContent() {
        // With the one-second timer this fires once every 61 calls, because advance needs elapsed
        // to pass 60 frames.
        if (timer.tick()) {
            angle = 180;
        }
        particles.update();
        ParticleEffectManager.update();

    }

    @Override
    public void onPointerDown(int id, int x, int y) {
        particles.setPosition(x, y);
    }

    @Override
    public void onPointerUp(int id, int x, int y) {
        particles.setPosition(x, y);
        particles.emit();
    }

    @Override
    public void onPointerMove(int pointerID, int x, int y) {
    }

    @Override
    public void onKeyDown(int keyCode, int source) {
    }

    @Override
    public void onKeyUp(int keyCode, int source) {
        if (keyCode == 168) {
            particles.stop();
        }
    }

    @Override
    public void onKeyPress(int keyCode, int source) {

    }

    @Override
    public void renderOverlay(PolygonSpriteBatch g) {

    }


    @Override
    public void unload() {

    }

    @Override
    public void onCommand(int code, int pid, String[] commands) {
    }

    @Override
    public void handleInput(ShapeRenderer inputEvent) {

    }

    @Override
    public void onEvent(int eventId, String reason) {

    }

    @Override
    public void deallocate() {
    }

    @Override
    public void onHide() {

    }

    @Override
    public void onResume() {

    }
}
