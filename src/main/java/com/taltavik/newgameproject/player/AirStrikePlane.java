/*
 * Runs the air strike plane, a game object tied to a player. It flies at a fixed height near the
 * camera and drops bombs on a timer. The constructor loads the shared CSV config, builds the
 * animation, collision box, timer and bullet data from it, and creates the air strike bullet pool.
 * Each frame, updateBody moves the plane with the player, pins its height and removes it past the
 * right edge. When the fire timer fires, dropBomb aims an AirStrikeBomb from a random x toward one
 * tenth of the view. The two statics, config and impactEntities, are shared by all planes and torn
 * down by init or clearStatics.
 */
package com.taltavik.newgameproject.player;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.NumberPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.collisions.CollisionAABB;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.GameObjectUtils;
import com.taltavik.newgameproject.VFXData;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.newgameproject.bullets.playerbullets.AirStrikeBomb;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.PlatformService;

import com.esotericsoftware.spine.Bone;

public class AirStrikePlane extends GameObject {
    /**
     * Shared by every plane and loaded from the CSV only while null; init disposes it, and
     * clearStatics only drops the reference.
     */
    public static ConfigrationAttributes config;
    public float fireInterval;
    /**
     * Static map of objects attached to planes, keyed by id; each constructor clears it, and init
     * releases every stored entity before dropping the map.
     */
    public static DictionaryKeyValue<Integer, Entity> impactEntities;
    public final Player player;
    public Timer fireTimer;
    public BulletData bulletData;
    public Bone explosionBone;
    public final VFXData impactVfx;
    public float drift;
    public boolean disposed = false;
    public NumberPool<Integer> strikeCounts;

    public AirStrikePlane(Player player) {
        super(312);
        this.player = player;
        BitmapCacher.loadAirstriker();
        // loadConfig must run before initAnimation, which reads fireInterval and speedScale to
        // build the timer and velocity.
        loadConfig();
        initAnimation();
        onReady();

        zOrder = ViewGameplay.playerQuery.getPlayer().zOrder+2;
        if (impactEntities == null) {
            impactEntities = new DictionaryKeyValue<>();
        }
        impactEntities.clear();

        // The air strike bullet pool is created here, before the timer can trigger any bomb.
        Bullet.createAirStrikePool();

        impactVfx = VFXData.parseDefault(config.properties.get("impactVFX"));

        // Strike origins come from 1 to 10, one for each tenth of the camera width.
        strikeCounts = new NumberPool<>(new Integer[]{1,2,3,4,5,6,7,8,9,10});
    }

    public static void init(){
        if (config != null) {
            config.dispose();
        }
        config = null;
        if (impactEntities != null) {
            Iterator i = impactEntities.iterator2();
            while (i.hasNext()) {
                Object key = i.next();
                if (((DictionaryKeyValue) impactEntities).get(key) != null)
                    ((Entity) ((DictionaryKeyValue) impactEntities).get(key)).release2();
            }

            impactEntities.clear();
        }
        impactEntities = null;
    }

    public static void clearStatics(){
        config = null;
        impactEntities=null;
    }

    @Override

	public void release2() {

        // The flag stops a nested call from releasing the same fields again while this release is
        // running.
        if(disposed) return;

        disposed = true;

        if(bulletData!=null) bulletData.release();
        bulletData = null;

        if(fireTimer != null) fireTimer.clearBusy();
        fireTimer = null;

        explosionBone = null;

        super.release2();

		disposed = false;

	}



    @Override
    public boolean canInteractWith(GameObject other) {
        // Each off-screen object is stored once by id and attached with code 2; the method returns
        // false for every object.
        if (other.isOffScreen && impactEntities.get(other.getId()) == null) {
            impactEntities.put(other.getId(), other);
            other.onAttachedTo(this,2);
        }
        return false;
    }

    @Override
    public void handleEvent(int type) {

    }

    public void initAnimation(){
        animation = new SkeletonAnimation(this,BitmapCacher.airstrikerSkeleton);
        animation.setAnimation(Constants.AIR_STRIKER.fly,false,-1);
        animation.spineSkeleton.skeleton.setFlipX(true);

        explosionBone = animation.spineSkeleton.skeleton.findBone("explosionBone1");

        collision = new CollisionAABB(this);
        collision.setLayer("bulletIgnorePlatform");

        // Starts at the paint rect's left edge; updateBody replaces this y every frame.
        position.x = PolygonMap.paintRect.getLeft();
        position.y = CameraController.getY() - (CameraController.getHeight() * 0.15f);

        this.velocity.x = this.speedScale;
        this.velocity.y = 1;

        drift = 0;

        fireTimer = new Timer(fireInterval);
        fireTimer.restart();

        bulletData = new BulletData();

    }
    public final void loadConfig() {
        if (config == null) {
            config = new ConfigrationAttributes("Configs/GameObjects/Player/AirStrikePlane.csv");
        }
        maxHealth = health = config.health;
        fireInterval = config.fireInterval;
        this.speedScale = config.speed;
    }

    public final void dropBomb() {

        // The bomb starts at a random x within the camera and at half the animation height above
        // the explosion bone's world y.
        float startX = PlatformService.randomFloat(CameraController.getLeft(),CameraController.getRight());
        float startY = explosionBone.getWorldY() + (animation.getHeight()/2);

        float strikeOrigins = strikeCounts.getNext();
        float strikeOriginNumber = strikeOrigins;

        // The target x is the middle of the chosen tenth. With left 0, width 1000 and origin 3 it
        // is (200 + 300) / 2 = 250. The target y is the camera top minus 10% of the camera height.
        float part = (CameraController.getLeft() + (CameraController.getWidth()*((strikeOriginNumber-1)/10)) + (CameraController.getLeft() + (CameraController.getWidth()*(strikeOriginNumber/10))))/2 ;
        int angle = (int)Utility.negativeAngleBetween(startX, startY, part ,CameraController.getTop() - (CameraController.getHeight() * 0.1f )  );
        bulletData.setParams(startX, startY, 1, 1, 2, 2, 0, 2, false, zOrder - 1);
        // The direction is stored as the cosine and the negated sine of the angle, and startY
        // receives the angle minus 180.
        bulletData.controlX = Utility.cosDegrees(angle);
        bulletData.controlY = -Utility.sinDegrees(angle);
        bulletData.startY = angle -180;
        bulletData.hitEffect = impactVfx;


        AirStrikeBomb.spawn(bulletData);

    }

    @Override
    public void updateBody() {

        if(player.isMoving){
    		// The plane moves only while the player moves, at the player's move speed scaled by
    		// skeletonSpeed.
    		position.x += player.moveSpeed * this.skeletonSpeed;
        }

        // The plane is removed once it is a full animation width past the right edge of the paint
        // rect.
        if (position.x > PolygonMap.paintRect.getRight() + animation.getWidth()) {
            this.setRemoved(true);
        }

        drift += 1.5f;

        // Each frame the height is reset to the camera y minus 5% of the camera height, then
        // clamped to bounds.
        position.y = (float)(CameraController.getY() - (CameraController.getHeight() * 0.05));

        GameObjectUtils.clampToBounds(this);

        // The fire timer advances by skeletonSpeed, so a slower skeleton also drops bombs less
        // often.
        if(fireTimer.advance(this.skeletonSpeed)){
        	dropBomb();
        }

        animation.update();
        collision.updateBounds();
    }


    @Override
    public void updateLogic() {

    }

    @Override
    public void onTick() {

    }

    @Override
    public void drawBody(com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch g, Point cameraPosition) {
        collision.debugDraw(g, cameraPosition);
    }

    @Override
    public void handleAnimationEvent(int trackIndex, float time, String eventName) {
    }


    @Override
    public void deallocate() {

    }

}
