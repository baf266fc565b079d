package com.taltavik.gamemanager;

import com.taltavik.platform.PlatformService;

import com.badlogic.gdx.graphics.OrthographicCamera;

public class CamTranslateShake {
    public int durationMs;
    public float amplitude;
    public long startTime; // Time when shake started (in ms)
    /**
     * Starts at -1, so the first cycle flips it to +1.
     */
    public int direction = -1; // Toggles every shake cycle
    public Timer timer;
    public boolean active;
    public static boolean globalShaking = false;
    public float accumulatedOffset = 0f; // Keeps track of total camera shifts

    public void applyFinalOffset(float x, float y, OrthographicCamera camera) {
        camera.translate(x, y);
        camera.update(false);
    }

    public void applyOffset(float x, float y, OrthographicCamera camera) {
        camera.translate(x, y);

    }

    public void update(OrthographicCamera camera) {
        if (active)
            updateShake(camera);
    }

    public final void updateShake(OrthographicCamera camera) {
        // Nothing changes between ticks reported by the timer.
        if (timer.tick()) {
            int elapsedTime = (int) (PlatformService.getCurrentTimeMillis() - startTime);

            if (elapsedTime < durationMs) { // Check duration first
                // Reverse shake direction every cycle
                direction *= -1;

                // Calculate current shake amplitude (decays over time)
                float progress = (float) elapsedTime / durationMs;
                // Progress runs from 0 to 1 as elapsed/duration. For example, 250 of 500 ms gives
                // 0.5.
                float currentAmplitude = Utility.lerp(amplitude, 0, progress);

                // Apply rounding to 2 decimal places
                float offsetX = Math.round(direction * currentAmplitude * 100) / 100f;

                // The sum of the rounded offsets is kept so the final step undoes exactly what was
                // applied.
                accumulatedOffset += offsetX; // Track total displacement

                applyOffset(0, offsetX, camera); // Apply smooth movement
            } else {
                // Ensure camera returns to the original position
                float returnOffsetX = -accumulatedOffset; // Counteract movement
                applyFinalOffset(0, returnOffsetX, camera);

                timer.stop();
                // Both the instance flag and the static flag are cleared once the return offset
                // has been applied.
                active = false; // Stop shake after the final reset
                globalShaking = false;
            }
        }
    }
}
