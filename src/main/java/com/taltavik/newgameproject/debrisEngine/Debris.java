/*
 * Keeps a static cache of debris images keyed by path and spawns pieces into the map's active
 * entity list. initialize must run before spawn, since spawn reads the images map without a null
 * check. Each piece then moves itself in updateBody and draws its image centred on its position.
 */
package com.taltavik.newgameproject.debrisEngine;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

/**
 * Pieces that break off a skeleton: the image of the slot each came from, thrown from the bone
 * with the BulletData's velocity (controlX, controlY), scale (endX, endY) and rotation (startY).
 * A piece falls, spins and is removed once it leaves objectRemoveRect. Images are loaded once.
 */
public class Debris {
    public static DictionaryKeyValue<String, Bitmap> images;

    public static void initialize() {
        // The cache is created only once, so repeated calls keep the images already loaded.
        if (images == null) images = new DictionaryKeyValue<>();
    }

    public static Piece spawn(String imagePath, BulletData data) {
        // A path missing from the cache is loaded once and stored, and later spawns with the same
        // path share that Bitmap.
        Bitmap image = images.get(imagePath);
        if (image == null) {
            image = new Bitmap(imagePath);
            images.put(imagePath, image);
        }
        Piece piece = new Piece(image, data);
        PolygonMap.getInstance().activeEntities.add(piece);
        return piece;
    }

    public static class Piece extends GameObject {
        public Bitmap image;
        public float spin;

        public Piece(Bitmap image, BulletData data) {
            super(651);
            this.image = image;
            // Position takes angle as x and startX as y, so these BulletData fields serve as the
            // spawn coordinates here.
            position.set(data.angle, data.startX);
            velocity.set(data.controlX, data.controlY);
            setScale(data.endX, data.endY);
            rotation = data.startY;
            // Spin follows horizontal speed: a piece thrown with velocity.x 2 turns by 6 per
            // update, and a negative x turns it the other way.
            spin = velocity.x * 3;
            zOrder = 100;
        }

        @Override
        public void updateBody() {
            // Gravity of 0.5 is added before moving, so a piece starting at velocity.y -5 rises
            // for nine updates and reaches zero vertical speed on the tenth.
            velocity.y += 0.5f;
            position.x += velocity.x;
            position.y += velocity.y;
            rotation += spin;
            if (!Utility.isEntityInRect(this, PolygonMap.objectRemoveRect)) setRemoved(true);
        }

        @Override
        public void drawBody(PolygonSpriteBatch g, Point cameraPoint) {
            // Subtracting half the image size centres the image on the piece's position rather
            // than placing its corner there.
            Bitmap.drawBitmap(g, image, position.x - cameraPoint.x - image.getWidth() / 2f, position.y - cameraPoint.y - image.getHeight() / 2f,
                    image.getWidth() / 2f, image.getHeight() / 2f, rotation, getScaleX(), getScaleY());
        }

        @Override
        public void updateLogic() {
        }

        @Override
        public boolean canInteractWith(GameObject other) {
            // Pieces never interact with other objects.
            return false;
        }

        @Override
        public void handleAnimationEvent(int event, float time, String value) {
        }

        @Override
        public void handleAnimationComplete(int animationId) {
        }

        @Override
        public void onTick() {
        }
    }
}
