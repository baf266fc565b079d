/*
 * Permanence particle drawn from a bitmap that rotates about its own centre, with a vertical
 * correction when useCenterOrigin is set.
 */
package com.taltavik.gamemanager.permanence;

import com.taltavik.gamemanager.Point;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.LinkedList;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class SpinePermanenceParticle extends PermanenceParticle{

    private static LinkedList<SpinePermanenceParticle> shells = new LinkedList<>();

    @Override
    public void drawBody(PolygonSpriteBatch g, Point cameraPoint) {
        if(!useCenterOrigin) {
            if(sizeDirty || scaleDirty) {
                image.getWidth();
                getScaleX();
            }
            // Offsets by half the image size and rotates about that same half-size origin, then
            // adds yOffset.
            Bitmap.drawBitmap(g, image, position.x - cameraPoint.x - image.getWidth() / 2, position.y - cameraPoint.y - image.getHeight() / 2 + yOffset, image.getWidth() / 2, image.getHeight() / 2, rotation, getScaleX(), getScaleY());
        }
        else{
            if(sizeDirty || scaleDirty) {
                image.getHeight();
                getScaleX();
            }
            // Adds (h/2 - w/2) * scaleY to y; for a 60 by 100 image at scale 2 that is (50 - 30) *
            // 2 = 40.
            Bitmap.drawBitmap(g, image, position.x - cameraPoint.x - image.getWidth() / 2, position.y - cameraPoint.y - image.getHeight() / 2 + yOffset + ((image.getHeight() / 2) - (image.getWidth() / 2)) * getScaleY(), image.getWidth() / 2, image.getHeight() / 2, rotation, getScaleX(), getScaleY());
        }

    }

}
