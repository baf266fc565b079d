/*
 * Pooled bouncing enemy ball that falls under gravity, bounces once with a jump and horizontal
 * speed derived from its spawn data, then travels sideways until it lands again and is destroyed.
 * spawnFromPool takes an instance from the shared pool, configures it through initBullet and
 * registers it in the entity and collision lists. initBullet reads health and speed from the
 * bullet data's curve values, falling back to config values when they are 0. It then picks a draw
 * layer and a collision layer from the data's visibility and the config's startsHidden. postUpdate
 * hands the instance back to the pool each time it runs.
 */
package com.taltavik.newgameproject.bullets.enemybullets;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.gamemanager.collisions.CollisionSpineAABB;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.GameObjectUtils;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class BouncyBallBullet extends Bullet {

    //Object Pooling
    public static ObjectPool pool;
    public static ConfigrationAttributes config;
    public boolean isDestroying = false;
    /**
     * When true, the bounce height is exactly offsetY; otherwise it is randomised.
     */
    public boolean startFromLeft;
    /**
     * Becomes speedScale at the first bounce.
     */
    public float bounceSpeed;
    /**
     * Copied from config in initBullet; non-visible balls get the destroyable enemy layer only
     * when it is set.
     */
    public boolean startsHidden;

    public BouncyBallBullet() {
        super(606, 2);
        loadConfig();
        applyAttributes(config);

        //Initialize animation
        animation = new SkeletonAnimation(this, BitmapCacher.enemyBulletsSkeleton);

        if (animation.spineSkeleton != null) sprite = animation.spineSkeleton.skeleton.findBone("bloodBone");
        this.collision = new CollisionSpineAABB(animation.spineSkeleton.skeleton, this);
    }

    public static void init() {
        if (config != null) config.dispose();
        config = null;
        if (pool != null) {

            Object[] items = pool.lists.valuesToArray();
            for (int i = 0; i < pool.lists.size(); i++) {
                ArrayList list =(ArrayList) items[i];
                for (int l = 0; l < list.size(); l++) {
                    if (list.get(l) != null) ((BouncyBallBullet) list.get(l)).release2();
                }
                list.clear();
            }
            pool.clear();
        }
        pool = null;
    }

    public static void resetPoolSizes() {
        config = null;
        pool = null;
    }

    public static BouncyBallBullet spawnFromPool(BulletData bulletData) {
        // Returns null after logging when the pool has no free instance, so callers must check the
        // result.
        BouncyBallBullet bullet = (BouncyBallBullet) pool.getObject(BouncyBallBullet.class);
        if (bullet == null) {
            Bullet.logEmptyPool("BouncyBallBullet");
            return null;
        }
        bullet.initBullet(bulletData);
        // Registration comes after initBullet, so the ball enters the lists already configured.
        EntityCreatorAlphaGuns2.addtoEntityAndCollisionList(PolygonMap.getInstance(), bullet, null);
        return bullet;
    }

    public static void loadConfig() {
        if (config != null) return;
        config = new ConfigrationAttributes("Configs/GameObjects/Bullets/EnemyBullets/BulletBouncyBall.csv");
    }

    @Override
    public void release2() {
        if (isDestroying) return;
        isDestroying = true;
        super.release2();
        isDestroying = false;
    }

    @Override
    public void checkPolygonCollision() {

    }

    @Override
    public void onDestroy() {
        isDrawDisabled = true;
    }

    @Override
    public void renderBullet(PolygonSpriteBatch graphic, Point pos){
        SpineSkeleton.drawAtPoint(graphic,animation.spineSkeleton.skeleton,pos);
    }

    @Override
    public void postUpdate() {

        pool.release(this);
    }

    @Override
    public void updateBullet() {

        GameObjectUtils.updateMovement(this);
        GameObjectUtils.applyGravity(this);

        // Once falling speed exceeds half of offsetY, the ball ignores bullets and enemy bullets;
        // with offsetY 20, this happens above 10.
        if (velocity.y > offsetY/2){
            GameObjectUtils.setIgnoreFlags(this, CollisionPoly.FLAG_IGNORE_BULLETS | CollisionPoly.FLAG_IGNORE_ENEMY_BULLETS);
        }

        if (flippedY) {
            // First bounce sets the jump height and horizontal speed
            if (this.isCollidable) {
                if (startFromLeft) {
                    velocity.y = (-offsetY);
                } else {
                    // The jump is drawn from randomIntInRange(offsetY, offsetY + 10) and negated;
                    // with offsetY 20, that is randomIntInRange(20, 30).
                    velocity.y = -PlatformService.randomIntInRange((int) offsetY, (int) offsetY + 10);
                }
                speedScale = this.bounceSpeed;
                // sizeIndex holds the truncated spawn x velocity, so its sign sets the direction;
                // sizeIndex -3 with speedScale 2 gives a velocity.x of -6.
                velocity.x = sizeIndex * speedScale;
                position.y += velocity.y * skeletonSpeed;
                isCollidable = false;
            }
            // speedScale is applied twice, once in velocity.x and once here; in the example above,
            // x moves by 2 × -6 × skeletonSpeed each update.
            position.x += speedScale * velocity.x * skeletonSpeed;
            // The skeleton is mirrored while the ball moves toward positive x.
            animation.spineSkeleton.skeleton.setFlipX(velocity.x > 0);
        } else if (GameObjectUtils.hasLanded(this)){
            destroy2();
        }

    }

    public void initBullet(BulletData bulletData){
        // reset and copyFromData run first because the later steps read the copied velocity and
        // data.
        reset();
        copyFromData(bulletData);

        animation.spineSkeleton.skeleton.setToSetupPose();
        animation.setAnimation(Constants.BulletState.spikyBallId, false, -1);
        animation.update();
        animation.spineSkeleton.skeleton.getRootBone().setScale(getScaleX(), getScaleY());
        // A curveY of 0 means unset and falls back to config.defaultCurveY; the result sets both
        // health and maxHealth.
        float health = bulletData.curveY;
        if (health == 0) health = config.defaultCurveY;
        this.health = health;
        this.maxHealth = health;
        float turnRate = bulletData.curveX;
        if (turnRate == 0) {
            this.speedScale = config.defaultCurveX;
        } else {
            this.speedScale = turnRate;
        }
        this.offsetX = config.offsetX;
        this.offsetY = config.offsetY;
        // Stores the truncated spawn x velocity before velocity is replaced; an x of 3.7 gives a
        // sizeIndex of 3 and a new velocity of (5.55, -6).
        this.sizeIndex = (int) velocity.x;
        velocity = new Point(velocity.x * 1.5f, -6);
        if(bulletData.isVisible) {
            bounceSpeed = speedScale;
        }
        else {
            // Non-visible balls bounce slower: speedScale times a random integer from
            // randomIntInRange(5, 10) times 0.1, for example 2 × 7 × 0.1 = 1.4.
            bounceSpeed = this.speedScale * PlatformService.randomIntInRange(5, 10) * 0.1f;
        }
        setRemoved(false);
        hitEntities.removeAll();

        onReady();
        isDrawDisabled = false;
        this.startsHidden = config.startsHidden;
        layerIndex = 2;
        // Visible balls draw on layer 1 and collide as player bullets. Others stay on layer 2 and
        // are destroyable only when startsHidden is set.
        if (bulletData.isVisible) {
            layerIndex = 1;
            collision.setLayer("playerBullet");
        } else if (this.startsHidden) {
            collision.setLayer("enemyBulletDestroyable");
        } else {
            collision.setLayer("enemyBulletNonDestroyable");
        }
        initialize(bulletData);
    }


    @Override
    public void onHitTarget(GameObject target) {

    }

    @Override
    public void onPostHit(GameObject target) {

    }

    @Override
    public void handleEvent(int eventFlag){

    }


    @Override
    public void handleAnimationEvent(int trackIndex, float normalizedTime, String eventName) {

    }
}
