/*
 * Stores the rank table in a static array and reads it with 1-based levels, so level 1 is
 * ranks[0]. A level of 0 or one above the array length throws ArrayIndexOutOfBoundsException.
 * After clearRanks sets the array to null, every accessor throws NullPointerException until the
 * array is filled again.
 */
package com.taltavik.newgameproject.player;

import com.taltavik.platform.DictionaryKeyValue;

public class PlayerRankInfo {

    public static Rank[] ranks;

    public static void updateRanks() {

    }

    public static int getRankCount() {
        return ranks.length;
    }

    public static String getRankName(int level) {
        return ranks[level-1].name;
    }

    public static DictionaryKeyValue<String, String> getRankRewards(int level) {
        return ranks[level-1].rewards;
    }

    public static String[] getRankItems(int level) {
        return ranks[level-1].items;
    }

    public static float getRankScore(int level) {
        return ranks[level-1].score;
    }

    public static class Rank {
        public int id;
        public String name;
        public float score;
        public String[] items;
        public DictionaryKeyValue<String, String> rewards;

        public String toString() {
            return id + " " + name + " " + score;
        }
    }

    public static void clearRanks() {
        ranks = null;
    }

}
