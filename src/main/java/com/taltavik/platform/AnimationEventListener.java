package com.taltavik.platform;

/**
 * Receives the animation callbacks of a SpineSkeleton. Each has a default, so a listener
 * overrides only the ones it needs: animationComplete and animationEvent pass on to
 * onAnimationComplete and onAnimationEvent, which do nothing.
 */
public interface AnimationEventListener {

    default void animationComplete(int animationId) {
        onAnimationComplete(animationId);
    }

    default void animationEvent(int animationId, float time, String value) {
        onAnimationEvent(animationId, time, value);
    }

    default void onAnimationComplete(int animationId) {
    }

    default void onAnimationEvent(int animationId, float time, String value) {
    }

    default void animationStateChanged(int oldAnimationId, int newAnimationId) {
    }
}
