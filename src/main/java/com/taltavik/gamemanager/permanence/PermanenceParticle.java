package com.taltavik.gamemanager.permanence;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Utility;
import com.taltavik.platform.Bitmap;

/**
 * A pooled image left on the map (blood, shells): it fades in to alpha after a delay (fadeOutTime
 * is kept for subclasses), drifts by its speed, and goes back to the pool once it leaves the
 * painted area.
 */
public abstract class PermanenceParticle extends Entity {

    public static ObjectPool pool = new ObjectPool();

    public Bitmap image;
    public boolean useCenterOrigin;
    public boolean sizeDirty;
    public boolean scaleDirty;
    public float yOffset;
    public float fadeInDelay, fadeInTime, fadeOutTime;
    public float alpha, speedX, speedY;
    public float age;

    public void setup(Bitmap image, float fadeInDelay, float fadeInTime, float fadeOutTime, float x, float y,
                      float addR, float addG, float addB, float alpha, float speedX, float speedY) {
        this.image = image;
        this.fadeInDelay = fadeInDelay;
        this.fadeInTime = fadeInTime;
        this.fadeOutTime = fadeOutTime;
        this.alpha = alpha;
        this.speedX = speedX;
        this.speedY = speedY;
        position.set(x, y);
        boundingBox.set(addR, addG, addB, 0);
        age = 0;
        sizeDirty = scaleDirty = true;
        setRemoved(false);
    }

    @Override
    public void updateBody() {
        age += 1 / 60f;
        float shown = age - fadeInDelay;
        boundingBox.a = shown <= 0 ? 0 : fadeInTime <= 0 ? alpha : Math.min(alpha, alpha * shown / fadeInTime);
        position.x += speedX;
        position.y += speedY;
        recycleIfOutside();
    }

    /**
     * Removes the particle once it is out of the painted area.
     */
    public void recycleIfOutside() {
        if (!Utility.isEntityInRect(this, PolygonMap.paintRect)) {
            setRemoved(true);
        }
    }

    @Override
    public void drawBody(PolygonSpriteBatch g, Point cameraPoint) {
        Bitmap.drawBitmapWithAlpha(g, image, position.x - image.getWidth() / 2f - cameraPoint.x, position.y - image.getHeight() / 2f - cameraPoint.y, image.getWidth() / 2f, image.getHeight() / 2f, rotation, getScaleX(), getScaleY(), (int) (boundingBox.a * 255));
    }

    /**
     * Removed from the map: back to the pool for the next spawn.
     */
    @Override
    public void onDestroy() {
        pool.release(this);
    }

    @Override
    public void handleAnimationEvent(int event, float time, String value) {
    }

    @Override
    public void onReset() {
    }

    @Override
    public void onTick() {
    }
}
