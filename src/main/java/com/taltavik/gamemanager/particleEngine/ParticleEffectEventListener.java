package com.taltavik.gamemanager.particleEngine;

/**
 * Told when a particle effect it listens to has finished (event ParticleEffect.EVENT_COMPLETE).
 */
public interface ParticleEffectEventListener {

    default void onParticleEffectEvent(int event, int value) {
    }
}
