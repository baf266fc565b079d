package com.taltavik.newgameproject.screens;

import com.badlogic.gdx.controllers.Controller;

/**
 * One input the character select screen listens to: the default touch/keyboard input, or a
 * connected game controller.
 */
public class InputDevice {
    public boolean isDefault;
    public Controller controller;

    public InputDevice(boolean isDefault) {
        this.isDefault = isDefault;
    }

    public InputDevice(Controller controller) {
        this.controller = controller;
    }
}
