/*
 * Tracks a press followed by a release on the button. onPress sets isPressed, and onRelease runs
 * the actions that readEntitiesToDraw parsed from the "actions" property.
 */
package com.taltavik.newgameproject.menu.buttons;

import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.menu.buttonAction.ButtonAction;

/**
 * A plain GUI button: its bitmap, and its actions run on release while it is visible, enabled and
 * unlocked.
 */
public class GUIButtonNormal extends GUIButtonAbstract {
    public ButtonAction[] actions;
    public boolean isPressed;

    public GUIButtonNormal(EntityMapInfo mapInfo, int buttonType, int entityID) {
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
        // A release with no earlier press, or on a hidden or disabled button, returns and leaves
        // isPressed unchanged.
        if (!isPressed || isHidden || disabled) {
            return;
        }
        isPressed = false;
        // isPressed is cleared before the lock check, so a locked button plays sound 152 and needs
        // a new press before its next release counts.
        if (locked) {
            SoundManager.playSound(152, false);
            return;
        }
        SoundManager.playSound(157, false);
        runActions(actions);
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
