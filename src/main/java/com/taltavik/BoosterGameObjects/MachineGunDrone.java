/*
 * A drone with a rapid-fire gun. It uses the machine-gun animation ids and the "machineGunDrone"
 * booster duration. createShootSpawner builds its BulletSpawner from a placement map and an
 * attribute map, anchored to the skeleton's "main" bone. As in the other drones,
 * createShootSpawner runs from Drone's constructor, so name there is the value before the counter
 * suffix is added.
 */
package com.taltavik.BoosterGameObjects;

import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Timer;
import com.taltavik.newgameproject.BulletSpawner;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.skinSelectSprint.BoosterManager;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.DictionaryKeyValue;

public class MachineGunDrone extends Drone {
    /**
     * Pre-incremented and never reset here, so the first drone is "MachineGunDrone1".
     */
    public static int instanceCounter = 0;
    public MachineGunDrone(EntityMapInfo mapInfo) {
        super(86, mapInfo);
        enterEventId =machineGunEnterAnim;
        shootAnimId=machineGunAnim;
        exitEventId=machineGunExitAnim;
        animation.play(enterEventId,false,1);


        // Assigned after the enter animation starts. Drone restarts it only when the enter event
        // arrives in handleEvent.
        shootTimer=new Timer(BoosterManager.getDuration("machineGunDrone",25));
        name="MachineGunDrone"+ ++instanceCounter;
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
        lockMapInfo.put("animation", "playerBullet20");
        // Low damage per bullet, paired with a fast 0.1 spawn interval, 2 bullets at a time and
        // speed 40.
        lockMapInfo.put("bulletDamage", "0.3");
        lockMapInfo.put("bulletSpeedRange", "40");
        lockMapInfo.put("isAdditiveAnim", "false");
        lockMapInfo.put("parentBone", "shootBone");
        lockMapInfo.put("playerBullets", "true");
        lockMapInfo.put("spawnInterval", "0.1");
        lockMapInfo.put("simultaneousBullets", "2");
        lockMapInfo.put("offsetXGap", "50");
        lockMapInfo.put("offsetXNoOfBullets", "2");
        shooterMapInfo.attributes = lockMapInfo;
        bulletSpawner = new BulletSpawner(shooterMapInfo);
        // Removing it from the map leaves Drone.updateBody as the caller of the spawner's
        // updateBody.
        PolygonMap.getInstance().removeEntity(bulletSpawner);
        //BULLET FIRE
        bulletSpawner.parentBone = animation.spineSkeleton.skeleton.findBone("main");
        bulletSpawner.onCreatedAllObjects();
    }
}
