package com.taltavik.newgameproject.shop;

/**
 * Clock texts for timers and recharge countdowns. Seconds are given as int, milliseconds as
 * long; a time already passed shows as zero.
 */
public class Time {

    /**
     * 75 gives "01:15", 3725 gives "1:02:05".
     */
    public static String format(int seconds) {
        seconds = Math.max(0, seconds);
        int hours = seconds / 3600;
        int minutes = seconds / 60 % 60;
        String text = twoDigits(minutes) + ":" + twoDigits(seconds % 60);
        return hours > 0 ? hours + ":" + text : text;
    }

    public static String format(long millis) {
        return format((int) toSeconds(millis));
    }

    public static String formatDuration(long millis) {
        return format(millis);
    }

    public static String formatSeconds(int seconds) {
        return format(seconds);
    }

    public static String formatTime(int seconds) {
        return format(seconds);
    }

    /**
     * 150 gives "2 min 30 sec", 45 gives "45 sec".
     */
    public static String getTimeString(int seconds) {
        int minutes = seconds / 60;
        return minutes > 0 ? minutes + " min " + seconds % 60 + " sec" : seconds + " sec";
    }

    public static long toSeconds(long millis) {
        return Math.max(0, millis) / 1000;
    }

    private static String twoDigits(int value) {
        return value < 10 ? "0" + value : "" + value;
    }
}
