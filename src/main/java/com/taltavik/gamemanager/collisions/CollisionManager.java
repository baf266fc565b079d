/*
 * Keeps a registry of named collision layers and a symmetric matrix that says which layer pairs
 * may interact. Once per frame, resolveCollisions runs three passes: the player against bullets,
 * each entity in nearby grid cells against other bullets and against the other entities in its
 * cell, and the player against coins queued through addCoin. Each candidate pair must pass the
 * layer matrix. Then onPreUpdate runs on both objects, and only if their collisions overlap is
 * canInteractWith called on each side. The current pair is held in the shared static
 * collisionSource and collisionTarget. initLayers creates coinList and fills the matrix, so it has
 * to run before addCoin or resolveCollisions.
 */
package com.taltavik.gamemanager.collisions;

import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.newgameproject.Coin;
import com.taltavik.newgameproject.bullets.CustomBulletManager;
import com.taltavik.newgameproject.bullets.enemybullets.CustomBullet;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.HashSet;
import com.taltavik.platform.Iterator;

import com.badlogic.gdx.graphics.Color;

public class CollisionManager {
    /**
     * Counts the pairs that passed the layer check, and in the entity-pair pass also the duplicate
     * check, before any overlap test. It is reset at the start of each resolveCollisions.
     */
    public static int collisionCount = 0;
    /**
     * Increases only in the entity-pair pass, once for each outer entity visited and once for each
     * inner candidate.
     */
    public static int queryCount = 0;

    /**
     * The index stored here is the layer's row and column in layerCollisionMatrix and the key into
     * the two maps below.
     */
    public static DictionaryKeyValue<String, Integer> layerIndexByName = new DictionaryKeyValue<>();
    public static DictionaryKeyValue<Integer, Color> layerByIndex = new DictionaryKeyValue<>();
    public static DictionaryKeyValue<Integer, String> layerNameByIndex = new DictionaryKeyValue<>();
    /**
     * Starts at 0x0 and grows by one row and one column with each addLayer. An entry of 1 means
     * objects whose collision.layerId values are that row and column are tested against each
     * other; 0 means they are skipped.
     */
    public static int[][] layerCollisionMatrix = new int[0][0];




    /**
     * Reassigned in resolveCollisions to the entity map of each nearby cell in turn, so between
     * frames it refers to the last cell processed.
     */
    public static DictionaryKeyValue<Integer, Entity> entityById = new DictionaryKeyValue<>();
    public static HashSet<Entity> entitySet = new HashSet<>();
    /**
     * Records, by Utility.orderedPair key, the entity pairs already handled this frame, so a pair
     * met again in another nearby cell is skipped. Only the keys matter; the stored value is
     * always 1.
     */
    public static DictionaryKeyValue<Integer, Integer> processedPairs = new DictionaryKeyValue<>();
    /**
     * Holds the keys of the current cell's entity map; each key is cast back to Integer to look up
     * entityById.
     */
    public static Object[] layerObjectIds;
    public static GameObject collisionSource;
    public static GameObject collisionTarget;
    /**
     * Set to PolygonMap.nearbyCellIds, which are grid cell ids; negative ids and ids past the last
     * cell are skipped.
     */
    public static int[] activeLayerIndices;
    /**
     * Null until initLayers runs. It is emptied at the end of every resolveCollisions that gets
     * past the early returns, so a coin is checked only in the frame it was added.
     */
    public static ArrayList<Coin> coinList;

    /**
     * Insert new layerName and collisionLayer into the map
     */
    public static void addLayer(String name, Color collisionLayer) {

        // A duplicate name is logged and ignored, so the first colour and index are kept.
        if (layerIndexByName.containsKey(name)) {
            Debug.log(name + "already exists unable to create new one", (short) 2);
            return;
        }
        // The new index equals the current matrix size, so layers are numbered 0, 1, 2… in call
        // order; in initLayers, defaultLayer gets 0 and playerLayer gets 1.
        int index = layerCollisionMatrix.length;
        layerIndexByName.put(name, index);

        layerByIndex.put(index, collisionLayer);
        layerNameByIndex.put(index, name);

        //Increase size of matrix by 1 in both direction
        int newSize = layerCollisionMatrix.length + 1;

        // The new array is zero-filled, so a new layer collides with nothing until
        // setLayerCollision marks it; the loops below copy the old entries into the top-left
        // corner.
        int[][] tempMatrix = new int[newSize][newSize];

        for (int i = 0; i < layerCollisionMatrix.length; i++) {
            for (int j = 0; j < layerCollisionMatrix.length; j++) {
                tempMatrix[i][j] = layerCollisionMatrix[i][j];
            }
        }

        layerCollisionMatrix = tempMatrix;

    }


    /**
     * Throws NullPointerException if initLayers has not yet created coinList.
     */
    public static void addCoin(Coin coin){
        coinList.add(coin);
    }





    public static void resolveCollisions() {
        Screen activeScreen = ViewGameplay.activeScreen;
        // Both early returns skip every reset below, so the counters stay at the last frame's
        // values and queued coins stay in coinList.
        if (activeScreen != null && activeScreen.id == 424)return;
        if(CameraController.instance == null) return;

        final long startTime = System.currentTimeMillis();
        // Clearing here limits the duplicate check to the current frame.
        processedPairs.clear();

        if (Debug.debugEnabled) {
            DebugScreenDisplay.instance.reset();
        }

        collisionCount = 0;
        queryCount = 0;
        // The camera position is truncated to int before it is passed to the bullet manager.
        final int cameraX = (int) CameraController.getX();
        final int cameraY = (int) CameraController.getY();

        final CustomBulletManager customBulletManager = CustomBulletManager.getInstance();
        final PolygonMap map = PolygonMap.getInstance();

        customBulletManager.resizeCaches();
        final ArrayList<CustomBullet> bullets = customBulletManager.getBullets();
        final Player player = ViewGameplay.playerQuery.getPlayer();

        int bulletSuccess = 0;
        int bulletEliminated = 0;
        // computeCells is called with the player before the player is tested against any bullet,
        // just as the cell pass calls it for each entity before that entity's bullet loop.
        customBulletManager.computeCells(player, map.cameraPosition, cameraX, cameraY);
        for (int i = 0; i < bullets.size(); i++) {
            CustomBullet bullet = bullets.get(i);
            collisionSource = player;

            // A bullet that passes isHitByBullet counts toward bulletSuccess even if the layer
            // check then rejects it; a bullet that fails counts toward bulletEliminated.
            if (customBulletManager.isHitByBullet(player, bullet, map.cameraPosition, cameraX, cameraY)) {
                collisionTarget = bullet;
                bulletSuccess++;
                if (collisionTarget.collision != null && collisionTarget.isActive()) {

                    if (collisionSource.collision != null) {
                        // A layer mismatch moves on to the next bullet without calling onPreUpdate
                        // on either object.
                        if (layerCollisionMatrix[collisionSource.collision.layerId][collisionTarget.collision.layerId] != 1)
                            continue;

                        collisionCount++;
                        if (Debug.debugEnabled) {
                            DebugScreenDisplay.showCollision(collisionSource, collisionTarget);
                        }

                        // onPreUpdate runs on both objects for every layer-compatible pair,
                        // whether or not they go on to overlap.
                        collisionSource.onPreUpdate();
                        collisionTarget.onPreUpdate();

                        if (collisionSource.collision.overlaps(collisionTarget.collision)) {

                            // After the source's callback, the target's callback runs only if both
                            // objects still have a collision.
                            collisionSource.canInteractWith(collisionTarget);
                            if (collisionSource.collision != null && collisionTarget.collision != null) {
                                collisionTarget.canInteractWith(collisionSource);
                                if (collisionSource.collision != null && collisionTarget.collision != null) {
                                }
                            }
                        }
                    }
                }
            } else {
                bulletEliminated++;
            }
        }

        int enemiesInScreen = 0;
        int otherBulletCount = 0;
        activeLayerIndices = PolygonMap.nearbyCellIds;
        if (activeLayerIndices != null) {
            for (int i = 0; i < activeLayerIndices.length; i++) {
                // Negative ids are skipped here, and the next check skips ids beyond the grid's
                // last cell, so getCell is only reached with an index inside map.grid.cells.
                if (activeLayerIndices[i] < 0) continue;

                int id = activeLayerIndices[i];

                if (id > map.grid.cells.length - 1) continue;


                // entityById and layerObjectIds are replaced for each cell, and the pair loop
                // further down reads from both.
                layerObjectIds = (entityById = map.grid.getCell(activeLayerIndices[i]).getEntityMap()).keys();
                entitySet = map.grid.getCell(activeLayerIndices[i]).getEntitySet();
                ArrayList<CustomBullet> otherList = customBulletManager.getOtherBullets();
                otherBulletCount = otherList.size();

                Iterator<Entity> it = entitySet.iterator();
                while (it.hasNext()) {
                    Entity e = it.next();
                    // An entity is counted once for each nearby cell whose entity set contains it.
                    enemiesInScreen += 1;
                    // The cast requires every Entity in a cell's set to be a GameObject.
                    collisionSource = (GameObject) e;
                    customBulletManager.computeCells(e, map.cameraPosition, cameraX, cameraY);

                    // Unlike the entity-pair pass, bullet hits are not recorded in processedPairs.
                    for (int j = 0; j < otherList.size(); j++) {
                        CustomBullet bullet = otherList.get(j);
                        if (customBulletManager.isHitByBullet(e, bullet, map.cameraPosition, cameraX, cameraY)) {
                            collisionTarget = bullet;
                            bulletSuccess++;
                            if (collisionTarget.collision != null && collisionTarget.isActive()) {
                                if (collisionSource.collision != null) {
                                    // Check if collisionSource and collisionTarget are in colliding layers
                                    if (layerCollisionMatrix[collisionSource.collision.layerId][collisionTarget.collision.layerId] != 1)
                                        continue;
                                    collisionCount++;
                                    if (Debug.debugEnabled) {
                                        DebugScreenDisplay.showCollision(collisionSource, collisionTarget);
                                    }

                                    collisionSource.onPreUpdate();
                                    collisionTarget.onPreUpdate();

                                    if (collisionSource.collision.overlaps(collisionTarget.collision)) {

                                        collisionSource.canInteractWith(collisionTarget);
                                        if (collisionSource.collision != null && collisionTarget.collision != null) {
                                            collisionTarget.canInteractWith(collisionSource);

                                            if (collisionSource.collision != null && collisionTarget.collision != null) {
                                            }
                                        }
                                    }
                                }
                            }
                        } else {
                            bulletEliminated++;
                        }
                    }
                }

                // Because k starts at j + 1, each pair of ids within a cell is visited once. With
                // three ids the pairs are (0,1), (0,2) and (1,2), and queryCount grows by 3 + 3 =
                // 6 when all three are active.
                for (int j = 0; j < layerObjectIds.length; j++) {
                    queryCount++;
                    collisionSource = entityById.get((Integer) layerObjectIds[j]).gameObject;
                    // An inactive source, or one without a collision, skips its whole inner loop,
                    // and those skipped inner queries are not counted.
                    if (collisionSource.collision == null || (!collisionSource.isActive())) continue;


                    for (int k = (j + 1); k < layerObjectIds.length; k++) {
                        queryCount++;
                        collisionTarget = entityById.get((Integer) layerObjectIds[k]).gameObject;

                        if (collisionTarget.collision == null || (!collisionTarget.isActive())) continue;
                        // Checked again on each inner iteration because the source's collision
                        // could have become null since the outer check, during callbacks with
                        // earlier targets.
                        if (collisionSource.collision != null) {
                            // Check if collisionSource and collisionTarget are in colliding layers
                            if (layerCollisionMatrix[collisionSource.collision.layerId][collisionTarget.collision.layerId] != 1)
                                continue;
                            // The pair is keyed by Utility.orderedPair of the two instance ids.
                            int key = Utility.orderedPair(collisionSource.instanceId, collisionTarget.instanceId);
                            if (processedPairs.containsKey(key)) continue;

                            collisionCount++;
                            if (Debug.debugEnabled) {
                                DebugScreenDisplay.showCollision(collisionSource, collisionTarget);
                            }
                            // The key is stored before the overlap test, so a pair that does not
                            // overlap is still skipped in later cells this frame.
                            processedPairs.put(key, 1);
                            collisionSource.onPreUpdate();
                            collisionTarget.onPreUpdate();

                            if (collisionSource.collision.overlaps(collisionTarget.collision)) {

                                collisionSource.canInteractWith(collisionTarget);
                                if (collisionSource.collision != null && collisionTarget.collision != null) {
                                    collisionTarget.canInteractWith(collisionSource);

                                    if (collisionSource.collision != null && collisionTarget.collision != null) {
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // These two values are written even when debug is disabled, but only if nearbyCellIds
            // was not null. bulletSuccess is written again at the end with the coin pass included.
            DebugScreenDisplay.setValue("enemiesInScreen",enemiesInScreen);
            DebugScreenDisplay.setValue("bulletSuccess",bulletSuccess);
        }


        ArrayList<Coin> coins = coinList;
        Player csSource = ViewGameplay.playerQuery.getPlayer();


        // Coins bypass the isHitByBullet filter; every queued coin still adds to bulletSuccess
        // before the layer check.
        for (int i = 0; i < coins.size(); i++) {
            Coin coin = coins.get(i);
            collisionSource = csSource;
            collisionTarget = coin;

            bulletSuccess++;
            if (collisionTarget.collision != null && collisionTarget.isActive()) {
                if (collisionSource.collision != null) {
                    // Check if collisionSource and collisionTarget are in colliding layers
                    if (layerCollisionMatrix[collisionSource.collision.layerId][collisionTarget.collision.layerId] != 1)
                        continue;
                    collisionCount++;
                    if (Debug.debugEnabled) {
                        DebugScreenDisplay.showCollision(collisionSource, collisionTarget);
                    }

                    collisionSource.onPreUpdate();
                    collisionTarget.onPreUpdate();

                    if (collisionSource.collision.overlaps(collisionTarget.collision)) {

                        collisionSource.canInteractWith(collisionTarget);
                        if (collisionSource.collision != null && collisionTarget.collision != null) {
                            collisionTarget.canInteractWith(collisionSource);

                            if (collisionSource.collision != null && collisionTarget.collision != null) {
                            }
                        }
                    }
                }
            }

        }
        // The queue is emptied after this pass, so addCoin must be called again for a coin to be
        // checked next frame.
        coinList.clear();

        // The bullet manager's own checks run after all three passes have finished.
        customBulletManager.checkCollisions(PolygonMap.getInstance().cameraPosition);

        final long endTime = System.currentTimeMillis();

        if (Debug.debugEnabled) {
            DebugScreenDisplay.setValue("collisionCount",collisionCount);
            DebugScreenDisplay.setValue("collisionQueries",queryCount);
            DebugScreenDisplay.setValue("bulletEliminations",bulletEliminated);
            DebugScreenDisplay.setValue("bulletSuccess",bulletSuccess);
        }

        // The elapsed time in milliseconds is recorded even when debug is disabled.
        DebugScreenDisplay.setValue("collisionTime",(endTime - startTime));

    }



    /**
     * An unknown index returns the fallback Color.GRAY instead of null.
     */
    public static Color getLayer(int index) {
        Color layer = layerByIndex.get(index);
        if (layer == null) {
            Debug.log("No Layer Found With index " + index + " setting to Default", (short) 2);
            return Color.GRAY;
        }
        return layer;
    }



    /**
     * Only the per-frame references are reset. The layer maps, the matrix, coinList and entitySet
     * are kept, so the layer setup stays in place.
     */
    public static void deallocate(){
        entityById.clear();
        processedPairs.clear();
        layerObjectIds = null;
        collisionSource = null;
        collisionTarget = null;
        activeLayerIndices = null;
    }




    public static int getLayerIndex(String layerName) {
        Integer layerIndex = layerIndexByName.get(layerName);
        // An unknown name falls back to the defaultLayer index, which is 0 after initLayers. If
        // defaultLayer is missing too, unboxing the null on return throws NullPointerException.
        if (layerIndex == null) {
            Debug.log("No Layer Found With Name " + layerName + " setting to Default", (short) 2);
            layerIndex = layerIndexByName.get("defaultLayer");
        }
        return layerIndex;
    }
   
    public static void initLayers() {
        // Each call replaces coinList, dropping any queued coins. On a repeated call the addLayer
        // calls are ignored as duplicates, and the matrix keeps its entries.
        coinList = new ArrayList<>();
        // Call order fixes the indices, from defaultLayer at 0 through onlyWithPlayer at 19. The
        // layers must exist before the setLayerCollision calls below, which throw on an unknown
        // name.
        addLayer("defaultLayer", Color.OLIVE);
        addLayer("playerLayer", Color.CYAN);
        addLayer("playerBullet", Color.ROYAL);
        addLayer("enemyLayer", Color.BLACK);
        addLayer("enemyBulletDestroyable", Color.GREEN);
        addLayer("enemyBulletNonDestroyable", Color.YELLOW);
        addLayer("playerExplosion", Color.CLEAR);
        addLayer("enemyExplosion", Color.FOREST);
        addLayer("layerPowerUp", Color.LIGHT_GRAY);
        addLayer("rideableVehicle", Color.GOLD);
        addLayer("switch", Color.SKY);
        addLayer("switch_with_bullet", Color.SKY);
        addLayer("environmentalDamage", Color.TEAL);
        addLayer("bulletCollidePlatform", Color.LIME);
        addLayer("bulletIgnorePlatform", Color.SLATE);
        addLayer("enemyRide", Color.NAVY);
        // Neither ignoreCollisions nor defaultLayer appears in any setLayerCollision call below,
        // so their rows stay all zero and they collide with nothing.
        addLayer("ignoreCollisions", new Color(1f, 1f, 1f, 0f));
        addLayer("explosiveObject", Color.BLUE);
        addLayer("switch_with_enemy",Color.CHARTREUSE);
        addLayer("onlyWithPlayer", Color.CYAN);

        // Each call marks both directions, so listing enemyLayer here also lets enemyLayer collide
        // with playerLayer without a separate call.
        setLayerCollision("playerLayer", "enemyLayer", "enemyBulletDestroyable", "layerPowerUp", "rideableVehicle", "environmentalDamage", "switch", "switch_with_bullet","onlyWithPlayer");
        setLayerCollision("playerBullet", "enemyLayer", "enemyBulletDestroyable", "environmentalDamage", "switch_with_bullet");
        setLayerCollision("enemyLayer", "rideableVehicle", "environmentalDamage");
        setLayerCollision("enemyRide", "rideableVehicle", "environmentalDamage", "switch", "enemyLayer");
        setLayerCollision("enemyBulletDestroyable", "rideableVehicle", "environmentalDamage");
        setLayerCollision("layerPowerUp", "rideableVehicle");
        setLayerCollision("rideableVehicle", "environmentalDamage", "switch", "switch_with_bullet","onlyWithPlayer");
        setLayerCollision("bulletCollidePlatform", "playerLayer", "playerBullet", "enemyLayer", "enemyBulletDestroyable", "layerPowerUp", "rideableVehicle", "environmentalDamage", "switch");
        setLayerCollision("bulletIgnorePlatform", "playerLayer", "enemyLayer", "layerPowerUp", "rideableVehicle", "environmentalDamage", "switch", "switch_with_bullet");
        setLayerCollision("playerExplosion", "enemyLayer", "layerPowerUp", "playerBullet", "enemyBulletDestroyable", "enemyBulletNonDestroyable");
        setLayerCollision("enemyExplosion", "playerLayer", "rideableVehicle");
        // Listing explosiveObject with itself sets the diagonal entry, so two explosive objects
        // are tested against each other.
        setLayerCollision("explosiveObject", "explosiveObject", "playerExplosion", "playerBullet", "enemyBulletDestroyable", "enemyBulletNonDestroyable", "rideableVehicle", "enemyRide", "playerLayer", "enemyLayer");
        setLayerCollision("enemyBulletNonDestroyable", "playerLayer", "rideableVehicle", "environmentalDamage", "bulletCollidePlatform");
        setLayerCollision("switch_with_enemy", "enemyLayer", "bulletCollidePlatform", "bulletIgnorePlatform");
        

    }

    public static void setLayerCollision(String layerName, String... layers) {

        Integer layer1Index = layerIndexByName.get(layerName);
        // An unknown first name throws before anything is written; an unknown name later in the
        // list throws after the earlier pairs have already been set.
        if (layer1Index == null) {
            throw new RuntimeException("CollisionManager : Layer With Name " + layerName + " does not exists");
        }

        for (int i = 0; i < layers.length; i++) {
            Integer layer2Index = layerIndexByName.get(layers[i]);
            if (layer2Index == null) {
                throw new RuntimeException("CollisionManager : Layer With Name " + layers[i] + " does not exists");
            }

            // Both cells are set so the matrix stays symmetric. For example, playerBullet (2) with
            // enemyLayer (3) sets [2][3] and [3][2] to 1. Entries are only ever set to 1 here,
            // never cleared.
            layerCollisionMatrix[layer1Index][layer2Index] = 1;
            layerCollisionMatrix[layer2Index][layer1Index] = 1;

        }

    }

}
