/*
 * Turns a wave's JSON into one or more EnemyWave paths, which can be driven by a Spine formation
 * animation, and can also place a set of human-rescue objects. The constructor parses the paths.
 * When a formation is named, it builds one shared skeleton and gives its animated bones to the
 * paths. spawnHumanRescues then creates the rescue objects and starts each path's interval timer.
 * On each update, updateSpawning stops finished timers, moves a shared vertical offset by each
 * idle path's speedY, places the rescue objects once and moves the skeleton. removePath drops a
 * path, and once the list is empty it asks the owning WaveManager to advance.
 */
package app.levelcache;

import common.BoosterList;
import common.BoosterMap;
import common.SkeletonListener;
import common.StringIds;

import engine.GameManager;

import resources.SkinSettings;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.BoneData;
import com.esotericsoftware.spine.PathConstraint;
import com.esotericsoftware.spine.Slot;
import com.taltavik.gamemanager.GameEngine;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.newgameproject.LevelObjectDef;
import com.taltavik.newgameproject.SpawnPoint;
import com.taltavik.newgameproject.HumanRescueObject;
import com.taltavik.platform.SpineAnimator;

/**
 * Registered as the formation skeleton's listener; only completion is handled, which chains an
 * entry animation into its looping prefix animation.
 */
public class HumanRescueSpawner implements SkeletonListener {

    public final WaveManager  owner;
    /**
     * Bone lookups by name, filled lazily by findBone.
     */
    public BoosterMap   boneCache;
    public final BoosterList  paths;
    public final SkinSettings    spawnContext;
    public boolean               hasHumanRescue = false;
    public int                   humanRescueCount;
    /**
     * Names of SpawnPoint entities, split from a comma-separated JSON string; set only when
     * totalHumanRescue is present.
     */
    public String[]              spawnLocations;
    /**
     * Shared cursor into spawnLocations, advanced both when rescue objects are built and when they
     * are placed.
     */
    public int                   spawnIndex;
    /**
     * One formation skeleton shared by all paths; each collectAnimatedBones call replaces it.
     */
    public SpineAnimator         pathSkeleton;
    public BoosterList           spawnedObjects;
    /**
     * Set once the rescue objects have been moved to their spawn points, so placement happens only
     * once.
     */
    public boolean               spawned;
    /**
     * Vertical skeleton position shared by all paths: reset from the view when a path's interval
     * finishes, then raised by speedY on each update.
     */
    public float                 spawnTimer;
    public boolean active;

    public HumanRescueSpawner(WaveManager ow, JsonValue jsonvalue) {
        owner = ow;
        boneCache = new BoosterMap();
        paths = new BoosterList();
        GameAssets.load();
        this.spawnContext = GameAssets.formationAnim;

        // Several paths share one formation, and each gets its own EnemyWave from its entry in the
        // array.
        if (jsonvalue.has("simultaneousPathsToSpawn")) {
            JsonValue jpaths = jsonvalue.get("simultaneousPathsToSpawn");
            String formation = jsonvalue.has("formation") ? jsonvalue.getString("formation") : null;
            String str = null;
            // formationWithEntry overrides formation, and the text before its first underscore
            // names the looping animation played after the entry one, e.g. "circle_enter" gives
            // "circle".
            if (jsonvalue.has("formationWithEntry")) {
                formation = jsonvalue.getString("formationWithEntry");
                str = formation.substring(0, formation.indexOf("_"));
            }
            // Bones are gathered once from the shared skeleton and then divided; without a
            // formation, each path just spawns its full enemy count.
            BoosterList formationBones = (formation == null) ? null : this.collectAnimatedBones(formation, str);
            for (int i = 0; i < jpaths.size; ++i) {
                JsonValue single_path = jpaths.get(i);
                EnemyWave path = new EnemyWave(this, single_path);
                paths.add(path);
                path.formation = formation;
                path.formationPrefix = str;
                if (formationBones != null) {
                    BoosterList pathbones = new BoosterList();
                    if (((EnemyWave)paths.get(i)).enemyGroups.size() == 0) {
                        // Without enemy groups, the formation bones are split evenly between the paths
                        int temp = formationBones.count() / jpaths.size * i;
                        // Each path gets count/size consecutive bones, e.g. 10 bones over 3 paths
                        // gives bones 0-2, 3-5 and 6-8, and the division remainder (bone 9) goes
                        // to no path.
                        int temp2 = Math.min(formationBones.size(), (i + 1) * (formationBones.count() / jpaths.size));
                        for (int j = temp; j < temp2 && j < formationBones.size(); ++j) {
                            pathbones.add((BoneData)formationBones.get(j));
                        }
                    }
                    else {
                        // Otherwise a path takes the bones whose slot attachment names one of its enemy groups
                        Array formationslots = pathSkeleton.skeleton.n();
                        // Elements are cast to Slot, and slots without an attachment are skipped;
                        // a bone must also be among the animated formation bones to be taken.
                        for (int i2 = 0; i2 < formationslots.size; ++i2) {
                            if (((Slot)formationslots.get(i2)).attachment != null) {
                                String attachmentname = ((Slot)formationslots.get(i2)).attachment.getName();
                                BoneData temp3 = ((Slot)formationslots.get(i2)).getBone().getData();
                                if (path.enemyGroups.containsKey(attachmentname) && formationBones.contains(temp3)) {
                                    pathbones.add(temp3);
                                }
                            }
                        }
                    }
                    path.prepareFormation(pathbones);
                }
                else {
                    path.remainingEnemies = path.totalEnemiesToSpawn;
                }
            }
        }
        else {
            // A lone path reads the whole JSON and builds its own skeleton through setupPath.
            EnemyWave path2 = new EnemyWave(this, jsonvalue);
            paths.add(path2);
            setupPath(path2);
        }
        // Rescue settings are optional; without them hasHumanRescue stays false and
        // spawnHumanRescues creates no rescue objects.
        if (jsonvalue.has("totalHumanRescue")) {
            hasHumanRescue = true;
            humanRescueCount = jsonvalue.getInt("totalHumanRescue");
            spawnLocations = jsonvalue.getString("humanRescueSpawnLocation").split(",");
        }
    }

    /**
     * Describes one rescue object as a string-keyed map for LevelObjectDef.init: a 1-based name,
     * fixed transform strings and an attributes string such as
     * "coinRewards=50;chanceToSpawnCoin=50;speed=2;spawnlocations=B". Each call advances the
     * shared spawn-location cursor.
     */
    public final LevelObjectDef buildHumanRescueEntity(int index) {
        LevelObjectDef levelObjectDef = new LevelObjectDef();
        BoosterMap humanRescueConfig = new BoosterMap();
        humanRescueConfig.put("type", "gameObject");
        humanRescueConfig.put("name", "HumanRescue" + (index + 1));
        humanRescueConfig.put("position", "(5143.832, -953.245, -10.0)");
        humanRescueConfig.put("rotation", "(0.0, -0.0, 0.0)");
        humanRescueConfig.put("scale", "(0.14, 0.14, 0.139)");
        humanRescueConfig.put("attributes", "coinRewards=" + 50 + ";" + "chanceToSpawnCoin=" + 50 + ";" + "speed=" + 2 + ";" +
                        "spawnlocations=" + nextSpawnLocation());
        levelObjectDef.init(GameEngine.getInstance(), humanRescueConfig);
        return levelObjectDef;
    }

    @Override
    public void animationEventOfSkeleton(final int n, final float n2, final String s) {
    }

    @Override
    public void animationInterruptedOfSkeleton(final int n, final int n2) {
    }

    @Override
    public void animationStateCompleteOfSkeleton(final int n) {
        // Only the first path's formation is checked, since all paths share one skeleton; when its
        // entry animation completes, the prefix animation starts looping.
        if (n == StringIds.getId(((EnemyWave)paths.get(0)).formation)) {
            pathSkeleton.playAnimation(((EnemyWave)paths.get(0)).formationPrefix, true);
        }
    }

    /**
     * After this, updateSpawning skips moving the skeleton because the field is null.
     */
    public void releaseSkeleton() {
        if (pathSkeleton != null) {
            pathSkeleton.dispose();
        }
        pathSkeleton = null;
    }

    // Collects the "ship" bones moved by translate timelines and the bones of animated path constraints
    public final BoosterList collectAnimatedBones(String formationName, String prefix) {
        // A new skeleton is built on each call and stays in pathSkeleton for later updates and for
        // findBone.
        pathSkeleton = new SpineAnimator(this, spawnContext);
        // With no prefix the formation loops by itself; with a prefix it plays once, and the
        // completion callback switches to the prefix loop.
        pathSkeleton.playAnimation(formationName, prefix == null);
        pathSkeleton.update();
        pathSkeleton.update();
        // Timelines are read from track 0, where the animation was just started.
        Array timelines = ((AnimationState.TrackEntry) pathSkeleton.state.getTracks().get(0)).getAnimation().getTimelines();
        BoosterList timelinebones = new BoosterList();
        for (int i = 0; i < timelines.size; ++i) {
            Animation.Timeline timeline = (Animation.Timeline)timelines.get(i);
            if (timeline != null) {
                // A timeline whose c() value is not -1 is looked up by that value in a list cast
                // to BoneData; it is kept only if it is a translate timeline on a bone whose name
                // contains "ship".
                if (timeline.c() != -1) {
                    Animation.Timeline timeline2 = (Animation.Timeline)timelines.get(i);
                    if (timeline2 instanceof Animation.TranslateTimeline && ((BoneData)pathSkeleton.stateData.b().k().get(timeline2.c())).getName().contains("ship")) {
                        if (!timelinebones.contains((BoneData)pathSkeleton.stateData.b().k().get(((Animation.Timeline)timelines.get(i)).c()))) {
                            timelinebones.add((BoneData)pathSkeleton.stateData.b().k().get(((Animation.Timeline)timelines.get(i)).c()));
                        }
                    }
                }
                else {
                    // Other timelines count only if they animate a path constraint's position; j()
                    // gives the constraint's index, and every bone it drives is added.
                    if (timeline instanceof Animation.PathConstraintPositionTimeline) {
                        int temp = ((Animation.PathConstraintPositionTimeline)timelines.get(i)).j();
                        Array temp2 = ((PathConstraint)pathSkeleton.skeleton.getPathConstraints().get(temp)).getBones();
                        for (int j = 0; j < temp2.size; ++j) {
                            BoneData temp3 = ((Bone)temp2.get(j)).getData();
                            // The contains check keeps each bone once, even when several timelines
                            // touch it.
                            if (!timelinebones.contains(temp3)) {
                                timelinebones.add(temp3);
                            }
                        }
                    }
                }
            }
        }
        // Keep the skeleton's bone order
        Array bones = pathSkeleton.skeleton.getBones();
        BoosterList pathbones = new BoosterList();
        for (int k = 0; k < bones.size; ++k) {
            Bone bn = (Bone)bones.get(k);
            if (timelinebones.contains(bn.getData())) {
                pathbones.add(bn.getData());
            }
        }
        return pathbones;
    }

    /**
     * Results are cached by name, so repeated lookups skip the skeleton search.
     */
    public Bone findBone(String name) {
        if (boneCache.containsKey(name)) {
            return (Bone)boneCache.get(name);
        }
        Bone b = pathSkeleton.skeleton.findBone(name);
        boneCache.put(name, b);
        return b;
    }

    public final String nextSpawnLocation() {
        // The index is raised before use, so with locations A,B,C the calls return B, C, A, B and
        // so on; with a single location it is always returned.
        ++spawnIndex;
        int trueIndex = spawnIndex % spawnLocations.length;
        return spawnLocations[trueIndex];
    }

    public void updatePaths() {
        for (int i = 0; i < paths.size(); ++i) { ((EnemyWave)paths.get(i)).preloadEnemies(); }
    }

    /**
     * Rescue objects are built before any path starts; then each path's wave and its interval
     * timer are started.
     */
    public void spawnHumanRescues() {
        if (hasHumanRescue) {
            spawnedObjects = new BoosterList();
            for (int i = 0; i < humanRescueCount; ++i) {
                LevelObjectDef objectDef = buildHumanRescueEntity(i);
                GameObject object = GameEngine.getInstance().createObject(objectDef);
                spawnedObjects.add((HumanRescueObject)object);
            }
        }
        for (int j = 0; j < paths.size(); ++j) {
            ((EnemyWave)paths.get(j)).startWave();
            ((EnemyWave)paths.get(j)).waveInterval.start();
        }
    }

    /**
     * When the last path is gone, the owner moves on to its next wave.
     */
    public void removePath(EnemyWave path) {
        paths.remove(path);
        if (paths.size() == 0) { owner.advanceWave(); }
    }

    public final void setupPath(EnemyWave path) {
        if (path.formation != null) {
            path.prepareFormation(this.collectAnimatedBones(path.formation, path.formationPrefix));
        }
        else {
            path.remainingEnemies = path.totalEnemiesToSpawn;
        }
    }

    public void updateSpawning() {
        for (int i = 0; i < paths.size(); ++i) {
            if (((EnemyWave)paths.get(i)).waveInterval.isFinished()) {
                // A finished interval resets the shared height to the view's Y minus the path's
                // formationOffset, e.g. 1000 - 200 = 800, and stops the timer.
                spawnTimer = GameManager.getViewY() - ((EnemyWave)paths.get(i)).formationOffset;
                ((EnemyWave)paths.get(i)).waveInterval.stop();
            }
        }
        for (int j = 0; j < paths.size(); ++j) {
            // A stopped timer is not running, so a path that just finished also takes its first
            // speedY step in the same call; each idle path then adds its speedY on every update,
            // e.g. 800 + 5 = 805.
            if (!((EnemyWave)paths.get(j)).waveInterval.isRunning()) {
                spawnTimer += ((EnemyWave)paths.get(j)).speedY;
                ((EnemyWave)paths.get(j)).onWaveTimerReady();
            }
        }
        // Place the rescue objects at spawn locations once
        if (spawnedObjects != null && !spawned) {
            for (int k = 0; k < spawnedObjects.size(); ++k) {
                // Each object takes the position of the SpawnPoint named by the next location,
                // then refreshes its animation, collision and bounds.
                GameObject s = (SpawnPoint)GameEngine.entityMap.get(nextSpawnLocation());
                ((HumanRescueObject)spawnedObjects.get(k)).position.copyFrom(s.position);
                ((HumanRescueObject)spawnedObjects.get(k)).animation.update();
                ((HumanRescueObject)spawnedObjects.get(k)).collision.update();
                ((HumanRescueObject)spawnedObjects.get(k)).updateObjectBounds();
                // The flag is set inside the loop, so an empty object list leaves placement
                // pending.
                spawned = true;
            }
        }
        if (pathSkeleton != null) {
            // The view's X and the shared height are passed to the skeleton's w before it updates.
            pathSkeleton.skeleton.w(GameManager.getViewX(), spawnTimer);
            pathSkeleton.update();
        }
    }
}
