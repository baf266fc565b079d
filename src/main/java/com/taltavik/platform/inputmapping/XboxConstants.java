package com.taltavik.platform.inputmapping;

/**
 * Button codes of an Xbox pad, by the names the input bindings use.
 */
public class XboxConstants {

    private static final String[] BUTTONS = {"A", "B", "X", "Y", "BACK", "GUIDE", "START", "L3", "R3", "LB", "RB",
            "DPAD_UP", "DPAD_DOWN", "DPAD_LEFT", "DPAD_RIGHT"};

    /** The button's code, or -1 for an unknown name. */
    public static int getCode(String name) {
        for (int i = 0; i < BUTTONS.length; i++) {
            if (BUTTONS[i].equalsIgnoreCase(name)) {
                return i;
            }
        }
        return -1;
    }
}
