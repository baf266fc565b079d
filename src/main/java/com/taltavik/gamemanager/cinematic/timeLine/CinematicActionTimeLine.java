/*
 * Forwards the current key frame's event name and arguments to entity.onCinematicEvent once, on
 * the tick where counter equals the key frame's frameNumber - 1.
 */
package com.taltavik.gamemanager.cinematic.timeLine;

import com.taltavik.gamemanager.Entity;

public class CinematicActionTimeLine extends CinematicTimeLine {

    public CinematicActionTimeLine() {
        timelineType = TimeLineType.ACTION;
    }

    @Override
    public void applyKeyFrame(Entity entity, int counter) {
        if (counter == currentKeyFrame.frameNumber - 1) {
            entity.onCinematicEvent(currentKeyFrame.eventName, currentKeyFrame.eventArgs);
        }
    }

    @Override
    public void selectFirstKeyFrame() {
        currentKeyFrame = keyFrames[0];
    }

}
