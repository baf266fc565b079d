package com.taltavik.newgameproject;

/**
 * One trail template from jsonFiles/trailTemplates.json: the animation state, whether it is drawn
 * additively, and the min/max range of each value Trail samples when it makes a trail from it.
 */
public class TrailJsonData {
    public int state;
    public boolean additive;
    public float intervalMin, intervalMax;
    public float gravityMin, gravityMax;
    public float maxVelocityMin, maxVelocityMax;
    public int noOfTrailsMin, noOfTrailsMax;
    public float horizontalSpeedMin, horizontalSpeedMax;
    public float upwardVelocityMin, upwardVelocityMax;
    public float scaleMin, scaleMax;
    public int noOfParticlesMin, noOfParticlesMax;
    public int animationTimeMin, animationTimeMax;
}
