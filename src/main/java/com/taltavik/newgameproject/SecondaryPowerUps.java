/*
 * Static helpers that activate secondary power-ups around the player. Each path builds an
 * EntityMapInfo from a string dictionary (position taken from the player, type, scale, rotation
 * and sometimes mapPath) plus an attribute dictionary containing activate=true, then constructs
 * the matching object. activate dispatches on the lower-cased name: airstrike spawns marker
 * missiles from three shuffled static lists, machinegun and omnigun build bullet spawners parented
 * to the player's gun skeleton, and shield and magnet reuse a live singleton or create one as a
 * player child. Laser and drone variants construct power-up objects, and any other name goes to
 * spawnDrone unchanged. Shared state is current, the offset and delay lists, and the
 * activeAirstrikes counter.
 */
package com.taltavik.newgameproject;

import com.taltavik.BoosterGameObjects.AutoHealDrone;
import com.taltavik.BoosterGameObjects.ChaserDrone;
import com.taltavik.BoosterGameObjects.Drone;
import com.taltavik.BoosterGameObjects.MachineGunDrone;
import com.taltavik.BoosterGameObjects.OmniShootDrone;
import com.taltavik.BoosterGameObjects.RocketLauncherDrone;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;

import java.util.Collections;

public class SecondaryPowerUps {
    /**
     * The object created by the latest activate call, which clears it first. It stays null when
     * that call reused a singleton or spawned airstrikes, guns or drones.
     */
    public static SecondayPowerUpParent current;
    /**
     * The three lists are parallel, twelve entries each, and are filled lazily on the first
     * airstrike. They persist across calls and reset leaves them filled.
     */
    public static ArrayList<Float> xOffsets = new ArrayList<Float>();
    public static ArrayList<Float> yOffsets = new ArrayList<Float>();
    public static ArrayList<Float> delays = new ArrayList<Float>();

    /**
     * Raised once per missile spawned, lowered through decrementAirstrikeCount, and zeroed by
     * reset.
     */
    public static int activeAirstrikes = 0;

    public static void spawnDrone(String powerUpType) {
        EntityMapInfo spawnInfo = new EntityMapInfo();

        float playerX = ViewGameplay.playerQuery.getPlayer().position.x;
        float playerY = ViewGameplay.playerQuery.getPlayer().position.y;

        DictionaryKeyValue data = new DictionaryKeyValue();
        data.put("position", ("(" + (playerX) + ", " + (playerY) + " , " + ViewGameplay.playerQuery.getPlayer().zOrder + "1 )"));

        data.put("type", "gameObject");

        data.put("mapPath", EntityMapInfo.lastMapPath);

        //scale
        data.put("scale", "(" + 1f + ", " + 1f + ", " + 1f + ")");
        // rotation
        data.put("rotation", "(" + 0 + ", " + 0 + ", " + 0 + ")");

        spawnInfo.parseSimpleEntry(PolygonMap.getInstance(), data);

        spawnInfo.parseSimpleEntry(PolygonMap.getInstance(), data);


        DictionaryKeyValue<String, String> dynData = new DictionaryKeyValue<String, String>();
        dynData.put("activate", "true");

        spawnInfo.attributes = dynData;

        Drone drone = null;

        // The names are matched case-sensitively in camelCase; an unknown name leaves drone null
        // and nothing else happens.
        switch (powerUpType) {
            case "machineGunDrone":
                drone = new MachineGunDrone(spawnInfo);
                break;

            case "rocketLauncherDrone":
                drone = new RocketLauncherDrone(spawnInfo);
                break;

            case "omniDrone":
                drone = new OmniShootDrone(spawnInfo);
                break;

            case "chaserDrone":
                drone = new ChaserDrone(spawnInfo);
                break;

            case "autoHealDrone":
                drone = new AutoHealDrone(spawnInfo);
                break;

        }

        if (drone != null)
            PolygonMap.getInstance().removeEntity(drone);
    }


    public static void spawnMachineGunSpawner() {
        EntityMapInfo spawnInfo = new EntityMapInfo();

        DictionaryKeyValue data = new DictionaryKeyValue();
        // Placed at the player's x and y with z 9.0, scaled 0.3, inside a 25-by-25 bounds box
        // centred on the origin.
        data.put("position", "(" + ViewGameplay.playerQuery.getPlayer().position.x + ", " + ViewGameplay.playerQuery.getPlayer().position.y + " , 9.0)");
        data.put("name", "BulletSpawner_machineGunplayer");
        data.put("type", "gameObject");
        data.put("attributes", "");
        data.put("scale", "(" + 0.3f + ", " + 0.3f + ", " + 0.3f + ")");
        data.put("rotation", "(" + 0 + ", " + 0 + ", " + 0 + ")");
        data.put("bounds", "(-12.5, -12.5, 12.5, 12.5)");

        spawnInfo.parseSimpleEntry(PolygonMap.getInstance(), data);

        DictionaryKeyValue<String, String> dynData = new DictionaryKeyValue<String, String>();

        // Machine gun settings: a 90-degree angle range, one bullet per spawn, spawnInterval 0.3
        // and damage 2. The omni spawner below uses 360 degrees, six bullets and spawnInterval 2.
        dynData.put("activate", "true");
        dynData.put("angleRange", "90");
        dynData.put("animation", "playerBullet20");
        dynData.put("bulletDamage", "2");
        dynData.put("bulletSpeedRange", "35");
        dynData.put("isAdditiveAnim", "false");
        dynData.put("parentBone", "shootBone");
        dynData.put("playerBullets", "true");
        dynData.put("spawnInterval", "0.3");
        dynData.put("simultaneousBullets", "1");

        dynData.put("offsetXGap", "0");
        dynData.put("offsetXNoOfBullets", "0");

        spawnInfo.attributes = dynData;


        BulletSpawner machineGunSpawner = new BulletSpawner(spawnInfo);
        // parentSkeleton is set to the player's gun skeleton before onCreatedAllObjects and
        // startSpawning run, matching the shootBone parentBone attribute.
        machineGunSpawner.parentSkeleton = ViewGameplay.playerQuery.getPlayer().gunSkeleton;
        machineGunSpawner.onCreatedAllObjects();
        machineGunSpawner.startSpawning();
        PolygonMap.getInstance().removeEntity(machineGunSpawner);
    }

    public static void spawnOmniGunSpawner() {
        EntityMapInfo spawnInfo = new EntityMapInfo();

        DictionaryKeyValue data = new DictionaryKeyValue();

        data.put("position", "(" + ViewGameplay.playerQuery.getPlayer().position.x + ", " + ViewGameplay.playerQuery.getPlayer().position.y + " , 9.0)");
        data.put("name", "BulletSpawner_OmniPlayer");
        data.put("type", "gameObject");
        data.put("attributes", "");
        data.put("scale", "(" + 0.3f + ", " + 0.3f + ", " + 0.3f + ")");
        data.put("rotation", "(" + 0 + ", " + 0 + ", " + 0 + ")");
        data.put("bounds", "(-12.5, -12.5, 12.5, 12.5)");

        spawnInfo.parseSimpleEntry(PolygonMap.getInstance(), data);

        DictionaryKeyValue<String, String> dynData = new DictionaryKeyValue<String, String>();

        dynData.put("activate", "true");
        dynData.put("angleRange", "360");
        dynData.put("animation", "playerBullet66");
        dynData.put("bulletDamage", "2");
        dynData.put("bulletSpeedRange", "30");
        dynData.put("isAdditiveAnim", "false");
        dynData.put("parentBone", "shootBone");
        dynData.put("playerBullets", "true");
        dynData.put("spawnInterval", "2");
        dynData.put("simultaneousBullets", "6");
        dynData.put("offsetXGap", "0");
        dynData.put("offsetXNoOfBullets", "0");

        dynData.put("omnidirectionalShoot", "true");
        dynData.put("maxNoOfBullets", "-1");

        spawnInfo.attributes = dynData;


        BulletSpawner omniGunSpawner = new BulletSpawner(spawnInfo);
        omniGunSpawner.parentSkeleton = ViewGameplay.playerQuery.getPlayer().gunSkeleton;
        omniGunSpawner.onCreatedAllObjects();
        omniGunSpawner.startSpawning();
        PolygonMap.getInstance().removeEntity(omniGunSpawner);
    }

    public static SecondayPowerUpParent activate(String powerUpName) {
        // Cleared first, so every branch that does not assign current returns null.
        current = null;
        EntityMapInfo spawnInfo = new EntityMapInfo();

        float playerX = ViewGameplay.playerQuery.getPlayer().position.x;
        float playerY = ViewGameplay.playerQuery.getPlayer().position.y;

        DictionaryKeyValue data = new DictionaryKeyValue();
        // The random suffix gives repeated activations of the same power-up differing names.
        data.put("name", "BoosterVariant_" + powerUpName + "_" + PlatformService.randomInt());
        data.put("position", ("(" + (playerX) + ", " + (playerY) + " , 9.0)"));

        data.put("type", "gameObject");

        //mapPath
        data.put("mapPath", EntityMapInfo.lastMapPath);

        //scale
        data.put("scale", "(" + 1f + ", " + 1f + ", " + 1f + ")");
        // rotation
        data.put("rotation", "(" + 0 + ", " + 0 + ", " + 270 + ")");

        spawnInfo.parseSimpleEntry(PolygonMap.getInstance(), data);

        DictionaryKeyValue<String, String> dynData = new DictionaryKeyValue<String, String>();
        dynData.put("activate", "true");
        spawnInfo.attributes = dynData;

        // The name is lower-cased only for matching here; the default branch passes the original
        // spelling, so spawnDrone's camelCase cases still apply.
        switch (powerUpName.toLowerCase()) {
            case "airstrike":
                if (xOffsets.size() == 0) {

                    xOffsets.add(0.4f);
                    xOffsets.add(0.3f);
                    xOffsets.add(0.7f);
                    xOffsets.add(0.5f);

                    xOffsets.add(0.6f);
                    xOffsets.add(0.2f);
                    xOffsets.add(0.7f);
                    xOffsets.add(0.5f);

                    xOffsets.add(0.6f);
                    xOffsets.add(0.2f);
                    xOffsets.add(0.3f);
                    xOffsets.add(0.2f);
                }

                // Each list is shuffled separately, so the pairing of x, y and delay changes with
                // every airstrike.
                Collections.shuffle(xOffsets.list);

                if (yOffsets.size() == 0) {
                    yOffsets.add(0.1f);
                    yOffsets.add(0.3f);
                    yOffsets.add(0.8f);
                    yOffsets.add(0.5f);

                    yOffsets.add(0.2f);
                    yOffsets.add(0.4f);
                    yOffsets.add(0.8f);
                    yOffsets.add(0.7f);

                    yOffsets.add(0.3f);
                    yOffsets.add(0.4f);
                    yOffsets.add(0.8f);
                    yOffsets.add(0.4f);

                }


                Collections.shuffle(yOffsets.list);

                if (delays.size() == 0) {
                    delays.add(0.5f);
                    delays.add(0.7f);
                    delays.add(0.2f);
                    delays.add(1.0f);

                    delays.add(1.2f);
                    delays.add(0.5f);
                    delays.add(0.2f);
                    delays.add(1.0f);

                    delays.add(1.4f);
                    delays.add(0.5f);
                    delays.add(0.7f);
                    delays.add(0.2f);
                }

                Collections.shuffle(delays.list);

                // The loop count comes from xOffsets and assumes all three lists hold the same
                // count. For example, fractions 0.5 and 0.8 give frameRate*0.5 and
                // screenHeight*0.8 before Utility maps them. Each activation adds 12 to
                // activeAirstrikes.
                for (int i = 0; i < xOffsets.size(); i++) {
                    MarkerMissileGenerator.getInstance().spawn(Utility.mapToScreenX(GameManager.frameRate * xOffsets.get(i)), Utility.mapToScreenY(GameManager.screenHeight * yOffsets.get(i)), false, delays.get(i));
                    activeAirstrikes++;
                }
                break;

            case "machinegun":
                spawnMachineGunSpawner();
                break;

            case "omnigun":
                spawnOmniGunSpawner();
                break;

            case "shield":
                // A live shield is re-activated rather than duplicated. Otherwise a new one is
                // tagged, removed from the map and attached to the player as a child.
                if (ShieldSecondayPowerUp.getInstance() != null) {
                    ShieldSecondayPowerUp.getInstance().activate();

                } else {
                    current = new ShieldSecondayPowerUp(303030, spawnInfo);
                    current.powerUpType = "shield";
                    PolygonMap.getInstance().removeEntity(current);
                    ViewGameplay.playerQuery.getPlayer().addChild(current);

                }
                break;

            case "laser":
                // The laser is neither removed from the map nor attached to the player here.
                current = new LaserSecondayPowerUp(404040, spawnInfo);
                current.powerUpType = "laser";
                break;

            case "drone1":
                // The drone variants differ only by id, and their powerUpType stays null.
                current = new DroneSecondayPowerUp(505050, spawnInfo);
                break;

            case "drone2":
                current = new DroneSecondayPowerUp(606060, spawnInfo);
                break;
            case "magnet":
                if (MagnetSecondayPowerUp.getInstance() != null) {
                    // A live magnet is resumed; otherwise one is created and attached exactly as
                    // the shield is.
                    MagnetSecondayPowerUp.getInstance().resume();
                } else {
                    current = new MagnetSecondayPowerUp(202020, spawnInfo);
                    current.powerUpType = "magnet";
                    PolygonMap.getInstance().removeEntity(current);
                    ViewGameplay.playerQuery.getPlayer().addChild(current);

                }
                break;

            default:
                spawnDrone(powerUpName);
                break;

        }

        return current;
    }

    public static void reset() {
        // Clears both singletons and the counter, but leaves current and the offset lists
        // untouched.
        ShieldSecondayPowerUp.clearInstance();
        MagnetSecondayPowerUp.clearInstance();

        activeAirstrikes = 0;
    }

    public static void decrementAirstrikeCount() {
        activeAirstrikes--;
        // Clamped so that extra decrements never push the count below zero.
        if (activeAirstrikes < 0) activeAirstrikes = 0;
    }

    public static void deactivateCurrent() {
        // Acts only on the object stored by the last activate call; the base deactivate does
        // nothing.
        if (current != null) {
            current.deactivate();
        }
    }
}
