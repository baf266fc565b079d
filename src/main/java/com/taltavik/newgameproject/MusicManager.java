/*
 * Holds one static music track and drives volume fades from a per-frame update call. Each fade
 * request sets a target volume, a fade speed and a pending action code. update steps the volume
 * toward the target with Utility.approach; once the volume lands exactly on the target,
 * processPendingAction runs the action, for example stopping the track or swapping in a queued
 * one, then clears the code and restores the default speed. The remaining methods load, play,
 * pause or dispose the current track directly.
 */
package com.taltavik.newgameproject;

import com.taltavik.gamemanager.Utility;
import com.taltavik.platform.Music;

public class MusicManager {

    public static Music music;
    public static float fadeTargetVolume;
    public static boolean isFading = false;

    public static float queuedVolume;
    public static String queuedPath;
    public static int queuedLoops;
    public static float volume;//currently playing music volume
    /**
     * Holds one of the action codes below. The value -999 matches none of them, so
     * processPendingAction then only resets state.
     */
    public static int pendingAction;
    static final int FADE_OUT_ACTION = 1000;
    static final int PAUSE_ACTION = 1001;
    static final int STOP_ACTION = 1002;
    static final int PLAY_ACTION = 1003;
    static final int QUEUE_MUSIC_ACTION = 1004;
    /**
     * Volume step used by update. fadeOutAtSpeed changes it, and processPendingAction sets it back
     * to 0.01 when each fade ends.
     */
    public static float fadeSpeed = 0.01f;

    public static boolean isPlaying() {
        try {
            if (music != null) return music.isPlaying();
        } catch (Exception e) {
            if (Game.isDebugLogging) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public static void playForMode(int mode) {
        release();
        unloadMusic();
        // Only mode 1 loads a track, the menu music at 0.6, looping. It is not started here, and
        // every other mode ends with no track loaded.
        if (mode == 1) {
            music = MusicManager.createMenuMusic();
        }
    }

    public static void loadPaused(float volume, String path, int loops) {
        unloadMusic();
        music = createMusic(volume, path, loops);
        playCurrent();
    }

    public static void playFadeIn(float volume, String path, int loops) {//creates a new Music and fades it in
        unloadMusic();
        music = createMusic(volume, path, loops);
        fadeIn();
    }

    public static void deallocate() {
        pendingAction = -999;
        unloadMusic();
        fadeTargetVolume = 1.0f;
        isFading = false;
        queuedVolume = 1.0f;
        queuedPath = null;
        queuedLoops = -1;
        fadeSpeed = 0.01f;
    }

    public static Music createMusic(float volume, String path, int loops) {
        // Recorded so that restoreVolume can return to this level after a fade or setVolume has
        // changed it.
        MusicManager.volume = volume;
        return new Music(volume, path, loops);
    }

    public static Music createMenuMusic() {
        volume = 0.6f;
        return new Music(0.6f, "audio/music/menuMusic/menuMusic.ogg", -1);
    }

    public static void processPendingAction() {

        switch (pendingAction) {
            case FADE_OUT_ACTION:
                release();
                break;
            case STOP_ACTION:
                stop();
                break;

            case QUEUE_MUSIC_ACTION:
                // The queued track replaces the faded-out one and starts a new fade from zero up
                // to its base volume. The reset of pendingAction below still runs afterwards, so
                // that new fade finishes with no action.
                playFadeIn(queuedVolume, queuedPath, queuedLoops);
                queuedVolume = -1;
                queuedPath = null;
                queuedLoops = -1;
                break;

        }
        fadeSpeed = 0.01f;
        pendingAction = -999;
    }


    public static void stop() {
        if (music != null) {
            music.stop();
        }
    }

    public static void fadeOutThenStop() {
        fadeTargetVolume = 0;
        pendingAction = STOP_ACTION;
        isFading = true;
    }

    public static void playCurrent() {
        if (music != null) {
            music.play();
        }
    }

    public static void fadeIn() {//Fades in the current music
        // Requires a loaded track; the fade starts at zero volume and rises to the track's base
        // volume.
        music.setVolume(0);
        fadeTargetVolume = music.getBaseVolume();
        pendingAction = PLAY_ACTION;
        music.play();
        isFading = true;
    }

    public static void restoreVolume() {
        if (music != null) {
            music.setVolume(MusicManager.volume);
        }
    }

    /**
     * Applies the music setting the player just toggled: off pauses the current track, on plays it
     * again.
     */
    public static void onMusicSettingChanged() {
        if (com.taltavik.newgameproject.player.PlayerProfile.isMusicEnabled()) {
            playCurrent();
        } else {
            pauseCurrent();
        }
    }

    public static void pauseCurrent() {
        if (music != null) {
            music.pause();
        }
    }

    public static void fadeOutThenPause() {
        if (music == null) return;
        music.setVolume(0);
        fadeTargetVolume = music.getBaseVolume();
        pendingAction = PAUSE_ACTION;
        isFading = true;
        playCurrent();
    }

    public static void setVolume(float volume) {
        if (music != null) {
            music.setVolume(volume);
        }
    }

    public static void queueMusic(float volume, String path, int loops) {
        fadeTargetVolume = 0;
        // The current track fades to silence first, and the new track is only created in
        // processPendingAction once the volume reaches zero.
        pendingAction = QUEUE_MUSIC_ACTION;
        isFading = true;
        queuedVolume = volume;
        queuedPath = path;
        queuedLoops = loops;
    }

    public static void release() {
        if (music != null) music.dispose();
    }

    public static void fadeOut() {
        fadeOutAtSpeed(0.01f);
    }

    public static void fadeOutAtSpeed(float speed) {
        fadeTargetVolume = 0;
        pendingAction = FADE_OUT_ACTION;
        isFading = true;
        fadeSpeed = speed;
    }

    public static void unloadMusic() {
        if (music == null) return;
        try {
            MusicManager.music.dispose();
            MusicManager.music = null;
        } catch (Exception e) {
            if (Game.isDebugLogging) {
                e.printStackTrace();
            }
        }
    }


    public static void update() {
        if (isFading) {
            if (music != null) {
                music.setVolume(Utility.approach(music.getVolume(), fadeTargetVolume, fadeSpeed));
                // Only exact equality ends the fade, so the step from Utility.approach has to land
                // on the target. Until then isFading stays true and the pending action waits.
                if (music.getVolume() == fadeTargetVolume) {
                    isFading = false;
                    processPendingAction();
                }
            }
        }
    }
}
