package com.taltavik.riextensions.gpgs;

import com.taltavik.riextensions.utilities.Debug;

/**
 * Google Play Games sign-in, leaderboards and achievements. Play Games services are not part of
 * this build, so sign-in answers as on a device without them and scores and achievements are not
 * sent.
 */
public class GPGS {
    /**
     * Sign-in status as Play Games reports it; Game stops auto-connecting on this one.
     */
    public static final int SIGN_IN_FAILED = 3;

    public static void initialize() {
        Debug.log("GPGS: Play Games services unavailable");
    }

    public static int connect() {
        return SIGN_IN_FAILED;
    }

    public static void submitScore(String leaderboardId, int score) {
        Debug.log("GPGS: not signed in, score " + score + " for " + leaderboardId + " not sent");
    }

    public static void unlockAchievement(String achievementId) {
        Debug.log("GPGS: not signed in, achievement " + achievementId + " not sent");
    }
}
