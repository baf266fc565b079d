/*
 * A pooled enemy air bullet that climbs off the top of the view, then reappears at a new x inside
 * the camera and drops back down after a configured wait. updateBullet detects the exit, zeroes
 * velocity, picks the x with randomCameraX and restarts waitTimer. When the timer fires, it sets a
 * vertical speed of half speedScale and stops the timer. The static flipSide alternates the chosen
 * x between a left band and a middle band of the camera across all instances. On destruction, if
 * it is inside the removal rect and no other impact effect is set, it spawns its own impact
 * effect.
 */
package com.taltavik.newgameproject.bullets.enemybullets;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.collisions.CollisionAABB;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.VFXData;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletUtils;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class KomodoAirBullet extends Bullet {

    public static ObjectPool pool;

    public static ConfigrationAttributes config;
    public boolean updating = false;
    /**
     * Shared by every instance. It flips on each randomCameraX call and is reset to false by
     * resetPoolSizes, so the first pick after a reset uses the 5% to 40% band.
     */
    public static boolean flipSide = false;

    /**
     * Set from the config's waitTime attribute by loadConfig. It sizes the waitTimer built in the
     * constructor.
     */
    public float waitTime;
    public Timer waitTimer;
    public VFXData impactEffect;

    /**
     * The function releases every pooled komodo air bullet and clears the config and pool
     *
     */
    public static void init() {
        // The shared config is deallocated first. Then every non-null pooled bullet is released,
        // each queue is cleared, and the pool is deallocated.
        if (config != null)
            config.deallocate();
        config = null;
        if (pool != null) {

            Object[] data = pool.typeQueues.toValueArray();

            for (int i = 0; i < pool.typeQueues.size(); i++) {
                ArrayList sameSizeQueue = (ArrayList) data[i];
                for (int j = 0; j < sameSizeQueue.size(); j++) {
                    if (sameSizeQueue.get(j) != null)
                        ((KomodoAirBullet) sameSizeQueue.get(j)).release2();
                }
                sameSizeQueue.clear();
            }
            pool.deallocate();
        }
        pool = null;
    }


    /**
     * The function sets the config and pool of the komodo air bullet to null
     *
     */
    public static void resetPoolSizes() {
        // Nothing is released here. The flag is also reset, so the band alternation starts over.
        config = null;
        pool = null;
        flipSide = false;
    }

    public KomodoAirBullet() {
        super(616, 2);
        // loadConfig sets waitTime, so it must run before the Timer below is created from it.
        loadConfig();
        applyAttributes(config);

        waitTimer = new Timer(waitTime);
        animation = new SkeletonAnimation(this, BitmapCacher.enemyBulletsSkeleton);
        if (animation.spineSkeleton != null) {
            sprite = animation.spineSkeleton.skeleton.findBone("bloodBone");
        }
        collision = new CollisionAABB(this, 0, 0);
        impactEffect = VFXData.parseDefault("timelineFX/air/enemyChaserImpact");
    }

    @Override
    public void release2() {
        if (updating) return;
        updating = true;
        // The timer is cleared and dropped before the base release. Any nested release2 call is
        // stopped by the updating guard.
        if (waitTimer != null) {
            waitTimer.clearBusy();
        }
        waitTimer = null;
        super.release2();
        updating = false;
    }

    @Override
    public void handleAnimationEvent(int eventIndex, float trackTime, String eventName) {

    }

    @Override
    public void onDestroy() {
        // The bullet's own impact effect plays only when no impactEffectId or impactVfx is set and
        // the bullet lies inside PolygonMap.objectRemoveRect.
        if(impactEffectId==0&&impactVfx==null) {
            if (Utility.isEntityInRect(this, PolygonMap.objectRemoveRect)) {
                VFXData.createVFXAtPoint(impactEffect, position, false, 1, 0.0f, 1.0f, false, this, false, null);
            }
        }
        isDrawDisabled = true;
    }

    @Override
    public void handleEvent(int eventIndex) {

    }

    @Override
    public void renderBullet(PolygonSpriteBatch graphics, Point cPoint) {
        SpineSkeleton.drawAtPoint(graphics, animation.spineSkeleton.skeleton, cPoint);
    }

    @Override
    public void onHitTarget(GameObject entity) {

    }

    @Override
    public void onPostHit(GameObject entity) {

    }

    @Override
    public void postUpdate() {
        pool.returnObject(this);
    }

    @Override
    public void updateBullet() {
        // Once above the visible area, stop, jump to a new x and wait before dropping back down
        if (position.y < PolygonMap.paintRect.top - animation.getHeight() * 0.75) {
            // This undoes the current frame's vertical move before the velocity is zeroed.
            position.y -= velocity.y * skeletonSpeed;
            velocity.y = velocity.x = 0;
            position.x = randomCameraX();
            rotation = 90f;
            waitTimer.restart();
        }
        // advance returns true once the wait has elapsed. The fall speed is half of speedScale
        // (for example, speedScale 10 gives velocity.y 5), and the timer is stopped until the next
        // restart.
        if (waitTimer.advance(skeletonSpeed)) {
            velocity.y = speedScale / 2;
            waitTimer.stop();
        }
        BulletUtils.advance(bullet, 1.0f);
    }

    /**
     * The function loads the config for the komodo air bullet and reads its wait time
     *
     */
    public void loadConfig() {
        if (config == null) {
            config = new ConfigrationAttributes("Configs/GameObjects/Bullets/EnemyBullets/KomodoAirBullet.csv");
        }
        // This runs for every instance, even when config is already loaded. A missing waitTime
        // attribute makes parseFloat throw.
        this.waitTime =Float.parseFloat(config.attributeMap.get("waitTime"));
    }

    public final float randomCameraX() {
        // Example with camera left 0 and width 1000: the first call flips to true and picks
        // between 50 and 400, the next call picks between 400 and 700, and the pattern then
        // repeats.
        flipSide = !flipSide;
        return flipSide ?PlatformService.randomIntInRange((int) (CameraController.getCamLeftX() + CameraController.getCamWidth() * 5.0f / 100.0f),
                (int) (CameraController.getCamLeftX() + CameraController.getCamWidth() * 40.0f / 100.0f) )
                :PlatformService. randomIntInRange((int) (CameraController.getCamLeftX() + CameraController.getCamWidth() * 40.0f / 100.0f),
                (int) (CameraController.getCamLeftX() + CameraController.getCamWidth() * 70.0f / 100.0f));
    }

}
