/*
 * A two-state button: a press only marks it pressed, while a release flips isOn, plays a sound and
 * runs actions only when the flip turns it on. readEntitiesToDraw fills actions from the map's
 * "actions" property, so it must run before a release. Hold ticks, setup and position sync do
 * nothing.
 */
package com.taltavik.newgameproject.menu.buttons;

import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.menu.buttonAction.ButtonAction;

/**
 * A GUI button that switches between on and off at each release, running its actions when it
 * turns on.
 */
public class GUIButtonToggle extends GUIButtonAbstract {
    public ButtonAction[] actions;
    public boolean isPressed;
    public boolean isOn;

    public GUIButtonToggle(EntityMapInfo mapInfo, int buttonType, int entityID) {
        super(mapInfo, buttonType, entityID);
    }

    @Override
    public void onPress(int pointerID, int x, int y) {
        isPressed = true;
    }

    @Override
    public void onHoldTick(int pointerID, int x, int y) {
    }

    @Override
    public void onRelease(int pointerID, int x, int y) {
        // A blocked release returns before any change, so isPressed stays true and isOn keeps its
        // value.
        if (isHidden || disabled || locked) {
            return;
        }
        isPressed = false;
        isOn = !isOn;
        SoundManager.playSound(157, false);
        if (isOn) {
            runActions(actions);
        }
    }

    @Override
    public void readEntitiesToDraw() {
        super.readEntitiesToDraw();
        actions = parseActions(properties.get("actions"));
    }

    @Override
    public void onSetup() {
    }

    @Override
    public void syncPosition() {
    }
}
