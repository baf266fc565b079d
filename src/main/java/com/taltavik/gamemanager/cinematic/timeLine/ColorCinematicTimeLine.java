/*
 * Animates an entity's bounding-box RGBA color toward the current key frame, either by closing a
 * share of the remaining gap on each call (mode 0) or by setting it exactly on the key frame's
 * trigger tick (mode 1).
 */
package com.taltavik.gamemanager.cinematic.timeLine;

import com.taltavik.gamemanager.Entity;

public class ColorCinematicTimeLine extends CinematicTimeLine {

    public ColorCinematicTimeLine() {
        timelineType = TimeLineType.COLOR;
    }

    @Override
    public void applyKeyFrame(Entity entity, int counter) {
        switch (mode) {
            // Each channel moves by the remaining difference divided by the frames left: red 0.2
            // heading to 1.0, with frameNumber 10 at counter 6, gains 0.8 / 4 = 0.2. When this is
            // called once per counter value, the gap is closed at counter frameNumber - 1.
            case 0: {
                float redOld = entity.boundingBox.r;
                float greenOld = entity.boundingBox.g;
                float blueOld = entity.boundingBox.b;
                float alphaOld = entity.boundingBox.a;

                float red = (currentKeyFrame.red - redOld) / Math.abs(currentKeyFrame.frameNumber - counter);
                float green = (currentKeyFrame.green - greenOld) / Math.abs(currentKeyFrame.frameNumber - counter);
                float blue = (currentKeyFrame.blue - blueOld) / Math.abs(currentKeyFrame.frameNumber - counter);
                float alpha = (currentKeyFrame.alpha - alphaOld) / Math.abs(currentKeyFrame.frameNumber - counter);
                entity.boundingBox.r = entity.boundingBox.r + red;
                entity.boundingBox.g = entity.boundingBox.g + green;
                entity.boundingBox.b = entity.boundingBox.b + blue;
                entity.boundingBox.a = entity.boundingBox.a + alpha;
                break;

            }
            // Mode values other than 0 and 1 leave the color unchanged.
            case 1: {
                if (counter == currentKeyFrame.frameNumber - 1) {
                    entity.boundingBox.r = currentKeyFrame.red;
                    entity.boundingBox.g = currentKeyFrame.green;
                    entity.boundingBox.b = currentKeyFrame.blue;
                    entity.boundingBox.a = currentKeyFrame.alpha;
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
