package com.taltavik.newgameproject.player;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.ParticleFX;
import com.taltavik.newgameproject.VFXData;
import com.taltavik.platform.SpineSkeleton;

import e.c.a.e_2;

public class PowerUpAnimation extends Entity {

    public final e_2 fireBone;
    public final e_2 bulletBone;
    public ParticleFX particles;

    public PowerUpAnimation(SkeletonResources skeletonResources) {
        animation = new SkeletonAnimation(this, skeletonResources);
        // The fire effect data is parsed only when the "fire" lookup returns non-null.
        fireBone = animation.spineSkeleton.skeleton.b("fire");
        if (fireBone != null) {
            VFXData.parseDefault("timelineFX/charge/fireGunDeco");
        }
        bulletBone = animation.spineSkeleton.skeleton.b("bullet");

    }


    public int getAnimId() {
        return animation.frameIndex;
    }

    public void playAnim(int animId, boolean isHandHolding) {
        // -1 is the value the player states pass for idle and loop animations, and 1 for start and
        // jump animations.
        animation.play(animId, false, isHandHolding?-1:1);
    }

    public void setFacingLeft(boolean b) {
        animation.spineSkeleton.skeletonUpdateEnabled = b;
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
        // Particles are reset, stopped and released at the next postUpdate, so they last at most
        // one update.
        if(particles != null){
            particles.reset();
            particles.stopTimeline();
            particles = null;
        }

    }

    @Override
    public void drawBody(e.b.a.u.s.e_2 g, Point offset) {
        SpineSkeleton.drawAtPoint(g, animation.spineSkeleton.skeleton, offset);
    }

    @Override
    public void onReset() {

    }
}
