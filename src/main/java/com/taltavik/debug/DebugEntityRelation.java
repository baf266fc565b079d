package com.taltavik.debug;

/**
 * Key state of the entity editor's properties key (44), like Debug.grabKeyEnabled and
 * Debug.tintKeyEnabled.
 */
public class DebugEntityRelation {
    public static boolean propertiesKeyEnabled;
}
