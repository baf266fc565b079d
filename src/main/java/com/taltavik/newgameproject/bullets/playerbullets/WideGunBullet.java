/*
 * A player bullet like WeaponX, but with an optional list of child bullets that follow the parent
 * through release and score marking. Config and pool are static and shared; the constructor loads
 * the WideGun CSV once, applies it, and builds a skeleton animation with AABB collision. Each
 * frame, updateBullet moves the bullet and copies its x scale onto the skeleton root bone, and
 * postUpdate returns it to the shared pool. init releases every pooled bullet, which in turn
 * releases its children, then clears and nulls the statics.
 */
package com.taltavik.newgameproject.bullets.playerbullets;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.collisions.CollisionSpineAABB;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletUtils;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.SpineSkeleton;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class WideGunBullet extends Bullet {
    public static ConfigrationAttributes wideGunConfig;
    public static ObjectPool wideGunPool;

    /**
     * Children share the parent's release and its scoreAwarded value; the list may be null.
     */
    public ArrayList<WideGunBullet> childBullets;

    public boolean releasing;

    public static void init() {
        if (wideGunConfig != null)
            wideGunConfig.deallocate();
        wideGunConfig = null;

        if(wideGunPool != null){
            Object[] objs = wideGunPool.poolMap.getAllValues();
            for(int i = 0; i < wideGunPool.poolMap.size(); i++){
                ArrayList arrayList = ((ArrayList)objs[i]);
                for(int j = 0; j < arrayList.size();j++) {
                    if (arrayList.get(j) != null)
                        ((WideGunBullet) arrayList.get(j)).release2();
                }
                arrayList.clear();
            }
            wideGunPool.clear();
        }
        wideGunPool = null;
    }

    public static void resetPoolSizes() {
        wideGunConfig = null;
        wideGunPool = null;
    }

    public WideGunBullet() {
        super(106, 1);
        this.releasing = false;
        this.loadConfig();
        this.applyAttributes(wideGunConfig);
        this.animation = new SkeletonAnimation(this, BitmapCacher.enemyBulletsDefaultSkeleton);
        if (this.animation.spineSkeleton != null) {
            this.sprite = this.animation.spineSkeleton.skeleton.findBone("bloodBone");
        }
        this.collision = new CollisionSpineAABB(this.animation.spineSkeleton.skeleton, this);
        this.scoreValue = 10;
    }

    @Override
    public void handleAnimationEvent(int trackID, float alpha, String event) {
    }

    @Override
    public void handleEvent(int aniId) {
    }

    @Override
    public void onHitTarget(GameObject other) {
    }

    @Override
    public void onPostHit(GameObject other) {
    }

    @Override
    public void release2() {
        if (this.releasing) {
            return;
        }
        this.releasing = true;
        // Children are released before super.release2, and the releasing flag keeps a child that
        // points back at this bullet from recursing into it again.
        if(childBullets != null) {
            for (int i = 0; i < childBullets.size(); i++)
                if(childBullets.get(i) != null)
                    childBullets.get(i).release2();
            childBullets.clear();
        }
        // Nulling the list leaves the bullet with no children after release.
        childBullets = null;
        super.release2();
        this.releasing = false;
    }

    @Override
    public void renderBullet(PolygonSpriteBatch graphicsContext, Point point) {
        SpineSkeleton.drawAtPoint(graphicsContext, this.animation.spineSkeleton.skeleton, point);
    }

    @Override
    public void setScoreAwarded(boolean value) {
        // Children get the field set directly, not through their own setScoreAwarded, so only one
        // level is updated and a grandchild keeps its old value.
        scoreAwarded = value;
        if(childBullets != null){
            for(int i = 0; i < childBullets.size(); i++){
                WideGunBullet bullet = childBullets.get(i);
                if(bullet != null){
                    bullet.scoreAwarded = value;
                }
            }
        }
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void postUpdate() {
        // wideGunPool must be set when this runs, since init and resetPoolSizes leave it null.
        wideGunPool.returnObject(this);
    }

    @Override
    public void updateBullet() {
        BulletUtils.moveBullet(this);
        // Spine's single-argument setScale sets both the x and y scale of the root bone, so the
        // whole skeleton is drawn uniformly at the bullet's x scale.
        animation.spineSkeleton.skeleton.getRootBone().setScale(getScaleX());
    }

    public final void loadConfig() {
        if (wideGunConfig == null) {
            wideGunConfig = new ConfigrationAttributes("Configs/GameObjects/Bullets/PlayerBullets/WideGun.csv");
        }
    }
}
