/*
 * A drone that fires homing missiles. Its constructor sets the rocket animation ids and the
 * "chaserDrone" booster duration. createShootSpawner builds a BulletSpawner from two string maps:
 * one for placement and one for firing attributes. Drone's constructor calls createShootSpawner
 * before this constructor's body runs, so the spawner sees name as it was before the counter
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

public class ChaserDrone extends Drone {
    /**
     * Shared by all ChaserDrone instances and pre-incremented, so the first drone is named
     * "ChaserDrone1".
     */
    public static int instanceCounter = 0;
    public ChaserDrone(EntityMapInfo mapInfo) {
        super(88, mapInfo);
        shootTimer=new Timer(BoosterManager.getDuration("chaserDrone",25));
        enterEventId =rocketShootEnterAnim;
        shootAnimId=rocketShootAnim;
        exitEventId=rocketShootExitAnim;
        animation.play(enterEventId,false,1);
        name="ChaserDrone"+ ++instanceCounter;
    }

    @Override
    public void createShootSpawner() {

        EntityMapInfo shooterMapInfo = new EntityMapInfo();
        DictionaryKeyValue lockMapInfo = new DictionaryKeyValue();
        // The position string embeds the player's current coordinates with 9.0 as its third value,
        // so the spawner starts where the player is.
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
        // Five angles from 80 to 100 in steps of 5, matching the five simultaneous bullets set
        // below.
        lockMapInfo.put("angleRange", "80,85,90,95,100");
        lockMapInfo.put("animation", "missile8");
        lockMapInfo.put("bulletDamage", "2");
        lockMapInfo.put("bulletSpeedRange", "10");
        lockMapInfo.put("isAdditiveAnim", "false");
        lockMapInfo.put("parentBone", "shootBone");
        lockMapInfo.put("playerBullets", "true");
        // The condition is always false, so the interval string is always "5".
        lockMapInfo.put("spawnInterval", (5 == 0 ? 3: 5)+"");
        lockMapInfo.put("simultaneousBullets", "5");
        lockMapInfo.put("offsetXGap", "0");
        lockMapInfo.put("offsetXNoOfBullets", "0");
        lockMapInfo.put("isChaser", "true");
        lockMapInfo.put("chasingTimer","999");
        shooterMapInfo.attributes = lockMapInfo;
        bulletSpawner = new BulletSpawner(shooterMapInfo);
        // With the spawner removed from the map, Drone.updateBody is where its updateBody gets
        // called each frame.
        PolygonMap.getInstance().removeEntity(bulletSpawner);
        //BULLET FIRE
        bulletSpawner.parentBone = animation.spineSkeleton.skeleton.findBone("shoot1");
        bulletSpawner.onCreatedAllObjects();
    }
}
