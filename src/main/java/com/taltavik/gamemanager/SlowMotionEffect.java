/*
 * Game object that follows a target while playing a slow-motion skeleton with start, loop and end
 * animations. A Timer built with 4.0 is checked in update; when it fires, playEndSequence swaps
 * sound 383 for 384 and plays the end animation. triggerEnd plays the end animation and stops the
 * timer and sound 383 early. While busy, update copies the target's position and paint posts a
 * reused DebugEntry with the remaining time to DebugOverlay.
 */
package com.taltavik.gamemanager;

import app.util.StringIds;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.newgameproject.SoundManager;

public class SlowMotionEffect extends GameObject {
    public GameObject target;
    public int startAnim;
    public int loopAnim;
    public int endAnim;
    public Timer timer;
    public DebugEntry info;
    public boolean busy;
    public boolean finishing;

    public SlowMotionEffect(GameObject target) {
        // The asset load runs before GameAssets.slowMoAnim is read for the SkeletonAnimation
        // below, and setTarget runs before that as well.
        GameAssets.loadSlowMoAnim();
        setTarget(target);
        animation = new SkeletonAnimation(this, GameAssets.slowMoAnim);
        startAnim = StringIds.getId("start");
        loopAnim = StringIds.getId("loop");
        endAnim = StringIds.getId("end");
        timer = new Timer(4.0f);
        info = new DebugEntry();

    }

    public void triggerEnd(boolean isActivation) {
        if (busy)
            return;
        finishing = isActivation;
        animation.playAnimation(endAnim, false, 1);
        timer.stop();
        SoundManager.stopSound(383);

    }

    public void playEndSequence() {
        SoundManager.stopSound(383);
        SoundManager.playSound(384, false);
        finishing = true;
        animation.playAnimation(endAnim, false, 1);
        animation.skeleton.refresh();
    }


    @Override
    public void paint(PolygonSpriteBatch g, Vector22 point) {
        if (busy) {
            info.text = "slowMo: " + MathUtil.round(timer.getDuration() - timer.getElapsed(), 2);
            info.animation = this.animation;
            // The text shows only while the start or loop animation is current, so it is hidden
            // during the end animation. The entry is re-added every paint because DebugOverlay
            // removes entries after drawing them.
            info.visible = this.animation.startFrame == startAnim || this.animation.startFrame == loopAnim;
            if (DebugOverlay.instance != null)
                DebugOverlay.instance.addEntry(info);
        }
    }

    @Override
    public boolean shouldUpdateObject(Rect cam) {
        return true;
    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect cam) {
        return true;
    }

    @Override
    public void update() {
        if (timer.update()) {
            playEndSequence();
            timer.stop();
        }
        if (busy) {
            // The target's position is copied before the bone update, so the skeleton is placed at
            // the target's current spot.
            position.set(target.position);
            animation.updateBone();
        }

    }

    @Override
    public void onSwitchEvent(Switch_v2 s, String varName, String val) {

    }

    @Override
    public void onSwitchEvent(Switch_v2 s, String var, float val) {
        switch (var) {
            case "drawOrder":
                position.z = val;
                drawOrder = val;
                break;
        }
    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void resetEntity() {

    }

    @Override
    public void animationEvent(int trackIndex, float loopCount, String binding) {

    }

    @Override
    public void animationStateComplete(int trackIndex) {
        if (trackIndex == startAnim) {
            busy = false;
        } else if (trackIndex == endAnim) {
            busy = false;
        }
    }

    public void setTarget(GameObject object) {
        target = object;
    }
}
