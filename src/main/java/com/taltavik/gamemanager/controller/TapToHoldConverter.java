/*
 * Forwards taps of one action to the controller's listener as presses, counting taps since the
 * last reset; the fourth tap latches a hold that release() then leaves alone. update() ends the
 * window when the timer ticks, releasing a latched hold and resetting.
 */
package com.taltavik.gamemanager.controller;

import com.taltavik.gamemanager.Timer;
import com.taltavik.platform.inputmapping.AG2Action;

public class TapToHoldConverter {
    public Controller controller;
    public AG2Action action;
    public boolean holding;
    public int tapCount;
    public Timer holdTimer;

    public TapToHoldConverter(Controller controller, AG2Action action) {
        this.controller = controller;
        this.action     = action;
        holdTimer       = new Timer(0.5f);
    }

    public void tap() {
        if (controller != null && controller.listener != null) {
            controller.listener.press(action);
            tapCount++;
            if (holdTimer != null) holdTimer.restart();
            // Several quick taps turn into a held press
            if (tapCount > 3) {
                holding = true;
            }
        }
    }

    public void press() {
        tap();
    }

    public void release() {
        if (!holding) {
            if (controller != null && controller.listener != null) {
                controller.listener.release(action);
            }
        }
    }

    public final void reset() {
        holdTimer.stop();
        tapCount = 0;
        holding = false;
    }

    public void update() {
        // tick() returning true ends the tap window: a latched hold gets its release here, and
        // reset() clears the count and latch either way.
        if (holdTimer.tick()) {
            if (holding) {
                controller.listener.release(action);
            }
            reset();
        }
    }
}
