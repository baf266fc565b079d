/*
 * Defines a pooled enemy bullet that sweeps along an ellipse around origin2 instead of advancing
 * in a line. The ellipse widens horizontally early in the sweep, and the bullet destroys itself
 * once the sweep angle has moved far enough from startAngle. It reads the same
 * BulletMachineGun.csv as MachineGunBullet and keeps the same static config and pool lifecycle
 * through init, resetPoolSizes and loadConfig. Visibility and inside-rect checks return true,
 * polygon collision is empty, and postUpdate hands the instance back to the pool.
 */
package com.taltavik.newgameproject.bullets.enemybullets;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpineSkeleton;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class MagneticBullets extends Bullet {

    /**
     * Sweep angle in degrees that travel is measured from; updateBullet compares scale2 against
     * it.
     */
    public float startAngle;
    /**
     * Ellipse radii around origin2; amplitudeX grows while the sweep is still close to startAngle.
     */
    public float amplitudeX, amplitudeY;
    /**
     * Pooled ellipse center, created in the constructor, then released and nulled in release2.
     */
    public Point origin2;

    public static ConfigrationAttributes config;
    public static ObjectPool pool;

    public MagneticBullets() {
        super(609, 2);
        loadConfig();
        applyAttributes(config);

        origin2 = new Point();

        animation = new SkeletonAnimation(this, BitmapCacher.additiveVfxSkeleton);

        if (animation.spineSkeleton != null) {
            sprite = animation.spineSkeleton.skeleton.findBone("bloodBone");
        }
        isPaused = true;
    }
    public static void init() {
        if(config!=null) config.dispose();
        config = null;
        if(pool!=null) {
            Object[] items = pool.items.toArray();
            for (int i = 0; i < pool.items.size(); i++) {
                ArrayList list = (ArrayList) items[i];
                for (int j = 0; j < list.size(); j++) {
                    if (list.get(j) != null) {
                        ((MagneticBullets) list.get(j)).release2();
                    }
                }
                list.clear();
            }
            pool.dispose();
        }

        pool = null;
    }
    public static void resetPoolSizes() {
        config = null;
        pool = null;
    }


    public static void loadConfig() {
        if (config != null) {
            return;
        }
        config = new ConfigrationAttributes("Configs/GameObjects/Bullets/EnemyBullets/BulletMachineGun.csv");
    }

    @Override
    public void handleEvent(int event) {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void release2() {
        if (updating) return;
        updating = true;
        // origin2 is released and nulled before the superclass release, so it has to be assigned
        // again before renderBullet or updateBullet run on a reused instance.
        if (origin2 != null) origin2.release();
        origin2 = null;
        super.release2();
        updating = false;
    }
    public boolean updating = false;

    @Override
    public void handleAnimationEvent(int trackId, float trackTime, String event) {

    }


    @Override
    public void postUpdate() {
        // Hands this instance back to the static pool whenever postUpdate runs.
        pool.release(this);
    }

    @Override
    public boolean isVisibleIn(Rect rectPlayerPolygon) {
        return true;
    }

    @Override
    public void renderBullet(PolygonSpriteBatch g, Point cameraPos) {
        SpineSkeleton.drawAtPoint(g,animation.spineSkeleton.skeleton, cameraPos);
        // Also draws a point at origin2 so the ellipse center shows on screen.
        Bitmap.drawPoint(g,origin2.x, origin2.y, cameraPos);
    }

    @Override
    public void drawBehind(PolygonSpriteBatch g, Point cameraPos) {
        // Prints the current sweep angle scale2 as text at the bullet position.
        Bitmap.drawString(g,scale2 + "", position, cameraPos);

    }

    @Override
    public void updateBullet() {
        // Moves along an ellipse around origin2, widening it during the first part of the sweep.
        scale2 += speedScale * skeletonSpeed;
        // Position uses the amplitudes from before this update's widening, because amplitudeX is
        // increased only at the end.
        position.x = origin2.x + amplitudeX * Utility.cosDegrees(scale2);
        position.y = origin2.y + amplitudeY * Utility.sinDegrees(scale2);
        // The limit is |speedScale + 180| degrees away from startAngle. Example: speedScale 2 and
        // skeletonSpeed 1 give 2 degrees per update, so destroy2 fires on update 92, at travel
        // 184, the first value above 182.
        if (Math.abs(scale2 - startAngle) > Math.abs(speedScale + 180)) {
           destroy2();
        }
        // Widening still runs in the same update as destroy2. With the 2-degree step above, travel
        // from 2 through 158 qualifies, so amplitudeX grows by 6 on each of 79 updates, 474 in
        // total.
        if (Math.abs(scale2 - startAngle) < 160) {
            amplitudeX += 6;
        }
    }

    @Override
    public void onHitTarget(GameObject gameObject) {

    }

    @Override
    public void onPostHit(GameObject gameObject) {
    }

    /**
     * Overridden as empty, so no polygon collision work runs for this bullet.
     */
    @Override
    public void checkPolygonCollision() {

    }

    @Override
    public boolean isInsideRect(Rect rect) {
        return true;
    }

}
