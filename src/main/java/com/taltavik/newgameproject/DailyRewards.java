package com.taltavik.newgameproject;

/**
 * Whether the menu opens with the daily reward screen; off unless a build turns it on.
 */
public class DailyRewards {

    public static boolean enabled;
}
