/*
 * Base class for booster drones that trail the player and fire for a fixed time. A subclass sets
 * enterEventId, shootAnimId and exitEventId, then plays the enter animation. When the enter event
 * arrives, handleEvent restarts shootTimer, plays the shoot animation and starts the spawner. When
 * shootTimer then fires, updateBody stops firing and plays the exit animation, and the exit event
 * removes the drone. createShootSpawner runs inside this constructor, before any subclass fields
 * are assigned.
 */
package com.taltavik.BoosterGameObjects;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionAABB;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.BulletSpawner;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class Drone extends GameObject {
    /**
     * Subclasses replace this timer after super() returns, so the 10 here is used only when they
     * don't.
     */
    public Timer shootTimer = new Timer(10);
    public BulletSpawner bulletSpawner;
    /**
     * Animation ids are string hashes computed once. Each drone type picks one enter, shoot and
     * exit triple from these.
     */
    public static final int machineGunEnterAnim = PlatformService.hashString("machineGun_enter");
    public static final int machineGunExitAnim = PlatformService.hashString("machineGun_exit");
    public static final int machineGunAnim = PlatformService.hashString("machineGun");

    public static final int omniShootEnterAnim = PlatformService.hashString("omniShoot_enter");
    public static final int omniShootExitAnim = PlatformService.hashString("omniShoot_exit");
    public static final int omniShootAnim = PlatformService.hashString("omniShoot");

    public static final int rocketShootEnterAnim = PlatformService.hashString("rocketShoot_enter");
    public static final int rocketShootExitAnim = PlatformService.hashString("rocketShoot_exit");
    public static final int rocketShootAnim = PlatformService.hashString("rocketShoot");

    public static final int healShootEnterAnim = PlatformService.hashString("healShoot_enter");
    public static final int healShootExitAnim = PlatformService.hashString("healShoot_exit");
    public static final int healShootAnim = PlatformService.hashString("healShoot");


    public int enterEventId;
    public int exitEventId;
    public int shootAnimId;


    public Drone(int entityType, EntityMapInfo entityMapInfo) {
        super(entityType, entityMapInfo);
        BitmapCacher.loadDroneSkeleton();
        animation = new SkeletonAnimation(this, BitmapCacher.droneSkeleton);
        collision = new CollisionAABB(this, 0, 0);
        
        collision.setLayer("ignoreCollisions");

        // Hook for subclasses. It runs here, before the subclass constructor body, so any field
        // that a subclass assigns after super() is still unset inside it.
        createShootSpawner();

    }

    public void createShootSpawner() {

    }

    @Override
    public void updateLogic() {

    }

    @Override
    public void handleEvent(int eventId) {
        if (eventId == enterEventId) {
            // Restarting here makes the firing duration count from when the enter event arrives
            // rather than from construction.
            shootTimer.restart();
            animation.play(shootAnimId,false,-1);
            if (bulletSpawner!=null){
                bulletSpawner.startShooting();
            }
        }else if (eventId == exitEventId){
            setRemoved(true);
        }
    }

    @Override
    public void handleAnimationEvent(int trackId, float time, String animName) {

    }

    @Override
    public void drawBody(PolygonSpriteBatch gra, Point cameraOffset) {
        SpineSkeleton.drawAtPoint(gra,animation.spineSkeleton.skeleton,cameraOffset);
    }

    @Override
    public void updateBody() {
        // The null checks let a drone without a spawner still animate, follow the player and time
        // out.
        if (bulletSpawner!=null){
            bulletSpawner.updateBody();
        }

        animation.update();
        collision.updateBounds();
        // follow the player, trailing 100 units behind
        position.x = Utility.lerp(position.x, ViewGameplay.playerQuery.getInstance().position.x-100,0.1f);
        position.y = Utility.lerp(position.y, ViewGameplay.playerQuery.getInstance().position.y, 0.1f);


        if (shootTimer.tick()){
            // The timer is stopped before the exit animation is played, so this branch is not
            // re-entered on later frames.
            shootTimer.stop();
            if (bulletSpawner!=null){
                bulletSpawner.setFiring(false);

            }
            animation.play(exitEventId,false,1);
        }
    }

    @Override
    public boolean canInteractWith(GameObject gameObjectB) {
        return false;
    }

    @Override
    public void onTick() {

    }



}
