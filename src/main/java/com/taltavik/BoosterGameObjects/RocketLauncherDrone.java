/*
 * A drone that fires two missiles at a time. It reuses the rocketShoot animation ids of the chaser
 * drone and reads its duration under "rocketLauncherDrone". It builds a BulletSpawner anchored to
 * the skeleton's "shoot1" bone. Unlike the other drones, createShootSpawner also calls
 * startShooting itself, and Drone.handleEvent calls it again when the enter event arrives.
 */
package com.taltavik.BoosterGameObjects;

import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Timer;
import com.taltavik.newgameproject.BulletSpawner;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.skinSelectSprint.BoosterManager;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.DictionaryKeyValue;

public class RocketLauncherDrone extends Drone {

    /**
     * This class has its own counter, but names take the "ChaserDrone" prefix, so the first one is
     * "ChaserDrone1".
     */
    public static int instanceCounter = 0;
    public RocketLauncherDrone(EntityMapInfo mapInfo) {
        super(93, mapInfo);
        enterEventId =rocketShootEnterAnim;
        shootAnimId=rocketShootAnim;
        exitEventId=rocketShootExitAnim;
        animation.play(enterEventId,false,1);

        shootTimer=new Timer(BoosterManager.getDuration("rocketLauncherDrone",25));
        name="ChaserDrone"+ ++instanceCounter;
    }

    @Override
    public void createShootSpawner() {
        EntityMapInfo shooterMapInfo = new EntityMapInfo();


        DictionaryKeyValue lockMapInfo = new DictionaryKeyValue();
        lockMapInfo.put("position", "(" + ViewGameplay.playerQuery.getInstance().position.x + ", " + ViewGameplay.playerQuery.getInstance().position.y + " , 9.0)");
        lockMapInfo.put("name", "BulletSpawner_" + name);
        lockMapInfo.put("type", "gameObject");
        lockMapInfo.put("attributes", "");
        lockMapInfo.put("scale", "(0.3, 0.3, 0.3)");
        lockMapInfo.put("rotation", "(0, 0, 0)");
        lockMapInfo.put("bounds", "(-12.5, -12.5, 12.5, 12.5)");
        shooterMapInfo.parseSimpleEntry(PolygonMap.getInstance(), lockMapInfo);

        lockMapInfo = new DictionaryKeyValue<String, String>();
        lockMapInfo.put("parent", name);
        lockMapInfo.put("activate", "true");
        lockMapInfo.put("angleRange", "90");
        lockMapInfo.put("animation", "missile13");
        // Heavier and slower than the machine gun: damage 2, speed 20, 2 bullets per spawn every
        // 1.5.
        lockMapInfo.put("bulletDamage", "2");
        lockMapInfo.put("bulletSpeedRange", "20");
        lockMapInfo.put("isAdditiveAnim", "false");
        lockMapInfo.put("parentBone", "shootBone");
        lockMapInfo.put("playerBullets", "true");
        lockMapInfo.put("spawnInterval", "1.5");
        lockMapInfo.put("simultaneousBullets", "2");
        lockMapInfo.put("offsetXGap", "50");
        lockMapInfo.put("offsetXNoOfBullets", "2");
        shooterMapInfo.attributes = lockMapInfo;
        bulletSpawner = new BulletSpawner(shooterMapInfo);
        // Removing it from the map leaves Drone.updateBody as the caller of the spawner's
        // updateBody.
        PolygonMap.getInstance().removeEntity(bulletSpawner);
        //BULLET FIRE
        bulletSpawner.parentBone = animation.spineSkeleton.skeleton.findBone("shoot1");
        bulletSpawner.onCreatedAllObjects();
        // Starts shooting during construction, before the enter animation is played. handleEvent
        // calls startShooting again on the enter event.
        bulletSpawner.startShooting();
    }
}
