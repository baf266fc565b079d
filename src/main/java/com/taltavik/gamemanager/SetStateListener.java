package com.taltavik.gamemanager;

import com.esotericsoftware.spine.Animation;

/**
 * Told when a SpineSkeleton it listens to sets an animation or a mix.
 */
public interface SetStateListener {

    void onStateSet(int animIndex, boolean loop, int trackIndex);

    void onMix(Animation fromAnimation, Animation toAnimation, float duration);
}
