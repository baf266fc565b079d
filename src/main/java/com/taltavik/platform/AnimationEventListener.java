package com.taltavik.platform;

/**
 * Receives the animation callbacks of a SpineSkeleton. Each has an empty default, so a listener
 * overrides only the ones it needs.
 */
public interface AnimationEventListener {

    default void animationComplete(int animationId) {
    }

    default void animationEvent(int animationId, float time, String value) {
    }

    default void animationStateChanged(int oldAnimationId, int newAnimationId) {
    }
}
