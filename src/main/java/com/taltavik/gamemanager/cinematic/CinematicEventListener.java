package com.taltavik.gamemanager.cinematic;

/**
 * Marks what a cinematic can drive as an actor.
 */
public interface CinematicEventListener {
}
