package com.taltavik.platform.inputmapping;

import com.badlogic.gdx.Input;

/**
 * Maps keyboard keys to the game's key codes (those KeyboardController reads) and names the key
 * and pad binding of each action. Screens that take input as menus switch it on (level clear, game
 * over, revive, quick shop, the map), a level's load and the return to play switch it off; while
 * it is on, the keys of play's other actions do not reach the game.
 */
public class InputToGameMapper {

    /** For each action: keyboard key, pad binding, game key code. */
    private static final Object[][] BINDINGS = {
            {AG2Action.UP, Input.Keys.UP, "DPAD_UP,LEFT_Y", 114},
            {AG2Action.DOWN, Input.Keys.DOWN, "DPAD_DOWN,LEFT_Y", 115},
            {AG2Action.LEFT, Input.Keys.LEFT, "DPAD_LEFT,LEFT_X", 116},
            {AG2Action.RIGHT, Input.Keys.RIGHT, "DPAD_RIGHT,LEFT_X", 117},
            {AG2Action.SHOOT, Input.Keys.ENTER, "RT", 150},
            {AG2Action.CHARGE_GUN, Input.Keys.C, "LT", 125},
            {AG2Action.JUMP, Input.Keys.SPACE, "A", 176},
            {AG2Action.THROW, Input.Keys.G, "B", 155},
            {AG2Action.CYCLE_GUNS, Input.Keys.TAB, "Y", 175},
            {AG2Action.SELECT_GUN_1, Input.Keys.NUM_1, "LB", 104},
            {AG2Action.SELECT_GUN_2, Input.Keys.NUM_2, "RB", 105},
            {AG2Action.SELECT_GUN_3, Input.Keys.NUM_3, "X", 106},
            {AG2Action.STOP_PLAYER, Input.Keys.X, "R3", 179},
            {AG2Action.PAUSE, Input.Keys.ESCAPE, "START", 131},
    };

    private static boolean menuActive;

    public static void setEnabled(boolean enabled) {
        setMenuActive(enabled);
    }

    public static void setActive(boolean active) {
        setEnabled(active);
    }

    public static void setInputEnabled(boolean enabled) {
        setEnabled(enabled);
    }

    public static void setMenuActive(boolean active) {
        menuActive = active;
    }

    public static void setMenuInputEnabled(boolean enabled) {
        setMenuActive(enabled);
    }

    /** The game's code for a libGDX key: the bound code, the key itself when unbound, -1 when blocked. */
    public int toGameKey(int keycode) {
        for (Object[] binding : BINDINGS) {
            if ((Integer) binding[1] == keycode) {
                AG2Action action = (AG2Action) binding[0];
                boolean menuKey = action.ordinal() <= AG2Action.SHOOT.ordinal() || action == AG2Action.PAUSE;
                return menuActive && !menuKey ? -1 : (Integer) binding[3];
            }
        }
        return keycode;
    }

    public String getKeyboardKey(AG2Action action) {
        return Input.Keys.toString((Integer) binding(action)[1]);
    }

    public String getXboxKey(AG2Action action) {
        return (String) binding(action)[2];
    }

    private static Object[] binding(AG2Action action) {
        for (Object[] binding : BINDINGS) {
            if (binding[0] == action) {
                return binding;
            }
        }
        return null;
    }
}
