/*
 * Turns each object definition of a level map into an entity and files it in registries that are
 * static fields of PolygonMap, so they are shared by every map. createGameObject reads the
 * definition through readInfo and picks the entity by its type, or else by the class part of its
 * name. It then registers game objects by name and hands the entity to addToList.
 * createCustomObject and createGUIEntity handle camera, teleport, cinematic and button nodes
 * themselves and pass every other definition to createGameObject. The static helpers are also
 * called from other classes, such as FormationBlasts, to add entities made during play.
 */
package com.taltavik.newgameproject;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.GlobalObject;
import com.taltavik.gamemanager.HelpText;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.PolygonMapEntityCreator;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.camera.CamNode;
import com.taltavik.gamemanager.camera.TeleportNode;
import com.taltavik.gamemanager.cinematic.Cinematic;
import com.taltavik.gamemanager.cinematic.CinematicManager;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.gamemanager.sound.MusicNode;
import com.taltavik.gamemanager.sound.SoundNode;
import com.taltavik.gamemanager.spawnpoints.SafePoint;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.CustomBulletManager;
import com.taltavik.newgameproject.bullets.enemybullets.CustomBullet;
import com.taltavik.newgameproject.enemies.EnemyCustomAnim;
import com.taltavik.newgameproject.enemies.SniperMarkerCreator;
import com.taltavik.newgameproject.laserNode.LaserNode;
import com.taltavik.newgameproject.menu.buttons.GUIButtonNormal;
import com.taltavik.newgameproject.player.HoverBoard;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.DictionaryKeyValue;

/**
 * Builds the game objects of a level map. A map object named "Class.NNN" (the editor's naming) is
 * made as that class; waves, wave managers, spawn points and the player come by their type. Every
 * object is registered by name and put in the map's update and collision lists.
 */
public class EntityCreatorAlphaGuns2 implements PolygonMapEntityCreator {

    /**
     * Waves return early and are never passed to addToList. Every other case sets entity and
     * breaks to the shared registration below, so a new type only needs a case that does the same.
     * readInfo sets and upper-cases the type only for spine entries, those with texture, rotation
     * and scale all present.
     */
    @Override
    public void createGameObject(PolygonMap map, DictionaryKeyValue<String, String> definition) {
        EntityMapInfo info = readInfo(map, definition);
        Entity entity;
        switch (info.type) {
            case "WAVE":
                Wave wave = new Wave(info);
                PolygonMap.waves.put(info.name, wave);
                // Known by name, so its members join it; its manager puts it in the map when it starts.
                PolygonMap.entities.put(info.name, wave);
                return;
            case "WAVE_MANAGER":
                entity = new WaveManager(info);
                break;
            case "SPAWNPOINT":
                // Besides the usual registration after the switch, a spawn point is listed among
                // the trigger objects under its map name.
                WaveManagerSpawnPoint spawnPoint = new WaveManagerSpawnPoint(info);
                PolygonMap.triggerObjects.put(info.name, spawnPoint);
                entity = spawnPoint;
                break;
            case "SPAWNPOINTPLAYER":
                // The player joins the gameplay view's player list at creation, before addToList
                // runs.
                Player player = new Player(info);
                ViewGameplay.playerQuery.getPlayers().add(player);
                entity = player;
                break;
            default:
                // Any other type goes by the text before the first dot of the name, e.g.
                // "Coin.012" builds a Coin.
                entity = createByClassName(map, className(info.name), info);
                break;
        }
        if (entity == null) {
            return;
        }
        // Only GameObject entities go into namedGameObjects, but every entity reaching this point
        // goes through addToList.
        if (entity instanceof GameObject) {
            PolygonMap.namedGameObjects.put(info.name, (GameObject) entity);
        }
        addToList(map, entity, info.name, info.attributes);
    }

    /**
     * Camera, teleport and cinematic nodes go only into the entities registry and never reach
     * addToList. Any other type is handed to createGameObject, which reads the definition a second
     * time.
     */
    @Override
    public void createCustomObject(PolygonMap map, DictionaryKeyValue<String, String> definition, String type) {
        EntityMapInfo info = readInfo(map, definition);
        Point position = new Point(info.position[0], info.position[1]);
        switch (type) {
            case "CAMNODE":
                PolygonMap.entities.put(info.name, new CamNode(info.name, position, info.attributes, definition));
                break;
            case "TELEPORTNODE":
                PolygonMap.entities.put(info.name, new TeleportNode(info.name, position, info.attributes, definition));
                break;
            case "CINEMATICNODE":
            case "CAMRECT":
                // A CINEMATICNODE or CAMRECT without bounds gets the zero rectangle {0, 0, 0, 0},
                // so Cinematic always receives four values.
                float[] bounds = info.bounds != null ? info.bounds : new float[]{0, 0, 0, 0};
                Cinematic cinematic = new Cinematic(info.name, info.position, bounds, info.attributes, map, info);
                // The cinematic is registered with CinematicManager as well as by name in
                // entities.
                CinematicManager.register(cinematic);
                PolygonMap.entities.put(info.name, cinematic);
                break;
            default:
                createGameObject(map, definition);
                break;
        }
    }

    /**
     * A GUI map's button ("..._GUI_Button.NNN") is a GUIButtonNormal among the map's buttons (its
     * collider names it in belongsTo); other GUI entities are made like game objects, the class
     * in the name.
     */
    @Override
    public void createGUIEntity(PolygonMap map, DictionaryKeyValue<String, String> definition, String type) {
        // The test is on the raw name, e.g. "Menu_GUI_Button.002" matches, while
        // "Menu_GUI_Label.002" goes on to createGameObject.
        if (definition.get("name").contains("_GUI_Button.")) {
            // The button skips addToList: it is registered under the name its constructor sets and
            // added straight to the map's activeEntities and buttons lists.
            GUIButtonNormal button = new GUIButtonNormal(readInfo(map, definition), 0, 0);
            PolygonMap.entities.put(button.name, button);
            map.activeEntities.add(button);
            map.buttons.add(button);
            return;
        }
        createGameObject(map, definition);
    }

    /**
     * Neither creation event does any work in this creator.
     */
    @Override
    public void onEntityCreatedEvent(PolygonMap map, Entity entity) {
    }

    @Override
    public void onColliderCreatedEvent(CollisionPoly poly, DictionaryKeyValue<String, String> definition) {
    }

    /**
     * Each call builds a new object, so the result is never null, and an unrecognised name gives
     * an EmptyObject. Of all the cases, only BulletSpawner is also registered here, in
     * bulletSpawners.
     */
    public static Entity createByClassName(PolygonMap map, String className, EntityMapInfo info) {
        switch (className) {
            case "BulletSpawner":
                BulletSpawner spawner = new BulletSpawner(info);
                // The spawner registry is created by the first spawner that needs it.
                if (PolygonMap.bulletSpawners == null) PolygonMap.bulletSpawners = new DictionaryKeyValue<>();
                PolygonMap.bulletSpawners.put(info.name, spawner);
                // The level's spawners need the bullet pools (the guns map's power-up spawners do not).
                if (spawner.playerBullets && BulletSpawnerPowerUpVariants.map == null) Bullet.createPlayerCustomPool();
                else if (!spawner.playerBullets) Bullet.createCustomBulletPool();
                return spawner;
            case "EnemyCustomAnim":
            // Both names build an EnemyCustomAnim on the skeleton the map returns for the info's
            // spine and map paths.
            case "Enemy":
                return new EnemyCustomAnim(map.getSkeleton(info.spineAnimationPath, info.mapPath), info);
            case "BubbleGenerator":
                return new BubbleGenerator(info);
            case "CameraObject":
                return new CameraObject(info);
            case "Checkpoint":
                return new Checkpoint(info);
            case "Coin":
                return new Coin(info);
            case "CustomVFX":
                return new CustomVFX(info);
            case "DecorationTruck":
                return new DecorationTruck(info);
            case "DirectionPointer":
                return new DirectionPointer(info);
            case "EnemyDamagingObject":
                return new EnemyDamagingObject(info);
            case "FormationAttack":
                return new FormationAttack(info);
            case "HoverBoard":
                return new HoverBoard(info);
            case "HumanRescue":
                return new HumanRescue(info);
            case "LandMine":
                return new LandMine(info);
            case "LaserNode":
                return new LaserNode(info);
            case "ObjectSpawner":
                return new ObjectSpawner(info);
            case "Parachute":
                return new Parachute(info);
            case "PowerUps":
                return new PowerUps(info);
            case "SimpleObject":
                return new SimpleObject(info);
            case "SmallHealthBar":
                return new SmallHealthBar(info);
            case "SniperMarkerCreator":
                return new SniperMarkerCreator(info);
            case "TutorialMessage":
                return new TutorialMessage(info);
            case "TutorialPanel":
                return new TutorialPanel(info);
            case "TutorialScene":
                return new TutorialScene(info);
            case "SafePoint":
                return new SafePoint(info);
            // Both switch names build the same Switch_v2 class.
            case "Switch":
            case "Switch_v2":
                return new Switch_v2(info);
            case "SoundNode":
                return new SoundNode(info);
            case "MusicNode":
                return new MusicNode(info);
            case "GlobalObject":
                return new GlobalObject(info);
            case "HelpText":
                return new HelpText(info);
            // A name with no case, e.g. a misspelt class, becomes an EmptyObject rather than
            // failing.
            default:
                return new EmptyObject(info);
        }
    }

    /**
     * "EnemyCustomAnim.003" gives "EnemyCustomAnim".
     */
    public static String className(String name) {
        // Cuts at the first dot only, so "Laser.Node.003" gives "Laser" and a name with no dot is
        // returned whole; a null name throws NullPointerException.
        int dot = name.indexOf('.');
        return dot < 0 ? name : name.substring(0, dot);
    }

    public static EntityMapInfo readInfo(PolygonMap map, DictionaryKeyValue<String, String> definition) {
        EntityMapInfo info = new EntityMapInfo();
        // A spine object's "texture" names its skeleton folder, not an image to load.
        if (definition.containsKey("texture") && definition.containsKey("rotation") && definition.containsKey("scale")) {
            info.parseSpineEntry(map, definition);
            // Trimmed and upper-cased, so a type written " wave " matches the "WAVE" case in
            // createGameObject.
            info.type = definition.get("type").trim().toUpperCase();
        } else {
            info.parseSimpleEntry(map, definition);
        }
        return info;
    }

    /**
     * Registers the entity under its name (when the name is its own) and puts it in the update
     * lists and the collision grid.
     */
    public static void addToList(PolygonMap map, Entity entity, String name, DictionaryKeyValue<String, String> attributes) {
        // A wave manager adds its waves under its own name: that name stays the manager's.
        if (name != null && name.equals(entity.name)) {
            PolygonMap.entities.put(name, entity);
        }
        if (entity.gameObject != null) {
            // Only entities that carry a game object go into gameObjectList.
            map.gameObjectList.add(entity.gameObject);
        }
        map.removeEntity(entity);
    }

    /**
     * Same as addToList, with no attributes.
     */
    public static void addtoEntityAndCollisionList(PolygonMap map, Entity entity, String name) {
        addToList(map, entity, name, null);
    }

    /**
     * Unlike addToList, it registers under any non-null name, whether or not it matches
     * entity.name, and never adds to gameObjectList. A null name, as FormationBlasts passes, skips
     * the registry.
     */
    public static void addElementEntityList(PolygonMap map, Entity entity, String name) {
        if (name != null) {
            PolygonMap.entities.put(name, entity);
        }
        map.removeEntity(entity);
    }

    /**
     * Creates the registry when absent and registers the spawner, then goes through addToList.
     * Unlike createByClassName, it creates no bullet pool.
     */
    public static void addToDieSpawnerList(PolygonMap map, BulletSpawner spawner, String name, DictionaryKeyValue<String, String> attributes) {
        if (PolygonMap.bulletSpawners == null) PolygonMap.bulletSpawners = new DictionaryKeyValue<>();
        PolygonMap.bulletSpawners.put(name, spawner);
        addToList(map, spawner, name, attributes);
    }

    /**
     * An enemy bullet joins the manager's bullets: it moves there and is tested against the player.
     */
    public static void addElementToCustomBulletList(CustomBulletManager manager, CustomBullet bullet, String name) {
        // Only the manager's update list receives the bullet; it is neither registered by name nor
        // added to the map.
        manager.bulletsToUpdate.add(bullet);
    }

    /**
     * A player bullet goes through addToList, so it is named in entities only when name equals the
     * bullet's own name.
     */
    public static void addToPlayerCustomBulletList(PolygonMap map, CustomBullet bullet, String name) {
        addToList(map, bullet, name, null);
    }
}
