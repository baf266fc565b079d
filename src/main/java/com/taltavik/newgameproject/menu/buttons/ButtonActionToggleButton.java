/*
 * Button action that switches off every listed toggle button that is currently on. The constructor
 * resolves the pipe-separated names in its data string to toggle entities once, and performAction
 * releases each of them that is still on.
 */
package com.taltavik.newgameproject.menu.buttons;

import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.menu.buttonAction.ButtonAction;

public class ButtonActionToggleButton extends ButtonAction {
    public GUIButtonToggle[] toggleButtons;

    public ButtonActionToggleButton(String data) {
        String toggles[] = Utility.splitString(data, "\\|");

        toggleButtons = new GUIButtonToggle[toggles.length];
        for (int i = 0; i < toggles.length; i++) {
            // The lookup runs only here, so each named toggle must already be in
            // PolygonMap.entities when the action is built.
            toggleButtons[i] = (GUIButtonToggle) PolygonMap.entities.get(toggles[i]);
        }
    }

    @Override
    public void performAction(PolygonMap map, GUIButtonAbstract parent) {
        for (int i = 0; i < toggleButtons.length; i++) {
            if (toggleButtons[i] != null && toggleButtons[i].isOn) {
                // Clears the pressed flag first, then sends a release with pointer 0 at the
                // toggle's own position.
                toggleButtons[i].isPressed = false;
                toggleButtons[i].onRelease(0, (int) toggleButtons[i].position.x, (int) toggleButtons[i].position.y);
            }
        }
    }
}
