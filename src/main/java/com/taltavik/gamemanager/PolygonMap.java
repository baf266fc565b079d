/*
 * Loads one map (a level or a menu screen) from text or binary entity files, builds its entities,
 * colliders, paths and waves, and indexes them in a spatial grid that is then updated and drawn
 * every frame. loadMap strips and flags the paths, loads atlases, calls initCollections, reads the
 * definitions and hands them to initMap, which creates entities in file order and then calls
 * buildGrid. After that, updateEntities runs the post-creation hooks, and each frame updateFrame
 * rebuilds the culling rects and draw lists before render draws them. Static registries and rects
 * are shared through the static fields and the singleton instance, and clearStatics and dispose2
 * tear that state down again.
 */
package com.taltavik.gamemanager;

import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugEntityEditor;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.cinematic.CinematicManager;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.gamemanager.decorations.DecorationAnimation;
import com.taltavik.gamemanager.decorations.DecorationAnimationMoving;
import com.taltavik.gamemanager.decorations.DecorationImage;
import com.taltavik.gamemanager.decorations.DecorationPolygon;
import com.taltavik.gamemanager.decorations.DecorationText;
import com.taltavik.gamemanager.decorations.DecorationTimelineFX;
import com.taltavik.gamemanager.decorations.DecorationTimelineFXMoving;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.gamemanager.particleEngine.ParticleEffectManager;
import com.taltavik.newgameproject.AdditiveObjectManager;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.BulletSpawner;
import com.taltavik.newgameproject.ComboManager;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.CustomVFX;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.SimpleObject;
import com.taltavik.newgameproject.Wave;
import com.taltavik.newgameproject.WaveManager;
import com.taltavik.newgameproject.WaveManagerSpawnPoint;
import com.taltavik.newgameproject.bullets.CustomBulletManager;
import com.taltavik.newgameproject.bullets.enemybullets.CustomBullet;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.newgameproject.enemies.EnemyCustomAnim;
import com.taltavik.newgameproject.menu.AreaInfo;
import com.taltavik.newgameproject.menu.GUIDecoImages;
import com.taltavik.newgameproject.menu.GUIGameView;
import com.taltavik.newgameproject.menu.GameTutorial;
import com.taltavik.newgameproject.menu.buttons.GUIButtonAbstract;
import com.taltavik.newgameproject.menu.customDecorations.DecoAnimCharacterSkin;
import com.taltavik.newgameproject.menu.customDecorations.DecoAnimPlayerClip;
import com.taltavik.newgameproject.menu.customDecorations.DecorationImagePlayerInfo;
import com.taltavik.newgameproject.menu.customDecorations.DecorationImageRecommendedGun;
import com.taltavik.newgameproject.menu.customDecorations.DecorationImageSelectionPanel;
import com.taltavik.newgameproject.menu.customDecorations.DecorationTextCrateCost;
import com.taltavik.newgameproject.menu.customDecorations.DecorationTextCrateNumber;
import com.taltavik.newgameproject.menu.customDecorations.DecorationTextInGameRank;
import com.taltavik.newgameproject.menu.customDecorations.DecorationTextItemInfo;
import com.taltavik.newgameproject.menu.customDecorations.DecorationTextLootCrateRemainingTime;
import com.taltavik.newgameproject.menu.customDecorations.DecorationTextPlayerInfo;
import com.taltavik.newgameproject.menu.customDecorations.DecorationTextPlayerStaminaNum;
import com.taltavik.newgameproject.menu.customDecorations.DecorationTextRCOfSelectedItem;
import com.taltavik.newgameproject.menu.customDecorations.DecorationTextStaminaCompletionTime;
import com.taltavik.newgameproject.menu.customDecorations.DecorationTextStaminaStatus;
import com.taltavik.newgameproject.menu.customDecorations.DecorationTextUnlockInfo;
import com.taltavik.newgameproject.menu.customDecorations.DecorationTextWeaponParts;
import com.taltavik.newgameproject.menu.customDecorations.GUIButtonScrollable;
import com.taltavik.newgameproject.menu.customDecorations.LevelSelectAreaImage;
import com.taltavik.newgameproject.menu.customDecorations.LowGadgetIndicator;
import com.taltavik.newgameproject.menu.customDecorations.VeryLowIndicator;
import com.taltavik.newgameproject.menu.guiDatabar.GUIDataBarUpgradable;
import com.taltavik.newgameproject.screens.ScreenLoading;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.BinaryFileReader;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.FileReader;
import com.taltavik.platform.HashSet;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.LinkedList;
import com.taltavik.platform.LoadResources;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Storage;
import com.taltavik.platform.StringFileReader;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

import java.util.Collections;

/**
 * The map as a whole: per-map assets and entity lists live on the instance, and the registries
 * other classes read by name live in static fields.
 */
public class PolygonMap {
    /**
     * Filled by name from the definition entries in the createDecoration*, createTimelineFX and
     * createStaticLight methods, so other code can look a map entity up by the name the map file
     * gave it.
     */
    public static DictionaryKeyValue<String, Entity> entities;
    /**
     * Nothing in this class fills this map; dispose2 clears it and sets it to null.
     */
    public static DictionaryKeyValue<String, BulletSpawner> bulletSpawners;
    /**
     * Linked by WaveManager.linkWaves in buildGrid, and every wave gets onCreatedAllObjects in
     * updateEntities.
     */
    public static DictionaryKeyValue<String, Wave> waves;
    /**
     * Passed to ChildParentManager.linkChildren and to Wave.setGameObjects in buildGrid, so waves
     * and parent links resolve objects by these names.
     */
    public static DictionaryKeyValue<String, GameObject> namedGameObjects;
    /**
     * Handed to WaveManager.linkSpawnPoints in buildGrid.
     */
    public static DictionaryKeyValue<String, GameObject> triggerObjects;

    /**
     * The five culling rects are rebuilt from the camera at the start of every updateFrame:
     * entities visible in updateRect are updated, those inside paintRect are drawn, and the others
     * feed sound and removal checks.
     */
    public static Rect updateRect;
    public static Rect soundRect;
    public static Rect objectRemoveRect;
    public static Rect bulletRemoveRect;
    public static Rect paintRect;
    /**
     * The camera's view of the map this frame, as CameraController gives it.
     */
    public static Rect cameraRect = new Rect();
    /**
     * Ids of the dynamic polygons (typeId 99913 / 9991) a running cinematic has moved this frame.
     */
    public DictionaryKeyValue<Integer, Integer> dynamicPolygonIds = new DictionaryKeyValue<>();
    /**
     * Set at the start of each updateFrame, so they are null until the first frame; the enemy and
     * target searches index them directly and need that frame to have run.
     */
    public static int[] updateCellIds;
    /**
     * Cells around the centre of updateRect; findClosestObject, findClosestFlaggedObject,
     * pickRandomNearby and the second update pass in updateFrame read them.
     */
    public static int[] nearbyCellIds;
    /**
     * Cells around the centre of paintRect; the paint pass of updateFrame draws what lies inside
     * paintRect in these cells.
     */
    public static int[] paintCellIds;
    public static GUIButtonAbstract focusedButton;
    public static ArrayList<GUIDataBarUpgradable> dataBars;
    /**
     * Added to touch coordinates in findButtonAt and passed as the camera point when interactables
     * are drawn, so GUI entities share one fixed offset instead of the moving camera.
     */
    public static Point screenOffset;
    /**
     * Set by createInstance and read through getInstance; clearStatics disposes it and sets it to
     * null.
     */
    public static PolygonMap instance;
    /**
     * Second scale value per skeleton file, taken from the "a-b" form of its BitmapCacher entry in
     * loadSkeleton.
     */
    public static DictionaryKeyValue<String,Float> spriteScales;

    /**
     * Returns null before createInstance runs and after clearStatics or resetStatics.
     */
    public static PolygonMap getInstance() {
        return instance;
    }

    /**
     * Tears down the static state: the bitmap cache, the four named registries, the five culling
     * rects, the cell-id arrays, the focused button, the data bars and finally the instance
     * through dispose2. Every field it touches ends up null, so initCollections or resetStatics
     * must run before a map is used again. cameraRect, bulletSpawners, screenOffset and
     * spriteScales are not touched here.
     */
    public static void clearStatics() {
        Bitmap.clearCachedData();

        if (entities != null) {
            Iterator<String> i = entities.iterator2();
            while (i.hasNext()) {
                if(entities.get(i.next()) != null)
                    entities.get(i.next()).deallocate();
            }

            entities.clear();
        }
        entities = null;

        if (waves != null) {
            Iterator<String> i = waves.iterator2();
            while (i.hasNext()) {
                if(waves.get(i.next()) != null)
                    waves.get(i.next()).deallocate();
            }

            waves.clear();
        }
        waves = null;

        if (namedGameObjects != null) {
            Iterator<String> i = namedGameObjects.iterator2();
            while (i.hasNext()) {
                if(namedGameObjects.get(i.next()) != null)
                    namedGameObjects.get(i.next()).deallocate();
            }

            namedGameObjects.clear();
        }
        namedGameObjects = null;

        if (triggerObjects != null) {
            Iterator<String> i = triggerObjects.iterator2();
            while (i.hasNext()) {
                if(triggerObjects.get(i.next()) != null)
                    triggerObjects.get(i.next()).deallocate();
            }

            triggerObjects.clear();
        }
        triggerObjects = null;

        if (updateRect != null)
            updateRect.deallocate();
        updateRect = null;

        if (soundRect != null)
            soundRect.deallocate();
        soundRect = null;

        if (objectRemoveRect != null)
            objectRemoveRect.deallocate();
        objectRemoveRect = null;

        if (bulletRemoveRect != null)
            bulletRemoveRect.deallocate();
        bulletRemoveRect = null;

        if (paintRect != null)
            paintRect.deallocate();
        paintRect = null;


            updateCellIds = null;
            nearbyCellIds = null;
            paintCellIds = null;


        if (focusedButton != null)
            focusedButton.deallocate();
        focusedButton = null;

        if (dataBars != null) {

            for (int i = 0; i < dataBars.size(); i++) {
                if(dataBars.get(i) != null)
                    dataBars.get(i).deallocate();
            }

            dataBars.clear();
        }

        dataBars = null;

        // The instance goes last, after the static registries that its entities were listed in
        // have been cleared.
        if (instance != null)
            instance.dispose2();
        instance = null;
    }

    /**
     * Drops every static reference without deallocating anything, unlike clearStatics, and gives
     * dataBars and screenOffset fresh values so the next map starts from a known state.
     */
    public static void resetStatics() {
        PolygonMap.entities = null;
        PolygonMap.waves = null;
        PolygonMap.namedGameObjects = null;
        PolygonMap.triggerObjects = null;
        PolygonMap.updateRect = null;
        PolygonMap.soundRect = null;
        PolygonMap.objectRemoveRect = null;
        PolygonMap.bulletRemoveRect = null;
        PolygonMap.paintRect = null;
        PolygonMap.updateCellIds = null;
        PolygonMap.nearbyCellIds = null;
        PolygonMap.paintCellIds = null;
        focusedButton = null;
        dataBars = new ArrayList<GUIDataBarUpgradable>();
        screenOffset = new Point(-2713, -737, 0);
        PolygonMap.instance = null;
    }

    /**
     * Replaces any previous instance without disposing it; the new map stays empty until loadMap
     * fills it.
     */
    public static PolygonMap createInstance() {
        instance = new PolygonMap();
        return instance;
    }

    /**
     * Compared against 101 and 102 throughout: 102 skips atlas loading in loadMap, while 101 sends
     * most decorations to overlayEntities, adds additive objects in updateEntities and initialises
     * particles every frame instead of splitting out GUI entities.
     */
    public int mapType;
    /**
     * Replaced by the attributes of the MAPINFO entry in applyMapInfo; createEntities reads
     * levelType and the cash and xp multipliers from it.
     */
    public DictionaryKeyValue<String, String> mapInfo = new DictionaryKeyValue<String, String>();

    /**
     * Guards dispose2 against running its teardown twice in a row.
     */
    public boolean disposed = false;
    /**
     * Zeroed before the entity loop of each updateFrame, then raised in updateGridCells once per
     * grid index of every inactive or removed back-layer entity.
     */
    public int pendingRemovals = 0;
    public int visibleCount;

    /**
     * The caller's paths with any leading '/' and any "|..." suffix removed; readEntityDefinitions
     * reads from these.
     */
    public String[] mapPaths;
    /**
     * Kept without dots; loadBitmap appends it to a file name when no PNG version of that file
     * exists.
     */
    public String assetSuffix;
    /**
     * Inserted between a map's folder and the asset name in every font, bitmap and skeleton path.
     */
    public String subFolder;

    /**
     * Built in buildGrid from bounds, so its size follows the MAPINFO polygon when one exists.
     */
    public Grid grid;

    /**
     * Keyed by the bare file name without folder or extension, so packed bitmaps and later
     * loadBitmap calls share one cache.
     */
    public DictionaryKeyValue<String, Bitmap> bitmaps;
    public DictionaryKeyValue<String, GameFont> fonts;
    public DictionaryKeyValue<String, SkeletonResources> skeletons;
    public DictionaryKeyValue<String, PathWay> paths;

    /**
     * Walked in full by every updateFrame; entities created during loading are added here or to
     * overlayEntities depending on mapType and subType.
     */
    public LinkedList<Entity> activeEntities;
    /**
     * Appended to activeEntities by updateEntities after their onCreatedAllObjects hook runs.
     */
    public LinkedList<Entity> pendingEntities;

    /**
     * Searched by findButtonAt; this class never adds to it.
     */
    public LinkedList<GUIButtonAbstract> buttons;

    /**
     * Starts as a placeholder rect from initCollections and is replaced by the MAPINFO polygon's
     * extent in applyMapInfo; buildGrid sizes the grid from it and drops overlays that lie outside
     * it.
     */
    public Rect bounds;
    /**
     * Subtracted from world coordinates when drawing, so it acts as the map-space top-left of the
     * view; applyMapInfo starts it at the map's top-left corner.
     */
    public Point cameraPosition;
    public Point origin;

    /**
     * Ten-thousand-slot tables, indexed by entity id modulo their length, that stop an entity from
     * being added twice to the same paint list in one frame; -1 marks a free slot and a used slot
     * holds the id.
     */
    public int[] updateSlots;
    public int[] paintSlots;

    public ArrayList<Enemy> enemies;

    /**
     * Cleared at the start of every updateFrame.
     */
    public ArrayList<Entity> disposableEntities;
    /**
     * Overwritten with the live polygon map of a cell each time one of the findCollider methods
     * looks a point up, so it refers to grid data, not to a copy.
     */
    public DictionaryKeyValue<Integer, CollisionPoly> cellColliders;
    /**
     * Every collider built by buildCollider; buildGrid adds each one to the grid cells it covers.
     */
    public ArrayList<CollisionPoly> colliders;
    public ArrayList<StaticLight> staticLights;
    /**
     * Registered into the grid in buildGrid; an object leaves this list when its entity is removed
     * during updateFrame.
     */
    public ArrayList<GameObject> gameObjectList;

    /**
     * GUI entities moved out of sortedEntities by updateEntityLists when mapType is not 101;
     * processPendingEntities updates them and renderInteractables and renderMessages draw them.
     */
    public ArrayList<Entity> interactables;

    /**
     * Inserted into the grid cells in buildGrid, so they are updated and drawn through the cell
     * passes of updateFrame rather than the activeEntities loop.
     */
    public ArrayList<Entity> overlayEntities;
    /**
     * Front draw list, rebuilt every updateFrame and sorted by zOrder before render walks it.
     */
    public ArrayList<Entity> sortedEntities;
    /**
     * Back-layer draw list, rebuilt every frame and drawn after the front list without sorting.
     */
    public ArrayList<Entity> sortedBackEntities;
    /**
     * Drawn with drawForeground after bullets; cleared every frame and not filled in this class.
     */
    public ArrayList<Entity> lateEntities;


    public ArrayList<GUIButtonScrollable> scrollableButtons;
    /**
     * Scratch space for pickRandomNearby: the map dedupes by id and the key list gives the random
     * pick a stable index.
     */
    public DictionaryKeyValue<Integer, GameObject> nearbyObjects;
    public ArrayList<Integer> nearbyKeys;
    /**
     * When true, createDecorationImageEntity skips images whose depth is 18 or more; loadMap sets
     * it back to false before creating entities.
     */
    public boolean hideFarImages;

    /**
     * Per-frame set of entity ids already updated by the nearby-cell pass of updateFrame; it is
     * cleared right after that pass.
     */
    public DictionaryKeyValue<Integer, Integer> visitedIds = new DictionaryKeyValue<Integer, Integer>();


    /**
     * Created at the end of initMap; processPendingEntities updates it and renderMessages paints
     * it, so both need initMap to have run.
     */
    public MessageQueue messageQueue;

    public PolygonMap() {
    }

    /**
     * Allocates every per-map list and the static registries and culling rects, so nothing from a
     * previous map survives in them. loadMap calls it after the atlases load and before any
     * definition is read; the entity factories below assume these collections exist.
     */
    public final void initCollections() {
        HashSet addedEntityIDs = new HashSet();
        disposableEntities = new ArrayList<Entity>();

        dataBars = new ArrayList<GUIDataBarUpgradable>();
        bitmaps = new DictionaryKeyValue<String, Bitmap>();
        fonts = new DictionaryKeyValue<String, GameFont>();
        skeletons = new DictionaryKeyValue<String, SkeletonResources>();

        activeEntities = new LinkedList<Entity>();
        pendingEntities = new LinkedList<Entity>();
        overlayEntities = new ArrayList<Entity>();
        colliders = new ArrayList<CollisionPoly>();
        buttons = new LinkedList<GUIButtonAbstract>();

        staticLights = new ArrayList<StaticLight>();
        gameObjectList = new ArrayList<GameObject>();
        sortedEntities = new ArrayList<Entity>();
        sortedBackEntities = new ArrayList<Entity>();
        lateEntities = new ArrayList<Entity>();
        interactables = new ArrayList<Entity>();
        new java.util.HashSet<Entity>();
        enemies = new ArrayList<Enemy>();

        entities = new DictionaryKeyValue<String, Entity>();
        namedGameObjects = new DictionaryKeyValue<String, GameObject>();
        waves = new DictionaryKeyValue<String, Wave>();
        triggerObjects = new DictionaryKeyValue<String, GameObject>();
        paths = new DictionaryKeyValue<String, PathWay>();


        new HashSet();
        // Clears cinematic state before this map's entries are created; buildGrid later calls
        // CinematicManager.init once every entity exists.
        CinematicManager.deallocate();


        cameraPosition = new Point(0, 0);
        origin = new Point(0, 0);
        // Placeholder bounds that stand until a MAPINFO entry replaces them; without MAPINFO the
        // grid is built from this rect.
        bounds = new Rect(-9.999999e6f, -9.999999e6f, 9.999999e6f, 9.999999e6f);

        updateRect = new Rect();
        soundRect = new Rect();
        objectRemoveRect = new Rect();
        bulletRemoveRect = new Rect();
        paintRect = new Rect();
        // paintRect alone gets type 1001, which is passed to Rect.setType.
        paintRect.setType(1001);

        scrollableButtons = new ArrayList<GUIButtonScrollable>();
        nearbyObjects = new DictionaryKeyValue<Integer, GameObject>();
        nearbyKeys = new ArrayList<Integer>();

        spriteScales = new DictionaryKeyValue<String, Float>();
        boolean debugMode = Game.isDevMode;
    }

    /**
     * Each path is normalised in place in the caller's array: "/maps/a/b.map|gui" becomes
     * "maps/a/b.map" with its GUI flag set, and unless mapType is 102 the atlas "maps/a/package"
     * (or gameData in the same folder) loads first. Collections are then reset, definitions read,
     * and initMap runs only when at least one definition was found.
     */
    public void loadMap(int mapType, String[] mapPaths, Bitmap[] packedBitmaps, String assetSuffix, String subFolder, PolygonMapEntityCreator creator) {
        this.hideFarImages = false;
        this.mapType = mapType;

        this.mapPaths = new String[mapPaths.length];
        boolean[] isGUIEntity = new boolean[this.mapPaths.length];
        for (int i = 0; i < mapPaths.length; i++) {
            // Writes back into the caller's array, so the caller sees the stripped path
            // afterwards.
            if (mapPaths[i].startsWith("/")) {
                mapPaths[i] = mapPaths[i].substring(1);
            }

            // Text after a '|' is not read; its presence alone marks every definition from this
            // file as a GUI entity.
            String[] split = Utility.splitString(mapPaths[i], "\\|");
            this.mapPaths[i] = split[0];
            if (split.length > 1) {
                isGUIEntity[i] = true;
            }

            // The path must contain a '/', since the folder is cut at its last slash and substring
            // would throw otherwise.
            if (mapType != 102) {
                if (Bitmap.packedTextures) {
                    Bitmap.loadPackedAtlas(this.mapPaths[i].substring(0, this.mapPaths[i].lastIndexOf("/")) + "/package");
                    // Progress advances once per packed atlas loaded.
                    ScreenLoading.updateProgress();
                } else {
                    Bitmap.loadGameData(this.mapPaths[i].substring(0, this.mapPaths[i].lastIndexOf("/")) + "/gameData");
                }
            }
        }

        initCollections();
        ArrayList<DictionaryKeyValue<String, String>> entityList = readEntityDefinitions(this.mapPaths, isGUIEntity);
        // With no definitions, initMap never runs, so grid and messageQueue stay null and the
        // per-frame methods cannot be used.
        if (entityList.size() == 0) {
            return;
        }

        initMap(entityList, packedBitmaps, assetSuffix, subFolder, creator);
    }

    public Rect getBounds() {
        return this.bounds;
    }
    /**
     * Gathers live EnemyCustomAnim objects from the cells in view whose left or right edge falls
     * inside the camera's horizontal span. An enemy wider than the view with both edges outside is
     * left out: with the camera at 0..1000, edges at -100 and 1200 fail both tests. The contains
     * check stops an enemy that spans several cells from being returned twice.
     */
    public ArrayList<GameObject> findVisibleEnemies()
    {
        ArrayList enemiesToReturn = new ArrayList();

        for (int i = 0; i < updateCellIds.length; i++) {
            DictionaryKeyValue<Integer, GameObject> cellObjects = grid.getCell(updateCellIds[i]).getGameObjects();
            Iterator<Integer> iter = cellObjects.iterator2();

            while (iter.hasNext()) {
                Integer key = iter.next();
                GameObject o = cellObjects.get(key);

                if (o instanceof EnemyCustomAnim)
                {
                    if(!enemiesToReturn.contains(o)) {
                        if (o.left >= CameraController.getLeft() && o.left <= CameraController.getRight() || o.right >= CameraController.getLeft() && o.right <= CameraController.getRight()) {
                            if (o.health > 0) {
                                enemiesToReturn.add(cellObjects.get(key));
                            }
                        }
                    }
                }

            }

        }
        return enemiesToReturn;

    }

    /**
     * A data attribute of "playerSkin" gives a skin, and "victoryClipPose" gives one unless the
     * device is low on memory; any other value, or none, returns null, and createEnemyAnimation
     * then builds a plain EnemyCustomAnim instead.
     */
    public EnemyCustomAnim createEnemySkin(SkeletonResources resources, EntityMapInfo info) {
        if (info.attributes.get("data") == null) {
            return null;
        }
        if (info.attributes.getOrDefault("data", "").equals("playerSkin")) {
            return new EnemyCustomAnim(resources, info);
        } else if (info.attributes.get("data").equals("victoryClipPose")) {
            if (Game.isLowMemoryDevice){
                return null;
            } else {
            return new EnemyCustomAnim(resources, info);
            }
        } else {
            return null;
        }
    }

    /**
     * Same visibility and health filter as findVisibleEnemies, also skipping the object itself and
     * anything in ignoreList, then keeps the smallest straight-line distance to gameObject's
     * position. Returns null when nothing qualifies.
     */
    public GameObject findNearestEnemy(GameObject gameObject, ArrayList<GameObject> ignoreList) {
        ArrayList visitedObjects = new ArrayList();
        float distance = Float.MAX_VALUE;
        GameObject returnObject = null;

        for (int i = 0; i < updateCellIds.length; i++) {
            DictionaryKeyValue<Integer, GameObject> cellObjects = grid.getCell(updateCellIds[i]).getGameObjects();
            Iterator<Integer> iter = cellObjects.iterator2();

            while (iter.hasNext()) {
                GameObject obj = cellObjects.get(iter.next());

                if (obj instanceof EnemyCustomAnim)
                {
                    if(!visitedObjects.contains(obj)) {
                        if (obj.left >= CameraController.getLeft() && obj.left <= CameraController.getRight() || obj.right >= CameraController.getLeft() && obj.right <= CameraController.getRight()) {
                            if (obj.health > 0) {
                                if (!obj.equals(gameObject)) {
                                    if (ignoreList == null || !ignoreList.contains(obj)) {
                                        float currentDistance = Utility.distanceBetween(gameObject.position, obj.position);
                                        if (currentDistance < distance) {
                                            distance = currentDistance;
                                            returnObject = obj;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

            }

        }
        return returnObject;
    }

    /**
     * Scans the cells near the update centre for a targetable, painted, undestroyed object with
     * positive health that is not blacklisted by id. Distances stay squared to avoid a square
     * root: with search 100 the limit is 10000, so an offset of (60,80) gives exactly 10000 and is
     * rejected, while (60,79) gives 9841 and is kept. The nearest object passing all tests wins.
     */
    public GameObject findClosestObject(Point position, float search, ArrayList<Integer> blacklist) {
        GameObject gameObject = null;
        float distance = Float.MAX_VALUE;

        int[] cellArray = nearbyCellIds;
        for (int i = 0; i < cellArray.length; i++) {
            // Cell ids outside the grid's array are skipped rather than looked up.
            if (cellArray[i] < 0 || cellArray[i] > grid.cells.length - 1) {
                continue;
            }

            DictionaryKeyValue<Integer, GameObject> objects = grid.getCell(cellArray[i]).getGameObjects();
            Iterator<Integer> iter = objects.iterator2();

            while (iter.hasNext()) {
                GameObject obj = objects.get(iter.next());
                if (obj.isTargetable && obj.isVisibleIn(PolygonMap.paintRect) && !obj.isDestroyed) {

                    boolean blocked = false;
                    if (blacklist != null) {
                        int j = 0;
                        // The scan stops at the first matching id, so finishing with j below the
                        // list size means the object was found in the blacklist.
                        while (j < blacklist.size() && obj.getId() != blacklist.get(j)) {
                            j++;
                        }
                        if (j < blacklist.size()) {    // Uh oh, it's been blacklisted
                            blocked = true;
                        }
                    }
                    if (!blocked) {

                        float currentDistance = Utility.squaredDistanceBetween(position, obj.position);
                        // Health is read from the object's gameObject link, which buildGrid sets
                        // to the object itself for entries in gameObjectList.
                        if (obj.gameObject.health > 0 && currentDistance < search * search && currentDistance < distance) {
                            distance = currentDistance;
                            gameObject = obj;
                        }
                    }
                }
            }
        }

        return gameObject;
    }

    public GameObject findClosestTarget(Point position, float search, ArrayList<Integer> blacklist) {
        return null;
    }

    /**
     * Works like findClosestObject but only considers objects with trackInEntitySet set.
     */
    public GameObject findClosestFlaggedObject(Point position, float search, ArrayList<Integer> blacklist) {
        GameObject gameObject = null;
        float distance = Float.MAX_VALUE;

        int[] cellArray = nearbyCellIds;
        for (int i = 0; i < cellArray.length; i++) {
            if (cellArray[i] < 0 || cellArray[i] > grid.cells.length - 1) {
                continue;
            }

            DictionaryKeyValue<Integer, GameObject> objects = grid.getCell(cellArray[i]).getGameObjects();
            Iterator<Integer> iter = objects.iterator2();

            while (iter.hasNext()) {
                GameObject obj = objects.get(iter.next());
                if (obj.isTargetable && obj.isVisibleIn(PolygonMap.paintRect) && !obj.isDestroyed && obj.trackInEntitySet) {

                    boolean blocked = false;
                    if (blacklist != null) {
                        int j = 0;
                        while (j < blacklist.size() && obj.getId() != blacklist.get(j)) {
                            j++;
                        }
                        if (j < blacklist.size()) {    // Uh oh, it's been blacklisted
                            blocked = true;
                        }
                    }

                    if (!blocked) {

                        float currentDistance = Utility.squaredDistanceBetween(position, obj.position);
                        if (obj.gameObject.health > 0 && currentDistance < search * search && currentDistance < distance) {
                            distance = currentDistance;
                            gameObject = obj;
                        }
                    }
                }
            }
        }

        return gameObject;
    }

    /**
     * Collects every targetable object painted near the update centre, minus the blacklist, with
     * duplicates across cells dropped by id, and returns one picked at random. Unlike the
     * closest-object searches it does not check health or destroyed state. Returns null when
     * nothing is collected.
     */
    public GameObject pickRandomNearby(ArrayList<Integer> blacklist) {
        int[] cellArray = nearbyCellIds;
        nearbyObjects.clear();
        nearbyKeys.clear();

        for (int i = 0; i < cellArray.length; i++) {
            if (cellArray[i] < 0 || cellArray[i] > grid.cells.length - 1) {
                continue;
            }

            DictionaryKeyValue<Integer, GameObject> objects = grid.getCell(cellArray[i]).getGameObjects();
            Iterator<Integer> iter = objects.iterator2();

            while (iter.hasNext()) {
                Entity obj = objects.get(iter.next());

                if (obj.isTargetable && obj.isVisibleIn(paintRect)) {
                    boolean blocked = false;
                    if (blacklist != null) {
                        int j = 0;
                        while (j < blacklist.size() && obj.getId() != blacklist.get(j)) {
                            j++;
                        }
                        if (j < blacklist.size()) {    // Uh oh, it's been blacklisted
                            blocked = true;
                        }
                    }
                    if (!blocked && !nearbyObjects.containsKey(obj.id)) {
                        // The stored value is the entity's gameObject link, not the entity itself.
                        nearbyObjects.put(obj.id, obj.gameObject);
                        nearbyKeys.add(obj.id);
                    }
                }
            }
        }


        if (nearbyObjects.size() == 0) {
            return null;
        }

        // Picking a position in nearbyKeys, then mapping that key back through nearbyObjects,
        // gives each collected object the same chance.
        int slot = PlatformService.getRandomNumber(nearbyKeys.size());

        Integer key = nearbyKeys.get(slot);
        return nearbyObjects.get(key);
    }

    /**
     * Draws in a fixed order so later layers cover earlier ones: sorted front entities, back-layer
     * entities, bullets, late entities' foregrounds, then debug cinematics, debug rects and grid,
     * and collider outlines last. Removed entities still in the lists are skipped, and everything
     * is offset by cameraPosition.
     */
    public void render(PolygonSpriteBatch g) {
        if (Debug.enabled) {
            DebugScreenDisplay.setText("total entities", "" + activeEntities.size());
            if (this.mapType == 101) {
                if(LevelInfo.getCurrentLevel() != null)
                    DebugScreenDisplay.addText("map ", LevelInfo.getCurrentLevel().getName());
            }
        }

        sortedEntities.size();
        sortedBackEntities.size();

        int i;

        for (i = 0; i < sortedEntities.size(); i++) {
            Entity e = sortedEntities.get(i);
            if (!e.isRemoved()) {
                e.drawEntity(g, cameraPosition);

                if (Debug.enabled && !DebugEntityEditor.active2) {
                    e.drawDebugInfo(g, cameraPosition);
                }

                if(Debug.enabled && Debug.showAnimationStates){
                    float animX = e.position.x - cameraPosition.x;
                    // Animation-state lines start 100 units above the entity in y and move 25
                    // units further for each line.
                    float animY = e.position.y - cameraPosition.y - 100;

                    for(Iterator<String> i2 = e.debugLines.iterator(); i2.hasNext();){
                        Bitmap.drawText(g,  i2.next(), animX, animY, 0.9f);
                        animY -= 25;
                    }
                }

                if (Debug.showEntityNames) {
                    if(e.name != null){
                        if(e.position != null){
                            Bitmap.drawName(g, e.name,
                                    e.position.x, e.position.y, cameraPosition);
                        }

                    }
                }
            }
        }

        for (i = 0; i < sortedBackEntities.size(); i++) {
            Entity e = sortedBackEntities.get(i);

            if (!e.isRemoved()) {
                e.drawEntity(g, cameraPosition);

                if (Debug.enabled && !DebugEntityEditor.active2) {
                    e.drawDebugInfo(g, cameraPosition);
                }

                if(Debug.enabled && Debug.showAnimationStates){
                    float animX = e.position.x - cameraPosition.x;
                    float animY = e.position.y - cameraPosition.y - 100;

                    for(Iterator<String> i2 = e.debugLines.iterator(); i2.hasNext();){
                        Bitmap.drawText(g,  i2.next(), animX, animY, 0.9f);
                        animY -= 25;
                    }
                }

                if (Debug.showEntityNames) {
                    if(e.name != null && e.position != null){
                        Bitmap.drawName(g, e.name, e.position.x, e.position.y, cameraPosition);
                    }
                }
            }

        }

        // Bullets
        CustomBulletManager.getInstance().render(g);


        // Late entities use drawForeground instead of drawEntity, after bullets have been drawn.
        for (i = 0; i < lateEntities.size(); i++) {
            Entity e = lateEntities.get(i);
            if (!e.isRemoved()) {
                e.drawForeground(g, cameraPosition);

                if (Debug.enabled && !DebugEntityEditor.active2) {
                    e.drawDebugInfo(g, cameraPosition);
                }
            }

        }

        if (Debug.enabled) {
            CinematicManager.drawAll(g, cameraPosition);
            CinematicManager.drawAllDebug(g, cameraPosition);
        }

        if (Debug.enabled && !DebugEntityEditor.active2) {
            updateRect.paintDebug(g, "updateRect", cameraPosition, 0, 255, 0, 255, CameraController.scale);
            soundRect.paintDebug(g, "soundRect", cameraPosition, 0, 255, 255, 255, CameraController.scale);
            paintRect.paintDebug(g, "paintRect", cameraPosition, 0, 255, 0, 255, CameraController.scale);
            objectRemoveRect.paintDebug(g, "objectRemoveRect", cameraPosition, 255, 0, 0, 255, CameraController.scale);
            bulletRemoveRect.paintDebug(g, "bulletRemoveRect", cameraPosition, 255, 0, 0, 255, CameraController.scale);
        }

        if (Debug.showGrid) {
            grid.drawGrid(g, cameraPosition);
        }

        renderOverlays(g);
    }

    /**
     * Asks every collider to draw its debug outline, with no Debug.enabled check in this method.
     */
    public void renderOverlays(PolygonSpriteBatch g) {
        for (int i = 0, cnt = colliders.size(); i < cnt; i++) {
            colliders.get(i).debugDraw(g, cameraPosition);
        }

    }

    /**
     * Interactables are drawn in list order with screenOffset in place of the camera position, so
     * they stay fixed on screen while the map scrolls.
     */
    public void renderInteractables(PolygonSpriteBatch g) {

        boolean hasQuitEntity = false;
        for (int i = 0; i < interactables.size(); i++) {
            Entity e = interactables.get(i);
            if(e.typeId == 1007){
                if(!hasQuitEntity)
                    hasQuitEntity = true;
            } else if(hasQuitEntity){
                hasQuitEntity = false;
            }
            e.drawEntity( g, screenOffset );
        }
    }

    /**
     * Draws the GUI layer of each interactable and then the message queue, which needs initMap to
     * have created it.
     */
    public void renderMessages(PolygonSpriteBatch g) {
        for (int i = 0; i < interactables.size(); i++) {
            Entity e = interactables.get(i);
            e.drawGUI(g);
        }

        messageQueue.paint(g);
    }

    /**
     * Registers packed bitmaps under their bare name, so "ui/atlas/hero.png" becomes "hero", then
     * stores the suffix without dots (".jpg" becomes "jpg"). Entities must exist before buildGrid
     * links them and fills the grid, and the message queue is created last.
     */
    public final void initMap(ArrayList<DictionaryKeyValue<String, String>> entityList, Bitmap[] packedBitmaps, String assetSuffix, String subFolder, PolygonMapEntityCreator creator) {
        if (packedBitmaps != null) {
            for (int i = 0; i < packedBitmaps.length; i++) {
                Bitmap bitmap = packedBitmaps[i];
                String fileName = bitmap.filePath;
                fileName = fileName.substring(fileName.lastIndexOf("/") + 1).replace(".png", "");
                this.bitmaps.put(fileName, bitmap);
            }
        }


        this.assetSuffix = assetSuffix.replace(".", "");
        this.subFolder = subFolder;

        createEntities(creator, entityList);

        buildGrid();

        this.messageQueue = new MessageQueue();


    }

    /**
     * Releases this map's assets and objects: bitmaps, fonts and skeletons are disposed, while
     * colliders, game objects, interactables, enemies, overlays, paths, the grid and the queue are
     * deallocated. Each field is then set to null, so the instance cannot be used again without a
     * new loadMap.
     */
    public void dispose2() {
        if (disposed) {
            return;
        }
        disposed = true;

        if (bitmaps != null) {

            Iterator<String> i = bitmaps.iterator2();
            while (i.hasNext()) {
                if(bitmaps.get(i.next()) != null){
                    bitmaps.get(i.next()).dispose();
                }
            }
            bitmaps.clear();

        }
        bitmaps = null;

        if (fonts != null) {

            Iterator<String> i = fonts.iterator2();
            while (i.hasNext()) {
                if(fonts.get(i.next()) != null)
                    fonts.get(i.next()).dispose();
            }
            fonts.clear();

        }
        fonts = null;

        if (skeletons != null) {
            Iterator<String> i = skeletons.iterator2();
            while (i.hasNext()) {
                if(skeletons.get(i.next()) != null)
                    skeletons.get(i.next()).dispose();
            }
            skeletons.clear();
        }
        skeletons = null;

        activeEntities = null;
        buttons = null;

        if (colliders != null) {
            for (int i = 0; i < colliders.size(); i++) {
                if(colliders.get(i) != null)
                    colliders.get(i).deallocate();
            }
            colliders.clear();
        }

        colliders = null;

        if (staticLights != null) {
            staticLights.clear();
        }
        staticLights = null;

        if (gameObjectList != null) {
            for (int i = 0; i < gameObjectList.size(); i++) {
                if(gameObjectList.get(i) != null)
                    gameObjectList.get(i).deallocate();
            }
            gameObjectList.clear();
        }
        gameObjectList = null;

        if (interactables != null) {
            for (int i = 0; i < interactables.size(); i++) {
                if(interactables.get(i) != null)
                    interactables.get(i).deallocate();
            }
            interactables.clear();
        }
        interactables = null;

        if (enemies != null) {
            for (int i = 0; i < enemies.size(); i++) {
                if(enemies.get(i) != null)
                    enemies.get(i).deallocate();
            }
            enemies.clear();
        }
        enemies = null;

        if(overlayEntities != null) {
            for (int i = 0; i < overlayEntities.size(); i++) {
                if(overlayEntities.get(i) != null)
                    overlayEntities.get(i).deallocate();
            }
            overlayEntities.clear();
        }
        overlayEntities = null;

        sortedEntities = null;

        if (paths != null) {
            Iterator<String> i = paths.iterator2();
            while (i.hasNext()) {
                if(paths.get(i.next()) != null)
                    paths.get(i.next()).deallocate();
            }
            paths.clear();

        }
        paths = null;

        if (cameraPosition != null)
            cameraPosition.deallocate();
        cameraPosition = null;

        if (origin != null)
            origin.deallocate();
        origin = null;

        if (bounds != null)
            bounds.deallocate();
        bounds = null;

        mapInfo = null;

        if (grid != null) {
            grid.deallocate();
        }
        grid = null;

        if (messageQueue != null) {
            messageQueue.deallocate();
        }
        messageQueue = null;

        if (scrollableButtons != null) {
            for (int i = 0; i < scrollableButtons.size(); i++) {
                if(scrollableButtons.get(i) != null)
                    scrollableButtons.get(i).deallocate();
            }
            scrollableButtons.clear();
        }
        scrollableButtons = null;

        if (cellColliders != null) {
            Iterator<Integer> i = cellColliders.iterator2();
            while (i.hasNext()) {
                if(cellColliders.get(i.next()) != null)
                    cellColliders.get(i.next()).deallocate();
            }
            cellColliders.clear();

        }
        cellColliders = null;

        if(disposableEntities != null) {
            for (int i = 0; i < disposableEntities.size(); i++) {
                if(disposableEntities.get(i) != null)
                    disposableEntities.get(i).deallocate();
            }
            disposableEntities.clear();
        }
        disposableEntities = null;

        pendingEntities = null;

        disposed = false;

        if(bulletSpawners != null) {
            bulletSpawners.clear();
        }
        bulletSpawners = null;
    }

    /**
     * In-place quicksort by ascending zOrder using the middle element as pivot; for indices 0..9
     * the pivot sits at (9-0)/2+0 = 4. Both indices must lie inside the list with lowerIndex not
     * above higherIndex. The sort is not stable, so entities with equal zOrder may swap draw order
     * from one frame to the next.
     */
    public void quickSortEntities(int lowerIndex, int higherIndex, ArrayList<Entity> collection) {
        Entity pivot = collection.get((higherIndex - lowerIndex) / 2 + lowerIndex);

        int i = lowerIndex;
        int j = higherIndex;


        while (i <= j) {

            // The scans stop at the pivot's own value, which keeps i and j inside the range
            // without extra bounds checks.
            while (collection.get(i).zOrder < pivot.zOrder) {
                i++;
            }

            while (collection.get(j).zOrder > pivot.zOrder) {
                j--;
            }

            if (i <= j) {
                swapEntities(i, j, collection);
                i++;
                j--;
            }
        }

        if (lowerIndex < j)
            quickSortEntities(lowerIndex, j, collection);
        if (i < higherIndex)
            quickSortEntities(i, higherIndex, collection);
    }

    /**
     * Caches fonts by fontPath and builds new ones from the folder of origPath plus subFolder. Any
     * exception, including a null origPath or one without '/', is printed and null is returned.
     */
    public GameFont loadFont(String fontPath, String origPath) {
        GameFont gameFont = null;
        try {
            gameFont = fonts.get(fontPath);

            if (gameFont == null) {
                String path = origPath.substring(0, origPath.lastIndexOf('/'));
                gameFont = new GameFont(path + "/" + subFolder + "/" + fontPath);
                fonts.put(fontPath, gameFont);
            }
        } catch (Exception e) {
            Debug.print("================= exception message: " + e.getMessage());
            e.getMessage();
        }


        return gameFont;
    }

    public SkeletonResources getSkeleton(String skelPath, String origPath) {
        String name ;
        if(skelPath.startsWith("/")){
            name = skelPath.substring(1, skelPath.length()-1);
        } else {
            name = skelPath;
        }

        if( name.endsWith("/") ){
            name.substring(0, name.length()-2);
        }

        // The cache key is skelPath exactly as given, so "/a/b" and "a/b" load separate resources;
        // any exception during loading returns null instead of throwing.
        try {
            SkeletonResources resources = skeletons.get(skelPath);

            if (resources == null) {
                resources = new SkeletonResources();
                resources = loadSkeleton(resources, skelPath, origPath);

                skeletons.put(skelPath, resources);

                resources.setPath(skelPath);
            }

            return resources;
        } catch (Exception e) {
            if(Game.isDebugLogging) e.printStackTrace();
            return null;
        }

    }

    /**
     * Needs messageQueue, which exists only after initMap.
     */
    public void queueMessage(String msg, int type, Point position, Point finalPosition, int colorR, int colorG, int colorB, float delay) {
        this.messageQueue.add(msg, type, position, finalPosition, colorR, colorG, colorB, delay);
    }

    /**
     * Resolves filename to folder-of-origPath/subFolder/filename.png, remapped through
     * Bitmap.pathMap when an entry exists, and returns the cached bitmap for filename if there is
     * one. With filename "tree", subFolder "hd" and suffix "jpg", a missing "maps/l1/hd/tree.png"
     * makes it load "maps/l1/hd/tree.jpg" with filter (1,1); otherwise it loads "maps/l1/hd/tree"
     * with filter (2,2). Both are cached as "tree". A null origPath ends in a caught exception and
     * a null result.
     */
    public Bitmap loadBitmap(String filename, String origPath) {
        String fNameWithPath = "";
        if (origPath != null) {
            if (Bitmap.pathMap.containsKey(origPath.substring(0, origPath.lastIndexOf('/')) + "/" + subFolder + "/" + filename + ".png")){
                fNameWithPath = Bitmap.pathMap.get(origPath.substring(0, origPath.lastIndexOf('/')) + "/" + subFolder + "/" + filename + ".png");
            }else {
                fNameWithPath = origPath.substring(0, origPath.lastIndexOf('/')) + "/" + subFolder + "/" + filename + ".png";
            }
        }

        Bitmap bitmap = null;
        try {
            bitmap = bitmaps.get(filename);
            if (bitmap == null) {
                int lossyFormat = 0;
                // Either existence check is enough for the PNG branch, since packed bitmaps and
                // loose files are looked up separately.
                if (Bitmap.exists(fNameWithPath) || LoadResources.fileExists(fNameWithPath)) {
                    lossyFormat = 0;
                } else {
                    filename += "." + assetSuffix;
                    lossyFormat = 1;
                }

                bitmap = new Bitmap(origPath.substring(0, origPath.lastIndexOf('/')) + "/" + subFolder + "/" + filename);

                if(lossyFormat == 1 ) {
                    bitmap.setFilter(1, 1);
                } else {
                    bitmap.setFilter(2, 2);
                }

                // Removing the suffix again keeps the cache key equal to the name that callers
                // pass in.
                bitmaps.put(filename.replace("." + assetSuffix, ""), bitmap);
            }
        } catch (Exception e) {
            Debug.print("================= exception message: " + e.getMessage());
            if(Game.isDebugLogging) e.printStackTrace();
            e.getMessage();
        }

        return bitmap;
    }

    /**
     * The resources argument is replaced, never filled. The scale comes from the BitmapCacher
     * entry for the second '/'-separated part of skelFilename: "0.5-0.8" gives a skeleton scale of
     * 0.5 and stores 0.8 in spriteScales, a single number is used as the scale, and no entry means
     * 1.0. A name without any '/' makes spl[1] throw, which getSkeleton turns into null.
     */
    public final SkeletonResources loadSkeleton(SkeletonResources resources, String skelFilename, String origPath) {
        Debug.print("Loading: " + skelFilename);
        String skelPath = origPath.substring(0, origPath.lastIndexOf('/')) + "/" + subFolder + "/" + skelFilename;
        String[] spl = skelFilename.split("/");
        if(BitmapCacher.csvValues.get(spl[1]) != null) {
            String[] scales = BitmapCacher.csvValues.get(spl[1]).split("-");
            if(scales.length > 1)
            {
                resources = new SkeletonResources(skelPath, Float.parseFloat(scales[0]));
                spriteScales.put(skelFilename, Float.parseFloat(scales[1]));
            }
            else {
                resources = new SkeletonResources(skelPath, Float.parseFloat(BitmapCacher.csvValues.get(spl[1])));
            }
        }
        else {
            resources = new SkeletonResources(skelPath, 1.0f);
        }

        return resources;
    }

    /**
     * The first MAPINFO entry is applied and removed before anything else, so bounds, camera start
     * and multipliers are set before other entities are built and that entry is not created twice.
     * Every entry must have a "type" key.
     */
    public final void createEntities(PolygonMapEntityCreator creator, ArrayList<DictionaryKeyValue<String, String>> definitions) {
        for (int i = 0; i < definitions.size(); i++) {
            if (definitions.get(i).get("type").trim().toUpperCase().equals("MAPINFO")) {
                createEntity(creator, definitions.get(i));
                definitions.removeAt(i);
                break;
            }
        }
        // levelType "air" gives episode 22, "water" 11 and any other value 33; without a levelType
        // the episode is left as it was.
        if (mapInfo != null && mapInfo.get("levelType") != null) {
            if (mapInfo.get("levelType").equalsIgnoreCase("air")) {
                LevelInfo.episode = 22;
            } else if (mapInfo.get("levelType").equalsIgnoreCase("water")) {
                LevelInfo.episode = 11;
            }else{
                LevelInfo.episode = 33;
            }
        }
        // Timed modes take both multipliers from the selected mission; other modes read them from
        // the map with defaults of 5 for cash and 1 for xp.
        if (LevelInfo.currentGameMode != null && LevelInfo.currentGameMode.timedMode) {
            ComboManager.setCashMultiplier(AreaInfo.levelSelectArea.missionInfo.cashMultiplier);
            ComboManager.setXpMultiplier(AreaInfo.levelSelectArea.missionInfo.xpMultiplier);
        } else {
            ComboManager.setCashMultiplier(Float.parseFloat(this.mapInfo.getOrDefault("cashMultiplier", "5")));
            ComboManager.setXpMultiplier(Float.parseFloat(this.mapInfo.getOrDefault("xpMultiplier", "1")));
        }


        // The remaining entries are created in file order, so an entry can depend on what earlier
        // ones put into the registries.
        for (int i = 0; i < definitions.size(); i++) {
            createEntity(creator, definitions.get(i));
        }
    }

    /**
     * Each file is read as text when the .map exists and otherwise as the matching .bin. Each
     * block between "=====###=====" and "=====***=====" becomes one key:value definition tagged
     * with its mapPath, plus isGUIEntity when the path was flagged. Lines outside blocks are
     * ignored. Any exception stops reading all remaining files and returns what was gathered so
     * far.
     */
    public final ArrayList<DictionaryKeyValue<String, String>> readEntityDefinitions(String[] paths, boolean[] guiDecorationEntity) {
        FileReader fileReader = null;
        ArrayList<DictionaryKeyValue<String, String>> definitions = new ArrayList();
        try {
            for (int j = 0; j < paths.length; j++) {
                Debug.print("loadEntitiesToLoadList : " + paths[j]);
                // A map of a level bundle that isn't here yet is skipped; its download has started.
                if(com.taltavik.newgameproject.AssetsBundleManager.ensureBundleLoaded(paths[j])) continue;
                if(LoadResources.fileExists(paths[j])) {
                    Debug.log("Loading..." + paths[j], (short) 64);
                    fileReader = new StringFileReader(paths[j]);
                } else {
                    Debug.log("Loading..." + paths[j].replace(".map", ".bin"), (short) 64);
                    fileReader = new BinaryFileReader(paths[j].replace(".map", ".bin"));
                }
                String data;
                while (true) {
                    data = fileReader.readLine();
                    if (data == null) {
                        break;
                    } else if (data.trim().equals("")) {
                        continue;
                    }

                    if (data.trim().equals("=====###=====")) {
                        // A block may hold at most 100 lines; a longer block, or end of file
                        // before the closing marker, throws and lands in the catch below.
                        String[] entityData = new String[100];
                        int count = 0;

                        while (true) {
                            data = fileReader.readLine();
                            if (data.trim().equals("=====***=====")) {
                                break;
                            }

                            entityData[count++] = data;
                        }

                        String[] temp = new String[count];
                        System.arraycopy(entityData, 0, temp, 0, count);
                        data = null;
                        entityData = null;

                        DictionaryKeyValue<String, String> def = Utility.parseKeyValuePairs(temp, ":");
                        def.put("mapPath", paths[j]);
                        definitions.add(def);

                        // Tagging after the add still works, since the list holds this same
                        // dictionary.
                        if (guiDecorationEntity[j]) {
                            def.put("isGUIEntity", "true");
                        }
                    }

                }

                Debug.print("closing Reader");
                fileReader.close();
            }
        } catch (Exception e) {
            StackTraceElement[] stack = e.getStackTrace();
            Debug.print("EXCEPTION CAUGHT: " + e.getMessage());
            for (int j = 0; j < stack.length; j++) {
                Debug.print("" + stack[j]);
            }

            // The reader in use when the exception occurred is closed here; readers of earlier
            // files were closed as each file finished.
            if (fileReader != null) {
                try {
                    Debug.print("closing Reader");
                    fileReader.close();
                } catch (Exception ee) {
                    ee.printStackTrace();
                }
            }
            e.getMessage();
            if(Game.isDebugLogging) e.printStackTrace();
        }

        Debug.print("loadEntitiesToLoadList size : " + definitions.size());
        return definitions;
    }

    /**
     * Looks only in the grid cell under the point and returns the highest-priority polygon
     * containing it, keeping the first one found on a tie. Every containing polygon gets the point
     * as its slide start, not just the winner. Points outside the grid return null.
     */
    public CollisionPoly findColliderAt(float x, float y) {
        int index = grid.getCellIndex(x, y);
        CollisionPoly foundAt = null;

        if (index >= 0 && index <= grid.cells.length - 1) {
            cellColliders = grid.getCell(index).getPolygons();
            Iterator<Integer> iter = cellColliders.iterator2();

            while (iter.hasNext()) {
                CollisionPoly c = cellColliders.get(iter.next());

                if (c.containsPoint2(x, y)) {
                    c.slideStartX = x;
                    c.slideStartY = y;

                    if (foundAt != null) {

                        if (c.getPriority() > foundAt.getPriority()) {
                            foundAt = c;
                        }
                    } else {
                        foundAt = c;
                    }
                }
            }
        }

        return foundAt;
    }

    // Skips colliders whose layer mask shares a bit with the given mask
    public CollisionPoly findColliderAtWithMask(float x, float y, int matchColliderMask) {
        int index = grid.getCellIndex(x, y);
        CollisionPoly foundAt = null;

        if (index >= 0 && index <= grid.cells.length - 1) {
            cellColliders = grid.getCell(index).getPolygons();
            Iterator<Integer> iter = cellColliders.iterator2();

            while (iter.hasNext()) {
                CollisionPoly c = cellColliders.get(iter.next());

                // With flags 0b0110, a mask of 0b0100 skips the collider while a mask of 0b1000
                // keeps it.
                if ((c.flags & matchColliderMask) != 0)
                    continue;

                if (c.containsPoint2(x, y)) {
                    c.slideStartX = x;
                    c.slideStartY = y;

                    if (foundAt != null) {

                        if (c.getPriority() > foundAt.getPriority()) {
                            foundAt = c;
                        }
                    } else {
                        foundAt = c;
                    }
                }
            }
        }

        return foundAt;
    }

    /**
     * Returns lastCollision at once if it still holds the point, even when its flags share bits
     * with ignoreColliderMask. Otherwise it searches the cell like findColliderAtWithMask.
     */
    public CollisionPoly findColliderCached(float x, float y, int ignoreColliderMask, CollisionPoly lastCollision) {
        if (lastCollision != null && lastCollision.containsPoint2(x, y)) {
            lastCollision.slideStartX = x;
            lastCollision.slideStartY = y;

            return lastCollision;
        }


        int index = grid.getCellIndex(x, y);
        CollisionPoly foundAt = null;

        if (index >= 0 && index <= grid.cells.length - 1) {
            cellColliders = grid.getCell(index).getPolygons();
            Iterator<Integer> iter = cellColliders.iterator2();

            while (iter.hasNext()) {
                CollisionPoly c = cellColliders.get(iter.next());

                if ((c.flags & ignoreColliderMask) != 0)
                    continue;

                if (c.containsPoint2(x, y)) {
                    c.slideStartX = x;
                    c.slideStartY = y;

                    if (foundAt != null) {

                        if (c.getPriority() > foundAt.getPriority()) {
                            foundAt = c;
                        }
                    } else {
                        foundAt = c;
                    }
                }
            }
        }

        return foundAt;
    }
    /**
     * Returns lastCollision if it still holds the point, otherwise the highest-priority polygon
     * containing the point in that cell, with no mask filter; no distance is measured.
     */
    public CollisionPoly findColliderNearest(float x, float y, CollisionPoly lastCollision) {
        if (lastCollision != null && lastCollision.containsPoint2(x, y)) {
            lastCollision.slideStartX = x;
            lastCollision.slideStartY = y;

            return lastCollision;
        }


        int index = grid.getCellIndex(x, y);
        CollisionPoly foundAt = null;

        if (index >= 0 && index <= grid.cells.length - 1) {
            cellColliders = grid.getCell(index).getPolygons();
            Iterator<Integer> iter = cellColliders.iterator2();

            while (iter.hasNext()) {
                CollisionPoly c = cellColliders.get(iter.next());

                if (c.containsPoint2(x, y)) {
                    c.slideStartX = x;
                    c.slideStartY = y;

                    if (foundAt != null) {

                        if (c.getPriority() > foundAt.getPriority()) {
                            foundAt = c;
                        }
                    } else {
                        foundAt = c;
                    }
                }
            }
        }

        return foundAt;
    }

    /**
     * Returns the cell's own polygon map, so changes to it change the grid; outside the grid it
     * returns null.
     */
    public DictionaryKeyValue<Integer, CollisionPoly> getCellColliders(float x, float y) {
        int index = grid.getCellIndex(x, y);

        if (index >= 0 && index <= grid.cells.length - 1) {
            return grid.getCell(index).getPolygons();
        }

        return null;
    }

    public ArrayList<CustomBullet> getCustomBullets() {
        return CustomBulletManager.getInstance().getBullets();
    }

    /**
     * Only acts on entities that are inactive or removed, taking them out of every cell they list:
     * special entities for typeId 309, the entity set when trackInEntitySet is set, and the entity
     * and object maps when a gameObject exists. An index outside the grid marks the entity removed
     * (except typeId 100) and returns at once, leaving later cells unvisited. A back-layer entity
     * in cells {3,7} adds 2 to pendingRemovals.
     */
    public void updateGridCells(Entity entity) {
        if (entity.gridIndices != null) {
            for (int i = 0; i < entity.gridIndices.length; i++) {
                if (!entity.isActive() || entity.isRemoved()) {
                    if(entity.isBackLayer) pendingRemovals++;

                    if(entity.gridIndices[i] < 0 || entity.gridIndices[i] > grid.cells.length - 1 ){
                        if(entity.typeId != 100){
                            entity.setRemoved(true);
                        }
                        return;
                    }

                    if (entity.typeId == 309){
                        grid.getCell(entity.gridIndices[i]).getSpecialEntities().remove(entity.gridKey);
                    }

                    if (entity.trackInEntitySet) {
                        grid.getCell(entity.gridIndices[i]).getEntitySet().remove(entity);
                    }

                    if (entity.gameObject != null) {
                        grid.getCell(entity.gridIndices[i]).getEntityMap().remove(entity.gridKey);
                        grid.getCell(entity.gridIndices[i]).getGameObjects().remove(entity.gridKey);
                    }
                }
            }
        }
    }

    /**
     * Moves GUI entities from the front draw list to interactables, keeping their order; stepping
     * i back after a removal keeps the next entity from being skipped.
     */
    public void updateEntityLists() {
        interactables.clear();
        for (int i = 0; i < sortedEntities.size(); i++) {
            Entity entity = sortedEntities.get(i);
            if (entity.isGUIEntity) {
                interactables.add(entity);
                sortedEntities.remove(entity);
                i--;
            }
        }
    }

    /**
     * Links names first (children, paths, colliders, cinematics, waves, spawn points), then builds
     * the grid over bounds. Overlays inside bounds are inserted and outside ones only logged, and
     * each cell snapshots its lists before colliders and game objects are added. Game objects get
     * fresh bounds, a gameObject link to themselves and registration. Active entities are not
     * inserted here; updateFrame registers them once they are seen.
     */
    public final void buildGrid() {
        ChildParentManager.linkChildren(activeEntities, entities, overlayEntities, namedGameObjects);
        PathWay.linkPaths(paths);
        CollisionPoly.processPolys(colliders);
        CinematicManager.init();
        WaveManager.linkWaves(waves);
        WaveManager.linkSpawnPoints(triggerObjects);
        Wave.setGameObjects(namedGameObjects);


        grid = new Grid(bounds.getLeft(), bounds.getTop(), bounds.getWidth(), bounds.getHeight());

        for (int i = 0; i < overlayEntities.size(); i++) {
            if (overlayEntities.get(i).isInside(bounds)) {
                grid.insertEntity(overlayEntities.get(i));
            } else {
                Debug.logColored(" Ignoring  " + overlayEntities.get(i).name, (short) 1,"\u001B[30m","\u001B[46m");
            }
        }

        for (int i = 0; i < grid.cells.length; i++) {
            grid.cells[i].snapshotLists();
        }

        for (int i = 0; i < colliders.size(); i++) {
            grid.addPolygonToCells(colliders.get(i));
        }

        for (int i = 0; i < gameObjectList.size(); i++) {
            if(gameObjectList.get(i).typeId == 9991){
                Debug.print("This is Wrong");
            }
            gameObjectList.get(i).updateBounds();
            gameObjectList.get(i).gameObject = gameObjectList.get(i);
            this.grid.registerEntity(gameObjectList.get(i));
        }

        // Every slot starts free; the tables exist only once buildGrid has run, so addToUpdateList
        // and updateFrame depend on it.
        updateSlots = new int[10000];
        for (int i = 0; i < updateSlots.length; i++) {
            updateSlots[i] = -1;
        }

        new java.util.HashSet<Entity>();
        paintSlots = new int[10000];
        for (int i = 0; i < paintSlots.length; i++) {
            paintSlots[i] = -1;
        }
    }

    /**
     * Only the entity map of each listed cell is touched; an IndexOutOfBoundsException for one
     * index is logged and the loop goes on with the next.
     */
    public void removeFromGrid(Entity entity) {
        for (int i = 0; i < entity.gridIndices.length; i++) {
            try {
                grid.getCell(entity.gridIndices[i]).getEntityMap().remove(entity.gridKey);
            } catch (IndexOutOfBoundsException e) {
                Debug.log("IndexOutOfBoundsException Caught : Removing " + entity.name + " from " + entity.gridIndices[i], (short) 4);
                e.printStackTrace();
            }
        }
    }

    /**
     * Adds the entity to activeEntities and registers it with the grid when one exists.
     */
    public void removeEntity(Entity entity) {
        this.activeEntities.add(entity);

        //Synchronize the grid.
        if (this.grid != null) {
            this.grid.registerEntity(entity);
        }
    }

    /**
     * Bounds are refreshed before registration so the grid files the entity under its current
     * cells; the grid must exist when the entity has a gameObject.
     */
    public void refreshEntityPosition(Entity entity) {
        entity.updateBounds();

        // Synchronize the grid.
        if (entity.gameObject != null) {
            this.grid.registerEntity(entity);
        }
    }

    /**
     * Only the front list is sorted; the back list keeps the order it was filled in.
     */
    public final void sortEntities() {
        if (sortedEntities.size() > 0) {
            quickSortEntities(0, sortedEntities.size() - 1, sortedEntities);
        }
    }

    /**
     * Skips the entity if its slot is taken; ids 5 and 10005 share slot 5, so whichever comes
     * second is not drawn that frame.
     */
    public void addToUpdateList(Entity e) {
        if (updateSlots[e.id % updateSlots.length] == -1) {
            sortedEntities.add(e);
            updateSlots[e.id % updateSlots.length] = e.id;

            if (Debug.enabled) {
                DebugScreenDisplay.addPaintedEntity(e);
            }
        }
    }

    public final void addToBackList(Entity e) {
        if (paintSlots[e.id % paintSlots.length] == -1) {
            sortedBackEntities.add(e);
            paintSlots[e.id % paintSlots.length] = e.id;

            if (Debug.enabled) {
                DebugScreenDisplay.addPaintedEntity(e);
            }
        }
    }

    public final void swapEntities(int i, int j, ArrayList<Entity> collection) {
        // Swaps in the backing java.util list, which the platform ArrayList exposes as list.
        Collections.swap(collection.list, i, j);
    }

    /**
     * Sends the layer event to every non-null active entity, then to the gameplay tutorial if one
     * is showing.
     */
    public void dispatchLayerEvent(int layerID) {
        if(activeEntities == null)
            return;

        Iterator<Entity> iter = new Iterator(activeEntities.getElements());

        while (iter.hasNext()) {
            Entity entity = iter.next();
            if (entity != null)
                entity.handleEvent(layerID);
        }
        GameTutorial tutorial = GUIGameView.tutorial;
        if (tutorial != null) {
            tutorial.onEvent(layerID);
        }
    }

    /**
     * Runs the post-creation hook on active entities, then on pending ones while appending them,
     * then on overlays and waves, and finally spawns shared polygon objects. Exceptions in the
     * first two loops are swallowed (printed only with debug logging), while overlay and wave
     * hooks are not guarded. For mapType 101 with entities present and no additive managers yet,
     * it adds the pair.
     */
    public void updateEntities() {

        for (int i = 0; i < activeEntities.size(); i++) {
            try {
                activeEntities.get(i).onCreatedAllObjects();
            } catch (Exception e) {
                if(Debug.enabled){
                    if(Game.isDebugLogging) e.printStackTrace();
                }


            }
        }

        for (int i = 0; i < pendingEntities.size(); i++) {
            try {
                this.activeEntities.add(pendingEntities.get(i));
                pendingEntities.get(i).onCreatedAllObjects();
            } catch (Exception e) {
                if(Debug.enabled){
                    if(Game.isDebugLogging) e.printStackTrace();
                }


            }
        }

        for (int i = 0; i < overlayEntities.size(); i++) {
            overlayEntities.get(i).onCreatedAllObjects();
        }



        for (Iterator<String> i = waves.iterator2(); i.hasNext(); ) {
            String name = i.next();
            waves.get(name).onCreatedAllObjects();
        }

        DecorationPolygon.spawnSharedObjects();
        if(activeEntities.size() != 0 ) {
            if (mapType == 101) {
                if (AdditiveObjectManager.instances.size() == 0) {
                    addAdditiveObjects();
                }
            }
        }
    }

    /**
     * Places two additive managers at the player's position, one unit in front of and one behind
     * the player's depth. The same info object is reused and only its position array is swapped
     * before the second construction; the player query must already exist.
     */
    public final void addAdditiveObjects()
    {
        EntityMapInfo info = new EntityMapInfo();
        info.rotation = new float[3];
        info.scale = new float[] {1, 1, 1};

        info.tintColor = new float[] {255, 255, 255, 255};
        info.attributes = new DictionaryKeyValue<String, String>();
        info.position = new float[] { ViewGameplay.playerQuery.getPosition().x,  ViewGameplay.playerQuery.getPosition().y, ViewGameplay.playerQuery.getDepth()-1};
        AdditiveObjectManager aom = new AdditiveObjectManager(info);
        PolygonMap.getInstance().activeEntities.add(aom);
        info.position = new float[] { ViewGameplay.playerQuery.getPosition().x,  ViewGameplay.playerQuery.getPosition().y, ViewGameplay.playerQuery.getDepth()+1};
        aom = new AdditiveObjectManager(info);
        PolygonMap.getInstance().activeEntities.add(aom);
    }

    /**
     * Shifts the touch point by screenOffset and considers buttons that have a collider or typeId
     * 1006, 1007 or 1009. Among hit buttons, a later one replaces the current pick only when the
     * current pick has a collider and the new button lies deeper: with a first hit at collider
     * depth 2, a hit at 5 replaces it and one at 3 does not. A pick without a collider is replaced
     * by any later hit.
     */
    public GUIButtonAbstract findButtonAt(int x, int y) {
        GUIButtonAbstract buttonAt = null;

        if (buttons == null) {
            return null;
        }

        x += screenOffset.x;
        y += screenOffset.y;

        Iterator<GUIButtonAbstract> i = new Iterator<GUIButtonAbstract>(buttons.getElements());

        while (i.hasNext()) {
            GUIButtonAbstract b = i.next();

            if (b.collider != null || (b.typeId == 1006 || b.typeId == 1007 || b.typeId == 1009)) {
                if (b.hitTest(x, y)) {
                    if (buttonAt != null && buttonAt.collider != null) {
                        if ((b.collider != null || (b.collider == null && b.position.z > buttonAt.collider.position[2])) && (b.collider == null || (b.collider != null && b.collider.position[2] > buttonAt.collider.position[2]))) {
                            buttonAt = b;
                        }
                    } else {
                        buttonAt = b;
                    }
                }
            }
        }

        return buttonAt;
    }

    /**
     * Rebuilds the frame: culling rects and cell ids from the camera, then each active entity is
     * updated if visible and not frozen or deactivated if not, removed entities are torn down, and
     * the rest go to the draw lists and grid. After that come bullets, cinematics, an update of
     * entities in nearby cells, a paint pass over nearby cells and the zOrder sort. Without a
     * camera node it reports the error and leaves the draw lists empty.
     */
    public void updateFrame() {
        if (Debug.enabled) {
            DebugScreenDisplay.updatedEntityCount = 0;
            DebugScreenDisplay.paintedEntities.clear();
            DebugScreenDisplay.updatedEntities.clear();
        }

        sortedEntities.clear();
        sortedBackEntities.clear();
        lateEntities.clear();
        disposableEntities.clear();

        visibleCount = 0;

        if (CameraController.currentNode == null) {
            PlatformService.reportException("CamNull ", new NullPointerException());
            return;
        }

        // Each rect starts as the camera rect, is zoomed and then scaled by its own factor: 1.8
        // for updates, 1.01 for sound, 1.2 or 1.3 for object removal and 0.97 for bullet removal.
        CameraController.setToCameraRect(PolygonMap.updateRect);
        CameraController.applyZoom(updateRect);
        updateRect.scaleXY(1.8f, 1.8f);

        CameraController.setToCameraRect(PolygonMap.soundRect);
        CameraController.applyZoom(soundRect);
        soundRect.scaleXY(1.01f, 1.01f);

        CameraController.setToCameraRect(PolygonMap.objectRemoveRect);
        CameraController.applyZoom(objectRemoveRect);

        // Game mode 1002 gets a wider object-removal margin than the others.
        if( LevelInfo.currentGameMode != null && LevelInfo.currentGameMode.modeId == 1002 ) {
            objectRemoveRect.scaleXY(1.3f, 1.3f);
        }
        else {
            objectRemoveRect.scaleXY(1.2f, 1.2f);
        }


        CameraController.setToCameraRect(PolygonMap.bulletRemoveRect);
        CameraController.applyZoom(bulletRemoveRect);

        bulletRemoveRect.scaleBy(0.97f);

        // cameraRect and paintRect skip applyZoom, unlike the four rects above.
        CameraController.setToCameraRect(PolygonMap.cameraRect);
        CameraController.setToCameraRect(PolygonMap.paintRect);
        paintRect.scaleXY(1.1f, 1.1f);

        updateCellIds = grid.getCellsInCamera();
        nearbyCellIds = grid.getCellsAtPoint(PolygonMap.updateRect.getCenterX(), PolygonMap.updateRect.getCenterY());
        paintCellIds = grid.getCellsAtPoint(PolygonMap.paintRect.getCenterX(), PolygonMap.paintRect.getCenterY());

        // In the entity editor both rects cover exactly the screen mapped into map space, and the
        // nearby and paint cells span that whole area instead of the cells around one point.
        if (DebugEntityEditor.active2) {
            float x1 = Utility.mapToScreenX(0);
            float x2 = Utility.mapToScreenX(GameManager.screenWidth);
            float y1 = Utility.mapToScreenY(0);
            float y2 = Utility.mapToScreenY(GameManager.screenHeight);

            updateRect.scaleBy((x2 - x1) / updateRect.getWidth());
            paintRect.scaleBy((x2 - x1) / paintRect.getWidth());

            updateRect.left = x1;
            updateRect.right = x2;
            updateRect.top = y1;
            updateRect.bottom = y2;

            paintRect.left = x1;
            paintRect.right = x2;
            paintRect.top = y1;
            paintRect.bottom = y2;

            nearbyCellIds = grid.getCellIndices(x1, x2, y1, y2);
            paintCellIds = grid.getCellIndices(x1, x2, y1, y2);
        }

        ViewGameplay.timeScaleTweening = false;
        ViewGameplay.unusedFlag = 0.0f;
        if (SimpleObject.getInstance() != null) {
            ViewGameplay.unusedFlag = SimpleObject.getInstance().position.y - SimpleObject.getInstance().offsetY;
        }
        if (ViewGameplay.getInstance().getMovingDecoration() != null) {
            // For example, a moving decoration with speed -0.3 has magnitude below 0.5 and turns
            // the flag on.
            ViewGameplay.timeScaleTweening = Math.abs(ViewGameplay.getInstance().getMovingDecoration().speed) < 0.5f;
        }
        WaveManagerSpawnPoint.updateCameraScale();

        Iterator<Entity> iter = new Iterator(activeEntities.getElements());
        // The iteration is bracketed with endIteration further down, and iter.remove is used
        // inside it to drop removed entities.
        activeEntities.beginIteration();
        pendingRemovals = 0;

        while (iter.hasNext()) {
            Entity entity = iter.next();
            if (entity != null) {
                try {
                    if (!entity.isBackLayer) {
                        // The slot tables are never wiped wholesale; each entity frees its own
                        // slot at the start of its turn so it can be added again this frame.
                        updateSlots[entity.id % updateSlots.length] = -1;
                    } else {
                        paintSlots[entity.id % paintSlots.length] = -1;
                    }
                } catch (Exception e) {
                    if(Game.isDebugLogging) e.printStackTrace();
                }
            }
            if (entity == null ) {
                continue;
            }
            if (entity.isVisibleIn(updateRect) && !entity.frozen) {
                if (!entity.isActive()) {
                    entity.enable();
                }

                updateGridCells(entity);
                // With throwEntityExceptions set, update exceptions propagate; otherwise they are
                // reported and the loop continues. In the editor only CustomVFX entities keep
                // updating.
                if(Game.throwEntityExceptions) {
                    if(!DebugEntityEditor.active2){
                        entity.updateFrame();
                    }
                } else {
                    try {
                        if (!DebugEntityEditor.active2) {
                            entity.updateFrame();
                        } else if (entity instanceof CustomVFX){
                            entity.updateFrame();
                        }
                    } catch (Exception e){
                        e.printStackTrace();
                        PlatformService.reportException("EntityException", e);
                    }
                }

                if(Debug.enabled) {
                    DebugScreenDisplay.updatedEntityCount++;
                    DebugScreenDisplay.addUpdatedEntity(entity);
                }

                // Teardown order: onDestroy, removal from the list, postUpdate, then the game
                // object is marked destroyed and dropped from gameObjectList.
                if (entity.isRemoved()) {
                    entity.onDestroy();
                    iter.remove();
                    entity.postUpdate();

                    if (entity.gameObject != null) {
                        entity.gameObject.markDestroyed();
                        gameObjectList.remove(entity.gameObject);
                    }

                } else {
                    // Only entities inside paintRect reach a draw list, the back list for
                    // back-layer entities and the front list for the rest.
                    if (entity.isInside(paintRect)) {
                        if (!entity.isBackLayer) {
                            addToUpdateList(entity);
                        } else {
                            addToBackList(entity);
                        }
                    }

                    entity.updateBounds();

                    // Bounds are refreshed before registration so the grid sees this frame's
                    // position; skipGridUpdate leaves an entity where it was filed.
                    if (entity.gameObject != null && !entity.skipGridUpdate) {
                        this.grid.registerEntity(entity);
                    }
                }
            } else {
                // Off-screen entities are not updated; removed ones get the same teardown plus
                // removal from their grid cells, and the rest are deactivated and only have their
                // bounds refreshed.
                if (entity.isRemoved()) {
                    entity.onDestroy();
                    iter.remove();
                    entity.postUpdate();

                    if (entity.gameObject != null) {
                        entity.gameObject.markDestroyed();
                        gameObjectList.remove(entity.gameObject);
                    }
                    updateGridCells(entity);
                } else {
                    if (entity.isActive()) {
                        entity.deactivate();
                    }

                    entity.updateBounds();
                }
            }

        }

        CustomBulletManager.getInstance().update();

        if (!DebugEntityEditor.active2) {
            CinematicManager.updateCinematics();
        }

        // Entities stored in the cells around the update centre, such as overlays, are updated
        // here, once each even when they span several cells, and without the editor check used in
        // the main loop.
        for (int i : nearbyCellIds) {
            if (i < 0 || i > grid.cells.length - 1) {
                continue;
            }

            GridCell gridCell = grid.getCell(i);

            for (int j = 0; j < gridCell.getEntityCount(); j++) {
                Entity entity = gridCell.getEntity(j);
                entity.updateBounds();
                if (entity.isInside(PolygonMap.updateRect)) {
                    if(visitedIds.get(entity.getId()) == null){
                        visitedIds.put(entity.getId(), (Integer) 1);
                        entity.updateFrame();
                    }
                }
            }


        }
        visitedIds.clear();

        // Overlays are not in the main loop, so their slots are freed here before the paint pass
        // may add them.
        for (int i = 0; i < overlayEntities.size(); i++) {
            Entity e = overlayEntities.get(i);
            updateSlots[e.id % updateSlots.length] = -1;
        }
        // Every cell entity inside paintRect goes to the front list here whatever its layer, with
        // the slot table stopping repeats.
        for (int i : paintCellIds) {
            if (i < 0 || i > grid.cells.length - 1) {
                continue;
            }

            GridCell gridCell = grid.getCell(i);
            for (int j = 0; j < gridCell.getEntityCount(); j++) {
                Entity entity = gridCell.getEntity(j);

                if (entity.isInside(paintRect)) {
                    addToUpdateList(entity);
                }
            }
        }

        sortEntities();

        activeEntities.endIteration();

        sortedEntities.size();

        // mapType 101 initialises the particle manager every frame; other maps split GUI entities
        // out into interactables instead.
        if (mapType == 101) {
            ParticleEffectManager.initialize();

        } else {
            updateEntityLists();
        }
    }

    /**
     * Advances the message queue, then updates each interactable, removing the removed ones from
     * the list and from the entity maps of their cells; stepping i back keeps the following entity
     * from being skipped.
     */
    public void processPendingEntities() {
        messageQueue.update();
        for (int i = 0; i < interactables.size(); i++) {
            Entity e = interactables.get(i);


            e.updateFrame();
            if (e.isRemoved()) {
                interactables.removeAt(i);
                i--;

                if (e.gridIndices != null) {
                    for (int j = 0; j < e.gridIndices.length; j++) {
                        grid.getCell(e.gridIndices[j]).getEntityMap().remove(e.gridKey);
                    }
                }

            }
        }

    }

    /**
     * Definition fields are parsed with "),(" between vertex and edge tuples and ';' between
     * attribute pairs written as key=value.
     */
    public final CollisionPoly createCollider(DictionaryKeyValue<String, String> definition) {
        String name = definition.get("name");
        float[] position = Utility.parseFloatVector(definition.get("position"));
        float[] bounds = Utility.parseFloatVector(definition.get("bounds"));
        float[][] vertices = Utility.parseFloatMatrix(Utility.splitByDelimiter(definition.get("vertices"), "),("));
        float[][] edges = Utility.parseFloatMatrix(Utility.splitByDelimiter(definition.get("edges"), "),("));
        DictionaryKeyValue<String, String> attributes = Utility.parseKeyValuePairs(Utility.splitByDelimiter(definition.get("attributes"), ";"), "=");
        return buildCollider(name, position, bounds, vertices, edges, attributes);
    }

    /**
     * The outline is rebuilt from vertices and edges, and the box is the bounds offsets added to
     * position: position (100,50) with bounds (-10,-20,30,40) gives x 90..130 and y 30..90.
     * Polygons that fail the 15-side clarity test are logged and flagged tooManySides. Colliders
     * enter the grid only in buildGrid.
     */
    public final CollisionPoly buildCollider(String name, float[] position, float[] bounds, float[][] vertices, float[][] edges, DictionaryKeyValue<String, String> attributes) {
        vertices = Utility.buildPolygonVertices(vertices, edges);


        float min_x = position[0] + bounds[0];
        float min_y = position[1] + bounds[1];
        float max_x = position[0] + bounds[2];
        float max_y = position[1] + bounds[3];


        CollisionPoly newPoly = new CollisionPoly(name, position, vertices, min_x, max_x, min_y, max_y, attributes);


        if (!Utility.isPolygonClear(newPoly, 15)) {
            Debug.print("Collision poly " + name + " may cause problems in collision detection due to it's complex shape");
        }

        newPoly.tooManySides = !Utility.isPolygonClear(newPoly, 15);


        colliders.add(newPoly);
        return newPoly;
    }

    /**
     * Entries flagged isTimelineFX become timeline effects instead. When createDecoAnimation
     * returns a special subclass, it is returned without being added to any list or to entities.
     * Otherwise moving animations go to both activeEntities and overlayEntities, and others go to
     * overlays on mapType 101 and to activeEntities elsewhere, and are then registered by name.
     */
    public Entity createDecorationAnimation(DictionaryKeyValue<String, String> definition) {
        EntityMapInfo info = new EntityMapInfo();
        info.parseSpineEntry(this, definition);
        if(info.attributes.get("isTimelineFX") != null){
            return createTimelineFX( info);
        }

        DecorationAnimation decorationAnimation;
        String name = definition.get("name");
        Debug.print("createDecorationAnimation: " + name);
        SkeletonResources decorationSkeleton = getSkeleton(info.spineAnimationPath, info.mapPath);

        decorationAnimation = createDecoAnimation(decorationSkeleton, info);
        if(decorationAnimation == null) {
            if (info.attributes.getOrDefault("subType", "---").toLowerCase().equals("moving")) {
                decorationAnimation = new DecorationAnimationMoving(decorationSkeleton, info);
                activeEntities.add(decorationAnimation);
                overlayEntities.add(decorationAnimation);
            } else {
                decorationAnimation = new DecorationAnimation(decorationSkeleton, info);
                if(mapType == 101){
                    overlayEntities.add(decorationAnimation);
                } else {
                    activeEntities.add(decorationAnimation);
                }
            }
            entities.put(name, decorationAnimation);
        }


        return decorationAnimation;
    }

    /**
     * "playerSkin" gives a character-skin decoration and "victoryClipPose" a player clip unless
     * memory is low; null means the caller builds a plain DecorationAnimation.
     */
    public DecorationAnimation createDecoAnimation(SkeletonResources resources, EntityMapInfo info) {
        if (info.attributes.get("data") == null) {
            return null;
        }
        if (info.attributes.getOrDefault("data", "").equals("playerSkin")) {
            return new DecoAnimCharacterSkin(resources, info);
        } else if (info.attributes.get("data").equals("victoryClipPose")) {
            if (Game.isLowMemoryDevice){
                return null;
            } else {
                return new DecoAnimPlayerClip(resources, info);
            }
        } else {
            return null;
        }
    }

    /**
     * The first matching rule wins, so order decides the class: a "playerInfo" or "itemInfo" data
     * tag beats the panel rule, and a name containing "panel" with a levelName attribute beats the
     * data-tag rules below it. Null means the caller uses a plain or GUI image.
     */
    public final DecorationImage createDecorationImage(EntityMapInfo info){
        if (info.name.contains("TextBoxForSideMissions")) {
            return new TextShowingPlayerSideMission(info);
        }if (info.name.contains("GoldRewardsForSurvival")) {
            return new GoldRewardsForSurvival(info);
        } else if (info.attributes.getOrDefault("data", "").contains("playerInfo") || info.attributes.getOrDefault("data", "").contains("itemInfo")) {
            return new DecorationImagePlayerInfo(info);
        } else if(info.attributes.getOrDefault("data", "").contains("adDownload")){
            return new DecorationImageADDOWNLOAD(info);
        } else if(info.attributes.getOrDefault("data", "").contains("selectionPanel")) {
            return new DecorationImageSelectionPanel(info);
        } else if(info.name.contains("panel") && info.attributes.containsKey("levelName")){
            return new LevelSelectAreaImage(info);
        } else if(info.attributes.containsKey("data") && info.attributes.get("data").contains("recommeded")){
            return new DecorationImageRecommendedGun(info);
        } else if(info.attributes.containsKey("data") && info.attributes.get("data").contains("veryLow")){
            return new VeryLowIndicator(info);
        } else if(info.attributes.containsKey("data") && info.attributes.get("data").contains("low")){
            return new LowGadgetIndicator(info);
        }
        return null;
    }

    /**
     * Exact tags are tested before substring ones, so "playerInfoitemInfo" becomes
     * DecorationTextPlayerInfo, and "ITEMRC" matches itemRC because that test ignores case. Null
     * means the caller uses a plain DecorationText.
     */
    public final DecorationText createDecorationText(EntityMapInfo info){
        String dataTag = info.attributes.getOrDefault("data", "");
        if(dataTag.equals("staminaStatusText")){
            return new DecorationTextStaminaStatus(info);
        } else if(dataTag.equals("noOfStaminaText")){
            return new DecorationTextPlayerStaminaNum(info);
        } else if(dataTag.equals("weaponPartOfSelectedItem")){
            return new DecorationTextWeaponParts(info);
        } else if(dataTag.equals("staminaBarCompletionTime")){
            return new DecorationTextStaminaCompletionTime(info);
        } else if(dataTag.equals("lootCrateRemainingTime")){
            return new DecorationTextLootCrateRemainingTime(info);
        } else if(dataTag.equals("crateCost")){
            return new DecorationTextCrateCost(info);
        } else if(dataTag.equals("crateNumber")) {
            return new DecorationTextCrateNumber(info);
        } else if(dataTag.toUpperCase().equals("itemRC".toUpperCase())){
            return new DecorationTextRCOfSelectedItem(info);
        } else if(dataTag.contains("playerInfo")){
            return new DecorationTextPlayerInfo(info);
        } else if(dataTag.contains("itemInfo")){
            return new DecorationTextItemInfo(info);
        } else if(dataTag.contains("unlockRankInfo") || dataTag.contains("itemPriceAndUnlockRank")  || dataTag.contains("itemPriceAndPurchaseInfo")  || dataTag.contains("itemSpeedBuild")){
            return new DecorationTextUnlockInfo(info);
        } else if(dataTag.contains("inGameRank") || dataTag.contains("levelName")) {
            return new DecorationTextInGameRank(info);
        }else {
            return null;
        }
    }

    /**
     * Moving effects go to both activeEntities and overlayEntities; others go to overlays on
     * mapType 101 and to activeEntities elsewhere. Every effect is registered by name.
     */
    public Entity createTimelineFX(EntityMapInfo info){
        String name = info.name;
        DecorationTimelineFX timelineFX;
        Debug.print("createDecorationTimelineFX: " + name);
        if(info.attributes.getOrDefault("subType", "---").toLowerCase().equals("moving")){
            timelineFX = new DecorationTimelineFXMoving(info);
            activeEntities.add(timelineFX);
            overlayEntities.add(timelineFX);
        } else {
            timelineFX = new DecorationTimelineFX(info);
            if(mapType == 101){
                overlayEntities.add(timelineFX);
            } else {
                activeEntities.add(timelineFX);
            }
        }
        entities.put(name, timelineFX);
        return timelineFX;
    }

    /**
     * Always yields an enemy animation, falling back to a plain EnemyCustomAnim when
     * createEnemySkin gives null; it is not added to any list or registry here.
     */
    public Entity createEnemyAnimation(DictionaryKeyValue<String, String> definition){
        Debug.print("createEnemyCustomAnimation: "+ definition.get("name"));
        EntityMapInfo info = new EntityMapInfo();
        info.parseSpineEntry(this, definition);
        SkeletonResources enemyCustomSkeleton = getSkeleton(info.spineAnimationPath, info.mapPath);
        EnemyCustomAnim enemyCustomAnim = createEnemySkin(enemyCustomSkeleton, info);
        info.attributes.getOrDefault("subType", "---").toLowerCase();
        if(enemyCustomAnim == null) {
            enemyCustomAnim = new EnemyCustomAnim(enemyCustomSkeleton, info);
        }
        return enemyCustomAnim;
    }

    /**
     * Returns null, creating nothing, for clouds on the level-select screen of low-memory devices,
     * hidden entries, far images while hideFarImages is set, a showWhen key missing from Storage
     * or a hideWhen key present in it. Otherwise it builds the special, plain or GUI image and
     * registers it by name.
     */
    public DecorationImage createDecorationImageEntity(DictionaryKeyValue<String, String> definition) {
        if(mapType == 101) {
            Bitmap.setPacking(Bitmap.Packing.DEFAULT);
        }

        DecorationImage image = null;

        String name = definition.get("name");
        EntityMapInfo info = new EntityMapInfo();
        info.parseSimpleEntry(this, definition);

       if(Game.isLowMemoryDevice && info.mapPath.contains("LevelSelectScreen") && name.contains("cloud")) {
            return null;
        }
        // Reads as hidden, or hideFarImages with a depth of 18 or more.
        if(info.hidden || hideFarImages && info.position[2] >= 18)
        {
            return null;
        }

        if(info.attributes.containsKey("showWhen")){
            String keyToMatch = info.attributes.get("showWhen");
            if(Storage.get(keyToMatch, null) == null){
                Debug.print(name + " not initializing because storage doesn't have the key " + keyToMatch);
                return null;
            }
        }
        if(info.attributes.containsKey("hideWhen")){
            String keyToMatch = info.attributes.get("hideWhen");
            if(Storage.get(keyToMatch, null) != null){
                Debug.print(name + " not initializing because storage have the key " + keyToMatch);
                return null;
            }
        }

        image = createDecorationImage(info);

        if(image == null) {
            if (!info.sourceMap.containsKey("isGUIEntity")) {
                image = new DecorationImage(info);
            } else {
                image = new GUIDecoImages(info);
            }
        }

        entities.put(name, image);

        // On the level-select screen an image named "panel3" goes to activeEntities, while other
        // images there go to overlays.
        if(mapType == 101){
            overlayEntities.add(image);
        } else if(info.mapPath.contains("LevelSelectScreen") && !name.contains("panel")){
            overlayEntities.add(image);
        } else {
            activeEntities.add(image);
        }




        Bitmap.resetPacking();
        return image;
    }

    /**
     * Moving polygons go to activeEntities only and are not registered by name; all others are
     * registered and added to overlayEntities.
     */
    public DecorationPolygon createDecorationPolygon(DictionaryKeyValue<String, String> definition) {
        if(mapType == 101) {
            Bitmap.setPacking(Bitmap.Packing.DEFAULT);
        }

        String name = definition.get("name");
        EntityMapInfo info = new EntityMapInfo();
        info.parsePolygonEntry(this, definition);

        DecorationPolygon polygon = new DecorationPolygon(info);

        if (info.attributes != null) {
            String subType = info.attributes.get("subType");
            if (subType != null) {
                if (subType.equalsIgnoreCase("moving") ) {
                    activeEntities.add(polygon);
                    return polygon;
                }
            }
        }

        entities.put(name, polygon);
        overlayEntities.add(polygon);

        Bitmap.resetPacking();
        return polygon;
    }

    /**
     * Special text classes come from createDecorationText; texts go to overlays on mapType 101 and
     * to activeEntities elsewhere, and are registered by name.
     */
    public final DecorationText createDecorationTextEntity(DictionaryKeyValue<String, String> definition) {
        EntityMapInfo info = new EntityMapInfo();
        info.parseSimpleEntry(this, definition);

        String name = info.name;
        DecorationText text = createDecorationText(info);
        if(text == null) {
            text = new DecorationText(info);
        }
        if(mapType == 101){
            overlayEntities.add(text);
        } else {
            this.activeEntities.add(text);
        }
        entities.put(name, text);

        return text;
    }

    /**
     * Entries with a lowEndDevice key are skipped whatever its value. Decorations and lights are
     * built, get onPostCreate and are reported to the creator. Colliders and paths are built here.
     * Game objects, cinematic and camera nodes, GUI types (any type containing "GUI") and unknown
     * types are left to the creator, so with a null creator they produce nothing.
     */
    public final void createEntity(PolygonMapEntityCreator creator, DictionaryKeyValue<String, String> definition) {

        String type = definition.get("type").trim().toUpperCase();

        Debug.print("createEntity:: " + "type:" + type + ", name:" + definition.get("name"));
        if(definition.containsKey("lowEndDevice")){
            return;
        }

        Entity entity = null;

        switch (type) {
            case "DECORATIONTEXT":
                entity = null;
                entity = createDecorationTextEntity(definition);
                entity.onPostCreate();

                if(creator != null) {
                    creator.onEntityCreatedEvent(this, entity);
                }
                break;
            case "DECORATIONIMAGE":
                entity = null;

                entity = createDecorationImageEntity(definition);

                if(entity == null) {
                    return;
                }

                entity.onPostCreate();


                if(creator != null) {
                    creator.onEntityCreatedEvent(this, entity);
                }

                break;

            case "DECORATIONANIMATION":
                entity = null;

                entity = createDecorationAnimation(definition);
                entity.onPostCreate();
                if(creator != null) {
                    creator.onEntityCreatedEvent(this, entity);
                }

                break;
            case "DECORATIONPOLYGON":
                entity = null;
                Utility.parseKeyValuePairs(Utility.splitByDelimiter(definition.get("attributes"), ";"), "=");

                entity = createDecorationPolygon(definition);
                if(entity == null){
                    return;
                }
                entity.onPostCreate();
                if(creator != null) {
                    creator.onEntityCreatedEvent(this, entity);
                }
                break;
            case "STATICLIGHT":
                entity = null;
                entity = createStaticLight(definition);
                entity.onPostCreate();

                if(creator != null) {
                    creator.onEntityCreatedEvent(this, entity);
                }
                break;
            case "COLLIDER": {
                CollisionPoly poly = createCollider(definition);

                if(creator != null) {
                    creator.onColliderCreatedEvent(poly, definition);
                }
                break;
            }
            case "PATH":
                PathWay path = new PathWay(definition);
                this.paths.put(path.name, path);
                break;
            case "GAMEOBJECT":
            case "SPAWNPOINTPLAYER":
            case "SPAWNPOINT":
            case "WAVE":
            case "WAVE_MANAGER":
                if(creator != null) {
                    creator.createGameObject(this, definition);
                }
                break;
            case "CINEMATICNODE":
                if(creator != null) {
                    creator.createCustomObject(this, definition, type);
                }
                break;
            case "CAMRECT":
                if(creator != null) {
                    creator.createCustomObject(this, definition, type);
                }
                break;

            case "CAMNODE":
                if(creator != null) {
                    creator.createCustomObject(this, definition, type);
                }
                break;
            // Only a MAPINFO entry beyond the first arrives here, since createEntities applies and
            // removes the first one.
            case "MAPINFO":
                applyMapInfo(definition);
                break;
            default:
                if (type.contains("GUI")) {
                    if(creator != null) {
                        creator.createGUIEntity(this, definition, type);
                    }
                } else {
                    if(creator != null) {
                        creator.createCustomObject(this, definition, type);
                    }

                }

                break;

        }
    }

    /**
     * The map's extent is the bounding box of the MAPINFO vertices shifted by its position:
     * position (1000,200) with corners (0,0) and (500,300) gives a rect at (1000,200) with size
     * 500 by 300. The camera starts at that rect's top-left, the attributes become mapInfo, and
     * adderY sets the fast-speed multiplier (2.0 without it). At least one vertex is required.
     */
    public final void applyMapInfo(DictionaryKeyValue<String, String> definition) {
        String name = definition.get("name");

        float[] position = Utility.parseFloatVector(definition.get("position"));
        float[][] vertices = Utility.parseFloatMatrix(Utility.splitByDelimiter(definition.get("vertices"), "),("));
        DictionaryKeyValue<String, String> attributes = Utility.parseKeyValuePairs(Utility.splitByDelimiter(definition.get("attributes"), ";"), "=");

        if(attributes.containsKey("adderY")) {
            Constants.SPEED_MUTLIPLIERS.fastSpeedMultiplier = Float.parseFloat(attributes.get("adderY"));
        }else {
            Constants.SPEED_MUTLIPLIERS.fastSpeedMultiplier = 2.0f;
        }

        float min_x = vertices[0][0];
        float max_x = vertices[0][0];

        for (int i = 1; i < vertices.length; i++) {
            if (vertices[i][0] < min_x) {
                min_x = vertices[i][0];
            }
            if (vertices[i][0] > max_x) {
                max_x = vertices[i][0];
            }
        }

        float min_y = vertices[0][1];
        float max_y = vertices[0][1];

        for (int i = 1; i < vertices.length; i++) {
            if (vertices[i][1] < min_y) {
                min_y = vertices[i][1];
            }
            if (vertices[i][1] > max_y) {
                max_y = vertices[i][1];
            }
        }

        bounds = new Rect(position[0] + min_x, position[1] + min_y, max_x - min_x, max_y - min_y);

        cameraPosition.x = bounds.getLeft();
        cameraPosition.y = bounds.getTop();

        mapInfo = attributes;


    }

    /**
     * Lights are added to overlayEntities, so buildGrid files them into grid cells, and they are
     * registered by name.
     */
    public final StaticLight createStaticLight(DictionaryKeyValue<String, String> definition) {
        EntityMapInfo info = new EntityMapInfo();
        info.parsePolygonEntry(this, definition);

        StaticLight staticLight = new StaticLight(info);

        overlayEntities.add(staticLight);
        entities.put(info.name, staticLight);


        return staticLight;
    }

}
