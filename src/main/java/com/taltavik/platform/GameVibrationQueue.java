/*
 * Keeps three vibration slots, each a small state machine over a Timer: state 1 is idle, 2 is
 * running and 3 is sleeping. A queued vibrate starts the first idle slot and puts every other
 * running slot to sleep. update steps the timers, and when any slot finishes it is reset and all
 * sleeping slots resume with the time they had left. An unqueued vibrate resets every slot and
 * starts none.
 */
package com.taltavik.platform;

import com.taltavik.gamemanager.Timer;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class GameVibrationQueue {

    /**
     * Counts VibrationEvent objects created across all queues; each queue adds three.
     */
    public static int instanceCount = 0;

    public VibrationEvent[] events = new VibrationEvent[3];

    public GameVibrationQueue() {

        for (int i = 0; i < events.length; i++) {
            events[i] = new VibrationEvent();
        }
    }

    public final void resetAll() {
        for (int i = 0; i < events.length; i++) {
            int state = events[i].state;
            events[i].reset();

        }
    }

    public void render(PolygonSpriteBatch g) {

    }

    public void update() {

        for (int i = 0; i < events.length; i++) {
            if (events[i].isDone()) {

                events[i].reset();
                for (int j = 0; j < events.length; j++) {
                    events[j].wake();

                }

            }
        }


    }

    public void vibrate(float time, float rate1, int durationMS, boolean queue) {
        if (!queue) {
            resetAll();
        } else {

            int activeAt = -1;
            for (int i = 0; i < events.length; i++) {

                // Only the duration affects the slot; trigger does not read time or rate.
                if (events[i].trigger(time, rate1, durationMS)) {
                    activeAt = i;
                    break;
                }
            }

            // If no slot was idle, activeAt stays -1 and every running slot goes to sleep with
            // nothing new started.
            for (int i = 0; i < events.length; i++) {
                if (i != activeAt) {
                    events[i].markSleep();
                }
            }

        }
    }

    public class VibrationEvent {
        public Timer timer = new Timer(1.0f);
        public int state;

        public VibrationEvent() {
            instanceCount++;
            state = 1;
        }

        public boolean trigger(float time, float rate, int durationMS) {

            if (state == 1) {
                state = 2;
                timer.setDuration((float) durationMS / 1000);
                timer.restart();
                return true;
            } else {
                return false;
            }

        }

        public void reset() {
            state = 1;
            timer.stop();
        }

        public void markSleep() {
            if (state == 2) {
                state = 3;
            }
        }

        public boolean isDone() {
            // Each call runs timer.advance(1.0f) and returns its result, so calling isDone is what
            // moves the timer on.
            return timer.advance(1.0f);
        }

        public boolean wake() {

            if (state == 3) {
                // remaining frames at 60 per second, turned into milliseconds
                int left = (int) (((timer.getDurationFrames() - timer.getElapsedFrames()) / 60.0f) * 1000);
                timer.setDuration((float) left / 1000);
                timer.restart();
                state = 2;

                return true;
            } else {
                return false;
            }

        }

        @Override
        public String toString() {
            if (state == 2) return "ALIVE: " + timer.getElapsedFrames();
            if (state == 1) return "DEAD";
            if (state == 3) return "SLEEP: " + timer.getElapsedFrames();
            return "" + state;
        }
    }
}
