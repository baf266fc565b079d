/*
 * Homing boss bullet that flies straight along its rotation for a set time, then steers toward its
 * shooter's target position, damaging the player on contact. It has no pool; only the attribute
 * table is shared, loaded once from CSV and applied in the constructor. Each update first requests
 * destruction when the owner has no health left, then runs the homing step. On destruction it
 * hides itself and plays an impact effect only when no other impact effect is set and the bullet
 * is inside the map's remove rectangle.
 */
package com.taltavik.newgameproject.bullets.enemybullets;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionAABB;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.VFXData;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletUtils;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.SpineSkeleton;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class AriesBossBullet extends Bullet {

    public static ConfigrationAttributes config;
    public boolean isDestroying = false;
    /**
     * Passed to BulletUtils.turnTowardPoint once the straight phase is over.
     */
    public float turnRate;
    /**
     * Compared with elapsedTime, which grows by 16 on each straight update.
     */
    public float timeLimit;
    public int elapsedTime;
    public final VFXData impactEffect;

    public AriesBossBullet() {
        super(613, 2);
        // loadConfig must run before applyAttributes, because config is null until the first
        // instance loads it.
        loadConfig();
        applyAttributes(config);

        //Initialize animation
        animation = new SkeletonAnimation(this, BitmapCacher.enemyBulletsSkeleton);

        if (animation.spineSkeleton != null)
            sprite = animation.spineSkeleton.skeleton.findBone("bloodBone");

        this.collision = new CollisionAABB(this, 0, 0);
        impactEffect = VFXData.parseDefault("timelineFX/air/enemyChaserImpact");

    }

    public static void init() {
        // Disposing and clearing the table makes the next constructor reload it from the CSV.
        if (config != null)
            config.dispose();
        config = null;
    }

    public static void resetPoolSizes() {
        config = null;
    }

    public static void loadConfig() {
        if (config != null) return;
        config = new ConfigrationAttributes("Configs/GameObjects/Bullets/EnemyBullets/AriesBossBullet.csv");
    }

    @Override
    public void release2() {
        if (isDestroying)
            return;
        isDestroying = true;
        super.release2();
        isDestroying = false;
    }

    @Override
    public void destroyIfOffScreen() {

    }

    @Override
    public boolean canInteractWith(GameObject otherObject) {
        // Only the player type is damaged, and only when the player query reports it neither
        // blocked nor out of reach. The method returns false on every path, even after damage is
        // applied.
        if (otherObject.typeId == 100) {
            if (!ViewGameplay.playerQuery.isBlocked(otherObject)) {
                if (ViewGameplay.playerQuery.canReach(otherObject)) {
                    applyDamageTo(otherObject);
                }
            }
        }
        return false;
    }


    @Override
    public void renderBullet(PolygonSpriteBatch graphic, Point pos){
        SpineSkeleton.drawAtPoint(graphic,animation.spineSkeleton.skeleton,pos);
    }

    @Override
    public void drawBehind(PolygonSpriteBatch graphics, Point parentOffset) {
        // Draws the current health as text behind the bullet.
        drawAtOffset(graphics, ""+health,0,parentOffset);

    }

    @Override
    public void checkPolygonCollision() {

    }

    @Override
    public void onHitTarget(GameObject target) {

    }

    @Override
    public void onPostHit(GameObject target) {
    }

    @Override
    public void updateBullet() {
        // Destruction is requested, but the homing step below still runs for this update.
        if(owner.health <= 0){
            destroy2();
        }
        updateHoming();
    }

    public final void updateHoming() {
        // Flies straight while the player can't be tracked or the time limit hasn't passed yet
        if (shooter.isDead || shooter.isFrozen || shooter.isInAir()) {
            // Velocity is a unit vector built from rotation with x negated; a rotation of 0 gives
            // (-1, 0).
            velocity.x = -Utility.cosDegrees(this.rotation);
            velocity.y = Utility.sinDegrees(this.rotation);
            BulletUtils.moveBullet(this);
            // Time spent while the shooter can't be tracked also counts toward timeLimit.
            elapsedTime += 16;
            return;
        }
        // Starting from 0 with a timeLimit of 500, the values 0 to 496 pass, so the bullet flies
        // straight for 32 updates before turning. elapsedTime stops growing once turning begins.
        if (elapsedTime < timeLimit) {
            velocity.x = -Utility.cosDegrees(this.rotation);
            velocity.y = Utility.sinDegrees(this.rotation);
            BulletUtils.moveBullet(this);
            elapsedTime += 16;
            return;
        }
        BulletUtils.turnTowardPoint(this, shooter.targetPosition, turnRate);
    }

    @Override
    public void handleEvent(int eventFlag){

    }


    @Override
    public void handleAnimationEvent(int trackIndex, float normalizedTime, String eventName) {

    }

    @Override
    public void onDestroy() {
        isDrawDisabled = true;
        // The effect is skipped when impactEffectId or impactVfx already supplies one, or when the
        // bullet lies outside objectRemoveRect.
        if (impactEffectId == 0 && impactVfx == null && Utility.isEntityInRect(this, PolygonMap.objectRemoveRect)) {
            VFXData.createVFXAtPoint(impactEffect, position, false, 1, 0.0F, 1.0F, false, this, false, null);
        }
    }
}
