package com.taltavik.platform.inputmapping;

/**
 * The actions the player's input maps to.
 */
public enum AG2Action {
    UP, DOWN, LEFT, RIGHT, SHOOT, JUMP, CHARGE_GUN, THROW, CYCLE_GUNS, SELECT_GUN_1, SELECT_GUN_2, SELECT_GUN_3, STOP_PLAYER, PAUSE;

    /** The action named, in any case; null for an unknown name. */
    public static AG2Action parse(String name) {
        for (AG2Action action : values()) {
            if (action.name().equalsIgnoreCase(name.trim())) {
                return action;
            }
        }
        return null;
    }
}
