/*
 * Chooses where a Player respawns and reports the result through one shared SpawnPointInfo.
 * computeRespawn tries three sources in order: the active SafePoint when it lies inside
 * PolygonMap.paintRect and passes isPointSafe, then a point just past the player's collider, then
 * candidates that scanCollisions builds from the grid cells in camera view, keeping the one
 * nearest the player. With no candidate it falls back to the active SafePoint or to the camera
 * position. All state is static, so initialize (or reset) must run before any query, and clear or
 * release tears it down. isPointSafe gates every candidate by probing for nearby objects and for
 * colliders at fixed vertical offsets from the point.
 */
package com.taltavik.gamemanager.spawnpoints;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.newgameproject.SimpleObject;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public class Respawner {
    /**
     * True once setRespawnArea has supplied a rect. While set, computeRespawn leaves camera bounds
     * alone, ignores the direct spawn point, and collectCandidates empties the player's list
     * before scanning. Only initialize sets it back to false.
     */
    public static boolean respawnAreaSet;
    /**
     * Layer names of dontSpawn colliders met during a scan. Later colliders that share one of
     * these names are skipped even when they are not flagged themselves.
     */
    public static ArrayList<String> dontSpawnNames;
    /**
     * Layer names already handled in the current scan, so each layer name is processed at most
     * once per scan.
     */
    public static ArrayList<String> ignoredNames;
    public static ArrayList<GameObject> collisionObjects;
    /**
     * Maps each accepted point to true when its collider was null or carried a movingDecoration; a
     * repeated key overwrites the earlier value.
     */
    public static DictionaryKeyValue<Point, Boolean> processedPoints;
    public static Rect respawnArea;
    public static Point lastRespawnPoint;
    /**
     * After collectCandidates runs this is the player's own respawnPoints list, not a separate
     * list.
     */
    public static ArrayList<Point> candidatePoints;
    /**
     * Set by SafePoint on touch or screen activation, and cleared by resetFor and release.
     */
    public static SafePoint activeSafePoint;
    public static Entity helperEntity;
    /**
     * A single reused instance returned by computeRespawn, so a caller holding it sees its values
     * change on the next call.
     */
    public static SpawnPointInfo spawnInfo;


    public static long nowNanos() {
        return System.nanoTime();
    }
    public static class SpawnPointInfo {
        public Entity spawnOwner;
        public Point position;
        public boolean isSpecialSpawn;

        public SpawnPointInfo() {
            position = new Point();
        }

        public void resetPosition() {
            position.x = position.y = 0;
        }

        /**
         * Copies the coordinates of pos into its own Point, so later changes to pos do not move
         * the result. Callers pass 1 for the direct point, 2 for the nearest candidate and 3 for
         * safe-point or camera fallbacks.
         */
        public void setPosition(Point pos, int spawnMode) {
            resetPosition();
            position.copyFrom(pos);
            // getProcessedPoints returns the static map, which is null after clear, so initialize
            // must have run first.
            if (getProcessedPoints().get(pos) != null) {
                boolean processed = (Boolean) getProcessedPoints().get(pos);
            }

            if (SimpleObject.getInstance() != null) {
                if (SimpleObject.getInstance().velocity.x > 0) {
                }
            }
        }

        /**
         * The only caller is computeRespawn, for safe points whose parent typeId is 9001.
         */
        public void setPositionWithOwner(Point pos, int spawnMode, Entity spawnOwner) {
            resetPosition();
            setPosition(pos, spawnMode);
            this.spawnOwner = spawnOwner;
        }
    }

    //region Init and release
    public static void clear() {
        // After clear every field is null, and initialize must run again before any other call.
        // Entities are released, and the points are reset before their lists are emptied.
        if (helperEntity != null) {
            helperEntity.release2();
        }
        helperEntity = null;
        if (dontSpawnNames != null) {
            dontSpawnNames.clear();
        }
        dontSpawnNames = null;
        if (ignoredNames != null) {
            ignoredNames.clear();
        }
        ignoredNames = null;
        if (collisionObjects != null) {
            for (int i = 0; i < collisionObjects.size(); i++) {
                if (collisionObjects.get(i) != null) {
                    collisionObjects.get(i).release2();
                }

            }
            collisionObjects.clear();
        }
        collisionObjects = null;
        if (candidatePoints != null) {
            for (int i = 0; i < candidatePoints.size(); i++) {

                if (candidatePoints.get(i) != null) {
                    candidatePoints.get(i).reset();
                }

            }
            candidatePoints.clear();
        }
        candidatePoints = null;
        if (activeSafePoint != null) {
            activeSafePoint.release2();
        }
        activeSafePoint = null;
        if (lastRespawnPoint != null) {
            lastRespawnPoint.reset();
        }
        lastRespawnPoint = null;
        spawnInfo = null;
        // Only the Rect created by initialize is reset. A rect passed to setRespawnArea or aliased
        // to paintRect belongs to someone else and is left intact.
        if (respawnArea != null && !respawnAreaSet && respawnArea != PolygonMap.paintRect) {
            respawnArea.reset();
        }
        respawnArea = null;
        processedPoints = null;
    }

    public static void initialize() {

        // Every override is empty. The entity exists only to be handed to onChildAdded in
        // triggerPolyEvent.
        helperEntity = new Entity() {
            @Override
            public void onReset() {

            }

            @Override
            public void drawBody(PolygonSpriteBatch g, Point cameraOffset) {

            }

            @Override
            public void updateBody() {

            }

            @Override
            public void handleAnimationEvent(int entityState, float frameIndex, String name) {

            }

            @Override
            public void onTick() {

            }

            @Override
            public void handleEvent(int event) {
            }
        };

        helperEntity.typeId = 959;
        respawnAreaSet = false;

        dontSpawnNames = new ArrayList<>();
        ignoredNames = new ArrayList<>();

        collisionObjects = new ArrayList<>();
        candidatePoints = new ArrayList<>();
        activeSafePoint = null;
        lastRespawnPoint = null;
        spawnInfo = new SpawnPointInfo();
        respawnArea = new Rect();
        processedPoints = new DictionaryKeyValue<>();
    }

    public static void reset() {
        initialize();
    }

    //endregion

    public static void considerPoint(Player fighter, CollisionPoly poly, Point p1) {
        // For layerIndex values other than 2 and 3, with no collider 10 units past the point, the
        // point is snapped to the poly and re-checked by placeRespawnPoint. Otherwise it is
        // accepted as given, and it is marked only when a poly exists.
        CollisionPoly polyAtOffset = findPolyAbove(p1);
        if (fighter.layerIndex != 3 && fighter.layerIndex != 2 && polyAtOffset == null) {
            placeRespawnPoint(fighter, p1, poly);
        } else {
            fighter.respawnPoints.add(p1);
            if (poly != null) {
                markPoint(poly, p1);
            }
        }
    }

    public static void markPoint(CollisionPoly poly, Point p) {
        // The stored value is true when there is no collider or the collider has a
        // movingDecoration.
        processedPoints.put(p, poly == null || poly.movingDecoration != null);
    }

    public static void placeRespawnPoint(Player fighter, Point p1, CollisionPoly poly) {
        // Mutates p1 in place: its y becomes the value Utility.nearestValue picks from
        // poly.getYRange at p1.x, relative to the current y. Safety is then tested again at the
        // moved point. poly must be non-null; scanCollisions always passes one.
        p1.y = Utility.nearestValue(poly.getYRange(p1.x), p1.y);
        if (isPointSafe(p1, false)) {
            fighter.respawnPoints.add(p1);
            markPoint(poly, p1);
        }
    }

    public static void triggerPolyEvent(CollisionPoly poly) {
        // Only reached from isPointSafe when spawning from a safe point. Death colliders on a
        // moving decoration whose parent has typeId 4003 notify that parent with event 10 and the
        // helper entity.
        if (poly.isDeath && poly.movingDecoration != null) {
            if (poly.movingDecoration.parent != null && poly.movingDecoration.parent.typeId == 4003) {
                poly.movingDecoration.parent.onChildAdded(10, helperEntity);
            }
        }
    }

    public static void updateRespawnArea() {
        // A zero-width area means no area was set or captured. The rect then aliases paintRect,
        // which clear recognises and leaves alone.
        if (respawnArea.getScaledWidth() == 0) {
            respawnArea = PolygonMap.paintRect;
        }
    }

    public static void clearLists(Player fighter) {

        // Every step is null-checked, so this is callable after clear or before initialize.
        if (fighter != null && fighter.respawnPoints != null) {
            fighter.respawnPoints.clear();
        }

        if (dontSpawnNames != null) {
            dontSpawnNames.clear();
        }

        if (ignoredNames != null) {
            ignoredNames.clear();
        }

        if (collisionObjects != null) {
            collisionObjects.clear();
        }

        if (candidatePoints != null) {
            candidatePoints.clear();
        }

        if (processedPoints != null) {
            processedPoints.clear();
        }
    }

    public static void release(Player fighter) {
        // Unlike clear, this keeps respawnArea, spawnInfo and the emptied containers. It
        // deallocates the helper instead of calling release2.
        clearLists(fighter);
        if (helperEntity != null) {
            helperEntity.deallocate();
        }
        helperEntity = null;
        activeSafePoint = null;
        lastRespawnPoint = null;
    }


    public static Point findSpawnPoint(Player fighter) {
        Point setRespawnPos = null;
        // Player states 2 and 3 skip all probing and use the stored fallback point.
        if (fighter.playerState == 3 || fighter.playerState == 2) {
            return fallbackPoint(fighter);
        }

        // Returns null when the player is outside paintRect, and also when the probe point is
        // rejected.
        if (!Utility.isEntityInRect(fighter, PolygonMap.paintRect)) {
            return setRespawnPos;
        }

        float x1Offset = fighter.position.x;
        // The probe sits 2 units past the collider's half height. For example, position.y 100 with
        // a collider height of 60 gives 132.
        float y1Offset = fighter.position.y + fighter.collision.getHeight() / 2 + 2;


        Point tMPos = new Point(x1Offset, y1Offset);

        CollisionPoly poly = PolygonMap.getInstance().findColliderAt(x1Offset, y1Offset);
        // With no collider, or a hazardous or dontSpawn one, the point is accepted only if the
        // player can respawn in the air and the point passes isPointSafe.
        if (poly == null || poly.dontSpawn || poly.isDeath || poly.isNoCollisionHurt || poly.shock) {
            if (fighter.canRespawnInAir() && isPointSafe(tMPos, false)) {
                fighter.respawnPoints.add(tMPos);
                markPoint(poly, tMPos);
                setRespawnPos = tMPos;
            }
            return setRespawnPos;
        }
        if (isPointSafe(tMPos, false)) {
            fighter.respawnPoints.add(tMPos);
            markPoint(poly, tMPos);
            setRespawnPos = tMPos;
        }

        return setRespawnPos;
    }

    public static ArrayList<Point> collectCandidates(Player fighter) {
        // When no area is set, computeRespawn's clearLists has already emptied the list. The
        // returned list is the player's own, not a copy.
        if (respawnAreaSet) {
            fighter.respawnPoints.clear();
        }
        scanCollisions(fighter);
        return fighter.respawnPoints;
    }

    public static int nearestIndex(Player fighter, ArrayList<Point> candidates) {
        // Returns 0 for an empty or all-null list, and ties keep the earlier index. Player at
        // (0,0) with candidates (30,40) and (6,8): distances 50 and 10 give index 1.
        int idx = 0;
        float dist;
        float minDist = Float.MAX_VALUE;
        for (int i = 0; i < candidates.size(); i++) {


            if (candidates.get(i) != null) {
                dist = Utility.distanceBetween(fighter.position, candidates.get(i));
                if (dist < minDist) {
                    minDist = dist;
                    idx = i;
                }
            }
        }
        return idx;
    }

    public static SpawnPointInfo computeRespawn(Player fighter) {
        //assign respawn pos

        final long start = startTimer();
        // Camera bounds are taken from respawnArea before updateRespawnArea may swap it for
        // paintRect.
        if (!respawnAreaSet) {
            CameraController.setBounds(respawnArea);
        }
        updateRespawnArea();
        // Clears previous candidates and processedPoints, so the marks only ever describe the
        // current call.
        clearLists(fighter);
        // activeSafePoint.parent must be non-null on this path, because its typeId is read below.
        if (activeSafePoint != null && Utility.isEntityInRect(activeSafePoint, PolygonMap.paintRect) && isPointSafe(activeSafePoint.position, false)) {
            lastRespawnPoint = activeSafePoint.position;


            spawnInfo.setPosition(lastRespawnPoint, 3);
            spawnInfo.isSpecialSpawn = activeSafePoint.parent.typeId == 9999 || activeSafePoint.parent.typeId == 301 || activeSafePoint.parent.typeId == 9991
                    || activeSafePoint.parent.typeId == 9001 || activeSafePoint.bossSceneVfx;
            return spawnInfo;
        }
        lastRespawnPoint = findSpawnPoint(fighter);
        // With a respawn area set, a found point is not used. collectCandidates empties the list
        // it was added to, and the scan decides instead.
        if (lastRespawnPoint != null && !respawnAreaSet) {
            logElapsed(start);
            spawnInfo.setPosition(lastRespawnPoint, 1);
            return spawnInfo;
        }
        candidatePoints = collectCandidates(fighter);
        if (candidatePoints.size() == 0) {

            // The fallback point is the camera's X and Y when no safe point is active; otherwise
            // it is the safe point's own position.
            log("Will spawn at last known SAFEPOINT");
            if (activeSafePoint == null) {
                lastRespawnPoint = new Point(CameraController.getX(), CameraController.getY());
                spawnInfo.setPosition(lastRespawnPoint, 3);
            } else {

                lastRespawnPoint = activeSafePoint.position;

                // The boolean result is discarded. The call runs for its side effect of triggering
                // poly events at the safe point.
                isPointSafe(lastRespawnPoint, true);

                if (activeSafePoint.parent.typeId == 9001) {
                    spawnInfo.setPositionWithOwner(lastRespawnPoint, 3, activeSafePoint);
                } else {
                    spawnInfo.setPosition(lastRespawnPoint, 3);
                }

                spawnInfo.isSpecialSpawn = activeSafePoint.parent.typeId == 301
                        || activeSafePoint.parent.typeId == 9991 || activeSafePoint.parent.typeId == 9001;
            }
        } else {
            // Picks the candidate closest to the player by straight-line distance.
            int idx = nearestIndex(fighter, candidatePoints);
            lastRespawnPoint = candidatePoints.get(idx);
            spawnInfo.setPosition(lastRespawnPoint, 2);
        }
        log("Respawn pos = " + lastRespawnPoint.toString());
        logElapsed(start);
        return spawnInfo;
    }

    public static void scanCollisions(Player fighter) {

        // Only grid cells the camera currently covers are scanned.
        int[] cellIndices = PolygonMap.getInstance().grid.getCellsInCamera();
        DictionaryKeyValue[] cellCollisions = new DictionaryKeyValue[cellIndices.length];

        for (int i = 0; i < cellCollisions.length; i++) {
            // An out-of-range cell index leaves its entry null, and the second loop then skips it.
            try {
                cellCollisions[i] = PolygonMap.getInstance().grid.getCell(cellIndices[i]).getPolygons();
            } catch (ArrayIndexOutOfBoundsException e) {
                log("Grid cell out of bounds - You might  be using Free scroller !!!");
            }
            log("Cells in  screen  = " + cellIndices[i]);

            log("Collision Poly in screen  = " + cellCollisions[i]);

        }

        for (int g = 0; g < cellCollisions.length; g++) {
            if (cellCollisions[g] == null) {
                continue;
            }
            Object[] keys = cellCollisions[g].getAllKeys();

            //Parse through each collision set
            for (int i = 0; i < keys.length; i++) {
                CollisionPoly poly = (CollisionPoly) cellCollisions[g].get((Integer) keys[i]);
                // A dontSpawn poly records its layer name, so same-named polys later in the scan
                // are skipped as well.
                if (poly.dontSpawn) {
                    log("Collider is dontSpawn !!" + poly.layerName);
                    dontSpawnNames.add(poly.layerName);
                    continue;
                } else if (dontSpawnNames.contains(poly.layerName)) {
                    log("Collider will be ignored since its dontSpawn");
                    continue;
                }
                //reject unnecessary collisions and process others once
                if (ignoredNames.contains(poly.layerName) || poly.shock || poly.isDeath || poly.isNoCollisionHurt || poly.isHurt) {
                    log("Collider already Processed !!" + poly.layerName);
                    continue;
                }
                // The name is recorded before the overlap test, so a first poly outside
                // respawnArea stops later polys with the same name from being processed in this
                // scan.
                ignoredNames.add(poly.layerName);
                if (poly.overlapsRect(respawnArea)) {
                    log("Processing Collision ==> " + cellCollisions[g].get((Integer) keys[i]));

                    float considerRightPartial = 0;
                    float considerLeftPartial = 0;
                    float consideredRooftop;

                    //Particular consideration for Polygon and enveloping Polygon
                    if (poly.minX < CameraController.getLeft() && poly.maxX > CameraController.getRight()) {

                        // The poly spans the whole camera width. Camera 0..800 with poly minX
                        // -100, maxX 1000 and width 1100: diffs 200 and 100, total |1100-100-200|
                        // = 800, rooftop 400, partials 160 and 640.
                        float rightOverlapDiff = poly.maxX - CameraController.getRight();
                        float leftOverlapDiff = CameraController.getLeft() - poly.minX;
                        float totalOverlapDiff = Math.abs(poly.getWidth() - leftOverlapDiff - rightOverlapDiff);
                        consideredRooftop = CameraController.getLeft() + (totalOverlapDiff / 2);
                        considerLeftPartial = CameraController.getLeft() + (totalOverlapDiff / 5);
                        considerRightPartial = CameraController.getRight() - (totalOverlapDiff / 5);

                    } else if (poly.minX < CameraController.getRight() && poly.minX > CameraController.getLeft() && poly.maxX > CameraController.getRight()) { //Partial Rooftops Consideration

                        // The poly starts inside the camera and runs past its right edge, so the
                        // midpoint of the visible part is used: minX 600 with right 800 gives 700.
                        float diff1 = CameraController.getRight() - poly.minX;
                        consideredRooftop = poly.minX + diff1 / 2;

                    } else if (poly.maxX > CameraController.getLeft() && poly.maxX < CameraController.getRight() && poly.minX < CameraController.getLeft()) {
                        // Mirror case for a poly that runs past the left edge: the midpoint
                        // between the camera's left edge and maxX.
                        float diff1 = poly.maxX - CameraController.getLeft();
                        consideredRooftop = poly.maxX - diff1 / 2;
                    } else {
                        // Otherwise the first value of poly.position is used as x.
                        consideredRooftop = poly.position[0];
                    }

                    // minY must lie more than 200 units past the camera top and before the camera
                    // bottom.
                    if (poly.minY > CameraController.getTop() + 200 && poly.minY < CameraController.getBottom()) {

                        // Safety is tested here and again by placeRespawnPoint after any snapping.
                        Point respawnCandidate = new Point(consideredRooftop, poly.minY);
                        if (isPointSafe(respawnCandidate, false)) {
                            considerPoint(fighter, poly, respawnCandidate);
                        }

                        // The partial points exist only in the enveloping case; a partial that
                        // lands exactly on 0 suppresses both.
                        if (considerLeftPartial != 0 && considerRightPartial != 0) {

                            respawnCandidate = new Point(considerLeftPartial, poly.minY);
                            if (isPointSafe(respawnCandidate, false)) {
                                considerPoint(fighter, poly, respawnCandidate);
                            }


                            respawnCandidate = new Point(considerRightPartial, poly.minY);
                            if (isPointSafe(respawnCandidate, false)) {
                                considerPoint(fighter, poly, respawnCandidate);
                            }
                        }
                    }
                }
            }
        }
    }

    public static Point fallbackPoint(Player fighter) {
        // The first call stores and returns the player's position object itself. Later calls
        // return a new Point built from the stored one.
        if (fighter.fallbackRespawnPoint == null) {
            fighter.fallbackRespawnPoint = fighter.position;
            return fighter.fallbackRespawnPoint;
        }
        return new Point(fighter.fallbackRespawnPoint);
    }

    public static boolean isPointSafe(Point p, boolean spawningFromSafePoint) {
        // Any object found within 160 units of the point rejects it.
        GameObject go = PolygonMap.getInstance().findClosestTarget(p, 160, null);
        log("Go = " + go);
        if (go != null) {
            return false;
        }

        //headHeight
        float hOff = 75;
        // Any collider 75 units back from the point, or failing that 25 units back, rejects it.
        CollisionPoly poly = PolygonMap.getInstance().findColliderAt(p.x, p.y - hOff);

        if (poly == null) {
            hOff = 25;
            poly = PolygonMap.getInstance().findColliderAt(p.x, p.y - hOff);
        }

        if (poly != null) {

            if (spawningFromSafePoint) {
                triggerPolyEvent(poly);
            }
            return false;
        }


        float yOff = 10;
        // A collider 10 units past the point rejects it only when it is hazardous, so plain ground
        // passes.
        poly = PolygonMap.getInstance().findColliderAt(p.x, p.y + yOff);
        if (poly != null) {
            if (poly.isDeath || poly.isNoCollisionHurt || poly.shock || poly.isHurt) {
                if (spawningFromSafePoint) {
                    triggerPolyEvent(poly);
                }
                return false;
            }

        }
        return true;
    }

    public static CollisionPoly findPolyAbove(Point p) {
        float yOff = 10;
        // Returns the collider at the same probe offset isPointSafe uses for ground, or null.
        CollisionPoly checkPoly = PolygonMap.getInstance().findColliderAt(p.x, p.y + yOff);
        if (checkPoly == null) {
            return null;
        } else {
            return checkPoly;
        }
    }

    //region external interface
    public static void setRespawnArea(Rect checkRect) {
        // The caller's rect is stored by reference and stays in force until initialize runs.
        respawnAreaSet = true;
        respawnArea = checkRect;
    }

    public static void resetFor(Player fighter) {
        clearLists(fighter);
        activeSafePoint = null;
    }

    public static DictionaryKeyValue getProcessedPoints() {
        return processedPoints;
    }
    //endregion


    //region Timing
    public static void log(String text) {
    }

    /**
     * Returns System.nanoTime, which is meaningful only as the start of an interval passed to
     * logElapsed.
     */
    public static long startTimer() {
        long startTime = nowNanos();
        log("Start Time = " + startTime);
        log("Start Time in millis = " + startTime / 1000000);
        return startTime;
    }

    public static void logElapsed(final long startTime) {
        long endTime = nowNanos();
        log("End Time = " + (endTime - startTime));
        log("End Time in millis = " + (endTime - startTime) / 1000000);
        // Nanoseconds divided by 1,000,000 give milliseconds: 2,500,000 ns reads 2 on the integer
        // line and 2.5 here.
        double elapsedTime = (endTime - startTime);
        log("Total execution time in millis : " + elapsedTime / 1000000);
    }
    //endregion

}
