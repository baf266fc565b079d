package com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP;

/**
 * A background Spine animation for dynamic offers: its slot index (-1 for a named one) and the
 * animations it plays.
 */
public class BackgroundSpineAssets {
    public int index;
    public String[] animations;
}
