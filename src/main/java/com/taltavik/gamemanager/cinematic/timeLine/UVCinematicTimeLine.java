/*
 * Animates the texture coordinates of an entity's polygon faces toward the current key frame,
 * either by closing a share of the remaining gap on each call (mode 0) or by setting them on the
 * trigger tick (mode 1). The key frame's faces are read with the same slot and data offsets as the
 * entity's, so both must have the same shape.
 */
package com.taltavik.gamemanager.cinematic.timeLine;

import com.taltavik.debug.GameError;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.PolygonFace;

public class UVCinematicTimeLine extends CinematicTimeLine {

    public UVCinematicTimeLine() {
        timelineType = TimeLineType.UV;
    }

    @Override
    public void applyKeyFrame(Entity entity, int counter) {
        int slotNumber, segmentNumber;
        PolygonFace[] faces = entity.getFaces();
        // Without faces nothing is animated; the error is reported and the call ends.
        if ( faces == null ) {
            GameError.report("FACES NOT FOUND FOR actor " + entity.name);
            return;
        }
        // Skeleton speed times timeline time scale; it multiplies the mode 0 step.
        float gtimescale =  entity.skeletonSpeed * entity.timeLineManager.timeScale ;

        // iterate through the faces
        for (slotNumber = 0; slotNumber < faces.length; slotNumber++) {
            // iterate through the vertices, five values each; u and v sit at offsets 3 and 4
            for (segmentNumber = 0; segmentNumber < faces[slotNumber].data.length; segmentNumber += 5) {
                float u;
                float v;
                switch (mode) {
                    case 0: {
                        u = faces[slotNumber].data[segmentNumber + 3];
                        v = faces[slotNumber].data[segmentNumber + 4];
                        // Remaining gap over the frames left: u 0.2 heading to 0.6 with 4 frames
                        // left steps by 0.1 before time scaling.
                        float deltaU = (currentKeyFrame.faces[slotNumber].data[segmentNumber + 3] - u) / Math.abs(currentKeyFrame.frameNumber - counter);
                        float deltaV = (currentKeyFrame.faces[slotNumber].data[segmentNumber + 4] - v) / Math.abs(currentKeyFrame.frameNumber - counter);
                        // At counter -1 or 1800 the step is applied without gtimescale.
                        if (counter != -1 && counter != 1800) {
                            deltaU *= gtimescale;

                            deltaV *= gtimescale;
                        }
                        faces[slotNumber].setUV(segmentNumber, u + deltaU, v + deltaV);
                        break;
                    }
                    case 1: {
                        if (counter == currentKeyFrame.frameNumber - 1) {
                            // An enabled entity takes only U from the key frame and keeps its own
                            // V; a disabled one takes both.
                            if ( entity.isEnabled )
                                faces[slotNumber].setUV(segmentNumber, currentKeyFrame.faces[slotNumber].data[segmentNumber + 3], faces[slotNumber].data[segmentNumber + 4]);
                            else
                                faces[slotNumber].setUV(segmentNumber, currentKeyFrame.faces[slotNumber].data[segmentNumber + 3] , currentKeyFrame.faces[slotNumber].data[segmentNumber + 4]);
                        }
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void selectFirstKeyFrame() {
        currentKeyFrame = keyFrames[0];
    }

}
