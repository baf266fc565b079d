/*
 * Defines a pooled enemy bullet that, once its vertical velocity is positive, is pinned to its
 * spawn column and turned to 270 degrees before BulletUtils.advance moves it. Unlike the other
 * enemy bullets here it has no CSV config, so init tears down only the static pool. It draws an
 * additive VFX skeleton, destroys itself outside PolygonMap.bulletRemoveRect and hands itself back
 * to the pool in postUpdate.
 */
package com.taltavik.newgameproject.bullets.enemybullets;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionAABB;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletUtils;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.SpineSkeleton;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class RainingBullet extends Bullet {
    public static ObjectPool pool;
    /**
     * Horizontal position the bullet is locked to while velocity.y is positive.
     */
    public float spawnX;
    /**
     * While true, updateBullet calls applyGravity before the column lock.
     */
    public boolean grounded=false;

    public RainingBullet() {
        super(610, 2);
        isPaused=true;
        animation = new SkeletonAnimation(this, BitmapCacher.additiveVfxSkeleton);
        if (animation.spineSkeleton != null) {
            sprite = animation.spineSkeleton.skeleton.findBone("bloodBone");
        }
        collision = new CollisionAABB(this, 0, 0);
    }

    /**
     * Releases each non-null pooled bullet, empties every list and disposes the pool; there is no
     * config to free.
     */
    public static void init() {
        if(pool!=null) {
            Object[] items = pool.items.toArray();
            for (int i = 0; i < pool.items.size(); i++) {
                ArrayList list = (ArrayList) items[i];
                for (int j = 0; j < list.size(); j++) {
                    if (list.get(j) != null) {
                        ((RainingBullet) list.get(j)).release2();
                    }
                }
                list.clear();
            }
            pool.dispose();
        }
        pool = null;
    }
    /**
     * Drops only the pool reference; nothing is disposed.
     */
    public static void resetPoolSizes() {
        pool = null;
    }


    @Override
    public void handleEvent(int event) {

    }
    public boolean updating = false;

    @Override
    public void release2() {
        if (updating) return;
        // Blocks nested release2 calls on this instance; cleared afterwards so a reused bullet can
        // be released again.
        updating = true;

        super.release2();

        updating = false;
    }
    @Override
    public void onDestroy() {
        isDrawDisabled = true;
    }

    @Override
    public void onHitTarget(GameObject gameObject) {

    }

    @Override
    public void onPostHit(GameObject gameObject) {
    }

    @Override
    public void postUpdate() {
        pool.release(this);
    }

    @Override
    public void handleAnimationEvent(int trackId, float trackTime, String event) {

    }

    @Override
    public void destroyIfOffScreen() {
        // Destroys the bullet only when Utility.isEntityInRect reports it outside
        // PolygonMap.bulletRemoveRect.
        if (!Utility.isEntityInRect(this, PolygonMap.bulletRemoveRect)) {
            destroy2();
        }
    }

    @Override
    public void renderBullet(PolygonSpriteBatch g, Point cameraPos) {
        SpineSkeleton.drawAtPoint(g,animation.spineSkeleton.skeleton, cameraPos);
    }

    @Override
    public void updateBullet() {
        if(grounded)
        {
            // applyGravity is called only while grounded is true.
            applyGravity();
        }

        // Once falling, drop straight down from the spawn column.
        if (velocity.y > 0) {
            // Zeroing x velocity and snapping to spawnX each update stops any horizontal drift
            // from building up, and rotation stays fixed at 270 degrees for as long as velocity.y
            // is positive.
            velocity.x = 0;
            this.position.x = spawnX;
            this.rotation=270f;
        }

        // Advance runs last, so it uses the velocity and position set above.
        BulletUtils.advance(bullet, 1f);
    }
}
