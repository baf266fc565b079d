/*
 * Entity that draws a Spine skeleton for a power-up. At construction it looks up the "fire" and
 * "bullet" bones and parses the fire VFX data only when the fire bone exists. updateBody advances
 * the animation and drawBody draws the skeleton at the given offset. postUpdate resets and drops
 * any ParticleFX put in particles, so an assigned effect lasts at most until the next postUpdate.
 */
package com.taltavik.newgameproject.player;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.ParticleFX;
import com.taltavik.newgameproject.VFXData;
import com.taltavik.platform.SpineSkeleton;

import com.esotericsoftware.spine.Bone;

public class PowerUpAnimation extends Entity {

    public final Bone fireBone;
    public final Bone bulletBone;
    public ParticleFX particles;

    public PowerUpAnimation(SkeletonResources skeletonResources) {
        animation = new SkeletonAnimation(this, skeletonResources);
        // Spine's findBone returns null for a missing bone, so fireBone and bulletBone may be
        // null.
        fireBone = animation.spineSkeleton.skeleton.findBone("fire");
        if (fireBone != null) {
            VFXData.parseDefault("timelineFX/charge/fireGunDeco");
        }
        bulletBone = animation.spineSkeleton.skeleton.findBone("bullet");

    }


    public int getAnimId() {
        // This returns animation.frameIndex.
        return animation.frameIndex;
    }

    public void playAnim(int animId, boolean isHandHolding) {
        // Passes -1 when isHandHolding and 1 otherwise, the same values the player states pass for
        // looped and one-shot animations.
        animation.play(animId, false, isHandHolding?-1:1);
    }

    public void setFacingLeft(boolean b) {
        // This flips the whole skeleton on the X axis.
        animation.spineSkeleton.skeleton.setFlipX(b);
    }

    @Override
    public void handleEvent(int event) {

    }

    @Override
    public void handleAnimationEvent(int animationId, float frame, String eventName) {

    }

    @Override
    public void onTick() {

    }

    @Override
    public void updateBody() {
        animation.update();
    }

    @Override
    public void postUpdate() {
        if(particles != null){
            particles.reset();
            particles.stopTimeline();
            particles = null;
        }

    }

    @Override
    public void drawBody(com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch g, Point offset) {
        SpineSkeleton.drawAtPoint(g, animation.spineSkeleton.skeleton, offset);
    }

    @Override
    public void onReset() {

    }
}
