package com.taltavik.newgameproject.menu;

/**
 * Rank 0 to 10 of a cleared level: one point per 10% accuracy, two points off per death.
 */
public class InGameRankCalculater {
    public static final String[] RANK_KEYS = {"victory", "victory", "victory"};
    public static int lastRank;

    public static int calculateRank(int deaths, int accuracy) {
        int rank = accuracy / 10 - deaths * 2;
        lastRank = Math.max(0, Math.min(10, rank));
        return lastRank;
    }

    public static String getRankKey(int rank) {
        return RANK_KEYS[Math.max(0, Math.min(RANK_KEYS.length - 1, rank))];
    }

    public static void reset() {
        lastRank = 0;
    }
}
