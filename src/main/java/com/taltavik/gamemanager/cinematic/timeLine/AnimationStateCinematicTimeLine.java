/*
 * Starts the current key frame's named animation, with its loop flag and track, on the entity's
 * game object when that key frame's tick comes.
 */
package com.taltavik.gamemanager.cinematic.timeLine;

import com.taltavik.gamemanager.Entity;

public class AnimationStateCinematicTimeLine extends CinematicTimeLine {

    public AnimationStateCinematicTimeLine() {
        timelineType = TimeLineType.ANIMATION;
    }

    @Override
    public void applyKeyFrame(Entity entity, int counter) {
        // Fires on one tick only: a key frame with frameNumber 10 triggers when counter is 9.
        if (counter == currentKeyFrame.frameNumber - 1)
            entity.gameObject.animation.setAnimation(currentKeyFrame.animationName, currentKeyFrame.loop, currentKeyFrame.track);
    }

    @Override
    public void selectFirstKeyFrame() {
        currentKeyFrame = keyFrames[0];
    }
}
