package com.taltavik.platform;

import com.taltavik.newgameproject.VFXData;

/**
 * What a Spine event does, kept by event time in SkeletonResources.eventData: a sound to play or
 * stop, a slow motion to start, or a VFX to spawn on a bone or stop.
 */
public class SpineEventData {

    public enum Command {
        PLAY_SOUND, STOP_SOUND, START_SLOW_MOTION, SPAWN_VFX, STOP_VFX
    }

    public Command command;

    /** PLAY_SOUND / STOP_SOUND; loops -1 plays the sound looping. */
    public int soundId;
    public float volume;
    public int loops;

    /** START_SLOW_MOTION: target player speed, target time scale, seconds to reach them. */
    public float value;
    public float duration;
    public float ease;

    /**
     * SPAWN_VFX / STOP_VFX: the effect, where it goes, and its angle (angle, or the bone's world
     * rotation with useBoneAngle, turned 180 degrees with addFlipAngle on an unflipped skeleton).
     */
    public String eventName;
    public String boneName;
    public String slotName;
    public int zOrderOffset;
    public int index;
    public VFXData vfxData;
    public int trailData;
    public float angle;
    public boolean useBoneAngle;
    public boolean addFlipAngle;
    public boolean setParticleAngle;
}
