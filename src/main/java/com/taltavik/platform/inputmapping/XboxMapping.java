package com.taltavik.platform.inputmapping;

/**
 * The axes of an Xbox pad; their codes follow the 15 button codes of XboxConstants.
 */
public class XboxMapping {

    public enum AxisInput {
        LEFT_X, LEFT_Y, RIGHT_X, RIGHT_Y, LT, RT;

        /** The axis's code, or -1 for an unknown name. */
        public static int getCode(String name) {
            for (AxisInput axis : values()) {
                if (axis.name().equalsIgnoreCase(name)) {
                    return 15 + axis.ordinal();
                }
            }
            return -1;
        }
    }
}
