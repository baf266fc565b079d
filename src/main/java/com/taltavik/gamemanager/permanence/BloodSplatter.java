/*
 * Pooled blood decal that settles on the nearest collision surface near its spawn point and stays
 * there until it leaves the paint rectangle or the pool runs low. spawnSplatter takes an instance
 * from the shared PermanenceParticle pool, gives it a random bitmap and registers it in the map's
 * entity list. setup then snaps it onto a collider and tilts it to match. Live splatters are
 * tracked oldest first in a static list, so the oldest one can be recycled.
 */
package com.taltavik.gamemanager.permanence;

import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.LinkedList;
import com.taltavik.platform.PlatformService;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class BloodSplatter extends PermanenceParticle {

    public static LinkedList<BloodSplatter> splatters = new LinkedList<>();
    public static Bitmap[] bitmaps;

    public static void spawnSplatter(float x, float y, float scale) {
        // The pool gives null when it is exhausted; the spawn is then logged and skipped.
        BloodSplatter particle = (BloodSplatter) pool.obtain(BloodSplatter.class);
        if (particle == null) {
            Bullet.logEmptyPool("BloodSplatter");
            return;
        }

        int randomIndex = PlatformService.randomIntBelow(bitmaps.length);
        particle.initSplatter(bitmaps[randomIndex], x, y, scale);
        EntityCreatorAlphaGuns2.addElementEntityList(PolygonMap.getInstance(), particle, particle.name);
    }

    @Override
    public void updateBody() {
    }

    @Override
    public void setup(Bitmap br, float fadeInDelayGiven, float fadeInTime, float fadeOutTime, float xx, float yy,
                      float addR, float addG, float addB, float alpha, float speedX, float speedY) {

        super.setup(br, fadeInDelayGiven, fadeInTime, fadeOutTime, xx, yy, addR, addG, addB, alpha, speedX, speedY);
        splatters.add(this);
        // When at most one pooled splatter is left, the oldest live one is marked removed so that
        // the pool keeps a spare.
        if (PermanenceParticle.pool.getAvailableCount(BloodSplatter.class) <= 1) {
            BloodSplatter smBlood = splatters.getFirst();
            smBlood.setRemoved(true);
            splatters.remove(smBlood);
        }

        // Probes y, y+10 and so on up to y+100 for a collider, using the FLAG_IGNORE_ENEMY mask;
        // at y+110 the splatter is discarded instead.
        CollisionPoly p = PolygonMap.getInstance().findColliderAtWithMask(xx, yy, CollisionPoly.FLAG_IGNORE_ENEMY);
        float tempYPos = yy;
        while (p == null) {
            tempYPos += 10;
            if (tempYPos - yy > 100) {
                setRemoved(true);
                splatters.remove(this);
                return;
            }
            p = PolygonMap.getInstance().findColliderAtWithMask(xx, tempYPos, CollisionPoly.FLAG_IGNORE_ENEMY);
        }
        // Results are read in pairs: the even entry is compared with the spawn y, and the entry
        // after it, negated, becomes the rotation. The pair whose even entry is closest to yy
        // wins, and on a tie the earlier pair is kept.
        float[] xy = p.intersectionsAlongX(xx);
        float intersectDistance = Math.abs(yy - xy[0]);
        int index = 0;

        for (int i = 2; i < xy.length; i += 2) {
            float temp = Math.abs(yy - xy[i]);
            if (temp < intersectDistance) {
                intersectDistance = temp;
                index = i;
            }
        }
        float f_y = xy[index + 1];
        // Offsets the landing y by a random amount from randomIntBelow(9).
        this.position.y = (xy[index] - PlatformService.randomIntBelow(9));
        this.rotation = -f_y;
    }

    public final void initSplatter(Bitmap bitmap, float xx, float yy, float ms) {

        // Fixed settings: no fade-in delay, 0.4 fade in and 0.4 fade out, white tint and full
        // alpha.
        float fadeInDelayGiven = 0;
        float fadeInTime = 0.4f;
        float fadeOutTime = 0.4f;
        float addR = 1;
        float addG = 1;
        float addB = 1;
        float alpha = 1;
        float speedX = 1;
        float speedY = 1;
        setup(bitmap, fadeInDelayGiven, fadeInTime, fadeOutTime, xx, yy, addR, addG, addB, alpha, speedX, ms);
    }


    @Override
    public void drawBody(PolygonSpriteBatch g, Point cameraPoint) {
        // Centres the scaled image on position, shifted by the camera.
        Bitmap.drawBitmap(g, image, position.x - (image.getWidth() * getScaleX()) / 2.0f - cameraPoint.x, position.y - (image.getHeight() * getScaleY()) / 2.0f - cameraPoint.y, 0, 0, rotation, getScaleX(), getScaleY());
    }

    @Override
    public void recycleIfOutside() {
        // Once outside the paint rectangle, the splatter is marked removed and dropped from the
        // list so it is no longer a candidate for oldest-first recycling.
        if (!Utility.isEntityInRect(this, PolygonMap.paintRect)) {
            this.setRemoved(true);
            splatters.remove(this);
        }
    }

    public static void clearStatics() {
        splatters = new LinkedList<>();
        disposeBitmaps();
    }

    /**
     * Does nothing when bitmaps is null. Disposes only entries that still hold a texture and nulls
     * every slot, so a second call disposes nothing.
     */
    public static void disposeBitmaps(){
        for (int i = 0; bitmaps!=null && i < bitmaps.length; i++) {
            if(bitmaps[i]!=null && bitmaps[i].texture!=null)
                bitmaps[i].dispose();
            bitmaps[i] = null;
        }
    }
}
