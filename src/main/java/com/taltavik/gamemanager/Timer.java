/*
 * Counts frames toward a duration given in seconds, at a fixed 60 frames per second. Duration and
 * elapsed are both stored in frames, and the seconds getters divide by 60. advance adds frames
 * only while the timer is running and not paused. Once elapsed exceeds duration it returns true
 * and resets elapsed to zero, so the timer repeats.
 */
package com.taltavik.gamemanager;

public class Timer {
    public float duration;
    public float elapsed;
    public boolean running;
    public boolean paused;
    public boolean busy = false;

    /**
     * A new timer starts stopped, so ticks do not count until start or restart is called.
     */
    public Timer(float durationInSeconds) {
        setDurationAndReset(durationInSeconds);
    }

    public void clearBusy() {
        if (!busy) return;

        busy = true;
        busy = false;
    }

    public static float framesToSeconds(float f) {
        return f / 60;
    }

    public float getDuration() {
        return duration / 60;
    }

    public void setDuration(float durationInSeconds) {
        setDurationAndReset(durationInSeconds);
    }

    public final void setDurationAndReset(float durationInSeconds) {
        duration = durationInSeconds * 60;
        resetElapsed();
    }

    public int getElapsedFrames() {
        return (int) elapsed;
    }

    public boolean advance(float frames) {
        if (!running || paused) return (false);
        elapsed += frames;
        // The test is strictly greater: a one-second timer (60 frames) fires on the 61st tick,
        // then counts again from 0.
        if (elapsed > duration) {
            resetElapsed();
            return (true);
        }
        return (false);
    }

    public boolean tick() {
        return (advance(1));
    }

    public void restart() {
        // A duration of -1 second, stored as -60 frames, makes restart do nothing.
        if (this.duration == -60) return;
        start(false);
    }

    public void start(boolean timePassedFull) {
        running = true;
        resetElapsed();
        // Filling elapsed to the duration makes the next tick go past it and fire, for example 60
        // becomes 61.
        if (timePassedFull) elapsed = (int) duration;
    }

    public void stop() {
        running = false;
        resetElapsed();
    }

    public float getElapsedSeconds() {
        return elapsed / 60;
    }

    public int getElapsedSecondsInt() {
        return (int) (elapsed / 60);
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public final void resetElapsed() {
        elapsed = 0;
    }
    public void decrementElapsed(float i) {
        // Seconds are converted to whole frames, so 0.5 removes 30; nothing stops elapsed from
        // going negative, which delays the next fire.
        elapsed -= (int) (i * 60);
    }

    public float getDurationFrames() {
        return duration;
    }

    public boolean isRunning() {
        return running;
    }

    // Other names callers use for the members above.

    public void start() {
        start(false);
    }

    public boolean update() {
        return tick();
    }

    /**
     * Like update, this advances the timer, so calling both in one frame counts two frames.
     */
    public boolean hasTicked() {
        return tick();
    }

    public int getCount() {
        return getElapsedFrames();
    }

    public int getTicks() {
        return getElapsedFrames();
    }

    public float getElapsed() {
        return getElapsedSeconds();
    }

    public void setInterval(float durationInSeconds) {
        setDuration(durationInSeconds);
    }

    public void setActive(boolean active) {
        if (active) {
            start(false);
        } else {
            stop();
        }
    }

    public boolean isActive() {
        return isRunning();
    }

    public boolean isEnabled() {
        return isRunning();
    }

    public void reset() {
        restart();
    }

    public void dispose() {
        stop();
    }

    public void deallocate() {
        stop();
    }
}
