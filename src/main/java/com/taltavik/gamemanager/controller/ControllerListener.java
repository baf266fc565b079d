package com.taltavik.gamemanager.controller;

import com.taltavik.platform.inputmapping.AG2Action;

/**
 * Receives the game actions a controller (touch pad, keyboard, game pad) produces.
 * press/release and reset are the same calls under the names some controllers use.
 */
public interface ControllerListener {

    void actionPressed(AG2Action action);

    void actionReleased(AG2Action action);

    default void press(AG2Action action) {
        actionPressed(action);
    }

    default void release(AG2Action action) {
        actionReleased(action);
    }

    boolean isEightWay();

    void resetActions();

    default void reset() {
        resetActions();
    }
}
