package com.taltavik.platform;

/**
 * Told by Music when its track completes.
 */
public interface MusicEventListener {

    void onComplete();
}
