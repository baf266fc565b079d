/*
 * A drone that fires in all directions. It uses the omniShoot animation ids and the "omniDrone"
 * booster duration. createShootSpawner builds a BulletSpawner with omnidirectional shooting,
 * anchored to the skeleton's "main" bone. createShootSpawner runs from Drone's constructor, before
 * name gets its counter suffix.
 */
package com.taltavik.BoosterGameObjects;

import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Timer;
import com.taltavik.newgameproject.BulletSpawner;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.skinSelectSprint.BoosterManager;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.DictionaryKeyValue;

public class OmniShootDrone extends Drone {
    /**
     * Pre-incremented and never reset here, so the first drone is "OmniShootDrone1".
     */
    public static int instanceCounter = 0;
    public OmniShootDrone(EntityMapInfo mapInfo) {
        super(362, mapInfo);
        shootTimer=new Timer(BoosterManager.getDuration("omniDrone",25));
        enterEventId =omniShootEnterAnim;
        shootAnimId=omniShootAnim;
        exitEventId=omniShootExitAnim;
        animation.play(enterEventId,false,1);
        name="OmniShootDrone"+ ++instanceCounter;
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
        // Together with simultaneousBullets 12 and omnidirectionalShoot true below, this
        // configures the spawner for every direction. Each bullet deals 1 damage at speed 25.
        lockMapInfo.put("angleRange", "360");
        lockMapInfo.put("animation", "playerBullet5");
        lockMapInfo.put("bulletDamage", "1");
        lockMapInfo.put("bulletSpeedRange", "25");
        lockMapInfo.put("isAdditiveAnim", "false");
        lockMapInfo.put("parentBone", "shootBone");
        lockMapInfo.put("playerBullets", "true");
        // 0.5+"" turns the double into the string "0.5".
        lockMapInfo.put("spawnInterval", 0.5+"");
        lockMapInfo.put("simultaneousBullets", "12");
        lockMapInfo.put("offsetXGap", "0");
        lockMapInfo.put("offsetXNoOfBullets", "0");
        lockMapInfo.put("omnidirectionalShoot", "true");
        lockMapInfo.put("maxNoOfBullets", "-1");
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
