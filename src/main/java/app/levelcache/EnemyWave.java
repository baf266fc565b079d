/*
 * Runs one wave of enemies for a HumanRescueSpawner owner. The constructor reads the wave's
 * settings from JSON. prepareFormation and preloadEnemies then fill the bone, slot, child and
 * marker tables. startWave creates the enemies up front into pendingEnemies, and the wave timer
 * places them one at a time through onWaveTimerReady, spawnNextEnemy and placeEnemy. Both setup
 * calls must run before startWave: it reads pendingBones and formationBones, and registerSpawned
 * needs childEnemiesByParent already filled. The wave asks its owner to remove it after its last
 * placement or, when waiting for deaths, once onEvent has counted every created enemy.
 */
package app.levelcache;

import app.view.GameplayView;

import app.util.BoosterList;
import app.util.BoosterMap;
import app.util.StringIds;

import app.common.Debug;
import app.common.FileUtil;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.BoneData;
import com.esotericsoftware.spine.Slot;
import com.taltavik.gamemanager.ArrayPicker;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.gamemanager.GameEngine;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.AnimatedGameObject;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.BulletSpawner;
import com.taltavik.newgameproject.SpawnPoint;
import com.taltavik.newgameproject.MarkerMissileSpawner;
import com.taltavik.newgameproject.BossIntroScreen;
import com.taltavik.newgameproject.ObjectSpawner;
import game.enemy.SpineEnemy;

public class EnemyWave implements EventListener, Startable {
    /**
     * Vertical speed read from the "speedY" key; it is only stored here.
     */
    public int speedY;
    /**
     * Kept as text and copied unchanged into each enemy's "entryPathDeltaTime" property.
     */
    public String deltaTime = "1";
    /**
     * Built from "intervalBetweenWaves"; defaults to a 0.01 second timer when the key is absent.
     */
    public Timer waveInterval = new Timer(0.01f);
    public boolean isBossWave;
    public boolean isMarkerMissile;
    public int formationOffset = 0;
    public int totalEnemiesToSpawn = 10;
    public String[] enemyToSpawn;
    public BoosterList pendingEnemies = new BoosterList();    // list of pending enemies in each wave
    /**
     * Maps a slot attachment name to an enemy name, from "enemyGrouping" entries written as
     * name-attachment.
     */
    public BoosterMap enemyGroups = new BoosterMap();
    /**
     * Maps a Slot object to the enemy name chosen for it; filled by prepareFormation.
     */
    public BoosterMap slotEnemyNames = new BoosterMap();
    public BoosterList slotsToSpawn = new BoosterList();
    /**
     * Maps a formation bone name to the shooting enemy name spawned on that bone.
     */
    public BoosterMap shootingEnemyGroups = new BoosterMap();
    public BoosterList spawnedFromFormation = new BoosterList();
    public BoosterList formationBoneNames = new BoosterList();
    /**
     * Maps a position in the spawnSequence loop to an enemy name that replaces the normal pick at
     * that position.
     */
    public BoosterMap enemyAtIndex = new BoosterMap();
    /**
     * Holds one entry per bone or index given to a shooting enemy, so the same name can appear
     * several times; used only for membership tests in getSpawnInterval.
     */
    public BoosterList shootingNames = new BoosterList();
    /**
     * Maps a parent name to the list of config maps whose attributes name that parent; filled by
     * preloadEnemies through registerChildEnemy.
     */
    public BoosterMap childEnemiesByParent = new BoosterMap();
    public boolean applyEntryPath = true;
    public boolean waitForEnemiesToDie = true;
    public float removeTimer;
    public String entryPath;
    public String pathOffset;
    public String formationPrefix;
    /**
     * Incremented on every registerSpawned call, so suffixed names stay distinct within the wave.
     */
    public int nameCounter = 0;
    /**
     * Bones still to be filled with enemies. prepareFormation sets it to the pending bone count,
     * and the spawn methods and removeFormationBones count it down.
     */
    public int remainingEnemies;
    /**
     * Both counters are floats compared with ==, which stays exact for whole counts of this size.
     */
    public float defeatedCount;
    public float enemiesToDefeat;
    public BoosterList pendingBones;
    public BoosterList formationBones;
    public final HumanRescueSpawner owner;
    public String spawnPointGroup;
    public Timer waveTimer;
    public float[] intervalBetweenEnemies;   // time between each enemy's spawn, for marker missiles the interval between each missile
    public float[] intervalBetweenShootingEnemies;   // time between each shooting enemy's spawn
    public int spawnIndex;
    public String[] spawnLocations;    // spawn point ids cycled through when no spawn point group is set
    public int markerSpawnCount;
    public String formation;
    public ArrayPicker spawnPoints;
    public boolean spawnShootingEnemiesAfterWave;

    /**
     * Every key is optional; a missing key leaves the field's default. Keys read later overwrite
     * earlier ones: "formationWithEntry" replaces "formation", and a boss wave overrides
     * "totalEnemiesToSpawn".
     */
    public EnemyWave(HumanRescueSpawner owner, JsonValue json) {
        this.owner = owner;
        if (json.G("isBossWave")) {
            isBossWave = json.u("isBossWave");
        }
        if (json.G("isMarkerMissile")) {
            isMarkerMissile = json.u("isMarkerMissile");
        }
        if (json.G("enemyToSpawn"))
            enemyToSpawn = json.getString("enemyToSpawn").split(",");
        if (json.G("totalEnemiesToSpawn")) {
            totalEnemiesToSpawn = json.getInt("totalEnemiesToSpawn");
        }

        //time after which the enemy will be removed
        if (json.G("removeTimer")) {
            removeTimer = json.getFloat("removeTimer");
        }

        if (json.G("spawnShootingEnemiesAfterWave")) {
            spawnShootingEnemiesAfterWave = json.u("spawnShootingEnemiesAfterWave");
        }

        //name of entry paths
        if (json.G("entryPath")) {
            entryPath = json.getString("entryPath");
        }

        //offset applied to the entry path
        if (json.G("pathOffset")) {
            pathOffset = json.getString("pathOffset");
        }

        //behaves same as entryPathDeltaTime
        if (json.G("deltaTime")) {
            deltaTime = json.getString("deltaTime");
        }

        //if this is true then it will apply the entry path to those shooting enemies which are used in a formation
        if (json.G("applyEntryPathForShootingEnemies")) {
            applyEntryPath = json.u("applyEntryPathForShootingEnemies");
        }

        //if this is true, the wave is removed once all its enemies are destroyed.
        //if this is false, the wave is removed right after its last enemy has been placed
        if (json.G("waitForEnemiesToDie")) {
            waitForEnemiesToDie = json.u("waitForEnemiesToDie");
        }

        // A single value such as "2" gives a fixed interval. "0.5-1.5" gives a random range
        // between the first two values. Because "-" is the separator, negative values cannot be
        // written.
        if (json.G("intervalBetweenEnemies")) {
            String[] intervals = json.getString("intervalBetweenEnemies").split("-");
            intervalBetweenEnemies = new float[intervals.length];
            for (int i = 0; i < intervals.length; i++) {
                intervalBetweenEnemies[i] = Float.parseFloat(intervals[i]);
            }
        }

        if (json.G("intervalBetweenShootingEnemies")) {
            String[] intervals = json.getString("intervalBetweenShootingEnemies").split("-");
            intervalBetweenShootingEnemies = new float[intervals.length];
            for (int i = 0; i < intervals.length; i++) {
                intervalBetweenShootingEnemies[i] = Float.parseFloat(intervals[i]);
            }
        }

        if (json.G("intervalBetweenWaves")) {
            String intervalsBetweenWaves = json.getString("intervalBetweenWaves");
            waveInterval = new Timer(Float.parseFloat(intervalsBetweenWaves));
        }

        // Each entry is name-attachment. For example "grunt-slotA,flyer-slotB" gives slotA to
        // grunt and slotB to flyer. An entry without "-" throws here, since this loop has no try.
        if (json.G("enemyGrouping")) {
            String[] groups = json.getString("enemyGrouping").split(",");
            for (int i = 0; i < groups.length; i++) {
                String[] nameSlot = groups[i].split("-");
                enemyGroups.put(nameSlot[1], nameSlot[0]);
            }
        }

        if (json.G("speedY")) {
            speedY = json.getInt("speedY");
        }

        // Each array entry is name-bone,bone. For example "gunner-b1,b2" maps b1 and b2 to gunner,
        // adds each bone name to formationBoneNames once, and adds gunner to shootingNames twice.
        if (json.G("shootingEnemyToSpawn")) {
            JsonValue formationsList = json.t("shootingEnemyToSpawn");
            String[] formations = formationsList.asStringArray();
            for(int i = 0; i < formations.length; i++)
            {
                try {
                    String[] nameBones = formations[i].split("-");
                    String name = nameBones[0];
                    String bones = nameBones[1];
                    String[] bonesArray = bones.split(",");
                    for (int j = 0; j < bonesArray.length; j++) {
                        if (!formationBoneNames.contains(bonesArray[j]))
                            formationBoneNames.add(bonesArray[j]);
                        shootingEnemyGroups.put(bonesArray[j], name);
                        shootingNames.add(name);
                    }
                }
                catch (Exception e){
                    // malformed entries are skipped
                }

            }
        }
        // Entries are name-index,index. For example "gunner-0,4" makes positions 0 and 4 of
        // spawnSequence use gunner. Indices must parse as integers.
        if (json.G("shootingEnemyToSpawnAtIndex")) {
            JsonValue formationsList = json.t("shootingEnemyToSpawnAtIndex");
            String[] formations = formationsList.asStringArray();

            for(int i = 0; i < formations.length; i++) {
                String[] nameIndex = formations[i].split("-");
                String name = nameIndex[0];
                String indicesStr = nameIndex[1];
                String[] indices = indicesStr.split(",");

                for (int j = 0; j < indices.length; j++) {
                    enemyAtIndex.put(Integer.valueOf(indices[j]), name);
                    shootingNames.add(name);
                }
            }
        }

        if (json.G("spawnLocation")) {
            spawnLocations = json.getString("spawnLocation").split(",");
        }

        if (json.G("spawnPointGroup")) {
            spawnPointGroup = json.getString("spawnPointGroup");
        }

        if (json.G("formation")) {
            formation = json.getString("formation");
        }

        if (json.G("formationOffset")) {
            formationOffset = json.getInt("formationOffset");
        }

        // The value must contain "_", otherwise indexOf returns -1 and substring throws. For
        // example "v_shape" gives the prefix "v". A non-null prefix switches placeEnemy to bone
        // positions and sets parentBoneLerp on each spawned enemy.
        if (json.G("formationWithEntry")) {
            formation = json.getString("formationWithEntry");
            formationPrefix = formation.substring(0, formation.indexOf("_"));
        }

        // Runs after every key has been read, so a boss wave always has one enemy whatever the
        // config says.
        if (isBossWave) {
            totalEnemiesToSpawn = 1;
        }
    }

    @Override
    public void start() {
        WaveManager.getInstance().playMusic();
        placeEnemy((SpineEnemy) pendingEnemies.get(0));

        ((BossIntroScreen) GameplayView.dailyScreen).setWaveToStart(null);
    }

    @Override
    public void onEvent(AnimatedGameObject myInfo) {
        defeatedCount++;
        if (defeatedCount == enemiesToDefeat) {
            owner.removePath(this);
        }

    }

    /**
     * A null enemy is ignored and returned as null. The order of steps matters. The entity map
     * entry and the child lookup use the base name, because spawnChildren matches children by the
     * parent name in their config. Only afterwards does the enemy get a "_N" suffix, for example
     * the third registration of "grunt" becomes "grunt_3". pendingLabel keeps the base name for
     * getSpawnInterval.
     */
    public final SpineEnemy registerSpawned(SpineEnemy enemy) {
        if (enemy == null)
            return null;
        pendingEnemies.add(enemy);
        GameEngine.entityMap.put(enemy.name, enemy);
        spawnChildren(enemy);
        activateHpSwitch(enemy);
        String originalName = enemy.name;
        enemy.pendingLabel = originalName;
        nameCounter++;
        enemy.name = originalName + "_" + nameCounter;
        enemy.destroyObjectListener = this;
        enemy.position.set(enemy.position);
        enemy.isActive = true;
        // Enemies start following as soon as they are registered, before placeEnemy adds them to
        // the engine.
        enemy.startFollowing();
        if (formationPrefix != null) {
            enemy.parentBoneLerp = 1;
        }
        return enemy;
    }

    /**
     * Each call counts one more enemy to defeat when the wave waits for deaths, so this must run
     * once per real enemy. Boss waves read from levelConfig and others from levelData. A missing
     * name is only logged, and the returned info then has no enemy data set.
     */
    public final EntityMapInfo createEnemy(GameEngine engine, String enemyName) {
        if (waitForEnemiesToDie) {
            enemiesToDefeat++;
        }

        EntityMapInfo creator = new EntityMapInfo();
        if (isBossWave) {
            if (WaveManager.getInstance().levelConfig.containsKey(enemyName)) {
                creator.setEnemyData(engine, (BoosterMap) WaveManager.getInstance().levelConfig.get(enemyName));
            } else {
                FileUtil.logError("Enemy Not Found in Map :" + enemyName);
            }

        } else {
            if (WaveManager.getInstance().levelData.containsKey(enemyName)) {
                creator.setEnemyData(engine, (BoosterMap) WaveManager.getInstance().levelData.get(enemyName));
            } else {
                FileUtil.logError("Enemy Not Found in Map :" + enemyName);
            }
        }
        if (entryPath != null) {
            creator.properties.put("entryPathAnim", entryPath);
            if (pathOffset != null) {
                creator.properties.put("pathOffset", pathOffset);
            }
            creator.properties.put("rotateWithMovement", "true");
            creator.properties.put("dontRotateWithParentBone", "true");
        } else {
            // "---" is written when no entry path is configured.
            creator.properties.put("entryPathAnim", "---");
        }

        if(removeTimer>0){
            creator.properties.put("removeTimer", ""+removeTimer);
        }

        creator.properties.put("entryPathDeltaTime", "" + deltaTime);
        creator.properties.put("ignoreParentBoneTime", "0");
        creator.properties.put("canGivePowerUp", "false");
        return creator;
    }

    /**
     * Registers every config entry from levelData and levelConfig as a child under its parent
     * name. Each call appends again, so calling it twice duplicates children. It then collects
     * each distinct enemy name used by the sequence, slots, shooting bones and index overrides,
     * and passes one map per name to addMarker. Slot names exist only after prepareFormation has
     * run.
     */
    public void preloadEnemies() {
        Object[] keys = WaveManager.getInstance().levelData.keys();
        for (int i = 0; i < keys.length; i++) {
            BoosterMap enemyMap = (BoosterMap) WaveManager.getInstance().levelData.get(String.valueOf(keys[i]));
            registerChildEnemy(enemyMap);
        }

        keys = WaveManager.getInstance().levelConfig.keys();
        for (int i = 0; i < keys.length; i++) {
            BoosterMap enemyMap = (BoosterMap) WaveManager.getInstance().levelConfig.get(String.valueOf(keys[i]));
            registerChildEnemy(enemyMap);
        }

        BoosterList lst = new BoosterList();
        BoosterList uniqueNames = new BoosterList();
        if (enemyToSpawn != null) {
            for (int i = 0; i < enemyToSpawn.length; i++) {
                String enemyName = enemyToSpawn[i];
                lst.add(isBossWave ? (BoosterMap) WaveManager.getInstance().levelConfig.get(enemyName) : (BoosterMap) WaveManager.getInstance().levelData.get(enemyName));
                if (!uniqueNames.contains(enemyName)) {
                    uniqueNames.add(enemyName);
                }
            }
        }
        Object[] nameArr = slotEnemyNames.values();
        for (int i = 0; i < nameArr.length; i++) {
            String shootingEnemyName = (String) nameArr[i];
            if (!uniqueNames.contains(shootingEnemyName)) {
                uniqueNames.add(shootingEnemyName);
            }
        }
        nameArr = shootingEnemyGroups.values();
        for (int i = 0; i < nameArr.length; i++) {
            String shootingEnemyName = (String) nameArr[i];
            if (!uniqueNames.contains(shootingEnemyName)) {
                uniqueNames.add(shootingEnemyName);
            }
        }

        nameArr = enemyAtIndex.values();
        for (int i = 0; i < nameArr.length; i++) {
            String shootingEnemyName = (String) nameArr[i];
            if (!uniqueNames.contains(shootingEnemyName)) {
                uniqueNames.add(shootingEnemyName);
            }
        }

        for (int i = 0; i < uniqueNames.size(); i++) {
            String enemyName = (String) uniqueNames.get(i);
            BoosterMap map = isBossWave ? (BoosterMap) WaveManager.getInstance().levelConfig.get(enemyName) : (BoosterMap) WaveManager.getInstance().levelData.get(enemyName);
            // Any name containing "marker_missile" turns the whole wave into a marker missile
            // wave. It is passed on as a minimal map holding only that name.
            if(enemyName.contains("marker_missile"))
            {
                isMarkerMissile = true;
                map = new BoosterMap();
                map.put("name", "marker_missile");
            }
            if (map == null)
                FileUtil.logError("Enemy Not found " + enemyName);
            WaveManager.getInstance().addMarker(map);
        }

    }

    /**
     * Returns the text after the first "=" of the first attribute containing "parent=". For
     * example "hp=5;parent=boss" split on ";" yields "boss". Returns null when no attribute
     * matches.
     */
    public final String findParentAttribute(String[] attributes) {
        for (int j = 0; j < attributes.length; j++) {
            if (attributes[j].contains("parent=")) {
                String[] parentNameStr = attributes[j].split("=");
                String parentName = parentNameStr[1];
                return parentName;
            }
        }
        //if it is not a child.
        return null;
    }

    /**
     * The index is incremented before it is used, so the first call returns entry 1, not 0. With
     * three locations the order is 1, 2, 0, 1. spawnLocations must be non-null and non-empty.
     */
    public final String nextSpawnLocation() {
        spawnIndex++;
        return spawnLocations[spawnIndex % spawnLocations.length];
    }

    /**
     * Formation and shooting enemies, recognised by their base name, use the shooting intervals
     * when those are set; all others use the normal intervals. With no intervals the result is 0,
     * which makes placeEnemy place the next enemy at once.
     */
    public float getSpawnInterval(SpineEnemy enemy) {
        float[] interval = intervalBetweenEnemies;
        if (spawnedFromFormation.contains(enemy.pendingLabel) || shootingNames.contains(enemy.pendingLabel)) {
            if (intervalBetweenShootingEnemies != null && intervalBetweenShootingEnemies.length > 0)
                interval = intervalBetweenShootingEnemies;
            else
                interval = intervalBetweenEnemies;
        }
        if (interval == null)
            return 0;
        if (interval.length == 1) {
            return interval[0];
        }
        float random = StringIds.randomFloat(interval[0], interval[1]);
        return random;
    }

    /**
     * Follows "bulletSpawnerToActivate" values of the form x-name. Each spawner is built from the
     * config entry named after the "-", added to the engine and entity map, and checked for a
     * spawner of its own. The chain stops at an object without the property or without a "-".
     */
    public final void activateBulletSpawners(GameEngine engine, ObjectSpawner spawner, GameObject gameObject) {
        String id = (String) gameObject.entityMapInfo.properties.get("bulletSpawnerToActivate");
        if (id != null) {
            String[] bulletSpawnerId = id.split("-");
            if (bulletSpawnerId.length > 1) {
                String bulletSpawnerName = bulletSpawnerId[1];
                BoosterMap map = isBossWave ? (BoosterMap) WaveManager.getInstance().levelConfig.get(bulletSpawnerName) : (BoosterMap) WaveManager.getInstance().levelData.get(bulletSpawnerName);

                EntityMapInfo childCreator = new EntityMapInfo();
                childCreator.setEntityData(engine, map);
                GameObject constructedGameObject1 = spawner.spawnObject(engine, childCreator);
                GameEngine.getInstance().addObject(constructedGameObject1);
                GameEngine.entityMap.put(constructedGameObject1.name, constructedGameObject1);
                activateBulletSpawners(engine, spawner, constructedGameObject1);

                constructedGameObject1.createdAllObjects();
            }
        }
    }

    /**
     * Looks up children by the object's current name. Each spawned child calls back into this
     * method, so a whole tree of parent= links is built below the object.
     */
    public final void spawnChildren(GameObject gameObject) {
        ObjectSpawner spawner = new ObjectSpawner();
        GameEngine engine = GameEngine.getInstance();
        BoosterList childs = (BoosterList) childEnemiesByParent.get(gameObject.name);
        if (childs != null) {
            for (int i = 0; i < childs.size(); i++) {
                spawnChildIfAttached(gameObject, spawner, engine, (BoosterMap) childs.get(i));
            }
        }
    }

    /**
     * "hpSwitchToActivate" is a comma list of x-id entries. An id already in the entity map is
     * left alone, so each switch object is created once and is shared by every enemy naming it.
     */
    public final void activateHpSwitch(SpineEnemy enemy) {
        String hpSwitchToActivate = (String) enemy.entityMapInfo.properties.get("hpSwitchToActivate");
        if (hpSwitchToActivate != null) {
            String[] hpSwitch = hpSwitchToActivate.split(",");
            for (int j = 0; j < hpSwitch.length; j++) {
                String[] infoSplit = hpSwitch[j].split("-");
                String enemySwitch = infoSplit[1];
                if (!GameEngine.entityMap.containsKey(enemySwitch)) {
                    ObjectSpawner spawner = new ObjectSpawner();
                    GameEngine engine = GameEngine.getInstance();
                    BoosterMap map = isBossWave ? (BoosterMap) WaveManager.getInstance().levelConfig.get(enemySwitch) : (BoosterMap) WaveManager.getInstance().levelData.get(enemySwitch);

                    EntityMapInfo childCreator = new EntityMapInfo();
                    childCreator.setEntityData(engine, map);
                    GameObject g = spawner.spawnObject(engine, childCreator);
                    g.createdAllObjects();
                    GameEngine.getInstance().addObject(g);
                    GameEngine.entityMap.put(enemySwitch, g);
                }
            }
        }
    }

    /**
     * Only maps whose parent= attribute equals this object's name are spawned. The child is
     * attached to the object but is not added to the engine here; placeEnemy adds the enemy's
     * direct children when it places the enemy.
     */
    public final void spawnChildIfAttached(GameObject gameObject, ObjectSpawner spawner, GameEngine engine, BoosterMap map) {
        String attributes = (String) map.get("attributes");
        if (attributes != null) {
            String[] attributeArr = attributes.split(";");
            String parentName = findParentAttribute(attributeArr);
            if (parentName != null && parentName.equals(gameObject.name)) {
                EntityMapInfo childCreator = new EntityMapInfo();
                childCreator.setEntityData(engine, map);
                GameObject constructedGameObject = spawner.spawnObject(engine, childCreator);
                GameEngine.entityMap.put(constructedGameObject.name, constructedGameObject);
                gameObject.addChild(constructedGameObject);

                if (constructedGameObject instanceof BulletSpawner) {
                    activateBulletSpawners(engine, spawner, constructedGameObject);
                }

                constructedGameObject.createdAllObjects();
                spawnChildren(constructedGameObject);

            }
        }
    }

    /**
     * Needs prepareFormation to have run, because it reads pendingBones and formationBones. First
     * it builds a spawn point picker from the SpawnPoint children of the spawnPointGroup object,
     * if that object exists and has children.
     */
    public void startWave() {
        if (spawnPointGroup != null) {
            GameObject parent = (GameObject) GameEngine.entityMap.get(spawnPointGroup);
            if (parent != null) {
                BoosterList objectList = parent.childrenList;
                if (objectList != null && objectList.size() > 0) {
                    BoosterList spawnList = new BoosterList();
                    for (int i = 0; i < objectList.size(); i++) {
                        GameObject object = (GameObject) objectList.get(i);
                        if (object instanceof SpawnPoint) {
                            spawnList.add((SpawnPoint) object);
                        }
                    }
                    SpawnPoint[] spawnPointArr = new SpawnPoint[spawnList.count()];
                    for (int i = 0; i < spawnPointArr.length; i++) {
                        spawnPointArr[i] = (SpawnPoint) spawnList.get(i);
                    }

                    spawnPoints = new ArrayPicker(spawnPointArr);
                }
            }
        }

        GameEngine engine = GameEngine.getInstance();

        // A formation bone counts only if its data is still among the pending bones. Bones already
        // taken are skipped, with an alert in debug builds.
        for (int i = 0; i < formationBoneNames.count(); i++) {
            String boneName = (String) formationBoneNames.get(i);
            Bone b = owner.findBone(boneName);
            if (!formationBones.contains(b.getData())) {
                if (pendingBones.contains(b.getData())) {
                    formationBones.add(b.getData());
                } else {
                    if (Debug.isDebug)
                        StringIds.showAlert("Bone Missing From Formation", "Bone Name " + b.toString());
                }
            }
        }

        long startTime = System.currentTimeMillis();
        // Both orders fill the same number of bones. For example, with 10 pending bones, 2
        // formation bones and 3 slots, the first branch takes the 2 formation bones out (leaving
        // 8), spawns 8 - 3 = 5 sequence enemies, then 3 slot enemies, then 2 formation enemies.
        // The second branch spawns formation and slot enemies first, so the sequence takes only
        // the remaining bones from the front.
        if (spawnShootingEnemiesAfterWave) {
            removeFormationBones();
            spawnSequence(engine, remainingEnemies - slotsToSpawn.size());
            spawnSlotEnemies(engine);
            spawnFormationEnemies(engine);
        } else {
            spawnFormationEnemies(engine);
            spawnSlotEnemies(engine);
            spawnSequence(engine, remainingEnemies);
        }
        long endTime = System.currentTimeMillis();

        System.out.println("<<LOADING>> Enemies : " + (endTime - startTime));
        // A marker missile wave uses intervalBetweenEnemies for its timer, so that key must be
        // set. Other waves place their first enemy after 0.1 seconds.
        if (isMarkerMissile) {
            if (intervalBetweenEnemies.length == 1) {
                waveTimer = new Timer(intervalBetweenEnemies[0]);
            } else {
                float interval = StringIds.randomFloat(intervalBetweenEnemies[0], intervalBetweenEnemies[1]);
                waveTimer = new Timer(interval);
            }
        } else {
            waveTimer = new Timer(0.1f);
        }
        waveTimer.start();

        BoosterList parents = new BoosterList();
        BoosterList nonParents = new BoosterList();
        for (int i = 0; i < pendingEnemies.count(); i++) {
            BoosterList childs = ((SpineEnemy) pendingEnemies.get(i)).childrenList;
            if (childs != null && childs.size() > 0) {
                parents.add((SpineEnemy) pendingEnemies.get(i));
            } else {
                nonParents.add((SpineEnemy) pendingEnemies.get(i));
            }
        }
        // One random enemy that has children may carry a power-up. owner.active is set afterwards,
        // so at most one enemy gets it while that owner flag stays set.
        if (parents.size() > 0) {
            int randIdx = StringIds.randomInt(0, parents.size());
            SpineEnemy enemy = (SpineEnemy) parents.get(randIdx);
            if (!enemy.powerUpDisabled && !owner.active) {
                enemy.canGivePowerUp = true;
                owner.active = true;
            }
        }
    }


    /**
     * Takes the formation bones out of the pending list before the sequence can use them.
     * remainingEnemies drops once per bone name even when the bone was not pending.
     */
    public final void removeFormationBones() {
        for (int i = 0; i < formationBoneNames.count(); i++) {
            String boneName = (String) formationBoneNames.get(i);
            Bone b = owner.findBone(boneName);
            pendingBones.remove(b.getData());
            remainingEnemies--;
        }
    }

    /**
     * Keeps the caller's list itself, not a copy, so every later removal from pendingBones also
     * changes the caller's list. A slot is chosen only if its current attachment name is a grouped
     * name and its bone is still pending; each slot is kept once.
     */
    public void prepareFormation(BoosterList pendingBones) {
        remainingEnemies = pendingBones.size();
        this.pendingBones = pendingBones;
        formationBones = new BoosterList();

        if (enemyGroups.size() > 0) {
            Array slots = owner.pathSkeleton.skeleton.n();
            for (int i = 0; i < slots.size; i++) {
                if (((Slot) slots.get(i)).attachment != null) {
                    String attachmentName = ((Slot) slots.get(i)).attachment.getName();
                    BoneData data = ((Slot) slots.get(i)).getBone().getData();
                    if (enemyGroups.containsKey(attachmentName) && pendingBones.contains(data)) {
                        slotEnemyNames.put(((Slot) slots.get(i)), (String) enemyGroups.get(attachmentName));
                        if (!slotsToSpawn.contains(((Slot) slots.get(i)))) {
                            slotsToSpawn.add(((Slot) slots.get(i)));
                        }
                    }
                }
            }
        }
        Debug.print("");
    }

    /**
     * A config map without a parent= attribute is ignored. Otherwise it is appended to the list
     * for its parent, and the list is created on first use.
     */
    public final void registerChildEnemy(BoosterMap enemy) {
        String attributes = (String) enemy.get("attributes");
        if (attributes != null) {
            String[] attributeArr = attributes.split(";");
            String parentName = findParentAttribute(attributeArr);
            if (parentName != null) {
                BoosterList childs = (BoosterList) childEnemiesByParent.get(parentName);
                if (childs == null) {
                    childs = new BoosterList();
                }
                childs.add(enemy);
                childEnemiesByParent.put(parentName, childs);
            }
        }
    }

    /**
     * A slot whose bone was already taken by another spawn step is skipped. The count drops before
     * the enemy is created, so a failure that is caught and printed still uses up that bone from
     * the count.
     */
    public final void spawnSlotEnemies(GameEngine engine) {
        for (int i = 0; i < slotsToSpawn.size(); i++) {
            Slot slot = (Slot) slotsToSpawn.get(i);
            Bone bone = slot.getBone();
            String enemyType = (String) slotEnemyNames.get(slot);
            try {
                if (pendingBones.contains(bone.getData())) {
                    remainingEnemies--;
                    SpineEnemy enemy = (SpineEnemy) engine.createEntity(createEnemy(engine, enemyType));
                    enemy.setParentBone(bone);
                    registerSpawned(enemy);
                    pendingBones.remove(bone.getData());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Every spawned name is recorded in spawnedFromFormation so that getSpawnInterval can give
     * these enemies the shooting intervals. With applyEntryPath false, the entry path set by
     * createEnemy is overwritten with "---".
     */
    public final void spawnFormationEnemies(GameEngine engine) {
        for (int i = 0; i < formationBoneNames.count(); i++) {
            String boneName = (String) formationBoneNames.get(i);
            Bone b = owner.findBone(boneName);

            if (formationBones.contains(b.getData())) {
                String enemyName = (String) shootingEnemyGroups.get(((String) formationBoneNames.get(i)));
                EntityMapInfo creator = createEnemy(engine, enemyName);
                if (!applyEntryPath) {
                    creator.properties.put("entryPathAnim", "---");
                }
                SpineEnemy enemy = (SpineEnemy) engine.createEntity(creator);
                enemy.setParentBone(b);
                registerSpawned(enemy);
                spawnedFromFormation.add(enemyName);
                pendingBones.remove(b.getData());
                remainingEnemies--;
            }
        }
    }

    /**
     * The parameter hides the field of the same name. Enemies are split into equal runs per type.
     * For example, 7 enemies with types a, b, c gives div 2: positions 0-1 are a, 2-3 are b, 4-5
     * are c, and 6 moves past the last type and is clamped back to c. An index override replaces
     * the pick at its position. enemyToSpawn must be set whenever the count is positive.
     */
    public final void spawnSequence(GameEngine engine, int remainingEnemies) {
        if (remainingEnemies > 0) {
            // enemies are split into equal groups, one group per enemy type
            int div = Math.max(1, remainingEnemies / enemyToSpawn.length);
            int enemyTypeIndex = 0;
            for (int i = 0; i < (remainingEnemies); i++) {
                if (i > 0 && i % div == 0) {
                    enemyTypeIndex++;
                }
                if (enemyTypeIndex >= enemyToSpawn.length) {
                    enemyTypeIndex = enemyToSpawn.length - 1;
                }
                String enemyName = enemyToSpawn[enemyTypeIndex];
                String nameAtIdx = (String) enemyAtIndex.get(i);
                if (nameAtIdx != null) {
                    enemyName = nameAtIdx;
                }
                // An exact "marker_missile" name creates no entity and uses up no bone; those
                // missiles are spawned by the wave timer instead.
                if (enemyName != null && !enemyName.equals("marker_missile")) {
                    SpineEnemy enemy = (SpineEnemy) engine.createEntity(createEnemy(engine, enemyName));

                    if (owner.pathSkeleton != null) {
                        // Bones are taken from the front of the pending list and looked up by name
                        // in the path skeleton, so the list must hold at least as many bones as
                        // enemies placed here.
                        Bone b = owner.pathSkeleton.skeleton.b(((BoneData) pendingBones.get(0)).getName());
                        enemy.setParentBone(b);
                        pendingBones.removeAt(0);
                    }
                    registerSpawned(enemy);
                }
            }
        }
    }

    /**
     * The position source is chosen in this order: formation bone, spawn point group, cycled spawn
     * locations, and finally the parent bone. The last and first cases need a parent bone set by
     * one of the spawn methods. After the enemy is added, the next pending enemy's interval is set
     * on the timer; a zero interval places it at once, so a run of zero intervals is placed in one
     * call chain.
     */
    public final void placeEnemy(SpineEnemy enemy) {
        if (formationPrefix != null) {
            enemy.markForceVisible();
            enemy.position.set(new Vector22(enemy.parentBone.p(), enemy.parentBone.q()));
            enemy.applyTransforms();
            enemy.updateObjectBounds();

        } else if (spawnPoints != null) {
            SpawnPoint spawnPoint = (SpawnPoint) spawnPoints.next();
            enemy.position.set(spawnPoint.position);
            enemy.applyTransforms();
            enemy.updateObjectBounds();
        } else if (spawnLocations != null) {
            String spawnLocationId = nextSpawnLocation();
            SpawnPoint spawnPointSlot = (SpawnPoint) GameEngine.entityMap.get(spawnLocationId);
            enemy.position.set(spawnPointSlot.position);
            enemy.applyTransforms();
            enemy.updateObjectBounds();
        } else {
            enemy.position.set(new Vector22(enemy.parentBone.p(), enemy.parentBone.q()));
            enemy.applyTransforms();
            enemy.updateObjectBounds();
        }

        if (isBossWave) {
            enemy.applyTransforms();
            enemy.applyTransforms();
        }

        GameEngine.getInstance().addObject(enemy);
        enemy.createdAllObjects();

        if(enemy.childrenList != null) {
            for (int i = 0; i < enemy.childrenList.size(); i++) {
                GameObject childObject = (GameObject) enemy.childrenList.get(i);
                GameEngine.getInstance().addObject(childObject);
            }
        }



        pendingEnemies.remove(enemy);
        if (pendingEnemies.size() == 0) {
            waveTimer.stop();
            // When the wave waits for deaths, removal is left to onEvent.
            if (!waitForEnemiesToDie) {
                owner.removePath(this);
            }
        } else {
            SpineEnemy nextEnemy = (SpineEnemy) pendingEnemies.get(0);
            float interval = getSpawnInterval(nextEnemy);
            waveTimer.setInterval(interval);
            if (interval == 0) {
                spawnNextEnemy();
            }
        }
    }

    /**
     * Marker waves spawn one missile at the player's current position per tick and stop after
     * totalEnemiesToSpawn missiles. If no enemy is waiting to be defeated, the wave is removed at
     * that point even when waitForEnemiesToDie is set. A boss enemy is not placed here: music
     * stops and the intro screen is shown, and start places the boss later.
     */
    public final void spawnNextEnemy() {
        if (isMarkerMissile) {
            Vector22 position = GameplayView.gameWorld.getPlayer().position;
            MarkerMissileSpawner.getInstance().spawn(position.x, position.y, true, 1.0f);
            markerSpawnCount++;
            if (markerSpawnCount >= totalEnemiesToSpawn) {
                waveTimer.stop();
                if (!waitForEnemiesToDie || enemiesToDefeat == 0) {
                    owner.removePath(this);
                }
            }
        } else {
            SpineEnemy enemy = (SpineEnemy) pendingEnemies.get(0);
            if (isBossWave) {
                WaveManager.getInstance().stopMusic();
                GameplayView.setNextScreen(GameplayView.dailyScreen);
                ((BossIntroScreen) GameplayView.dailyScreen).setWaveToStart(this);

            } else {
                placeEnemy(enemy);
            }
        }

    }

    /**
     * Driven from outside on each update. It spawns only on the ticks where the timer's update
     * call returns true.
     */
    public void onWaveTimerReady() {
        if (waveTimer.update()) {
            spawnNextEnemy();
        }
    }

}
