/*
 * Base type for objects placed on the game map, built from an EntityMapInfo whose attributes set
 * path mode, health bar, volume, cinematic update type and player following. On each call,
 * updateFrame syncs the skeleton speed and saves the transform. It then advances either the active
 * cinematic timeline or the subclass body update, scrolls root game objects, fires onTick once
 * every updateInterval calls and moves the children by the parent's change. Entities form a
 * parent/child tree; an entity with no parent points at a shared InvalidEntity placeholder. Names
 * in attributes (switches, bullet spawners, tutorial entities, parent bone) are looked up in
 * PolygonMap.entities only in onCreatedAllObjects, once the whole map exists. Spine animation
 * events spawn or stop effects kept in vfxByKey and fire switches and spawners, while cinematics
 * drive the entity through timeline managers registered per trigger.
 */
package com.taltavik.gamemanager;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.cinematic.Cinematic;
import com.taltavik.gamemanager.cinematic.CinematicEventListener;
import com.taltavik.gamemanager.cinematic.EntityTimeLineManager;
import com.taltavik.gamemanager.cinematic.timeLine.CinematicTimeLine;
import com.taltavik.gamemanager.collisions.Collision;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.gamemanager.particleEngine.ParticleEffectEventListener;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.BulletSpawner;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.FireVFX;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.HealthBar;
import com.taltavik.newgameproject.Parachute;
import com.taltavik.newgameproject.ParticleFX;
import com.taltavik.newgameproject.PowerUps;
import com.taltavik.newgameproject.SpriteVFX;
import com.taltavik.newgameproject.Trail;
import com.taltavik.newgameproject.TrailJsonData;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.VFXData;
import com.taltavik.newgameproject.Wave;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineEventData;
import com.taltavik.platform.SpineSkeleton;

import com.badlogic.gdx.graphics.Color;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Slot;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

/**
 * Abstract class that defines the properties of entities found in the map. Entities
 * may or may not be using spine animations
 */
public abstract class Entity implements AnimationEventListener, CinematicEventListener, ParticleEffectEventListener {

    /**
     * Class-wide counter that the id initializer reads and increments on every construction, so
     * ids rise from 0 in creation order; resetStatics leaves it untouched.
     */
    public static int instanceCount = 0;

    public PathWay path;
    /**
     * Not null after construction: resetParent stores the shared InvalidEntity instance here, and
     * parent-chain walks such as isCyclicChild and addChild treat a parent whose typeId is -1 as
     * having no parent.
     */
    public Entity parent;
    public Bone parentBone;
    public boolean isInteractive;
    public boolean isEnabled;
    public boolean spawnAtPlayerX;
    public float speedScale;
    public boolean spawnAtPlayerY;
    /**
     * Created lazily by addChild together with childNames, which holds the names of the same
     * children; removeAllChildren sets both back to null.
     */
    public ArrayList<Entity> children;
    public float followPlayerXLerp;
    public String parentName;
    public boolean followPlayerX;
    public ArrayList<String> childNames;
    public CollisionPoly prevCollisionPoly;
    /**
     * lastX, lastY and lastAngle hold the transform saved at the start of updateFrame and of
     * moveWithParent; updateChildrenTransform subtracts them from the current values to get this
     * call's movement.
     */
    public float lastX;
    public CollisionPoly collisionPoly;
    public float lastY;
    public boolean isOffScreen;
    public float lastAngle;
    public boolean isPaused;
    /**
     * Counts calls to updateFrame since the last onTick; updateFrame sets it back to 0 when it
     * reaches updateInterval.
     */
    public int updateCounter;
    public boolean isTargeted;
    public boolean isGrounded;
    public boolean isSleeping;
    public boolean isAwake;
    public boolean isTargetable;
    public boolean isSelectable;
    public boolean isLocked;
    public boolean isRemoved;
    public int[] gridIndices;
    public boolean isActive;
    public float health;
    public float maxHealth;
    public float alphaScale;
    public Slot container;
    public boolean snapToEdge;
    public boolean hasSpawnedVFX;
    public boolean isTimelineActive;
    public Animation animation;
    public EntityTimeLineManager timeLineManager;
    public boolean isVisible;
    public boolean hasCustomUpdate;
    public int stateId;
    public boolean isUpdateDisabled;
    public boolean isHidden; //cinematic hides entities, this is used for that
    public String[] stateNames;
    public Entity[] tutorialEntities;
    public Wave wave;
    public boolean isStatic;
    public int layerIndex;
    public boolean isDetached;
    public boolean isCollidable;
    public float zOrder;
    public boolean isKilled;
    /**
     * Compared against fixed values to pick behavior: -1 ends parent-chain walks, and
     * handleSpineVfxEvent and deactivate cast stored effects to ParticleFX, Trail or SpriteVFX
     * according to this id.
     */
    public int typeId;
    public Bone shadowBone;
    public boolean isFrozen;
    /** Kept out of play: the map neither updates nor draws a frozen entity (a wave's members until it starts). */
    public boolean frozen;
    public GameObject gameObject;
    public float left;
    public float right;
    public float top;
    public float bottom;
    public float angle;
    public Enemy enemy;
    public boolean isDestroyed;
    public Bullet bullet;
    public boolean isCulled;
    /**
     * In degrees: updateChildrenTransform passes its change to Utility.sinDegrees and cosDegrees.
     */
    public float rotation = 0.0F;
    public int pathMode = 0;    //pathType: 0 loop, 1 pingPong, 2 once
    public ArrayList<EntityLifecycleListener> lifecycleListeners = new ArrayList<>();
    /**
     * Timeline managers keyed by integer id: addTimeLine fills it, activateCinematic picks the one
     * stored under a cinematic's getId(), and clearTimeLines empties it.
     */
    public DictionaryKeyValue<Integer, EntityTimeLineManager> timeLines = new DictionaryKeyValue<>();
    public float volumeScale = 1.0F;
    public float maxVolume = 1.0F; //revert to max volume after volume scale
    public DictionaryKeyValue<Integer, Long> endTimes = new DictionaryKeyValue<>();
    public DictionaryKeyValue<Integer, Long> startTimes = new DictionaryKeyValue<>();
    public float speedScaleX = 1.0F;
    public float speedScaleY = 1.0F;
    /**
     * Set at the start of release2, so a nested release2 call on this entity (a parent releasing a
     * child that releases the parent again) returns at once.
     */
    public boolean isDisposed = false;
    /**
     * -1 means a running timeline only advances itself; 0 also updates the animation and the
     * collision bounds; 1 also runs updateBody. Read from the "cinematicUpdateType" attribute by
     * readCinematicUpdateType.
     */
    public int cinematicUpdateType = -1;
    public float scaleX = 1.0F;
    public float scaleY = 1.0F;
    public float scale = 1.0F;
    public int updateInterval = 1; //onTick is called once every updateInterval frames
    public int lastFrame = 0;
    public boolean setOnGround = false;
    public float scaleBase = 1.0F;
    /**
     * Unique per instance because instanceCount is incremented here; it becomes the fractional
     * part of zOrder, the default gridKey, and the owner check for health bars held by the
     * gameplay view.
     */
    public final int id = Entity.instanceCount++;
    public Integer gridKey = id;
    /**
     * Replaced by setPositionArray in the map-info constructor, so objects built afterwards, such
     * as the health bar, receive the map position's Point.
     */
    public Point position = new Point();
    public Point velocity = new Point();
    public float baseScale = 1.0F;
    public Point pivot;
    public Point origin;
    public Color boundingBox;
    /**
     * Live effects spawned by spine events, keyed "eventName/boneName", for example
     * "shoot/muzzle"; a new spawn under the same key stops or removes the effect already stored
     * there.
     */
    public DictionaryKeyValue<String, Entity> vfxByKey;
    /**
     * Filled by readSwitches from the "switchToActivate" attribute: the key is the text before
     * "-", the value is the map entity named after it; triggerSwitch looks switches up by that
     * key.
     */
    public DictionaryKeyValue<String, Switch_v2> switches;
    /**
     * Filled by readBulletSpawners from "bulletSpawnerToActivate" in the same key-name format;
     * triggerBulletSpawner looks spawners up by key.
     */
    public DictionaryKeyValue<String, BulletSpawner> bulletSpawners;
    public float skeletonSpeed;
    /**
     * Entities hung on one of this skeleton's slots by addToContainer.
     */
    public ArrayList<Entity> attachedEntities;
    /**
     * Cleared and rebuilt on each drawDebugInfo call.
     */
    public ArrayList<String> debugLines;
    public boolean particleEnabled;
    public EntityMapInfo mapInfo;
    //save original config before changing destructively
    public EntityMapInfo originalMapInfo;
    public String name;
    public HealthBar healthBar;
    public boolean isGUIEntity;
    public boolean givesPowerUp;

    /**
     * Entity is simply created using the mapinfo
     */
    public Entity(EntityMapInfo info) {
        // Runs the no-argument constructor first, so the collections, pivot and placeholder parent
        // exist before any map value is read.
        this();
        mapInfo = info;
        // initZOrder reads mapInfo.position[2], so mapInfo must be assigned before it; if it
        // throws, zOrder stays 0 and the exception is printed only with debug logging on.
        try {
            initZOrder();
        } catch (Exception e) {
            if (Game.isDebugLogging) {
                e.printStackTrace();
            }
        }
        originalMapInfo = info;
        name = info.name;
        setPositionArray(info.position);
        rotation = info.rotation[2];
        setScale(info.scale[0], info.scale[1]);

        // An optional scale Y attribute overrides only the Y scale from the map and keeps its X
        // scale.
        if (info.attributes.containsKey("steamScaleY")) {
            setScale(getScaleX(), Float.parseFloat(info.attributes.get("steamScaleY")));
        }
        velocity = new Point(0.0F, 0.0F);
        baseScale = 1f;
        // The map's four tint components become the boundingBox color.
        readBounds(info);
        readParentName(info.attributes);

        // Must come after setPositionArray so the bar is given the final position Point; the
        // result is null when "showHPBar" is absent.
        healthBar = createHealthBar(info);

        readPathSettings(info);
        readMaxVolume(info);
        readCinematicUpdateType(info);
        readSpawnAtPlayer(info);
        readFollowPlayerX(info);

        // A null sourceMap means not a GUI entity; the value is compared ignoring case, so "TRUE"
        // also counts.
        isGUIEntity = info.sourceMap != null && info.sourceMap.getOrDefault("isGUIEntity", "false").equalsIgnoreCase("true");

        // Only the presence of this key matters; its value is ignored, as it is for "givePowerUp"
        // below.
        if (info.attributes.containsKey("removeForSteam")) {
            setRemoved(true);
        }

        if (info.attributes.containsKey("givePowerUp")) {
            givesPowerUp = true;
        }

        //Check if bullet transform should be set on ground.
        if (info.attributes.containsKey("setOnGround")) {
            // Boolean.parseBoolean gives false for any value other than "true" in any letter case.
            setOnGround = Boolean.parseBoolean(info.attributes.get("setOnGround"));
        }
    }

    public Entity() {
        // Gives even a bare entity the placeholder parent, so detachFromParent and parent walks
        // never meet null.
        resetParent();
        pivot = new Point(1.0F, 1.0F, 1.0F);
        origin = new Point();
        boundingBox = new Color(1.0F, 1.0F, 1.0F, 1.0F);
        vfxByKey = new DictionaryKeyValue<>();
        switches = new DictionaryKeyValue<>();
        bulletSpawners = new DictionaryKeyValue<>();
        skeletonSpeed = 1.0F;
        attachedEntities = new ArrayList<>();
        debugLines = new ArrayList<>();
        particleEnabled = true;
        setInteractive(true);
    }

    /**
     * When it is not being used anymore
     */
    public void release2() {
        if (isDisposed) {
            return;
        }

        // Set before the related entities are released, because releasing the parent and the
        // children calls back into this entity through the tree, and the check above stops that
        // loop.
        isDisposed = true;

        if (mapInfo != null) {
            mapInfo.dispose();
        }

        mapInfo = null;

        if (originalMapInfo != null)
            originalMapInfo.dispose();

        originalMapInfo = null;

        if (switches != null) {
            Iterator<String> iterator = switches.iterator2();

            while (iterator.hasNext()) {
                if (switches.get(iterator.next()) != null) {
                    switches.get(iterator.next()).release2();
                }
            }

            switches.clear();
        }

        switches = null;

        if (bulletSpawners != null) {
            Iterator<String> iterator = bulletSpawners.iterator2();

            while (iterator.hasNext()) {
                if (bulletSpawners.get(iterator.next()) != null) {
                    bulletSpawners.get(iterator.next()).release2();
                }
            }

            bulletSpawners.clear();
        }

        bulletSpawners = null;

        if (gameObject != null) {
            gameObject.release2();
        }

        gameObject = null;

        if (position != null) {
            position.dispose();
        }
        position = null;

        if (velocity != null) {
            velocity.dispose();
        }
        velocity = null;

        if (enemy != null) {
            enemy.release2();
        }
        enemy = null;

        if (bullet != null) {
            bullet.release2();
        }
        bullet = null;

        boundingBox = null;
        if (path != null) {
            path.dispose();
        }
        path = null;
        // Releasing reaches the whole connected tree: the parent is released and so are all
        // non-null children.
        if (parent != null) {
            parent.release2();
        }
        parent = null;

        if (children != null) {
            for (int i = 0; i < children.size(); i++) {
                if (children.get(i) != null) {
                    children.get(i).release2();
                }
            }
            children.clear();
        }
        children = null;

        if (childNames != null) {
            childNames.clear();
        }
        childNames = null;

        gridIndices = null;

        if (lifecycleListeners != null) {
            lifecycleListeners.clear();
        }
        lifecycleListeners = null;

        if (timeLineManager != null) {
            timeLineManager.dispose();
        }
        timeLineManager = null;

        if (origin != null) {
            origin.dispose();
        }
        origin = null;

        if (pivot != null) {
            pivot.dispose();
        }
        pivot = null;

        stateNames = null;

        if (wave != null) {
            wave.release2();
        }
        wave = null;

        shadowBone = null;

        if (healthBar != null) {
            healthBar.dispose();
        }
        healthBar = null;
        isDisposed = false;
    }

    /**
     * Z order is built from the map layer and the instance id.
     */
    public void initZOrder() {

        // The layer is truncated to an int and the id becomes the decimal digits, for example
        // position[2] = 3.8 with id 12 gives "3.12", parsed to 3.12.
        zOrder = Float.parseFloat((int) (mapInfo.position[2]) + "." + id);

    }

    public void detachChildren() {
        if (children != null) {
            // Iterates backwards because detachFromParent calls this entity's removeChild, which
            // removes from the same list; going down keeps the indices not yet visited valid.
            for (int i = children.size() - 1; i >= 0; i--) {
                children.get(i).detachFromParent();
            }
            children.clear();
        }
    }

    public final void enable() {
        isActive = true;
        onActivated();
        // moveHealthBarToView resets an on-entity bar here; its TOP and BOTTOM branches do not
        // match this type, so the bar stays with the entity.
        if (healthBar != null && healthBar.type == Constants.SHOW_HP_BAR.ON_ENTITY) {
            moveHealthBarToView();
        }
    }

    /**
     * Returns true if the given entity is one of this entity's ancestors.
     */
    public boolean isCyclicChild(Entity e) {
        // Walks up from this entity's parent and stops with false at a parent whose typeId is -1.
        // Example: with C's parent B and B's parent A, C.isCyclicChild(A) checks B, then
        // B.isCyclicChild(A) finds A and returns true.
        if (parent.typeId == -1) {
            return false;
        }
        if (parent.equals(e)) {
            Debug.print("CAN NOT ADD CHILD : CHILD IS PARENT  ", (short) 2);
            return true;
        }
        return parent.isCyclicChild(e);

    }

    public void removeChild(Entity entity) {
        if (children != null) {
            // With no child list, nothing is removed, but the entity's parent is still reset
            // below; the name is removed by value from childNames.
            children.remove(entity);
            childNames.remove(entity.name);
        }
        entity.resetParent();
    }

    public boolean isActive() {
        return isActive;
    }

    /**
     * Adds an entity as a child to the current entity.
     *
     * @param entity -- Entity to attach to this entity.
     */
    public void addChild(Entity entity) {

        // Refuses an entity that is already an ancestor, which would make the tree a loop; for
        // example C.addChild(A) is ignored when A is C's grandparent.
        if (isCyclicChild(entity)) {
            return;
        }

        if (children == null) {
            children = new ArrayList<Entity>();
            childNames = new ArrayList<String>();
        }
        // An entity with a real parent is detached first, so addChild keeps it in one children
        // list; the placeholder parent with typeId -1 is skipped.
        if (entity.parent != null && entity.parent.typeId != -1) {
            entity.detachFromParent();
        }
        children.add(entity);
        childNames.add(entity.name);
        // Only the parent field is set; parentBone is linked later by linkParentBone during
        // onCreatedAllObjects.
        entity.parent = this;

    }

    public void removeAllChildren() {
        if (children != null) {
            // Backwards for the same reason as detachChildren; children whose isRemovable is true
            // (the default) are flagged removed instead of detached, and the list is dropped
            // either way.
            for (int i = children.size() - 1; i >= 0; i--) {
                Entity child = children.get(i);
                if (child.isRemovable()) {
                    child.setRemoved(true);
                } else {
                    child.detachFromParent();
                }
            }
            children.clear();
            if (childNames != null) {
                childNames.clear();
            }
            children = null;
            childNames = null;
        }
        // Finally this entity also leaves its own parent.
        detachFromParent();
    }

    public void addChildren(ArrayList<Entity> children) {
        for (int i = 0; i < children.size(); i++) {
            addChild(children.get(i));
        }
    }

    /**
     * Returns true if the entity is inside the given Rect parameter based on position
     */
    public boolean isInside(Rect bound) {
        // Strict comparisons put a position exactly on an edge outside, and a point can pass only
        // when getTop() is smaller than getBottom().
        return position.x > bound.getLeft() && position.x < bound.getRight() &&
                position.y > bound.getTop() && position.y < bound.getBottom();

    }

    public void clearTimeLines() {
        Iterator<Integer> iterator = timeLines.iterator2();
        while (iterator.hasNext()) {
            // Gives this entity back to each registered timeline's cinematic as an actor before
            // removing the entry through the iterator, which allows removal during the loop.
            timeLines.get(iterator.next()).cinematic.addActor(this);
            iterator.remove();
        }
        // The active manager is dropped here without calling end on it.
        if (timeLineManager != null) {
            isTimelineActive = false;

            timeLineManager = null;

        }
    }

    public void addTimeLine(int triggerId, EntityTimeLineManager entityTimeLineManager) {
        // Binds the manager to this entity before storing it under the trigger id, the key
        // activateCinematic later reads with cinematic.getId().
        entityTimeLineManager.setEntity(this);
        timeLines.put(triggerId, entityTimeLineManager);
    }

    public final void addToContainer(Slot container, Entity entity) {
        // The entity follows the slot's bone, and its container field makes drawDebugInfo skip
        // drawing it on its own.
        entity.parentBone = container.getBone();
        entity.container = container;
        attachedEntities.add(entity);
    }

    public final void notifyCreated() {
        // Listeners stay registered after this, unlike in notifyRemoved, so each updateAll call
        // notifies them again.
        for (int i = 0; i < lifecycleListeners.size(); i++) {
            lifecycleListeners.get(i).onEntityCreated(this);
        }
    }

    /**
     * Resets Entity properties based on override logic
     */
    public void resetEntity() {
        onReset();
    }

    public final void notifyRemoved() {
        for (int i = 0; i < lifecycleListeners.size(); i++) {
            lifecycleListeners.get(i).onEntityRemoved(this);
        }
        // Cleared after the loop, so a second removal notifies nobody and the listener references
        // are dropped.
        lifecycleListeners.clear();
    }

    public void setHealth(float newHealth) {
        // The new value also becomes the maximum: setHealth(50) leaves 50 of 50 whatever the
        // health was before.
        health = newHealth;
        maxHealth = newHealth;
    }

    public void detachFromParent() {
        // Goes through the parent object, which is the placeholder when there is no real parent.
        parent.removeChild(this);
    }

    public void saveLastPosition() {
        lastX = position.x;
        lastY = position.y;
        lastAngle = rotation;

    }

    public final void triggerBulletSpawner(String data) {
        // data has the form "event,key", for example "bulletSpawnerEvent,left", where value[1]
        // "left" picks the spawner stored by readBulletSpawners; an unknown key does nothing, and
        // text without a comma has no value[1].
        String[] value = data.split(",");
        BulletSpawner mapSpawner = bulletSpawners.get(value[1]);
        if (mapSpawner != null) {
            mapSpawner.activateSpawner();
        }
    }

    /**
     * Triggered from the timeline's cinematic event callback
     */
    public final void onCinematicEvent(String eventName, String[] args) {
        Debug.log("Cinematic Event in " + name + " action " + eventName);
        // Needs an active timeline, because the cinematic is taken from timeLineManager, which is
        // null outside a running cinematic.
        handleCinematicEvent(eventName, args, timeLineManager.cinematic);
    }

    public void setCinematicUpdateType(int updateType) {
        this.cinematicUpdateType = updateType;
    }

    public void setUpdateInterval(int interval) {
        updateInterval = interval;
    }

    public void handleCinematicEvent(String eventName, String[] args, Cinematic cinematic) {
        // When the cinematic names a trigger entity other than this one, the event is handed to
        // that entity, which then handles it as itself.
        if (cinematic.triggerName != null && PolygonMap.entities.get(cinematic.triggerName) != this) {
            Entity triggerEntity = PolygonMap.entities.get(cinematic.triggerName);
            triggerEntity.handleCinematicEvent(eventName, args, cinematic);
        } else {
            switch (eventName) {
                case "unHide":
                    isHidden = false;
                    break;
                case "hide":
                    isHidden = true;
                    break;
                case "setParent":
                    // args[1] is the name of the entity that becomes this one's parent, looked up
                    // in PolygonMap.entities.
                    Entity parent = PolygonMap.entities.get(args[1]);
                    parent.addChild(this);
                    break;
                case "breakFromParent":
                    detachFromParent();
                    break;
                case "setChild":
                    Entity childEntity = PolygonMap.entities.get(args[1]);
                    addChild(childEntity);
                    break;
                default:
                    break;
            }
        }

    }

    public void readCinematicUpdateType(EntityMapInfo info) {
        // A missing attribute gives -1; a value other than the two names below leaves the current
        // setting.
        String updateType = info.attributes.getOrDefault("cinematicUpdateType", null);
        if (updateType == null) {
            setCinematicUpdateType(-1);
            return;
        }
        if (updateType.equalsIgnoreCase("updateAnimationAndCollision")) {
            setCinematicUpdateType(0);
        } else if (updateType.equalsIgnoreCase("updatePhysics")) {
            setCinematicUpdateType(1);
        }
    }

    public void setPathMode(int pathMode) {
        // Leaving the "once" mode (2) restarts the path, so path must be non-null then; for
        // example 2 to 0 restarts, while 1 to 2 does not.
        int prev = this.pathMode;
        this.pathMode = pathMode;
        if (prev == 2) {
            path.restart();
        }
    }

    public void cinematicEnded(Cinematic cinematic) {
        // Hands the end to the trigger entity when the cinematic names another one; otherwise the
        // base class does nothing more.
        if (cinematic.triggerName != null && PolygonMap.entities.get(cinematic.triggerName) != this) {
            Entity triggerEntity = PolygonMap.entities.get(cinematic.triggerName);
            triggerEntity.cinematicEnded(cinematic);
        }
    }

    public void setSkeletonTime(float scale) {
        // Stored even when there is no skeleton; updateFrame passes ViewGameplay.getTimeScale()
        // here on each call.
        skeletonSpeed = scale;
        if (animation != null && animation.spineSkeleton != null) {
            animation.spineSkeleton.setSpeed(scale);
        }
    }

    public void linkParentBone() {
        // Returns when a bone is already linked or the parent has no animation, so the bone lookup
        // runs only once.
        if (parentBone != null || parent.animation == null) //bone already set/has no animation
        {
            return;
        }
        if (mapInfo == null || mapInfo.attributes == null || !mapInfo.attributes.containsKey("parentBone")) {
            //no parent bone to attach this entity to in map
            return;
        }
        // The "parentBone" attribute names a bone in the parent's spine skeleton; a name that is
        // not found throws with the bone and parent named, stopping map setup.
        String boneName = String.valueOf(mapInfo.attributes.get("parentBone"));

        parentBone = parent.animation.spineSkeleton.skeleton.findBone(boneName);
        if (parentBone == null) {
            throw new RuntimeException("Parent Bone not found: " + boneName + " in parent: " + parent);
        }
        onSetParentBone();
    }

    /**
     * Drops the active timeline if it belongs to the given cinematic.
     */
    public final void onCinematicFinished(Cinematic cinematic) {
        // Compared by cinematic id, so a cinematic that finishes while another one owns this
        // entity's timeline leaves that timeline running.
        if (timeLineManager != null && timeLineManager.cinematic.id == cinematic.id) {
            timeLineManager = null;
            isTimelineActive = false;
            cinematicEnded(cinematic);
        }
    }

    public final void endCinematic(Cinematic cinematic) {
        // Ends the timeline only when one is active; the update hook runs in both cases.
        if (isTimelineActive) {
            timeLineManager.end();
        }
        onCinematicUpdate(cinematic);
    }

    public void readFollowPlayerX(EntityMapInfo info) {

        // Missing or "false" gives false; "true" turns following on with the lerp from
        // "followPlayerXLerp", 0.5 when that is absent or not a number, for example "fast" gives
        // 0.5; any other value keeps the current flag.
        String value = info.attributes.getOrDefault("followPlayerX", null);
        if (value == null) {
            followPlayerX = false;
            return;
        }
        if (value.equalsIgnoreCase("true")) {
            followPlayerX = true;
            String lerpString = info.attributes.getOrDefault("followPlayerXLerp", null);
            if (lerpString != null) {
                try {
                    followPlayerXLerp = Float.parseFloat(lerpString);
                } catch (NumberFormatException e) {
                    if (Game.isDebugLogging) {
                        e.printStackTrace();
                    }
                    followPlayerXLerp = 0.5f;
                }
            } else {
                followPlayerXLerp = 0.5f;
            }
        } else if (value.equalsIgnoreCase("false")) {
            followPlayerX = false;
        }
    }

    public void setHealthAndMax(float health) {
        // Same effect as setHealth: the value becomes both current and maximum health.
        maxHealth = health;
        this.health = health;
    }

    public final void clearStaticHealthBar() {
        // Only once health is zero or below does the gameplay view drop a top or second bar whose
        // owner id matches this entity.
        if (health <= 0) {
            if (ViewGameplay.healthBar != null && ViewGameplay.healthBar.owner.id == id) {
                ViewGameplay.healthBar = null;
            }
        }
        if (health <= 0) {
            if (ViewGameplay.secondHealthBar != null && ViewGameplay.secondHealthBar.owner.id == id) {
                ViewGameplay.secondHealthBar = null;
            }
        }
    }

    /**
     * Switches to the timeline of the given cinematic, stopping any other running cinematic.
     */
    public final void activateCinematic(Cinematic cinematic) {
        // A different cinematic already driving this entity is stopped first, so one timeline runs
        // at a time.
        if (timeLineManager != null && timeLineManager.cinematic.id != cinematic.id) {
            Debug.log("Deactivating Cinematic: " + timeLineManager.cinematic + " in  " + this + " because of: " + cinematic.name);
            timeLineManager.cinematic.stopCinematic();
        }
        // Needs a manager stored by addTimeLine under this cinematic's getId(); the lookup result
        // is used without a null check.
        timeLineManager = timeLines.get(cinematic.getId());
        isTimelineActive = true;
        timeLineManager.start();
        onCinematicStart(cinematic);
    }

    /**
     * Resets the parent for the entities.
     */
    public void resetParent() {
        parent = InvalidEntity.getInstance();
    }

    /**
     * Spine event from the animation: spawns or stops the effects described by the event data
     */
    public final void handleSpineVfxEvent(int event, float time, String value) {

        // Event data is keyed by the event's time in the skeleton's map; with no data, neither the
        // spawn nor the stop branch runs.
        SpineEventData data = animation.spineSkeleton.eventDataMap.get(time);

        // Spawning needs effects enabled (disableVFX turns them off) and a SPAWN_VFX command.
        if (particleEnabled && data != null && data.command == SpineEventData.Command.SPAWN_VFX) {
            if (animation != null && animation.spineSkeleton != null) {
                Debug.logDetailed("Received Particle Start Event: | " + this + "| " + value + " | anim: " + PlatformService.getAnimationName(animation.frameIndex));

                String boneName = data.boneName;
                int eventOrder = data.zOrderOffset;
                int index = data.index;
                VFXData vfxData = data.vfxData;
                String eventName = data.eventName;
                // hasSpawnedVFX becomes true only after a spawn with index -1 further down, so
                // from then on data with a negative index is skipped here.
                if (hasSpawnedVFX && index < 0)
                    return; // stop repeated adding when coming back from another cinematic
                String vfxBoneName = data.slotName;
                Slot vfxBone = null;
                if (vfxBoneName != null) {
                    vfxBone = animation.spineSkeleton.skeleton.findSlot(vfxBoneName);
                }

                Entity vfx;
                // Falls back to the "root" bone when the named bone does not exist.
                Bone bone = animation.spineSkeleton.skeleton.findBone(boneName);
                if (bone == null)
                    bone = animation.spineSkeleton.skeleton.findBone("root");

                float angle = data.angle;
                // With useBoneAngle the bone's world rotation replaces the data angle;
                // addFlipAngle adds 180 degrees while the skeleton is not flipped on X, for
                // example 30 becomes 210.
                if (data.useBoneAngle) {
                    angle = bone.getWorldRotationX();
                    if (data.addFlipAngle && !animation.spineSkeleton.skeleton.getFlipX()) {
                        angle += 180f;
                    }
                }

                // Effect kinds are tried in order: trail (trailId other than -999), particle,
                // sprite, spine, additive; the first match wins, and no match means no effect.
                if (vfxData.trailId != -999) {
                    vfx = VFXData.createVFXAtPointIndex(vfxData, position, false, -1, angle, bone.getScaleX(), false, this, true, bone, data.trailData);

                    if (vfx != null) {
                        Trail trail = (Trail) vfx;
                        trail.zOrder = zOrder + eventOrder;
                        // The effect's zOrder is this entity's zOrder plus the event's offset plus
                        // a random fraction from random(10, 99)/100, for example 3.12 + 1 + 0.37 =
                        // 4.49.
                        trail.zOrder += (PlatformService.random(10, 99) / 100f);
                    }
                } else if (vfxData.particleName != null) {
                    // Particles turn a further 90 degrees when the bone angle is used.
                    if (data.useBoneAngle)
                        angle += 90;
                    vfx = VFXData.createVFXAtPoint(vfxData, position, false, -1, angle, bone.getScaleX(), false, this, true, bone);

                    if (vfx != null) {
                        ParticleFX particle = (ParticleFX) vfx;
                        if (data.setParticleAngle)
                            particle.updateTimeline(angle);
                        particle.reset();
                        particle.zOrder = zOrder + eventOrder;
                        particle.zOrder += (PlatformService.random(10, 99) / 100f);
                        onParticleAttached(particle);
                    }
                } else if (vfxData.spriteName != null) {
                    vfx = VFXData.createVFXAtPoint(vfxData, position, false, index, angle, bone.getScaleX(), false, this, true, bone);

                    if (vfx != null) {
                        vfx.zOrder = zOrder + eventOrder;
                        vfx.zOrder += (PlatformService.random(10, 99) / 100f);
                    }
                } else if (vfxData.spineId != 0) {
                    vfx = VFXData.createVFXAtPoint(vfxData, position, false, index, angle, bone.getScaleX(), false, this, true, bone);

                    if (vfx != null) {
                        vfx.zOrder = zOrder + eventOrder;
                        vfx.zOrder += (PlatformService.random(10, 99) / 100f);
                    }
                } else if (vfxData.additiveId != 0) {
                    vfx = VFXData.createVFXAtPoint(vfxData, position, false, index, angle, bone.getScaleX(), false, this, false, bone);

                    if (vfx != null) {
                        vfx.zOrder = zOrder + eventOrder;
                        vfx.zOrder += (PlatformService.random(10, 99) / 100f);
                    }
                } else
                    vfx = null;

                if (null != vfx) {
                    // The previous effect under the same key gives way: a ParticleFX is stopped
                    // and reset, a Trail is stopped, anything else is flagged removed, and then
                    // the new effect takes the key.
                    Entity oldVfx = vfxByKey.get(eventName + "/" + boneName);
                    if (oldVfx != null) {
                        if (oldVfx.typeId == 354) {
                            ParticleFX particleFX = (ParticleFX) oldVfx;
                            particleFX.stopTimeline();
                            particleFX.reset();
                        } else if (oldVfx.typeId == 360) {
                            Trail trail = (Trail) oldVfx;
                            trail.stopTrail();
                        } else {
                            oldVfx.setRemoved(true);
                        }
                    }

                    vfxByKey.put(eventName + "/" + boneName, vfx);

                    // When the data names a slot, the effect is attached to that slot's bone
                    // through addToContainer.
                    if (vfxBone != null) {
                        addToContainer(vfxBone, vfx);
                    }

                    if (index == -1) {
                        hasSpawnedVFX = true;
                    }
                }
                // Returns so a handled spawn never reaches the stop branch.
                return;
            }
        }

        // For STOP_VFX, a ParticleFX only has its timeline stopped when
        // Game.stopParticlesGracefully is set; every other effect is flagged removed; the key
        // stays in vfxByKey, so a later spawn under it treats that effect as the previous one.
        if (data != null && data.command == SpineEventData.Command.STOP_VFX) {
            if (animation != null && animation.spineSkeleton != null) {
                Debug.log("Received Particle Stop Event: " + this + ": " + value);
                String eventName = data.eventName;
                String boneName = data.boneName;
                Entity oldVFX = vfxByKey.get(eventName + "/" + boneName);
                if (oldVFX != null) {
                    if (oldVFX.typeId == 354 && Game.stopParticlesGracefully) {
                        ParticleFX particleFX = (ParticleFX) oldVFX;
                        particleFX.stopTimeline();
                    } else {
                        oldVFX.setRemoved(true);
                    }
                }
            }
        }

    }

    public void readParentName(DictionaryKeyValue<String, String> attributes) {
        // Only the name is stored; this method does not link the parent.
        if (attributes.containsKey("parent")) {
            parentName = attributes.get("parent");
        }
    }

    public void updateEntity() {
        onUpdateLogic();
    }

    public final void readPathSettings(EntityMapInfo mapInfo) {
        // The presence of "snapToEdge" turns snapping on; its value is ignored.
        snapToEdge = mapInfo.attributes.containsKey("snapToEdge");
        // "loop" and any other value leave pathMode as it is (0 unless changed earlier); the names
        // are compared ignoring case.
        String pathType = mapInfo.attributes.containsKey("pathType") ? mapInfo.attributes.get("pathType") : "loop";
        if (pathType.equalsIgnoreCase("pingPong")) {
            pathMode = 1;
        } else if (pathType.equalsIgnoreCase("once")) {
            pathMode = 2;
        }
    }

    /**
     * Updates Entity specific if an entity has any timeline
     */
    public final void updateTimeLine() {
        // onTimelineStart runs even with no timeline, but onTimelineEnd runs only after a timeline
        // update.
        onTimelineStart();
        if (timeLineManager == null) {
            return;
        }
        timeLineManager.update();

        // Mode 0 updates the animation and collision bounds, mode 1 runs updateBody, and -1
        // advances only the timeline.
        if (cinematicUpdateType == 0) {
            if (animation != null) {
                animation.update();
            }
            if (gameObject != null && gameObject.collision != null) {
                gameObject.collision.updateBounds();
            }
        } else if (cinematicUpdateType == 1) {
            updateBody();
        }

        onTimelineEnd();
    }

    public void readEntitiesToDraw() {
        if (mapInfo != null && mapInfo.attributes != null) {
            try {
                // "entitiesToDrawForTuts" lists entity names split on "|", for example
                // "arrow|hand"; a name not in the map leaves a null slot, and any exception is
                // only printed with debug logging on.
                String entities =
                        mapInfo.attributes.get("entitiesToDrawForTuts");
                if (entities != null) {
                    String[] entityArray = Utility.splitString(entities, "\\|");
                    tutorialEntities = new Entity[entityArray.length];
                    for (int i = 0; i < entityArray.length; i++) {
                        String entityName = entityArray[i];
                        tutorialEntities[i] = PolygonMap.entities.get(entityName);
                    }
                }
            } catch (Exception e) {
                if (Game.isDebugLogging) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void setPositionArray(float[] position) {
        // Replaces the Point instead of writing into it.
        this.position = new Point(position);
    }

    public void handleDeactivate() {
        onDeactivate();
    }

    /**
     * Set Entity's Removed state here
     */
    public void setRemoved(boolean state) {

        isRemoved = state;
    }

    public final void updateAll() {
        updateEntity();
        // Runs the logic hook first and then notifies the creation listeners.
        notifyCreated();
    }

    public void setPositionIfSnapped(float x, float y) {
        // Moves the entity only when "snapToEdge" was present in its map attributes.
        if (snapToEdge) {
            position.x = x;
            position.y = y;
        }
    }

    public void setScaleAll(float val) {
        // Sets the combined scale as well, unlike setScale, which changes only scaleX and scaleY.
        scaleX = val;
        scaleY = val;
        scale = val;
    }

    public void setScale(float x, float y) {
        scaleX = x;
        scaleY = y;
    }

    public void spawnParachute() {
        // A value of "0" (the default) means the attribute is not copied onto the parachute below.
        float parachuteGravity = Float.parseFloat(mapInfo.attributes.getOrDefault("parachuteGravity", "0"));

        float parachuteMaxDownwardVelocity = Float.parseFloat(mapInfo.attributes.getOrDefault("parachuteMaxDownwardVelocity", "0"));
        EntityMapInfo parachuteInfo = new EntityMapInfo(mapInfo);
        // The parachute is named "parachute." plus a number from PlatformService.random(111, 555).
        String parachuteName = parachuteInfo.name = "parachute." + PlatformService.random(111, 555);
        // Links the pair by name in both directions: this entity's map info names the parachute as
        // its parent, and the parachute's copy names this entity as "activeWithChild" and loses
        // the copied "parent" attribute.
        mapInfo.attributes.put("parent", parachuteName);
        parachuteInfo.attributes.put("activeWithChild", mapInfo.name);
        parachuteInfo.attributes.remove("parent");
        if (parachuteGravity != 0) {
            parachuteInfo.attributes.put("gravity", "" + parachuteGravity);
        }
        if (parachuteMaxDownwardVelocity != 0) {
            parachuteInfo.attributes.put("maxDownwardVelocity", "" + parachuteMaxDownwardVelocity);
        }
        // Placed at this entity's position, with a third component one below this entity's zOrder.
        parachuteInfo.position = new float[]{this.position.x, this.position.y, zOrder - 1};
        Entity parachuteEntity = new Parachute(parachuteInfo);
        // The parachute becomes this entity's parent; its gameObject is cleared after
        // construction, before it is added to the map.
        parachuteEntity.addChild(this);
        parachuteEntity.gameObject = null;
        PolygonMap polygonMap = PolygonMap.getInstance();
        EntityCreatorAlphaGuns2.addToList(polygonMap, parachuteEntity, mapInfo.name, mapInfo.attributes);//add parachute to the map
    }

    public void readSpawnAtPlayer(EntityMapInfo info) {
        // Each axis reads the same way: missing or "false" gives false, "true" gives true, and any
        // other value keeps the current flag.
        String spawnX = info.attributes.getOrDefault("spawnAtPlayerX", null);
        if (spawnX == null) {
            spawnAtPlayerX = false;
        } else if (spawnX.equalsIgnoreCase("true")) {
            spawnAtPlayerX = true;
        } else if (spawnX.equalsIgnoreCase("false")) {
            spawnAtPlayerX = false;
        }
        String spawnY = info.attributes.getOrDefault("spawnAtPlayerY", null);
        if (spawnY == null) {
            spawnAtPlayerY = false;
        } else if (spawnY.equalsIgnoreCase("true")) {
            spawnAtPlayerY = true;
        } else if (spawnY.equalsIgnoreCase("false")) {
            spawnAtPlayerY = false;
        }
    }

    /**
     * Triggered when all map objects have been created
     */
    public final void onCreatedAllObjects() {
        Debug.log("onCreatedAllObjects call for: " + this);
        // Tutorial entities, switches and spawners are found by name in PolygonMap.entities, so
        // they need every map object created; the parent bone is linked next and onReady runs
        // last.
        readEntitiesToDraw();
        readSwitches();
        readBulletSpawners();
        linkParentBone();
        onReady();
    }

    public void readBounds(EntityMapInfo info) {
        boundingBox = new Color(info.tintColor[0], info.tintColor[1], info.tintColor[2], info.tintColor[3]);
    }

    /**
     * Deallocates Entity properties and hands the entity to the deallocator
     */
    public final void destroy() {
        // Subclass cleanup runs first, then the hook, and the entity goes to the Deallocator last.
        deallocate();
        onDeallocate();
        Deallocator.deallocate(this, null, false);
    }

    public void updateFollowCamera() {
        // Sets volumeScale back to maxVolume when CameraController reports it should.
        if (CameraController.shouldResetVolume()) {
            resetVolume();
        }
    }

    public void readMaxVolume(EntityMapInfo e) {
        // For example "maxVolume" = "0.6" gives 0.6; without the key the value stays 1.0, and text
        // that is not a number throws from parseFloat.
        maxVolume = e.attributes.containsKey("maxVolume") ? Float.parseFloat(e.attributes.get("maxVolume")) : maxVolume;
        Boolean.parseBoolean(e.attributes.getOrDefault("useVolumeScaling", "true"));
    }

    public void resetVolume() {
        volumeScale = maxVolume;
    }

    /**
     * Stops attached effects, sounds and timelines when the entity is taken out of play
     */
    public void deactivate() {
        // Order: start hook, effects stopped, skeleton sounds stopped, deactivate hook, view
        // health bars cleared, listeners notified and dropped, timelines handed back.
        onDeactivateStart();
        prepareDeactivate();
        Iterator<String> iterator = vfxByKey.iterator2();
        while (iterator.hasNext()) {
            String key = iterator.next();
            Entity vfx = vfxByKey.get(key);
            int vfxType = vfx.typeId;
            // ParticleFX effects are stopped and reset but kept; a SpriteVFX is removed only when
            // its loopCount is -1; any other effect is removed. Entries stay in vfxByKey, unlike
            // in removeAllVFX.
            if (vfxType == 354) {
                ParticleFX particleFX = (ParticleFX) vfx;
                particleFX.stopTimeline();
                particleFX.reset();
                continue;
            }
            if (vfxType == 433) {
                if (((SpriteVFX) vfx).loopCount == -1) {
                    vfx.setRemoved(true);
                }
                continue;
            }
            vfx.setRemoved(true);
        }
        stopSkeleton();
        handleDeactivate();
        clearStaticHealthBar();
        notifyRemoved();
        clearTimeLines();
    }

    public void onPathCreated(PathWay way) {
        Debug.log("Created Path with name " + way.name);
    }

    public boolean hasCollision() {
        // True only when a game object with a collision exists.
        return gameObject != null && gameObject.collision != null;
    }

    public void propagateUpdate() {
        // The base version only recurses into the children.
        if (children != null) {
            for (int i = 0; i < children.size(); i++) {
                children.get(i).propagateUpdate();
            }
        }
    }

    public boolean isRemovedFlag() {
        return isRemoved;
    }

    /**
     * Hands the health bar to the gameplay view when it is shown in one of the view slots
     */
    public final void moveHealthBarToView() {
        // The bar is always reset; a TOP bar goes to ViewGameplay.healthBar and a BOTTOM bar to
        // secondHealthBar, and the entity drops its own reference, so drawHealthBar stops drawing
        // it and updateHealthBarPosition finds it by owner id.
        healthBar.reset();
        HealthBar bar = healthBar;
        int barType = bar.type;
        if (barType == Constants.SHOW_HP_BAR.TOP) {
            ViewGameplay.healthBar = bar;
            healthBar = null;
        } else if (barType == Constants.SHOW_HP_BAR.BOTTOM) {
            ViewGameplay.secondHealthBar = bar;
            healthBar = null;
        }
    }

    public void onDisable() {
        // Disabling stops skeleton sounds and tells the active timeline lines that this entity
        // stopped.
        stopAll();
    }

    public void drawChildLinks(PolygonSpriteBatch graphicsContext, Point p) {
        if (children != null) {
            for (int i = 0; i < children.size(); i++) {
                Entity child = children.get(i);
                // Each link is drawn in two halves meeting at the midpoint, green from this entity
                // and orange toward the child, so the direction shows.
                float midX = (position.x + child.position.x) / 2;
                float midY = (position.y + child.position.y) / 2;
                Bitmap.drawLine(graphicsContext, position.x - p.x, position.y - p.y,
                        midX - p.x, midY - p.y, 3, 0, 255, 0, 255);
                Bitmap.drawLine(graphicsContext, midX - p.x, midY - p.y,
                        child.position.x - p.x, child.position.y - p.y, 3, 255,
                        165, 0, 255);
            }
        }
    }

    public void drawBounds(PolygonSpriteBatch graphicsContext, Point p) {
        if (Debug.showBounds) {
            // Drawn only with Debug.showBounds on; each edge gets its own color, offset by the
            // camera point p.
            Bitmap.drawLine(graphicsContext, left - p.x, bottom - p.y, left - p.x, top - p.y, 3, 255, 255, 0, 255);
            Bitmap.drawLine(graphicsContext, right - p.x, bottom - p.y, right - p.x, top - p.y, 3, 255, 150, 0, 255);
            Bitmap.drawLine(graphicsContext, right - p.x, bottom - p.y, left - p.x, bottom - p.y, 3, 64, 224, 208, 255);
            Bitmap.drawLine(graphicsContext, right - p.x, top - p.y, left - p.x, top - p.y, 3, 0, 0, 255, 255);
        }
    }

    public void setInteractive(boolean interactive) {
        isInteractive = interactive;

    }

    public void drawDebugPosition(PolygonSpriteBatch graphicsContext, Point p) {
        if (Debug.showPosition)
            Bitmap.drawPoint(graphicsContext, position.x, position.y, p);
    }

    public void onSwitchFloat(Switch_v2 mapSwitch, String attrbute, float value) {
        // The default only logs that the float switch attribute is not handled by this entity.
        Debug.print("===", (short) 2);
        Debug.print("Switch event called for: " + name +
                ", but has not been implemented", (short) 2);
        Debug.print("Switch: " + mapSwitch +
                ", Attribute: " + attrbute +
                ", value: " + value, (short) 2);
        Debug.print("===", (short) 2);
    }

    public final void disable() {
        // Clears the active flag before the disable hook runs.
        isActive = false;
        onDisable();
    }

    public final void drawWithHighlight(PolygonSpriteBatch graphicsContext, Point p) {
        drawBehind(graphicsContext, p);
        // Entities whose updates are disabled get a translucent green fill over their bounds;
        // Math.abs gives the size whichever way left/right and top/bottom are ordered.
        if (isUpdateDisabled) {
            Bitmap.fillRect(graphicsContext, left - p.x, bottom - p.y, Math.abs(left - right), Math.abs(bottom - top), 0, 255, 0, 150);
        }
    }

    public void onSwitchString(Switch_v2 mapSwitch, String attribute, String value) {
        Debug.print("===", (short) 2);
        Debug.print("Switch event called for: " + name +
                ", but has not been implemented", (short) 2);
        Debug.print("Switch: " + mapSwitch +
                ", Attribute: " + attribute +
                ", value: " + value, (short) 2);
        Debug.print("===", (short) 2);
    }

    public final void notifyCinematicTimeLines() {
        // Each line of the active timeline is told that this entity stopped.
        if (timeLineManager != null) {
            Iterator<CinematicTimeLine> iterator = timeLineManager.lines.iterator();
            while (iterator.hasNext()) {
                CinematicTimeLine timeLine = iterator.next();
                timeLine.onEntityStopped(this);
            }
        }
    }

    public final void handleSwitchFloat(Switch_v2 mapSwitch, String attrbute, float value) {
        // positionY is negated: a switch value of 40 sets y to -40; "reset" with -999 does
        // nothing, and "HP" sets both current and maximum health.
        if (attrbute.equalsIgnoreCase("positionX")) {
            position.x = value;
        } else if (attrbute.equalsIgnoreCase("positionY")) {
            position.y = -value;
        } else if (attrbute.equalsIgnoreCase("reset")) {
            if (value == -999f) {
                return;
            }
            resetEntity();
        } else if (attrbute.equalsIgnoreCase("HP")) {
            setHealthAndMax(value);
        }
        // Runs for every attribute, including the ones handled above.
        onSwitchFloat(mapSwitch, attrbute, value);
    }

    public void stopAll() {
        stopSkeleton();
        notifyCinematicTimeLines();
    }

    public final void handleSwitchString(Switch_v2 mapSwitch, String attribute, String value) {

        switch (attribute) {

            // Switches to the path named by value, passing -1 to PathWay.changePath.
            case "changePath":
                PathWay.changePath(this, value, -1);
                break;
            case "changeDirection":
                path.setDirection(value);
                break;

            case "setParent":
                Entity parent = PolygonMap.entities.get(value);
                parent.addChild(this);
                break;
            case "breakFromParent":
                detachFromParent();
                break;
            // Only "true" has an effect, and only for bars that are not shown on the entity.
            case "hpBarVisible":
                switch (value) {
                    case "true":
                        if (healthBar != null && healthBar.type != Constants.SHOW_HP_BAR.ON_ENTITY) {
                            moveHealthBarToView();
                        }
                        break;
                }
                break;
            case "changePathType":
                // "loop" gives 0, "once" gives 2, and any other value gives pingPong (1).
                switch (value) {
                    case "loop":
                        setPathMode(0);
                        break;
                    case "once":
                        setPathMode(2);
                        break;
                    default:
                        setPathMode(1);
                        break;
                }
                break;
            case "setChild":
                Entity childEntity = PolygonMap.entities.get(value);
                addChild(childEntity);
                break;

            default:
                // Attributes not listed above go to the onSwitchString hook.
                onSwitchString(mapSwitch, attribute, value);
                break;
        }
    }

    public void stopSkeleton() {
        if (animation != null && animation.spineSkeleton != null) {
            animation.spineSkeleton.stopAllSounds();
        }
    }

    public float getTop() {
        return top;
    }

    public final void triggerSwitch(String data) {
        // data has the form "event,key", for example "switchEvent,door", where value[1] picks the
        // switch stored by readSwitches; an unknown key does nothing.
        String[] value = data.split(",");
        Switch_v2 mapSwitch = switches.get(value[1]);
        if (mapSwitch != null) {
            mapSwitch.activateSwitch();
        }
    }

    public void drawSkeleton(PolygonSpriteBatch graphicsContext, Point p) {
        // Draws the game object's skeleton rather than the animation field, so it needs a
        // gameObject with an animation.
        SpineSkeleton.drawAt(graphicsContext,
                this.gameObject.animation.spineSkeleton.skeleton, p, true);
    }

    public void disableVFX() {
        particleEnabled = false;
    }

    public HealthBar createHealthBar(EntityMapInfo info) {
        if (info.attributes.containsKey("showHPBar")) {
            // The "showHPBar" value is passed on as the bar type; "bossBar" must be exactly
            // "true", while "fadeOutBar" defaults to "true" and otherwise leaves HealthBar's own
            // fadeOut value.
            HealthBar bar = new HealthBar(this, info.attributes.get("showHPBar"), position);
            if (info.attributes.getOrDefault("bossBar", "false").equals("true")) {
                bar.isBossBar = true;
            }
            if (info.attributes.getOrDefault("fadeOutBar", "true").equals("true")) {
                bar.fadeOut = true;
            }
            return bar;
        }
        return null;
    }

    public void enableVFX() {
        particleEnabled = true;
    }

    public float getHealthScale() {
        // Returns getDefaultHealth(), which is 0 unless a subclass overrides it.
        return getDefaultHealth();
    }

    public void drawDebugInfo(PolygonSpriteBatch graphicsContext, Point point) {

        // Entities attached to a slot container are not drawn here; debug lines are collected only
        // with Debug.showDebugInfo on.
        debugLines.clear();
        if (container == null) {
            this.drawEntity(graphicsContext, point);
        }
        if (Debug.showDebugInfo) {
            if (gameObject != null) {
                // The HP line appears only when a maximum health is set, so entities without
                // health show just their name.
                if (maxHealth != 0) {
                    debugLines.add("HP: " + health + " / " + maxHealth);
                }
                debugLines.add("Name: " + name);
            }
            if (animation != null && animation.spineSkeleton != null) {
                String curr_anim_name = PlatformService.getAnimationName(animation.frameIndex);
                if (curr_anim_name != null) {
                    debugLines.add("anim: " + curr_anim_name);
                }
            }
        }
    }

    public float getLeft() {
        return left;
    }

    public void drawSubEntities(PolygonSpriteBatch graphicsContext, Point p) {
        if (tutorialEntities != null) {
            for (int i = 0; i < tutorialEntities.length; i++) {
                tutorialEntities[i].drawBody(graphicsContext, p);
            }
        }
    }

    @Override
    public void onAnimationEvent(int event, float time, String value) {
        // Order: spine effects, the raw hook, switch and bullet spawner triggers, trail creation,
        // and the subclass handler last.
        handleSpineVfxEvent(event, time, value);
        onRawEvent(time, value);
        // Any value containing "switchEvent" is passed whole to triggerSwitch, which reads the key
        // after the comma.
        if (value != null && value.contains("switchEvent")) {
            triggerSwitch(value);
        }
        if (value != null && value.contains("bulletSpawnerEvent")) {
            triggerBulletSpawner(value);
        }
        // For event 75 the value is turned into an id with PlatformService.stringToId and looked
        // up in Trail.jsonDataMap; no match creates no trail.
        if (event == 75 && value != null && Trail.jsonDataMap != null) {
            int trailKey = PlatformService.stringToId(value);
            TrailJsonData trailData = Trail.jsonDataMap.get(trailKey);
            if (trailData != null) {
                Trail.createTrail(trailData, position.x, position.y, false, null, this);
            }
        }
        handleAnimationEvent(event, time, value);
    }

    public float getRight() {
        return right;
    }

    public void drawSubEntitiesLayer(PolygonSpriteBatch graphicsContext, Point p) {
        if (tutorialEntities != null) {
            for (int i = 0; i < tutorialEntities.length; i++) {
                tutorialEntities[i].drawBody(graphicsContext, p);
            }
        }
    }

    public float getScaleX() {
        return scaleX;
    }

    /**
     * Moves the children by the change of this entity's position and rotation since the last frame
     */
    public void updateChildrenTransform() {
        if (children == null) {
            return;
        }
        // Example: moving from (100, 50) at 0 degrees to (110, 50) at 90 degrees gives dx 10, dy
        // 0, dA 90, which every child receives once.
        float dx = position.x - lastX;
        float dy = position.y - lastY;
        float dA = rotation - lastAngle;
        // Nothing moved, so the trigonometry and the child and grid updates are skipped.
        if (dx == 0 && dA == 0 && dy == 0) {
            return;
        }
        float dSin = Utility.sinDegrees(dA);
        float dCos = Utility.cosDegrees(dA);

        for (int i = 0; i < children.size(); i++) {
            children.get(i).moveWithParent(dx, dy, dA, dSin, dCos);
        }

    }

    public float getScaleY() {
        return scaleY;
    }

    public void drawEntity(PolygonSpriteBatch graphicsContext, Point p) {
        // blend modes: GL_DST_COLOR/GL_ONE for 9997, else GL_SRC_ALPHA/GL_ONE_MINUS_SRC_ALPHA
        if (this.typeId == 9997) {
            graphicsContext.setBlendFunction(774, 1);
        } else {
            graphicsContext.setBlendFunction(770, 771);
        }
        if (!Debug.hideGameObjects || gameObject == null && !(this instanceof VFX) && !(this instanceof AdditiveVFX)
                && !(this instanceof ParticleFX)) {
            drawBody(graphicsContext, p);
            drawHealthBar(graphicsContext, p);
        }
    }

    /**
     * Updates an Entity frame
     */
    public final void updateFrame() {
        Screen screen = ViewGameplay.activeScreen;
        if (screen != null && screen.id == 424)
            return;

        if (isUpdateDisabled) {
            return;
        }

        // Keeps the skeleton's speed matched to the gameplay time scale on each call.
        setSkeletonTime(ViewGameplay.getTimeScale());
        // Saved before any movement so updateChildrenTransform below sees this call's change.
        saveLastPosition();
        updateFollowCamera();
        // A running timeline replaces the normal body update for this call.
        if (isTimelineActive) {
            updateTimeLine();
        } else {
            updateBody();
        }
        // root game objects scroll down with the level speed
        if (!ViewGameplay.timeScaleTweening &&
                gameObject != null &&
                CameraController.getFollowedEntity() != null &&
                gameObject.parent.typeId == -1 && !setOnGround &&
                CameraController.getFollowedEntity().typeId != 100
        ) {
            // A game object with typeId 610 calls onTrigger instead of moving, and one with typeId
            // 100 does neither; others move down by fastSpeedMultiplier.
            int gameObjectType = gameObject.typeId;
            if (gameObjectType != 100) {
                if (gameObjectType == 610) {
                    onTrigger();
                } else {
                    position.y -= Constants.SPEED_MUTLIPLIERS.fastSpeedMultiplier;
                }
            }
        }

        // With updateInterval 3, onTick runs on the 3rd, 6th, 9th call and so on; with 1 on every
        // call; with 0 or less never, because the counter is already 1 at the first check.
        updateCounter++;
        if (updateCounter == updateInterval) {
            updateCounter = 0;
            onTick();
        }
        // Children follow only after this entity's own movement for the call; then the health bar
        // and the late hook run.
        updateChildrenTransform();
        updateHealthBarPosition();
        onLateUpdate();
    }

    @Override
    public String toString() {
        return "[" + getClass().getSimpleName() + " :: " + name + "]";
    }

    public float getScale() {
        return scale;
    }

    public void drawHealthBar(PolygonSpriteBatch graphicsContext, Point point) {
        if (healthBar != null) {
            healthBar.draw(graphicsContext, point);
        }
    }

    public void moveWithParent(float dx, float dy, float dA, float dSin, float dCos) {
        // Saving before moving makes this child's own last values the pre-move transform, so its
        // updateChildrenTransform below hands the same motion to grandchildren.
        saveLastPosition();
        position.x += dx;
        position.y += dy;
        // Utility.affineX and affineY take the parent's position and the precomputed sine and
        // cosine; the gap between their result and the translated position is then added.
        float x = Utility.affineX(parent.position.x, parent.position.y, position.x, position.y, dSin, dCos);
        float y = Utility.affineY(parent.position.x, parent.position.y, position.x, position.y, dSin, dCos);
        float ddx = x - position.x;
        float ddy = y - position.y;
        position.x += ddx;
        position.y += ddy;
        rotation += dA;

        // The grid entry is refreshed only when a map exists and the entity has a game object.
        if (PolygonMap.getInstance() != null && gameObject != null) {
            PolygonMap.getInstance().grid.updateEntity(this);
        }
        updateChildrenTransform();
    }

    public float getBottom() {
        return bottom;
    }

    public final void updateHealthBarPosition() {
        // The entity's own bar comes first; otherwise a bar moved to the gameplay view is updated
        // when its owner id matches; then dead entities release view bars.
        if (healthBar != null) {
            healthBar.update();
        } else if (ViewGameplay.healthBar != null && ViewGameplay.healthBar.owner.id == id) {
            ViewGameplay.healthBar.update();
        } else if (ViewGameplay.secondHealthBar != null && ViewGameplay.secondHealthBar.owner.id == id) {
            ViewGameplay.secondHealthBar.update();
        }
        clearStaticHealthBar();
    }

    public final void readBulletSpawners() {
        if (mapInfo != null && mapInfo.attributes != null) {
            // The format is "key-name,key-name", for example "left-spawnerA,right-spawnerB" stores
            // "left" for spawnerA; "---" stands for no attribute, and each named entity is cast to
            // BulletSpawner.
            String value = mapInfo.attributes.getOrDefault("bulletSpawnerToActivate", "---");
            if (!value.equals("---")) {
                String[] split = value.split(",");
                for (String bulletSpawnerGroup : split) {
                    String[] bulletSpawner = bulletSpawnerGroup.split("-");
                    bulletSpawners.put(bulletSpawner[0], (BulletSpawner) PolygonMap.entities.get(bulletSpawner[1]));
                }
            }
        }
    }

    public int getId() {
        return id;
    }

    public final void readSwitches() {
        if (mapInfo != null && mapInfo.attributes != null) {
            // Same "key-name,key-name" format as bullet spawners, with each named entity cast to
            // Switch_v2.
            String value = mapInfo.attributes.getOrDefault("switchToActivate", "---");
            if (!value.equals("---")) {
                String[] split = value.split(",");
                for (String switchGroup : split) {
                    String[] switch_v2 = switchGroup.split("-");
                    switches.put(switch_v2[0], (Switch_v2) PolygonMap.entities.get(switch_v2[1]));
                }

            }
        }
    }

    @Override
    public void onAnimationComplete(int animationId) {
        // Completion is passed to handleAnimationComplete, which by default forwards it to
        // handleEvent.
        handleAnimationComplete(animationId);
    }

    public void createPowerUp() {
        // Defaults when attributes are missing: jump height "12", name "PowerUpChaserGun", not
        // flying, not moving in screen.
        String PUJumpH = mapInfo.attributes.getOrDefault("powerUpJumpHeight", "12");
        String PUName = mapInfo.attributes.getOrDefault("powerUpName", "PowerUpChaserGun");
        String PUFly = mapInfo.attributes.getOrDefault("powerUpIsFlying", "false");
        String moveInScreen = mapInfo.attributes.getOrDefault("powerUpMoveInScreen", "false");
        // A unique suffix keeps each spawned power-up's map name distinct.
        String PUName2 = PUName + "." + PlatformService.uniqueSuffix();
        EntityMapInfo mapInfo2 = new EntityMapInfo();
        DictionaryKeyValue<String, String> attributes = new DictionaryKeyValue<>();
        // Placed at this entity's position two above its z, with zero rotation, unit scale and
        // full white tint.
        mapInfo2.setAll(PUName2, new float[]{position.x, position.y, position.z + 2}, new float[3], new float[]{1, 1, 1},
                new float[]{1, 1, 1, 1}, attributes);
        mapInfo2.attributes.put("hasBox", "false");
        mapInfo2.attributes.put("removeOnTimer", "true");
        mapInfo2.attributes.put("isFlying", PUFly);
        mapInfo2.attributes.put("jumpHeight", PUJumpH);
        mapInfo2.attributes.put("moveInScreen", moveInScreen);

        PowerUps powerUps = new PowerUps(mapInfo2);
        // The same attributes object filled through mapInfo2 is passed to the map.
        EntityCreatorAlphaGuns2.addToList(PolygonMap.getInstance(), powerUps, mapInfo2.name, attributes); //add powerups
    }

    public void addLifecycleListener(EntityLifecycleListener listener) {
        lifecycleListeners.add(listener);
    }

    public static void resetStatics() {
    }

    public static void drawStatic(Bitmap bitmap) {
    }

    public boolean collidesWith(Collision collision) {
        return false;
    }

    public void onTrigger() {
    }

    public boolean isRemovable() {
        // Default true, so removeAllChildren flags children as removed instead of detaching them.
        return true;
    }

    public abstract void handleAnimationEvent(int event, float time, String value);

    public void onDeactivate() {
    }

    public void handleAnimationComplete(int animationId) { handleEvent(animationId); }

    /**
     * Hook for an animation-complete event; subclasses override it.
     */
    public void handleEvent(int event) {
    }

    /**
     * Hook run once the map has taken this removed entity out of its lists (pools take it back).
     */
    public void postUpdate() {
    }

    /**
     * Hook run when the map removes this entity; by default it runs onRemove.
     */
    public void onDestroy() {
        // By default removal runs the onRemove hook.
        onRemove();
    }

    public void onRemove() {
    }

    /**
     * Hook for drawing in front of everything else (bullets' trails and glows).
     */
    public void drawFront(PolygonSpriteBatch graphicsContext, Point p) {
    }

    /**
     * Another entity this one is tied to (a rider's mount, a watcher's target).
     */
    public Entity linkedEntity;

    /**
     * Hook run once an entity spawned at runtime is in place.
     */
    public void onPostSpawn() {
    }

    public void drawDebugBounds(PolygonSpriteBatch graphicsContext, Point p) {
        drawBounds(graphicsContext, p);
    }

    /**
     * The bitmap is disposed with the map's other bitmaps when the map is unloaded.
     */
    public static void releaseBitmap(Bitmap bitmap) {
        ListsToDisposeLists.queueBitmapForDispose(bitmap);
    }

    /**
     * Hook for a change of facing (the sign of a cinematic scale key): -1 or 1.
     */
    public void onChangeState(int facing) {
    }

    /**
     * Set by entities whose skeleton root must not take the entity's rotation, and the frames the
     * skeleton skips on update.
     */
    public boolean isOnGround;
    public boolean isProjectile;
    public boolean dontRotateViaRoot;
    public int framesToSkip;

    /**
     * Takes every attached effect out of play and forgets them.
     */
    public void removeAllVFX() {
        Iterator<String> iterator = vfxByKey.iterator2();
        while (iterator.hasNext()) {
            // Every stored effect is flagged removed and the map is then emptied, unlike
            // deactivate, which keeps the entries.
            vfxByKey.get(iterator.next()).setRemoved(true);
        }
        vfxByKey.clear();
    }

    /**
     * Hook run once the entity's references are set up.
     */
    public void initialize() {
    }

    public void refresh() {
        // Recomputes left, right, top and bottom through the updateBounds hook.
        updateBounds();
    }

    public boolean isRemoved() {
        return isRemovedFlag();
    }

    /**
     * Field initializers run in declaration order, so id is already set when this copies it.
     */
    public final int instanceId = id;

    /**
     * Grid and list bookkeeping flags the map reads: back-layer entities go to the map's back
     * list, skipGridUpdate keeps a game object out of per-frame grid registration, and the
     * last three choose which of a grid cell's lookups hold the entity.
     */
    public boolean isBackLayer;
    public boolean skipGridUpdate;
    public boolean skipEntityMap;
    public boolean trackInEntitySet;
    public boolean forceTrackInEntitySet;

    /**
     * Hook to refresh left/right/top/bottom after a move; plain entities keep their map bounds.
     */
    public void updateBounds() {
    }

    public boolean canRegisterInGrid() {
        // Only entities with a game object take a grid cell.
        return gameObject != null;
    }

    public void onAdditiveVFXComplete(AdditiveVFX vfx, int event) {
    }

    public void onReset() {}

    public boolean isVisibleIn(Rect view) {
        return true;
    }

    public void onAdditiveVFXEvent(AdditiveVFX vfx, int event, float x, String value) {
    }

    public void onActivated() {
    }

    public void onSetState(int newState) {
    }

    /**
     * Called by onAnimationEvent with the event's time and value; empty and final here.
     */
    public final void onRawEvent(float time, String event) {
    }

    public void onLateUpdate() {
    }

    public void onCinematicStart(Cinematic cinematic) {
    }

    public void onTimeLineKey(CinematicTimeLine timeLine, float time, Cinematic cinematic) {
    }

    public void onCinematicUpdate(Cinematic cinematic) {
    }

    public void onPreUpdate() {
    }

    public void onUpdateLogic() {
    }

    public void onStart() {
    }

    public void onChildAdded(int index, Entity entity) {
    }

    public void onFireVFXEvent(FireVFX fire, int eventCompleted) {
    }

    public void onFireVFXEventData(FireVFX fire, int event, float x, String value) {
    }

    public void onDeallocate() {
    }

    public void onEventReceived(int event) {
    }

    /**
     * Called once every updateInterval frames
     */
    public abstract void onTick();

    public void onSetParentBone() {
    }

    public void onDeactivateStart() {
    }

    public void deallocate() {
    }

    /**
     * Called by deactivate before the effects are stopped; empty here.
     */
    public final void prepareDeactivate() {
    }

    public void onSetValue(int index, int index2, int value) {
    }

    public boolean isUpdatable() {
        // Default true: the base entity accepts updates.
        return true;
    }

    public void onSetValue3(int index, int index2, int value) {
    }

    public boolean isInsideRect(Rect view) {
        return true;
    }

    public void onSpriteVFXEvent(SpriteVFX vfx, int animCompleted) {
    }

    public void onVFXEvent(VFX vfx, int animEnd) {
    }

    public void onVFXEventData(VFX vfx, int event, float x, String value) {
    }

    /**
     * Drawn by drawEntity, drawSubEntities and drawSubEntitiesLayer; each subclass supplies the
     * actual drawing.
     */
    public abstract void drawBody(PolygonSpriteBatch graphicsContext, Point p);

    public PolygonFace[] getFaces() {
        return null;
    }

    public void drawBehind(PolygonSpriteBatch graphicsContext, Point p) {
    }

    /**
     * Runs from updateFrame when no timeline is active, and from updateTimeLine when
     * cinematicUpdateType is 1.
     */
    public abstract void updateBody();

    public void onTimelineEnd() {
    }

    public void onTimelineStart() {
    }

    public void drawForeground(PolygonSpriteBatch graphicsContext, Point p) {
    }

    @Override
    public void onParticleEffectEvent(int event, int value) {
    }

    public void drawGUI(PolygonSpriteBatch gx) {
    }

    public void onPostCreate() {
    }

    public float getDefaultHealth() {
        // Zero by default, which getHealthScale returns unless a subclass overrides it.
        return 0.0F;
    }

    public void drawOverlay(PolygonSpriteBatch graphicsContext, Point p) {
    }

    public float getDefaultHeight() {
        return 0.0F;
    }

    public void onReady() {
    }

    public boolean isPersistent() {
        // Default true for the base entity.
        return true;
    }

    /**
     * Called by handleSpineVfxEvent after a newly spawned particle has been reset and given its
     * zOrder.
     */
    public void onParticleAttached(ParticleFX particle) {
    }
}
