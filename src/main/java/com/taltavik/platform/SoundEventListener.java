package com.taltavik.platform;

/**
 * Told by Sound when one of its instances is released.
 */
public interface SoundEventListener {

    void onSoundEnd();
}
