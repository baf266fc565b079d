/*
 * Drives an entity's scale from key frames. Mode 0 closes a share of the remaining gap on each
 * call, mode 1 sets the key frame value on its trigger tick, and mode 2 interpolates between the
 * previous and current key frames using per-axis control points. Each mode passes the sign of the
 * key frame's scaleX to entity.onChangeState.
 */
package com.taltavik.gamemanager.cinematic.timeLine;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Utility;

public class ScaleCinematicTimeLine extends CinematicTimeLine {

    public ScaleCinematicTimeLine() {
        timelineType = TimeLineType.SCALE;
    }

    @Override
    public void applyKeyFrame(Entity entity, int counter) {
        switch (mode) {
            case 0: {
                float scaleXOld = entity.getScaleX();
                float scaleYOld = entity.getScaleY();

                // Gap between magnitudes divided by the frames left: going from 1.0 to -2.0 with 4
                // frames left steps by (2 - 1) / 4 = 0.25, while the sign change goes through
                // onChangeState.
                float scaleX = (Math.abs(currentKeyFrame.scaleX) - Math.abs(scaleXOld)) / Math.abs(currentKeyFrame.frameNumber - counter);
                float scaleY = (Math.abs(currentKeyFrame.scaleY) - Math.abs(scaleYOld)) / Math.abs(currentKeyFrame.frameNumber - counter);

                entity.onChangeState(Utility.sign(currentKeyFrame.scaleX));
                entity.setScale(Math.abs(scaleXOld + scaleX), Math.abs(scaleYOld + scaleY));
                break;
            }
            case 1: {
                if (counter == currentKeyFrame.frameNumber - 1) {
                    entity.onChangeState(Utility.sign(currentKeyFrame.scaleX));
                    entity.setScale(Math.abs(currentKeyFrame.scaleX), Math.abs(currentKeyFrame.scaleY));
                }
                break;
            }
            case 2: {
                // Needs a previous key frame at a different frame, so the divisor in t is never
                // zero.
                if (previousKeyFrame != null && (previousKeyFrame.frameNumber != currentKeyFrame.frameNumber)) {
                    float x;
                    float y;
                    // t is the fraction of the way between the two key frames: previous at 10,
                    // current at 20 and counter 15 give 0.5.
                    float t = (float) (counter - previousKeyFrame.frameNumber) / (currentKeyFrame.frameNumber - previousKeyFrame.frameNumber);

                    // Row 0 of points serves X and row 1 serves Y; the previous frame supplies
                    // entries 2 and 3, and the current frame supplies entries 0 and 1. Subtracting
                    // position here and adding it back in setScale cancels out.
                    x = interpolate(t, previousKeyFrame.frameNumber, previousKeyFrame.scaleX,
                            previousKeyFrame.points[0][2], previousKeyFrame.points[0][3],
                            currentKeyFrame.points[0][0], currentKeyFrame.points[0][1],
                            currentKeyFrame.frameNumber, currentKeyFrame.scaleX) - entity.position.x;
                    y = interpolate(t, previousKeyFrame.frameNumber, previousKeyFrame.scaleY,
                            previousKeyFrame.points[1][2], previousKeyFrame.points[1][3],
                            currentKeyFrame.points[1][0], currentKeyFrame.points[1][1],
                            currentKeyFrame.frameNumber, currentKeyFrame.scaleY) - entity.position.y;
                    entity.onChangeState(Utility.sign(currentKeyFrame.scaleX));
                    entity.setScale(entity.position.x + x, entity.position.y+y);
                }
                break;
            }
        }
    }

    @Override
    public void selectFirstKeyFrame() {
        currentKeyFrame = keyFrames[0];
    }

}
